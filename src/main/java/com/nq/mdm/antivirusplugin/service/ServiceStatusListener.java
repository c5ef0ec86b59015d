package com.nq.mdm.antivirusplugin.service;

/**
 * Receives ConfigUpdateService's result: 0 ok, otherwise the SDK's error code.
 */
public interface ServiceStatusListener {
	void onStatus(int status);
}
