/*
 * Robolectric tests of RpSSOApi against a local IDS test server and an in-process SSO host. setUp
 * initializes the API, points it at the server, gives the host side a sign-in and registers the
 * host's token provider; installHost also makes the host's receiver and confirm activity visible
 * to the package manager. Results from the token and Curl callbacks land in one queue, which await
 * drains while running the main looper. The cases cover token delivery, IDS and HTTP error
 * numbers, and the codes returned for empty arguments and when installHost was not called.
 */
package com.meltera.ssosublibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.meltera.ids.IdsServer;
import com.meltera.ssohostlibrary.SsoHost;
import com.meltera.ssosublibrary.constants.InternalConstants;
import com.meltera.ssosublibrary.data.RPToken;
import com.meltera.ssosublibrary.interfaces.Constants;
import com.meltera.ssosublibrary.interfaces.TokenResultCallback;
import com.meltera.ssosublibrary.net.Curl;
import com.meltera.ssosublibrary.net.NetService;
import com.meltera.ssosublibrary.net.response.RPTokenResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RpSSOApiTest {
    private Application app;
    private IdsServer ids;
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Successes add the RPToken and errors add the boxed code, so the type of await's result tells
     * which callback ran.
     */
    private final TokenResultCallback callback = new TokenResultCallback() {
        public void requestSuccess(RPToken token) { results.add(token); }
        public void requestError(int errorCode) { results.add(errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RpSSOApi.init(app);
        ids = new IdsServer(0);
        RpSSOApi.setIdsUrl(app, ids.getUrl());
        // The host side holds a sign-in issued by the IDS server for the user that later requests
        // name.
        SsoHost.signIn("alice", ids.signIn("alice"));
        // Registers the host's token provider under the library's authority constant.
        Robolectric.setupContentProvider(SsoHost.TokenProvider.class, InternalConstants.AUTHORITY);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Gives the app package a fixed signature, so code reading the package's signatures finds
        // one.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
    }

    @After
    public void tearDown() {
        ids.stop();
    }

    /** Installs the host app: its receiver and confirm activity, as the package manager sees them. */
    private void installHost() {
        // One filter with both the token-request and single-logout actions serves the live
        // receiver and the package-manager entry.
        IntentFilter filter = new IntentFilter(Constants.ACTION_REQUEST_TOKEN);
        filter.addAction(Constants.ACTION_RP_SLO);
        app.registerReceiver(new SsoHost.TokenReceiver(), filter, null, null, Context.RECEIVER_EXPORTED);
        shadowOf(app).grantPermissions(Constants.PERMISSION_REQUEST_TOKEN);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The host components are registered under a separate package name, so lookups find an app
        // other than the test app.
        ComponentName receiver = new ComponentName("com.meltera.ssohost", SsoHost.TokenReceiver.class.getName());
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, filter);
        ComponentName confirm = new ComponentName("com.meltera.ssohost", SsoHost.ConfirmActivity.class.getName());
        pm.addActivityIfNotPresent(confirm);
        // The activity filter needs CATEGORY_DEFAULT, because implicit startActivity intents only
        // match activities that declare it.
        filter = new IntentFilter(Constants.ACTION_REQUEST_TOKEN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(confirm, filter);
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper between polls
     * so main-thread callbacks run; returns null if nothing arrives.
     */
    private Object await() throws InterruptedException {
        Object result = null;
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(10, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    private String shareData(String user, String facetId) throws InterruptedException {
        RpSSOApi.requestTokenShareData(new JSONObject(NetService.requestRPToken(user, facetId)).toString(), callback);
        Object result = await();
        // A token's id is Base64-decoded to text; an error code becomes its decimal string, and a
        // timeout becomes "null".
        return result instanceof RPToken ? new String(Base64.decode(((RPToken) result).getIdToken(), 0)) : String.valueOf(result);
    }

    @Test
    public void requestTokenDeliversHostToken() throws Exception {
        installHost();
        // 0 means the request was sent; the token arrives later through the callback, and its id
        // decodes to the first argument, a slash and the user.
        assertEquals(0, RpSSOApi.requestToken("t1", "alice", callback));
        assertEquals("t1/alice", new String(Base64.decode(((RPToken) await()).getIdToken(), 0)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, RpSSOApi.requestTokenWithConfirm(activity, "t2", "alice", "Antivirus", callback));
        // Starts the confirm activity that the library launched, which completes the request.
        Robolectric.buildActivity(SsoHost.ConfirmActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("t2/alice", new String(Base64.decode(((RPToken) await()).getIdToken(), 0)));

        // A user other than the signed-in one is still sent (0), but the answer is 103.
        assertEquals(0, RpSSOApi.requestToken(activity, "t1", "bob", callback));
        assertEquals(103, await());
    }

    @Test
    public void shareDataGetsIdsToken() throws Exception {
        assertEquals("alice", shareData("alice", RpSSOApi.getFacetId()));
    }

    @Test
    public void logoutOverallSignsHostOut() throws Exception {
        installHost();
        assertEquals(ids.getUrl(), RpSSOApi.getIdsUrl(app));
        // After single logout and an idle main looper, a share-data request for the same user
        // answers 101.
        RpSSOApi.logoutOverall();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101", shareData("alice", RpSSOApi.getFacetId()));
    }

    @Test
    public void idsErrorNumbersAreMapped() throws Exception {
        String facetId = RpSSOApi.getFacetId();
        assertNotNull(facetId);
        assertEquals("103", shareData("bob", facetId));
        assertEquals("106", shareData("alice", ""));
        // Non-JSON input still answers through the callback, with 104.
        RpSSOApi.requestTokenShareData("not json", callback);
        assertEquals(104, await());
        // Replacing the host's token for the user makes the next request answer 102.
        SsoHost.signIn("alice", "expired");
        assertEquals("102", shareData("alice", facetId));
    }

    @Test
    public void curlMapsHttpReplies() throws Exception {
        new Curl().postInSeparateThread(ids.getUrl() + NetService.REQUEST_RP_TOKEN_SUB, new HashMap<String, Object>(), curlCallback(), RPTokenResponse.class);
        assertEquals(102, await()); // HTTP 401
        // Loopback server on a free port; the root handler sends back the request path, minus the
        // leading slash, as the body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes();
            // For an empty body, -1 tells HttpServer to send no body at all, whereas 0 would mean
            // chunked.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Sends back the X-Time header and the Content-Length the client sent, separated by a
        // space.
        server.createContext("/echo", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("X-Time") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Length")).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // a header value keeps its colons and a body its non-Latin characters (3 UTF-8 bytes each)
        assertEquals("12:30 17\n", new Curl().post(url + "echo", new String[]{"X-Time:12:30"}, "{\"name\":\"\u5f20\u4e09\"}"));
        // Each case pairs a path with the expected result: an empty reply and a JSON object with
        // an errorNum both give 111, and non-JSON gives 104; the third path is URL-encoded, and
        // getPath returns it decoded.
        String[][] cases = {{"", "111"}, {"not-json", "104"}, {"%7B%22errorNum%22:7%7D", "111"}};
        for (String[] c : cases) {
            new Curl().postInSeparateThread(url + c[0], "Accept:Application/json", "{}", curlCallback(), RPTokenResponse.class);
            // The path serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], String.valueOf(await()));
        }
        server.stop(0);
    }

    private Curl.ExecuteResultCallback curlCallback() {
        return new Curl.ExecuteResultCallback() {
            public void onResult(Object result) { results.add(result); }
            public void onError(int errorCode) { results.add(errorCode); }
        };
    }

    @Test
    public void emptyArgumentsGive112AndMissingHostGives113() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty first argument, or a null or empty user, is rejected with 112 before any host
        // lookup.
        assertEquals(112, RpSSOApi.requestToken("", "alice", callback));
        assertEquals(112, RpSSOApi.requestToken(activity, "t1", null, callback));
        assertEquals(112, RpSSOApi.requestTokenWithConfirm(activity, "t1", "", "app", callback));
        // installHost is not called here, so each variant returns 113.
        assertEquals(113, RpSSOApi.requestToken("t1", "alice", callback));
        assertEquals(113, RpSSOApi.requestTokenWithConfirm(activity, "t1", "alice", "app", callback));
        assertEquals(113, RpSSOApi.requestToken(activity, "t1", "alice", callback));
        assertEquals(113, await()); // also to the callback, from the host wake-up thread
    }
}
