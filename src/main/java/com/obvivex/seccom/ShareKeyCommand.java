/*
 * Builds the request model for command 3322 from the inherited hostId and credential plus the
 * saved app pass token.
 */
package com.obvivex.seccom;

import android.content.Context;

import com.obvivex.seccom.accredit.model.AccsReqModel;
import com.obvivex.seccom.accredit.model.EmmAccsReqModel;

/**
 * 3322: 获取 EMM 服务地址和 emmAccessKey.
 */
public class ShareKeyCommand extends CommandRequest {

    public ShareKeyCommand(int commandType, RequestParams params, Context context) {
        super(commandType, params, context);
    }

    @Override
    protected AccsReqModel buildModel() {
        EmmAccsReqModel model = new EmmAccsReqModel();
        model.hostId = hostId;
        // Read from the PrefsStore key app_pass_token, which updateUserInfo also writes.
        model.proxyAccessToken = PrefsStore.getInstance().getString("app_pass_token");
        model.provisionRequest = credential();
        return model;
    }
}
