/*
 * Shows the result of one keyword search over audios and themes, and lets the user open a theme,
 * play an audio, or open the full list of one result type. search sends a request through HdMgr
 * and keeps its id in pendingRequestId. The message receiver accepts only the reply carrying that
 * id, and showSearchResult turns it into title, audio, theme, divider and "more" rows, then gives
 * them to the adapter with a match pattern built from the reply's match words. A playback observer
 * is registered in onActivityCreated and removed in onDestroy; it redraws the audio rows whenever
 * play state changes. A separate request id tracks the sleep-light shutoff sent from the
 * night-sleep dialog.
 */
package com.dw.btime.hd.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.common.HDCommonRes;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.search.HDThemeAudioLine;
import com.dw.btime.dto.hardware.search.HDThemeSearch;
import com.dw.btime.dto.hardware.search.HDThemeSearchMultiple;
import com.dw.btime.dto.hardware.theme.HDTheme;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSearchResultAdapter;
import com.dw.btime.hd.controller.activity.HdAudioPlayActivity;
import com.dw.btime.hd.controller.activity.HdSingleSearchActivity;
import com.dw.btime.hd.controller.activity.HdThemeDetailActivity;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdSearchMoreTypeItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Search results page. Rows are built from one search response, and itemType picks the row kind: 0
 * title, 1 theme, 2 audio, 3 "more", 5 divider. The click handler and refreshAudioItems rely on these
 * same numbers.
 */
public class HdSearchResultFragment extends BaseFragment{
    /**
     * Argument key for the keyword; saved state uses the different key "keyWord".
     */
    public static final String KEYWORD = "keywords";

    /**
     * Keyword of the last search, or the one restored from saved state or arguments;
     * onSaveInstanceState writes this value.
     */
    private CharSequence keyword;
    /**
     * Keyword of the current search; a click on a "more" row passes it to the single-type search
     * screen.
     */
    private CharSequence currentKeyword;

    private RecyclerListView recyclerView;
    private HdSearchResultAdapter adapter;

    private View loadingView;
    private View emptyView;
    private View emptyNetView;

    private List<BaseItem> items;

    private HdMgr hdMgr;

    /**
     * Pattern of quoted match words joined by "|". search resets it to "", and showSearchResult
     * checks whether it is empty to decide if the theme section's match words are applied.
     */
    private String matcherStr = "";

    /**
     * Id of the search request awaiting a reply, or 0 when none; replies with another id are
     * dropped, and onDestroy cancels the request if it is still set.
     */
    private int pendingRequestId = 0;
    /**
     * Id of the last sleep-light shutoff request, so the timeout receiver reacts only to that
     * request; it is reset to 0 after its failure tip is shown.
     */
    private int sleepModeRequestId = 0;

    private DWDialog.OnDlgClickListener nightSleepDialogListener = new DWDialog.OnDlgClickListener() {

        @Override
        public void onPositiveClick() {
            // Turns off sleep light mode for the current device uid and keeps the request id for
            // the "im_ais_time_out_msg" handler.
            sleepModeRequestId = hdMgr.sendCloseSleepLightMode(hdMgr.getHdUid());
        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Play, pause and stop reports from the music controller all rebind the audio rows; status
     * reports are ignored.
     */
    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            refreshAudioItems();
        }

        @Override
        public void onAiPause() {
            refreshAudioItems();
        }

        @Override
        public void onAiStop() {
            refreshAudioItems();
        }

        @Override
        public void onAiStatus(boolean status) {

        }
    };

