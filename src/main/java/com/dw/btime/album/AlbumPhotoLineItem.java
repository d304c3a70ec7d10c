/*
 * Groups up to four PhotoItem slots into one album grid row; any slot may be null. Each method
 * checks the four slots in order to count pictures and videos, find or update items by activity
 * id, flatten the non-null slots into a list, or report the first slot's time.
 */
package com.dw.btime.album;

import com.dw.btime.base_library.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoLineItem extends BaseItem {
    public PhotoItem photoItem;
    public PhotoItem photoItem1;
    public PhotoItem photoItem2;
    public PhotoItem photoItem3;

    public AlbumPhotoLineItem(int viewType) {
        super(viewType);
    }

    // returns {picture count, video count}; type 1 is a video
    public int[] getMediaNum() {
        // Null slots count as neither, and any type other than 1 counts as a picture; for example,
        // slots holding a video, a photo and two nulls give {1, 1}.
        int picNum = 0;
        int videoNum = 0;
        if (photoItem != null) {
            if (photoItem.type == 1) {
                videoNum++;
            } else {
                picNum++;
            }
        }

        if (photoItem1 != null) {
            if (photoItem1.type == 1) {
                videoNum++;
            } else {
                picNum++;
            }
        }

        if (photoItem2 != null) {
            if (photoItem2.type == 1) {
                videoNum++;
            } else {
                picNum++;
            }
        }

        if (photoItem3 != null) {
            if (photoItem3.type == 1) {
                videoNum++;
            } else {
                picNum++;
            }
        }

        return new int[] {picNum, videoNum};
    }

    public boolean hasActId(long actId) {
        // Stops checking later slots once one matches.
        boolean hasActId;
        hasActId = photoItem != null && photoItem.actId == actId;
        if (!hasActId) {
            hasActId = photoItem1 != null && photoItem1.actId == actId;
        }
        if (!hasActId) {
            hasActId = photoItem2 != null && photoItem2.actId == actId;
        }
        if (!hasActId) {
            hasActId = photoItem3 != null && photoItem3.actId == actId;
        }
        return hasActId;
    }

    /**
     * Unlike hasActId, every slot with a matching id is updated, so duplicate ids all get the new
     * status.
     */
    public void updatePhotoItemStatus(long actId, int status) {
        if (photoItem != null && photoItem.actId == actId) {
            photoItem.status = status;
        }
        if (photoItem1 != null && photoItem1.actId == actId) {
            photoItem1.status = status;
        }
        if (photoItem2 != null && photoItem2.actId == actId) {
            photoItem2.status = status;
        }
        if (photoItem3 != null && photoItem3.actId == actId) {
            photoItem3.status = status;
        }
    }

    /**
     * Returns a new list on each call, in slot order, holding the same item objects; it is empty
     * when all slots are null.
     */
    public List<PhotoItem> getAllList() {
        List<PhotoItem> list = new ArrayList<>();
        if (photoItem != null) {
            list.add(photoItem);
        }
        if (photoItem1 != null) {
            list.add(photoItem1);
        }
        if (photoItem2 != null) {
            list.add(photoItem2);
        }
        if (photoItem3 != null) {
            list.add(photoItem3);
        }
        return list;
    }

    /**
     * Only the first slot is checked, so this returns -1 when it is null even if other slots hold
     * items.
     */
    public long getStartTime() {
        if(photoItem!=null){
            return photoItem.actTime;
        }
        return -1;
    }
}
