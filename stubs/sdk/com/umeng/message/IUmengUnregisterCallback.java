// Stand-in for the Umeng push SDK's unregistration callback (the real SDK is not available here).
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
