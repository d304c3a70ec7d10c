/*
 * Stores the timeline works wall flags in one MMKV store and decides whether the works wall guide
 * overlay may be shown. Some flags are shared by all babies and others are kept per baby id.
 * setBabyVaccineShowed sets a baby's vaccine flag only on a fresh install, when no overlay has
 * been shown yet and that baby's switch value is stored and closed. tryToShowTimelineWorksOverlay
 * then needs the upgrade flag or that vaccine flag, an open switch, no earlier overlay and no
 * other floating window before it hands off to TimelineOverlayHelper. The static hasBabyStartInit
 * flag is reset by the first attempt that passes the pregnancy and visibility checks.
 */
package com.dw.btime;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;
import java.util.Date;

/**
 * 作品墙overlay帮助类
 */
public class TimelineWorksHelper {

    private static final String TAG = "TimelineWorksHelper";
    /*作品墙的版本升级*/
    private final static String V865UPGRADE = "_v865upgrade";
    /*作品墙作品overlay已显示*/
    private final static String OVERLAY_SHOWED = "_overlayShowed";
    /*作品墙疫苗是否显示过*/
    private final static String VACCINE_SHOWED = "_vaccineShowed_";
    /*作品墙作品是否显示过*/
    private final static String WORKS_SHOWED = "_worksShowed_";
    /*首页作品墙开关标志手机是否已经弹出*/
    private final static String WORKS_DIALOG_SHOWED = "_worksDialogShowed";
    /*作品墙开关标志*/
    private final static String WORKS_SWITCHER = "_worksSwitcher_";
    /*宝宝初始化时置位，尝试显示overlay后复位*/
    public static boolean hasBabyStartInit = false;

    /**
     * Keys whose constant ends in an underscore get the baby id appended, so for bid 42 the
     * vaccine flag key is "_vaccineShowed_42". The upgrade, overlay and dialog flags use their
     * constant alone, so every baby shares them.
     */
    private MMKV prefs = MMKV.mmkvWithID("timeline_works");

    private static TimelineWorksHelper instance = null;

    /**
     * Creates the single shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static TimelineWorksHelper getInstance() {
        if (instance == null) {
            instance = new TimelineWorksHelper();
        }
        return instance;
    }

    /**
     * 版本升级
     */
    public void setV865upgrade(boolean v865upgrade) {
        prefs.edit().putBoolean(V865UPGRADE, v865upgrade).apply();
    }

    public boolean getV865upgrade() {
        // Every boolean getter here returns false for a key that has never been written.
        return prefs.getBoolean(V865UPGRADE, false);
    }

    /**
     * 作品墙overlay是否显示过
     */
    public void setOverlayShowed(boolean overlayShowed) {
        prefs.edit().putBoolean(OVERLAY_SHOWED, overlayShowed).apply();
    }

    public boolean getOverlayShowed() {
        return prefs.getBoolean(OVERLAY_SHOWED, false);
    }

    /**
     * 作品墙疫苗是否显示过
     */
    public void setVaccineShowed(long bid, boolean vaccineShowed) {
        prefs.edit().putBoolean(VACCINE_SHOWED + bid, vaccineShowed).apply();
    }

    public boolean getVaccineShowed(long bid) {
        // Reads only this baby's flag, so marking one baby never affects another.
        return prefs.getBoolean(VACCINE_SHOWED + bid, false);
    }

    /**
     * 作品墙作品是否显示过
     */
    public void setWorksShowed(long bid, boolean worksShowed) {
        prefs.edit().putBoolean(WORKS_SHOWED + bid, worksShowed).apply();
    }

    public boolean getWorksShowed(long bid) {
        return prefs.getBoolean(WORKS_SHOWED + bid, false);
    }

    /**
     * 作品墙开关标志手机是否已经弹出
     */
    public void setWorksDialogShowed(boolean worksDialogShowed) {
        prefs.edit().putBoolean(WORKS_DIALOG_SHOWED, worksDialogShowed).apply();
    }

    public boolean getWorksDialogShowed() {
        return prefs.getBoolean(WORKS_DIALOG_SHOWED, false);
    }

