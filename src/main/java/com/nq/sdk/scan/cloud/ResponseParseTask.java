/*
 * Runs on a thread started by CloudScanner.onDataReceived. It decodes the server reply held in
 * responseBytes with Zlib.decryptDecompress, builds a ScanReplyParser into the scanner's response
 * field and parses it. A successful parse posts 1101 so CloudMessageHandler can deliver results.
 * Any failure clears mIsRun, reports error 1001 through cancel and releases the scanner.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.OperationCanceledException;
import android.os.Environment;

import com.jallaren.crypt.Zlib;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.DebugConfig;

final class ResponseParseTask implements Runnable {
    final CloudScanner owner;

    ResponseParseTask(CloudScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        try {
            byte[] res = Zlib.decryptDecompress(owner.responseBytes);
            owner.responseBytes = null;

            // A cancel during decoding stops here, before any parsing. Only stop() clears mIsRun
            // at this point, and it has already cancelled and released the scanner.
            if (!owner.mIsRun) {
                return;
            }

            owner.response = new ScanReplyParser(owner, res, owner.mContext, owner.uploadList);

            if (DebugConfig.isDebug) {
                String path = Environment.getExternalStorageDirectory().getPath()
                        + "/response.xml";
                // In debug builds the decoded reply is also written to response.xml on external
                // storage.
                owner.saveBytes(path, res);
            }

            AppLog.log("Cloud", new String(res, "utf-8"));

            AppLog.log("clound", "parseResponse");
            owner.response.parse();
        } catch (OperationCanceledException e) {
            // Clearing mIsRun routes both failure paths to the cancel-and-release branch below.
            owner.mIsRun = false;
            AppLog.log("clound", "OperationCanceledException");
        } catch (Exception e) {
            owner.mIsRun = false;
            AppLog.log("clound", "Exception e");
            e.printStackTrace();
        }

        if (owner.mIsRun) {
            AppLog.log("clound", "obtainMessage(MessageDefine.CLOUD_PARSE_PACKET_COMPLETED)");
            owner.mMessageHandler
                    .sendMessage(owner.mMessageHandler
                            .obtainMessage(1101));
        } else {
            AppLog.log("clound", "mIsRun == false");
            owner.cancel(1001);
            owner.release();
        }

        // On success the callback may receive 1205 both here and from the release that follows the
        // 1101 handling. After the failure branch, release has already cleared mCallbackHandler,
        // so nothing is sent.
        owner.sendFinishMessage();
    }
}
