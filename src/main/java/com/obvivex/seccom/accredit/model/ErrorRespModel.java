/*
 * Server error body holding a code and a message, both kept as strings.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 鉴权服务异常信息外部模板
 *
 */
public class ErrorRespModel {
    public String code;
    public String message;
}
