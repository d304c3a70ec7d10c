package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.PostTagBrandUserItem;
import com.dw.btime.community.view.OnUserClickListener;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;

/**
 * Header row for a tag topic showing one user with a follow button. Unlike the banner holder it
 * has no banner, description text or user click, and its follow button does not depend on
 * needFollowBtn. Views are reused, so each shown field is written on every bind.
 */
public class PostTagTopicUserHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView desView;
    private TextView followView;
    /**
     * Stays -1 until a user is bound, so follow clicks are ignored before then; uid starts at 0.
     */
    private int relation = -1;
    private long uid;
    private String logTrackInfo;
    private OnUserClickListener clickFollowListener;
    public void setOnClickFollowListener(OnUserClickListener follow) {
        this.clickFollowListener = follow;
    }

    public PostTagTopicUserHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_topic_user_head_img);
        nameView = itemView.findViewById(R.id.tv_topic_user_name);
        desView = itemView.findViewById(R.id.tv_topic_user_des);
        followView = itemView.findViewById(R.id.tv_topic_user_follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only relation 0 can be followed, matching the enabled button that setInfo sets
                // for that value.
                if (clickFollowListener != null && relation == 0) {
                    clickFollowListener.onClickFollow(uid,logTrackInfo);
                }
            }
        });
    }

    public void setInfo(final CommunityPostTagAttachItem item) {
        if (item == null) {
            return;
        }

        if (item.mBrandUserItem != null){
            logTrackInfo = item.mBrandUserItem.logTrackInfoV2;
        }

        PostTagBrandUserItem brandUserItem = item.mBrandUserItem;
        // With no brand user or no user item, the views keep the previous bind's content.
        if(brandUserItem==null)return;

        CommunityUserItem userItem = brandUserItem.mUserItem;
        if (userItem == null) {
            return;
        }
        relation = userItem.relation;
        uid = userItem.uid;
        if (TextUtils.isEmpty(userItem.displayName)) {
            nameView.setText("");
            DWViewUtils.setViewGone(nameView);
        } else {
            DWViewUtils.setViewVisible(nameView);
            nameView.setText(userItem.displayName);
        }
        String desText = null;
        // Brand accounts and level 201 show their introduction, and other positive levels show the
        // level name. If that is empty and a baby birth date exists, the baby's age as of now is
        // shown.
        if (brandUserItem.brand > 0 || userItem.level == 201L) {
            desText = brandUserItem.introduction;
        } else if (userItem.level > 0) {
            desText = userItem.levelName;
        }
        if (TextUtils.isEmpty(desText)) {
            if (userItem.babyBirth != null) {
                Date dateNow = new Date();
                desText = ConfigUtils.getBabyAge(getContext(), userItem.babyBirth, dateNow, userItem.babyType);
            }
        }
        if (TextUtils.isEmpty(desText)) {
            desView.setText("");
            DWViewUtils.setViewGone(desView);
        } else {
            desView.setText(desText);
            DWViewUtils.setViewVisible(desView);
        }
        // Brand accounts get the brand icon to the right of the name; others get the level label.
        if (brandUserItem.brand > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameView.getContext().getResources().getDrawable(R.drawable.ic_community_brand), null);
        } else {
            ProviderCommunityUtils.setLevelLabel(nameView, userItem.level);
        }
        // Relation 0 shows an enabled "follow" button, and relations 1 and 2 a disabled "followed"
        // one with no background or padding. Any other value hides the button. Each state resets
        // padding, colour, background and enabled for reused views.
        if (userItem.relation == 0) {
            DWViewUtils.setViewVisible(followView);
            followView.setText(R.string.str_community_follow);
            followView.setPadding(
                    followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_left_padding),
                    0,
                    followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_right_padding),
                    0);
            followView.setTextColor(ContextCompat.getColor(followView.getContext(),R.color.text_assist));
            followView.setBackground(followView.getContext().getResources().getDrawable(R.drawable.bg_community_unfollow));
            followView.setEnabled(true);
        } else if (userItem.relation == 1 || userItem.relation == 2) {
            DWViewUtils.setViewVisible(followView);
            followView.setText(R.string.str_community_followed);
            followView.setPadding(0, 0, 0, 0);
            followView.setTextColor(ContextCompat.getColor(followView.getContext(),R.color.text_prompt_2));
            followView.setBackground(new ColorDrawable(0));
            followView.setEnabled(false);
        } else {
            DWViewUtils.setViewGone(followView);
        }
        // Keep this after the relation branches: the signed-in user's own entry never shows a
        // follow button.
        if (userItem.uid == UserDataMgr.getInstance().getUID()) {
            DWViewUtils.setViewGone(followView);
        }
        // These flags and pixel sizes are written into the item's avatar FileItem on every bind,
        // before loading.
        if (userItem.avatarItem != null) {
            userItem.avatarItem.isSquare = true;
            userItem.avatarItem.isAvatar = true;
            userItem.avatarItem.fitType = 2;
            userItem.avatarItem.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_width);
            userItem.avatarItem.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_height);
        }
        // The default avatar goes first, so a reused row does not keep the previous user's picture
        // while loading.
        setAvatarDrawable(null);
        FileItem avatarFileItem = userItem.avatarItem;
        ImageLoaderUtil.loadImage(getContext(), avatarFileItem, getAvatarTarget());
    }

    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable resource, int position) {
            applyResult(resource, position);
        }

        @Override
        public void loadPlaceholder(Drawable resource, int position) {
        }

        // A failed load shows the default avatar; placeholder callbacks are ignored.
        @Override
        public void loadError(Drawable resource, int position) {
            applyResult(null, position);
        }

        private void applyResult(Drawable resource, int position) {
            setAvatarDrawable(resource);
        }

    };

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    private void setAvatarDrawable(Drawable drawable) {
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

}
