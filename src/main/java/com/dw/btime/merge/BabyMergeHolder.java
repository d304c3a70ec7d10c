/*
 * Binds one row of the merge list, showing two babies side by side with name, age text, guardian
 * badge and avatar, and passes a merge-button tap on with both babies. setInfo takes the pair from
 * a MergeItem and stores it in fields that the click listener reads later, so a tap reports the
 * pair last stored. getAgeText compares a birthday with today and picks a due-date, birthday,
 * milestone, day, month or year phrase. Avatars arrive from the image loader through the two
 * targets returned by getFirstThumb and getSecondThumb.
 */
package com.dw.btime.merge;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Calendar;
import java.util.Date;

public class BabyMergeHolder extends BaseRecyclerHolder {
    private TextView nameText1;
    private TextView nameText2;
    private TextView ageText1;
    private TextView ageText2;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView guardianIcon1;
    private ImageView guardianIcon2;
    private TextView mergeButton;
    private BabyItem babyItem1;
    private BabyItem babyItem2;

    public BabyMergeHolder(View itemView) {
        super(itemView);
        guardianIcon1 = itemView.findViewById(R.id.iv_guardian_1);
        guardianIcon2 = itemView.findViewById(R.id.iv_guardian_2);
        avatar1 = itemView.findViewById(R.id.merge_avatar_1);
        avatar2 = itemView.findViewById(R.id.merge_avatar_2);
        ageText1 = itemView.findViewById(R.id.tv_baby_age_1);
        ageText2 = itemView.findViewById(R.id.tv_baby_age_2);
        nameText1 = itemView.findViewById(R.id.tv_baby_name_1);
        nameText2 = itemView.findViewById(R.id.tv_baby_name_2);
        mergeButton = itemView.findViewById(R.id.tv_merge_btn);
    }

    public void setInfo(MergeItem item) {
        if (item == null) {
            return;
        }
        babyItem1 = item.mBabyItem1;
        babyItem2 = item.mBabyItem2;
        // The fields above are already overwritten at this point, but if either baby is missing
        // the views keep whatever an earlier bind left.
        if (null == babyItem1 || null == babyItem2) {
            return;
        }
        String nickName1 = babyItem1.nickName;
        String nickName2 = babyItem2.nickName;
        // An empty nickname clears the text view's current content.
        BTViewUtils.setTextView(nameText1, nickName1);
        BTViewUtils.setTextView(nameText2, nickName2);
        // showcount is always passed as true here, so any unborn baby gets a count suffix, and
        // later branches add it for non-parent items.
        String ageText1 = getAgeText(babyItem1.birthday, babyItem1.actiNum, babyItem1.isParent, true);
        String ageText2 = getAgeText(babyItem2.birthday, babyItem2.actiNum, babyItem2.isParent, true);
        this.ageText1.setText(ageText1);
        this.ageText2.setText(ageText2);
        // A right value of exactly 1 shows the guardian badge; any other value hides it.
        if (babyItem1.right == 1) {
            BTViewUtils.setViewVisible(guardianIcon1);
        } else {
            BTViewUtils.setViewInVisible(guardianIcon1);
        }
        if (babyItem2.right == 1) {
            BTViewUtils.setViewVisible(guardianIcon2);
        } else {
            BTViewUtils.setViewInVisible(guardianIcon2);
        }
    }

