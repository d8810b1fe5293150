// Stand-in for the Umeng push SDK's UMessage (the real SDK is not available here).
// Reads the fields the app uses from the pushed message JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String title;
    public String text;
    public String ticker;
    public String msg_id;
    public String custom;

    public UMessage(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
        ticker = json.optString("ticker");
        msg_id = json.optString("msg_id");
        custom = json.optString("custom");
    }
}
