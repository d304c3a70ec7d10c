/*
 * Renders a text card with a title, an optional date, a description, an optional thumbnail and an
 * optional detail row with a divider. setInfo fills every field from the item, clearing text to ""
 * or hiding views so a reused view shows no stale data. It does not load images itself. It writes
 * the thumbnail's display size onto the first file item, and the caller loads it into the target
 * from getThumb. The date format is built in onFinishInflate, so setInfo must run after inflation.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.text.SimpleDateFormat;

public class ScriptionB1ItemView extends FrameLayout {
    private MonitorTextView titleTv;
    private MonitorTextView dateTv;
    private ImageView thumbIv;
    private MonitorTextView desTv;
    private MonitorTextView tagTv;
    private View detailLl;
    private ImageView lineIv;

    /**
     * Built from a string-resource pattern in onFinishInflate, so it is null before inflation.
     */
    private SimpleDateFormat dateFormat;

    private void bindViews() {
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        dateTv = (MonitorTextView) findViewById(R.id.date_tv);
        thumbIv = (ImageView) findViewById(R.id.thumb);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
        tagTv = (MonitorTextView) findViewById(R.id.tag_tv);
        detailLl = findViewById(R.id.detail_ll);
        lineIv = (ImageView) findViewById(R.id.line);
    }

    public ScriptionB1ItemView(Context context) {
        super(context);
    }

    public ScriptionB1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB1ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_17));
    }

    /**
     * Hidden means GONE. setVisibility is called only when the visibility actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int oldVisibility = view.getVisibility();
        if (visible) {
            if (oldVisibility == View.GONE || oldVisibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (oldVisibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setInfo(ScriptionItem scriptionItem){

        if (scriptionItem != null){
            // An empty title is set to "" so a recycled view does not keep the previous item's
            // text.
            if (!TextUtils.isEmpty(scriptionItem.title)) {
                titleTv.setBTText(scriptionItem.title);
            } else {
                titleTv.setBTText("");
            }

            // Without a creation date the date label is removed from the layout instead of being
            // left blank.
            if (scriptionItem.createDate != null) {
                dateTv.setBTText(dateFormat.format(scriptionItem.createDate));
                setViewVisible(dateTv, true);
            } else {
                setViewVisible(dateTv, false);
            }

            if (!TextUtils.isEmpty(scriptionItem.content)) {
                desTv.setBTText(scriptionItem.content);
            } else {
                desTv.setBTText("");
            }

            // The first file item decides the layout. When it exists, the thumbnail is shown and
            // the description is capped at 4 lines beside it. When it is missing, the description
            // may use unlimited lines.
            if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                FileItem fileItem = scriptionItem.fileItemList.get(0);
                if (fileItem != null) {
                    setViewVisible(thumbIv, true);
                    // Only the requested load size is recorded here; the caller's image load uses
                    // it.
                    fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.scription_b2_thumb_width);
                    fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.scription_b2_thumb_height);
                    desTv.setMaxLines(4);
                } else {
                    desTv.setMaxLines(Integer.MAX_VALUE);
                    setViewVisible(thumbIv, false);
                }
            } else {
                setViewVisible(thumbIv, false);
                desTv.setMaxLines(Integer.MAX_VALUE);
            }

            // The detail row and its divider appear only when both the label and the url are
            // non-empty.
            if (!TextUtils.isEmpty(scriptionItem.detail) && !TextUtils.isEmpty(scriptionItem.url)) {
                setViewVisible(detailLl, true);
                setViewVisible(lineIv, true);
                tagTv.setBTText(scriptionItem.detail);
            }else {
                setViewVisible(detailLl, false);
                setViewVisible(lineIv, false);
                tagTv.setBTText("");
            }
        }
    }

    /**
     * Returns the same target on every call; the loader delivers the thumbnail through it.
     */
    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    public void setThumb(Drawable thumbDrawable) {
        if (thumbIv == null) {
            return;
        }
        if (thumbDrawable == null) {
            // A missing drawable shows the thumb_color placeholder instead of an empty image.
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbIv.setImageDrawable(thumbDrawable);
        }
    }

    /**
     * Loader callback that passes each result, including null, to setThumb and ignores sampleSize.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sampleSize) {
            applyDrawable(result, sampleSize);
        }

        protected void applyDrawable(Drawable drawable, int sampleSize) {
            setThumb(drawable);
        }
    };
}
