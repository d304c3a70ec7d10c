/*
 * Plays chat audio messages through one AudioPlayer and moves output between loudspeaker and
 * earpiece by the proximity sensor. attach must come before initAudio, because initAudio reads the
 * audio service from the stored context; attach registers the sensor listener when enabled and
 * detach unregisters it. playAudio resolves a message's first file to a local path and URL for
 * startPlayAudio, which toggles off the same message or stops any other one before starting. When
 * a track finishes, onAutoPlayNext asks the status listener for the next message and plays it
 * while auto-play is on. A proximity wake lock is taken on near readings during playback and
 * dropped on far readings, when nothing plays, or when playback ends outside auto-play.
 */
package com.dw.btime.im;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

import com.dw.btime.CommonUI;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;

public class AudioPlayerHelper implements SensorEventListener, AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener {
    private Context context;
    /**
     * Set from the message's audioPlayState in playAudio; true keeps onAutoPlayNext chaining to
     * the next message and keeps the screen-off state across track ends.
     */
    private boolean autoPlay;
    public static final int STATE_HANDSET_SCREEN_OFF = 3; // 听筒模式且熄屏的状态
    public static final int STATE_NOT_HANDSET_SCREEN_OFF = 2; // 扬声器模式且熄屏的状态
    /**
     * 0 or 1 follow the handset setting (1 when it is on); 2 and 3 are the screen-off constants
     * above.
     */
    private int handsetState;

    /**
     * Non-null while a routing change runs; updateSpeakerOnModeAsyn drops calls made in that time.
     */
    private Thread speakerThread = null;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioPlayer player;
    private PowerManager.WakeLock wakeLock;
    private boolean sensorEnabled = false;
    private OnAudioStatusListener statusListener;

    public void attach(Context context, boolean sensorEnabled) {
        this.context = context;
        this.sensorEnabled = sensorEnabled;
        registerSensor();
    }

