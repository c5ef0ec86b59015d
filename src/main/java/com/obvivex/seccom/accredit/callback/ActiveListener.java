package com.obvivex.seccom.accredit.callback;

/**
 * 用于入平台结果回调
 *
 */
public interface ActiveListener {

	// 0  success
	// -3 app key is not set
	// -4 app info have not been pre-register in emm
	void onReady(int code);
}
