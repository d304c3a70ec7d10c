/*
 * Turns media chosen in a picker, or returned from a camera screen, into MediaParam and
 * PickerParams records, saves them through MediaTmpStorage, and then sends the user to the next
 * screen: the video clipper, a single-item recorder, or an activity list. IMediaConfig.type picks
 * between the class path (type 2) and the baby timeline path in every routing method. handleSelect
 * and handleCamera are the entry points. When a long video must be trimmed, the selection waits in
 * the static pickerParams field until onClipVideoDone or onClipVideosDone writes the trim results
 * back and clears it. An MMKV store keeps a counter around the native video check, plus a scan
 * state.
 */
package com.dw.btime.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The single instance only owns the MMKV-backed values. Every routing method is static and shares
 * state through the static pickerParams field and the IMediaConfig fields.
 */
public class MediaPickerHelper {
    /**
     * Created lazily by getInstance; the private constructor keeps other code from making more.
     */
    private static MediaPickerHelper instance = null;
    /**
     * Action name that sendOverlayMessage posts on the engine message looper after the multi-item
     * and mixed flows.
     */
    public static final String ACTION_SHOW_NEXT_OVERLAY_WITH_ADD_MEDIA = "action_show_next_overlay_with_add_media";


    private MediaPickerHelper() {
    }

    /**
     * Builds the instance on the first call, which also opens the MMKV store, and returns that
     * same object afterwards.
     */
    public static MediaPickerHelper getInstance() {
        if (instance == null) {
            instance = new MediaPickerHelper();
        }
        return instance;
    }

    /**
     * Store opened by the id "crash_video_path". It holds both the ffmpeg counter and the scan
     * state, each under its own key.
     */
    private MMKV mmkvStore = MMKV.mmkvWithID("crash_video_path");

