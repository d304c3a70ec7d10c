/*
 * A row for one recommended user showing the avatar, name, level label, a description line and a
 * follow button. setInfo fills the texts and button state from a CommunityUserItem and stores the
 * uid and tracking info that a follow tap reports to OnRecommUserClickListener. The avatar arrives
 * through the ITarget callbacks, and a default image stands in when no drawable is delivered.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityFollowRecommUserItemView extends RelativeLayout implements ITarget<Drawable> {

    private ImageView avatarIv;
    private TextView followTv;
    private TextView userNameTv;
    private TextView userDesTv;
    /**
     * Copied from the item in setInfo and read when the follow button is tapped, so the click
     * reports whichever user was bound last.
     */
    private long userId;
    private String logTrackInfo;
    private OnRecommUserClickListener listener;

    public CommunityFollowRecommUserItemView(Context context) {
        this(context, null);
    }

    public CommunityFollowRecommUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityFollowRecommUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.community_follow_recomm_user_item, this);
        initViews();
    }

    private void initViews() {
        avatarIv = findViewById(R.id.im_avatar);
        userNameTv = findViewById(R.id.tv_user_name);
        userDesTv = findViewById(R.id.tv_user_des);
        followTv = findViewById(R.id.tv_follow);
    }

    public void setInfo(CommunityUserItem info, OnRecommUserClickListener listener) {
        if (info == null) {
            // A null item makes the row INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            setVisibility(INVISIBLE);
            return;
        }
        this.listener = listener;
        userId = info.uid;
        logTrackInfo = info.logTrackInfoV2;
        if (!TextUtils.isEmpty(info.displayName)) {
            DWViewUtils.setTextView(userNameTv, info.displayName.trim());
        } else {
            DWViewUtils.setTextView(userNameTv, "");
        }

        // The description prefers the level name, then falls back to the baby-age text from the
        // birth date and type, and finally to an empty string.
        if (!TextUtils.isEmpty(info.levelName)) {
            DWViewUtils.setTextView(userDesTv, info.levelName);
        } else {
            String babyAge = ConfigDateUtils.getBabyAge(getContext(), info.babyBirth, info.babyType);
            if (!TextUtils.isEmpty(babyAge)) {
                DWViewUtils.setTextView(userDesTv, babyAge);
            } else {
                DWViewUtils.setTextView(userDesTv, "");
            }
        }

        // Called after the name text is set, so the label is applied to the final name view.
        ProviderCommunityUtils.setLevelLabel(userNameTv, info.level);
        if (info.avatarItem != null) {
            // Requests a 48 dp square avatar by writing the display size onto the item's avatar
            // FileItem.
            info.avatarItem.displayHeight = BTScreenUtils.dp2px(getContext(), 48);
            info.avatarItem.displayWidth = BTScreenUtils.dp2px(getContext(), 48);
        }
        followTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityFollowRecommUserItemView.this.listener != null) {
                    CommunityFollowRecommUserItemView.this.listener.onFollowRecommUser(userId, logTrackInfo);
                }
            }
        });

        // A followed user gets a disabled button with no background or padding and the followed
        // text. Otherwise the button is re-enabled with 14 dp side padding and the follow
        // background. Both branches set every property, so a recycled row never keeps stale
        // styling.
        if (info.isFollowed) {
            followTv.setEnabled(false);
            followTv.setText(R.string.str_community_recomm_user_has_followed);
            followTv.setBackground(null);
            followTv.setPadding(0, 0, 0, 0);
            followTv.setTextColor(getResources().getColor(R.color.text_prompt_2));
        } else {
            followTv.setEnabled(true);
            followTv.setText(R.string.str_community_recomm_user_follow);
            followTv.setPadding(BTScreenUtils.dp2px(followTv.getContext(), 14), 0,
                    BTScreenUtils.dp2px(followTv.getContext(), 14), 0);
            followTv.setTextColor(getResources().getColor(R.color.text_Y1));
            followTv.setBackgroundResource(R.drawable.bg_community_follow_btn);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void loadPlaceholder(Drawable target, int downloaderId) {
        loadResult(null, downloaderId);
    }

    @Override
    public void loadError(Drawable target, int downloaderId) {
        loadResult(null, downloaderId);
    }

    @Override
    public void loadResult(Drawable target, int downloaderId) {
        // A null drawable, as passed by the placeholder and error callbacks, shows the default
        // avatar resource.
        if (avatarIv == null)
            return;
        if (target != null) {
            avatarIv.setImageDrawable(target);
        } else {
            avatarIv.setImageResource(R.drawable.ic_relative_default_f1);
        }
    }

    public interface OnRecommUserClickListener {
        void onFollowRecommUser(long uid, String logTrackInfo);

        void onFollowAllRecommUser();
    }
}
