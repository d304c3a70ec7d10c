/*
 * Contract for setting a share view's title, primary actions, secondary actions and font info.
 */
package com.dw.btime.share.view;

public interface IShareView {
    void setTitle(String title);

    void setPrimaryInfo(int... actions);

    void setSecondInfo(int... actions);

    void setFontInfo();
}
