// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls; nothing is sent.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject extends BaseMediaObject {
    public Uri coverPath;
    public Uri videoPath;
}
