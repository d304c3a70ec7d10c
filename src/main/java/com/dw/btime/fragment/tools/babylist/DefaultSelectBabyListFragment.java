/*
 * Shows the babies for one tool type and reports the chosen baby through OnBabySelectListener. The
 * type stored by newInstance picks the title and the page name, and it is sent with the baby list
 * request. The id of that request, kept in requestId, is matched against "/baby/info/list/get"
 * messages, so only the reply to the current request is handled. A reply with exactly one baby
 * selects it at once with autoSelect true; other replies are turned into rows by setBabyList.
 * Returning OK from the add-baby screen requests the list again.
 */
package com.dw.btime.fragment.tools.babylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.AddBabyMult;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectBabyListFragment extends BaseFragment {
    private TitleBarV1 titleBar;
    private RecyclerListView recyclerView;
    private View progressView;
    private View emptyView;
    private View emptyNoBabyView;
    private View addBabyView;

    private BaseRecyclerAdapter adapter;
    private List<BaseItem> items;

    private OnBabySelectListener babySelectListener;
    /**
     * Zero means no request is pending; a nonzero id both marks the pending request and blocks a
     * second one.
     */
    private int requestId = 0;
    /**
     * Stays -1 when no "type" argument is given; -1 matches no title case and no page name case,
     * but it is still sent with the request.
     */
    private int listType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_select_baby_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        titleBar = rootView.findViewById(R.id.title_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressView = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.empty);
        emptyNoBabyView = rootView.findViewById(R.id.empty_no_baby);
        addBabyView = rootView.findViewById(R.id.tv_parenting_add_baby);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one written by newInstance.
            listType = bundle.getInt("type", -1);
        }
        //为titlebar设置标题
        if (titleBar != null) {
            // Only types 0, 1, 6 and 7 set a title; any other type leaves the title unchanged.
            switch (listType) {
                case 0:
                    titleBar.setTitleText(R.string.growth_parenting_tool_babylist_title);
                    break;
                //接种
                case 1:
                    titleBar.setTitleText(R.string.vaccine_parenting_tool_babylist_title);
                    break;
                case 6:
                    titleBar.setTitleText(R.string.str_parentv3_task_plan_tool_title);
                    break;
                case 7:
                    titleBar.setTitleText(R.string.str_record_feed);
                    break;
                default:
                    break;
            }
            titleBar.setOnLeftItemClickListener(v -> onBackClick(v));
        }


        // The add-baby screen is started for a result, which onActivityResult handles under
        // REQUEST_CODE_ADD_BABY.
        addBabyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddBabyMult.class);
                DefaultSelectBabyListFragment.this.startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_ADD_BABY);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Guards against clicks on positions that no longer exist in items.
                if (items == null || position < 0 || position >= items.size()) return;
                BaseItem baseItem = items.get(position);
                if (baseItem instanceof BabyItem) {
                    if (babySelectListener != null) {
                        // autoSelect is false because the user tapped this row.
                        babySelectListener.onBabySelected(((BabyItem) baseItem).babyId, listType, false);
                    }
                }
            }
        });
        // Progress is shown every time, but a request is only sent when none is pending, so a
        // repeated onActivityCreated does not send a second one.
        showProgress();
        if (requestId == 0) {
            requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(listType);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and resets the id, so a late reply fails the id check.
        if (requestId != 0) {
            BTEngine.singleton().getBabyMgr().cancelRequest(requestId);
            requestId = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled add-baby screen leaves the current list as it is.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_ADD_BABY:
                showProgress();
                // Empty views are hidden so that, after the first baby is added, the no-baby view
                // does not stay behind the progress view.
                hideEmptyViews();
                if (requestId == 0) {
                    requestId = BTEngine.singleton().getBabyMgr().requestBabyListForTools(listType);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/info/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int id = msg.getData().getInt("requestId", 0);
                // Id 0 is rejected even though requestId may also be 0, so a message without an id
                // never matches while nothing is pending.
                if (id != requestId || id == 0)
                    return;
                // Progress is hidden and the id is cleared before the detached check, so a later
                // request can still be sent even if this reply is dropped.
                hideProgress();
                hideEmptyViews();
                requestId = 0;
                if (isDetached()) {
                    return;
                }
                if (!isMessageOK(msg)) {
                    // On failure, the error empty view appears only when no rows are shown yet;
                    // rows that are already shown are kept.
                    if (items == null || items.isEmpty()) {
                        showEmptyState(true);
                    }
                    return;
                }
                BabyInfoListRes babyInfoListRes = (BabyInfoListRes) msg.obj;
                // A reply for a different type is ignored, though the pending id has already been
                // cleared.
                if (babyInfoListRes == null ||
                        babyInfoListRes.getType() == null || babyInfoListRes.getType() != listType) {
                    return;
                }
                // With exactly one baby, it is selected at once with autoSelect true. If its data
                // or BID is missing, an empty list is shown instead, which brings up the no-baby
                // view. Without a listener, this branch returns without listing anything.
                if (babyInfoListRes.getList() != null && babyInfoListRes.getList().size() == 1) {
                    if (babySelectListener != null) {
                        BabyInfo babyInfo = babyInfoListRes.getList().get(0);
                        if (babyInfo != null && babyInfo.getBabyData() != null
                                && babyInfo.getBabyData().getBID() != null) {
                            babySelectListener.onBabySelected(babyInfo.getBabyData().getBID(), listType, true);
                        } else {
                            setBabyList(null);
                        }
                    }
                    return;
                }
                // Zero babies, two or more, or a null list all reach here; null and empty lists
                // end in the no-baby view.
                setBabyList(babyInfoListRes.getList());
            }
        });
    }

    /**
     * The same items list is reused and cleared, so the adapter keeps pointing at the list it was
     * given.
     */
    private void setBabyList(List<BabyInfo> babyList) {
        if (items == null) {
            items = new ArrayList<BaseItem>();
        } else {
            items.clear();
        }
        if (babyList != null && !babyList.isEmpty()) {
            BabyItem info = null;
            for (BabyInfo babyInfo : babyList) {
                // Type 5 passes the completed count, with null becoming 0, and true as the third
                // and fourth arguments; every other type passes 0 and false there.
                if (listType == 5) {
                    info = new BabyItem(babyInfo.getBabyData(), 1,
                            babyInfo.getCompletedCount() == null ? 0 : babyInfo.getCompletedCount(), true,
                            babyInfo.getCompletedCount(), babyInfo.getForceContent());
                } else {
                    info = new BabyItem(babyInfo.getBabyData(), 1,
                            0, false, babyInfo.getCompletedCount(),
                            babyInfo.getForceContent());
                }
                //是否展示进度数字
                if (listType == 6) {
                    info.setShowCompletedCount(true);
                }
                items.add(info);
            }
        }
        // No rows means the no-baby view, as opposed to the error empty view shown after a failed
        // request.
        if (items.isEmpty()) {
            showEmptyState(false);
        }
        // The adapter is created on the first reply; later replies reuse it and refresh the whole
        // list.
        if (adapter == null) {
            adapter = new DefaultBabyListAdapter(this, recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnBabySelectListener(OnBabySelectListener babySelectListener) {
        this.babySelectListener = babySelectListener;
    }

    private void showProgress() {
        BTViewUtils.setViewVisible(progressView);
    }

    private void hideProgress() {
        BTViewUtils.setViewGone(progressView);
    }

    /**
     * True shows the general empty view and hides the no-baby view; false does the reverse.
     */
    private void showEmptyState(boolean hasEmptyView) {
        if (hasEmptyView) {
            BTViewUtils.setViewGone(emptyNoBabyView);
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
        } else {
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewVisible(emptyNoBabyView);
        }
    }

    private void hideEmptyViews() {
        BTViewUtils.setViewGone(emptyNoBabyView);
        BTViewUtils.setViewGone(emptyView);
    }

    @Override
    public String getPageName() {
        // Only types 0 and 1 have their own page names; other types fall back to the base name.
        switch (listType) {
            case 0:
                return "Growth_Baby_List";
            case 1:
                return "Vaccine_Baby_List";
            default:
                return super.getPageName();
        }
    }

    /**
     * Stores the type under "type", which onActivityCreated reads back.
     */
    public static DefaultSelectBabyListFragment newInstance(int type) {
        Bundle args = new Bundle();
        DefaultSelectBabyListFragment fragment = new DefaultSelectBabyListFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
