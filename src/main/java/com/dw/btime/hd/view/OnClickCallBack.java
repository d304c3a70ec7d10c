/*
 * Callback contract that receives the BaseItem that was clicked.
 */
package com.dw.btime.hd.view;

import com.dw.btime.base_library.base.BaseItem;

public interface OnClickCallBack {
    void onClickCallBack(BaseItem baseItem);
}
