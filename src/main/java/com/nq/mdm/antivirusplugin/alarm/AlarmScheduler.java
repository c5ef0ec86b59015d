/*
 * Computes the next firing time for a scan or virus-database update alarm and registers it with
 * AlarmManager. The time uses the alarm's hour and minute on today's date, or on a later day if
 * that moment has passed, and the result is written back into alarm.time. The Alarm itself travels
 * inside the broadcast intent as marshalled Parcel bytes.
 */
package com.nq.mdm.antivirusplugin.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.mdm.antivirusplugin.model.Alarm;

import java.util.Calendar;
import java.util.Date;

public final class AlarmScheduler
{

    public static void scheduleAlarm(Context context, Alarm alarm)
    {
        Calendar fireTime = Calendar.getInstance();
        fireTime.setTimeInMillis(System.currentTimeMillis());
        int hour = fireTime.get(Calendar.HOUR_OF_DAY);
        int minute = fireTime.get(Calendar.MINUTE);
       // If today's alarm time has already passed, move on by the alarm's day interval
       if (alarm.hour < hour || alarm.hour == hour && alarm.minute <= minute) {
            fireTime.add(Calendar.DAY_OF_YEAR, alarm.intervalDays);
        }
        // The day shift is applied before the hour and minute are set. For example, at 10:30 with
        // an alarm at 09:00 and intervalDays 1, the date moves to tomorrow and then becomes
        // 09:00:00.000. An alarm set for the current minute also counts as passed.
        fireTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        fireTime.set(Calendar.MINUTE, alarm.minute);
        fireTime.set(Calendar.SECOND, 0);
        fireTime.set(Calendar.MILLISECOND, 0);
        alarm.time = fireTime.getTimeInMillis();
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
        Intent intent;
			// Type 1 selects the scan broadcast, and any other type is scheduled as a database
			// update.
			if(1 == alarm.type)
			{
				calendar.setTime(new Date(alarm.time));
				Logger.debug("ScheduleAlarmManager", (new StringBuilder("next scan alarm time is ")).append(calendar.getTime().toString()).toString());
				intent = new Intent("com.nq.mdm.antivirus.broadcast.scanvirus");
			}else
			{
				calendar.setTime(new Date(alarm.time));
				Logger.debug("ScheduleAlarmManager", (new StringBuilder("next update alarm time is ")).append(calendar.getTime().toString()).toString());
				intent = new Intent("com.nq.mdm.antivirus.broadcast.update.virus.db");
			}
			// The alarm is written to a Parcel, rewound and flattened to a byte array under
			// intent.extra.alarm_raw.
			Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			intent.putExtra("intent.extra.alarm_raw", parcel.marshall());
			parcel.recycle();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // action, so each alarm type keeps a single scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From KitKat on, set may be batched and delayed, so setExact is used there, and older
        // releases keep set.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.time, pendingIntent);
        } else
        {
				alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.time, pendingIntent);
        }
    }
}
