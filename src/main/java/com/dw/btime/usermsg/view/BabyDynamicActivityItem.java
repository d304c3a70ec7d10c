/*
 * Builds a list-row model for a baby activity message from an Activity and its UserMsg, filling
 * fields declared in BabyDynamicListBaseItem. The constructor and update follow the same path.
 * Each copies the non-null activity fields and picks a title and type from the activity's items.
 * Each then merges the server comments and likes with locally stored ones from the activity
 * manager and wraps the entries that pass the filters as ActCommentItem and QuickLikeItem. The
 * constructor ends with setBaseData and update ends with updateBaseData(userMsg); both run even
 * when activity is null.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.QuickLikeItem;

import java.util.ArrayList;
import java.util.List;

public class BabyDynamicActivityItem extends BabyDynamicListBaseItem {
    /**
     * Fields whose activity value is null or empty keep what the superclass set, except
     * commentNum, which falls back to 0.
     */
    public BabyDynamicActivityItem(Context context, Activity activity, UserMsg userMsg, int type) {
        super(userMsg, type);
        if (activity != null) {
            this.activity = activity;
            if (activity.getCommentNum() != null) {
                commentNum = activity.getCommentNum();
            } else {
                commentNum = 0;
            }
            if (!TextUtils.isEmpty(activity.getDes())) {
                this.content = activity.getDes();
            }
            if (activity.getBID() != null) {
                this.bid = activity.getBID();
            }
            loadTitleAndType(context);
            if (!TextUtils.isEmpty(activity.getOwnerName())) {
                this.ownerName = activity.getOwnerName();
            }
            if (activity.getOwner() != null) {
                this.ownId = activity.getOwner();
            }
            if (activity.getActid() != null) {
                this.actId = activity.getActid();
            }

            // actId must already be set at this point, so the local comments and likes are looked
            // up for this activity.
            commentList = new ArrayList<>();
            List<Comment> myCommentList = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            List<Comment> comments = mergeComments(ActiListItem.getCommentList(activity.getCommentList()), myCommentList);
            if (myCommentList != null && !myCommentList.isEmpty()) {
                // The count adds the size of the local list: a server count of 5 and 2 local
                // comments give 7.
                commentNum += myCommentList.size();
            }
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    // Comments without an owner name are skipped, and so are null entries.
                    if (comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                        continue;
                    }
                    if (comments.get(i) != null) {
                        commentList.add(new ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }

            likeList = new ArrayList<>();
            List<QuickLike> myLikes = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            List<QuickLike> quickLikes = mergeQuickLikes(activity.getLikeList(), myLikes);
            if (quickLikes != null) {
                for (int i = 0; i < quickLikes.size(); i++) {
                    // A like is skipped when its owner name is empty or its type is 9999; null
                    // entries are skipped too.
                    if ((quickLikes.get(i) != null && TextUtils.isEmpty(quickLikes.get(i).getOwnerName()))
                            || (quickLikes.get(i) != null && quickLikes.get(i).getType() != null
                            && quickLikes.get(i).getType() == 9999)) {
                        continue;
                    }
                    if (quickLikes.get(i) != null) {
                        likeList.add(new QuickLikeItem(quickLikes.get(i)));
                    }
                }
            }

        }
        setBaseData();
    }

    /**
     * Checks item types in a fixed order, and the first one found wins: 3, then 8, then 1, then 2,
     * then 0. For type 1, the title depends on whether a type 1000 item is also present. actType
     * takes the matched type; when nothing matches, only the title is set and actType keeps its
     * earlier value. Example: items of types 0 and 1 give str_baby_dynamic_video_update and
     * actType 1.
     */
    private void loadTitleAndType(Context context) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            boolean showStory = Utils.getActiItem(itemList, 1000) != null;
            boolean showAudio = Utils.getActiItem(itemList, 2) != null;
            boolean showVideo = Utils.getActiItem(itemList, 1) != null;
            boolean showGrowthUpdate = Utils.getActiItem(itemList, 3) != null;
            boolean showPregnantWeightUpdate = Utils.getActiItem(itemList, 8) != null;
            boolean showPhoto = Utils.getActiItem(itemList, 0) != null;
            if (showGrowthUpdate) {
                title = context.getResources().getString(R.string.str_baby_dynamic_growth_update);
                actType = 3;
            } else if (showPregnantWeightUpdate) {
                title = context.getResources().getString(R.string.str_baby_dynamic_pgnt_weight_update);
                actType = 8;
            } else if (showVideo) {
                if (showStory) {
                    title = context.getResources().getString(R.string.str_baby_dynamic_bbstory_upload);
                } else {
                    title = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                }
                actType = 1;
            } else if (showAudio) {
                title = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
                actType = 2;
            } else if (showPhoto) {
                title = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                actType = 0;
            } else {
                title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
            }
        } else {
            title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
        }
        // Evaluated in both branches, including when activity is null.
        isUnSupportActivity = ActiListItem.isUnSupportActivity(activity);
    }

    /**
     * Adds each non-null origin comment to dest unless dest already holds one with the same id,
     * then returns dest, which is changed in place. A comment with a null id never counts as
     * present, so it is always added. If one list is null the other is returned as it is; the
     * result is null only when both are null.
     */
    private List<Comment> mergeComments(List<Comment> dest, List<Comment> origin) {
        if (dest == null && origin == null) {
            return null;
        } else if (dest == null) {
            return origin;
        } else if (origin == null) {
            return dest;
        }

        for (int i = 0; i < origin.size(); i++) {
            if (origin.get(i) != null&&!containsComment(dest, origin.get(i))) {
                dest.add(origin.get(i));
            }
        }
        return dest;
    }

    /**
     * Each non-null origin like either replaces, at the same index, the first dest like with the
     * same owner, or is appended. Example: dest [owner 1, owner 2] and origin [owner 2', owner 3]
     * give [owner 1, owner 2', owner 3]. Null lists are handled as in mergeComments.
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> dest, List<QuickLike> origin) {
        if (dest == null && origin == null) {
            return null;
        } else if (dest == null) {
            return origin;
        } else if (origin == null) {
            return dest;
        }

        for (int i = 0; i < origin.size(); i++) {
            if (origin.get(i) != null && !replaceLikeByOwner(dest, origin.get(i))) {
                dest.add(origin.get(i));
            }
        }
        return dest;
    }

    private boolean containsComment(List<Comment> list, Comment comment) {
        if (comment == null || comment.getId() == null) {
            return false;
        }
        // The ids are unboxed to long before comparing, so equal values match even when the Long
        // objects differ.
        long commentId = comment.getId();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Comment listItem = list.get(i);
                if (listItem != null && listItem.getId() != null &&
                        listItem.getId() == commentId) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean replaceLikeByOwner(List<QuickLike> likes, QuickLike like) {
        if (like == null || like.getOwner() == null) {
            return false;
        }
        // Unboxed to long for the same reason as the comment ids, so equal owners match by value.
        long owner = like.getOwner();
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                QuickLike curLike = likes.get(i);
                if (curLike != null && curLike.getOwner() != null
                        && curLike.getOwner() == owner) {
                    // The replacement is a side effect of the search; mergeQuickLikes appends the
                    // like only when this returns false.
                    likes.set(i, like);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like the constructor, but it clears and reuses the existing lists and also stores the
     * activity's log-track info. needBottom is set to true whether or not activity is null.
     */
    public void update(Context context, UserMsg userMsg, Activity activity) {
        needBottom = true;
        if (activity != null) {
            this.activity = activity;
            if (!TextUtils.isEmpty(activity.getDes())) {
                this.content = activity.getDes();
            }
            if (activity.getBID() != null) {
                this.bid = activity.getBID();
            }
            // Unlike the fields around it, this one is overwritten even when the activity returns
            // null for it.
            this.logTrackInfoV2 = activity.getLogTrackInfo();
            loadTitleAndType(context);
            if (activity.getOwner() != null) {
                this.ownId = activity.getOwner();
            }
            if (activity.getActid() != null) {
                this.actId = activity.getActid();
            }
            if (!TextUtils.isEmpty(activity.getOwnerName())) {
                this.ownerName = activity.getOwnerName();
            }
            if (activity.getCommentNum() != null) {
                commentNum = activity.getCommentNum();
            } else {
                commentNum = 0;
            }
            if (commentList != null) {
                commentList.clear();
            } else {
                commentList = new ArrayList<>();
            }
            List<Comment> myCommentList = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            List<Comment> comments = mergeComments(ActiListItem.getCommentList(activity.getCommentList()), myCommentList);
            if (myCommentList != null && !myCommentList.isEmpty()) {
                commentNum += myCommentList.size();
            }
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                        continue;
                    }
                    if (comments.get(i) != null) {
                        commentList.add(new ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }

            if (likeList != null) {
                likeList.clear();
            } else {
                likeList = new ArrayList<>();
            }
            List<QuickLike> myLikes = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            List<QuickLike> quickLikes = mergeQuickLikes(activity.getLikeList(), myLikes);
            if (quickLikes != null) {
                for (int i = 0; i < quickLikes.size(); i++) {
                    if ((quickLikes.get(i) != null && TextUtils.isEmpty(quickLikes.get(i).getOwnerName()))
                            || (quickLikes.get(i) != null && quickLikes.get(i).getType() != null
                            && quickLikes.get(i).getType() == 9999)) {
                        continue;
                    }
                    if (quickLikes.get(i) != null) {
                        likeList.add(new QuickLikeItem(quickLikes.get(i)));
                    }
                }
            }
        }
        updateBaseData(userMsg);
    }
}
