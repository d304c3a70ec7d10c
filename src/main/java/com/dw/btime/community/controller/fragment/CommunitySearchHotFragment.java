/*
 * Shows a community search screen's saved search history as a list and its hot keywords as
 * tappable chips. When the view is created, it binds the views and loads stored history from
 * CommunityMgr. It then shows any cached hot keys at once and requests fresh ones from
 * CommunityMgr in every case. The result comes back through the registered
 * "/community/search/hot/keys/get" receiver, which replaces hotKeys, passes the default key to the
 * host activity and rebuilds the chips. Taps on chips and history rows either hand the search to a
 * CommunitySearchNewActivity host or, for a chip carrying a qbb6Url, open that URL, log it and
 * record the key in history.
 */
package com.dw.btime.community.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunitySearchHistoryAdapter;
import com.dw.btime.community.controller.CommunitySearchNewActivity;
import com.dw.btime.community.item.CommunityHotKeyItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.dto.community.HotKeyListRes;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunitySearchHotFragment extends BaseFragment implements
        CommunitySearchHistoryAdapter.OnHistoryItemClickListener {

    private RecyclerListView contentList;
    private CommunitySearchHistoryAdapter historyAdapter;
    /**
     * Refilled in place by updateSearchKeys instead of being reassigned, and indexed directly by
     * adapter positions in onHistoryDelete and onHistoryClick, so its order must match the rows
     * shown.
     */
    private List<String> historyKeys;
    private MonitorTextView hotTitleView;
    private FlowLayout hotKeysFlow;
    private RelativeLayout searchLayout;
    private ImageView clearHistoryView;
    /**
     * Filled from the CommunityMgr cache in initData or from the network response, and set to null
     * in onDestroy.
     */
    private List<HotKey> hotKeys;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_search_hot_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "Community_Search";
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Hot key responses from the requestHotKey calls in initData are delivered here.
        registerMessageReceiver("/community/search/hot/keys/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    HotKeyListRes hotKeyListRes = (HotKeyListRes) msg.obj;
                    if (hotKeyListRes != null) {
                        HotKey defaultKey = hotKeyListRes.getKeyDefault();
                        updateDefaultKey2(defaultKey);
                        // A null or empty key list from the server replaces the cache, and
                        // refreshHotKeys then hides the whole hot section.
                        hotKeys = hotKeyListRes.getKeyList();
                    }
                }

                // Runs even when the message failed, so the chips already held in hotKeys are
                // redrawn, or the hot title and flow are hidden if there are none.
                refreshHotKeys();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentList != null) {
            contentList.setAdapter(null);
        }

        if (historyKeys != null) {
            historyKeys.clear();
            historyKeys = null;
        }

        if (historyAdapter != null) {
            historyAdapter = null;
        }

        if (hotKeys != null) {
            hotKeys.clear();
            hotKeys = null;
        }
    }

    private void initViews() {
        progressView = findViewById(R.id.progress);
        hotTitleView = (MonitorTextView) findViewById(R.id.tv_hot);
        hotKeysFlow = (FlowLayout) findViewById(R.id.flow_hot_keys);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        contentList = (RecyclerListView) findViewById(R.id.rv_content);
        clearHistoryView = (ImageView) findViewById(R.id.iv_clear_history);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentList.setLayoutManager(mLayoutManager);
        contentList.setNestedScrollingEnabled(false);

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored key, then reloads; the now empty history list hides
                // searchLayout.
                CommunityMgr.getInstance().deleteCommunitySearchKeys();
                updateSearchKeys();
            }
        });
    }

    private void initData() {
        updateSearchKeys();
        // Cached keys are shown at once, but a fresh request is still sent, so both branches end
        // in requestHotKey(0).
        boolean refreshHotKey = false;
        List<HotKey> hotKeys = CommunityMgr.getInstance().getCommunitySearchHotKeys();
        if (hotKeys != null && !hotKeys.isEmpty()) {
            refreshHotKey = true;
            this.hotKeys = hotKeys;
            refreshHotKeys();
        } else {
            CommunityMgr.getInstance().requestHotKey(0);
        }

        if (refreshHotKey) {
            CommunityMgr.getInstance().requestHotKey(0);
        }
    }

    /**
     * Also called after a hot key URL click and after clearing history, so it must cope with an
     * adapter that already exists.
     */
    public void updateSearchKeys() {
        if (historyKeys == null) {
            historyKeys = new ArrayList<>();
        }
        historyKeys.clear();
        CommunityMgr communityMgr = CommunityMgr.getInstance();
        List<String> searchKeys = communityMgr.getCommunitySearchKeys();
        historyKeys.addAll(searchKeys);
        // The adapter is created once and given historyKeys. Later calls only refill that same
        // list and notify the adapter.
        if (historyKeys != null && contentList != null) {
            if (historyAdapter == null) {
                historyAdapter = new CommunitySearchHistoryAdapter(contentList, getContext());
                historyAdapter.setData(historyKeys);
                historyAdapter.setOnHistoryDeleteListener(this);
                contentList.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }

            // The progress view is hidden only when there is history. With empty history it stays
            // visible until refreshHotKeys shows keys.
            if (historyKeys.isEmpty()) {
                DWViewUtils.setViewGone(searchLayout);
            } else {
                DWViewUtils.setViewVisible(searchLayout);
                DWViewUtils.setViewGone(progressView);
            }
        }
    }

    private void refreshHotKeys() {
        if (hotKeys != null && !hotKeys.isEmpty() && hotKeysFlow != null) {
            // Clearing the flow first means a cached render followed by a network render does not
            // produce duplicate chips.
            hotKeysFlow.removeAllViews();
            for (final HotKey key : hotKeys) {
                final CommunityHotKeyItem item = new CommunityHotKeyItem(0, key);
                View view = createHotKeyView(item);
                // Keys rejected by createHotKeyView get no chip and no exposure monitoring.
                if (view == null) {
                    continue;
                }
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hotKeysFlow.addView(view, params);

                HashMap<String, String> props = new HashMap<>();
                props.put("Key_Words", key.getKey());
                String pageName = getPageNameWithId();
                // Each shown chip is registered for view tracking, with its keyword under
                // "Key_Words" plus the key's own track info.
                AliAnalytics.instance.monitorCommunityView(view, pageName,
                        key.getLogTrackInfo(), props, key.getTrackApiList());
            }
            DWViewUtils.setViewVisible(hotTitleView);
            DWViewUtils.setViewVisible(hotKeysFlow);
            DWViewUtils.setViewGone(progressView);
        } else {
            DWViewUtils.setViewGone(hotTitleView);
            DWViewUtils.setViewGone(hotKeysFlow);
        }
    }

    /**
     * Returns null when status is anything but 0 or 2, or when the key text is empty. The view is
     * inflated without a parent, so the flow's layout params apply when it is added.
     */
    private View createHotKeyView(final CommunityHotKeyItem item) {
        View view = null;
        if (item != null) {
            // only status 0 (normal) and 2 (highlighted) are shown
            if (item.status != 0
                    && item.status != 2) {
                return null;
            }
            if (TextUtils.isEmpty(item.key)) {
                return null;
            }
            view = LayoutInflater.from(getContext()).inflate(R.layout.community_search_item, null);
            TextView keyView = (TextView) view.findViewById(R.id.tv_hot_key);
            keyView.setText(item.key);
            // Status 0 uses text_normal and status 2 uses text_Y1. No other status reaches this
            // point.
            if (item.status == 0) {
                keyView.setTextColor(getResources().getColor(R.color.text_normal));
            } else if (item.status == 2) {
                keyView.setTextColor(getResources().getColor(R.color.text_Y1));
            }
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHotKeyClick(item);
                }
            });
        }
        return view;
    }

    private void onHotKeyClick(CommunityHotKeyItem item) {
        if (item == null) {
            return;
        }
        // The ad click monitor fires before the branch, so it is logged for both URL and plain
        // keyword chips.
        AdMonitor.addMonitorLog(getContext(), item.adTrackApiListV2, 2);

        String qbb6Url = item.qbb6Url;
        String searchKey = item.key;
        String logTrackInfo = item.logTrackInfoV2;
        // With no URL, the keyword search goes to the host activity tagged "Hot_Key", and this
        // fragment does not save history itself. With a URL, the fragment opens it, logs a
        // "Search" event and saves the key.
        if (TextUtils.isEmpty(qbb6Url)) {
            if (!TextUtils.isEmpty(searchKey)) {
                if (getActivity() instanceof CommunitySearchNewActivity) {
                    ((CommunitySearchNewActivity) getActivity()).searchByKey(
                            "Hot_Key", searchKey, logTrackInfo);
                }
            }
        } else {
            onQbb6Click(qbb6Url);
            HashMap<String, String> props = new HashMap<>();
            props.put("Search_Mode", "Hot_Key");
            props.put("Key_Words", searchKey);
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Search",
                    logTrackInfo, props);

            saveSearchKey(searchKey);
            // Reloads the list so that the key just saved appears in the history section.
            updateSearchKeys();
        }
    }

    private void updateDefaultKey2(HotKey key) {
        // The key may be null when the response has no default. It is passed on unchanged, and
        // dropped if the host is a different activity.
        if (getActivity() instanceof CommunitySearchNewActivity) {
            ((CommunitySearchNewActivity) getActivity()).updateDefaultKey(key);
        }
    }

    private void saveSearchKey(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        CommunityMgr communityMgr = CommunityMgr.getInstance();
        // updateSearchKey returns how many stored records matched. Zero means the key is new, so
        // it is inserted. A repeated search updates the existing record instead of adding a
        // duplicate.
        int updateCnt = communityMgr.updateSearchKey(searchKey);
        if (updateCnt <= 0) {
            communityMgr.saveCommunitySearchKey(searchKey);
        }
    }

    @Override
    public void onHistoryDelete(int position) {
        if (historyKeys == null || historyKeys.isEmpty()) {
            return;
        }

        // Rejects stale positions, for example position 3 when only 3 keys remain (valid indices 0
        // to 2).
        if (position < 0 || position > historyKeys.size() - 1) {
            return;
        }
        // The key is read before removal, then deleted from storage and from the list.
        // notifyItemRemoved is then called with the same position, so the adapter and the list
        // stay aligned.
        String delKey = historyKeys.get(position);
        CommunityMgr.getInstance().deleteCommunitySearchKey(delKey);
        historyKeys.remove(position);
        if (historyAdapter != null) {
            historyAdapter.notifyItemRemoved(position);
        }
        // Removing the last entry hides the history section, matching updateSearchKeys.
        if (historyKeys.isEmpty()) {
            DWViewUtils.setViewGone(searchLayout);
        }
    }

    @Override
    public void onHistoryClick(int position) {
        if (historyKeys == null || historyKeys.isEmpty() || position < 0
                || position > historyKeys.size() - 1) {
            return;
        }
        // History searches are tagged "Latest_Key" and pass no track info. This method does not
        // reorder or re-save the key.
        String searchKey = historyKeys.get(position);
        if (!TextUtils.isEmpty(searchKey)) {
            if (getActivity() instanceof CommunitySearchNewActivity) {
                ((CommunitySearchNewActivity) getActivity()).searchByKey(
                        "Latest_Key", searchKey, null);
            }
        }
    }
}
