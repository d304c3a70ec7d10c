/*
 * Shows a paged list of community users in one of three modes chosen from intent extras: the users
 * a given uid follows, that uid's fans, or users matched by a search key. onCreate asks
 * CommunityMgr for the first page, and the listeners registered in onRegisterMessageReceiver take
 * each response. A response whose requestId matches the one stored by onBTMore is appended; any
 * other response rebuilds the whole list. Follow and unfollow taps from rows go through
 * followListener to CommunityMgr, and the follow result message updates the user cache and the
 * rows, adding or removing rows when the change alters the list itself. canLoadMore is cleared
 * when a request starts and set again when a response arrives, so refresh and load-more cannot
 * start a second request while one is pending.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityUserListAdapter;
import com.dw.btime.community.adapter.holder.CommunityUserViewHolder;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityUserListActivity extends BTListBaseActivity implements RefreshableView.RefreshListener, OnLoadMoreListener {
    private RecyclerListView userListView;
    private CommunityUserListAdapter userListAdapter;
    /**
     * Holds every User seen in any response, looked up by uid, so a follow result can update a
     * user's relation and build a new row for that user.
     */
    private CommunityUserCacheHelper cacheHelper = new CommunityUserCacheHelper();
    /**
     * uid is the user whose followed or fans list is shown. startId is the paging cursor from the
     * last followed/fans response, and -1000 means the server sent none.
     */
    private long uid, startId;
    /**
     * Id returned by CommunityMgr for the latest load-more request. The first request and refresh
     * requests do not store their id, so their responses replace the list instead of appending to
     * it.
     */
    private int requestId;
    private String searchKey;
    /**
     * Every user received so far. Its size is the offset sent with the next search page.
     */
    private List<User> users;
    private boolean fromFollow = false, fromSearch = false;
    /**
     * While the activity is paused, follow results still update the rows, but no tip or error
     * toast is shown.
     */
    private boolean paused = false;
    private boolean canLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout and title bar are set up, because the title, the
        // empty tips and the first request all depend on the mode.
        fromFollow = getIntent().getBooleanExtra("community_from_follow", false);
        fromSearch = getIntent().getBooleanExtra("community_from_search", false);
        searchKey = getIntent().getStringExtra("treasury_search_key");
        uid = getIntent().getLongExtra("uid", 0);
        paused = false;
        setContentView(R.layout.community_user_list);
        initTitleBar();
        // canLoadMore is false and only the spinner is shown, so refresh and load-more stay
        // disabled until the first response arrives.
        setLoadingState(false, true);
        if (fromFollow) {
            CommunityMgr.getInstance().requestFollowedUsers(uid, 0);
        } else if (fromSearch) {
            // The third argument is the number of users already loaded. onBTMore passes
            // users.size() there, and 0 asks for the first page.
            CommunityMgr.getInstance().requestSearchItems(1, searchKey, 0, true);
        } else {
            CommunityMgr.getInstance().requestFanUsers(uid, 0);
        }
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        if (fromFollow) {
            titleBar.setTitleText(R.string.str_community_own_follow);
        } else if (fromSearch) {
            titleBar.setTitleText(R.string.str_community_xiangguan_users);
        } else {
            titleBar.setTitleText(R.string.str_community_own_fans);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveRecyclerListViewToTop(userListView);
            }
        });
        // Binds the spinner, empty view, refresh bar and recycler view, which setLoadingState,
        // setEmptyVisible and the list builders use later.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        userListView = (RecyclerListView) findViewById(R.id.rv_user_list);
        userListView.setLoadMoreListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userListView.setLayoutManager(linearLayoutManager);
        userListView.setItemAnimator(null);
        userListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (userListAdapter == null) return;
                BaseItem item = userListAdapter.getItem(position);
                // Only type 1 rows are users. Type 0 is the load-more footer, so tapping it does
                // nothing here.
                if (BaseItem.isType(item, 1)) {
                    CommunityUserItem userItem = (CommunityUserItem) item;
                    AliAnalytics.logCommunityV3(getPageNameWithId(),
                            "Click", userItem.logTrackInfoV2);
                    // openUserCommunity ignores uid 0, so a user without an id opens nothing.
                    openUserCommunity(userItem.uid);
                }
            }
        });
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onRegisterMessageReceiver() {
        // Search responses arrive on a shared path. Only those flagged from_community_user_recomm
        // are handled here, and all others are ignored.
        registerMessageReceiver("/community/search/items/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bData = msg.getData();
                if (!bData.getBoolean("from_community_user_recomm", false)) {
                    return;
                }
                // Every handled response re-enables refresh and load-more, whether it succeeded or
                // failed.
                setLoadingState(true, false);
                int requestId = bData.getInt("requestId", 0);
                boolean append = (CommunityUserListActivity.this.requestId != 0 && CommunityUserListActivity.this.requestId == requestId);
                if (BaseActivity.isMessageOK(msg)) {
                    SearchItemListRes res = (SearchItemListRes) msg.obj;
                    if (res != null) {
                        List<User> users = res.getResultUserList();
                        if (cacheHelper == null) {
                            cacheHelper = new CommunityUserCacheHelper();
                        }
                        // Users from both the result list and the item data are cached, so a
                        // follow result can find any of them later.
                        cacheHelper.addUserCache(users);
                        if (res.getItemDataList() != null) {
                            cacheHelper.addUserCache(res.getItemDataList().getUserInfos());
                        }
                        if (append) {
                            if (CommunityUserListActivity.this.users == null) {
                                CommunityUserListActivity.this.users = new ArrayList<User>();
                            }
                            boolean hasMore = false;
                            if (users != null) {
                                // Search pages by count, so a full page of 20 or more users is
                                // enough to show the footer. No startId check is made here.
                                if (users.size() >= 20) {
                                    hasMore = true;
                                }
                                CommunityUserListActivity.this.users.addAll(users);
                            }
                            appendUserItems(users, hasMore);
                        } else {
                            // A null user list keeps the previous users, but updateUserItems(null)
                            // still clears the rows and shows the empty view.
                            if (users != null) {
                                CommunityUserListActivity.this.users = users;
                            }
                            updateUserItems(users);
                        }
                    }
                } else {
                    // A failed load-more only removes the footer. A failed first load shows the
                    // waiting empty view only when no rows exist, so a failed refresh leaves the
                    // current rows in place.
                    if (append) {
                        appendUserItems(null, false);
                    } else {
                        if (ArrayUtils.isEmpty(mItems)) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Hides the waiting view shown by requestFollow or requestUnfollow.
                hideBTWaittingView();
                if (BaseActivity.isMessageOK(msg)) {
                    long uid = msg.getData().getLong("uid", 0L);
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    // If the response carries no relation, it stays 0. Below, 0 is handled as an
                    // unfollow and removes the row where the list membership changes.
                    int relation = 0;
                    if (res != null && res.getRelation() != null) {
                        relation = res.getRelation();
                        User cacheUser = cacheHelper.getUserInCache(uid);
                        if (cacheUser != null) {
                            cacheUser.setRelation(relation);
                        }
                    }
                    // Runs even when no relation came back, so the row and the list still reflect
                    // the result.
                    updateUserRelation(uid, relation);
                    if (!paused) {
                        // Relations 1 and 2 count as followed. Any other value shows the unfollow
                        // tip.
                        if (relation == 1 || relation == 2) {
                            ConfigCommonUtils.showTipInfo(CommunityUserListActivity.this, R.string.str_community_follow_success);
                        } else {
                            ConfigCommonUtils.showTipInfo(CommunityUserListActivity.this, R.string.str_community_unfollow_success);
                        }
                    }
                } else {
                    if (!paused) {
                        // Network failures are reported by their error code, and other failures by
                        // the error text carried in the message.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityUserListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityUserListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // The followed and fans lists both return a UserListRes keyed by uid, so they share one
        // handler.
        registerMessageReceiver("/community/user/following/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleUserListMessage(msg);
            }
        });

        registerMessageReceiver("/community/user/fans/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleUserListMessage(msg);
            }
        });
    }

    /**
     * Handles followed/fans list responses the same way the search listener does, adding the
     * startId cursor for paging. Each response either appends a page or replaces the whole list.
     */
    private void handleUserListMessage(Message msg) {
        long requestUid = 0;
        int requestId = 0;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            requestUid = bundle.getLong("uid", 0);
            requestId = bundle.getInt("requestId", 0);
        }
        // Responses for a different uid are dropped before any state changes. A message with no
        // bundle counts as uid 0 and only matches when this list is for uid 0.
        if (requestUid != uid) return;

        setLoadingState(true, false);
        boolean append = (this.requestId != 0 && this.requestId == requestId);
        if (isMessageOK(msg)) {
            UserListRes res = (UserListRes) msg.obj;
            if (res != null) {
                // -1000 stands for a missing start id
                startId = V.tl(res.getStartId(), -1000L);
                List<User> users = res.getUserList();
                if (cacheHelper == null) {
                    cacheHelper = new CommunityUserCacheHelper();
                }
                cacheHelper.addUserCache(users);

                if (append) {
                    if (this.users == null) {
                        this.users = new ArrayList<>();
                    }
                    boolean hasMore = false;
                    if (users != null) {
                        // More pages are assumed only when the page is full and the server gave a
                        // cursor. For example, 20 users with startId -1000 show no footer.
                        if (users.size() >= 20 && startId != -1000L) {
                            hasMore = true;
                        }
                        this.users.addAll(users);
                    }
                    appendUserItems(users, hasMore);
                } else {
                    if (users != null) {
                        this.users = users;
                    }
                    updateUserItems(users);
                }
            }
        } else {
            if (append) {
                appendUserItems(null, false);
            } else {
                if (ArrayUtils.isEmpty(mItems)) {
                    setEmptyVisible(true, true, null);
                }
            }
        }
    }

    /**
     * Rebuilds the whole row list from the given users. A user already shown keeps its existing
     * CommunityUserItem, updated in place, and it is taken out of the old list so it is matched at
     * most once. Old rows whose uid is absent from the new users are dropped when mItems is
     * replaced.
     */
    private void updateUserItems(List<User> users) {
        List<BaseItem> items = new ArrayList<>();
        if (users != null) {
            // For search, startId is never set from a response, so only the page size decides. For
            // example, 20 search users get a footer.
            boolean hasMore = users.size() >= 20 && startId != -1000L;
            long keyUserId = 0;
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user == null) continue;
                if (user.getUid() != null) {
                    keyUserId = user.getUid();
                }
                CommunityUserItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem originItem = mItems.get(j);
                        if (originItem == null) continue;
                        if (originItem.itemType == 1) {
                            CommunityUserItem userItem = (CommunityUserItem) originItem;
                            if (userItem.uid == keyUserId) {
                                userItem.update(user);
                                item = userItem;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    // The row key comes from the uid, so a row keeps the same key across rebuilds.
                    item = new CommunityUserItem(1, user, BaseItem.createKey(keyUserId));
                }
                items.add(item);
            }

            // The footer is always the last row. appendUserItems removes it before adding the next
            // page.
            if (hasMore) {
                BaseItem moreItem = new BaseItem(0);
                items.add(moreItem);
            }
        }
        mItems = items;
        if (mItems.isEmpty()) {
            String emptyTip = "";
            if (fromFollow) {
                emptyTip = isSelfUid(uid) ?
                        getResources().getString(R.string.str_community_no_follow_tip) :
                        getResources().getString(R.string.str_community_no_follow_tip1);
            } else if (fromSearch) {
                emptyTip = "";
            } else {
                emptyTip = isSelfUid(uid) ?
                        getResources().getString(R.string.str_community_no_fans_tip) :
                        getResources().getString(R.string.str_community_no_fans_tip1);
            }
            // Shows the mode-specific tip without the waiting state. The self or other wording
            // depends on whose list is open.
            setEmptyVisible(true, false, emptyTip);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created once, on the first non-appending result, and the follow listener
        // is attached at that point.
        if (userListAdapter == null) {
            userListAdapter = new CommunityUserListAdapter(userListView, this, getPageNameWithId());
            userListAdapter.setItems(mItems);
            userListView.setAdapter(userListAdapter);
            userListAdapter.setOnFollowListener(followListener);
        } else {
            userListAdapter.setItems(mItems);
            userListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a page without checking it against rows already shown. It removes the trailing
     * footer, adds one row per non-null user, adds a footer again if hasMore, and reports only the
     * changed range. For example, 20 users plus a footer means the footer at index 20 is removed,
     * curSize is 20, and 20 new users plus a footer give 41 rows with notifyItemRangeInserted(20,
     * 21).
     */
    private void appendUserItems(List<User> users, boolean hasMore) {
        int curSize = 0;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                // Scans from the end and removes only the first type 0 row it finds.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item == null) continue;
                    if (item.itemType == 0) {
                        mItems.remove(i);
                        if (userListAdapter != null) {
                            userListAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
                // curSize is taken after the footer is removed, so the inserted range starts where
                // the footer was.
                curSize = mItems.size();
            }
        }
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user == null) continue;
                long keyUserId = 0;
                if (user.getUid() != null) {
                    keyUserId = user.getUid();
                }
                CommunityUserItem item = new CommunityUserItem(1, user, BaseItem.createKey(keyUserId));
                mItems.add(item);
            }
        }

        if (hasMore) {
            BaseItem moreItem = new BaseItem(0);
            mItems.add(moreItem);
        }

        if (userListAdapter == null) {
            userListAdapter = new CommunityUserListAdapter(userListView, this, getPageNameWithId());
            userListAdapter.setItems(mItems);
            userListView.setAdapter(userListAdapter);
            userListAdapter.setOnFollowListener(followListener);
        } else {
            userListAdapter.setItems(mItems);
            userListAdapter.notifyItemRangeInserted(curSize, (mItems.size() - curSize));
        }
    }

    /**
     * Stores the new relation on the first row with the target uid. It then decides whether the
     * follow changed who belongs in this list; if so, applyFollowChange adds or removes a row, and
     * otherwise only the found row is redrawn.
     */
    private void updateUserRelation(long we_id, int relation) {
        int newPosition = -1;
        int foundPosition = -1;
        boolean isSelfUid = isSelfUid(uid);
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityUserItem userItem = (CommunityUserItem) item;
                    if (userItem.uid == we_id) {
                        userItem.relation = relation;
                        foundPosition = i;
                        break;
                    }
                }
            }
        }

        // On the viewer's own followed list, following or unfollowing the target adds or removes
        // the target's row. On the viewer's own fans list, the row is only redrawn.
        if (isSelfUid) {
            if (fromFollow) {
                applyFollowChange(we_id, relation);
            } else {
                newPosition = foundPosition;
            }
        } else {
            // This branch also covers search mode. When the viewer follows the user whose list is
            // open, the viewer joins or leaves that user's fans list, so the logged-in uid is the
            // row that changes.
            if (!fromFollow && uid == we_id) {
                long loginUid = UserDataMgr.getInstance().getUID();
                applyFollowChange(loginUid, relation);
            } else {
                newPosition = foundPosition;
            }
        }

        // foundPosition stays -1 when no row matched, and nothing is redrawn then.
        if (newPosition >= 0) {
            if (userListAdapter != null) {
                userListAdapter.notifyItemChanged(newPosition);
            }
        }
    }

    /**
     * With relation 0, removes the first row for uid and refreshes the empty state. With any other
     * relation, it builds a row from the cached User and inserts it. If that user is not cached,
     * nothing changes.
     */
    private void applyFollowChange(long uid, int relation) {
        if (relation == 0) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null || item.itemType != 1) continue;
                    CommunityUserItem userItem = (CommunityUserItem) item;
                    if (userItem.uid == uid) {
                        mItems.remove(i);
                        if (userListAdapter != null) {
                            userListAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
                if (mItems.isEmpty()) {
                    String emptyTip = "";
                    if (fromFollow) {
                        emptyTip = isSelfUid(this.uid) ?
                                getResources().getString(R.string.str_community_no_follow_tip) :
                                getResources().getString(R.string.str_community_no_follow_tip1);
                    } else {
                        emptyTip = isSelfUid(this.uid) ?
                                getResources().getString(R.string.str_community_no_fans_tip) :
                                getResources().getString(R.string.str_community_no_fans_tip1);
                    }
                    setEmptyVisible(true, false, emptyTip);
                } else {
                    setEmptyVisible(false, false, null);
                }
            }
        } else {
            User user = cacheHelper != null ? cacheHelper.getUserInCache(uid) : null;
            if (user == null) return;
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            if (mItems.size() > 0) {
                // Inserts at index 1 when rows exist, otherwise at index 0. For example, rows [A,
                // B, footer] become [A, new, B, footer].
                mItems.add(1, new CommunityUserItem(1, user, BaseItem.createKey(uid)));
            } else {
                mItems.add(new CommunityUserItem(1, user, BaseItem.createKey(uid)));
            }
            setEmptyVisible(false, false, null);
            if (userListAdapter != null) {
                userListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Bridges row buttons to this activity. onFollow sends a follow request directly, while
     * onShowFollowDlg asks the user to confirm before unfollowing.
     */
    private CommunityUserViewHolder.OnFollowListener followListener = new CommunityUserViewHolder.OnFollowListener() {
        @Override
        public void onFollow(long uid, long pre_uid, String logTrackInfo) {
            requestFollow(uid, pre_uid, logTrackInfo);
        }

        @Override
        public void onShowFollowDlg(final long uid, final String logTrackInfo) {
            showFollowDialog(uid, logTrackInfo);
        }
    };

    private boolean isSelfUid(long uid) {
        // Compares against the logged-in user's uid, which decides the empty tip wording and how
        // follow results change the list.
        return uid == UserDataMgr.getInstance().getUID();
    }

    private void openUserCommunity(long uid) {
        if (uid == 0) {
            return;
        }
        Intent intent = MyCommunityActivity.buildIntent(this, uid);
        startActivity(intent);
    }

    /**
     * Logs the Follow event with State 1 before sending the request. The waiting view stays up
     * until the follow listener receives the result.
     */
    private void requestFollow(long follow_uid, long pre_uid, String logTrackInfo) {
        HashMap<String, String> kv = new HashMap<>();
        kv.put("State", "1");
        kv.put("uid", String.valueOf(follow_uid));
        AliAnalytics.logCommunityV3(getPageNameWithId(),
                "Follow", logTrackInfo, kv);
        showBTWaittingView();
        CommunityMgr.getInstance().requestUserFollow(pre_uid, follow_uid, true);
    }

    /**
     * Same as requestFollow but with State 0 and false. Its only caller, the dialog, passes
     * pre_uid 0.
     */
    private void requestUnfollow(long follow_uid, long pre_uid, String logTrackInfo) {
        HashMap<String, String> kv = new HashMap<>();
        kv.put("State", "0");
        kv.put("uid", String.valueOf(follow_uid));
        AliAnalytics.logCommunityV3(getPageNameWithId(),
                "Follow", logTrackInfo, kv);
        showBTWaittingView();
        CommunityMgr.getInstance().requestUserFollow(pre_uid, follow_uid, false);
    }

    /**
     * The dialog's types are given in the same order as the labels in the string array. Only the
     * unfollow type sends a request; cancel or dismissal does nothing.
     */
    private void showFollowDialog(final long uid, final String logTrackInfo) {
        String[] alertDlg = getResources().getStringArray(R.array.community_unfollow_list);
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_UN_FOLLOWED, IListDialogConst.S_TYPE_CANCEL)
                .withValues(alertDlg).build();
        DWDialog.showListDialogV2(this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == IListDialogConst.S_TYPE_UN_FOLLOWED) {
                            requestUnfollow(uid, 0, logTrackInfo);
                        }
                    }
                });
    }


    protected void addLog(String label, String action, String msg) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), action, msg,
                AliAnalytics.getLogExtInfo(null, label, null,
                        null, null, null, null, null));
    }

    /**
     * canLoadMore is always updated, even before the views exist. Passing progress true shows the
     * spinner and disables refresh. Passing progress false with canLoad true shows and enables the
     * refresh bar and ends any running refresh. Any other combination only changes the flag.
     */
    private void setLoadingState(boolean canLoad, boolean progress) {
        this.canLoadMore = canLoad;
        if (mUpdateBar == null || mProgress == null) return;
        if (progress) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
            mUpdateBar.setRefreshListener(this);
            mUpdateBar.setRefreshEnabled(false);
        } else {
            if (canLoad) {
                mProgress.setVisibility(View.GONE);
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean waitting, String emptyTip) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this,
                visible, waitting, emptyTip, null);
    }

    private void back() {
        finish();
    }

    @Override
    public void onBTMore() {
        // The count of users held is used only as the search offset. The followed and fans lists
        // page by startId instead.
        int count = users == null ? 0 : users.size();
        if (canLoadMore && mUpdateBar != null) {
            // Cleared before the request so a second load-more or refresh cannot start until a
            // response comes back.
            canLoadMore = false;
            mUpdateBar.setRefreshEnabled(false);
            if (fromFollow) {
                // Storing the returned id makes the handler append this response rather than
                // rebuild the list.
                this.requestId = CommunityMgr.getInstance().requestFollowedUsers(uid, startId);
            } else if (fromSearch) {
                this.requestId = CommunityMgr.getInstance().requestSearchItems(1, searchKey, count, true);
            } else {
                this.requestId = CommunityMgr.getInstance().requestFanUsers(uid, startId);
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A refresh starts again from the first page (0). Its id is not stored, so the response
        // rebuilds the list through updateUserItems.
        if (canLoadMore && mUpdateBar != null) {
            canLoadMore = false;
            mUpdateBar.startRefresh(true);
            if (fromFollow) {
                CommunityMgr.getInstance().requestFollowedUsers(uid, 0);
            } else if (fromSearch) {
                CommunityMgr.getInstance().requestSearchItems(1, searchKey, 0, true);
            } else {
                CommunityMgr.getInstance().requestFanUsers(uid, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Sets no follow flag, so onCreate sees fromFollow false and fromSearch true.
     */
    public static Intent buildIntentFromSearch(Context context, long uid, String key) {
        Intent intent = new Intent(context, CommunityUserListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("treasury_search_key", key);
        intent.putExtra("community_from_search", true);
        return intent;
    }

    /**
     * isFollow false opens the fans list for uid.
     */
    public static Intent buildIntent(Context context, long uid, boolean isFollow) {
        Intent intent = new Intent(context, CommunityUserListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("community_from_follow", isFollow);
        return intent;
    }

    @Override
    public String getPageName() {
        // Checks the mode flags in the same order as onCreate, so the follow flag wins over the
        // search flag.
        return fromFollow ?
                "Community_Followed_User_List" :
                (fromSearch ? "Community_Search_User_List" : "Community_Fans_List");
    }
}
