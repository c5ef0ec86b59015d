package com.nq.mdm.antivirusplugin.util;

import android.content.Context;

import com.nq.mdm.antivirusplugin.model.ScanConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the antivirus app config of the MDM app:
 * {"scanCycle":days,"scanTime":"HH:mm","updateTime":"HH:mm","isremove":bool} (scanCycle defaults
 * to 1, isremove to false).
 */
public final class ConfigParser
{
    private static final String TIME = "([01]?\\d|2[0-3]):[0-5]\\d";

    public ConfigParser(Context context)
    {
    }

    /** null when the config is empty, unreadable or holds no valid times. */
    public static ScanConfig parse(String config)
    {
        try {
            JSONObject jo = new JSONObject(config);
            int cycle = jo.optInt("scanCycle", 1);
            String scanTime = jo.getString("scanTime");
            String updateTime = jo.getString("updateTime");
            if (cycle < 1 || !scanTime.matches(TIME) || !updateTime.matches(TIME)) {
                return null;
            }
            return new ScanConfig(cycle, scanTime, updateTime, jo.optBoolean("isremove"));
        } catch (JSONException e) {
            return null;
        }
    }
}
