/*
 * Models one reply-to-reply notification as a bundle of up to four child items: the post, the
 * reply, the reply it answered and the parent comment, all carrying the key built from the
 * notification id. The constructor creates children for whichever parts the
 * MsgCommunityReply2Reply holds. update either creates missing children or refreshes existing ones
 * in place. After both paths a deleted comment passes its status to both replies, and
 * getAllFileList exposes the files the row shows.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.dto.msg.MsgCommunityReply2Reply;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgDoubleReplyItem extends BaseItem {
    public MsgPostItem postItem;
    public CommunityMsgReplyItem replyItem;
    public CommunityMsgReplyItem toReplyItem;
    public CommunityMsgCommentItem commentItem;
    /**
     * Notification id; the key is created from it once in the constructor and is not recomputed by
     * update.
     */
    public long nid;

    public MsgDoubleReplyItem(int itemType, MsgCommunityReply2Reply data, long nid,
                              Context context, MsgUserCacheHelper userCacheHelper) {
        super(itemType);
        this.nid = nid;
        // Set before any child is built, so each updateKey call below copies the final key.
        key = createKey(nid);
        if (data != null) {
            MsgPost post = data.getPost();
            MsgReply reply = data.getReply();
            MsgReply replyTo = data.getReplyTo();
            MsgComment comment = data.getComment();
            if (post != null) {
                postItem = new MsgPostItem(itemType, post, context, userCacheHelper);
                postItem.updateKey(key);
            }
            if (reply != null) {
                // Tracking info comes only from the reply; the other parts do not supply it.
                logTrackInfoV2 = reply.getLogTrackInfo();
                replyItem = new CommunityMsgReplyItem(itemType, reply, userCacheHelper);
                replyItem.updateKey(key);
            }
            if (replyTo != null) {
                toReplyItem = new CommunityMsgReplyItem(itemType, replyTo, userCacheHelper);
                toReplyItem.updateKey(key);
            }
            if (comment != null) {
                commentItem = new CommunityMsgCommentItem(itemType, comment, userCacheHelper);
                commentItem.updateKey(key);
            }
            // Runs after every child is built so that it sees the comment's final status.
            propagateDeletedStatus();
        }
    }

    /**
     * When CommunityUtils.isDeleted reports the comment as deleted, both reply children take the
     * comment's status, so replies under a deleted comment show as deleted too. It never restores
     * a reply's status; once the comment is no longer deleted, each reply keeps whatever status
     * its own data gives it.
     */
    private void propagateDeletedStatus() {
        if (commentItem != null
                && CommunityUtils.isDeleted(commentItem.status)) {
            if (replyItem != null) {
                replyItem.status = commentItem.status;
            }
            if (toReplyItem != null) {
                toReplyItem.status = commentItem.status;
            }
        }
    }

    /**
     * A null data, or a null part inside it, leaves the matching child untouched rather than
     * clearing it, so a part missing from newer data keeps its old content. New children get the
     * existing key, and refreshed children keep theirs.
     */
    public void update(MsgCommunityReply2Reply data, Context context, MsgUserCacheHelper userCacheHelper) {
        if (data != null) {
            MsgPost post = data.getPost();
            MsgReply reply = data.getReply();
            MsgReply replyTo = data.getReplyTo();
            MsgComment comment = data.getComment();
            if (post != null) {
                if (postItem == null) {
                    postItem = new MsgPostItem(itemType, post, context, userCacheHelper);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context, userCacheHelper);
                }
            }
            if (reply != null) {
                logTrackInfoV2 = reply.getLogTrackInfo();
                if (replyItem == null) {
                    replyItem = new CommunityMsgReplyItem(itemType, reply, userCacheHelper);
                    replyItem.updateKey(key);
                } else {
                    replyItem.update(reply, userCacheHelper);
                }
            }
            if (replyTo != null) {
                if (toReplyItem == null) {
                    toReplyItem = new CommunityMsgReplyItem(itemType, replyTo, userCacheHelper);
                    toReplyItem.updateKey(key);
                } else {
                    toReplyItem.update(replyTo, userCacheHelper);
                }
            }
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityMsgCommentItem(itemType, comment, userCacheHelper);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment, userCacheHelper);
                }
            }
            // Repeated after the refresh because a child update may have reset a reply status that
            // the deleted comment must override.
            propagateDeletedStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        if (postItem != null && postItem.fileItemList != null
                && !postItem.fileItemList.isEmpty()) {
            fileItems.add(postItem.fileItemList.get(0));
        }
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileItems.add(replyItem.getAvatarItem());
        }
        return fileItems;
    }
}
