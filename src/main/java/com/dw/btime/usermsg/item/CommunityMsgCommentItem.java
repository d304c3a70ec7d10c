/*
 * Holds one community comment message for display. The constructor and the first update copy ids,
 * counts and flags from a MsgComment and resolve the author and each reply's author through
 * MsgUserCacheHelper. parseData then turns the JSON data string into text paragraphs, at most one
 * image and a share tag. The second update replaces only the reply list. updateKey pushes a new
 * key down to the author item and the image items, and getAllFileList collects the image and
 * avatar for loading.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostShareTag;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityMsgCommentItem extends BaseItem {
    public boolean isBottom;
    public long uid;
    public MsgCommunityUserItem userItem;
    public long pid;
    public long commentId;
    public int likeNum;
    public boolean isLiked;
    public boolean zaning;
    public Date createTime;
    public int replyNum;
    public int status;
    public String data;
    /**
     * Text paragraphs from data entries of type 0, kept in their order; the list stays null until
     * one is found.
     */
    public List<String> contents;
    public List<CommunityMsgReplyItem> replyList;
    /**
     * Number of entries in replyList, recomputed each time the list is rebuilt.
     */
    public int replyListSize = 0;
    /**
     * Postfix of the share tag entry. update resets this field and shareBTUrl to empty before
     * reparsing.
     */
    public String shareTag;
    /**
     * The share tag's Qbb6Url when it is not empty, otherwise its item share URL.
     */
    public String shareBTUrl;
    public int babyType = 0;
    public Date babyBirthday;
    public int subType;

    public CommunityMsgCommentItem(int itemType, MsgComment comment, MsgUserCacheHelper userCacheHelper) {
        super(itemType);
        if (comment != null) {
            logTrackInfoV2 = comment.getLogTrackInfo();
            commentId = V.tl(comment.getId(), 0L);
            // The key derives from commentId and must be set before parseData, which stamps it on
            // the image FileItem.
            this.key = createKey(commentId);

            babyType = V.ti(comment.getBabyType());
            babyBirthday = comment.getBabyBirthday();

            uid = V.tl(comment.getUid(), 0L);
            pid = V.tl(comment.getPid(), 0L);
            likeNum = V.ti(comment.getLikeNum());
            isLiked = V.tb(comment.getLiked());
            createTime = comment.getCreateTime();
            replyNum = V.ti(comment.getReplyNum());
            status = V.ti(comment.getStatus());
            data = comment.getData();

            // userItem stays null when the helper is missing or the author is not cached.
            if (userCacheHelper != null) {
                MsgUser user = userCacheHelper.getUserInCache(uid);
                if (user != null) {
                    userItem = new MsgCommunityUserItem(itemType, user, key);
                }
            }

            List<MsgReply> replieList = comment.getReplyList();
            // Null replies are skipped, and replyList is created only for the first non-null
            // reply, so it stays null when there is none.
            if (replieList != null) {
                for (int i = 0; i < replieList.size(); i++) {
                    MsgReply reply = replieList.get(i);
                    if (reply == null) {
                        continue;
                    }
                    if (replyList == null) {
                        replyList = new ArrayList<>();
                    }

                    replyList.add(new CommunityMsgReplyItem(itemType, reply, userCacheHelper));
                }
            }
            replyListSize = ArrayUtils.getSize(replyList);
            parseData();
        }

    }

    public void update(MsgComment comment, MsgUserCacheHelper userCacheHelper) {
        if (comment != null) {
            // Derived fields are reset first because parseData only appends to contents and
            // fileItemList, and writes the share fields only when it finds a tag. Without this
            // reset, an update would duplicate paragraphs and keep a stale share link.
            shareTag = "";
            shareBTUrl = "";
            logTrackInfoV2 = comment.getLogTrackInfo();
            zaning = false;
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
            likeNum = V.ti(comment.getLikeNum());
            isLiked = V.tb(comment.getLiked());
            // A null create time keeps the previous one.
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }
            replyNum = V.ti(comment.getReplyNum());
            status = V.ti(comment.getStatus());
            data = comment.getData();

            if (userCacheHelper != null) {
                MsgUser user = userCacheHelper.getUserInCache(uid);
                if (user != null) {
                    // The author item is reused only when it belongs to the same uid; otherwise a
                    // new one is built with the current key.
                    if (userItem != null && userItem.uid == uid) {
                        userItem.update(user);
                    } else {
                        userItem = new MsgCommunityUserItem(itemType, user, key);
                    }
                }
            }

            List<MsgReply> replieList = comment.getReplyList();
            if (replieList != null) {
                for (int i = 0; i < replieList.size(); i++) {
                    MsgReply reply = replieList.get(i);
                    if (reply == null) {
                        continue;
                    }
                    if (replyList == null) {
                        replyList = new ArrayList<>();
                    }

                    replyList.add(new CommunityMsgReplyItem(itemType, reply, userCacheHelper));
                }
            }
            replyListSize = ArrayUtils.getSize(replyList);
            parseData();
        }

    }

    /**
     * Replaces only the replies: the old list is cleared and refilled, and replyNum, text and
     * images stay as they are.
     */
    public void update(List<MsgReply> replieList, MsgUserCacheHelper userCacheHelper) {
        if (replyList != null) {
            replyList.clear();
        }
        if (replieList != null) {
            for (int i = 0; i < replieList.size(); i++) {
                MsgReply reply = replieList.get(i);
                if (reply == null) {
                    continue;
                }
                if (replyList == null) {
                    replyList = new ArrayList<>();
                }

                replyList.add(new CommunityMsgReplyItem(itemType, reply, userCacheHelper));
            }
        }
        replyListSize = ArrayUtils.getSize(replyList);
    }

    /**
     * Any exception below is caught and logged, and entries added before the failure are kept.
     */
    private void parseData() {
        if (TextUtils.isEmpty(data))
            return;
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<PostData>>() {
            }.getType();
            List<PostData> arr = gson.fromJson(data, type);
            if (arr != null) {
                int imageIndex = 0;
                for (PostData item : arr) {
                    // Entries with no type or empty data are skipped, so the switch never unboxes
                    // a null type. Types other than 0, 1 and 3 are ignored. For example, text,
                    // image, image, text yields two strings in contents and one FileItem at index
                    // 0.
                    if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) {
                        continue;
                    }
                    switch (item.getType()) {
                        case 0:
                            if (contents == null) {
                                contents = new ArrayList<String>();
                            }
                            contents.add(item.getData());
                            break;
                        case 1:
                            // only the first image is kept
                            if (imageIndex > 0) {
                                break;
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            // The image carries this item's key and index 0, and its data string
                            // goes to FileItem.setData.
                            FileItem fileItem = new FileItem(itemType, imageIndex, this.key);
                            fileItem.fitType = 2;
                            fileItem.setData(item.getData());
                            fileItemList.add(fileItem);
                            imageIndex++;
                            break;
                        case 3:
                            PostShareTag shareTag = null;
                            // A share tag that fails to parse is logged and skipped, so later
                            // entries are still read.
                            try {
                                shareTag = GsonUtil.createGson().fromJson(item.getData(), PostShareTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (shareTag != null) {
                                this.shareTag = shareTag.getPostfix();
                                if (!TextUtils.isEmpty(shareTag.getQbb6Url())) {
                                    shareBTUrl = shareTag.getQbb6Url();
                                } else {
                                    shareBTUrl = shareTag.getItemShareUrl();
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateKey(String key) {
        // After the base key changes, the author item and each image FileItem receive the same
        // key, so they stay linked to this item.
        super.updateKey(key);
        if (userItem != null) {
            userItem.updateKey(key);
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
        // Builds a new list with the post image first and then the author's avatar if present; the
        // item's own list is not handed out.
        List<FileItem> fileItemList = new ArrayList<>();
        if (this.fileItemList != null) {
            fileItemList.addAll(this.fileItemList);
        }

        if (userItem != null && userItem.getAvatarItem() != null) {
            fileItemList.add(userItem.getAvatarItem());
        }
        return fileItemList;
    }

    @Override
    public FileItem getAvatarItem() {
        // The avatar comes from the author item and is null when the author was not resolved.
        if (userItem != null)
            return userItem.getAvatarItem();
        return null;
    }
}
