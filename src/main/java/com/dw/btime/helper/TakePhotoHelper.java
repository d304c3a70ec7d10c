/*
 * Drives the flow for picking a new avatar or cover image for a host screen: it shows a choice
 * dialog, opens the camera, the local picker or the cloud album, sends the picked image to a
 * square crop screen, and uploads the cropped file. The host creates it with an Activity or a
 * Fragment, calls initFile to set the output paths, and forwards its activity results to
 * onActivityResult and its permission denials to onPermissionsDenied. Request codes tie each step
 * to the next: a pick result starts a crop, and a crop result starts the upload. Upload callbacks
 * are posted to the main handler, and the stored upload ids decide which callbacks still count.
 */
package com.dw.btime.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.TempVar;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.FileUtils;
import com.dw.router.QbbRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one avatar and one cover pipeline side by side. Upload ids, file paths and JSON results
 * are kept per kind, and the TakePhotoAction passed into each call gets the results back.
 */
public class TakePhotoHelper {
    /**
     * Avatar request codes are in the 3000s and cover codes in the 4000s. TAKE_PHOTO_* is used for
     * local picker results, TAKE_CAPTURE_* for camera results, CROP_* for crop results, and
     * TAKE_ALBUM_* for cloud album results.
     */
    public static final int TAKE_PHOTO_FOR_AVATAR = 3001;
    public static final int TAKE_CAPTURE_FOR_AVATAR = 3002;
    public static final int CROP_CAPTURE_FOR_AVATAR = 3003;
    public static final int TAKE_ALBUM_PHOTO_FOR_AVATAR = 3004;
    /**
     * Passed to PermissionTool when asking for the camera permission for an avatar, and handed
     * back to onPermissionsDenied.
     */
    public static final int REQUEST_CAMERA_AVATAR = 43775;

    /**
     * Cover codes mirror the avatar codes one to one, and onActivityResult dispatches on them in
     * the same way.
     */
    public static final int TAKE_PHOTO_FOR_COVER = 4001;
    public static final int TAKE_CAPTURE_FOR_COVER = 4003;
    public static final int CROP_CAPTURE_FOR_COVER = 4004;
    public static final int TAKE_ALBUM_PHOTO_FOR_COVER = 4007;
    public static final int REQUEST_CAMERA_COVER = 48093;

    /**
     * Exactly one of activity and fragment is set, depending on the constructor used. Every launch
     * prefers activity and falls back to fragment.
     */
    private Activity activity;
    private Fragment fragment;

    /**
     * Absolute paths of the crop output files. startCrop writes to them and the upload methods
     * read them, so initFile must set them before a crop is started.
     */
    private String avatarFilePath;
    private String coverFilePath;
    /**
     * Id of the upload in flight, or 0 when none is. A nonzero value in one kind blocks an upload
     * of the other kind, and callbacks whose id does not match are ignored.
     */
    private int avatarUploadId = 0;
    private int coverUploadId = 0;
    /**
     * Pixel sizes used to decode the cropped bitmaps for preview; initSizes sets them once at
     * construction.
     */
    private int avatarWidth;
    private int avatarHeight;
    private int coverWidth;
    private int coverHeight;

    /**
     * Gson JSON of the FileData returned by a successful upload, handed to the host through the
     * update callbacks.
     */
    private String avatarJson;
    private String coverJson;
    /**
     * State of the pending camera request. permissionObjs holds what is still missing after the
     * last check, and rationaleShown limits the rationale dialog to once per request.
     */
    private PermissionObj cameraPermission;
    private List<PermissionObj> permissionObjs;
    private boolean rationaleShown;
    public TakePhotoHelper(Activity activity) {
        this.activity = activity;
        initSizes();
    }

    public TakePhotoHelper(Fragment fragment) {
        this.fragment = fragment;
        initSizes();
    }
    
