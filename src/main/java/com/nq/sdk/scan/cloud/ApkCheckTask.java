/*
 * Worker for task type 15, run on its own thread by CloudScanner.start. It puts the device's IMEI,
 * IMSI, SDK UID, the unknown-sources install setting and the su-based root check into a
 * ContentValues. CloudRequester builds the APK check request from these and the static scanConfig,
 * and the bytes go into the scanner's shared responseBytes for CloudMessageHandler to send.
 */
package com.nq.sdk.scan.cloud;

import android.content.ContentValues;
import android.provider.Settings;

import com.nq.sdk.SdkIdentity;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.net.request.CloudRequester;

final class ApkCheckTask implements Runnable {
    final CloudScanner owner;

    ApkCheckTask(CloudScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        try {
            ContentValues params = new ContentValues();

            // 设备基本信息
            params.put("IMEI", DeviceInfo.getImei(owner.mContext));
            params.put("IMSI", DeviceInfo.getImsi(owner.mContext));
            params.put("UID", SdkIdentity.getUid(owner.mContext));
            // 设备状态信息
            params.put("isAllowInstallOther", Settings.Secure.getInt(owner.mContext.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0);
            params.put("isRootPower", CloudScanner.isDeviceRooted());

            owner.responseBytes = new CloudRequester(params, owner.mContext).requestApkCheck(CloudScanner.scanConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A request failure leaves responseBytes null from start, and the handler then reports
        // error 4 for the 1100 it still receives.
        if (owner.mIsRun) {
            owner.mMessageHandler.sendMessage(owner.mMessageHandler.obtainMessage(1100));
        } else {
            owner.responseBytes = null;
        }
    }
}
