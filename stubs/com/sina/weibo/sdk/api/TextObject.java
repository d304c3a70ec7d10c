// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls; nothing is sent.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
