/*
 * Launches pickers, the camera, the cloud album, a video clipper and a photo editor for a fragment
 * or activity, and turns their results into listener callbacks; static helpers turn picked media
 * into local timeline activities. initHelper must come before any launch, the host must forward
 * its activity results to onResult, and unInitHelper drops every reference. Grouping sorts media
 * newest first, splits it by day, isolates two-minute bursts, splits large non-burst groups at
 * six-hour and largest gaps, joins lone items to near neighbours, then cuts activities of at most
 * 20 items. Other statics merge or re-split same-day pre-upload activities and rewrite activities
 * after an external edit.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MediaCloudFile;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.RouteMgr;
import com.dw.btime.event.config.EventConfig;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.mediapicker.AlbumIntentParam;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.mediapicker.MediaPickerHelper;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.OnPhotoEditListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Instance members hold one host plus its listeners and serve the launch-and-result side; the
 * static members keep no per-instance state and can be called without a helper. One helper is
 * meant to be bound to one host at a time, since a second initHelper call overwrites the context
 * the first one stored.
 */
public class AddPhotoHelper {
    /**
     * When non-null, every launch goes through this fragment, so the result returns to the
     * fragment's onActivityResult rather than the activity's; sendBroadcastSafely also falls back
     * to it to recover a context.
     */
    private BaseFragment fragment;
    private Context context;
    /**
     * Read only by selectPhotoFromCloudAlbum, where it supplies from = 3 when neither countValue
     * nor fromOne is set.
     */
    private boolean fromFlag = false;
    /**
     * Chooses the cloud album media type: 7 when true, 1 otherwise.
     */
    private boolean allMediaType = false;
    /**
     * Forwarded to every MediaPicker launch as an extra and to the camera result handler; when
     * true, importMediaFromGallery also sets the global IMediaConfig.galleryFrom to 1.
     */
    private boolean timelineActivity = false;
    /**
     * Used only by the camera branch of onResult; the launch methods take their own bid argument
     * instead of reading this field.
     */
    private long bid;
    public void setCurrentBid(long bid) {
        this.bid = bid;
    }
    public void setTimelineActivity(boolean timelineActivity) {
        this.timelineActivity = timelineActivity;
    }

