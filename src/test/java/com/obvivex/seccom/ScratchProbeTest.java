package com.obvivex.seccom;

import java.security.KeyStore;
import java.security.Security;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
    @Test
    public void probe() throws Exception {
        for (java.security.Provider p : Security.getProviders()) System.out.println("PROV " + p.getName());
        try { KeyStore ks = KeyStore.getInstance("BKS"); ks.load(null, null); System.out.println("BKS OK " + ks.getProvider()); } catch (Exception e) { System.out.println("BKS FAIL " + e); }
        System.out.println("CODEPATH " + RuntimeEnvironment.getApplication().getPackageCodePath());
        System.out.println("DEFAULT " + KeyStore.getDefaultType());
    }
}
