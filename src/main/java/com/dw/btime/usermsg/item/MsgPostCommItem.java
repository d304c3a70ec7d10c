/*
 * Wraps a community message about a comment on a post in two child items: a MsgPostItem for the
 * post and a CommunityMsgCommentItem for the comment. Both children get this item's key, built
 * from nid. update() updates existing children in place and creates any that are missing.
 * getAllFileList() offers only the post's first file plus every file of the comment.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgCommunityCommentPost;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgPostCommItem extends BaseItem {
    public long nid;
    public MsgPostItem postItem;
    public CommunityMsgCommentItem commentItem;
    public boolean first = false;
    
    public MsgPostCommItem(int itemType, MsgCommunityCommentPost postComm,
                           long nid, Context context, MsgUserCacheHelper helper) {
        super(itemType);
        this.nid = nid;
        // The key is built from nid and pushed into both children through updateKey, so the post
        // and comment items share it.
        key = createKey(nid);
        if (postComm != null) {
            MsgPost post = postComm.getPost();
            if (post != null) {
                postItem = new MsgPostItem(itemType, post, context, helper);
                postItem.updateKey(key);
            }
            MsgComment mc = postComm.getComment();
            if (mc != null) {
                // The tracking info is taken from the comment, not from the post.
                logTrackInfoV2 = mc.getLogTrackInfo();
                commentItem = new CommunityMsgCommentItem(itemType, mc, helper);
                commentItem.updateKey(key);
            }
        }
    }

    public void update(MsgCommunityCommentPost postComm,
                       Context context, MsgUserCacheHelper helper) {
        if (postComm != null) {
            MsgPost post = postComm.getPost();
            if (post != null) {
                // A child is created only if it is missing; otherwise it is updated in place and
                // keeps its key.
                if (postItem == null) {
                    postItem = new MsgPostItem(itemType, post, context, helper);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context, helper);
                }
            }
            MsgComment mc = postComm.getComment();
            if (mc != null) {
                logTrackInfoV2 = mc.getLogTrackInfo();
                if (commentItem == null) {
                    commentItem = new CommunityMsgCommentItem(itemType, mc, helper);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(mc, helper);
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> ret = new ArrayList<FileItem>();
        if (postItem != null && postItem.fileItemList != null &&
                !postItem.fileItemList.isEmpty()) {
            // From the post, only the first entry of its fileItemList is offered, however many it
            // holds.
            ret.add(postItem.fileItemList.get(0));
        }
        // getAllFileList is called twice here, once for the null check and once to add the files.
        if (commentItem != null && commentItem.getAllFileList() != null) {
            ret.addAll(commentItem.getAllFileList());
        }
        return ret;
    }
}
