/*
 * A header card for adding an activity: it shows today's date in three parts, the baby's age text
 * and an ad picture. It implements the image loader's ITarget, so a loaded drawable arrives
 * through loadResult and goes to setAdPic, and a placeholder or an error both clear the picture to
 * transparent. The fields are filled in onFinishInflate. setDate, setAge and setAdPic do not check
 * their views for null, so they must run only after inflation.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.core.imageloader.request.target.ITarget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddActGGView extends RelativeLayout implements ITarget<Drawable> {
    /**
     * setAge reads gapPx and adImageWidth to decide whether the age text fits beside the ad image
     * on one screen row.
     */
    int gapPx;
    int adImageWidth;
    int adImageHeight;
    private ImageView adPicView;
    private TextView ageView;
    private TextView dateView;
    private TextView weekDayView;
    private TextView dayView;


    public AddActGGView(Context context) {
        this(context, null);
    }

    public AddActGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddActGGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gapPx = BTScreenUtils.dp2px(getContext(), 20);
        adImageWidth = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_width);
        adImageHeight = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_height);

        adPicView = (ImageView) findViewById(R.id.img_add_act_ad_pic);
        ageView = (TextView) findViewById(R.id.tv_add_act_ad_age);
        dateView = (TextView) findViewById(R.id.tv_add_act_ad_date);
        weekDayView = (TextView) findViewById(R.id.tv_add_act_ad_week_day);
        dayView = (TextView) findViewById(R.id.tv_add_act_ad_day);
    }

    public void setDate(Date date) {
        // A null date falls back to the current time.
        if (date == null) {
            date = new Date();
        }
        Calendar calendar = BTDateUtils.calendarInstance();
        calendar.setTime(date);

        int day = calendar.get(Calendar.DATE);
        // This pads the day to two digits, so the 7th shows "07" and the 15th shows "15".
        if (day < 10) {
            dayView.setText("0" + String.valueOf(day));
        } else {
            dayView.setText(String.valueOf(day));
        }

        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // The pattern comes from resources but is formatted with the app's default locale, so
        // month and weekday words follow that locale rather than the device's.
        dateView.setText(new SimpleDateFormat(getResources().getString(R.string.str_add_act_date_format), LanguageConfig.APP_DEFAULT_LOCALE)
                .format(date));

        BTDateUtils.getWeek(getContext().getResources(), date);
        weekDayView.setText(DateConverter.getWeekFormat1(date));
    }

    public void setAge(String age) {
        if (!TextUtils.isEmpty(age)) {
            ageView.setText(age);
            // 如果ageView尺寸加上间距和广告图，大于屏幕宽度，干掉几天
            int ageTextWidth = BTViewUtils.measureTextViewWidth(ageView);
            // The text must fit in the screen width minus two gaps, the image width and 10px of
            // slack. On a 1080px screen with a 60px gap and a 300px image, that leaves 650px, so a
            // 700px age text gets trimmed.
            if (ageTextWidth + gapPx + adImageWidth + gapPx + 10 > BTScreenUtils.getScreenWidth(getContext())) {
                // The text is shortened only when it matches this exact pattern. The day part
                // allows one or more digits.
                if (age.matches("\\d+岁\\d+个月\\d+天")) {
                    // For example "1岁2个月15天" becomes "1岁2个月". The text is not measured again, so
                    // it may still be too wide.
                    age = age.replaceFirst("\\d+天", "");
                    ageView.setText(age);
                }
            }
        }
    }

    public void setAdPic(Drawable drawable) {
        if (drawable != null) {
            adPicView.setImageDrawable(drawable);
        } else {
            // A transparent drawable replaces any earlier ad image instead of leaving it on
            // screen.
            adPicView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnAdImageClickListener(OnClickListener listener) {
        if (adPicView != null) {
            adPicView.setOnClickListener(listener);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int from) {
        // The placeholder drawable is ignored; passing null clears the picture while loading.
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable error, int from) {
        // On a failed load the given error drawable is dropped as well, and the picture is
        // cleared.
        loadResult(null, from);
    }

    @Override
    public void loadResult(Drawable result, int from) {
        setAdPic(result);
    }
}
