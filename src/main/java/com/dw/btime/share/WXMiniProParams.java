/*
 * Public mutable fields grouping mini-program share data, with no defaults, checks or behavior.
 */
package com.dw.btime.share;

import android.graphics.Bitmap;

public class WXMiniProParams {
    public String userName;
    public String miniProgramPath;
    public Bitmap thumbBitmap;

    public String title;
    public String des;

    public String webUrl;

    public String fileName;

}
