/*
 * One carousel entry: title text and image path, read by TimelinePPTTipView.
 */
package com.dw.btime.ppt;

public class PPTCarouselItem {
    public String title;
    public String path;
}
