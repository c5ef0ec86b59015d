package com.nq.sdk.common.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a service intent (MainService command) at a wall-clock time; a later call for the same
 * command replaces it.
 */
public final class AlarmScheduler {
    private AlarmScheduler() {
    }

    public static void schedule(Context context, Intent serviceIntent, long triggerAtMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, serviceIntent.getIntExtra("command", 0), serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
    }
}
