/*
 * Builds one list entry for a reply made to a comment, bundling the reply, the comment it answers
 * and a LibArtItem into child items that all share one key made from nid. The constructor and
 * update both read a MsgLibReply2Comment. The constructor builds each child whose part is present.
 * Update refreshes existing children in place and creates any still missing. Both end by copying a
 * deleted comment's status onto the reply, so that step must run after the children are set.
 * getAllFileList gathers the files the entry's children expose.
 */
package com.dw.btime.im.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.MsgLibReply2Comment;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.btime.treasury.TreasuryMgr;

import java.util.ArrayList;
import java.util.List;

public class TreasuryMsgCommentItem extends BaseItem{
    public MsgCommentItem commentItem;
    public MsgReplyItem replyItem;
    public LibArtItem artItem;
    public long nid;
    public boolean first = false;


    public TreasuryMsgCommentItem(int viewType, MsgLibReply2Comment reply2Comment, long nid, MsgUserCacheHelper cacheHelper) {
        super(viewType);
        this.nid = nid;
        if (reply2Comment != null){
            // The key is set only when reply2Comment is non-null, so a null argument leaves key as
            // BaseItem left it; each child below then takes this same key through updateKey.
            key = createKey(nid);
            MsgReply reply = reply2Comment.getReply();
            if (reply != null){
                replyItem = new MsgReplyItem(viewType, reply, cacheHelper);
                replyItem.updateKey(key);
            }
            MsgComment comment = reply2Comment.getComment();
            if (comment != null){
                // Tracking info is taken from the comment here, while the reply-to-reply entry
                // takes it from the reply instead.
                logTrackInfoV2 = comment.getLogTrackInfo();
                commentItem = new MsgCommentItem(viewType, comment, cacheHelper);
                commentItem.updateKey(key);
            }
            LibBaseItemData itemData = reply2Comment.getItemData();
            if (itemData != null){
                artItem = new LibArtItem(viewType, itemData);
                artItem.updateKey(key);
            }
            // Must come after all children are built, because it reads commentItem.status and
            // writes replyItem.status.
            syncDeleteStatus();
        }
    }

    // A deleted comment passes its status on to the reply
    private void syncDeleteStatus() {
        if (commentItem != null && TreasuryMgr.isMsgDelete(commentItem.status)){
            if (replyItem != null){
                replyItem.status = commentItem.status;
            }
        }
    }

    /**
     * A part that is null in reply2Comment keeps its previous child unchanged rather than clearing
     * it; children created here use itemType from BaseItem and the key set at construction, since
     * update never recomputes key.
     */
    public void update(MsgLibReply2Comment reply2Comment, MsgUserCacheHelper cacheHelper) {
        if (reply2Comment != null){
            MsgReply reply = reply2Comment.getReply();
            if (reply != null){
                if (replyItem == null){
                    replyItem = new MsgReplyItem(itemType, reply, cacheHelper);
                    replyItem.updateKey(key);
                }else {
                    replyItem.update(reply, cacheHelper);
                }
            }
            MsgComment comment = reply2Comment.getComment();
            if (comment != null){
                logTrackInfoV2 = comment.getLogTrackInfo();
                if (commentItem == null){
                    commentItem = new MsgCommentItem(itemType, comment, cacheHelper);
                    commentItem.updateKey(key);
                }else {
                    commentItem.update(comment, cacheHelper);
                }
            }
            LibBaseItemData itemData = reply2Comment.getItemData();
            if (itemData != null){
                if (artItem == null){
                    artItem = new LibArtItem(itemType, itemData);
                    artItem.updateKey(key);
                }else {
                    artItem.update(itemData);
                }
            }
            // Re-applied after every refresh, so a comment that became deleted since construction
            // also marks the reply.
            syncDeleteStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Order is the article's first file, then every file of the comment, then the reply's
        // avatar item; only one article file is taken, e.g. an article with three files adds one,
        // and with no children the list is empty.
        List<FileItem> resultList = new ArrayList<>();
        if (artItem != null && artItem.fileItemList != null && !artItem.fileItemList.isEmpty()){
            resultList.add(artItem.fileItemList.get(0));
        }
        if (commentItem != null){
            resultList.addAll(commentItem.getAllFileList());
        }
        if (replyItem != null){
            if (replyItem.getAvatarItem() != null){
                resultList.add(replyItem.getAvatarItem());
            }
        }
        return resultList;
    }
}
