/*
 * Binds one chapter row in a course playlist: name, duration, lock icon, play or playing icon, and
 * bottom divider. setChapter formats the duration differently for bought and unbought chapters. It
 * then decides whether the row is the active chapter by checking, in order, the shared music
 * helper's state, the listener's reported chapter and player state, and the chapter id set through
 * setPlayingChapterId. The listener and that id must both be set before setChapter runs for them
 * to have any effect on the row.
 */
package com.dw.btime.course.holder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.course.interfaces.OnChapterDetailInfoListener;
import com.dw.btime.course.item.CourseChapterItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.Locale;

public class CoursePlaylistChapterHolder extends BaseRecyclerHolder {
    private ImageView playIconIv;
    private TextView chapterNameTv;
    private TextView durationTv;
    private ImageView lockIconIv;
    private ImageView dividerBottomIv;
    private OnChapterDetailInfoListener listener;
    /**
     * Chapter id marked as playing by the caller; a value of 0 or less never matches, which turns
     * this check off.
     */
    private long playingChapterId;

    public CoursePlaylistChapterHolder(View itemView) {
        super(itemView);
        playIconIv = itemView.findViewById(R.id.play_icon_iv);
        chapterNameTv = itemView.findViewById(R.id.chapter_name_tv);
        durationTv = itemView.findViewById(R.id.duration_tv);
        lockIconIv = itemView.findViewById(R.id.lock_icon_iv);
        dividerBottomIv = itemView.findViewById(R.id.divider_bottom_iv);
    }

    public void setDetailInfoListener(OnChapterDetailInfoListener listener) {
        this.listener = listener;
    }

    public void setPlayingChapterId(long playingChapterId) {
        this.playingChapterId = playingChapterId;
    }

    public void setChapter(CourseChapterItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
            if (!TextUtils.isEmpty(item.name)) {
                chapterNameTv.setText(item.name);
            } else {
                chapterNameTv.setText("");
            }
            if (item.hasBought) {
                IdeaViewUtils.setViewGone(lockIconIv);
                IdeaViewUtils.setViewVisible(durationTv);
                // Duration is in milliseconds and truncated to whole seconds; for example, 3725000
                // ms gives 3725 s, which is hour 1, minute 2, second 5, shown as "01:02:05".
                // Anything under an hour drops the hour field.
                int second = item.duration / 1000;
                long hour = second / 3600;
                int minute = (second % 3600) / 60;
                second = (second % 3600) % 60;
                String durationStr;
                if (hour > 0) {
                    durationStr = String.format("%02d:%02d:%02d", hour, minute, second);
                } else {
                    durationStr = String.format("%02d:%02d", minute, second);
                }
                if (!TextUtils.isEmpty(durationStr)) {
                    durationTv.setText(durationStr);
                } else {
                    durationTv.setText("");
                }
            } else {
                // Unbought chapters never show hours, so minutes keep counting past 60; the same
                // 3725000 ms shows as "62:05".
                int second = item.duration / 1000;
                int minute = second / 60;
                second = (second % 3600) % 60;
                String durationStr = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
                if (!TextUtils.isEmpty(durationStr)) {
                    durationTv.setText(durationStr);
                } else {
                    durationTv.setText("");
                }
                // When allowTry is 0 the lock stays hidden; any other value shows the locked
                // drawable.
                if (item.allowTry == 0) {
                    IdeaViewUtils.setViewGone(lockIconIv);
                } else {
                    lockIconIv.setImageResource(R.drawable.ic_course_detail_locked);
                    IdeaViewUtils.setViewVisible(lockIconIv);
                }
            }

            // The active-row checks run in priority order, and the first match sets the playing
            // icon and the text_Y1 color. The icon uses the video variant whenever videoUrl is
            // non-empty.
            BBState state;
            long bbSId = BBMusicHelper.getBBSetId();
            long bbMId = BBMusicHelper.getBBMusicId();
            state = BBMusicHelper.getBBState();

            // highlight the chapter that is currently playing or paused
            if ((state == BBState.Playing || state == BBState.Paused) &&
                    item.courseId == bbSId &&
                    item.chapterId == bbMId) {
                playIconIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
                chapterNameTv.setTextColor(getResources().getColor(R.color.text_Y1));
            } else if (listener != null && listener.getChapterId() == item.chapterId && (listener.getPlayerState() == 2 || listener.getPlayerState() == 1 || listener.getPlayerState() == 5)) {
                playIconIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
                chapterNameTv.setTextColor(getResources().getColor(R.color.text_Y1));
            } else if (playingChapterId > 0 && playingChapterId == item.chapterId) {
                playIconIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
                chapterNameTv.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                // Inactive rows show the plain play icon; completed == 1 dims the name to
                // text_assist, and any other value uses text_normal.
                playIconIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_playlist_play : R.drawable.ic_chapter_video);
                Resources resources = getResources();
                chapterNameTv.setTextColor(item.completed == 1 ? resources.getColor(R.color.text_assist) : resources.getColor(R.color.text_normal));
            }

            // The last row in the list hides its bottom divider.
            if (item.last) {
                IdeaViewUtils.setViewGone(dividerBottomIv);
            } else {
                IdeaViewUtils.setViewVisible(dividerBottomIv);
            }
        }
    }
}
