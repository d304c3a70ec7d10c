/*
 * Holds the title text view and the flag images of one title row, so the row can be reused.
 */
package com.dw.btime.litclass.view;

import android.widget.ImageView;

import com.dw.btime.base_library.view.text.MonitorTextView;

public class ViewHolder {
    public MonitorTextView titleTv;
    public ImageView toggleFlag;
    public ImageView line;
    public ImageView selectedFlag;
    public ImageView cancelFlag;
}
