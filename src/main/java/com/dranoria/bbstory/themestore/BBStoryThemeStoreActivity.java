/*
 * Lets the user pick a video story template from a three-column grid while a preview player shows
 * the chosen one, then hands the choice to the cloud album photo picker. initData shows any cached
 * preview list at once and also requests a fresh one; the reply arrives as a message matched by
 * request id and goes through updatePreviewList, which filters entries by version, rebuilds the
 * items and picks a starting theme. selectTheme loads the cover, resets the player and, when
 * asked, sets the source and plays, asking first on mobile data unless the user already agreed.
 * Player callbacks keep the flags and the overlay views (cover, play icon, spinner, replay) in
 * step, and the cover target keeps the bitmap those callbacks restore.
 */
package com.dranoria.bbstory.themestore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BTUriUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.dranoria.bbstory.BBStoryState;
import com.dranoria.bbstory.R;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfo;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfoListRes;
import com.dranoria.bbstory.manager.AudioFocusManager;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.LogEventManager;
import com.dranoria.bbstory.manager.ProviderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频主题模板
 */
public class BBStoryThemeStoreActivity extends BaseActivity {
    private RecyclerListView listView;
    private ImageView thumbView;
    private View progressView;
    private View emptyView;
    private View makeButton;
    private ImageView playStatusView;
    private TitleBarV1 titleBar;
    private View replayLayout;
    private View videoLoadingView;

    private List<BaseItem> itemList;
    private ThemeStoreAdapter adapter;
    /**
     * Id of the theme currently highlighted in the grid; -1 until one is chosen, and the make
     * button only acts when it is above zero.
     */
    private long selectedTemplateId = -1;
    /**
     * Adapter position of the highlighted theme; selectTheme uses the old value to redraw the cell
     * it unselects.
     */
    private int selectedPosition = -1;
    private ThemeItem selectedItem = null;
    /**
     * Id of the pending preview-list request; 0 means none is pending, so replies are ignored and
     * onDestroy has nothing to cancel.
     */
    private int previewRequestId = 0;

