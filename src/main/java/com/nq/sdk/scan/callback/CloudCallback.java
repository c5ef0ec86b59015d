package com.nq.sdk.scan.callback;

import com.nq.sdk.scan.listener.CloudListener;

/**
 * CloudListener under the callback names: complete is delivered as onComplete.
 */
public interface CloudCallback extends CloudListener {
    void onComplete();

    @Override
    default void complete() {
        onComplete();
    }
}
