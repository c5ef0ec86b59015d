/*
 * Implements SecComSDKApi by two routes: authorization commands run synchronously through
 * AccountProcessor against the proxy server, and EMM requests bind a service of the EMM app and
 * answer through listeners. init stores the application context that most paths check, and finish
 * unbinds every binding still held in connections and clears that context, so later calls act as
 * they would before init. Earlier calls feed later ones: getCreditInfo(parameter) saves
 * credentials and the proxy address used by getCreditInfo() and getNSCHttpClient, and
 * updateSSLCert and the secure-storage setters supply the key, alias and fingerprint that
 * activeByEMM sends to EMM.
 */
package com.obvivex.seccom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvivex.seccom.accredit.ActivationParameter;
import com.obvivex.seccom.accredit.ErrorCode;
import com.obvivex.seccom.accredit.callback.AccreditInfoListener;
import com.obvivex.seccom.accredit.callback.ActiveListener;
import com.obvivex.seccom.accredit.callback.AppConfigListener;
import com.obvivex.seccom.accredit.callback.ShareKeyListener;
import com.obvivex.seccom.accredit.model.AccreditInfo;
import com.obvivex.seccom.accredit.model.PlatformActivationInfo;
import com.obvivex.seccom.accredit.model.PlatformServerAddressModel;
import com.obvivex.seccom.accredit.sso.SsoListener;
import com.obvivex.seccom.net.ssl.SecSSLContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * SecComSDK 的实现: EMM 应用的两个服务 (app config, EMM proxy) 和代理服务器上的授权命令.
 */
public class SecComSDKImpl implements SecComSDKApi {
    private static final String TAG = SecComSDKImpl.class.getSimpleName();
    private static final String VERSION_NAME = "4.5";
    /** EMM 应用包名, 其服务以接口名为 action */
    private static final String EMM_PACKAGE = "com.nq.mdm";
    private static final String ACTION_APP_CONFIG = "com.nq.enterprise.sdk.aidl.IAppConfigService";
    private static final String ACTION_EMM_PROXY = "com.nq.sdk.IEmmProxyService";

    /**
     * Application context from init; it is null before init and after finish, and most methods
     * test it to detect that state.
     */
    private Context context;
    private AccountProcessor processor;
    /**
     * Bindings not yet unbound: bind adds them, a completed non-kept call or a failed bind removes
     * them, and finish empties the list; finish holds the list's lock while iterating, as a
     * synchronized list requires.
     */
    private final List<EmmCall> connections = Collections.synchronizedList(new ArrayList<EmmCall>());
    /**
     * Sent to EMM by activeByEMM and getEmmShareKey; null until setSecureStorageKey,
     * setSecureStorageKeyByShareKey or a successful initSecureStorage sets it.
     */
    private String secureStorageKey;
    /**
     * Set only by a successful updateSSLCert; while it is null, getNSCHttpClient keeps the
     * client's default https scheme.
     */
    private SSLContext sslContext;
    /**
     * Alias and SHA-256 fingerprint of the first certificate in the BKS store, passed to EMM by
     * activeByEMM; both stay null until updateSSLCert finds a certificate.
     */
    private String certAlias;
    private String certFingerprint;

    @Override
    public int init(Context context) {
        // A null context leaves every field untouched, so state from an earlier init survives.
        if (context == null) {
            return ErrorCode.INIT_ERROR_CONTEXT_IS_NULL;
        }
        // Only the application context is kept; binding, unbinding and preferences all go through
        // it.
        this.context = context.getApplicationContext();
        // PrefsStore is initialized before AccountProcessor is created and before any command
        // reads saved values from it.
        PrefsStore.getInstance().init(this.context);
        processor = new AccountProcessor(this.context);
        return ErrorCode.NO_ERROR;
    }

