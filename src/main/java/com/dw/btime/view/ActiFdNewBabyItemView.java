/*
 * Renders one timeline list row: an optional date header showing a today or yesterday label or a
 * month and day, an info line, a divider sized by row position, and a strip of thumbnails or a
 * single video frame. onFinishInflate looks up the child views and wires their clicks to the
 * OnPhotoClickListener. Each click passes the actId stored by the latest setInfo, so setInfo must
 * run before clicks report the right row. As an image-loader target, the view matches each
 * delivered drawable to a file of the bound item by request tag and forwards it to ActiImageView.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Calendar;
import java.util.Date;

public class ActiFdNewBabyItemView extends RelativeLayout implements ITarget<Drawable> {

    private View bottomDividerView;
    private ImageView dividerImage;
    private View calendarView;
    private ImageView dateDotImage;
    private TextView monthText;
    private TextView monthUnitText;
    private TextView dayText;
    private TextView dayUnitText;
    private TextView infoText;
    private ActiImageView actiImageView;
    private ImageView playButtonImage;
    private View photoZoneView;
    private TextView addFileText;
    /**
     * Item last bound by setInfo; loadResult reads it to map request tags to thumbnail slots, so
     * images that arrive before the first bind are dropped.
     */
    private ActiListItem listItem;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnPhotoClickListener photoClickListener;
    /**
     * Copied from the list item in setInfo and read by the click handlers at click time; binding a
     * null item leaves the previous value in place.
     */
    private long actId;

    public ActiFdNewBabyItemView(Context context) {
        super(context);
    }

    public ActiFdNewBabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiFdNewBabyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups must run after super.onFinishInflate and before any setInfo call, because
        // setInfo uses these fields without null checks.
        super.onFinishInflate();
        bottomDividerView = findViewById(R.id.bottom_divider);
        dividerImage = (ImageView) findViewById(R.id.iv_divider);
        calendarView = findViewById(R.id.calendar);
        dateDotImage = (ImageView) findViewById(R.id.iv_date_dot);
        monthText = (TextView) findViewById(R.id.tv_month);
        monthUnitText = (TextView) findViewById(R.id.tv_month_unit);
        dayText = (TextView) findViewById(R.id.tv_day);
        dayUnitText = (TextView) findViewById(R.id.tv_day_unit);
        infoText = (TextView) findViewById(R.id.tv_info);
        actiImageView = (ActiImageView) findViewById(R.id.acti_image);
        playButtonImage = (ImageView) findViewById(R.id.btn_play);
        photoZoneView = findViewById(R.id.photo_zone);
        addFileText = (TextView) findViewById(R.id.fd_add_file);
        // A thumbnail tap reports its index with the row's actId, which is read when the tap
        // happens rather than captured here, so a recycled row reports its current item.
        actiImageView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(actId, index);
                }
            }
        });
        playButtonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPlayVideo(actId);
                }
            }
        });
        addFileText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onAddPhotoClick(actId);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns every click into a no-op.
     */
    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    /**
     * A null listItem is stored but leaves all views as they were last bound; position 0 marks the
     * first row, which changes the header background and the divider, and the image sizes are
     * passed straight to ActiImageView.
     */
    public void setInfo(ActiListItem listItem, int position, int imageWidth, int imageHeight,
                        int imageRadius, int videoIconWidth, boolean authorFdInfo) {
        this.listItem = listItem;
        if (listItem != null) {
            if (authorFdInfo) {
                BTViewUtils.setViewVisible(bottomDividerView);
            } else {
                BTViewUtils.setViewGone(bottomDividerView);
            }
            actId = listItem.actId;
            int days = listItem.days;
            boolean showMonthDay = false;
            // A days value of zero hides the whole date header; any other value builds it by
            // comparing listItem.time with the current date.
            if (days != 0) {
                calendarView.setVisibility(View.VISIBLE);
                // One Calendar instance is reused, so each date's day, month and year are read
                // before it is reset to now.
                Calendar calendar = DateUtils.calendarInstance();
                calendar.setTime(listItem.time);
                int clickDay = calendar.get(Calendar.DAY_OF_MONTH);
                int clickMonth = calendar.get(Calendar.MONTH);
                int clickYear = calendar.get(Calendar.YEAR);

                calendar.setTime(new Date());
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);

                // Within the same month and year, the same day shows the today label at 19sp and
                // the previous day number shows the yesterday label; an item on the 9th viewed on
                // the 10th gives yesterday, while an item on the last day of the previous month
                // viewed on the 1st falls to the month and day form.
                if (currentMonth == clickMonth && clickYear == currentYear) {
                    if (clickDay == today) {
                        monthUnitText.setText(R.string.str_today);
                        monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        BTViewUtils.setViewVisible(monthUnitText);
                        BTViewUtils.setViewGone(monthText);
                        BTViewUtils.setViewGone(dayText);
                        BTViewUtils.setViewGone(dayUnitText);
                    } else if (today - 1 == clickDay) {
                        monthUnitText.setText(R.string.str_yestoday);
                        monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        BTViewUtils.setViewVisible(monthUnitText);
                        BTViewUtils.setViewGone(monthText);
                        BTViewUtils.setViewGone(dayText);
                        BTViewUtils.setViewGone(dayUnitText);
                    } else {
                        showMonthDay = true;
                        // Calendar.MONTH is zero-based, so March reads as 2 and is shown as 3.
                        monthText.setText(String.valueOf(clickMonth + 1));
                        monthUnitText.setText(R.string.month);
                        monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        dayText.setText(String.valueOf(clickDay));
                        BTViewUtils.setViewVisible(monthUnitText);
                        BTViewUtils.setViewVisible(monthText);
                        BTViewUtils.setViewVisible(dayText);
                        BTViewUtils.setViewVisible(dayUnitText);
                    }
                } else {
                    showMonthDay = true;
                    monthText.setText(String.valueOf(clickMonth + 1));
                    monthUnitText.setText(R.string.month);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    dayText.setText(String.valueOf(clickDay));
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewVisible(monthText);
                    BTViewUtils.setViewVisible(dayText);
                    BTViewUtils.setViewVisible(dayUnitText);
                }

                dateDotImage.setImageResource(R.drawable.ic_timeline_date_circle);

                // Only the first row gets the page background colour; later rows stay transparent.
                if (position == 0) {
                    calendarView.setBackgroundColor(getResources().getColor(R.color.bg_page));
                } else {
                    calendarView.setBackgroundColor(Color.TRANSPARENT);
                }

                // The cast expects infoText to sit in a LinearLayout; missing params are replaced
                // by wrap_content ones.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoText.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                if (showMonthDay) {
                    // One dp converted to pixels is truncated and one pixel is added, so at
                    // density 2.75 the margin is 2 + 1 = 3 px.
                    lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1, getResources().getDisplayMetrics()) + 1;
                } else {
                    lp.bottomMargin = 0;
                }
                infoText.setLayoutParams(lp);
                BTViewUtils.setViewVisible(infoText);

                // yunDate wins when non-empty; festival is shown only when yunDate is null or
                // empty.
                if (!TextUtils.isEmpty(listItem.yunDate)) {
                    infoText.setText(listItem.yunDate);
                } else {
                    infoText.setText(listItem.festival);
                }
            } else {
                BTViewUtils.setViewGone(calendarView);
            }

            // Runs even when the header is hidden, because the divider height also depends on
            // days.
            updateDividerLayout(listItem, position);

            int photoCount = 0;
            // Type 1 shows at most one item, the first file, with a play button; other types show
            // every file in the list.
            if (listItem.actiType == 1) {
                FileItem fileItem = ArrayUtils.isNotEmpty(listItem.fileItemList) ? listItem.fileItemList.get(0) : null;
                photoCount = fileItem != null ? 1 : 0;
            } else {
                photoCount = ArrayUtils.getSize(listItem.fileItemList);
            }
            // The count is set before the images, and a count of zero hides the photo zone without
            // updating the image state.
            actiImageView.setThumbNum(photoCount);
            if (photoCount > 0) {
                BTViewUtils.setViewVisible(photoZoneView);
                actiImageView.setImageViewState(listItem.fileItemList, imageWidth, imageHeight, imageRadius, videoIconWidth);
                if (listItem.actiType == 1) {
                    BTViewUtils.setViewVisible(playButtonImage);
                } else {
                    BTViewUtils.setViewGone(playButtonImage);
                }
            } else {
                BTViewUtils.setViewGone(photoZoneView);
            }
        }
    }

    /**
     * Heights are 15dp for the first row, 25dp for rows with a date header and 18dp otherwise; at
     * density 2.0 a second row with nonzero days gets 50 px.
     */
    private void updateDividerLayout(ActiListItem listItem, int position) {
        RelativeLayout.LayoutParams lllp = (RelativeLayout.LayoutParams) dividerImage.getLayoutParams();

        int dividerHeight;
        if (position == 0) {
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    15, getResources().getDisplayMetrics());
        } else if (listItem.days != 0) {
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    25, getResources().getDisplayMetrics());
        } else {
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    18, getResources().getDisplayMetrics());
        }

        // Fallback params take the parent's width; the height is overwritten below in either case.
        if (lllp == null) {
            lllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        }
        // The first row's divider spans from the left edge, while later rows are indented by the
        // timeline content margin.
        lllp.leftMargin = position == 0 ? 0 :
                getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        lllp.height = dividerHeight;
        dividerImage.setLayoutParams(lllp);
    }

    /**
     * A placeholder or error passes null in place of the drawable to the slot whose file matches
     * requestTag.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable result, int requestTag) {
        // Scans every file of the bound item and stops at the first tag match; a video always
        // targets slot 0 and a photo its own index, and tags matching no file, such as those from
        // an item bound earlier, are ignored.
        if (listItem != null && listItem.getAllFileList() != null) {
            for (FileItem fileItem : listItem.getAllFileList()) {
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isVideo) {
                        setImage(result, 0);
                    } else {
                        setImage(result, fileItem.index);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The null check covers calls that arrive before inflation has set actiImageView.
     */
    public void setImage(Drawable result, int photoIndex) {
        if (actiImageView != null) {
            actiImageView.setImage(result, photoIndex);
        }
    }
}
