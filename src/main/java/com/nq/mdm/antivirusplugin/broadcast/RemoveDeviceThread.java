/*
 * Background thread that runs ToastHelper.handleDeviceRemoved with the context passed in from the
 * receiver. run never uses the stored receiver reference.
 */
package com.nq.mdm.antivirusplugin.broadcast;

import android.content.Context;

import com.nq.mdm.antivirusplugin.util.ToastHelper;

final class RemoveDeviceThread extends Thread
{

    final Context context;
    final RemoveDeviceReciver receiver;

    RemoveDeviceThread(RemoveDeviceReciver receiver, Context context)
    {
        this.receiver = receiver;
        this.context = context;
    }

    public final void run()
    {
        ToastHelper.handleDeviceRemoved(context);
    }
}
