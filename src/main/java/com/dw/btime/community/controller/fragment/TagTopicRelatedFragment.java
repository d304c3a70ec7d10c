/*
 * Shows one category tab of a post-tag detail screen as a recycler list. Each server entry of type
 * 12 becomes a tag header, that tag's posts and a view-more row, and a trailing load-more row is
 * added while the server still returns paging cursors. onRefresh and onBTMore send the same
 * category request through CommunityMgr and keep its id in requestId, which also acts as a busy
 * flag, so only one request is pending at a time. The list-get receiver accepts only its own reply
 * and uses the refreshing flag to choose between replaceItems and appendItems. Other receivers
 * update like, comment and reply counts on post rows already shown.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.TagTopicRelatedAdapter;
import com.dw.btime.community.adapter.holder.RelatedDetailViewHolder;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.TopicRelatedTagItem;
import com.dw.btime.community.item.TopicRelatedViewMoreItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item-click and bottom load-more listener. The rows live in items, which the
 * update methods below change in place before calling notifyDataSetChanged on the adapter.
 */
public class TagTopicRelatedFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener, IPostTagFragment{
    //分类id
    private long categoryId = -1;
    //分类下标
    private int position;

    /**
     * Read from the "tid" argument in onActivityCreated. It is -1 when that key is missing and
     * stays 0 when there is no arguments bundle at all.
     */
    private long tagId;
    /**
     * Id of the pending request, or 0 when idle. onRefresh and onBTMore set it, the matching reply
     * clears it, and onDestroy cancels it; while it is nonzero, new requests are refused.
     */
    private int requestId = 0;
    /**
     * True when the pending request is a pull refresh. The list-get reply then stops the host
     * animation and replaces rows instead of appending them.
     */
    private boolean refreshing ;

    //分页参数,由服务器返回
    private long startId = -1;
    /**
     * Together with startId and listId, this cursor is copied from each reply page, with -1 when
     * the reply omits it. onRefresh resets all three to 0, and a load-more row is added only while
     * at least one of them is >= 0.
     */
    private int startIdx = -1;
    private long listId = -1;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    private View emptyView;
    private TagTopicRelatedAdapter adapter;
    private List<BaseItem> items;
    /**
     * True when onCreateView hands back the existing rootView. onViewCreated and onActivityCreated
     * then skip all setup, so the existing list, adapter and rows are kept.
     */
    private boolean rootViewReused;

    /**
     * Receives the user infos from every reply page and is passed to each CommunityPostItem as it
     * is built.
     */
    private CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();

