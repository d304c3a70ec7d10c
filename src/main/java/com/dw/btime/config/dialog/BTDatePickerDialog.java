package com.dw.btime.config.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker over the system DatePickerDialog. minDate and maxDate are in ms; 0 means no limit.
 * setDate takes the month 1..12, the listener gets it 0..11 (as Calendar.set wants it).
 */
public class BTDatePickerDialog {

    public interface OnBTDateSetListener {
        void onBTDateSet(int year, int month, int dayOfMonth);

        default void onBTDateCancel() {
        }
    }

    private final Context context;
    private final boolean cancelable;
    private final long minDate;
    private final long maxDate;
    private int year;
    private int month;
    private int day;
    private int blockTitleStrId;
    private OnBTDateSetListener listener;
    private DatePickerDialog dialog;

    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate) {
        this.context = context;
        this.cancelable = cancelable;
        this.minDate = minDate;
        this.maxDate = maxDate;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /** The two flags choose extra parts of the picker that the system dialog does not have. */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate,
                              boolean flag1, boolean flag2) {
        this(context, cancelable, minDate, maxDate);
    }

    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate,
                              boolean flag1, boolean flag2, boolean flag3) {
        this(context, cancelable, minDate, maxDate);
    }

    /** month is 1..12. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The title shown on the picker (a string resource id); 0 for none. */
    public void setBlockTitleStrId(int strId) {
        this.blockTitleStrId = strId;
    }

    public void setOnBTDateSetListener(OnBTDateSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (context == null) {
            return;
        }
        destory();
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onBTDateSet(y, m, d);
                }
            }
        }, year, month - 1, day);
        DatePicker picker = dialog.getDatePicker();
        if (minDate > 0) {
            picker.setMinDate(minDate);
        }
        if (maxDate > 0) {
            picker.setMaxDate(maxDate);
        }
        if (blockTitleStrId != 0) {
            dialog.setTitle(blockTitleStrId);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onBTDateCancel();
                }
            }
        });
        dialog.show();
    }

    /** Dismisses the dialog if it is showing (name as the callers spell it). */
    public void destory() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
