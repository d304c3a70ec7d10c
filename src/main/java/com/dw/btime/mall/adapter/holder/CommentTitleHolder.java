/*
 * Binds the comment section header. A negative count is clamped to 0, and one of two arrow views
 * is shown depending on whether any comments exist. The title uses defaultStr when it is
 * non-empty, and otherwise a formatted string with the count.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.CommentTitleItem;

public class CommentTitleHolder extends BaseRecyclerHolder {
    private TextView titleText;
    private View arrowIv;
    private View arrowTv;
    public CommentTitleHolder(View itemView) {
        super(itemView);
        titleText = findViewById(R.id.tv_title);
        arrowIv = findViewById(R.id.arrow_iv);
        arrowTv = findViewById(R.id.arrow_tv);
    }

    public void setInfo(CommentTitleItem commentTitleItem) {
        // The clamp writes 0 back into the item itself, so later readers of mCommentCount also see
        // 0.
        if (commentTitleItem.mCommentCount < 0) {
            commentTitleItem.mCommentCount = 0L;
        }
        if (commentTitleItem.mCommentCount > 0) {
            DWViewUtils.setViewVisible(arrowTv);
            DWViewUtils.setViewGone(arrowIv);
        } else {
            DWViewUtils.setViewVisible(arrowIv);
            DWViewUtils.setViewGone(arrowTv);
        }
        if(!TextUtils.isEmpty(commentTitleItem.defaultStr)){
            titleText.setText(commentTitleItem.defaultStr);
        }else{
            // For example, a count of 12 is passed as the argument of the comment-title format
            // string.
            titleText.setText(getResources().getString(R.string.str_mall_detail_comment_title, commentTitleItem.mCommentCount));
        }

    }
}
