/*
 * Text share content: a description plus an optional title, which stays null with the one-argument
 * constructor.
 */
package com.dw.share.obj;

public class TextObject extends BaseObject {

    private String mTitle;
    private String mDes;

    public TextObject(String text) {
        this.mDes = text;
    }

    public TextObject(String text, String title) {
        this.mDes = text;
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDes() {
        return mDes;
    }
}
