/*
 * Reports whether a service runs by scanning ActivityManager's running services for an exact,
 * case-sensitive class-name match.
 */
package com.dalnonia.friedrice.umPush;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

/**
 * 推送用到的工具方法
 */
public class Helper {

    /**
     * 服务是否正在运行
     *
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry rather than a capped number. Since Android 8.0,
        // getRunningServices returns only the caller's own services.
        for (RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
