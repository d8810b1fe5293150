/*
 * Drives the pay-password flows under Robolectric against the backend rule's server. Removing the
 * WeChat binding from the person center's exit menu opens a keypad popup, which either sets a
 * first password, entered twice, or checks the existing one. The keypad helper waits until the
 * popup's prompt reads a given text, so each step waits on what the screen shows rather than on a
 * fixed delay. User records are seeded on the server before any screen opens and read back
 * afterwards to check what the app sent. The SMS reset test also captures System.err while the new
 * password is typed, to check that its digits are not written there.
 */
package com.dalnonia.friedrice;

import static com.dalnonia.friedrice.AccountTest.DEMO;
import static com.dalnonia.friedrice.AccountTest.follow;
import static com.dalnonia.friedrice.AccountTest.personCenter;
import static com.dalnonia.friedrice.Backend.popup;
import static com.dalnonia.friedrice.Backend.waitToast;
import static com.dalnonia.friedrice.OrderTest.type;
import static com.dalnonia.friedrice.PersonCenterTest.click;
import static com.dalnonia.friedrice.PersonCenterTest.text;
import static com.dalnonia.friedrice.PersonCenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.payPassword.UpdatePayPwdActivity;
import com.dalnonia.friedrice.person.PersonCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Pay password: first set on the keypad, checks, reset by SMS code, WeChat unbinding. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /**
     * A new rule instance is made for each test, and each test seeds its user through
     * backend.server before opening a screen.
     */
    @Rule
    public Backend backend = new Backend();

    /** Waits for the keypad showing this prompt and returns it. */
    static PopupWindow keypad(String prompt) throws Exception {
        // Polls until the current popup is showing and its prompt field reads exactly the given
        // prompt. The field is checked for presence first because text would throw on a popup
        // without it, such as the exit menu.
        Backend.waitUntil(() -> {
            PopupWindow p = popup();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.txt_input_dialog) != null
                    && prompt.equals(text(p.getContentView(), R.id.txt_input_dialog));
        });
        // Reads the popup again instead of keeping the one seen inside the lambda, which cannot
        // assign to an outer local.
        return popup();
    }

    /** Opens the person center's exit menu and taps "解除微信绑定". */
    static PersonCenterActivity removeWeChat() throws Exception {
        PersonCenterActivity center = personCenter();
        // The come-back row opens a popup menu. Its remove-WeChat button is expected to be visible
        // here because the user is still bound; the second test checks that it is gone after
        // unbinding.
        click(center.getWindow().getDecorView(), R.id.ll_come_back);
        View menu = popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_exit_remove_weixin).getVisibility());
        click(menu, R.id.btn_exit_remove_weixin);
        return center;
    }

    @Test
    public void firstPayPasswordIsAskedTwiceAndStoredThenWeChatIsUnbound() throws Exception {
        // A non-empty openid marks the account as bound, and an empty payPassword means none is
        // set, so the keypad asks to set a password instead of checking one.
        backend.server.user(DEMO).openid = "wx-demo";
        backend.server.user(DEMO).payPassword = "";
        removeWeChat();
        PopupWindow keys = keypad("请设置您的账户密码");
        // Toasts are reset before each attempt so the assertion sees the toast raised by this
        // entry, not one left over from the previous one. Each too-simple code is refused and the
        // keypad stays on the set prompt.
        for (String simple : new String[] {"111111", "123456", "654321"}) {
            ShadowToast.reset();
            type(keys, simple);
            assertEquals("密码过于简单", ShadowToast.getTextOfLatestToast());
            type(keys, "xxxxxx");
        }
        // A code that is not too simple moves the keypad on to the confirm prompt.
        type(keys, "147258");
        assertEquals("请再次输入密码", text(keys.getContentView(), R.id.txt_input_dialog));
        // A mismatched confirmation raises a toast and returns to the set prompt, so the next two
        // entries start over from the first step.
        type(keys, "258369");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("请设置您的账户密码", text(keys.getContentView(), R.id.txt_input_dialog));
        type(keys, "147258");
        type(keys, "147258");
        // Only after a matching pair do the password reach the server and the unbinding go
        // through, both checked below.
        waitToast("解除成功");
        assertEquals("147258", backend.server.user(DEMO).payPassword);
        assertEquals("", backend.server.user(DEMO).openid);
    }

    @Test
    public void removeWeChatBindingWithThePayPassword() throws Exception {
        // payPassword is left as the server has it, and the test enters that existing password as
        // 123456.
        backend.server.user(DEMO).openid = "wx-demo";
        PersonCenterActivity center = removeWeChat();
        type(keypad("请输入您的账户密码"), "123456");
        waitToast("解除成功");
        assertEquals("", backend.server.user(DEMO).openid);
        // Reopening the exit menu after unbinding shows the remove button hidden once openid is
        // empty.
        click(center.getWindow().getDecorView(), R.id.ll_come_back);
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.btn_exit_remove_weixin).getVisibility());
    }

    @Test
    public void forgottenPayPasswordIsResetWithAnSmsCode() throws Exception {
        backend.server.user(DEMO).openid = "wx-demo";
        PersonCenterActivity center = removeWeChat();
        // The keypad's forget link starts the reset screen from the person center, and follow
        // builds that screen.
        click(keypad("请输入您的账户密码").getContentView(), R.id.btn_forget_pay_pwd);
        UpdatePayPwdActivity reset = follow(center, UpdatePayPwdActivity.class);
        View root = reset.getWindow().getDecorView();
        // The reset screen fills its phone field with the logged-in number after setup returns, so
        // the test waits for it before overwriting it.
        Backend.waitUntil(() -> DEMO.equals(text(root, R.id.edt_phone_number)));
        type(reset, R.id.edt_phone_number, "13800000001");
        // A number other than the user's own is refused with a toast on this screen.
        click(root, R.id.login_yan_zheng_ma);
        assertEquals("您输入的手机号码不匹配", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_phone_number, DEMO);
        String code = AccountTest.askCode(backend, reset, R.id.login_yan_zheng_ma, DEMO);
        // Picks a code that surely differs from the real one: if the sent code is 0000, 1111 is
        // typed, otherwise 0000.
        type(reset, R.id.edt_code, code.equals("0000") ? "1111" : "0000");
        click(root, R.id.btn_update_pay_pwd_yanzhen);
        waitToast("验证码不正确");
        // Delivering the SMS text makes the screen fill the code field itself, which the next wait
        // checks before confirming.
        AccountTest.receiveSms("FriedRice verification number " + code + " valid ten minutes");
        Backend.waitUntil(() -> code.equals(text(root, R.id.edt_code)));
        click(root, R.id.btn_update_pay_pwd_yanzhen);
        PopupWindow keys = keypad("请设置您的账户密码");
        // Swaps System.err for an in-memory stream while the new password is typed. It is restored
        // in finally so that a failing type call does not leave later tests writing into this
        // buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            type(keys, "147258");
            type(keys, "147258");
        } finally {
            System.setErr(err);
        }
        // Searches for the first four digits rather than the whole code, so a partly written
        // password also fails; the captured log is the failure message.
        assertFalse(log.toString(), log.toString().contains("1472"));
        waitToast("设置成功");
        // A successful set closes the reset screen, and the server holds the new password.
        assertTrue(reset.isFinishing());
        assertEquals("147258", backend.server.user(DEMO).payPassword);
    }
}
