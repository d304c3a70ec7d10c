/*
 * Wraps one story FileClip as a list item. When the clip names a file, it precomputes the path,
 * the FileData built from it and a FileItem that carries that data for loading.
 */
package com.dw.btime.bbstory;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dranoria.bbstory.dto.bbstory.FileClip;

public class PhotoItem extends BaseItem{

    FileClip clip;
    String filePath;
    FileData fileData;
    FileItem fileItem;

    PhotoItem(FileClip clip, int itemType){
        super(itemType);
        this.clip = clip;

        // A null clip or an empty file name leaves filePath, fileData and fileItem null, so users
        // of this item must check them before loading.
        if(clip == null || TextUtils.isEmpty(clip.getFile()))
            return;

        filePath = clip.getFile();
        fileData = FileDataUtils.createFileData(clip.getFile());

        if(fileData != null){
            if (fileItem == null) {
                fileItem = new FileItem(0, 0, key);
            }
            fileItem.fileData = fileData;
        }
    }
}
