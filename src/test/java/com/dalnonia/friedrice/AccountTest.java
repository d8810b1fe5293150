/*
 * Robolectric tests of login by SMS code, SMS auto-fill, the protocol link, WeChat binding, phone
 * change and logout. They run against a Backend rule that exposes a server object with users and
 * issued codes, plus helpers that wait for toasts, popups and conditions. The tests act only
 * through clicks, typed text and broadcasts. They then check toasts, finishing state, the stored
 * user id and the server's records.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.Backend.waitToast;
import static com.dalnonia.friedrice.PersonCenterTest.click;
import static com.dalnonia.friedrice.PersonCenterTest.text;
import static com.dalnonia.friedrice.PersonCenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.login.AccountProtocolActivity;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.login.LoginBroadcastReceiver;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.person.UpdatePhoneNumActivity;
import com.dalnonia.friedrice.umPush.JPushDBUtil;
import com.dalnonia.friedrice.umPush.JPushInfo;
import com.umeng.message.PushAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Account jobs: login with an SMS code, SMS auto-fill, protocol, WeChat, phone change, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a fresh test instance per method, so each test gets a new Backend.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The phone number that the tests treat as the existing user with id "1".
     */
    static final String DEMO = "13800000000";

    /**
     * Takes the next started intent, checks its target class and builds that activity from the
     * same intent, so its extras arrive. A test fails here if nothing was started.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static String prefsId(Activity a) {
        // Mode 0 is MODE_PRIVATE. The file and key match SwipeBackActivity.getUserId_2, where "0"
        // means nobody is logged in.
        return a.getSharedPreferences("test", 0).getString("id", "0");
    }

    /** Asks for a code with the screen's button and returns the one the stand-in issued. */
    static String askCode(Backend backend, Activity a, int button, String phone) throws Exception {
        // The code is read from the server's record, not the UI, after polling until one exists
        // for that phone.
        click(a.getWindow().getDecorView(), button);
        Backend.waitUntil(() -> backend.server.lastCode(phone) != null);
        return backend.server.lastCode(phone);
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from 106900 with a GSM 7-bit body (letters, digits, spaces). */
    static byte[] pdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed header entries end with the body's character count.
        int[] head = {0x00, 0x04, 0x06, 0x81, 0x01, 0x96, 0x00, 0x00, 0x00, 0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x23, body.length()};
        for (int b : head) out.write(b);
        // Seven bits per character, rounded up to whole bytes: 10 characters need (70 + 7) / 8 = 9
        // bytes.
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) {
            int bit = i * 7, c = body.charAt(i);
            // Each character's low bits go into byte bit/8 at its bit offset; the byte cast drops
            // whatever overflows that byte.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // From offset 2 onward, 7 bits no longer fit in the byte, so the high bits spill into
            // the next one. For example, i = 2 starts at bit 14 with offset 6: two bits stay and
            // five spill as c >> 2.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }

    static void receiveSms(String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // A single PDU under the "pdus" extra with "format" set to "3gpp", the layout of the
        // platform's SMS-received broadcast.
        sms.putExtra("pdus", new Object[] {pdu(body)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    static void wechatCallback(String openid) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LoginBroadcastReceiver.LOGIN_ACTION).putExtra("openid", openid));
    }

    /** The person center of the demo user, its PersonAction answer shown. */
    static PersonCenterActivity personCenter() throws Exception {
        // Login must happen before the activity is built so the screen loads for that user.
        // Waiting for the balance confirms the PersonAction reply has been applied.
        Backend.login("1");
        PersonCenterActivity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        Backend.waitUntil(() -> "100.00".equals(text(center.getWindow().getDecorView(), R.id.txt_yu_e)));
        return center;
    }

    @Test
    public void firstLoginFromMainMenuCreatesAccountStoresIdAndOpensPersonCenter() throws Exception {
        String phone = "13912345678";
        // The number must be unknown beforehand, so this login is the one that creates the
        // account.
        assertNull(backend.server.user(phone));
        // The alias is given nulls first, so the alias wait at the end depends on what this login
        // sets.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).addAlias(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.imb_main_personal_center);
        // Peeking leaves the intent queued for follow and keeps it for receiveResult at the end.
        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.n_p, phone);
        String code = askCode(backend, login, R.id.login_yan_zheng_ma, phone);
        // The button text turning into a number from 50 to 59 shows that the countdown has
        // started.
        Backend.waitUntil(() -> text(login.getWindow().getDecorView(), R.id.login_yan_zheng_ma).matches("5\\d"));
        type(login, R.id.edt_pass_words, code);
        click(login.getWindow().getDecorView(), R.id.txt_login);
        waitToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, backend.server.userById(prefsId(login)).phone);
        // The newly created account is expected to get id "2".
        assertEquals("2", prefsId(login));
        Backend.waitUntil(() -> phone.equals(PushAgent.getInstance(login).getAlias()));
        // Hands LoginActivity's RESULT_OK back to MainActivity through the peeked intent; only
        // then is the person center expected to open.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        follow(main, PersonCenterActivity.class);
    }

    @Test
    public void loginRefusesWrongCodeEmptyFieldsAndMalformedPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        click(root, R.id.txt_login);
        // Local checks show their toast at once, so the latest toast is read directly. The
        // wrong-code case needs the server, so it uses waitToast instead.
        assertEquals("手机号或验证码为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.n_p, "1380000");
        click(root, R.id.login_yan_zheng_ma);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.n_p, DEMO);
        type(login, R.id.edt_pass_words, "1234");
        click(root, R.id.txt_login);
        waitToast("验证码不正确");
        assertFalse(login.isFinishing());
        // A refused login leaves the activity open and the stored id at "0".
        assertEquals("0", prefsId(login));
    }

    @Test
    public void incomingSmsFillsTheLoginCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.n_p, DEMO);
        String code = askCode(backend, login, R.id.login_yan_zheng_ma, DEMO);
        // The code sits among other words; the screen is expected to pick it out of the message
        // and fill the code field.
        receiveSms("FriedRice verification number " + code + " valid ten minutes");
        Backend.waitUntil(() -> code.equals(text(login.getWindow().getDecorView(), R.id.edt_pass_words)));
        click(login.getWindow().getDecorView(), R.id.txt_login);
        waitToast("登录成功");
        // The demo number logs in as the existing id "1", so no account is created.
        assertEquals("1", prefsId(login));
    }

    @Test
    public void protocolLinkOpensTheProtocol() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.txt_user_tcp);
        AccountProtocolActivity protocol = follow(login, AccountProtocolActivity.class);
        assertTrue(protocol.getWindow().getDecorView().isShown());
    }

    @Test
    public void wechatLoginWithUnknownOpenidBindsAPhoneAndLogsIn() throws Exception {
        String phone = "13700001111";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        click(root, R.id.btn_wei_xin_login);
        // The toast shows that the WeChat client counts as absent here, and the latest dialog is
        // expected not to be showing.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unknown openid switches the screen to phone binding: the login button reads 绑定手机号 and
        // the WeChat button is hidden.
        wechatCallback("wx-new");
        Backend.waitUntil(() -> "绑定手机号".equals(text(root, R.id.txt_login)));
        assertEquals(View.GONE, root.findViewById(R.id.btn_wei_xin_login).getVisibility());
        type(login, R.id.n_p, phone);
        String code = askCode(backend, login, R.id.login_yan_zheng_ma, phone);
        type(login, R.id.edt_pass_words, code);
        click(root, R.id.txt_login);
        waitToast("登录成功");
        // Binding stores the openid on the account for that phone and logs in as that account.
        assertEquals("wx-new", backend.server.user(phone).openid);
        assertEquals(backend.server.user(phone).id, prefsId(login));
    }

    @Test
    public void wechatKnownOpenidLogsInAndABoundPhoneCannotBeBoundAgain() throws Exception {
        // Gives the demo user an openid so the first callback matches an existing account.
        backend.server.user(DEMO).openid = "wx-demo";
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).addAlias(null, null);
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        click(login.getWindow().getDecorView(), R.id.btn_wei_xin_login);
        wechatCallback("wx-demo");
        waitToast("登录成功");
        assertEquals("1", prefsId(login));
        Backend.waitUntil(() -> DEMO.equals(PushAgent.getInstance(login).getAlias()));
        // Destroyed so that only one LoginActivity is alive when the second callback is broadcast.
        first.destroy();

        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = other.getWindow().getDecorView();
        click(root, R.id.btn_wei_xin_login);
        wechatCallback("wx-other");
        Backend.waitUntil(() -> "绑定手机号".equals(text(root, R.id.txt_login)));
        type(other, R.id.n_p, DEMO);
        click(root, R.id.login_yan_zheng_ma);
        // Asking for a code for a phone that already has an openid is refused, and no code is
        // issued for it.
        waitToast("该手机号已绑定微信");
        assertNull(backend.server.lastCode(DEMO));
    }

    @Test
    public void changePhoneFromPersonCenter() throws Exception {
        String phone = "13600002222";
        PersonCenterActivity center = personCenter();
        click(center.getWindow().getDecorView(), R.id.ll_come_back);
        // The exit area opens a popup whose update-phone button leads to UpdatePhoneNumActivity.
        click(popup().getContentView(), R.id.btn_exit_update_phone);
        UpdatePhoneNumActivity update = follow(center, UpdatePhoneNumActivity.class);
        View root = update.getWindow().getDecorView();
        // The old-number field is filled asynchronously with the logged-in user's number, hence
        // the wait.
        Backend.waitUntil(() -> DEMO.equals(text(root, R.id.edt_phone_number_old)));
        String oldCode = askCode(backend, update, R.id.login_yan_zheng_ma_old, DEMO);
        type(update, R.id.edt_phone_number_new, phone);
        String newCode = askCode(backend, update, R.id.login_yan_zheng_ma_new, phone);
        type(update, R.id.edt_code_old, oldCode);
        type(update, R.id.edt_code_new, newCode);
        click(root, R.id.btn_update_phone_submit);
        waitToast("修改成功");
        assertTrue(update.isFinishing());
        // The account keeps id "1" under the new number, and the old number no longer finds any
        // user.
        assertEquals("1", backend.server.user(phone).id);
        assertNull(backend.server.user(DEMO));
    }

    @Test
    public void changePhoneRefusesMismatchedOldMalformedNewAndEmptyFields() throws Exception {
        Backend.login("1");
        UpdatePhoneNumActivity update = Robolectric.buildActivity(UpdatePhoneNumActivity.class).setup().get();
        View root = update.getWindow().getDecorView();
        Backend.waitUntil(() -> DEMO.equals(text(root, R.id.edt_phone_number_old)));
        // A number that differs from the prefilled one is refused with a toast.
        type(update, R.id.edt_phone_number_old, "13800000001");
        click(root, R.id.login_yan_zheng_ma_old);
        assertEquals("您输入的手机号码不匹配", ShadowToast.getTextOfLatestToast());
        type(update, R.id.edt_phone_number_new, "2360000");
        click(root, R.id.login_yan_zheng_ma_new);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btn_update_phone_submit);
        assertEquals("手机号或验证码为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before checking that no code was issued
        // and the account is unchanged.
        Backend.settle(300);
        assertNull(backend.server.lastCode(DEMO));
        assertEquals("1", backend.server.user(DEMO).id);
    }

    @Test
    public void logoutClearsPrefsAndPushMessagesThenPersonCenterNeedsLogin() throws Exception {
        Backend.login("1");
        JPushDBUtil db = JPushDBUtil.getInstance(RuntimeEnvironment.getApplication());
        db.deleteAll();
        JPushInfo push = new JPushInfo();
        push.setTime(1000);
        push.setTitle("来自好想速递的通知");
        push.setContent("午餐已送达");
        // One known push row is seeded so that logout's clearing of the table can be seen.
        db.insert(push);
        assertEquals(1, db.queryAll().size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.imb_main_personal_center);
        PersonCenterActivity center = follow(main, PersonCenterActivity.class);
        Backend.waitUntil(() -> "100.00".equals(text(center.getWindow().getDecorView(), R.id.txt_yu_e)));
        click(center.getWindow().getDecorView(), R.id.ll_come_back);
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.btn_exit_remove_weixin).getVisibility());
        click(popup().getContentView(), R.id.ok_exit);
        // Logout takes two popups: ok_exit first, then the confirm button.
        click(popup().getContentView(), R.id.btn_exit_user_ok);
        assertTrue(center.isFinishing());
        // Logout resets the stored id to "0" and empties the push table.
        assertEquals("0", prefsId(center));
        assertEquals(0, db.queryAll().size());
        // With the id at "0", the same main-menu button now leads to login instead of the person
        // center.
        click(main.getWindow().getDecorView(), R.id.imb_main_personal_center);
        follow(main, LoginActivity.class);
    }
}
