/*
 * Keeps the phone's view of one paired hardware player. It sends play controls and mode or
 * play-list pushes through HdMgr, then turns the device's replies and pushes back into current
 * state that registered observers read. Each outgoing command stores the request id it returns,
 * such as playRequestId or setModeRequestId. The message-loop listeners registered in the
 * constructor compare incoming replies with those ids, so prepared "ready" values become current
 * only when the reply answers the pending request. A status reply that shows a changed mode or
 * track starts a list reload from HdMgr caches, the device or the server, and those answers end in
 * notifyObserver. getInstance creates the shared instance on first use, and init supplies the
 * Context used for tips.
 */
package com.dw.btime.hd.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDLibAudio;
import com.dw.btime.dto.hardware.audio.HDLibAudioListRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISAlbumPushData;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.dto.hardware.im.AISAudioPushData;
import com.dw.btime.dto.hardware.im.AISBaseAudioData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayActionPushData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.hd.R;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BTMessageLooper.OnMessageListener;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class HdMusicController {
    /**
     * Created by the first getInstance call; creating it registers the message-loop listeners.
     */
    private static HdMusicController sInstance;
    /**
     * Set by init and used only for tip messages and the network check; it is null until init is
     * called, and the timeout listener then skips its tips.
     */
    private Context context;

    /**
     * Returns the shared controller and builds it on first use, so the first caller also causes
     * every listener to be registered with the looper.
     */
    public static HdMusicController getInstance() {
        if (sInstance == null) {
            sInstance = new HdMusicController();
        }
        return sInstance;
    }

    private int pendingRequestId = 0;
    /**
     * Id from HdMgr.sendPlayAction for the last play, pause, previous or next control. While it is
     * positive, those four methods drop new requests on their normal path. resetRequestIds clears
     * it 250 ms after a reply or timeout.
     */
    private int playRequestId = 0;
    /**
     * Id of the last sendGetListInfo request; an album push with this id, or with -1000, notifies
     * observers.
     */
    private int listInfoRequestId = 0;
    /**
     * Shared by theme-detail and treasury-audio list requests; themeDetailListener and
     * libAudioListener accept a reply only when the bundle's request id equals it, and then zero
     * it.
     */
    private int themeRequestId = 0;
    /**
     * Non-zero while a mode or list push waits for the device's status reply; isSendBlocked then
     * refuses further pushes except in collect, daily-listen and festival modes.
     */
    private int setModeRequestId = 0;
    /**
     * Reused for daily-listen, sleep-album and bedtime-story reloads; each listener that checks it
     * also checks the current play mode, so only the listener for the active mode acts on a reply.
     */
    private int dailyListenRequestId = 0;
    /**
     * Id of the close command sent from the sleep/night-light dialog; a timeout for this id shows
     * a settings-failure tip and zeroes it.
     */
    private int closeSleepRequestId = 0;

    /**
     * The theme-detail topic gets two listeners, themeDetailListener and bedtimeStoryListener, and
     * each filters replies by its own request-id field and its own conditions.
     */
    public HdMusicController() {
        DWMessageLoopMgr.getMessageLooper().registerReceiver("im_ais_msg", aiMessageListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("im_ais_time_out_msg", mTimeOutMessageListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("im_ais_off_line_msg", mOutLineMessageListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("im_ais_status", aiStatusListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/hd/theme/detail/get", themeDetailListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/lib/audio/get", libAudioListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/hd/home/daily/listen/list/get", dailyListenListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/hd/sleep/album/get", sleepAlbumListener);
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/hd/theme/detail/get", bedtimeStoryListener);
    }

    /**
     * Stores the context that later goes to the tip and network helpers.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Removes the same nine registrations made in the constructor; sInstance and its state remain,
     * so a later getInstance returns this instance without listeners.
     */
    public void unRegister() {
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("im_ais_msg", aiMessageListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("im_ais_time_out_msg", mTimeOutMessageListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("im_ais_off_line_msg", mOutLineMessageListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/hd/theme/detail/get", themeDetailListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/lib/audio/get", libAudioListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/hd/home/daily/listen/list/get", dailyListenListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("im_ais_status", aiStatusListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/hd/sleep/album/get", sleepAlbumListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/hd/theme/detail/get", bedtimeStoryListener);
    }

    /**
     * Clears the pending and set-mode ids at once and the play id after 250 ms, which lets new
     * commands through.
     */
    public void initRequestId() {
        resetRequestIds();
    }

    /**
     * 硬件播放状态
     */
    private int curPlayStatus;
    /**
     * Mode last reported by the device or set by callers; by the notes below, 4 is sleep and 5 is
     * night light, and several checks compare against it.
     */
    private int curPlayMode;
    private int curSubMode;
    /**
     * Uid of the bound device; listeners ignore messages from any other sender uid, and
     * isSendBlocked treats 0 or less as blocked.
     */
    private long hdUid;
    private long curMusicId;
    private long curAlbumId;

    /**
     * Play list for the current mode and may be null; getCurMusicItems then falls back to HdMgr's
     * cached list.
     */
    private List<BBMusicItem> curMusicItems;

    /**
     * The ready fields hold what was last pushed to the device; handleDeviceStatus copies
     * readyMusicItems into curMusicItems only when the reply id equals setModeRequestId, and then
     * clearReadyInfo resets them.
     */
    private int readyPlayMode;
    private int readySubMode;
    private long readyMusicId;
    private int readyPlayStatus;
    private long readyAlbumId;
    private List<BBMusicItem> readyMusicItems;
    /**
     * Theme style reported by the device; a value of 1 makes sendGetListByServer request treasury
     * audios instead of theme detail, and resend pushes it again.
     */
    private int curThemeStyle;
    private int readyThemeStyle;

    /**
     * Each observer list is created on first registration and stays null until then; the notify
     * methods skip null entries and a null list.
     */
    private List<OnStateChangeObserver> stateObservers;
    private List<OnListStatusChangeObserver> listStatusObservers;
    private List<OnSendStatusObserver> sendStatusObservers;
    /**
     * Receives playback changes from notifyObserver, which picks exactly one callback per observer
     * from curPlayStatus, and online state from notifyObserverDeviceStatus.
     */
    public interface OnStateChangeObserver {

        void onAiPlay(BBMusicItem item);

        void onAiPause();

        void onAiStop();

        //硬件在线状态
        void onAiStatus(boolean isOnline);
    }

    /**
     * Told when a list load starts (sendGetListInfo, sendGetListByServer) and when a server list
     * reply fails or comes back empty.
     */
    public interface OnListStatusChangeObserver {
        void onLoadingShow();

        void onErrorShow();
    }

    /**
     * handleDeviceStatus reports success here once the device answers the set-mode request.
     */
    public interface OnSendStatusObserver {
        void onSendSuccess();
        void onSendFailure();
    }

    /**
     * Empties the list but keeps the list object, so later registrations reuse it.
     */
    public void clearSendStatusObservers() {
        if (sendStatusObservers != null) {
            sendStatusObservers.clear();
        }
    }

    /**
     * Previous track. In idle or unsupported device modes no control can be sent, so the whole
     * list is pushed again with the previous item selected, or the current item if none is found.
     * Otherwise a pending control or the night-light check stops the call; if neither does,
     * control code 4 is sent for the current id.
     */
    public void pre() {
        if (HDUtils.isIdlePlayMode(hdUid) || checkNotSupportPlayMode()) {
            long musicId = curMusicId;
            BBMusicItem preMusicItem = getPreMusicItem();
            if (preMusicItem != null) {
                musicId = preMusicItem.musicId;
            }
            resend(musicId);
            return;
        }

        // A positive id means an earlier control still waits for its reply or for the delayed
        // reset.
        if (playRequestId > 0) {
            return;
        }

        if (!checkPlayActionAllowed()) {
            return;
        }

        sendPlayAction(curMusicId, 4);
    }

    /**
     * Same as pre but uses getNextMusicItem and control code 5; the index wraps, so from the last
     * item it selects the first.
     */
    public void next() {
        if (HDUtils.isIdlePlayMode(hdUid) || checkNotSupportPlayMode()) {
            long musicId = curMusicId;
            BBMusicItem nextMusicItem = getNextMusicItem();
            if (nextMusicItem != null) {
                musicId = nextMusicItem.musicId;
            }
            resend(musicId);
            return;
        }
        if (playRequestId > 0) {
            return;
        }

        if (!checkPlayActionAllowed()) {
            return;
        }

        sendPlayAction(curMusicId, 5);
    }

    /**
     * In idle or unsupported modes it ignores id and pushes the current track again. Otherwise
     * readyMusicId records the target, and -1 stands for the current track; sendPlayAction still
     * receives id as given, with code 1.
     */
    public void play(long id) {
        if (HDUtils.isIdlePlayMode(hdUid) || checkNotSupportPlayMode()) {
            resend(curMusicId);
            return;
        }
        if (playRequestId > 0) {
            return;
        }

        if (!checkPlayActionAllowed()) {
            return;
        }

        if (id == -1) {
            readyMusicId = curMusicId;
        } else {
            readyMusicId = id;
        }

        sendPlayAction(id, 1);
    }

    /**
     * Sends control code 3 for the current track, behind the same guards as play.
     */
    public void pause() {
        if (HDUtils.isIdlePlayMode(hdUid) || checkNotSupportPlayMode()) {
            resend(curMusicId);
            return;
        }
        if (playRequestId > 0) {
            return;
        }

        if (!checkPlayActionAllowed()) {
            return;
        }

        sendPlayAction(curMusicId, 3);
    }

    /**
     * One payload object reused by every call; sendPlayAction overwrites its aid and ctrl before
     * each serialisation.
     */
    private AISPlayActionPushData playActionData;

    /**
     * Serialises the payload without formatting and keeps the returned request id, which blocks
     * further controls until it is reset.
     */
    private void sendPlayAction(long id, int ctrl) {
        if (playActionData == null) {
            playActionData = new AISPlayActionPushData(ctrl, id);
        } else {
            playActionData.setAid(id);
            playActionData.setCtrl(ctrl);
        }
        String content = GsonUtil.createGsonWithoutFormat().toJson(playActionData);
        playRequestId = HdMgr.getInstance().sendPlayAction(hdUid, content);
    }

    /**
     * 直接设置到硬件上一次的播放状态
     */
    public void resend(long musicId) {
        // Reads mode and sub-mode again from HdMgr's per-device cache, then pushes the current
        // album, list and theme style with musicId selected and no album title. It passes the same
        // online, mode and blocking checks as any list push.
        curPlayMode = HdMgr.getInstance().getCurPlayMode(hdUid);
        curSubMode = HdMgr.getInstance().getCurSubMode(hdUid);
        sendBBMusicInternal(hdUid, curAlbumId, musicId, curMusicItems, curPlayMode, curSubMode, curThemeStyle, null);
    }

    /**
     * 检查硬件，当前是否处于不支持播放的模式
     * @return true:不支持播放模式，false:支持范方式
     */
    public boolean checkNotSupportPlayMode() {
        return HdMgr.getInstance().getHdCurModeNotSupport();
    }

    //是否处于睡眠和夜灯的提示,并再次确认   5是夜灯 4是睡眠
    private boolean checkPlayActionAllowed() {
        // Prefers the play mode from the cached device status over the stored one and writes it
        // back to curPlayMode. Only night light (5) blocks controls here; sleep (4) still allows
        // them, unlike checkSetModeAllowed.
        AISDeviceStatusRespData aisDeviceStatusCache = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        if (aisDeviceStatusCache != null && aisDeviceStatusCache.getPlayMode() != null) {
            curPlayMode = aisDeviceStatusCache.getPlayMode();
        }
        if (curPlayMode == 5) { //夜灯
            showCloseModeDialog(curPlayMode);
            return false;
        }
        return true;
    }

    //准备发送设置模式时
    private boolean checkSetModeAllowed() {
        // Same refresh as checkPlayActionAllowed, but both sleep (4) and night light (5) block a
        // mode push and show the prompt to close that mode.
        AISDeviceStatusRespData aisDeviceStatusCache = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        if (aisDeviceStatusCache != null && aisDeviceStatusCache.getPlayMode() != null) {
            curPlayMode = aisDeviceStatusCache.getPlayMode();
        }
        if (curPlayMode == 4 ||
            curPlayMode == 5) {
            showCloseModeDialog(curPlayMode);
            return false;
        }
        return true;
    }

    /**
     * Shows the prompt on the top activity. It does nothing for other modes or when there is no
     * live activity. The confirm button sends the close command and keeps its id for timeout
     * handling.
     */
    private void showCloseModeDialog(int playMode) {
        if (playMode != 4 &&
            playMode != 5) {
            return;
        }

        Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        String title = activity.getString(R.string.str_prompt);
        String modeStr;
        // Chooses the mode name that goes into both the message and the confirm-button text.
        if (playMode == 4) {
            modeStr = activity.getString(R.string.str_hd_sleep_title);
        } else {
            modeStr = activity.getString(R.string.str_hd_night_light_title);
        }
        String message = activity.getString(R.string.str_hd_play_close_play_mode, modeStr);
        String positiveButton = activity.getString(R.string.str_hd_play_close_play_mode_confirm, modeStr);
        String negativeButton = activity.getString(R.string.str_hd_common_cancel);

        // Logs that the dialog was shown; each button logs its own event.
        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        DWDialog.showCommonDialog(activity, title, message, R.layout.bt_custom_hdialog, true,
                positiveButton, negativeButton, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Close", null, null);
                        closeSleepRequestId = HdMgr.getInstance().sendCloseSleepLightMode(hdUid);
                    }
                    @Override
                    public void onNegativeClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Cancel", null, null);
                    }
                });
    }

    /**
     * Converts at most 20 items into the device payload. For longer lists the window starts at
     * readyMusicId's position and wraps around, so the chosen track comes first: 25 items with the
     * ready track at index 22 give 22, 23, 24, then 0 to 16. A null input returns null.
     */
    private List<AISBaseAudioData> buildAudioDataList(List<BBMusicItem> musicItems) {
        if (musicItems == null) {
            return null;
        }
        // At most 20 entries go into one push; shorter lists keep their own size.
        int count = Math.min(musicItems.size(), 20);
        int startIndex = 0;
        if (musicItems.size() > 20) {
            // The search runs only for lists over 20 items; if readyMusicId is not found,
            // startIndex stays 0 and the first 20 items are sent.
            for (int i = 0; i < musicItems.size() * 2; i++) {
                BBMusicItem item = musicItems.get(i % musicItems.size());
                if (item != null) {
                    if (item.musicId == readyMusicId) {
                        startIndex = i;
                        break;
                    }
                }
            }
        }

        List<BBMusicItem> playList = new ArrayList();
        List<AISBaseAudioData> list = new ArrayList<>();
        // The index is taken modulo the size, so after the last item the window goes on from index
        // 0.
        for (int i = startIndex; i < musicItems.size() * 2; i++) {
            if (musicItems.get(i % musicItems.size()) != null) {
                BBMusicItem item = musicItems.get(i % musicItems.size());
                playList.add(item);
                int aid = (int) item.musicId;
                String secret = item.secret;
                int playCount = item.playCount;
                AISBaseAudioData audioData = new AISBaseAudioData(aid, secret);
                audioData.setPlayCount(playCount);
                list.add(audioData);
            }
            if (list.size() >= count) {
                // readyMusicItems becomes exactly the items that were sent, so after the device
                // confirms, curMusicItems matches the device's list and not the full input.
                readyMusicItems = playList;
                break;
            }
        }
        return list;
    }

    /**
     * 设置模式，获取列表信息
     */
    public void sendGetListInfo() {
        if (hdUid > 0) {
            notifyObserverShowLoading();
            listInfoRequestId = HdMgr.getInstance().sendGetListInfo(hdUid);
        }
    }

    /**
     * 获取歌曲列表 通过网络获取
     *
     * @param itemSetId
     */
    public void sendGetListByServer(long itemSetId) {
        // Ids of 0 or less are ignored. Theme style 1 sends the id, narrowed to int, to the
        // treasury-audio request that libAudioListener answers; any other style requests theme
        // detail, which themeDetailListener answers. Both store the id in themeRequestId, so a
        // newer request replaces the older one's reply.
        if (itemSetId > 0) {
            notifyObserverShowLoading();
            if (curThemeStyle == 1) {
                int itemSetId1 = Long.valueOf(itemSetId).intValue();
                themeRequestId = HdMgr.getInstance().requestTreasuryAudios(itemSetId1, "", "", false);
            } else {
                themeRequestId = HdMgr.getInstance().getHdThemeDetail(itemSetId);
            }
        }
    }

    /**
     * 绑定硬件uid
     * @param uid
     */
    public void bindHdUid(long uid) {
        // Order of choice: the given uid if its cached status is online; otherwise the first
        // online device in the bound-device cache; otherwise the first cached device even if it is
        // offline. Example: cache [A offline, B online] sets A, then B, and returns. If the given
        // uid is not usable and the cache is empty, hdUid is left unchanged.
        HdMgr hdMgr = HdMgr.getInstance();

        //先使用传进来的uid绑定，如果在线就OK了
        if (uid > 0) {
            AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(uid);
            if (data != null && data.getOnLine() != null && data.getOnLine()) {
                hdUid = uid;
                return;
            }
        }

        //如果没有传入uid或者uid的硬件不在线，就使用第一个在线硬件绑定
        List<HDBindInfo> bindInfos = hdMgr.getBindDevicesCache();
        if (bindInfos == null || bindInfos.size() <= 0) {
            return;
        }

        for (int i = 0; i < bindInfos.size(); i++) {
            HDBindInfo info = bindInfos.get(i);
            // A device entry with no uid becomes 0, and that 0 is looked up and, for the first
            // entry, bound.
            uid = info.getHdUid() == null ? 0 : info.getHdUid();
            //判断硬件是否在线,在线，绑定当前这个硬件，break；不在线继续查找
            AISDeviceStatusRespData data = hdMgr.getAisDeviceStatusCache(uid);
            boolean isOnLine = data != null && data.getOnLine() != null && data.getOnLine();
            if (i == 0) {
                //最前面一个不管是否在线，先绑了再说
                hdUid = uid;
            }
            if (isOnLine) {
                hdUid = uid;
                return;
            }
        }
    }

    /**
     * 解绑硬件uid，并清空当前播放信息
     * @param uid
     */
    public void unBindHdUid(long uid) {
        // Acts only for the bound uid. It resets to mode 8 and status 2 with an empty list, and
        // status 2 makes notifyObserver send onAiStop.
        if(hdUid == uid) {
            hdUid = 0;
            curMusicId = 0;
            curPlayMode = 8;
            curPlayStatus = 2;
            curMusicItems = new ArrayList<>();
            notifyObserver();
        }
    }

    /**
     * 重置请求id，播放指令的请求id延迟清除
     */
    private void resetRequestIds() {
        // The play id is cleared 250 ms later on LifeApplication's handler, so controls that
        // arrive right after a reply are still dropped; the other two ids clear at once. The list,
        // theme, daily-listen and close-sleep ids are not changed.
        pendingRequestId = 0;
        setModeRequestId = 0;
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRequestId = 0;
            }
        }, 250L);
    }

    /**
     * 清除预备设置信息
     */
    private void clearReadyInfo() {
        // readyPlayStatus 1 is the value handleDeviceStatus falls back to when a status reply has
        // none; readyThemeStyle is left as it is.
        readyAlbumId = 0;
        readyMusicId = 0;
        readyMusicItems = null;
        readyPlayMode = 8;
        readySubMode = 2;
        readyPlayStatus = 1;
    }

    /**
     * 设置列表信息
     *
     * @param content
     */
    private void handleAlbumPush(int request, String content) {
        // Reads the device's list push; empty content or a parse failure is ignored silently. A
        // missing mode becomes 3 and a missing sub-mode -1.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AISAlbumPushData obj = null;
        try {
            obj = GsonUtil.createGson().fromJson(content, AISAlbumPushData.class);
        } catch (Exception e) {
        }
        if (obj == null) {
            return;
        }
        int playMode = 3;
        if (obj.getPlayMode() != null) {
            playMode = obj.getPlayMode();
        }
        int subMode = -1;
        if (obj.getSubMode() != null) {
            subMode = obj.getSubMode();
        }
        // Pushes in modes 4, 5, 6, 8 and 14 leave state untouched; handleDeviceStatus loads the
        // lists for modes 4 and 14 from their album caches.
        if (playMode == 4 ||
                playMode == 5 ||
                playMode == 6 ||
                playMode == 8 ||
                playMode == 14
        ) {
            return;
        }

        List<AISAudioData> audioList = obj.getList();
        HdMgr hdMgr = HdMgr.getInstance();
        // An empty list means nothing plays: status becomes stopped (2) with no current track,
        // HdMgr gets the same values, and observers are told whatever the request id.
        if (audioList == null || audioList.size() == 0) {
            curMusicItems = null;
            curPlayStatus = 2;
            curMusicId = 0;
            curPlayMode = playMode;
            curSubMode = subMode;
            hdMgr.setCurPlayMode(hdUid, playMode);
            hdMgr.setPlayList(hdUid, curMusicItems);
            hdMgr.setCurAid(hdUid, curMusicId);
            hdMgr.setCurSubMode(hdUid, curSubMode);
            notifyObserver();
            return;
        }
        // An aid of 0 keeps the previous current track id; albumId only goes to the item factory,
        // and curAlbumId is not changed here.
        int aid = obj.getaId() == null ? 0 : obj.getaId();
        long albumId = obj.getAlbumId() == null ? 0 : obj.getAlbumId();
        if (aid > 0) {
            curMusicId = aid;
            hdMgr.setCurAid(hdUid, curMusicId);
        }
        curMusicItems = HDMusicItemFactory.generateBBMusicItemListWithAisAudio(albumId, audioList, null, obj.getAlbumTitle(), null, playMode);
        curPlayMode = playMode;
        curSubMode = subMode;
        hdMgr.setCurPlayMode(hdUid, playMode);
        hdMgr.setPlayList(hdUid, curMusicItems);
        // Observers are told only for the initial-sync id -1000 or for the answer to
        // sendGetListInfo; other pushes update this state and HdMgr without notifying anyone.
        if (request == -1000) {
            notifyObserver();
        } else if (request == listInfoRequestId) {
            notifyObserver();
        }
    }

    /**
     * In mode 5 or 8, status 1 is changed to 3 before dispatch, so those modes report pause
     * instead of play. Then status 3 maps to onAiPause, 2 to onAiStop, and any other value to
     * onAiPlay with getCurMusicItem, which can be null.
     */
    public void notifyObserver() {
        if ((curPlayMode == 5 || curPlayMode == 8)
            && curPlayStatus == 1) {
            curPlayStatus = 3;
        }
        if (stateObservers != null && stateObservers.size() > 0) {
            for (int i = 0; i < stateObservers.size(); i++) {
                if (stateObservers.get(i) != null) {
                    if (curPlayStatus == 3) {
                        stateObservers.get(i).onAiPause();
                    } else if (curPlayStatus == 2) {
                        stateObservers.get(i).onAiStop();
                    } else {
                        BBMusicItem item = getCurMusicItem();
                        stateObservers.get(i).onAiPlay(item);
                    }
                }
            }
        }
    }

    /**
     * Forwards the online flag to every non-null state observer.
     */
    public void notifyObserverDeviceStatus(boolean isOnline) {
        if (stateObservers != null && stateObservers.size() > 0) {
            for (int i = 0; i < stateObservers.size(); i++) {
                if (stateObservers.get(i) != null) {
                    stateObservers.get(i).onAiStatus(isOnline);
                }
            }
        }
    }

    /**
     * Sends success or failure to every non-null send-status observer in registration order.
     */
    public void notifySendStatus(boolean isSuccess) {
        if (sendStatusObservers != null && sendStatusObservers.size() > 0) {
            for (int i = 0; i < sendStatusObservers.size(); i++) {
                OnSendStatusObserver observer = sendStatusObservers.get(i);
                if (observer != null) {
                    if (isSuccess) {
                        observer.onSendSuccess();
                    } else {
                        observer.onSendFailure();
                    }
                }
            }
        }
    }

    /**
     * The same listener may be added twice and is then called twice; remove drops one copy.
     */
    public void registerListStatusObserver(OnListStatusChangeObserver listener) {
        if (listStatusObservers == null) {
            listStatusObservers = new ArrayList<>();
        }
        listStatusObservers.add(listener);
    }

    public void unRegisterListStatusObserver(OnListStatusChangeObserver listener) {
        if (listStatusObservers != null) {
            listStatusObservers.remove(listener);
        }
    }

    public void notifyObserverShowLoading() {
        if (listStatusObservers != null && listStatusObservers.size() > 0) {
            for (int i = 0; i < listStatusObservers.size(); i++) {
                if (listStatusObservers.get(i) != null) {
                    listStatusObservers.get(i).onLoadingShow();
                }
            }
        }
    }

    public void notifyObserverShowError() {
        if (listStatusObservers != null && listStatusObservers.size() > 0) {
            for (int i = 0; i < listStatusObservers.size(); i++) {
                if (listStatusObservers.get(i) != null) {
                    listStatusObservers.get(i).onErrorShow();
                }
            }
        }
    }

    /**
     * Duplicates are allowed, as with the other registrations; observers are called in the order
     * they were added.
     */
    public void registerObserver(OnStateChangeObserver listener) {
        if (stateObservers == null) {
            stateObservers = new ArrayList<>();
        }
        stateObservers.add(listener);
    }

    public void unRegisterObserver(OnStateChangeObserver listener) {
        if (stateObservers != null) {
            stateObservers.remove(listener);
        }
    }

    public void registerSendStatusListenerObserver(OnSendStatusObserver listener){
        if (sendStatusObservers == null) {
            sendStatusObservers = new ArrayList<>();
        }
        sendStatusObservers.add(listener);
    }

    public void unRegisterSendStatusListenerObserver(OnSendStatusObserver listener) {
        if (sendStatusObservers != null) {
            sendStatusObservers.remove(listener);
        }
    }

    /**
     * Fills a null list from HdMgr's per-device cache; once the list is non-null it is returned
     * without asking HdMgr again.
     */
    public List<BBMusicItem> getCurMusicItems() {
        if (curMusicItems == null) {
            curMusicItems = HdMgr.getInstance().getPlayList(hdUid);
        }
        return curMusicItems;
    }

    /**
     * Sets the current list and the ready list together, so a later resend or confirmation uses
     * the same items.
     */
    public void setCurMusicItems(List<BBMusicItem> curMusicItems) {
        this.curMusicItems = curMusicItems;
        this.readyMusicItems = curMusicItems;
    }

    public int getReadyPlayMode() {
        return readyPlayMode;
    }

    public void setReadyPlayMode(int readyPlayMode) {
        this.readyPlayMode = readyPlayMode;
    }

    public long getReadyMusicId() {
        return readyMusicId;
    }

    public void setReadyMusicId(long readyMusicId) {
        this.readyMusicId = readyMusicId;
    }

    public int getReadyPlayStatus() {
        return readyPlayStatus;
    }

    public void setReadyPlayStatus(int readyPlayStatus) {
        this.readyPlayStatus = readyPlayStatus;
    }

    public int getCurPlayMode() {
        return curPlayMode;
    }

    public void setCurPlayMode(int curPlayMode) {
        this.curPlayMode = curPlayMode;
    }

    public int getCurSubMode() {
        return curSubMode;
    }

    public void setCurSubMode(int curSubMode) {
        this.curSubMode = curSubMode;
    }

    public long getCurMusicId() {
        return curMusicId;
    }

    public void setCurMusicId(long curMusicId) {
        this.curMusicId = curMusicId;
    }

    public int getCurPlayStatus() {
        return curPlayStatus;
    }

    public void setCurPlayStatus(int curPlayStatus) {
        this.curPlayStatus = curPlayStatus;
    }

    public long getHdUid() {
        return hdUid;
    }

    public long getReadyAlbumId() {
        return readyAlbumId;
    }

    public void setReadyAlbumId(long readyAlbumId) {
        this.readyAlbumId = readyAlbumId;
    }

    public long getCurAlbumId() {
        return curAlbumId;
    }

    public void setCurAlbumId(long curAlbumId) {
        this.curAlbumId = curAlbumId;
    }

    /**
     * 上一首
     * @return
     */
    public BBMusicItem getPreMusicItem() {
        if (curMusicItems == null) {
            return null;
        }
        int index = getCurMusicItemIndex();
        if (index == -1) {
            return null;
        }
        if (index == 0) {
            index = curMusicItems.size();
        }
        index--;
        if (index < 0 || index >= curMusicItems.size()) {
            return null;
        }
        return curMusicItems.get(index);
    }

    /**
     * 下一首
     * @return
     */
    public BBMusicItem getNextMusicItem() {
        // Moves forwards with modulo: with 4 items, index 3 becomes 0. The index lookup already
        // returns -1 for a null list, so the null check after it does not decide the result.
        int index = getCurMusicItemIndex();
        if (index == -1) {
            return null;
        }
        if (curMusicItems == null) {
            return null;
        }
        index++;
        index = index % curMusicItems.size();
        if (index < 0 || index >= curMusicItems.size()) {
            return null;
        }
        return curMusicItems.get(index);
    }

    /**
     * 当前播放的音频在列表信息中的索引值
     * @return
     */
    public int getCurMusicItemIndex() {
        // Matches by music id only and returns the first match; a current id of 0 or less, or an
        // empty list, gives -1.
        if (curMusicId > 0 && !(curMusicItems == null || curMusicItems.size() == 0)) {
            for (int i = 0; i < curMusicItems.size(); i++) {
                if (curMusicItems.get(i) != null && curMusicItems.get(i).musicId == curMusicId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 当前播放的音频item
     * @return
     */
    public BBMusicItem getCurMusicItem() {
        // Unlike getCurMusicItemIndex, also requires the item's set id to equal curAlbumId, so the
        // same track under another album does not match.
        if (curMusicId > 0 && !(curMusicItems == null || curMusicItems.size() == 0)) {
            for (int i = 0; i < curMusicItems.size(); i++) {
                if (curMusicItems.get(i) != null &&
                    curMusicItems.get(i).musicId == curMusicId &&
                    curMusicItems.get(i).setId == curAlbumId) {
                    return curMusicItems.get(i);
                }
            }
        }
        return null;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    /**
     * 发送音频列表
     */
    public void sendBBMusicByAlbumId(long hdUid, long albumId, long musicId, List<BBMusicItem> items, int subMode, int themeStyle, String albumTitle) {
        sendBBMusicInternal(hdUid, albumId, musicId, items, 2, subMode, themeStyle, albumTitle);
    }

    /**
     * A play-list push uses mode 3 with album id 0; the tracks go in the payload, cut to 20 by
     * buildAudioDataList.
     */
    public void sendBBMusicByPlayList(long hdUid, long musicId, List<BBMusicItem> items, int subMode, int themeStyle, String albumTitle) {
        sendBBMusicInternal(hdUid, 0, musicId, items, 3, subMode, themeStyle, albumTitle);
    }

    /**
     * Order matters: the uid is settled first because the online, mode and blocking checks all
     * read this.hdUid. A missing or offline status shows the offline tip and sends nothing.
     */
    private void sendBBMusicInternal(long hdUid, long albumId, long musicId, List<BBMusicItem> items, int playMode, int subMode, int themeStyle, String albumTitle) {
        //绑定硬件uid
        if(hdUid > 0) {
            this.hdUid = hdUid;
        } else if(this.hdUid <= 0) {
            setHdUid(HdMgr.getInstance().getHdUid());
        }

        //判断硬件是否在线
        AISDeviceStatusRespData statusData = HdMgr.getInstance().getAisDeviceStatusCache(this.hdUid);
        if (statusData == null) {
            HDCommonUtils.showTipInfo(context, R.string.str_hd_offline_play_tip);
            return;
        }
        // A null online flag counts as offline.
        if (statusData.getOnLine() == null ? true : !statusData.getOnLine()) {
            HDCommonUtils.showTipInfo(context, R.string.str_hd_offline_play_tip);
            return;
        }

        if (!checkSetModeAllowed()) {
            return;
        }

        //这些模式下，有未完成的请求时也可以切换
        boolean isCollectPlayMode = HdMgr.getInstance().checkCollectPlayMode(playMode, subMode);
        boolean isDailyListenPlayMode = HdMgr.getInstance().checkDailyListenPlayMode(playMode, subMode);
        boolean isFestivalPlayMode = HdMgr.getInstance().checkFestivalPlayMode(playMode, subMode);
        // Collect, daily-listen and festival modes can be sent even while an earlier set-mode
        // request is pending or no uid is bound.
        if (isSendBlocked() && !isCollectPlayMode && !isDailyListenPlayMode && !isFestivalPlayMode) {
            return;
        }

        //设置ready属性，等待设备返回确认
        readyAlbumId = albumId;
        readyMusicId = musicId;
        readyThemeStyle = themeStyle;
        readyMusicItems = items;
        readyPlayMode = playMode;
        readySubMode = subMode;

        //发送播放模式信息
        AISAudioPushData pushData = new AISAudioPushData();
        pushData.setAlbumTitle(albumTitle);  //专辑名称，用于展示
        pushData.setPlayMode(readyPlayMode);
        pushData.setSubMode(readySubMode);
        pushData.setaId((int)readyMusicId);

        // Mode 3 carries the track list and uses sendSetAisPlayMode; any other mode sends album id
        // and theme style through sendSetAisPlayModeNew with no list.
        if (playMode == 3) {
            // buildAudioDataList reads readyMusicId, so it has to run after the ready fields are
            // set above.
            pushData.setList(buildAudioDataList(items));
            String content = GsonUtil.createGsonWithoutFormat().toJson(pushData);
            setModeRequestId = HdMgr.getInstance().sendSetAisPlayMode(this.hdUid, content);
        } else {
            pushData.setAlbumId(readyAlbumId);
            pushData.setThemeStyle(readyThemeStyle);
            String content = GsonUtil.createGsonWithoutFormat().toJson(pushData);
            setModeRequestId = HdMgr.getInstance().sendSetAisPlayModeNew(this.hdUid, content);
        }
    }

    //判断是否可以发送设置模式，设置列表的信息
    private boolean isSendBlocked() {
        // Blocked when no device is bound or a set-mode request is still open; setModeRequestId is
        // zeroed by resetRequestIds after a status reply or certain timeouts.
        boolean noHdUid = hdUid <= 0;
        boolean noSetModeRequest = setModeRequestId != 0;
        return noHdUid || noSetModeRequest;
    }

    /**
     * 设置模式
     * @param content
     */
    private void handleDeviceStatus(int request, String content) {
        // A status that cannot be parsed still resets the request ids, which lets new commands
        // through.
        AISDeviceStatusRespData obj = null;
        try {
            obj = GsonUtil.createGsonWithoutFormat().fromJson(content, AISDeviceStatusRespData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj == null) {
            resetRequestIds();
            return;
        }

        // A missing mode falls back to readyPlayMode and a missing status to readyPlayStatus, so a
        // reply to this controller's own push takes the values that were sent.
        int playMode = V.ti(obj.getPlayMode(), getReadyPlayMode());
        boolean isOnline = obj.getOnLine() != null && obj.getOnLine();
        // The online state is forwarded for every parsed reply, before any mode checks.
        notifyObserverDeviceStatus(isOnline);
        curPlayStatus = V.toInt(obj.getPlaystatus(), getReadyPlayStatus());
        //playMode无效时只更新模式
        if (HDUtils.isInValidPlayMode(playMode)) {
            curPlayMode = playMode;
            notifyObserver();
            resetRequestIds();
            return;
        }

        //验证playMode 无误后， 查看是否有预备信息，如果有就设置，没有就是网络的ais接口数据不处理
        if (request == setModeRequestId) {
            resetRequestIds();
            //处于播放模式转换时
            notifySendStatus(true);
            // The committed list is readyMusicItems, which buildAudioDataList may have cut to the
            // 20 tracks actually sent; mode, track and album are not taken from the ready fields
            // in this branch.
            curMusicItems = readyMusicItems;
            HdMgr.getInstance().setPlayList(hdUid, curMusicItems);
            clearReadyInfo();
        } else if (request == playRequestId) {
            //播放，暂停，下一首，上一首，操作时
            resetRequestIds();
        } else if (request == -1000 || request > 0) {    //初始进入页面（-1000） 和手机同步的请求时
            // A missing mode keeps the current one, a missing sub-mode becomes -1 and a missing
            // theme style becomes 0.
            int aid = V.toInt(obj.getaId());
            long albumId = V.toLong(obj.getAlbumId());
            int playMode2 = V.toInt(obj.getPlayMode(), curPlayMode);
            int subMode =  V.toInt(obj.getSubMode(), -1);
            int themeStyle =  V.toInt(obj.getThemeStyle(), 0);
            // Computed before the fields below are overwritten, because it compares against the
            // old mode, sub-mode and list.
            boolean isPlayModeChange = isPlayModeChanged(playMode2, subMode, albumId, aid);

            HdMgr hdMgr = HdMgr.getInstance();
            curAlbumId = albumId;
            curMusicId = aid;
            curPlayMode = playMode2;
            curSubMode = subMode;
            curThemeStyle = themeStyle;
            hdMgr.setCurAid(hdUid, curMusicId);
            hdMgr.setCurPlayMode(hdUid, curPlayMode);
            hdMgr.setCurSubMode(hdUid, curSubMode);
            // An unchanged mode only refreshes observers. A change chooses a reload: home-page
            // modes from HdMgr caches, mode 3 from the device, mode 2 from the server, and modes 4
            // and 14 from their album caches. Any other changed mode keeps the old list and
            // notifies no one.
            if (!isPlayModeChange) {
                notifyObserver();
            } else {
                if (hdMgr.checkHdHomePlayMode(playMode2, subMode)) {
                    loadHdHomePlayList(playMode2, subMode, albumId, aid);
                } else if (playMode2 == 3) {
                    sendGetListInfo();
                } else if (playMode2 == 2) {
                    sendGetListByServer(albumId);
                } else if (playMode2 == 4) {
                    loadSleepPlayList(playMode2, albumId, aid, true);
                } else if (playMode2 == 14) {
                    loadBedtimeStoryPlayList(playMode2, albumId, aid, true);
                }
            }
        }
    }

    /**
     * Daily listen uses type 2, except mode 2 with sub-mode 6, which uses type 12 and a lookup by
     * track and album. If the cached list is empty, lacks the device's track or has expired, a
     * server request is sent and dailyListenListener answers it; otherwise the cached list is used
     * at once. Festival and gestation lists come directly from HdMgr.
     */
    private void loadHdHomePlayList(int playMode2, int subMode, long albumId, int aid) {
        HdMgr hdMgr = HdMgr.getInstance();

        if (hdMgr.checkDailyListenPlayMode(playMode2, subMode)) {
            int type = 2;
            if (playMode2 == 2 && subMode == 6) {
                type = 12;
            }
            if (type == 2) {
                curMusicItems = HdMgr.getInstance().getDailyListenItemSongsList(hdUid);
            } else {
                curMusicItems = hdMgr.getDailyListenListFromType(hdUid, type, aid, albumId);
            }
            // containsMusicItem checks the list just assigned to curMusicItems, so it must come
            // after that assignment.
            boolean isContainsMusic = containsMusicItem(albumId, aid);
            if (curMusicItems == null || curMusicItems.isEmpty() || !isContainsMusic) {
                dailyListenRequestId = HdMgr.getInstance().requestHdDailyListenData(hdUid);
            } else {
                boolean isCacheExpired = DWApiCacheConfig.isCacheExpired("/hd/home/daily/listen/list/get", hdUid, 2);
                if (isCacheExpired) {
                    dailyListenRequestId = HdMgr.getInstance().requestHdDailyListenData(hdUid);
                } else {
                    hdMgr.setPlayList(hdUid, curMusicItems);
                    notifyObserver();
                }
            }
        } else if (hdMgr.checkFestivalPlayMode(playMode2, subMode)) {
            curMusicItems = hdMgr.getFestivalMusicList(hdUid);
            hdMgr.setPlayList(hdUid, curMusicItems);
            notifyObserver();
        } else if (hdMgr.checkGestationPlayMode(playMode2, subMode)) {
            curMusicItems = hdMgr.getGestationMusicList(hdUid);
            hdMgr.setPlayList(hdUid, curMusicItems);
            notifyObserver();
        }
    }

    /**
     * Finds the album with albumId in the sleep cache and builds items from its audios; with no
     * match the factory receives null. If the result lacks the track, a request is sent only when
     * isRequestInterface is true, so the retry from sleepAlbumListener passes false and sends no
     * second request. The request id goes into dailyListenRequestId.
     */
    private void loadSleepPlayList(int playMode2, long albumId, int aid, boolean isRequestInterface) {
        HdMgr hdMgr = HdMgr.getInstance();
        List<HDSleepAlbum> sleepAlbumList = hdMgr.getSleepAlbumsCache(hdUid);
        List<HDAudioFull> playList = null;
        for (HDSleepAlbum album : sleepAlbumList) {
            if (album != null && album.getId() != null && albumId == album.getId()) {
                playList = album.getAudios();
                break;
            }
        }
        curMusicItems = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(albumId, playList, null, null, playMode2);

        boolean isContainsMusic = containsMusicItem(albumId, aid);
        if (curMusicItems == null || curMusicItems.isEmpty() || !isContainsMusic) {
            if (isRequestInterface) {
                dailyListenRequestId = HdMgr.getInstance().getSleepAlBumList(hdUid);
            }
        } else {
            hdMgr.setPlayList(hdUid, curMusicItems);
            notifyObserver();
        }
    }

    /**
     * Same pattern with the bedtime-story cache: a missing track leads to a theme-detail request
     * for albumId, which bedtimeStoryListener answers and retries with isRequestInterface false.
     */
    private void loadBedtimeStoryPlayList(int playMode2, long albumId, int aid, boolean isRequestInterface) {
        HdMgr hdMgr = HdMgr.getInstance();
        List<HDAudioFull> playList = hdMgr.getBedtimeStoryAlbumsCache(hdUid);
        curMusicItems = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(albumId, playList, null, null, playMode2);

        boolean isContainsMusic = containsMusicItem(albumId, aid);
        if (curMusicItems == null || curMusicItems.isEmpty() || !isContainsMusic) {
            if (isRequestInterface) {
                dailyListenRequestId = HdMgr.getInstance().getHdThemeDetail(albumId);
            }
        } else {
            hdMgr.setPlayList(hdUid, curMusicItems);
            notifyObserver();
        }
    }


    /**
     * True when the mode differs, when a sub-mode is given and differs, for any home-page mode
     * (these are always reloaded), or when the current list lacks this album and track pair.
     * Example: same mode 2 and album but a new aid not in the list gives true, so the list is
     * reloaded.
     */
    private boolean isPlayModeChanged(int playMode2, int subMode, long albumId, int aid) {
        HdMgr hdMgr = HdMgr.getInstance();
        boolean fromHdHome = hdMgr.checkHdHomePlayMode(playMode2, subMode);
        return playMode2 != curPlayMode ||
                (subMode != -1 && subMode != curSubMode) ||
                fromHdHome ||
                !containsMusicItem(albumId, aid);
    }

    /**
     * Both set id and music id must match; the scan continues after a hit, which does not change
     * the result.
     */
    private boolean containsMusicItem(long albumId, int aid) {
        boolean isContainsMusic = false;
        if (curMusicItems != null && !curMusicItems.isEmpty()) {
            for (int i = 0; i < curMusicItems.size(); i++) {
                BBMusicItem item = curMusicItems.get(i);
                if (item != null && item.setId == albumId && item.musicId == aid) {
                    isContainsMusic = true;
                }
            }
        }
        return isContainsMusic;
    }

    /**
     * 获取ais的列表和状态消息
     */
    private BTMessageLooper.OnMessageListener aiMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            AISBaseMsg message = (AISBaseMsg) msg.obj;
            if (message == null) {
                return;
            }
            int request = msg.what;
            int event = msg.arg1;
            long uid = message.getSendUid() == null ? -1 : message.getSendUid();
            if (request != 0 && uid == hdUid) {
                String content = message.getContent();
                switch (event) {
                    case 8: {
                        handleAlbumPush(request, content);
                        break;
                    }
                    case 5: {
                        handleDeviceStatus(request, content);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Treats every message from the bound uid with a non-zero request id as a status reply,
     * without looking at the event.
     */
    private OnMessageListener aiStatusListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            AISBaseMsg message = (AISBaseMsg) msg.obj;
            if (message == null) {
                return;
            }
            int request = msg.what;
            long uid = message.getSendUid() == null ? -1 : message.getSendUid();
            if (request != 0 && uid == hdUid) {
                String content = message.getContent();
                handleDeviceStatus(request, content);
            }
        }
    };

    /**
     * 超时
     * 有可能是网络原因，提示网络出错
     */
    public OnMessageListener mTimeOutMessageListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            try {
                AISBaseMsg message = (AISBaseMsg) msg.obj;
                if (message == null) {
                    return;
                }
                int request = msg.what;
                int cmd = message.getMsgType() == null ? -1 : message.getMsgType();//超时的指令
                int time = msg.arg2;
                int sn = msg.arg1;
                long uid = message.getSendUid() == null ? -1 : message.getSendUid();
                if (request != 0 && uid == hdUid) {
                    if (sn == 1) {
                        if (cmd == 5 ||
                                cmd == 8 ||
                                cmd == 18) {
                            resetRequestIds();

                            if (context != null) {
                                if (NetWorkUtils.networkIsAvailable(context) && time != 1) {
                                    if (closeSleepRequestId == request) {
                                        HDCommonUtils.showTipInfo(context, R.string.str_hd_setting_failure);
                                        closeSleepRequestId = 0;
                                    } else if (playRequestId == request ||
                                            setModeRequestId == request
                                            ) {
                                        HDCommonUtils.showTipInfo(context, R.string.str_hd_play_send_play_fail);
                                    }
                                } else {
                                    HDCommonUtils.showTipInfo(context, R.string.err_network);
                                }
                            }
                        }
                    } else {
                        if (context != null) {
                            NetWorkUtils.networkIsAvailable(context);
                        }
                    }
                } else {
                    resetRequestIds();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 硬件断网以后
     */
    public OnMessageListener mOutLineMessageListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            setCurPlayStatus(3);
            notifyObserver();
            notifyObserverDeviceStatus(false);
        }
    };

    /**
     * 获取主题的详情
     */
    private OnMessageListener themeDetailListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = 0;
            long themeId = 0l;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                requestId = bundle.getInt("requestId", 0);
                themeId = bundle.getLong("s_key_theme_id", 0l);
            }

            // If no album is current, the reply's theme id is adopted, so the check below passes.
            if (curAlbumId == 0) {
                curAlbumId = themeId;
            }

            if (themeId != curAlbumId) {
                return;
            }

            if (themeRequestId == 0 || (themeRequestId != requestId)) {
                return;
            }

            themeRequestId = 0;
            if (ErrorCode.isOK(msg.arg1)) {
                HDThemeDetailRes res = (HDThemeDetailRes) msg.obj;
                if (res != null && res.getThemeDetail() != null) {
                    HDThemeDetail detail = res.getThemeDetail();
                    List<HDAudioFull> fullList = detail.getAudios();
                    if (fullList != null && !fullList.isEmpty()) {
                        // Mode 17 keeps only the current track; if no audio matches, the built
                        // list is empty.
                        if (curPlayMode == 17) {
                            List<HDAudioFull> list = new ArrayList<>();
                            for (int j = 0; j < fullList.size(); j++) {
                                if (fullList.get(j) != null && fullList.get(j).getAid() != null &&
                                        fullList.get(j).getAid().intValue() == curMusicId) {
                                    list.add(fullList.get(j));
                                    break;
                                }
                            }
                            fullList = list;
                        }
                        List<BBMusicItem> items = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(detail.getThemeId() != null ? detail.getThemeId() : 0,
                                fullList,
                                TextUtils.isEmpty(detail.getCover()) ? "" : detail.getCover(),
                                TextUtils.isEmpty(detail.getTitle()) ? "" : detail.getTitle(),
                                curPlayMode);

                        // setCurMusicItems also sets readyMusicItems, so a later resend pushes
                        // this list.
                        HdMusicController.getInstance().setCurMusicItems(items);
                        HdMgr.getInstance().setCurPlayMode(hdUid, curPlayMode);
                        HdMgr.getInstance().setPlayList(hdUid, items);
                        notifyObserver();
                    } else {
                        notifyObserverShowError();
                    }
                } else {
                    notifyObserverShowError();
                }
            } else {
                notifyObserverShowError();
            }
        }
    };

    /**
     * 获取单曲的数据
     */
    private OnMessageListener libAudioListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = 0;
            int themeId = 0;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                requestId = bundle.getInt("requestId", 0);
                themeId = bundle.getInt("album_id", 0);
            }

            if (curAlbumId == 0) {
                curAlbumId = themeId;
            }

            if (themeId != curAlbumId) {
                return;
            }

            if (themeRequestId == 0 || (themeRequestId != requestId)) {
                return;
            }

            themeRequestId = 0;
            if (ErrorCode.isOK(msg.arg1)) {
                HDLibAudioListRes res = (HDLibAudioListRes) msg.obj;
                if (res != null && res.getList() != null) {
                    List<HDLibAudio> fullList = res.getList();
                    if (fullList != null && !fullList.isEmpty()) {
                        if (curPlayMode == 17) {
                            List<HDLibAudio> list = new ArrayList<>();
                            for (int j = 0; j < fullList.size(); j++) {
                                if (fullList.get(j) != null && fullList.get(j).getId() != null &&
                                        fullList.get(j).getId().intValue() == curMusicId) {
                                    list.add(fullList.get(j));
                                    break;
                                }
                            }
                            fullList = list;
                        }
                        List<BBMusicItem> items = HDMusicItemFactory.generateBBMusicItemListWithLibAudio(fullList,
                                null,
                                null);
                        HdMusicController.getInstance().setCurMusicItems(items);
                        HdMgr.getInstance().setCurPlayMode(hdUid, curPlayMode);
                        HdMgr.getInstance().setPlayList(hdUid, items);
                        notifyObserver();
                    } else {
                        notifyObserverShowError();
                    }
                } else {
                    notifyObserverShowError();
                }
            } else {
                notifyObserverShowError();
            }
        }
    };

    /** 每日聆听 */
    private OnMessageListener dailyListenListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = 0;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                requestId = bundle.getInt("requestId", 0);
            }

            if (!HdMgr.getInstance().checkDailyListenPlayMode(curPlayMode, curSubMode)) {
                //不在播放每日聆听，不用刷新数据
                return;
            }

            if (dailyListenRequestId == 0 || (dailyListenRequestId != requestId)) {
                return;
            }

            dailyListenRequestId = 0;
            if (ErrorCode.isOK(msg.arg1)) {
                int type = 2;
                if (curPlayMode == 2 && curSubMode == 6) {
                    type = 12;
                }
                List<BBMusicItem> items = null;
                if (type == 2) {
                    items = HdMgr.getInstance().getDailyListenItemSongsList(hdUid);
                } else {
                    items = HdMgr.getInstance().getDailyListenListFromType(hdUid, type, curMusicId, curAlbumId);
                }

                if (items == null || items.isEmpty()) {
                    notifyObserverShowError();
                } else {
                    HdMusicController.getInstance().setCurMusicItems(items);
                    HdMgr.getInstance().setPlayList(hdUid, items);
                    notifyObserver();
                }
            } else {
                notifyObserverShowError();
            }
        }
    };

    /** 睡眠专辑列表 */
    private OnMessageListener sleepAlbumListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = 0;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                requestId = bundle.getInt("requestId", 0);
            }

            if (curPlayMode != 4) {
                // 不在睡眠专辑模式，不做后续操作
                return;
            }

            if (dailyListenRequestId == 0 || (dailyListenRequestId != requestId)) {
                return;
            }

            dailyListenRequestId = 0;
            if (ErrorCode.isOK(msg.arg1)) {
                loadSleepPlayList(curPlayMode, curAlbumId, (int) curMusicId, false);
            } else {
                notifyObserverShowError();
            }
        }
    };

    /** 睡前故事专辑列表 */
    private OnMessageListener bedtimeStoryListener = new OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = 0;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                requestId = bundle.getInt("requestId", 0);
            }

            if (curPlayMode != 14) {
                // 不在睡前故事专辑模式，不做后续操作
                return;
            }

            if (dailyListenRequestId == 0 || (dailyListenRequestId != requestId)) {
                return;
            }

            dailyListenRequestId = 0;
            if (ErrorCode.isOK(msg.arg1)) {
                loadBedtimeStoryPlayList(curPlayMode, curAlbumId, (int) curMusicId, false);
            } else {
                notifyObserverShowError();
            }
        }
    };

}
