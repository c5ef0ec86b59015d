/*
 * Receives files found during a walk. For each signature block file, one whose name ends in .rsa
 * or .dsa in any case, it passes the file's bytes to the configured SignatureCollector. Without a
 * sink, matching files are skipped. The count and progress callbacks are stored in fields.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.scan.callback.FileListener;
import com.nq.sdk.scan.callback.ScanTask;
import com.nq.sdk.scan.cloud.CloudScanner;
import com.nq.sdk.scan.cloud.data.SignatureCollector;

/**
 * signature file listener
 */
public final class SignatureFileListener implements FileListener{
	private int								count;
	private int								progress;

	private SignatureCollector	signatureSink;
	private ScanTask							callback;

	public SignatureFileListener() {
		this.count = 0;
		this.callback = null;
	}

	@Override
	public void onCount() {
		count++;
	}

	@Override
	public void onProgress(int percent) {
		progress = percent;
	}

	public void setSignatureSink(SignatureCollector signatureSink) {
		this.signatureSink = signatureSink;
	}

	public void setCallback(ScanTask callback) {
		this.callback = callback;
	}

	@Override
	public void onFile(String filePath) {
		// META-INF/CERT.RSA matches; a path ending in .rsa.bak does not.
		if(filePath.toLowerCase().endsWith(".rsa") || filePath.toLowerCase().endsWith(".dsa")) {
            if (signatureSink != null) {
            	signatureSink.addSignature(CloudScanner.readFileBytes(filePath));
            }
		}
	}
}
