/*
 * Turns a reply record into a community list row. It copies the ids, time, status, baby info and
 * text, and takes the replier's profile from the supplied user cache. The key is built from the
 * reply id before the nested CommunityUserItem is created, so both share it; updateKey keeps them
 * in step afterwards. update refreshes the same object from a newer record, reusing the nested
 * user item when the uid has not changed.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.User;

import java.util.Date;

public class CommunityReplyItem extends BaseItem {
    public long replyId;
    public long replyTo;
    public long uid;
    public long commentId;
    public String data;
    public String userName;

    public CommunityUserItem userItem;

    public long uidTo;
    public String userToName;
    public Date createTime;
    public int status;
    /**
     * Copied even when null, unlike babyType, which keeps its previous value when the record has
     * none.
     */
    public Date babyBirthday;
    public int babyType;

    public CommunityReplyItem(int type, Reply reply, CommunityUserCacheHelper userCache) {
        super(type);
        if (reply != null) {
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }

            // A missing id becomes 0, and the key below is then derived from 0.
            if (reply.getId() != null)
                replyId = reply.getId();
            else
                replyId = 0;
            key = createKey(replyId);

            if (reply.getReplyTo() != null)
                replyTo = reply.getReplyTo();
            else
                replyTo = 0;

            if (reply.getUid() != null)
                uid = reply.getUid();
            else
                uid = 0;

            if (reply.getCommentId() != null)
                commentId = reply.getCommentId();
            else
                commentId = 0;

            if (reply.getUidTo() != null)
                uidTo = reply.getUidTo();
            else
                uidTo = 0;

            // createTime and status are assigned only when present. In update this means an absent
            // value keeps the old one.
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }

            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            // The replier is read only from the cache. On a miss, userItem stays null and
            // getAvatarItem returns null.
            User user = null;
            if (userCache != null) {
                user = userCache.getUserInCache(uid);
            }
            if (user != null) {
                userItem = new CommunityUserItem(type, user, key);
            }

            userName = reply.getUserName();
            userToName = reply.getUserToName();

            // The name from the reply wins; the cached display name is used only when the reply's
            // own name is empty.
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }

            // user is reassigned to the target user's cache entry here, so after this block it no
            // longer refers to the replier.
            if (TextUtils.isEmpty(userToName)) {
                if (userCache != null) {
                    user = userCache.getUserInCache(uidTo);
                }
                if (user != null) {
                    userToName = user.getDisplayName();
                }
            }
            data = reply.getData();
        }
    }

    /**
     * Follows the same field rules as the constructor, but keeps the existing key even if the
     * reply id changes.
     */
    public void update(Reply reply, CommunityUserCacheHelper userCache) {
        if (reply != null) {
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }

            if (reply.getId() != null)
                replyId = reply.getId();
            else
                replyId = 0;

            if (reply.getReplyTo() != null)
                replyTo = reply.getReplyTo();
            else
                replyTo = 0;

            if (reply.getUid() != null)
                uid = reply.getUid();
            else
                uid = 0;

            if (reply.getCommentId() != null)
                commentId = reply.getCommentId();
            else
                commentId = 0;

            if (reply.getUidTo() != null)
                uidTo = reply.getUidTo();
            else
                uidTo = 0;

            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }

            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }

            User user = null;
            if (userCache != null) {
                user = userCache.getUserInCache(uid);
            }
            // With the same uid, the existing user item is updated in place. With a different uid,
            // a new one is made with the current key. On a cache miss, the old userItem stays,
            // even if the uid changed.
            if (user != null) {
                if (userItem != null && userItem.uid == uid)
                    userItem.update(user);
                else
                    userItem = new CommunityUserItem(itemType, user, key);
            }

            userName = reply.getUserName();
            userToName = reply.getUserToName();

            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }

            if (TextUtils.isEmpty(userToName)) {
                if (userCache != null) {
                    user = userCache.getUserInCache(uidTo);
                }
                if (user != null) {
                    userToName = user.getDisplayName();
                }
            }
            data = reply.getData();
        }
    }

    @Override
    public void updateKey(String key) {
        // Passes the new key on so the nested user item and its avatar stay tied to this row's
        // key.
        super.updateKey(key);
        if (userItem != null) userItem.updateKey(key);
    }

    @Override
    public FileItem getAvatarItem() {
        if (userItem != null) return userItem.getAvatarItem();
        return null;
    }
}
