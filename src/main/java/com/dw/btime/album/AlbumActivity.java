/*
 * Shows one baby's or one class's cloud album and can also act as a media picker that returns the
 * chosen files to its caller. The screen has two views. The summary list (statisListView) appears
 * first, and a month or type list (listView) opens when the summary reports a browse through
 * onBrowserTo; back and the title bar return to the summary. In picker mode, taps from either list
 * arrive through onSelected and update three structures that move together: selectedFiles,
 * selectedFileIds and mSelectedDate. confirmSelection, launchEditIfSingle, openStickerEditor or
 * finishBBStoryEdit then turn that selection into a result. onCreate must apply the intent
 * parameters first, then saved state, then return parameters, and only after that build the views
 * and call loadInitialView, because each step can overwrite the flags the next one reads.
 */
package com.dw.btime.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.album.help.AlbumUtil;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bbstory.BBStoryAlbumBar;
import com.dw.btime.bbstory.BBStoryAlbumHelper;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.TemplateSampleInfo;
import com.dw.btime.dto.event.EventMVTemplateInfo;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.RouteMgr;
import com.dw.btime.engine.TempVar;
import com.dw.btime.event.config.EventConfig;
import com.dw.btime.event.controller.activity.StickerLargeViewActivity;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.media.largeview.AlbumAutoPlayLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.OldAutoPlayLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.SingleLargeViewActivity;
import com.dw.btime.mediapicker.AlbumIntentParam;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.timelinetag.TimelineTagTypeActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;
import com.dranoria.bbstory.BBStoryState;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.manager.BBStoryModule;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Both list views report back to this activity through these interfaces. They call in for
 * thumbnail clicks, selection changes, empty and progress states, title changes and browsing from
 * the summary to a list, so nearly all screen state lives in the fields below rather than in the
 * views.
 */
