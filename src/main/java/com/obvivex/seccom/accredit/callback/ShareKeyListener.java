package com.obvivex.seccom.accredit.callback;

/**
 * 用于获取EMM Share Key回调
 *
 */
public interface ShareKeyListener {
	
	/**
	 * This receives the EMM share key, which setSecureStorageKeyByShareKey can turn into a storage
	 * key.
	 */
	void onReady(String emmShareKey);

}
