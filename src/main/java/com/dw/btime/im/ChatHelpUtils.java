/*
 * Static helpers for a chat screen: they turn stored IM messages into list item types, build new
 * local outgoing messages, and search or fill the List<BaseItem> behind a RecyclerView. Every
 * create method goes through initLocalMessage, which stamps content, sender, type and a local id
 * from ImMgr. The method then adds its target (a toUid, a roomId, or a service direction and type)
 * and asks ImMgr for a time status. updateList and onMoreList wrap messages in ImMessageItem using
 * getItemType, adding an ImTimeTipItem of type 9 when time status is 1. checkTopAndMore adds
 * header and footer items of types 17, 8 and 25, which getRealMsgItems leaves out of its count.
 */
package com.dw.btime.im;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatHelpUtils {

    /**
     * 判断该条消息是否在view的显示范围内
     */
    public static boolean hasLastItem(long lastMsgId,LinearLayoutManager layoutManager,List<BaseItem> imItems){
        // Returns true only when a message item whose mid equals lastMsgId lies inside the range
        // of attached children. A null manager or an empty list means nothing can be in view.
        if (layoutManager == null) {
            return false;
        }

        if (imItems == null || imItems.isEmpty()) {
            return false;
        }

        // The checked range is first to first + childCount - 1. With first visible 10 and 5
        // attached children, only indices 10 to 14 are tested. getChildCount counts the views
        // currently attached to the RecyclerView.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int visChildCount = layoutManager.getChildCount();
        for (int i = 0; i < imItems.size(); i++) {
            BaseItem item = imItems.get(i);
            if (item != null) {
                // isMessageType guards the cast below, so time tips and header items are skipped
                // even inside the range.
                if (isMessageType(item)&&(i >= (0 + firstVisiblePosition)) && (i < firstVisiblePosition + visChildCount)) {
                    ImMessageItem msgItem = (ImMessageItem) item;
                    if (msgItem.mid == lastMsgId) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public static ImMessageItem getItemById(List<BaseItem> imItems, final int localId) {
        // Items with status 2 are passed over, so a localId matched only by such an item gives
        // null. Otherwise the first match in list order wins.
        if (imItems == null) {
            return null;
        }
        for (int i = 0; i < imItems.size(); i++) {
            BaseItem item = imItems.get(i);
            if (item == null || !isMessageType(item)) {
                continue;
            }
            ImMessageItem msg = (ImMessageItem) item;
            if (msg.status != 2 && msg.localId == localId) {
                return msg;
            }
        }
        return null;
    }

    public static ImMessageItem getItemByMsgId(List<BaseItem> imItems, final long msgId) {
        // Matches on mid and returns the first hit in list order. It returns null for a null list
        // or when nothing matches.
        if (imItems == null) {
            return null;
        }
        for (int i = 0; i < imItems.size(); i++) {
            BaseItem item = imItems.get(i);
            if (item == null || !isMessageType(item)) {
                continue;
            }
            ImMessageItem msg = (ImMessageItem) item;
            if (msg.mid == msgId) {
                return msg;
            }
        }
        return null;
    }


    public static int findItemPositionByMsgId(List<BaseItem> imItems, final long msgId) {
        // Uses instanceof instead of isMessageType, so any ImMessageItem is considered whatever
        // its itemType. Returns -1 for a null list, an empty list or no match.
        if (imItems == null || imItems.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < imItems.size(); i++) {
            BaseItem item = imItems.get(i);
            if (item instanceof ImMessageItem) {
                ImMessageItem msg = (ImMessageItem) item;
                if (msg.mid == msgId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取列表中最后一条消息
     */
    public static long getLastMsgId(List<BaseItem> imItems) {
        // Scans from the end so that trailing non-message items, such as the type 25 footer, are
        // skipped. A result of 0 means no ImMessageItem was found, which a caller cannot tell
        // apart from a real mid of 0.
        long ret = 0;
        if (imItems == null || imItems.isEmpty()) {
            return ret;
        }
        for (int i = imItems.size() - 1; i >= 0; i--) {
            BaseItem item = imItems.get(i);
            if (item instanceof ImMessageItem) {
                ImMessageItem msgItem = (ImMessageItem) item;
                ret = msgItem.mid;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取列表中第一条消息
     */
    public static long getFirstMsgId(List<BaseItem> imItems) {
        // Same as getLastMsgId but scanning from the front, so header items that checkTopAndMore
        // inserts at index 0 are skipped.
        long ret = 0;
        if (imItems == null || imItems.isEmpty()) {
            return ret;
        }
        for (int i = 0; i < imItems.size(); i++) {
            BaseItem item = imItems.get(i);
            if (item instanceof ImMessageItem) {
                ImMessageItem msgItem = (ImMessageItem) item;
                ret = msgItem.mid;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取收藏的消息的类型
     *
     */
    public static int getCollectMsgType(IMMessageCollection data) {
        // A null collection type is treated as 1 (text). Types 6, 2, 3, 1 and 7 map to video,
        // image, voice, text and link numbers, and any other value is returned unchanged: type 9
        // comes back as 9. data itself must not be null.
        int type = data.getType() != null ? data.getType() : 1;
        if (type == 6) {
            return Message.MessageType.MT_VIDEO.getNumber();
        } else if (type == 2) {
            return Message.MessageType.MT_IMAGE.getNumber();
        } else if (type == 3) {
            return Message.MessageType.MT_VOICE.getNumber();
        } else if (type == 1) {
            return Message.MessageType.MT_TEXT.getNumber();
        } else if (type == 7) {
            return Message.MessageType.MT_LINK.getNumber();
        }
        return type;
    }

    /**
     * 是否是消息item
     * @param item item类型
     * @return
     */
    public static boolean isMessageType(BaseItem item){
        // item must not be null. Of the values getItemType can return, only 19 and the default 21
        // are missing from this set. Time tips (9) and the header and footer types 8, 17 and 25
        // are also excluded, so the lookups never cast those items.
        return (item.itemType == 1
                || item.itemType == 5
                || item.itemType == 0
                || item.itemType == 4
                || item.itemType == 2
                || item.itemType == 6
                || item.itemType == 3
                || item.itemType == 7
                || item.itemType == 10
                || item.itemType == 11
                || item.itemType == 16
                || item.itemType == 13
                || item.itemType == 12
                || item.itemType == 14
                || item.itemType == 15
                || item.itemType == 18
                || item.itemType == 20
                || item.itemType == 22
                || item.itemType == 24);
    }



    /**
     * 获取消息类型
     *
     * @param msg
     * @return
     */
    public static int getItemType(IMBaseMsgV1 msg) {
        // 21 survives only when the default branch sees postProc equal to 1; every other path
        // assigns a type. Messages built by initLocalMessage have send 0 and use the first table.
        // The same message type can give different item types per side: type 1 gives 0 with send 0
        // and 4 otherwise. Types -10000, 12, 25, 4, 8, 9, 15, 16, 17 and 18 give the same value on
        // both sides.
        int itemType = 21;
        if (msg.getSend() == 0) {
            switch (msg.getType()) {
                case -10000:
                    itemType = 22;
                    break;
                case 12:
                    itemType = 15;
                    break;
                case 25:
                    itemType = 19;
                    break;
                case 1:
                    itemType = 0;
                    break;
                case 2:
                    itemType = 1;
                    break;
                case 3:
                    itemType = 2;
                    break;
                case 4:
                    itemType = 13;
                    break;
                case 6:
                    itemType = 3;
                    break;
                case 7:
                    itemType = 10;
                    break;
                case 8:
                    itemType = 12;
                    break;
                case 9:
                    itemType = 14;
                    break;
                // Content that is non-empty and lacks the revoke text becomes 16. Empty content or
                // content containing that text becomes 20. The revoke text is read from the
                // engine's context on every call.
                case 15:
                    // 撤回提示内容单独展示
                    if (!TextUtils.isEmpty(msg.getContent()) && !msg.getContent()
                            .contains(BTEngine.singleton().getContext().getString(R.string.str_revoke_chinese))) {
                        itemType = 16;
                    } else {
                        itemType = 20;
                    }
                    break;
                case 16:
                    itemType = 18;
                    break;
                case 17:
                    itemType = 19;
                    break;
                case 18:
                    itemType = 13;
                    break;
                default:
                    // Unknown types become 16 unless postProc is 1, in which case the initial 21
                    // is kept.
                    if (msg.getPostProc() != 1) {
                        itemType = 16;
                    }
                    break;
            }
        } else {
            switch (msg.getType()) {
                case -10000:
                    itemType = 22;
                    break;
                case 12:
                    itemType = 15;
                    break;
                // Type 22 has its own case only on this side. With send 0 it falls to the default
                // branch.
                case 22:
                    itemType = 24;
                    break;
                case 25:
                    itemType = 19;
                    break;
                case 1:
                    itemType = 4;
                    break;
                case 2:
                    itemType = 5;
                    break;
                case 3:
                    itemType = 6;
                    break;
                case 4:
                    itemType = 13;
                    break;
                case 6:
                    itemType = 7;
                    break;
                case 7:
                    // On this side type 7 gives 11 only when ImMgr.isSupportedShareData accepts
                    // the message, otherwise 16. With send 0, type 7 always gives 10.
                    if (ImMgr.isSupportedShareData(msg)) {
                        itemType = 11;
                    } else {
                        itemType = 16;
                    }
                    break;
                case 8:
                    itemType = 12;
                    break;
                case 9:
                    itemType = 14;
                    break;
                case 15:
                    // 撤回提示内容单独展示
                    if (!TextUtils.isEmpty(msg.getContent()) && !msg.getContent()
                            .contains(BTEngine.singleton().getContext().getString(R.string.str_revoke_chinese))) {
                        itemType = 16;
                    } else {
                        itemType = 20;
                    }
                    break;
                case 16:
                    itemType = 18;
                    break;
                case 17:
                    itemType = 19;
                    break;
                case 18:
                    itemType = 13;
                    break;
                default:
                    if (msg.getPostProc() != 1) {
                        itemType = 16;
                    }
                    break;
            }
        }
        return itemType;
    }

    /**
     * 创建文本私信消息
     *
     * @param txt 文本内容
     * @return IMUserMessageV1 文本私信消息
     */
    // 所有创建的消息都是本地消息
    public static IMUserMessageV1 createUserTxtMsg(String txt, int type, long fromUid,long toUid) {
        // now is used only for the time status; initLocalMessage reads the clock again for
        // createDate.
        long now = System.currentTimeMillis();

        IMUserMessageV1 msg = new IMUserMessageV1();
        initLocalMessage(msg, txt, type, fromUid);
        msg.setToUid(toUid);//接收者uid
        // ImMgr decides from both uids and the time whether a time tip should precede this
        // message.
        msg.setTimeStatus(BTEngine.singleton().getImMgr().getUserMsgTimeStatus(fromUid, toUid, now));//是否需要显示时间
        return msg;
    }

    /**
     * 创建文本群组消息
     *
     * @param txt 文本内容
     * @return IMRoomMessageV1 文本群组消息
     */
    public static IMRoomMessageV1 createRoomTxtMsg(String txt, int type, long fromUid,long roomId,IMAtStyleSpan[] atStyleSpans) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long now = System.currentTimeMillis();
        IMRoomMessageV1 msg = new IMRoomMessageV1();
        initLocalMessage(msg, txt, type, fromUid);
        msg.setRoomId(roomId);//房间id
        msg.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, now));//是否需要显示时间
        // @ uids are gathered only for text messages. When collectAtUids returns null or an empty
        // list, atUids is left unset on the message.
        if (type == Message.MessageType.MT_TEXT.getNumber()) {
            List<Long> atUids = collectAtUids(atStyleSpans);
            if (atUids != null && !atUids.isEmpty()) msg.setAtUids(atUids);
        }
        return msg;
    }


    /**
     * 创建文本客服消息
     *
     * @param txt 文本内容
     * @return IMServiceMessageV1 文本客服消息
     */
    public static IMServiceMessageV1 createServiceTxtMsg(String txt, int type, long fromUid) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();


        IMServiceMessageV1 msg = new IMServiceMessageV1();
        initLocalMessage(msg, txt, type, fromUid);
        // Service messages get direction 1 and the service type derived from the static
        // ImMgr.currentServiceType at build time, so a message follows whatever service type is
        // current when it is created.
        msg.setDirection(1);
        msg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));//客服类型
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(now));//是否需要显示时间
        return msg;
    }

    /**
     * 一键转发-创建私信
     *
     * @param data
     * @return IMUserMessageV1 一键转发（收藏）私信消息
     */
    public static IMUserMessageV1 createUserMsgFromCollection(IMMessageCollection data,long fromUid,long toUid) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        // The collection's type is converted by getCollectMsgType, and its content is used as the
        // message content unchanged.
        int type = getCollectMsgType(data);
        IMUserMessageV1 msg = new IMUserMessageV1();
        initLocalMessage(msg, data.getContent(), type, fromUid);
        msg.setToUid(toUid);//接收者uid
        msg.setTimeStatus(imMgr.getUserMsgTimeStatus(fromUid, toUid, now));//是否需要显示时间
        return msg;
    }

    /**
     * 一键转发-创建客服消息
     *
     * @param data
     * @return IMServiceMessageV1 一键转发（收藏）文本客服消息
     */
    public static IMServiceMessageV1 createServiceMsgFromCollection(IMMessageCollection data,long fromUid) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMServiceMessageV1 msg = new IMServiceMessageV1();
        int type = getCollectMsgType(data);
        initLocalMessage(msg, data.getContent(), type, fromUid);
        msg.setDirection(1);
        msg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));//客服类型
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(now));//是否需要显示时间
        return msg;
    }

    /**
     * 一键转发-创建群组消息
     *
     * @param data
     * @return IMRoomMessageV1 一键转发（收藏）群组消息
     */
    public static IMRoomMessageV1 createRoomMsgFromCollection(IMMessageCollection data,long fromUid,long roomId) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMRoomMessageV1 msg = new IMRoomMessageV1();
        int type = getCollectMsgType(data);
        initLocalMessage(msg, data.getContent(), type, fromUid);
        msg.setRoomId(roomId);
        msg.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, now));//是否需要显示时间
        return msg;
    }

    /**
     * 创建云相册图片群组消息
     *
     * @param path file地址
     * @return IMRoomMessageV1 图片群组消息
     */

    public static IMRoomMessageV1 createRoomMsgByCloudMedia(String path,long fromUid,long roomId) {
        // An empty path yields null, so callers must check the result. The type stays 2 (image)
        // unless a FileData built from the path reports a video file type, which makes it 6.
        // Unlike createRoomMsg, the content is the raw path, not file JSON.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(path);
        int type = 2;
        if (fileData != null && fileData.getFileType() != null && FileDataUtils.isVideo(fileData.getFileType())) {
            type = 6;
        }
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 msg = new IMRoomMessageV1();
        initLocalMessage(msg, path, type, fromUid);
        msg.setRoomId(roomId);
        msg.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, now));
        return msg;
    }


    /**
     * 创建云相册图片私信消息
     *
     * @param path file地址
     * @return IMUserMessageV1 图片私信消息
     */
    public static IMUserMessageV1 createUserMsgByCloudMedia(String path,long fromUid,long toUid) {
        // Same rules as createRoomMsgByCloudMedia: null on an empty path, 2 by default and 6 for a
        // video path.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(path);
        int type = 2;
        if (fileData != null && fileData.getFileType() != null && FileDataUtils.isVideo(fileData.getFileType())) {
            type = 6;
        }
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMUserMessageV1 msg = new IMUserMessageV1();
        initLocalMessage(msg, path, type, fromUid);
        msg.setToUid(toUid);//接收者uid
        msg.setTimeStatus(imMgr.getUserMsgTimeStatus(fromUid, toUid, now));//是否需要显示时间
        return msg;
    }

    /**
     * 创建云相册图片客服消息
     *
     * @param path file地址
     * @return IMServiceMessageV1 图片客服消息
     */
    public static IMServiceMessageV1 createServiceMsgByCloudMedia(String path,long fromUid) {
        // Same path checks as the other cloud media builders, plus the service direction and type.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(path);
        int type = 2;
        if (fileData != null && fileData.getFileType() != null && FileDataUtils.isVideo(fileData.getFileType())) {
            type = 6;
        }
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMServiceMessageV1 msg = new IMServiceMessageV1();
        initLocalMessage(msg, path, type, fromUid);
        msg.setDirection(1);
        msg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));//客服类型
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(now));//是否需要显示时间
        return msg;
    }

    /**
     * 创建媒体群组消息
     *
     * @param param 媒体数据，为空时使用path
     * @return IMRoomMessageV1 媒体群组消息
     */
    public static IMRoomMessageV1 createRoomMsg(String path, int manualType, MediaParam param,long fromUid,long roomId) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 msg = new IMRoomMessageV1();
        // param takes priority over path. When both are missing the content stays the empty string
        // while the type still comes from manualType.
        String fileJson = "";
        if (param != null) {
            fileJson = buildFileJsonByParam(manualType, param);
        } else if (!TextUtils.isEmpty(path)) {
            fileJson = buildFileJsonByPath(manualType, path);
        }
        // manualType 3, 1 and 2 give video, image and voice numbers; any other value gives 0.
        int msgType = getMediaMsgType(manualType);
        initLocalMessage(msg, fileJson, msgType, fromUid);
        msg.setRoomId(roomId);
        msg.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, now));
        return msg;
    }

    /**
     * 创建媒体私信消息
     *
     * @param param 媒体数据，为空时使用path
     * @return IMUserMessageV1 媒体私信消息
     */
    public static IMUserMessageV1 createUserMsg(String path, int manualType, MediaParam param,long fromUid,long toUid) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMUserMessageV1 msg = new IMUserMessageV1();
        // Same content rules as createRoomMsg: param first, then path, else an empty string.
        String fileJson = "";
        if (param != null) {
            fileJson = buildFileJsonByParam(manualType, param);
        } else if (!TextUtils.isEmpty(path)) {
            fileJson = buildFileJsonByPath(manualType, path);
        }
        int msgType = getMediaMsgType(manualType);
        initLocalMessage(msg, fileJson, msgType, fromUid);
        msg.setToUid(toUid);//接收者uid
        msg.setSendStatus(0);
        msg.setTimeStatus(imMgr.getUserMsgTimeStatus(fromUid, toUid, now));//是否需要显示时间
        return msg;
    }

    /**
     * 创建媒体客服消息
     *
     * @param param 媒体数据，为空时使用path
     * @return IMServiceMessageV1 媒体客服消息
     */
    public static IMServiceMessageV1 createServiceMsg(String path, int manualType, MediaParam param,long fromUid) {
        long now = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMServiceMessageV1 msg = new IMServiceMessageV1();
        // Same content rules as createRoomMsg, with the service direction and type added.
        String fileJson = "";
        if (param != null) {
            fileJson = buildFileJsonByParam(manualType, param);
        } else if (!TextUtils.isEmpty(path)) {
            fileJson = buildFileJsonByPath(manualType, path);
        }
        int msgType = getMediaMsgType(manualType);
        initLocalMessage(msg, fileJson, msgType, fromUid);
        msg.setDirection(1);
        msg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));//客服类型
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(now));//是否需要显示时间
        return msg;
    }

    private static int getMediaMsgType(int manualType) {
        // 3 maps to video, 1 to image, 2 to voice, and every other value to 0. This differs from
        // getTypeByMediaType, which returns raw numbers and defaults to 1.
        int msgType = 0;
        if (manualType == 3) {
            msgType = Message.MessageType.MT_VIDEO.getNumber();
        } else if (manualType == 1) {
            msgType = Message.MessageType.MT_IMAGE.getNumber();
        } else if (manualType == 2) {
            msgType = Message.MessageType.MT_VOICE.getNumber();
        }
        return msgType;
    }

    private static String buildFileJsonByPath(int manualType, String path) {
        // The file type comes from the path's extension through the engine config. The upload path
        // is derived under the IM upload directory, and the source path keeps the original.
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        String type = BTFileUtils.getFileType(path);
        fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
        String appointPath = ConfigUtils.getUploadTempPath(path, FileConfig.getUploadImPath());
        fileData.setFilePath(appointPath);
        fileData.setSrcFilePath(path);
        fileData.setFarm("im.file");
        // A duration is recorded only for voice (manualType 2), measured from the file with the
        // application context.
        if (manualType == 2) {
            fileData.setDuration(AudioRecordHelper.getAudioDuration(SimpleImageLoader.getApplicationContext(), path));
        }
        return gson.toJson(fileData);
    }

    private static String buildFileJsonByParam(int manualType, MediaParam param) {
        // Returns null only for a null param; the create methods call this only with a non-null
        // one.
        if (param == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        String filePath = param.getFilePath();
        String type = BTFileUtils.getFileType(filePath);
        fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
        String appointPath = Utils.getUploadTempPath(filePath, FileConfig.getUploadImPath());
        fileData.setFilePath(appointPath);
        fileData.setSrcFilePath(filePath);
        fileData.setFarm("im.file");

        // The URI is stored as a string only when the picker supplied one.
        if (param.getFileUri() != null) {
            fileData.setFileUri(param.getFileUri().toString());
        }
        // Video keeps its size, its start and end positions and mode 4, while an image keeps only
        // its size. This path records no duration for voice, unlike buildFileJsonByPath.
        if (manualType == 3) {
            fileData.setWidth(param.getWidth());
            fileData.setHeight(param.getHeight());
            fileData.setVideoStartPos(param.getStartPosition());
            fileData.setVideoEndPos(param.getEndPosition());
            fileData.setVideoMode(4);
        } else if (manualType == 1) {
            fileData.setWidth(param.getWidth());
            fileData.setHeight(param.getHeight());
        }
        return gson.toJson(fileData);
    }

    private static List<Long> collectAtUids(IMAtStyleSpan[] atStyleSpans) {
        // Returns null when there are no spans. Otherwise it keeps span order, skips null spans
        // and drops repeats through a linear contains check: uids 5, 7, 5 give [5, 7].
        List<Long> atUids = null;
        if (atStyleSpans != null && atStyleSpans.length > 0) {
            atUids = new ArrayList<>();
            for (IMAtStyleSpan span : atStyleSpans) {
                if (span != null && !atUids.contains(span.getUid())) {
                    atUids.add(span.getUid());
                }
            }
        }
        return atUids;
    }


    /**
     * 初始化消息
     *
     * @param msg
     * @param txt
     */
    private static void initLocalMessage(
            IMBaseMsgV1 msg, String txt, int type, long fromUid) {
        // Marks the message as local and unsent with send status 0. send 0 also selects the first
        // table in getItemType.
        long now = System.currentTimeMillis();

        msg.setContent(txt);//内容
        msg.setLocal(1);//本地
        msg.setCreateDate(now);//创建时间
        msg.setSend(0);
        msg.setFromUid(fromUid);
        msg.setSendStatus(0);//发送状态
        msg.setType(type);//消息类型
        // The local id comes from ImMgr keyed by the message's convert type, which is read from
        // this message object. msgId is then set to the same value, so a new message has matching
        // local and message ids.
        msg.setLocalId(generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
    }

    /**
     * 生成本地id
     * @return
     */
    public static int generateLocalId(int convType) {
        // Delegates to ImMgr, which owns the id sequence for each conversation type.
        return BTEngine.singleton().getImMgr().generateLocalId(convType);
    }

    /**
     * 把消息添加到显示列表中
     *
     * @param context
     * @param updateTop true 在头部更新 false 尾部更新
     * @param items     显示列表
     * @param msgs      消息列表
     */
    public static void updateList(Context context, boolean updateTop, List<BaseItem> items, List<? extends IMBaseMsgV1> msgs) {
        // Reversing changes the caller's msgs list in place. Items are still appended to the end
        // of items; only their order is reversed.
        if (updateTop) {
            Collections.reverse(msgs);
        }
        for (int i = 0; i < msgs.size(); i++) {
            IMBaseMsgV1 msg = msgs.get(i);
            if (msg != null) {
                int type = getItemType(msg);
                if (type != -1) {
                    // A time tip of type 9 is added just before its message when time status is 1.
                    if (msg.getTimeStatus() == 1) {
                        items.add(new ImTimeTipItem(context, 9, msg.getCreateDate()));
                    }
                    items.add(new ImMessageItem(type, msg));
                }
            }
        }
    }


    public static long getLastViewBaby() {
        // Returns the last viewed baby's id when the right on it equals 1. Otherwise it returns
        // the first baby in the list with a non-null BID and right 1, or 0 when none qualifies.
        long latestBabyId = BabyDataMgr.getInstance().getLastViewBaby();
        BabyData latestBaby = BabyDataMgr.getInstance().getBaby(latestBabyId);
        if(BabyDataUtils.getBabyRight(latestBaby) == 1 )
            return latestBabyId;

        long babyId = 0;
        List<BabyData> list = BabyDataMgr.getInstance().getBabyList();
        if(list != null && !list.isEmpty()) {
            for (int i =0; i < list.size(); i++ ) {
                BabyData babyData = list.get(i);
                if(babyData != null && babyData.getBID() != null) {
                    if(BabyDataUtils.getBabyRight(babyData) == 1)
                        return babyData.getBID();
                }
            }
        }

        return babyId;
    }

    /**
     * 获取真正的消息个数，排除 时间item
     * @param items
     * @return
     */
    public static int getRealMsgItems(List<BaseItem> items){
        // Starts from the list size and subtracts one for each null item or item of type 8, 25, 9
        // or 17. Ten items holding one time tip and one header give 8.
        int len = 0;
        if(items != null && !items.isEmpty()){
            len = items.size();
            for(int i = 0;i < items.size(); i++){
                BaseItem item = items.get(i);
                if(item == null ||
                        (item.itemType == 8
                                || item.itemType == 25
                                || item.itemType == 9
                                || item.itemType == 17)){
                    len -= 1;
                }
            }
        }
        return len;
    }

    /**
     * 检查列表增加顶部 查看跟多更多 和 顶部 已结束的tip
     * @param hasPrivacyItem
     * @param hasMoreMsg
     * @param items
     * @param hasSentPrivacy
     */
    public static void checkTopAndMore(boolean hasPrivacyItem,boolean hasMoreMsg,List<BaseItem> items,boolean hasSentPrivacy){
        // 17 is inserted at index 0 first and 8 after it, so when both are added, 8 ends up above
        // 17.
        if(hasPrivacyItem){
            items.add(0,new BaseItem(17));
        }

        if (hasSentPrivacy) {
            items.add(0,new BaseItem(8));
            // The footer 25 is appended only when a privacy message was sent and there is neither
            // a privacy item nor more history. Without hasSentPrivacy, only 17 can be added.
            if (!hasPrivacyItem && !hasMoreMsg) {
                items.add(new BaseItem(25));
            }
        }
    }

    /**
     * 把消息添加到顶部
     * @param context
     * @param items
     * @param msgs
     */
    public static void onMoreList(Context context,List<BaseItem> items, List<? extends IMBaseMsgV1> msgs){
        // Each message is inserted at index 0, then its time tip is inserted at 0 above it, so the
        // block ends up in the reverse of msgs' order. For [A, B], both with tips, the top becomes
        // tipB, B, tipA, A, then the old items.
        for (int i = 0; i < msgs.size(); i++) {
            IMBaseMsgV1 msg = msgs.get(i);
            if (msg != null) {
                int type = getItemType(msg);
                if (type != -1) {
                    items.add(0, new ImMessageItem(type, msg));
                    if (msg.getTimeStatus() == 1) {
                        items.add(0, new ImTimeTipItem(context, 9, msg.getCreateDate()));
                    }
                }
            }
        }
    }

    /**
     * 根据媒体类型 匹配 IM 中的消息类型
     * @param manualType
     * @return
     */
    public static int getTypeByMediaType(int manualType) {
        // Media type 2 gives 3, 1 gives 2, 3 gives 6, and anything else gives 1. These are raw
        // message type numbers; the cloud media builders use the same values, 2 for image and 6
        // for video.
        int type = 1;
        if (manualType == 2) {
            type = 3;
        } else if (manualType == 1) {
            type = 2;
        } else if (manualType == 3) {
            type = 6;
        }
        return type;
    }
}
