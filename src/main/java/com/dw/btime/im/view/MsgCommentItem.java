/*
 * Builds a display item for a community comment message from a MsgComment DTO. It copies the DTO's
 * counters and ids, wraps each reply in a MsgReplyItem and looks up the author in the user cache
 * to build a LibMsgUserItem. The comment body arrives as a JSON list of PostData. parsePostData
 * splits it into text strings in contents and at most one image FileItem in the inherited
 * fileItemList. The update methods refresh an existing item in place, reusing the author item when
 * the uid is unchanged and reparsing the body only when its JSON string differs.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgCommentItem extends BaseItem {
    public Date babyBirthday;
    public int babyType;
    public long commentId;
    public int itemId;
    public int status;
    public int libType;
    public long uid;
    public LibMsgUserItem libUserItem;
    public int likeNum;
    public int replyNum;
    public Date createTime;
    public boolean liked;
    public String data;
    /**
     * Starts false and is reset to false by each full update(MsgComment, ...).
     */
    public boolean zaning = false;
    /**
     * Stays null until a non-null reply is added, so callers must handle null as well as an empty
     * list.
     */
    public List<MsgReplyItem> replyItemList;

    public int subType;
    public List<String> contents;

    public MsgCommentItem(int type, MsgComment comment, MsgUserCacheHelper userCache) {
        super(type);
        if(comment == null)
            return;
        babyBirthday = comment.getBabyBirthday();
        babyType = V.ti(comment.getBabyType());
        commentId = V.tl(comment.getId());
        // The key comes from the comment id and is handed to the author item and the image
        // FileItems, so they share the comment's key.
        key = createKey(commentId);
        itemId = V.ti(comment.getItemId());
        status = V.ti(comment.getStatus());
        libType = V.ti(comment.getItemType());
        uid = V.tl(comment.getUid());

        // The author item is created only when the uid is already in the cache; otherwise
        // libUserItem stays null and getAvatarItem returns null.
        MsgUser um = null;
        if (userCache != null) {
            um = userCache.getUserInCache(uid);
        }
        if (um != null) {
            libUserItem = new LibMsgUserItem(type, um);
            libUserItem.updateKey(key);
        }

        likeNum = V.ti(comment.getLikeNum());
        replyNum = V.ti(comment.getReplyNum());

        // A missing create time leaves the field null here, and in update it keeps the previous
        // value.
        if (comment.getCreateTime() != null)
            createTime = comment.getCreateTime();
        liked = V.tb(comment.getLiked());

        List<MsgReply> replyList = comment.getReplyList();
        // Null entries are skipped, so replyItemList can be shorter than replyList; the list is
        // created lazily on the first real reply.
        if (replyList != null) {
            for (MsgReply reply : replyList) {
                if (reply == null) {
                    continue;
                }
                MsgReplyItem replyItem = new MsgReplyItem(type, reply, userCache);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<MsgReplyItem>();
                }
                replyItemList.add(replyItem);
            }
        }

        data = comment.getData();
        if(!TextUtils.isEmpty(data)){
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PostData objects instead of generic maps.
            Type tt = new TypeToken<List<PostData>>() {}.getType();
            List<PostData> pds = (List<PostData>) GsonUtil.convertJsonToObj(data, tt);
            parsePostData(pds);
        }
    }

    /**
     * Replaces only the replies and leaves every other field as is; with a null replyList, an
     * existing list ends up empty rather than null.
     */
    public void update(List<MsgReply> replyList, MsgUserCacheHelper userCache) {
        if (replyItemList != null) {
            replyItemList.clear();
        }

        if (replyList != null) {
            for (int i = 0; i < replyList.size(); i++) {
                MsgReply reply = replyList.get(i);
                if (reply == null) {
                    continue;
                }
                MsgReplyItem item = new MsgReplyItem(itemType, reply, userCache);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<MsgReplyItem>();
                }
                replyItemList.add(item);
            }
        }
    }

    /**
     * Refreshes the item in place; key is not recomputed and stays the one created from the
     * original comment id.
     */
    public void update(MsgComment comment, MsgUserCacheHelper userCache) {
        if(comment == null)
            return;
        babyBirthday = comment.getBabyBirthday();
        babyType = V.ti(comment.getBabyType());
        zaning = false;

        // Cleared first so the rebuilt replies do not get appended to the old ones.
        if(replyItemList != null)
            replyItemList.clear();

        commentId = V.tl(comment.getId());
        itemId = V.ti(comment.getItemId());
        status = V.ti(comment.getStatus());
        libType = V.ti(comment.getItemType());
        uid = V.tl(comment.getUid());

        MsgUser um = null;
        if (userCache != null) {
            um = userCache.getUserInCache(uid);
        }
        if (um != null) {
            // The existing author item is refreshed only when it belongs to the same uid; a
            // different author gets a new item bound to this item's key.
            if (libUserItem != null && libUserItem.uid == uid) {
                libUserItem.update(um);
            } else {
                libUserItem = new LibMsgUserItem(itemType, um);
                libUserItem.updateKey(key);
            }
        }

        likeNum = V.ti(comment.getLikeNum());
        replyNum = V.ti(comment.getReplyNum());

        if (comment.getCreateTime() != null)
            createTime = comment.getCreateTime();
        liked = V.tb(comment.getLiked());

        List<MsgReply> replyList = comment.getReplyList();
        if (replyList != null) {
            for (MsgReply reply : replyList) {
                if (reply == null) {
                    continue;
                }
                MsgReplyItem replyItem = new MsgReplyItem(itemType, reply, userCache);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<MsgReplyItem>();
                }
                replyItemList.add(replyItem);
            }
        }

        String tmp = comment.getData();
        // TextUtils.equals treats two nulls as equal, so an unchanged body keeps its current
        // contents and file items and skips the reparse.
        if(!TextUtils.equals(tmp, data)) {
            data = comment.getData();
            // The lists are cleared rather than replaced because parsePostData appends to them.
            if(fileItemList != null)
                fileItemList.clear();
            if(contents != null)
                contents.clear();
            Type tt = new TypeToken<List<PostData>>() {}.getType();
            List<PostData> pds = (List<PostData>) GsonUtil.convertJsonToObj(data, tt);
            parsePostData(pds);
        }
    }

    /**
     * Walks the entries in order, skipping null entries, entries without a type and entries with
     * empty data. Type 0 appends its text to contents, type 1 becomes an image FileItem, and other
     * types are ignored. For types [0, 1, 0, 1] the result is two strings and one image with index
     * 0, because once fileIndex is 1 the continue in case 1 moves on to the next entry.
     */
    private void parsePostData(List<PostData> postData) {
        if (postData != null) {
            int fileIndex = 0;
            for (PostData pd : postData) {
                if (pd == null || pd.getType() == null || TextUtils.isEmpty(pd.getData())) {
                    continue;
                }
                switch (pd.getType()) {
                    case 0:
                        if (contents == null) {
                            contents = new ArrayList<>();
                        }
                        contents.add(pd.getData());
                        break;
                    case 1:
                        //图贴只支持1张
                        if (fileIndex > 0) continue;

                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        // The new FileItem takes this item's current key, which keeps it in step
                        // with what updateKey later assigns.
                        FileItem imgFl = new FileItem(itemType, fileIndex, key);
                        imgFl.fitType = 2;
                        imgFl.setData(pd.getData());
                        fileItemList.add(imgFl);
                        fileIndex ++;
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void updateKey(String parentKey) {
        // Children receive parentKey directly, the same value that is passed to super.
        super.updateKey(parentKey);
        if (libUserItem != null) {
            libUserItem.updateKey(parentKey);
        }

        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) {
                    continue;
                }
                fileItem.key = parentKey;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns a fresh list with the image items first and the author avatar last, so callers
        // can change the list without touching fileItemList.
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        if (this.fileItemList != null) {
            fileItemList.addAll(this.fileItemList);
        }
        if (libUserItem != null && libUserItem.getAvatarItem() != null) {
            fileItemList.add(libUserItem.getAvatarItem());
        }
        return fileItemList;
    }

    @Override
    public FileItem getAvatarItem(){
        if(libUserItem != null){
            return libUserItem.getAvatarItem();
        }
        return null;
    }

}