    /**
     * The listener reads babyItem1 and babyItem2 when the tap happens, so it can be set once and
     * still report the pair setInfo stored last; with a null listener, taps do nothing.
     */
    public void setMergeBabyListen(BabyMergeAdapter.MergeBabyListener mergeListener) {
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeListener != null) {
                    mergeListener.onMerge(babyItem1, babyItem2);
                }
            }
        });
    }

    /**
     * Returns the first phrase that matches, in this order: due date, born today, upcoming
     * birthday for non-parents, the 31- and 100-day milestones, full months, days under 100, then
     * year, month and day text. If nothing matches it returns an empty string.
     */
    private String getAgeText(Date birthday, int itemCount, boolean isParent, boolean showcount) {

        // Both ends pass through the same getCustomTimeInMillis call with zero arguments, so the
        // comparison and the field differences below treat them alike.
        long startTime = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);

        long endTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);

        int dayOfMonth, diffMonth, diffYear;

        if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            if (showcount) {
                return ConfigDateUtils.getDueDateString(getContext(), birthday, null, false, false) + getContext().getResources().getQuantityString(R.plurals.str_babylist_item_count, itemCount, itemCount);
            } else {
                return ConfigDateUtils.getDueDateString(getContext(), birthday, null, false, false);
            }
        }

        // These are raw field differences and may be negative; the birthday checks use them before
        // the borrowing below corrects them.
        dayOfMonth = endCalendar.get(Calendar.DAY_OF_MONTH)
                - startCalendar.get(Calendar.DAY_OF_MONTH);
        diffMonth = endCalendar.get(Calendar.MONTH)
                - startCalendar.get(Calendar.MONTH);
        diffYear = endCalendar.get(Calendar.YEAR)
                - startCalendar.get(Calendar.YEAR);
        // Start is not after end here, so neither diffYear nor a same-year diffMonth can be
        // negative; this is true only when all three are zero, meaning the birthday is today.
        if (isNotYetBorn(dayOfMonth, diffMonth, diffYear)) {
            return getContext().getResources().getString(R.string.str_babylist_item_birthday_2);
        }

        // A later year, the same month, and the birthday 0 to 7 days ahead: born on the 20th,
        // today the 15th, three years on gives dayOfMonth -5 and diffYear 3, so the phrase gets 5
        // and 3. A value of 0 is the birthday itself.
        if (isWithinLastWeek(dayOfMonth, diffMonth) && !isParent) {
            if (dayOfMonth == 0) {
                return getContext().getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(diffYear));
            } else {
                return getContext().getResources().getQuantityString(R.plurals.str_babylist_item_birthday, ConfigCommonUtils.checkPlurals(Math.abs(dayOfMonth)), Math.abs(dayOfMonth), diffYear);
            }
        }

        String sb = getItemCountText(itemCount, isParent, showcount);
        int diffDay = ConfigDateUtils.calculateDay(birthday, new Date());
        // Exactly 31 days maps to the 30-days label and exactly 100 to the 100-days label, both
        // wrapped in the info_4 format.
        if (diffDay == 31) {
            return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babyinfo_30days)) + sb;
        } else if (diffDay == 100) {
            return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_timelinestatis_days100)) + sb;
        }

        // A positive getFullMonths result takes priority over the year and month text below.
        int fullMonth = ConfigDateUtils.getFullMonths(birthday, new Date());
        if (fullMonth > 0) {
            return getResources().getString(R.string.str_babylist_item_info_4,
                    getResources().getString(R.string.str_babylist_item_full_month, fullMonth)) + sb;
        } else if (diffDay < 100) {
            return getResources().getQuantityString(R.plurals.growth_age_di_days, diffDay, diffDay) + sb;
        }

        // Borrow a month when today's day is before the birth day: born on the 25th, today the
        // 10th, with a previous month of 30 days, 30 - 25 + 10 gives 15. If the previous month is
        // no longer than the birth day, only today's day is kept.
        if (dayOfMonth < 0) {
            diffMonth--;
            int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            endCalendar.add(Calendar.MONTH, -1);
            if (endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) > startCalendar.get(Calendar.DAY_OF_MONTH)) {
                dayOfMonth = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - startCalendar.get(Calendar.DAY_OF_MONTH) + endDay;
            } else {
                dayOfMonth = endDay;
            }
        }

        // Borrow a year: birth month index 10 and today's index 2 give -8, which becomes 4 months
        // and one year fewer; a -12 left by the month borrow becomes 0.
        if (diffMonth < 0) {
            diffMonth += 12;
            diffMonth %= 12;
            diffYear -= 1;
        }
        if (diffYear > 0) {
            return formatYearMonthDay(dayOfMonth, diffMonth, diffYear, sb);
        } else {
            // Under a year with zero months, neither branch matches and the empty string is
            // returned.
            if (diffMonth > 0 && dayOfMonth > 0) {
                return getContext().getResources().getString(R.string.str_parent_task_birth5, diffMonth, dayOfMonth) + sb;
            } else if (diffMonth > 0 && dayOfMonth == 0) {
                return getContext().getResources().getString(R.string.str_babylist_item_info_3, diffMonth) + sb;
            }
        }
        return "";
    }

    /**
     * Under two years, age is given in total months, so 1 year 3 months 4 days becomes 15 months 4
     * days. From two years on, days are dropped when months exist, shown when months are zero, and
     * a whole-year phrase is used when both are zero.
     */
    private String formatYearMonthDay(int dayOfMonth, int diffMonth, int diffYear, String sb) {
        if (diffYear < 2) {
            if (dayOfMonth > 0) {
                return getContext().getResources().getString(R.string.str_parent_task_birth5,
                        diffMonth + diffYear * 12, dayOfMonth) + sb;
            } else {
                return getContext().getResources().getString(R.string.str_babylist_item_info_3,
                        diffMonth + diffYear * 12) + sb;
            }
        } else {
            if (diffMonth > 0) {
                return getContext().getResources().getString(R.string.str_babylist_item_info_9, diffYear, diffMonth) + sb;
            } else {
                if (dayOfMonth > 0) {
                    return getContext().getResources().getString(R.string.str_babylist_item_info_7, diffYear, dayOfMonth) + sb;
                } else {
                    return getContext().getResources().getString(R.string.str_timelinestatis_full_year, diffYear) + sb;
                }
            }
        }
    }

    private String getItemCountText(int itemCount, boolean isParent, boolean showCount) {
        String sb;
        if (!isParent && showCount) {
            sb = getResources().getQuantityString(R.plurals.str_babylist_item_count, itemCount, itemCount);
        } else {
            sb = "";
        }
        return sb;
    }

    /**
     * The loader passes the result as an Object; it is cast to Drawable for the first avatar, and
     * the id is ignored.
     */
    private SimpleITarget<Drawable> firstThumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object value, int id) {
            setResult((Drawable) value, id);
        }

        public void setResult(Drawable result, int loadFrom) {
            setFirstAvatar(result);
        }
    };

    private SimpleITarget<Drawable> secondThumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object value, int id) {
            setResult((Drawable) value, id);
        }

        public void setResult(Drawable result, int loadFrom) {
            setSecondAvatar(result);
        }
    };

    public ITarget<Drawable> getFirstThumb() {
        return firstThumbTarget;
    }

    public ITarget<Drawable> getSecondThumb() {
        return secondThumbTarget;
    }

    /**
     * A null result puts the default avatar back, so this view does not keep an image from an
     * earlier bind.
     */
    private void setFirstAvatar(Drawable thumb) {
        if (thumb != null) {
            avatar1.setImageDrawable(thumb);
        } else {
            avatar1.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    private void setSecondAvatar(Drawable thumb) {
        if (thumb != null) {
            avatar2.setImageDrawable(thumb);
        } else {
            avatar2.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    private boolean isWithinLastWeek(int dayOfMonth, int diffMonth) {
        return diffMonth == 0 && dayOfMonth <= 0 && dayOfMonth >= -7;
    }

    private boolean isNotYetBorn(int dayOfMonth, int diffMonth, int diffYear) {
        return diffYear < 0
                || (diffYear == 0 && diffMonth < 0)
                || (diffYear == 0 && diffMonth == 0 && dayOfMonth <= 0);
    }
}