    private AutoFixedTextureView videoTextureView;
    private BTVideoPlayer videoPlayer;
    private boolean hasVideoCover = true;
    /**
     * Set by the first-frame callback and cleared on pause, selection, completion and error;
     * onPause only grabs a frame from the texture while it is true.
     */
    private boolean isFirstFrameRendered;
    private boolean isVideoPlaying;
    /**
     * True when the current item's video source still has to be set (item chosen without autoplay,
     * or playback completed), so the next tap on the preview sets it before playing.
     */
    private boolean canAutoPlay = true;
    /**
     * Once the user accepts playing on mobile data, later plays in this screen skip the dialog.
     */
    private boolean wifiPlayConfirmed = false;
    /**
     * Last cover bitmap delivered by thumbTarget, or null; player callbacks put it back into
     * thumbView.
     */
    private Bitmap thumbBitmap;
    private Uri videoUri;
    private long babyId = -1;
    /**
     * Template id passed in by the caller; updatePreviewList selects it first if present, and
     * goToMakeVideo forwards selectedSceneId only while this template is the one chosen.
     */
    private long selectedThemeId = -1L;
    private long selectedSceneId = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themestore);
        // Views must exist before the player, since initVideoPlayer hands it the texture view, and
        // the player must exist before initData, whose automatic selection sets a source and
        // starts playback.
        initViews();
        initVideoPlayer();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onResume(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoPlayer != null){
            videoPlayer.onPause(true);
        }
        AudioFocusManager.abandonFocus(this);
        // A captured frame is only used once the player has drawn one; otherwise thumbView keeps
        // the cover.
        if (isFirstFrameRendered) {
            Bitmap bitmap = videoTextureView.getBitmap();
            if (bitmap != null) {
                // getPixel returns an ARGB color int, so 0 is a fully transparent black pixel;
                // such a frame is treated as empty and the cover is kept.
                int pixel = bitmap.getPixel(0, 0);
                if (pixel != 0) {
                    thumbView.setImageBitmap(bitmap);//非首帧使用最后一帧作为缩略图
                }
            }
            // Cleared so a second pause without new rendering doesn't grab the texture again.
            isFirstFrameRendered = false;
        }
        DWViewUtils.setViewVisible(thumbView);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(videoPlayer != null){
            videoPlayer.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still pending is cancelled so its reply isn't handled by a destroyed screen;
        // the reply handler zeroes this id once it has handled the reply.
        if (previewRequestId != 0) {
            BBStoryModule.getInstance().getBBStoryMgr().cancelRequest(previewRequestId);
            previewRequestId = 0;
        }
        if (videoPlayer != null) {
            // Release failures are only printed so the rest of the teardown still runs.
            try {
                videoPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoPlayer = null;
        }
        if (videoTextureView != null) {
            videoTextureView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(videoPlayer != null){
            videoPlayer.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(videoPlayer != null){
            videoPlayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // When the connection drops to mobile data mid-playback, the video is paused and only
        // resumes if the user confirms; confirming also sets wifiPlayConfirmed for the rest of
        // this screen. Nothing happens if no video is playing.
        registerMessageReceiver("wifi_change_4g", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isVideoPlaying) {
                    pausePlayback();
                    DialogManager.showPlayVideoNotInWifiDlg(BBStoryThemeStoreActivity.this, new DialogManager.OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            wifiPlayConfirmed = true;
                            startPlayback();
                        }
                    });
                }
            }
        });
        registerMessageReceiver("/bbstory/template/preview/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies are matched by the id returned from requestTemplatePreviewList, so
                // replies to other requests, or to a request already handled, are dropped.
                if (previewRequestId != 0 && previewRequestId == requestId) {
                    // Zeroed before handling so onDestroy won't cancel a finished request.
                    previewRequestId = 0;
                    DWViewUtils.setViewGone(progressView);
                    if (isMessageOK(msg)) {
                        BBStoryThemePreviewInfoListRes response = (BBStoryThemePreviewInfoListRes) msg.obj;
                        if (response != null) {
                            List<BBStoryThemePreviewInfo> list = response.getPreviewInfoList();
                            // A non-empty list rebuilds the grid; an empty one shows the empty
                            // view without a toast only when nothing was shown from the cache, so
                            // cached templates stay visible. A null response leaves the screen as
                            // it is, with the spinner hidden.
                            if (list != null && !list.isEmpty()) {
                                updatePreviewList(list);
                            } else if (itemList == null || itemList.isEmpty()) {
                                showEmptyView(false);
                            }
                        }
                    } else {
                        // On failure the cached grid, if any, stays; only a blank screen switches
                        // to the empty view, with the toast.
                        if (itemList == null || itemList.isEmpty()) {
                            showEmptyView(true);
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);

        progressView = findViewById(R.id.progress);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        DWViewUtils.setOnTouchListenerReturnTrue(progressView);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.choose_mv_template);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });


        videoTextureView = (AutoFixedTextureView) findViewById(R.id.videoview);
        thumbView = (ImageView) findViewById(R.id.video_thumb);
        videoLoadingView = findViewById(R.id.video_loading);
        DWViewUtils.setOnTouchListenerReturnTrue(videoLoadingView);

        listView = (RecyclerListView) findViewById(R.id.list_view);

        // Three columns, matching spanCount in initData; the later cast to LinearLayoutManager
        // holds because GridLayoutManager extends it.
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        // With no item animator, the notifyItemChanged calls made on selection redraw cells
        // without the default change animation.
        listView.setItemAnimator(null);

        makeButton = findViewById(R.id.tv_bbstory_theme_store_make);
        playStatusView = (ImageView) findViewById(R.id.img_bbstory_theme_store_play_status);
        makeButton.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A template id above zero means one is selected; otherwise a tip asks the user to
                // choose.
                if (selectedTemplateId > 0) {
                    goToMakeVideo();
                    if (selectedItem != null) {
                        LogEventManager.logBbstoryV3(getPageNameWithId(), "Click_Make", selectedItem.logTrackInfoV2, null);
                    }
                } else {
                    DWCommonUtils.showTipInfo(BBStoryThemeStoreActivity.this, R.string.please_choose_template);
                }
            }
        }));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion, or after a selection made without autoplay, the source is set
                // here first; canAutoPlay is cleared so later taps only toggle.
                if (canAutoPlay && selectedItem != null) {
                    canAutoPlay = false;
                    setVideoSource(selectedItem.mVideoUrl);
                }

                // The mobile-data dialog only guards starting playback; a tap while playing goes
                // straight to togglePlayback and pauses.
                if (!isVideoPlaying && !wifiPlayConfirmed && DWNetWorkUtils.isMobileNetwork(BBStoryThemeStoreActivity.this)) {
                    DialogManager.showPlayVideoNotInWifiDlg(BBStoryThemeStoreActivity.this, new DialogManager.OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            wifiPlayConfirmed = true;
                            startPlayback();
                        }
                    });
                } else {
                    togglePlayback();
                }
            }
        };

        playStatusView.setOnClickListener(onClickListener);
        // The play icon and the whole preview area share this listener.
        findViewById(R.id.layout_bbstory_theme_store_preview).setOnClickListener(onClickListener);

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int i) {
                if (itemList != null && i >= 0 && i < itemList.size()) {
                    BaseItem baseItem = itemList.get(i);
                    // Only items of type 0 that are ThemeItems are selectable; other rows are
                    // ignored. isFirst is false, so a user tap on mobile data asks before playing.
                    if (baseItem.itemType == 0
                            && baseItem instanceof ThemeItem) {
                        ThemeItem item = (ThemeItem) baseItem;
                        selectTheme(i, item, true, false);
                        if (holder instanceof TemplateItemHolder) {
                            LogEventManager.logBbstoryV3(getPageNameWithId(), "Click",
                                    ((TemplateItemHolder) holder).logTrackInfo, null);
                        }
                    }
                }
            }
        });
        replayLayout = findViewById(R.id.layout_video_replay);
        // Shown after a playback error; same mobile-data check as the preview tap, but without
        // setting the source again.
        replayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVideoPlaying && !wifiPlayConfirmed && DWNetWorkUtils.isMobileNetwork(BBStoryThemeStoreActivity.this)) {
                    DialogManager.showPlayVideoNotInWifiDlg(BBStoryThemeStoreActivity.this, new DialogManager.OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            wifiPlayConfirmed = true;
                            startPlayback();
                        }
                    });
                } else {
                    togglePlayback();
                }
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // Missing extras fall back to -1, which matches no real id; buildIntent only writes
            // the theme and scene extras when they are above zero, and start writes none.
            babyId = getIntent().getLongExtra("bid", -1L);
            selectedThemeId = getIntent().getLongExtra("extra_select_theme_id", -1L);
            selectedSceneId = getIntent().getLongExtra("extra_select_scene_id", -1L);
        }
        itemList = new ArrayList<>();

        int screenWidth = BTScreenUtils.getScreenWidth(this, true);
        int paddingLr = BTScreenUtils.dp2px(this, 16);
        int spacing = BTScreenUtils.dp2px(this, 6);
        // Width left for the cells after the side padding and the gaps; e.g. a 1080 px screen
        // where 16 dp is 48 px and 6 dp is 18 px gives 1080 - 96 - 36 = 948, so each of the 3
        // items is 316 px wide. Integer division drops any remainder.
        int contentViewWidth = screenWidth - 2 * paddingLr - 2 * spacing;
        int spanCount = 3;
        int itemWidth = contentViewWidth / spanCount;

        adapter = new ThemeStoreAdapter(this, listView, itemWidth);
        // The adapter holds this same list instance, so updatePreviewList changes it in place and
        // notifies the adapter instead of replacing it.
        adapter.setItems(itemList);
        listView.setAdapter(adapter);

        // Cached templates for this baby are shown immediately; the spinner is hidden only if
        // there were some, otherwise it stays until the request replies.
        List<BBStoryThemePreviewInfo> list = BBStoryModule.getInstance().getBBStoryMgr().getPreviewInfoListCache(babyId);
        if (list != null && !list.isEmpty()) {
            updatePreviewList(list);
            DWViewUtils.setViewGone(progressView);
        }

        // The fresh request runs even when the cache was used; its reply replaces the grid.
        previewRequestId = BBStoryModule.getInstance().getBBStoryMgr().requestTemplatePreviewList(babyId);
        // Clears any scene id left in the shared module, so the picker only gets a scene when
        // goToMakeVideo sets one.
        BBStoryModule.getInstance().setSceneId(-1L);
    }

    /**
     * Rebuilds itemList from a server or cache list and chooses a selection. Entries with no
     * version, or a version above the module's supported version, are skipped. The caller's
     * template, or else the first item, is selected with autoplay and no mobile-data prompt. If
     * every entry is filtered out, playback stops and the selection is reset.
     */
    private void updatePreviewList(List<BBStoryThemePreviewInfo> list) {
        if (list != null && !list.isEmpty()) {
            // The list is cleared in place so the adapter, which holds the same instance, sees the
            // new contents.
            if (itemList != null) {
                itemList.clear();
            } else {
                itemList = new ArrayList<>();
                if (adapter != null) {
                    adapter.setItems(itemList);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                BBStoryThemePreviewInfo itemStruct = list.get(i);
                if (itemStruct != null && itemStruct.getVersion() != null &&
                        itemStruct.getVersion() <= BBStoryModule.getInstance().getBBStroyVersion()) {
                    ThemeItem item = new ThemeItem(0, itemStruct);
                    // Carries the previous selection across a refresh: e.g. when the cache showed
                    // template 12 selected and the new list still has it, that new item is flagged
                    // and becomes selectedItem; if the item picked below is also template 12,
                    // selectTheme returns early and the running preview is not restarted.
                    item.isSelected = item.mTemplateId == selectedTemplateId;
                    if (item.isSelected) {
                        selectedItem = item;
                        selectedPosition = itemList.size();
                    }
                    itemList.add(item);
                }
            }

            if (!itemList.isEmpty()) {
                BaseItem baseItem = null;
                int selectedPos = 0;
                for (int index = 0; index < itemList.size(); index++) {
                    BaseItem item = itemList.get(index);
                    if (item != null && item instanceof ThemeItem) {
                        ThemeItem themeItem = (ThemeItem) item;
                        // The first match of the caller's template id wins; with no match
                        // selectedPos stays 0 and the first item is used.
                        if (themeItem.mTemplateId == selectedThemeId) {
                            baseItem = item;
                            selectedPos = index;
                            break;
                        }
                    }
                }
                if (baseItem == null) {
                    baseItem = itemList.get(0);
                }
                if (baseItem instanceof ThemeItem) {
                    // isFirst is true, so this automatic selection plays at once even on mobile
                    // data.
                    selectTheme(selectedPos, (ThemeItem) baseItem, true, true);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Position 0 is already in view, so scrolling only happens for later items; the target
            // row is placed at the top.
            if (selectedPosition > 0 && listView.getLayoutManager() != null) {
                ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(selectedPosition, 0);
            }
            // Reached when the list had entries but none passed the version filter.
            if (itemList.isEmpty()) {
                showEmptyView(false);
                stopPlayback();
                selectedPosition = -1;
                selectedTemplateId = -1;
                selectedItem = null;
            }
        } else {
            // A null or empty list keeps whatever is shown; the reset only happens when the grid
            // is already empty.
            if (itemList == null || itemList.isEmpty()) {
                showEmptyView(false);
                stopPlayback();
                selectedPosition = -1;
                selectedTemplateId = -1;
                selectedItem = null;
            }
        }
    }

    /**
     * Hides the spinner and shows the empty view; showToast is true only for request failures.
     */
    private void showEmptyView(boolean showToast) {
        DWViewUtils.setViewGone(progressView);
        DWViewUtils.setEmptyViewVisible(emptyView, this, true, showToast);
    }

    /**
     * Makes item the selected template and prepares the preview. pos is the adapter position,
     * startPlay sets the source and plays, and isFirst skips the mobile-data dialog, as used for
     * the automatic selection after loading.
     */
    private void selectTheme(int pos, final ThemeItem item, boolean startPlay, boolean isFirst) {
        // These resets run before the checks below, so they apply even when item is null or
        // already selected.
        isFirstFrameRendered = false;
        thumbView.setImageResource(R.color.thumb_color);
        if (item == null) {
            return;
        }
        // Picking the already selected template does nothing further, so playback is not
        // restarted.
        if (selectedItem != null && selectedItem.mTemplateId == item.mTemplateId) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.isSelected = false;
        }
        item.isSelected = true;
        selectedItem = item;

        if (adapter != null) {
            // Both the previous and the new cell are redrawn to move the highlight;
            // selectedPosition still holds the old index here.
            adapter.notifyItemChanged(selectedPosition);
            adapter.notifyItemChanged(pos);
        }
        selectedPosition = pos;
        selectedTemplateId = item.mTemplateId;
        // The cover is loaded through thumbTarget only when the item has a cover; otherwise the
        // plain placeholder color stays.
        hasVideoCover = !TextUtils.isEmpty(item.mVideoCover);
        FileItem coverItem = null;

        DWViewUtils.setViewVisible(thumbView);
        if (hasVideoCover) {
            coverItem = item.mCoverItem;
            coverItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.bbstory_theme_store_template_video_width_height);
            coverItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.bbstory_theme_store_template_video_width_height);
        } else {
            thumbView.setImageResource(R.color.thumb_color);
        }

        ImageLoaderUtil.loadImage(this, coverItem, thumbTarget);
        // Any previous video is stopped before the new source is set, and the overlays return to
        // the idle state: play icon shown, replay and spinner hidden.
        stopPlayback();
        DWViewUtils.setViewVisible(playStatusView);
        DWViewUtils.setViewGone(replayLayout);
        DWViewUtils.setViewGone(videoLoadingView);
        if (startPlay) {
            // The source is set here, so the preview tap must not set it again; with startPlay
            // false the tap sets it later instead.
            canAutoPlay = false;
            setVideoSource(selectedItem.mVideoUrl);
            if (isFirst || wifiPlayConfirmed || !DWNetWorkUtils.isMobileNetwork(BBStoryThemeStoreActivity.this)) {
                togglePlayback();
            } else {
                DialogManager.showPlayVideoNotInWifiDlg(BBStoryThemeStoreActivity.this, new DialogManager.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        wifiPlayConfirmed = true;
                        startPlayback();
                    }
                });
            }
        } else {
            canAutoPlay = true;
        }
    }

    private void initVideoPlayer() {
        PlayerParams params = new PlayerParams();
        params.setTextureView(videoTextureView);
        params.setCacheMode(2);

        videoPlayer = new BTVideoPlayer(this, params);
        videoPlayer.setOnPlayStatusCallback(playStatusCallback);
    }

    /**
     * Prefers the cached local copy of url when that file exists, else the remote address; the
     * local path is passed to the player as well.
     */
    private void setVideoSource(String url) {
        // Reset first so a failed parse can't leave the previous template's address in videoUri,
        // which onLoading reads to decide whether to show the spinner.
        videoUri = null;
        String localFile = getLocalFile(url);
        if (!TextUtils.isEmpty(localFile) && FileUtils.isFileExist(localFile)) {
            try {
                videoUri = Uri.fromFile(new File(localFile));
            } catch (Exception e) {
            }
        }
        if (videoUri == null && !TextUtils.isEmpty(url)) {
            try {
                videoUri = Uri.parse(url);
            } catch (Exception e) {
            }
        }

        if (videoPlayer != null) {
            videoPlayer.setVideoUrl(videoUri, localFile);
        }
    }

    /**
     * Maps a video address to its path in the story cache directory: an MD5-derived name plus the
     * file type taken from the address. Returns null for an empty address or on any exception; the
     * file need not exist.
     */
    public static String getLocalFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String fileName = new MD5FileNameGenerator().generator(url);
            String fileType = FileUtils.getFileType(url);
            // A type containing a slash is dropped, since it would add a directory level to the
            // file name.
            if (fileType == null || fileType.contains("/")) {
                fileType = "";
            }
            return new File(FileConfig.getBBStoryCacheDir(), fileName + fileType).getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Audio focus follows the state before the toggle: a playing video is about to pause, so focus
     * is given up; otherwise it is requested.
     */
    private void togglePlayback() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                AudioFocusManager.abandonFocus(this);
            } else {
                AudioFocusManager.requestFocus(this);
            }
            // The play icon is hidden and the app's own music paused only when playOrPause returns
            // true.
            if (videoPlayer.playOrPause()) {
                DWViewUtils.setViewGone(playStatusView);
                ProviderManager.pauseBBMusic(this);
            }
        }
    }

    /**
     * Unlike togglePlayback, this always requests focus and plays; it runs after the mobile-data
     * dialog is confirmed.
     */
    private void startPlayback() {
        if(videoPlayer != null){
            AudioFocusManager.requestFocus(this);
            videoPlayer.play();
            DWViewUtils.setViewGone(playStatusView);
            ProviderManager.pauseBBMusic(this);
        }
    }

    private void pausePlayback(){
        if(videoPlayer != null){
            AudioFocusManager.abandonFocus(this);
            videoPlayer.pause();
        }
    }

    private void stopPlayback(){
        if(videoPlayer != null){
            AudioFocusManager.abandonFocus(this);
            videoPlayer.stop();
        }
    }

    private OnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {

        @Override
        public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            if (videoTextureView != null) {
                videoTextureView.setResizeMode(0, false, 0);
                // The ratio times width is a float, so the division is floating point: e.g.
                // 1920x1080 with ratio 1.0 gives about 1.78. A height of 0 yields Infinity rather
                // than an exception.
                videoTextureView.setAspectRatio(pixelWidthHeightRatio * width / height);//设置视频缩放的宽高比例
            }
            return true;
        }

        @Override
        public void onLoading() {
            // View changes from player callbacks are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a remote source shows the loading spinner; a cached local file skips
                    // it.
                    if (!BTUriUtils.isLocal(videoUri)) {
                        DWViewUtils.setViewVisible(videoLoadingView);
                    } else {
                        DWViewUtils.setViewGone(videoLoadingView);
                    }
                    DWViewUtils.setViewGone(replayLayout);
                    DWViewUtils.setViewGone(playStatusView);
                }
            });
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            isFirstFrameRendered = true;
        }

        @Override
        public void onReady() {
            super.onReady();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DWViewUtils.setViewGone(replayLayout);
                }
            });
        }

        @Override
        public void onPlay() {
            isVideoPlaying = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cover is put back before thumbView is hidden, so when it is shown again
                    // it holds the cover rather than a frame captured in onPause.
                    thumbView.setImageBitmap(thumbBitmap);
                    DWViewUtils.setViewGone(thumbView);
                    DWViewUtils.setViewGone(replayLayout);
                    DWViewUtils.setViewGone(videoLoadingView);
                    DWViewUtils.setViewGone(playStatusView);
                }
            });
        }

        @Override
        public void onPause() {
            isVideoPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // thumbView stays hidden on pause, so the paused frame remains visible under
                    // the play icon.
                    DWViewUtils.setViewVisible(playStatusView);
                    DWViewUtils.setViewGone(videoLoadingView);
                }
            });
        }

        @Override
        public void onStop() {
            super.onStop();
            isVideoPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DWViewUtils.setViewGone(videoLoadingView);
                }
            });
        }

        @Override
        public void onComplete(boolean isReplay) {
            isVideoPlaying = false;
            // After completion the next preview tap sets the source again before playing.
            canAutoPlay = true;
            isFirstFrameRendered = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbView.setImageBitmap(thumbBitmap);
                    DWViewUtils.setViewGone(replayLayout);
                    DWViewUtils.setViewVisible(thumbView);
                    DWViewUtils.setViewVisible(playStatusView);
                }
            });
        }

        @Override
        public void onError(Exception error) {
            isVideoPlaying = false;
            isFirstFrameRendered = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbView.setImageBitmap(thumbBitmap);
                    DWViewUtils.setViewVisible(thumbView);
                    DWViewUtils.setViewGone(playStatusView);
                    DWViewUtils.setViewGone(videoLoadingView);
                    // The replay button replaces the play icon; tapping it goes through the same
                    // mobile-data check and toggles playback.
                    DWViewUtils.setViewVisible(replayLayout);
                }
            });
        }
    };

    /**
     * Receives cover images for the preview; only a BitmapDrawable result is kept in thumbBitmap,
     * while placeholder and error both reset to the plain color.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int resultCode) {
            applyThumb(result, resultCode);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int resultCode) {
            applyThumb(null, resultCode);
        }

        @Override
        public void loadError(Drawable drawable, int resultCode) {
            applyThumb(null, resultCode);
        }

        public void applyThumb(Drawable result, int resultCode) {
            if (result instanceof BitmapDrawable) {
                thumbBitmap = ((BitmapDrawable) result).getBitmap();
                thumbView.setImageDrawable(result);
            } else {
                thumbBitmap = null;
                thumbView.setImageResource(R.color.thumb_color);
            }
        }
    };

    /**
     * Opens the cloud album photo picker for the selected template with its photo count limits.
     * requestCode is 1 only when the screen was opened through start with from 1; buildIntent sets
     * the origin to 0.
     */
    private void goToMakeVideo() {
        if (selectedItem != null) {
            int requestCode = BBStoryState.currentFrom == 1 ? 1 : 0;
            // The caller's scene is forwarded only if the user kept the template the caller asked
            // for; otherwise the scene id stays -1 from initData. Since this only runs when
            // selectedTemplateId is above zero, a match means both are real ids.
            if (selectedThemeId == selectedTemplateId) {
                BBStoryModule.getInstance().setSceneId(selectedSceneId);
            }
            ProviderManager.selectPhotosFromCloudAlbum(this, true, babyId, selectedItem.mMaxPhotoCount,
                    selectedItem.mMinPhotoCount, requestCode, true, 1, false, 1, selectedItem.mTemplateId,
                    true, -1);
        }
    }

    /**
     * Opens the screen for a baby with no preselected template; the zero ids are not written as
     * extras, so initData reads -1.
     */
    public static Intent buildIntent(Context context, long babyId) {
        return buildIntent(context, babyId, 0L, 0L);
    }

    public static Intent buildIntent(Context context, long babyId, long templateId, long cateId) {
        Intent intent = new Intent(context, BBStoryThemeStoreActivity.class);
        intent.putExtra("bid", babyId);
        if (templateId > 0) {
            intent.putExtra("extra_select_theme_id", templateId);
        }
        if (cateId > 0) {
            intent.putExtra("extra_select_scene_id", cateId);
        }
        // Clears the origin flag, so goToMakeVideo uses request code 0 for screens opened this
        // way.
        BBStoryState.currentFrom = 0;
        return intent;
    }

    /**
     * Opens the screen recording where it came from, without any extras, so babyId stays -1; a
     * failure to start is printed and ignored.
     */
    public static void start(Context context, int from) {
        try {
            Intent intent = new Intent(context, BBStoryThemeStoreActivity.class);
            BBStoryState.currentFrom = from;
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "Bbstory_Theme_Store";
    }
}
