/*
 * Sets the meal alarm by going from the person center into SettingClockActivity and back. The two
 * WheelViews are read by their scroll offset and set by scrolling and then sending a touch
 * release. Each round trip is checked through the person center's label and through Robolectric's
 * ShadowAlarmManager. ClockUtil's singleton is cleared before each test, so it is built against
 * that test's application.
 */
package com.dalnonia.friedrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnonia.friedrice.clock.ClockUtil;
import com.dalnonia.friedrice.clock.SettingClockActivity;
import com.dalnonia.friedrice.clock.WheelView;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.person.PersonCenterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/** Meal alarm: set from the person center on SettingClockActivity's wheels, scheduled daily, switched off. */
@RunWith(RobolectricTestRunner.class)
public class MealAlarmTest {

    @Rule
    public Backend backend = new Backend();

    /** ClockUtil is a process-wide singleton; each test has a fresh application, as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        // Clears the private static field by reflection; otherwise getInstance would hand back an
        // instance built for an earlier test's application.
        Field instance = ClockUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static int row(WheelView wheel) {
        // The height of one row: the first child of the wheel's first child, taken as the height
        // every row shares.
        return ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
    }

    /** The wheels' shown hour and minute, once laid out. */
    private static String wheels(SettingClockActivity clock) {
        // Runs pending main-looper work first, so the wheels are laid out and scrolled to the
        // stored time.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView hour = (WheelView) clock.findViewById(R.id.whv_hour), minute = (WheelView) clock.findViewById(R.id.whv_minute);
        // Index = scrollY / row height, without zero padding, so a stored 07:05 reads "7:5".
        return hour.getScrollY() / row(hour) + ":" + minute.getScrollY() / row(minute);
    }

    /** Scrolls the wheel to a row and lets go; the wheel snaps and reports it. */
    private static void pick(SettingClockActivity clock, int wheelId, int index) {
        WheelView wheel = (WheelView) clock.findViewById(wheelId);
        wheel.scrollTo(0, index * row(wheel));
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at (10, 10) acts as letting go of the wheel; idling 500 ms of looper time
        // then runs whatever the release posted.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void alarmIsSetDailyFromThePersonCenterAndSwitchedOff() throws Exception {
        // Wednesday 10:10 local time, earlier than the 11:30 set below, so the trigger falls on
        // today.
        OrderTest.at(backend, Calendar.WEDNESDAY, 10, 10);
        Backend.login("1");
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the center is built, so its label reads as switched off.
        ClockUtil.getInstance(app).setClock(7, 5, false); // stored earlier: 07:05, off
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        TextView shown = (TextView) center.findViewById(R.id.txt_nao_zhong);
        assertEquals("已关闭", shown.getText().toString());

        center.findViewById(R.id.ll_nao_zhong).performClick();
        OrderTest.follow(center, SettingClockActivity.class, clock -> {
            assertEquals("7:5", wheels(clock));
            // Index 11 on the hour wheel and 30 on the minute wheel give 11:30.
            pick(clock, R.id.whv_hour, 11);
            pick(clock, R.id.whv_minute, 30);
            // The switch starts off, so one click turns it on.
            clock.findViewById(R.id.chb_clock_switch).performClick();
            clock.findViewById(R.id.btn_setting_clock_save).performClick();
        });
        assertEquals("11:30", shown.getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Calendar.getInstance uses the default zone that at() set, so this is 11:30:00.000 today,
        // local time.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 11);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs()); // today: it is 10:10
        // The alarm repeats every 24 hours.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent starts StartPageActivity.
        assertEquals(StartPageActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Switching off cancels it.
        center.findViewById(R.id.ll_nao_zhong).performClick();
        OrderTest.follow(center, SettingClockActivity.class, clock -> {
            // The wheels reopen at the saved 11:30.
            assertEquals("11:30", wheels(clock));
            assertTrue(((CheckBox) clock.findViewById(R.id.chb_clock_switch)).isChecked());
            clock.findViewById(R.id.chb_clock_switch).performClick();
            clock.findViewById(R.id.btn_setting_clock_save).performClick();
        });
        assertEquals("已关闭", shown.getText().toString());
        // Saving with the switch off leaves no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
