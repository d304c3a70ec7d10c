/*
 * Shows an upload bar for a locally posted task comment, either as a retry in progress with a
 * spinner or as a failed upload with an error icon. setInfo shows the bar when a retry is running
 * or a failure exists, then restyles it. Tapping the bar in either state forwards to the re-upload
 * listener.
 */
package com.dw.btime.parent.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentTaskCommentStatueItem;
import com.dw.btime.parent.view.ParentTaskCommentItemView;

public class ParentTaskLocalCommentStatueHolder extends BaseRecyclerHolder {

    private TextView uploadText;
    private ProgressBar uploadProgress;
    private View uploadBar;
    private ParentTaskCommentItemView.OnReUploadListener reUploadListener;
    private ImageView uploadErrorIcon;

    public void setOnReuploadListener(ParentTaskCommentItemView.OnReUploadListener listener) {
        reUploadListener = listener;
    }

    public ParentTaskLocalCommentStatueHolder(View itemView) {
        super(itemView);
        // uploadBar must be found before bindViews, which looks up the bar's child views and does
        // nothing if the bar is missing.
        uploadBar = findViewById(R.id.upload_bar);
        bindViews();
    }

    private void bindViews() {
        if (uploadBar == null) return;

        uploadProgress = uploadBar.findViewById(R.id.upload_view);
        uploadText = uploadBar.findViewById(R.id.tv_upload_text);
        uploadErrorIcon = uploadBar.findViewById(R.id.iv_upload_error);
        uploadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each tap, so it can be set or replaced after binding.
                if (reUploadListener != null) {
                    reUploadListener.onReUpload();
                }
            }
        });
    }

    public void setInfo(ParentTaskCommentStatueItem data) {
        if (data == null) {
            return;
        }
        logTrackInfo = data.logTrackInfoV2;
        if (data.isRetryUpload || data.isExistFailed) {
            setUploadBarVisible(true);
        } else {
            setUploadBarVisible(false);
        }
        // Runs even when the bar is hidden, in which case the hidden bar is given the error style.
        updateUploadState(data);
    }

    private void setUploadBarVisible(boolean show) {
        if (uploadBar == null) return;

        if (show) {
            DWViewUtils.setViewVisible(uploadBar);
        } else {
            DWViewUtils.setViewGone(uploadBar);
        }
    }

    private void updateUploadState(ParentTaskCommentStatueItem data) {
        // isRetryUpload takes priority, so when both flags are set the bar shows progress, not the
        // error.
        if (data.isRetryUpload) { // 展示正在重试
            DWViewUtils.setViewVisible(uploadProgress);
            DWViewUtils.setViewGone(uploadErrorIcon);
            uploadText.setTextColor(ContextCompat.getColor(uploadText.getContext(), R.color.text_desc));
            uploadText.setText(R.string.str_parenting_task_comment_uploading);
        } else { // 展示上次错误
            DWViewUtils.setViewGone(uploadProgress);
            DWViewUtils.setViewVisible(uploadErrorIcon);
            uploadText.setTextColor(ContextCompat.getColor(uploadText.getContext(), R.color.text_link));
            uploadText.setText(R.string.str_parenting_task_comment_upload_error);
        }
    }
}
