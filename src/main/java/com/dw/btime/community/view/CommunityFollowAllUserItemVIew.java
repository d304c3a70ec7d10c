/*
 * A one-button row that, when tapped, asks the listener from CommunityFollowRecommUserItemView to
 * follow all recommended users. The layout is inflated into the view in the constructor, and
 * setInfo connects the button to the listener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.community.R;

public class CommunityFollowAllUserItemVIew extends LinearLayout {

    private TextView followAllTv;

    CommunityFollowRecommUserItemView.OnRecommUserClickListener clickListener;

    public CommunityFollowAllUserItemVIew(Context context) {
        this(context, null);
    }

    public CommunityFollowAllUserItemVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityFollowAllUserItemVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.community_follow_recomm_all_user_item, this);
        followAllTv = findViewById(R.id.tv_follow_all);
    }

    /**
     * The listener is stored in a field and read at click time, so a later setInfo call changes
     * which listener is notified. A null listener makes taps do nothing.
     */
    public void setInfo(CommunityFollowRecommUserItemView.OnRecommUserClickListener listener) {

        this.clickListener = listener;
        followAllTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onFollowAllRecommUser();
            }
        });
    }
}
