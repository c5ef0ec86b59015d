/*
 * Lets a client bound to ConfigUpdateService reach the running service instance directly.
 */
package com.nq.mdm.antivirusplugin.service;

import android.os.Binder;

public class ConfigBinder extends Binder {
	private final ConfigUpdateService service;

	ConfigBinder(ConfigUpdateService service) {
		this.service = service;
	}

	public ConfigUpdateService getService() {
		return service;
	}
}
