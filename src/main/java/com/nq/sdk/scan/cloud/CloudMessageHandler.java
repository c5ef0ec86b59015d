/*
 * Drives the two network-facing steps of a cloud scan on the thread whose Looper this handler was
 * created on. Message 1100, posted by a request task, sends the built bytes to
 * ServerConfig.cloudServer through HttpConnection; the reply returns to
 * CloudScanner.onDataReceived and ResponseParseTask. Message 1101, posted after parsing, reads the
 * report URL and server message and notifies the listener. It then stores upload information, may
 * start a suspect upload over Wi-Fi, reports to the callback handler by task type and releases the
 * scanner. An exception in either step becomes status 4 or 6 via sendStatusMessage.
 */
package com.nq.sdk.scan.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.file.NQFileUtils;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.ServerConfig;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.net.config.CloudFiles;
import com.nq.sdk.net.http.HttpConnection;

import java.security.InvalidParameterException;

final class CloudMessageHandler extends Handler {
    final CloudScanner owner;

    CloudMessageHandler(CloudScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (msg.what == 1100) { // 请求包已生成
                if (owner.responseBytes == null) {
                    throw new InvalidParameterException();
                }

                // 记录云扫描状态上传请求包和解析结果 连续时间
                if (owner.mCloudTaskType == 31
                        || owner.mCloudTaskType == 16) {
                    owner.startTime = System.currentTimeMillis();
                    owner.phase = 1;
                    owner.dataLength = owner.responseBytes.length;
                }

                // cancel and release set the connection to null, so it is recreated here with the
                // scanner as listener to receive onDataReceived.
                if (owner.mHttpConnection == null) {
                    owner.mHttpConnection = new HttpConnection(owner.mContext, owner);
                }

                owner.networkName = DeviceInfo.getNetworkName(owner.mContext);
                owner.mHttpConnection.send(ServerConfig.cloudServer, owner.responseBytes);

                // The request bytes are dropped once handed over; the same field later holds the
                // reply from onDataReceived.
                owner.responseBytes = null;
            } else if (msg.what == 1101) { // 响应解析完成
                AppLog.log("CloudHandler", "else if (msg.what == MessageDefine.CLOUD_PARSE_PACKET_COMPLETED) {");

                AppLog.log("CloudHandler", "handleResult() throws Exception ");

                // Without a parsed reply this throws, which the catch below reports as status 6.
                if (owner.response == null) {
                    throw new NullPointerException();
                }

                owner.mIsRun = false;
                owner.reportUrl = owner.response.getReportUrl();
                owner.apkIsNeed = owner.response.getServerMessage();

                if (owner.mListener != null) {
                    owner.mListener.complete();
                    AppLog.log("CloudHandler", "mListener.complete(CloudListener.CLOUD_SCAN_SUCCEES);");
                }



                // upload_info.txt is written only when the reply lists APKs to upload. The upload
                // itself also needs a non-empty report URL, which is saved to preferences, and a
                // Wi-Fi connection.
                if (owner.saveUploadInfo(owner.response)) {
                    if (!TextUtils.isEmpty(owner.reportUrl)) {
                        AppLog.log("CloudHandler", "if (isAutoUploadList(mCloudResult) && !TextUtils.isEmpty(mReportUploderUrl))");

                        PrefsManager.getInstance(owner.mContext).store.put(ScheduleKeys.upload_suspect_2_server_url, owner.reportUrl);

                        if (DeviceInfo.isConnectedByWifi(owner.mContext)) {
                            AppLog.log("CloudHandler", "if (isWifiConn)");
                            if (owner.suspectUploader == null) {
                                // The uploader is created once per scanner and is given the
                                // scanner's own handler.
                                owner.suspectUploader = new SuspectUploadManager(owner.mContext, owner.mMessageHandler);
                            }
                            owner.suspectUploader.startUpload();
                        }
                    }
                }

                if (owner.mCallbackHandler != null) {
                    Message callbackMsg = null;
                    // Types 12, 13, 14 and 15 send their own code and return after release. Types
                    // 16 and 31 fall through to the shared 1201 below. Any other type releases and
                    // throws, and the catch then calls sendStatusMessage with 6 after the callback
                    // handler is already cleared.
                    switch (owner.mCloudTaskType) {

                        case 12: { // 应用上报
                            if (owner.mCallbackHandler != null) {
                                callbackMsg = new Message();
                                callbackMsg.what = 1202;
                                owner.mCallbackHandler.sendMessage(callbackMsg);
                            }
                            owner.release();
                            return;
                        }

                        case 13: {
                            // Type 13 also deletes the two temporary files named in CloudFiles
                            // under the app's files directory before reporting.
                            NQFileUtils.deleteFile(owner.mContext.getFilesDir() + CloudFiles.TEMP_FILE);
                            NQFileUtils.deleteFile(owner.mContext.getFilesDir() + CloudFiles.TEMP_LIST_FILE);
                            if (owner.mCallbackHandler != null) {
                                callbackMsg = new Message();
                                callbackMsg.what = 1204;
                                owner.mCallbackHandler.sendMessage(callbackMsg);
                            }
                            owner.release();
                            return;
                        }

                        case 14: { // 云清理
                            if (owner.mCallbackHandler != null) {
                                callbackMsg = new Message();
                                callbackMsg.what = 1203;
                                owner.mCallbackHandler.sendMessage(callbackMsg);
                            }
                            owner.release();
                            return;
                        }

                        case 15: { // Apk 校验
                            if (owner.mCallbackHandler != null) {
                                callbackMsg = new Message();
                                callbackMsg.what = 1200;
                                // This is the only callback carrying data: the server message as
                                // apkIsNeed and the report URL, both read from the reply above.
                                Bundle b = new Bundle();
                                b.putString("apkIsNeed", owner.apkIsNeed);
                                b.putString("reportUrl", owner.reportUrl);
                                callbackMsg.setData(b);
                                owner.mCallbackHandler.sendMessage(callbackMsg);
                            }
                            owner.release();
                            return;
                        }

                        case 16:
                            break;

                        case 31: { // 云扫描状态
                            // Type 31 sets the cloudscanstate preference to true before the shared
                            // 1201 callback.
                            PrefsManager.getInstance(owner.mContext).store.put(ScheduleKeys.cloudscanstate, true);
                            break;
                        }

                        default: {
                            owner.release();
                            throw new IllegalStateException();
                        }
                    }

                    if (owner.mCallbackHandler != null) {
                        callbackMsg = new Message();
                        callbackMsg.what = 1201;
                        owner.mCallbackHandler.sendMessage(callbackMsg);
                    }
                }

                // Reached for types 16 and 31 and whenever no callback handler is set, so every
                // handled 1101 that does not throw ends in release.
                owner.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("clound", "Exception e");
            // The code tells which step failed. A failure while handling 1100, such as null
            // request bytes, gives 4; a failure while handling 1101 gives 6. sendStatusMessage
            // passes the code to the listener and maps the task type to a callback code.
            int error = msg.what == 1100 ? 4 : 6;

            owner.sendStatusMessage(error);
        }
    }
}
