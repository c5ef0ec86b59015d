package com.nq.sdk.net.http;

import java.io.IOException;

/**
 * 接收 HttpPostClient 的应答数据.
 */
public interface HttpResponseListener {
	/** totalSize: 应答长度, 未知为 -1 */
	void onStart(long totalSize);

	/** size: 已收到的字节数 */
	void onProgress(long size);

	void onData(byte[] data, int size) throws IOException;

	boolean isCancelled();
}
