/*
 * Binds one album entry of a ranked list into a row inflated from a layout: a rank badge, the
 * album title, up to three audio titles and a thumbnail. setAlbum fills the text parts and may
 * fill in a missing display size on the album's first file item. The thumbnail arrives separately
 * through the image-loader target returned by getPicImg, whose callbacks all go through setThumb.
 * Every bind sets the badge and audio-row visibility again, so a view bound earlier to another
 * album keeps no stale state. The constructor must run first, since it looks up all child views
 * and the drawable padding.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Locale;

public class TreasuryTopListAlbumView extends RelativeLayout{
    private ImageView thumbView;
    private TextView topTagView;
    private MonitorTextView nameView;
    private MonitorTextView audioName1View;
    private MonitorTextView audioName2View;
    private MonitorTextView audioName3View;
    /**
     * Gap in pixels between the leading icon and each audio title, read once from resources in the
     * constructor and reused on every bind.
     */
    private int drawablePadding;

    public TreasuryTopListAlbumView(Context context) {
        this(context, null);
    }

    public TreasuryTopListAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryTopListAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the inflated layout directly to this view (attachToRoot is true), so the
        // findViewById calls that follow search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_treasury_top_list_item, this, true);

        thumbView = (ImageView) findViewById(R.id.img_treasury_top_list_pic);
        topTagView = (TextView) findViewById(R.id.tv_treasury_top_list_top_tag);
        nameView = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_name);
        audioName1View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_1);
        audioName2View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_2);
        audioName3View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_3);
        drawablePadding = context.getResources().getDimensionPixelSize(R.dimen.parenting_toplist_drawable_padding);
    }

    /**
     * A null item does nothing, leaving whatever the previous bind showed.
     */
    public void setAlbum(TreasuryAlbumItem item) {
        if (item != null) {
            nameView.setBTText(item.title);

            // The badge is made visible first so that only rank 0 ends up hidden; ranks 1 and 2
            // get their own backgrounds, and every other value, including 3 and above or a
            // negative rank, falls to the third background.
            IdeaViewUtils.setViewVisible(topTagView);
            switch (item.topOrder) {
                case 0:
                    IdeaViewUtils.setViewGone(topTagView);
                    break;
                case 1:
                    topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_1);
                    break;
                case 2:
                    topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_2);
                    break;
                default:
                    topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_3);
            }
            // The text is set even for rank 0, where the badge is already gone; a topOrder of 2
            // gives "TOP 2", with the digits formatted in the device locale.
            topTagView.setText(String.format(Locale.getDefault(), "TOP %d", item.topOrder));

            // Each of the first three audio items gets one row, and rows beyond the list size are
            // hidden. A row whose audio title is empty is hidden rather than shown blank. For
            // example, a list of two with an empty second title shows only the first row.
            if (ArrayUtils.isNotEmpty(item.audioList)) {
                if (item.audioList.size() == 1) {
                    IdeaViewUtils.setViewVisible(audioName1View);
                    IdeaViewUtils.setViewGone(audioName2View);
                    IdeaViewUtils.setViewGone(audioName3View);
                    if (!TextUtils.isEmpty(item.audioList.get(0).getTitle())) {
                        audioName1View.setBTText(item.audioList.get(0).getTitle());
                        // The left icon and its padding are applied together with the text, so
                        // only rows that get a title show the icon.
                        audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName1View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName1View);
                    }
                } else if (item.audioList.size() == 2) {
                    IdeaViewUtils.setViewVisible(audioName1View);
                    IdeaViewUtils.setViewVisible(audioName2View);
                    IdeaViewUtils.setViewGone(audioName3View);
                    if (!TextUtils.isEmpty(item.audioList.get(0).getTitle())) {
                        audioName1View.setBTText(item.audioList.get(0).getTitle());
                        audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName1View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName1View);
                    }
                    if (!TextUtils.isEmpty(item.audioList.get(1).getTitle())) {
                        audioName2View.setBTText(item.audioList.get(1).getTitle());
                        audioName2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName2View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName2View);
                    }
                } else if (item.audioList.size() >= 3) {
                    IdeaViewUtils.setViewVisible(audioName1View);
                    IdeaViewUtils.setViewVisible(audioName2View);
                    IdeaViewUtils.setViewVisible(audioName3View);
                    if (!TextUtils.isEmpty(item.audioList.get(0).getTitle())) {
                        audioName1View.setBTText(item.audioList.get(0).getTitle());
                        audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName1View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName1View);
                    }
                    if (!TextUtils.isEmpty(item.audioList.get(1).getTitle())) {
                        audioName2View.setBTText(item.audioList.get(1).getTitle());
                        audioName2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName2View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName2View);
                    }
                    if (!TextUtils.isEmpty(item.audioList.get(2).getTitle())) {
                        audioName3View.setBTText(item.audioList.get(2).getTitle());
                        audioName3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left, 0, 0, 0);
                        audioName3View.setCompoundDrawablePadding(drawablePadding);
                    } else {
                        IdeaViewUtils.setViewGone(audioName3View);
                    }
                }
            } else {
                // A null or empty audio list hides all three rows.
                IdeaViewUtils.setViewGone(audioName1View);
                IdeaViewUtils.setViewGone(audioName2View);
                IdeaViewUtils.setViewGone(audioName3View);
            }

            // Only the first file item is looked at. When either of its display dimensions is 0,
            // both are set to the row height dimension, giving a square size. This changes the
            // file item held by the album item, not just this view.
            if (ArrayUtils.isNotEmpty(item.getFileItemList())) {
                FileItem file = item.getFileItemList().get(0);
                if (file != null) {
                    if (file.displayWidth == 0 || file.displayHeight == 0) {
                        file.displayWidth = getResources().getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
                        file.displayHeight = getResources().getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
                    }
                }
            }
        }
    }

    /**
     * A loaded drawable fills the image with CENTER_CROP. A null drawable shows the default album
     * picture with CENTER_INSIDE, so the default picture is not cropped.
     */
    public void setThumb(Drawable d) {
        if (d != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageDrawable(d);
        } else {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setImageResource(R.drawable.drawable_default_album_view_thumb);
        }
    }


    /**
     * Returns the same target instance on every call, so any load started through it updates this
     * view's thumbnail.
     */
    public ITarget<Drawable> getPicImg() {
        return picTarget;
    }

    /**
     * Image-loader callbacks: a result is shown as loaded. The placeholder and error callbacks
     * both ignore the drawable passed in and show the default thumbnail instead.
     */
    ITarget<Drawable> picTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int extra){
            showThumb(resource, extra);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int extra){
            setThumb(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int extra) {
            setThumb(null);
        }

        // The call is qualified with the outer class name so that it reaches the view's setThumb
        // from inside the anonymous target.
        public void showThumb(final Drawable resource, int extra) {
            TreasuryTopListAlbumView.this.setThumb(resource);
        }
    };
}
