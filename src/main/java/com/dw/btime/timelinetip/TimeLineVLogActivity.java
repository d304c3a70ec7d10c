/*
 * Plays a vlog tip in a preview player and, when the user saves, turns it into a timeline activity
 * for the baby id passed in. A save tap starts a background download of the video into the device
 * media store, and separately asks the server to copy the file. The copy reply, received on
 * "/file/copy/file", becomes item JSON from which saveVlogActivity builds and adds a local
 * activity. The "/acti/new" reply then closes the screen and refreshes the timeline. That close
 * happens at once, or after the progress animation ends, depending on the shared flags
 * isAnimating, isActivityReady and activityId.
 */
package com.dw.btime.timelinetip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTProgressBar;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.dto.timelinetip.AuthoringVlogTipData;
import com.dw.btime.dto.timelinetip.TipResourceData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MediaFileConfig;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.timelinetip.view.TimelineVLogPlayer;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StorageUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLineVLogActivity extends BaseActivity implements View.OnClickListener, TitleBarV1.OnLeftItemClickListener {

    private TitleBarV1 titleBar;
    private TimelineVLogPlayer vlogPlayer;
    private TextView saveButton;
    private TextView progressText;
    private View progressView;
    private BTProgressBar progressBar;
    private AuthoringVlogTip vlogTip;
    /**
     * Set true when the progress animation starts and false when it ends; the "/acti/new" receiver
     * reads it to decide whether to finish now or leave that to onAnimationEnd.
     */
    private boolean isAnimating = false;
    /**
     * Set once the server confirms the new activity; it lets the animator show the last step and
     * makes onAnimationEnd finish the screen.
     */
    private boolean isActivityReady = false;
    private long bid;
    /**
     * Server id of the saved activity, kept for the deferred timeline refresh; stays -1 until the
     * confirmation arrives during an animation.
     */
    private long activityId = -1;
    /**
     * Non-zero while a copy request is pending, so repeated save taps do not send duplicates; any
     * copy reply resets it to 0.
     */
    private int copyRequestId = 0;
    private ValueAnimator progressAnimator;
    /**
     * JSON of the copied file data; once set, later saves skip the copy request and go straight to
     * saveVlogActivity.
     */
    private String vlogJson;
    private DownloadFileThread downloadThread;
    /**
     * Local id of the activity this screen created; when non-null, another save re-uploads that
     * activity instead of adding a second one.
     */
    private Long vlogActId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(15);
        // Keeps the display awake while the vlog plays or the save progress runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_time_line_vlog);
        titleBar = findViewById(R.id.title_bar);
        vlogPlayer = findViewById(R.id.vlog_player);
        saveButton = findViewById(R.id.tv_save);
        progressText = findViewById(R.id.tv_progress);
        progressView = findViewById(R.id.view_v_log_progress);
        progressBar = findViewById(R.id.pb_v_log_main);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        BTViewUtils.setOnTouchListenerReturnTrue(progressView);

        // These extra keys must match the ones written by start(); vlogTip may be null, and the
        // methods that read it check for that.
        vlogTip = (AuthoringVlogTip) getIntent().getSerializableExtra("AuthoringVlogTip");
        bid = getIntent().getLongExtra("bid", 0L);

        titleBar.setOnLeftItemClickListener(this);
        titleBar.setTitleText(getResources().getString(R.string.str_timilinetip_vlog_title));
        saveButton.setOnClickListener(this);

        // Loads the player from the intent values; on recreation, the saved values are applied
        // later by onRestoreInstanceState, which runs after onCreate.
        startVlogVideo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", bid);
        outState.putSerializable("AuthoringVlogTip", vlogTip);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        bid = savedInstanceState.getLong("bid");
        vlogTip = (AuthoringVlogTip) savedInstanceState.getSerializable("AuthoringVlogTip");
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/file/copy/file", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Cleared before the result is checked, so after a failed copy the user can tap
                // save again and send a new request.
                copyRequestId = 0;
                if (isMessageOK(msg)) {
                    FileDataRes res = (FileDataRes) msg.obj;
                    if (res != null) {
                        // The copied file data is serialised once and reused, so a retry after a
                        // failed activity upload needs no second copy.
                        vlogJson = GsonUtil.createGson().toJson(res.getFileData());
                        saveVlogActivity();
                    } else {
                        hideProgress();
                        ConfigCommonUtils.showError(TimeLineVLogActivity.this, msg);
                    }
                } else {
                    hideProgress();
                    ConfigCommonUtils.showError(TimeLineVLogActivity.this, msg);
                }
            }
        });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lActId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    // Only a reply whose local id matches the one stored by putVlogSaveActId for
                    // this bid is handled; a non-zero id that does not match is ignored, and a
                    // zero id is treated as a failure.
                    if (lActId != 0 && lActId == BTEngine.singleton().getTimeLineTipMgr().getVlogSaveActId(bid)) {
                        // While the animation runs, the server id is stored and onAnimationEnd
                        // finishes the screen; otherwise the bar jumps to 100 and the screen
                        // closes at once.
                        if (isAnimating) {
                            activityId = actId;
                            isActivityReady = true;
                        } else {
                            progressBar.setProgress(100);
                            finish();
                            BtTimeLineUtils.sendRefreshTimeline(bid, lActId);
                        }
                    } else if (lActId == 0) {
                        hideProgress();
                        ConfigCommonUtils.showError(TimeLineVLogActivity.this, msg);
                    }

                } else {
                    hideProgress();
                    ConfigCommonUtils.showError(TimeLineVLogActivity.this, msg);
                }
            }
        });
    }

    /**
     * Needs vlogJson from the copy reply and hides the progress without saving when it is empty.
     * The new activity's items are, in order: the file data item of type 1, up to three tag items,
     * then an item of type 1002. The 1002 item carries the vlog type read from the tip manager's
     * tip for this bid, not from the intent's vlogTip.
     */
    private void saveVlogActivity() {
        if (TextUtils.isEmpty(vlogJson)) {
            hideProgress();
            return;
        }
        BTEngine engine = BTEngine.singleton();
        // A second save after the activity exists re-uploads the same local activity, found by bid
        // and vlogActId.
        if (vlogActId != null) {
            Activity activity = engine.getActivityMgr().findActivity(bid, vlogActId);
            engine.getActivityMgr().reuploadActivity(activity);
        } else {

            Activity activity = new Activity();
            List<ActivityItem> itemList = new ArrayList<>();
            ActivityItem item = new ActivityItem();
            item.setLocal(0);
            item.setData(vlogJson);
            item.setActid(null);
            item.setType(1);
            itemList.add(item);
            addTagItems(itemList);
            item = new ActivityItem();
            item.setType(1002);
            AuthoringVlogTip authoringVlogTip = BTEngine.singleton().getTimeLineTipMgr().getAuthoringVlogTip(bid);
            // When the manager has no tip or no vlog type, the type 1002 item is still added, but
            // without data.
            if (authoringVlogTip != null && authoringVlogTip.getVlogType() != null) {
                AuthoringVlogTipData data = new AuthoringVlogTipData(String.valueOf(authoringVlogTip.getVlogType()));
                String json = GsonUtil.createGson().toJson(data);
                item.setData(json);
            }
            itemList.add(item);

            if (itemList.size() > 0) {
                activity.setItemNum(itemList.size());
                activity.setItemList(itemList);
            }
            activity.setPrivacy(null);
            activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));
            long time = System.currentTimeMillis();
            activity.setActiTime(new Date(time));
            activity.setCreateTime(new Date(System.currentTimeMillis()));
            activity.setBID(bid);
            activity.setOwner(engine.getUserMgr().getUID());
            activity.setLocal(1);
            // The generated local id is stored both in vlogActId and in the tip manager under bid;
            // the "/acti/new" receiver compares replies against that manager value.
            activity.setActid(ActivityMgr.generateActivityId());
            vlogActId = activity.getActid();
            engine.getActivityMgr().addActivity(activity, true);
            engine.getTimeLineTipMgr().putVlogSaveActId(bid, activity.getActid());
        }
    }

    @Override
    public void onBackPressed() {
        // The title bar's left button also routes here, so both paths log "Cancel" before closing.
        addVLogLog("Cancel");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is paused, resumed and stopped together with the screen; the null checks cover
        // calls before the views are bound.
        if (vlogPlayer != null) {
            vlogPlayer.videoOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vlogPlayer != null) {
            vlogPlayer.videoOnPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (vlogPlayer != null) {
            vlogPlayer.videoOnStop();
        }
    }

    private void startVlogVideo() {
        if (vlogPlayer != null) {
            vlogPlayer.loadVlogVideo(vlogTip, true);
        }
    }


    /**
     * Extras are written under the same keys onCreate reads: the tip as a Serializable and the
     * baby id as a long.
     */
    public static void start(Context context, AuthoringVlogTip authoringVlogTip, long bid) {
        Intent intent = new Intent(context, TimeLineVLogActivity.class);
        intent.putExtra("AuthoringVlogTip", authoringVlogTip);
        intent.putExtra("bid", bid);
        context.startActivity(intent);
    }

    @Override
    public void onLeftItemClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_save) {
            // The save flow runs here only when the storage check returns false; its other entry
            // point is onPermissionsAllGranted with request code 8000.
            if (!PermissionHelper.checkStoragePermission(this)) {
                downloadAndSaveVlog();
            }
        }
    }

    /**
     * Runs two independent steps. The video download to the gallery starts only when a URL and a
     * temp path exist. saveOrCopyVlog then runs regardless of whether the download started, so the
     * timeline save does not wait for the download.
     */
    private void downloadAndSaveVlog() {
        addVLogLog("Click");
        if (vlogTip != null) {
            TipResourceData resourceData = vlogTip.getResourceData();
            if (resourceData != null) {
                String url = resourceData.getUrl();

                String tmpFilePath = null;
                try {
                    MD5Digest digest = new MD5Digest();
                    // The temp file name is the MD5 of the URL plus ".mp4" in the temp cache dir,
                    // so the same URL always maps to the same path. Any exception leaves
                    // tmpFilePath null, which skips the download but not the copy.
                    String fileName = digest.md5crypt(url);
                    tmpFilePath = FileConfig.getTmpCacheDir() + File.separator + fileName + ".mp4";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(tmpFilePath) && !TextUtils.isEmpty(url)) {
                    downloadVlogVideo(tmpFilePath, url); //先下载
                }
            }
        }
        saveOrCopyVlog();
    }


    @Override
    public void onPermissionsAllGranted(int code, List<String> permissions) {
        super.onPermissionsAllGranted(code, permissions);
        // Only this request code restarts the save flow once permission is granted.
        if (code == 8000) {
            downloadAndSaveVlog();
        }
    }

    private void downloadVlogVideo(String filePath, String videoUrl) {
        long availableStore = StorageUtils.getSDAvailableStore();
        // Integer division by 1024*1024 truncates. For example, 21,000,000 / 1,048,576 gives 20,
        // so the download is skipped; the skip is silent, and the activity save still goes ahead.
        if (availableStore / (1024 * 1024) <= 20) {
            return;
        }
        boolean isFileExist = false;
        try {
            isFileExist = new File(filePath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The download needs a non-empty path, and either an existing file or a URL; an existing
        // file does not skip the download itself.
        if (TextUtils.isEmpty(filePath) || (!isFileExist && TextUtils.isEmpty(videoUrl))) {
            return;
        }

        startDownload(videoUrl, filePath);
    }

    private void startDownload(String url, String saveUrl) {
        // Only the final result is used; progress callbacks are ignored, because the on-screen
        // progress comes from the animator, not from the download.
        DownloadFileThread.OnDownloadListener listener  = new DownloadFileThread.OnDownloadListener() {
            @Override
            public void onDownload(int downloadState, Bitmap bitmap, String url, String saveFile) {
                onDownloadResult(downloadState, saveFile);
            }

            @Override
            public void onProgress(String saveFile, String url,
                                   int totalSize, int downloadSize) {
            }
        };
        downloadThread = new DownloadFileThread(url, saveUrl, false, listener);
        downloadThread.start();
    }

    /**
     * State 0 is handled as success. The file is registered in the media store with the duration
     * TMediaInfo reads from it, and the resulting media id is recorded. Exceptions are swallowed,
     * so a failure here has no effect on the timeline save.
     */
    private void onDownloadResult(int downloadState, String saveFile) {
        downloadThread = null;
        if (downloadState == 0) {
            TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(saveFile);
            try {
                MediaStoreMgr.saveVideoToMediaStore(saveFile, mediaInfo.mDuration);
                long videoId = MediaStoreMgr.getMapId(saveFile);
                MediaFileConfig.getInstance().saveMediaFileId(videoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Vlog_Preview";
    }

    /**
     * The track info comes from the tip manager's tip for this bid; if there is none, null is
     * logged.
     */
    public void addVLogLog(String action){
        AuthoringVlogTip authoringVlogTip = BTEngine.singleton().getTimeLineTipMgr().getAuthoringVlogTip(bid);
        String logInfo = null;
        if (authoringVlogTip != null) {
            logInfo = authoringVlogTip.getLogTrackInfo();
        }
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, logInfo, null);
    }

    /**
     * Without vlogJson, a copy request is sent only when the resource has both a fid and a secret
     * and no request is pending. If either value is missing, nothing happens, with no progress
     * shown and no error. With vlogJson already present, the activity is saved directly.
     */
    private void saveOrCopyVlog() {
        if (TextUtils.isEmpty(vlogJson)) {
            if (vlogTip != null && vlogTip.getResourceData() != null) {
                TipResourceData resourceData = vlogTip.getResourceData();
                long fId = -1;
                if (resourceData.getFid() != null) {
                    fId = resourceData.getFid();
                }
                String fileSecret = null;
                if (resourceData.getSecret() != null) {
                    fileSecret = resourceData.getSecret();
                }

                if (fId != -1 && fileSecret != null) {
                    if (copyRequestId == 0) {
                        showProgress();
                        copyRequestId = BTEngine.singleton().getTimeLineTipMgr().requestCopyFile(fId, fileSecret, null);
                    }
                }
            }
        } else {
            showProgress();
            saveVlogActivity();
        }
    }

    /**
     * Uses at most the first three tags; with tags [a, b, c, d], only a, b and c become items. A
     * tag that starts with the localised first-time prefix becomes FirstTimeData of type 7 with
     * FTid -1; any other tag becomes TagData of type 9.
     */
    private void addTagItems(List<ActivityItem> itemList) {
        if(itemList == null){
            return;
        }
        ArrayList<String> tagNames = new ArrayList<>();
        if (vlogTip != null && vlogTip.getActivityTag() != null) {
            List<String> tags = vlogTip.getActivityTag();
            for (int i = 0; i < tags.size() && i < 3; i++) {
                tagNames.add(tags.get(i));
            }
        }
        Gson gson = GsonUtil.createGson();
        if (!tagNames.isEmpty()) {
            String str_add_new_first_time = getResources().getString(R.string.str_add_new_first_time);
            for (String string : tagNames) {
                ActivityItem activityItem = new ActivityItem();
                if(string.startsWith(str_add_new_first_time)){
                    FirstTimeData data = new FirstTimeData();
                    data.setDes(string);
                    data.setFTid(-1L);
                    activityItem.setData(gson.toJson(data));
                    activityItem.setType(7);
                }else {
                    TagData data = new TagData();
                    data.setName(string);
                    activityItem.setData(gson.toJson(data));
                    activityItem.setType(9);
                }
                activityItem.setActid(null);
                activityItem.setLocal(0);
                itemList.add(activityItem);
            }
        }
    }


    private void hideProgress() {
        BTViewUtils.setViewGone(progressView);
        if(progressAnimator != null){
            // Cancelling a running ValueAnimator also calls onAnimationEnd, which resets
            // isAnimating; on an animator that is not running, it does nothing.
            progressAnimator.cancel();
        }
    }

    private void showProgress() {
        BTViewUtils.setViewVisible(progressView);
        //상승 애니메
        if(progressAnimator == null) {
            // One animator is reused across saves; clearing its listeners below keeps repeated
            // calls from stacking callbacks.
            progressAnimator = ValueAnimator.ofFloat(0f, 100f);
        }
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int progress = (int) value;
                // Values below the bar's maximum are shown as they come. The top value is shown
                // only once the activity is confirmed, so the bar holds one step short while
                // waiting. With a maximum of 100, a 1500 ms run shows up to 99, and 100 appears
                // only if isActivityReady is set.
                if (progress <= progressBar.getMaxProgress() - 1) {
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress));
                } else if (isActivityReady) {
                    if (progress > progressBar.getMaxProgress()){
                        progress = progressBar.getMaxProgress();
                    }
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress));
                }
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // If the server has not confirmed by the end of the animation, the overlay stays
                // visible; the "/acti/new" receiver then finishes directly, because isAnimating is
                // already false.
                if (isActivityReady) {
                    hideProgress();
                    finish();
                    BtTimeLineUtils.sendRefreshTimeline(bid, activityId);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.start();
    }
}
