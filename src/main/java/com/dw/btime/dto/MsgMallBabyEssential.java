/*
 * Holds the display texts for a mall baby-essentials message: an article title, a top header
 * title, a subtitle, inner-link text, a file value and a background colour. All of them are plain
 * strings with a getter and setter each, and any of them stays null until it is set.
 */
package com.dw.btime.dto;

public class MsgMallBabyEssential {

    /**
     * 文章标题
     */
    private String title;
    /**
     * 页面最顶部标题
     */
    private String headerTitle;

    /**
     * 内链文案
     */
    private String innerUrlTitle;

    /**
     * Stored and returned unchanged; any format expected of it belongs to the code that reads it.
     */
    private String file;

    /**
     * 背景颜色
     */
    private String backgroundColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * subTitle is declared further down the class, and where a field is declared has no effect on
     * these accessors.
     */
    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * 文章二级标题
     */
    private String subTitle;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getInnerUrlTitle() {
        return innerUrlTitle;
    }

    public void setInnerUrlTitle(String innerUrlTitle) {
        this.innerUrlTitle = innerUrlTitle;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
