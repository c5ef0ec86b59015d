package com.obvivex.seccom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obvivex.seccom.accredit.model.AccessRespModel;

/**
 * 网络状态与授权信息工具.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * A mobile network on a WAP APN (cmwap, uniwap, 3gwap) goes through the operator's gateway.
     */
    public static boolean needsProxy(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
    }

    /**
     * MDM is enabled once an activation (EMM or proxy accreditation) has stored a hostId.
     */
    public static boolean isMdmEnabled(Context context) {
        return !TextUtils.isEmpty(PrefsStore.getInstance().getString("hostId"));
    }

    /**
     * Keeps the pass token, hostId and proxy credential of a reply; null fields keep earlier values.
     */
    public static void storeAppPassToken(Context context, AccessRespModel model) {
        PrefsStore store = PrefsStore.getInstance();
        store.putString("app_pass_token", model.appPassToken);
        store.putString("hostId", model.hostId);
        store.putString("proxyAccessCrdl", model.proxyAccessKey);
    }
}
