/*
 * Checks how pushed messages are handled by starting the push intent service directly with a JSON
 * body. Each test then inspects the posted notifications, the rows saved through JPushDBUtil, or
 * the services started and stopped for topic messages. The push helpers build the body from title,
 * text, ticker and msg_id, plus an optional custom field that carries a topic. PushAgent and
 * JPushDBUtil keep static instances, so a @Before step clears both by reflection before each test.
 * The last test covers registration when the splash is created and the alias set after an SMS-code
 * login.
 */
package com.dalnonia.friedrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.umPush.JPushDBUtil;
import com.dalnonia.friedrice.umPush.JPushInfo;
import com.dalnonia.friedrice.umPush.MyPushIntentService;
import com.dalnonia.friedrice.umPush.NotificationService;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Push messages through the Umeng stand-in: notification, local storage, service topics, registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric records notifications posted through this manager, and the tests read them back
     * by id.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The app lives in one process; each test gets a fresh application, so the singletons start over. */
    @Before
    public void freshSingletons() throws Exception {
        // Nulls the static field named instance in each class, so the next getInstance builds
        // against this test's application instead of reusing the previous test's.
        for (String[] f : new String[][] {{PushAgent.class.getName(), "instance"}, {JPushDBUtil.class.getName(), "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Delivers a push as the service does: the intent service is started with extra body. */
    @SuppressWarnings("unchecked")
    private void push(Class<?> service, String body) {
        Class<IntentService> c = (Class<IntentService>) service;
        // Running create, handleIntent and destroy performs one onHandleIntent call before this
        // method returns.
        Robolectric.buildIntentService(c, new Intent(app, c).putExtra("body", body)).create().handleIntent().destroy();
    }

    private void push(String title, String text, String topic) throws Exception {
        // msg_id is m plus the title, so two pushes with one title carry one id; the counting test
        // still stores both.
        JSONObject m = new JSONObject().put("title", title).put("text", text).put("ticker", "新消息").put("msg_id", "m" + title);
        // A null topic leaves the custom key out of the body, because org.json's put with a null
        // value removes the name.
        push(MyPushIntentService.class, m.put("custom", topic == null ? null : new JSONObject().put("topic", topic).toString()).toString());
    }

    private List<JPushInfo> rows() {
        return JPushDBUtil.getInstance(app).queryAll();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text null instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void messageShowsNotificationOpeningAppAndIsStored() throws Exception {
        // Creating the splash registers the push agent, whose service class the next push then
        // uses.
        Robolectric.buildActivity(StartPageActivity.class).create();
        long before = System.currentTimeMillis();
        push(PushAgent.getInstance(app).getPushIntentServiceClass(),
                "{\"title\":\"来自好想速递的通知\",\"text\":\"午餐已送达\",\"ticker\":\"新消息\",\"msg_id\":\"uu1\"}");

        // The first notification gets id 0, the same notification id that is stored in its row
        // below.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("来自好想速递的通知", text(n, Notification.EXTRA_TITLE));
        assertEquals("午餐已送达", text(n, Notification.EXTRA_TEXT));
        assertEquals(StartPageActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        JPushInfo row = rows().get(0);
        assertEquals(1, rows().size());
        assertTrue(row.getTime() >= before && row.getTime() <= System.currentTimeMillis());
        // isMessage is 1 for this title and the stored notification id is 0.
        assertEquals("来自好想速递的通知|午餐已送达|uu1|1|0", row.getTitle() + "|" + row.getContent() + "|"
                + row.getMsgId() + "|" + row.getIsMessage() + "|" + row.getNotifactionId());
    }

    @Test
    public void notificationIdCountsStoredRowsIsMessageByTitleAndTextlessIsShownNotStored() throws Exception {
        push(MyPushIntentService.messageTitle, "a", null);
        push(MyPushIntentService.estimateTitle, "b", null);
        // A push without text is still shown, here as notification id 2, but it is not stored,
        // leaving two rows.
        push("无正文", null, null);
        assertEquals("无正文", text(shadowOf(nm).getNotification(2), Notification.EXTRA_TITLE));
        assertEquals(2, rows().size());
        push(MyPushIntentService.messageTitle, "c", null);

        // The textless push and c both got id 2 because the id is the number of stored rows, which
        // stayed at two. So c replaced it and three notifications remain.
        assertEquals(3, shadowOf(nm).size());
        assertEquals("c", text(shadowOf(nm).getNotification(2), Notification.EXTRA_TEXT));
        List<JPushInfo> rows = rows();
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("abc".substring(i, i + 1), rows.get(i).getContent());
            assertEquals(i, rows.get(i).getNotifactionId());
            // isMessage is 1 for messageTitle pushes and 0 for the estimateTitle push at index 1.
            assertEquals(i == 1 ? 0 : 1, rows.get(i).getIsMessage());
        }
    }

    @Test
    public void malformedOrMissingBodyChangesNothing() throws Exception {
        push(MyPushIntentService.messageTitle, "a", null);
        // A truncated body and a missing body each add neither a notification nor a row.
        push(MyPushIntentService.class, "{\"title\":");
        push(MyPushIntentService.class, null);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(1, rows().size());
    }

    private void runningServices(boolean running) {
        // Sets the running-services list the ActivityManager reports to hold either
        // NotificationService alone or nothing.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    @Test
    public void topicsStartAndStopNotificationService() throws Exception {
        // With no service reported running, the start topic starts NotificationService.
        push("服务", null, "appName:startService");
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        runningServices(true);
        // Once it is reported running, the stop topic stops it.
        push("服务", null, "appName:stopService");
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void topicsOnlyActWhenRunningStateCallsForIt() throws Exception {
        runningServices(true);
        // startService is ignored while the service runs, stopService while it does not, and an
        // unknown action after appName: does nothing.
        push("服务", null, "appName:startService");
        runningServices(false);
        push("服务", null, "appName:stopService");
        push("服务", null, "appName:other");
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void startRegistersAndLoginSetsAliasToPhone() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        // The agent is disabled until the splash is created.
        assertFalse(agent.isEnabled());
        Robolectric.buildActivity(StartPageActivity.class).create();
        assertTrue(agent.isEnabled());
        assertEquals(MyPushIntentService.class, agent.getPushIntentServiceClass());

        String phone = "13912345678";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.n_p)).setText(phone);
        login.findViewById(R.id.login_yan_zheng_ma).performClick();
        // The code is read from the server's record of the last code sent to this phone.
        Backend.waitUntil(() -> backend.server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_pass_words)).setText(backend.server.lastCode(phone));
        login.findViewById(R.id.txt_login).performClick();
        // Once login completes the alias becomes the phone number, and the stored id matches the
        // server user's.
        Backend.waitUntil(() -> phone.equals(agent.getAlias()));
        assertEquals(backend.server.user(phone).id, app.getSharedPreferences("test", 0).getString("id", null));
    }
}
