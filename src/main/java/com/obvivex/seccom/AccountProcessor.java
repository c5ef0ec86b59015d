/*
 * Runs numbered commands against a server through a ProxyClient and turns each JSON reply into a
 * ResponseInfo. execute is the entry point: it checks connectivity, sets a proxy on the client
 * when NetworkUtil says one is needed, builds a CommandRequest from the command number, sends its
 * body and reads the client's stored response. When MDM is enabled and the reply text carries code
 * 206, it refreshes the app pass token once with command 3323 and re-runs the original command.
 * These nested calls share the client and the running flag, and execute's lock serializes them.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.obvivex.seccom.accredit.model.AccessRespModel;
import com.obvivex.seccom.accredit.model.NqProxy;

public class AccountProcessor {
    private static final String TAG = AccountProcessor.class.getSimpleName();
    /**
     * Read and written only inside execute. Its monitor is reentrant, so the nested execute calls
     * made during a refresh can enter while the outer call still holds it.
     */
    private boolean running = false;
    private Context context;
    private ProxyClient client;

    public AccountProcessor(Context context) {
        this.context = context;
        SdkLog.log(TAG,"AccountProcessor");
        this.client = new ProxyClient(context);
    }

    /**
     * Maps a command number to its request object. 3323 and 3324 share AppPassTokenCommand, and
     * any other number yields null, which makes execute return null without sending anything.
     */
    private CommandRequest createCommand(int commandType, RequestParams params) {
        CommandRequest command = null;
        SdkLog.debug(TAG,"command:" + commandType);
        switch (commandType) {
            case 3321:
                command = new AccreditCommand(commandType,params,context);
                break;
            case 3322:
                command = new ShareKeyCommand(commandType,params,context);
                break;
            case 3323:
            case 3324:
                command = new AppPassTokenCommand(commandType,params,context);
                break;
            default:
                command = null;

        }
        return command;
    }

    /**
     * Proxy values come from NetConfig's wapProxyHost and wapProxyPort. When no proxy is needed,
     * setProxy is not called at all, so the client keeps whatever proxy it already holds.
     */
    private void setupProxy() {
        NqProxy proxy = null;
        if(NetworkUtil.needsProxy(context)){
            proxy = new NqProxy();
            proxy.ip = NetConfig.wapProxyHost;
            proxy.port = NetConfig.wapProxyPort;
        }

        if(proxy != null) {
            client.setProxy(proxy);
        }
    }

    /**
     * The body is the command's request string encoded with the platform default charset. clear is
     * called before every send, and the result is whatever getResponse returns after send. A null
     * command yields null.
     */
    private byte[] sendRequest(int commandType, CommandRequest command, Handler handler) {
        byte[] response = null;
        if (command != null) {
            byte[] requestBody = command.getRequestBody().getBytes();
            SdkLog.debug(TAG, "Request: " + new String(requestBody));
            client.clear();
            // 发送请求
            client.send(context, commandType, requestBody, handler);

            response = client.getResponse();
        }
        return response;
    }

    /**
     * Scans the raw reply text for the exact substrings "code":"206" and "code":"1004", with
     * string-valued codes and no spaces. It returns 50001 or 50002 and otherwise 0, including when
     * MDM is off or the body is null. 206 is tested first, so a reply containing both yields
     * 50001.
     */
    private int checkProxyError(byte[] responseBody) {
        if(NetworkUtil.isMdmEnabled(context) && responseBody != null) {
            String responseData = new String(responseBody);
            if(responseData.contains("\"code\":\"206\"")) {
                SdkLog.log(TAG, "MDM app pass token expired,start re-get app pass token");
                return 50001;
            }

            if (responseData.contains("\"code\":\"1004\"")){
                SdkLog.log(TAG, "device time is invalid");
                return 50002;
            }
        }

        return  0;
    }

    private void onDeviceTimeInvalid() {
    }

    /**
     * Goes through execute itself with command 3323, empty params and no handler. It stores the
     * model only when the reply parsed (status code 1) and model.error is null. If the refresh
     * fails, nothing is stored and the caller's retry still goes ahead.
     */
    private void refreshAppPassToken(){
        if (NetworkUtil.isMdmEnabled(context)) {
            SdkLog.debug(TAG,"get app pass token again");
            ResponseInfo response = execute(3323,
                    new RequestParams(), null);
            if(response != null && response.status.code == 1
                    && response.model != null && response.model.error==null){
                NetworkUtil.storeAppPassToken(context, response.model);
            }
        }
    }

    /**
     * Returns null when the device is offline, when the command number is unknown, when the client
     * gives no response, or when parsing fails. Being synchronized, it runs one command at a time
     * per processor.
     */
    public synchronized ResponseInfo execute(int commandType, RequestParams params, Handler handler) {
        ResponseInfo response = null;
        if (NetworkUtil.isConnected(context)) {
            setupProxy();

            CommandRequest command = createCommand(commandType, params);

            if (command != null) {
                byte[] responseBody = sendRequest(commandType, command, handler);
                if (responseBody != null) {
                    SdkLog.log(TAG, " AccountProcessor.java, response " + new String(responseBody));
                    int error = checkProxyError(responseBody);
                    SdkLog.log(TAG, " AccountProcessor.java, proxyError " + error);
                    // running is set while the refresh and its one retry run, so an expired reply
                    // to either of them is parsed and returned instead of refreshing again.
                    if (error == 50001 && !running) { // 再次请求一次获取
                        running = true;
                        try {
                            refreshAppPassToken();
                            // The retry repeats setupProxy and createCommand, so the command is
                            // rebuilt from the same params after the new token has been stored.
                            return execute(commandType, params, handler);
                        } finally {
                            running = false;
                        }
                    } else if (error == 50002) {
                        // A 50002 result does not stop processing; the same reply is still parsed
                        // and returned below.
                        onDeviceTimeInvalid();
                    }

                    if (responseBody != null)
                        response = this.parseResponse(responseBody);
                    else
                        SdkLog.log(TAG, "response is null");

                }
            }
        } else
            SdkLog.warn(TAG, "检查是否网络连接");
        return response;
    }

    /**
     * Any text Gson can map onto AccessRespModel gets status code 1, which refreshAppPassToken
     * treats as success, so server-side errors have to be read from the model's error field.
     * Exceptions during parsing give null.
     */
    public ResponseInfo parseResponse(byte[] data){
        ResponseInfo replyInfo = null;
        try {
            String responseJson = new String(data);
            AccessRespModel resModel = new Gson().fromJson(responseJson, AccessRespModel.class);
            replyInfo = new ResponseInfo();
            ReplyStatus status = new ReplyStatus();
            status.code = 1;
            replyInfo.status = status;
            replyInfo.model = resModel;
            SdkLog.log(TAG, "parseResJsonInfo  replyInfo:" + replyInfo.toString());
        } catch (Exception e) {
            replyInfo = null;
            SdkLog.log("ResponseInfoFilter", e.toString());
        }
        return replyInfo;
    }
}
