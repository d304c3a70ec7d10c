/*
 * Wraps a like notification: it holds the liked post as a MsgPostItem, the like time, the liker's
 * uid and the liker's user item taken from MsgUserCacheHelper's cache. Its key comes from the
 * notification id and is pushed down to the post item so the post's files carry it. update reuses
 * the existing post and user items when present.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgCommunityLikePost;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgPostLikeItem extends BaseItem {
    /**
     * Notification id, the source of this item's key.
     */
    public long nid;
    public Date createTime;
    /**
     * The liker's uid, 0 when the like carries none; it is used to look up the user in the cache.
     */
    public long likeUid;
    public MsgPostItem postItem;
    public MsgCommunityUserItem userItem;
    public boolean first = false;

    public MsgPostLikeItem(int type, MsgCommunityLikePost like, long nid, Context context, MsgUserCacheHelper userHelper) {
        super(type);
        this.nid = nid;
        // Created before the post item so updateKey can overwrite the post's pid-based key with
        // this one.
        key = createKey(nid);
        if (like != null) {
            MsgPost post = like.getPost();
            if (post != null) {
                postItem = new MsgPostItem(type, post, context, userHelper);
                postItem.updateKey(key);
            }
            // A null like time leaves createTime as it was.
            if (like.getLikeTime() != null)
                createTime = like.getLikeTime();
            if (like.getLikeUid() != null) {
                this.likeUid = like.getLikeUid();
            } else {
                this.likeUid = 0;
            }
            if (userHelper != null) {
                MsgUser user = userHelper.getUserInCache(likeUid);
                if (user != null) {
                    userItem = new MsgCommunityUserItem(type, user, key);
                }
            }
        }
    }

    public void update(MsgCommunityLikePost like, Context context, MsgUserCacheHelper userHelper) {
        if (like != null) {
            MsgPost post = like.getPost();
            if (post != null) {
                if (postItem == null) {
                    // A post item created here still gets this item's key; an existing one keeps
                    // its key, since its update never changes it.
                    postItem = new MsgPostItem(itemType, post, context, userHelper);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context, userHelper);
                }
            }
            if (like.getLikeTime() != null) {
                createTime = like.getLikeTime();
            }
            if (like.getLikeUid() != null) {
                this.likeUid = like.getLikeUid();
            } else {
                this.likeUid = 0;
            }
            // The user is looked up with the just-updated likeUid, so a different liker's data is
            // written into the existing user item.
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
    }

    /**
     * Returns at most two files: the first of the post's file items and the liker's avatar.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if (postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            list.add(postItem.fileItemList.get(0));
        }
        if (userItem != null && userItem.avatarItem != null)
            list.add(userItem.avatarItem);
        return list;
    }
}