    public void detach() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        this.context = null;
    }

    private void registerSensor() {
        if (sensorEnabled) {
            // Needs attach to have stored a context; skipped when sensorEnabled is false, leaving
            // proximitySensor null so onSensorChanged returns early.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void initAudio() {
        player = new AudioPlayer();
        player.setOnErrorListener(this);
        player.setOnStateChangedListener(this);
        player.setOnAutoPlayListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onStateChanged(int state, boolean onError) {
        AudioHolder holder = null;
        try {
            // The tag is the AudioHolder that startPlayAudio passed with the track; a failed cast
            // is logged and leaves holder null.
            holder = (AudioHolder) player.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status listener is called here only when onError is true and a holder is tagged.
        if (null != holder && onError) {
            if (statusListener != null) {
                statusListener.onPlayStateChanged(state, holder);
            }
        }
        // When playback reaches state 0 in a screen-off state with auto-play off, the wake lock is
        // released and handsetState falls back to 1 or 0 from the handset setting; with auto-play
        // on the screen-off state is kept for the next message.
        if (handsetState == STATE_HANDSET_SCREEN_OFF ||
                handsetState == STATE_NOT_HANDSET_SCREEN_OFF) {
            if (state == 0) {
                if (!autoPlay) {
                    releaseWakeLock();
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
                        handsetState = 1;
                    } else {
                        handsetState = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onError(int errorType) {
        if (context != null) {
            CommonUI.showError(context, errorType);
        }
    }

    @Override
    public void onAutoPlayNext() {
        if (player == null) {
            return;
        }
        AudioHolder holder = null;
        try {
            holder = (AudioHolder) player.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == holder) {
            return;
        }
        // The finished message is first reported as state 0; then, with auto-play on, the listener
        // picks the next message, whose play state is updated in the IM manager before it plays.
        // No next message ends the chain: autoPlay is cleared and playback stopped.
        if (statusListener != null) {
            statusListener.onPlayStateChanged(0, holder);
            if (autoPlay) {
                ImMessageItem messageItem = statusListener.onAutoPlayNext(holder.audioId);
                if (null != messageItem) {
                    BTEngine.singleton().getImMgr().updateAudioPlayState(messageItem.mid, messageItem.convertType);
                    playAudio(messageItem, true);
                } else {
                    autoPlay = false;
                    stopPlayAudio();
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Wired headsets keep their own routing, so sensor changes are ignored while one is
        // plugged in.
        if (null != audioManager && audioManager.isWiredHeadsetOn()) {
            return;
        }
        if (null == proximitySensor) {
            return;
        }
        if (player != null && player.isPlaying()) {//语音播放中
            // A reading at the sensor's maximum range means nothing is near: output returns to the
            // loudspeaker and music stream unless handset mode is set, the wake lock is released
            // and the to-speaker tip is shown.
            if (event.values[0] >= proximitySensor.getMaximumRange()) {
                if (!BTEngine.singleton().getConfig().isHandsetMode()) {
                    updateSpeakerOnModeAsyn(true);
                    updateAudioStreamType(true);
                    handsetState = 0;
                } else {
                    handsetState = 1;
                }
                releaseWakeLock();
                showTips(true, false);
            } else {
                // Closer readings switch to the earpiece and voice-call stream and call
                // player.replay() when handset mode is off, then take the wake lock and show the
                // to-handset tip.
                if (!BTEngine.singleton().getConfig().isHandsetMode()) {
                    updateSpeakerOnModeAsyn(false);
                    updateAudioStreamType(false);
                    handsetState = STATE_NOT_HANDSET_SCREEN_OFF;
                    player.replay();
                } else {
                    handsetState = STATE_HANDSET_SCREEN_OFF;
                }
                acquireWakeLock();
                showTips(false, true);
            }
        } else {
            // With nothing playing, the state follows the handset setting and the wake lock is
            // dropped.
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                handsetState = 1;
            } else {
                handsetState = 0;
            }
            releaseWakeLock();
        }
    }

    public void stopPlayAudio() {
        if (player != null && player.isPlaying()) {
            player.stopPlay(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPosition(int position) {
    }

    public void playAudio(ImMessageItem messageItem, boolean autoPlay) {
        if (messageItem == null) return;
        // Only the first file of the message is played; a message without files returns without
        // touching current playback.
        if (messageItem.fileItemList == null || messageItem.fileItemList.isEmpty())
            return;

        FileItem fileItem = messageItem.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        // audioPlayState 1 marks the message for auto-play continuation; the flag is reset to 0
        // once read.
        if (messageItem.audioPlayState == 1) {
            this.autoPlay = true;
        } else {
            this.autoPlay = false;
        }

        messageItem.audioPlayState = 0;
        // fileData is parsed from gsonData once and cached on the FileItem; a parse that still
        // yields null stops here.
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        String destFilePath = null;
        String url = null;
        // Local files play from their source path with no URL; remote ones take the URL from index
        // 0 and the file path from index 1 of getFileUrl's result.
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                destFilePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                String[] filePath = ImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                if (filePath != null) {
                    destFilePath = filePath[1];
                    url = filePath[0];
                }
            }
        }
        startPlayAudio(messageItem.mid, destFilePath, url, autoPlay);//自动播放传要自动播放的标志
    }

    public void startPlayAudio(long audioId, String audioFilePath, String audioUrl, Boolean toEar) {
        AudioHolder holder = null;
        try {
            holder = (AudioHolder) player.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calling again with the id that is playing stops it and returns, so the same message
        // toggles playback off.
        if (null != holder && holder.audioId == audioId && player.isPlaying()) {
            stopPlayAudio();//停止当前语音的播放
            return;
        }
        stopPlayAudio();//停止当前语音的播放
        // A null path still stops whatever was playing, so an unresolvable message acts as a stop.
        if (audioFilePath == null) {
            return;
        }
        holder = new AudioHolder();
        holder.audioId = audioId;
        if (null != toEar) {
            player.setAutoPlay(autoPlay);
        }
        player.startPlay(audioFilePath, audioUrl, holder);
        // When handset mode is set and toEar is false, the listener gets the to-speaker tip.
        if (null != toEar && BTEngine.singleton().getConfig().isHandsetMode() && !toEar) {
            showTips(true, false);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Reference counting is switched off so one release frees the lock however many
            // acquire calls ran during repeated near readings.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // One lock instance is reused across acquisitions; any exception here, such as from a
            // null context, is logged and ignored.
            if (null == wakeLock) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "AudioPlayerHelper");
            }
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTips(boolean toSpeaker, boolean toHandset) {
        if (null != statusListener) {
            statusListener.showTipsOnChanged(toSpeaker, toHandset);
        }
    }

    public void updateAudioStreamType(boolean isSpeakerOn) {
        if (player == null) {
            return;
        }
        // Speaker output uses the music stream, earpiece output the voice-call stream.
        if (isSpeakerOn) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

    public void updateSpeakerOnModeAsyn(final boolean speakerOn) {
        if (speakerThread != null) {
            return;
        }
        // Routing runs on a new thread; the earpiece branch turns the speakerphone off and sets
        // in-communication mode, and clearing speakerThread at the end lets the next change start.
        speakerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == audioManager) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                try {
                    if (speakerOn) {
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                speakerThread = null;
            }
        });
        speakerThread.start();
    }

    public void checkIfNeedStopAudio(long audioId) {
        // Requires initAudio to have run, since player is read directly; stops playback only when
        // the given id is the tagged one.
        AudioHolder holder = (AudioHolder) player.getTag();
        if (holder != null && holder.audioId == audioId) {
            stopPlayAudio();
        }
    }

    public void setOnAudioStatusListener(OnAudioStatusListener listener) {
        statusListener = listener;
    }

    public interface OnAudioStatusListener {
        void onPlayStateChanged(int state, AudioHolder holder);
        void showTipsOnChanged(boolean toSpeaker, boolean toHandset);
        ImMessageItem onAutoPlayNext(long audioId);
    }

    public AudioPlayer getAudioPlayer() {
        return player;
    }

    public boolean isScreenOff() {
        // True in either screen-off state, e.g. handsetState 3 after a near reading in handset
        // mode.
        return handsetState == STATE_NOT_HANDSET_SCREEN_OFF ||
                handsetState == STATE_HANDSET_SCREEN_OFF;
    }
}
