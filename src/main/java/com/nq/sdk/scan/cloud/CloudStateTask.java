/*
 * Builds the cloud scan state request for task type 31 on a worker thread. It uses the same device
 * identifiers and flags as the other tasks and calls CloudRequester.requestScan with the scanner
 * but no upload list. The bytes go to responseBytes, and while the scan is live, message 1100
 * hands them to CloudMessageHandler.
 */
package com.nq.sdk.scan.cloud;

import android.content.ContentValues;
import android.provider.Settings;

import com.nq.sdk.SdkIdentity;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.net.request.CloudRequester;

final class CloudStateTask implements Runnable {
    final CloudScanner owner;

    CloudStateTask(CloudScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        try {

            // A scan stopped before this thread ran returns at once, skipping both the request and
            // the responseBytes reset below.
            if (!owner.mIsRun) {
                return;
            }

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
            owner.responseBytes = new CloudRequester(owner, params, null, owner.mContext).requestScan();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (owner.mIsRun) {
            owner.mMessageHandler.sendMessage(owner.mMessageHandler.obtainMessage(1100));
        } else {
            owner.responseBytes = null;
        }
    }
}
