/*
 * Callbacks for the new-topic and see-more actions, each passing log-track text.
 */
package com.dw.btime.pregnant.interfaces;

public interface OnCommunityMoreClick {
    void onNewTopic(String logTrackInfo);

    void onSeeMore(String logTrackInfo);
}
