// Stand-in for the WeChat open SDK's WXMediaMessage (shared content; the real SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;
    public Bitmap thumbImage;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        thumbImage = thumb;
    }

    /** 分享内容的类型（网页等） */
    public interface IMediaObject {
    }
}
