/*
 * Represents one comment under a library item, with its author, replies and parsed content. The
 * constructor copies a LibraryComment and looks up the author in TreasuryMgr's user cache to build
 * a LibUserItem. It turns replies into TreasuryReplyItems via buildReplyItems, and parses the JSON
 * data string into text pieces and at most one image FileItem. update(LibraryComment) refreshes in
 * place, rebuilding replies every time and reparsing content only when the data string changed;
 * update(List) replaces only the replies. updateKey pushes a new key to the author and images, and
 * getAllFileList and getAvatarItem expose them for loading.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryCommentItem extends BaseItem {
    public boolean isBottom;
    /**
     * replyListSize is recomputed after every rebuild of this list and must be kept in step with
     * it.
     */
    public List<TreasuryReplyItem> replyItemList;
    public int replyListSize = 0;
    /**
     * Reset to false by update(LibraryComment); not set otherwise in this class.
     */
    public boolean zaning = false;

    //评论属性
    public long commentId; //评论ID
    public int itemId; //主题ID
    public int subType; //子样式类型
    public long uid; //评论用户ID
    public int babyType; //评论用户宝宝类型
    public Date babyBirthday; //评论用户宝宝生日
    public int likeNum; //点赞数量
    public int replyNum; //回复数量
    public Date createTime; //创建时间
    public boolean liked; //是否已点赞
    public String data; //内容
    public List<String> contents;

    public LibUserItem libUserItem;

    public TreasuryCommentItem(int itemType, LibraryComment comment) {
        super(itemType);
        babyType = 0;
        if (comment != null) {
            logTrackInfoV2 = comment.getLogTrackInfo();
            commentId = V.tl(comment.getId());
            key = createKey(commentId);
            itemId = V.ti(comment.getItemId());
            uid = V.tl(comment.getUid());
            babyBirthday = comment.getBabyBirthday();
            babyType = V.ti(comment.getBabyType());

            UserData userData = TreasuryMgr.getInstance().getUserInCache(uid);
            if (userData != null) {
                // The author item takes the comment's key, so the avatar loads under it. An author
                // missing from the cache leaves libUserItem null.
                libUserItem = new LibUserItem(itemType, userData);
                libUserItem.updateKey(key);
            }
            likeNum = V.ti(comment.getLikeNum());
            replyNum = V.ti(comment.getReplyNum());
            createTime = comment.getCreateTime();
            liked = V.tb(comment.getLiked());

            // buildReplyItems appends; here the list starts out null, so no clearing is needed.
            buildReplyItems(comment, itemType);

            data = comment.getData();
            if (!TextUtils.isEmpty(data)) {
                List<ContentData> contentList;
                // data holds a JSON array of ContentData; the anonymous TypeToken subclass carries
                // the generic List<ContentData> type to Gson.
                Type token = new TypeToken<List<ContentData>>() {
                }.getType();
                contentList = GsonUtil.convertJsonToObj(data, token);
                if (contentList != null) {
                    int index = 0;
                    for (ContentData content : contentList) {
                        // Entries with a null type or empty data are skipped; type 0 is text, type
                        // 1 is an image, and other types are ignored.
                        if (content != null && content.getType() != null && !TextUtils.isEmpty(content.getData())) {
                            if (content.getType() == 0) {
                                if (contents == null) {
                                    contents = new ArrayList<>();
                                }
                                contents.add(content.getData());
                            } else if (content.getType() == 1) {
                                // Only the first image is kept. Example: [text, image, image]
                                // gives one string in contents and one FileItem with index 0.
                                if (index > 0) {
                                    continue;
                                }

                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }

                                FileItem item = new FileItem(itemType, index, key);
                                item.fitType = 2;
                                item.setData(content.getData());
                                fileItemList.add(item);

                                index++;
                            }
                        }
                    }
                }
            }
        }
    }

    public void update(LibraryComment comment) {
        if (comment == null) {
            return;
        }

        logTrackInfoV2 = comment.getLogTrackInfo();
        zaning = false;
        // Replies are cleared first because buildReplyItems appends; without this every update
        // would duplicate them.
        if (replyItemList != null) {
            replyItemList.clear();
        }
        commentId = V.tl(comment.getId(), commentId);
        itemId = V.ti(comment.getItemId(), itemId);
        uid = V.tl(comment.getUid(), uid);
        babyBirthday = comment.getBabyBirthday();
        babyType = V.ti(comment.getBabyType(), 0);

        UserData userData = TreasuryMgr.getInstance().getUserInCache(uid);
        if (userData != null) {
            // The existing author item is reused only for the same uid; otherwise a new one is
            // made with the current key. An author missing from the cache keeps the old item.
            if (libUserItem != null && libUserItem.uid == uid) {
                libUserItem.update(userData);
            } else {
                libUserItem = new LibUserItem(itemType, userData);
                libUserItem.updateKey(key);
            }
        }
        likeNum = V.ti(comment.getLikeNum(), likeNum);
        replyNum = V.ti(comment.getReplyNum(), replyNum);
        // createTime is overwritten as given, null included.
        createTime = comment.getCreateTime();
        liked = V.tb(comment.getLiked(), liked);

        buildReplyItems(comment, itemType);

        // An unchanged data string leaves contents and images as they are; a changed one clears
        // both and parses again.
        if (!TextUtils.equals(comment.getData(), data)) {
            data = comment.getData();
            if (fileItemList != null) {
                fileItemList.clear();
            }
            if (contents != null) {
                contents.clear();
            }
            List<ContentData> contentList;
            Type token = new TypeToken<List<ContentData>>() {
            }.getType();
            contentList = GsonUtil.convertJsonToObj(data, token);
            if (ArrayUtils.isNotEmpty(contentList)) {
                int imgIndex = 0;
                for (ContentData content : contentList) {
                    // Null or incomplete entries are filtered by ParentUtils.checkContentNullable;
                    // the same type rules as the constructor follow.
                    if (ParentUtils.checkContentNullable(content)) continue;
                    if (content.getType() == 0) {
                        if (contents == null) {
                            contents = new ArrayList<>();
                        }
                        contents.add(content.getData());
                    } else if (content.getType() == 1) {
                        if (imgIndex > 0) {
                            continue;
                        }

                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }

                        FileItem item = new FileItem(itemType, imgIndex, key);
                        item.fitType = 2;
                        item.setData(content.getData());
                        fileItemList.add(item);

                        imgIndex++;
                    }
                }
            }
        }
    }

    /**
     * Requires a non-null comment, which both callers check. Non-null replies are appended, the
     * list is created lazily, and replyListSize is then recomputed. A null or empty reply list
     * adds nothing.
     */
    private void buildReplyItems(LibraryComment comment, int itemType) {
        List<LibraryReply> replyList;
        TreasuryReplyItem replyItem;
        replyList = comment.getReplyList();
        if (ArrayUtils.isNotEmpty(replyList)) {
            for (LibraryReply reply : replyList) {
                if (reply == null) continue;
                replyItem = new TreasuryReplyItem(itemType, reply);
                if (replyItemList == null) {
                    replyItemList = new ArrayList<>();
                }
                replyItemList.add(replyItem);
            }
        }
        replyListSize = ArrayUtils.getSize(replyItemList);
    }

    /**
     * Replaces only the replies. Null entries are skipped, and a null list leaves replyItemList
     * empty or still null.
     */
    public void update(List<LibraryReply> replies) {
        if (replyItemList != null) {
            replyItemList.clear();
        }
        TreasuryReplyItem replyItem;
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                LibraryReply reply = replies.get(i);
                if (reply != null) {
                    replyItem = new TreasuryReplyItem(itemType, reply);
                    if (replyItemList == null) {
                        replyItemList = new ArrayList<>();
                    }
                    replyItemList.add(replyItem);
                }
            }
        }
        replyListSize = ArrayUtils.getSize(replyItemList);
    }

    /**
     * The new key is also written to the author item and every non-null image so their loads match
     * the comment; reply items keep their own keys.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (libUserItem != null) {
            libUserItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Builds a fresh list on each call, images first and then the author avatar; the result is
        // empty rather than null when there are no files.
        List<FileItem> files = new ArrayList<>();
        if (fileItemList != null) {
            files.addAll(fileItemList);
        }
        if (libUserItem != null && libUserItem.getAvatarItem() != null) {
            files.add(libUserItem.getAvatarItem());
        }
        return files;
    }

    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        } else {
            return null;
        }
    }
}
