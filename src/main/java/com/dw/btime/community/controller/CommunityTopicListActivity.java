/*
 * Shows the list of posts a user has collected, for the uid passed in the intent, using the
 * adapter, item list and paging fields such as mStartId, mMoreRequestId and isGetFinish inherited
 * from CommunityDetailBaseActivity. onCreate requests the first page through CommunityMgr, and the
 * reply arrives as the "/community/collected/post/get" message. That reply either replaces the
 * list or appends a page, depending on whether its requestId matches mMoreRequestId. Other
 * registered messages keep comment and reply counts in step. Pull-to-refresh and load-more send a
 * new request only when isGetFinish is true, and clear it first.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.ItemDataListRes;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;

import java.util.HashMap;
import java.util.List;

/**
 * 个人收藏帖子列表
 */
public class CommunityTopicListActivity extends CommunityDetailBaseActivity {
    /**
     * The uid is read back in onCreate, with 0 as the default.
     */
    public static Intent buildIntent(Context context, long uid){
        Intent intent = new Intent(context, CommunityTopicListActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected boolean needFollowBtn() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00ff0000);
        setContentView(R.layout.community_fresh_post_list);
        // A missing extra gives uid 0; replies to the collected-posts request are matched against
        // this value.
        mUid = getIntent().getLongExtra("uid", 0);
        initTitleBar();
        // Start id 0 requests the first page.
        CommunityMgr.getInstance().requestUserCollectPost(mUid, 0);
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_own_collect);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        mParent = findViewById(R.id.root);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = findViewById(R.id.update_bar);
        updateProgressAndUpdateBar(false, true);
        mRecyclerView = (RecyclerListView) findViewById(R.id.recycler_list);
        initRecyclerView();
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder itemHolder, int position) {
                // Clicks are ignored when there is no adapter or the position is out of range.
                if (mAdapter == null) {
                    return;
                }
                if (position < 0 || position >= mAdapter.getItemCount()) {
                    return;
                }
                BaseItem item = mAdapter.getItem(position);
                // Item types 1, 2 and 3 are cast to CommunityPostItem; the click is logged with
                // the item's track info and the post detail opens by pid. Type 1003 loads the next
                // page, but only when the network is available; otherwise a toast is shown.
                if (item != null && BaseItem.isAnyType(item, 1, 3, 2)) {
                    CommunityPostItem postItem = (CommunityPostItem)item;
                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", postItem.logTrackInfoV2);
                    toPostDetail(postItem.pid);
                } else if (item != null && item.itemType == 1003) {
                    if (DWNetWorkUtils.networkIsAvailable(CommunityTopicListActivity.this)) {
                        onBTMore();
                    } else {
                        ToastUtils.show(CommunityTopicListActivity.this, R.string.err_network_unvaliable);
                    }
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each comment and reply message carries the post id, and counts change only when
        // isMessageOK passes. The comment-delete handler also passes reply_num, default 0, to
        // updateCommentNum.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(postId, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                int deletedNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(postId, deletedNum, false);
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
        registerMessageReceiver("/community/collected/post/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = 0;
                long uid = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    uid = bundle.getLong("uid", 0);
                }
                // Replies for another uid are ignored. A missing bundle leaves uid 0, which
                // matches only when mUid is also 0.
                if (uid == mUid) {
                    updateProgressAndUpdateBar(true, false);
                    // A reply counts as a load-more page only if mMoreRequestId is nonzero and
                    // equals its requestId; any other reply is a full refresh that replaces the
                    // list.
                    boolean more = mMoreRequestId != 0 && mMoreRequestId == requestId;
                    List<MItemData> list = null;
                    if (isMessageOK(msg)) {
                        ItemDataListRes res = (ItemDataListRes) msg.obj;
                        if (res != null) {
                            ItemDataList idl = res.getDataList();
                            if (idl != null) {
                                mStartId = V.tl(idl.getStartId(), -1000L);
                                list = idl.getList();
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(idl.getUserInfos());
                                }
                            }
                            if (more) {
                                // More pages are expected only when this page has at least 20
                                // items and mStartId is not -1000. For example, 20 items with
                                // start id 57 keeps load-more on, while 12 items turns it off.
                                boolean hasMore = list != null && list.size() >= 20
                                        && mStartId != -1000L;
                                onMorePostList(list, hasMore, false);
                            } else {
                                updatePostList(list);
                            }
                        }
                    } else {
                        // On failure a load-more is closed with its error flag set; a failed
                        // refresh shows the no-network empty view only if no items are listed yet.
                        if (more) {
                            onMorePostList(null, false, true);
                        } else {
                            if (ArrayUtils.isEmpty(mItems)) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty URLs are ignored; otherwise the link opens through onQbb6Click and is logged as a
     * Click with itemType compostLink and itemId 2.
     */
    @Override
    public void onItemArticleClick(final String articleUrl, String logTrack) {
        if (!TextUtils.isEmpty(articleUrl)) {
            onQbb6Click(articleUrl);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("itemType", "compostLink");
            ext.put("itemId", "2");
            addLog("Click", logTrack, ext);
        }
    }

    /**
     * With fileData present the playVideo overload taking local and fileData is used; otherwise
     * the FileItem overload. Either way the click is logged as Click_Video with itemId 3.
     */
    @Override
    public void onItemVideoClick(FileItem fileItem, String logTrack) {
        if (fileItem != null) {
            if (fileItem.fileData != null) {
                PlayVideoUtils.playVideo(this, 0, 0,
                        fileItem.local, fileItem.fileData, false, false, false, this);
            } else {
                PlayVideoUtils.playVideo(this, fileItem);
            }
            HashMap<String, String> ext = new HashMap<>();
            ext.put("itemType", "compostLink");
            ext.put("itemId", "3");
            addLog("Click_Video", logTrack, ext);
        }
    }

    /**
     * Un-collecting a post removes it from this list, which holds only collected posts.
     */
    @Override
    protected void deleteByUnCollect(long id) {
        updateAfterDelete(id);
    }

    /**
     * When only the title divider item is left, the list counts as empty and shows the
     * no-collection tip without the network flag.
     */
    @Override
    protected void checkEmpty() {
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_community_no_collect_tip));
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean noNetwork, String emptyText) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, noNetwork, emptyText, null);
    }

    /**
     * A refresh starts again from start id 0 and, like load-more, runs only when isGetFinish is
     * true.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (isGetFinish) {
            isGetFinish = false;
            CommunityMgr.getInstance().requestUserCollectPost(mUid, 0);
        }
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        if (isGetFinish) {
            isGetFinish = false;
            // The request id is kept so the reply handler can tell this page apart from a refresh.
            int requestId = CommunityMgr.getInstance().requestUserCollectPost(mUid, mStartId);
            mMoreRequestId = requestId;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; for REQUEST_CODE_TO_NAME_FIXED, fixAction 1 opens
        // CommunityNewTopicActivity in comment mode for the returned post id. Missing data leaves
        // fixAction at -1, so nothing opens.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED: {
                int fixAction = -1;
                long postId = 0;
                if (data != null) {
                    fixAction = data.getIntExtra("from_community_fix_action", -1);
                    postId = data.getLongExtra("id", 0);
                }
                if (fixAction == 1) {
                    Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                    intent.putExtra("community_from_comment", true);
                    intent.putExtra("community_post_id", postId);
                    startActivity(intent);
                }

            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached from the list and dropped when the activity is destroyed.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }
    }

    @Override
    public String getPageName() {
        return "Community_Collection_List";
    }
}
