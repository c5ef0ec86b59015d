package com.nq.mdm.antivirusplugin.util;

import android.app.Activity;
import android.content.Intent;

import com.nq.sdk.service.MainService;

/**
 * Once the device is verified (ServiceInitializer.isReady), starts the scan SDK's protection
 * service: real-time protection and safe browsing.
 */
public final class StartupChecker
{
    private final Activity activity;

    public StartupChecker(Activity activity)
    {
        this.activity = activity;
    }

    public void check()
    {
        if (ServiceInitializer.isReady(activity)) {
            activity.startService(new Intent(activity, MainService.class));
        }
    }
}
