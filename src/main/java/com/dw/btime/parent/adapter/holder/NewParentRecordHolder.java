/*
 * Binds a record prompt card in the parenting list. The text, button label and photo depend on
 * whether the item is completed, the colors on colorType, and the close icon on offAllow. A photo
 * is sized to a third of its source pixel size, measured in dp, and loaded through a single
 * reusable target. A successful load switches the card to its photo layout; a failed or empty load
 * switches it to text-only, which shows the bottom icon and widens the content's right padding.
 * Close clicks pass the bound item to a callback that can be set at any time.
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
import com.dw.btime.parent.item.NewParentRecordItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

public class NewParentRecordHolder extends BaseRecyclerHolder {
    private MonitorTextView contentTv;
    private MonitorTextView titleTv;
    private ImageView closeIcon;
    private ImageView photoView;
    private TextView recordBtn;
    private View rootView;
    private ImageView bottomIcon;
    private LinearLayout contentLayout;

    /**
     * Read when the close icon is clicked, so it may be set before or after binding; while it is
     * null, clicks do nothing.
     */
    private OnRecordCloseCallback closeCallback;
    public interface OnRecordCloseCallback {
        void onRecordClose(NewParentRecordItem item);
    }

    /**
     * loadPlaceholder does nothing, so while a load runs the photo view keeps the empty bitmap
     * that setInfo set.
     */
    private ITarget<Drawable> photoTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int degree) {
            applyPhoto(result, degree);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int degree) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int degree) {
            applyPhoto(null, degree);
        }

        // The photo layout is used only when a drawable arrives and the view exists; any other
        // case, including a load error, falls back to text only.
        void applyPhoto(Drawable drawable, int degree) {
            if (null != drawable && null != photoView) {
                photoView.setImageDrawable(drawable);
                showPhoto();
            } else {
                showTextOnly();
            }
        }
    };

    public NewParentRecordHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.root);
        contentTv = itemView.findViewById(R.id.tv_content);
        titleTv = itemView.findViewById(R.id.tv_title);
        recordBtn = itemView.findViewById(R.id.record_btn);
        closeIcon = itemView.findViewById(R.id.iv_close);
        photoView = itemView.findViewById(R.id.iv_photo);
        bottomIcon = itemView.findViewById(R.id.iv_bottom);
        contentLayout = itemView.findViewById(R.id.ll_content);
    }

    /**
     * Changes only the right padding, to 56dp, and keeps the other three sides as they were.
     */
    private void showTextOnly() {
        DWViewUtils.setViewGone(photoView);
        DWViewUtils.setViewVisible(bottomIcon);
        if (contentLayout != null) {
            contentLayout.setPadding(contentLayout.getPaddingStart(), contentLayout.getPaddingTop(), ScreenUtils.dp2px(getContext(), 56), contentLayout.getPaddingBottom());
        }

    }

    /**
     * Cuts the right padding to 2dp while the photo is visible.
     */
    private void showPhoto() {
        DWViewUtils.setViewVisible(photoView);
        DWViewUtils.setViewGone(bottomIcon);

        if (contentLayout != null) {
            contentLayout.setPadding(contentLayout.getPaddingStart(), contentLayout.getPaddingTop(), ScreenUtils.dp2px(getContext(), 2), contentLayout.getPaddingBottom());
        }
    }

    public void setInfo(NewParentRecordItem item) {
        if (null == item) {
            return;
        }

        FileItem fileItem = null;
        // Only a completed value of exactly 1 counts as completed; any other value uses the
        // uncompleted text, button title and photo.
        if (item.completed == 1) {
            DWViewUtils.setTextView(contentTv, item.completedContent);
            DWViewUtils.setTextView(recordBtn, item.completedBtnTitle);
            fileItem = item.completePhotoFileItem;
        } else {
            DWViewUtils.setTextView(contentTv, item.content);
            DWViewUtils.setTextView(recordBtn, item.uncompletedBtnTitle);
            fileItem = item.photoFileItem;
        }
        DWViewUtils.setTextView(titleTv, item.firstContent);
        if (item.offAllow) {
            DWViewUtils.setViewVisible(closeIcon);
        } else {
            DWViewUtils.setViewGone(closeIcon);
        }

        // A colorType of 1 selects the blue card; any other value selects green.
        if (item.colorType == 1) {
            rootView.setBackgroundResource(R.drawable.shape_parenting_tip_blue);
            recordBtn.setTextColor(recordBtn.getResources().getColor(R.color.parent_card_bg_blue_text));
        } else {
            rootView.setBackgroundResource(R.drawable.shape_parenting_tip_green);
            recordBtn.setTextColor(recordBtn.getResources().getColor(R.color.parent_card_bg_invite_text_1));
        }

        // A new listener is set on every bind so that it captures the item now being shown, not
        // one from an earlier bind.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onRecordClose(item);
                }
            }
        });

        if (fileItem != null) {
            // Clearing the old bitmap first stops a recycled row from showing the previous card's
            // photo while the new one loads.
            photoView.setImageBitmap(null);
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileData != null) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)photoView.getLayoutParams();
                int imgWidth = V.ti(fileData.getWidth());
                int imgHeight = V.ti(fileData.getHeight());
                // Example: a 300 by 450 source gives a 100dp by 150dp view. A zero or unreadable
                // size leaves the layout params as they were.
                if (imgWidth > 0 && imgHeight > 0) {
                    //按原图方向以0.333缩放
                    params.width = ScreenUtils.dp2px(getContext(), imgWidth * 1.0f/3);
                    params.height = ScreenUtils.dp2px(getContext(), imgHeight * 1.0f/3);
                    photoView.setLayoutParams(params);
                }
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, photoTarget);
        } else {
            // An empty load takes over the target and drops the previous photo's pending load.
            ImageLoaderUtil.loadImage(getContext(), fileItem, photoTarget);
            // The text-only layout is applied at once rather than waiting for the target to report
            // back.
            showTextOnly();
        }
    }

    public void setOnRecordCloseCallback(OnRecordCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }
}
