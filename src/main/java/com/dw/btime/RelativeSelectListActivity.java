/*
 * Shows a baby's relatives in a list and runs in one of three modes chosen by intent extras: a
 * read-only view of who can see an activity (secret tip), a view of who can see care content
 * (care), or a multi-select picker. The two viewing modes use the cached relative list if it looks
 * complete, and otherwise show progress and ask BabyMgr for a refresh whose reply arrives through
 * the registered message receiver. Every load path rebuilds mItems, then calls refreshAdapter,
 * which redraws the list and goes through updateEmptyView to rebuild the title bar and the OK
 * button state. The picker returns the chosen relatives' UIDs as strings under "selected_time".
 * The viewing modes offer an edit button that opens SelectActPrivacyActivity, and its result is
 * handled in onActivityResult.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.RelaListItemView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Items use two view types, TYPE_RELATIVE and TYPE_MORE. Their values 0 and 1 must stay below the
 * adapter's getViewTypeCount of 2.
 */
public class RelativeSelectListActivity extends BTListBaseActivity {
    public final static int TYPE_RELATIVE                   = 0;
    public final static int TYPE_MORE                       = 1;
    private TitleBarV1 titleBar;
    private RelativeSelectAdapter adapter;
    /**
     * Holds the OK text view. It is set only when the picker's title bar is built, so setOkEnabled
     * does nothing in the two viewing modes.
     */
    private TextView rightText;
    /**
     * Read by the adapter to show or hide the progress bar on a more item. Nothing shown in this
     * class sets it to true.
     */
    private boolean isLoading;
    private TextView emptyPrompt;
    private boolean fromNewActivity = false;
    private boolean selectFamily = false;
    private boolean fromSecretTip = false;
    private boolean fromCare = false;
    /**
     * Owner of the viewed activity, filled by loadVisibleIdsFromActivity. It stays 0 if that
     * activity is not found.
     */
    private long actId = 0;
    private long babyId;
    private long ownerId = 0;
    /**
     * Raw visibility JSON taken from the baby data. loadRelatives filters on it and
     * loadVisibleIdsFromCare parses it into visibleIds.
     */
    private String pCareVisible = null;
    /**
     * UIDs allowed to see the content, parsed from JSON. It stays null when the source string is
     * empty or the activity is missing, and then isVisibleId returns false for every UID.
     */
    private ArrayList<Long> visibleIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before anything else so the base class treats this instance as live.
        mDestroy = false;
        actId = getIntent().getLongExtra("actId", 0);
        babyId = getIntent().getLongExtra("bid", 0);
        fromSecretTip = getIntent().getBooleanExtra("is_from_secret_tip", false);
        selectFamily = getIntent().getBooleanExtra("isselectedfamily", false);
        fromCare = getIntent().getBooleanExtra("pgnt_from_care", false);
        // UIDs already chosen elsewhere. In picker mode these relatives are left out of the list
        // so they cannot be picked again.
        ArrayList<String> ids= getIntent().getStringArrayListExtra("selected_time");
        fromNewActivity = getIntent().getBooleanExtra("from_new_activity", false);
        setContentView(R.layout.relative_select_list);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Both viewing modes share the privacy title. Only the picker uses the family-select
        // title.
        if (fromSecretTip || fromCare) {
            titleBar.setTitleText(R.string.str_add_new_privacy_title);
        } else {
            titleBar.setTitleText(R.string.privacy_family_select_title);
        }
        mEmpty = findViewById(R.id.empty);
        emptyPrompt = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        TextView mBtnInvite = (TextView) mEmpty.findViewById(R.id.tv_invite);
        mBtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendInvite();
            }
        });

        BabyMgr dataMgr = BTEngine.singleton().getBabyMgr();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        // The invite button on the empty view appears only when getBabyRight returns 1 for this
        // baby. A missing baby falls to whatever getBabyRight returns for null.
        if(BabyDataUtils.getBabyRight(babyData) == 1){
            mBtnInvite.setVisibility(View.VISIBLE);
        }else{
            mBtnInvite.setVisibility(View.GONE);
        }

        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // Ties image loading to list scrolling through PauseOnScrollListener.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position counts list headers, so the header count is subtracted to get
                // an index into mItems.
                toggleItem(position-mListView.getHeaderViewsCount());
            }
        });

        // count is the server's relative count. It stays 0 when the baby or the number is missing,
        // and then only an empty or null cache triggers a refresh.
        int count = 0;
        if (babyData != null && babyData.getRelativesNum() != null) {
            count = babyData.getRelativesNum();
        }
        long creatorId = 0;
        if (babyData != null){
            pCareVisible = babyData.getpCareVisible();
            if(babyData.getCreator() != null){
                creatorId = babyData.getCreator();
            }
        }
        // The cached relative list. In both viewing modes it is trusted only if it is non-empty
        // and, when count is positive, its size equals count. For example, with count 5 and 3
        // cached relatives, a refresh is requested.
        List<Relative> relativeList = dataMgr.getRelativeList(babyId);
        // The secret-tip branch must parse visibleIds before it filters, because
        // loadVisibleRelatives and isVisibleId read them.
        if(fromSecretTip){
            loadVisibleIdsFromActivity();
            if (relativeList == null || relativeList.isEmpty()
                    || (count > 0 && count != relativeList.size())) {
                setProgressState(1);
                // The refresh reply is handled in onRegisterMessageReceiver. There the progress
                // view is hidden and the list is built.
                dataMgr.refreshRelativeList(babyId, false);
            }else {
                // ownerId was filled by loadVisibleIdsFromActivity just above, so that call must
                // stay before this one.
                loadVisibleRelatives(relativeList, ownerId);
                setProgressState(0);
            }
        }else if (fromCare){
            // In care mode, visibleIds is parsed from pCareVisible, which was read from babyData
            // just above. Moving this call earlier would leave visibleIds null.
            loadVisibleIdsFromCare();
            if (relativeList == null || relativeList.isEmpty()
                    || (count > 0 && count != relativeList.size())) {
                setProgressState(1);
                dataMgr.refreshRelativeList(babyId, false);
            }else {
                loadRelatives(relativeList, creatorId);
                setProgressState(0);
            }
        } else {
            // Picker mode never refreshes. It shows whatever is cached, which may be nothing, and
            // then the empty view appears.
            loadRelativesExcluding(relativeList, ids);
            setProgressState(0);
        }
    }
    /**
     * Parses each non-empty string with Long.valueOf and stops at the first match. A null or empty
     * list gives false, empty strings are skipped, and a non-numeric entry throws
     * NumberFormatException.
     */
    private boolean containsId(ArrayList<String> ids, long uid){
        boolean hasFound = false;
        if(ids != null && ids.size() > 0){
            for(int i = 0; i < ids.size(); i++){
                String id = ids.get(i);
                if(!TextUtils.isEmpty(id)){
                    long mId = Long.valueOf(id);
                    if(mId == uid){
                        hasFound = true;
                        break;
                    }
                }
            }
        }
        return hasFound;
    }
    /**
     * Builds mItems for care mode from relativeList. The current UID is read once before the loop
     * and compared with each relative's UID. A relative with a null UID is treated as UID 0.
     */
    private void loadRelatives(List<Relative> relativeList, long creatorId){
        List<BaseItem> list = new ArrayList<>();
        if(relativeList != null){
            long uid = BTEngine.singleton().getUserMgr().getUID();
            for (int i = 0; i < relativeList.size(); i++) {
                Relative relative = relativeList.get(i);
                if(relative != null){
                    long memberId = 0;
                    if(relative.getUID() != null){
                        memberId = relative.getUID();
                    }
                    // A relative is kept when pCareVisible is empty or an empty list, when it is
                    // the current user or the baby's creator, or when its uid appears in
                    // pCareVisible. Membership is checked on the ids parsed into visibleIds.
                    if(!(!TextUtils.isEmpty(pCareVisible) && !Utils.isEmptyList(pCareVisible)
                            && memberId != uid && memberId != creatorId
                            && !isVisibleId(memberId))){
                        long relativeId = 0;
                        if(relative.getID() != null){
                            relativeId = relative.getID();
                        }
                        RelaListItem.RelaListRelItem mItem = null;
                        // Searches the previous mItems for an entry with the same relative ID. A
                        // match is removed from mItems, so each old entry is matched at most once.
                        // In both cases the new item is built from the fresh relative object.
                        if(mItems != null){
                            for(int j = 0; j < mItems.size(); j++){
                                if(mItems.get(j).itemType == TYPE_RELATIVE){
                                    RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem)mItems.get(j);
                                    if(item.relative != null){
                                        if(item.relative.getID() != null
                                                && item.relative.getID() == relativeId){
                                            mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                                            mItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if(mItem == null){
                            mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                            mItem.relative = relative;
                        }
                        list.add(mItem);
                    }
                }
            }
        }
        // Ends the base class's file loading before the list is swapped out. refreshAdapter then
        // redraws the list and updates the title bar and empty view.
        stopFileLoad();
        mItems = list;
        refreshAdapter();
    }
    /**
     * Looks up the activity by babyId and actId. If it is not found, visibleIds and ownerId keep
     * their earlier values, which are null and 0 on first use.
     */
    private void loadVisibleIdsFromActivity(){
        Activity viewActivity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
        if (viewActivity != null) {
            if(!TextUtils.isEmpty(viewActivity.getVisible())){
                visibleIds = Utils.fromJson(viewActivity.getVisible());
            }
            if(viewActivity.getOwner() != null){
                ownerId = viewActivity.getOwner();
            }
        }
    }
    private void loadVisibleIdsFromCare() {
        // An empty pCareVisible leaves visibleIds unchanged rather than clearing it.
        if(!TextUtils.isEmpty(pCareVisible)){
            visibleIds = Utils.fromJson(pCareVisible);
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        // Handles the reply to refreshRelativeList. Picker mode ignores it. The two viewing modes
        // hide the progress view whatever the outcome, but rebuild the list only on success.
        registerMessageReceiver("/baby/relative/list/get",new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(Message msg) {
                if(fromSecretTip || fromCare){
                    setProgressState(0);
                    if (BaseActivity.isMessageOK(msg)) {
                        BabyMgr dataMgr = BTEngine.singleton().getBabyMgr();
                        List<Relative> relativeList = dataMgr.getRelativeList(babyId);
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                        long creatorId = 0;
                        if (babyData != null) {
                            if (babyData.getCreator() != null) {
                                creatorId = babyData.getCreator();
                            }
                            // pCareVisible is re-read here because loadRelatives filters on it.
                            // visibleIds is re-parsed only in the care mode.
                            pCareVisible = babyData.getpCareVisible();
                        }
                        if (fromCare){
                            loadVisibleIdsFromCare();
                            loadRelatives(relativeList, creatorId);
                        }else {
                            // The secret-tip path reuses ownerId and visibleIds from onCreate and
                            // does not look the activity up again.
                            loadVisibleRelatives(relativeList, ownerId);
                        }
                    }
                }
            }
        });
    }
    /**
     * Runs on every refreshAdapter through updateEmptyView. The left item is removed first so that
     * repeated calls don't stack buttons. An empty list gets only a back arrow and no right item.
     */
    private void updateTitleBar(boolean isEmpty){
        if (titleBar != null){
            titleBar.removeLeft();
            if(isEmpty){
                titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                titleBar.setOnLeftItemClickListener(v -> onCancelClick(v));
                titleBar.removeRight();
            }else {
                if (fromSecretTip || fromCare){
                    titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                    titleBar.setOnLeftItemClickListener(v -> onBackClick(v));
                    BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                    if(fromSecretTip){
                        // The edit button appears for the activity's creator, as judged by
                        // Utils.isActivityCreator, or when getBabyRight returns 1.
                        if(Utils.isActivityCreator(BTEngine.singleton().getActivityMgr().findActivity(babyId,
                                actId)) || BabyDataUtils.getBabyRight(babyData) == 1){
                            titleBar.removeRight();
                            titleBar.addRightText(R.string.str_activity_opera_edit,
                                    getResources().getColor(R.color.text_Y1));
                            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                                @Override
                                public void onRightItemClick(View v) {
                                    Intent intent = new Intent(RelativeSelectListActivity.this, SelectActPrivacyActivity.class);
                                    intent.putExtra("is_from_secret_tip", true);
                                    intent.putExtra("bid", babyId);
                                    intent.putExtra("actId", actId);
                                    intent.putExtra("is_edited", true);
                                    // Converts visibleIds to strings for the editor and skips null
                                    // entries. The "ids" extra is added only if at least one UID
                                    // remains, so an empty selection sends no extra at all.
                                    ArrayList<String> ids = null;
                                    if(visibleIds != null && !visibleIds.isEmpty()){
                                        for (Long id:visibleIds){
                                            if(id == null){
                                                continue;
                                            }
                                            if (ids == null){
                                                ids = new ArrayList<>();
                                            }
                                            ids.add(String.valueOf(id));
                                        }
                                    }
                                    if (ids != null){
                                        intent.putStringArrayListExtra("ids", ids);
                                    }
                                    // The result comes back in onActivityResult under
                                    // REQUEST_CODE_TO_SELECT_PRIVACY.
                                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_PRIVACY);
                                }
                            });
                        }
                    }else {
                        // In care mode, rights on the baby alone decide whether the edit button
                        // appears. No activity is involved, so actId is not sent.
                        if(BabyDataUtils.getBabyRight(babyData) == 1){
                            titleBar.removeRight();
                            titleBar.addRightText(R.string.str_activity_opera_edit, getResources().getColor(R.color.text_Y1));
                            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                                @Override
                                public void onRightItemClick(View v) {
                                    Intent intent = new Intent(RelativeSelectListActivity.this, SelectActPrivacyActivity.class);
                                    intent.putExtra("pgnt_from_care", true);
                                    intent.putExtra("bid", babyId);
                                    intent.putExtra("is_edited", true);
                                    ArrayList<String> ids = null;
                                    if(visibleIds != null && !visibleIds.isEmpty()){
                                        for (Long id:visibleIds){
                                            if(id == null){
                                                continue;
                                            }
                                            if (ids == null){
                                                ids = new ArrayList<>();
                                            }
                                            ids.add(String.valueOf(id));
                                        }
                                    }
                                    if (ids != null){
                                        intent.putStringArrayListExtra("ids", ids);
                                    }
                                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_PRIVACY);
                                }
                            });
                        }
                    }
                }else {
                    titleBar.addLeftText(R.string.str_cancel,getResources().getColor(R.color.text_Y1));
                    titleBar.setOnLeftItemClickListener(v -> onCloseClick(v));
                    titleBar.removeRight();
                    // Kept in rightText so that updateOkButton can enable or disable it as the
                    // selection changes. The click listener is wrapped by
                    // createInternalClickListener before onOkClick runs.
                    rightText = titleBar.addRightText(R.string.str_ok, getResources().getColor(R.color.text_Y1));
                    rightText.setOnClickListener(BTViewUtils.createInternalClickListener(v -> onOkClick(v)));
                }
            }
        }
    }
    /**
     * Cancel, back and close all lead to finishWithResult, so in family-select mode each of them
     * reports the same flag.
     */
    private void onCancelClick(View v){
        finishWithResult();
    }
    private void onBackClick(View v){
        finishWithResult();
    }
    private void onCloseClick(View v){
        finishWithResult();
    }
    private void onOkClick(View v){
        confirmSelection();
    }
    private void openSendInvite() {
        // The QR-code invite screen is used when DWBTimeSwitcher enables it. Otherwise the plain
        // SendInvite screen opens. Both receive the baby ID.
        Intent intent = new Intent(this, DWBTimeSwitcher.isQRCodeInviteOpen() ?
                SendInviteQrcodeActivity.class : SendInvite.class);
        intent.putExtra("bid", babyId);
        startActivity(intent);
    }

    private void setEmptyPrompt(int strId) {
        if (emptyPrompt != null) {
            emptyPrompt.setText(strId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading resumes only when the list is not mid-scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up through finishWithResult. The method returns false for
        // every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Builds mItems for secret-tip mode. A relative is kept when it is the current user, the
     * activity owner, or listed in visibleIds. Example: visible [7], owner 3 and user 5 keep
     * relatives 3, 5 and 7 and skip 9. With ownerId 0, a relative with a null UID also passes.
     */
    private void loadVisibleRelatives(List<Relative> relativeList, long ownerId){
        List<BaseItem> list = new ArrayList<>();
        if(relativeList != null){
            long creatorId = ownerId;
            for (int i = 0; i < relativeList.size(); i++) {
                Relative relative = relativeList.get(i);
                if(relative != null){
                    long memberId = 0;
                    if(relative.getUID() != null){
                        memberId = relative.getUID();
                    }
                    // getUID is called again for each relative here. loadRelatives reads it only
                    // once.
                    if(!(memberId == BTEngine.singleton().getUserMgr().getUID() || memberId == creatorId || isVisibleId(memberId))) {
                        continue;
                    }
                    long relativeId = 0;
                    if(relative.getID() != null){
                        relativeId = relative.getID();
                    }
                    RelaListItem.RelaListRelItem mItem = null;
                    // Matches old entries by relative ID, in the same way and with the same
                    // removal as loadRelatives.
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            if(mItems.get(j).itemType == TYPE_RELATIVE){
                                RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem)mItems.get(j);
                                if(item.relative != null){
                                    if(item.relative.getID() != null
                                            && item.relative.getID() == relativeId){
                                        mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(mItem == null){
                        mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                        mItem.relative = relative;
                    }
                    list.add(mItem);
                }
            }
        }
        stopFileLoad();
        mItems = list;
        refreshAdapter();
    }

    /**
     * Builds the picker list. It drops the current user and every UID in excludeIds, and keeps all
     * other non-null relatives.
     */
    private void loadRelativesExcluding(List<Relative> relativeList, ArrayList<String> excludeIds){
        List<BaseItem> list = new ArrayList<>();
        if(relativeList != null){
            for (int i = 0; i < relativeList.size(); i++) {
                Relative relative = relativeList.get(i);
                if(relative != null){
                    long memberId = 0;
                    if(relative.getUID() != null){
                        memberId = relative.getUID();
                    }
                    // Exclude current user and anyone in the excluded list
                    if(memberId == BTEngine.singleton().getUserMgr().getUID() || containsId(excludeIds, memberId)) {
                        continue;
                    }
                    long relativeId = 0;
                    if(relative.getID() != null){
                        relativeId = relative.getID();
                    }
                    RelaListItem.RelaListRelItem mItem = null;
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            if(mItems.get(j).itemType == TYPE_RELATIVE){
                                RelaListItem.RelaListRelItem item = (RelaListItem.RelaListRelItem)mItems.get(j);
                                if(item.relative != null){
                                    if(item.relative.getID() != null
                                            && item.relative.getID() == relativeId){
                                        mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(mItem == null){
                        mItem = new RelaListItem.RelaListRelItem(TYPE_RELATIVE, relative);
                        mItem.relative = relative;
                    }
                    list.add(mItem);
                }
            }
        }
        stopFileLoad();
        mItems = list;
        refreshAdapter();
    }
    /**
     * Creates the adapter on first use and only notifies it after that. The empty or non-empty
     * state then decides the title bar, OK button and empty view.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new RelativeSelectAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            updateEmptyView(false, false);
        } else {
            updateEmptyView(true, false);
        }
    }
    /**
     * Linear search over visibleIds that skips null entries. It returns false when visibleIds is
     * null.
     */
    private boolean isVisibleId(long uid){
        boolean isVisible = false;
        if(visibleIds != null){
            for(int i = 0; i < visibleIds.size(); i++){
                if (visibleIds.get(i) != null && visibleIds.get(i) == uid){
                    isVisible = true;
                    break;
                }
            }
        }
        return isVisible;
    }
    /**
     * Only family-select mode sets a result, RESULT_OK with "selected_family_back" true. Other
     * modes finish without setting a result here.
     */
    private void finishWithResult() {
        if (selectFamily) {
            Intent intent = new Intent();
            intent.putExtra("selected_family_back", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    /**
     * Collects the UIDs of the selected relatives as strings, skipping any item whose relative or
     * UID is null. This is the same format that onCreate reads as exclusions under
     * "selected_time".
     */
    private void confirmSelection() {
        ArrayList<String> ids = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_RELATIVE) {
                    RelaListItem.RelaListRelItem itemRelative = (RelaListItem.RelaListRelItem) item;
                    if (itemRelative.isSelected && itemRelative.relative != null &&
                            itemRelative.relative.getUID() != null) {
                        if (ids == null) {
                            ids = new ArrayList<>();
                        }
                        ids.add(String.valueOf(itemRelative.relative.getUID()));
                    }
                }
            }
        }

        // A result is set only when at least one UID was collected. With nothing selected, the
        // activity finishes with no result set here.
        if(ids != null){
            Intent intent = new Intent();
            intent.putExtra("selected_time", ids);
            intent.putExtra("actId", actId);
            setResult(RESULT_OK,intent);
        }

        finish();
    }
    /**
     * State 1 shows progress, state 3 leaves it unchanged, and state 2 or any other value, such as
     * the 0 used in this class, hides it.
     */
    private void setProgressState(int state) {
        switch (state) {
            case 1:
                mProgress.setVisibility(View.VISIBLE);
                break;
            case 2:
                mProgress.setVisibility(View.GONE);
                break;
            case 3:
                // leaves the progress view as it is
                break;
            default:
                mProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Also refreshes the title bar and OK button, because both depend on whether the list is
     * empty.
     */
    private void updateEmptyView(boolean isEmpty, boolean isProgress) {
        updateTitleBar(isEmpty);
        updateOkButton();
        String emptyText = "";
        if (mEmpty != null) {
            if (isEmpty) {
                int strId;
                // Picking the prompt: from a new activity, or when the cache is null or has two or
                // more relatives, the second string is used. When the cache has one relative or
                // none, the first string is used. For example, a cache holding only the current
                // user gives the first string.
                if(fromNewActivity){
                    strId = R.string.str_add_new_select_relative_empty2;
                }else {
                    List<Relative> list = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
                    if(list != null && list.size() <= 1){
                        strId = R.string.str_add_new_select_relative_empty;
                    }else {
                        strId = R.string.str_add_new_select_relative_empty2;
                    }
                }
                setEmptyPrompt(strId);
                emptyText = getResources().getString(strId);
            }
            BTViewUtils.setEmptyViewVisible(mEmpty, this, isEmpty, isProgress, emptyText);
        }
    }

    private void toggleItem(int position) {
        // Secret-tip mode is read-only. The adapter also disables its rows, and this return covers
        // any click that still arrives.
        if(fromSecretTip){
            return;
        }
        if(adapter != null){
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item != null && item.itemType == TYPE_RELATIVE) {
                RelaListItem.RelaListRelItem itemRelative = (RelaListItem.RelaListRelItem) item;
                if (itemRelative.isSelected) {
                    itemRelative.isSelected = false;
                } else {
                    itemRelative.isSelected = true;
                }
                // The adapter is notified so the row redraws its selected state, and then the OK
                // button follows the new selection.
                adapter.notifyDataSetChanged();
                updateOkButton();
            }
        }
    }
    private void updateOkButton(){
        // Scans mItems for any selected relative. The OK text is enabled only while at least one
        // relative is selected.
        if(hasSelectedItem()){
            setOkEnabled(true);
        }else {
            setOkEnabled(false);
        }
    }
    private boolean hasSelectedItem(){
        boolean hasSelected = false;
        if(mItems != null && !mItems.isEmpty()){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == TYPE_RELATIVE){
                    RelaListItem.RelaListRelItem itemRelative = (RelaListItem.RelaListRelItem)item;
                    if (itemRelative.isSelected) {
                        hasSelected = true;
                        break;
                    }
                }
            }
        }
        return hasSelected;
    }
    private void setOkEnabled(boolean enabled) {
        if (rightText != null) {
            if (enabled) {
                // The colour ints are ARGB. The disabled colour has alpha 0x80, so it is about
                // half transparent, while the enabled colour is fully opaque white.
                rightText.setTextColor(0xffffffff);
            } else {
                rightText.setTextColor(0x80ffffff);
            }
            rightText.setEnabled(enabled);
            rightText.setClickable(enabled);
        }
    }

    class RelativeSelectAdapter extends BaseAdapter {
        private Context context;

        RelativeSelectAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returning false disables every row, so the list ignores clicks in secret-tip mode.
         */
        @Override
        public boolean isEnabled(int position) {
            // items are read-only when opened from the secret tip
            return !fromSecretTip;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (mItems != null && position >= 0 && position < mItems.size()) {
                obj = mItems.get(position);
            }
            return obj;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // The type comes straight from the item, so mItems must hold only BaseItem entries
            // with itemType 0 or 1.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable IDs, so the position is returned.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            View itemView = convertView;
            // A recycled view always matches the item's type because the adapter reports its view
            // types. Only a new view is built by type.
            if (itemView == null) {
                if (item.itemType == TYPE_RELATIVE) {
                    itemView = new RelaListItemView(context);
                } else {
                    itemView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = itemView.findViewById(R.id.more_item_progress);
                    itemView.setTag(holder);
                }
            }
            if (item.itemType == TYPE_RELATIVE) {
                RelaListItem.RelaListRelItem itemRelative = (RelaListItem.RelaListRelItem) item;
                // Errors while binding a row are caught and printed, so one bad row does not stop
                // the list from drawing.
                try {
                    ((RelaListItemView) itemView).setPosition(position);
                    ((RelaListItemView) itemView).setSelectInfo(itemRelative);
                    if(itemRelative.avatarItem != null){
                        // Sets the avatar's display size from dimension resources before loading,
                        // so the loader can size the image for the row.
                        itemRelative.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_item_head_width);
                        itemRelative.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_item_head_height);
                    }
                    ((RelaListItemView) itemView).setHeadIcon(null, Utils.isMan(itemRelative.relative));
                    BTImageLoader.loadImage(RelativeSelectListActivity.this, itemRelative.avatarItem, (RelaListItemView) itemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first row shows the top divider.
                if(position == 0){
                    ((RelaListItemView)itemView).setTopDividerVisible(true);
                }else {
                    ((RelaListItemView)itemView).setTopDividerVisible(false);
                }
                ((RelaListItemView)itemView).setSelectTvVisible(!(fromSecretTip || fromCare));
            } else {
                MoreItemHolder holder = (MoreItemHolder) itemView.getTag();
                if (holder != null) {
                    // The more row's progress bar follows isLoading.
                    if (isLoading) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return itemView;
        }
    }

    @Override
    public int getBTItemMoreType() {
        // Tells the base list class which item type is the more row.
        return TYPE_MORE;
    }

    @Override
    public void onBTMore() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, and the list stays open.
        if(resultCode != RESULT_OK) return;
        switch (requestCode){
            //编辑隐藏
            case CommonUI.REQUEST_CODE_TO_SELECT_PRIVACY:
                boolean hiddenSelf = false;
                if(data != null){
                    hiddenSelf = data.getBooleanExtra("selected_family_back", false);
                }
                // If the editor reports "selected_family_back", this activity finishes without
                // setting a result of its own. Otherwise the editor's data is passed on as
                // RESULT_OK. The activity finishes in both cases.
                if(!hiddenSelf){
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }
}
