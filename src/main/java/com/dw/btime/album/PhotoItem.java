/*
 * Holds one media entry of an album activity for list display. Two constructors with the same
 * steps build it from a family-album ActivityItem or from a class ActivityItem. Each copies
 * status, time and ids, then parses the item's JSON data. Local items yield a file URI, source
 * path, video thumbnail position and duration; remote items yield FileData, its face-detect info
 * and duration. clone copies only the identity and data fields and leaves the rest at their
 * defaults.
 */
package com.dw.btime.album;

import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.DetectInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.V;

public class PhotoItem extends BaseItem {
    public Uri fileUri;
    public long actTime;
    public int status;
    public long itemId;
    public long actId;
    public String gsonData;
    public String filePath;
    public String httpUrl;
    public FileData fileData;
    public DetectInfo detectInfo;
    public int videoThumbPos;
    public long duration;

    public int type;
    public boolean isLocal;

    /**
     * Start out as no file and size 0 until set from outside this class.
     */
    public String existFile = null;
    public int fileSize = 0;
    public boolean allowDisable;
    public boolean selectable;
    public int requestTag;

    public PhotoItem(int itemType) {
        super(itemType);
    }

    /**
     * Family-album constructor. ActivityMgr.isLocal decides which parsing branch runs.
     */
    public PhotoItem(int itemType, long logTrackId, int action, ActivityItem item, int position, long time) {
        super(itemType);
        status = action;
        actTime = time;
        isLocal = ActivityMgr.isLocal(item);
        actId = logTrackId;
        itemId = V.toLong(item.getItemid(), -position);
        gsonData = item.getData();
        // With empty data every media field keeps its default.
        if (!TextUtils.isEmpty(gsonData)) {
            if (isLocal) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(gsonData);
                if (localFileData != null) {
                    // Any exception while parsing the URI is printed and fileUri stays null; the
                    // path, thumbnail position and duration are still read.
                    try {
                        fileUri = Uri.parse(localFileData.getFileUri());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filePath = localFileData.getSrcFilePath();
                    // An explicit thumbnail position takes precedence over the video start
                    // position.
                    if (localFileData.getVideoThumbPos() != null) {
                        videoThumbPos = localFileData.getVideoThumbPos();
                    } else {
                        videoThumbPos = V.toInt(localFileData.getVideoStartPos());
                    }
                    duration = V.toInt(localFileData.getDuration());
                }
            } else {
                // Remote items are parsed as FileData, and the duration is read only when parsing
                // returned an object.
                fileData = FileDataUtils.createFileData(gsonData);
                detectInfo = ImageLoaderUtil.getFaceDetectInfo(fileData);
                if (fileData != null){
                    duration = V.toInt(fileData.getDuration());
                }
            }
        }
    }

    /**
     * Class-album constructor. LitClassUtils.isLocal decides locality; every later step matches
     * the constructor above, so a change to one must be made to both.
     */
    public PhotoItem(int itemType, long logTrackId, int action, com.dw.btime.dto.litclass.ActivityItem item, int position, long time) {
        super(itemType);
        status = action;
        actTime = time;
        isLocal = LitClassUtils.isLocal(item);
        actId = logTrackId;
        itemId = V.toLong(item.getItemid(), -position);
        gsonData = item.getData();
        if (!TextUtils.isEmpty(gsonData)) {
            if (isLocal) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(gsonData);
                if (localFileData != null) {
                    try {
                        fileUri = Uri.parse(localFileData.getFileUri());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filePath = localFileData.getSrcFilePath();
                    if (localFileData.getVideoThumbPos() != null) {
                        videoThumbPos = localFileData.getVideoThumbPos();
                    } else {
                        videoThumbPos = V.toInt(localFileData.getVideoStartPos());
                    }
                    duration = V.toInt(localFileData.getDuration());
                }
            } else {
                fileData = FileDataUtils.createFileData(gsonData);
                detectInfo = ImageLoaderUtil.getFaceDetectInfo(fileData);
                if (fileData != null){
                    duration = V.toInt(fileData.getDuration());
                }
            }
        }
    }

    @Override
    public PhotoItem clone() {
        PhotoItem photoItem = new PhotoItem(itemType);
        photoItem.isLocal = isLocal;
        photoItem.status = status;
        photoItem.actId = actId;
        photoItem.itemId = itemId;
        photoItem.type = type;
        photoItem.actTime = actTime;
        photoItem.gsonData = gsonData;
        photoItem.fileData = fileData;
        return photoItem;
    }
}
