// Stand-in for the URL check server (ServerConfig.URL_CHECK_SERVER, loopback only): unpacks the
// posted "url=" + Zlib.ecrypt(url) and answers result=1;desc="<detail>" for a URL on the black
// list it is given, result=0 otherwise.
package com.nq.sdk.scan.urlfilter.stub;

import com.jallaren.crypt.Zlib;
import com.nq.sdk.common.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class UrlCheckServer {
	private final HttpServer server;
	/** url -> gate: a request for the url counts the gate down, then waits for it to open. */
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<String, CountDownLatch>();

	/** blackList: url -> detail */
	public UrlCheckServer(final Map<String, String> blackList) throws IOException {
		URL address = new URL(ServerConfig.URL_CHECK_SERVER);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.createContext(address.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				String reply;
				try {
					String url = new String(Zlib.decryptDecompress(body.toString().substring(4).getBytes()));
					String detail = blackList.get(url);
					CountDownLatch gate = held.get(url);
					if (gate != null) {
						gate.countDown();
						gate.await();
					}
					reply = detail == null ? "result=0" : "result=1;desc=\"" + detail + "\"";
				} catch (Exception e) {
					reply = null;
				}
				byte[] out = reply == null ? new byte[0] : reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(reply == null ? 400 : 200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
