/*
 * Stand-in for the suspect file upload server (the Report url of a cloud reply), on 127.0.0.1 and
 * the given port (0: a free one). POST /upload?...&p=k/n&filesha1=d&package_name=..: the body is
 * part k of n (no p: the whole file, 1/1) of the file with digest d, stored as dir/d_k_n.part.
 * failNext answers that many
 * uploads with 503.
 */
package com.nq.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;

public class SuspectUploadStub implements HttpHandler {
    private final HttpServer server;
    private final File dir;
    public final AtomicInteger failNext = new AtomicInteger();

    public SuspectUploadStub(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    /** Part k of n of the file with this digest ("k/n"), or null when not received. */
    public File part(String sha1, String part) {
        File f = new File(dir, sha1 + "_" + part.replace('/', '_') + ".part");
        return f.exists() ? f : null;
    }

    /** The first part of n not yet received, 0 when all are here. */
    public int missingPart(String sha1, int n) {
        for (int k = 1; k <= n; k++) {
            if (part(sha1, k + "/" + n) == null) {
                return k;
            }
        }
        return 0;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String sha1 = null;
        String part = "1/1";
        String query = exchange.getRequestURI().getRawQuery();
        for (String kv : (query == null ? "" : query).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals("filesha1")) {
                sha1 = URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            } else if (eq > 0 && kv.substring(0, eq).equals("p") && eq + 1 < kv.length()) {
                part = URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || sha1 == null || !sha1.matches("\\w+") || !part.matches("\\d+/\\d+")) {
            status = 400;
        } else if (failNext.getAndUpdate(v -> v > 0 ? v - 1 : 0) > 0) {
            status = 503;
        } else {
            File tmp = new File(dir, sha1 + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(body.toByteArray());
            out.close();
            tmp.renameTo(new File(dir, sha1 + "_" + part.replace('/', '_') + ".part"));
        }
        byte[] reply = (status == 200 ? "ok" : "error").getBytes("UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
