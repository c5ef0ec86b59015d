/*
 * Result of platform activation: the EMM and IDS addresses, the EMM access key, the token agent
 * key and secret, and an int error code, all public and mutable.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 用于平台激活后返回信息
 *
 */
public class PlatformActivationInfo {

	public String emmServerAddress;
	
	public String emmAccessKey;
	
	public String idsServerAddress;
	
	public String tokenAgentKey;
	
	public String tokenAgentSecret;
	
	public int errorCode;
	
	/**
	 * Lists every field except emmAccessKey.
	 */
	@Override
	public String toString(){
		return "emmServerAddress: " + emmServerAddress + " ," +
		"idsServerAddress: " + idsServerAddress + "," +
		"tokenAgentKey: " + tokenAgentKey + " ," +
		"tokenAgentSecret: " + tokenAgentSecret + ", " +
        "errorCode:" + errorCode;
	}
}
