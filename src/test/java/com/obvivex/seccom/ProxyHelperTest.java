/*
 * Checks the NSC HTTP client against a local proxy server. Before a grant, the proxy answers 407
 * and no auth header exists. After getCreditInfo, the header carries the account fields and the
 * request succeeds.
 */
package com.obvivex.seccom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.obvivex.seccom.accredit.SecComSDK;
import com.obvivex.standin.ProxyServerStandIn;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** getNSCHttpClient goes through proxy_IP with the Basic header ProxyHelper builds from the grant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyHelperTest {

    @Test
    public void nscClientCarriesTheProxyHeaderOnlyWithAGrant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyServerStandIn server = ProxyServerStandIn.start("alice", "secret", "host-7");
        SecComSDK sdk = SecComSDK.getInstance();
        try {
            sdk.init(app);
            PrefsStore store = PrefsStore.getInstance();
            store.putString("hostId", "host-7");
            store.putString("user_name_key", "alice");
            store.putString("userpwd", "secret");
            // Host and port are given separately and point the client at the local server.
            ProxyHelper.setProxyIp("127.0.0.1", String.valueOf(server.getPort()));
            AbstractHttpClient client = sdk.getNSCHttpClient();
            assertEquals(407, client.execute(new HttpGet("http://intranet.test/a")).getStatusLine().getStatusCode());
            assertNull(ProxyHelper.getAuthHeader(app));

            // Fetches the grant, including the server's app pass token, that the header is built
            // from.
            sdk.getCreditInfo();
            String header = ProxyHelper.getAuthHeader(app);
            // Drops the "Basic " prefix, decodes the Base64 and splits on ':'. Fields 0, 1, 2, 4
            // and 5 are checked below; field 3 is not.
            String[] parts = new String(Base64.decode(header.substring("Basic ".length()), Base64.DEFAULT)).split(":");
            assertEquals("0.2", parts[0]);
            assertTrue(parts[1].matches("\\d{6}"));
            assertEquals("host-7", parts[2]);
            assertEquals(app.getPackageName() + ":" + server.appPassToken, parts[4] + ":" + parts[5]);
            // A new client is fetched after the grant, and that request passes the proxy.
            client = sdk.getNSCHttpClient();
            assertEquals(200, client.execute(new HttpGet("http://intranet.test/b")).getStatusLine().getStatusCode());
        } finally {
            // finish runs even on failure, so the shared SDK singleton starts the next test
            // uninitialised.
            sdk.finish();
            server.stop();
        }
    }
}
