/*
 * Mirrors sampling reminders into the phone's system calendar through the CalendarContract
 * provider. addCalendarEvent finds or creates a calendar, inserts an event that starts at the next
 * hour:minute with a repeat rule built from the weekday bitmap, then adds an on-time alert.
 * addCalendarEvent returns no id, so findCalendarEvent locates the event again by title and start
 * time, and delCalendarEvent removes it by the returned id. Adding the same reminder twice creates
 * two events. The provider throws unless the app holds calendar read and write permission.
 */
package com.belvolix.health.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 采样提醒写入手机系统日历（CalendarContract）：按提醒的时、分、标题添加、查找和删除事件。
 * repeatSet 为星期位图：bit0 周日 … bit6 周六，0 表示只提醒一次，0x7F 表示每天。
 */
public class SystemCalendarUtil {

    private static final String TAG = "SystemCalendarUtil";
    private static final String CALENDAR_NAME = "health";
    /**
     * Account name of the local calendar this class creates when the device has none.
     */
    private static final String CALENDAR_ACCOUNT_NAME = "health@local";
    private static final String[] WEEK_DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    //事件时长（毫秒）
    private static final long EVENT_DURATION = 10 * 60 * 1000L;

    public static void addCalendarEvent(Context context, int hour, int minute, String title, String description, int repeatSet) {
        // -1 when the device has no calendar and creating one failed.
        long calendarId = getCalendarId(context);
        if (calendarId < 0) {
            Log.d(TAG, "addCalendarEvent: no calendar");
            return;
        }
        //下一次到达 hour:minute 的时间
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Example: at 09:30, a reminder for 08:00 starts tomorrow while one for 10:00 starts
        // today; a time equal to the current minute also moves to tomorrow.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding to DAY_OF_MONTH rolls over month and year ends.
            start.add(Calendar.DAY_OF_MONTH, 1);
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // The device time zone keeps the event at the same wall-clock time.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Marks the event as having reminders; the reminder row itself is inserted below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        String rule = getRepeatRule(repeatSet);
        // Null means repeatSet had no weekday bits, so the event happens once and gets a fixed end
        // time.
        if (rule == null) {
            event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + EVENT_DURATION);
        } else {
            //重复事件用 DURATION 代替 DTEND
            event.put(CalendarContract.Events.DURATION, "PT" + (EVENT_DURATION / 60000) + "M");
            event.put(CalendarContract.Events.RRULE, rule);
        }
        // The returned Uri ends in the new event id, which parseId reads below.
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null) {
            Log.d(TAG, "addCalendarEvent: insert event fail");
            return;
        }
        //准时提醒
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * 查找标题相同且开始时间为 hour:minute 的事件
     * @return 事件 id，未找到返回 -1
     */
    public static long findCalendarEvent(Context context, int hour, int minute, String title) {
        // The provider matches the title exactly; start times are then filtered here, because
        // DTSTART is stored in milliseconds, not as an hour and minute.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART},
                CalendarContract.Events.TITLE + "=?", new String[]{title}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            while (cursor.moveToNext()) {
                // Hour and minute are read in the device's current time zone.
                calendar.setTimeInMillis(cursor.getLong(1));
                if (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) == minute) {
                    // The first match wins; any other events with the same title and time stay.
                    return cursor.getLong(0);
                }
            }
        } finally {
            // Closed on every path, including the early return.
            cursor.close();
        }
        return -1;
    }

    public static void delCalendarEvent(Context context, long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        // rows is 0 when the id no longer exists, and that is only logged.
        int rows = context.getContentResolver().delete(uri, null, null);
        Log.d(TAG, "delCalendarEvent:" + eventId + ",rows:" + rows);
    }

    private static String getRepeatRule(int repeatSet) {
        // Bits above 6 are dropped; for example, 0x81 becomes 0x01, Sunday only.
        repeatSet &= 0x7F;
        if (repeatSet == 0) {
            return null;
        }
        // All seven days give a daily rule instead of a list of every day.
        if (repeatSet == 0x7F) {
            return "FREQ=DAILY";
        }
        StringBuilder days = new StringBuilder();
        // Example: 0x22 sets bits 1 and 5 and gives FREQ=WEEKLY;BYDAY=MO,FR.
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            if ((repeatSet & (1 << i)) != 0) {
                if (days.length() > 0) {
                    days.append(",");
                }
                days.append(WEEK_DAYS[i]);
            }
        }
        return "FREQ=WEEKLY;BYDAY=" + days;
    }

    //取第一个日历账户，没有则新建一个本地日历
    private static long getCalendarId(Context context) {
        // The first row the provider returns is used, with no filter on account, access level or
        // visibility.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF2196F3);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        // Calendars can be inserted only as a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER and the local account's name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // -1 makes addCalendarEvent give up without adding an event.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
