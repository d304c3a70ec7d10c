/*
 * Runs the comment panel of a video feed page. It binds views inside a given root view and keeps
 * one list of rows: comments plus at most one trailing "more" row. Pages arrive through
 * onMoreList, and the list asks its owner for the next page through RequestCommentListener,
 * passing the cursor saved from the last page. After likes, new comments, replies and deletions,
 * it patches the matching row and keeps the title count in step. setCommentListener must run
 * before initView, because the adapter receives the listener only when it is built.
 */
package com.dw.btime.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.FeedsVideoCommentAdapter;
import com.dw.btime.community.controller.FeedsInputActivity;
import com.dw.btime.community.controller.FeedsVideoActivity;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Reply;

import java.util.ArrayList;
import java.util.List;

public class FeedsDialog {
    /**
     * Row kind for the load-more placeholder; a plain BaseItem with this type is appended only by
     * onMoreList and removed by removeMore or the next onMoreList.
     */
    public static final int TYPE_MORE = 0;
    /**
     * Row kind for CommunityCommentItem rows; every update method casts a row to
     * CommunityCommentItem only after checking for this type.
     */
    public static final int TYPE_COMMENT = 1;

    private CommunityUserCacheHelper userCacheHelper;
    private View rootView;
    private RecyclerListView videoCommentList;
    private View progressView;
    private View emptyView;
    private MonitorTextView contentView;
    private TextView commentTitleView;
    private ImageView commentImageView;
    private View inputLayout;
    private FeedsVideoCommentAdapter commentAdapter;
    private FeedsVideoCommentListener commentListener;
    /**
     * Shared by the adapter and this class: once initView or onMoreList hands it to the adapter,
     * it is cleared and edited in place rather than replaced.
     */
    private List<BaseItem> items;
    /**
     * Number shown in the title; add and delete handlers change it by exactly one, and only when
     * they are given a non-null context.
     */
    private int commentNum;
    /**
     * Cursor from the latest onMoreList call, sent back unchanged when the list scrolls to the
     * bottom.
     */
    private long cursor;
    /**
     * Post id forwarded to the input screen when either input trigger is tapped.
     */
    private long pid;
    private RequestCommentListener commentRequest;

    public void setUserCacheHelper(CommunityUserCacheHelper userCacheHelper) {
        this.userCacheHelper = userCacheHelper;
    }

    public void setCommentRequest(RequestCommentListener commentRequest) {
        this.commentRequest = commentRequest;
    }

