/*
 * Tests how AccountProcessor.execute handles proxy error codes against ProxyServerStandIn, which
 * is started with the account alice, secret, host-7. setUp puts the user name, password and
 * proxy_IP into PrefsStore, so the processor talks to the local port. server.failOnce makes a
 * reply carry the given code, and server.commands records each command number received, in order.
 */
package com.obvivex.seccom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obvivex.standin.ProxyServerStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Proxy error codes: 206 refreshes the pass token and retries once the MDM is enabled, 1004 does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountProcessorTest {
    private ProxyServerStandIn server;
    private AccountProcessor processor;
    private final PrefsStore store = PrefsStore.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProxyServerStandIn.start("alice", "secret", "host-7");
        // init must come before the puts below, which write to the initialised store.
        store.init(app);
        store.putString("user_name_key", "alice");
        store.putString("userpwd", "secret");
        store.putString("proxy_IP", "127.0.0.1:" + server.getPort());
        processor = new AccountProcessor(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void code206RefreshesPassTokenAndReturnsTheRetry() {
        // A non-empty hostId enables the refresh; the second test clears it to show the case
        // without a refresh.
        store.putString("hostId", "host-7");
        server.failOnce = "206";
        ResponseInfo response = processor.execute(3324, new RequestParams(), null);
        assertNull(response.model.error);
        assertEquals(server.appPassToken, response.model.appPassToken);
        // Worked trace: 3324 fails with 206, 3323 refreshes the token, and 3324 is retried and
        // succeeds. The new token and the server's hostId end up in the response and the store.
        assertEquals(Arrays.asList("3324", "3323", "3324"), server.commands);
        assertEquals(server.hostId, store.getString("hostId"));

        // a server that keeps answering 206, to the refresh too, gets one refresh and one retry
        server.commands.clear();
        server.failOnce = "206";
        // With keepFailing, the refresh also fails, yet there is still only one retry and its 206
        // is returned, so the list stays at three commands.
        server.keepFailing = true;
        assertEquals("206", processor.execute(3324, new RequestParams(), null).model.error.code);
        assertEquals(Arrays.asList("3324", "3323", "3324"), server.commands);
    }

    @Test
    public void code1004AndCodesWithoutMdmAreReturnedAsIs() {
        store.putString("hostId", "host-7");
        server.failOnce = "1004";
        assertEquals("1004", processor.execute(3324, new RequestParams(), null).model.error.code);
        store.putString("hostId", "");
        server.failOnce = "206";
        assertEquals("206", processor.execute(3321, new RequestParams(), null).model.error.code);
        // One command each shows that neither 1004 nor 206 without a hostId was retried or
        // refreshed.
        assertEquals(Arrays.asList("3324", "3321"), server.commands);
        // No refresh ran, so app_pass_token is still empty.
        assertEquals("", store.getString("app_pass_token"));
    }
}
