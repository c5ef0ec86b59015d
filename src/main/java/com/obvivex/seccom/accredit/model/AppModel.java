/*
 * Public-field pair of a nonce and an app id, with no defaults.
 */
package com.obvivex.seccom.accredit.model;

public class AppModel {
    public String nonce;
    public String appId;
}
