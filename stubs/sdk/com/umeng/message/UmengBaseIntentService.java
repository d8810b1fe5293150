// Stand-in for the Umeng push SDK's UmengBaseIntentService (the real SDK is not available here).
// A push is delivered by starting the service with extra "body" = the message JSON; each intent is
// handed to onMessage on the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    /** 收到推送消息，子类处理 */
    protected void onMessage(Context context, Intent intent) {
    }
}
