// Stand-in for the Umeng push SDK's log helper (the real SDK is not available here).
package com.umeng.common.message;

public class Log {

    /** msg 可以为 null（android.util.Log 不接受 null） */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
