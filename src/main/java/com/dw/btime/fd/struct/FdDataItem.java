package com.dw.btime.fd.struct;

import android.net.Uri;

/**
 * Holds a path and a Uri side by side. Neither is filled or checked here.
 */
public class FdDataItem {
    public String path;
    public Uri uri;
}
