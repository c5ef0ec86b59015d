/*
 * Exercises the SecComSDK public API against EmmAppStandIn, installed into the test application,
 * and a local proxy server. sdk is a shared singleton, so tearDown always calls finish. Listener
 * callbacks land in got in arrival order, and idle pumps the main looper, where asynchronous
 * answers are delivered. activatedEmm prepares an EMM whose verify result points at the local
 * server's account.
 */
package com.obvivex.seccom.accredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.obvivex.seccom.PrefsStore;
import com.obvivex.seccom.accredit.callback.AccreditInfoListener;
import com.obvivex.seccom.accredit.callback.AppConfigListener;
import com.obvivex.seccom.accredit.model.AccreditInfo;
import com.obvivex.seccom.accredit.model.PlatformActivationInfo;
import com.obvivex.seccom.accredit.model.VerifyResult;
import com.obvivex.seccom.accredit.sso.SsoListener;
import com.obvivex.standin.EmmAppStandIn;
import com.obvivex.standin.ProxyServerStandIn;

import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecComSDKTest {
    private final SecComSDK sdk = SecComSDK.getInstance();
    private final List<Object> got = new ArrayList<>();
    private Application app;
    private ProxyServerStandIn server;

    private final AppConfigListener configListener = new AppConfigListener() {
        public void onSuccess(String value) { got.add(value); }
        public void onFailure(int errorCode) { got.add(errorCode); }
    };
    private final SsoListener ssoListener = new SsoListener() {
        public void onSuccess(String value) { got.add(value); }
        public void onFailure(int errorCode) { got.add(errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ProxyServerStandIn.start("alice", "secret", "host-7");
    }

    @After
    public void tearDown() {
        sdk.finish();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** EMM stand-in holding the stand-in server's account, as its verify result. */
    private EmmAppStandIn activatedEmm() {
        EmmAppStandIn emm = EmmAppStandIn.install(app, "{\"scanCycle\":1}");
        VerifyResult result = new VerifyResult();
        result.hostId = server.hostId;
        result.userName = server.userName;
        result.passCode = server.passCode;
        result.tenantId = "t1";
        result.serverAddress = "127.0.0.1";
        result.serverPort = String.valueOf(server.getPort());
        emm.verifyStatus = 0;
        // Status 0 together with this JSON is what activeByEMM reads as an activated account.
        emm.verifyResult = new Gson().toJson(result);
        return emm;
    }

    @Test
    public void initUserInfoAndFinish() {
        sdk.finish();
        // Once finished, calls report INIT_ERROR_NOT_FINISHED. With no idle in this test, the
        // single entry in got comes from the getAppConfig call that follows.
        assertEquals(ErrorCode.INIT_ERROR_NOT_FINISHED, sdk.getCreditInfo().errorCode);
        sdk.getAppConfig(configListener);
        // A null context is rejected, and init with the application then succeeds.
        assertEquals(ErrorCode.INIT_ERROR_CONTEXT_IS_NULL, sdk.init(null));
        assertEquals(ErrorCode.NO_ERROR, sdk.init(app));
        assertEquals(app.getPackageName(), sdk.getHostAppPkgName());
        sdk.updateUserInfo("bob", "pt-1");
        assertEquals("bob", PrefsStore.getInstance().getString("user_name_key"));
        assertEquals("pt-1", PrefsStore.getInstance().getString("app_pass_token"));
        sdk.finish();
        // finish clears the host package name.
        assertNull(sdk.getHostAppPkgName());
        assertEquals(Arrays.asList(ErrorCode.INIT_ERROR_NOT_FINISHED), got);
    }

    @Test
    public void appConfigFromEmmAndItsFailureCodes() {
        sdk.init(app);
        sdk.getAppConfig(configListener);
        // No EMM is installed yet, so the first answer is EMM_NOT_INSTALLED.
        idle();
        EmmAppStandIn emm = EmmAppStandIn.install(app, "{\"scanCycle\":1}");
        sdk.getAppConfig(configListener);
        idle();
        emm.updateConfig(app, "{\"scanCycle\":2}");
        // An EMM answer of "-9" maps to EMM_NOT_ACTIVATED and an empty answer to APP_CONFIG_NULL.
        // The scanCycle 2 update reaches configListener without any new request.
        for (String answer : new String[] {"-9", ""}) {
            emm.config = answer;
            sdk.getPlatformAppConfig(configListener);
            idle();
        }
        assertEquals(Arrays.asList(ErrorCode.EMM_NOT_INSTALLED, "{\"scanCycle\":1}", "{\"scanCycle\":2}",
                ErrorCode.EMM_NOT_ACTIVATED, ErrorCode.APP_CONFIG_NULL), got);
        got.clear();
        sdk.registAppConfigUpdate(configListener);
        idle();
        emm.updateConfig(app, "{\"scanCycle\":3}");
        // After registAppConfigUpdate, the single scanCycle 3 update arrives twice.
        assertEquals(Arrays.asList("{\"scanCycle\":3}", "{\"scanCycle\":3}"), got);
    }

    @Test
    public void activeByEmmStoresHostThenShareKeyAndSso() throws Exception {
        EmmAppStandIn emm = activatedEmm();
        emm.shareKey = "share-1";
        emm.basicToken = "basic-1";
        sdk.init(app);
        // Called before activation, so it fails at once with SSO_NOT_ACTIVE_BY_EMM, ahead of the
        // answers that need idle.
        sdk.sso("http://app.test/", ssoListener, false);
        sdk.activeByEMM(code -> got.add(code));
        sdk.getEmmShareKey(key -> got.add(key));
        idle();
        sdk.sso("http://app.test/", ssoListener, true);
        idle();
        assertEquals(Arrays.asList(ErrorCode.SSO_NOT_ACTIVE_BY_EMM, 0, "share-1", "{\"basicToken\":\"basic-1\"}"), got);
        // Activation stored the host and the proxy address taken from the verify result.
        assertEquals("host-7", PrefsStore.getInstance().getString("hostId"));
        assertEquals("127.0.0.1:" + server.getPort(), PrefsStore.getInstance().getString("proxy_IP"));

        // With an explicit key set, getEmmShareKey hands k1 to the EMM.
        sdk.setSecureStorageKey("k1");
        sdk.getEmmShareKey(key -> got.add(key));
        idle();
        assertEquals("k1", emm.secKey);
        // After initSecureStorage, the key sent is the NO_WRAP Base64 of the SHA-256 of the share
        // key "share-1".
        sdk.initSecureStorage();
        sdk.getEmmShareKey(key -> got.add(key));
        idle();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("share-1".getBytes("UTF-8"));
        assertEquals(Base64.encodeToString(digest, Base64.NO_WRAP), emm.secKey);
    }

    @Test
    public void creditInfoAndPlatformFromProxyServer() throws Exception {
        activatedEmm();
        sdk.init(app);
        sdk.activeByEMM(code -> got.add(code));
        idle();
        AccreditInfo info = sdk.getCreditInfo();
        assertEquals(server.hostId, info.hostId);
        assertEquals(server.appPassToken, info.appPassToken);
        assertEquals("t1", info.tenantId);

        String port = String.valueOf(server.getPort());
        CompletableFuture<Object> async = new CompletableFuture<>();
        sdk.getCreditInfo(new ActivationParameter("alice", "wrong", "127.0.0.1", port, "t1"), new AccreditInfoListener() {
            public void onSuccess(AccreditInfo i) { async.complete(i); }
            public void onFailure(int errorCode) { async.complete(errorCode); }
        });
        // A wrong password reaches the listener as PROXY_ERROR_INVALID_CREDENTIAL; the future
        // waits at most 10 s.
        assertEquals(ErrorCode.PROXY_ERROR_INVALID_CREDENTIAL, async.get(10, TimeUnit.SECONDS));

        PlatformActivationInfo platform = sdk.activatePlatform(new ActivationParameter("alice", "secret", "127.0.0.1", port, "t1"));
        assertEquals(0, platform.errorCode);
        assertEquals("http://127.0.0.1:" + port + "/ids", platform.idsServerAddress);
        // The four commands the server received across these requests, in arrival order.
        assertEquals(Arrays.asList("3324", "3321", "3321", "3322"), server.commands);

        // An empty BKS key store is saved with an empty password as nsky.bks in private files
        // (mode 0) for updateSSLCert to read.
        KeyStore bks = KeyStore.getInstance("BKS");
        bks.load(null, null);
        try (FileOutputStream out = app.openFileOutput("nsky.bks", 0)) {
            bks.store(out, "".toCharArray());
        }
        sdk.updateSSLCert();
        // After updateSSLCert, the https scheme no longer uses the library's default socket
        // factory.
        assertNotSame(SSLSocketFactory.getSocketFactory(), sdk.getNSCHttpClient().getConnectionManager()
                .getSchemeRegistry().getScheme("https").getSocketFactory());
    }
}
