/*
 * Groups the integer type codes for the baby list's floating dialogs: create relative, merge baby
 * and upgrade.
 */
package com.dw.btime.fragment;

public class BabyListFloatingWindow {

    public static class WindowDialog {
        /** 家庭成员创建 */
        static public final int FW_DLG_TYPE_CREATE_RELATIVE = 580;
        /** 合并宝宝 */
        static public final int FW_DLG_TYPE_MERGE_BABY = 590;
        /** 升级更新 */
        static public final int FW_DLG_TYPE_UPGRADE = 600;
    }

}
