/*
 * Exposes baby-story operations through @Service keys, forwarding to engine managers, media
 * pickers, music and the home screen; every method except getBabyData returns 0. The largest path
 * is createActivity. It builds a local timeline activity from a rendered video file, a story
 * metadata item and up to three tags, and adds it through ActivityMgr. Then, on the main handler,
 * it broadcasts a refresh and records the new activity id for the baby. That per-baby id map lives
 * in the singleton, getBBStoryLocalActId reads it back and clearAll empties it.
 */
package com.dw.btime.bbstory;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;
import com.google.gson.Gson;
import com.dranoria.bbstory.dto.bbstory.BBStoryActivityItem;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.videoedit.VideoEditReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BBStoryProvider implements IBaseProvider {

    /**
     * Holds the single shared instance. Both init and getInstance create it lazily, and
     * getInstance does so under a class lock.
     */
    private static BBStoryProvider instance = null;
    private CloudCommand cloudCommand = new CloudCommand("BBStoryProvider");
    private LongSparseArray<Long> localActIds;

    public static BBStoryProvider init() {
        if (instance == null)
            instance = new BBStoryProvider();
        return instance;
    }

    /**
     * The constructor is private, so the instance only comes from init or getInstance; it binds
     * the CloudCommand to the application instance here.
     */
    private BBStoryProvider() {
        cloudCommand.init(LifeApplication.instance);
    }

    public static BBStoryProvider getInstance() {
        if (instance == null) {
            synchronized (BBStoryProvider.class) {
                if (instance == null)
                    instance = new BBStoryProvider();
            }
        }
        return instance;
    }

    /**
     * Routing to this provider by URL does nothing.
     */
    @Override
    public void go(RouteUrl url) {

    }

    /**
     * Returns whatever BabyDataMgr holds for the baby id, which may be null.
     */
    @Service(key = "getBabyData")
    public BabyData getBabyData(long bid) {
        return BabyDataMgr.getInstance().getBaby(bid);
    }

    @Service(key = "sendVideoEditDone")
    public Integer sendVideoEditDone(String filePath, int width, int height) {
        VideoEditReceiver.sendVideoEditDone(LifeApplication.instance, filePath, width, height);
        return 0;
    }

    /**
     * Does nothing without an activity. When reached from a system notification, it first sets the
     * notification dialog to the MV source and the baby id. The timeline URL is stored in ConfigSp
     * rather than the intent; for example, bid 42 gives a URL ending in bid=42&bottomBar=1. The
     * intent itself only carries from_url=true. With CLEAR_TOP and SINGLE_TOP, an existing
     * MainHomeTabActivity in the task has the screens above it cleared and gets the intent through
     * onNewIntent instead of being recreated.
     */
    @Service(key = "jumpToTimeline")
    public Integer jumpToTimeline(boolean isFromSystemNotification, Activity mActivity, long bid){
        if(mActivity != null){
            if(isFromSystemNotification){
                BTNotificationDialog.setFrom(BTNotificationDialog.FROM_MV);
                BTNotificationDialog.setBabyId(bid);
            }
            String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + bid + "&bottomBar=1";
            ConfigSp.getInstance().setQbb6Url(url);
            Intent intent = new Intent(mActivity, MainHomeTabActivity.class);
            intent.putExtra("from_url", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(intent);
        }
        return 0;
    }

    /**
     * Creates a local activity whose items come in order: the video file item (type 1), a story
     * metadata item (type 1000) and, only when from is bbstory_from_tip, up to three tags taken
     * from that baby's BBStoryTip. The media data gets a fixed 640x640 size, trim values of -1 and
     * start and end positions of 0. thumbPos, tempateId and timing are only written when positive
     * and storyType when non-negative; otherwise the DTO keeps its defaults. Returns 0 as soon as
     * the follow-up work is queued on the main handler.
     */
    @Service(key = "newActivityDirect")
    public Integer createActivity(String path, final long tempateId, final long bid, final String from,
                  long timing, int thumbPos, final String logName, int storyType, final String logValue){
        final com.dw.btime.dto.activity.Activity act = new com.dw.btime.dto.activity.Activity();
        List<ActivityItem> list = new ArrayList<>();
        ActivityItem item = new ActivityItem();
        LocalFileData localFileData = new LocalFileData();
        String pathExt = BTFileUtils.getFileType(path);
        int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(pathExt);
        localFileData.setFileType(fileType);
        localFileData.setFilePath(path);
        localFileData.setSrcFilePath(path);
        localFileData.setVideoTrimLeft(-1);
        localFileData.setVideoTrimRight(-1);
        localFileData.setVideoTrimScroll(0);
        localFileData.setVideoStartPos(0);
        localFileData.setVideoEndPos(0);
        localFileData.setVideoMode(6);
        if(thumbPos > 0){
            localFileData.setVideoThumbPos(thumbPos);
        }
        localFileData.setWidth(640);
        localFileData.setHeight(640);
        localFileData.setFarm("file");
        Gson gson = GsonUtil.createSimpleGson();
        item.setData(gson.toJson(localFileData));
        item.setActid(null);
        item.setLocal(1);
        item.setType(1);
        list.add(item);

        item = new ActivityItem();
        item.setType(1000);
        BBStoryActivityItem actItem = new BBStoryActivityItem();
        if(storyType >= 0)
            actItem.setStoryType(storyType);
        if(tempateId > 0)
            actItem.setTempateId(tempateId);
        if(timing > 0)
            actItem.setTiming(timing);
        // A serialization failure is only logged, and the metadata item is still added, without
        // data.
        try{
            Gson gson2 = GsonUtil.createGson();
            item.setData(gson2.toJson(actItem));
        }catch(Exception e){
            e.printStackTrace();
        }
        list.add(item);

        //添加Tag
        if("bbstory_from_tip".equals(from)){
            BBStoryTip bbStoryTip = BTEngine.singleton().getTimeLineTipMgr().getBBStoryTip(bid);
            if(bbStoryTip != null){
                List<String> listTag = bbStoryTip.getActivityTags();
                if(listTag != null && !listTag.isEmpty()) {
                    int len = listTag.size();
                    // At most the first three tags are read; for example, five tags give len 3 and
                    // indexes 0 to 2.
                    len = Math.min(len, 3);
                    for (int i = 0; i < len; i++) {
                        item = new ActivityItem();
                        String tag = listTag.get(i);
                        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(tag.trim())) {
                            TagData tagData = new TagData();
                            tagData.setName(tag);
                            item.setData(gson.toJson((tagData)));
                            item.setType(9);
                        }
                        item.setActid(null);
                        item.setLocal(0);
                        list.add(item);
                    }
                }
            }
        }


        // At this point the list holds at least the file and metadata items, so the count and list
        // are always set.
        if(list != null && list.size() > 0){
            act.setItemNum(list.size());
            act.setItemList(list);
        }

        act.setPrivacy(null);
        act.setDes(null);
        act.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, act));
        act.setActiTime(new Date(System.currentTimeMillis()));
        act.setCreateTime(new Date(System.currentTimeMillis()));
        act.setBID(bid);
        act.setOwner(BTEngine.singleton().getUserMgr().getUID());
        act.setLocal(1);
        // The id is assigned before addActivity, and the posted task reads it back, using 0 if it
        // is null.
        act.setActid(ActivityMgr.generateActivityId());
        BTEngine.singleton().getActivityMgr().addActivity(act, true);
        // Runs after the current main-thread work. It sends refresh_by_bbstory through the message
        // looper, stores the activity id for this baby so getBBStoryLocalActId can find it, and
        // logs the creation with Type BabyStory and the from value.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                long actId = act.getActid() != null ? act.getActid() : 0;
                BTEngine.singleton().getMessageLooper().sendMessage("refresh_by_bbstory",
                        Message.obtain());
                BBStoryProvider.getInstance().saveBBStoryLocalActId(bid, actId);
                HashMap<String, String> map = new HashMap<>();
                map.put("Type", "BabyStory");
                map.put("from", from);
                AliAnalytics.logBbstoryV3(logName, "Create_Acti", logValue, map);
            }
        });
        return 0;
    }

    /**
     * Serializes any given clips to JSON for the picker and passes null when the list is null or
     * empty. A modifyPos of -1 opens the multi-select MV picker with min and max; any other value
     * opens the replace flow for that single position.
     */
    @Service(key = "jumpToAlbum")
    public int selectPhotosFromCloudAlbum(Activity mActivity, int requestCode,
                                          long bid, int min, int max, long seaId,
                                          int bg, List<FileClip> fileClipList, int modifyPos){
        String modelStr = null;
        if(fileClipList != null && !fileClipList.isEmpty()){
            Gson gson = GsonUtil.createSimpleGson();
            modelStr = gson.toJson(fileClipList);
        }

        if(modifyPos == -1){
            MediaPickerHandler.selectPhotoFromCloudAlbumForMv(mActivity, bid, min, max, 0, 1, seaId,false,
                    bg, modelStr, true, requestCode);
        }else{
            MediaPickerHandler.replacePhotoFromCloudAlbumForMV(mActivity, bid, seaId, bg, modelStr, modifyPos, requestCode);
        }
        return 0;
    }

    /**
     * The map is created on the first save; a later save for the same baby overwrites the earlier
     * id.
     */
    public void saveBBStoryLocalActId(long bid, long actId){
        if(localActIds == null)
            this.localActIds = new LongSparseArray<>();
        localActIds.put(bid, actId);
    }

    /**
     * Long.MIN_VALUE means no id was saved for this baby or the map was never created. Check for
     * it rather than 0, because the posted task in createActivity can store 0.
     */
    public long getBBStoryLocalActId(long bid){
        if(localActIds != null)
            return localActIds.get(bid, Long.MIN_VALUE);
        return Long.MIN_VALUE;
    }

    /**
     * Empties the map but keeps the object, so later saves reuse it.
     */
    public void clearAll(){
        if(localActIds != null)
            localActIds.clear();
    }

    /**
     * Passes every argument unchanged to MediaPickerHandler.selectPhotoFromCloudAlbum.
     */
    @Service(key = "select_photo_from_cloud_album")
    public Integer selectPhoto(Activity mActivity, boolean isMultiMode, long bid,
                                           int fromPos, int min,
                                           int max, boolean isVideo, int from,
                                           boolean isPic, int modifyPos, long ageId, boolean isMV,
                                           int requestCode){
        MediaPickerHandler.selectPhotoFromCloudAlbum(mActivity, isMultiMode, bid,
                fromPos, min, max, isVideo, from, isPic, modifyPos, ageId, isMV, requestCode);
        return 0;
    }

    @Service(key = "pause_bbmusic")
    public Integer pause(){
        BBMusicHelper.bbPause();
        return 0;
    }

}
