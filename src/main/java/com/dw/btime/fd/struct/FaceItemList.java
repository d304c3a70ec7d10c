/*
 * Wraps a list of FaceAgeDetItem records and copies faceNum and path from the first record into
 * its own fields.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;
import java.util.List;

public class FaceItemList implements Serializable {
    public int faceNum;
    public String path;
    public List<FaceAgeDetItem> itemList;

    public static FaceItemList build(List<FaceAgeDetItem> itemList) {
        FaceItemList detItems = new FaceItemList();
        detItems.itemList = itemList;
        // On a null or empty list, or a null first entry, faceNum stays 0 and path stays null,
        // while itemList is still set to the argument.
        if (itemList != null && !itemList.isEmpty()) {
            FaceAgeDetItem item = itemList.get(0);
            if (item != null) {
                detItems.faceNum = item.faceNum;
                detItems.path = item.path;
            }
        }

        return detItems;
    }

}
