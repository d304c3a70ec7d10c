/*
 * Compound audio row with a play button, a seek bar and a "played / total" time label. Button taps
 * and finished seek drags go out to an OnPlayViewClickListener. The owner pushes play state,
 * position and progress in through stateChanged, setPosition and setProgressBar. The duration from
 * setDuration is treated as milliseconds, and seek-bar progress is read as a percentage of it.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.R;

public class ActivityAudioZone extends FrameLayout {
    private AudioPlayerView audioPlayerView;
    private MonitorTextView durationText;
    private int duration;
    private SeekBar seekBar;
    private OnPlayViewClickListener playViewClickListener;
    private int playState;
    private View singleAudioZone;
    /**
     * True only while the user drags the seek bar; readable through isSeeking.
     */
    private boolean seeking = false;

    public ActivityAudioZone(Context context) {
        super(context);
    }

    public ActivityAudioZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityAudioZone(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayViewClickListener(OnPlayViewClickListener listener) {
        this.playViewClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleAudioZone = findViewById(R.id.single_audio_zone);
        audioPlayerView = (AudioPlayerView) findViewById(R.id.event_audio);
        durationText = (MonitorTextView) findViewById(R.id.tv_duration);
        // The seek bar is used without a null check, so the inflated layout must contain it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int percent, boolean arg2) {
                // Runs for user and programmatic changes alike, so the label follows every
                // progress update. For example, duration 200000 at 25 gives 50000.
                int time = duration * percent / 100;
                setDurationTv(time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                seeking = false;
                int percent = arg0.getProgress();
                // The seek is reported only when the drag ends, converting the final progress into
                // a time.
                int time = duration * percent / 100;
                if (playViewClickListener != null) {
                    playViewClickListener.onSeekTo(time);
                }
            }
        });

        if (audioPlayerView != null) {
            audioPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playViewClickListener != null) {
                        playViewClickListener.onClick();
                    }
                }
            });
        }

    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * Rounds both the current time and the total duration to the nearest second and shows them as
     * mm:ss with no hour field. For example, 59500 ms becomes 60 s and shows 01:00, and 3700 s
     * shows 61:40.
     */
    private SpannableStringBuilder formatTimeText(int time) {
        time += 500;
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;

        String playTime = String.format("%02d:%02d", minute, second);

        //总时长
        int mTotal = (duration + 500) / 1000;
        int minute1 = mTotal / 60;
        int second2 = mTotal % 60;
        String durationTime = String.format("%02d:%02d", minute1, second2);

        String finaltext = getResources().getString(R.string.str_timeline_audio_duration_format, playTime, durationTime);
        int playTimeLen = playTime.length();
        int finaltextLen = finaltext.length();

        SpannableStringBuilder style = new SpannableStringBuilder(finaltext);
        // The first colour spans exactly the play-time characters, so the format string must begin
        // with the play time for the two colours to line up.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)), 0, playTimeLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_prompt_1)), playTimeLen, finaltextLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationTv(int time) {
        if (durationText != null) {
            durationText.setText(formatTimeText(time));

        }
    }

    public int getDuration() {
        return this.duration;
    }

    /**
     * Keeps the state for setPosition to consult and forwards it to the play button.
     */
    public void stateChanged(int state) {
        this.playState = state;
        if (audioPlayerView != null) {
            audioPlayerView.stateChanged(state);
        }
    }

    /**
     * The time passed in is shown only outside state 0.
     */
    public void setPosition(int time) {
        // in state 0 the full duration is shown
        if (this.playState == 0) {
            setDurationTv(duration);
        } else {
            setDurationTv(time);
        }
    }

    public void setProgressBar(int percent) {
        if (seekBar != null) {
            seekBar.setProgress(percent);
        }
    }

    /**
     * Fills in a default thumbnail size from dimension resources when either display dimension is
     * missing or non-positive. It changes the passed item in place and leaves valid sizes
     * untouched.
     */
    public void setFileItemWH(FileItem fileItem) {
        if (fileItem == null) return;
        if (fileItem.displayHeight <= 0 || fileItem.displayWidth <= 0) {
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_audio_zone_photo_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_audio_zone_photo_height);
        }
    }

    /**
     * Callbacks to the owner: onClick for button taps, and onSeekTo with the target time from a
     * finished drag.
     */
    public interface OnPlayViewClickListener {
        void onClick();

        void onSeekTo(int time);
    }

}
