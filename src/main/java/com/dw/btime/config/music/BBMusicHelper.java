/*
 * Static facade over one BBMusicPlayer owned by an application-wide singleton. Each public static
 * method fetches the singleton and forwards to a private method. That method calls the player, or
 * returns a fixed fallback (null, 0, -1, false, Stopped, order, none or None) when no player
 * exists. The player exists only from the first bindHelper call until bbQuit releases it, so
 * commands issued outside that window are silently ignored. toPlayingActivity reads the current
 * item and play mode to build a router intent for either the course chapter screen or the audio
 * detail screen.
 */
package com.dw.btime.config.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.config.CourseChapterConfig;
import com.dw.btime.config.R;
import com.dw.btime.config.music.controller.ControllerFactory;
import com.dw.btime.dto.music.ItemSource;
import com.dw.core.utils.NetWorkUtils;
import com.dw.router.QbbRouter;

import java.io.File;
import java.util.List;

public class BBMusicHelper {
    /**
     * Comes from LifeApplication.instance in getInstance and is handed to the player that
     * attachPlayer creates.
     */
    private Context context;

    private BBMusicHelper(Context context) {
        this.context = context;
    }

    /**
     * Created lazily by attachPlayer and cleared by quit. While it is null, every forwarding
     * method takes its fallback branch.
     */
    private BBMusicPlayer player;

    /**
     * The outer check skips locking once the helper exists. The inner check under the class lock
     * stops two racing threads from each creating a helper.
     */
    public static BBMusicHelper getInstance() {
        if (instance == null) {
            synchronized (BBMusicHelper.class) {
                if (instance == null) {
                    instance = new BBMusicHelper(LifeApplication.instance);
                }
            }
        }
        return instance;
    }

    private static BBMusicHelper instance;

    /**
     * The player is built only on the first call, so the seek listener passed to later calls is
     * ignored until quit clears the player. The controller is replaced only when the player
     * reports that the factory changed. autoPlay starts playback before the state listener is
     * registered, which puts the listener on the list last.
     */
    private void attachPlayer(OnBBMusicPlayStateListener listener, boolean autoPlay, OnBBJumpSeekListener seekListener, ControllerFactory factory) {
        if (player == null) {
            player = new BBMusicPlayer(context);
            player.setJumpSeekListener(seekListener);
        }
        // Rebinding with a factory the player does not report as changed leaves the current
        // controller untouched.
        boolean controlRefresh = player.isControllerChanged(factory);
        if (controlRefresh) {
            player.setController(factory);
        }
        if (autoPlay) {
            player.onFocusGainedPlay();
        }
        player.addPlayStateListener(listener);
    }

    /**
     * Removes only the state listener. The player keeps running, and its interceptors and
     * change-audio listeners stay registered.
     */
    private void detachStateListener(OnBBMusicPlayStateListener listener) {
        if (player != null) {
            player.removePlayStateListener(listener);
        }
    }

    /**
     * Interceptors registered before any bindHelper call are dropped, because there is no player
     * yet to hold them.
     */
    private void addInterceptor(OnBBInterceptor listener) {
        if (player != null) {
            player.addInterceptor(listener);
        }
    }

    private void removeInterceptor(OnBBInterceptor listener) {
        if (player != null) {
            player.removeInterceptor(listener);
        }
    }

    /**
     * Like addInterceptor, this does nothing until bindHelper has created the player.
     */
    private void addChangeListener(BBMusicPlayer.OnChangeAudioListener listener) {
        if (player != null) {
            player.addChangeAudioListener(listener);

        }
    }

    private void removeChangeListener(BBMusicPlayer.OnChangeAudioListener listener) {
        if (player != null) {
            player.removeChangeAudioListener(listener);
        }
    }

    /**
     * False both when there is no player and when the player reports it is not playing.
     */
    private boolean isPlaying() {
        return player != null && player.isServicePlaying();
    }

    private void stopForeground() {
        if (player != null) {
            player.stopForegroundNotification();
        }
    }

