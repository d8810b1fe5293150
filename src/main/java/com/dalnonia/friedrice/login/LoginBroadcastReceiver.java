/*
 * Forwards broadcasts that carry the login action to one listener registered through the setter,
 * and ignores all other actions.
 */
package com.dalnonia.friedrice.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收登陆广播，并转发给已设置的监听器
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {

    public static final String LOGIN_ACTION = "com.sky.city.broadcastreceiver.action.LOGIN_ACTION";
    /**
     * Static, so one listener is shared by every receiver instance, and the setter on any instance
     * replaces it for all of them.
     */
    private static MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LOGIN_ACTION)) {
            mMessageListener.onReceived(intent);
        }
    }

    public void setOnReceivedMessageListener(MessageListener messageListener){
        mMessageListener = messageListener;
    }

    public interface MessageListener{
        void onReceived(Intent receivedIntent);
    }
}
