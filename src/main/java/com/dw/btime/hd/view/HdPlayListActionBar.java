/*
 * Shows the hub's play list in a bottom-anchored dialog, marks the row whose music id matches
 * playingMusicId with a frame animation, and lets the user pick a track, retry a failed load or
 * toggle the loop mode. The layout is inflated once in the constructor and kept in rootView. Each
 * showActionBar builds a new Dialog around that view when none exists, then calls update, which
 * reads the list from HdMgr. When the playing track is missing from that list, update asks
 * HdMusicController to fetch the list instead of binding it. Picking a row or hiding dismisses and
 * drops the dialog, and uninit also detaches the adapter.
 */
package com.dw.btime.hd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.ViewUtils;

import java.util.List;

public class HdPlayListActionBar {

    private Context context;

    private View rootView;
    private Dialog dialog;
    private ListView listView;
    private PlayListAdapter adapter;
    private List<BBMusicItem> musicItems;
    private ImageView closeIv;
    /**
     * Music id of the track to flag as playing; it is compared with BBMusicItem.musicId in update
     * and in every row bind.
     */
    private int playingMusicId;
    private OnPlayListItemClickListener itemClickListener;

    private View progressView;
    private View errorView;
    private MonitorTextView reloadTv;
    private MonitorTextView cycleTv;
    private OnClickCycleListener cycleClickListener;

    /**
     * Frames handed to HdFrameAnimDrawable for the playing-row indicator, in display order.
     */
    int[] frameIds = {R.drawable.ic_audio_play_flag_1, R.drawable.ic_audio_play_flag_2, R.drawable.ic_audio_play_flag_3
            , R.drawable.ic_audio_play_flag_4, R.drawable.ic_audio_play_flag_5, R.drawable.ic_audio_play_flag_6
            , R.drawable.ic_audio_play_flag_7, R.drawable.ic_audio_play_flag_8};