    /**
     * A null or empty keyword is stored as "".
     */
    public static HdSearchResultFragment newInstance(CharSequence keyword) {
        Bundle bundle = new Bundle();
        HdSearchResultFragment fragment = new HdSearchResultFragment();
        if (TextUtils.isEmpty(keyword)) {
            bundle.putCharSequence(KEYWORD, "");
        } else {
            bundle.putCharSequence(KEYWORD, keyword);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hd_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerListView) findViewById(R.id.listview);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_page));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadingView = findViewById(R.id.view_loading);
        emptyView = findViewById(R.id.empty);
        emptyNetView = findViewById(R.id.empty_net);

        DWViewUtils.setOnTouchListenerReturnTrue(loadingView);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyNetView);

        // With no item animator, the notifyItemChanged calls from refreshAudioItems redraw rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        // Clicks dispatch on itemType: 1 opens theme detail, 2 starts album playback, 3 opens the
        // single-type search; titles and dividers do nothing.
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if(item.itemType == 1){
                        HdChooseListenAlbumItem themeItem = (HdChooseListenAlbumItem) item;
                        HdThemeDetailActivity.start(getContext(), themeItem.themeId);
                        logClickEvent("Click", item.logTrackInfoV2, null);
                    }else if(item.itemType == 2){
                        logClickEvent("Manual_Play_Audio", item.logTrackInfoV2, null);
                        // Playback is refused with a tip when the device is offline. It also stops
                        // when the night sleep check returns true, and that check receives the
                        // listener whose positive button sends the shutoff.
                        if(!hdMgr.checkHdOnline()){
                            HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_offline_play_tip);
                            return;
                        }
                        if (HDCommonUtils.checkNightSleepMode(nightSleepDialogListener)) {
                            return;
                        }
                        HDAudioFullItem audioFullItem = (HDAudioFullItem) item;
                        // Playback is started first, and the play screen is opened 100 ms later on
                        // the application handler.
                        playAudioAlbum(audioFullItem.getAid(), audioFullItem.albumId, audioFullItem.albumTitle);
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HdAudioPlayActivity.actionStart(getContext());
                            }
                        }, 100);
                    }else if(item.itemType == 3){
                        HdSearchMoreTypeItem moreItem = (HdSearchMoreTypeItem) item;
                        int moreType = moreItem.getMoreType();
                        // moreType 0 is the audio list and 1 the theme list, matching the rows
                        // built in showSearchResult. The log map gets "Audio" or "Theme" and stays
                        // empty for any other value.
                        HdSingleSearchActivity.actionStart(getContext(), moreType, currentKeyword.toString());
                        HashMap<String, String> map = new HashMap<>();
                        if(moreType == 1){
                            map.put("Type", "Theme");
                        }else if(moreType == 0){
                            map.put("Type", "Audio");
                        }
                        logClickEvent("Click_More", null, map);
                    }
                }
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Saved state takes priority over the arguments, so a recreated fragment repeats the last
        // searched keyword rather than the first one.
        if(savedInstanceState != null){
            keyword = savedInstanceState.getCharSequence("keyWord");
        }else if(bundle != null){
            keyword = bundle.getCharSequence(KEYWORD, "");
        }
        // Registered here and unregistered in onDestroy, so the observer lives as long as the
        // fragment instance.
        HdMusicController.getInstance().registerObserver(stateObserver);
        hdMgr = HdMgr.getInstance();
        items = new ArrayList<>();
        adapter = new HdSearchResultAdapter(getPageNameWithId(), recyclerView);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // onViewCreated has already set recyclerView at this point, so this first search does send
        // its request.
        search(keyword);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            // Keeps the adapter's page name id equal to getPageNameWithId() after visibility
            // changes.
            adapter.setPageNameId(getPageNameWithId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("keyWord", keyword);
    }

    @Override
    public String getPageName() {
        return "Ai_Search_List";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a search still in flight so its reply is not processed after destruction.
        if(pendingRequestId != 0){
            hdMgr.cancelRequest(pendingRequestId);
        }
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the search reply. The requestId in the message data must equal pendingRequestId,
        // so replies to cancelled or superseded searches are dropped. pendingRequestId is cleared
        // before the result is handled.
        registerMessageReceiver("/hd/search/theme/audio/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int reqId = bundle != null ? bundle.getInt("requestId", 0) : 0;
                if (pendingRequestId != 0 && pendingRequestId == reqId) {
                    pendingRequestId = 0;
                    // A success with no data, or data that does not parse as
                    // HDThemeSearchMultiple, goes to showSearchResult(null), which ends in the
                    // empty view.
                    if (isMessageOK(msg)) {
                        HDCommonRes returnValue = (HDCommonRes) msg.obj;
                        if (returnValue != null && returnValue.getData() != null) {
                            HDThemeSearchMultiple themeSearch = returnValue.getModel(HDThemeSearchMultiple.class);
                            if (themeSearch != null ) {
                                showSearchResult(themeSearch);
                            } else {
                                showSearchResult(null);
                            }
                        } else {
                            showSearchResult(null);
                        }
                    }else{
                        // On failure, the network-error view appears only when no rows are listed,
                        // so rows already on screen stay visible.
                        DWViewUtils.setViewGone(loadingView);
                        DWViewUtils.setViewGone(emptyView);
                        DWViewUtils.setViewGone(emptyNetView);
                        if (items == null || items.isEmpty()) {
                            DWViewUtils.setEmptyViewVisible(emptyNetView, getContext(), true, true);
                        }
                    }
                }
            }
        });
        // msg.what carries the request id and arg1 the error code. A tip is shown only when the id
        // matches sleepModeRequestId, the sender uid equals the device uid, and the code is 1. A
        // null sender uid becomes -1.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int reqid = msg.what;
                int errCode = msg.arg1;
                long sendUID = baseMsg.getSendUid() == null ? -1L : baseMsg.getSendUid();
                if (reqid != 0) {
                    if (hdMgr.getHdUid() == sendUID && errCode == 1 && sleepModeRequestId == reqid) {
                        HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_setting_failure);
                        sleepModeRequestId = 0;
                    }
                }
            }
        });
    }

    private void showSearchResult(HDThemeSearchMultiple themeSearch){
        // Rows are rebuilt only when the reply has at least one section. Otherwise items is left
        // unchanged and updateEmptyView decides what shows.
        if(themeSearch != null && (themeSearch.getAudioSearch() != null || themeSearch.getThemeSearch() != null)){
            // A new list replaces items and is handed to the adapter further down.
            items = new ArrayList<>();
            HDThemeSearch audioSearch = themeSearch.getAudioSearch();
            if(audioSearch != null && audioSearch.getThemeAudioLine() != null && !audioSearch.getThemeAudioLine().isEmpty()){
                TitleItem titleItem = new TitleItem(0, getResources().getString(R.string.str_hd_search_audio_title));
                items.add(titleItem);
                List<HDThemeAudioLine> themeAudioLines = audioSearch.getThemeAudioLine();
                for(int i = 0; i < themeAudioLines.size(); i++){
                    HDThemeAudioLine themeAudioLine = themeAudioLines.get(i);
                    // Audio rows need both the audio and its theme, because the theme supplies the
                    // album id and title used for playback; incomplete lines are skipped. The
                    // section title stays even if every line is skipped.
                    if(themeAudioLine == null || themeAudioLine.getHdAudioFull() == null || themeAudioLine.getHdTheme() == null){
                        continue;
                    }
                    HDAudioFullItem audioItem = new HDAudioFullItem(2, themeAudioLine);
                    HDTheme theme = themeAudioLine.getHdTheme();
                    // A null theme id gives album id 0; play mode 2 matches the mode that
                    // playAudioAlbum sets on the controller.
                    audioItem.albumId = theme.getThemeId() == null ? 0 : theme.getThemeId();
                    audioItem.albumTitle = theme.getTitle();
                    audioItem.playMode = 2;
                    audioItem.subMode = 2;

                    items.add(audioItem);
                }
                // A null loadMore counts as false, so no "more" row is added.
                boolean loadMore = audioSearch.getLoadMore() == null ? false :audioSearch.getLoadMore();
                if(loadMore){
                    items.add(new HdSearchMoreTypeItem(3, 0));
                }

                List<String> audioMatchWords = audioSearch.getMatchWords();
                // Audio match words are applied first, so they take priority over theme match
                // words.
                applyMatchWords(audioMatchWords);
            }

            HDThemeSearch themeSearchLine = themeSearch.getThemeSearch();
            if(themeSearchLine != null && themeSearchLine.getThemeAudioLine() != null && !themeSearchLine.getThemeAudioLine().isEmpty()){
                // A divider separates the sections only when the audio section added rows (at
                // least its title).
                if(!items.isEmpty()){
                    HdDividerItem divider = new HdDividerItem(5, HdDividerItem.S_HEIGHT_10);
                    divider.withColorRes(R.color.bg_page);
                    items.add(divider);
                }
                TitleItem titleItem = new TitleItem(0, getResources().getString(R.string.str_hd_search_theme_title));
                items.add(titleItem);
                List<HDThemeAudioLine> themeAudioLines = themeSearchLine.getThemeAudioLine();
                for(int i = 0; i < themeAudioLines.size(); i++){
                    HDThemeAudioLine themeAudioLine = themeAudioLines.get(i);
                    // Theme rows need only the theme, unlike audio rows.
                    if(themeAudioLine == null || themeAudioLine.getHdTheme() == null){
                        continue;
                    }
                    HdChooseListenAlbumItem themeItem = new HdChooseListenAlbumItem(1, themeAudioLine);
                    items.add(themeItem);
                }
                boolean loadMore = themeSearchLine.getLoadMore() == null ? false :themeSearchLine.getLoadMore();
                if(loadMore){
                    items.add(new HdSearchMoreTypeItem(3, 1));
                }
                // Theme match words are used only when the audio section left no pattern. For
                // example, audio words ["cat"] give "\Qcat\E" and the theme words are skipped;
                // with no audio section, the theme words become the pattern.
                if(TextUtils.isEmpty(matcherStr)) {
                    List<String> themeMatchWords = themeSearchLine.getMatchWords();
                    applyMatchWords(themeMatchWords);
                }
            }
            // With no adapter, items is rebuilt but nothing is redrawn.
            if(adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                DWViewUtils.setViewGone(loadingView);
            }
            updateEmptyView();
        }else{
            updateEmptyView();
        }
    }

    /**
     * Joins the words with "|", each quoted so that it matches literally, for example ["cat","dog"]
     * becomes "\Qcat\E|\Qdog\E". A null or empty list
     * leaves matcherStr "" and does not touch the adapter, so it keeps its previous matcher.
     */
    private void applyMatchWords(List<String> words){
        // The reset makes the builder start empty, so an earlier pattern is never kept as a
        // prefix.
        if(!TextUtils.isEmpty(matcherStr)){
            matcherStr = "";
        }
        StringBuilder sb = new StringBuilder(matcherStr);
        if(words != null && !words.isEmpty()) {
            for (int i = 0; i < words.size(); i++) {
                // String.valueOf turns a null word into the text "null" before it is quoted.
                String word = Pattern.quote(String.valueOf(words.get(i)));
                // The "|" goes only between words, never after the last one: three words give two
                // separators.
                if (i == (words.size() - 1)) {
                    sb.append(word);
                } else {
                    sb.append(word);
                    sb.append("|");
                }
            }
        }
        matcherStr = sb.toString();
        if(adapter != null && !TextUtils.isEmpty(matcherStr)) {
            adapter.setMatcherStr(matcherStr);
        }
    }


    /**
     * Row count is the only test. Loading and network-error views are hidden either way, and the
     * plain empty view is shown only when there are no rows.
     */
    private void updateEmptyView() {
        if (items != null && items.size() > 0) {
            DWViewUtils.setViewGone(loadingView);
            DWViewUtils.setViewGone(emptyNetView);
            DWViewUtils.setViewGone(emptyView);
        } else {
            DWViewUtils.setViewGone(loadingView);
            DWViewUtils.setViewGone(emptyNetView);
            DWViewUtils.setViewVisible(emptyView);
        }
    }

    /**
     * Resets the pattern, shows loading, clears the rows, and cancels any earlier request so that
     * its late reply is ignored. The request is sent only when recyclerView exists; otherwise
     * pendingRequestId stays 0 and no reply is accepted.
     */
    public void search(CharSequence keyString) {
        matcherStr = "";
        currentKeyword = keyString;
        DWViewUtils.setViewVisible(loadingView);
        if (items != null) {
            // The list is cleared without notifying the adapter; the redraw comes with the reply.
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        keyword = keyString;
        if (pendingRequestId != 0) {
            hdMgr.cancelRequest(pendingRequestId);
            pendingRequestId = 0;
        }
        if (recyclerView != null) {
            pendingRequestId = hdMgr.requestHdSearch(currentKeyword);
            // The list background switches from page colour to card colour once a request is sent.
            recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
        }
    }

    /**
     * Empties and redraws the list without cancelling a pending request, so a later reply can
     * still fill it.
     */
    public void clearAll() {
        if (items != null) {
            items.clear();
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The controller is put in play mode 2 before it is asked to play the album; the list passed
     * in starts empty.
     */
    private void playAudioAlbum(long aid, long albumId, String title){
        ArrayList<BBMusicItem> musicItems = new ArrayList<>();
        HdMusicController.getInstance().setReadyPlayMode(2);
        HdMusicController.getInstance().sendBBMusicByAlbumId(0, albumId, aid, musicItems, 2, 0, title);
    }

    private void logClickEvent(String code, String objectId, HashMap<String, String> map){
        // Every click log is tagged with the current page name id.
        AliAnalytics.logAiV3(getPageNameWithId(), code, objectId, map);
    }

    /**
     * Sends one notifyItemChanged per audio row (itemType 2); other rows are left alone.
     */
    private void refreshAudioItems() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 2) {
                    refreshItemAt(i);
                }
            }
        }
    }
    private void refreshItemAt(int index) {
        // Indexes outside the adapter's current count are skipped.
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            adapter.notifyItemChanged(index);
        }
    }
}
