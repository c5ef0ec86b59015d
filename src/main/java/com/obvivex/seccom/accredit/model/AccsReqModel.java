/*
 * Base request with a version defaulting to "0.2" and a nonce, inherited by subclasses.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 与授权系统进行交互的请求消息抽象模板
 *
 */
public class AccsReqModel {
    public String version = "0.2";

    /** 请求随机标识 */
    public String nonce;
}
