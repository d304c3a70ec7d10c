/*
 * Binds one month cell of the album grid: month label, media counts, video badge and mask,
 * selected-photo count, an age or pregnancy-stage caption, and a thumbnail. setInfo first resets
 * the thumbnail to a plain color, then starts a load whose target sets the drawable on success or
 * falls back to the color on error. The caption comes from getBirthdayText, which works out the
 * age in years and months at the cell's month. It hands pregnancy data, and months before birth
 * when a due date exists, to getPregnancyText.
 */
package com.dw.btime.album;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.core.imageloader.request.target.ITarget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthHolder extends BaseRecyclerHolder {
    /**
     * The placeholder is ignored and a load error is treated as a null result, which leaves the
     * color fallback.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int resId) {

        }

        @Override
        public void loadResult(Drawable result, int resId) {
            onImageResult(result, resId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int resId) {
            onImageResult(null, resId);
        }

        protected void onImageResult(Drawable result, int resId) {
            setThumbnail(result);
        }
    };
    private ImageView thumbnailView;
    private ImageView videoTagView;
    private ImageView maskView;
    private TextView monthView;
    private TextView selectNumView;
    private TextView statisView;
    private TextView birthdayView;

    public MonthHolder(View itemView) {
        super(itemView);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        videoTagView = (ImageView) findViewById(R.id.iv_video_tag);
        maskView = (ImageView) findViewById(R.id.iv_mask);
        monthView = (TextView) findViewById(R.id.month);
        selectNumView = (TextView) findViewById(R.id.tv_select_num);
        statisView = (TextView) findViewById(R.id.statis);
        birthdayView = (TextView) findViewById(R.id.birthday);
    }

    /**
     * A null info leaves every view untouched.
     */
    public void setInfo(CellItem info, BabyData data) {
        if (info != null) {
            if (info.avatarItem != null && info.avatarItem.isVideo) {
                videoTagView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                videoTagView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
            monthView.setText(DateConverter.formatMonth(info.month));
            String mediaInfo = CellItem.getMediaInfo(getContext(), info.photoNum, info.videoNum, info.tagNum);
            statisView.setText(mediaInfo);
            // The caption needs both baby data and the cell's showBirth flag. INVISIBLE rather
            // than GONE keeps its layout space so cells stay aligned.
            if (data != null && info.showBirth) {
                birthdayView.setText(getBirthdayText(data.getBirthday(), info.year, info.month, data));
                birthdayView.setVisibility(View.VISIBLE);
            } else {
                birthdayView.setVisibility(View.INVISIBLE);
            }

            if (info.showSelectNum) {
                if (info.selectPhotoNum > 0) {
                    selectNumView.setVisibility(View.VISIBLE);
                    // The plural form is chosen by selectPhotoNum, which is also the formatted
                    // number.
                    selectNumView.setText(getResources().getQuantityString(R.plurals.album_select_photo_num, info.selectPhotoNum, info.selectPhotoNum));
                } else {
                    selectNumView.setVisibility(View.GONE);
                }
            }
            // Resetting before the load keeps a recycled holder from showing the previous month's
            // image while the new one loads.
            setThumbnail(null);
            BTImageLoader.loadImage(getContext(), info.avatarItem, thumbTarget);
        }
    }

    private void setThumbnail(Drawable result) {
        if (result != null) {
            thumbnailView.setImageDrawable(result);
        } else {
            thumbnailView.setImageResource(R.color.thumb_color);
        }
    }

    /**
     * Returns an empty string when there is no birthday. month is 1-based while Calendar.MONTH is
     * 0-based, hence the extra -1. For a birthday in March 2020 (MONTH 2) and cell 2021-01: month
     * 1-2-1 = -2 becomes 10 and year 1 becomes 0, which gives album_age_month with 10.
     */
    private String getBirthdayText(Date birthday, int year, int month, BabyData babyData) {
        if (birthday == null) {
            return "";
        }
        int childBirthYear;
        int childBirthMonth;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        childBirthMonth = month - calendar.get(Calendar.MONTH) - 1;
        childBirthYear = year - calendar.get(Calendar.YEAR);
        if (childBirthMonth < 0) {
            childBirthMonth += 12;
            childBirthYear--;
        }
        // Pregnancy data takes precedence over any computed age.
        if (babyData != null && BabyDataUtils.isPregnancy(babyData)) {
            return getPregnancyText(year, month, babyData);
        } else if (childBirthYear < 0) {
            if (babyData != null && babyData.getEdcTime() != null) {
                return getPregnancyText(year, month, babyData);
            }
            return getResources().getString(R.string.album_age_birth_ago);
        } else if (childBirthYear == 0 && childBirthMonth == 0) {
            return getResources().getString(R.string.album_age_unfull_moon);
        } else if (childBirthMonth == 0) {
            // Whole years. For example, birth in March 2020 and cell 2022-03 give month 0 and year
            // 2.
            return getResources().getString(R.string.album_age_year1, childBirthYear);
        } else if (childBirthYear == 0) {
            return getResources().getString(R.string.album_age_month, childBirthMonth);
        } else if (childBirthYear > 0) {
            if (childBirthYear < 2) {
                if (childBirthMonth > 0) {
                    // Under two years the age is shown in months only. For example, 1 year and 4
                    // months shows as 16.
                    int month2 = childBirthYear * 12 + childBirthMonth;
                    return getResources().getString(R.string.album_age_month, month2);
                } else {
                    return "";
                }
            } else {
                if (childBirthMonth > 0) {
                    return getResources().getString(R.string.album_age_year_and_month2, childBirthYear, childBirthMonth);
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Returns an empty string if the date fails to parse or if year or month is not above 0.
     */
    private String getPregnancyText(int year, int month, BabyData babyData) {
        String text = "";
        Date currentDate;
        // The reference date is the 15th of the cell's month; for example, year 2021 and month 3
        // give "2021-3-15".
        String dateStr = year + "-" + month + "-" + 15;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            currentDate = sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (year > 0 && month > 0 && currentDate != null) {
            int day = BTDateUtils.calculateDay(babyData, currentDate);
            // A negative day count means the month lies before the counted start and gets the
            // str_pgnt_pre text.
            if (day < 0) {
                text = getContext().getString(R.string.str_pgnt_pre);
            } else if (BTDateUtils.in42Weeks(day)) {
                // Days become whole weeks: 0–14 is the start, 15–28 the middle and 29–42 the end
                // period. For example, day 120 is week 17, which is the middle period.
                day = day / 7;
                if (day >= 0 && day <= 14) {
                    text = getContext().getResources().getString(R.string.str_pgnt_start_period);
                } else if (day >= 15 && day <= 28) {
                    text = getContext().getResources().getString(R.string.str_pgnt_middle_period);
                } else if (day >= 29 && day <= 42) {
                    text = getContext().getResources().getString(R.string.str_pgnt_end_period);
                }
            } else {
                // Days beyond the in42Weeks range still show the end period.
                text = getContext().getResources().getString(R.string.str_pgnt_end_period);
            }
        }
        return text;
    }
}
