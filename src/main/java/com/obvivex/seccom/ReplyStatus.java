package com.obvivex.seccom;

/**
 * 应答状态, code 1 表示应答已解析.
 */
public class ReplyStatus {
    public int code;
}
