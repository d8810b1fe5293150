package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.PersonCenterTest.click;
import static com.dalnonia.friedrice.PersonCenterTest.follow;
import static com.dalnonia.friedrice.PersonCenterTest.handBack;
import static com.dalnonia.friedrice.PersonCenterTest.openPersonCenter;
import static com.dalnonia.friedrice.PersonCenterTest.popup;
import static com.dalnonia.friedrice.PersonCenterTest.post;
import static com.dalnonia.friedrice.PersonCenterTest.text;
import static com.dalnonia.friedrice.PersonCenterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.integral.IntegralExchangeActivity;
import com.dalnonia.friedrice.integral.IntegralExchangeItemActivity;
import com.dalnonia.friedrice.integral.LookIntegralActivity;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Points: the gift list, the points history, exchanging a gift on the pay-password keypad. */
@RunWith(RobolectricTestRunner.class)
public class IntegralTest {

    @Rule
    public Backend backend = new Backend();

    private static final int[] KEYS = {R.id.txt_input_soft_key_0, R.id.txt_input_soft_key_1, R.id.txt_input_soft_key_2,
            R.id.txt_input_soft_key_3, R.id.txt_input_soft_key_4, R.id.txt_input_soft_key_5, R.id.txt_input_soft_key_6,
            R.id.txt_input_soft_key_7, R.id.txt_input_soft_key_8, R.id.txt_input_soft_key_9};

    private TimeZone zone;

