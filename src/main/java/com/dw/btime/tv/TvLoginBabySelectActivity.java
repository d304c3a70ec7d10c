/*
 * Lets the user pick one of their babies to bind to a TV code passed in the intent. The baby list
 * from the baby data manager is wrapped in list items, ordered by sortBabyItems and shown through
 * the adapter; when the list is empty, an empty view is shown instead. Tapping a baby sends a bind
 * request whose id is kept in requestId. The registered message listener accepts only the reply
 * carrying that id; it closes the screen on success and shows an error otherwise. Only one bind
 * request can be pending at a time.
 */
package com.dw.btime.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.tv.adapter.TvBabySelectAdapter;
import com.dw.btime.tv.item.TvBabySelectItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TvLoginBabySelectActivity extends BaseActivity {

    private TitleBarV1 titleBar;
    private RecyclerListView listView;
    private View emptyView;
    /**
     * Backing list given to the adapter when the adapter is first created; later loads clear and
     * refill this same list.
     */
    private List<BaseItem> items;
    private TvBabySelectAdapter adapter;
    private String tvCode;
    /**
     * Id of the pending bind request, or 0 when none is pending. It gates both new taps and
     * incoming replies.
     */
    private int requestId = 0;

    @Override
    public void initIntent(Intent data) {
        super.initIntent(data);
        if (data != null) {
            tvCode = data.getStringExtra("tv_code");
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        listView = findViewById(R.id.rv_content);
        emptyView = findViewById(R.id.empty);
        initTitleBar();
        initListView();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The baby list is read once, here, from the baby data manager.
        loadBabyList(BabyDataMgr.getInstance().getBabyList());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/tv/invite/info/bind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // A reply is dropped when no request is pending or when its id differs from ours,
                // for example a reply with id 7 while requestId is 9.
                int reqId = data.getInt("requestId", 0);
                if (requestId == 0 || requestId != reqId) {
                    return;
                }
                // requestId is cleared before the result is handled, so after a failed bind the
                // user can tap again.
                requestId = 0;
                if (isMessageOK(msg)) {
                    Object o = msg.obj;
                    // On success the screen closes only if the reply carries a body object.
                    if (o != null) {
                        CommonRes commonRes = (CommonRes) o;
                        finish();
                    }
                } else {
                    ConfigCommonUtils.showError(TvLoginBabySelectActivity.this, msg);
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_tv_login_select);
    }

    private void initListView() {
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(gridLayoutManager);
        listView.setItemAnimator(null);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items == null || items.isEmpty()) {
                    return;
                }
                // Ignores taps on positions outside the list and on rows that are not baby items.
                if (position < 0 || position >= items.size() || !(items.get(position) instanceof TvBabySelectItem)) {
                    return;
                }
                TvBabySelectItem itemObj = (TvBabySelectItem) items.get(position);
                // A tap sends a request only for a positive baby id, with a non-empty TV code,
                // while no other request is pending. Taps made while a request is pending are
                // ignored.
                if (itemObj.babyId > 0 && !TextUtils.isEmpty(tvCode) && requestId == 0) {
                    requestId = BTEngine.singleton().getBabyMgr().requestBindTvCodeBid(itemObj.babyId, tvCode);
                }
            }
        });
    }

    private void loadBabyList(List<BabyData> babyDataList) {
        // A null or empty list only shows the empty view and returns, leaving items and the
        // adapter as they were.
        if (babyDataList == null || babyDataList.isEmpty()) {
            setEmptyViewVisible(true);
            return;
        }
        setEmptyViewVisible(false);
        List<BaseItem> tvBabySelectItemList = new ArrayList<>();
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < babyDataList.size(); i++) {
            BabyData babyData = babyDataList.get(i);
            if (babyData != null) {
                // Every baby is wrapped with item type 1001, the type that the sort step checks
                // before casting.
                TvBabySelectItem item = new TvBabySelectItem(babyData, 1001);
                tvBabySelectItemList.add(item);
            }
        }
        List<BaseItem> sortedItemList = sortBabyItems(tvBabySelectItemList);
        items.addAll(sortedItemList);

        // The adapter is created on the first non-empty load and attached to the list. Later loads
        // refill items and only notify the adapter.
        if (adapter == null) {
            adapter = new TvBabySelectAdapter(listView);
            adapter.setItems(items);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 排序：置顶的宝宝按置顶顺序由大到小排在最前，其次是本人创建的宝宝，
     * 然后是 right 为 1 的宝宝，再是关系为长辈的宝宝，最后是其余宝宝。
     */
    private List<BaseItem> sortBabyItems(List<BaseItem> items) {
        // The result is built bucket by bucket. Each bucket is removed from the input list before
        // the next bucket is collected, so a baby lands only in the first bucket it qualifies for,
        // and the passed list ends up holding just the leftovers. Outside the pinned bucket,
        // babies in each bucket keep their input order.
        List<BaseItem> sortList = new ArrayList<>();

        List<TvBabySelectItem> topList = new ArrayList<>();
        for (BaseItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.itemType == 1001) {
                TvBabySelectItem babySelectItem = (TvBabySelectItem) item;
                if (babySelectItem.order > 0) {
                    topList.add(babySelectItem);
                }
            }
        }
        items.removeAll(topList);
        // Collections.sort is stable, so pinned babies with equal order keep their input order;
        // for orders 2, 5, 2 the result is 5 and then the two 2s in input order.
        if (topList.size() > 1) {
            Collections.sort(topList, new Comparator<TvBabySelectItem>() {
                @Override
                public int compare(TvBabySelectItem o1, TvBabySelectItem o2) {
                    return compareByOrder(o1, o2);
                }

                private int compareByOrder(TvBabySelectItem o1, TvBabySelectItem o2) {
                    if (o1.order > o2.order) {
                        return -1;
                    } else if (o1.order == o2.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!topList.isEmpty()) {
            sortList.addAll(topList);
        }

        // Own babies are those whose creator equals the current user id.
        List<TvBabySelectItem> ownBabyList = collectOwnBabyItems(items);
        items.removeAll(ownBabyList);
        if (!ownBabyList.isEmpty()) {
            sortList.addAll(ownBabyList);
        }

        List<BaseItem> firstOtherBabyList = new ArrayList<>();
        for (BaseItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.itemType == 1001) {
                TvBabySelectItem babySelectItem = (TvBabySelectItem) item;
                if (babySelectItem.right == 1) {
                    firstOtherBabyList.add(babySelectItem);
                }
            }
        }
        items.removeAll(firstOtherBabyList);
        if (!firstOtherBabyList.isEmpty()) {
            sortList.addAll(firstOtherBabyList);
        }

        List<BaseItem> olderList = new ArrayList<>();
        for (BaseItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.itemType == 1001) {
                TvBabySelectItem babySelectItem = (TvBabySelectItem) item;
                if (ConfigUtils.isOlder(babySelectItem.relationship)) {
                    olderList.add(babySelectItem);
                }
            }
        }
        items.removeAll(olderList);
        if (!olderList.isEmpty()) {
            sortList.addAll(olderList);
        }

        // Babies that matched no bucket are appended last, in their input order.
        if (!items.isEmpty()) {
            sortList.addAll(items);
        }

        return sortList;
    }

    private List<TvBabySelectItem> collectOwnBabyItems(List<BaseItem> items) {
        List<TvBabySelectItem> ownBabyList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(items)) {
            for (BaseItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1001) {
                    TvBabySelectItem babySelectItem = (TvBabySelectItem) item;
                    // The user id is fetched for each baby item. A baby with a different creator
                    // stays in the input list for the later buckets.
                    long uid = BTEngine.singleton().getUserMgr().getUID();
                    if (babySelectItem.creator == uid) {
                        ownBabyList.add(babySelectItem);
                    }
                }
            }
        }
        return ownBabyList;
    }


    /**
     * Shows or hides the empty view with the empty-list text. The click listener passed along has
     * an empty body, so tapping the empty view triggers nothing here.
     */
    private void setEmptyViewVisible(boolean empty) {
        IdeaViewUtils.setClickableEmptyViewVisibleV2(
                emptyView, TvLoginBabySelectActivity.this, empty, false,
                getResources().getString(R.string.str_tv_login_baby_empty), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, 0);
    }


    @Override
    public int generateIdLayout() {
        return R.layout.activity_tv_login_baby_select;
    }
}
