/*
 * Footer row under an activity's comments that shows a pluralised view-all count; a tap sends the
 * stored activity id to the OnCommentClickListener with cid 0 and true.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.view.ActiListItemView;

public class ActivityCommentMoreItemView extends TextViewEx {
    private long actId;
    private ActiListItemView.OnCommentClickListener commentClickListener;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public ActivityCommentMoreItemView(Context context) {
        super(context);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commentClickListener != null){
                    commentClickListener.onCommentClick(actId, 0, true);
                }
            }
        });
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    /**
     * cnt both selects the plural form and fills the format argument, so cnt 5 uses the form for 5
     * with 5 inserted. The click listener and the 15 sp size come from onFinishInflate, not from
     * here.
     */
    public void setInfo(int cnt, long id){
        actId = id;
        setText(getResources().getQuantityString(R.plurals.str_comment_view_all, cnt, cnt));
    }

    public void changeLargeTextSize() {

    }
}
