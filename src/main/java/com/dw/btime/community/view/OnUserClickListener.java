/*
 * Both callbacks receive the uid and a logTrackInfo string for the clicked user.
 */
package com.dw.btime.community.view;

/*
 * 响应主题列表中用户部分的点击
 */
public interface OnUserClickListener {
    void onClickUser(long uid, String logTrackInfo);
    void onClickFollow(long uid, String logTrackInfo);
}
