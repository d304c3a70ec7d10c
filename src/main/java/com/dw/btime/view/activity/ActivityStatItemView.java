/*
 * Timeline summary card that shows either a pregnancy card, or a baby or class card with a date, a
 * title and up to three thumbnails plus a count. setInfo picks the branch from isYun, then sizes
 * the three thumbnails to the square side computed in onFinishInflate from the screen width. As an
 * ITarget it receives loaded drawables through loadResult, which matches the request code against
 * each FileItem's requestTag in the list kept by setInfo. The drawable goes into the thumbnail
 * given by that item's index. The child views are looked up in onFinishInflate, so setInfo assumes
 * an inflated instance.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.ActiStatImageView;
import com.dw.btime.view.Common;
import com.dw.btime.view.StatItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Calendar;
import java.util.List;

public class ActivityStatItemView extends RelativeLayout implements ITarget<Drawable> {
    private MonitorTextView dayTv;
    private MonitorTextView monthTv;
    private MonitorTextView titleTv;
    private MonitorTextView contentTv;
    private MonitorTextView careTv;
    private View photoZone;
    private View overView;

    private ActiStatImageView thumb1;
    private ActiStatImageView thumb2;
    private ActiStatImageView thumb3;


    /**
     * Always equal, so the thumbnails are square; both are set once in onFinishInflate.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Kept from the last setInfo so loadResult can map a request code to a thumbnail index; a
     * result whose tag is not in the current list is dropped.
     */
    private List<FileItem> fileItems;
    public ActivityStatItemView(Context context) {
        super(context);
    }

    public ActivityStatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayTv = (MonitorTextView) findViewById(R.id.day_tv);
        monthTv = (MonitorTextView) findViewById(R.id.month_tv);
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        contentTv = (MonitorTextView) findViewById(R.id.content_tv);
        careTv = (MonitorTextView)findViewById(R.id.tv_care);
        photoZone = findViewById(R.id.photo_zone);
        thumb1 = (ActiStatImageView) findViewById(R.id.iv_act_thumb1);
        thumb2 = (ActiStatImageView) findViewById(R.id.iv_act_thumb2);
        thumb3 = (ActiStatImageView) findViewById(R.id.iv_act_thumb3);
        overView = findViewById(R.id.over_view);
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        int widthPadding = getResources().getDimensionPixelSize(R.dimen.timeline_stat_item_margin_left_and_right);
        // widthPadding ends as three times the side margin. With screen 1080, leftMargin 100, side
        // margin 10 and split 6, the side is (1080 - 100 - 30 - 12) / 3 = 312, with integer
        // division dropping any remainder.
        widthPadding += getResources().getDimensionPixelSize(R.dimen.timeline_stat_item_margin_left_and_right) * 2;
        int photoSplitWidth = getResources().getDimensionPixelSize(R.dimen.timeline_stat_item_photo_div_width);
        thumbHeight = thumbWidth = (BTScreenUtils.getScreenWidth(getContext()) - leftMargin - widthPadding - 2 * photoSplitWidth)/3;
        ViewGroup.LayoutParams contentLp = contentTv.getLayoutParams();
        // The description text is as wide as two thumbnails, the room thumb1 and thumb2 keep while
        // INVISIBLE in the no-photo layout.
        contentLp.width = 2 * thumbWidth;
        contentTv.setLayoutParams(contentLp);

        onFontChange();
    }

    /**
     * Pregnancy card: each text falls back to a string resource when its field is empty. The day,
     * description and photo area are hidden while the care text shows.
     */
    private void setupYunStat(StatItem timeStat){
        if(!TextUtils.isEmpty(timeStat.yunDate)) {
            monthTv.setText(timeStat.yunDate);
        }else{
            monthTv.setText(R.string.str_baby_due_time);
        }
        if(!TextUtils.isEmpty(timeStat.yuntitle)){
            titleTv.setText(timeStat.yuntitle);
        }else{
            titleTv.setText(R.string.str_pgnt_nav2);
        }
        if(!TextUtils.isEmpty(timeStat.des)){
            careTv.setText(timeStat.des);
        }else{
            careTv.setText(R.string.str_pgnt_stat_yun_des);
        }
        careTv.setVisibility(View.VISIBLE);
        monthTv.setVisibility(View.VISIBLE);
        dayTv.setVisibility(View.GONE);
        contentTv.setVisibility(View.GONE);
        photoZone.setVisibility(View.GONE);
    }

    /**
     * A month of 0 or more means a month card, shown 1-based, so month 0 is passed as 1. A
     * negative month means a year card: a four-digit year such as 2019 shows as "19" with the
     * Common.getYear text in Chinese, or in full with an empty second line otherwise. Other
     * lengths show the full number.
     */
    private void setupDateText(StatItem item, Context context){
        if(item.month >= 0){
            dayTv.setText(DateConverter.formatMonth3(item.month+1));
            monthTv.setText(DateConverter.getMonthStr(context));
        }else{
            String yearTxt = Integer.toString(item.year).trim();
            if(!TextUtils.isEmpty(yearTxt) && yearTxt.length() == 4){
                if(LanguageConfig.isChinese()){
                    dayTv.setText(yearTxt.substring(2, 4));
                    monthTv.setText(Common.getYear(context));
                }else {
                    dayTv.setText(yearTxt);
                    monthTv.setText("");
                }

            }else{
                dayTv.setText(yearTxt);
                if(LanguageConfig.isChinese()) {
                    monthTv.setText(Common.getYear(context));
                }else{
                    monthTv.setText("");
                }
            }
        }
    }

    /**
     * Checks run in this order: class card, then positive year and month, month only, year only.
     * Otherwise the title compares the birth date with the card's period, which needs item.birth
     * to be non-null.
     */
    private void setupTitleText(StatItem item, Context context){
        if(item.isLitClass){
            titleTv.setText(R.string.str_lit_class_stat_view_all);
        } else if(item.relativeYear > 0 && item.relativeMonth > 0){
            titleTv.setText(context.getString(R.string.album_age_year_and_month2, item.relativeYear , item.relativeMonth));
        }else if(item.relativeMonth > 0){
            titleTv.setText(context.getString(R.string.record_data_format2, item.relativeMonth));
        }else if(item.relativeYear > 0){
            titleTv.setText(context.getString(R.string.record_data_format3, item.relativeYear));
        }else{
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(item.birth);
            int year = dateCalendar.get(Calendar.YEAR);
            int month = dateCalendar.get(Calendar.MONTH);
            // && binds tighter than ||, so this reads as (year set and birth year later) or (month
            // set, same year, birth month later). With a birth in May 2021 (MONTH 4) and card year
            // 2021, month 2 gives format1, month 4 gives format5 and month 7 gives format6.
            if(item.year > 0 && year > item.year
                    || item.month >= 0 && year == item.year && month > item.month){
                titleTv.setText(R.string.record_data_format1);
            }else if(item.year > 0 && year == item.year
                    && item.month >= 0 && month == item.month){
                titleTv.setText(R.string.record_data_format5);
            }else{
                titleTv.setText(R.string.record_data_format6);
            }
        }
    }

    /**
     * A null item leaves the thumbnail as it was. The "key_welcome" key gets a bundled image
     * chosen by BabyDataUtils.isPregnancy for the bid. Any other item gets its display size set,
     * its file data built if missing, and its current image cleared until loadResult delivers the
     * new one, so a reused view does not show an old picture.
     */
    private void setupThumb(ActiStatImageView thumb, FileItem fileItem, long bid){
        if(fileItem != null) {
            if ("key_welcome".equals(fileItem.key)) {
                thumb.setImageRes(BabyDataUtils.isPregnancy(bid)?R.drawable.ic_activity_welcome_pgnt:R.drawable.ic_activity_welcome_1);
            } else {
                fileItem.displayWidth = thumbWidth;
                fileItem.displayHeight = thumbHeight;
                loadFileData(fileItem);
                thumb.setImageViewBitmap(null);
            }
            // Applied in both cases, so a video flag from an earlier item is reset.
            thumb.setVideoFlagStyle(fileItem.isVideo, true);
        }
    }

    private void setupBabyAndLitStat(StatItem timeStat){
        Context context = getContext();
        monthTv.setVisibility(View.VISIBLE);
        dayTv.setVisibility(View.VISIBLE);
        careTv.setVisibility(View.GONE);
        photoZone.setVisibility(View.VISIBLE);
        setupDateText(timeStat, context);
        setupTitleText(timeStat, context);
        // Layout by photo count: none shows the description and puts the count in thumb3; one puts
        // a photo in thumb1 and the count in thumb2; two fill thumb1 and thumb2 with the count in
        // thumb3; three or more fill all three and draw the count over the third photo. Photo
        // thumbnails get setNum false and the count-only thumbnail gets setVideoFlagStyle false,
        // clearing state from an earlier bind.
        int size = ArrayUtils.getSize(timeStat.fileItemList);
        if(size <= 0){
            if(!TextUtils.isEmpty(timeStat.des)) {
                contentTv.setText(timeStat.des);
            }else{
                contentTv.setText(R.string.str_timelinestatis_des_default);
            }
            contentTv.setVisibility(View.VISIBLE);
            thumb1.setVisibility(View.INVISIBLE);
            thumb2.setVisibility(View.INVISIBLE);
            thumb3.setVisibility(View.VISIBLE);
            thumb3.setNum(true, timeStat.count, ContextCompat.getColor(thumb3.getContext(), R.color.timeline_record_num_bg), ContextCompat.getColor(thumb3.getContext(), R.color.timeline_record_num_text));
            thumb3.setVideoFlagStyle(false, false);
        }else{
            contentTv.setVisibility(View.GONE);
            if(size == 1){
                thumb1.setNum(false, 0, 0, 0);
                thumb2.setNum(true, timeStat.count, ContextCompat.getColor(thumb2.getContext(), R.color.timeline_record_num_bg), ContextCompat.getColor(thumb2.getContext(), R.color.timeline_record_num_text));
                thumb2.setVideoFlagStyle(false, false);
                FileItem fileItem = timeStat.fileItemList.get(0);
                setupThumb(thumb1, fileItem, timeStat.bid);
                thumb1.setVisibility(View.VISIBLE);
                thumb2.setVisibility(View.VISIBLE);
                thumb3.setVisibility(View.INVISIBLE);
            }else if(size == 2){
                thumb1.setNum(false, 0, 0, 0);
                thumb2.setNum(false, 0, 0, 0);
                thumb3.setNum(true, timeStat.count, ContextCompat.getColor(thumb3.getContext(), R.color.timeline_record_num_bg), ContextCompat.getColor(thumb3.getContext(), R.color.timeline_record_num_text));
                thumb3.setVideoFlagStyle(false, false);
                FileItem fileItem = timeStat.fileItemList.get(0);
                setupThumb(thumb1, fileItem, timeStat.bid);
                fileItem = timeStat.fileItemList.get(1);
                setupThumb(thumb2, fileItem, timeStat.bid);
                thumb1.setVisibility(View.VISIBLE);
                thumb2.setVisibility(View.VISIBLE);
                thumb3.setVisibility(View.VISIBLE);
            }else if(size >= 3){
                thumb1.setNum(false, 0, 0, 0);
                thumb2.setNum(false, 0, 0, 0);
                // Here the count sits on a photo and uses fixed colors instead of the resource
                // colors used in the other cases.
                thumb3.setNum(true, timeStat.count, 0x4C000000, Color.WHITE);
                FileItem fileItem = timeStat.fileItemList.get(0);
                setupThumb(thumb1, fileItem, timeStat.bid);
                fileItem = timeStat.fileItemList.get(1);
                setupThumb(thumb2, fileItem, timeStat.bid);
                fileItem = timeStat.fileItemList.get(2);
                setupThumb(thumb3, fileItem, timeStat.bid);
                thumb1.setVisibility(View.VISIBLE);
                thumb2.setVisibility(View.VISIBLE);
                thumb3.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setInfo(StatItem timeStat){
        if(timeStat != null){
            // A null item changes nothing, keeping the previous file list and views.
            fileItems = timeStat.getAllFileList();
            if(timeStat.isYun){
                setupYunStat(timeStat);
            }else{
                setupBabyAndLitStat(timeStat);
            }
            // Sizes are reapplied on every bind, for both card types.
            setThumbWAndH(thumb1);
            setThumbWAndH(thumb2);
            setThumbWAndH(thumb3);
        }
    }

    public void showOverView(boolean showOver){
        if(showOver){
            BTViewUtils.setViewVisible(overView);
        }else{
            BTViewUtils.setViewGone(overView);
        }
    }

    public void setImage(Drawable drawable, int index) {
        // Only indexes 0 to 2 map to a thumbnail; any other index is ignored.
        if(index == 0){
            thumb1.setImageViewBitmap(drawable);
        }else if(index == 1){
            thumb2.setImageViewBitmap(drawable);
        }else if(index == 2){
            thumb3.setImageViewBitmap(drawable);
        }
    }

    private void setThumbWAndH(View view){
        if(view != null) {
            // The cast assumes the thumbnails sit in a LinearLayout. Missing params are created,
            // and width and height are then set in either case.
            LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if(contentLp == null){
                contentLp = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
            }
            contentLp.width = thumbWidth;
            contentLp.height = thumbHeight;
            view.setLayoutParams(contentLp);
        }
    }
    private void loadFileData(FileItem item){
        // File data is built once per item; the local flag picks the factory for local or remote
        // gson data.
        if(item != null && item.fileData == null){
            if(item.local){
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            }else{
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
    }

    @Override
    public void loadError(Drawable error, int requestCode) {
        // Errors go through loadResult with null, which it ignores, so a failed thumbnail stays
        // cleared.
        loadResult(null, requestCode);
    }

    @Override
    public void loadResult(Drawable result, int requestCode) {
        if(result != null && fileItems != null){
            for(FileItem f : fileItems){
                // The first item with a matching tag decides the thumbnail, and the loop stops
                // there.
                if(f.requestTag == requestCode){
                    setImage(result, f.index);
                    break;
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestCode) {

    }

    public void onFontChange() {

    }
}
