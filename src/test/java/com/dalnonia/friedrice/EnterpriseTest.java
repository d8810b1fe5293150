/*
 * Drives the enterprise screens from the person center under Robolectric, with a fresh backend per
 * test. A manager sets up the company and staff, pages through a staff member's order records and
 * deletes them, and form validation messages are checked in order. Staff and company orders are
 * posted straight to the backend with Backend.post, so the screens must load them. The staff
 * ListView carries a header row at position 0 (company fields) and a footer row at the last
 * position (add and save buttons). rows(...) counts staff only, so the first staff member sits at
 * position 1.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.waitToast;
import static com.dalnonia.friedrice.Backend.post;
import static com.dalnonia.friedrice.PersonCenterTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.dalnonia.friedrice.enterprise.*;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Enterprise: company name, phone and address, staff, save, staff order records, deleting staff. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {

    /**
     * A new backend per test means every test starts without a company unless it calls
     * company(...).
     */
    @Rule
    public Backend backend = new Backend();

    private static ListView staffList(Activity manage) {
        return (ListView) manage.findViewById(R.id.lv_enterprise_manage_staff);
    }

    /** Clicks a view of the staff list's header (first) or footer (last). */
    private static void clickIn(Activity manage, boolean header, int id) {
        // Positions come from the ListView's own adapter, which includes header and footer, so the
        // footer is getCount() - 1; with one staff member that is position 2.
        ListView list = staffList(manage);
        click(row(list, header ? 0 : list.getAdapter().getCount() - 1), id);
    }

    private static ListView records(Activity delete) {
        // The records list is wrapped in a pull-to-refresh view; rows and positions are read from
        // the inner ListView it returns.
        return ((PullToRefreshListView) delete.findViewById(R.id.lv_delete_staff_order_record)).getRefreshableView();
    }

    /** The person center's enterprise row; waits for the company to load. */
    private static Activity openEnterprise(PersonCenterActivity center) throws Exception {
        click(center, R.id.ll_qi_ye);
        Activity manage = follow(center);
        // A non-empty hint in the header row is used as the sign that the company answer has
        // arrived; until then the header fields may still be blank.
        Backend.waitUntil(() -> text(row(staffList(manage), 0), R.id.txt_enterprise_manage_hint).length() > 0);
        return manage;
    }

    /** Fills a form (ids and values in pairs), saves, then waits for the message or, when null, the screen to close. */
    private static void save(Activity form, int button, String message, Object... fields) throws Exception {
        // fields must alternate an Integer view id and a String value; an odd count throws on the
        // missing value.
        for (int i = 0; i < fields.length; i += 2) {
            type(form, (Integer) fields[i], (String) fields[i + 1]);
        }
        // Toasts are cleared before each click so a repeated message from an earlier save cannot
        // end the wait early. A null message instead waits for the form to finish, meaning the
        // save was accepted.
        ShadowToast.reset();
        click(form, button);
        if (message == null) {
            Backend.waitUntil(form::isFinishing);
        } else {
            waitToast(message);
        }
    }

    private static void firm(Activity setting, String name, String phone, String address, String message) throws Exception {
        save(setting, R.id.btn_setting_enterprise_save, message, R.id.edt_setting_enterprise_name, name,
                R.id.edt_setting_enterprise_phone_number, phone, R.id.edt_setting_enterprise_address, address);
    }

    private static void staff(Activity add, String name, String phone, String money, String message) throws Exception {
        // The third field is the spending limit; "300" here is stored by the backend as the double
        // 300.0, as the first test checks.
        save(add, R.id.btn_add_staff_save, message, R.id.edt_add_staff_name, name, R.id.edt_add_staff_phone, phone,
                R.id.edt_add_staff_ceiling_price, money);
    }

    @Test
    public void managerSetsUpCompanyAndStaff() throws Exception {
        PersonCenterActivity center = openPersonCenter("1");
        Activity manage = openEnterprise(center);
        // Before any company exists the header tells the manager to set name, phone and address
        // first, and the settings screen hides the company-orders button.
        assertEquals("请先设置公司名称、电话和地址，再添加员工", text(row(staffList(manage), 0), R.id.txt_enterprise_manage_hint));

        clickIn(manage, true, R.id.ll_enterprise_manage_firm_name);
        Activity setting = follow(manage);
        assertEquals(View.GONE, setting.findViewById(R.id.btn_my_company_order).getVisibility());
        firm(setting, "好想科技", "02988888888", "西安市高新路1号", null);
        handBack(manage, setting);
        assertEquals("好想科技", text(row(staffList(manage), 0), R.id.txt_enterprise_manage_firm_name));

        clickIn(manage, false, R.id.ll_add_enterprise_manage_staff);
        Activity add = follow(manage);
        staff(add, "李四", "13900000001", "300", null);
        handBack(manage, add);
        assertEquals(1, rows(staffList(manage)).getCount());
        assertEquals("13900000001", text(row(staffList(manage), 1), R.id.txt_enterprise_manage_staff_phone));

        // Staff entered on the add form reach the backend only through this footer save. The
        // center then shows 已开通 (opened), and the company record holds the limit keyed by the
        // staff phone.
        clickIn(manage, false, R.id.btn_enterprise_manage_save);
        waitToast("设置成功");
        handBack(center, manage);
        assertEquals("已开通", text(center, R.id.txt_qi_ye));
        BackendStandIn.Company c = backend.server.company("1");
        assertEquals("好想科技 02988888888 西安市高新路1号 300.0", c.name + " " + c.phone + " " + c.address + " "
                + c.staff.get("13900000001").limit);
    }

    @Test
    public void staffRecordsPageUpAndTheStaffMemberIsDeleted() throws Exception {
        company("1", "13900000001");
        String staff = backend.server.user("13900000001").id;
        // The delivery slot is tomorrow's date by the backend clock, for example
        // 11:00-11:30(01月04日) when the backend's now falls on 3 January.
        String slot = "11:00-11:30" + new SimpleDateFormat("(MM月dd日)").format(new Date(backend.server.now() + 86400000L));
        for (int i = 0; i < 14; i++) {
            assertTrue(post("CompanyCleanAction", "id", staff, "name", "鱼香肉丝", "number", "1", "pay", "14",
                    "address", "西安市高新路1号", "time", slot).contains("ok"));
        }
        // Orders 1 to 13 of the 14 are marked delivered, leaving only the first one undelivered.
        for (BackendStandIn.Order o : backend.server.ordersOf(staff).subList(1, 14)) {
            backend.server.markDelivered(o);
        }
        Activity manage = openEnterprise(openPersonCenter("1"));
        ListView list = staffList(manage);
        Backend.waitUntil(() -> rows(list).getCount() == 1);
        // Position 1 is the first staff row after the header; clicking it opens that member's
        // record screen, where the manager sees the delete button.
        assertTrue(list.performItemClick(row(list, 1), 1, 0));
        Activity delete = follow(manage);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.btn_delete_staff_submit).getVisibility());
        ListView records = records(delete);
        // The first load is expected to hold 12 records; the two remaining ones arrive only after
        // the pull-up below.
        Backend.waitUntil(() -> rows(records) != null && rows(records).getCount() == 12);
        // pull-up paging: a real drag is impractical here, so the list's own OnRefreshListener2 is called
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshListView ptr = (PullToRefreshListView) delete.findViewById(R.id.lv_delete_staff_order_record);
        ((PullToRefreshBase.OnRefreshListener2<?>) listener.get(ptr)).onPullUpToRefresh(null);
        Backend.waitUntil(() -> rows(records).getCount() == 14);
        String all = "";
        for (int i = 0; i < 14; i++) {
            View r = rows(records).getView(i, null, records);
            // The regex collapses each time-and-date 购买 (bought) stamp to plain 购买, so thirteen
            // rows compare equal whatever their times.
            all += text(r, R.id.txt_staff_order_recrod_name) + text(r, R.id.txt_staff_order_recrod_price)
                    + text(r, R.id.txt_staff_order_recrod_date).replaceAll("\\d\\d:\\d\\d\\(\\d\\d月-\\d\\d日\\)购买", "购买") + ";";
        }
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches exactly: 13. The single remaining row must carry the slot followed by 送达
        // (delivered).
        assertEquals(13, all.split("鱼香肉丝14元×1购买;", -1).length - 1);
        assertTrue(all, all.contains("鱼香肉丝14元×1" + slot + "送达;"));

        // After delete the staff list is empty on screen. The backend is checked only after the
        // footer save, when its staff map must be empty too.
        click(delete, R.id.btn_delete_staff_submit);
        handBack(manage, delete);
        assertEquals(0, rows(list).getCount());
        clickIn(manage, false, R.id.btn_enterprise_manage_save);
        waitToast("设置成功");
        assertTrue(backend.server.company("1").staff.isEmpty());
    }

    @Test
    public void boundStaffSeesOwnRecordsAndManagerSeesAllCompanyOrders() throws Exception {
        company("1", "13900000001");
        String staff = backend.server.user("13900000001").id;
        PersonCenterActivity center = openPersonCenter(staff);
        // A bound staff member's center shows 已关联 (linked), and with no orders the record screen
        // shows its no-record text.
        Backend.waitUntil(() -> text(center, R.id.txt_qi_ye).equals("已关联"));
        click(center, R.id.ll_qi_ye);
        Activity empty = follow(center);
        Backend.waitUntil(() -> empty.findViewById(R.id.txt_delete_staff_not_record).getVisibility() == View.VISIBLE);

        assertTrue(post("CompanyCleanAction", "id", staff, "name", "扬州炒饭", "number", "2", "pay", "24",
                "address", "西安市高新路1号", "time", "11:30-12:00(01月02日)").contains("ok"));
        click(center, R.id.ll_qi_ye);
        Activity own = follow(center);
        assertEquals(View.GONE, own.findViewById(R.id.btn_delete_staff_submit).getVisibility());
        Backend.waitUntil(() -> rows(records(own)) != null && rows(records(own)).getCount() == 1);
        View r = rows(records(own)).getView(0, null, records(own));
        // The order posted with pay 24 and number 2 is shown per item: 24 / 2 = 12, hence 12元×2.
        // The staff member's own view hides the delete button.
        assertEquals("扬州炒饭 12元×2", text(r, R.id.txt_staff_order_recrod_name) + " " + text(r, R.id.txt_staff_order_recrod_price));

        // the manager's "我的公司订单" (company settings) lists the company's orders
        Activity manage = openEnterprise(openPersonCenter("1"));
        clickIn(manage, true, R.id.ll_enterprise_manage_firm_name);
        Activity setting = follow(manage);
        assertEquals("西安市高新路1号", text(setting, R.id.edt_setting_enterprise_address));
        // The second order is posted while the settings screen is open. The company-orders screen
        // opened next must load both orders before the row-image check runs on rows 0 and 1.
        assertTrue(post("CompanyCleanAction", "id", staff, "name", "宫保鸡丁", "number", "1", "pay", "15",
                "address", "西安市高新路1号", "time", "11:30-12:00(01月02日)").contains("ok"));
        click(setting, R.id.btn_my_company_order);
        Activity all = follow(setting);
        assertEquals(View.GONE, all.findViewById(R.id.btn_delete_staff_submit).getVisibility());
        Backend.waitUntil(() -> rows(records(all)) != null && rows(records(all)).getCount() == 2);
        Backend.assertRecycledRowKeepsLatestImage(rows(records(all)), 0, 1, R.id.img_staff_order_recrod_ico);
    }

    @Test
    public void companyAndStaffFormRules() throws Exception {
        assertTrue(post("LoginCode", "phone", "13700000000").contains("ok"));
        // A new user logs in through the login endpoints, and the regex pulls the numeric id from
        // the JSON answer. That user's company then claims 13900000001, so adding that number
        // later is refused as belonging to another enterprise.
        company(post("LoginServlet", "phone", "13700000000", "code", backend.server.lastCode("13700000000"))
                .replaceAll(".*\"id\":\"(\\d+)\".*", "$1"), "13900000001");
        Activity manage = openEnterprise(openPersonCenter("1"));
        clickIn(manage, false, R.id.ll_add_enterprise_manage_staff);
        // Manager 1 has no company yet, so the footer's add button only toasts 请填写公司名称 (fill in
        // the company name) and opens nothing.
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());

        clickIn(manage, true, R.id.ll_enterprise_manage_firm_name);
        Activity setting = follow(manage);
        // Each save changes one field, so name, phone and address are checked in that order. A
        // Beijing address is then rejected for the region, and the last save is accepted.
        firm(setting, "", "02988888888", "西安市高新路1号", "公司名称不能为空");
        firm(setting, "好想科技", "", "西安市高新路1号", "公司电话不能为空");
        firm(setting, "好想科技", "02988888888", "", "公司地址不能为空");
        firm(setting, "好想科技", "02988888888", "北京市海淀区1号", "不匹配该地区");
        firm(setting, "好想科技", "02988888888", "西安市高新路1号", null);
        handBack(manage, setting);

        clickIn(manage, false, R.id.ll_add_enterprise_manage_staff);
        Activity add = follow(manage);
        // Staff checks run in the order name, phone, limit, phone format (10 digits) and another
        // company's member, before a valid member is accepted.
        staff(add, "", "13900000002", "300", "姓名不能为空");
        staff(add, "王五", "", "300", "手机号码不能为空");
        staff(add, "王五", "13900000002", "", "金额限制不能为空");
        staff(add, "王五", "1390000000", "300", "手机号不正确");
        staff(add, "王五", "13900000001", "300", "该号码已加入其他企业");
        staff(add, "王五", "13900000002", "300", null);
        handBack(manage, add);
        clickIn(manage, false, R.id.ll_add_enterprise_manage_staff);
        Activity again = follow(manage);
        // Adding the same number again still closes the form. Only back on the manage screen does
        // the toast 该号码已存在 (number already exists) appear, and the list keeps a single member.
        staff(again, "王五", "13900000002", "200", null);
        handBack(manage, again);
        assertEquals("该号码已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(staffList(manage)).getCount());
    }
}
