/*
 * Works synchronously on the caller's thread; the listener gets onStart with the Content-Length,
 * then onData and onProgress for each chunk read.
 */
package com.nq.sdk.net.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 数据并把应答逐块交给 HttpResponseListener.
 * post 返回 0: 成功; 非 200 应答: 其状态码; -1: 连接或读写失败; -3: 被取消.
 */
public final class HttpPostClient {
	private static final int TIMEOUT = 20000;

	private final HttpResponseListener listener;

	public HttpPostClient(Context context, HttpResponseListener listener) {
		this.listener = listener;
	}

	public int post(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			listener.onStart(conn.getContentLength());
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[4096];
				long received = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					// Cancellation is polled after each read, so the chunk just read is dropped
					// rather than passed to onData.
					if (listener.isCancelled()) {
						return -3;
					}
					listener.onData(buf, n);
					received += n;
					listener.onProgress(received);
				}
			} finally {
				in.close();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Runs on every return path, including non-200 codes and -3.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
