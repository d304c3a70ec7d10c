/*
 * Lets a subclass screen replace a baby's avatar or cover image. A list dialog offers camera or
 * gallery, and the picked image goes to CropImage for a square crop written to a fixed cache file,
 * which loadAvatar or loadCover decode into the views. The camera is launched only after a CAMERA
 * permission check. onActivityResult routes each request code from a picker result to a crop, and
 * from a crop to the hooks takeCoverDone and takeAvatarDone, which are empty here. The gesture and
 * splash-ad flags in Utils are flipped when another screen is launched and flipped back when it
 * returns.
 */
package com.dw.btime;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.router.QbbRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BabyInfoBaseActivity extends BaseActivity {
    /**
     * Request codes for results that carry "uri" and "inputPath" extras; onActivityResult sends
     * 4007 to cropCover and 4008 to cropAvatar, though nothing in this class launches them.
     */
    protected static final int TAKE_ALBUM_PHOTO_FOR_COVER = 4007;
    protected static final int TAKE_ALBUM_PHOTO_FOR_AVATAR = 4008;
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Target decode size for loadCover: the full screen width by the baby_info_cover_height
     * dimension.
     */
    public int mCoverWidth;
    public int mCoverHeight;
    public int mAvatarWidth;
    public int mAvatarHeight;
    protected ImageView mCoverView = null;
    protected ImageView mAvatarView = null;
    /**
     * Absolute paths of the crop outputs; onSaveInstanceState keeps them across recreation, so a
     * crop result still finds its file.
     */
    protected String mAvatarFile;
    protected String mCoverFile;
    protected String mCover;
    protected String mAvatar;
    /**
     * Parallel arrays used by both selection dialogs: mDlgItems[i] is the label shown for type
     * mDlgTypes[i].
     */
    protected String[] mDlgItems = null;
    protected int[] mDlgTypes = null;
    protected int mUploadCoverId = 0;
    protected int mUploadAvatarId = 0;
    protected int mRequestId = 0;
    protected boolean mCancelled = false;
    /**
     * Camera permissions still missing after the last check; a null value is treated as all
     * granted.
     */
    private List<PermissionObj> permissionObjs;
    private PermissionObj permissionObj;
    /**
     * Limits the rationale dialog to one showing per takeCoverFromCamera or takeAvatarFromCamera
     * call.
     */
    private boolean rationaleShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
        mScreenHeight = BTScreenUtils.getScreenHeight(this);

        mCoverWidth = mScreenWidth;
        mCoverHeight = getResources().getDimensionPixelSize(R.dimen.baby_info_cover_height);

        // On recreation the earlier paths are kept so a crop started before recreation writes to
        // and is read from the same file.
        if (savedInstanceState != null) {
            mAvatarFile = savedInstanceState.getString("avatar_file");
            mCoverFile = savedInstanceState.getString("cover_file");
        } else {
            File parent = new File(FileConfig.getImageCacheDir());
            if (!parent.exists()) {
                parent.mkdir();
            }
            // Any avatar.jpg or cover.jpg left from an earlier run is deleted on first creation,
            // so existAvatar and existCover report only a crop made on this screen.
            File file = new File(FileConfig.getImageCacheDir(), "avatar.jpg");
            if (file.exists()) {
                file.delete();
            }
            mAvatarFile = file.getAbsolutePath();

            file = new File(FileConfig.getImageCacheDir(), "cover.jpg");
            if (file.exists()) {
                file.delete();
            }
            mCoverFile = file.getAbsolutePath();
        }

        // Only camera and local album are offered here; the cloud-album and large-view cases in
        // the dialog listeners apply only if mDlgTypes is given those types, e.g. by a subclass.
        String[] items = new String[]{
                getString(R.string.str_babyinfo_dialog_take),
                getString(R.string.str_babyinfo_dialog_choose)
        };
        mDlgItems = items;
        mDlgTypes = new int[]{
                IListDialogConst.S_TYPE_TAKE_PHOTO,
                IListDialogConst.S_TYPE_LOCAL_ALBUM
        };

        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("avatar_file", mAvatarFile);
        outState.putString("cover_file", mCoverFile);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Any result other than RESULT_OK, such as a cancel, only restores the gesture and
        // splash-ad flags.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 4001 and 4002 are gallery picks, 4003 and 4004 camera shots; each reads the
                // picked media from MediaTmpStorage and opens the matching crop.
                case 4001:
                    onCoverPickReturn();
                    break;
                case 4002:
                    onAvatarPickReturn();
                    break;
                case 4003: {
                    MediaParam mediaParam = getTmpMediaParam();
                    if (mediaParam != null) {
                        cropCover(mediaParam.getFileUri(), mediaParam.getFilePath());
                    }
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                }
                break;
                case 4004: {
                    MediaParam mediaParam = getTmpMediaParam();
                    if (mediaParam != null) {
                        cropAvatar(mediaParam.getFileUri(), mediaParam.getFilePath());
                    }
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                }
                break;
                // 4005 and 4006 come back from CropImage with the crop already written to
                // mCoverFile or mAvatarFile; the subclass hook decides what happens next.
                case 4005:
                    takeCoverDone();
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                    break;
                case 4006:
                    takeAvatarDone();
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                    break;
                case TAKE_ALBUM_PHOTO_FOR_COVER:
                case TAKE_ALBUM_PHOTO_FOR_AVATAR:
                    if (returnIntent != null) {
                        String uri = returnIntent.getStringExtra("uri");
                        String inputPath = returnIntent.getStringExtra("inputPath");
                        Uri fileUri = null;
                        // An empty "uri" leaves fileUri null, and the crop then has only inputPath
                        // to go on.
                        if (!TextUtils.isEmpty(uri)) {
                            fileUri = Uri.parse(uri);
                        }
                        if (requestCode == TAKE_ALBUM_PHOTO_FOR_AVATAR) {
                            cropAvatar(fileUri, inputPath);
                        } else {
                            cropCover(fileUri, inputPath);
                        }
                    }
                    break;
            }
        } else {
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
        }
    }


    /**
     * True only once a crop file exists; onCreate deletes it on first start, so this is false
     * until a crop is written.
     */
    protected boolean existAvatar() {
        if (mAvatarFile != null) {
            File file = new File(mAvatarFile);
            return file.exists();
        }
        return false;
    }

    protected boolean existCover() {
        if (mCoverFile != null) {
            File file = new File(mCoverFile);
            return file.exists();
        }
        return false;
    }


    /**
     * Builds a one-item CAMERA list; checkPermissions returns what is still missing, and null
     * launches the camera at once. Otherwise permissions are requested with code 65450, answered
     * in onPermissionsAllGranted.
     */
    public void takeCoverFromCamera() {
        permissionObjs = new ArrayList<>();
        permissionObj = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissionObjs.add(permissionObj);
        rationaleShown = false;
        permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
        if (permissionObjs == null) {
            startCoverCamera();
        } else {
            PermissionTool.requestPermissions(this, 65450, permissionObjs);
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == 65450) {
            startCoverCamera();
        } else if(requestCode == 43775) {
            startAvatarCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isDeniedForever) {
        super.onPermissionsDenied(requestCode, perms, isDeniedForever);
        // Rechecks the same list; the rationale dialog appears only if something is still missing,
        // the denial is not permanent, and it has not yet been shown for this attempt.
        if (permissionObjs != null && !permissionObjs.isEmpty()) {
            permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
            if (permissionObjs != null && !isDeniedForever && !rationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, permissionObjs, true);
                rationaleShown = true;
            }
        }
    }

    private void startCoverCamera() {
        // The flags are set after the launch call, even when startCameraPicker returned early for
        // low storage or a missing activity.
        startCameraPicker(4003);
        Utils.setNeedShowGesture(false);
        Utils.setNeedAdScreenLaunch(true);
    }

    public void takeAvatarFromCamera() {
        permissionObjs = new ArrayList<>();
        permissionObj = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissionObjs.add(permissionObj);
        rationaleShown = false;
        permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
        if (permissionObjs == null) {
            startAvatarCamera();
        } else {
            PermissionTool.requestPermissions(this, 43775, permissionObjs);
        }
    }

    private void startAvatarCamera() {
        startCameraPicker(4004);
        Utils.setNeedShowGesture(false);
        Utils.setNeedAdScreenLaunch(true);
    }

    public void takeCoverFromGallery() {
        startGalleryPicker(4001);
    }

    public void takeAvatarFromGallery() {
        startGalleryPicker(4002);
    }


    /**
     * Opens the app's media picker for one photo (max_photos 1, multi_sel false); low storage
     * shows a prompt and launches nothing.
     */
    private void startGalleryPicker(int requestCode) {
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        try {
            Intent intent = QbbRouter.with(this)
                    .build("qbb6url://app/media/pick").forIntent();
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
            intent.putExtra("choose_avatar_or_cover", true);
            startActivityForResult(intent, requestCode);
            // Reached only after a successful launch, so an ActivityNotFoundException leaves the
            // flags unchanged.
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (ActivityNotFoundException ana) {
            ConfigCommonUtils.showTipInfo(this, R.string.no_app);
        }
    }

    /**
     * Same picker with launch_camera true so it opens straight into the camera; the flags are set
     * by its callers, not here.
     */
    private void startCameraPicker(int requestCode) {
        if (isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        try {
            Intent intent = QbbRouter.with(this)
                    .build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("to_video_editor", false);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("upload_flag", false);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("launch_camera", true);
            intent.putExtra("extra_single_preview", true);

            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ana) {
            ConfigCommonUtils.showTipInfo(this, R.string.no_app);
        }
    }


    protected void showLargeView(boolean isAvatar) {
    }

    /**
     * Clears the splash-ad flag, then crops the first media item the picker stored; any exception
     * is printed and dropped.
     */
    protected void onAvatarPickReturn() {
        try {
            Utils.setNeedAdScreenLaunch(false);
            MediaParam mediaParam = getTmpMediaParam();
            if (mediaParam != null) {
                cropAvatar(mediaParam.getFileUri(), mediaParam.getFilePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCoverPickReturn() {
        try {
            Utils.setNeedAdScreenLaunch(false);
            MediaParam mediaParam = getTmpMediaParam();
            if (mediaParam != null) {
                cropCover(mediaParam.getFileUri(), mediaParam.getFilePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first MediaParam in the picker's shared temporary storage, or null when the
     * storage is absent or empty.
     */
    private MediaParam getTmpMediaParam() {
        PickerParams tmpStorage = MediaTmpStorage.getInstance()
                .getTmpStorage();
        if (tmpStorage != null && tmpStorage.size() > 0
                && ArrayUtils.isNotEmpty(tmpStorage.getMediaParams())) {
            return tmpStorage.getMediaParams().get(0);
        }
        return null;
    }

    /**
     * Asks CropImage for a 1:1 crop scaled to 1280x1280 and written to mCoverFile through
     * EXTRA_OUTPUT, returning as 4005. A null Uri leaves the intent without data and type.
     */
    private void cropCover(Uri mUri, String originImagePath) {
        Intent intent = new Intent(BabyInfoBaseActivity.this, CropImage.class);
        if (mUri != null) {
            intent.setDataAndType(mUri, "image/*");
        }
        intent.putExtra("inputPath", originImagePath);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1280);
        intent.putExtra("outputY", 1280);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCoverFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            // On either caught exception no crop starts, so takeCoverDone is not reached.
            startActivityForResult(intent, 4005);
        } catch (android.content.ActivityNotFoundException ana) {
            CommonUI.showTipInfo(BabyInfoBaseActivity.this,
                    getString(R.string.no_app));
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as cropCover but 640x640 into mAvatarFile, returning as 4006.
     */
    private void cropAvatar(Uri mUri, String originImagePath) {
        Intent intent = new Intent(BabyInfoBaseActivity.this, CropImage.class);
        if (mUri != null) {
            intent.setDataAndType(mUri, "image/*");
        }
        intent.putExtra("inputPath", originImagePath);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mAvatarFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, 4006);
        } catch (android.content.ActivityNotFoundException ana) {
            CommonUI.showTipInfo(BabyInfoBaseActivity.this,
                    getString(R.string.no_app));
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the avatar file fitted to mAvatarWidth by mAvatarHeight and shows it through
     * getCircleCornerBitmap with 0; an OutOfMemoryException is printed and the view is left as it
     * was.
     */
    protected void loadAvatar() {
        try {
            Bitmap avatarBitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile,
                    mAvatarWidth, mAvatarHeight, true);
            if (avatarBitmap != null && mAvatarView != null) {
                mAvatarView.setImageDrawable(new BitmapDrawable(getResources(),
                        DWBitmapUtils.getCircleCornerBitmap(avatarBitmap, 0)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode for the cover at mCoverWidth by mCoverHeight, shown unchanged; unlike
     * loadAvatar, no OutOfMemoryException is caught here.
     */
    protected void loadCover() {
        Bitmap bmp;
        bmp = BTBitmapUtils.loadFitOutBitmap(mCoverFile, mCoverWidth, mCoverHeight, true);
        if (bmp != null && mCoverView != null) {
            mCoverView.setImageDrawable(new BitmapDrawable(getResources(), bmp));
        }
    }

    /**
     * Hook run after a successful avatar crop (4006); empty here.
     */
    protected void takeAvatarDone() {
    }

    protected void takeCoverDone() {

    }

    protected void takePhotoFromAlbum(boolean isCover) {

    }

    /**
     * The listener receives the chosen row's type code; the cover's large-view entry calls
     * showLargeView(false), the avatar's calls showLargeView(true).
     */
    protected void showCoverSelectionDlg() {
        DWDialog.OnDlgListItemClickListenerV2 mOnDlgListItemClickListener =
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int position) {
                        switch (position) {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                takeCoverFromCamera();
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                takeCoverFromGallery();
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                takePhotoFromAlbum(true);
                                break;
                            case IListDialogConst.S_TYPE_LARGE_VIEW:
                                showLargeView(false);
                                break;
                            default:
                                break;
                        }
                    }
                };
        ListDialogConfig cfg = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_babyinfo_set_cover))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems).build();
        DWDialog.showListDialogV2(this, cfg, mOnDlgListItemClickListener);
    }

    protected void showAvatarSelectionDlg() {
        DWDialog.OnDlgListItemClickListenerV2 mOnDlgListItemClickListener =
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int position) {
                        switch (position) {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                // Avatar choices are logged by label before acting; cover choices
                                // are not logged.
                                addBabyLog("Choose_Avatar_Camera", null);
                                takeAvatarFromCamera();
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                addBabyLog("Choose_Avatar_Gallery", null);
                                takeAvatarFromGallery();
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                addBabyLog("Choose_Avatar_Album", null);
                                takePhotoFromAlbum(false);
                                break;
                            case IListDialogConst.S_TYPE_LARGE_VIEW:
                                addBabyLog("Avatar_Largeview", null);
                                showLargeView(true);
                                break;
                            default:
                                break;
                        }
                    }
                };
        ListDialogConfig cfg = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_baby_info_setting_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems).build();
        DWDialog.showListDialogV2(this, cfg, mOnDlgListItemClickListener);
    }

    /**
     * Both loggers tag the event with getPageNameWithId; addLog sends it through logLoginV3,
     * addBabyLog through logTimeLineV3.
     */
    protected void addLog(String label, String itemId) {
        AliAnalytics.logLoginV3(getPageNameWithId(), label, itemId, null);
    }

    public void addBabyLog(String label, String itemId) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), label, itemId, null);
    }

}
