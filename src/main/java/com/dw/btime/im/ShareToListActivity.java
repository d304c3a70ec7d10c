/*
 * Lets the user pick an IM conversation or contact list to share content to, and reports to the
 * caller whether a share went through. onCreate builds the title bar, a list with a header of
 * entries (search, group chats, relatives, community fans), and fills the list from the IM
 * manager's record list, newest first. Tapping a contact row opens the share dialog for that
 * target. Each header entry starts a child list for a result and passes along the inherited share
 * fields through DWShareUtils.initShareIntent. An OK result from any child sets mSucceed and
 * closes this page through back().
 */
package com.dw.btime.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareToListActivity extends ContactBaseListActivity {
    /**
     * Set when the back key goes down and cleared when it comes up, so back() runs only for a
     * press whose down event reached this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getImMgr().requestOwnUser();
        // Height left for the empty view: screen height minus the contact title, three relation
        // item rows, the title bar, the search view with its two margins, the status bar and 4
        // more pixels.
        mEmptyHeight = getResources().getDisplayMetrics().heightPixels
                - getResources().getDimensionPixelSize(R.dimen.im_contact_title_height)
                - getResources().getDimensionPixelSize(R.dimen.relation_item_height) * 3
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.common_search_view_sub_height)
                - getResources().getDimensionPixelSize(R.dimen.im_contact_search_margin) * 2
                - BTScreenUtils.getStatusBarHeight(this) - 4;
        setContentView(R.layout.list);
        mEmpty = findViewById(R.id.empty);
        findViewById(R.id.root).setBackgroundColor(
                getResources().getColor(R.color.bg_page));
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.select);
        titleBar.addLeftText(R.string.str_cancel,
                getResources().getColor(R.color.text_Y1));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // List positions count the header added in initHeaderView, so the
                // header count is subtracted; taps on the header or past the adapter end give an
                // index out of range and are ignored.
                if (mAdapter == null || mListView == null)
                    return;
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= mAdapter.getCount())
                    return;
                BaseItem item = (BaseItem) mAdapter.getItem(index);
                if (item == null) return;
                switch (item.itemType) {
                    // Type 1 rows are IMContactItem. The dialog's second argument is 2 for service
                    // contacts and 0 for one-to-one chats, both targeting userId. Any other
                    // contact passes 1 with roomId and shareTitle, and default avatar 0.
                    case 1: {
                        IMContactItem imContactItem = (IMContactItem) item;
                        if (imContactItem.isService)
                            showShareDlg(imContactItem.nickname, 2, imContactItem.userId,
                                    imContactItem.nickname, imContactItem.avatar, R.drawable.ic_im_avatar_service);
                        else if (imContactItem.isP2p) {
                            // One-to-one chats get a default avatar chosen from the user's gender.
                            int defaultHeadRes = getDefAvatarWidthGender(imContactItem.userId);
                            showShareDlg(imContactItem.nickname, 0, imContactItem.userId,
                                    imContactItem.nickname, imContactItem.avatar, defaultHeadRes);
                        } else
                            showShareDlg(imContactItem.shareTitle, 1, imContactItem.roomId,
                                    imContactItem.nickname, imContactItem.avatar, 0);
                    }
                    break;
                }
            }
        });
        // The header must be added before loadRecentItems sets the adapter, and after mListView is
        // assigned, because initHeaderView adds it to mListView.
        initHeaderView();
        setState(0, false, false, false);
        // The record list is sorted in place by loadRecentItems, so the IM manager's own list is
        // reordered too.
        loadRecentItems(BTEngine.singleton().getImMgr().getRecordList());
        BTEngine.singleton().getImMgr().refreshUpdateTime();
    }

    /**
     * Always returns RESULT_OK; the caller tells success apart only by the "im_share_success"
     * extra, which holds mSucceed.
     */
    @Override
    protected void back() {
        Intent intent = new Intent();
        intent.putExtra("im_share_success", mSucceed);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public String getPageName() {
        return "IM_Share_List";
    }

    @Override
    protected boolean isShareTo() {
        return true;
    }

    @Override
    protected boolean needGetUpdateTime() {
        return true;
    }

    /**
     * Returns the superclass result so the down event is still handled as usual; only the flag is
     * added.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key up event so the superclass does not also finish the activity, and
        // back() can attach the result first.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Inflates the share header with no parent and wires each entry to open its child screen.
     */
    private void initHeaderView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.im_share_to_head, null);
        View rlSearch = headView.findViewById(R.id.rl_search);
        View groupLl = headView.findViewById(R.id.group_ll);
        View relativeLl = headView.findViewById(R.id.relative_ll);
        View communityLl = headView.findViewById(R.id.community_ll);

        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactSearch();
            }
        });
        groupLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupChatList();
            }
        });
        relativeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelativeList();
            }
        });
        communityLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The community entry opens the community fans list through refreshUpdateTimes, or
                // shows a tip if fans are hidden.
                refreshUpdateTimes();
            }
        });
        mListView.addHeaderView(headView);
    }

    /**
     * Passes the group update time and the "im_share" flag along with the share fields, so the
     * group list acts as a share picker; its result arrives in onActivityResult.
     */
    private void openGroupChatList() {
        Intent intent = new Intent(this, GroupChatListActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_tab_detail_updateTime", mGroupUpdateTime);
        DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType,
                mShareMediaType, null, mFlurryType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_GROUP);
    }

    /**
     * Same pattern as openGroupChatList, for the relatives list with mRelativeUpdateTime.
     */
    private void openRelativeList() {
        Intent intent = new Intent(ShareToListActivity.this, BabyRelativeListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mRelativeUpdateTime);
        intent.putExtra("im_share", true);
        DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType,
                mShareMediaType, null, mFlurryType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_RELATIVE);
    }

    /**
     * Does nothing but show a tip when the IM manager says community fans should not be shown;
     * otherwise it opens the fans list in share mode.
     */
    private void refreshUpdateTimes() {
        boolean isShow = BTEngine.singleton().getImMgr().isShowCommunityFans();
        if (!isShow) {
            CommonUI.showTipInfo(this, R.string.str_im_contact_community_black_list_tip);
            return;
        }
        Intent intent = new Intent(ShareToListActivity.this, CommunityFansListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mCommunityUpdateTime);
        intent.putExtra("im_share", true);
        DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType,
                mShareMediaType, null, mFlurryType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_COMMUNITY);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child leaves this page open so the user can pick another target.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A share finished in any of the four child screens counts as success here too, so this
        // page closes with mSucceed true.
        if (requestCode == CommonUI.REQUEST_CODE_TO_IM_GROUP
                || requestCode == CommonUI.REQUEST_CODE_TO_IM_RELATIVE
                || requestCode == CommonUI.REQUEST_CODE_TO_IM_COMMUNITY
                || requestCode == CommonUI.REQUEST_CODE_TO_SEARCH_LIST) {
            mSucceed = true;
            back();
        }
    }

    /**
     * Sorts in place by updateTime, newest first; null or empty lists are left alone. Example:
     * times 300, 100, 200 become 300, 200, 100. Collections.sort is stable, so records with equal
     * times keep their order.
     */
    private void sortRecords(List<IMRecordV1> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new Comparator() {
            public int compare(Object item1, Object item2) {
                int result = 0;
                IMRecordV1 left = (IMRecordV1) item1;
                IMRecordV1 right = (IMRecordV1) item2;
                result = compareByUpdateTime(left, right);
                return result;
            }

            public int compareByUpdateTime(IMRecordV1 left, IMRecordV1 right) {
                long updateTime1 = left.updateTime;
                long updateTime2 = right.updateTime;
                int result = 0;
                // Compares explicitly instead of returning a difference, since casting a long
                // difference to int could overflow and flip the sign.
                if (updateTime1 > updateTime2) {
                    result = -1;
                } else if (updateTime1 == updateTime2) {
                    result = 0;
                } else {
                    result = 1;
                }
                return result;
            }
        });
    }

    /**
     * Rebuilds mItems as a title row and then one contact row per record, or a title row and a
     * type 3 item when there are no records. Existing contact items from the previous mItems are
     * reused and refreshed rather than recreated.
     */
    private void loadRecentItems(List<IMRecordV1> records) {
        List<BaseItem> items = new ArrayList<>();
        if (records == null || records.isEmpty()) {
            IMContactTitleItem titleItem = new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_recent_connect));
            items.add(titleItem);
            items.add(new BaseItem(3));
        } else {
            sortRecords(records);
            IMContactTitleItem titleItem = new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_recent_connect));
            items.add(titleItem);
            for (int i = 0; i < records.size(); i++) {
                IMRecordV1 record = records.get(i);
                // Null records and records of type 2 are left out of the recent list.
                if (record != null && record.type != 2) {
                    IMContactItem contactItem = null;
                    if (mItems != null) {
                        // Searches the old items for a contact matching this record: one-to-one
                        // chats by userId against toUid, rooms by roomId.
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item == null || item.itemType != 1)
                                continue;
                            IMContactItem contact = (IMContactItem) item;
                            boolean find = false;
                            if (contact.isService) {
                                if (record.type == 2) {
                                    find = true;
                                }
                            } else if (contact.isP2p) {
                                if (contact.userId == record.toUid) {
                                    find = true;
                                }
                            } else {
                                if (contact.roomId == record.roomId) {
                                    find = true;
                                }
                            }
                            if (find) {
                                contactItem = contact;
                                contact.update(this, record);
                                // The matched old item is removed, so each old item is reused for
                                // at most one record.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }

                    if (contactItem == null) {
                        contactItem = new IMContactItem(this, 1, record);
                    }
                    // last marks the item built from the final record of the sorted list; every
                    // other item's flag is reset, since reused items may carry an old value.
                    if (i == records.size() - 1) {
                        contactItem.last = true;
                    } else {
                        contactItem.last = false;
                    }
                    items.add(contactItem);
                } else {
                    continue;
                }
            }
            // A trailing spacer row, type 6, closes the list.
            items.add(new Custom20PxItem(6, false, false));
        }
        // The new list replaces mItems before the adapter is created or notified, so the adapter
        // reads the fresh items. The progress and empty views are hidden.
        mItems = items;
        stopFileLoad();
        setEmptyVisible(false, false, null);
        // The adapter is created only on the first load; later loads just notify it.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openContactSearch() {
        // Logs the search entry event before opening the search screen.
        AliAnalytics.logUserMsgV3(
                getPageNameWithId(),
                "IM_Search_User",
                null);
        Intent intent = new Intent(ShareToListActivity.this, ContactSearchListActivity.class);
        // Search type 4 with "im_share" puts the search list in share mode; its OK result comes
        // back as REQUEST_CODE_TO_SEARCH_LIST.
        intent.putExtra("im_contact_search_type", 4);
        intent.putExtra("im_share", true);
        DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType,
                mShareMediaType, null, mFlurryType);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
    }
}
