/*
 * Posted by SuspectUploadManager to cancel its uploader and clear the field, so the next run
 * builds a new one.
 */
package com.nq.sdk.scan.cloud;

final class ResetUploaderTask implements Runnable {
    final SuspectUploadManager owner;

    ResetUploaderTask(SuspectUploadManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        if (owner.uploader != null) {
            owner.uploader.cancel();
            owner.uploader = null;
        }
    }
}
