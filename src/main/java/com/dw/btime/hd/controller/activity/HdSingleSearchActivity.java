/*
 * Shows a paged list of search results for one keyword, either audio tracks (type 0) or themes
 * (type 1), as chosen by the launch intent. initDataV1 sends the first request through HdMgr.
 * Replies arrive as looper messages, are matched against the id of the latest request, and become
 * list items, followed by a footer item of type 4 when more pages exist. Reaching the bottom sends
 * the next request with the paging cursor saved from the last reply, and the footer is replaced by
 * the new rows. Tapping a theme opens its detail page; tapping an audio row checks device state,
 * starts playback and opens the player.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.common.HDCommonRes;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.search.HDThemeAudioLine;
import com.dw.btime.dto.hardware.search.HDThemeSearch;
import com.dw.btime.dto.hardware.theme.HDTheme;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSearchResultAdapter;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 根据关键词搜索主题或音频列表
 */
public class HdSingleSearchActivity extends BTListBaseActivity implements OnLoadMoreListener {

    /**
     * Intent keys written by actionStart and read back in initIntent; callers should launch
     * through actionStart so both are set.
     */
    public static final String EXTRA_KEYWORD = "keywords";
    public static final String EXTRA_TYPE = "type";
    /**
     * 1 selects theme search; any other value, including the default 0, sends the audio request,
     * though addResultItems only builds rows for 0.
     */
    private int type; // 搜索类型
    private String keywords;
    private HdSearchResultAdapter searchAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Id of the latest search request; 0 means none, and replies carrying 0 are never accepted.
     */
    private int requestId = 0;
    private String matchWords = "";
    /**
     * Paging cursor copied from each accepted reply (null fields become 0) and passed unchanged to
     * the next requestSearch; the first request sends all zeros.
     */
    private int startIndex = 0;
    private long startId = 0;
    private long listId = 0;
    /**
     * Id of the pending close-sleep-light command, kept so its timeout can be told apart from
     * other device messages; reset to 0 after the failure tip.
     */
    private int closeLightModeRequestId = 0;
    private TitleBarV1 titleBar;
    private HdMgr hdMgr;
    public static void actionStart(Context context, int type, String keywords) {
        Intent intent = new Intent(context, HdSingleSearchActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_KEYWORD, keywords);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Missing extras fall back to type 0 and a null keyword; an empty keyword closes the page
        // at once.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        keywords = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (TextUtils.isEmpty(keywords)) {
            finish();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_hd_single_search;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        String mTitle = getResources().getString(R.string.str_hd_search_more_audio);
        // Type 1 shows the theme-search title, and every other type keeps the audio title.
        if (type == 1) {
            mTitle = getResources().getString(R.string.str_hd_search_more_theme);
        }
        titleBar.setTitleText(mTitle);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLoadMoreListener(this);

        mItems = new ArrayList<>();
        // The adapter and the activity share the same mItems list, so rows added to mItems only
        // appear after a notify call.
        searchAdapter = new HdSearchResultAdapter(getPageNameWithId(),mRecyclerView);
        searchAdapter.setItems(mItems);
        mRecyclerView.setAdapter(searchAdapter);
        mRecyclerView.setItemAnimator(null);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        hdMgr = HdMgr.getInstance();
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    // Item type 1 is a theme row, 2 an audio row; the footer (type 4) falls
                    // through and does nothing.
                    if (item.itemType == 1) {
                        HdChooseListenAlbumItem albumItem = (HdChooseListenAlbumItem) item;
                        HdThemeDetailActivity.start(HdSingleSearchActivity.this, albumItem.themeId);
                        logSearchClick("Click", item.logTrackInfoV2);
                    } else if (item.itemType == 2) {
                        // The play click is logged before the online and sleep-mode checks, so it
                        // is recorded even when playback is then refused.
                        logSearchClick("Manual_Play_Audio", item.logTrackInfoV2);
                        // 播放所选音频
                        if (!hdMgr.checkHdOnline()) {
                            HDCommonUtils.showTipInfo(HdSingleSearchActivity.this, R.string.str_hd_offline_play_tip);
                            return;
                        }
                        // When night sleep mode is on, the check shows a dialog whose positive
                        // button sends the close-sleep-light command; playback is skipped either
                        // way.
                        if (HDCommonUtils.checkNightSleepMode(sleepDialogListener)) {
                            return;
                        }
                        HDAudioFullItem audioItem = (HDAudioFullItem) item;
                        playAlbumAudio(audioItem.getAid(), audioItem.albumId, audioItem.albumTitle);
                        // The player page opens 100 ms after the play command is sent rather than
                        // in the same step.
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HdAudioPlayActivity.actionStart(HdSingleSearchActivity.this);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Paired with the unregister in releaseCache.
        HdMusicController.getInstance().registerObserver(musicStateObserver);
        setState(1, false , false,false);
        requestSearch(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Theme and audio replies share one handler; the request id inside the bundle decides
        // whether the reply belongs to this page.
        registerMessageReceiver("/hd/search/theme/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onSearchResultMessage(msg);
            }
        });
        registerMessageReceiver("/hd/search/audio/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onSearchResultMessage(msg);
            }
        });
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.what carries the command id and arg1 equal to 1 marks a timeout; a null
                // sender uid becomes -1, so it never matches the device uid.
                AISBaseMsg m = (AISBaseMsg) msg.obj;
                int mId = msg.what;
                int isTimeOut = msg.arg1;
                long sendUid = m.getSendUid() == null ? -1 : m.getSendUid();
                if (mId != 0 && hdMgr.getHdUid() == sendUid) {
                    if (isTimeOut == 1) {
                        // Only the timeout of the close-sleep-light command sent from this page
                        // shows a tip, and clearing the id keeps a repeated timeout for it from
                        // showing the tip again.
                        if (closeLightModeRequestId == mId) {
                            HDCommonUtils.showTipInfo(HdSingleSearchActivity.this, R.string.str_hd_setting_failure);
                            closeLightModeRequestId = 0;
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // A page request starts only while mState is 0; state 3 is set first, and setState(0, …)
        // is called only when the matching reply arrives.
        if (mState == 0) {
            setState(3, false, false, false);
            requestSearch(true);
        }
    }

    private void onSearchResultMessage(Message msg) {
        int msgRequestId = 0;
        boolean bMore = false;
        Bundle data = msg.getData();
        if (data != null) {
            msgRequestId = data.getInt("requestId", 0);
            bMore = data.getBoolean("extra_load_more");
        }

        // Drops stale replies: if requests 5 and then 6 were sent, a late reply tagged 5 is
        // ignored and only 6 updates the list.
        if (msgRequestId == 0 || msgRequestId != requestId) {
            return;
        }
        setState(0, false, false, false);
        HDThemeSearch result = null;
        if (isMessageOK(msg)) {
            HDCommonRes res = (HDCommonRes) msg.obj;
            if (res != null && res.getData() != null) {
                result = res.getModel(HDThemeSearch.class);
                if (result != null) {
                    // The cursor and match words are updated only when the reply holds a parsed
                    // model, so a reply without data keeps the previous cursor.
                    startIndex = (result.getStartIndex() == null ? 0 : result.getStartIndex());
                    startId = (result.getStartId() == null ? 0 : result.getStartId());
                    listId = (result.getListId() == null ? 0 : result.getListId());
                    updateMatchWords(result.getMatchWords());
                }
            }
            applySearchResult(result, bMore);
        } else {
            // On failure of the first page the empty view appears only if nothing is listed yet; a
            // failed next page just removes the footer.
            if (!bMore) {
                if (mItems == null || mItems.isEmpty()) {
                    setEmptyVisible(true, true, null);
                }
            } else {
                appendLoadMoreResult(null);
            }
        }
    }


    private void applySearchResult(HDThemeSearch result, boolean bMore) {
        if (!bMore) {
            showSearchResult(result);
        } else {
            appendLoadMoreResult(result);
        }
    }

    private void showSearchResult(HDThemeSearch result) {
        // An empty first page shows the empty view only when the list is still empty.
        if (result == null || result.getThemeAudioLine() == null || result.getThemeAudioLine().isEmpty()) {
            if (mItems == null || mItems.isEmpty()) {
                setEmptyVisible(true, false, null);
            }
            return;
        }
        addResultItems(result.getThemeAudioLine());
        // A null loadMore flag counts as false, so no footer is added and paging stops.
        boolean loadMore = result.getLoadMore() == null ? false : result.getLoadMore();
        if (loadMore) {
            mItems.add(new BaseItem(4));
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            searchAdapter.setItems(mItems);
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void appendLoadMoreResult(HDThemeSearch result) {
        if (mItems != null && !mItems.isEmpty()) {
            // Scans from the end because the footer is always the last row; only the first match
            // is removed and its removal is announced to the adapter.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 4) {
                    mItems.remove(i);
                    searchAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
        // With a null or empty page the footer stays removed, so no further page is requested.
        if (result == null || result.getThemeAudioLine() == null || result.getThemeAudioLine().isEmpty()) {
            return;
        }
        addResultItems(result.getThemeAudioLine());
        boolean loadMore = result.getLoadMore() == null ? false : result.getLoadMore();
        if (loadMore) {
            mItems.add(new BaseItem(4));
        }
        searchAdapter.notifyDataSetChanged();
    }

    private void addResultItems(List<HDThemeAudioLine> audioLines) {
        if (audioLines == null || audioLines.isEmpty()) {
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // Audio rows need both the theme and the audio; theme rows need only the theme. Any other
        // type adds nothing.
        if (type == 0) {
            for (int i = 0; i < audioLines.size(); i++) {
                HDThemeAudioLine audioLine = audioLines.get(i);
                if (audioLine == null || audioLine.getHdTheme() == null || audioLine.getHdAudioFull() == null) {
                    continue;
                }
                HDAudioFullItem item = new HDAudioFullItem(2, audioLine);
                HDTheme hdTheme = audioLine.getHdTheme();
                // The row's album is the theme it belongs to, with a null theme id stored as 0.
                item.albumId = hdTheme.getThemeId() == null ? 0 : hdTheme.getThemeId();
                item.albumTitle = hdTheme.getTitle();
                // Both modes are set to 2, the same value playAlbumAudio gives the controller.
                item.playMode = 2;
                item.subMode = 2;
                mItems.add(item);
            }
        } else if (type == 1) {
            for (int i = 0; i < audioLines.size(); i++) {
                HDThemeAudioLine audioLine = audioLines.get(i);
                if (audioLine == null || audioLine.getHdTheme() == null) {
                    continue;
                }
                HdChooseListenAlbumItem item = new HdChooseListenAlbumItem(1, audioLine);
                mItems.add(item);
            }
        }
    }

    /**
     * The returned id replaces requestId at once, so any reply to an earlier request is ignored
     * from then on.
     */
    private void requestSearch(boolean more) {
        if (type == 1) {
            requestId = hdMgr.requestHdSearchTheme(keywords, startIndex, startId, listId, more);
        } else {
            requestId = hdMgr.requestHdSearchAudio(keywords, startIndex, startId, listId, more);
        }
    }

    /**
     * Rebuilds the highlight pattern from scratch on every response by joining the words with "|",
     * each quoted so that it matches literally, e.g. ["sleep", "song"] gives "\Qsleep\E|\Qsong\E".
     * An empty or null list leaves the adapter with its previous pattern.
     */
    private void updateMatchWords(List<String> words) {
        if (!TextUtils.isEmpty(matchWords)) {
            matchWords = "";
        }
        StringBuilder builder = new StringBuilder(matchWords);
        if (words != null && !words.isEmpty()) {
            for (int i = 0; i < words.size(); i++) {
                String word = Pattern.quote(String.valueOf(words.get(i)));
                if (i == words.size() - 1) {
                    builder.append(word);
                } else {
                    builder.append(word);
                    builder.append("|");
                }
            }
        }
        matchWords = builder.toString();
        if (searchAdapter != null && !TextUtils.isEmpty(matchWords)) {
            searchAdapter.setMatcherStr(matchWords);
        }
    }

    private void playAlbumAudio(long aid, long albumId, String title) {
        ArrayList<BBMusicItem> mMusicItemArrayList = new ArrayList<>();
        // Sends the theme id as album id and the chosen audio id together with an empty music list
        // and the theme title; the controller is left to resolve the tracks.
        HdMusicController.getInstance().setReadyPlayMode(2);
        HdMusicController.getInstance().sendBBMusicByAlbumId(0L, albumId, aid, mMusicItemArrayList, 2, 0, title);
    }

    @Override
    public String getPageName() {
        // Type 1 gives the theme page name, 0 the audio page name, and any other value defers to
        // the base class.
        if (type == 1) {
            return "Ai_Theme_Search_List";
        } else if (type == 0) {
            return "Ai_Audio_Search_List";
        } else {
            return super.getPageName();
        }
    }

    private void logSearchClick(String action, String trackInfo) {
        // Uses the page name with id, so the event is tied to the current search type.
        AliAnalytics.logAiV3(getPageNameWithId(), action, trackInfo, null);
    }

    @Override
    public void releaseCache() {
        HdMusicController.getInstance().unRegisterObserver(musicStateObserver);
    }

    private DWDialog.OnDlgClickListener sleepDialogListener = new DWDialog.OnDlgClickListener() {
        @Override
        public void onPositiveClick() {
            // The returned id is stored so that the timeout handler in onRegisterMessageReceiver
            // can match this command.
            closeLightModeRequestId = hdMgr.sendCloseSleepLightMode(hdMgr.getHdUid());
        }

        @Override
        public void onNegativeClick() {

        }
    };


    /**
     * Play, pause and stop all redraw the audio rows; the AI on/off event changes nothing here.
     */
    HdMusicController.OnStateChangeObserver musicStateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiStatus(boolean open) {
        }

        @Override
        public void onAiPlay(BBMusicItem playMusic) {
            refreshPlayingItems();
        }

        @Override
        public void onAiPause() {
            refreshPlayingItems();
        }

        @Override
        public void onAiStop() {
            refreshPlayingItems();
        }
    };
    // 刷新播放状态以及停止状态
    private void refreshPlayingItems() {
        // Only the audio search shows playback state, so theme results are never redrawn.
        if (type != 0) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                // Each audio row is redrawn on its own and the footer is skipped, so every row can
                // refresh its playing state without rebuilding the list.
                if (item != null && item.itemType == 2) {
                    refreshItemAt(i);
                }
            }
        }
    }

    private void refreshItemAt(int index) {
        // Checked against the adapter's count rather than mItems, so an index that the adapter
        // does not hold is skipped.
        if (searchAdapter != null && index >= 0 && index < searchAdapter.getItemCount()) {
            searchAdapter.notifyItemChanged(index);
        }
    }
}
