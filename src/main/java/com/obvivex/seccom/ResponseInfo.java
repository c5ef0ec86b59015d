/*
 * Pairs a proxy-server reply's status with its parsed AccessRespModel; toString prints both codes
 * and shows null for any missing part.
 */
package com.obvivex.seccom;

import com.obvivex.seccom.accredit.model.AccessRespModel;

/**
 * 代理服务器应答: 状态和解析出的模型.
 */
public class ResponseInfo {
    public ReplyStatus status;
    public AccessRespModel model;

    @Override
    public String toString() {
        return "status:" + (status == null ? null : status.code)
                + ",error:" + (model == null || model.error == null ? null : model.error.code);
    }
}
