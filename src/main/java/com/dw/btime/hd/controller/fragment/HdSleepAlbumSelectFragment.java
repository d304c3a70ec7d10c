/*
 * Bottom dialog that pages through sleep albums in a ViewPager and shows the title and audio count
 * of the page in view, plus a loop-mode button. Callers must call setInfo and
 * setOnThemeSelectListener before initData runs, because initData builds the page adapter once
 * with that list and listener, and returns early when the list is empty or initialIndex is too
 * large. currentIndex holds the album the pager returns to on dismiss. It starts as initialIndex
 * and moves to the device's playing album or to the id given to checkCurrentPlayingAlbum. Button
 * clicks, and audio picks made inside the pages, go to the OnThemeSelectListener.
 */
package com.dw.btime.hd.controller.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSleepAlbumFragmentAdapter;
import com.dw.btime.hd.item.HdSleepAudioItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.view.ViewPagerIndicator;

import java.util.List;

public class HdSleepAlbumSelectFragment extends BaseBottomDialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView cycleModeView, albumNameView, albumNumView;
    private List<HDSleepAlbum> albumList;
    private int initialIndex = 0;
    private int currentIndex = 0;
    private OnThemeSelectListener themeSelectListener;
    private String pageNameWithId;

    /**
     * onThemeAudioSelected is the callback HdSleepAlbumFragment invokes on a row tap, and the
     * other two are fired by this dialog's loop and close buttons.
     */
    public interface OnThemeSelectListener {
        void onThemeAudioSelected(HdSleepAudioItem audioItem);

        void onCycleClick();

        void onCloseClick(View view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_hd_sleep_album;
    }

    @Override
    public void initView(View view) {
        cycleModeView = view.findViewById(R.id.hd_tv_album_loop_mode);
        albumNameView = view.findViewById(R.id.hd_tv_album_name);
        albumNumView = view.findViewById(R.id.hd_tv_album_num);
        viewPager = view.findViewById(R.id.hd_view_pager);
        ViewPagerIndicator indicator = view.findViewById(R.id.hd_view_pager_indicator);
        indicator.attachViewPager(viewPager);
        cycleModeView.setOnClickListener(this);
        view.findViewById(R.id.tv_hd_close).setOnClickListener(this);
        // Swiping only refreshes the header and never changes currentIndex, so a dismiss moves the
        // pager back to the stored album.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (albumList != null && position >= 0 && position < albumList.size()) {
                    showAlbumInfo(albumList.get(position));
                }
            }
        });
    }

    @Override
    public void initData() {
        if (viewPager == null || albumList == null || albumList.isEmpty() || initialIndex >= albumList.size()) {
            return;
        }
        HdSleepAlbumFragmentAdapter adapter = new HdSleepAlbumFragmentAdapter(getChildFragmentManager());
        // The listener is read here only once, so setting it after initData does not reach the
        // adapter.
        adapter.setOnThemeSelectListener(this.themeSelectListener);
        adapter.setThemeList(albumList);
        viewPager.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager height is 70% of the screen: a 2000 px screen gives 1400 px.
        int screenH = (int) (BTScreenUtils.getScreenHeight(getContext()) * 0.7);
        layoutParams.height = screenH;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setCurrentItem(initialIndex);
        // The header is filled explicitly because the page-change callback does not fire when the
        // pager is already at the requested index, such as index 0.
        showAlbumInfo(albumList.get(initialIndex));
        setCurCycleMode();
        // This may move the pager away from initialIndex to the album the device is playing.
        initSelectShowMore();
    }

    public void setInfo(List<HDSleepAlbum> albumList, int initialIndex) {
        // Null or empty input is ignored and keeps the previous list and indexes, and canShow then
        // reports false if no list was ever set.
        if (albumList == null || albumList.isEmpty()) {
            return;
        }
        this.albumList = albumList;
        this.initialIndex = initialIndex;
        this.currentIndex = initialIndex;
    }

    private void showAlbumInfo(HDSleepAlbum sleepAlbum) {
        if (sleepAlbum == null) {
            return;
        }
        albumNameView.setText(sleepAlbum.getTitle());
        if (sleepAlbum.getAudios() != null && !sleepAlbum.getAudios().isEmpty()) {
            DWViewUtils.setViewVisible(albumNumView);
            // The audio count is formatted into the label, for example 5 audios gives that string
            // with 5, and an album without audios hides the label.
            String numStr = albumNameView.getContext().getString(R.string.str_hd_story_audio_count, sleepAlbum.getAudios().size());
            albumNumView.setText(numStr);
        } else {
            DWViewUtils.setViewGone(albumNumView);
        }
    }

    public void setCurCycleMode() {
        updateCycleMode(loadCycleMode());
    }

    private int loadCycleMode() {
        HdMgr hdMgr = HdMgr.getInstance();
        // A null result from the loop-mode lookup falls back to 3, which updateCycleMode displays
        // as single cycle.
        Integer cycleMode = hdMgr.getAisLoopMode(hdMgr.getHdUid(), 4);
        if (cycleMode == null) {
            cycleMode = 3;
        }
        return cycleMode;
    }

    public void updateCycleMode(int mode) {
        if (cycleModeView != null) {
            // List-cycle text and icon are the default, and only mode 3 replaces them with single
            // cycle, so any other value shows as list cycle.
            cycleModeView.setText(cycleModeView.getContext().getString(R.string.str_hd_play_cycle_list));
            Drawable icon = cycleModeView.getContext().getResources().getDrawable(R.drawable.ic_play_list_list_cycle);
            if (mode == 3) {
                icon = cycleModeView.getContext().getResources().getDrawable(R.drawable.ic_play_list_single_cycle);
                cycleModeView.setText(cycleModeView.getContext().getString(R.string.str_hd_play_cycle_single));
            }
            cycleModeView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hd_tv_album_loop_mode) {
            if (themeSelectListener != null) {
                themeSelectListener.onCycleClick();
            }
        } else if (id == R.id.tv_hd_close) {
            if (themeSelectListener != null) {
                themeSelectListener.onCloseClick(v);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting to currentIndex means the next showing opens on the stored album rather than
        // the last swiped page.
        viewPager.setCurrentItem(currentIndex);
    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }

    public boolean canShow() {
        if (albumList == null || albumList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public void initSelectShowMore() {
        if (albumList == null || albumList.isEmpty() || viewPager == null) {
            return;
        }
        selectPlayingAlbum();
    }

    private boolean isDevicePlayingAlbum(AISDeviceStatusRespData status) {
        // The device counts as playing an album only when it is online and in play mode 4, the
        // same test HdSleepAlbumFragment uses for rows.
        return status != null && status.getOnLine() != null && status.getOnLine() && status.getPlayMode() != null && status.getPlayMode() == 4;
    }

    private void selectPlayingAlbum() {
        if (albumList == null || albumList.isEmpty() || viewPager == null) {
            return;
        }
        HdMgr hdMgr = HdMgr.getInstance();
        AISDeviceStatusRespData statusRespData = hdMgr.getAisDeviceStatusCache(hdMgr.getHdUid());
        if (isDevicePlayingAlbum(statusRespData)) {
            // A null album id becomes 0 and can then only match an album whose id is 0.
            long devAlbumId = 0;
            if (statusRespData.getAlbumId() != null) {
                devAlbumId = statusRespData.getAlbumId();
            }
            // Iterate the albums and match it by AlbumId
            for (int i = 0; i < albumList.size(); i++) {
                HDSleepAlbum album = albumList.get(i);
                if (album == null) {
                    continue;
                }
                if (album.getId() != null && album.getId() == devAlbumId) {
                    // The first match moves the pager, records it as currentIndex and refreshes
                    // the header. With no match, all three stay unchanged.
                    viewPager.setCurrentItem(i);
                    currentIndex = i;
                    showAlbumInfo(album);
                    return;
                }
            }
        }
    }

    public void checkCurrentPlayingAlbum(long albumId) {
        if (albumList == null || albumList.isEmpty()) {
            return;
        }
        // Iterate the albums and match it by AlbumId
        for (int i = 0; i < albumList.size(); i++) {
            HDSleepAlbum album = albumList.get(i);
            if (album == null) {
                continue;
            }
            if (album.getId() != null && album.getId() == albumId) {
                // Only the index is stored, and the pager itself moves to it on the next dismiss.
                // An unknown id leaves currentIndex unchanged.
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * This must run before initData, since the adapter receives the listener only there.
     */
    public void setOnThemeSelectListener(OnThemeSelectListener listener) {
        this.themeSelectListener = listener;
    }

}
