/*
 * RecyclerView adapter for an alarm-sound list that maps each view type to a spacer, a ring row, a
 * section title or an add row. Ring rows are bound from HDAlarmRingItem and report delete taps and
 * long presses to the OnCustomRingClickListener given to the constructor, while title rows show a
 * TitleItem's text. Types not handled here fall back to BaseRecyclerAdapter for both creation and
 * binding.
 */
package com.dw.btime.hd.controller.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HDAlarmRingItem;
import com.dw.core.utils.ViewUtils;

public class HdAlarmAudioAdapter extends BaseRecyclerAdapter {

    /**
     * View type ids; S_TYPE_ALARM_VOICE and S_TYPE_ALARM_AUDIO share one layout and holder class.
     */
    public static final int S_TYPE_DIV = 1;
    public static final int S_TYPE_ALARM_VOICE = 2;
    public static final int S_TYPE_ALARM_AUDIO = 3;
    public static final int S_TYPE_ALARM_TITLE = 4;

    public static final int S_TYPE_ALARM_VOICE_ADD = 5;

    /**
     * May be null; both holder click paths check it before calling.
     */
    private OnCustomRingClickListener onCustomRingClickListener;

    public HdAlarmAudioAdapter(RecyclerView rv, OnCustomRingClickListener listener) {
        super(rv);
        onCustomRingClickListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder;
        View v;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Divider rows become a transparent spacer forced to 60dp high, replacing the inflated
            // layout's params.
            case S_TYPE_DIV: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(parent.getContext(), 60.0F));
                view.setLayoutParams(params);
                holder = new RecyclerDivHolder(view);
            }
            break;
            case S_TYPE_ALARM_VOICE:
            case S_TYPE_ALARM_AUDIO:
                v = mInflater.inflate(R.layout.hd_alarm_audio_item, parent, false);
                holder = new AudioHolder2(v);
                break;
            case S_TYPE_ALARM_TITLE: {
                View view = mInflater.inflate(R.layout.hd_alarm_audio_title, parent, false);
                holder = new TitleHolder(view);
            }
            break;
            // The add row uses a plain BaseRecyclerHolder and gets no binding of its own in
            // onBindViewHolder.
            case S_TYPE_ALARM_VOICE_ADD:
                v = mInflater.inflate(R.layout.hd_alarm_voice_add, parent, false);
                holder = new BaseRecyclerHolder(v);
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Only audio and title rows are bound here; voice, divider and add rows go to the base
        // adapter's binding.
        switch (getItemViewType(position)) {
            case S_TYPE_ALARM_AUDIO:
                ((AudioHolder2) holder).bind((HDAlarmRingItem) getItem(position));
                break;
            case S_TYPE_ALARM_TITLE:
                ((TitleHolder) holder).bind((TitleItem) getItem(position));
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * Keeps the last bound item so the listeners set once in the constructor act on whatever item
     * the recycled row shows now; before any bind ringItem is null and clicks do nothing.
     */
    class AudioHolder2 extends BaseRecyclerHolder {
        private HDAlarmRingItem ringItem;
        private ImageView selectIv, delIv;
        private MonitorTextView contentTv;

        public AudioHolder2(View v) {
            super(v);
            selectIv = (ImageView) v.findViewById(R.id.select_iv);
            delIv = (ImageView) v.findViewById(R.id.del_iv);
            contentTv = (MonitorTextView) v.findViewById(R.id.content_tv);

            // 删除
            delIv.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCustomRingClickListener != null && ringItem != null) {
                        onCustomRingClickListener.onDelClick(ringItem);
                    }
                }
            }));
            // 长按
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onCustomRingClickListener != null && ringItem != null) {
                        onCustomRingClickListener.onRingLongClick(ringItem);
                    }
                    // The long press is reported as consumed even when no listener is set.
                    return true;
                }
            });
        }

        public void bind(HDAlarmRingItem item) {
            // A null item returns early and leaves the previous item and views in place.
            if (item == null) {
                return;
            }
            ringItem = item;
            if (item.checked) {
                selectIv.setSelected(true);
            } else {
                selectIv.setSelected(false);
            }
            contentTv.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
            // 只有自定义显示删除按钮
            if (item.custom == 1 && !item.isSoft) {
                ViewUtils.setViewVisible(delIv);
            } else {
                ViewUtils.setViewGone(delIv);
            }
        }
    }

    class TitleHolder extends BaseRecyclerHolder {
        private MonitorTextView titleTv;

        public TitleHolder(View v) {
            super(v);
            titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
        }

        public void bind(TitleItem item) {
            if (item == null) {
                return;
            }
            titleTv.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
        }
    }

    /**
     * Callbacks from ring rows: a tap on the delete icon, and a long press anywhere on the row.
     */
    public interface OnCustomRingClickListener {
        void onDelClick(HDAlarmRingItem ringItem);

        void onRingLongClick(HDAlarmRingItem ringItem);
    }
}
