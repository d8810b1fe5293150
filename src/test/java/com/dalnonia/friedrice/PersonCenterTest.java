package com.dalnonia.friedrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.clock.ClockUtil;
import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.person.LookChargeMoneyRecordActivity;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.RechargeMoneyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/** Person center (balance, points, city, alarm, enterprise state), service phone, wallet. Helpers for the other area tests. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

    @Rule
    public Backend backend = new Backend();

    /** A logged-in user starts the app: the splash stores the city and starts the image loader. */
    static void launch(String id) {
        Backend.login(id);
        Robolectric.buildActivity(StartPageActivity.class).setup();
    }

    /** The app's way in: splash, main menu, its person-center button. */
    static PersonCenterActivity openPersonCenter(String id) throws Exception {
        launch(id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", id)).setup().get();
        main.findViewById(R.id.imb_main_personal_center).performClick();
        PersonCenterActivity center = (PersonCenterActivity) follow(main);
        Backend.waitUntil(() -> text(center, R.id.txt_yu_e).length() > 0 && text(center, R.id.txt_qi_ye).length() > 0);
        return center;
    }

    /** Builds the screen the activity started last. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Hands a finished child's result back to the parent that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a toast with this text. */
    static void toast(String expected) throws Exception {
        Backend.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Row view at a position of a list (headers included). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A request to the stand-in the way another client would make it (test set-up). */
    static String post(String servlet, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort", 18080)
                + "/wantfriedrice/servlet/" + servlet).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** User 1 manages a company in 西安 with one staff member. */
    static void company(String staffPhone) throws Exception {
        assertTrue(post("AddCompanyUserAction", "json", "{\"company_name\":\"好想科技\",\"company_phone\":\"02988888888\","
                + "\"company_address\":\"西安市高新路1号\",\"manager_id\":\"1\",\"list\":[{\"name\":\"李四\",\"phone\":\""
                + staffPhone + "\",\"limit_money\":\"500\"}]}").contains("ok"));
    }

    @Test
    public void personCenterShowsBalancePointsCityAlarmAndEnterpriseState() throws Exception {
        ClockUtil clock = ClockUtil.getInstance(RuntimeEnvironment.getApplication());
        clock.setClock(7, 5, true);
        try {
            PersonCenterActivity center = openPersonCenter("1");
            assertEquals("100.00", text(center, R.id.txt_yu_e));
            assertEquals("120", text(center, R.id.txt_ji_fen));
            assertEquals("西安市", text(center, R.id.txt_address));
            assertEquals("07:05", text(center, R.id.txt_nao_zhong));
            assertEquals("未开通", text(center, R.id.txt_qi_ye));
        } finally {
            clock.stopClock();
        }
    }

    @Test
    public void enterpriseStateAndClosedAlarm() throws Exception {
        company("13900000001");
        PersonCenterActivity manager = openPersonCenter("1");
        Backend.waitUntil(() -> text(manager, R.id.txt_qi_ye).equals("已开通"));
        assertEquals("已关闭", text(manager, R.id.txt_nao_zhong));
        PersonCenterActivity staff = openPersonCenter(backend.server.user("13900000001").id);
        Backend.waitUntil(() -> text(staff, R.id.txt_qi_ye).equals("已关联"));
        assertEquals("0.00", text(staff, R.id.txt_yu_e));
    }

    @Test
    public void serviceRowDialsTheServiceNumber() throws Exception {
        PersonCenterActivity center = openPersonCenter("1");
        click(center.getWindow().getDecorView(), R.id.ll_service_tel);
        PopupWindow call = popup();
        assertTrue(call.isShowing());
        assertEquals("拨打 400-0000-000", text(call.getContentView(), R.id.tv_call_phone));
        click(call.getContentView(), R.id.tv_call_off);
        assertFalse(call.isShowing());
        assertNull(shadowOf(center).getNextStartedActivity());

        click(center.getWindow().getDecorView(), R.id.ll_service_tel);
        call = popup();
        click(call.getContentView(), R.id.tv_call_phone);
        Intent dial = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void walletShowsBalanceVouchersRecordsAndRechargeStaysUnpaid() throws Exception {
        BackendStandIn.Voucher two = backend.server.vouchers("1").get(3);
        two.spent = System.currentTimeMillis();
        PersonCenterActivity center = openPersonCenter("1");
        click(center.getWindow().getDecorView(), R.id.ll_yu_e);
        RechargeMoneyActivity wallet = (RechargeMoneyActivity) follow(center);
        ListView list = (ListView) wallet.findViewById(R.id.lv_voucher_show);
        View header = row(list, 0);
        Backend.waitUntil(() -> text(header, R.id.txt_yuan).equals("100.00") && list.getAdapter().getCount() == 6);
        // valid 5, 5, 3, then the expired 3, then the used 2
        View valid = row(list, 1);
        assertEquals("5元", text(valid, R.id.img_voucher));
        assertEquals("    满10元可用", text(valid, R.id.txt_voucher_yong));
        assertEquals("来自银行活动", text(valid, R.id.txt_voucher_come_from));
        assertEquals("有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(backend.server.vouchers("1").get(0).end)),
                text(valid, R.id.txt_voucher_time));
        assertEquals("来自好享速递", text(row(list, 3), R.id.txt_voucher_come_from));
        View expired = row(list, 4);
        assertEquals("    已过期", text(expired, R.id.txt_voucher_yong));
        assertEquals(Color.parseColor("#aaaaaa"), ((TextView) expired.findViewById(R.id.img_voucher)).getCurrentTextColor());
        View used = row(list, 5);
        assertEquals("2元", text(used, R.id.img_voucher));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(two.spent)) + "已使用", text(used, R.id.txt_voucher_time));

        // recharge: the WeChat stand-in has no app, nothing is paid
        click(header, R.id.txt_charge_money_button);
        PopupWindow amounts = popup();
        amounts.getContentView().findViewById(R.id.btn_charge_money_100).performClick();
        click(amounts.getContentView(), R.id.btn_charge_money_wx_pay);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, backend.server.user("13800000000").money, 0);

        click(header, R.id.lin_chong_zhi_kuang);
        LookChargeMoneyRecordActivity records = (LookChargeMoneyRecordActivity) follow(wallet);
        ListView rows = (ListView) records.findViewById(R.id.lst_look_charge_money);
        Backend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    @Test
    public void chargeRecordsShowIncomeSpendRefundAndEmptyMessage() throws Exception {
        // a group order that ends with too few members is refunded
        String group = post("CreateGroupAction", "id", "1", "name", "宫保鸡丁").replaceAll(".*\"group\":\"(\\d+)\".*", "$1");
        assertTrue(post("GroupBuyingCleaningAction", "id", "1", "name", "宫保鸡丁", "number", "1", "pay", "12",
                "address", "西安市雁塔区科技路10号", "group_number", group, "time", "").contains("ok"));
        backend.server.setClockOffset(31 * 60000L);
        Backend.login("1");
        LookChargeMoneyRecordActivity records = Robolectric.buildActivity(LookChargeMoneyRecordActivity.class).setup().get();
        ListView rows = (ListView) records.findViewById(R.id.lst_look_charge_money);
        Backend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        String[][] expected = {{"+ 12", "拼团返还"}, {"- 12", "消费"}, {"- 20", "消费"}, {"+ 120", "充值"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], text(row(rows, i), R.id.txt_look_integral_state));
            assertTrue(text(row(rows, i), R.id.txt_look_integral_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d " + expected[i][1]));
        }
        assertEquals(View.GONE, records.findViewById(R.id.txt_charge_money_no_message).getVisibility());

        Backend.login("2");
        LookChargeMoneyRecordActivity none = Robolectric.buildActivity(LookChargeMoneyRecordActivity.class).setup().get();
        Backend.waitUntil(() -> none.findViewById(R.id.txt_charge_money_no_message).getVisibility() == View.VISIBLE);
    }
}
