/*
 * Shows one track in a sleep theme: its title and formatted duration. A selected row is marked
 * with the Y1 text color and a playing animation drawn to the right of the title. The animation
 * drawable is created once per holder at 20dp square, so every bind only attaches it or removes
 * it.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdSleepAudioItem;
import com.dw.btime.hd.view.HdFrameAnimDrawable;

public class HdSleepThemeMusicHolder extends BaseRecyclerHolder {

    private MonitorTextView nameView;
    private TextView durationView;
    private final HdFrameAnimDrawable frameAnim;
    private int[] playFlagIds = {
            R.drawable.ic_audio_play_flag_1,
            R.drawable.ic_audio_play_flag_2,
            R.drawable.ic_audio_play_flag_3,
            R.drawable.ic_audio_play_flag_4,
            R.drawable.ic_audio_play_flag_5,
            R.drawable.ic_audio_play_flag_6,
            R.drawable.ic_audio_play_flag_7,
            R.drawable.ic_audio_play_flag_8};

    public HdSleepThemeMusicHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_sleep_theme_music_name);
        durationView = itemView.findViewById(R.id.tv_hd_audio_time);

        int frameSize = BTScreenUtils.dp2px(nameView.getContext(), 20);
        frameAnim = new HdFrameAnimDrawable(6, playFlagIds, nameView.getContext().getResources());
        frameAnim.setBounds(0, 0, frameSize, frameSize);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_sleep_theme_music;
    }

    public void setInfo(HdSleepAudioItem item) {
        if (item != null) {
            String name = TextUtils.isEmpty(item.title) ? "" : item.title;
            nameView.setText(name);
            // A duration of zero or less shows an empty string, so no "00:00" style text appears.
            if (item.duration > 0) {
                String duration = ConfigUtils.getDurationString(item.duration);
                durationView.setText(duration);
            } else {
                durationView.setText("");
            }

            if (item.isSelected) {
                nameView.setTextColor(getResources().getColor(R.color.text_Y1));
                // The animation is attached as the right compound drawable, using the bounds set
                // in the constructor. stop() is called before start(), so an animation that is
                // already running is stopped first.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, frameAnim, null);
                frameAnim.stop();
                frameAnim.start();
            } else {
                nameView.setTextColor(getResources().getColor(R.color.text_normal));
                // Passing resource ids of 0 removes all compound drawables, which takes the
                // animation off the row.
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // A null item resets the name, its color and its drawable. durationView keeps its
            // previous text.
            nameView.setText("");
            nameView.setTextColor(getResources().getColor(R.color.text_normal));
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
