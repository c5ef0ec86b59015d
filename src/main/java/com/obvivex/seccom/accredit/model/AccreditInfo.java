/*
 * Mutable result of a credit query: host id, pass token, tenant and error code.
 */
package com.obvivex.seccom.accredit.model;

public class AccreditInfo {
    public String hostId;
    public String appPassToken;

    public int errorCode;

    public String tenantId;
}
