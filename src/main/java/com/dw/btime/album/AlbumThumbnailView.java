/*
 * Displays one square album cell that wraps a CheckImageView with overlays for upload status,
 * selection, a disabled cover and a video duration title, and serves as an image-loader target.
 * Child views are looked up in onFinishInflate, so the setters assume inflation from a layout
 * containing those ids. The holder sets requestTag before each load, and loadResult (which
 * placeholder and error callbacks also reach) applies an image only when the tag matches.
 * setAllowDisable must be called before setEnabled for the check image and disabled cover to
 * follow the enabled state.
 */
package com.dw.btime.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class AlbumThumbnailView extends RelativeLayout implements ITarget<Drawable> {
    private CheckImageView checkImage;
    private ImageView uploadFlag;
    private ImageView selectedFlag;
    private TextView titleText;
    /**
     * Written by the holder for each new request and compared in loadResult.
     */
    public int requestTag;
    private ImageView disableCover;
    /**
     * While false, setEnabled changes only this layout and leaves the check image and cover as
     * they are.
     */
    private boolean allowDisable = false;

    public AlbumThumbnailView(Context context) {
        super(context);
    }

    public AlbumThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkImage = (CheckImageView) findViewById(R.id.thumbnail);
        uploadFlag = (ImageView) findViewById(R.id.upload_flag);
        selectedFlag = (ImageView) findViewById(R.id.selected_flag);
        titleText = (TextView) findViewById(R.id.title);
        // The title stays hidden until setIsVideoThumbnail(true) is called.
        titleText.setVisibility(GONE);
        disableCover=findViewById(R.id.disable_cover);
    }

    public void setAllowDisable(boolean allowDisable) {
        this.allowDisable = allowDisable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // With disabling allowed, the check image follows the enabled state and the cover is shown
        // exactly when the cell is disabled.
        if (allowDisable) {
            checkImage.setEnabled(enabled);
            setFlagVisible(disableCover, !enabled);
        }
    }


    private void setFlagVisible(View view, boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(view);
        } else {
            BTViewUtils.setViewGone(view);
        }
    }

    public void setCheckable(boolean checkable) {
        checkImage.setCheckable(checkable);
    }

    public void setChecked(boolean checked) {
        checkImage.setChecked(checked);
    }

    public boolean isChecked() {
        return checkImage.isChecked();
    }

    public void setIsSelected(boolean isSelected) {
        setFlagVisible(selectedFlag, isSelected);
    }

    /**
     * Selection here is read back from the flag's visibility, which setIsSelected sets.
     */
    public boolean isAlreadySelected() {
        return DWViewUtils.isViewVisible(selectedFlag);
    }

    public void setOnCheckedChangeListener(CheckImageView.OnCheckedChangeListener listener) {
        checkImage.setOnCheckedChangeListener(listener);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The null check covers calls made before onFinishInflate has found the child view.
        if (checkImage != null) {
            checkImage.setImageBitmap(bitmap);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        if (checkImage != null) {
            checkImage.setImageDrawable(drawable);
        }
    }

    public void setIsVideoThumbnail(boolean visible) {
        titleText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoDuration(long duration) {
        // A zero or negative duration clears the text instead of showing "00:00".
        if (duration <= 0) {
            titleText.setText("");
        } else {
            // Rounds milliseconds to the nearest second: 59,600 ms becomes 60,100 / 1000 = 60 s,
            // shown as "01:00", and 1,400 ms becomes 1 s, shown as "00:01".
            duration += 500;
            duration /= 1000;
            titleText.setText(formatDuration(duration));
        }
    }

    public void setUploadStatus(int status) {
        if (status == 1 || status == 6) {
            //待上传
            uploadFlag.setVisibility(VISIBLE);
            uploadFlag.setImageResource(R.drawable.ic_timeline_upload_waiting);
        } else if (status == 3) {
            //上传失败
            uploadFlag.setVisibility(VISIBLE);
            uploadFlag.setImageResource(R.drawable.ic_upload_pro_failed);
        } else if (status == 2) {
            //正在上传
            uploadFlag.setVisibility(VISIBLE);
            uploadFlag.setImageResource(R.drawable.ic_upload_pro_uploading);
        } else {
            uploadFlag.setVisibility(GONE);
        }
    }

    /**
     * Formats seconds as "mm:ss" with zero padding, and minutes never roll over into hours: 3725 s
     * gives 62 min 5 s, shown as "62:05".
     */
    private String formatDuration(long duration) {
        String str1 = "00";
        String str2 = null;
        // Under a minute the minutes stay "00", so 7 s gives "00:07".
        if (duration < 10) {
            str2 = "0" + duration;
        } else if (duration >= 10 && duration < 60) {
            str2 = "" + duration;
        } else if (duration >= 60) {
            long temp1 = duration / 60;
            long temp2 = duration % 60;
            if (temp1 < 10) {
                str1 = "0" + temp1;
            } else if (temp1 >= 10 && temp1 < 60) {
                str1 = "" + temp1;
            } else {
                str1 = "" + temp1;
            }

            if (temp2 < 10) {
                str2 = "0" + temp2;
            } else if (temp2 >= 10 && temp2 < 60) {
                str2 = "" + temp2;
            }
        }

        return str1 + ":" + str2;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable result, int requestTag) {
        // A result whose tag differs from this view's current tag belongs to an older request and
        // is dropped.
        if (requestTag == this.requestTag) {
            setImageDrawable(result);
        }
    }
}
