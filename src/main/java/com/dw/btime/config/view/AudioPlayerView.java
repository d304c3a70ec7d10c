/*
 * Play/pause button for an audio item that also shows buffering. Buffering appears either as a
 * separate progress view, when the layout has one, or as a drawable level on the icon.
 * stateChanged chooses the icon and visibility for a play state. Repeated setPosition calls step
 * the icon's drawable level through 1, 2 and 3 to animate it.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.config.R;

public class AudioPlayerView extends LinearLayout {
    private ImageView playStateIcon;
    private View downloadProgress;
    private long duration;
    private int state;
    private int level = 0;

    public AudioPlayerView(Context context) {
        super(context);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadProgress = findViewById(R.id.audio_download_progress);
        // The icon is used without null checks throughout, so the layout must contain it.
        playStateIcon = (ImageView) findViewById(R.id.play_state);
        if (playStateIcon.getDrawable() != null) {
            playStateIcon.getDrawable().setLevel(0);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    public void stateChanged(int state) {
        this.state = state;
        switch (state) {
            // States 0 and 3 hide any progress view and show the play icon.
            case 0:
            case 3:
                if (downloadProgress != null) {
                    downloadProgress.setVisibility(View.GONE);
                }
                playStateIcon.setVisibility(VISIBLE);
                playStateIcon.setImageResource(R.drawable.ic_event_audio_state_play);
                break;

            case 1:
                // buffering
                if (downloadProgress != null) {
                    // With a progress view, buffering hides the icon; without one, the icon's
                    // drawable is set to level 1 instead.
                    downloadProgress.setVisibility(View.VISIBLE);
                    playStateIcon.setVisibility(GONE);
                } else {
                    level = 1;
                    if (playStateIcon.getDrawable() != null) {
                        playStateIcon.getDrawable().setLevel(level);
                    }
                }
                break;

            default:
                // The icon is re-shown only when a progress view exists, since only that buffering
                // path hides it.
                if (downloadProgress != null) {
                    downloadProgress.setVisibility(View.GONE);
                    playStateIcon.setVisibility(VISIBLE);
                }
                playStateIcon.setImageResource(R.drawable.ic_event_audio_state_pause);
                break;
        }
    }

    /**
     * The argument is ignored. Each call advances the level and wraps after 3, for example 3 -> 4
     * -> 1. It acts on whatever drawable the icon currently holds.
     */
    public void setPosition(int t) {
        level++;
        if (level >= 4) {
            level = 1;
        }
        if (playStateIcon.getDrawable() != null) {
            playStateIcon.getDrawable().setLevel(level);
        }
    }

}
