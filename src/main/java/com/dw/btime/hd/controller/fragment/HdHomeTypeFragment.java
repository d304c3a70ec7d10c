/*
 * Shows one device home tab of themes, chosen by the type argument. Tabs 0 to 3 place three themes
 * per grid row, tab 98 puts a baby row above a single-column list, and tab 99 shows the collected
 * audios and themes. initData shows HdMgr's cached data first and sends a first-page request only
 * when there is no cache or it has expired. Load-more then asks for later pages with the stored
 * startId, startIndex and listId cursor. Replies arrive as messages on the paths registered in
 * onRegisterMessageReceiver; each is matched to a stored request id and then either replaces or
 * appends rows. Click and play callbacks open theme detail screens or drive HdMusicController, and
 * the host pushes play state or fresh data through the public update methods.
 */
package com.dw.btime.hd.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnItemLongClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.common.HDCommonRes;
import com.dw.btime.dto.hardware.home.HDHomeThemeItem;
import com.dw.btime.dto.hardware.home.HDHomeThemeItemDetail;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.theme.HDThemeLikeDetail;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdHomeThemeAdapter;
import com.dw.btime.hd.adapter.holder.HdHomeCollectThemeHolder;
import com.dw.btime.hd.controller.activity.HdFavAudioListActivity;
import com.dw.btime.hd.controller.activity.HdThemeDetailActivity;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdHomeNormalThemeItem;
import com.dw.btime.hd.item.HdHomeThemeItem;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.OnClickCallBack;
import com.dw.btime.hd.view.OnClickPlayCallBack;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdHomeTypeFragment extends BaseFragment {
    private HdMgr hdMgr;

    private RecyclerListView listView;
    private HdHomeThemeAdapter adapter;
    private LinearLayout progressLayout;
    private View emptyView;
    private View emptyCollectView;
    /**
     * Rows handed to the adapter in onViewCreated. Every change below edits this list in place and
     * then calls the matching adapter notify method, so each list edit must stay paired with its
     * notification.
     */
    private List<BaseItem> items;
    /**
     * Tab kind read from the "extra_type" argument. 99 selects the collection endpoints, 98 the
     * baby-headed single-column layout, and 0 to 3 the three-per-row grid. Any other value builds
     * no rows in setThemeItems or appendThemeItems.
     */
    private int type;
    private long bid;
    /**
     * Ids of requests still in flight, where 0 means none. Reply handlers act only when the
     * message's requestId is non-zero and equals the stored id. typeRequestId and collectRequestId
     * are reset to 0 on reply, which lets the load-more listener send the next page.
     */
    private int typeRequestId = 0;
    private int collectRequestId = 0;
    private int likeRequestId = 0;
    private int favRequestId = 0;
    /**
     * Paging cursor copied from the last HDHomeThemeItem received or read from cache, with null
     * fields turned into 0. It is sent back on load-more and set to 0 before every first-page
     * request.
     */
    private long startId = 0;
    private int startIndex = 0;
    private long listId = 0;
    /**
     * A single divider instance appended at the end of every list built here. Because the same
     * object is reused, the append paths remove the old one with removeItemsByType(8) before
     * adding rows, so it stays last.
     */
    private HdDividerItem dividerItem;

    /**
     * Themes per grid row in tabs 0 to 3. A detail at index i goes to slot i % 3, so 7 details
     * make the rows [0,1,2], [3,4,5] and [6,empty,empty].
     */
    private static int spanCount = 3;

    /**
     * Builds the fragment with its tab type and ids in the arguments bundle. onCreate reads type
     * and bid back, and they stay 0 when no arguments are present.
     */
    public static HdHomeTypeFragment newInstance(int type, long hdUid, long bid) {
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putLong("hdUid", hdUid);
        args.putLong("bid", bid);
        HdHomeTypeFragment fragment = new HdHomeTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("extra_type");
            bid = bundle.getLong("bid");
        }
        hdMgr = HdMgr.getInstance();
        dividerItem = new HdDividerItem(8, HdDividerItem.S_HEIGHT_DIV_MUSIC_BAR).withColorRes(R.color.bg_card_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hd_home_type_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listView = (RecyclerListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        emptyCollectView = findViewById(R.id.empty_collect_ll);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        // The loading indicator is centred horizontally and pushed 120dp down from the top,
        // instead of filling the whole area.
        progressLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        progressLayout.setPadding(0, BTScreenUtils.dp2px(getContext(), 120.0F), 0, 0);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an item animator, the frequent notifyItemChanged calls for play and loading
        // state redraw rows without change animations.
        listView.setItemAnimator(null);
        items = new ArrayList<>();
        adapter = new HdHomeThemeAdapter(listView, getPageNameWithId(), type);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        // Requests the next page with the stored cursor. The request-id check stops repeated
        // scrolls from sending a second request while one is pending. The last argument is false
        // here but true on first-page requests, and the reply handlers branch on the bundle's
        // "refresh" flag to append or replace.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                if (type == 99) {
                    if (0 == collectRequestId) {
                        collectRequestId = hdMgr.requestHdCollectData(startId, startIndex, listId, false);
                    }
                } else {
                    if (0 == typeRequestId) {
                        typeRequestId = hdMgr.requestHdTypeData(hdMgr.getHdUid(), type, startId, startIndex, listId, false);
                    }
                }
            }

            @Override
            public void onUpMore() {

            }
        });
        setupItemCallbacks();
    }

    /**
     * Registers the row click, long-click, in-row tap, collection play and theme play callbacks on
     * the adapter. It returns early when the adapter has not been created yet.
     */
    private void setupItemCallbacks() {
        if (adapter == null) {
            return;
        }

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // Positions outside the current list and missing holders are ignored.
                if (items == null || pos < 0 || pos >= items.size() || holder == null) {
                    return;
                }
                BaseItem item = items.get(pos);
                // The case numbers match itemType values set in this fragment: 0 for single theme
                // rows, 4 for collected theme rows, and 3 for rows built from the collection's
                // audio data, which open the favourite audio list.
                switch (holder.getItemViewType()) {
                    case 0:
                    case 4:
                        logTrackEvent("Click", BaseItem.getLogTrackInfo(item));
                        if (item instanceof HdHomeThemeItem) {
                            HdHomeThemeItem themeItem = (HdHomeThemeItem)item;
                            // A theme with status 1 only shows the sold-out tip and is not opened.
                            // The tap and play callbacks below apply the same check.
                            if (themeItem.getStatus() == 1) {
                                HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_audio_sold_out_tip);
                                return;
                            }
                            HdThemeDetailActivity.start(getContext(), themeItem.getThemeId());
                        }
                        break;
                    case 3:
                        logTrackEvent("Click", BaseItem.getLogTrackInfo(item));
                        Intent intent = new Intent(getContext(), HdFavAudioListActivity.class);
                        startActivity(intent);
                        break;
                }

            }
        });

        adapter.setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BaseRecyclerHolder holder, int pos) {
                if (items == null || pos < 0 || pos >= items.size() || holder == null) {
                    return;
                }
                final BaseItem item = items.get(pos);
                switch (holder.getItemViewType()) {
                    // Only rows built as collected themes (item type 4 in setLikeItems and
                    // appendLikeItems) react to a long press.
                    case 4:
                        // 长按取消收藏
                        showDeleteAlbumDialog((HdHomeThemeItem) item);
                        break;
                }
            }
        });

        // Applies the same sold-out rule and opens the same detail screen as the row click, but
        // receives the item itself rather than a list position.
        adapter.setClickCallBack(new OnClickCallBack() {
            @Override
            public void onClickCallBack(BaseItem item) {
                if (item instanceof HdHomeThemeItem) {
                    logTrackEvent("Click", BaseItem.getLogTrackInfo(item));
                    HdHomeThemeItem themeItem = (HdHomeThemeItem)item;
                    if (themeItem.getStatus() == 1) {
                        HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_audio_sold_out_tip);
                        return;
                    }
                    HdThemeDetailActivity.start(getContext(), ((HdHomeThemeItem) item).getThemeId());
                }
            }
        });

        // Play button on the collection audio row. The device must pass hdMgr.checkHdOnline, and
        // then handleCollectPlay either resumes playback or starts the favourites.
        adapter.setCollectCallback(new HdHomeCollectThemeHolder.OnClickCollectCallback() {
            @Override
            public void onClickCollectPlay(boolean play, BaseItem baseItem) {
                logTrackEvent("Manual_Play_Audio", BaseItem.getLogTrackInfo(baseItem));
                if (!hdMgr.checkHdOnline()) {
                    HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_offline_play_tip);
                    return;
                }
                handleCollectPlay(play);
            }
        });

        // Sold-out is checked before the online state, so a sold-out theme shows the sold-out tip
        // even when the device is offline.
        adapter.setPlayCallBack(new OnClickPlayCallBack() {

            @Override
            public void onClickThemePlay(BaseItem item) {
                logTrackEvent("Manual_Play_Audio", BaseItem.getLogTrackInfo(item));
                if (item instanceof HdHomeThemeItem) {
                    HdHomeThemeItem themeItem = (HdHomeThemeItem)item;
                    if (themeItem.getStatus() == 1) {
                        HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_audio_sold_out_tip);
                        return;
                    }
                    if (!hdMgr.checkHdOnline()) {
                        HDCommonUtils.showTipInfo(getContext(), R.string.str_hd_offline_play_tip);
                        return;
                    }
                    togglePlayTheme(themeItem);
                }
            }
        });
    }

    /**
     * On confirm, shows a waiting dialog and sends requestCollectTheme with false. The
     * "/hd/theme/like" handler then matches likeRequestId, hides the dialog and removes the row.
     * Cancel does nothing.
     */
    private void showDeleteAlbumDialog(final HdHomeThemeItem themeItem) {
        if (themeItem == null) {
            return;
        }
        DWDialog.showCommonHDialog(getContext(), R.string.str_delete_hd_album_tip, false, R.string.str_hd_common_ok,
                R.string.str_hd_common_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog(false);
                        likeRequestId = hdMgr.requestCollectTheme(themeItem.getThemeId(), false);
                    }
                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Data is loaded here, after onViewCreated has built the list, adapter and progress views that
     * initData's display calls touch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Cached data is shown at once, and its cursor is kept so load-more continues after the cached
     * page. A first-page request follows only when there is no cache or isCacheExpired reports it
     * stale. For the collection, a stale refresh runs without the progress view. For other tabs,
     * the progress view is shown over the cached rows.
     */
    public void initData() {
        long hdUid = hdMgr.getHdUid();
        if (type == 99) {
            // type为99表示是收藏，收藏数据走单独的接口
            HDThemeLikeDetail detail = hdMgr.getHdThemeTypeCollectToCache(hdUid);
            if (detail != null) {
                // 先刷缓存，显示缓存的分页数据
                HDHomeThemeItem themeItem = detail.getThemeLikeData();
                if (themeItem != null) {
                    // Null cursor fields default to 0, the same values a first-page request sends.
                    startId = themeItem.getStartId() == null ? 0 : themeItem.getStartId();
                    startIndex = themeItem.getStartIndex() == null ? 0 : themeItem.getStartIndex();
                    listId = themeItem.getListId() == null ? 0 : themeItem.getListId();
                }
                setLikeItems(detail);
                // 缓存过期则从第一页重新请求
                if (DWApiCacheConfig.isCacheExpired("/hd/theme/like/list/get", hdUid, 2)) {
                    // The cursor is reset to match the first-page request now pending. The reply
                    // overwrites it again.
                    startId = 0;
                    startIndex = 0;
                    listId = 0;
                    collectRequestId = hdMgr.requestHdCollectData(0, 0, 0, true);
                }
            } else {
                // 没有缓存走联网逻辑
                DWViewUtils.displayLoading(progressLayout, true);
                collectRequestId = hdMgr.requestHdCollectData(0, 0, 0, true);
            }
        } else {
            HDHomeThemeItem themeItem = hdMgr.getHdHomeTabDataFromCache(hdUid, type);
            // A cached tab counts only when it has at least one detail. An empty cached list is
            // handled like a missing cache.
            if (themeItem != null && CollectionUtils.notEmpty(themeItem.getThemeItemDetails())) {
                startId = themeItem.getStartId() == null ? 0 : themeItem.getStartId();
                startIndex = themeItem.getStartIndex() == null ? 0 : themeItem.getStartIndex();
                listId = themeItem.getListId() == null ? 0 : themeItem.getListId();
                boolean loadMore = themeItem.getLoadMore() == null ? false : themeItem.getLoadMore();
                setThemeItems(themeItem.getThemeItemDetails(), loadMore);
                // 判断缓存是否过期
                if (DWApiCacheConfig.isCacheExpired("/hd/theme/type/home/get/v2", type + "_" + hdUid, 2)) {
                    // 如果过期重新刷接口
                    startId = 0;
                    startIndex = 0;
                    listId = 0;
                    DWViewUtils.displayLoading(progressLayout, true);
                    typeRequestId = hdMgr.requestHdTypeData(hdUid, type, 0, 0, 0, true);
                }
            } else {
                DWViewUtils.displayLoading(progressLayout, true);
                typeRequestId = hdMgr.requestHdTypeData(hdUid, type, 0, 0, 0, true);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles replies for the tab endpoint. A reply whose requestId is 0 or differs from
        // typeRequestId is ignored, so stale replies cannot change the rows.
        registerMessageReceiver("/hd/theme/type/home/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                boolean self = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId");
                    self = bundle.getBoolean("refresh");
                }
                if (0 != requestId && requestId == typeRequestId) {
                    // Cleared before the result is handled, so load-more can send again even when
                    // this reply failed.
                    typeRequestId = 0;
                    if (isMessageOK(msg)) {
                        HDCommonRes res = (HDCommonRes)msg.obj;
                        boolean loadMore = false;
                        List<HDHomeThemeItemDetail> themeItemDetails = null;
                        // A successful reply with no data still reaches setThemeItems or
                        // appendThemeItems with null details. That only clears loading state,
                        // shows the empty view when nothing is shown, or drops the type-6 row.
                        if (res != null && res.getData() != null) {
                            HDHomeThemeItem themeItem = res.getModel(HDHomeThemeItem.class);
                            if (themeItem != null) {
                                startId = themeItem.getStartId() == null ? 0 : themeItem.getStartId();
                                startIndex = themeItem.getStartIndex() == null ? 0 : themeItem.getStartIndex();
                                listId = themeItem.getListId() == null ? 0 : themeItem.getListId();
                                loadMore = themeItem.getLoadMore() == null ? false : themeItem.getLoadMore();
                                themeItemDetails = themeItem.getThemeItemDetails();
                            }
                        }
                        if (self) {
                            setThemeItems(themeItemDetails, loadMore);
                        } else {
                            appendThemeItems(themeItemDetails, loadMore);
                        }
                    } else {
                        // When rows already exist, for example from cache, a failed refresh leaves
                        // them untouched.
                        if (self) {
                            // 如果因为网络请求失败，并且当前页面没有数据，就展示空白页
                            if (items == null || items.isEmpty()) {
                                DWViewUtils.displayLoading(progressLayout, false);
                                DWViewUtils.setViewGone(emptyCollectView);
                                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                            }
                        } else {
                            // A failed page still goes through appendThemeItems with null so that
                            // the type-6 row added with the previous page is removed.
                            appendThemeItems(null, false);
                        }
                    }
                }
            }
        });

        // Collection endpoint replies, with the same request-id matching and refresh-or-append
        // split as the tab handler. On failure the empty state shown is emptyCollectView rather
        // than emptyView.
        registerMessageReceiver("/hd/theme/like/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                boolean self = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId");
                    self = bundle.getBoolean("refresh");
                }
                if (0 != requestId && requestId == collectRequestId) {
                    collectRequestId = 0;
                    if (isMessageOK(msg)) {
                        HDCommonRes res = (HDCommonRes)msg.obj;
                        HDThemeLikeDetail detail = null;
                        if (res != null && res.getData() != null) {
                            detail = res.getModel(HDThemeLikeDetail.class);
                            if (detail != null) {
                                HDHomeThemeItem themeItem = detail.getThemeLikeData();
                                if (themeItem != null) {
                                    startId = themeItem.getStartId() == null ? 0 : themeItem.getStartId();
                                    startIndex = themeItem.getStartIndex() == null ? 0 : themeItem.getStartIndex();
                                    listId = themeItem.getListId() == null ? 0 : themeItem.getListId();
                                }
                            }
                        }
                        if (self) {
                            setLikeItems(detail);
                        } else {
                            appendLikeItems(detail);
                        }
                    } else {
                        if (self) {
                            // 如果因为网络请求失败，并且当前页面没有数据，就展示空白页
                            if (items == null || items.isEmpty()) {
                                DWViewUtils.displayLoading(progressLayout, false);
                                DWViewUtils.setViewGone(emptyView);
                                DWViewUtils.setViewVisible(emptyCollectView);
                            }
                        } else {
                            appendLikeItems(null);
                        }
                    }
                }
            }
        });

        // Only this fragment's own request, matched by likeRequestId, hides the waiting dialog and
        // removes the row given by the reply's album_id. Any successful message on this path,
        // whatever its request id, then reloads the collection from page one, and
        // reloadCollectData ignores that on other tabs.
        registerMessageReceiver("/hd/theme/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                long albumId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    albumId = bundle.getLong("album_id");
                }
                if (0 != requestId && requestId == likeRequestId) {
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        removeLikeItem(albumId);
                    }
                }
                if (isMessageOK(msg)) {
                    reloadCollectData();
                }
            }
        });

        // Audio unlike and like results change the collection's audio section, so on success the
        // collection tab reloads from page one. Other tabs are filtered out inside
        // reloadCollectData.
        registerMessageReceiver("/hd/audio/do/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    reloadCollectData();
                }
            }
        });

        registerMessageReceiver("/hd/audio/do/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    reloadCollectData();
                }
            }
        });

        // A reply to favRequestId, which playFavAudios sends when no favourites were held locally,
        // clears the loading state and calls playFavAudios again to start playback. That call is
        // skipped when hdMgr still has no favourite audios. Any other successful reply on this
        // path only redraws the audio row.
        registerMessageReceiver("/hd/audio/like/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (0 != requestId && requestId == favRequestId) {
                    setAudioItemLoading(false);
                    HdMgr.getInstance().setHdHomeRequestList(false);
                    if (isMessageOK(msg)) {
                        List<HDAudioFull> audioFulls = hdMgr.getFavAudios();
                        if (audioFulls == null || audioFulls.isEmpty()) {
                            return;
                        }
                        playFavAudios();
                    }
                } else {
                    if (isMessageOK(msg)) {
                        refreshFavItem();
                    }
                }

            }
        });
    }

    /**
     * Redraws the first itemType 3 row found and stops searching. It does nothing when the list is
     * empty.
     */
    private void refreshFavItem() {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 3) {
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Restarts the collection from page one with the refresh flag set, and does nothing on other
     * tabs. The new id overwrites any pending collectRequestId, so the earlier reply no longer
     * matches and is dropped.
     */
    private void reloadCollectData() {
        if (type == 99) {
            startId = 0;
            startIndex = 0;
            listId = 0;
            collectRequestId = hdMgr.requestHdCollectData(0, 0, 0, true);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Lets the host push fresh tab data without a request. It takes bid from HdMgr.mBid, which the
     * type 98 baby row uses, adopts the cursor and rebuilds the rows. It is ignored on the
     * collection tab and when themeItem is null.
     */
    public void updateList(HDHomeThemeItem themeItem) {
        if (type == 99 /*我的收藏*/) {
            return;
        }
        if (themeItem != null) {
            bid = HdMgr.getInstance().mBid;
            startId = themeItem.getStartId() == null ? 0 : themeItem.getStartId();
            startIndex = themeItem.getStartIndex() == null ? 0 : themeItem.getStartIndex();
            listId = themeItem.getListId() == null ? 0 : themeItem.getListId();
            boolean loadMore = themeItem.getLoadMore() == null ? false : themeItem.getLoadMore();
            setThemeItems(themeItem.getThemeItemDetails(), loadMore);
        }
    }

    /**
     * Sets the playing flag on the first itemType 3 row that is an HdHomeThemeItem and redraws
     * only that row.
     */
    public void updateCollectAudios(boolean show) {
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 3 && (item instanceof HdHomeThemeItem)) {
                HdHomeThemeItem themeItem = (HdHomeThemeItem)item;
                themeItem.setPlaying(show);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * With show true, only themes whose id equals themeId are marked playing and all others are
     * cleared. With show false, every theme is cleared. A grid row (itemType 2) holds up to three
     * themes and is redrawn once if any slot changed. Example: a row holds themes 10, 11 and 12
     * with 10 playing; the call (true, 12) turns 10 off and 12 on and notifies that row once.
     */
    public void updateThemePlayStatus(boolean show, long themeId) {
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null || !isPlayableType(item.itemType)) {
                continue;
            }
            if (item.itemType == 2) {
                if (item instanceof HdHomeNormalThemeItem) {
                    HdHomeNormalThemeItem normalItem = (HdHomeNormalThemeItem)item;
                    boolean needRefresh = false;
                    needRefresh = updateItemPlaying(normalItem.item1, show, themeId);
                    // The non-short-circuit |= makes all three slots update, instead of stopping
                    // after the first slot that changed.
                    needRefresh |= updateItemPlaying(normalItem.item2, show, themeId);
                    needRefresh |= updateItemPlaying(normalItem.item3, show, themeId);
                    if (needRefresh) {
                        adapter.notifyItemChanged(i);
                    }
                }
            } else if (item instanceof HdHomeThemeItem) {
                boolean needRefresh = false;
                needRefresh = updateItemPlaying((HdHomeThemeItem) item, show, themeId);
                if (needRefresh) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns true only when the playing flag really changed, so unchanged rows are not redrawn.
     */
    private boolean updateItemPlaying(HdHomeThemeItem themeItem, boolean show, long themeId) {
        if (themeItem == null) {
            return false;
        }
        boolean needRefresh = false;
        if (show) {
            if (themeItem.getThemeId() == themeId) {
                if (!themeItem.isPlaying()) {
                    themeItem.setPlaying(true);
                    needRefresh = true;
                }
            } else {
                if (themeItem.isPlaying()) {
                    themeItem.setPlaying(false);
                    needRefresh = true;
                }
            }
        } else {
            if (themeItem.isPlaying()) {
                themeItem.setPlaying(false);
                needRefresh = true;
            }
        }
        return needRefresh;
    }

    /**
     * Only rows of these item types are checked for play state; rows of any other type are
     * skipped.
     */
    private boolean isPlayableType(int type) {
        return type == 0
                || type == 2
                || type == 4
                || type == 3;
    }

    /**
     * Replaces all rows with a first page. Empty details keep the existing rows and show the empty
     * view only when there are none. Otherwise the rows are rebuilt in the tab's layout, a type-6
     * row is added when loadMore is true, and the shared divider ends the list.
     */
    private void setThemeItems(List<HDHomeThemeItemDetail> details, boolean loadMore) {
        DWViewUtils.displayLoading(progressLayout, false);
        DWViewUtils.setViewGone(emptyView);
        DWViewUtils.setViewGone(emptyCollectView);
        if (CollectionUtils.isNullOrEmpty(details)) {
            if (CollectionUtils.isNullOrEmpty(items)) {
                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
            }
            return;
        }

        List<BaseItem> items = new ArrayList<>();
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Nulls are removed from the passed list itself, so the caller's list changes. The
                // loop walks backwards so that each removal does not shift indices still to be
                // visited.
                for (int i = details.size() - 1; i >= 0; i--) {
                    HDHomeThemeItemDetail itemDetail = details.get(i);
                    if (itemDetail == null) {
                        details.remove(i);
                    }
                }
                if (!details.isEmpty()) {
                    HdHomeNormalThemeItem normalThemeItem = null;
                    for (int i = 0; i < details.size(); i++) {
                        HDHomeThemeItemDetail detail = details.get(i);
                        HdHomeThemeItem themeItem = new HdHomeThemeItem(0, detail);
                        // Slot 0 starts a new grid row, and slots 1 and 2 fill the current one.
                        // Because nulls were removed first, normalThemeItem is always set when
                        // slots 1 and 2 are reached.
                        if (i % spanCount == 0) {
                            normalThemeItem = new HdHomeNormalThemeItem(2);
                            items.add(normalThemeItem);
                            normalThemeItem.item1 = themeItem;
                        } else if (i % spanCount == 1) {
                            normalThemeItem.item2 = themeItem;
                        } else if (i % spanCount == 2) {
                            normalThemeItem.item3 = themeItem;
                        }
                    }
                }
                if (loadMore) {
                    items.add(new BaseItem(6));
                }
                items.add(dividerItem);
                break;
            case 98:
                // Type 98 starts with a baby row built from bid, then adds one single row per
                // non-null detail.
                BabyItem babyItem = new BabyItem(HDUtils.getBaby(bid), 1);
                items.add(babyItem);
                for (int i = 0; i < details.size(); i++) {
                    HDHomeThemeItemDetail detail = details.get(i);
                    if (detail != null) {
                        HdHomeThemeItem themeItem = new HdHomeThemeItem(0, detail);
                        items.add(themeItem);
                    }
                }
                if (loadMore) {
                    items.add(new BaseItem(6));
                }
                items.add(dividerItem);
                break;
        }

        // The list object the adapter was given is kept and refilled rather than replaced.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Reached with an empty list only when type is none of the handled tab values.
        if (this.items.isEmpty()) {
            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        }
    }

    /**
     * Adds a later page. The old type-6 row is removed first even when the page is empty, so an
     * empty or failed page leaves no type-6 row. The divider is removed only when there are rows
     * to add, and a new divider is appended at the new end.
     */
    private void appendThemeItems(List<HDHomeThemeItemDetail> details, boolean loadMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            removeItemsByType(6);
        }
        if (details == null || details.isEmpty()) {
            return;
        }
        removeItemsByType(8);
        List<BaseItem> items = new ArrayList<>();
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                for (int i = details.size() - 1; i >= 0; i--) {
                    HDHomeThemeItemDetail itemDetail = details.get(i);
                    if (itemDetail == null) {
                        details.remove(i);
                    }
                }
                // 先补齐最后一行未填满的位置
                HdHomeNormalThemeItem lastItem = null;
                int lastPos = -1;
                // Finds the last grid row. Its empty second and third slots take the first
                // remaining details before any new row is made. Example: the list ends with a
                // one-theme row and 4 details arrive; two fill slots 2 and 3, and the other two
                // start a new row.
                for (int i = this.items.size() - 1; i >= 0; i--) {
                    BaseItem tmpItem = this.items.get(i);
                    if (tmpItem != null && tmpItem.itemType == 2) {
                        lastItem = (HdHomeNormalThemeItem)tmpItem;
                        lastPos = i;
                        break;
                    }
                }
                if (lastItem != null) {
                    if (lastItem.item2 == null && !details.isEmpty()) {
                        lastItem.item2 = new HdHomeThemeItem(0, details.get(0));
                        details.remove(0);
                    }
                    if (lastItem.item3 == null && !details.isEmpty()) {
                        lastItem.item3 = new HdHomeThemeItem(0, details.get(0));
                        details.remove(0);
                    }
                    if (adapter != null) {
                        adapter.notifyItemChanged(lastPos);
                    }
                }
                if (!details.isEmpty()) {
                    HdHomeNormalThemeItem normalThemeItem = null;
                    for (int i = 0; i < details.size(); i++) {
                        HDHomeThemeItemDetail detail = details.get(i);
                        HdHomeThemeItem themeItem = new HdHomeThemeItem(0, detail);
                        if (i % spanCount == 0) {
                            normalThemeItem = new HdHomeNormalThemeItem(2);
                            items.add(normalThemeItem);
                            normalThemeItem.item1 = themeItem;
                        } else if (i % spanCount == 1) {
                            normalThemeItem.item2 = themeItem;
                        } else if (i % spanCount == 2) {
                            normalThemeItem.item3 = themeItem;
                        }
                    }
                }
                if (loadMore) {
                    items.add(new BaseItem(6));
                }
                items.add(dividerItem);
                break;
            case 98:
                for (int i = 0; i < details.size(); i++) {
                    HDHomeThemeItemDetail detail = details.get(i);
                    if (detail != null) {
                        HdHomeThemeItem themeItem = new HdHomeThemeItem(0, detail);
                        items.add(themeItem);
                    }
                }
                if (loadMore) {
                    items.add(new BaseItem(6));
                }
                items.add(dividerItem);
                break;
        }
        // startPos is read after the removals above, so the inserted range begins right after the
        // current last row.
        int startPos = this.items.size();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(startPos, items.size());
        }
    }

    /**
     * Scans from the end and removes only the last row of the given type, notifying the adapter
     * for that single position. Each call removes at most one row.
     */
    private void removeItemsByType(int type) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem tmp = items.get(i);
            if (tmp != null && tmp.itemType == type) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                }
                break;
            }
        }
    }

    /**
     * Builds the collection list. It holds a title and one itemType 3 row per audio detail
     * followed by a divider, then a title and one itemType 4 row per collected theme, plus a
     * type-6 row when more themes can be loaded. The shared divider is added only when at least
     * one row exists. emptyCollectView shows when detail is null or nothing was built.
     */
    private void setLikeItems(HDThemeLikeDetail detail) {
        DWViewUtils.displayLoading(progressLayout, false);
        DWViewUtils.setViewGone(emptyCollectView);
        DWViewUtils.setViewGone(emptyView);
        if (detail == null) {
            DWViewUtils.setViewVisible(emptyCollectView);
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        HDHomeThemeItem audioLikeData = detail.getAudioLikeData();
        if (audioLikeData != null && CollectionUtils.notEmpty(audioLikeData.getThemeItemDetails())) {
            List<HDHomeThemeItemDetail> audioItems = audioLikeData.getThemeItemDetails();
            for (int i = 0; i < audioItems.size(); i++) {
                HDHomeThemeItemDetail tmp = audioItems.get(i);
                if (tmp != null) {
                    items.add(new HdHomeThemeItem(3, tmp));
                }
            }
            // The title is inserted at index 0 only after at least one audio row exists, so an
            // all-null audio list produces no header.
            if (items.size() > 0) {
                items.add(0, new TitleItem(5, getResources().getString(R.string.str_hd_theme_type_collection_audio)));
                items.add(new HdDividerItem(7, HdDividerItem.S_HEIGHT_6).withColorRes(R.color.bg_card_item));
            }
        }

        HDHomeThemeItem themeLikeData = detail.getThemeLikeData();
        if (themeLikeData != null && CollectionUtils.notEmpty(themeLikeData.getThemeItemDetails())) {
            List<HDHomeThemeItemDetail> items1 = themeLikeData.getThemeItemDetails();
            List<BaseItem> likeItems = new ArrayList<>();
            for (int i = 0; i < items1.size(); i++) {
                HDHomeThemeItemDetail item = items1.get(i);
                if (item != null) {
                    HdHomeThemeItem themeItem = new HdHomeThemeItem(4, item);
                    likeItems.add(themeItem);
                }
            }
            if (likeItems.size() > 0) {
                TitleItem titleItem = new TitleItem(5, getResources().getString(R.string.str_hd_theme_type_collection));
                likeItems.add(0, titleItem);
                items.addAll(likeItems);
            }
            boolean loadMore = themeLikeData.getLoadMore() == null ? false : themeLikeData.getLoadMore();
            if (loadMore) {
                items.add(new BaseItem(6));
            }
        }

        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        if (!this.items.isEmpty()) {
            this.items.add(dividerItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (this.items.isEmpty()) {
            DWViewUtils.setViewVisible(emptyCollectView);
        }
    }

    /**
     * Appends only collected theme rows from the next page; the audio section is built once, in
     * setLikeItems. The old divider is removed, and a new one appended at the end, only when the
     * page has themes.
     */
    private void appendLikeItems(HDThemeLikeDetail detail) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            removeItemsByType(6);
        }
        if (detail == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        HDHomeThemeItem themeLikeData = detail.getThemeLikeData();
        if (themeLikeData != null && CollectionUtils.notEmpty(themeLikeData.getThemeItemDetails())) {
            removeItemsByType(8);
            List<HDHomeThemeItemDetail> items1 = themeLikeData.getThemeItemDetails();
            for (int i = 0; i < items1.size(); i++) {
                HDHomeThemeItemDetail item = items1.get(i);
                if (item != null) {
                    HdHomeThemeItem themeItem = new HdHomeThemeItem(4, item);
                    items.add(themeItem);
                }
            }
            boolean loadMore = themeLikeData.getLoadMore() == null ? false : themeLikeData.getLoadMore();
            if (loadMore) {
                items.add(new BaseItem(6));
            }
            items.add(dividerItem);
        }
        int startPos = this.items.size();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(startPos, items.size());
        }
    }

    /**
     * Removes the collected theme row whose theme id matches, searching from the end and stopping
     * at the first match. Title rows and the audio section stay even when the last theme is
     * removed.
     */
    private void removeLikeItem(long themeId) {
        if (type != 99) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 4) {
                HdHomeThemeItem themeItem = (HdHomeThemeItem)item;
                if (themeId == themeItem.getThemeId()) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Pauses when the theme is already playing. Otherwise it reads the cached device status and
     * does nothing unless that status is present and online. If the device is in normal play mode
     * on this same album, it resumes with play(-1L). In every other case it sets ready mode 2 and
     * sends the album by its theme id and title.
     */
    private void togglePlayTheme(HdHomeThemeItem themeItem) {
        if (themeItem == null) {
            return;
        }
        if (!themeItem.isPlaying()) {
            AISDeviceStatusRespData statusRespData = hdMgr.getAisDeviceStatusCache(hdMgr.getHdUid());
            if (statusRespData != null && statusRespData.getOnLine()) {
                // 设备正在以普通模式播放此专辑则继续播放，否则按专辑重新播放
                if (hdMgr.checkNormalPlayMode(statusRespData.getPlayMode(), statusRespData.getSubMode())
                        && statusRespData.getAlbumId() != null && statusRespData.getAlbumId() == themeItem.getThemeId()) {
                    HdMusicController.getInstance().play(-1L);
                } else {
                    HdMusicController.getInstance().setReadyPlayMode(2);
                    HdMusicController.getInstance().sendBBMusicByAlbumId(0L, themeItem.getThemeId(), 0L,
                            null, 2, 0, themeItem.getTitle());
                }
            }
        } else {
            HdMusicController.getInstance().pause();
        }
    }

    /**
     * Resumes when the cached device status is in collection play mode, and otherwise starts the
     * favourites through playFavAudios. As in togglePlayTheme, nothing happens when the cached
     * status is missing or offline.
     */
    private void handleCollectPlay(boolean play) {
        if (play) {
            AISDeviceStatusRespData statusRespData = hdMgr.getAisDeviceStatusCache(hdMgr.getHdUid());
            if (statusRespData != null && statusRespData.getOnLine()) {
                if (hdMgr.checkCollectPlayMode(statusRespData.getPlayMode(), statusRespData.getSubMode())) {
                    HdMusicController.getInstance().play(-1L);
                } else {
                    playFavAudios();
                }
            }
        } else {
            HdMusicController.getInstance().pause();
        }
    }

    /**
     * When checkSupportOnlyModePlay is true, the playlist request is sent with no local items.
     * Otherwise a playlist is built from hdMgr's favourite audios and sent starting at its first
     * item's musicId. When that list is empty, it marks the audio row as loading and requests the
     * favourites, and the "/hd/audio/like/list" handler calls back here once they arrive.
     */
    private void playFavAudios() {
        if (HdMgr.getInstance().checkSupportOnlyModePlay(hdMgr.getHdUid())) {
            HdMusicController.getInstance().sendBBMusicByPlayList(0L, 0L, null, 3, 0, "");
        } else {
            List<BBMusicItem> bbMusicItems = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(hdMgr.getFavAudios(), null, null, 3);
            if (bbMusicItems.isEmpty()) {
                // 本地没有收藏的音频，先请求收藏列表
                setAudioItemLoading(true);
                HdMgr.getInstance().setHdHomeRequestList(true);
                favRequestId = hdMgr.requestFavAudios(hdMgr.getFavAudiosUpdateTime());
            } else {
                HdMusicController.getInstance().sendBBMusicByPlayList(0L, bbMusicItems.get(0).musicId, bbMusicItems, 3, 0, "");
            }
        }
    }

    /**
     * Sets the loading flag only on the first itemType 3 row and redraws it, matching
     * refreshFavItem and updateCollectAudios.
     */
    private void setAudioItemLoading(boolean loading) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 3) {
                HdHomeThemeItem audioItem = (HdHomeThemeItem)item;
                audioItem.setLoading(loading);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Every event carries the tab type under "Cid", next to the page name and the item's track
     * info.
     */
    private void logTrackEvent(String event, String trackInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Cid", String.valueOf(type));
        AliAnalytics.logAiV3(getPageNameWithId(), event, trackInfo, params);
    }

    @Override
    public String getPageName() {
        return "AI_MAIN";
    }

}
