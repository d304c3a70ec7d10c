/*
 * Turns notification-feed items into RecyclerView rows. onCreateViewHolder inflates a layout for
 * each view type. onBindViewHolder checks both the item class and the holder class, then hands the
 * item and the stored avatar, comment, operation, thumb and audio listeners to the matching
 * holder. A bind whose first payload is likeOrCommentPayload refreshes only the like and comment
 * part of activity rows. After each full bind the row is reported to AliAnalytics under
 * pageNameWithId, and new-activity rows are added to VideoMonitor on attach and detached from it
 * when they leave the window.
 */
package com.dw.btime.usermsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.autoplay.TimelineVideoUtils;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.btime.usermsg.holder.DynamicNotificationCommentQuickLikeHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationCommentQuickLikeLitHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationContentHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationHistoryTipHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationHomeworkHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationHurryHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationLitCheckHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationNewActivityHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationNewActivityLitClassHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationNoMoreHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationPraiseReceiveLitClassHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationReceiveHolder;
import com.dw.btime.usermsg.holder.DynamicNotificationRelativeHolder;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.BabyDynamicHurryItem;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.usermsg.view.ClassDynamicActivityItem;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.usermsg.view.DynamicNotificationNoMoreItem;
import com.dw.btime.usermsg.view.LitCheckItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.videoauto.VideoMonitor;

import java.util.HashMap;
import java.util.List;

public class DynamicNotificationAdapter extends BaseRecyclerAdapter {
    /**
     * Used only to inflate row layouts and to build the blank fallback view; it is set once in the
     * constructor.
     */
    private Context context;
    /**
     * View type ids that onCreateViewHolder and onBindViewHolder switch on, so each must stay
     * distinct. TYPE_HOMEWORK_SUBMIT and TYPE_HOMEWORK_REMARK share one holder, and TYPE_TEACHER,
     * TYPE_PARENT and TYPE_LIT_EXCHANGE share another.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_NEW_ACTIVITY = 1;
    public static final int TYPE_NEW_ACTIVITY_LITCLASS = 2;
    public static final int TYPE_RELATIVE = 3;
    public static final int TYPE_TEACHER = 4;
    public static final int TYPE_PARENT = 5;
    public static final int TYPE_COMMENT_QUICKLIKE = 6;
    public static final int TYPE_COMMENT_QUICKLIKE_LITCLASS = 7;
    public static final int TYPE_NOTICE_RECEIVE_LITCLASS = 8;
    public static final int TYPE_PRAISE_RECEIVE_LITCLASS = 9;
    public static final int TYPE_HISTORY = 10;
    public static final int TYPE_LIT_CHECK = 11;
    public static final int TYPE_HOMEWORK_SUBMIT = 12;
    public static final int TYPE_HOMEWORK_REMARK = 13;
    public static final int TYPE_LIT_EXCHANGE = 14;
    public static final int TYPE_NO_MORE = 15;
    public static final int TYPE_DIV = 16;
    public static final int TYPE_HURRY = 17;

    /**
     * Compared with ==, so only this exact object triggers the light like/comment refresh in
     * onBindViewHolder; any other payload object leads to a full bind.
     */
    public static final Object likeOrCommentPayload = new Object();

    /**
     * Sent with every analytics view report; it stays null until setPageNameWithId is called.
     */
    private String pageNameWithId;


    /**
     * Passed on each bind to the new-activity, class new-activity and class praise holders, which
     * raise the audio events.
     */
    public interface OnAudioCallback {
        public void onAudioCallback(long id, ActivityAudioZone audioZone, int type);
    }

