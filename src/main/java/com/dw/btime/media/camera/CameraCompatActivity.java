/*
 * Runs a full-screen camera that takes photos or records multi-segment video and hands the files
 * back to the caller through setResult. Launch extras read in initIntent set the mode, the limits
 * and where results go: the photo editor, the sticker editor, the video editor or the caller. On
 * resume, once permissions allow, detectCameraParams picks picture, preview and video sizes,
 * layoutViews builds or animates the views, and openCameraById opens the device through
 * CameraCompat. Photos collect in capturedList and segments in videoPaths; a background thread
 * joins the segments, and CameraHandler carries results back to the main thread.
 */
package com.dw.btime.media.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.music.AudioFocusHelper;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.RouteMgr;
import com.dw.btime.event.controller.activity.StickerLargeViewActivity;
import com.dw.btime.media.CameraHolder;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.compat.CameraCompat;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.themestore.BBStoryThemeStoreActivity;
import com.dranoria.videoedit.OnVideoEditDoneListener;
import com.dranoria.videoedit.VideoEditMgr;
import com.dranoria.videoedit.VideoEditModule;
import com.dranoria.videoedit.VideoEditReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives on the main thread; the capturing, recording and merging flags stop actions from
 * overlapping, such as switching camera in the middle of a recording or starting a second merge.
 */
public class CameraCompatActivity extends BaseActivity {
    /**
     * These public codes are also passed to PermissionTool.requestPermissions in
     * switchCaptureMode, and onPermissionsAllGranted uses them to finish the switch to photo (35)
     * or to video (51).
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    public static final int REQUEST_CODE_VIDEO   = 51;

    /** 照片 **/
    public static final int LAUNCH_TYPE_PHOTO    = 0;
    /** 视频 **/
    public static final int LAUNCH_TYPE_VIDEO    = 1;

    /**
     * Request codes for the captured-photo viewer, the sticker viewer and the photo editor;
     * onActivityResult branches on each to rebuild captures, finish, or return an edited photo.
     */
    private static final int REQUEST_LARGE_VIEW_INTENT  = 40;
    private static final int REQUEST_STICKER_LARGE_VIEW = 65535;
    private static final int REQUEST_PHOTO_EDIT         = 65450;

    /**
     * isVideoMode is set from the launch type in initIntent, flipped by switchToPhotoMode and
     * switchToVideoMode, and both flags are saved across activity recreation.
     */
    private boolean isVideoMode = false;
    private boolean isBackCamera = true;
    /**
     * Upper bound on capturedList: takePhoto refuses a new shot and onPhotoSaved deletes any extra
     * file once it is reached. It is 20 when the launch extra is missing.
     */
    private int     maxPhotos;

    /** 相机入口来源, >= 0 时单张拍照后进入照片编辑 */
    private int cameraFrom = -99;
    /**
     * Cleared in onCreate for one device model; the switch button is then hidden, and the
     * recording code only changes its visibility while this flag is true.
     */
    private boolean canSwitchCamera = true;

    /* 多选 or 单选 */
    private boolean multiSelect = true;
    /**
     * When false, the mode labels and CaptureSwitch stay hidden, flings do nothing, and removing
     * the last segment does not bring the switch back.
     */
    private boolean canChangeType = true;
    /**
     * Recording limit in milliseconds; the preview frame callback stops recording once
     * recordedTime reaches it, and updateRecordTime never shows more than it.
     */
    private int maxDuration = 0;
    /**
     * Bitrate used as is for 16:9 video; detectCameraParams halves it for 4:3 video.
     */
    private int recodeBitrate;
    /**
     * When set, 'next' in video mode hands the raw segments to the video editor instead of merging
     * here, and initIntent registers a receiver for the editor's save broadcast.
     */
    private boolean toVideoEditor = false;
    /**
     * Shows the MV and upload shortcuts in the bottom bar on make-MV launches while no segment is
     * recording (see updateUploadLayout).
     */
    private boolean makeMv;
    /**
     * Both shortcuts log a click tagged "tag" or "button" depending on whether
     * VideoEditReceiver.videoFrom is 1, then open either the theme store or the media picker.
     */
    private CameraBottomBar.OnMakeVideoListener makeVideoListener = new CameraBottomBar.OnMakeVideoListener() {
        @Override
        public void onMakeMv() {
            HashMap<String, String> args = new HashMap<>();
            args.put("itemType", "Button");
            args.put("itemId", "Makemv");
            args.put("From", VideoEditReceiver.videoFrom == 1 ? "tag" : "button");
            AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, args);

            BBStoryModule.getInstance().setBBStoryFrom("bbstory_from_community");
            BBStoryThemeStoreActivity.start(CameraCompatActivity.this, 1);
        }

