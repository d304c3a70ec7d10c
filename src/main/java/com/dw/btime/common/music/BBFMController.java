/*
 * Loads the next batch of FM audios itself, and gets the URL of a single FM audio through an inner
 * BBAudioController that is fixed to the FM source and shares the same listener. requestFMList
 * turns the play mode into a number, shows a wait dialog, and records the request id, direction
 * and FM id. The reply with the matching id becomes a list of BBMusicItem entries in a
 * BBApiResponse. Only one list request runs at a time. unInit releases the inner controller and
 * this receiver.
 */
package com.dw.btime.common.music;

import android.os.Message;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.config.music.BBApiResponse;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBPlayMode;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.OnBBApiResponseListener;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioListRes;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class BBFMController {
    /**
     * 0 when no list request is pending.
     */
    private int requestId = 0;
    private BTMessageLooper.OnMessageListener messageListener;
    private BBAudioController audioController;
    private OnBBApiResponseListener listener;
    private TreasuryMgr treasuryMgr = TreasuryMgr.getInstance();
    /**
     * The direction and FM id of the pending request, which are read when its reply arrives.
     */
    private boolean isNext = false;
    private int fmId = 0;

    public BBFMController(OnBBApiResponseListener listener) {
        this.listener = listener;
        audioController = new BBAudioController(listener);
        audioController.setBbSource(BBSource.FM);
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int id = msg.getData().getInt("requestId", 0);
                // Only the reply to the pending request is handled. A failure still notifies the
                // listener, with a null list.
                if (id == requestId) {
                    List<LibAudio> list = null;
                    boolean success = msg.arg1 == 0;
                    if (success) {
                        LibAudioListRes res = (LibAudioListRes) msg.obj;
                        if (res != null) {
                            list = res.getList();
                        }
                    }
                    notifyListResponse(list, success);
                    // requestId is cleared only after notifying, so a requestFMList call made from
                    // inside the listener callback is ignored.
                    requestId = 0;
                }
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/lib/audio/next/get", messageListener);
    }

    public void unInit() {
        if (audioController != null) {
            audioController.unInit();
            audioController = null;
        }
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
        this.listener = null;
    }

    public void requestFMAudioUrl(long id, String secret) {
        if (audioController != null) {
            audioController.requestAudioUrlById(id, secret);
        }
    }

    public void requestFMList(boolean isNext, int id, BBPlayMode mode) {
        if (requestId == 0) {
            // random maps to 0 and order to 1; singleCycle and any other mode fall back to 0.
            int playMode = 0;//随机
            if (mode == BBPlayMode.random) {
                playMode = 0;
            } else if (mode == BBPlayMode.order) {
                playMode = 1;
            } else if (mode == BBPlayMode.singleCycle) {
            }
            DWBroadcastMgr.getInstance().showWaitDialog();
            requestId = treasuryMgr.requestFMNext(id, playMode);
            this.isNext = isNext;
            this.fmId = id;
        }
    }

    private void notifyListResponse(List<LibAudio> list, boolean success) {
        if (listener == null) {
            return;
        }
        BBApiResponse response = new BBApiResponse();
        LibAudio first;
        if (list != null && !list.isEmpty()) {
            // A next batch checks the fav state of its first audio and a previous batch checks its
            // last one, e.g. a backward batch of 3 audios checks index 2.
            if (isNext) {
                first = list.get(0);
            } else {
                first = list.get(list.size() - 1);
            }
            if (first != null) {
                treasuryMgr.checkIsFaved(first);
            }
            response.bbMusicItemList = new ArrayList<>();
            // Null entries are skipped, so the item list can be shorter than the reply's list.
            for (int i = 0; i < list.size(); i++) {
                LibAudio item = list.get(i);
                if (item != null) {
                    BBMusicItem bbMusicItem = ParentMusicItemFactory.bbMusicItem(fmId, item, null, null, BBSource.FM);
                    response.bbMusicItemList.add(bbMusicItem);
                }
            }
        }
        // An empty or failed reply still produces a response, with a null item list.
        response.bbSource = BBSource.FM;
        response.isNext = this.isNext;
        response.success = success;
        listener.onResponse(response);
    }
}
