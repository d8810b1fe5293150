// Stand-in for the Umeng push SDK's UTrack (the real SDK is not available here).
// Records message clicks and dismissals locally, as lists of msg ids; sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    private final List<String> clickedMsgIds = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> dismissedMsgIds = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clickedMsgIds.add(msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        dismissedMsgIds.add(msg.msg_id);
    }
}
