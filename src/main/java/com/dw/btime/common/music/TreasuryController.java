/*
 * Singleton ControllerFactory that routes player requests by source. FM requests go to a
 * BBFMController, Chapter requests to a ParentChapterAudioLoader, and requests with source None to
 * a BBAudioController; each is created lazily on first use. It also forwards playback events:
 * missing-file reports and online play counts for items of bbType 1, stop and start logging, and
 * chapter progress saving through BBProgressMgr. Each sub-controller keeps the listener from the
 * request that created it, so later requests with another listener still notify the first one
 * until unInit.
 */
package com.dw.btime.common.music;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.music.BBApiRequest;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.controller.ControllerFactory;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.treasury.TreasuryMgr;

import java.util.HashMap;

import unnamed.ParentChapterAudioLoader;

public class TreasuryController implements ControllerFactory {
    private static TreasuryController instance;
    private BBFMController fmController;
    private BBAudioController audioController;

    /**
     * Items whose bbType equals primaryType are the only ones reported to the server.
     */
    private final int primaryType = 1;
    private final int secondaryType = 2;

    private ParentChapterAudioLoader chapterController;

    private TreasuryController() {
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists.
     */
    public static TreasuryController getInstance() {
        if (instance == null) {
            synchronized (TreasuryController.class) {
                if (instance == null) {
                    instance = new TreasuryController();
                }
            }
        }
        return instance;
    }

    @Override
    public void request(BBApiRequest request) {
        // Sources other than FM, Chapter and None are ignored.
        if (request.bbSource == BBSource.FM) {
            if (fmController == null) {
                fmController = new BBFMController(request.listener);
            }
            // requestFMAudio asks for one audio's URL; otherwise the next FM list is fetched using
            // isNext, fmId and the play mode.
            if (request.requestFMAudio) {
                fmController.requestFMAudioUrl(request.audioId, request.secret);
            } else {
                fmController.requestFMList(request.isNext, request.fmId, request.bbPlayMode);
            }
        } else if (request.bbSource == BBSource.Chapter) {
            if (chapterController == null) {
                chapterController = new ParentChapterAudioLoader();
            }
            chapterController.requestChapter(request.chapterId, request.secret, request.listener);
        } else if (request.bbSource == BBSource.None) {
            if (audioController == null) {
                audioController = new BBAudioController(request.listener);
            }
            audioController.requestAudioUrlById(request.audioId, request.secret);
        }
    }

    @Override
    public void reportFileNotExistToServer(BBMusicItem item) {
        if (item == null) {
            return;
        }
        if (item.bbType == primaryType) {
            // Passes the fixed values 1 and 261 together with the item's id, URL, set id narrowed
            // to int, cover and set name.
            TreasuryMgr.getInstance().reportFileNotExit(1, item.musicId, item.url, 261, (int) item.setId, item.cover, item.setName);
        }
    }

    @Override
    public void updatePlayNumOnline(BBMusicItem item, int startTime, int endTime, BBState state) {
        if (item == null) {
            return;
        }
        // Any state other than Playing, including null, is sent as 2.
        int onlineState = 2;//Pause
        if (state == BBState.Playing) {
            onlineState = 1;//Playing
        }
        if (item.bbType == primaryType) {
            TreasuryMgr.getInstance().updatePlayNum((int) item.musicId, 1, startTime, endTime, onlineState);
        }
    }

    @Override
    public void onStop(long playTime, long musicId, long setId, BBSource bbSource) {
        // Logs the play time first and then saves the played chapter. The save runs for every
        // source and creates the chapter loader if needed.
        reportStopLog(playTime, musicId, setId, bbSource);
        reportChapterStop(musicId, setId, bbSource);
    }

    private void reportChapterStop(long musicId, long setId, BBSource bbSource) {
        if (chapterController == null) {
            chapterController = new ParentChapterAudioLoader();
        }
        chapterController.savePlayedChapter(setId, musicId, bbSource);
    }

    private void reportStopLog(long playTime, long musicId, long setId, BBSource bbSource) {
        // Chapter plays are tracked only if the loader already exists. Other sources send a
        // Play_Audio event with the duration and the tracking info stored on the last played item.
        if (bbSource == BBSource.Chapter) {
            if (chapterController != null) {
                chapterController.trackPlayAudio(playTime, musicId, setId);
            }
        } else {
            BBMusicItem unInitLastItem = BBMusicHelper.getBBLastMusicItem();
            String logTrackInfo = null;
            // Without tracking info the event is still sent, with null info.
            if (unInitLastItem != null && unInitLastItem.extMap != null) {
                logTrackInfo = unInitLastItem.extMap.get("key_log_track_info");
            }
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("Duration", String.valueOf(playTime));
            AliAnalytics.logParentingV3(null, "Play_Audio", logTrackInfo, paramsMap);
        }
    }

    @Override
    public void startPlayLog(long musicId, long setId, BBSource source) {
        reportChapterStart(musicId, setId, source);
    }

    private void reportChapterStart(long musicId, long setId, BBSource source) {
        // Only chapter plays are logged at start, and only when the loader already exists.
        if (source == BBSource.Chapter) {
            if (chapterController != null) {
                chapterController.trackNextAudio(musicId, setId);
            }
        }
    }

    @Override
    public void onProgressUpdate(BBMusicItem bbMusicItem, int current) {
        if (bbMusicItem == null) {
            return;
        }
        // Progress is saved only for chapter audio, on a background thread through BBProgressMgr.
        if (bbMusicItem.bbSource != BBSource.Chapter) {
            return;
        }
        long musicId = bbMusicItem.musicId;
        long setId = bbMusicItem.setId;
        int duration = bbMusicItem.duration;
        BTLog.d("BBProgressMgr", "update: musicId = " + musicId + " , setId = " + setId + " , duration = " + duration + " , current = " + current);
        BBProgressMgr.update(setId, musicId, duration, current);
    }

    @Override
    public int getLastPlayTime(BBMusicItem bbMusicItem) {
        // Returns the stored chapter progress, or -1 when no item is given.
        if (bbMusicItem != null) {
            ParentAstMgr mgr = ParentAstMgr.getInstance();
            int currentChapterProgress = mgr.getCurrentChapterProgress(bbMusicItem.setId, bbMusicItem.musicId);
            return currentChapterProgress;
        }
        return -1;
    }

    @Override
    public void unInit() {
        // Releases all three sub-controllers, so the next request recreates them with its own
        // listener.
        if (chapterController != null) {
            chapterController.release();
            chapterController = null;
        }
        if (fmController != null) {
            fmController.unInit();
            fmController = null;
        }
        if (audioController != null) {
            audioController.unInit();
            audioController = null;
        }
    }
}
