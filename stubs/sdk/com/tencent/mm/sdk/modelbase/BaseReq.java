// Stand-in for the WeChat open SDK's request supertype (the real SDK is not available here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