    /**
     * Binds the helper to a fragment; the fragment is kept for launching and its context for
     * building intents and showing prompts.
     */
    public void initHelper(BaseFragment fragment, boolean from) {
        this.fragment = fragment;
        context = fragment.getContext();
        // A fragment's context can be a wrapper around the activity; one level of ContextWrapper
        // is peeled off so that the later instanceof Activity checks in onResult and
        // takePhotoAndVideo can succeed.
        if ((!(context instanceof android.app.Activity)) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper)context).getBaseContext();
        }
        this.fromFlag = from;
    }

    /**
     * Binds the helper to an activity. The fragment field is left as it was, and
     * startActivityForResultSafely still prefers a non-null fragment, so switching hosts on a
     * reused helper needs unInitHelper first.
     */
    public void initHelper(BaseActivity baseActivity, boolean from) {
        this.context = baseActivity;
        this.fromFlag = from;
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * Receives media picker results (request 201) and video clipper results (request 204).
     */
    private OnMediaParamsSelectedListener mediaParamsListener;
    /**
     * Receives cloud album photo results (request 207, both result branches) and cloud video
     * results (request 208).
     */
    private OnAlbumSelectedListener albumListener;
    /**
     * Receives photo editor results (request 210), only when the editor returns RESULT_OK.
     */
    private OnPhotoEditListener photoEditListener;

    public void setOnMediaParamsSelectedListener(OnMediaParamsSelectedListener listener) {
        mediaParamsListener = listener;
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        albumListener = listener;
    }

    public void setOnPhotoEditListener(OnPhotoEditListener listener) {
        photoEditListener = listener;
    }

    /**
     * Drops the host and all listeners. Afterwards startActivityForResultSafely has nothing to
     * launch from, and any result still arriving is ignored because each listener is null-checked.
     */
    public void unInitHelper() {
        fragment = null;
        context = null;
        mediaParamsListener = null;
        albumListener = null;
        photoEditListener = null;
    }

    public void setAllMediaType(boolean allMediaType){
        this.allMediaType = allMediaType;
    }


    /**
     * Must be called from the host's onActivityResult with the same arguments; the request code
     * decides which handler runs. Codes 213 and 136, which this class also launches, fall to
     * default and are ignored here.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 207: // cloud album
                handleAlbumResult(data, resultCode);
                break;
            case 208: // cloud video
                handleCloudVideoResult(data);
                break;
            case 204: // video clipper
                handleVideoClipResult(data);
                break;
            case 210: // photo edit
                handlePhotoEditResult(data, resultCode);
                break;
            case 201: // media picker
                // -1 equals Activity.RESULT_OK; a cancelled picker produces no callback.
                if (resultCode == -1) {
                    // The selection is read from the MediaTmpStorage singleton, not from the
                    // returned Intent, so data may be null on this path.
                    PickerParams pickerParams = MediaTmpStorage.getInstance().getTmpStorage();
                    if (mediaParamsListener != null) {
                        mediaParamsListener.onMediaParamsSelected(pickerParams);
                    }
                }
                break;
            case 212: // camera
                if (resultCode == -1) {
                    // Camera handling needs an Activity; with a non-Activity context the result is
                    // dropped silently.
                    if (context instanceof android.app.Activity) {
                        MediaPickerHelper.handleCamera((android.app.Activity) context, data, timelineActivity, bid);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Translates the clipper's result extras into a delete or a clip callback. A null Intent
     * produces no callback at all.
     */
    private void handleVideoClipResult(Intent data) {
        if (data != null) {
            boolean delete = data.getBooleanExtra("delete",false);
            int start = data.getIntExtra("start", 0);
            int end = data.getIntExtra("end", 0);
            int duration = data.getIntExtra("duration", 0);

            // The trim bar and scroll positions default to -1 when missing, the same value the
            // activity creators below store for an untrimmed video.
            int leftTrimBarLeft = data.getIntExtra("left_trim_bar_left", -1);
            // The right bar is read under the key "right_trim_bar_left", the same key clipVideo
            // writes it under, so the round trip stays consistent.
            int rightTrimBarRight = data.getIntExtra("right_trim_bar_left", -1);
            int scrollX = data.getIntExtra("scrollx", -1);
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            // The delete flag wins: when it is set, none of the clip values are passed on.
            if (delete) {
                if (mediaParamsListener != null) {
                    mediaParamsListener.onVideoClipDelete();
                }
            }else {
                if (mediaParamsListener != null) {
                    mediaParamsListener.onVideoClip(width, height, start, end, duration, leftTrimBarLeft, rightTrimBarRight, scrollX);
                }
            }
        }
    }

    /**
     * Handles two success shapes from the cloud album. RESULT_OK delivers a list of cloud file
     * names; result code -1000 delivers one local file that is wrapped into PickerParams for the
     * album listener.
     */
    private void handleAlbumResult(Intent data, int resultCode) {
        if(data != null) {
            if(resultCode == -1) {
                // May be null if the extra is absent; the list is passed to the listener
                // unchecked.
                ArrayList<String> fileNames = data.getStringArrayListExtra("file_name");
                if (albumListener != null) {
                    albumListener.onSelectedCloudPhotos(fileNames);
                }
            }else if (resultCode == -1000) {
                // multi_sel defaults to true here, so a missing extra yields setMultiSelect(1).
                boolean multiSel = data.getBooleanExtra("multi_sel", true);
                String srcFilePath = data.getStringExtra("file_name");
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                PickerParams pickerParams;
                // Without a file path nothing is reported, even though width and height were read.
                if (srcFilePath != null) {
                    ArrayList<MediaParam> mediaParamsList = new ArrayList<>(1);

                    pickerParams = new PickerParams();
                    pickerParams.setMultiSelect(multiSel ? 1 : 0);
                    pickerParams.setMediaParams(mediaParamsList);
                    MediaParam param = new MediaParam();
                    param.setWidth(width);
                    param.setHeight(height);
                    param.setFilePath(srcFilePath);
                    param.setMineType(0);
                    mediaParamsList.add(param);
                    // The wrapped selection is always a single MediaParam with mime type 0 and
                    // media type 1, whatever the album returned.
                    pickerParams.setMediaType(1);
                    if (albumListener != null) {
                        albumListener.onSelectedAlbumPhotos(pickerParams);
                    }
                }
            }
        }
    }

    /**
     * Only the first returned name is passed on; an empty or missing list yields no callback.
     */
    private void handleCloudVideoResult(Intent data) {
        if (data != null) {
            ArrayList<String> videoNames = data.getStringArrayListExtra("file_name");
            if (videoNames != null && videoNames.size() > 0) {
                if (albumListener != null) {
                    albumListener.onSelectedCloudVideo(videoNames.get(0));
                }
            }
        }
    }

    /**
     * These two flags are the reverse of what editPhotoFromBPModule sets before launching the
     * editor, so they are restored on every editor result, including cancel or a null Intent.
     */
    private void handlePhotoEditResult(Intent data, int resultCode) {
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
        if (data != null) {
            String srcFilePath = data.getStringExtra("saved_path");
            String objectInfo = data.getStringExtra("ext_info");
            if (resultCode == -1) {
                if (photoEditListener != null) {
                    photoEditListener.onEditPhoto(srcFilePath,objectInfo);
                }
            }
        }
    }

    /**
     * Overload that does not offer a delete action in the clipper (allowDelete = false).
     */
    public void clipVideo(String filePath, Uri uri, int videoWidth, int videoHeight, int startPos, int endPos,
                          int leftTrimBarLeft, int rightTrimBarRight, int scrollx, boolean editShow) {
        clipVideo(filePath, uri, videoWidth, videoHeight, startPos, endPos, leftTrimBarLeft, rightTrimBarRight, scrollx, editShow, false);
    }

    /**
     * Opens the video clipper for a local file, passing the previous trim state back in so the
     * clipper can restore it; the result arrives as request 204 and is decoded by
     * handleVideoClipResult.
     */
    public void clipVideo(String filePath, Uri uri, int videoWidth, int videoHeight, int startPos, int endPos,
                             int leftTrimBarLeft, int rightTrimBarRight, int scrollx, boolean editShow, boolean allowDelete) {
        // An empty path launches nothing and reports nothing.
        if(!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(context,
                    com.dw.btime.media.clipper.MainActivity.class);
            intent.setData(uri);
            intent.putExtra("input_file", filePath);
            // The clip length limit comes from BTVideoUtils, not from the caller.
            intent.putExtra("max_duration", BTVideoUtils.getMaxVideoDuration());

            // Dimensions are sent only when both are positive; otherwise the clipper receives no
            // size extras.
            if (videoWidth > 0 && videoHeight > 0) {
                intent.putExtra("video_width", videoWidth);
                intent.putExtra("video_height", videoHeight);
            }
            intent.putExtra("start_pos", startPos);
            intent.putExtra("end_pos", endPos);
            intent.putExtra("left_trim_bar_left", leftTrimBarLeft);
            intent.putExtra("right_trim_bar_left", rightTrimBarRight);
            intent.putExtra("scrollx", scrollx);
            intent.putExtra("edit_show", editShow);
            intent.putExtra("allow_delete", allowDelete);
            // startActivityForResultSafely already catches its own exceptions, so this catch only
            // covers work done inside this block before the launch.
            try {
                startActivityForResultSafely(intent, 204);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-selection overload of the video picker.
     */
    public boolean selectVideoFromGallery(long bid, boolean uploadFlag, boolean canChangeType, boolean isNeedThumbBar) {
        return selectVideoFromGallery(bid, uploadFlag, canChangeType, false, isNeedThumbBar);
    }

    /**
     * Opens MediaPicker in select mode 2 with result code 201. Returns false without launching
     * when storage is low (after showing a prompt) or when the picker activity is missing; true
     * means a launch was attempted.
     */
    public boolean selectVideoFromGallery(long bid, boolean uploadFlag, boolean canChangeType, boolean multiSel, boolean isNeedThumbBar) {
        if (Utils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
            return false;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("timeline_activity_to_media_picker", timelineActivity);
            intent.putExtra("select_mode", 2);
            if (multiSel) {
                intent.putExtra("multi_sel", true);
            }else {
                intent.putExtra("multi_sel", false);
            }
            intent.putExtra("need_thumb_bar", isNeedThumbBar);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploadFlag);
            intent.putExtra("can_change_type", canChangeType);
            // The limit is 9 in multi-select mode and 20 in single-select mode, as written here.
            if (multiSel) {
                intent.putExtra("max_photos", 9);
            }else {
                intent.putExtra("max_photos", 20);
            }
            // This extra simply mirrors multiSel.
            intent.putExtra("extra_from_timeline_or_cloudalbum", multiSel);
            startActivityForResultSafely(intent, 201);
            return true;
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
        return false;
    }

    /**
     * Convenience overload with singlePreview = false.
     */
    public boolean selectPhotoFromGallery(int maxPhoto, boolean multiSel, long bid, boolean uploadFlag, boolean canChangeType) {
        return selectPhotoFromGallery(maxPhoto, multiSel, bid, uploadFlag, canChangeType, false);
    }

    /**
     * Opens MediaPicker in select mode 1 with auto import and multi-selection always on, up to
     * maxPhoto items; the selection returns as request 201.
     */
    public boolean importPhotoFromGallery(int maxPhoto, long bid, boolean uploadFlag, boolean canChangeType, boolean showQuality,
                                          boolean isNeedThumbBar){
        if (Utils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
            return false;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("timeline_activity_to_media_picker", timelineActivity);
            intent.putExtra("need_thumb_bar", isNeedThumbBar);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", showQuality);
            intent.putExtra("auto_import", true);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhoto);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploadFlag);
            intent.putExtra("can_change_type", canChangeType);
            startActivityForResultSafely(intent, 201);
            return true;
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
        return false;
    }

    /**
     * Auto import is on and exclusion is off in this overload.
     */
    public boolean importMediaFromGallery(int maxPhoto, long bid, boolean uploadFlag, boolean canChangeType, boolean showQuality) {
        return importMediaFromGallery(maxPhoto,bid,uploadFlag,canChangeType,showQuality,false, true, false);
    }
    /**
     * Note that this overload turns auto import off, unlike the five-argument one.
     */
    public boolean importMediaFromGallery(int maxPhoto, long bid, boolean uploadFlag, boolean canChangeType, boolean showQuality, boolean isExclusion) {
        return importMediaFromGallery(maxPhoto,bid,uploadFlag,canChangeType,showQuality,isExclusion, false, false);
    }

    /**
     * Passes quality type -1, which the picker receives as selected_quality_type.
     */
    public boolean importMediaFromGallery(int maxPhoto, long bid, boolean uploadFlag, boolean canChangeType, boolean showQuality
    , boolean isExclusion, boolean autoImport, boolean isOldBabyFd){
        return importMediaFromGallery(maxPhoto, bid, uploadFlag, canChangeType
                , showQuality, isExclusion, autoImport, isOldBabyFd, -1);
    }

    /**
     * Fixed settings for this path: up to 99 items, upload and type change allowed, quality choice
     * shown, auto import on, and the caller's quality type.
     */
    public boolean importMediaFromGalleryForFd(long bid, int qualityType) {
        return importMediaFromGallery(99, bid, true, true, true, false, true, false, qualityType);
    }

    /**
     * Core mixed-media import: MediaPicker in select mode 3, multi-selection on and thumbnail bar
     * always on; results come back as request 201 through MediaTmpStorage.
     */
    public boolean importMediaFromGallery(int maxPhoto, long bid, boolean uploadFlag,
                                          boolean canChangeType, boolean showQuality, boolean isExclusion, boolean autoImport, boolean isOldBabyFd, int qualityType){
        if (Utils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
            return false;
        }
        // Sets a global shared with other code; it is never reset here, so it stays 1 after a
        // timeline launch until something else changes it.
        if (timelineActivity) {
            IMediaConfig.galleryFrom = 1;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("timeline_activity_to_media_picker", timelineActivity);
            intent.putExtra("selected_quality_type", qualityType);
            intent.putExtra("is_exclusion", isExclusion);
            intent.putExtra("old_baby_fd", isOldBabyFd);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("select_mode", 3);
            intent.putExtra("quality_chooice_show", showQuality);
            intent.putExtra("auto_import", autoImport);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhoto);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploadFlag);
            intent.putExtra("can_change_type", canChangeType);

            startActivityForResultSafely(intent, 201);
            return true;
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
        return false;
    }

    /**
     * Passes selectedQuality -1 and turns off the quality choice and thumbnail bar.
     */
    public boolean selectPhotoFromGallery(int maxPhoto, boolean multiSel, long bid, boolean uploadFlag, boolean canChangeType, boolean singlePreview) {
        return selectPhotoFromGallery(maxPhoto, multiSel, bid, uploadFlag, canChangeType, singlePreview, -1, false, false);
    }

    /**
     * Leaves the sticker-editor flag and overlay hiding off.
     */
    public boolean selectPhotoFromGallery(int maxPhoto, boolean multiSel, long bid, boolean uploadFlag, boolean canChangeType, boolean singlePreview, int selectedQuality, boolean showQuality, boolean isNeedThumbBar) {
        return selectPhotoFromGallery(maxPhoto, multiSel, bid, uploadFlag, canChangeType, singlePreview, selectedQuality, showQuality, isNeedThumbBar, false, false);
    }

    /**
     * Keeps the select overlay visible; only the sticker-editor flag is added.
     */
    public boolean selectPhotoFromGallery(int maxPhoto, boolean multiSel, long bid, boolean uploadFlag, boolean canChangeType, boolean singlePreview, int selectedQuality, boolean showQuality, boolean isNeedThumbBar,
                                          boolean isFromTimelineToBaby) {
        return selectPhotoFromGallery(maxPhoto, multiSel, bid, uploadFlag, canChangeType, singlePreview, selectedQuality, showQuality, isNeedThumbBar, isFromTimelineToBaby, false);
    }

    /**
     * Single-image pick with bid 0, no upload, and the selection overlay forced hidden; the result
     * returns as request 201.
     */
    public boolean selectPhotoFromGalleryForQRScan() {
        return selectPhotoFromGallery(1, false, 0, false, false,
                false, -1, false, false, false, true);
    }

    /**
     * Core photo picker launch in select mode 1. Returns false after a prompt when storage is low,
     * false when the picker is missing, true otherwise.
     */
    public boolean selectPhotoFromGallery(int maxPhoto, boolean multiSel, long bid, boolean uploadFlag, boolean canChangeType, boolean singlePreview, int selectedQuality, boolean showQuality,
                                          boolean isNeedThumbBar, boolean isFromTimelineToBaby, boolean hideSelectOverlay) {
        if (Utils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
            return false;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("timeline_activity_to_media_picker", timelineActivity);
            intent.putExtra("need_thumb_bar", isNeedThumbBar);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", showQuality);
            intent.putExtra("selected_quality_type", selectedQuality);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", maxPhoto);
            intent.putExtra("bid", bid);
            intent.putExtra("to_sticker_editor", isFromTimelineToBaby);
            intent.putExtra("upload_flag", uploadFlag);
            intent.putExtra("can_change_type", canChangeType);
            intent.putExtra("extra_single_preview", singlePreview);
            intent.putExtra("force_hide_select_overlay", hideSelectOverlay);
            // The sticker editor path uses request code 213, which onResult does not handle, so
            // that result must be consumed by the host itself.
            if (isFromTimelineToBaby) {
                startActivityForResultSafely(intent, 213);
            } else {
                startActivityForResultSafely(intent, 201);
            }
            return true;
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
        return false;
    }

    /**
     * Overload that returns through request 207 rather than the sticker editor code.
     */
    public boolean selectPhotoFromCloudAlbum(long bid, int max, boolean fromOne, boolean countValue, boolean checkedMax, boolean multSelect) {
        return selectPhotoFromCloudAlbum(bid, max, fromOne, countValue, checkedMax, multSelect, false);
    }

    /**
     * Opens AlbumActivity in pick mode with an AlbumIntentParam; result 207 goes to
     * handleAlbumResult, while the sticker editor path uses 213, which onResult ignores.
     */
    public boolean selectPhotoFromCloudAlbum(long bid, int max, boolean fromOne, boolean countValue, boolean checkedMax,boolean multSelect, boolean fromStickerEdit) {
        // Clears a global story topic before the album opens.
        EventConfig.mBBStoryTopic = null;
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = bid;
            param.pick = 1;
            param.isMultSelect = multSelect ? 1 : 0;
            // Precedence for the from value: countValue gives 1, then fromOne gives 4, then the
            // helper's fromFlag gives 3; if none apply, from keeps the AlbumIntentParam default.
            if(countValue){
                param.from = 1;
            }else if(fromOne){
                param.from = 4;
            }else if(fromFlag){
                param.from = 3;
            }
            param.maxPhoto = max;
            param.checkMax = checkedMax ? 1 : 0;
            param.stickerEditor = fromStickerEdit ? 1 : 0;
            // allMediaType switches the album between media type 7 and 1.
            param.mediaType = allMediaType ? 7 : 1;
            intent.putExtra("album_intent_param", param);
            if (fromStickerEdit) {
                startActivityForResultSafely(intent, 213);
            } else {
                startActivityForResultSafely(intent, 207);
            }
            return true;
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
        return false;
    }

    /**
     * Opens the cloud album for exactly one item with media type 2 and from = 2; the chosen name
     * arrives through handleCloudVideoResult as request 208.
     */
    public void selectVideoFromCloudAlbum(long bid) {
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = bid;
            param.from = 2;
            param.pick = 1;
            param.maxPhoto = 1;
            param.mediaType = 2;
            intent.putExtra("album_intent_param", param);
            startActivityForResultSafely(intent, 208);
        } catch (ActivityNotFoundException exception) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Uses "others" as the from value.
     */
    public void editPhotoFromBPModule(long msgId, long bid, long cameraId,
                                      String srcFilePath, String fileUri, int width, int height, Uri returnUri) {
        editPhotoFromBPModule(msgId, bid, cameraId, srcFilePath, fileUri, width, height, "others", returnUri);
    }

    /**
     * Opens the photo editor for a camera message, preferring an existing local file and falling
     * back to the URI; the result returns as request 210 to handlePhotoEditResult.
     */
    public void editPhotoFromBPModule(long msgId, long bid, long cameraId,
                                      String srcFilePath, String fileUri, int width, int height, String from, Uri returnUri) {
        // The three ids travel as one underscore-joined string, for example 5, 12 and 7 become
        // "5_12_7".
        String param = joinIds(msgId, bid, cameraId);
        Intent intent = null;
        // The boolean passed to RouteMgr is false for a local path and true for a URI.
        if (!TextUtils.isEmpty(srcFilePath) && BTFileUtils.isFileExist(srcFilePath)) {
            intent = RouteMgr.buildIntentForPhotoEdit(context, srcFilePath, context.getString(R.string.str_cancel), null, false, msgId, param, width, height, from);
        } else {
            if (!TextUtils.isEmpty(fileUri)) {
                intent = RouteMgr.buildIntentForPhotoEdit(context, fileUri, context.getString(R.string.str_cancel), null, true, msgId, param, width, height, from);
            }
        }
        // With neither an existing file nor a URI, nothing is launched and the global flags are
        // not touched.
        if (intent == null) return;
        intent.setData(returnUri);
        startActivityForResultSafely(intent, 210);
        // Set after the launch; handlePhotoEditResult sets both back when any editor result
        // arrives.
        Utils.setNeedShowGesture(false);
        Utils.setNeedAdScreenLaunch(true);
    }

    /**
     * Overload without the thumbnail bar.
     */
    public void takePhotoAndVideo(int maxPhoto, boolean multiSel, boolean canChangeType, boolean isVideo) {
        takePhotoAndVideo(maxPhoto, multiSel, canChangeType, isVideo,false);
    }

    /**
     * Opens the camera; request 212 is decoded in onResult by MediaPickerHelper.handleCamera. A
     * non-Activity context launches nothing, since the result handler also needs an Activity.
     */
    public void takePhotoAndVideo(int maxPhoto, boolean multiSel, boolean canChangeType, boolean isVideo, boolean isNeedThumbBar) {
        if(!(context instanceof android.app.Activity)){
            return;
        }
        // The count stays 1 for a single photo; multi-select or video caps it at 20. Example:
        // maxPhoto 30 with multiSel gives 20, maxPhoto 5 gives 5.
        int maxCount = 1;
        if (multiSel) {
            maxCount = Math.min(maxPhoto, 20);
        }else if(isVideo){
            maxCount = Math.min(maxPhoto,20);
        }
        // Global marker read elsewhere; set before every camera launch from this helper.
        IMediaConfig.cameraFrom = 1;

        Intent intent = CameraCompatActivity.getCameraIntent(context, maxCount, multiSel, 0, canChangeType, isVideo, false, isNeedThumbBar);

        startActivityForResultSafely(intent, 212);
    }

    /**
     * Opens OriginFileActivity with request 136, which onResult does not handle.
     */
    public void toOriginFile(long id, String secret, long bid, long id1) {
        try {
            Intent intent = new Intent(context, OriginFileActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("secret", secret);
            // The baby and activity ids are sent only when positive, so 0 or negative values leave
            // the extras absent.
            if (bid > 0) {
                intent.putExtra("bid", bid);
            }
            if (id1 > 0) {
                intent.putExtra("actId", id1);
            }
            startActivityForResultSafely(intent, 136);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins ids with "_" between them; one id returns its plain string and an empty or null array
     * returns null. Null elements add no digits. Example: (3, 4, 5) gives "3_4_5".
     */
    private String joinIds(Long... ids) {
        if (ids != null && ids.length > 0) {
            if (ids.length == 1) {
                return String.valueOf(ids[0]);
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    Long id = ids[i];
                    if (id != null) {
                        if (i == ids.length - 1) {
                            builder.append(id);
                        } else {
                            builder.append(id).append("_");
                        }
                    }
                }
                return builder.toString();
            }
        }
        return null;
    }

    /**
     * Splits an underscore-joined string back into longs. A segment that fails to parse is printed
     * and left as 0, for example "12_x_56" gives [12, 0, 56]; an empty input returns null.
     */
    public long[] parseBCameraExtInfo(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            String[] ids = ext.split("_");
            if (ids.length > 0) {
                long[] result = new long[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    try {
                        result[i] = Long.valueOf(ids[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Rewrites an existing timeline activity after an external edit, using the ids in extInfo as
     * bid, activity id and item id. Returns true once the edit is handed to ActivityMgr and the
     * "edit_from_bcamera" broadcast is sent, false when the path is empty, ids are missing, the
     * activity is not found, or it has no item list.
     */
    public boolean editActivityFromBCamera(String filePath, int width, int height, long dateTaken, String extInfo, boolean isVideo) {
        if (!TextUtils.isEmpty(filePath)) {
            long[] ids = parseBCameraExtInfo(extInfo);
            if (ids != null) {
                long bid = ids[0];
                long actId = ids[1];
                long itemId = ids[2];
                // Looks in memory first and then in the database, so activities no longer cached
                // can still be edited.
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
                if (activity == null) {
                    activity = BTEngine.singleton().getActivityMgr().findActivityInDB(actId);
                }
                if (activity != null) {
                    Activity newActivity = new Activity();
                    // A new Activity is built instead of modifying the found one, because
                    // editActivity receives both the old and the new version.
                    List<ActivityItem> activityItems = activity.getItemList();
                    ArrayList<ActivityItem> newItems = new ArrayList<>();
                    if (activityItems != null) {
                        Gson gson = GsonUtil.createGson();
                        for (int i = 0; i < activityItems.size(); i++) {
                            ActivityItem item = activityItems.get(i);
                            if (item == null) {
                                continue;
                            }
                            // In video mode every type-1 item is replaced with the new file,
                            // regardless of itemId; in photo mode only the item whose id equals
                            // itemId is replaced.
                            if (isVideo) {
                                if (item.getType() != null && item.getType().intValue() == 1) {
                                    // The old server file id and secret, when parseable, are kept
                                    // as the original fid and secret of the new local data.
                                    FileData fileData = FileDataUtils.createFileData(item.getData());
                                    Long fid = null;
                                    String secret = null;
                                    if (fileData != null) {
                                        fid = fileData.getFid();
                                        secret = fileData.getSecret();
                                    }
                                    ActivityItem newItem = new ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String fileType = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                                    localFileData.setFilePath(filePath);
                                    localFileData.setSrcFilePath(filePath);
                                    localFileData.setOriFid(fid);
                                    localFileData.setOriSecret(secret);
                                    localFileData.setWidth(width);
                                    localFileData.setHeight(height);
                                    localFileData.setVideoMode(3);
                                    localFileData.setFarm("file");
                                    localFileData.setDateTaken(dateTaken);
                                    newItem.setData(gson.toJson(localFileData));
                                    newItem.setActid(null);
                                    // The replacement keeps the original item id, so the edit
                                    // targets the same slot.
                                    newItem.setItemid(item.getItemid());
                                    newItem.setLocal(1);
                                    newItem.setType(1);
                                    newItems.add(newItem);
                                    MediaCloudFile cloudFile = new MediaCloudFile();
                                    cloudFile.filePath = filePath;
                                    // Registers the new file with the media store helper.
                                    MediaStoreMgr.addMediaStoreId(cloudFile);
                                } else {
                                    // Untouched items are reused by reference and marked as not
                                    // local; this changes them on the found activity too.
                                    item.setLocal(0);
                                    newItems.add(item);
                                }
                            } else if (item.getItemid() != null && item.getItemid().longValue() == itemId) {
                                FileData fileData = FileDataUtils.createFileData(item.getData());
                                // If the old item data cannot be parsed, the item is dropped from
                                // the new list entirely.
                                if (fileData != null) {
                                    ActivityItem newItem = new ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String fileType = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                                    localFileData.setFilePath(Utils.getUploadTempPath(filePath, FileConfig.getUploadActPath()));
                                    localFileData.setSrcFilePath(filePath);
                                    int[] imageSize = BTBitmapUtils.getImageSize(filePath, true);
                                    localFileData.setWidth(imageSize[0]);
                                    localFileData.setHeight(imageSize[1]);
                                    localFileData.setOriFid(fileData.getFid());
                                    localFileData.setOriSecret(fileData.getSecret());
                                    localFileData.setFarm("file");
                                    localFileData.setDateTaken(dateTaken);
                                    newItem.setData(gson.toJson(localFileData));
                                    newItem.setActid(null);
                                    newItem.setItemid(itemId);
                                    newItem.setLocal(1);
                                    newItem.setType(0);
                                    newItems.add(newItem);
                                    MediaCloudFile cloudFile = new MediaCloudFile();
                                    cloudFile.filePath = filePath;
                                    MediaStoreMgr.addMediaStoreId(cloudFile);
                                }
                            } else {
                                item.setLocal(0);
                                newItems.add(item);
                            }
                        }
                        // The count is taken from the rebuilt list, which may be shorter than the
                        // original if an item was dropped.
                        newActivity.setItemNum(newItems.size());
                        newActivity.setItemList(newItems);
                        newActivity.setVisible(activity.getVisible());
                        // Privacy is cleared, unlike visibility, which is copied.
                        newActivity.setPrivacy(null);
                        newActivity.setActid(activity.getActid());
                        newActivity.setDes(activity.getDes());
                        newActivity.setCreateTime(activity.getCreateTime());
                        newActivity.setBID(activity.getBID());
                        newActivity.setOwner(activity.getOwner());
                        newActivity.setActiTime(activity.getActiTime());
                        newActivity.setLocal(1);
                        // A still-local activity keeps its edit marker; an already uploaded one
                        // gets 0.
                        if (ActivityMgr.isLocal(activity)) {
                            newActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        // editActivity is given the activity's year and month; GregorianCalendar
                        // months start at 0, hence the +1, so a March activity passes 3.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(activity.getActiTime());
                        int year = calendar.get(GregorianCalendar.YEAR);
                        int month = calendar.get(GregorianCalendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().editActivity(activity, newActivity, year, month);
                        sendBroadcastSafely(new Intent("edit_from_bcamera"));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same rewrite as editActivityFromBCamera for a class activity keyed by class id, with two
     * differences: lookup is in memory only through LitClassMgr, and photo temp paths go under the
     * upload lit path.
     */
    public boolean editLitActivityFromBCamera(String filePath, int width, int height, long dateTaken, String extInfo, boolean isVideo) {
        if (!TextUtils.isEmpty(filePath)) {
            long[] ids = parseBCameraExtInfo(extInfo);
            // The manager is fetched before the ids are checked, so it is requested even when
            // nothing is edited.
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            if (ids != null) {
                long cid = ids[0];
                long actId = ids[1];
                long itemId = ids[2];
                com.dw.btime.dto.litclass.Activity activity = litClassMgr.findActivity(cid, actId);
                if (activity != null) {
                    com.dw.btime.dto.litclass.Activity newActivity = new com.dw.btime.dto.litclass.Activity();
                    List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
                    ArrayList<com.dw.btime.dto.litclass.ActivityItem> newItems = new ArrayList<>();
                    if (activityItems != null) {
                        Gson gson = GsonUtil.createGson();
                        for (int i = 0; i < activityItems.size(); i++) {
                            com.dw.btime.dto.litclass.ActivityItem item = activityItems.get(i);
                            if (item == null) {
                                continue;
                            }
                            if (isVideo) {
                                if (item.getType() != null && item.getType().intValue() == 1) {
                                    FileData fileData = FileDataUtils.createFileData(item.getData());
                                    Long fid = null;
                                    String secret = null;
                                    if (fileData != null) {
                                        fid = fileData.getFid();
                                        secret = fileData.getSecret();
                                    }
                                    com.dw.btime.dto.litclass.ActivityItem newItem = new com.dw.btime.dto.litclass.ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String fileType = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                                    localFileData.setFilePath(filePath);
                                    localFileData.setSrcFilePath(filePath);
                                    localFileData.setOriFid(fid);
                                    localFileData.setOriSecret(secret);
                                    localFileData.setWidth(width);
                                    localFileData.setHeight(height);
                                    localFileData.setVideoMode(3);
                                    localFileData.setFarm("file");
                                    localFileData.setDateTaken(dateTaken);
                                    newItem.setData(gson.toJson(localFileData));
                                    newItem.setActid(null);
                                    newItem.setItemid(item.getItemid());
                                    newItem.setLocal(1);
                                    newItem.setType(1);
                                    newItems.add(newItem);
                                    MediaCloudFile cloudFile = new MediaCloudFile();
                                    cloudFile.filePath = filePath;
                                    MediaStoreMgr.addMediaStoreId(cloudFile);
                                } else {
                                    item.setLocal(0);
                                    newItems.add(item);
                                }
                            } else if (item.getItemid() != null && item.getItemid().longValue() == itemId) {
                                FileData fileData = FileDataUtils.createFileData(item.getData());
                                if (fileData != null) {
                                    com.dw.btime.dto.litclass.ActivityItem newItem = new com.dw.btime.dto.litclass.ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String fileType = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                                    localFileData.setFilePath(Utils.getUploadTempPath(filePath, FileConfig.getUploadLitPath()));
                                    localFileData.setSrcFilePath(filePath);
                                    int[] imageSize = BTBitmapUtils.getImageSize(filePath, true);
                                    localFileData.setWidth(imageSize[0]);
                                    localFileData.setHeight(imageSize[1]);
                                    localFileData.setOriFid(fileData.getFid());
                                    localFileData.setOriSecret(fileData.getSecret());
                                    localFileData.setFarm("file");
                                    localFileData.setDateTaken(dateTaken);
                                    newItem.setData(gson.toJson(localFileData));
                                    newItem.setActid(null);
                                    newItem.setItemid(itemId);
                                    newItem.setLocal(1);
                                    newItem.setType(0);
                                    newItems.add(newItem);
                                    MediaCloudFile cloudFile = new MediaCloudFile();
                                    cloudFile.filePath = filePath;
                                    MediaStoreMgr.addMediaStoreId(cloudFile);
                                }
                            } else {
                                item.setLocal(0);
                                newItems.add(item);
                            }
                        }
                        newActivity.setItemNum(newItems.size());
                        newActivity.setItemList(newItems);
                        newActivity.setVisible(activity.getVisible());
                        newActivity.setPrivacy(null);
                        newActivity.setActid(activity.getActid());
                        newActivity.setDes(activity.getDes());
                        newActivity.setCreateTime(activity.getCreateTime());
                        newActivity.setCid(activity.getCid());
                        newActivity.setOwner(activity.getOwner());
                        newActivity.setActiTime(activity.getActiTime());
                        newActivity.setLocal(1);
                        if (LitClassUtils.isLocal(activity)) {
                            newActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        GregorianCalendar calendar = new GregorianCalendar();
                        // Class activities store their time as epoch milliseconds, hence
                        // setTimeInMillis instead of setTime.
                        calendar.setTimeInMillis(activity.getActiTime());
                        litClassMgr.editActivity(activity, newActivity, calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1);
                        sendBroadcastSafely(new Intent("edit_from_bcamera"));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Restores an item's data from a given FileData, targeting the first video (type 1) item in
     * video mode or the item with itemId otherwise. Returns whether such an item was found; only
     * then is the edit saved and broadcast.
     */
    public boolean editActivityFromRollBack(FileData fileData, long bid, long actId, long itemId, boolean isVideo) {
        boolean found = false;
        if (fileData == null) {
            return false;
        }
        // Unlike editActivityFromBCamera, there is no database fallback here.
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
        if (activity != null) {
            List<ActivityItem> activityItems = activity.getItemList();
            if (activityItems != null) {
                Gson gson = GsonUtil.createGson();
                for (int i = 0; i < activityItems.size(); i++) {
                    ActivityItem item = activityItems.get(i);
                    if (isVideo) {
                        if (item != null && item.getType() != null && item.getType().intValue() == 1) {
                            // The item is changed in place and the loop stops at the first match,
                            // so in video mode only one video item is restored.
                            item.setData(gson.toJson(fileData));
                            found = true;
                            break;
                        }
                    } else if (item != null && item.getItemid() != null && item.getItemid().longValue() == itemId) {
                        item.setData(gson.toJson(fileData));
                        found = true;
                        break;
                    }
                }
                if (found) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(activity.getActiTime());
                    int year = calendar.get(GregorianCalendar.YEAR);
                    int month = calendar.get(GregorianCalendar.MONTH) + 1;
                    Activity newActivity = new Activity();
                    newActivity.setActid(activity.getActid());
                    newActivity.setActiTime(activity.getActiTime());
                    newActivity.setBID(activity.getBID());
                    newActivity.setCommentList(activity.getCommentList());
                    newActivity.setCommentNum(activity.getCommentNum());
                    newActivity.setCreateTime(activity.getCreateTime());
                    newActivity.setDes(activity.getDes());
                    // The new activity shares the same item list object as the found one, which
                    // already holds the changed item.
                    newActivity.setItemList(activityItems);
                    newActivity.setItemNum(activityItems.size());
                    newActivity.setLocal(1);
                    if (ActivityMgr.isLocal(activity)) {
                        newActivity.setIsEdit(activity.getIsEdit());
                    } else {
                        newActivity.setIsEdit(0);
                    }
                    newActivity.setOwner(activity.getOwner());
                    newActivity.setOwnerName(activity.getOwnerName());
                    newActivity.setPrivacy(null);
                    newActivity.setVisible(activity.getVisible());
                    // This copy also carries comments, owner name, secret and update time, which
                    // the camera edit path does not copy.
                    newActivity.setSecret(activity.getSecret());
                    newActivity.setUpdateTime(activity.getUpdateTime());
                    BTEngine.singleton().getActivityMgr().editActivity(activity, newActivity, year, month);
                    sendBroadcastSafely(new Intent("edit_from_bcamera"));
                }
                return found;
            }
        }
        return found;
    }

    /**
     * Class-activity version of editActivityFromRollBack, looked up through LitClassMgr and keyed
     * by class id.
     */
    public boolean editLitActivityFromRollBack(FileData fileData, long cid, long actId, long itemId, boolean isVideo) {
        boolean found = false;
        if (fileData == null) {
            return false;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity activity = litClassMgr.findActivity(cid, actId);
        if (activity != null) {
            List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
            if (activityItems != null) {
                Gson gson = GsonUtil.createGson();
                for (int i = 0; i < activityItems.size(); i++) {
                    com.dw.btime.dto.litclass.ActivityItem item = activityItems.get(i);
                    if (isVideo) {
                        if (item != null && item.getType() != null && item.getType().intValue() == 1) {
                            item.setData(gson.toJson(fileData));
                            found = true;
                            break;
                        }
                    } else if (item != null && item.getItemid() != null && item.getItemid().longValue() == itemId) {
                        item.setData(gson.toJson(fileData));
                        found = true;
                        break;
                    }
                }
                if (found) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    // The class activity time is epoch milliseconds, read with setTimeInMillis.
                    calendar.setTimeInMillis(activity.getActiTime());
                    int year = calendar.get(GregorianCalendar.YEAR);
                    int month = calendar.get(GregorianCalendar.MONTH) + 1;
                    com.dw.btime.dto.litclass.Activity newActivity = new com.dw.btime.dto.litclass.Activity();
                    newActivity.setActid(activity.getActid());
                    newActivity.setActiTime(activity.getActiTime());
                    newActivity.setCid(activity.getCid());
                    newActivity.setCommentList(activity.getCommentList());
                    newActivity.setCommentNum(activity.getCommentNum());
                    newActivity.setCreateTime(activity.getCreateTime());
                    newActivity.setDes(activity.getDes());
                    newActivity.setItemList(activityItems);
                    newActivity.setItemNum(activityItems.size());
                    newActivity.setLocal(1);
                    if (LitClassUtils.isLocal(activity)) {
                        newActivity.setIsEdit(activity.getIsEdit());
                    } else {
                        newActivity.setIsEdit(0);
                    }
                    newActivity.setOwner(activity.getOwner());
                    newActivity.setOwnerName(activity.getOwnerName());
                    newActivity.setPrivacy(null);
                    newActivity.setVisible(activity.getVisible());
                    newActivity.setSecret(activity.getSecret());
                    newActivity.setUpdateTime(activity.getUpdateTime());
                    litClassMgr.editActivity(activity, newActivity, year, month);
                    sendBroadcastSafely(new Intent("edit_from_bcamera"));
                }
                return found;
            }
        }
        return found;
    }

    /**
     * A run of media that will become one or more activities. burst marks entries taken within two
     * minutes of each other; such groups skip the gap-based splitting and the singleton merging.
     */
    static class PhotoGroup {
        boolean burst;
        List<MediaEntry> entries;
    }

    /**
     * Flattened copy of a MediaParam used during grouping; dateTaken drives every grouping
     * decision.
     */
    static class MediaEntry {
        /**
         * Defaults to 2, the same value groupMediaParams substitutes when a param's quality type
         * is not positive.
         */
        int qualityType = 2;
        String filePath;
        String fileUri;
        long duration;
        int width;
        int height;
        long dateTaken;
        boolean isVideo;
    }

    /**
     * Turns per-day lists into PhotoGroups, separating bursts in days with more than 9 entries.
     * Lists arrive newest first, so lastDate - entry.dateTaken is the non-negative gap to the
     * previous entry. A null input returns null.
     */
    private static ArrayList<PhotoGroup> groupByShooting(ArrayList<ArrayList<MediaEntry>> groupByDay) {
        if (groupByDay != null) {
            ArrayList<PhotoGroup> groups = new ArrayList<>();
            for (ArrayList<MediaEntry> entries : groupByDay) {
                // Days with at most 9 entries stay one non-burst group, with no burst detection at
                // all.
                if (entries.size() <= 9) {
                    PhotoGroup group = new PhotoGroup();
                    group.entries = entries;
                    groups.add(group);
                } else {
                    PhotoGroup group = null;
                    long lastDate = -1;
                    // Example over 10:00, 9:59, 9:30, 9:00, 8:59: the 1-minute gap makes [10:00,
                    // 9:59] a burst; the 29-minute gap opens [9:30]; 9:00 joins it as non-burst;
                    // 8:59 is close to 9:00, so 9:00 moves out into a new burst [9:00, 8:59].
                    for (MediaEntry entry : entries) {
                        if (lastDate == -1) {
                            group = new PhotoGroup();
                            group.entries = new ArrayList<>();
                            groups.add(group);
                        } else {
                            // A gap of more than two minutes (120,000 ms) ends a burst; exactly
                            // two minutes still counts as close.
                            if (lastDate - entry.dateTaken > 2 * 60 * 1000) {
                                // A lone entry followed by a gap fixes the group as non-burst and
                                // it keeps collecting spaced entries.
                                if (group.entries.size() == 1) {
                                    group.burst = false;
                                } else if (group.burst) {
                                    group = new PhotoGroup();
                                    group.entries = new ArrayList<>();
                                    groups.add(group);
                                }
                            } else {
                                // A lone entry followed by a close one turns its group into a
                                // burst.
                                if (group.entries.size() == 1) {
                                    group.burst = true;
                                } else if (!group.burst) {
                                    // A close pair found inside a non-burst group is split off:
                                    // its earlier member moves out of the spaced group and starts
                                    // a new burst together with the current entry.
                                    MediaEntry e = group.entries.remove(group.entries.size() - 1);
                                    group = new PhotoGroup();
                                    group.burst = true;
                                    group.entries = new ArrayList<>();
                                    groups.add(group);
                                    group.entries.add(e);
                                }
                            }
                        }
                        lastDate = entry.dateTaken;
                        // The entry always joins whichever group is current after the decisions
                        // above.
                        group.entries.add(entry);
                    }
                }
            }
            // Second pass: bursts larger than 20 are cut into runs of 20, while non-burst groups
            // pass through unchanged.
            ArrayList<PhotoGroup> newGroups = new ArrayList<>();
            for (PhotoGroup group : groups) {
                if (group.burst) {
                    if (group.entries.size() > 20) {
                        newGroups.addAll(chunkGroups(group.entries));
                    } else {
                        newGroups.add(group);
                    }
                } else {
                    newGroups.add(group);
                }
                BTLog.e("AddPhotoHelper", "groupingByShooting: " + group.burst + ", size = " + group.entries.size());
            }
            return newGroups;
        }
        return null;
    }

    /**
     * Cuts a list into consecutive burst groups of DEFAULT_ACTIVITY_PHOTO_COUNT (20) entries; the
     * last group holds the remainder. Example: 45 entries give groups of 20, 20 and 5. A null list
     * gives an empty result.
     */
    private static ArrayList<PhotoGroup> chunkGroups(List<MediaEntry> mediaEntries) {
        ArrayList<PhotoGroup> groups = new ArrayList<>();
        if (mediaEntries != null) {
            int i = 0;
            PhotoGroup group = null;
            for (MediaEntry entry : mediaEntries) {
                if (i == 0) {
                    group = new PhotoGroup();
                    group.burst = true;
                    group.entries = new ArrayList<>();
                    groups.add(group);
                }
                // i counts entries in the current group; it returns to 0 after the twentieth so
                // the next entry opens a new group.
                if (i++ < DEFAULT_ACTIVITY_PHOTO_COUNT) {
                    group.entries.add(entry);
                }
                if (i == DEFAULT_ACTIVITY_PHOTO_COUNT) {
                    i = 0;
                }
            }
        }
        return groups;
    }

    /**
     * Splits non-burst groups of more than 9 entries wherever two neighbouring entries are six
     * hours or more apart. Bursts, small groups and nulls pass through or are skipped; the result
     * is a new list.
     */
    private static ArrayList<PhotoGroup> splitByTimeGap(ArrayList<PhotoGroup> groups) {
        ArrayList<PhotoGroup> result = new ArrayList<>();
        if (groups != null) {
            for (PhotoGroup group : groups) {
                if (group != null && group.entries != null) {
                    if (group.burst) {
                        result.add(group);
                    } else {
                        if (group.entries.size() > 9) {
                            PhotoGroup subGroup = new PhotoGroup();
                            subGroup.entries = new ArrayList<>();
                            subGroup.entries.add(group.entries.get(0));
                            result.add(subGroup);
                            int size = group.entries.size();
                            long dateTaken = group.entries.get(0).dateTaken;

                            for (int i = 1; i < size; i++) {
                                MediaEntry e = group.entries.get(i);
                                if (e != null) {
                                    // ACTIVITY_RANGE_IN_MILL * 6 is 21,600,000 ms, six hours.
                                    // Example: entries at 20:00, 18:00 and 11:00 split before
                                    // 11:00 because that gap is 7 hours.
                                    if (Math.abs(e.dateTaken - dateTaken) >= ACTIVITY_RANGE_IN_MILL * 6) {
                                        subGroup = new PhotoGroup();
                                        subGroup.entries = new ArrayList<>();
                                        result.add(subGroup);
                                        subGroup.entries.add(e);
                                    } else {
                                        subGroup.entries.add(e);
                                    }
                                    // Gaps are measured to the immediately preceding entry, not to
                                    // the start of the sub-group.
                                    dateTaken = e.dateTaken;
                                }
                            }
                        } else {
                            result.add(group);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs the time-gap split, then splits at the largest gap repeatedly until no non-burst group
     * has more than 18 entries or a pass adds no groups, and finally joins singletons to near
     * neighbours. Example: one non-burst group of 25 might split into 10 and 15, which both pass
     * the size test.
     */
    private static ArrayList<PhotoGroup> mergeGroups(ArrayList<PhotoGroup> list) {
        ArrayList<PhotoGroup> groups1 = splitAtLargestGap(splitByTimeGap(list));
        int l0 = 0;
        int l1 = groups1.size();
        // l0 and l1 are the group counts before and after the last split; equal counts mean no
        // group could be split further, which ends the loop.
        while (true) {
            if (allGroupsSmall(groups1)) {
                break;
            }
            if (l0 > 0 || l1 > 0) {
                if (l1 == l0) {
                    break;
                }
                l0 = groups1.size();
                groups1 = splitAtLargestGap(groups1);
                l1 = groups1.size();
            } else {
                break;
            }
        }
        return mergeSingletons(groups1);
    }

    /**
     * True only when both entries exist and were taken less than six hours apart; a null entry
     * counts as not close.
     */
    private static boolean isCloseInTime(MediaEntry e0, MediaEntry e1) {
        if (e0 != null && e1 !=null) {
            return Math.abs(e0.dateTaken - e1.dateTaken) < ACTIVITY_RANGE_IN_MILL*6;
        }
        return false;
    }

    /**
     * Example: groups [A], [B, C] with A and B three hours apart become one non-burst group [A, B,
     * C]; with a nine-hour gap both stay. Lists of zero or one group are returned as the same
     * object.
     */
    private static ArrayList<PhotoGroup> mergeSingletons(ArrayList<PhotoGroup> groups) {
        // 1、如果时间相近，则合并；2、如果不相近，则保留。3、下一组是burst，则保留当前组;
        ArrayList<PhotoGroup> result = null;
        if (groups != null) {
            int l = groups.size();
            if (groups.size() <= 1) {
                return groups;
            }
            result = new ArrayList<>();
            for (int i = 0; i < l; i++) {
                PhotoGroup g = groups.get(i);
                if (g != null) {
                    if (g.entries.size() == 1) {
                        int k = i + 1;
                        if (k < l) { // 保证下标<l
                            PhotoGroup g1 = groups.get(k);
                            MediaEntry e = g.entries.get(0);
                            if (g1.burst) {
                                result.add(g);
                            } else {
                                MediaEntry e1 = null;
                                if (!g1.entries.isEmpty()) e1 = g1.entries.get(0);
                                if (isCloseInTime(e, e1)) {
                                    PhotoGroup gNew = new PhotoGroup();
                                    gNew.entries = new ArrayList<>();
                                    gNew.entries.addAll(g.entries);
                                    gNew.entries.addAll(g1.entries);
                                    result.add(gNew);
                                    // Skips the neighbour, which is now part of the merged group.
                                    i = k;
                                } else {
                                    result.add(g);
                                }
                            }
                        } else {
                            result.add(g);
                        }
                    } else {
                        result.add(g);
                    }
                }
            }
        }
        // A trailing singleton has no following group to join, so it may instead join the previous
        // non-burst group if that group's first entry is within six hours.
        if (result != null && result.size() > 1) {
            PhotoGroup g0 = result.get(result.size()-1);
            PhotoGroup g1 = result.get(result.size()-2);
            if (g0 != null && g0.entries.size() == 1) {
                MediaEntry e0 = g0.entries.get(0);
                MediaEntry e1 = null;
                if (g1 != null && g1.entries.size() > 0 && !g1.burst) {
                    e1 = g1.entries.get(0);
                }
                if (e0 != null && e1 != null && Math.abs(e0.dateTaken - e1.dateTaken) < ACTIVITY_RANGE_IN_MILL*6) {
                    result.remove(result.size()-1);
                    // Adds to the previous group's existing entry list in place rather than
                    // building a new group.
                    g1.entries.addAll(g0.entries);
                }
            }
        }
        return result;
    }

    /**
     * True when no non-burst group has more than 18 entries (90% of 20); bursts are ignored and a
     * null list counts as small.
     */
    private static boolean allGroupsSmall(ArrayList<PhotoGroup> groups) {
        if (groups != null) {
            for (PhotoGroup group : groups) {
                if (!group.burst && group.entries.size() > DEFAULT_ACTIVITY_PHOTO_COUNT*0.9) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Splits each non-burst group of more than 18 entries once, at the largest gap between
     * neighbours. Example: gaps of 5, 40 and 10 minutes split after the second entry. On equal
     * gaps the first one wins because only a strictly larger gap moves pos.
     */
    private static ArrayList<PhotoGroup> splitAtLargestGap(ArrayList<PhotoGroup> groups) {
        ArrayList<PhotoGroup> result = new ArrayList<>();
        if (groups != null) {
            for (PhotoGroup group : groups) {
                if (group != null && group.entries != null) {
                    if (group.burst) {
                        result.add(group);
                    } else {
                        if (group.entries.size() > DEFAULT_ACTIVITY_PHOTO_COUNT*0.9) {
                            // 找到最大间隔，且按这个间隔拆分；
                            int listSize = group.entries.size();
                            int pos = -1;
                            long diff = -1;
                            for (int i = 0; i < listSize; i++) {
                                if (i+1 < listSize) {
                                    MediaEntry mediaEntry = group.entries.get(i);
                                    MediaEntry mediaEntry1 = group.entries.get(i + 1);
                                    if (mediaEntry != null && mediaEntry1 != null) {
                                        // diff == -1 marks that no pair has been measured yet.
                                        if (diff == -1) {
                                            diff = Math.abs(mediaEntry.dateTaken - mediaEntry1.dateTaken);
                                            pos = i;
                                        } else {
                                            if (Math.abs(mediaEntry.dateTaken - mediaEntry1.dateTaken) > diff) {
                                                diff = Math.abs(mediaEntry.dateTaken - mediaEntry1.dateTaken);
                                                pos = i;
                                            }
                                        }
                                    }
                                }
                            }
                            // pos stays -1 only if no adjacent pair of non-null entries exists, in
                            // which case the group is kept whole.
                            if (pos >= 0) {
                                PhotoGroup subGroup = new PhotoGroup();
                                subGroup.entries = new ArrayList<>();
                                for (int i = 0; i < pos+1; i++) {
                                    subGroup.entries.add(group.entries.get(i));
                                }
                                result.add(subGroup);

                                subGroup = new PhotoGroup();
                                subGroup.entries = new ArrayList<>();
                                for (int i = pos+1; i < listSize; i++) {
                                    subGroup.entries.add(group.entries.get(i));
                                }
                                result.add(subGroup);
                            } else {
                                result.add(group);
                            }
                        } else {
                            result.add(group);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates an empty local timeline activity for a baby with a new id, owned by the current
     * user. When IMediaConfig.worksTag is set, a type-9 TagData item is added first, so callers
     * that insert media at index 0 leave the tag at the end.
     */
    private static Activity buildActivity(long bid,  long timeStamp) {
        Activity activity = new Activity();
        ArrayList<ActivityItem> activityItems = new ArrayList<>();
        if (IMediaConfig.worksTag != null) {
            ActivityItem activityItem = new ActivityItem();
            TagData tagData = new TagData();
            tagData.setName(IMediaConfig.worksTag);
            Gson gson = GsonUtil.createGson();
            activityItem.setData(gson.toJson(tagData));
            activityItem.setType(9);
            activityItem.setActid(null);
            activityItem.setLocal(0);
            activityItems.add(activityItem);
        }
        activity.setItemNum(activityItems.size());
        activity.setItemList(activityItems);

        activity.setActid(ActivityMgr.generateActivityId());
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(bid);
        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());
        // A time of 16 hours after the epoch (57,600,000 ms) or less counts as missing and is
        // replaced by now; for example a dateTaken of 0 gives the current time.
        long basictime = timeStamp <= DEFAULT_ACTIVITY_TIME_IN_MILL ? System.currentTimeMillis() : timeStamp;
        activity.setActiTime(new Date(basictime));
        activity.setLocal(1);
        return activity;
    }

    /**
     * Class counterpart of buildActivity with the same time rule, but without any tag item and
     * with times kept as epoch milliseconds.
     */
    private static com.dw.btime.dto.litclass.Activity buildLitActivity(long cid,  long timeStamp) {
        com.dw.btime.dto.litclass.Activity activity = new com.dw.btime.dto.litclass.Activity();
        ArrayList<com.dw.btime.dto.litclass.ActivityItem> activityItems = new ArrayList<>();
        activity.setItemNum(activityItems.size());
        activity.setItemList(activityItems);

        activity.setActid(LitClassMgr.generateActivityId());
        activity.setCreateTime(System.currentTimeMillis());
        activity.setCid(cid);
        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());
        long basictime = timeStamp <= DEFAULT_ACTIVITY_TIME_IN_MILL ? System.currentTimeMillis() : timeStamp;
        activity.setActiTime(basictime);
        activity.setLocal(1);
        return activity;
    }

    /**
     * Builds one local activity holding a single untrimmed video: start 0, end at the duration,
     * trim values -1 and video mode 2. It is not registered with ActivityMgr.
     */
    public static Activity createVideoActivity(long bid, String filePath, String fileUri, int width, int height, long duration, long dateTaken) {
        Activity activity = buildActivity(bid, dateTaken);
        List<ActivityItem> activityItems = activity.getItemList();
        ActivityItem activityItem = new ActivityItem();
        LocalFileData localFileData = new LocalFileData();
        String fileType = BTFileUtils.getFileType(filePath);
        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
        localFileData.setFilePath(Utils.getUploadTempPath(filePath, FileConfig.getUploadActPath()));
        localFileData.setSrcFilePath(filePath);
        localFileData.setFileUri(fileUri);
        localFileData.setWidth(width);
        localFileData.setHeight(height);
        localFileData.setVideoStartPos(0);
        localFileData.setVideoEndPos((int) duration);
        localFileData.setVideoTrimLeft(-1);
        localFileData.setVideoTrimRight(-1);
        localFileData.setVideoTrimScroll(0);
        localFileData.setFarm("file");
        localFileData.setDateTaken(dateTaken);
        localFileData.setDuration((int) duration);
        localFileData.setVideoMode(2);
        Gson gson = GsonUtil.createGson();
        activityItem.setData(gson.toJson(localFileData));
        activityItem.setActid(null);
        activityItem.setLocal(1);
        activityItem.setType(1);
        // Inserted at index 0 so the video comes before any tag item buildActivity added.
        activityItems.add(0, activityItem);
        activity.setItemNum(activityItems.size());
        String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
        activity.setOwnerName(userName);
        return activity;
    }

    /**
     * Builds one local activity holding a single photo, stored with quality type 2 and the upload
     * temp path as filePath. Returns null when the path or either dimension is null; nothing is
     * registered.
     */
    public static Activity createPhotoActivity(long bid, String filePath, String fileUri, Integer width, Integer height, long dateTaken) {
        if (filePath != null && width != null && height != null) {
            Activity activity = buildActivity(bid, dateTaken);
            List<ActivityItem> activityItems = activity.getItemList();

            ActivityItem activityItem = new ActivityItem();
            LocalFileData localFileData = new LocalFileData();
            localFileData.setQualityType(-1);
            String fileType = BTFileUtils.getFileType(filePath);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
            localFileData.setFilePath(Utils.getUploadTempPath(filePath, FileConfig.getUploadActPath()));
            localFileData.setSrcFilePath(filePath);
            localFileData.setQualityType(2);
            localFileData.setWidth(width);
            localFileData.setHeight(height);
            localFileData.setFarm("file");
            localFileData.setDateTaken(dateTaken);
            localFileData.setFileUri(fileUri);
            Gson gson = GsonUtil.createGson();
            activityItem.setData(gson.toJson(localFileData));
            activityItem.setActid(null);
            activityItem.setLocal(1);
            activityItem.setType(0);
            activityItems.add(activityItem);

            activity.setItemNum(activityItems.size());
            String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
            activity.setOwnerName(userName);
            return activity;
        }
        return null;
    }

    /**
     * Builds one activity with a photo item per FdFile. Every item gets the same dateTaken
     * argument rather than a per-file date, and items are appended after any tag item. A null or
     * empty list returns null.
     */
    public static Activity createPhotoActivity(long bid, List<FdFile> files, long dateTaken) {
        if (files != null && !files.isEmpty()){
            Activity activity = buildActivity(bid, dateTaken);
            List<ActivityItem> activityItems = activity.getItemList();

            for(int i = 0; i < files.size(); i++){
                FdFile fdFile = files.get(i);
                ActivityItem activityItem = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                localFileData.setQualityType(-1);
                String fileType = BTFileUtils.getFileType(fdFile.path);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setFilePath(Utils.getUploadTempPath(fdFile.path, FileConfig.getUploadActPath()));
                localFileData.setSrcFilePath(fdFile.path);
                localFileData.setQualityType(2);
                localFileData.setWidth(fdFile.width);
                localFileData.setHeight(fdFile.height);
                localFileData.setFileUri(fdFile.fileUri);
                localFileData.setFarm("file");
                localFileData.setDateTaken(dateTaken);
                Gson gson = GsonUtil.createGson();
                activityItem.setData(gson.toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(0);
                activityItems.add(activityItem);
            }

            activity.setItemNum(activityItems.size());
            String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
            activity.setOwnerName(userName);
            return activity;
        }
        return null;
    }

    /**
     * Groups photos and videos and turns each group into activities of at most 20 items,
     * optionally registering them as pre-upload activities. Returns null for a null or empty list;
     * note that grouping sorts the caller's list in place.
     */
    public static ArrayList<Activity> createMediaActivities(long bid, List<MediaParam> mediaParams, boolean needSplitVideos, int qualityType, boolean reload) {
        if (mediaParams != null && !mediaParams.isEmpty()) {
            ArrayList<PhotoGroup> groups = groupMediaParams(mediaParams, needSplitVideos);
            ArrayList<Activity> activities = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                Activity activity = null;
                int count = 0;
                PhotoGroup group = groups.get(i);
                if (group != null && group.entries != null) {
                    for (int j = 0; j < group.entries.size(); j++) {
                        MediaEntry entry = group.entries.get(j);
                        // A new activity starts at each group's first entry and after every 20
                        // entries; its time is the dateTaken of the entry that opens it, which
                        // with newest-first ordering is the newest of that chunk. Example: a group
                        // of 45 gives activities of 20, 20 and 5.
                        if (count == 0) {
                            activity = buildActivity(bid, entry.dateTaken);
                            activities.add(activity);
                        } else if (count >= DEFAULT_ACTIVITY_PHOTO_COUNT) {
                            activity = buildActivity(bid, entry.dateTaken);
                            activities.add(activity);
                            count = 0;
                        }
                        List<ActivityItem> activityItems = activity.getItemList();
                        ActivityItem activityItem = new ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        String fileType = BTFileUtils.getFileType(entry.filePath);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                        localFileData.setFilePath(Utils.getUploadTempPath(entry.filePath, FileConfig.getUploadActPath()));
                        localFileData.setSrcFilePath(entry.filePath);
                        localFileData.setWidth(entry.width);
                        localFileData.setHeight(entry.height);
                        localFileData.setFileUri(entry.fileUri);
                        localFileData.setFarm("file");
                        localFileData.setDateTaken(entry.dateTaken);
                        if (entry.isVideo) {
                            localFileData.setVideoStartPos(0);
                            localFileData.setVideoEndPos((int) (entry.duration));
                            localFileData.setDuration((int) (entry.duration));
                            localFileData.setVideoTrimLeft(-1);
                            localFileData.setVideoTrimRight(-1);
                            localFileData.setVideoTrimScroll(0);
                            localFileData.setVideoMode(2);
                            activityItem.setType(1);
                        } else {
                            // A positive qualityType applies to every photo; otherwise each entry
                            // keeps its own, which defaults to 2.
                            if (qualityType > 0) {
                                localFileData.setQualityType(qualityType);
                            } else {
                                localFileData.setQualityType(entry.qualityType);
                            }
                            activityItem.setType(0);
                        }
                        Gson gson = GsonUtil.createGson();
                        activityItem.setData(gson.toJson(localFileData));
                        activityItem.setActid(null);
                        activityItem.setLocal(1);

                        // Inserting each item at the front reverses the newest-first group order,
                        // so items end up oldest first.
                        activityItems.add(0, activityItem);
                        activity.setItemNum(activityItems.size());
                        String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
                        activity.setOwnerName(userName);
                        count++;
                    }
                }
            }
            // Only with reload are the activities added to ActivityMgr's pre-upload list; they are
            // added, not swapped in.
            if(reload) {
                BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
            }
            return activities;
        }
        return null;
    }

    /**
     * Splits sorted params into per-day photo lists and one list per video, then runs the grouping
     * pipeline. A video always starts a new list of its own.
     */
    private static ArrayList<PhotoGroup> groupMediaParams(List<MediaParam> mediaParams, boolean needSplitVideos) {
        ArrayList<ArrayList<MediaEntry>> groupByDay = new ArrayList<>();
        MediaParam lastMediaParam = null;
        ArrayList<MediaEntry> entries = null;
        ArrayList<MediaEntry> videoEntries = null;
        int l = mediaParams.size();
        // Sorts the caller's list in place, newest first, so every later gap test sees descending
        // times.
        Collections.sort(mediaParams, MEDIA_DATE_COMPARATOR);
        for (int i = 0; i < l; i++) {
            MediaParam param;
            boolean isVideo = false;
            if (lastMediaParam == null) {
                param = mediaParams.get(i);
                isVideo = (param.getMineType() == 1);
                if (isVideo) {
                    videoEntries = new ArrayList<>();
                    groupByDay.add(videoEntries);
                } else {
                    entries = new ArrayList<>();
                    groupByDay.add(entries);
                }
            } else {
                param = mediaParams.get(i);
                isVideo = (param.getMineType() == 1);
                // Day changes are measured against the last photo, because lastMediaParam is never
                // set to a video.
                if (isVideo) {
                    videoEntries = new ArrayList<>();
                    groupByDay.add(videoEntries);
                } else if (!BTDateUtils.isTheSameDay(param.getDateTaken(), lastMediaParam.getDateTaken())) {
                    entries = new ArrayList<>();
                    groupByDay.add(entries);
                }
            }
            MediaEntry mediaEntry = new MediaEntry();
            mediaEntry.qualityType = (param.getQualityTYpe() > 0 ? param.getQualityTYpe() : 2);
            mediaEntry.filePath = param.getFilePath();
            if (param.getFileUri() != null) {
                mediaEntry.fileUri = param.getFileUri().toString();
            }
            mediaEntry.duration = param.getDuration();
            mediaEntry.width = param.getWidth();
            mediaEntry.height = param.getHeight();
            mediaEntry.dateTaken = param.getDateTaken();
            if (isVideo) {
                mediaEntry.isVideo = true;
                videoEntries.add(mediaEntry);
            } else {
                entries.add(mediaEntry);
                // Photos that stay on the same day keep appending to the current photo list even
                // when videos were interleaved between them.
                lastMediaParam = param;
            }
        }
        // With splitting, video lists bypass the photo grouping and come first in the result as
        // one-entry groups; without it, videos go through the same pipeline as photos and may be
        // joined to a nearby photo group as singletons.
        if (needSplitVideos) {
            ArrayList<ArrayList<MediaEntry>> videoListList = new ArrayList<>();
            for (ArrayList<MediaEntry> list : groupByDay) {
                if (list != null && !list.isEmpty()) {
                    MediaEntry mediaEntry = list.get(0);
                    if (mediaEntry != null && mediaEntry.isVideo) {
                        videoListList.add(list);
                    }
                }
            }
            groupByDay.removeAll(videoListList);
            ArrayList<PhotoGroup> videoGroupList = new ArrayList<>();
            for (ArrayList<MediaEntry> list : videoListList) {
                PhotoGroup group = new PhotoGroup();
                group.entries = list;
                videoGroupList.add(group);
            }
            ArrayList<PhotoGroup> imgGroupList = mergeGroups(groupByShooting(groupByDay));
            if (imgGroupList != null) {
                videoGroupList.addAll(imgGroupList);
            }
            return videoGroupList;
        } else {
            return mergeGroups(groupByShooting(groupByDay));
        }
    }

    /**
     * Turns params into photo-only activities of at most 20 items and always registers them as
     * pre-upload activities. Every item is type 0, so videos passed here get no video fields.
     */
    public static ArrayList<Activity> createActivities(long bid, List<MediaParam> mediaParams, boolean needSplitVideos, int qualityType) {
        ArrayList<PhotoGroup> groups = groupMediaParamsByDay(mediaParams, needSplitVideos);
        ArrayList<Activity> activities = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            Activity activity = null;
            int count = 0;
            PhotoGroup group = groups.get(i);
            if (group != null && group.entries != null) {
                for (int j = 0; j < group.entries.size(); j++) {
                    MediaEntry entry = group.entries.get(j);
                    if (count == 0) {
                        activity = buildActivity(bid, entry.dateTaken);
                        activities.add(activity);
                    } else if (count >= DEFAULT_ACTIVITY_PHOTO_COUNT) {
                        activity = buildActivity(bid, entry.dateTaken);
                        activities.add(activity);
                        count = 0;
                    }
                    List<ActivityItem> activityItems = activity.getItemList();
                    ActivityItem activityItem = new ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    if (qualityType > 0) {
                        localFileData.setQualityType(qualityType);
                    } else {
                        localFileData.setQualityType(entry.qualityType);
                    }
                    String fileType = BTFileUtils.getFileType(entry.filePath);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                    localFileData.setFilePath(Utils.getUploadTempPath(entry.filePath, FileConfig.getUploadActPath()));
                    localFileData.setSrcFilePath(entry.filePath);
                    localFileData.setFileUri(entry.fileUri);
                    localFileData.setWidth(entry.width);
                    localFileData.setHeight(entry.height);
                    localFileData.setFarm("file");
                    localFileData.setDateTaken(entry.dateTaken);

                    Gson gson = GsonUtil.createGson();
                    activityItem.setData(gson.toJson(localFileData));
                    activityItem.setActid(null);
                    activityItem.setLocal(1);
                    activityItem.setType(0);
                    activityItems.add(0, activityItem);
                    activity.setItemNum(activityItems.size());
                    String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
                    activity.setOwnerName(userName);
                    count++;
                }
            }
        }

        // The list is added to ActivityMgr even when it is empty.
        BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * Groups all params by day with no video distinction, then detects bursts. needSplit adds the
     * gap splitting and singleton merging of mergeGroups.
     */
    private static ArrayList<PhotoGroup> groupMediaParamsByDay(List<MediaParam> mediaParams, boolean needSplit) {
        ArrayList<ArrayList<MediaEntry>> groupByDay = new ArrayList<>();
        MediaParam lastMediaParam = null;
        MediaParam param;
        ArrayList<MediaEntry> entries = null;
        Collections.sort(mediaParams, MEDIA_DATE_COMPARATOR);
        int l = mediaParams.size();
        for (int i = 0; i < l; i++) {
            if (lastMediaParam == null) {
                param = mediaParams.get(i);
                entries = new ArrayList<>();
                groupByDay.add(entries);
            } else {
                param = mediaParams.get(i);
                if (!BTDateUtils.isTheSameDay(param.getDateTaken(), lastMediaParam.getDateTaken())) {
                    entries = new ArrayList<>();
                    groupByDay.add(entries);
                }
            }
            lastMediaParam = param;
            MediaEntry mediaEntry = new MediaEntry();
            mediaEntry.qualityType = (param.getQualityTYpe() > 0 ? param.getQualityTYpe() : 2);
            mediaEntry.filePath = param.getFilePath();
            if (param.getFileUri() != null) {
                mediaEntry.fileUri = param.getFileUri().toString();
            }
            mediaEntry.width = param.getWidth();
            mediaEntry.height = param.getHeight();
            mediaEntry.dateTaken = param.getDateTaken();
            entries.add(mediaEntry);
        }
        ArrayList<PhotoGroup> groups = groupByShooting(groupByDay);
        // Without splitting, a day with many photos can stay one large non-burst group, which the
        // callers then cut every 20 items.
        if (needSplit) {
            return mergeGroups(groups);
        } else {
            return groups;
        }
    }

    /**
     * Builds one activity per video, with no grouping and no sorting, and registers them all as
     * pre-upload activities. Returns null for a null or empty list.
     */
    public static ArrayList<Activity> createVideoActivities(long bid, List<MediaParam> mediaParams) {
        if (mediaParams != null && !mediaParams.isEmpty()) {
            ArrayList<Activity> activities = new ArrayList<>();
            for (MediaParam mediaParam : mediaParams) {
                long dataTaken = mediaParam.getDateTaken();
                String srcFilePath = mediaParam.getFilePath();
                int width = mediaParam.getWidth();
                int height = mediaParam.getHeight();
                long duration = mediaParam.getDuration();
                String fileUri = mediaParam.getFileUri() == null ? null : mediaParam.getFileUri().toString();
                Activity activity = buildActivity(bid, dataTaken);
                List<ActivityItem> activityItems = activity.getItemList();
                ActivityItem activityItem = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                localFileData.setFileUri(fileUri);
                String fileType = BTFileUtils.getFileType(srcFilePath);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setFilePath(Utils.getUploadTempPath(srcFilePath, FileConfig.getUploadActPath()));
                localFileData.setSrcFilePath(srcFilePath);
                localFileData.setWidth(width);
                localFileData.setHeight(height);
                localFileData.setVideoStartPos(0);
                localFileData.setVideoEndPos((int) duration);
                localFileData.setVideoTrimLeft(-1);
                localFileData.setVideoTrimRight(-1);
                localFileData.setVideoTrimScroll(0);
                localFileData.setFarm("file");
                localFileData.setDateTaken(dataTaken);
                localFileData.setDuration((int) duration);
                localFileData.setVideoMode(2);
                Gson gson = GsonUtil.createGson();
                activityItem.setData(gson.toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(1);
                activityItems.add(0, activityItem);
                activity.setItemNum(activityItems.size());
                String userName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity);
                activity.setOwnerName(userName);
                activities.add(activity);
            }
            BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
            return activities;
        }
        return null;
    }

    /**
     * Class version of createActivities: photo items stored under the upload lit path and
     * activities registered with LitClassMgr.
     */
    public static ArrayList<com.dw.btime.dto.litclass.Activity> createLitActivities(long cid, List<MediaParam> mediaParams, boolean needSplitVideos) {
        ArrayList<PhotoGroup> groups = groupMediaParamsByDay(mediaParams, needSplitVideos);
        ArrayList<com.dw.btime.dto.litclass.Activity> activities = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            com.dw.btime.dto.litclass.Activity activity = null;
            int count = 0;
            PhotoGroup group = groups.get(i);
            if (group != null && group.entries != null) {
                for (int j = 0; j < group.entries.size(); j++) {
                    MediaEntry entry = group.entries.get(j);
                    if (count == 0) {
                        activity = buildLitActivity(cid, entry.dateTaken);
                        activities.add(activity);
                    } else if (count >= DEFAULT_ACTIVITY_PHOTO_COUNT) {
                        activity = buildLitActivity(cid, entry.dateTaken);
                        activities.add(activity);
                        count = 0;
                    }
                    List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
                    com.dw.btime.dto.litclass.ActivityItem activityItem = new com.dw.btime.dto.litclass.ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String fileType = BTFileUtils.getFileType(entry.filePath);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                    localFileData.setFilePath(Utils.getUploadTempPath(entry.filePath, FileConfig.getUploadLitPath()));
                    localFileData.setSrcFilePath(entry.filePath);
                    localFileData.setFileUri(entry.fileUri);
                    localFileData.setWidth(entry.width);
                    localFileData.setHeight(entry.height);
                    localFileData.setFarm("file");
                    localFileData.setDateTaken(entry.dateTaken);

                    Gson gson = GsonUtil.createGson();
                    activityItem.setData(gson.toJson(localFileData));
                    activityItem.setActid(null);
                    activityItem.setLocal(1);
                    activityItem.setType(0);
                    activityItems.add(0, activityItem);
                    activity.setItemNum(activityItems.size());
                    // The owner name is the current user's screen name, or null when no user data
                    // is loaded.
                    UserData myUserData = BTEngine.singleton().getUserMgr().getMyUserData();
                    String userName = myUserData != null ? myUserData.getScreenName() : null;
                    activity.setOwnerName(userName);
                    count++;
                }
            }
        }
        BTEngine.singleton().getLitClassMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * Class version of createVideoActivities: one activity per video, registered with LitClassMgr.
     */
    public static ArrayList<com.dw.btime.dto.litclass.Activity> createLitVideoActivities(long cid, List<MediaParam> mediaParams) {
        if (mediaParams != null && !mediaParams.isEmpty()) {
            ArrayList<com.dw.btime.dto.litclass.Activity> activities = new ArrayList<>();
            for (MediaParam mediaParam : mediaParams) {
                long dataTaken = mediaParam.getDateTaken();
                String srcFilePath = mediaParam.getFilePath();
                int width = mediaParam.getWidth();
                int height = mediaParam.getHeight();
                long duration = mediaParam.getDuration();
                String fileUri = mediaParam.getFileUri() == null ? null : mediaParam.getFileUri().toString();
                com.dw.btime.dto.litclass.Activity activity = buildLitActivity(cid, dataTaken);
                List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
                com.dw.btime.dto.litclass.ActivityItem activityItem = new com.dw.btime.dto.litclass.ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String fileType = BTFileUtils.getFileType(srcFilePath);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setFilePath(Utils.getUploadTempPath(srcFilePath, FileConfig.getUploadLitPath()));
                localFileData.setSrcFilePath(srcFilePath);
                localFileData.setFileUri(fileUri);
                localFileData.setWidth(width);
                localFileData.setHeight(height);
                localFileData.setVideoStartPos(0);
                localFileData.setVideoEndPos((int) duration);
                localFileData.setVideoTrimLeft(-1);
                localFileData.setVideoTrimRight(-1);
                localFileData.setVideoTrimScroll(0);
                localFileData.setFarm("file");
                localFileData.setDateTaken(dataTaken);
                localFileData.setDuration((int) duration);
                localFileData.setVideoMode(2);
                Gson gson = GsonUtil.createGson();
                activityItem.setData(gson.toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(1);
                activityItems.add(0, activityItem);
                activity.setItemNum(activityItems.size());
                UserData myUserData = BTEngine.singleton().getUserMgr().getMyUserData();
                String userName = myUserData != null ? myUserData.getScreenName() : null;
                activity.setOwnerName(userName);
                activities.add(activity);
            }
            BTEngine.singleton().getLitClassMgr().addPreUploadActis(activities);
            return activities;
        }
        return null;
    }


    /**
     * Merges activities that share a day key so their photos fill activities of up to 20, then
     * replaces ActivityMgr's pre-upload list with the result. Lists of fewer than two activities
     * are left alone. The list passed in is copied, but the activities and item lists inside it
     * are changed.
     */
    public static void mergeSameDayActivityList(List<Activity> activityList) {
        if (activityList == null || activityList.size() < 2) {
            return;
        }
        List<Activity> activities = new ArrayList<>(activityList);
        LongSparseArray<MergeBucket> buckets = null;
        // Processing follows the reversed order, and the first activity with photos in each day
        // becomes that day's representative.
        Collections.reverse(activities);
        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            // An activity without a time is bucketed under the current time.
            long baseTime = activity.getActiTime() == null ? System.currentTimeMillis() : activity.getActiTime().getTime();
            if (buckets == null) {
                buckets = new LongSparseArray<>();
            }
            long key = BTDateUtils.getCustomTimeInMillis(new Date(baseTime), 0, 0, 0, 0);
            MergeBucket bucket = buckets.get(key);
            if (bucket == null) {
                bucket = new MergeBucket();
                buckets.put(key, bucket);
            }
            if (bucket.activities == null) {
                bucket.activities = new ArrayList<>();
            }
            // Activities with no type-0 items are kept as they are and never merged.
            List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
            if (activityItems == null || activityItems.isEmpty()) {
                bucket.activities.add(activity);
                continue;
            }
            if (bucket.representative == null) {
                fillMergeBucket(bucket, activity);
                continue;
            }
            // An activity whose photos all fit into the representative is not added to
            // bucket.activities, so it disappears from the rebuilt list.
            mergeIntoBucket(bucket, activity);
        }

        if (buckets != null) {
            ArrayList<Activity> newActivityList = new ArrayList<>();
            int size = buckets.size();
            for (int i = 0; i < size; i++) {
                MergeBucket bucket = buckets.valueAt(i);
                if (bucket != null && bucket.activities != null) {
                    newActivityList.addAll(bucket.activities);
                }
            }
            // Buckets come out in key order, so a final sort restores newest-first order.
            Collections.sort(newActivityList, ACTIVITY_COMPARATOR);
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            // Clearing first makes the merged list replace, rather than extend, the pre-upload
            // list.
            activityMgr.clearPreUploadActis();
            activityMgr.addPreUploadActis(newActivityList);
        }
    }

    /**
     * Rebuilds pre-upload activities from the photos of the given ones, regrouping them by day,
     * bursts and gaps, then reapplies visibility to days whose original activities agreed on it.
     * The passed list loses its no-photo activities.
     */
    public static void splitActivityListWithMergedActivityList(long bid, ArrayList<Activity> activityList) {
        if (activityList == null || activityList.isEmpty()) {
            return;
        }
        // Activities without photos are set aside and later added back unchanged.
        ArrayList<Activity> noneActivities = extractNoPhotoActivities(activityList);
        if (activityList.isEmpty()) {
            return;
        }
        LongSparseArray<List<Activity>> dayBuckets = bucketByDay(activityList);
        LongSparseArray<String> dayVisibleMap = null;
        if (dayBuckets != null) {
            for (int i = 0; i < dayBuckets.size(); i++) {
                long key = dayBuckets.keyAt(i);
                List<Activity> dayActivities = dayBuckets.valueAt(i);
                // Days whose activities disagree on visibility get no entry, so the rebuilt
                // activities of that day keep their default.
                String commonVisible = commonVisible(dayActivities);
                if (dayVisibleMap == null) {
                    dayVisibleMap = new LongSparseArray<>();
                }
                if (commonVisible != null) {
                    dayVisibleMap.put(key, commonVisible);
                }
            }
        }
        ArrayList<MediaParam> mediaParams = new ArrayList<>();
        for (Activity activity : activityList) {
            if (activity == null) continue;
            List<MediaParam> mediaParamList = toMediaParams(activity);
            if (mediaParamList != null && !mediaParamList.isEmpty()) {
                mediaParams.addAll(mediaParamList);
            }
        }

        // createActivities also registers its result; that registration is overwritten by the
        // clear and add at the end.
        ArrayList<Activity> newActivityList = createActivities(bid, mediaParams, true, 0);
        newActivityList.addAll(noneActivities);
        Collections.sort(newActivityList, ACTIVITY_COMPARATOR);

        // bucketByDay lists only activities with photo items, so the no-photo activities added
        // back keep their own visibility.
        LongSparseArray<List<Activity>> dayActivityMap = bucketByDay(newActivityList);
        if (dayActivityMap != null && dayVisibleMap != null && dayVisibleMap.size() > 0) {
            for (int i = 0; i < dayActivityMap.size(); i++) {
                long key = dayActivityMap.keyAt(i);
                String visible = dayVisibleMap.get(key);
                if (visible == null) continue;
                List<Activity> dayActivities = dayActivityMap.valueAt(i);
                if (dayActivities != null && !dayActivities.isEmpty()) {
                    for (Activity activity : dayActivities) {
                        activity.setVisible(visible);
                    }
                }
            }
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        activityMgr.clearPreUploadActis();
        activityMgr.addPreUploadActis(newActivityList);
    }

    /**
     * Returns the visibility shared by all activities, or null when any differs or the list is
     * empty. A single activity returns its own value.
     */
    private static String commonVisible(List<Activity> activityList) {
        if (activityList == null || activityList.isEmpty()) {
            return null;
        }
        Activity firstActivity = activityList.get(0);
        String visible = firstActivity.getVisible();
        for (Activity activity : activityList) {
            if (activity == firstActivity) continue;
            if (!TextUtils.equals(visible, activity.getVisible())) {
                return null;
            }
        }
        return visible;
    }

    /**
     * Converts an activity's type-0 items back into MediaParams so they can be regrouped. Items
     * whose data does not parse are skipped, and a missing list returns null.
     */
    private static List<MediaParam> toMediaParams(Activity activity) {
        List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
        if (activityItems == null || activityItems.isEmpty()) {
            return null;
        }

        List<MediaParam> mediaParams = new ArrayList<>();
        for (ActivityItem activityItem : activityItems) {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
            if (localFileData == null) {
                continue;
            }
            MediaParam mediaParam = new MediaParam();
            if (localFileData.getFileUri() != null) {
                try {
                    mediaParam.setFileUri(Uri.parse(localFileData.getFileUri()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean selectOriginal = localFileData.getSelectOri() == null ? false : localFileData.getSelectOri();
            // An item marked as original gets quality 3; otherwise its stored quality, or -1 when
            // missing, which the grouping later turns into 2.
            int qualityType = selectOriginal ? 3 : (localFileData.getQualityType() == null ? -1 : localFileData.getQualityType());
            mediaParam.setDateTaken(V.toLong(localFileData.getDateTaken()));
            mediaParam.setWidth(V.toInt(localFileData.getWidth()));
            mediaParam.setHeight(V.toInt(localFileData.getHeight()));
            mediaParam.setFilePath(localFileData.getSrcFilePath());
            mediaParam.setQualityTYpe(qualityType);
            mediaParams.add(mediaParam);
        }
        return mediaParams;
    }

    /**
     * Moves activities that have no type-0 item out of the list and returns them; the input list
     * is changed.
     */
    private static ArrayList<Activity> extractNoPhotoActivities(ArrayList<Activity> activityList) {
        ArrayList<Activity> noPhotoActivities = new ArrayList<>();
        for (Activity activity : activityList) {
            if (Utils.getActiItem(activity.getItemList(), 0) == null) {
                noPhotoActivities.add(activity);
            }
        }
        if (!noPhotoActivities.isEmpty()) {
            activityList.removeAll(noPhotoActivities);
        }
        return noPhotoActivities;
    }

    /**
     * True when any activity with a non-null type-0 item list carries content beyond photos, as
     * decided by hasMeaningfulContent.
     */
    private static boolean anyMeaningfulContent(List<Activity> activityList) {
        for (Activity activity : activityList) {
            if (activity == null) continue;
            List<ActivityItem> actiItems = Utils.getActiItems(activity.getItemList(), 0);
            if (actiItems == null) continue;
            if (hasMeaningfulContent(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Content beyond photos means a description, sync targets, a location item (type 6) or any
     * type-9 or type-7 item.
     */
    private static boolean hasMeaningfulContent(Activity activity) {
        String des = activity.getDes() == null ? "" : activity.getDes();
        if (!TextUtils.isEmpty(des)) {
            return true;
        }
        List<Long> syncBids = activity.getSyncBids();
        if (syncBids != null && !syncBids.isEmpty()) {
            return true;
        }
        ActivityItem locationItem = Utils.getActiItem(activity.getItemList(), 6);
        if (locationItem != null) {
            return true;
        }
        List<ActivityItem> specialItems = getSpecialItems(activity);
        return specialItems != null && !specialItems.isEmpty();
    }

    /**
     * Despite its name, this checks hasItemFromOtherDay for each activity.
     */
    private static boolean anyHasSpecialItems(List<Activity> activityList) {
        for (Activity activity : activityList) {
            if (activity == null) continue;
            if (hasItemFromOtherDay(activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any photo's dateTaken falls on a different day than the activity time, per
     * BTDateUtils.isTheSameDay. A missing activity time is compared as now, and items without
     * parseable data are skipped.
     */
    private static boolean hasItemFromOtherDay(Activity activity) {
        List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
        if (activityItems == null || activityItems.isEmpty()) {
            return false;
        }
        long activityDay = activity.getActiTime() == null ? System.currentTimeMillis() : activity.getActiTime().getTime();
        for (ActivityItem activityItem : activityItems) {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
            if (localFileData == null) continue;
            long dateTaken = V.toLong(localFileData.getDateTaken());
            if (!BTDateUtils.isTheSameDay(activityDay, dateTaken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups activities by the day key from BTDateUtils.getCustomTimeInMillis(time, 0, 0, 0, 0).
     * Returns null when no non-null activity exists.
     */
    private static LongSparseArray<List<Activity>> bucketByDay(List<Activity> activityList) {
        LongSparseArray<List<Activity>> buckets = null;
        for (Activity activity : activityList) {
            if (activity == null) continue;
            long baseTime = activity.getActiTime() == null ? System.currentTimeMillis() : activity.getActiTime().getTime();
            if (buckets == null) {
                buckets = new LongSparseArray<>();
            }
            long key = BTDateUtils.getCustomTimeInMillis(new Date(baseTime), 0, 0, 0, 0);
            List<Activity> activities = buckets.get(key);
            if (activities == null) {
                activities = new ArrayList<>();
                buckets.put(key, activities);
            }
            // The bucket is created before this check, so a day with only no-photo activities maps
            // to an empty list.
            List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
            if (activityItems == null || activityItems.isEmpty()) {
                continue;
            }
            activities.add(activity);
        }
        return buckets;
    }

    /**
     * Checks the current pre-upload list and reports true when any activity carries content beyond
     * photos, any photo lies on another day than its activity, or any day mixes visibility values.
     */
    public static boolean isDiffInSplit() {
        List<Activity> activityList = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        if (activityList == null || activityList.isEmpty()) {
            return false;
        }
        if (anyMeaningfulContent(activityList)) {
            return true;
        }
        if (anyHasSpecialItems(activityList)) {
            return true;
        }
        LongSparseArray<List<Activity>> dayBuckets = bucketByDay(activityList);
        if (dayBuckets == null) return false;
        for (int i = 0; i < dayBuckets.size(); i++) {
            List<Activity> dayActivities = dayBuckets.valueAt(i);
            if (hasDifferentVisible(dayActivities)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least two activities exist and any visibility differs from the first.
     */
    private static boolean hasDifferentVisible(List<Activity> activityList) {
        if (activityList == null || activityList.size() < 2) {
            return false;
        }
        Activity firstActivity = activityList.get(0);
        String visible = firstActivity.getVisible();
        for (Activity activity : activityList) {
            if (activity == firstActivity) continue;
            if (!TextUtils.equals(visible, activity.getVisible())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the activity the bucket's representative and resets every shared field to its values,
     * so later comparisons start from this activity.
     */
    private static void fillMergeBucket(MergeBucket bucket, Activity activity) {
        bucket.representative = activity;
        bucket.actiTime = activity.getActiTime();
        bucket.description = activity.getDes();
        bucket.syncBids = activity.getSyncBids();
        bucket.visible = activity.getVisible();
        bucket.specialItem = Utils.getActiItem(activity.getItemList(), 6);
        bucket.specialItems = getSpecialItems(activity);

        bucket.activities.add(activity);
    }

    /**
     * Collects type-9 and type-7 items. Returns null, not an empty list, when there are none; both
     * null and "no matches" therefore serialize to the same JSON when compared.
     */
    private static List<ActivityItem> getSpecialItems(Activity activity) {
        List<ActivityItem> specialItems = null;
        if (activity.getItemList() == null || activity.getItemList().isEmpty()) {
            return specialItems;
        }
        for (ActivityItem activityItem : activity.getItemList()) {
            if (activityItem == null || activityItem.getType() == null) {
                continue;
            }
            if (activityItem.getType() == 9
                    || activityItem.getType() == 7) {
                if (specialItems == null) {
                    specialItems = new ArrayList<>();
                }
                specialItems.add(activityItem);
            }
        }
        return specialItems;
    }

    /**
     * Folds one activity into the day's bucket. Shared fields that disagree become null. Photos
     * then fill the representative up to 20, and the activity becomes the new representative if
     * photos remain or the representative was already full.
     */
    private static void mergeIntoBucket(MergeBucket bucket, Activity activity) {
        if (bucket.actiTime == null) {
            bucket.actiTime = activity.getActiTime();
        }
        // Once any activity differs, the field stays null for the rest of the bucket, because null
        // never equals a later non-null value.
        if (!TextUtils.equals(bucket.description, activity.getDes())) {
            bucket.description = null;
        }
        Gson gson = GsonUtil.createGson();
        List<Long> syncBids = activity.getSyncBids();
        // List fields are compared by their JSON text, so equal content in equal order counts as
        // the same.
        if (!TextUtils.equals(gson.toJson(bucket.syncBids), gson.toJson(syncBids))) {
            bucket.syncBids = null;
        }
        if (!TextUtils.equals(bucket.visible, activity.getVisible())) {
            bucket.visible = null;
        }
        ActivityItem activityItem = Utils.getActiItem(activity.getItemList(), 6);
        if (!isSameLocation(activityItem, bucket.specialItem)) {
            bucket.specialItem = null;
        }
        List<ActivityItem> specialItems = getSpecialItems(activity);
        if (!TextUtils.equals(gson.toJson(bucket.specialItems), gson.toJson(specialItems))) {
            bucket.specialItems = null;
        }

        // The representative always has photos because only such activities are passed to
        // fillMergeBucket; the empty fallback just provides a size of 0.
        List<ActivityItem> activityItems = Utils.getActiItems(bucket.representative.getItemList(), 0);
        List<ActivityItem> newActiItems = Utils.getActiItems(activity.getItemList(), 0);
        if (ArrayUtils.isEmpty(activityItems)) {
            activityItems = new ArrayList<>(newActiItems.size());
        }
        // Example: a representative with 15 photos and an activity with 8 moves 5, reaching 20;
        // the other 3 stay and their activity becomes the representative.
        if (activityItems.size() < DEFAULT_ACTIVITY_PHOTO_COUNT) {
            List<ActivityItem> items = new ArrayList<>();
            for (ActivityItem item : newActiItems) {
                items.add(item);
                // The break comes after adding, so the moved count is exactly what reaches 20.
                if (activityItems.size() + items.size() >= DEFAULT_ACTIVITY_PHOTO_COUNT) {
                    break;
                }
            }
            List<ActivityItem> activityItemList = bucket.representative.getItemList();
            if (activityItemList != null && items.size() > 0) {
                activityItemList.addAll(items);
            }
            bucket.representative.setActiTime(bucket.actiTime);
            bucket.representative.setDes(bucket.description);
            bucket.representative.setSyncBids(bucket.syncBids);
            bucket.representative.setVisible(bucket.visible);
            // Location and special items are replaced by the bucket's agreed versions; when the
            // bucket's value is null they are removed.
            removeItemsOfType(activityItemList, 6);
            if (activityItemList != null && bucket.specialItem != null) {
                activityItemList.add(bucket.specialItem);
            }
            removeItemsOfType(activityItemList, 9);
            removeItemsOfType(activityItemList, 7);
            if (activityItemList != null && bucket.specialItems != null) {
                activityItemList.addAll(bucket.specialItems);
            }
            // newActiItems is pruned separately from the activity's own item list, which loses the
            // moved items in the next step.
            newActiItems.removeAll(items);
            if (newActiItems.size() > 0) {
                List<ActivityItem> activityItemList2 = activity.getItemList();
                if (activityItemList2 != null && items.size() > 0) {
                    activityItemList2.removeAll(items);
                }
                // The partly merged activity keeps its remaining photos and becomes the target for
                // the rest of the day.
                fillMergeBucket(bucket, activity);
            }
            return;
        }

        // A representative that already holds 20 photos is replaced by this activity, which stays
        // whole.
        fillMergeBucket(bucket, activity);
    }

    /**
     * Collects matches first and removes them afterwards, avoiding modification of the list during
     * iteration.
     */
    private static void removeItemsOfType(List<ActivityItem> activityItems, int type) {
        if (activityItems == null || activityItems.isEmpty()) {
            return;
        }
        List<ActivityItem> toRemove = new ArrayList<>();
        for (ActivityItem activityItem : activityItems) {
            if (activityItem == null || activityItem.getType() == null) continue;
            if (activityItem.getType() == type) {
                toRemove.add(activityItem);
            }
        }
        if (toRemove.size() > 0) {
            activityItems.removeAll(toRemove);
        }
    }

    /**
     * Reads an item's data as LocationData; any failure, including a null item, is printed and
     * yields null.
     */
    private static LocationData parseLocation(ActivityItem activityItem) {
        LocationData activityLocationData = null;
        try {
            Gson gson = GsonUtil.createGson();
            activityLocationData = gson.fromJson((activityItem.getData()), LocationData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityLocationData;
    }

    /**
     * Two items match when their full JSON is equal, which includes both being null, or when both
     * parse as locations with the same name.
     */
    private static boolean isSameLocation(ActivityItem item0, ActivityItem item1) {
        Gson gson = GsonUtil.createGson();
        try {
            // gson.toJson(null) gives "null", so two absent items compare equal here.
            if (TextUtils.equals(gson.toJson(item0), gson.toJson(item1))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationData locationData0 = parseLocation(item0);
        LocationData locationData1 = parseLocation(item1);
        if (locationData0 == null || locationData1 == null) {
            return false;
        }
        return TextUtils.equals(locationData0.getName(), locationData1.getName());
    }

    /**
     * Deep copies the list through a Gson round trip; returns null if serialization or parsing
     * throws.
     */
    public static ArrayList<Activity> cloneActivityList(ArrayList<Activity> activityList) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(activityList);
            return gson.fromJson(json, new TypeToken<ArrayList<Activity>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Buckets the pre-upload activities by day, as bucketByDay does, and reports true when any day
     * has two or more photo activities that differ in description, sync targets, visibility,
     * location or special items.
     */
    public static boolean isDiffInMergeDay() {
        List<Activity> activityList = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        if (activityList == null || activityList.isEmpty()) {
            return false;
        }
        LongSparseArray<List<Activity>> buckets = null;
        for (Activity activity : activityList) {
            if (activity == null) continue;
            long baseTime = activity.getActiTime() == null ? System.currentTimeMillis() : activity.getActiTime().getTime();
            if (buckets == null) {
                buckets = new LongSparseArray<>();
            }
            long key = BTDateUtils.getCustomTimeInMillis(new Date(baseTime), 0, 0, 0, 0);
            List<Activity> activities = buckets.get(key);
            if (activities == null) {
                activities = new ArrayList<>();
                buckets.put(key, activities);
            }
            List<ActivityItem> activityItems = Utils.getActiItems(activity.getItemList(), 0);
            if (activityItems == null || activityItems.isEmpty()) {
                continue;
            }
            activities.add(activity);
        }
        if (buckets == null) {
            return false;
        }
        for (int i = 0; i < buckets.size(); i++) {
            List<Activity> activities = buckets.valueAt(i);
            if (allGroupsDiffInDay(activities)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Despite its name, returns true as soon as any activity differs from the first in one of the
     * compared fields. A missing description is treated as empty.
     */
    private static boolean allGroupsDiffInDay(List<Activity> activities) {
        if (activities == null || activities.size() < 2) {
            return false;
        }
        Gson gson = GsonUtil.createGson();
        Activity firstActivity = activities.get(0);
        String des = firstActivity.getDes() == null ? "" : firstActivity.getDes();
        List<Long> syncBids = firstActivity.getSyncBids();
        String visible = firstActivity.getVisible();
        ActivityItem specialItem = Utils.getActiItem(firstActivity.getItemList(), 6);
        List<ActivityItem> specialItems = getSpecialItems(firstActivity);
        for (Activity activity : activities) {
            if (activity == firstActivity) continue;
            String otherDes = activity.getDes() == null ? "" : activity.getDes();
            if (!TextUtils.equals(des, otherDes)) {
                return true;
            }
            List<Long> otherSyncBids = activity.getSyncBids();
            if (!TextUtils.equals(gson.toJson(syncBids), gson.toJson(otherSyncBids))) {
                return true;
            }
            if (!TextUtils.equals(visible, activity.getVisible())) {
                return true;
            }
            ActivityItem otherSpecialItem = Utils.getActiItem(activity.getItemList(), 6);
            if (!isSameLocation(otherSpecialItem, specialItem)) {
                return true;
            }
            List<ActivityItem> otherSpecialItems = getSpecialItems(activity);
            if (!TextUtils.equals(gson.toJson(specialItems), gson.toJson(otherSpecialItems))) {
                return true;
            }
        }

        return false;
    }

    /**
     * && binds tighter than ||, so this is: a description, or a type-2 item, or a non-empty type-0
     * item list.
     */
    public static boolean hasContent(Activity act) {
        return act != null && (!TextUtils.isEmpty(act.getDes()) || Utils.getActiItem(act.getItemList(), 2) != null
                || Utils.getActiItems(act.getItemList(), 0) != null
                && Utils.getActiItems(act.getItemList(), 0).size() > 0);
    }

    /**
     * Class version of hasContent; the photo test requires a type-0 item to exist and the type-0
     * list to be non-empty.
     */
    public static boolean hasLitContent(com.dw.btime.dto.litclass.Activity act) {
        return act != null && (!TextUtils.isEmpty(act.getDes()) || LitClassUtils.getLitActiItem(act.getItemList(), 2) != null
                || LitClassUtils.getLitActiItem(act.getItemList(), 0) != null
                && LitClassUtils.getLitActiItems(act.getItemList(), 0).size() > 0);
    }

    /**
     * Builds a local photo item from a path or URI; returns null when both are null. The temp path
     * sits under the upload act path.
     */
    public static ActivityItem makeActivityItem(String filePath, String fileUri, int qualityType, int width, int height, long dateTaken) {
        ActivityItem actItem = null;
        if (filePath != null || fileUri != null) {
            actItem = new ActivityItem();
            LocalFileData data = new LocalFileData();
            data.setQualityType(qualityType);
            String fileType = BTFileUtils.getFileType(filePath);
            data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
            data.setFilePath(Utils.getUploadTempPath(filePath, FileConfig.getUploadActPath()));
            data.setSrcFilePath(filePath);
            data.setFileUri(fileUri);
            data.setWidth(width);
            data.setHeight(height);
            data.setFarm("file");
            data.setDateTaken(dateTaken);
            Gson gson = GsonUtil.createGson();
            actItem.setData(gson.toJson(data));
            actItem.setActid(null);
            actItem.setLocal(1);
            actItem.setType(0);
        }
        return actItem;
    }

    /**
     * Reuses existing serialized file data with a new quality type. If the data does not parse,
     * the item's data becomes the JSON text "null".
     */
    public static ActivityItem makeActivityItem(String gsonData, int qualityType) {
        ActivityItem actItem = new ActivityItem();
        LocalFileData data = FileDataUtils.createLocalFileData(gsonData);
        if (data != null) {
            data.setQualityType(qualityType);
        }
        Gson gson = GsonUtil.createGson();
        actItem.setData(gson.toJson(data));
        actItem.setActid(null);
        actItem.setLocal(1);
        actItem.setType(0);
        return actItem;
    }

    /**
     * Prefers the param's serialized data; otherwise uses the param's size when both sides are
     * positive, else reads the size through BTBitmapUtils from the path or URI.
     */
    public static ActivityItem makeActivityItem(Context context, LargeViewParam param, int qualityType) {
        if (!TextUtils.isEmpty(param.gsonData)) {
            return makeActivityItem(param.gsonData, qualityType);
        }

        int width;
        int height;
        if (param.width > 0 && param.height > 0) {
            width = param.width;
            height = param.height;
        } else {
            int[] wh = BTBitmapUtils.getImageSize(context, param.filePath, param.fileUri == null ? null : Uri.parse(param.fileUri), true);
            width = wh[0];
            height = wh[1];
        }
        return makeActivityItem(param.filePath, param.fileUri, qualityType, width, height, param.dateTaken);
    }

    /**
     * Stores the given data string unchanged, without parsing it or setting a quality type.
     */
    public static com.dw.btime.dto.litclass.ActivityItem makeLitActivityItem(String gsonData) {
        com.dw.btime.dto.litclass.ActivityItem actItem = new com.dw.btime.dto.litclass.ActivityItem();
        actItem.setData(gsonData);
        actItem.setActid(null);
        actItem.setLocal(1);
        actItem.setType(0);
        return actItem;
    }

    /**
     * Class counterpart of the LargeViewParam overload, with the same size fallback.
     */
    public static com.dw.btime.dto.litclass.ActivityItem makeLitActivityItem(Context context,LargeViewParam param) {
        if (!TextUtils.isEmpty(param.gsonData)) {
            return makeLitActivityItem(param.gsonData);
        }

        int width;
        int height;
        if (param.width > 0 && param.height > 0) {
            width = param.width;
            height = param.height;
        } else {
            int[] wh = BTBitmapUtils.getImageSize(context,param.filePath, param.fileUri == null ? null : Uri.parse(param.fileUri), true);
            width = wh[0];
            height = wh[1];
        }
        return makeLitActivityItem(param.filePath, param.fileUri, width, height, param.dateTaken);
    }

    /**
     * Builds a class photo item under the upload lit path, using ConfigUtils for the temp path;
     * returns null when path and URI are both null.
     */
    public static com.dw.btime.dto.litclass.ActivityItem makeLitActivityItem(String filePath, String fileUri, int width, int height, long dateTaken) {
        if (filePath != null || fileUri != null) {
            com.dw.btime.dto.litclass.ActivityItem actItem = new com.dw.btime.dto.litclass.ActivityItem();
            LocalFileData data = new LocalFileData();
            String fileType = BTFileUtils.getFileType(filePath);
            data.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
            data.setFilePath(ConfigUtils.getUploadTempPath(filePath, FileConfig.getUploadLitPath()));
            data.setSrcFilePath(filePath);
            data.setWidth(width);
            data.setHeight(height);
            data.setFarm("file");
            data.setDateTaken(dateTaken);
            Gson gson = GsonUtil.createGson();
            actItem.setData(gson.toJson(data));
            actItem.setActid(null);
            actItem.setLocal(1);
            actItem.setType(0);
            return actItem;
        }
        return null;
    }

    /**
     * Removes all type-0 items from the list and returns them; a null list gives an empty result.
     */
    public static List<ActivityItem> removeAllPhotoItem(List<ActivityItem> items) {
        List<ActivityItem> removeItem = new ArrayList<>();
        if (items != null) {
            int length = items.size();
            for (int i = length - 1; i >= 0; i--) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null) {
                    if (item.getType() == 0) {
                        removeItem.add(item);
                    }
                }
            }
            items.removeAll(removeItem);
        }
        return removeItem;
    }

    /**
     * Removes type-0 items by index, walking backwards so earlier indices stay valid after each
     * removal.
     */
    public static void removeAllLitPhotoItem(List<com.dw.btime.dto.litclass.ActivityItem> items) {
        if (items != null) {
            int length = items.size();
            for (int i = length - 1; i >= 0; i--) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null) {
                    if (item.getType() == 0) {
                        items.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 57,600,000 ms; activity times at or below it are treated as missing by buildActivity and
     * buildLitActivity.
     */
    private static final int DEFAULT_ACTIVITY_TIME_IN_MILL = 16 * 60 * 60 * 1000;
    /**
     * One hour in ms; the grouping code uses six times this, 21,600,000 ms, as its time window.
     */
    private static final int ACTIVITY_RANGE_IN_MILL = 60 * 60 * 1000;
    /**
     * Maximum photos per created or merged activity; 90% of it, 18, is the size limit for
     * non-burst groups.
     */
    private static final int DEFAULT_ACTIVITY_PHOTO_COUNT = 20;

    /**
     * Orders params newest first by dateTaken; the grouping code relies on this order when it
     * subtracts a later entry's time from an earlier one.
     */
    private static final Comparator<MediaParam> MEDIA_DATE_COMPARATOR = new Comparator<MediaParam>() {
        @Override
        public int compare(MediaParam o1, MediaParam o2) {
            if (o1.getDateTaken() > o2.getDateTaken()) {
                return -1;
            } else if (o1.getDateTaken() < o2.getDateTaken()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Orders activities newest first by activity time; a null activity compares as equal to
     * anything.
     */
    public static final Comparator<Activity> ACTIVITY_COMPARATOR = new Comparator<Activity>() {
        @Override
        public int compare(Activity lhs, Activity rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            } else {
                if (lhs.getActiTime().before(rhs.getActiTime())) {
                    return 1;
                } else if (lhs.getActiTime().after(rhs.getActiTime())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Per-day state used when merging activities of the same day.
     */
    static class MergeBucket {
        /**
         * The activities that survive for this day, in processing order.
         */
        public List<Activity> activities;
        /**
         * The activity currently receiving merged photos.
         */
        public Activity representative;
        /**
         * Description shared by every activity merged so far, or null once any differs.
         */
        public String description;
        /**
         * Sync targets shared by all merged activities, compared as JSON, or null once any
         * differs.
         */
        public List<Long> syncBids;
        /**
         * Visibility shared by all merged activities, or null once any differs.
         */
        public String visible;
        public ActivityItem specialItem;  //location item (type 6)
        public List<ActivityItem> specialItems;  //items of type 9 and 7
        /**
         * Time of the representative when filled; mergeIntoBucket writes it back onto the
         * representative.
         */
        public Date actiTime;
    }

    /**
     * Recovers the context from the fragment if it was lost; exceptions while sending are printed
     * and not rethrown.
     */
    private void sendBroadcastSafely(Intent intent) {
        if (context == null) {
            if (fragment != null) {
                context = fragment.getContext();
            }
        }
        if (context != null) {
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches through the fragment when set, else through an Activity context; with neither,
     * nothing happens. Exceptions are printed and not rethrown.
     */
    private void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context != null && context instanceof android.app.Activity) {
                    android.app.Activity activity = (android.app.Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
