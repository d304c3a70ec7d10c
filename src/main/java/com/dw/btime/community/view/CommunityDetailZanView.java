/*
 * Shows a like count and a row of liker avatars for a community post. setInfo sets the count text,
 * then measures that text to decide how many avatars fit across the screen width (six, five, four
 * or none). It then inflates that many avatar views, each with a holder tag and a click listener
 * that reports the user's id. Image loads come back through ITarget: the request tag is matched to
 * a file item whose index picks the avatar child. Bitmaps are cropped to circles, and anything
 * else shows a default picture.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.CommunityZanItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class CommunityDetailZanView extends LinearLayout implements
        ITarget<Drawable> {
    private TextView zanCountView;
    private LinearLayout avatarContainer;
    private Context context;
    /**
     * Set by computeMaxAvatarCount on every setInfo, and caps how many avatar views addAvatars
     * creates.
     */
    private int maxAvatarCount;
    private int avatarMargin;
    /**
     * Full display width, used as the measuring limit and as the starting width for the avatar
     * space calculation.
     */
    private int screenWidth;
    private OnZanAvatarClickListener avatarClickListener;
    /**
     * All files of the bound item; loadResult looks up request tags here to find the avatar index
     * for a loaded image.
     */
    private List<FileItem> fileItems;

    public void setOnAvatarClickListener(OnZanAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public CommunityDetailZanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        avatarMargin = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_margin);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        zanCountView = (TextView) findViewById(R.id.zan_tv);
        avatarContainer = (LinearLayout) findViewById(R.id.viewgroup);
    }

    /**
     * Measures the count text at its current content, so it must run after the text is set. What
     * is left of the screen width after the left margin, icon, both paddings and the text decides
     * the count. For example, with 30px avatars and a 5px margin, six avatars need 30×6 + 5×5 =
     * 205px.
     */
    private void computeMaxAvatarCount() {
        if (zanCountView == null) {
            return;
        }
        int zanTvLeftMargin = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_left_margin);
        int zanAvatarVPadding = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_viewgroup_margin);
        int measureWidthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int measureHeigthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        zanCountView.measure(measureWidthSpec, measureHeigthSpec);
        int zanTvWidth = zanCountView.getMeasuredWidth();
        int avatorWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        int avatarSpace = avatarMargin;
        // iconWidth and avatorWidth come from the same dimension, so the icon is taken to be one
        // avatar wide.
        int availableW = screenWidth - zanTvLeftMargin - iconWidth - zanAvatarVPadding * 2 - zanTvWidth;
        if (availableW >= (avatorWidth * 6 + 5 * avatarSpace)) {
            maxAvatarCount = 6;
        } else if (availableW >= (avatorWidth * 5 + 4 * avatarSpace)) {
            maxAvatarCount = 5;
        } else if (availableW >= (avatorWidth * 4 + 3 * avatarSpace)) {
            maxAvatarCount = 4;
        } else {
            // Below the width for four, maxAvatarCount is set to 0, meaning no avatars.
            maxAvatarCount = 0;
        }
    }

    /**
     * Null item leaves the current count and avatars untouched; a count of zero or less clears the
     * text but still rebuilds the avatars.
     */
    public void setInfo(CommunityZanItem item) {
        if (item == null) {
            return;
        }
        fileItems = item.getAllFileList();
        if (item.likeNum > 0) {
            // checkPlurals picks the plural form, while the formatted number is what is shown in
            // the text.
            zanCountView.setText(getResources()
                    .getQuantityString(R.plurals.str_community_zan_format,
                            ConfigCommonUtils.checkPlurals(item.likeNum),
                            ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum)));
        } else {
            zanCountView.setText("");
        }
        computeMaxAvatarCount();
        addAvatars(item.userList);
    }

    /**
     * Avatars are added left to right in list order. Every one except the last gets the right
     * margin, so the spacing matches what computeMaxAvatarCount assumed.
     */
    private void addAvatars(List<CommunityUserItem> userItems) {
        // A null or empty list returns after removeAllViews, leaving the container empty.
        if (avatarContainer != null) {
            avatarContainer.removeAllViews();
        }
        if (avatarContainer == null || ArrayUtils.isEmpty(userItems)) {
            return;
        }
        int showCount = Math.min(maxAvatarCount, userItems.size());
        int avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        int avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_height);
        for (int i = 0; i < showCount; i++) {
            CommunityUserItem userItem = userItems.get(i);
            // Sets each shown avatar's file item to the zan picture size; items past showCount are
            // not resized and get no view.
            if (userItem != null && userItem.avatarItem != null) {
                userItem.avatarItem.displayWidth = avatarWidth;
                userItem.avatarItem.displayHeight = avatarHeight;
            }
            View view = createAvatarView(userItem);
            if (view != null) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(avatarWidth, avatarHeight);
                if (i != (showCount - 1)) {
                    llp.rightMargin = avatarMargin;
                } else {
                    llp.rightMargin = 0;
                }
                avatarContainer.addView(view, llp);
            }
        }
    }

    /**
     * The AvatarHolder tag lets setThumb reach the image view later without another lookup; a null
     * user gives no view.
     */
    private View createAvatarView(CommunityUserItem userItem) {
        if (userItem == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.community_detail_zan_pic, null);
        AvatarHolder holder = new AvatarHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        view.setTag(holder);
        view.setOnClickListener(new AvatarClickListener(userItem.uid));
        return view;
    }

    /**
     * Index is a child position in the avatar row; positions that were never added are ignored.
     */
    public void setThumb(int index, Drawable drawable) {
        View view = getAvatarViewAt(index);
        if (view == null) {
            return;
        }
        AvatarHolder holder = (AvatarHolder) view.getTag();
        if (holder == null) {
            return;
        }
        setAvatarImage(holder.avatarView, drawable);
    }

    private void setAvatarImage(ImageView imageView, Drawable drawable) {
        if (imageView == null) {
            return;
        }
        // Only BitmapDrawables get the circle crop. If cropping runs out of memory, the uncropped
        // drawable is shown instead. A null or other drawable shows the default picture.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            try {
                bitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                imageView.setImageBitmap(bitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                imageView.setImageDrawable(drawable);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_relative_default_f1);
        }
    }

    private View getAvatarViewAt(int index) {
        if (avatarContainer == null) {
            return null;
        }
        int count = avatarContainer.getChildCount();
        if (index >= 0 && index < count) {
            return avatarContainer.getChildAt(index);
        }
        return null;
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if (item != null && item.requestTag == requestTag) {
                setThumb(item.index, drawable);
                break;
            }
        }
    }

    public interface OnZanAvatarClickListener {
        public void onZanAvatarClick(long uid);
    }

    static class AvatarHolder {
        public ImageView avatarView;
    }

    /**
     * Captures the uid when the avatar view is created; taps do nothing until an
     * OnZanAvatarClickListener is set.
     */
    class AvatarClickListener implements OnClickListener {
        public long uid;

        public AvatarClickListener(long uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            if (avatarClickListener != null) {
                avatarClickListener.onZanAvatarClick(uid);
            }
        }
    }
}