        @Override
        public void onUploadVideo() {
            HashMap<String, String> args = new HashMap<>();
            args.put("itemType", "Button");
            args.put("itemId", "Uploading");
            args.put("From", VideoEditReceiver.videoFrom == 1 ? "tag" : "button");
            AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, args);
            MediaPicker.startMediaPickerFromCamera(CameraCompatActivity.this);
        }
    };
    /** 已拍摄的照片 **/
    private List<CameraData> capturedList = new ArrayList<>();
    /**
     * One temp file per recorded segment in recording order; armOrRemoveLastSegment pops from the
     * end, and mergeVideos joins them all in order.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Rotation stored with each segment; only the first entry is read (getVideoRotation), and the
     * list is cleared when the last segment is removed or a merge fails.
     */
    private ArrayList<Integer> videoRotations = new ArrayList<>();
    /** 1000 = 1s **/
    private long recordedTime = 0;
    /**
     * Only the first onResume sends the permission request; later resumes re-check and open the
     * camera if the required permissions are held.
     */
    private boolean firstResume = true;
    /**
     * Set when request 6000 is sent so onPermissionsAllGranted and onPermissionsGranted act on
     * that request; the all-granted path clears it after opening.
     */
    private boolean permissionRequested = false;
    /**
     * Limits the rationale dialog to one showing per permission round; switchCaptureMode resets it
     * before asking again.
     */
    private boolean rationaleShown = false;
    private PermissionObj cameraPermission;
    private PermissionObj coarseLocationPermission;
    private PermissionObj fineLocationPermission;
    private PermissionObj audioPermission;
    /**
     * Permissions still missing; PermissionTool.checkPermissions is expected to return null once
     * none are missing, and every caller here treats null as all granted.
     */
    private List<PermissionObj> permissionList;
    private OrientationEventListener orientationListener;
    /**
     * Rotation handed to the recorder for the current segment, recalculated in startRecording from
     * the device orientation and the camera facing.
     */
    private int recordRotation = 90;
    /**
     * True makes cleanupCaptured delete captured files; finishCapture clears it so the files are
     * kept for the caller and a media scan is sent for each instead.
     */
    private boolean cleanCapturesOnExit = true;

    /**
     * Whether the preview currently uses the shifted 4:3 layout; after the first layout,
     * layoutViews animates only when the wanted layout differs from this.
     */
    private boolean layoutShifted = false;
    /**
     * Set the first time layoutViews builds the view tree; later calls only animate, and the
     * resume paths skip size detection while it is true.
     */
    private boolean layoutInited = false;

    /**
     * Wrapper over the old or new camera API, chosen in onCreate; it is destroyed and nulled in
     * onDestroy, so most callers check it for null.
     */
    private CameraCompat cameraCompat;
    /** 相机是否已打开 */
    private boolean cameraOpened;
    /**
     * Id of the device last asked to open; openCameraById ignores a request for this id, so onStop
     * clears it to let the next resume open again.
     */
    private String currentCameraId;
    /**
     * Cached by detectCameraParams on its first match and saved across recreation so the same
     * devices are reused.
     */
    private String backCameraId;
    private String frontCameraId;
    /**
     * Screen width and real height in pixels; their ratio drives both the size search and where
     * the preview and bars are placed.
     */
    private int screenWidth, screenHeight;
    /** 1: 16:9, 2: 4:3 */
    private int photoRatioMode = 1, videoRatioMode = 1;
    /**
     * Chosen photo output size and the matching preview size, written by detectCameraParams and
     * applied when the device opens in photo mode.
     */
    private int pictureWidth, pictureHeight;
    private int previewWidth, previewHeight;
    /**
     * Preview size used in video mode and the encoder frame size; the frame size is also the
     * fallback width and height in onVideoMerged.
     */
    private int videoPreviewWidth, videoPreviewHeight;
    private int videoWidth, videoHeight;

    /**
     * Built in detectCameraParams from a CamcorderProfile with the chosen frame size and bitrate,
     * then passed to changeToVideoRecordMode.
     */
    private RecorderConfig recorderConfig;

    /**
     * localReceiver exists only on sticker-editor launches and videoEditReceiver only on
     * video-editor launches; onDestroy unregisters whichever was registered.
     */
    private BroadcastReceiver localReceiver;
    private VideoEditReceiver videoEditReceiver;

    /**
     * True from takePicture until captureResultCallback runs; it blocks another shot, a camera
     * switch, mode switching to video and 'next'.
     */
    private boolean capturing;
    /**
     * True while segments are being joined; it blocks mode switches, flings and 'next', and is
     * reset only when the merge fails.
     */
    private boolean merging;
    private boolean recording;
    /**
     * First tap on the remove button arms it and highlights the last mark; the second tap deletes
     * the last segment. Starting a new recording disarms it.
     */
    private boolean removeArmed;
    /**
     * fromTimelineOrAlbum and fromPregnant pick the wording of the discard prompt; the first also
     * changes the shape of a single-select result in finishCapture.
     */
    private boolean fromTimelineOrAlbum;
    private boolean fromPregnant;
    /**
     * Together with maxPhotos == 1, shows the photo full screen after capture instead of updating
     * the thumbnail.
     */
    private boolean singlePreview;

    /**
     * When set, 'next' on photos opens the sticker viewer if the sticker engine is ready, and a
     * receiver drops photos the viewer reports as removed.
     */
    private boolean toStickerEditor;

    private FrameLayout rootLayout;
    private TextureView previewTexture;
    private CameraTopBar topBar;
    private CameraBottomBar bottomBar;
    private SinglePhotoPreviewView photoPreview;

    private ShootView shootView;

    private RotateImageView nextButton, removeButton, closeButton, switchButton;
    private RotateRelativeLayout thumbLayout;
    private TextView thumbText;
    private ImageView thumbImage;
    private TextView leftText, centerText, rightText;
    private TextView recordTimeText;
    private CaptureSwitch captureSwitch;
    private FocusView focusView;

    /**
     * The selected mode label uses textY1Color and the other label uses white.
     */
    private int textWhiteColor;
    private int textY1Color;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Last rounded device orientation in degrees; photos are saved with it and each segment's
     * recording rotation is derived from it.
     */
    private int orientation;

    /**
     * Fade-out chains into fade-in, giving a short dip of the preview during mode changes.
     */
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * Result intent waiting for the photo editor; onActivityResult puts the edited file into it
     * and returns it as the result.
     */
    private Intent pendingEditIntent;

    /**
     * Set only when back goes down in this activity, so a back release that started elsewhere is
     * ignored.
     */
    private boolean backKeyDown;

    /**
     * Non-null once a merge has started, so repeated 'next' does not start another thread;
     * handleMergeResult clears it only on failure.
     */
    private Thread mergeThread = null;
    /**
     * Weakly referencing handler that runs on the main thread; onDestroy nulls it so results from
     * background work arriving later are dropped.
     */
    private CameraHandler handler = new CameraHandler(this);

    /**
     * Path of the segment being recorded; its file is created by the recorder and checked for zero
     * length in stopRecording.
     */
    private String currentVideoPath;
    /**
     * Joined output file, created on the first merge attempt by ensureVideoOutputPath; cleared
     * after a failed merge or once the media store copy finishes.
     */
    private String mergedVideoPath;

    /**
     * Set with mergedVideoPath, and reported both as the file date and as the creation time
     * embedded in the merged video.
     */
    private long videoStartTime;

    /**
     * Non-null while a merged video waits for the storage prompt (request 8000); the permission
     * callbacks then call onVideoMerged.
     */
    private Boolean pendingSaveAfterPermission = null;

    /**
     * Saved photo waiting for the storage prompt (request 8000); the permission callbacks pass it
     * to onPhotoSaved and clear it.
     */
    private BTBitmapUtils.BitmapSaveResult pendingSaveResult;

    /**
     * Shortest overload; it adds fromPregnant = false and forwards.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int max,
                                           boolean multiSel, int launchType, boolean canChangeType,
                                           boolean fromTimelineOrAlbum, boolean singlePreview) {
        startCameraActivity(activity, requestCode, max, multiSel, launchType, canChangeType,
                fromTimelineOrAlbum, singlePreview, false);
    }

    /**
     * Uses BTVideoUtils defaults for duration and bitrate and turns the sticker editor off.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int max,
            boolean multiSel, int launchType, boolean canChangeType, boolean fromTimelineOrAlbum,
            boolean singlePreview, boolean fromPregnant) {
        startCameraActivity(activity, requestCode, max, multiSel, launchType, canChangeType,
                BTVideoUtils.getMaxVideoDuration(), BTVideoUtils.getMaxVideoRecodeBitrate(),
                fromTimelineOrAlbum, singlePreview, false, fromPregnant);
    }

    /**
     * Adds toVideoEditor = false and forwards to the full overload.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int max,
                                           boolean multiSel, int launchType, boolean canChangeType,
                                           int maxDuration, int recodeBitrate,
                                           boolean fromTimelineOrAlbum, boolean singlePreview,
                                           boolean toStickerEditor, boolean fromPregnant) {
        startCameraActivity(activity, requestCode, max, multiSel, launchType, canChangeType,
                maxDuration, recodeBitrate, fromTimelineOrAlbum, singlePreview, toStickerEditor,
                fromPregnant, false);
    }

    /**
     * Overload every other starter funnels into; each argument becomes an intent extra read back
     * in initIntent. A null activity starts nothing.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int max,
                                           boolean multiSel, int launchType, boolean canChangeType,
                                           int maxDuration, int recodeBitrate,
                                           boolean fromTimelineOrAlbum, boolean singlePreview,
                                           boolean toStickerEditor, boolean fromPregnant,
                                           boolean toVideoEditor) {
        if(activity == null){
            return;
        }

        Intent intent = new Intent(activity,CameraCompatActivity.class);
        intent.putExtra("max_photos", max);
        intent.putExtra("multi_sel", multiSel);
        intent.putExtra("type", launchType);
        intent.putExtra("can_change_type", canChangeType);
        intent.putExtra("max_duration", maxDuration);
        intent.putExtra("recode_bitrate", recodeBitrate);
        intent.putExtra("extra_from_timeline_or_cloudalbum", fromTimelineOrAlbum);
        intent.putExtra("from_pregnant", fromPregnant);
        intent.putExtra("extra_single_preview", singlePreview);

        intent.putExtra("to_sticker_editor", toStickerEditor);
        intent.putExtra("to_video_editor", toVideoEditor);

        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Builds the same extras as the starters with the default duration and bitrate and both
     * editors off, leaving the start and request code to the caller.
     */
    public static Intent getCameraIntent(Context context, int max, boolean multiSel, int launchType,
            boolean canChangeType, boolean fromTimelineOrAlbum, boolean singlePreview,
            boolean fromPregnant) {
        Intent intent = new Intent(context, CameraCompatActivity.class);
        intent.putExtra("max_photos", max);
        intent.putExtra("multi_sel", multiSel);
        intent.putExtra("type", launchType);
        intent.putExtra("can_change_type", canChangeType);
        intent.putExtra("max_duration",
                BTVideoUtils.getMaxVideoDuration());
        intent.putExtra("recode_bitrate",
                BTVideoUtils.getMaxVideoRecodeBitrate());
        intent.putExtra("extra_from_timeline_or_cloudalbum",
                fromTimelineOrAlbum);
        intent.putExtra("from_pregnant", fromPregnant);
        intent.putExtra("extra_single_preview", singlePreview);
        intent.putExtra("to_sticker_editor", false);
        intent.putExtra("to_video_editor", false);
        return intent;
    }

    /**
     * 发起Mv短片
     * @param activity
     * @param requestCode
     */
    public static void startCameraActivityForMakeMV(Activity activity,int requestCode) {
        if(activity == null){
            return;
        }

        // Video-only launch that cannot change mode, shows the MV shortcuts, sends 'next' to the
        // video editor and uses the community duration limit; max_photos and multi_sel fall back
        // to their defaults.
        Intent intent = new Intent(activity,CameraCompatActivity.class);
        intent.putExtra("type", LAUNCH_TYPE_VIDEO);
        intent.putExtra("can_change_type", false);
        intent.putExtra("extra_make_mv", true);
        intent.putExtra("to_video_editor", true);

        intent.putExtra("max_duration",
                BTVideoUtils.getMaxCommunityVideoDuration());
        intent.putExtra("recode_bitrate",
                BTVideoUtils.getMaxVideoRecodeBitrate());

        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Window flags are set before super.onCreate; the camera backend is picked and listeners are
     * built here, while opening the device waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // One device model cannot switch cameras in this screen; the flag hides the switch button
        // in initViews.
        canSwitchCamera = !BTDeviceInfoUtils.isHuaweiMateX();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The entry source arrives through a static field and is reset to -1 at once, so a later
        // launch that does not set it reads -1 and skips the photo editor.
        cameraFrom = IMediaConfig.cameraFrom;
        IMediaConfig.cameraFrom = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        rootLayout = (FrameLayout) findViewById(R.id.layout_camera_root);
        screenWidth = BTScreenUtils.getScreenWidth(this);
        screenHeight = BTScreenUtils.getRealScreenHeight(this);
        initPermissionList();
        // The old camera API is forced after three recorded failures (onCaptureFail in takePhoto
        // counts them for the new API), on two device models, or when the remote switch turns the
        // new API off; otherwise CameraCompat chooses.
        if(BTEngine.singleton().getSpMgr().getCameraDownTimes() >= 3
                || BTDeviceInfoUtils.isSamsungS7()
                || !AIFSwitch.getInstance().getBoolean("android_camera2_api_support", true)
                || BTDeviceInfoUtils.isSony601SO()) {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.FORCE_OLD);
        } else {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.AUTO);
        }
        cameraCompat.setFilterSize(640, 480);

        initOrientationListener();
        initGestures();
        initAnimations();
        // Makes sure the capture, video cache, temp video and image cache folders exist before
        // captures and segments are written into them.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File dir2 = new File(FileConfig.getCaptureCacheDir());
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File dir4= new File(FileConfig.getVideoCacheDir());
                if (!dir4.exists()) {
                    dir4.mkdirs();
                }
                File dir6 = new File(FileConfig.getVideoTmpDir());
                if (!dir6.exists()) {
                    dir6.mkdirs();
                }
                File dir3 = new File(FileConfig.getImageCacheDir());
                if (!dir3.exists()) {
                    dir3.mkdirs();
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BTStatusBarUtil.fitXiaomiSdk9NotchScreen(this);
    }

    /**
     * Reads launch extras into fields and registers the receivers the chosen flow needs. Missing
     * extras give 20 photos, 180000 ms, 2560000 bps, photo mode, multi-select and no mode
     * switching.
     */
    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            toVideoEditor = intent.getBooleanExtra("to_video_editor", false);
            makeMv = intent.getBooleanExtra("extra_make_mv", false);
            maxPhotos = intent.getIntExtra("max_photos", 20);
            int type = intent.getIntExtra("type",
                    LAUNCH_TYPE_PHOTO);
            isVideoMode = type == LAUNCH_TYPE_VIDEO;
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            maxDuration = intent.getIntExtra("max_duration", 180000);
            recodeBitrate = intent.getIntExtra("recode_bitrate", 2560000);
            multiSelect = intent.getBooleanExtra("multi_sel", true);
            fromTimelineOrAlbum = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
            // from_pregnant is read only for timeline or album launches; otherwise it stays false.
            if (fromTimelineOrAlbum) {
                fromPregnant = intent.getBooleanExtra("from_pregnant", false);
            }
            singlePreview = intent.getBooleanExtra("extra_single_preview", false);

            toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        }

        // The sticker viewer broadcasts each removed photo; the matching capture is dropped so the
        // thumbnail and count agree with what the viewer kept.
        if (toStickerEditor) {
            IntentFilter filter = new IntentFilter("delete_select_file_from_sticker_large_view");
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        StickerPhotoData stickerPhotoData = intent.getParcelableExtra("removed_file");
                        if (stickerPhotoData != null) {
                            // Matches the original back file when present, otherwise the original
                            // file; only the first capture with exactly that path is removed.
                            String path = stickerPhotoData.getOriginalBackFile();
                            if (path == null) {
                                path = stickerPhotoData.getOriginalFile();
                            }
                            if (capturedList != null && !capturedList.isEmpty()) {
                                for (int i = 0; i < capturedList.size(); i++) {
                                    CameraData tmp = capturedList.get(i);
                                    if (tmp != null && tmp.capturePath != null && TextUtils.equals(tmp.capturePath, path)) {
                                        capturedList.remove(i);
                                        updateThumb();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(localReceiver, filter);
        }
        // 注册VideoEditReceiver 发布短片广播
        if (toVideoEditor) {
            // Only registered for video-editor launches; the editor broadcasts when a saved video
            // is ready.
            videoEditReceiver = new VideoEditReceiver();
            videoEditReceiver.setListener(new OnVideoEditDoneListener() {
                @Override
                public void onVideoEditDone(Intent intent) {
                    // Does nothing while the editor's publish screen is alive, leaving the saved
                    // video to that screen.
                    if(VideoEditMgr.videoEditPublishActivityAlive){return;}
                    int from = intent.getIntExtra("video_edit_from",0);
                    // Restarting this activity with clear-top and single-top closes the screens
                    // stacked above it before this one finishes.
                    Intent newIntent = new Intent(CameraCompatActivity.this,CameraCompatActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(newIntent);
                    // from == 1 returns the editor's intent as this screen's result; any other
                    // source finishes and opens the new-topic screen with the video's path,
                    // duration and position.
                    if(from == 1) {
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                        String videoPath = intent.getStringExtra("video_edit_videoPath");
                        int duration = intent.getIntExtra("video_edit_duration", 0);
                        int videoPos = intent.getIntExtra("video_edit_videoPos", 0);
                        CommunityNewTopicActivity.start(CameraCompatActivity.this, duration, videoPath, videoPos);
                    }
                }
            });
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(videoEditReceiver, new IntentFilter("video_edit_save_done"));
        }
    }

    /**
     * Restores mode, facing and cached camera ids when the activity is recreated;
     * onRestoreInstanceState reads the same keys again.
     */
    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        super.initSavedBundle(savedInstanceState);

        if(savedInstanceState != null){
            isVideoMode = savedInstanceState.getBoolean("isVideoRecorder");
            isBackCamera = savedInstanceState.getBoolean("isBackCamera");
            backCameraId = savedInstanceState.getString("mBackCameraId");
            frontCameraId = savedInstanceState.getString("mFrontCameraId");
        }
    }

    /**
     * Empty on purpose: the status bar is set in onCreate and hidden by the immersive flags in
     * onResume.
     */
    @Override
    public void setUpStatusBar() {
    }

    /**
     * Re-enters full screen, then opens the camera once permissions allow. The first resume also
     * sends request 6000 for whatever is still missing; later resumes only check CAMERA, plus
     * RECORD_AUDIO in video mode. Size detection and layout run only before the first layout
     * exists.
     */
    @Override
    public void onResume() {
        int flags;
        // On KITKAT and newer, immersive sticky mode hides the system bars again after the user
        // swipes them in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);

        super.onResume();

        // After this call a null list means nothing is missing, which is the branch that opens
        // directly.
        if (permissionList != null) {
            permissionList = PermissionTool.checkPermissions(this, permissionList);
        }

        if (permissionList == null) {
            if(!layoutInited) {
                // A failure while detecting sizes shows the error dialog and returns before
                // layout, leaving the camera closed.
                try {
                    detectCameraParams(isBackCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraError();
                    return;
                }
                layoutViews(isVideoMode);
            }
            openCurrentCamera();
        } else {
            if (firstResume) {
                permissionRequested = true;
                boolean canOpenCamera = true;
                // Photo mode needs only CAMERA and video mode also RECORD_AUDIO; location never
                // blocks opening.
                if (!isVideoMode) {
                    canOpenCamera = PermissionTool.checkPermissions(this, new String[] { Manifest.permission.CAMERA });
                } else {
                    canOpenCamera = PermissionTool.checkPermissions(this, new String[] { Manifest.permission.CAMERA });
                    canOpenCamera = canOpenCamera && PermissionTool.checkPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO });
                }
                if (canOpenCamera) {
                    if(!layoutInited) {
                        try {
                            detectCameraParams(isBackCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraError();
                            return;
                        }
                        layoutViews(isVideoMode);
                    }
                    openCurrentCamera();
                }

                // Sent even when the camera could already open, so optional permissions such as
                // location are still requested.
                PermissionTool.requestPermissions(this, 6000, permissionList);

            } else {
                if (PermissionTool.checkPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    if(isVideoMode) {
                        if (PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                            if(!layoutInited) {
                                try {
                                    detectCameraParams(isBackCamera);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showCameraError();
                                    return;
                                }
                                layoutViews(isVideoMode);
                            }
                            openCurrentCamera();
                        }
                    } else {
                        if(!layoutInited) {
                            try {
                                detectCameraParams(isBackCamera);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showCameraError();
                                return;
                            }
                            layoutViews(isVideoMode);
                        }
                        openCurrentCamera();
                    }
                }
            }
        }
        // Orientation tracking runs only between onResume and onStop.
        firstResume = false;
        if(orientationListener != null)
            orientationListener.enable();
    }

    /**
     * Stops an active recording so its segment is finished and stored, releases the device, and
     * clears currentCameraId so openCameraById really reopens on the next resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(isVideoMode && recording) {
            stopRecording();
        }
        if(cameraCompat != null)
            cameraCompat.releaseCamera();

        //清空, 下次重新打开.
        currentCameraId = null;
        cameraOpened = false;
        if(orientationListener != null)
            orientationListener.disable();
    }

    /**
     * Unregisters receivers, destroys the camera wrapper, nulls the handler so late background
     * messages are dropped, deletes or media-scans captures, empties the temp video folder and
     * detaches the preview surface.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(videoEditReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(videoEditReceiver);
        }

        orientationListener = null;

        if(cameraCompat != null) {
            cameraCompat.destroy();
            cameraCompat = null;
        }

        handler = null;

        // cleanupCaptured copies capturedList before returning, so its background work still sees
        // every capture after the clear below.
        cleanupCaptured(true);

        if(capturedList != null) {
            capturedList.clear();
            capturedList = null;
        }
        clearTmpVideos();
        if(videoPaths != null) {
            videoPaths.clear();
            videoPaths = null;
        }
        if(videoRotations != null) {
            videoRotations.clear();
            videoRotations = null;
        }

        if(previewTexture != null) {
            previewTexture.clearAnimation();
            // Listeners are detached before the surface is released so no frame or destroy
            // callback reaches this activity afterwards.
            previewTexture.setSurfaceTextureListener(null);
            try {
                SurfaceTexture surfaceTexture = previewTexture.getSurfaceTexture();
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        surfaceTexture.release();
                    }
                }
            } catch (Exception e) {}

            try {
                rootLayout.removeAllViews();
            } catch (Exception e) {}

            previewTexture = null;
        }

        if (photoPreview != null) {
            photoPreview.clearAnimation();
        }

        if (localReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(localReceiver);
            localReceiver = null;
        }
    }

    /**
     * Handles results from the permission flow, the photo editor, the captured-photo viewer and
     * the sticker viewer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 6000 returns here, a missing CAMERA, or a missing RECORD_AUDIO in video
        // mode, closes the screen with a tip.
        if (requestCode == 6000) {
            if (!PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                finishForNoPermission();
            } else if (isVideoMode) {
                if (!PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    finishForNoPermission();
                }
            }
        } else if (requestCode == REQUEST_PHOTO_EDIT) {
            // 204 is handled like RESULT_OK. The edited file replaces the captured one in
            // pendingEditIntent, as a one-element list and arrays or as single values, matching
            // the multi_sel extra already stored there.
            if (resultCode == RESULT_OK || resultCode == 204) {
                if (data != null) {
                    String path = data.getStringExtra("saved_path");
                    int width = data.getIntExtra("out_width", 0);
                    int height = data.getIntExtra("out_height", 0);
                    if(pendingEditIntent != null) {
                        boolean multiSel = pendingEditIntent.getBooleanExtra("multi_sel", true);
                        if (multiSel) {
                            ArrayList<String> fileNames = new ArrayList<>(1);
                            fileNames.add(path);
                            pendingEditIntent.putExtra("file_name", fileNames);

                            int[] widths = new  int[1];
                            widths[0] = width;
                            pendingEditIntent.putExtra("width", widths);

                            int[] heights = new int[1];
                            heights[0] = height;
                            pendingEditIntent.putExtra("height", heights);
                        } else {
                            pendingEditIntent.putExtra("file_name", path);
                            pendingEditIntent.putExtra("width", width);
                            pendingEditIntent.putExtra("height", height);
                        }
                        // has_single_edit tells the caller the returned file came from the photo
                        // editor.
                        pendingEditIntent.putExtra("has_single_edit", true);
                        setResult(Activity.RESULT_OK, pendingEditIntent);
                        CameraCompatActivity.this.finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_LARGE_VIEW_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The viewer returns the photos the user kept; capturedList is rebuilt from
                    // them, or emptied when none remain, so deletions there show up here.
                    LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
                    if (params != null && params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
                        if (capturedList == null) {
                            capturedList = new ArrayList<>();
                        } else {
                            capturedList.clear();
                        }
                        CameraData cameraData;
                        for (LargeViewParam item : params.mLargeViewParams) {
                            if (item != null) {
                                cameraData = new CameraData();
                                cameraData.capturePath = item.filePath;
                                cameraData.date = item.dateTaken;
                                cameraData.width = item.width;
                                cameraData.height = item.height;
                                capturedList.add(cameraData);
                            }
                        }
                    } else {
                        if (capturedList != null) {
                            capturedList.clear();
                        }
                    }
                    updateThumb();
                    // call_next means 'next' was pressed in the viewer; in photo mode and with no
                    // capture running it finishes as if pressed here.
                    if (data.getBooleanExtra("call_next", false)) {
                        if (!isVideoMode) {
                            if (!capturing) {
                                finishCapture();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_STICKER_LARGE_VIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // Result code 255 tells the caller the sticker flow completed.
                setResult(255);
                finish();
            }
        }

    }

    /**
     * Remembers that back went down in this activity; onKeyUp acts only on such a press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is pressed
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves the single-photo preview when it is on screen; otherwise it asks
        // before captures are discarded. Both paths consume the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(backKeyDown) {
                backKeyDown = false;
                if(photoPreview != null && photoPreview.getParent() != null){
                    //如果正在预览单个拍摄照片时，按回退键，则恢复相机预览
                    leavePhotoPreview();
                    return true;
                }
                confirmClose();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keys here mirror those read in initSavedBundle and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isVideoRecorder", isVideoMode);
        outState.putBoolean("isBackCamera", isBackCamera);
        outState.putString("mBackCameraId", backCameraId);
        outState.putString("mFrontCameraId", frontCameraId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isVideoMode = savedInstanceState.getBoolean("isVideoRecorder");
        isBackCamera = savedInstanceState.getBoolean("isBackCamera");
        backCameraId = savedInstanceState.getString("mBackCameraId");
        frontCameraId = savedInstanceState.getString("mFrontCameraId");
    }

    /**
     * Finishes whatever waited for permissions: request 6000 lays out and opens the camera once,
     * 35 and 51 complete a mode switch started in switchCaptureMode, and 8000 continues a pending
     * video or photo save.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);

        // permissionRequested is cleared after the open so a repeated callback does not open a
        // second time.
        if (requestCode == 6000 && permissionRequested) {
            if(!layoutInited) {
                detectCameraParams(isBackCamera);
                layoutViews(isVideoMode);
            }
            openCurrentCamera();
            permissionRequested = false;
        }

        if(requestCode == REQUEST_CODE_CAPTURE) {
            // Photo sizes are applied before switching so changeToCaptureMode works with them.
            if(cameraCompat != null) {
                cameraCompat.setPreviewSize(previewWidth, previewHeight);
                cameraCompat.setPictureSize(pictureWidth, pictureHeight);
                switchToPhotoMode();
            }
            onPhotoModeReady();
        }

        if(requestCode == REQUEST_CODE_VIDEO) {
            if(cameraCompat != null) {
                cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                switchToVideoMode();
            }
            onVideoModeReady();
        }

        // 8000 is the storage prompt; marking it shown means later saves no longer wait for it.
        // Only one pending save resumes, the video first.
        if(requestCode == 8000) {
            BTEngine.singleton().getSpMgr().setCameraStoragePermShowed(true);
            if (pendingSaveAfterPermission != null) {
                pendingSaveAfterPermission = null;
                onVideoMerged();
            } else if (pendingSaveResult != null) {
                BTBitmapUtils.BitmapSaveResult tmp = pendingSaveResult;
                pendingSaveResult = null;
                onPhotoSaved(tmp);
            }
        }
    }

    /**
     * Called when part of request 6000 is granted; once CAMERA, plus RECORD_AUDIO in video mode,
     * is held, restartCamera re-detects sizes before opening.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);

        if (requestCode == 6000 && permissionRequested
                && PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
            if (!isVideoMode) {
                restartCamera(true);
            } else {
                if (PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    restartCamera(true);
                }
            }
        }
    }

    /**
     * Decides between closing, showing one rationale, or doing nothing after a denial, then lets a
     * denied storage prompt continue the pending save.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean never) {
        super.onPermissionsDenied(requestCode, permissions, never);

        if(ArrayUtils.isNotEmpty(permissionList)) {
            permissionList = PermissionTool.checkPermissions(this, permissionList);

            // No dialog when everything is now granted, when the user chose never ask again, or
            // when the rationale was already shown; with never ask again the screen closes if a
            // required permission is still missing.
            if (permissionList == null || never || rationaleShown) {
                if(never) {
                    if (requestCode == REQUEST_CODE_VIDEO
                            || requestCode == REQUEST_CODE_CAPTURE
                            || requestCode == 6000) {
                        boolean b = PermissionTool.checkPermission(this, Manifest.permission.CAMERA);
                        if (!b) {
                            finishForNoPermission();
                        } else if (isVideoMode) {
                            b = PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO);
                            if (!b) {
                                finishForNoPermission();
                            }
                        }
                    }
                }
            } else if (!rationaleShown) {
                // First denial: location permissions are left out of the rationale and only
                // recorded as asked, so initPermissionList will not request them on later
                // launches; the rest get one rationale dialog.
                rationaleShown = true;
                boolean isLocationRequest = false;
                List<PermissionObj> tmpList = new ArrayList<>();
                PermissionObj tmpObj = null;
                for(int i = 0; i < permissionList.size(); i++) {
                    tmpObj = permissionList.get(i);
                    if(tmpObj != null) {
                        if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(tmpObj.getPermission())) {
                            isLocationRequest = true;
                        } else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(tmpObj.getPermission())) {
                            isLocationRequest = true;
                        } else {
                            tmpList.add(tmpObj);
                        }
                    }
                }
                if(isLocationRequest) {
                    ConfigSp.getInstance().setLocationPermissionDialogShowed();
                }
                if(!tmpList.isEmpty()) {
                    PermissionTool.showRationalesDialog(this, requestCode, tmpList, true);
                }
            }
        }

        // A denied storage prompt still completes the pending save; onVideoMerged and onPhotoSaved
        // just skip the media store copy when storage permission is missing.
        if(requestCode == 8000) {
            BTEngine.singleton().getSpMgr().setCameraStoragePermShowed(true);
            if (pendingSaveAfterPermission != null) {
                pendingSaveAfterPermission = null;
                onVideoMerged();
            } else if (pendingSaveResult != null) {
                BTBitmapUtils.BitmapSaveResult tmp = pendingSaveResult;
                pendingSaveResult = null;
                onPhotoSaved(tmp);
            }
        }
    }

    /**
     * Shows the missing-permission tip and closes without setting a result.
     */
    private void finishForNoPermission() {
        CommonUI.showTipInfo(this, R.string.no_necessary_permission_to_use_camera);
        finish();
    }

    /**
     * Asks before leaving when photos or segments would be lost, with wording chosen by the launch
     * source; with nothing captured it closes at once.
     */
    private void confirmClose() {
        if(capturedList != null && !capturedList.isEmpty()) {
            if(fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showDiscardDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showDiscardDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showDiscardDialog(R.string.camera_photo_back_prompt);
            }
        } else if (videoPaths != null && !videoPaths.isEmpty()){
            if(fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showDiscardDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showDiscardDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showDiscardDialog(R.string.camera_video_back_prompt);
            }
        } else {
            finish();
        }
    }

    /**
     * Deletion runs on the executor so the main thread does not wait on disk.
     */
    private void deleteFileInBackground(final String path) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(path);
            }
        });
    }

    /**
     * Two-step delete of the last segment. The first call highlights its mark on shootView; the
     * second deletes its file, removes the mark and recomputes recordedTime from the marks left.
     * Removing the last one restores the idle controls. handleMergeResult presets removeArmed to
     * true so each call deletes.
     */
    private void armOrRemoveLastSegment() {
        if (removeArmed) {
            int pathsSize = videoPaths.size();
            int lastIndex = pathsSize - 1;
            if (lastIndex >= 0) {
                String lastVideoPath = videoPaths.remove(lastIndex);
                deleteFileInBackground(lastVideoPath);
                shootView.removeMark();
                // Elapsed time is read back from shootView's remaining marks instead of being
                // subtracted here, so text and marks agree.
                recordedTime = shootView.getAllTime();
                updateRecordTime();
                removeArmed = false;
                if (videoPaths.size() <= 0) {
                    if(videoRotations != null) {
                        videoRotations.clear();
                    }
                    shootView.reset();
                    bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
                    BTViewUtils.setViewInVisible(recordTimeText);
                    if (canChangeType) {
                        BTViewUtils.setViewVisible(captureSwitch);
                    }
                    BTViewUtils.setViewGone(removeButton);
                    BTViewUtils.setViewGone(nextButton);
                    if (canSwitchCamera) {
                        BTViewUtils.setViewVisible(switchButton);
                    }
                    updateUploadLayout(false);
                }
            }
            removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        } else {
            // With no segments there is nothing to arm.
            if (videoPaths.size() <= 0) {
                return;
            }
            removeArmed = true;
            removeButton.setImageResource(R.drawable.icon_pre_remove_checked);
            shootView.chooseLastMark();
        }
    }

    /**
     * Ignored during a capture or recording. The current device is released first, then sizes are
     * searched for the other facing; isBackCamera flips only when that search returns an id,
     * otherwise the error dialog shows.
     */
    private void switchCamera() {
        if (capturing || recording) {
            return;
        }
        boolean nextBackCamera = !isBackCamera;
        if (cameraCompat != null) {
            cameraCompat.releaseCamera();
        }
        cameraOpened = false;
        String cameraId = null;
        try {
            cameraId = detectCameraParams(nextBackCamera);
        } catch (Exception e) {
            e.printStackTrace();
            showCameraError();
            return;
        }
        if (cameraId != null) {
            isBackCamera = nextBackCamera;
            detectCameraParams(nextBackCamera);
            layoutViews(isVideoMode);
            openCameraById(cameraId);
        } else {
            BTLog.e("Camera", "cameraId == null");
            showCameraError();
        }
    }

    /**
     * Opens asynchronously; the callback attaches the preview surface, applies the current mode's
     * sizes, switches the device into capture or record mode and starts preview through
     * onPhotoModeReady or onVideoModeReady. Asking for the id already open returns at once, which
     * is why onStop clears currentCameraId.
     */
    private void openCameraById(String cameraId) {
        if (cameraId == null) {
            BTLog.e("Camera", "cameraId == null");
            showCameraError();
            return;
        } else if (cameraId.equals(this.currentCameraId)) {
            return;
        }
        this.currentCameraId = cameraId;

        cameraCompat.openCamera(cameraId, new ICameraStatusCallback() {
            @Override
            public void onCameraOpened() {
                cameraOpened = true;
                cameraCompat.setSurfaceView(previewTexture);
                // Flash is turned off for back-camera photos each time the device opens.
                if(!isVideoMode && isBackCamera){
                    cameraCompat.setFlashMode(FlashMode.FLASH_MODE_OFF, false);
                }
                if (!isVideoMode) {
                    if(cameraCompat != null) {
                        cameraCompat.setPreviewSize(previewWidth, previewHeight);
                        cameraCompat.setPictureSize(pictureWidth, pictureHeight);
                        cameraCompat.changeToCaptureMode();
                    }
                    onPhotoModeReady();
                } else {
                    if(cameraCompat != null) {
                        cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                        cameraCompat.changeToVideoRecordMode(recorderConfig);
                    }
                    onVideoModeReady();
                }
            }

            @Override
            public void onCameraClose() {
                cameraOpened = false;
            }

            @Override
            public void onCameraError(Throwable e) {
                // An open or runtime error marks the device closed and offers only the exit
                // dialog.
                cameraOpened = false;
                BTLog.e("Camera", "onCameraError");
                if (e != null) {
                    e.printStackTrace();
                }
                showCameraError();
            }
        });
    }

    /**
     * Switches between photo and video behind a preview fade. Nothing happens while finishing,
     * merging, or already in the target mode; video is refused once photos exist and photo once
     * segments exist. If the device is not open it is reopened and the switch is dropped. Missing
     * permissions are requested under REQUEST_CODE_CAPTURE or REQUEST_CODE_VIDEO, whose grant
     * finishes the switch.
     */
    private void switchCaptureMode(boolean toVideo) {
        if (isFinishing()) {
            return;
        }
        if(isDestroyed()) {
            return;
        }

        if (cameraCompat == null || merging || toVideo == isVideoMode) {
            return;
        }

        if (previewTexture != null) {
            // The fade-out chains into the fade-in when it ends (initAnimations), dimming the
            // preview while the mode changes.
            previewTexture.startAnimation(fadeOutAnimation);
        }

        if(!cameraOpened) {
            if(isBackCamera)
                openCameraById(backCameraId);
            else
                openCameraById(frontCameraId);
            return;
        }

        if (toVideo) {
            if (capturedList != null && !capturedList.isEmpty()) {
                return;
            }
            if (capturing || merging)
                return;
            // The list is rebuilt with only what the target mode needs, so earlier location
            // entries no longer count.
            if (permissionList == null) {
                permissionList = new ArrayList<>();
            } else {
                permissionList.clear();
            }
            rationaleShown = false;
            permissionList.add(cameraPermission);
            permissionList.add(audioPermission);
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList != null) {
                PermissionTool.requestPermissions(this, REQUEST_CODE_VIDEO, permissionList);
            } else {
                if (cameraCompat != null) {
                    cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                    stopPreview();
                }
                // isVideoMode still holds the old mode here, so !isVideoMode is the target mode
                // the layout animates to.
                layoutViews(!isVideoMode);
                switchToVideoMode();
                onVideoModeReady();
            }
        } else {
            if (videoPaths != null && !videoPaths.isEmpty()) {
                return;
            }
            if (videoPaths != null && (recording || merging))
                return;
            if (permissionList == null) {
                permissionList = new ArrayList<>();
            } else {
                permissionList.clear();
            }
            rationaleShown = false;
            permissionList.add(cameraPermission);
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList == null) {
                if(cameraCompat != null) {
                    cameraCompat.setPreviewSize(previewWidth, previewHeight);
                    cameraCompat.setPictureSize(pictureWidth, pictureHeight);

                    stopPreview();
                }
                layoutViews(!isVideoMode);
                switchToPhotoMode();
                onPhotoModeReady();
            } else {
                PermissionTool.requestPermissions(this, REQUEST_CODE_CAPTURE, permissionList);
            }
        }
    }

    /**
     * Opens the captures in the large viewer on the newest photo; its result rebuilds capturedList
     * in onActivityResult.
     */
    private void viewCapturedPhotos() {
        if (capturedList == null || capturedList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        intent.putExtra("view_local_file", true);
        intent.putExtra("edit_show", false);
        intent.putExtra("show_next_btn", true);

        ArrayList<LargeViewParam> arrayList = new ArrayList<>(capturedList.size());
        LargeViewParams params = new LargeViewParams(arrayList);
        LargeViewParam param;
        for (CameraData item : capturedList) {
            param = new LargeViewParam();
            param.filePath = item.capturePath;
            param.dateTaken = item.date;
            param.width = item.width;
            param.height = item.height;
            params.add(param);
        }

        intent.putExtra("position", capturedList.size() - 1);
        intent.putExtra("extra_large_view_params", params);
        startActivityForResult(intent, REQUEST_LARGE_VIEW_INTENT);
    }

    /**
     * Photo mode only. At the limit it shows a tip; otherwise capturing stays true until
     * captureResultCallback runs, so further taps are ignored.
     */
    private void takePhoto() {
        if (cameraCompat == null) {
            return;
        } else if (isVideoMode) {
            return;
        }
        if (capturing) {
            return;
        }
        if (capturedList != null && capturedList.size() >= maxPhotos) {
            CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, maxPhotos));
        } else {
            capturing = true;
            cameraCompat.takePicture(new ICaptureCallback() {
                @Override
                public void onCaptureCompleted(byte[] jpeg) {
                    // JPEG bytes, device orientation and facing go to CaptureSaveTask, which
                    // reports through captureResultCallback with what 1 for a saved file or 254
                    // for an error.
                    CaptureSaveTask captureSaveTask = new CaptureSaveTask(jpeg, null, orientation, isBackCamera, captureResultCallback);
                    captureSaveTask.execute(0);
                }

                @Override
                public void onCaptureFail(Throwable e) {
                    capturing = false;
                    BTLog.e("Camera", "takePicture error:");
                    e.printStackTrace();
                    CommonUI.showTipInfo(CameraCompatActivity.this, R.string.capture_photo_error);

                    // Each failure on the new API while CAMERA is held raises the stored failure
                    // count; onCreate forces the old API once it reaches three.
                    if (cameraCompat != null && cameraCompat.isNewApi() && PermissionTool.checkPermission(CameraCompatActivity.this, Manifest.permission.CAMERA)) {
                        BTEngine.singleton().getSpMgr().increaseCameraDownTimes();
                    }
                }
            });
        }
    }

    /**
     * Starts one segment, refusing when storage is full or the limit was already reached. Controls
     * switch to the recording state, music is paused, audio focus is requested, and shootView
     * starts the timer that the frame callback reads.
     */
    private void startRecording() {
        if (StorageUtils.checkSDCardFull()) {
            CommonUI.showTipInfo(this, R.string.err_sdcard_full);
            return;
        }
        if (recordedTime >= maxDuration) {
            return;
        }

        removeArmed = false;
        removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        shootView.clearChosen();
        bottomBar.setBackgroundColor(Color.TRANSPARENT);
        BTViewUtils.setViewGone(removeButton);
        BTViewUtils.setViewGone(nextButton);
        BTViewUtils.setViewGone(captureSwitch);
        if (canSwitchCamera) {
            BTViewUtils.setViewInVisible(switchButton);
        }
        BTViewUtils.setViewVisible(recordTimeText);

        updateUploadLayout(true);

        recording = true;
        currentVideoPath = FileConfig.makeTmpVideoOutputPath();
        // Back camera uses (orientation + 90) % 360, so 0 gives 90 and 270 gives 0; front camera
        // uses 270 - orientation, so 0 gives 270 and 90 gives 180.
        if(!isBackCamera) {
            recordRotation = 270 - orientation;
        } else {
            recordRotation = (orientation + 90) % 360;
        }

        // 停止播放音乐,避免拍摄时播放音乐
        pauseMusicService2();
        pauseMusicService();

        if(cameraCompat != null) {
            cameraCompat.startRecord(recordRotation, currentVideoPath, new IRecordCallback() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    showRecordError();
                    AudioFocusHelper.abandonFocus(CameraCompatActivity.this);
                }
            });
            AudioFocusHelper.requestFocus(this, 2);
        }
        shootView.startRecording();
    }

    /**
     * Ends the segment and marks it on shootView. A zero-byte output is deleted and reported with
     * the record error dialog instead of being kept.
     */
    private void stopRecording() {
        BTViewUtils.setViewVisible(removeButton);
        BTViewUtils.setViewVisible(nextButton);
        shootView.stopRecording();
        shootView.mark();

        if(cameraCompat != null) {
            cameraCompat.stopRecord();
        }
        recording = false;

        if (null != currentVideoPath) {
            File file = new File(currentVideoPath);
            if (0 == file.length()) {
                if (file.delete()) {
                    AudioFocusHelper.abandonFocus(this);
                    showRecordError();
                    return;
                }
            }
        }

        // Keeps a path from being listed twice if stop runs more than once for the same segment.
        if (!isCurrentVideoInList()) {
            videoPaths.add(currentVideoPath);
            videoRotations.add(recordRotation);
        }
        AudioFocusHelper.abandonFocus(this);
    }

    private boolean isCurrentVideoInList() {
        return videoPaths != null && videoPaths.contains(currentVideoPath);
    }

    /**
     * 停止后台播放音乐
     */
    private void pauseMusicService2() {
        // Sends the standard music-service pause broadcast; a SecurityException is swallowed so
        // recording still starts.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        try {
            sendBroadcast(intent);
        } catch (SecurityException e) {

        }
    }

    /**
     * Builds the first request: CAMERA always, coarse and fine location until the location prompt
     * is recorded as shown, and RECORD_AUDIO in video mode. The PermissionObj fields are kept so
     * switchCaptureMode can rebuild the list.
     */
    private void initPermissionList() {
        permissionList = new ArrayList<>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissionList.add(cameraPermission);

        coarseLocationPermission = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_coarse_des));
        fineLocationPermission = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_fine_des));
        if (!ConfigSp.getInstance().isLocationPermissionDialogShowed()) {
            permissionList.add(coarseLocationPermission);
            permissionList.add(fineLocationPermission);
        }

        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        if(isVideoMode) {
            permissionList.add(audioPermission);
        }
    }

    /**
     * 500 ms fade of the preview down to 15% opacity and back.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0.15f, 1.0f);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.15f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation){
                if (null != previewTexture) {
                    previewTexture.startAnimation(fadeInAnimation);
                }
            }
        });
    }

    /**
     * Handles every bar button by id. 'next' finishes photos or merges video only when no capture,
     * recording or merge is running; the left label switches to video and the right one to photo.
     */
    private View.OnClickListener clickListener = BTViewUtils
            .createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.btn_camera_close) {
                        confirmClose();
                    } else if (viewId == R.id.btn_camera_switch) {
                        switchCamera();
                    } else if (viewId == R.id.btn_camera_remove) {
                        armOrRemoveLastSegment();
                    } else if(viewId == R.id.btn_camera_next) {
                        if (!isVideoMode) {
                            if (!capturing) {
                                AliAnalytics.logEventV3(getPageNameWithId(), "ClickNext", null, null);
                                finishCapture();
                            }
                        } else {
                            if (!recording && !merging) {
                                AliAnalytics.logEventV3(getPageNameWithId(), "ClickNext", null, null);
                                mergeVideos();
                            }
                        }
                    } else if (viewId == R.id.left) {
                        switchCaptureMode(true);
                    } else if (viewId == R.id.right) {
                        switchCaptureMode(false);
                    } else if (viewId == R.id.iv_thumb) {
                        viewCapturedPhotos();
                    }
                }
            }, 600L);

    /**
     * Gestures go first: fling and tap-to-focus, then pinch zoom; only an unconsumed touch falls
     * through to a click.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if(scaleDetector.onTouchEvent(event)) {
                return  true;
            }
            if (v.isClickable()) {
                return v.performClick();
            }
            return false;
        }
    };

    /**
     * In photo mode the shutter takes a picture; in video mode the isRecording value from
     * shootView decides between starting and stopping a segment.
     */
    private ShootView.OnEventListener shootEventListener = new ShootView.OnEventListener() {
        @Override
        public void onShootClick() {
            HashMap<String, String> args = new HashMap<>();
            args.put("itemType", "Button");
            args.put("itemId", "Capture");
            AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, args);
            AliAnalytics.logEventV3(getPageNameWithId(), "ClickCapture", null, null);
            takePhoto();
        }

        @Override
        public void onRecordClick(boolean isRecording) {
            HashMap<String, String> args = new HashMap<>();
            args.put("itemType", "Button");
            args.put("itemId", "Record");
            AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, args);
            AliAnalytics.logEventV3(getPageNameWithId(), "ClickRecord", null, null);
            if(!isRecording)
                startRecording();
            else
                stopRecording();
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // Preview starts only if the device is already open; otherwise the open callback
            // starts it.
            startPreviewIfReady();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {}

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release its SurfaceTexture; the device is
            // released first.
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Each preview frame refreshes the elapsed time while recording and stops the segment
            // once maxDuration is reached.
            if (isVideoMode && recording) {
                recordedTime = shootView.getAllTime();
                updateRecordTime();
                if(recordedTime >= maxDuration)
                    stopRecording();
            }
        }
    };

    /**
     * Runs when CaptureSaveTask finishes; a saved photo goes to onPhotoSaved, possibly after the
     * one-time storage prompt.
     */
    private CaptureSaveTask.CaptureResultMsgCallback captureResultCallback = new CaptureSaveTask.CaptureResultMsgCallback() {
        @Override
        public void handleMsg(Message msg) {
            if (null != msg && !isFinishing()) {
                switch (msg.what) {
                    case 1:
                        BTBitmapUtils.BitmapSaveResult result = (BTBitmapUtils.BitmapSaveResult) msg.obj;
                        // After the storage prompt has been shown once the photo is added right
                        // away. Otherwise it waits in pendingSaveResult for the request-8000
                        // callbacks, unless checkStoragePermission returns false, in which case it
                        // is added at once.
                        if(BTEngine.singleton().getSpMgr().isCameraStoragePermShowed()) {
                            onPhotoSaved(result);
                        } else {
                            pendingSaveResult = result;
                            if(!PermissionHelper.checkStoragePermission(CameraCompatActivity.this)) {
                                onPhotoSaved(result);
                            }
                        }
                        break;
                    case 254:
                        showCaptureError();
                        break;
                }
            }
            // capturing is cleared for every message, including a null one or one arriving while
            // finishing.
            capturing = false;
        }
    };

    /**
     * Looks up the bar children, wires listeners and sets the mode labels: photo mode shows the
     * left label for video, video mode shows the right label for photo. The launch mode is applied
     * last.
     */
    private void initViews() {
        photoPreview = new SinglePhotoPreviewView(this);

        bottomBar.setMakeVideoListener(makeVideoListener);

        nextButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_next);
        removeButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_remove);
        thumbLayout = (RotateRelativeLayout) bottomBar.findViewById(R.id.layout_thumb);
        thumbText = (TextView) bottomBar.findViewById(R.id.tv_thumb);
        thumbImage = (ImageView) bottomBar.findViewById(R.id.iv_thumb);
        shootView = (ShootView) bottomBar.findViewById(R.id.shootview_camera);
        shootView.setMaxTime(maxDuration);

        closeButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_close);
        switchButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_switch);

        leftText = (TextView) bottomBar.findViewById(R.id.left);
        centerText = (TextView) bottomBar.findViewById(R.id.center);
        rightText = (TextView) bottomBar.findViewById(R.id.right);
        recordTimeText = (TextView) bottomBar.findViewById(R.id.tv_camera_record_time);


        captureSwitch = (CaptureSwitch) bottomBar.findViewById(R.id.bottom_switch_button);

        textWhiteColor = getResources().getColor(R.color.text_white);
        textY1Color = getResources().getColor(R.color.text_Y1);

        if (canChangeType) {
            if(isVideoMode) {
                BTViewUtils.setViewInVisible(leftText);
                centerText.setText(getResources().getString(R.string.video));
                centerText.setTextColor(textY1Color);

                rightText.setTextColor(textWhiteColor);
                BTViewUtils.setViewVisible(rightText);
            } else {
                leftText.setTextColor(textWhiteColor);
                BTViewUtils.setViewVisible(leftText);

                centerText.setTextColor(textY1Color);
                centerText.setText(getResources().getString(R.string.photo));
                BTViewUtils.setViewInVisible(rightText);
            }
        } else {
            BTViewUtils.setViewInVisible(leftText);
            BTViewUtils.setViewInVisible(centerText);
            BTViewUtils.setViewInVisible(rightText);
            BTViewUtils.setViewInVisible(captureSwitch);
        }
        updateUploadLayout(false);
        closeButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        if (!canSwitchCamera) {
            BTViewUtils.setViewGone(switchButton);
        }
        removeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        thumbImage.setOnClickListener(clickListener);

        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        shootView.setOnEventListener(shootEventListener);

        photoPreview.setOnActionButtonClickListener(new SinglePhotoPreviewView.OnActionButtonClickListener() {
            @Override
            public void onBackClick() {
                leavePhotoPreview();
            }

            @Override
            public void onNextClick() {
                if (!isVideoMode) {
                    if (!capturing) {
                        AliAnalytics.logEventV3(getPageNameWithId(), "ClickNext", null, null);
                        finishCapture();
                    }
                }
            }
        });

        if (!isVideoMode) {
            switchToPhotoMode();
        } else {
            switchToVideoMode();
        }
    }

    /**
     * MV and upload shortcuts show only on make-MV launches and hide while a segment is recording.
     */
    private void updateUploadLayout(boolean isRecording) {
        if (bottomBar == null) {
            return;
        }
        if (makeMv && !isRecording) {
            bottomBar.loadUploadThumb();
            bottomBar.setMVLayoutVisible(true);
            bottomBar.setUploadLayoutVisible(true);
        } else {
            bottomBar.setMVLayoutVisible(false);
            bottomBar.setUploadLayoutVisible(false);
        }
    }

    /**
     * Deletes the whole temp video folder in the background, taking every segment file with it.
     */
    private void clearTmpVideos() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFolder(new File(FileConfig.getVideoTmpDir()));
            }
        });
    }

    /**
     * Empties capturedList without nulling it; whether the files are deleted or media-scanned
     * follows cleanCapturesOnExit.
     */
    private void discardCaptures() {
        cleanupCaptured(false);
    }

    /**
     * Closes the single-photo preview, discards its capture and returns to the live preview.
     */
    private void leavePhotoPreview() {
        rootLayout.removeView(photoPreview);
        discardCaptures();
        // showPreviewBitmap stopped the preview, so it must be resumed here.
        resumePreview();
    }

    /**
     * Works on a copy of capturedList in the background. While cleanCapturesOnExit is true the
     * files are deleted; after finishCapture they are kept and a media scan is sent for each.
     * destroy also nulls the list when done.
     */
    private void cleanupCaptured(final boolean destroy) {
        if (capturedList == null || capturedList.isEmpty()) {
            return;
        }
        // The copy lets the background loop run while the main thread keeps changing capturedList.
        final List<CameraData> snapshot = new ArrayList<>(capturedList);
        if (cleanCapturesOnExit) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (CameraData data : snapshot) {
                            FileUtils.deleteFile(data.capturePath);
                        }
                        capturedList.clear();
                        if (destroy) {
                            capturedList = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (CameraData data : snapshot) {
                            if (data.capturePath == null) {
                                continue;
                            }
                            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(new File(data.capturePath));
                        }
                        capturedList.clear();
                        if (destroy) {
                            capturedList = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Updates labels and the shutter mode; the device is switched only when open, otherwise the
     * open callback applies the mode.
     */
    private void switchToPhotoMode() {
        isVideoMode = false;

        leftText.setTextColor(textWhiteColor);
        BTViewUtils.setViewVisible(leftText);
        centerText.setTextColor(textY1Color);
        centerText.setText(getResources().getString(R.string.photo));
        BTViewUtils.setViewInVisible(rightText);
        shootView.setViewMode(0);
        if(cameraCompat != null && cameraOpened) {
            cameraCompat.changeToCaptureMode();
        }
    }

    /**
     * Same as switchToPhotoMode for video; a missing string resource is caught so the mode change
     * still takes effect.
     */
    private void switchToVideoMode() {
        if (isFinishing()) {
            return;
        }
        if(isDestroyed()) {
            return;
        }

        isVideoMode = true;

        BTViewUtils.setViewInVisible(leftText);
        try {
            centerText.setText(getResources().getString(R.string.video));
            centerText.setTextColor(textY1Color);
            rightText.setTextColor(textWhiteColor);
            BTViewUtils.setViewVisible(rightText);
            shootView.setViewMode(1);
            if(cameraCompat != null && cameraOpened) {
                cameraCompat.changeToVideoRecordMode(recorderConfig);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the saved facing without re-detecting sizes.
     */
    private void openCurrentCamera() {
        restartCamera(false);
    }

    /**
     * With needRedetect, sizes are detected again before opening, and the layout is built if it
     * does not exist yet; a detection failure shows the error dialog and opens nothing.
     */
    private void restartCamera(boolean needRedetect) {
        if(needRedetect){
            try {
                detectCameraParams(isBackCamera);
            } catch (Exception e) {
                e.printStackTrace();
                showCameraError();
                return;
            }
            if(!layoutInited) {
                layoutViews(isVideoMode);
            }
        }

        if(isBackCamera) {
            openCameraById(backCameraId);
        } else
            openCameraById(frontCameraId);
    }

    /**
     * Builds the fling and tap detector and the pinch detector used by touchListener on the
     * preview.
     */
    private void initGestures() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored when modes cannot change, while recording or merging, before
                // the device opens, or once anything was captured.
                if(!canChangeType || recording || merging || !cameraOpened) {
                    return true;
                }

                if(capturedList != null && !capturedList.isEmpty()) {
                    return true;
                }
                if(videoPaths != null && !videoPaths.isEmpty()) {
                    return true;
                }
                if(e1 == null || e2 == null) {
                    return true;
                }
                // A move of more than 10 px to the right switches to video and more than 10 px to
                // the left to photo; a fling from x = 300 to x = 100 gives -200 and selects photo.
                float deltaX = e2.getX() - e1.getX();
                if(deltaX > 10.0f) {
                    switchCaptureMode(true);
                } else if(deltaX < -10.0f) {
                    switchCaptureMode(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(cameraCompat == null || previewTexture == null)
                    return false;
                float x,y;
                x = e.getX();
                y = e.getY();
                final float rawX = e.getRawX();
                final float rawY = e.getRawY();
                // Focus uses a 200-pixel area at the touch point in TextureView coordinates, while
                // the indicator uses raw screen coordinates minus 100 so its 200 x 200 box centres
                // on the finger.
                cameraCompat.setFocusArea(x, y, 200.0f, previewTexture.getWidth(),
                        previewTexture.getHeight(), new IFocusCallback() {
                            @Override
                            public void onStartFocus() {
                                BTViewUtils.setViewVisible(focusView);
                                focusView.bringToFront();
                                ViewGroup.LayoutParams params = focusView.getLayoutParams();
                                FrameLayout.LayoutParams fParams = null;
                                if (params == null) {
                                    fParams = new FrameLayout.LayoutParams(200, 200);
                                } else {
                                    fParams = (FrameLayout.LayoutParams) params;
                                }
                                fParams.width = 200;
                                fParams.height = 200;
                                fParams.leftMargin = (int) (rawX - 100.0f);
                                fParams.topMargin = (int) (rawY - 100.0f);
                                focusView.setLayoutParams(fParams);
                                focusView.startFocus();

                                // The indicator hides after 3 s if no result arrives; a focus
                                // result shortens that to 100 ms.
                                focusView.setInvisibilityDelayed(3000);
                            }

                            @Override
                            public void onFocusSuccess() {
                                if(handler != null){
                                    // Focus results are posted to the main thread before touching
                                    // the view.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            focusView.focusSucceed();
                                            focusView
                                                    .setInvisibilityDelayed(100);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFocusFail() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        focusView.focusFailed();
                                        focusView.setInvisibilityDelayed(
                                                100);
                                    }
                                });
                            }
                        });
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is off in video mode; the scale factor only picks the direction, one zoom
                // step per callback.
                if (isVideoMode)
                    return false;
                try {
                    if (detector.getScaleFactor() < 1.0f) {
                        if (cameraCompat != null)
                            cameraCompat.zoomOut();
                    } else if (detector.getScaleFactor() > 1.0f) {
                        if (cameraCompat != null)
                            cameraCompat.zoomIn();
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    /**
     * Rounds raw degrees with CameraHelper.roundOrientation against the last value, tells the
     * camera the display rotation only when the rounded value changes, and rotates the bar icons
     * to match.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degree) {
                if (degree == ORIENTATION_UNKNOWN)
                    return;
                int r = CameraHelper.roundOrientation(degree, orientation);
                if (r != orientation) {
                    orientation = r;
                    if(cameraCompat != null) {
                        int windowOrientation =  CameraHolder.getDisplayRotation(CameraCompatActivity.this);
                        cameraCompat.setWindowOrientation(windowOrientation);
                    }
                }
                if (topBar != null)
                    topBar.setOrientation(orientation, true);
                if (bottomBar != null)
                    bottomBar.setOrientation(orientation, true);
                if (thumbLayout != null) {
                    thumbLayout.setOrientation(orientation, true);
                }
            }
        };
    }

    /**
     * Release errors are swallowed; the device is marked closed either way so startPreviewIfReady
     * will not use it.
     */
    private void releaseCamera() {
        if (cameraCompat != null) {
            try {
                cameraCompat.releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraOpened = false;
    }

    /**
     * Needs the wrapper, a live SurfaceTexture and an open device. Both the surface callback and
     * the mode-ready calls use it, so preview starts whichever of them becomes ready last.
     */
    private void startPreviewIfReady() {
        if(cameraCompat == null)
            return;
        if(previewTexture == null || previewTexture.getSurfaceTexture() == null)
            return;
        if(!cameraOpened)
            return;

        try {
            cameraCompat.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void correctDisplayOrientation() {
        if (cameraCompat != null) {
            cameraCompat.correctDisplayOrientation(previewTexture);
        }
    }

    /**
     * With the new API the start is posted to the main looper so it runs after the current call
     * returns; the old API starts right away. Display orientation is corrected after the start.
     */
    private void onVideoModeReady() {
        if(cameraCompat == null)
            return;

        if(cameraCompat.isNewApi()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startPreviewIfReady();
                    correctDisplayOrientation();
                }
            });
        } else {
            startPreviewIfReady();
            correctDisplayOrientation();
        }
    }

    /**
     * Same steps as onVideoModeReady, used for photo mode.
     */
    private void onPhotoModeReady() {
        if(cameraCompat == null)
            return;

        if(cameraCompat.isNewApi()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startPreviewIfReady();
                    correctDisplayOrientation();
                }
            });
        } else {
            startPreviewIfReady();
            correctDisplayOrientation();
        }
    }

    private void stopPreview() {
        if(cameraCompat != null) {
            try {
                cameraCompat.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePreview() {
        if(cameraCompat != null) {
            try {
                cameraCompat.resumePreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows seconds with one decimal, capped at maxDuration: 12345 ms is 12 s and 345 ms, and 345
     * * 10 / 1000 = 3, giving "12.3".
     */
    private void updateRecordTime() {
        long time = (recordedTime < maxDuration) ? recordedTime : maxDuration;
        long seconds = time / 1000;
        long millis = time % 1000;
        StringBuilder time2 = new StringBuilder();
        time2.append(String.valueOf(seconds)).append(".").append(String.valueOf(millis * 10 / 1000));
        recordTimeText.setText(time2.toString());
    }

    /**
     * Sizes the preview and bars for the target mode's ratio (newVideo). The first call builds the
     * view tree and places views directly; later calls animate over 500 ms between the 16:9 and
     * shifted 4:3 layouts, only when that changes. Screen ratio picks where the preview starts.
     */
    private void layoutViews(boolean newVideo) {
        // Height over width: 1080 x 1920 is exactly 16:9 (level 1), 1080 x 2340 is about 2.17
        // (level 2), 1080 x 1440 is 4:3 (level 3).
        float ratio = screenHeight / (screenWidth * 1.0f);
        // 3: 4:3 屏, 0: 其他短于16:9 的屏, 1: 16:9 屏, 2: 长于16:9 的屏
        int ratioLevel;
        if (ratio < 16f / 9f) {
            if (ratio == 4f / 3f) {
                ratioLevel = 3;
            } else {
                ratioLevel = 0;
            }
        } else if (ratio == 16f / 9f) {
            ratioLevel = 1;
        } else {
            ratioLevel = 2;
        }

        // Top bar is 44 dp plus the notch height when there is one; the bottom bar is 150 dp.
        int topHeight = BTScreenUtils.dp2px(this, 44.0f);
        int notchHeight = 0;
        if (BTScreenUtils.hasNotchInScreen(this)) {
            //需要适配刘海屏
            notchHeight = BTScreenUtils.getNotchHeight(this);
            topHeight += notchHeight;
        }
        int bottomHeight = BTScreenUtils.dp2px(this, 150.0f);
        FrameLayout.LayoutParams params;
        BTLog.e("CameraCompatActivity","layoutViews: hasInit = " + layoutInited);
        if(!layoutInited) {
            layoutInited = true;
            // Clears the inflated layout before adding preview, top bar, bottom bar and focus
            // view, which is also their stacking order.
            rootLayout.removeAllViews();
            previewTexture = new TextureView(this);

            previewTexture.setOnTouchListener(touchListener);
            previewTexture.setSurfaceTextureListener(surfaceListener);

            topBar = new CameraTopBar(this);
            bottomBar = new CameraBottomBar(this);
            focusView = new FocusView(this);
            BTViewUtils.setViewGone(focusView);

            initViews();
            rootLayout.addView(previewTexture);
            rootLayout.addView(topBar);
            rootLayout.addView(bottomBar);
            rootLayout.addView(focusView);

            topBar.setTopSpace(notchHeight);
            // 4:3 比例时预览区下移
            boolean shift = (newVideo ? videoRatioMode : photoRatioMode) == 2;
            // Ratio mode 2 is 4:3, where the preview is screenWidth * 4 / 3 tall, so a 1080 width
            // gives 1440.
            if (shift) {
                layoutShifted = true;
                // On a 4:3 screen the preview starts at the very top under the bar; on other
                // screens it starts below the top bar.
                if (ratioLevel == 3) {
                    params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.0f * 4.0f));
                    params.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
                    params.gravity = Gravity.TOP;
                    topBar.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, bottomHeight);
                    // The bottom bar sits at the screen bottom: topMargin = screenHeight -
                    // bottomHeight.
                    params.topMargin = screenHeight-bottomHeight;
                    params.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(params);
                } else {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
                    params.gravity = Gravity.TOP;
                    topBar.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.0f * 4.0f));
                    params.topMargin = topHeight;
                    params.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, bottomHeight);
                    params.topMargin = screenHeight-bottomHeight;
                    params.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(params);
                }
            } else {
                layoutShifted = false;
                if (ratioLevel == 1) {
                    // 16:9 preview height is screenWidth * 16 / 9, so a 1080 width gives 1920,
                    // filling a 16:9 screen from the top.
                    params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 9.0f * 16.0f));
                    params.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
                    params.gravity = Gravity.TOP;
                    topBar.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, bottomHeight);
                    params.topMargin = screenHeight-bottomHeight;
                    params.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(params);
                } else if (ratioLevel == 2) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
                    params.gravity = Gravity.TOP;
                    topBar.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 9.0f * 16.0f));
                    params.topMargin = topHeight;
                    params.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(params);

                    params = new FrameLayout.LayoutParams(screenWidth, bottomHeight);
                    // On taller screens the bottom bar ends where the preview ends: its top is
                    // topHeight + previewHeight - bottomHeight.
                    params.topMargin = topHeight + (int) (screenWidth / 9.0f * 16.0f) - bottomHeight;
                    params.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(params);
                }
            }
        } else {
            boolean shift = (newVideo ? videoRatioMode : photoRatioMode) == 2;
            // After the first layout only a change between shifted and unshifted is animated; the
            // same state again does nothing.
            if(layoutShifted) {
                if(!shift) {
                    layoutShifted = false;
                PropertyValuesHolder previewTopHolder;
                PropertyValuesHolder previewHeightHolder;
                PropertyValuesHolder bottomTopHolder;
                PropertyValuesHolder bottomHeightHolder;
                    // Back to 16:9 on a 16:9 screen: the preview returns to top 0 and full 16:9
                    // height while the bottom bar returns to the screen bottom; the top bar is
                    // raised to stay over the growing preview.
                    if (ratioLevel == 1) {
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(500L);
                    topBar.bringToFront();
                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                            .getLayoutParams();
                    previewTopHolder = PropertyValuesHolder.ofInt("topMargin",
                            previewParams.topMargin, 0);
                    previewHeightHolder = PropertyValuesHolder.ofInt("height",
                            previewParams.height,
                            (int) (screenWidth / 9.0f * 16.0f));
                    ValueAnimator previewAnim = ValueAnimator
                            .ofPropertyValuesHolder(previewTopHolder,
                                    previewHeightHolder);
                    previewAnim
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    // A late animation frame can arrive after onDestroy nulled the
                                    // preview.
                                    if (previewTexture == null) {
                                        return;
                                    }
                                    Integer topMargin = (Integer) animation
                                            .getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation
                                            .getAnimatedValue("height");
                                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                                            .getLayoutParams();
                                    if (topMargin != null) {
                                        previewParams.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        previewParams.height = height;
                                    }
                                    previewTexture
                                            .setLayoutParams(previewParams);
                                }
                            });

                    FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                            .getLayoutParams();
                    bottomTopHolder = PropertyValuesHolder.ofInt("topMargin",
                            bottomParams.topMargin, screenHeight-bottomHeight);
                        // The height animator is added only when the bar height differs from
                        // bottomHeight, which only the taller-screen 4:3 layout changes.
                        bottomHeightHolder = bottomParams.height == bottomHeight ? null :
                                PropertyValuesHolder.ofInt("height",
                                        bottomParams.height, bottomHeight);
                        ValueAnimator bottomAnim = null;
                        if (bottomHeightHolder != null) {
                             bottomAnim = ValueAnimator.ofPropertyValuesHolder(
                                    bottomTopHolder, bottomHeightHolder);
                        } else {
                            bottomAnim = ValueAnimator.ofPropertyValuesHolder(
                                    bottomTopHolder);
                        }

                    bottomAnim
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    Integer topMargin = (Integer) animation
                                            .getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation
                                            .getAnimatedValue("height");

                                    FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                            .getLayoutParams();
                                    if (topMargin != null) {
                                        bottomParams.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        bottomParams.height = height;
                                    }
                                    bottomBar.setLayoutParams(bottomParams);
                                }
                            });
                    set.playTogether(previewAnim, bottomAnim);
                    set.start();
                    } else if (ratioLevel == 2) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500L);
                        topBar.bringToFront();
                        PropertyValuesHolder previewHeightHolder1 = PropertyValuesHolder.ofInt("height",
                                ((FrameLayout.LayoutParams) previewTexture.getLayoutParams()).height,
                                (int)(screenWidth / 9.0f * 16.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(previewHeightHolder1);
                        previewAnim.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        if (previewTexture == null)
                                            return;
                                        int height = (int) animation.getAnimatedValue("height");
                                        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                                                .getLayoutParams();
                                        previewParams.height = height;
                                        previewTexture.setLayoutParams(previewParams);
                                    }
                                });

                        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                .getLayoutParams();
                        PropertyValuesHolder bottomTopHolder1 = PropertyValuesHolder.ofInt("topMargin",
                                bottomParams.topMargin, topHeight + (int)(screenWidth / 9.0f * 16.0f) - bottomHeight);
                        PropertyValuesHolder bottomHeightHolder1 = bottomParams.height == bottomHeight ? null :
                                PropertyValuesHolder.ofInt("height",
                                        bottomParams.height,
                                        bottomHeight);
                        ValueAnimator bottomAnim = null;
                        if (bottomHeightHolder1 != null) {
                            bottomAnim = ValueAnimator.ofPropertyValuesHolder(bottomTopHolder1, bottomHeightHolder1);
                        } else {
                            bottomAnim = ValueAnimator.ofPropertyValuesHolder(bottomTopHolder1);
                        }
                        bottomAnim.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                        Integer height = (Integer) animation.getAnimatedValue("height");

                                        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                                .getLayoutParams();
                                        if (topMargin != null) {
                                            bottomParams.topMargin = topMargin;
                                        }
                                        if (height != null) {
                                            bottomParams.height = height;
                                        }
                                        bottomBar.setLayoutParams(bottomParams);
                                    }
                                });
                        set.playTogether(previewAnim, bottomAnim);
                        set.start();
                    }
                }
            } else {
                if(shift) {
                    layoutShifted = true;
                    // To 4:3 on a 16:9 screen: the preview moves below the top bar and shrinks to
                    // width * 4 / 3, while the bottom bar keeps its height.
                    if (ratioLevel == 1) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500L);
                        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                                .getLayoutParams();
                        PropertyValuesHolder previewTopHolder = PropertyValuesHolder.ofInt("topMargin",
                                previewParams.topMargin, topHeight);
                        PropertyValuesHolder previewHeightHolder = PropertyValuesHolder.ofInt("height",
                                previewParams.height,
                                (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(
                                previewTopHolder, previewHeightHolder);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture == null)
                                    return;
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                                        .getLayoutParams();
                                if (topMargin != null) {
                                    previewParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    previewParams.height = height;
                                }
                                previewTexture.setLayoutParams(previewParams);
                            }
                        });

                        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                .getLayoutParams();
                        PropertyValuesHolder bottomTopHolder = PropertyValuesHolder.ofInt("topMargin",
                                bottomParams.topMargin, screenHeight-bottomParams.height);
                        ValueAnimator bottomAnim = ValueAnimator.ofPropertyValuesHolder(
                                bottomTopHolder);
                        bottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                        .getLayoutParams();
                                if (topMargin != null) {
                                    bottomParams.topMargin = topMargin;
                                }

                                bottomBar.setLayoutParams(bottomParams);
                            }
                        });
                        set.playTogether(previewAnim, bottomAnim);
                        set.start();
                    } else if (ratioLevel == 2) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500L);
                        PropertyValuesHolder previewHeightHolder1 = PropertyValuesHolder.ofInt("height",
                                ((FrameLayout.LayoutParams) previewTexture.getLayoutParams()).height,
                                (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(previewHeightHolder1);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture == null)
                                    return;
                                int height = (int) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) previewTexture
                                        .getLayoutParams();
                                previewParams.height = height;
                                previewTexture.setLayoutParams(previewParams);
                            }
                        });

                        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        PropertyValuesHolder bottomTopHolder = PropertyValuesHolder.ofInt("topMargin",
                                bottomParams.topMargin, topHeight + (int) (screenWidth / 3.0f * 4.0f));
                        PropertyValuesHolder bottomHeightHolder = PropertyValuesHolder.ofInt("height",
                                bottomParams.height,
                                screenHeight - topHeight - (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator bottomAnim = ValueAnimator.ofPropertyValuesHolder(bottomTopHolder,
                                bottomHeightHolder);
                        bottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar
                                        .getLayoutParams();

                                if (topMargin != null) {
                                    bottomParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    bottomParams.height = height;
                                }
                                bottomBar.setLayoutParams(bottomParams);
                            }
                        });
                        set.playTogether(previewAnim, bottomAnim);
                        set.start();
                    }
                }
            }
        }
    }

    /**
     * Finds a camera of the requested facing whose picture, preview and video lists can all be
     * matched, stores the chosen sizes, ratio modes and recorderConfig in fields, and returns its
     * id. The first match is cached per facing. Returns null when there are no ids or no camera
     * fits; a null wrapper also finishes the activity.
     */
    private String detectCameraParams(boolean isBack) {
        if (cameraCompat == null) {
            finish();
            return null;
        }
        String[] cameraIds = cameraCompat.getCameraIds();
        if (cameraIds == null || cameraIds.length == 0) {
            BTLog.e("Camera", "cameraIds == null");
            showCameraError();
            return null;
        }

        float ratio = screenHeight / (screenWidth * 1.0f);
        BTLog.i("Camera", "detectedParams screenRatio=" + ratio + " screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
        float ratio34 = 0.0f;
        // Screens shorter than 16:9 use 4:3 sizes; a zero ratio34 means 16:9 is tried first.
        if (ratio < 16f / 9f) {
            ratio34 = 4f / 3f;
        }

        Rect[] picResultRects, previewResultRects;
        SupportSizesResult mSupportSizes = null;
        for (int i = 0; i < cameraIds.length; i++) {
            String cameraId = cameraIds[i];
            BTLog.e("Camera", "detectedParams cameraId=" + cameraId);
            // With a cached back id, every pass examines that id instead of the loop's own.
            if (isBack && backCameraId != null) {
                cameraId = backCameraId;
            }
            // This local is the device's facing and shadows the field; the field is not changed
            // here.
            boolean isBackCamera = cameraCompat.isBackCamera(cameraId);
            if ((isBack && !isBackCamera) || (!isBack && isBackCamera)) {
                mSupportSizes = null;
                continue;
            }

            mSupportSizes = cameraCompat.getAllSupportSize(cameraId);
            List<Rect> mSupportPictureSizes = mSupportSizes.mSupportPictureSizes;
            List<Rect> mSupportPreviewSizes = mSupportSizes.mSupportPreviewSizes;
            List<Rect> mSupportVideoSizes2 = mSupportSizes.mSupportVideoSizes;
            if (mSupportPictureSizes == null || mSupportPictureSizes.isEmpty()) {
                continue;
            }
            if (mSupportVideoSizes2 == null || mSupportVideoSizes2.isEmpty()) {
                continue;
            }
            if (mSupportPreviewSizes == null || mSupportPreviewSizes.isEmpty()) {
                continue;
            }
            // Sorts largest area first, so 4000 x 3000 comes before 1920 x 1080.
            Comparator<Rect> byAreaDesc = new Comparator<Rect>() {

                @Override
                public int compare(Rect lhs, Rect rhs) {
                    return compareArea(lhs, rhs);
                }

                public int compareArea(Rect lhs, Rect rhs) {
                    if (lhs.width() * lhs.height() < rhs.width() * rhs.height()) {
                        return 1;
                    } else if (lhs.width() * lhs.height() > rhs.width() * rhs.height()) {
                        return -1;
                    }
                    return 0;
                }
            };
            Collections.sort(mSupportPictureSizes, byAreaDesc);
            Collections.sort(mSupportVideoSizes2, byAreaDesc);
            Collections.sort(mSupportPreviewSizes, byAreaDesc);

            if (Utils.DEBUG) {
                BTLog.i("Camera",
                        "CameraId: " + cameraId + "===== start isBack: " + isBackCamera);
                for (Rect size : mSupportPictureSizes) {
                    BTLog.i("Camera", "support picture size: " + size);
                }
                for (Rect size : mSupportVideoSizes2) {
                    BTLog.i("Camera", "support video size: " + size);
                }
                for (Rect size : mSupportPreviewSizes) {
                    BTLog.i("Camera", "support preview size: " + size);
                }
                BTLog.i("Camera", "CameraId: " + cameraId + "======= end ======");
            }

            BTLog.i("Camera", "detectedParams cameraId=" + cameraId + " resultRatio=" + ratio34);

            boolean photo169;
            // Picture search is bounded by 1440 x 2560 at most and at least the screen width, or
            // 720 when the width is 1440 or more, times the ratio. A 1080-wide screen needs 1080 x
            // 1440 for 4:3, or 1080 x 1920 for 16:9 with 5% tolerance.
            if (ratio34 != 0.0f) {
                picResultRects = findSizeRects(mSupportPictureSizes, mSupportPreviewSizes,
                        4.0f / 3.0f, 0.0f, 1440, 2560,
                        screenWidth >= 1440 ? 720 : screenWidth, (int) ((screenWidth >= 1440 ? 720 : screenWidth) * (4.0f / 3.0f)));
                photo169 = false;
            } else {
                picResultRects = findSizeRects(mSupportPictureSizes, mSupportPreviewSizes,
                        16.0f / 9.0f, 0.05f, 1440, 2560,
                        screenWidth >= 1440 ? 720 : screenWidth, (int) ((screenWidth >= 1440 ? 720 : screenWidth) / 9.0f * 16.0f));
                if (picResultRects != null) {
                    photo169 = true;
                } else {
                    // Fallbacks in order: 4:3 at screen width, then 16:9 and 4:3 with the minimum
                    // width lowered to 480 (480 x 853 and 480 x 640).
                    picResultRects = findSizeRects(mSupportPictureSizes, mSupportPreviewSizes,
                            4.0f / 3.0f, 0.0f, 1440, 2560,
                            screenWidth >= 1440 ? 720 : screenWidth, (int) ((screenWidth >= 1440 ? 720 : screenWidth) / 3.0f * 4.0f));
                    if (picResultRects == null) {
                        picResultRects = findSizeRects(mSupportPictureSizes, mSupportPreviewSizes,
                                16.0f / 9.0f, 0.05f, 1440, 2560, 480, (int) (480 / 9.0f * 16.0f));
                        if (picResultRects == null) {
                            picResultRects = findSizeRects(mSupportPictureSizes, mSupportPreviewSizes,
                                    4.0f / 3.0f, 0.0f, 1440, 2560, 480, (int) (480 / 3.0f * 4.0f));
                        }
                    }
                    photo169 = false;
                }
            }

            if (picResultRects == null) {
                BTLog.e("Camera", "detectedParams cameraId=" + cameraId + " picResultRects is null");
                continue;
            }
            pictureWidth = picResultRects[0].width();
            pictureHeight = picResultRects[0].height();
            previewWidth = picResultRects[1].width();
            previewHeight = picResultRects[1].height();
            // photoRatioMode 1 is 16:9 and 2 is 4:3; layoutViews shifts the layout for 2.
            photoRatioMode = photo169 ? 1 : 2;
            boolean is169;
            // A camera without a 720p profile records 4:3 even on tall screens.
            if (!CamcorderProfile.hasProfile(Integer.valueOf(cameraId),
                    CamcorderProfile.QUALITY_720P)) {
                ratio34 = 4f / 3f;
            }
            // 分不同屏幕查找不同的录制视频大小
            if (ratio34 != 0.0f) {
                // 4:3 video is fixed at 640 x 480 since the maximum equals the minimum; 16:9
                // allows up to 1280 x 720 and falls back to 640 x 480 4:3.
                previewResultRects = findSizeRects(mSupportVideoSizes2, mSupportPreviewSizes,
                        4.0f / 3.0f, 0.0f, 640, 480, 640, 480);
                is169 = false;
            } else {
                previewResultRects = findSizeRects(mSupportVideoSizes2, mSupportPreviewSizes,
                        16.0f / 9.0f, 0.0f, 1280, 720, 640, 480);
                if (previewResultRects != null) {
                    is169 = true;
                } else {
                    previewResultRects = findSizeRects(mSupportVideoSizes2, mSupportPreviewSizes,
                            4.0f / 3.0f, 0.0f, 640, 480, 640, 480);
                    is169 = false;
                }
            }

            if (previewResultRects == null) {
                BTLog.e("Camera",
                        "detectedParams cameraId=" + cameraId + " videoResultRects is null");
                continue;
            }
            videoWidth = previewResultRects[0].width();
            videoHeight = previewResultRects[0].height();
            videoPreviewWidth = previewResultRects[1].width();
            videoPreviewHeight = previewResultRects[1].height();

            videoRatioMode = is169 ? 1 : 2;
            recorderConfig = new RecorderConfig();
            // 480p is the base profile for 4:3 and 720p for 16:9; the frame size is then
            // overwritten with the chosen video size.
            int profile = CamcorderProfile.QUALITY_480P;
            if (is169) {
                profile = CamcorderProfile.QUALITY_720P;
            }
            recorderConfig.baseProfile = CamcorderProfile.get(
                    Integer.valueOf(cameraId), profile);
            // With the default 2560000 bps, 16:9 video records at 2560000 and 4:3 at half,
            // 1280000.
            recorderConfig.baseProfile.videoFrameWidth = videoWidth;
            recorderConfig.baseProfile.videoFrameHeight = videoHeight;
            // 分不同屏幕查找不同的录制视频码率
            recorderConfig.baseProfile.videoBitRate = is169 ? recodeBitrate : recodeBitrate / 2;

            // When an id is already cached it is returned right after its sizes are stored;
            // otherwise the first matching id is cached and the loop goes on.
            if (isBack) {
                if (backCameraId != null) {
                    BTLog.i("Camera", "detectedParams1 backCameraId=" + backCameraId);
                    return backCameraId;
                }

                backCameraId = cameraId;
                BTLog.i("Camera", "detectedParams2 backCameraId=" + backCameraId);
            } else {
                if (frontCameraId != null) {
                    BTLog.i("Camera", "detectedParams3 frontCameraId=" + frontCameraId);
                    return frontCameraId;
                }

                frontCameraId = cameraId;
                BTLog.i("Camera", "detectedParams4 frontCameraId=" + frontCameraId);
            }
        }

        // Reached when the loop ends without returning early; the chosen sizes are logged and the
        // cached id, possibly null, is returned.
        logCameraSizes(isBack, mSupportSizes, pictureWidth, pictureHeight, videoWidth, videoHeight, previewWidth, previewHeight);
        if(isBack) {
            BTLog.i("Camera", "detectedParams5 backCameraId=" + backCameraId);
            return backCameraId;
        }
        BTLog.i("Camera", "detectedParams6 frontCameraId=" + frontCameraId);
        return frontCameraId;
    }

    /**
     * Sends the support-size summary and every chosen width and height as string parameters of one
     * CameraSize event.
     */
    private void logCameraSizes(boolean isBack, SupportSizesResult sizes, int pictureWidth, int pictureHeight, int videoWidth, int videoHeight, int previewWidth, int previewHeight) {
        HashMap<String, String> args = new HashMap<>();
        args.put("isBackCamera", isBack ? "true" : "false");
        if (sizes != null) {
            args.put("allSize", sizes.toString());
        }
        args.put("pictureWidth", "" + pictureWidth);
        args.put("pictureHeight", "" + pictureHeight);
        args.put("videoWidth", "" + videoWidth);
        args.put("videoHeight", "" + videoHeight);
        args.put("previewWidth", "" + previewWidth);
        args.put("previewHeight", "" + previewHeight);
        AliAnalytics.logEventV3(getPageNameWithId(), "CameraSize", null, args);
    }

    /**
     * Returns {output size, preview size} or null. The output comes from
     * CameraHelper.findNestedSize with the given bounds, ratio and tolerance; only then is a
     * preview searched, bounded by screenWidth x screenWidth * ratio with no minimum and no
     * tolerance, for example 1080 x 1440 for 4:3.
     */
    private Rect[] findSizeRects(List<Rect> picSizes, List<Rect> previewSizes, float ratio,
                                 float ratioTolerance, int maxWidth, int maxHeight, int minWidth,
                                 int minHeight) {
        Rect[] resRects = new Rect[2];
        Rect rect = CameraHelper.findNestedSize(picSizes, maxWidth, maxHeight, minWidth, minHeight, ratio, ratioTolerance);
        if (rect != null) {
            Rect rect2 = CameraHelper
                    .findNestedSize(previewSizes, screenWidth, (int)(screenWidth * ratio), 0, 0, ratio, 0f);
            if (rect2 != null) {
                resRects[0] = rect;
                resRects[1] = rect2;
                return resRects;
            }
        }
        return null;
    }

    /**
     * With no captures the thumbnail and 'next' are hidden, the bar gets its translucent colour
     * and the mode switch returns if allowed. Otherwise the switch hides and the newest photo
     * shows with a count label such as "3/20".
     */
    private void updateThumb() {
        if (capturedList == null || capturedList.isEmpty()) {
            BTViewUtils.setViewInVisible(thumbLayout);
            BTViewUtils.setViewInVisible(nextButton);
            if (thumbImage != null) {
                thumbImage.setImageBitmap(null);
            }
            if (bottomBar != null) {
                bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
            }
            if (canChangeType) {
                BTViewUtils.setViewVisible(captureSwitch);
            }
            return;
        }

        BTViewUtils.setViewInVisible(captureSwitch);
        BTViewUtils.setViewVisible(thumbLayout);
        BTViewUtils.setViewVisible(nextButton);
        if (bottomBar != null) {
            bottomBar.setBackground(null);
        }

        String path = null;
        CameraData capturedData;
        if (capturedList != null) {
            capturedData = capturedList.get(capturedList.size() - 1);
            if (capturedData != null) {
                path = capturedData.capturePath;
            }
        }

        if (path != null) {
            int widthHeight = getResources().getDimensionPixelOffset(R.dimen.camera_capture_thumb_width_height);

            SimpleImageLoader.with(this).load(new File(path)).fitOut(widthHeight, widthHeight).into(thumbImage);

            if(null != thumbText) {
                thumbText.setText(capturedList.size() + "/" + maxPhotos);
            }
        }
    }

    /**
     * Stops preview and lays the captured bitmap over the whole screen; leavePhotoPreview undoes
     * both.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        try {
            stopPreview();
            photoPreview.setPhotoBitmap(bitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(photoPreview, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK releases the device and finishes with RESULT_CANCELED; the record and capture error
     * dialogs below work the same way.
     */
    private void showCameraError() {
        BTDialog.showCommonDialog(this, R.string.camera_error, R.string.camera_exit_msg, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        CameraCompatActivity.this.setResult(Activity.RESULT_CANCELED);
                        CameraCompatActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showRecordError() {
        BTDialog.showCommonDialog(this, R.string.record_error, R.string.error_msg_video_not_exist, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        CameraCompatActivity.this.setResult(Activity.RESULT_CANCELED);
                        CameraCompatActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showCaptureError() {
        BTDialog.showCommonDialog(this, R.string.capture_error, R.string.capture_exit_msg, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        CameraCompatActivity.this.setResult(Activity.RESULT_CANCELED);
                        CameraCompatActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * OK closes with RESULT_CANCELED and cancel keeps the screen; because cleanCapturesOnExit is
     * still true, onDestroy then deletes the captures.
     */
    private void showDiscardDialog(int res) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, res,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        CameraCompatActivity.this.setResult(Activity.RESULT_CANCELED);
                        CameraCompatActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Reached through handler message 7 when onPhotoSaved drops a photo over the limit.
     */
    private void showMaxPhotoTip(){
        CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, maxPhotos));
    }

    /**
     * Main-thread handler holding the activity weakly so queued messages do not keep it alive: 6
     * refreshes the thumbnail, 7 shows the limit tip, 8 shows the single-photo preview, 9 passes a
     * merge result in arg1, 255 shows the record error.
     */
    static class CameraHandler extends Handler {
        private WeakReference<CameraCompatActivity> activityRef;

        CameraHandler(CameraCompatActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && activityRef != null && activityRef.get() != null) {
                CameraCompatActivity activity = activityRef.get();
                switch (msg.what) {
                    case 6:
                        activity.updateThumb();
                        break;
                    case 7:
                        activity.showMaxPhotoTip();
                        break;
                    case 8:
                        activity.showPreviewBitmap((Bitmap) msg.obj);
                        break;
                    case 9:
                        activity.handleMergeResult(msg.arg1);
                        break;
                    case 255:
                        activity.showRecordError();
                        break;
                }
            }
        }
    }

    /**
     * Parallel arrays built from capturedList, where a null entry leaves 0 in its slot; these
     * getters return null when nothing was captured.
     */
    private long[] getCapturedDates() {
        long[] dates = null;
        if (capturedList != null && !capturedList.isEmpty()) {
            dates = new long[capturedList.size()];
            CameraData data;
            for (int i = 0; i < capturedList.size(); i++) {
                data = capturedList.get(i);
                if (data != null) {
                    dates[i] = data.date;
                }
            }
        }
        return dates;
    }

    /**
     * Unlike the arrays, the path list skips null entries and empty paths, so it can be shorter
     * than them.
     */
    private ArrayList<String> getCapturedPaths() {
        ArrayList<String> paths = null;
        if (capturedList != null && !capturedList.isEmpty()) {
            paths = new ArrayList<String>(capturedList.size());
            CameraData data;
            for (int i = 0; i < capturedList.size(); i++) {
                data = capturedList.get(i);
                if (data != null && !TextUtils.isEmpty(data.capturePath)) {
                    paths.add(data.capturePath);
                }
            }
        }
        return paths;
    }

    private int[] getCapturedWidths() {
        int[] widths = null;
        if (capturedList != null && !capturedList.isEmpty()) {
            widths = new int[capturedList.size()];
            CameraData data;
            for (int i = 0; i < capturedList.size(); i++) {
                data = capturedList.get(i);
                if (data != null) {
                    widths[i] = data.width;
                }
            }
        }
        return widths;
    }

    private int[] getCapturedHeights() {
        int[] heights = null;
        if (capturedList != null && !capturedList.isEmpty()) {
            heights = new int[capturedList.size()];
            CameraData data;
            for (int i = 0; i < capturedList.size(); i++) {
                data = capturedList.get(i);
                if (data != null) {
                    heights[i] = data.height;
                }
            }
        }
        return heights;
    }

    /**
     * Builds the photo result and ends the photo flow, either returning at once or going through
     * the sticker viewer or the photo editor.
     */
    private void finishCapture() {
        // Keeps the files for the caller; onDestroy media-scans them instead of deleting them.
        cleanCapturesOnExit = false;
        Intent intentRes = new Intent();
        if(multiSelect) {
            intentRes.putExtra("file_name", getCapturedPaths());
            intentRes.putExtra("filedate", getCapturedDates());
            intentRes.putExtra("width", getCapturedWidths());
            intentRes.putExtra("height", getCapturedHeights());
        } else {
            // Single-select launches from timeline or album that allow several photos still return
            // lists with multi_sel true and skip both editors.
            if (fromTimelineOrAlbum && maxPhotos > 1) {
                intentRes.putExtra("file_name", getCapturedPaths());
                intentRes.putExtra("filedate", getCapturedDates());
                intentRes.putExtra("width", getCapturedWidths());
                intentRes.putExtra("height", getCapturedHeights());
                intentRes.putExtra("media_type", 1);
                intentRes.putExtra("multi_sel", true);
                setResult(Activity.RESULT_OK, intentRes);
                finish();
                return;
            }

            CameraData data = null;
            if(capturedList != null && !capturedList.isEmpty()) {
                data = capturedList.get(0);
                if(data != null) {
                    intentRes.putExtra("file_name", data.capturePath);
                    intentRes.putExtra("filedate", data.date);
                    intentRes.putExtra("width", data.width);
                    intentRes.putExtra("height", data.height);
                }
            }
        }
        intentRes.putExtra("media_type", 1);
        intentRes.putExtra("multi_sel", multiSelect);

        // The sticker flow takes over only when the sticker engine has a non-negative outId and
        // type; otherwise the normal result path runs.
        if(toStickerEditor) {
            if (BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
                openStickerEditor(getCapturedPaths());
                return;
            }
        }
        // launchPhotoEdit returns false when no editor was started, and the result is returned
        // directly.
        if (!launchPhotoEdit(intentRes)) {
            setResult(Activity.RESULT_OK, intentRes);
            finish();
        }
    }

    /**
     * Routes a single capture through the photo editor when cameraFrom is non-negative and no
     * sticker editor is set. Returns true once the editor is started and pendingEditIntent holds
     * the result.
     */
    private boolean launchPhotoEdit(Intent intent) {
        // Cleared first so an intent from an earlier call cannot be filled in later.
        pendingEditIntent = null;
        if (!toStickerEditor && intent != null && cameraFrom >= 0) {
            if (capturedList != null && capturedList.size() == 1) {
                CameraData data = capturedList.get(0);
                if (data == null) {
                    return false;
                }
                pendingEditIntent = intent;
                final String path = data.capturePath;
                // cameraFrom also picks the editor's log type.
                String logType = MediaPickerHandler.getLogType(cameraFrom);
                Intent editIntent = RouteMgr.buildIntentForPhotoEdit(this,
                        path,
                        null,
                        getString(R.string.str_title_bar_rbtn_next),
                        false,
                        -1L,
                        null,
                        data.width,
                        data.height,
                        logType);
                if (editIntent != null) {
                    try {
                        startActivityForResult(editIntent, REQUEST_PHOTO_EDIT);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The editor did not start, so the intent is dropped and finishCapture returns the
                // result itself.
                pendingEditIntent = null;
                return false;
            }
        }
        return false;
    }

    /**
     * No segments cancels. A video-editor launch passes the raw segments and first rotation to the
     * editor and stays open. Otherwise one background thread joins all segments into
     * mergedVideoPath behind a wait dialog and reports through the handler: 9 with the join
     * result, 255 on an exception.
     */
    private void mergeVideos() {

        if (videoPaths == null || videoPaths.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        if(toVideoEditor) {// 启动短片编辑界面
            VideoEditModule.startVideoEdit(this,videoPaths,getVideoRotation());
            return;
        }

        merging = true;
        showBTWaittingDialog(false);
        if (mergeThread == null) {
            mergeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        TFFWrapper concatter = new TFFWrapper();
                        // The progress callback ignores every notification.
                        concatter.sCallback = new TFFWrapper.TCallback() {
                            @Override
                            public int onNotifyCallback(int type, int info1, int info2) {
                                return 0;
                            }
                        };
                        int result;
                        try {
                            // Creates the output path and start time on the first attempt only.
                            ensureVideoOutputPath();
                            result = concatter.concat(videoPaths,
                                    getCreateTimeString(), getVideoRotation(), mergedVideoPath);
                            // handler is null after onDestroy, so the result is dropped if the
                            // screen is gone.
                            if (handler != null) {
                                Message msg = handler.obtainMessage(9);
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            merging = false;
                            if (handler == null) {
                                return;
                            }
                            Message msg = handler.obtainMessage(255);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        merging = false;
                        if (handler == null) {
                            return;
                        }
                        Message msg = handler.obtainMessage(255);
                        handler.sendMessage(msg);
                    }
                }
            };
            mergeThread.start();
        }
    }

    /**
     * Builds the video result from the merged file's metadata, falling back to the recorded frame
     * size when it is missing. Width and height are swapped for 90 or 270 rotation, so 1280 x 720
     * rotated 90 is reported as 720 x 1280.
     */
    private void onVideoMerged() {
        TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(mergedVideoPath);
        int duration = 0;
        int vw = 0, vh = 0, rotation = 0;
        if (mediaInfo != null) {
            duration = mediaInfo.mDuration;
            vw = mediaInfo.mVideoWidth;
            vh = mediaInfo.mVideoHeight;
            rotation = mediaInfo.mVideoRotation;
        }
        if (rotation == 90 || rotation == 270) {
            int width = vh;
            vh = vw;
            vw = width;
        }
        if (vw <= 0) {
            vw = videoWidth;
        }
        if (vh <= 0) {
            vh = videoHeight;
        }
        // The media store copy runs only with storage permission; the result is returned either
        // way.
        if (PermissionHelper.hasStoragePermission(this)) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoToMediaStore();
                }
            });
        }
        Intent intentRes = new Intent();
        intentRes.putExtra("width", vw);
        intentRes.putExtra("height", vh);
        intentRes.putExtra("filedate", videoStartTime);
        intentRes.putExtra("file_name", mergedVideoPath);
        intentRes.putExtra("duration", duration);
        intentRes.putExtra("media_type", 3);
        // media_type 3 marks a video, where photos use 1; is_capture marks a recording made in
        // this screen.
        intentRes.putExtra("is_capture", true);
        setResult(Activity.RESULT_OK, intentRes);
        finish();
    }

    /**
     * Result 0 is success: the device is released and onVideoMerged runs, possibly after the
     * one-time storage prompt. Any other result deletes every segment through
     * armOrRemoveLastSegment (arming before each call makes it delete), deletes the merged output
     * and resets merge state so the user can record again.
     */
    private void handleMergeResult(int result) {
        hideBTWaittingDialog();
        if (result == 0) {
            releaseCamera();
            // Same one-time storage prompt as photos: the save waits in pendingSaveAfterPermission
            // unless checkStoragePermission returns false.
            if(BTEngine.singleton().getSpMgr().isCameraStoragePermShowed()) {
                onVideoMerged();
            } else {
                pendingSaveAfterPermission = true;
                if(!PermissionHelper.checkStoragePermission(this)) {
                    onVideoMerged();
                }
            }
        } else {
            if(videoPaths != null) {
                int size = videoPaths.size();
                for(int i = size - 1; i >= 0; i--) {
                    removeArmed = true;
                    armOrRemoveLastSegment();
                }
            }
            if(videoRotations != null) {
                videoRotations.clear();
            }
            deleteFileInBackground(mergedVideoPath);
            mergedVideoPath = null;
            merging = false;
            mergeThread = null;
        }
    }

    private void saveVideoToMediaStore() {
        try {
            // When the media store reports the file saved, mergedVideoPath is cleared.
            MediaStoreMgr.saveVideoToMediaStore(mergedVideoPath, -1.0, -1.0, new MediaStoreMgr.OnSavedToMediaStoreListener() {
                @Override
                public void onSavedToMediaStore(String path) {
                    mergedVideoPath = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negated rotation of the first segment, so 90 becomes -90; 0 when none is recorded.
     */
    private int getVideoRotation() {
        return -(videoRotations != null && !videoRotations.isEmpty() ? videoRotations.get(0) : 0);
    }

    /**
     * Formats videoStartTime, or the current time when it is unset, as "yyyy-MM-dd HH:mm:ss" in
     * the default time zone; returns null if formatting throws.
     */
    private String getCreateTimeString() {
        String createTimeString = null;
        long timemills = videoStartTime;
        if (timemills <= 0) {
            timemills = System.currentTimeMillis();
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTimeString = simpleDateFormat.format(new Date(timemills));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTimeString;
    }

    /**
     * Appends the new captures to the sticker engine's temp list and opens the viewer at tag, the
     * index of the first new item; two existing photos give tag 2.
     */
    private void openStickerEditor(ArrayList<String> paths) {
        ArrayList<StickerPhotoData> stickerPhotoDatas = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (stickerPhotoDatas == null) {
            stickerPhotoDatas = new ArrayList<StickerPhotoData>();
        }
        int tag = stickerPhotoDatas.size();
        ArrayList<StickerPhotoData> addToListPhotoDatas = StickerLargeViewActivity.convertUrlToPhotoData(paths);
        stickerPhotoDatas.addAll(addToListPhotoDatas);
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, stickerPhotoDatas, tag);
        startActivityForResult(intent, REQUEST_STICKER_LARGE_VIEW);
    }

    /**
     * Sets the output path and start time only while no path exists, so a retry reuses them until
     * a failure clears the path.
     */
    private void ensureVideoOutputPath() {
        if (TextUtils.isEmpty(mergedVideoPath)) {
            File file = new File(FileConfig.getVideoCacheDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            videoStartTime = System.currentTimeMillis();
            mergedVideoPath = FileConfig.makeVideoOutputPath();
        }
    }

    /**
     * Adds a saved photo while below maxPhotos; extra files are deleted and the limit tip shown.
     * UI work goes through the handler, either the single-photo preview (8) or a thumbnail refresh
     * (6). With storage permission the photo is also copied to the media store.
     */
    private void onPhotoSaved(BTBitmapUtils.BitmapSaveResult result) {
        if (result == null) {
            return;
        }
        final String path = result.path;
        if (capturedList == null) {
            capturedList = new ArrayList<>();
        }
        if (capturedList.size() < maxPhotos) {
            CameraData data = new CameraData();
            data.width = result.w;
            data.height = result.h;
            data.date = System.currentTimeMillis();
            data.capturePath = path;
            capturedList.add(data);

            // The single-photo preview applies only when the limit is one photo.
            if (maxPhotos == 1 && singlePreview) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = result.bitmap;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else {

                Message msg = new Message();
                msg.what = 6;
                msg.obj = path;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            if (PermissionHelper.hasStoragePermission(this)) {
                // 入图库
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                    try {
                        MediaStoreMgr.saveImageToMediaStore(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                });
            }
        } else {
            deleteFileInBackground(path);
            Message msg = new Message();
            msg.what = 7;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Camera";
    }
}