    @Override
    public void finish() {
        // Before init, or after a previous finish, there is nothing to release.
        if (context == null) {
            return;
        }
        synchronized (connections) {
            for (EmmCall call : connections) {
                // Proxy calls unregister their EMM listener first, while the binder is still
                // bound; other calls are only unbound.
                if (call instanceof EmmProxyCall) {
                    ((EmmProxyCall) call).release();
                }
                context.unbindService(call);
            }
            connections.clear();
        }
        // With context cleared, a late onServiceConnected for a cleared call finds nothing to
        // remove and so skips its own unbind.
        context = null;
        processor = null;
    }

    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    @Override
    public String getHostAppPkgName() {
        return context == null ? null : context.getPackageName();
    }

    @Override
    public void updateUserInfo(String appKey, String appPassToken) {
        // Without init nothing is stored; only a warning is logged.
        if (context == null) {
            SdkLog.warn(TAG, "updateUserInfo before init");
            return;
        }
        PrefsStore store = PrefsStore.getInstance();
        // These are the same keys that getCreditInfo(parameter) writes on success and that
        // ShareKeyCommand reads for the pass token, so this call overrides both.
        store.putString("user_name_key", appKey);
        store.putString("app_pass_token", appPassToken);
    }

    /** 与EMM服务的一次绑定; keep 的绑定留到 finish, 让EMM能回调. */
    private abstract class EmmCall implements ServiceConnection {
        /**
         * When true, the binding outlives run so EMM can call back later; when false,
         * onServiceConnected unbinds right after run.
         */
        private final boolean keep;

        EmmCall(boolean keep) {
            this.keep = keep;
        }

        abstract void run(IBinder service) throws RemoteException;

        abstract void fail(int errorCode);

        /**
         * A null binder and a RemoteException from run both end in fail with an ErrorCode, so the
         * listener hears either from run or from fail.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (service == null) {
                    fail(ErrorCode.EMM_NOT_INSTALLED);
                } else {
                    run(service);
                }
            } catch (RemoteException e) {
                fail(ErrorCode.EMM_UNEXPECTED_CRASH);
            }
            // A null binder or a non-kept call is unbound here; remove returning false means
            // finish already unbound it, which prevents a second unbind.
            if ((service == null || !keep) && connections.remove(this)) {
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logged: the call stays in connections, and if kept it is still unregistered and
            // unbound by finish.
            SdkLog.warn(TAG, "EMM service disconnected: " + name);
        }
    }

    /** IEmmProxyService 上注册的回调, finish 时注销. */
    private abstract class EmmProxyCall extends EmmCall {
        private final ProxyCallback callback;
        /**
         * Kept so that release unregisters the same callback on the same proxy; it stays null if
         * run never happened, and release then does nothing.
         */
        private IEmmProxyService service;

        EmmProxyCall(ProxyCallback callback) {
            super(true);
            this.callback = callback;
        }

        abstract void register(IEmmProxyService service, ProxyCallback callback) throws RemoteException;

        @Override
        void run(IBinder binder) throws RemoteException {
            // Wraps the raw binder in the proxy interface, then lets the subclass choose which
            // register method to call.
            service = EmmProxyServiceStub.asInterface(binder);
            register(service, callback);
        }

        /**
         * Called by finish before unbinding; a RemoteException is only logged, so finish still
         * unbinds the remaining calls.
         */
        void release() {
            try {
                if (service != null) {
                    service.unregisterListener(callback);
                }
            } catch (RemoteException e) {
                SdkLog.warn(TAG, "unregisterListener: " + e);
            }
        }
    }