    private void startForeground() {
        if (player != null) {
            player.startForegroundNotification();
        }
    }

    private BBMusicItem getCurMusicItem() {
        if (player != null) {
            return player.getCurrentItem();
        } else {
            return null;
        }
    }

    /**
     * The player's progress percentage, or 0 when no player exists.
     */
    private int getProgress() {
        if (player != null) {
            return player.getProgressPercent();
        } else {
            return 0;
        }
    }

    /**
     * The player's position from getPositionIfActive, or 0 without a player.
     */
    private int getCurrentPosition() {
        if (player != null) {
            return player.getPositionIfActive();
        } else {
            return 0;
        }
    }

    /**
     * Returns false, not true, when no player exists, so an empty result cannot be used to detect
     * a missing player.
     */
    private boolean isPlayListEmpty() {
        return player != null && player.isPlayListEmpty();
    }

    private void setLimitTime(long time) {
        if (player != null) {
            player.setTimeLimit(time);
        }
    }

    private void setLimitCount(int count) {
        if (player != null) {
            player.setCountLimit(count);
        }
    }

    private void setNoneLimitMode() {
        if (player != null) {
            player.resetLimit();
        }
    }

    /**
     * Falls back to none without a player.
     */
    private BBLimitMode getLimitMode() {
        if (player != null) {
            return player.getLimitMode();
        }
        return BBLimitMode.none;
    }

    /**
     * Falls back to order without a player, which toPlayingActivity then maps to code 0.
     */
    private BBPlayMode getPlayMode() {
        if (player != null) {
            return player.getPlayMode();
        }
        return BBPlayMode.order;
    }

    private void setPlayMode(BBPlayMode playMode) {
        if (player != null) {
            player.setPlayMode(playMode);
        }
    }

    /**
     * Falls back to Stopped without a player.
     */
    private BBState getState() {
        if (player != null) {
            return player.getState();
        }
        return BBState.Stopped;
    }

    /**
     * Returns the player's getOriginListCopy result, or null without a player, so callers must
     * handle null as well as an empty list.
     */
    private List<BBMusicItem> getPlayList() {
        if (player != null) {
            return player.getOriginListCopy();
        }
        return null;
    }

    /**
     * Forwards to getLatMusicItem; returns null when no player exists.
     */
    private BBMusicItem getLastMusicItem() {
        if (player != null) {
            return player.getLatMusicItem();
        }
        return null;
    }

    /**
     * Always passes false to playNext; this helper offers no way to pass the other value.
     */
    private void next() {
        if (player != null) {
            player.playNext(false);
        }
    }

    private void prev() {
        if (player != null) {
            player.playPrevious();
        }
    }

    private void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    private void playById(long musicId) {
        if (player != null) {
            player.playMusic(musicId);
        }
    }

    private void pause() {
        if (player != null) {
            player.pausePlayback();
        }
    }

    /**
     * Same as stopPlayback(false).
     */
    private void stopPlayback() {
        if (player != null) {
            player.stopPlayback(false);
        }
    }

    /**
     * isForce is passed through unchanged to the player's stopPlayback.
     */
    private void stopPlayback(boolean isForce) {
        if (player != null) {
            player.stopPlayback(isForce);
        }
    }

    /**
     * Starts the player's current item through startPlayCurrent; does nothing without a player.
     */
    private void play() {
        if (player != null) {
            player.startPlayCurrent();
        }
    }

    /**
     * Hands the list and all flags straight to startPlaylist. If bindHelper has not yet created
     * the player, the list is discarded, so bind before loading a playlist.
     */
    private void initPlayList(List<BBMusicItem> bbMusicList,
                              long setId, boolean isReservePlayIndex, boolean initPlayListFlag, boolean isFromStart, boolean recheckList) {
        if (player != null) {
            player.startPlaylist(bbMusicList, setId, isReservePlayIndex, initPlayListFlag, isFromStart, recheckList);
        }
    }

    private BBSource getSource() {
        if (player != null) {
            return player.getSource();
        }
        return BBSource.None;
    }

