/*
 * Builds a display model for one class activity from an Activity object. The constructor copies
 * its scalar fields and loads comments and quick likes, merging server lists with ones stored
 * locally for the same activity id. It then walks the activity's item list and sends each item, by
 * its type code, to parsers for audio, location, praise, notice, homework, welcome text, images
 * and videos. Images and videos become FileItems in fileItemList, which carry this item's key.
 * update() runs the same walk against a newer Activity and reuses old FileItems by position when
 * their data is unchanged.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LocationData;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor leaves fields for item types absent from the activity at their Java defaults.
 */
public class LitActivityItem extends BaseItem {
    /**
     * Sentinel checked by isUnKnowLitAct; it is outside the set accepted by isSupportLitAct(int).
     */
    public static final int UNKNOW_TYPE = -9999; 
    public Activity activity;
    public long cid;
    public long actId;
    public int days;
    /**
     * Holds the trimmed description with smiley spans, or "" when the description is empty. A
     * welcome item (type 5) replaces it with a fixed string resource.
     */
    public CharSequence des;
    /**
     * Set only by the item walk: 1 after a video, 4 after a notice, 5 after a welcome item, and
     * the last of these in the list wins. It stays 0 when the activity has only images, audio,
     * location, praise or homework.
     */
    public int actType;


    public String ownerName;
    public long ownerId;

    public long actTime;

    public long createTime;

    public int itemNum;

    /**
     * Starts from the server count; loadComments then adds the number of locally stored comments.
     */
    public int commentNum;
    public int actState;
    public List<QuickLikeItem> likeList;
    public List<CommentItem> commentList;

    /**
     * Counts non-null type-2 items. It is reset to 0 at the end of the walk when none of them had
     * data, because audioData then stays null.
     */
    public int audioNum;
    public boolean localAudio;
    /**
     * Holds a LocalFileData when localAudio is true and a FileData otherwise, taken from the last
     * audio item that had data.
     */
    public Object audioData;
    public long audioDataItemId;
    public LocationData locationData;
    public PraiseData praiseData;
    public NoticeData noticeData;
    public HomeWorkData homeWorkData;
    public HomeWorkRemarkData remarkData;
    public List<PraiseGroup> praiseGroupList;
    public List<HomeWorkGroup> homeWorkGroupList;

    public String praiseStr;
    public String notiOwnerAvatar;
    public int notistatus;
    public int receivedNum;
    /**
     * Written by both parseNotice and parseHomeWork, so the later of those items in the list
     * decides the value.
     */
    public int allNum;
    public int completeStatus;
    public int completedNum;
    public int remarkNum;
    public int readStatus;
    public int submitType;
    public long endTime;
    public String visible;
    public int status;
    public int type;
    public int privacy;
    public long updateTime;
    public String secret;
    public String festival;
    public String innerUrl;
    public int isEdit;
    public boolean hasLike;
    public String likeItems;
    public boolean isDesExpand;
    public String shareUrl;
    public String workOwnerAvatar;
    public int clipedShowType;


    public boolean hasPhoto;
    public boolean hasVideo;
    public boolean hasAudio;
    public int audioProgress;

    /**
     * With a null act the constructor returns right after super(itemKey), leaving every field of
     * this class at its default.
     */
    public LitActivityItem(int itemKey, Activity act, Context context) {
        super(itemKey);
        if (act == null)
            return;
        activity = act;
        actState = V.ti(activity.getLocal(), 0);
        logTrackInfoV2 = act.getLogTrackInfo();
        cid = V.tl(activity.getCid(), 0L);
        actId = V.tl(activity.getActid(), 0L);
        // The key must be set before the item walk, because every FileItem and avatar item created
        // below is built with it.
        key = createKey(actId);
        days = 0;

        ownerId = V.tl(activity.getOwner(), 0L);
        actTime = V.tl(activity.getActiTime(), 0L);

        createTime = V.tl(activity.getCreateTime(), 0L);

        if (!TextUtils.isEmpty(activity.getDes()))
            des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(), false);
        else
            des = "";
        ownerName = activity.getOwnerName();
        itemNum = V.ti(activity.getItemNum(), 0);
        commentNum = V.ti(activity.getCommentNum(), 0);

        // Must run after actId and commentNum are set: local comments are looked up by actId and
        // their count is added to commentNum.
        loadComments(activity, context);
        loadLikes(activity);

