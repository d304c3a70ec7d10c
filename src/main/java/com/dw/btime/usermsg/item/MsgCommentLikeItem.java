/*
 * Models a comment-liked message that bundles the liked post, the liked comment and the liker's
 * user info. Its key comes from a long code supplied by the caller rather than from the payload,
 * and that key is pushed into each child item so their files load under this item. update
 * refreshes existing children in place and creates missing ones. getAllFileList collects the files
 * to load: the post's first file only, all comment files, and the liker's avatar.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgCommunityLikeComment;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgCommentLikeItem extends BaseItem {
    public MsgPostItem postItem;
    public long likeUid;
    public MsgCommunityUserItem userItem;
    public Date createTime;
    public CommunityMsgCommentItem commentItem;
    public long nid;

    public MsgCommentLikeItem(int itemType, MsgCommunityLikeComment like, long createLongCode,
                              Context context, MsgUserCacheHelper userHelper) {
        super(itemType);
        // nid and key are set before the null check, so even an empty item gets a key.
        nid = createLongCode;
        key = createKey(nid);
        if (like == null) {
            return;
        }
        MsgPost post = like.getPost();
        if (post != null) {
            postItem = new MsgPostItem(itemType, post, context, userHelper);
            // The child's own key is overwritten with this item's key.
            postItem.updateKey(key);
        }
        if(like.getLikeTime() != null) {
            createTime = like.getLikeTime();
        }
        MsgComment comment = like.getComment();
        if(comment != null) {
            commentItem = new CommunityMsgCommentItem(itemType, comment, userHelper);
            commentItem.updateKey(key);
        }
        if(like.getLikeUid() != null) {
            likeUid = like.getLikeUid();
        } else {
            likeUid = 0;
        }
        // The liker's user item exists only when the liker is in the user cache.
        if (userHelper != null) {
            MsgUser user = userHelper.getUserInCache(likeUid);
            if (user != null) {
                userItem = new MsgCommunityUserItem(itemType, user, key);
            }
        }
    }

    /**
     * Sections missing from the new payload leave the current children unchanged, and userItem is
     * kept when the liker is not cached.
     */
    public void update(MsgCommunityLikeComment like, Context context,
                       MsgUserCacheHelper userHelper) {
        if (like == null) {
            return;
        }
        MsgPost post = like.getPost();
        if (post != null) {
            if (postItem == null) {
                postItem = new MsgPostItem(itemType, post, context, userHelper);
                postItem.updateKey(key);
            } else {
                postItem.update(post, context, userHelper);
            }
        }
        if(like.getLikeTime() != null) {
            createTime = like.getLikeTime();
        }
        MsgComment comment = like.getComment();
        if(comment != null) {
            if (commentItem == null) {
                commentItem = new CommunityMsgCommentItem(itemType, comment, userHelper);
                commentItem.updateKey(key);
            } else {
                commentItem.update(comment, userHelper);
            }
        }
        if(like.getLikeUid() != null) {
            likeUid = like.getLikeUid();
        } else {
            likeUid = 0;
        }
        if (userHelper != null) {
            MsgUser user = userHelper.getUserInCache(likeUid);
            if (user != null) {
                if (userItem == null) {
                    userItem = new MsgCommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }
        }
    }

    /**
     * Example: a post with three images, a comment with one file and a cached liker give a list of
     * three: the post's first image, the comment file and the avatar.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<>();
        if (postItem != null && postItem.fileItemList != null) {
            if (!postItem.fileItemList.isEmpty()) {
                FileItem fileItem = postItem.fileItemList.get(0);
                fileItemList.add(fileItem);
            }
        }

        if(commentItem != null && commentItem.fileItemList != null) {
            fileItemList.addAll(commentItem.fileItemList);
        }
        if(userItem != null && userItem.avatarItem != null) {
            fileItemList.add(userItem.avatarItem);
        }
        return fileItemList;
    }
}
