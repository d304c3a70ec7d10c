/*
 * Holder for the load-more row. It exposes the progress bar, the load-more text and the loading
 * text as public fields for the adapter to use. All three stay null when itemView is null.
 */
package com.dw.btime.fragment.timeline;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;

public class ActMoreViewHolder extends RecyclerMoreHolder {
    //加载更多
    public View mProgressBar;
    public View mMore;
    public View mLoading;

    public ActMoreViewHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            mProgressBar = itemView.findViewById(R.id.progress);
            mMore = itemView.findViewById(R.id.tv_load_more);
            mLoading = itemView.findViewById(R.id.tv_more_loding);
        }
    }
}