    /**
     * These listeners are pushed into holders only during a full bind, so a listener set after
     * rows are bound reaches those rows only when they are bound again.
     */
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private DynamicListBaseItemView.OnOperListener operListener;
    private DynamicCommentLikeItemView.OnThumbClickListener thumbClickListener;
    private OnAudioCallback audioCallback;

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setOnOperListener(DynamicListBaseItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnThumbClickListener(DynamicCommentLikeItemView.OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    public void setOnAudioCallback(OnAudioCallback callback) {
        audioCallback = callback;
    }

    /**
     * The RecyclerView goes to BaseRecyclerAdapter, and the context is kept for inflation.
     */
    public DynamicNotificationAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
    }


    /**
     * Several types reuse a layout with different holders. Class new activity and class praise
     * share one layout; teacher, parent and exchange share another with the same holder; lit check
     * and both comment-like types share the comment-like layout. Any type not listed gets a blank
     * View in a plain BaseRecyclerHolder, so an unknown type shows as an empty row.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_MORE) {
            view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_DIV) {
            view = LayoutInflater.from(context).inflate(R.layout.recycler_holder_div, parent, false);
            return new RecyclerDivHolder(view);
        } else if (viewType == TYPE_NEW_ACTIVITY) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_new_activity_item, parent, false);
            return new DynamicNotificationNewActivityHolder(view);
        } else if (viewType == TYPE_NEW_ACTIVITY_LITCLASS) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_new_activity_item, parent, false);
            return new DynamicNotificationNewActivityLitClassHolder(view);
        } else if (viewType == TYPE_PRAISE_RECEIVE_LITCLASS) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_new_activity_item, parent, false);
            return new DynamicNotificationPraiseReceiveLitClassHolder(view);
        } else if (viewType == TYPE_RELATIVE) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_relative_item_view, parent, false);
            return new DynamicNotificationRelativeHolder(view);
        } else if (viewType == TYPE_TEACHER) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_teacher_item_view, parent, false);
            return new DynamicNotificationContentHolder(view);
        } else if (viewType == TYPE_PARENT) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_teacher_item_view, parent, false);
            return new DynamicNotificationContentHolder(view);
        } else if (viewType == TYPE_LIT_EXCHANGE) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_teacher_item_view, parent, false);
            return new DynamicNotificationContentHolder(view);
        } else if (viewType == TYPE_LIT_CHECK) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
            return new DynamicNotificationLitCheckHolder(view);
        } else if (viewType == TYPE_COMMENT_QUICKLIKE) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
            return new DynamicNotificationCommentQuickLikeHolder(view);
        } else if (viewType == TYPE_COMMENT_QUICKLIKE_LITCLASS) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_comment_like_item_view, parent, false);
            return new DynamicNotificationCommentQuickLikeLitHolder(view);
        } else if (viewType == TYPE_NOTICE_RECEIVE_LITCLASS) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_notice_received_item_view, parent, false);
            return new DynamicNotificationReceiveHolder(view);
        } else if (viewType == TYPE_HOMEWORK_SUBMIT || viewType == TYPE_HOMEWORK_REMARK) {
            view = LayoutInflater.from(context).inflate(R.layout.lit_class_dynamic_commit_remark_item_view, parent, false);
            return new DynamicNotificationHomeworkHolder(view);
        } else if (viewType == TYPE_HISTORY) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_histroy_msg_tip, parent, false);
            return new DynamicNotificationHistoryTipHolder(view);
        } else if (viewType == TYPE_NO_MORE) {
            view = LayoutInflater.from(context).inflate(R.layout.baby_dynamic_end, parent, false);
            return new DynamicNotificationNoMoreHolder(view);
        }else if (viewType == TYPE_HURRY) {
            view = LayoutInflater.from(context).inflate(R.layout.dynamic_notification_hurry_item, parent, false);
            return new DynamicNotificationHurryHolder(view);
        } else {
            view = new View(context);
            return new BaseRecyclerHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The two-argument super bind runs before anything else, and a null item then ends the
        // bind with no analytics report.
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        BaseItem item = getItem(position);
        if (item == null)
            return;
        // Only the first payload is checked. For a new-activity or class new-activity row whose
        // item and holder classes match, the holder updates its like and comment part and the
        // method returns before the full bind and the analytics report. Any other row falls
        // through to a full bind even with this payload.
        if (!payloads.isEmpty() && payloads.get(0) == likeOrCommentPayload) {
            if (item instanceof BabyDynamicListBaseItem && type == TYPE_NEW_ACTIVITY
                    && holder instanceof DynamicNotificationNewActivityHolder) {
                BabyDynamicListBaseItem newActivityItem = (BabyDynamicListBaseItem) item;
                ((DynamicNotificationNewActivityHolder) holder).notifyLikeOrComment(newActivityItem);
                return;
            }
            if (item instanceof ClassDynamicActivityItem && type == TYPE_NEW_ACTIVITY_LITCLASS
                    && holder instanceof DynamicNotificationNewActivityLitClassHolder) {
                ClassDynamicListBaseItem newActivityLitClassItem = (ClassDynamicListBaseItem) item;
                ((DynamicNotificationNewActivityLitClassHolder) holder).notifyLikeOrComment(newActivityLitClassItem);
                return;
            }
        }

        // The load-more row always shows its loading state when bound; nothing in this adapter
        // turns it off.
        if (type == TYPE_MORE) {
            ((RecyclerMoreHolder) holder).setLoading(true);
        } else if (type == TYPE_DIV) {
            // A divider row whose item is not a DivItem keeps whatever style the recycled holder
            // last had.
            if (item instanceof DivItem)
                ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
        } else if (type == TYPE_NEW_ACTIVITY) {
            // Each branch from here checks both the item class and the holder class, and a
            // mismatch leaves the recycled holder showing what it last held. The video part of the
            // view is reset before the new item is set.
            if (item instanceof BabyDynamicListBaseItem && holder instanceof DynamicNotificationNewActivityHolder) {
                AutoVideoUtils.resetVideoItemView(holder.itemView);
                BabyDynamicListBaseItem newActivityItem = (BabyDynamicListBaseItem) item;
                DynamicNotificationNewActivityHolder newActivityHolder = (DynamicNotificationNewActivityHolder) holder;
                // Listeners are assigned again on every bind because holders are recycled between
                // items.
                newActivityHolder.setOnAvatarClickListener(avatarClickListener);
                newActivityHolder.setOnCommentClickListener(commentClickListener);
                newActivityHolder.setOnOperListener(operListener);
                newActivityHolder.setOnAudioCallback(audioCallback);
                newActivityHolder.setInfo(newActivityItem, position);
            }
        } else if (type == TYPE_NEW_ACTIVITY_LITCLASS) {
            // The full bind accepts any ClassDynamicListBaseItem, while the payload path above
            // requires ClassDynamicActivityItem.
            if (item instanceof ClassDynamicListBaseItem
                    && holder instanceof DynamicNotificationNewActivityLitClassHolder) {
                ClassDynamicListBaseItem newActivityLitClassItem = (ClassDynamicListBaseItem) item;
                DynamicNotificationNewActivityLitClassHolder litHolder = (DynamicNotificationNewActivityLitClassHolder) holder;
                litHolder.setOnAvatarClickListener(avatarClickListener);
                litHolder.setOnCommentClickListener(commentClickListener);
                litHolder.setOnOperListener(operListener);
                litHolder.setOnAudioCallback(audioCallback);
                litHolder.setInfo(newActivityLitClassItem, position);
            }
        } else if (type == TYPE_RELATIVE) {
            if (item instanceof BabyDynamicRelativeItem
                    && holder instanceof DynamicNotificationRelativeHolder) {
                DynamicNotificationRelativeHolder relativeHolder = (DynamicNotificationRelativeHolder) holder;
                BabyDynamicRelativeItem relativeItem = (BabyDynamicRelativeItem) item;
                relativeHolder.setOnAvatarClickListener(avatarClickListener);
                relativeHolder.setInfo(relativeItem);
            }
        } else if (type == TYPE_TEACHER || type == TYPE_PARENT || type == TYPE_LIT_EXCHANGE) {
            // These three content types are bound without a check on the item class; the holder
            // gets the BaseItem as it is.
            if (holder instanceof DynamicNotificationContentHolder) {
                DynamicNotificationContentHolder contentHolder = (DynamicNotificationContentHolder) holder;
                contentHolder.setOnAvatarClickListener(avatarClickListener);
                contentHolder.setInfo(item);
            }
        } else if (type == TYPE_COMMENT_QUICKLIKE) {
            if (item instanceof BabyDynamicCommentLikeItem
                    && holder instanceof DynamicNotificationCommentQuickLikeHolder) {
                BabyDynamicCommentLikeItem commentLikeItem = (BabyDynamicCommentLikeItem) item;
                DynamicNotificationCommentQuickLikeHolder commentQuickLikeHolder = (DynamicNotificationCommentQuickLikeHolder) holder;
                commentQuickLikeHolder.setOnAvatarClickListener(avatarClickListener);
                commentQuickLikeHolder.setInfo(commentLikeItem);
            }
        } else if (type == TYPE_COMMENT_QUICKLIKE_LITCLASS) {
            if (item instanceof ClassDynamicCommentLikeItem
                    && holder instanceof DynamicNotificationCommentQuickLikeLitHolder) {
                ClassDynamicCommentLikeItem commentLikeItem = (ClassDynamicCommentLikeItem) item;
                DynamicNotificationCommentQuickLikeLitHolder commentQuickLikeHolder = (DynamicNotificationCommentQuickLikeLitHolder) holder;
                commentQuickLikeHolder.setOnAvatarClickListener(avatarClickListener);
                commentQuickLikeHolder.setInfo(commentLikeItem);
            }
        } else if (type == TYPE_NOTICE_RECEIVE_LITCLASS) {
            if (item instanceof ClassDynamicNoticeReceiveItem
                    && holder instanceof DynamicNotificationReceiveHolder) {
                ClassDynamicNoticeReceiveItem noticeReceiveItem = (ClassDynamicNoticeReceiveItem) item;
                DynamicNotificationReceiveHolder noticeReceiveHolder = (DynamicNotificationReceiveHolder) holder;
                noticeReceiveHolder.setOnAvatarClickListener(avatarClickListener);
                noticeReceiveHolder.setInfo(noticeReceiveItem);
            }
        } else if (type == TYPE_PRAISE_RECEIVE_LITCLASS) {
            if (item instanceof ClassDynamicPraiseReceiveItem
                    && holder instanceof DynamicNotificationPraiseReceiveLitClassHolder) {
                ClassDynamicPraiseReceiveItem noticeReceiveItem = (ClassDynamicPraiseReceiveItem) item;
                DynamicNotificationPraiseReceiveLitClassHolder litPraiseHolder = (DynamicNotificationPraiseReceiveLitClassHolder) holder;
                // Praise rows get the same four listeners as activity rows, plus their position.
                litPraiseHolder.setOnAvatarClickListener(avatarClickListener);
                litPraiseHolder.setOnCommentClickListener(commentClickListener);
                litPraiseHolder.setOnOperListener(operListener);
                litPraiseHolder.setOnAudioCallback(audioCallback);
                litPraiseHolder.setInfo(noticeReceiveItem, position);
            }
        } else if (type == TYPE_LIT_CHECK) {
            if (item instanceof LitCheckItem
                    && holder instanceof DynamicNotificationLitCheckHolder) {
                LitCheckItem litCheckItem = (LitCheckItem) item;
                DynamicNotificationLitCheckHolder litCheckHolder = (DynamicNotificationLitCheckHolder) holder;
                litCheckHolder.setOnAvatarClickListener(avatarClickListener);
                // The lit check row is the only one that gets the thumb listener.
                litCheckHolder.setOnThumbClickListener(thumbClickListener);
                litCheckHolder.setInfo(litCheckItem);
            }
        } else if (type == TYPE_HOMEWORK_SUBMIT || type == TYPE_HOMEWORK_REMARK) {
            if (item instanceof ClassDynamicHomeworkSubmitItem
                    && holder instanceof DynamicNotificationHomeworkHolder) {
                ClassDynamicHomeworkSubmitItem blogItem = (ClassDynamicHomeworkSubmitItem) item;
                DynamicNotificationHomeworkHolder viewHolder = (DynamicNotificationHomeworkHolder) holder;
                viewHolder.setOnAvatarClickListener(avatarClickListener);
                viewHolder.setInfo(blogItem);
            }

        } else if (type == TYPE_NO_MORE) {
            if (item instanceof DynamicNotificationNoMoreItem
                    && holder instanceof DynamicNotificationNoMoreHolder) {
                // The end-of-list row shows the string resource id carried by its item.
                int id = ((DynamicNotificationNoMoreItem) item).strId;
                DynamicNotificationNoMoreHolder viewHolder = (DynamicNotificationNoMoreHolder) holder;
                viewHolder.setInfo(id);
            }
        }else if (type == TYPE_HURRY) {
            if (item instanceof BabyDynamicHurryItem
                    && holder instanceof DynamicNotificationHurryHolder) {
                BabyDynamicHurryItem hurryItem = (BabyDynamicHurryItem) item;
                DynamicNotificationHurryHolder viewHolder = (DynamicNotificationHurryHolder) holder;
                // Hurry rows get no listeners from the adapter.
                viewHolder.setInfo(hurryItem);
            }
        }

        // Reached after every full bind, including rows whose type matched none of the branches
        // above.
        String nid = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);

        // The extra params depend on item.itemType, not on the view type. itemType 1 adds rowNum
        // as the position, so position 4 sends rowNum "4"; itemType 17 adds itemType Button and
        // itemId Urge; any other value sends null params.
        HashMap<String,String> params = null;
        if (item.itemType == 1) {
            params = new HashMap<>();
            params.put("rowNum", String.valueOf(position));
        }else if(item.itemType == 17) {
            params = new HashMap<>();
            params.put("itemType", "Button");
            params.put("itemId", "Urge");

        }
        AliAnalytics.instance.monitorMsgView(holder.itemView, pageNameWithId, nid, params, adTrackApiList);
    }

    /**
     * Only a BabyDynamicListBaseItem shown in a new-activity holder is registered with
     * VideoMonitor. If getVideoPaths returns null, the row is left out of autoplay. Otherwise the
     * holder's video view is stored on itemView under tag_video_texture_view before addPlayItem
     * receives the two returned paths and the current adapter position.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int pos = holder.getAdapterPosition();
        BaseItem baseItem = getItem(pos);
        if (baseItem == null)
            return;
        if (baseItem instanceof BabyDynamicListBaseItem
                && holder instanceof DynamicNotificationNewActivityHolder) {
            BabyDynamicListBaseItem v = (BabyDynamicListBaseItem) baseItem;
            DynamicNotificationNewActivityHolder newActivityHolder = (DynamicNotificationNewActivityHolder) holder;
            String rst[] = TimelineVideoUtils.getVideoPaths(v);
            if (rst == null) return;
            holder.itemView.setTag(R.id.tag_video_texture_view, newActivityHolder.getVideoView());
            VideoMonitor.getInstance().addPlayItem(holder.itemView, rst[0], rst[1], holder.getAdapterPosition());
        }
    }

    /**
     * Every new-activity row is detached from VideoMonitor whether or not it was added. Rows whose
     * item has no video files also have their activity image reset.
     */
    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof DynamicNotificationNewActivityHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            if (!hasVideoFiles(holder.getAdapterPosition())) {
                ((DynamicNotificationNewActivityHolder) holder).resetActImage();
            }
        }
    }

    /**
     * Gives true only for a BabyDynamicListBaseItem whose actType is 1 and whose fileItemList is
     * non-null and non-empty. A missing item, or an item of any other class, gives false.
     */
    private boolean hasVideoFiles(int pos) {
        BaseItem baseItem = getItem(pos);
        if (baseItem instanceof BabyDynamicListBaseItem) {
            BabyDynamicListBaseItem v = (BabyDynamicListBaseItem) baseItem;
            if (v.actType == 1 &&
                    v.fileItemList != null && !v.fileItemList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to BaseRecyclerAdapter; the value it returns is what onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Rows bound before this is called report a null page name to analytics.
     */
    public void setPageNameWithId(String pageNameWithId){
        this.pageNameWithId = pageNameWithId;
    }
}
