/*
 * Shows the recent search keywords stored in HdMgr inside the search container screen, and lets
 * the user reuse one, delete one or clear them all. refreshRecentData rebuilds a list of TitleItem
 * rows from HdMgr.getRecentData and shows or hides the recent-search section. It runs once the
 * activity is created, each time the fragment becomes visible, and after every deletion. Tapping a
 * keyword hands it to the host HdSearchContainerActivity, which fills the search box, runs the
 * search, hides the search panel and closes the keyboard.
 */
package com.dw.btime.hd.controller.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSearchCategoryAdapter;
import com.dw.btime.hd.controller.activity.HdSearchContainerActivity;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class HdSearchCategoryFragment extends BaseFragment {
    private RecyclerListView categoryListView;
    private View recentSearchLayout;
    private HdSearchCategoryAdapter categoryAdapter;
    private List<BaseItem> items;
    /**
     * Resolved lazily in both onViewCreated and refreshRecentData, because either may run first.
     */
    private HdMgr hdMgr;

    public static HdSearchCategoryFragment newInstance() {
        Bundle args = new Bundle();
        HdSearchCategoryFragment fragment = new HdSearchCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hd_search_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryListView = (RecyclerListView) findViewById(R.id.subdivide_recyclerview);
        recentSearchLayout = findViewById(R.id.recent_search_layout);
        View clearView = findViewById(R.id.iv_search_category_clean);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        categoryListView.setLayoutManager(layoutManager);

        // Must be set before the click listeners below can call into it.
        if (hdMgr == null) {
            hdMgr = HdMgr.getInstance();
        }

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every stored keyword, then reloads so the section hides.
                hdMgr.deleteRecentData();
                refreshRecentData();
            }
        });

        categoryListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem baseItem = items.get(position);
                // Only TitleItem rows react; the keyword is their title text.
                if (baseItem instanceof TitleItem) {
                    String keyword = ((TitleItem) baseItem).title;
                    if (getSearchActivity() != null) {
                        getSearchActivity().setSearchKey(keyword);
                        getSearchActivity().search("Latest_Key", keyword);
                        getSearchActivity().hideSearch();
                        KeyBoardUtils.hideSoftKeyBoard(getSearchActivity(), getSearchActivity().getTextView());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the list that the adapter is given; refreshRecentData later clears and refills
        // this same instance.
        items = new ArrayList<>();
        categoryAdapter = new HdSearchCategoryAdapter(categoryListView) {
            @Override
            public void toDelHistory(String key) {
                hdMgr.deleteRecentDataItem(key);
                refreshRecentData();
            }
        };
        categoryAdapter.setItems(items);
        categoryListView.setAdapter(categoryAdapter);
        refreshRecentData();
    }

    @Override
    public void onVisible() {
        // Reloads on every visible event, so changes to the stored keywords since the fragment was
        // last shown appear.
        refreshRecentData();
    }

    private void refreshRecentData() {
        if (hdMgr == null) {
            hdMgr = HdMgr.getInstance();
        }

        List<String> searchInfoList = hdMgr.getRecentData();
        // items is still null when onVisible fires before onActivityCreated; a new list is then
        // made and passed to the adapter if one exists.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
            if (categoryAdapter != null) {
                categoryAdapter.setItems(items);
            }
        }
        if (searchInfoList != null) {
            for (String info : searchInfoList) {
                // Null and empty keywords are skipped; duplicates are kept in their stored order.
                if (!TextUtils.isEmpty(info)) {
                    TitleItem titleItem = new TitleItem(0, info);
                    items.add(titleItem);
                }
            }
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }

        // For example, stored keywords ["a", ""] give one row, so the section is shown; an empty
        // or null store hides it.
        if (items != null && items.size() > 0) {
            DWViewUtils.setViewVisible(recentSearchLayout);
        } else {
            DWViewUtils.setViewGone(recentSearchLayout);
        }
    }

    /**
     * Returns null when the host is any other activity, so keyword clicks then do nothing.
     */
    private HdSearchContainerActivity getSearchActivity() {
        if (getActivity() instanceof HdSearchContainerActivity) {
            HdSearchContainerActivity activity = (HdSearchContainerActivity) getActivity();
            return activity;
        } else {
            return null;
        }
    }
}
