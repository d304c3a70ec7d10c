// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls; nothing is sent.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbBitmap;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbBitmap = bitmap;
    }
}
