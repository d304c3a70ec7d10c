/*
 * Holds the list-item state for a class dynamic about a submitted homework, built from a
 * HomeWorkSubmitData and its UserMsg. The constructors fill title, description, avatar and the
 * submitted-item list, then pick homeworkType and fill fileItemList once with setFileData. The
 * update methods swap in new data and rebuild the avatar only when its string changes. They then
 * replace fileItemList through applyMsgInfo and rebuildFileItems. Items of type 0 and 1 become
 * FileItem entries, while a type-2 item with data becomes audioData instead. Each FileItem is
 * tagged with itemType and the inherited key.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicHomeworkSubmitItem extends ClassDynamicListBaseItem {
    /**
     * Source data; the other fields are copied out of it, so assigning it alone does not refresh
     * title, des, the item list or the files.
     */
    public HomeWorkSubmitData homeworkData;
    public int homeworkType  = 0; // type of the main submitted item; 2 is audio
    public String des;
    /**
     * Taken from homeworkData.getItemList(); updateHomeworkType, setFileData and rebuildFileItems
     * all walk it in order.
     */
    public List<HomeWorkSubmitDataItem> submitDataItemList;
    public boolean needDiv;

    /**
     * Takes title and avatar from the homework owner. The avatar FileItem is only created for a
     * non-empty owner avatar, and nothing beyond the base fields is filled when homeworkData is
     * null.
     */
    public ClassDynamicHomeworkSubmitItem(int type, HomeWorkSubmitData homeworkData, UserMsg userMsg, Activity activity){
        super(userMsg, type);
        this.homeworkData = homeworkData;
        this.activity = activity;

        if(homeworkData != null){
            this.title = homeworkData.getOwnerName();
            this.des = homeworkData.getDes();
            this.submitDataItemList = homeworkData.getItemList();

            if(!TextUtils.isEmpty(homeworkData.getOwnerAvatar())){
                avatar = homeworkData.getOwnerAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }

            // Both calls read submitDataItemList, so it has to be assigned before them.
            updateHomeworkType();
            setFileData();
        }
    }

    /**
     * Variant where the caller supplies title and avatar instead of the owner's. The avatar is
     * applied even when homeworkData is null, but des, the item list, homeworkType and the files
     * are then left unset.
     */
    public ClassDynamicHomeworkSubmitItem(int type, HomeWorkSubmitData homeworkData, UserMsg userMsg, String title, String avatar, Activity activity){
        super(userMsg, type);
        this.title = title;
        this.activity = activity;

        if(!TextUtils.isEmpty(avatar)){
            this.avatar = avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }

        this.homeworkData = homeworkData;
        if(homeworkData != null){
            this.des = homeworkData.getDes();
            this.submitDataItemList = homeworkData.getItemList();
            updateHomeworkType();
            setFileData();
        }
    }

    /**
     * Refreshes an existing item for a new message. When the new data is null, only homeworkData
     * and activity change. Otherwise the avatar FileItem is recreated only when the owner avatar
     * is non-empty and differs, so an unchanged avatar keeps its old FileItem and whatever it has
     * cached.
     */
    public void update(UserMsg userMsg, HomeWorkSubmitData needSubmitData,
                       Activity activity){
        this.homeworkData = needSubmitData;
        this.activity = activity;
        if(homeworkData != null){
            this.title = homeworkData.getOwnerName();
            this.des = homeworkData.getDes();
            this.submitDataItemList = homeworkData.getItemList();
            if(!TextUtils.isEmpty(homeworkData.getOwnerAvatar())
                    && !TextUtils.equals(avatar, homeworkData.getOwnerAvatar())){
                avatar = homeworkData.getOwnerAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }

            updateHomeworkType();
            // Besides the message fields, this rebuilds fileItemList and carries over cached files
            // whose data string is unchanged.
            applyMsgInfo(userMsg);
        }
    }
    /**
     * Like the other update but with caller-given title and avatar: title is overwritten even with
     * null, while an empty avatar keeps the current one.
     */
    public void update(UserMsg userMsg, HomeWorkSubmitData homeworkData, String title, String avatar,Activity activity){
        this.homeworkData = homeworkData;
        this.title = title;
        this.activity = activity;

        if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(this.avatar, avatar)){
            this.avatar = avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }

        if(homeworkData != null){
            this.des = homeworkData.getDes();
            this.submitDataItemList = homeworkData.getItemList();
            updateHomeworkType();
            applyMsgInfo(userMsg);
        }
    }

    /**
     * This only picks homeworkType, with priority type 1, then audio (2), then
     * type 0. If the list is null, empty or holds none of these types, the previous value stays.
     */
    private void updateHomeworkType(){
        if(this.submitDataItemList != null && !submitDataItemList.isEmpty()){
            boolean hasAudio = LitClassUtils.getHomeworkSubmitDataItem(submitDataItemList, 2) != null;
            boolean hasType1 = LitClassUtils.getHomeworkSubmitDataItem(submitDataItemList, 1) != null;
            boolean hasType0 = LitClassUtils.getHomeworkSubmitDataItem(submitDataItemList, 0) != null;
            if(hasType1){
                this.homeworkType = 1;
            }else{
                if(hasAudio){
                    this.homeworkType = 2;
                }else{
                    if(hasType0){
                        this.homeworkType = 0;
                    }
                }
            }

        }
    }

    /**
     * Appends FileItems for the current submit list to fileItemList without clearing it, so it
     * suits a first fill; the update paths use rebuildFileItems, which replaces the list.
     */
    public void setFileData(){
        if(fileItemList == null){
            fileItemList = new ArrayList<>();
        }

        if(this.submitDataItemList != null && !submitDataItemList.isEmpty()){
            // Items without a server itemid get ids counting down from -100, so two such items get
            // -100 and -101.
            long index = -100;
            int indexFile = 0;
            String  localGson = "";
            for (int i = 0; i < this.submitDataItemList.size(); i++) {
                HomeWorkSubmitDataItem itemChild = this.submitDataItemList.get(i);
                // Each type-2 item with data overwrites audioData and localAudio, so the last one
                // in the list wins; it is never added as a file.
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
                if(isValidSubmitItem(itemChild)){
                    localGson = "";
                    if(itemChild.getData()!=null){
                        localGson = itemChild.getData();
                    }
                    // An item of type 0 or 1 with empty data gets no FileItem, but indexFile still
                    // advances, so for valid items A, empty, B the item B gets file index 2.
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
                        // fitType starts at 1 and becomes 2 when FileDataUtils reports a long
                        // image for the data.
                        if (FileDataUtils.isLongImage(item.gsonData, item.local)) {
                            item.fitType = 2;
                        }
                        fileItemList.add(item);
                    }
                    indexFile++;
                }
            }
        }
    }

    /**
     * Copies only the non-null message fields over the current ones, then rebuilds the file items
     * even for a null message.
     */
    private void applyMsgInfo(UserMsg userMsg) {
        if (userMsg != null) {
            if (userMsg.getCreateDate() != null) {
                createtime = userMsg.getCreateDate();
            }
            if (userMsg.getStatus() != null) {
                status = userMsg.getStatus();
            }
            if (userMsg.getMsgType() != null) {
                msgType = userMsg.getMsgType();
            }
        }
        rebuildFileItems();
    }

    /**
     * Builds a fresh list and swaps it in at the end, unlike setFileData. Valid items with empty
     * data still get a FileItem here, and indexFile advances only when one is added. localAudio is
     * not recomputed.
     */
    private void rebuildFileItems(){
        List<FileItem> tmpList = new ArrayList<>();

        if(this.submitDataItemList != null && !submitDataItemList.isEmpty()){
            long index = -100;
            int indexFile = 0;
            for (int i = 0; i < this.submitDataItemList.size(); i++) {
                HomeWorkSubmitDataItem itemChild = this.submitDataItemList.get(i);
                if(itemChild.getType() != null && itemChild.getType() == 2
                        && itemChild.getData() != null) {
                    String localGson = itemChild.getData();
                    if(LitClassUtils.isLocal(itemChild)){
                        audioData = FileDataUtils.createLocalFileData(localGson);
                    }else{
                        audioData = FileDataUtils.createFileData(localGson);
                    }
                }
                if(isValidSubmitItem(itemChild)){
                    FileItem oldItem = null;
                    // The old item is found by position i in the submit list, not by how many
                    // valid items came before it.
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
                    // The cached file carries over only when the new data string equals the old
                    // gsonData, or the old url when gsonData was empty; any change in the string
                    // drops it.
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

        fileItemList = tmpList;
    }

    /**
     * Types 0 and 1 are shown as files; type 2 is read as audio in the loops, and a null or other
     * type is ignored.
     */
    private boolean isValidSubmitItem(HomeWorkSubmitDataItem itemChild) {
        return itemChild != null && itemChild.getType() != null
                && (itemChild.getType() == 0
                || itemChild.getType() == 1);
    }
}
