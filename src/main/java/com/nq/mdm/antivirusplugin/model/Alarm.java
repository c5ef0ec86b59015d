package com.nq.mdm.antivirusplugin.model;

import android.os.Parcel;

/**
 * A daily-cycle alarm: type (1 scan, 2 update), hour and minute of "HH:mm", the day interval and
 * the computed fire time. Marshalled into the alarm intent as type, hour, minute, intervalDays,
 * time.
 */
public class Alarm
{
    public int type;
    public int hour;
    public int minute;
    public int intervalDays;
    public long time;

    public Alarm(int cycle, String hourMinute)
    {
        String[] parts = hourMinute.split(":");
        hour = Integer.parseInt(parts[0].trim());
        minute = Integer.parseInt(parts[1].trim());
        intervalDays = cycle;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(type);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        parcel.writeInt(intervalDays);
        parcel.writeLong(time);
    }
}