    /**
     * Uses -1 to mean no player for music and set ids, unlike the 0 used for counts, positions and
     * durations.
     */
    private long getMusicId() {
        if (player != null) {
            return player.getCurrentMusicId();
        }
        return -1;
    }

    private long getSetId() {
        if (player != null) {
            return player.getCurrentSetId();
        }
        return -1;
    }

    private int getRemainCount() {
        if (player != null) {
            return player.getRemainCount();
        }
        return 0;
    }

    private int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Maps to the player's isAllowAllTry; false without a player.
     */
    private boolean hasBought() {
        return player != null && player.isAllowAllTry();
    }

    /**
     * Releases the player and drops the reference. The next bindHelper call then builds a fresh
     * player and applies its seek listener and controller again. This helper does not move
     * listeners or interceptors from the old player to the new one.
     */
    private void quit() {
        if (player != null) {
            player.release();
            this.player = null;
        }
    }


    /**
     * Binds without autoPlay.
     */
    public static void bindHelper(OnBBMusicPlayStateListener listener, OnBBJumpSeekListener seekListener, ControllerFactory controllerFactory) {
        BBMusicHelper.getInstance().attachPlayer(listener, false, seekListener, controllerFactory);
    }

    /**
     * With autoPlay true, attachPlayer calls onFocusGainedPlay on every bind, not only the first.
     */
    public static void bindHelper(OnBBMusicPlayStateListener listener, boolean autoPlay, OnBBJumpSeekListener seekListener, ControllerFactory controllerFactory) {
        BBMusicHelper.getInstance().attachPlayer(listener, autoPlay, seekListener, controllerFactory);
    }

    /**
     * Pair each bindHelper with this call to stop callbacks; it does not stop or release the
     * player.
     */
    public static void unBindHelper(OnBBMusicPlayStateListener listener) {
        BBMusicHelper.getInstance().detachStateListener(listener);
    }

    public static void registerInterceptor(OnBBInterceptor listener) {
        BBMusicHelper.getInstance().addInterceptor(listener);
    }

    public static void unregisterInterceptor(OnBBInterceptor listener) {
        BBMusicHelper.getInstance().removeInterceptor(listener);
    }

    public static void addChangeAudioListener(BBMusicPlayer.OnChangeAudioListener listener) {
        BBMusicHelper.getInstance().addChangeListener(listener);
    }

    public static void removeChangeAudioListener(BBMusicPlayer.OnChangeAudioListener listener) {
        BBMusicHelper.getInstance().removeChangeListener(listener);
    }

    public static boolean isBBPlayed() {
        return BBMusicHelper.getInstance().isPlaying();
    }

    public static void setUpBBStopForeground() {
        BBMusicHelper.getInstance().stopForeground();
    }

    public static void setUpBBAsForeground() {
        BBMusicHelper.getInstance().startForeground();
    }

    public static BBMusicItem getBBCurMusicItem() {
        return BBMusicHelper.getInstance().getCurMusicItem();
    }

    public static int getBBProgress() {
        return BBMusicHelper.getInstance().getProgress();
    }

    public static int getBBCurrentPosition() {
        return BBMusicHelper.getInstance().getCurrentPosition();
    }

    public static boolean isBBPlayListEmpty() {
        return BBMusicHelper.getInstance().isPlayListEmpty();
    }

    public static void setBBLimitTime(long delayTime) {
        BBMusicHelper.getInstance().setLimitTime(delayTime);
    }

    public static void setBBLimitCount(int count) {
        BBMusicHelper.getInstance().setLimitCount(count);
    }

    public static BBPlayMode getBBPlayMode() {
        return BBMusicHelper.getInstance().getPlayMode();
    }

    public static void setBBPlayMode(BBPlayMode playMode) {
        BBMusicHelper.getInstance().setPlayMode(playMode);
    }

    public static void bbNext() {
        BBMusicHelper.getInstance().next();
    }

    public static void bbPrev() {
        BBMusicHelper.getInstance().prev();
    }

    public static void seekBBTo(int position) {
        BBMusicHelper.getInstance().seekTo(position);
    }

