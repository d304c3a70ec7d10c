/*
 * Integer codes 1 to 6, one for each kind of timeline page.
 */
package com.dw.btime.media.largeview;

public interface ILargeViewPage {
    int TIMELINE = 1;
    int TIMELINE_TAG = 2;
    int TIMELINE_WORK = 3;
    int TIMELINE_MONTH = 4;
    int TIMELINE_CALENDER = 5;
    int TIMELINE_SEARCH = 6;
}
