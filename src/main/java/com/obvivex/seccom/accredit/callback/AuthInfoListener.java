/*
 * Single callback that delivers authentication info as one string once it is ready.
 */
package com.obvivex.seccom.accredit.callback;

/**
 * 用于单点统一后获取鉴权信息回调
 *
 */
public interface AuthInfoListener {

	void onReady(String authInfo);

}
