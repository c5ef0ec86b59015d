/*
 * Each upload call starts its own thread that opens the file read-only, seeks to start, and
 * streams exactly len bytes as a fixed-length octet-stream body. On a 200 it reads the full reply
 * into memory; the result is 0, the HTTP status, or -1 for any exception. onProgress counts the
 * bytes of this segment, not the file offset, and onCompleted fires once at the end unless cancel
 * was called.
 */
package com.nq.sdk.net.upload;

import android.content.Context;

import com.nq.sdk.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把文件的一段 (start 起 len 字节) POST 到上传地址, 在后台线程上向 UploadListener 报告. cancel 之后不再回调.
 */
public final class FileUploader {
    private static final int CHUNK = 8192;
    private static final int TIMEOUT = 30000;

    private final UploadListener listener;
    private volatile boolean cancelled = false;

    public FileUploader(Context context, UploadListener listener) {
        this.listener = listener;
    }

    public void upload(final String url, final String path, final long start, final long len) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, path, start, len);
            }
        }, "FileUploader").start();
    }

    private void send(String url, String path, long start, long len) {
        int result;
        byte[] reply = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            file.seek(start);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The body must be exactly len bytes, which the loop below writes.
            conn.setFixedLengthStreamingMode((int) len);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[CHUNK];
            long sent = 0;
            // Example with start 16384 and len 20000: reads of 8192, 8192 and 3616 bytes,
            // reporting progress 8192, 16384 and 20000.
            while (sent < len && !cancelled) {
                int n = file.read(buf, 0, (int) Math.min(CHUNK, len - sent));
                // A file that ends before len bytes are read counts as a failure, with result -1.
                if (n < 0) {
                    throw new java.io.EOFException(path);
                }
                out.write(buf, 0, n);
                sent += n;
                listener.onProgress(sent);
            }
            out.close();
            int code = conn.getResponseCode();
            result = code == HttpURLConnection.HTTP_OK ? 0 : code;
            if (result == 0) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int n;
                // The read buffer is reused for the reply once the upload is finished.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
                reply = body.toByteArray();
            }
            conn.disconnect();
        } catch (Exception e) {
            AppLog.log("FileUploader", "upload failed: " + e);
            result = -1;
        } finally {
            // The file is closed on every path, and a failure to close does not change the result.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (!cancelled) {
            listener.onCompleted(result, reply);
        }
    }

    public void cancel() {
        // Takes effect at the next chunk boundary and suppresses onCompleted; an open connection
        // is not disconnected.
        cancelled = true;
    }
}
