/*
 * Two click callbacks, each receiving the tapped View, for the two share options.
 */
package com.dw.btime.view;

import android.view.View;

public interface OnTimelineShareListener {
    void onWechatClick(View v);
    void onFriendClick(View v);
}
