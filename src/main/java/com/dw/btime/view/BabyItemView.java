/*
 * A list row that shows either a baby or a class, filled in through one of the two setInfo
 * overloads, and also acting as an image-loading target for its head icon. The BabyItem path picks
 * pregnancy text, a short age or a detailed age built by getBabyAgeInfo. It then appends a task
 * count and lets forced content replace the result. The LitClassItem path shows student and
 * teacher counts instead. Two flags carry state between calls: isBirthdayToday is set while the
 * age is computed and read afterwards to choose the text color, and isLitClassMode decides which
 * default avatar setHeadIcon falls back to.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Calendar;
import java.util.Date;

public class BabyItemView extends RelativeLayout implements
        ITarget<Drawable> {

    private ImageView triangleView;
    private ImageView headIconView;
    private TextView nameView;
    private TextView infoView;
    private ImageView guardianView;
    private TextView taskCountView;
    private TextView babyTipView;
    private ImageView genderView;
    private TextView countView;
    private ImageView bottomLineView;
    private ImageView bottomLineMarginView;

    /**
     * Set by getBabyAgeInfo when a birthday case matches, and reset to false at the start of each
     * setInfo so a previously bound item cannot leave the highlight color behind.
     */
    private boolean isBirthdayToday = false;
    private Context context;
    private int primaryTextColor;
    private int assistTextColor;
    /**
     * True while a class is bound; setHeadIcon uses it to choose between the class and the baby
     * default avatar.
     */
    private boolean isLitClassMode = false;

    private View tipLayout;
    private ImageView multiSelectFlagView;

    public BabyItemView(Context context) {
        super(context);
        initColors(context);
    }

    public BabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public BabyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors(context);
    }

    /**
     * Keeps the context for the age helpers and caches the primary and assist text colors, which
     * updateInfoText picks between for each row.
     */
    private void initColors(Context context) {
        this.context = context;
        primaryTextColor = this.context.getResources().getColor(R.color.text_Y1);
        assistTextColor = this.context.getResources().getColor(R.color.text_assist);
    }

    @Override
    protected void onFinishInflate() {
        // These fields stay null until this runs, so setInfo, setBottomLineStyle and setHeadIcon
        // need the view inflated from a layout that contains all these IDs first.
        super.onFinishInflate();
        triangleView = (ImageView) findViewById(R.id.iv_triangle);
        headIconView = (ImageView) findViewById(R.id.iv_headicon);
        nameView = (TextView) findViewById(R.id.tv_name);
        infoView = (TextView) findViewById(R.id.tv_info);
        taskCountView = (TextView) findViewById(R.id.tv_task_count);
        babyTipView = (TextView) findViewById(R.id.tv_baby_tip);
        guardianView = (ImageView) findViewById(R.id.iv_guardian);
        genderView = (ImageView) findViewById(R.id.iv_gender);
        bottomLineView = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineMarginView = (ImageView) findViewById(R.id.iv_bottom_line_margin);
        tipLayout = findViewById(R.id.tip_layout);
        multiSelectFlagView = (ImageView) findViewById(R.id.multi_select_flag_iv);
        countView = (TextView) findViewById(R.id.tv_count);
    }

    /**
     * Exactly one of the two bottom lines is visible: the full-width one when the flag is true,
     * otherwise the inset one.
     */
    public void setBottomLineStyle(boolean showFullWidthLine) {
        if (showFullWidthLine) {
            bottomLineView.setVisibility(VISIBLE);
            bottomLineMarginView.setVisibility(GONE);
        } else {
            bottomLineView.setVisibility(GONE);
            bottomLineMarginView.setVisibility(VISIBLE);
        }
    }

    public void setInfo(BabyItem item, boolean isShowBabyAge, boolean showTaskCount,
                        boolean isSimple) {
        if (item != null) {
            // The completed-count label shows only when the item asks for it and the count is
            // positive; a count of 0 hides it just as the flag being off does.
            if (item.showCompletedCount) {
                if (item.completedCount > 0) {
                    countView.setText(getResources().getString(R.string.str_parenting_task_done_format, item.completedCount));
                    DWViewUtils.setViewVisible(countView);
                } else {
                    DWViewUtils.setViewGone(countView);
                }
            } else {
                DWViewUtils.setViewGone(countView);
            }

            // Multi-select mode swaps the tip area for the selection flag, whose selected state
            // then mirrors isBabySelected.
            if (item.isMultiSelectMode) {
                DWViewUtils.setViewGone(tipLayout);
                DWViewUtils.setViewVisible(multiSelectFlagView);
            } else {
                DWViewUtils.setViewGone(multiSelectFlagView);
                DWViewUtils.setViewVisible(tipLayout);
            }

            if (multiSelectFlagView != null) {
                multiSelectFlagView.setSelected(item.isBabySelected);
            }

            // Both flags are reset before updateInfoText so that the text color and the default
            // avatar depend only on this item; getBabyAgeInfo may set isBirthdayToday back to
            // true.
            isLitClassMode = false;
            setBackgroundResource(item.isSelected ? R.drawable.list_selector3 : R.drawable.list_selector2);
            isBirthdayToday = false;
            nameView.setText(item.nickName);
            updateInfoText(item, isShowBabyAge, showTaskCount, isSimple);

            // INVISIBLE rather than GONE keeps the icon's space in the row; only a right value of
            // 1 shows it.
            if (item.right == 1) {
                guardianView.setVisibility(View.VISIBLE);
            } else {
                guardianView.setVisibility(View.INVISIBLE);
            }

            if (item.applyState == -1) {
                triangleView.setVisibility(View.GONE);
            } else {
                triangleView.setVisibility(View.VISIBLE);
            }
            genderView.setVisibility(View.GONE);
            // This check runs after the guardian check and overrides it: simple mode hides both
            // the task count and the guardian icon, while otherwise the task count shows only for
            // a positive count.
            if (isSimple) {
                taskCountView.setVisibility(View.GONE);
                guardianView.setVisibility(View.GONE);
            } else if (item.taskCount > 0) {
                taskCountView.setVisibility(View.VISIBLE);
            } else {
                taskCountView.setVisibility(View.GONE);
            }

            // The tip shows when the item is new or its relationship is unfinished.
            if (item.isNew || item.isRelationshipUnfinished) {
                babyTipView.setVisibility(View.VISIBLE);
            } else {
                babyTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the secondary line from one of three sources. A pregnancy id gives pregnancy text and
     * simple mode gives a short age, both in the assist color. Otherwise the detailed age is used,
     * in the primary color only when getBabyAgeInfo flagged a birthday case. The color check must
     * follow that call because the flag is set inside it.
     */
    private void updateInfoText(BabyItem item, boolean isShowBabyAge
            , boolean showTaskCount, boolean isSimple) {
        if (item == null) {
            return;
        }
        String info = "";
        if (BabyDataUtils.isPregnancy(item.babyId)) {
            info = getPregnancyInfo(item.birthday, item.actiNum, isShowBabyAge);
            infoView.setTextColor(assistTextColor);
        } else {
            if (isSimple) {
                info = ConfigDateUtils.getBabyAge(context, item.birthday);
                infoView.setTextColor(assistTextColor);
            } else {
                info = getBabyAgeInfo(item.birthday, item.actiNum, item.isParent,
                        isShowBabyAge);
                if (isBirthdayToday) {
                    infoView.setTextColor(primaryTextColor);
                } else {
                    infoView.setTextColor(assistTextColor);
                }
            }
        }

        // Task text is joined to the age text with a single space, or stands alone when there is
        // no age text; for example, age "A" and task "T" give "A T".
        final String taskCountText = (showTaskCount ? getTaskCountText(item, isSimple)
                : "");
        if (!TextUtils.isEmpty(taskCountText)) {
            if (!TextUtils.isEmpty(info)) {
                info = info + " " + taskCountText;
            } else {
                info = taskCountText;
            }
        }

        // A non-empty forceContent replaces everything built above, the task count included, but
        // the color chosen earlier is kept.
        if (!TextUtils.isEmpty(item.forceContent)) {
            info = item.forceContent;
        }

        infoView.setText(info);
    }

    /**
     * Binds a class row. It sets isLitClassMode so that a later null head icon falls back to the
     * class avatar, and it always hides the multi-select flag.
     */
    public void setInfo(LitClassItem item) {
        if (item != null) {
            DWViewUtils.setViewGone(multiSelectFlagView);
            DWViewUtils.setViewVisible(tipLayout);
            String info = "";
            isLitClassMode = true;
            setBackgroundResource(item.isSelected ? R.drawable.list_selector3 : R.drawable.list_selector2);
            isBirthdayToday = false;
            nameView.setText(item.name);
            // The format depends on which counts are positive: both, students only, or teachers
            // only; with neither, the info line is empty.
            if (item.studentNum > 0) {
                if (item.teacherNum > 0) {
                    info = getResources().getString(R.string.str_lit_class_item_info_format,
                            item.studentNum, item.teacherNum);
                } else {
                    info = getResources().getString(R.string.str_lit_class_item_info_format_no_teacher,
                            item.studentNum);
                }
            } else if (item.teacherNum > 0) {
                info = getResources().getString(R.string.str_lit_class_item_info_format_no_baby,
                        item.teacherNum);
            }

            // Unlike the baby path, right values 1 and 2 both show the guardian icon.
            if (item.right == 1
                    || item.right == 2) {
                guardianView.setVisibility(View.VISIBLE);
            } else {
                guardianView.setVisibility(View.INVISIBLE);
            }

            infoView.setText(info);
            triangleView.setVisibility(View.VISIBLE);
            genderView.setVisibility(View.GONE);
            taskCountView.setVisibility(View.GONE);
            if (item.isNew) {
                babyTipView.setVisibility(View.VISIBLE);
            } else {
                babyTipView.setVisibility(View.GONE);
            }
        }
    }

    public ITarget<Drawable> getHeadImageView() {
        return headImageTarget;
    }

    /**
     * A separate target for callers that load the head icon through getHeadImageView. It casts the
     * untyped result to Drawable and forwards it to setHeadIcon, so a null result shows the
     * default avatar.
     */
    ITarget<Drawable> headImageTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object result, int requestId) {
            Drawable resource = (Drawable) result;
            applyHeadDrawable(resource, requestId);
        }

        public void applyHeadDrawable(Drawable resource, int requestId) {
            setHeadIcon(resource);
        }
    };

    /**
     * A null drawable falls back to the default avatar chosen by whichever setInfo overload ran
     * last.
     */
    public void setHeadIcon(Drawable d) {
        if (d != null) {
            headIconView.setImageDrawable(d);
        } else {
            headIconView.setImageResource(isLitClassMode
                    ? R.drawable.ic_lit_class_default_avatar
                    : R.drawable.ic_default_avatar);
        }
    }

    /**
     * Days left are the due date minus today, both normalized with zero time fields, divided by
     * the milliseconds in a day and truncated to int. A due date 10 days ahead gives 10; a past
     * one gives a negative value. The activity count is appended only when isShowBabyAge is true.
     */
    private String getPregnancyInfo(Date birthday, int actiNum, boolean isShowBabyAge) {
        String actiText = "";
        if (isShowBabyAge) {
            actiText = getResources().getQuantityString(
                    R.plurals.str_babylist_item_count, actiNum, actiNum);
        }

        final long nowDate = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        final long birthDate = ConfigDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        final int diff = (int) ((birthDate - nowDate) / (24 * 60 * 60 * 1000L));
        String pregText = BabyUtils.getPregTimeStr(diff);

        if (!TextUtils.isEmpty(actiText)) {
            pregText += actiText;
        }

        return pregText;

    }

    /**
     * Returns the detailed age text and sets isBirthdayToday. The checks run in order: a future
     * birthday gives due-date text; then the first day, a lunar birthday and, for non-parents, a
     * solar birthday each return highlighted text; then day 31, day 100, full months and counts
     * under 100 days; only after those comes a year, month and day breakdown. Any case that
     * matches none of these returns an empty string.
     */
    private String getBabyAgeInfo(Date date, int actiNum, boolean isParent
            , boolean isShowBabyAge) {
        final long now = ConfigDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(now);

        final long nowDate = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(nowDate);

        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);

        // A birthday after today is shown as a due date. Here the activity count is appended
        // whenever isShowBabyAge is true, whatever isParent is, unlike getActiCountText.
        if (selected.getTimeInMillis() > todayCalendar.getTimeInMillis()) {
            if (isShowBabyAge) {
                return (ConfigDateUtils.getDueDateString(context, date, null, false, false)
                        + context.getResources().getQuantityString(R.plurals.str_babylist_item_count, actiNum,
                        actiNum));
            }
            return ConfigDateUtils.getDueDateString(context, date, null, false, false);
        }

        // These raw field differences may be negative; the borrowing steps further down normalize
        // them.
        int dayOff = todayCalendar.get(Calendar.DATE) - selected.get(Calendar.DATE);
        int monthOff = todayCalendar.get(Calendar.MONTH) - selected.get(Calendar.MONTH);
        int yearOff = todayCalendar.get(Calendar.YEAR) - selected.get(Calendar.YEAR);

        // Each birthday branch sets isBirthdayToday before returning so that updateInfoText picks
        // the primary color.
        if (ConfigDateUtils.isFirstDay(yearOff, monthOff, dayOff)) {
            isBirthdayToday = true;
            return context.getResources().getString(R.string.str_babylist_item_birthday_2);
        } else if (ConfigDateUtils.getLunarBirthday(year, month, day, todayYear, todayMonth,
                todayDay) > 0) {
            //农历满岁
            isBirthdayToday = true;
            return getResources().getString(R.string.str_babylist_item_birthday_4);
        } else if (ConfigDateUtils.isBirth(dayOff, monthOff)
                && !isParent) {
            isBirthdayToday = true;
            // A dayOff of 0 shows the age in years; a nonzero offset shows how many days away,
            // using its absolute value for the plural.
            if (dayOff == 0) {
                return context.getResources().getString(R.string.str_babylist_item_birthday_1
                        , String.valueOf(yearOff));
            } else {
                return context.getResources().getQuantityString(R.plurals.str_babylist_item_birthday,
                        ConfigCommonUtils.checkPlurals(Math.abs(dayOff)), Math.abs(dayOff),
                        yearOff);
            }
        }
        // Cleared for all the non-birthday paths below.
        isBirthdayToday = false;

        String actiCountStr = getActiCountText(actiNum, isParent, isShowBabyAge);
        int diffDate = ConfigDateUtils.calculateDay(date, new Date());

        // calculateDay values of exactly 31 and 100 get fixed milestone labels before the month
        // check runs.
        if (diffDate == 31) {
            String month30ago = getResources().getString(R.string.str_babyinfo_30days);
            return (getResources().getString(R.string.str_babylist_item_info_4, month30ago) +
                    actiCountStr);
        } else if (diffDate == 100) {
            String day100ago = getResources().getString(R.string.str_timelinestatis_days100);
            return (getResources().getString(R.string.str_babylist_item_info_4, day100ago) +
                    actiCountStr);
        }
        int fullMonth = ConfigDateUtils.getFullMonths(date, new Date());

        // Any positive full-month count returns here, so the breakdown below is reached only when
        // getFullMonths is not positive and diffDate is above 100.
        if (fullMonth > 0) {
            String text = getResources().getString(R.string.str_babylist_item_full_month, fullMonth);
            return getResources().getString(R.string.str_babylist_item_info_4, text)
                    + actiCountStr;
        } else if (diffDate < 100) {
            return (getResources().getQuantityString(
                    R.plurals.growth_age_di_days, diffDate, diffDate) + actiCountStr);
        }

        // A negative day difference borrows the length of the previous month. For example, born on
        // the 20th, today the 5th, and a previous month of 30 days: dayOff becomes 30 - 20 + 5 =
        // 15 and monthOff drops by one. If the birth day is not below that month's length, dayOff
        // simply becomes today's day.
        if (dayOff < 0) {
            monthOff--;
            todayCalendar.add(Calendar.MONTH, -1);
            if (todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) > selected.get(Calendar
                    .DAY_OF_MONTH)) {
                dayOff = todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - selected.get(
                        Calendar.DAY_OF_MONTH) + todayCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                dayOff += selected.get(Calendar.DAY_OF_MONTH);
            }
        }
        // A negative month difference borrows a year. Born 20 December, today 5 January three
        // years later: yearOff is 3, and monthOff of -11 drops to -12 after the day borrow (dayOff
        // 31 - 20 + 5 = 16). Here it becomes 0 and yearOff becomes 2, giving 2 years 16 days.
        if (monthOff < 0) {
            monthOff = monthOff + 12;
            monthOff = monthOff % 12;
            yearOff--;
        }

        if (yearOff > 0) {
            return getAgeText(dayOff, monthOff, yearOff, actiCountStr);
        }
        // Under a year, only a positive month count produces text; a zero month count ends in an
        // empty string.
        if (monthOff > 0 && dayOff > 0) {
            return (context.getResources().getString(R.string.str_parent_task_birth5
                    , monthOff, dayOff) + actiCountStr);
        } else if (monthOff > 0 && dayOff == 0) {
            return (context.getResources().getString(R.string.str_babylist_item_info_3
                    , monthOff) + actiCountStr);
        }
        return "";
    }

    // In simple mode a negative task count is reset to zero on the item itself
    private String getTaskCountText(BabyItem item, boolean isSimple) {
        // Simple mode returns text even for a count of zero; otherwise only a positive count
        // returns text.
        if (isSimple) {
            if (item.taskCount < 0) {
                item.taskCount = 0;
            }
            return getResources().getQuantityString(R.plurals.str_parent_task_count_completed,
                    item.taskCount, item.taskCount);
        } else {
            if (item.taskCount > 0) {
                return getResources().getQuantityString(R.plurals.str_parent_task_count_completed,
                        item.taskCount, item.taskCount);
            }
        }
        return "";
    }

    private String getActiCountText(int actiNum, boolean isParent
            , boolean isShowBabyAge) {
        // Empty unless the item is not a parent and isShowBabyAge is true, so callers can append
        // it in every case.
        return (!isParent && isShowBabyAge) ? getResources().getQuantityString(
                R.plurals.str_babylist_item_count, actiNum, actiNum) : "";
    }

    /**
     * Called only with yearOff above 0, so the first branch is exactly one year folded into
     * months: 1 year 3 months 4 days reads as 15 months 4 days. From two years on, months are
     * shown when positive, otherwise days when positive, otherwise full years.
     */
    private String getAgeText(int dayOff, int monthOff, int yearOff, String actiCountStr) {
        if (yearOff <= 1) {
            if (dayOff > 0) {
                return (context.getResources().getString(R.string.str_parent_task_birth5,
                        monthOff + yearOff * 12, dayOff) + actiCountStr);
            }
            return (context.getResources().getString(R.string.str_babylist_item_info_3,
                    monthOff + yearOff * 12) + actiCountStr);
        } else {
            if (monthOff > 0) {
                return (context.getResources().getString(R.string.str_babylist_item_info_9,
                        yearOff, monthOff) + actiCountStr);
            } else {
                if (dayOff > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_7
                            , yearOff, dayOff) + actiCountStr;
                }
                return context.getResources().getString(R.string.str_timelinestatis_full_year
                        , yearOff) + actiCountStr;
            }
        }
    }

    /**
     * The placeholder and error drawables are ignored; both cases show the default avatar through
     * a null head icon.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {
        setHeadIcon(null);
    }

    @Override
    public void loadError(Drawable error, int requestId) {
        setHeadIcon(null);
    }

    @Override
    public void loadResult(Drawable result, int requestId) {
        setHeadIcon(result);
    }
}
