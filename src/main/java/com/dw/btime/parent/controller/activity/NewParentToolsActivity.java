/*
 * Shows a grid of parenting tools fetched from the server, grouped under titles with dividers
 * between groups. onCreate reads the launch extras, marks the page as loading and sends the
 * request. The reply comes back through a message receiver on "/parenting/pt/tool/get/v2", which
 * clears the pending request id and turns the groups into the flat mItems list shown by the
 * adapter. A three-column grid lets dividers and titles span the whole row while each tool takes
 * one cell. Tapping a tool logs the click, records monitor entries and opens its url. onDestroy
 * cancels a request that is still pending and releases the adapter and items.
 */
package com.dw.btime.parent.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.adapter.NewToolAdapter;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.dto.parenting.PtToolGroup;
import com.dw.btime.dto.parenting.PtToolGroupRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.btime.parent.item.NewParentToolTitleItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewParentToolsActivity extends BTListBaseActivity {
    /**
     * Id of the pending tools request; 0 means nothing is pending, which onDestroy uses to skip
     * cancelling.
     */
    private int requestId = 0;
    /**
     * Read from the "type" extra and sent with babyId in the tools request.
     */
    private int type = 0;
    private long babyId;
    private NewToolAdapter adapter;
    private GridLayoutManager layoutManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_parent_tools);
        // Must run before requestTools, because it reads the "type" and "bid" extras that
        // the request sends; missing extras default to 0.
        initViews();
        requestTools();
    }

    private void initViews() {
        type = getIntent().getIntExtra("type", 0);
        babyId = getIntent().getLongExtra("bid", 0L);
        mRecyclerView = (RecyclerListView) findViewById(R.id.rv_content);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.more));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        // Three columns, so tools with span 1 sit three to a row, for example seven tools fill
        // rows of 3, 3 and 1.
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes mItems by adapter position, which works because showToolGroups hands the
                // adapter this same list; while mItems is null or empty every position gets span
                // 1.
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem baseItem = mItems.get(position);
                    if (baseItem != null) {
                        int type = baseItem.itemType;
                        // dividers and titles take the full row
                        if (type == 0 || type == 1) {
                            return 3;
                        }
                    }
                }
                return 1;
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The bounds check keeps a click that arrives after the list was cleared or
                // rebuilt from reading outside mItems.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem baseItem = mItems.get(position);
                    handleItemClick(baseItem);
                }
            }
        });
    }

    private void requestTools() {
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        // Puts the page into state 1 while waiting; the reply handler switches it back to state 0.
        setState(1, false, false, false);
        // The id is kept so onDestroy can cancel the request if the page closes before the reply
        // arrives.
        requestId = mgr.requestNewParentingToolsV2(type, babyId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/pt/tool/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The reply ends the request, so the id is cleared first and onDestroy will not
                // cancel a finished request.
                requestId = 0;
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    PtToolGroupRes res = (PtToolGroupRes) msg.obj;
                    // An OK message whose object is null leaves the list and the empty view as
                    // they were.
                    if (res != null) {
                        List<PtToolGroup> itemList = res.getGroups();
                        showToolGroups(itemList);
                    }
                } else {
                    // Any reply that is not OK shows the empty view instead of the list.
                    setEmptyVisible(true, true, null);
                }
            }
        });
    }

    private void handleItemClick(BaseItem baseItem) {
        if (baseItem == null)
            return;
        // Types 2 and 3 are the tools of group types 0 and 1 and are handled the same way;
        // dividers (0) and titles (1) do nothing when tapped.
        if (baseItem.itemType == 2) {
            NewParentToolSubItem parentToolSubItem = (NewParentToolSubItem) baseItem;
            logEvent("Click", parentToolSubItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(this, parentToolSubItem.adTrackApiListV2, 2);
            // A tool with no url still logs the click and the monitor entries, but opens nothing.
            if (parentToolSubItem.url != null) {
                onQbb6Click(parentToolSubItem.url);
            }
        } else if (baseItem.itemType == 3) {
            NewParentToolSubItem parentToolSubItem = (NewParentToolSubItem) baseItem;
            logEvent("Click", parentToolSubItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(this, parentToolSubItem.adTrackApiListV2, 2);
            if (parentToolSubItem.url != null) {
                onQbb6Click(parentToolSubItem.url);
            }
        }

    }


    /**
     * Rebuilds mItems in place. Example: groups A (type 0, two tools) and B (type 1, one tool)
     * give divider, title A, tool, tool (item type 2), divider, title B, tool (item type 3), with
     * no divider after the last group.
     */
    private void showToolGroups(List<PtToolGroup> groups) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        if (groups != null) {
            if (!groups.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    PtToolGroup groupDTO = groups.get(i);
                    if (groupDTO != null) {
                        // The leading divider is added whenever the first group is non-null, even
                        // if that group is then skipped for a null type, no tools or another type
                        // value.
                        if (i == 0) {
                            DivItem item = new DivItem(0
                                    , getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height)
                                    , getResources().getColor(R.color.bg_page));
                            mItems.add(item);
                        }
                        if (groupDTO.getType() != null) {

                            if (groupDTO.getTools() != null && !groupDTO.getTools().isEmpty()) {

                                int tmpType = groupDTO.getType();
                                List<ParentingTool> parentingTools = groupDTO.getTools();
                                if (tmpType == 0) {
                                    mItems.add(new NewParentToolTitleItem(1, groupDTO.getTitle()));
                                    for (int j = 0; j < parentingTools.size(); j++) {
                                        ParentingTool parentingTool = parentingTools.get(j);
                                        if (parentingTool != null) {
                                            NewParentToolSubItem parentToolSubItem = new NewParentToolSubItem(2, parentingTool);
                                            mItems.add(parentToolSubItem);
                                        }
                                    }
                                    // Checks the group index, not what was added, so if the final
                                    // group is skipped the divider after the previous group stays
                                    // at the end of the list.
                                    if (i != groups.size() - 1) {
                                        DivItem item = new DivItem(0
                                                , getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height)
                                                , getResources().getColor(R.color.bg_page));
                                        mItems.add(item);
                                    }
                                } else if (tmpType == 1) {
                                    mItems.add(new NewParentToolTitleItem(1, groupDTO.getTitle()));
                                    for (int j = 0; j < parentingTools.size(); j++) {
                                        ParentingTool parentingTool = parentingTools.get(j);
                                        if (parentingTool != null) {
                                            NewParentToolSubItem parentToolSubItem = new NewParentToolSubItem(3, parentingTool);
                                            mItems.add(parentToolSubItem);
                                        }
                                    }
                                    if (i != groups.size() - 1) {
                                        DivItem item = new DivItem(0
                                                , getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height)
                                                , getResources().getColor(R.color.bg_page));
                                        mItems.add(item);
                                    }
                                }

                            }

                        }
                    }
                }
            }
        }

        // The leading divider counts as an item, so when the first group is non-null but every
        // group is skipped, the empty view is not shown.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, true, null);
        } else {
            setEmptyVisible(false, false, null);
            // The adapter is created on the first non-empty result; later results reuse it and
            // only refresh it.
            if (adapter == null) {
                adapter = new NewToolAdapter(mRecyclerView, this);
                adapter.setItems(mItems);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void logEvent(String eventId, String logTrackInfo, HashMap<String, String> arguments) {
        // Passes the page name with its id; every caller here passes null arguments.
        AliAnalytics.logParentingV3(getPageNameWithId(), eventId, logTrackInfo, arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request whose reply has not arrived yet.
        if (requestId != 0) {
            ParentAstMgr mgr = ParentAstMgr.getInstance();
            mgr.cancelRequest(requestId);
        }
        if (mRecyclerView != null) {
            // Detaching the adapter and then clearing and nulling mItems means a late click or
            // span lookup finds no items.
            mRecyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Assist_More_Tool";
    }
}
