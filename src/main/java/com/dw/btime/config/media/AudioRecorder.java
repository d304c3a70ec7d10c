/*
 * Records microphone audio to a file with MediaRecorder and plays that file back with MediaPlayer,
 * reporting progress through two callback interfaces. An int state field tracks the current phase,
 * and recording, playback, progress and volume updates all branch on it or on whether the recorder
 * and player are null. Background Timer ticks are posted to one static Handler, so listener
 * callbacks run on that handler's thread. A typical order is construct, startRecoder, stopRecoder,
 * play, then stop or deleteAudio, with release once the instance is done, since release nulls the
 * player and play then returns at once.
 */
package com.dw.btime.config.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.SystemPermissionSettingMgr;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.R;
import com.dw.btime.config.music.AudioFocusHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder{

    /**
     * Limit in milliseconds, 600000 ms being ten minutes; it also clamps every reported recording
     * duration, even when maxDuration has been set to something else.
     */
    public  static final int MAX_AUDIO_DURATION                 = 600000;
    public  static final int AUDIO_ENCODING_RATE_AMR = 16000;
    public  static final int AUDIO_ENCODING_RATE_AAC_11K = 11025;
    public  static final int AUDIO_ENCODING_RATE_AAC_22K = 22050;

    /**
     * Static, so every instance shares it, and it is bound to the looper of the thread that first
     * loads this class; timer ticks, progress updates and volume polls all run through it.
     */
    private static Handler handler                              = new Handler();
    private MediaRecorder recorder                              = null;
    private Context context                                     = null;
    private MediaPlayer player                                  = null;
    private String filePath                                     = null;

    private Timer recordTimer;
    private Timer playTimer;
    private TimerTask recordTimerTask;
    private TimerTask playTimerTask;
    private OnAudioRecoderListener listener;
    private AmplitudeCallback amplitudeCallback;
    private long startTime                                      = 0;
    /**
     * Holds one of the AudioStates codes; timer ticks and the playback completion listener read it
     * to decide whether to report anything.
     */
    private int state                                           = AudioStates.NONE;
    /**
     * Passed to MediaRecorder.setMaxDuration; when the recorder reports the limit, the info
     * listener calls stopRecoder.
     */
    private int maxDuration                                     = MAX_AUDIO_DURATION;

    /**
     * Period in milliseconds for both the record and play timers; it is read only when a timer is
     * scheduled, so a change takes effect at the next start.
     */
    private long timerInterval                                  = 500;

    public interface OnAudioRecoderListener {
        void onVolume(int volume);

        void onTimer(long time);

        void onStartRecode();

        void onStopRecode(long duration, String filePath);

        void onStartPlay(long duration);

        void onStopPlay();

        void onProgress(long progress);
    }

    /**
     * When set, this callback gets amplitude ticks and play ticks, and startRecoder then skips the
     * separate volume polling loop.
     */
    public interface AmplitudeCallback{
        void onAmplitudeCallback(int amplitudeMax);
        void onPlayTimer();
        void onCompleted();
    }

    public final static class AudioStates{
        public final static int RECODERING = 256;
        public final static int RECODERED = 257;
        public final static int PLAYING = 258;
        public final static int STOPED = 259;
        public final static int NONE = 260;
    }

    public AudioRecorder(Context activity, OnAudioRecoderListener listener) {
        this.context = activity;
        this.listener = listener;
        initPlayer();
    }

    /**
     * The progress runnable reposts itself every 500 ms and keeps running until
     * stopProgressUpdates or release removes it from the handler.
     */
    private void initPlayer() {
        player = new MediaPlayer();
        progressRunnable = new Runnable() {
            public void run() {
                if(listener != null && player != null){
                    listener.onProgress(player.getCurrentPosition());
                }
                handler.postDelayed(progressRunnable, 500);
            }
        };
    }

    public int getStates(){
        return state;
    }

    public void setStates(int states){
        this.state = states;
    }

    public void setAmplitudeCallback(AmplitudeCallback amplitudeCallback){
        this.amplitudeCallback = amplitudeCallback;
    }

    public void setTimerInterval(long interval){
        this.timerInterval = interval;
    }

    public int getCurrentPosition(){
        if(player != null){
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration(){
        if(player != null){
            return player.getDuration();
        }
        return 0;
    }

    public void startRecoder() {
        // Releases any recorder left from an earlier call before a new one is built, so two
        // recorders never hold the microphone at once.
        if(recorder != null){
            recorder.release();
            recorder = null;
        }
        // Without audio permission it shows a dialog and returns, leaving state, filePath and
        // startTime unchanged.
        if (!SystemPermissionSettingMgr.checkAudioPermission
                (LifeApplication.instance)) {
            DWDialog.showCommonDialog(context,
                    R.string.str_prompt, R.string.error_msg_audio_not_exist, R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
            return;
        }
        // Taken before setup; both stopRecoder and the record timer subtract it from
        // elapsedRealtime to get the duration.
        startTime = SystemClock.elapsedRealtime();
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Passing false makes 22050 Hz the first rate tried, with 11025 Hz as the next choice.
            recorder.setAudioSamplingRate(getValidSampleRates(false));
            filePath = FileConfig.makeAudioOutputPath();
            // The cache directory must exist before setOutputFile and prepare, or prepare cannot
            // open the output file.
            File outFile = new File(FileConfig.getAudioCacheDir());
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // Registered after start; when the max-duration info arrives, the same stop path runs
            // as a manual stop, so listeners still get onStopRecode.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        //结束录音
                        stopRecoder();
                    }
                }
            });
            // Sends a fixed amplitude of 10 to the amplitude callback before the first timer tick
            // arrives.
            notifyAmplitude(10);
            startRecordTimer();
            // Set only after start succeeds; if any step throws, the catch logs it and state keeps
            // its earlier value.
            state = AudioStates.RECODERING;
            if (listener != null) {
                listener.onStartRecode();
            }
            // The decibel polling loop runs only when no amplitude callback is set.
            if (amplitudeCallback == null) {
                pollVolume();
            }
            AudioFocusHelper.requestFocus(context, 4);
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecorder", "Could not start audio recorder. ", e);
        }
    }


    public String getFileName(){
        return filePath;
    }

    public void setFileName(String path){
        this.filePath = path;
    }

    public void setMaxDuration(int duration){
        this.maxDuration = duration;
    }

    /**
     * Sets the state before anything else so queued timer ticks, which check for RECODERING, stop
     * reporting. Listeners get the duration and path after the recorder is stopped.
     */
    public void stopRecoder() {
        state = AudioStates.RECODERED;
        // Example: 612000 ms since startTime is reported as 600000, while 45000 ms is reported
        // unchanged.
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (duration > MAX_AUDIO_DURATION) {
            duration = MAX_AUDIO_DURATION;
        }
        stopRecordTimer();
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured; the catch
        // still resets and releases the recorder so it is never left half-open.
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (Exception ex) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        if (listener != null) {
            listener.onStopRecode(duration, filePath);
        }
        AudioFocusHelper.abandonFocus(context);
    }

    public void play(){
        if(player == null){
            return;
        }
        try {
            // Plays whatever filePath holds, either the last recording or a path given through
            // setFileName.
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            startProgressUpdates();
            state = AudioStates.PLAYING;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // onCompleted fires only on a natural end; if stop already set STOPED, it is
                    // skipped.
                    if(state != AudioStates.STOPED){
                        if(amplitudeCallback != null){
                            amplitudeCallback.onCompleted();
                        }
                    }
                    state = AudioStates.STOPED;
                    stopProgressUpdates();
                    if(listener != null){
                        listener.onStopPlay();
                    }
                    // Resetting returns the player to its idle state so the next play can set a
                    // new data source.
                    player.reset();
                    stopPlayTimer();
                    AudioFocusHelper.abandonFocus(context);
                }
            });
            if(listener != null){
                listener.onStartPlay(player.getDuration());
            }
            // Play ticks are scheduled only when an amplitude callback exists, since that callback
            // is the only consumer.
            if(amplitudeCallback != null){
                startPlayTimer();
            }

            AudioFocusHelper.requestFocus(context, 2);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the player is reset only when it is not playing, so a stream that
            // did start keeps going.
            if (!player.isPlaying()) {
                player.reset();
            }
        }
    }

    public void seek(int progress){
        // Seeks are ignored unless playback is active, so seeking while stopped has no effect.
        if(player != null && player.isPlaying()){
            player.seekTo(progress);
        }
    }

    private Runnable progressRunnable;

    private void startProgressUpdates() {
        handler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    private void startRecordTimer() {
        // Timer and task are created only when absent; stopRecordTimer nulls both because a
        // cancelled Timer cannot schedule again.
        if(recordTimer == null){
            recordTimer = new Timer();
        }
        if(recordTimerTask == null){
            recordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick is moved onto the handler, so the state check and the listener
                    // calls run on the handler's thread, not the Timer thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == AudioStates.RECODERING) {
                                int amplitudeMax = 0;
                                try{
                                    if(recorder != null) {
                                        amplitudeMax = recorder.getMaxAmplitude();
                                    }
                                }catch (Exception e){
                                    // getMaxAmplitude may throw on a released MediaRecorder
                                    e.printStackTrace();
                                }
                                notifyAmplitude(amplitudeMax);
                                // Same clamp as stopRecoder, so the live timer never shows more
                                // than 600000 ms.
                                long duration = SystemClock.elapsedRealtime() - startTime;
                                if (duration > MAX_AUDIO_DURATION) {
                                    duration = MAX_AUDIO_DURATION;
                                }
                                if (listener != null) {
                                    listener.onTimer(duration);
                                }
                            }
                        }
                    });
                }
            };
        }
        if(recordTimer != null){
            recordTimer.schedule(recordTimerTask, new Date(startTime) , timerInterval);
        }
    }

    private void startPlayTimer() {
        if(playTimer == null){
            playTimer = new Timer();
        }
        if(playTimerTask == null){
            playTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ticks that arrive after playback has stopped or completed are
                            // dropped by this state check.
                            if (state == AudioStates.PLAYING && amplitudeCallback != null) {
                                amplitudeCallback.onPlayTimer();
                            }
                        }
                    });
                }
            };
        }
        if(playTimer != null){
            playTimer.schedule(playTimerTask, new Date() , timerInterval);
        }
    }

    private void stopPlayTimer(){
        // Cancels and nulls the timer and task so the next startPlayTimer builds fresh ones.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
    }

    private void notifyAmplitude(int amplitudeMax){
        if(amplitudeCallback != null){
            amplitudeCallback.onAmplitudeCallback(amplitudeMax);
        }
    }

    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    public void stop(){
        if(player != null) {
            // When nothing is playing, only focus and the play timer are released; state stays
            // unchanged and onStopPlay is not sent.
            if (player.isPlaying()) {
                player.stop();
                stopProgressUpdates();
                player.reset();
                state = AudioStates.STOPED;
                if (listener != null) {
                    listener.onStopPlay();
                }
            }
            AudioFocusHelper.abandonFocus(context);
        }
        stopPlayTimer();
    }
    public void deleteAudio(){
        if (player != null && player.isPlaying()) {
            player.stop();
            stopProgressUpdates();
            player.reset();
        }
        stopPlayTimer();
        // The file is deleted first, then path and state are cleared, so a later play has no
        // source until a new recording or setFileName.
        FileUtils.deleteFile(filePath);
        state = AudioStates.NONE;
        filePath = null;
        AudioFocusHelper.abandonFocus(context);
    }

    /**
     * Like deleteAudio but keeps the file on disk, keeps audio focus and leaves the play timer
     * running.
     */
    public void deleteAudioWithoutDeleteFile(){
        if(player!=null && player.isPlaying()){
            player.stop();
            stopProgressUpdates();
            player.reset();
        }
        state = AudioStates.NONE;
        filePath = null;
    }

    private Runnable volumeRunnable = new Runnable() {

        @Override
        public void run() {
            pollVolume();
        }
    };

    private void pollVolume() {

        if (recorder != null) {

            try {
                // Example: a max amplitude of 20000 gives a ratio of 10 and db = 10; 3999 gives a
                // ratio of 1 and db = 0; for 16-bit peaks up to 32767 the value stays within 0 to
                // 12.
                int ratio = recorder.getMaxAmplitude() / 2000;

                int db = 0;
                if (ratio > 1) {
                    db = (int) (10 * Math.log10(ratio));
                }

                if (listener != null) {
                    listener.onVolume(db);
                }

            } catch (Exception ex) {
            }

            // Reposts every 200 ms only while the recorder exists, so the loop ends by itself once
            // stopRecoder or release nulls it.
            handler.postDelayed(volumeRunnable, 200);
        }
    }

    public void release(){
        if(recorder!= null ){
            recorder.release();
            recorder = null;
        }

        if(player!=null){
            player.release();
            player = null;
        }
        stopPlayTimer();
        stopRecordTimer();
        // Removes only this instance's runnables; other instances keep using the shared static
        // handler.
        handler.removeCallbacks(volumeRunnable);
        handler.removeCallbacks(progressRunnable);
        AudioFocusHelper.abandonFocus(context);
    }

    /**
     * Returns the first rate, in the preferred order, that AudioRecord reports a positive minimum
     * buffer size for.
     */
    public static int getValidSampleRates(boolean isRecord) {

        int[] rates;
        if(isRecord) {
            rates = new int[]{AUDIO_ENCODING_RATE_AAC_11K, AUDIO_ENCODING_RATE_AAC_22K};
        }else{
            rates = new int[]{AUDIO_ENCODING_RATE_AAC_22K, AUDIO_ENCODING_RATE_AAC_11K};
        }

        for (int rate : rates) {
            // getMinBufferSize returns a negative error code for an unsupported configuration,
            // which makes the loop try the next rate.
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                return rate;
            }
        }
        // Used when neither 11025 nor 22050 Hz is supported.
        return 8000;
    }


}
