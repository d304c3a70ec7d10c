/*
 * Binds one baby row of the new-parent list. setInfo stores the NewPtBabyItem, picks a title from
 * the pregnancy flag and nickname, and shows or hides the separator, new-baby tip and unread
 * badge. It then writes one description line: the due-date age when pregnant, otherwise bindDesc,
 * which falls back to formatBirthday and formatAge to turn the birthday into an age text. A
 * non-empty forceContent replaces that line. The avatar loads asynchronously into avatarTarget,
 * and the overlay callback runs at the end of each bind, so it must be set before setInfo to see
 * that bind.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnNewParentLongClickListener;
import com.dw.btime.parent.item.NewPtBabyItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Calendar;
import java.util.Date;

public class NewParentBabyHolder extends BaseRecyclerHolder {
    /**
     * Item from the latest setInfo call. It is null until the first bind, and it is the value the
     * long-click listener receives.
     */
    private NewPtBabyItem babyItem;
    private ImageView thumbView;
    private MonitorTextView titleView;
    private TextView desView;
    private TextView newBabyTipView;
    private ImageView topLineView;
    private TextView redCountView;
    private View redPointView;
    private OnNewParentLongClickListener longClickListener;
    private OnOverlayCallback overlayCallback;

    public NewParentBabyHolder(View itemView) {
        super(itemView);
        // The listener field is read at press time, so a listener set after construction still
        // works. Returning true consumes the long press even when no listener is set.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(babyItem);
                }
                return true;
            }
        });
        thumbView = (ImageView) findViewById(R.id.baby_thumb);
        titleView = (MonitorTextView) findViewById(R.id.baby_title_tv);
        desView = (TextView) findViewById(R.id.baby_des_tv);
        newBabyTipView = (TextView) findViewById(R.id.new_baby_tip);
        redCountView = (TextView) findViewById(R.id.red_count_tv);
        redPointView = findViewById(R.id.red_point);
        topLineView = (ImageView) findViewById(R.id.top_line);
    }

    public void setInfo(NewPtBabyItem babyItem) {
        this.babyItem = babyItem;
        // Reset to the default avatar before the asynchronous load, so the row shows the default
        // until the result arrives instead of whatever image the view held before.
        thumbView.setImageResource(R.drawable.ic_default_avatar);
        // The pregnancy flag wins over the nickname; a non-pregnant item without a nickname gets
        // the plain title.
        if (babyItem.isPregnant) {
            titleView.setText(R.string.str_new_parent_pregnant_assist);
        } else {
            if (!TextUtils.isEmpty(babyItem.nickName)) {
                titleView.setBTText(getResources().getString(R.string.str_new_parent_assist_format, babyItem.nickName));
            } else {
                titleView.setText(R.string.str_new_parent_assist);
            }
        }

        // The first row hides its top separator line and every other row shows it.
        if (babyItem.first) {
            IdeaViewUtils.setViewGone(topLineView);
        } else {
            IdeaViewUtils.setViewVisible(topLineView);
        }

        // One notification setting is read on each bind. When it is closed, neither the new-baby
        // tip nor the count badge can show.
        boolean remindClose = ConfigUtils.isNotifyClosed("23");
        // A new baby shows only the tip, and both badges are hidden. The description is built the
        // same way as in the other branch.
        if (babyItem.newBaby) {
            if (remindClose) {
                IdeaViewUtils.setViewGone(newBabyTipView);
            } else {
                IdeaViewUtils.setViewVisible(newBabyTipView);
            }
            IdeaViewUtils.setViewGone(redCountView);
            IdeaViewUtils.setViewGone(redPointView);
            if (babyItem.isPregnant) {
                desView.setText(ConfigDateUtils.getPregBabyAge(getContext(), babyItem.edcTime));
            } else {
                bindDesc(babyItem);
            }
        } else {
            // For other babies the tip and red point are hidden. The count badge shows only when
            // the setting is open and remindCount is positive; for example, 3 shows "3", and 0 or
            // less hides it.
            IdeaViewUtils.setViewGone(newBabyTipView);
            IdeaViewUtils.setViewGone(redPointView);
            if (remindClose) {
                IdeaViewUtils.setViewGone(redCountView);
            } else {
                if (babyItem.remindCount > 0) {
                    IdeaViewUtils.setViewVisible(redCountView);
                    redCountView.setText(String.valueOf(babyItem.remindCount));
                } else {
                    IdeaViewUtils.setViewGone(redCountView);
                }
            }
            if (babyItem.isPregnant) {
                desView.setText(ConfigDateUtils.getPregBabyAge(getContext(), babyItem.edcTime));
            } else {
                bindDesc(babyItem);
            }
        }
        // Applied after both branches, so a non-empty forced text overrides the due-date or
        // bindDesc description.
        if (!TextUtils.isEmpty(babyItem.forceContent)) {
            desView.setText(babyItem.forceContent);
        }
        // The avatar item is given the thumb's pixel size before the load request is made.
        if (babyItem.avatarItem != null) {
            babyItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.newparent_baby_thumb_width);
            babyItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.newparent_baby_thumb_height);
        }
        ImageLoaderUtil.loadImage(getContext(), babyItem.avatarItem, avatarTarget);

        // Called last, so the callback sees this holder with every view already bound.
        if (overlayCallback != null) {
            overlayCallback.onOverlayCallback(this);
        }
    }

    /**
     * Image target for avatar loads. It is created with the holder and reused for every bind.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int errCode) {
            setAvatarDrawable(result, errCode);
        }

        private void setAvatarDrawable(Drawable drawable, int errCode) {
            if(thumbView != null){
                // A null result falls back to the default avatar rather than leaving the view as
                // it was.
                if(drawable == null){
                    thumbView.setImageResource(R.drawable.ic_default_avatar);
                }else{
                    thumbView.setImageDrawable(drawable);
                }
            }
        }
    };

    /**
     * Order of precedence: an unread-news count is used when non-null, with a "done" text for 0
     * and a formatted count otherwise. Next comes an uncompleted-task count, handled the same way.
     * The birthday text is used only when both are null.
     */
    private void bindDesc(NewPtBabyItem item) {
        if (item == null) {
            return;
        }
        if (item.unreadNews == null) {
            if (item.uncompletedTask == null) {
                desView.setText(formatBirthday(item.birthday, false));
            } else {
                int uncompletedTask = item.uncompletedTask;
                if (uncompletedTask == 0) {
                    // Babies for whom PTUtils.isOldThanThreeMonth returns true get the _six_mon
                    // string variants.
                    if (PTUtils.isOldThanThreeMonth(item.babyData)) {
                        desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_task_done_six_mon));
                    } else {
                        desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_task_done));
                    }
                } else {
                    if (PTUtils.isOldThanThreeMonth(item.babyData)) {
                        desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_task_format_six_mon, uncompletedTask));
                    } else {
                        desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_task_format, uncompletedTask));
                    }
                }
            }
        } else {
            int count = item.unreadNews;
            if (count == 0) {
                desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_key_point_done));
            } else {
                desView.setText(getResources().getString(R.string.str_parenting_mulite_baby_key_point_format, count));
            }
        }
    }
    /**
     * Returns a due-date text for a future birthday and an age text otherwise. The only call here
     * passes clicked as false, so the near-birthday branch is reachable. Both times go through
     * getCustomTimeInMillis with zero arguments before they are compared.
     */
    private String formatBirthday(final Date birthday, boolean clicked) {
        long birthTime = ConfigDateUtils.getCustomTimeInMillis(birthday,
                0, 0, 0, 0);
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTimeInMillis(birthTime);

        long todayTime = ConfigDateUtils.getCustomTimeInMillis(new Date(),
                0, 0, 0, 0);

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(todayTime);

        // A birth time after today is treated as the expected-date stage.
        if (birthCal.getTimeInMillis() > todayCal.getTimeInMillis()) {
            //放在edc阶段
            String edcString = ConfigDateUtils.getDueDateString(getContext(),
                    birthday, null, false, false);
            return edcString;
        } else {
            // These are raw field differences and may be negative. They are fixed later by the
            // borrow step and by formatAge.
            int day = todayCal.get(Calendar.DATE) - birthCal.get(Calendar.DATE);
            int month = todayCal.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
            int year = todayCal.get(Calendar.YEAR)
                    - birthCal.get(Calendar.YEAR);
            // Because birth is not after today, this matches a birth on today's date and returns
            // str_babylist_item_birthday_2.
            if (year < 0 || (year == 0 && month < 0)
                    || (year == 0 && month == 0 && day <= 0)) {
                String info = getContext().getResources().getString(R.string.str_babylist_item_birthday_2);
                return info;
            } else if (month == 0 && (day <= 0 && day >= -7) && !clicked) {
                if (day == 0) {
                    String info = getContext().getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(year));
                    return info;
                } else {
                    String info = getContext().getResources().getQuantityString(R.plurals.str_babylist_item_birthday, ConfigCommonUtils.checkPlurals(Math.abs(day)), Math.abs(day), year);
                    return info;
                }
            }
            //先处理按天的宝宝
            int days = ConfigDateUtils.calculateDay(birthday, new Date());
            // Exact day counts of 31 and 100 get milestone texts before any month count is tried.
            if (days == 31) {//30天
                return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babyinfo_30days));
            } else if (days == 100) {
                return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_timelinestatis_days100));
            } else {
                // Any whole month count takes priority over the day-based texts below.
                int months = ConfigDateUtils.getFullMonths(birthday, new Date());
                if (months > 0) {
                    return getResources().getString(R.string.str_babylist_item_info_4, getResources().getString(R.string.str_babylist_item_full_month, months));
                } else {
                    // Under 100 days, the age is shown as a day count using the day plural.
                    if (days < 100) {
                        return getResources().getQuantityString(R.plurals.growth_age_di_days, days, days);
                    }
                    // A negative day difference borrows a month. For example, if the birth day is
                    // the 20th, today is the 5th and the previous month has 30 days, then day = 30
                    // - 20 + 5 = 15.
                    if (day < 0) {
                        //借位，把月份-1
                        month -= 1;
                        todayCal.add(Calendar.MONTH, -1);

                        if (todayCal.getActualMaximum(Calendar.DATE) > birthCal
                                .get(Calendar.DATE)) {
                            day = todayCal.getActualMaximum(Calendar.DATE)
                                    - birthCal.get(Calendar.DATE)
                                    + todayCal.get(Calendar.DATE);
                        } else {
                            //对于结束日小于起始日且起始日为某月最大天数
                            day += birthCal.get(Calendar.DATE);
                        }
                    }
                    // month may still be negative here; formatAge normalises it.
                    return formatAge(day, month, year);
                }
            }
        }
    }

    /**
     * If month is negative, it borrows a year: month -2 with year 1 becomes month 10 with year 0.
     * Under two years the age is given in total months, plus days if any. From two years it is
     * given as years with months, otherwise years with days, otherwise full years. If both year
     * and month are zero, the initial value is returned.
     */
    private String formatAge(int day, int month, int year) {
        String age = "";
        int tmp;
        if (month < 0) {
            tmp = month + 12;
            month = tmp % 12;
            year -= 1;
        }
        if (year > 0) {//>=1岁

            // With year 1 and month 3, the month count is 15, with the day count added when it is
            // positive.
            if (year < 2) {//一岁到两岁
                if (day > 0) {
                    return getContext().getResources().getString(R.string.str_parent_task_birth5, month + year * 12, day);
                }
                age = getContext().getResources().getString(R.string.str_babylist_item_info_3, year * 12 + month);
            } else {//两岁以上
                if (month > 0) {
                    return getContext().getResources().getString(R.string.str_babylist_item_info_9, year, month);
                }
                if (day > 0) {
                    return getContext().getResources().getString(R.string.str_babylist_item_info_7, year, day);
                }
                return getContext().getResources().getString(R.string.str_timelinestatis_full_year, year);
            }

        } else if (month > 0) {//>=1个月

            if (day > 0) {
                return getContext().getResources().getString(R.string.str_parent_task_birth5, month, day);
            }
            age = getContext().getResources().getString(R.string.str_babylist_item_info_3, month);
        }
        return age;
    }

    public void setLongClickListener(OnNewParentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnOverlayCallback {
        void onOverlayCallback(NewParentBabyHolder holder);
    }

    public void setOnOverlayCallback(OnOverlayCallback overlayCallback) {
        this.overlayCallback = overlayCallback;
    }
}
