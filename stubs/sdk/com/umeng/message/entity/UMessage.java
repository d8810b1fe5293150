// Stand-in for the Umeng push SDK's UMessage (the real SDK is not available here).
// Reads the fields the app uses from the pushed message JSON; a missing one stays null.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String title;
    public String text;
    public String ticker;
    public String msg_id;
    public String custom;

    public UMessage(JSONObject json) {
        title = json.optString("title", null);
        text = json.optString("text", null);
        ticker = json.optString("ticker", null);
        msg_id = json.optString("msg_id", null);
        custom = json.optString("custom", null);
    }
}
