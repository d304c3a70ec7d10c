/*
 * Runs a screen for recording a voice clip for a baby's record and for playing back, re-recording,
 * deleting or saving it. Every state change reported by the AudioRecorder goes through
 * refreshState, which copies the recorder's state into recorderState and then redraws the buttons
 * and the pulse animation from that one value. There are two layouts. A new recording shows a
 * scrolling waveform (audioBar) with a large time label. Edit mode shows a seek bar (durationView)
 * and plays an existing file, downloading it from its URL first if it is not on disk. On finish, a
 * new clip is passed on to AddBabyRecorder, while an edit hands the file back to the calling
 * screen as an activity result.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.AudioRecorder;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.BTAudioUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.NewActAudioMask;
import com.dw.btime.view.NewActAudioScrollView;
import com.dw.btime.view.NewActAudioView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnNewActScrollListener so that dragging the waveform updates the time label through
 * onScrolled.
 */
public class NewActAudioActivity extends BaseActivity implements View.OnClickListener, NewActAudioScrollView.OnNewActScrollListener {
    private NewActAudioView audioView;
    private NewActAudioMask audioMask;
    private TextView durationText;
    private NewActAudioScrollView scrollView;
    private ImageView recordButton;
    private ImageView recordBg;
    private TextView reRecordButton;
    private TextView finishButton;
    private TextView recordText;
    private long babyId;
    private AudioRecorder recorder;
    private TitleBarV1 titleBar;
    /**
     * Set when opened through the second open overload. It picks the title bar buttons, the seek
     * bar layout, what the back key does and how the result is returned.
     */
    private boolean editMode;
    private String fileName;
    private long duration;
    /**
     * Only one download runs at a time. It is cleared once its result arrives and cancelled in
     * releaseCache.
     */
    private DownloadFileThread downloadThread = null;
    // Recorder states: 256 recording, 258 playing, 260 idle
    private int recorderState = 260;
    private View audioControlLayout;
    /**
     * Read only to choose which error code is shown when the file is missing and there is no URL.
     */
    private boolean localMode;
    private String audioUrl;
    /**
     * The file that was opened for editing, either found on disk or downloaded. saveAndNext
     * compares it with fileName to tell whether the user made a new recording.
     */
    private String loadedFileName;
    private View audioBar;
    private View durationView;
    private SeekBar seekBar;
    private TextView curPosText;
    private TextView totalText;
    /**
     * True while the user drags the seek bar. Timer ticks then leave the seek bar and time labels
     * alone so they don't fight the drag.
     */
    private boolean seekTracking;
    /**
     * Seek bar percentage to apply on the next progress refresh instead of the computed one; -1
     * means none.
     */
    private int pendingProgress = -1;
    /**
     * Counts play-timer ticks so the seek bar labels are redrawn only on every 20th tick. It is
     * reset to 0 when playback stops.
     */
    private int tickCount = 0;
    private View downloadProgress;
    private PermissionObj recordPermission;
    private List<PermissionObj> permissionList;
    /**
     * Limits the rationale dialog to one showing per permission request; checkRecordPermission
     * resets it.
     */
    private boolean rationaleShown = false;

