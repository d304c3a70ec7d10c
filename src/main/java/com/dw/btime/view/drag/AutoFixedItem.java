/*
 * Plain media entry for the drag grid: file name, URL, id, size, local path or Uri, plus a load
 * state, a load tag and a layout rectangle.
 */
package com.dw.btime.view.drag;

import android.graphics.RectF;
import android.net.Uri;

import com.dw.btime.base_library.base.BaseItem;

public class AutoFixedItem extends BaseItem{
    public String filename;
    public String url;
    public int fileSize;
    public long fid;
    public String existFile;
    public boolean islocal;
    public boolean last;
    public Uri uri;
    public AutoFixedItem(int itemType) {
        super(itemType);
    }

    public int loadState;
    public Object loadTag;
    public RectF rectF;
}
