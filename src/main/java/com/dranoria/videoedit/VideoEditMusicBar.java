/*
 * Bottom panel of a video editor with two tabs: a horizontal list of background-music choices and
 * a pair of volume sliders, one for the original audio and one for the chosen music. When
 * inflation finishes, the views are wired, the list is filled from the music list cached for
 * VideoEditMgr.currentTid, and a server request is sent and kept pending until a reply succeeds.
 * The reply arrives as a message that rebuilds the list with a "no music" entry in front. Taps go
 * through a selection routine that sets each item's load state, may refuse the tap while another
 * download runs, centres the item and reports it to the OnMusicEditListener. Releasing a slider
 * reports both volumes. destroy() has to be called to drop the message receiver registered at
 * inflation.
 */
package com.dranoria.videoedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.core.utils.BTMessageLooper;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusicListRes;
import com.dranoria.videoedit.mgr.VEMgr;
import com.dranoria.videoedit.utils.BPViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEditMusicBar extends LinearLayout {

    private RecyclerView listView;
    private View volumeView;
    private TextView listenTv;
    private TextView volumeTv;
    private LinearLayoutManager listLayoutManager;
    private TextView oriVolumeTv;
    private TextView listenVolumeTv;
    private SeekBar oriSeekBar;
    private SeekBar listenSeekBar;

    private List<MusicItem> listItems;
    private MusicAdapter musicAdapter;

    /**
     * True shows the music list tab and false shows the volume tab; it starts true, so inflation
     * opens on the list.
     */
    private boolean showListen = true;
    /**
     * Every rebuild in updateMusicList replaces this with a fresh "no music" entry, so an earlier
     * selection does not survive a rebuild.
     */
    private MusicItem selectedItem;
    /**
     * Set only by a successful reply whose id matches, so until one succeeds every showing of the
     * list tab sends a new request.
     */
    private boolean listRequested = false;

    /**
     * isOtherItemLoading lets the host refuse a second download, onStillLoading is called when a
     * tap arrives while the selection is still loading, and onVolume receives both slider
     * positions.
     */
    public interface OnMusicEditListener {
        boolean isOtherItemLoading();
        void onSelectedMusic(MusicItem musicItem);
        void onStillLoading(MusicItem musicItem);
        void onVolume(int oriProgress, int listenProgress);
    }

    public void setMusicEditListener(OnMusicEditListener musicEditListener) {
        this.musicEditListener = musicEditListener;
    }

    private OnMusicEditListener musicEditListener;

    public VideoEditMusicBar(Context context) {
        super(context);
    }

    public VideoEditMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditMusicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View frameView = findViewById(R.id.top_frame_view);
        listView = findViewById(R.id.listen_list);
        // Spacing: the first cell gets 16dp on the left and 13dp on the right, middle cells get
        // 13dp on the right, and the last cell gets 16dp on the right. This gives 13dp between
        // neighbours and 16dp at both ends. With one item, position 0 takes the first branch and
        // ends with 13dp on the right.
        listView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int sideMargin = BTScreenUtils.dp2px(getContext(), 16);
                int margin = BTScreenUtils.dp2px(getContext(), 13);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.left = sideMargin;
                    outRect.right = margin;
                } else if (pos == musicAdapter.getItemCount() - 1) {
                    outRect.left = 0;
                    outRect.right = sideMargin;
                } else {
                    outRect.left = 0;
                    outRect.right = margin;
                }
            }
        });
        listLayoutManager = new LinearLayoutManager(getContext());
        listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        listView.setLayoutManager(listLayoutManager);
        // With no animator, the notifyItemChanged calls below rebind rows in place instead of
        // cross-fading them.
        listView.setItemAnimator(null);

        volumeView = findViewById(R.id.volume_view);
        oriVolumeTv = findViewById(R.id.ori_volume_tv);
        oriSeekBar = findViewById(R.id.ori_seekbar);
        oriSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        listenVolumeTv = findViewById(R.id.listen_volume_tv);
        listenSeekBar = findViewById(R.id.listen_seekbar);
        listenSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

        listenTv = findViewById(R.id.listen_tv);
        volumeTv = findViewById(R.id.volume_tv);

        // Runs once with showListen true, so the list is filled and the first request is sent
        // here.
        updateListVisibility();

        listenTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showListen = true;
                updateListVisibility();
                // The inactive tab is drawn in white at half alpha (0x80) and the active tab in
                // opaque white.
                volumeTv.setTextColor(0x80ffffff);
                listenTv.setTextColor(0xffffffff);
            }
        });
        volumeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showListen = false;
                updateListVisibility();
                volumeTv.setTextColor(0xffffffff);
                listenTv.setTextColor(0x80ffffff);
            }
        });
        // Nothing is selected yet, so the music slider starts disabled.
        updateListenVolume();
        resetVolume(false);
        // Receives list replies for every request; destroy() removes this registration.
        BTListenerMgr.registerMessageReceiver("/authoring/music/list/get", musicListListener);

        BPViewUtils.setOnTouchListenerReturnTrue(frameView);
    }

    /**
     * Puts the sliders back at 50. With fromFilter true, only the music slider is reset and the
     * original-audio slider keeps its value. setProgress fires onProgressChanged, which moves the
     * labels, but not onStopTrackingTouch, so onVolume is not called.
     */
    public void resetVolume(boolean fromFilter) {
        if (!fromFilter) {
            oriSeekBar.setProgress(50);
            oriVolumeTv.setText(String.valueOf(50));
        }
        listenSeekBar.setProgress(50);
        listenVolumeTv.setText(String.valueOf(50));
    }
    /**
     * The music slider is usable only when a real track is selected; for none or the original
     * entry it is disabled and dimmed to 21% alpha.
     */
    private void updateListenVolume() {
        if (selectedItem == null || selectedItem.isOriginal) {
            listenSeekBar.setEnabled(false);
            listenSeekBar.setAlpha(0.21f);
        } else {
            listenSeekBar.setEnabled(true);
            listenSeekBar.setAlpha(1.0f);
        }
    }

    /**
     * Id of the latest list request; replies carrying any other id, or 0, are ignored.
     */
    private int listRequestId = 0;
    private void updateListVisibility() {
        if (showListen) {
            BPViewUtils.setViewVisible(listView);
            BPViewUtils.setViewInVisible(volumeView);
            List<AuthoringMusic> mList = VEMgr.getInstance().getAuthoringMusicList(VideoEditMgr.currentTid);
            // With fromServer false this only builds rows when the list is still empty, so
            // reopening the tab keeps the current rows and selection.
            updateMusicList(mList, false);
            if (!listRequested) {
                listRequestId = VEMgr.getInstance().requestVideoMusicList(VideoEditMgr.currentTid);
            }
        } else {
            BPViewUtils.setViewVisible(volumeView);
            BPViewUtils.setViewInVisible(listView);
        }
    }

    private void logEvent(final String event, String paramName) {
        AliAnalytics.logEventV3("CommunityV3",
                "BP_Video_Edit", event, paramName,null);
    }

    /**
     * Does nothing if already visible; otherwise it slides in from the bottom and refreshes the
     * list tab, which may send another request.
     */
    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        AnimationSet animationSet = BPViewUtils.transInAnimSetBottom();
        setVisibility(VISIBLE);
        startAnimation(animationSet);
        updateListVisibility();
    }

    /**
     * Does nothing unless visible; the bar is set GONE only when the slide-out animation ends.
     */
    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        AnimationSet animationSet = BPViewUtils.transOutAnimSetBottom();
        setVisibility(VISIBLE);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animationSet);
    }

    /**
     * Rebuilds when nothing is listed yet or when data comes from the server. Null entries are
     * skipped, and a null or empty list still yields a single "no music" row. Example: three
     * tracks give four rows, and the tracks move to positions 1 to 3.
     */
    private void updateMusicList(List<AuthoringMusic> musicList, boolean fromServer) {
        if (listItems == null || listItems.isEmpty() || fromServer) {
            List<MusicItem> items = new ArrayList<>();
            if (musicList != null && !musicList.isEmpty()) {
                for (int i = 0; i < musicList.size(); i++) {
                    AuthoringMusic item = musicList.get(i);
                    if (item != null) {
                        items.add(new MusicItem(0, item));
                    }
                }
            }

            // the "no music" entry is always first and selected
            selectedItem = new MusicItem(0, null);
            selectedItem.isOriginal = true;
            selectedItem.selected = true;
            // Marked loaded so it never shows progress and never takes the download path in
            // onItemClick.
            selectedItem.loadState = 3;
            items.add(0, selectedItem);
            this.listItems = items;
            refreshAdapter();
        }
    }

    private BTMessageLooper.OnMessageListener musicListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            int requestId = msg.getData().getInt("requestId", 0);
            // Only the reply to the newest request is used; a reply to an older request is
            // dropped.
            if (requestId != 0 && requestId == listRequestId) {
                // arg1 0 means success; any other value leaves listRequested false, so the next
                // showing of the list tab asks again.
                if (msg.arg1 == 0) {
                    listRequested = true;
                    AuthoringMusicListRes musicList = (AuthoringMusicListRes) msg.obj;
                    if (musicList != null) {
                        VideoEditMusicBar.this.updateMusicList(musicList.getList(), true);
                    }
                }
            }
        }
    };

    // loadState: 1 = not loaded, 2 = loading, 3 = loaded
    private MusicAdapter.OnItemClickListener itemClickListener = new MusicAdapter.OnItemClickListener() {
        // Selection routine. Taps are ignored while the list is empty. While the current selection
        // is loading, any tap, even on the same row, is refused with onStillLoading. Tapping the
        // selected row again does nothing. Otherwise the old row is unselected and redrawn before
        // the new one is chosen.
        @Override
        public void onItemClick(MusicItem item) {
            if (item == null) {
                return;
            }
            logEvent("Click", item.logTrackInfo);
            if (listItems == null || listItems.isEmpty()) {
                return;
            }


            if (selectedItem != null) {
                if (selectedItem.loadState == 2) {
                    if (musicEditListener != null) {
                        musicEditListener.onStillLoading(selectedItem);
                    }
                    return;
                }

                if (selectedItem == item) {
                    return;
                }
                selectedItem.selected = false;
                int oldPos = listItems.indexOf(selectedItem);
                if (musicAdapter != null && oldPos >= 0 && oldPos < musicAdapter.getItemCount()) {
                    musicAdapter.notifyItemChanged(oldPos);
                }
            }

            final MusicItem preSelectedItem = selectedItem;
            selectedItem = item;
            // The cache path is derived once from propertyFile and kept on the item for later
            // taps.
            if (TextUtils.isEmpty(selectedItem.cacheFile)) {
                selectedItem.cacheFile = VideoEditMgr.generateMusicPath(selectedItem.propertyFile);
            }
            File file = null;
            try {
                if (selectedItem.cacheFile != null) {
                    file = new File(selectedItem.cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Load state for the tapped item: a cached file gives 3, otherwise 1 unless it is
            // already 2, and then 1 becomes 2. The original entry is forced to 3. Example: an
            // undownloaded track goes 1 to 2, and a cached one goes straight to 3.
            if (file != null && file.exists()) {
                //已下载
                selectedItem.loadState = 3;
            } else if (selectedItem.loadState != 2) {
                selectedItem.loadState = 1;
            }
            if (selectedItem.loadState == 1) {
                selectedItem.loadState = 2;
            }
            if (selectedItem.isOriginal) {
                selectedItem.loadState = 3;
            }
            // If the host says another item is loading, the tapped item goes back to 1 and the
            // previous selection is restored and redrawn. The tapped row itself is not rebound.
            if (selectedItem.loadState == 2) {
                if (musicEditListener != null && musicEditListener.isOtherItemLoading()) {
                    selectedItem.loadState = 1;
                    selectedItem = preSelectedItem;
                    if (selectedItem != null) {
                        selectedItem.selected = true;
                        notifyCurrentItem();
                    }
                    return;
                }
            }

            selectedItem.selected = true;

            final int index = listItems.indexOf(selectedItem);
            if (musicAdapter != null && index >= 0 && index < musicAdapter.getItemCount()) {
                musicAdapter.notifyItemChanged(index);
            }
            // An off-screen row is first scrolled into view; after the next layout pass it is
            // centred. Example: with a 1080px list and a 200px row whose left edge is at 900, the
            // target is 440, so the list scrolls by 460.
            if (listView != null && listLayoutManager != null) {
                View v = listLayoutManager.findViewByPosition(index);
                if (v == null) {
                    listView.scrollToPosition(index);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        View v = listLayoutManager.findViewByPosition(index);
                        if (v != null) {
                            int left = v.getLeft();
                            int targetLeft = listView.getWidth() / 2 - v.getWidth() / 2;
                            listView.smoothScrollBy(left - targetLeft, 0);
                        }
                    }
                });
            }
            updateListenVolume();
            // A loading item is reported after 200ms. The runnable reads selectedItem when it
            // runs, not the item tapped.
            if (selectedItem.loadState == 2) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyMusicSelected();
                    }
                }, 200);
            } else {
                notifyMusicSelected();
            }
        }

        private void notifyMusicSelected() {
            if (musicEditListener != null) {
                musicEditListener.onSelectedMusic(selectedItem);
            }
        }
    };

    /**
     * Keeps each volume label above its slider thumb. The label is shifted by (thumbTravel / 100)
     * * (progress - 50), so with a thumbTravel of 400px, progress 75 moves it 100px right.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Zero until the first touch, so programmatic changes before then leave the labels
        // unshifted.
        private int thumbTravel;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == oriSeekBar) {
                oriVolumeTv.setText(String.valueOf(progress));
                oriVolumeTv.setTranslationX((1.0f * thumbTravel / 100) * (progress - 50));
            } else if (seekBar == listenSeekBar) {
                listenVolumeTv.setText(String.valueOf(progress));
                listenVolumeTv.setTranslationX((1.0f * thumbTravel / 100) * (progress - 50));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Measured at each touch start as the slider width minus 16dp.
            thumbTravel = seekBar.getWidth() - BTScreenUtils.dp2px(seekBar.getContext(), 16);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Volumes are reported only on release, and always as both values together.
            if (musicEditListener != null) {
                musicEditListener.onVolume(oriSeekBar.getProgress(), listenSeekBar.getProgress());
            }
        }
    };

    /**
     * The first call creates and attaches the adapter; later calls swap in the new list and redraw
     * every row.
     */
    private void refreshAdapter() {
        if (musicAdapter == null) {
            musicAdapter = new MusicAdapter(getContext());
            musicAdapter.setItems(listItems);
            musicAdapter.setOnItemClickListener(itemClickListener);
            listView.setAdapter(musicAdapter);
        } else {
            musicAdapter.setOnItemClickListener(itemClickListener);
            musicAdapter.setItems(listItems);
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets callers redraw the selected row after changing its state or progress; it does nothing
     * if that item is no longer in the list.
     */
    public void notifyCurrentItem() {
        if (selectedItem != null && listItems != null && !listItems.isEmpty()) {
            int oldPos = listItems.indexOf(selectedItem);
            if (musicAdapter != null && oldPos >= 0 && oldPos < musicAdapter.getItemCount()) {
                musicAdapter.notifyItemChanged(oldPos);
            }
        }
    }

    /**
     * Must be called when the bar is discarded; otherwise the registered listener keeps receiving
     * list replies.
     */
    public void destroy() {
        BTListenerMgr.unRegisterMessageReceiver("/authoring/music/list/get", musicListListener);
    }
}
