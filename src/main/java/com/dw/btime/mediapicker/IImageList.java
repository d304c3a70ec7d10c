/*
 * Declares the folder entry list that FolderListView queries: counts and indexed access for rows
 * and thumbnails, close for release, and a bucket-id-to-name map.
 */
package com.dw.btime.mediapicker;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public int getCount();
    public boolean isEmpty();

    public void openCursor();
    public void closeCursor();
    public void close();
    public IImage getImageAt(int i);
    public IImage getImageForUri(Uri uri);
    public boolean removeImage(IImage image);
    public boolean removeImageAt(int i);
    public int getImageIndex(IImage image);
    public void setLimit(boolean trimPhoto);
    public HashMap<String, String> getBucketIds();
}