    public static void bbPlay(long id) {
        BBMusicHelper.getInstance().playById(id);
    }

    public static BBSource getBBBBSource() {
        return BBMusicHelper.getInstance().getSource();
    }

    public static void setBBNoneLimitMode() {
        BBMusicHelper.getInstance().setNoneLimitMode();
    }

    public static BBLimitMode getBBLimitMode() {
        return BBMusicHelper.getInstance().getLimitMode();
    }

    public static long getBBMusicId() {
        return BBMusicHelper.getInstance().getMusicId();
    }

    public static long getBBSetId() {
        return BBMusicHelper.getInstance().getSetId();
    }

    /**
     * isFromStart and recheckList default to true.
     */
    public static void initBBMusicItem(List<BBMusicItem> bbMusicList, long setId, boolean isReservePlayIndex, boolean initPlayListFlag) {
        initBBMusicItem(bbMusicList, setId, isReservePlayIndex, initPlayListFlag, true, true);
    }

    /**
     * recheckList defaults to true.
     */
    public static void initBBMusicItem(List<BBMusicItem> bbMusicList, long setId, boolean isReservePlayIndex, boolean initPlayListFlag, boolean isFromStart) {
        initBBMusicItem(bbMusicList, setId, isReservePlayIndex, initPlayListFlag, isFromStart, true);
    }

    /**
     * initPlayListFlag, isFromStart and recheckList all default to true.
     */
    public static void initBBMusicItem(List<BBMusicItem> bbMusicList, long setId, boolean isReservePlayIndex) {
        initBBMusicItem(bbMusicList, setId, isReservePlayIndex, true, true, true);
    }

    /**
     * Every flag defaults to true, including isReservePlayIndex.
     */
    public static void initBBMusicItem(List<BBMusicItem> bbMusicList, long setId) {
        initBBMusicItem(bbMusicList, setId, true, true, true, true);
    }

    /**
     * Every initBBMusicItem overload ends here. Like initPlayList, it does nothing before the
     * player is bound.
     */
    public static void initBBMusicItem(List<BBMusicItem> bbMusicList, long setId, boolean isReservePlayIndex, boolean initPlayListFlag, boolean isFromStart, boolean recheckList) {
        BBMusicHelper.getInstance().initPlayList(bbMusicList, setId, isReservePlayIndex, initPlayListFlag, isFromStart, recheckList);
    }

    public static boolean hasBBBought() {
        return BBMusicHelper.getInstance().hasBought();
    }

    public static BBState getBBState() {
        return BBMusicHelper.getInstance().getState();
    }

    public static int getBBRemainCount() {
        return BBMusicHelper.getInstance().getRemainCount();
    }

    public static int getBBDuration() {
        return BBMusicHelper.getInstance().getDuration();
    }

    public static List<BBMusicItem> getBBPlayList() {
        return BBMusicHelper.getInstance().getPlayList();
    }

    public static BBMusicItem getBBLastMusicItem() {
        return BBMusicHelper.getInstance().getLastMusicItem();
    }

    public static void bbPause() {
        BBMusicHelper.getInstance().pause();
    }

    public static void bbPlay() {
        BBMusicHelper.getInstance().play();
    }

    public static void bbStop() {
        BBMusicHelper.getInstance().stopPlayback();
    }

    public static void bbStop(boolean isForce) {
        BBMusicHelper.getInstance().stopPlayback(isForce);
    }

    /**
     * The only path that releases the player; any later call needs bindHelper again before
     * playback commands take effect.
     */
    public static void bbQuit() {
        BBMusicHelper.getInstance().quit();
    }

