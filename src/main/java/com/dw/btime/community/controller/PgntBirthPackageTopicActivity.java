/*
 * Shows a paged list of childbirth-package community posts and keeps its comment and reply counts
 * in step with app-wide messages. onCreate asks for the first page of 20 posts. The list-get
 * message handler saves the paging cursor (startId, listId, startIndex). It then either rebuilds
 * the whole list through updatePostListImpl or appends a page through onMorePostListImpl,
 * depending on whether the response's requestId matches mMoreRequestId. In mItems, type 1 rows are
 * posts, each followed by a 1001 divider; 1002 is a load-more footer and 1003 a retry footer.
 * Refresh and load-more only send a request while the inherited isGetFinish flag is set, and they
 * clear it before sending.
 */
package com.dw.btime.community.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityDetailBaseAdapter;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.ChildbirthPackagePostListRes;
import com.dw.btime.dto.community.Post;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PgntBirthPackageTopicActivity extends CommunityDetailBaseActivity{
    /**
     * Paging cursor from the last successful list response, sent back on the next load-more; null
     * together with listId means "start from the first page", as on the first request and after a
     * refresh.
     */
    private Long startId;
    /**
     * A value of -1 makes a page count as the last one, even when it holds a full 20 posts.
     */
    private int startIndex = -1;
    private Long listId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birth_package_topic);
        // The user id comes from the "uid" extra and is 0 when the extra is missing.
        mUid = getIntent().getLongExtra("uid", 0);
        initTitleBar();
        // First page: no cursor, index 0, no list id, page size 20. The reply arrives through the
        // "/pregnant/childbirth/package/post/list/get" receiver registered in
        // onRegisterMessageReceiver.
        CommunityMgr.getInstance().requestBirthPackagePostList(null, 0, null, false, 20);
    }

    private void initTitleBar() {
        TitleBarV1 mTitleBar = (TitleBarV1)findViewById(R.id.title_bar);
        mTitleBar.setTitleText(R.string.birth_package_carefully_choose);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to its first row.
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mParent = findViewById(R.id.root);
        RefreshProgressView progressView = (RefreshProgressView) findViewById(R.id.refresh_progress_view);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshProgressView(progressView);
        progressView.setVisibility(View.VISIBLE);
        mUpdateBar.setNeedRefreshTop(false);
        // Refresh callbacks from the update bar come back to onDoRefresh on this activity.
        mUpdateBar.setRefreshListener(this);
        updateProgressAndUpdateBar(false, true);

        mRecyclerView = (RecyclerListView)findViewById(R.id.recycler_list);
        initRecyclerView();

        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mAdapter == null) {
                    return;
                }
                // Guards against stale positions, for example a click that lands while the
                // adapter's rows are being replaced.
                if (position < 0 || position >= mAdapter.getItemCount()) {
                    return;
                }
                BaseItem item = mAdapter.getItem(position);
                // Post rows log the click with the item's tracking info and then open the post
                // detail.
                if (BaseItem.isType(item, 1)) {
                    CommunityPostItem postItem = (CommunityPostItem)item;
                    AliAnalytics.logCommunityV3(getPageNameWithId(),
                            "Click", postItem.logTrackInfoV2);
                    toPostDetail(postItem.pid);
                } else if (BaseItem.isType(item, 1003)) {
                    // The 1003 retry footer only reloads the next page when the network is
                    // available; otherwise it shows a toast and leaves the list as it is.
                    if (DWNetWorkUtils.networkIsAvailable(PgntBirthPackageTopicActivity.this)) {
                        onBTMore();
                    } else {
                        ToastUtils.show(PgntBirthPackageTopicActivity.this, R.string.err_network_unvaliable);
                    }
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    // An added comment passes 0 and true, while a deletion passes the message's
                    // reply_num and false; updateCommentNum applies the change to the row whose
                    // post id matches.
                    updateCommentNum(postId, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(postId, replyNum, false);
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(postId, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(postId, false);
                }
            }
        });

        // Handles both first-page or refresh responses and load-more responses for this list.
        registerMessageReceiver("/pregnant/childbirth/package/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isMore = false;
                int requestId = 0;
                Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                // The progress state is reset before the result is checked, so it also happens on
                // failure and on a null body.
                updateProgressAndUpdateBar(true, false);
                // A response counts as load-more only when its requestId equals a nonzero
                // mMoreRequestId; any other id, such as a refresh's, rebuilds the list.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }
                if (isMessageOK(msg)) {
                    ChildbirthPackagePostListRes res = (ChildbirthPackagePostListRes)msg.obj;
                    if (null == res) {
                        return;
                    }
                    if (userCacheHelper != null) {
                        userCacheHelper.addUserCache(res.getUsers());
                    }
                    // The cursor is stored before the rows are built, so the next onBTMore
                    // continues from this page.
                    startId = res.getStartId();
                    listId = res.getListId();
                    startIndex = V.ti(res.getStartIndex(), -1);
                    List<Post> posts = res.getPosts();
                    if (isMore) {
                        boolean hasMore = true;
                        // Example: 20 posts with startIndex 40 keep the 1002 footer; 15 posts, or
                        // 20 posts with startIndex -1, end the list with no footer.
                        if (posts == null || posts.size() < 20 || startIndex == -1) {
                            hasMore = false;
                        }
                        onMorePostListImpl(posts, hasMore, false);
                    } else {
                        updatePostListImpl(posts);
                    }
                } else {
                    // On failure, a load-more shows the retry footer, while a failed first load
                    // shows the empty view only when there are no rows to keep.
                    if (isMore) {
                        onMorePostListImpl(null, false, true);
                    } else if (ArrayUtils.isEmpty(mItems)) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Appends one page. It scans mItems from the end, removes the first 1002 or 1003 footer it
     * finds and records the size after that removal as refreshStart. It then appends a post row
     * and a divider for each non-null post, plus a new footer. Example: 41 rows with the footer at
     * index 40 become 40, so refreshStart is 40; 20 posts add 40 rows plus a 1002 footer, giving
     * an inserted range of 40 to 80.
     */
    protected void onMorePostListImpl(final List<Post> posts, boolean loadMore, boolean netWork) {
        int refreshStart = 0;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (BaseItem.isAnyType(mItems.get(i), 1002, 1003)) {
                    mItems.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
            refreshStart = mItems.size();
        }

        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                if (post != null) {
                    CommunityPostItem postItem = new CommunityPostItem(1, post, this, userCacheHelper);
                    mItems.add(postItem);
                    mItems.add(new BaseItem(1001));
                }
            }

        }
        // A failed load (netWork) always gets the retry footer, even if loadMore is true; the
        // load-more footer is added only when the load succeeded and more posts remain.
        if (netWork) {
            mItems.add(new BaseItem(1003));
        } else if (loadMore) {
            mItems.add(new BaseItem(1002));
        }
        if (mAdapter == null) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            mAdapter.setItems(mItems);
            mAdapter.setNeedFollowBtn(true);
            mAdapter.setOnOperateListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Only the rows appended after the old footer was removed are reported as inserted.
            mAdapter.setItems(mItems);
            mAdapter.notifyItemRangeInserted(refreshStart, mItems.size() - refreshStart);
        }
    }

    /**
     * Rebuilds the whole list from a first page. A post whose id matches an existing post row
     * reuses that row: the row is updated in place, so state held on the item carries over, and
     * only new ids get fresh items.
     */
    protected void updatePostListImpl(List<Post> posts) {
        List<BaseItem> items = new ArrayList<>();
        long pid = -1;
        if (posts != null) {
            // The same last-page rule as the load-more path applies: fewer than 20 posts or
            // startIndex -1 means no footer.
            boolean hasMore = posts != null && posts.size() >= 20 && startIndex != -1;
            for(int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                CommunityPostItem postItem = null;
                if (post != null) {
                    if (post.getId() != null) {
                        pid = post.getId();
                    }
                    if (mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                CommunityPostItem pItem = (CommunityPostItem)mItems.get(j);
                                if (pItem.pid == pid) {
                                    pItem.update(post, this, userCacheHelper);
                                    // The matched row is taken out of the old list, so each old
                                    // item can be reused at most once.
                                    mItems.remove(j);
                                    postItem = pItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (postItem == null) {
                        postItem = new CommunityPostItem(1, post, this, userCacheHelper);
                    }
                    // Reused items also get the current single-line height and have isRefresh
                    // cleared, just like new ones.
                    postItem.singleLineHeight = mContentTvSingleHeight;
                    postItem.isRefresh = false;
                    items.add(postItem);
                    items.add(new BaseItem(1001));
                }
            }
            if (hasMore) {
                items.add(new BaseItem(1002));
            }
        }

        // Local rows are added before the leading divider is put at index 0, so that divider
        // always stays the first row.
        addLocalTopic(items);
        mItems = items;
        items.add(0, new BaseItem(1001));
        // checkEmpty runs after mItems points at the rebuilt list, so it inspects the new rows
        // rather than the old ones.
        checkEmpty();
        if (mAdapter == null) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            mAdapter.setItems(mItems);
            mAdapter.setNeedFollowBtn(true);
            mAdapter.setOnOperateListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            // Rows can be reordered, reused or dropped here, so the whole adapter is refreshed
            // rather than a range.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void follow(long uid, long followedBy, String otherTrackInfo) {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("State", String.valueOf(1));
        prop.put("uid", String.valueOf(uid));
        addLog("Follow", otherTrackInfo, prop);
        showBTWaittingDialog();
        CommunityMgr.getInstance().requestUserFollow(followedBy, uid, true);
    }

    @Override
    protected void unfollow(long uid, long followedBy, String otherTrackInfo) {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("State", String.valueOf(0));
        prop.put("uid", String.valueOf(uid));
        addLog("Follow", otherTrackInfo, prop);
        showBTWaittingDialog();
        CommunityMgr.getInstance().requestUserFollow(followedBy, uid, false);
    }

    @Override
    protected void checkEmpty() {
        // The empty view shows whenever isOnlyTitleDivItem holds, for example when only the
        // leading divider is left after a page with no posts.
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void setEmptyVisible(boolean show, boolean needCover, String coverUrl) {
        // The empty view is shown without a cover image or text; coverUrl is not passed on.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, show, needCover, null,
                null);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // The refresh is ignored while another list request is in flight. Otherwise it clears the
        // cursor and asks for the first page again, and the response rebuilds the list because its
        // id is not mMoreRequestId.
        if (isGetFinish) {
            isGetFinish = false;
            startId = null;
            startIndex = -1;
            listId = null;
            CommunityMgr.getInstance().requestBirthPackagePostList(null, 0, null, false, 20);
        }
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        if (isGetFinish) {
            isGetFinish = false;
            // The returned request id is kept so the list handler can tell this page's response
            // apart from a refresh response.
            mMoreRequestId = CommunityMgr.getInstance().requestBirthPackagePostList(startId, startIndex, listId, false, 20);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached from the view and dropped when the activity is destroyed.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            int fixAction = -1;
            long fixId = 0;
            if (data != null) {
                fixAction = data.getIntExtra("from_community_fix_action", -1);
                fixId = data.getLongExtra("id", 0);
            }
            // Fix action 1 opens the new-topic screen in comment mode for the returned post id.
            // That id is 0 when the result carries no data, and in that case fixAction stays -1,
            // so nothing opens.
            if (fixAction == 1) {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", fixId);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void back() {
        // Back only closes this screen; it starts no other activity.
        finish();
    }

    @Override
    public String getPageName() {
        return "Child_Package_Posts";
    }
}
