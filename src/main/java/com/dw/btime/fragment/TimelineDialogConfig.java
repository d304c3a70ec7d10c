/*
 * Process-wide static values that the timeline dialog helpers read and write between calls.
 */
package com.dw.btime.fragment;

public class TimelineDialogConfig {
    /**
     * Each prefix is joined with a baby id to form a per-baby key for the last handled parent-join
     * time.
     */
    public static final String DADDY_KEY = "daddy_key";
    public static final String MOMMY_KEY = "mommy_key";
    public static boolean mShouldClearParentAuthorityDlgShowCount = false;
    //另一位爸爸妈妈已加入的弹框出现后，置为true以阻止权限弹框
    public static boolean mBlockCheckParentAuthorityDlg = false;
    //是否是VLOG发布完成分享弹窗
    public static boolean isVLogShareDlgShow = false;

}
