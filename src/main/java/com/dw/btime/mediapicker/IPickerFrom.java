/*
 * Integer codes 0 to 9 for where the picker was opened from, with NONE as 0.
 */
package com.dw.btime.mediapicker;

public interface IPickerFrom {
    int NONE = 0;
    int COMMUNITY = 1;
    int EVENT = 2;
    int IM = 3;
    int MALL = 4;
    int LIT_CLASS = 5;
    int TIMELINE_SEARCH = 6;
    int PERSON_INFO = 7;
    int TIMELINE = 8;
    int PPT = 9;
}
