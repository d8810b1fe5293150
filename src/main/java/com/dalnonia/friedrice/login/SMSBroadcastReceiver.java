/*
 * On an SMS-received broadcast, rebuilds the message text from the PDUs in the intent and passes
 * it to the listener set by setOnReceivedMessageListener.
 */
package com.dalnonia.friedrice.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 收到短信时把短信内容交给监听者（用来自动填写验证码）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Returns without action for any other broadcast action, for a broadcast with no extras,
        // or when no listener is set; a text that arrives before a listener is registered is
        // dropped.
        if (!SMS_RECEIVED_ACTION.equals(intent.getAction()) || extras == null
                || mMessageListener == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        String format = intent.getStringExtra("format");
        // 长短信分成多段，拼起来
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            // Each PDU is decoded using the intent's format extra. A part that decodes to null is
            // skipped, and the remaining parts are joined in arrival order.
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (sms != null) {
                body.append(sms.getMessageBody());
            }
        }
        mMessageListener.onReceived(body.toString());
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
