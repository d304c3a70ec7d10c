/*
 * Lets the user pick contacts for an IM room, with the title switching between adding room users
 * and selecting contacts on mFromUserAdd. The list shows the cached usual contacts below a header
 * whose two rows open the relative and community fan pickers for results. Picker results replace
 * mSelectedUids, and taps on contact rows toggle selection up to mMaxContact. Typing in the search
 * bar swaps the list for combined usual-contact, relative and fan matches, and clearing it
 * restores the header and usual list. Selection state held by the IM manager is cleared when the
 * screen is destroyed.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CreateRoomActivity extends ContactBaseListActivity {
    private View headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Height left once the contact title, the two header rows, the title bar, the search bar,
        // the status bar and 4 more pixels are taken off the screen height. For example, a 2000 px
        // screen with a 100 title, two 150 rows, a 120 bar, a 100 search bar and a 60 status bar
        // gives 2000-100-300-120-100-60-4 = 1316.
        mEmptyHeight = BTScreenUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(R.dimen.im_contact_title_height)
                - getResources().getDimensionPixelSize(R.dimen.relation_item_height) * 2
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.height_search_bar)
                - BTScreenUtils.getStatusBarHeight(this)
                - 4;
        setContentView(R.layout.im_refresh_list);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleText(mFromUserAdd ? R.string.str_im_add_room_user : R.string.str_im_select_contact);
        titleBarV1.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        // The confirm button is added in every mode, and its click hands off to confirm().
        titleBarV1.addRightButton(R.string.str_title_bar_rbtn_confirm, R.drawable.bg_title_bar_right, getResources().getColor(R.color.text_white));
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                confirm();
            }
        });
        initSearchBar();
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading pauses while the list scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // Adapter positions exclude the header row added in initHeaderView, so
                // click positions are shifted before indexing mAdapter.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    // Type 7 rows are contact items, the only rows that react to a tap here;
                    // titles, spacers and placeholders are ignored.
                    if (item.itemType == 7) {
                        IMContactItem contactItem = (IMContactItem) item;
                        // The limit is checked only before selecting, so an already selected
                        // contact can always be deselected.
                        if (!contactItem.selected && getSelectedUidSize() >= mMaxContact) {
                            CommonUI.showTipInfo(CreateRoomActivity.this, R.string.str_im_select_over_tip);
                            return;
                        }
                        contactItem.selected = !contactItem.selected;
                        mAdapter.notifyDataSetChanged();
                        // Only deselection touches the uid store here. A selected row's uid is
                        // added by updateSelectBar.
                        if (!contactItem.selected) {
                            removeContact(contactItem.userId);
                        }
                        updateSelectBar();
                        updateAvatarView();
                        // Clearing the search after a toggle sends the user back to the full list
                        // once searchContact runs on the emptied text.
                        clearSearchContent();
                    }
                }
            }
        });
        // The select bar is updated before the header and list exist, so it reflects whatever
        // selection the base class already holds.
        updateSelectBar();
        initHeaderView();
        // The header must be added before refreshUpdateTimes sets the adapter, because ListView
        // header rows come before adapter rows and click positions above are shifted by the header
        // count.
        setState(0, false, false, false);
        refreshUpdateTimes();
        // Refreshes the IM manager's update time after the local list is built from its cache.
        BTEngine.singleton().getImMgr().refreshUpdateTime();
        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    protected void back() {
        // Hides the keyboard for the search field before the activity closes.
        hideSoftKeyBoard(mSearchEt);
        finish();
    }

    private void initHeaderView() {
        // The inflated layout is added as the list header, but only its inner ll_headview is kept
        // in headView, so search hides the rows inside while the header slot stays.
        View headView2 = LayoutInflater.from(this).inflate(R.layout.im_contact_select_head, null);
        headView = headView2.findViewById(R.id.ll_headview);
        View RelativeLayout = headView2.findViewById(R.id.relative_ll);
        View CommunityLayout = headView2.findViewById(R.id.community_ll);
        RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelativeList();
            }
        });
        CommunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommunityFansList();
            }
        });
        mListView.addHeaderView(headView2);
    }

    /**
     * Changes visibility only when it differs from the current state. A null headView, before
     * initHeaderView, makes this a no-op.
     */
    private void setHeadViewVisible(boolean isVisible) {
        if (headView == null) {
            return;
        }
        if (isVisible && headView.getVisibility() != View.VISIBLE) {
            headView.setVisibility(View.VISIBLE);
        } else if (!isVisible && headView.getVisibility() == View.VISIBLE) {
            headView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the relative picker in select mode with the current uid list, the already selected
     * uids, the room id and both mode flags, so the picker can show the same selection state. Its
     * result comes back in onActivityResult under REQUEST_CODE_TO_IM_RELATIVE.
     */
    private void openRelativeList() {
        Intent intent = new Intent(CreateRoomActivity.this, BabyRelativeListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mRelativeUpdateTime);
        intent.putExtra("im_view_select", true);
        ArrayList<String> strList = convertString();
        if (strList != null) {
            intent.putStringArrayListExtra("im_uid_list", strList);
        }
        if (mSelectedUidList != null) {
            intent.putStringArrayListExtra("im_selected_uid_list", mSelectedUidList);
        }
        intent.putExtra("room_id", mRoomId);
        intent.putExtra("from_im_user_oper", mFromUserOper);
        intent.putExtra("from_im_user_add", mFromUserAdd);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_RELATIVE);
    }

    /**
     * Same hand-off as openRelativeList but for community fans, and refused with a tip when the IM
     * manager says community fans may not be shown.
     */
    private void openCommunityFansList() {
        if (!BTEngine.singleton().getImMgr().isShowCommunityFans()) {
            CommonUI.showTipInfo(this, R.string.str_im_contact_community_black_list_tip);
            return;
        }
        Intent intent = new Intent(CreateRoomActivity.this, CommunityFansListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mCommunityUpdateTime);
        intent.putExtra("im_view_select", true);
        ArrayList<String> strList = convertString();
        if (strList != null) {
            intent.putStringArrayListExtra("im_uid_list", strList);
        }
        if (mSelectedUidList != null) {
            intent.putStringArrayListExtra("im_selected_uid_list", mSelectedUidList);
        }
        intent.putExtra("room_id", mRoomId);
        intent.putExtra("from_im_user_oper", mFromUserOper);
        intent.putExtra("from_im_user_add", mFromUserAdd);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_COMMUNITY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selection stored in the IM manager is shared beyond this activity, so it is dropped
        // here to keep it from carrying into the next picker session.
        BTEngine.singleton().getImMgr().clearSelectedContact();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results leave the current selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_IM_RELATIVE || requestCode == CommonUI.REQUEST_CODE_TO_IM_COMMUNITY) {
            if (data == null) {
                return;
            }
            boolean autoFinish = data.getBooleanExtra("im_auto_finish", false);
            // A picker may ask this screen to close too, for example when the room work finished
            // there, and then no selection is merged.
            if (autoFinish) {
                finish();
                return;
            }
            // The returned list is the picker's full selection, not a delta: mSelectedUids is
            // cleared and refilled from it, and a missing or empty list clears the selection
            // entirely.
            mCurUidList = data.getStringArrayListExtra("im_uid_list");
            if (mSelectedUids == null) {
                mSelectedUids = new HashSet<>();
            }
            if (mCurUidList != null && !mCurUidList.isEmpty()) {
                ArrayList<Long> uidList = convertLong();
                mSelectedUids.clear();
                if (uidList != null && !uidList.isEmpty()) {
                    mSelectedUids.addAll(uidList);
                }
            } else {
                mSelectedUids.clear();
            }
            // The list rows, the select bar and the avatar strip are refreshed in that order, so
            // each reads the new mSelectedUids.
            updateListAfterSelected();
            updateSelectBar();
            updateAvatarView();
        }
    }

    /**
     * Rebuilds mItems as a title row with the usual-contact count, then one contact row per cached
     * non-service contact other than the current user, then a 20px spacer. An empty cache yields
     * the title with 0 and a type 3 placeholder row instead.
     */
    private void refreshUpdateTimes() {
        List<IMUsualContactV1> usualContactCache = BTEngine.singleton().getImMgr().getIMUsualContactCache();
        List<BaseItem> items = new ArrayList<>();
        if (usualContactCache == null || usualContactCache.isEmpty()) {
            items.add(new IMContactTitleItem(2, getResources().getString(R.string.str_im_usual_contact_format, 0)));
            BaseItem item = new BaseItem(3);
            items.add(item);
        } else {
            usualContactCache = removeServiceContacts(usualContactCache);
            // mSelectedUidList holds uids passed in as already chosen; those rows are shown
            // selected and disabled so they cannot be toggled, while other rows take their state
            // from the current selection.
            ArrayList<Long> selectedList = convertLong(mSelectedUidList);
            ArrayList<Long> curSelectedList = getCurSelectedList();
            // The count in the title is the size after service contacts are removed, before the
            // current user's entry is skipped.
            items.add(new IMContactTitleItem(2, getResources().getString(R.string.str_im_usual_contact_format, usualContactCache.size())));
            for (int i = 0; i < usualContactCache.size(); i++) {
                IMUsualContactV1 item = usualContactCache.get(i);
                if (item == null
                        || item.uid == mUid) {
                    continue;
                }
                // Reuse an existing item for this user if one is already in the list
                IMContactItem contact = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem temp = mItems.get(j);
                        if (temp != null && temp.itemType == 7) {
                            IMContactItem contactItem = (IMContactItem) temp;
                            if (contactItem.userId == item.uid) {
                                contact = contactItem;
                                contact.update(item);
                                // Matching items are removed from the old list as they are taken,
                                // so each old item is reused at most once and the search stops at
                                // the first match.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (contact == null) {
                    contact = new IMContactItem(7, item);
                }
                // last is set from the position in the cache list, so a skipped final entry leaves
                // no row marked last.
                if (i == usualContactCache.size() - 1) {
                    contact.last = true;
                } else {
                    contact.last = false;
                }
                if (containUid(selectedList, contact.userId)) {
                    contact.selected = true;
                    contact.enable = false;
                } else {
                    contact.selected = containUid(curSelectedList, contact.userId);
                }
                items.add(contact);
            }
            // Always true here since the title row was added, so the spacer always ends a
            // non-empty cache list.
            if (!items.isEmpty()) {
                items.add(new Custom20PxItem(6, false, false));
            }
        }
        // mItems is replaced only after the reuse loop, which read and shrank the old list.
        mItems = items;
        stopFileLoad();
        setEmptyVisible(false, false, null);
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list without null entries and service contacts, leaving the input unchanged.
     * Null or empty input returns null, which the caller avoids by checking emptiness first.
     */
    private List<IMUsualContactV1> removeServiceContacts(List<IMUsualContactV1> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        List<IMUsualContactV1> tempList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            IMUsualContactV1 contact = contacts.get(i);
            if (contact == null || contact.isService) {
                continue;
            }
            tempList.add(contact);
        }
        return tempList;
    }

    @Override
    protected void searchContact() {
        String searchText = mSearchEt.getText().toString();
        // mKey is stored trimmed, so "ab " differs from a key of "ab" and runs the search again,
        // with the same trimmed key.
        if (TextUtils.equals(searchText, mKey)) {
            return;
        }
        try {
            // Moves the cursor to the end of the text, and any exception from the edit field is
            // only printed.
            mSearchEt.setSelection(searchText.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mKey = searchText.trim();
        List<BaseItem> combineList = new ArrayList<>();
        if (!TextUtils.isEmpty(mKey)) {
            // Results are merged in priority order, usual contacts first, then relatives, then
            // fans, and addBabyData drops any relative or fan whose userId is already present, so
            // each user appears once.
            List<BaseItem> searchItem = searchInUsualContact(true);
            if (searchItem != null) {
                combineList.addAll(searchItem);
            }
            List<BaseItem> realRelativeList = searchRelative(true);
            List<BaseItem> needShowRelativeItem = addBabyData(realRelativeList, combineList);
            if (needShowRelativeItem != null) {
                combineList.addAll(needShowRelativeItem);
            }
            List<BaseItem> realFanList = searchFans(true);
            List<BaseItem> fansList = addBabyData(realFanList, combineList);
            if (fansList != null) {
                combineList.addAll(fansList);
            }
            // Search results replace mItems outright, and the usual list is rebuilt from the cache
            // when the key is cleared.
            mItems = combineList;
            if (mItems.isEmpty()) {
                setSearchEmptyVisible(true, getResources().getString(R.string.str_im_search_empty));
            } else {
                setSearchEmptyVisible(false, null);
            }
            setHeadViewVisible(false);
            if (mAdapter == null) {
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty or all-space key brings back the header and the usual-contact list and
            // hides the search-empty view.
            setHeadViewVisible(true);
            refreshUpdateTimes();
            setSearchEmptyVisible(false, getResources().getString(R.string.str_im_search_empty));
        }
    }

    private void setSearchEmptyVisible(boolean isVisible, String errorText) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mSearchEmpty, this, isVisible, false, errorText);
    }

    // Returns the contact items of the first list whose users are not yet in the second list
    private List<BaseItem> addBabyData(List<BaseItem> combineList, List<BaseItem> realData) {
        // With nothing to compare against, the first list is returned unchanged, including
        // non-contact rows. Otherwise only type 7 rows are kept, and a null or empty first list
        // returns null, which callers skip.
        if (realData == null || realData.isEmpty()) {
            return combineList;
        }
        List<BaseItem> needShowCombineList = null;
        if (combineList != null && !combineList.isEmpty()) {
            needShowCombineList = new ArrayList<>();
            for (BaseItem item : combineList) {
                if (item == null || item.itemType != 7) {
                    continue;
                }
                IMContactItem contactItem = (IMContactItem) item;
                boolean isContain = false;
                // A linear scan per item, so the cost grows with the product of the two list
                // sizes.
                for (int j = 0; j < realData.size(); j++) {
                    BaseItem itemJ = realData.get(j);
                    if (itemJ.itemType == 7) {
                        if (((IMContactItem) itemJ).userId == contactItem.userId) {
                            isContain = true;
                            break;
                        }
                    }
                }
                if (!isContain) {
                    needShowCombineList.add(item);
                }
            }
        }
        return needShowCombineList;
    }

    @Override
    protected boolean isCreate() {
        // Answers the base class hook with true on this screen.
        return true;
    }

    @Override
    protected boolean needGetUpdateTime() {
        // Also fixed to true here.
        return true;
    }

    @Override
    public String getPageName() {
        // Constant name identifying this screen.
        return "IM_Create_Room";
    }
}
