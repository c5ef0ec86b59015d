/*
 * Stand-in for the EMM proxy/grant server (a sign-in service). It listens on 127.0.0.1, port from
 * the setting seccom.proxy.port (default 0: any free port), knows one account, answers the SDK's
 * commands 3321-3324 (POST /accs?command=N) with AccessRespModel JSON and, as the HTTP proxy of
 * getNSCHttpClient, lets through only requests whose Proxy-Authorization names its hostId and token.
 */
package com.obvivex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvivex.seccom.CipherUtil;
import com.obvivex.seccom.accredit.model.AccessRespModel;
import com.obvivex.seccom.accredit.model.ErrorRespModel;
import com.obvivex.seccom.accredit.model.PlatformServerAddressModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyServerStandIn {
    public final String userName;
    public final String passCode;
    public final String hostId;
    private final String proxyAccessKey = UUID.randomUUID().toString();
    /** Last token issued; a 206 reply drops it. */
    public volatile String appPassToken;
    /** Error code for the next command, once ("206": pass token expired, "1004": request expired). */
    public volatile String failOnce;
    /** Keeps answering failOnce's code to every command. */
    public volatile boolean keepFailing;
    /** Commands received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private ProxyServerStandIn(String userName, String passCode, String hostId) throws IOException {
        this.userName = userName;
        this.passCode = passCode;
        this.hostId = hostId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.getInteger("seccom.proxy.port", 0)), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static ProxyServerStandIn start(String userName, String passCode, String hostId) throws IOException {
        return new ProxyServerStandIn(userName, passCode, hostId);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        if (exchange.getRequestURI().isAbsolute()) {
            if (!authorized(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                status = 407;
            }
            reply = status == 200 ? "proxied " + exchange.getRequestURI() : "proxy authentication required";
        } else {
            String query = exchange.getRequestURI().getQuery();
            String command = query != null && query.startsWith("command=") ? query.substring(8) : "";
            JsonElement body = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply = new Gson().toJson(command(command, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int len;
        while ((len = in.read(buff)) > 0) {
            data.write(buff, 0, len);
        }
        return data.toByteArray();
    }

    private static String field(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private AccessRespModel command(String command, JsonObject request) {
        commands.add(command);
        AccessRespModel reply = new AccessRespModel();
        reply.nonce = field(request, "nonce");
        String code = failOnce;
        failOnce = keepFailing ? code : null;
        if (code == null) {
            code = check(command, request);
        }
        if (code != null) {
            if ("206".equals(code)) {
                appPassToken = null;
            }
            reply.error = new ErrorRespModel();
            reply.error.code = code;
            reply.error.message = "refused";
            return reply;
        }
        reply.hostId = hostId;
        if ("3322".equals(command)) {
            PlatformServerAddressModel address = new PlatformServerAddressModel();
            address.emmServerAddress = "http://127.0.0.1:" + getPort() + "/emm";
            address.idsServerAddress = "http://127.0.0.1:" + getPort() + "/ids";
            address.tokenagentKey = UUID.randomUUID().toString();
            address.tokenagentSecret = UUID.randomUUID().toString();
            reply.emmAccessKey = UUID.randomUUID().toString();
            reply.emmConfigInfo = new Gson().toJson(address);
        } else {
            appPassToken = UUID.randomUUID().toString();
            reply.appPassToken = appPassToken;
            reply.proxyAccessKey = proxyAccessKey;
        }
        return reply;
    }

    /** null when the request proves the account, else the grant service's error code. */
    private String check(String command, JsonObject request) {
        String proof = CipherUtil.encrypt(passCode, field(request, "nonce"), userName);
        switch (command) {
            case "3321":
                return userName.equals(field(request, "principal")) && proof.equals(field(request, "authorization"))
                        ? null : "3002";
            case "3322":
            case "3323":
            case "3324":
                if (!hostId.equals(field(request, "hostId"))) {
                    return "3001";
                }
                String given = field(request, "3322".equals(command) ? "provisionRequest" : "clientRequest");
                return proof.equals(given) ? null : "3002";
            default:
                return "305";
        }
    }

    /** Basic base64("0.2:digits:hostId:accessCode:package:passToken"). */
    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] parts = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":");
        return parts.length == 6 && hostId.equals(parts[2]) && appPassToken != null && appPassToken.equals(parts[5]);
    }
}
