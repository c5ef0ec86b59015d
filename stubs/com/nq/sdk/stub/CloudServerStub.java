/*
 * Stand-in for the cloud scan server, on 127.0.0.1 and the given port (0: a free one); the SDK
 * finds it through ServerConfig.cloudServer (system property "nq.cloud.server", setUrlProperty).
 * POST /cloud: a Zlib-packed Request (type, Device, Apk id/package/md5/cert ...). Each Apk is
 * judged from the data given by the run: security 2 (malicious) when its package is in
 * badPackages or its certificate MD5 in badCerts, else 0. A package in suspectPackages is asked
 * for upload, one part of {@link #parts} at a time, the first part the upload server lacks.
 * The answer is a Zlib-packed Reply with DClass, Apk (type 16 only: the SDK maps reply ids onto
 * the installed list alone), Report (the upload server's url), ScanInfo
 * id and Prompt (message "1" when an upload is asked, else "0"). The three lists start from the
 * comma lists in the system properties nq.stub.badPackages, nq.stub.badCerts and
 * nq.stub.suspectPackages; nq.stub.parts sets parts.
 */
package com.nq.sdk.stub;

import com.jallaren.crypt.Zlib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class CloudServerStub implements HttpHandler {
    public final Set<String> badPackages = set("nq.stub.badPackages");
    public final Set<String> badCerts = set("nq.stub.badCerts");
    public final Set<String> suspectPackages = set("nq.stub.suspectPackages");
    public volatile int parts = Integer.getInteger("nq.stub.parts", 1);
    /** The task types of the requests received, in order. */
    public final List<String> requestTypes = new CopyOnWriteArrayList<String>();
    /** The isAllowInstallOther device attribute of each request, in order. */
    public final List<String> allowInstallOther = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final SuspectUploadStub uploads;
    private final AtomicInteger scanIds = new AtomicInteger();

    public CloudServerStub(int port, SuspectUploadStub uploads) throws IOException {
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cloud", this);
        server.start();
    }

    private static Set<String> set(String property) {
        Set<String> set = ConcurrentHashMap.newKeySet();
        String value = System.getProperty(property, "");
        for (String s : value.split(",")) {
            if (s.trim().length() > 0) {
                set.add(s.trim());
            }
        }
        return set;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud";
    }

    public void setUrlProperty() {
        System.setProperty("nq.cloud.server", getUrl());
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        byte[] reply;
        try {
            reply = Zlib.ecrypt(judge(Zlib.decryptDecompress(body.toByteArray())).getBytes("UTF-8"));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String judge(byte[] request) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(request));
        String type = doc.getDocumentElement().getAttribute("type");
        requestTypes.add(type);
        allowInstallOther.add(((Element) doc.getElementsByTagName("Device").item(0)).getAttribute("isAllowInstallOther"));
        StringBuilder sb = new StringBuilder("<Reply><DClass key=\"0\" value=\"safe\"/>"
                + "<DClass key=\"2\" value=\"malicious\"/>");
        boolean upload = false;
        NodeList apks = doc.getElementsByTagName("Apk");
        for (int i = 0; i < apks.getLength(); i++) {
            Element apk = (Element) apks.item(i);
            String pkg = apk.getAttribute("package");
            String md5 = apk.getAttribute("md5");
            boolean bad = badPackages.contains(pkg) || badCerts.contains(apk.getAttribute("cert"));
            int part = suspectPackages.contains(pkg) && md5.matches("\\w+") ? uploads.missingPart(md5, parts) : 0;
            upload |= part > 0;
            if (!"16".equals(type)) {
                continue;
            }
            sb.append("<Apk id=\"").append(apk.getAttribute("id")).append("\" serverId=\"").append(md5)
                    .append("\" security=\"").append(bad ? 2 : 0).append("\" dclass=\"").append(bad ? 2 : 0)
                    .append('"');
            if (part > 0) {
                sb.append(" needUpload=\"1\" part=\"").append(part).append('/').append(parts).append('"');
            }
            sb.append("><Name>").append(escape(apk.getAttribute("name"))).append("</Name></Apk>");
        }
        sb.append("<Report url=\"").append(uploads.getUrl()).append("\"/><ScanInfo id=\"")
                .append(scanIds.incrementAndGet()).append("\"/><Prompt message=\"").append(upload ? 1 : 0)
                .append("\"/></Reply>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