    public HdPlayListActionBar(Context context, List<BBMusicItem> musicItems, int playingMusicId) {
        this.context = context;
        this.musicItems = musicItems;
        this.playingMusicId = playingMusicId;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the same view can be moved into each new Dialog that
        // createDialog builds.
        rootView = inflater.inflate(R.layout.view_hd_play_list, null);

        progressView = rootView.findViewById(R.id.progress);
        errorView = rootView.findViewById(R.id.error);
        reloadTv = rootView.findViewById(R.id.hd_play_list_reload_tv);
        cycleTv = rootView.findViewById(R.id.play_list_cycle_tv);

        listView = rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(listView, view, position, id);
            }
        });
        // A transparent selector, so tapped rows show no pressed highlight.
        listView.setSelector(new ColorDrawable(0x00FFFFFF));
        closeIv = rootView.findViewById(R.id.play_list_close);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });

        // A tap on the root view that no child consumes closes the dialog, the same as the close
        // icon.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });

        reloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the spinner and hides the error view. A non-positive current album
                // id requests the generic list info; otherwise that album's list is fetched by its
                // id.
                if (progressView != null) {
                    ViewUtils.setViewVisible(progressView);
                }
                if (HdMusicController.getInstance().getCurAlbumId() <= 0) {
                    HdMusicController.getInstance().sendGetListInfo();
                } else {
                    HdMusicController.getInstance().sendGetListByServer(HdMusicController.getInstance().getCurAlbumId());
                }
                ViewUtils.setViewGone(errorView);
            }
        });

        cycleTv.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback fires only while the device supports loop play mode; updateCycle
                // disables the button in the other case.
                if (cycleClickListener != null && HDUtils.checkSupportLoopPlayMode()) {
                    cycleClickListener.onCycleClick();
                }
            }
        }));
        // Sets the initial label, icon and enabled state of the loop button.
        updateCycle();
    }

    /**
     * Replaces the backing list, but the adapter is refreshed only if update has already created
     * it; the next update overwrites this list with the one from HdMgr.
     */
    public void setItems(List<BBMusicItem> musicItems) {
        this.musicItems = musicItems;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onListItemClick(ListView l, View v, int position, long id) {
        if (null != adapter) {
            // Converts the ListView position into an index in musicItems by skipping header rows.
            position -= listView.getHeaderViewsCount();
            BBMusicItem item = musicItems.get(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
            // Choosing a track always closes the dialog after notifying the listener.
            hideActionBar();
        }
    }

    public void setListener(OnPlayListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCycleListener(OnClickCycleListener cycleClickListener) {
        this.cycleClickListener = cycleClickListener;
    }

    public interface OnPlayListItemClickListener {
        void onItemClick(BBMusicItem item);
    }

    public interface OnClickCycleListener {
        void onCycleClick();
    }

    /**
     * Loop mode 3 shows the single-cycle text and icon, and any other or missing mode shows the
     * list-cycle ones; the icon is placed left of the text.
     */
    public void updateCycle() {
        if (cycleTv != null) {
            Drawable drawable;
            if (isSingleCycle()) {
                cycleTv.setText(R.string.str_hd_play_cycle_single);
                // Context.getDrawable exists from API 21; older releases go through the Resources
                // method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = cycleTv.getContext().getDrawable(R.drawable.ic_play_list_single_cycle);
                } else {
                    drawable = cycleTv.getResources().getDrawable(R.drawable.ic_play_list_single_cycle);
                }
            } else {
                cycleTv.setText(R.string.str_hd_play_cycle_list);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = cycleTv.getContext().getDrawable(R.drawable.ic_play_list_list_cycle);
                } else {
                    drawable = cycleTv.getResources().getDrawable(R.drawable.ic_play_list_list_cycle);
                }
            }
            cycleTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // On devices without loop play support the button is disabled and drawn at 40%
            // opacity.
            if (HDUtils.checkSupportLoopPlayMode()) {
                cycleTv.setEnabled(true);
                cycleTv.setAlpha(1.f);
            } else {
                cycleTv.setEnabled(false);
                cycleTv.setAlpha(0.4f);
            }
        }
    }

    private boolean isSingleCycle() {
        HdMgr mgr = HdMgr.getInstance();
        // -1 is the fallback passed to getAisLoopMode; a null result counts as not single-cycle.
        Integer mode = mgr.getAisLoopMode(mgr.getHdUid(), -1);
        return mode != null && mode == 3;
    }

    /**
     * Dismisses the dialog, detaches the adapter from the list and clears the dialog, listView and
     * adapter references.
     */
    public void uninit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Reloads the list for the current hub and searches it for the playing id. Example: ids 5, 9,
     * 12 with playingMusicId 9 give index 1, so rows are bound and the list scrolls to row 1. With
     * playingMusicId 7 nothing matches, a new list is requested, and the spinner and error view
     * stay as they were.
     */
    public void update(int playingMusicId, boolean animate) {
        this.playingMusicId = playingMusicId;
        HdMgr mgr = HdMgr.getInstance();
        musicItems = mgr.getPlayList(mgr.getHdUid());
        if (musicItems != null && !musicItems.isEmpty()) {
            boolean needReload = true;
            int index = 0;
            for (int i = 0; i < musicItems.size(); i++) {
                BBMusicItem item = musicItems.get(i);
                if (item != null && item.musicId == this.playingMusicId) {
                    needReload = false;
                    index = i;
                    break;
                }
            }

            // The list lacks the playing track, so it is treated as stale and fetched again; rows
            // are not rebound until a later update finds the track.
            if (needReload) {
                long albumId = HdMusicController.getInstance().getCurAlbumId();
                if (albumId <= 0) {
                    HdMusicController.getInstance().sendGetListInfo();
                } else {
                    HdMusicController.getInstance().sendGetListByServer(albumId);
                }
            } else {
                // The first successful update attaches the adapter without scrolling; later ones
                // scroll to the playing row and refresh every row.
                if (adapter == null) {
                    adapter = new PlayListAdapter();
                    listView.setAdapter(adapter);
                } else {
                    listView.setSelection(index);
                    adapter.notifyDataSetChanged();
                }
                if (progressView != null) {
                    ViewUtils.setViewGone(progressView);
                }
                if (errorView != null) {
                    ViewUtils.setViewGone(errorView);
                }
            }
        } else {
            // A null or empty list hides the spinner and shows the error view with its reload
            // button.
            if (progressView != null) {
                ViewUtils.setViewGone(progressView);
            }
            if (errorView != null) {
                ViewUtils.setViewVisible(errorView);
            }
        }
    }

    /**
     * Returns null when the dialog has no window, and showActionBar then shows nothing.
     */
    private Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
        final Window window = dialog.getWindow();
        if (null == window) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);

        int screenWidth = BTScreenUtils.getScreenWidth(this.context);
        // Full screen width and a height that wraps the list; together with bottom gravity this
        // places the panel as a sheet along the bottom edge.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        // A view can have only one parent, and rootView may still sit in the window of an earlier
        // dialog that hideActionBar dismissed.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        window.setContentView(rootView, layoutParams);

        return dialog;
    }

    public void showActionBar(int playingMusicId, boolean animate) {
        try {
            // hideActionBar sets a dismissed dialog to null, so each reopening builds a fresh
            // dialog around the same rootView.
            if (dialog == null) {
                dialog = createDialog(context);
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
        }

        // Runs even when creating or showing the dialog threw, because the exception is caught
        // above.
        update(playingMusicId, animate);
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void hideActionBar() {
        // Only a showing dialog is dismissed and dropped; a dialog that exists but is not showing
        // is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the spinner and hides the error view; showErrorView does the reverse.
     */
    public void showLoadingView() {
        if (progressView != null) {
            ViewUtils.setViewVisible(progressView);
        }
        if (errorView != null) {
            ViewUtils.setViewGone(errorView);
        }
    }

    public void showErrorView() {
        if (errorView != null) {
            ViewUtils.setViewVisible(errorView);
        }
        if (progressView != null) {
            ViewUtils.setViewGone(progressView);
        }
    }

    /**
     * 更新播放中的标志
     */
    private void updatePlayingIndicator(TextView textView, boolean isPlaying) {
        // A new animated drawable is created on every bind of the playing row. Status 1 runs the
        // animation, while status 3 and any other status attach it stopped, and all three mark the
        // text selected. Rows that are not playing lose the icon and the selected state.
        if (textView != null) {
            if (isPlaying) {
                int iconSize = BTScreenUtils.dp2px(textView.getContext(), 20);
                HdFrameAnimDrawable animDrawable = new HdFrameAnimDrawable(6, frameIds,
                        textView.getContext().getResources());
                animDrawable.setBounds(0, 0, iconSize, iconSize);

                // 1: playing, 3: paused
                if (HdMusicController.getInstance().getCurPlayStatus() == 1) {
                    animDrawable.setBounds(0, 0, animDrawable.getMinimumWidth(), animDrawable
                            .getMinimumHeight());
                    textView.setCompoundDrawables(null, null, animDrawable, null);
                    animDrawable.stop();
                    animDrawable.start();
                    textView.setSelected(true);
                } else if (HdMusicController.getInstance().getCurPlayStatus() == 3) {
                    animDrawable.setBounds(0, 0, animDrawable.getMinimumWidth(), animDrawable
                            .getMinimumHeight());
                    textView.setCompoundDrawables(null, null, animDrawable, null);
                    animDrawable.stop();
                    textView.setSelected(true);
                } else {
                    animDrawable.setBounds(0, 0, animDrawable.getMinimumWidth(), animDrawable
                            .getMinimumHeight());
                    textView.setCompoundDrawables(null, null, animDrawable, null);
                    animDrawable.stop();
                    textView.setSelected(true);
                }
            } else {
                textView.setCompoundDrawables(null, null, null, null);
                textView.setSelected(false);
            }
        }
    }

    /**
     * Rows are read straight from musicItems, so setItems and update change what the list shows at
     * its next refresh.
     */
    class PlayListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return musicItems == null ? 0 : musicItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (musicItems == null || musicItems.isEmpty()) {
                return null;
            }
            return musicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListItemHolder holder;
            View view;
            // Rows are recycled through convertView, with their two TextViews cached in a holder
            // stored as the view tag.
            if (convertView == null) {
                holder = new PlayListItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.view_hd_play_list_item, null);
                holder.songNameTv = view.findViewById(R.id.song_name);
                holder.durationTv = view.findViewById(R.id.duration_tv);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PlayListItemHolder) view.getTag();
            }

            BBMusicItem item = musicItems.get(position);
            if (item != null) {
                // TextView shows a null name as empty text.
                holder.songNameTv.setText(item.musicName);
                // A zero or negative duration hides the duration text instead of showing a
                // formatted zero.
                if (item.duration > 0) {
                    ViewUtils.setViewVisible(holder.durationTv);
                    holder.durationTv.setText(ConfigUtils.getDurationString(item.duration));
                } else {
                    ViewUtils.setViewGone(holder.durationTv);
                }

                // The playing flag is recomputed on every bind, so calling notifyDataSetChanged
                // after playingMusicId changes moves the indicator to the new row.
                updatePlayingIndicator(holder.songNameTv, playingMusicId == item.musicId);
            }

            return view;
        }
    }

    /**
     * Caches the name and duration TextViews of one row.
     */
    static class PlayListItemHolder {
        TextView songNameTv;
        TextView durationTv;
    }
}
