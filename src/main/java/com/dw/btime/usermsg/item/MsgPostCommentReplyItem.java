/*
 * Builds a reply-to-comment notification from a MsgCommunityReply2Comment as up to three child
 * items: post, comment and reply. All three share this item's key, which is derived from nid.
 * Calling update refreshes existing children in place and creates missing ones; a child whose data
 * is absent in the new message is kept, not removed. After building or updating, a deleted comment
 * status is copied onto the reply, and getAllFileList gathers the images to load.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.dto.msg.MsgCommunityReply2Comment;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgPostCommentReplyItem extends BaseItem {
    public MsgPostItem postItem;
    public CommunityMsgCommentItem commentItem;
    public CommunityMsgReplyItem replyItem;
    public long nid;

    public MsgPostCommentReplyItem(int itemType, MsgCommunityReply2Comment comment, long nid,
                                   Context context, MsgUserCacheHelper cacheHelper) {
        super(itemType);
        this.nid = nid;
        // Each child created below receives this same key through updateKey.
        key = createKey(nid);
        if (comment != null) {
            MsgPost post = comment.getPost();
            MsgComment acomment = comment.getComment();
            MsgReply reply = comment.getReply();
            if (post != null) {
                postItem = new MsgPostItem(itemType, post, context, cacheHelper);
                postItem.updateKey(key);
            }
            if (acomment != null) {
                commentItem = new CommunityMsgCommentItem(itemType, acomment, cacheHelper);
                commentItem.updateKey(key);
            }
            if (reply != null) {
                // The track info comes only from the reply. If the reply is null, the previous
                // value stays.
                logTrackInfoV2 = reply.getLogTrackInfo();
                replyItem = new CommunityMsgReplyItem(itemType, reply, cacheHelper);
                replyItem.updateKey(key);
            }
            syncReplyStatus();
        }
    }

    /**
     * If CommunityUtils judges the comment deleted, the reply takes the comment's status so it
     * shows as deleted too. A comment that is not deleted leaves the reply's status unchanged.
     */
    private void syncReplyStatus() {
        if (commentItem != null && CommunityUtils.isDeleted(commentItem.status) && replyItem != null) {
            replyItem.status = commentItem.status;
        }
    }

    public void update(MsgCommunityReply2Comment comment,
                       Context context, MsgUserCacheHelper cacheHelper) {
        if (comment != null) {
            MsgPost post = comment.getPost();
            MsgComment acomment = comment.getComment();
            MsgReply reply = comment.getReply();
            if (post != null) {
                // Create-or-update: the first non-null post builds the child and gives it the key,
                // and later posts refresh it in place.
                if (postItem == null) {
                    postItem = new MsgPostItem(itemType, post, context, cacheHelper);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context, cacheHelper);
                }
            }
            if (acomment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityMsgCommentItem(itemType, acomment, cacheHelper);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(acomment, cacheHelper);
                }
            }
            if (reply != null) {
                logTrackInfoV2 = reply.getLogTrackInfo();
                if (replyItem == null) {
                    replyItem = new CommunityMsgReplyItem(itemType, reply, cacheHelper);
                    replyItem.updateKey(key);
                } else {
                    replyItem.update(reply, cacheHelper);
                }
            }
            syncReplyStatus();
        }
    }


    /**
     * Order is the post's first file only, then all of the comment's files, then the reply avatar.
     * For example, a post with 3 images and a comment with 2 yields 1 + 2 + 1 = 4 entries.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            fileList.add(postItem.fileItemList.get(0));
        }
        if (commentItem != null && commentItem.fileItemList != null) {
            fileList.addAll(commentItem.fileItemList);
        }
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileList.add(replyItem.getAvatarItem());
        }
        return fileList;
    }
}
