/*
 * Shows up to ten recommended users in a horizontal RecyclerView and swaps in fresh
 * recommendations as users get followed. setInfo copies a CommunityRecUserItem into the items
 * list, alternating user entries (itemType 1) with gap entries (itemType 2), and keeps its
 * needAnimatorList as a queue of replacement users. While attached, the view listens for follow
 * results. When a result marks a visible user as followed, the next queued user takes that slot,
 * animated only if the screen is in front and the view is on screen. onFinishInflate must run
 * before setInfo, since setInfo uses the title and list views it looks up without null checks.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.HorizontalDispatchRecyclerView;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityHorizontalRecUserAdapter;
import com.dw.btime.community.adapter.holder.RecommendHolder;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CommunityRecommendHorizontalView extends LinearLayout {

    private Context context;
    private HorizontalDispatchRecyclerView recyclerView;
    private List<BaseItem> items;
    private CommunityHorizontalRecUserAdapter adapter;
    private RecommendHolder.OnRecommendUserClickListener clickListener;
    /**
     * Replacement users are taken from the head, one per successful follow; this is the same deque
     * object held by the bound CommunityRecUserItem, so polling here also removes entries there.
     */
    private ArrayDeque<CommunityUserItem> pendingQueue;
    private String trackPage;
    /**
     * Reused on each follow result to test visibility without allocating a new Rect.
     */
    private Rect visibleRect = new Rect();
    private TextView titleView;
    private AliAnalytics analytics;

    public CommunityRecommendHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The item is swapped and rebound only when the holder's animation ends; if that position has
     * no RecommendHolder on screen, nothing is changed.
     */
    private void animateReplace(final int position, final CommunityUserItem userItem){
        if(recyclerView == null || adapter == null || items == null || position <= -1 || position >= adapter.getItemCount()){
            return;
        }
        if(recyclerView.findViewHolderForAdapterPosition(position) instanceof RecommendHolder){
            RecommendHolder recommendHolder = (RecommendHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if(recommendHolder != null){
                recommendHolder.doAnimation(userItem, new RecommendHolder.OnAnimEndListener() {
                    @Override
                    public void onAnimEnd() {
                        items.set(position, userItem);
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle data = msg.getData();
            // Only successful results are handled; a null body counts as relation 0, which is
            // treated as not followed.
            if (BaseActivity.isMessageOK(msg)) {
                UserRelationRes result = (UserRelationRes) msg.obj;
                int relation = 0;
                if (result != null) {
                    relation = V.ti(result.getRelation(), 0);
                }
                long uid = data.getLong("uid", 0);
                if(ArrayUtils.isEmpty(items)){
                    return;
                }
                int position = -1;
                CommunityUserItem userItem = null;
                // Scans for the user entry whose uid matches and sets its followed flag from
                // relation 1 or 2. position is recorded only when that entry has a bound
                // RecommendHolder, so off-screen entries get the new flag but are not replaced.
                for(int i = 0; i < items.size();i++){
                    BaseItem item = items.get(i);
                    if(item.itemType == 1){
                        userItem = (CommunityUserItem) item;
                        if(userItem.uid == uid){
                            userItem.isFollowed = (1 == relation || 2 == relation);
                            // update current view
                            if(recyclerView != null && recyclerView.findViewHolderForAdapterPosition(i) instanceof RecommendHolder){
                                RecommendHolder recommendHolder = (RecommendHolder) recyclerView.findViewHolderForAdapterPosition(i);
                                if(recommendHolder != null){
                                    recommendHolder.updateAfterFollow(userItem);
                                    position = i;
                                    break;
                                }
                            }
                        }
                    }
                }
                // replace with a user item data with animations
                if(position > -1 && recyclerView != null && adapter != null && userItem.isFollowed && pendingQueue != null && pendingQueue.size() > 0){
                    // Animation is skipped when the hosting screen is not the top activity or when
                    // getGlobalVisibleRect reports the view fully off screen; in that case the
                    // swap happens at once.
                    boolean isNotTop = getContext() != ActivityStack.getTopActivity();
                    boolean isShown = getGlobalVisibleRect(visibleRect);
                    CommunityUserItem replaceUser = pendingQueue.poll();
                    if(replaceUser == null){
                        return;
                    }
                    // Queued users get itemType 1 so the adapter and the click handler treat them
                    // as user entries.
                    replaceUser.itemType = 1;
                    if(isNotTop || !isShown){
                        // replace without animations
                        items.set(position, replaceUser);
                        adapter.notifyItemChanged(position);
                    } else {
                        // replaceUser with animations
                        animateReplace(position, replaceUser);
                    }
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so follow results that arrive while the view is
        // detached are not handled.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/community/user/follow", messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title_tv);
        recyclerView = findViewById(R.id.rv_user_horizontal);
        initRecyclerView();
    }

    private void initRecyclerView() {
        if(recyclerView == null){
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // With no item animator, notifyItemChanged after a swap rebinds in place instead of
        // running the default change animation over the holder's own.
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int adapterPosition) {
                if(items == null || items.isEmpty()){
                    return;
                }
                // adapterPosition indexes items directly, so the list and the adapter must stay in
                // step; taps on gap entries are ignored.
                BaseItem item = items.get(adapterPosition);
                if(item.itemType == 1){
                    CommunityUserItem userItem = (CommunityUserItem) item;
                    if(clickListener != null){
                        clickListener.onRecAvatarClick(userItem.uid, userItem.logTrackInfoV2);
                    }
                }
            }
        });
    }


    public void setInfo(AliAnalytics analytics, String trackPage, CommunityRecUserItem recommendItem) {
        // Passing null keeps the previously set analytics.
        if(analytics != null){
            this.analytics = analytics;
        }
        this.trackPage = trackPage;
        // Data is reloaded only when the item is flagged for update, and the flag is cleared here,
        // so binding the same item again only refreshes analytics and trackPage.
        if(recommendItem == null || !recommendItem.isUpdateList){
            return;
        }
        recommendItem.isUpdateList = false;
        // Scrolls back to the first user before the new list is shown.
        recyclerView.scrollToPosition(0);
        this.pendingQueue = recommendItem.needAnimatorList;
        if(!TextUtils.isEmpty(recommendItem.title)){
            titleView.setText(recommendItem.title);
        } else {
            titleView.setText("");
        }
        updateItems(recommendItem.userItemList);
    }

    /**
     * A null or empty list returns early and leaves the current entries displayed. Example: 3
     * users give [u0, gap, u1, gap, u2]; 12 users are cut to 10, giving 19 entries with no
     * trailing gap.
     */
    private void updateItems(List<CommunityUserItem> userItemList) {
        if(userItemList == null || userItemList.isEmpty()){
            return;
        }
        if(items == null){
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        int count = Math.min(10, userItemList.size());
        for(int i = 0; i < count; i++){
            CommunityUserItem userItem = userItemList.get(i);
            userItem.itemType = 1;
            BaseItem gapItem = new BaseItem(2);
            items.add(userItem);
            if(i != (count - 1)){
                items.add(gapItem);
            }
        }
        // The adapter is created on the first non-empty update, using the analytics and trackPage
        // known at that time; later updates only replace its items.
        if(adapter == null){
            adapter = new CommunityHorizontalRecUserAdapter(recyclerView, context, trackPage, analytics);
            adapter.setOnRecommendUserClickListener(clickListener);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stored so that an adapter created later also receives the listener.
     */
    public void setOnRecommendUserClickListener(RecommendHolder.OnRecommendUserClickListener listener) {
        this.clickListener = listener;
        if(adapter != null){
            adapter.setOnRecommendUserClickListener(listener);
        }
    }
}
