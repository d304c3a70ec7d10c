/*
 * Pages the parenting task tabs with one ParentTaskListFragment per tab, built from the tab id,
 * babyId and, for the default tab only, the preloaded taskData. The standard
 * FragmentStatePagerAdapter paging is replaced: instantiateItem adds a page once under a tag and
 * afterwards only shows it, and destroyItem hides pages instead of removing them, so fragments
 * keep their views. All operations of one ViewPager update go into a single transaction that
 * finishUpdate commits synchronously. Created fragments are also cached by position, so each
 * position builds its fragment at most once.
 */
package com.dw.btime.parent.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.dto.parenting.PtInteractionTaskData;
import com.dw.btime.dto.parenting.PtInteractionTaskTab;
import com.dw.btime.parent.controller.fragment.ParentTaskListFragment;

import java.util.HashMap;
import java.util.List;

public class NewParentTaskListFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<PtInteractionTaskTab> categoryList;
    private long babyId;
    private PtInteractionTaskData taskData;
    /**
     * The page last passed to setPrimaryItem; it is the only page with menu and user-visible hint
     * on, and destroyItem never hides it.
     */
    private Fragment currentFragment;
    /**
     * Keyed by the position as a string, such as "0" or "1"; entries are never removed.
     */
    private HashMap<String, Fragment> fragmentMap;
    private FragmentManager fragmentManager;
    /**
     * Collects the add, show and hide operations of one ViewPager update; opened lazily by
     * instantiateItem or destroyItem, committed and reset in finishUpdate.
     */
    private FragmentTransaction curTransaction = null;

    public NewParentTaskListFragmentPagerAdapter(FragmentManager fm, final List<PtInteractionTaskTab> categoryList, long babyId, PtInteractionTaskData taskData) {
        super(fm);
        fragmentManager = fm;
        this.categoryList = categoryList;
        this.babyId = babyId;
        this.taskData = taskData;
        fragmentMap = new HashMap<String, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned for its position even after setCategoryList has changed
        // the tab there.
        if(fragmentMap != null){
            final Fragment fragment = fragmentMap.get(String.valueOf(position));
            if(null != fragment){
                return fragment;
            }
        }
        ParentTaskListFragment result = null;
        if(categoryList != null && position >=0 && position < categoryList.size()){
            PtInteractionTaskTab item = categoryList.get(position);
            // A null defaultSelect counts as false. For tabs [A with true, B with null], A's
            // fragment gets taskData and B's gets null, so only the default tab starts with the
            // preloaded data.
            boolean canShowData = item.getDefaultSelect() != null ? item.getDefaultSelect() : false;
            if(canShowData){
                result = ParentTaskListFragment.newInstance(item.getTabId(), babyId, taskData);
            }else {
                result = ParentTaskListFragment.newInstance(item.getTabId(), babyId, null);
            }
            fragmentMap.put(String.valueOf(position), result);
        }
        // Null when the list is null or the position is out of range; nothing is cached then.
        return result;
    }

    @Override
    public int getCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(categoryList != null && position >=0 && position < categoryList.size()){
            PtInteractionTaskTab item = categoryList.get(position);
            String text = item.getTitle();
            if(text == null){
                text = "";
            }
            return text;
        }
        return "";
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Relies on the fragment's view existing, which the synchronous commit in finishUpdate
        // brings about before ViewPager compares.
        return ((Fragment)object).getView() == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // The position doubles as the item id in the fragment tag.
        final long itemId = position;

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // The tag lookup finds a fragment the manager already holds, such as one added earlier and
        // only hidden since; it is shown rather than added again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Log.v("sss", "Attaching item #" + position + ": f=" + fragment);
            curTransaction.show(fragment);
        } else {
            // Otherwise the position cache is used: a cached fragment that is already added is
            // just shown, and a new one is added under the tag so later lookups find it.
            fragment = getItem(position);
            if(fragment.isAdded()) {
                Log.v("sss", "null Attaching item #" + position + ": f=" + fragment);
                curTransaction.show(fragment);
            } else {
                Log.v("sss", "Adding item #" + position + ": f=" + fragment);
                curTransaction.add(container.getId(), fragment,
                        makeFragmentName(container.getId(), itemId));
            }
        }
        // Non primary pages are not visible.
        if (fragment != currentFragment) {
            // Only the current page keeps its menu and user-visible hint on.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final Fragment fragment = (Fragment)object;
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            // Hiding keeps the fragment added with its view and state, so instantiating the
            // position again only shows it.
            curTransaction.hide(fragment);
        }
        Log.v("sss", "Detaching item #" + position + ": f=" + object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Moves menu visibility and the user-visible hint from the previous current page to this
        // one; setting the same page again does nothing.
        Fragment fragment = (Fragment)object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Runs the batched operations at once, even after the host's state is saved, and
            // clears the field so the next update opens a fresh transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    private static String makeFragmentName(int viewId, long id) {
        // For container id 100 and position 2 this gives "android:switcher:100:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    //这个方法用来告诉ViewPager 数据发生了改变,该Adapter 注册的View 需要重新加载,实现notifyDataSetChanged()的功能
    //POSITION_NONE 就是该Adapter 注册的Veiw 需要重新加载
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Together with destroyItem hiding pages, a data-set change hides each live page other
        // than the current one, and instantiateItem then shows it again via its tag.
        return POSITION_NONE;
    }

    //更新分类列表
    public void setCategoryList (final List<PtInteractionTaskTab> list){
        // Only swaps the list reference; getCount and getPageTitle read it, but the pager applies
        // the change only after notifyDataSetChanged.
        this.categoryList = list;
    }

}
