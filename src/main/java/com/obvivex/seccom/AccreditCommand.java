/*
 * Builds the body of an accreditation request: a ProxyAccsReqModel with the user name as principal
 * and the encrypted credential, plus the tenant id when one is known. CommandRequest then adds the
 * nonce and serializes it.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.text.TextUtils;

import com.obvivex.seccom.accredit.model.AccsReqModel;
import com.obvivex.seccom.accredit.model.ProxyAccsReqModel;

/**
 * 3321: 以用户名和凭证向授权系统申请 hostId 和 app pass token.
 */
public class AccreditCommand extends CommandRequest {

    public AccreditCommand(int commandType, RequestParams params, Context context) {
        super(commandType, params, context);
    }

    @Override
    protected AccsReqModel buildModel() {
        ProxyAccsReqModel model = new ProxyAccsReqModel();
        model.principal = userName;
        model.authorization = credential();
        if (!TextUtils.isEmpty(tenantId)) {
            model.tenantId = tenantId;
        }
        return model;
    }
}
