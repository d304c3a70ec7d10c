/*
 * Mutable holder for one tip entry; TimelinePPTTipView reads pptStatus, bid, title, shareTitle and
 * the first two carouselItemList entries.
 */
package com.dw.btime.ppt;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class PPTItem {
    public long pptId;
    public long bid;
    public int pptStatus;
    public String title;
    public String buttonTitle;
    public String activityText;
    public String shareTitle;
    public int displayPriority;
    public long tipInternalDuration;
    public String logTrackInfo;
    public List<PPTCarouselItem> carouselItemList;
    public List<AdTrackApi> adTrackApiList;
}
