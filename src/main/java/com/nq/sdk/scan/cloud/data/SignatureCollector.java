package com.nq.sdk.scan.cloud.data;

/**
 * Holds the signing certificate the engine last extracted, until the scan takes it for the app.
 */
public final class SignatureCollector {
    private byte[] signature;

    public synchronized void addSignature(byte[] signature) {
        this.signature = signature;
    }

    /** The certificate collected since the last take, or null. */
    public synchronized byte[] take() {
        byte[] s = signature;
        signature = null;
        return s;
    }
}