    public void setCommentListener(FeedsVideoCommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setProgressVisible(boolean isVisible){
        if(isVisible){
            DWViewUtils.setViewVisible(progressView);
        }else{
            DWViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Does nothing unless the empty view holds the tv_feeds_comment text; isNet picks the
     * no-network message and icon, otherwise the invitation to comment, and the context is read
     * only on the visible path.
     */
    public void setEmptyVisible(boolean isVisible,boolean isNet, Context context){
        if(emptyView != null){
            TextView textView = (TextView)emptyView.findViewById(R.id.tv_feeds_comment);
            if(textView != null){
                if(isVisible){
                    DWViewUtils.setViewVisible(emptyView);
                    if(isNet){
                        textView.setText(context.getResources().getString(R.string.str_net_not_avaliable));
                        textView.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.ic_empty_no_net),null,null);
                    }else{
                        textView.setText(context.getResources().getString(R.string.str_come_to_add_your_comment));
                        textView.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(R.drawable.ic_community_own_empty),null,null);
                    }
                }else {
                    DWViewUtils.setViewGone(emptyView);
                }
            }
        }
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * Stores the count even when the title view is missing, so later increments start from the
     * right value.
     */
    public void setCommentNum(Context context,int commentNum){
        this.commentNum = commentNum;
        if(commentTitleView != null){
            commentTitleView.setText(context.getResources().getString(R.string.str_video_comment, commentNum));
        }
    }

    public void setContentString(String str){
        if(contentView != null){
            contentView.setBTText(str);
        }
    }

    /**
     * rootView is stored before the null check, so an early return leaves every other view field
     * null and the later null checks turn most calls into no-ops.
     */
    public void initView(Activity activity, View rootView){
        this.rootView = rootView;
        if(activity == null || rootView == null) return;
        // The keyboard icon opens input with auto input enabled, while the input bar below passes
        // false; both clear focus from the content text first.
        View imageView = this.rootView.findViewById(R.id.iv_keyboard);
        commentTitleView = (TextView) this.rootView.findViewById(R.id.tv_comment_title);
        progressView = this.rootView.findViewById(R.id.progress);
        emptyView = this.rootView.findViewById(R.id.empty);
        inputLayout = this.rootView.findViewById(R.id.layout_input);
        videoCommentList = (RecyclerListView) this.rootView.findViewById(R.id.video_comment_list);
        commentImageView = (ImageView) this.rootView.findViewById(R.id.video_comment_img);
        contentView = (MonitorTextView) inputLayout.findViewById(R.id.tv_feeds_content);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView != null) {
                    contentView.clearFocus();
                }
                showInput(activity,null,0,pid,null,true, userCacheHelper);
            }
        });

        if(videoCommentList != null){
            videoCommentList.setLayoutManager(new LinearLayoutManager(activity));
            // No item animator, so the many notifyDataSetChanged and notifyItemChanged calls
            // redraw without change animations.
            videoCommentList.setItemAnimator(null);
            commentAdapter = new FeedsVideoCommentAdapter(videoCommentList,commentListener);
            // Keeps any list that onMoreList already filled, so rows loaded before the views exist
            // still appear.
            if(items == null){
                items = new ArrayList<>();
            }
            commentAdapter.setItems(items);
            videoCommentList.setAdapter(commentAdapter);
            videoCommentList.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onBTMore() {
                    // Bottom reached: asks the owner for the next page with isMore true and the
                    // saved cursor; onMoreList then appends the result.
                    if(commentRequest != null){
                        commentRequest.request(true,cursor);
                    }
                }

                @Override
                public void onUpMore() {

                }
            });
            videoCommentList.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Only comment rows are forwarded; a tap on the more row does nothing.
                    if(commentListener != null && commentAdapter != null && commentAdapter.getItem(position) != null && commentAdapter.getItem(position) instanceof  CommunityCommentItem) {
                        CommunityCommentItem item = (CommunityCommentItem)commentAdapter.getItem(position);
                        if(item != null){
                            commentListener.onItemClick(item);
                        }
                    }
                }
            });
        }


        if(inputLayout != null){
            inputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentView != null) {
                        contentView.clearFocus();
                    }
                    showInput(activity,null,0,pid,null,false, userCacheHelper);
                }
            });
        }

        if(commentImageView != null){
            commentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(commentListener != null){
                        // The comment image acts as the close control and only reports the tap to
                        // the listener.
                        commentListener.onCloseClick();
                    }
                }
            });
        }
    }

    /**
     * Empties the list in place rather than replacing it, so the adapter keeps pointing at the
     * same list.
     */
    public void clearContent(){
        if(items !=null){
            items.clear();
        }
        if(commentAdapter!=null){
            commentAdapter.notifyDataSetChanged();
        }
    }

    public boolean isEmpty(){
        return (items == null || items.isEmpty()) ;
    }

    /**
     * Scans from the end and removes just the last more row it meets, telling the adapter the
     * exact index, for example index 20 in a list of 20 comments plus the more row.
     */
    public void removeMore(){
        if(items == null){
            items = new ArrayList<>();
        }else if(items.size() > 0){
            for(int i = items.size()-1; i >= 0; i--){
                BaseItem o = items.get(i);
                if(o != null && o.itemType == TYPE_MORE){
                    this.items.remove(i);
                    if (commentAdapter != null) {
                        commentAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Appends one page: any old more row is dropped first, comments are wrapped in order with null
     * entries skipped, and a new more row is added at the end when another page may exist.
     */
    public void onMoreList(List<Comment> array, long cursor, CommunityUserCacheHelper userCacheHelper){
        this.cursor = cursor;
        if(items == null){
            items = new ArrayList<>();
        }else if(items.size() > 0){
            // Removal here has no per-item notify because the whole list is refreshed at the end
            // of the method.
            for(int i = items.size()-1; i >= 0; i--){
                BaseItem o = items.get(i);
                if(o != null && o.itemType == TYPE_MORE){
                    this.items.remove(i);
                    break;
                }
            }
        }
        boolean isMore = false;
        if(array != null && !array.isEmpty()){
            // A page of at least 20 comments with a cursor other than -1000 counts as possibly
            // having more; with 20 comments and cursor 5 the list gains 20 rows plus a more row,
            // while 19 comments add no more row.
            if(array.size() >= 20 && cursor != -1000){
                isMore = true;
            }
            for(int j = 0; j < array.size(); j++){
                Comment comment = array.get(j);
                if(comment != null)
                {
                    CommunityCommentItem item = new CommunityCommentItem(TYPE_COMMENT,comment,userCacheHelper);
                    items.add(item);
                }
            }
        }
        if(isMore){
            items.add(new BaseItem(TYPE_MORE));
        }
        // A lone more row also counts as non-empty, but a more row is only added after a non-empty
        // page.
        if(items != null && !items.isEmpty()){
            DWViewUtils.setViewGone(emptyView);
        }else{
            DWViewUtils.setViewVisible(emptyView);
        }
        if(commentAdapter == null){
            // Fallback when no adapter exists yet; this adapter is built without the comment
            // listener, so row taps reach no listener until initView runs.
            commentAdapter = new FeedsVideoCommentAdapter(videoCommentList);
            commentAdapter.setItems(items);
            videoCommentList.setAdapter(commentAdapter);
        }else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the first row whose commentId matches; with isTemp the like count also moves locally,
     * for example 4 becomes 5 on like, and an unlike at 0 stays 0.
     */
    public void updateCommentLike(long commentId, boolean isLike, boolean isTemp){
        if(videoCommentList != null && commentAdapter != null && items != null){
            for(int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if(item != null && item.itemType == TYPE_COMMENT){
                    CommunityCommentItem communityCommentItem = (CommunityCommentItem)item;
                    if(communityCommentItem.commentId == commentId){
                        communityCommentItem.isLiked = isLike;
                        if (isTemp) {
                            if (isLike) {
                                communityCommentItem.likeNum++;
                            } else {
                                if (communityCommentItem.likeNum > 0) {
                                    communityCommentItem.likeNum--;
                                }
                            }
                        }
                        commentAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static so reply screens can reuse it; when replyItem is null, a blank CommunityReplyItem
     * supplies the commentId, replyId and uid passed to the input screen.
     */
    public static void showInput(Activity activity, String replyTitle, int source, long pid,
                            CommunityReplyItem replyItem, boolean isAutoInputEnable, CommunityUserCacheHelper helper){
        if(activity == null) return;
        if(replyItem == null){
            replyItem = new CommunityReplyItem(0,null,helper);
        }
        String hintStr = activity.getResources().getString(R.string.str_comment_say_samething);
        // Static flag set just before the input activity starts, so FeedsVideoActivity can tell
        // that the comment input was opened.
        FeedsVideoActivity.isOpenInputComment = true;
        Intent intent = FeedsInputActivity.buildIntent(activity,
                replyTitle, hintStr, source, pid, replyItem.commentId, replyItem.replyId,replyItem.uid,true, isAutoInputEnable);
        activity.startActivity(intent);
        // Zero animation resources switch off the activity transition, so the input screen appears
        // at once.
        activity.overridePendingTransition(0,0);
    }

    /**
     * Requires initView to have built the list and adapter; the new comment goes to the top, the
     * title count grows by one, and the empty view is hidden.
     */
    public void updateListAfterAddComment(Comment comment, Context context,CommunityUserCacheHelper userCacheHelper){
        if(comment != null && videoCommentList != null && commentAdapter != null){
            if(items == null){
                items = new ArrayList<>();
            }
            CommunityCommentItem commentItem = new CommunityCommentItem(TYPE_COMMENT,comment,userCacheHelper);
            items.add(0,commentItem);
            if(commentAdapter != null){
                commentAdapter.notifyDataSetChanged();
            }
            if(context != null){
                commentNum++;
                setCommentNum(context,commentNum);
            }
            // Hiding takes the non-visible path, which never reads the context, so a null context
            // is harmless here.
            setEmptyVisible(false,false,context);
        }
    }

    /**
     * Finds the row by the comment id of the first reply only; isModify replaces that comment's
     * replies through update, otherwise they are appended through addReply.
     */
    public void updateListAfterAddReply(List<Reply> array, Context context, boolean isModify){
        if(array == null || array.isEmpty())
            return;
        Reply reply = array.get(0);
        if(reply == null || reply.getCommentId() == null)
            return;
        long cid = reply.getCommentId();
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                BaseItem item = items.get(i);
                if(item == null)
                    continue;
                if(item.itemType == TYPE_COMMENT)
                {
                    CommunityCommentItem communityCommentItem =
                            (CommunityCommentItem)item;
                    if(communityCommentItem.commentId == cid)
                    {
                        if(isModify){
                            communityCommentItem.update(array, userCacheHelper);
                        }else{
                            communityCommentItem.addReply(array, userCacheHelper);
                        }
                        if(commentAdapter != null){
                            commentAdapter.notifyItemChanged(i);
                        }
                        if(context != null){
                            // The title count rises by one per call, however many replies the
                            // array holds.
                            commentNum++;
                            setCommentNum(context,commentNum);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The row's replies are replaced with the given array, presumably the remaining replies after
     * a deletion, and the title count drops by one.
     */
    public void updateListAfterDeleteReply(long id,List<Reply> array,Context context){
        if(items != null){
            for(int i = 0; i < items.size(); i++)
            {
                BaseItem item = items.get(i);
                if(item == null)
                    continue;
                if(item.itemType == TYPE_COMMENT)
                {
                    CommunityCommentItem communityCommentItem = (CommunityCommentItem)item;
                    if(communityCommentItem.commentId == id)
                    {
                        communityCommentItem.update(array,userCacheHelper);
                        if(commentAdapter != null){
                            commentAdapter.notifyDataSetChanged();
                        }
                        if(context != null){
                            commentNum--;
                            setCommentNum(context,commentNum);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the first matching comment row; when that empties the list, the empty view is shown
     * using the given context or, failing that, the empty view's own context.
     */
    public void updateListAfterDeleteComment(long id,Context context){
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if(item == null) continue;
                if(item.itemType == TYPE_COMMENT){
                    CommunityCommentItem communityCommentItem = (CommunityCommentItem) item;
                    if(communityCommentItem.commentId == id){
                        items.remove(i);
                        if(commentAdapter != null){
                            commentAdapter.notifyDataSetChanged();
                        }
                        if(items.isEmpty()){
                            setEmptyVisible(true,false,context != null ? context : (emptyView != null ? emptyView.getContext() : null));
                        }
                        // Unlike the empty-view fallback above, the count changes only when the
                        // caller passes a context.
                        if(context != null){
                            commentNum--;
                            setCommentNum(context,commentNum);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Implemented by the owner to fetch a page; initView's load-more handler calls it with isMore
     * true and the stored cursor.
     */
    public interface RequestCommentListener{
         void request(boolean isMore, long cursor);
    }
}
