/*
 * Lists the homework submissions of one little class that are still local or left from the last
 * run's uploads, and lets the user watch their upload progress, re-upload failed ones, delete
 * them, play their audio and open their photos, video or detail page. reloadItems asks LitClassMgr
 * for the submissions, wraps each in a HomeWorkItem in the shared mItems list and binds them
 * through HomeWorkAdapter. Messages from the upload and submit engine then find rows by hid and
 * patch the stored item, the on-screen row view and the failure bar. One AudioPlayer serves every
 * row; its tag, an AudioHolder, names the hid of the item whose audio is loaded, and every audio
 * callback looks up the row through that id. After any insertion, replacement or removal in
 * mItems, updateDayMarks must run again so that only the first item of each day carries a day
 * value.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.HomeWorkItem;
import com.dw.btime.litclass.view.WorkUploadItemView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadHomeWorkListActivity extends BTListBaseActivity implements AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener, WorkUploadItemView.OnAudioPlayListener,
        WorkUploadItemView.OnPhotoClickListener, WorkUploadItemView.OnUploadListener,
        PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Class id read from the launching intent; it selects the class, filters incoming submit
     * messages and is passed on to every screen this one opens.
     */
    private long litClassId;
    /**
     * Reference date for the day numbers in updateDayMarks; the class's create time, or the moment
     * of creation when the class has none.
     */
    private Date classCreateTime;
    /**
     * Created on the first reloadItems and reused afterwards, so later reloads only notify it.
     */
    private HomeWorkAdapter adapter;
    private View bottomBar;
    /**
     * Shared by all rows; its tag holds the AudioHolder of the item being played, or null when
     * nothing is loaded.
     */
    private AudioPlayer audioPlayer;
    private TextView uploadInfoText;
    /**
     * Set when an upload status arrives while the screen is paused, so that onResume redraws the
     * list once instead of on every message.
     */
    private boolean needsRefresh;
    /**
     * True between onPause and onResume; upload messages and submit errors check it to avoid
     * redraws and error dialogs in the background.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent srcIntent = getIntent();
        // A missing extra gives 0, and a class that the manager cannot find closes the screen
        // before any layout is set.
        litClassId = srcIntent.getLongExtra("lit_class_id", 0L);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (litClass == null) {
            finish();
            return;
        }
        classCreateTime = litClass.getCreateTime();
        if (classCreateTime == null) {
            classCreateTime = new Date();
        }
        setContentView(R.layout.upload_homework_recoder);
        // The player is created before the first reloadItems, because updateAudioProgress and
        // getView read it for every item.
        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_upload_homework_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setSelector(new ColorDrawable(0));
        // Image loading pauses while the list scrolls; the base class's mIsScroll flag, read in
        // onResume, depends on this listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || mListView == null) return;
                // The click position includes header rows, so the header count is subtracted to
                // get the index into mItems; with one header, a click at position 3 opens item 2.
                position = position - mListView.getHeaderViewsCount();
                if (position < 0 || position >= adapter.getCount()) return;
                HomeWorkItem homeWorkItem = (HomeWorkItem) adapter.getItem(position);
                if (homeWorkItem == null) return;
                Intent intent = new Intent(UploadHomeWorkListActivity.this, LitClassWorkDetailActivity.class);
                intent.putExtra("lit_class_id", litClassId);
                intent.putExtra("actId", homeWorkItem.actId);
                // The result is handled in onActivityResult, which reloads the whole list when the
                // detail screen returns RESULT_OK.
                startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
            }
        });
        initBottomBar();
        reloadItems();
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        Button btnReupload = (Button) bottomBar.findViewById(R.id.btn_reupload);
        btnReupload.setOnClickListener(new View.OnClickListener() {
            // The reupload is started only with a network; the bar is hidden right after the
            // reupload calls are queued and shown again later by refreshUploadState if failures
            // remain.
            @Override
            public void onClick(View view) {
                if (BTNetWorkUtils.networkIsAvailable(UploadHomeWorkListActivity.this)) {
                    reuploadLocalWorks();
                    setBottomBarVisible(false);
                } else {
                    CommonUI.showTipInfo(UploadHomeWorkListActivity.this, R.string.err_server_exception);
                }
            }
        });
        uploadInfoText = (TextView) bottomBar.findViewById(R.id.tv_upload_info);
    }

    private void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the manager's data: wraps each non-null submission, restores its
     * audio progress from the player's seek cache, recomputes day marks, binds or refreshes the
     * adapter, then picks between the empty view and the list with or without the failure bar.
     */
    private void reloadItems() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitData> workSubmitDataList = litClassMgr.getLocalAndLastRunUploadWorkList(litClassId);
        // Failures are counted on the raw submission list, before null entries are skipped, so the
        // bar count matches the data rather than the rows.
        int uploadFailureCount = countFailedUploads(workSubmitDataList);
        List<BaseItem> items = new ArrayList<>();
        if (workSubmitDataList != null) {
            int count = workSubmitDataList.size();
            for (int i = 0; i < count; i++) {
                HomeWorkSubmitData submitData = workSubmitDataList.get(i);
                if (submitData == null) continue;
                HomeWorkItem item = new HomeWorkItem(0, submitData, this);
                updateAudioProgress(item);
                items.add(item);
            }
        }
        mItems = items;
        // File loading is stopped before the adapter sees the new items, so pending loads for the
        // old item objects are dropped.
        stopFileLoad();
        updateDayMarks();
        if (adapter == null) {
            adapter = new HomeWorkAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        if (uploadFailureCount > 0) {
            setBottomBarVisible(true);
            updateFailureCount(uploadFailureCount);
        } else {
            setBottomBarVisible(false);
        }
    }

    /**
     * Converts the player's cached seek position for the item into a percentage; local and remote
     * audio keep their duration in different types, chosen by localAudio.
     */
    private void updateAudioProgress(HomeWorkItem item) {
        if (item == null || item.audioData == null) return;
        if (audioPlayer == null) return;
        int totalDuration = 0;
        if (item.localAudio) {
            LocalFileData fileData = (LocalFileData) item.audioData;
            if (fileData.getDuration() != null) totalDuration = fileData.getDuration();
        } else {
            FileData fileData = (FileData) item.audioData;
            if (fileData.getDuration() != null) totalDuration = fileData.getDuration();
        }
        // A missing or zero duration leaves the progress untouched and avoids the division below.
        if (totalDuration <= 0) return;
        int localAudioPos = audioPlayer.getSeekPosByActId(item.hid);
        // Integer percentage, for example a cached position of 15000 with a duration of 60000
        // gives 25.
        item.audioProgress = localAudioPos * 100 / totalDuration;
    }

    // Only the first item of each day keeps its day value; the following ones get 0.
    private void updateDayMarks() {
        if (mItems == null) return;
        // -2 cannot match a real day value on the first item, so the first non-null item always
        // keeps its day; for day values 1, 1, 3 the stored days become 1, 0, 3.
        int lastDay = -2;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            HomeWorkItem homeWorkItem = (HomeWorkItem) baseItem;
            int days = ConfigDateUtils.calculateDay(classCreateTime, homeWorkItem.createTime);
            if (days != lastDay) {
                lastDay = days;
                homeWorkItem.days = days;
            } else {
                homeWorkItem.days = 0;
            }
        }
    }

    /**
     * Linear search returning the first item with the given hid, or null when the list is empty or
     * has no match.
     */
    private HomeWorkItem findItemById(long hid) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) continue;
                HomeWorkItem homeWorkItem = (HomeWorkItem) baseItem;
                if (homeWorkItem.hid == hid) return homeWorkItem;
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(int state, boolean stateOK) {
        AudioHolder holder = (AudioHolder) audioPlayer.getTag();
        if (holder == null) return;
        if (stateOK) {
            updateAudioState(holder, state);
            if (state == 0) {
                updateItemAudioProgress(0, holder.audioId);
            }
        }
    }

    /**
     * The first argument is a percentage and is clamped to 100. The stored
     * value is always updated; the view is touched only while its row is on screen.
     */
    private void updateItemAudioProgress(int progress, long holderId) {
        // The loop stops at the first item whose hid matches, so a duplicate hid further down is
        // never updated.
        if (mItems == null || mListView == null) return;
        if (progress > 100) progress = 100;
        int headerCount = mListView.getHeaderViewsCount();
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            HomeWorkItem homeWorkItem = (HomeWorkItem) item;
            if (homeWorkItem.hid == holderId) {
                homeWorkItem.audioProgress = progress;

                // lastVisibleIndex here is the adapter index of the top child, the first visible
                // position minus the header rows.
                int lastVisibleIndex = firstVisibleIndex - headerCount;
                if (i >= lastVisibleIndex && i < (lastVisibleIndex + mListView.getChildCount())) {
                    // Child index equals data index minus the top child's data index; with first
                    // visible position 5, one header and item 6, child 2 is taken.
                    View view = mListView.getChildAt(i - firstVisibleIndex + headerCount);
                    if (view != null && view instanceof WorkUploadItemView) {
                        try {
                            WorkUploadItemView locationItemView = (WorkUploadItemView) view;
                            locationItemView.setAudioProgress(progress);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Changes the play-state icon only of a visible row; off-screen rows pick up the state from
     * getView when they are bound.
     */
    private void updateAudioState(AudioHolder holder, int state) {
        View view = findAudioZone(holder);
        if (view != null) {
            ActivityAudioZone azone = (ActivityAudioZone) view;
            azone.stateChanged(state);
        }
    }

    // Returns the audio zone of the visible row playing the holder's audio, or null.
    private View findAudioZone(AudioHolder holder) {
        if (mItems == null) return null;
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && ((HomeWorkItem) baseItem).hid == holder.audioId) {
                index = i;
                break;
            }
        }
        if (index == -1) return null;
        // The row is searched only among the list's current children, so a row scrolled away gives
        // null and the caller skips the view update.
        int headerCount = mListView.getHeaderViewsCount();
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();
        int firstDataIndex = firstVisibleIndex - headerCount;
        if (index >= firstDataIndex && index < firstDataIndex + childCount) {
            WorkUploadItemView uploadItemView = (WorkUploadItemView) mListView.getChildAt(index - firstVisibleIndex + headerCount);
            return uploadItemView.getAudioZone();
        }
        return null;
    }

    @Override
    public void onPosition(int position) {
        AudioHolder holder = (AudioHolder) audioPlayer.getTag();
        if (holder == null) return;
        View view = findAudioZone(holder);
        if (view != null) {
            long duration;
            // Position 0 is not written to the seek cache, so a stored seek point is kept when
            // playback reports the very start.
            if (position > 0) {
                if (audioPlayer != null) {
                    audioPlayer.updateSeekCache(position, holder.audioId);
                }
            }
            ActivityAudioZone azone = (ActivityAudioZone) view;
            duration = azone.getDuration();
            // A zone without duration cannot give a percentage, so both the stored and the shown
            // progress stay as they were.
            if (duration <= 0) return;
            // long arithmetic: position 30000 with a duration of 120000 gives 25; values that
            // round down to 0 are not applied.
            int progress = (int) (position * 100 / duration);
            if (progress > 0) {
                updateItemAudioProgress(progress, holder.audioId);
            }
        }
    }

    @Override
    public void onError(int errCode) {
        CommonUI.showError(this, errCode);
    }

    @Override
    public void onAudioPlay(long hid, String path, String url) {
        toggleAudioPlay(hid, path, url);
    }

    @Override
    public void onSeekTo(int msec, long audioId) {
        if (audioPlayer != null) {
            audioPlayer.updateSeekCache(msec, audioId);
            AudioHolder holder = (AudioHolder) audioPlayer.getTag();
            if (holder != null && holder.audioId == audioId) {
                audioPlayer.seekTo(msec);
            }
            updateSeekProgress(msec, audioId);
        }
    }

    /**
     * Stores the seek as a percentage on the item, using the duration of its audio zone; this
     * happens only while the row is on screen, because the duration is read from the visible view.
     */
    private void updateSeekProgress(int position, long holderId) {
        if (mItems == null) return;
        int index = -1;
        ActivityAudioZone azone = null;
        HomeWorkItem homeWorkItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            homeWorkItem = (HomeWorkItem) baseItem;
            if (homeWorkItem.hid == holderId) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        int headerCount = mListView.getHeaderViewsCount();
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        int lastVisibleIndex = firstVisibleIndex - headerCount;
        if (index >= lastVisibleIndex && index < (lastVisibleIndex + mListView.getChildCount())) {
            WorkUploadItemView uploadItemView = (WorkUploadItemView) mListView.getChildAt(index - firstVisibleIndex + headerCount);
            if (uploadItemView != null) {
                azone = uploadItemView.getAudioZone();
            }
        }
        if (azone != null && azone.getDuration() > 0 && homeWorkItem != null) {
            // homeWorkItem is the matched item here, since the early return above ensures the loop
            // broke on a match.
            homeWorkItem.audioProgress = position * 100 / azone.getDuration();
        }
    }

    private void stopAudio(boolean needClearAudio) {
        if (audioPlayer != null) audioPlayer.stopPlay(needClearAudio);
    }

    /**
     * Toggles playback: the same item pauses when playing and resumes when paused; any other case
     * stops and clears the current audio before starting the new one.
     */
    private void toggleAudioPlay(long audioId, String path, String url) {
        AudioHolder holder = (AudioHolder) audioPlayer.getTag();
        if (holder != null) {
            if (holder.audioId == audioId) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pausePlay();
                    return;
                } else if (audioPlayer.isPaused()) {
                    audioPlayer.startFromPaused();
                    return;
                }
            }
            stopAudio(true);
        }
        // Without a local path nothing is started, even though the previous audio has already been
        // stopped.
        if (path == null) return;
        holder = new AudioHolder();
        holder.audioId = audioId;
        // The new holder becomes the player's tag, which is how every later callback and getView
        // know which row is playing.
        audioPlayer.startPlay(path, url, holder);
        ConfigUtils.pauseMusicService();
    }

    @Override
    public void onPhotoClick(long hid, int index) {
        openLargeView(hid, index);
    }

    /**
     * Collects the displayable items of one submission and opens the large viewer at the tapped
     * index, with deleting and favoriting turned off and saving allowed.
     */
    private void openLargeView(long hid, int index) {
        long sid = 0;
        long actId = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                HomeWorkItem it = (HomeWorkItem) mItems.get(i);
                // If no item has this hid, sid and actId stay 0 and the manager lookup below
                // decides whether anything opens.
                if (it.hid == hid) {
                    sid = it.sid;
                    actId = it.actId;
                    break;
                }
            }
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        HomeWorkSubmitData workSubmitData = litClassMgr.getSubmitData(litClassId, actId, sid, hid);
        if (workSubmitData == null) return;
        List<HomeWorkSubmitDataItem> workItems = LitClassUtils.filterWorkItem(workSubmitData.getItemList());
        // The viewer is not opened when filtering leaves no items to show.
        if (workItems.isEmpty()) return;
        ArrayList<LargeViewParam> paramList = new ArrayList<>(workItems.size());
        LargeViewParams params = new LargeViewParams(paramList);
        for (HomeWorkSubmitDataItem item : workItems) {
            LargeViewParam param = new LargeViewParam();
            param.gsonData = item.getData();
            params.add(param);
        }
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("position", index);
        intent.putExtra("allow_delete", false);
        intent.putExtra("allow_favor", false);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("can_save", true);
        intent.putExtra("actId", actId);
        startActivity(intent);
    }

    @Override
    public void onPlayVideo(long hid) {
        // Only video work, type 1, plays; its first file item is the video.
        HomeWorkItem item = findItemById(hid);
        if (item == null) return;
        if (item.workType == 1 && (item.fileItemList != null && !item.fileItemList.isEmpty())) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem == null) return;
            // The file data is built lazily from the item's JSON and stored on the file item, so
            // later taps reuse it.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData == null) return;
            // Audio is stopped and cleared before the video starts so the two do not play
            // together.
            stopAudio(true);
            PlayVideoUtils.playVideo(this, item.actId, 0, fileItem.local, fileItem.fileData, false, false, true, this);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("from_home_work", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Playback stops when the screen leaves the foreground; unlike onDestroy and
        // toggleAudioPlay, false is passed here.
        stopAudio(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A refresh held back while paused is done now; otherwise image loading restarts unless
        // the list is still scrolling.
        if (needsRefresh) {
            refreshIfNeeded(false);
            needsRefresh = false;
        } else if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Notifies the adapter when a refresh is pending or forced; the flag is cleared only once an
     * adapter exists, so a refresh requested before the first bind stays pending.
     */
    private void refreshIfNeeded(boolean force) {
        if (needsRefresh || force) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                needsRefresh = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // File loads stop before the base class tears down, and the audio is stopped and cleared
        // last.
        stopFileLoad();
        super.onDestroy();
        stopAudio(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // For each plain item (itemType 0) whose hid equals the message's id, the player's cached
        // seek position is reset to 0.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) return;
                // The message object is unboxed as a Long holding the id to reset.
                long actId = (Long) msg.obj;
                if (mItems == null || mItems.isEmpty()) return;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem == null || baseItem.itemType != 0) continue;
                    HomeWorkItem homeWorkItem = (HomeWorkItem) baseItem;
                    if (homeWorkItem.hid != actId) continue;
                    if (audioPlayer != null) {
                        audioPlayer.updateSeekCache(0, actId);
                    }
                }
            }
        });

        // Upload progress for one submission, read from the bundle as hid and percentage; both
        // default to 0 when absent.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long hid = bundle.getLong("key_home_work_id", 0);
                    int progress = bundle.getInt("upload_progress", 0);
                    updateUploadProgress(hid, progress);
                }
            }
        });

        // Upload status change: the matching item takes the new status as its workState and the
        // failure bar is recomputed from the manager's counts.
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long hid = data.getLong("key_home_work_id", 0L);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    int index = -1;
                    HomeWorkItem item;
                    for (int i = 0; i < mItems.size(); i++) {
                        item = (HomeWorkItem) mItems.get(i);
                        if (item.hid == hid) {
                            index = i;
                            item.workState = status;
                            // Statuses 1 and 2 hide the bar and reset the visible row's progress
                            // to 0.
                            if (status == 1 || status == 2) {
                                setBottomBarVisible(false);
                                int headerCount = mListView.getHeaderViewsCount();
                                int firstVisibleIndex = mListView.getFirstVisiblePosition();
                                int lastVisibleIndex = firstVisibleIndex - headerCount;
                                if (index >= lastVisibleIndex && index < (lastVisibleIndex + mListView.getChildCount())) {
                                    View view = mListView.getChildAt(index - firstVisibleIndex + headerCount);
                                    if (view != null && view instanceof WorkUploadItemView) {
                                        WorkUploadItemView uploadView = (WorkUploadItemView) view;
                                        uploadView.setProgress(0);
                                    }
                                }
                            }
                            // While paused the redraw is deferred to onResume via needsRefresh.
                            if (paused) {
                                needsRefresh = true;
                            } else {
                                notifyListChanged();
                            }
                            refreshUploadState();
                            // Only the first item with this hid is handled.
                            return;
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/homework/submit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On success only submissions of this class are swapped in; a failure shows an
                // error only while the screen is in front.
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long cid = b.getLong("cid", 0L);
                    long localId = b.getLong("key_home_work_local_id", 0L);
                    long hid = b.getLong("key_home_work_id", 0L);
                    long sid = b.getLong("sid", 0L);
                    long actId = b.getLong("actid", 0L);
                    if (cid == litClassId) {
                        replaceSubmittedItem(actId, sid, hid, localId);
                    }
                } else if (paused) {
                    return;
                } else {
                    // Network errors are shown by their code, other failures by the server's error
                    // text.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(UploadHomeWorkListActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(UploadHomeWorkListActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
    }

    // Swaps the local item for the submitted one, keeping the already cached files.
    private void replaceSubmittedItem(long actId, long sid, long hWorkId, long localId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        HomeWorkSubmitData workSubmitData = litClassMgr.getSubmitData(litClassId, actId, sid, hWorkId);
        if (workSubmitData == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) continue;
                HomeWorkItem homeWorkItem = (HomeWorkItem) baseItem;
                // Only items still in a local state are candidates; edited items (isEdit not 0)
                // are matched by the local id, the others by the submitted hid.
                if (!LitClassUtils.isLocal(homeWorkItem.workState)) continue;
                boolean isTheItem = homeWorkItem.isEdit == 0 ? (homeWorkItem.hid == hWorkId) : (homeWorkItem.hid == localId);
                if (!isTheItem) continue;
                HomeWorkItem item = new HomeWorkItem(0, workSubmitData, this);
                // Cached files are copied by position and the load state and tag are reset, so the
                // new item reloads its images from the existing cache; a position past the end of
                // the new list throws, which is caught and printed.
                if (homeWorkItem.fileItemList.size() > 0) {
                    for (int j = 0; j < homeWorkItem.fileItemList.size(); j++) {
                        try {
                            item.fileItemList.get(j).cachedFile = homeWorkItem.fileItemList.get(j).cachedFile;
                            item.fileItemList.get(j).loadState = 0;
                            item.fileItemList.get(j).loadTag = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                mItems.set(i, item);
                updateDayMarks();
                notifyListChanged();
                break;
            }
        }
    }

    /**
     * Hides the failure bar, clamps the percentage to 100 and updates the progress bar of the
     * matching row if it is on screen; the value is not stored on the item.
     */
    private void updateUploadProgress(long hid, int progress) {
        if (mItems == null || mListView == null) return;
        setBottomBarVisible(false);
        if (progress > 100) {
            progress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        int lastVisibleIndex = firstVisibleIndex - headerCount;
        int visibleCount = mListView.getChildCount();
        View uploadView;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null) continue;
            HomeWorkItem item = (HomeWorkItem) baseItem;
            if (item.hid == hid) {
                if (i >= lastVisibleIndex && i < (lastVisibleIndex + visibleCount)) {
                    uploadView = mListView.getChildAt(i - firstVisibleIndex + headerCount);
                    if (uploadView != null && uploadView instanceof WorkUploadItemView) {
                        WorkUploadItemView actItemView = (WorkUploadItemView) uploadView;
                        actItemView.setProgress(progress);
                    }
                }
                break;
            }
        }
    }

    /**
     * Counts submissions whose local value is 3, the value this screen shows as failed; null
     * entries and null local values are skipped.
     */
    private int countFailedUploads(List<HomeWorkSubmitData> submitDataList) {
        int count = 0;
        if (submitDataList != null) {
            HomeWorkSubmitData item;
            int total = submitDataList.size();
            for (int i = 0; i < total; i++) {
                item = submitDataList.get(i);
                if (item == null || item.getLocal() == null) continue;
                if (item.getLocal().intValue() == 3) {
                    count++;
                }
            }
        }
        return count;
    }

    private void refreshUploadState() {
        // The bar appears only when nums[1] is positive and nums[2] and nums[3] are both at most
        // 0, and then shows nums[1] as the failure count; otherwise it is hidden.
        int[] nums = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, false);
        int total = nums[1];
        int uploading = nums[2];
        int working = nums[3];
        if (total > 0 && uploading <= 0 && working <= 0) {
            setBottomBarVisible(true);
            updateFailureCount(total);
        } else {
            setBottomBarVisible(false);
        }
    }

    private void updateFailureCount(int failureCount) {
        if (uploadInfoText != null) {
            // A plural resource is used so the text fits the count, for example one versus several
            // failed uploads.
            uploadInfoText.setText(getResources().getQuantityString(R.plurals.uploading_fail_count, failureCount, failureCount));
        }
    }

    /**
     * Re-uploads every local submission of the class whose local value is 3 or 6; the matching row
     * is first set to workState 1 and redrawn, then handed to the manager.
     */
    private void reuploadLocalWorks() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitData> homeWorkList = litClassMgr.getLocalHomeWorkList(litClassId);
        HomeWorkSubmitData item;
        if (homeWorkList != null && homeWorkList.size() > 0) {
            int total = homeWorkList.size();
            for (int i = 0; i < total; i++) {
                item = homeWorkList.get(i);
                if (item == null || item.getLocal() == null) continue;
                if (item.getLocal().intValue() == 3
                        || item.getLocal().intValue() == 6) {
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            HomeWorkItem homeWorkItem = (HomeWorkItem) mItems.get(j);
                            // Rows are matched by hid, and only the first match is updated.
                            if (homeWorkItem.hid == item.getHid()) {
                                homeWorkItem.workState = 1;
                                notifyListChanged();
                                break;
                            }
                        }
                    }
                    litClassMgr.reuploadHomeWork(item);
                }
            }
        }
    }

    /**
     * Adapter over the shared mItems list; rows are WorkUploadItemView instances inflated from one
     * layout and rebound on every call.
     */
    private class HomeWorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell items apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadHomeWorkListActivity.this).inflate(R.layout.lit_work_upload_item, parent, false);
            }
            HomeWorkItem homeWorkItem = (HomeWorkItem) item;
            WorkUploadItemView uploadItem = (WorkUploadItemView) convertView;
            // Listeners are set on each bind because a recycled view may have been bound to
            // another item before.
            uploadItem.setOnAudioPlayListener(UploadHomeWorkListActivity.this);
            uploadItem.setOnPhotoClickListener(UploadHomeWorkListActivity.this);
            uploadItem.setOnUploadListener(UploadHomeWorkListActivity.this);
            uploadItem.setInfo(homeWorkItem, position);
            // Video work shows only its first file item as a video thumbnail; other work clears
            // each image slot before loading all its files, so a recycled row does not show old
            // images.
            if (homeWorkItem.workType == 1) {
                FileItem fileItem = null;
                if (homeWorkItem.fileItemList != null && !homeWorkItem.fileItemList.isEmpty()) {
                    fileItem = homeWorkItem.fileItemList.get(0);
                }
                if (fileItem != null) {
                    fileItem.index = 0;
                    fileItem.isVideo = true;
                }
                uploadItem.setImage(null, 0);
                BTImageLoader.loadImage(UploadHomeWorkListActivity.this, fileItem, uploadItem);
            } else if (homeWorkItem.fileItemList != null && !homeWorkItem.fileItemList.isEmpty()) {
                for (int i = 0; i < homeWorkItem.fileItemList.size(); i++) {
                    FileItem fileItem = homeWorkItem.fileItemList.get(i);
                    if (fileItem == null) continue;
                    fileItem.index = i;
                    fileItem.isVideo = false;
                    uploadItem.setImage(null, i);
                }
                BTImageLoader.loadImages(UploadHomeWorkListActivity.this, homeWorkItem.fileItemList, uploadItem);
            }
            // The row of the loaded audio takes the player's state, and state 2 also resets the
            // zone position to 0; every other row is set to state 0 so a recycled view does not
            // show another item's playback.
            AudioHolder holder = (AudioHolder) audioPlayer.getTag();
            ActivityAudioZone audioZone = uploadItem.getAudioZone();
            if (holder != null && holder.audioId == homeWorkItem.hid && audioZone != null) {
                audioZone.stateChanged(audioPlayer.getPlayState());
                if (audioPlayer.getPlayState() == 2) {
                    audioZone.setPosition(0);
                }
            } else if (audioZone != null) {
                audioZone.stateChanged(0);
            }
            return convertView;
        }
    }

    /**
     * Changes visibility only when it differs from the requested one; the list gets bottom padding
     * of the bar's height while the bar is shown, so the last row is not hidden under it.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar == null) return;
        if (visible) {
            if (bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
                if (mListView != null) {
                    int h = getResources().getDimensionPixelSize(R.dimen.upload_bottom_height);
                    mListView.setPadding(0, 0, 0, h);
                }
            }
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
                if (mListView != null) {
                    mListView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    private void onBackClick() {
        finish();
    }

    @Override
    public void onReUpload(long hid) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        HomeWorkItem item = findItemById(hid);
        if (item == null) return;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        HomeWorkSubmitData submitData = litClassMgr.getSubmitData(item.cid, item.actId, item.sid, item.hid);
        if (submitData == null) return;
        if (submitData.getLocal() == null ||
                (submitData.getLocal().intValue() != 3 &&
                        submitData.getLocal().intValue() != 6)) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                HomeWorkItem homeWorkItem = (HomeWorkItem) mItems.get(i);
                if (homeWorkItem.hid == hid) {
                    homeWorkItem.workState = 1;
                    notifyListChanged();
                    break;
                }
            }
        }
        litClassMgr.reuploadHomeWork(submitData);
        // The bar is hidden unless some item still has workState 3.
        if (!hasUploadingItems()) {
            setBottomBarVisible(false);
        }
    }

    /**
     * True as soon as any item has workState 3.
     */
    private boolean hasUploadingItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                HomeWorkItem parentItem = (HomeWorkItem) mItems.get(i);
                if (parentItem.workState == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDelete(final long hid) {
        HomeWorkItem item = findItemById(hid);
        if (item == null) return;
        confirmDelete(item);
    }

    /**
     * Asks for confirmation first; on confirm the local work is deleted in the manager and then
     * removed from the list, while cancel does nothing.
     */
    private void confirmDelete(final HomeWorkItem item) {
        String title = getResources().getString(R.string.str_prompt);
        String content = getResources().getString(R.string.str_pgnt_del_care);
        BTDialog.showCommonDialog(this, title,
                content, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        HomeWorkSubmitData localWork = litClassMgr.getLocalWork(item.hid);
                        litClassMgr.deleteLocalHomework(localWork);
                        removeItemById(item.hid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Removes the first item with the hid, recomputes day marks so the next item can take over a
     * removed first-of-day mark, and shows the empty view once no items remain.
     */
    private void removeItemById(long hid) {
        boolean removed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) continue;
                HomeWorkItem homeWorkItem = (HomeWorkItem) baseItem;
                if (homeWorkItem.hid == hid) {
                    mItems.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        // Day marks are recomputed even when nothing was removed; the adapter is notified only
        // after an actual removal.
        updateDayMarks();
        if (removed) {
            notifyListChanged();
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results from the detail screen leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_COMMENTACTIVITY:
                reloadItems();
                break;
            default:
                break;
        }
    }

}
