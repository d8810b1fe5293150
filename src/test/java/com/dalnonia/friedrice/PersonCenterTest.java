/*
 * Tests the person center screen and its wallet, service-phone and charge-record screens, and
 * provides static helpers that the other test classes import. Screens are reached as a user
 * reaches them: launch logs in and runs the splash, openPersonCenter builds the main menu and
 * follows the intent its button starts, and follow builds whichever activity was started last.
 * Data comes from the backend rule's server, either seeded on its records or created through post
 * actions. Loads that finish after setup are awaited with Backend.waitUntil on visible text. The
 * text, click and type helpers look views up by id under a root view or an activity's decor view.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.Backend.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.*;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.clock.ClockUtil;
import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.person.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Person center, service phone, wallet; helpers for AddressTest, IntegralTest, EnterpriseTest. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

    @Rule
    public Backend backend = new Backend();

    /** A logged-in user starts the app: the splash stores the city and starts the image loader. */
    static void launch(String id) {
        // Logs in before the splash is built, so that the splash and every screen after it see
        // this user.
        Backend.login(id);
        Robolectric.buildActivity(StartPageActivity.class).setup();
    }

    /** Splash, main menu, its person-center button. */
    static PersonCenterActivity openPersonCenter(String id) throws Exception {
        launch(id);
        // The main menu gets the user id as its "id" extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", id)).setup().get();
        click(main, R.id.imb_main_personal_center);
        // The cast fails the test if the button started some other screen.
        PersonCenterActivity center = (PersonCenterActivity) follow(main);
        // Waits until both the balance and the enterprise state are filled, since they are written
        // after setup returns.
        Backend.waitUntil(() -> text(center, R.id.txt_yu_e).length() > 0 && text(center, R.id.txt_qi_ye).length() > 0);
        return center;
    }

    /** Builds the screen the activity started last. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second follow for the same
        // start finds nothing. The class named in the intent's component is built with that same
        // intent, so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Hands a finished child's result back to the screen that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        // The child must already have called finish. Its result code and data are then delivered
        // to the parent, with the child's own intent as the request that started it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id under this root.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // an id that is wired to nothing.
        assertTrue(root.findViewById(id).performClick());
    }

    /**
     * Sets the text directly without simulating key presses.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Row at a position of a list adapter (a ListView's own adapter counts its headers). */
    static View row(ListView list, int position) {
        // Position 0 is a header when the list has one, as the wallet list does. Passing null as
        // the old view makes a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list's own rows, without headers and footers. */
    static ListAdapter rows(ListView list) {
        // Casts to HeaderViewListAdapter, which ListView wraps around its adapter once headers or
        // footers are added. Returns null before any adapter is set.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The user manages a company in 西安 with one staff member (limit 500). */
    static void company(String managerId, String staffPhone) throws Exception {
        // The reply must contain ok. The one staff entry has a 500 limit, and its phone becomes a
        // user the second test looks up.
        assertTrue(post("AddCompanyUserAction", "json", "{'company_name':'好想科技','company_phone':'02988888888',"
                + "'company_address':'西安市高新路1号','manager_id':'" + managerId + "','list':[{'name':'李四','phone':'"
                + staffPhone + "','limit_money':'500'}]}").contains("ok"));
    }

    @Test
    public void personCenterShowsBalancePointsCityAlarmAndEnterpriseState() throws Exception {
        // The clock is a singleton shared across screens, so it is stopped in finally to leave
        // later tests seeing it closed.
        ClockUtil clock = ClockUtil.getInstance(RuntimeEnvironment.getApplication());
        // Hour 7 and minute 5 appear zero-padded as 07:05 on the alarm row.
        clock.setClock(7, 5, true);
        try {
            PersonCenterActivity center = openPersonCenter("1");
            // Joins five fields into one string, so a mismatch shows all of them at once. User 1
            // starts with a 100.00 balance and 120 points.
            assertEquals("100.00 120 西安市 07:05 未开通", text(center, R.id.txt_yu_e) + " " + text(center, R.id.txt_ji_fen) + " "
                    + text(center, R.id.txt_address) + " " + text(center, R.id.txt_nao_zhong) + " " + text(center, R.id.txt_qi_ye));
        } finally {
            clock.stopClock();
        }
    }

    @Test
    public void enterpriseStateOfManagerAndStaffAndClosedAlarm() throws Exception {
        company("1", "13900000001");
        ClockUtil.getInstance(RuntimeEnvironment.getApplication()).stopClock();
        PersonCenterActivity manager = openPersonCenter("1");
        // openPersonCenter only waits for non-empty text, so the specific state is waited for
        // again: 已开通 for the manager, 已关联 for the staff.
        Backend.waitUntil(() -> text(manager, R.id.txt_qi_ye).equals("已开通"));
        // With the clock stopped beforehand, the alarm row reads 已关闭 instead of a time.
        assertEquals("已关闭", text(manager, R.id.txt_nao_zhong));
        PersonCenterActivity staff = openPersonCenter(backend.server.user("13900000001").id);
        Backend.waitUntil(() -> text(staff, R.id.txt_qi_ye).equals("已关联"));
        // The staff account created through the company starts with a zero balance.
        assertEquals("0.00", text(staff, R.id.txt_yu_e));
    }

    @Test
    public void serviceRowDialsTheServiceNumber() throws Exception {
        PersonCenterActivity center = openPersonCenter("1");
        click(center, R.id.ll_service_tel);
        PopupWindow call = popup();
        // The service row opens a popup whose label carries the number to dial.
        assertEquals("拨打 400-0000-000", text(call.getContentView(), R.id.tv_call_phone));
        click(call.getContentView(), R.id.tv_call_phone);
        Intent dial = shadowOf(center).getNextStartedActivity();
        // Tapping the label starts a dial intent with a tel: URI and closes the popup, so the user
        // can still confirm the call.
        assertEquals(Intent.ACTION_DIAL + " tel:400-0000-000", dial.getAction() + " " + dial.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void walletShowsBalanceVouchersRecordsAndRechargeStaysUnpaid() throws Exception {
        // Index 3 is the 2-yuan voucher. Marking it spent now puts it last, after the expired one,
        // in the order noted below.
        BackendStandIn.Voucher two = backend.server.vouchers("1").get(3);
        two.spent = System.currentTimeMillis();
        PersonCenterActivity center = openPersonCenter("1");
        click(center, R.id.ll_yu_e);
        RechargeMoneyActivity wallet = (RechargeMoneyActivity) follow(center);
        ListView list = (ListView) wallet.findViewById(R.id.lv_voucher_show);
        View header = row(list, 0);
        // A count of 6 is the header plus five vouchers, and 100.00 shows the balance has loaded.
        Backend.waitUntil(() -> text(header, R.id.txt_yuan).equals("100.00") && list.getAdapter().getCount() == 6);
        // valid 5, 5, 3, then the expired 3, then the used 2
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        View valid = row(list, 1);
        // Row 1 is expected to show the first server voucher, with its end date formatted as
        // yyyy-MM-dd.
        assertEquals("5元     满10元可用 来自银行活动 有效期至" + day.format(new Date(backend.server.vouchers("1").get(0).end)),
                text(valid, R.id.img_voucher) + " " + text(valid, R.id.txt_voucher_yong) + " "
                        + text(valid, R.id.txt_voucher_come_from) + " " + text(valid, R.id.txt_voucher_time));
        assertEquals("来自好享速递", text(row(list, 3), R.id.txt_voucher_come_from));
        View expired = row(list, 4);
        // The expired row replaces the usage text and greys the amount with #aaaaaa.
        assertEquals("    已过期", text(expired, R.id.txt_voucher_yong));
        assertEquals(Color.parseColor("#aaaaaa"), ((TextView) expired.findViewById(R.id.img_voucher)).getCurrentTextColor());
        View used = row(list, 5);
        assertEquals("2元 " + day.format(new Date(two.spent)) + "已使用",
                text(used, R.id.img_voucher) + " " + text(used, R.id.txt_voucher_time));

        // recharge: the WeChat stand-in has no app, nothing is paid
        click(header, R.id.txt_charge_money_button);
        View amounts = popup().getContentView();
        // Uses performClick without an assertion, unlike click, so the amount button is pressed
        // without checking for a listener.
        amounts.findViewById(R.id.btn_charge_money_100).performClick();
        click(amounts, R.id.btn_charge_money_wx_pay);
        // With no WeChat app installed the payment stops at a toast, and the server balance stays
        // at 100.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, backend.server.user("13800000000").money, 0);

        click(header, R.id.lin_chong_zhi_kuang);
        ListView records = (ListView) follow(wallet).findViewById(R.id.lst_look_charge_money);
        // This user has two records before any recharge: the 20 spend and the 120 recharge listed
        // in the next test.
        Backend.waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2);
    }

    @Test
    public void chargeRecordsShowIncomeSpendRefundAndEmptyMessage() throws Exception {
        // a group order that ends with too few members is refunded
        String group = post("CreateGroupAction", "id", "1", "name", "宫保鸡丁").replaceAll(".*\"group\":\"(\\d+)\".*", "$1");
        // Joining with one member and paying 12 adds the spend record of 12.
        assertTrue(post("GroupBuyingCleaningAction", "id", "1", "name", "宫保鸡丁", "number", "1", "pay", "12",
                "address", "西安市雁塔区科技路10号", "group_number", group, "time", "").contains("ok"));
        // Moving the server clock 31 minutes ahead ends the group with too few members, which
        // refunds the 12 paid.
        backend.server.setClockOffset(31 * 60000L);
        Backend.login("1");
        LookChargeMoneyRecordActivity records = Robolectric.buildActivity(LookChargeMoneyRecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.lst_look_charge_money);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Newest first: the refund, the group payment, then the user's earlier spend and recharge.
        String[] expected = {"+ 12 拼团返还", "- 12 消费", "- 20 消费", "+ 120 充值"};
        for (int i = 0; i < 4; i++) {
            String date = text(row(list, i), R.id.txt_look_integral_date);
            // Each date field starts with a 19-character timestamp and a space, so substring(20)
            // keeps the amount and kind after it, while the state field holds the sign.
            assertEquals(expected[i], text(row(list, i), R.id.txt_look_integral_state) + " " + date.substring(20));
            assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*"));
        }
        assertEquals(View.GONE, records.findViewById(R.id.txt_charge_money_no_message).getVisibility());

        Backend.login("2");
        LookChargeMoneyRecordActivity none = Robolectric.buildActivity(LookChargeMoneyRecordActivity.class).setup().get();
        // User 2 has no records, so only the empty message is shown, and the wait covers its
        // loading after setup.
        Backend.waitUntil(() -> none.findViewById(R.id.txt_charge_money_no_message).getVisibility() == View.VISIBLE);
    }
}
