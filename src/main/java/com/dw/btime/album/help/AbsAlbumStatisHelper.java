/*
 * Holds the settings shared by album statistics helpers: an id, a media type, whether the last
 * upload is shown, the last selected position and a Context, all set together by init.
 */
package com.dw.btime.album.help;

import android.content.Context;

public abstract class AbsAlbumStatisHelper {
    protected long id;
    protected int mediaType;
    protected Context context;
    protected boolean showLastUpload;
    protected int lastSelectPos;

    public void init(long id, boolean showLastUpload, int lastSelectPos, int mediaType, Context context){
        this.id = id;
        this.showLastUpload = showLastUpload;
        this.lastSelectPos = lastSelectPos;
        this.mediaType = mediaType;
        this.context = context;
    }
}
