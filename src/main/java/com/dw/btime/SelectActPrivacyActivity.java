/*
 * Lets the user pick who can see an item: one of the baby's cached view ranges, or a set of
 * relatives chosen by hand under the -1002 range. onCreate reads the incoming ids and flags, shows
 * any cached ranges, then asks the managers for fresh ranges and relatives. The registered message
 * receivers call rebuildItems, which merges group rows and relative rows into mItems and reuses
 * existing row objects. Clicks update selectedRangeId and the rows' selected and expanded flags.
 * Saving either returns the chosen ids as the activity result or, when pgnt_from_care is set,
 * sends a pcare update and finishes once the server confirms it.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActRangeGroupItem;
import com.dw.btime.view.ActRangeGroupItemView;
import com.dw.btime.view.ActRangeRelativeItem;
import com.dw.btime.view.ActRangeRelativeItemView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the group-row callback, so the edit action on a range row opens the range editor.
 */
public class SelectActPrivacyActivity extends BTListBaseActivity implements ActRangeGroupItemView.OnGroupOperListener {
    public static final String KEY_VISIBLE = "key_visible";
    /**
     * Upper bound on the non-negative ranges counted by countGroupRanges; at 50 or more,
     * canCreateGroup stops offering to save a new group.
     */
    public static final int MAX_GROUP_COUNT = 50;
    private RangeAdapter adapter;
    private long userId;
    private long babyId;
    private long ownerId;
    /**
     * Both start values are placeholders: onCreate overwrites the two fields with the range id
     * derived from the incoming ids, so they start out equal.
     */
    private long initialRangeId = -999L;
    private long selectedRangeId = -1000L;
    /**
     * Raw id strings from the intent. isRangeChanged compares against them and sorts them in
     * place, and buildRelativeItems uses them to preselect relatives.
     */
    private ArrayList<String> initialIds = null;
    private boolean fromSecretTip = false;
    private boolean isEdited = false;
    private boolean needRangeUndefine;
    /**
     * Filled from successful range-update messages, keyed by range id, and cleared in onDestroy.
     */
    private HashMap<Long, Boolean> rangeEnabledMap;
    /**
     * Visible flag per range id from successful update messages. When the chosen range id has not
     * changed, isRangeChanged returns this flag, or false when no flag is stored.
     */
    private HashMap<Long, Boolean> rangeVisibleMap;
    private boolean fromCare = false;
    private boolean fromLocalTimeline = false;
    /**
     * Used with babyId to look up the item's owner, and echoed back in the result intent.
     */
    private long actId = 0;

