/*
 * Screen for the do-not-disturb setting. A toggle writes the on/off state to the engine Config and
 * shows or hides the start and end time rows. Both times are read from Config, defaulting to 22:00
 * for the start and 08:00 for the end when the stored value is 0 or less, and are shown with the
 * data_format_10 pattern. Tapping a row opens one shared time picker preset to that row's time,
 * and the picked time is written to Config and to the row's label. The picker is created at the
 * end of onCreate and destroyed in onDestroy.
 */
package com.dw.btime;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.dialog.BTTimePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 免打扰服务页面
 */
public class NoDisturbActivity extends BaseActivity {
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Assigned only after the toggle listener is attached, which is why the listener checks it for
     * null.
     */
    private View notifyTimeLayout;
    /**
     * One dialog serves both the start and end rows. Its selection listener is replaced on each
     * showTimePicker call.
     */
    private BTTimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_disturb);

        TitleBarV1 topBar = findViewById(R.id.title_bar);
        topBar.setTitleText(R.string.str_no_disturb);
        topBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                exitPage();
            }
        });

        final Config config = BTEngine.singleton().getConfig();
        // Read once here to set both the toggle and the initial visibility of the time rows.
        final boolean on = config.isNotifyNoDisturbOn();

        View layout = findViewById(R.id.no_disturb);
        TextView title = layout.findViewById(R.id.sic_content_title);
        title.setText(R.string.str_no_disturb);

        ToggleButtonH toggle = findViewById(R.id.tg_btn);
        toggle.setChecked(on);
        toggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean toggleOn) {
                config.setNotifyNoDisturbOn(toggleOn);
                // Guards the case where the toggle fires before notifyTimeLayout is assigned
                // further down.
                if (notifyTimeLayout != null) {
                    if (toggleOn) {
                        notifyTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        notifyTimeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        notifyTimeLayout = findViewById(R.id.notify_time);
        notifyTimeLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        startTimeText = (TextView) notifyTimeLayout.findViewById(R.id.tv_start);
        endTimeText = (TextView) notifyTimeLayout.findViewById(R.id.tv_end);

        notifyTimeLayout.findViewById(R.id.start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });
        notifyTimeLayout.findViewById(R.id.end_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });

        // The same Calendar is reused for the end time below, and each branch fully resets it from
        // either now or the stored millis.
        Calendar calendar = Calendar.getInstance();
        long data = config.getNotifyStartTime();
        // A stored value of 0 or less means no start time has been saved. Today's date with hour
        // 22 and minute 0 is shown instead.
        if (data <= 0) {
            Date date = new Date();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.setTimeInMillis(data);
        }
        Date time = calendar.getTime();
        // The display pattern comes from a string resource, so the shown fields depend on that
        // resource.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
        String timeStr = sdf.format(time);
        startTimeText.setText(timeStr);

        data = config.getNotifyEndTime();
        // With no saved end time, today at 08:00 is shown.
        if (data <= 0) {
            Date date = new Date();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.setTimeInMillis(data);
        }
        time = calendar.getTime();
        timeStr = sdf.format(time);
        endTimeText.setText(timeStr);

        initTimePickerDialog();
    }

    /**
     * Creates the time picker, once.
     */
    private void initTimePickerDialog() {
        if (timePickerDialog == null) {
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
    }

    private void showTimePicker(final boolean isStart) {
        // Returns silently if the dialog has not been created or has been cleared.
        if (timePickerDialog == null) {
            return;
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
        final Config config = BTEngine.singleton().getConfig();
        // The stored or default time presets the picker, and its year, month and day are kept for
        // the saved result.
        final Calendar calendar = Calendar.getInstance();
        if (isStart) {
            long data = config.getNotifyStartTime();
            if (data <= 0) {
                Date date = new Date();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 22);
                calendar.set(Calendar.MINUTE, 0);
            } else {
                calendar.setTimeInMillis(data);
            }
        } else {
            long data = config.getNotifyEndTime();
            if (data <= 0) {
                Date date = new Date();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
            } else {
                calendar.setTimeInMillis(data);
            }
        }
        timePickerDialog.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // isStart is captured by the listener, so the single dialog writes either the start or the
        // end time depending on which row opened it.
        timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hourOfDay, int minute) {
                if (isStart) {
                    if (startTimeText != null) {
                        Calendar calendar1 = Calendar.getInstance();
                        // The picked hour and minute are combined with the preset's date. Seconds
                        // and milliseconds are left from the current clock because calendar1 comes
                        // from getInstance.
                        calendar1.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute);
                        // A pick of exactly 00:00 forces second and millisecond to 1. For example,
                        // that date is saved as 00:00:01.001, while 22:30 keeps the current
                        // clock's seconds.
                        if (hourOfDay == 0 && minute == 0) {
                            calendar1.set(Calendar.SECOND, 1);
                            calendar1.set(Calendar.MILLISECOND, 1);
                        }
                        Date date = calendar1.getTime();
                        String timeStr = sdf.format(date);
                        // Config receives the full epoch millis of the picked time.
                        config.setNotifyStartTime(date.getTime());
                        startTimeText.setText(timeStr);
                    }
                } else {
                    if (endTimeText != null) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute);
                        if (hourOfDay == 0 && minute == 0) {
                            // The end-time branch mirrors the start branch: a 00:00 pick is saved
                            // with second and millisecond set to 1.
                            calendar1.set(Calendar.SECOND, 1);
                            calendar1.set(Calendar.MILLISECOND, 1);
                        }
                        Date date = calendar1.getTime();
                        String timeStr = sdf.format(date);
                        config.setNotifyEndTime(date.getTime());
                        endTimeText.setText(timeStr);
                    }
                }
            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and does nothing if the dialog was never created.
        destroyTimePickerDialog();
    }

    /**
     * 销毁时间选择对话框
     */
    private void destroyTimePickerDialog() {
        if (timePickerDialog != null) {
            timePickerDialog.destory();
        }
    }

    /**
     * 关闭页面
     */
    private void exitPage() {
        finish();
    }

    @Override
    public String getPageName() {
        return "Dont_Disturb";
    }
}
