/*
 * Each send call starts a new thread that writes the body in chunks, then reads the whole 200
 * response into memory before reporting. The outcome code is 0 on success, otherwise the HTTP
 * status, or -1 for any exception. Callbacks run in the order onSendStart, onSendProgress per
 * chunk, onSendComplete (on success only), then onDataReceived. cancel sets a flag and disconnects
 * the current connection.
 */
package com.nq.sdk.net.http;

import android.content.Context;

import com.nq.sdk.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个请求包 POST 到服务器, 在后台线程上向 HttpListener 报告发送进度和应答. cancel 之后不再回调.
 */
public final class HttpConnection {
    private static final int CHUNK = 4096;
    private static final int TIMEOUT = 30000;

    private final HttpListener listener;
    private volatile boolean cancelled = false;
    /**
     * Volatile so that cancel, running on another thread, sees the connection opened by the
     * worker; it holds only the most recent send's connection.
     */
    private volatile HttpURLConnection connection;

    public HttpConnection(Context context, HttpListener listener) {
        this.listener = listener;
    }

    public void send(final String url, final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, data);
            }
        }, "HttpConnection").start();
    }

    private void post(String url, byte[] data) {
        int error;
        byte[] content = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            listener.onSendStart(data.length);
            OutputStream out = conn.getOutputStream();
            // Cancellation is checked before each chunk; for 10000 bytes, progress reports 4096,
            // 8192 and 10000.
            for (int sent = 0; sent < data.length && !cancelled; ) {
                int n = Math.min(CHUNK, data.length - sent);
                out.write(data, sent, n);
                sent += n;
                listener.onSendProgress(sent);
            }
            out.close();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
                content = body.toByteArray();
                error = 0;
            } else {
                error = code;
            }
            conn.disconnect();
        } catch (Exception e) {
            AppLog.log("HttpConnection", "send failed: " + e);
            error = -1;
        }
        // After cancel, neither onSendComplete nor onDataReceived is called, even if the request
        // had already finished.
        if (!cancelled) {
            if (error == 0) {
                listener.onSendComplete(content.length);
            }
            listener.onDataReceived(error, content);
        }
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
