/*
 * Shows one FM album row with previous, play/pause and next buttons, an album label, a track title
 * and an animated play tag. setFMAudio binds a PgntFmItem by reading the current music item and
 * state from BBMusicHelper. It marks the album as playing only when the current source is FM, the
 * set id matches the album id and the state is Playing; otherwise it shows the album's first audio
 * title. The playing flag drives both the play/pause icon and a self-reposting Runnable that steps
 * the tag image level every 250 ms, and setPlayState changes those two things without rebinding.
 * Button clicks go to OnFMControlClickListener along with the bound item.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PgntFmItem;

import java.util.List;

public class PgntFmItemView extends FrameLayout {
    /**
     * Item from the last valid setFMAudio call, passed to every listener callback; null until the
     * first bind, so callbacks can receive null.
     */
    public PgntFmItem mFMItem;
    /**
     * Image level of the play tag, kept in 0..8: after 8 the next step wraps to 0.
     */
    private int playAnimLevel = 0;
    private ImageView playTagImage;
    private TextView albumText;
    private ImageView playButton;
    private ImageView preButton;
    private ImageView nextButton;
    private TextView titleText;
    /**
     * True while levelAnimator is posted; checked before posting so a second chain never runs and
     * doubles the animation speed.
     */
    private boolean animating = false;
    private OnFMControlClickListener fmControlClickListener;
    /**
     * Reposts itself until removeCallbacks is called; nine levels at 250 ms each make one full
     * cycle take 2.25 s.
     */
    private Runnable levelAnimator = new Runnable() {
        @Override
        public void run() {
            playAnimLevel++;
            if (playAnimLevel > 8) playAnimLevel = 0;
            playTagImage.setImageLevel(playAnimLevel);
            playTagImage.postDelayed(levelAnimator, 250);
        }
    };

    public PgntFmItemView(Context context) {
        this(context, null);
    }

    public PgntFmItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntFmItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view, so the findViewById calls below resolve its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_fm_item, this, true);

        int hm = BTScreenUtils.dp2px(context, 12);
        setPadding(hm, 0, hm, 0);
        setBackgroundColor(getResources().getColor(R.color.bg_page));

        preButton = findViewById(R.id.img_pgnt_fm_pre);
        nextButton = findViewById(R.id.img_pgnt_fm_next);
        playButton = findViewById(R.id.img_pgnt_fm_play);
        albumText = findViewById(R.id.tv_pgnt_fm_album);
        titleText = findViewById(R.id.tv_pgnt_fm_title);
        playTagImage = findViewById(R.id.img_pgnt_fm_play_tag);
        preButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
    }

    public void setFMAudio(PgntFmItem pgntFmItem) {
        // A null item or a null mLibFM leaves the previous binding, mFMItem and the animation
        // untouched.
        if (pgntFmItem == null || pgntFmItem.mLibFM == null) return;
        mFMItem = pgntFmItem;
        // Reset on every bind and set true only when all of the checks below pass.
        pgntFmItem.isPlaying = false;

        String musicName = null;

        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null) {
            // Used as the title only while the album is playing, or when the album has no usable
            // first audio; in that case this name from the current item stays.
            musicName = musicItem.musicName;


            boolean isFMPlaying = (musicItem.bbSource == BBSource.FM);
            if (isFMPlaying) {
                // The null check on getId runs before intValue so unboxing cannot throw; setId is
                // compared as an int.
                if (pgntFmItem.mLibFM.getId() != null &&
                        musicItem.setId == pgntFmItem.mLibFM.getId().intValue() &&
                        BBMusicHelper.getBBState() == BBState.Playing) {
                    pgntFmItem.isPlaying = true;
                }
            }
        }
        // For an album that is not playing, the first audio's title replaces the current track
        // name.
        if (!pgntFmItem.isPlaying) {
            List<LibAudio> audioList = pgntFmItem.mLibFM.getAudioList();
            if (audioList != null && !audioList.isEmpty() && audioList.get(0) != null) {
                musicName = audioList.get(0).getTitle();
            }
        }

        if (!TextUtils.isEmpty(pgntFmItem.name)) {
            albumText.setText(pgntFmItem.name);
        } else {
            // An empty name falls back to the daily training string.
            albumText.setText(R.string.antenatal_training_daily);
        }

        // A null or empty name hides the title line.
        setAudio(musicName);

        if (pgntFmItem.isPlaying) {
            if (!animating) {
                playTagImage.postDelayed(levelAnimator, 250);
                animating = true;
            }
            playButton.setImageResource(R.drawable.icon_music_pause);
        } else {
            // Removing callbacks stops the chain; the tag image keeps whatever level it last had.
            playTagImage.removeCallbacks(levelAnimator);
            animating = false;
            playButton.setImageResource(R.drawable.icon_music_play);
        }
    }

    /**
     * Unlike setFMAudio, this does not update mFMItem.isPlaying.
     */
    public void setPlayState(boolean isPlay) {
        if (isPlay) {
            if (!animating) {
                playTagImage.postDelayed(levelAnimator, 250);
                animating = true;
            }
            playButton.setImageResource(R.drawable.icon_music_pause);
        } else {
            playTagImage.removeCallbacks(levelAnimator);
            animating = false;
            playButton.setImageResource(R.drawable.icon_music_play);
        }
    }

    public void setAudio(String audioName) {
        if (!TextUtils.isEmpty(audioName)) {
            IdeaViewUtils.setViewVisible(titleText);
            titleText.setText(getResources().getString(R.string.str_shuminghao_format, audioName));
        } else {
            IdeaViewUtils.setViewGone(titleText);
        }
    }

    public void setFMControlClickListener(OnFMControlClickListener fmControlClickListener) {
        this.fmControlClickListener = fmControlClickListener;
    }

    public void onFontChanged() {
    }


    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor attaches it to the buttons.
     */
    private View.OnClickListener controlClickListener = IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_pgnt_fm_pre) {
                // Without a listener, clicks do nothing.
                if (fmControlClickListener != null) fmControlClickListener.onPreClick(mFMItem);
            } else if (id == R.id.img_pgnt_fm_play) {
                if (fmControlClickListener != null) fmControlClickListener.onPlayClick(mFMItem);
            } else if (id == R.id.img_pgnt_fm_next) {
                if (fmControlClickListener != null) fmControlClickListener.onNextClick(mFMItem);
            }
        }
    }, 500);

    public interface OnFMControlClickListener {
        void onPreClick(PgntFmItem fmItem);

        void onNextClick(PgntFmItem fmItem);

        void onPlayClick(PgntFmItem fmItem);
    }
}
