/*
 * A list row for an audio item: it inflates its layout into itself, then setAudioInfo fills in the
 * title and the formatted duration from a TreasuryAudioItem. Both texts turn grey when the item
 * reports isDown. The getters expose the two text views.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;
import com.dw.btime.treasury.item.TreasuryAudioItem;

public class FavAudioItemView extends RelativeLayout {

    private MonitorTextView nameTv;
    private TextView durationTv;

    public FavAudioItemView(Context context) {
        this(context, null);
    }

    public FavAudioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavAudioItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this with attachToRoot true makes the inflated children part of this
        // view, so the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_fav_audio_item, this, true);
        nameTv = (MonitorTextView) findViewById(R.id.tv_fav_audio_item_name);
        durationTv = (TextView) findViewById(R.id.tv_fav_audio_item_duration);
    }

    public void setAudioInfo(TreasuryAudioItem info) {
        // A null item changes nothing and leaves whatever the row showed before.
        if (info != null) {
            if (info.title != null) {
                nameTv.setBTText(info.title);
            } else {
                nameTv.setBTText("");
            }

            // Both branches set both colours, so a reused row never keeps the grey of a previous
            // item.
            if (info.isDown()) {
                int disableColor = getResources().getColor(R.color.text_disable_gray);
                durationTv.setTextColor(disableColor);
                nameTv.setTextColor(disableColor);
            } else {
                durationTv.setTextColor(getResources().getColor(R.color.text_assist));
                nameTv.setTextColor(getResources().getColor(R.color.text_normal));
            }
            durationTv.setText(ConfigUtils.getDurationString(info.duration));
        }
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getDurationTv() {
        return durationTv;
    }
}
