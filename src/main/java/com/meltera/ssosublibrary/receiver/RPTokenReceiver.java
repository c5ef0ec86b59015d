package com.meltera.ssosublibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meltera.ssosublibrary.data.RPToken;
import com.meltera.ssosublibrary.interfaces.Constants;
import com.meltera.ssosublibrary.interfaces.TokenResultCallback;
import com.meltera.ssosublibrary.net.ErrorCodeConstants;

/**
 * Receives the SSO host's answer (ACTION_RECEIVE_TOKEN): the RPToken json under TOKEN_KEY, or an
 * error code under ERROR_KEY, and hands it to the callback of the last request.
 */
public class RPTokenReceiver extends BroadcastReceiver {

	public static TokenResultCallback callback;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback == null) {
			return;
		}
		String token = intent.getStringExtra(Constants.TOKEN_KEY);
		if (TextUtils.isEmpty(token)) {
			callback.requestError(intent.getIntExtra(Constants.ERROR_KEY, ErrorCodeConstants.UnknownError.errorCode));
		} else {
			callback.requestSuccess(RPToken.fromJson(token));
		}
	}
}
