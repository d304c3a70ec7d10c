/*
 * Shows the user's relatives and class members grouped under each baby and each small class, built
 * from lists cached in ImMgr, with headers that expand or collapse their group. The screen has a
 * browse mode and a select mode (mSelected). In browse mode a tap opens user detail or, when
 * sharing, a share dialog. In select mode rows are checkable up to mMaxContact, and confirm and
 * search controls are added. onCreate shows cached data at once or requests it, and the
 * "/im/baby/list" message rebuilds the list through addBabyData. Rebuilds reuse matching rows from
 * the current mItems so expanded and selected flags survive, and back() returns the selected uids
 * when they changed.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMBabyItem;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BabyRelativeListActivity extends ContactBaseListActivity {
    /**
     * Set on back-key down and checked on key up, so back() runs only for a press whose down event
     * this activity also received.
     */
    private boolean backKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Type 3's stored update time is passed to every requestBabyRelativeList call below and is
        // compared with mNewUpdateTime.
        mUpdateTime = imMgr.getUpdateTimeByType(3);

        setCurSelectedToSet();

        setContentView(R.layout.im_refresh_list);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_contact_relative);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                back();
            }
        });
        // Select mode gets a confirm button and an inline search bar. Browse mode instead gets the
        // list header added by addSearchHeader further down.
        if (mSelected) {
            titleBar.addRightButton(R.string.str_title_bar_rbtn_confirm,
                    R.drawable.bg_title_bar_right,
                    getResources().getColor(R.color.text_white));
            titleBar.setOnRightItemClickListener(
                    new TitleBarV1.OnRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View view) {
                            confirm();
                        }
                    });
            initSearchBar();
        }
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // Header views occupy the first list positions, so they are subtracted to get an
                // adapter index; with one search header, position 3 maps to item 2.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= mAdapter.getCount()) {
                    return;
                }
                BaseItem o = (BaseItem) mAdapter.getItem(index);
                if (o == null) {
                    return;
                }
                // Type 4 is a baby header. Passing 0 as cid means only the bid match in
                // setItemsVisible can fire, because each id is tested only when it is above zero.
                if (o.itemType == 4) {
                    IMBabyItem item = (IMBabyItem) o;
                    item.expanded = !item.expanded;
                    setItemsVisible(item.bid, 0, item.expanded);
                } else if (o.itemType == 8) {
                    LitClassItem item = (LitClassItem) o;
                    item.expanded = !item.expanded;
                    setItemsVisible(0, item.cid, item.expanded);
                } else if (o.itemType == 1) {
                    IMContactItem item = (IMContactItem) o;
                    if (mFromShare) {
                        showShareDlg(item.nickname, 0, item.userId, item.nickname,
                                item.avatar, getDefAvatarWidthGender(item.userId));
                    } else {
                        toUserDetail(item);
                    }
                } else if (o.itemType == 7) {
                    IMContactItem item = (IMContactItem) o;
                    // the limit only blocks adding a contact, not removing one
                    if (!item.selected && getSelectedUidSize() >= mMaxContact) {
                        CommonUI.showTipInfo(BabyRelativeListActivity.this, R.string.str_im_select_over_tip);
                        return;
                    }
                    // mDataChanged makes back() return the uid list. The toggle flips every type-7
                    // row with this uid, so a user listed under several babies or classes stays
                    // checked or unchecked in all of them.
                    mDataChanged = true;
                    toggleSelectedByUid(item.userId);
                    mAdapter.notifyDataSetChanged();
                    // The row's flag has already been flipped, so false here means the user was
                    // just deselected.
                    if (!item.selected) {
                        removeContact(item.userId);
                    }
                    updateSelectBar();
                    updateAvatarView();
                    clearSearchContent();
                }

            }
        });
        if (!mSelected) {
            addSearchHeader();
        }

        // Becomes false once cached data has been shown, which then decides whether a refresh
        // request is still needed.
        boolean update = true;
        List<BabyData> babyList = imMgr.getIMBabyDatas();
        List<LitClass> classDataList = imMgr.getIMLitClassList();
        // Cached data for either babies or classes is enough to draw the list immediately; with
        // neither, the loading state is shown and the list is requested.
        if ((babyList != null && !babyList.isEmpty()) || (classDataList != null && !classDataList.isEmpty())) {
            setState(0, false, false, false);
            addBabyData(babyList, classDataList);
            update = false;
        } else {
            setState(1, false, true, false);
            imMgr.requestBabyRelativeList(mUpdateTime);
        }
        // Even with cached data on screen, a newer mNewUpdateTime triggers a fresh request, whose
        // reply rebuilds the list through the registered message handler.
        if (!update && mNewUpdateTime > mUpdateTime) {
            imMgr.requestBabyRelativeList(mUpdateTime);
        }
        if (mSelected) {
            updateSelectBar();
            updateAvatarView();
        }
        // The empty views swallow touches so the list underneath gets no taps while they are
        // shown.
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
        if (mSearchEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mSearchEmpty);
        }

        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    protected void toUserDetail(IMContactItem item) {
        if (item == null) {
            return;
        }

        Intent timeIntent = new Intent(this, UserDetailActivity.class);
        timeIntent.putExtra("uid", item.userId);
        timeIntent.putExtra("im_from_p2p", true);
        timeIntent.putExtra("im_from_contact", true);
        timeIntent.putExtra("im_from_relative", true);
        timeIntent.putExtra("im_qin_nickname", item.nickname);
        String babyName = null;
        BabyData babyData = BTEngine.singleton().getImMgr().getIMBabyDataByBid(item.bid);
        if (babyData != null) {
            babyName = babyData.getNickName();
        }
        String relativeName = "";
        if (!TextUtils.isEmpty(babyName)) {
            if (!TextUtils.isEmpty(item.description)) {
                relativeName = babyName + item.description;
            } else if (!TextUtils.isEmpty(item.title)) {
                relativeName = babyName + item.title;
            }
        } else {
            String className = "";
            if (item.cid > 0) {
                LitClass cls = BTEngine.singleton().getLitClassMgr().getLitClass(item.cid);
                if (cls != null) {
                    className = cls.getName();
                }
            }
            if (!TextUtils.isEmpty(item.description)) {
                relativeName = className + item.description;
            } else if (!TextUtils.isEmpty(item.title)) {
                relativeName = className + item.title;
            }
        }
        if (!TextUtils.isEmpty(relativeName)) {
            timeIntent.putExtra("im_qin_relative", relativeName);
        }
        startActivity(timeIntent);
    }

    /**
     * Scans the whole list rather than stopping at the first match, because the same uid can
     * appear once per group.
     */
    private void toggleSelectedByUid(long uid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem o = mItems.get(i);
                if (o == null) {
                    continue;
                }
                if (o.itemType == 7) {
                    IMContactItem item = (IMContactItem) o;
                    if (item.userId == uid) {
                        item.selected = !item.selected;
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the contact rows of one group. Rows are matched by bid when bid is above
     * zero, or by cid when cid is above zero, and only rows of the current mode's contact type (1
     * for browse, 7 for select) are touched. The adapter is refreshed afterwards so the change is
     * drawn.
     */
    private void setItemsVisible(long bid, long cid, boolean visible) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        int type = 1;
        if (mSelected) {
            type = 7;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem o = mItems.get(i);
            if (o == null) {
                continue;
            }
            if (o.itemType == type) {
                IMContactItem item = (IMContactItem) o;
                if ((bid > 0 && item.bid == bid) ||
                        (cid > 0 && item.cid  == cid)) {
                    item.visible = visible;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void back() {
        if (mDataChanged) {
            Intent data = new Intent();
            data.putStringArrayListExtra("im_uid_list",
                    convertString());
            setResult(RESULT_OK, data);
        }
        hideSoftKeyBoard(mSearchEt);
        finish();
    }

    // the back key is handled on key up
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && backKeyDown) {
            backKeyDown = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Flattens babies and classes, in the order given by sortBabyAndClass, into one list. Each
     * group is a header, then its member rows, then a spacer between groups, with a different
     * closing spacer at the end. Header and member lookups read the old mItems and remove each row
     * they reuse, so every old row is reused at most once. mItems is replaced only after the loop
     * for this reason. In select mode contact rows use type 7 and take their checked state from
     * both selection lists.
     */
    private void addBabyData(List<BabyData> babyList, List<LitClass> classDataList) {
        int type = 1;
        ArrayList<Long> originalSelectedList = null;
        ArrayList<Long> selectedList = null;
        if (mSelected) {
            originalSelectedList = getCurSelectedList();
            type = 7;
            selectedList = convertLong(mSelectedUidList);
        }
        List<BaseItem> items = new ArrayList<>();

        // The sort receives copies of the two lists rather than ImMgr's own list objects.
        List<LocalData> localDataArrayList = sortBabyAndClass(new ArrayList<>(babyList), new ArrayList<>(classDataList));

        if (ArrayUtils.isNotEmpty(localDataArrayList)) {
            for (int i = 0; i < localDataArrayList.size(); i++) {
                LocalData localData = localDataArrayList.get(i);
                if(localData == null) {
                    continue;
                }
                if (localData.isBaby) {
                    BabyData babyData = localData.babyData;
                    if(babyData == null) {
                        continue;
                    }
                    // A missing bid becomes 0, and the relatives are fetched for that id.
                    long bid = V.tl(babyData.getBID(), 0L);
                    List<IMContactQin> qinList = BTEngine.singleton().getImMgr().getQinListByBid(bid);
                    if(ArrayUtils.isEmpty(qinList)) {
                        //baby@baby@baby@class@baby 占位条
                        if(i == localDataArrayList.size() - 1) {
                            items.add(new Custom20PxItem(6, false, true));
                        }
                        continue;
                    }
                    // The header's count is the sorted list's size, which still includes the
                    // user's own entry that addQinItems later skips.
                    List<IMContactQin> returnQinList = sortRelativeList(qinList);
                    IMBabyItem babyItem = obtainBabyItem(babyData, bid);
                    babyItem.relativeNum = returnQinList.size();
                    items.add(babyItem);
                    addQinItems(originalSelectedList, selectedList, type, items, babyItem, returnQinList);

                } else {
                    LitClass litClassData = localData.litClass;
                    if(litClassData == null) {
                        continue;
                    }
                    long cid = V.tl(litClassData.getCid(), 0L);
                    List<IMContactMember> qinList = BTEngine.singleton().getImMgr().getMemberListByCid(cid);
                    if(ArrayUtils.isEmpty(qinList)) {
                        //class@baby@class@baby 占位条
                        if(i == localDataArrayList.size() - 1) {
                            items.add(new Custom20PxItem(6, false, true));
                        }
                        continue;
                    }
                    List<IMContactMember> returnMemberList = sortMemberList(qinList);
                    LitClassItem litClassItem = obtainLitClassItem(litClassData, cid);
                    litClassItem.memberNum = returnMemberList.size();
                    items.add(litClassItem);
                    addMemberItems(originalSelectedList, selectedList, type, items, litClassItem, returnMemberList);
                }

                // Spacers separate groups, so none is added after the last entry here; the closing
                // spacer is added after the loop.
                if (i != localDataArrayList.size() - 1) {
                    items.add(new Custom20PxItem(6, false, true));
                }
            }
        }

        // The closing spacer differs from the separators in its last constructor argument and is
        // added only when something else is present.
        if (!items.isEmpty()) {
            Custom20PxItem bottomItem = new Custom20PxItem(6, false, false);
            items.add(bottomItem);
        }
        mItems = items;
        stopFileLoad();

        // Spacers alone do not count as content. If every group was empty, the list may hold only
        // spacers and the empty message is still shown.
        if (hasNoRealItems()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_relative_empty));
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created on the first build and reused afterwards. It reads mItems, so
        // only a change notification is needed.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends one contact row per class member, skipping null entries and the signed-in user
     * (mUid). An existing row of the same type and uid is updated from the member and taken out of
     * mItems; otherwise a new row is made. In select mode, uids in selectedList are checked and
     * disabled, and all others are checked only if they are in originalSelectedList. Rows are
     * visible only while the class header is expanded. last is set for the row built from the
     * final member.
     */
    private void addMemberItems(ArrayList<Long> originalSelectedList, ArrayList<Long> selectedList, int type,
                                List<BaseItem> items, LitClassItem classItem, List<IMContactMember> memberList) {
        if (items == null) {
            return;
        }
        if (ArrayUtils.isEmpty(memberList)) {
            return;
        }
        for (int i = 0; i < memberList.size(); i++) {
            IMContactMember member = memberList.get(i);
            if (member == null) {
                continue;
            }
            long uid = V.tl(member.getUid(), 0L);
            if (uid == mUid) {
                //不展示自己
                continue;
            }
            IMContactItem memberItem = null;
            if (mItems != null) {
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem o = mItems.get(j);
                    if (o == null) {
                        continue;
                    }
                    // Only rows of the current contact type are candidates, so a browse-mode row
                    // is never reused in select mode.
                    if (o.itemType == type) {
                        IMContactItem item = (IMContactItem) o;
                        if (item.userId == uid) {
                            item.update(member);
                            memberItem = item;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
            }
            if (memberItem == null) {
                memberItem = new IMContactItem(type, member);
            }
            if (mSelected) {
                //不可编辑选中
                if (containUid(selectedList, memberItem.userId)) {
                    memberItem.selected = true;
                    memberItem.enable = false;
                } else {
                    memberItem.selected = containUid(originalSelectedList, memberItem.userId);
                }
            }
            memberItem.visible = classItem.expanded;
            memberItem.relative = true;
            memberItem.last = i == memberList.size() - 1;
            items.add(memberItem);
        }
    }

    /**
     * Returns the class header for cid, reusing and updating an existing type-8 row so its
     * expanded flag survives a rebuild. A header created fresh starts expanded, so its members are
     * visible on first display.
     */
    private LitClassItem obtainLitClassItem(LitClass classData, long cid) {
        LitClassItem litClassItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem o = mItems.get(j);
                if (o == null) {
                    continue;
                }
                if (o.itemType == 8) {
                    LitClassItem item = (LitClassItem) o;
                    if (item.cid == cid) {
                        item.update(classData);
                        litClassItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (litClassItem == null) {
            litClassItem = new LitClassItem(8, classData);
            litClassItem.expanded = true;
        }
        return litClassItem;
    }

    /**
     * Does for a baby's relatives what addMemberItems does for class members: it skips the
     * signed-in user, reuses rows by uid and type, applies select-mode checked and disabled rules,
     * and follows the baby header's expanded flag.
     */
    private void addQinItems(ArrayList<Long> originalSelectedList, ArrayList<Long> selectedList, int type,
                             List<BaseItem> items, IMBabyItem babyItem, List<IMContactQin> qinList) {
        if (items == null) {
            return;
        }
        if (ArrayUtils.isEmpty(qinList)) {
            return;
        }
        for (int i = 0; i < qinList.size(); i++) {
            IMContactQin qin = qinList.get(i);
            if (qin == null) {
                continue;
            }
            long uid = V.tl(qin.getUid(), 0L);
            if (uid == mUid) {
                //不展示自己
                continue;
            }
            IMContactItem qinItem = null;
            if (mItems != null) {
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem o = mItems.get(j);
                    if (o == null) {
                        continue;
                    }
                    if (o.itemType == type) {
                        IMContactItem item = (IMContactItem) o;
                        if (item.userId == uid) {
                            item.update(qin);
                            qinItem = item;
                            mItems.remove(j);
                            break;
                        }
                    }
                }
            }
            if (qinItem == null) {
                qinItem = new IMContactItem(type, qin);
            }
            // uids in selectedList are shown checked and disabled so they cannot be unchecked
            // here. The other rows start from originalSelectedList.
            if (mSelected) {
                //不可编辑选中
                if (containUid(selectedList, qinItem.userId)) {
                    qinItem.selected = true;
                    qinItem.enable = false;
                } else {
                    qinItem.selected = containUid(originalSelectedList, qinItem.userId);
                }
            }
            qinItem.visible = babyItem.expanded;
            qinItem.relative = true;
            qinItem.last = i == qinList.size() - 1;
            items.add(qinItem);
        }
    }

    /**
     * Returns the baby header for bid, reusing and updating an existing type-4 row so its expanded
     * flag survives a rebuild. A new header starts expanded.
     */
    private IMBabyItem obtainBabyItem(BabyData babyData, long bid) {
        IMBabyItem babyItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem o = mItems.get(j);
                if (o == null) {
                    continue;
                }
                if (o.itemType == 4) {
                    IMBabyItem item = (IMBabyItem) o;
                    if (item.bid == bid) {
                        item.update(babyData);
                        babyItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (babyItem == null) {
            babyItem = new IMBabyItem(4, babyData);
            babyItem.expanded = true;
        }
        return babyItem;
    }

    /**
     * Returns true when mItems is null, empty, or holds only type-6 spacers. Null entries are
     * ignored.
     */
    private boolean hasNoRealItems() {
        boolean has = true;
        if (mItems != null && !mItems.isEmpty()) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType != 6) {
                    has = false;
                    break;
                }
            }
        }
        return has;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The reply to requestBabyRelativeList first clears the loading state. On success the list
        // is rebuilt from ImMgr's refreshed cache. On failure the empty view is shown only when
        // nothing is on screen, so already displayed data stays visible.
        registerMessageReceiver("/im/baby/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ImMgr imMgr = BTEngine.singleton().getImMgr();
                    List<BabyData> babyList = imMgr.getIMBabyDatas();
                    List<LitClass> classDataList = imMgr.getIMLitClassList();
                    addBabyData(babyList, classDataList);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_SEARCH_LIST:
                if (mFromShare) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else if (data == null) {
                    return;
                }
                long uid = data.getLongExtra("uid", 0);
                if (uid > 0) {
                    if (mSelectedUids == null) {
                        mSelectedUids = new HashSet<>();
                    }
                    if (!mSelectedUids.contains(uid) && getSelectedUidSize() >= mMaxContact) {
                        CommonUI.showTipInfo(this, R.string.str_im_select_over_tip);
                        return;
                    }
                    mSelectedUids.add(uid);
                    updateListAfterSelected();
                    updateSelectBar();
                    updateAvatarView();
                }
                break;
        }
    }
    /**
     * Adds a tappable search header above the list. It opens ContactSearchListActivity with search
     * type 2 and passes along share data when sharing. A result is awaited only in select or share
     * mode, which onActivityResult handles.
     */
    private void addSearchHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View searchView = inflater.inflate(R.layout.im_search_top_view, mListView, false);
        searchView.findViewById(R.id.search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logUserMsgV3(getPageNameWithId(),
                        "IM_Search_User", null);
                Intent detailIntent = new Intent(BabyRelativeListActivity.this,
                        ContactSearchListActivity.class);
                if (mFromShare) {
                    detailIntent.putExtra("im_share", true);
                    DWShareUtils.initShareIntent(detailIntent, mShareTitle, mSharePic,
                            mShareDes, mQbb6Url, mShareType, mShareMediaType, null, mFlurryType);
                }
                detailIntent.putExtra("im_view_select", mSelected);
                detailIntent.putExtra("im_contact_search_type", 2);
                if (mSelected || mFromShare) {
                    startActivityForResult(detailIntent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
                } else {
                    startActivity(detailIntent);
                }
            }
        });
        MonitorTextView searchTv = searchView.findViewById(R.id.search_icon);
        searchTv.setText(R.string.str_search);
        mListView.addHeaderView(searchView);
    }

    @Override
    protected void searchContact() {
        String text = mSearchEt.getText().toString();
        if (TextUtils.equals(text, mKey)) {
            return;
        }
        try {
            // Moves the cursor to the end of the text. Any exception is printed and the search
            // goes on.
            mSearchEt.setSelection(text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mKey = text.trim();
        if (!TextUtils.isEmpty(mKey)) {
            mItems = searchRelative(true);
            if (mItems.isEmpty()) {
                setSearchEmptyVisible(true, getResources().getString(R.string.str_im_search_empty));
            } else {
                setSearchEmptyVisible(false, null);
            }
            if (mAdapter == null) {
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            List<BabyData> babyList = imMgr.getIMBabyDatas();
            List<LitClass> classDataList = imMgr.getIMLitClassList();
            addBabyData(babyList, classDataList);
        }
    }

    /**
     * Shows or hides the search-empty view without an icon, using the given text.
     */
    private void setSearchEmptyVisible(boolean visible, String text) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mSearchEmpty, this, visible, false, text);
    }

    @Override
    public String getPageName() {
        return "IM_Baby_Relative";
    }
}
