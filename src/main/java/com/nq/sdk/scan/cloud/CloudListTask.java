/*
 * Runs the installed-list scan request (task type 16) on a worker thread. After logging, it
 * collects device identifiers and flags, then passes the scanner itself and its uploadList to
 * CloudRequester, whose requestScan builds the request bytes into responseBytes. The 1100 message
 * then lets CloudMessageHandler time and send them.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.provider.Settings;

import com.nq.sdk.AppLog;
import com.nq.sdk.SdkIdentity;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.net.request.CloudRequester;

final class CloudListTask implements Runnable {
    final CloudScanner owner;

    CloudListTask(CloudScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        try {
            AppLog.log("CloudHandler", "begin CloudRequest");
            ContentValues params = new ContentValues();

            // 设备基本信息
            params.put("IMEI", DeviceInfo.getImei(owner.mContext));
            params.put("IMSI", DeviceInfo.getImsi(owner.mContext));
            params.put("UID", SdkIdentity.getUid(owner.mContext));

            // 设备状态信息
            params.put("isAllowInstallOther", Settings.Secure.getInt(owner.mContext.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0);
            params.put("isRootPower", CloudScanner.isDeviceRooted());

            // 向服务器请求,并返回数据
            owner.responseBytes = new CloudRequester(owner, params, owner.uploadList, owner.mContext).requestScan();
            AppLog.log("CloudHandler", "end CloudRequest");
        } catch (OperationCanceledException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A request cancelled with OperationCanceledException is swallowed without printing;
        // whether 1100 is posted then depends only on mIsRun.
        if (owner.mIsRun) {
            owner.mMessageHandler.sendMessage(owner.mMessageHandler.obtainMessage(1100));
        } else {
            owner.responseBytes = null;
        }
    }
}
