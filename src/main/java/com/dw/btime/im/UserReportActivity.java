/*
 * Screen for filing a report about the user whose id arrives in the intent. It loads the complaint
 * reasons on open, lets the user pick one from a list dialog and attach photos, then sends a
 * Complain through the IM manager. Results come back asynchronously on two registered message
 * routes, one for the reason list and one for the submission. Photos are picked through
 * AddPhotoHelper and uploaded one at a time via MallMgr. They are kept in imgItems, which the
 * thumbnail zone renders and the large-view screen can edit and hand back. The chosen reason
 * exists only as the text of reasonName and is mapped back to its id by matching that text against
 * reasons at submit time.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.audit.ComplainReason;
import com.dw.btime.dto.audit.ComplainReasonListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.AutoFixedUserReportThumbView;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserReportActivity extends BaseActivity implements AutoFixedThumbBaseView.OnThumbClickListener, OnMediaParamsSelectedListener {
    private TitleBarV1 titleBar;
    private View progressView;
    private View emptyView;
    private View uploadPrompt;
    /**
     * Filled from the reason-list response. It is null until the response arrives and stays null
     * if the response carries no list.
     */
    private List<ComplainReason> reasons;
    /**
     * Attached photos in display order, created on the first upload or large-view result. Each
     * item's fileData is what gets sent as evidence.
     */
    private List<AutoFixedImgItem> imgItems;

    /**
     * Id of the reported user, read from the "uid" extra; it stays 0 when the extra is missing.
     */
    private long uid;

    private AddPhotoHelper photoHelper;

    private AutoFixedUserReportThumbView photoZone;

    /**
     * Id of the latest upload request. onPhotoUploaded accepts a callback only when its requestId
     * equals this value and the value is non-zero.
     */
    private int uploadRequestId = 0;

    private View reasonLayout;
    private MonitorTextView reasonName;

    private TextView submitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false);
        photoHelper.setOnMediaParamsSelectedListener(this);
        setContentView(R.layout.activity_user_report);
        // initViews must run before loadIntentData, because loadIntentData shows progressView
        // through setProgressVisible, which does nothing while that view is still null.
        initViews();
        initTitleBar();
        loadIntentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (imgItems != null) {
            imgItems.clear();
            imgItems = null;
        }
        if (reasons != null) {
            reasons.clear();
            reasons = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Submission result. The wait dialog shown by submitReport2 is dismissed either way. On
        // success a tip is shown and the screen closes; otherwise msg.arg1 is passed to showError.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(UserReportActivity.this, R.string.str_report_sucess_tip);
                    finish();
                } else {
                    CommonUI.showError(UserReportActivity.this, msg.arg1);
                }
            }
        });
        // Reason-list result. This hides the progress view that loadIntentData showed, and shows
        // the empty view when the request fails or yields no reasons.
        registerMessageReceiver("/audit/complain/reason/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    ComplainReasonListRes res = (ComplainReasonListRes) msg.obj;
                    if(res!=null&&res.getReasonList()!=null){
                        // A response with a null list leaves any earlier reasons in place.
                        reasons = res.getReasonList();
                    }
                    if(reasons==null||reasons.isEmpty()){
                        showEmptyView(true, true, getResources().getString(R.string.str_return_no_relative_info));
                    }
                }else{
                    showEmptyView(true, true, getResources().getString(R.string.str_return_no_relative_info));
                    CommonUI.showError(UserReportActivity.this, msg.arg1);
                }
            }
        });
    }

    private void showEmptyView(boolean show, boolean canRefresh, String emptyText){
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, canRefresh, emptyText);
    }

    private void loadIntentData(){
        Intent intent = getIntent();
        if(intent!=null){
            uid = intent.getLongExtra("uid", 0);
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        setProgressVisible(true);
        // The answer arrives on the "/audit/complain/reason/get" route registered in
        // onRegisterMessageReceiver.
        imMgr.requestReportReasonList(0, 200);
    }

    /**
     * Checks the chosen reason and sends the report. Every failed check returns early, before the
     * wait dialog or any request.
     */
    private void submitReport2(){

        String reasonStr  = null;
        if (reasonName != null) {
            reasonStr = reasonName.getText().toString();
        }
        // If the label still shows the placeholder string, nothing has been picked yet, so a tip
        // is shown instead of submitting.
        if (TextUtils.isEmpty(reasonStr)||getResources().getString(R.string.str_reason_select).equals(reasonStr)) {
            CommonUI.showTipInfo(this, R.string.str_report_reason_not_select_1);
            return;
        }
        long reasonId = getReasonId(reasonStr);
        // getReasonId returns 0 when no loaded reason with a non-null rid has exactly this text.
        // Submission then stops without any tip.
        if(reasonId==0){
            return;
        }
        String fileDataStr = null;
        // Evidence is a JSON array of the attached FileData objects, and items without fileData
        // are skipped. If none remain, fileDataStr stays null and the complaint carries no
        // evidence.
        if(imgItems!=null&&!imgItems.isEmpty()){
            List<FileData>fileDataList = new ArrayList<>();
            for(AutoFixedImgItem i: imgItems){
                if(i!=null&&i.fileData!=null){
                    fileDataList.add(i.fileData);
                }
            }
            if(fileDataList.size()>0){
                fileDataStr = GsonUtil.createGson().toJson(fileDataList);
            }
        }
        Complain complain = new Complain();
        complain.setReasonId(reasonId);
        complain.setUid(uid);
        // The reporter is the signed-in user from the user manager, while uid is the user being
        // reported.
        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
        complain.setSource(1);
        complain.setEvidence(fileDataStr);

        // This dialog is closed in the "/audit/complain/add" listener.
        showBTWaittingDialog();
        BTEngine.singleton().getImMgr().submitReport(complain);
    }

    private void initTitleBar(){
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_report);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
    }

    private void initViews(){
        initPhotoZone();
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView uploadPromptView = (TextView) uploadPrompt.findViewById(R.id.tv_favorite_state);
        uploadPromptView.setText(R.string.str_forum_post_uploading);

        reasonLayout = findViewById(R.id.reason_ll);
        reasonName = (MonitorTextView) findViewById(R.id.reason_name);
        reasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonDialog();
            }
        });

        submitView = (TextView)findViewById(R.id.submit_tv);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport2();
            }
        });

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

    }

    private void initPhotoZone() {
        photoZone = (AutoFixedUserReportThumbView) findViewById(R.id.photo_zone);
        // The thumbnail view is capped at nine images, and setImgFiles(null) starts it empty.
        photoZone.setMaxPhotoCount(9);
        photoZone.setListener(this);
        photoZone.setImgFiles(null);
    }

    /**
     * Shows the usable reasons in a list dialog whose item types are their indices, so the clicked
     * type n indexes reasonTexts directly; for example, tapping the third entry gives n = 2. No
     * dialog opens while the list is unloaded or has no usable entries.
     */
    private void showReasonDialog() {
        final String[] reasonTexts = getReasonTexts();
        if(reasonTexts != null && reasonTexts.length > 0) {
            int[] values = new int[reasonTexts.length];
            for(int i=0; i < reasonTexts.length; i++) {
                values[i] = i;
            }
            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_report_reason_not_select))
                    .withCanCancel(true)
                    .withTypes(values)
                    .withValues(reasonTexts)
                    .build();
            DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int n) {
                    if (reasonTexts != null && reasonTexts.length > n) {
                        setReasonText(reasonTexts[n]);
                    }

                }
            });
        }
    }

    /**
     * Empty text is ignored, so the label keeps its previous value.
     */
    private void setReasonText(String reasonText){
        if(reasonName != null && !TextUtils.isEmpty(reasonText)){
            reasonName.setText(reasonText);
        }
    }

    /**
     * Linear search by exact text. The first reason whose text matches and whose rid is non-null
     * wins, so duplicate texts resolve to the earlier entry. Returns 0 when reasons is null,
     * reason is empty or nothing matches.
     */
    private long getReasonId(String reason){
        long reasonId = 0;
        if(reasons != null && !TextUtils.isEmpty(reason)) {
            for (int i = 0; i < reasons.size(); i++) {
                ComplainReason reasonToCompare = reasons.get(i);
                if(reasonToCompare != null && !TextUtils.isEmpty(reasonToCompare.getReason())){
                    if(TextUtils.equals(reason, reasonToCompare.getReason())
                            && reasonToCompare.getRid() != null){
                        reasonId = reasonToCompare.getRid();
                        break;
                    }
                }
            }
        }
        return reasonId;
    }

    /**
     * Changes the progress view only when its state differs. INVISIBLE counts as hidden, and
     * hiding always sets GONE.
     */
    private void setProgressVisible(boolean visible){
        if(progressView!=null){
            int visibility = progressView.getVisibility();
            if(visible){
                if(visibility==View.GONE||visibility==View.INVISIBLE){
                    progressView.setVisibility(View.VISIBLE);
                }
            }else{
                if(visibility==View.VISIBLE){
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onAdd() {
        if(photoHelper != null) {
            photoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
        }
    }

    @Override
    public void onThumbClick(int index) {
        if(imgItems != null && imgItems.size() > 0) {
            Gson gson = GsonUtil.createGson();
            ArrayList<LargeViewParam> list = new ArrayList<>(imgItems.size());
            LargeViewParams largeViewParams = new LargeViewParams(list);
            for(AutoFixedImgItem info : imgItems) {
                if(info != null) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = gson.toJson(info.fileData);
                    param.filePath = info.path;
                    param.fileUri = info.fileUri;
                    largeViewParams.add(param);
                }
            }
            Intent intent = new Intent(this, DeleteLargeViewActivity.class);
            intent.putExtra("extra_large_view_params", largeViewParams);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("edit_show", false);
            startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        }
    }

    @Override
    public void onVideoClip(int introStart, int introEnd, int keyStart, int keyEnd,
                            int outroStart, int outroEnd, int audioId, int audioVolume) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoHelper keeps its own state across activity recreation through this hook and
        // onRestoreInstanceState.
        if(photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are dropped, both for the photo helper and for the large
        // view.
        if (resultCode != RESULT_OK) {
            return;
        }
        if(photoHelper != null) {
            // The helper receives every OK result, whatever its request code.
            photoHelper.onResult(requestCode, resultCode, data);
        }
        // result of the large view where photos may have been deleted
        if(requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if(data != null){
                // The returned list replaces imgItems entirely, so photos deleted in the large
                // view disappear. An empty or missing list leaves no photos.
                LargeViewParams largeViewParams = (LargeViewParams) data.getParcelableExtra("extra_large_view_params");
                if(imgItems == null) {
                    imgItems = new ArrayList<AutoFixedImgItem>();
                } else {
                    imgItems.clear();
                }
                if(largeViewParams != null && largeViewParams.mLargeViewParams != null && !largeViewParams.mLargeViewParams.isEmpty()){
                    for(LargeViewParam param : largeViewParams.mLargeViewParams){
                        AutoFixedImgItem item = new AutoFixedImgItem();
                        item.path = param.filePath;
                        item.fileUri = param.fileUri;
                        item.fileData = FileDataUtils.createFileData(param.gsonData);
                        // An item counts as cloud only when its JSON parses back into FileData,
                        // which is also the condition for submitReport2 to include it as evidence.
                        item.isCloud = item.fileData != null;
                        imgItems.add(item);
                    }
                }
            }
            // This runs even when data is null, and in that case imgItems is unchanged.
            refreshThumbs();
        }
    }

    private void refreshThumbs() {
        if(photoZone == null ) {
            return;
        }
        photoZone.setImgFiles(imgItems);
    }

    @Override
    public void onMediaParamsSelected(PickerParams params) {
        if(params == null) {
            return;
        }
        if(params.getMediaType() == 1 && params.getMediaParams() != null &&
                !params.getMediaParams().isEmpty()) {
            final MediaParam param = params.getMediaParams().get(0);
            if(param != null) {
                String filePath = param.getFilePath();
                if(!TextUtils.isEmpty(filePath)) {
                    // Overwriting uploadRequestId means an earlier upload that is still running
                    // will no longer match in onPhotoUploaded.
                    uploadRequestId = MallMgr.getInstance().uploadAfterSaleApply(filePath, new MallMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int errCode, final int requestId, final FileData fileData, String filePath) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPhotoUploaded(errCode, requestId, param, fileData);
                                }
                            });
                        }
                    });
                    // The prompt stays up until onPhotoUploaded hides it, whether the upload
                    // succeeded or not.
                    setUploadPromptVisible(true);
                }
            }
        }
    }

    /**
     * Adds the uploaded photo and refreshes the thumbnails when err is 0 and requestId matches the
     * latest upload. Any other callback shows the upload-failed tip instead.
     */
    private void onPhotoUploaded(int err,  int requestId, MediaParam param, FileData fileData) {
        if (err == 0 && uploadRequestId != 0 && requestId == uploadRequestId) {
            if (imgItems == null) {
                imgItems = new ArrayList<AutoFixedImgItem>();
            }
            if(param != null) {
                AutoFixedImgItem info = new AutoFixedImgItem();
                info.path = param.getFilePath();
                info.fileData = fileData;
                if(param.getFileUri() != null)
                    info.fileUri = param.getFileUri().toString();
                // Marked as cloud because fileData came back from the upload; when that fileData
                // is non-null it is sent as evidence.
                info.isCloud = true;
                imgItems.add(info);
            }
            refreshThumbs();
        } else {
            CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
        }
        setUploadPromptVisible(false);
    }

    /**
     * Shows or hides the uploading prompt with a fade, acting only when its visibility actually
     * changes. Hiding uses INVISIBLE, which keeps the prompt's layout space.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE
                        || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    uploadPrompt.startAnimation(anim);
                }
            } else {
                if(uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    uploadPrompt.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Only reasons with non-empty text and a non-null rid are listed, packed at the front in list
     * order. The array length is the number of listed reasons. Returns null before the reason list has
     * loaded.
     */
    private String[] getReasonTexts(){
        if(reasons==null){
            return null;
        }
        // The array is sized for every reason, then trimmed to cnt. For example, five reasons with
        // one lacking a rid give a four-element array.
        String[] reasonTexts = new String[reasons.size()];
        int cnt = 0;
        for(int i=0;i<reasons.size();i++){
            ComplainReason r = reasons.get(i);
            if(r!=null&&!TextUtils.isEmpty(r.getReason())&&r.getRid()!=null){
                reasonTexts[cnt++] = r.getReason();
            }
        }
        return Arrays.copyOf(reasonTexts, cnt);
    }
}
