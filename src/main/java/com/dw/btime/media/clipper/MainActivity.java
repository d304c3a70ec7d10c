/*
 * Hosts the clip editor for one video or for a list of videos, building a LollipopMoviePlayer
 * inside a black RelativeLayout for the clipper at mIndex. onCreate takes the clippers from saved
 * state, from the list extra or from the single-video extras, and showClipper destroys any earlier
 * player before building the next. The player's OnClipListener leads to onClipped, which stores
 * the chosen range and trim bar places on the clipper. onClipped then shows the next clipper, ends
 * the list run or finishes with the single-video result. Life cycle calls are passed on to the
 * current player, and mClippers, mIndex and mClipedIds are saved so a recreated screen resumes
 * where it was.
 */
package com.dw.btime.media.clipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dw.btime.util.BTVideoUtils;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The video clipper: plays a video and lets the user pick the part to keep.
 * <p>
 * One video: extras "input_file" (and the data uri), "max_duration", "video_width",
 * "video_height", "start_pos", "end_pos", "left_trim_bar_left", "right_trim_bar_left", "scrollx",
 * "actId", "allow_delete". The result (RESULT_OK) gives "start", "end", "duration",
 * "create_time", the trim bar places, "scrollx", "width", "height", "actId", "video_cliped" and
 * "delete".
 * <p>
 * Several videos ({@link #buildIntent}): they are clipped one after another; the result gives the
 * clippers with their new ranges ("video_clippers") and the ids of the activities clipped
 * ("video_cliped_ids").
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The launch intent carrying EXTRA_CLIPPERS is what marks a list run; onClipped and
     * finishBatchOrCancel test for it, and the same keys name the saved state and the list result.
     */
    private static final String EXTRA_CLIPPERS = "video_clippers";
    private static final String EXTRA_INDEX = "clip_index";
    private static final String EXTRA_IS_LIT = "is_lit";
    private static final String EXTRA_BATCH = "batch";

    private RelativeLayout mContainer;
    /**
     * The player of the clipper at mIndex; showClipper replaces it, and it is null before the
     * first one is built and after onDestroy.
     */
    private BaseMoviePlayer mPlayer;
    private ArrayList<VideoClipper> mClippers;
    /**
     * Place in mClippers of the video shown; onCreate clamps it into 0..size-1, and only batch
     * mode moves it forward.
     */
    private int mIndex;
    /**
     * Activity ids of the confirmed clippers, each at most once and never 0; whether it is empty
     * decides RESULT_OK or RESULT_CANCELED at the end of a list run.
     */
    private final ArrayList<Long> mClipedIds = new ArrayList<>();

    /**
     * @param clippers the videos to clip, in order
     * @param index    the one to start with
     * @param isLit    true for videos of a class (not a baby's timeline)
     * @param batch    true to go through the videos one after another
     */
    public static Intent buildIntent(Context context, List<VideoClipper> clippers, int index, boolean isLit, boolean batch) {
        Intent intent = new Intent(context, MainActivity.class);
        // A null list becomes an empty ArrayList, so the extra is always present and is always an
        // ArrayList, which sends onCreate down the list path; an empty list then cancels at once
        // in onCreate.
        intent.putExtra(EXTRA_CLIPPERS, clippers == null ? new ArrayList<VideoClipper>() : new ArrayList<>(clippers));
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_IS_LIT, isLit);
        intent.putExtra(EXTRA_BATCH, batch);
        // showClipper falls back to this value when a clipper has no limit of its own above 0.
        intent.putExtra("max_duration", BTVideoUtils.getMaxVideoDuration());
        return intent;
    }

    /**
     * Clips one video; the result comes back with request code 7004.
     *
     * @param fromCommunity true when the video is for a community post
     */
    public static void start(Activity activity, String path, Uri uri, boolean fromCommunity, int type) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setData(uri);
        intent.putExtra("input_file", path);
        intent.putExtra("max_duration", BTVideoUtils.getMaxVideoDuration());
        intent.putExtra("from_community", fromCommunity);
        intent.putExtra("type", type);
        intent.putExtra("edit_show", true);
        try {
            // A failure to start the screen is only printed and is not passed on to the caller.
            activity.startActivityForResult(intent, 7004);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new RelativeLayout(this);
        mContainer.setBackgroundColor(Color.BLACK);
        setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Intent intent = getIntent();
        // A recreated screen takes the clippers, the place in the batch and the ids clipped so
        // far from its saved state.
        Serializable clippers = savedInstanceState != null
                ? savedInstanceState.getSerializable(EXTRA_CLIPPERS) : intent.getSerializableExtra(EXTRA_CLIPPERS);
        // Anything that is not an ArrayList, including null when no list was passed, is replaced
        // by a one-item list built from the single-video extras.
        if (clippers instanceof ArrayList) {
            mClippers = (ArrayList<VideoClipper>) clippers;
        } else {
            mClippers = new ArrayList<>();
            mClippers.add(clipperFromExtras(intent));
        }
        // Clamped into range: with 3 clippers and index 5, min gives 2; with an empty list, min
        // gives -1 and max lifts it to 0, and the isEmpty test below stops before any get.
        mIndex = Math.max(0, Math.min(savedInstanceState != null ? savedInstanceState.getInt(EXTRA_INDEX)
                : intent.getIntExtra(EXTRA_INDEX, 0), mClippers.size() - 1));
        // Ids confirmed before the screen was recreated are kept, so a restored list run still
        // reports them.
        if (savedInstanceState != null && savedInstanceState.getSerializable("video_cliped_ids") != null) {
            mClipedIds.addAll((ArrayList<Long>) savedInstanceState.getSerializable("video_cliped_ids"));
        }
        // Cancels when there is no clipper, or when the chosen one has neither a path nor a uri
        // for showClipper to build the player's uri from; && binds tighter than ||, so an empty
        // list alone is enough.
        if (mClippers.isEmpty() || TextUtils.isEmpty(mClippers.get(mIndex).getVideoPath())
                && TextUtils.isEmpty(mClippers.get(mIndex).getVideoUri())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        showClipper();
    }

    private VideoClipper clipperFromExtras(Intent intent) {
        VideoClipper clipper = new VideoClipper();
        clipper.setVideoPath(intent.getStringExtra("input_file"));
        if (intent.getData() != null) {
            clipper.setVideoUri(intent.getData().toString());
        }
        clipper.setActId(intent.getLongExtra("actId", 0));
        clipper.setMaxDuration(intent.getIntExtra("max_duration", BTVideoUtils.getMaxVideoDuration()));
        clipper.setWidth(intent.getIntExtra("video_width", 0));
        clipper.setHeight(intent.getIntExtra("video_height", 0));
        clipper.setStartPos(intent.getIntExtra("start_pos", 0));
        clipper.setEndPos(intent.getIntExtra("end_pos", 0));
        clipper.setLeftTrimBarLeft(intent.getIntExtra("left_trim_bar_left", -1));
        clipper.setRightTrimBarLeft(intent.getIntExtra("right_trim_bar_left", -1));
        clipper.setScrollX(intent.getIntExtra("scrollx", 0));
        return clipper;
    }

    private void showClipper() {
        // The previous player is destroyed before the next one is built, so a list run never keeps
        // two players; removeAllViews then clears its views from the container.
        if (mPlayer != null) {
            mPlayer.onDestroy();
            mPlayer = null;
        }
        mContainer.removeAllViews();
        final VideoClipper clipper = mClippers.get(mIndex);
        String path = clipper.getVideoPath();
        // A stored uri string wins; otherwise a file uri is made from the path.
        Uri uri = !TextUtils.isEmpty(clipper.getVideoUri()) ? Uri.parse(clipper.getVideoUri())
                : Uri.fromFile(new File(path));
        // Media info is read from the path when there is one and through the uri otherwise; when
        // it is null, the clipper's own size and duration are used unchanged.
        TMediaInfo mediaInfo = TextUtils.isEmpty(path) ? TMediaInfo.getMediaInfo(this, uri) : TMediaInfo.getMediaInfo(path);
        int width = clipper.getWidth();
        int height = clipper.getHeight();
        int duration = clipper.getDuration();
        if (mediaInfo != null) {
            // The stored size is kept only when both sides are above 0; otherwise both sides come
            // from the media info, so width and height always come from the same source.
            if (width <= 0 || height <= 0) {
                width = mediaInfo.mVideoWidth;
                height = mediaInfo.mVideoHeight;
            }
            if (duration <= 0) {
                // The video stream's duration is preferred and the container's is the fallback:
                // mVideoDuration 0 with mDuration 15000 gives 15000.
                duration = mediaInfo.mVideoDuration > 0 ? mediaInfo.mVideoDuration : mediaInfo.mDuration;
            }
        }
        // A limit above 0 on the clipper wins over the launch extra, which itself defaults to the
        // app's maximum video duration.
        int maxDuration = clipper.getMaxDuration() > 0 ? clipper.getMaxDuration()
                : getIntent().getIntExtra("max_duration", BTVideoUtils.getMaxVideoDuration());
        final boolean allowDelete = getIntent().getBooleanExtra("allow_delete", false);
        MovieControllerOverlay.OnClipListener clipListener = new MovieControllerOverlay.OnClipListener() {
            @Override
            public boolean onClip(int startPos, int endPos, boolean hasDeleted) {
                onClipped(clipper, startPos, endPos);
                // By the time this returns, onClipped may already have called finish or shown the
                // next clipper.
                return true;
            }

            @Override
            public void onDelete() {
                // Delete acts only when the launch intent set "allow_delete"; otherwise the tap
                // does nothing here.
                if (allowDelete) {
                    Intent data = new Intent();
                    data.putExtra("actId", clipper.getActId());
                    data.putExtra("delete", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onCancel() {
                // Cancel ends a list run with what was clipped so far instead of dropping it.
                finishBatchOrCancel();
            }
        };
        // The player gets the clipper's stored start and end positions, the size of the list and
        // the place in it, the clipper itself and its media info.
        mPlayer = new LollipopMoviePlayer(mContainer, this, uri, true, maxDuration,
                clipper.getStartPos(), clipper.getEndPos(), width, height, duration, true, clipListener,
                mClippers.size(), mIndex, false, clipper, mediaInfo, false, false);
    }

    private void onClipped(VideoClipper clipper, int startPos, int endPos) {
        clipper.setStartPos(startPos);
        clipper.setEndPos(endPos);
        // The trim bar places and the thumbnail scroll are read from the live player and stored on
        // the clipper, which is passed back to the player when the clipper is shown again and is
        // returned in the result.
        clipper.setLeftTrimBarLeft(mPlayer.getLeftTrimBarLeft());
        clipper.setRightTrimBarLeft(mPlayer.getRightTrimBarLeft());
        clipper.setScrollX(mPlayer.getThumbnailScrollX());
        // An id of 0 stands for no activity and is not recorded; contains keeps each id once when
        // the same clipper is confirmed again.
        if (clipper.getActId() != 0 && !mClipedIds.contains(clipper.getActId())) {
            mClipedIds.add(clipper.getActId());
        }
        // A list run either shows the next clipper, only in batch mode and while one is left, or
        // finishes with all the clippers; it never reaches the single-video result below.
        if (getIntent().hasExtra(EXTRA_CLIPPERS)) {
            if (getIntent().getBooleanExtra(EXTRA_BATCH, false) && mIndex + 1 < mClippers.size()) {
                mIndex++;
                showClipper();
            } else {
                finishBatchOrCancel();
            }
            return;
        }
        Intent data = new Intent();
        data.putExtra("actId", clipper.getActId());
        data.putExtra("video_cliped", true);
        data.putExtra("delete", false);
        data.putExtra("start", startPos);
        data.putExtra("end", endPos);
        // Duration is end minus start: 2000 and 12000 give 10000.
        data.putExtra("duration", endPos - startPos);
        String path = clipper.getVideoPath();
        long createTime = 0;
        // create_time is the file's last-modified time, or 0 when there is no path or no file at
        // it, as for a video given only by uri.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            createTime = new File(path).lastModified();
        }
        data.putExtra("create_time", createTime);
        data.putExtra("left_trim_bar_left", clipper.getLeftTrimBarLeft());
        data.putExtra("right_trim_bar_left", clipper.getRightTrimBarLeft());
        data.putExtra("scrollx", clipper.getScrollX());
        data.putExtra("width", clipper.getWidth());
        data.putExtra("height", clipper.getHeight());
        // The launch data uri is sent back unchanged.
        data.setData(getIntent().getData());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Ends a run over several videos with what was clipped so far, or cancels a single clip.
     */
    private void finishBatchOrCancel() {
        // A list run always returns the clippers and the ids, but the code is RESULT_OK only when
        // at least one id was recorded; confirming only clippers with id 0 still gives
        // RESULT_CANCELED.
        if (getIntent().hasExtra(EXTRA_CLIPPERS)) {
            Intent data = new Intent();
            data.putExtra("video_cliped_ids", mClipedIds);
            data.putExtra(EXTRA_CLIPPERS, mClippers);
            setResult(mClipedIds.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path, so a list run keeps the clips confirmed before it.
        finishBatchOrCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these before the intent when the screen is recreated.
        outState.putSerializable(EXTRA_CLIPPERS, mClippers);
        outState.putInt(EXTRA_INDEX, mIndex);
        outState.putSerializable("video_cliped_ids", mClipedIds);
        if (mPlayer != null) {
            // The player writes its own state into the same bundle.
            mPlayer.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mPlayer != null) {
            // By this point onCreate has already built a new player for the saved clipper, and
            // that player now restores its own state.
            mPlayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Setting the field to null keeps the resume and pause forwarding from reaching a
            // destroyed player.
            mPlayer.onDestroy();
            mPlayer = null;
        }
    }
}
