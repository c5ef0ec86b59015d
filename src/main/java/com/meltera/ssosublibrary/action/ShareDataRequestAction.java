/*
 * Exchanges a host token for an RP token over HTTP. execute first reads the host token from the
 * host content provider. If there is none, it reports error 101. Otherwise it posts the payload to
 * the RP token URL on a separate thread, with an auth header built from the host token and the
 * optional custom header. It passes itself as Curl's result callback, so the outcome arrives at
 * onError or onResult, and both forward it to the TokenResultCallback. A null callback silently
 * drops every result.
 */
package com.meltera.ssosublibrary.action;

import android.database.Cursor;
import android.text.TextUtils;

import com.meltera.ssosublibrary.RpSSOApi;
import com.meltera.ssosublibrary.constants.InternalConstants;
import com.meltera.ssosublibrary.data.RPToken;
import com.meltera.ssosublibrary.interfaces.TokenResultCallback;
import com.meltera.ssosublibrary.net.Curl;
import com.meltera.ssosublibrary.net.NetService;
import com.meltera.ssosublibrary.net.response.RPTokenResponse;

import org.apache.http.client.HttpClient;

public class ShareDataRequestAction implements Action, Curl.ExecuteResultCallback {

    @SuppressWarnings("unused")
    private final static String TAG = ShareDataRequestAction.class.getSimpleName();

    private String header;
    private String payload;
    private TokenResultCallback callback;
    private HttpClient customClient;

    public ShareDataRequestAction( String payload, TokenResultCallback callback) {
        this(null, payload, callback);
    }

    public ShareDataRequestAction(HttpClient httpClient, String payload, TokenResultCallback callback) {
        this(httpClient, null, payload, callback);
    }

    public ShareDataRequestAction(HttpClient httpClient, String header, String payload,
                                  TokenResultCallback callback) {
        // TextUtils.isEmpty rejects both null and "". The header and client may be null, and the
        // shorter constructors pass null for them.
        if (TextUtils.isEmpty(payload)) {
            throw new IllegalArgumentException("payload, can not be null");
        }

        this.header = header;
        this.payload = payload;
        this.callback = callback;
        this.customClient = httpClient;
    }

    /**
     * Returns the token column of the first row, or null when the provider returns no cursor or no
     * rows.
     */
    private String getHostToken() {
        String hostToken = null;
        Cursor cursor = RpSSOApi.getApplicationContext().getContentResolver()
                .query(InternalConstants.HOST_TOKEN_CONTENT_URI ,null ,null ,null ,null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                hostToken = cursor.getString(cursor.getColumnIndex(InternalConstants.HOST_TOKEN_KEY));
            }
            cursor.close();
        }

        return hostToken;
    }

    @Override
    public void execute() {
        String hostToken = getHostToken();
        // A missing or empty host token fails with 101 before any network request is made.
        if (TextUtils.isEmpty(hostToken)) {
            if (null != callback) {
                callback.requestError(101);
            }
        } else {
            new Curl(customClient).postInSeparateThread(NetService.REQUEST_RP_TOKEN_URL,
                    NetService.getAuthHeader(hostToken, header),
                    payload, this, RPTokenResponse.class);
        }
    }

    @Override
    public void onError(int error) {
        if (null != callback) {
            callback.requestError(error);
        }
    }

    @Override
    public void onResult(Object response) {
        if (null != callback) {
            // The cast holds because RPTokenResponse.class is the response type given to
            // postInSeparateThread.
            callback.requestSuccess(new RPToken(((RPTokenResponse) response).rpToken,
                    ((RPTokenResponse) response).idToken));
        }
    }
}
