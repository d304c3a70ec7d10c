/*
 * Binds one feed entry of a two-column video grid to its views: a sized thumbnail, an optional
 * animated cover, a like control, a level badge, text, an avatar and an optional label. setItem
 * stores the entry in currentItem and then runs the bind steps in a fixed order. bindCover must
 * run before bindThumb, because the thumbnail is shown only when the cover view ended up hidden.
 * Images arrive through three long-lived ITarget fields, one per image view, and each one skips
 * work when its view is null. A like tap swaps the icon at once, snapshots the pressed entry and
 * its state, and sends the like request only when the animation ends.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.community.PictureInfo;
import com.dw.btime.dto.community.PostMark;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

import java.io.File;

public class VideoTabHolder extends BaseRecyclerHolder {
    private ImageView image, thumb, cover;
    private BTClickSpanTextView contentText;
    private ImageView avatar;
    private ImageView likeIcon;
    private ImageView vlogVideo;
    private ImageView tagIcon;
    private MonitorTextView nickText;
    private MonitorTextView likeNumText;
    private MonitorTextView adTitle;
    private LinearLayout likeLayout;

    private Animation likeAnimation;

    private FeedsVideoItem currentItem;
    private String sourceTag;

    private int itemWidth;
    private int margin;
    private TextView labelText;

    /**
     * Like state of currentItem as last bound; playLikeAnimation reads it to pick the interim icon
     * and to take the snapshot.
     */
    private boolean liked;

    /**
     * Entry and like state captured when the animation starts, so the request sent at animation
     * end targets the pressed entry even if the holder has been rebound to another entry since;
     * cleared once the request is sent.
     */
    private FeedsVideoItem pressedItem;
    private boolean pressedLiked;

    public VideoTabHolder(View itemView, String tag) {
        super(itemView);
        sourceTag = tag;
        image = (ImageView) itemView.findViewById(R.id.image);
        thumb = itemView.findViewById(R.id.iv_thumb);
        cover = itemView.findViewById(R.id.iv_cover);
        vlogVideo = itemView.findViewById(R.id.iv_vlog_video);
        contentText = (BTClickSpanTextView) itemView.findViewById(R.id.community_video_content);
        avatar = (ImageView) itemView.findViewById(R.id.img_community_video_user_avatar);
        tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
        nickText = (MonitorTextView) itemView.findViewById(R.id.tv_community_video_user_nick);
        likeLayout = (LinearLayout) itemView.findViewById(R.id.view_community_video_operation_like);
        likeIcon = (ImageView) itemView.findViewById(R.id.img_community_video_like);
        likeNumText = (MonitorTextView) itemView.findViewById(R.id.tv_community_video_like_num);
        adTitle = (MonitorTextView) itemView.findViewById(R.id.tv_ad_title);
        labelText = itemView.findViewById(R.id.label_tv);

        int screenWidth = BTScreenUtils.getScreenWidth(itemView.getContext());
        margin = BTScreenUtils.dp2px(itemView.getContext(), 7);
        // Column width in pixels is half the screen width after a margin on each side, e.g. a 1080
        // px screen at density 3 gives margin 21 and (1080 - 42) / 2 = 519.
        itemWidth = (screenWidth - margin * 2) / 2;

        initAnimation();
    }

    /**
     * A null color leaves any filter already on the cover view in place.
     */
    public void setBackColor(Integer color) {
        if (color != null) {
            cover.setColorFilter(color);
        }
    }

    private void initAnimation() {
        // Loaded once per holder and reused for every press; its end callback is what triggers the
        // like request.
        likeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        likeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sends the opposite of the `liked` state captured at the press, for the item
                // pressed.
                toggleLike();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setItem(final FeedsVideoItem item) {
        // A null entry is ignored, so the views keep showing the previous binding.
        if (item == null) {
            return;
        }
        // playLikeAnimation reads this field rather than the entry captured by the click listener.
        currentItem = item;
        // bindCover runs first because bindThumb decides the thumbnail's visibility from the cover
        // view's visibility.
        bindCover(item);
        bindThumb(item);
        bindLikeAndTag(item);
        bindAvatar(item);
        bindPostMark(item);
    }

    private void bindThumb(final FeedsVideoItem item) {
        if (thumb == null) {
            return;
        }
        // Placeholder color shown until thumbTarget delivers a drawable; thumbTarget ignores
        // placeholder and error callbacks, so this color stays if the load fails.
        thumb.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        int width = itemWidth;
        int height = width;
        String url = null;
        String thumbUrl = null;
        String thumbUrlLarger = null;

        // item type 4 is an advertisement
        if (item.itemType == 4) {
            width = itemWidth;
            height = itemWidth;
            // Entries with type 1 get the tall 4:3 box, e.g. 519 wide by 692 high; other types
            // stay square.
            if (item.type == 1) {
                height = itemWidth * 4 / 3;
            }

            url = item.adImageUrl;

        } else {
            Integer w = null;
            Integer h = null;
            // Size and URL come from the icon picture when present; otherwise they come from the
            // JSON in fileDataStr, first parsed as remote file data, then as local file data,
            // which yields a size but no URL.
            if (item.icon != null) {
                w = item.icon.getWidth();
                h = item.icon.getHeight();
                url = item.icon.getUrl();

            } else if (!TextUtils.isEmpty(item.fileDataStr)) {
                FileData fileData = FileDataUtils.createFileData(item.fileDataStr);
                if (fileData != null) {
                    w = fileData.getWidth();
                    h = fileData.getHeight();
                    // In the returned array, slot 0 is the main URL and slot 1 goes to cachedFile;
                    // slot 4 is used as existedFile only when slot 2 equals "larger".
                    String[] urls = DWImageUrlUtil.getFitInImageUrl(fileData,
                            V.toInt(w), V.toInt(h),
                            true, false);
                    if (urls != null) {
                        url = urls[0];
                        thumbUrl = urls[1];
                        if ("larger".equals(urls[2])) {
                            thumbUrlLarger = urls[4];
                        }
                    }
                } else {
                    LocalFileData localData = FileDataUtils.createLocalFileData(item.fileDataStr);
                    if (localData != null) {
                        w = localData.getWidth();
                        h = localData.getHeight();
                    }
                }
            }

            // Without a positive width and height the box stays square at itemWidth.
            if (w != null && w > 0 && h != null && h > 0) {
                width = itemWidth;

                // keep the aspect ratio between 1 and 4:3
                float ratio = h * 1.0f / (w * 1.0f);
                if (ratio > 4f / 3f) {
                    ratio = 4f / 3f;
                } else if (ratio < 1) {
                    ratio = 1;
                }
                // E.g. a 600x1200 source gives ratio 2, which is clamped to 4/3, so 519 * 1.333
                // gives 692; an 800x600 source gives 0.75, which is raised to 1, so the height is
                // 519.
                height = (int) (width * ratio);
            }
        }


        // The thumbnail is shown only when the cover view is hidden, so the two never display
        // together.
        if (image.getVisibility() == View.VISIBLE) {
            DWViewUtils.setViewGone(thumb);
        } else {
            DWViewUtils.setViewVisible(thumb);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
        // Layout params are reassigned only when the size changes, which avoids a relayout when a
        // recycled holder keeps the same box size.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            thumb.setLayoutParams(lp);
        }

        FileItem fileItem = item.thumbFileItem;
        // With a URL, a fresh FileItem keyed by the current time replaces item.thumbFileItem on
        // every bind; fitType and the display size tell the loader which box to fit.
        if (!TextUtils.isEmpty(url)) {
            fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            item.thumbFileItem = fileItem;
            fileItem.setData(url);
            fileItem.existedFile = thumbUrlLarger;
            fileItem.cachedFile = thumbUrl;
            fileItem.fitType = 2;
            if (width != 0 && height != 0) {
                fileItem.displayWidth = width;
                fileItem.displayHeight = height;
            }
        } else if (item.localState == 1) {
            if (!TextUtils.isEmpty(item.fileDataStr)) {
                String json = item.fileDataStr;
                fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                item.thumbFileItem = fileItem;
                fileItem.gsonData = json;
                fileItem.local = true;
                fileItem.isVideo = true;
                fileItem.fitType = 2;
                if (width != 0 && height != 0) {
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                }
            }
        }

        ImageLoaderUtil.loadImage(getContext(), fileItem, getThumbTarget());
    }

    /**
     * Only a successful result changes the thumbnail; placeholder and error callbacks leave the
     * color set in bindThumb.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int loadFrom) {

        }

        @Override
        public void loadError(Drawable drawable, int loadFrom) {

        }

        @Override
        public void loadResult(Drawable drawable, int loadFrom) {
            applyDrawable(drawable, loadFrom);
        }

        private void applyDrawable(Drawable drawable, int loadFrom) {
            if (drawable != null && thumb != null) {
                thumb.setImageDrawable(drawable);
            }
        }
    };

    private ITarget getThumbTarget() {
        return thumbTarget;
    }

    private void bindLikeAndTag(final FeedsVideoItem item) {
        String tag = item.tag;
        // Ads always show adTitle and hide both the like row and the vlogVideo view; an empty tag
        // falls back to the advertisement string.
        if (item.itemType == 4) {
            if (TextUtils.isEmpty(tag)) {
                adTitle.setText(R.string.advertisement);
            } else {
                adTitle.setText(tag);
            }
            DWViewUtils.setViewVisible(adTitle);
            DWViewUtils.setViewGone(likeLayout);
            DWViewUtils.setViewGone(vlogVideo);
        } else {
            // For other entries, a non-empty tag takes the like row's place in adTitle, while the
            // like count, like icon and vlogVideo view are still bound.
            if (TextUtils.isEmpty(tag)) {
                DWViewUtils.setViewGone(adTitle);
                DWViewUtils.setViewVisible(likeLayout);
            } else {
                DWViewUtils.setViewVisible(adTitle);
                DWViewUtils.setViewGone(likeLayout);
                adTitle.setText(tag);
            }
            // Zero or negative counts show the like label text instead of a number.
            if (item.likeNum > 0) {
                likeNumText.setText(ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum));
            } else {
                likeNumText.setText(R.string.str_like);
            }
            liked = item.liked;
            updateLikeIcon();
            DWViewUtils.setViewVisible(vlogVideo);
            // Only localState 0 is drawn at full opacity; any other state dims the like row to
            // 60%, which matches the click handler reacting only at state 0.
            if (item.localState == 0) {
                likeNumText.setAlpha(1.0f);
                likeIcon.setAlpha(1.0f);
            } else {
                likeNumText.setAlpha(0.6f);
                likeIcon.setAlpha(0.6f);
            }
        }
        // The listener captures this bind's entry for its localState check, while
        // playLikeAnimation works on currentItem.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.localState == 0) {
                    playLikeAnimation();
                }
            }
        });
        // Level 201 gets one badge, any other positive level gets a second badge, and zero or
        // negative levels get none.
        long level = item.level;
        if (level == 201L) {
            tagIcon.setImageResource(R.drawable.ic_community_video_pinpai);
            DWViewUtils.setViewVisible(tagIcon);
        } else {
            if (level > 0) {
                tagIcon.setImageResource(R.drawable.ic_community_video_daren);
                DWViewUtils.setViewVisible(tagIcon);
            } else {
                DWViewUtils.setViewGone(tagIcon);
            }
        }

        if (TextUtils.isEmpty(item.content)) {
            DWViewUtils.setViewGone(contentText);
        } else {
            DWViewUtils.setViewVisible(contentText);
            contentText.setBTText(item.content);
        }

        // A null or empty name clears the nick text rather than keeping the previous entry's name.
        nickText.setBTText(TextUtils.isEmpty(item.displayName) ? "" : item.displayName);
    }

    private void playLikeAnimation() {
        // Presses are ignored while currentItem.zaning is true, and this method sets that flag, so
        // an entry cannot start a second animation until the flag is cleared.
        if (currentItem != null && !currentItem.zaning && likeIcon != null && likeAnimation != null) {
            // The icon flips to the opposite of liked before any request is made, e.g. an unliked
            // entry shows the praised icon as soon as the animation starts.
            if (liked) {
                likeIcon.setImageResource(R.drawable.ic_community_video_list_praise);
            } else {
                likeIcon.setImageResource(R.drawable.ic_community_video_list_praised);
            }
            // Stops any running instance so the animation restarts from its first frame.
            likeAnimation.cancel();
            likeIcon.clearAnimation();
            // The snapshot is taken before startAnimation so that onAnimationEnd sends the state
            // for this press.
            pressedItem = currentItem;
            pressedLiked = liked;
            likeIcon.startAnimation(likeAnimation);
            currentItem.zaning = true;
        }
    }

    /**
     * Requests the opposite of pressedLiked for pressedItem, with -1 as the first argument;
     * clearing pressedItem means a later end callback without a new press sends nothing.
     */
    private void toggleLike() {
        if (pressedItem != null) {
            CommunityMgr.getInstance().requestPostLike(-1L, pressedItem.pid, !pressedLiked);
            pressedItem = null;
        }
    }

    /**
     * Picks the icon from liked, as set by bindLikeAndTag.
     */
    private void updateLikeIcon() {
        if (liked) {
            likeIcon.setImageResource(R.drawable.ic_community_video_list_praised);
        } else {
            likeIcon.setImageResource(R.drawable.ic_community_video_list_praise);
        }
    }

    private void bindCover(final FeedsVideoItem item) {
        if (image == null) {
            return;
        }
        // Color shown until a result arrives; imageTarget also restores it on placeholder and
        // error callbacks.
        image.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        FileItem loadingFileItem = null;
        if (item.itemType == 4) {
            // Ads hide the cover view, which makes bindThumb show the thumbnail instead.
            DWViewUtils.setViewGone(image);
            ImageLoaderUtil.loadImage(getContext(), null, getCoverTarget());
        } else {
            DWViewUtils.setViewVisible(this.image);
            int width = itemWidth;
            int height = itemWidth;
            String webpUrl = null;
            // Height uses the same clamp as the thumbnail, based on the webp size, so a 519 px
            // width gives a height between 519 and 692.
            if (item.webp != null) {
                Integer w = item.webp.getWidth();
                Integer h = item.webp.getHeight();
                if (w != null && w > 0 && h != null && h > 0) {
                    float ratio = h * 1.0f / (w * 1.0f);
                    if (ratio > 4f / 3f) {
                        ratio = 4f / 3f;
                    } else if (ratio < 1) {
                        ratio = 1;
                    }
                    height = (int) (width * ratio);
                }
                webpUrl = item.webp.getUrl();
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
            if (lp.width != width || lp.height != height) {
                lp.width = width;
                lp.height = height;
                image.setLayoutParams(lp);
            }
            // Unlike the thumbnail's, the cover FileItem is created once and kept on the entry, so
            // later binds reuse it and refresh only isThumb and the display size.
            FileItem fileItem = item.webpFileItem;
            if (!TextUtils.isEmpty(webpUrl)) {
                if (fileItem == null) {
                    fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                    item.webpFileItem = fileItem;
                    fileItem.setData(webpUrl);
                    fileItem.fitType = 2;
                }
                fileItem.isThumb = false;
                if (width != 0 && height != 0) {
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                }

                // off wifi, the animated cover is shown only when it is already cached
                boolean showIcon = true;
                // When the network type is not 1, the cover is shown only if the loader reports an
                // existing cache file for it; otherwise the view is hidden and a null item is
                // loaded.
                int netWorkType = DWNetWorkUtils.getNetworkType(getContext());
                if (netWorkType != 1) {
                    String cacheFile = ImageLoaderUtil.getCacheFile(fileItem);
                    if (TextUtils.isEmpty(cacheFile) || !new File(cacheFile).exists()) {
                        showIcon = false;
                    }
                }

                if (showIcon) {
                    DWViewUtils.setViewVisible(image);
                    loadingFileItem = fileItem;
                } else {
                    DWViewUtils.setViewGone(image);
                }
            } else {
                // With no webp URL the cover is hidden, yet any FileItem already stored on the
                // entry is still loaded into it.
                DWViewUtils.setViewGone(image);
                loadingFileItem = fileItem;
            }
            ImageLoaderUtil.loadImage(getContext(), loadingFileItem, getCoverTarget());
        }
    }

    /**
     * Any callback without a drawable resets the cover to the placeholder color, so a failed load
     * does not leave a recycled image in place.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int loadFrom) {
            applyDrawable(null, loadFrom);
        }

        @Override
        public void loadError(Drawable drawable, int loadFrom) {
            applyDrawable(null, loadFrom);
        }

        @Override
        public void loadResult(Drawable drawable, int loadFrom) {
            applyDrawable(drawable, loadFrom);
        }

        private void applyDrawable(Drawable drawable, int loadFrom) {
            if (drawable != null && image != null) {
                image.setImageDrawable(drawable);
            } else if (image != null) {
                image.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            }
        }
    };

    private ITarget<Drawable> getCoverTarget() {
        return imageTarget;
    }

    private void bindAvatar(final FeedsVideoItem item) {
        if (avatar == null) {
            return;
        }
        // This default image stays until avatarTarget gets a result; its placeholder and error
        // callbacks do nothing.
        avatar.setImageResource(R.drawable.ic_relative_default_f);
        FileItem fileItem = item.avatarItem;
        // The display size from dimension resources is written onto the entry's own FileItem
        // before each load; with no FileItem, a null item is loaded.
        if (fileItem != null) {
            fileItem.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.community_video_list_avatar_w);
            fileItem.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.community_video_list_avatar_h);
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, getAvatarTarget());
    }

    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int loadFrom) {

        }

        @Override
        public void loadError(Drawable drawable, int loadFrom) {

        }

        @Override
        public void loadResult(Drawable drawable, int loadFrom) {
            applyDrawable(drawable, loadFrom);

        }

        private void applyDrawable(Drawable drawable, int loadFrom) {
            if (avatar == null) {
                return;
            }
            if (drawable != null) {
                avatar.setImageDrawable(drawable);
            } else {
                // A result callback without a drawable switches to a different default avatar than
                // the one set in bindAvatar.
                avatar.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    };

    private ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }


    /**
     * Shows the post mark's title in labelText on a tag-shaped background, or hides labelText when
     * the entry has no post mark.
     */
    private void bindPostMark(FeedsVideoItem item) {
        if (item.mPostMark != null) {
            PostMark postMark = item.mPostMark;
            DWViewUtils.setViewVisible(labelText);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            int radius = BTScreenUtils.dp2px(getContext(), 18);
            // Corner radii are given as x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the right corners are rounded, by half of 18 dp, e.g. 27 px at
            // density 3.
            drawable.setCornerRadii(new float[]{0, 0, radius / 2, radius / 2, radius / 2, radius / 2, 0, 0});
            drawable.setColor(getResources().getColor(R.color.video_post_tag_bg_color));
            labelText.setBackground(drawable);
            labelText.setTextColor(getResources().getColor(R.color.text_white));
            labelText.setText(postMark.getTitle());
        } else {
            DWViewUtils.setViewGone(labelText);
        }
    }
}
