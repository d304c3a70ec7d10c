/*
 * Pager adapter with one HdSleepAlbumFragment page per sleep album theme. getItem makes a fragment
 * for the album id at the position and gives it the theme select listener. The listener is handed
 * over only when a page is created, so set it, and the list, before pages are built. Returning
 * POSITION_NONE makes the pager rebuild its pages on each data change.
 */
package com.dw.btime.hd.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dw.btime.config.view.BTFragmentPagerAdapter;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.hd.controller.fragment.HdSleepAlbumFragment;
import com.dw.btime.hd.controller.fragment.HdSleepAlbumSelectFragment;

import java.util.List;

public class HdSleepAlbumFragmentAdapter extends BTFragmentPagerAdapter {

    private List<HDSleepAlbum> themeList;
    private HdSleepAlbumSelectFragment.OnThemeSelectListener themeSelectListener;

    public void setOnThemeSelectListener(HdSleepAlbumSelectFragment.OnThemeSelectListener listener) {
        this.themeSelectListener = listener;
    }

    public HdSleepAlbumFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setThemeList(List<HDSleepAlbum> themeList) {
        this.themeList = themeList;
    }

    @Override
    public Fragment getItem(int position) {
        HdSleepAlbumFragment fragment = HdSleepAlbumFragment.newInstance(getAlbumByIndex(position));
        fragment.setOnThemeSelectListener(themeSelectListener);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        if (themeList != null && !themeList.isEmpty()) {
            return themeList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the album id at the index, or -1 when the list is missing, the index is out of
     * range, or the id is null.
     */
    public long getAlbumByIndex(int index) {
        if (themeList != null && index >= 0
                && index < themeList.size()
                && themeList.get(index).getId() != null) {
            return themeList.get(index).getId();
        } else {
            return -1;
        }
    }

    @Override
    public String getFragmentTag(int position) {
        // The tag joins the album id and the position: album 12 at position 0 gives
        // "HdSleepAlbumFragmentAdapter_fragment_12_0". A page whose album changes therefore gets a
        // new tag and a new fragment.
        return "HdSleepAlbumFragmentAdapter_fragment_" + getAlbumByIndex(position) + "_" + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page counts as removed when the data changes, so all pages are rebuilt
        // from the current theme list.
        return POSITION_NONE;
    }
}
