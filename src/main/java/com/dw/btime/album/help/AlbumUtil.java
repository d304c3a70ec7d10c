/*
 * Static helpers for picking a photo from the cloud album and related album bookkeeping.
 * chooseAvatarFromCloudAlbum finds one item's data string in the baby or class activity lists
 * (getPhotoData or getLitPhotoData) and rejects GIFs. It hands the rest to downloadPhoto, which
 * resolves a remote or local file and a display size. loadPhotoIntoTarget then loads the image
 * and, on success, returns its cached path to the AlbumActivity as RESULT_OK and finishes it.
 * Other helpers post album messages on the engine's message looper, convert per-item selection
 * dates between a list and a LongSparseArray, and filter activities by time.
 */
package com.dw.btime.album.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.dranoria.bbstory.dto.bbstory.FileClip;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AlbumUtil {
    /**
     * Message names used as keys on the engine message looper; receivers listen for these exact
     * strings.
     */
    public static final String REFRESH_ALBUM_LIST = "refresh_album_list";
    public static final String ALBUM_LARGEVIEW_GET = "album_largeview_get";

    public static void sendRefreshAlbumList() {
        BTEngine.singleton().getMessageLooper().sendMessage(REFRESH_ALBUM_LIST, Message.obtain());
    }

    /**
     * The receiver gets the activity list in msg.obj and the position in msg.arg1, so it must cast
     * obj back to a List.
     */
    public static void sendAlbumLargeViewGet(List<com.dw.btime.dto.activity.Activity> activityList, int position) {
        Message msg = Message.obtain();
        msg.obj = activityList;
        msg.arg1 = position;
        BTEngine.singleton().getMessageLooper().sendMessage(ALBUM_LARGEVIEW_GET, msg);
    }

    /**
     * Scans class activities for one media item and returns its data string. Items are skipped
     * when they are null, local while noLocalData is set, not favoured while onlyFavor is set, not
     * allowed by the type bitmask, or in an activity other than actId. A positive itemId matches
     * by item id; zero or a negative itemId is a negated list index, so itemId -2 picks index 2.
     * Returns the first non-empty match, or null when nothing matches.
     */
    public static String getLitPhotoData(long actId, long itemId, boolean onlyFavor, int range_start, int range_end, int type, long bid, boolean noLocalData){
        String data = null;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<com.dw.btime.dto.litclass.Activity> activities = getLitActivityList(onlyFavor,bid,range_start,range_end,type);
        if(activities == null){
            return null;
        }
        for (com.dw.btime.dto.litclass.Activity activity : activities) {
            if(activity == null){
                continue;
            }
            // The local check is applied to whole activities here and to single items again below.
            if(noLocalData && LitClassUtils.isLocal(activity)){
                continue;
            }
            long id = V.tl(activity.getActid());
            List<ActivityItem> itemList = activity.getItemList();
            if(itemList == null)
                continue;
            for(int i = 0; i < itemList.size(); i++){
                ActivityItem item = itemList.get(i);
                if(item == null)
                    continue;
                long itid = V.tl(item.getItemid());
                if((onlyFavor && !litClassMgr.isFavor(bid, id, itid)) ||
                        (noLocalData && LitClassUtils.isLocal(item))){
                    continue;
                }
                int iType = V.ti(item.getType(), 0);
                // Compared per item, so items of activities other than actId are still iterated
                // but never matched.
                if((!isLitImageType(type,iType) && !isLitVideoType(type,iType)) || id != actId)
                    continue;
                if(itemId > 0){
                    if(V.tl(item.getItemid()) == itemId){
                        data = item.getData();
                        break;
                    }
                }else{
                    // Negative ids address items that may have no server id yet, by their position
                    // in the item list.
                    if(i == -itemId){
                        data = item.getData();
                        break;
                    }
                }
            }
            // break only leaves the item loop; this return stops the activity scan once data is
            // found.
            if(!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return data;
    }

    /**
     * onlyFavor takes priority; otherwise any bound other than -1 selects the ranged list, and
     * both bounds at -1 select the local plus last-upload list.
     */
    private static List<com.dw.btime.dto.litclass.Activity> getLitActivityList(boolean onlyFavor,long bid, int range_start, int range_end, int type){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if(onlyFavor){
            return litClassMgr.getFavActivityList(bid);
        }else if(range_start != -1 || range_end != -1){
            return litClassMgr.getActivityList(bid,range_start,range_end, type);
        }else{
            return litClassMgr.getLocalAndLastUploadActivityList(bid,type);
        }
    }

    /**
     * Same lookup as getLitPhotoData, but over baby activities from ActivityMgr, with the same
     * skip rules and the same positive-id or negated-index matching.
     */
    public static String getPhotoData(long actId, long itemId, boolean onlyFavor, int range_start, int range_end, int type, long bid, boolean noLocalData){
        String data = null;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = getActivityList(onlyFavor, bid, range_start, range_end, type);
        if (activities == null) {
            return null;
        }
        for (Activity activity : activities) {
            if(activity == null){
                continue;
            }
            if(noLocalData && ActivityMgr.isLocal(activity)){
                continue;
            }
            long id = V.tl(activity.getActid());
            List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
            if(itemList == null)
                continue;
            for(int i = 0; i < itemList.size(); i++){
                com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                if(item == null)
                    continue;
                long itid = V.tl(item.getItemid());
                if((onlyFavor && !activityMgr.isFavor(bid, id, itid)) ||
                        (noLocalData && ActivityMgr.isLocal(item))){
                    continue;
                }
                int iType = V.ti(item.getType(), 0);
                if((!isImageType(type,iType) && !isVideoType(type,iType)) || id != actId)
                    continue;
                if(itemId > 0){
                    if(V.tl(item.getItemid()) == itemId){
                        data = item.getData();
                        break;
                    }
                }else{
                    if(i == -itemId){
                        data = item.getData();
                        break;
                    }
                }
            }
            if(!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return data;
    }

    /**
     * Picks the source list by the same priority as getLitActivityList: favourites, then a range,
     * then local plus last upload.
     */
    private static List<Activity> getActivityList(boolean onlyFavor, long bid, int range_start, int range_end, int type){
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        if(onlyFavor){
            return activityMgr.getFavActivityList(bid);
        }else if(range_start != -1 || range_end != -1){
            return activityMgr.getActivityList(bid,range_start,range_end, type);
        }else{
            return activityMgr.getLocalAndLastUploadActivityList(bid, type);
        }
    }

    /**
     * Scales a file size (wari × hari) to fit inside a box (bari × bdri) while keeping its aspect
     * ratio, using the larger of the two shrink ratios. Example: box 1080×1920 and image 4000×3000
     * give ratios 3.70 and 1.56, so the result is 1080×810. A smaller image is scaled up: 500×500
     * in 1000×1000 gives 1000×1000. A 0×0 image gives 0/0 = NaN, which the int cast turns into 0.
     */
    public static int[] getImageDisplaySize(int bari, int bdri, int wari, int hari){
        int[] arr = new int[2];
        float bar = bari;
        float bdr = bdri;
        float war = wari;
        float har = hari;
        float wr = war / bar;
        float hr = har / bdr;
        try{
            float xWidth;
            xWidth = Math.max(wr, hr);
            arr[0] = (int)(war / xWidth);
            arr[1] = (int)(har / xWidth);
        }catch (Exception e){
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Turns a data string into a FileItem and picks its display size, then shows the download
     * prompt and starts the load. Empty data does nothing.
     */
    public static void downloadPhoto(final AlbumActivity activity, final String data, int displayWidth, int displayHeight){
        if(TextUtils.isEmpty(data)){
            return;
        }
        final FileItem item = new FileItem(0, 0, null);
        // A URL counts as a plain link only if it has no "cloudUrl" substring; anything else is
        // treated as JSON file data.
        if(FileItem.isUrlRes(data) && !data.contains("cloudUrl")){
            item.url = data;
        }else{
            item.gsonData = data;
        }
        // With data put in exactly one of url or gsonData above, this branch handles the JSON
        // case.
        if(TextUtils.isEmpty(item.url) || !TextUtils.isEmpty(item.gsonData)){
            // Parses the data as remote FileData first. If that fails, it parses it as
            // LocalFileData and replaces gsonData with the existing local file path, which
            // loadPhotoIntoTarget later uses as the source.
            item.fileData = FileDataUtils.createFileData(item.gsonData);
            item.local = false;
            if(item.fileData == null){
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                if(item.fileData != null){
                    item.gsonData = ((LocalFileData)item.fileData).getExistFilePath();
                }
                item.local = true;
            }
            // Data that neither parser accepts is treated as a local non-video item and keeps the
            // caller's display size.
            if(item.fileData == null){
                item.local = true;
                item.isVideo = false;
            }
            if(item.fileData != null) {
                int videoWidth = displayWidth;
                int videoHeight = displayHeight;
                boolean hasCloudUrl = false;
                int fileWidth = 0;
                int fileHeight = 0;
                boolean isLongImage = false;
                if(item.local){
                    LocalFileData lfd = (LocalFileData)item.fileData;
                    hasCloudUrl = !TextUtils.isEmpty(lfd.getCloudUrl());
                    fileHeight = lfd.getHeight() != null ? lfd.getHeight() : 0;
                    fileWidth = lfd.getWidth() != null ? lfd.getWidth() : 0;
                    isLongImage = FileDataUtils.isLongImage(lfd);
                }else {
                    FileData fData = (FileData) item.fileData;
                    fileHeight = fData.getHeight() != null ? fData.getHeight() : 0;
                    fileWidth = fData.getWidth() != null ? fData.getWidth(): 0;
                    isLongImage = FileDataUtils.isLongImage(fData);
                }
                // The size rules are: a local file with a cloud URL keeps the caller's size, a
                // long image uses its own pixel size, and anything else is fitted to the caller's
                // box by getImageDisplaySize.
                if(hasCloudUrl){
                    videoWidth = displayWidth;
                    videoHeight = displayHeight;
                }
                else if (isLongImage) {
                    videoHeight = fileHeight;
                    videoWidth = fileWidth;
                }else{
                    int[] displaySize = getImageDisplaySize(displayWidth, displayHeight, fileWidth, fileHeight);
                    videoWidth = displaySize[0];
                    videoHeight = displaySize[1];
                }
                item.displayWidth = videoWidth;
                item.displayHeight = videoHeight;
            }else {
                item.displayWidth = displayWidth;
                item.displayHeight = displayHeight;
            }
        }
        // The prompt is hidden again by the load callbacks or when no file path can be resolved.
        activity.setDownloadPromptVisible(true);
        loadPhotoIntoTarget(activity,item);
    }

    /**
     * Resolves the source and cache path for the item and loads it. For local files the source is
     * the path in gsonData. For remote FileData, getFitinImageUrl supplies the URL at index 0 and
     * the cache path at index 1; when index 2 is "larger", it also supplies a larger URL at index
     * 4 and a policy width at index 5. For a plain URL, the cache path is the thumbnail directory
     * plus the URL's MD5 and ".jpg".
     */
    private static void loadPhotoIntoTarget(final AlbumActivity activity, FileItem item) {
        if(item == null){
            return;
        }
        int screenWidth = item.displayWidth;
        int screenHeight = item.displayHeight;
        final String inputPath;
        String url = null;
        String largerUrl = null;
        int policyWidth = 0;
        if(TextUtils.isEmpty(item.url) || !TextUtils.isEmpty(item.gsonData)) {
            String filePath = null;
            if(item.local){
                filePath = item.gsonData;
            }else {
                if(item.fileData == null){
                    return;
                }
                FileData fdata = (FileData)item.fileData;
                String[] pathList = ImageUrlUtil.getFitinImageUrl(fdata, screenWidth, screenHeight,
                        FileDataUtils.isGIF(fdata)? false : true);
                if(pathList != null) {
                    url = pathList[0];
                    filePath = pathList[1];
                    if("larger".equals(pathList[2])){
                        largerUrl = pathList[4];
                        policyWidth = Integer.parseInt(pathList[5]);
                    }
                }
            }
            if(TextUtils.isEmpty(filePath)){
                activity.setDownloadPromptVisible(false);
                return;
            }
            inputPath = filePath;
        }else{
            // The thumbnail directory is created on demand so the cache file can be written there.
            String thumbnailDir = FileConfig.getThumbnailCacheDir();
            File dirFile = new File(thumbnailDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            url = item.url;
            String fileKey = null;
            try {
                MD5Digest digest = new MD5Digest();
                fileKey = digest.md5crypt(item.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(fileKey)){
                return;
            }
            inputPath = thumbnailDir+ File.separator + fileKey + ".jpg";
        }
        // cachedFile and url are set before the target is built; the local branch below reads
        // cachedFile.
        item.cachedFile = inputPath;
        item.url = url;
        ITarget target = new ITarget() {
            @Override
            public void loadPlaceholder(Drawable placeholder, int requestId) {
            }

            @Override
            public void loadError(Drawable errorDrawable, int requestId) {
                // loadState codes used here are 1 for loading, 2 for loaded and 3 for failed.
                item.loadState = 3;
                activity.setDownloadPromptVisible(false);
            }

            @Override
            public void loadResult(Object data, int requestId) {
                onImageLoaded((Drawable)data, requestId);
            }
            // A non-null result returns inputPath to the caller under the "inputPath" extra and
            // closes the screen; a null drawable only hides the prompt.
            protected void onImageLoaded(Drawable data, int requestId) {
                item.loadState = 2;
                activity.setDownloadPromptVisible(false);
                if (null == data) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("inputPath", inputPath);
                activity.setResult(android.app.Activity.RESULT_OK, intent);
                activity.finish();
            }
        };
        item.loadState = 1;
        // Local images load from cachedFile, which serves as both source and cache key. A local
        // item flagged as video starts no load.
        if (item.local) {
            if(!item.isVideo){
                BTImageLoader.loadImage(activity, item.cachedFile, item.cachedFile, 0, screenWidth, screenHeight,
                        target, RequestManager.generateRequestTag());
            }
        }else{
            BTImageLoader.loadImage(activity, url, largerUrl,inputPath, 1, screenWidth, screenHeight, policyWidth,
                    target, RequestManager.generateRequestTag());
        }
    }

    /**
     * Finds the chosen item's data and downloads it, unless it is a GIF, in which case a
     * file-invalid tip is shown. Favourites-only mode applies when Scope is "classLiked" for class
     * albums or "babyLiked" for baby albums. Class lookups use bid and baby lookups use
     * birthBabyBid.
     */
    public static void chooseAvatarFromCloudAlbum(AlbumActivity activity, boolean isLit, boolean onlyNoLocalData,
                                                  long actId, long itemId, int range_start, int range_end,
                                                  int type, String Scope, long bid, long birthBabyBid,
                                                  int displayWidth, int displayHeight){
        String filePath;
        boolean onlyFavor = (isLit && "classLiked".equals(Scope)) || (!isLit && "babyLiked".equals(Scope));
        if(isLit){
            filePath = AlbumUtil.getLitPhotoData(actId,itemId,onlyFavor,range_start,range_end,type,bid,onlyNoLocalData);
        }else {
            filePath = AlbumUtil.getPhotoData(actId,itemId,onlyFavor,range_start,range_end,type,birthBabyBid,onlyNoLocalData);
        }
        if(!TextUtils.isEmpty(filePath) ){
            // The same string may be remote or local file data, so GIF detection tries the remote
            // parse first and falls back to the local one.
            FileData fileData = FileDataUtils.createFileData(filePath);
            boolean isGif = false;
            if(fileData != null){
                isGif = FileDataUtils.isGIF(fileData);
            }else{
                isGif = FileDataUtils.isGIF(FileDataUtils.createLocalFileData(filePath));
            }
            if(isGif){
                CommonUI.showTipInfo(activity, R.string.file_invalid, 0);
            }else {
                downloadPhoto(activity, filePath, displayWidth, displayHeight);
            }
        }
    }

    /**
     * Copies a first-time description and its id into the clip. This happens only when the stored
     * activity with actId is marked first time, its item found by Utils.getActiItem with 7 holds
     * JSON that parses as FirstTimeData, and the description starts with the localized
     * add-new-first-time text. A null clip or an actId of -1 or less does nothing; an actId of 0
     * still proceeds.
     */
    public static void dealFirstTimeText(Context context, FileClip clip, long actId){
        if(clip == null || actId <= -1){
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivityInDB(actId);
        if(activity == null || !activity.isFirstTime()){
            return;
        }
        com.dw.btime.dto.activity.ActivityItem firstItem = Utils.getActiItem(activity.getItemList(), 7);
        if(firstItem != null){
            String data = firstItem.getData();
            Gson gson = GsonUtil.createGson();
            FirstTimeData ftData = null;
            if(!TextUtils.isEmpty(data)){
                try{
                    ftData = gson.fromJson(data, FirstTimeData.class);
                }catch (Exception e){
                    // malformed data is ignored
                }
                if(ftData != null){
                    String des = ftData.getDes();
                    if(!TextUtils.isEmpty(des) && des.startsWith(context.getString(R.string.str_add_new_first_time))){
                        clip.setFirstTimeDes(des);
                        clip.setFtid(ftData.getFTid());
                    }
                }
            }
        }
    }

    /**
     * Pairs the i-th id in the set's iteration order with the i-th date string parsed as a Long.
     * Ids beyond the list's length get no entry, unparseable strings are skipped, and a null id
     * maps to key -1. Example: ids {5, 9, 12} with ["100", "x"] give {5: 100}; 9 fails to parse
     * and 12 has no string.
     */
    public static LongSparseArray<Long> initSelectingDate(LinkedHashSet<Long> allChecks,ArrayList<String> selectingDateList){
        LongSparseArray<Long> selectingDateMap = new LongSparseArray<>();
        if(allChecks != null && selectingDateList != null){
            Object[] ids = allChecks.toArray();
            for (int i = 0; i < ids.length; i++) {
                Long id = (Long) ids[i];
                long itemId = id == null ? -1 : id.longValue();
                if (i < selectingDateList.size()) {
                    try{
                        selectingDateMap.put(itemId,Long.valueOf(selectingDateList.get(i)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return selectingDateMap;
    }

    /**
     * map转ArrayList
     * @param allChecks
     * @param selectingDateMap
     * @return
     */
    public static ArrayList<String> covert2LinkedList(LinkedHashSet<Long> allChecks,LongSparseArray<Long> selectingDateMap){
        ArrayList<String> selectingDateList = null;
        if(allChecks != null){
            Object[] ids = allChecks.toArray();
            for (int i = 0; i < ids.length; i++) {
                Long id = (Long) ids[i];
                long itemId = id == null ? -1 : id.longValue();
                if(selectingDateList == null)
                    selectingDateList = new ArrayList<>();
                Long value = selectingDateMap.get(itemId);
                if(value == null){
                    value = System.currentTimeMillis();
                }
                try{
                    selectingDateList.add(String.valueOf(value));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return selectingDateList;
    }

    /**
     * A null map is replaced only inside this method, so callers must pass a non-null map for the
     * entry to be kept.
     */
    public static void addSelectingDate(LongSparseArray<Long> selectingDateMap,long itemId,long todayTime){
        if(selectingDateMap == null){
            selectingDateMap = new LongSparseArray<>();
        }
        selectingDateMap.put(itemId, todayTime);
    }

    public static void removeSelectingDate(LongSparseArray<Long> selectingDateMap,long itemId){
        if(selectingDateMap != null){
            selectingDateMap.remove(itemId);
        }
    }

    /**
     * 返回时间早于指定时间的动态数据
     * @param specificDate
     * @param actList
     * @return
     */
    public static List<Activity> getBeforeMonthActivity(long specificDate, List<Activity> actList){
        // Null or empty input returns null, while a non-empty input with no match returns an empty
        // list. Activities without a time are dropped, and the comparison is strict, so an
        // activity exactly at specificDate is excluded.
        if(actList == null || actList.isEmpty()){
            return null;
        }
        List<Activity> beforeDateActList = new ArrayList<>();
        for (Activity activity : actList) {
            if(activity != null && activity.getActiTime() != null
                    && activity.getActiTime().getTime() < specificDate){
                beforeDateActList.add(activity);
            }
        }
        return beforeDateActList;
    }

    /**
     * In the type bitmask, bit value 1 allows photos (item type 0) and bit value 2 allows videos
     * (item type 1), so a type of 3 accepts both.
     */
    private static boolean isLitVideoType(int type, int iType){
        return ((type & 2) == 2 && iType == 1);
    }

    private static boolean isLitImageType(int type, int iType){
        return ((type & 1) == 1 && iType == 0);
    }

    private static boolean isVideoType(int type, int iType){
        return ((type & 2) == 2 && iType == 1);
    }

    private static boolean isImageType(int type, int iType){
        return ((type & 1) == 1 && iType == 0);
    }
}
