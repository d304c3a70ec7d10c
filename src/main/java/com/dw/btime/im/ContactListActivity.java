/*
 * Shows the user's usual IM contacts under a header that leads to search, group chats, relatives
 * and community fans. onCreate wires the title bar, list and header, then refreshUsualContacts
 * rebuilds mItems from the IM manager's usual-contact cache and binds or refreshes mAdapter. A
 * long press opens a delete dialog whose delete choice calls removeUsualContact, which asks the
 * manager to delete and then patches mItems in place instead of rereading the cache. mItems,
 * mAdapter and mListView come from ContactBaseListActivity and are shared by every handler here.
 * Item types used: 1 contact, 2 count title, 3 empty placeholder, 6 bottom spacer.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends ContactBaseListActivity {
    private boolean autoRefresh = true;
    private int loadCount = 0;
    private int lastOffset = 0;
    private int retryCount = 0;
    private boolean loading = false;
    /**
     * Count shown in the title row; set to the cache size by refreshUsualContacts, reduced by one
     * per delete and kept at zero or above.
     */
    private int usualContactCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getImMgr().requestOwnUser();
        // Space left for the empty view: screen height minus the contact title, head, title bar,
        // search view, twice the search margin, the status bar and 2 more pixels; stored in the
        // inherited mEmptyHeight.
        int heightPixels = getResources().getDisplayMetrics().heightPixels
                - getResources().getDimensionPixelSize(R.dimen.im_contact_title_height)
                - getResources().getDimensionPixelSize(R.dimen.im_contact_head_height)
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.common_search_view_sub_height)
                - getResources().getDimensionPixelSize(R.dimen.im_contact_search_margin) * 2
                - BTScreenUtils.getStatusBarHeight(this) - 2;
        mEmptyHeight = heightPixels;
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.im_refresh_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_contact_title);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading pauses while the list scrolls; the activity itself is passed as a further
        // scroll listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // The header view takes the first list positions, so the header count is
                // subtracted to get an adapter index; taps on the header become negative and are
                // ignored.
                position -= mListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }

                    // Only contact rows react: service accounts open a one-to-one chat, other
                    // users open their detail page, and either way the row's track info is logged.
                    if (item.itemType == 1) {
                        IMContactItem imContactItem = (IMContactItem) item;
                        if (imContactItem.isService) {
                            toP2pChat(imContactItem);
                        } else {
                            toUserDetail(imContactItem);
                        }
                        logClickTrack(imContactItem.logTrackInfoV2);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return false;
                }
                // Same header offset as the click handler, so long presses on the header fall
                // through to return false.
                position -= mListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item == null) {
                        return false;
                    }
                    if (item.itemType == 1) {
                        IMContactItem imContactItem = (IMContactItem) item;
                        // Returning true consumes the long press, so the normal click handler does
                        // not also fire for this row.
                        showDeleteUsualContactDialog(imContactItem.userId);
                        return true;
                    }
                }
                return false;
            }
        });
        // The header is added before refreshUsualContacts calls setAdapter, which older Android
        // versions require for addHeaderView.
        initHeadView();
        setState(0, false, false, false);
        refreshUsualContacts();
        BTEngine.singleton().getImMgr().refreshUpdateTime();
    }

    /**
     * Two-choice list dialog; only the delete type removes the contact, while cancel or dismissing
     * does nothing.
     */
    private void showDeleteUsualContactDialog(final long userId) {
        String []nameArray = new String[2];
        nameArray[0] = getString(R.string.str_im_delete);
        nameArray[1] = getString(R.string.str_cancel);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_im_delete_usual_contact))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(nameArray)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_DELETE) {
                    removeUsualContact(userId);
                }
            }
        });
    }

    /**
     * Updates the screen locally after asking the IM manager to delete. The first contact row with
     * this userId is removed; if it carried the last flag, that flag moves to the new final
     * contact row. When no contact rows remain, mItems is replaced by a zero-count title plus a
     * type 3 placeholder, matching the empty branch of refreshUsualContacts. Example: three
     * contacts, delete the third: count 3 to 2, title rewritten with 2, and the second contact
     * becomes last.
     */
    private void removeUsualContact(final long userId) {
        if (--usualContactCount < 0) {
            usualContactCount = 0;
        }
        BTEngine.singleton().getImMgr().deleteIMUsualContact(userId);
        boolean isLast = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (contactItem.userId == userId) {
                        isLast = contactItem.last;
                        mItems.remove(i);
                        break;
                    }
                }
            }

            // Checked after the removal, so deleting the only contact switches to the empty
            // layout.
            if (!hasContactItems()) {
                List<BaseItem> items = new ArrayList<>();
                items.add(new IMContactTitleItem(2,
                        getResources().getString(R.string.str_im_usual_contact_format, 0)));
                items.add(new BaseItem(3));
                mItems = items;
            } else {
                // Searches from the end for the type 2 title; there is only one, built first in
                // the list, so the direction only affects speed.
                for (int count = mItems.size() - 1; count >= 0; count--) {
                    BaseItem item = mItems.get(count);
                    if (item != null && item.itemType == 2) {
                        IMContactTitleItem titleItem = (IMContactTitleItem) item;
                        titleItem.update(getResources().getString(R.string.str_im_usual_contact_format, usualContactCount));
                        break;
                    }
                }
                if (isLast) {
                    // Searching backwards skips the trailing type 6 spacer and lands on the final
                    // contact row.
                    for (int count = mItems.size() - 1; count >= 0; count--) {
                        BaseItem item = mItems.get(count);
                        if (item != null && item.itemType == 1) {
                            IMContactItem contactItem = (IMContactItem) item;
                            contactItem.last = true;
                            break;
                        }
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True as soon as any type 1 row exists in mItems; false for a null or empty list.
     */
    private boolean hasContactItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flags read by ContactBaseListActivity; this screen returns true for each.
     */
    @Override
    protected boolean needGetUpdateTime() {
        return true;
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }

    @Override
    protected boolean isContact() {
        return true;
    }

    /**
     * Builds the list header; every entry just forwards to one of the navigation methods below.
     */
    private void initHeadView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.contact_list_head, null);
        View searchView = headView.findViewById(R.id.rl_search);
        TextView tvGroup = (TextView) headView.findViewById(R.id.group);
        TextView tvRelative = (TextView) headView.findViewById(R.id.relative);
        TextView tvCommunity = (TextView) headView.findViewById(R.id.community);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSearch();
            }
        });
        tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toGroupChatList();
            }
        });
        tvRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRelativeList();
            }
        });
        tvCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCommunityFansList();
            }
        });
        mListView.addHeaderView(headView);
    }

    /**
     * Opens the search screen in contact search type 4 and logs the search event first. In select
     * or share mode the share data and select flag are passed and the screen is started for a
     * result so the pick can come back; otherwise it is started normally.
     */
    private void toSearch() {

        AliAnalytics.logUserMsgV3(getPageNameWithId(), "IM_Search_User", null);

        Intent intent = new Intent(this, ContactSearchListActivity.class);
        intent.putExtra("im_contact_search_type", 4);

        if (mFromShare) {
            intent.putExtra("im_share", true);
            DWShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes,
                    mQbb6Url, mShareType, mShareMediaType, null, mFlurryType);
        }
        intent.putExtra("im_view_select", mSelected);
        if (mSelected || mFromShare) {
            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LIST);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The stored update time for each category is passed on to its list screen; results come back
     * through onActivityResult.
     */
    private void toGroupChatList() {
        Intent intent = new Intent(this, GroupChatListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mGroupUpdateTime);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_GROUP);
    }

    private void toRelativeList() {
        Intent intent = new Intent(this, BabyRelativeListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mRelativeUpdateTime);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_RELATIVE);
    }

    private void toCommunityFansList() {
        // When the manager says community fans must not be shown, only a tip appears and no screen
        // opens.
        if (!BTEngine.singleton().getImMgr().isShowCommunityFans()) {
            CommonUI.showTipInfo(this, R.string.str_im_contact_community_black_list_tip);
            return;
        }
        Intent intent = new Intent(this, CommunityFansListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mCommunityUpdateTime);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_COMMUNITY);
    }

    /**
     * An OK result from the group, relative or community screens closes this screen as well; other
     * request codes, such as search, are left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == CommonUI.REQUEST_CODE_TO_IM_GROUP || requestCode == CommonUI.REQUEST_CODE_TO_IM_RELATIVE || requestCode == CommonUI.REQUEST_CODE_TO_IM_COMMUNITY) {
            finish();
        }
    }

    @Override
    protected void back() {
        finish();
    }

    /**
     * Rebuilds mItems from the manager cache in cache order: a title with the count, one contact
     * row per non-null entry, then a spacer. A row already in mItems with the same uid is updated
     * and reused; it is removed from the old list, so each old row is reused at most once.
     * Example: cache [A, B] with A already shown gives title(2), the reused A row, a new B row
     * marked last, and the spacer.
     */
    private void refreshUsualContacts() {
        List<IMUsualContactV1> usualContactV1s = BTEngine.singleton().getImMgr().getIMUsualContactCache();
        List<BaseItem> items = new ArrayList<>();
        if (usualContactV1s != null && !usualContactV1s.isEmpty()) {
            usualContactCount = usualContactV1s.size();
            items.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_usual_contact_format, usualContactCount)));
            for (int i = 0; i  < usualContactV1s.size(); i++) {
                IMUsualContactV1 contactV1 = usualContactV1s.get(i);
                if (contactV1 != null) {
                    IMContactItem contactItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                IMContactItem temp = (IMContactItem) item;
                                if (temp.userId == contactV1.uid) {
                                    temp.update(contactV1);
                                    mItems.remove(j);
                                    contactItem = temp;
                                    break;
                                }
                            }
                        }
                    }
                    if (contactItem == null) {
                        contactItem = new IMContactItem(1, contactV1);
                    }
                    // Only the entry at the final cache index gets last=true; every other row is
                    // cleared, so reused rows do not keep an old flag.
                    if (i == usualContactV1s.size() - 1) {
                        contactItem.last = true;
                    } else {
                        contactItem.last = false;
                    }
                    items.add(contactItem);
                }
            }
            items.add(new Custom20PxItem(6, false, false));
        } else {
            usualContactCount = 0;
            items.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_usual_contact_format, 0)));
            items.add(new BaseItem(3));
        }
        mItems = items;
        // Stops the loading state and hides the empty view before showing the list.
        stopFileLoad();
        setEmptyVisible(false, false, null);
        // The adapter is created on the first call and only notified afterwards, so it always
        // reads the current mItems.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Sends a click event with this page's name and the row's track info.
     */
    private void logClickTrack(String trackInfo) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), "Click", trackInfo);
    }

    @Override
    public String getPageName() {
        return "IM_Contact_List";
    }
}
