/*
 * Stand-in for the SSO host app (sign-in): its host token provider
 * (content://com.meltera.ssohostlibrary.provider/host_token), its receiver for token requests
 * (com.meltera.ACTION_REQUEST_TOKEN) and single logout (com.meltera.rp.ACTION_SLO), and its confirm
 * activity. It answers with a com.meltera.ACTION_RECEIVE_TOKEN broadcast. Another program:
 * tests/launchers register these parts programmatically, not in the app manifest.
 */
package com.meltera.ssohostlibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.meltera.ssosublibrary.constants.InternalConstants;
import com.meltera.ssosublibrary.data.RPToken;
import com.meltera.ssosublibrary.interfaces.Constants;
import com.meltera.ssosublibrary.net.ErrorCodeConstants;

import java.util.UUID;

public class SsoHost {

    private static volatile String hostUser;
    private static volatile String hostToken;

    /** The host user signs in; hostToken is the token the IDS server gave the host. */
    public static void signIn(String user, String token) {
        hostUser = user;
        hostToken = token;
    }

    static void answer(Context context, Intent request) {
        Intent answer = new Intent(Constants.ACTION_RECEIVE_TOKEN);
        String username = request.getStringExtra(Constants.RP_USERNAME_KEY);
        if (hostToken == null) {
            answer.putExtra(Constants.ERROR_KEY, 101); // not signed in
        } else if (TextUtils.isEmpty(request.getStringExtra(Constants.FACET_ID_KEY))) {
            answer.putExtra(Constants.ERROR_KEY, ErrorCodeConstants.FacetIdError.errorCode); // no facet id
        } else if (!TextUtils.equals(username, hostUser)) {
            answer.putExtra(Constants.ERROR_KEY, ErrorCodeConstants.RpUserNotBelongHost.errorCode); // rp user is not the host user
        } else {
            String idToken = request.getStringExtra(Constants.TENANT_ID_KEY) + "/" + username;
            answer.putExtra(Constants.TOKEN_KEY, new RPToken(UUID.randomUUID().toString(),
                    Base64.encodeToString(idToken.getBytes(), Base64.NO_WRAP)).toJson());
        }
        context.sendBroadcast(answer, Constants.PERMISSION_RECEIVE_TOKEN);
    }

    public static class TokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_RP_SLO.equals(intent.getAction())) {
                signIn(null, null);
            } else {
                answer(context, intent);
            }
        }
    }

    /** Confirm screen for requestTokenWithConfirm; this stand-in confirms at once. */
    public static class ConfirmActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            answer(this, getIntent());
            finish();
        }
    }

    public static class TokenProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{InternalConstants.HOST_TOKEN_KEY});
            if (hostToken != null && InternalConstants.HOST_TOKEN_PATH.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{hostToken});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
