/*
 * Turns a class-circle activity and its user message into a message-list item. It picks a title
 * and an activity type code from the activity's attachments, fills in content, owner and ids, and
 * builds comment and quick-like rows. Server comments and likes carried in the activity are merged
 * with ones the lit-class manager holds locally for the same activity id. The constructor and
 * update follow the same order: setupActType runs before content and the lists, because both
 * depend on actType. Message-level fields are filled last, by setBaseData or updateBaseData.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicActivityItem extends ClassDynamicListBaseItem {
    /**
     * With a null actItem only the message-derived base data is set; title, content and both lists
     * stay unset.
     */
    public ClassDynamicActivityItem(Context context, Activity actItem,
                                    UserMsg msg, int viewType) {
        super(msg, viewType);
        if (actItem != null) {
            activity = actItem;
            // commentNum starts from the server count, and a null count becomes 0 so the later
            // addition of local comments has a base.
            if (activity.getCommentNum() != null) {
                commentNum = activity.getCommentNum();
            } else {
                commentNum = 0;
            }
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            // Must run before content is chosen, since the unsupported-activity check below reads
            // the actType it sets.
            setupActType(context);
            // Unsupported activities show a fixed placeholder string instead of their description,
            // and they get no comment or like rows.
            if (LitActivityItem.isUnKnowLitAct(actType)) {
                content = context.getResources().getString(R.string.str_lit_dynamic_unsupport_content);
            } else if (!TextUtils.isEmpty(activity.getDes())) {
                content = activity.getDes();
            }

            if (!TextUtils.isEmpty(activity.getOwnerName())) {
                ownerName = activity.getOwnerName();
            }

            if (activity.getOwner() != null) {
                ownId = activity.getOwner();
            }
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            if (!LitActivityItem.isUnKnowLitAct(actType)) {
                commentList = new ArrayList<>();
                // Local comments are looked up by actId, so this must come after actId is copied
                // above; if the activity had no actid, the lookup uses the field's earlier value.
                List<Comment> comList = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
                List<Comment> newComList = mergeComments(LitActivityItem.getCommentList(actItem.getCommentList()),
                        comList);
                // The count grows by the size of the local list as fetched, before any id
                // matching: a server count of 4 plus 2 local comments gives 6.
                if (comList != null && !comList.isEmpty())
                    commentNum += comList.size();
                if (newComList != null) {
                    // Rows skip null comments and comments with an empty owner name, so
                    // commentList can be shorter than the merged list.
                    for (int i = 0; i < newComList.size(); i ++) {
                        if (newComList.get(i) == null) continue;
                        if (TextUtils.isEmpty(newComList.get(i).getOwnerName())) continue;
                        if (newComList.get(i) != null) {
                            commentList.add(new CommentItem(0, newComList.get(i), false, context));
                        }
                    }
                }

                likeList = new ArrayList<>();
                List<QuickLike> likeListTmp = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
                // Local likes replace server likes from the same owner and are otherwise appended;
                // see mergeQuickLikes.
                List<QuickLike> newLikeList = mergeQuickLikes(actItem.getLikeList(),
                        likeListTmp);
                if (newLikeList != null) {
                    for (int i = 0; i < newLikeList.size(); i ++) {
                        if (newLikeList.get(i) == null) continue;
                        if (TextUtils.isEmpty(newLikeList.get(i).getOwnerName())) continue;
                        // Likes whose type is 9999 get no row; a like with a null type is kept.
                        if (newLikeList.get(i) != null && (newLikeList.get(i).getType() == null || newLikeList.get(i).getType() != 9999)) {
                            likeList.add(new QuickLikeItem(0, newLikeList.get(i)));
                        }
                    }
                }

            }
        }
        // Runs even when actItem is null, so the message-level fields are always filled.
        setBaseData();
    }

    /**
     * Tests the activity in a fixed priority: unsupported first, then homework, praise, notice,
     * video, audio, photo, and the first match sets both title and actType. For example, an
     * activity with both a video item and image items gets actType 1 and the video title. When
     * nothing matches, only the title is set and actType keeps its prior value.
     */
    protected void setupActType(Context context) {
        if (activity != null) {
            boolean hasAudio = false;
            boolean hasVideo = false;
            boolean hasPhoto = false;
            boolean hasNotice = false;
            boolean hasHomework = false;
            boolean hasPraise = false;
            List<ActivityItem> itemList = activity.getItemList();

            ActivityItem audioItem = LitClassUtils.getLitActiItem(itemList, 2);
            ActivityItem videoItem = LitClassUtils.getLitActiItem(itemList, 1);
            ActivityItem imageItem = LitClassUtils.getLitActiItem(itemList, 0);
            ActivityItem noticeItem = LitClassUtils.getLitActiItem(itemList, 4);
            ActivityItem homeworkItem = LitClassUtils.getLitActiItem(itemList, 7);

            // Praise is counted rather than looked up, and any count above zero selects it.
            int praiseCount = Utils.getlitActiItemCount(itemList, 3);
            if (audioItem != null) {
                hasAudio = true;
            }
            if (videoItem != null) {
                hasVideo = true;
            }
            if (imageItem != null) {
                hasPhoto = true;
            }
            if (noticeItem != null) {
                hasNotice = true;
            }
            if (homeworkItem != null) {
                hasHomework = true;
            }
            if (praiseCount > 0) {
                hasPraise = true;
            }

            // Checked first so that an unsupported activity is never labelled by its items.
            if (!LitActivityItem.isSupportLitAct(activity)) {
                title = context.getResources().getString(R.string.str_baby_dynamic_dynamic_update);
                actType = -9999;
            } else if (hasHomework) {
                title = context.getResources().getString(R.string.str_class_dynamic_homework_add);
                actType = 7;
            } else if (hasPraise) {
                title = context.getResources().getString(R.string.str_class_dynamic_praise_add);
                actType = 3;
            } else if (hasNotice) {
                title = context.getResources().getString(R.string.str_class_dynamic_notice_add);
                actType = 4;
            } else if (hasVideo) {
                title = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                actType = 1;
            } else if (hasAudio) {
                title = context.getResources().getString(R.string.str_baby_dynamic_audio_update);
                actType = 2;
            } else if (hasPhoto) {
                title = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                actType = 0;
            } else {
                title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
            }
        } else {
            // With no activity only the generic record title is set.
            title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
        }
    }

    /**
     * If one list is null, returns the other. Otherwise it adds to serverComment, in place and
     * after the server entries, each non-null local comment whose id is not already present. It
     * returns that same server list object.
     */
    private List<Comment> mergeComments(List<Comment> serverComment, List<Comment> localComments) {
        if (serverComment == null && localComments == null) {
            return null;
        }
        if (serverComment == null) return localComments;
        if (localComments == null) return serverComment;
        for (int i = 0; i < localComments.size(); i++) {
            if (localComments.get(i) == null) continue;
            if (!containsComment(serverComment, localComments.get(i))) {
                serverComment.add(localComments.get(i));
            }
        }
        return serverComment;
    }

    /**
     * Same shape as mergeComments but keyed by owner: a local like whose owner already appears on
     * the server replaces that entry in place, and other local likes are appended. Example: server
     * owners [5, 8] and local owners [8, 9] give [5, local 8, 9].
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> serverLikes, List<QuickLike> localLikes) {
        if (serverLikes == null && localLikes == null) return null;
        if (serverLikes == null) return localLikes;
        if (localLikes == null) return serverLikes;
        for (int i = 0; i < localLikes.size(); i ++) {
            if (localLikes.get(i) == null) continue;
            boolean find = replaceQuickLike(serverLikes, localLikes.get(i));
            if (!find) {
                serverLikes.add(localLikes.get(i));
            }
        }
        return serverLikes;
    }

    /**
     * Matches by id value; a comment with a null id never matches, so mergeComments always appends
     * such local comments.
     */
    private boolean containsComment(List<Comment> comments, Comment comment) {
        if (comment == null || comment.getId() == null) return false;
        long id = comment.getId();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment com = comments.get(i);
                if (com == null ||com.getId() == null)
                    continue;
                if (com.getId().longValue() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean replaceQuickLike(List<QuickLike> likes, QuickLike like) {
        // A like with no owner cannot be matched and is reported as not found, so the caller
        // appends it.
        if (like == null || like.getOwner() == null) return false;
        long own = like.getOwner();
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                QuickLike tmp = likes.get(i);
                if (tmp == null || tmp.getOwner() == null)
                    continue;
                if (tmp.getOwner().longValue() == own) {
                    // Only the first entry with the same owner is replaced.
                    likes.set(i, like);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the item in place for a changed activity or message, reusing the existing list
     * objects. Unlike the constructor, it sets needBottom and the log track info, and it changes
     * commentNum only for supported activities.
     */
    public void update(Context context, UserMsg msg, Activity actItem) {
        needBottom = true;
        if (actItem != null) {
            activity = actItem;
            logTrackInfoV2 = actItem.getLogTrackInfo();
            if (actItem.getCid() != null) {
                cid = actItem.getCid();
            }
            setupActType(context);
            if (LitActivityItem.isUnKnowLitAct(actType)) {
                content = context.getResources().getString(R.string.str_lit_dynamic_unsupport_content);
            } else if (!TextUtils.isEmpty(activity.getDes())) {
                content = actItem.getDes();
            }
            if (actItem.getOwner() != null) {
                ownId = actItem.getOwner();
            }
            if (actItem.getActid() != null) {
                actId = actItem.getActid();
            }
            // An empty owner name leaves the previous ownerName in place.
            if (!TextUtils.isEmpty(actItem.getOwnerName())) {
                ownerName = actItem.getOwnerName();
            }
            if (!LitActivityItem.isUnKnowLitAct(actType)) {
                if (actItem.getCommentNum() != null) {
                    commentNum = actItem.getCommentNum();
                } else {
                    commentNum = 0;
                }
                // The lists are emptied before refilling so that rows from the previous activity
                // do not remain.
                if (commentList != null) {
                    commentList.clear();
                } else {
                    commentList = new ArrayList<>();
                }
                List<Comment> comList = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
                List<Comment> newComList = mergeComments(LitActivityItem.getCommentList(actItem.getCommentList()), comList);
                if (comList != null && !comList.isEmpty())
                commentNum += comList.size();
                if (newComList != null) {
                    for (int i = 0; i < newComList.size(); i ++) {
                        if (newComList.get(i) == null) continue;
                        if (TextUtils.isEmpty(newComList.get(i).getOwnerName())) continue;
                        if (newComList.get(i) != null) {
                            commentList.add(new CommentItem(0, newComList.get(i), false, context));
                        }
                    }
                }

                if (likeList != null) {
                    likeList.clear();
                } else {
                    likeList = new ArrayList<>();
                }
                List<QuickLike> likeListTmp = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
                List<QuickLike> newLikeList = mergeQuickLikes(actItem.getLikeList(), likeListTmp);
                if (newLikeList != null) {
                    for (int i = 0; i < newLikeList.size(); i ++) {
                        if (newLikeList.get(i) == null) continue;
                        if (TextUtils.isEmpty(newLikeList.get(i).getOwnerName())) continue;
                        if (newLikeList.get(i) != null && (newLikeList.get(i).getType() == null || newLikeList.get(i).getType() != 9999)) {
                            likeList.add(new QuickLikeItem(0, newLikeList.get(i)));
                        }
                    }
                }
            }
        }
        // Message fields are refreshed even when actItem is null.
        updateBaseData(msg);
    }

}
