/*
 * Receives an AccreditInfo on success or an integer error code on failure.
 */
package com.obvivex.seccom.accredit.callback;

import com.obvivex.seccom.accredit.model.AccreditInfo;

/**
 * 用于获取授权信息
 *
 */
public interface AccreditInfoListener {

	void onSuccess(AccreditInfo info);

	void onFailure(int errorCode);
}
