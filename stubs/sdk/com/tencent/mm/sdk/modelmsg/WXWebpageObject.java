// Stand-in for the WeChat open SDK's WXWebpageObject (a shared web page; the real SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
