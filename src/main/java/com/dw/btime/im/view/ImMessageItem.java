/*
 * Turns instant-messaging messages of three kinds (user, room and service) into one list item that
 * a view can bind. The item holds the message's ids, times, send state, text and parsed share
 * payload, plus FileItem entries for media or share thumbnails and an ImUserItem for the sender. A
 * message is converted once by the constructor, which picks a convert method by the message's
 * runtime class, and can later be refreshed in place through update, which rebuilds the media list
 * for the message type. Sender and failure-list details are looked up through the BTEngine
 * singleton's user and IM managers on each conversion or update. getAllFileList collects every
 * FileItem the item owns, the sender's avatar included.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.util.FileDataUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each instance describes one row; the public fields are filled by the constructors and update
 * methods, and fileItemList and key come from BaseItem.
 */
public class ImMessageItem extends BaseItem {
    /**
     * Builds an item for a share that the current user is about to send, rather than from a stored
     * message, so uid is the logged-in user and no message id, key or content is derived here.
     */
    public ImMessageItem(int modelId, IMShareV1.IMShareDataV1 shareData) {
        super(modelId);
        this.shareData = shareData;
        // A thumbnail item is added only when the payload is non-null, its share type is
        // supported, that type does not use the default thumb and a thumb string is present;
        // otherwise fileItemList is left untouched and may stay null.
        if (shareData != null && ImMgr.isSupportedShareType(this.shareData.shareType)
                && !ImMgr.useDefaultThumb(this.shareData.shareType)
                && !TextUtils.isEmpty(this.shareData.shareThumb)){
            FileItem fileItem = new FileItem(modelId, 0, key);
            // Unlike the message paths, there is no message local flag to consult, so locality
            // depends only on whether the thumb string is file data: any thumb that isFileData
            // rejects is marked local.
            fileItem.local = !FileDataUtils.isFileData(this.shareData.shareThumb);
            fileItem.fitType = 2;
            fileItem.setData(this.shareData.shareThumb);
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
        // The send status is fixed to 2 for every share item built here, and the sender is always
        // the current user.
        status = 2;
        uid = BTEngine.singleton().getUserMgr().getUID();
        // The sender item is created only if the IM manager already knows the current user;
        // otherwise userItem stays null and later setAvatar calls build no avatar.
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
        if (user != null) {
            userItem = new ImUserItem(modelId, user, key);
        }
    }
    
    /**
     * Dispatches on the runtime class of msg; a null or unrecognised message runs no converter,
     * leaving every field at its default, so convertType stays 0, the same value the user path
     * sets.
     */
    public ImMessageItem(int modelId, IMBaseMsgV1 msg) {
        super(modelId);
        if (msg instanceof IMUserMessageV1) {
            convertUserMessage(modelId, (IMUserMessageV1) msg);
        }else if (msg instanceof IMServiceMessageV1) {
            convertServiceMessage(modelId, (IMServiceMessageV1) msg);
        }else if (msg instanceof IMRoomMessageV1) {
            convertRoomMessage(modelId, (IMRoomMessageV1) msg);
        }
    }
    
    /**
     * Copies a room message into the fields, then builds content or file items by message type and
     * finally attaches the sender as a room member.
     */
    private void convertRoomMessage(int modelId, IMRoomMessageV1 msg) {
        // convertType is set before the null check, so it records the path taken even when no
        // other field is filled.
        convertType = 1;
        if (msg != null) {
            mid = msg.getMsgId();
            roomId = msg.getRoomId();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            send = msg.getSend();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            // The key is derived from the message id before any FileItem or ImUserItem is created,
            // because every one of them below is constructed with this key.
            key = createKey(mid);
            audioPlayState = msg.getAudioPlayState();
            // Only messages sent by the current user are looked up in the failed list, keyed by
            // this room's id and the local id; messages from others are always reported as not
            // failed.
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(1, roomId, localId);
            else
                isInFailedList = false;
            // The switch chooses how the content is stored: as plain text, as a single FileItem
            // with per-type flags, as parsed share JSON, or via the limited-content helper; any
            // other type stores nothing beyond the common fields.
            switch (msg.getType()){
                // types whose content is kept as text
                case 1:
                case 4:
                case 8:
                case 9:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                    // Empty content leaves content null on a new item rather than storing an empty
                    // string.
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    // For the file types the list is created even when content is empty, so such
                    // an item has a non-null but empty fileItemList.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        // Locality needs both conditions: getLocal() of 1 with content that
                        // isFileData rejects gives true, while getLocal() of 0 gives false
                        // whatever the content is.
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        // Type 2 is the only type that sets needOri; types 2, 6 and 7 set fitType
                        // 2, while type 3 keeps the FileItem default.
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        // Type 6 differs from type 2 only in the isVideo flag and in not setting
                        // needOri.
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            // On a freshly dispatched item shareData starts null, so if parsing
                            // throws the exception is printed and shareData stays null, and no
                            // thumbnail is added.
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same three checks as the share constructor decide whether the thumb
                        // becomes a FileItem; the list is created only when an item is actually
                        // added, so a share without a usable thumb may leave fileItemList null.
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !ImMgr.useDefaultThumb(this.shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                case 25:
                    // Type 25 stores whatever the limited-content helper returns, without the
                    // emptiness check the text types use.
                    content = IMRoomMessageV1.getLimitedMessageContent(msg.getContent());
                    break;
                    default:
                        break;
            }
            // The sender is resolved as a member of this room, not as a global IM user, so a user
            // the room does not know leaves userItem null.
            IMRoomUser user = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (user != null) {
                userItem = new ImUserItem(modelId, user, key);
            }
        }
    }
    
    /**
     * Copies a one-to-one user message into the fields. It follows the same order as the room
     * path: common fields, then the key, then type-specific content, then the sender. Unlike that
     * path, it also keeps the message's local flag.
     */
    private void convertUserMessage(int modelId, IMUserMessageV1 msg) {
        convertType = 0;
        if (msg != null) {
            mid = msg.getMsgId();
            send = msg.getSend();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            // Only this converter copies the local flag into the item's own field; the room and
            // service paths leave it 0.
            local = msg.getLocal();
            key = createKey(mid);
            audioPlayState = msg.getAudioPlayState();
            // For one-to-one messages the failed-list lookup is scoped by the recipient's uid
            // instead of a room id.
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(0, msg.getToUid(), localId);
            else
                isInFailedList = false;
            // The text types for user messages are 1, 12, 15, 17 and 22, a different set from the
            // room path.
            switch (msg.getType()){
                // types whose content is kept as text
                case 1:
                case 12:
                case 15:
                case 17:
                case 22:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !ImMgr.useDefaultThumb(this.shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                    default:
                        break;
            }
            // The sender is resolved through the global IM user table, because a one-to-one
            // message has no room to scope the lookup.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                userItem = new ImUserItem(modelId, user, key);
            }
        }
    }

    /**
     * Copies a service message into the fields along the same steps as the user path. It also
     * keeps the message's fakeMsg flag and treats type -10000 as text.
     */
    private void convertServiceMessage(int modelId, IMServiceMessageV1 msg) {
        convertType = 2;
        if (msg != null) {
            fakeMsg = msg.isFakeMsg();
            mid = msg.getMsgId();
            send = msg.getSend();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            key = createKey(mid);
            audioPlayState = msg.getAudioPlayState();
            // Service messages have no peer or room id, so the failed-list lookup passes the fixed
            // value -9999 in that position.
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(2, -9999l, localId);
            else
                isInFailedList = false;
            // Type -10000 is stored as text here alongside 1, 15, 17 and 22; neither other
            // converter lists it.
            switch (msg.getType()){
                // types whose content is kept as text
                case -10000:
                case 1:
                case 15:
                case 17:
                case 22:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This path does not consult useDefaultThumb, so any supported share type
                        // with a non-empty thumb gets a thumbnail FileItem.
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                    default:
                        break;
            }
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                userItem = new ImUserItem(modelId, user, key);
            }
        }
    }

    /**
     * Always stores the avatar string, even when it is null or empty. An avatar FileItem is built
     * only when the string is non-empty and a sender item exists. With a null userItem the string
     * is kept but no item is built, and a later updateAvatar with the same string will not retry.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        if (!TextUtils.isEmpty(avatar) && userItem != null) {
            userItem.avatarItem = new FileItem(itemType, 0, 2, key);
            userItem.avatarItem.isAvatar = true;
            userItem.avatarItem.setData(avatar);
        }
    }

    /**
     * Does nothing for an empty avatar or one equal to the stored string. For example, stored "a"
     * and argument "a" changes nothing, while "b" replaces the string and rebuilds the avatar
     * FileItem.
     */
    public void updateAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
            this.avatar = avatar;
            if (!TextUtils.isEmpty(avatar) && userItem != null) {
                userItem.avatarItem = new FileItem(itemType, 0, 2, key);
                userItem.avatarItem.isAvatar = true;
                userItem.avatarItem.setData(avatar);
            }
        }
    }

    /**
     * Creates the sender item from the room member if none exists; otherwise updates the existing
     * one in place, so state held on it, such as its avatar item, is kept.
     */
    public void updateRoomUser(IMRoomUser user) {
        if (user != null) {
            if (userItem == null) {
                userItem = new ImUserItem(itemType, user, key);
            }else {
                userItem.update(user);
            }
        }
    }

    /**
     * Only changes an existing sender item; when userItem is null the birth date is dropped.
     */
    public void updateRoomUser(Date babyBirth) {
        if (userItem != null) {
            userItem.babyBirth = babyBirth;
        }
    }

    public void updateRoomUser(Date babyBirth, int babyType) {
        if (userItem != null) {
            userItem.babyBirth = babyBirth;
            userItem.babyType = babyType;
        }
    }

    /**
     * Routes to the update overload matching the runtime class; a null or other subclass leaves
     * the item unchanged.
     */
    public void update(IMBaseMsgV1 message) {
        if (message instanceof IMUserMessageV1) {
            IMUserMessageV1 msg = (IMUserMessageV1) message;
            update(msg);
        }else if (message instanceof IMServiceMessageV1) {
            IMServiceMessageV1 msg = (IMServiceMessageV1) message;
            update(msg);
        }else if (message instanceof IMRoomMessageV1) {
            IMRoomMessageV1 msg = (IMRoomMessageV1) message;
            update(msg);
        }
    }

    /**
     * Refreshes a user message in place. It rewrites the common fields, reruns the failed-list
     * check and rebuilds the content or media for the type. key, audioPlayState, local and
     * convertType are not touched here, so the item keeps the values set at construction.
     */
    public void update(IMUserMessageV1 msg) {
        if (msg != null) {
            mid = msg.getMsgId();
            send = msg.getSend();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(0, msg.getToUid(), localId);
            else
                isInFailedList = false;
            // The update text set is 1, 12, 17 and 22; a type-15 message falls to default here and
            // keeps its previous content.
            switch (msg.getType()){
                // types whose content is kept as text
                case 1:
                case 12:
                case 17:
                case 22:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    // Each media type clears the list before adding, so repeated updates replace
                    // the entry instead of appending a second one; empty content now leaves the
                    // list empty.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    // The list is cleared before any share checks, so a share that fails a check
                    // ends with no thumbnail rather than a stale one.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    // An extra manager check on the whole message gates parsing here. When it
                    // fails, shareData is not reparsed and keeps whatever it held before.
                    if (!TextUtils.isEmpty(msg.getContent()) && ImMgr.isSupportedShareData(msg)) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            // A parse failure is logged and clears shareData, so the check below
                            // never runs against a value from an earlier conversion or update.
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareData = null;
                        }
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // When the sender is found, userItem is replaced by a new instance rather than updated
            // in place; when not found, the old sender item is kept.
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                userItem = new ImUserItem(itemType, user, key);
            }
        }
    }

    /**
     * Refreshes a service message in place along the same steps as the user update. fakeMsg is
     * re-read and the failed-list lookup uses the fixed -9999 scope.
     */
    public void update(IMServiceMessageV1 msg) {
        if (msg != null) {
            fakeMsg = msg.isFakeMsg();
            mid = msg.getMsgId();
            send = msg.getSend();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(2, -9999l, localId);
            else
                isInFailedList = false;
            // Type 15 is not in this update's text set, although the service converter stores it
            // as text.
            switch (msg.getType()){
                // types whose content is kept as text
                case -10000:
                case 1:
                case 17:
                case 22:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareData = null;
                        }
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                userItem = new ImUserItem(itemType, user, key);
            }
        }
    }

    /**
     * Refreshes a room message in place. It rewrites roomId as well and re-resolves the sender as
     * a member of that room. key and audioPlayState keep their constructed values.
     */
    public void update(IMRoomMessageV1 msg) {
        if (msg != null) {
            mid = msg.getMsgId();
            roomId = msg.getRoomId();
            uid = msg.getFromUid();
            createTime = msg.getCreateDate();
            send = msg.getSend();
            status = msg.getSendStatus();
            localId = msg.getLocalId();
            if (uid == BTEngine.singleton().getUserMgr().getUID())
                isInFailedList = BTEngine.singleton().getImMgr().isLocalIdInFailedList(1, roomId, localId);
            else
                isInFailedList = false;
            // Types 15 and 16, kept as text by the room converter, fall to default here, so their
            // content is not refreshed.
            switch (msg.getType()) {
                // types whose content is kept as text
                case 1:
                case 4:
                case 8:
                case 9:
                case 17:
                case 18:
                case 22:
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        content = msg.getContent();
                    }
                    break;
                case 3:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 2:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.needOri = true;
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 6:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        fileItem.local = msg.getLocal() > 0 && !FileDataUtils.isFileData(msg.getContent());
                        fileItem.fitType = 2;
                        fileItem.isVideo = true;
                        fileItem.setData(msg.getContent());
                        fileItemList.add(fileItem);
                    }
                    break;
                case 7:
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            shareData = gson.fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareData = null;
                        }
                        if (shareData != null && ImMgr.isSupportedShareType(shareData.shareType)
                                && !TextUtils.isEmpty(shareData.shareThumb)) {
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.local = msg.getLocal() > 0
                                    && !FileDataUtils.isFileData(shareData.shareThumb);
                            fileItem.fitType = 2;
                            fileItem.setData(shareData.shareThumb);
                            fileItemList.add(fileItem);
                        }
                    }
                    break;
                // As in the converter, type 25 overwrites content with the helper's result, with
                // no emptiness check.
                case 25:
                    content = IMRoomMessageV1.getLimitedMessageContent(msg.getContent());
                    break;
                default:
                    break;
            }
            // A room member not found leaves the previous sender item in place; a found one
            // replaces it with a new instance.
            IMRoomUser user = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (user != null) {
                userItem = new ImUserItem(itemType, user, key);
            }
        }
    }

    /**
     * Records which converter ran: 0 for user messages, 1 for room messages, 2 for service
     * messages. The update methods never change it.
     */
    public int convertType;
    
    /**
     * mid feeds createKey in the converters; roomId is filled only for room messages and stays 0
     * otherwise.
     */
    public long mid;
    public long roomId;
    public long uid;
    public long createTime;
    public String avatar;
    public String content;
    /**
     * Holds the message's send status on the message paths, and the fixed value 2 on the share
     * constructor path.
     */
    public int status;
    public int send;
    /**
     * True only for messages the current user sent whose local id the IM manager reports as failed
     * in the matching conversation scope.
     */
    public boolean isInFailedList;
    public boolean last;

    public int localId;
    /**
     * Copied only by the user-message converter; media locality is computed from the message
     * directly, not from this field.
     */
    public int local;

    /**
     * Sender details built from an IMUser or an IMRoomUser; it may be null when the manager has no
     * record of the sender.
     */
    public ImUserItem userItem;

    public int progress;
    
    /**
     * Copied from the message by the converters only, so an update does not reset a playback state
     * held by the item.
     */
    public int audioPlayState;
    /**
     * Set by the share constructor or parsed from type-7 JSON; it may stay null when parsing
     * fails.
     */
    public IMShareV1.IMShareDataV1 shareData;
    //消息是否是假消息
    public boolean fakeMsg;

    /**
     * Returns a new list rather than fileItemList itself, so callers can change the result without
     * affecting the item.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (fileItemList != null) {
            fileList.addAll(fileItemList);
        }
        // The sender's avatar is added after the message media, so it is always the last entry
        // when present.
        if (userItem != null && userItem.getAvatarItem() != null) {
            fileList.add(userItem.getAvatarItem());
        }
        return fileList;
    }
}
