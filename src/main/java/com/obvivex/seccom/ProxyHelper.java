/*
 * Builds the Basic proxy authorization header from values kept in PrefsStore, and also keeps the
 * proxy clock offset and gateway address there. getAuthHeader draws six random digits and uses
 * them in both halves of the header. buildTokenPart joins a fixed version tag, the digits and
 * hostId. buildProxyCredential encrypts a seed of server time and the digits with the stored
 * credential, then appends the package name and app pass token. The two halves, joined by a colon,
 * are Base64 encoded; a missing hostId, credential or pass token makes the header null.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

/**
 * 代理相关字段类
 *
 */
public class ProxyHelper {
    private static final String TAG = ProxyHelper.class.getSimpleName();

//    构建代理认证串
    public static String getAuthHeader(Context context) {
        String randomDigits = RandomDigits.generateRandomDigits();
        String tokenPart = buildTokenPart(randomDigits);
        String nqAuth = buildProxyCredential(context, randomDigits);
        if (!TextUtils.isEmpty(tokenPart) && !TextUtils.isEmpty(nqAuth)) {
            // getBytes uses the platform default charset, and NO_WRAP keeps the encoded value on
            // one line as a header value needs.
            String base64 = Base64.encodeToString((tokenPart +":" + nqAuth).getBytes(), Base64.NO_WRAP);
            return "Basic " + base64;
        }
        return null;
    }
//    构建自定义认证串
    public static String buildProxyCredential(Context context, String digit){
        String nqAuth = null;
        // 密钥
        PrefsStore store = PrefsStore.getInstance();
        String proxyAccessCrdl = store.getString("proxyAccessCrdl");
        if (!TextUtils.isEmpty(proxyAccessCrdl)){
            StringBuffer tokenKey = new StringBuffer();
            StringBuffer tokenSeed = new StringBuffer();
            // 时间戳
            Long timestamp = getProxyTimestamp();
            // The seed is server time followed by the digits, e.g. 5000:123456 for server time
            // 5000 and digits 123456.
            tokenSeed.append(timestamp).append(":").append(digit);
            // 加密域
            String accessCode = CipherUtil.encrypt(proxyAccessCrdl,digit, tokenSeed.toString());
            String appId = context.getPackageName();
            String passToken = store.getString("app_pass_token");
            if (!TextUtils.isEmpty(passToken)) {
                // The result has the form accessCode:package:passToken. Without a pass token it
                // stays null, even when the credential exists.
                tokenKey.append(accessCode).append(":").append(appId).append(":").append(passToken);
                nqAuth = tokenKey.toString();
            }
        }
        return nqAuth;
    }

    public static String buildTokenPart(String digit) {
        String tokenPart = null;
        String hostId = PrefsStore.getInstance().getString("hostId");
        if (!TextUtils.isEmpty(hostId)){
            StringBuffer tokenKey = new StringBuffer();
            // Example: digits 123456 and hostId h1 give 0.2:123456:h1.
            tokenKey.append("0.2").append(":").append(digit).append(":").append(hostId);
            tokenPart =  tokenKey.toString();
        }

        return tokenPart;
    }
//    设置时间差
    public static void setTimeDiff(long diff) {
        // Locking on the class pairs this write with the read in getTimeDiff.
        synchronized (ProxyHelper.class) {
            PrefsStore prefsStore = PrefsStore.getInstance();
            prefsStore.putLong("TIME-DIFF-BETWEEN-PROXY_LOCAL", diff);
        }
    }
//    获得时间差
    public static long getTimeDiff(){
        long timediff;
        synchronized (ProxyHelper.class) {
            PrefsStore prefsStore = PrefsStore.getInstance();
            // Yields 0 when never set or before PrefsStore.init, in which case server time equals
            // local time.
            timediff =prefsStore.getLong("TIME-DIFF-BETWEEN-PROXY_LOCAL");
        }
        return timediff;
    }
    /**
     * 保存网关地址和端口至偏好设置
     */
    public static void setProxyIp(String serverAddress, String serverPort) {
        // Example: address a.b and port 8080 are stored as a.b:8080 under proxy_IP. A port like
        // 80a, or an empty part, leaves the previous value in place.
        if (!TextUtils.isEmpty(serverAddress) && !TextUtils.isEmpty(serverPort)
                && TextUtils.isDigitsOnly(serverPort)) {
            String proxyIP = serverAddress + ":" + serverPort;
            PrefsStore store = PrefsStore.getInstance();
            store.putString("proxy_IP", proxyIP);
        }
    }
//  获得服务器时间
    public  static  Long getProxyTimestamp(){
        // Local clock corrected by the stored offset, in milliseconds; a positive offset means the
        // server is ahead.
        return  (System.currentTimeMillis() + ProxyHelper.getTimeDiff());
    }
//  获得存储的ip地址
    public static String  getProxyIp(Context context){
        PrefsStore store = PrefsStore.getInstance();
        // Re-initialises PrefsStore with this context before reading, so the read works even if
        // nothing has called init yet.
        store.init(context);
        return  store.getString("proxy_IP");
    }
}
