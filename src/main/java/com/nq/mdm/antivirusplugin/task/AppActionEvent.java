package com.nq.mdm.antivirusplugin.task;

import android.content.Context;
import android.content.Intent;

import com.nq.mdm.aidl.param.PAppInfo;
import com.nq.mdm.antivirusplugin.model.AppInfo;

/**
 * What the user (or a removal) did with a threat, for the MDM app (MDM_PACKAGE): action "1"
 * removed, "2" ignored. Sent as ACTION with extras "action" and "appInfo" (PAppInfo).
 */
public class AppActionEvent
{
    public static final String ACTION = "com.nq.mdm.action.ANTIVIRUS_APP_ACTION";
    public static final String MDM_PACKAGE = "com.nq.mdm";

    private final Context context;
    private final String action;
    private final AppInfo appInfo;

    public AppActionEvent(Context context, String action, AppInfo appInfo)
    {
        this.context = context;
        this.action = action;
        this.appInfo = appInfo;
    }

    public Intent toIntent()
    {
        PAppInfo info = new PAppInfo();
        info.packageName = appInfo.getPackageName();
        info.name = appInfo.getName();
        info.type = appInfo.getType();
        return new Intent(ACTION).setPackage(MDM_PACKAGE).putExtra("action", action).putExtra("appInfo", info);
    }

    public Context getContext()
    {
        return context;
    }
}
