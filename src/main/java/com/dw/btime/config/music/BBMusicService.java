/*
 * Plays one audio item at a time as a bound Android service, from a local URI or from a url and
 * key that the caching player can save while it downloads. Playback moves through BBState values,
 * and every change goes to the single OnBBMusicPlayerCallBack the client sets. That client also
 * receives play, next and previous requests, because the service holds no playlist. Start commands
 * from MusicIntentReceiver, ControlReceiver broadcasts and audio focus events all lead into play,
 * pause, stop and quit. A client must call startPlay to load media, and onPrepared then starts
 * sound once the async prepare ends.
 */
package com.dw.btime.config.music;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.PendingIntentFlagUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BBMusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MusicFocusable {
    /**
     * Created lazily by preparePlayer and set back to null by releaseResources, so every use
     * checks for null first.
     */
    CacheableMediaPlayer mediaPlayer;
    /**
     * Built in onCreate; stays null if setup throws there, and both focus methods then skip the
     * request.
     */
    AudioFocusHelper focusHelper;
    AudioManager audioManager;
    /**
     * Acquired by startPlay and recover for http or https sources; every releaseResources call
     * drops it.
     */
    WifiManager.WifiLock wifiLock;

    //播放相关
    public static final float DUCK_VOLUME = 0.1f;
    private ControlReceiver controlReceiver;
    /**
     * The one listener for state, logic and control events; each notify method does nothing while
     * it is null.
     */
    private OnBBMusicPlayerCallBack callback;

    /**
     * NoFocusCanDuck lets sound go on at DUCK_VOLUME, while NoFocusNoDuck makes
     * applyVolumeAndStart pause instead of starting.
     */
    enum FocusState {
        NoFocusNoDuck, NoFocusCanDuck, Focused
    };

    /**
     * Targets MusicIntentReceiver; used for control PendingIntents and for media button
     * registration.
     */
    ComponentName componentName;

    private FocusState focusState;

    /**
     * True only when the url starts with "http:" or "https:"; it decides whether the Wi-Fi lock is
     * taken.
     */
    boolean streaming;
    private BBState state;

    private MusicBinder binder;

    /**
     * Records whether the current item came from a local path, sent as "0" or "1" in error
     * analytics.
     */
    private boolean usingUri;
    /**
     * The last arguments given to startPlay, kept so onError can replay the same media.
     */
    private String mediaUri;
    private String mediaUrl;
    private String mediaKey;

    /**
     * Set by the client; while true, each real start of the player asks the client to refresh its
     * notification.
     */
    private boolean isForeground;
    /**
     * Set only when losing focus pauses playback, so a pause the user asked for is not undone when
     * focus returns.
     */
    private boolean resumeOnFocus;

    /**
     * Starts Stopped with no focus and no player; the locks, audio manager and focus helper are
     * made later in onCreate.
     */
    public BBMusicService() {
        this.state = BBState.Stopped;
        this.focusState = FocusState.NoFocusNoDuck;
        this.streaming = false;
        this.binder = new MusicBinder();
        this.mediaPlayer = null;
        this.focusHelper = null;
        resumeOnFocus = false;
    }
    public void setIsForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }
    public void setCallback(OnBBMusicPlayerCallBack callback) {
        this.callback = callback;
    }
    /**
     * The first call builds the player and registers this service for its prepared, completion,
     * error and seek events. Later calls stop and reset the same player so it can take a new data
     * source.
     */
    void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new CacheableMediaPlayer();
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }
    /**
     * Exceptions from any of the first three steps are only printed, which leaves the remaining
     * fields in that block null. The control receiver is registered either way.
     */
    @Override
    public void onCreate() {
        try {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        componentName=new ComponentName(this,  MusicIntentReceiver.class);
        registerControlReceiver();
    }

    /**
     * Builds a broadcast PendingIntent addressed to MusicIntentReceiver; it returns null for an
     * empty action or when creation throws. The request code is always 0, so intents for different
     * actions stay distinct only through their action string.
     */
    public PendingIntent getControlMusicIntent(String action) {
        PendingIntent pendingIntent = null;
        if (TextUtils.isEmpty(action)) {
            return pendingIntent;
        }
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        
        intent.setPackage(getPackageName());
        final int flagUpdateCurrent = PendingIntent.FLAG_UPDATE_CURRENT;
        try {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntentFlagUtil.getPendingIntentFlag(flagUpdateCurrent));
        } catch (Exception e) {

        }
        return pendingIntent;
    }

    /**
     * Registers at most once. "stop_music_service" stops without leaving the foreground, and
     * "pause_music_service" pauses without a notification update.
     */
    private void registerControlReceiver() {
        try {
            if (controlReceiver == null) {
                controlReceiver = new ControlReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction("stop_music_service");
                filter.addAction("pause_music_service");
                registerReceiver(controlReceiver, filter);
            }
        }catch (Exception e) {

        }
    }

    private void unregisterControlReceiver() {
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
            controlReceiver = null;
        }
    }

    /**
     * Maps the action strings that MusicIntentReceiver sends onto player methods; a null intent,
     * an empty action or an unknown action changes nothing. START_NOT_STICKY keeps the system from
     * recreating the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            BTLog.d("BBMusicService", "onStartCommand: " + action);
            if (TextUtils.isEmpty(action)) {
                return START_NOT_STICKY;
            }
            switch (action) {
                case "com.dw.btime.musicplayer.action.PAUSE":
                    pause(true);
                    break;
                case "com.dw.btime.musicplayer.action.PLAY":
                    play();
                    break;
                case "com.dw.btime.musicplayer.action.STOP":
                    stop(true);
                    break;
                case "com.dw.btime.musicplayer.action.NEXT"://下一首
                    playNext();
                    break;
                case "com.dw.btime.musicplayer.action.PREV"://上一首
                    playPrevious();
                    break;
                case "com.dw.btime.musicplayer.action.TOGGLE_PLAYBACK":
                    togglePlayback();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Paused or Stopped resumes or starts; Preparing, Playing and Completed go to pause(false),
     * which ignores Completed.
     */
    private void togglePlayback() {
        if (state == BBState.Paused || state == BBState.Stopped) {
            play();
        } else {
            pause(false);
        }
    }

    /**
     * No playlist lives here, so next and previous are only passed on to the client through
     * onControlAction.
     */
    private void playNext() {
        notifyControlAction("com.dw.btime.musicplayer.action.NEXT");
    }

    private void playPrevious() {
        notifyControlAction("com.dw.btime.musicplayer.action.PREV");
    }

    /**
     * Does nothing without a player; onSeekComplete reports when the seek finishes.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Asks for focus first. From Stopped, the client is asked to choose an item and call
     * startPlay; from Paused, the loaded player resumes. Other states get only the focus request.
     */
    private void play() {
        tryToGetAudioFocus();
        if (state == BBState.Stopped) {
            notifyControlAction("com.dw.btime.musicplayer.action.PLAY");
        } else if (state == BBState.Paused) {
            recover();
        }
    }

    /**
     * Resumes without counting a new play, since applyVolumeAndStart gets false. Under
     * NoFocusNoDuck the state still turns Playing, but the player stays paused.
     */
    public void recover() {
        state = BBState.Playing;
        if (streaming && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        notifyStateChanged(state);
        applyVolumeAndStart(false);
    }

    /**
     * Acts only from Playing or Preparing. It keeps the player loaded and releases only the Wi-Fi
     * lock, so recover can go on from the same position.
     */
    public void pause(boolean isNeedUpdateNotification) {
        if (state == BBState.Playing || state == BBState.Preparing) {
            state = BBState.Paused;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            notifyStateChanged(state);
            releaseResources(false, false);
            if (isNeedUpdateNotification) {
                notifyLogicAction(BBLogicAction.notification_update);
            }
        }
    }

    /**
     * From any active state it frees the player; true also leaves the foreground. Stopped is
     * reported even when the state did not change.
     */
    public void stop(boolean needReleaseResources) {
        if (state == BBState.Playing || state == BBState.Paused || state == BBState.Preparing) {
            state = BBState.Stopped;
            if (needReleaseResources) {
                releaseResources(true, true);
                stopForeground(true);
                isForeground = false;
            } else {
                releaseResources(true, false);
            }
        }
        notifyStateChanged(state);
    }

    /**
     * Like stop(true), but it also abandons focus and ends the service. force lets it run from
     * Stopped or Completed as well.
     */
    public void quit(boolean force) {
        if (state == BBState.Playing || state == BBState.Paused || force || state == BBState.Preparing) {
            state = BBState.Stopped;
            notifyStateChanged(state);
            releaseResources(true, true);
            abandonAudioFocus();
            stopSelf();
        }
    }

    /**
     * The Wi-Fi lock is dropped on every call. The player is freed only when asked, and it is
     * reset before release.
     */
    void releaseResources(boolean releaseMediaPlayer, boolean stopService) {
        if (stopService) {
            // stop being a foreground service
            stopForeground(true);
        }
        if (releaseMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Checked first because releasing a lock that is not held would throw.
        if (wifiLock.isHeld()) wifiLock.release();
    }

    /**
     * The focus state is cleared only if the helper reports that abandoning succeeded.
     */
    void abandonAudioFocus() {
        if (focusState == FocusState.Focused && focusHelper != null && focusHelper.abandonFocus()) {
            focusState = FocusState.NoFocusNoDuck;
        }
    }

    /** Applies the volume for the current focus state and starts playback if it is not running. */
    void applyVolumeAndStart(boolean notifyPlayNum) {
        if (mediaPlayer == null)
            return;

        // if we don't have audio focus and can't duck, we have to pause...
        if (focusState == FocusState.NoFocusNoDuck) {
            // Without focus or ducking, a running player is paused and the volume is left alone.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return;
        }

        if (focusState == FocusState.NoFocusCanDuck) {
            mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        // The player starts only when it is not running, so a call during playback only sets the
        // volume and sends no events.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (isForeground) {
                notifyLogicAction(BBLogicAction.notification_update);
            }
            if (notifyPlayNum) {//开始播放才算一次播放
                notifyLogicAction(BBLogicAction.play_num_update);
            }
        }
    }

    /**
     * Skipped when focus is already held; a refused request leaves the state unchanged.
     */
    public void tryToGetAudioFocus() {
        if (focusState != FocusState.Focused && focusHelper != null && focusHelper.requestFocus()) {
            focusState = FocusState.Focused;
        }
    }

    /**
     * A non-null path selects a local URI; otherwise url and key go to the caching player, with
     * needSave turning download-while-playing on. The steps run in order: report Stopped, drop the
     * Wi-Fi lock, reset the player, set the source, store the item, report Preparing, register
     * media buttons, then prepareAsync, which ends in onPrepared or onError. Exceptions are only
     * logged, and no error callback is sent.
     */
    public void startPlay(String path, String url, String key, boolean needSave) {
        state = BBState.Stopped;
        notifyStateChanged(state);
        releaseResources(false, false);
        try {
            if (path != null) {

                // Local files never take the Wi-Fi lock.
                streaming = false;
                preparePlayer();
                mediaPlayer.setDownLoadWhilePlaying(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(path));
                usingUri = true;
            } else {
                preparePlayer();
                // true to enable caching
                mediaPlayer.setDownLoadWhilePlaying(needSave);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url, key);
                usingUri = false;
                // For an empty url the flag keeps its earlier value. A url starting with "https:"
                // gives true, and a file path gives false.
                if (!TextUtils.isEmpty(url)) {
                    streaming = url.startsWith("http:") || url.startsWith("https:");
                }
                Map<String, String> utParam = new HashMap<>(1);
                utParam.put("Url", url);
                AliAnalytics.logEventV3("", "play_audio_download", null, utParam);
            }
            // Stored before preparing so that an onError retry replays the same item.
            this.mediaUri = path;
            this.mediaUrl = url;
            this.mediaKey = key;
            state = BBState.Preparing;
            notifyStateChanged(state);
            MediaButtonHelper.registerMediaButtonEventReceiverCompat(audioManager, componentName);
            mediaPlayer.prepareAsync();

            // The lock is taken after prepareAsync because buffering of a stream starts there.
            if (streaming) {
                wifiLock.acquire();
            } else if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (IOException e) {
            BTLog.e("MusicService", "IOException playing next song: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            BTLog.e("MusicService", "IllegalStateException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only reports Completed; the state field stays Playing, and the client decides what comes
     * next.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyStateChanged(BBState.Completed);
    }

    /**
     * Any other code moves to Stopped, reports to the server, frees everything, drops focus and
     * logs the url, the what and extra codes, and the source kind. Returning true keeps
     * MediaPlayer from also calling onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // these codes restart playback of the current media
        if (what == 9999 || what == 13572468) {
            // The retry always passes needSave false, so that attempt does not save a download.
            startPlay(this.mediaUri, this.mediaUrl, this.mediaKey, false);
            return true;
        }
        state = BBState.Stopped;
        notifyStateChanged(state);
        notifyLogicAction(BBLogicAction.report_to_server);
        releaseResources(true, true);
        abandonAudioFocus();

        String extras = "what:" + what + " extra:" + extra;
        Map<String, String> utParam = new HashMap<>(3);
        utParam.put("Url", mediaUrl);
        utParam.put("error", extras);
        utParam.put("State", usingUri ? "0" : "1");
        AliAnalytics.logEventV3("", "play_audio_error", null, utParam);
        return true; // true indicates we handled the error
    }

    /**
     * Counts a play through applyVolumeAndStart(true), then lets the client seek to a saved
     * position.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        state = BBState.Playing;
        notifyStateChanged(state);
        applyVolumeAndStart(true);
        notifySeekToLast();
    }
    private void notifySeekToLast() {
        if (callback != null) {
            callback.onSeekToLast();
        }
    }

    /**
     * Gives clients in the same process the service object itself, so they call its methods
     * directly.
     */
    public class MusicBinder extends Binder {
        public BBMusicService getService() {
            return BBMusicService.this;
        }
    }

    /**
     * Resumes only a pause caused by losing focus, and clears the flag so this happens once.
     */
    @Override
    public void onGainedAudioFocus() {
        focusState = FocusState.Focused;

        if (state == BBState.Paused && resumeOnFocus) {
            play();
            resumeOnFocus = false;
        }
    }

    /**
     * Even when canDuck is true, a playing item is paused rather than lowered. The notification is
     * updated only while in the foreground.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        focusState = canDuck ? FocusState.NoFocusCanDuck
                : FocusState.NoFocusNoDuck;

        // pause the player and resume once focus comes back
        if (state == BBState.Playing) {
            pause(isForeground);
            resumeOnFocus = true;
        }
    }

    /**
     * Releases the player, lock, foreground status, focus and receiver, and reports Stopped as the
     * last event.
     */
    @Override
    public void onDestroy() {
        state = BBState.Stopped;
        notifyStateChanged(state);
        releaseResources(true, true);
        abandonAudioFocus();
        unregisterControlReceiver();
    }

    private void notifyStateChanged(BBState state) {
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    private void notifyLogicAction(BBLogicAction action) {
        if (callback != null) {
            callback.onLogicAction(action);
        }
    }

    private void notifyControlAction(String action) {
        if (callback != null) {
            callback.onControlAction(action);
        }
    }

    /**
     * Lets other app code stop or pause playback by broadcast while keeping the foreground
     * notification.
     */
    class ControlReceiver extends BroadcastReceiver {
        public ControlReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("stop_music_service".equals(action)) {
                    stop(false);
                } else if ("pause_music_service".equals(action)) {
                    pause(false);
                }
            }
        }
    }

    /**
     * Each getter returns false or 0 while no player exists, for example after stop or an error.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Completes the seekTo path by notifying the client.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (callback != null) {
            callback.onSeekCompleted();
        }
    }
}
