/*
 * Reads video data from timeline list items: the path array of the first attached file and that
 * file's duration. Both getVideoPaths overloads pass the first FileItem to the inherited per-file
 * getVideoPaths, but only when the item's type field equals 1 and its file list is non-empty.
 * getVideoDuration applies the same test and parses the file's gson data into FileData.
 */
package com.dw.btime.autoplay;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.utils.V;

public class TimelineVideoUtils extends AutoVideoUtils {
    public static String[] getVideoPaths(ActiListItem item){
        if (item != null){
            if (item.actiType == 1 && item.fileItemList != null &&
                    !item.fileItemList.isEmpty()){
                return getVideoPaths(item.fileItemList.get(0));
            }
        }else{
            // A null item yields a two-element array of nulls. A non-null item that is not type 1,
            // or has no files, yields null, so callers must handle both.
            return new String[2];
        }
        return null;
    }

    public static String[] getVideoPaths(BabyDynamicListBaseItem item){
        if (item != null){
            if (item.actType == 1 && item.fileItemList != null &&
                    !item.fileItemList.isEmpty()){
                return getVideoPaths(item.fileItemList.get(0));
            }
        }else{
            return new String[2];
        }
        return null;
    }

    /**
     * Returns 0 when the item is not type 1, has no files, its first file is null or has empty
     * gson data, or parsing yields no FileData.
     */
    public static long getVideoDuration(ActiListItem item){
        long duration = 0L;
        if (item != null && item.actiType == 1 && item.fileItemList != null
                && !item.fileItemList.isEmpty()){
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null && !TextUtils.isEmpty(fileItem.gsonData))
            {
                FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                if (fileData != null){
                    duration = V.ti(fileData.getDuration(), 0);
                }
            }
        }
        return duration;
    }
}
