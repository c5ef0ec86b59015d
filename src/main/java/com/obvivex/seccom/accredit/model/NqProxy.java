/*
 * Proxy endpoint made of an int port and a string IP, both public.
 */
package com.obvivex.seccom.accredit.model;

public class NqProxy {
    public int port;
    public String ip;
}
