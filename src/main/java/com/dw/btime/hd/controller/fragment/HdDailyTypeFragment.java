/*
 * Shows one theme of the device's daily listening list as a recycler list and starts playback on
 * the device when an audio row is tapped. The theme type comes from the arguments, and in
 * onActivityCreated the list cached by HdMgr for the current device uid is searched for the entry
 * with that theme type. Its sections are flattened into title rows, audio rows and one trailing
 * divider. A tap on an audio row must pass network, device-online and night-sleep checks before
 * the playlist is sent through HdMusicController and the player screen opens. A music-state
 * observer refreshes the audio rows on play, pause and stop, and a timeout message listener
 * reports a failed sleep-light close request.
 */
package com.dw.btime.hd.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenListItem;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdDailyListenAdapter;
import com.dw.btime.hd.adapter.holder.HdHomeDailyListenHolder;
import com.dw.btime.hd.controller.activity.HdAudioPlayActivity;
import com.dw.btime.hd.controller.activity.HdChooseListenAlbumActivity;
import com.dw.btime.hd.controller.activity.HdDailyListenActivity;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdHomeDailyListenItem;
import com.dw.btime.hd.mgr.HDVersionMgr;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class HdDailyTypeFragment extends BaseFragment {
    private List<BaseItem> items;
    private View progressView;
    private View emptyView;
    private RecyclerListView listView;
    private HdDailyListenAdapter adapter;

    /**
     * Stays -1 when no argument is given. It selects the matching theme, suffixes the page name,
     * and when it is 0 no section title rows are added.
     */
    private int dailyType = -1;

    /**
     * Read once in onCreate; every HdMgr query, play request and timeout check uses this uid.
     */
    private long hdUid;

    /**
     * 0 means no request is pending; otherwise it holds the id returned by sendCloseSleepLightMode
     * until a matching timeout arrives.
     */
    private int sleepLightRequestId = 0;

    public static HdDailyTypeFragment newInstance(int type) {
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putInt("extra_type", type);
        HdDailyTypeFragment fragment = new HdDailyTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dailyType = getArguments().getInt("extra_type", -1);
        }

        hdUid = HdMgr.getInstance().getHdUid();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hd_list, container, false);
        }

        // A cached rootView may still belong to the old container, so it is detached before being
        // returned again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemChanged redraws a row in place without the default
        // change cross-fade.
        listView.setItemAnimator(null);
        // The cached rootView keeps its list across view recreation, so the listener is added once.
        listView.removeOnScrollListener(scrollListener);
        listView.addOnScrollListener(scrollListener);
    }

    /**
     * Passes the vertical scroll delta to the host only when it is HdDailyListenActivity; any
     * other host gets nothing.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (getActivity() instanceof HdDailyListenActivity) {
                ((HdDailyListenActivity) getActivity()).displayTabLayoutBottomLine(dy);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister call in onDestroy.
        HdMusicController.getInstance().registerObserver(musicStateObserver);

        List<HDHomeDailyListenListItem> listenItems = HdMgr.getInstance().getHdDailyListenItemList(hdUid);
        HDHomeDailyListenListItem listenItem = null;
        if (listenItems != null && !listenItems.isEmpty()) {
            for (int i = 0; i < listenItems.size(); i++) {
                HDHomeDailyListenListItem candidate = listenItems.get(i);
                // The first entry whose theme type equals dailyType wins; entries with a null
                // theme type are skipped before unboxing.
                if (candidate != null && candidate.getThemeType() != null && candidate.getThemeType() == dailyType) {
                    listenItem = candidate;
                    break;
                }
            }
        }
        if (listenItem != null && listenItem.getHdHomeDailyListenItem() != null && !listenItem.getHdHomeDailyListenItem().isEmpty()) {
            // A null entry type falls back to scene 2, which playDailyAudio treats as the whole
            // daily song list with playlist type 1.
            int scene = 2;
            if (listenItem.getType() != null) {
                scene = listenItem.getType();
            }
            displayItems(listenItem.getHdHomeDailyListenItem(), scene);
        } else {
            displayItems(null, 2);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The message carries the request id in what, a result code in arg1 and the
                // original AIS message in obj.
                AISBaseMsg timeOut = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int code = msg.arg1;
                // A null sender uid is treated as -1 so the comparison below can still run.
                long uid = timeOut.getSendUid() == null ? -1 : timeOut.getSendUid();
                // Id 0 is skipped because it marks "no pending request", and messages for other
                // devices are ignored.
                if (requestId != 0 && hdUid == uid) {
                    switch (code) {
                        case 1:
                            // Only code 1 for the pending sleep-light request shows the failure
                            // tip; the id is then cleared so a repeated timeout is not reported
                            // twice.
                            if (sleepLightRequestId == requestId) {
                                HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_setting_failure);
                                sleepLightRequestId = 0;
                            }
                            break;
                    }
                }
            }
        });
    }

    private void displayItems(List<HDHomeDailyListenItem> itemsList, int scene) {
        // Loading and empty views are hidden before deciding what to show.
        DWViewUtils.displayLoading(progressView, false);
        DWViewUtils.setViewGone(emptyView);
        // With no new sections, rows already on screen are kept, and the empty page appears only
        // if nothing was displayed before.
        if (itemsList == null || itemsList.isEmpty()) {
            if (items == null || items.isEmpty()) {//显示空白页
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false, null);
            }
            return;
        }

        // The same list instance is cleared and refilled, and on later calls the existing adapter
        // is only notified of the change.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        for (int i = 0; i < itemsList.size(); i++) {
            HDHomeDailyListenItem dailyListenItem = itemsList.get(i);
            if (dailyListenItem != null) {
                // Each section gets a title row of type 1 unless dailyType is 0. For example, with
                // dailyType 1 and two sections of three audios each, this builds 1+3+1+3 rows, and
                // the divider below makes 9.
                if (dailyType != 0) {//不是推荐的时候添加title
                    HdHomeDailyListenItem hdHomeDailyListenItem = new HdHomeDailyListenItem(1, dailyListenItem, scene);
                    items.add(hdHomeDailyListenItem);
                }
                if (dailyListenItem.getAudios() != null && !dailyListenItem.getAudios().isEmpty()) {//添加Item
                    List<HDAudioFull> hdAudioFulls = dailyListenItem.getAudios();
                    for (int j = 0; j < hdAudioFulls.size(); j++) {
                        HDAudioFull hdAudioFull = hdAudioFulls.get(j);
                        if (hdAudioFull != null) {
                            // Audio rows are type 0 and carry the section theme id (0 when null),
                            // the section title and the scene, which the click handler later reads
                            // back to start playback.
                            HDAudioFullItem audioFullItem = new HDAudioFullItem(0, hdAudioFull);
                            audioFullItem.albumId = dailyListenItem.getThemeId() == null ? 0 : dailyListenItem.getThemeId();
                            audioFullItem.albumTitle = dailyListenItem.getTitle();
                            audioFullItem.playMode = 2;
                            audioFullItem.subMode = 1;
                            audioFullItem.listenType = scene;

                            items.add(audioFullItem);
                        }
                    }
                }
            }
        }
        if (!items.isEmpty()) {
            // A type-3 divider closes the list, added only when there is at least one row.
            items.add(new HdDividerItem(3, HdDividerItem.S_HEIGHT_DIV_MUSIC_BAR).withColorRes(R.color.bg_card_item));
            // The adapter and its listeners are created once; afterwards only a full refresh is
            // signalled.
            if (adapter == null) {
                adapter = new HdDailyListenAdapter(listView, getPageNameWithId());
                adapter.setItems(items);
                listView.setAdapter(adapter);
                setAdapterListeners();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Sections that exist but contribute no rows, such as dailyType 0 with no audios,
            // still end on the empty page.
            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false, null);
        }
    }

    private void setAdapterListeners() {
        if (adapter == null) {
            return;
        }

        adapter.setOnChangeClickCallBack(new HdHomeDailyListenHolder.OnChangeClickCallBack() {
            @Override
            public void onChangeClick(HdHomeDailyListenItem item) {
                if (item != null) {
                    AliAnalytics.logAiV3(getPageNameWithId(), "Click_Change", item.logTrackInfoV2, null);
                    // Opens the album chooser for the theme type stored on the clicked title row.
                    HdChooseListenAlbumActivity.actionStart(getContext(), item.themeType);
                }
            }
        });

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem baseItem = items.get(position);
                if (baseItem == null) {
                    return;
                }

                // Only type-0 rows start playback; the cast below relies on this, because type-0
                // rows are built only as HDAudioFullItem.
                if (holder.getItemViewType() != 0) {
                    return;
                }
                AliAnalytics.logAiV3(getPageNameWithId(), "Manual_Play_Audio", baseItem.logTrackInfoV2, null);

                // The checks run in order: network, device online, then night-sleep mode. The
                // first one that fails stops the tap.
                if (!NetWorkUtils.networkIsAvailable(getContext())) {
                    HDCommonUtils.showTipInfo(getContext(), R.string.err_network);
                    return;
                }

                if (!HdMgr.getInstance().checkHdOnline()) {
                    HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_offline_play_tip);
                    return;
                }

                // A true result ends the tap; nightSleepClickListener is passed along so a
                // positive click sends the request that closes sleep-light mode.
                if (HDCommonUtils.checkNightSleepMode(nightSleepClickListener)) {
                    return;
                }

                HDAudioFullItem audioFullItem = (HDAudioFullItem) baseItem;
                if (playDailyAudio(audioFullItem.getAid(), audioFullItem.albumId, audioFullItem.albumTitle, audioFullItem.listenType)) {
                    // The player screen opens 100 ms later, and only when the play request was
                    // actually sent.
                    LifeApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HdAudioPlayActivity.actionStart(getContext());
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * 播放Daily目录歌曲
     *
     * @param aid        当前歌曲Id
     * @param albumId    当前专辑id
     * @param albumTitle 当前专辑名
     * @param scene      场景
     * @return whether the play request was sent
     */
    private boolean playDailyAudio(long aid, long albumId, String albumTitle, int scene) {
        // Scene 2 plays the whole daily song list with playlist type 1. Any other scene builds a
        // list from the scene, audio and album ids with playlist type 6, which devices failing the
        // version-170 check refuse. For example, scene 3 on such a device shows a prompt, returns
        // false, and nothing is sent.
        List<BBMusicItem> sourceList;
        if (scene == 2) {
            sourceList = HdMgr.getInstance().getDailyListenItemSongsList(hdUid);
        } else {
            sourceList = HdMgr.getInstance().getDailyListenListFromType(hdUid, scene, aid, albumId);
        }

        int playListType;
        if (scene == 2) {//每日推荐
            playListType = 1;
        } else {
            playListType = 6;
        }
        if (!HDVersionMgr.checkVersion(170)) {
            if (playListType == 6) {
                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_hd_daily_listen_scene_prompt);
                return false;
            }
        }
        HdMusicController.getInstance().sendBBMusicByAlbumId(hdUid, albumId, aid, sourceList, playListType, 0, albumTitle);
        return true;
    }

    private DWDialog.OnDlgClickListener nightSleepClickListener = new DWDialog.OnDlgClickListener() {
        @Override
        public void onPositiveClick() {
            // Stores the returned id so the timeout listener can match a failure to this request.
            sleepLightRequestId = HdMgr.getInstance().sendCloseSleepLightMode(hdUid);
        }

        @Override
        public void onNegativeClick() {

        }
    };

    /**
     * Play, pause and stop all trigger the same row refresh; status changes are ignored.
     */
    HdMusicController.OnStateChangeObserver musicStateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem bbMusicItem) {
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
        public void onAiStatus(boolean b) {

        }
    };

    /**
     * Each type-0 row is notified on its own, so title and divider rows are not rebound.
     */
    private void refreshAudioItems() {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 0) {
                refreshItem(i);
            }
        }
    }

    private void refreshItem(int pos) {
        if (adapter != null) {
            // Guards against the item list and the adapter count being out of step.
            if (pos >= 0 && pos < adapter.getItemCount()) {
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销
        HdMusicController.getInstance().unRegisterObserver(musicStateObserver);
    }

    @Override
    public String getPageName() {
        // For example, dailyType 3 gives "AI_TingTingList_3", and a missing argument gives
        // "AI_TingTingList_-1".
        return "AI_TingTingList_" + dailyType;
    }
}
