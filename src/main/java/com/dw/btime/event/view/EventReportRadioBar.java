/*
 * Shows a rating row with a title, a formatted score text and five star images, driven by a
 * SeekBar whose progress is mapped to a level from 0 to 5. The child views are looked up in
 * onFinishInflate, so the bar has to be inflated from a layout with those ids before any setter is
 * used. setEditable attaches this view to the SeekBar as its listener or removes it. While it is
 * attached, each progress change passes through onLevelChanged into updateSeekBar, which stores
 * the level in radio and redraws the text and stars. sid is only stored and handed back for the
 * caller.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.event.R;

public class EventReportRadioBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private TextView titleTv;
    private TextView radioTv;
    private ImageView star1Iv;
    private ImageView star2Iv;
    private ImageView star3Iv;
    private ImageView star4Iv;
    private ImageView star5Iv;
    private SeekBar seekBar;
    /**
     * The level last passed to updateSeekBar, read back through getRadio.
     */
    private int radio;
    private long sid;

    public EventReportRadioBar(Context context) {
        super(context);
    }

    public EventReportRadioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = findViewById(R.id.tv_title);
        radioTv = findViewById(R.id.tv_radio);
        star1Iv = findViewById(R.id.iv_star1);
        star2Iv = findViewById(R.id.iv_star2);
        star3Iv = findViewById(R.id.iv_star3);
        star4Iv = findViewById(R.id.iv_star4);
        star5Iv = findViewById(R.id.iv_star5);
        seekBar = findViewById(R.id.seek_bar);
    }

    /**
     * On screens 480 px wide or narrower, the title is cut to its first four characters with no
     * ellipsis, so a seven-character title keeps only four. Wider screens allow six ems and end
     * with an ellipsis. A null or empty title returns early and keeps the earlier text.
     */
    public void setTitle(String str, int screenW) {
        if (titleTv == null || TextUtils.isEmpty(str)) return;
        if (screenW <= 480) {
            if (str.length() > 4) {
                str = str.substring(0, 4);
            }
            titleTv.setMaxEms(4);
            titleTv.setEllipsize(null);
            titleTv.setText(str);
        } else {
            titleTv.setMaxEms(6);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setText(str);
        }
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getSid() {
        return sid;
    }

    /**
     * Without the listener, progress changes no longer reach onLevelChanged, so radio and the
     * stars keep their current level.
     */
    public void setEditable(boolean editable) {
        if (seekBar != null) {
            if (editable) {
                seekBar.setOnSeekBarChangeListener(this);
            } else {
                seekBar.setOnSeekBarChangeListener(null);
            }
        }
    }

    /**
     * Maps progress in bands of 20: 0 or less gives 0, 1–20 gives 1, 21–40 gives 2 and so on, up
     * to 81–100 giving 5, so progress 45 gives 3. Progress above 100 matches no band and leaves
     * the level unchanged.
     */
    private void onLevelChanged(int level) {
        if (level <= 0) {
            updateSeekBar(0);
        } else if (level > 0 && level <= 20) {
            updateSeekBar(1);
        } else if (level > 20 && level <= 40) {
            updateSeekBar(2);
        } else if (level > 40 && level <= 60) {
            updateSeekBar(3);
        } else if (level > 60 && level <= 80) {
            updateSeekBar(4);
        } else if (level > 80 && level <= 100) {
            updateSeekBar(5);
        }
    }

    /**
     * Formats the level into the str_event_report_radio string and shows it in the score text.
     */
    private void setRadio(int value) {
        if (radioTv != null) {
            String str = getResources().getString(R.string.str_event_report_radio, value);
            radioTv.setText(str);
        }
    }

    public int getRadio(){
        return radio;
    }

    public String getTitle() {
        if (titleTv != null) {
            return titleTv.getText().toString();
        }
        return "";
    }

    /**
     * Public so callers can show a saved level directly; it does not move the SeekBar's progress.
     * A level outside 0 to 5 is still stored and shown in the text, but the star images stay as
     * they were.
     */
    public void updateSeekBar(int level) {
        radio = level;
        setRadio(radio);
        switch (level) {
            case 0:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 1:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 2:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 3:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 4:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 5:
                star1Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star5Iv.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onLevelChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
