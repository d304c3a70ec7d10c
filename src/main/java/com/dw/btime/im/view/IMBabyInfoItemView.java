/*
 * A row that shows a baby's avatar, name, and either a pregnancy-week text or an age text. setInfo
 * chooses between them by whether BabyDataUtils treats the id as a pregnancy. It then turns the
 * date into text from whole-day or calendar-field differences. Views are bound in onFinishInflate,
 * so setInfo and setAvatar rely on inflation having happened. As an image-loader target, the
 * placeholder, error and result callbacks all go to setAvatar.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.Calendar;
import java.util.Date;

public class IMBabyInfoItemView extends RelativeLayout implements ITarget<Drawable> {

    private TextView nameView;
    private TextView birthView;
    private ImageView avatarView;

    public IMBabyInfoItemView(Context context) {
        super(context);
    }

    public IMBabyInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBabyInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.iv_headicon);
        nameView = findViewById(R.id.name_tv);
        birthView = findViewById(R.id.birth_tv);
    }

    /**
     * A null item leaves every view unchanged; an empty name or empty date text clears that view
     * to an empty string.
     */
    public void setInfo(IMBabyItem item) {
        if (item == null) {
            return;
        } else {
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setText(item.name);
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                nameView.setText("");
            }
            String birth = null;
            if (BabyDataUtils.isPregnancy(item.bid)) {
                birth = getPregnancyText(item.babyBirth);
            } else {
                birth = getBabyAgeText(item.babyBirth);
            }
            if (!TextUtils.isEmpty(birth)) {
                birthView.setText(birth);
            } else {
                birthView.setText("");
            }
        }
    }

    /**
     * Treats the date as a due date and counts whole days from today to it. From 279 days ahead
     * through 14 days past it gives week text; further ahead or further past it gives the fixed
     * due-time string.
     */
    private String getPregnancyText(Date birth) {
        if (birth == null) {
            return "";
        }
        long babyBirth = DateUtils.getCustomTimeInMillis(birth, 0, 0, 0, 0);
        long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        // Both times were first passed through DateUtils.getCustomTimeInMillis with zero time
        // fields; 86400000 ms is one day, and the integer division truncates toward zero.
        int days = (int) ((babyBirth - today) / 86400000L);
        if (days >= 0) {
            if (days >= 280) {
                return getResources().getString(R.string.str_baby_due_time);
            } else {
                return getPregnancyWeekText(days);
            }
        } else {
            if (days < -14) {
                return getResources().getString(R.string.str_baby_due_time);
            } else {
                return getPregnancyWeekText(days);
            }
        }
    }

    /**
     * 获取孕周文案
     */
    private String getPregnancyWeekText(int days) {
        // days is the distance to the due date, so 280 − days counts up. For example, 100 gives
        // 180 = 25 weeks 5 days (format5), 0 gives 40 weeks exactly (format6), and 276 gives 4,
        // below one week, so format9 shows 4 days.
        int gestationDays = 280 - days;
        int pgntWeeks = gestationDays / 7;
        int left = gestationDays % 7;
        if (pgntWeeks > 0) {
            if (left == 0) {
                return getResources().getString(R.string.str_pgnt_format6, pgntWeeks);
            } else {
                return getResources().getString(R.string.str_pgnt_format5,
                        pgntWeeks, left);
            }
        } else {
            return getResources().getString(R.string.str_pgnt_format9, left);
        }
    }

    /**
     * Below 100 days by ConfigDateUtils.calculateDay, it returns a plain plural day count.
     * Otherwise it subtracts the day, month and year fields with borrowing and picks a format by
     * the number of full years. A null date returns null, which setInfo shows as empty.
     */
    private String getBabyAgeText(Date birth) {
        if (birth == null) {
            return null;
        }
        long birthTime = DateUtils.getCustomTimeInMillis(birth, 0, 0, 0, 0);
        Calendar calBirth = Calendar.getInstance();
        calBirth.setTimeInMillis(birthTime);
        long now = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(now);
        int day = calNow.get(Calendar.DAY_OF_MONTH) - calBirth.get(Calendar.DAY_OF_MONTH);
        int month = calNow.get(Calendar.MONTH) - calBirth.get(Calendar.MONTH);
        int year = calNow.get(Calendar.YEAR) - calBirth.get(Calendar.YEAR);
        int days = ConfigDateUtils.calculateDay(birth, new Date());
        if (days < 100) {
            return getResources().getQuantityString(R.plurals.str_babylist_item_info_5,
                    days, days);
        }
        // Borrows a month when today's day of month is before the birth day. For example, born Jan
        // 20 and today May 5: day is −15 and month becomes 3. April has 30 days, so day = 30 − 20
        // + 5 = 15.
        if (day < 0) {
            month -= 1;
            calNow.add(Calendar.MONTH, -1);
            if (calNow.getActualMaximum(Calendar.DAY_OF_MONTH) > calBirth.get(Calendar.DAY_OF_MONTH)) {
                day = calNow.getActualMaximum(Calendar.DAY_OF_MONTH) - calBirth.get(Calendar.DAY_OF_MONTH) + calNow.get(Calendar.DAY_OF_MONTH);
            } else {
                // The previous month is no longer than the birth day, for example born on the 31st
                // with a 30-day previous month. Since day was today minus the birth day, it
                // becomes today's day of month.
                day += calBirth.get(Calendar.DAY_OF_MONTH);
            }
        }
        // Borrows a year. For example, born Nov 10 2022 and today Mar 10 2024: month = 2 − 10 =
        // −8, which becomes 4, and year becomes 1.
        if (month < 0) {
            month = month + 12;
            month = month % 12;
            year -= 1;
        }
        // One full year is shown as total months; year 1 with month 4 gives 16 months.
        if (year > 0) {
            if (year < 2) {
                if (day > 0) {
                    return getResources().getString(R.string.str_babylist_item_info_1,
                            month + year * 12, day);
                } else {
                    return getResources().getString(R.string.str_babylist_item_info_3,
                            month + year * 12);
                }
            } else {
                if (month > 0) {
                    return getResources().getString(R.string.str_babylist_item_info,
                            year, month);
                } else {
                    if (day > 0) {
                        return getResources().getString(R.string.str_babylist_item_info_7,
                                year, day);
                    } else {
                        return getResources().getString(R.string.str_babylist_item_info_6,
                                year);
                    }
                }
            }
        } else {
            // Under a year, a month count of zero yields null, so the birth text is cleared.
            if ((month > 0) && (day > 0)) {
                return getResources().getString(R.string.str_babylist_item_info_1,
                        month, day);
            } else {
                if ((month > 0) && (day == 0)) {
                    return getResources().getString(R.string.str_babylist_item_info_3,
                            month);
                } else {
                    return null;
                }
            }
        }

    }

    /**
     * Does nothing until onFinishInflate has bound avatarView; a null drawable shows the default
     * avatar.
     */
    public void setAvatar(Drawable avatar) {
        if (avatarView == null)
            return;
        if (avatar == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageDrawable(avatar);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int state) {
        loadResult(null, state);
    }

    @Override
    public void loadError(Drawable errorDrawable, int state) {
        loadResult(null, state);
    }

    @Override
    public void loadResult(Drawable result, int state) {
        setAvatar(result);
    }
}
