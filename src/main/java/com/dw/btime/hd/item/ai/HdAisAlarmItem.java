/*
 * Holds one alarm for a list row, plus static helpers that read and edit its repeat value, an int
 * bit mask. Bits 0 to 6 mark Saturday, Friday, Thursday, Wednesday, Tuesday, Monday and Sunday in
 * that order, and bit 7 serves both as the on switch and as the no-repeat marker. update copies an
 * AISAlarmData into the fields and replaces nulls with fallbacks. The add, remove and test helpers
 * take and return a plain mask, so changing an item's repeat needs setRepeat with the result.
 * getRepeatDesc and getAlarmTimeDesc turn the mask and the stored time into display text.
 */
package com.dw.btime.hd.item.ai;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.hd.R;

public class HdAisAlarmItem extends BaseItem {
    /**
     * Day bits run from Saturday in bit 0 up to Sunday in bit 6, so a mask read from bit 6 down
     * lists Sunday first.
     */
    public static final int S_REPEAT_SATURDAY                   = 0x01;
    public static final int S_REPEAT_FRIDAY                     = 0x01 << 1;
    public static final int S_REPEAT_THURSDAY                   = 0x01 << 2;
    public static final int S_REPEAT_WEDNESDAY                  = 0x01 << 3;
    public static final int S_REPEAT_TUESDAY                    = 0x01 << 4;
    public static final int S_REPEAT_MONDAY                     = 0x01 << 5;
    public static final int S_REPEAT_SUNDAY                     = 0x01 << 6;
    /**
     * 255 sets all eight low bits, which are the seven days plus bit 7.
     */
    public static final int S_REPEAT_EVERYDAY                   = 255;

    /**
     * 190 is 128+32+16+8+4+2, which is bit 7 plus Monday to Friday; 193 is 128+64+1, which is bit
     * 7 plus Sunday and Saturday. Both include bit 7 because getRepeatDesc sets that bit before it
     * compares.
     */
    public static final int S_REPEAT_WORKDAY                    = 190;
    public static final int S_REPEAT_WEEKEND                    = 193;
    /**
     * Same bit as S_REPEAT_SWITCH, so a mask of 128 alone counts as both no-repeat and switched
     * on.
     */
    public static final int S_REPEAT_NO                         = 0x01 << 7;

    /**
     * Each value is 255 with one day bit cleared; for example, 254 clears bit 0. ANDing with one
     * of them keeps the switch bit and also drops any bit above 7.
     */
    public static final int S_REPEAT_REMOVE_SATURDAY            = 254;
    public static final int S_REPEAT_REMOVE_FRIDAY              = 253;
    public static final int S_REPEAT_REMOVE_THURSDAY            = 251;
    public static final int S_REPEAT_REMOVE_WEDNESDAY           = 247;
    public static final int S_REPEAT_REMOVE_TUESDAY             = 239;
    public static final int S_REPEAT_REMOVE_MONDAY              = 223;
    public static final int S_REPEAT_REMOVE_SUNDAY              = 191;

    public static final int S_REPEAT_SWITCH                     = 0x01 << 7;
    /**
     * 127 keeps the seven day bits and clears bit 7 and every higher bit.
     */
    public static final int S_REPEAT_REMOVE_SWITCH              = 127;

    private int id;
    private int alarm;
    private int repeat;
    private int aId;
    private String tag;
    private String title;

    /**
     * select, mode and hasDivider are view state that only the setters change; update never
     * touches them.
     */
    private boolean select;

