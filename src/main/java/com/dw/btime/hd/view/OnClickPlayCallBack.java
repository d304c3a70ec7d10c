/*
 * Single-method callback that receives the BaseItem for a play click on a theme.
 */
package com.dw.btime.hd.view;

import com.dw.btime.base_library.base.BaseItem;

public interface OnClickPlayCallBack {
    void onClickThemePlay(BaseItem baseItem);
}
