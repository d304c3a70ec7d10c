/*
 * Shows up to four recommended-user avatars in one row, turning the fourth into a "more" tile when
 * there are more users. The constructor works out the spacing from the screen width. setInfo keeps
 * the item's file list and inflates one child per shown user into the container found in
 * onFinishInflate, tagging each child with an AvatarHolder. As the image loader's target, the view
 * receives results by request tag, finds the matching FileItem and passes its index to setThumb,
 * which treats it as a child position. Taps report the user's uid through OnSearchClickListener as
 * either an avatar click or a "more" click.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunitySearchRecUserItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.List;

public class CommunitySearchRecommView extends LinearLayout implements ITarget<Drawable> {
    public static final int AVATAR_NUM = 4;
    /**
     * AVATAR_WIDTH and AVATAR_PADDING are dp values, converted to pixels with ScreenUtils.dp2px in
     * the constructor.
     */
    public static final int AVATAR_WIDTH = 56;
    public static final int AVATAR_PADDING = 24;
    private OnSearchClickListener searchClickListener;
    private LinearLayout container;
    private int itemWidth;
    private int itemMargin;
    private int avatarSize;
    private int avatarPadding;
    private Context context;
    private List<FileItem> avatarFiles;

    public CommunitySearchRecommView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        avatarSize = ScreenUtils.dp2px(context, AVATAR_WIDTH);
        itemWidth = avatarSize;
        avatarPadding = ScreenUtils.dp2px(context, AVATAR_PADDING);
        // Spreads the leftover width over the three gaps between four avatars. Example: a 1080 px
        // wide screen with 168 px avatars and 72 px padding gives (1080 - 672 - 144) / 3 = 88 px
        // per gap. The spacing is computed for four avatars even when fewer are shown, so shorter
        // rows keep the same gaps.
        itemMargin = (screenWidth - itemWidth * AVATAR_NUM - 2 * avatarPadding) / (AVATAR_NUM - 1);
    }

    public void setOnSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.viewgroup);
    }

    public void setInfo(CommunitySearchRecUserItem recUserItem) {
        if(recUserItem == null){
            return;
        }
        // The file list is kept so that loadResult can map request tags to avatar slots.
        avatarFiles = recUserItem.getAllFileList();
        renderAvatars(recUserItem.userItemList);
    }

    private void renderAvatars(List<CommunityUserItem> userItemList) {
        if(container == null|| userItemList == null || userItemList.isEmpty()){
            return;
        }
        // Old children are removed, so each setInfo rebuilds the row from scratch.
        container.removeAllViews();
        // Every child except the last gets itemMargin on the right; the last has none, so the row
        // does not end in a gap.
        LayoutParams normalParam = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalParam.rightMargin = itemMargin;
        LayoutParams lastParam = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean hasMore = userItemList.size() > AVATAR_NUM;
        int count = Math.min(AVATAR_NUM, userItemList.size());
        for(int i = 0; i < count; i++){
            // The fourth tile becomes the "more" tile only when there are more than four users;
            // with exactly four, all tiles are plain avatars. Example: 6 users give plain tiles 0
            // to 2 and a "more" tile at 3.
            boolean isLast = (hasMore && (count - 1) == i);
            View view = createAvatarView(userItemList.get(i), isLast);
            if(view != null){
                container.addView(view, i == (count - 1)?lastParam:normalParam);
            }
        }
    }

    private View createAvatarView(CommunityUserItem userItem, boolean isLast) {
        if(userItem == null){
            return null;
        }
        // Inflated without a parent, so the layout params passed to addView decide the child's
        // size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.community_search_recom_user_view, null);
        AvatarHolder holder = new AvatarHolder();
        FrameLayout maskLayout = rootView.findViewById(R.id.ll_avatar);
        holder.nameView = rootView.findViewById(R.id.name_tv);
        holder.avatarView = rootView.findViewById(R.id.user_avatar);
        holder.maskBg = rootView.findViewById(R.id.mask_bg);
        holder.maskArrow = rootView.findViewById(R.id.mask_arrow);
        holder.levelView = rootView.findViewById(R.id.bigv_iv);
        holder.gender = userItem.gender;
        // The cast requires the avatar frame's parent in this layout to be a LinearLayout; the
        // frame is then made full width and avatarSize tall.
        LayoutParams maskLayoutParam = (LayoutParams) maskLayout.getLayoutParams();
        if(maskLayoutParam == null){
            maskLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, avatarSize);
        } else {
            maskLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            maskLayoutParam.height = avatarSize;
        }
        maskLayout.setLayoutParams(maskLayoutParam);
        ProviderCommunityUtils.setLevelLabel(holder.levelView, userItem.level);
        // The avatar file item gets the tile's display size, so its image is requested at that
        // size.
        if(userItem.avatarItem != null){
            userItem.avatarItem.displayWidth = itemWidth;
            userItem.avatarItem.displayHeight = avatarSize;
        }
        // The "more" tile keeps the user's avatar under a mask and arrow, shows a fixed label
        // instead of the name, and hides the level badge.
        if(isLast){
            holder.maskBg.setVisibility(VISIBLE);
            holder.maskArrow.setVisibility(VISIBLE);
            holder.nameView.setText(R.string.str_community_more);
            DWViewUtils.setViewGone(holder.levelView);
        } else {
            holder.maskBg.setVisibility(GONE);
            holder.maskArrow.setVisibility(GONE);
            if(!TextUtils.isEmpty(userItem.displayName)){
                holder.nameView.setBTTextSmall(userItem.displayName.trim());
            } else {
                holder.nameView.setText("");
            }
        }
        rootView.setTag(holder);
        // For the "more" tile, the uid passed on is that of the fourth user.
        rootView.setOnClickListener(new AvatarClickListener(userItem.uid, isLast));
        return rootView;
    }

    /**
     * index is a child position; out-of-range values and children without a holder are ignored. A
     * null drawable shows the default avatar for the holder's stored gender.
     */
    public void setThumb(int index, Drawable drawable){
        if(container == null){
            return;
        }
        int count = container.getChildCount();
        if(index < 0 || index >= count){
            return;
        }
        View itemView = container.getChildAt(index);
        if(itemView != null){
            AvatarHolder holder = (AvatarHolder) itemView.getTag();
            if(holder != null && holder.avatarView != null){
                if(drawable == null){
                    boolean isMan = ConfigUtils.isMan(holder.gender);
                    if(isMan){
                        holder.avatarView.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    holder.avatarView.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable resource, int requestTag) {
        // Only the first FileItem with a matching request tag is used.
        if(avatarFiles == null){
            return;
        }
        for(FileItem fileItem : avatarFiles){
            if(fileItem != null && fileItem.requestTag == requestTag){
                setThumb(fileItem.index, resource);
                break;
            }
        }
    }

    class AvatarClickListener implements OnClickListener{
        private long uid;
        private boolean isMore;
        public AvatarClickListener(long uid, boolean isLastItem) {
            this.uid = uid;
            this.isMore = isLastItem;
        }

        @Override
        public void onClick(View v) {
            if(searchClickListener != null){
                if(isMore){
                    searchClickListener.onSearchMoreClick(uid);
                } else {
                    searchClickListener.onSearchAvatarClick(uid);
                }
            }
        }
    }

    /**
     * Stored as each child's tag, so setThumb can reach the avatar view and gender by child
     * position.
     */
    static class AvatarHolder{
        public ImageView avatarView;
        public MonitorTextView nameView;
        public ImageView maskBg;
        public ImageView maskArrow;
        public ImageView levelView;
        public String gender;
    }
    public interface OnSearchClickListener{
        void onSearchAvatarClick(long uid);
        void onSearchMoreClick(long uid);
    }
}
