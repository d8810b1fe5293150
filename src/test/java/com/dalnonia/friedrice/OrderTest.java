/*
 * Tests the dish page and its buy-now sheet end to end in Robolectric, along with company pay, my
 * orders and today's kitchen, checking screen text against the server records in backend.server.
 * Its static helpers are shared with other test classes. at() fixes the local clock and reseeds
 * the server, dishPage() goes from the menu to a loaded dish page, and openSheet(), pickCount()
 * and confirm() drive the order popup. type() presses keypad keys, and follow() carries a started
 * activity through to its result. A typical order runs dishPage, openSheet, edits on the sheet,
 * then confirm and waitToast, and finally checks the server's user, order and voucher records.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.Backend.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.MainDateInfo;
import com.dalnonia.friedrice.enter.MenuSecondPageActivity;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.dalnonia.friedrice.person.VoucherActivity;
import com.dalnonia.friedrice.todayKitchen.TodayKitchenActivity;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Dish page, buy now (count, slot, address, voucher, pay password), company pay, my orders, today's kitchen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void forgetPages() {
        // PAGES is static, so it is emptied after each test to keep one test's pages out of the
        // next.
        PAGES.clear();
    }

    // ------------------------------------------------------------------ helpers (also used by GroupBuyTest, MealAlarmTest)

    /** Local wall clock = the next given weekday at hour:minute (a fixed-offset default zone); the stand-in reloads its seed in it. */
    static void at(Backend backend, int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        // Works in UTC, so the target wall time does not depend on the current default zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        // Keeps today's date and sets the target hour and minute; milliseconds are left as they
        // are.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Steps forward a day at a time until the weekday matches; today counts if it matches,
        // even when that hour has passed, which just makes the offset negative.
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The offset is target minus now, so now plus the offset reads as the target time. For
        // example, Monday 09:00 UTC asking for Wednesday 10:10 gives +2 days 1 h 10 min. It is at
        // most about 7 days, which still fits an int of milliseconds.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "Test"));
        // Reset after the zone changes, so the seed is built for the new local time.
        backend.server.reset();
    }

    /** "(MM月dd日)" of today plus days, as the app writes delivery dates. */
    static String day(int plus) {
        // Uses the default zone, so after at() it gives the shifted date; plus is multiplied as a
        // long, a day being 86,400,000 ms.
        return new SimpleDateFormat("(MM月dd日)").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the dish page has its dish, and for a logged-in user its balance and address. */
    static MenuSecondPageActivity loaded(MenuSecondPageActivity page) throws Exception {
        // A stored id of "0" under the test preferences is treated as a guest, who has no balance
        // or address to wait for.
        boolean in = !"0".equals(SharedPreferencesInfo.getSharePreStr(page, "test", "id"));
        Backend.waitUntil(() -> field(page, "info") != null
                && (!in || field(page, "personalInfo") != null && field(page, "delivery_address") != null));
        return page;
    }

    static MainActivity menu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv_main_menu);
        // The menu is ready once its adapter holds 5 dishes.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 5);
        return main;
    }

    /** Taps the dish on the main menu and opens the page it starts. */
    static MenuSecondPageActivity dishPage(String name) throws Exception {
        MainActivity main = menu();
        ListView list = (ListView) main.findViewById(R.id.lv_main_menu);
        int pos = 0;
        // Linear search by name from position 0; the name must be on the menu.
        while (!((MainDateInfo) list.getAdapter().getItem(pos)).getName().equals(name)) {
            pos++;
        }
        // A null view is passed; only the position and id reach the item listener.
        list.performItemClick(null, pos, pos);
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Dish pages opened, so that a test can destroy them (a group page runs a countdown thread until then). */
    static final List<ActivityController<MenuSecondPageActivity>> PAGES = new ArrayList<>();

    static MenuSecondPageActivity open(Intent intent) throws Exception {
        ActivityController<MenuSecondPageActivity> c = Robolectric.buildActivity(MenuSecondPageActivity.class, intent).setup();
        // Recorded before the wait, so a page that never finishes loading is still in PAGES.
        PAGES.add(c);
        return loaded(c.get());
    }

    static View in(PopupWindow p, int id) {
        return p.getContentView().findViewById(id);
    }

    static String text(View v) {
        // Fails with ClassCastException if v is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** "立 即 购 买" and the order sheet it opens. */
    static PopupWindow openSheet(Activity page) throws Exception {
        // Captured before the click, so a sheet left over from earlier is not taken for the new
        // one.
        PopupWindow before = popup();
        page.findViewById(R.id.btn_save_cart).performClick();
        // The new popup must also hold the price view, which marks it as the order sheet rather
        // than some other popup.
        Backend.waitUntil(() -> popup() != before && in(popup(), R.id.txt_no_gg) != null);
        return popup();
    }

    static void pickCount(PopupWindow sheet, int n) {
        in(sheet, R.id.tv_scope_of_order).performClick();
        // popup() now returns the count list that the click opened.
        PopupWindow count = popup();
        ListView lv = (ListView) in(count, R.id.lv_integral_exchange_count);
        // A fresh view for row n - 1 carries count n, so n = 2 clicks row 1; it is built from the
        // adapter, so the list needs no layout.
        lv.getAdapter().getView(n - 1, null, lv).findViewById(R.id.txt_setting_num).performClick();
        // OK writes the chosen count onto the sheet.
        in(count, R.id.btn_integral_exchange_ok).performClick();
    }

    /** Presses keys on the keypad popup: a digit, or x for delete. */
    static void type(PopupWindow keypad, String keys) {
        int[] ids = {R.id.txt_input_soft_key_0, R.id.txt_input_soft_key_1, R.id.txt_input_soft_key_2, R.id.txt_input_soft_key_3,
                R.id.txt_input_soft_key_4, R.id.txt_input_soft_key_5, R.id.txt_input_soft_key_6, R.id.txt_input_soft_key_7,
                R.id.txt_input_soft_key_8, R.id.txt_input_soft_key_9};
        for (char c : keys.toCharArray()) {
            // The key index is c - '0', so only digits and x work; performClick must return true,
            // meaning a click listener handled the key.
            assertTrue(in(keypad, c == 'x' ? R.id.txt_input_soft_key_delete : ids[c - '0']).performClick());
        }
    }

    /** "确认下单", then the pay password on the keypad that comes up. */
    static PopupWindow confirm(PopupWindow sheet, String password) throws Exception {
        PopupWindow before = popup();
        in(sheet, R.id.txt_kai_shi_dui_huan).performClick();
        // Waits for a new popup that is the password keypad; it is returned so a caller can type
        // more, such as the second entry when setting a password.
        Backend.waitUntil(() -> popup() != before && popup() instanceof PasswordInputPopupWindow);
        PopupWindow keypad = popup();
        type(keypad, password);
        return keypad;
    }

    /** Follows the activity the screen started for a result: builds it, lets act run in it, hands its result back. */
    static <T extends Activity> T follow(Activity from, Class<T> cls, Act<T> act) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails unless the started activity is of the expected class.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Built from the started intent, so it sees the same extras.
        T next = Robolectric.buildActivity(cls, started).setup().get();
        act.run(next);
        // Only an activity that is finishing hands a result back; one still open after act gives
        // the caller nothing.
        if (next.isFinishing()) {
            // Delivers the result code and intent to the calling activity for the intent that
            // started the child.
            shadowOf(from).receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        }
        return next;
    }

    interface Act<T> {
        void run(T activity) throws Exception;
    }

    /** Picks an address slot (its row) in SelectAddressActivity once the addresses are shown. */
    static Act<SelectAddressActivity> pickAddress(int textId, int rowId) {
        return a -> {
            // Polls until the slot's text is non-empty, that is until the addresses have loaded,
            // before clicking the row.
            Backend.waitUntil(() -> text(a.findViewById(textId)).length() > 0);
            a.findViewById(rowId).performClick();
        };
    }

    /** A form POST to the stand-in through the proxy, as the app's servlets get them. */
    static JSONObject post(String servlet, String... kv) throws Exception {
        // Backend.post returns the response body, which is parsed as a JSON object.
        return new JSONObject(Backend.post(servlet, kv));
    }

    /** Signs a new user up with an SMS code and gives the account a balance; returns its id. */
    static String newUser(Backend backend, String phone, double money) throws Exception {
        // Requests an SMS code for the phone, with falg set to old.
        post("LoginCode", "phone", phone, "falg", "old");
        // Reads the code back from the server and logs in with it; the reply's id is the new
        // user's id.
        String id = post("LoginServlet", "phone", phone, "code", backend.server.lastCode(phone)).getString("id");
        // Edited while holding the server object's lock, as this class's other direct writes are.
        synchronized (backend.server) {
            backend.server.userById(id).money = money;
        }
        return id;
    }

    static BackendStandIn.Order lastOrder(Backend backend, String userId) {
        List<BackendStandIn.Order> orders = backend.server.ordersOf(userId);
        // The newest order is last in the list; a user with no orders makes this throw.
        return orders.get(orders.size() - 1);
    }

    static void loginInXian(String id) {
        Backend.login(id);
        // Stores the city preference along with the login.
        SharedPreferencesInfo.putSharePre(RuntimeEnvironment.getApplication(), "address_info", "address", "西安市");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void dishPageShowsTheDishAndSendsGuestsToLogin() throws Exception {
        // A guest at Wednesday 10:10.
        at(backend, Calendar.WEDNESDAY, 10, 10);
        MenuSecondPageActivity page = dishPage("宫保鸡丁");
        assertEquals("宫保鸡丁", text(page.findViewById(R.id.txt_vegtable_name)));
        assertEquals("15元", text(page.findViewById(R.id.txt_xiao_fen)));
        assertEquals("鸡腿肉丁配花生米，微辣回甜，附米饭一份", text(page.findViewById(R.id.txt_jian_jie)));
        assertEquals("精选鸡腿肉", text(page.findViewById(R.id.txt_pic1_state)));
        // Only the first picture caption is shown.
        assertTrue(page.findViewById(R.id.txt_pic1_state).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.txt_pic2_state).getVisibility() == View.GONE);
        assertTrue(text(page.findViewById(R.id.txt_vegetable_matket_group_price)).contains("12元"));
        int[] images = {R.id.image_market_item_one, R.id.image_market_item_two, R.id.image_market_item_three};
        for (int id : images) {
            // Each of the three images must load.
            Backend.waitUntil(() -> ((ImageView) page.findViewById(id)).getDrawable() != null);
        }
        // Not logged in: grouping and buying open the login screen.
        page.findViewById(R.id.btn_vegetable_market_item_add_group).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.btn_save_cart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Buying as a guest also finishes the dish page.
        assertTrue(page.isFinishing());

        // 麻婆豆腐 is sold out in the seed.
        assertEquals("菜品今日售罄", text(dishPage("麻婆豆腐").findViewById(R.id.btn_save_cart)));
    }

    @Test
    public void buyNowWithCountSlotPickedAddressAndVoucher() throws Exception {
        at(backend, Calendar.WEDNESDAY, 10, 10);
        loginInXian("1");
        // The seeded user, who starts with 100 元 (68 left after paying 32 below).
        BackendStandIn.User demo = backend.server.user("13800000000");
        synchronized (backend.server) {
            // Filled before the page loads, so the address picker lists it.
            BackendStandIn.Slot family = demo.slots.get("family");
            family.filled = true;
            family.name = "李四";
            family.phone = "13900000000";
            family.address = "西安市碑林区南大街1号";
        }
        MenuSecondPageActivity page = dishPage("宫保鸡丁");
        PopupWindow sheet = openSheet(page);
        // Defaults: the home address, the 5 元 voucher, and one portion at 15 - 5 + 5 = 15.
        assertEquals("西安市雁塔区科技路10号", text(in(sheet, R.id.tv_select_address)));
        assertEquals("5元", text(in(sheet, R.id.tv_select_voucher)));
        assertEquals("￥15.0元", text(in(sheet, R.id.txt_no_gg)));

        pickCount(sheet, 2);
        Backend.waitUntil(() -> text(in(sheet, R.id.txt_no_gg)).equals("￥30.0元")); // 2 × 15 − 5 voucher + 5 delivery

        in(sheet, R.id.tv_select_time).performClick();
        // The sixth button is 11:30-12:00, still open at 10:10.
        in(popup(), R.id.btn_reserver_time_six).performClick();
        in(popup(), R.id.txt_pop_ok).performClick();
        assertEquals("11:30-12:00" + day(0), text(in(sheet, R.id.tv_select_time)));

        in(sheet, R.id.tv_select_address).performClick();
        // Picks the family row once its address text is shown.
        follow(page, SelectAddressActivity.class, pickAddress(R.id.edt_address_message_family, R.id.lin_family_address));
        assertEquals("西安市碑林区南大街1号", text(in(sheet, R.id.tv_select_address)));

        in(sheet, R.id.tv_select_voucher).performClick();
        follow(page, VoucherActivity.class, v -> {
            ListView list = (ListView) v.findViewById(R.id.lv_voucher);
            Backend.waitUntil(() -> list.getAdapter() != null);
            // Position 2 in the voucher list.
            list.performItemClick(null, 2, 2); // the 3 元 voucher
        });
        assertEquals("3元", text(in(sheet, R.id.tv_select_voucher)));
        // 30 - 3 + 5 = 32, with the 3 元 voucher in place of the 5 元 one.
        assertEquals("￥32.0元", text(in(sheet, R.id.txt_no_gg)));

        confirm(sheet, "123456");
        waitToast("下单成功");
        // The buy button now shows the delivery with its slot.
        assertEquals("正在派送(11:30-12:00)" + day(0), text(page.findViewById(R.id.btn_save_cart)));
        // 100 - 32 = 68.
        assertEquals(68.0, demo.money, 0.001);
        BackendStandIn.Order order = lastOrder(backend, "1");
        assertEquals("宫保鸡丁 2 西安市碑林区南大街1号 李四", order.name + " " + order.number + " " + order.address + " " + order.realName);
        // Only the 3 元 voucher is marked spent.
        assertEquals(3, backend.server.vouchers("1").stream().mapToInt(v -> v.spent != 0 ? v.amount : 0).sum());
    }

    @Test
    public void companyStaffPayWithinTheirLimit() throws Exception {
        at(backend, Calendar.WEDNESDAY, 10, 10);
        loginInXian("1");
        // The manager is a new user with no money.
        String boss = newUser(backend, "13700000000", 0);
        // Registers a company with user 1's phone as an employee limited to 20 元.
        assertEquals("ok", post("AddCompanyUserAction", "json", "{\"company_name\":\"秦川科技\",\"company_phone\":\"02988880000\","
                + "\"company_address\":\"西安市高新区科技二路1号\",\"manager_id\":\"" + boss + "\","
                + "\"list\":[{\"name\":\"张三\",\"phone\":\"13800000000\",\"limit_money\":\"20\"}]}").getString("yes"));

        MenuSecondPageActivity page = dishPage("宫保鸡丁");
        // Waits until the page knows the user is bound to a company.
        Backend.waitUntil(() -> (Boolean) field(page, "isFirmBind"));
        PopupWindow sheet = openSheet(page);
        // to 个人 for two portions and back: company pay is for one portion again
        in(sheet, R.id.txt_pay_type).performClick();
        pickCount(sheet, 2);
        Backend.settle(500);
        // Switching back to company pay resets the count to one.
        in(sheet, R.id.txt_pay_type).performClick();
        assertEquals("企业", text(in(sheet, R.id.txt_pay_type)));
        assertEquals("企业支付只能购买1份", text(in(sheet, R.id.tv_scope_of_order)));
        assertEquals("￥15.0元", text(in(sheet, R.id.txt_no_gg)));
        confirm(sheet, "123456");
        waitToast("下单成功");
        BackendStandIn.Order order = lastOrder(backend, "1");
        // Paid by company at 15 元; the user's own 100 元 is untouched.
        assertEquals("company 15.0", order.kind + " " + order.pay);
        assertEquals(100.0, backend.server.user("13800000000").money, 0.001);

        // 5 元 of the limit left: a 12 元 dish is refused.
        MenuSecondPageActivity second = dishPage("扬州炒饭");
        Backend.waitUntil(() -> (Boolean) field(second, "isFirmBind"));
        PopupWindow sheet2 = openSheet(second);
        // The pay label shows the limit is used up before any click.
        assertEquals("企业额度已经用完", text(in(sheet2, R.id.txt_pay_type)));
        in(sheet2, R.id.txt_kai_shi_dui_huan).performClick();
        waitToast("企业额度已经用完");
        assertEquals(2, backend.server.ordersOf("1").size()); // the seed's order and the company one

        // the manager pays by company for any count, still without a voucher
        loginInXian(boss);
        MenuSecondPageActivity own = dishPage("宫保鸡丁");
        // The manager is flagged by isFirmManager, not isFirmBind.
        Backend.waitUntil(() -> (Boolean) field(own, "isFirmManager"));
        PopupWindow sheet3 = openSheet(own);
        pickCount(sheet3, 2);
        Backend.settle(500);
        // Two portions are allowed, but the voucher stays off.
        assertEquals("企业支付不能使用代金券", text(in(sheet3, R.id.tv_select_voucher)));
    }

    @Test
    public void myOrdersListsTheUsersOrdersWithTheirTimes() throws Exception {
        // The seeded user has one order.
        Backend.login("1");
        MainActivity main = menu();
        ListView list = (ListView) main.findViewById(R.id.lv_main_menu);
        // The plus button's popup holds the my-orders entry, whose orders fill lv_main_menu.
        main.findViewById(R.id.imb_main_add_group).performClick();
        in(popup(), R.id.btn_main_my_order).performClick();
        Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Measuring and laying out the list creates its child views, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("番茄炒蛋", text(list.getChildAt(0).findViewById(R.id.txt_main_name)));
        // The expected text is built from the order's creation time in the default zone; the next
        // line confirms the seed's order is at 09:00 local time.
        String bought = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(backend.server.ordersOf("1").get(0).created)) + "购买";
        assertTrue(bought.endsWith(" 09:00购买"));
        assertEquals(bought, text(list.getChildAt(0).findViewById(R.id.txt_main_message)));
        assertEquals(View.GONE, main.findViewById(R.id.txt_not_my_order).getVisibility());

        // A new user with no orders.
        Backend.login(newUser(backend, "13911110000", 0));
        MainActivity other = menu();
        other.findViewById(R.id.imb_main_add_group).performClick();
        in(popup(), R.id.btn_main_my_order).performClick();
        Backend.waitUntil(() -> other.findViewById(R.id.txt_not_my_order).getVisibility() == View.VISIBLE);
        // An empty adapter, with the no-order message shown.
        assertEquals(0, ((ListView) other.findViewById(R.id.lv_main_menu)).getAdapter().getCount());
    }

    @Test
    public void todaysKitchenOpensFromTheMenuTitle() throws Exception {
        MainActivity main = menu();
        // Tapping the menu title opens today's kitchen.
        main.findViewById(R.id.lin_main_title).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TodayKitchenActivity.class.getName(), next.getComponent().getClassName());
        TodayKitchenActivity kitchen = Robolectric.buildActivity(TodayKitchenActivity.class, next).setup().get();
        ListView list = (ListView) kitchen.findViewById(R.id.lv_today_kitchen);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // spacing header + 2
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Child 0 is the spacing header, so the entries are children 1 and 2.
        assertEquals("今日厨房：早上七点到店的新鲜蔬菜", text(list.getChildAt(1).findViewById(R.id.txt_main_message)));
        assertEquals("后厨明档，每日消毒两次", text(list.getChildAt(2).findViewById(R.id.txt_main_message)));
        for (int i = 1; i <= 2; i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.img_main_image);
            Backend.waitUntil(() -> image.getDrawable() != null);
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void firstOrderCostsOneYuanOnceAddressPasswordAndMoneyAreThere() throws Exception {
        at(backend, Calendar.WEDNESDAY, 10, 10);
        // A new user with 20 元.
        String id = newUser(backend, "13911112222", 20);
        loginInXian(id);
        MenuSecondPageActivity page = dishPage("宫保鸡丁");
        // isFirst marks the user's first order.
        Backend.waitUntil(() -> (Boolean) field(page, "isFirst"));
        PopupWindow sheet = openSheet(page);
        assertEquals("￥1.0元", text(in(sheet, R.id.txt_no_gg))); // one portion: 1 元 in all
        // A new user has no vouchers.
        assertEquals("暂无可使用的代金券", text(in(sheet, R.id.tv_select_voucher)));
        pickCount(sheet, 2);
        Backend.waitUntil(() -> text(in(sheet, R.id.txt_no_gg)).equals("￥21.0元")); // 1 + 15 + 5

        // No address yet: the sheet sends the user to add one, then the user picks it.
        assertEquals("点击编辑地址", text(in(sheet, R.id.tv_select_address)));
        // With no address, starting the order is refused.
        in(sheet, R.id.txt_kai_shi_dui_huan).performClick();
        waitToast("地址为空,请添加地址");
        // Adds the user's own address (type my) through the servlet.
        assertEquals("ok", post("AddressEditOrAddAction", "id", id, "type", "my", "sign", "add", "name", "王五",
                "phones", "13911112222", "address", "西安市未央区凤城八路2号").getString("yes"));
        // Picks the user's own slot once its address shows.
        follow(page, SelectAddressActivity.class, pickAddress(R.id.edt_address_di_zhi, R.id.lin_my_address));
        assertEquals("西安市未央区凤城八路2号", text(in(sheet, R.id.tv_select_address)));

        // No pay password yet: it is set (twice), then the order goes out; 20 元 is not enough.
        PopupWindow keypad = confirm(sheet, "147258");
        type(keypad, "147258");
        // The order is refused because 20 < 21, yet the password has already been stored.
        waitToast("您当前余额不足,请充值");
        assertEquals("147258", backend.server.userById(id).payPassword);
        assertTrue(backend.server.ordersOf(id).isEmpty());

        synchronized (backend.server) {
            // The balance is raised to 50 under the lock.
            backend.server.userById(id).money = 50;
        }
        // With a password set, one entry pays.
        confirm(sheet, "147258");
        waitToast("下单成功");
        // 50 - 21 = 29.
        assertEquals(29.0, backend.server.userById(id).money, 0.001);
    }

    @Test
    public void slotDateAndPriceFollowTheClock() throws Exception {
        // Logged in before at(); the login lives in preferences, which at() does not touch.
        loginInXian("1");
        // 11:10 on a Wednesday: the next slot of today; the picker hides the slots already gone.
        at(backend, Calendar.WEDNESDAY, 11, 10);
        PopupWindow sheet = openSheet(dishPage("宫保鸡丁"));
        // At 11:10 the next slot is 12:00-12:30 today, at 15 - 5 + 5.
        assertEquals("12:00-12:30" + day(0), text(in(sheet, R.id.tv_select_time)));
        assertEquals("￥15.0元", text(in(sheet, R.id.txt_no_gg)));
        in(sheet, R.id.tv_select_time).performClick();
        PopupWindow picker = popup();
        // At 11:10, 11:30-12:00 is hidden and 12:00-12:30 is offered.
        assertEquals(View.GONE, in(picker, R.id.btn_reserver_time_six).getVisibility());
        assertEquals(View.VISIBLE, in(picker, R.id.btn_reserver_time_seven).getVisibility());

        // 13:30: the menu is being changed; no order sheet.
        at(backend, Calendar.WEDNESDAY, 13, 30);
        MenuSecondPageActivity changing = dishPage("宫保鸡丁");
        // The buy button says the menu is being changed.
        assertEquals("正在更换菜谱", text(changing.findViewById(R.id.btn_save_cart)));
        changing.findViewById(R.id.btn_save_cart).performClick();
        assertEquals("正在更换菜谱,请三点后下单", ShadowToast.getTextOfLatestToast());

        // 16:00: 1 元 off; first slot of the next day, all slots offered.
        at(backend, Calendar.WEDNESDAY, 16, 0);
        PopupWindow late = openSheet(dishPage("宫保鸡丁"));
        // The first slot of the next day.
        assertEquals("11:00-11:30" + day(1), text(in(late, R.id.tv_select_time)));
        assertEquals("￥14.0元", text(in(late, R.id.txt_no_gg))); // 15 − 1 − 5 voucher + 5
        in(late, R.id.tv_select_time).performClick();
        // The fifth button is visible, so all slots are offered.
        assertEquals(View.VISIBLE, in(popup(), R.id.btn_reserver_time_five).getVisibility());

        // Saturday afternoon: delivered on Monday.
        at(backend, Calendar.SATURDAY, 16, 0);
        // Saturday plus two days is Monday.
        assertEquals("11:00-11:30" + day(2), text(in(openSheet(dishPage("宫保鸡丁")), R.id.tv_select_time)));
    }

    @Test
    public void voucherNeedsAnOrderOfMoreThanTwiceItsValue() throws Exception {
        at(backend, Calendar.WEDNESDAY, 10, 10);
        loginInXian("1");
        synchronized (backend.server) {
            // total holds the portions left, so 5 makes the sold-out dish available.
            backend.server.dish("麻婆豆腐").total = 5;
        }
        MenuSecondPageActivity page = dishPage("麻婆豆腐");
        PopupWindow sheet = openSheet(page);
        assertEquals("3元", text(in(sheet, R.id.tv_select_voucher))); // 10 元 is not more than 2 × 5
        // 10 - 3 + 5 = 12, so this dish costs 10 元.
        assertEquals("￥12.0元", text(in(sheet, R.id.txt_no_gg)));
        in(sheet, R.id.tv_select_voucher).performClick();
        VoucherActivity vouchers = follow(page, VoucherActivity.class, v -> {
            ListView list = (ListView) v.findViewById(R.id.lv_voucher);
            Backend.waitUntil(() -> list.getAdapter() != null);
            // Position 0 needs a bigger order.
            list.performItemClick(null, 0, 0);
            assertEquals("消费不足,无法使用该代金券", ShadowToast.getTextOfLatestToast());
            // Position 4 has expired, and the picker stays open.
            list.performItemClick(null, 4, 4);
            assertEquals("该代金券已过期", ShadowToast.getTextOfLatestToast());
            assertFalse(v.isFinishing());
            list.performItemClick(null, 3, 3); // 2 元
        });
        // Picking a voucher that applies finishes the picker.
        assertTrue(vouchers.isFinishing());
        assertEquals("2元", text(in(sheet, R.id.tv_select_voucher)));
        // 10 - 2 + 5 = 13.
        assertEquals("￥13.0元", text(in(sheet, R.id.txt_no_gg)));
    }

    @Test
    public void soldOutDishesCannotBeBought() throws Exception {
        at(backend, Calendar.WEDNESDAY, 10, 10);
        loginInXian("1");
        MenuSecondPageActivity none = dishPage("麻婆豆腐");
        assertEquals("菜品今日售罄", text(none.findViewById(R.id.btn_save_cart)));
        none.findViewById(R.id.btn_save_cart).performClick();
        // popup() stays null: no sheet opens for a sold-out dish.
        assertNull(popup());

        // Two portions left: three are refused.
        synchronized (backend.server) {
            backend.server.dish("鱼香肉丝").total = 2;
        }
        MenuSecondPageActivity page = dishPage("鱼香肉丝");
        PopupWindow sheet = openSheet(page);
        in(sheet, R.id.tv_scope_of_order).performClick();
        ListView counts = (ListView) in(popup(), R.id.lv_integral_exchange_count);
        // Row 2 is 3 portions, one more than the 2 left.
        counts.getAdapter().getView(2, null, counts).findViewById(R.id.txt_setting_num).performClick();
        assertEquals("该菜品今日已不足3份", ShadowToast.getTextOfLatestToast());
        // Closing the count list keeps the count at 1.
        in(popup(), R.id.btn_off_exit).performClick();
        assertEquals("1", text(in(sheet, R.id.tv_scope_of_order)));

        // Sold out meanwhile: buying again says so.
        sheet.dismiss();
        synchronized (backend.server) {
            backend.server.dish("鱼香肉丝").total = 0;
        }
        // Clicking buy again finds the dish sold out and updates the button.
        page.findViewById(R.id.btn_save_cart).performClick();
        waitToast("菜品今日已售空");
        assertEquals("菜品今日售罄", text(page.findViewById(R.id.btn_save_cart)));
    }
}
