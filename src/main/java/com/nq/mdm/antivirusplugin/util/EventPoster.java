/*
 * Turns an AppActionEvent into its intent, logs the action code and broadcasts it with the event's
 * own Context.
 */
package com.nq.mdm.antivirusplugin.util;

import android.content.Intent;

import com.nq.mdm.antivirusplugin.task.AppActionEvent;

/**
 * Sends threat actions to the MDM app.
 */
public final class EventPoster
{
    private EventPoster()
    {
    }

    public static void post(AppActionEvent event)
    {
        Intent intent = event.toIntent();
        Logger.info("EventPoster", "threat action " + intent.getStringExtra("action"));
        event.getContext().sendBroadcast(intent);
    }
}
