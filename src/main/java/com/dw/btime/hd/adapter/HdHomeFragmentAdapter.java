/*
 * Pages home categories as fragments. setTabList turns a list of theme types into parallel title
 * and type lists. Each page index maps to an HdHomeTypeFragment built from its type plus the
 * context and data ids. Fragment tags encode all of these values, so findFragmentBgTag can fetch
 * the fragment already created for a page.
 */
package com.dw.btime.hd.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.dw.btime.config.view.BTFragmentPagerAdapter;
import com.dw.btime.dto.hardware.home.ThemeTypeItem;
import com.dw.btime.hd.controller.fragment.HdHomeTypeFragment;
import com.dw.btime.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页适配器
 */
public class HdHomeFragmentAdapter extends BTFragmentPagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * Index i of tabTitles and index i of tabTypes describe the same tab, and setTabList keeps
     * them aligned.
     */
    private List<String> tabTitles = new ArrayList<>();// 分类标题数据信息
    private List<Integer> tabTypes = new ArrayList<>();// 分类标题类型信息

    private long dataId;
    private long contextId;

    public HdHomeFragmentAdapter(FragmentManager fm, long contextId, long dataId) {
        super(fm);
        this.fragmentManager = fm;
        this.contextId = contextId;
        this.dataId = dataId;
    }

    /**
     * Replaces both lists with new ones and drops entries that are null or have no theme type. For
     * example, [A with type 3, null, B with no type] yields a single tab.
     */
    public void setTabList(List<ThemeTypeItem> themeTypeItems) {
        this.tabTitles = new ArrayList<>();
        this.tabTypes = new ArrayList<>();
        if (themeTypeItems != null) {
            for (int i = 0; i < themeTypeItems.size(); i++) {
                ThemeTypeItem typeItem = themeTypeItems.get(i);
                if (typeItem != null && (typeItem.getThemeType() != null)) {
                    // Title and type are added together, so both lists always grow in step.
                    tabTitles.add(StringUtils.getNoNullString(typeItem.getThemeTypeStr()));
                    tabTypes.add(typeItem.getThemeType());
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (tabTypes == null || tabTypes.isEmpty()) {
            return 0;
        } else {
            return tabTypes.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return HdHomeTypeFragment.newInstance(getTypeByIndex(position), contextId, dataId);
    }

    /**
     * For example, contextId 10, dataId 20 and type 3 at position 1 give
     * "HdHomeFragmentAdapter_fragment_10_20_3_1".
     */
    @Override
    public String getFragmentTag(int position) {
        int typeByIndex = getTypeByIndex(position);
        return "HdHomeFragmentAdapter_fragment_" + contextId + "_" + dataId + "_" + typeByIndex + "_" + position;
    }

    /**
     * Returns null when no fragment carries that tag or when the lookup throws.
     */
    public Fragment findFragmentBgTag(int position) {
        try {
            return fragmentManager.findFragmentByTag(getFragmentTag(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 for any index outside the list.
     */
    public int getTypeByIndex(int index) {
        if (tabTypes != null && index >= 0 && index < tabTypes.size()) {
            return tabTypes.get(index);
        }
        return -1;
    }

    /**
     * Scans in order and returns the first index whose type equals type, e.g. [3,5] with 5 gives
     * 1. Returns -1 when the type is absent.
     */
    public int getIndexByType(int type) {
        if (tabTypes != null && !tabTypes.isEmpty()) {
            for (int i = 0; i < tabTypes.size(); i++) {
                if (tabTypes.get(i) != null && tabTypes.get(i) == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the last title get an empty title.
        if (tabTitles != null && !tabTitles.isEmpty() && tabTitles.size() > position) {
            return tabTitles.get(position);
        } else {
            return "";
        }
    }

    /**
     * POSITION_NONE makes the pager treat every existing page as removed on notifyDataSetChanged,
     * so pages are rebuilt after the tab list changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
