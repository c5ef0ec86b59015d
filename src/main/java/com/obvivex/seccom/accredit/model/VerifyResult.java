/*
 * Output of the second verification step: the proxy and platform access keys, the IDS address, the
 * host id, and the user name, pass code, server address, tenant and port.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 
 * 功能描述：新权限第二步验证结果对象 
 *
 */

public class VerifyResult {

	public String 	 	proxyAccsKey;
	
	public String 	  platformAccsKey;
	
	public String 	  	 idsServerAddress;
	
	public String 		 hostId;
	
	public String 	     userName;
	
	public String 		 passCode;
	
	public String	 	 serverAddress;
	
	public String	 	 tenantId;
	
	public String	 	 serverPort;
	
	
	/**
	 * Shows only the user name, pass code, server address and IDS address.
	 */
	@Override
	public String toString(){
		return "userName: " + userName + " ," + "passCode：" + passCode +" ," +
		"serverAddress：" + serverAddress +"," +
		"idsServerAddress：" + idsServerAddress;
	}

}
