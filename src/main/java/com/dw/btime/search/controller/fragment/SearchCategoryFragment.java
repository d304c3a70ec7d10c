/*
 * Shows the stored recent searches for one search category inside the search container activity,
 * and lets the user rerun them or delete them. onActivityCreated reads the category and baby id
 * from the arguments, builds the adapter and sends a hot key request. loadRecentSearches then
 * rebuilds the list from TreasuryMgr's recent data, and it runs again after every delete. Tapping
 * an entry passes its text to the hosting activity, which runs the search. The hot key reply is
 * matched by request id and is used only to log a view of the default keyword. The container
 * switches categories through onVisible and requestHintText; both overwrite the category field
 * that every other method reads.
 */
package com.dw.btime.search.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.adapter.SearchCategoryAdapter;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.search.item.CategoryItem;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCategoryFragment extends BaseFragment {
    private RecyclerListView         recyclerView;

    private List<BaseItem>           items;
    private SearchCategoryAdapter    adapter;

    private View                     recentSearchLayout;
    /**
     * Set from the arguments, later overwritten by onVisible and requestHintText; every read,
     * delete and page name lookup of recent data uses its current value.
     */
    private int                      category;
    private long                     babyId;

    /**
     * Id of the pending hot key request, or 0 when none is pending; the listener drops any reply
     * whose id differs, so only the latest request counts.
     */
    private int                      hotKeyRequestId     = 0;

    public static SearchCategoryFragment newInstance(int category, long bid) {
        Bundle args = new Bundle();
        args.putInt("extra_category", category);
        args.putLong("extra_bid", bid);
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerListView) findViewById(R.id.subdivide_recyclerview);
        recentSearchLayout = findViewById(R.id.recent_search_layout);
        View cleanView = findViewById(R.id.iv_search_category_clean);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Wipes all stored recent entries for the current category, then reloads, which leaves the
        // list empty and hides its layout.
        cleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreasuryMgr.getInstance().deleteRecentData(category);
                loadRecentSearches();
            }
        });

        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // The bounds check ignores a click that arrives after the list was rebuilt with
                // fewer entries.
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (item instanceof CategoryItem) {
                        String recentData = ((CategoryItem) item).recentData;
                        // Only a SearchContainerActivity host can run the search: it fills the
                        // search box, searches with source "Latest_Key", hides the search panel
                        // and closes the keyboard. Under any other host the tap does nothing.
                        if (getSearchActivity() != null) {
                            getSearchActivity().setSearchKey(recentData);
                            getSearchActivity().search("Latest_Key", recentData);
                            getSearchActivity().hideSearch();
                            KeyBoardUtils.hideSoftKeyBoard(getSearchActivity(), getSearchActivity().getTextView());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If a key is missing, the value becomes -1, and getHotKeyType(-1) also returns -1. If
            // there are no arguments at all, category and babyId keep their field default of 0.
            category = arguments.getInt("extra_category", -1);
            babyId = arguments.getLong("extra_bid", -1);
            // The request goes out before the adapter exists; that is harmless because its reply
            // only feeds analytics and never touches the list.
            hotKeyRequestId = TreasuryMgr.getInstance().requestSearchHotKey(getHotKeyType(category), babyId);
        }

        items = new ArrayList<>();
        // This adapter subclass removes one history entry of the current category by its text,
        // then reloads.
        adapter = new SearchCategoryAdapter(recyclerView) {
            @Override
            public void toDelHistory(String delData) {
                TreasuryMgr.getInstance().deleteRecentDataItem(category, delData);
                loadRecentSearches();
            }
        };
        adapter.setItems(items);

        recyclerView.setAdapter(adapter);
        // onActivityCreated runs after onViewCreated, so recyclerView and recentSearchLayout are
        // already bound here.
        loadRecentSearches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply carrying 0 never matches, because 0 means nothing is pending; resetting
                // the id to 0 makes any duplicate delivery be ignored.
                if (requestId == hotKeyRequestId && hotKeyRequestId != 0) {
                    hotKeyRequestId = 0;
                    if (BaseFragment.isMessageOK(msg)) {
                        LibSearchKeyListRes res = (LibSearchKeyListRes) msg.obj;
                        if (res != null) {
                            String defaultKey = res.getDefaultKey();

                            // The view is logged only while the fragment is visible and the reply
                            // has a non-empty default key.
                            if (isVisible() && !TextUtils.isEmpty(defaultKey)) {
                                HashMap<String, String> argus = new HashMap<>();
                                argus.put("Key_Words", defaultKey);
                                AliAnalytics.logParentingV3(getPageNameWithId(), "View", null, argus);
                            }
                        }
                    }
                }
            }
        };
        registerMessageReceiver("/lib/search/hot/keys/v2", listener);
    }

    @Override
    public String getPageName() {
        // Unlisted codes such as 0 or 2048 fall back to the base page name; the static
        // getPageName, by contrast, maps 2048.
        switch (category) {
            case 1:
                return "Lib_Article_Search_List";
            case 4:
                return "Lib_Recipe_Search_List";
            case 16:
                return "Lib_Album_Search_List";
            case 32:
                return "Lib_Food_Search_List";
            case 64:
                return "Lib_News_Search_List";
            case 128:
                return "Lib_PtPoint_Search_List";
            case 256:
                return "Lib_Idea_Search_List";
        }
        return super.getPageName();
    }

    /**
     * Switches the category and reloads its history without sending a new hot key request.
     */
    public void onVisible(int category) {
        this.category = category;
        loadRecentSearches();
    }

    /**
     * A new request replaces any pending id, so a reply to the earlier request will no longer
     * match and is dropped.
     */
    public void requestHintText(int category) {
        this.category = category;
        hotKeyRequestId = TreasuryMgr.getInstance().requestSearchHotKey(getHotKeyType(this.category), babyId);
    }

    public int getType() {
        return this.category;
    }

    /**
     * Reloads the recent search list of the current category and shows or hides its layout.
     */
    private void loadRecentSearches() {
        // The list is refilled in place so the adapter keeps the same reference; if items is still
        // null, a new list is created and given to the adapter when one exists.
        List<String> recentData = TreasuryMgr.getInstance().getRecentData(category);

        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<BaseItem>();
            if (this.adapter != null) {
                this.adapter.setItems(this.items);
            }
        }

        if (recentData != null && !recentData.isEmpty()) {
            for (String data : recentData) {
                // Blank entries are skipped, so a history made only of empty strings hides the
                // layout.
                if (!TextUtils.isEmpty(data)) {
                    CategoryItem categoryItem = new CategoryItem(0, data);
                    this.items.add(categoryItem);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (this.items != null && !this.items.isEmpty()) {
            IdeaViewUtils.setViewVisible(recentSearchLayout);
        } else {
            IdeaViewUtils.setViewGone(recentSearchLayout);
        }

    }

    private SearchContainerActivity getSearchActivity() {
        if (!(getActivity() instanceof SearchContainerActivity)) {
            return null;
        }
        return (SearchContainerActivity) getActivity();
    }

    /**
     * Maps a search category to the module parameter of the hot key request.
     */
    public static int getHotKeyType(int category) {
        // For example, category 32 gives 5, while 16, 64, 128 and any other unlisted code give -1.
        switch (category) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 4:
                return 3;
            case 32:
                return 5;
            case 256:
                return 6;
        }
        return -1;
    }

    /**
     * A static lookup that needs no instance; it also maps 2048, and any other code gives
     * "Lib_Search".
     */
    public static String getPageName(int category) {
        switch (category) {
            case 1:
                return "Lib_Article_Search_List";
            case 4:
                return "Lib_Recipe_Search_List";
            case 16:
                return "Lib_Album_Search_List";
            case 32:
                return "Lib_Food_Search_List";
            case 64:
                return "Lib_News_Search_List";
            case 128:
                return "Lib_PtPoint_Search_List";
            case 256:
                return "Lib_Idea_Search_List";
            case 2048:
                return "Lib_FavNews_Search_List";
        }
        return "Lib_Search";
    }
}
