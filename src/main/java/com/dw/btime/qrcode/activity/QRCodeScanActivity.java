/*
 * Runs a QR scanner screen. Once camera permission is held, it embeds a capture fragment. Text
 * decoded from the camera or from an album photo goes to the engine's decodeUrl request. The
 * engine's reply comes back through the "/commons/qrcode/info/get" listener, which sends the
 * returned url to the in-app link helper, a web page or the plain-text result screen.
 * captureStarted stops the fragment from being built twice, and permissionObjs carries the missing
 * permissions from the request to the denial handler. A connectivity receiver stops or redraws the
 * viewfinder as the network drops or returns, and a short sound plays after each successful
 * decode.
 */
package com.dw.btime.qrcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.utils.bturl.BTUrlHelper;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.qrcode.QRCodeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.qrcode.fragment.CaptureFragment;
import com.dw.btime.qrcode.utils.CodeUtils;
import com.dw.btime.qrcode.utils.ZXingLibrary;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.core.utils.BTMessageLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRCodeScanActivity extends BTListBaseActivity implements OnMediaParamsSelectedListener {
    /**
     * Tested in onActivityResult to retry the album pick once read-storage permission is held; the
     * camera permission flow uses the literal 6000 instead.
     */
    protected static final int REQUEST_CODE_REQUEST_READ_PERMISSION              = 0;
    public static final String TAG = QRCodeScanActivity.class.getSimpleName();

    private CaptureFragment captureFragment;
    private NetworkChangeReceiver networkReceiver;
    private AssetManager assetManager;
    private TitleBarV1 titleBar;
    private MediaPlayer mediaPlayer;

    /**
     * Becomes true the first time startScan gets past its guard, so later calls from the grant or
     * settings-return paths do not replace the running fragment.
     */
    boolean captureStarted;
    private AddPhotoHelper photoHelper;
    /**
     * Holds the permissions still missing; PermissionTool.checkPermissions returns null when none
     * are missing, and the request and denial paths branch on that.
     */
    private List<PermissionObj> permissionObjs;
    /**
     * Limits the rationale dialog to one showing per activity instance after a plain denial.
     */
    private boolean rationaleShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        BTStatusBarUtil.setStatusBarFullScreenV1(this,false,true);
        setContentView(R.layout.activity_scan_qrcode);
        ZXingLibrary.initDisplayOpinion(this);

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this,false);
        photoHelper.setOnMediaParamsSelectedListener(this);
        // Paired with unregisterNetworkReceiver in onDestroy.
        registerNetworkReceiver();
        assetManager = getAssets();
        initTitleBar();
        captureStarted = false;
        // Scanning starts here only if the camera is already granted; otherwise it resumes from
        // onPermissionsAllGranted or onActivityResult with code 6000.
        requestCameraPermission();
    }

    /**
     * Makes the title bar semi-transparent over the camera preview and hides its divider line; the
     * back item closes the screen.
     */
    private void initTitleBar(){
        titleBar = findViewById(com.dw.btime.qrcode.R.id.title_bar);
        int bgColor = getResources().getColor(R.color.color_6b000000);
        titleBar.setTitleBarBackgroundColor(bgColor);
        DWStatusBarUtils.layoutTitleBarFrameParams(titleBar);
        ImageView ivLollipop = findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImgFrame(ivLollipop);
        titleBar.setTitleText(R.string.scan_qr_code);
        titleBar.setTitleTextColor(getResources().getColor(com.dw.btime.qrcode.R.color.text_white));
        titleBar.findViewById(com.dw.btime.qrcode.R.id.bt_line).setVisibility(View.GONE);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks for the camera permission under request code 6000, the code that the grant, denial and
     * activity-result handlers all test for.
     */
    private void requestCameraPermission() {
        if (permissionObjs == null) {
            permissionObjs = new ArrayList<>(1);
        }
        permissionObjs.add(new PermissionObj(Manifest.permission.CAMERA,getString(R.string.scan_qr_code)));
        // Shrinks the list to the entries not yet granted, or null when all are granted, which
        // starts the scan at once.
        permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
        if (permissionObjs == null) {// permission is prepared
            startScan();
        } else {
            PermissionTool.requestPermissions(this, 6000, permissionObjs);
        }
    }

    private void onAlbumClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type","Photo_Album");
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click",null , map);
        selectPhotoFromAlbum();
    }

    private void startScan() {
        // The album entry in the title bar appears only when the QR invite switch is on; it is set
        // up before the captureStarted guard.
        if (DWBTimeSwitcher.isQRCodeInviteOpen()) {
            titleBar.addRightText(R.string.str_qrcode_scan_album, ContextCompat.getColor(this, com.dw.btime.qrcode.R.color.text_white))
                    .setTextColor(ContextCompat.getColor(this, com.dw.btime.qrcode.R.color.text_white));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    onAlbumClicked();
                }
            });
        }
        try {
            // Returning here keeps a second call from building and committing another fragment.
            if (captureStarted) {
                return;
            }
            captureStarted = true;
            captureFragment = new CaptureFragment();
            // false marks camera decodes; the album path builds the callback with true, which
            // changes only the selectPhoto value sent to analytics.
            captureFragment.setAnalyzeCallback(new ScanAnalyzeCallback(false));
            // commitAllowingStateLoss lets the transaction go through even when this runs from a
            // result callback after the activity state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commitAllowingStateLoss();

            // The camera init result is only logged, with an empty message on success.
            captureFragment.setCameraInitCallBack(new CaptureFragment.CameraInitCallBack() {
                @Override
                public void callBack(Exception e) {
                    if (e == null) {
                        BTLog.d(TAG,  "");
                    } else {
                        BTLog.d(TAG,  e.getMessage());
                    }

                }
            });

        }catch (Exception e){
        }
    }


    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        // The grant callback restarts scanning only for this screen's 6000 request.
        super.onPermissionsAllGranted(requestCode, permissions);
        if (requestCode == 6000) {
            startScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean hasDeniedNeverAsk) {
        // After a plain denial, the rationale dialog appears once. After "never ask again" with
        // the camera still denied, an error shows and the screen closes. A second plain denial
        // after the rationale does nothing more.
        super.onPermissionsDenied(requestCode, permissions, hasDeniedNeverAsk);
        if (requestCode == 6000) {
            if (permissionObjs != null && !permissionObjs.isEmpty()) {
                // Recomputed here; null means the permissions were granted in the meantime, which
                // skips both branches.
                permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
                if (permissionObjs != null && !hasDeniedNeverAsk && !rationaleShown) {
                    PermissionTool.showRationalesDialog(this, requestCode, permissionObjs, true);
                    rationaleShown = true;
                } else if (hasDeniedNeverAsk && !PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                    CommonUI.showError(this, getString(R.string.no_necessary_permission_to_use_camera));
                    finish();
                }
            }
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the engine's reply to decodeUrl from ScanAnalyzeCallback; it first closes the
        // waiting dialog that the callback opened.
        registerMessageReceiver("/commons/qrcode/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (msg != null && msg.obj != null) {
                    if (ErrorCode.isOK(msg.arg1)) {
                        String fakeUrl = null;
                        Bundle bundle = msg.getData();
                        // The bundle may carry a fakeUrl string, which is logged together with the
                        // returned url.
                        if (bundle != null){
                            fakeUrl = bundle.getString("fakeUrl");
                        }
                        QRCodeRes qrCodeRes = (QRCodeRes) msg.obj;
                        // An empty url opens the result screen with empty text, which hides that
                        // screen's content; the scanner is not finished in this branch.
                        if (TextUtils.isEmpty(qrCodeRes.url)){
                            openScanResult("");
                        }else {
                            String url = qrCodeRes.url;
                            HashMap<String,String> mapPara = new HashMap<>();
                            mapPara.put("Url",fakeUrl);
                            mapPara.put("Return_Url",url);
                            AliAnalytics.logEventV3("Mine",
                                    "QR_Scan",
                                    "Scan_QR",
                                    null, mapPara);
                            BTUrl btUrl = BTUrl.parser(url);
                            if (btUrl != null){
                                Qbb6UrlHelper.Qbb6UrlParams params = new Qbb6UrlHelper.Qbb6UrlParams(QRCodeScanActivity.this);
                                params.url = btUrl;
                                params.titleType = 1;
                                params.mOnHelperUrlResultListener = mOnHelperUrlResultListener;
                                Boolean result = BTUrlHelper.getInstance().loadBTUrl(params);
                                if (result == null || !result){
                                    openWebPage("https://www.app.example/common/staticPage/lowVersionTip");
                                }
                            }else if (url.toLowerCase().startsWith("http")){
                                openWebPage(url);
                            }else {
                                openScanResult(url);
                            }
                            // The scanner closes after every non-empty result so the target screen
                            // takes its place.
                            finish();
                        }
                    }else {
                        CommonUI.showTipInfo(QRCodeScanActivity.this,getErrorInfo(msg));
                        // On an error code the message is shown and the fragment resumes scanning
                        // for another try.
                        captureFragment.retryScan();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are dropped before the photo helper and permission checks, so those run
        // only when the launched screen returned RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (this.photoHelper != null) {
            this.photoHelper.onResult(requestCode, resultCode, data);
        }
        // Covers coming back from a permission screen for the camera: scanning starts if it is now
        // granted, and otherwise the screen closes with an error.
        if (requestCode == 6000){
            if (!PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                CommonUI.showError(this, getString(R.string.no_necessary_permission_to_use_camera));
                finish();
            } else {
                startScan();
            }
        } else if (requestCode == REQUEST_CODE_REQUEST_READ_PERMISSION) {
            if (!PermissionTool.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                CommonUI.showError(this, getString(R.string.no_necessary_permission_to_use_album));
            } else {
                selectPhotoFromAlbum();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player that playBeep kept after the last decode.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (photoHelper != null){
            photoHelper.unInitHelper();
        }
        if(assetManager != null){
            assetManager = null;
        }
        unregisterNetworkReceiver();

    }

    /**
     * The text travels in the qrcode_result_url extra that QRCodeScanResultActivity reads back in
     * getResultUrl.
     */
    private void openScanResult(String text){
        Intent intent = new Intent(this,QRCodeScanResultActivity.class);
        intent.putExtra("qrcode_result_url",text);
        startActivity(intent);
    }

    private void openWebPage(String url){
        Intent intent = new Intent(QRCodeScanActivity.this, Help.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    /**
     * Both buttons are no-ops; the dialog only tells the user that no code was found in the
     * picture.
     */
    private void showNotFoundDialog(){
        DWDialog.showCommonHDialog(this, com.dw.btime.R.string.str_scan_not_found_qrcode, true, com.dw.btime.qrcode.R.string.i_know, 0,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Receives results from both the camera fragment and the album path. The album path decodes on
     * an executor thread, so both methods post their work through runOnUiThread.
     */
    class ScanAnalyzeCallback implements CodeUtils.AnalyzeCallback{
        private boolean fromAlbum;

        public ScanAnalyzeCallback(boolean fromAlbum) {
            this.fromAlbum = fromAlbum;
        }

        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBTWaittingDialog(true);
                    // The engine's reply comes back through the "/commons/qrcode/info/get"
                    // listener, which hides the waiting dialog shown just above.
                    BTEngine.singleton().getCommonMgr().decodeUrl(result);
                    playBeep();
                    HashMap<String,String> map = new HashMap<>();
                    map.put("selectPhoto",fromAlbum ? "1" : "0");
                    AliAnalytics.logAppMonitor("Bhv_QRScan_Analyze_Success",getPageNameWithId(),map);
                }
            });
        }

        @Override
        public void onAnalyzeFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("selectPhoto",fromAlbum ? "1" : "0");
                    AliAnalytics.logAppMonitor("Bhv_QRScan_Analyze_Failed",getPageNameWithId(),map);
                    showNotFoundDialog();
                }
            });
        }
    }

    // 解码成功后，播放声音
    private void playBeep(){
        // Each call releases the previous player before creating a new one, so at most one player
        // is held until onDestroy. An IOException while opening or preparing the asset only prints
        // the trace. The descriptor is closed in finally because setDataSource has already taken
        // what it needs from it.
        AssetFileDescriptor afd = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            assetManager = getAssets();
            afd = assetManager.openFd("qrcode_sound.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Required by OnMediaParamsSelectedListener; this screen takes no action on video clip events.
     */
    @Override
    public void onVideoClip(int resultCode, int resultKind, int videoKind, int cropWidth, int cropHeight, int frameRate, int division, int quality) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        // Only a non-empty single selection of media type 1 with a params list is accepted, and
        // its first item is decoded.
        if (pickerParams != null && pickerParams.size() > 0
                && pickerParams.getMediaType() == 1 &&
                pickerParams.getMultiSelect() == 0 && pickerParams.getMediaParams() != null) {
            final MediaParam mediaParam = pickerParams.getMediaParams().get(0);
            if (!TextUtils.isEmpty(mediaParam.getFilePath())){
                // Decoding the picture file runs on the shared executor so the main thread is not
                // blocked; the callback is flagged as coming from the album.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        CodeUtils.analyzeBitmap(mediaParam.getFilePath(),new ScanAnalyzeCallback(true));
                    }
                });
            }
        }
    }

    /**
     * 网络变化广播接收
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Has no effect until startScan has created the fragment.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(captureFragment == null){
                return;
            }
            // When the network is lost, a tip appears and the viewfinder stops; any connectivity
            // broadcast that finds the network available redraws it.
            if(!BTNetWorkUtils.networkIsAvailable(context)) {
                CommonUI.showTipInfo(QRCodeScanActivity.this, com.dw.btime.qrcode.R.string.str_net_work_not_connect);
                captureFragment.stopViewFinder();
            }else{
                captureFragment.drawViewfinder();
            }

        }
    }
    private void registerNetworkReceiver(){
        networkReceiver = new NetworkChangeReceiver();
        // Listens for the platform's connectivity-change broadcast action.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver(){
        unregisterReceiver(networkReceiver);
    }

    private void selectPhotoFromAlbum() {
        // The helper can be null before onCreate sets it up, so the pick is skipped then.
        if (photoHelper != null){
            photoHelper.selectPhotoFromGalleryForQRScan();
        }
    }

    @Override
    public String getPageName() {
        return "QR_Scan";
    }
}