    /**
     * Opens the screen for a fresh recording, so every extra except "bid" falls back to its
     * default in initIntent.
     */
    public static void open(Activity activity, long babyId, int requestCode) {
        Intent intent = new Intent(activity, NewActAudioActivity.class);
        intent.putExtra("bid", babyId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen to edit an existing clip. The extra keys here must match the ones read in
     * initIntent, and duration is sent as an int.
     */
    public static void open(Activity activity, long babyId, boolean edit, boolean localMode, String fileName,
                            String audioUrl, int duration, int requestCode) {
        Intent intent = new Intent(activity, NewActAudioActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("edit", edit);
        intent.putExtra("local", localMode);
        intent.putExtra("filename", fileName);
        intent.putExtra("url", audioUrl);
        intent.putExtra("duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getPageName() {
        return "Audio_Record";
    }

    @Override
    public void initIntent(Intent intent) {
        // A missing extra gives 0 here, or false, null or 0 for the extras below. Duration is read
        // as an int and widened into the long field.
        babyId = intent.getLongExtra("bid", 0);
        editMode = intent.getBooleanExtra("edit", false);
        localMode = intent.getBooleanExtra("local", false);
        fileName = intent.getStringExtra("filename");
        audioUrl = intent.getStringExtra("url");
        duration = intent.getIntExtra("duration", 0);
    }

    @Override
    public void initViewsV1() {
        Window window = getWindow();
        // Keeps the screen awake while recording or playing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioControlLayout = findViewById(R.id.layout_audio_control);
        if (BTScreenUtils.hasNavigationBar(this)) {
            // Where a navigation bar exists, its height is subtracted from 84dp of bottom padding
            // to keep the controls in place.
            int bottom = BTScreenUtils.dp2px(this, 84) - BTScreenUtils.getNavBarHeight(this);
            audioControlLayout.setPadding(0, 0, 0, bottom);
        }
        durationView = findViewById(R.id.duration_view);
        curPosText = (TextView) findViewById(R.id.tv_cur_pos);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        totalText = (TextView) findViewById(R.id.tv_all);
        audioMask = findViewById(R.id.new_act_audio_mask);
        downloadProgress = findViewById(R.id.audio_download_progress);
        audioBar = findViewById(R.id.new_act_audio_bar);
        scrollView = findViewById(R.id.new_act_scroll_view);
        scrollView.setScrollListener(this);
        audioView = findViewById(R.id.new_act_audio_view);

        durationText = (TextView) findViewById(R.id.duration_tv);

        reRecordButton = (TextView) findViewById(R.id.re_record_btn);
        finishButton = (TextView) findViewById(R.id.finish_btn);
        recordBg = (ImageView) findViewById(R.id.record_bg);
        recordButton = (ImageView) findViewById(R.id.record_btn);
        recordText = (TextView) findViewById(R.id.record_tv);
        // All three buttons share one listener and are told apart in onClick; each is wrapped by
        // the same BTViewUtils helper with 400L.
        recordButton.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        reRecordButton.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        finishButton.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);
        titleBar.setTitleBarBackgroundColor(0x00000000);
        titleBar.setTitleText(R.string.str_new_act_audio_title);
        // Edit mode shows back and delete; a new recording shows only cancel, which asks before
        // throwing the take away.
        if (editMode) {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener((v) -> {
                onLeftCloseClick(v);
            });
            titleBar.addRightText(R.string.str_delete, getResources().getColor(R.color.text_assist));
            titleBar.setOnRightItemClickListener((v) -> {
                onDeleteClick(v);
            });
        } else {
            titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_assist));
            titleBar.setOnLeftItemClickListener((v) -> {
                onCancelClick(v);
            });
        }
        if (durationText != null) {
            // The label is first filled with a zero time so its width can be measured for
            // centring.
            String time = BTAudioUtils.formatAudioTimeMs(0);
            durationText.setText(time);
            int width = BTViewUtils.measureTextViewWidth(durationText);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) durationText.getLayoutParams();
            if (llp != null) {
                // Centres the label horizontally. For example, a screen 1080px wide and a label
                // 200px wide give a left margin of (1080 - 200) / 2 = 440.
                llp.leftMargin = (BTScreenUtils.getScreenWidth(this) - width) / 2;
                durationText.setLayoutParams(llp);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the labels; programmatic setProgress calls from
                // updateTimeText are ignored here.
                if (fromUser) {
                    long total = duration;
                    long seekPos = 0;
                    if (total > 0) {
                        // Turns the percentage into milliseconds. For example, progress 50 with
                        // total 30000 gives 15000. The clamps keep the value inside 0..total, and
                        // with no known duration the label shows 0.
                        seekPos = progress * total / 100L;
                        if (seekPos > total) {
                            seekPos = total;
                        }
                        if (seekPos < 0) {
                            seekPos = 0;
                        }
                    }
                    updateTimeText(seekPos, total, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Swaps in a different thumb drawable while dragging and restores the normal one
                // on release.
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
                seekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_new_thumb));
                if (seekTracking) {
                    int progress = seekBar.getProgress();
                    if (recorder != null) {
                        int states = recorder.getStates();
                        // Seeks the player only while it is playing (state 258). In any other
                        // state the chosen position is kept in pendingProgress and used by the
                        // next play click in onClick.
                        if (states == 258) {
                            long seekPos = progress * duration / 100L;
                            recorder.seek((int) seekPos);
                        }
                    }
                    pendingProgress = progress;
                    seekTracking = false;
                }
            }
        });
    }

    private void onDeleteClick(View v) {
        confirmDelete();
    }

    private void onCancelClick(View v) {
        exitWithConfirm();
    }

    private void onLeftCloseClick(View v) {
        finishRecording();
    }

    /**
     * Writes the position and total labels. When setProgress is true and total is positive, it
     * also moves the seek bar, either to current * 100 / total or to a pending user choice, which
     * is used once and then cleared. For example, current 15000 and total 60000 give 25.
     */
    private void updateTimeText(long current, long total, boolean setProgress) {
        String curStr = BTAudioUtils.getDurationString(current);
        String totalStr = BTAudioUtils.getDurationString(total);
        if (curPosText != null) {
            if (!TextUtils.isEmpty(curStr)) {
                curPosText.setText(curStr);
            } else {
                curPosText.setText("");
            }
        }
        if (totalText != null) {
            if (!TextUtils.isEmpty(totalStr)) {
                totalText.setText(totalStr);
            } else {
                totalText.setText("");
            }
        }
        if (setProgress && seekBar != null && total > 0) {
            int progress = (int) (current * 100L / total);
            if (pendingProgress >= 0) {
                progress = pendingProgress;
                pendingProgress = -1;
            }
            // Calls setProgress only on a real change, which avoids redundant updates.
            if (seekBar.getProgress() != progress)
                seekBar.setProgress(progress);
        }
    }

    @Override
    public void initDataV1() {
        // Builds the one-entry permission list. checkRecordPermission rebuilds it before each
        // request.
        recordPermission = new PermissionObj("android.permission.RECORD_AUDIO", getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(recordPermission);
        // The recorder must exist before the edit branch below, which sets its state and plays.
        initRecorder();
        if (editMode) {
            BTViewUtils.setViewGone(durationText);
            BTViewUtils.setViewGone(audioBar);
            BTViewUtils.setViewVisible(durationView);

            File file = new File(fileName);
            // Both the recorder and the mirror field are set to 257, so updateControls shows the
            // play button and re-record/finish, and the waveform range gets locked.
            recorder.setStates(257);
            recorderState = 257;
            updateTimeText(0, duration, true);
            // Three outcomes: the file is on disk and plays at once; there is no URL, so only an
            // error is shown; or the file is downloaded, and onDownloadResult plays it afterwards.
            if (file.exists()) {
                loadDurationIfNeeded();
                loadedFileName = fileName;
                recorder.setFileName(fileName);
                recorder.play();
            } else if (TextUtils.isEmpty(audioUrl)) {
                if (localMode) {
                    CommonUI.showError(this, 103);
                } else {
                    CommonUI.showError(this, 100);
                }
            } else {
                setDownloadingState(true);
                startDownload(fileName, audioUrl);
            }
        } else {
            BTViewUtils.setViewVisible(durationText);
            BTViewUtils.setViewVisible(audioBar);
            BTViewUtils.setViewGone(durationView);
        }
        updateControls();
    }

    /**
     * While downloading, the record button's image is blanked and a progress view is shown. When
     * the download ends, the play icon comes back.
     */
    private void setDownloadingState(boolean downloading) {
        if (recordButton != null) {
            if (downloading) {
                BTViewUtils.setViewVisible(downloadProgress);
                recordButton.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                BTViewUtils.setViewGone(downloadProgress);
                recordButton.setImageResource(R.drawable.ic_new_act_audio_record_play);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording in progress is stopped when the screen leaves the foreground. Playback is
        // left running.
        if (recorderState == 256) {
            pauseRecording();
        }
    }

    @Override
    public void releaseCache() {
        if (recorder != null) {
            // The amplitude callback is detached before release and the field is nulled, so the
            // null checks elsewhere skip the released recorder.
            recorder.setAmplitudeCallback(null);
            recorder.release();
            recorder = null;
        }
        if (scrollView != null) {
            scrollView.setScrollListener(null);
        }
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // 6000 is the request code used by checkRecordPermission, so only that request starts
        // recording.
        if (requestCode == 6000) {
            startRecording();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasAlwaysDeniedPermission) {
        super.onPermissionsDenied(requestCode, perms, hasAlwaysDeniedPermission);
        if (requestCode == 6000) {
            if (permissionList != null && !permissionList.isEmpty()) {
                // Checks again which permissions are still missing. The rationale dialog is shown
                // at most once per request, and never when the user has chosen to always deny.
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null && !hasAlwaysDeniedPermission && !rationaleShown) {
                    rationaleShown = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                }
            }
        }
    }

    /**
     * Recording starts straight away when checkPermissions returns null, meaning nothing is
     * missing. Otherwise the missing permissions are requested under 6000, and the outcome arrives
     * in onPermissionsAllGranted or onPermissionsDenied.
     */
    private void checkRecordPermission() {
        if (permissionList == null) {
            permissionList = new ArrayList<>();
        } else {
            permissionList.clear();
        }
        permissionList.add(recordPermission);
        permissionList = PermissionTool.checkPermissions(this, permissionList);
        if (permissionList == null) {
            startRecording();
        } else {
            rationaleShown = false;
            PermissionTool.requestPermissions(this, 6000, permissionList);
        }
    }

    /**
     * Fills in duration only when the caller gave none (0 or less), by opening the file in a
     * temporary MediaPlayer and releasing it. Failures are printed and leave duration unchanged.
     */
    private void loadDurationIfNeeded() {
        if (duration <= 0) {
            try {
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(fileName));
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void startRecording() {
        AliAnalytics.logActivityV3(getPageNameWithId(), "Click_Start", null, null);
        if (recorder != null) {
            recorder.startRecoder();
        }
    }

    private void pauseRecording() {
        if (recorder != null) {
            recorder.stopRecoder();
        }
    }

    private void resumePlay() {
        if (recorder != null) {
            recorder.play();
        }
    }

    /**
     * Playback must start before the seek, so that the seek applies to the running player.
     */
    private void playFrom(int currentPosition) {
        if (recorder != null) {
            recorder.play();
            recorder.seek(currentPosition);
        }
    }

    private void stopPlay() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * When recording is in progress, it is paused first. A dialog is shown if there is a recording
     * to lose; with nothing recorded, the screen just closes.
     */
    private void exitWithConfirm() {
        if (recorderState == 256) {
            pauseRecording();
            showCancelDialog();
        } else if (!TextUtils.isEmpty(fileName)) {
            showCancelDialog();
        } else {
            finish();
        }
    }

    /**
     * Closes without setting a result, so in edit mode the caller keeps its current clip.
     */
    private void finishRecording() {
        if (recorderState == 256) {
            pauseRecording();
        }
        finish();
    }

    private void confirmDelete() {
        showDeleteDialog();
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key closes without asking. For a new recording it goes through the
        // discard confirmation.
        if (editMode) {
            finishRecording();
        } else {
            exitWithConfirm();
        }
    }

    private void showDeleteDialog() {
        final int confirmText = R.string.str_confirm;
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_delete_new_act_audio_tip, R.layout.bt_custom_hdialog, true,
                confirmText, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming returns RESULT_OK with "delete" = true so the caller can drop
                        // its clip.
                        AliAnalytics.logActivityV3(getPageNameWithId(),
                                "Click_Delete", null, null);
                        if (recorder != null) {
                            recorder.stop();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("delete", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showCancelDialog() {
        // The prompt text depends on whether babyId is a pregnancy. Confirming deletes the
        // recorded audio and clears fileName and duration before closing.
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                BabyDataUtils.isPregnancy(babyId) ? R.string.str_pgnt_cancel_acti_prompt : R.string.str_baby_cancel_acti_prompt,
                R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (recorder != null) {
                            recorder.stop();
                            recorder.deleteAudio();
                        }
                        fileName = null;
                        duration = 0;
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void startDownload(final String fileName, final String url) {
        // Does nothing while a download is already running, so repeated play taps don't start a
        // second one.
        if (downloadThread == null) {
            DownloadFileThread.OnDownloadListener listener =
                    new DownloadFileThread.OnDownloadListener() {

                        @Override
                        public void onDownload(final int ret, Bitmap bm, String url, final String fileName) {
                            // The download listener hands its result to the UI thread before
                            // onDownloadResult touches views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloadResult(ret, fileName);
                                }
                            });
                        }

                        @Override
                        public void onProgress(String tmpName, String url, int process, int total) {
                        }
                    };
            downloadThread = new DownloadFileThread(url, fileName, false, listener);
            downloadThread.start();
        }
    }

    /**
     * The progress view is always hidden. On success (ret 0), the file becomes both fileName and
     * loadedFileName, so saveAndNext sees no change until the user re-records, and playback
     * starts. Other results that ErrorCode marks as errors are shown. Every path clears
     * downloadThread so a later tap can try again.
     */
    private void onDownloadResult(int ret, String fileName) {
        setDownloadingState(false);
        if (TextUtils.isEmpty(fileName)) {
            downloadThread = null;
            return;
        }
        if (ret == 0) {
            this.fileName = fileName;
            loadedFileName = fileName;
            loadDurationIfNeeded();
            if (recorder != null) {
                recorder.setFileName(this.fileName);
                recorder.play();
            }
        } else if (ErrorCode.isError(ret)) {
            CommonUI.showError(this, ret);
        }
        downloadThread = null;
    }

    private void initRecorder() {
        // Each recorder event that changes state calls refreshState, which keeps recorderState in
        // step with the recorder.
        recorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                refreshState();
                if (audioMask != null) {
                    audioMask.updateRecordStatus(true);
                }
            }

            @Override
            public void onStopRecode(long time, String fileName) {
                if (audioMask != null) {
                    audioMask.updateRecordStatus(false);
                }
                if (audioView != null) {
                    duration = time;
                }
                refreshState();
                // The file just recorded becomes the current clip; saveAndNext and the cancel
                // dialog use it.
                NewActAudioActivity.this.fileName = fileName;
                if (durationText != null) {
                    durationText.setText(BTAudioUtils.formatAudioTimeMs(duration));
                }
            }

            @Override
            public void onTimer(long time) {
                // The large time label follows the timer only while recording (256) or playing
                // (258).
                if (recorderState == 258 || recorderState == 256) {
                    if (durationText != null) {
                        String timeStr = BTAudioUtils.formatAudioTimeMs(time);
                        durationText.setText(timeStr);
                    }
                }
            }

            @Override
            public void onProgress(long time) {

            }

            @Override
            public void onStartPlay(long time) {
                if (audioMask != null) {
                    audioMask.updateRecordStatus(false);
                }
                refreshState();
            }

            @Override
            public void onStopPlay() {
                refreshState();
                if (audioView != null) {
                    audioView.startAutoMove();
                }
                // Resetting the counter makes the first tick of the next playback redraw the seek
                // bar at once.
                tickCount = 0;
            }

            @Override
            public void onVolume(int volume) {

            }
        });
        recorder.setAmplitudeCallback(new AudioRecorder.AmplitudeCallback() {
            @Override
            public void onAmplitudeCallback(int amplitude) {
                if (audioView != null) {
                    // The waveform takes amplitudes only in the new-recording layout, where
                    // audioBar is visible.
                    if (audioBar.getVisibility() == View.VISIBLE) {
                        audioView.updateAmplitudes(amplitude);
                    }
                }
            }

            @Override
            public void onPlayTimer() {
                int playTime = 0;
                if (recorder != null) {
                    playTime = recorder.getCurrentPosition();
                    // Limits the reported position to the known duration. For example, 30050 with
                    // a duration of 30000 shows 30000.
                    if (playTime > duration) {
                        playTime = (int) duration;
                    }
                }

                if (durationText != null) {
                    if (durationText.getVisibility() == View.VISIBLE) {
                        String timeStr = BTAudioUtils.formatAudioTimeMs(playTime);
                        durationText.setText(timeStr);
                    }
                }
                if (audioView != null) {
                    if (audioBar.getVisibility() == View.VISIBLE) {
                        audioView.startAutoMove();
                    }
                }
                if (!seekTracking) {
                    if (durationView != null && durationView.getVisibility() == View.VISIBLE) {
                        // Redraws the seek bar and labels on ticks 0, 20, 40 and so on, not on
                        // every tick.
                        if (tickCount % 20 == 0) {
                            updateTimeText(playTime, duration, true);
                        }
                        ++tickCount;
                    }
                }
            }

            @Override
            public void onCompleted() {
                // At the end of playback the label shows the full length, the seek bar returns to
                // 0 and the waveform scrolls to its end.
                if (durationText != null) {
                    if (durationText.getVisibility() == View.VISIBLE) {
                        String timeStr = BTAudioUtils.formatAudioTimeMs(duration);
                        durationText.setText(timeStr);
                    }
                }
                if (durationView != null && durationView.getVisibility() == View.VISIBLE) {
                    updateTimeText(0, duration, true);
                }
                if (audioView != null) {
                    audioView.scrollEnd();
                }
            }
        });
        // Sets how often the recorder's timer callbacks fire.
        recorder.setTimerInterval(20);
    }

    @Override
    public void onScrolled(int scrollX) {
        if (audioView != null) {
            // Turns the scroll offset into a time through the waveform view. Negative results are
            // ignored.
            int time = audioView.getSeekTime(scrollX);
            if (durationText != null && time >= 0) {
                durationText.setText(BTAudioUtils.formatAudioTimeMs(time));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The record button acts on the current state: 256 pauses the recording, 257/259 start
        // playback, 258 stops playback, and any other state (260, idle) checks the permission and
        // then records.
        if (recordButton == v) {
            if (recorderState == 256) {
                pauseRecording();
            } else if (recorderState == 257 || recorderState == 259) {
                if (audioView != null) {
                    if (audioBar.getVisibility() == View.VISIBLE) {
                        // Waveform layout: plays from the scrolled position when it is past 0.
                        // Otherwise it plays from the start and resets the scroll.
                        int currentPosition = audioView.getSeekTime();
                        if (currentPosition > 0) {
                            playFrom(currentPosition);
                        } else {
                            resumePlay();
                            scrollView.reset();
                        }
                    }
                }
                if (durationView != null && durationView.getVisibility() == View.VISIBLE) {
                    // Seek bar layout: plays from the bar's position, or downloads the file first
                    // if it is missing. For example, progress 40 with total 50000 gives
                    // playFrom(20000), while progress 0 plays from the start.
                    File file = new File(fileName);
                    if (file.exists()) {
                        long seekPos = 0;
                        long total = duration;
                        if (total > 0) {
                            int progress = seekBar.getProgress();
                            // Saved so the first progress refresh keeps the bar at the chosen
                            // spot.
                            pendingProgress = progress;
                            seekPos = progress * total / 100L;
                            if (seekPos > total) {
                                seekPos = total;
                            }
                            if (seekPos < 0) {
                                seekPos = 0;
                            }
                        }
                        if (seekPos > 0) {
                            playFrom((int) seekPos);
                        } else {
                            resumePlay();
                        }
                    } else {
                        setDownloadingState(true);
                        startDownload(fileName, audioUrl);
                    }
                }
            } else if (recorderState == 258) {
                stopPlay();
            } else {
                checkRecordPermission();
            }
        } else if (reRecordButton == v) {
            showReRecordDialog();
        } else if (finishButton == v) {
            saveAndNext();
            AliAnalytics.logActivityV3(getPageNameWithId(), "Click_Complete", null, null);
        }
    }

    private void showReRecordDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_new_act_re_record_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (recorder != null) {
                            recorder.stop();
                            // In edit mode, if the clip is still the one that was loaded, it is
                            // cleared from the recorder but the file stays on disk. A newer take
                            // is deleted outright. The delete title action is removed because
                            // there is no longer a saved clip to delete.
                            if (editMode) {
                                if (TextUtils.equals(loadedFileName, fileName)) {
                                    recorder.deleteAudioWithoutDeleteFile();
                                } else {
                                    recorder.deleteAudio();
                                }
                                titleBar.removeRight();
                            } else {
                                recorder.deleteAudio();
                            }
                        }
                        scrollView.reset();
                        audioView.reset();
                        // Reads the recorder state after the stop and delete, and redraws the
                        // buttons to match.
                        refreshState();
                        if (durationText != null) {
                            String time = BTAudioUtils.formatAudioTimeMs(0);
                            durationText.setText(time);
                        }
                        fileName = null;
                        duration = 0;
                        // Switches to the new-recording layout (waveform and large label) for the
                        // next take.
                        BTViewUtils.setViewVisible(durationText);
                        BTViewUtils.setViewVisible(audioBar);
                        BTViewUtils.setViewGone(durationView);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Edit mode returns the file and duration only when they differ from the loaded clip.
     * Otherwise it closes with no result, so the caller keeps the old clip. A new recording is
     * passed on to AddBabyRecorder with action_type 2, and this screen closes.
     */
    private void saveAndNext() {
        if (editMode) {
            if (recorder != null) {
                recorder.stop();
            }
            if (!TextUtils.equals(fileName, loadedFileName)) {
                Intent intent = new Intent();
                intent.putExtra("extra_audio_file", fileName);
                intent.putExtra("extra_audio_time", duration);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else {
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("action_type", 2);
            intent.putExtra("extra_audio_file", fileName);
            intent.putExtra("extra_audio_time", duration);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Must run after every recorder event. recorderState is a copy of the recorder's state, and
     * every button decision is made from it.
     */
    private void refreshState() {
        recorderState = recorder.getStates();
        updateControls();
        updateRecordAnimation();
    }

    private void updateRecordAnimation() {
        // The background pulse expands while recording or playing and shrinks in states 257 and
        // 259. In any other state the current animation is left as it is.
        if (recorderState == 256
                || recorderState == 258) {
            if (recordBg != null) {
                recordBg.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_new_act_audio_record_expand);
                recordBg.setAnimation(anim);
            }
        } else if (recorderState == 257
                || recorderState == 259) {
            if (recordBg != null) {
                recordBg.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_new_act_audio_record_shrink);
                recordBg.setAnimation(anim);
            }
        }
    }

    /**
     * Sets the controls for each state. At 260 only the start button shows. At 256 there is a stop
     * icon with the pulse. At 258 there is a pause icon with re-record and finish. At 257/259
     * there is a play icon, re-record and finish, and the waveform can be scrolled.
     */
    private void updateControls() {
        if (recorderState == 260) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewGone(recordBg);
            BTViewUtils.setViewGone(reRecordButton);
            BTViewUtils.setViewGone(finishButton);
            recordButton.setImageResource(R.drawable.ic_new_act_audio_start_record);
            recordText.setText(R.string.str_new_act_audio_start_record);
        } else if (recorderState == 256) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewVisible(recordBg);
            BTViewUtils.setViewGone(reRecordButton);
            BTViewUtils.setViewGone(finishButton);
            recordButton.setImageResource(R.drawable.ic_new_act_audio_record_stop);
            recordText.setText(R.string.str_new_act_audio_recording);
        } else if (recorderState == 258) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewVisible(recordBg);
            BTViewUtils.setViewVisible(reRecordButton);
            BTViewUtils.setViewVisible(finishButton);
            recordButton.setImageResource(R.drawable.ic_new_act_audio_record_pause);
            recordText.setText(R.string.str_new_act_audio_record_pause);
        } else if (recorderState == 257
                || recorderState == 259) {
            scrollView.setCanScroll(true);
            if (recorderState == 257) {
                // Only in state 257 is the waveform's scroll range locked.
                audioView.lockScrollRange();
            }
            BTViewUtils.setViewGone(recordBg);
            BTViewUtils.setViewVisible(reRecordButton);
            BTViewUtils.setViewVisible(finishButton);
            recordButton.setImageResource(R.drawable.ic_new_act_audio_record_play);
            recordText.setText(R.string.str_new_act_audio_record_play);
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.new_act_audio;
    }
}
