/*
 * Base model for entries in the class dynamic list, filled from a UserMsg plus an Activity and its
 * items. The constructor copies the message id, sender, date, status and type, and derives the key
 * that each FileItem and the avatar item carry. setBaseData does the first fill of the avatar,
 * file items, audio and liked flag. updateBaseData refreshes the message fields, then replaces the
 * avatar and file items through refreshUserAvatar and updateActivityItems, keeping cached files
 * whose data still matches. getAllFileList returns the files plus the avatar as one list.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassDynamicListBaseItem extends BaseItem {
    /**
     * Message id; stays 0 when the message has none, and it is the input to key.
     */
    public long nid;
    public String title;
    public Date createtime;
    public int status;
    public int msgType;
    public long uid;
    public String avatar;
    /**
     * Set to -1 by the constructor when a message is given; setBaseData and updateActivityItems
     * skip file work when LitActivityItem.isUnKnowLitAct accepts it.
     */
    public int actType;
    public Activity activity;
    public String content;
    public boolean hasMoreText;
    public boolean hasMoreTextInited;
    public Teacher teacher;
    public Parent parent;

    public long ownId;
    public String ownerName;

    /**
     * Built from the last type-2 activity item with data, as a local or remote file object
     * depending on LitClassUtils.isLocal.
     */
    public Object audioData;
    public boolean needTop = false;
    public boolean needBottom = true;
    public long actId;
    public List<CommentItem> commentList;
    public List<QuickLikeItem> likeList;
    public int commentNum;
    /**
     * True when any quick like belongs to the current user; recomputed by setBaseData and by the
     * update path.
     */
    public boolean isLiked;
    public int audioProgress;
    public boolean localAudio;
    public int singleLineHeight;
    public long cid;
    public long inviterUid;
    public String inviterName;

    /**
     * With a null message only the item type is set: key is not derived here and actType keeps 0
     * instead of -1.
     */
    public ClassDynamicListBaseItem(UserMsg userMsg, int type){
        super(type);
        if(userMsg != null){
            this.logTrackInfoV2 = userMsg.getLogTrackInfo();
            if(userMsg.getMid() != null){
                nid = userMsg.getMid();
            }
            // key is derived after nid is read, so a message without mid gets the key for nid 0.
            key = createKey(nid);
            if(userMsg.getUid() != null){
                uid = userMsg.getUid();
            }

            if(userMsg.getCreateDate() != null){
                createtime = userMsg.getCreateDate();
            }
            if(userMsg.getStatus() != null){
                status = userMsg.getStatus();
            }
            if(userMsg.getMsgType() != null){
                msgType = userMsg.getMsgType();
            }
            this.actType = -1;
        }
    }

    /**
     * First fill of the item; it reads ownId, activity, actType and likeList, so those are set
     * before the call. It appends to fileItemList instead of replacing it, and it rebuilds the
     * avatar FileItem whenever an avatar is known, even an unchanged one.
     */
    public void setBaseData() {
        isLiked = false;

        UserData userData = null;
        // The current user's own profile comes from the user manager; anyone else, including ownId
        // 0, is looked up in the message manager's user data.
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()){
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else{
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        if(userData != null && userData.getAvatar() != null){
            this.avatar = userData.getAvatar();
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }
        // Returning here also skips the like scan, so isLiked stays false for unknown or
        // activity-less entries.
        if (LitActivityItem.isUnKnowLitAct(actType) || activity == null) {
            return ;
        }
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        if (activity != null
                && activity.getItemList() != null && !activity.getItemList().isEmpty()) {

            List<ActivityItem> childList = activity.getItemList();
            // Items without a server itemid get ids counting down from -100, so the first two
            // become -100 and -101.
            long index = -100;
            int indexFile = 0;
            String  localGson = "";
            for (int i = 0; i < childList.size(); i++) {
                ActivityItem itemChild = childList.get(i);
                if(itemChild.getType() != null && itemChild.getType() == 2
                        && itemChild.getData() != null) {
                    localGson = itemChild.getData();
                    localAudio = LitClassUtils.isLocal(itemChild);
                    if(localAudio){
                        audioData = FileDataUtils.createLocalFileData(localGson);
                    }else{
                        audioData = FileDataUtils.createFileData(localGson);
                    }
                }
                if(isValidActivityItem(itemChild)){
                    localGson = "";
                    if(itemChild.getData()!=null){
                        localGson = itemChild.getData();
                    }
                    // Valid items with empty data get no FileItem, yet indexFile still moves on,
                    // leaving a gap in the file indices.
                    if(!TextUtils.isEmpty(localGson)){
                        FileItem item = new FileItem(itemType, indexFile, key);
                        item.local = LitClassUtils.isLocal(itemChild);
                        item.fitType = 1;
                        item.setData(localGson);
                        if(itemChild.getItemid() != null){
                            item.id = itemChild.getItemid();
                        }else{
                            item.id = index;
                            index--;
                        }
                        if (FileDataUtils.isLongImage(item.gsonData, item.local)) {
                            item.fitType = 2;
                        }
                        fileItemList.add(item);
                    }
                    indexFile++;
                }
            }
        }

        if(likeList != null && !likeList.isEmpty()){
            for (QuickLikeItem item : likeList) {
                if(item != null && item.owner == BTEngine.singleton().getUserMgr().getUID()){
                    isLiked = true;
                    break;
                }
            }
        }
    }

    /**
     * Copies only non-null message fields, then refreshes the avatar, file items and liked flag;
     * nid, uid and key are not touched.
     */
    public void updateBaseData(UserMsg userMsg){
        if(userMsg != null){
            if(userMsg.getCreateDate() != null){
                createtime = userMsg.getCreateDate();
            }
            if(userMsg.getStatus() != null){
                status = userMsg.getStatus();
            }
            if(userMsg.getMsgType() != null){
                msgType = userMsg.getMsgType();
            }
        }

        refreshUserAvatar();
    }

    /**
     * Resets isLiked before updateActivityItems recomputes it. The avatar FileItem is replaced
     * only for a new non-empty avatar, so an unchanged or missing avatar keeps the old item.
     */
    private void refreshUserAvatar(){
        isLiked = false;
        UserData userData = null;
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()){
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else{
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        String avatar = null;
        if(userData != null){
            avatar = userData.getAvatar();
        }
        if(!TextUtils.isEmpty(avatar)){
            if(!TextUtils.equals(this.avatar, avatar)){
                this.avatar = avatar;
                if(!TextUtils.isEmpty(this.avatar)){
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(this.avatar);
                }
            }
        }
        updateActivityItems();
    }

    /**
     * Replaces fileItemList with a freshly built list. It only ever sets isLiked to true; the
     * reset happens in refreshUserAvatar, so a direct call keeps an earlier true. An unknown
     * actType or a null activity returns before anything changes.
     */
    protected void updateActivityItems(){
        if (LitActivityItem.isUnKnowLitAct(actType) || activity == null) {
            return;
        }

        List<FileItem> tmpList = new ArrayList<>();

        if (activity != null
                && activity.getItemList() != null && !activity.getItemList().isEmpty()) {
            List<ActivityItem> childList = activity.getItemList();
            long index = -100;
            int indexFile = 0;
            for (int i = 0; i < childList.size(); i++) {
                ActivityItem itemChild = childList.get(i);
                if(itemChild != null){
                    if(itemChild.getType() != null && itemChild.getType() == 2
                            && itemChild.getData() != null) {
                        String localGson = itemChild.getData();
                        if(LitClassUtils.isLocal(itemChild)){
                            audioData = FileDataUtils.createLocalFileData(localGson);
                        }else{
                            audioData = FileDataUtils.createFileData(localGson);
                        }
                    }
                    if(isValidActivityItem(itemChild)){
                        FileItem oldItem = null;
                        // The old item is taken by index i in the activity list, which lines up
                        // with the earlier list only when each earlier activity item produced a
                        // file.
                        if(fileItemList!=null && i<fileItemList.size()){
                            oldItem = fileItemList.get(i);
                        }

                        String oldUrl="";
                        if(oldItem!=null){
                            if(!TextUtils.isEmpty(oldItem.gsonData)){
                                oldUrl=oldItem.gsonData;
                            }else if(!TextUtils.isEmpty(oldItem.url)){
                                oldUrl=oldItem.url;
                            }
                        }
                        FileItem newItem = new FileItem(itemType, indexFile, key);
                        newItem.fitType = 1;
                        newItem.local = LitClassUtils.isLocal(itemChild);
                        String localGson = "";
                        if(itemChild.getData()!=null){
                            localGson = itemChild.getData();
                        }
                        newItem.setData(localGson);
                        // The cachedFile carries over only when the new data string equals the old
                        // gsonData, or the old url when gsonData is empty.
                        if(oldItem!=null && !TextUtils.isEmpty(localGson) && localGson.equals(oldUrl)){
                            newItem.cachedFile = oldItem.cachedFile;
                        }
                        if(itemChild.getItemid() != null){
                            newItem.id = itemChild.getItemid();
                        }else{
                            newItem.id = index;
                            index--;
                        }
                        if (FileDataUtils.isLongImage(newItem.gsonData, newItem.local)) {
                            newItem.fitType = 2;
                        }
                        tmpList.add(newItem);
                        indexFile++;
                    }
                }
            }
        }
        fileItemList = tmpList;
        if(likeList != null && !likeList.isEmpty()){
            for (QuickLikeItem item : likeList) {
                if(item != null && item.owner == BTEngine.singleton().getUserMgr().getUID()){
                    isLiked = true;
                    break;
                }
            }
        }
    }

    /**
     * Returns the first comment with that cid, or null when none matches or the list is null.
     */
    public CommentItem getCommentItem(long cid){
        if(commentList != null){
            for (CommentItem item : commentList) {
                if(item != null && item.cid == cid){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * List.remove drops the first element equal to item; a null list or a null item is ignored.
     */
    public void removeCommentItem(CommentItem item){
        if(commentList != null && item != null){
            commentList.remove(item);
        }
    }

    /**
     * Only types 0 and 1 become file items; type 2 is read as audio in the loops above.
     */
    private boolean isValidActivityItem(ActivityItem itemChild) {
        return itemChild != null && itemChild.getType() != null
                && (itemChild.getType() == 0 || itemChild.getType() == 1);
    }

    /**
     * Returns a new list with the file items first and the avatar item last, so adding to or
     * removing from it leaves fileItemList unchanged.
     */
    @Override
    public List<FileItem> getAllFileList(){
        List<FileItem> allImages = new ArrayList<>();
        if (fileItemList != null) {
            allImages.addAll(fileItemList);
        }
        if (avatarItem != null) {
            allImages.add(avatarItem);
        }
        return allImages;
    }

    /**
     * Measures content at size 14 over the full screen width and sets hasMoreText when the height
     * per allowed line exceeds 5. With maxLines 3, a height of 12 gives 4 and no flag, while 30
     * gives 10 and sets it. A maxLines of 0 or less changes nothing, leaving hasMoreTextInited as
     * it was.
     */
    public void checkTextHeight(int maxLines, Context context) {
        if (maxLines > 0) {
            float height = BTViewUtils.measureTextViewHeight(context, content, 14, BTScreenUtils.getScreenWidth(context));
            if (height / maxLines > 5) {
                hasMoreText = true;
            } else {
                hasMoreText = false;
            }
            hasMoreTextInited = true;
        }
    }

}
