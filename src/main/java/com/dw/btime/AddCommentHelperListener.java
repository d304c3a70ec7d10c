/*
 * Callbacks for adding a comment or quick like, toggling the main bottom bar, handling
 * comment-field cursor and touch, and editing an activity.
 */
package com.dw.btime;

public interface AddCommentHelperListener {
    void addComment(long activityID, long commentID, String content);

    void addQuickLike(int secondType);

    void setMainBottomBarVisible(boolean isVisibility);

    void setTimelineSearchCommentEtCursorVisible();

    void onCommentActivityCommentEtTouch();

    void editActivity(long activityId);
}
