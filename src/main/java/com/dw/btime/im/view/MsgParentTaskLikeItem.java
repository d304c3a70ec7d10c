/*
 * Builds a display item for a like on a parent-task comment. It wraps the liked comment in a
 * MsgParentTaskCommentItem, looks up the liking user in the cache to build a LibMsgUserItem, and
 * keeps the like time and the raw item data. The item's key comes from nid and is passed to both
 * children. update refreshes existing children in place rather than recreating them, and
 * getAllFileList gathers the comment's files together with the liker's avatar.
 */
package com.dw.btime.im.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.MsgParentTaskLikeComment;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgParentTaskComment;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgParentTaskLikeItem extends BaseItem {
    public Date babyBirthday;
    public int babyType;
    public long nid;
    public MsgParentTaskCommentItem libCommentItem;
    public Date likeTime;
    public long likeUid;
    public LibMsgUserItem libUserItem;
    public LibBaseItemData itemData;

    public MsgParentTaskLikeItem(int type, MsgParentTaskLikeComment like, long nid, MsgUserCacheHelper userCache) {
        super(type);
        // nid is stored before the null check, but key is derived from it only when like is
        // non-null.
        this.nid = nid;
        if(like == null)
            return;
        babyBirthday = like.getBabyBirthday();
        // Nullable fields are copied only when present; otherwise the defaults or earlier values
        // remain.
        if(like.getBabyType() != null)
            babyType = like.getBabyType();
        key = createKey(nid);
        if(like.getLikeTime() != null)
            likeTime = like.getLikeTime();
        MsgParentTaskComment item = like.getComment();
        if(item != null) {
            libCommentItem = new MsgParentTaskCommentItem(type, item, userCache);
            // The comment child is rekeyed with this like's key, replacing the key it built from
            // its own comment id.
            libCommentItem.updateKey(key);
        }
        if(like.getLikeUid() != null)
            likeUid = like.getLikeUid();

        if (userCache != null) {
            // The lookup uses likeUid, which is still 0 when the like carries no uid.
            MsgUser um = userCache.getUserInCache(likeUid);
            if (um != null) {
                libUserItem = new LibMsgUserItem(type, um);
                libUserItem.updateKey(key);
            }
        }

        itemData = like.getItemData();
    }

    public void update(MsgParentTaskLikeComment like, MsgUserCacheHelper userCache) {
        if(like == null)
            return;
        babyBirthday = like.getBabyBirthday();
        if(like.getBabyType() != null)
            babyType = like.getBabyType();
        if(like.getLikeTime() != null)
            likeTime = like.getLikeTime();
        MsgParentTaskComment item = like.getComment();
        if(item != null) {
            // An existing comment item is updated in place; a new one is created and keyed only
            // when none existed.
            if(libCommentItem == null) {
                libCommentItem = new MsgParentTaskCommentItem(itemType, item, userCache);
                libCommentItem.updateKey(key);
            }else
                libCommentItem.update(item, userCache);
        }
        if(like.getLikeUid() != null)
            likeUid = like.getLikeUid();

        MsgUser um = userCache.getUserInCache(likeUid);
        if (um != null) {
            if(libUserItem == null) {
                libUserItem = new LibMsgUserItem(itemType, um);
                libUserItem.updateKey(key);
            }else
                libUserItem.update(um);
        }

        itemData = like.getItemData();
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        // The comment's files include the commenter's avatar, and the liker's avatar is appended
        // last.
        if (libCommentItem != null) {
            fileItemList.addAll(libCommentItem.getAllFileList());
        }
        if (libUserItem != null && libUserItem.avatarItem != null) {
            fileItemList.add(libUserItem.avatarItem);
        }
        return fileItemList;
    }

}
