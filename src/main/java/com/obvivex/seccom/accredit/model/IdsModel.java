/*
 * IDS host, port, URL, protocol and token agent credentials, all held as strings.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 用于平台激活后返回的ids服务器的相关信息
 *
 */
public class IdsModel {
    public String host;
    public String port;
    public String url;
    public String protocol;
    public String tokenagentKey;
    public String tokenagentSecret;
}