    /** The delivery-slot picker reads the wall clock: run in a zone where it is now 08:xx (no slot hidden yet). */
    @Before
    public void morning() {
        zone = TimeZone.getDefault();
        long hour = System.currentTimeMillis() / 3600000L % 24;
        long offset = ((8 - hour) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 3600000L), "morning"));
        backend.server.reset();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private static ListAdapter gifts(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static IntegralExchangeItemActivity openGift(String name) throws Exception {
        PersonCenterTest.launch("1");
        IntegralExchangeItemActivity item = Robolectric.buildActivity(IntegralExchangeItemActivity.class,
                new Intent().putExtra("gift_name", name)).setup().get();
        Backend.waitUntil(() -> text(item, R.id.txt_exchange_name).equals(name));
        return item;
    }

    /** Opens the exchange sheet once the default address has arrived. */
    private static View openSheet(Activity item, String address) throws Exception {
        Backend.waitUntil(() -> {
            click(item.getWindow().getDecorView(), R.id.btn_exchange_ok);
            if (text(popup().getContentView(), R.id.tv_select_address).equals(address)) {
                return true;
            }
            popup().dismiss();
            return false;
        });
        return popup().getContentView();
    }

    private static void pickCount(View sheet, int count) {
        click(sheet, R.id.tv_scope_of_order);
        View counts = popup().getContentView();
        ListView numbers = (ListView) counts.findViewById(R.id.lv_integral_exchange_count);
        click(numbers.getAdapter().getView(count - 1, null, numbers), R.id.txt_setting_num);
        click(counts, R.id.btn_integral_exchange_ok);
        assertEquals(String.valueOf(count), text(sheet, R.id.tv_scope_of_order));
    }

    /** Confirms the sheet and returns the keypad that asks for the pay password. */
    private static PopupWindow confirm(View sheet) throws Exception {
        click(sheet, R.id.txt_kai_shi_dui_huan);
        Backend.waitUntil(() -> popup() instanceof PasswordInputPopupWindow && popup().isShowing());
        return popup();
    }

    private static void type(PopupWindow keypad, String digits) {
        for (char c : digits.toCharArray()) {
            click(keypad.getContentView(), KEYS[c - '0']);
        }
    }

    @Test
    public void giftListExchangeAndPointsHistory() throws Exception {
        PersonCenterActivity center = openPersonCenter("1");
        click(center.getWindow().getDecorView(), R.id.ll_ji_fen);
        Intent toList = shadowOf(center).peekNextStartedActivity();
        org.robolectric.android.controller.ActivityController<IntegralExchangeActivity> c =
                Robolectric.buildActivity(IntegralExchangeActivity.class, toList).setup();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.pull_refresh_list_integral)).getRefreshableView();
        Backend.waitUntil(() -> gifts(list) != null && gifts(list).getCount() == 3);
        View top = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
        assertEquals("120积分", text(top, R.id.txt_gift_name));
        View bag = gifts(list).getView(1, null, list);
        assertEquals("环保帆布袋", text(bag, R.id.txt_gift_name));
        assertEquals("60积分兑换", text(bag, R.id.txt_integral));

        // two canvas bags for 120 points, delivered 12:00-12:30
        assertTrue(bag.performClick());
        IntegralExchangeItemActivity item = (IntegralExchangeItemActivity) follow(c.get());
        Backend.waitUntil(() -> text(item, R.id.txt_exchange_introduce).equals("印有店标的帆布购物袋"));
        assertEquals("立即兑换", text(item, R.id.btn_exchange_ok));
        View sheet = openSheet(item, "西安市雁塔区科技路10号");
        pickCount(sheet, 2);
        assertTrue(text(sheet, R.id.tv_select_time).startsWith("11:00-11:30("));
        click(sheet, R.id.tv_select_time);
        View slots = popup().getContentView();
        click(slots, R.id.btn_reserver_time_seven);
        click(slots, R.id.txt_pop_ok);
        String slot = text(sheet, R.id.tv_select_time);
        assertTrue(slot, slot.matches("12:00-12:30\\(\\d\\d月\\d\\d日\\)"));
        type(confirm(sheet), "123456");
        toast("兑换成功");
        assertEquals("已经兑换", text(item, R.id.btn_exchange_ok));
        BackendStandIn.Exchange e = backend.server.exchanges().get(0);
        assertEquals("环保帆布袋 2 西安市雁塔区科技路10号 " + slot, e.gift + " " + e.number + " " + e.address + " " + e.time);
        assertEquals(0, backend.server.user("13800000000").integral);

        // back on the list: the header shows what is left and opens the history, newest first
        c.pause().resume();
        Backend.waitUntil(() -> text(list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list), R.id.txt_gift_name).equals("0积分"));
        assertTrue(top.performClick());
        LookIntegralActivity history = (LookIntegralActivity) follow(c.get());
        ListView rows = (ListView) history.findViewById(R.id.lst_look_integral);
        Backend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        String[][] expected = {{"- 120", "消费"}, {"+ 20", "下单获得积分"}, {"+ 100", "下单获得积分"}};
        for (int i = 0; i < 3; i++) {
            View r = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[i][0], text(r, R.id.txt_look_integral_state));
            assertTrue(text(r, R.id.txt_look_integral_date).matches("\\d{4}-\\d\\d-\\d\\d " + expected[i][1]));
        }
        assertEquals(View.GONE, history.findViewById(R.id.txt_integeral_no_message).getVisibility());
    }

    @Test
    public void wrongPasswordTooFewPointsAndAlreadyExchanged() throws Exception {
        IntegralExchangeItemActivity item = openGift("定制筷子套装");
        PopupWindow keypad = confirm(openSheet(item, "西安市雁塔区科技路10号"));
        type(keypad, "654123");
        toast("密码错误");
        for (int i = 0; i < 6; i++) {
            click(keypad.getContentView(), R.id.txt_input_soft_key_delete);
        }
        type(keypad, "123456");
        toast("您的积分不够无法兑换");
        assertEquals("立即兑换", text(item, R.id.btn_exchange_ok));
        assertEquals(120, backend.server.user("13800000000").integral);
        assertTrue(backend.server.exchanges().isEmpty());

        assertTrue(post("GoodsIntegralAction", "id", "1", "name", "保温饭盒", "number", "1",
                "address", "西安市雁塔区科技路10号", "time", "11:00-11:30").contains("ok"));
        IntegralExchangeItemActivity done = openGift("保温饭盒");
        Backend.waitUntil(() -> text(done, R.id.btn_exchange_ok).equals("已经兑换"));
        PopupWindow before = popup();
        click(done.getWindow().getDecorView(), R.id.btn_exchange_ok);
        assertEquals(before, popup());
    }

    @Test
    public void firstExchangeSetsThePayPassword() throws Exception {
        backend.server.user("13800000000").payPassword = "";
        IntegralExchangeItemActivity item = openGift("保温饭盒");
        PopupWindow keypad = confirm(openSheet(item, "西安市雁塔区科技路10号"));
        type(keypad, "111111");
        assertEquals("密码过于简单", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) {
            click(keypad.getContentView(), R.id.txt_input_soft_key_delete);
        }
        type(keypad, "147258");
        type(keypad, "147258");
        toast("兑换成功");
        assertEquals("147258", backend.server.user("13800000000").payPassword);
        assertEquals(20, backend.server.user("13800000000").integral);
    }

    @Test
    public void otherOrMissingAddress() throws Exception {
        BackendStandIn.Slot family = backend.server.user("13800000000").slots.get("family");
        family.filled = true;
        family.name = "王五";
        family.phone = "13911112222";
        family.address = "西安市碑林区南大街1号";
        IntegralExchangeItemActivity item = openGift("保温饭盒");
        View sheet = openSheet(item, "西安市雁塔区科技路10号");
        click(sheet, R.id.tv_select_address);
        Intent pick = shadowOf(item).peekNextStartedActivity();
        assertEquals("shop_address", pick.getStringExtra("shop"));
        SelectAddressActivity select = (SelectAddressActivity) follow(item);
        Backend.waitUntil(() -> text(select, R.id.edt_address_name_family).equals("王五"));
        click(select.getWindow().getDecorView(), R.id.lin_family_address);
        handBack(item, select);
        assertEquals("西安市碑林区南大街1号", text(sheet, R.id.tv_select_address));
        type(confirm(sheet), "123456");
        toast("兑换成功");
        assertEquals("西安市碑林区南大街1号", backend.server.exchanges().get(0).address);

        for (BackendStandIn.Slot s : backend.server.user("13800000000").slots.values()) {
            s.filled = false;
            s.isDefault = false;
        }
        IntegralExchangeItemActivity none = openGift("环保帆布袋");
        View empty = openSheet(none, "点击编辑地址");
        assertEquals("开始兑换", text(empty, R.id.txt_kai_shi_dui_huan));
        click(empty, R.id.txt_kai_shi_dui_huan);
        assertEquals("地址为空,请添加地址", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectAddressActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup() instanceof PasswordInputPopupWindow);
    }

    @Test
    public void emptyPointsHistoryShowsItsMessage() throws Exception {
        Backend.login("2");
        LookIntegralActivity history = Robolectric.buildActivity(LookIntegralActivity.class).setup().get();
        Backend.waitUntil(() -> history.findViewById(R.id.txt_integeral_no_message).getVisibility() == View.VISIBLE);
    }
}
