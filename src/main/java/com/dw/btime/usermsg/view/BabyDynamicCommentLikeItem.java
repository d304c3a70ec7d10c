/*
 * Turns a user message about a comment or a quick like on an activity into a list item that holds
 * the wrapped comment or like and the activity it points to. Each constructor and each full update
 * copies bid and actId from the activity, then wraps the comment or like and takes its owner as
 * ownId. It then derives actType, des and isUnSupportActivity, and finally builds the avatar and
 * media items. Constructors finish with setBaseData, while the message-and-activity updates finish
 * with updateBaseData, which leaves nid, uid and key as they were first set.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.QuickLikeItem;

import java.util.List;

public class BabyDynamicCommentLikeItem extends BabyDynamicListBaseItem {
    public boolean needDiv = false;
    public ActCommentItem commentItem;
    public QuickLikeItem likeItem;
    public String des;
    /**
     * Builds an item for a comment message. The activity must not be null, because its BID and
     * actid are read without a check. A null comment leaves commentItem null and ownId at 0.
     */
    public BabyDynamicCommentLikeItem(UserMsg userMsg, int itemType, Comment comment, com.dw.btime.dto.activity.Activity activity, Context context) {
        super(userMsg, itemType);
        this.activity = activity;
        if (this.activity.getBID() != null) {
            this.bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            this.actId = this.activity.getActid();
        }

        if (comment != null) {
            commentItem = new ActCommentItem(comment, 0, false, context);
            // ownId has to be set before setBaseData, which looks up this owner's avatar by it.
            ownId = commentItem.owner;

        }
        refreshActivityInfo();
        setBaseData();
    }

    /**
     * Builds an item for a quick-like message the same way as the comment constructor. A null like
     * leaves likeItem null.
     */
    public BabyDynamicCommentLikeItem(UserMsg userMsg, int itemType, QuickLike quickLike, com.dw.btime.dto.activity.Activity activity) {
        super(userMsg, itemType);
        this.activity = activity;
        if (this.activity.getBID() != null) {
            this.bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            this.actId = this.activity.getActid();
        }
        if (quickLike != null) {
            likeItem = new QuickLikeItem(quickLike);
            this.ownId = likeItem.owner;
        }
        refreshActivityInfo();
        setBaseData();
    }

    // Picks the activity type from the first matching item type, in priority order 3, 8, 1, 2, 0
    private void refreshActivityInfo() {
        if (activity != null) {
            des = activity.getDes();
            List<ActivityItem> ail = activity.getItemList();
            boolean hasVideo = Utils.getActiItem(ail, 1) != null;
            boolean hasAudio = Utils.getActiItem(ail, 2) != null;
            boolean hasUrl = Utils.getActiItem(ail, 3) != null;
            boolean hasSubjectV2 = Utils.getActiItem(ail, 8) != null;
            boolean hasDoc = Utils.getActiItem(ail, 0) != null;
            // Example: an item list holding a video (1) and a link (3) gives actType 3. A list
            // with none of these types leaves actType unchanged, which is -1 after the base
            // constructor when it got a message.
            if (hasUrl) {
                this.actType = 3;
            } else if (hasSubjectV2) {
                this.actType = 8;
            } else if (hasVideo) {
                this.actType = 1;
            } else if (hasAudio) {
                this.actType = 2;
            } else if (hasDoc) {
                this.actType = 0;
            }
            this.isUnSupportActivity = ActiListItem.isUnSupportActivity(activity);
        }
    }

    /**
     * Refreshes a like item in place. A null quickLike keeps the earlier likeItem and ownId.
     * Ending with updateBaseData refreshes the time, status, type and avatar, and rebuilds the
     * media items while keeping the cached files of items whose data did not change.
     */
    public void update(UserMsg userMsg, QuickLike quickLike, com.dw.btime.dto.activity.Activity activity) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            this.bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            this.actId = this.activity.getActid();
        }
        if (quickLike != null) {
            likeItem = new QuickLikeItem(quickLike);
            this.ownId = likeItem.owner;
        }

        refreshActivityInfo();
        updateBaseData(userMsg);
    }

    public void update(UserMsg userMsg, Comment comment, com.dw.btime.dto.activity.Activity activity, Context context) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            this.bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            this.actId = this.activity.getActid();
        }

        if (comment != null) {
            commentItem = new ActCommentItem(comment, 0, false, context);
            ownId = commentItem.owner;

        }
        refreshActivityInfo();
        updateBaseData(userMsg);
    }

    /**
     * Refreshes only what comes from the activity. A null activity is ignored, and the avatar and
     * message fields are left as they are.
     */
    public void update(com.dw.btime.dto.activity.Activity activity) {

        if (activity != null) {
            this.activity = activity;
            refreshActivityInfo();
            updateActivityItems();
        }
    }
}
