/*
 * Process-wide static fields, all public and unsynchronized, used to hand values between screens;
 * each keeps its value until something reassigns it.
 */
package com.dw.btime.engine;

import com.dw.btime.mediapicker.IImageList;
import com.dw.btime.mediapicker.PickerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量，请注意：
 * 全局变量，请注意：
 * 全局变量，请注意：
 * <p>
 * 这里定义的是纯全局变量，可能会有不一致，不到万不得已不要用
 * 不到万不得已不要用
 * 不到万不得已不要用
 */
public class TempVar {
    //如果是选择多媒体，这些作为返回值
    public static List<PickerData> selectedPickerDataList = null;
    /**
     * The lists start null, not empty, so readers must check for null before use.
     */
    public static ArrayList<String> worksSelectedList = null;
    public static boolean isFromLogin = false;
    public static ArrayList<String> fileGsonList = null;
    //当前在imageExplorer中的图片列表，用来临时存储，提高效率
    public static IImageList currentFolderList = null;
    public static boolean closeCurrentFolderList = false;
    public static long mLastShowNetWorkTipTime = 0;
    //全局Overlay标志，用来判断是不是要显示未读动态图标
    public static int currentOverlayType = -1;
    public static boolean skipCheckOverlayOnTimelineResume = false;
    public static boolean needCheckRealOverlay = true;


}
