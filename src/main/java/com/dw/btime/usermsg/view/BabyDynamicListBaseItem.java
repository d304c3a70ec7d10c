/*
 * Shared list-item model for baby dynamic messages. It keeps the message's id, time, status and
 * type, the owner's avatar as a FileItem, and the activity's audio and media files. Subclasses
 * first set ownId and activity, then call setBaseData once to build the avatar and media items.
 * Later they call updateBaseData to refresh the message fields and the avatar and to rebuild the
 * media items, reusing each old item's cachedFile when its data string is unchanged. isLiked and
 * curUserLikeType come from the first like in likeList whose owner is the current user's UID.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.QuickLikeItem;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyDynamicListBaseItem extends BaseItem {

    public long nid;
    public String content;
    public long uid;
    public Date createtime;
    public int status;
    public int msgType;
    public int actType;
    /**
     * Holds the audio file data of the last audio item (type 2) in the activity. It is built as
     * local or remote file data depending on localAudio.
     */
    public Object audioData;
    public Activity activity;
    public int audioProgress;

    public Relative relative;

    public long bid;
    public long ownId;
    public String ownerName;
    public String title;
    public String avatar;

    public List<ActCommentItem> commentList;
    public List<QuickLikeItem> likeList;

    public boolean localAudio;
    public int commentNum;
    public boolean isLiked;
    public int curUserLikeType;

    /**
     * hasMoreText only means something once hasMoreTextInited is true, and checkTextHeight sets
     * that only when it is given a positive line height.
     */
    public boolean hasMoreText;
    public boolean hasMoreTextInited;

    public boolean needTop = false;
    public boolean needBottom = true;

    public int singleLineHeight;
    public boolean isUnSupportActivity = false;
    public long actId;
    

    /**
     * A null message leaves every message field at its default and leaves actType at 0 rather than
     * -1. key is derived from nid, so a message without a mid gets the key for 0.
     */
    public BabyDynamicListBaseItem(UserMsg msg, int itemType){
        super(itemType);
        if(msg != null){
            logTrackInfoV2 = msg.getLogTrackInfo();
            if(msg.getMid() != null){
                nid = msg.getMid();
            }
            key = createKey(nid);

            if(msg.getUid() != null){
                uid = msg.getUid();
            }
            if(msg.getCreateDate() != null){
                createtime = msg.getCreateDate();
            }
            if(msg.getStatus() != null){
                status = msg.getStatus();
            }
            if(msg.getMsgType() != null){
                this.msgType = msg.getMsgType();
            }
            // -1 marks that no activity type has been found yet; subclasses overwrite it from the
            // activity items.
            this.actType = -1;
        }
    }

    /**
     * Builds the avatar item, the audio data and the media FileItems after the subclass has set
     * ownId and activity. Media items are appended to any existing fileItemList; updateBaseData is
     * the path that replaces the list.
     */
    public void setBaseData(){
        isLiked = false;
        UserData userData;
        // The current user's own data comes from the user manager. Any other owner, including
        // ownId 0, is looked up in the message manager's user cache.
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()){
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else {
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        if(userData != null && userData.getAvatar() != null){
            avatar = userData.getAvatar();
        }
        if(!TextUtils.isEmpty(avatar)){
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }
        if(activity != null) {
            if(this.fileItemList == null){
                fileItemList = new ArrayList<>();
            }
            if(activity.getItemList() != null && !activity.getItemList().isEmpty()){
                String tempDes = "";
                long tempId = -100;
                int fileIndex = 0;
                for(int i = 0; i < activity.getItemList().size(); i++){
                    ActivityItem item = activity.getItemList().get(i);
                    // Audio items produce no FileItem. If there are several, the data of the last
                    // one wins.
                    if(item.getType() != null && item.getType() == 2 && item.getData() != null){
                        tempDes = item.getData();
                        localAudio = ActivityMgr.isLocal(item);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(tempDes);
                        } else {
                            audioData = FileDataUtils.createFileData(tempDes);
                        }
                    }else if(isMediaItem(item)){
                        tempDes = item.getData();
                        // A media item with empty data gets no FileItem but still uses up a
                        // fileIndex, so indexes follow each item's media position. Example: photo,
                        // empty photo, video gives FileItems with indexes 0 and 2.
                        if(!TextUtils.isEmpty(tempDes)){
                            FileItem curFile = new FileItem(itemType, fileIndex, key);
                            curFile.local = ActivityMgr.isLocal(item);
                            curFile.fitType = 2;
                            curFile.setData(tempDes);
                            if(item.getItemid() != null){
                                curFile.id = item.getItemid();
                            }else{
                                // Items without a server id get negative ids counting down from
                                // -100 (-100, -101, ...), which stay distinct within this item.
                                curFile.id = tempId;
                                tempId--;
                            }
                            if(FileDataUtils.isLongImage(curFile.gsonData, curFile.local)){
                                curFile.fitType = 2;
                            }
                            fileItemList.add(curFile);
                        }
                        fileIndex++;
                    }
                }

            }
            // Only the first like owned by the current user counts, and its likeType becomes
            // curUserLikeType. isLiked was reset at the top, so it stays false when there is no
            // such like.
            if (likeList != null) {
                for (QuickLikeItem item : likeList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                        isLiked = true;
                        curUserLikeType = item.likeType;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Refreshes the time, status and type from a newer message but not nid, uid or key, so the
     * item keeps its identity. A null message goes straight to the avatar refresh.
     */
    public void updateBaseData(UserMsg msg){

        if (msg != null) {
            if (msg.getCreateDate() != null) {
                createtime = msg.getCreateDate();
            }
            if (msg.getStatus() != null) {
                status = msg.getStatus();
            }
            if (msg.getMsgType() != null) {
                this.msgType = msg.getMsgType();
            }
        }
        refreshAvatar();
    }

    /**
     * Resets isLiked, then replaces the avatar item only when the looked-up avatar is non-empty
     * and differs from the stored one. A failed lookup keeps the old avatar, and an unchanged
     * avatar keeps its existing FileItem.
     */
    private void refreshAvatar() {
        UserData userData;
        isLiked = false;
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()){
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else {
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        String av =userData!=null? userData.getAvatar():null;
        if(!TextUtils.isEmpty(av) && !TextUtils.equals(avatar, av)){
            avatar = av;
            if(!TextUtils.isEmpty(avatar)){
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
        // isLiked is set again from likeList inside this call, but only when activity is not null.
        updateActivityItems();
    }

    /**
     * Rebuilds the media items into a fresh list and swaps it in at the end; when activity is
     * null, the old fileItemList is kept. Unlike setBaseData, a media item with empty data still
     * gets a FileItem, with empty data.
     */
    protected void updateActivityItems() {


        if(activity != null) {
            List<FileItem> itemList = new ArrayList<>();
            if(activity.getItemList() != null && !activity.getItemList().isEmpty()){
                long tempId = -100;
                int fileIndex = 0;
                for(int i = 0; i < activity.getItemList().size(); i++){
                    ActivityItem item = activity.getItemList().get(i);
                    if(item.getType() != null && item.getType() == 2 && item.getData() != null){
                        String audioDes = item.getData();
                        localAudio = ActivityMgr.isLocal(item);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(audioDes);
                        } else {
                            audioData = FileDataUtils.createFileData(audioDes);
                        }
                    }else if(isMediaItem(item)){
                        FileItem oldItem;
                        String oldGsonData="";
                        // the previous list is looked up by the activity item position
                        if(fileItemList != null && i < fileItemList.size()){
                            oldItem = fileItemList.get(i);
                        }else{
                            oldItem = null;
                        }
                        if(oldItem != null){
                            // The old item's gsonData is used as the comparison key, falling back
                            // to its url when gsonData is empty.
                            if(!TextUtils.isEmpty(oldItem.gsonData)){
                                oldGsonData = oldItem.gsonData;
                            }else if(!TextUtils.isEmpty(oldItem.url)){
                                oldGsonData = oldItem.url;
                            }
                        }
                        FileItem curFile = new FileItem(itemType, fileIndex, key);
                        curFile.fitType = 2;
                        curFile.local = ActivityMgr.isLocal(item);
                        String tempDes = "";
                        if(item.getData() != null){
                            tempDes = item.getData();
                        }
                        curFile.setData(tempDes);
                        // Example: old gsonData "a" and new data "a" carry the old cachedFile over
                        // to the new item. Any difference, or empty new data, leaves cachedFile
                        // unset.
                        if(!TextUtils.isEmpty(tempDes) && tempDes.equals(oldGsonData) && oldItem != null){
                            curFile.cachedFile = oldItem.cachedFile;
                        }
                        if(item.getItemid() != null){
                            curFile.id = item.getItemid();
                        }else{
                            curFile.id = tempId;
                            tempId--;
                        }
                        if(FileDataUtils.isLongImage(curFile.gsonData, curFile.local)){
                            curFile.fitType = 2;
                        }
                        itemList.add(curFile);
                        fileIndex++;
                    }
                }

            }
            fileItemList = itemList;
            if (likeList != null) {
                for (QuickLikeItem item : likeList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                        isLiked = true;
                        curUserLikeType = item.likeType;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches linearly, skipping null entries. Returns the first comment with this cid, or null
     * when none matches or commentList is null.
     */
    public ActCommentItem getCommentItem(long cid) {
        if (commentList != null) {
            for (ActCommentItem item : commentList) {
                if (item == null) {
                    continue;
                }
                if (item.cid == cid) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first element equal to item, following List.remove. Nothing happens when the
     * list or the item is null.
     */
    public void removeCommentItem(ActCommentItem item) {
        if (commentList != null && item != null) {
            commentList.remove(item);
        }
    }
    
    /**
     * Only types 0 and 1 are turned into FileItems; a null item or a null type is not treated as
     * media.
     */
    private boolean isMediaItem(ActivityItem actItem) {
        return actItem != null && actItem.getType() != null && (
                actItem.getType() == 0 || actItem.getType() == 1
        );
    }

    /**
     * Returns a new list with the media items first and the avatar last, so callers can change it
     * without touching fileItemList.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = new ArrayList<>();
        if(fileItemList != null){
            itemList.addAll(fileItemList);
        }
        if(avatarItem != null){
            itemList.add(avatarItem);
        }
        return itemList;
    }

    /**
     * Estimates the line count as the content's height, measured at text size 14 over the full
     * screen width, divided by one line's height. Example: single height 40 and measured height
     * 240 give 6, so hasMoreText becomes true, while 200 gives exactly 5, which is not more than
     * 5. A non-positive singleHeight changes nothing.
     */
    public void checkTextHeight(int singleHeight, Context context){
        if(singleHeight > 0){
            float curSize = (float)BTViewUtils.measureTextViewHeight(context, content, 14.0F, BTScreenUtils.getScreenWidth(context)) / singleHeight;
            if(curSize > 5){
                hasMoreText = true;
            }else{
                hasMoreText = false;
            }
            hasMoreTextInited = true;
        }
    }

    /**
     * True only for a BabyDynamicListBaseItem whose actType is 1 and that has at least one media
     * FileItem; any other BaseItem gives false.
     */
    public static boolean isVideoItem(BaseItem mTimeLineItem) {
        if(mTimeLineItem instanceof BabyDynamicListBaseItem && ((BabyDynamicListBaseItem) mTimeLineItem).actType == 1 && ((BabyDynamicListBaseItem) mTimeLineItem).fileItemList != null && ((BabyDynamicListBaseItem) mTimeLineItem).fileItemList.size() > 0){
            return true;
        }
        return false;
    }
}
