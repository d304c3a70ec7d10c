/*
 * Builds one list entry for a reply to another reply, holding the new reply, the reply it answers,
 * the parent comment and a LibArtItem, each a child item sharing a key made from nid. The
 * constructor creates children from the non-null parts of a MsgLibReply2Reply, and update
 * refreshes them in place or creates missing ones. After either, a deleted comment's status is
 * pushed onto both replies. getAllFileList collects only the article's first file and the new
 * reply's avatar.
 */
package com.dw.btime.im.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.MsgLibReply2Reply;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.btime.treasury.TreasuryMgr;

import java.util.ArrayList;
import java.util.List;

public class TreasuryMsgReplyItem extends BaseItem {
    public MsgReplyItem replyItem;
    public MsgReplyItem toReplyItem;
    public MsgCommentItem commentItem;
    public LibArtItem artItem;
    public long nid;

    public TreasuryMsgReplyItem(int viewType, MsgLibReply2Reply reply2Reply, long nid, MsgUserCacheHelper cacheHelper) {
        super(viewType);
        this.nid = nid;
        // Here the key is created before the null check, so even an entry built from a null
        // reply2Reply has a key, unlike the comment and like entries.
        key = createKey(nid);
        if (reply2Reply != null){
            MsgReply msgReply = reply2Reply.getReply();
            // All four parts are read first and each is handled independently; any of them may be
            // null and is then simply skipped.
            MsgReply replyTo = reply2Reply.getReplyTo();
            MsgComment msgComment = reply2Reply.getComment();
            LibBaseItemData baseItemData = reply2Reply.getItemData();
            if (msgReply != null){
                // Tracking info comes from the new reply, not from the comment.
                logTrackInfoV2 = msgReply.getLogTrackInfo();
                replyItem = new MsgReplyItem(viewType, msgReply, cacheHelper);
                replyItem.updateKey(key);
            }
            if (replyTo != null){
                toReplyItem = new MsgReplyItem(viewType, replyTo, cacheHelper);
                toReplyItem.updateKey(key);
            }
            if (msgComment != null){
                commentItem = new MsgCommentItem(viewType, msgComment, cacheHelper);
                commentItem.updateKey(key);
            }
            if (baseItemData != null){
                artItem = new LibArtItem(viewType, baseItemData);
                artItem.updateKey(key);
            }
            // Runs last because it reads commentItem.status and writes to both reply children
            // built above.
            syncDeleteStatus();
        }
    }

    // A deleted comment passes its status on to both replies
    private void syncDeleteStatus() {
        if (commentItem != null && TreasuryMgr.isMsgDelete(commentItem.status)){
            if (replyItem != null){
                replyItem.status = commentItem.status;
            }
            if (toReplyItem != null){
                toReplyItem.status = commentItem.status;
            }
        }
    }

    /**
     * Null parts leave their existing children untouched; children created here use itemType from
     * BaseItem and the key from construction.
     */
    public void update(MsgLibReply2Reply reply2Reply, MsgUserCacheHelper cacheHelper) {
        if (reply2Reply != null){
            MsgReply msgReply = reply2Reply.getReply();
            MsgReply replyTo = reply2Reply.getReplyTo();
            MsgComment msgComment = reply2Reply.getComment();
            LibBaseItemData baseItemData = reply2Reply.getItemData();
            if (msgReply != null){
                // logTrackInfoV2 is replaced only when the new data carries a reply; otherwise the
                // earlier value stays.
                logTrackInfoV2 = msgReply.getLogTrackInfo();
                if (replyItem == null){
                    replyItem = new MsgReplyItem(itemType, msgReply, cacheHelper);
                    replyItem.updateKey(key);
                }else {
                    replyItem.update(msgReply, cacheHelper);
                }
            }
            if (replyTo != null){
                if (toReplyItem == null){
                    toReplyItem = new MsgReplyItem(itemType, replyTo, cacheHelper);
                    toReplyItem.updateKey(key);
                }else {
                    toReplyItem.update(replyTo, cacheHelper);
                }
            }
            if (msgComment != null){
                if (commentItem == null){
                    commentItem = new MsgCommentItem(itemType, msgComment, cacheHelper);
                    commentItem.updateKey(key);
                }else {
                    commentItem.update(msgComment, cacheHelper);
                }
            }
            if (baseItemData != null){
                if (artItem == null){
                    artItem = new LibArtItem(itemType, baseItemData);
                    artItem.updateKey(key);
                }else {
                    artItem.update(baseItemData);
                }
            }
            // Repeated after the refresh so a comment deleted since construction also marks both
            // replies.
            syncDeleteStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Only two sources are gathered, so the answered reply and the comment add no files; e.g.
        // an entry with all four children yields at most two items.
        List<FileItem> resultList = new ArrayList<>();
        if (artItem != null && artItem.fileItemList != null && !artItem.fileItemList.isEmpty()){
            resultList.add(artItem.fileItemList.get(0));
        }
        if (replyItem != null){
            if (replyItem.getAvatarItem() != null){
                resultList.add(replyItem.getAvatarItem());
            }
        }

        return resultList;
    }
}
