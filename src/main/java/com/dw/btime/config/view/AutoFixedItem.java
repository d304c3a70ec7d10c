/*
 * List item extending BaseItem with its view type. It holds a media source as URI, URL or file,
 * plus loading state and layout rectangle.
 */
package com.dw.btime.config.view;

import android.graphics.RectF;
import android.net.Uri;

import com.dw.btime.base_library.base.BaseItem;

public class AutoFixedItem extends BaseItem {
    public Uri uri;
    public String url;
    public String existFile;
    public String filename;
    public int fileSize;
    public long fid;
    public RectF rectF;
    public int loadState;
    public Object loadTag;
    public boolean last;
    public boolean islocal;

    public AutoFixedItem(int viewType) {
        super(viewType);
    }
}
