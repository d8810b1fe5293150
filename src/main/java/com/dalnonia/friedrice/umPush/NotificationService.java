/*
 * A service that does no work when started and refuses binding. START_STICKY asks the system to
 * recreate it if it is killed while started.
 */
package com.dalnonia.friedrice.umPush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送的 topic "appName:startService" 启动、"appName:stopService" 停止的服务；启动后一直运行到被停止
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
