/*
 * Shows the message tab's single list, which merges server message groups from MsgMgr with IM chat
 * records from ImMgr, sorts them newest first and puts a tip header row on top. rebuildList is the
 * one place the list is built; the lifecycle callbacks, message-looper receivers, the local clean
 * broadcasts and activity results all end in it or patch single rows of the inherited mItems list.
 * The header row's tip view is created by the adapter, which then fills the disconnect and
 * notification fields that the network and notification methods update. Long-press menus change
 * reminder settings through ImMgr or the stored UserRemindConfig, or delete entries, and keep the
 * tab's unread badge in step.
 */
package com.dw.btime.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.AlertAndNotify;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.MainTabBaseListFragment;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.event.controller.activity.EventTopicListActivity;
import com.dw.btime.fragment.msg.MsgAdapter;
import com.dw.btime.fragment.msg.MsgDiffCallBack;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.ContactListActivity;
import com.dw.btime.im.CreateRoomActivity;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.view.IMRecordItem;
import com.dw.btime.treasury.controller.activity.LitNewsActivity;
import com.dw.btime.usermsg.InterActionMsgListActivity;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.usermsg.NewBabyDynamicNotificationActivity;
import com.dw.btime.usermsg.NewClassDynamicNotificationActivity;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.usermsg.SubScriptionListActivity;
import com.dw.btime.usermsg.mall.MallSubScriptionPageActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MsgTopPopupView;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NullUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MsgGroupFragment extends MainTabBaseListFragment {
    /**
     * Also the name of a local List in onActivityCreated, which shadows this field there; message
     * handlers check this field for null to skip work before the view exists.
     */
    private RecyclerListView groupList;
    private MsgAdapter adapter;
    private MsgCleanReceiver cleanReceiver;
    /**
     * Both are found inside the adapter's tip view in initDisconnectAndNotifyViews, so they stay
     * null until the header row is bound, and every method using them must allow for that.
     */
    private View disconnectView, notificationView;
    private ImageView notificationCloseView;
    private ImageView addButton;
    /**
     * Created on first use in showTopPopup and reused after that.
     */
    private MsgTopPopupView topPopup;
    private TextView titleView;
    private ProgressBar connProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so the widgets are looked up only once; a
        // reused root is detached from its old parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.msg_group_list, container, false);
            View titleBarGroup = findViewById(R.id.title_bar);
            DWStatusBarUtils.layoutTitleBarRelativeParams(titleBarGroup);
            initTitleBarDoubleTap(titleBarGroup);
            groupList = (RecyclerListView) findViewById(R.id.group_list);
            // No item animator is set, so the diff updates that rebuildList dispatches take effect
            // at once without animation.
            groupList.setItemAnimator(null);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            groupList.setLayoutManager(layoutManager);
            groupList.setItemClickListener(BTViewUtils.createInternalRecycleClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    openItem(position);
                }
            }));
            // Long press opens the per-item options menu; click and long press both resolve the
            // row through the adapter by position.
            groupList.setItemLongClickListener((holder, position) -> handleItemLongClick(holder, position));
            addButton = (ImageView) findViewById(R.id.showPopIv);
            addButton.setOnClickListener(view -> onAddButtonClick(view));
            titleView = (TextView) findViewById(R.id.title_bar_title);
            connProgress = (ProgressBar) findViewById(R.id.iv_conn_status);
            mEmpty = findViewById(R.id.empty);
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
            mProgress = findViewById(R.id.progress);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    private void handleItemLongClick(BaseRecyclerHolder holder, int position) {
        showItemMenu(position);
    }

    private void onAddButtonClick(View view) {
        showTopPopup();
    }

    // Double tap on the title bar scrolls the list back to the top
    private void initTitleBarDoubleTap(View titleBarGroup) {
        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        BTViewUtils.moveRecyclerListViewToTop(groupList);
                        return true;
                    }

                    // Returning true from onDown is needed for GestureDetector to keep receiving
                    // the event sequence, without which onDoubleTap would never fire.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });

        titleBarGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the adapter makes the next rebuildList create a fresh adapter and attach it to
        // the list, rather than diffing against an adapter from an earlier view.
        adapter = null;
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        List<UserMsgGroupInfo> groupList = msgMgr.getUserMsgGroups();
        List<IMRecordV1> imRecords = imMgr.getRecordList();
        // With nothing cached from either source, the state is set with setState instead of
        // building an empty list; otherwise the cached data is shown at once while requestMsgGroup
        // fetches fresh groups, whose "/msg/group/get" reply rebuilds the list again.
        if (groupList.isEmpty() && (imRecords == null || imRecords.isEmpty())) {
            this.setState(1, false, true, false);
        } else {
            refreshList(false);
        }
        msgMgr.requestMsgGroup(false);
        // Status 2 is the value updateConnectStatus treats as no connection, so the title reads as
        // failed before any IM status message arrives.
        if (!BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateConnectStatus(2);
        }
        // Registers MsgCleanReceiver for the listed clean actions. unregisterCleanReceiver unregisters it in
        // onDestroy.
        registerCleanReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        if (activity != null) {
            // Recomputes the tab badge from MsgUtils each time the fragment resumes, since other
            // screens may have read messages meanwhile.
            activity.setMsgCount(MsgUtils.getMsgCount());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        boolean networkAvailable = BTNetWorkUtils.networkIsAvailable(getContext());
        // The disconnect view can be null here when the header has not been bound yet; getTipView
        // applies the same check when it builds the view.
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            BTViewUtils.setViewVisible(disconnectView);
        }
        // Hands the current network state to ImMgr so it can retry the IM connection when it is
        // not connected.
        if (!imMgr.isConnected()) {
            imMgr.checkNetWorkAvailable(networkAvailable);
        }
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        if (msgMgr.isNeedRefreshWhenAppResume()) {
            msgMgr.requestMsgGroup(false);
        }
        updateNotificationBar();
        // The notification-permission dialog is offered only when no floating window is showing in
        // this activity.
        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            BTNotificationDialog.checkNotification(getContext(), getPageNameWithId(), 6);
        }
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCleanReceiver();
    }

    @Override
    public void onUserRemindChanged() {
        refreshListKeepRecord();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; results from cancelled or failed screens are ignored.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == CommonUI.REQUEST_CODE_TO_IM_CHAT) {
            refreshList(false);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_DYNAMIC) {
            // The class dynamic screen returns the chosen class id under "lit_class_id"; 0 means
            // none was chosen, so the tab activity is told only about a real id.
            if (data == null) return;
            long classId = data.getLongExtra("lit_class_id", 0);
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity != null && classId != 0) {
                activity.onSelectedLitClass(classId);
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SUB_SCRIPTION_LIST) {
            if (data == null) return;
            // The subscription list returns its group id, sub type, new description text and
            // message type, which are used to update that one row without a full rebuild.
            long gid = data.getLongExtra("id", 0);
            int subType = data.getIntExtra("type", 0);
            String subTitle = data.getStringExtra("data");
            int msgType = data.getIntExtra("status", 0);
            updateGroupDescription(gid, subType, subTitle, msgType);
        }
    }

    /**
     * Scans for the first group row (itemType 2) matching both gid and subType; example: gid 12
     * with subType 2 updates only a row having gid 12 and subType 2, not one with gid 12 and
     * subType 5. Rows are matched by both fields because a gid alone is not unique across sub
     * types.
     */
    private void updateGroupDescription(long gid, int subType, String subTitle, int msgType) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            final BaseItem item = mItems.get(i);
            if (item.itemType == 2) {
                final IMRecordItem rItem = (IMRecordItem) item;
                if (rItem.gid == gid && rItem.subType == subType) {
                    rItem.updateGroupDes(subTitle, msgType);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // An unread-count reply rebuilds the list and then also rebinds the event row, whose badge
        // is derived from Config times rather than from the rebuilt item data.
        registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (groupList != null) {
                    refreshList(false);
                    refreshSubscriptionItem();
                }
            }
        });
        registerMessageReceiver("/msg/group/remove/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful reply is acted on, and only when there are rows to search.
                if (!isMessageOK(msg) || mItems == null || mItems.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    final BaseItem item = mItems.get(i);
                    // The instanceof check keeps the header row and any other BaseItem out of the
                    // cast below.
                    if (item == null || item.itemType != 2 || !(item instanceof IMRecordItem)) {
                        continue;
                    }
                    final IMRecordItem iItem = (IMRecordItem) item;
                    // The reply's own payload is not read; the first group row with gid
                    // ACTIVE_MOTHER and subType 5 is deleted through deleteRecord, which also
                    // hides it in MsgMgr and updates the badge.
                    if (iItem.gid == IConfig.ReservedMsgGroup.ACTIVE_MOTHER && iItem.subType == 5) {
                        deleteRecord(iItem);
                        break;
                    }
                }
            }
        });
        registerMessageReceiver("refresh_msg_group_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The rebuild runs as a Runnable posted through MyApplication.mHandler rather than
                // inline on the looper callback; if that handler is null the message is dropped.
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                            if (activity != null) {
                                activity.setMsgCount(MsgUtils.getMsgCount());
                            }
                            refreshList(false);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("/msg/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Marks loading as finished before rebuilding, and the badge is updated through
                // the checked count variant with its second flag set.
                setState(0, false, false, true);
                MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                if (activity != null) {
                    activity.setMsgCount(MsgUtils.getMsgCountWithCheck(), true);
                }
                refreshList(false);
            }
        });
        registerMessageReceiver("im_record_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean needRefresh = false;
                // msg.obj is expected to be a Boolean; any other type, or null, fails the cast or
                // unboxing, is caught, and leaves needRefresh false. A true value makes
                // rebuildList scroll back to the first row.
                try {
                    needRefresh = (Boolean) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean finalRefresh = needRefresh;
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList(finalRefresh);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_msg_clear", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList(false);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_leave_room", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList(false);
                        }
                    });
                }
            }
        });

        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Only user-to-user updates rebuild here, and with isMsgClear true, so the records
                // are reloaded through refreshRecordList instead of the cached getRecordList.
                boolean isP2p = bundle.getBoolean("im_user_p2p", false);
                if (isP2p && MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rebuildList(false, true);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_connect_status_changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // arg1 carries the connection status code passed straight to updateConnectStatus
                // on the handler.
                final int status = msg.arg1;
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateConnectStatus(status);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_network_status_changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int status = msg.arg1;
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateNetworkStatus(status);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A baby row is removed when the check fails, when the "right" value is not 1, or
                // when the result has no relatives; only a successful reply with right 1 and at
                // least one relative keeps the row.
                boolean deleted = false;
                final Bundle bundle = msg.getData();
                if (isMessageOK(msg)) {
                    int visitors = 0;
                    if (bundle != null) {
                        visitors = bundle.getInt("right", 0);
                    }
                    // msg.obj is cast only on a successful reply, where a BabyDataRes is expected.
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    if (visitors != 1 || res == null || res.getRelatives() == null
                            || res.getRelatives().isEmpty()) {
                        deleted = true;
                    }
                } else {
                    deleted = true;
                }
                if (deleted) {
                    // A missing bid reads as 0, which removeBabyRecord ignores because it only
                    // accepts positive ids.
                    final long bid = msg.getData().getLong("bid", 0);
                    if (MyApplication.mHandler != null) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeBabyRecord(bid);
                            }
                        });
                    }
                }
            }
        });
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This reply removes the baby's row without any check of the result.
                final long bid = msg.getData().getLong("bid", 0);
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeBabyRecord(bid);
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the cached IM records; only the p2p update path asks for a reloaded record list.
     */
    private void refreshList(boolean clearRecord) {
        rebuildList(clearRecord, false);
    }

    private void rebuildList(boolean clearRecord, boolean isMsgClear) {
        // Does nothing before onCreateView has found the list.
        if (groupList == null) return;
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        List<BaseItem> items = new ArrayList<>();
        List<UserMsgGroupInfo> groups = msgMgr.getUserMsgGroups();
        List<IMRecordV1> records;
        if (isMsgClear) {
            records = imMgr.refreshRecordList();
        } else {
            records = imMgr.getRecordList();
        }
        // Groups come first, then IM records; the stable sort below keeps that order for entries
        // with equal update times.
        if (ArrayUtils.isNotEmpty(groups)) {
            long lastGid = -1;
            int lastGroupType = -1;
            for (int i = 0; i < groups.size(); i++) {
                UserMsgGroupInfo group = groups.get(i);
                if (isGroupHidden(group)) {
                    continue;
                }
                long groupId = group.getGid();
                int groupType = group.getGroupType();
                // Only a group repeating the gid and type of the group just added is skipped, so
                // duplicates are collapsed only when adjacent; example: (7, 5), (7, 5), (8, 5),
                // (7, 5) gives three rows. Hidden groups skipped above do not reset lastGid.
                if (lastGid != groupId || lastGroupType != groupType) {
                    IMRecordItem item = new IMRecordItem(group, 2, getContext());
                    item.last = false;
                    items.add(item);
                    lastGid = groupId;
                    lastGroupType = groupType;
                }
            }
        }

        if (ArrayUtils.isNotEmpty(records)) {
            IMRecordItem item;
            for (int i = 0; i < records.size(); i++) {
                IMRecordV1 record = records.get(i);
                if (record != null) {
                    item = new IMRecordItem(record, 1);
                    // Records without an avatar get the peer's gender from the IM user detail when
                    // ImMgr has one for toUid.
                    if (TextUtils.isEmpty(item.avatar)) {
                        IMUserDetail userDetail = BTEngine.singleton().getImMgr().getIMUserDetail(item.toUid);
                        if (userDetail != null) {
                            item.gender = userDetail.getGender();
                        }
                    }
                    items.add(item);
                    item.last = false;
                }
            }
        }
        // Sorting runs before the header is inserted, so every entry the comparator casts to
        // IMRecordItem really is one.
        sortRecords(items);
        // Every other row had last set to false above, so after sorting only the final row carries
        // the last flag.
        BaseItem lastItem = ArrayUtils.getItem(items, items.size() - 1);
        if (lastItem instanceof IMRecordItem) {
            ((IMRecordItem) lastItem).last = true;
        }
        //在顶部增加一个占位item，用来展示断网提示
        if (!items.isEmpty()) {
            // The header is added only when there are real rows, so an empty source gives an empty
            // list and the empty view below.
            items.add(0, new BaseItem(0));
        }
        if (adapter == null) {
            // The adapter is created once per view; later rebuilds reuse it and apply only the
            // difference between the old and new lists.
            adapter = new MsgAdapter(groupList, this, getPageNameWithId()) {

                @Override
                public View getTipView() {
                    View view = LayoutInflater.from(MsgGroupFragment.this.getContext())
                            .inflate(R.layout.im_head_tip_item, null);
                    // Fills the disconnectView, notificationView and close-button fields from this
                    // freshly inflated tip view, replacing any earlier ones.
                    initDisconnectAndNotifyViews(view);
                    // Made after onVisible, so the tips' current state is applied here.
                    if (!BTNetWorkUtils.networkIsAvailable(view.getContext())) {
                        BTViewUtils.setViewVisible(disconnectView);
                    }
                    updateNotificationBar();
                    return view;
                }
            };
            // On first build the new list is handed over directly and the adapter is attached to
            // the RecyclerView.
            mItems = items;
            adapter.setItems(mItems);
            groupList.setAdapter(adapter);
        } else {
            // The diff is calculated against the old mItems before the field is replaced; swapping
            // first would compare the new list with itself and dispatch no changes.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MsgDiffCallBack(mItems, items));
            mItems = items;
            adapter.setItems(mItems);
            diffResult.dispatchUpdatesTo(adapter);
        }
        // The empty view's network-error variant is chosen when the list is empty and the network
        // is unavailable.
        if (ArrayUtils.isEmpty(mItems)) {
            this.setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        } else {
            this.setEmptyVisible(false, false, null);
        }
        // Only callers asking to clear, such as an "im_record_update" message carrying true,
        // scroll back to the first row.
        if (clearRecord) {
            groupList.scrollToPosition(0);
        }
    }

    /**
     * Whether a message group is left out of the list: missing, without type or id,
     * of an unsupported type, or with a hidden status.
     */
    private boolean isGroupHidden(UserMsgGroupInfo group) {
        if (group == null) {
            return true;
        } else if (NullUtils.isAnyNull(group.getGroupType(), group.getGid())) {
            return true;
        } else if (!MsgUtils.isSupportGroupType(group.getGroupType())) {
            return true;
        } else if (group.getStatus() != null && ArrayUtils.isAny(group.getStatus(), 1, 2)) {
            return true;
        }
        return false;
    }

    private void initDisconnectAndNotifyViews(View tipView) {
        disconnectView = tipView.findViewById(R.id.view_disconnect);
        notificationView = tipView.findViewById(R.id.view_notification_state);
        notificationCloseView = notificationView.findViewById(R.id.img_notification_close);
        if (notificationView != null) {
            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Depending on the stored old-notification flag, the bar opens the in-app
                    // AlertAndNotify screen or the system notification settings; only the second
                    // path is logged.
                    if (BTEngine.singleton().getSpMgr().isOldNotiClose()) {
                        Intent intent = new Intent(getContext(), AlertAndNotify.class);
                        startActivity(intent);
                    } else {
                        NotificationUtils.goToSystemNotificationSetting(getContext());
                        logClick("Click_Open_Remind", null);
                    }
                }
            });
        }
        if (notificationCloseView != null) {
            notificationCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the bar records the close time and increments the close count;
                    // updateNotificationBar uses both to decide when the bar may return.
                    long currentTime = System.currentTimeMillis();
                    int closeTimes = NotificationUtils.getNotificationCloseTimes();
                    closeTimes++;
                    NotificationUtils.setNotificationTime(currentTime);
                    NotificationUtils.setNotificationCloseTimes(closeTimes);
                    notificationView.setVisibility(View.GONE);
                    logClick("Cancel_Open_Remind", null);
                }
            });
        }
    }

    /**
     * Removes the first group row with this bid and notifies just that position; ids of 0 or less
     * are ignored, and IM record rows (itemType 1) are not examined.
     */
    private void removeBabyRecord(long id) {
        if (id <= 0) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                final BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    if (((IMRecordItem) item).bid == id) {
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean internetError, String errText) {
        // The empty view's retry tap re-requests the message groups and sets the loading state,
        // but only when isStateFinished() reports true, so a tap during a pending load does
        // nothing.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, internetError, errText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStateFinished()) {
                    BTEngine.singleton().getMsgMgr().requestMsgGroup(false);
                    setState(1, true, false, true);
                    setEmptyVisible(false, false, null);
                }
            }
        });
    }

    /**
     * Orders rows by updateTime, newest first, and then moves the subType 5 NEWS group row, if
     * any, to the top. Collections.sort is stable, so rows with equal times keep their insertion
     * order.
     */
    private void sortRecords(List<BaseItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Collections.sort(items, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                BaseItem i1 = (BaseItem) arg0;
                BaseItem i2 = (BaseItem) arg1;
                return compareUpdateTime(i1, i2);
            }

            public int compareUpdateTime(BaseItem i1, BaseItem i2) {
                // Casting both sides is valid because rebuildList calls this only on IMRecordItem
                // rows, before the header is added.
                long t1 = ((IMRecordItem) i1).updateTime;
                long t2 = ((IMRecordItem) i2).updateTime;
                if (t1 > t2) {
                    return -1;
                } else if (t1 == t2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // Example: if the NEWS row sorted to index 3, it is removed there and reinserted at 0, and
        // rows 0 to 2 shift down one place; at index 0 nothing moves, and -1 means no NEWS row was
        // found.
        int lsID = -1;
        for (int i = 0; i < items.size(); i++) {
            final BaseItem item = items.get(i);
            if (item != null && item.itemType == 2) {
                final IMRecordItem iItem = (IMRecordItem) item;
                if (iItem.subType == 5 && iItem.gid == IConfig.ReservedMsgGroup.NEWS) {
                    lsID = i;
                    break;
                }
            }
        }
        if (lsID > 0) {
            items.add(0, items.remove(lsID));
        }
    }

    private void registerCleanReceiver() {
        // A receiver left from an earlier call is unregistered first, so repeated
        // onActivityCreated calls leave only one receiver registered.
        if (cleanReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(cleanReceiver);
        }
        cleanReceiver = new MsgCleanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dw.btime.action_subscription_msg_clean");
        filter.addAction("com.dw.btime.action_interaction_msg_clean");
        filter.addAction("com.dw.btime.action_event_msg_count_clean");
        filter.addAction("com.dw.btime.action_baby_dynamic_msg_clean");
        filter.addAction("com.dw.btime.action_news_count_clean");
        filter.addAction("com.dw.btime.action_community_msg_count_clean");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(cleanReceiver, filter);
    }

    private void unregisterCleanReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(cleanReceiver);
    }

    private void refreshListKeepRecord() {
        refreshList(false);
    }

    /**
     * Decides which rows get the reminder on/off entry in the long-press menu: every IM record
     * row, plus group rows of the listed reserved subType 5 gids, subType 2 with gid 3 or 4, and
     * subTypes 3, 4 and 6.
     */
    private boolean isStickyItem(IMRecordItem item) {
        final boolean shouldHide = (item.subType == 5)
                && (item.gid == IConfig.ReservedMsgGroup.NEWS || item.gid == IConfig.ReservedMsgGroup.EVENT || item.gid == IConfig.ReservedMsgGroup.ParentAssistant || item.gid == IConfig.ReservedMsgGroup.ACTIVE_MOTHER);
        final boolean mallGroup = (item.subType == 2) && (item.gid == 3 || item.gid == 4);
        final boolean interactionMsg = (item.subType == 3) || (item.subType == 6) || (item.subType == 4);
        return item.itemType == 1
                || (item.itemType == 2 && (shouldHide || mallGroup || interactionMsg));
    }

    private void showItemOptions(IMRecordItem item) {
        if (item == null) return;
        // Only the subType 5 NEWS and EVENT rows are barred from deletion.
        final boolean canDelete = !((item.subType == 5) && (item.gid == IConfig.ReservedMsgGroup.NEWS || item.gid == IConfig.ReservedMsgGroup.EVENT));
        final boolean isStickyItem = isStickyItem(item);
        if (!(isStickyItem || canDelete)) {
            return;
        }
        // The disturbed state is looked up only for rows that show the toggle, and it picks both
        // the label and the dialog type of that entry.
        boolean isDisturbed = isStickyItem ? isItemDisturbed(item) : false;
        String deleteText = getResources().getString(R.string.str_im_delete);
        String cancelText = getResources().getString(R.string.str_cancel);
        String[] items = null;
        int[] types = null;
        // Three layouts: toggle, delete and cancel when both apply; toggle and cancel for
        // non-deletable rows; delete and cancel for the rest. items and types stay parallel
        // arrays, index for index.
        if (isStickyItem && canDelete) {
            items = new String[3];
            types = new int[3];
            final String disturbText = isDisturbed ? getResources().getString(R.string.str_alert_and_notify_open_remind) : getResources().getString(R.string.str_alert_and_notify_no_remind);
            items[0] = disturbText;
            types[0] = isDisturbed ? IListDialogConst.S_TYPE_OPEN_REMIND : IListDialogConst.S_TYPE_CLOSE_REMIND;
            items[1] = deleteText;
            items[2] = cancelText;
            types[1] = IListDialogConst.S_TYPE_DELETE;
            types[2] = IListDialogConst.S_TYPE_CANCEL;
        } else if (isStickyItem) {
            items = new String[2];
            types = new int[2];
            final String disturbText = isDisturbed ? getResources().getString(R.string.str_alert_and_notify_open_remind) : getResources().getString(R.string.str_alert_and_notify_no_remind);
            items[0] = disturbText;
            types[0] = isDisturbed ? IListDialogConst.S_TYPE_OPEN_REMIND : IListDialogConst.S_TYPE_CLOSE_REMIND;
            items[1] = cancelText;
            types[1] = IListDialogConst.S_TYPE_CANCEL;
        } else {
            items = new String[2];
            types = new int[2];
            items[0] = deleteText;
            types[0] = IListDialogConst.S_TYPE_DELETE;
            items[1] = cancelText;
            types[1] = IListDialogConst.S_TYPE_CANCEL;
        }
        final ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_CANCEL:
                        logItemClick(item, "Click_Cancel");
                        break;
                    // Closing reminders passes disturb 1 and refreshRecord false, opening passes 0
                    // and true; group rows use refreshRecord alone to decide whether to add to or
                    // remove from the off lists.
                    case IListDialogConst.S_TYPE_CLOSE_REMIND:
                        setItemDisturb(item, 1, false);
                        logItemClick(item, "Click_Nodisturb");
                        break;
                    case IListDialogConst.S_TYPE_OPEN_REMIND:
                        setItemDisturb(item, 0, true);
                        logItemClick(item, "Click_OpenDisturb");
                        break;
                    case IListDialogConst.S_TYPE_DELETE:
                        deleteRecord(item);
                        logItemClick(item, "Click_Delete");
                        break;
                }
            }
        });
    }

    /**
     * Only group rows are logged here, using their track info; menu choices on IM record rows are
     * not logged.
     */
    private void logItemClick(IMRecordItem item, String action) {
        if (item != null && item.itemType == 2) {
            logClick(action, item.logTrackInfoV2);
        }
    }

    /**
     * Reads the stored mute state: IM rows ask ImMgr by conversation kind (room id, peer uid, or
     * the fixed key for subType 2), with 1 meaning muted; baby and class groups use MsgUtils, and
     * other groups check whether their notify code is closed.
     */
    private boolean isItemDisturbed(IMRecordItem item) {
        if (item == null) return false;
        if (item.itemType == 1) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (imMgr == null) return false;
            if (item.subType == 1) {
                return imMgr.getIMDisturb(1, item.roomId) == 1;
            } else if (item.subType == 0) {
                return imMgr.getIMDisturb(0, item.toUid) == 1;
            } else if (item.subType == 2) {
                return imMgr.getIMDisturb(2, -9999L) == 1;
            }
        } else if (item.itemType == 2) {
            if (item.subType == 3) {
                return MsgUtils.isBabyDisturb(item.bid);
            } else if (item.subType == 6) {
                return MsgUtils.isClassDisturb(item.cid);
            } else {
                String code = getNotifyCode(item);
                if (!TextUtils.isEmpty(code)) {
                    return ConfigUtils.isNotifyClosed(code);
                }
            }
        }
        return false;
    }

    /**
     * Returns the reminder code for groups that have one, or null; buildLogParams repeats the same
     * mapping inline, so both places must be changed together.
     */
    private String getNotifyCode(IMRecordItem item) {
        if (item != null && item.itemType == 2) {
            if (item.subType == 4) {
                return "9";
            } else if (item.subType == 2 && item.gid == 3) {
                return "10";
            } else if (item.subType == 2 && item.gid == 4) {
                return "12";
            } else if (item.subType == 5) {
                if (item.gid == IConfig.ReservedMsgGroup.NEWS) {
                    return "0";
                } else if (item.gid == IConfig.ReservedMsgGroup.EVENT) {
                    return "6";
                } else if (item.gid == IConfig.ReservedMsgGroup.ACTIVE_MOTHER) {
                    return "11";
                }
            }
        }
        return null;
    }

    /**
     * IM rows send the disturb value to the server through ImMgr; group rows change the stored
     * reminder config locally.
     */
    private void setItemDisturb(IMRecordItem item, int disturb, boolean refreshRecord) {
        if (item == null) return;
        if (item.itemType == 1) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (item.subType == 1) {
                imMgr.requestDisturbRoom(item.roomId, disturb);
            } else if (item.subType == 0) {
                imMgr.requestDisturbUser(item.toUid, disturb);
            } else if (item.subType == 2) {
                imMgr.requestDisturbAgent(3, disturb);
            }
        } else if (item.itemType == 2) {
            if (item.subType == 3
                    || item.subType == 6) {
                updateRemindConfigList(item, refreshRecord);
            } else {
                String code = getNotifyCode(item);
                if (!TextUtils.isEmpty(code)) {
                    updateRemindConfigItem(refreshRecord, code);
                }
            }
        }
    }

    /**
     * With refreshRecord false the row's class or baby id is appended to the off list; with true
     * its first matching entry is removed. A missing stored config starts from a new
     * UserRemindConfig.
     */
    private void updateRemindConfigList(IMRecordItem item, boolean refreshRecord) {
        UserRemindConfig remindConfig = ConfigSp.getInstance().getUserRemindConfig();
        if (remindConfig == null) {
            remindConfig = new UserRemindConfig();
        }
        if (item.subType == 6) {
            ArrayList<Long> offLitClasses = remindConfig.getOffLitClasses();
            if (!refreshRecord) {
                if (offLitClasses == null) {
                    offLitClasses = new ArrayList<>();
                }
                // The list is appended to without a check for an existing entry.
                offLitClasses.add(item.cid);
                remindConfig.setOffLitClasses(offLitClasses);
            } else if (offLitClasses != null && !offLitClasses.isEmpty()) {
                for (Long id : offLitClasses) {
                    if (item.cid == (id != null ? id : -1L)) {
                        // remove(id) is given the Long object, so it removes by value rather than
                        // by index; the break ends the for-each right after the removal, so the
                        // iterator is never advanced over the changed list.
                        offLitClasses.remove(id);
                        break;
                    }
                }
            }
        } else {
            ArrayList<Long> offBabies = remindConfig.getOffBabies();
            if (!refreshRecord) {
                if (offBabies == null) {
                    offBabies = new ArrayList<>();
                }
                offBabies.add(item.bid);
                remindConfig.setOffBabies(offBabies);
            } else if (offBabies != null && !offBabies.isEmpty()) {
                for (Long id : offBabies) {
                    if (item.bid == (id != null ? id : -1L)) {
                        offBabies.remove(id);
                        break;
                    }
                }
            }
        }
        // The changed config is written both to ConfigSp and to BTEngine's in-memory copy.
        ConfigSp.getInstance().setUserRemindConfig(remindConfig);
        BTEngine.singleton().setUserRemindConfig(remindConfig);
    }

    private void updateRemindConfigItem(boolean refreshRecord, String code) {
        if (TextUtils.isEmpty(code)) return;
        UserRemindConfig remindConfig = ConfigSp.getInstance().getUserRemindConfig();
        // Closing adds the code to the off items, creating the config and list when missing;
        // opening removes its first occurrence by index.
        if (!refreshRecord) {
            if (remindConfig == null) {
                remindConfig = new UserRemindConfig();
            }
            ArrayList<String> offItems = remindConfig.getOffItems();
            if (offItems == null) {
                offItems = new ArrayList<>();
                remindConfig.setOffItems(offItems);
            }
            offItems.add(code);
        } else if (remindConfig != null && remindConfig.getOffItems() != null) {
            ArrayList<String> items = remindConfig.getOffItems();
            for (int i = 0; i < items.size(); i++) {
                if (code.equals(items.get(i))) {
                    // Removing by int index here, unlike the Long-valued removal in
                    // updateRemindConfigList; the break stops the loop after the list has shrunk.
                    remindConfig.getOffItems().remove(i);
                    break;
                }
            }
        }
        ConfigSp.getInstance().setUserRemindConfig(remindConfig);
        BTEngine.singleton().setUserRemindConfig(remindConfig);
    }

    private void startCreateRoom() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
            startActivity(intent);
        }
    }

    private void openItem(int position) {
        if (adapter == null) {
            return;
        }
        BaseItem baseItem = adapter.getItem(position);
        if (baseItem == null) {
            return;
        }
        // Header rows and any other item types are ignored here, so tapping the tip row opens
        // nothing.
        if (baseItem.itemType == 1) {
            IMRecordItem item = (IMRecordItem) baseItem;
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // Rooms pass room_id and fall back to a default title when theirs is empty; user chats
            // pass uid; subType 2 passes a service type and no id. The chat screen is started for
            // a result so that returning with RESULT_OK rebuilds the list.
            if (item.subType == 1) {
                intent.putExtra("room_id", item.roomId);
                intent.putExtra("type", 1);
                if (!TextUtils.isEmpty(item.title)) {
                    intent.putExtra("im_chat_title", item.title);
                } else {
                    intent.putExtra("im_chat_title", getResources().getString(R.string.str_im_room_name_default));
                }
            } else if (item.subType == 0) {
                intent.putExtra("uid", item.toUid);
                intent.putExtra("type", 0);
                intent.putExtra("im_chat_title", item.title);
            } else if (item.subType == 2) {
                intent.putExtra("type", 2);
                intent.putExtra("im_chat_title", item.title);
                intent.putExtra("im_service_type", 64);
            }
            logClick("Click", item.logTrackInfoV2);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_CHAT);
        } else if (baseItem.itemType == 2) {
            IMRecordItem gItem = (IMRecordItem) baseItem;
            // Group clicks are logged with unread and mute parameters from buildLogParams before
            // any screen opens.
            AliAnalytics.logUserMsgV3(getPageNameWithId(), "Click", gItem.logTrackInfoV2, buildLogParams(gItem));
            if (gItem.subType == 5 || gItem.subType == 2) {
                if (gItem.subType == 5) {
                    if (gItem.gid == IConfig.ReservedMsgGroup.NEWS) {
                        startActivity(LitNewsActivity.buildIntent(getActivity(), gItem.subType, gItem.gid, false));
                        return;
                    } else if (gItem.gid == IConfig.ReservedMsgGroup.EVENT) {
                        openEventTopicList();
                        return;
                    }
                }
                // subType 2 with gid 3 opens the mall page; other subType 2 groups and subType 5
                // groups other than NEWS and EVENT open the subscription list, whose result
                // updates the row's description in onActivityResult.
                boolean openMallPage = (gItem.subType == 2 && gItem.gid == 3);
                Intent intent = new Intent(getActivity(), openMallPage ? MallSubScriptionPageActivity.class : SubScriptionListActivity.class);
                intent.putExtra("id", gItem.gid);
                intent.putExtra("type", gItem.subType);
                intent.putExtra("title", gItem.title);
                intent.putExtra("logTrackInfo", gItem.logTrackInfoV2);
                intent.putExtra("sub_scription_avatar", gItem.avatar);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SUB_SCRIPTION_LIST);
            } else if (gItem.subType == 4) {
                Intent intent = new Intent(getActivity(), InterActionMsgListActivity.class);
                intent.putExtra("id", gItem.gid);
                intent.putExtra("type", gItem.subType);
                intent.putExtra("title", gItem.title);
                // This screen is started from the tab activity, not the fragment, so no result
                // comes back here.
                MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } else if (gItem.subType == 3) {
                Intent intent = new Intent(getActivity(), NewBabyDynamicNotificationActivity.class);
                intent.putExtra("id", gItem.gid);
                intent.putExtra("title", gItem.title);
                intent.putExtra("type", gItem.subType);
                intent.putExtra("bid", gItem.bid);
                startActivity(intent);
            } else if (gItem.subType == 6) {
                Intent intent = new Intent(getActivity(), NewClassDynamicNotificationActivity.class);
                intent.putExtra("id", gItem.gid);
                intent.putExtra("title", gItem.title);
                intent.putExtra("type", gItem.subType);
                intent.putExtra("lit_class_id", gItem.cid);
                // Started for a result so a class chosen there is passed on to the tab activity.
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_DYNAMIC);
            }
        }
    }

    private void openEventTopicList() {
        Intent intent = new Intent(getActivity(), EventTopicListActivity.class);
        startActivity(intent);
    }

    private void showItemMenu(int position) {
        if (adapter == null) {
            return;
        }
        BaseItem baseItem = adapter.getItem(position);
        if (baseItem == null) {
            return;
        }
        // Both record kinds share one options menu; header and other item types get no menu.
        if (baseItem.itemType == 1) {
            IMRecordItem item = (IMRecordItem) baseItem;
            showItemOptions(item);
        } else if (baseItem.itemType == 2) {
            IMRecordItem item = (IMRecordItem) baseItem;
            showItemOptions(item);
        }
    }

    private HashMap<String, String> buildLogParams(IMRecordItem item) {
        if (item == null) return null;
        HashMap<String, String> params = null;
        params = new HashMap<>();
        // The count starts from MsgMgr's unread count for the group; for the NEWS group it is
        // replaced by Config's unread news count.
        int count = BTEngine.singleton().getMsgMgr().getUnReadCount(item.subType, item.gid);
        boolean disturbed = false;
        if (item.subType == 3) {
            disturbed = MsgUtils.isBabyDisturb(item.bid);
        } else if (item.subType == 4) {
            disturbed = ConfigUtils.isNotifyClosed("9");
        } else if (item.subType == 6) {
            disturbed = MsgUtils.isClassDisturb(item.cid);
        } else if (item.subType == 2 && item.gid == 3) {
            disturbed = ConfigUtils.isNotifyClosed("10");
        } else if (item.subType == 2 && item.gid == 4) {
            disturbed = ConfigUtils.isNotifyClosed("12");
        } else if (item.subType == 5) {
            if (item.gid == IConfig.ReservedMsgGroup.NEWS) {
                count = BTEngine.singleton().getConfig().getUnreadNewsCount();
                disturbed = ConfigUtils.isNotifyClosed("0");
            } else if (item.gid == IConfig.ReservedMsgGroup.EVENT) {
                disturbed = ConfigUtils.isNotifyClosed("6");
            } else if (item.gid == IConfig.ReservedMsgGroup.ACTIVE_MOTHER) {
                disturbed = ConfigUtils.isNotifyClosed("11");
            }
        }
        // State is "1" when there are unread items; Red_Count is added only when the group is not
        // muted. Example: count 3 unmuted gives State 1 and Red_Count 3, count 3 muted gives only
        // State 1, count 0 gives State 0.
        params.put("State", Integer.toString((count > 0) ? 1 : 0));
        if (!disturbed) {
            if (count > 0) {
                params.put("Red_Count", String.valueOf(count));
            }
        }
        return params;
    }

    private void deleteRecord(IMRecordItem record) {
        if (record == null) return;
        // IM records are deleted through ImMgr, while group rows are only hidden through MsgMgr by
        // gid and subType.
        if (record.itemType == 1) {
            BTEngine.singleton().getImMgr().deleteIMRecord(record);
        } else if (record.itemType == 2) {
            BTEngine.singleton().getMsgMgr().hideGroupRecord(record.gid, record.subType);
        }
        // This check reads subType alone, so both IM and group rows with subType 2 clear the
        // stored last auto QA message time.
        if (record.subType == 2) {
            BTEngine.singleton().getImMgr().clearLastSendAutoQaMessageTime();
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                final BaseItem eItem = mItems.get(i);
                // Rows of the other item type are skipped, so a group row never matches an IM
                // record with the same ids.
                if (eItem == null || eItem.itemType != record.itemType) {
                    continue;
                }
                boolean isDeleted = false;
                if (eItem.itemType == 1) {
                    IMRecordItem existItem = (IMRecordItem) eItem;
                    if (isSameConversation(existItem, record)) {
                        isDeleted = true;
                    }
                } else if (eItem.itemType == 2) {
                    IMRecordItem existItem = (IMRecordItem) eItem;
                    // Group rows match on both subType and gid; only the first matching row is
                    // removed, and the adapter is told about that one position.
                    if (existItem.subType == record.subType && existItem.gid == record.gid) {
                        isDeleted = true;
                    }
                }
                if (isDeleted) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        if (ArrayUtils.isEmpty(mItems)) {
            this.setEmptyVisible(true, false, null);
        } else if (isListEmptyOrOnlyHeader(mItems)) {
            this.setEmptyVisible(true, false, null);
        }
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        if (activity != null) {
            activity.setMsgCount(MsgUtils.getMsgCount());
        }
    }

    /**
     * Rooms match by roomId, user chats by toUid, and any two subType 2 records are treated as the
     * same conversation.
     */
    private boolean isSameConversation(IMRecordItem first, IMRecordItem second) {
        return (first.subType == 1
                && (first.roomId == second.roomId))
                || (first.subType == 0
                && (first.toUid == second.toUid))
                || (first.subType == 2
                && (second.subType == 2));
    }

    private boolean isListEmptyOrOnlyHeader(List<BaseItem> items) {
        if (ArrayUtils.isEmpty(items)) {
            return true;
        } else {
            //列表只有header但是header不展示，则列表应为空
            for (BaseItem item : items) {
                if (item.itemType != 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private void updateConnectStatus(int status) {
        // A visible disconnect view forces the failed title whatever the status; otherwise status
        // 0 shows the normal title, 1 shows the connecting title with the progress spinner, and
        // any other value leaves the title bar unchanged.
        boolean noInternet = status == 2 || isDisconnectViewVisible();
        if (noInternet) {
            if (titleView != null) {
                titleView.setText(R.string.str_title_bar_title_msg_conn_failed);
            }
            if (connProgress != null) {
                connProgress.setVisibility(View.GONE);
            }
        } else if (status == 0) {
            if (titleView != null) {
                titleView.setText(R.string.str_main_tab_msg);
            }
            if (connProgress != null) {
                connProgress.setVisibility(View.GONE);
            }
        } else if (status == 1) {
            if (titleView != null) {
                titleView.setText(R.string.str_title_bar_title_msg_conn_ing);
            }
            if (connProgress != null) {
                connProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isDisconnectViewVisible() {
        return BTViewUtils.isViewVisible(disconnectView);
    }

    private void updateNetworkStatus(int status) {
        if (disconnectView == null) {
            return;
        }
        // Status 2 shows the disconnect view only while the fragment is visible and hides the
        // notification bar in its place; status 0 hides the disconnect view; other values leave
        // the views as they are.
        if (status == 2) {
            if (isFragmentVisible() && disconnectView.getVisibility() != View.VISIBLE) {
                disconnectView.setVisibility(View.VISIBLE);
                notificationView.setVisibility(View.GONE);
            }
        } else if (status == 0) {
            if (disconnectView.getVisibility() == View.VISIBLE) {
                disconnectView.setVisibility(View.GONE);
            }
        }
        // The title bar is updated with the same status afterwards, and while the disconnect view
        // is still showing it keeps the failed title.
        updateConnectStatus(status);
    }

    private void updateNotificationBar() {
        if (notificationView != null) {
            // The disconnect view has priority; the two bars are never shown together.
            if (disconnectView != null && disconnectView.getVisibility() == View.VISIBLE) {
                BTViewUtils.setViewGone(notificationView);
                return;
            }
            // When message notifications are off, the bar shows if it was never closed (stored
            // close time 0), or if more than NOTIFICATION_MAX_DAY milliseconds have passed since
            // the last close and it has been closed fewer than NOTIFICATION_MAX_CLOSE_TIMES times;
            // otherwise it stays hidden.
            if (!BTEngine.singleton().getConfig().isNofiMsgOn()) {
                long nofityCloseTime = NotificationUtils.getNotificationTime();
                long currentTime = System.currentTimeMillis();
                boolean isFirst = nofityCloseTime == 0l;
                long duration = currentTime - nofityCloseTime;
                int nofityCloseTimes = NotificationUtils.getNotificationCloseTimes();
                if (isFirst) {
                    BTViewUtils.setViewVisible(notificationView);
                } else {
                    if (duration > NotificationUtils.NOTIFICATION_MAX_DAY
                            && nofityCloseTimes < NotificationUtils.NOTIFICATION_MAX_CLOSE_TIMES) {
                        BTViewUtils.setViewVisible(notificationView);
                    } else {
                        BTViewUtils.setViewGone(notificationView);
                    }
                }
            } else {
                BTViewUtils.setViewGone(notificationView);
            }
        }
    }

    private void logClick(String action, String extraId) {
        logEvent(action, extraId, null);
    }

    private void logEvent(String action, String extraId, HashMap<String, String> params) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), action, extraId, params);
    }

    /**
     * Rebinds only the subType 5 EVENT row, whose badge depends on Config event times that a full
     * rebuild would not change.
     */
    private void refreshSubscriptionItem() {
        if (mItems == null) return;
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            final BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 2) {
                final IMRecordItem rItem = (IMRecordItem) item;
                if (rItem.subType == 5 && rItem.gid == IConfig.ReservedMsgGroup.EVENT) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1 && adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void showTopPopup() {
        if (topPopup == null) {
            topPopup = new MsgTopPopupView(getContext(), new MsgTopPopupView.OnItemClickListener() {
                @Override
                public void onChatClick() {
                    startCreateRoom();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("itemType", "Button");
                    params.put("itemId", "Create_Chat");
                    logEvent("Click", null, params);
                }

                @Override
                public void onAddressBookClick() {
                    Intent intent = new Intent(getActivity(), ContactListActivity.class);
                    startActivity(intent);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("itemType", "Button");
                    params.put("itemId", "Address_Book");
                    logEvent("Click", null, params);
                }
            });
        }
        // A tap while the popup is already showing does nothing and is not logged.
        if (!topPopup.isShowing()) {
            topPopup.showAsDropDown(addButton);
            HashMap<String, String> params = new HashMap<>();
            params.put("itemType", "Button");
            params.put("itemId", "Add");
            logEvent("Click", null, params);
        }
    }

    @Override
    public String getPageName() {
        return "Message";
    }

    /**
     * Handles the local clean broadcasts registered in registerCleanReceiver, clearing the
     * matching unread state and then refreshing the tab badge.
     */
    class MsgCleanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            final Config config = BTEngine.singleton().getConfig();
            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
            if (action.equals("com.dw.btime.action_subscription_msg_clean")
                    || action.equals("com.dw.btime.action_baby_dynamic_msg_clean")
                    || action.equals("com.dw.btime.action_interaction_msg_clean")) {
                // The sender passes the group id and sub type; their unread count is set to 0 in
                // MsgMgr before the list is rebuilt.
                long gid = intent.getLongExtra("id", 0);
                int subType = intent.getIntExtra("type", 0);
                msgMgr.setUnReadCount(subType, gid, 0);
                refreshList(false);
            } else if (action.equals("com.dw.btime.action_event_msg_count_clean")) {
                    // Copying the cloud times into the local times is what clears the event badge,
                    // so only the event row is rebound.
                    config.setEventLocalTime(config.getEventCloudTime());
                    config.setEventFlagLocalTime(config.getEventFlagCloudTime());
                    refreshSubscriptionItem();
            } else if (action.equals("com.dw.btime.action_news_count_clean")) {
                config.setUnreadNewsCount(0);
                refreshList(false);
            } else if (action.equals("com.dw.btime.action_community_msg_count_clean")) {
                // The community clean updates only the stored flag time; the list is not
                // refreshed, only the badge below.
                CommunitySp.getInstance().setCommunityFlagLocalTime(CommunitySp.getInstance().getCommunityFlagCloudTime());
            }
            // Every handled action ends by recomputing the tab's unread count.
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity != null) {
                activity.setMsgCount(MsgUtils.getMsgCount());
            }
        }
    }
}
