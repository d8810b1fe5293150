/*
 * Drives the address-selection and address-form screens under Robolectric against the backend that
 * the Backend rule starts fresh for each test, and checks both what the screens show and what the
 * backend stored in each slot. Screens are opened through helpers that log in, follow the activity
 * the last click started, type into fields and save. Backend answers arrive on background threads
 * and only take effect once the main looper runs. Every check on a screen therefore goes through
 * Backend.waitUntil or waitToast instead of reading the view straight after a click.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.waitToast;
import static com.dalnonia.friedrice.Backend.post;
import static com.dalnonia.friedrice.PersonCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.person.AddOrUpdateAddressActivity;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The four address slots: add, edit, default, and the rules around them. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the backend record for phone 13800000000, the account whose slots these tests compare
     * with the screens after logging in as id 1. The type keys used are "my", "family" and
     * "friends".
     */
    private BackendStandIn.Slot slot(String type) {
        return backend.server.user("13800000000").slots.get(type);
    }

    /**
     * The city preference is written before setup() so it is already stored when the activity is
     * created; openSelect("0") is how the last test gets a city outside the served area.
     */
    private static SelectAddressActivity openSelect(String city) throws Exception {
        Backend.login("1");
        SharedPreferencesInfo.putSharePre(RuntimeEnvironment.getApplication(), "address_info", "address", city);
        return Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
    }

    /**
     * The cast assumes the last click started the address form. Name, phone and address are then
     * typed in that order.
     */
    private static AddOrUpdateAddressActivity fill(Activity from, String name, String phone, String address) throws Exception {
        AddOrUpdateAddressActivity edit = (AddOrUpdateAddressActivity) follow(from);
        type(edit, R.id.edt_address_name, name);
        type(edit, R.id.edt_address_pn, phone);
        type(edit, R.id.edt_address_di_zhi, address);
        return edit;
    }

    /**
     * Clearing the toast first stops a toast left by an earlier save from satisfying waitToast,
     * which matters when several saves on one form are checked in a row.
     */
    private static void save(Activity edit, String expectedToast) throws Exception {
        ShadowToast.reset();
        click(edit, R.id.btn_come_bian_ji);
        waitToast(expectedToast);
    }

    @Test
    public void addEditAndSetDefaultAddress() throws Exception {
        PersonCenterActivity center = openPersonCenter("1");
        click(center, R.id.ll_address);
        // The select screen is built from the intent the person center started, so it receives
        // whatever extras that click put on it.
        ActivityController<SelectAddressActivity> c =
                Robolectric.buildActivity(SelectAddressActivity.class, shadowOf(center).getNextStartedActivity()).setup();
        SelectAddressActivity select = c.get();
        Backend.waitUntil(() -> text(select, R.id.edt_address_name).equals("张三"));
        // The concatenation expects the seeded "my" slot at 科技路10号 marked 默认地址 (default address)
        // and an empty family name, which leaves the trailing space.
        assertEquals("西安市雁塔区科技路10号 默认地址 ", text(select, R.id.edt_address_di_zhi) + " "
                + text(select, R.id.tv_my_set) + " " + text(select, R.id.edt_address_name_family));

        // add the family slot
        click(select, R.id.btn_family_bian_ji);
        AddOrUpdateAddressActivity add = fill(select, "王五", "13911112222", "西安市碑林区南大街1号");
        // An empty slot's form labels its button 添加 (add); a filled slot's form shows 保存 (save),
        // as checked below.
        assertEquals("添加", text(add, R.id.btn_come_bian_ji));
        save(add, "地址编辑成功");
        assertTrue(add.isFinishing());
        assertEquals("王五 13911112222 西安市碑林区南大街1号", slot("family").name + " " + slot("family").phone + " " + slot("family").address);
        // Cycling the controller through pause and resume is what the test relies on to have the
        // select screen show the new family entry.
        c.pause().resume();
        Backend.waitUntil(() -> text(select, R.id.edt_address_name_family).equals("王五"));

        // edit my slot
        click(select, R.id.btn_come_bian_ji);
        AddOrUpdateAddressActivity edit = fill(select, "张三", "13800000000", "西安市雁塔区科技路12号");
        assertEquals("保存", text(edit, R.id.btn_come_bian_ji));
        save(edit, "地址编辑成功");
        assertEquals("西安市雁塔区科技路12号", slot("my").address);

        // family becomes the default
        click(select, R.id.tv_family_set);
        // After the family slot is made default, the "my" label must fall back to 设置为默认地址 (set as
        // default) and the backend flags must swap, so only one slot is default.
        Backend.waitUntil(() -> text(select, R.id.tv_family_set).equals("默认地址"));
        assertEquals("设置为默认地址", text(select, R.id.tv_my_set));
        assertTrue(slot("family").isDefault);
        assertFalse(slot("my").isDefault);
    }

    @Test
    public void formMessagesAndNoEditWhileAnOrderIsUndelivered() throws Exception {
        SelectAddressActivity select = openSelect("西安市");
        Backend.waitUntil(() -> text(select, R.id.edt_address_name).equals("张三"));
        click(select, R.id.btn_friend_bian_ji);
        // The 10-digit phone is rejected first. Each following save fixes one field and empties
        // another, so the phone, name and address checks are each reached in turn.
        AddOrUpdateAddressActivity add = fill(select, "赵六", "1391111222", "西安市");
        save(add, "手机号不正确");
        type(add, R.id.edt_address_pn, "13911112222");
        type(add, R.id.edt_address_name, "");
        save(add, "用户名不能为空");
        type(add, R.id.edt_address_name, "赵六");
        type(add, R.id.edt_address_di_zhi, "");
        save(add, "地址不能为空");
        assertFalse(add.isFinishing());
        assertFalse(slot("friends").filled);

        // an order still to be delivered blocks editing
        assertTrue(post("CleanAction", "id", "1", "name", "鱼香肉丝", "number", "1", "pay", "14", "voucher", "0",
                "address", "西安市雁塔区科技路10号", "time", "").contains("ok"));
        // The order posted above is not yet delivered, so this edit of the "my" slot is expected
        // to be refused.
        click(select, R.id.btn_come_bian_ji);
        AddOrUpdateAddressActivity edit = fill(select, "张三", "13800000000", "西安市雁塔区科技路12号");
        // The form's private isSend flag is read by reflection. Saving before it turns true would
        // test the form before it knows about the pending order.
        Field isSend = AddOrUpdateAddressActivity.class.getDeclaredField("isSend");
        isSend.setAccessible(true);
        Backend.waitUntil(() -> isSend.getBoolean(edit)); // the FindIsSendingAction answer has arrived
        save(edit, "您有未完成的订单，请完成后修改地址");
        // The refused save leaves the stored address at the seeded 10号.
        assertEquals("西安市雁塔区科技路10号", slot("my").address);
    }

    @Test
    public void companySlotIsFixedForMembersAndEmptySlotCannotBeDefault() throws Exception {
        company("1", "13900000001");
        SelectAddressActivity select = openSelect("西安市");
        Backend.waitUntil(() -> text(select, R.id.edt_address_name_company).equals("好想科技"));
        assertEquals("好想科技", text(select, R.id.txt_back_tag));
        // The click is repeated inside the wait because an early click, before the answer arrives,
        // may start the form. Draining getNextStartedActivity each round discards such starts, and
        // the assertNull afterwards shows the final click started nothing.
        Backend.waitUntil(() -> { // until the FindIsBoundAction answer has arrived
            shadowOf(select).getNextStartedActivity();
            select.findViewById(R.id.btn_company_bian_ji).performClick();
            return "公司地址不可更改".equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(shadowOf(select).getNextStartedActivity());

        // An empty slot cannot become the default: a toast asks to finish editing first, and the
        // label keeps 设置为默认地址.
        click(select, R.id.tv_friend_set);
        assertEquals("当前地址为空,请完成编辑", ShadowToast.getTextOfLatestToast());
        assertEquals("设置为默认地址", text(select, R.id.tv_friend_set));
    }

    @Test
    public void outsideTheServedCityShowsTheNoCityText() throws Exception {
        SelectAddressActivity select = openSelect("0");
        Backend.waitUntil(() -> select.findViewById(R.id.txt_no_city).getVisibility() == View.VISIBLE);
        // Outside the served city the address block, the name field and the company edit button
        // are all expected to be GONE.
        for (int id : new int[] {R.id.address_ok, R.id.edt_address_name, R.id.btn_company_bian_ji}) {
            assertEquals(View.GONE, select.findViewById(id).getVisibility());
        }
    }
}
