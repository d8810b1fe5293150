/*
 * Receives push messages from the Umeng push SDK, shows each one as a notification and stores it
 * in the local push table. It then reports the message to the SDK as clicked and starts or stops
 * NotificationService on command. onMessage parses the intent's body as JSON into a UMessage and
 * takes the current row count from JPushDBUtil as the notification id. It posts the notification
 * and then inserts a JPushInfo with the same id, so the stored row and the shown notification can
 * be matched. Any failure along the way, such as bad JSON or a missing topic, is caught and
 * logged, and the remaining steps are skipped.
 */
package com.dalnonia.friedrice.umPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.utils.LogUtils;
import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 推送消息，推送消息的客户端
 */
public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();
    
    /**
     * These two titles decide the is_message flag stored for a message: 1 for the first title, 0
     * for the second.
     */
    public static String messageTitle = "来自好想速递的通知";
    public static String estimateTitle = "完成评价获得更好的服务";
    
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("onCreate", "当推送的服务启动的时候");
    }
    
    /**
     * 处理推送过来的消息
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            System.err.println("message=" + message);
            System.err.println("_________________收到推送过来的消息____________________");
            String title = msg.title;
            String text = msg.text;

            JPushDBUtil rDBUtil = JPushDBUtil.getInstance(context);
            JPushInfo jpushInfo = new JPushInfo();
            // The id is the number of messages stored before this one. For example, with 3 rows
            // already stored, the new notification gets id 3.
            int notifaction_id = rDBUtil.queryAll().size();
            // 发送到通知栏的通知！~~
            showNotification(R.drawable.logo, msg.ticker, title, text, context,
                                            notifaction_id);
            jpushInfo.setNotifactionId(notifaction_id);
            
            // A title that matches neither constant leaves is_message unset here.
            if(messageTitle.equals(title)){
                jpushInfo.setIsMessage(1);
            } else if(estimateTitle.equals(title)) {
                jpushInfo.setIsMessage(0);
            }
            // Time is the moment of receipt in milliseconds, which JPushDBUtil uses to sort
            // messages and to delete single ones.
            jpushInfo.setTime(System.currentTimeMillis());
            jpushInfo.setContent(text);
            jpushInfo.setTitle(title);
            jpushInfo.setMsgId(msg.msg_id);
            System.err.println("...........................");
            System.err.println("info = "+jpushInfo);
            System.err.println("...........................");
            // Messages without text are shown as notifications but not stored.
            if(text != null){
                rDBUtil.insert(jpushInfo);
            }
            // 推送消息的反馈（点击了或者忽略了）
            boolean isClickOrDismissed = true;
            if (isClickOrDismissed) {
                // 点击了消息,点击了通知栏消息或者点击后取消消息
                UTrack.getInstance(getApplicationContext())
                                .trackMsgClick(msg);
                System.err.println("isClickOrDismissed =   "
                                + isClickOrDismissed);
            } else {
                System.err.println("isClickOrDismissed =   "
                                + isClickOrDismissed);
                // 忽略了消息，清除通知栏信息或者忽略推送的消息
                UTrack.getInstance(getApplicationContext())
                                .trackMsgDismissed(msg);
            }
            // 用户自定义行为
            JSONObject msgJson = new JSONObject(msg.custom);
            // The custom field must itself be a JSON object with a topic key. getString throws
            // when the key is absent, which ends processing in the catch block.
            String topic = msgJson.getString("topic");
            Log.e(TAG, "topic=" + topic);
            // appName:startService starts NotificationService only if Helper reports that it is
            // not already running. appName:stopService stops it only if it is running. Any other
            // topic does nothing.
            if (topic != null && topic.equals("appName:startService")) {
                // 开始服务
                if (!Helper.isServiceRunning(context,
                                NotificationService.class.getName())) {
                    Intent intent2 = new Intent();
                    intent2.setClass(context, NotificationService.class);
                    context.startService(intent2);
                }
            } else if (topic != null && topic.equals("appName:stopService")) {
                // 停止服务
                if (Helper.isServiceRunning(context,
                                NotificationService.class.getName())) {
                    Intent intent3 = new Intent();
                    intent3.setClass(context, NotificationService.class);
                    context.stopService(intent3);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * 给通知栏发送通知的方法!
     * 
     * @param icon
     *            图标
     * @param tickertext
     *            提示内容
     * @param title
     *            标题
     * @param text
     *            消息内容
     * @param context
     * @param notify_id
     *            notification id
     */
    @SuppressWarnings("deprecation")
    public void showNotification(int icon, String tickertext, String title,
                    String text, Context context, int notify_id) {
        
        // notification manager
        NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = new Notification(icon, tickertext,
                        System.currentTimeMillis());
        
        // notification options
        notification.defaults = Notification.DEFAULT_ALL;
        
        notification.priority = Integer.MAX_VALUE;
        // Specific Intent点击后的意图，跳转界面
        PendingIntent pt = PendingIntent.getActivity(context, 0, new Intent(
                        context, StartPageActivity.class), 0);
        notification.setLatestEventInfo(context, title, text, pt);
        // Because the id is also saved with the stored row, the notification can later be
        // cancelled by that id.
        manager.notify(notify_id, notification);
        
    }
}