    private int mode;
    private boolean hasDivider;
    private int rId;
    public HdAisAlarmItem(int itemType, AISAlarmData data) {
        super(itemType);
        update(data);
    }
    public void update(AISAlarmData data){
        // On null data only repeat is reset, and id, alarm, tag and the other fields keep their
        // earlier values, which are the Java defaults on a new item.
        if(data == null){
            repeat = S_REPEAT_NO;
            return;
        }
        this.id = data.getId() == null ? 0 : data.getId();
        this.alarm = data.getAlarm() == null ? 0 : data.getAlarm();
        // A missing repeat becomes 128, a mask with no day bits, so isOnlyOneRepeat reports true
        // for it.
        this.repeat = data.getRepeat() == null ? S_REPEAT_NO : (data.getRepeat());
        this.tag = data.getTag();
        this.aId = data.getaId() == null ? 0 : data.getaId();
        this.rId = data.getrId() == null ? 0 : data.getrId();
        this.title = data.getTitle();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
    /**
     * Packs the hour and minute as a decimal HHMM int; for example, 7 and 30 give 730. No range
     * check is done.
     */
    public static int parseAlarm(int hh, int min){
            return hh * 100 + min;
    }
    /**
     * Reverses parseAlarm: 730 splits into 7 and 30 and prints as 07:30.
     */
    public static String getAlarmTimeDesc(int alarm){
            int hh = alarm/100;
            int min = alarm % 100;
            return String.format("%02d:%02d", hh, min);
    }
    /**
     * Each addOrRemove helper ORs in its day bit when the flag is true and otherwise ANDs with the
     * matching remove mask. For example, repeat 128 with Saturday true gives 129, and then false
     * gives 128 again.
     */
    public static int addOrRemoveSaturdayRepeat(boolean isSaturday, int repeat){
            if(isSaturday){
                return repeat | S_REPEAT_SATURDAY;
            } else{
                return repeat & S_REPEAT_REMOVE_SATURDAY;
            }
    }
    public static int addOrRemoveSundayRepeat(boolean isSunday, int repeat){
            if(isSunday){
                return repeat | S_REPEAT_SUNDAY;
            } else{
                return repeat & S_REPEAT_REMOVE_SUNDAY;
            }
    }
    public static int addOrRemoveMondayRepeat(boolean isMonday, int repeat){
        if(isMonday){
            return repeat | S_REPEAT_MONDAY;
        } else{
            return repeat & S_REPEAT_REMOVE_MONDAY;
        }
    }
    public static int addOrRemoveTuesdayRepeat(boolean isTuesday, int repeat){
        if(isTuesday){
            return repeat | S_REPEAT_TUESDAY;
        } else{
            return repeat & S_REPEAT_REMOVE_TUESDAY;
        }
    }
    public static int addOrRemoveWednesdayRepeat(boolean isWednesday, int repeat){
        if(isWednesday){
            return repeat | S_REPEAT_WEDNESDAY;
        } else{
            return repeat & S_REPEAT_REMOVE_WEDNESDAY;
        }
    }
    public static int addOrRemoveThursdayRepeat(boolean isThursday, int repeat){
        if(isThursday){
            return repeat | S_REPEAT_THURSDAY;
        } else{
            return repeat & S_REPEAT_REMOVE_THURSDAY;
        }
    }
    public static int addOrRemoveFridayRepeat(boolean isFriday, int repeat){
        if(isFriday){
            return repeat | S_REPEAT_FRIDAY;
        } else{
            return repeat & S_REPEAT_REMOVE_FRIDAY;
        }
    }

    /**
     * Drops every day bit and keeps only bit 7: values below 128 give 0, and any value of 128 or
     * more gives 128, so 190 gives 128.
     */
    public static int removeOnlyOneRepeat(int repeat){
        if(repeat < S_REPEAT_NO){
            return 0;
        } else{
            return S_REPEAT_NO;
        }
    }

    /**
     * Sets or clears bit 7 without touching the day bits; for example, 62 opened gives 190, and
     * 190 closed gives 62.
     */
    public static int addOrRemoveSwitch(boolean toOpen, int repeat){
            if(toOpen){
                return repeat | S_REPEAT_SWITCH;
            } else{
                return repeat & S_REPEAT_REMOVE_SWITCH;
            }
    }
    public static boolean isAlarmOpen(int repeat){
            return (repeat & S_REPEAT_SWITCH) > 0;
    }

    /**
     * True only for exactly 0 or 128, so a mask with a bit above 7 set and no day bits returns
     * false.
     */
    public static boolean isOnlyOneRepeat(int repeat){
        return repeat == 0 || repeat == S_REPEAT_NO;
    }

    public static boolean isSaturdayRepeat(int repeat){
        return (repeat & S_REPEAT_SATURDAY) > 0;
    }

    public static boolean isSundayRepeat(int repeat){
            return (repeat & S_REPEAT_SUNDAY) > 0;
    }

    public static boolean isMondayRepeat(int repeat){
            return (repeat & S_REPEAT_MONDAY) > 0;
    }

    public static boolean isTuesdayRepeat(int repeat){
            return (repeat & S_REPEAT_TUESDAY) > 0;
    }

    public static boolean isWednesdayRepeat(int repeat){
            return (repeat & S_REPEAT_WEDNESDAY) > 0;
    }
    public static boolean isThursdayRepeat(int repeat){
        return (repeat & S_REPEAT_THURSDAY) > 0;
    }

    public static boolean isFridayRepeat(int repeat){
            return (repeat & S_REPEAT_FRIDAY) > 0;
    }

    public static String getRepeatDesc(Context context, int repeat){
        // Bit 7 is forced on so the equality checks below match whether or not the switch was set.
        // For example, Monday to Friday without the switch is 62, which becomes 190 and hits the
        // workday case.
        repeat |= S_REPEAT_NO;
        if(repeat == S_REPEAT_NO){
                return context.getString(R.string.str_hd_alarm_repeat_no);
            } else if(repeat == S_REPEAT_EVERYDAY){
               return context.getString(R.string.str_hd_alarm_repeat_everyday);
            } else if(repeat == S_REPEAT_WEEKEND){
                return context.getString(R.string.str_hd_alarm_repeat_weekend);
            } else if(repeat == S_REPEAT_WORKDAY){
                return context.getString(R.string.str_hd_alarm_repeat_workday);
            } else {
                String commoms = context.getString(R.string.str_hd_common_comma);
                StringBuilder builder = new StringBuilder();
                int startInt = 1;
                // Walks bits 6 down to 0, so days are listed Sunday first and Saturday last. For
                // example, 40 (Monday and Wednesday) gives the Monday string, the comma string,
                // then the Wednesday string.
                for(int i= 6 ; i >= 0; i--){
                        int step = (startInt << i);
                        if((step & repeat) > 0){
                                // The separator is added before every day except the first, so it
                                // never leads the text.
                                if(builder.length() > 0){
                                        builder.append(commoms);
                                }
                                switch (i){
                                    case 0:
                                        builder.append(context.getString(R.string.str_hd_alarm_saturday));
                                        break;
                                    case 1:
                                        builder.append(context.getString(R.string.str_hd_alarm_friday));
                                        break;
                                    case 2:
                                        builder.append(context.getString(R.string.str_hd_alarm_thursday));
                                        break;
                                    case 3:
                                        builder.append(context.getString(R.string.str_hd_alarm_wednesday));
                                        break;
                                    case 4:
                                        builder.append(context.getString(R.string.str_hd_alarm_tuesday));
                                        break;
                                    case 5:
                                        builder.append(context.getString(R.string.str_hd_alarm_monday));
                                        break;
                                    case 6:
                                        builder.append(context.getString(R.string.str_hd_alarm_sunday));
                                        break;
                                    default:
                                        break;
                                }
                        }
                }
                String desc = builder.toString();
                return desc.endsWith(commoms) ? desc.substring(0, desc.length() - 1) : desc;
            }
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasDivider() {
        return hasDivider;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }
}