public class AlbumActivity extends BTListBaseActivity implements AlbumStatisListView.BrowserListener,
        AlbumStatisListView.EmptyViewListener,
        BaseAlbumListView.OnAlbumUpdateListener,
        BaseAlbumListView.OnClickThumbnailListener,
        AlbumStatisListView.ProgressListener,
        IAlbumListTitleUpdateListener,
        OnSelectedListener {
    private View progressView;
    private BaseAlbumListView listView;
    private AlbumStatisListView statisListView;
    private TitleBarV1 titleBar;
    private View emptyView;
    private View pickerBar;
    private TextView selectedOkText;
    private TextView selectedPreviewText;
    private Button guideButton;
    private Button guideMamiyinButton;
    private ImageView rightImage;

    private int year;
    private int month;
    private int mediaType;

    /**
     * Bit mask of the media kinds shown in the large view. putLargeViewExtras treats bit 1 as
     * photos and bit 2 as videos, so the default 7 lets both through. onBrowserTo replaces it with
     * the browsed type, and switchToStatisView resets it to 7.
     */
    private int statusType = 7;
    private int statusPos;
    private int filterType;
    /**
     * Holds either VIEW_STATIS or VIEW_LIST. Back handling, lifecycle forwarding, title text and
     * empty-view refresh all branch on it, so it must be updated whenever the visible list
     * changes.
     */
    private int currentView = VIEW_STATIS;
    private String titleText;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Copied from the shared IMediaConfig.albumFrom in onCreate. Only a value of 0 or more lets
     * launchEditIfSingle send a single chosen photo to the photo editor, so the default -99 turns
     * that step off.
     */
    private int albumFrom = -99;
    /**
     * Becomes true when the album content changes, either reported by a list or by certain
     * activity results. handleBackPressed then returns RESULT_OK instead of RESULT_CANCELED so the
     * caller can reload, and the flag survives recreation through the "updated" bundle key.
     */
    private boolean updated = false;
    private boolean onlyOneBaby = false;
    private boolean picker = false;
    private boolean fromMall = true;
    private long babyId;
    private long classId;
    private boolean fromSearch = false;
    private boolean fromIm = false;
    private boolean fromClass = false;
    private boolean qbbJump = false;
    private boolean fromEvent = false;
    private boolean multiSelect = true;
    /**
     * Upper bound on the selection. A value of 0 or less makes updateSelectedText show the count
     * without a limit. checkMax decides whether selectPhoto and checkSelectLimit enforce it, while
     * addBBStoryPhoto checks it whenever a story helper exists.
     */
    private int maxPhoto = 0;
    private int minPhoto;
    private boolean checkMax = false;
    private int displayWidth;
    private int displayHeight;
    private String albumViewType;
    private int albumYear;
    private int albumMonth;
    public boolean mIJumpToBBStory = false;
    private boolean backToBBStory;
    private boolean bbStorySingleReplace = false;
    /**
     * Position in the story's clip list that a single-replace pick overwrites. It is read from the
     * intent only when bbStorySingleReplace is set, and replaceBBStoryPhoto passes it to the
     * helper.
     */
    private int bbStoryPhotoIndex = -1;
    private BBStoryAlbumBar bbStoryBar;
    private View bbStoryDesView;
    private View bbStoryHelpView;
    private ViewGroup listLayout;
    private int bbStoryType;
    private TextView emptyPromptText;
    private long templateId;
    private ViewStub bbStoryBarStub;
    private View downloadPrompt;
    private boolean fromCommunity = true;
    private boolean bbStoryPreview;
    private BBStoryAlbumHelper bbStoryHelper;
    private boolean fromBBStoryAlbum = false;
    private boolean fromTimelinePicker = false;
    /**
     * Story clips received from the intent, from saved state or from the "change_image_order"
     * message. restoreSelection rebuilds the selection sets from them, and initBBStoryPickerBar
     * loads them into the helper.
     */
    private List<FileClip> fileClips;
    private boolean showMallSelectDialog = true;
    private boolean chooseAvatar = false;
    private boolean fromPPT = false;
    private boolean stickerEditor = false;
    private Intent resultIntent;
    private AddPhotoHelper photoHelper;
    private PhotoItem clickedItem;
    private PhotoItem clickedPhoto;
    private int from;
    /**
     * Selected file paths in the order they were picked. selectedFileIds holds the matching ids
     * and mSelectedDate maps each id to its activity time; every add or remove path in this class
     * updates all three so they stay in step.
     */
    private LinkedHashSet<String> selectedFiles = new LinkedHashSet<>();
    private LinkedHashSet<Long> selectedFileIds = new LinkedHashSet<>();
    public LongSparseArray<Long> mSelectedDate = new LongSparseArray<>();
    /**
     * Ids carried over from an earlier session, either the mall's last selection or story clips.
     * Files with these ids are marked by hasLastSelected and, for PPT, disabled by photoCanEnable.
     * The set is created lazily and stays null when nothing was passed.
     */
    private LinkedHashSet<Long> lastSelectedFileIds = null;
    /**
     * Filled by putLargeViewExtras for every file sent to the large view, mapping file id to
     * activity time, and, for story type 1, to activity id. When the large view returns a new
     * selection, restoreSelectedDates and syncBBStoryFileClips read these maps to recover dates
     * and ids the returned paths lack.
     */
    private LongSparseArray<Long> photoDates = new LongSparseArray<>();
    private LongSparseArray<Long> photoActIds = new LongSparseArray<>();

    private boolean needRefresh = false;
    private boolean isPregnancy = false;
    private boolean toLargeViewIsVideo = false;

    /**
     * Id of the event topic used for the last story edit, or -1. It is saved in the instance state
     * so that finishBBStoryEdit can fetch the topic again through EventMgr if the static
     * EventConfig.mBBStoryTopic was lost.
     */
    private long tempTopicId = -1;

    @Override
    public String getPageName() {
        return ALBUM_PAGE;
    }

    private static final String ALBUM_PAGE = "Qbb_Cloud_Album";

    private static final int VIEW_STATIS = 1;
    private static final int VIEW_LIST = 2;

    private static final String KEY_MONTH = "month";
    private static final String KEY_YEAR = "year";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BID = "bid";
    private static final String KEY_SELECTED_FILES = "selected_files";
    private static final String KEY_SELECTED_FILE_IDS = "selected_files_ids";
    private static final String KEY_SELECTED_DATES = "selected_dates";
    private static final String KEY_SELECTED_FILECLIPS = "selected_fileclips";
    private static final String KEY_CURRENT_VIEW = "current_view";
    private static final String KEY_TO_LARGE_IS_VIDEO = "toLargeViewIsVideo";
    private static final String KEY_TEMP_TOPIC_ID = "tempTopicId";
    /**
     * Request codes for the photo editor started by launchEditIfSingle and the sticker editor
     * started by openStickerEditor. onActivityResult handles both before anything reaches
     * photoHelper.
     */
    private static final int REQ_CROP_NINE_PHOTO = 43707;
    private static final int REQ_STICKER_EDITOR = 0x0000FFFF;

    /**
     * Set by onKeyDown for the back key. onKeyUp only acts when this is set, so a back key-up
     * whose key-down went to another window does nothing here.
     */
    private boolean backKeyDown = false;
    private static final int REQ_VIEW_LARGE_PHOTO = 0x0000000A;

    /**
     * Copies the launch parameters into fields. The from code picks the entry point: 1 community,
     * 2 event, 3 IM, 4 mall, 5 class, 6 search, 7 timeline picker, 8 story album, 9 PPT.
     * Picker-only settings are read only when pick is 1. A null bean leaves every field at its
     * declared default.
     */
    private void applyIntentParam(AlbumIntentParam paramsBean) {
        if (paramsBean == null) {
            return;
        }
        from = paramsBean.from;
        babyId = paramsBean.babyId;
        classId = paramsBean.classId;
        onlyOneBaby = paramsBean.onlyOneBaby == 1;
        picker = paramsBean.pick == 1;
        chooseAvatar = paramsBean.chooseAvatar == 1;
        stickerEditor = paramsBean.stickerEditor == 1;
        displayWidth = paramsBean.displayWidth;
        // A missing or zero size from the caller falls back to the real screen size.
        // chooseAvatarFromCloudAlbum later receives these values.
        if (displayWidth <= 0) {
            displayWidth = BTScreenUtils.getScreenWidth(this);
        }
        displayHeight = paramsBean.displayHeight;
        if (displayHeight <= 0) {
            displayHeight = BTScreenUtils.getScreenHeight(this);
        }
        albumViewType = paramsBean.albumViewType;
        albumYear = paramsBean.albumYear;
        albumMonth = paramsBean.albumMonth;
        qbbJump = paramsBean.qbbJump == 1;
        fromSearch = from == 6;
        fromIm = from == 3;
        fromClass = from == 5;
        fromBBStoryAlbum = from == 8;
        fromTimelinePicker = from == 7;
        fromEvent = from == 2;
        fromPPT = from == 9;

        // fromMall and fromCommunity are declared true, but here they only stay true when the from
        // code matches (4 or 1). Outside picker mode the else branch forces both false, so the
        // defaults never survive onCreate.
        if (picker) {
            fromMall = from == 4;
            fromCommunity = from == 1;

            mediaType = paramsBean.mediaType;
            multiSelect = paramsBean.isMultSelect == 1;
            maxPhoto = paramsBean.maxPhoto;
            minPhoto = paramsBean.minPhoto;
            mIJumpToBBStory = paramsBean.bbstory == 1;
            checkMax = paramsBean.checkMax == 1;
            showMallSelectDialog = paramsBean.showMallSelectDialog == 1;
            // Story mode forces filterType to 1, so the list opens on photos. It also needs a
            // helper that exists before parseFileClips and setPhotoFileDataList are called, which
            // is why the helper is created first.
            if (mIJumpToBBStory) {
                BBStoryModule.getInstance().setNeedRefreshThemeList(true);
                bbStoryHelper = new BBStoryAlbumHelper();
                bbStoryPreview = (paramsBean.bbstoryPreview == 1);
                bbStorySingleReplace = (paramsBean.bbStorySingleReplace == 1);
                backToBBStory = (paramsBean.backBBStory == 1);
                bbStoryType = paramsBean.bbstoryType;
                String fileClipJson = paramsBean.fileClipJson;
                parseFileClips(fileClipJson);
                // A single-replace pick only swaps one clip, so the helper gets the whole incoming
                // list at once here with the second flag false. initBBStoryPickerBar returns early
                // in this mode and would never load it.
                if (bbStorySingleReplace) {
                    bbStoryPhotoIndex = paramsBean.bbstoryPhotoIndex;
                    bbStoryHelper.setPhotoFileDataList(fileClips, false);
                }
                templateId = paramsBean.templateId;
                filterType = 1;
            }

            // The mall returns the picker to where the user left it: year, month, media type,
            // scroll positions, view and the ids picked last time. restoreState skips its defaults
            // for mall and PPT so these values are kept.
            if (fromMall) {
                year = paramsBean.lastYear;
                month = paramsBean.lastMonth;
                filterType = paramsBean.lastMediaType;
                statusPos = paramsBean.lastStatusPos;
                albumPos = paramsBean.lastAlbumPos;
                currentView = paramsBean.lastView;
                ArrayList<String> lastSelFiles = paramsBean.lastSelectedFile;
                addLastSelectedFiles(lastSelFiles);
            }

            if (fromPPT) {
                year = paramsBean.lastYear;
                month = paramsBean.lastMonth;
                filterType = paramsBean.lastMediaType;
                statusPos = paramsBean.lastStatusPos;
                albumPos = paramsBean.lastAlbumPos;
                currentView = paramsBean.lastView;
                ArrayList<String> lastSelFiles = paramsBean.lastSelectedFile;
                addLastSelectedFiles(lastSelFiles);
            }
        } else {
            // A plain album view is never a picker. Avatar choice limits the summary to media type
            // 1, otherwise 7 is used, the same all-media value as statusType.
            fromMall = false;
            fromCommunity = false;
            if (chooseAvatar) {
                mediaType = 1;
            } else {
                mediaType = 7;
            }
        }
    }

    /**
     * Keeps only the file ids of the earlier selection, not the paths. hasLastSelected and
     * isLastSelectedFile match by id, so the same file under a different path string still counts.
     * A null or empty list leaves the set untouched.
     */
    private void addLastSelectedFiles(ArrayList<String> lastSelFiles) {
        if (ArrayUtils.isNotEmpty(lastSelFiles)) {
            if (lastSelectedFileIds == null) {
                lastSelectedFileIds = new LinkedHashSet<>();
            }
            for (int i = 0; i < lastSelFiles.size(); i++) {
                String file = lastSelFiles.get(i);
                long fileId = FileDataUtils.getFileId(file);
                lastSelectedFileIds.add(fileId);
            }
        }
    }

    /**
     * Parses the story clip list from JSON. If parsing throws, fileClips keeps its earlier value,
     * null on first use, and restoreSelection then does nothing because it skips null or empty
     * lists. An empty string skips both steps.
     */
    private void parseFileClips(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Type type = new TypeToken<List<FileClip>>() {
                }.getType();
                fileClips = GsonUtil.createGson().fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            restoreSelection(fileClips);
        }
    }

    //清空选择状态
    private void clearSelectionState(){
        // Called when the story picker switches to another baby, so files from the previous baby
        // are no longer selected or marked as picked before. Each collection is only cleared and
        // never replaced, so views holding references to it see the change.
        if(fileClips != null){
            fileClips.clear();
        }
        if(selectedFiles != null){
            selectedFiles.clear();
        }
        if(selectedFileIds != null){
            selectedFileIds.clear();
        }
        if(mSelectedDate != null){
            mSelectedDate.clear();
        }
        if(lastSelectedFileIds != null){
            lastSelectedFileIds.clear();
        }
    }

    /**
     * Rebuilds the selection from a clip list, in the clips' order, replacing whatever was
     * selected. For clips a (date t1) and b (no date) the result is selectedFiles {a, b} and
     * mSelectedDate {id(a): t1, id(b): 0}. A null or empty list keeps the current selection.
     */
    private void restoreSelection(List<FileClip> fileClips) {
        if (ArrayUtils.isNotEmpty(fileClips)) {
            if (mSelectedDate == null) {
                mSelectedDate = new LongSparseArray<>();
            }
            if (selectedFiles == null) {
                selectedFiles = new LinkedHashSet<>();
            }
            if (selectedFileIds == null) {
                selectedFileIds = new LinkedHashSet<>();
            }
            mSelectedDate.clear();
            selectedFiles.clear();
            selectedFileIds.clear();
            for (int i = 0; i < fileClips.size(); i++) {

                String file = fileClips.get(i).getFile();
                long fileId = FileDataUtils.getFileId(file);
                selectedFileIds.add(fileId);
                selectedFiles.add(file);

                Date fileDate = fileClips.get(i).getFileDate();
                if (fileDate != null) {
                    mSelectedDate.put(fileId, fileDate.getTime());
                } else {
                    mSelectedDate.put(fileId, 0L);
                }
            }
            if (lastSelectedFileIds == null) {
                lastSelectedFileIds = new LinkedHashSet<>();
            }
            // The same ids are also added to lastSelectedFileIds, skipping ids below 0 that
            // getFileId could not resolve. This set is only added to and never cleared here, so
            // repeated calls build up ids.
            for (int i = 0; i < fileClips.size(); i++) {
                String filename = fileClips.get(i).getFile();
                long fileId = FileDataUtils.getFileId(filename);
                if (fileId > -1) {
                    lastSelectedFileIds.add(fileId);
                }
            }
        }
    }

    /**
     * Listens for connectivity changes registered in onCreate and rewrites the title. Offline it
     * wraps titleText in the network-error format string, online it shows titleText itself, which
     * is why updateTitleText keeps titleText free of that wrapper.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (titleBar != null) {
                    if (!BTNetWorkUtils.networkIsAvailable(AlbumActivity.this)) {
                        titleBar.setTitleText(getResources().getString(R.string.str_net_work_error_tip, titleText));
                    } else {
                        titleBar.setTitleText(titleText);
                    }
                }
            }
        }
    }

    /**
     * Builds the screen. The order matters: intent parameters, then saved state, then return
     * parameters decide picker mode, baby, view and filter. After that the title bar, both lists
     * and the picker bar are configured from those flags, and loadInitialView starts loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        // The launch source arrives through the shared static IMediaConfig.albumFrom rather than
        // the intent. It is reset to -1 right after being read so a later album opened from
        // elsewhere does not inherit it.
        albumFrom = IMediaConfig.albumFrom;
        IMediaConfig.albumFrom = -1;
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false);
        photoHelper.setTimelineActivity(true);
        Intent intent = getIntent();
        AlbumIntentParam paramsBean = (AlbumIntentParam) intent.getParcelableExtra("album_intent_param");
        applyIntentParam(paramsBean);
        // Needs babyId, so it can only run after applyIntentParam. It chooses the pregnancy title
        // in updateTitleText and the pregnancy empty prompt.
        isPregnancy = BabyDataUtils.isPregnancy(babyId);

        registerConnectivityReceiver();
        // Thumbnail size is computed once and handed to listView below. It does not follow later
        // configuration changes within this instance.
        int[] thumbnailSize = computeThumbnailSize();
        final int thumbWidth = thumbnailSize[0];
        final int thumbHeight = thumbnailSize[1];
        setContentView(R.layout.album);
        downloadPrompt = findViewById(R.id.download_prompt);
        MonitorTextView mtv = (MonitorTextView) findViewById(R.id.tv_favorite_state);
        mtv.setBTText(getResources().getString(R.string.downloading));
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        emptyView = findViewById(R.id.empty);
        // The empty view consumes touches so taps on it do not reach the lists drawn underneath.
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        bbStoryDesView = emptyView.findViewById(R.id.tv_album_empty_bbstory_des);
        bbStoryHelpView = emptyView.findViewById(R.id.tv_album_empty_bbstory_help);
        bbStoryHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBBStoryUploadHelp();
            }
        });
        guideButton = (Button) emptyView.findViewById(R.id.tv_guide);
        guideMamiyinButton = (Button) emptyView.findViewById(R.id.tv_guide_mamiyin);
        guideMamiyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMamiYinPicker()) {
                    toMamiYinGuide();
                }
            }
        });

        setupGuideButton();
        if (isMamiYinPicker()) {
            BTViewUtils.setViewVisible(guideMamiyinButton);
        } else {
            BTViewUtils.setViewGone(guideMamiyinButton);
        }
        BTViewUtils.setViewGone(guideButton);

        // Saved state is applied after the intent so a recreated activity keeps the view, filter
        // and selection it had. applyReturnParam then runs last and can still override currentView
        // and filterType for search and return-to-story launches.
        restoreState(savedInstanceState);
        applyReturnParam(paramsBean);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (currentView == VIEW_LIST) {
                    if (listView != null) {
                        listView.toTop();
                    }
                } else {
                    if (statisListView != null) {
                        statisListView.toTop();
                    }
                }
            }
        });
        // Only the non-picker title setup adds the "more" image. Other code checks for null before
        // hiding or showing it when switching views.
        rightImage = null;
        setupTitleBar();
        bbStoryBarStub = (ViewStub) findViewById(R.id.vs_album_bbstory_picker_bar);

        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);

        // Class albums use LitAlbumListView keyed by classId; everything else uses
        // BabyAlbumListView keyed by babyId, which handleBabySwitchResult can later update.
        if (fromClass) {
            listView = new LitAlbumListView(this, classId);
        } else {
            listView = new BabyAlbumListView(this, babyId);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listLayout.addView(listView, layoutParams);
        // Local, not yet uploaded media is listed only when browsing, never while picking.
        listView.setShowLocalMedia(!picker);
        if (picker) {
            // Single-replace story picks and PPT picks open a one-photo large view on tap (see
            // onClickThumbnail) instead of toggling check marks, so selection is turned off for
            // them.
            if ((mIJumpToBBStory && bbStorySingleReplace) || (fromPPT)) {
                listView.setSelectable(false);
            } else {
                listView.setSelectable(true);
            }
        } else {
            listView.setSelectable(false);
        }
        // These modes let the list grey out items that photoCanEnable rejects, such as files
        // already in a PPT or the clip being replaced.
        if (fromPPT || fromCommunity || (mIJumpToBBStory && bbStorySingleReplace)) {
            listView.setAllowDisable(true);
        } else {
            listView.setAllowDisable(false);
        }
        listView.setThumbnailSize(thumbWidth, thumbHeight);
        listView.setOnAlbumUpdateListener(this);
        listView.setOnShowEmptyViewListener(this);
        listView.setOnShowProgressListener(this);
        listView.setAlbumListTitleUpdateListener(this);
        listView.setOnClickThumbnailListener(this);
        listView.setOnSelectedListener(this);
        // initHelper runs after every listener is attached so the helper can report back from its
        // first callback.
        listView.initHelper();
        listView.setActivity(this);
        statisListView = (AlbumStatisListView) findViewById(R.id.album_list);
        // The summary shows its tag entry only for the story album entry and for jump launches,
        // which may also target the tag page through handleJumpTarget.
        boolean showTagItem = fromBBStoryAlbum || qbbJump;
        statisListView.setNeedShowTagItem(showTagItem);
        statisListView.setIsJumpBBStory(mIJumpToBBStory);
        statisListView.setBackToBBStory(backToBBStory);
        statisListView.setBBStorySingleReplace(bbStorySingleReplace);
        statisListView.setIsFromMall(fromMall);
        statisListView.setIsFromPPT(fromPPT);
        statisListView.setIsFromClass(fromClass);
        statisListView.setIsFromChooseAvatar(chooseAvatar);
        statisListView.setProgress(progressView);
        statisListView.setLastSelectPos(statusPos);
        statisListView.setMediaType(mediaType);
        if (chooseAvatar) {
            statisListView.showLastUpload(false);
        } else {
            statisListView.showLastUpload(!picker);
        }
        statisListView.setBabyId(babyId);
        statisListView.setClassId(classId);
        statisListView.setOnShowEmptyViewListener(this);
        statisListView.setOnBrowserToListener(this);
        statisListView.initHelper();
        statisListView.setActivity(this);
        // The empty view starts hidden; the lists show it later through showEmptyView when loading
        // finds nothing or fails.
        showEmptyViewState(false, false);

        pickerBar = findViewById(R.id.picker_bar);
        selectedOkText = (TextView) pickerBar.findViewById(R.id.selected_photo_ok);
        selectedOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        selectedPreviewText = (TextView) pickerBar.findViewById(R.id.selected_photo_preview);
        selectedPreviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedPreview();
            }
        });

        // The bottom bar with confirm and preview is only for multi-select pickers. Single-select
        // pickers return on the first tap in onSelected, and story mode hides this bar in favour
        // of its own.
        if (picker && multiSelect) {
            pickerBar.setVisibility(View.VISIBLE);
            updateSelectedText();
        } else {
            pickerBar.setVisibility(View.GONE);
        }

        updateTitleText(year, month, filterType, false);
        setupLeftItem();

        // Runs last because it may show either list, open the baby chooser or finish the activity,
        // and each of these needs the views and flags set above.
        loadInitialView();

    }

    /**
     * Decides what appears first. A mall or community picker without a baby opens the baby chooser
     * but still continues below. Story mode shows its bar once the album has photos. A jump launch
     * validates the baby before routing, a restored list view reopens where it was, and anything
     * else shows the summary.
     */
    private void loadInitialView() {
        if ((fromMall || fromCommunity) && babyId <= 0) {
            selectBaby();
        }
        if (mIJumpToBBStory) {
            if (BTEngine.singleton().getActivityMgr().getPhotoNum(babyId) > 0) {
                initBBStoryPickerBar(false);
            }
            if (statisListView != null) {
                statisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
            }
        }
        // A jump needs an existing baby with a relationship set; otherwise a tip is shown and the
        // activity closes before any list loads.
        if (qbbJump) {
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            if (baby == null) {
                CommonUI.showTipInfo(this, R.string.str_baby_not_exist, 0);
                finish();
            } else if (baby.getRelationship() == null) {
                CommonUI.showTipInfo(this, R.string.str_complete_relationship_first, 0);
                finish();
            } else {
                handleJumpTarget(albumViewType, albumYear, albumMonth);
            }
        } else if (currentView == VIEW_LIST) {
            if (statisListView != null) {
                statisListView.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
            // Reopens the list with the restored year, month and filter. The scope string tells
            // the list whether it shows class or baby records.
            listView.onStart(year, month, filterType, 0L, fromClass ? "class" : "baby");
        } else {
            showStatisView();
        }
    }

    /**
     * Builds the title bar buttons. Pickers get a right-hand cancel text whose exit depends on
     * whether anything is selected and on story state. Browsers get a back image plus, except for
     * avatar choice and search, a "more" image whose dialog depends on the album type and the
     * user's right on the baby.
     */
    private void setupTitleBar() {
        if (picker) {
            DWViewUtils.setTitleBarLeftBg(titleBar.addRightText(R.string.cancel, 0));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    // With files selected, story mode returns result 2748 when going back to the
                    // story screen or when a story topic, post tag or story state asks for it,
                    // then always finishes. The mall asks before dropping the picks, and other
                    // pickers just finish.
                    if (selectedFiles != null && !selectedFiles.isEmpty()) {
                        if (mIJumpToBBStory) {
                            if (backToBBStory) {
                                setResult(2748);
                            } else {
                                EventTopic bbStoryTopic = EventConfig.mBBStoryTopic;
                                if (bbStoryTopic != null && bbStoryTopic.getAction() != null && bbStoryTopic.getAction().intValue() == 11) {
                                    setResult(2748);
                                }
                                PostTag postTag = CommunityNewTopicActivity.mBBStoryPostTag;
                                if (postTag != null && postTag.getBbStoryTemplateSampleInfo() != null) {
                                    setResult(2748);
                                }
                                if (BBStoryState.currentFrom == 1) {
                                    setResult(2748);
                                }
                            }
                            finish();
                        } else if (fromMall) {
                            cancelPicker();
                        } else {
                            finish();
                        }
                    } else {
                        EventTopic bbStoryTopic = EventConfig.mBBStoryTopic;
                        PostTag postTag = CommunityNewTopicActivity.mBBStoryPostTag;
                        if (bbStoryTopic != null && bbStoryTopic.getTid() != null && bbStoryTopic.getAction() != null && bbStoryTopic.getAction().intValue() == 11 && bbStoryTopic.getBbStoryTemplateSampleInfo() != null) {
                            setResult(2748);
                            finish();
                        } else if (postTag != null && postTag.getBbStoryTemplateSampleInfo() != null) {
                            setResult(2748);
                            finish();
                        } else if (BBStoryState.currentFrom == 1) {
                            setResult(2748);
                            finish();
                        } else {
                            returnCancelled();
                        }
                    }

                }
            });

        } else {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    handleBackPressed();
                }
            });

            // Class albums always get the add dialog. For babies, rights 0 and 1 get the full more
            // dialog; any other right only gets the print entry, and only while the print switch
            // is on.
            if (!chooseAvatar && !fromSearch) {
                if (fromClass) {
                    titleBar.removeRight();
                    rightImage = titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                    titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v) {
                            if (fromClass) {
                                showAddDialog(false);
                            } else {
                                showMoreDialog();
                            }
                        }
                    });
                } else {
                    int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId));
                    boolean albumPrintSwitch = AIFSwitch.getInstance().getBoolean("client_cloud_album_print_url", true);
                    if (right != 1 && right != 0) {
                        // 其他权限  更多 打印url
                        if (albumPrintSwitch) {
                            titleBar.removeRight();
                            rightImage = titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                                @Override
                                public void onRightItemClick(View v) {
                                    showImportDialog();
                                }
                            });
                        }
                    } else {
                        //  更多
                        titleBar.removeRight();
                        rightImage = titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                            @Override
                            public void onRightItemClick(View v) {
                                if (fromClass) {
                                    showAddDialog(false);
                                } else {
                                    showMoreDialog();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Applied after restoreState, so its values win. A search launch always opens the list,
     * filtered by the intent's mediaType. Returning to a story restores the caller's last view and
     * media type. A null bean leaves currentView as it was but keeps the forced list view for
     * search.
     */
    private void applyReturnParam(AlbumIntentParam intentBean) {
        if (fromSearch) {
            currentView = VIEW_LIST;
            if (intentBean != null) {
                filterType = intentBean.mediaType;
            }
        }
        if (mIJumpToBBStory && backToBBStory) {
            if (intentBean != null) {
                currentView = intentBean.lastView;
                filterType = intentBean.mediaType;
            }
        }
    }

    /**
     * With a bundle, restores year, month, filter, view and large-view kind. For pickers it also
     * restores baby and selection, rebuilding dates from the flattened string list saved by
     * onSaveInstanceState. Without a bundle, mall and PPT keep the last position from the intent
     * and others start on all media (7).
     */
    private void restoreState(Bundle state) {
        if (state != null) {
            month = state.getInt(KEY_MONTH, 0);
            year = state.getInt(KEY_YEAR, 0);
            filterType = state.getInt(KEY_TYPE, 7);
            toLargeViewIsVideo = state.getBoolean(KEY_TO_LARGE_IS_VIDEO, false);
            currentView = state.getInt(KEY_CURRENT_VIEW, VIEW_STATIS);
            if (picker) {
                babyId = state.getLong(KEY_BID, babyId);
                selectedFiles = (LinkedHashSet<String>) state.getSerializable(KEY_SELECTED_FILES);
                selectedFileIds = (LinkedHashSet<Long>) state.getSerializable(KEY_SELECTED_FILE_IDS);
                fileClips = (List<FileClip>) state.getSerializable(KEY_SELECTED_FILECLIPS);
                ArrayList<String> selectedDates = state.getStringArrayList(KEY_SELECTED_DATES);
                // If the selected paths were missing from the bundle, both sets are recreated
                // empty together, so selectedFileIds never keeps a stale set while the paths are
                // empty.
                if (selectedFiles == null) {
                    selectedFiles = new LinkedHashSet<>();
                    selectedFileIds = new LinkedHashSet<>();
                }
                mSelectedDate = AlbumUtil.initSelectingDate(selectedFileIds, selectedDates);
            }
            tempTopicId = state.getLong(KEY_TEMP_TOPIC_ID);
        } else {
            if (!fromMall && !fromPPT) {
                month = 0;
                year = 0;
                filterType = 7;
            }
        }
    }

    /**
     * The guide button on the empty view opens the guide page for mall pickers. Otherwise it opens
     * the add dialog for classes or imports from the gallery for babies, recording the target in
     * LocalGalleryRecord and IMediaConfig statics that the import flow reads.
     */
    private void setupGuideButton() {
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMamiYinPicker()) {
                    toMamiYinGuide();
                } else {
                    if (fromClass) {
                        showAddDialog(true);
                    } else {
                        if (photoHelper != null) {
                            photoHelper.importMediaFromGallery(99, babyId, true, true, true);
                            logAddRecord("Photo_Video");
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromClass ? classId : babyId;
                            if (fromClass) {
                                IMediaConfig.type = 2;
                                IMediaConfig.classId = classId;
                                LocalGalleryRecord.type = 2;
                            } else {
                                IMediaConfig.type = 1;
                                IMediaConfig.babyId = babyId;
                                if (!BabyDataUtils.isPregnancy(babyId)) {
                                    LocalGalleryRecord.type = 1;
                                } else {
                                    LocalGalleryRecord.type = 3;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Squares thumbnails from the shorter screen side divided by the column count, falling back to
     * 4 columns and capping at 240 px. A 1080 by 2340 screen with 4 columns gives 1080 / 4 = 270,
     * capped to 240; a 720-wide screen gives 180.
     */
    private int[] computeThumbnailSize() {
        int width = BTScreenUtils.getScreenWidth(this);
        int height = BTScreenUtils.getScreenHeight(this);
        int screenSize = width;
        if (screenSize > height) {
            screenSize = height;
        }
        int columnNum = getResources().getInteger(R.integer.album_thumbnial_column);
        if (columnNum <= 0) {
            columnNum = 4;
        }
        int thumbSize = screenSize / columnNum;
        if (thumbSize > 240) {
            thumbSize = 240;
        }
        return new int[]{thumbSize, thumbSize};
    }

    /**
     * Shows the summary and hides the list. Only mall pickers get the header with the guide entry,
     * and onStart(0, 0, -1, -1) loads the summary with no year, month or position preset.
     */
    private void showStatisView() {
        if (statisListView != null) {
            statisListView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
        if (isMamiYinPicker()) {
            statisListView.setNeedHeadView(true);
        } else {
            statisListView.setNeedHeadView(false);
        }
        statisListView.onStart(0, 0, -1, -1);
    }

    /**
     * Creates and updates the story bar. The ViewStub is inflated once and then set to null, since
     * a stub can only inflate once. The bar is "enough" when the album holds at least minPhoto
     * photos, and a negative count counts as enough. Unless forceUpdate is set, nothing happens
     * once the bar is set up and its enough state is unchanged.
     */
    public void initBBStoryPickerBar(boolean forceUpdate) {
        if (bbStorySingleReplace){
            return;
        }
        final int pb = getResources().getDimensionPixelOffset(R.dimen.album_bbstory_picker_bar_height_no_shadow);
        if (bbStoryBar == null && bbStoryBarStub != null) {
            bbStoryBar = (BBStoryAlbumBar) bbStoryBarStub.inflate();
            bbStoryBarStub = null;
        }
        if (bbStoryBar == null) {
            return;
        }
        bbStoryHelper.bindBBStoryAlbumBar(bbStoryBar);

        int albumNum = BTEngine.singleton().getActivityMgr().getPhotoNum(babyId);
        boolean isuplaodEnough = true;
        if(albumNum >= 0){
            isuplaodEnough = albumNum < minPhoto ? false : true;
        }
        bbStoryBar.setMinAndMaxPhotoCount(minPhoto, maxPhoto);
        bbStoryBar.setFromBBStoryMain(backToBBStory);

        // For example, with minPhoto 3 and 2 photos in the album, the first call marks the bar not
        // enough and continues. A later call with the same count returns here, while a baby switch
        // passes forceUpdate so the bar is rebuilt even if the state matches.
        if ((!forceUpdate) && bbStoryBar.isHasInit() && (bbStoryBar.isEnough() == isuplaodEnough)) {
            return;
        }
        bbStoryBar.setIsEnough(isuplaodEnough);
        bbStoryBar.setHasInit(true);
        bbStoryBar.setPhotoNum(albumNum);
        bbStoryBar.setHelpViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBBStoryUploadHelp();
            }
        });

        // Too few photos but some uploaded keeps the bar up and pads the list by the bar height so
        // the last row is not hidden. Enough photos with nothing selected, or an empty album,
        // removes the padding and hides the bar until the first pick.
        if ((!isuplaodEnough) && (albumNum > 0)) {
            listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(), listLayout.getPaddingRight(), pb);
            listLayout.setLayoutParams(listLayout.getLayoutParams());
        } else if (((isuplaodEnough) && (selectedFiles.isEmpty())) || ((!isuplaodEnough) && (albumNum == 0))) {
            listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(), listLayout.getPaddingRight(), 0);
            listLayout.requestLayout();
            BTViewUtils.setViewGone(bbStoryBar);
        }

        // Slides the bar in or out as the chosen count goes from 0 to 1 or back to 0. Each handler
        // first cancels a running slide so the two never overlap. The list padding is added after
        // the slide in finishes but removed before the slide out starts.
        bbStoryBar.setOnChosenCountChange(new BBStoryAlbumBar.OnChosenCountChange() {
            TranslateAnimation ta;

            @Override
            public void onCountToOne() {
                if (ta != null && !ta.hasEnded()) {
                    ta.cancel();
                }

                BTViewUtils.setViewVisible(bbStoryBar);
                //上进入
                ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                );
                ta.setDuration(150);
                ta.setInterpolator(new LinearInterpolator());
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bbStoryBar.clearAnimation();
                        listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(), listLayout.getPaddingRight(), pb);
                        listLayout.requestLayout();
                        BTViewUtils.setViewVisible(bbStoryBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bbStoryBar.startAnimation(ta);
            }

            @Override
            public void onCountToZero() {
                if (ta != null && !ta.hasEnded()) {
                    ta.cancel();
                }
                listLayout.setPadding(listLayout.getPaddingLeft(), listLayout.getPaddingTop(), listLayout.getPaddingRight(), 0);
                listLayout.requestLayout();

                //下退出
                ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                );
                ta.setDuration(150);
                // Fill-after keeps the bar at its off-screen end position until the end callback
                // hides it, so it does not flash back for a frame. The start is posted to the main
                // handler so it runs after the padding change is laid out.
                ta.setFillEnabled(true);
                ta.setFillAfter(true);
                ta.setInterpolator(new LinearInterpolator());
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bbStoryBar.clearAnimation();
                        BTViewUtils.setViewGone(bbStoryBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bbStoryBar.startAnimation(ta);
                    }
                });
            }
        });

        // The story bar replaces the generic picker bar, so both are never shown together.
        if (pickerBar != null) {
            BTViewUtils.setViewGone(pickerBar);
        }

        // The helper is cleared and reloaded from fileClips so the bar shows the incoming clips in
        // their given order.
        bbStoryHelper.clearPhotoFileData(true);
        if (ArrayUtils.isNotEmpty(fileClips)) {
            bbStoryHelper.setPhotoFileDataList(fileClips, true);
        }
        bbStoryBar.setOnItemChangeListener(new BBStoryAlbumBar.OnItemChangeListener() {
            @Override
            public void onItemClick(int position) {

                // Removing a thumbnail in the bar also removes that file from the selection sets
                // and dates and refreshes both lists. An empty path from the helper means nothing
                // was removed, so the call stops there.
                String file = bbStoryHelper.removePhotoByIndex(position);
                long fileId = FileDataUtils.getFileId(file);
                if (TextUtils.isEmpty(file)){
                    return;
                }
                if (selectedFiles == null) {
                    return;
                }
                removeSelectedFile(file, fileId);
                mSelectedDate.remove(fileId);
                if (listView != null) {
                    listView.notifyDataChanged();
                }
                if (statisListView != null) {
                    statisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
                }

            }

            // After the bar swaps two clips, the selection is rebuilt from the helper's new order
            // so selectedFiles keeps the same order as the story.
            @Override
            public void onExchange(int begin, int end) {
                restoreSelection(bbStoryHelper.getAllFileClips());
            }
        });
        bbStoryBar.setOnMakeBtnClickListener(this::onMakeButtonClick);
    }

    private void onMakeButtonClick(View v) {
        finishBBStoryEdit();
    }

    /**
     * Hands the chosen clips to the story editor. Going back to the story screen returns the clips
     * as the result. Otherwise an event topic, with tempTopicId as a fallback, or a community post
     * tag decides the extra arguments, and a plain edit is started when neither applies. All
     * starts use REQUEST_CODE_TO_BBSTORY_EDIT, whose result handleSelectionResult forwards.
     */
    private void finishBBStoryEdit() {
        if (bbStoryHelper == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            boolean isFirstFrameChanged = bbStoryHelper.isFirstFrameChanged();
            List<FileClip> allFileClips = bbStoryHelper.getAllFileClips();
            if (backToBBStory) {
                Intent backIntent = BBStoryModule.buildIntent(this, allFileClips, false, babyId,
                        templateId, isFirstFrameChanged, bbStoryType);
                setResult(RESULT_OK, backIntent);
                finish();
            } else {
                PostTag postTag = CommunityNewTopicActivity.mBBStoryPostTag;
                EventTopic eventTopic = EventConfig.mBBStoryTopic;
                if (eventTopic == null && tempTopicId > 0) {
                    eventTopic = EventMgr.getInstance().getEventTopic(tempTopicId);
                    EventConfig.mBBStoryTopic = eventTopic;
                }

                // An event topic without a tid, without action 11 or without sample info ends the
                // call here. Nothing is started and the activity stays open, and the post-tag
                // branch is not tried.
                if (eventTopic != null) {
                    Long tid = eventTopic.getTid();
                    if (tid == null) {
                        return;
                    }
                    if (eventTopic.getAction() == null || eventTopic.getAction().intValue() != 11) {
                        return;
                    }
                    EventMVTemplateInfo bbStoryTemplateSampleInfo = eventTopic.getBbStoryTemplateSampleInfo();
                    if (bbStoryTemplateSampleInfo == null) {
                        return;
                    }
                    tempTopicId = tid;
                    // Display type null or 0 maps to template type 2; any other value maps to 1.
                    // For example, display type 3 gives 1. The argument after it is 1 for an event
                    // topic and 2 for a post tag.
                    int tempType = (bbStoryTemplateSampleInfo.getDisplayType() == null ? 0 : bbStoryTemplateSampleInfo.getDisplayType().intValue()) == 0 ? 2 : 1;
                    Intent nextIntent = BBStoryModule.buildIntent(this, allFileClips, bbStoryPreview, babyId,
                            templateId, isFirstFrameChanged, bbStoryType, tempType, 1, tid.longValue());
                    startActivityForResult(nextIntent, CommonUI.REQUEST_CODE_TO_BBSTORY_EDIT);

                } else if (postTag != null && postTag.getTid() != null
                        && postTag.getBbStoryTemplateSampleInfo() != null) {
                    Long tid = postTag.getTid();
                    TemplateSampleInfo bbStoryTemplateSampleInfo = postTag.getBbStoryTemplateSampleInfo();
                    int tempType = (bbStoryTemplateSampleInfo.getDisplayType() == null ? 0 : bbStoryTemplateSampleInfo.getDisplayType().intValue()) == 0 ? 2 : 1;
                    Intent nextIntent = BBStoryModule.buildIntent(this, allFileClips, bbStoryPreview, babyId,
                            templateId, isFirstFrameChanged, bbStoryType, tempType, 2, tid.longValue());
                    startActivityForResult(nextIntent, CommonUI.REQUEST_CODE_TO_BBSTORY_EDIT);

                } else {
                    tempTopicId = -1;
                    Intent nextIntent = BBStoryModule.buildIntent(this, allFileClips, bbStoryPreview, babyId,
                            templateId, isFirstFrameChanged, bbStoryType);
                    startActivityForResult(nextIntent, CommonUI.REQUEST_CODE_TO_BBSTORY_EDIT);
                }

            }


        }
    }

    /**
     * Back is consumed on key-down and handled on key-up, so the checks below run once per full
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In the summary, a picker with a selection in story mode (not returning to the story
        // screen) asks before discarding when a story topic with action 11 or a post tag with
        // sample info is active. Other cases use handleBackPressed, and a picker with nothing
        // picked cancels. In the list, back returns to the summary, or closes for search.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            if (currentView == VIEW_STATIS) {
                if (picker) {
                    if (selectedFiles != null && !selectedFiles.isEmpty()) {
                        if (mIJumpToBBStory) {
                            if (backToBBStory) {
                                setResult(2748);
                                finish();
                            } else {
                                EventTopic bbStoryTopic = EventConfig.mBBStoryTopic;
                                PostTag postTag = CommunityNewTopicActivity.mBBStoryPostTag;
                                if (bbStoryTopic != null && bbStoryTopic.getAction() != null && bbStoryTopic.getAction().intValue() == 11) {
                                    showCancelDialog(false, R.string.str_mall_customize_photo_cancel_prompt_2);
                                } else {
                                    if (postTag != null && postTag.getBbStoryTemplateSampleInfo() != null) {
                                        showCancelDialog(false, R.string.str_mall_customize_photo_cancel_prompt_2);
                                    } else {
                                        handleBackPressed();
                                    }
                                }
                            }
                        } else {
                            handleBackPressed();
                        }
                    } else {
                        returnCancelled();
                    }
                } else {
                    handleBackPressed();
                }
            } else {
                if (fromSearch) {
                    finish();
                } else {
                    switchToStatisView();
                }
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Saves the mall scroll and view position unless in story mode, then cancels.
     * saveMallLastSelection itself returns unless fromMall, so other pickers only get the cancel
     * result.
     */
    private void returnCancelled() {
        if (!mIJumpToBBStory) {
            saveMallLastSelection(babyId, currentView, listView.getYear(), listView.getMonth(),
                    listView.getType(), statisListView.getListFirstVisibleItem(),
                    listView.getListFirstVisibleItem());
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void cancelPicker() {
        showCancelDialog(false, 0);
    }

    /**
     * Shows the discard prompt. A resource id above 0 is used as is; 0 gives the default prompt
     * filled with the current selection count. Every caller in this class passes false, so
     * confirming runs returnCancelled; declining keeps the activity open.
     */
    private void showCancelDialog(final boolean finishWithEventResult, int promptResId) {
        String prompt = promptResId > 0 ? getResources().getString(promptResId)
                : getResources().getString(R.string.str_mall_customize_photo_cancel_prompt, selectedFiles.size());
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (finishWithEventResult) {
                            setResult(2748);
                            finish();
                        } else {
                            returnCancelled();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * Mall pickers get the guide button and the header in the summary instead of the import guide.
     */
    private boolean isMamiYinPicker() {
        return picker && fromMall;
    }

    public boolean isPicker() {
        return picker;
    }

    /**
     * Both guide pages open in the Help web view with the same action value and differ only in the
     * page they load.
     */
    public void toBBStoryUploadHelp() {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.album.example/common/staticPage/uploadPicBbs");
        intent.putExtra("webview_action", 1015);
        startActivity(intent);

    }

    public void toMamiYinGuide() {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", "https://www.album.example/common/staticPage/uploadPicInfo");
        intent.putExtra("webview_action", 1015);
        startActivity(intent);
    }

    /**
     * Offered when the user's right on the baby is neither 0 nor 1, so the only action besides
     * cancel is printing.
     */
    private void showImportDialog() {
        String title = getString(R.string.str_prompt);
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withTitle(title)
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_PRINT_PHOTO, IListDialogConst.S_TYPE_CANCEL)
                .withValues(getResources().getStringArray(R.array.import_media_4))
                .build();
        DWDialog.showListDialogV2(this, listDialogConfig,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int aType) {
                        if (aType == IListDialogConst.S_TYPE_PRINT_PHOTO) {
                            openPrintUrl();
                        }
                    }
                });
    }

    /**
     * The types and the string array are chosen with the same switch value so each label lines up
     * with its type. Turning printing off drops both the print type and its label.
     */
    private void showMoreDialog() {
        boolean albumPrintSwitch = AIFSwitch.getInstance().getBoolean("client_cloud_album_print_url", true);

        String title = getString(R.string.str_prompt);
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withTitle(title)
                .withCanCancel(true)
                .withTypes(albumPrintSwitch ?
                        new int[]{IListDialogConst.S_TYPE_ADD_PHOTO_OR_VIDEO, IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_PRINT_PHOTO, IListDialogConst.S_TYPE_CANCEL} :
                        new int[]{IListDialogConst.S_TYPE_ADD_PHOTO_OR_VIDEO, IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_CANCEL})
                .withValues(getResources().getStringArray(albumPrintSwitch ? R.array.import_media_6 : R.array.import_media_7))
                .build();
        DWDialog.showListDialogV2(this, listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int aType) {
                switch (aType) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO:
                        if (photoHelper != null) {
                            photoHelper.setCurrentBid(babyId);
                            photoHelper.takePhotoAndVideo(20, true, true, true);
                            logAddRecord("Shoot");
                        }
                        break;
                    case IListDialogConst.S_TYPE_ADD_PHOTO_OR_VIDEO:
                        if (photoHelper != null) {
                            // Class albums pass false as the last import flag, baby albums true.
                            // The statics set below tell the shared gallery record whether the
                            // import targets a class (2), a baby (1) or a pregnancy (3).
                            photoHelper.importMediaFromGallery(99, babyId, true, true, !fromClass);
                            logAddRecord("Photo_Video");
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromClass ? classId : babyId;
                            if (fromClass) {
                                IMediaConfig.type = 2;
                                IMediaConfig.classId = classId;
                                LocalGalleryRecord.type = 2;
                            } else {
                                IMediaConfig.type = 1;
                                IMediaConfig.babyId = babyId;
                                if (!BabyDataUtils.isPregnancy(babyId)) {
                                    LocalGalleryRecord.type = 1;
                                } else {
                                    LocalGalleryRecord.type = 3;
                                }
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_PRINT_PHOTO:
                        if (albumPrintSwitch) {
                            openPrintUrl();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Printing is offered only for baby albums opened from the title bar. The class guide and
     * every class album get photo and video import alone, with labels chosen from the matching
     * array.
     */
    private void showAddDialog(boolean isGuide) {
        boolean albumPrintSwitch = !fromClass && !isGuide
                && AIFSwitch.getInstance().getBoolean("client_cloud_album_print_url", true);
        String title = getString(R.string.str_prompt);
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withTitle(title)
                .withCanCancel(true)
                .withTypes(albumPrintSwitch ? new int[]{IListDialogConst.S_TYPE_ADD_PHOTO, IListDialogConst.S_TYPE_ADD_VIDEO, IListDialogConst.S_TYPE_PRINT_PHOTO, IListDialogConst.S_TYPE_CANCEL} :
                        new int[]{IListDialogConst.S_TYPE_ADD_PHOTO, IListDialogConst.S_TYPE_ADD_VIDEO, IListDialogConst.S_TYPE_CANCEL})
                .withValues(getResources().getStringArray(albumPrintSwitch ? R.array.import_media_3 : R.array.import_media_5))
                .build();
        DWDialog.showListDialogV2(this, listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int aType) {
                switch (aType) {
                    case IListDialogConst.S_TYPE_ADD_VIDEO:
                        if (photoHelper != null) {
                            photoHelper.selectVideoFromGallery(babyId, true, true, true, false);
                            LocalGalleryRecord.enter = true;
                            LocalGalleryRecord.id = fromClass ? classId : babyId;
                            if (fromClass) {
                                IMediaConfig.type = 2;
                                IMediaConfig.classId = classId;
                                LocalGalleryRecord.type = 2;
                            } else {
                                IMediaConfig.type = 1;
                                IMediaConfig.babyId = babyId;
                                if (!BabyDataUtils.isPregnancy(babyId)) {
                                    LocalGalleryRecord.type = 1;
                                } else {
                                    LocalGalleryRecord.type = 3;
                                }
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_ADD_PHOTO:
                        if (photoHelper != null) {
                            photoHelper.importPhotoFromGallery(99, babyId, true, true, !fromClass, false);
                            LocalGalleryRecord.enter=true;
                            LocalGalleryRecord.id = fromClass ? classId : babyId;
                            if (fromClass) {
                                IMediaConfig.type = 2;
                                IMediaConfig.classId = classId;
                                LocalGalleryRecord.type = 2;
                            } else {
                                IMediaConfig.type = 1;
                                IMediaConfig.babyId = babyId;
                                if (!BabyDataUtils.isPregnancy(babyId)) {
                                    LocalGalleryRecord.type = 1;
                                } else {
                                    LocalGalleryRecord.type = 3;
                                }
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_PRINT_PHOTO:
                        if (albumPrintSwitch) {
                            openPrintUrl();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens the print address kept in ConfigSp through onQbb6Click and logs a "Printing" event for
     * this page.
     */
    private void openPrintUrl() {
        onQbb6Click(ConfigSp.getInstance().getMamiyinQbburl());
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Printing", null, null);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity instance.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Releases the helper, the receiver and both lists. The date maps are also cleared and set to
     * null, so they must not be read after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        unregisterConnectivityReceiver();

        if (listView != null) {
            listView.onDestroy();
        }
        if (statisListView != null) {
            statisListView.onDestroy();
        }

        if (photoDates != null) {
            photoDates.clear();
            photoDates = null;
        }
        if (photoActIds != null) {
            photoActIds.clear();
            photoActIds = null;
        }
    }

    /**
     * Only the visible list is resumed or paused; the hidden one was already stopped when the view
     * switched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentView == VIEW_LIST) {
            if (listView != null) {
                listView.onResume();
            }
        } else {
            if (statisListView != null) {
                statisListView.onResume();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (currentView == VIEW_LIST) {
            if (listView != null) {
                listView.onPause();
            }
        } else {
            if (statisListView != null) {
                statisListView.onPause();
            }
        }
    }

    /**
     * Saves the view, filter, baby and selection. Dates are flattened into a string list through
     * covert2LinkedList in selectedFileIds order. Story clips are saved from the helper, so
     * restoreState gets the current order, not the order from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TEMP_TOPIC_ID, tempTopicId);
        outState.putBoolean("updated", updated);
        outState.putInt(KEY_CURRENT_VIEW, currentView);
        outState.putLong(KEY_BID, babyId);
        outState.putInt(KEY_MONTH, month);
        outState.putInt(KEY_YEAR, year);
        outState.putInt(KEY_TYPE, filterType);
        outState.putSerializable(KEY_SELECTED_FILES, selectedFiles);
        outState.putSerializable(KEY_SELECTED_FILE_IDS, selectedFileIds);
        outState.putStringArrayList(KEY_SELECTED_DATES, AlbumUtil.covert2LinkedList(selectedFileIds, mSelectedDate));
        outState.putBoolean(KEY_TO_LARGE_IS_VIDEO, toLargeViewIsVideo);
        if (bbStoryHelper != null && bbStoryHelper.getAllFileClips() != null) {
            outState.putSerializable(KEY_SELECTED_FILECLIPS, (Serializable) bbStoryHelper.getAllFileClips());
        }
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Runs after onCreate, which already read the bundle in restoreState. Here only the topic id,
     * the photo helper's state and the updated flag are restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempTopicId=savedInstanceState.getLong(KEY_TEMP_TOPIC_ID);
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
        updated = savedInstanceState.getBoolean("updated", false);
    }

    /**
     * Handles the photo editor started by launchEditIfSingle, using the caller's intent kept in
     * resultIntent. For 204 the original path goes back as a one-item "file_name" list under
     * RESULT_OK. For an edit, result -1000 carries the saved path as a single string plus the
     * output width and height. Without resultIntent nothing happens.
     */
    private void handleCropResult(int resultCode, Intent data) {
        int result = RESULT_OK;
        // 204: the original photo was kept instead of the edited one
        if ((resultCode == RESULT_OK || resultCode == 204) && data != null) {
            String originPath = data.getStringExtra("original_fileData");
            String savedPath = data.getStringExtra("saved_path");
            int width = data.getIntExtra("out_width", 0);
            int height = data.getIntExtra("out_height", 0);
            if (resultIntent != null) {
                if (resultCode == 204) {
                    ArrayList<String> fileNames = new ArrayList<>();
                    fileNames.add(originPath);
                    resultIntent.putStringArrayListExtra("file_name", fileNames);
                } else {
                    result = -1000;
                    resultIntent.putExtra("width", width);
                    resultIntent.putExtra("height", height);
                    resultIntent.putExtra("file_name", savedPath);
                }
                resultIntent.putExtra("multi_sel", multiSelect);
                setResult(result, resultIntent);
                finish();
                resultIntent = null;
            }
        }
    }

    /**
     * Forwards the story editor's outcome: RESULT_OK passes its data back to our caller and 2748
     * is passed on unchanged, both closing this activity. Any other code keeps the picker open.
     */
    private void handleSelectionResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 2748) {
            setResult(2748);
            finish();
        }
    }

    /**
     * The large view returns the full selection as paths, so the ids are recomputed from them. A
     * null list keeps the current selection, and its dates are handled separately by
     * restoreSelectedDates.
     */
    private void replaceSelectedFiles(ArrayList<String> picList) {
        if (picList != null) {
            selectedFiles = new LinkedHashSet<>(picList);
            selectedFileIds = new LinkedHashSet<>();
            for (String path : picList) {
                selectedFileIds.add(FileDataUtils.getFileId(path));
            }
        }
    }

    /**
     * Fills in dates for the selected ids from photoDates, which putLargeViewExtras filled when
     * the large view opened. Ids of -1 are skipped. Entries for files no longer selected are left
     * in mSelectedDate.
     */
    private void restoreSelectedDates() {
        if (selectedFiles == null) {
            selectedFiles = new LinkedHashSet<>();
            selectedFileIds = new LinkedHashSet<>();
        }
        if (!selectedFileIds.isEmpty()) {
            Object[] objects = selectedFileIds.toArray();
            for (Object obj : objects) {
                long fid = V.toLong((Long) obj, -1L);
                if (fid > -1) {
                    try {
                        long date = V.toLong(photoDates.get(fid));
                        mSelectedDate.put(fid, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the story clip list from the current selection order. A date missing from
     * mSelectedDate falls back to now. For story type 1, a clip with a known activity id gets its
     * first-time text; otherwise an existing helper clip with the same file id is reused, and when
     * several match the last one wins.
     */
    private void syncBBStoryFileClips() {
        if (!mIJumpToBBStory) {
            return;
        }
        if (bbStoryHelper == null) {
            return;
        }
        List<FileClip> fileClipList = new ArrayList<>();
        if (selectedFiles!=null && mSelectedDate!=null) {
            Object[] objects = selectedFiles.toArray();
            for (Object obj : objects) {
                long fid = FileDataUtils.getFileId((String) obj);
                FileClip fileClip = new FileClip();
                fileClip.setBid(babyId);
                fileClip.setFile((String) obj);
                long date = V.toLong(mSelectedDate.get(fid), System.currentTimeMillis());
                fileClip.setFileDate(new Date(date));
                if (bbStoryType == 1) {

                    long actId = V.toLong(photoActIds.get(fid), -1L);
                    if (actId > 0) {
                        AlbumUtil.dealFirstTimeText(this, fileClip, actId);
                    }else {
                        List<FileClip> allFileClips = bbStoryHelper.getAllFileClips();
                        if (allFileClips != null) {
                            for (int i = 0; i < allFileClips.size(); i++) {
                                if (FileDataUtils.getFileId(allFileClips.get(i).getFile()) == fid) {
                                    fileClip = allFileClips.get(i);
                                }
                            }
                        }
                    }

                }
                fileClipList.add(fileClip);
            }
        }
        if (bbStoryHelper != null) {
            bbStoryHelper.setPhotoFileDataList(fileClipList,true);
        }
    }


    /**
     * Handles the large view. Single-replace story picks replace one clip and go on to the editor.
     * PPT returns the tapped item with its activity time. Other pickers take the returned
     * selection, rebuild dates and story clips, refresh the views and confirm if the large view
     * asked for "ok". Any large view may report that data changed.
     */
    private void handlePickerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (picker && mIJumpToBBStory && bbStorySingleReplace) {
                replaceBBStoryPhoto();
            } else if (fromPPT) {
                Intent intent = new Intent();
                if (clickedItem != null) {
                    intent.putExtra("selected_file", clickedItem.gsonData);
                    intent.putExtra("activity_time", clickedItem.actTime);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (data != null) {
                    if (picker) {
                        ArrayList<String> fileNames = data.getStringArrayListExtra("selected_file");
                        replaceSelectedFiles(fileNames);
                        restoreSelectedDates();
                        syncBBStoryFileClips();
                        listView.notifyDataChanged();
                        updateSelectedText();

                        boolean isOK = data.getBooleanExtra("ok", false);
                        if (isOK) {
                            if (mIJumpToBBStory) {
                                finishBBStoryEdit();
                            } else {
                                confirmSelection();
                            }

                        }
                    }
                    boolean dataUpdated = data.getBooleanExtra("data_updated", false);
                    if (dataUpdated) {

                        updated = true;
                    }
                }
            }
        }
        // Reset on every return, whatever the result, so a stale video flag cannot reach
        // confirmSelection later.
        toLargeViewIsVideo = false;
    }

    /**
     * A different baby from the chooser resets the story selection, rebuilds its bar and reloads
     * both lists for that baby; choosing the same baby or no baby changes nothing. Cancelling the
     * chooser resets the saved mall position to baby 0, the summary view and type 1, then cancels
     * this activity.
     */
    private void handleBabySwitchResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                long bid = data.getLongExtra("bid", 0);
                if (bid != 0 && babyId != bid) {
                    babyId = bid;
                    if (mIJumpToBBStory) {
                        clearSelectionState();
                        initBBStoryPickerBar(true);
                    }
                    if (listView instanceof BabyAlbumListView) {
                        ((BabyAlbumListView) listView).updateBabyId(babyId);
                    }
                    statisListView.setBabyId(babyId);
                    statisListView.onStart(0, 0, -1, -1);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            saveMallLastSelection(0, 1, 0, 0, 1, 0, 0);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Photo editor and sticker editor results are handled first and do not reach photoHelper. All
     * other results go to photoHelper before being routed by request code. Codes 38, 127 and 21
     * with RESULT_OK only set updated, and 127 and 21 also reload the summary when it is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CROP_NINE_PHOTO) {
            handleCropResult(resultCode, data);
            return;
        } else if (requestCode == REQ_STICKER_EDITOR) {
            if (resultCode == RESULT_OK) {
                setResult(255);
                finish();
            }
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_BBSTORY_EDIT) {
            handleSelectionResult(resultCode, data);
        } else if (requestCode == REQ_VIEW_LARGE_PHOTO) {
            handlePickerResult(resultCode, data);
        } else if (requestCode == 38) {
            if (resultCode == RESULT_OK) {
                updated = true;
            }
        } else if (requestCode == DWCommonUtils.REQUEST_CODE_SELECT_BABY) {
            handleBabySwitchResult(resultCode, data);
        } else if (((requestCode == 127)
                || (requestCode == 21))
                && resultCode == RESULT_OK) {
            updated = true;
            if (currentView == VIEW_STATIS) {
                statisListView.updateAllList();
            }

        }
    }

    /**
     * clickedPhoto is set by openSingleLargeView when the replace view opens. Its path and
     * activity time become the new clip at bbStoryPhotoIndex before the story editor is started.
     */
    private void replaceBBStoryPhoto() {
        if (clickedPhoto != null) {
            FileClip clip = new FileClip();
            clip.setFile(clickedPhoto.gsonData);
            clip.setFileDate(new Date(clickedPhoto.actTime));
            clip.setBid(babyId);
            if (bbStoryType == 1) {
                AlbumUtil.dealFirstTimeText(this, clip, clickedPhoto.actId);
            }
            bbStoryHelper.replacePhotoByIndex(bbStoryPhotoIndex, clip, true);
            finishBBStoryEdit();

        }
    }

    /**
     * Scroll position of the list view, restored from the intent for mall and PPT pickers.
     */
    private int albumPos;

    /**
     * Stores where the mall picker was so the next mall launch can restore it through
     * applyIntentParam. Every other entry point returns at once.
     */
    private void saveMallLastSelection(long bid, int currentView,
                                       int year, int month, int type, int statusPos, int albumPos) {
        if (!fromMall) {
            return;
        }
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mallMgr.setLastSelectBid(bid);
        mallMgr.setLastSelMon(month);
        mallMgr.setLastSelYear(year);
        mallMgr.setLastSelType(type);
        mallMgr.setLastStatusPos(statusPos);
        mallMgr.setLastSelView(currentView);
        mallMgr.setLastAlbumPos(albumPos);
    }

    /**
     * From the summary it closes with RESULT_OK if the album changed, otherwise RESULT_CANCELED.
     * From the list it goes back to the summary, except that search launches, which start in the
     * list, just close.
     */
    private void handleBackPressed() {
        if (currentView == VIEW_STATIS) {
            if (updated) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            if (fromSearch) {
                finish();
            } else {
                switchToStatisView();
            }
        }
    }

    /**
     * The list's year and month are read before it stops so the summary can reopen at the same
     * period. The title is reset with zeros. In story mode the summary's per-period pick counts
     * are refreshed, since picks may have changed in the list.
     */
    private void switchToStatisView() {
        listView.setState(0, false);
        int tempYear = listView.getYear();
        int tempMonth = listView.getMonth();
        statusType = 7;

        showEmptyView(false, false);
        currentView = VIEW_STATIS;
        statisListView.setVisibility(View.VISIBLE);
        if (isMamiYinPicker()) {
            statisListView.setNeedHeadView(true);
        } else {
            statisListView.setNeedHeadView(false);
        }
        statisListView.onStart(tempYear, tempMonth, -1, -1);
        statisListView.onResume();
        listView.setVisibility(View.GONE);
        listView.onStop();
        if (rightImage != null) {
            rightImage.setVisibility(View.VISIBLE);
        }

        updateTitleText(0, 0, 0, false);
        setupLeftItem();
        if (needRefresh) {
            statisListView.onRefresh(false);
        }
        needRefresh = false;
        if (mIJumpToBBStory && (statisListView != null)) {
            statisListView.updateSelectPhotoNum(selectedFiles, mSelectedDate);
        }
    }

    /**
     * The retry action reloads whichever list is visible when tapped, not the one visible when the
     * empty view was shown. Story mode swaps in its own help text and image, while other modes
     * choose among network error, baby, search and jump prompts.
     */
    private void showEmptyViewState(boolean show, boolean isNetError) {
        DWViewUtils.setClickableEmptyViewVisible(emptyView, this, show, isNetError, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentView() == VIEW_STATIS) {
                    if (statisListView != null) {
                        statisListView.onRefresh(true);
                    }
                } else {
                    if (listView != null) {
                        listView.onRefresh(false);
                    }
                }
            }
        });
        if (mIJumpToBBStory) {
            if (isNetError) {
                BTViewUtils.setViewGone(bbStoryHelpView);
                BTViewUtils.setViewGone(bbStoryDesView);
            } else {
                if (emptyPromptText == null) {
                    emptyPromptText = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                }
                emptyPromptText.setText("");
                BTViewUtils.setViewVisible(bbStoryHelpView);
                BTViewUtils.setViewVisible(bbStoryDesView);
                emptyPromptText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_mv_empty, 0, 0);

            }
        } else {
            if (isNetError) {
                if (emptyPromptText == null) {
                    emptyPromptText = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                }
                emptyPromptText.setText(getResources().getString(R.string.str_net_not_avaliable));
                emptyPromptText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                emptyPromptText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_empty_no_net, 0, 0);
                emptyPromptText.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
                emptyView.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
            } else {
                if (fromBBStoryAlbum) {
                    showBabyEmptyPrompt();
                } else {
                    if (fromSearch) {
                        if (emptyPromptText == null) {
                            emptyPromptText = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
                        }
                        emptyPromptText.setText(R.string.str_search_list_no_data);
                    } else {
                        if (qbbJump && currentView == VIEW_STATIS) {
                            showBabyEmptyPrompt();
                        }
                    }
                }
            }
            if (emptyPromptText != null) {
                emptyPromptText.setLineSpacing(0, 1.2f);
            }
        }
    }

    /**
     * Only users with right 0 or 1 on the baby get the pregnancy or baby empty prompt; others keep
     * whatever text the view already had.
     */
    private void showBabyEmptyPrompt() {
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        int right = BabyDataUtils.getBabyRight(baby);
        if (right == 1 || right == 0) {
            if (emptyPromptText == null) {
                emptyPromptText = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
            }

            if (isPregnancy) {
                emptyPromptText.setText(getResources().getString(R.string.str_pregnant_empty));
                emptyPromptText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_album_pgnt_empty, 0, 0);
            } else {
                emptyPromptText.setText(getResources().getString(R.string.str_album_empty));
                emptyPromptText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_album_empty, 0, 0);
            }
            emptyPromptText.setTextColor(getResources().getColor(R.color.text_desc));
            emptyPromptText.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
            emptyView.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
        }
    }

    @Override
    public void onAlbumUpdate() {
        updated = true;
    }

    @Override
    public void updateTitle(int year, int month, int type, boolean isFav) {
        updateTitleText(year, month, type, isFav);
    }

    /**
     * Picks the title text. In the list: search label, then favourites, then recent uploads (-1,
     * -1), then a year and month when either is non-zero and the year is not 300012, otherwise all
     * photos for type 1 or all videos. In the summary: pregnancy, class or baby album, replaced by
     * the story pick title. titleText keeps the plain text for the connectivity receiver.
     */
    private void updateTitleText(int year, int month, int type, boolean isFav) {
        boolean isConnected = BTNetWorkUtils.networkIsAvailable(this);
        String str = "";

        if (currentView == VIEW_LIST) {
            if (fromSearch) {
                str = getResources().getString(filterType == 1 ?
                        R.string.str_act_search_photo : R.string.str_act_search_video);
                titleText = str;
            } else if (isFav) {
                str = getResources().getString(R.string.favorite);
                titleText = str;
            } else if (year == -1 && month == -1) {
                str = getResources().getString(R.string.album_last_upload_content);
                titleText = str;
            } else if (year != 300012 && (year != 0 || month != 0)) {
                str = getString(R.string.album_year, year) + getString(R.string.album_month, DateConverter.formatMonth3(month));
                titleText = str;
            } else if (type == 1) {
                str = getResources().getString(R.string.album_all_photo);
                titleText = str;
            } else {
                str = getResources().getString(R.string.album_all_video);
                titleText = str;
            }
        } else {
            if (isPregnancy) {
                str = getResources().getString(R.string.str_pgnt_album);
                titleText = str;
            } else {
                str = getResources().getString(fromClass ? R.string.str_lit_zone_album : R.string.str_baby_album);
                titleText = str;
            }
            if (mIJumpToBBStory) {
                str = getResources().getString(R.string.str_baby_select_album);
                titleText = str;
            }
        }
        if (!isConnected) {
            str = getResources().getString(R.string.str_net_work_error_tip, titleText);
        }
        titleBar.setTitleText(str);
    }

    /**
     * Only pickers and the timeline picker change the left item. In the list it is always a back
     * arrow. In the summary, story and PPT picks may show a baby label that asks before discarding
     * picks, or nothing; other pickers get a baby switcher unless there is only one baby.
     */
    private void setupLeftItem() {
        if (!picker && !fromTimelinePicker) {
            return;
        }
        if (currentView == VIEW_LIST) {
            titleBar.removeLeft();
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    handleBackPressed();
                }
            });
        } else {
            boolean isMVProgress = (EventConfig.mBBStoryTopic != null) && EventConfig.mBBStoryTopic.getAction() != null && EventConfig.mBBStoryTopic.getAction().intValue() == 11;
            PostTag mBBStoryPostTag = CommunityNewTopicActivity.mBBStoryPostTag;
            boolean isMVRecommendPostTag = mBBStoryPostTag != null && mBBStoryPostTag.getBbStoryTemplateSampleInfo() != null;
            boolean isShowBack = (isMVProgress || isMVRecommendPostTag) && !backToBBStory;
            if ((mIJumpToBBStory && BBStoryState.currentFrom != 1) || fromPPT) {
                if (isShowBack) {
                    if (onlyOneBaby) {
                        titleBar.removeLeft();
                    } else {
                        titleBar.removeLeft();
                        titleBar.addLeftImageText(R.string.str_baby, getResources().getColor(R.color.text_primary), R.drawable.ic_titlebarv1_back_b_small);
                        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                            @Override
                            public void onLeftItemClick(View v) {
                                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                                    showCancelDialog(false, R.string.str_mall_customize_photo_cancel_prompt_2);
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                } else {
                    titleBar.removeLeft();
                }
            } else {
                titleBar.removeLeft();
                if (!onlyOneBaby) {
                    titleBar.addLeftImageText(R.string.str_baby, getResources().getColor(R.color.text_primary), R.drawable.ic_titlebarv1_back_b_small);
                    titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                        @Override
                        public void onLeftItemClick(View v) {
                            selectBaby();
                        }
                    });

                }
            }
        }
    }

    /**
     * The mall passes mode 1 and true, others 0 and false, along with the current selection count.
     */
    private void selectBaby() {
        Intent intent = null;
        if (fromMall) {
            intent = SelectBabyActivity.buildIntent(this,
                    1,
                    selectedFiles != null ? selectedFiles.size() : 0, true);
        } else if (fromCommunity) {
            intent = SelectBabyActivity.buildIntent(this,
                    0,
                    selectedFiles == null ? 0 : selectedFiles.size(),
                    false);
        } else {
            intent = SelectBabyActivity.buildIntent(this,
                    0,
                    selectedFiles == null ? 0 : selectedFiles.size(),
                    false);
        }
        startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_SELECT_BABY);
    }

    /**
     * Called by the summary, and by jump routing, to open the list for a period and type. The type
     * also becomes statusType, the bit mask putLargeViewExtras filters on. A scope of "classLiked"
     * or "babyLiked" makes the title show favourites.
     */
    @Override
    public void onBrowserTo(int year, int month, int type, long logTime, String from) {
        currentView = VIEW_LIST;
        this.year = year;
        this.month = month;
        filterType = type;
        statusType = type;
        statisListView.setVisibility(View.GONE);
        statisListView.onStop();
        listView.setVisibility(View.VISIBLE);
        listView.onStart(year, month, type, logTime, from);
        if (rightImage != null) {
            rightImage.setVisibility(View.GONE);
        }
        boolean isFav = false;
        if (fromClass) {
            isFav = "classLiked".equals(from);
        } else {
            isFav = "babyLiked".equals(from);
        }
        updateTitleText(year, month, type, isFav);
        setupLeftItem();
    }

    /**
     * Opens recent uploads: year and month -1 select the recent title, and type 3 sets both the
     * photo and the video bit.
     */
    @Override
    public void onLastUploadRecorder() {
        onBrowserTo(-1, -1, 3, 0, fromClass ? "class" : "baby");
    }

    @Override
    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Besides the empty view, this decides the guide buttons. A network error hides both. Mall
     * pickers get their guide, and story album or summary jump launches with right 0 or 1 get the
     * import button.
     */
    @Override
    public void showEmptyView(boolean show, boolean isNetError) {
        showEmptyViewState(show, isNetError);
        if (isNetError) {
            BTViewUtils.setViewGone(guideButton);
            BTViewUtils.setViewGone(guideMamiyinButton);
        } else {
            if (isMamiYinPicker()) {
                BTViewUtils.setViewGone(guideButton);
                BTViewUtils.setViewVisible(guideMamiyinButton);
            } else {
                BTViewUtils.setViewGone(guideMamiyinButton);
                BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
                int right = BabyDataUtils.getBabyRight(baby);
                boolean isRight = right == 1 || right == 0;
                if ((fromBBStoryAlbum || (qbbJump && currentView == VIEW_STATIS)) && isRight) {
                    BTViewUtils.setViewVisible(guideButton);
                    if (guideButton != null) {
                        guideButton.setText(getResources().getString(R.string.start_to_import));
                    }
                } else {
                    BTViewUtils.setViewGone(guideButton);
                }
            }
        }
    }

    /**
     * Opens a one-photo view for replacing a story clip, after checkFileValid rejects unsuitable
     * files. Any exception, such as a position outside the list, ends the call without opening
     * anything.
     */
    private void openSingleLargeView(int pos, List<PhotoItem> photoItemList) {
        try {
            final PhotoItem item = photoItemList.get(pos);
            if (item == null) {
                return;
            }
            LargeViewParam LargeViewParam = new LargeViewParam();
            LargeViewParam.gsonData = item.gsonData;
            if (!checkFileValid(LargeViewParam.gsonData)) {
                return;
            }
            if (item.fileUri != null) {
                LargeViewParam.fileUri = item.fileUri.toString();
            }
            String confirm = getString(R.string.confirm_replace);
            Intent intent = SingleLargeViewActivity.buildIntent(this, LargeViewParam, confirm);
            clickedPhoto = item;
            startActivityForResult(intent, REQ_VIEW_LARGE_PHOTO);
        } catch (Exception ex) {
        }
    }

    /**
     * Extras for the picker's large view; the story photo limits are added only in story mode.
     */
    private Intent buildPickerLargeViewIntent() {
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        intent.putExtra("is_from_mall", fromMall);
        intent.putExtra("is_bbstory", mIJumpToBBStory);
        intent.putExtra("back_to_bbstory", backToBBStory);
        intent.putExtra("from_event", fromEvent);
        intent.putExtra("to_sticker_editor", stickerEditor);
        if (mIJumpToBBStory) {
            intent.putExtra("min_photos", minPhoto);
            intent.putExtra("max_photos", maxPhoto);
        }
        return intent;
    }

    /**
     * Class albums use the class editing large view; baby albums pick the new or old auto-play
     * view from a switch. The baby list's request time is passed with element 1 as start and
     * element 0 as end.
     */
    private Intent buildLargeViewIntent(long aid, long localActIds, int year, int month, String from) {
        Intent intent;
        if (fromClass) {
            intent = new Intent(this, LitEditLargeViewActivity.class);
        } else {
            if (BtimeSwitcher.useNewLargeView()) {
                intent = new Intent(this, AlbumAutoPlayLargeViewActivity.class);
            } else {
                intent = new Intent(this, OldAutoPlayLargeViewActivity.class);
            }
            if (listView instanceof BabyAlbumListView) {
                long[] time = ((BabyAlbumListView) listView).getRequestTime();
                intent.putExtra("extra_start_time", time[1]);
                intent.putExtra("extra_end_time", time[0]);
            }
        }
        intent.putExtra("from_timeline", true);
        intent.putExtra("lit_class_id", classId);
        intent.putExtra("from_lit_class", fromClass);
        intent.putExtra("bid", babyId);
        intent.putExtra("actId", aid);
        intent.putExtra("itemId", localActIds);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("scope", from);

        if (fromClass ? "classLiked".equals(from) :
                "babyLiked".equals(from)) {
            intent.putExtra("is_fav", true);
        } else {
            intent.putExtra("is_fav", false);
        }
        return intent;
    }

    private void clearDateMaps() {
        if (photoDates != null) {
            photoDates.clear();
        }
        if (photoActIds != null) {
            photoActIds.clear();
        }
    }

    /**
     * Passes the files for the large view through the static TempVar.fileGsonList instead of the
     * intent. Only items whose kind matches the statusType field are listed, and their dates go
     * into photoDates. For community picks, photos and videos go into separate lists and position
     * is remapped into the list of the tapped kind.
     */
    private void putLargeViewExtras(Intent intent, int position, int pickerPosition, List<PhotoItem> pickerPhotoItemList, List<PhotoItem> photoItemList) {
        clearDateMaps();
        ArrayList<String> gsonDatas = new ArrayList<>();
        ArrayList<String> photoList = null, videoList = null;
        String playFile = null;
        boolean playFileIsVideo = false;
        if (!fromClass) {
            List<PhotoItem> datas = null;
            if (picker) {
                // Pickers index into their own item list, so the tapped position is replaced by
                // pickerPosition before matching against the loop index.
                position = pickerPosition;
                datas = pickerPhotoItemList;
            } else {
                datas = photoItemList;
            }
            if (ArrayUtils.isNotEmpty(datas)) {
                for (int i = 0; i < datas.size(); i++) {
                    PhotoItem item = datas.get(i);
                    // statusType bit 1: photos, bit 2: videos
                    boolean showPhoto = (statusType & 1) == 1
                            && item.type == 0;
                    boolean showVideo = (statusType & 2) == 2
                            && item.type == 1;
                    if (showPhoto || showVideo) {
                        gsonDatas.add(item.gsonData);
                        long photoId = FileDataUtils.getFileId(item.gsonData);
                        if (photoId > -1) {
                            photoDates.put(photoId, item.actTime);
                            if (bbStoryType == 1) {
                                photoActIds.put(photoId, item.actId);
                            }
                        }
                        if (fromCommunity) {
                            if (photoList == null) {
                                photoList = new ArrayList<>();
                            }
                            if (videoList == null) {
                                videoList = new ArrayList<>();
                            }
                            if (showVideo) {
                                videoList.add(item.gsonData);
                            } else {
                                if (showPhoto) {
                                    photoList.add(item.gsonData);
                                }
                            }
                            if (position == i) {
                                playFile = item.gsonData;
                                playFileIsVideo = showVideo;
                            }
                        }
                    }
                }
            }
        }
        // For example, items [photo, video, photo] with statusType 3 and position 2 give photoList
        // [p0, p2], playFile p2 and position 1. If the tapped item was filtered out, playFile
        // stays null, indexOfPosition returns 0 and the photo list is used.
        if (fromCommunity) {
            position = Math.max(0, indexOfPosition(playFileIsVideo, photoList,
                    videoList, playFile));
            intent.putExtra("view_video_only", playFileIsVideo);
            TempVar.fileGsonList = playFileIsVideo ? videoList : photoList;
        } else {
            TempVar.fileGsonList = gsonDatas;
        }
        intent.putExtra("position", position);
        toLargeViewIsVideo = playFileIsVideo;
    }

    /**
     * Returns 0 when the file or list is missing, or -1 from indexOf when the file is not in the
     * list; the caller clamps -1 to 0.
     */
    private int indexOfPosition(boolean isVideo, ArrayList<String> photoList,
                                ArrayList<String> videoList, String fileData) {
        int playPos = 0;
        if (isVideo) {
            if (!TextUtils.isEmpty(fileData) && videoList != null) {
                playPos = videoList.indexOf(fileData);
            }
        } else {
            if (!TextUtils.isEmpty(fileData) && photoList != null) {
                playPos = photoList.indexOf(fileData);
            }
        }
        return playPos;
    }

    /**
     * Routes a thumbnail tap. Single-replace story picks and PPT picks open a one-photo view.
     * Avatar choice is handed to AlbumUtil and returns. Other pickers open the picker large view
     * with the current selection and limits, and browsers open the album large view. A failed
     * start is ignored.
     */
    @Override
    public void onClickThumbnail(long aid, long localActIds, int position,
                                 int pickerPosition, List<PhotoItem> pickerPhotoItemList,
                                 List<PhotoItem> photoItemList, int year, int month,
                                 int statusType, String from) {
        Intent intent = null;
        if (picker) {
            if (mIJumpToBBStory && bbStorySingleReplace) {
                openSingleLargeView(position, pickerPhotoItemList);
                return;
            }
            if (fromPPT) {
                openSingleLargeViewForPicker(position, pickerPhotoItemList);
                return;
            }
            intent = buildPickerLargeViewIntent();
        } else if (chooseAvatar) {
            AlbumUtil.chooseAvatarFromCloudAlbum(AlbumActivity.this, fromClass, false,
                    aid, localActIds, year, month, statusType, from, classId, babyId,
                    displayWidth, displayHeight);
            return;
        } else {
            intent = buildLargeViewIntent(aid, localActIds, year, month, from);
        }
        intent.putExtra("from_im", fromIm);
        intent.putExtra("album_type", statusType);
        intent.putExtra("album_review", true);
        putLargeViewExtras(intent, position, pickerPosition, pickerPhotoItemList, photoItemList);
        if (picker) {
            intent.putExtra("from_community", fromCommunity);
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("max_photos", maxPhoto);
            intent.putExtra("selected_file", new ArrayList<String>(selectedFiles));
            intent.putExtra("need_check_max", checkMax);
        }
        try {
            startActivityForResult(intent, REQ_VIEW_LARGE_PHOTO);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds a tapped photo to the story after checkFileValid. It refuses without a helper or when
     * the helper already holds exactly maxPhoto files. The file then enters all three selection
     * structures and the helper as a new clip dated by its activity time.
     */
    private boolean addBBStoryPhoto(long timeAid, String filePath, long fileTime) {
        if (!checkFileValid(filePath)) {
            return false;
        }
        if (bbStoryHelper != null) {
            if (bbStoryHelper.getAllFileData().size() == maxPhoto) {
                CommonUI.showTipInfo(this, getResources().getString(R.string.str_album_max_pic_toast, maxPhoto), 0);
                return false;
            }
        } else {
            return false;
        }
        if (selectedFiles == null) {
            selectedFiles = new LinkedHashSet<>();
            selectedFileIds = new LinkedHashSet<>();
        }
        long fid = FileDataUtils.getFileId(filePath);
        selectedFileIds.add(fid);
        selectedFiles.add(filePath);
        mSelectedDate.put(fid, fileTime);
        FileClip fileClip = new FileClip();
        fileClip.setFile(filePath);
        fileClip.setFileDate(new Date(fileTime));
        fileClip.setBid(babyId);
        if (bbStoryType == 1) {
            AlbumUtil.dealFirstTimeText(this, fileClip, timeAid);
        }
        bbStoryHelper.addPhotoFileData(fileClip);
        return true;
    }

    /**
     * Removes a file from the selection and the helper. It returns false only when there is no
     * helper, so the list keeps the check mark.
     */
    private boolean removeBBStoryPhoto(final String filePath) {
        if (bbStoryHelper != null) {
            if (selectedFiles == null) {
                selectedFiles = new LinkedHashSet<>();
                selectedFileIds = new LinkedHashSet<>();
            }
            long fid = FileDataUtils.getFileId(filePath);
            removeSelectedFile(filePath, fid);
            mSelectedDate.remove(fid);
            bbStoryHelper.removePhotoFileData(filePath);
            return true;
        }
        return false;
    }

    /**
     * Mall check before a pick: a new file may not push the selection past maxPhoto when checkMax
     * is set. Any photo, already selected or not, below 960 by 1280 is refused with the too-small
     * tip.
     */
    private boolean checkSelectLimit(long fid, String filePath) {
        if (checkMax && !selectedFileIds.contains(fid) && maxPhoto <= selectedFiles.size()) {
            String prompt = null;
            if (fromIm) {
                prompt = getString(R.string.str_im_number_is_max);
            } else {
                prompt = getResources().getQuantityString(R.plurals.select_photo_up_to,
                        maxPhoto, maxPhoto);
            }
            CommonUI.showTipInfo(AlbumActivity.this, prompt);
            return false;
        }
        if (FileDataUtils.checkPhotoSizeInvalid(filePath, 960, 1280)) {
            CommonUI.showTipInfo(AlbumActivity.this,
                    R.string.str_mall_customize_photo_too_small);
            return false;
        }
        return true;
    }

    /**
     * Adds an unselected file. When checkMax is set and the selection is full, it shows the limit
     * tip and returns false. A file already selected by id, or by path, is left alone and still
     * returns true.
     */
    private boolean selectPhoto(long fid, String filePath, long fileTime) {
        if (!selectedFileIds.contains(fid)) {
            if (checkMax) {
                if (maxPhoto <= selectedFiles.size()) {
                    String prompt = null;
                    if (fromIm) {
                        prompt = getString(R.string.str_im_number_is_max);
                    } else {
                        prompt = getResources().getQuantityString(R.plurals.select_photo_up_to,
                                maxPhoto, maxPhoto);
                    }
                    CommonUI.showTipInfo(AlbumActivity.this, prompt);
                    return false;
                } else {
                    if (selectedFiles.add(filePath)) {
                        selectedFileIds.add(fid);//去重
                        AlbumUtil.addSelectingDate(mSelectedDate, fid, fileTime);
                    }
                    updateSelectedText();
                }
            } else {
                if (selectedFiles.add(filePath)) {
                    selectedFileIds.add(fid);//去重
                    AlbumUtil.addSelectingDate(mSelectedDate, fid, fileTime);
                }
                updateSelectedText();
            }
        }
        return true;
    }

    /**
     * PPT version of the one-photo view: the file is checked before the view opens, the view is
     * built with the extra flag true, and the tapped item is kept in clickedItem for
     * handlePickerResult.
     */
    private void openSingleLargeViewForPicker(int pickerPosition, List<PhotoItem> pickerPhotoItemList) {
        try {
            final PhotoItem item = pickerPhotoItemList.get(pickerPosition);
            if (item == null) {
                return;
            }
            if (!checkFileValid(item.gsonData)) {
                return;
            }
            LargeViewParam LargeViewParam = new LargeViewParam();
            LargeViewParam.gsonData = item.gsonData;
            if (item.fileUri != null) {
                LargeViewParam.fileUri = item.fileUri.toString();
            }
            String confirm = getString(R.string.confirm_replace);
            Intent intent = SingleLargeViewActivity.buildIntent(this, LargeViewParam, confirm, true);
            clickedItem = item;
            startActivityForResult(intent, REQ_VIEW_LARGE_PHOTO);
        } catch (Exception ex) {
        }
    }

    /**
     * Called when a check mark changes; the return value tells the list whether to accept it.
     * Story mode routes to the story helper, building its bar on first use. Mall picks are
     * limit-checked first. Single select returns the one file at once, through the photo editor
     * when launchEditIfSingle applies.
     */
    @Override
    public boolean onSelected(long aid, String filePath, long fileTime, boolean isAdded) {
        if (mIJumpToBBStory) {
            if (bbStoryBar == null) {
                initBBStoryPickerBar(false);
            }
            if (isAdded) {
                return addBBStoryPhoto(aid, filePath, fileTime);
            }
            return removeBBStoryPhoto(filePath);
        }

        long fid = FileDataUtils.getFileId(filePath);
        if (isAdded) {
            if (fromMall) {
                if (!checkSelectLimit(fid, filePath)) {
                    return false;
                }
            }

            if (multiSelect) {//多选
                return selectPhoto(fid,filePath,fileTime);
            } else {
                ArrayList<String> fileList = new ArrayList<>(1);
                fileList.add(filePath);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("file_name", fileList);
                saveMallLastSelection(babyId, currentView, listView.getYear(), listView.getMonth(),
                        listView.getType(), statisListView.getListFirstVisibleItem(),
                        listView.getListFirstVisibleItem());
                if (!launchEditIfSingle(intent)) {
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            // Unchecking always refreshes the bar text, even when the file was not found in the
            // selection.
            if (removeSelectedFile(filePath, fid)) {
                AlbumUtil.removeSelectingDate(mSelectedDate, fid);
            }
            updateSelectedText();
        }
        return true;
    }

    /**
     * Rejects GIFs, photos under 300 by 300, and photos whose side ratio exceeds 2.5, each with
     * the same invalid-file tip.
     */
    private boolean checkFileValid(String filePath) {
        if (FileDataUtils.isGIF(filePath)) {
            CommonUI.showTipInfo(this, R.string.file_invalid, 0);
            return false;
        }
        if (FileDataUtils.checkPhotoSizeInvalid(filePath, 300, 300)) {
            CommonUI.showTipInfo(this, R.string.file_invalid, 0);
            return false;
        }
        if (FileDataUtils.checkPhotoRatioInvalid(filePath, 2.5F)) {
            CommonUI.showTipInfo(this, R.string.file_invalid, 0);
            return false;
        }
        return true;
    }

    /**
     * Matches by path first, then by file id, so the same file under a different path string still
     * shows as selected.
     */
    @Override
    public boolean isSelected(String filePath) {
        if (selectedFiles == null) {
            return false;
        }
        if (selectedFiles.contains(filePath)) {
            return true;
        }
        if (selectedFileIds == null) {
            return false;
        }
        long fid = FileDataUtils.getFileId(filePath);
        return selectedFileIds.contains(fid);
    }

    /**
     * Marks files picked in an earlier mall session; only the mall uses this, matching by id.
     */
    @Override
    public boolean hasLastSelected(String filePath) {
        if (fromMall && !TextUtils.isEmpty(filePath)) {
            long fid = FileDataUtils.getFileId(filePath);
            if (lastSelectedFileIds != null && lastSelectedFileIds.contains(fid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Video stays enabled outside community picks. Community picks allow it only with a limit of 9
     * and nothing selected yet, since && binds tighter than ||.
     */
    @Override
    public boolean enableVideo() {
        return !fromCommunity || maxPhoto == 9 && selectedFiles.isEmpty();
    }

    @Override
    public boolean photoLimited() {
        return (selectedFiles.size() >= maxPhoto);
    }

    /**
     * PPT disables files already used. Single-replace story picks disable the clip being replaced
     * and enable the rest. Otherwise a selected file stays enabled and others follow the list's
     * allowed flag.
     */
    @Override
    public boolean photoCanEnable(boolean isSelected, boolean allowed
            , String filePath) {
        if (fromPPT && isLastSelectedFile(filePath)) {
            return false;
        }
        if (mIJumpToBBStory && bbStorySingleReplace) {
            return !isSelected;
        }
        return isSelected || allowed;
    }

    private boolean isLastSelectedFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            long fid = FileDataUtils.getFileId(filePath);
            if (lastSelectedFileIds != null && lastSelectedFileIds.contains(fid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no limit the text shows the count alone. With a limit and picks it shows count and
     * limit, for example 2 of 9. With a limit and no picks it shows a plain label. Sticker editing
     * uses "next step" wording. The preview text is greyed while nothing is picked.
     */
    private void updateSelectedText() {
        int size = selectedFiles.size();
        BTViewUtils.updateSelectedTextParams(this, selectedOkText, size);
        if (maxPhoto <= 0) {
            if (stickerEditor) {
                selectedOkText.setText(getString(R.string.select_next_step_format_1, size));
            } else {
                selectedOkText.setText(getString(R.string.select_photo_format_1, size));
            }
        } else if (size > 0) {
            if (stickerEditor) {
                selectedOkText.setText(getString(R.string.select_next_step_format_2, size, maxPhoto));
            } else {
                selectedOkText.setText(getString(R.string.select_photo_format, size, maxPhoto));
            }
        } else {
            if (stickerEditor) {
                selectedOkText.setText(getString(R.string.select_next_step));
            } else {
                selectedOkText.setText(getString(R.string.select_single_video_ok));
            }
        }

        if (size > 0) {
            selectedPreviewText.setTextColor(getResources().getColor(R.color.text_normal));
        } else {
            selectedPreviewText.setTextColor(getResources().getColor(R.color.text_prompt_2));
        }
    }

    /**
     * Saves the mall position, then either asks mall users whether to return fewer than maxPhoto
     * files (when the dialog is enabled) or builds the result. Sticker editing sends videos back
     * with 61098 and photos on to the editor. Otherwise a single photo may go through the editor
     * first, else RESULT_OK returns paths and flattened dates.
     */
    private void confirmSelection() {
        saveMallLastSelection(babyId, currentView, listView.getYear(), listView.getMonth(),
                listView.getType(), statisListView.getListFirstVisibleItem(),
                listView.getListFirstVisibleItem());
        if (fromMall && (maxPhoto > selectedFiles.size()) && showMallSelectDialog) {
            listView.notifyDataChanged();
            updateSelectedText();
            showNotAllSelectedDialog();
        } else {
            Intent data = new Intent();
            if (selectedFiles.size() > 0) {
                data.putStringArrayListExtra("file_name",
                        new ArrayList<>(selectedFiles));
                data.putStringArrayListExtra("filedate",
                        AlbumUtil.covert2LinkedList(selectedFileIds, mSelectedDate));
            }
            if (stickerEditor && BTStickerEngine.getInstance().outId >= 0L && BTStickerEngine.getInstance().type >= 0) {
                if (toLargeViewIsVideo) {
                    setResult(61098, data);
                    finish();
                } else {
                    openStickerEditor(selectedFiles);
                }
            } else if (!launchEditIfSingle(data)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Every exit goes through here, so the slide-out transition (skipped for search) and the
     * clearing of the shared tag type list happen on each close.
     */
    @Override
    public void finish() {
        super.finish();
        if (!fromSearch) {
            overridePendingTransition(0, R.anim.left_to_right);
        }
        BTEngine.singleton().getActivityMgr().clearTagTypeList();
    }

    /**
     * Appends the picked photos to the sticker engine's pending list. startIndex is the list size
     * before appending, so the editor opens on the first new photo, and minIndex records that
     * photo's index.
     */
    private void openStickerEditor(LinkedHashSet<String> files) {

        ArrayList<StickerPhotoData> convertData = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (convertData == null) {
            convertData = new ArrayList<>();
        }
        int startIndex = convertData.size();

        ArrayList<StickerPhotoData> stickerPhotoDatas = StickerLargeViewActivity.convertUrlToPhotoData(new ArrayList<>(files));
        if (!stickerPhotoDatas.isEmpty()) {
            BTStickerEngine.getInstance().minIndex = stickerPhotoDatas.get(0).getIndex();
        }
        convertData.addAll(stickerPhotoDatas);
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(AlbumActivity.this,
                convertData, startIndex);
        startActivityForResult(intent, REQ_STICKER_EDITOR);
    }

    /**
     * Shown when a mall pick has fewer than maxPhoto files. "Yes" returns the partial selection
     * without going through the photo editor; "continue" keeps picking.
     */
    private void showNotAllSelectedDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_customize_select_not_all_prompt,
                R.layout.bt_custom_hdialog,
                true,
                R.string.yes, R.string.str_mall_customize_select_contiue,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent data = new Intent();
                        if (selectedFiles.size() > 0) {
                            data.putStringArrayListExtra("file_name",
                                    new ArrayList<>(selectedFiles));
                            data.putStringArrayListExtra("filedate",
                                    AlbumUtil.covert2LinkedList(selectedFileIds, mSelectedDate));
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the picker large view on just the selected files, passing them through
     * TempVar.fileGsonList. Nothing happens when the selection is empty.
     */
    private void openSelectedPreview() {
        if (selectedFiles.size() <= 0) {
            return;
        }
        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        intent.putExtra("album_review", true);
        intent.putExtra("media_picker", picker);
        intent.putExtra("to_sticker_editor", stickerEditor);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("max_photos", maxPhoto);
        intent.putExtra("view_selected_file", true);
        TempVar.fileGsonList = new ArrayList<>(selectedFiles);
        intent.putExtra("selected_file", new ArrayList<String>(selectedFiles));
        intent.putExtra("from_im", fromIm);
        startActivityForResult(intent, REQ_VIEW_LARGE_PHOTO);
    }

    /**
     * Removes a file by id and by path. When the exact path is absent it removes the first path
     * with the same id instead, so a file stored under another path string can still be unchecked.
     * It returns false for an empty path, missing sets or no match.
     */
    private boolean removeSelectedFile(String filePath, Long fid) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (selectedFiles == null || selectedFileIds == null) {
            return false;
        }

        if (fid == null) {
            fid = FileDataUtils.getFileId(filePath);
        }
        selectedFileIds.remove(fid);
        if (!selectedFiles.remove(filePath)) {
            Object[] objects = selectedFiles.toArray();
            for (Object obj : objects) {
                if (obj instanceof String && FileDataUtils.getFileId((String) obj) == fid) {
                    selectedFiles.remove(obj);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Fades the download prompt in or out only when its visibility actually changes, so repeated
     * calls do not restart the animation.
     */
    public void setDownloadPromptVisible(boolean visible) {
        if (downloadPrompt != null) {
            if (visible) {
                if (downloadPrompt.getVisibility() == View.INVISIBLE ||
                        downloadPrompt.getVisibility() == View.GONE) {
                    downloadPrompt.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in);
                    downloadPrompt.startAnimation(animation);
                }
            } else {
                if (downloadPrompt.getVisibility() == View.VISIBLE) {
                    downloadPrompt.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_out);
                    downloadPrompt.startAnimation(animation);
                }
            }
        }
    }

    /**
     * When launched with an albumFrom of 0 or more and exactly one non-video, non-GIF file chosen,
     * this opens the photo editor. It keeps the caller's intent in resultIntent and returns true.
     * handleCropResult finishes later. Sticker editing and unreadable files return false so the
     * caller finishes itself.
     */
    private boolean launchEditIfSingle(Intent intent) {
        resultIntent = null;
        if (stickerEditor) {
            return false;
        }
        if (intent != null && albumFrom >= 0) {
            ArrayList<String> lists = intent.getStringArrayListExtra("file_name");
            if (lists != null && lists.size() == 1) {
                String path = lists.get(0);
                FileData fileData = FileDataUtils.createFileData(path);
                if (fileData == null) {
                    return false;
                }
                if (FileDataUtils.isVideo(fileData) || FileDataUtils.isGIF(fileData)) {
                    return false;
                }
                resultIntent = intent;
                String logType = MediaPickerHandler.getLogType(albumFrom);
                intent = RouteMgr.buildIntentForPhotoEdit(this, path, null,
                        getString(R.string.str_title_bar_rbtn_next),
                        true, babyId, null, -1, -1, logType);
                if (intent != null) {
                    try {
                        startActivityForResult(intent, REQ_CROP_NINE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Logs an add-record event for this page with the tapped button name.
     */
    private void logAddRecord(String button){
        String pageName = getPageNameWithId();
        AliAnalytics.logTimeLineV3(pageName, "Add_Record", null, AliAnalytics.getPregnantLogExtInfo(button));
    }

    /**
     * Routes a jump launch by view name. "recent", "allphoto" and "allvideo" open those lists.
     * "collection" opens favourites, photos only for mall and PPT. "tag" opens the tag page over
     * the summary. "month" needs a positive year and month. Anything else, including an empty
     * name, shows the summary.
     */
    private void handleJumpTarget(final String albumViewType, int albumYear, int albumMonth) {
        int statusType = mediaType;
        String from = fromClass ? "class" : "baby";
        if (!TextUtils.isEmpty(albumViewType)) {
            if ("recent".equals(albumViewType)) {
                onLastUploadRecorder();
            } else {
                if ("allphoto".equals(albumViewType)) {
                    String fromStr = fromClass ? "class" : "baby";
                    onBrowserTo(0, 0, 1, System.currentTimeMillis(), fromStr);
                } else if ("allvideo".equals(albumViewType)) {
                    String fromStr = fromClass ? "class" : "baby";
                    onBrowserTo(0, 0, 2, System.currentTimeMillis(), fromStr);
                } else if ("collection".equals(albumViewType)) {
                    String fromStr = fromClass ? "classLiked" : "babyLiked";
                    if (fromMall || fromPPT) {
                        statusType = 1;
                    }
                    onBrowserTo(300012, 29, statusType, System.currentTimeMillis(), fromStr);
                } else if ("tag".equals(albumViewType)) {
                    TimelineTagTypeActivity.start(babyId, this);
                    showStatisView();
                } else if ("month".equals(albumViewType)){
                    if(albumYear > 0 && albumMonth > 0){
                        onBrowserTo(albumYear, albumMonth, statusType, System.currentTimeMillis(), from);
                    }else{
                        showStatisView();
                    }
                }else{
                    showStatisView();
                }
            }
        } else {
            showStatisView();
        }


    }

    /**
     * Listens for two app messages. "change_image_order" carries a reordered clip list that
     * replaces the selection and the helper's clips. "refresh_album_list" reloads the list when it
     * is the visible view.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("change_image_order", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                try {
                    List<FileClip> temp = (List<FileClip>) message.obj;
                    if (temp != null) {
                        fileClips = temp;
                        restoreSelection(fileClips);
                        if (ArrayUtils.isNotEmpty(fileClips)) {
                            bbStoryHelper.setPhotoFileDataList(fileClips, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        registerMessageReceiver("refresh_album_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (currentView == VIEW_LIST) {
                    listView.updateAllList();
                }
            }
        });
    }
}
