/*
 * Base for proxy commands. The constructor fixes the user name, pass code and tenant id, taking a
 * non-empty param over the stored value, and reads hostId only from the store. Subclasses supply
 * buildModel; getRequestBody stamps the nonce onto that model and turns it into JSON with Gson.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvivex.seccom.accredit.model.AccsReqModel;

/**
 * 发往代理服务器的命令. Values missing from the params come from the stored activation data.
 */
public abstract class CommandRequest {
    /**
     * Generated once per request object, so the credential and the nonce field of the body use the
     * same value.
     */
    protected final String nonce = RandomDigits.generateRandomDigits();
    protected final String userName;
    protected final String passCode;
    protected final String tenantId;
    protected final String hostId;

    protected CommandRequest(int commandType, RequestParams params, Context context) {
        PrefsStore store = PrefsStore.getInstance();
        this.userName = pick(params.userName, store.getString("user_name_key"));
        this.passCode = pick(params.passCode, store.getString("userpwd"));
        this.tenantId = pick(params.tenantId, store.getString("TenantID"));
        this.hostId = store.getString("hostId");
    }

    private static String pick(String given, String stored) {
        return TextUtils.isEmpty(given) ? stored : given;
    }

    /** 用户凭证: 以密码为密钥, nonce 为向量加密的用户名 */
    protected String credential() {
        return CipherUtil.encrypt(passCode, nonce, userName);
    }

    protected abstract AccsReqModel buildModel();

    public String getRequestBody() {
        AccsReqModel model = buildModel();
        model.nonce = nonce;
        return new Gson().toJson(model);
    }
}
