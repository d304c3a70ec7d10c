/*
 * Builds one list entry for a like on a comment, holding the liked comment, the liking user looked
 * up in a user cache, and a LibArtItem, all under one key created from nid. Plain fields record
 * the like time, the liker's uid, and a baby birthday and type from the MsgLibLikeComment. The
 * constructor builds children from whichever parts are present. Update overwrites the fields and
 * refreshes or creates children, keeping old values where the new data is null. getAllFileList
 * collects the files its children expose.
 */
package com.dw.btime.im.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.MsgLibLikeComment;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryMsgLikeItem extends BaseItem{
    public LibArtItem libArtItem;
    public MsgCommentItem libCommentItem;
    public LibMsgUserItem libUserItem;
    /**
     * Stays 0 when getLikeUid returns null, and the cache lookup then runs with uid 0.
     */
    public long likeUid;
    public Date babyBirthday;
    public int babyType;
    public Date likeTime;
    public long nid;


    public TreasuryMsgLikeItem(int viewType, MsgLibLikeComment libLikeComment, long nid, MsgUserCacheHelper cacheHelper) {
        super(viewType);
        this.nid = nid;
        if (libLikeComment != null){
            babyBirthday = libLikeComment.getBabyBirthday();
            // Boxed getters are null-checked before unboxing, since assigning a null Integer to
            // the int field would throw NullPointerException; babyType stays 0 in that case.
            if (libLikeComment.getBabyType() != null){
                babyType = libLikeComment.getBabyType();
            }
            // As in the comment entry, the key exists only when libLikeComment is non-null.
            key = createKey(nid);
            if (libLikeComment.getLikeTime() != null){
                likeTime = libLikeComment.getLikeTime();
            }
            MsgComment comment = libLikeComment.getComment();
            if (comment != null){
                libCommentItem = new MsgCommentItem(viewType, comment, cacheHelper);
                libCommentItem.updateKey(key);
            }
            if (libLikeComment.getLikeUid() != null){
                likeUid = libLikeComment.getLikeUid();
            }
            // The lookup uses likeUid, so it must follow the uid step above; with a null
            // cacheHelper no user item is built.
            if (cacheHelper != null){
                MsgUser likeUser = cacheHelper.getUserInCache(likeUid);
                if (likeUser != null){
                    libUserItem = new LibMsgUserItem(viewType, likeUser);
                    libUserItem.updateKey(key);
                }
            }
            LibBaseItemData itemData = libLikeComment.getItemData();
            if (itemData != null){
                libArtItem = new LibArtItem(viewType, itemData);
                libArtItem.updateKey(key);
            }
        }
    }

    /**
     * Key is not recomputed here; children created in update take the key from construction and
     * itemType from BaseItem.
     */
    public void update(MsgLibLikeComment libLikeComment, MsgUserCacheHelper cacheHelper) {
        if (libLikeComment != null){
            // Unlike babyType and likeTime, babyBirthday is overwritten even with null, so a
            // missing birthday in the new data clears the old one.
            babyBirthday = libLikeComment.getBabyBirthday();
            if (libLikeComment.getBabyType() != null){
                babyType = libLikeComment.getBabyType();
            }
            // A null like time keeps the previously stored one.
            if (libLikeComment.getLikeTime() != null){
                likeTime = libLikeComment.getLikeTime();
            }
            MsgComment comment = libLikeComment.getComment();
            if (comment != null){
                if (libCommentItem == null){
                    libCommentItem = new MsgCommentItem(itemType, comment, cacheHelper);
                    libCommentItem.updateKey(key);
                }else {
                    libCommentItem.update(comment, cacheHelper);
                }
            }
            if (libLikeComment.getLikeUid() != null){
                likeUid = libLikeComment.getLikeUid();
            }
            // update requires a non-null cacheHelper: it is dereferenced here without the check
            // the constructor makes. If the user is not cached, an existing user item is kept as
            // is.
            MsgUser likeUser = cacheHelper.getUserInCache(likeUid);
            if (likeUser != null){
                if (libUserItem == null){
                    libUserItem = new LibMsgUserItem(itemType, likeUser);
                    libUserItem.updateKey(key);
                }else {
                    libUserItem.update(likeUser);
                }
            }
            LibBaseItemData itemData = libLikeComment.getItemData();
            if (itemData != null){
                if (libArtItem == null){
                    libArtItem = new LibArtItem(itemType, itemData);
                    libArtItem.updateKey(key);
                }else {
                    libArtItem.update(itemData);
                }
            }
        }
    }


    @Override
    public List<FileItem> getAllFileList() {
        // Same order as the comment entry: the article's first file, all comment files, then the
        // liker's avatar; the list is empty when no child exists.
        List<FileItem> resultList = new ArrayList<>();
        if (libArtItem != null && libArtItem.fileItemList != null && !libArtItem.fileItemList.isEmpty()){
            resultList.add(libArtItem.fileItemList.get(0));
        }
        if (libCommentItem != null){
            resultList.addAll(libCommentItem.getAllFileList());
        }
        if (libUserItem != null){
            if (libUserItem.avatarItem != null){
                resultList.add(libUserItem.avatarItem);
            }
        }
        return resultList;
    }
}
