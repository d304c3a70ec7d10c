/*
 * Shows a bottom popup listing BBMusicItems, where the current track gets a playing icon that is
 * animated by stepping through its drawable levels. showActionBar creates the PopupWindow lazily
 * around one content view inflated in the constructor, and hideActionBar drops the window so the
 * next show builds a new one. update records the current music id and attaches the adapter on
 * first use; on later calls it scrolls to the current item and refreshes the rows. It also starts
 * or stops the handler loop that drives the animation. Tapping a row hands the item to the
 * listener and hides the popup, and uninit releases the popup, list, adapter and handler.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;

import java.util.List;

public class TreasuryPlayListActionBar {
    private PopupWindow popupWindow;
    private Context context;
    private View anchorView;
    /**
     * The adapter reads rows from this list, and the click handler indexes into it by list
     * position.
     */
    private List<BBMusicItem> musicItems;
    private PlayListAdapter adapter;
    /**
     * getView compares each row's musicId with this value to decide which row shows the playing
     * icon.
     */
    private int currentMusicId;
    private ImageView closeButton;
    private View contentView;
    private ListView listView;
    /**
     * This holds the next drawable level to apply, cycling from 0 to 7.
     */
    private int currentLevel = 0;
    /**
     * setTitleIcon swaps in a fresh drawable each time the current row is bound, and the handler
     * animates whichever instance this field holds at that moment.
     */
    private Drawable playingIcon;

    private OnPlayListItemClickListener listener;

    public TreasuryPlayListActionBar(Context context, List<BBMusicItem> items, int musicId, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.musicItems = items;
        this.currentMusicId = musicId;
        playingIcon = context.getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        // Bounds must be set because setCompoundDrawables draws the drawable within its own
        // bounds, and zero bounds would show nothing.
        playingIcon.setBounds(0, 0, playingIcon.getMinimumWidth(), playingIcon.getMinimumHeight());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view is inflated once and reused as the content of every PopupWindow this class
        // creates.
        contentView = inflater.inflate(R.layout.treasury_play_list, null);
        listView = (ListView) contentView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                onListItemClick(listView, arg1, arg2, arg3);
            }
        });
        // This colour has a zero alpha byte, so pressed rows show no visible highlight.
        listView.setSelector(new ColorDrawable(0xffffff));

        closeButton = (ImageView) contentView.findViewById(R.id.play_list_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
    }

    private void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter == null) {
            return;
        }
        // ListView positions count header rows, so they are subtracted to get an index into
        // musicItems.
        position -= l.getHeaderViewsCount();
        BBMusicItem item = musicItems.get(position);
        if (listener != null) {
            listener.onItemClick(item);
        }
        hideActionBar();
    }

    public void setListener(OnPlayListItemClickListener listener) {
        this.listener = listener;
    }

    public void uninit() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (animHandler != null) {
            // The handler re-posts message 100 to itself, so removing it is what ends the
            // animation loop.
            animHandler.removeMessages(100);
            animHandler = null;
        }
    }

    public void update(int musicId, boolean isPlaying) {
        currentMusicId = musicId;
        if (musicItems != null && !musicItems.isEmpty()) {
            // If no item matches, the index stays 0 and the list scrolls to the top.
            int index = 0;
            for (int i = 0; i < musicItems.size(); i++) {
                BBMusicItem item = musicItems.get(i);
                if (item != null && item.musicId == currentMusicId) {
                    index = i;
                    break;
                }
            }
            // The first call only attaches the adapter; later calls scroll to the current item and
            // rebind the rows.
            if (adapter == null) {
                adapter = new PlayListAdapter();
                listView.setAdapter(adapter);
            } else {
                listView.setSelection(index);
                adapter.notifyDataSetChanged();
            }
        }
        if (animHandler != null) {
            // Pending ticks are removed before a new one is posted, so two loops never run at
            // once. If isPlaying is false, the icon stays at its last level.
            animHandler.removeMessages(100);
            if (isPlaying) {
                animHandler.sendEmptyMessageDelayed(100, 50);
            }
        }
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow wnd = new PopupWindow(context);
        wnd.setBackgroundDrawable(new ColorDrawable(0xff000000));
        wnd.setContentView(contentView);
        wnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        wnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        wnd.setAnimationStyle(R.style.action_bar_anim);
        // Outside-touchable and focusable let a touch outside the window close the popup.
        wnd.setOutsideTouchable(true);
        wnd.setFocusable(true);
        return wnd;
    }

    /**
     * Any exception from creating or showing the window is swallowed, and update still runs so the
     * list reflects musicId.
     */
    public void showActionBar(int musicId, boolean isPlaying) {
        try {
            if (popupWindow == null) {
                popupWindow = createPopupWindow(context);
            }
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {

        }
        update(musicId, isPlaying);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void hideActionBar() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // The window is cleared after dismissing so that the next showActionBar builds a new
            // one.
            popupWindow = null;
        }
    }

    class PlayListAdapter extends BaseAdapter {

        private PlayListAdapter() {
        }

        @Override
        public int getCount() {
            return musicItems == null ? 0 : musicItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            if (musicItems != null && !musicItems.isEmpty()) {
                return musicItems.get(arg0);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            // This always returns 0; onListItemClick uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.play_list_item, null);
                holder.nameView = (TextView) v.findViewById(R.id.song_name);
                // The layout's default name colours are saved here so a reused row can restore
                // them after being greyed.
                holder.nameColors = holder.nameView.getTextColors();
                holder.durationView = (TextView) v.findViewById(R.id.song_lenght);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            BBMusicItem item = musicItems.get(position);

            if (item != null) {
                if (!TextUtils.isEmpty(item.musicName)) {
                    holder.nameView.setText(item.musicName);
                } else {
                    holder.nameView.setText("");
                }
                String durationText = ConfigUtils.getDurationString(item.duration);
                if (!TextUtils.isEmpty(durationText)) {
                    holder.durationView.setText(durationText);
                } else {
                    holder.durationView.setText("");
                }

                // Rows with status 1 are greyed and never get the playing icon, even when they are
                // the current track.
                if (item.status == 1) {
                    int color = ContextCompat.getColor(holder.durationView.getContext(), R.color.text_disable_gray);
                    holder.durationView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                } else {
                    holder.durationView.setTextColor(ContextCompat.getColor(holder.durationView.getContext(), R.color.text_prompt_2));
                    holder.nameView.setTextColor(holder.nameColors);
                    setTitleIcon(holder.nameView, currentMusicId == item.musicId);
                }
            }
            return v;
        }

    }

    static class ViewHolder {
        public TextView nameView;
        public TextView durationView;
        public ColorStateList nameColors;
    }

    /**
     * Each bind of the current row creates a new drawable and stores it in playingIcon, so the
     * handler animates the icon that was bound most recently.
     */
    private void setTitleIcon(TextView textView, boolean isCurrent) {
        if (textView != null) {
            if (isCurrent) {
                playingIcon = null;
                playingIcon = context.getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
                playingIcon.setBounds(0, 0, playingIcon.getMinimumWidth(), playingIcon.getMinimumHeight());
                textView.setCompoundDrawables(null, null, playingIcon, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    // Steps the playing icon through its levels to animate it
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (playingIcon != null) {
                        playingIcon.setLevel(currentLevel);
                        currentLevel++;
                        // After level 7 is set, the counter reaches 8 and wraps to 0. That gives a
                        // cycle of eight 150 ms ticks, about 1.2 s.
                        if (currentLevel > 7) currentLevel = 0;
                    }
                    // The handler re-posts itself on every tick, so the loop runs until
                    // removeMessages(100) is called in update or uninit.
                    animHandler.sendEmptyMessageDelayed(100, 150);
                    break;
            }
        }
    };

    public interface OnPlayListItemClickListener {
        public void onItemClick(BBMusicItem item);
    }
}
