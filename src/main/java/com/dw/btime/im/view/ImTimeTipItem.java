/*
 * Holds a chat time divider whose text ConfigDateUtils.getTimeSpan formats once from createTime at
 * construction and is not refreshed here.
 */
package com.dw.btime.im.view;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.utils.ConfigDateUtils;

public class ImTimeTipItem extends BaseItem {
    public String content;
    public ImTimeTipItem(Context context, int type, long createTime) {
        super(type);
        content = ConfigDateUtils.getTimeSpan(context, createTime);
    }
}
