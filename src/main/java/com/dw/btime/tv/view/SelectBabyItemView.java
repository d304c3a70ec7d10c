/*
 * Row view that shows a baby's name, an age or pregnancy line, a guardian mark and an avatar, and
 * that also acts as the image-load target for that avatar. Child views are looked up only when
 * inflation finishes, so the setters must be called after that point. setInfo picks between a
 * pregnancy countdown and a birthday text. The birthday path also sets the highlighted flag, which
 * then decides the text color. Image results arrive either through the inner target from
 * getHeadImageView or through this view's own ITarget methods, and both paths end in setHeadIcon.
 */
package com.dw.btime.tv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.tv.item.TvBabySelectItem;
import com.dw.btime.view.BabyUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Calendar;
import java.util.Date;

public class SelectBabyItemView extends RelativeLayout implements ITarget<Drawable> {

    private Context context;
    private int primaryColor;
    private int assistColor;

    /**
     * Written by getBirthdayText as a side effect; setInfo clears it before each bind and reads it
     * afterwards to choose the info color.
     */
    private boolean highlighted = false;
    private ImageView headIconView;
    private TextView nameView;
    private TextView infoView;
    private ImageView guardianView;
    private ImageView bottomLineMarginView;

    public SelectBabyItemView(Context context) {
        super(context);
        init(context);
    }

