/*
 * Drives the group-buy flow on a dish page under Robolectric, with the clock, login, dish page,
 * order sheet and keypad helpers borrowed from OrderTest and the backend started fresh per test.
 * The creator opens a group, tries sharing, and orders at the group price. A second user then
 * joins by typing the group number on the main menu. Dish pages opened through OrderTest are
 * collected in its static PAGES list, which the @After method destroys and empties.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.OrderTest.at;
import static com.dalnonia.friedrice.OrderTest.confirm;
import static com.dalnonia.friedrice.OrderTest.dishPage;
import static com.dalnonia.friedrice.OrderTest.in;
import static com.dalnonia.friedrice.OrderTest.menu;
import static com.dalnonia.friedrice.OrderTest.openSheet;
import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.OrderTest.text;
import static com.dalnonia.friedrice.OrderTest.type;
import static com.dalnonia.friedrice.Backend.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.MenuSecondPageActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Group buy: create a group on a dish, share it, order at the group price, another user joins by its number. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void destroyPages() {
        // PAGES is static and shared with OrderTest, so it is cleared after destroying; otherwise
        // the next test would destroy the same controllers again.
        for (ActivityController<MenuSecondPageActivity> page : OrderTest.PAGES) {
            page.destroy(); // ends the group countdown threads
        }
        OrderTest.PAGES.clear();
    }

    @Test
    public void createShareOrderAndJoinAGroup() throws Exception {
        // The test runs at Wednesday 10:10 as set through OrderTest.at, and the order placed later
        // is expected in the 11:00-11:30 delivery slot.
        at(backend, Calendar.WEDNESDAY, 10, 10);
        OrderTest.loginInXian("1");
        MenuSecondPageActivity page = dishPage("宫保鸡丁");
        View group = page.findViewById(R.id.btn_vegetable_market_item_add_group);
        // The group button first creates the group. Afterwards it reads 一键分享微信 (share to WeChat)
        // and shows the share area, and the screen shows the backend's first group number with one
        // member.
        group.performClick();
        waitToast("建团成功");
        BackendStandIn.Group g = backend.server.groups().get(0);
        assertEquals(g.number, text(page.findViewById(R.id.txt_group_number)));
        assertEquals("当前人数： 1人", text(page.findViewById(R.id.txt_group_now_person_number)));
        assertEquals("一键分享微信", text(group));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_vegetable_group_share).getVisibility());
        // The prefix 29:5 accepts 29:50 to 29:59, so the countdown must have started at 30 minutes
        // and be read within ten seconds.
        Backend.waitUntil(() -> text(page.findViewById(R.id.txt_group_count_down)).startsWith("剩余时间： 29:5"));

        // Sharing goes to WeChat, which this machine does not have.
        group.performClick();
        in(popup(), R.id.btn_vegetable_market_group_share_friend).performClick();
        waitToast("您还未安装微信客户端");

        // The creator orders at the group price: no voucher, no delivery fee.
        PopupWindow sheet = openSheet(page);
        // The sheet refuses vouchers for a group order and shows the group price 12.0. After
        // paying, the expected balance is 88.0.
        assertEquals("团单不支持代金券", text(in(sheet, R.id.tv_select_voucher)));
        assertEquals("￥12.0元", text(in(sheet, R.id.txt_no_gg)));
        confirm(sheet, "123456");
        Backend.waitUntil(() -> text(page.findViewById(R.id.btn_save_cart)).startsWith("正在派送(11:00-11:30)"));
        assertEquals(88.0, backend.server.user("13800000000").money, 0.001);
        // The backend's last order for user 1 must be of kind "group" and carry the created
        // group's number.
        assertEquals("group " + g.number, OrderTest.lastOrder(backend, "1").kind + " " + OrderTest.lastOrder(backend, "1").groupNumber);

        // Another user joins from the main menu by typing the number; an unknown number gets the stand-in's message.
        Backend.login(OrderTest.newUser(backend, "13922223333", 0));
        MainActivity main = menu();
        main.findViewById(R.id.imb_main_add_group).performClick();
        in(popup(), R.id.btn_main_add_group).performClick();
        PopupWindow keypad = popup();
        // An unknown number gets the toast 该团购号不存在 (group number does not exist). The real number
        // then starts the dish page for joining.
        type(keypad, "000000");
        waitToast("该团购号不存在");
        type(keypad, g.number);
        // peek does not consume the started intent, so getNextStartedActivity on the next line
        // still finds it.
        Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MenuSecondPageActivity joining = OrderTest.open(shadowOf(main).getNextStartedActivity());
        View join = joining.findViewById(R.id.btn_vegetable_market_item_add_group);
        assertEquals("加入频道", text(join));
        // The joiner's button reads 加入频道 (join). After joining, the screen and the backend both
        // count two members.
        join.performClick();
        waitToast("成功加入");
        assertEquals("当前人数： 2人", text(joining.findViewById(R.id.txt_group_now_person_number)));
        assertEquals(g.number, text(joining.findViewById(R.id.txt_group_number)));
        assertEquals(2, backend.server.group(g.number).members.size());
    }
}
