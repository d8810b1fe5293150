/*
 * Drives the points screens in Robolectric against the backend rule's server and checks both what
 * the screens show and the server's records: points, exchanges and the pay password. Each test
 * follows the same path: openGift opens a gift page, openSheet opens the exchange sheet, confirm
 * opens the pay-password keypad, and OrderTest.type presses keys on it. morning() runs before
 * every test, so local time starts at 08:xx and the server starts from its seed. Tests that need
 * another hour call OrderTest.at afterwards.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.Backend.waitToast;
import static com.dalnonia.friedrice.Backend.post;
import static com.dalnonia.friedrice.OrderTest.type;
import static com.dalnonia.friedrice.PersonCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.integral.*;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Points: the gift list, the points history, exchanging a gift with the pay password typed on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class IntegralTest {

    /**
     * The tests read and edit the rule's server directly: its users, address slots and exchanges.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The default address the seeded user's sheet should show; it is compared against both the
     * sheet and the stored exchange.
     */
    private static final String HOME = "西安市雁塔区科技路10号";

    /** The delivery-slot picker reads the wall clock: run in a zone where it is now 08:xx (no slot hidden). */
    @Before
    public void morning() {
        // Picks a whole-hour offset in -12..11 that makes the local hour 8. Here h is the current
        // UTC hour, and (8 - h) % 24 can be negative in Java, so 36 is added before the second %
        // 24 and then 12 is taken off. For UTC 20: (-12 + 36) % 24 - 12 = -12, and 20 - 12 = 8.
        // For UTC 3: (5 + 36) % 24 - 12 = 5, and 3 + 5 = 8.
        long offset = ((8 - System.currentTimeMillis() / 3600000L % 24) % 24 + 36) % 24 - 12;
        // A fixed-offset zone has no daylight saving, so the hour holds for the whole test.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 3600000L), "morning"));
        // Reset only after the zone is set, as OrderTest.at does, so the seed is rebuilt for the
        // new local time.
        backend.server.reset();
    }

    /**
     * Builds the gift page with the name as the gift_name extra and returns it once the name view
     * shows that name, which means the page's data has arrived; launch("1") runs first.
     */
    private static IntegralExchangeItemActivity openGift(String name) throws Exception {
        launch("1");
        IntegralExchangeItemActivity item = Robolectric.buildActivity(IntegralExchangeItemActivity.class,
                new Intent().putExtra("gift_name", name)).setup().get();
        Backend.waitUntil(() -> text(item, R.id.txt_exchange_name).equals(name));
        return item;
    }

    /** Opens the exchange sheet once the default address has arrived. */
    private static View openSheet(Activity item, String address) throws Exception {
        // Each poll clicks the exchange button and checks the address right away; a sheet that
        // opened before the expected address loaded is dismissed, so the next poll opens a fresh
        // one.
        Backend.waitUntil(() -> {
            click(item, R.id.btn_exchange_ok);
            if (text(popup().getContentView(), R.id.tv_select_address).equals(address)) {
                return true;
            }
            popup().dismiss();
            return false;
        });
        // popup() is read after the wait, so the view returned belongs to the sheet that passed
        // the check.
        return popup().getContentView();
    }

    /** Confirms the sheet and returns the keypad that asks for the pay password. */
    private static PopupWindow confirm(View sheet) throws Exception {
        click(sheet, R.id.txt_kai_shi_dui_huan);
        // Both conditions are needed: the keypad must be the current popup and already showing
        // before keys go to it.
        Backend.waitUntil(() -> popup() instanceof PasswordInputPopupWindow && popup().isShowing());
        return popup();
    }

    @Test
    public void giftListExchangeAndPointsHistory() throws Exception {
        // Starts from the person center for user 1 and follows its points entry into the gift
        // list.
        PersonCenterActivity center = openPersonCenter("1");
        click(center, R.id.ll_ji_fen);
        ActivityController<IntegralExchangeActivity> c =
                Robolectric.buildActivity(IntegralExchangeActivity.class, shadowOf(center).getNextStartedActivity()).setup();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.pull_refresh_list_integral)).getRefreshableView();
        // Three adapter rows come from the seeded gifts.
        Backend.waitUntil(() -> rows(list) != null && rows(list).getCount() == 3);
        // The last header view holds the user's points, 120 at the start; it is kept as top and
        // clicked later.
        View top = row(list, list.getHeaderViewsCount() - 1);
        assertEquals("120积分", text(top, R.id.txt_gift_name));
        // A fresh view for adapter position 1, built without layout.
        View bag = rows(list).getView(1, null, list);
        assertEquals("环保帆布袋 60积分兑换", text(bag, R.id.txt_gift_name) + " " + text(bag, R.id.txt_integral));
        Backend.assertRecycledRowKeepsLatestImage(rows(list), 0, 2, R.id.txt_image_info);

        // two canvas bags for 120 points, delivered 12:00-12:30
        assertTrue(bag.performClick());
        IntegralExchangeItemActivity item = (IntegralExchangeItemActivity) follow(c.get());
        Backend.waitUntil(() -> text(item, R.id.txt_exchange_introduce).equals("印有店标的帆布购物袋"));
        assertEquals("立即兑换", text(item, R.id.btn_exchange_ok));
        // The sheet is ready once it shows the default address.
        View sheet = openSheet(item, HOME);
        click(sheet, R.id.tv_scope_of_order);
        View counts = popup().getContentView();
        ListView numbers = (ListView) counts.findViewById(R.id.lv_integral_exchange_count);
        // Row 1 of the count list is count 2, since row n - 1 carries count n.
        click(row(numbers, 1), R.id.txt_setting_num);
        click(counts, R.id.btn_integral_exchange_ok);
        assertEquals("2", text(sheet, R.id.tv_scope_of_order));
        // At 08:xx the default slot is the first one of today.
        assertTrue(text(sheet, R.id.tv_select_time).startsWith("11:00-11:30("));
        click(sheet, R.id.tv_select_time);
        View slots = popup().getContentView();
        // The seventh slot button gives 12:00-12:30, with the date in parentheses.
        click(slots, R.id.btn_reserver_time_seven);
        click(slots, R.id.txt_pop_ok);
        String slot = text(sheet, R.id.tv_select_time);
        assertTrue(slot, slot.matches("12:00-12:30\\(\\d\\d月\\d\\d日\\)"));
        // 123456 is the seeded pay password.
        type(confirm(sheet), "123456");
        waitToast("兑换成功");
        assertEquals("已经兑换", text(item, R.id.btn_exchange_ok));
        BackendStandIn.Exchange e = backend.server.exchanges().get(0);
        // The stored exchange has the gift, count 2, the default address and exactly the slot text
        // the sheet showed.
        assertEquals("环保帆布袋 2 " + HOME + " " + slot, e.gift + " " + e.number + " " + e.address + " " + e.time);
        // 120 points minus 2 × 60 leaves 0.
        assertEquals(0, backend.server.user("13800000000").integral);

        // back on the list: the header shows what is left and opens the history, newest first
        c.pause().resume();
        // After the pause and resume, the header is polled until it shows the new total.
        Backend.waitUntil(() -> text(row(list, list.getHeaderViewsCount() - 1), R.id.txt_gift_name).equals("0积分"));
        // top is the header view captured earlier, and clicking it opens the history.
        assertTrue(top.performClick());
        LookIntegralActivity history = (LookIntegralActivity) follow(c.get());
        ListView records = (ListView) history.findViewById(R.id.lst_look_integral);
        Backend.waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 3);
        // Newest first: the 120-point exchange, then two order rewards of 20 and 100, which made
        // up the starting 120.
        String[] expected = {"- 120 消费", "+ 20 下单获得积分", "+ 100 下单获得积分"};
        for (int i = 0; i < 3; i++) {
            String date = text(row(records, i), R.id.txt_look_integral_date);
            assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d .*"));
            // substring(11) drops the yyyy-MM-dd date and the space after it, leaving the note
            // that follows in the date view.
            assertEquals(expected[i], text(row(records, i), R.id.txt_look_integral_state) + " " + date.substring(11));
        }
        // With records present, the no-record message stays hidden.
        assertEquals(View.GONE, history.findViewById(R.id.txt_integeral_no_message).getVisibility());
    }

    @Test
    public void afterOnePmTheExchangeIsForTheNextDayWithEverySlot() throws Exception {
        // Wednesday 13:30 replaces the zone set by morning().
        OrderTest.at(backend, Calendar.WEDNESDAY, 13, 30);
        View sheet = openSheet(openGift("保温饭盒"), HOME);
        // Past 13:00 the default is the first slot of the next day.
        assertEquals("11:00-11:30" + OrderTest.day(1), text(sheet, R.id.tv_select_time));
        click(sheet, R.id.tv_select_time);
        // The fifth slot button is offered for a next-day delivery.
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.btn_reserver_time_five).getVisibility());
    }

    @Test
    public void wrongPasswordTooFewPointsAlreadyExchangedAndNoHistory() throws Exception {
        // A gift the seeded user cannot afford with 120 points.
        IntegralExchangeItemActivity item = openGift("定制筷子套装");
        PopupWindow keypad = confirm(openSheet(item, HOME));
        type(keypad, "654123");
        waitToast("密码错误");
        // Six deletes clear the refused digits; the right password then reaches the points check,
        // which refuses.
        type(keypad, "xxxxxx123456");
        waitToast("您的积分不够无法兑换");
        assertEquals("立即兑换", text(item, R.id.btn_exchange_ok));
        // Neither attempt changed the points or recorded an exchange.
        assertEquals(120, backend.server.user("13800000000").integral);
        assertTrue(backend.server.exchanges().isEmpty());

        // An exchange posted straight to the servlet marks 保温饭盒 as already exchanged for user 1.
        assertTrue(post("GoodsIntegralAction", "id", "1", "name", "保温饭盒", "number", "1", "address", HOME, "time", "").contains("ok"));
        IntegralExchangeItemActivity done = openGift("保温饭盒");
        // Polled, because the button text depends on loaded data.
        Backend.waitUntil(() -> text(done, R.id.btn_exchange_ok).equals("已经兑换"));
        PopupWindow before = popup();
        click(done, R.id.btn_exchange_ok);
        // The button does nothing for an exchanged gift: the current popup is still the one from
        // before the click.
        assertSame(before, popup());

        // User 2 has no points records, so the history shows its empty-state message.
        Backend.login("2");
        LookIntegralActivity none = Robolectric.buildActivity(LookIntegralActivity.class).setup().get();
        Backend.waitUntil(() -> none.findViewById(R.id.txt_integeral_no_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherAddressFirstPayPasswordOrNoAddress() throws Exception {
        // An empty pay password makes the keypad set one before the exchange goes on.
        backend.server.user("13800000000").payPassword = "";
        // Fills the family slot so the picker offers an address other than the default.
        BackendStandIn.Slot family = backend.server.user("13800000000").slots.get("family");
        family.filled = true;
        family.name = "王五";
        family.phone = "13911112222";
        family.address = "西安市碑林区南大街1号";
        IntegralExchangeItemActivity item = openGift("保温饭盒");
        View sheet = openSheet(item, HOME);
        click(sheet, R.id.tv_select_address);
        // The picker is started with shop set to shop_address.
        assertEquals("shop_address", shadowOf(item).peekNextStartedActivity().getStringExtra("shop"));
        SelectAddressActivity select = (SelectAddressActivity) follow(item);
        Backend.waitUntil(() -> text(select, R.id.edt_address_name_family).equals("王五"));
        click(select, R.id.lin_family_address);
        // handBack returns the picker's choice to the gift page.
        handBack(item, select);
        assertEquals(family.address, text(sheet, R.id.tv_select_address));
        // no pay password yet: the keypad sets one (twice, not too simple), then the exchange goes on
        PopupWindow keypad = confirm(sheet);
        // The too-simple refusal is read from the latest toast directly, with no wait.
        type(keypad, "111111");
        assertEquals("密码过于简单", ShadowToast.getTextOfLatestToast());
        // Six deletes clear 111111; 147258 is then typed twice, once to set it and once to
        // confirm.
        type(keypad, "xxxxxx147258147258");
        waitToast("兑换成功");
        // The password is saved, 120 - 100 = 20 points are left for 保温饭盒, and the exchange went to
        // the family address.
        assertEquals("147258 20 " + family.address, backend.server.user("13800000000").payPassword + " "
                + backend.server.user("13800000000").integral + " " + backend.server.exchanges().get(0).address);

        // Empties every slot and clears every default flag, so the user has no address at all.
        for (BackendStandIn.Slot s : backend.server.user("13800000000").slots.values()) {
            s.filled = s.isDefault = false;
        }
        IntegralExchangeItemActivity none = openGift("环保帆布袋");
        // With no address the sheet shows the placeholder text, and openSheet waits for that
        // instead of an address.
        View empty = openSheet(none, "点击编辑地址");
        assertEquals("开始兑换", text(empty, R.id.txt_kai_shi_dui_huan));
        // Starting without an address shows a toast and opens the address picker.
        click(empty, R.id.txt_kai_shi_dui_huan);
        assertEquals("地址为空,请添加地址", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectAddressActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }
}
