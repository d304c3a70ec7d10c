/*
 * Shows a two-pane recipe group browser: a vertical nav list of top-level groups (children of id 0
 * in RecipeGroupDao) and a three-column grid of the selected group's subgroups and their children.
 * onCreate either uses the cached groups or, when the cache is empty or older than a day, requests
 * them through TreasuryMgr and waits for the "/lib/recipe/group/get" message. loadGroups fills
 * groupItems from the DAO and calls selectGroup, which marks one nav item selected and rebuilds
 * recipeItems. Both lists are shared with their adapters, so they are cleared and refilled in
 * place and then notified. requestId ties a response to the pending request and is cancelled on
 * destroy.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.recipe.LibRecipeGroup;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.adapter.RecipeGroupAdapter;
import com.dw.btime.treasury.adapter.RecipeNavAdapter;
import com.dw.btime.treasury.dao.RecipeGroupDao;
import com.dw.btime.treasury.item.RecipeGroupItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemLogListener so that both the grid adapter and onResume can hand item track info
 * back to the activity.
 */
public class RecipeGroupActivity extends BTListBaseActivity implements RecipeGroupAdapter.OnItemLogListener {
    private RecyclerView navList;
    private RecyclerView recipeList;
    /**
     * Top-level groups shown in the nav list; the same list object is handed to navAdapter, so it
     * is cleared and refilled rather than replaced.
     */
    private List<BaseItem> groupItems;
    /**
     * Grid rows for the selected group: a type 0 header for each subgroup that has a title, then
     * type 1 cells for that subgroup's children; shared with groupAdapter in the same way as
     * groupItems.
     */
    private List<BaseItem> recipeItems;
    private RecipeNavAdapter navAdapter;
    private RecipeGroupAdapter groupAdapter;
    /**
     * Id of the in-flight group request, 0 when none; responses carrying any other id are ignored.
     */
    private int requestId = 0;
    /**
     * Group gid from the launching intent, -1 when the extra is absent; only used to pick the
     * initial nav item after a network load.
     */
    private int selectedGroupId = 0;
    /**
     * True while onCreate waits for the network; tells loadGroups to select the group matching
     * selectedGroupId instead of the first one.
     */
    private boolean loadPending = false;
    /**
     * Lets onResume skip re-logging on the resume that directly follows onCreate.
     */
    private boolean firstResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_recipe_group);
        firstResume = true;

        Intent intent = getIntent();
        selectedGroupId = intent.getIntExtra("id", -1);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.recipe_group);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (recipeList != null) {
                    // Stopping first keeps an ongoing fling from carrying the list away from the
                    // top after the jump.
                    recipeList.stopScroll();
                    recipeList.scrollToPosition(0);
                }
            }
        });
        navList = (RecyclerView) findViewById(R.id.list_nav);
        recipeList = (RecyclerView) findViewById(R.id.list_recipes);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);

        LinearLayoutManager navManager = new LinearLayoutManager(this);
        navList.setLayoutManager(navManager);
        navAdapter = new RecipeNavAdapter(this);
        navList.setAdapter(navAdapter);
        navAdapter.setOnItemClickListener(new RecipeNavAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (groupItems == null || position < 0 || position >= groupItems.size() ) {
                    return;
                }
                selectGroup(position, true);
            }
        });

        // Three columns: headers (itemType 0) take all three and children take one, so a subgroup
        // with four children lays out as a header row, a row of three and a row of one.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recipeList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recipeItems == null || position < 0 || position >= recipeItems.size()) {
                    // Out-of-range positions get span 0 instead of causing an exception.
                    return 0;
                }
                BaseItem item = recipeItems.get(position);
                if (item.itemType == 0) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        groupAdapter = new RecipeGroupAdapter(this, getPageNameWithId());
        recipeList.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(new RecipeGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (recipeItems == null || position < 0 || position >= recipeItems.size()) {
                    return;
                }
                BaseItem item = recipeItems.get(position);
                if (item instanceof RecipeGroupItem) {
                    RecipeGroupItem groupItem = (RecipeGroupItem) item;
                    // Logs the click with the item's track info before opening its url through
                    // onQbb6Click.
                    logParentingEvent("Click", groupItem.logTrackInfoV2, null);
                    onQbb6Click(groupItem.url);
                }
            }
        });
        groupAdapter.setOnItemLogListener(this);

        // Groups under parent id 0 are the top-level nav entries; whether any exist decides
        // between using the cache and fetching.
        List<LibRecipeGroup> groups = RecipeGroupDao.Instance().queryGroupChildren(0);
        if (groups == null || groups.isEmpty()) {
            setState(1, false, true, false);
            loadPending = true;
            requestId = TreasuryMgr.getInstance().requestRecipeGroups();
        } else {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            long refreshTime = mgr.getRecipeGroupRefreshTime();
            long now = System.currentTimeMillis();
            // 86,400,000 ms, one day: a cache last refreshed more than a day ago is fetched again,
            // e.g. a refreshTime 25 hours old triggers a request.
            long refreshInterval = 24 * 60 * 60 * 1000;
            if (now - refreshTime > refreshInterval) {
                setState(1, false, true, false);
                loadPending = true;
                requestId = TreasuryMgr.getInstance().requestRecipeGroups();
            } else {
                setState(0, false, false, false);
                // Cache path: loadPending stays false, so loadGroups selects the first group and
                // passes animation false.
                loadGroups(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a group request still pending when the page goes away.
        if (requestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(requestId);
            requestId = 0;
        }
        if (navList != null) {
            navList.setAdapter(null);
        }
        if (recipeList != null) {
            recipeList.setAdapter(null);
        }
        navAdapter = null;
        if (groupAdapter != null) {
            groupAdapter.onDetach();
            groupAdapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/recipe/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing requestId reads as 0, which matches no real request, so the message is
                // dropped.
                int id = msg.getData().getInt("requestId", 0);
                if (id == 0) {
                    return;
                }
                // Only the response to this page's own request is handled; clearing requestId
                // first marks the page as idle.
                if (id == requestId) {
                    requestId = 0;
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        // Success re-reads the groups from the DAO rather than from the message,
                        // and animation true makes selectGroup post a grid refresh.
                        loadGroups(true);
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    private void loadGroups(boolean animation) {
        // With no groups this returns quietly, and groupItems and both lists keep whatever they
        // held before.
        List<LibRecipeGroup> libs = RecipeGroupDao.Instance().queryGroupChildren(0);
        if (libs == null || libs.isEmpty()) {
            return;
        }
        if (groupItems == null) {
            groupItems = new ArrayList<>();
        } else {
            groupItems.clear();
        }
        // Hands the list object to the adapter before filling it; the notify at the end shows the
        // new contents.
        navAdapter.setItems(groupItems);

        int selectedIndex = 0;
        for (int i = 0; i < libs.size(); i++) {
            LibRecipeGroup lib = libs.get(i);
            RecipeGroupItem item = new RecipeGroupItem(0, lib);
            // Matches the intent gid; if several match, the last wins, and with no match index 0
            // is used. For example, id 7 on the third group gives selectedIndex 2.
            if (item.gid == selectedGroupId) {
                selectedIndex = i;
            }
            groupItems.add(item);
        }
        if (groupItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (loadPending) {
            selectGroup(selectedIndex, animation);
            loadPending = false;
        } else {
            selectGroup(0, animation);
        }
        navAdapter.notifyDataSetChanged();
    }

    private void selectGroup(final int position, final boolean animation) {
        // Ignores positions outside the nav list, so a click or load with no groups changes
        // nothing.
        if (groupItems == null || position < 0 || position >= groupItems.size()) {
            return;
        }
        int groupId = 0;
        for (int i = 0; i < groupItems.size(); i++) {
            BaseItem item = groupItems.get(i);
            if (item instanceof RecipeGroupItem) {
                RecipeGroupItem groupItem = (RecipeGroupItem) item;
                // Exactly one nav item ends up selected, and Switch_Group is logged for it on
                // every valid call, including the initial selection.
                groupItem.isSelected = i == position;
                if (i == position) {
                    logParentingEvent("Switch_Group", groupItem.logTrackInfoV2, null);
                    groupId = groupItem.gid;
                }
            }
        }
        sendMessageOnBase(this::refreshNav, 0);
        if (recipeItems == null) {
            recipeItems = new ArrayList<>();
        } else {
            recipeItems.clear();
        }
        groupAdapter.setItems(recipeItems);
        // Two-level walk: each child of the selected group becomes a header and each of its
        // children a one-cell grid item, so the grid mirrors the DAO tree two levels below the nav
        // item.
        List<LibRecipeGroup> groups = RecipeGroupDao.Instance().queryGroupChildren(groupId);
        for (int j = 0; j < groups.size(); j++) {
            LibRecipeGroup group = groups.get(j);
            if (group == null) {
                continue;
            }
            RecipeGroupItem groupItem = new RecipeGroupItem(0, group);
            // Untitled subgroups add no header, but their children are still listed.
            if (!TextUtils.isEmpty(groupItem.title)) {
                recipeItems.add(groupItem);
            }
            List<LibRecipeGroup> children = RecipeGroupDao.Instance().queryGroupChildren(groupItem.gid);
            for (int k = 0; k < children.size(); k++) {
                LibRecipeGroup child = children.get(k);
                if (child == null) {
                    continue;
                }
                RecipeGroupItem childItem = new RecipeGroupItem(1, child);
                recipeItems.add(childItem);
            }
        }
        // When animation is false nothing here notifies groupAdapter; the posted refresh scrolls
        // back to the top before showing the new group.
        if (animation) {
            sendMessageOnBase(this::refreshGroupList, 0);
        }
    }

    private void refreshNav() {
        // The null check covers a call after onDestroy has cleared the adapter.
        if (navAdapter != null) {
            navAdapter.notifyDataSetChanged();
        }
    }

    private void refreshGroupList() {
        if (groupAdapter != null) {
            recipeList.scrollToPosition(0);
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the group id under "id", the key onCreate reads into selectedGroupId.
     */
    public static Intent buildIntent(Context context, int id) {
        Intent intent = new Intent(context, RecipeGroupActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void onItemLog(String logTrackInfoV2) {

    }

    /**
     * Events are tagged with getPageNameWithId(), the same page name given to groupAdapter.
     */
    private void logParentingEvent(String action, String logInfo, HashMap<String, String> other) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, logInfo, other);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            // re-log the group items that are visible when the page comes back
            if (recipeList != null) {
                int childCount = recipeList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recipeList.getChildAt(i);
                    if (childAt != null) {
                        RecyclerView.ViewHolder childViewHolder = recipeList.getChildViewHolder(childAt);
                        // Only group cells carry track info; other holder types are skipped.
                        if (childViewHolder != null && childViewHolder instanceof RecipeGroupAdapter.GroupViewHolder) {
                            RecipeGroupAdapter.GroupViewHolder holder = (RecipeGroupAdapter.GroupViewHolder) childViewHolder;
                            onItemLog(holder.getLogTrackInfo());
                        }
                    }
                }
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Recipe_Group";
    }
}
