/*
 * Fills the header of a topic tag detail page: a cover image, a square rounded avatar, a title, a
 * count line and a fallback letter. The holder is also the image target for its own requests.
 * setInfo must run before images arrive, because it stores the file list that loadResult matches
 * request tags against and the startsWithSmiley flag that setAvatar reads. Load errors go through
 * loadResult with a null drawable, so failures fall back to the default cover and avatar art.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostTagHeadItem;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The public view fields are found once in the constructor and may be read directly by callers.
 */
public class PostTagDetailHeadViewHolder extends BaseRecyclerImgHolder implements ITarget<Drawable> {
    public View mContentLayout;
    public ImageView mCoverView;
    public ImageView mCoverMaskView;
    public ImageView mThumbView;
    public MonitorTextView mDefaultView;
    public MonitorTextView mTitleView;
    public MonitorTextView mNumView;
    private List<FileItem> fileItems;
    private Context context;
    private String iconUrl;
    private OnAvatarClickListener avatarClickListener;
    /**
     * Set true when the title begins with a match of the smiley pattern. It then picks the
     * emoji-style default avatar and hides the fallback letter.
     */
    private boolean startsWithSmiley = false;

    public PostTagDetailHeadViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        mContentLayout = itemView.findViewById(R.id.layout_topic_tag_detail_head_content);
        mCoverView = itemView.findViewById(R.id.img_topic_tag_detail_head_cover);
        mCoverMaskView = itemView.findViewById(R.id.img_topic_tag_detail_head_cover_mask);
        mThumbView = itemView.findViewById(R.id.img_topic_tag_detail_head);
        mDefaultView = itemView.findViewById(R.id.tv_topic_tag_detail_head_default);
        mTitleView = itemView.findViewById(R.id.tv_topic_tag_detail_head_title);
        mNumView = itemView.findViewById(R.id.tv_topic_tag_detail_head_num);
        // The click fires only when a listener is set and the last bound item had a non-empty icon
        // URL. That URL is what the listener receives.
        mThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null && !TextUtils.isEmpty(iconUrl)) {
                    avatarClickListener.onHeadAvatarClick(iconUrl);
                }
            }
        });
    }

    public void setInfo(CommunityPostTagHeadItem item) {
        // Uses the app bar height dimension resource by default. The second argument is a
        // dimension resource id, not pixels.
        setInfo(item, R.dimen.topic_tag_detail_appbar_layout_height);
    }

    /**
     * A null item leaves all earlier state and views as they were.
     */
    public void setInfo(CommunityPostTagHeadItem item, int height) {
        if (item != null) {
            fileItems = item.getAllFileList();
            logTrackInfo = item.logTrackInfoV2;
            // The flag is reset before matching, so a recycled holder does not carry over the
            // emoji state from a previous tag.
            startsWithSmiley = false;
            iconUrl = item.icon;
            Resources resources = context.getResources();
            if (item.avatarItem != null) {
                item.avatarItem.isAvatar = true;
                item.avatarItem.isSquare = true;
                // The avatar is drawn square at the fixed header size from resources, for both
                // width and height.
                item.avatarItem.displayWidth = resources.getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
                item.avatarItem.displayHeight = resources.getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
            }
            // Only the first file item is sized as the cover. Its height is the given header
            // height minus the tab layout height, and its width is the screen width.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                    fileItem.displayWidth = BTScreenUtils.getScreenWidth(context);
                    fileItem.displayHeight = resources.getDimensionPixelOffset(height) - resources.getDimensionPixelOffset(R.dimen.topic_tag_tablayout_height);
                }
            }
            if (!TextUtils.isEmpty(item.title)) {
                // The title is formatted through a string resource; an empty title shows "##" and
                // clears the fallback letter.
                String title = mTitleView.getContext().getString(R.string.str_post_tag_detail_sign_des_format, item.title);
                mTitleView.setBTText(title);
                if (item.title.length() >= 1) {
                    // The first character of the title becomes the fallback letter, so a title
                    // "abc" shows "a". The smiley check counts only when the pattern's first match
                    // starts at index 0.
                    String tmp = item.title.substring(0, 1);
                    Pattern pattern = SmileyParser.getInstance().mNewPattern;
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(item.title);
                        if (matcher.find() && matcher.start() == 0) {
                            startsWithSmiley = true;
                        }
                    }
                    mDefaultView.setBTText(tmp);
                }

            } else {
                mTitleView.setBTText("##");
                mDefaultView.setText("");
            }
            // An empty subDes leaves the count line's previous text in place.
            if (!TextUtils.isEmpty(item.subDes)) {
                mNumView.setBTText(item.subDes);
            }

        }
    }

    @Override
    public void setImg(Drawable drawable) {
        if (mCoverView != null) {
            if (drawable != null) {
                mCoverView.setImageDrawable(drawable);
            } else {
                mCoverView.setImageResource(R.drawable.bg_topic_tag_default_cover);
            }
        }
    }

    @Override
    public void setAvatar(Drawable drawable) {
        if (mThumbView != null) {
            Bitmap bitmap = null;
            try {
                Bitmap bcBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                        : (startsWithSmiley ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_topic_tag_bg_emoji) : BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_topic_tag_bg));
                bitmap = DWBitmapUtils.getRoundCornerBitmap(bcBitmap, BTScreenUtils.dp2px(mThumbView.getContext(), 3));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                mThumbView.setImageBitmap(bitmap);
                // The letter is shown only when no real avatar arrived and the title does not
                // start with a smiley.
                if (drawable == null && !startsWithSmiley) {
                    DWViewUtils.setViewVisible(mDefaultView);
                } else {
                    DWViewUtils.setViewGone(mDefaultView);
                }
            } else {
                if (startsWithSmiley) {
                    DWViewUtils.setViewGone(mDefaultView);
                    mThumbView.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
                } else {
                    DWViewUtils.setViewVisible(mDefaultView);
                    mThumbView.setImageResource(R.drawable.icon_default_topic_tag_bg);
                }
            }
        }
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isAvatar) {
                        setAvatar(drawable);
                        // When the avatar is the only file, a box-blurred copy of it becomes the
                        // cover. If blurring fails or the drawable is not a bitmap, setImg(null)
                        // shows the default cover.
                        if (drawable != null && fileItems.size() == 1) {
                            Bitmap blurBitmap = null;
                            try {
                                if (drawable instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    blurBitmap = DWBitmapUtils.boxBlurFilter(bitmap, 6, 6);
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            setImg(blurBitmap != null ? new BitmapDrawable(getResources(), blurBitmap) : null);
                        }
                    } else {
                        setImg(drawable);
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void loadError(Drawable errorDrawable, int currRequestTag) {
        loadResult(null, currRequestTag);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int currRequestTag) {

    }

    public interface OnAvatarClickListener {
        void onHeadAvatarClick(String icon);
    }
}
