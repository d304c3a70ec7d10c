/*
 * Builds a comment list item from a Comment. Scalar fields are copied, the author's
 * CommunityUserItem comes from the user cache, and each reply becomes a CommunityReplyItem. Text,
 * the first picture and a share tag are parsed from the comment's JSON data. update(Comment, …)
 * refills the same object in place: it first clears replies, files and text, because loading and
 * parsing only append. It reuses the user item while the uid is unchanged. Reply lists can also be
 * replaced or extended later, with replyListSize holding the built list's size and replyNum the
 * count kept for the comment.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostShareTag;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.User;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityCommentItem extends BaseItem {
    public long commentId;
    public int babyType;
    public Date babyBirthday;
    public long uid;
    public long pid;
    public int likeNum;
    public boolean isLiked;
    public Date createTime;
    public int replyNum;
    public int replyListSize;
    public String data;

    public CommunityUserItem userItem;
    public List<CommunityReplyItem> replyList;

    public List<String> contents;
    public String shareBTUrl;
    public String shareTag;
    public int subType;
    public boolean isBottom;
    public boolean zaning;

    public CommunityCommentItem(int type, Comment comment, CommunityUserCacheHelper userCacheHelper) {
        super(type);
        replyListSize = 0;
        zaning = false;
        babyType = 0;
        if (comment != null) {
            this.logTrackInfoV2 = comment.getLogTrackInfo();
            commentId = V.tl(comment.getId(), 0L);
            // The key is derived from commentId before the user item and picture files are built,
            // so they are all created under this item's key.
            key = createKey(commentId);
            babyType = V.ti(comment.getBabyType());
            babyBirthday = comment.getBabyBirthday();
            uid = V.tl(comment.getUid(), 0L);
            pid = V.tl(comment.getPid(), 0L);
            likeNum = V.ti(comment.getLikeNum());
            isLiked = V.tb(comment.getLiked());
            if(comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            replyNum = V.ti(comment.getReplyNum());
            data = comment.getData();

            User user = null;
            if (userCacheHelper != null) {
                user = userCacheHelper.getUserInCache(uid);
            }
            // When the cache has no user for this uid, userItem stays null and getAvatarItem
            // returns null.
            if(user != null) {
                userItem = new CommunityUserItem(type, user, key);
            }
            // Replies are loaded before data is parsed; the two fill separate lists and do not
            // depend on each other.
            loadReplies(comment.getReplyList(), type, userCacheHelper);
            parseData(data);
        }
    }

    public void update(Comment comment, CommunityUserCacheHelper userCacheHelper) {
        if (comment != null) {
            // Both share fields are reset to empty strings, so a comment without a share tag does
            // not keep the previous one.
            shareBTUrl = shareTag = "";
            this.logTrackInfoV2 = comment.getLogTrackInfo();
            zaning = false;
            // Clearing is needed because loadReplies and parseData append to these lists, and
            // without it a refresh would duplicate replies, text and pictures.
            if (replyList != null) {
                replyList.clear();
            }
            if (fileItemList != null) {
                fileItemList.clear();
            }
            if (contents != null) {
                contents.clear();
            }
            babyType = V.ti(comment.getBabyType(), 0);
            babyBirthday = comment.getBabyBirthday();
            commentId = V.tl(comment.getId(), 0L);
            uid = V.tl(comment.getUid(), 0L);
            pid = V.tl(comment.getPid(), 0L);
            likeNum = V.ti(comment.getLikeNum(), likeNum);
            isLiked = V.tb(comment.getLiked(), isLiked);

            if(comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            replyNum = V.ti(comment.getReplyNum(), replyNum);
            data = comment.getData();

            User user = null;
            if (userCacheHelper != null) {
                user = userCacheHelper.getUserInCache(uid);
            }
            if (user != null) {
                // The existing user item is updated only when it belongs to the same uid;
                // otherwise a new one is built with the current itemType and key.
                if(userItem == null || userItem.uid != uid) {
                    userItem = new CommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }
            loadReplies(comment.getReplyList(), itemType, userCacheHelper);
            parseData(data);
        }
    }

    private void parseData(String data) {
        // data is a JSON array of PostData. Type 0 is appended to contents as text, type 1 keeps
        // only the first picture, and type 3 is read as a PostShareTag whose qbb6Url is preferred
        // over itemShareUrl. Entries with a null type or empty data, and all other types, are
        // skipped. Example: [text, picture, picture, text] gives two strings in contents and one
        // FileItem.
        if (!TextUtils.isEmpty(data)) {
            List<PostData> postDataList = GsonUtil.convertJsonToObj(data,
                    new TypeToken<List<PostData>>() {
                    }.getType());
            if (postDataList == null) return;
            int pictureIndex = 0;
            for (PostData postData : postDataList) {
                if (postData == null) continue;
                if (postData.getType() == null || TextUtils.isEmpty(postData.getData())) {
                    continue;
                }
                int type = postData.getType();
                if (type == 0) {
                    if(contents == null) {
                        contents = new ArrayList<>();
                    }
                    contents.add(postData.getData());
                } else if (type == 1) {
                    // pictureIndex only rises after a picture is added, so later pictures are
                    // skipped and the one kept always has index 0.
                    if (pictureIndex > 0) continue;
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(itemType, pictureIndex, key);
                    // The picture file uses fitType 2, unlike the avatar-style files built
                    // elsewhere with the four-argument constructor.
                    fileItem.fitType = 2;
                    fileItem.setData(postData.getData());
                    fileItemList.add(fileItem);
                    pictureIndex++;
                } else if (type == 3) {
                    PostShareTag tag = GsonUtil.convertJsonToObj(postData.getData(), PostShareTag.class);
                    if (tag != null) {
                        shareTag = tag.getPostfix();
                        if (!TextUtils.isEmpty(tag.getQbb6Url())) {
                            shareBTUrl = tag.getQbb6Url();
                        } else {
                            shareBTUrl = tag.getItemShareUrl();
                        }
                    }
                }
            }
        }
    }

    private void loadReplies(List<Reply> replies, int type, CommunityUserCacheHelper userCacheHelper) {
        // Null replies are skipped and the list is created lazily; replyListSize is recomputed
        // even when replies is null, giving 0 if nothing was ever loaded.
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                Reply reply = replies.get(i);
                if (reply == null) continue;
                if (replyList == null) {
                    replyList = new ArrayList<>();
                }
                CommunityReplyItem replyItem = new CommunityReplyItem(type, reply, userCacheHelper);
                replyList.add(replyItem);
            }
        }
        replyListSize = replyList != null ? replyList.size() : 0;
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (userItem != null) {
            userItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) continue;
                fileItem.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns a new list holding the pictures and then the author avatar; adding to or
        // removing from it does not change the item's own lists.
        List<FileItem> fileItems = new ArrayList<>();
        if (fileItemList != null) {
            fileItems.addAll(fileItemList);
        }
        if (userItem != null && userItem.getAvatarItem() != null) {
            fileItems.add(userItem.getAvatarItem());
        }
        return fileItems;
    }

    @Override
    public FileItem getAvatarItem() {
        if (userItem != null) {
            return userItem.getAvatarItem();
        }
        return null;
    }

    /**
     * Replaces all replies and sets replyNum to the number of items built; for example, three
     * replies with one null give replyNum 2.
     */
    public void update(List<Reply> replyList, CommunityUserCacheHelper userCacheHelper) {
        if (this.replyList != null) {
            this.replyList.clear();
        }
        if (replyList != null) {
            for (int i = 0; i < replyList.size(); i++) {
                Reply replyItem = replyList.get(i);
                if (replyItem == null) {
                    continue;
                }
                if (this.replyList == null) {
                    this.replyList = new ArrayList<>();
                }
                CommunityReplyItem commentItem = new CommunityReplyItem(itemType, replyItem, userCacheHelper);
                this.replyList.add(commentItem);
            }
        }
        replyListSize = this.replyList != null ? this.replyList.size() : 0;
        replyNum = replyListSize;
    }

    public void addReply(List<Reply> replyList, CommunityUserCacheHelper userCacheHelper) {
        // Appends replies to the existing list; when the given list is null or empty, nothing
        // changes beyond creating an empty replyList. replyNum grows by the size of the given
        // list, and replyListSize becomes the new list size.
        if (this.replyList == null) {
            this.replyList = new ArrayList<>();
        }
        if (ArrayUtils.isNotEmpty(replyList)) {
            for (Reply replyItem : replyList) {
                if (replyItem == null) {
                    continue;
                }
                CommunityReplyItem commentItem = new CommunityReplyItem(itemType, replyItem, userCacheHelper);
                this.replyList.add(commentItem);
            }
            int size = this.replyList != null ? this.replyList.size() : 0;
            replyListSize = size;
            replyNum += replyList.size();
        }
    }
}
