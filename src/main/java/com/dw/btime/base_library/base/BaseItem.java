/*
 * Base model for list rows. Each item has a type code, a string key, the image files it needs, and
 * tracking data. Static helpers attach file items that share the row's key. They also read
 * tracking data from the V2 fields here or, failing that, by reflection on subclass fields named
 * logTrackInfo, adTrackApiList or trackApiList. isType and isAnyType compare type codes and return
 * false for a null item.
 */
package com.dw.btime.base_library.base;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseItem {
    public String key;//key建议用时间戳或者随机数
    public int itemType;
    public List<FileItem> fileItemList;
    public FileItem avatarItem;
    public String logTrackInfoV2;
    public List<AdTrackApi> adTrackApiListV2;
    public BaseItem(int itemType) {
        // The default key is the nanosecond clock as text and carries no id.
        this.key = String.valueOf(System.nanoTime());
        this.itemType = itemType;
    }

    public static String createKey(long id) {
        // Example: id 42 gives "42_" followed by the current nanoTime value.
        return String.format("%s_%s", id, System.nanoTime());
    }

    public void updateKey(String key) {
        this.key = key;
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public FileItem getAvatarItem() {
        return avatarItem;
    }

    public List<FileItem> getAllFileList() {
        // Builds a new list with the file items first and the avatar last. Changing this list
        // leaves the item's own list alone, but the FileItem objects are shared.
        List<FileItem> fileItems = new ArrayList<>();
        if (fileItemList != null) fileItems.addAll(fileItemList);
        if (avatarItem != null) fileItems.add(avatarItem);
        return fileItems;
    }

    public static void addFileItem(String url, BaseItem item, int fitType) {
        if (item == null) {
            return;
        }
        // The file copies the item's current key, so a later updateKey does not reach files
        // already added.
        FileItem fileItem = new FileItem(0, 0, fitType, item.key);
        // An empty url leaves both url and gsonData null.
        if (!TextUtils.isEmpty(url)) {
            fileItem.setData(url);
        }
        if (item.fileItemList == null) {
            item.fileItemList = new ArrayList<>();
        }
        item.fileItemList.add(fileItem);
    }

    public static void addFileItem(String url, BaseItem item, int fitWidth, int fitHeight) {
        if (item == null) {
            return;
        }
        // This overload keeps the default fitType 2 and sets the display size instead.
        FileItem fileItem = new FileItem(0, 0, item.key);
        if (!TextUtils.isEmpty(url)) {
            fileItem.setData(url);
        }
        fileItem.displayWidth = fitWidth;
        fileItem.displayHeight = fitHeight;
        if (item.fileItemList == null) {
            item.fileItemList = new ArrayList<>();
        }
        item.fileItemList.add(fileItem);
    }

    /**
     * 工具类获取logTrackInfo，优先取logTrackInfoV2，否则通过反射读取子类声明的logTrackInfo字段
     */
    public static String getLogTrackInfo(BaseItem baseItem) {
        // baseItem must not be null. A non-empty V2 value is returned without any reflection.
        if(!TextUtils.isEmpty(baseItem.logTrackInfoV2)) return baseItem.logTrackInfoV2;
        String logTrackInfo = null;
        try {
            Field field = null;
            try {
                // getDeclaredField sees only fields declared on the runtime class itself. getField
                // also finds public inherited fields.
                field = baseItem.getClass().getDeclaredField("logTrackInfo");
            } catch (NoSuchFieldException e) {
                field = baseItem.getClass().getField("logTrackInfo");
            }
            field.setAccessible(true);
            // Any failure, such as no field at all or a non-String value, lands in the empty catch
            // and the method returns null.
            logTrackInfo = (String) field.get(baseItem);
        } catch (Exception e) {
        }
        return logTrackInfo;
    }

    public static List<AdTrackApi> getAdTrackApiList(BaseItem baseItem) {
        // Only a null V2 list falls through to reflection; an empty one is returned as is.
        if(baseItem.adTrackApiListV2 != null) return baseItem.adTrackApiListV2;
        List<AdTrackApi> adTrackApiList = null;
        try {
            Field field = null;
            try {
                field = baseItem.getClass().getDeclaredField("adTrackApiList");
            } catch (NoSuchFieldException e) {
                try {
                    field = baseItem.getClass().getField("adTrackApiList");
                } catch (Exception e1) {
                }
            }
            // trackApiList is looked up only when neither lookup of adTrackApiList found a field.
            if (field == null) {
                try {
                    field = baseItem.getClass().getDeclaredField("trackApiList");
                } catch (NoSuchFieldException e) {
                    try {
                        field = baseItem.getClass().getField("trackApiList");
                    } catch (Exception e1) {
                    }
                }
            }

            if (field != null) {
                field.setAccessible(true);
                // A field that does not hold a List raises ClassCastException, which is caught
                // below, so the result is null.
                adTrackApiList = (List<AdTrackApi>) field.get(baseItem);
            }
        } catch (Exception e) {
        }
        return adTrackApiList;
    }

    /**
     * 关于instanceof的替换，可防止为null的情况
     */
    public static boolean isType(BaseItem object, int targetItemType) {
        if (object == null) return false;
        if (object.itemType == targetItemType) return true;
        return false;
    }

    /**
     * 取多个任意的itemType
     */
    public static boolean isAnyType(BaseItem object, int ... targetItemTypes) {
        // An empty or null set of target types yields false.
        if (object == null || targetItemTypes == null || targetItemTypes.length == 0) return false;
        for (int itemType : targetItemTypes){
            if (object.itemType == itemType) {
                return true;
            }
        }
        return false;
    }
}
