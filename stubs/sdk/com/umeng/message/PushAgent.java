// Stand-in for the Umeng push SDK's PushAgent (the real SDK is not available here).
// Keeps the enabled state, alias, tags and the intent-service class in memory; talks to no server.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
    private volatile boolean enabled;
    private volatile String alias;
    private volatile Class<?> pushIntentServiceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    /** 开启推送，并把本进程的设备 token 交给回调 */
    public void enable(IUmengRegisterCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onRegistered(deviceToken);
        }
    }

    public void setDebugMode(boolean debug) {
    }

    public void onAppStart() {
    }

    public void setPushIntentServiceClass(Class<?> clazz) {
        pushIntentServiceClass = clazz;
    }

    public boolean addAlias(String alias, String type) {
        this.alias = alias;
        return true;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAlias() {
        return alias;
    }

    public Class<?> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }
}
