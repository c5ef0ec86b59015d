/*
 * Keeps the base server URL in a static field backed by SharedPreferences and builds the token
 * request URL from it. Both are loaded once, when the class is first used. The class also builds
 * the small parameter and header maps used for token requests.
 */
package com.meltera.ssosublibrary.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.meltera.ssosublibrary.RpSSOApi;

import java.util.Map;

import lombok.SneakyThrows;

public class NetService {

    public static final String REQUEST_RP_TOKEN_SUB = "/api/agent/rp_login";
    public static final String HTTP_KEY = "http";
    public static String REQUEST_RP_TOKEN_URL;
    public static String HTTP_URL;
    private static final String HTTP_SP = "ids_http_url";


    static {
        init(RpSSOApi.getApplicationContext());
    }


    /**
     * 向ids请求RP token的参数
     *
     * @param rpUsername rp端用户名
     * @param facetId    facedId的值
     */
    public static Map requestRPToken(String rpUsername, String facetId) {
        Map<String, String> tokenMap = new ArrayMap<>();
        tokenMap.put("rpUsername", rpUsername);
        tokenMap.put("facetId", facetId);
        return tokenMap;
    }

    public static Map getAuthHeader(String idsToken, String proxyAuth) {
        Map<String, String> header = new ArrayMap<>();
        // The token gets a lowercase "bearer " prefix, and proxyAuth is sent unchanged.
        header.put("Authorization", "bearer " + idsToken);
        header.put("Proxy-Authorization", proxyAuth);
        return header;
    }

    public static Map getHostAuthHeader(String token) {
        Map<String, String> header = new ArrayMap<>();
        header.put("Authorization", "bearer " + token);
        return header;
    }

    private static void init(Context context) {
        try {
            getHttpUrl(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If getHttpUrl threw, HTTP_URL is still null and this yields "null/api/agent/rp_login".
        REQUEST_RP_TOKEN_URL = HTTP_URL + REQUEST_RP_TOKEN_SUB;
    }

    public static void storeHttpUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HTTP_SP, Context.MODE_PRIVATE);
        // Set before init, so getHttpUrl returns the new value without rereading preferences,
        // which apply writes asynchronously.
        HTTP_URL = url;
        sharedPreferences.edit().putString(HTTP_KEY, url).apply();
        init(context);
    }

    @SneakyThrows
    public static String getHttpUrl(Context context) {
        // Preferences are read only while HTTP_URL is null or empty; after that the cached value
        // is returned.
        if (TextUtils.isEmpty(HTTP_URL)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(HTTP_SP, Context.MODE_PRIVATE);
            String url = sharedPreferences.getString(HTTP_KEY, null);
            // Assigned even when empty, just before the throw; @SneakyThrows lets this checked
            // Exception escape without a throws clause.
            HTTP_URL = url;
            if (TextUtils.isEmpty(url)) {
                throw new Exception("you must config ids server in you string.xml");
            }
        }
        return HTTP_URL;
    }
}
