/*
 * Application entry point that runs AppComponents and ServiceInitializer when the process starts,
 * then keeps itself as a static context that getAppContext returns.
 */
package com.nq.mdm.antivirusplugin.app;

import android.app.Application;
import android.content.Context;

import com.nq.mdm.antivirusplugin.util.AppComponents;
import com.nq.mdm.antivirusplugin.util.ServiceInitializer;

public class MyApplication extends Application
{

    private static Context appContext = null;
    public static boolean enabled = false;

    public MyApplication()
    {
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public void onCreate()
    {
        super.onCreate();
        AppComponents.getInstance().init(this);
		ServiceInitializer.init(this);
        // appContext is assigned only after both initialisers return, so getAppContext returns
        // null if it is called during them.
        appContext = this;
    }

}
