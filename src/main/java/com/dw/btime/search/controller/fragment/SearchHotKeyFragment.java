/*
 * Shows a three-column grid of hot search keys inside the search container activity and handles
 * taps on them. onActivityCreated first fills the grid from TreasuryMgr's cached hot keys, then
 * requests fresh ones with module 0. The reply, matched by request id, sets the activity's search
 * hint and track list, logs impressions and replaces the grid. A tap opens a category fragment,
 * follows a qbb6url, or searches the key's title. onDestroy cancels the request if it is still
 * pending.
 */
package com.dw.btime.search.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.parent.R;
import com.dw.btime.search.adapter.SearchHotKeyAdapter;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.search.item.HotKeyItem;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHotKeyFragment extends BaseFragment {
    private RecyclerListView       recyclerView;
    private List<BaseItem>         items;
    private SearchHotKeyAdapter    adapter;
    private GridLayoutManager      layoutManager;
    private long                   babyId;
    /**
     * Id of the pending hot key request, or 0 when none is pending; it is reset to 0 once a
     * matching reply arrives.
     */
    private int                    requestId   = 0;

    public static SearchHotKeyFragment newInstance(long bid) {
        Bundle args = new Bundle();
        args.putLong("baby_id", bid);
        SearchHotKeyFragment fragment = new SearchHotKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the key is missing, babyId is 0, and without arguments it keeps its field default
            // of 0.
            babyId = arguments.getLong("baby_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_hotkey_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerListView) findViewById(R.id.hot_key_recyclerlist);
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created here, but it only receives its list and is attached to the view
        // in onActivityCreated, which runs later.
        adapter = new SearchHotKeyAdapter(getPageNameWithId(), recyclerView, getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                if (position < 0 || items == null
                        || position >= items.size()) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof HotKeyItem) {
                    HotKeyItem hotKeyItem = (HotKeyItem) item;
                    SearchContainerActivity activity = getSearchActivity();
                    // An entry with from == 2 opens a category search instead of searching a key:
                    // the keyboard is shown and the container switches to the category fragment
                    // for the item's type. The click is logged with that type even when the host
                    // is not a SearchContainerActivity.
                    if (hotKeyItem.from == 2) {
                        if (activity != null) {
                            KeyBoardUtils.showSoftKeyBoard(activity, activity.getTextView());
                            activity.showCategoryFragment(hotKeyItem.type);
                        }

                        HashMap<String, String> argus = new HashMap<>();
                        argus.put("Type", "" + hotKeyItem.type);
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null, argus);
                    } else {
                        if (activity != null) {
                            KeyBoardUtils.hideSoftKeyBoard(activity, activity.getTextView());
                            // An entry with a qbb6url navigates through it and logs a "Search"
                            // event with its title; otherwise the title goes into the search box
                            // and a search runs with source "Hot_Key".
                            if (!TextUtils.isEmpty(hotKeyItem.qbb6url)) {
                                onQbb6Click(hotKeyItem.qbb6url);

                                HashMap<String, String> logKeys = new HashMap<>();
                                logKeys.put("Key_Words", hotKeyItem.title);
                                AliAnalytics.logParentingV3(getPageNameWithId(), "Search", hotKeyItem.logTrackInfoV2, logKeys);
                            } else {
                                activity.setSearchKey(hotKeyItem.title);
                                activity.search("Hot_Key", hotKeyItem.logTrackInfoV2, hotKeyItem.title);
                            }
                        }

                        // The click monitor (2) is reported for every non-category tap, even when
                        // there is no activity.
                        ConfigUtils.addMonitorLog(getContext(), hotKeyItem.adTrackApiListV2, 2);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // Cached keys are shown at once so the grid is not empty while the request runs; the reply
        // replaces them.
        List<LibSearchKey> hotKeys = TreasuryMgr.getInstance().getSearchHotKeys();
        if(hotKeys != null && !hotKeys.isEmpty()){
            showHotKeys(hotKeys);
        }
        // Module 0 is also the value getHotKeyType returns for category 0.
        requestId = TreasuryMgr.getInstance().requestSearchHotKey(0, babyId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request still pending is cancelled, because the listener clears the id when its
        // reply arrives.
        if (requestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The local requestId shadows the field, so the field is reached through the
                // qualified name; it is cleared before processing so a repeated delivery is
                // ignored.
                if (requestId == SearchHotKeyFragment.this.requestId && SearchHotKeyFragment.this.requestId != 0) {
                    SearchHotKeyFragment.this.requestId = 0;
                    if (BaseFragment.isMessageOK(msg)) {
                        LibSearchKeyListRes res = (LibSearchKeyListRes) msg.obj;
                        if (res != null) {
                            LibSearchKey defaultSearchKey = res.getLibSearchKey();
                            String defaultKey = null;
                            SearchContainerActivity activity = getSearchActivity();
                            if (defaultSearchKey != null) {
                                defaultKey = defaultSearchKey.getKey();
                                if (isVisible()) {
                                    // The impression monitor (1) is sent only while the fragment
                                    // is visible.
                                    ConfigUtils.addMonitorLog(getContext(), defaultSearchKey.getTrackApiList(), 1);
                                }

                                if (activity != null) {
                                    activity.setHotKeyTrackApiList(defaultSearchKey.getTrackApiList());
                                }

                                if (!TextUtils.isEmpty(defaultKey)) {
                                    AliAnalytics.logParentingV3(getPageNameWithId(), "View", defaultSearchKey.getLogTrackInfo(), null);
                                }
                            }

                            // The hint is set even without a default key, in which case null is
                            // passed.
                            if (activity != null) {
                                activity.setSearchHint(0, defaultKey);
                            }
                            // A null or empty list from the reply clears the grid.
                            showHotKeys(res.getList());
                        }
                    }
                }
            }
        };
        registerMessageReceiver("/lib/search/hot/keys/v2", listener);
    }

    private SearchContainerActivity getSearchActivity() {
        if (!(getActivity() instanceof SearchContainerActivity)) {
            return null;
        }
        return (SearchContainerActivity) getActivity();
    }

    /**
     * Does nothing until onViewCreated has created the adapter; it rebuilds the list in place and
     * skips null keys.
     */
    private void showHotKeys(List<LibSearchKey> data) {
        if (adapter == null) {
            return;
        }
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<BaseItem>();
            adapter.setItems(items);
        }

        if (data != null && !data.isEmpty()) {
            for (LibSearchKey key : data) {
                if (key != null) {
                    HotKeyItem item = new HotKeyItem(0, key);
                    items.add(item);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Search";
    }
}
