/*
 * Builds a message-list item for a class card-sign message from a UserMsg (ids, time, status,
 * type, tracking info) and its MsgLitClassStudentCardSignData (receiver title, avatar, entry
 * list). The constructor fills the fields once and turns each image entry of the list into a
 * FileItem. update refreshes the same fields in place and rebuilds the image list, reusing the
 * cached file of the old FileItem at the same image position when its URL is unchanged. Entries
 * without an itemid get temporary negative ids counting down from -100. The key derived from the
 * message id is computed only by the constructor here and is shared by the avatar and the image
 * FileItems.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.CardSignDataItem;
import com.dw.btime.dto.msg.MsgLitClassStudentCardSignData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LitCheckItem extends BaseItem {
    public long ownId;
    public long nid;
    public long uid;
    public long cid;
    public long sid;
    public String avatar;
    public String receiveTitle;
    public Date createtime;
    public int status;
    public int msgType;

    public boolean needDiv;
    //内容
    public List<CardSignDataItem> cardSignDataItemList = null;

    /**
     * Either argument may be null, and the matching group of fields then keeps its default. info
     * is read first because the avatar and image FileItems built from data need the key it yields.
     */
    public LitCheckItem(int itemType, MsgLitClassStudentCardSignData data, UserMsg info) {
        super(itemType);
        if (info != null) {
            logTrackInfoV2 = info.getLogTrackInfo();
            nid = V.tl(info.getMid());
            key = createKey(nid);
            uid = V.tl(info.getUid());
            if (info.getCreateDate() != null) {
                createtime = info.getCreateDate();
            }
            status = V.ti(info.getStatus());
            msgType = V.ti(info.getMsgType());
        }
        if (data != null) {
            receiveTitle = data.getReceiverTitle();
            avatar = data.getReceiverAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // Makes fileItemList non-null even when no entry is an image, so it is an empty list
            // rather than null after construction.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            if (data.getList() != null && !data.getList().isEmpty()) {
                cardSignDataItemList = data.getList();
                // 没有itemid时使用的临时负数id
                long id = -100L;
                for (int i = 0; i < cardSignDataItemList.size(); i++) {
                    CardSignDataItem item = cardSignDataItemList.get(i);
                    if (isImageEntry(item)) {
                        String gsonData = item.getData();
                        // The FileItem index is the entry's position in the whole list, non-image
                        // entries included, so for [text, image, image] the images get indexes 1
                        // and 2.
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.local = false;
                        fileItem.fitType = 1;
                        fileItem.setData(gsonData);
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            // Only entries lacking an itemid use up a temporary id: for [no id, id
                            // 7, no id] the ids become -100, 7, -101.
                            fileItem.id = id;
                            id--;
                        }
                        // Images that FileDataUtils reports as long switch from fit type 1 to 2.
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    /**
     * 更新item
     * @param data 消息内容
     * @param info 消息基础字段
     */
    public void update(MsgLitClassStudentCardSignData data, UserMsg info) {
        if (info != null) {
            logTrackInfoV2 = info.getLogTrackInfo();
            // nid may change here but key is not recomputed, so the avatar and the new FileItems
            // keep the constructor's key.
            nid = V.tl(info.getMid());
            uid = V.tl(info.getUid());
            if (info.getCreateDate() != null) {
                createtime = info.getCreateDate();
            }
            status = V.ti(info.getStatus());
            msgType = V.ti(info.getMsgType());
        }
        if (data != null) {
            receiveTitle = data.getReceiverTitle();
            String newAvatar = data.getReceiverAvatar();
            // An empty avatar keeps the previous one, and an unchanged URL keeps the existing
            // avatarItem instead of building a new one.
            if (!TextUtils.isEmpty(newAvatar) && !TextUtils.equals(newAvatar, avatar)) {
                avatar = newAvatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // If the new list is null or empty, both cardSignDataItemList and fileItemList keep
            // their previous contents.
            if (ArrayUtils.isNotEmpty(data.getList())) {
                // New items go into a separate list that replaces fileItemList only at the end, so
                // the old items stay readable for the position lookup below.
                List<FileItem> fileItems = new ArrayList<FileItem>();
                cardSignDataItemList = data.getList();
                // 没有itemid时使用的临时负数id
                long id = -100L;
                int index = 0;
                for (int i = 0; i < cardSignDataItemList.size(); i++) {
                    CardSignDataItem item = cardSignDataItemList.get(i);
                    if (isImageEntry(item)) {
                        //同位置的旧图片数据
                        FileItem fItem = null;
                        // The old item is matched by image position index, so a reordered list
                        // does not reuse cached files.
                        if (fileItemList != null && index < fileItemList.size()) {
                            fItem = fileItemList.get(index);
                        }
                        // The old item's gsonData is preferred over its url; since itemUrl is
                        // never empty for an image entry, an old item with neither set never
                        // matches.
                        String oldItemUrl = "";
                        if (fItem != null) {
                            if (!TextUtils.isEmpty(fItem.gsonData)) {
                                oldItemUrl = fItem.gsonData;
                            } else if (!TextUtils.isEmpty(fItem.url)) {
                                oldItemUrl = fItem.url;
                            }
                        }
                        // index counts only image entries, so the new FileItems are numbered
                        // without gaps. As in the constructor, only image entries become FileItems.
                        FileItem fileItem = new FileItem(itemType, index, key);
                        fileItem.fitType = 1;
                        fileItem.local = false;
                        String itemUrl = item.getData();
                        fileItem.setData(itemUrl);
                        //相同图片url 使用旧的文件做绘制
                        if (fItem != null && itemUrl.equals(oldItemUrl)) {
                            fileItem.cachedFile = fItem.cachedFile;
                        }
                        if (item.getItemid() != null) {
                            fileItem.id = item.getItemid();
                        } else {
                            fileItem.id = id;
                            id--;
                        }
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        fileItems.add(fileItem);
                        index++;
                    }
                }
                this.fileItemList = fileItems;
            }
        }
    }

    /**
     * Only entries of type 1 with non-empty data are images.
     */
    private static boolean isImageEntry(CardSignDataItem item) {
        return item != null && item.getType() != null && item.getType() == 1 &&
                !TextUtils.isEmpty(item.getData());
    }
}
