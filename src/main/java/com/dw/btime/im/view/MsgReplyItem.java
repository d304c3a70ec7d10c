/*
 * Builds a display item for one reply to a community comment from a MsgReply DTO, copying each
 * non-null id, status and time field. It looks up the author in the user cache to build a
 * LibMsgUserItem. The display names of the author and of the replied-to user come from the DTO
 * and, when empty, are filled in from the cache by uid and uidTo. update applies the same steps to
 * an existing item, and updateKey passes a parent key on to the author item.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.Date;

public class MsgReplyItem extends BaseItem {
    public long replyId;
    public int status;
    public long commentId;
    public long uid;
    public long uidTo;
    public long replyTo;
    public int itemId;
    public int libType;
    public LibMsgUserItem libUserItem;
    public String data;
    public String userName;
    public String userToName;
    public Date createTime;

    public MsgReplyItem(int type, MsgReply reply, MsgUserCacheHelper userCache) {
        super(type);
        if(reply == null)
            return;

        // A missing id leaves replyId at 0, and the key below is built from that value.
        if(reply.getId() != null)
            replyId = reply.getId();
        key = createKey(replyId);
        if(reply.getStatus() != null)
            status = reply.getStatus();
        if(reply.getCommentId() != null)
            commentId = reply.getCommentId();
        if(reply.getUid() != null)
            uid = reply.getUid();
        if(reply.getUidTo() != null)
            uidTo = reply.getUidTo();
        if(reply.getReplyTo() != null)
            replyTo = reply.getReplyTo();
        if(reply.getItemId() != null)
            itemId = reply.getItemId();
        if(reply.getItemType() != null)
            libType = reply.getItemType();
        if(reply.getCreateTime() != null)
            createTime = reply.getCreateTime();

        // The author item is created only for a cached uid and is not keyed here; it gets a key
        // only through updateKey.
        MsgUser um = null;
        if (userCache != null) {
            um = userCache.getUserInCache(uid);
        }
        if (um != null) {
            libUserItem = new LibMsgUserItem(type, um);
        }

        data = reply.getData();
        userName = reply.getUserName();
        userToName = reply.getUserToName();

        // Falls back to the cached author's display name only when the DTO has no user name.
        if (TextUtils.isEmpty(userName) && um != null) {
            userName = um.getDisplayName();
        }

        if (TextUtils.isEmpty(userToName)) {
            // um is reused for a second lookup, by uidTo, the user being replied to.
            um = null;
            if (userCache != null)
                um = userCache.getUserInCache(uidTo);

            if (um != null) {
                userToName = um.getDisplayName();
            }
        }
    }

    /**
     * Fields missing from the new reply keep their old values, and key is not rebuilt from the new
     * id.
     */
    public void update(MsgReply reply, MsgUserCacheHelper userCache) {
        if(reply == null)
            return;

        if(reply.getId() != null)
            replyId = reply.getId();

        if(reply.getStatus() != null)
            status = reply.getStatus();
        if(reply.getCommentId() != null)
            commentId = reply.getCommentId();
        if(reply.getUid() != null)
            uid = reply.getUid();
        if(reply.getUidTo() != null)
            uidTo = reply.getUidTo();
        if(reply.getReplyTo() != null)
            replyTo = reply.getReplyTo();
        if(reply.getItemId() != null)
            itemId = reply.getItemId();
        if(reply.getItemType() != null)
            libType = reply.getItemType();
        if(reply.getCreateTime() != null)
            createTime = reply.getCreateTime();

        MsgUser um = null;
        if (userCache != null) {
            um = userCache.getUserInCache(uid);
        }
        if (um != null) {
            // Reused only for the same uid; otherwise a new author item replaces it, without a
            // key.
            if (libUserItem != null && libUserItem.uid == uid) {
                libUserItem.update(um);
            } else {
                libUserItem = new LibMsgUserItem(itemType, um);
            }
        }

        data = reply.getData();
        userName = reply.getUserName();
        userToName = reply.getUserToName();

        // um here is still the uid lookup from above, so the fallback name is the author's, and
        // userName stays empty when the author is not cached.
        if (TextUtils.isEmpty(userName) && um != null) {
            userName = um.getDisplayName();
        }

        if (TextUtils.isEmpty(userToName)) {
            um = null;
            if (userCache != null)
                um = userCache.getUserInCache(uidTo);

            if (um != null) {
                userToName = um.getDisplayName();
            }
        }
    }

    @Override
    public void updateKey(String parentKey) {
        super.updateKey(parentKey);
        if (libUserItem != null) {
            libUserItem.updateKey(parentKey);
        }
    }

    @Override
    public FileItem getAvatarItem(){
        if(libUserItem != null){
            return libUserItem.getAvatarItem();
        }
        return null;
    }

}
