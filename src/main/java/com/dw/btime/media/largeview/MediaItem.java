/*
 * Holds one media entry for the large viewer, built either from a plain path or from an activity
 * item of one of two activity models. The activity constructors copy the ids and type from the
 * item and look up the owning activity through BTEngine to get its time. They then parse the
 * item's data as local or server file data to read the duration.
 */
package com.dw.btime.media.largeview;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.V;

public class MediaItem {
    /**
     * Type given to items whose source carries no type.
     */
    public static final int TYPE_UNKNOWN = 0;

    String url;
    String cachedFile;
    public Object fileData;
    public boolean local;
    public int type;
    public int subType;
    public long itemId;
    public int duration;
    public long actId;
    public long actTime;
    /**
     * None of the constructors here set it, so it starts false.
     */
    public boolean isLastActiItem = false;
    String extraText;
    String extraText2;
    int extraInt;
    /**
     * True only for items built from a path, where url holds that path.
     */
    boolean fromPath;
    Object extraObject;

    /**
     * Path items get no file data, ids or type; every other field keeps its default.
     */
    MediaItem(String path) {
        fromPath = true;
        url = path;
        cachedFile = null;
    }

    MediaItem(boolean isLocalFile, ActivityItem item, long bid) {
        fromPath = false;
        local = isLocalFile;
        // A missing id falls back to 0, which is then also used for the activity lookup.
        if (item.getActid() != null) {
            actId = item.getActid();
        } else {
            actId = 0;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
        // Falls back to the current time when the activity or its time is missing.
        if (activity != null && activity.getActiTime() != null) {
            actTime = activity.getActiTime().getTime();
        } else {
            actTime = System.currentTimeMillis();
        }
        if (item.getItemid() != null) {
            itemId = item.getItemid();
        } else {
            itemId = 0;
        }
        if (item.getType() == null) {
            type = TYPE_UNKNOWN;
        } else {
            type = item.getType();
        }
        subType = 0;
        url = null;
        cachedFile = null;
        extraText = null;
        extraText2 = null;
        extraInt = 0;
        extraObject = null;
        // If the local data fails to parse, duration keeps its default of 0, matching the explicit
        // 0 in the server branch.
        if (isLocalFile) {
            LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
            fileData = lfd;
            if (lfd != null) {
                duration = V.ti(lfd.getDuration(), 0);
            }
        } else {
            FileData fd = FileDataUtils.createFileData(item.getData());
            fileData = fd;
            if (fd != null) {
                duration = V.ti(fd.getDuration(), 0);
            } else {
                duration = 0;
            }
        }
    }

    MediaItem(boolean isLocalFile, com.dw.btime.dto.litclass.ActivityItem item, long bid) {
        fromPath = false;
        local = isLocalFile;
        if (item.getActid() != null) {
            actId = item.getActid();
        } else {
            actId = 0;
        }
        // Same steps as the constructor above for the litclass ActivityItem; the lookup goes
        // through the lit-class manager and getActiTime() is stored directly.
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(bid, actId);
        if (activity != null && activity.getActiTime() != null) {
            actTime = activity.getActiTime();
        } else {
            actTime = System.currentTimeMillis();
        }
        if (item.getItemid() != null) {
            itemId = item.getItemid();
        } else {
            itemId = 0;
        }
        if (item.getType() == null) {
            type = TYPE_UNKNOWN;
        } else {
            type = item.getType();
        }
        subType = 0;
        url = null;
        cachedFile = null;
        extraText = null;
        extraText2 = null;
        extraInt = 0;
        fileData = null;
        extraObject = null;
        if (isLocalFile) {
            LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
            fileData = lfd;
            if (lfd != null) {
                duration = V.ti(lfd.getDuration(), 0);
            }
        } else {
            FileData fd = FileDataUtils.createFileData(item.getData());
            fileData = fd;
            if (fd != null) {
                duration = V.ti(fd.getDuration(), 0);
            } else {
                duration = 0;
            }
        }
    }
}
