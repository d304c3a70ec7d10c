/*
 * Holder for a load-more row. It switches between a "more" text and a progress bar with a loading
 * label.
 */
package com.dw.btime.base_library.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.utils.ViewUtils;

public class RecyclerMoreHolder extends BaseRecyclerHolder {
    private ProgressBar progressBar;
    private MonitorTextView moreTv;
    private MonitorTextView loadingTv;

    public boolean isUploadMore = false;

    public RecyclerMoreHolder(View view) {
        super(view);
        // With a null view, all three view fields stay null.
        if (view != null) {
            moreTv = (MonitorTextView) view.findViewById(R.id.more_item_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.more_item_progress);
            loadingTv = (MonitorTextView) view.findViewById(R.id.more_item_loading);
        }
    }


    public void setLoading(boolean isOn) {
        // On shows the progress bar and loading label and hides the more text. Off is the exact
        // reverse, so only one of the two states is visible at a time.
        if (isOn) {
            ViewUtils.setViewGone(moreTv);
            ViewUtils.setViewVisible(progressBar);
            ViewUtils.setViewVisible(loadingTv);
        } else {
            ViewUtils.setViewVisible(moreTv);
            ViewUtils.setViewGone(progressBar);
            ViewUtils.setViewGone(loadingTv);
        }
    }


}
