/*
 * Builds one page fragment per user-info category for the my-community screen and serves those
 * fragments to a view pager. setCategories stores the category list, which drives the page count
 * and titles, and creates fragments in the same order. A category of type 6 becomes a web page
 * loaded from its first item's data; every other type becomes a community home list. Fragments
 * that accept initial data get the category's item list, plus a flag that is true only for the
 * category matching the requested type. getItemPosition always returns POSITION_NONE, so a
 * data-set change makes the pager rebuild every page.
 */
package com.dw.btime.community.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.fragment.MyCommunityHomeFragment;
import com.dw.btime.community.controller.fragment.WebFragment;
import com.dw.btime.community.view.IMyCommunityInitialData;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCommunityFragmentPager extends FragmentPagerAdapter {
    private List<UserInfoCategory> categories;
    private List<BaseFragment> fragments = new ArrayList<>();
    private long userId;
    private MyCommunityActivity activity;

    public MyCommunityFragmentPager(FragmentManager fm, MyCommunityActivity activity, long userId) {
        // Only the visible page's fragment is moved to RESUMED; off-screen pages stay at most
        // STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.userId = userId;
    }

    public void setCategories(int categoryType, List<UserInfoCategory> categories) {
        this.categories = categories;
        // A null list is stored as is and no fragments are created.
        if (categories == null) return;
        for (UserInfoCategory category : categories) {
            long cid = category.getCid();
            int type = category.getType();
            BaseFragment fragment;
            // type 6 is shown as a web page
            if (type == 6) {
                String webUrl = null;
                ItemDataList itemDataList = category.getItemDataList();
                if (itemDataList != null) {
                    List<MItemData> list = itemDataList.getList();
                    if (ArrayUtils.isNotEmpty(list)) {
                        // The first item's data string is used as the page URL; with no items the
                        // URL stays null.
                        webUrl = list.get(0).getData();
                    }
                }
                fragment = WebFragment.newInstance(userId, cid, webUrl);
            } else {
                fragment = MyCommunityHomeFragment.newInstance(activity != null ? activity.getPageNameWithId() : "Community_User_Info"
                        , userId, cid, type);
            }
            ItemDataList itemDataList = category.getItemDataList();
            if (fragment instanceof IMyCommunityInitialData) {
                ((IMyCommunityInitialData) fragment).initCommunityListData(itemDataList
                        , category.getType() != null && category.getType() == categoryType);
            }
            // Fragments are appended in category order, so page i normally maps to category i.
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Asking for a position with no built fragment yields an empty Fragment instead of
        // throwing.
        if (fragments != null && fragments.size() > position) {
            fragment = fragments.get(position);
        }
        if (fragment == null) {
            return new Fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ArrayUtils.getSize(categories);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (ArrayUtils.inRange(categories, position)) {
            String name = categories.get(position).getName();
            if (name == null) {
                name = "";
            }
            return name;
        }
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
