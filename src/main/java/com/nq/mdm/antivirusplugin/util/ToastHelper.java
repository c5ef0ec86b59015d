/*
 * show and showError post a short or long toast to the main looper, so worker threads can call
 * them. handleDeviceRemoved cancels the two scheduled broadcasts, empties the stored config and
 * finishes the security SDK before showing its toast.
 */
package com.nq.mdm.antivirusplugin.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nq.mdm.antivirusplugin.R;
import com.obvivex.seccom.accredit.SecComSDK;

/**
 * Toasts from any thread (shown on the main thread), and the device-removed handling.
 */
public final class ToastHelper
{
    private ToastHelper()
    {
    }

    public static void show(Context context, int resId)
    {
        post(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, int resId)
    {
        post(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * The device left the MDM platform: the scheduled scan and update stop, the stored config is
     * dropped and the security SDK is finished.
     */
    public static void handleDeviceRemoved(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String[] actions = {"com.nq.mdm.antivirus.broadcast.scanvirus", "com.nq.mdm.antivirus.broadcast.update.virus.db"};
        for (String action : actions) {
            // FLAG_NO_CREATE returns the existing PendingIntent or null and never makes a new one.
            // The intent and request code 0 here have to match the scheduled ones for the alarm to
            // be found.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(action),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                alarmManager.cancel(pi);
                // Cancelling the PendingIntent as well as the alarm means a later FLAG_NO_CREATE
                // lookup returns null.
                pi.cancel();
            }
        }
        // Stored as an empty string; PreferenceHelper.getString reads this the same as an unset
        // key.
        PreferenceHelper.getInstance(context).putString("antivirus_config", "");
        SecComSDK.getInstance().finish();
        show(context, R.string.toast_antivirus_disabled);
    }

    private static void post(final Context context, final int resId, final int duration)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                Toast.makeText(context.getApplicationContext(), resId, duration).show();
            }
        });
    }
}
