package com.nq.sdk.scan.model;

/**
 * End state of a scan as ScanWorker reports it.
 */
public enum ScanError {
	COMPLETE, CANCEL, ERR_ISRUNNING, ERR_ACCESS_SERVER, ERR_CLOUD_FAILURE, ERR_CLOUD_NO_NETWORK
}
