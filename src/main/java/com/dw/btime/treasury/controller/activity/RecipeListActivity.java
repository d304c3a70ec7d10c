/*
 * Shows a paged list of recipes for one group, identified by the intent's id and secret; without a
 * secret the page closes at once. Each request goes through TreasuryMgr.requestRecipesByGid with
 * the paging cursors startId, startIndex and listId, and its answer arrives as a
 * "/lib/recipe/get/by/gid" message whose id must equal requestId. The first answer replaces
 * mItems, later ones triggered by onBTMore append to it, and a trailing type 1 item is kept while
 * pages come back full. RecipeListAdapter renders mItems directly: type 0 as a RecipeItemView with
 * its first image, type 1 as the list_more row.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.RecipeItemView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeListActivity extends BTListBaseActivity {
    private int groupId;
    private String secret;
    private String title;
    private String src;

    /**
     * Id of the in-flight request, 0 when idle; onBTMore starts nothing while it is non-zero.
     */
    private int requestId = 0;
    /**
     * True when the pending request is the first page, so its result replaces the list and its
     * failure shows the empty view instead of an error message.
     */
    private boolean initialLoad = false;


    /**
     * Paging cursors sent back to the server on the next request; each is only overwritten when
     * the response carries a value, so a missing field keeps the previous cursor.
     */
    private long startId = 0;
    private int startIndex = 0;
    private long listId = 0;

    private boolean needRefresh = true;
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    private RecipeListAdapter adapter;
    private boolean unusedFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.parent_recipe_list_activity);
        Intent intent = getIntent();
        groupId = intent.getIntExtra("id", 0);
        secret = intent.getStringExtra("secret");
        title = intent.getStringExtra("title");
        src = intent.getStringExtra("src");
        // The secret is required for the request; returning right after finish leaves the views
        // unset and requestId at 0, so onDestroy has nothing to cancel.
        if (TextUtils.isEmpty(secret)) {
            BTLog.w("RecipeListActivity", "Secret is empty");
            finish();
            return;
        }

        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        // mItems is the base class list this page fills; the adapter reads it on every call rather
        // than holding its own copy.
        mItems = new ArrayList<>();
        adapter = new RecipeListAdapter();

        // Pauses image loading while the list scrolls; the activity is passed along so its own
        // onScroll still runs.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItems == null || position < 0 || position >= mItems.size() ) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item instanceof TreasuryRecipeItem) {
                   TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    logParentingEvent("Click", recipeItem.logTrackInfoV2, null);
                    onQbb6Click(recipeItem.url);
                }
            }
        });
        if (TextUtils.isEmpty(title)) {
            mBaseTitleBar.setTitleText(R.string.recipe_list);
        } else {
            mBaseTitleBar.setTitleText(title);
        }

        mBaseTitleBar.setOnLeftItemClickListener(view -> finish());
        mBaseTitleBar.setOnDoubleClickTitleListener(view -> IdeaViewUtils.moveListViewToTop(mListView));
        setEmptyVisible(false, false, null);

        if (requestId == 0) {
            setState(1, false, true, false);
            initialLoad = true;
            // The first page starts from the initial cursors, all 0.
            requestId = TreasuryMgr.getInstance().requestRecipesByGid(groupId, secret, startId, startIndex, listId, src);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            needRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (requestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(requestId);
            requestId = 0;
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        // Ignores load-more while any request is pending, so the same cursors are never sent twice
        // at once.
        if (requestId == 0) {
            setState(3, false, false, false);
            // Marks this request as an append so its response extends mItems.
            initialLoad = false;
            requestId = TreasuryMgr.getInstance().requestRecipesByGid(groupId, secret, startId, startIndex, listId, src);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/recipe/get/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing id reads as 0 and the message is dropped.
                int id = msg.getData().getInt("requestId", 0);
                if (id == 0) {
                    return;
                }
                if (id == requestId) {
                    // Clearing requestId before handling lets the next onBTMore go out.
                    requestId = 0;
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        final LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        }
                        if (res.getStartIndex() != null) {
                            startIndex = res.getStartIndex();
                        }
                        if (res.getListId() != null) {
                            listId = res.getListId();
                        }
                        if (initialLoad) {
                            // List changes are posted to the UI thread; initialLoad is cleared
                            // right here, before the posted replace runs.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    replaceRecipes(res.getList());
                                }
                            });
                            initialLoad = false;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appendRecipes(res.getList());
                                }
                            });
                        }
                    } else {
                        // A failed first page shows the empty view; a failed later page keeps the
                        // list and shows the error text.
                        if (initialLoad) {
                            setEmptyVisible(true, true, null);
                        } else {
                            String errorInfo = BaseActivity.getErrorInfo(msg);
                            ConfigCommonUtils.showError(RecipeListActivity.this, errorInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Scans from the end and removes only the last type 1 row, the old load-more footer, then
     * appends the non-null recipes.
     */
    private void appendRecipes(List<LibRecipe> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        for (int k = mItems.size() - 1; k >= 0; k--) {
            BaseItem baseItem = mItems.get(k);
            if (baseItem.itemType == 1) {
                mItems.remove(k);
                break;
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe recipe = list.get(i);
                if (recipe == null) {
                    continue;
                }
                TreasuryRecipeItem item = new TreasuryRecipeItem(recipe, 0);
                mItems.add(item);
            }
            // A page of 20 or more gets a new footer so more can be loaded: 20 items add a footer,
            // 12 add none and the list ends there.
            if (list.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts over from an empty list; null recipes are skipped, so a page of only nulls yields the
     * empty view.
     */
    private void replaceRecipes(List<LibRecipe> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe recipe = list.get(i);
                if (recipe == null) {
                    continue;
                }
                TreasuryRecipeItem item = new TreasuryRecipeItem(recipe, 0);
                mItems.add(item);
            }
            if (list.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        // The empty view is only updated on a replace; appendRecipes leaves it as it is.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Extras use the keys onCreate reads; a null or empty secret makes the new page finish at
     * once.
     */
    public static Intent buildIntent(Context context, int id, String secret, String title, String src) {
        Intent intent = new Intent(context, RecipeListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("secret", secret);
        intent.putExtra("title", title);
        intent.putExtra("src", src);
        return intent;
    }

    /**
     * Reads the activity's mItems on every call, so notifyDataSetChanged after changing that list
     * is enough to redraw.
     */
    class RecipeListAdapter extends BaseAdapter {
        private RecipeListAdapter() {}

        @Override
        public int getViewTypeCount() {
            // Two view types, matching itemType 0 (recipe row) and 1 (footer); getItemViewType
            // returns itemType directly.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null || position < 0 || position >= mItems.size() ) {
                return 0;
            }
            BaseItem item = mItems.get(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size() ) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView only passes a convertView of the same view type, so a new view is built
            // only when it is null.
            View view = convertView;
            BaseItem item = mItems.get(position);
            if (convertView == null) {
                switch (item.itemType) {
                    case 0: {
                        view = new RecipeItemView(RecipeListActivity.this);
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                        break;
                    case 1: {
                        view = LayoutInflater.from(RecipeListActivity.this)
                                .inflate(R.layout.list_more, null);
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                        break;
                }
            }
            if (view != null) {
                if (item.itemType == 0) {
                    if (view instanceof RecipeItemView) {
                        TreasuryRecipeItem entity = (TreasuryRecipeItem) item;
                        RecipeItemView itemView = (RecipeItemView) view;
                        itemView.setInfo(entity);
                        // Only the recipe's first file is shown; the picture is cleared first so a
                        // recycled view does not keep the previous recipe's image while loading.
                        FileItem fileItem = null;
                        List<FileItem> list = entity.getAllFileList();
                        if (list != null && !list.isEmpty()) {
                            fileItem = list.get(0);
                        }
                        itemView.setPicture(null);
                        ImageLoaderUtil.loadImage(RecipeListActivity.this, fileItem, itemView);
                    }
                }
                // Every row, footer included, is registered for exposure tracking with its track
                // info and ad track list.
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> list = BaseItem.getAdTrackApiList(item);
                AliAnalytics.instance.monitorParentView(view, getPageNameWithId(), logTrackInfo, list);
            }
            return view;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Same event format as the group page, tagged with this page's name.
     */
    private void logParentingEvent(String action, String logInfo, HashMap<String, String> other) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, logInfo, other);
    }

    @Override
    public String getPageName() {
        return "Lib_Recipe_List";
    }
}
