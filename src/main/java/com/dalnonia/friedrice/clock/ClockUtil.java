/*
 * Keeps one daily alarm that opens StartPageActivity. setClock saves the hour, minute and on
 * switch in the "clock" preferences, then either cancels the alarm or schedules a repeating
 * wake-up alarm. stopClock cancels the alarm and saves the switch as off. The getters read the
 * saved values back, defaulting to 11, 30 and false. A single shared instance keeps the
 * application context, so every call uses the same preferences file and an equal PendingIntent.
 */
package com.dalnonia.friedrice.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalnonia.friedrice.enter.StartPageActivity;

import java.util.Calendar;

/**
 * 订餐闹钟：时间和开关存在 SharedPreferences（默认 11:30，关闭），
 * 打开时每天到点打开启动页。
 */
public class ClockUtil {

    private static final String PREFS_NAME = "clock";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_OPEN = "open";
    private static final int REQUEST_CODE = 1;

    private static ClockUtil instance;

    private final Context context;

    private ClockUtil(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on first use, under a lock so two threads cannot both create one; the
     * context passed in later calls is ignored.
     */
    public static synchronized ClockUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ClockUtil(context);
        }
        return instance;
    }

    public int getClockHour() {
        return getPrefs().getInt(KEY_HOUR, 11);
    }

    public int getClockMinute() {
        return getPrefs().getInt(KEY_MINUTE, 30);
    }

    public boolean getClockIsOpen() {
        return getPrefs().getBoolean(KEY_OPEN, false);
    }

    /** 保存闹钟，open 为 true 时设置每天 hour:minute 的闹钟 */
    public void setClock(int hour, int minute, boolean open) {
        getPrefs().edit().putInt(KEY_HOUR, hour).putInt(KEY_MINUTE, minute)
                .putBoolean(KEY_OPEN, open).commit();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!open) {
            alarmManager.cancel(getAlarmIntent());
            return;
        }
        // Builds today's date at hour:minute:00.000. For example, at 12:00 a request for 11:30
        // gives a time already past, so the alarm moves to 11:30 tomorrow; a time exactly equal to
        // now moves as well.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 今天的时间已过，从明天开始
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getAlarmIntent());
    }

    /** 取消闹钟并保存为关闭 */
    public void stopClock() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent());
        getPrefs().edit().putBoolean(KEY_OPEN, false).commit();
    }

    /**
     * Request code 1 and an intent for the same activity give an equal PendingIntent on each call,
     * which is what lets cancel find the alarm that setClock set.
     */
    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(context, StartPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
