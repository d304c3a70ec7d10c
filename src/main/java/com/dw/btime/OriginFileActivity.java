/*
 * Shows the original uploaded media for one file and lets the user save it or send it back to the
 * caller. onCreate reads the "id", "secret", "bid" and "actId" extras, sends a request through the
 * common manager and keeps the returned request id. The "/file/org/get" listener accepts only the
 * reply carrying that id, stores its FileData and relabels the rollback button as video or photo.
 * It then toggles the play icon and loads a thumbnail sized to fit the screen. The download button
 * and onPermissionsAllGranted lead to saveFile, while the rollback button returns the FileData
 * with RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.List;

/**
 * 获取原始上传数据
 */
public class OriginFileActivity extends BaseActivity implements PlayVideoUtils.OnPlayVideoCustomIntent {

    private View progressBar;
    private View thumbContainer;
    private ImageView thumbImage;
    private ImageView videoIcon;

    private TextView rollbackView;
    private int screenWidth, screenHeight;
    private FileData fileData;

    private MediaSaveHelper saveHelper;
    /**
     * Zero means no request has been sent; the reply listener compares every incoming message's
     * requestId against this value and ignores mismatches.
     */
    private int requestId = 0;
    private long babyId;
    private long activityId;

    /**
     * Receives the image loader's result, casts it to Drawable and hands it to setThumbDrawable;
     * the state argument is passed along but not read, and a null result leaves the current image
     * in place.
     */
    private ITarget<Drawable> imageTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object url, int state) {
            showDrawable((Drawable) url, state);
        }

        public void showDrawable(Drawable drawable, int state) {
            setThumbDrawable(0, drawable);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        if (saveHelper == null) {
            saveHelper = new MediaSaveHelper();
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width and height are the bounds for the container's fit-in size and for the loader
        // request in loadThumbnail.
        screenWidth = display.getWidth();

        screenHeight = display.getHeight();
        // Missing extras default to 0 for the ids and null for the secret.
        long fileId = getIntent().getLongExtra("id", 0);
        String secret = getIntent().getStringExtra("secret");
        babyId = getIntent().getLongExtra("bid", 0);
        activityId = getIntent().getLongExtra("actId", 0);

        setContentView(R.layout.origin_file);
        progressBar = findViewById(R.id.progressbar);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        thumbContainer = findViewById(R.id.view_thumb);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the current fileData and passes this activity as the custom-intent
                // callback, whose putCustomExtras adds nothing.
                PlayVideoUtils.playVideo(OriginFileActivity.this, activityId, babyId
                        , false, fileData, true, false, false, OriginFileActivity.this);
            }
        });

        ((TextView) findViewById(R.id.tv_down)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveFile runs at once only when checkStoragePermission returns false; otherwise
                // a save happens only if onPermissionsAllGranted later arrives with request code
                // 8000.
                if (!PermissionHelper.checkStoragePermission(OriginFileActivity.this)) {
                    saveFile();
                }
            }
        });
        rollbackView = (TextView) findViewById(R.id.tv_rollback);
        rollbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the page shows a tip and stays open instead of returning a
                // result.
                if(!BTNetWorkUtils.networkIsAvailable(OriginFileActivity.this)){
                    CommonUI.showTipInfo(OriginFileActivity.this, R.string.err_server_exception);
                    return;
                }
                Intent intent = new Intent();
                // Before the reply arrives fileData is null, so the result intent then carries no
                // "filedate" extra.
                if (fileData != null) {
                    intent.putExtra("filedate",fileData);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The returned id is the only key the reply listener uses to recognise its own response.
        requestId = BTEngine.singleton().getCommonMgr().getOriginFileData(fileId, secret);
    }

    /**
     * Saves as a video when isVideo reports one, otherwise as a photo. fileData may still
     * be null if the request has not returned yet.
     */
    private void saveFile() {
        // With no network nothing is saved and a server-exception tip is shown.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_server_exception);
            return;
        }
        {
            if (saveHelper != null) {
                // isVideo returns false for a null fileData, so a save started before the reply
                // goes down the photo path.
                if (isVideo()) {
                    saveHelper.saveVideo(this, false, fileData);
                } else {
                    saveHelper.savePhoto(this, false, fileData);
                }
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsAllGranted(requestCode, grantedPermissions);
        // 8000 is the request code that resumes the save after permissions are granted; other
        // codes are left to the base class.
        if (requestCode == 8000) {
            saveFile();
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/file/org/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A message without a requestId yields 0, which can never match because requestId
                // must also be non-zero.
                int rId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == rId) {
                    // The progress view is hidden for both success and failure replies.
                    setProgressVisible(false);
                    if (isMessageOK(message)) {
                        Object object = (FileDataRes) message.obj;
                        // If the reply object is null, fileData keeps its previous value and the
                        // UI is still refreshed from it.
                        if (object != null) {
                            fileData = ((FileDataRes) object).getFileData();
                        }
                        if (rollbackView != null) {
                            if (isVideo()) {
                                rollbackView.setText(R.string.rollback_origin_video);
                            } else {
                                rollbackView.setText(R.string.rollback_origin);
                            }
                        }
                        updateVideoIconVisibility();
                        // The layout change and image load are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setThumbDrawable(0, null);
                                loadThumbnail();
                            }
                        });
                    } else {
                        // On failure only an error is shown, using the code carried in arg1;
                        // fileData and the thumbnail stay unchanged.
                        CommonUI.showError(OriginFileActivity.this, message.arg1);
                    }
                }
            }
        });
    }

    /**
     * Classifies the first URL from ImageUrlUtil.getFileUrl; with no fileData or no URL array the
     * file counts as not a video.
     */
    private boolean isVideo() {
        if (fileData != null) {
            String[] fileUrl = ImageUrlUtil.getFileUrl(fileData);
            if (fileUrl != null) {
                String urlSmall = fileUrl[0];
                int mediaType = BTFileUtils.getMediaType(urlSmall);
                // 3: video
                if (mediaType == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void putCustomExtras(Intent intent) {

    }

    /**
     * Follows the same isVideo test as the rollback label, so the play icon appears only for
     * videos.
     */
    private void updateVideoIconVisibility() {
        if (isVideo()) {
            BTViewUtils.setViewVisible(videoIcon);
        } else {
            BTViewUtils.setViewGone(videoIcon);
        }
    }

    /**
     * Does nothing until fileData is set. The request size is capped at 1080 by 1920, so a
     * 1440x2560 screen asks for 1080x1920 while a 720x1280 screen keeps its own size.
     */
    private void loadThumbnail() {
        if (fileData == null) {
            return;
        }
        int tw, th;
        tw = screenWidth;
        th = screenHeight;
        if (tw > 1080)
            tw = 1080;
        if (th > 1920)
            th = 1920;

        String fitThumbnail = null;
        String largerThumb = null;
        String fileCache = null;
        String type = null;
        int size = 0;
        FrameLayout.LayoutParams newParams = null;
        // The container is sized from the file's own width and height fitted into the full,
        // uncapped screen size.
        int[] imageSize = BTBitmapUtils.getFitInSize(V.ti(fileData.getWidth()),
                V.ti(fileData.getHeight()), screenWidth, screenHeight);

        if (thumbContainer != null) {
            newParams = (FrameLayout.LayoutParams) thumbContainer.getLayoutParams();
            if (newParams == null) {
                // A new FrameLayout params object is created only when the container has none yet.
                newParams = new FrameLayout.LayoutParams(imageSize[0], imageSize[1]);
            }
            newParams.width = imageSize[0];
            newParams.height = imageSize[1];
            thumbContainer.setLayoutParams(newParams);
        }

        // The returned array holds the fitted URL at 0, the cache path at 1 and a type at 2; only
        // type "larger" also supplies a larger URL at 4 and its size as text at 5.
        String[] array = ImageUrlUtil.getFitinImageUrl(fileData, tw, th, true);
        if (array != null) {
            fitThumbnail = array[0];
            fileCache = array[1];
            type = array[2];
            if ("larger".equals(type)) {
                largerThumb = array[4];
                String largerSize = array[5];
                // Integer.parseInt throws NumberFormatException if entry 5 is not a decimal
                // integer.
                size = Integer.parseInt(largerSize);
            }
        }

        // Without a cache path no load is started, so the thumbnail stays as it was.
        if (fileCache == null) {
            return;
        }
        // Size 0, meaning not the "larger" case, requests the screen dimensions; otherwise the
        // request is a square, for example "800" gives 800 by 800 and a size of 800.
        if (size == 0) {
            BTImageLoader.loadImage(this, fitThumbnail, largerThumb, fileCache, 1, screenWidth,
                    screenHeight, size, imageTarget, RequestManager.generateRequestTag());
        } else {
            BTImageLoader.loadImage(this, fitThumbnail, largerThumb, fileCache, 1, size,
                    size, size, imageTarget, RequestManager.generateRequestTag());
        }
    }

    /**
     * The type argument is not read; a null drawable leaves the image unchanged, so the earlier
     * call with null has no effect.
     */
    private void setThumbDrawable(int type, Drawable drawable) {
        if (thumbImage != null && drawable != null) {
            thumbImage.setImageDrawable(drawable);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                BTViewUtils.setViewVisible(progressBar);
            } else {
                BTViewUtils.setViewGone(progressBar);
            }
        }
    }
}
