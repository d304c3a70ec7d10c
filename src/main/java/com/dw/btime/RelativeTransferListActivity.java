/*
 * Shows one baby's relatives, minus the signed-in user, as a single-choice list and sends a
 * remove-and-transfer request for the chosen one. initIntent reads the baby id and nickname.
 * initDataV1 loads the relatives the baby manager already holds. setRelatives turns them into a
 * tip header followed by one row per relative. Row taps move selectedPosition and
 * selectedRelative, which the adapter reads when binding. The title bar's confirm button opens a
 * dialog that sends the request, and the registered message receiver handles the reply by closing
 * with RESULT_OK or showing the error.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.RelaListItemView;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelativeTransferListActivity extends BTListBaseActivity {
    /**
     * Adapter position of the checked row. Position 0 is the header, so after setRelatives this
     * starts at 1, the first relative.
     */
    private int                             selectedPosition;
    /**
     * Relative behind selectedPosition. While it is null the confirm button does nothing.
     */
    private Relative                        selectedRelative;
    private RelativeItemAdapter             adapter;
    private long                            babyId;
    private RecyclerListView                listView;
    private String                          babyNickName;
    /**
     * Right padding in px (10dp) applied to every relative row when it is bound.
     */
    private int                             rightPadding;
    /**
     * Padding in px (12.5dp) on all sides of the header tip text.
     */
    private int                             padding;

    /**
     * Only relative rows change the selection; header taps and empty lists are ignored. Both the
     * new and the old position are refreshed so the old check mark clears: tapping row 3 while row
     * 1 is checked rebinds rows 3 and 1.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
            if (mItems == null || mItems.isEmpty()) {
                return;
            }
            BaseItem baseItem = mItems.get(position);
            if (baseItem == null) {
                return;
            }
            if (baseItem.itemType == TYPE_CONTENT) {
                if (baseItem instanceof RelaListItem.RelaListRelItem) {
                    int oldSelect = selectedPosition;
                    selectedPosition = position;
                    selectedRelative = ((RelaListItem.RelaListRelItem) baseItem).relative;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                        adapter.notifyItemChanged(oldSelect);
                    }
                }
            }
        }
    };

    /**
     * View types for the adapter: one header tip row, then relative rows.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_CONTENT = 2;
    @Override
    public void initIntent(Intent intent) {
        // A missing "bid" extra defaults to 0, which finishes the screen because there is no baby
        // to load.
        babyId = intent.getLongExtra("bid", 0);
        if (babyId == 0) {
            finish();
        }
        // The nickname feeds the header tip. When the baby is not found it stays null and the tip
        // uses the generic baby word.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData != null) {
            babyNickName = babyData.getNickName();
        }
    }

    @Override
    public void initViewsV1() {
        padding = BTScreenUtils.dp2px(this, 12.5f);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.relative_transfer_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.addRightButton(R.string.str_ok);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                showTransferDialog();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        listView = (RecyclerListView) findViewById(R.id.rv_relative_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setItemClickListener(itemClickListener);
        // Change animations are off so the two notifyItemChanged calls on each tap redraw rows in
        // place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        rightPadding = BTScreenUtils.dp2px(this, 10);
    }

    @Override
    public void initDataV1() {
        // setRelatives moves this to the first relative row; when the list is empty it stays 0.
        selectedPosition = 0;
        // This list is cleared again in onDestroy.
        List<Relative> relativeList = BTEngine.singleton().getBabyMgr().getTransferRelativeList(babyId);
        if (relativeList != null && !relativeList.isEmpty()) {
            setRelatives(relativeList);
        } else {
            setEmptyVisible(true, false, "");
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the reply to the request sent from showTransferDialog. The waiting dialog shown
        // there is hidden first, whatever the outcome.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (selectedRelative != null) {
                        addLog("Make_sure", selectedRelative.getLogTrackInfo(), null);
                    }
                    // RESULT_OK tells the caller the request succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // For error 7024, a BabyDataRes with relatives keeps the screen open and
                    // rebuilds the list from them, which resets the selection to the first row.
                    // Without relatives, or without a BabyDataRes, the error is shown and the
                    // screen closes. Any other error only shows the message.
                    if (msg.arg1 == 7024) {
                        if (msg.obj instanceof BabyDataRes) {
                            BabyDataRes res = (BabyDataRes) msg.obj;
                            if (res.getRelatives() == null || res.getRelatives().isEmpty()) {
                                showErrorMessage(msg);
                                finish();
                            } else {
                                showErrorMessage(msg);
                                setRelatives(res.getRelatives());
                            }
                        } else {
                            showErrorMessage(msg);
                            finish();
                        }
                    } else {
                        showErrorMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * 弹出错误的提示
     */
    private void showErrorMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Prefers the error text carried by the message; without it the code in arg1 is shown.
        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
            CommonUI.showError(this, getErrorInfo(msg));
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    /**
     * Called once per header holder. The text names the baby's nickname or, without one, the
     * generic baby string.
     */
    private TextView createTipView() {
        TextView textView = new TextView(this);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.text_assist));
        textView.setLineSpacing(BTScreenUtils.dp2px(this, 4), 1);
        if (!TextUtils.isEmpty(babyNickName)) {
            textView.setText(getString(R.string.relative_transfer_list_tip, babyNickName));
        } else {
            textView.setText(getString(R.string.relative_transfer_list_tip, getString(R.string.str_baby)));
        }
        return textView;
    }

    /**
     * Rebuilds mItems as the header at index 0, then one row per non-null relative, skipping the
     * signed-in user. Example: relatives [A, me, B] give items [head, A, B], selectedPosition 1
     * and selectedRelative A. If every relative is skipped, only the header remains and
     * selectedRelative stays null.
     */
    private void setRelatives(List<Relative> list) {
        if (list == null || list.isEmpty()) {
            // Empty input shows the empty view and leaves the current items untouched.
            setEmptyVisible(true, false, "");
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        BaseItem hideItem = new BaseItem(TYPE_HEAD);
        mItems.add(hideItem);
        // The first relative row lands right after the header, so it is preselected.
        selectedPosition = mItems.size();
        selectedRelative = null;
        RelaListItem.RelaListRelItem relItem;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        for (int i = 0; i < list.size(); i++) {
            Relative relative = list.get(i);
            if (relative != null) {
                // When no user is signed in (uid 0), nothing is skipped.
                if (relative.getUID() != null && uid != 0 && relative.getUID().longValue() == uid) {
                    continue;
                }
                relItem = new RelaListItem.RelaListRelItem(TYPE_CONTENT, relative);
                relItem.transfer = true;
                if (mItems.add(relItem)) {
                    // Only the first row added sits at index 1, which ties selectedRelative to the
                    // preselected position.
                    if (mItems.indexOf(relItem) == selectedPosition) {
                        selectedRelative = relative;
                    }
                }
            }
        }
        // The adapter is created on the first non-empty data; later calls reuse it and refresh
        // every row.
        if (adapter == null) {
            adapter = new RelativeItemAdapter(listView);
            listView.setAdapter(adapter);
            adapter.setItems(mItems);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能：选中之后，点击转移后需要确认
     */
    private void showTransferDialog() {
        // Nothing happens unless a user is signed in and the chosen relative has a baby id and a
        // non-zero uid.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (uid == 0 || selectedRelative == null || selectedRelative.getBID() == null || selectedRelative.getUID() == null || selectedRelative.getUID() == 0) {
            return;
        }
        final long relUid = selectedRelative.getUID();
        Integer relationshipStr = selectedRelative.getRelationship();
        String relationshipTeam = "";
        // Dialog label: the config title for the relationship code, or for code 1000 the
        // relative's rsName. If that yields nothing, the relative's title is used, otherwise an
        // empty string.
        if (relationshipStr != null) {
            if (selectedRelative.getRelationship() != 1000) {
                relationshipTeam = (ConfigUtils.getTitleByRelationship(selectedRelative.getRelationship()));
            } else if (!TextUtils.isEmpty(selectedRelative.getRsName())) {
                relationshipTeam = selectedRelative.getRsName();
            }
        }
        if (TextUtils.isEmpty(relationshipTeam)) {
            if (selectedRelative.getTitle() != null) {
                relationshipTeam = selectedRelative.getTitle();
            } else {
                relationshipTeam = "";
            }
        }
        String detail = getResources().getString(R.string.relative_transfer_dialog_msg, relationshipTeam);
        BTDialogV2.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                detail,
                R.layout.bt_custom_hdialog,
                true,
                getString(R.string.str_ok),
                getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The waiting dialog stays up until the message receiver handles the
                        // reply.
                        showBTWaittingDialog();
                        BTEngine.singleton().getBabyMgr()
                                .requestRelativeRemoveAndTransferManager(babyId, uid, relUid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 最后一个亲友条目的位置，没有则为0
     */
    private int getLastContentPosition() {
        // Scans from the end, so the first content row found is the last one.
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_CONTENT) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Clears the relative list read in initDataV1 before the base teardown.
        BTEngine.singleton().getBabyMgr().clearTransferRelativeList();
        super.onDestroy();
    }

    /**
     * Sends an analytics event tagged with this page's name; the success path passes the chosen
     * relative's track info.
     */
    protected void addLog(String action, String label, HashMap<String, String> kv) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, label, kv);
    }

    /**
     * Adapter over mItems. Header holders get their tip text once at creation and are not touched
     * on bind; relative rows get their check state, padding and avatar on every bind.
     */
    class RelativeItemAdapter extends BaseRecyclerAdapter {

        RelativeItemAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder viewHolder = null;
            if (viewType == TYPE_HEAD) {
                TextView textView = createTipView();
                viewHolder = new BaseRecyclerHolder(textView);
            } else if (viewType == TYPE_CONTENT) {
                RelaListItemView view = new RelaListItemView(RelativeTransferListActivity.this);
                viewHolder = new BaseRecyclerHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            if (holder == null || holder.itemView == null) {
                return;
            }
            if (mItems == null || mItems.isEmpty() || position < 0 || position > mItems.size() - 1) {
                return;
            }
            BaseItem baseItem = mItems.get(position);
            if (baseItem.itemType == TYPE_CONTENT) {
                if (holder.itemView instanceof RelaListItemView) {
                    RelaListItemView view = (RelaListItemView) holder.itemView;
                    RelaListItem.RelaListRelItem relaItem = (RelaListItem.RelaListRelItem) baseItem;
                    // The check mark follows selectedPosition, so rebinding after a tap moves it.
                    relaItem.isSelected = selectedPosition == position;
                    view.setBackgroundResource(R.color.bg_card_item);
                    view.setSelectImage(R.drawable.ic_green_check, R.color.transparent);
                    view.setSelectInfo(relaItem);
                    view.setTopDividerVisible(false);
                    view.setPadding(0, 0, rightPadding, 0);
                    int paddingBottom;
                    // Every relative row except the last gets a 65.5dp bottom padding value, and
                    // the last gets 0. With items [head, A, B], A gets 65.5dp and B gets 0.
                    if (position != getLastContentPosition()) {
                        paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                65.5f, getResources().getDisplayMetrics());
                    } else {
                        paddingBottom = 0;
                    }
                    view.setBottomPadding(paddingBottom);
                    // The avatar is marked square, and its display size comes from dimension
                    // resources before loading.
                    if (baseItem.avatarItem != null) {
                        baseItem.avatarItem.isAvatar = true;
                        baseItem.avatarItem.isSquare = true;
                        baseItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_width);
                        baseItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_height);
                    }
                    // Sets a gender-based placeholder head first, then loads the avatar image into
                    // the view.
                    view.setHeadIcon(null, Utils.isMan(relaItem.relative));
                    BTImageLoader.loadImage(RelativeTransferListActivity.this, baseItem.avatarItem, view);
                }
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_relative_transefer;
    }

    @Override
    public String getPageName() {
        return "Transfer_Manager_List";
    }
}