    /**
     * Falls back to the application instance when no context is available, for example when a
     * fragment is not attached yet, so the sizes are still read.
     */
    private void initSizes() {
        Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        if (context == null) {
            context = LifeApplication.instance;
        }
        if (context != null) {
            avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
            avatarHeight = context.getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);
            // The cover is square at screen width: on a 1080 px wide screen it is decoded at 1080
            // x 1080.
            coverWidth = BTScreenUtils.getScreenWidth(context);
            coverHeight = coverWidth;
        }
    }
    
    /**
     * Deletes any leftover avatar.jpg and cover.jpg in the image cache dir and records their
     * paths. A stale file therefore can't pass the existence check in the upload step when the
     * crop writes nothing.
     */
    public void initFile() {
        File imageFile = new File(FileConfig.getImageCacheDir(), "avatar.jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        this.avatarFilePath = imageFile.getAbsolutePath();
        imageFile = new File(FileConfig.getImageCacheDir(), "cover.jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        this.coverFilePath = imageFile.getAbsolutePath();
    }
    
    /**
     * Sets only the avatar path; the cover path keeps whatever initFile set.
     */
    public void restoreFile(String imageFilePath) {
        this.avatarFilePath = imageFilePath;
    }

    /**
     * Shows the avatar menu and routes a click by item type and by the two flags. The flags must
     * match the types the caller passed: a type that has no case for the current flag combination
     * does nothing.
     */
    public void showAvatarDlg(final TakePhotoAction action, final boolean showOptions, final boolean showLargeOption, final int[] types,
                              final String[] values, final String title, final long bid, final boolean isVideoAllowed, final OnSelectedLargeListener listener) {
        // With no labels no dialog is shown; types is not checked here.
        if (null == values) return;
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(title)
                .withTypes(types)
                .withValues(values)
                .build();
        DWDialog.showListDialogV2(action.getActivityAction(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemType) {
                // With showOptions, camera, local picker and cloud album each log an event and
                // then start their flow. The large-view type is handled only when showLargeOption
                // is also set.
                if (showOptions) {
                    if (showLargeOption) {
                        switch (itemType) {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                action.addLogAction("Choose_Avatar_Camera", null, null);
                                requestCameraPermission(action, true);
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                action.addLogAction("Choose_Avatar_Gallery", null, null);
                                chooseFromGallery(action, true);
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                action.addLogAction("Choose_Avatar_Album", null, null);
                                pickFromCloudAlbum(action, bid, isVideoAllowed);
                                break;
                            case IListDialogConst.S_TYPE_LARGE_VIEW:
                                if (listener != null) {
                                    listener.onSelectedLarge();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (itemType) {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                action.addLogAction("Choose_Avatar_Camera", null, null);
                                requestCameraPermission(action, true);
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                action.addLogAction("Choose_Avatar_Gallery", null, null);
                                chooseFromGallery(action, true);
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                action.addLogAction("Choose_Avatar_Album", null, null);
                                pickFromCloudAlbum(action, bid, isVideoAllowed);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (showLargeOption) {
                    switch (itemType) {
                        case 513:
                            if (listener != null) {
                                listener.onSelectedLarge();
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Same routing as the avatar menu but for the cover: no flags, no log events, and the cloud
     * album path goes through takeCoverFromCloudAlbum with the cover size.
     */
    public void showCoverDlg(final TakePhotoAction action, final int[] types, final String[] values, final OnSelectedLargeListener listener) {
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(action.getActivityAction().getString(R.string.str_babyinfo_set_cover))
                .withTypes(types)
                .withValues(values)
                .build();
        DWDialog.showListDialogV2(action.getActivityAction(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemType) {
                switch (itemType) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO:
                        requestCameraPermission(action, false);
                        break;
                    case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                        chooseFromGallery(action, false);
                        break;
                    case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                        takeCoverFromCloudAlbum(action);
                        break;
                    case IListDialogConst.S_TYPE_LARGE_VIEW:
                        if (listener != null) {
                            listener.onSelectedLarge();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Single entry point for results of every screen this class launches. It chains pick to crop
     * to upload by request code.
     */
    public void onActivityResult(TakePhotoAction action, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_ALBUM_PHOTO_FOR_AVATAR:
            case TAKE_ALBUM_PHOTO_FOR_COVER:
                // Cloud album results carry the picked image as a "uri" string extra plus an
                // "inputPath". An empty uri leaves the crop intent without data, and only
                // inputPath is passed on.
                if (data == null) return;
                String filePath = data.getStringExtra("uri");
                String inputPath = data.getStringExtra("inputPath");
                Uri selectedImage = null;
                if (!TextUtils.isEmpty(filePath)) selectedImage = Uri.parse(filePath);
                if (requestCode == TAKE_ALBUM_PHOTO_FOR_AVATAR) { // avatar
                    startCrop(action, true, selectedImage, inputPath);
                } else {
                    startCrop(action, false, selectedImage, inputPath);
                }
                break;
            // Local picker results and camera results both read the picked media from the
            // temporary picker storage rather than from the intent, so data may be null here.
            case TAKE_PHOTO_FOR_AVATAR:
            case TAKE_PHOTO_FOR_COVER:
                handleCaptureResult(action, requestCode == TAKE_PHOTO_FOR_AVATAR);
                break;
            case TAKE_CAPTURE_FOR_AVATAR:
            case TAKE_CAPTURE_FOR_COVER:
                handleCaptureResult(action, requestCode == TAKE_CAPTURE_FOR_AVATAR);
                break;
            // The crop result goes straight to upload. The upload step checks that the output file
            // exists, so a crop that wrote nothing starts no upload.
            case CROP_CAPTURE_FOR_AVATAR:
            case CROP_CAPTURE_FOR_COVER:
                if (requestCode == CROP_CAPTURE_FOR_AVATAR) {
                    uploadAvatar3(action);
                } else {
                    uploadCover3(action);
                }
                // Restores the gesture and ad-screen flags that were flipped when the picker or
                // camera was launched.
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                break;
            default:
                break;
        }

    }

    /**
     * 头像/封面-从相册选择
     */
    private void chooseFromGallery(TakePhotoAction action, boolean isAvatar) {
        // A missing picker screen shows the no-app tip. A SecurityException is only printed.
        try {
            if (isAvatar) {
                openMediaPicker(TAKE_PHOTO_FOR_AVATAR);
            } else {
                openMediaPicker(TAKE_PHOTO_FOR_COVER);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(action.getActivityAction(), action.getActivityAction().getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the in-app media picker in single-photo mode. Results arrive later in onActivityResult
     * under requestCode.
     */
    private void openMediaPicker(int requestCode) {
        Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        if (context == null) {
            return;
        }
        // When storage is low, a prompt is shown instead and nothing is launched, so no result
        // will come back.
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
        } else {
            try {
                Intent intent = QbbRouter.with(context).build("qbb6url://app/media/pick").forIntent();
                intent.putExtra("need_thumb_bar", false);
                intent.putExtra("select_mode", 1);
                intent.putExtra("quality_chooice_show", false);
                intent.putExtra("selected_quality_type", -1);
                intent.putExtra("multi_sel", false);
                intent.putExtra("max_photos", 1);
                intent.putExtra("upload_flag", false);
                intent.putExtra("can_change_type", false);
                intent.putExtra("extra_single_preview", true);
                intent.putExtra("force_hide_select_overlay", true);
                intent.putExtra("choose_avatar_or_cover", true);// 用于标识本次选取图片非普通的图片选取
                startActivityForResultSafely(intent, requestCode);
                // The flags are set only after a successful launch; onActivityResult resets them
                // after the crop.
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                ConfigCommonUtils.showTipInfo(context, R.string.no_app);
            }
        }
    }

    /**
     * Returns the first media the picker stored in MediaTmpStorage, or null when it stored
     * nothing. With max_photos set to 1 there is at most one entry to expect.
     */
    private MediaParam getTmpMediaParam() {
        PickerParams pickerParams = MediaTmpStorage.getInstance().getTmpStorage();
        if (pickerParams != null && pickerParams.size() > 0 && ArrayUtils.isNotEmpty(pickerParams.getMediaParams())) {
            return pickerParams.getMediaParams().get(0);
        }
        return null;
    }

    /**
     * Media type is 5 when video is allowed and 0 otherwise. Size arguments of 0 are passed,
     * unlike the cover variant.
     */
    private void pickFromCloudAlbum(TakePhotoAction action, long bid, boolean isVideoAllowed) {
        int mediaType = 0;
        if (isVideoAllowed) {
            mediaType = 5;
        }
        if (activity != null) {
            // Uses the avatar album request code, so the result is cropped as an avatar.
            MediaPickerHandler.takePhotoFromCloudAlbum(activity, bid, 0, 0, mediaType, TAKE_ALBUM_PHOTO_FOR_AVATAR);
        } else if (fragment != null) {
            MediaPickerHandler.takePhotoFromCloudAlbum(fragment, bid, 0, 0, mediaType, TAKE_ALBUM_PHOTO_FOR_AVATAR);
        }
    }

    /**
     * Opens the same picker route straight into the camera. It is called directly when the
     * permission is already granted, and it is public so the host can also call it.
     */
    public void doCameraNext(TakePhotoAction action, boolean isAvatar){
        Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        if (context == null) {
            return;
        }
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(context);
        } else {
            try {
                Intent intent = QbbRouter.with(context).build("qbb6url://app/media/pick").forIntent();
                intent.putExtra("to_video_editor", false);
                intent.putExtra("multi_sel", false);
                intent.putExtra("max_photos", 1);
                intent.putExtra("upload_flag", false);
                intent.putExtra("to_sticker_editor", false);
                intent.putExtra("can_change_type", false);
                // launch_camera makes the picker start on the camera. The captured file is then
                // found through the temporary storage in handleCaptureResult.
                intent.putExtra("launch_camera", true);
                intent.putExtra("extra_single_preview", true);

                if (isAvatar) {
                    startActivityForResultSafely(intent, TAKE_CAPTURE_FOR_AVATAR);
                } else {
                    startActivityForResultSafely(intent, TAKE_CAPTURE_FOR_COVER);
                }
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
                // Set on launch here and again when the capture result is handled.
                TempVar.skipCheckOverlayOnTimelineResume = true;
            } catch (ActivityNotFoundException e) {
                ConfigCommonUtils.showTipInfo(context, R.string.no_app);
            }
        }
    }

    /**
     * Shows the cropped avatar right away, then uploads it. The upload starts only if the file
     * exists and no cover upload is pending.
     */
    private void uploadAvatar3(TakePhotoAction action) {
        avatarUploadId = 0;
        // Clearing the JSON means a successful upload with no FileData reports null, not an
        // earlier value.
        avatarJson = null;
        action.loadAvatarAction(BTBitmapUtils.loadFitOutBitmap(avatarFilePath, avatarWidth, avatarHeight, true));
        if (FileUtils.isFileExist(avatarFilePath) && coverUploadId == 0) {
            avatarUploadId = BTEngine.singleton().getBabyMgr().uploadAvatar(
                    avatarFilePath, new BabyMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int errorCode, final int fileMsgId, final FileData fileData) {
                            // The upload listener may run off the main thread, so the handling is
                            // posted to the main handler before any UI or state is touched.
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onAvatarUploaded(action, errorCode, fileMsgId, fileData);
                                }
                            });
                        }
                    });
            // The upload prompt is shown only when an upload actually started.
            action.setUploadPromptVisibleAction(true);
        }
    }

    /**
     * Moves the picked or captured image to the crop step. Any exception is caught and printed, so
     * a failure here leaves the flow without a crop and without an error shown.
     */
    private void handleCaptureResult(TakePhotoAction action, boolean isAvatar) {
        try {
            Utils.setNeedAdScreenLaunch(false);
            MediaParam media = getTmpMediaParam();
            if (media != null) startCrop(action, isAvatar, media.getFileUri(), media.getFilePath());
            TempVar.skipCheckOverlayOnTimelineResume = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only the callback for the current upload: a zero id or a different message id
     * returns early, so a late callback from an earlier upload is dropped.
     */
    private void onAvatarUploaded(TakePhotoAction action, int errorCode, int fileMsgId, FileData fileData) {
        if (fileMsgId != avatarUploadId || avatarUploadId == 0) return;
        // Cleared before the result is handled, which lets the other kind upload again.
        avatarUploadId = 0;
        if (ErrorCode.isOK(errorCode)) {
            if (fileData != null) {
                avatarJson = GsonUtil.createGson().toJson(fileData);
            }
            // Called on success even when fileData is null, with whatever avatarJson holds.
            action.updateAvatarAction(avatarJson);
        } else if (ErrorCode.isError(errorCode)) {
            action.setUploadPromptVisibleAction(true);
            CommonUI.showError(action.getActivityAction(), errorCode);
        }
    }

    /**
     * Cover counterpart of uploadAvatar3. It leaves coverJson as it was, so a success without
     * FileData reports the previous cover JSON.
     */
    private void uploadCover3(TakePhotoAction action) {
        coverUploadId = 0;
        action.loadCoverAction(BTBitmapUtils.loadFitOutBitmap(coverFilePath, coverWidth, coverHeight, true));
        if (FileUtils.isFileExist(coverFilePath) && avatarUploadId == 0) {
            coverUploadId = BTEngine.singleton().getBabyMgr().uploadCover(
                    coverFilePath, new BabyMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int errorCode, final int fileMsgId, final FileData fileData) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onCoverUploaded(action, errorCode, fileMsgId, fileData);
                                }
                            });
                        }
                    });
            action.setUploadPromptVisibleAction(true);
        }
    }

    /**
     * Same id matching and error handling as onAvatarUploaded, applied to the cover fields.
     */
    private void onCoverUploaded(TakePhotoAction action, int errorCode, int fileMsgId, FileData fileData) {
        if (fileMsgId != coverUploadId || coverUploadId == 0) return;
        coverUploadId = 0;
        if (ErrorCode.isOK(errorCode)) {
            if (fileData != null) {
                coverJson = GsonUtil.createGson().toJson(fileData);
            }
            action.updateCoverAction(coverJson);
        } else if (ErrorCode.isError(errorCode)) {
            action.setUploadPromptVisibleAction(true);
            CommonUI.showError(action.getActivityAction(), errorCode);
        }
    }

    /**
     * Starts CropImage with a fixed 1:1 aspect. Avatars are cropped to 640 x 640 and covers to
     * 1280 x 1280, and the result is written to the kind's path and returned under the kind's
     * CROP_* code.
     */
    private void startCrop(TakePhotoAction action, boolean isAvatar, Uri uri, String inputPath) {
        try {
            Intent intent = new Intent(action.getActivityAction(), CropImage.class);
            // A null uri leaves the intent without data, and the crop screen then has only
            // inputPath.
            if (uri != null) intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("inputPath", inputPath);

            if (isAvatar) { // avatar
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
                // new File needs the path from initFile or restoreFile. A null path throws inside
                // the try, the generic catch prints it, and no crop starts.
                intent.putExtra("output", Uri.fromFile(new File(avatarFilePath)));
            } else {
                intent.putExtra("outputX", 1280);
                intent.putExtra("outputY", 1280);
                intent.putExtra("output", Uri.fromFile(new File(coverFilePath)));
            }
            intent.putExtra("hideGestureAndAd", true);
            if (isAvatar) {// is avatar
                startActivityForResultSafely(intent, CROP_CAPTURE_FOR_AVATAR);
            } else {
                startActivityForResultSafely(intent, CROP_CAPTURE_FOR_COVER);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(action.getActivityAction(),
                    action.getActivityAction().getString(R.string.no_app));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh one-item permission list each time. PermissionTool.checkPermissions returns
     * what is still missing, and a null result is treated as granted, so the camera opens at once.
     */
    private void requestCameraPermission(TakePhotoAction action, boolean isAvatar) {

        permissionObjs = new ArrayList<PermissionObj>();
        cameraPermission = new PermissionObj("android.permission.CAMERA",
                action.getActivityAction().getString(R.string.camera_des));
        permissionObjs.add(cameraPermission);
        // Reset here so each new request may show the rationale dialog once.
        rationaleShown = false;
        permissionObjs = PermissionTool.checkPermissions(action.getActivityAction(), permissionObjs);
        if (permissionObjs == null) {
            doCameraNext(action, isAvatar);
        } else {
            // The request code records avatar versus cover, so the host can route the permission
            // result back.
            if (isAvatar) {
                if (activity != null) {
                    PermissionTool.requestPermissions(action.getActivityAction(), REQUEST_CAMERA_AVATAR, permissionObjs);
                } else if (fragment != null) {
                    PermissionTool.requestPermissions(fragment, REQUEST_CAMERA_AVATAR, permissionObjs);
                }
            } else {
                if (activity != null) {
                    PermissionTool.requestPermissions(action.getActivityAction(), REQUEST_CAMERA_COVER, permissionObjs);
                } else {
                    PermissionTool.requestPermissions(fragment, REQUEST_CAMERA_COVER, permissionObjs);
                }
            }
        }
    }

    /**
     * Rechecks the pending list and shows the rationale dialog only while something is still
     * missing, the caller does not block it, and it has not been shown for this request.
     */
    public void onPermissionsDenied(Activity activity, int requestCode, boolean blockShowRationale) {
        if (permissionObjs == null || permissionObjs.isEmpty()) {
            return;
        }
        // The result replaces the stored list, so a later call sees only what is still missing.
        permissionObjs = PermissionTool.checkPermissions(activity, permissionObjs);
        if (permissionObjs != null) {
            if (blockShowRationale) {
                return;
            }
            if (rationaleShown) {
                return;
            }
            PermissionTool.showRationalesDialog(activity, requestCode, permissionObjs, true);
            rationaleShown = true;
        }
    }

    /**
     * Asks the cloud album for an image at the cover size for the host's current bid. The result
     * returns as TAKE_ALBUM_PHOTO_FOR_COVER and is cropped as a cover.
     */
    private void takeCoverFromCloudAlbum(TakePhotoAction action) {
        if (activity != null) {
            MediaPickerHandler.takePhotoFromCloudAlbum(activity, action.getCurBidAction(), coverWidth,
                    coverHeight, 0, TAKE_ALBUM_PHOTO_FOR_COVER);
        } else if (fragment != null) {
            MediaPickerHandler.takePhotoFromCloudAlbum(fragment, action.getCurBidAction(), coverWidth, coverHeight,
                    0, TAKE_ALBUM_PHOTO_FOR_COVER);
        }
    }

    /**
     * Launches through whichever host was given; with neither set the intent is dropped and no
     * result arrives.
     */
    private void startActivityForResultSafely(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public String getAvatarFile() {
        return avatarFilePath;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * JSON of the last successful avatar upload, or whatever setAvatar stored; it is null after
     * uploadAvatar3 until a success with FileData.
     */
    public String getAvatar() {
        return avatarJson;
    }

    public void setAvatar(String avatar) {
        this.avatarJson = avatar;
    }

    public String getCover() {
        return coverJson;
    }

    public void setCover(String cover) {
        this.coverJson = cover;
    }

    /**
     * Callbacks the host implements. getActivityAction supplies the context for dialogs, strings,
     * permission checks and the crop intent. The load callbacks get the preview bitmap before
     * upload, and the update callbacks get the uploaded file JSON.
     */
    public interface TakePhotoAction {
        Activity getActivityAction();
        long getCurBidAction();
        void addLogAction(String event, String tag, HashMap<String, String> props);

        void loadAvatarAction(Bitmap image);

        void loadCoverAction(Bitmap image);

        void updateAvatarAction(String avatar);

        void updateCoverAction(String cover);

        void setUploadPromptVisibleAction(boolean visible);
    }

    /**
     * Called when the large-view item is picked in either menu.
     */
    public interface OnSelectedLargeListener {
        void onSelectedLarge();
    }

}
