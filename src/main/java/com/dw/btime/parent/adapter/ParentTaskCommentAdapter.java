/*
 * Renders a task detail list in a RecyclerView: a head card with a video player, a publish card,
 * comment rows, local upload-state rows, dividers, and load-more and reload footers.
 * onCreateViewHolder picks a holder for each view type, keeps the newest head and publish holders
 * in fields, and hands them to OnPlayInitedListener at creation. onBindViewHolder first tries
 * handlePayload for partial refreshes (like state, task-done state) and otherwise fully binds the
 * item, using the listeners stored through the setters. Attach and detach drive the head player
 * while scrolling, and attach also reports exposure for comment rows. Listeners must be set before
 * binding, because each bind copies whatever the fields hold at that moment.
 */
package com.dw.btime.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.ParentTaskCommentHolder;
import com.dw.btime.parent.adapter.holder.ParentTaskHeadHolder;
import com.dw.btime.parent.adapter.holder.ParentTaskLocalCommentStatueHolder;
import com.dw.btime.parent.adapter.holder.ParentTaskPublishHolder;
import com.dw.btime.parent.item.ParentTaskCommentItem;
import com.dw.btime.parent.item.ParentTaskCommentStatueItem;
import com.dw.btime.parent.item.ParentTaskHeadItem;
import com.dw.btime.parent.item.ParentTaskPublishItem;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.view.MultiImageView;
import com.dw.btime.parent.view.ParentTaskCommentItemView;
import com.dw.btime.parent.view.ParentV3TaskPlayer;

import java.util.HashMap;
import java.util.List;

public class ParentTaskCommentAdapter extends BaseRecyclerAdapter {

    /**
     * View type ids that the items report. TYPE_EMPTY has no case in onCreateViewHolder, so it is
     * created by the base adapter.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_DIV = 1001;
    public static final int TYPE_LOCAL_COMMENT_STATE = 3;
    public static final int TYPE_PUBLISH = 4;

    public static final int TYPE_HEAD = 2;

    public static final int TYPE_MORE = 1002;
    public static final int TYPE_RELOAD = 1003;
    public static final int TYPE_EMPTY = 1004;

    /**
     * Markers passed as payloads to a partial notify. handlePayload compares them by identity, so
     * callers must pass these exact instances, not equal objects.
     */
    public static final Object likePayload = new Object();
    public static final Object headPayload = new Object();

    private Context context;
    /**
     * Holds only the most recently created head holder. It stays null until the first head row is
     * created and is returned as-is by getTaskHeadHolder.
     */
    private ParentTaskHeadHolder taskHeadHolder;
    private ParentTaskPublishHolder taskPublishHolder;
    private ParentTaskHeadHolder.MallCallback mallCallback;

    protected String mPageName;

    private View.OnClickListener punchClickListener;
    private View.OnClickListener addCommentListener;
    private View.OnClickListener cancelClickListener;
    private OnPlayInitedListener playInitedListener;

    public void setPunchClickListener(View.OnClickListener punchClickListener) {
        this.punchClickListener = punchClickListener;
    }

