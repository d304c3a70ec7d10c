package com.dw.btime.module.baopai.widget;

import android.content.Context;

/**
 * The photo editor's date picker: the app's date picker dialog (setDate takes the month 1..12,
 * the listener gets it 0..11).
 */
public class BTDatePickerDialog extends com.dw.btime.config.dialog.BTDatePickerDialog {

    /**
     * @param minDate the earliest date that can be picked, in ms; 0 for no limit
     * @param maxDate the latest date that can be picked, in ms; 0 for no limit
     */
    public BTDatePickerDialog(Context context, boolean cancelable, long minDate, long maxDate) {
        super(context, cancelable, minDate, maxDate);
    }

    /**
     * Sets the title for the kind of date picked (the date sticker's text type); the picked date
     * stays. The editor's date types have no title of their own.
     */
    public void updateTitleOnly(int dateType) {
        setBlockTitleStrId(0);
    }
}
