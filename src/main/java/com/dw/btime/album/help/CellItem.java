/*
 * Turns one month's album statistics, and optionally one activity item chosen as its cover, into a
 * list cell that caches the counts, the year and month, and a thumbnail FileItem. There are two
 * constructor/update pairs: one takes album activity DTOs and asks ActivityMgr whether the cover
 * is local, the other takes litclass DTOs and asks LitClassUtils. Both pairs fill the cover the
 * same way. The cover's data string is parsed as local or remote file data, which sets the video
 * flag and the duration. A long-image check then sets the fit type. getMediaInfo is a separate
 * static helper that builds the count caption from the same kind of numbers.
 */
package com.dw.btime.album.help;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;

/**
 * One month cell in the album statistics list; the int-argument constructor leaves every field at
 * its default, so the caller must fill it.
 */
public class CellItem extends BaseItem {
    /**
     * Packed month value that year and month are split from; for example 202403 gives year 2024
     * and month 3, and a missing date gives 0, 0.
     */
    public int date;
    public int year;
    public int month;
    /**
     * Milliseconds taken from the statistics' update time, or 0 when that time is absent.
     */
    public long updateTime;
    public int photoNum;
    public int videoNum;
    public int tagNum;
    /**
     * Copied from the cover's file data only when that file is a video and reports a duration;
     * otherwise it is not assigned.
     */
    public long duration;
    public boolean isTagAudio = false;
    public boolean isTagDiary = false;
    public long itemId;
    public long actId;
    /**
     * Raw data string of the cover item; update compares against it to decide whether the
     * thumbnail must be rebuilt.
     */
    public String itemData;
    public int selectPhotoNum;
    public boolean showSelectNum;
    public boolean isLast;
    public boolean showBirth;

    public CellItem(int type) {
        super(type);
    }