    /**
     * 作品墙开关状态
     */
    public void setWorksSwitcher(long bid, Boolean worksSwitcher) {
        // A null argument returns before the editor is opened, so any value already stored for
        // this baby is kept.
        if (worksSwitcher == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Storing one of two strings instead of a boolean keeps three states readable: open,
        // closed, and never set, which reads back as null.
        if (worksSwitcher) {
            editor.putString(WORKS_SWITCHER + bid, "worksSwitcherOpen");
        } else {
            editor.putString(WORKS_SWITCHER + bid, "worksSwitcherClose");
        }
        editor.apply();
    }

    public String getTimelineWorksSwitcher(long bid) {
        // Returns null when no switch value has been stored for this bid.
        return prefs.getString(WORKS_SWITCHER + bid, null);
    }

    /**
     * 作品墙是否开启
     */
    public static boolean isTimelineWorksOpen(String worksSwitch) {
        /**
         * 如果WorksSwitcher为空则代表没有值，视为未开启
         */
        return worksSwitch != null && worksSwitch.equals("worksSwitcherOpen");
    }

    /**
     * 作品墙是否开启
     */
    public boolean isTimelineWorksOpen(long bid) {
        String worksSwitcher = getTimelineWorksSwitcher(bid);
        return isTimelineWorksOpen(worksSwitcher);
    }

    /**
     * Sets this baby's vaccine flag only when no overlay has been shown, the upgrade flag is
     * false, a switch value is stored, the flag is still unset and that value is closed. This
     * method never clears the flag. Once set, the flag lets tryToShowTimelineWorksOverlay go on
     * for this baby.
     */
    public void setBabyVaccineShowed(long bid) {
        if (Utils.DEBUG) {
            BTLog.i(TAG, "设置是否显示过疫苗标记位 bid : " + bid);
        }
        if (getOverlayShowed()) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "如果overlay已经显示过了不设置标记位 bid = " + bid);
            }
            return;
        }
        if (getV865upgrade()) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "升级上来的情况不设置标记位 bid = " + bid);
            }
            return;
        }
        String worksSwitcher = getTimelineWorksSwitcher(bid);
        // Returns before any write, so a baby whose switch has no stored value yet is checked
        // again on a later call.
        if (worksSwitcher == null) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "worksSwitcher开关 没有值 bid = " + bid);
            }
            return;
        }
        boolean showed = getVaccineShowed(bid);
        if (!showed) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "没有设置过显示疫苗的标记");
            }
            //数据未开启状态
            if (!isTimelineWorksOpen(worksSwitcher)) {
                if (Utils.DEBUG) {
                    BTLog.i(TAG, "worksSwitcher 是关闭的，显示疫苗");
                }
                // Only a closed switch sets the flag; an open switch leaves it false.
                setVaccineShowed(bid, true);
            }
        }
    }

    /**
     * 宝宝是否达到1岁半大
     */
    public static boolean isBabyOverOneYearHalfOld(long bid) {
        // If getBaby gives null, isAtLeastMonthsOld returns false.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        return isBabyOverOneYearHalfOld(babyData);
    }

    /**
     * 宝宝是否达到1岁半大
     */
    public static boolean isBabyOverOneYearHalfOld(BabyData babyData) {
        int month = 18; // 1岁半等于18个月
        return isAtLeastMonthsOld(babyData, month);
    }

    /**
     * Counts whole months from the birthday to the current date using the default Calendar. It
     * returns false when the baby or its birthday is null.
     */
    private static boolean isAtLeastMonthsOld(BabyData babyData, int oldMonth) {
        boolean atLeastMonthsOld = false;
        if (babyData != null && babyData.getBirthday() != null) {
            // 获取宝宝的生日年月日
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(babyData.getBirthday());
            int birthdayYear = calendar.get(Calendar.YEAR);
            int birthdayMonth = calendar.get(Calendar.MONTH);
            int birthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
            // 获取现在的年月日
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date());
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            // 计算宝宝出生多少月
            int month = (nowYear - birthdayYear) * 12 + nowMonth - birthdayMonth;
            // A day of month earlier than the birthday means the last month is not complete. In
            // the example, 15 − 20 < 0 lowers 18 to 17, so the 18-month check fails until the
            // 20th.
            if (nowDay - birthdayDay < 0) {
                month--;
            }
            // 判断是否够指定月份
            if (month >= oldMonth) {
                atLeastMonthsOld = true;
            }
        }
        return atLeastMonthsOld;
    }

    /**
     * Passed unchanged to setupWorksGuide along with the anchor views.
     */
    public interface ITimelineCallback {
        boolean getTimelineTab();
    }

    /**
     * 尝试显示作品墙overlay：
     * 非孕期、作品墙可见、宝宝初始化进入、升级上来或显示过疫苗、开关打开、
     * overlay未显示过且没有其他浮窗时才显示
     */
    public void tryToShowTimelineWorksOverlay(FragmentActivity activity, View overflowMenu, View view,
                                              BabyData baby, boolean isTimelineTab, ITimelineCallback callback) {
        if (BabyDataUtils.isPregnancy(baby)) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "isPregnancy 不走overlay ");
            }
            return;
        }
        if (!BTViewUtils.isViewVisible(overflowMenu)) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "作品墙没有显示不走overlay ");
            }
            return;
        }
        // The first two checks come before this one. A pregnancy or hidden menu therefore returns
        // without using up the init flag, and a later attempt can still use it.
        if (!hasBabyStartInit) {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "不是宝宝初始化进入initData的情况不走overlay ");
            }
            return;
        }
        // Any path after this line uses up the flag, so one baby init leads to at most one full
        // evaluation, whether or not the overlay appears.
        hasBabyStartInit = false;
        if (baby != null && baby.getBID() != null) {
            long bid = baby.getBID();
            // Babies upgraded from an earlier version qualify directly; fresh installs qualify
            // only once setBabyVaccineShowed has marked this baby.
            if (getV865upgrade() || getVaccineShowed(bid)) {
                boolean isTimelineWorksOpen = isTimelineWorksOpen(bid);
                if (!isTimelineWorksOpen) {
                    if (Utils.DEBUG) {
                        BTLog.i(TAG, "开关没有打开或者没有值那么不显示 ");
                    }
                    return;
                }
                if (getOverlayShowed()) {
                    if (Utils.DEBUG) {
                        BTLog.i(TAG, "如果overlay已经显示过了那么不显示");
                    }
                    return;
                }
                // The floating-window check comes last and needs the activity.
                if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
                    if (Utils.DEBUG) {
                        BTLog.i(TAG, "有其他overlay展示就不显示");
                    }
                    return;
                }
                showWorksOverlay(activity, overflowMenu, view, bid, isTimelineTab, callback);
            } else {
                if (Utils.DEBUG) {
                    BTLog.i(TAG, "不是升级上来，并且没有显示过疫苗的就不显示 ");
                }
            }
        } else {
            if (Utils.DEBUG) {
                BTLog.i(TAG, "异常case ");
            }
        }
    }

    private void showWorksOverlay(FragmentActivity activity, View overflowMenu, View view,
                                  long bid, boolean isTimelineTab, ITimelineCallback callback) {
        // All view work is done by TimelineOverlayHelper with the same arguments.
        TimelineOverlayHelper.getInstance().setupWorksGuide(activity, overflowMenu, view, bid, isTimelineTab, callback);
    }


}
