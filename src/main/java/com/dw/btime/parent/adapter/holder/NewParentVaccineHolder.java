/*
 * Binds a tip card whose title, body and button text come from a NewParentVaccineItem, switching
 * between a photo layout and a text-only layout. setInfo sets the texts, the close button's
 * visibility and the color scheme, sizes the photo view from the file's stored dimensions and
 * starts an image load into photoTarget. The load outcome decides the final layout: a drawable
 * shows the photo and narrows the content's end padding, while an error hides the photo and shows
 * the bottom image. Close taps go to the callback registered with setOnRecordCloseCallback.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentVaccineItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

public class NewParentVaccineHolder extends BaseRecyclerHolder {
    /**
     * Set through setOnRecordCloseCallback; when null, close taps do nothing.
     */
    private OnVaccineCloseCallback closeCallback;

    private TextView recordBtnTv;
    private MonitorTextView contentTv;
    private MonitorTextView titleTv;
    private ImageView closeIv;
    private ImageView photoIv;
    private View rootView;
    private ImageView bottomIv;
    private LinearLayout contentLayout;

    /**
     * Created once per holder; outside the no-photo branch of setInfo, the layout changes only
     * from its result and error callbacks.
     */
    private ITarget<Drawable> photoTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestId) {
            applyResult(result, requestId);
        }

        // The placeholder is ignored, so the layout stays as it was until a result or error
        // arrives.
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {
        }

        @Override
        public void loadError(Drawable errorHolder, int requestId) {
            applyResult(null, requestId);
        }

        // A null drawable, or a missing photo view, falls back to the text-only layout.
        private void applyResult(Drawable path, int requestId) {
            if (null != path && photoIv != null) {
                photoIv.setImageDrawable(path);
                showPhotoLayout();
            } else {
                showTextOnly();
            }
        }
    };

    public NewParentVaccineHolder(View view) {
        super(view);
        rootView = view.findViewById(R.id.root);
        contentTv = view.findViewById(R.id.tv_content);
        titleTv = view.findViewById(R.id.tv_title);
        recordBtnTv = view.findViewById(R.id.record_btn);
        closeIv = view.findViewById(R.id.iv_close);
        photoIv = view.findViewById(R.id.iv_photo);
        bottomIv = view.findViewById(R.id.iv_bottom);
        contentLayout = view.findViewById(R.id.ll_content);
    }

    /**
     * Hides the photo, shows the bottom image and sets the content's end padding to 56dp, keeping
     * its other paddings.
     */
    private void showTextOnly() {
        DWViewUtils.setViewGone(photoIv);
        DWViewUtils.setViewVisible(bottomIv);
        if (contentLayout != null) {
            contentLayout.setPadding(contentLayout.getPaddingStart(), contentLayout.getPaddingTop(),
                    ScreenUtils.dp2px(getContext(), 56),
                    contentLayout.getPaddingBottom());
        }
    }

    /**
     * The opposite of showTextOnly: photo visible, bottom image gone, end padding set to 2dp.
     */
    private void showPhotoLayout() {
        DWViewUtils.setViewVisible(photoIv);
        DWViewUtils.setViewGone(bottomIv);
        if (contentLayout != null) {
            contentLayout.setPadding(contentLayout.getPaddingStart(), contentLayout.getPaddingTop(),
                    ScreenUtils.dp2px(getContext(), 2),
                    contentLayout.getPaddingBottom());
        }
    }

    public void setInfo(NewParentVaccineItem item) {
        if (item == null) {
            return;
        }
        DWViewUtils.setTextView(titleTv, item.firstContent);
        DWViewUtils.setTextView(contentTv, item.content);
        DWViewUtils.setTextView(recordBtnTv, item.btnTitle);
        FileItem photoFileItem = item.photoFileItem;

        // offAllow decides whether the close button is shown.
        if (item.offAllow) {
            DWViewUtils.setViewVisible(closeIv);
        } else {
            DWViewUtils.setViewGone(closeIv);
        }
        // colorType 1 selects the blue background and button color; any other value, including 0,
        // selects green.
        if (1 == item.colorType) {
            rootView.setBackgroundResource(R.drawable.shape_parenting_tip_blue);
            recordBtnTv.setTextColor(recordBtnTv.getResources().getColor(R.color.parent_card_bg_blue_text));
        } else {
            rootView.setBackgroundResource(R.drawable.shape_parenting_tip_green);
            recordBtnTv.setTextColor(recordBtnTv.getResources().getColor(R.color.parent_card_bg_invite_text_1));
        }

        // The listener is replaced on each bind, so a tap reports the item bound last.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeCallback != null) {
                    closeCallback.onTipClose(item);
                }
            }
        });
        if (null != photoFileItem) {
            // Clears the previous image so a recycled view does not show the old photo while the
            // new one loads.
            photoIv.setImageBitmap(null);
            FileData fileData = FileDataUtils.createFileData(photoFileItem.gsonData);
            if (fileData != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) photoIv.getLayoutParams();
                // Dimensions go through V.ti; the photo view is resized only when both are
                // positive, and otherwise keeps its current layout params.
                int originalWidth = V.ti(fileData.getWidth());
                int originalHeight = V.ti(fileData.getHeight());
                if (originalWidth > 0 && originalHeight > 0) {
                    // Each side is a third of the stored size, taken as dp: a 300 by 150 file
                    // gives a 100 by 50 dp view.
                    layoutParams.width = ScreenUtils.dp2px(getContext(), originalWidth*1.0f/3);
                    layoutParams.height = ScreenUtils.dp2px(getContext(), originalHeight*1.0f/3);
                    photoIv.setLayoutParams(layoutParams);
                }
            }
            ImageLoaderUtil.loadImage(getContext(), photoFileItem, photoTarget);
        } else {
            // Without a photo the text-only layout is applied right away. An empty load takes over
            // the target and drops the previous photo's pending load.
            ImageLoaderUtil.loadImage(getContext(), photoFileItem, photoTarget);
            showTextOnly();
        }
    }

    public void setOnRecordCloseCallback(OnVaccineCloseCallback callback) {
        closeCallback = callback;
    }

    public interface OnVaccineCloseCallback {
        void onTipClose(NewParentVaccineItem item);
    }
}
