/*
 * Keeps the last gallery browsing state for one bid (scroll position, select mode, bucket,
 * selected photo and time) as a serializable record. Static fields hold a single id, type and
 * entry flag shared by all instances.
 */
package com.dw.btime.view;

import java.io.Serializable;

public class LocalGalleryRecord implements Serializable {
    public static final int TYPE_BABY = 1;
    public static final int TYPE_CLASS = 2;
    public static final int TYPE_PREGNANT = 3;

    public static final long MIN_3 = 3 * 60 * 1000;

    public static long id;
    public static int type;
    public static boolean enter = false;

    public long bid;
    public int lastScrollY = -1;
    public int lastSelectMode;
    public String lastBucketId;
    public String lastFolderName;
    public long lastSelectedPhotoId;
    public long lastSelectedPhotoDateTaken;
    public long lastTime;
    public int lastInclude;
}
