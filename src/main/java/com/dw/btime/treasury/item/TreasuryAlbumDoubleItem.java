/*
 * Combines two album items in one list item and reports the files of both together.
 */
package com.dw.btime.treasury.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryAlbumDoubleItem extends BaseItem {
    public TreasuryAlbumItem item1;
    public TreasuryAlbumItem item2;

    public TreasuryAlbumDoubleItem(int itemType) {
        super(itemType);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = new ArrayList<>();
        if(item1 != null && item1.getAllFileList() != null) {
            allFileList.addAll(item1.getAllFileList());
        }
        if(item2 != null && item2.getAllFileList() != null) {
            allFileList.addAll(item2.getAllFileList());
        }
        return allFileList;
    }
}
