/*
 * Stand-in for the IDS server (sign-in), on 127.0.0.1 and the given port (0: a free one).
 * POST /api/agent/rp_login with "Authorization: bearer <host token>" and {"rpUsername","facetId"}
 * answers errorNum 0 with rpToken and idToken, or 301 (unknown host token), 302 (rp user not the
 * host user), 303 (bad body), 305 (no facetId). A request without Authorization gets HTTP 401.
 */
package com.meltera.ids;

import android.util.Base64;

import com.meltera.ssosublibrary.net.ErrorCodeConstants;
import com.meltera.ssosublibrary.net.NetService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdsServer implements HttpHandler {

    private final HttpServer server;
    /** host token -> host user */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public IdsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(NetService.REQUEST_RP_TOKEN_SUB, this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Signs the host user in and returns its host token. */
    public String signIn(String user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        if (auth == null) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String user = sessions.get(auth.replaceFirst("(?i)^bearer ", ""));
        JSONObject reply = new JSONObject();
        try {
            int errorNum;
            JSONObject request = null;
            try {
                request = new JSONObject(body.toString("UTF-8"));
            } catch (Exception e) {
            }
            if (user == null) {
                errorNum = ErrorCodeConstants.TokenError.serverNumber;
            } else if (request == null) {
                errorNum = ErrorCodeConstants.ServerError.serverNumber;
            } else if (request.optString("facetId").isEmpty()) {
                errorNum = ErrorCodeConstants.FacetIdError.serverNumber;
            } else if (!user.equals(request.optString("rpUsername"))) {
                errorNum = ErrorCodeConstants.RpUserNotBelongHost.serverNumber;
            } else {
                errorNum = ErrorCodeConstants.Success.serverNumber;
                reply.put("rpToken", UUID.randomUUID().toString());
                reply.put("idToken", Base64.encodeToString(user.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            reply.put("errorNum", errorNum);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
