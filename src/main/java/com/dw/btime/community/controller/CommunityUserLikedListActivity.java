/*
 * Shows the users who liked one community post in a list that supports pull-to-refresh and paging,
 * and opens a user's profile when a user row is tapped. onCreate reads the post id and requests
 * the first page. Replies arrive as "/community/post/like/user/get" messages and are filtered by
 * post id. If the reply's requestId matches the one saved by loadUserLikedPage, appendUsers adds
 * it to the list; otherwise refreshUsers replaces the list. Both paths rebuild mItems, which
 * LikedUserAdapter reads, using item type 0 for users and type 1 for the trailing "more" footer.
 */
package com.dw.btime.community.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.community.LikedUserListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserLikedListActivity extends BTListBaseActivity {

    /**
     * Post whose likers are listed, read from the "community_post_id" extra with 0 as default;
     * replies carrying any other post id are ignored.
     */
    private long postId;
    private LikedUserAdapter adapter;

    /**
     * Pixel sizes from dimension resources, copied onto each avatar item in getView before the
     * image loader runs.
     */
    private int avatarWidth;
    private int avatarHeight;

    // -1000 marks that the server returned no further start id
    private long lastStartId;
    /**
     * One shared footer item of type 1, matching getBTItemMoreType; appendUsers removes it before
     * adding rows, so at most one footer trails the list.
     */
    private BaseItem moreItem = new BaseItem(1);
    /**
     * Request id returned by the latest load-more call, where 0 means none was issued; a reply
     * with this id is appended instead of replacing the list.
     */
    private long pendingRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false;
        Resources res = getResources();
        avatarWidth = res.getDimensionPixelSize(R.dimen.community_user_avatar_width);
        avatarHeight = res.getDimensionPixelSize(R.dimen.community_user_avatar_height);
        Intent intent = getIntent();
        postId = intent.getLongExtra("community_post_id", 0);
        setContentView(R.layout.refresh_list_community);
        initTitleBar();
        // The state becomes non-zero here, so refresh and load-more are blocked until the first
        // reply's handler sets state 0.
        setState(1, false, true, true);
        // Start id 0 asks for the first page; its request id is not stored, so the reply takes the
        // refresh path unless it happens to equal pendingRequestId.
        CommunityMgr.getInstance().requestUserLikedList(postId, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before mItems is cleared, so the list no longer reads the
        // collection that is being emptied.
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        mDestroy = true;
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_zan);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the adapter count because the click can arrive
                // after mItems has changed.
                if(adapter != null && position >= 0 && position < adapter.getCount()){
                    BaseItem baseItem = (BaseItem) adapter.getItem(position);
                    // Only user rows of type 0 open a profile, so taps on the footer do nothing.
                    if(baseItem != null && baseItem.itemType == 0 ){
                        CommunityUserItem userItem = (CommunityUserItem) baseItem;
                        openUserProfile(userItem.uid);
                    }
                }
            }
        });
    }
    
    private void openUserProfile(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(this, uid);
        startActivity(intent);
    }
    
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/like/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long id = 0;
                int requestId = 0;
                Bundle bundle = message.getData();
                if(bundle != null){
                    requestId = bundle.getInt("requestId", 0);
                    id = bundle.getLong("community_post_id", 0);
                }
                // A reply for another post returns here before the state is touched, so this
                // page's own pending request still blocks new ones.
                if(id != postId) return;
                // Every reply for this post, whether it succeeded or failed, returns to state 0 so
                // that the next refresh or load-more can be issued.
                setState(0, false, false, true);
                boolean isAppend = false;
                if(pendingRequestId != 0 && pendingRequestId == requestId)
                    isAppend = true;
                if(BaseActivity.isMessageOK(message)){
                    LikedUserListRes res = (LikedUserListRes) message.obj;
                    boolean hasMore = false;
                    if(res != null){
                        // A null start id is stored as -1000, which turns off hasMore on both the
                        // append and the refresh path.
                        if(res.getStartId() != null)
                            lastStartId = res.getStartId();
                        else
                            lastStartId = -1000L;

                        List<User> list = res.getList();
                        // For example, 20 users with start id 57 give a footer, while 19 users, or
                        // 20 users with a null start id, give none. On the refresh path,
                        // refreshUsers recomputes this from the same lastStartId.
                        if(isAppend && list != null && list.size() >= 20
                                && lastStartId != -1000L)
                            hasMore = true;
                        if(isAppend)
                            appendUsers(list, hasMore);
                        else
                            refreshUsers(list);
                    }
                }else{
                    // On failure with nothing shown, the empty view appears. With rows shown and a
                    // load-more pending, appendUsers(null, false) only strips the footer, so its
                    // spinner row disappears.
                    if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true, true, null);
                    }else {
                        if(isAppend)
                            appendUsers(null, false);
                    }
                }
            }
        });
    }
    
    /**
     * Scans from the end and removes the first footer found, adds one item per non-null user keyed
     * by uid (0 when uid is null), then adds the footer again if more pages exist. Unlike
     * refreshUsers, it neither reuses existing items nor sets isBottom.
     */
    private void appendUsers(List<User> users, boolean hasMore) {
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }else {
            for(int i = mItems.size() - 1; i >= 0; i--){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1){
                    mItems.remove(i);
                    break;
                }
            }
        }
        if(users != null){
            for(int i = 0; i < users.size(); i++){
                User user = users.get(i);
                if(user != null){
                    long uid = 0;
                    if(user.getUid() != null)
                        uid = user.getUid();
                    CommunityUserItem userItem = new CommunityUserItem(0, user, BaseItem.createKey(uid));
                    mItems.add(userItem);
                }
            }
        }
        // The footer is added last, so it always stays below the rows just appended.
        if(hasMore)
            mItems.add(moreItem);
        stopFileLoad();
        // The adapter is created lazily on the first result; after that, only a data-change
        // notification is needed.
        if(adapter == null){
            adapter = new LikedUserAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh list, reusing the old item of any user whose uid matches and updating it from
     * the new User. Every unmatched item is dropped, because mItems is replaced by newList.
     */
    private void refreshUsers(List<User> users){
        CommunityUserItem userItem;
        List<BaseItem> newList = new ArrayList<BaseItem>();
        if(users != null){
            boolean hasMore = false;
            // Uses the lastStartId that the message handler stored just before this call, with the
            // same 20-user page rule as the append path.
            if(users.size() >= 20 && lastStartId != -1000L){
                hasMore = true;
            }
            long uid = 0;
            for(int i = 0; i < users.size(); i++){
                User user = users.get(i);
                if(user != null){
                    if(user.getUid() != null)
                        uid = user.getUid();
                    userItem = null;
                    // reuse an existing item for the same user
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem item = mItems.get(j);
                            if(item != null && item.itemType == 0){
                                CommunityUserItem item1 = (CommunityUserItem) item;
                                if(item1.uid == uid){
                                    userItem = item1;
                                    userItem.update(user);
                                    // The matched item is taken out of the old list, so a second
                                    // row with the same uid in one reply gets a new item and
                                    // cannot share the first one.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(userItem == null)
                        userItem = new CommunityUserItem(0, user, BaseItem.createKey(uid));
                    // isBottom is true only for the last user row of this refresh, for example
                    // index 19 of 20.
                    if(i != users.size() - 1)
                        userItem.isBottom = false;
                    else
                        userItem.isBottom = true;
                    newList.add(userItem);
                }
            }
            if(hasMore){
                newList.add(moreItem);
            }
        }
        // A null user list leaves newList empty, so the empty view is shown.
        mItems = newList;
        if(mItems == null || mItems.isEmpty()){
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }
        if(adapter == null){
            adapter = new LikedUserAdapter();
            mListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private void back() {
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh runs only from the idle state 0. State 2 then blocks load-more until the reply
        // resets it.
        if(mState == 0){
            CommunityMgr.getInstance().requestUserLikedList(postId, 0);
            setState(2, false, false, true);
        }
    }

    @Override
    public void onBTMore() {
        // The start id from the last reply serves as the cursor for the next page.
        loadUserLikedPage(lastStartId);
    }

    private void loadUserLikedPage(long startId){
        if(mState == 0){
            // The request id is saved so that the handler can tell this page's reply from a
            // refresh reply and append it.
            setState(3, false, false, true);
            pendingRequestId = CommunityMgr.getInstance().requestUserLikedList(postId, startId);
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    @Override
    public String getPageName() {
        return "Community_Like_User_List";
    }

    class LikedUserAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null mItems, as after onDestroy, reports zero rows instead of failing.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if(mItems != null && position >= 0 && position < mItems.size()){
                item = mItems.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The type is read straight from the item, so a recycled view passed to getView always
         * comes from a row of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // The count covers types 0 to 2, the three values that getView inflates layouts for.
            return 3;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if(baseItem == null) return null;
            // Views are inflated and given a holder only when no recycled view is passed; recycled
            // views keep their holder in the tag.
            if(v == null){
                if(baseItem.itemType == 0) {
                    v = LayoutInflater.from(CommunityUserLikedListActivity.this).inflate(R.layout.community_user_liked_item, parent, false);
                    UserItemHolder holder = new UserItemHolder();
                    holder.nameView = (MonitorTextView) v.findViewById(R.id.name_tv);
                    holder.lineView = (ImageView) v.findViewById(R.id.line);
                    holder.avatarView = (ImageView) v.findViewById(R.id.user_avatar);
                    v.setTag(holder);
                }else if(baseItem.itemType == 2){
                    v =  LayoutInflater.from(CommunityUserLikedListActivity.this).inflate(R.layout.community_user_like_div, parent, false);
                }else if(baseItem.itemType == 1) {
                    v = LayoutInflater.from(CommunityUserLikedListActivity.this).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if(v != null){
                if(baseItem.itemType == 0) {
                    CommunityUserItem userItem = (CommunityUserItem) baseItem;
                    UserItemHolder holder = (UserItemHolder) v.getTag();
                    if (holder != null) {
                        // An empty display name clears the text so that a recycled row does not
                        // show the previous user's name.
                        if(!TextUtils.isEmpty(userItem.displayName))
                            holder.nameView.setBTTextSmall(userItem.displayName);
                        else
                            holder.nameView.setText("");
                        ProviderCommunityUtils.setLevelLabel(holder.nameView, userItem.level);
                        // The avatar item is marked as a square avatar at the fixed size before
                        // loading, so the loader requests that size.
                        if (userItem.avatarItem != null) {
                            userItem.avatarItem.displayWidth = avatarWidth;
                            userItem.avatarItem.displayHeight = avatarHeight;
                            userItem.avatarItem.isAvatar = true;
                            userItem.avatarItem.isSquare = true;

                        }
                        // The default avatar is set before loading so that a recycled row does not
                        // briefly show another user's picture.
                        holder.avatarView.setImageResource(R.drawable.ic_relative_default_f);
                        ImageLoaderUtil.loadImage(CommunityUserLikedListActivity.this, userItem.avatarItem, holder);
                    }
                }else if(baseItem.itemType == 1){
                    MoreItemHolder holder = (MoreItemHolder) v.getTag();
                    if(holder != null){
                        // The spinner follows the base class's mIsGetMore flag and stays hidden
                        // when no load-more is in progress.
                        if(mIsGetMore)
                            holder.progressBar.setVisibility(View.VISIBLE);
                        else
                            holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }
    }

    /**
     * Acts as the image loader's target for one row. A loaded drawable is shown, while the
     * placeholder and error callbacks both fall back to the default avatar. targetVersion is
     * passed through but not used.
     */
    static class UserItemHolder implements ITarget {
        public ImageView avatarView;
        public MonitorTextView nameView;
        public ImageView lineView;

        @Override
        public void loadResult(Object resource, int targetVersion) {
            showAvatar((Drawable) resource, targetVersion);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int targetVersion) {
            showAvatar(null, targetVersion);
        }

        @Override
        public void loadError(Drawable error, int targetVersion) {
            showAvatar(null, targetVersion);
        }

        public void showAvatar(Drawable resultObj, int targetVersion) {
            Drawable bitmap = resultObj;
            // A null drawable, including every placeholder and error case, shows the default
            // avatar resource.
            if(bitmap == null){
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }else{
                avatarView.setImageDrawable(bitmap);
            }
        }

    }
}