    /**
     * On a mobile network, playback is allowed only when the current item has a non-empty
     * localFile path that exists on disk. No current item, an empty path or a missing file all
     * give false. Off mobile networks it returns true, even when nothing is loaded.
     */
    public static boolean canMusicPlayIn4G(Context context) {
        if (NetWorkUtils.isMobileNetwork(context)) {
            BBMusicItem bbMusicItem = getBBCurMusicItem();
            if (bbMusicItem != null && !TextUtils.isEmpty(bbMusicItem.localFile)) {
                File localFile = new File(bbMusicItem.localFile);
                return localFile.exists();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless there is a current item with a non-null source. Chapter items open the
     * course chapter route; every other source opens the audio detail route with extras copied
     * from the item. Exceptions while routing or starting the activity are printed and swallowed,
     * so the caller never learns that navigation failed.
     */
    public static void toPlayingActivity(Context context) {
        BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (curMusicItem != null && curMusicItem.bbSource != null) {
            if (curMusicItem.bbSource == BBSource.Chapter) {
                try {
                    // These ids are read from the player rather than from curMusicItem, then sent
                    // as the course and chapter ids.
                    long bbSetId = getBBSetId();
                    long bbMusicId = getBBMusicId();
                    Intent intent = QbbRouter.with(context).build("qbb6url://parent/pt/course/chapter").forIntent();
                    intent.putExtra("course_Id", bbSetId);
                    intent.putExtra("chapter_Id", bbMusicId);
                    // When CourseChapterConfig.isAlive is set, CLEAR_TOP with SINGLE_TOP brings an
                    // existing chapter screen to the top. That screen receives the intent instead
                    // of a second copy being stacked.
                    if (CourseChapterConfig.isAlive) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    context.startActivity(intent);
                    // The transition override needs an Activity; from any other context the
                    // default animation applies.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = QbbRouter.with(context).build("qbb6url://parent/audio/detail").forIntent();
                    // Starts from the QBB source code and keeps it unless the item carries a
                    // parsable numeric source code.
                    int sourceCode = ItemSource.QBB.getCode();
                    int playMode;
                    BBPlayMode playModIns = BBMusicHelper.getBBPlayMode();
                    // Maps the play mode to int codes: order gives 0, random gives 1, and any
                    // other mode gives 2.
                    if (playModIns == BBPlayMode.order) {
                        playMode = 0;
                    } else if (playModIns == BBPlayMode.random) {
                        playMode = 1;
                    } else {
                        playMode = 2;
                    }
                    String sourceCodeStr = curMusicItem.getExtValue(BBMusicMap.KEY_MUSIC_SOURCE_CODE);
                    if (!TextUtils.isEmpty(sourceCodeStr)) {
                        // A non-numeric value such as abc throws NumberFormatException, which is
                        // printed and leaves the QBB default in place.
                        try {
                            sourceCode = Integer.valueOf(sourceCodeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counts as liked only when the stored value is exactly True; null, False or
                    // lower-case true all give false.
                    boolean isLiked = TextUtils.equals(BBMusicMap.VALUE_TRUE, curMusicItem.getExtValue(BBMusicMap.KEY_MUSIC_ITEM_LIKED));
                    String lrcUrl = curMusicItem.getExtValue(BBMusicMap.KEY_MUSIC_LRC);
                    String logTrackInfo = curMusicItem.getExtValue(BBMusicMap.KEY_LOG_TRACK_INFO);
                    // Album and audio ids are cast to int, keeping the low 32 bits; for example,
                    // 2147483648 would arrive as -2147483648.
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_ALBUM_ID, (int) curMusicItem.setId);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_ALBUM_TITLE, curMusicItem.setName);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_DURATION, curMusicItem.duration);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_PIC, curMusicItem.cover);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_ID, (int) curMusicItem.musicId);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_LOG_TRACK_INFO, logTrackInfo);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_TITLE, curMusicItem.musicName);
                    intent.putExtra("secret", curMusicItem.secret);
                    intent.putExtra(AudioInfo.EXTRA_INIT_PLAY_MODE, playMode);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_SOURCE, sourceCode);
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_AUDIO_IS_FAV, isLiked);
                    intent.putExtra(AudioInfo.EXTRA_LRC_URL, lrcUrl);
                    // Flags FM items; chapter items never reach this branch.
                    intent.putExtra(AudioInfo.EXTRA_TREASURY_IS_FM, curMusicItem.bbSource == BBSource.FM);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
