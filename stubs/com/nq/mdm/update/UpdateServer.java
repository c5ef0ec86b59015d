/*
 * Stand-in for the virus database update server, on 127.0.0.1 and the given port (0: a free one);
 * UpdateDbService finds it through the system property "nq.update.server" (setUrlProperty).
 * GET /update/privilege: the purchase check, always refused: {"code":2} (need_pay).
 * GET /update/url?version=v: {"version","url"} of the published database ({} when none).
 * GET /update/db: the published database file.
 */
package com.nq.mdm.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UpdateServer implements HttpHandler {
    private final HttpServer server;
    private volatile String version;
    private volatile byte[] database;

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
    }

    public void setUrlProperty() {
        System.setProperty("nq.update.server", getUrl());
    }

    /** The database that /url and /db offer. */
    public void publish(String version, byte[] database) {
        this.version = version;
        this.database = database;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("/privilege")) {
            body = "{\"code\":2,\"message\":\"need_pay\"}".getBytes("UTF-8");
        } else if (path.endsWith("/url")) {
            body = (version == null ? "{}"
                    : "{\"version\":\"" + version + "\",\"url\":\"" + getUrl() + "/db\"}").getBytes("UTF-8");
        } else if (path.endsWith("/db") && database != null) {
            body = database;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
