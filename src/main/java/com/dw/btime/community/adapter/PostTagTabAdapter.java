/*
 * Supplies one page per tag category to a FragmentPagerAdapter-backed pager, choosing the fragment
 * class from the category's numeric type. setCategories fills the adapter's own list, and setTid
 * supplies the tag id given to every fragment created later, so both should be called before the
 * pager asks for pages. Created fragments are kept in a map keyed by category id and position, and
 * getItem returns the stored instance when asked again for the same key.
 */
package com.dw.btime.community.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dw.btime.community.controller.fragment.EventFragment;
import com.dw.btime.community.controller.fragment.PostTagTopicFragment;
import com.dw.btime.community.controller.fragment.TagTopicIdeaFragment;
import com.dw.btime.community.controller.fragment.TagTopicRelatedFragment;
import com.dw.btime.community.controller.fragment.TagTopicTalentFragment;
import com.dw.btime.community.controller.fragment.TrialFragment;
import com.dw.btime.community.controller.fragment.WebFragment;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagTabAdapter extends FragmentPagerAdapter {
    /**
     * Owned copy of the caller's list, never null, so getCount and getPageTitle read it without
     * guarding against a missing list.
     */
    private List<PostTagCategory> categories = new ArrayList<>();
    private long tid;
    /**
     * Fragments already built, keyed "cid_position"; only the known types 0–6 are stored, so
     * fallback fragments are rebuilt on each call.
     */
    private HashMap<String, BaseFragment> fragmentCache = new HashMap<>();

    public PostTagTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the content rather than the reference, so later changes to the caller's list do not
     * reach the pager; a null argument leaves zero pages. The adapter is not notified here.
     */
    public void setCategories(List<PostTagCategory> categories) {
        this.categories.clear();
        if(categories != null) {
            this.categories.addAll(categories);
        }
    }

    /**
     * Read only when a fragment is created; fragments already in the cache keep the tid they were
     * built with.
     */
    public void setTid(long tid) {
        this.tid = tid;
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions and categories lacking a cid or type get an empty plain Fragment,
        // which is not cached.
        if(ArrayUtils.inRange(categories, position)) {
            PostTagCategory category = categories.get(position);
            if(category.getCid() == null || category.getType() == null) {
                return new Fragment();
            }
            int type = category.getType();
            ItemDataList list = category.getItemDataList();
            long cid = category.getCid();
            // Including the position keeps two tabs with the same category id apart, e.g. cid 42
            // at positions 1 and 3 gives "42_1" and "42_3".
            String key = cid + "_" + position;
            if(fragmentCache != null) {
                BaseFragment fragment = fragmentCache.get(key);
                if(fragment != null) {
                    return fragment;
                }
                if(type == 0) {
                    fragment = PostTagTopicFragment.newInstance(tid, cid, position);
                } else if(type == 1) {
                    fragment = TagTopicRelatedFragment.newInstance(tid, cid, position);
                } else if(type == 2) {
                    fragment = TagTopicIdeaFragment.newInstance(tid, cid, position);
                } else if(type == 3) {
                    fragment = TagTopicTalentFragment.newInstance(tid, cid, position);
                } else if(type == 4) {
                    fragment = EventFragment.newInstance(tid, cid, position);
                } else if(type == 5) {
                    fragment = TrialFragment.newInstance(tid, cid, position);
                } else if(type == 6) {
                    // The web tab's URL comes from the first entry of the category's item list,
                    // and only when that entry's type is 11; otherwise the WebFragment receives a
                    // null URL.
                    String url = null;
                    if(list != null) {
                        List<MItemData> datas = list.getList();
                        if(datas != null && !datas.isEmpty()) {
                            MItemData data = datas.get(0);
                            if(data != null && data.getType() != null
                                    && data.getType() == 11) {
                                url = data.getData();
                            }
                        }
                    }
                    fragment = WebFragment.newInstance(tid, cid, url, position);
                }
                // A type outside 0–6 leaves fragment null, so a bare BaseFragment is returned and
                // nothing is cached for that key.
                if(fragment == null) {
                    fragment = new BaseFragment();
                } else {
                    fragmentCache.put(key, fragment);
                }
                return fragment;
            }
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        if(categories == null) {
            return 0;
        }
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the list, or a null category entry, give an empty title instead of
        // throwing.
        if(categories != null && position >= 0 && position < categories.size()) {
            PostTagCategory category = categories.get(position);
            if(category != null) {
                return category.getName();
            }
        }
        return "";
    }
}