    public SelectBabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectBabyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Both colors are resolved once at construction and reused on every bind.
        this.primaryColor = context.getResources().getColor(R.color.text_Y1);
        this.assistColor = this.context.getResources().getColor(R.color.text_assist);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation; until then these fields are null.
        this.headIconView = (ImageView) findViewById(R.id.iv_headicon);
        this.nameView = (TextView) findViewById(R.id.tv_name);
        this.infoView = (TextView) findViewById(R.id.tv_info);
        this.guardianView = (ImageView) findViewById(R.id.iv_guardian);
        this.bottomLineMarginView = (ImageView) findViewById(R.id.iv_bottom_line_margin);
    }

    public ITarget<Drawable> getHeadImageView() {
        return headImageTarget;
    }

    /**
     * Forwards a load result to setHeadIcon, where a null drawable shows the default avatar.
     */
    private ITarget<Drawable> headImageTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int requestCode) {
            applyHeadIcon(drawable, requestCode);
        }

        public void applyHeadIcon(Drawable drawable, int requestCode) {
            SelectBabyItemView.this.setHeadIcon(drawable);
        }
    };

    public void setBottomLineStyle(boolean isBottom){
        if (isBottom) {
            bottomLineMarginView.setVisibility(GONE);
        } else {
            bottomLineMarginView.setVisibility(VISIBLE);
        }
    }

    public void setInfo(TvBabySelectItem item) {
        if (item != null) {
            // Cleared first so a highlight from the previously bound item cannot carry over to
            // this row.
            highlighted = false;

            nameView.setText(item.nickName);
            String infoText = "";
            // Pregnancy is decided from babyId alone, and pregnancy rows always use the assist
            // color.
            if (BabyDataUtils.isPregnancy(item.babyId)) {
                infoText = getPregnancyText(item.birthday);
                infoView.setTextColor(assistColor);
            } else {
                infoText = getBirthdayText(item.birthday);
                // highlighted was just set inside getBirthdayText, so only the first-day,
                // lunar-birthday and birthday texts get the primary color.
                if (highlighted) {
                    infoView.setTextColor(primaryColor);
                } else {
                    infoView.setTextColor(assistColor);
                }
            }
            infoView.setText(infoText);
            // Only a right value of 1 shows the guardian icon; INVISIBLE keeps its space, so the
            // row layout does not shift.
            if (item.right == 1) {
                guardianView.setVisibility(VISIBLE);
            } else {
                guardianView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setHeadIcon(Drawable drawable) {
        if (drawable != null) {
            headIconView.setImageDrawable(drawable);
        } else {
            headIconView.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    private String getPregnancyText(Date birthday) {
        // Both dates are moved to midnight before subtracting, so a due date ten days ahead gives
        // 10 × 86,400,000 ms and days = 10.
        long birth = ConfigDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        long cur = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int days = (int) ((birth - cur) / (1000 * 60 * 60 * 24));
        return BabyUtils.getPregTimeStr(days);
    }

    private String getBirthdayText(Date birthday) {
        long dateTime = ConfigDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTimeInMillis(dateTime);

        long curTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int birthYear = birthdayCalendar.get(Calendar.YEAR);
        int birthMonth = birthdayCalendar.get(Calendar.MONTH) + 1;
        int birthDay = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(curTime);
        int curYear = curCalendar.get(Calendar.YEAR);
        int curMonth = curCalendar.get(Calendar.MONTH) + 1;
        int curDay = curCalendar.get(Calendar.DAY_OF_MONTH);
        if (birthdayCalendar.getTimeInMillis() > curCalendar.getTimeInMillis()) { //预产期情况
            return ConfigDateUtils.getDueDateString(context, birthday, null, false, false);
        } else {
            // These raw per-field differences can be negative; they are normalized only in the
            // final branch below.
            int dayDiff = curCalendar.get(Calendar.DAY_OF_MONTH) - birthdayCalendar.get(Calendar.DAY_OF_MONTH);
            int monthDiff = curCalendar.get(Calendar.MONTH) - birthdayCalendar.get(Calendar.MONTH);
            int yearDiff = curCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
            // The checks run in this order and the first match wins. Only these three branches set
            // highlighted to true.
            if (ConfigDateUtils.isFirstDay(yearDiff, monthDiff, dayDiff)) {
                highlighted = true;
                return context.getResources().getString(R.string.str_babylist_item_birthday_2);
            } else if (ConfigDateUtils.getLunarBirthday(birthYear, birthMonth, birthDay, curYear, curMonth, curDay) > 0) {
                highlighted = true;
                return getResources().getString(R.string.str_babylist_item_birthday_4);
            } else if (ConfigDateUtils.isBirth(dayDiff, monthDiff)) {
                highlighted = true;
                if (dayDiff == 0) {
                    // With dayDiff zero the text carries the year count alone. Otherwise the
                    // absolute day offset picks the plural form and fills the text together with
                    // the year count.
                    return context.getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(yearDiff));
                } else {
                    return context.getResources().getQuantityString(R.plurals.str_babylist_item_birthday, ConfigCommonUtils.checkPlurals(Math.abs(dayDiff)), Math.abs(dayDiff), yearDiff);
                }
            } else {
                int diffDays;
                int months;
                // diffDays is assigned inside this condition and reused by the later checks. A
                // count of 31 shows the 30-days label and a count of 100 the hundred-days label.
                if ((diffDays = ConfigDateUtils.calculateDay(birthday, new Date())) == 31) {
                    highlighted = false;
                    return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babyinfo_30days));
                } else if (diffDays == 100) {
                    highlighted = false;
                    return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_timelinestatis_days100));
                } else if ((months = ConfigDateUtils.getFullMonths(birthday, new Date())) > 0) {
                    highlighted = false;
                    return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babylist_item_full_month, months));
                } else if (diffDays < 100) {
                    highlighted = false;
                    return getResources().getQuantityString(R.plurals.growth_age_di_days, diffDays, diffDays);
                } else {
                    // Borrows a month when today's day of month is before the birth day. For
                    // example, born March 20 and today June 5 gives dayDiff -15 and monthDiff 3.
                    // Stepping back to May (31 days) then gives dayDiff 31 - 20 + 5 = 16 and
                    // monthDiff 2.
                    if (dayDiff < 0) {
                        monthDiff = monthDiff - 1;
                        curCalendar.add(Calendar.MONTH, -1);
                        if (curCalendar.getActualMaximum(Calendar.DATE) > birthdayCalendar.get(Calendar.DAY_OF_MONTH)) {
                            dayDiff = curCalendar.getActualMaximum(Calendar.DATE) - birthdayCalendar.get(Calendar.DAY_OF_MONTH)
                                    + curCalendar.get(Calendar.DAY_OF_MONTH);
                        } else {
                            // When the previous month is no longer than the birth day, the birth
                            // day is added instead. For example, born January 31 and today March
                            // 15 in a 28-day February gives -16 + 31 = 15.
                            dayDiff += birthdayCalendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    // Borrows a year when the month difference is negative. For example, born in
                    // October with today in March turns monthDiff -7 into 5 and lowers yearDiff by
                    // one; the modulo keeps the result within 0 to 11.
                    if (monthDiff < 0) {
                        yearDiff = yearDiff - 1;
                        monthDiff += 12;
                        monthDiff %= 12;
                    }

                    highlighted = false;
                    return ConfigDateUtils.getBabyAgeOver100Day(getContext(), dayDiff, monthDiff, yearDiff);
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        setHeadIcon(null);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        setHeadIcon(null);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        setHeadIcon(drawable);
    }
}
