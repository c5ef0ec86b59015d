/*
 * Drives CallbackHandler through ProxyCallbackStub.asInterface and records every listener call in
 * got, in order. Expected mapping: onHostTokenReady adds nothing. Verify results (-10,"") gives
 * -10, (-9,null) gives -9, (-4,"") gives -1, (0,"[1]") gives -1, and (-9, account JSON) gives 0
 * and stores hostId and userName. An empty basic token becomes -12.
 */
package com.obvivex.seccom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvivex.seccom.accredit.callback.ActiveListener;
import com.obvivex.seccom.accredit.sso.SsoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The EMM's answers reach the listeners through the callback binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallbackHandlerTest {
    private final List<Object> got = new ArrayList<>();

    @Test
    public void emmAnswersAreStoredOrMappedToACode() throws Exception {
        PrefsStore store = PrefsStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        // Pre-set, so the final assertion shows proxy_IP unchanged even though the answer carries
        // serverAddress and serverPort "80x".
        store.putString("proxy_IP", "127.0.0.1:1");
        // The cast selects the ActiveListener constructor, and got::add receives each code.
        ProxyCallback cb = ProxyCallbackStub.asInterface(new CallbackHandler((ActiveListener) got::add));
        cb.onHostTokenReady(0); // no token listener on this handler
        cb.onVerifyResult(-10, "");
        cb.onVerifyResult(-9, null);
        cb.onVerifyResult(-4, "");
        cb.onVerifyResult(0, "[1]");
        cb.onVerifyResult(-9, "{\"hostId\":\"h1\",\"userName\":\"u\",\"serverAddress\":\"127.0.0.1\",\"serverPort\":\"80x\"}");
        ProxyCallbackStub.asInterface(new CallbackHandler(new SsoListener() {
            public void onSuccess(String value) { got.add(value); }
            public void onFailure(int errorCode) { got.add(errorCode); }
        })).onBasicTokenReceived(0, "");
        assertEquals(Arrays.asList(-10, -9, -1, -1, 0, -12), got);
        assertEquals("h1", store.getString("hostId"));
        assertEquals("u", store.getString("user_name_key"));
        assertEquals("127.0.0.1:1", store.getString("proxy_IP"));
    }
}
