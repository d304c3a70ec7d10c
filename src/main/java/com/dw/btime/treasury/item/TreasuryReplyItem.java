/*
 * Represents one reply in a library comment thread, built from a LibraryReply. It copies the ids,
 * status, creation time and text, leaving a field unchanged wherever the boxed source value is
 * null. It looks up the author and the addressee in TreasuryMgr's user cache. The author's cached
 * data supplies a LibUserItem, which provides the avatar, and both lookups fill in empty names
 * with screen names. update repeats the copy in place, and updateKey keeps the nested user item on
 * the same key.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.uc.dto.UserData;

import java.util.Date;

public class TreasuryReplyItem extends BaseItem {
    /**
     * The library entry's type, from getItemType; this is separate from the list view type passed
     * to super.
     */
    public int libType;
    public int itemId;
    public int status;
    public LibUserItem libUserItem;
    public long uid;
    public long uidTo;
    public Date createTime;
    public String data;
    public long replyId;
    public long commentId;
    public long replyTo;
    public String userName;
    public String userToName;

    public TreasuryReplyItem(int itemType, LibraryReply libraryReply) {
        super(itemType);
        if (libraryReply != null) {
            if (libraryReply.getId() != null) {
                this.replyId = libraryReply.getId();
            }

            // The key is derived from replyId, so it must follow the id copy; a null id yields
            // createKey(0).
            key = createKey(replyId);
            if (libraryReply.getStatus() != null) {
                this.status = libraryReply.getStatus();
            }
            if (libraryReply.getCommentId() != null) {
                this.commentId = libraryReply.getCommentId();
            }

            if (libraryReply.getUid() != null) {
                this.uid = libraryReply.getUid();
            }
            if (libraryReply.getUidTo() != null) {
                this.uidTo = libraryReply.getUidTo();
            }
            if (libraryReply.getReplyTo() != null) {
                this.replyTo = libraryReply.getReplyTo();
            }
            if (libraryReply.getItemId() != null) {
                this.itemId = libraryReply.getItemId();
            }
            if (libraryReply.getItemType() != null) {
                this.libType = libraryReply.getItemType();
            }
            if (libraryReply.getCreateTime() != null) {
                this.createTime = libraryReply.getCreateTime();
            }

            // The lookup must run after uid is copied. On a cache miss libUserItem stays null, and
            // getAvatarItem then returns null.
            UserData userData = TreasuryMgr.getInstance().getUserInCache(uid);
            if (userData != null) {
                libUserItem = new LibUserItem(itemType, userData);
            }

            this.data = libraryReply.getData();
            this.userName = libraryReply.getUserName();
            this.userToName = libraryReply.getUserToName();
            // The cached screen name is used only when the reply carries no author name.
            if (TextUtils.isEmpty(this.userName) && userData != null) {
                this.userName = userData.getScreenName();
            }
            // The addressee's name is filled the same way from uidTo, and stays as sent if that
            // user is not cached.
            if (TextUtils.isEmpty(this.userToName)) {
                UserData userData2 = TreasuryMgr.getInstance().getUserInCache(uidTo);
                if (userData2 != null) {
                    this.userToName = userData2.getScreenName();
                }
            }
        }
    }

    /**
     * Re-applies a LibraryReply onto this item; the key is not recomputed even if replyId changes.
     */
    public void update(LibraryReply libraryReply) {
        if (libraryReply != null) {
            if (libraryReply.getId() != null) {
                this.replyId = libraryReply.getId();
            }
            if (libraryReply.getStatus() != null) {
                this.status = libraryReply.getStatus();
            }
            if (libraryReply.getCommentId() != null) {
                this.commentId = libraryReply.getCommentId();
            }

            if (libraryReply.getUid() != null) {
                this.uid = libraryReply.getUid();
            }
            if (libraryReply.getUidTo() != null) {
                this.uidTo = libraryReply.getUidTo();
            }
            if (libraryReply.getReplyTo() != null) {
                this.replyTo = libraryReply.getReplyTo();
            }
            if (libraryReply.getItemId() != null) {
                this.itemId = libraryReply.getItemId();
            }
            if (libraryReply.getItemType() != null) {
                this.libType = libraryReply.getItemType();
            }
            if (libraryReply.getCreateTime() != null) {
                this.createTime = libraryReply.getCreateTime();
            }

            UserData userData = TreasuryMgr.getInstance().getUserInCache(uid);
            if (userData != null) {
                // The existing user item is updated in place when it belongs to the same uid, and
                // replaced otherwise. On a cache miss the previous libUserItem is kept, even if
                // uid changed.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(userData);
                } else {
                    libUserItem = new LibUserItem(itemType, userData);
                }
            }

            this.data = libraryReply.getData();
            this.userName = libraryReply.getUserName();
            this.userToName = libraryReply.getUserToName();
            if (TextUtils.isEmpty(this.userName) && userData != null) {
                this.userName = userData.getScreenName();
            }
            if (TextUtils.isEmpty(this.userToName)) {
                UserData userData2 = TreasuryMgr.getInstance().getUserInCache(uidTo);
                if (userData2 != null) {
                    this.userToName = userData2.getScreenName();
                }
            }
        }
    }

    /**
     * Passes the new key on to the nested user item, so the reply and its avatar share one key.
     */
    @Override
    public void updateKey(String newKey) {
        super.updateKey(newKey);
        if (libUserItem != null) {
            libUserItem.updateKey(newKey);
        }
    }

    /**
     * The avatar comes from the cached author's user item, and is null when no author data was
     * cached.
     */
    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
