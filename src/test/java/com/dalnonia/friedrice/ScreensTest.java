/*
 * Builds each listed activity under Robolectric from an explicit intent and checks that its window
 * ends up shown, then sends a rightward drag to two screens and waits for each to finish. Intents
 * come from intent(), which turns a flat argument list into String extras, and gestures come from
 * dragRight(), which feeds synthetic touch events straight into a view. Screens open one after
 * another in list order, so a failure names the first screen that did not show.
 */
package com.dalnonia.friedrice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalnonia.friedrice.clock.SettingClockActivity;
import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.MenuSecondPageActivity;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.enterprise.AddStaffActivity;
import com.dalnonia.friedrice.enterprise.DeleteStaffActivity;
import com.dalnonia.friedrice.enterprise.EnterpriseManageActivity;
import com.dalnonia.friedrice.enterprise.SettingEnterpriseNameActivity;
import com.dalnonia.friedrice.integral.IntegralExchangeActivity;
import com.dalnonia.friedrice.integral.IntegralExchangeItemActivity;
import com.dalnonia.friedrice.integral.LookIntegralActivity;
import com.dalnonia.friedrice.login.AccountProtocolActivity;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.payPassword.UpdatePayPwdActivity;
import com.dalnonia.friedrice.person.AddOrUpdateAddressActivity;
import com.dalnonia.friedrice.person.LookChargeMoneyRecordActivity;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.RechargeMoneyActivity;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.dalnonia.friedrice.person.UpdatePhoneNumActivity;
import com.dalnonia.friedrice.person.VoucherActivity;
import com.dalnonia.friedrice.todayKitchen.TodayKitchenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest opens; with no backend the requests fail quietly. Swipe-back closes screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Extras are read as alternating key and value, so their count must be even; an odd count
     * throws ArrayIndexOutOfBoundsException on the missing value. For example
     * intent(VoucherActivity.class, "voucher", "person") yields one String extra voucher=person.
     * The component holds only the class name, which the test loop turns back into a Class.
     */
    private static Intent intent(Class<?> cls, String... extras) {
        Intent intent = new Intent().setClassName("com.dalnonia.friedrice", cls.getName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void everyScreenOpensWithoutBackend() throws Exception {
        Backend.login("1");
        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent(StartPageActivity.class));
        intents.add(intent(MainActivity.class, "id", "1"));
        intents.add(intent(MenuSecondPageActivity.class, "name", "宫保鸡丁"));
        intents.add(intent(LoginActivity.class, "id", "0"));
        intents.add(intent(AccountProtocolActivity.class));
        intents.add(intent(PersonCenterActivity.class));
        intents.add(intent(AddOrUpdateAddressActivity.class, "add_or_update", "添加", "type", "my"));
        intents.add(intent(UpdatePhoneNumActivity.class));
        intents.add(intent(VoucherActivity.class, "voucher", "person"));
        intents.add(intent(SelectAddressActivity.class));
        intents.add(intent(LookChargeMoneyRecordActivity.class));
        intents.add(intent(RechargeMoneyActivity.class, "id", "1"));
        intents.add(intent(TodayKitchenActivity.class));
        intents.add(intent(DeleteStaffActivity.class, "phone", "13800000000", "yes", "ok"));
        intents.add(intent(SettingEnterpriseNameActivity.class, "yes", "no", "phone", "13800000000"));
        intents.add(intent(EnterpriseManageActivity.class, "phone", "13800000000"));
        intents.add(intent(AddStaffActivity.class));
        intents.add(intent(IntegralExchangeItemActivity.class, "gift_name", "保温饭盒"));
        intents.add(intent(LookIntegralActivity.class));
        intents.add(intent(IntegralExchangeActivity.class));
        intents.add(intent(SettingClockActivity.class));
        intents.add(intent(UpdatePayPwdActivity.class));
        for (Intent intent : intents) {
            // Recovering the class from the component name lets one loop build every screen;
            // asSubclass throws ClassCastException for a listed class that is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // the window is attached before the check.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            Backend.settle(300);
            // The message is the simple class name; isShown is true only when the decor view and
            // all its ancestors are visible and attached.
            assertTrue(cls.getSimpleName(), activity.getWindow().getDecorView().isShown());
        }
    }

    /**
     * One down-move-up gesture along y=100 sharing down time t, with event times rising with x so
     * the events stay ordered. For width 480: down at x=5, moves at x=20, 40 … 360 (480*3/4), up
     * at x=360 with time t+480. A view with width 0 gets no moves and an up at x=0.
     */
    private static void dragRight(View view) {
        long t = SystemClock.uptimeMillis();
        int width = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        for (int x = 20; x <= width * 3 / 4; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        // The up's time t+width comes after the last move's t+x because x never passes three
        // quarters of the width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, width * 3 / 4, 100, 0));
    }

    @Test
    public void draggingRightClosesSwipeBackScreens() throws Exception {
        // A SwipeBackActivity screen (content wrapped in SlidingPaneLayout).
        Activity kitchen = Robolectric.buildActivity(TodayKitchenActivity.class).setup().visible().get();
        // Checked before the drag, so a screen that finishes on its own during creation cannot
        // make the test pass.
        assertFalse(kitchen.isFinishing());
        // Sending to the decor view lets the events travel down the whole hierarchy to the layout
        // that wraps the content.
        dragRight(kitchen.getWindow().getDecorView());
        // Finishing is handed to Backend.waitUntil as a condition instead of being asserted at
        // once after the drag.
        Backend.waitUntil(kitchen::isFinishing);

        // A SildingFinishLayout screen.
        Activity records = Robolectric.buildActivity(LookChargeMoneyRecordActivity.class).setup().visible().get();
        assertFalse(records.isFinishing());
        dragRight(records.getWindow().getDecorView());
        Backend.waitUntil(records::isFinishing);
    }
}
