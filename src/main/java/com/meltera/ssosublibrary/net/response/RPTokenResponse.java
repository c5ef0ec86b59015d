package com.meltera.ssosublibrary.net.response;

/**
 * IDS rp_login 的应答 (errorNum 0)
 */
public class RPTokenResponse {

    public String rpToken;

    public String idToken;
}
