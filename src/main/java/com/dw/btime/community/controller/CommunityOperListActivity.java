/*
 * Shows operators a paged list of community posts (search status 1, 20 per page, optionally
 * filtered by a user identity) and lets them set a post's recommend level, reject it, mark it
 * sensitive, or reject every loaded post at once. Requests go out through CommunityMgr, and their
 * results come back as messages handled in onRegisterMessageReceiver. A first-page result rebuilds
 * mItems through showPostList, and a load-more result extends it through appendPostList. Posts are
 * interleaved with 1001 divider items and end with a 1002 or 1003 footer. The fields identityId,
 * waitingIdentity and unallowingAll carry state from each request to the handler that receives its
 * response.
 */
package com.dw.btime.community.controller;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityDetailBaseAdapter;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.opt.PostSearchBean;
import com.dw.btime.dto.community.opt.UserIdentityOpt;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Relies on fields and helpers from CommunityDetailBaseActivity (mItems, mAdapter, mMoreRequestId,
 * isGetFinish, userCacheHelper) that this class reads and replaces.
 */
public class CommunityOperListActivity extends CommunityDetailBaseActivity {
    /**
     * Created once and reused; buildSearchBean overwrites count, start, status and identity on
     * every call.
     */
    private PostSearchBean searchBean;
    /**
     * Stays null until the operator picks an identity in showIdentityDialog; it is sent with every
     * search built by buildSearchBean.
     */
    private Integer identityId = null;
    /**
     * Set only when the chooser is asked for before the identity cache exists, so the
     * identity-list handler knows to open the chooser.
     */
    private boolean waitingIdentity = false;
    /**
     * Set just before a batch reject is sent, so the update handler reloads the first page instead
     * of removing a single row.
     */
    private boolean unallowingAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a non-operator never sees the layout and no request is
        // sent.
        if (!ConfigUtils.isOperator()) {
            finish();
            return;
        }
        setContentView(R.layout.community_fresh_post_list_for_oper);
        initViews();
        // Loads the first page (start 0) and also prefetches the identity list, so the title-bar
        // chooser can usually open without waiting.
        PostSearchBean bean = buildSearchBean(0);
        CommunityMgr.getInstance().requestOptPostList(bean, true);
        CommunityMgr.getInstance().requestUserIdentityList();
    }

    private void initViews() {

        TextView unAlowAll = (TextView) findViewById(R.id.tv_unallow_all);
        unAlowAll.setVisibility(View.VISIBLE);
        unAlowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmUnallowAll();
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mParent = findViewById(R.id.root);
        TitleBarV1 mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(R.string.str_community_oper_title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                requestIdentityAndShowChooser();
            }
        });
        mRecyclerView = (RecyclerListView) findViewById(R.id.recycler_list);
        initRecyclerView();
        // A post row (type 1) opens the operation dialog; the error footer (type 1003) retries
        // loading more, but only when the network is up.
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (null == mAdapter) {
                    return;
                }
                // The position comes from the view and may be stale, so it is bounds-checked
                // against the adapter before getItem.
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    BaseItem baseItem = mAdapter.getItem(position);
                    if (baseItem != null && baseItem.itemType == 1) {
                        CommunityPostItem postTemp = (CommunityPostItem) baseItem;
                        showOperateListDialog(postTemp.pid, postTemp.cid, postTemp.uid);
                    } else if (baseItem != null && baseItem.itemType == 1003) {
                        if (DWNetWorkUtils.networkIsAvailable(CommunityOperListActivity.this)) {
                            onBTMore();
                        } else {
                            ToastUtils.show(CommunityOperListActivity.this, R.string.err_network_unvaliable);
                        }
                    }
                }
            }
        });
        // The same (false, true) call comes before each first-page request in this class, and the
        // handlers call it with (true, false) when a response arrives.
        updateProgressAndUpdateBar(false, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles both first-page and load-more responses; the requestId in the message decides
        // which one it is.
        registerMessageReceiver("/community/opt/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateProgressAndUpdateBar(true, false);
                Bundle args = msg.getData();
                int requestId = 0;
                if (args != null) {
                    requestId = args.getInt("requestId", 0);
                }
                boolean isMore = false;
                // Only the id returned by the last onBTMore request counts as "more"; refreshes
                // and first loads fall through to showPostList.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }
                if (isMessageOK(msg)) {
                    PostListRes res = (PostListRes) msg.obj;
                    if (res != null) {
                        List<Post> postList = res.getPostList();
                        // Users are cached before the items are built, because each
                        // CommunityPostItem below is given userCacheHelper.
                        if (res.getUserHashMap() != null) {
                            Collection<User> userList = res.getUserHashMap().values();
                            for (User user : userList) {
                                if (userCacheHelper != null) {
                                    userCacheHelper.addSingleUserCache(user);
                                }
                            }
                        }
                        if (isMore) {
                            boolean isMoreDataTemp = true;
                            // Page size 20 matches buildSearchBean's count, so a short page is the
                            // last one; for example, 20 posts keep a 1002 footer, while 7 posts or
                            // null leave no footer.
                            if (postList == null || postList.size() < 20) {
                                isMoreDataTemp = false;
                            }
                            appendPostList(postList, isMoreDataTemp, false);
                        } else {
                            showPostList(postList);
                        }
                    }
                } else {
                    // A failed load-more replaces the footer with a 1003 retry row; a failed first
                    // page shows the clickable empty view only when nothing is loaded, and
                    // otherwise leaves the old list.
                    if (isMore) {
                        appendPostList(null, false, true);
                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Receives the result of every requestOptUpdatePost, whether it was a single-post action
        // or a batch reject.
        registerMessageReceiver("/community/opt/post/list/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                updateProgressAndUpdateBar(true, false);
                Bundle args = msg.getData();
                int operateState = -1;
                long pid = 0;
                long cid = 0;
                if (args != null) {
                    // The defaults match none of the states handled in onPostOperated, so a
                    // message without args changes no row.
                    operateState = args.getInt("operate_state", -1);
                    pid = args.getLong("community_post_id", 0);
                    cid = args.getLong("community_cid", 0);
                }
                if (isMessageOK(msg)) {
                    // Tips are shown only while the activity is not paused.
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityOperListActivity.this, R.string.str_oper_succeed);
                    }
                    // A successful batch reject reloads the first page instead of removing rows
                    // one by one. The flag is cleared after the reload is requested or when the
                    // update fails, so any other update result goes through onPostOperated.
                    if (unallowingAll) {
                        mItems.clear();
                        updateProgressAndUpdateBar(false, true);
                        CommunityMgr.getInstance().requestOptPostList(buildSearchBean(0), true);
                        unallowingAll = false;
                    } else {
                        onPostOperated(operateState, pid, cid);
                    }
                } else {
                    unallowingAll = false;
                    if (!mPause) {
                        // Network failures are reported from their arg1 code; other failures use
                        // the server's error text from getErrorInfo.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showTipInfo(CommunityOperListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showTipInfo(CommunityOperListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Hides the waiting dialog on every response, but touches the progress bar and chooser
        // only for a request made by requestIdentityAndShowChooser.
        registerMessageReceiver("/community/opt/user/identity/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (waitingIdentity) {
                    updateProgressAndUpdateBar(true, false);
                }
                if (isMessageOK(msg)) {
                    // On failure the flag is left set, so a later successful response would still
                    // open the chooser.
                    if (waitingIdentity) {
                        // This goes back through the chooser path now that the response has
                        // arrived; with a filled cache it opens showIdentityDialog.
                        requestIdentityAndShowChooser();
                        waitingIdentity = false;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from one page. The list starts with a divider, each post is followed by one,
     * and a 1002 footer is added for a full page; for example, 3 posts give [1001, P1, 1001, P2,
     * 1001, P3, 1001].
     */
    private void showPostList(List<Post> postList) {
        List<BaseItem> items = new ArrayList<>();
        if (postList != null) {
            boolean hasMore = postList.size() >= 20;
            if (!postList.isEmpty()) {
                items.add(new BaseItem(1001));
            }
            long id = -1;
            for (int i = 0; i < postList.size(); i++) {
                Post post = postList.get(i);
                if (post == null) {
                    continue;
                }
                if (post.getId() != null) {
                    id = post.getId();
                }
                CommunityPostItem postItem = null;
                // An existing item with the same pid is updated and reused rather than rebuilt; it
                // is removed from the old list so a second post with that id gets a new item.
                if (mItems != null) {
                    for (int index = 0; index < mItems.size(); index++) {
                        BaseItem item = mItems.get(index);
                        if (item != null && item.itemType == 1) {
                            CommunityPostItem temp = (CommunityPostItem) item;
                            if (temp.pid == id) {
                                postItem = temp;
                                temp.update(post, this, userCacheHelper);
                                mItems.remove(index);
                                break;
                            }
                        }
                    }
                }
                if (postItem == null) {
                    postItem = new CommunityPostItem(1, post, this, userCacheHelper);
                }
                // Both list builders set this on every item they create; singleLineHeight is set
                // only here, not in appendPostList.
                postItem.isOperate = true;
                postItem.singleLineHeight = mContentTvSingleHeight;
                items.add(postItem);
                items.add(new BaseItem(1001));
            }
            if (hasMore) {
                items.add(new BaseItem(1002));
            }
        }
        // The old list is dropped here, so old items not matched above are not carried over.
        mItems = items;
        stopFileLoad();
        checkEmpty();
        // The adapter is created lazily on the first result and only re-fed afterwards.
        if (null == mAdapter) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            mAdapter.setItems(mItems);
            mAdapter.setOnOperateListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the old footer, appends each post with its divider, then adds a 1003 footer on error
     * or 1002 when more may follow. For example, with 42 items and a footer at 41, the footer goes
     * and notifyIndex is 41; 20 posts add 40 rows plus a footer, so 41 rows are inserted from 41.
     */
    private void appendPostList(List<Post> postList, boolean hasMore, boolean isRequestError) {
        // notifyIndex is the row count after the old footer is stripped, and new rows are
        // inserted from there.
        int notifyIndex = 0;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                notifyIndex = mItems.size();
                // Searches from the end and removes only the last footer found.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem oldBottom = mItems.get(i);
                    if (BaseItem.isAnyType(oldBottom, 1002, 1003)) {
                        mItems.remove(i);
                        notifyIndex = mItems.size();
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
        if (postList != null) {
            for (int i = 0; i < postList.size(); i++) {
                Post post = postList.get(i);
                if (post == null) {
                    continue;
                }
                // Unlike showPostList, appended posts are not matched against existing items.
                CommunityPostItem postItem = new CommunityPostItem(1, post, this, userCacheHelper);

                postItem.isOperate = true;
                mItems.add(postItem);
                mItems.add(new BaseItem(1001));
            }
        }
        if (isRequestError) {
            mItems.add(new BaseItem(1003));
        } else if (hasMore) {
            mItems.add(new BaseItem(1002));
        }
        stopFileLoad();
        if (null == mAdapter) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            mAdapter.setItems(mItems);
            mAdapter.setOnOperateListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            // Only the new tail is announced; the footer removal above was already notified.
            mAdapter.notifyItemRangeInserted(notifyIndex, mItems.size() - notifyIndex);
        }
    }

    /**
     * States 0, 1 and 3 remove the post row, its divider and its entry in CommunityMgr's operator
     * list; state 2 only updates the row's cid. The same values 0, 1 and 3 are the third argument
     * to requestOptUpdatePost in confirmRecommendLevel, confirmUnallow and confirmSensitive.
     */
    private void onPostOperated(int operateState, long pid, long cid) {
        if (mItems == null) return;

        int delIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 1) {
                continue;
            }
            CommunityPostItem postItem = (CommunityPostItem) item;
            if (postItem.pid != pid) {
                continue;
            }
            // Only the first row with this pid is handled, because the loop breaks right after.
            delIndex = i;
            if (operateState == 0
                    || operateState == 1
                    || operateState == 3) {
                mItems.remove(i);
                // This keeps CommunityMgr's operator list the same size as the loaded posts, since
                // onBTMore uses its size as the next start; for example, 40 cached posts minus one
                // gives start 39.
                CommunityMgr.getInstance().removeOperPost(pid);
                if (mAdapter != null) {
                    mAdapter.notifyItemRemoved(i);
                }
            } else if (operateState == 2) {
                postItem.cid = cid;
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(i);
                }
            }
            break;
        }
        if (operateState == 0
                || operateState == 1
                || operateState == 3) {
            // the divider that followed the removed post now sits at its index
            for (int i = 0; i < mItems.size(); i++) {
                // Only a divider at exactly delIndex is removed; when the post was not found,
                // delIndex is -1 and nothing matches.
                BaseItem bottomItem = mItems.get(i);
                if (bottomItem != null && bottomItem.itemType == 1001) {
                    if (delIndex == i) {
                        mItems.remove(i);
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
        // Runs for every state, so removing the last post switches the empty view on.
        checkEmpty();
    }

    /**
     * Returns the same shared instance each time, set up for a 20-post page from start with status
     * 1 and the current identity filter.
     */
    private PostSearchBean buildSearchBean(int start) {
        if (searchBean == null) {
            searchBean = new PostSearchBean();
        }
        searchBean.setCount(20);
        searchBean.setStart(start);
        searchBean.setStatus(1);
        searchBean.setIdentity(identityId);
        return searchBean;
    }

    private List<UserIdentityOpt> getIdentityOpts() {
        // Returned as CommunityMgr holds it; requestIdentityAndShowChooser treats null as not yet
        // loaded.
        List<UserIdentityOpt> names = CommunityMgr.getInstance().getOperUserIDCache();
        return names;
    }

    /**
     * The returned array lines up index for index with the identity list, with "" for null or
     * nameless entries, so dialog positions map back to list entries; a null or empty list returns
     * null.
     */
    private String[] getIdentityNames(List<UserIdentityOpt> userIDItems) {
        if (userIDItems == null || userIDItems.isEmpty()) {
            return null;
        }
        String[] identityName = new String[userIDItems.size()];
        for (int i = 0; i < userIDItems.size(); i++) {
            UserIdentityOpt useIDItem = userIDItems.get(i);
            if (useIDItem != null && !TextUtils.isEmpty(useIDItem.getName())) {
                identityName[i] = useIDItem.getName();
            } else {
                identityName[i] = "";
            }
        }
        return identityName;
    }

    /**
     * Matches by name and returns the first hit, so duplicate names resolve to the first entry's
     * value; a blank name returns null.
     */
    private Integer findIdentityValueByName(String name) {
        List<UserIdentityOpt> names = getIdentityOpts();
        if (names == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; i < names.size(); i++) {
            UserIdentityOpt item = names.get(i);
            if (item != null && TextUtils.equals(name, item.getName())) {
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * The types are paired in order with the community_oper_list strings. Types 37 to 39 set a
     * recommend level, 40 rejects, 41 marks sensitive, and 1 falls to the default case and does
     * nothing.
     */
    private void showOperateListDialog(final long pid, final long cid, final long uid) {
        String[] types = getResources().getStringArray(R.array.community_oper_list);
        ListDialogConfig config = new ListDialogConfig.Builder().
                withTitle(getString(R.string.str_prompt)).
                withCanCancel(true).
                withTypes(38,
                        37,
                        39,
                        40,
                        41,
                        1).
                withValues(types).build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 37:
                    case 38:
                    case 39:
                        confirmRecommendLevel(pid, uid, type);
                        break;

                    case 40:
                        confirmUnallow(pid, uid);
                        break;

                    case 41:
                        confirmSensitive(pid, uid);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Preselects the current identity, falling back to the first entry when it is not found; a
     * pick sets identityId and reloads the first page.
     */
    private void showIdentityDialog() {
        final String[] names = getIdentityNames(getIdentityOpts());
        if (names == null || names.length == 0) {
            return;
        }
        int index = findIdentityIndex(identityId);
        if (index < 0 || index >= names.length) {
            index = 0;
        }
        DWDialog.showSingleChoiceDialog(this, R.string.str_return_choose,
                names, index, true,
                new DWDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which < 0 || which >= names.length) {
                            return;
                        }
                        // The value is looked up again by the chosen name, not by index, so
                        // duplicate names resolve to the first match.
                        identityId = findIdentityValueByName(names[which]);
                        updateProgressAndUpdateBar(false, true);
                        PostSearchBean bean = buildSearchBean(0);
                        CommunityMgr.getInstance().requestOptPostList(bean, true);
                    }
                });
    }

    /**
     * A null identity matches an entry whose value is null; the result is -1 when there is no
     * cache or no match.
     */
    private int findIdentityIndex(Integer identity) {
        List<UserIdentityOpt> names = getIdentityOpts();
        if (names == null) {
            return -1;
        }
        for (int i = 0; i < names.size(); i++) {
            UserIdentityOpt item = names.get(i);
            if (item != null) {
                if (identity == null && item.getValue() == null) {
                    return i;
                } else if (identity != null && identity.equals(item.getValue())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void requestIdentityAndShowChooser() {
        List<UserIdentityOpt> names = getIdentityOpts();
        // A null cache means the identity list has not arrived yet, so it is fetched and the
        // chooser opens from the message handler. An empty but non-null cache goes straight to
        // showIdentityDialog, which returns without a dialog.
        if (names == null) {
            showBTWaittingDialog();
            waitingIdentity = true;
            CommunityMgr.getInstance().requestUserIdentityList();
        } else {
            showIdentityDialog();
        }
    }

    /**
     * Type 38 maps to level 2, 37 to level 1 and 39 to level 0, and the prompt text follows the
     * same mapping. The post is sent with status 0 and no waiting dialog, although the update
     * handler hides one anyway.
     */
    private void confirmRecommendLevel(final long pid, final long uid, final int type) {
        int strResId = 0;
        if (type == 38) {
            strResId = R.string.community_oper_recommend_level_2;
        } else if (type == 37) {
            strResId = R.string.community_oper_recommend_level_1;
        } else {
            strResId = R.string.community_oper_recommend_level_0;
        }
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                strResId, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post post = new Post();
                        post.setStatus(0);
                        post.setId(pid);
                        post.setUid(uid);
                        int level = 0;
                        if (type == 38) {
                            level = 2;
                        } else if (type == 37) {
                            level = 1;
                        } else if (type != 39) {
                            level = -1;
                        }
                        post.setContentLevel(level);
                        List<Post> posts = new ArrayList<>();
                        posts.add(post);
                        CommunityMgr.getInstance().requestOptUpdatePost(posts, pid, 0, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Sends the post with status 6 and third argument 3, which onPostOperated treats as a removal.
     */
    private void confirmSensitive(final long pid, final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_oper_sensitive, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post post = new Post();
                        post.setId(pid);
                        post.setUid(uid);
                        post.setStatus(6);
                        List<Post> posts = new ArrayList<>();
                        posts.add(post);
                        showBTWaittingDialog();
                        CommunityMgr.getInstance().requestOptUpdatePost(posts, pid, 3, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Sends the post with status 2 and third argument 1, so on success the row is removed.
     */
    private void confirmUnallow(final long pid, final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_oper_unallow, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post post = new Post();
                        post.setId(pid);
                        post.setUid(uid);
                        post.setStatus(2);
                        List<Post> posts = new ArrayList<>();
                        posts.add(post);
                        showBTWaittingDialog();
                        CommunityMgr.getInstance().requestOptUpdatePost(posts, pid, 1, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Rejects every post item currently loaded, dividers and footers excluded, in one request with
     * pid 0. On success the update handler reloads the first page because unallowingAll is set;
     * with no items, nothing is sent.
     */
    private void confirmUnallowAll() {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.community_oper_comfirm_unallow_all, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mItems != null && !mItems.isEmpty()) {
                            List<Post> posts = new ArrayList<>(mItems.size());
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem item = mItems.get(i);
                                if (item instanceof CommunityPostItem) {
                                    CommunityPostItem postItem = (CommunityPostItem) item;
                                    Post post = new Post();
                                    //未过的帖子置为未通过
                                    post.setUid(postItem.uid);
                                    post.setId(postItem.pid);
                                    post.setStatus(2);
                                    posts.add(post);
                                }
                            }
                            // The flag is set before the request, so it is already in place when
                            // the response arrives.
                            unallowingAll = true;
                            showBTWaittingDialog();
                            CommunityMgr.getInstance().requestOptUpdatePost(posts, 0, 1, 0);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * isGetFinish blocks a second load while one is in flight, and the returned id lets the list
     * handler treat the response as an append.
     */
    @Override
    public void onBTMore() {
        super.onBTMore();
        if (isGetFinish) {
            isGetFinish = false;
            List<Post> posts = CommunityMgr.getInstance().getOperList();
            // The start offset is the count of posts CommunityMgr holds for the operator list; for
            // example, 40 cached posts request start 40.
            int count =posts != null ? posts.size() : 0;
            PostSearchBean bean = buildSearchBean(count);
            mMoreRequestId = CommunityMgr.getInstance().requestOptPostList(bean, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A refresh is not given mMoreRequestId, so its response replaces the list through
        // showPostList.
        super.onDoRefresh(view);
        if (isGetFinish) {
            isGetFinish = false;
            PostSearchBean bean = buildSearchBean(0);
            CommunityMgr.getInstance().requestOptPostList(bean, true);
        }
    }

    @Override
    protected void checkEmpty() {
        // The list counts as empty when only title and divider items remain; this empty view is
        // not clickable, unlike the one for a failed first load.
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void setEmptyVisible(boolean isEmpty, boolean isClickable, String btnTxt) {
        // btnTxt is ignored here, and both text arguments are passed as null.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, isEmpty, isClickable,
                null, null);
    }

    @Override
    public void onDestroy() {
        // The operator list and identity cache are cleared, so the next instance fetches both
        // again and the chooser waits on a null cache.
        super.onDestroy();
        CommunityMgr.getInstance().clearOperList();
        CommunityMgr.getInstance().clearOperUserIDCache();
    }

    @Override
    protected void back() {
        finish();
    }


}
