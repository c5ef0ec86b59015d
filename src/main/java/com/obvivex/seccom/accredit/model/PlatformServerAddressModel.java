/*
 * Holds the IDS and EMM server addresses with the token agent key and secret.
 */
package com.obvivex.seccom.accredit.model;

public class PlatformServerAddressModel {
    public String idsServerAddress;
    public String emmServerAddress;
    public String tokenagentKey;
    public String tokenagentSecret;
}