    public void setAddCommentListener(View.OnClickListener addCommentListener){
        this.addCommentListener = addCommentListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setOnPlayInitedListener(OnPlayInitedListener playInitedListener) {
        this.playInitedListener = playInitedListener;
    }

    public void setMallCallback(ParentTaskHeadHolder.MallCallback mallCallback) {
        this.mallCallback = mallCallback;
    }

    public ParentTaskHeadHolder getTaskHeadHolder(){
        return taskHeadHolder;
    }

    /**
     * Private, so the only way to build the adapter also sets the context and page name that
     * inflation and exposure tracking depend on.
     */
    private ParentTaskCommentAdapter(RecyclerView recyclerView){
        super(recyclerView);
    }

    public ParentTaskCommentAdapter(RecyclerView recyclerView, Context context, String pageName) {
        this(recyclerView);
        this.context = context;
        this.mPageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder viewHolder;
        View view;
        switch (viewType) {
            case TYPE_COMMENT:
                viewHolder = new ParentTaskCommentHolder(LayoutInflater.from(context).inflate
                        (R.layout.item_parent_task_comment, parent, false));
                break;
            case TYPE_LOCAL_COMMENT_STATE:
                view = LayoutInflater.from(context).inflate(R.layout.parent_task_upload_view, parent,
                        false);
                viewHolder = new ParentTaskLocalCommentStatueHolder(view);
                break;
            case TYPE_PUBLISH:
                view = LayoutInflater.from(context).inflate(R.layout.item_parenting_task_publish,
                        parent,
                        false);
                // The listener is called when the holder is created, not when it is bound, so it
                // receives a holder with no item yet. A recycled holder that is bound again does
                // not trigger it a second time.
                taskPublishHolder = new ParentTaskPublishHolder(view);
                if (playInitedListener != null) {
                    playInitedListener.onPublishInit(taskPublishHolder);
                }
                viewHolder = taskPublishHolder;
                break;
            case TYPE_HEAD:
                view = LayoutInflater.from(context).inflate(R.layout.item_parenting_task_head,
                        parent, false);
                taskHeadHolder = new ParentTaskHeadHolder(view);
                if (playInitedListener != null) {
                    // Hands the head's player to the host once for each newly created head holder,
                    // before any item is bound to it.
                    playInitedListener.onInit(taskHeadHolder, taskHeadHolder.getV3TaskPlayer());
                }
                viewHolder = taskHeadHolder;
                break;
            // The divider is built in code rather than inflated: full width, a height taken from
            // the bottom_margin dimension, and the card background color.
            case TYPE_DIV: {
                ImageView div = new ImageView(context);
                div.setScaleType(ImageView.ScaleType.FIT_XY);
                div.setBackgroundResource(R.color.bg_card_item);
                div.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.bottom_margin)));
                viewHolder = new BaseRecyclerHolder(div);
                break;
            }
            case TYPE_MORE:
                view = LayoutInflater.from(context).inflate(R.layout.list_more, parent,
                        false);
                viewHolder = new RecyclerMoreHolder(view);
                break;
            case TYPE_RELOAD:
                view = LayoutInflater.from(context).inflate(R.layout.list_reload, parent,
                        false);
                viewHolder = new RecyclerReloadHolder(view);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The base bind runs first. A payload handled below then skips the full bind that follows.
        super.onBindViewHolder(holder, position, payloads);
        int viewType = getItemViewType(position);
        BaseItem item = getItem(position);
        if (!handlePayload(holder, payloads, viewType, item)) {
            switch (viewType) {
                case TYPE_COMMENT:
                    // Checks both the view type and the item class. If they do not match, nothing
                    // is bound and the row keeps its previous content.
                    if (holder instanceof ParentTaskCommentHolder
                            && item instanceof ParentTaskCommentItem) {
                        ParentTaskCommentItem comment = (ParentTaskCommentItem) getItem(position);
                        ParentTaskCommentHolder commentHolder = (ParentTaskCommentHolder) holder;
                        commentHolder.setOnOperListener(operListener);
                        commentHolder.setOnImageOperationListener(imageOperationListener);
                        commentHolder.setOnReuploadListener(reUploadListener);
                        // localState is reduced to a boolean by IdeaUtils.isLocal, so the holder
                        // can tell a not-yet-uploaded comment from a posted one.
                        commentHolder.setInfo(comment, IdeaUtils.isLocal(comment.localState));
                        // The flags are written onto the item itself, so they remain set across
                        // later rebinds of the same comment.
                        if (comment.avatarItem != null) {
                            comment.avatarItem.isAvatar = true;
                            comment.avatarItem.isSquare = true;
                        }
                        // Clears the avatar and every image slot with null before the load below,
                        // so a recycled row does not show the previous comment's images.
                        commentHolder.setAvatar(null);
                        if (comment.fileItemList != null) {
                            for (int i = 0; i < comment.fileItemList.size(); i++) {
                                FileItem fileItem = comment.fileItemList.get(i);
                                if (fileItem != null) {
                                    // Each file's index equals its position in fileItemList. Null
                                    // entries are skipped but still use up a position: for the
                                    // list [a, null, c], a gets index 0 and c gets index 2.
                                    fileItem.index = i;
                                    commentHolder.setImgWithIndex(null, i);
                                }
                            }
                        }
                        // A single load call covers the comment's whole file list and targets the
                        // holder's post view.
                        ImageLoaderUtil.loadImages(context, comment.getAllFileList(), commentHolder.getPostItemView());
                    }
                    break;
                case TYPE_LOCAL_COMMENT_STATE: {
                    if (holder instanceof ParentTaskLocalCommentStatueHolder
                            && item instanceof ParentTaskCommentStatueItem) {
                        ParentTaskCommentStatueItem statueItem = (ParentTaskCommentStatueItem) getItem(position);
                        ParentTaskLocalCommentStatueHolder statueHolder = (ParentTaskLocalCommentStatueHolder) holder;
                        statueHolder.setOnReuploadListener(reUploadListener);
                        statueHolder.setInfo(statueItem);
                    }
                }
                break;
                case TYPE_PUBLISH:
                    if (holder instanceof ParentTaskPublishHolder && item instanceof ParentTaskPublishItem) {
                        ParentTaskPublishItem publishItem = (ParentTaskPublishItem) getItem(position);
                        ParentTaskPublishHolder publishHolder = (ParentTaskPublishHolder) holder;
                        publishHolder.setAddCommentListener(addCommentListener);
                        publishHolder.setInfo(publishItem);
                    }
                    break;
                case TYPE_HEAD: {
                    if (holder instanceof ParentTaskHeadHolder && item instanceof ParentTaskHeadItem) {
                        ParentTaskHeadItem headItem = (ParentTaskHeadItem) getItem(position);
                        ParentTaskHeadHolder headHolder = (ParentTaskHeadHolder) holder;
                        headHolder.setPunchClickListener(punchClickListener);
                        headHolder.setCancelClickListener(cancelClickListener);
                        headHolder.setMallCallback(mallCallback);
                        headHolder.setInfo(headItem, mPageName);
                    }
                }
                break;
                case TYPE_MORE: {
                    // Binding the footer is what turns its loading state on; nothing here turns it
                    // off.
                    if (holder instanceof RecyclerMoreHolder) {
                        ((RecyclerMoreHolder) holder).setLoading(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true when the payload path claims the bind. Only the first payload is read. When the
     * item, view type and holder all match, it returns true even if the payload is neither marker,
     * and then nothing is refreshed.
     */
    private boolean handlePayload(BaseRecyclerHolder holder, List<Object> payloads, int viewType, BaseItem item) {
        // An empty payload list means a full bind was requested.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (item instanceof ParentTaskCommentItem && viewType == TYPE_COMMENT) {
                ParentTaskCommentItem data = (ParentTaskCommentItem) item;
                if (holder instanceof ParentTaskCommentHolder) {
                    if (payload == likePayload) {
                        ((ParentTaskCommentHolder) holder).notifyLike(data);
                    }
                } else {
                    // The item matches but the holder class does not, so the caller falls back to
                    // a full bind.
                    return false;
                }
            } else if (item instanceof ParentTaskHeadItem && viewType == TYPE_HEAD) {
                ParentTaskHeadItem headItem = (ParentTaskHeadItem) item;
                if (holder instanceof ParentTaskHeadHolder) {
                    if (payload == headPayload) {
                        ((ParentTaskHeadHolder) holder).refreshCompleteByTaskDone(headItem.taskDone);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only while isScroll() reports true does attaching resume the head player and then
        // immediately pause it, and detaching save a frame and stop it.
        if (holder instanceof ParentTaskHeadHolder && isScroll()) {
            ParentTaskHeadHolder headHolder = (ParentTaskHeadHolder) holder;
            if (headHolder.getV3TaskPlayer() != null) {
                headHolder.getV3TaskPlayer().videoOnResume();
                headHolder.getV3TaskPlayer().pause();
            }
        }
        // Exposure is checked on every attach, after the player handling above.
        trackItemExposure(holder);
    }

    private void trackItemExposure(BaseRecyclerHolder holder) {
        // The adapter position is -1 while a holder is being removed. The range check keeps
        // getItem from reading outside the list.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        BaseItem item = getItem(position);
        if (item instanceof ParentTaskCommentItem) {
            // Only comment items are reported, with the page name, the item's logTrackInfoV2 and
            // no extra parameters.
            AliAnalytics.instance.monitorParentView(holder.itemView, mPageName,
                    item.logTrackInfoV2, (HashMap) null);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ParentTaskHeadHolder && isScroll()) {
            ParentTaskHeadHolder headHolder = (ParentTaskHeadHolder) holder;
            if (headHolder.getV3TaskPlayer() != null) {
                headHolder.getV3TaskPlayer().saveVideoFrame();
                headHolder.getV3TaskPlayer().videoOnStop();
            }
        }
    }

    /**
     * Handed to every comment holder on bind. reUploadListener also goes to local upload-state
     * holders.
     */
    private ParentTaskCommentItemView.OnOperListener operListener;
    private MultiImageView.OnImageOperationListener imageOperationListener;
    private ParentTaskCommentItemView.OnReUploadListener reUploadListener;

    public void setOnOperateListener(ParentTaskCommentItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnImageOperationListener(
            MultiImageView.OnImageOperationListener imageOperationListener) {
        this.imageOperationListener = imageOperationListener;
    }

    public void setOnReUploadListener(ParentTaskCommentItemView.OnReUploadListener reUploadListener) {
        this.reUploadListener = reUploadListener;
    }

    /**
     * Called from onCreateViewHolder when a publish or head holder is first created.
     */
    public interface OnPlayInitedListener {
        void onPublishInit(ParentTaskPublishHolder holder);

        void onInit(ParentTaskHeadHolder holder, ParentV3TaskPlayer player);
    }
}
