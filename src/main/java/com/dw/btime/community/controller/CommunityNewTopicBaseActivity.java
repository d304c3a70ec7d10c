/*
 * Shared base activity for composing community posts. It gathers chosen images, cloud photos and
 * shared items into mAddedFiles, and a single local video into the video fields, then calls
 * updateFixedThumbView to redraw. Picker results come back through a MediaResultHandler and an
 * AlbumPickerHandler, whose listeners are set in onCreate and cleared in onDestroy. uploadImg,
 * updateFixedThumbView, isShareImg and getShareCachePath do nothing or return defaults in this
 * class, so what they really do depends on the subclass. Uploading a single image is asynchronous:
 * uploadImgDone accepts a result only when its id equals mUploadImgId.
 */
package com.dw.btime.community.controller;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.bridge.view.CommunityFixedThumbView;
import com.dw.btime.community.R;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mediapicker.AlbumPickerHandler;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaResultHandler;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityNewTopicBaseActivity extends BaseActivity
        implements OnAlbumSelectedListener, OnMediaParamsSelectedListener{
    protected int MAX_CONTENT_COUNT = 2000;
    protected int MAX_PHOTO_COUNT = 9;
    protected int MAX_EXPNAME_COUNT = 12;

    /**
     * Selected items in the order they were added, and null until the first one. Entry 0 decides
     * isVideo and the cloud video thumbnail.
     */
    protected ArrayList<AutoFixedImgItem> mAddedFiles;
    protected int mScreenWidth;
    /**
     * 0 means no upload is pending; uploadImgDone drops any result whose id is 0 or differs from
     * this value.
     */
    protected int mUploadImgId = 0;
    /**
     * While true, uploadImgDone does not show the upload-failure tip.
     */
    protected boolean mPause = false;
    protected SmileyParser mSmileyParser;
    protected MediaResultHandler mediaResultHandler;

    protected MonitorEditText mContentEt;

    protected AlbumPickerHandler albumPickerHandler;

    protected boolean isLocalVideo;
    protected long mVideoDuration;
    protected String mLocalVideoPath;
    protected Uri mLocalVideoUri;
    /**
     * onVideoClip sets this to 2; otherwise it is copied from the picker's video mode.
     */
    protected int mVideoMode;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;

    protected int mPhotoCount;
    protected View mUploadPrompt;
    protected int mStartPos;
    protected int mEndPos;
    /**
     * Both trim bar positions stay -1 until a picker result or a clip callback supplies them.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mScrollPos;
    protected int mScreenHeight;
    protected int mVideoThumbWidth;
    protected int mVideoThumbHeight;
    protected int mVideoThumbPos;//本地选取的视频的裁剪缩畅图显示位置(毫秒)；
    protected SoftKeyInputHelper softKeyInputHelper;


    protected CommunityFixedThumbView mPhotoZone;

    protected View mVideoZone;
    protected ImageView mVideoThumb;
    protected int mItemWidth;
    protected int mItemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_width);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_height);

        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);

        albumPickerHandler = new AlbumPickerHandler();
        albumPickerHandler.setOnAlbumSelectedListener(this);
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
        mScreenHeight = BTScreenUtils.getScreenHeight(this);
    }

    @Override
    public void onVideoClip(int videoWidth, int videoHeight, int startPosition, int endPosition, int
            playPosition, int leftTrim, int rightTrim, int scrollPosition) {
        // Only the clip bounds, trim bars and sizes change here; mLocalVideoPath and
        // mLocalVideoUri keep the earlier choice, so the clip still refers to that file. The
        // duration is taken from playPosition.
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        this.mStartPos = startPosition;
        this.mEndPos = endPosition;
        this.mVideoMode = 2;
        this.mVideoDuration = playPosition;
        this.mLeftTrimBarLeft = leftTrim;
        this.mRightTrimBarLeft = rightTrim;
        this.mScrollPos = scrollPosition;
        this.isLocalVideo = true;
        updateFixedThumbView();
    }

    @Override
    public void onVideoClipDelete() {
    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> datas) {
        // Each string is parsed into FileData, and strings that fail to parse are skipped. New
        // items are added to the existing list, and the thumbnails are redrawn once after the
        // loop.
        if (datas != null && datas.size() > 0) {
            if (mAddedFiles == null) {
                mAddedFiles = new ArrayList<AutoFixedImgItem>();
            }
            for (String data : datas) {
                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.isCloud = true;
                item.fileData = fileData;
                mAddedFiles.add(item);
            }
            updateFixedThumbView();
        }
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams pickerParams) {
        // Album photos go through the same handling as media picker results.
        onMediaParamsSelected(pickerParams);
    }

    @Override
    public void onSelectedCloudVideo(String gsonData) {

    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        if (pickerParams != null && pickerParams.size() > 0) {
            // Media type 1 is treated as images; any other type is treated as a video described by
            // the first param.
            if (pickerParams.getMediaType() == 1) {
                // In single-select mode only the first image is handed to uploadImg and nothing is
                // added yet; uploadImgDone adds it when the upload succeeds.
                if (pickerParams.getMultiSelect() == 0) {
                    if (pickerParams.getMediaParams() != null) {
                        MediaParam params = pickerParams.getMediaParams().get(0);
                        uploadImg(params.getFilePath(), params.getFileUri());
                    }
                }else {
                    // One item is added for each param; a null param still adds an item with no
                    // fields set.
                    for (MediaParam mediaParam : pickerParams.getMediaParams()) {
                        AutoFixedImgItem item = new AutoFixedImgItem();

                        if (mediaParam != null) {
                            item.width = mediaParam.getWidth();
                            item.height =  mediaParam.getHeight();
                            item.size = mediaParam.getSize();
                            item.path = mediaParam.getFilePath();
                            if (mediaParam.getFileUri() != null)
                                item.fileUri = mediaParam.getFileUri().toString();
                            item.dateTaken = mediaParam.getDateTaken();
                        }
                        if (mAddedFiles == null) {
                            mAddedFiles = new ArrayList<>();
                        }
                        mAddedFiles.add(item);
                    }
                    updateFixedThumbView();
                }
            }else {

                // A video choice replaces all earlier video fields and marks the video as local,
                // but leaves mAddedFiles unchanged.
                MediaParam params = pickerParams.getMediaParams().get(0);
                mVideoWidth = params.getWidth();
                mVideoHeight = params.getHeight();
                mStartPos = params.getStartPosition();
                mEndPos = params.getEndPosition();
                mVideoMode = pickerParams.getVideoMode();
                mVideoDuration  = params.getDuration();
                mLeftTrimBarLeft = params.getLeftTrim();
                mRightTrimBarLeft = params.getRightTrim();
                isLocalVideo = true;
                mLocalVideoPath = params.getFilePath();
                mLocalVideoUri = params.getFileUri();
                updateFixedThumbView();
            }
        }
    }

    protected void uploadImg(String path, Uri uri) {

    }

    protected void uploadImgDone(int code, int imgId, String path, Uri fileUri, FileData fileData) {
        // The prompt is hidden before the id check, so even a stale result clears it.
        setUploadPromptVisible(false);
        // Example: if mUploadImgId is 5 and a result comes back with imgId 4, the result is
        // ignored.
        if(imgId != mUploadImgId || imgId == 0){
            return;
        }
        // Reset before any other handling, so a repeated callback for the same id is dropped.
        mUploadImgId = 0;
        if (ErrorCode.isOK(code)) {
            if (mAddedFiles == null) {
                mAddedFiles = new ArrayList<AutoFixedImgItem>();
            }
            AutoFixedImgItem item = new AutoFixedImgItem();
            item.path = path;
            if (fileUri != null)
                item.fileUri = fileUri.toString();
            item.fileData = fileData;
            mAddedFiles.add(item);
            updateFixedThumbView();
        } else {
            // A failed upload still redraws the thumbnails so the view matches the list again.
            updateFixedThumbView();
            if(!mPause) {
                ConfigCommonUtils.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }

    protected void initSmiley() {
        this.mSmileyParser = SmileyParser.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are cleared so the handlers stop calling back into this destroyed
        // activity.
        if (mediaResultHandler != null) {
            mediaResultHandler.setMediaParamsSelectedListener(null);
        }
        if (albumPickerHandler != null) {
            albumPickerHandler.setOnAlbumSelectedListener(null);
        }
        if (mAddedFiles != null) {
            mAddedFiles.clear();
            mAddedFiles = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    protected boolean isShareImg(String videoUrl,String path) {
        // Returning false means updateAddedFiles never marks an item as shared unless a subclass
        // overrides this.
        return false;
    }

    protected String getShareCachePath(String addUrl) {
        return null;
    }

    // Returns the last viewed baby if its right is 1, otherwise the first such baby in the list, else 0
    protected long getLastViewBaby() {
        BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
        long bid = babyDataMgr.getLastViewBaby();
        BabyData data = babyDataMgr.getBaby(bid);
        int right = BabyDataUtils.getBabyRight(data);
        if (right == 1) {
            return bid;
        }
        List<BabyData> datas = BabyDataMgr.getInstance().getBabyList();
        if (datas == null || datas.isEmpty()) {
            return 0;
        }
        // Null entries and babies with a null id are skipped during the fallback search.
        for (int i = 0; i < datas.size(); i++) {
            data = datas.get(i);
            if (data != null && data.getBID() != null) {
                int curRight = BabyDataUtils.getBabyRight(data);
                if (curRight == 1) {
                    return data.getBID();
                }
            }
        }
        return 0;
    }

    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    protected void showSoftKeyBoard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }



    protected boolean isVideo() {
        // A local video decides the answer first; otherwise only the FileData of the first added
        // item is checked.
        if (isLocalVideo) {
            return true;
        }
        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            AutoFixedImgItem item = mAddedFiles.get(0);
            if (item != null) {
                if (FileDataUtils.isVideo(item.fileData)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void updateCommentFile(LargeViewParams params) {
        // Only the first param is used, and it replaces the list's contents. A null or empty
        // params clears the list. isCloud is true exactly when gsonData parses into FileData. The
        // thumbnails are not redrawn here.
        if (params != null && params.size() > 0) {
            LargeViewParam param = params.get(0);
            if (param != null) {
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = param.filePath;
                item.fileUri = param.fileUri;
                item.width = param.width;
                item.height = param.height;
                item.fileData = FileDataUtils.createFileData(param.gsonData);
                item.isCloud = item.fileData != null;
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }else {
                    mAddedFiles.clear();
                }
                mAddedFiles.add(item);
            }
        }else {
            if (mAddedFiles != null)
                mAddedFiles.clear();
        }
    }

    protected void initAddedFiles(ArrayList<String> fileKeys, ArrayList<String> localPaths){
        // The list is cleared first; if fileKeys is null or empty, the list stays empty, or stays
        // null if it was never created.
        if (mAddedFiles != null)
            mAddedFiles.clear();
        if(fileKeys == null || fileKeys.isEmpty()){
            return;
        }
        for (int i = 0; i < fileKeys.size(); i ++) {
            String data = fileKeys.get(i);
            // Empty keys are skipped without changing i, so localPaths stays matched to fileKeys
            // by index.
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            String localPath = null;
            // A localPaths list that is null or too short throws, the exception is caught, and
            // localPath stays null for that key.
            try {
                localPath = localPaths.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // URL keys are stored in url, and other keys are parsed into FileData, which may be
            // null. Either way the item is marked as both shared and cloud.
            if (FileItem.isUrlRes(data)) {
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.isShare = true;
                item.url = data;
                item.path = localPath;
                item.isCloud = true;
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                mAddedFiles.add(item);
            } else {
                FileData fileData = FileDataUtils.createFileData(data);
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.fileData = fileData;
                item.path = localPath;
                item.isShare = true;
                item.isCloud = true;
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                mAddedFiles.add(item);
            }
        }
    }

    protected void updateAddedFiles(LargeViewParams params) {
        if (params != null && params.size() > 0) {
            // Unlike updateCommentFile, this builds a new list and swaps it in, so any earlier
            // reference to mAddedFiles keeps the old items.
            ArrayList<AutoFixedImgItem> items = new ArrayList<>();
            for (LargeViewParam param : params.mLargeViewParams) {
                if (param == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = param.filePath;
                item.fileUri = param.fileUri;
                item.width = param.width;
                item.height = param.height;
                item.fileData = FileDataUtils.createFileData(param.gsonData);
                item.isCloud = item.fileData != null;
                item.isShare = isShareImg(param.gsonData, param.filePath);
                if (item.isShare) {
                    // A shared item whose path starts with "http" keeps that address in url, and
                    // its path becomes getShareCachePath(url), which is null in this class.
                    if (param.filePath != null && param.filePath.startsWith("http")) {
                        item.url = param.filePath;
                        item.isCloud = true;
                        item.path = getShareCachePath(item.url);
                    }
                }
                items.add(item);
            }
            mAddedFiles = items;
        }else {
            if (mAddedFiles != null)
                mAddedFiles.clear();
        }
    }

    protected void updateFixedThumbView() {

    }

    protected void setUploadPromptVisible(boolean visible) {
        if (mUploadPrompt != null) {
            if (visible) {
                // Visibility changes only when the state actually changes, so repeated calls do
                // not restart the fade. Hiding uses INVISIBLE, which keeps the prompt's layout
                // space.
                if (mUploadPrompt.getVisibility() == View.INVISIBLE ||
                        mUploadPrompt.getVisibility() == View.GONE) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                    mUploadPrompt.setVisibility(View.INVISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    protected void loadVideoThumb() {
        if (isLocalVideo) {
            // The placeholder is shown first, then the frame loads asynchronously into
            // videoThumbTarget.
            setVideoThumb(null);
            boolean specialPos = false;
            // The stored thumbnail position is used only when it is within (0, duration]. Example:
            // position 3000 with duration 10000 loads the frame at 3000, while position 0 falls
            // back to mStartPos.
            if (mVideoThumbPos > 0 && mVideoThumbPos <= mVideoDuration) {
                specialPos = true;
            }
            ImageLoaderUtil.loadLocalVideoThumb(this, mLocalVideoUri, mLocalVideoPath,
                    mVideoThumbWidth, mVideoThumbHeight, (specialPos ? mVideoThumbPos
                            : mStartPos), videoThumbTarget, specialPos);
        } else {
            if (mAddedFiles == null || mAddedFiles.isEmpty()) {
                return;
            }
            AutoFixedImgItem item = mAddedFiles.get(0);
            if (item == null || item.fileData == null) {
                return;
            }
            String url = null;
            String fileName = null;
            String defaultRes = null;
            int defaultId = 0;
            // From the returned array, index 0 is the URL, 1 the file name and 2 an icon flag;
            // when the flag is "larger", indexes 4 and 5 give the default resource and its id.
            String[] imageLoaderUrl = DWImageUrlUtil.getFitinImageUrl(item.fileData,
                    mVideoThumbWidth, mVideoThumbHeight, true);
            if (imageLoaderUrl != null) {
                url = imageLoaderUrl[0];
                fileName = imageLoaderUrl[1];
                String icon = imageLoaderUrl[2];
                if ("larger".equals(icon)) {
                    defaultRes = imageLoaderUrl[4];
                    defaultId = Integer.parseInt(imageLoaderUrl[5]);
                }
            }
            // Loading is skipped when no file name was obtained, which includes a null array.
            if (!TextUtils.isEmpty(fileName)) {
                ImageLoaderUtil.loadImage(this, url, defaultRes,
                        fileName, 1, mVideoThumbWidth, mVideoThumbHeight,
                        defaultId, videoThumbTarget, RequestManager.generateRequestTag());
            }
        }
    }

    protected void setVideoThumb(Drawable drawable) {
        if (mVideoThumb == null) {
            return;
        }
        if (drawable == null) {
            // A null drawable shows the thumb_color placeholder.
            mVideoThumb.setImageResource(R.color.thumb_color);
        } else {
            mVideoThumb.setImageDrawable(drawable);
        }
    }

    /**
     * Local and cloud thumbnail loads share this target, and each result goes to setVideoThumb.
     */
    private SimpleITarget<Drawable> videoThumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int loadedFrom) {
            onVideoThumbLoaded(drawable, loadedFrom);
        }

        public void onVideoThumbLoaded(Drawable drawable, int loadedFrom) {
            setVideoThumb(drawable);
        }
    };

}
