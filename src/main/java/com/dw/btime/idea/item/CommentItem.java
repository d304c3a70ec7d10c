/*
 * Builds the view model for one comment. Ids, counts and like state come from the Comment, the
 * author comes from the user cache as a LibIdeaUserItem, and replies become ReplyItem children.
 * The comment's JSON data string is parsed into text lines and at most one photo file item. The
 * key derived from the comment id is shared by the author item and the photo, and updateKey keeps
 * them in step later; update rebuilds only the reply children.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentItem extends BaseItem {

    public long qid;
    public long aid;
    public long commentId;
    public List<String> contents;
    public long quid;
    public long uid;
    public Date createTime;
    public boolean isBottom;
    public int likeNum;
    public int replyNum;
    public int status;
    public boolean liked;
    public int libType;
    public long answerUid;
    public List<ReplyItem> replyItemList;
    public Date mBirthday;
    public int mBabyType;
    public LibIdeaUserItem libUserItem;
    /**
     * Mirrors the size of replyItemList but is refreshed only when that list object exists; if no
     * non-null reply was ever added it keeps its previous value.
     */
    public int replyListSize;
    public String data;
    public boolean zaning = false;

    public CommentItem(int type, Comment comment, long quid, IdeaUserCacheHelper ideaUserCacheHelper) {
        super(type);
        if (comment != null) {
            this.logTrackInfoV2 = comment.getLogTrackInfo();
            commentId = V.toLong(comment.getCid(), commentId);
            // The key must be set here, before the author item and the photo FileItem are created,
            // because both copy it.
            key = createKey(commentId);
            aid = V.toLong(comment.getAid(), aid);
            qid = V.toLong(comment.getQid(), qid);
            status = V.toInt(comment.getStatus(), status);

            uid = V.toLong(comment.getUid(), uid);
            IdeaUser tmp = null;
            if (ideaUserCacheHelper != null) {
                tmp = ideaUserCacheHelper.getUserInCache(uid);
            }
            if (tmp != null) {
                libUserItem = new LibIdeaUserItem(type, tmp);
                libUserItem.updateKey(key);
            }

            // quid is stored only when positive, so zero or a negative value leaves it at 0.
            if (quid > 0) {
                this.quid = quid;
            }
            mBirthday = comment.getBabyBirthday();
            mBabyType = V.toInt(comment.getBabyType(), mBabyType);
            likeNum = V.toInt(comment.getLikeNum(), likeNum);
            // Negative like counts from the comment are clamped to 0.
            if (likeNum < 0) {
                likeNum = 0;
            }
            replyNum = V.toInt(comment.getReplyNum(), replyNum);
            createTime = comment.getCreateTime();
            liked = V.toBool(comment.getLiked(), liked);
            List<Reply> replyList = comment.getReplyList();
            if (replyList != null) {
                // Null replies are skipped; the list is created lazily, so it stays null when
                // there are none.
                for (Reply r : replyList) {
                    if (r == null) {
                        continue;
                    }
                    ReplyItem replyItem = new ReplyItem(type, r, ideaUserCacheHelper);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(replyItem);
                }
            }
            if (replyItemList != null) {
                replyListSize = replyItemList.size();
            }

            data = comment.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    // data holds a JSON array of content blocks; a parse failure is caught below
                    // and leaves contents and the photo unset, while the fields above are already
                    // filled.
                    List<ContentData> ideaContentDataList = gson.fromJson(data, new TypeToken<List<ContentData>>(){}.getType());
                    if (ideaContentDataList != null) {
                        int photoNum = 0;
                        for (ContentData c : ideaContentDataList) {
                            if (ParentUtils.checkContentNullable(c)) {
                                continue;
                            }
                            int ctp = c.getType();
                            // 0: text, 1: photo (only the first photo is kept)
                            if (ctp == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(c.getData());
                            } else if (ctp == 1) {
                                // photoNum goes from 0 to 1 on the first photo, so the second
                                // FileItem argument is always 0 and every later photo block is
                                // dropped; text blocks are all kept in order.
                                if (photoNum <= 0) {
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    FileItem tmpItem = new FileItem(type, photoNum, key);
                                    tmpItem.fitType = 2;
                                    tmpItem.setData(c.getData());
                                    fileItemList.add(tmpItem);
                                    photoNum++;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the reply children with ReplyItems built from replyList, skipping nulls and using
     * the inherited itemType. A null replyList empties an existing list and sets replyListSize to
     * 0; if no list existed and nothing is added, replyListSize is left as it was.
     */
    public void update(List<Reply> replyList, IdeaUserCacheHelper ideaUserCacheHelper) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        if (replyList != null) {
            for (int i = 0; i < replyList.size(); i++) {
                Reply r = replyList.get(i);
                if (r == null) {
                    continue;
                }
                ReplyItem replyItem = new ReplyItem(itemType, r, ideaUserCacheHelper);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<>();
                }
                replyItemList.add(replyItem);
            }
        }
        if (replyItemList != null) {
            replyListSize = replyItemList.size();
        }
    }

    @Override
    public void updateKey(String key) {
        // Pushes the new key to the author item and every photo FileItem so they keep sharing the
        // comment's key.
        super.updateKey(key);
        if (libUserItem != null) {
            libUserItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) {
                    continue;
                }
                fileItem.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns a fresh list with the photo items first, then the author avatar if one exists;
        // it is empty when neither exists.
        List<FileItem> allList = new ArrayList<>();
        if (fileItemList != null) {
            allList.addAll(fileItemList);
        }
        if (libUserItem != null && libUserItem.getAvatarItem() != null) {
            allList.add(libUserItem.getAvatarItem());
        }
        return allList;
    }

    @Override
    public FileItem getAvatarItem() {
        // The avatar lives in the author item, so this returns null when the author was not found
        // in the cache.
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }

}