    public SelectActPrivacyActivity() {
        // Captured once at construction. rebuildItems and buildRelativeItems compare against this
        // copy, while the id-collecting methods query the UID again.
        userId = BTEngine.singleton().getUserMgr().getUID();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        // Empty strings are skipped, and a non-numeric entry makes Long.valueOf throw
        // NumberFormatException. initIds stays null when no usable entry exists: ["", "12"] gives
        // [12], while [] or [""] gives null.
        ArrayList<String> selectedIds = intent.getStringArrayListExtra("ids");
        ArrayList<Long> initIds = null;
        if (selectedIds != null) {
            for (String id : selectedIds) {
                if (!TextUtils.isEmpty(id)) {
                    if (initIds == null) {
                        initIds = new ArrayList<Long>();
                    }
                    initIds.add(Long.valueOf(id));
                }
            }
        }
        // The unfiltered list is kept, empty strings included, for later comparison and
        // preselection.
        initialIds = selectedIds;
        initialRangeId = Utils.getActViewRangeId(initIds, babyId);
        selectedRangeId = initialRangeId;
        needRangeUndefine = intent.getBooleanExtra("need_range_undefine", false);
        fromCare = intent.getBooleanExtra("pgnt_from_care", false);
        fromSecretTip = intent.getBooleanExtra("is_from_secret_tip", false);
        isEdited = intent.getBooleanExtra("is_edited", false);
        actId = intent.getLongExtra("actId", 0);
        fromLocalTimeline = intent.getBooleanExtra("from_local_timeline", false);
        // ownerId comes from the baby's creator in the care flow and from the item's owner
        // otherwise. It stays 0 when neither lookup finds a value.
        if(fromCare){
            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
            if(babyData != null && babyData.getCreator() != null){
                ownerId = babyData.getCreator();
            }
        }else {
            Activity act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            if (act != null) {
                ownerId = act.getOwner() != null ? act.getOwner() : 0;
            }
        }
        // The layout and mListView must exist before rebuildItems runs, because rebuildItems sets
        // the adapter on the list.
        setContentView(R.layout.list);
        initViews();
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<ActivityViewRange> rangeList = activityMgr.getActivityViewRanges(userId, babyId);
        // The first argument to setState depends on whether any cached range exists. Either way a
        // fresh request follows, and its reply rebuilds the list through the range-get receiver.
        if (rangeList == null || rangeList.isEmpty()) {
            setState(1, false, true, false);
        } else {
            setState(0, false, false, false);
            rebuildItems();
        }
        activityMgr.requestActivityViewRanges(babyId, userId);
        refreshRelatives();
    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.privacy_select_title);
        titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_assist));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleBack();
            }
        });
        titleBar.addRightButton(R.string.str_select_act_privacy_title_right);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Saving the -1002 range with no relative row selected is refused with a tip, and
                // the screen stays open.
                if(selectedRangeId == -1002L && countSelectedRelatives()<=0){
                    CommonUI.showTipInfo(SelectActPrivacyActivity.this, R.string.str_view_range_select_none_tip);
                    return;
                }
                // If the picked relatives could form a new group, the user is asked first;
                // otherwise the selection is submitted directly.
                if (canCreateGroup()) {
                    showCreateGroupDialog();
                } else {
                    submitSelection();
                }
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // A transparent selector removes the default press highlight on rows.
        mListView.setSelector(new ColorDrawable(0));
        // A transparent 10dp spacer is added as a header view, so every list position is offset by
        // the header count.
        int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        ImageView mHeaderView = new ImageView(this);
        mHeaderView.setImageDrawable(new ColorDrawable(0));
        mHeaderView.setScaleType(ImageView.ScaleType.FIT_XY);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mHeaderView.setLayoutParams(params);
        mListView.addHeaderView(mHeaderView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header rows turns the list position into an index into mItems.
                onItemClick2((ListView) parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * In the care flow the screen waits for the server, and finishing happens in the pcare update
     * receiver. Otherwise a result is set only when something changed or the caller passed
     * need_range_undefine, and the screen closes either way.
     */
    private void submitSelection() {
        if(fromCare) {
            requestPcareUpdate();
        }else {
            if(isRangeChanged() || needRangeUndefine){
                setResultIntent();
            }
            finish();
        }
    }

    /**
     * For the -1002 range, a sorted id set that differs from the initial one counts as a change.
     * An empty selection reports no change even when the range id differs. Example: initial
     * ["5","3"] and selected ["3","5"] sort equal, so the check falls through to the range id
     * comparison.
     */
    private boolean isRangeChanged(){
        if(selectedRangeId == -1002L){
            ArrayList<String> selectedRelativecIds = getSelectedIdStrings();
            if(selectedRelativecIds == null || selectedRelativecIds.isEmpty()){
                return false;
            }
            // Sorting both lists in place makes equals independent of order; initialIds stays
            // sorted afterwards.
            Collections.sort(selectedRelativecIds);
            if(initialIds != null) {
                Collections.sort(initialIds);
            }
            if(!selectedRelativecIds.equals(initialIds)){
                return true;
            }
        }

        if(initialRangeId != selectedRangeId){
            return true;
        }
        // When the range id is unchanged, the answer is the visible flag last reported for that
        // range by an update message, or false when none arrived.
        boolean visible = false;
        if(rangeVisibleMap != null && rangeVisibleMap.containsKey(selectedRangeId)){
            visible = rangeVisibleMap.get(selectedRangeId);
            return visible;
        }
        return visible;
    }
    /**
     * Builds the visible string as JSON from the selected uids, or from the range through Utils. A
     * null string aborts without sending a request.
     */
    private void requestPcareUpdate() {
        String visible = null;
        if(selectedRangeId == -1002L){
            List<Long> selectedRelativeIds = getSelectedIds();
            visible = Utils.toJson(selectedRelativeIds);
        }else {
            visible = Utils.getActVisibleByRangeId(selectedRangeId, babyId, 0);
        }
        if (visible == null) return;
        // Newlines and spaces are stripped from the string before it is sent.
        visible = visible.replace("\n", "");
        visible = visible.replace(" ", "");

        // Finishing is left to the /baby/pcare/data/visible/update receiver, which closes the
        // screen only on success, so a failed request leaves the screen open.
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        mgr.requestPcareUpdate(babyId, visible);
    }

    private void refreshRelatives() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        // The count stays 0 when the baby or its count is unknown; in that case a non-empty cached
        // list is not refreshed.
        int relativesNum = 0;
        if (babyData != null && babyData.getRelativesNum() != null) {
            relativesNum = babyData.getRelativesNum();
        }
        List<Relative> relatives = babyMgr.getRelativeList(babyId);
        // refresh when there is no cached list or its size differs from the baby's relative count
        if (relatives == null || relatives.isEmpty()) {
            babyMgr.refreshRelativeList(babyId, false);
        } else if (relativesNum > 0 && relativesNum != relatives.size()) {
            babyMgr.refreshRelativeList(babyId, false);
        }
    }

    /**
     * Cancel in the title bar: unsaved changes bring up the save dialog, otherwise the screen
     * closes without setting a result.
     */
    private void handleBack() {
        if(isRangeChanged()){
            showSaveChangesDialog();
        }else {
            finish();
        }
    }

    /**
     * For -1002, the picked uids are returned with the user's own uid appended. Other ranges are
     * turned into an id list by Utils, using the owner id. The selected_time extra is left out
     * when the list is null, while actId is always added.
     */
    private void setResultIntent() {
        Intent intent = new Intent();

        ArrayList<String> ids = null;
        if(selectedRangeId == -1002L){
            ids = getSelectedIdStrings();
        }else {
            ids = Utils.getActVisibleStringListByRangeId(selectedRangeId, babyId, ownerId);
        }
        if(ids != null){
            intent.putExtra("selected_time", ids);
        }
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
    }

    /**
     * Only the -1002 range can become a new group, and only while fewer than 50 non-negative
     * ranges exist and the picked ids do not already map to a non-negative range. The list
     * includes the user's own uid, so a size above 2 means at least two relatives: picking A and B
     * gives [A, B, me], size 3, true; picking A alone gives size 2, false.
     */
    private boolean canCreateGroup() {
        if (selectedRangeId == -1002L) {
            if (countGroupRanges() >= MAX_GROUP_COUNT) {
                return false;
            }
            ArrayList<Long> ids = getSelectedIds();
            if (Utils.getActViewRangeId(ids, babyId) >= 0) {
                return false;
            }
            // A null list also returns true, but the right-button handler returns before reaching
            // this point when no relative is selected.
            return ids == null || ids.size() > 2;
        }
        return false;
    }

    /**
     * "Save group" opens the create screen with the picked ids and waits for its result. "Ignore"
     * sets a result only if the selection changed, then closes.
     */
    private void showCreateGroupDialog() {
        BTDialog.showCommonDialog(this,  R.string.str_prompt, R.string.str_view_range_create_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_save_group,
                R.string.str_ignore, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(SelectActPrivacyActivity.this, CreateActViewRangeActivity.class);
                        ArrayList<String> ids = getSelectedIdStrings();
                        intent.putExtra("ids", ids);
                        intent.putExtra("bid", babyId);
                        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_CREATE_RANGE);
                    }

                    @Override
                    public void onNegativeClick() {
                        if(isRangeChanged()){
                            setResultIntent();
                        }
                        finish();
                    }
                });
    }

    /**
     * "Save" returns the current selection without checking for changes; "Don't save" closes
     * without setting a result.
     */
    private void showSaveChangesDialog() {
        BTDialog.showCommonDialog(this,  R.string.str_prompt, R.string.str_select_group_change_tip,
                R.layout.bt_custom_hdialog, true,  R.string.str_save,
                R.string.str_not_save, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        setResultIntent();
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    /**
     * Collects the uids of selected relative rows as strings, in list order. Returns null when
     * none is selected; otherwise the current user's UID is appended last, so selecting 7 and 9
     * gives ["7","9",me].
     */
    private ArrayList<String> getSelectedIdStrings() {
        ArrayList<String> ids = null;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                ActRangeRelativeItem i = (ActRangeRelativeItem) item;
                if (i.selected) {
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    ids.add(String.valueOf(i.uid));
                }
            }
        }
        if (ids != null) {
            ids.add(String.valueOf(BTEngine.singleton().getUserMgr().getUID()));
        }
        return ids;
    }

    /**
     * Same walk as getSelectedIdStrings but with Long values. The two must stay in step, because
     * the JSON request uses this one and the result intent and dialog use the string version.
     */
    private ArrayList<Long> getSelectedIds() {
        ArrayList<Long> ids = null;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                ActRangeRelativeItem i = (ActRangeRelativeItem) item;
                if (i.selected) {
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                    }
                    ids.add(i.uid);
                }
            }
        }
        if(ids !=null) {
            ids.add(BTEngine.singleton().getUserMgr().getUID());
        }
        return ids;
    }

    /**
     * Counts selected relative rows only, without the appended own UID. The owner's row is
     * included, since buildRelativeItems always marks it selected.
     */
    private int countSelectedRelatives() {
        int count = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 1) {
                    continue;
                }
                ActRangeRelativeItem i = (ActRangeRelativeItem) item;
                if (i.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/view/range/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Any reply resets the state and shows the server's error text if there is one.
                // The list is then rebuilt from whatever the manager has cached, even when the
                // request failed.
                setState(0, false, false, false);
                if (!BaseActivity.isMessageOK(msg)) {
                    String errInfo = BaseActivity.getErrorInfo(msg);
                    if (!TextUtils.isEmpty(errInfo)) {
                        CommonUI.showError(SelectActPrivacyActivity.this, errInfo);
                    }
                }
                rebuildItems();
            }
        });
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // New relatives can change the row count and whether the -1002 range row is shown,
                // so the whole list is rebuilt.
                rebuildItems();
            }
        });
        registerMessageReceiver("/baby/pcare/data/visible/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful reply ends the care flow, with a plain OK result and no ids
                // attached.
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        registerMessageReceiver("/acti/view/range/update", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Both booleans are read before the OK check. The maps are filled only on success;
                // rangeVisibleMap decides isRangeChanged when the range id is unchanged.
                final boolean enabled = bundle.getBoolean("name", false);
                final boolean visible = bundle.getBoolean("ids", false);
                final long rangeId = bundle.getLong("item_id", -1000L);
                if (BaseActivity.isMessageOK(msg)) {
                    // The matching row is refreshed first, then the enabled and visible flags are
                    // recorded under the range id.
                    onRangeChanged(msg, false);
                    if (rangeEnabledMap == null) {
                        rangeEnabledMap = new HashMap<Long, Boolean>();
                    }
                    rangeEnabledMap.remove(rangeId);
                    rangeEnabledMap.put(rangeId, enabled);

                    if (rangeVisibleMap == null) {
                        rangeVisibleMap = new HashMap<Long, Boolean>();
                    }
                    rangeVisibleMap.remove(rangeId);
                    rangeVisibleMap.put(rangeId, visible);
                }
            }
        });
        registerMessageReceiver("/acti/view/range/delete", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // A deleted range loses its row; if that row was selected, onRangeChanged
                    // passes the selection on.
                    onRangeChanged(msg, true);
                }
            }
        });
    }

    /**
     * Handles a range that a message reports as changed or deleted. Negative ids are ignored,
     * including the -1000 default used when item_id is absent. Only the first group row with that
     * id is touched, and then the method returns.
     */
    private void onRangeChanged(Message msg, boolean deleted) {
        Bundle bundle = msg.getData();
        long rangeId = bundle.getLong("item_id", -1000L);
        if (rangeId < 0) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActRangeGroupItem group = (ActRangeGroupItem) item;
                    if (group.rangeId == rangeId) {
                        if (deleted) {
                            // a deleted group that was selected hands the selection to the -1000 range
                            if (group.selected){
                                for(BaseItem anotherItem: mItems){
                                    if (anotherItem != null && anotherItem.itemType == 0) {
                                        ActRangeGroupItem anotherGroup = (ActRangeGroupItem) anotherItem;
                                        if(anotherGroup.rangeId == -1000L){
                                            anotherGroup.selected = true;
                                            selectedRangeId = anotherGroup.rangeId;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The row is removed by index and the method returns right after, so
                            // the loop never continues on the shifted list.
                            mItems.remove(i);
                            notifyAdapter();
                        } else {
                            // The row object is replaced with one built from the manager's updated
                            // range, keeping the old selection. If the manager has no range for
                            // that id, the old row stays.
                            ActivityViewRange range = BTEngine.singleton().getActivityMgr().getActivityViewRange(BTEngine.singleton().getUserMgr().getUID(), babyId, rangeId);
                            if(range != null){
                                ActRangeGroupItem newGroup = new ActRangeGroupItem(this, 0, range);
                                newGroup.selected = group.selected;
                                mItems.set(i, newGroup);
                                notifyAdapter();
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading is restarted on return only when the list is not in the middle of a
        // scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Relatives with right 1 come first, then all others, and each part is ordered by visit count,
     * highest first. Entries that are null or have a null right are dropped. Example: rights
     * [2,1,1] with visits [9,3,5] give the two right-1 entries (5, then 3) before the right-2
     * entry.
     */
    private List<Relative> sortRelatives(List<Relative> relatives) {
        if (relatives == null) {
            return null;
        }
        List<Relative> familyRelatives = new ArrayList<Relative>();
        List<Relative> notFamilyRelatives = new ArrayList<Relative>();
        List<Relative> relativeList = new ArrayList<Relative>();

        for (Relative r : relatives) {
            if (r == null || r.getRight() == null) {
                continue;
            }
            if (r.getRight() == 1) {
                familyRelatives.add(r);
            } else {
                notFamilyRelatives.add(r);
            }
        }
        sortByVisitNum(familyRelatives);
        sortByVisitNum(notFamilyRelatives);
        relativeList.addAll(familyRelatives);
        relativeList.addAll(notFamilyRelatives);
        return relativeList;
    }

    private void sortByVisitNum(List<Relative> relatives) {
        if (relatives == null) {
            return;
        }
        Collections.sort(relatives, new Comparator<Relative>() {
            // 从大到小
            @Override
            public int compare(Relative a, Relative b) {
                // A null relative or a null visit count sorts as 0. Equal counts return 0, so
                // Collections.sort, which is stable, keeps their input order.
                int access = a == null ? 0 : (a.getVisitNum() == null ? 0 : a.getVisitNum());
                int access2 = b == null ? 0 : (b.getVisitNum() == null ? 0 : b.getVisitNum());
                if (access > access2) {
                    return -1;
                } else if (access == access2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Builds a new item list from the cached ranges and relatives. Existing row objects are looked
     * up in the old mItems and removed from it as they are reused, so the old list is consumed
     * before it is replaced by the assignment below.
     */
    private void rebuildItems() {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean rangeSelected = false;
        int itemSelectedCount = 0;
        List<Relative> relatives = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
        int relativeCount = ArrayUtils.getSize(relatives);
        List<ActivityViewRange> ranges = activityMgr.getActivityViewRanges(userId, babyId);
        if (ranges != null) {
            boolean first = true;
            for (int i = 0; i < ranges.size(); i++) {
                ActivityViewRange range = ranges.get(i);
                if (range == null) {
                    continue;
                }
                // The -1002 range row is hidden when the baby has at most one relative, which
                // matches buildRelativeItems listing no relatives in that case.
                if (V.toLong(range.getId()) == -1002L && relativeCount <= 1) {
                    continue;
                }
                ActRangeGroupItem item = buildGroupItem(range, first, i == ranges.size() - 1);

                // rangeSelected becomes true once any listed range has a non-negative id, and then
                // stays true. It is passed to buildRelativeItems as the expanded argument.
                if (!rangeSelected) {
                    if (item.rangeId >= 0) {
                        rangeSelected = true;
                    } else {
                        rangeSelected = false;
                    }
                }
                items.add(item);
                // Counts the group rows added; the count is used below as a scroll position.
                itemSelectedCount++;
                first = false;
            }
        }
        // The last group row actually added gets the bottom flag, because the final range may have
        // been skipped, leaving buildGroupItem to set bottom on no row.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (BaseItem.isType(item, 0)) {
                ((ActRangeGroupItem) item).bottom = true;
                break;
            }
        }

        boolean hasRelatives = buildRelativeItems(items, relatives, rangeSelected);

        // File loading is stopped before the list is swapped, and onResume starts it again.
        stopFileLoad();
        this.mItems = items;
        // The adapter is created on the first rebuild only; later rebuilds just notify it.
        if (adapter == null) {
            adapter = new RangeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // With the -1002 range selected and relatives listed, the list is scrolled to the position
        // equal to the group-row count; with the single header row, that position is the last
        // group row.
        if (selectedRangeId == -1002L && hasRelatives) {
            if (itemSelectedCount > 0) {
                mListView.setSelection(itemSelectedCount);
            }
        }
        // When no rows exist, the empty view's second argument is the current network
        // availability.
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Reuses the old row with the same range id when one exists, updating it from the range and
     * removing it from mItems; otherwise a new row is created. Selection always follows
     * selectedRangeId, whichever path is taken.
     */
    private ActRangeGroupItem buildGroupItem(ActivityViewRange range, boolean first, boolean bottom) {
        ActRangeGroupItem result = null;
        if (mItems != null) {
            long rangeId = V.toLong(range.getId(), -1);
            for (int i = 0; i < mItems.size(); i++) {
                if (BaseItem.isType(mItems.get(i), 0)) {
                    result = (ActRangeGroupItem) mItems.get(i);
                    if (result.rangeId == rangeId) {
                        result.update(this, range);
                        mItems.remove(i);
                        break;
                    } else {
                        result = null;
                    }
                }
            }

        }
        if (result == null) {
            result = new ActRangeGroupItem(this, 0, range);
        }
        result.first = first;
        result.selected = (result.rangeId == selectedRangeId);
        result.bottom = bottom;
        // Only the -1001 range can be disabled. The checks run in order: outside edit and
        // secret-tip entry it is enabled; in the care flow it is disabled unless the user is the
        // owner; when another range is selected outside the local-timeline and care flows, only
        // the owner may pick it; every other case enables it. Example: editing someone else's item
        // with range 7 selected gives enable false.
        if (result.rangeId == -1001L) {
            if (!isEdited && !fromSecretTip) {
                result.enable = true;
            } else if(fromCare && BTEngine.singleton().getUserMgr().getUID() != ownerId) {
                result.enable = false;
            } else if(selectedRangeId != -1001L && !fromLocalTimeline && !fromCare){
                if(ownerId == BTEngine.singleton().getUserMgr().getUID()) {
                    result.enable = true;
                }else {
                    result.enable = false;
                }
            } else {
                result.enable = true;
            }
        } else {
            result.enable = true;
        }
        return result;
    }

    /**
     * Appends relative rows to items after the groups, but only when more than one relative
     * exists. The current user is skipped, and old rows are reused by relative id and removed from
     * mItems. The return value tells whether relatives were processed.
     */
    private boolean buildRelativeItems(List<BaseItem> items, List<Relative> relatives,
                                       boolean expanded) {
        ActRangeRelativeItem result;
        boolean selected;
        boolean hasRelatives = false;
        int relativeCount = ArrayUtils.getSize(relatives);
        List<Relative> sortedRelatives = sortRelatives(relatives);

        if (sortedRelatives != null && relativeCount > 1) {
            boolean first = true;
            for (int i = 0; i < sortedRelatives.size(); i++) {
                Relative r = sortedRelatives.get(i);
                if (r == null) {
                    continue;
                }
                result = null;
                long uid = V.toLong(r.getUID());
                if (uid == userId) {
                    continue;
                }
                if (mItems != null) {
                    long rid = V.toLong(r.getID(), -1);
                    int j;
                    for (j = 0; j < mItems.size(); j++) {
                        if (BaseItem.isType(mItems.get(j), 1)) {
                            result = (ActRangeRelativeItem) mItems.get(j);
                            if (result.rid == rid) {
                                result.update(r);
                                mItems.remove(j);
                                break;
                            } else {
                                result = null;
                            }
                        }
                    }
                }
                if (result == null) {
                    result = new ActRangeRelativeItem(1, r);
                }
                result.first = first;
                result.isOwner = (uid == ownerId);
                result.isMan = Utils.isMan(r);
                // Rows are expanded when the -1002 range is selected, or when no listed range has
                // a non-negative id.
                result.expanded = (selectedRangeId == -1002L) || !expanded;
                // On every rebuild, selection is recomputed from initialIds, and only for the
                // -1002 range. The owner's row is always selected, and onItemClick2 refuses to
                // toggle it.
                selected = (selectedRangeId == -1002L)
                        && containsId(initialIds, uid);
                result.selected = selected || (uid == ownerId);
                items.add(result);
                first = false;
            }
            // Set to true even if every relative was the current user and no row was added.
            hasRelatives = true;
        }
        // Marks the last relative row as bottom; if no relative row exists, the last group row is
        // left untouched.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (BaseItem.isType(item, 1)) {
                ((ActRangeRelativeItem) item).bottom = true;
                break;
            }
        }
        return hasRelatives;
    }

    /**
     * Matches by decimal string, so "007" does not match 7; empty entries are skipped.
     */
    private boolean containsId(ArrayList<String> ids, long id) {
        if (ids != null) {
            for (String strId : ids) {
                if (TextUtils.isEmpty(strId)) {
                    continue;
                }
                if (strId.equals(String.valueOf(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads mItems directly, so every change to that list must be followed by
     * notifyDataSetChanged, through notifyAdapter or rebuildItems.
     */
    class RangeAdapter extends BaseAdapter {
        private Context context;

        public RangeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The item type doubles as the view type: 0 for group rows, 1 for relative rows.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View result = null;
            // A recycled view is reused as it is; ListView hands back a convertView of the same
            // view type, which keeps the casts below valid.
            if (convertView == null) {
                if (item.itemType == 0) {
                    result = LayoutInflater.from(SelectActPrivacyActivity.this).inflate(R.layout.act_range_group_item, parent, false);
                } else if (item.itemType == 1) {
                    result = new ActRangeRelativeItemView(this.context, false);
                }
            } else {
                result = convertView;
            }

            if (result != null) {
                if (item.itemType == 1) {
                    final ActRangeRelativeItem i = (ActRangeRelativeItem) item;
                    // setHeadIcon(null) clears a recycled avatar before the loader fills in the
                    // new one. The avatar item is flagged as a square avatar, and any failure
                    // while binding is printed rather than thrown.
                    try {
                        ((ActRangeRelativeItemView) result).setInfo(i, false, false);
                        FileItem fileItem = i.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = true;
                            fileItem.isSquare = true;
                        }
                        ((ActRangeRelativeItemView) result).setHeadIcon(null);
                        BTImageLoader.loadImage(SelectActPrivacyActivity.this, fileItem, (ActRangeRelativeItemView) result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.itemType == 0) {
                    ActRangeGroupItem groupItem = (ActRangeGroupItem) item;
                    // The second setInfo argument is true only when relative rows exist and at
                    // least one of them is expanded. The activity registers itself for the row's
                    // edit callback.
                    try {
                        ((ActRangeGroupItemView) result).setInfo(groupItem, hasRelativeItems() && hasExpandedRelative());
                        ((ActRangeGroupItemView) result).setOnGroupOperListener(SelectActPrivacyActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }
    }

    /**
     * position already excludes the header rows. Group rows react only when enabled: selecting one
     * updates selectedRangeId if the selection changed, and relative rows expand for -1002 and
     * collapse for any other range. Tapping a relative toggles it, except for the owner's row.
     */
    private void onItemClick2(ListView parent, View view, int position, long id) {
        int p = position;
        if (adapter == null || adapter.getItem(p) == null) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(p);
        if (item == null) {
            return;
        }
        if (item.itemType == 0) {
            ActRangeGroupItem actRangeItem = (ActRangeGroupItem) item;
            if (actRangeItem.enable) {
                boolean change = selectGroup(actRangeItem.rangeId);
                if (change) {
                    selectedRangeId = actRangeItem.rangeId;
                }
                if (actRangeItem.rangeId == -1002L) {
                    setRelativesExpanded(true, change);
                } else {
                    setRelativesExpanded(false, change);
                }
            }
        } else if (item.itemType == 1) {
            ActRangeRelativeItem relativeItem = (ActRangeRelativeItem) item;
            if (relativeItem.isOwner) {
                return;
            }
            toggleRelative(relativeItem.rid);
        }
    }

    /**
     * Flips the first relative row with this relative id. Only a newly selected row moves the
     * group selection; deselecting leaves the -1002 range selected even when no relative stays
     * selected.
     */
    private void toggleRelative(long rid) {
        if (mItems == null) {
            return;
        }
        boolean result = false;
        int i;
        for (i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem) item;
                if (relativeItem.rid == rid) {
                    relativeItem.selected = !relativeItem.selected;
                    result = relativeItem.selected;
                    break;
                }
            }
        }
        // selecting a relative switches the group selection to the custom (-1002) range
        if (result) {
            for (i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActRangeGroupItem groupItem = (ActRangeGroupItem) item;
                    if (groupItem.rangeId == -1002L) {
                        groupItem.selected = true;
                        selectedRangeId = groupItem.rangeId;
                    } else {
                        groupItem.selected = false;
                    }
                }
            }
        }
        notifyAdapter();
    }

    /**
     * Sets every relative row's expanded flag. The list is refreshed when a flag changed or the
     * group selection did. When expanding, it scrolls to the first relative, adding the header
     * rows to turn the mItems index into a list position.
     */
    private void setRelativesExpanded(boolean expanded, boolean change) {
        if (mItems == null) {
            return;
        }
        boolean updated = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem) item;
                if (relativeItem.expanded != expanded) {
                    relativeItem.expanded = expanded;
                    updated = true;
                }
            }
        }
        if (updated || change) {
            notifyAdapter();
            if (expanded && mListView != null) {
                int firstRelative = findFirstRelativeIndex();
                if (firstRelative >= 0) {
                    mListView.setSelection(firstRelative + mListView.getHeaderViewsCount());
                }
            }
        }
    }

    /**
     * Returns an index into mItems, not a list position, or -1 when there is no relative row.
     */
    private int findFirstRelativeIndex() {
        if (mItems == null) {
            return -1;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Together with hasRelativeItems, decides how getView draws the group rows.
     */
    private boolean hasExpandedRelative() {
        if (mItems == null) {
            return false;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                ActRangeRelativeItem relativeItem = (ActRangeRelativeItem) item;
                if (relativeItem.expanded) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasRelativeItems() {
        if (mItems == null) {
            return false;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks only the rows with rangeId as selected and clears the rest. Returns true only if a
     * matching row was not already selected, so tapping the selected row returns false. If no row
     * matches, every row is cleared and false is returned.
     */
    private boolean selectGroup(long rangeId) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ActRangeGroupItem groupItem = (ActRangeGroupItem) item;
                    if (groupItem.rangeId == rangeId) {
                        if (!groupItem.selected) {
                            groupItem.selected = true;
                            changed = true;
                        }
                    } else {
                        groupItem.selected = false;
                    }
                }
            }
        }
        return changed;
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts group rows with non-negative range ids, skipping negative ids such as -1000, -1001
     * and -1002.
     */
    private int countGroupRanges() {
        int count = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType != 0) {
                    continue;
                }
                ActRangeGroupItem i = (ActRangeGroupItem) item;
                if(i.rangeId < 0) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled create screen leaves this screen open with the selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_CREATE_RANGE: {
                if (data != null) {
                    // The created range id replaces the -1002 selection and is submitted as usual;
                    // -1000 is used if the extra is missing.
                    selectedRangeId = data.getLongExtra("range_id", -1000L);
                    submitSelection();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public void onBTMore() {
    }

    @Override
    public String getPageName() {
        return "Select_Act_Privacy";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference and empties and releases both flag maps.
        adapter = null;
        if (rangeEnabledMap != null) {
            rangeEnabledMap.clear();
            rangeEnabledMap = null;
        }
        if (rangeVisibleMap != null) {
            rangeVisibleMap.clear();
            rangeVisibleMap = null;
        }
    }

    @Override
    public void onEdit(long rangeId) {
        openEditRange(rangeId);
    }

    /**
     * Starts the range editor without asking for a result; onActivityResult handles only the
     * create-range request.
     */
    private void openEditRange(long rangeId) {
        Intent intent = new Intent(this, EditActViewRangeActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("range_id", rangeId);
        startActivity(intent);
    }

}
