// Stand-in for the Umeng push SDK's registration callback (the real SDK is not available here).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