    /**
     * Package-private. makeMediaParam calls it to raise the counter before the native rotation
     * check and to lower it afterwards.
     */
    void setFfmpegCrashCount(long crashCount) {
        mmkvStore.edit().putLong("ffmpeg_crash_count", crashCount).apply();
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public long getFfmpegCrashCount() {
        return mmkvStore.getLong("ffmpeg_crash_count", 0);
    }

    /**
     * Stores an int under "scan_media_statue"; getScanMediaStatue reads it back with a default of
     * 0.
     */
    public void setScanMediaStatue(int state) {
        mmkvStore.encode("scan_media_statue", state);
    }

    public long getScanMediaStatue() {
        return mmkvStore.decodeInt("scan_media_statue", 0);
    }


    /**
     * Every write of the current selection goes through this method, so tmp storage holds whatever
     * was saved last.
     */
    private static void saveTmpParams(PickerParams params) {
        MediaTmpStorage.getInstance().saveTmpStorage(params);
    }


    /**
     * Selection kept across a clipper launch. handleSelect, handleClip and the multi-item edit
     * paths set it before the clipper opens. onClipVideoDone reads and fills it, and
     * clearPickerParams empties and drops it.
     */
    private static PickerParams pickerParams;
    /**
     * Reads back what saveTmpParams stored most recently. Debug builds log each call.
     */
    private PickerParams getTmpPickerParams() {
        if (Utils.DEBUG) {
            BTLog.e("MediaPickerHelper","getTmpPickerParams");
        }
        return MediaTmpStorage.getInstance().getTmpStorage();
    }


    /**
     * 单选媒体即时写入参数
     * @param isAuto 是否自动上传
     * @param mediaType 媒体类型
     * @param quality 是否是高质量
     * @param param 媒体参数
     * @return 媒体参数
     */
    public PickerParams saveTmpPickerParams(boolean isAuto, int mediaType, int quality, MediaParam param) {
        // Builds a single-select record (multi flag 0) with at most one MediaParam. A null param
        // leaves the list empty, and then updateTmpPickerParams returns false.
        PickerParams temPickerParams = new PickerParams();
        temPickerParams.setAutoImport(isAuto?1:0);
        temPickerParams.setMultiSelect(0);
        temPickerParams.setMediaType(mediaType);
        temPickerParams.setQuality(quality);
        if (param != null) {
            temPickerParams.add(param);
        }
        // Saved at once so that a later updateTmpPickerParams call can find the first item and
        // change it.
        saveTmpParams(temPickerParams);
        if (Utils.DEBUG) {
            BTLog.e("MediaPickerHelper","saveTmpPickerParams");
        }
        return temPickerParams;
    }

    /**
     * Overwrites the path and size of the first stored item and saves again, then returns true.
     * Returns false and saves nothing when there is no stored record or its list is null or empty.
     */
    public boolean updateTmpPickerParams(String validLocalFilePath, int width, int height) {
        PickerParams temPickerParams = getTmpPickerParams();
        if (temPickerParams != null
                && temPickerParams.getMediaParams() != null && !temPickerParams.getMediaParams().isEmpty()) {
            MediaParam model = temPickerParams.getMediaParams().get(0);
            model.setFilePath(validLocalFilePath);
            model.setWidth(width);
            model.setHeight(height);
            // The Uri is cleared, so the new local path is the only file reference left on the
            // item.
            model.setFileUri(null);
            saveTmpParams(temPickerParams);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Like saveTmpPickerParams, but for a whole list and a given multi flag. The record is saved
     * before it is returned, so callers get one that is already in tmp storage.
     */
    private static PickerParams buildPickerParams(boolean autoImport, boolean isMulti, List<MediaParam> params, int quality, int mediaType) {
        PickerParams temPickerParams = new PickerParams();
        temPickerParams.setAutoImport(autoImport?1:0);
        temPickerParams.setMultiSelect(isMulti?1:0);
        temPickerParams.setQuality(quality);
        temPickerParams.addList(params);
        temPickerParams.setMediaType(mediaType);
        saveTmpParams(temPickerParams);
        if (Utils.DEBUG) {
            BTLog.e("MediaPickerHelper","saveTmpPickerParams");
        }
        return temPickerParams;
    }
    /**
     * 转换为媒体参数对象
     *
     * @param data 媒体选择界面传出对象
     * @param isNeedValid 是否需要校验媒体文件是否损坏，目前只校验视频
     * @return 媒体参数对象
     */
    public static MediaParam makeMediaParam(Context context, PickerData data,boolean isNeedValid) {
        // A null input gives null, and handleSelect does not add a null to its list.
        if (data == null) {
            return null;
        }
        // Width and height start from the picker values. They are replaced only when the video
        // check returns a pair.
        MediaParam param = new MediaParam();
        param.setWidth(data.width);
        param.setHeight(data.height);
        // Only videos that ask for validation go through MediaHelper.checkVideoRotation; images
        // keep the picker size.
        if (isNeedValid && data.isVideo){
            try {
                // The counter is raised and saved before the native call and lowered after it. If
                // the process dies inside the call, the stored value stays one higher: 0 becomes
                // 1, and it reads back as 1 on the next launch.
                long crashCount = MediaPickerHelper.getInstance().getFfmpegCrashCount();
                crashCount++;
                MediaPickerHelper.getInstance().setFfmpegCrashCount(crashCount);
               int[]  validWidthAndHeight = MediaHelper.checkVideoRotation( data.dataUri, data.dataPath);
                crashCount--;
                MediaPickerHelper.getInstance().setFfmpegCrashCount(crashCount);
                // A null result keeps the picker dimensions. Index 0 is the width and index 1 is
                // the height.
                if (validWidthAndHeight != null) {
                    param.setWidth(validWidthAndHeight[0]);
                    param.setHeight(validWidthAndHeight[1]);
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }

        }
        param.setFileUri(data.dataUri);
        param.setFilePath(data.dataPath);
        param.setSize(data.size);
        param.setDuration(data.duration);
        param.setDateTaken(data.dateToken);
        // The mime type is 1 for video and 0 for image. handleClip tests for 1 to decide whether
        // clipping applies.
        param.setMineType(data.isVideo ? 1 : 0);
        return param;
    }
    /**
     * 转换为媒体参数对象
     *
     * @param fileName 文件名
     * @param fileUri 文件路径
     * @param width 文件宽度
     * @param height 文件高
     * @param date 拍摄时间
     * @return 媒体参数对象
     */
    public static MediaParam makeMediaParam(String fileName, Uri fileUri,
                                            int width, int height, long date) {
        // Image variant: the mime type is fixed at 0, and the duration and size are not set.
        MediaParam param = new MediaParam();
        param.setWidth(width);
        param.setHeight(height);
        param.setMineType(0);
        param.setFileUri(fileUri);
        param.setFilePath(fileName);
        param.setDateTaken(date);
        return param;
    }
    public static MediaParam makeMediaParam(String fileName, Uri fileUri,
                                            int width, int height, long date,
                                            long duration, int mineType) {
        // General variant. handleCamera uses it for camera video, with mimeType 1 and the duration
        // taken from the intent.
        MediaParam param = new MediaParam();
        param.setWidth(width);
        param.setHeight(height);
        param.setMineType(mineType);
        param.setFileUri(fileUri);
        param.setFilePath(fileName);
        param.setDateTaken(date);
        param.setDuration(duration);
        return param;
    }
    /**
     * Does nothing when no selection is held. Otherwise it empties the held record before dropping
     * the reference.
     */
    private static void clearPickerParams() {
        if (pickerParams != null) {
            pickerParams.clear();
            pickerParams = null;
        }
    }
    /**
     * 媒体选中时处理
     *
     * @param activity 宿主的Activity
     * @param autoImport 是否自动上传
     * @param isMulti 是否多选
     * @param mediaDatas 选中数据列表
     * @param qualityType 高质量、普通质量
     * @param isNeedEdit 是否编辑
     * @param finishType 完成状态枚举标示
     * @param listener 处理回调
     */
    public static void handleSelect(final Activity activity, final boolean autoImport, final boolean isMulti,
                                    final List<PickerData> mediaDatas, final int qualityType, final boolean isNeedEdit,
                                    final int finishType, final OnMediaHandleListener listener) {
        // Without an activity, or with a null or empty list, nothing happens and the listener is
        // not called.
        if (activity == null ||
                mediaDatas == null || mediaDatas.isEmpty()) {//如果没有数据
            return;
        }
        final List<MediaParam> params = new ArrayList<>(mediaDatas.size());
        boolean hasImage = false;
        boolean hasVideo = false;
        // Converts each item with video validation turned on, and notes whether at least one image
        // and at least one video appear.
        for(PickerData d: mediaDatas) {
            MediaParam param = makeMediaParam(activity, d, true);
            if (param != null) {
                params.add(param);
            }
            if (!hasImage) {
                hasImage = !d.isVideo;
            }
            if (!hasVideo) {
                hasVideo = d.isVideo;
            }
        }
        // The media type comes from the two flags: 1 for images only, 3 for videos only, 4 for
        // both. For example, two photos and one clip set both flags, which gives 4.
        int mediaType = 0;
        if (hasImage && hasVideo) {
            mediaType = 4;
        } else if (hasImage) {
            mediaType = 1;
        } else if (hasVideo) {
            mediaType = 3;
        }
        // The selection is saved to tmp storage before any branch runs, so the screens started
        // next can read it.
        final PickerParams pickerParams = buildPickerParams(autoImport, isMulti, params, qualityType, mediaType);
        if (isNeedEdit) {//如果需要编辑
            /*Video和图片是否同时存在，存在时一起处理，不存在分别编辑*/
            if (hasImage && hasVideo) {
                // A mixed selection goes to the activity-list flow, which may open the batch
                // clipper first.
                handleMixedMediaEdit(activity, params, pickerParams, autoImport, qualityType, finishType, listener);
            } else if (hasImage) {
                final int size = params.size();
                if (size == 1) {//单选图片
                    // Screen starts and callbacks go through runOnUiThread, so they run on the UI
                    // thread whichever thread calls handleSelect.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                               // When the listener returns true it has taken over the single
                               // image, and nothing below runs, including the finish notification.
                               if (listener.doSingleEdit(params.get(0))) { return;   }
                            }
                            // The picker is brought back to the top first, then the recorder is
                            // started over it, and only then is the listener told the finishType.
                            startMediaPicker(activity);
                            toAddActRecorder(activity, qualityType, 0);
                            notifyMediaPickerFinished(listener, finishType);
                            Utils.setNeedShowGesture(true);
                            Utils.setNeedAdScreenLaunch(false);
                        }
                    });
                } else {//多选图片
                    // With auto import, several photos are first turned into activities, and the
                    // number created decides between the recorder and the list.
                    if (autoImport) {//自动上传
                        handleMultiPhotoImport(activity, params, qualityType, finishType, listener);
                    } else {
                        // Without auto import, several photos go to the recorder the same way a
                        // single photo does.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startMediaPicker(activity);
                                toAddActRecorder(activity, qualityType, 0);
                                notifyMediaPickerFinished(listener, finishType);
                            }
                        });
                    }
                }
            } else if (hasVideo) {//视频编辑
                if (params.size() == 1) {//单选视频
                    final MediaParam param = params.get(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The test is strictly greater: a duration of 90 against a maximum of
                            // 60 goes to the clipper, while exactly 60 does not. The clipper route
                            // parks the selection in pickerParams, and the finish is reported
                            // later by onClipVideoDone, not here.
                            if (param.getDuration() > BTVideoUtils.getMaxVideoDuration()) {//大于默认最大时长进行裁剪
                                MediaPickerHelper.pickerParams = pickerParams;
                                startVideoClipper(activity, param);
                            } else {//其他进行跳转
                                startMediaPicker(activity);
                                // A babyId of 0 makes the baby recorder fall back to
                                // IMediaConfig.babyId.
                                startAddRecorder(activity, 0);
                                notifyMediaPickerFinished(listener, finishType);
                            }
                        }
                    });
                } else {//多选视频
                    // Several videos become activities, and the batch clipper opens when any of
                    // them is too long.
                    handleMultiVideoEdit(activity, params, pickerParams, finishType, listener);
                }
            }
        } else {//不编辑直接上传
            // Without editing, a single image, or a single video within the limit, finishes at
            // once. A single long video still goes to the clipper.
            if (params.size() == 1) {
                final MediaParam param = params.get(0);
                if (!hasVideo) {//不是视频直接完成上传
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                               // Same rule as the edit path: true means the listener handled the
                               // item, and the notification is skipped.
                               if (listener.doSingleEdit(param)) {return;}
                            }
                            notifyMediaPickerFinished(listener, finishType);
                        }
                    });
                    // Returning here stops the shared finish notification below from firing a
                    // second time.
                    return ;
                } else {//有视频视频是否大于最大视频时间
                    // A single long video is sent to the clipper even when no editing was asked
                    // for, with the selection parked first.
                    if (param.getDuration() > BTVideoUtils.getMaxVideoDuration()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaPickerHelper.pickerParams = pickerParams;
                                startVideoClipper(activity, param);
                            }
                        });
                        return ;
                    }
                }
            }
            //正常完成上传任务
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Multi-item selections and single short videos end here, with only the
                    // finishType reported.
                    notifyMediaPickerFinished(listener, finishType);
                }
            });
        }
    }

    /**
     * 跳转照片选择页面选择图片后处理
     * @param c 宿主Activity
     * @param data 返回数据
     * @param autoImport 是否自动上传
     * @param babyId 发生故事宝宝id
     */
    public static void handleCamera(Activity c, Intent data,
                                    boolean autoImport, long babyId) {
        // Shortcut that passes quality -1 and no edit, so auto import opens the recorder without
        // bringing the picker back first.
        handleCamera(c, data, autoImport, babyId, -1, false);

    }
    /**
     * 跳转照片选择页面选择图片后处理
     * @param c  宿主Activity
     * @param data  返回数据
     * @param autoImport  是否自动上传
     * @param babyId  发生故事宝宝id
     * @param editRoomMediaQualityType  编辑界面媒体质量
     */
    public static void handleCamera(Activity c, Intent data,
                                    boolean autoImport, long babyId, int editRoomMediaQualityType) {
        // Edit variant: with auto import, the picker is brought back to the top before the
        // recorder opens.
        handleCamera(c, data, autoImport, babyId, editRoomMediaQualityType, true);

    }
    /**
     * 跳转照片选择页面选择图片后处理
     * @param c 宿主Activity
     * @param data  返回数据
     * @param autoImport  是否自动上传
     * @param babyId  发生故事宝宝id
     * @param qualityType   发生故事时或编辑界面媒体质量
     * @param isNeedEdit  是否需要编辑
     */
    public static void handleCamera(Activity c, Intent data,
                                    boolean autoImport, long babyId, int qualityType, boolean isNeedEdit) {
        // When the intent lacks these extras, multi defaults to true and the media type to 1. Only
        // type 3 is treated as video.
        boolean isMulti = data.getBooleanExtra("multi_sel", true);
        int mediaType = data.getIntExtra("media_type", 1);
        boolean isVideo = mediaType == 3;
        PickerParams params = null;
        if (!isVideo) {
            if (isMulti) {
                // These are parallel arrays indexed by position in file_name. A missing or short
                // array gives width 0, height 0 or date -1 for that index. Null names are skipped,
                // so params can end up shorter than the name list.
                ArrayList<String> fileNames = data.getStringArrayListExtra("file_name");
                int[] widths = data.getIntArrayExtra("width");
                int[] heights = data.getIntArrayExtra("height");
                long[] dates = data.getLongArrayExtra("filedate");
                // With no file_name list, params stays null and nothing is saved, but auto import
                // below still opens the next screen.
                if (fileNames != null) {
                    params = new PickerParams();
                    for(int i=0; i<fileNames.size(); i++) {
                        String name = fileNames.get(i);
                        if (name != null) {
                            int width = 0, height = 0;
                            long date = -1;
                            if (widths != null && i<widths.length) {
                                width = widths[i];
                            }
                            if (heights != null && i<heights.length) {
                                height = heights[i];
                            }
                            if (dates != null && i<dates.length) {
                                date = dates[i];
                            }
                            // Dates above this fixed ceiling are clamped down to it. The default
                            // -1 and smaller dates pass through unchanged.
                            if (date > 2555978400700L) {
                                date = 2555978400700L;
                            }
                            MediaParam p = makeMediaParam(name, null, width, height, date);
                            params.add(p);
                        }
                    }
                }
            } else {
                String fileName = data.getStringExtra("file_name");
                Uri uri = data.getParcelableExtra("uri");
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                long date = data.getLongExtra("filedate", -1);
                // Same clamp for a single image; the Uri is taken from the intent here, while the
                // multi path passes null.
                if (date > 2555978400700L) {
                    date = 2555978400700L;
                }
                MediaParam param = makeMediaParam(fileName, uri, width, height, date);
                params = new PickerParams();
                params.add(param);
            }
        } else {//如果是视频
            String fileName = data.getStringExtra("file_name");
            Uri uri = data.getParcelableExtra("uri");
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            long date = data.getLongExtra("filedate", -1);
            int duration = data.getIntExtra("duration", 0);
            // Same date clamp for the video result.
            if (date > 2555978400700L) {
                date = 2555978400700L;
            }
            // A missing file, or one under 1024 bytes, shows the too-short tip and returns before
            // anything is saved or opened. A null file name skips this check.
            if (fileName != null) {
                File f = new File(fileName);
                if (!f.exists() || f.length() < 1024) {
                    CommonUI.showTipInfo(c, R.string.video_time_too_short);
                    return;
                }
            }
            MediaParam param = makeMediaParam(fileName, uri, width, height, date, duration, 1);
            params = new PickerParams();
            params.add(param);
        }
        // The video mode is set to 1 here; onClipVideoDone sets it to 2 after trimming.
        if (params != null) {
            if (isVideo) {
                params.setVideoMode(1);
            }
            params.setMultiSelect(isMulti ? 1 : 0);
            params.setMediaType(mediaType);
            saveTmpParams(params);
        }
        // Without auto import the method only stores the params, and the calling screen decides
        // what comes next.
        if (autoImport) {//如果自动上传
            if (isNeedEdit) {
                startMediaPicker(c);
            }
            if (isVideo) {//视频
                startAddRecorder(c, babyId);
            } else {//图片
                toAddActRecorder(c,qualityType, babyId);
            }
        }
    }

    /**
     * 跳转剪辑页面完成后
     * @param c       宿主Activity
     * @param startPosition 起始位置
     * @param endPosition 结束位置
     * @param duration      持续时间
     * @param date          创建时间
     * @param leftBarLeft   左边裁剪条位置
     * @param rightBarLeft  右边裁剪条位置
     * @param scrollX       滚动长度
     * @param onMediaHandleListener 处理回调
     */
    public static void onClipVideoDone(Activity c, int startPosition, int endPosition,
                                       long duration, long date, int leftBarLeft, int rightBarLeft, int scrollX, int videoWidth, int videoHeight, OnMediaHandleListener onMediaHandleListener, boolean isFinished) {
        // The clipper can return after the held selection has been cleared or was never set. A
        // fresh record is created then, so the trim values still have a record to go into.
        if (pickerParams == null) {
            pickerParams = new PickerParams();
        }
        ArrayList<MediaParam> params = pickerParams.getMediaParams();
        if (params == null) {
            params = new ArrayList<>();
        }
        pickerParams.setMediaParams(params);
        MediaParam param = null;
        // Only the first item takes the trim values. An empty list gets a new MediaParam instead.
        if (!params.isEmpty()) {
            param = params.get(0);
        }
        if (param == null) {
            param = new MediaParam();
        }

        // Copies the trim window, bar positions, scroll and video size that the clipper reported.
        param.setDateTaken(date);
        param.setDuration(duration);
        param.setStartPosition(startPosition);
        param.setEndPosition(endPosition);
        param.setLeftTrim(leftBarLeft);
        param.setRightTrim(rightBarLeft);
        param.setScrollX(scrollX);
        param.setWidth(videoWidth);
        param.setHeight(videoHeight);


        // Mode 2 is set and the record is saved, so the recorder started below reads the trimmed
        // values.
        pickerParams.setVideoMode(2);
        saveTmpParams(pickerParams);
        // Only a finished clip returns to the picker and opens the recorder; otherwise the
        // listener is still notified below.
        if (isFinished) {
            startMediaPicker(c);
            startAddRecorder(c, 0);
        }
        // The listener always gets finish type 2 here. The clear comes after the save because it
        // empties the same held record.
        notifyMediaPickerFinished(onMediaHandleListener, 2);
        clearPickerParams();
    }
    public static void onClipVideosDone(Activity c, ArrayList<Long>actIds,
                                        OnMediaHandleListener mHandler, boolean isNext) {
        // Type 2 reads the class manager's queue; any other value reads the baby timeline queue.
        if (IMediaConfig.type == 2) {
            onClipLitClassVideosDone(c, actIds, mHandler, isNext);
        } else {
            onClipTimelineVideosDone(c, actIds, mHandler, isNext);
        }

    }
    private static void onClipTimelineVideosDone(Activity c, ArrayList<Long>actIds,
                          OnMediaHandleListener mHandler, boolean isNext) {
        // Reads the activities the engine's activity manager holds for upload, which the
        // multi-item edit paths fill.
        ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().
                getPreUploadActis();
        if (acts == null || acts.isEmpty()) {
            return;
        }
        // With one queued activity, its video item's trim data is fed back through
        // onClipVideoDone. With several, the activity list opens with the clipped ids instead.
        if (acts.size() == 1) {
            com.dw.btime.dto.activity.Activity activity = acts.get(0);
            if (activity != null) {
                ActivityItem aItem = Utils.getActiItem(activity.getItemList(),
                        1);
                if (aItem != null) {
                    LocalFileData vData = FileDataUtils.createLocalFileData(aItem.getData());
                    if (vData != null) {
                        // Exceptions, for example from unboxing a null duration through
                        // intValue(), still notify the listener and clear the selection.
                        try {
                            // The timeline activity time is a Date and is turned into milliseconds
                            // with getTime; the class variant passes its time as it is.
                            onClipVideoDone(c,
                                    vData.getVideoStartPos(),
                                    vData.getVideoEndPos(), vData.getDuration().intValue(),
                                    activity.getActiTime().getTime(),
                                    vData.getVideoTrimLeft(),
                                    vData.getVideoTrimRight(),
                                    vData.getVideoTrimScroll(), vData.getWidth(), vData.getHeight(), mHandler, isNext);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyMediaPickerFinished(mHandler, 2);
                            clearPickerParams();
                        }
                    }
                }

            }
        } else {
            // Several clipped activities: the picker returns to the top, the list opens with
            // actIds, the listener gets 2, and the held selection is cleared.
            startMediaPicker(c);
            startActiList(c, -1, actIds);
            notifyMediaPickerFinished(mHandler, 2);
            MediaPickerHelper.clearPickerParams();
        }

    }
    private static void onClipLitClassVideosDone(Activity c,
                          ArrayList<Long>actIds, OnMediaHandleListener mHandler, boolean isNext) {
        // Mirrors the timeline version, using the class manager and the class item lookup. An
        // exception in the replay also notifies the listener and clears the selection.
        ArrayList<com.dw.btime.dto.litclass.Activity> acts = BTEngine.singleton().getLitClassMgr().
                getPreUploadActis();
        if (acts == null || acts.isEmpty()) {
            return;
        }
        if (acts.size() == 1) {
            com.dw.btime.dto.litclass.Activity activity = acts.get(0);
            if (activity != null) {
                com.dw.btime.dto.litclass.ActivityItem aItem = LitClassUtils.getLitActiItem(activity.getItemList(),
                        1);
                if (aItem != null) {
                    LocalFileData vData = FileDataUtils.createLocalFileData(aItem.getData());
                    if (vData != null) {
                        try {
                            onClipVideoDone(c,
                                    vData.getVideoStartPos(),
                                    vData.getVideoEndPos(), vData.getDuration().intValue(),
                                    activity.getActiTime(),
                                    vData.getVideoTrimLeft(),
                                    vData.getVideoTrimRight(),
                                    vData.getVideoTrimScroll(), vData.getWidth(), vData.getHeight(), mHandler, isNext);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyMediaPickerFinished(mHandler, 2);
                            clearPickerParams();
                        }
                    }
                }

            }
        } else {
            // The class list ignores actIds, so only the baby list receives the clipped ids.
            startMediaPicker(c);
            startActiList(c, -1, actIds);
            notifyMediaPickerFinished(mHandler, 2);
            MediaPickerHelper.clearPickerParams();
        }
    }

    /**
     * A babyId of 0 or less falls back to IMediaConfig.babyId. The tag title is used only once: it
     * is read, then cleared, so the next recorder launch does not carry it again.
     */
    private static void startAddBabyRecorder(Activity c, long babyId) {
        Intent addRecorder = new Intent(c, AddBabyRecorder.class);
        addRecorder.putExtra("timeline_activity_to_media_picker", true);
        addRecorder.putExtra("bid", babyId <=0? IMediaConfig.babyId :babyId);
        addRecorder.putExtra("action_type", 1);
        if (!TextUtils.isEmpty(IMediaConfig.tagTitle)) {
            String tagTitle = IMediaConfig.tagTitle;
            IMediaConfig.tagTitle = null;
            addRecorder.putExtra("extra_timeline_tag_name", tagTitle);
        }
        c.startActivity(addRecorder);
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }
    /**
     * The class recorder takes its class id from IMediaConfig and gets no tag title.
     */
    private static void startAddClassRecorder(Activity c) {
        Intent addRecorder = new Intent(c, AddClassRecorder.class);
        addRecorder.putExtra("timeline_activity_to_media_picker", true);
        addRecorder.putExtra("lit_class_id", IMediaConfig.classId);
        addRecorder.putExtra("action_type", 1);
        c.startActivity(addRecorder);
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * Type 2 opens the class recorder; any other value opens the baby recorder with the given
     * babyId.
     */
    private static void startAddRecorder(Activity c, long babyId) {
        if (IMediaConfig.type == 2) {
            startAddClassRecorder(c);
        } else {
            startAddBabyRecorder(c, babyId);
        }
    }
    /**
     * Passes the file path, Uri, earlier trim state and the maximum duration. The size is sent
     * only when both width and height are positive.
     */
    private static void startVideoClipper(Activity c, MediaParam param) {
        Intent videoClipper = new Intent(c, MainActivity.class);
        videoClipper.putExtra("input_file", param.getFilePath());
        videoClipper.putExtra("max_duration", BTVideoUtils.getMaxVideoDuration());

        if (param.getWidth() >  0 && param.getHeight() > 0) {
            videoClipper.putExtra("video_width", param.getWidth());
            videoClipper.putExtra("video_height", param.getHeight());
        }
        videoClipper.putExtra("start_pos", param.getStartPosition());
        videoClipper.putExtra("end_pos", param.getEndPosition());
        videoClipper.putExtra("left_trim_bar_left", param.getLeftTrim());
        videoClipper.putExtra("right_trim_bar_left", param.getRightTrim());
        videoClipper.putExtra("scrollx", param.getScrollX());
        videoClipper.setData(param.getFileUri());
        videoClipper.putExtra("edit_show", true);
        videoClipper.putExtra("allow_delete", false);
        try {
            // Request code 7004 delivers the clipper result to the host activity's
            // onActivityResult. A failed launch is only printed, so onClipVideoDone is then never
            // reached for this selection.
            c.startActivityForResult(videoClipper, 7004);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理视频的裁剪
     *
     * @param c 宿主的Activity
     * @param params 选择媒体数据
     * @return 是否启动了视频裁剪
     */
    public static boolean handleClip(Activity c,  PickerParams params) {
        // Returns false for a null activity, null params or an empty selection.
        if (c == null || params == null || params.size() <= 0) {
            return false;
        }
        MediaParam param = params.getMediaParams().get(0);
        // Only the first item is checked. The result is true only when it is a video (mime 1)
        // longer than the maximum, and in that case the params are parked before the clipper
        // opens.
        if (param != null
                && param.getMineType() == 1) {
            if (param.getDuration() > BTVideoUtils.getMaxVideoDuration()) {
                MediaPickerHelper.pickerParams = params;
                startVideoClipper(c, param);
                return true;
            }
        }
        return false;
    }
    /**
     * Builds a VideoClipper for each activity whose video item is longer than the maximum, with
     * the trim state reset to start 0, end 0, bars -1 and scroll 0. When at least one is found,
     * the batch clipper opens with request 136. Returns whether it opened.
     */
    private static boolean startClipperForActivities(Activity c, List<com.dw.btime.dto.activity.Activity> acts){
        if (acts == null) {
            return true;
        }
        List<VideoClipper> videoClippers = new ArrayList<>();
        long maxDuration = BTVideoUtils.getMaxVideoDuration();
        boolean hasVideo = false;
        for (com.dw.btime.dto.activity.Activity act : acts) {
            if (act != null && act.getItemList() != null) {
                ActivityItem item = Utils.getActiItem(act.getItemList(), 1);
                if (item != null) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (fileData != null && fileData.getDuration() != null) {
                        if (fileData.getDuration().intValue() > maxDuration) {
                            hasVideo = true;
                            VideoClipper videoClipper = new VideoClipper();
                            videoClipper.setActId(act.getActid());
                            // An activity with no time gets the current time as its creation time.
                            videoClipper.setCreateTime(act.getActiTime() == null ? System.currentTimeMillis() : act.getActiTime().getTime());
                            videoClipper.setDuration(fileData.getDuration());
                            videoClipper.setWidth(fileData.getWidth());
                            videoClipper.setHeight(fileData.getHeight());
                            videoClipper.setVideoPath(fileData.getSrcFilePath());
                            videoClipper.setStartPos(0);
                            videoClipper.setEndPos(0);
                            videoClipper.setLeftTrimBarLeft(-1);
                            videoClipper.setRightTrimBarLeft(-1);
                            videoClipper.setScrollX(0);
                            videoClipper.setMaxDuration(BTVideoUtils.getMaxVideoDuration());
                            videoClipper.setVideoUri(fileData.getFileUri());
                            videoClippers.add(videoClipper);
                        }
                    }
                }
            }
        }
        if (hasVideo) {
            c.startActivityForResult(MainActivity.buildIntent(c, videoClippers,0,false,true), 136);
        }
        return hasVideo;
    }
    /**
     * Class copy of startClipperForActivities; the activity time here is already a number, not a
     * Date.
     */
    private static boolean startClipperForLitActivities(Activity c, List<com.dw.btime.dto.litclass.Activity> acts){
        if (acts == null) {
            return true;
        }
        List<VideoClipper> videoClippers = new ArrayList<>();
        long maxDuration = BTVideoUtils.getMaxVideoDuration();
        boolean hasVideo = false;
        for (com.dw.btime.dto.litclass.Activity act : acts) {
            if (act != null && act.getItemList() != null) {
                com.dw.btime.dto.litclass.ActivityItem item = LitClassUtils.getLitActiItem(act.getItemList(), 1);
                if (item != null) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (fileData != null && fileData.getDuration() != null) {
                        if (fileData.getDuration().intValue() > maxDuration) {
                            hasVideo = true;
                            VideoClipper videoClipper = new VideoClipper();
                            videoClipper.setActId(act.getActid());
                            videoClipper.setCreateTime(act.getActiTime() == null ? System.currentTimeMillis() : act.getActiTime());
                            videoClipper.setDuration(fileData.getDuration());
                            videoClipper.setWidth(fileData.getWidth());
                            videoClipper.setHeight(fileData.getHeight());
                            videoClipper.setVideoPath(fileData.getSrcFilePath());
                            videoClipper.setStartPos(0);
                            videoClipper.setEndPos(0);
                            videoClipper.setLeftTrimBarLeft(-1);
                            videoClipper.setRightTrimBarLeft(-1);
                            videoClipper.setScrollX(0);
                            videoClipper.setMaxDuration(BTVideoUtils.getMaxVideoDuration());
                            videoClipper.setVideoUri(fileData.getFileUri());
                            videoClippers.add(videoClipper);
                        }
                    }
                }
            }
        }
        if (hasVideo) {
            c.startActivityForResult(MainActivity.buildIntent(c, videoClippers,0,false,true), 136);
        }
        return hasVideo;
    }


    /**
     * A null listener is ignored, so every caller may pass null.
     */
    private static void notifyMediaPickerFinished(OnMediaHandleListener p, int videoState) {
        if (p != null) {
            p.finishMediaPicker(videoState);
        }
    }
    /**
     * SINGLE_TOP together with CLEAR_TOP reuses an existing MediaPicker and removes the screens
     * above it, instead of stacking a second picker.
     */
    private static void startMediaPicker(Activity c) {
        Intent intent = new Intent(c, MediaPicker.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    /**
     * Unlike startAddBabyRecorder, this passes the quality and the camera flag instead of
     * action_type, and does not set the gesture or ad flags. The tag title is still used only
     * once.
     */
    private static void startAddBabyActRecorder(Activity c, int qualityType, long babyId) {
        Intent intent = new Intent(c, AddBabyRecorder.class);
        intent.putExtra("timeline_activity_to_media_picker", true);
        intent.putExtra("bid", babyId <=0? IMediaConfig.babyId :babyId);
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("from_time_line_camera", true);
        if (!TextUtils.isEmpty(IMediaConfig.tagTitle)) {
            String tagTitle = IMediaConfig.tagTitle;
            IMediaConfig.tagTitle = null;
            intent.putExtra("extra_timeline_tag_name", tagTitle);
        }
        c.startActivity(intent);
    }

    /**
     * The class recorder gets only the class id; quality and babyId do not apply to it.
     */
    private static void startAddClassActRecorder(Activity c) {
        Intent addRecorder = new Intent(c, AddClassRecorder.class);
        addRecorder.putExtra("timeline_activity_to_media_picker", true);
        addRecorder.putExtra("lit_class_id", IMediaConfig.classId);
        c.startActivity(addRecorder);
    }
    /**
     * 跳到故事录制界面
     *
     * @param c 宿主的Activity
     * @param babyId 宝宝ID
     */
    public static void toAddActRecorder(Activity c, int qualityType, long babyId) {
        // Type 2 ignores qualityType and babyId.
        if (IMediaConfig.type == 2) {
            startAddClassActRecorder(c);
        } else {
            startAddBabyActRecorder(c, qualityType, babyId);
        }
    }
    /**
     * The quality extra is added only when it is 0 or more, so callers that pass -1 leave it out.
     * actIds is optional.
     */
    private static void startActiListForBaby(Activity  c, int editRoomMediaQualityType, ArrayList<Long> actIds) {
        Intent acti = ActiListContainerActivity.buildActiIntent(c, 4);
        acti.putExtra("bid", IMediaConfig.babyId);
        if (actIds != null) {
            acti.putExtra("video_cliped_ids", actIds);
        }
        if (editRoomMediaQualityType >= 0) {
            acti.putExtra("selected_quality_type", editRoomMediaQualityType);
        }
        c.startActivity(acti);
    }
    /**
     * The class list ignores quality and ids and marks itself as coming from a class.
     */
    private static void startActiListForClass(Activity c) {
        Intent acti = ActiListContainerActivity.buildActiIntent(c, 4);
        acti.putExtra("lit_class_id", IMediaConfig.classId);
        acti.putExtra("from_lit_class", true);
        c.startActivity(acti);
    }

    private static void startActiList(Activity c, int editRoomMediaQualityType, ArrayList<Long> actIds) {
        if (IMediaConfig.type == 2) {
            startActiListForClass(c);
        } else {
            startActiListForBaby(c, editRoomMediaQualityType, actIds);
        }
    }

    /**
     * In class mode this returns without doing anything and without notifying the listener.
     * Activities are created on the calling thread, and the screens are started on the UI thread.
     */
    private static void handleMixedMediaEdit(final Activity c,
                          final List<MediaParam> params, final PickerParams temPickerParams,
                          final boolean autoImport, final int qualityType, final int finishType, final OnMediaHandleListener p) {
        
        if (IMediaConfig.type == 2) {
            return;
        }

        final List<com.dw.btime.dto.activity.Activity> activities = AddPhotoHelper.createMediaActivities(
                IMediaConfig.babyId, params, autoImport, qualityType, true);
        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activities != null) {
                    // The selection is held before the clipper check, so it is still present if
                    // the batch clipper opens.
                    pickerParams = temPickerParams;
                    // When no video needs clipping, the activities are sorted, copied into the
                    // engine's upload queue, and the list opens. The listener is then notified and
                    // the selection cleared. When the clipper opens, onClipVideosDone does this
                    // finishing later.
                    if (!startClipperForActivities(c, activities)) {
                        startMediaPicker(c);
                        Collections.sort(activities, AddPhotoHelper.ACTIVITY_COMPARATOR);
                        ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                        // The list returned by getPreUploadActis is cleared and refilled;
                        // onClipTimelineVideosDone later reads the same getter.
                        acts.clear();
                        acts.addAll(activities);
                        startActiList(c, qualityType, null);
                        notifyMediaPickerFinished(p, finishType);
                        clearPickerParams();
                    }
                    // The overlay message is sent whether or not the clipper opened.
                    sendOverlayMessage();
                }
            }
        });
    }

    /**
     * The number of activities created decides the route: 1 opens the recorder, more opens the
     * list, and 0 only sends the overlay message without notifying the listener.
     */
    private static void handleMultiPhotoImport(final Activity c, final List<MediaParam> params, final int qualityType, final int finishType, final OnMediaHandleListener p) {
        int size = -1;
        if (IMediaConfig.type == 2) {
            List<com.dw.btime.dto.litclass.Activity> clsActies =
                    AddPhotoHelper.createLitActivities(IMediaConfig.classId, params, true);
            size = clsActies.size();
        } else {
            List<com.dw.btime.dto.activity.Activity> acties = AddPhotoHelper.createActivities(
                    IMediaConfig.babyId, params, true, qualityType);
            size = acties.size();
        }
        final int fSize = size;
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fSize > 0) {
                    if (fSize == 1) {
                        // jumps to the recorder
                        startMediaPicker(c);
                        toAddActRecorder(c, qualityType, 0);
                        notifyMediaPickerFinished(p, finishType);
                    } else {
                        // jumps to the timeline activities page
                        startMediaPicker(c);
                        startActiList(c, qualityType, null);
                        notifyMediaPickerFinished(p, finishType);
                    }
                }
                sendOverlayMessage();
            }
        });
    }

    /**
     * Same flow as the mixed path but for videos only; class mode is supported here, and the list
     * opens with quality 0.
     */
    private static void handleMultiVideoEdit(final Activity c, final List<MediaParam> params, final PickerParams temPickerParams, final int finishType, final OnMediaHandleListener p) {
        if (IMediaConfig.type == 2) {
            final List<com.dw.btime.dto.litclass.Activity> clsActivities = AddPhotoHelper
                    .createLitVideoActivities(IMediaConfig.classId, params);
            c.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The held selection is set even when no class activities were built.
                    pickerParams = temPickerParams;

                    if (clsActivities != null) {
                        if (!startClipperForLitActivities(c, clsActivities)) {
                            startMediaPicker(c);
                            ArrayList<com.dw.btime.dto.litclass.Activity> acts = BTEngine.singleton()
                                    .getLitClassMgr().getPreUploadActis();
                            acts.clear();
                            acts.addAll(clsActivities);

                            startActiList(c, 0, null);
                            notifyMediaPickerFinished(p,finishType);
                            clearPickerParams();
                        }
                        sendOverlayMessage();
                    }
                }
            });
        } else {
            final List<com.dw.btime.dto.activity.Activity> activities = AddPhotoHelper.createVideoActivities(IMediaConfig.babyId, params);
            c.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pickerParams = temPickerParams;
                    if (activities != null) {
                        if (!startClipperForActivities(c, activities)) {
                            startMediaPicker(c);
                            Collections.sort(activities, AddPhotoHelper.ACTIVITY_COMPARATOR);
                            ArrayList<com.dw.btime.dto.activity.Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                            acts.clear();
                            acts.addAll(activities);
                            startActiList(c, 0, null);
                            notifyMediaPickerFinished(p, finishType);
                            clearPickerParams();
                        }
                        sendOverlayMessage();
                    }
                }
            });
        }
    }

    /**
     * arg1 carries IMediaConfig.type, so the message tells which mode it came from.
     */
    private static void sendOverlayMessage() {
        Message msg = Message.obtain();
        msg.arg1 = IMediaConfig.type;
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_SHOW_NEXT_OVERLAY_WITH_ADD_MEDIA, msg);
    }
    

    /**
     * doSingleEdit returns true when it has handled a single image itself, which stops
     * handleSelect's default routing. finishMediaPicker receives the caller's finish type, or 2
     * after clipping.
     */
    public interface OnMediaHandleListener {
        boolean doSingleEdit(MediaParam param);
        void finishMediaPicker(int videoState);
    }
}
