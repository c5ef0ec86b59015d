/*
 * Holds the five strings an activation request carries: user name, pass code, server address,
 * server port as text, and tenant id. The constructor sets every field once, and callers then only
 * read them through getters.
 */
package com.obvivex.seccom.accredit;

/**
 * 第三方应用的激活参数
 * 
 *
 */
public class ActivationParameter {

    private String userName ;

    private String passCode ;

    private String serverAddress ;

    private String serverPort ;

    private String tenantId ;

    /**
     * Values are stored exactly as given, with no null or empty checks.
     */
    public ActivationParameter(String userName, String passCode, String serverAddress, String serverPort, String tenantId) {
        this.userName = userName;
        this.passCode = passCode;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.tenantId = tenantId;
    }

    public String getPassCode() {
        return passCode;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserName() {
        return userName;
    }
}