    /**
     * onActivityCreated reads the arguments back under the same keys. position must be >= 0, or
     * isCurrentRequest rejects every reply for this instance.
     */
    public static TagTopicRelatedFragment newInstance(long tagId, long categoryId, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("tid", tagId);
        bundle.putLong("cid", categoryId);
        bundle.putInt("position", position);
        TagTopicRelatedFragment f = new TagTopicRelatedFragment();
        f.setArguments(bundle);
        return f;
    }
    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A retained rootView is returned unchanged and flagged, so the later lifecycle callbacks
        // do not rebind views or rebuild the adapter.
        if (rootView == null) {
            rootViewReused = false;
            view = inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        }else {
            rootViewReused = true;
            view = rootView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!rootViewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            // Created here, before onActivityCreated, because the adapter built there is given
            // this same list.
            items = new ArrayList<>();
            listView.setLoadMoreListener(this);
            // Gives both overlays a touch listener that returns true, so touches on them are
            // consumed and do not reach the list below.
            DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
            DWViewUtils.setOnTouchListenerReturnTrue(loadingView);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!rootViewReused) {
            // Without a bundle the fields keep their defaults: tagId 0, categoryId -1 and position
            // 0.
            if (getArguments()!=null){
                tagId = getArguments().getLong("tid", -1);
                categoryId = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }
            adapter = new TagTopicRelatedAdapter(
                    getPageNameWithId()
                    ,listView
                    ,tagId
                    ,categoryId);
            adapter.setItems(items);
            // Avatar taps open that user's community page. Content-text taps open the post detail
            // with the same extra key that onItemClick uses for post rows.
            adapter.setOnChildClickListener(new RelatedDetailViewHolder.OnRelatedChildClickListener() {
                @Override
                public void onAvatarClick(long uid) {
                    // getContext returns null once the fragment is detached, so the tap is dropped
                    // in that case.
                    Context context = getContext();
                    if (context != null){
                        Intent intent = MyCommunityActivity.buildIntent(context, uid);
                        startActivity(intent);
                    }
                }
                @Override
                public void onContentTextClick(long pid) {
                    Context context = getContext();
                    if (context != null){
                        Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                        intent.putExtra("community_post_id", pid);
                        startActivity(intent);
                    }
                }
            });
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A nonzero id means a reply is still pending; cancelling it stops the request from being
        // handled after destruction.
        if (requestId != 0) {
            CommunityMgr.getInstance().cancelRequest(requestId);
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // One receiver serves both refresh and load more. The refreshing flag set by the sender
        // decides which branch runs.
        registerMessageReceiver("/community/post/tag/category/item/list/get",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bn = message.getData();
                int reqId = bn.getInt("requestId", 0);
                long cid = bn.getLong("cid");
                int position = bn.getInt("position", -1);
                // Several instances may listen on this path. A reply counts only if its request
                // id, cid and position all match this instance and the id is still the pending
                // one.
                if (!isCurrentRequest(reqId, cid, position)) {
                    return;
                }
                // The id is cleared before the result is checked, so a new refresh or load more
                // can start even after a failed reply.
                requestId = 0;
                // The host's refresh animation is stopped for every refresh reply, whether it
                // succeeded or failed.
                if (refreshing) {
                    stopHostRefreshAnimation();
                }
                if (isMessageOK(message)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) message.obj;
                    if (refreshing){
                        if (res != null){
                            DWViewUtils.setViewGone(loadingView);
                            List<PostTagCategory> categories = res.getList();
                            if (ArrayUtils.isNotEmpty(categories)){
                                // Only the first category in the reply is read, and only when its
                                // type is 1 and its item list is non-empty; otherwise control
                                // falls through to the empty case below.
                                PostTagCategory category = categories.get(0);
                                if (category != null
                                        && V.ti(category.getType()) == 1){
                                    ItemDataList itemDataList = category.getItemDataList();
                                    if (itemDataList != null
                                            && ArrayUtils.isNotEmpty(itemDataList.getList())){
                                        replaceItems(itemDataList);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the refresh reply has no usable rows; the old rows are cleared.
                        replaceItems(null);
                    }else{
                        if (res != null){
                            List<PostTagCategory> categories = res.getList();
                            if (ArrayUtils.isNotEmpty(categories)){
                                PostTagCategory category = categories.get(0);
                                if (category != null
                                        && V.ti(category.getType()) == 1){
                                    ItemDataList itemDataList = category.getItemDataList();
                                    if (itemDataList != null
                                            && ArrayUtils.isNotEmpty(itemDataList.getList())){
                                        appendItems(itemDataList);
                                        return;
                                    }
                                }
                            }
                        }
                        // A load-more reply with no usable rows still removes the trailing
                        // load-more row, which ends paging.
                        appendItems(null);
                    }
                } else {
                    // A failed load more shows nothing. A failed refresh hides the loading view
                    // and shows the empty view and an error, but leaves the old rows in items.
                    if (refreshing) {
                        DWViewUtils.setViewGone(loadingView);
                        DWViewUtils.setEmptyViewVisible(emptyView,getContext(),true,true);
                        ConfigCommonUtils.showError(getContext(), getErrorInfo(message));
                    }
                }
            }
        });

        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long pid = 0;
                boolean isLiked = false;
                boolean isValid = false;
                Bundle bd = message.getData();
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0);
                    isLiked = bd.getBoolean("community_post_like", false);
                }

                if (isMessageOK(message)) {
                    isValid = true;
                } else {
                    // On failure the requested state is flipped back, so the row returns to its
                    // state before the tap and the count does not change.
                    isLiked = !isLiked;
                    // Error codes are examined only while the fragment is visible. A hidden
                    // fragment just reverts the row, with no error shown, and the two special
                    // codes below are not checked.
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(getContext(), message.arg1);
                        } else if (16005 == message.arg1) {
                            isLiked = true;
                            isValid = true;
                        } else if (16006 == message.arg1) {
                            isLiked = false;
                            isValid = true;
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(message));
                        }
                    }
                }
                // The row is updated even on failure, so its zaning flag is always cleared.
                updateLikeState(pid, isLiked, isValid);
            }
        });

        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                long pid = bd.getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateCommentCount(pid, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                long pid = bd.getLong("community_post_id", 0);
                // The reply_num sent with the deleted comment is subtracted from the post's
                // replyNum, together with one comment.
                int reply_num = bd.getInt("reply_num", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateCommentCount(pid, reply_num, false);
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                long pid = bd.getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateReplyCount(pid, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bd = message.getData();
                long pid = bd.getLong("community_post_id", 0);
                if (BaseFragment.isMessageOK(message)) {
                    updateReplyCount(pid, false);
                }
            }
        });
    }

    /**
     * Does nothing when the context is not a PostTagHostActivity.
     */
    private void stopHostRefreshAnimation() {
        PostTagHostActivity activity = getHostActivity();
        if (activity != null) {
            activity.stopRefreshAnimation();
        }
    }
    private boolean isCurrentRequest(int requestId, long cid, int position) {
        // The position >= 0 test matters because a reply with no position reads as -1. Without it,
        // an instance whose own position argument was -1 would match such a reply.
        if (requestId != 0 && requestId == this.requestId && cid == this.categoryId && position == this.position && position >= 0) {
            return true;
        }
        return false;
    }
    @Override
    public void onUpMore() {

    }
    @Override
    public void onBTMore() {
        // Skipped while any request is pending, so a load more never overlaps a refresh. It sends
        // the cursors stored from the last reply.
        if (requestId == 0) {
            refreshing = false;
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(
                    tagId,
                    categoryId,
                    position,
                    startId,
                    startIdx,
                    listId);
        }
    }
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Guards against a click position that is stale after items changed.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item == null) {
            return;
        }
        // Item types match the constructors in replaceItems and appendItems: 0 is a tag header, 1
        // a post and 2 view more. The load-more row (3) and any other type are ignored.
        switch (item.itemType) {
            case 0:
                TopicRelatedTagItem categoryItem = (TopicRelatedTagItem) item;
                onQbb6Click(categoryItem.url);
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",categoryItem.logTrackInfoV2);
                break;
            case 1:
                CommunityPostItem postItem = (CommunityPostItem) item;
                Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                intent.putExtra("community_post_id", postItem.pid);
                startActivity(intent);
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",postItem.logTrackInfoV2);
                break;
            case 2:
                TopicRelatedViewMoreItem moreItem = (TopicRelatedViewMoreItem) item;
                // The view-more row navigates only when its url is non-empty, but the click is
                // logged either way.
                if (!TextUtils.isEmpty(moreItem.url)) {
                    onQbb6Click(moreItem.url);
                }
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_More",moreItem.logTrackInfoV2);
                break;
            default:
                break;
        }
    }
    @Override
    public String getPageNameWithId() {
        // Uses the host activity's page name when there is one, so rows and click logs share it;
        // otherwise falls back to the base name.
        PostTagHostActivity activity = getHostActivity();
        if (activity != null){
            return activity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }
    @Override
    public boolean onRefresh() {
        // Returns false when a request is already pending, telling the caller no refresh started.
        // Otherwise it resets the three cursors to 0 to fetch the first page.
        if (requestId == 0) {
            refreshing = true;
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(
                    tagId,
                    categoryId,
                    position,
                    startId,
                    startIdx,
                    listId);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void showLoadingView() {
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    /**
     * Rebuilds items from a refresh page. With null it leaves the list empty, keeps the cursors
     * set by onRefresh, adds no load-more row and shows the empty view.
     */
    private void replaceItems(ItemDataList list){
        if (items != null){
            items.clear();
        }
        List<MItemData> itemData = null;
        if (list != null){
            if (userCacheHelper != null) {
                userCacheHelper.addUserCache(list.getUserInfos());
            }
            // Missing cursors become -1. For example, a reply carrying only startIdx 20 gives
            // startId -1, startIdx 20 and listId -1, which still counts as having more pages.
            startId = V.tl(list.getStartId(), -1);
            startIdx = V.ti(list.getStartIdx(), -1);
            listId = V.tl(list.getListId(), -1);
            itemData = list.getList();
            if (ArrayUtils.isNotEmpty(itemData)){
                for (int i = 0; i < itemData.size(); i++) {
                    MItemData mItemData = itemData.get(i);
                    // Entries need type 12 and non-empty JSON data. Each one that parses expands
                    // to a header, its non-null posts and a view-more row, so a tag with 3 posts
                    // adds 5 rows.
                    if (mItemData != null
                            && !TextUtils.isEmpty(mItemData.getData())
                            && V.ti(mItemData.getType()) == 12){
                        PostTagDetailSimple data = GsonUtil.convertJsonToObj(mItemData.getData(),PostTagDetailSimple.class);
                        if (data != null){
                            TopicRelatedTagItem tagItem = new TopicRelatedTagItem(0,data);
                            // Only the first header of a fresh list hides its top divider.
                            if (items.isEmpty()){
                                tagItem.ignoreTopDivider = true;
                            }
                            items.add(tagItem);
                            if (ArrayUtils.isNotEmpty(data.getPosts())){
                                for (int j = 0; j < data.getPosts().size(); j++) {
                                    Post post = data.getPosts().get(j);
                                    if (post != null){
                                      BaseItem itemx = new CommunityPostItem(1,post,getContext(),userCacheHelper);
                                      items.add(itemx);
                                    }
                                }
                            }
                            items.add(new TopicRelatedViewMoreItem(2,data));
                        }

                    }
                }
            }
        }
        // The load-more row needs a cursor >= 0, a non-empty page and at least one built row.
        // Because items was cleared above, a page whose entries are all skipped ends paging.
        if ((startId >= 0 || startIdx >= 0 || listId >= 0)
                &&
                ArrayUtils.isNotEmpty(itemData)
                &&
                ArrayUtils.isNotEmpty(items)){
            //加载更多
            items.add(new BaseItem(3));
        }
        DWViewUtils.setViewGone(loadingView);
        // The empty view shows only when no rows were built; the loading view is hidden in every
        // case.
        DWViewUtils.setEmptyViewVisible(emptyView,getContext(),ArrayUtils.isEmpty(this.items),false);
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last load-more row before adding the new page, so that row never ends up between
     * pages.
     */
    private void appendItems(ItemDataList list){
        if (ArrayUtils.isNotEmpty(items)){
            for (int i = items.size() -1; i >=0; i--) {
                if (items.get(i).itemType == 3){
                    items.remove(i);
                    break;
                }
            }
        }
        List<MItemData> itemData;
        if (list != null){
            if (userCacheHelper != null) {
                userCacheHelper.addUserCache(list.getUserInfos());
            }
            startId = V.tl(list.getStartId(), -1);
            startIdx = V.ti(list.getStartIdx(), -1);
            listId = V.tl(list.getListId(), -1);
            itemData = list.getList();
            if (ArrayUtils.isNotEmpty(itemData)){
                for (int i = 0; i < itemData.size(); i++) {
                    MItemData mItemData = itemData.get(i);
                    // Appended headers keep their top divider, because they follow rows already in
                    // the list.
                    if (mItemData != null && V.ti(mItemData.getType()) == 12){
                        PostTagDetailSimple data = GsonUtil.convertJsonToObj(mItemData.getData(),PostTagDetailSimple.class);
                        if (data != null){
                            items.add(new TopicRelatedTagItem(0,data));
                            if (ArrayUtils.isNotEmpty(data.getPosts())){
                                for (int j = 0; j < data.getPosts().size(); j++) {
                                    Post post = data.getPosts().get(j);
                                    if (post != null){
                                        BaseItem itemx = new CommunityPostItem(1,post,getContext(),userCacheHelper);
                                        items.add(itemx);
                                    }
                                }
                            }
                            items.add(new TopicRelatedViewMoreItem(2,data));
                        }
                    }
                }
            }
            // Same rule as in replaceItems, but items here still holds earlier pages. A page with
            // entries that yield no rows therefore still gets a load-more row while a cursor is >=
            // 0.
            if ((startId >= 0 || startIdx >= 0 || listId >= 0)
                    &&
                    ArrayUtils.isNotEmpty(itemData)
                    &&
                    ArrayUtils.isNotEmpty(items)){
                //加载更多
                items.add(new BaseItem(3));
            }
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only the first post row with this pid. likeNum moves only when requestOk; for
     * example, a successful like on a row with likeNum 4 gives isLiked true and likeNum 5.
     */
    private void updateLikeState(long pid, boolean isLike, boolean requestOk){
        boolean flag = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1) {
                    continue;
                }
                if (((CommunityPostItem) item).pid == pid) {
                    flag = true;
                    ((CommunityPostItem)item).isLiked = isLike;
                    ((CommunityPostItem)item).zaning = false;
                    if (requestOk) {
                        if (isLike) {
                            ((CommunityPostItem)item).likeNum++;
                        } else {
                            ((CommunityPostItem)item).likeNum--;
                        }
                    }
                    break;
                }
            }
        }
        // Redraws only when a matching row was found.
        if (flag && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates every post row with this pid and notifies the adapter even when none matched;
     * replyNum is used only when plus is false. For example, deleting a comment with 3 replies
     * from a post with commentNum 2 and replyNum 5 leaves 1 and 2.
     */
    private void updateCommentCount(long pid, int replyNum, boolean plus){
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1) {
                    continue;
                }
                if (((CommunityPostItem) item).pid == pid) {
                    if (plus) {
                        ((CommunityPostItem) item).commentNum++;
                    } else {
                        ((CommunityPostItem) item).commentNum--;
                        if (((CommunityPostItem) item).commentNum < 0) {
                            ((CommunityPostItem) item).commentNum = 0;
                        }
                        ((CommunityPostItem)item).replyNum -= replyNum;
                        if (((CommunityPostItem) item).replyNum < 0) {
                            ((CommunityPostItem) item).replyNum = 0;
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves replyNum by one for each row with this pid, never going below 0.
     */
    private void updateReplyCount(long pid, boolean plus){
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1) {
                    continue;
                }
                if (((CommunityPostItem)item).pid == pid) {
                    if (plus) {
                        ((CommunityPostItem)item).replyNum++;
                    } else {
                        ((CommunityPostItem)item).replyNum--;
                        if (((CommunityPostItem)item).replyNum < 0) {
                            ((CommunityPostItem)item).replyNum = 0;
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type; callers then
     * fall back or do nothing.
     */
    private PostTagHostActivity getHostActivity(){
        PostTagHostActivity activity = null;
        Context context = getContext();
        if (context instanceof PostTagHostActivity){
            activity = (PostTagHostActivity) context;
        }
        return activity;
    }
}
