/*
 * Holds a plain text report on screen: buildIntent packs a title and body into extras, and
 * onCreate reads them back and builds a scrolling view in code with no XML layout. The two extra
 * keys are the only link between the calls, so both sides must use the same constants.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows one FPS report opened from its notification: the title and the dumped samples.
 */
public class FpsDisplayActivity extends Activity {
    private static final String EXTRA_TITLE = "fps_display_title";
    private static final String EXTRA_TEXT = "fps_display_text";

    public static Intent buildIntent(Context context, String title, String text) {
        Intent intent = new Intent(context, FpsDisplayActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        // Starting an activity from a non-activity context, such as a service or the application,
        // requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent or missing extras, the values become null and are shown below as empty
        // text.
        String title = intent == null ? null : intent.getStringExtra(EXTRA_TITLE);
        String text = intent == null ? null : intent.getStringExtra(EXTRA_TEXT);
        // 16 dp is converted to pixels; at a density of 2.0 the padding is 32 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setText(title == null ? "" : title);
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Selectable so the dumped samples can be copied out of the screen.
        textView.setTextIsSelectable(true);
        textView.setText(text == null ? "" : text);
        content.addView(titleView);
        content.addView(textView);
        // The report can be taller than the screen, and a ScrollView takes one child only, so both
        // texts sit in the LinearLayout inside it.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
