/*
 * Self-inflating row view for a favourite audio entry that shows its name and formatted duration,
 * greying both out for unavailable items.
 */
package com.dw.btime.hd.adapter.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdFavAudioItem;
import com.dw.core.utils.ViewUtils;

public class HdFavAudioItemView extends RelativeLayout {
    private MonitorTextView nameTv;
    private TextView durationTv;

    public HdFavAudioItemView(Context context) {
        this(context, null);
    }

    public HdFavAudioItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so inflation happens once whichever way the view is
     * built.
     */
    public HdFavAudioItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so the row's children sit directly under this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.hd_fav_audio_item, this, true);
        nameTv = findViewById(R.id.tv_fav_audio_item_name);
        durationTv = findViewById(R.id.tv_fav_audio_item_duration);
    }

    /**
     * A null title keeps the previously shown name. Status 1 switches both texts to disabled grey,
     * and any other status restores the normal colours. A duration of zero or less hides the
     * duration text.
     */
    public void setInfo(HdFavAudioItem item) {
        if (item != null) {
            if (item.title != null) {
                nameTv.setBTText(item.title);
            }
            if(item.status == 1) {
                nameTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
                durationTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
            }else{
                nameTv.setTextColor(getContext().getResources().getColor(R.color.text_normal));
                durationTv.setTextColor(getContext().getResources().getColor(R.color.text_prompt_1));
            }
            if (item.duration > 0) {
                ViewUtils.setViewVisible(durationTv);
                durationTv.setText(ConfigUtils.getDurationString(item.duration));
            } else {
                ViewUtils.setViewGone(durationTv);
            }
        }
    }

    /**
     * Exposes the name view so callers can work with it directly.
     */
    public TextView getNameTv() {
        return nameTv;
    }
}
