/*
 * Lets a chapter detail view read player state and chapter id, and pass on navigation clicks.
 */
package com.dw.btime.course.interfaces;

public interface OnChapterDetailInfoListener {
    int getPlayerState();

    long getChapterId();

    void onClickPrev();

    void onClickNext();

    void onClickPlay(long chapterId);

    void onClickPlayList();
}