    /**
     * The outcome reaches the call later through onServiceConnected, or at once through fail when
     * init has not run, when bindService returns false or when it throws SecurityException.
     */
    private void bind(String action, EmmCall call) {
        if (context == null) {
            call.fail(ErrorCode.INIT_ERROR_NOT_FINISHED);
            return;
        }
        Intent intent = new Intent(action).setPackage(EMM_PACKAGE);
        boolean bound;
        // Added before bindService so the entry exists before any connection callback arrives and
        // finish can unbind a pending call.
        connections.add(call);
        try {
            bound = context.bindService(intent, call, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // A failed bind is removed again so finish does not unbind a connection that never
        // existed.
        if (!bound) {
            connections.remove(call);
            call.fail(ErrorCode.EMM_NOT_INSTALLED);
        }
    }

    /** EMM 的应答: 配置内容, 或错误码 (如 "-9", "1006", "1008"); 空为 APP_CONFIG_NULL. */
    private static void answerConfig(String value, AppConfigListener listener) {
        if (TextUtils.isEmpty(value)) {
            listener.onFailure(ErrorCode.APP_CONFIG_NULL);
        } else if (value.matches("-?\\d+")) {
            listener.onFailure(Integer.parseInt(value));
        } else {
            listener.onSuccess(value);
        }
    }

    /** EMM 推送的 app_config 更新. */
    private static class ConfigCallback extends ProxyCallbackStub {
        private final AppConfigListener listener;

        ConfigCallback(AppConfigListener listener) {
            this.listener = listener;
        }

        /**
         * Pushed messages follow the same rules as the first answer, so a pushed error code also
         * lands in onFailure.
         */
        @Override
        public void onMessage(String message) {
            answerConfig(message, listener);
        }

        @Override
        public void onError(String errorMsg) {
            // The EMM text goes only to the log; the listener always gets the fixed OPER_FAIL.
            SdkLog.warn(TAG, "app config error: " + errorMsg);
            listener.onFailure(ErrorCode.OPER_FAIL);
        }

        /**
         * The remaining callbacks carry no app-config data and are ignored.
         */
        @Override
        public void onHostTokenReady(int status) {
        }

        @Override
        public void onVerifyResult(int status, String msg) {
        }

        @Override
        public void onStatusChanged(String reason) {
        }

        @Override
        public void onBasicTokenReceived(int status, String basicToken) {
        }

        @Override
        public void onShareKeyReady(String certNO) {
        }
    }

    /**
     * App-config binding whose fail codes go straight to listener.onFailure, including
     * EMM_NOT_INSTALLED when binding is impossible.
     */
    private abstract class ConfigCall extends EmmCall {
        final AppConfigListener listener;

        ConfigCall(boolean keep, AppConfigListener listener) {
            super(keep);
            this.listener = listener;
        }

        abstract void run(IAppConfigService service) throws RemoteException;

        @Override
        void run(IBinder binder) throws RemoteException {
            // Converts the binder to the app-config interface and hands it to the subclass's typed
            // run.
            run(AppConfigServiceStub.asInterface(binder));
        }

        @Override
        void fail(int errorCode) {
            listener.onFailure(errorCode);
        }
    }

    /**
     * Kept binding: it registers for pushed updates before reading the current config for this
     * package, so the listener can receive the first answer and then later updates.
     */
    @Override
    public void getAppConfig(final AppConfigListener listener) {
        bind(ACTION_APP_CONFIG, new ConfigCall(true, listener) {
            @Override
            void run(IAppConfigService service) throws RemoteException {
                service.registerCallback(new ConfigCallback(listener));
                answerConfig(service.getConfig(context.getPackageName()), listener);
            }
        });
    }

    /**
     * One-shot query: keep is false, so the binding is dropped right after queryConfig answers and
     * no updates follow.
     */
    @Override
    public void getPlatformAppConfig(final AppConfigListener listener) {
        bind(ACTION_APP_CONFIG, new ConfigCall(false, listener) {
            @Override
            void run(IAppConfigService service) throws RemoteException {
                answerConfig(service.queryConfig(context.getPackageName()), listener);
            }
        });
    }

    /**
     * Only registers for pushes and keeps the binding; nothing reaches the listener until EMM
     * pushes a change.
     */
    @Override
    public void registAppConfigUpdate(final AppConfigListener listener) {
        bind(ACTION_APP_CONFIG, new ConfigCall(true, listener) {
            @Override
            void run(IAppConfigService service) throws RemoteException {
                service.registerCallback(new ConfigCallback(listener));
            }
        });
    }

    /**
     * EMM receives the current secureStorageKey, certAlias and certFingerprint, so
     * setSecureStorageKey and updateSSLCert must run first or EMM gets null for them; bind
     * failures arrive as onReady with the error code.
     */
    @Override
    public void activeByEMM(final ActiveListener listener) {
        bind(ACTION_EMM_PROXY, new EmmProxyCall(new CallbackHandler(listener)) {
            @Override
            void register(IEmmProxyService service, ProxyCallback callback) throws RemoteException {
                service.registerFullListener(secureStorageKey, certAlias, certFingerprint, callback);
            }

            @Override
            void fail(int errorCode) {
                listener.onReady(errorCode);
            }
        });
    }

    /** 失败时 listener 收到 null. */
    @Override
    public void getEmmShareKey(final ShareKeyListener listener) {
        // Registers only the secure-storage key with EMM; the share key itself arrives later
        // through the callback passed to EMM.
        bind(ACTION_EMM_PROXY, new EmmProxyCall(new CallbackHandler(listener)) {
            @Override
            void register(IEmmProxyService service, ProxyCallback callback) throws RemoteException {
                service.registerKeyListener(secureStorageKey, callback);
            }

            @Override
            void fail(int errorCode) {
                SdkLog.warn(TAG, "getEmmShareKey failed: " + errorCode);
                listener.onReady(null);
            }
        });
    }

    @Override
    public void sso(String uri, final SsoListener listener, boolean postParameters) {
        SdkLog.debug(TAG, "sso " + uri + " post:" + postParameters);
        // The EMM-enabled check runs only after init; before init it is skipped, and bind reports
        // INIT_ERROR_NOT_FINISHED through onFailure instead.
        if (context != null && !NetworkUtil.isMdmEnabled(context)) {
            listener.onFailure(ErrorCode.SSO_NOT_ACTIVE_BY_EMM);
            return;
        }
        bind(ACTION_EMM_PROXY, new EmmProxyCall(new CallbackHandler(listener)) {
            @Override
            void register(IEmmProxyService service, ProxyCallback callback) throws RemoteException {
                // Plain registration without key or certificate data; SSO results come back
                // through the callback.
                service.registerListener(callback);
            }

            @Override
            void fail(int errorCode) {
                listener.onFailure(errorCode);
            }
        });
    }

    /** 服务器应答的错误码: 无应答为 SERVER_CONNECT_ERROR, 非数字的错误为 OPER_FAIL. */
    private static int errorCodeOf(ResponseInfo response) {
        // For example, an error.code of "1008" yields 1008, while "E1" or a null code makes
        // parseInt throw and yields OPER_FAIL.
        if (response == null || response.model == null) {
            return ErrorCode.SERVER_CONNECT_ERROR;
        }
        if (response.model.error == null) {
            return ErrorCode.NO_ERROR;
        }
        try {
            return Integer.parseInt(response.model.error.code);
        } catch (NumberFormatException e) {
            return ErrorCode.OPER_FAIL;
        }
    }

    /**
     * On failure only errorCode is set, so hostId, appPassToken and tenantId keep their defaults.
     */
    private AccreditInfo accredit(int command, RequestParams params) {
        AccreditInfo info = new AccreditInfo();
        if (context == null) {
            info.errorCode = ErrorCode.INIT_ERROR_NOT_FINISHED;
            return info;
        }
        // A null reply is handled by errorCodeOf as SERVER_CONNECT_ERROR.
        ResponseInfo response = processor.execute(command, params, null);
        info.errorCode = errorCodeOf(response);
        if (info.errorCode == ErrorCode.NO_ERROR) {
            NetworkUtil.storeAppPassToken(context, response.model);
            info.hostId = response.model.hostId;
            info.appPassToken = response.model.appPassToken;
            // An empty tenant in the request, as with getCreditInfo(), falls back to the tenant
            // saved by an earlier successful getCreditInfo(parameter).
            info.tenantId = TextUtils.isEmpty(params.tenantId)
                    ? PrefsStore.getInstance().getString("TenantID") : params.tenantId;
        }
        return info;
    }

    /** 以EMM激活时保存的 hostId 和用户凭证获取 (3324). */
    @Override
    public AccreditInfo getCreditInfo() {
        // Every field is left null, so the command fills all of them from the saved activation.
        return accredit(3324, new RequestParams());
    }

    /** 以激活参数向 serverAddress:serverPort 申请授权 (3321); 成功后保存参数供后续命令使用. */
    @Override
    public AccreditInfo getCreditInfo(ActivationParameter parameter) {
        RequestParams params = new RequestParams();
        params.userName = parameter.getUserName();
        params.passCode = parameter.getPassCode();
        params.tenantId = parameter.getTenantId();
        // The proxy address is saved only after init; before init, accredit fails with
        // INIT_ERROR_NOT_FINISHED anyway.
        if (context != null) {
            ProxyHelper.setProxyIp(parameter.getServerAddress(), parameter.getServerPort());
        }
        AccreditInfo info = accredit(3321, params);
        if (info.errorCode == ErrorCode.NO_ERROR) {
            // Saved only on success, so a failed attempt keeps the previous credentials for later
            // getCreditInfo() calls.
            PrefsStore store = PrefsStore.getInstance();
            store.putString("user_name_key", params.userName);
            store.putString("userpwd", params.passCode);
            store.putString("TenantID", params.tenantId);
        }
        return info;
    }

    /**
     * Splits an AccreditInfo into the listener's two callbacks according to errorCode.
     */
    private static void answer(AccreditInfo info, AccreditInfoListener listener) {
        if (info.errorCode == ErrorCode.NO_ERROR) {
            listener.onSuccess(info);
        } else {
            listener.onFailure(info.errorCode);
        }
    }

    @Override
    public void getCreditInfo(final ActivationParameter parameter, final AccreditInfoListener listener) {
        // The blocking call runs as a task posted to OperatorThread, so the listener is called
        // from the thread that runs that task, not the caller's thread.
        OperatorThread.post(new Runnable() {
            @Override
            public void run() {
                answer(getCreditInfo(parameter), listener);
            }
        });
    }

    @Override
    public void getCreditInfo(final AccreditInfoListener listener) {
        OperatorThread.post(new Runnable() {
            @Override
            public void run() {
                answer(getCreditInfo(), listener);
            }
        });
    }

    /** 授权 (3321) 后获取 EMM 平台地址和 emmAccessKey (3322). */
    @Override
    public PlatformActivationInfo activatePlatform(ActivationParameter parameter) {
        // 3322 is sent only when 3321 succeeded; otherwise the first non-zero code is returned
        // with no other field set.
        PlatformActivationInfo result = new PlatformActivationInfo();
        result.errorCode = getCreditInfo(parameter).errorCode;
        if (result.errorCode != ErrorCode.NO_ERROR) {
            return result;
        }
        ResponseInfo response = processor.execute(3322, new RequestParams(), null);
        result.errorCode = errorCodeOf(response);
        if (result.errorCode == ErrorCode.NO_ERROR) {
            result.emmAccessKey = response.model.emmAccessKey;
            try {
                // emmConfigInfo holds JSON text. A null string makes Gson return null, which
                // leaves the address fields unset while errorCode stays NO_ERROR; malformed JSON
                // gives OPER_FAIL, with emmAccessKey already filled.
                PlatformServerAddressModel address = new Gson().fromJson(
                        response.model.emmConfigInfo, PlatformServerAddressModel.class);
                if (address != null) {
                    result.emmServerAddress = address.emmServerAddress;
                    result.idsServerAddress = address.idsServerAddress;
                    result.tokenAgentKey = address.tokenagentKey;
                    result.tokenAgentSecret = address.tokenagentSecret;
                    // Only the IDS address is saved; the other values reach the caller solely
                    // through the result.
                    PrefsStore.getInstance().putString("idsServerAddress", address.idsServerAddress);
                }
            } catch (JsonSyntaxException e) {
                result.errorCode = ErrorCode.OPER_FAIL;
            }
        }
        return result;
    }

    /** 经保存的代理地址 (proxy_IP) 发请求, 每个请求带 Proxy-Authorization. */
    @Override
    public AbstractHttpClient getNSCHttpClient() {
        // Each call builds a new client; before init it returns null.
        if (context == null) {
            return null;
        }
        final Context appContext = context;
        DefaultHttpClient client = new DefaultHttpClient();
        String proxyIp = ProxyHelper.getProxyIp(appContext);
        // The saved value is split at its last colon: "proxy:8080" gives host "proxy" and port
        // 8080; with no colon, or a colon at index 0, no proxy is set and requests go direct.
        int colon = proxyIp.lastIndexOf(':');
        if (colon > 0) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
                    proxyIp.substring(0, colon), Integer.parseInt(proxyIp.substring(colon + 1))));
        }
        // Without a successful updateSSLCert beforehand, the client keeps its default https
        // scheme.
        if (sslContext != null) {
            client.getConnectionManager().getSchemeRegistry().register(
                    new Scheme("https", new SSLSocketFactory(sslContext.getSocketFactory()), 443));
        }
        // The header is read for each request rather than once, so credentials saved after the
        // client was built still apply; a null header leaves the request unchanged.
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext httpContext) {
                String header = ProxyHelper.getAuthHeader(appContext);
                if (header != null) {
                    request.setHeader("Proxy-Authorization", header);
                }
            }
        });
        return client;
    }

    /** 从安装包 META-INF/nsky.bks 载入信任证书到 SecSSLContext, 并记下证书别名和指纹. */
    @Override
    public void updateSSLCert() {
        if (context == null) {
            return;
        }
        // Reads the store from the app's own installed package file; a null stream leaves
        // everything as it was.
        InputStream in = BksFileLoader.openBksStream(context, context.getPackageCodePath());
        if (in == null) {
            SdkLog.warn(TAG, "nsky.bks not available");
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // The platform's default trust-manager algorithm is used with the store's certificates
            // as anchors, and no key managers are given.
            SSLContext ssl = SecSSLContext.create("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            // Assigned only after init succeeded, so a failure earlier keeps the previous
            // sslContext.
            sslContext = ssl;
            Enumeration<String> aliases = keyStore.aliases();
            // Only the first alias is used; an empty store leaves certAlias and certFingerprint as
            // they were.
            if (aliases.hasMoreElements()) {
                certAlias = aliases.nextElement();
                // The SHA-256 of the certificate's DER encoding is 32 bytes and is written as 64
                // uppercase hex digits; for example, the byte 0x0A becomes "0A".
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(keyStore.getCertificate(certAlias).getEncoded());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02X", b));
                }
                certFingerprint = hex.toString();
            }
        } catch (Exception e) {
            SdkLog.warn(TAG, "updateSSLCert failed: " + e);
        } finally {
            // The stream is closed whether or not loading worked.
            try {
                in.close();
            } catch (Exception e) {
                SdkLog.warn(TAG, e.toString());
            }
        }
    }

    @Override
    public void setSecureStorageKey(String keyValue) {
        // Stored as given, without hashing; it reaches EMM on the next activeByEMM or
        // getEmmShareKey call.
        secureStorageKey = keyValue;
    }

    /** 安全存储密钥为 shareKey 的 SHA-256 (Base64). */
    @Override
    public void setSecureStorageKeyByShareKey(String shareKey) throws GeneralSecurityException {
        // The share key's UTF-8 bytes are hashed, and the 32-byte digest becomes a 44-character
        // Base64 string without line breaks; a null shareKey throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(shareKey.getBytes(StandardCharsets.UTF_8));
        secureStorageKey = Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /** 向EMM取 share key 并以它设置安全存储密钥. */
    @Override
    public void initSecureStorage() {
        getEmmShareKey(new ShareKeyListener() {
            @Override
            public void onReady(String emmShareKey) {
                // A failed fetch delivers null, and null or empty keys are ignored, so the
                // previous secureStorageKey stays.
                if (TextUtils.isEmpty(emmShareKey)) {
                    return;
                }
                try {
                    setSecureStorageKeyByShareKey(emmShareKey);
                } catch (GeneralSecurityException e) {
                    SdkLog.warn(TAG, "initSecureStorage: " + e);
                }
            }
        });
    }
}
