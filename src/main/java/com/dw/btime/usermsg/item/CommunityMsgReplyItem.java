/*
 * Builds a reply message item from a MsgReply, turning each nullable boxed id into a primitive
 * that is 0 when null, and deriving the item key from the reply id. Sender and recipient names
 * come from the reply first, then from display names of users looked up in MsgUserCacheHelper by
 * uid and uidTo. The cached sender also becomes userItem, which supplies the avatar. update
 * repeats the same mapping on an existing item, keeping the key and reusing userItem while the uid
 * is unchanged.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.Date;

public class CommunityMsgReplyItem extends BaseItem {
    public long replyId;
    public long replyTo;
    public long uid;
    public long commentId;
    public long uidTo;
    public MsgCommunityUserItem userItem;
    public String userName;
    public String userToName;
    public String data;
    public Date createTime;
    public int status;
    public Date babyBirthday;
    public int babyType;

    public CommunityMsgReplyItem(int type, MsgReply reply,
                     MsgUserCacheHelper userHelper) {
        super(type);
        // A null reply leaves only the item type set; key is never created.
        if (reply == null) {
            return;
        }
        // babyBirthday is copied even when null, while babyType, createTime and status keep their
        // defaults when the reply has no value.
        babyBirthday = reply.getBabyBirthday();
        if(reply.getBabyType() != null) {
            babyType = reply.getBabyType();
        }
        if(reply.getId() != null) {
            replyId = reply.getId();
        } else {
            replyId = 0;
        }
        // The key is built after replyId is resolved, so a reply without an id gets the key for 0.
        key = createKey(replyId);
        if(reply.getReplyTo() != null) {
            replyTo = reply.getReplyTo();
        } else {
            replyTo = 0;
        }
        if(reply.getUid() != null) {
            uid = reply.getUid();
        } else {
            uid = 0;
        }
        if(reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        } else {
            commentId = 0;
        }
        if(reply.getUidTo() != null) {
            uidTo = reply.getUidTo();
        } else {
            uidTo = 0;
        }
        if(reply.getCreateTime() != null) {
            createTime = reply.getCreateTime();
        }
        if(reply.getStatus() != null) {
            status = reply.getStatus();
        }
        MsgUser user = null;
        if (userHelper != null) {
            user = userHelper.getUserInCache(uid);
        }
        if (user != null) {
            // userItem shares this item's key, so its avatar file is keyed to this item.
            userItem = new MsgCommunityUserItem(type, user, key);
        }
        userName = reply.getUserName();
        userToName = reply.getUserToName();
        // An empty sender name from the reply is replaced by the cached sender's display name; if
        // the sender is not cached it stays empty.
        if (TextUtils.isEmpty(userName) && user != null) {
            userName = user.getDisplayName();
        }
        // user is reset before the recipient lookup so that, without a helper, the sender's name
        // cannot end up as the recipient name.
        if (TextUtils.isEmpty(userToName)) {
            user = null;
            if (userHelper != null) {
                user = userHelper.getUserInCache(uidTo);
            }
            if (user != null) {
                userToName = user.getDisplayName();
            }
        }
        data = reply.getData();
    }

    /**
     * Same field mapping as the constructor, but key is not recomputed, so a changed reply id
     * keeps the old key.
     */
    public void update(MsgReply reply, MsgUserCacheHelper userHelper) {
        if (reply == null) {
            return;
        }
        babyBirthday = reply.getBabyBirthday();
        if(reply.getBabyType() != null) {
            babyType = reply.getBabyType();
        }
        if(reply.getId() != null) {
            replyId = reply.getId();
        } else {
            replyId = 0;
        }
        if(reply.getReplyTo() != null) {
            replyTo = reply.getReplyTo();
        } else {
            replyTo = 0;
        }
        if(reply.getUid() != null) {
            uid = reply.getUid();
        } else {
            uid = 0;
        }
        if(reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        } else {
            commentId = 0;
        }
        if(reply.getUidTo() != null) {
            uidTo = reply.getUidTo();
        } else {
            uidTo = 0;
        }
        if(reply.getCreateTime() != null) {
            createTime = reply.getCreateTime();
        }
        if(reply.getStatus() != null) {
            status = reply.getStatus();
        }
        MsgUser user = null;
        if (userHelper != null) {
            user = userHelper.getUserInCache(uid);
        }
        if (user != null) {
            // A different uid needs a new user item; the same uid only refreshes the existing one.
            if (userItem == null || userItem.uid != uid) {
                userItem = new MsgCommunityUserItem(itemType, user, key);
            } else {
                userItem.update(user);
            }
        } else if (userItem != null && userItem.uid != uid) {
            // When the sender is not cached and the uid changed, the old userItem would show the
            // wrong person, so it is dropped; with the same uid it is kept.
            userItem = null;
        }
        userName = reply.getUserName();
        userToName = reply.getUserToName();
        if (TextUtils.isEmpty(userName) && user != null) {
            userName = user.getDisplayName();
        }
        if (TextUtils.isEmpty(userToName)) {
            user = null;
            if (userHelper != null) {
                user = userHelper.getUserInCache(uidTo);
            }
            if (user != null) {
                userToName = user.getDisplayName();
            }
        }
        data = reply.getData();
    }

    /**
     * Passes the new key down so the avatar item stays keyed to this item.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if(userItem != null) {
            userItem.updateKey(key);
        }
    }

    /**
     * No avatar is available when the sender was not in the user cache.
     */
    @Override
    public FileItem getAvatarItem() {
        if(userItem != null) {
            return userItem.getAvatarItem();
        }
        return null;
    }
}
