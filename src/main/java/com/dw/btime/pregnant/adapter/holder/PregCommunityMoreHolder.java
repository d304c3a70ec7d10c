/*
 * Footer for a community card with see-more and new-topic buttons. Both buttons share one click
 * listener that switches on the view id and passes cardLogTrack to OnCommunityMoreClick. The
 * constructor hides the new-topic button and its divider, and no code in this holder shows them
 * again.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnCommunityMoreClick;

public class PregCommunityMoreHolder extends BaseRecyclerHolder {

    private OnCommunityMoreClick communityMoreListener;

    private TextView newTopicView;
    private View centerDivider;
    public String cardLogTrack;

    public PregCommunityMoreHolder(View itemView) {
        super(itemView);
        View.OnClickListener onClickListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches on the view id, since the same listener is attached to both buttons.
                int i = view.getId();
                if (i == R.id.tv_new_topic) {
                    if (communityMoreListener != null) {
                        // cardLogTrack is read at click time, so a value assigned after
                        // construction is the one sent.
                        communityMoreListener.onNewTopic(cardLogTrack);
                    }
                } else if (i == R.id.tv_see_more) {
                    if (communityMoreListener != null) {
                        communityMoreListener.onSeeMore(PregCommunityMoreHolder.this.cardLogTrack);
                    }
                }
            }
        });
        centerDivider = itemView.findViewById(R.id.img_center_divider);
        newTopicView = (TextView) itemView.findViewById(R.id.tv_new_topic);
        newTopicView.setOnClickListener(onClickListener);
        itemView.findViewById(R.id.tv_see_more).setOnClickListener(onClickListener);
        // Hidden at construction: until other code makes it visible, only see-more can be clicked.
        DWViewUtils.setViewGone(newTopicView);
        DWViewUtils.setViewGone(centerDivider);
    }

    public void setOnCommunityMoreClick(OnCommunityMoreClick listener) {
        this.communityMoreListener = listener;
    }

}
