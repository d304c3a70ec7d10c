/*
 * Shows the parenting homepage in a RecyclerListView built in code. The list is filled at once
 * from the response cached in ParentAstMgr, and then a fresh fetch is requested. The fetch's reply
 * arrives as a message on the API path. The fragment matches that reply by request id and rebuilds
 * its items from the manager's cache again, not from the message. The items list is shared with
 * the adapter, and requestId is both the match key and the flag that a fetch is running.
 */
package com.dw.btime.parent.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.parenting.PtBaby;
import com.dw.btime.dto.parenting.PtMultiBabyRes;
import com.dw.btime.parent.adapter.NewParentMultBabyAdapter;
import com.dw.btime.parent.controller.activity.NewParentContainerActivity;
import com.dw.btime.parent.interfaces.OnToolItemClickListener;
import com.dw.btime.parent.item.NewParentAdItem;
import com.dw.btime.parent.item.NewParentToolItem;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.btime.parent.item.NewPtBabyItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The parenting tab of a user with several babies: the tools, one card per baby and an ad,
 * from /parenting/pt/multi/baby/homepage/get. The stored page shows at once and is fetched again
 * when the tab opens and on refreshHomeInfo. A tool opens its link; a baby's card opens that
 * baby's own page (the parenting page, or the pregnancy page for a pregnancy).
 */
public class ParentMultBabyFragment extends BaseFragment {
    private static final String API_MULTI_HOME = "/parenting/pt/multi/baby/homepage/get";

    private RecyclerListView recyclerView;
    private NewParentMultBabyAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it has to be cleared and refilled in
     * place, never replaced.
     */
    private final List<BaseItem> items = new ArrayList<>();
    /**
     * The id of the running homepage request, or 0 when none is running.
     */
    private int requestId;

    public static ParentMultBabyFragment newInstance() {
        return new ParentMultBabyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerListView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new NewParentMultBabyAdapter(recyclerView, this, null);
        adapter.setItems(items);
        adapter.setToolItemClickListener(new OnToolItemClickListener() {
            @Override
            public void onToolItemClick(NewParentToolSubItem item) {
                if (item != null) {
                    onQbb6Click(item.url);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // A position outside the items gives null, so the click is ignored rather than
                // throwing.
                BaseItem item = pos >= 0 && pos < items.size() ? items.get(pos) : null;
                if (item instanceof NewPtBabyItem && getContext() != null) {
                    NewPtBabyItem baby = (NewPtBabyItem) item;
                    // A pregnancy opens the pregnancy page and any other baby opens the parenting
                    // page, each for that baby's bid.
                    NewParentContainerActivity.start(getContext(), baby.isPregnant ? NewParentContainerActivity.ROUTER_PREG
                            : NewParentContainerActivity.ROUTER_PARENT, baby.bid, false);
                }
            }
        });
        // The cached page is shown first, so the list isn't empty while the fetch runs.
        updateList(ParentAstMgr.getInstance().getPtMultHomepageRes());
        refreshHomeInfo();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver(API_MULTI_HOME, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message with no data or no id reads as 0 and is accepted. A message with a
                // different nonzero id belongs to another request and is dropped. For example,
                // with requestId 5, a message carrying 7 is ignored, while one carrying 5 or
                // nothing is handled.
                int id = msg.getData() == null ? 0 : msg.getData().getInt("requestId", 0);
                if (id != 0 && id != requestId) {
                    return;
                }
                // The id is cleared whether or not the reply succeeded, so refreshHomeInfo can
                // start a new fetch after a failure.
                requestId = 0;
                if (isMessageOK(msg)) {
                    // On failure the list keeps showing what it had.
                    updateList(ParentAstMgr.getInstance().getPtMultHomepageRes());
                }
            }
        });
    }

    /**
     * Asks the server for the page again, unless a request is already running.
     */
    public void refreshHomeInfo() {
        // A nonzero requestId means a fetch is still running, so no second one is started.
        if (requestId == 0) {
            requestId = ParentAstMgr.getInstance().requestMultHome();
        }
    }

    private void updateList(PtMultiBabyRes res) {
        // The list is rebuilt from scratch, and a null response leaves it empty.
        items.clear();
        if (res != null) {
            // The tools block and its divider appear only when there are tools. Each non-null baby
            // adds a card plus a divider, and the ad goes last with no divider. For example,
            // tools, two babies and an ad give seven items: tool, div, baby, div, baby, div, ad.
            if (res.getTools() != null && !res.getTools().isEmpty()) {
                items.add(new NewParentToolItem(NewParentMultBabyAdapter.TYPE_TOOL, res.getTools()));
                items.add(new BaseItem(NewParentMultBabyAdapter.TYPE_DIV));
            }
            List<PtBaby> babies = res.getBabyList();
            if (babies != null) {
                for (PtBaby baby : babies) {
                    if (baby != null) {
                        items.add(new NewPtBabyItem(NewParentMultBabyAdapter.TYPE_BABY, baby));
                        items.add(new BaseItem(NewParentMultBabyAdapter.TYPE_DIV));
                    }
                }
            }
            if (res.getPtAdItem() != null) {
                items.add(new NewParentAdItem(NewParentMultBabyAdapter.TYPE_AD, res.getPtAdItem()));
            }
        }
        // The adapter exists only after onViewCreated. Before that the items are still filled but
        // nothing is notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
