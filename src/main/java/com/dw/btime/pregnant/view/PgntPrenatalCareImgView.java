/*
 * Shows up to four thumbnails of a prenatal care report as equal squares in a row, with an
 * overflow count over the fourth. Child views are looked up in onFinishInflate, so the view must
 * come from XML with those ids, and the square size is computed there from the screen width. init
 * stores the report id, applies the size, shows one slot per image up to four and shows the count
 * when there are more than four. Drawables are set separately through setImg by index, and clicks
 * report the report id and slot index to OnPgntCheckListener.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnPgntCheckListener;
import com.dw.core.utils.ScreenUtils;

import java.util.List;

public class PgntPrenatalCareImgView extends LinearLayout implements View.OnClickListener {
    private OnPgntCheckListener checkListener;
    private CustomImageView img1;
    private CustomImageView img2;
    private CustomImageView img3;
    private CustomImageView img4;
    private FrameLayout frameImg4;
    private TextView thumbNumText;
    private FrameLayout photoNumFrame;
    private int imageWidth, imageHeight;
    private long reportId;

    /**
     * Only the XML constructor exists; children are bound in onFinishInflate.
     */
    public PgntPrenatalCareImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A failure here is printed and leaves the later fields null; setImg and the visibility
        // helpers skip null views.
        try {
            img1 = findViewById(R.id.img1);
            img2 = findViewById(R.id.img2);
            img3 = findViewById(R.id.img3);
            img4 = findViewById(R.id.img4);
            frameImg4 = findViewById(R.id.fl_img_4);
            photoNumFrame = findViewById(R.id.view_photo_num);
            thumbNumText = findViewById(R.id.thumb_num);
            img1.setOnClickListener(this);
            img2.setOnClickListener(this);
            img3.setOnClickListener(this);
            // The fourth slot is wired through its frame, which also holds the count overlay, so
            // onClick checks fl_img_4 rather than img4.
            frameImg4.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Four squares share the screen width minus 16dp on each side and three 6dp gaps. Example
        // at 1080 px and 3x density: 1080 − 96 − 54 = 930, and 930 / 4 = 232 px with integer
        // division.
        imageWidth = imageHeight = (ScreenUtils.getScreenWidth(getContext()) - (ScreenUtils.dp2px(getContext(), 16) * 2) - (ScreenUtils.dp2px(getContext(), 6) * 3)) / 4;

    }

    private void layoutImages() {
        applyImageSize(img1);
        applyImageSize(img2);
        applyImageSize(img3);
        applyImageSize(frameImg4);
    }

    private void applyImageSize(View target) {

        // The cast requires each slot's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) target.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        target.setLayoutParams(lp);
    }


    public void setOnPgntCheckListener(OnPgntCheckListener listener) {
        checkListener = listener;
    }

    public void init(List<PrenatalCareReportItem> images, long reportId) {
        // Kept for the click callbacks, which report it with the slot index.
        this.reportId = reportId;
        layoutImages();
        updateImageVisibility(images);
        updatePhotoNum(images);
    }

    private void updatePhotoNum(List<PrenatalCareReportItem> images) {
        if (images == null || images.size() <= 4) {
            DWViewUtils.setViewGone(photoNumFrame);
        } else {
            DWViewUtils.setViewVisible(photoNumFrame);
            // Shows how many images lie beyond the first three, size − 3: with 6 images it reads
            // "3", the fourth slot plus two hidden images.
            thumbNumText.setText(String.valueOf(images.size() - 4 + 1));
        }
    }

    private void updateImageVisibility(List<PrenatalCareReportItem> images) {

        // Every slot is hidden first so a rebind with fewer images clears the slots left from
        // before.
        for (int i = 0; i < 4; i++) {
            setImageVisible(i, false);
        }
        if (images != null && !images.isEmpty()) {
            // For example, 2 images show slots 0 and 1; 9 images show all four.
            int count = Math.min(4, images.size());
            for (int i = 0; i < count; i++) {
                setImageVisible(i, true);
            }
        }
    }

    private void setImageOrDefault(ImageView view, Drawable img) {
        if (view != null) {
            if (img != null) {
                view.setImageDrawable(img);
            } else {
                // A null drawable shows the thumb color resource.
                view.setImageResource(R.color.thumb_color);
            }
        }
    }

    /**
     * Indexes 0..3 map to the four images and others are ignored; visibility is not changed here.
     */
    public void setImg(int index, Drawable img) {
        switch (index) {
            case 0:
                setImageOrDefault(img1, img);
                break;
            case 1:
                setImageOrDefault(img2, img);
                break;
            case 2:
                setImageOrDefault(img3, img);
                break;
            case 3:
                // Index 3 draws into img4, while visibility for that slot is toggled on frameImg4.
                setImageOrDefault(img4, img);
                break;
            default:
                break;
        }
    }

    private void setImageVisible(int index, boolean show) {
        switch (index) {
            case 0:
                setViewVisibility(img1, show);
                break;
            case 1:
                setViewVisibility(img2, show);
                break;
            case 2:
                setViewVisibility(img3, show);
                break;
            case 3:
                setViewVisibility(frameImg4, show);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility changes only when needed: showing turns INVISIBLE or GONE into VISIBLE, hiding
     * turns only VISIBLE into GONE, so an INVISIBLE view stays INVISIBLE.
     */
    private void setViewVisibility(View view, boolean show) {
        if (view != null) {
            int v = view.getVisibility();
            if (show) {
                if (v == View.INVISIBLE || v == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (v == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (checkListener != null) {
            int id = v.getId();
            if (id == R.id.img1) {
                checkListener.onPhotoClick(reportId, 0);
            } else if (id == R.id.img2) {
                checkListener.onPhotoClick(reportId, 1);
            } else if (id == R.id.img3) {
                checkListener.onPhotoClick(reportId, 2);
            } else if (id == R.id.fl_img_4) {
                checkListener.onPhotoClick(reportId, 3);
            }
        }
    }

    /**
     * Returns 0 until onFinishInflate has computed the square size.
     */
    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public interface OnToggleListener {
        void onToggle(int position);
    }
}
