package com.dw.btime.community.adapter.holder;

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

/**
 * Header row for a tag topic: the brand user with a follow button, an optional description and a
 * banner image. Views are reused across binds, so each shown field is written on every bind so
 * that nothing of the previous item stays visible.
 */
public class PostTagTopicBannerHolder extends BaseRecyclerHolder {
    private RelativeLayout userLayout;
    private ImageView avatarView;
    private ImageView bannerView;
    private TextView nameView;
    private TextView desView;
    private MonitorTextView contentView;
    private TextView followView;
    /**
     * Stays -1 until a user is bound, so follow clicks do nothing before then; uid starts at 0.
     */
    private int relation = -1;
    private long uid;
    private String logTrackInfo;
    private OnUserClickListener clickFollowListener;
    private OnBannerClickListener bannerClickListener;
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            applyResult(drawable,i);
        }

        private void applyResult(Drawable drawable, int i) {
            if (bannerView != null) {
                if (drawable == null) {
                    // A null result puts the placeholder colour back instead of leaving the
                    // previous banner.
                    bannerView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                } else {
                    bannerView.setImageDrawable(drawable);
                }
            }
        }
    };

    public void setOnBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setOnClickFollowListener(OnUserClickListener follow) {
        this.clickFollowListener = follow;
    }

    public PostTagTopicBannerHolder(View itemView) {
        super(itemView);
        userLayout = itemView.findViewById(R.id.rl_user);
        avatarView = itemView.findViewById(R.id.iv_topic_user_head_img);
        bannerView = itemView.findViewById(R.id.img_topic_tag_detail_banner);
        nameView = itemView.findViewById(R.id.tv_topic_user_name);
        nameView = (TextView) itemView.findViewById(R.id.tv_topic_user_name);
        desView = (TextView) itemView.findViewById(R.id.tv_topic_user_des);
        followView = (TextView)itemView.findViewById(R.id.tv_topic_user_follow);
        contentView = (MonitorTextView) itemView.findViewById(R.id.tv_content);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only relation 0 can be followed, matching the enabled follow button that
                // bindBrandUser sets for that value.
                if (clickFollowListener != null && relation == 0) {
                    clickFollowListener.onClickFollow(uid,logTrackInfo);
                }
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(clickFollowListener!=null){
                   clickFollowListener.onClickUser(uid,logTrackInfo);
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
        // With no brand user the user row is hidden and its click data cleared; the description
        // and banner below are still bound.
        if (brandUserItem == null || brandUserItem.mUserItem == null) {
            relation = -1;
            uid = 0;
            logTrackInfo = null;
            DWViewUtils.setViewGone(userLayout);
        } else {
            DWViewUtils.setViewVisible(userLayout);
            bindBrandUser(item, brandUserItem);
        }
        if (TextUtils.isEmpty(item.des)) {
            contentView.setBTText("");
            DWViewUtils.setViewGone(contentView);
        } else {
            contentView.setBTText(item.des);
            DWViewUtils.setViewVisible(contentView);
        }
        if (bannerView != null) {
            // The listener captures this bind's item, so it is replaced on every bind.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(item);
                    }
                }
            });
            FileItem fileItem = null;
            // fileItem stays null when the list is empty or its first entry is null, and is still
            // passed on for sizing and loading.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    // Banner width is the screen width minus the side padding on both sides, e.g.
                    // 1080 - 2 × 24 = 1032 px. The value is written into the item's own FileItem.
                    fileItem.displayWidth = BTScreenUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, fileItem.displayWidth, 0.32763532F);
                }
            }
            FileDataUtils.adjustViewSizeWithFileItem(bannerView, fileItem);

            // Reset to the placeholder colour before loading, so a reused row does not show the
            // previous banner while the new one loads.
            bannerView.setImageResource(R.color.thumb_color);
            ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
        }
    }

    private void bindBrandUser(final CommunityPostTagAttachItem item, PostTagBrandUserItem brandUserItem) {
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
        // level name. If that text is empty and a baby birth date is present, the baby's age as of
        // now is used instead.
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
        // Brand accounts get the brand icon to the right of the name; everyone else gets the level
        // label.
        if (brandUserItem.brand > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, nameView.getContext().getResources().getDrawable(R.drawable.ic_community_brand), null);
        } else {
            ProviderCommunityUtils.setLevelLabel(nameView, userItem.level);
        }
        // Follow button states:
        if (!item.needFollowBtn) {
            DWViewUtils.setViewGone(followView);
        } else if (userItem.relation == 0) {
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
        // follow button, whatever the relation or needFollowBtn.
        if (userItem.uid == UserDataMgr.getInstance().getUID()) {
            DWViewUtils.setViewGone(followView);
        }
        if (userItem.avatarItem != null) {
            // These flags and pixel sizes are written into the item's avatar FileItem on every
            // bind, before it goes to the image loader.
            userItem.avatarItem.isSquare = true;
            userItem.avatarItem.isAvatar = true;
            userItem.avatarItem.fitType = 2;
            userItem.avatarItem.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_width);
            userItem.avatarItem.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_head_user_img_height);
        }
        // The default avatar is set first, so a reused row does not keep the previous user's
        // picture while loading.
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

    public interface OnBannerClickListener{
        void onBannerClick(CommunityPostTagAttachItem item);
    }

}
