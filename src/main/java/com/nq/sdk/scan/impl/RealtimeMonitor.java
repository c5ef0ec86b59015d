/*
 * Switches real-time protection on or off, using static state. Command 1 creates and registers an
 * SWIManager, and command 2 unregisters and drops it. A command that matches the current state
 * does nothing. An intent without a MonitorCommand extra counts as command 1, with feedback on.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.event.EventType;

public final class RealtimeMonitor {
	private static Boolean	enabled	= false;
	private static SWIManager manager = null;

	public static void handleMonitorCommand(Context context, int command, boolean feedback) {
		switch (command) {
			case 1:
				if (!enabled) {
					enabled = true;
					manager = new SWIManager((ContextWrapper)context, context);
					manager.register();

					if (feedback) {
						EventDispatcher.dispatch(context, EventType.REALTIME_PROTECTION_RUNNING);
					}
				}
				break;

			case 2:
				if (enabled) {
					enabled = false;
					manager.unregister();
					manager = null;
				}
				break;

			default:
				break;
		}
	}

	public static void handleMonitorIntent(Context context, Intent intent) {
		int command = intent.getIntExtra("MonitorCommand", 1);
		handleMonitorCommand(context, command, true);
	}
}
