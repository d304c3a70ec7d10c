/*
 * Turns a collected IM message, received as an IMMessageCollection, into a list item. Boxed fields
 * are copied only when they are non-null, so missing ones keep their defaults. For message types 2
 * or 6 the content string itself becomes a file item. For type 7 the content is parsed as share
 * JSON, and its thumbnail becomes the file item. update applies a newer copy of the same
 * collection in place and rebuilds the avatar and the type 2/6 file item only when their source
 * strings change.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.share.IMShareV1;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class IMCollectionItem extends BaseItem {
    /**
     * A null collection leaves every field at its default and key unset.
     */
    public IMCollectionItem(int type, IMMessageCollection collection) {
        super(type);
        if (collection != null) {
            if (collection.getMid() != null) {
                mid = collection.getMid();
            }
            // The key is built after mid is set, because every file item below takes it. A missing
            // mid gives createKey(0).
            key = createKey(mid);

            if (collection.getUid() != null) {
                this.uid = collection.getUid();
            }
            if (collection.getFromUid() != null) {
                this.fromUid = collection.getFromUid();
            }
            if (collection.getStatus() != null) {
                this.status = collection.getStatus();
            }
            if (collection.getType() != null) {
                this.msgType = collection.getType();
            }
            // The strings and dates are copied as they are, including nulls.
            this.screenName = collection.getScreenName();
            this.avatar = collection.getAvatar();
            this.roomTitle = collection.getRoomTitle();
            this.addTime = collection.getAddTime();
            this.content = collection.getContent();
            this.updateTime = collection.getUpdateTime();

            // The list is created lazily, so it stays null for types 2 and 6 with empty content
            // and for other types without a thumbnail.
            if (this.msgType == 2 || this.msgType == 6) {
                if (!TextUtils.isEmpty(content)) {
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(type, 0
                            , 2, this.key);
                    fileItem.isAvatar = false;
                    fileItem.setData(this.content);
                    fileItemList.add(fileItem);
                }
            } else if (this.msgType == 7) {
                if (!TextUtils.isEmpty(collection.getContent())) {
                    Gson gson = GsonUtil.createGson();
                  // A parse failure is caught and printed; shareData then stays null and no
                  // thumbnail item is added.
                  try {
                      shareData = gson.fromJson(collection.getContent(), IMShareV1.IMShareDataV1.class);
                  }catch (Exception e){
                      e.printStackTrace();
                  }
                    if (shareData != null && !TextUtils.isEmpty(shareData.shareThumb)) {
                        FileItem fileItem = new FileItem(type, 0, this.key);
                        fileItem.fitType = 2;
                        fileItem.isVideo = false;
                        fileItem.setData(shareData.shareThumb);
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        fileItemList.add(fileItem);
                    }
                }
            }

            // An avatar item is made only for a non-empty avatar string.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type
                        , 0, 2, this.key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * The key is not recomputed here even if mid changes, so new file items reuse the key from
     * construction.
     */
    public void update(IMMessageCollection collection) {
        if (collection != null) {
            if (collection.getMid() != null) {
                mid = collection.getMid();
            }
            if (collection.getUid() != null) {
                this.uid = collection.getUid();
            }
            if (collection.getFromUid() != null) {
                this.fromUid = collection.getFromUid();
            }
            if (collection.getStatus() != null) {
                this.status = collection.getStatus();
            }
            if (collection.getType() != null) {
                this.msgType = collection.getType();
            }
            this.screenName = collection.getScreenName();
            this.roomTitle = collection.getRoomTitle();
            this.addTime = collection.getAddTime();
            this.updateTime = collection.getUpdateTime();

            // An empty or unchanged avatar keeps the existing avatar item.
            if (!TextUtils.isEmpty(collection.getAvatar())
                    && !TextUtils.equals(collection.getAvatar(), this.avatar)) {
                this.avatar = collection.getAvatar();
                avatarItem = new FileItem(itemType
                        , 0, 2, this.key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }

            // For types 2 and 6, content and the file list are replaced only when the new content
            // is non-empty and differs. For other types the content field is not updated at all.
            if (this.msgType == 2 || this.msgType == 6) {
                if (!TextUtils.isEmpty(collection.getContent())
                        && !TextUtils.equals(collection.getContent(), this.content)) {
                    this.content = collection.getContent();
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    FileItem fileItem = new FileItem(itemType, 0
                            , 2, this.key);
                    fileItem.isAvatar = false;
                    fileItem.setData(this.content);
                    fileItemList.add(fileItem);
                }
            } else if (this.msgType == 7) {
                // Type 7 content is parsed again on every update, and the list is cleared only
                // when a thumbnail is present to replace it.
                if (!TextUtils.isEmpty(collection.getContent())) {
                    Gson gson = GsonUtil.createGson();
                   try {
                       shareData = gson.fromJson(collection.getContent(), IMShareV1.IMShareDataV1.class);
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                    if (shareData != null && !TextUtils.isEmpty(shareData.shareThumb)) {
                        FileItem fileItem = new FileItem(itemType, 0, this.key);
                        fileItem.fitType = 2;
                        fileItem.isVideo = false;
                        fileItem.setData(shareData.shareThumb);
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        } else {
                            fileItemList.clear();
                        }
                        fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    public long mid;
    public long uid;
    public long fromUid;
    public int status;
    public int msgType;
    public String screenName;
    public String avatar;
    public String roomTitle;
    public Date addTime;
    public String content;
    public long updateTime;
    public IMShareV1.IMShareDataV1 shareData;
    /**
     * Neither the constructor nor update sets this; it starts at 0.
     */
    public int audioState = 0;
    public boolean isInited = false;
    public boolean isFullText = false;
    public boolean canFullText = false;
    public int singleLineHeight;
}
