/*
 * Posts and removes status-bar notifications through the system NotificationManager.
 * showNotification builds a notification with the legacy constructor and setLatestEventInfo, and
 * tapping it opens MainActivity. The id passed in lets cancelById remove that same notification
 * later, while cancelAll clears every notification the app has posted.
 */
package com.dalnonia.friedrice.umPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalnonia.friedrice.enter.MainActivity;

@SuppressWarnings("deprecation")
public class MyNotificationManage {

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
     * @param notify_id notification id
     */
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
            // Specific Intent
            PendingIntent pt = PendingIntent.getActivity(context, 0, new Intent(
                            context, MainActivity.class), 0);// 点击后的意图，跳转界面
            notification.setLatestEventInfo(context, title, text, pt);
            // Posting with an id that is already shown replaces that notification instead of
            // adding a new one.
            manager.notify(notify_id, notification);

    }
    
    public void cancelById(int id, Context context){
            NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
    }
    
    public void cancelAll(Context context){
            NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
    }
}
