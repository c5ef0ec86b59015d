package com.nq.mdm.antivirusplugin.util;

import android.content.Context;

import com.obvivex.seccom.accredit.ErrorCode;
import com.obvivex.seccom.accredit.SecComSDK;
import com.obvivex.seccom.accredit.callback.ActiveListener;

/**
 * Initialises the security SDK and has the device verified by the EMM app (activeByEMM). The
 * verified state is kept as PreferenceHelper.KEY_DEVICE_REGISTERED, which a device removal
 * clears.
 */
public final class ServiceInitializer
{
    /** How long the screen waits before closing when the verification has not succeeded. */
    public static final long DELAY = 2000;

    private ServiceInitializer()
    {
    }

    public static void init(Context context)
    {
        final PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        int code = SecComSDK.getInstance().init(context.getApplicationContext());
        Logger.info("ServiceInitializer", "SecComSDK init " + code);
        if (code != ErrorCode.NO_ERROR) {
            return;
        }
        SecComSDK.getInstance().activeByEMM(new ActiveListener() {
            public void onReady(int result)
            {
                Logger.info("ServiceInitializer", "activeByEMM " + result);
                prefs.putBoolean(PreferenceHelper.KEY_DEVICE_REGISTERED, result == ErrorCode.NO_ERROR);
            }
        });
    }

    public static boolean isReady(Context context)
    {
        return PreferenceHelper.getInstance(context).getBoolean(PreferenceHelper.KEY_DEVICE_REGISTERED);
    }
}
