package com.meltera.ssosublibrary.interfaces;

import com.meltera.ssosublibrary.data.RPToken;

/**
 * Result of a token request: the token, or an error code (see ErrorCodeConstants, 101, 113).
 */
public interface TokenResultCallback {

	void requestSuccess(RPToken token);

	void requestError(int errorCode);
}
