/*
 * Builds a list item that holds one copied FileItem for a video entry, plus two display flags. The
 * constructor copies the given FileItem field by field and stamps the copy with this item's type
 * and key. It then adds the copy to the inherited fileItemList, creating the list if needed. The
 * flag constructors chain to the two-argument one and then set isActivity and first.
 */
package com.dw.btime.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.ArrayList;

public class BTVideoItem extends BaseItem {
    public boolean isActivity;
    public boolean first;

    public BTVideoItem(int itemType, FileItem fileItem) {
        super(itemType);
        // For a null fileItem the copy is null and fileItemList is not touched.
        FileItem fileItemCopy = copyItem(fileItem);
        if (fileItemCopy != null) {
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            }
            // The copy takes this item's type and key rather than the source's, so it matches its
            // owning item.
            fileItemCopy.itemType = itemType;
            fileItemCopy.key = key;
            fileItemList.add(fileItemCopy);
        }
    }

    public BTVideoItem(int itemType, FileItem fileItem, boolean first) {
        this(itemType, fileItem);
        this.first = first;
    }
    
    public BTVideoItem(int itemType, FileItem fileItem, boolean isActivity, boolean first) {
        this(itemType, fileItem);
        this.isActivity = isActivity;
        this.first = first;
    }

    /**
     * Copies each listed field by plain assignment. Object-typed fields such as fileData,
     * cachedFile and gsonData are therefore shared between the copy and the source, not
     * duplicated.
     */
    private FileItem copyItem(FileItem fileItem) {
        if (fileItem == null) {
            return null;
        }
        FileItem newFileItem = new FileItem(fileItem.itemType, fileItem.index, fileItem.key);
        newFileItem.local = fileItem.local;
        newFileItem.needOri = fileItem.needOri;
        newFileItem.isVideo = fileItem.isVideo;
        newFileItem.fileData = fileItem.fileData;
        newFileItem.cachedFile = fileItem.cachedFile;
        newFileItem.gsonData = fileItem.gsonData;
        newFileItem.url = fileItem.url;
        newFileItem.id = fileItem.id;
        newFileItem.endPos = fileItem.endPos;
        newFileItem.startPos = fileItem.startPos;
        newFileItem.fileSize = fileItem.fileSize;
        newFileItem.displayWidth = fileItem.displayWidth;
        newFileItem.displayHeight = fileItem.displayHeight;
        newFileItem.existedFile = fileItem.existedFile;
        newFileItem.existedFileType = fileItem.existedFileType;
        newFileItem.loadState = fileItem.loadState;
        newFileItem.loadTag = fileItem.loadTag;
        newFileItem.fitType = fileItem.fitType;
        newFileItem.isAvatar = fileItem.isAvatar;
        newFileItem.viewTag = fileItem.viewTag;
        
        return newFileItem;
    }
}
