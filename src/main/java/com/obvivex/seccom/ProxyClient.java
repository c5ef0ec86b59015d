/*
 * Sends one command to the proxy server over HTTP and keeps the raw reply bytes in the response
 * field, which getResponse exposes and clear empties. Connections go direct until setProxy routes
 * them through an HTTP proxy. The whole exchange runs on the calling thread, and a handler, if one
 * is given, is told the outcome.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.os.Handler;

import com.obvivex.seccom.accredit.model.NqProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 向代理服务器(proxy_IP)发送命令请求, 保留应答内容.
 */
public class ProxyClient {
    private static final String TAG = ProxyClient.class.getSimpleName();
    private Proxy proxy = Proxy.NO_PROXY;
    private byte[] response;

    public ProxyClient(Context context) {
        SdkLog.debug(TAG, "ProxyClient for " + context.getPackageName());
    }

    public void setProxy(NqProxy nqProxy) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(nqProxy.ip, nqProxy.port));
    }

    public void clear() {
        response = null;
    }

    public byte[] getResponse() {
        return response;
    }

    /**
     * POSTs body to http://proxy_IP/accs?command=type. The reply body is kept whatever the HTTP
     * status; none on a connection error. A handler gets message what=type, obj=reply.
     */
    public void send(Context context, int commandType, byte[] body, Handler handler) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + ProxyHelper.getProxyIp(context) + "/accs?command=" + commandType);
            conn = (HttpURLConnection) url.openConnection(proxy);
            conn.setConnectTimeout(NetConfig.timeoutMillis);
            conn.setReadTimeout(NetConfig.timeoutMillis);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // A status of 400 or above reads the error stream, so error bodies are kept too.
            // getErrorStream can return null, which the loop below treats as an empty body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
            // read.
            while (in != null && (len = in.read(buff)) > 0) {
                data.write(buff, 0, len);
            }
            response = data.toByteArray();
        } catch (Exception e) {
            SdkLog.warn(TAG, "send " + commandType + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (handler != null) {
            // On a failure, response keeps its earlier value, which is null after clear(), and
            // that value is what the message carries.
            handler.obtainMessage(commandType, response).sendToTarget();
        }
    }
}
