/*
 * Runs a local media picker screen that lets the user browse device folders and select photos,
 * videos or both, depending on the select mode passed in the launching intent. The current
 * selection lives in pickerDataMap, keyed by content Uri in insertion order. FolderListView and
 * ImageGallery report taps back through the listener callbacks, and the picker hands off to the
 * large-view, camera, photo editor, clipper and sticker editor screens via startActivityForResult,
 * then merges their results in onActivityResult. Several static holders (IMediaConfig, TempVar,
 * FdNewBaby, LocalGalleryRecord) carry one-shot input in and out and are cleared as they are
 * consumed. Media observers are created only once storage access is available; onStart then
 * registers them and sets resumeReady, which gates selection refreshes.
 */
package com.dw.btime.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.RouteMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.TempVar;
import com.dw.btime.event.controller.activity.StickerLargeViewActivity;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.largeview.MediaPickerLargeViewActivity;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.btime.view.PhotoConfigView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dranoria.videoedit.VideoEditMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Single activity that switches between the folder list and the thumbnail gallery through the
 * state field, and serves as the listener for both child views.
 */
public class MediaPicker extends BaseActivity implements FolderListView.OnListener, ImageGallery.OnPickerListener{
    /**
     * The value in state decides which child view is visible and which one receives media
     * broadcasts; onBrowserTo moves it to STATE_IN_GALLERY and backToFolders moves it back to
     * STATE_IN_FOLDER.
     */
    public final static int STATE_IN_FOLDER = 1;
    public final static int STATE_IN_GALLERY = 2;
    public final static int STATE_IN_LARGE_VIEW = 3;
    /**
     * Request code for the camera screen started in startCamera; its result is handled in the
     * SELECT_MEDIA_FROM_CAPTURE case of onActivityResult.
     */
    public final static int SELECT_MEDIA_FROM_CAPTURE = 7002;
    public final static int REQUEST_TO_CLIP_VIDEO = 7004;
    private TitleBarV1 titleBar;
    private View bottomMask;
    private TextView qualityText;
    private PhotoConfigView photoConfigView;
    private ImageGallery imageGallery;
    private FolderListView folderListView;
    private TextView cloudTipText;
    private View progressView;
    /**
     * Number of folders in the folder list, refreshed in onBrowserTo and onFolderCountChanged;
     * handleBack returns to the folder list only when it is above 1, otherwise back closes the
     * picker.
     */
    private int folderCount = 0;
    private int state = STATE_IN_FOLDER;

    /**
     * The folder the gallery currently shows: its inclusion code, bucket id, display name and baby
     * id as passed to onBrowserTo; all four are written to instance state and to the saved gallery
     * record.
     */
    private int bucketInclusion;
    private String bucketId = null;
    private String folderName = null;
    private long selectBid;
    private boolean needThumbBar;

    /**
     * The previous folder id and name that onBrowserTo reached, compared by isSameFolder to tell
     * the gallery whether it is reopening the same folder.
     */
    private String lastName = null;
    private String lastBucketId = null;
    private int screenWidth;
    private TextView okText;
    private TextView previewText;
    private View pickerBar;
    /**
     * Current selection keyed by content Uri, so the same item cannot be held twice; the
     * LinkedHashMap keeps selection order, which is the order lists are built in for preview,
     * result handling and the sticker editor.
     */
    private LinkedHashMap<Uri, PickerData> pickerDataMap = null;

    private boolean multiSelect = true;
    private boolean autoImport = false;
    private long bid;
    private boolean timelineToPicker;
    private boolean toVideoEditor;
    private int maxPhotos = 0;
    private boolean uploadFlag = true;
    private boolean needCameraImage = false;
    private boolean toStickerEditor = false;
    private boolean canChangeType = false;
    /**
     * Set after a large view is opened; notifySelectChanged consumes it on the next onStart so the
     * gallery redraws its selection marks once.
     */
    private boolean selectChangedPending = false;
    private boolean launchCamera = false;
    private boolean fromTimelineOrCloud = false;
    private boolean singlePreview = false;

    /**
     * Quality type from the launching intent, kept unchanged; qualityType holds the user's current
     * choice, and a difference between the two triggers the tip in onLargeView and the
     * confirmation dialog in onOkClicked.
     */
    private int initialQualityType = -1;
    private int qualityType = -1;
    private boolean qualityShow = false;

    /**
     * Media kind to pick: 2 uses the video strings and folder, 1 the photo strings and folder, and
     * any other value (3 is checked explicitly) the mixed photo and video ones.
     */
    private int selectMode = 1;

    private boolean exclusion = false;
    private boolean oldBabyFd = false;
    private boolean newBabyFd = false;
    private boolean uploadFromCamera = false;
    private BroadcastReceiver mediaReceiver;
    private ContentObserver mediaObserver;
    /**
     * Copied from IMediaConfig.galleryFrom in onCreate; tryEditPhoto and tryEditPhotoFromIntent
     * only route to the photo editor when it is 0 or above, so the -99 default keeps editing off.
     */
    private int galleryFrom = -99;
    /**
     * Stays false until the first onStart with storage access; notifySelectChanged returns
     * immediately while it is false.
     */
    private boolean resumeReady = false;
    /**
     * True when the selection was preloaded from IMediaConfig; it shrinks the camera capture count
     * and makes capture results merge through saveTmpParams.
     */
    private boolean selectedModeFromConfig = false;
    private boolean chooseAvatarOrCover = false;
    private boolean storageGranted = false;

    /**
     * Background lookup started by restoreFromRecord; a non-null value blocks a second start, and
     * the thread resets it to null in its finally block.
     */
    private Thread loadThread = null;

    /**
     * Also used as the ContentObserver's handler. Message 1 is posted with a 1200 ms delay by
     * onShowAtCloudTip and hides the cloud tip again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                boolean atCloud = false;
                try {
                    // obj carries the isVideo flag set in onShowAtCloudTip; a null or non-Boolean
                    // obj throws on the cast or unboxing and the catch leaves the flag false.
                    atCloud = (Boolean) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateCloudTip(false, atCloud);
            }
        }
    };

    /**
     * Opens the picker in single-select video mode (select_mode 2) with the thumb bar, no upload
     * flag and a fixed type; it stops early with a prompt when storage is low and shows a tip if
     * the activity cannot be started.
     */
    public static void startMediaPickerFromCamera(Context act) {
        if(Utils.isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(act);
            return;
        }
        try {
            Intent intent = new Intent(act, MediaPicker.class);
            intent.putExtra("multi_sel", false);
            intent.putExtra("extra_upload_from_camera", true);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("select_mode", 2);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            act.startActivity(intent);
        }catch(ActivityNotFoundException e){
            CommonUI.showTipInfo(act, R.string.no_app);
        }
    }

