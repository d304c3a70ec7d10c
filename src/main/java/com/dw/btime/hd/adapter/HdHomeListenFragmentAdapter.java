/*
 * Pages daily-listening categories. Each index maps to a type from the list given at construction,
 * and an HdDailyTypeFragment is built from that type. An index outside the list maps to -1.
 */
package com.dw.btime.hd.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dw.btime.config.view.BTFragmentPagerAdapter;
import com.dw.btime.hd.controller.fragment.HdDailyTypeFragment;

import java.util.List;

/**
 * 首页-听力适配器
 */
public class HdHomeListenFragmentAdapter extends BTFragmentPagerAdapter {

    private List<Integer> dailyTypes;

    public HdHomeListenFragmentAdapter(FragmentManager fm, List<Integer> dailyTypes) {
        super(fm);
        this.dailyTypes = dailyTypes;
    }

    @Override
    public Fragment getItem(int position) {
        return HdDailyTypeFragment.newInstance(getTypeByIndex(position));
    }

    @Override
    public int getCount() {
        if (dailyTypes == null || dailyTypes.isEmpty()) {
            return 0;
        } else {
            return dailyTypes.size();
        }
    }

    public int getTypeByIndex(int index) {
        if (dailyTypes != null && index >= 0 && index < dailyTypes.size()) {
            return dailyTypes.get(index);
        }
        return -1;
    }

    @Override
    public String getFragmentTag(int position) {
        // For example, type 4 at position 0 gives "HdHomeListenFragmentAdapter_fragment_4_0".
        return "HdHomeListenFragmentAdapter" + "_fragment_" + getTypeByIndex(position) + "_" + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as removed on notifyDataSetChanged, so its fragment is rebuilt.
        return POSITION_NONE;
    }
}
