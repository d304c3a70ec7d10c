/*
 * Binds one recommended community user into a list row: name, a level or baby-age line, a level
 * badge, an avatar and a follow button. setInfo stores the item and fills every view, and the
 * follow button's click handler reads that stored item, so the handler does nothing until setInfo
 * has run. Pressing the button for an unfollowed user sends a follow request and then tells the
 * listener, while pressing it for a followed user reports an avatar click instead.
 * updateAfterFollow repaints only the button, and doAnimation fades the whole row out, rebinds it
 * and fades it back in. As an image-loader target, the holder turns a failed load into the default
 * avatar drawable.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.utils.CommunityDateUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

public class RecommendHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
    private TextView levelView;
    private MonitorTextView nameView;
    private ImageView avatarView;
    private TextView followView;
    /**
     * Last item passed to setInfo; it stays null until the first bind, which is why the follow
     * click handler returns early on null.
     */
    private CommunityUserItem userItem;
    private OnRecommendUserClickListener recommendClickListener;
    private ImageView userLevelView;
    /**
     * Pixel sizes read once from dimension resources in the constructor and written onto the
     * avatar FileItem on every bind, so the loader is always asked for the same avatar size.
     */
    private int avatarWidth;
    private int avatarHeight;
    public RecommendHolder(View itemView) {
        super(itemView);
        levelView=itemView.findViewById(R.id.level_tv);
        nameView=itemView.findViewById(R.id.name_tv);
        avatarView=itemView.findViewById(R.id.user_avatar);
        followView=itemView.findViewById(R.id.follow_tv);
        userLevelView = itemView.findViewById(R.id.user_level);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_height);
        followView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userItem == null)    return;
                long uid = userItem.uid;
                String flag = userItem.logTrackInfoV2;
                // A followed user's button sends no request at all; it only reports the uid and
                // the tracking string through onRecAvatarClick.
                if(userItem.isFollowed){
                    if(recommendClickListener != null){
                        recommendClickListener.onRecAvatarClick(uid, flag);
                    }
                } else{
                    // The request goes out before the listener is told. isFollowed on the item is
                    // not changed here, so the button keeps its follow look until
                    // updateAfterFollow or setInfo runs with an updated item.
                    requestFollow(userItem);
                    if(recommendClickListener != null){
                        recommendClickListener.onRecFollowClick(userItem);
                    }
                }

            }
        }, 600));
    }

    public void setInfo(CommunityUserItem userItem){
        // A null item is ignored and the previous binding, including the stored userItem, stays in
        // place.
        if(userItem == null) return;
        this.userItem = userItem;
        // The name is trimmed before display, and an empty name clears the text so a recycled row
        // does not keep the previous user's name.
        if(!TextUtils.isEmpty(userItem.displayName)){
            nameView.setBTTextSmall(userItem.displayName.trim());
        } else{
            nameView.setText("");
        }
        // levelName takes priority; without it the baby age built from birth date and baby type is
        // shown, and an empty age clears the text.
        if(!TextUtils.isEmpty(userItem.levelName)){
            levelView.setText(userItem.levelName);
        } else{
            String ageStr = CommunityDateUtils.getCommunityBabyAge(getContext(), userItem.babyBirth, userItem.babyType);
            if(!TextUtils.isEmpty(ageStr)){
                levelView.setText(ageStr);
            }else{
                levelView.setText("");
            }
        }

        ProviderCommunityUtils.setLevelLabel(userLevelView, userItem.level);

        if(followView != null){
            // Followed shows grey text with no background, unfollowed shows white text on the
            // yellow button drawable; updateAfterFollow paints the same two states.
            if(userItem.isFollowed){
                followView.setText(getResources().getString(R.string.str_community_followed));
                followView.setTextColor(getResources().getColor(R.color.text_desc));
                followView.setBackground(null);
            } else{
                followView.setText(getResources().getString(R.string.str_community_follow));
                followView.setTextColor(getResources().getColor(R.color.text_white));
                followView.setBackgroundResource(R.drawable.community_recommend_user_btn_yellow_bg);
            }
        }

        // The user's own FileItem object is changed in place with the display size and the avatar
        // and square flags, so those values stay on it after this call.
        FileItem avatarItem = null;
        if(userItem.avatarItem != null){
            avatarItem = userItem.avatarItem;
            avatarItem.displayWidth = avatarWidth;
            avatarItem.displayHeight = avatarHeight;
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        ImageLoaderUtil.loadImage(getContext(), avatarItem, avatarView);
    }

    /**
     * Repaints only the follow button from the given item's isFollowed and leaves name, level and
     * avatar untouched. The item is not stored, so later clicks still act on the item from
     * setInfo.
     */
    public void updateAfterFollow(CommunityUserItem userItem){
        if(userItem == null) return;
        boolean isFollow = userItem.isFollowed;
        if(followView != null){
            if(isFollow){
                followView.setText(getResources().getString(R.string.str_community_followed));
                followView.setTextColor(getResources().getColor(R.color.text_desc));
                followView.setBackground(null);
            } else{
                followView.setText(getResources().getString(R.string.str_community_follow));
                followView.setTextColor(getResources().getColor(R.color.text_white));
                followView.setBackgroundResource(R.drawable.community_recommend_user_btn_yellow_bg);
            }
        }
    }

    /**
     * Two alpha animations run one after another: the end of the fade-out rebinds the row with
     * userItem through setInfo and starts the fade-in, and the end of the fade-in calls listener
     * if it is not null.
     */
    public void doAnimation(final CommunityUserItem userItem, final OnAnimEndListener listener){
        final Animation followAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_follow_out);
        final Animation unFollowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_follow_in);
        Animation.AnimationListener followListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setInfo(userItem);
                itemView.startAnimation(unFollowAnim);
            }
        };
        Animation.AnimationListener unFollowListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(listener != null){
                    listener.onAnimEnd();
                }
            }
        };

        followAnim.setAnimationListener(followListener);
        unFollowAnim.setAnimationListener(unFollowListener);
        // fillAfter keeps the faded-out state on screen until the fade-in starts, so the row does
        // not flash back with its old content between the two animations.
        followAnim.setFillAfter(true);
        unFollowAnim.setFillAfter(true);
        // Any running animation is cleared and the row made visible first, so a repeated call
        // restarts from the beginning and a hidden row can still be animated.
        itemView.clearAnimation();
        itemView.setVisibility(View.VISIBLE);
        itemView.startAnimation(followAnim);
    }

    public void setOnRecommendUserClickListener(OnRecommendUserClickListener recommendUserClickListener) {
        this.recommendClickListener = recommendUserClickListener;
    }

    @Override
    public void loadError(Drawable errorDrawable, int loadFrom) {
        ///出现错误时显示默认头像
        loadResult(null, loadFrom);
    }

    @Override
    public void loadResult(Drawable resource, int loadFrom) {
        ///加载完成
        setAvatarDrawable(resource);
    }

    /**
     * Placeholders are ignored, so the avatar keeps whatever it showed until a result or an error
     * arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int loadFrom) {
    }

    ///接口区域
    public interface OnAnimEndListener{
        public void onAnimEnd();
    }
    public interface OnRecommendUserClickListener{
        public void onRecAvatarClick(long uid, String logTrackInfoV2);
        public void onRecFollowClick(CommunityUserItem userItem);
    }

    ///内部方法区域
    private void setAvatarDrawable(Drawable drawable) {
        if (avatarView != null) {
            // Null is the signal for a failed load and shows the default avatar; avatarView being
            // null skips both branches.
            if (drawable == null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * A null item, or one already marked as followed, sends nothing, so the request is only made
     * for a user not yet followed.
     */
    private void requestFollow(CommunityUserItem userItem) {
        if (userItem != null) {
            if (!userItem.isFollowed) {
                CommunityMgr.getInstance().requestUserFollow(0L, userItem.uid, true, false);
            }
        }
    }
}
