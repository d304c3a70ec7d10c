/*
 * Builds a message-list item for one comment or one quick like on a class activity. It keeps the
 * activity's class and activity ids, the commenter's or liker's owner id as ownId, and the
 * activity's description and media type for the preview. Each constructor and update copies ids
 * first, then calls refreshUserAvatar, then the base-data setter.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.QuickLikeItem;

import java.util.List;

public class ClassDynamicCommentLikeItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    public CommentItem commentItem;
    public QuickLikeItem likeItem;
    public String des;

    /**
     * actItem must be non-null, since its ids are read without a check. A null comment leaves
     * commentItem unset and ownId unchanged.
     */
    public ClassDynamicCommentLikeItem(UserMsg umsg, int viewType, Comment comment,
                                       Activity actItem, Context context) {
        super(umsg, viewType);
        activity = actItem;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        if (comment != null) {
            commentItem = new CommentItem(0, comment, false, context);
            ownId = commentItem.owner;
        }
        refreshUserAvatar();
        setBaseData();
    }

    public ClassDynamicCommentLikeItem(UserMsg umsg, int viewType, QuickLike quickLike, Activity actItem) {
        super(umsg, viewType);
        activity = actItem;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        if (quickLike != null) {
            likeItem = new QuickLikeItem(0, quickLike);
            ownId = likeItem.owner;
        }
        refreshUserAvatar();
        setBaseData();
    }

    /**
     * Copies the description and picks actType in the order video, then audio, then photo; when
     * none of these is present, actType keeps its previous value.
     */
    private void refreshUserAvatar() {
        if (activity != null) {
            boolean hasAudio = false;
            boolean hasVideo = false;
            boolean hasPhoto = false;
            des = activity.getDes();
            List<ActivityItem> itemList = activity.getItemList();

            ActivityItem audioItem = LitClassUtils.getLitActiItem(itemList, 2);
            ActivityItem videoItem = LitClassUtils.getLitActiItem(itemList, 1);
            ActivityItem imageItem = LitClassUtils.getLitActiItem(itemList, 0);
            if (audioItem != null) {
                hasAudio = true;
            }
            if (videoItem != null) {
                hasVideo = true;
            }
            if (imageItem != null) {
                hasPhoto = true;
            }
            if (hasVideo) {
                actType = 1;
            } else if (hasAudio) {
                actType = 2;
            } else if (hasPhoto) {
                actType = 0;
            }
        }
    }

    /**
     * A null quickLike keeps the earlier likeItem and ownId; only the activity-derived fields and
     * the message fields are refreshed.
     */
    public void update(UserMsg umsg, QuickLike quickLike, Activity actItem) {
        activity = actItem;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        if (quickLike != null) {
            likeItem = new QuickLikeItem(0, quickLike);
            ownId = likeItem.owner;
        }
        refreshUserAvatar();
        updateBaseData(umsg);
    }

    public void update(UserMsg umsg, Comment comment, Activity actItem, Context context) {
        activity = actItem;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        if (comment != null) {
            commentItem = new CommentItem(0, comment, false, context);
            ownId = commentItem.owner;
        }
        refreshUserAvatar();
        updateBaseData(umsg);
    }

    /**
     * Refreshes only activity-derived data; ids and the comment or like are kept, and a null
     * actItem does nothing.
     */
    public void update(Activity actItem) {
        if (actItem != null) {
            activity = actItem;
            refreshUserAvatar();
            updateActivityItems();
        }
    }
}
