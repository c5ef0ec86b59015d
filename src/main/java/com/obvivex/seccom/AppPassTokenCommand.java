/*
 * Builds a pass-token request body from the stored hostId, the proxy access value saved by
 * NetworkUtil.storeAppPassToken, and a fresh credential. Unlike AccreditCommand, it sends no user
 * name or tenant id.
 */
package com.obvivex.seccom;

import android.content.Context;

import com.obvivex.seccom.accredit.model.AccsReqModel;
import com.obvivex.seccom.accredit.model.PassTokenReqModel;

/**
 * 3323 (再次获取) 和 3324: 以 hostId 和凭证获取 app pass token.
 */
public class AppPassTokenCommand extends CommandRequest {

    public AppPassTokenCommand(int commandType, RequestParams params, Context context) {
        super(commandType, params, context);
    }

    @Override
    protected AccsReqModel buildModel() {
        PassTokenReqModel model = new PassTokenReqModel();
        model.hostId = hostId;
        model.proxyAccessToken = PrefsStore.getInstance().getString("proxyAccessCrdl");
        model.clientRequest = credential();
        return model;
    }
}