    /**
     * Builds a cell from album statistics; when statis is null every field keeps its default and
     * key is not set.
     */
    public CellItem(ActivityStatis statis, ActivityItem actItem, int type, Context context) {
        super(type);
        if (statis != null) {
            date = statis.getDate() == null ? 0 : statis.getDate();
            // The key is set before the cover FileItem is created, because that item is built with
            // this.key.
            key = createKey(date);
            updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
            // Integer division strips the last two digits: 202403 / 100 = 2024, and 202403 - 2024
            // * 100 = 3.
            year = date / 100;
            month = date - year * 100;
            photoNum = statis.getPhotoNum() == null ? 0: statis.getPhotoNum();
            videoNum = statis.getVideoNum() == null ? 0: statis.getVideoNum();
            tagNum = statis.getTagNum() == null ? 0: statis.getTagNum();
            // Without an activity item the cell carries counts only and gets no cover thumbnail.
            if (actItem != null) {
                itemId = actItem.getItemid() == null ? 0 : actItem.getItemid();
                actId = actItem.getActid() == null ? 0 : actItem.getActid();
                itemData = actItem.getData();
                // A cover FileItem is made only for a non-empty data string, so an empty or null
                // string leaves avatarItem as BaseItem set it.
                if (!TextUtils.isEmpty(itemData)) {
                    avatarItem = new FileItem(itemType, 0, 2, this.key);
                    // The thumbnail size comes from dimension resources in pixels, so context must
                    // be non-null once there is cover data.
                    avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                    avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                    avatarItem.setData(itemData);
                    // The local flag picks which parser reads itemData below: local file data or
                    // server file data.
                    avatarItem.local = ActivityMgr.isLocal(actItem);
                    avatarItem.id = itemId;
                    // Any exception from parsing or from the casts is printed and ignored, so the
                    // cell is still built; fileData, isVideo and duration keep whatever was set
                    // before the failure.
                    try {
                        if (avatarItem.local) {
                            avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                                    if (localFileData.getDuration() != null) {
                                        duration = localFileData.getDuration();
                                    }
                                }
                            }
                        } else {
                            avatarItem.fileData = FileDataUtils.createFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((FileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    if (((FileData)avatarItem.fileData).getDuration() != null) {
                                        duration = ((FileData)avatarItem.fileData).getDuration();
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the long-image check happens even when
                    // parsing threw; fitType 2 is set only when it reports true.
                    if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                        avatarItem.fitType = 2;
                    }
                }
            }
        }
    }

    /**
     * Litclass version of the constructor above: locality comes from LitClassUtils, and tagNum is
     * not read, so it stays 0.
     */
    public CellItem(com.dw.btime.dto.litclass.ActivityStatis statis, com.dw.btime.dto.litclass.ActivityItem actItem, int type, Context context) {
        super(type);
        if (statis != null) {
            date = statis.getDate() == null ? 0 : statis.getDate();
            key = createKey(date);
            updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
            year = date / 100;
            month = date - year * 100;
            photoNum = statis.getPhotoNum() == null ? 0: statis.getPhotoNum();
            videoNum = statis.getVideoNum() == null ? 0: statis.getVideoNum();
            if (actItem != null) {
                itemId = actItem.getItemid() == null ? 0 : actItem.getItemid();
                actId = actItem.getActid() == null ? 0 : actItem.getActid();
                itemData = actItem.getData();
                if (!TextUtils.isEmpty(itemData)) {
                    avatarItem = new FileItem(itemType, 0, 2, this.key);
                    avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                    avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                    avatarItem.setData(itemData);
                    // Locality is decided by the litclass utility for litclass activity items.
                    avatarItem.local = LitClassUtils.isLocal(actItem);
                    avatarItem.id = itemId;
                    try {
                        if (avatarItem.local) {
                            avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                                    if (localFileData.getDuration() != null) {
                                        duration = localFileData.getDuration();
                                    }
                                }
                            }
                        } else {
                            avatarItem.fileData = FileDataUtils.createFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((FileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    if (((FileData)avatarItem.fileData).getDuration() != null) {
                                        duration = ((FileData)avatarItem.fileData).getDuration();
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                        avatarItem.fitType = 2;
                    }
                }
            }
        }
    }

    /**
     * Refreshes an existing cell in place from album statistics; unlike the constructor it does
     * not recompute key, so the cell keeps the key it was built with.
     */
    public void update(ActivityStatis statis, ActivityItem actItem, Context context) {
        if (statis != null) {
            date = statis.getDate() == null ? 0 : statis.getDate();
            updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
            year = date / 100;
            month = date - year * 100;
            photoNum = statis.getPhotoNum() == null ? 0: statis.getPhotoNum();
            videoNum = statis.getVideoNum() == null ? 0: statis.getVideoNum();
            tagNum = statis.getTagNum() == null ? 0: statis.getTagNum();
            if (actItem != null) {
                itemId = actItem.getItemid() == null ? 0 : actItem.getItemid();
                actId = actItem.getActid() == null ? 0 : actItem.getActid();
                final String data = actItem.getData();
                // The cover is rebuilt only when the new data is non-empty and differs from the
                // cached itemData; repeated updates with the same data keep the existing FileItem,
                // and empty data leaves the old cover in place.
                if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, itemData)) {
                        // itemData is replaced before the FileItem is built, so the next update
                        // compares against this new value.
                        itemData = data;
                        // The rebuilt FileItem reuses the cell's existing key, the one from
                        // construction, because date changes here do not touch key.
                        avatarItem = new FileItem(itemType, 0, 2, CellItem.this.key);
                        avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                        avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                        avatarItem.setData(itemData);
                        avatarItem.local = ActivityMgr.isLocal(actItem);
                        avatarItem.id = itemId;
                        try {
                            if (avatarItem.local) {
                                avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                                if (avatarItem.fileData != null) {
                                    avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                                    if (avatarItem.isVideo) {
                                        LocalFileData localFileData = (LocalFileData) avatarItem.fileData;
                                        if (localFileData.getDuration() != null) {
                                            duration = localFileData.getDuration();
                                        }
                                    }
                                }
                            } else {
                                avatarItem.fileData = FileDataUtils.createFileData(itemData);
                                if (avatarItem.fileData != null) {
                                    avatarItem.isVideo = FileDataUtils.isVideo((FileData) avatarItem.fileData);
                                    if (avatarItem.isVideo) {
                                        if (((FileData) avatarItem.fileData).getDuration() != null) {
                                            duration = ((FileData) avatarItem.fileData).getDuration();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                            avatarItem.fitType = 2;
                        }
                }
            }
        }
    }

    /**
     * Litclass version of update: tagNum is left unchanged, and locality comes from LitClassUtils.
     */
    public void update(com.dw.btime.dto.litclass.ActivityStatis statis, com.dw.btime.dto.litclass.ActivityItem actItem, Context context) {
        if (statis != null) {
            date = statis.getDate() == null ? 0 : statis.getDate();
            updateTime = statis.getUpdateTime() == null ? 0 : statis.getUpdateTime().getTime();
            year = date / 100;
            month = date - year * 100;
            photoNum = statis.getPhotoNum() == null ? 0: statis.getPhotoNum();
            videoNum = statis.getVideoNum() == null ? 0: statis.getVideoNum();
            if (actItem != null) {
                itemId = actItem.getItemid() == null ? 0 : actItem.getItemid();
                actId = actItem.getActid() == null ? 0 : actItem.getActid();
                final String data = actItem.getData();
                // Same change test as the album update: an empty or identical data string keeps
                // the current cover.
                if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, itemData)) {
                    itemData = data;
                    avatarItem = new FileItem(itemType, 0, 2, CellItem.this.key);
                    avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
                    avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
                    avatarItem.setData(itemData);
                    avatarItem.local = LitClassUtils.isLocal(actItem);
                    avatarItem.id = itemId;
                    try {
                        if (avatarItem.local) {
                            avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    LocalFileData localFileData = (LocalFileData) avatarItem.fileData;
                                    if (localFileData.getDuration() != null) {
                                        duration = localFileData.getDuration();
                                    }
                                }
                            }
                        } else {
                            avatarItem.fileData = FileDataUtils.createFileData(itemData);
                            if (avatarItem.fileData != null) {
                                avatarItem.isVideo = FileDataUtils.isVideo((FileData) avatarItem.fileData);
                                if (avatarItem.isVideo) {
                                    if (((FileData) avatarItem.fileData).getDuration() != null) {
                                        duration = ((FileData) avatarItem.fileData).getDuration();
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                        avatarItem.fitType = 2;
                    }
                }
            }
        }
    }

    /**
     * Builds the count caption from the plural resources, with only one branch chosen. Both photos
     * and videos gives photo text plus video text. Videos only gives video text. Otherwise tags
     * win over photos: for photoNum 5, videoNum 0 and tagNum 2 the result is the tag text.
     */
    public static String getMediaInfo(Context context, int photoNum, int videoNum, int tagNum) {
        String info = "";
        String str;
        if (photoNum > 0 && videoNum > 0) {
            str = context.getResources().getQuantityString(R.plurals.album_only_photo_num, photoNum, photoNum);
            // The two quantity strings are joined with a comma and a space, for example photo text
            // for 3 and video text for 2.
            info += String.format(str + ", " +
                    context.getResources().getQuantityString(R.plurals.album_video_num, videoNum, videoNum));
        } else {
            if (videoNum > 0) {
                str = context.getResources().getQuantityString(R.plurals.album_only_video_num, videoNum, videoNum);
                info += String.format(str);
            } else if (tagNum > 0) {
                // Reached only when videoNum is 0, so a positive tag count hides any photo count.
                str = context.getResources().getQuantityString(R.plurals.album_only_tag_num, tagNum, tagNum);
                info += String.format(str);
            } else {
                // Fallback when there are no videos and no tags; it also runs when photoNum is 0,
                // giving the zero-quantity photo string.
                str = context.getResources().getQuantityString(R.plurals.album_only_photo_num, photoNum, photoNum);
                info += String.format(str);
            }
        }
        return info;
    }
}
