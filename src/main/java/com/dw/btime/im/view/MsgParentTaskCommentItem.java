/*
 * Builds a display item for a comment in a parent-task message from a MsgParentTaskComment DTO. It
 * copies ids and counters and looks up the author in the user cache to build a LibMsgUserItem. The
 * JSON body, a list of PostData, is parsed inline in both the constructor and update into text
 * strings, image FileItems and a video FileItem in the inherited fileItemList, and isVideo is set
 * from the media entries. Each FileItem's payload goes through setFileData, which stores local
 * media raw and passes remote media to setData. update refreshes the item in place and reparses
 * the body only when the JSON text changed.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.community.MsgParentTaskComment;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgParentTaskCommentItem extends BaseItem {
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
    public boolean zaning = false;

    public int subType;
    public List<String> contents;
    public boolean isBottom;
    /**
     * Follows the last media entry parsed: type 1 sets it false and type 2 sets it true, so for
     * entries [2, 1] it ends false.
     */
    public boolean isVideo;

    public MsgParentTaskCommentItem(int type, MsgParentTaskComment comment, MsgUserCacheHelper userCache) {
        super(type);
        if(comment == null)
            return;
        babyBirthday = comment.getBabyBirthday();
        babyType = V.ti(comment.getBabyType());
        commentId = V.tl(comment.getId());
        // The key is derived from the comment id, and the author item and every media FileItem
        // created below are tied to it.
        key = createKey(commentId);
        itemId = V.ti(comment.getItemId());
        status = V.ti(comment.getStatus());
        libType = V.ti(comment.getItemType());
        uid = V.tl(comment.getUid());

        MsgUser um = null;
        if (userCache != null) {
            um = userCache.getUserInCache(uid);
        }
        // The author item exists only when the uid is already cached; otherwise libUserItem stays
        // null.
        if (um != null) {
            libUserItem = new LibMsgUserItem(type, um);
            libUserItem.updateKey(key);
        }

        likeNum = V.ti(comment.getLikeNum());
        replyNum = V.ti(comment.getReplyNum());

        // Copied even when null, so a missing time clears the field, and update does the same.
        createTime = comment.getCreateTime();
        liked = V.tb(comment.getLiked());

        data = comment.getData();
        if (!TextUtils.isEmpty(data)) {
            // Any failure while parsing or building items is caught and printed, leaving whatever
            // contents and file items were added before the failure.
            try {
                // The TypeToken subclass keeps the List<PostData> element type so the Gson from
                // createGson can build PostData objects.
                Gson gson = GsonUtil.createGson();
                Type tt = new TypeToken<List<PostData>>() {
                }.getType();

                List<PostData> postData = gson.fromJson(data, tt);
                if (postData != null) {
                    int fileIndex = 0;
                    // Entries that are null, untyped or have empty data are skipped; type 0 adds
                    // text, 1 adds an image, 2 adds a video, and other types are ignored.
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
                                isVideo = false;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }

                                // Images get increasing indexes starting at 0; for entries [1, 1,
                                // 2] the images take indexes 0 and 1 and the video takes 0,
                                // because fileIndex does not advance for videos.
                                FileItem imgFil = new FileItem(type, fileIndex, key);
                                imgFil.id = -100;
                                // local is set before setFileData because that method chooses how
                                // to store the data by this flag.
                                imgFil.local = CommunityMgr.isLocal(pd);
                                imgFil.fitType = 2;
                                setFileData(imgFil, pd.getData());
                                fileItemList.add(imgFil);
                                fileIndex++;
                                break;
                            case 2:
                                isVideo = true;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                // The video is built with index 0 and does not move fileIndex.
                                FileItem videoFil = new FileItem(type, 0, key);
                                videoFil.id = -100;
                                videoFil.isVideo = true;
                                videoFil.local = CommunityMgr.isLocal(pd);
                                videoFil.fitType = 2;
                                setFileData(videoFil, pd.getData());
                                fileItemList.add(videoFil);
                                break;
                            default:
                                break;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the fields in place; key stays as created from the original comment id, and this
     * item holds no replies.
     */
    public void update(MsgParentTaskComment comment, MsgUserCacheHelper userCache) {
        if(comment == null)
            return;
        babyBirthday = comment.getBabyBirthday();
        babyType = V.ti(comment.getBabyType());
        zaning = false;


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
            // The author item is reused only for the same uid; a different author replaces it with
            // a new item tied to this item's key.
            if (libUserItem != null && libUserItem.uid == uid) {
                libUserItem.update(um);
            } else {
                libUserItem = new LibMsgUserItem(itemType, um);
                libUserItem.updateKey(key);
            }
        }

        likeNum = V.ti(comment.getLikeNum());
        replyNum = V.ti(comment.getReplyNum());

        createTime = comment.getCreateTime();
        liked = V.tb(comment.getLiked());

        String tmp = comment.getData();
        // TextUtils.equals treats two nulls as equal, so the body is reparsed only when the JSON
        // text changed, and an unchanged body keeps its current contents and media items.
        if(!TextUtils.equals(tmp, data)) {
            data = comment.getData();
            // Cleared before reparsing because the loop below appends to these lists.
            if(fileItemList != null)
                fileItemList.clear();
            if(contents != null)
                contents.clear();
            try {
                Gson gson = GsonUtil.createGson();
                Type tt = new TypeToken<List<PostData>>() {
                }.getType();
                List<PostData> postData = gson.fromJson(data, tt);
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
                                isVideo = false;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem imgFil = new FileItem(itemType, fileIndex, key);
                                imgFil.id = -100;
                                imgFil.local = CommunityMgr.isLocal(pd);
                                imgFil.fitType = 2;
                                setFileData(imgFil, pd.getData());
                                fileItemList.add(imgFil);
                                fileIndex++;
                                break;
                            case 2:
                                isVideo = true;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                FileItem videoFil = new FileItem(itemType, 0, key);
                                videoFil.id = -100;
                                videoFil.isVideo = true;
                                videoFil.local = CommunityMgr.isLocal(pd);
                                videoFil.fitType = 2;
                                setFileData(videoFil, pd.getData());
                                fileItemList.add(videoFil);
                                break;
                            default:
                                break;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called after local is set: local media keep the raw JSON in gsonData, and remote
     * media are handed to setData.
     */
    private void setFileData(FileItem fileItem, String data) {
        if (fileItem.local) {
            fileItem.gsonData = data;
        } else {
            fileItem.setData(data);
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
        // Returns a fresh list with the media items first and the author avatar last when present.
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