    private View noImagesView = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset first so that no selection refresh can run before onStart has registered the
        // receivers.
        resumeReady = false;
        setStatusBarFlag(16711695);
        // galleryFrom is consumed and the static set to -1 so the next picker opened does not
        // inherit this caller's value.
        galleryFrom = IMediaConfig.galleryFrom;
        IMediaConfig.galleryFrom = -1;
        super.onCreate(savedInstanceState);
        // One-shot flag from FdNewBaby, cleared after reading; on recreation the value saved in
        // instance state replaces it, since the static has already been reset.
        newBabyFd = FdNewBaby.fdNewBaby;
        if(newBabyFd){
            FdNewBaby.fdNewBaby = false;
        }
        screenWidth = BTScreenUtils.getScreenWidth(this);
        setContentView(R.layout.picker);
        photoConfigView = (PhotoConfigView) findViewById(R.id.photo_quality_pop);
        // Choosing an original-quality type shows the summed file size through updateFileSizeText;
        // any other type shows only its title. The mask is hidden either way because the popup has
        // closed.
        photoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int type) {
                qualityType = type;
                if(Utils.isOriQualityType(qualityType)){
                    updateFileSizeText();
                }else{
                    qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
                }
                setBottomMaskVisible(false);
            }
        });
        progressView  = findViewById(R.id.progress);
        // The loading overlay swallows touches so the grid underneath cannot be tapped while it is
        // shown.
        BTViewUtils.setOnTouchListenerReturnTrue(progressView);
        displayLoading(false);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        if(oldBabyFd || newBabyFd || uploadFromCamera){
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }else{
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
        qualityText = (TextView) findViewById(R.id.quality_tv);
        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(qualityShow) {
                    toggleQualityPopup(true);
                }
            }
        });
        bottomMask = findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(qualityShow) {
                    toggleQualityPopup(false);
                }
            }
        });
        // Applies the first title bar layout; it runs again whenever state changes through
        // onBrowserTo or backToFolders.
        updateTitleBarLeft();
        Intent intent = getIntent();
        boolean forceHideSelectOverlay = intent.getBooleanExtra("force_hide_select_overlay", false);
        timelineToPicker = intent.getBooleanExtra("timeline_activity_to_media_picker", false);
        toVideoEditor = intent.getBooleanExtra("to_video_editor", false);
        uploadFromCamera = intent.getBooleanExtra("extra_upload_from_camera", false);
        oldBabyFd = intent.getBooleanExtra("old_baby_fd", false);
        needThumbBar = intent.getBooleanExtra("need_thumb_bar", false);
        exclusion = intent.getBooleanExtra("is_exclusion", false);
        boolean qualityChoiceShow = intent.getBooleanExtra("quality_chooice_show", false);
        initialQualityType = intent.getIntExtra("selected_quality_type", -1);
        autoImport = intent.getBooleanExtra("auto_import", false);
        multiSelect = intent.getBooleanExtra("multi_sel", true);
        maxPhotos = intent.getIntExtra("max_photos", 0);
        selectMode = intent.getIntExtra("select_mode", 1);
        toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        uploadFlag = intent.getBooleanExtra("upload_flag", true);
        needCameraImage = intent.getBooleanExtra("need_camera_image", true);
        canChangeType = intent.getBooleanExtra("can_change_type", false);
        bid = intent.getLongExtra("bid", 0);
        launchCamera = intent.getBooleanExtra("launch_camera", false);
        fromTimelineOrCloud = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
        singlePreview = intent.getBooleanExtra("extra_single_preview", false);
        chooseAvatarOrCover = intent.getBooleanExtra("choose_avatar_or_cover", false);

        // The quality selector needs the global capability check, a non-video mode, a request from
        // the caller, and must not be in the new-baby flow; updateQualityText and
        // updateFileSizeText do nothing visible when it is false.
        qualityShow = Utils.canPhotoQualityShow() && selectMode != 2
                && qualityChoiceShow && !newBabyFd;

        if(selectMode == 2){
            titleBar.setTitleText(R.string.select_record);
        }else if(selectMode == 1){
            titleBar.setTitleText(R.string.select_photo);
        }else{
            titleBar.setTitleText(R.string.folder_all_file);
        }
        if(uploadFromCamera){
            // The camera-upload flow always uses the all-video-media title, overriding the
            // mode-based title set just above.
            titleBar.setTitleText(R.string.folder_all_video_media);
        }
        // Intent value first; a saved instance state, when present, overwrites it a few lines
        // below with the value the user had picked.
        qualityType = initialQualityType;
        updateQualityText();
        List<PickerData> saveSelectedList = null;
        // Restores everything onSaveInstanceState wrote, using the same keys; a failure while
        // reading the parcelable list only leaves the selection empty.
        if (savedInstanceState != null) {
            try {
                saveSelectedList = savedInstanceState.getParcelableArrayList("selectedList");
            }catch (Exception e){
                e.printStackTrace();
            }
            state = savedInstanceState.getInt("state", STATE_IN_FOLDER);
            bucketInclusion = savedInstanceState.getInt("inclusion", 0);
            bucketId = savedInstanceState.getString("bucket_id");
            lastBucketId = savedInstanceState.getString("last_bucket_id");
            lastName = savedInstanceState.getString("last_name");
            folderName = savedInstanceState.getString("mName");
            selectBid = savedInstanceState.getLong("select_bid", 0L);
            newBabyFd = savedInstanceState.getBoolean("mNewBabyFD", false);
            qualityType = savedInstanceState.getInt("mTmpQualityType", -1);
        }
        // The camera tile is not offered in the onboarding and camera-upload flows, whatever the
        // intent asked for.
        if(oldBabyFd || newBabyFd || uploadFromCamera){
            needCameraImage = false;
        }
        // maxPhotos of 0 switches off every cap, because the limit checks in onAdd only run when
        // maxPhotos is above 0.
        if(newBabyFd && FdNewBaby.fdNewBabyAllFiles){
            maxPhotos = 0;
        }
        // The map must exist before initSelectedMode and putSelectedList fill it; both use put, so
        // a saved entry replaces a preselected one with the same Uri.
        pickerDataMap = new LinkedHashMap<>();
        initSelectedMode();
        if(ArrayUtils.isNotEmpty(saveSelectedList)){
            putSelectedList(saveSelectedList);
        }
        pickerBar = findViewById(R.id.picker_bar);
        okText = (TextView) pickerBar.findViewById(R.id.selected_photo_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        previewText = (TextView) pickerBar.findViewById(R.id.selected_photo_preview);
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview button opens only the selected items: selected videos in mode 2,
                // selected images in mode 1, and the mixed selection otherwise.
                if(selectMode == 2) {
                    openLargeViewAt(true, 0, false);
                }else if(selectMode == 1){
                    openSelectedImages();
                }else{
                    openSelectedVideos();
                }
            }
        });
        // From here on bottomMask refers to the mask inside pickerBar, which is the view that
        // setBottomMaskVisible and toggleQualityPopup show and hide.
        bottomMask = pickerBar.findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQualityPopup(false);
            }
        });

        folderListView = (FolderListView) findViewById(R.id.folder_list);
        folderListView.setNeedCameraImage(needCameraImage);
        folderListView.setListener(this);
        folderListView.setMediaPicker(this);
        folderListView.setBid(bid);
        folderListView.setSelectMode(selectMode);

        imageGallery = (ImageGallery) findViewById(R.id.gallery);
        imageGallery.setHideSelectForce(forceHideSelectOverlay);
        imageGallery.setOldBabyFD(oldBabyFd);
        imageGallery.setNewBabyFD(newBabyFd);
        imageGallery.setUploadFromCamera(uploadFromCamera);
        if(needThumbBar) {
            imageGallery.bindSlider(findViewById(R.id.media_picker_slider));
        }
        imageGallery.setCanSlideSelected(needThumbBar);
        imageGallery.setNeedCameraImage(needCameraImage);
        imageGallery.setListener(this);
        imageGallery.setOnPickerListener(this);
        imageGallery.setMediaPicker(this, screenWidth);
        // Select-all is offered only for multi-select with a cap above 20.
        imageGallery.setNeedSelectAll(multiSelect && maxPhotos > 20);
        imageGallery.setIsMultiSelect(multiSelect);
        imageGallery.setMaxPhotos(maxPhotos);
        imageGallery.setNeedUploadFlag(uploadFlag);
        imageGallery.setSelectMode(selectMode);
        imageGallery.setExclusion(exclusion);

        cloudTipText = (TextView) findViewById(R.id.tv_at_cloud);

        // The bottom bar with OK and preview exists only for multi-select; single-select finishes
        // straight from onAdd.
        if(multiSelect) {
            updateSelectedText(false);
            BTViewUtils.setViewVisible(pickerBar);
        }else{
            BTViewUtils.setViewGone(pickerBar);
        }
        // After recreation the saved state decides which child view is visible, before any folder
        // is loaded.
        if (state == STATE_IN_FOLDER) {
            folderListView.setVisibility(View.VISIBLE);
            imageGallery.setVisibility(View.GONE);
        } else {
            folderListView.setVisibility(View.GONE);
            imageGallery.setVisibility(View.VISIBLE);
        }
        // Direct-camera launches skip the gallery setup; the picker then closes when the camera is
        // cancelled (see the non-OK branch in onActivityResult).
        if(launchCamera){
            onCameraImageClick(selectMode == 2);
        }else {
            // The negated result of checkStoragePermission is stored in storageGranted, and
            // observers are started only when it is true; otherwise onPermissionsAllGranted or
            // onResume starts them later.
            if (storageGranted = !PermissionHelper.checkStoragePermission(this)) {
                startMediaObservers();
            }
        }
        updateFileSize();
    }

    /**
     * Restores a saved selection into pickerDataMap; each entry is keyed by its dataUri.
     */
    private void putSelectedList(List<PickerData> saveSelectedList) {
        if(ArrayUtils.isEmpty(saveSelectedList)){
            return;
        }
        for (PickerData pd : saveSelectedList) {
            pickerDataMap.put(pd.dataUri, pd);
        }
    }

    /*
    Takes over the media preselected through IMediaConfig
     */
    private void initSelectedMode(){
        try{
            if(IMediaConfig.selectedMode) {
                selectedModeFromConfig = true;
                IMediaConfig.selectedMode = false;
                if (IMediaConfig.selectedParams != null && IMediaConfig.selectedParams.size() > 0) {
                    for (int i=0;i<IMediaConfig.selectedParams.size();i++) {
                        LargeViewParam item = IMediaConfig.selectedParams.get(i);
                        if (item == null) {
                            continue;
                        }
                        PickerData data = new PickerData(item);
                        if (data.dataUri != null) {
                            pickerDataMap.put(data.dataUri, data);
                        }
                    }
                }
                if(IMediaConfig.selectedParams != null){
                    IMediaConfig.selectedParams.clear();
                    IMediaConfig.selectedParams = null;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates the receiver and observer (they are registered in onStart through
     * registerReceivers), opens the initial folder, starts the folder list and, when no scan is
     * running, scans the media directory on the executor.
     */
    private void startMediaObservers() {
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts go only to the child view that is showing; in any other state they
                // are ignored.
                if (state == STATE_IN_FOLDER) {
                    folderListView.onMediaBroadcast(intent);
                } else if (state == STATE_IN_GALLERY) {
                    imageGallery.handleMediaIntent(intent);
                }
            }
        };
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Content changes only refresh the folder list; the gallery is driven by the
                // broadcast receiver above.
                if (state == STATE_IN_FOLDER) {
                    boolean isScanning = ImageManager.isMediaScannerScanning(getContentResolver());
                    folderListView.updateMediaState(false, isScanning);
                }
            }
        };

        ImageManager.ensureOSXCompatibleFolder();

        // When the caller entered through a gallery record, the last folder for that record id and
        // type is reopened; with no stored record, the all-media folder is shown.
        if (LocalGalleryRecord.enter) {
            LocalGalleryRecord record = BTEngine.singleton().getSpMgr().getLastLocalGalleryRecord(LocalGalleryRecord.id, LocalGalleryRecord.type);
            if (record == null) {
                browseAll();
            } else {
                restoreFromRecord(record);
            }
        } else {
            browseAll();
        }

        folderListView.onStart();
        updateFileSizeText();
        // A status of 0 is treated as idle; the task sets 1 while MediaHelper.scanMediaDirectory
        // runs and 0 again afterwards.
        if(MediaPickerHelper.getInstance().getScanMediaStatue() == 0L){
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    MediaPickerHelper.getInstance().setScanMediaStatue(1);
                    MediaHelper.scanMediaDirectory(getApplicationContext());
                    MediaPickerHelper.getInstance().setScanMediaStatue(0);
                }
            });
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean denied) {
        // Request code 8000 is the storage permission request; with the denied flag set the picker
        // closes, otherwise the app permission dialog is shown.
        if(requestCode == 8000){
            if(denied){
                finish();
            }else{
                PermissionHelper.showAPPPermissionDlg(MediaPicker.this, requestCode);
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Starts the deferred setup and marks access as granted before refreshing, so onStart and
        // onStop register and unregister from now on.
        if(requestCode == 8000){
            startMediaObservers();
            storageGranted = true;
            notifySelectChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up storage access that became available after onCreate without passing through
        // onPermissionsAllGranted; storageGranted keeps this to a single run.
        if(!storageGranted && PermissionHelper.hasStoragePermission(this)){
            startMediaObservers();
            storageGranted = true;
            notifySelectChanged();
        }
    }

    /**
     * In mixed mode the quality label appears only while at least one photo is selected, because
     * the quality setting applies to photos; in other modes it shows whenever qualityShow is on.
     */
    private void updateQualityText(){
        if(qualityShow){
            if(selectMode == 3){
                if(hasPhotoSelected()){
                    qualityText.setVisibility(View.VISIBLE);
                    qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
                }else{
                    qualityText.setVisibility(View.GONE);
                }
            }else{
                qualityText.setVisibility(View.VISIBLE);
                qualityText.setText(Utils.getPhotoQualityTitle(qualityType));
            }
        }else{
            qualityText.setVisibility(View.GONE);
        }
    }

    /**
     * True as soon as one non-null, non-video entry is found; an empty or null map gives false.
     */
    private boolean hasPhotoSelected(){
        if(pickerDataMap != null && pickerDataMap.size() > 0){
            Collection<PickerData> pickerDatas = pickerDataMap.values();
            if(!pickerDatas.isEmpty()){
                for (PickerData data : pickerDatas) {
                    if(data != null && !data.isVideo){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts selected videos for the per-video limit of 9 that onAdd applies in mixed mode.
     */
    private int countVideoSelected(){
        int count = 0;
        if(pickerDataMap != null && pickerDataMap.size() > 0){
            Collection<PickerData> pickerDatas = pickerDataMap.values();
            if(!pickerDatas.isEmpty()){
                for (PickerData data : pickerDatas) {
                    if(data != null && data.isVideo){
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Opens the popup with the stored photo config list and the current quality type, or hides it;
     * the bottom mask follows the requested visibility even when the popup was already in that
     * state.
     */
    private void toggleQualityPopup(boolean show){
        if (photoConfigView != null) {
            if(show){
                if(!photoConfigView.isShowing()){
                    List<ClientPhotoConfigData> dataList = ConfigSp.getInstance().getPhotoConfigDatas();
                    photoConfigView.show(dataList, 5, true, qualityType);
                }
            }else {
                if(photoConfigView.isShowing()){
                    photoConfigView.hide();
                }
            }
            setBottomMaskVisible(show);
        }
    }

    private void setBottomMaskVisible(boolean visible){
        if(visible){
            BTViewUtils.setViewVisible(bottomMask);
        }else{
            BTViewUtils.setViewGone(bottomMask);
        }
    }
    /**
     * Opens the all-media folder for the current mode, passing inclusion code 4 for mode 2, 1 for
     * mode 1 and 8 otherwise, with no bucket id and baby id 0.
     */
    private void browseAll() {
        if(selectMode == 2) {
            onBrowserTo(4, null, getResources().getString(R.string.folder_all_video), 0, false);
        }else if(selectMode == 1){
            onBrowserTo(1, null, getResources().getString(R.string.folder_all_photo), 0, false);
        }else{
            onBrowserTo(8, null, getResources().getString(R.string.folder_all_file), 0, false);
        }
    }

    /**
     * With the same select mode as recorded, the recorded folder and inclusion are reopened
     * directly. With a different mode, the recorded bucket is reopened under this mode's inclusion
     * code only when it has a bucket id and a last photo id above 0, after a background check that
     * the bucket list loads; every other case falls back to browseAll.
     */
    private void restoreFromRecord(LocalGalleryRecord record) {
        long bid = record.bid;
        if(record.lastSelectMode == selectMode) {
            folderName = record.lastFolderName;
            if (!TextUtils.isEmpty(folderName)) {
                boolean fromBaby = Util.isBabyMoment(getResources().getString(R.string.folder_baby), folderName);
                // The baby folder is the only one that carries the recorded baby id; other folders
                // get 0.
                onBrowserTo(record.lastInclude, record.lastBucketId, folderName, fromBaby ? bid : 0, false);
            } else {
                browseAll();
            }
        }else{
            final int include;
            if(selectMode == 2) {
                include = 4;
            }else if(selectMode == 1){
                include = 1;
            }else{
                include = 8;
            }
            final String recordBucketId = record.lastBucketId;
            if (!TextUtils.isEmpty(record.lastBucketId) && record.lastSelectedPhotoId > 0) {
                folderName = record.lastFolderName;
                setTitle(folderName);
                // The title is set before the lookup so it shows the recorded folder name while
                // the bucket ids load.
                if (loadThread == null) {
                    loadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = false;
                            try {
                                if (ImageManager.getBucketIds(include, getContentResolver(), needCameraImage) != null) {
                                    success = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean fromBaby = Util.isBabyMoment(getResources().getString(R.string.folder_baby), folderName);
                                            onBrowserTo(include, recordBucketId, folderName, fromBaby ? bid : 0, false);
                                        }
                                    });
                                }
                            } finally {
                                // success stays false when getBucketIds returns null or throws, so
                                // the finally block posts browseAll and the screen is never left
                                // without a folder.
                                if (!success) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            browseAll();
                                        }
                                    });
                                }
                                loadThread = null;
                            }
                        }
                    });
                    loadThread.start();
                }
            } else {
                browseAll();
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Refreshes gallery selection marks only after resumeReady is set. A pending flag is consumed
     * once; the onboarding and camera-upload flows refresh on every call. The refresh happens only
     * while the gallery is showing.
     */
    private void notifySelectChanged() {
        if (!resumeReady) {
            return;
        }
        if (selectChangedPending) {
            selectChangedPending = false;
            if (state == STATE_IN_GALLERY && imageGallery != null) {
                imageGallery.selectChanged();
            }
        } else if (oldBabyFd || newBabyFd || uploadFromCamera) {
            if (state == STATE_IN_GALLERY && imageGallery != null) {
                imageGallery.selectChanged();
            }
        }
    }

    private void registerReceivers() {
        try {
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_MEDIA_MOUNTED);
            f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            f.addAction(Intent.ACTION_MEDIA_EJECT);
            // These storage and scanner broadcasts carry file: data URIs, and a filter with no
            // data scheme would not match them.
            f.addDataScheme("file");
            registerReceiver(mediaReceiver, f);

            // Observes all external image content, descendants included; any registration failure
            // is printed and otherwise ignored.
            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true,
                    mediaObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterReceivers() {
        // Both calls share one try, so a failure in the receiver unregister also skips the
        // observer unregister; onDestroy unregisters the observer again separately.
        try {
            unregisterReceiver(mediaReceiver);
            getContentResolver().unregisterContentObserver(mediaObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without storage access nothing was created to register. notifySelectChanged runs before
        // resumeReady is set, so on the first start it returns early and only later starts (for
        // example after a large view) refresh the gallery.
        if(!storageGranted){
            return;
        }
        notifySelectChanged();
        registerReceivers();
        resumeReady = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so receivers are unregistered only under the same condition they were
        // registered.
        if(!storageGranted){
            return;
        }
        unregisterReceivers();
    }

    @Override
    public void onDestroy() {
        // Releases the child views and the selection, and clears the static record flag, the
        // TempVar selection and ImageManager's bucket ids so the next picker starts fresh.
        super.onDestroy();
        if(folderListView != null) {
            folderListView.setMediaPicker(null);
            folderListView.destroy();
        }
        if(pickerDataMap != null) {
            pickerDataMap.clear();
        }
        if (imageGallery != null) {
            imageGallery.destroyCache();
        }
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
        LocalGalleryRecord.enter = false;
        if(TempVar.selectedPickerDataList != null){
            TempVar.selectedPickerDataList.clear();
            TempVar.selectedPickerDataList = null;
        }
        ImageManager.clearBucketIds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the other codes: leaving the settings screen for request 8000 without
        // storage access closes the picker.
        if(requestCode == 8000 && !PermissionHelper.hasStoragePermission(this)){
            finish();
            return;
        }
        // The photo editor result (7001) is accepted with OK or with 204. Only OK with data
        // updates the saved temporary params with the edited file's path and size; both finish the
        // picker with OK.
        if(requestCode == 7001 && (resultCode == Activity.RESULT_OK || resultCode == 204) ){
            if(resultCode == Activity.RESULT_OK && data != null){
                String tmpPhotoPath = data.getStringExtra("saved_path");
                int tmpWidth = data.getIntExtra("out_width", 0);
                int tmpHeight = data.getIntExtra("out_height", 0);
                MediaPickerHelper.getInstance().updateTmpPickerParams(tmpPhotoPath, tmpWidth, tmpHeight);
            }
            if(timelineToPicker){
                MediaPickerHelper.toAddActRecorder(MediaPicker.this, initialQualityType, bid);
            }
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // The sticker editor result (7000) ends the picker with 255 on OK; any other result just
        // returns to the grid.
        if(requestCode == 7000){
            if(resultCode == Activity.RESULT_OK){
                setResult(255);
                finish();
            }
            return;
        }
        // A capture result of 255 in the sticker flow is passed straight through, skipping the
        // normal OK check below.
        if(requestCode == SELECT_MEDIA_FROM_CAPTURE && toStickerEditor && resultCode == 255){
            setResult(255);
            finish();
            return;
        }
        // Result 51 from request 136 carries the ids of clipped videos, handed to
        // MediaPickerHelper with the shared listener.
        if(requestCode == 136 && resultCode == 51 && data != null){
            MediaPickerHelper.onClipVideosDone(this, (ArrayList) data.getSerializableExtra("video_cliped_ids"), mediaHandleListener, timelineToPicker);
            return;
        }
        // Any remaining non-OK result is ignored, except in direct-camera mode where there is no
        // grid to return to and the picker closes.
        if (resultCode != Activity.RESULT_OK) {
            if(launchCamera){
                finish();
            }
            return;
        }
        switch (requestCode) {
            case SELECT_MEDIA_FROM_CAPTURE:
                // The current quality is attached for the receiver. When the capture was already
                // edited or tryEditPhotoFromIntent declines, the result is handled here; otherwise
                // the editor was launched and the picker waits for its 7001 result.
                if(data != null) {
                    data.putExtra("selected_quality_type", qualityType);
                    boolean hasSingleEdit = data.getBooleanExtra("has_single_edit", false);
                    if(hasSingleEdit || !tryEditPhotoFromIntent(data)) {
                        clearLastRecord();
                        // Preselected items must be kept, so saveTmpParams stores them together
                        // with the captured files; otherwise handleCamera processes the capture
                        // alone.
                        if(selectedModeFromConfig){
                            saveTmpParams(data);
                        }else {
                            MediaPickerHelper.handleCamera(this, data, timelineToPicker, bid, initialQualityType);
                        }
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case 7003: {
                // Result of a large view started with 7003. Missing data gives media type -1, and
                // any type other than 1, 3 or 4 returns without touching the selection.
                final boolean ok;
                final int mediaType;
                if(data != null){
                    ok = data.getBooleanExtra("ok", false);
                    qualityType = data.getIntExtra("selected_quality_type", qualityType);
                    mediaType = data.getIntExtra("media_type", 1);
                }else{
                    ok = false;
                    mediaType = -1;
                }
                if(mediaType != 1 && mediaType != 3 && mediaType != 4){
                    return;
                }
                List<PickerData> tempList = null;
                // The large view hands back the edited selection through TempVar; it is copied and
                // the static cleared so a later screen cannot read stale data.
                try {
                    if (TempVar.selectedPickerDataList != null) {
                        tempList = new ArrayList<>(TempVar.selectedPickerDataList);
                        TempVar.selectedPickerDataList.clear();
                        TempVar.selectedPickerDataList = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<PickerData> pickerDatas = tempList;
                try {
                    // The waiting dialog is shown only for more than 500 items; the hide call
                    // below runs in every case.
                    if(pickerDatas != null && pickerDatas.size() > 500) {
                        showBTWaittingDialog(false);
                    }
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With ok set and a non-empty list, handleSelect runs with origin 1,
                            // which the listener maps to finishWithResult; otherwise only the
                            // selection is replaced.
                            if (ok && pickerDatas != null && !pickerDatas.isEmpty()) {
                                MediaPickerHelper.handleSelect(MediaPicker.this, autoImport, multiSelect,
                                        pickerDatas, qualityType, timelineToPicker,
                                        1, mediaHandleListener);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list from TempVar leaves the selection empty after
                                    // replaceSelected, and the labels, marks and size text are
                                    // then redrawn from the replaced map.
                                    replaceSelected(pickerDatas);
                                    hideBTWaittingDialog(false);
                                    updateSelectedText(false);
                                    if (imageGallery != null) {
                                        imageGallery.selectChanged();
                                    }
                                    updateQualityText();
                                    updateFileSizeText();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case REQUEST_TO_CLIP_VIDEO:
                if(data != null){
                    // Trim bounds, duration, time and slider positions come from the clip screen
                    // and are forwarded unchanged; missing values default to 0 or -1.
                    MediaPickerHelper.onClipVideoDone(this, data.getIntExtra("start", 0), data.getIntExtra("end", 0),
                            data.getIntExtra("duration", 0), data.getLongExtra("create_time", 0),
                            data.getIntExtra("left_trim_bar_left", -1), data.getIntExtra("right_trim_bar_left", -1),
                            data.getIntExtra("scrollx", -1), data.getIntExtra("width", 0), data.getIntExtra("height", 0),
                            mediaHandleListener, timelineToPicker);
                }
                break;
        }
    }

    /**
     * Callback for MediaPickerHelper. origin 0 comes from confirmSelection and finishes as
     * auto-import, 1 from the large-view path and finishes with the record and sticker handling,
     * any other value finishes with a plain OK.
     */
    private MediaPickerHelper.OnMediaHandleListener mediaHandleListener = new MediaPickerHelper.OnMediaHandleListener(){

        @Override
        public boolean doSingleEdit(MediaParam mediaParam) {
            return tryEditPhoto(mediaParam);
        }

        @Override
        public void finishMediaPicker(int origin) {
            if (origin == 0) {
                finishAutoImport();
            }else if(origin == 1){
                finishWithResult();
            }else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Saves the gallery record before leaving. In the sticker flow with a valid engine out id and
     * type the sticker editor opens instead of finishing; otherwise the bar is hidden and the
     * picker finishes with a fade-out.
     */
    private void finishWithResult() {
        if(oldBabyFd){
            FDMgr.fdOldBaby = true;
        }
        saveRecord();
        Intent intent = new Intent();
        intent.putExtra("new_baby_fd", newBabyFd);
        if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            startStickerEditor();
        }else {
            BTViewUtils.setViewGone(pickerBar);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.largeview_fade_out);
        }
    }

    /**
     * Keys here must match the ones read in onCreate; the selection is stored as a list of the
     * map's parcelable values, in selection order.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state", state);
        outState.putInt("inclusion", bucketInclusion);
        outState.putString("bucket_id", bucketId);
        outState.putString("last_bucket_id", lastBucketId);
        outState.putString("last_name", lastName);
        outState.putString("mName", folderName);
        outState.putLong("select_bid", selectBid);
        outState.putBoolean("mNewBabyFD", newBabyFd);
        if(pickerDataMap != null) {
            outState.putParcelableArrayList("selectedList", new ArrayList<>(pickerDataMap.values()));
        }
        outState.putInt("mTmpQualityType", qualityType);
    }

    /**
     * Ignores calls from the child view that is not showing. The view is looked up once and
     * reused, and its shot button opens the video or photo camera to match the empty state.
     */
    @Override
    public void showNoImagesView(final boolean video, int sourceState) {
        if(state != sourceState){
            return;
        }
        if(noImagesView == null) {
            noImagesView = findViewById(R.id.no_images);
        }
        noImagesView.setVisibility(View.VISIBLE);
        ((ImageView)noImagesView.findViewById(R.id.no_pictures_image)).setImageResource(
                video? R.drawable.ic_no_videos : R.drawable.ic_no_images);
        ((TextView)noImagesView.findViewById(R.id.no_pictures_text)).setText(video? R.string.no_videos : R.string.no_images);
        ((Button) findViewById(R.id.btn_start_shot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraImageClick(video);
            }
        });
    }

    @Override
    public void hideNoImagesView(int sourceState) {
        // Same state guard as showNoImagesView, so a hidden child cannot hide the message of the
        // visible one.
        if(state != sourceState){
            return;
        }
        BTViewUtils.setViewGone(noImagesView);
    }

    /**
     * Empty titles are ignored so the previous title stays.
     */
    private void setTitle(String title) {
        if (titleBar != null && !TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
    }

    /**
     * Callback for FolderListView
     * @param inclusion: bucket类型, images / videos
     * @param name: 文件夹名称
     * @param bid：baby id
     */
    @Override
    public void onBrowserTo(int inclusion, String folderId, String name, long bid, boolean parentSelected) {
        this.bucketInclusion = inclusion;
        this.bucketId = folderId;
        this.folderName = name;
        this.selectBid = bid;
        if(uploadFromCamera){
            setTitle(getResources().getString(
                    R.string.folder_all_video_media));
        }else {
            setTitle(name);
        }
        folderCount = folderListView.getCount();
        state = STATE_IN_GALLERY;
        folderListView.setVisibility(View.GONE);

        imageGallery.setVisibility(View.VISIBLE);
        imageGallery.onStart(bucketInclusion, bucketId, folderName, bid,
                isSameFolder(folderId, name));
        lastBucketId = folderId;
        lastName = folderName;
        updateTitleBarLeft();
    }

    /**
     * A non-empty target id is compared only by id. If the target has no id but the last one had,
     * they differ. With no ids on either side, names decide, and two empty names count as the
     * same. Example: target "12" and last "12" gives true; target empty and last "7" gives false.
     */
    private boolean isSameFolder(String targetId, String targetName) {
        boolean same;
        if (!TextUtils.isEmpty(targetId)) {
            same = targetId.equals(lastBucketId);
        } else if (!TextUtils.isEmpty(lastBucketId)) {
            same = false;
        } else if (!TextUtils.isEmpty(targetName)) {
            same = targetName.equals(lastName);
        } else
            same = TextUtils.isEmpty(lastName);
        return same;
    }

    /**
     * Applies only to the camera-upload flow with a path and media info. Video that isLarge1080P
     * flags gets a not-supported tip, other video opens the clipper screen; both return true so
     * the caller stops handling the tap.
     */
    private boolean tryOpenVideoEdit(TMediaInfo mediaInfo, String path, Uri uri) {
        if((path != null && mediaInfo != null) && uploadFromCamera){
            if(VideoEditMgr.isLarge1080P(mediaInfo.mVideoWidth, mediaInfo.mVideoHeight)){
                CommonUI.showTipInfo(this, R.string.str_video_edit_not_support);
                return true;
            }
            if(imageGallery != null) {
                imageGallery.needKeepPosition(true);
            }
            MainActivity.start(this, path, uri, false, 0);
            return true;
        }
        return false;
    }

    /**
     * Returns true to let ImageGallery accept the tap and false to refuse it. Refusals show a tip;
     * isReachLimit is set only by the mixed-mode total cap. Video that MediaUtil.is8KVideo flags
     * is refused on add, with its media store id and path sent to the analytics log.
     */
    @Override
    public boolean onAdd(PickerData pickerData, boolean isAdd, MVal isReachLimit) {
        if(isAdd && pickerData != null && MediaUtil.is8KVideo(pickerData.width, pickerData.height)){
            HashMap<String, String> maps = new HashMap<String, String>(2);
            long mediaId = -1;
            if (pickerData.dataUri != null) {
                mediaId = MediaStoreMgr.getMediaStoreIdByUri(pickerData.dataUri);
            }
            maps.put("mediaId", String.valueOf(mediaId));
            maps.put("path", pickerData.dataPath);
            AliAnalytics.logDev(getPageName(), "Bhv_8K_Log", maps);
            CommonUI.showTipInfo(this, getString(R.string.str_file_upload_video8k_unsupport));
            return false;
        }
        // Single-select never adds to the map: the tap either opens the clipper or photo editor,
        // or saves the temporary params and finishes with OK, and true is returned either way.
        if(!multiSelect){
            if(pickerData == null){
                return true;
            }
            if(tryOpenVideoEdit(getMediaInfo(pickerData), pickerData.dataPath, pickerData.dataUri)){
                return true;
            }
            MediaParam mediaParam = MediaPickerHelper.makeMediaParam(this, pickerData, false);
            if(chooseAvatarOrCover && mediaParam != null && FileDataUtils.isGIF(mediaParam.getFilePath())){
                CommonUI.showTipInfo(this, R.string.file_invalid, 0);
                return true;
            }
            // The second argument is 3 when adding and 1 otherwise.
            PickerParams pickerParams = MediaPickerHelper.getInstance().saveTmpPickerParams(autoImport,
                    isAdd ? 3 : 1,
                    qualityType, mediaParam);
            if((pickerData.isVideo && MediaPickerHelper.handleClip(this, pickerParams))){
                return true;
            }
            // When tryEditPhoto launches the editor, the picker stays open for the 7001 result
            // instead of finishing here.
            if(!tryEditPhoto(mediaParam)){
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return true;
        }
        // The new-baby limit counts files already kept by FdNewBaby plus the current selection;
        // for example, with 3 kept files, 7 selected and a limit of 10, 3 + 7 = 10 is refused.
        if(newBabyFd){
            if(FdNewBaby.currentRestFileList != null && FdNewBaby.currentRestFileList.size() > 0){
                if((FdNewBaby.currentRestFileList.size() + pickerDataMap.size()) >= FdNewBaby.MAX_FILE_NUM){
                    CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                    return false;
                }
            }else {
                if (pickerDataMap.size() >= FdNewBaby.MAX_FILE_NUM) {
                    CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                    return false;
                }
            }
        }else if(maxPhotos > 0){
            // Mixed mode caps videos at 9 when adding and all items at maxPhotos; for example,
            // maxPhotos 9 with 9 selected refuses the tap and sets isReachLimit.
            if(selectMode == 3) {
                if(isAdd) {
                    if(countVideoSelected() >= 9){
                        CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.can_only_select_num_videos, 9, 9));
                        return false;
                    }
                }
                if (maxPhotos > 0 && pickerDataMap.size() >= maxPhotos) {
                    if(oldBabyFd) {
                        CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_media_up_to, maxPhotos, maxPhotos));
                    }else {
                        CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_photo_up_to, maxPhotos, maxPhotos));
                    }
                    if(isReachLimit != null){
                        isReachLimit.value = true;
                    }
                    return false;
                }
            }else {
                // Photo and video modes only cap the total; the tip names videos in mode 2 and
                // photos otherwise.
                if (pickerDataMap.size() >= maxPhotos) {
                    String showTips;
                    if(selectMode == 2){
                        showTips = getResources().getQuantityString(R.plurals.can_only_select_num_videos, maxPhotos, maxPhotos);
                    }else {
                        showTips = getResources().getQuantityString(R.plurals.max_select_photo_num_tip, maxPhotos, maxPhotos);
                    }
                    CommonUI.showTipInfo(this, showTips);
                    return false;
                }
            }
        }

        // The format check applies only when adding and is skipped when the BTDeviceInfoUtils
        // device check returns true.
        if (isAdd && !BTDeviceInfoUtils.isHuawei() && !MediaUtil.isSupportedVideoFormat(getMediaInfo(pickerData))) {
            CommonUI.showTipInfo(this, getString(R.string.str_file_upload_video_unsupport));
            return false;
        }

        // The label counts one more than the map holds, since the accepted item is not yet in
        // pickerDataMap.
        updateSelectedText(true);
        return true;
    }

    @Override
    public void onDelete() {
        updateSelectedText(false);
    }

    @Override
    public void updateFileSize() {
        if(selectMode == 3){
            updateQualityText();
        }
        updateFileSizeText();
    }

    @Override
    public boolean isPhotoSelected() {
        return hasPhotoSelected();
    }

    /**
     * Large views read the list and a snapshot of the selection from TempVar; the 7003 handler
     * reads the edited snapshot back from the same field.
     */
    private void setCurrentFolderList(IImageList imageList) {
        TempVar.currentFolderList = imageList;
        TempVar.selectedPickerDataList = pickerDataMap != null ? new ArrayList<>(pickerDataMap.values()) : null;
    }

    @Override
    public void onLargeView(int position) {
        boolean fromBaby = false;
        // The baby folder grid has no camera tile, so its positions need no shift below.
        if (folderName != null && getString(R.string.folder_baby).equals(folderName)) {
            fromBaby = true;
        }
        IImageList imageList = imageGallery.getImageList();
        if(imageList == null || imageList.isEmpty()){
            return;
        }
        imageGallery.needKeepPosition(true);
        // Video taps go through openLargeViewAt, which sends a different set of extras.
        if(imageList.getImageAt(position) instanceof VideoObject){
            openLargeViewAt(false, position, fromBaby);
            selectChangedPending = true;
            return;
        }
        setCurrentFolderList(imageList);
        Intent intent = new Intent(this, MediaPickerLargeViewActivity.class);

        // The tip title is sent only when the user changed quality away from the initial type.
        if(qualityShow){//有质量压缩选择
            if(initialQualityType >= 0 && initialQualityType != qualityType){
                intent.putExtra("need_show_quality_changed_tip_title", Utils.getPhotoQualityTitle(qualityType));
            }
        }

        intent.putExtra("new_baby_fd", newBabyFd);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);

        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("to_sticker_editor", toStickerEditor);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("auto_import", autoImport);
        intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_THUMB);
        // Grid position 0 is the camera tile when it is shown, so position 5 becomes list index 4;
        // the baby folder is not shifted.
        intent.putExtra("position", needCameraImage && !fromBaby ? (position - 1) : position);
        // A failed launch is ignored; the label and pending flag are still updated.
        try {
            startActivityForResult(intent, 7003);
        }catch (Exception e){

        }
        updateSelectedText(false);
        selectChangedPending = true;
    }

    @Override
    public void onCameraImageClick(final boolean video) {
        if(video){
            openVideoCamera();
        }else {
            openCameraImage();
        }
    }

    /**
     * fromPreview: opens the selected videos instead of the current folder
     */
    private void openLargeViewAt(boolean fromPreview, int position, boolean fromBaby) {
        imageGallery.needKeepPosition(true);
        if(fromPreview){
            setCurrentFolderList(new SelectedVideoList(getContentResolver(), pickerDataMap));
            position = 0;
        }else{
            IImageList imageList = imageGallery.getImageList();
            if (imageList == null || imageList.isEmpty()) {
                return;
            }
            setCurrentFolderList(imageList);
            if(needCameraImage && !fromBaby){
                position--;
            }
        }
        Intent intent = new Intent(this, MediaPickerLargeViewActivity.class);
        intent.putExtra("new_baby_fd", newBabyFd);
        intent.putExtra("to_video_editor", toVideoEditor);
        intent.putExtra("quality_chooice_show", qualityShow);
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("need_thumb_bar", needThumbBar);
        intent.putExtra("is_exclusion", exclusion);
        intent.putExtra("album_review", true);
        intent.putExtra("media_picker", true);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhotos);
        // Entrance 1 is preview and 2 is a thumbnail tap, the same values as ENTRANCE.
        intent.putExtra("large_view_entrance", fromPreview ? 1 : 2);
        intent.putExtra("from_im", false);
        intent.putExtra("position", position);
        startActivityForResult(intent, 7003);
    }

    /**
     * Opens the mixed selection in the large view from index 0; nothing happens when the selection
     * is empty.
     */
    private void openSelectedVideos() {
        if(pickerDataMap != null && pickerDataMap.size() > 0) {
            imageGallery.needKeepPosition(true);
            int position = 0;
            setCurrentFolderList(new SelectedMediaList(getContentResolver(), pickerDataMap));

            Intent intent = new Intent(this, MediaPickerLargeViewActivity.class);
            intent.putExtra("new_baby_fd", newBabyFd);
            intent.putExtra("quality_chooice_show", qualityShow);
            intent.putExtra("selected_quality_type", qualityType);
            intent.putExtra("need_thumb_bar", needThumbBar);
            intent.putExtra("select_mode", selectMode);
            intent.putExtra("is_exclusion", exclusion);
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("position", position);
            startActivityForResult(intent, 7003);
            updateSelectedText(false);
        }
    }

    /**
     * Same as openSelectedVideos but over the selected images only, and it also passes the
     * sticker-editor flag.
     */
    private void openSelectedImages() {
        if(pickerDataMap != null && pickerDataMap.size() > 0) {
            imageGallery.needKeepPosition(true);
            int position = 0;
            setCurrentFolderList(new SelectedImageList(getContentResolver(), pickerDataMap));

            Intent intent = new Intent(this, MediaPickerLargeViewActivity.class);
            intent.putExtra("new_baby_fd", newBabyFd);
            intent.putExtra("quality_chooice_show", qualityShow);
            intent.putExtra("selected_quality_type", qualityType);
            intent.putExtra("select_mode", selectMode);
            intent.putExtra("need_thumb_bar", needThumbBar);
            intent.putExtra("is_exclusion", exclusion);
            intent.putExtra("to_sticker_editor", toStickerEditor);
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("large_view_entrance", ENTRANCE.ENTRANCE_CLICK_PREVIEW);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("position", position);
            startActivityForResult(intent, 7003);
            updateSelectedText(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Order matters: an open quality popup is closed first, the onboarding and camera flows always
     * cancel, the folder list cancels, and the gallery returns to folders only when there is more
     * than one folder.
     */
    private void handleBack() {
        if (photoConfigView != null && photoConfigView.isShowing()) {
            photoConfigView.hide();
            setBottomMaskVisible(false);
            return;
        }
        if (oldBabyFd || newBabyFd || uploadFromCamera) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (state == STATE_IN_FOLDER) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            if (folderCount > 1) {
                backToFolders();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Stops the gallery before showing the folder list again, restores the mode title and restores
     * the slider.
     */
    private void backToFolders() {
        state = STATE_IN_FOLDER;
        folderListView.setVisibility(View.VISIBLE);
        imageGallery.setVisibility(View.GONE);
        imageGallery.onStop();
        if(selectMode == 2) {
            setTitle(getResources().getString(R.string.select_record));
        }else if(selectMode == 1) {
            setTitle(getResources().getString(R.string.select_photo));
        }else{
            setTitle(getResources().getString(R.string.folder_all_file));
        }
        updateTitleBarLeft();
        imageGallery.recoverSlider();
    }

    /**
     * The onboarding and camera-upload flows get a left cancel text and no right item; the folder
     * list has no left item; the gallery gets a back arrow that runs handleBack.
     */
    private void updateTitleBarLeft() {
        if(titleBar != null){
            if (oldBabyFd || newBabyFd || uploadFromCamera || state == STATE_IN_FOLDER) {
                if(oldBabyFd || newBabyFd || uploadFromCamera){
                    titleBar.removeRight();
                    titleBar.removeLeft();
                    titleBar.addLeftText(R.string.cancel, -6710887);
                    titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                        @Override
                        public void onLeftItemClick(View view) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }else {
                    titleBar.removeLeft();
                }
            } else {
                titleBar.removeLeft();
                titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View view) {
                        handleBack();
                    }
                });
            }
        }
    }

    /**
     * isAdd counts an item about to be added. Example: 3 selected, maxPhotos 9, mode 1, no sticker
     * flow gives select_photo_format with 3 and 9. Mixed mode without exclusion shows only the
     * count, and an empty selection greys out the preview text.
     */
    public void updateSelectedText(boolean isAdd) {
        int count = pickerDataMap == null ? 0 : pickerDataMap.size();
        if(isAdd){
            count++;
        }
        BTViewUtils.updateSelectedTextParams(this, okText, count);
        if(newBabyFd){
            if(count > 0 && FdNewBaby.fdNewBabyAllFiles){
                okText.setText(getString(R.string.select_photo_format_1, count));
            }else {
                okText.setText(getString(R.string.select_single_video_ok));
            }
            previewText.setTextColor(count > 0 ? ContextCompat.getColor(this, R.color.text_normal): ContextCompat.getColor(this, R.color.text_disable_gray));
        }else {
            if (count > 0) {
                if (maxPhotos > 0) {
                    if(selectMode == 3){
                        if(!exclusion) {
                            if (toStickerEditor) {
                                okText.setText(getString(R.string.select_next_step_format_1, count));
                            } else {
                                okText.setText(getString(R.string.select_photo_format_1, count));
                            }
                        }else{
                            if (toStickerEditor) {
                                okText.setText(getString(R.string.select_next_step_format_2, count, maxPhotos));
                            } else {
                                okText.setText(getString(R.string.select_photo_format, count, maxPhotos));
                            }
                        }
                    }else{
                        if (toStickerEditor) {
                            okText.setText(getString(R.string.select_next_step_format_2, count, maxPhotos));
                        } else {
                            okText.setText(getString(R.string.select_photo_format, count, maxPhotos));
                        }
                    }
                } else {
                    okText.setText(getString(R.string.select_photo_format_1, count));
                }
                previewText.setTextColor(ContextCompat.getColor(this, R.color.text_normal));
            } else {
                if (toStickerEditor) {
                    okText.setText(getString(R.string.select_next_step));
                } else {
                    okText.setText(getString(R.string.select_single_video_ok));
                }
                previewText.setTextColor(ContextCompat.getColor(this, R.color.text_disable_gray));
            }
        }
    }

    /**
     * Only acts when the quality selector is shown. For an original-quality type with a selection,
     * the sizes of SelectedImage entries are summed as bytes and appended to the title in MB; in
     * every other case only the title is shown.
     */
    private void updateFileSizeText(){
        if(qualityText != null && pickerDataMap != null && qualityShow) {
            String compressTitle = Utils.getPhotoQualityTitle(qualityType);
            boolean isOriginQuality = Utils.isOriQualityType(qualityType);
            if(pickerDataMap.size() > 0){
                String originQualityTitle;
                if(isOriginQuality){
                    IImageList imageList;
                    if(selectMode == 3){
                        imageList = new SelectedMediaList(getContentResolver(), pickerDataMap);
                    }else if(selectMode == 2) {
                        imageList = new SelectedVideoList(getContentResolver(), pickerDataMap);
                    }else{
                        imageList = new SelectedImageList(getContentResolver(), pickerDataMap);
                    }
                    float originFileSizeMB = 0;
                    if(!imageList.isEmpty()) {
                        for (int i = 0; i < imageList.getCount(); i++) {
                            IImage it = imageList.getImageAt(i);
                            if (it != null && it instanceof SelectedImage) {
                                originFileSizeMB += it.getSize();
                            }
                        }
                    }
                    // Adding 0.05 and truncating to one decimal rounds half up: 1,300,000 bytes is
                    // about 1.2398 MB, plus 0.05 is 1.2898, times 10 truncated is 12, giving 1.2.
                    originFileSizeMB = originFileSizeMB / 1024 / 1024;
                    originFileSizeMB += 0.05f;// add 0.05 for round
                    originFileSizeMB = ((int)(originFileSizeMB * 10)) / 10.0F;
                    // A zero total still becomes 0.0 after rounding, so the title is shown without
                    // a size.
                    if(originFileSizeMB <= 0){
                        originQualityTitle = compressTitle;
                    }else{
                        originQualityTitle = compressTitle + getResources().getString(R.string.original_photo_format, String.valueOf(originFileSizeMB));
                    }
                    qualityText.setText(originQualityTitle);
                }else{
                    qualityText.setText(compressTitle);
                }
            }else{
                qualityText.setText(compressTitle);
            }
        }
    }

    public LinkedHashMap<Uri, PickerData> getPickerData() {
        return pickerDataMap;
    }

    /**
     * Shows the tip now and hides it 1200 ms later; removing earlier messages restarts that delay
     * when the tip is triggered again.
     */
    @Override
    public void onShowAtCloudTip(boolean isVideo) {
        updateCloudTip(true, isVideo);
        if (handler != null) {
            handler.removeMessages(1);
            Message message = handler.obtainMessage(1);
            message.obj = isVideo;
            handler.sendMessageDelayed(message, 1200);
        }
    }

    @Override
    public void onFolderCountChanged(int count) {
        this.folderCount = count;
    }

    /**
     * In the 7003 path this runs on the UI thread after the executor work. Entries without a Uri
     * are dropped.
     */
    private void replaceSelected(List<PickerData> datas){
        try {
            if(this.pickerDataMap == null){
                this.pickerDataMap = new LinkedHashMap<>();
            }else {
                // The map is cleared before the list is checked, so a null or empty list leaves
                // the selection empty.
                this.pickerDataMap.clear();
            }
            if(datas == null || datas.isEmpty()){
                return;
            }
            for (PickerData data : datas) {
                if(data.dataUri != null) {
                    this.pickerDataMap.put(data.dataUri, data);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void displayLoading(boolean show) {
        DWViewUtils.displayLoading(progressView, show);
    }

    /**
     * Builds the temporary params with the preselected items first, then one entry per captured
     * path. Width, height and date come from parallel arrays by index; a missing or short array
     * gives 0, 0 and -1.
     */
    private void saveTmpParams(Intent data){
        PickerParams pickerParams = new PickerParams();
        if(pickerDataMap != null){
            List<PickerData> selectedList = new ArrayList<>(pickerDataMap.values());
            for (PickerData item : selectedList) {//先添加预置媒体
                MediaParam mediaParam = MediaPickerHelper.makeMediaParam(this, item, false);
                pickerParams.add(mediaParam);
            }
        }

        boolean multi = data.getBooleanExtra("multi_sel", true);
        int mediaType = data.getIntExtra("media_type", 1);
        ArrayList<String> pathList = data.getStringArrayListExtra("file_name");
        int widthArray[] = data.getIntArrayExtra("width");
        int heightArray[] = data.getIntArrayExtra("height");
        long[] filedateArray = data.getLongArrayExtra("filedate");
        if(pathList != null){
            int len = pathList.size();
            for(int i=0;i<len;i++){
                String path = pathList.get(i);
                if(path != null){
                    int itemWidth = 0;
                    int itemHeight = 0;
                    long itemFileDate = -1;
                    if(widthArray != null && i < widthArray.length){
                        itemWidth = widthArray[i];
                    }
                    if(heightArray != null && i < heightArray.length){
                        itemHeight = heightArray[i];
                    }
                    if(filedateArray != null && i < filedateArray.length){
                        itemFileDate = filedateArray[i];
                    }
                    // File dates above the fixed upper bound are clamped to it before the param is
                    // built.
                    if (itemFileDate > 2555978400700L) {
                        itemFileDate = 2555978400700L;
                    }
                    MediaParam param = MediaPickerHelper.makeMediaParam(path, null, itemWidth, itemHeight, itemFileDate);
                    pickerParams.add(param);
                }
            }
        }
        pickerParams.setMultiSelect(multi ? 1 : 0);
        pickerParams.setMediaType(mediaType);
        MediaTmpStorage.getInstance().saveTmpStorage(pickerParams);
    }

    /**
     * Null data gives null info, which tryOpenVideoEdit treats as nothing to open.
     */
    private TMediaInfo getMediaInfo(PickerData pickerData) {
        if(pickerData == null){
            return null;
        }
        return MediaUtil.getMediaInfo(pickerData.dataPath, pickerData.dataUri);
    }

    /**
     * Values sent as large_view_entrance; openLargeViewAt sends the same 1 and 2 as literals.
     */
    public static class ENTRANCE{
        public static final int ENTRANCE_CLICK_PREVIEW = 1;
        public static final int ENTRANCE_CLICK_THUMB = 2;
    }

    /**
     * Editing applies only when galleryFrom is 0 or above and a non-original quality is chosen.
     * Mime type 1, GIF and BMP return false so the caller handles the item itself; otherwise it
     * returns true after starting the editor for 7001, with the file Uri set as the intent data.
     */
    private boolean tryEditPhoto(MediaParam mediaParam){
        if(mediaParam != null
                && (galleryFrom >= 0 && !Utils.isOriQualityType(qualityType))){// just Return if no need to handle
            if(mediaParam.getMineType() == 1){
                return false;
            }
            final String path = mediaParam.getFilePath();
            final int width = mediaParam.getWidth();
            final int height = mediaParam.getHeight();
            if(FileDataUtils.isGIF(path) || FileDataUtils.isBmp(path)){
                return false;
            }
            String singleLogType = MediaPickerHandler.getLogType(galleryFrom);
            try {
                Intent intent = RouteMgr.buildIntentForPhotoEdit(MediaPicker.this, path, null,
                        getString(R.string.str_title_bar_rbtn_next), false, bid, null, width, height, singleLogType);
                if (intent != null) {
                    intent.setData(mediaParam.getFileUri());
                    MediaPicker.this.startActivityForResult(intent, 7001);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Same gate as tryEditPhoto, for capture results. Only media type 1 with exactly one path
     * qualifies. Multi results read the path and sizes from lists and arrays, which must hold one
     * element or fall back to 0 and -1; single results read the plain extras. The params are saved
     * before the editor starts.
     */
    private boolean tryEditPhotoFromIntent(Intent intent){
        if (intent != null && (galleryFrom >= 0 && !Utils.isOriQualityType(qualityType))) {// just Return if no need to handle
            int mediaType = intent.getIntExtra("media_type", 1);
            if(mediaType != 1){
                return false;
            }
            boolean isMulti = intent.getBooleanExtra("multi_sel", true);
            String single_path;
            int width;
            int height;
            long fileDate = -1;
            if (isMulti){
                ArrayList<String> pathList = intent.getStringArrayListExtra("file_name");
                if(pathList == null || pathList.size() != 1){
                    return false;
                }
                single_path = pathList.get(0);
                long[] filedateArray = intent.getLongArrayExtra("filedate");
                int widthArray[] = intent.getIntArrayExtra("width");
                int heightArray[] = intent.getIntArrayExtra("height");
                width = widthArray != null && widthArray.length == 1 ? widthArray[0] : 0;
                height = heightArray != null && heightArray.length == 1 ? heightArray[0] : 0;
                fileDate = filedateArray != null && filedateArray.length == 1 ? filedateArray[0] : -1;
            }else{
                single_path = intent.getStringExtra("file_name");
                width = intent.getIntExtra("width", -1);
                height = intent.getIntExtra("height", -1);
                fileDate = intent.getLongExtra("filedate", -1);
            }
            final String path = single_path;
            if(!FileDataUtils.isGIF(path) && !FileDataUtils.isBmp(path)){
                MediaParam mediaParam = MediaPickerHelper.makeMediaParam(path, null, width, height, fileDate);
                MediaPickerHelper.getInstance().saveTmpPickerParams(autoImport, 1, qualityType, mediaParam);
                String singleLogType = MediaPickerHandler.getLogType(galleryFrom);
                try {
                    Intent editIntent = RouteMgr.buildIntentForPhotoEdit(MediaPicker.this, path, null,
                            getString(R.string.str_title_bar_rbtn_next), false, bid, null, width, height, singleLogType);
                    if (editIntent != null) {
                        MediaPicker.this.startActivityForResult(editIntent, 7001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the selection to the engine's existing sticker photo list and opens the sticker
     * large view at the first new item; for example, 2 existing photos make last 2, the index of
     * the first new one. An empty selection does nothing.
     */
    private void startStickerEditor() {
        if(pickerDataMap != null && !pickerDataMap.isEmpty()) {
            ArrayList<StickerPhotoData> all = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
            if(all == null){
                all = new ArrayList<>();
            }
            final int last = all.size();
            final List<PickerData> datas = new ArrayList<>(pickerDataMap.values());
            final List<StickerPhotoData> newPhotos = new ArrayList<>(datas.size());
            for(PickerData data : datas){
                StickerPhotoData stickerPhotoData = new StickerPhotoData();
                stickerPhotoData.setOriginalFile(data.dataPath);
                stickerPhotoData.setOriginalFileUri(data.dataUri);
                stickerPhotoData.setWidth(data.width);
                stickerPhotoData.setHeight(data.height);
                newPhotos.add(stickerPhotoData);
            }
            all.addAll(newPhotos);
            if(!newPhotos.isEmpty()){
                BTStickerEngine.getInstance().minIndex = newPhotos.get(0).getIndex();
            }
            Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, all, last);
            startActivityForResult(intent, 7000);
        }
    }

    /**
     * With a selection and a changed quality, the choice is confirmed through a dialog first;
     * without a selection, the new-baby flow finishes with OK and the others show a mode-specific
     * empty tip.
     */
    private void onOkClicked(){
        if(pickerDataMap != null && pickerDataMap.size() > 0){
            if(qualityShow && initialQualityType >= 0  && initialQualityType != qualityType){
                if (!isFinishing() && !isDestroyed()) {
                    BTDialog.showPhotoQualityChangedDlg(this, getResources().getString(newBabyFd ?
                            R.string.str_quality_photo_change_tip1 : R.string.str_quality_photo_change_tip,
                            Utils.getPhotoQualityTitle(qualityType)), new OnQualityPhotoChangedListener() {
                        @Override
                        public void onChangedConfirm() {
                            confirmSelection();
                            saveRecord();
                        }
                    });
                }
                return;
            }
            confirmSelection();
            saveRecord();
        }else{
            if(newBabyFd){
                Intent intent = new Intent();
                intent.putExtra("auto_import", autoImport);
                intent.putExtra("multi_sel", multiSelect);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                if(selectMode == 2){
                    CommonUI.showTipInfo(this, R.string.import_media_select_video_null);
                }else if(selectMode == 1){
                    CommonUI.showTipInfo(this, R.string.import_media_select_photo_null);
                }else{
                    CommonUI.showTipInfo(this, R.string.import_media_select_media_null);
                }
            }
        }
    }

    /**
     * An unset quality falls back to the default type before processing. The sticker flow opens
     * its editor instead. Otherwise missing files are dropped and handleSelect runs on the
     * executor with origin 0, while the waiting dialog is shown.
     */
    private void confirmSelection() {
        if(qualityShow && qualityType < 0){
            qualityType = Utils.getDefaultPhotoQualityType();
        }
        if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            startStickerEditor();
            return;
        }
        showBTWaittingDialog(false);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    removeMissingFiles();
                    if(pickerDataMap != null) {
                        Collection<PickerData> pickerDatas = pickerDataMap.values();
                        List<PickerData> datas = new ArrayList<>(pickerDatas);
                        MediaPickerHelper.handleSelect(MediaPicker.this, autoImport, multiSelect, datas,
                                qualityType, timelineToPicker, 0, mediaHandleListener);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBTWaittingDialog(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removing through the values iterator removes the whole entry from pickerDataMap, so items
     * whose files no longer exist are never handed on.
     */
    private void removeMissingFiles() {
        if(pickerDataMap != null) {
            Collection<PickerData> pickerDatas = pickerDataMap.values();
            if(!pickerDatas.isEmpty()){
                try {
                    for(Iterator<PickerData> iterator = pickerDatas.iterator();iterator.hasNext();){
                        PickerData pd = iterator.next();
                        if(pd == null){
                            continue;
                        }
                        File file = new File(pd.dataPath);
                        if(!file.exists()){
                            iterator.remove();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Result extras tell the caller whether it was an auto import, multi-select or the new-baby
     * flow.
     */
    private void finishAutoImport(){
        Intent intent = new Intent();
        intent.putExtra("auto_import", autoImport);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("new_baby_fd", newBabyFd);
        setResult(Activity.RESULT_OK, intent);
        finish();
        if(oldBabyFd){
            FDMgr.fdOldBaby = true;
        }
    }
    /**
     * A capture ends the session without a folder position worth restoring, so the stored record
     * for this id and type is cleared.
     */
    private void clearLastRecord() {
        if (LocalGalleryRecord.enter) {
            BTEngine.singleton().getSpMgr().clearLastLocalGalleryRecord(
                    LocalGalleryRecord.id, LocalGalleryRecord.type);
        }
    }

    /**
     * Stores the folder, inclusion, bucket, baby id, mode, last photo and scroll position for the
     * next visit; the folder name is empty while the folder list shows, which makes
     * restoreFromRecord browse all. Line layout is precomputed on the executor.
     */
    private void saveRecord() {
        if (LocalGalleryRecord.enter) {
            SpMgr sp = BTEngine.singleton().getSpMgr();
            String name = state == STATE_IN_FOLDER ? "" : folderName;
            LastSelectedMedia lsp = null;
            int scrollY = -1;
            if (imageGallery != null) {
                scrollY = imageGallery.getLastScrollY();
                lsp = imageGallery.getCurrentLastPhotoId();
            }
            sp.updateLocalGalleryRecord(LocalGalleryRecord.id,
                    LocalGalleryRecord.type,
                    name,
                    bucketInclusion,
                    bucketId,
                    selectBid,
                    selectMode,
                    lsp,
                    scrollY);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    ImageManager.preCalculateLine(needCameraImage);
                }
            });
        }
    }

    /**
     * Checks the card and free space before starting the photo camera; a missing camera activity
     * shows a tip.
     */
    private void openCameraImage() {
        if(!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if(isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        try {
            startCamera(false);
        }catch(ActivityNotFoundException e){
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        }
    }

    /**
     * Same checks as openCameraImage, and the video cache directory is created before the camera
     * starts.
     */
    private void openVideoCamera() {
        if(!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }
        if(isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        File cacheDir = new File(FileConfig.getVideoCacheDir());
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
        startCamera(true);
    }

    /**
     * Multi-select allows up to maxPhotos, at most 20, minus any preselected items: maxPhotos 9
     * with 2 preselected gives 7. Single-select allows one, except the timeline or cloud album
     * flow, which uses the same capped value.
     */
    private void startCamera(boolean video) {
        int selectCount;
        if(multiSelect){
            selectCount = Math.min(maxPhotos, 20);
            if(selectedModeFromConfig && pickerDataMap != null){
                selectCount -= pickerDataMap.size();
            }
        }else{
            if(fromTimelineOrCloud){//timeline or cloudalbum 才支持一次拍多个
                selectCount = Math.min(maxPhotos, 20);
            }else{
                selectCount = 1;
            }
        }
        CameraCompatActivity.startCameraActivity(this, SELECT_MEDIA_FROM_CAPTURE, selectCount, multiSelect,
                video ? 1 : 0, canChangeType,
                toVideoEditor ? BTVideoUtils.getMaxCommunityVideoDuration() : BTVideoUtils.getMaxVideoDuration(),
                BTVideoUtils.getMaxVideoRecodeBitrate(), fromTimelineOrCloud, singlePreview, toStickerEditor,
                BabyDataUtils.isPregnancy(bid), toVideoEditor);
    }

    /**
     * The text follows the mode, or in mixed mode the isVideo flag. The fade runs only when
     * visibility actually changes, so repeated calls do not restart it.
     */
    private void updateCloudTip(boolean atCloud, boolean isVideo) {
        if (cloudTipText != null) {
            if(selectMode == 2) {
                cloudTipText.setText(R.string.video_at_cloud);
            }else if(selectMode == 1) {
                cloudTipText.setText(R.string.file_at_cloud);
            }else{
                if(isVideo) {
                    cloudTipText.setText(R.string.video_at_cloud);
                }else{
                    cloudTipText.setText(R.string.file_at_cloud);
                }
            }
            if (atCloud) {
                if (cloudTipText.getVisibility() == View.INVISIBLE || cloudTipText.getVisibility() == View.GONE) {
                    cloudTipText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                    cloudTipText.setVisibility(View.VISIBLE);
                }
            } else {
                if (cloudTipText.getVisibility() == View.VISIBLE) {
                    cloudTipText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                    cloudTipText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "local_gallery";
    }
}