        audioNum = 0;
        audioData = null;
        // negative ids are handed out to file items that have no server id
        long localId = -100;

        // Created here when absent so that the image and video helpers can append to it.
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        List<ActivityItem> items = activity.getItemList();
        Gson gson = GsonUtil.createGson();
        if (items != null) {
            // i is the position in the item list, not in fileItemList. update() later uses this
            // same position to find the previous FileItem. Unknown type codes fall through all
            // branches and are skipped.
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                int type = V.ti(item.getType(), 0);
                if (type == 2) {
                    parseAudio(item);
                } else if (type == 6) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            // A parse failure is only logged and leaves locationData unchanged.
                            locationData = gson.fromJson(data, LocationData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 3) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            praiseData = gson.fromJson(data, PraiseData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, and then works from whatever praiseData
                        // and praiseGroupList already hold.
                        parsePraiseGroups();
                    }
                } else if (type == 4) {
                    parseNotice(itemKey, item);
                } else if (type == 7) {
                    parseHomeWork(itemKey, item);
                } else if (type == 5) {
                    des = context.getString(R.string.str_lit_class_welcome_activity);
                    actType = 5;
                } else if (type == 0) {
                    // localId is passed through both file helpers and comes back decremented once
                    // per created item, whether or not that item has a server id. For example,
                    // [image with id 55, image without id] gives ids 55 and -101.
                    localId = addImageFileItem(itemKey, item, localId, i);
                } else if (type == 1) {
                    localId = addVideoFileItem(itemKey, item, localId, i);
                }
            }
        }
        // audioData stays null when every audio item had null data, so the count is dropped as
        // well.
        if (audioData == null) {
            audioNum = 0;
        }
    }

    /**
     * Parses a type-4 item's JSON into noticeData and copies its counts, status and owner avatar.
     * actType becomes 4 even when the data is null or fails to parse.
     */
    private void parseNotice(int itemKey, ActivityItem activityItem) {
        if (activityItem == null)
            return;
        Gson gson = GsonUtil.createGson();
        String data = activityItem.getData();
        if (data != null) {
            try {
                noticeData = gson.fromJson(data, NoticeData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (noticeData != null) {
            receivedNum = V.ti(noticeData.getReceiveNum(), 0);
            allNum = V.ti(noticeData.getAllNum(), 0);
            notistatus = V.ti(noticeData.getStatus(), 0);
            notiOwnerAvatar = noticeData.getOwnerAvatar();
            if (!TextUtils.isEmpty(notiOwnerAvatar)) {
                // A non-empty avatar replaces any avatarItem already set, for example one set by
                // an earlier homework item.
                avatarItem = new FileItem(itemKey, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(notiOwnerAvatar);
            }
        }
        actType = 4;
    }

    /**
     * Always appends a FileItem for a video item, even when its data is null. This differs from
     * addImageFileItem, which skips items with empty data.
     */
    private long addVideoFileItem(int itemKey, ActivityItem activityItem, long id, int i) {
        if (activityItem == null)
            return id;
        FileItem fileItem = new FileItem(itemKey, i, key);
        fileItem.local = LitClassUtils.isLocal(activityItem);
        fileItem.isVideo = true;
        if (activityItem.getData() != null) {
            fileItem.setData(activityItem.getData());
        }

        Long id2 = activityItem.getItemid();
        // Uses the server item id when present and otherwise the running local id. The local id is
        // decremented in both cases.
        fileItem.id = V.tl(id2, id);
        id--;
        actType = 1;

        // Local and server data are parsed into different classes. Only local data supplies a
        // start position. Duration stays at the FileItem default when it is missing.
        if (fileItem.local) {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            if (FileDataUtils.isLongImage(localFileData)){
                // A long-image layout is marked with fitType 2.
                fileItem.fitType = 2;
            }
            if (localFileData != null) {
                fileItem.duration = V.ti(localFileData.getDuration(), 0);
                fileItem.startPos = V.ti(localFileData.getVideoStartPos(), 0);
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (FileDataUtils.isLongImage(fileData)){
                fileItem.fitType = 2;
            }
            if (fileData != null) {
                if (fileData.getDuration() != null)
                    fileItem.duration = fileData.getDuration();
            }
        }
        fileItemList.add(fileItem);
        return id;
    }

    /**
     * Returns id unchanged when the data is empty, so a skipped image uses no local id.
     */
    private long addImageFileItem(int itemKey, ActivityItem activityItem, long id, int i) {
        if (activityItem == null)
            return id;
        String data = activityItem.getData();
        if (TextUtils.isEmpty(data))
            return id;
        FileItem fileItem = new FileItem(itemKey, i, 1, key);
        fileItem.local = LitClassUtils.isLocal(activityItem);
        fileItem.isVideo = false;
        if (activityItem.getData() != null) {
            fileItem.setData(activityItem.getData());
        }

        Long id2 = activityItem.getItemid();
        fileItem.id = V.tl(id2, id);
        id--;
        // The local flag tells isLongImage which data format to expect.
        if(FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)){
            fileItem.fitType = 2;
        }
        fileItemList.add(fileItem);
        return id;
    }

    /**
     * Parses a type-7 item's JSON into homeWorkData and copies its counts, statuses, end time and
     * owner avatar. Unlike parseNotice, it leaves actType unchanged.
     */
    private void parseHomeWork(int itemKey, ActivityItem activityItem) {
        if (activityItem == null)
            return;
        Gson gson = GsonUtil.createGson();
        String data = activityItem.getData();
        if (data != null) {
            try {
                homeWorkData = gson.fromJson(data, HomeWorkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (homeWorkData != null) {
            submitType = V.ti(homeWorkData.getSubmitType(), 0);
            completeStatus = V.ti(homeWorkData.getCompleteStatus(), 0);
            readStatus = V.ti(homeWorkData.getReadStatus(), 0);
            completedNum = V.ti(homeWorkData.getCompleteNum(), 0);
            allNum = V.ti(homeWorkData.getAllNum(), 0);
            remarkNum = V.ti(homeWorkData.getRemarkNum(), 0);
            endTime = V.tl(homeWorkData.getEndTime(), 0L);
            // The remark is a JSON string nested inside the homework data, so it needs a second
            // parse. An empty string clears any earlier remarkData.
            if (!TextUtils.isEmpty(homeWorkData.getRemarkData())) {
                try {
                    remarkData = gson.fromJson(homeWorkData.getRemarkData(), HomeWorkRemarkData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                remarkData = null;
            }
            workOwnerAvatar = homeWorkData.getOwnerAvatar();
            if (!TextUtils.isEmpty(workOwnerAvatar)) {
                avatarItem = new FileItem(itemKey, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(workOwnerAvatar);
            }
        }
    }

    /**
     * audioNum rises for every non-null audio item, but only items with data replace localAudio,
     * audioData and audioDataItemId.
     */
    private void parseAudio(ActivityItem activityItem) {
        if (activityItem == null)
            return;
        audioNum++;
        if (activityItem.getData() != null) {
            String data = activityItem.getData();
            localAudio = LitClassUtils.isLocal(activityItem);
            if (localAudio) {
                audioData = FileDataUtils.createLocalFileData(data);
            } else {
                audioData = FileDataUtils.createFileData(data);
            }
            // A missing server id is stored as 0.
            audioDataItemId = V.tl(activityItem.getItemid(), 0L);
        }
    }

    /**
     * Rebuilds commentList in place from server comments (filtered by getCommentList) merged with
     * comments stored locally for actId. Entries with an empty owner name are dropped, including
     * local ones.
     */
    private void loadComments(Activity activity, Context context) {
        if (activity == null)
            return;
        if (commentList != null) {
            commentList.clear();
        } else {
            commentList = new ArrayList<>();
        }
        List<Comment> localComments = BTEngine.singleton().getLitClassMgr().getLocalComments(actId);
        if (ArrayUtils.isNotEmpty(localComments)) {
            commentNum += localComments.size();
        }
        List<Comment> comments = mergeComments(getCommentList(activity.getCommentList()),
                localComments);
        if (comments != null) {
            for (int j = 0; j < comments.size(); j++) {
                if (comments.get(j) != null && TextUtils.isEmpty(comments.get(j).getOwnerName()))
                    continue;
                if (comments.get(j) == null)
                    continue;
                // Each comment is wrapped with item key 0.
                CommentItem item = new CommentItem(0, comments.get(j), false, context);
                commentList.add(item);
            }
        }
    }

    /**
     * Rebuilds likeList in place from server likes merged with local likes for actId. Entries with
     * an empty owner name or with type 9999 are skipped.
     */
    private void loadLikes(Activity activity) {
        if (activity == null)
            return;
        if (likeList != null) {
            likeList.clear();
        } else {
            likeList = new ArrayList<>();
        }
        List<QuickLike> localQuicks = BTEngine.singleton().getLitClassMgr().getLocalQuickLikes(actId);
        List<QuickLike> quickLikes = mergeQuickLikes(activity.getLikeList(),
                localQuicks);
        if (quickLikes != null) {
            for (int j = 0; j < quickLikes.size(); j++) {
                if (quickLikes.get(j) != null && TextUtils.isEmpty(quickLikes.get(j).getOwnerName()))
                    continue;
                if (quickLikes.get(j) != null && quickLikes.get(j).getType() != null
                        && quickLikes.get(j).getType() == 9999)
                    continue;

                if (quickLikes.get(j) == null)
                    continue;
                QuickLikeItem item = new QuickLikeItem(0, quickLikes.get(j));
                likeList.add(item);
            }
        }
    }

    /**
     * Builds praiseStr by joining the group names from praiseData's group JSON with "、". The group
     * whose sid matches this class's student is moved to the front. For example, groups A(sid 1),
     * B(sid 2), C(sid 3) with a current sid of 2 give "B、A、C".
     */
    private void parsePraiseGroups() {
        if (praiseData != null) {
            String json = praiseData.getGroupJson();
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<PraiseGroup>>() {
                }.getType();
                try {
                    praiseGroupList = GsonUtil.createGson().fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A list from an earlier parse is kept when the JSON is empty or fails to parse, so
        // praiseStr is rebuilt from that list.
        if (praiseGroupList != null) {
            // Stays 0 when the class or its student is unknown; then no group is treated as
            // current and names keep their list order.
            long curSid = 0;
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
            if (litClass != null && litClass.getStudent() != null && litClass.getStudent().getSid() != null) {
                curSid = litClass.getStudent().getSid();
            }
            StringBuilder sb = new StringBuilder();
            String curStu = null;
            for (PraiseGroup group : praiseGroupList) {
                // Groups with a null sid are left out of the string entirely.
                if (group != null && group.getSid() != null) {
                    // Unboxes the group's Long sid, so the values are compared and not the
                    // references.
                    if (curSid != 0 && group.getSid() == curSid) {
                        curStu = group.getName();
                    } else if (!TextUtils.isEmpty(group.getName())) {
                        if (sb.length() > 0) {
                            sb.append("、");
                        }
                        sb.append(group.getName());
                    }
                }
            }
            if (!TextUtils.isEmpty(curStu)) {
                if (!TextUtils.isEmpty(sb)) {
                    praiseStr = (curStu + "、" + sb.toString());
                } else {
                    praiseStr = curStu;
                }
            } else {
                praiseStr = sb.toString();
            }
        }
    }

    /**
     * Returns null for null or empty input. Otherwise returns a new list of the non-null comments
     * that have a non-empty owner name. mergeComments appends to this new list and not to the
     * activity's own list.
     */
    public static List<Comment> getCommentList(List<Comment> list){
        if(list==null || list.isEmpty()){
            return null;
        }
        List<Comment> commentList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            Comment comment = list.get(i);
            if(comment!=null && !TextUtils.isEmpty(comment.getOwnerName())){
                commentList.add(comment);
            }
        }
        return commentList;
    }

    /**
     * Passes the new key to every FileItem so they match this item's key.
     */
    @Override
    public void updateKey(String newKey) {
        super.updateKey(newKey);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null)
                    continue;
                item.key = newKey;
            }
        }
    }

    /**
     * Refreshes the item from a newer Activity: times, description, owner, comment count, comments
     * and likes are reloaded, and the item walk builds a new fileItemList. Location, praise,
     * notice and homework fields are not cleared first, so earlier values stay when the newer
     * activity has no such items.
     */
    public void update(Activity act, Context context) {
        if (act == null)
            return;
        activity = act;
        actTime = V.tl(activity.getActiTime(), 0L);
        createTime = V.tl(activity.getCreateTime(), 0L);
        // A welcome description is kept as is, because des is reloaded only when the previous
        // actType is not 5.
        if (actType != 5) {
            if (!TextUtils.isEmpty(activity.getDes())) {
                des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(),
                        false);
            } else {
                des = "";
            }
        }
        ownerName = activity.getOwnerName();
        commentNum = V.ti(activity.getCommentNum(), 0);

        loadComments(activity, context);
        loadLikes(activity);

        audioNum = 0;
        audioData = null;
        long localId = -100;
        // Reset before the walk so that the walk alone decides the new type.
        actType = 0;
        // Built as a separate list and swapped in at the end, because updateImageItem and
        // updateVideoItem read the old fileItemList by position while the walk runs.
        List<FileItem> fileList = new ArrayList<>();
        List<ActivityItem> items = activity.getItemList();
        Gson gson = GsonUtil.createGson();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                int type = V.ti(item.getType(), 0);
                if (type == 2) {
                    parseAudio(item);
                } else if (type == 6) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            locationData = gson.fromJson(data, LocationData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 3) {
                    String data = item.getData();
                    if (data != null) {
                        try {
                            praiseData = gson.fromJson(data, PraiseData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parsePraiseGroups();
                    }
                } else if (type == 4) {
                    parseNotice(itemType, item);
                } else if (type == 7) {
                    parseHomeWork(itemType, item);
                } else if (type == 5) {
                    des = context.getString(R.string.str_lit_class_welcome_activity);
                    actType = 5;
                } else if (type == 0) {
                    localId = updateImageItem(fileList, item, localId, i);
                } else if (type == 1) {
                    localId = updateVideoItem(fileList, item, localId, i);
                }
            }
        }
        this.fileItemList = fileList;
        if (audioData == null) {
            audioNum = 0;
        }
    }

    /**
     * When Utils.fileItemUpdate reports no difference, reuses the FileItem at position i of the
     * old list; otherwise builds a new one the same way addVideoFileItem does. Here localId is
     * decremented only when the item has no server id, so [image with id 55, image without id]
     * gives 55 and -100.
     */
    private long updateVideoItem(List<FileItem> fileList, ActivityItem item, long localId, int i) {
        if (item == null)
            return localId;

        FileItem originItem = null;
        // originItem stays null when the old list is shorter than position i.
        if (fileItemList != null && i < fileItemList.size())
            originItem = fileItemList.get(i);
        boolean isDiff = Utils.fileItemUpdate(item.getData(), originItem);
        if (isDiff) {
            FileItem fileItem = new FileItem(itemType, i, key);
            fileItem.local = LitClassUtils.isLocal(item);
            fileItem.isVideo = true;
            fileItem.setData(item.getData());

            if (item.getItemid() != null) {
                fileItem.id = item.getItemid();
            } else {
                fileItem.id = localId;
                localId--;
            }
            if (fileItem.local) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                if (FileDataUtils.isLongImage(localFileData)){
                    fileItem.fitType = 2;
                }
                if (localFileData != null) {
                    fileItem.duration = localFileData.getDuration() != null ? localFileData.getDuration() : 0;
                    fileItem.startPos = localFileData.getVideoStartPos() != null ? localFileData.getVideoStartPos() : 0;
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                if (FileDataUtils.isLongImage(fileData)){
                    fileItem.fitType = 2;
                }
                if (fileData != null) {
                    if (fileData.getDuration() != null)
                        fileItem.duration = fileData.getDuration();
                }
            }
            fileList.add(fileItem);
        } else {
            fileList.add(originItem);
        }
        // Set for reused items as well as new ones.
        actType = 1;
        return localId;
    }

    /**
     * Same reuse rule as updateVideoItem. Unlike addImageFileItem, it does not skip items with
     * empty data.
     */
    private long updateImageItem(List<FileItem> fileList, ActivityItem item, long localId, int i) {
        if (item == null)
            return localId;
        FileItem originItem = null;
        if (fileItemList != null && i < fileItemList.size())
            originItem = fileItemList.get(i);
        boolean isDiff = Utils.fileItemUpdate(item.getData(), originItem);
        if (isDiff) {
            FileItem fileItem = new FileItem(itemType, i, 1, key);
            fileItem.isVideo = false;
            fileItem.local = LitClassUtils.isLocal(item);
            fileItem.setData(item.getData());

            if (item.getItemid() != null) {
                fileItem.id = item.getItemid();
            } else {
                fileItem.id = localId;
                localId--;
            }
            if(FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)){
                fileItem.fitType = 2;
            }
            fileList.add(fileItem);
        } else {
            fileList.add(originItem);
        }
        return localId;
    }

    /**
     * Returns true for a null activity or a null item list. Returns false as soon as any item has
     * a non-null type outside the supported set; a type of 8 is one example. Items with a null
     * type are ignored.
     */
    public static boolean isSupportLitAct(Activity act) {
        if (act != null) {
            List<ActivityItem> itemList = act.getItemList();
            if (itemList != null) {
                for (ActivityItem activityItem : itemList) {
                    if (activityItem != null) {
                        if (activityItem.getType() != null && !isSupportLitAct(activityItem.getType())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * When both lists exist, appends each non-null local comment whose id is not already in the
     * server list, then returns the server list with those additions. If one side is null, the
     * other list is returned unchanged.
     */
    private List<Comment> mergeComments(List<Comment> serverComments, List<Comment> localComments) {
        if (serverComments == null && localComments == null)
            return null;
        if (serverComments == null)
            return localComments;
        if (localComments == null)
            return serverComments;

        for (int i = 0; i < localComments.size(); i++) {
            if (localComments.get(i) == null || containsComment(serverComments, localComments.get(i)))
                continue;
            serverComments.add(localComments.get(i));
        }
        return serverComments;
    }

    /**
     * Same merge rule as mergeComments, applied to quick likes and matched by id.
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> serverLikes, List<QuickLike> localLikes) {
        if (serverLikes == null && localLikes == null)
            return null;
        if (serverLikes == null)
            return localLikes;
        if (localLikes == null)
            return serverLikes;

        for (int i = 0; i < localLikes.size(); i++) {
            if (localLikes.get(i) == null || containsQuickLike(serverLikes, localLikes.get(i)))
                continue;
            serverLikes.add(localLikes.get(i));
        }
        return serverLikes;
    }

    /**
     * Matches by id only. A comment with a null id is never found, so the merge always appends it.
     */
    private boolean containsComment(List<Comment> list, Comment item) {
        if (item == null || item.getId() == null)
            return false;
        long id = item.getId();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Comment temp = list.get(i);
                // Long is unboxed against the long id, so the values are compared.
                if (temp != null && temp.getId() != null && temp.getId() == id)
                    return true;
            }
        }
        return false;
    }

    private boolean containsQuickLike(List<QuickLike> list, QuickLike item) {
        if (item == null || item.getId() == null)
            return false;
        long id = item.getId();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                QuickLike temp = list.get(i);
                if (temp != null && temp.getId() != null && temp.getId() == id)
                    return true;
            }
        }
        return false;
    }

    public static boolean isUnKnowLitAct(int type){
        return type == UNKNOW_TYPE;
    }

    /**
     * These eight codes, 0 through 7, are the same codes the item walk in the constructor and
     * update() handles.
     */
    public static boolean isSupportLitAct(int type) {
        return type == 3 || type == 4 ||
                type == 2 || type == 6 || type == 0
                || type == 1 || type == 5 ||
                type == 7;
    }

    /**
     * Returns the owner name of the first comment whose owner equals owner, or null when there is
     * none. The returned name may be empty.
     */
    private static String getCommentOwnerName(List<Comment> commentList, long owner) {
        if (commentList == null)
            return null;

        String ownerName = null;
        for (Comment item : commentList) {
            if (item == null || item.getOwner() == null)
                continue;

            if (item.getOwner() == owner) {
                ownerName = item.getOwnerName();
                break;
            }
        }
        return ownerName;
    }

    /**
     * Finds a name for a comment owner in three steps: the activity owner's name when the ids
     * match, then the name on that owner's first comment in the activity, then the current user's
     * screen name. Each step runs only when the previous one gave an empty name. A null activity
     * goes straight to the screen name.
     */
    public static String getLocalCommentOwner(long owner, Activity activity) {
        String ownerName = null;
        if (activity != null) {
            if (activity.getOwner() != null && activity.getOwner() == owner) {
                ownerName = activity.getOwnerName();
            }

            if (TextUtils.isEmpty(ownerName)) {
                List<Comment> commentList = activity.getCommentList();
                ownerName = getCommentOwnerName(commentList, owner);
            }
        }

        if (TextUtils.isEmpty(ownerName)) {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if (userData != null) {
                ownerName = userData.getScreenName();
            }
        }
        return ownerName;
    }

}
