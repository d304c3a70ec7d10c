/*
 * Shows the signed-in user's community contacts from the IM manager, either as a browse and share
 * list or, when mSelected is set, as a multi-select picker with a maximum of mMaxContact. On
 * create it shows the manager's cached list at once and asks for changes since mUpdateTime, or
 * shows progress and loads from zero when nothing is cached. Replies come through a message
 * receiver matched on mRequestId. A page of 20 or more triggers a follow-up request; a shorter
 * page ends paging, and the cache is rebuilt into mItems by showCommunities. In select mode,
 * selection lives both in each row's selected flag and in mSelectedUids, and each change is
 * followed by updateSelectBarView, refreshSelectionState and updateAvatarView so the bar, title
 * and button agree.
 */
package com.dw.btime.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactCommunityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.adapter.CommunityFansRecyclerAdapter;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactSelectItemView;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CommunityFansListActivity extends ContactBaseListActivity {
    private TitleBarV1                 titleBar;
    private CommunityFansRecyclerAdapter adapter;
    /**
     * Set when the back key goes down and cleared when it comes up, so back() runs only for a
     * press that began while this activity had focus.
     */
    private boolean                     keyDownPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Baseline time for incremental requests; it must be read before the cache check below,
        // which compares it with mNewUpdateTime.
        mUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(4);

        setCurSelectedToSet();
        setContentView(R.layout.im_community_fans_list_layout);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_contact_community);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        // The search bar and the confirm button exist only in select mode; refreshSelectionState
        // later rewrites this button's text.
        if(mSelected) {
            initSearchBar();
            titleBar.addRightButton(R.string.str_title_bar_rbtn_confirm,
                    R.drawable.bg_title_bar_right, getResources().getColor(R.color.text_white));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    confirm();
                }
            });
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mRecyclerView = (RecyclerListView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mItems = new ArrayList<BaseItem>();
        adapter = new CommunityFansRecyclerAdapter(mRecyclerView);
        adapter.setItems(mItems);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                // Positions are checked against the current list because mItems can be rebuilt
                // (search, refresh) between layout and click.
                if (mItems == null || mItems.isEmpty()) return;
                int size = mItems.size();
                if (pos < 0 || pos >= size) return;
                BaseItem item = mItems.get(pos);
                if (item != null) {
                    // Row types follow showCommunities: 2 is the search entry placed first outside
                    // select mode, 1 a plain contact, 7 a selectable contact.
                    if (item.itemType == 2) {
                        AliAnalytics.logUserMsgV3(getPageNameWithId(), "IM_Search_User", null);
                        Intent intent = new Intent(CommunityFansListActivity.this, ContactSearchListActivity.class);
                        intent.putExtra("im_contact_search_type", 3);
                        if (mFromShare) {
                            intent.putExtra("im_share", true);
                            BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic,
                                    mShareDes, mQbb6Url, mShareType, mShareMediaType, null, mFlurryType);
                        }
                        intent.putExtra("im_view_select", mSelected);
                        // A result is awaited only when it matters: in select mode
                        // onActivityResult adds the returned uid, and in share mode it closes this
                        // screen too.
                        if (mSelected || mFromShare) {
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
                        } else {
                            startActivity(intent);
                        }
                    } else if (item.itemType == 1) {
                        IMContactItem contactItem = (IMContactItem) item;
                        if (mFromShare) {
                            showShareDlg(contactItem.nickname, 0, contactItem.userId, contactItem.nickname, contactItem.avatar, getDefAvatarWidthGender(contactItem.userId));
                        } else {
                            toUserDetail(contactItem.userId);
                        }
                    } else if(item.itemType == 7) {
                        IMContactItem contactItem = (IMContactItem) item;
                        // the limit only blocks adding a contact, never deselecting one
                        if (!contactItem.selected && getSelectedUidSize() >= mMaxContact) {
                            CommonUI.showTipInfo(CommunityFansListActivity.this, R.string.str_im_select_over_tip);
                            return;
                        }
                        // Marks the selection as changed so back() returns the uid list to the
                        // caller.
                        mDataChanged = true;
                        contactItem.selected = !contactItem.selected;
                        adapter.notifyDataSetChanged();
                        // updateSelectBarView only ever adds uids, so a deselected contact must be
                        // removed here or it would stay counted.
                        if(!contactItem.selected) {
                            removeContact(contactItem.userId);
                        }
                        updateSelectBarView();
                        refreshSelectionState();
                        updateAvatarView();
                        clearSearchContent();
                    }
                }
            }
        });
        mRecyclerView.setVerticalScrollBarEnabled(false);

        // The search entry row is added before data arrives so it shows even while the list is
        // loading.
        if (!mSelected) {
            BaseItem item = new BaseItem(2);
            mItems.add(item);
        }

        // With a cache, rows appear at once without a spinner; without one, the full list is
        // requested from time 0 with progress shown.
        boolean cache = false;
        List<IMContactCommunity> cacheList = BTEngine.singleton().getImMgr().getCommunityCache();
        if (cacheList != null && !cacheList.isEmpty()) {
            cache = true;
            setState(0, false, false, true);
            showCommunities(cacheList);
        } else {
            setState(1, false, true, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(0, true);
        }
        // cached data is outdated: request the changes since the last update
        if (cache && mNewUpdateTime > mUpdateTime) {
            setState(1, false, true, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(mUpdateTime, true);
        }
        // Syncs the selection bar, title and avatars with the rows built from the cache before the
        // first reply arrives.
        if(mSelected) {
            updateSelectBarView();
            refreshSelectionState();
            updateAvatarView();
        }

        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }

        if (mSearchEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnFalse(mSearchEmpty);
        }

        AliAnalytics.logUserMsgV3WithoutBhv(getPageNameWithId(),null);
    }

    @Override
    protected void back() {
        // Without setResult the caller receives Android's default canceled result, so an unchanged
        // selection returns nothing.
        if (mDataChanged) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("im_uid_list", convertString());
            setResult(Activity.RESULT_OK, intent);
        }
        hideSoftKeyBoard(mSearchEt);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The down event is swallowed here; the matching key-up runs back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyDownPending = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyDownPending) {
            keyDownPending = false;
            back();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void deleteSelectContact(long uid) {
        if(mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 7) {
                    IMContactItem item = (IMContactItem) baseItem;
                    if(item.userId == uid) {
                        item.selected = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        removeContact(uid);
        updateSelectBarView();
        refreshSelectionState();
        updateAvatarView();
        mDataChanged = true;
    }

    /**
     * Rebuilds mSelectedUids by adding each row that is both selected and enabled, creating the
     * set on first use. Disabled rows, the contacts already confirmed by the caller, are never
     * added here. Unless fromDel() is true, each such row is also registered once with ImMgr's
     * selected contacts, skipping uids it already holds.
     */
    public void updateSelectBarView() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 7) {
                    IMContactItem item = (IMContactItem) baseItem;
                    if (mSelectedUids == null) {
                        mSelectedUids = new HashSet<Long>();
                    }
                    if (item.selected && item.enable) {
                        mSelectedUids.add(item.userId);
                        if (!fromDel() && imMgr.getSelectedContact(item.userId) == null) {
                            imMgr.addSelectedContact(item);
                        }
                    }
                }
            }
        }
    }

    public void setSpecialSearch(IMContactSelectItemView view, IMContactItem item) {
        view.setContactSearchTv(mKey, item);
    }

    private void refreshSelectionState() {
        // The count drives both the title and the button, e.g. 3 chosen of a maximum of 9 shows
        // "3/9" through the confirm format.
        int count = getSelectedUidSize();
        updateTitle(count);
        if(count <= 0) {
            titleBar.setRightButtonText(getString(R.string.str_ok));
            titleBar.setRightButtonTextColor(getResources().getColor(R.color.text_white));
        } else {
            titleBar.setRightButtonText(getResources().getString(R.string.str_im_select_confirm_format, count + "/" + mMaxContact));
            titleBar.setRightButtonTextColor(getResources().getColor(R.color.text_white));
        }
    }

    /**
     * Sorts the given list in place, newest update time first; a null element or null time counts
     * as 0 and so sorts last, e.g. times 9, 5 and none.
     */
    private void sortCommunities(List<IMContactCommunity> list) {
        if (list == null) return;
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCommunities((IMContactCommunity) o1, (IMContactCommunity) o2);
            }

            //  时间倒序排列
            public int compareCommunities(IMContactCommunity item1, IMContactCommunity item2) {
                long t1 = 0, t2 = 0;
                if (item1 != null && item1.getUpdateTime() != null) {
                    t1 = item1.getUpdateTime().getTime();
                }
                if (item2 != null && item2.getUpdateTime() != null) {
                    t2 = item2.getUpdateTime().getTime();
                }
                // Equal times return 0, so such rows keep their incoming order because
                // Collections.sort is stable.
                if (t1 > t2) return -1;
                else if (t1 == t2) return 0;
                else return 1;
            }
        });
    }

    /**
     * Rebuilds mItems from the given communities, reusing an existing row with the same uid and
     * type so its state survives, and shows the empty tip when no rows result.
     */
    private void showCommunities(List<IMContactCommunity> communities) {
        sortCommunities(communities);

        ArrayList<Long> excludeSelectedList = null;
        ArrayList<Long> mSelectedList = null;
        // Select mode switches rows to type 7 and loads the caller's confirmed uids and the
        // current selection, used below to preset flags.
        int type = 1;
        if (mSelected) {
            type = 7;
            excludeSelectedList = getCurSelectedList();
            mSelectedList = convertLong(mSelectedUidList);
        }
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (communities != null) {
            for (int j = 0; j < communities.size(); j++) {
                IMContactCommunity community = communities.get(j);
                if (community != null) {
                    long uid = V.tl(community.getFriendId());
                    // The signed-in user's own entry is never listed.
                    if (uid == mUid) continue;
                    IMContactItem contactItem = null;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem != null && baseItem.itemType == type) {
                                IMContactItem item = (IMContactItem) baseItem;
                                if (item.userId == uid) {
                                    contactItem = item;
                                    contactItem.update(community);
                                    // A reused row is taken out of mItems so a later community
                                    // cannot match it again; any rows left over are discarded by
                                    // the clear below.
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (contactItem == null) {
                        contactItem = new IMContactItem(type, community);
                    }
                    // Example: a uid in mSelectedUidList shows ticked and disabled, so it cannot
                    // be unticked; a uid only in the current selection is ticked but still
                    // toggleable.
                    if (mSelected) {
                        if (containUid(mSelectedList, contactItem.userId)) {
                            contactItem.selected = true;
                            contactItem.enable = false;
                        } else {
                            contactItem.selected = containUid(excludeSelectedList, contactItem.userId);
                        }
                    }
                    // Only the row for the final community index is flagged last.
                    contactItem.last = j == (communities.size() -1);
                    items.add(contactItem);
                }
            }
            // The footer spacer is added only when at least one contact row exists, so an empty
            // list shows just the empty tip.
            if (!items.isEmpty()) {
                Custom20PxItem footerItem = new Custom20PxItem(6, false, false);
                items.add(footerItem);
            }
        }
        // mItems is cleared and refilled rather than replaced because the adapter was given this
        // same list object in onCreate.
        mItems.clear();
        if (!mSelected) {
            BaseItem item = new BaseItem(2);
            mItems.add(item);
        }
        mItems.addAll(items);

        stopFileLoad();
        if (items.isEmpty()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_empty_community_tip));
        } else {
            setEmptyVisible(false, false, null);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //拉取关注用户
        registerMessageReceiver("/im/contact/community/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies to other or stale requests are ignored; clearing mRequestId stops a
                // repeated message from being handled twice.
                int requestId = msg.getData().getInt("requestId", 0);
                if (mRequestId != 0 && mRequestId == requestId) {
                    mRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        IMContactCommunityListRes res = (IMContactCommunityListRes) msg.obj;
                        boolean hasMore = false;
                        long updateTime = 0;
                        if (res != null) {
                            List<IMContactCommunity> list = res.getList();
                            // A full page of 20 means more may follow, so the next page is
                            // requested from this reply's update time. Example: 20 rows with time
                            // T requests from T; 12 rows ends paging.
                            if (list != null && list.size() >= 20) {
                                hasMore = true;
                            }
                            if (res.getUpdateTime() != null) {
                                updateTime = res.getUpdateTime().getTime();
                            }
                        }
                        if (hasMore) {
                            setState(0, false, false, false);
                            requestCommunityFansAt(updateTime);
                        } else {
                            // After the last page the baseline moves to the manager's newest time,
                            // so the next pull-to-refresh asks only for later changes.
                            mUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(4);
                            // Rows are rebuilt from the manager's cache rather than from the
                            // reply, so the screen shows the merged result of every page.
                            List<IMContactCommunity> cacheList = BTEngine.singleton().getImMgr().getCommunityCache();
                            setState(0, false, false, true);
                            showCommunities(cacheList);
                        }
                    } else {
                        // On failure rows already on screen stay; the error empty view appears
                        // only when the list is empty.
                        setState(0, false, false, true);
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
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
    public void updateUserInfo(final String avatar, final String nick, final long userId) {
        // Runs on the UI thread because mItems and the adapter are touched; any exception from
        // posting is swallowed.
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mItems == null) return;
                    boolean refresh = false;
                    // Matches every contact row with this uid, whatever its type; the nickname is
                    // updated too because isCommunity() returns true here.
                    for(BaseItem item : mItems) {
                        if(item == null || !(item instanceof IMContactItem)) continue;
                        IMContactItem imContactItem = (IMContactItem)item;
                        if(imContactItem.userId == userId) {
                            refresh = true;
                            imContactItem.updateAvatar(avatar);
                            if(isCommunity() || isSearch()) {
                                imContactItem.updateNick(nick);
                            }
                        }
                    }

                    if(refresh && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }catch (Exception e) {}
    }

    /**
     * Used only for follow-up pages, passing false where the other requests pass true.
     */
    private void requestCommunityFansAt(long time) {
        mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(time, false);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh starts only from idle state 0, so a pull during loading cannot start a second
        // request and replace mRequestId.
        if (mState == 0) {
            setState(2, false, false, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(mUpdateTime, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, leaving the selection unchanged.
        if(resultCode != RESULT_OK) return;
        if(requestCode == CommonUI.REQUEST_CODE_TO_SEARCH_LIST) {
            if(mFromShare) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                if(data != null) {
                    long uid = data.getLongExtra("uid", 0);
                    if(uid > 0) {
                        if (mSelectedUids == null) {
                            mSelectedUids = new HashSet<Long>();
                        }
                        // As with a tap, the limit blocks only a new uid: with 9 of 9 selected, a
                        // returned uid already in the set still goes through.
                        if (!mSelectedUids.contains(uid) && getSelectedUidSize() >= mMaxContact) {
                            CommonUI.showTipInfo(this, R.string.str_im_select_over_tip);
                            return;
                        }
                        mSelectedUids.add(uid);
                        // Row flags are recomputed before updateSelectBarView runs, because that
                        // method reads the flags.
                        updateListAfterSelected();
                        updateSelectBarView();
                        refreshSelectionState();
                        updateAvatarView();
                    }
                }
            }
        }
    }

    @Override
    protected void searchContact() {
        // Returns early when the text equals the trimmed key, so " ab" against "ab" runs again and
        // trims back to "ab".
        String keyword = mSearchEt.getText().toString();
        if (TextUtils.equals(keyword, mKey))
            return;
        try {
            // Keeps the caret at the end; a failure here is printed and the search continues.
            mSearchEt.setSelection(keyword.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mKey = keyword.trim();
        if(adapter != null) {
            // The adapter gets the key before the rows are replaced.
            adapter.setKey(mKey);
        }

        // A non-empty key replaces all rows with searchFans results; an empty key rebuilds the
        // full list from the cache and hides the search empty view.
        if (!TextUtils.isEmpty(mKey)) {
            mItems.clear();
            List<BaseItem> searchList = searchFans(true);
            if (searchList != null) {
                mItems.addAll(searchList);
            }
            if (mItems == null || mItems.isEmpty()) {
                setSearchEmpty(true, getResources().getString(R.string.str_im_search_empty));
            } else {
                setSearchEmpty(false, null);
            }
            adapter.notifyDataSetChanged();
            // Passing false as the last setState argument while a search is shown, where the full
            // list passes true.
            setState(0, false, false, false);
        } else {
            List<IMContactCommunity> cacheList = BTEngine.singleton().getImMgr().getCommunityCache();
            showCommunities(cacheList);
            setSearchEmpty(false, getResources().getString(R.string.str_im_search_empty));
            setState(0, false, false, true);
        }
    }

    @Override
    protected boolean isCommunity() {
        return true;
    }

    @Override
    public void updateListAfterSelected() {
        if(mItems != null && !mItems.isEmpty()) {
            ArrayList<Long> excludeSelectedList = getCurSelectedList();
            ArrayList<Long> confirmSelected = convertLong(mSelectedUidList);
            for(int i = 0; i < mItems.size(); i ++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 7) {
                    IMContactItem item = (IMContactItem) baseItem;
                    item.selected = containUid(excludeSelectedList, item.userId)
                            || containUid(confirmSelected, item.userId);
                }
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setSearchEmpty(boolean visible, String tip) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mSearchEmpty, this, visible, false, tip);
    }

    @Override
    public String getPageName() {
        return "IM_Community_Fans";
    }
}
