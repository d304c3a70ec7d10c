/*
 * Keeps the ordered list of chosen clips as PhotoItems and mirrors each change into a bound
 * BBStoryAlbumBar through its notify methods. The list is created on first use and handed to the
 * bar by reference, so bindBBStoryAlbumBar must come before the first add or set for the bar to
 * receive it. It also records, in firstFrameChanged, whether an item was added at, or removed
 * from, index 0, or the list was cleared. Once set, the flag is never reset.
 */
package com.dw.btime.bbstory;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dranoria.bbstory.dto.bbstory.FileClip;

import java.util.ArrayList;
import java.util.List;

public class BBStoryAlbumHelper {
    private List<BaseItem> items;
    private BBStoryAlbumBar albumBar;
    private boolean firstFrameChanged = false;

    public BBStoryAlbumHelper() {

    }

    public void bindBBStoryAlbumBar(BBStoryAlbumBar albumBar) {
        this.albumBar = albumBar;
    }

    public boolean isFirstFrameChanged() {
        return firstFrameChanged;
    }

    public List<FileData> getAllFileData() {
        List<FileData> fileDataList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(items)) {
            for (BaseItem item : items) {
                if (item instanceof PhotoItem) {
                    fileDataList.add(((PhotoItem) item).fileData);
                }
            }
        }
        return fileDataList;
    }

    public List<FileClip> getAllFileClips() {
        List<FileClip> fileDataList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(items)) {
            for (BaseItem item : items) {
                if (item instanceof PhotoItem) {
                    fileDataList.add(((PhotoItem) item).clip);
                }
            }
        }
        return fileDataList;
    }

    public void addPhotoFileData(FileClip clip) {
        if (clip == null) {
            return;
        }

        // The list is created and given to the bar even when the clip is then rejected for an
        // empty file path.
        if (items == null) {
            items = new ArrayList<>();
            if (albumBar != null) {
                albumBar.setItems(items);
            }
        }
        if (TextUtils.isEmpty(clip.getFile())) {
            return;
        }
        PhotoItem photoItem = new PhotoItem(clip, 0);
        items.add(photoItem);

        // Only an add to an empty list lands at index 0 and sets the flag.
        updateFirstFrameFlag(items.size() - 1);

        if (albumBar != null) {
            albumBar.notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Reuses the existing list by clearing it, so the bar's reference stays valid. Clips with
     * empty file paths are skipped. This method never changes the first-frame flag.
     */
    public void setPhotoFileDataList(List<FileClip> clipList, boolean notifyAlbumBar) {
        if (items == null) {
            items = new ArrayList<>();
            if (albumBar != null) {
                albumBar.setItems(items);
            }
        } else {
            items.clear();
        }
        if (ArrayUtils.isNotEmpty(clipList)) {
            for (FileClip clip : clipList) {
                if (!TextUtils.isEmpty(clip.getFile())) {
                    PhotoItem photoItem = new PhotoItem(clip, 0);
                    items.add(photoItem);
                }
            }

        }

        if (notifyAlbumBar && albumBar != null) {
            albumBar.notifyDataChanged();
        }
    }

    /**
     * An out-of-range position changes nothing. Replacing index 0 does not set the first-frame
     * flag.
     */
    public void replacePhotoByIndex(int position, FileClip fileClip, boolean notifyAlbumBar) {
        if (ArrayUtils.inRange(items, position)) {
            items.remove(position);
            PhotoItem photoItem = new PhotoItem(fileClip, 0);
            items.add(position, photoItem);
            if (notifyAlbumBar && albumBar != null) {
                albumBar.notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns the removed item's file path, or null when the position is out of range or the item
     * is not a PhotoItem. An out-of-range position changes nothing. Removing index 0 marks the
     * first frame as changed.
     */
    public String removePhotoByIndex(int position) {
        if (!ArrayUtils.inRange(items, position)) {
            return null;
        }
        BaseItem baseItem = items.remove(position);

        if (albumBar != null) {
            albumBar.notifyItemRemoved(position);
        }

        updateFirstFrameFlag(position);

        if (baseItem instanceof PhotoItem) {
            return ((PhotoItem) baseItem).filePath;
        }
        return null;
    }

    /**
     * Matches on the fid of FileData built from filePath and removes only the first match. The
     * break also stops the for-each loop before it can continue over the changed list, which would
     * throw ConcurrentModificationException.
     */
    public void removePhotoFileData(String filePath) {
        if (items == null || items.isEmpty()) {
            return;
        }
        FileData f = FileDataUtils.createFileData(filePath);
        if (f != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) baseItem;
                    if (photoItem.fileData != null) {
                        Long fid = photoItem.fileData.getFid();
                        Long tg = f.getFid();
                        if (fid != null && tg != null && fid.longValue() == tg.longValue()) {
                            int position = items.indexOf(baseItem);
                            items.remove(baseItem);

                            if (albumBar != null) {
                                albumBar.notifyItemRemoved(position);
                            }
                            updateFirstFrameFlag(position);

                            break;
                        }
                    }
                }
            }
        }
    }

    public void clearPhotoFileData(boolean notifyAlbumBar) {
        if (items != null) {
            items.clear();
        }
        if (notifyAlbumBar) {
            if (albumBar != null) {
                albumBar.notifyDataChanged();
            }
        }
        // Clearing always sets the first-frame flag, even when the list was already empty or null.
        updateFirstFrameFlag(0);
    }

    private void updateFirstFrameFlag(int position) {
        if (position == 0) {
            firstFrameChanged = true;
        }
    }
}
