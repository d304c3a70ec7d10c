/*
 * List item holding a comment header: the comments shown under it, their total count and a
 * fallback text, all set by the caller after construction.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallComment;

import java.util.List;

public class CommentTitleItem extends BaseItem {
    public List<MallComment> mComments = null;
    public long mCommentCount;
    /**
     * 默认的文字
     */
    public String  defaultStr;

    public CommentTitleItem(int itemType) {
        super(itemType);
    }
}
