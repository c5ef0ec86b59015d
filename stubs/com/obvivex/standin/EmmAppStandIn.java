/*
 * Stand-in for the EMM (MDM) app, another program on the device. It answers the SDK's two binders,
 * "com.nq.enterprise.sdk.aidl.IAppConfigService" and "com.nq.sdk.IEmmProxyService", from the data a
 * run gives it, and sends the EMM's app-config-update broadcast. install() wires it into
 * Robolectric's bindService.
 */
package com.obvivex.standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvivex.seccom.AppConfigServiceStub;
import com.obvivex.seccom.EmmProxyServiceStub;
import com.obvivex.seccom.ProxyCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

public class EmmAppStandIn {
    private static final String PACKAGE = "com.nq.mdm";

    /** getConfig/queryConfig answer: the config JSON, or an error code such as "-9", "1006", "1008". */
    public volatile String config;
    /** registerFullListener answer: status and VerifyResult JSON; not activated until given. */
    public volatile int verifyStatus = -9;
    public volatile String verifyResult;
    public volatile String shareKey;
    public volatile String basicToken;
    /** Last key an app sent with registerKeyListener. */
    public volatile String secKey;
    private final List<ProxyCallback> configCallbacks = new CopyOnWriteArrayList<>();

    private final IBinder appConfigService = new AppConfigServiceStub() {
        @Override
        public String getConfig(String appPkg) {
            return config;
        }

        @Override
        public void registerCallback(ProxyCallback callback) {
            configCallbacks.add(callback);
        }

        @Override
        public String queryConfig(String appPkg) {
            return config;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    private final IBinder emmProxyService = new EmmProxyServiceStub() {
        @Override
        public void unregisterListener(ProxyCallback cb) {
            // no listener is kept: each one gets its answer when it registers
        }

        @Override
        public void registerFullListener(String appSecondPwd, String certificateAlias,
                                         String certFingerprint, ProxyCallback cb) throws android.os.RemoteException {
            cb.onVerifyResult(verifyStatus, verifyResult);
        }

        @Override
        public void registerKeyListener(String key, ProxyCallback cb) throws android.os.RemoteException {
            secKey = key;
            cb.onShareKeyReady(shareKey);
        }

        @Override
        public void registerListener(ProxyCallback cb) throws android.os.RemoteException {
            cb.onBasicTokenReceived(basicToken == null ? -1 : 0, basicToken);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    /** Makes app's bindService reach this EMM app, answering getConfig with config. */
    public static EmmAppStandIn install(Application app, String config) {
        EmmAppStandIn emm = new EmmAppStandIn();
        emm.config = config;
        emm.wire(app, "com.nq.enterprise.sdk.aidl.IAppConfigService", emm.appConfigService);
        emm.wire(app, "com.nq.sdk.IEmmProxyService", emm.emmProxyService);
        return emm;
    }

    /** Robolectric is on the class path of test runs only, hence reflection. */
    @SneakyThrows
    private void wire(Application app, String action, IBinder binder) {
        Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                .getMethod("extract", Object.class).invoke(null, app);
        shadow.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class)
                .invoke(shadow, new Intent(action).setPackage(PACKAGE),
                        new ComponentName(PACKAGE, EmmAppStandIn.class.getName()), binder);
    }

    /** A new config from the EMM console: registered callbacks get it, the app the update broadcast. */
    @SneakyThrows
    public void updateConfig(Context context, String config) {
        this.config = config;
        for (ProxyCallback cb : configCallbacks) {
            cb.onMessage(config);
        }
        context.sendBroadcast(new Intent("com.nq.enterprise.sdk.appconfigupdate." + context.getPackageName()));
    }
}
