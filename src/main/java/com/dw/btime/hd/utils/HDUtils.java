/*
 * Static helpers used by the device screens. They format device addresses, picker wheel data, baby
 * age and due-date text, error-code messages and search highlights, and they reorder baby lists.
 * Play-mode checks read the per-device status cache held by the HdMgr singleton, keyed by device
 * uid. checkSupportPlayMode also writes into that cache, so later reads through isIdlePlayMode or
 * checkSupportLoopPlayMode see its changes. The baby lookups wrap BabyDataMgr and turn any
 * exception into a null result. Methods keep no state of their own and can be called in any order.
 */
package com.dw.btime.hd.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.uc.mgr.UserDataMgr;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HDUtils {

    public static class HDThemeStyle {
        public static final int HD = 0;
        public static final int LISTEN = 1;
    }

    /**
     * Returns null for empty input or input shorter than 12 characters. Otherwise only the first
     * 12 characters are used, split into two-character pairs joined by colons, so "AABBCCDDEEFF99"
     * becomes "AA:BB:CC:DD:EE:FF".
     */
    public static String getAddress(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return null;
        }
        if (addr.length() < 12) {
            return null;
        }

        String addrWithOutColon = addr.substring(0, 12);
        StringBuilder sb = new StringBuilder();
        int stepLength = 2;
        for (int i = 0; i < addrWithOutColon.length(); i += stepLength) {
            sb.append(addrWithOutColon.substring(i,
                    i + stepLength));
            // The last pair starts at index 10, so six pairs get five colons and no colon trails.
            if (i != addrWithOutColon.length() - stepLength) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Hour labels are not padded: 0 to 23, each item's value equal to its hour.
     */
    public static List<BTWheelView.WheelItem> getHourData(){
        List<BTWheelView.WheelItem> list = new ArrayList<>();
        for (int i =0;i<24;i++){
            list.add(new BTWheelView.WheelItem(String.valueOf(i),i));
        }
        return list;
    }

    public static List<BTWheelView.WheelItem> getMinData(){
        List<BTWheelView.WheelItem> list = new ArrayList<>();
        for (int i =0;i<60;i++){
            // The "00" pattern pads single digits, so 5 becomes label "05" while the item's value
            // stays the int 5.
            DecimalFormat df = new DecimalFormat("00");
            String  str = df.format(i);
            list.add(new BTWheelView.WheelItem(str,i));
        }
        return list;
    }

    /**
     * Linear search that returns the first non-null item whose musicId equals the argument. A null
     * or empty list, or no match, gives null.
     */
    public static BBMusicItem getBBMusicItemByAid(List<BBMusicItem> listRange,long musicId){
        if (listRange == null || listRange.size() == 0){
            return null;
        }
        for (int i = 0; i < listRange.size(); i++){
            BBMusicItem item = listRange.get(i);
            if (item != null && item.musicId == musicId){
                return  item;
            }
        }
        return null;
    }


    /**
     * True only when a cached status exists for this uid and its play mode is 6 or 8. A missing
     * cache entry or a null play mode gives false.
     */
    public static boolean isIdlePlayMode(long hdUid) {
        AISDeviceStatusRespData device = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        if (device != null && device.getPlayMode() != null) {
            if (device.getPlayMode() == 8
                    || device.getPlayMode() == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first that matches returns: unborn, exact birthday,
     * lunar birthday, day 31, day 100, positive full months, under 100 days, then a year/month/day
     * breakdown. Both dates are normalized through getCustomTimeInMillis with zero time fields
     * before their calendar fields are read.
     */
    public static String getHdBabyAge(Context context, Date birth) {

        long birthTime = ConfigDateUtils.getCustomTimeInMillis(birth, 0, 0, 0, 0);
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTimeInMillis(birthTime);
        //get today time
        long nowTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowTime);

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int birthYear = birthCalendar.get(Calendar.YEAR);
        int birthMonth = birthCalendar.get(Calendar.MONTH) + 1;
        int birthDay = birthCalendar.get(Calendar.DAY_OF_MONTH);
        // These raw differences can be negative. The borrow steps further down correct them only
        // on the breakdown path.
        int year = nowYear - birthYear;
        int month = nowMonth - birthMonth;
        int day = nowDay - birthDay;
        // A birth date equal to today also counts as unborn, because year and month are 0 and day
        // is 0.
        if (year < 0 || (year == 0 && month < 0) || (year == 0 && month == 0 && day <= 0)) {
            //baby is not born
            return context.getResources().getString(R.string.str_ft_birthday_item1);
        } else {
            // Is birthday
            if (month == 0 && day <= 0 && (day >= -7)) {
                // Year is at least 1 here, since year 0 with month 0 and day 0 was caught above.
                // For birth 2020-06-15 and today 2023-06-15 this returns the birthday text with
                // "3". Days from -7 to -1 match the outer test but fall through.
                if (day == 0) {
                    //is birthday
                    return context.getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(year));
                }
            }

            // Any positive result from the lunar check returns the lunar birthday text.
            int lunarTime = ConfigDateUtils.getLunarBirthday(birthYear, birthMonth, birthDay, nowYear, nowMonth, nowDay);
            if (lunarTime > 0) {
                //is lunarBirthday
                return context.getResources().getString(R.string.str_babylist_item_birthday_3);
            }

            // Uses the raw birth Date rather than the normalized time. Only the exact values 31
            // and 100 get milestone text.
            int days = ConfigDateUtils.calculateDay(birth, new Date());
            if (days == 31) {
                return context.getResources().getString(R.string.str_babylist_item_info_4, context.getResources().getString(R.string.str_babyinfo_30days));
            }
            if (days == 100) {
                return context.getResources().getString(R.string.str_babylist_item_info_4, context.getResources().getString(R.string.str_timelinestatis_days100));
            }
            // A positive full-month count returns here. The code below therefore runs only when
            // getFullMonths gives 0 or less.
            int months = ConfigDateUtils.getFullMonths(birth, new Date());
            if (months > 0) {
                String msTemp = context.getResources().getString(R.string.str_babylist_item_full_month, months);
                return context.getResources().getString(R.string.str_babylist_item_info_4, msTemp);
            }

            if (days < 100) {
                // The day count is passed both as the plural quantity and as the format argument.
                return context.getResources().getQuantityString(R.plurals.growth_age_di_days, days, days);
            } else {
                // Borrows a month when the day difference is negative, measured against the month
                // before today. For birth day 20, today day 10 and a 30-day previous month: 30 >
                // 20, so day = 30 - 20 + 10 = 20 and month drops by 1. For birth day 31 and today
                // day 10 in the same case, 30 > 31 fails, so day = -21 + 31 = 10.
                if (day < 0) {
                    month -= 1;
                    nowCalendar.add(Calendar.MONTH, -1);
                    if (nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) > birthCalendar.get(Calendar.DATE)) {
                        day = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                                - birthCalendar.get(Calendar.DATE) + nowCalendar.get(Calendar.DATE);
                    } else {
                        day += birthCalendar.get(Calendar.DATE);
                    }
                }

                // Wraps a negative month into the previous year. For example, month -3 becomes 9
                // and year drops by 1.
                if (month < 0) {
                    month += 12;
                    month = month % 12;
                    year -= 1;
                }


                // From one year up to just under two, age is shown as total months. For year 1,
                // month 2 and day 5, that is 14 months and 5 days. From two years on, the text
                // shows years plus months, else years plus days, else whole years only.
                if (year > 0) {
                    // >=1 year
                    if (year < 2) {
                        // >=1 && < 2 year
                        if (day > 0) {
                            return context.getResources().getString(R.string.str_parent_task_birth5, year * 12 + month, day);
                        } else {
                            return context.getResources().getString(R.string.str_babylist_item_info_3, year * 12 + month);
                        }
                    } else {
                        //>= 2 year
                        if (month > 0) {
                            return context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                        } else if (day > 0) {
                            return context.getResources().getString(R.string.str_babylist_item_info_7, year, day);
                        } else {
                            return context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                        }
                    }
                } else {
                    //< 1 year
                    if (month > 0 && day > 0) {
                        return context.getResources().getString(R.string.str_parent_task_birth5, month, day);
                    } else if (month > 0 && day == 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_3, month);
                    } else {
                        return "";
                    }
                }
            }
        }
    }

    /**
     * Counts whole days from today to the due date, both taken at midnight. Integer division
     * truncates toward zero. Counts of 280 or more, and counts below -14 (more than two weeks past
     * the due date), both give the plain due-time text. Every other count, including negative
     * ones, goes to the countdown.
     */
    public static String getHdPgntBabyAge(Context context, Date due) {
        long dueTime = ConfigDateUtils.getCustomTimeInMillis(due, 0, 0, 0, 0);
        long nowTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int days = (int) ((dueTime - nowTime) / (1000 * 3600 * 24));
        if (days >= 0) {
            if (days >= 40 * 7) {
                return context.getResources().getString(R.string.str_baby_due_time);
            } else {
                return getDuePregnancyCountdown(context, days);
            }
        } else if (days < -2 * 7) {
            return context.getResources().getString(R.string.str_baby_due_time);
        } else {
            return getDuePregnancyCountdown(context, days);
        }
    }

    /**
     * Converts days left into days elapsed, l = 280 - days, then into weeks and leftover days. For
     * days = 100, l = 180, giving 25 weeks and 5 days through type_2. For days = -10, l = 290,
     * giving 41 weeks and 3 days.
     */
    private static String getDuePregnancyCountdown(Context context, int days) {
        String strTx = "";
        // 280 days of pregnancy
        int l = 280 - days;
        int weeks = l / 7;
        int d = (l) % 7;
        // Weeks are 0 only when l is below 7, that is when days is 274 to 279. Only the leftover
        // days are shown then.
        if (weeks > 0) {
            if (d == 0) {
                strTx = context.getResources().getString(R.string.str_baby_due_time_type_1, weeks);
            } else {
                strTx = context.getResources().getString(R.string.str_baby_due_time_type_2, weeks, d);
            }
        } else {
            strTx = context.getResources().getString(R.string.str_baby_due_time_type_4, d);
        }
        return strTx;
    }

    /**
     * Builds a new list in bucket order: items with a positive order field (highest first), then
     * those created by the current user, then those with right == 1, then those whose relationship
     * ConfigUtils.isOlder accepts, then everything left. Each bucket is removed from the caller's
     * list as it is taken, so that list is changed in place. Every non-null item whose itemType
     * equals tempType must be a BabyItem, or the cast fails.
     */
    public static List<BaseItem> getSortBabyList(List<BaseItem> list,int tempType){

        List<BaseItem> respItems = new ArrayList<>();
        List<BaseItem> sortOrders = new ArrayList<>();
        for (BaseItem bb : list){
            if (bb == null || bb.itemType != tempType){
                continue;
            }
            BabyItem baby = (BabyItem)bb;
            if (baby.order > 0){
                sortOrders.add(baby);
            }
        }
        list.removeAll(sortOrders);
        if (sortOrders.size() > 1) {
            // The comparator orders by descending order value. Collections.sort is stable, so
            // babies with equal order keep their original relative order.
            Collections.sort(sortOrders, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByOrder((BabyItem) o1, (BabyItem) o2);
                }

                public int compareByOrder(BabyItem itemLeft, BabyItem itemRight) {
                    if (itemLeft.order > itemRight.order) {
                        return -1;
                    } else if (itemLeft.order == itemRight.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!sortOrders.isEmpty()){
            respItems.addAll(sortOrders);
        }


        List<BaseItem> creator = new ArrayList<>();
        for (BaseItem bb : list){
            if (null == bb || bb.itemType != tempType){
                continue;
            }
            BabyItem baby = (BabyItem)bb;
            // Compares the baby's creator with the logged-in user's uid, read once per item.
            if ((baby.creator == UserDataMgr.getInstance().getUID())) {
                creator.add(baby);
            }
        }
        list.removeAll(creator);
        if (!creator.isEmpty())  {
            respItems.addAll(creator);
        }

        List<BaseItem> sortRight = new ArrayList<>();
        for (BaseItem bb : list){
            if (null == bb || bb.itemType != tempType){
                continue;
            }
            BabyItem baby = (BabyItem)bb;
            if (baby.right == 1) {
                sortRight.add(baby);
            }
        }
        list.removeAll(sortRight);
        if (!sortRight.isEmpty()) {
            respItems.addAll(sortRight);
        }

        List<BaseItem> sortZj = new ArrayList<>();
        for (BaseItem bb : list){
            if (null == bb || bb.itemType != tempType){
                continue;
            }
            BabyItem baby = (BabyItem)bb;
            // Only items that did not match an earlier bucket reach this test, because each
            // bucket's items were already removed from the list.
            if (ConfigUtils.isOlder(baby.relationship)) {
                sortZj.add(baby);
            }
        }
        list.removeAll(sortZj);
        if (!sortZj.isEmpty()) {
            respItems.addAll(sortZj);
        }
        // Whatever remains is appended in its original order. That includes null entries and items
        // of other types, which every filter above skipped.
        if (!list.isEmpty()) {
            respItems.addAll(list);
        }
        return respItems;
    }

    /**
     * Maps device error codes to a reason text. Codes 129, 130, 132 and 150 share one message, and
     * 149, 151 to 153, 256 and 257 share the client-error message. For 134 to 137 and unknown
     * codes, type 1 picks one string family and any other type picks the wifi-prefixed family.
     */
    public static String getErrorReasonStr(Context context, int errorCode, int type) {
        String str = "";
        switch (errorCode) {
            case 128:
                str = context.getString(R.string.str_hd_error_reason_connect_error);
                break;
            case 129:
            case 130:
            case 132:
            case 150:
                str = context.getString(R.string.str_hd_error_reason_hd_net_error);
                break;
            case 131:
                str = context.getString(R.string.str_hd_error_reason_hd_wifi_error);
                break;
            case 133:
                str = context.getString(R.string.str_hd_error_reason_wifi_find);
                break;
            case 134:
                str = type == 1 ? context.getString(R.string.str_hd_error_reason_5G_wifi) : context.getString(R.string.str_hd_wifi_error_reason_5G_wifi);
                break;
            case 135:
                str = type == 1 ? context.getString(R.string.str_hd_error_reason_wifi_not_find) : context.getString(R.string.str_hd_wifi_error_reason_wifi_not_find);
                break;
            case 136:
                str = type == 1 ? context.getString(R.string.str_hd_error_reason_wifi_cannot_use) : context.getString(R.string.str_hd_wifi_error_reason_wifi_cannot_use);
                break;
            case 137:
                str = type == 1 ? context.getString(R.string.str_hd_error_reason_wifi_name_long) : context.getString(R.string.str_hd_wifi_error_reason_wifi_name_long);
                break;
            case 145:
                str = context.getString(R.string.str_hd_error_reason_same_status_timeout);
                break;
            case 149:
            case 151:
            case 152:
            case 153:
            case 256:
            case 257:
                str = context.getString(R.string.str_hd_error_reason_client_error);
                break;
            default:
                str = type == 1 ? context.getString(R.string.str_hd_error_reason_default) : context.getString(R.string.str_hd_wifi_error_reason_default);
                break;

        }
        return str;
    }

    /**
     * Gives the suggested remedy for an error code. The grouping differs from getErrorReasonStr:
     * 131 and 145 share the network remedy here, 128 always uses the wifi default, and 133 to 135
     * ignore type.
     */
    public static String getErrorSolveStr(Context context, int errorCode, int type) {

        String str = "";
        switch (errorCode) {
            case 128:
                str = context.getString(R.string.str_hd_wifi_error_solve_default);
                break;
            case 129:
            case 130:
            case 131:
            case 132:
            case 145:
            case 150:
                str = type == 1 ? context.getString(R.string.str_hd_error_solve_hd_net_error) : context.getString(R.string.str_hd_wifi_error_solve_default);
                break;
            case 133:
                str = context.getString(R.string.str_hd_error_solve_pwd_error);
                break;
            case 134:
                str = context.getString(R.string.str_hd_error_solve_5G_wifi);
                break;
            case 135:
                str = context.getString(R.string.str_hd_error_solve_wifi_not_find);
                break;
            case 136:
                str = type == 1 ? context.getString(R.string.str_hd_error_solve_wifi_cannot_use) : context.getString(R.string.str_hd_wifi_error_solve_wifi_cannot_use);
                break;
            case 137:
                str = type == 1 ? context.getString(R.string.str_hd_error_solve_wifi_name_long) : context.getString(R.string.str_hd_wifi_error_solve_wifi_name_long);
                break;
            case 149:
            case 151:
            case 152:
            case 153:
            case 256:
            case 257:
                str = context.getString(R.string.str_hd_error_solve_client_error);
                break;
            default:
                str = type == 1 ? context.getString(R.string.str_hd_error_solve_default) : context.getString(R.string.str_hd_wifi_error_solve_default);
                break;
        }
        return str;
    }

    /**
     * Picks the button label for an error code without regard to type. Client errors get an
     * acknowledge label, connection-type codes get retry, and wifi-configuration codes 131 and 133
     * to 137 get reconnect.
     */
    public static String getBtnStr(Context context, int errorCode) {

        String str = "";
        switch (errorCode) {
            case 149:
            case 151:
            case 152:
            case 153:
            case 256:
            case 257:
                str = context.getString(R.string.str_hd_error_btn_i_know);
                break;
            case 128:
            case 129:
            case 130:
            case 132:
            case 145:
            case 150:
                str = context.getString(R.string.str_hd_error_btn_try_again);
                break;
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
                str = context.getString(R.string.str_hd_error_btn_reconnect_net);
                break;
            default:
                str = context.getString(R.string.str_hd_error_btn_default);
                break;
        }
        return str;

    }

    /**
     * Reads the cache of the device whose uid HdMgr currently holds. It returns true only for play
     * modes 1, 2 and 3, and false when no status is cached.
     */
    public static boolean checkSupportLoopPlayMode() {
        HdMgr hdMgr = HdMgr.getInstance();
        AISDeviceStatusRespData device = hdMgr.getAisDeviceStatusCache(hdMgr.getHdUid());
        if (device != null && device.getPlayMode() != null) {
            if (device.getPlayMode() == 1
                    || device.getPlayMode() == 2 || device.getPlayMode() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null only for a null response. When the new-version conditions fail, it returns the
     * freshly constructed item with nothing copied from the response.
     */
    public static UpdateVersionItem generateVersionItem(AppVersionRes res) {
        if (res == null) {
            return null;
        }
        UpdateVersionItem item = new UpdateVersionItem();
        // A missing force flag counts as 0 (not forced), and a missing cancel flag counts as 1
        // (cancellable).
        int showDialog = res.getForceShowDialog() == null ? 0 : res.getForceShowDialog();
        int canCancel = res.getCanCancel() == null ? 1 : res.getCanCancel();
        boolean hasNewVersion = res.isNewVersion() != null && res.isNewVersion();
        // Requires a true new-version flag, a non-null version code, a download URL that passes
        // ConfigMgr's check with its signature, and a version code different from the item's
        // getLastVersionCode().
        if (hasNewVersion && res.getVersionCode() != null && ConfigMgr.isDownLoadUrlVaild(res.getDownloadUrl(), res.getDownloadUrlSign())
                && res.getVersionCode().intValue() != item.getLastVersionCode()) {
            item.setHasNewVersion(res.isNewVersion());
            item.setDes(res.getDes());
            String downloadUrlTem = ConfigUtils.getRedirectUrl(res.getDownloadUrl());
            // Uses the redirect target when ConfigUtils resolves one, and falls back to the
            // original download URL when the result is empty.
            item.setDownloadUrl(TextUtils.isEmpty(downloadUrlTem) ? res.getDownloadUrl() : downloadUrlTem);
            item.setVersion(res.getVersion());
            item.setLastVersionCode(res.getVersionCode());
            item.setEncryptionCode(res.getEncryptionCode());
            item.setUpgradeTitle(res.getUpdateTitle());
            item.setUpdateButtonText(res.getUpdateButtonText());
            item.setForceShowDialog(showDialog == 1);
            item.setCanCancel(canCancel == 1);
            item.setLogTrackInfo(res.getLogTrackInfo());
            return item;
        } else {
            return item;
        }
    }

    /**
     * Returns true without reading the JSON when the uid is 0 or less, or when the type/subType
     * pair is not checked. Otherwise it parses isJson as a device status. When the play mode is
     * outside checkValidPlayMode's set and a cached status exists, it rewrites that cache entry
     * and returns false.
     */
    public static boolean checkSupportPlayMode(int type, int subType,long hdUid,String isJson){
            if(hdUid<=0){
                return true;
            }
            if (!isAllowedForPlayModeType(type, subType)) {
                return true;
            }
            HdMgr hdMgr = HdMgr.getInstance();
            AISDeviceStatusRespData cache = hdMgr.getAisDeviceStatusCache(hdUid);
            try {
                AISDeviceStatusRespData device = GsonUtil.createGson().fromJson(isJson, AISDeviceStatusRespData.class);
                boolean isValidMode = HDUtils.checkValidPlayMode(device.getPlayMode());
                // A missing online flag is read as offline.
                boolean onLine = device.getOnLine() == null ? false : device.getOnLine();
                if (cache != null && !isValidMode) {
                    // The cache entry gets playstatus 2 and the parsed online flag, plus
                    // playloopmode 2 when offline. It is then stored back under the same uid so
                    // later cache reads see the change.
                    cache.setPlaystatus(2);
                    cache.setOnLine(onLine);
                    if (!onLine){
                        cache.setPlayloopmode(2);
                    }
                    hdMgr.putAisDeviceStatusCache(hdUid,cache);
                    return false;
                }
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
    }

    /**
     * Only type 2 is restricted, and then only for subTypes 2 and 5; any other type passes.
     * checkSupportPlayMode inspects the device only when this returns true.
     */
    private static boolean isAllowedForPlayModeType(int type, int subType) {
        if (type != 2) {
            return true;
        }
        return subType == 2 ||
                subType == 5;
    }

    /**
     * Accepts play modes 1 through 8, 13, 14 and 17; anything else is false.
     */
    public static boolean checkValidPlayMode(int playMode) {
        if (playMode == 1 ||
                playMode == 2 ||
                playMode == 3 ||
                playMode == 4 ||
                playMode == 5 ||
                playMode == 6 ||
                playMode == 7 ||
                playMode == 8 ||
                playMode == 13 ||
                playMode == 14 ||
                playMode == 17
        ) {
            return true;
        }
        return false;
    }


    /**
     * True only for play modes 5, 6 and 8, all of which checkValidPlayMode also accepts.
     */
    public static boolean isInValidPlayMode(int playMode){
        if (playMode == 5
                ||playMode == 6
                ||playMode == 8
        ){
            return true;
        }
        return false;
    }

    /**
     * Same as the three-argument form with start 0, so every match is highlighted.
     */
    public static CharSequence getAfterMatcherStr(String content, String subString) {
        return getAfterMatcherStr(content, subString, 0);
    }

    /**
     * subString is compiled as a regular expression (the search screens quote each word in it). A
     * pattern that fails to compile leaves the text unstyled. Only
     * matches starting at or after start are colored.
     */
    public static CharSequence getAfterMatcherStr(String content, String subString, int start) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (TextUtils.isEmpty(subString)) {
            return content;
        }
        // Spans are set on a copy of content, and the builder is returned as the styled text.
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        List<Pair<Integer, Integer>> indexs = new ArrayList<>();
        try {
            Pattern p = Pattern.compile(subString);
            Matcher m = p.matcher(content);
            while (m.find()) {
                indexs.add(new Pair<>(m.start(), m.end()));
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        if (indexs != null && !indexs.isEmpty()) {
            // Stops at the first match whose end lies beyond the builder's length. Matches that
            // begin before start are skipped, but the scan goes on. For content "abcab", pattern
            // "ab" and start 1, only the span from 3 to 5 is colored.
            for (int i = 0; i < indexs.size() && indexs.get(i).second <= style.length(); i++) {
                if (indexs.get(i).first >= start) {
                    // Every accepted match gets its own span with the same fixed highlight color,
                    // parsed anew for each match.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FEBF28")), indexs.get(i).first, indexs.get(i).second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return style;
    }


    /**
     * A null baby list, including one from a swallowed exception, counts as having no baby.
     */
    public static boolean isHasBaby() {
        List<BabyData> babyDataList = getBabyList();
        return babyDataList == null ? false : !babyDataList.isEmpty();
    }

    /**
     * Any exception from BabyDataMgr is printed and turns into a null result.
     */
    public static BabyData getBaby(long sid) {
        BabyData babyData = null;
        try {
            babyData = BabyDataMgr.getInstance().getBaby(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyData;
    }

    /**
     * Returns null when BabyDataMgr throws, so callers must handle null as well as an empty list.
     */
    public static List<BabyData> getBabyList() {
        List<BabyData> babyDataList = null;
        try {
            babyDataList = BabyDataMgr.getInstance().getBabyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyDataList;
    }
}
