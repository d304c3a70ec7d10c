/*
 * Binds one post-tag attachment, a video thumbnail with an optional brand-user row, into a
 * RecyclerView holder. setInfo writes relation, userId and logTrackInfo into fields, and the click
 * listeners set up in the constructor read those fields when a tap happens, so each tap reports
 * whatever the latest bind stored. The thumbnail is sized from the screen width minus the side
 * padding and loaded into thumbTarget. The avatar is loaded into avatarTarget. Both targets show a
 * default image when they get a null drawable. The user and video listeners come in through
 * setters, and while they are null, taps do nothing.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.PostTagBrandUserItem;
import com.dw.btime.community.view.OnUserClickListener;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;

public class PostTagTopicVideoHolder extends BaseRecyclerHolder {
    private ImageView headImage;
    private ImageView thumbnailImage;
    private TextView nameView;
    private MonitorTextView titleView;
    private TextView desView;
    private TextView followView;
    private RelativeLayout userLayout;
    /**
     * Relation of the bound user, copied from CommunityUserItem; -1 when no user is bound. The
     * follow tap acts only when it is 0.
     */
    private int relation = -1;
    /**
     * Uid of the bound user, or 0 when setInfo found no user; both click listeners pass it on.
     */
    private long userId;
    /**
     * Tracking string sent with follow and user clicks; null when no user is bound.
     */
    private String logTrackInfo;
    private OnUserClickListener userClickListener;
    private OnVideoClickListener videoClickListener;

    public PostTagTopicVideoHolder(View itemView) {
        super(itemView);

        headImage = itemView.findViewById(R.id.iv_topic_user_head_img);
        thumbnailImage = itemView.findViewById(R.id.img_topic_tag_video_thumbnail);
        nameView = itemView.findViewById(R.id.tv_topic_user_name);
        titleView = itemView.findViewById(R.id.tv_topic_tag_video_title);
        desView = itemView.findViewById(R.id.tv_topic_user_des);
        followView = itemView.findViewById(R.id.tv_topic_user_follow);
        userLayout = itemView.findViewById(R.id.rl_user);

        // Forwards a follow tap only when relation is 0; in the followed states (1 or 2)
        // bindBrandUser also disables this view.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userClickListener != null && relation == 0){
                    userClickListener.onClickFollow(userId, logTrackInfo);
                }
            }
        });

        // A tap anywhere on the user row opens the user with the id stored by the last bind, even
        // if that id is 0.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userClickListener != null){
                    userClickListener.onClickUser(userId, logTrackInfo);
                }
            }
        });
    }

    public void setOnClickFollowListener(OnUserClickListener listener){
        this.userClickListener = listener;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener){
        this.videoClickListener = listener;
    }

    /**
     * Binds one item. A null item is ignored; without a brand user the user row is hidden and its
     * click data cleared. A null or empty title hides the title view.
     */
    public void setInfo(final CommunityPostTagAttachItem item){
        if(item == null){
            return;
        }

        // Taken from the brand item before the user check, so the branch below must clear it again
        // when mUserItem is null.
        if(item.mBrandUserItem != null){
            logTrackInfo = item.mBrandUserItem.logTrackInfoV2;
        }

        final PostTagBrandUserItem brandUserItem = item.mBrandUserItem;
        // Resetting the click fields here stops a recycled holder from following or opening the
        // previous row's user after the row is hidden.
        if(brandUserItem == null || brandUserItem.mUserItem == null){
            relation = -1;
            userId = 0;
            logTrackInfo = null;
            DWViewUtils.setViewGone(userLayout);
        }else{
            DWViewUtils.setViewVisible(userLayout);
            bindBrandUser(item, brandUserItem);
        }
        // MonitorTextView.setBTText is used for a present title; an empty or null title collapses
        // the view so it takes no space.
        if(!TextUtils.isEmpty(item.title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setBTText(item.title);
        }else{
            titleView.setVisibility(View.GONE);
        }

        // Only the first file item is used. With a null or empty list, fileItem stays null and
        // that null is passed to both FileDataUtils and the loader.
        if(thumbnailImage != null){
            FileItem fileItem = null;
            if(item.fileItemList != null && !item.fileItemList.isEmpty()){
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right);
                // Example: a 1080 px screen with 48 px padding gives displayWidth = 1080 - 2 * 48
                // = 984 px.
                int displayWidth = BTScreenUtils.getScreenWidth(getContext()) - 2 * padding;
                fileItem = item.fileItemList.get(0);
                if(fileItem != null){
                    fileItem.displayWidth = displayWidth;
                    // The height is derived from the fixed width and this fixed ratio, and
                    // adjustViewSizeWithFileItem below then resizes the ImageView to match.
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, displayWidth, 0.32763532f);
                }
            }
            FileDataUtils.adjustViewSizeWithFileItem(thumbnailImage, fileItem);
            // Resets to the thumb colour before the async load, so a recycled view does not show
            // the previous row's frame while loading.
            thumbnailImage.setImageResource(R.color.thumb_color);
            ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
            // The click wrapper comes from DWViewUtils, and the listener gets the item captured at
            // this bind.
            thumbnailImage.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(videoClickListener != null){
                        videoClickListener.onVideoClick(item);
                    }
                }
            }));
        }

    }

    /**
     * Fills the name, description, badge, follow button and avatar for a user that is known to
     * exist; also updates relation and userId for the click listeners.
     */
    private void bindBrandUser(CommunityPostTagAttachItem postTagAttachItem, PostTagBrandUserItem brandUserItem){
        CommunityUserItem userItem = brandUserItem.mUserItem;
        if(userItem != null){
            relation = userItem.relation;
            userId = userItem.uid;
            // An empty display name hides the name view after clearing its text.
            if (TextUtils.isEmpty(userItem.displayName)) {
                nameView.setText("");
                DWViewUtils.setViewGone(nameView);
            } else {
                DWViewUtils.setViewVisible(nameView);
                nameView.setText(userItem.displayName);
            }

            String des = null;
            // The description picks from a chain: brand users and level-201 users get the
            // introduction, other users with a level above 0 get levelName, and a description
            // still empty falls back to the baby age. Example: brand 0, level 0 and a babyBirth
            // set gives the age text computed against the current date.
            if (brandUserItem.brand > 0 || userItem.level == 201) {
                des = brandUserItem.introduction;
            } else {
                if (userItem.level > 0) {
                    des = userItem.levelName;
                }
            }
            // Reached both when no earlier source applied and when the chosen source was itself
            // empty.
            if (TextUtils.isEmpty(des) && userItem.babyBirth != null) {
                des = ConfigUtils.getBabyAge(getContext(), userItem.babyBirth, new Date(), userItem.babyType);
            }
            if (TextUtils.isEmpty(des)) {
                desView.setText("");
                DWViewUtils.setViewGone(desView);
            } else {
                desView.setText(des);
                DWViewUtils.setViewVisible(desView);
            }
            // Brand users get the brand icon drawn to the right of the name; everyone else gets
            // the level label set by ProviderCommunityUtils.
            if(brandUserItem.brand > 0){
                //brand
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        nameView.getContext().getResources().getDrawable(R.drawable.ic_community_brand), null);
            }else {
                ProviderCommunityUtils.setLevelLabel(nameView, userItem.level);
            }
            // Follow button states: hidden when the item asks for no button, a padded enabled
            // follow label for relation 0, a transparent disabled followed label for relation 1 or
            // 2, and hidden for any other value.
            if (!postTagAttachItem.needFollowBtn) {
                DWViewUtils.setViewGone(followView);
            } else {
                if (userItem.relation == 0) {
                    DWViewUtils.setViewVisible(followView);
                    followView.setText(R.string.str_community_follow);
                    followView.setPadding(followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_left_padding), 0,
                            followView.getContext().getResources().getDimensionPixelOffset(R.dimen.community_attn_common_right_padding), 0);
                    followView.setTextColor(ContextCompat.getColor(followView.getContext(),R.color.text_assist));
                    followView.setBackground(followView.getContext().getResources().getDrawable(R.drawable.bg_community_unfollow));
                    followView.setEnabled(true);
                } else if (userItem.relation == 1 || userItem.relation == 2) {
                    DWViewUtils.setViewVisible(followView);
                    followView.setText(R.string.str_community_followed);
                    followView.setPadding(0, 0, 0, 0);
                    followView.setTextColor(ContextCompat.getColor(followView.getContext(), R.color.text_prompt_2));
                    followView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    followView.setEnabled(false);
                } else {
                    DWViewUtils.setViewGone(followView);
                }
            }
            //hide my self follow button
            if (userItem.uid == UserDataMgr.getInstance().getUID()){
                DWViewUtils.setViewGone(followView);
            }

            // Marks the avatar as square and sets its display size from dimens before loading, so
            // the request is sized for the head image.
            if (userItem.avatarItem != null) {
                userItem.avatarItem.isSquare = true;
                userItem.avatarItem.isAvatar = true;
                userItem.avatarItem.fitType = 2;
                userItem.avatarItem.displayWidth = headImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_width);
                userItem.avatarItem.displayHeight = headImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_height);
            }
            // Shows the default avatar first, so the previous row's avatar is not visible while
            // the new one loads.
            setAvatarDrawable(null);
            FileItem avatarItem = userItem.avatarItem;
            ImageLoaderUtil.loadImage(getContext(), avatarItem, getAvatarTarget());
        }
    }

    /**
     * Target for the video thumbnail; a null result falls back to the thumb colour. Only
     * loadResult is overridden here.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadId) {
            onThumbResult(result, loadId);
        }

        public void onThumbResult(Drawable drawable, int loadId) {
            if (thumbnailImage != null) {
                if (drawable == null) {
                    thumbnailImage.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                } else {
                    thumbnailImage.setImageDrawable(drawable);
                }
            }
        }
    };

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Target for the avatar; an error is routed as a null result so the default avatar is shown,
     * and placeholders are ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {

        }

        @Override
        public void loadResult(Drawable result, int loadId) {
            onAvatarResult(result, loadId);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            onAvatarResult(null, loadId);
        }

        public void onAvatarResult(Drawable drawable, int loadId) {
            setAvatarDrawable(drawable);
        }

    };

    /**
     * Single place that chooses between a loaded avatar and the default avatar resource.
     */
    private void setAvatarDrawable(Drawable drawable) {
        if (drawable != null) {
            headImage.setImageDrawable(drawable);
        } else {
            headImage.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * Receives the item bound at the time the thumbnail was tapped.
     */
    public interface OnVideoClickListener{
        void onVideoClick(CommunityPostTagAttachItem item);
    }
}
