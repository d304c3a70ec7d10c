/*
 * Wraps an AudioRecorder for voice messages capped at 60 seconds and reports recording state,
 * timing, volume and the finished file to one listener. attach stores the context, initAudio
 * builds the recorder whose callbacks update recording, audioFilePath and recordDuration, and
 * detach releases it. curState changes only through setCurState; toStopRecord reads it to decide
 * whether the clip is kept, rejected as too short, or deleted. Audio focus is requested on start
 * and abandoned on every stop.
 */
package com.dw.btime.im;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.config.media.AudioRecorder;
import com.dw.btime.config.music.AudioFocusHelper;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;

public class AudioRecordHelper {
    private Context context;
    private AudioRecorder recorder;

    private OnAudioRecordListener listener;
    /**
     * UI states passed to onAudioStatueChanged; curState changes only through setCurState.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RECORDERING = 1;
    public static final int STATE_WANT_TO_CALCEL = 2;
    public static final int STATE_SHORT = 3;
    private int curState = STATE_NORMAL;
    private String audioFilePath = null;
    private long recordDuration;
    private boolean recording = false;
    private static final int MAX_AUDIO_DURATION_TIP = 50000;//50秒
    public static final int MAX_AUDIO_DURATION_IM = 60000;//60秒

    public interface OnAudioRecordListener {
        void onAudioStopRecord(boolean isLongEnough, String path, boolean fromStop);
        void onTimer(long duration);
        void onVolume(int volume);
        void onAudioStatueChanged(int state);
    }

    public void attach(Context context) {
        this.context = context;
    }

    public void detach() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        this.context = null;
    }

    public void initAudio() {
        recorder = new AudioRecorder(context, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                if (listener != null) {
                    listener.onAudioStatueChanged(STATE_RECORDERING);
                }
                // recording gates the forwarded timer ticks and is cleared when the recorder
                // reports the stop.
                recording = true;
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onStartPlay(long duration) {

            }

            @Override
            public void onStopRecode(long recodeTime, String path) {
                // No path means nothing to report; the listener is not called.
                if (TextUtils.isEmpty(path)) return;
                audioFilePath = path;
                boolean isLongStop = false;
                File file = new File(path);

                // An empty or missing file is deleted, shows the error dialog and returns without
                // a stop callback.
                if (file.length() <= 0) {
                    file.delete();
                    BTDialog.showCommonDialog(context, R.string.str_prompt, R.string.error_msg_audio_not_exist,
                            R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
                    return;
                }
                // A stop while in the recording or cancel state after more than 60000 ms means the
                // recorder hit its limit: the UI is reset and the stop is reported as long;
                // otherwise it is reported with false for both flags.
                if (curState == STATE_RECORDERING || curState == STATE_WANT_TO_CALCEL) {//过了60秒
                    if (recodeTime > MAX_AUDIO_DURATION_IM) {
                        recordDuration = recodeTime;
                        isLongStop = true;
                        if (listener != null) {
                            listener.onAudioStatueChanged(STATE_NORMAL);
                        }
                    }
                }
                recording = false;
                if (listener != null) {
                    listener.onAudioStopRecord(isLongStop, audioFilePath, false);
                }
            }

            @Override
            public void onTimer(long recodeTime) {
                recordDuration = recodeTime;
                // Ticks are forwarded only strictly between 50000 and 60000 ms while recording,
                // e.g. 52000 passes, 60000 does not.
                if (recodeTime > MAX_AUDIO_DURATION_TIP && recodeTime < MAX_AUDIO_DURATION_IM && recording) {
                    if (listener != null) {
                        listener.onTimer(recodeTime);
                    }
                }
            }

            @Override
            public void onVolume(int volume) {
                if (listener != null)
                    listener.onVolume(volume);
            }

            @Override
            public void onStopPlay() {
            }
        });
        recorder.setFileName(audioFilePath);
        recorder.setMaxDuration(MAX_AUDIO_DURATION_IM);
    }

    public void startRecord() {
        AudioFocusHelper.requestFocus(context, 4);
        if (recorder != null) {
            recorder.startRecoder();
        }
    }

    public void toStopRecord() {
        // stopRecord(false) keeps recordDuration so the short-clip check below can read it.
        stopRecord(false);
        if (curState == STATE_RECORDERING) {
            // A clip is too short when the last timer reading or the file's decoded length is
            // under 1000 ms; the short state shows for one second before resetting, and the file
            // is deleted.
            if (recordDuration < 1000 || !isLongEnough()) {
                if (listener != null) {
                    listener.onAudioStatueChanged(STATE_SHORT);
                }
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAudioStatueChanged(STATE_NORMAL);
                        }
                    }
                }, 1000);
                deleteCurAudioFile();
            } else {
                // Otherwise the clip is kept and reported with fromStop true.
                if (listener != null) {
                    listener.onAudioStatueChanged(STATE_NORMAL);
                }
                if (listener != null) {
                    listener.onAudioStopRecord(true, audioFilePath, true);
                }
            }
        } else {
            // Any other state, such as the cancel state, discards the recording.
            if (listener != null) {
                listener.onAudioStatueChanged(STATE_NORMAL);
            }
            deleteCurAudioFile();
        }

        // Cleared last so the next recording starts its duration from zero.
        recordDuration = 0;
    }

    public void stopRecord(boolean isStop) {
        // Both recorder stop calls run; isStop true also clears recordDuration.
        if (recorder != null) {
            recorder.stopRecoder();
            recorder.stop();
        }
        if (isStop) {
            recordDuration = 0;
        }
        AudioFocusHelper.abandonFocus(context);
    }

    private boolean isLongEnough() {
        return getAudioDuration() >= 1000;
    }

    public boolean isRecording() {
        return recorder != null && recorder.getStates() == 256;
    }

    public int getAudioDuration() {
        return getAudioDuration(context, audioFilePath);
    }

    /**
     * Decodes the file with MediaPlayer to read its length in ms; returns 0 when the file cannot
     * be opened or any step throws, which isLongEnough treats as too short.
     */
    public static int getAudioDuration(Context context, String audioPath) {
        int duration = 0;
        try {
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(audioPath));
            if (mp != null) {
                duration = mp.getDuration();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void deleteCurAudioFile() {
        if (!TextUtils.isEmpty(audioFilePath)) {
            File file = new File(audioFilePath);
            if (file.exists())
                file.delete();
            // Cleared after deleting, so a second call does nothing.
            audioFilePath = null;
        }
    }

    public int getCurState() {
        return curState;
    }

    public void setCurState(int curState) {
        this.curState = curState;
    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        this.listener = listener;
    }
}
