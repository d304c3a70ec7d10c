/*
 * Click geometry written into ad click URLs; -999 marks a field never set.
 */
package com.dw.ad.utils;

public class ClickRegion {
    public int reqWidth = -999;
    public int reqHeight = -999;
    public int displayWidth = -999;
    public int displayHeight = -999;
    public int downX = -999;
    public int downY = -999;
    public int upX = -999;
    public int upY = -999;
}
