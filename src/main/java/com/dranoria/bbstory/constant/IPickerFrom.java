/*
 * Integer codes for the page a picked file comes from, numbered 0 to 8 without gaps.
 */
package com.dranoria.bbstory.constant;

/**
 * 文件来自
 */
public interface IPickerFrom {
    public static final int NONE = 0;
    public static final int COMMUNITY = 1;
    public static final int EVENT = 2;  // 事件
    public static final int IM = 3;
    public static final int MALL = 4; //商城
    public static final int LIT_CLASS = 5;
    public static final int TIMELINE_SEARCH = 6; //时间轴搜索
    public static final int PERSON_INFO = 7; // 个人信息
    public static final int TIMELINE = 8; //时间轴
}
