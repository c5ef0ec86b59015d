/*
 * Reacts to device-removal and enterprise-app-deletion broadcasts. On device removal it first
 * clears the registered flag in preferences. Both actions then run ToastHelper.handleDeviceRemoved
 * on a new background thread instead of inside onReceive.
 */
package com.nq.mdm.antivirusplugin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nq.mdm.antivirusplugin.util.PreferenceHelper;

public class RemoveDeviceReciver extends BroadcastReceiver
{

    public RemoveDeviceReciver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.nq.mdm.broadcast.removedevice".equals(action))
        {
            PreferenceHelper.getInstance(context).putBoolean(PreferenceHelper.KEY_DEVICE_REGISTERED, false);
        }
        // The flag is cleared synchronously before the thread starts, so it is already false when
        // the thread runs.
        if("com.nq.mdm.broadcast.removedevice".equals(action) || "com.nsky.mdm.action.enterprise.app.delete".equals(action))
        {
            (new RemoveDeviceThread(this, context)).start();
        }
    }

}
