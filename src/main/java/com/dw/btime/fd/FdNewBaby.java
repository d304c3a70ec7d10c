/*
 * Keeps process-wide static state for grouping media and activity entries by day. The add methods
 * turn a timestamp into a day key and place FdNewData entries (photo groups or single videos) into
 * lists under that key. Separate day-keyed lists of MediaParam are built from FdFile values, and a
 * file already present by path or URI is not added twice. The reconciliation methods prune entries
 * and files that are missing from a given media list, matching by file path first and then by URI
 * string. clearAll resets the shared state, and the maps are created again on the next add; the
 * two send methods post messages on BTEngine's message looper.
 */
package com.dw.btime.fd;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdNewData;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.util.BTDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FdNewBaby {
    /**
     * The list that containDataPath searches and that getCurrentRestFileList subtracts from all
     * files; clearAll empties it and sets it to null.
     */
    public static List<MediaParam> currentFileList;
    public static List<MediaParam> currentRestFileList;
    public static boolean fdNewBaby = false;
    /**
     * clearAll resets fdNewBaby but leaves this flag as it is.
     */
    public static boolean fdNewBabyAllFiles = false;
    /**
     * Created lazily by the add methods; while it is null, the getters return null rather than an
     * empty list.
     */
    private static LongSparseArray<List<MediaParam>> mediaFileMap;//key : dayTime
    private static LongSparseArray<Long> actTimeMap;//key : actId
    private static LongSparseArray<List<FdNewData>> fdDataMap;//key : dayTime
    /**
     * clearAll resets this to 0.
     */
    public static long currentDayTime = 0;
    /**
     * Default limit of 2000; updateMaxFileNum lowers it to 1200 on devices with little memory.
     */
    public static int MAX_FILE_NUM = 2000;
    public static final String FD_NEW_BABY_OVERLAY_ACTION = "fd_new_baby_overlay_show_action";
    public static final String FD_NEW_BABY_EMPTY_RETURN_ACTION = "fd_new_baby_empty_return_action";

    static void updateMaxFileNum(Context context){
        // Dividing three times by 1024 treats the RAM value as bytes and gives GiB. For example,
        // 4294967296 becomes 4.0, and because the test is <= 4, exactly 4 GiB still gets the lower
        // limit of 1200.
        float totalRam = BTDeviceInfoUtils.getTotalRam(context) / 1024f / 1024f / 1024f;
        BTLog.d("FdNewBaby","TotalRam : " + totalRam);
        if (totalRam <= 4){
            MAX_FILE_NUM = 1200;
        }else {
            MAX_FILE_NUM = 2000;
        }
    }

    public static void clearAll(){
        // Each map and list is cleared and then set to null, so the next add call creates a new,
        // empty one.
        if (mediaFileMap != null){
            mediaFileMap.clear();;
            mediaFileMap = null;
        }
        if (actTimeMap != null){
            actTimeMap.clear();
            actTimeMap = null;
        }
        if (fdDataMap != null){
            fdDataMap.clear();
            fdDataMap = null;
        }
        if (currentFileList != null){
            currentFileList.clear();
            currentFileList = null;
        }
        if (currentRestFileList != null){
            currentRestFileList.clear();
            currentRestFileList = null;
        }
        currentDayTime = 0;
        fdNewBaby = false;
    }

    /**
     * Ignores an actTime of zero or less. The day key comes from passing zeros for the time-of-day
     * arguments, so activities on the same day share one key. fileList is a new list, so later
     * pruning never changes the caller's list. Entries are appended with no check for an existing
     * actId, and any exception is printed and swallowed.
     */
    public static void addFdNewData(long actId, long actTime, List<FdFile> files){
        try {
            if (actTime > 0){
                Date date = new Date(actTime);
                long dayTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0 ,0);
                FdNewData fdNewData = new FdNewData();
                fdNewData.actId = actId;
                fdNewData.actTime = actTime;
                fdNewData.isVideo = false;
                fdNewData.fileList = new ArrayList<>();
                if (files != null && !files.isEmpty()){
                    for (FdFile f : files){
                        FdFile file = new FdFile(f);
                        fdNewData.fileList.add(file);
                    }
                }
                putFdData(dayTime, fdNewData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a single photo as its own entry. actTime is taken from the file's dateTaken, and a
     * null file or a dateTaken of zero or less is skipped.
     */
    public static void addFdPhotoNewData(long actId, FdFile fdFile){
        try {
            if (fdFile != null && fdFile.dateTaken > 0){
                Date date = new Date(fdFile.dateTaken);
                long dayTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0 ,0);
                FdNewData fdNewData = new FdNewData();
                fdNewData.actId = actId;
                fdNewData.actTime = fdFile.dateTaken;
                fdNewData.isVideo = false;
                fdNewData.fileList = new ArrayList<>();
                FdFile file = new FdFile(fdFile);
                fdNewData.fileList.add(file);
                putFdData(dayTime, fdNewData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a video entry. It holds its file in videoFile, not in fileList, and the counting and
     * matching methods check isVideo to decide which field to read.
     */
    public static void addVideoFdNewData(long actId, FdFile fdFile){
        try {
            if (fdFile != null && fdFile.dateTaken > 0){
                Date date = new Date(fdFile.dateTaken);
                long dayTime = BTDateUtils.getCustomTimeInMillis(date, 0, 0, 0 ,0);
                FdNewData fdNewData = new FdNewData();
                fdNewData.actId = actId;
                fdNewData.actTime = fdFile.dateTaken;
                fdNewData.isVideo = true;
                fdNewData.videoFile = new FdFile(fdFile);
                putFdData(dayTime, fdNewData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the day list on first use and always appends, so a repeated actId gives a second
     * entry.
     */
    private static void putFdData(long dayTime, FdNewData newData){
        if (fdDataMap == null){
            fdDataMap = new LongSparseArray<>();
        }
        List<FdNewData> fdNewDataList = fdDataMap.get(dayTime);
        if (fdNewDataList == null){
            fdNewDataList = new ArrayList<>();
            fdDataMap.put(dayTime, fdNewDataList);
        }
        fdNewDataList.add(newData);
    }

    /**
     * Returns the stored list itself, so callers that change it change the store. Returns null
     * when the day has no entries.
     */
    public static List<FdNewData> getFdDataList(long dayTime){
        if (fdDataMap != null){
            return fdDataMap.get(dayTime);
        }
        return null;
    }

    /**
     * Returns a count, not a list. It sums countFdFiles over every day key.
     */
    public static int getAllFdFileList(){
        int count = 0;
        try {
            if (fdDataMap != null){
                int size = fdDataMap.size();
                for (int i = 0; i < size; i++) {
                    long dayTime = fdDataMap.keyAt(i);
                    List<FdNewData> list = fdDataMap.get(dayTime);
                    count += countFdFiles(list);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * A video entry counts as 1 and a photo entry counts as the size of its fileList. For example,
     * one video plus a photo entry with 3 files gives 4.
     */
    private static int countFdFiles(List<FdNewData> dataList){
        int count = 0;
        if (dataList == null || dataList.isEmpty()) {
            return count;
        }
        for (FdNewData data : dataList){
            if (data == null){
                continue;
            }
            if (data.isVideo){
                count++;
            }else {
                if (data.fileList != null){
                    count += data.fileList.size();
                }
            }
        }
        return count;
    }

    /**
     * Returns the first entry of that day with a matching actId, or null.
     */
    public static FdNewData getFdData(long actId, long dayTime){
        FdNewData ret = null;
        List<FdNewData> newDataList = getFdDataList(dayTime);
        if (newDataList != null && !newDataList.isEmpty()) {
            for (FdNewData data : newDataList) {
                if (data.actId == actId){
                    ret = data;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A candidate matches on file path when its path is set, and otherwise on URI string. With a
     * null or empty candidate list, the result is false.
     */
    private static boolean isFileInLargeViewList(ArrayList<LargeViewParam> largeViewParamList, FdFile fdFile){
        boolean ret = false;
        if (largeViewParamList != null && largeViewParamList.size() > 0){
            for (LargeViewParam matchParam : largeViewParamList) {
                if (matchParam.filePath != null && TextUtils.equals(matchParam.filePath, fdFile.path)) {
                    ret = true;
                    break;
                }else if (matchParam.fileUri != null && TextUtils.equals(matchParam.fileUri, fdFile.fileUri)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Keeps only the files that appear in largeViewParamList. An empty list removes every file,
     * while a null list leaves fileList unchanged.
     */
    public static void checkFdDataFileList(FdNewData fdNewData, ArrayList<LargeViewParam> largeViewParamList){
        if (largeViewParamList != null && fdNewData != null && fdNewData.fileList != null){
            List<FdFile>  removeFdFileList = new ArrayList<>();
            for (FdFile fdFile : fdNewData.fileList){
                if (!isFileInLargeViewList(largeViewParamList, fdFile)){
                    removeFdFileList.add(fdFile);
                }
            }
            if (!removeFdFileList.isEmpty()){
                fdNewData.fileList.removeAll(removeFdFileList);
            }
        }
    }

    public static void removeFdData(FdNewData data, long dayTime){
        List<FdNewData> newDataList = getFdDataList(dayTime);
        if (data != null && newDataList != null){
            // List.remove drops the first element equal to data.
            newDataList.remove(data);
        }
    }

    public static void removeFileList(long dayTime){
        if (mediaFileMap != null){
            mediaFileMap.remove(dayTime);
        }
    }

    /**
     * Removes from that day's list every entry that isSameMedia matches against any element of
     * params. Nothing happens when either list is missing.
     */
    public static void removeMediaFileListWithPathAndUri(long dayTime, List<MediaParam> params){
        if (mediaFileMap != null){
            List<MediaParam> mediaParams = mediaFileMap.get(dayTime);
            if (mediaParams != null && params != null  ){
                List<MediaParam>  removeMediaList = new ArrayList<>();
                for (MediaParam param : mediaParams) {
                    if (hasMediaContain(params,param)){
                        removeMediaList.add(param);
                    }
                }
                if (!removeMediaList.isEmpty()){
                    mediaParams.removeAll(removeMediaList);
                }
            }
        }
    }

    private static boolean isMediaInLargeViewList(List<LargeViewParam> largeViewParams, MediaParam mediaParam){
        boolean ret = false;
        if (largeViewParams != null && largeViewParams.size() > 0){
            for (LargeViewParam matchParam : largeViewParams) {
                // The same path-then-URI rule as isFileInLargeViewList, but the MediaParam URI is
                // turned into a string, with a null URI treated as null.
                if (matchParam.filePath != null && TextUtils.equals(matchParam.filePath, mediaParam.getFilePath())) {
                    ret = true;
                    break;
                }else if (matchParam.fileUri != null && TextUtils.equals(matchParam.fileUri, mediaParam.getFileUri() == null ? null : mediaParam.getFileUri().toString())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds a new list of the params that are not in largeViewParams. A null or empty
     * largeViewParams keeps all of them.
     */
    public static List<MediaParam> removeOldMediaList(List<MediaParam> params, List<LargeViewParam> largeViewParams){
        List<MediaParam> newMediaList = new ArrayList<>();
        for (MediaParam newParam : params){
            if (!isMediaInLargeViewList(largeViewParams, newParam)){
                newMediaList.add(newParam);
            }
        }
        return newMediaList;
    }

    /**
     * Appends with no duplicate check, unlike addFdFileToMap. It creates the day list even when
     * list is null, so that day is then returned by getAllDayTimeList.
     */
    public static void addMediaFileListToMap(long dayTime, List<MediaParam> list){
        if (mediaFileMap == null){
            mediaFileMap = new LongSparseArray<>();
        }
        List<MediaParam> mediaParamList = mediaFileMap.get(dayTime);
        if (mediaParamList == null){
            mediaParamList = new ArrayList<>();
            mediaFileMap.put(dayTime, mediaParamList);
        }
        if (list != null){
            mediaParamList.addAll(list);
        }
    }

    /**
     * Converts the FdFile to a MediaParam only when no entry of that day matches it by path or
     * URI. The type passed to setMineType is 1 for video and 0 otherwise.
     */
    public static void addFdFileToMap(long dayTime, FdFile fdFile){
        if (mediaFileMap == null){
            mediaFileMap = new LongSparseArray<>();
        }
        List<MediaParam> mediaParamList = mediaFileMap.get(dayTime);
        if (mediaParamList == null){
            mediaParamList = new ArrayList<>();
            mediaFileMap.put(dayTime, mediaParamList);
        }
        if (!hasMatchingMedia(mediaParamList, fdFile)){
            MediaParam param = new MediaParam();
            if (fdFile.fileUri != null) {
                param.setFileUri(Uri.parse(fdFile.fileUri));
            }
            param.setFilePath(fdFile.path);
            param.setMineType(fdFile.isVideo ? 1 : 0);
            param.setDateTaken(fdFile.dateTaken);
            param.setDuration(fdFile.duration);
            param.setWidth(fdFile.width);
            param.setHeight(fdFile.height);
            mediaParamList.add(param);
        }
    }

    /**
     * Because each new param is added before the next file is checked, duplicates inside list
     * itself are also skipped.
     */
    public static void addFdFileListToMap(long dayTime ,List<FdFile> list){
        if (mediaFileMap == null){
            mediaFileMap = new LongSparseArray<>();
        }
        List<MediaParam> mediaParamList = mediaFileMap.get(dayTime);
        if (mediaParamList == null){
            mediaParamList = new ArrayList<>();
            mediaFileMap.put(dayTime, mediaParamList);
        }
        for (FdFile fdFile : list){
            if (!hasMatchingMedia(mediaParamList, fdFile)){
                MediaParam param = new MediaParam();
                if (fdFile.fileUri != null) {
                    param.setFileUri(Uri.parse(fdFile.fileUri));
                }
                param.setFilePath(fdFile.path);
                param.setMineType(fdFile.isVideo ? 1 : 0);
                param.setDateTaken(fdFile.dateTaken);
                param.setDuration(fdFile.duration);
                param.setWidth(fdFile.width);
                param.setHeight(fdFile.height);
                mediaParamList.add(param);
            }
        }
    }

    /**
     * Returns the live day list, or null.
     */
    public static List<MediaParam> getFileListByDate(long dayTime){
        List<MediaParam> returnList = null;
        if (mediaFileMap != null){
            returnList = mediaFileMap.get(dayTime);
        }
        return returnList;
    }

    /**
     * LongSparseArray keeps its keys in ascending order, so the result joins the day lists from
     * the earliest day to the latest. Day keys of zero or less are skipped.
     */
    public static List<MediaParam> getAllFileList(){
        List<MediaParam> returnList = null;
        if (mediaFileMap != null){
            returnList = new ArrayList<>();
            int size = mediaFileMap.size();
            for (int i = 0; i < size; i++) {
                long dayTime = mediaFileMap.keyAt(i);
                if (dayTime > 0){
                    List<MediaParam> list = mediaFileMap.get(dayTime);
                    if (list != null){
                        returnList.addAll(list);
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * 获取除当前文件列表外的其余文件列表
     * */
    public static List<MediaParam> getCurrentRestFileList(){
        List<MediaParam> resultList = getAllFileList();
        if (resultList != null && currentFileList != null){
            // removeAll relies on MediaParam.equals, not on the path/URI matching used elsewhere
            // in this class.
            resultList.removeAll(currentFileList);
        }
        return resultList;
    }

    /**
     * Returns positive day keys in ascending order, or null when no media map exists.
     */
    public static List<Long> getAllDayTimeList(){
        List<Long> resultList = null;
        if (mediaFileMap != null){
            resultList = new ArrayList<>();
            int size = mediaFileMap.size();
            for (int i = 0; i < size; i++) {
                long dayTime = mediaFileMap.keyAt(i);
                if (dayTime > 0){
                    resultList.add(dayTime);
                }
            }
        }
        return resultList;
    }

    public static void addActTimeToMap(long actId, long actTime){
        if (actTimeMap == null){
            actTimeMap = new LongSparseArray<>();
        }
        // A later call for the same actId replaces the earlier time.
        actTimeMap.put(actId, actTime);
    }

    /**
     * Returns 0 when the actId is unknown or the map does not exist.
     */
    public static long getActTimeByActId(long actId){
        long result = 0;
        if (actTimeMap != null && actTimeMap.get(actId) != null){
            result = actTimeMap.get(actId);
        }
        return result;
    }

    /**
     * True when any entry of currentFileList matches the path or the URI string according to
     * matchesPath.
     */
    public static boolean containDataPath(String filePath, String fileUri){
        boolean result = false;
        if (currentFileList != null && !currentFileList.isEmpty()){
            for (MediaParam param : currentFileList){
                if (matchesPath(param, filePath, fileUri)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static boolean matchesPath(MediaParam param, String path, String uri){
        // Only a null path is skipped here, so an empty path can match an empty one. matchesFile
        // and isSameMedia, by contrast, require a non-empty path.
        return (param.getFilePath() != null && TextUtils.equals(param.getFilePath(), path)) ||
                (param.getFileUri() != null && TextUtils.equals(param.getFileUri().toString(), uri));
    }

    /**
     * 检查当天FdNewData列表，只保留在当前文件列表中的文件，并删除没有匹配文件的数据
     * */
    public static List<FdNewData> checkCurrentFdDataList(List<MediaParam> currentFileList, long dayTime){
        // The parameter hides the static currentFileList. Returns null when the day has no
        // entries, and otherwise returns the list of removed entries, which may be empty. For
        // example, a photo entry with files A, B and C checked against a list holding only B is
        // kept with fileList [B].
        List<FdNewData> currentFdNewDataList = getFdDataList(dayTime);
        if (currentFdNewDataList == null || currentFdNewDataList.isEmpty()){
            return null;
        }
        List<FdNewData> removeDataList = new ArrayList<>();
        for (FdNewData data : currentFdNewDataList){
            if (data == null){
                continue;
            }
            // A video entry is kept only when its videoFile matches some param.
            if (data.isVideo){
                if (!hasMatchingMedia(currentFileList, data.videoFile)){
                    removeDataList.add(data);
                }
            }else {
                // Photo entries with no matching file are dropped whole. Otherwise only their
                // matching files are kept.
                if (anyFileMatches(currentFileList, data.fileList)){
                    retainMatchingFiles(currentFileList, data.fileList);
                    if (data.fileList == null || data.fileList.isEmpty()){
                        removeDataList.add(data);
                    }
                }else {
                    removeDataList.add(data);
                }
            }
        }
        if (!removeDataList.isEmpty()){
            currentFdNewDataList.removeAll(removeDataList);
        }
        return removeDataList;
    }

    /**
     * False for a null or empty list. Otherwise true when any param matches by non-empty path or
     * by URI string.
     */
    private static boolean hasMatchingMedia(List<MediaParam> params, FdFile fdFile){
        if (params == null || params.isEmpty()) {
            return false;
        }
        for (MediaParam param : params){
            if (matchesFile(param,fdFile)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasMatchingMedia, but it compares two MediaParam values through isSameMedia.
     */
    public static boolean hasMediaContain(List<MediaParam> params, MediaParam param){
        if (params == null || params.isEmpty()) {
            return false;
        }
        for (MediaParam matchParam : params){
            if (isSameMedia(matchParam,param)){
                return true;
            }
        }
        return false;
    }

    /**
     * The path comparison is made only when the param's path is non-empty. The URI comparison uses
     * the param's URI as a string against the FdFile's URI string.
     */
    private static boolean matchesFile(MediaParam param, FdFile fdFile) {
        return (!TextUtils.isEmpty(param.getFilePath()) && TextUtils.equals(param.getFilePath(), fdFile.path)) ||
                (param.getFileUri() != null && TextUtils.equals(param.getFileUri().toString(),fdFile.fileUri));
    }

    /**
     * Changes params in place, removing every param that matches the entry's video file or any of
     * its photo files. Exceptions are printed and swallowed.
     */
    public static void removeMediaData(List<MediaParam> params, FdNewData data){
        try {
            List<MediaParam> removeList = new ArrayList<>();
            for (MediaParam param : params) {
                if (matchesFdData(param, data)){
                    removeList.add(param);
                }
            }
            if (!removeList.isEmpty()){
                params.removeAll(removeList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static boolean matchesFdData(MediaParam param, FdNewData data) {
        // A video entry whose videoFile is null falls through to the fileList check.
        if (data.isVideo && data.videoFile != null) {
            return (!TextUtils.isEmpty(param.getFilePath()) && TextUtils.equals(param.getFilePath(), data.videoFile.path)) ||
                    (param.getFileUri() != null && TextUtils.equals(param.getFileUri().toString(), data.videoFile.fileUri));
        }
        return matchesAnyFile(param, data.fileList);
    }

    private static boolean matchesAnyFile(MediaParam param, List<FdFile> fileList) {
        if (fileList != null) {
            for (FdFile fdFile : fileList) {
                if (matchesFile(param, fdFile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The non-empty path and non-null URI checks apply only to the first argument, so
     * isSameMedia(a, b) can differ from isSameMedia(b, a).
     */
    private static boolean isSameMedia(MediaParam param,MediaParam param2){
        return (!TextUtils.isEmpty(param.getFilePath()) && TextUtils.equals(param.getFilePath(), param2.getFilePath())) ||
                (param.getFileUri() != null && TextUtils.equals(param.getFileUri().toString(), param2.getFileUri() == null ? null :  param2.getFileUri().toString()));
    }

    private static boolean anyFileMatches(List<MediaParam> params, List<FdFile> fileList){
        if (fileList != null){
            for (FdFile fdFile : fileList){
                if (hasMatchingMedia(params, fdFile)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears and refills the same list object, so the FdNewData that holds it sees the filtered
     * contents.
     */
    private static void retainMatchingFiles(List<MediaParam> params, List<FdFile> fileList){
        if (fileList != null) {
            List<FdFile> retainedFiles = new ArrayList<>();
            for (FdFile fdFile : fileList) {
                if (hasMatchingMedia(params, fdFile)) {
                    retainedFiles.add(fdFile);
                }
            }
            fileList.clear();
            fileList.addAll(retainedFiles);
        }
    }

    /**
     * 在已有列表中找到满足条件的FdNewData
     * */
    public static FdNewData getFitFdData(List<FdNewData> fitDataList){
        // Returns the first non-video entry whose fileList is null or has fewer than 20 files, or
        // null if there is none. For example, photo entries with 20 and 5 files return the second
        // one.
        FdNewData result = null;
        if (fitDataList != null && !fitDataList.isEmpty()){
            for (FdNewData data : fitDataList){
                if (data == null){
                    continue;
                }
                if (!data.isVideo && (data.fileList == null || data.fileList.size() < 20)){
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public static void sendFdNewBabyOverlayAction(boolean isShowOverlay){
        // arg1 carries the flag, 1 to show and 0 otherwise, and the message is posted under
        // FD_NEW_BABY_OVERLAY_ACTION.
        Message msg = Message.obtain();
        msg.arg1 = isShowOverlay ? 1 : 0;
        BTEngine.singleton().getMessageLooper().sendMessage(FD_NEW_BABY_OVERLAY_ACTION, msg);
    }

    public static void sendFdNewBabyEmptyReturnAction(){
        // The message carries no data; only the action name tells receivers what happened.
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage(FD_NEW_BABY_EMPTY_RETURN_ACTION, msg);
    }
}
