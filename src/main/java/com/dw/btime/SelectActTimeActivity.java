/*
 * Lets the user pick one of three times and returns it to the caller: the capture time, the
 * creation or current time, or a custom date from a date picker. The intent supplies each
 * candidate and the checked type. Every choice goes through finishWithResult, which returns
 * "date_type" (1 capture, 0 create, 2 custom) and "selected_time" with RESULT_OK. Arrows mark the
 * checked row.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectActTimeActivity extends BaseActivity {
    private ImageView captureArrow;
    private ImageView createArrow;
    private ImageView customArrow;
    private BTDatePickerDialog datePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int checkedType = intent.getIntExtra("date_type", -1);
        boolean fromEdit = intent.getBooleanExtra("from_edit", false);
        // The defaults mark absent values: -1 for the capture time and -100 for the custom time,
        // which is tested against -100 throughout.
        final long captureTime = intent.getLongExtra("capture_time", -1);
        final long currentTime = intent.getLongExtra("current_time", -1);
        final long customTime = intent.getLongExtra("custom_time", -100);
        setContentView(R.layout.select_act_time);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.time_select_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        String format3 = getResources().getString(R.string.data_format_3);
        // The date pattern comes from a string resource and is shared by all three labels.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format3);
        View captureLayout = findViewById(R.id.capture);
        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(captureTime, 1);
            }
        });
        View createLayout = findViewById(R.id.create);
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(currentTime, 0);
            }
        });
        View customLayout = findViewById(R.id.custom);
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDatePicker(customTime);
            }
        });
        TextView captureTimeView;
        // A negative capture time hides its row. The divider copies that visibility so no stray
        // line remains above the create row.
        if (captureTime < 0) {
            captureLayout.setVisibility(View.GONE);
        } else {
            captureTimeView = (TextView) findViewById(R.id.tv_capture_time);
            captureTimeView.setText(dateFormat.format(new Date(captureTime)));
        }
        View divider = findViewById(R.id.create_top_divider);
        divider.setVisibility(captureLayout.getVisibility());
        TextView createTitleView = (TextView) findViewById(R.id.tv_create_title);
        // When editing, the row is titled as creation time and shows current_time. Otherwise it is
        // titled as current time and shows the present moment, yet a click still returns
        // current_time.
        if (fromEdit) {
            createTitleView.setText(R.string.time_create);
        } else {
            createTitleView.setText(R.string.time_current);
        }
        TextView createTimeView = (TextView) findViewById(R.id.tv_create_time);
        if (fromEdit) {
            createTimeView.setText(dateFormat.format(new Date(currentTime)));
        } else {
            createTimeView.setText(dateFormat.format(new Date()));
        }
        TextView customTimeView = (TextView) findViewById(R.id.tv_custom_time);
        // Without a custom time, the label keeps the text from the layout.
        if (customTime != -100) {
            customTimeView.setText(dateFormat.format(new Date(customTime)));
        }
        captureArrow = (ImageView) findViewById(R.id.iv_capture_arrow);
        createArrow = (ImageView) findViewById(R.id.iv_create_arrow);
        customArrow = (ImageView) findViewById(R.id.iv_custom_arrow);
        // The picker must exist before a custom click, since showCustomDatePicker does nothing
        // when it is null.
        initDatePicker();
        updateArrows(checkedType);
    }

    /**
     * Type 1, 0 or 2 shows the capture, create or custom arrow and hides the other two. Any other
     * value, such as the -1 default, leaves the arrows as laid out.
     */
    private void updateArrows(int type) {
        if (type == 1) {
            captureArrow.setVisibility(View.VISIBLE);
            createArrow.setVisibility(View.INVISIBLE);
            customArrow.setVisibility(View.INVISIBLE);
        } else if (type == 0) {
            captureArrow.setVisibility(View.INVISIBLE);
            createArrow.setVisibility(View.VISIBLE);
            customArrow.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            captureArrow.setVisibility(View.INVISIBLE);
            createArrow.setVisibility(View.INVISIBLE);
            customArrow.setVisibility(View.VISIBLE);
        }
    }

    private void initDatePicker() {
        if (datePicker == null) {
            // Picking is limited to dates from the epoch up to the moment the picker is built.
            long minDate = 0L;
            long maxDate = System.currentTimeMillis();
            datePicker = new BTDatePickerDialog(this, true, minDate, maxDate);
        }
    }

    private void showCustomDatePicker(long customTime) {
        if (datePicker != null) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the custom time, or on today when there is none. Calendar months
            // start at 0, so one is added: a date in March gives MONTH 2 and passes 3.
            if (customTime != -100) {
                calendar.setTimeInMillis(customTime);
            } else {
                calendar.setTime(new Date());
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker.setDate(year, month, day);
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int dayOfMonth) {
                    // The calendar starts at now, so the returned time keeps the present time of
                    // day on the picked date.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, dayOfMonth);
                    finishWithResult(cal.getTimeInMillis(), 2);
                }
            });
            datePicker.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picker is released after the base teardown, and only if it was created.
        destroyDatePicker();
    }
    private void destroyDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }
    private void finishWithResult(long selectedTime, int checkedType) {
        // The arrows switch to the chosen type, then the result is set and the screen closes.
        updateArrows(checkedType);
        Intent intent = new Intent();
        intent.putExtra("date_type", checkedType);
        intent.putExtra("selected_time", selectedTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getPageName() {
        return "Select_Act_Time";
    }
}
