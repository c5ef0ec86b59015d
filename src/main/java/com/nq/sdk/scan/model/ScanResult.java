package com.nq.sdk.scan.model;

import java.io.Serializable;

/**
 * One threat found by a scan. packageName is set for an installed app and null for a plain file.
 */
public final class ScanResult implements Serializable {
	/** virus name */
	public String name;
	/** the checked file (an app's apk) */
	public String path;
	public String packageName;
	/** app label or file name */
	public String appName;
}
