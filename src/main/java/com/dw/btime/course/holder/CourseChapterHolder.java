/*
 * Binds one chapter row in a course's chapter list: the name, a formatted duration with a
 * partial-progress percentage, purchase and trial markers, a last-listened badge, the play icon
 * and the name color. Recycler holders are reused, so setInfo sets or clears each view on every
 * branch rather than relying on its earlier state. Play state is read from BBMusicHelper at bind
 * time, so the row shows a playback change only when it is bound again. Taps on the detail icon go
 * to the listener from setDetailClickListener, with the chapter id saved by the last setInfo.
 */
package com.dw.btime.course.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.course.interfaces.OnChapterDetailClickListener;
import com.dw.btime.course.item.CourseChapterItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class CourseChapterHolder extends BaseRecyclerHolder {
    private ImageView playImageView;
    private ImageView detailImageView;
    private TextView chapterNameTextView;
    private TextView durationTextView;
    private TextView tryTextView;
    private ImageView lineImageView;
    private View lastListenView;
    private View middleLayout;
    /**
     * Built once in the constructor and attached or detached on each bind. It reads
     * currentChapterId when clicked, so one listener serves whichever chapter is currently bound.
     */
    private View.OnClickListener detailIconClickListener;
    /**
     * These flags record what the last bind displayed, and they decide the right margin of the
     * middle layout at the end of setInfo.
     */
    private boolean lastListenShown;
    private boolean hasDetailIcon;
    private boolean lastListen;
    private OnChapterDetailClickListener chapterDetailListener;
    private long currentChapterId;
    public CourseChapterHolder(View itemView) {
        super(itemView);
        playImageView = (ImageView)itemView.findViewById(R.id.play_iv);
        detailImageView = (ImageView)itemView.findViewById(R.id.detail_iv);
        chapterNameTextView = (TextView)itemView.findViewById(R.id.chapter_name_tv);
        durationTextView = (TextView)itemView.findViewById(R.id.duration_tv);
        tryTextView = (TextView)itemView.findViewById(R.id.try_tv);
        lineImageView = (ImageView)itemView.findViewById(R.id.line_iv);
        lastListenView = itemView.findViewById(R.id.last_listen_tv);
        middleLayout = itemView.findViewById(R.id.ll_middle);
        detailIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapterDetailListener != null) {
                    chapterDetailListener.onChapterDetailClick(currentChapterId);
                }
            }
        };
    }
    public void setDetailClickListener(OnChapterDetailClickListener detailClickListener){
        this.chapterDetailListener = detailClickListener;
    }
    public void setInfo(CourseChapterItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;// 埋点信息在此
            currentChapterId = item.chapterId;

            if (!TextUtils.isEmpty(item.name)) {
                chapterNameTextView.setText(item.name);
            } else {
                chapterNameTextView.setText("");
            }

            lastListen = item.isLastListen;

            // duration is divided by 1000 into whole seconds, then split into hours, minutes and
            // seconds. For example, 3723000 gives 3723 s, which is 1 h 2 min 3 s and shows as
            // 01:02:03. 300000 gives 300 s and shows as 05:00, with no hours field.
            long totalSeconds = item.duration / 1000;
            long hours = totalSeconds / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            long seconds = totalSeconds % 60;

            String durationTip;
            if (hours > 0) {
                durationTip = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                durationTip = String.format("%02d:%02d", minutes, seconds);
            }

            // Progress is an integer percentage of playedTime over duration. It stays 0 when
            // duration is 0 or less, which avoids dividing by zero.
            int progress = 0;
            if (item.duration > 0) {
                progress = item.playedTime * 100 / item.duration;
            }
            // Values from 99 up snap to 100 and negative values become 0, so a nearly finished
            // chapter shows no percentage.
            if (progress >= 99) progress = 100;
            if (progress < 0) progress = 0;

            // The percentage is appended only for an uncompleted chapter with progress strictly
            // between 0 and 100. For example, playedTime 150000 of 300000 gives 50 and the text
            // 05:00  50%.
            if (item.completed == 0 && progress > 0 && progress < 100) {
                durationTip += ("  " + progress + "%");
            }
            if (!TextUtils.isEmpty(durationTip)) {
                durationTextView.setText(durationTip);
            } else {
                durationTextView.setText("");
            }

            // For a bought chapter, the detail icon appears only when contentUrl is set, the trial
            // label is hidden, and the last-listened badge follows isLastListen.
            if (item.hasBought) {
                if(!TextUtils.isEmpty(item.contentUrl)){
                    detailImageView.setImageResource(R.drawable.ic_course_detail_more_detail);
                    hasDetailIcon = true;
                    detailImageView.setOnClickListener(detailIconClickListener);
                }else {
                    detailImageView.setOnClickListener(null);
                    detailImageView.setImageDrawable(null);
                    hasDetailIcon = false;
                }
                IdeaViewUtils.setViewGone(tryTextView);
                if (item.isLastListen) {
                    IdeaViewUtils.setViewVisible(lastListenView);
                    lastListenShown = true;
                } else {
                    IdeaViewUtils.setViewInVisible(lastListenView);
                    lastListenShown = false;
                }
            } else {
                // An unbought chapter never shows the last-listened badge, and its detail listener
                // is cleared before the trial branches run.
                IdeaViewUtils.setViewInVisible(lastListenView);
                lastListenShown = false;
                detailImageView.setOnClickListener(null);
                // When allowTry is 0, the trial label shows and the detail icon depends on
                // contentUrl, as for a bought chapter. Any other value shows the locked icon with
                // no click listener, but it still counts as a detail icon for the margin.
                if (item.allowTry == 0) {
                    IdeaViewUtils.setViewVisible(tryTextView);
                    if(!TextUtils.isEmpty(item.contentUrl)){
                        detailImageView.setImageResource(R.drawable.ic_course_detail_more_detail);
                        hasDetailIcon = true;
                        detailImageView.setOnClickListener(detailIconClickListener);
                    }else {
                        detailImageView.setOnClickListener(null);
                        detailImageView.setImageDrawable(null);
                        hasDetailIcon = false;
                    }
                }else {
                    IdeaViewUtils.setViewGone(tryTextView);
                    detailImageView.setImageResource(R.drawable.ic_course_detail_locked);
                    hasDetailIcon = true;
                }
            }

            if (item.last) {
                IdeaViewUtils.setViewGone(lineImageView);
            } else {
                IdeaViewUtils.setViewVisible(lineImageView);
            }

            long playingSetId = BBMusicHelper.getBBSetId();
            long playingId = BBMusicHelper.getBBMusicId();
            BBState bbState = BBMusicHelper.getBBState();
            // The row counts as current when the player is playing or paused on this course and
            // chapter. videoUrl only chooses between the audio and video icon sets.
            if ((bbState == BBState.Playing || bbState == BBState.Paused)
                    && item.courseId == playingSetId && item.chapterId == playingId) {
                if(TextUtils.isEmpty(item.videoUrl)){
                    playImageView.setImageResource(R.drawable.ic_course_detail_playing);
                }else {
                    playImageView.setImageResource(R.drawable.ic_chapter_video_playing);
                }
                chapterNameTextView.setTextColor(0xFFFF962D);
            } else {
                if(TextUtils.isEmpty(item.videoUrl)){
                    playImageView.setImageResource(R.drawable.ic_course_detail_play);
                }else {
                    playImageView.setImageResource(R.drawable.ic_chapter_video);
                }
                // Outside the current chapter, completed equal to 1 selects one name color and any
                // other value selects the other.
                if (item.completed == 1) {
                    chapterNameTextView.setTextColor(0xFF8E8E8E);
                } else {
                    chapterNameTextView.setTextColor(0xFF323232);
                }
            }

            if (middleLayout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                if (lp != null) {
                    // The right margin reserves room for whatever sits at the right edge: the
                    // badge width plus 2 dp, else the detail or lock icon width, else 9.6 dp.
                    if (lastListenShown) {
                        lp.rightMargin = middleLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.course_detail_last_listen_width)+ BTScreenUtils.dp2px(middleLayout.getContext(), 2);
                    } else {
                        if(hasDetailIcon){
                            lp.rightMargin = middleLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.course_detail_lock_width);
                        }else {
                            lp.rightMargin = BTScreenUtils.dp2px(middleLayout.getContext(), 9.6f);
                        }

                    }
                    middleLayout.setLayoutParams(lp);
                }
            }
        }

    }

}
