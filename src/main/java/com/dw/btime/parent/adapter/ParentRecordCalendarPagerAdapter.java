/*
 * Feeds a ViewPager with ParentRecordCalendarFragment pages, one per PTParentRecordCalendarItem,
 * each built from babyId and the item's time. destroyItem really removes a page and queues the
 * fragment, and getItem reuses queued fragments by clearing them and loading new data instead of
 * creating fresh ones. Operations of one ViewPager update share a transaction that finishUpdate
 * commits synchronously. The callback is copied into a fragment only when getItem or newItem hands
 * it out, so a callback set later reaches only pages handed out afterwards.
 */
package com.dw.btime.parent.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.parent.controller.fragment.ParentRecordCalendarFragment;
import com.dw.btime.parent.interfaces.UpdateCalendarRecordCallback;
import com.dw.btime.parent.item.PTParentRecordCalendarItem;

import java.util.LinkedList;
import java.util.List;

public class ParentRecordCalendarPagerAdapter extends PagerAdapter {

    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    /**
     * Makes the sweep of restored fragments run on the first instantiateItem only.
     */
    private boolean restoredPagesRemoved = false;
    private long babyId;
    private List<BaseItem> items;
    private UpdateCalendarRecordCallback updateCallback;
    /**
     * Fragments removed by destroyItem, oldest first; created lazily by getItem or destroyItem.
     */
    private LinkedList<ParentRecordCalendarFragment> recycledFragments;
    public ParentRecordCalendarPagerAdapter(FragmentManager fm, List<BaseItem> items, long babyId) {
        fragmentManager = fm;
        this.items = items;
        this.babyId = babyId;
    }

    public Fragment getItem(int position) {
        if(recycledFragments == null){
            recycledFragments = new LinkedList<>();
        }
        ParentRecordCalendarFragment result = null;
        // Reuse happens only with two or more queued, and poll takes the oldest, so the most
        // recently destroyed fragment stays queued; a queue [F1, F2] yields F1 and leaves [F2].
        if (recycledFragments.size() > 1){
            result = recycledFragments.poll();
        }
        if(items != null && position >=0 && position < items.size()){
            BaseItem baseItem = items.get(position);
            // If the position is out of range or the item is not a calendar item, a polled
            // fragment comes back without clearAll or new data.
            if(baseItem instanceof PTParentRecordCalendarItem) {
                PTParentRecordCalendarItem item = (PTParentRecordCalendarItem) baseItem;
                if(result == null){
                    result = ParentRecordCalendarFragment.newInstance(babyId, item.time);
                }else {
                    // Clearing first drops the content of the page it showed before it is loaded
                    // with the new time.
                    result.clearAll();
                    result.updateNewData(babyId, item.time);
                }
            }
        }
        if (result != null) {
            // Applied on every hand-out, so a recycled fragment picks up the latest callback.
            result.setUpdateCalendarRecordCallback(updateCallback);
        }
        return result;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment)object).getView() == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Pages the manager brought back after recreation are not tracked here, so they are
        // removed once before this adapter adds its own pages.
        if (!restoredPagesRemoved) {
            restoredPagesRemoved = true;
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored instanceof ParentRecordCalendarFragment) {
                    curTransaction.remove(restored);
                }
            }
        }
        // getItem can yield null, or a recycled fragment still added, for example one whose remove
        // is still pending in this uncommitted batch; either case gets a fresh fragment from
        // newItem.
        Fragment fragment = getItem(position);
        if(fragment == null || fragment.isAdded()) {
            fragment = newItem(position);
        }
        // Added without a tag, so pages are tracked only through the objects ViewPager holds.
        curTransaction.add(container.getId(), fragment);

        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    protected Fragment newItem(int position) {
        // Stays 0 when the position is out of range or the item is not a calendar item.
        long time = 0;
        if(items != null && position >=0 && position < items.size()){
            BaseItem baseItem = items.get(position);
            if(baseItem instanceof PTParentRecordCalendarItem) {
                time = ((PTParentRecordCalendarItem) baseItem).time;
            }
        }
        ParentRecordCalendarFragment fragment = ParentRecordCalendarFragment.newInstance(babyId, time);
        fragment.setUpdateCalendarRecordCallback(updateCallback);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The fragment is queued at once, though its removal takes effect only when finishUpdate
        // commits.
        curTransaction.remove((Fragment)object);
        if(object instanceof ParentRecordCalendarFragment){
            if(recycledFragments == null){
                recycledFragments = new LinkedList<>();
            }
            recycledFragments.offer((ParentRecordCalendarFragment)object);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Switches menu visibility and the user-visible hint from the old current page to the new
        // one; repeating the same page changes nothing.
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
            // Executes the batch synchronously, allowing state loss, and resets the field for the
            // next update.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    //用来设置回调
    public void setUpdateCalendarRecordCallback(UpdateCalendarRecordCallback updateCallback){
        this.updateCallback = updateCallback;
    }

    //这个方法用来告诉ViewPager 数据发生了改变,该Adapter 注册的View 需要重新加载,实现notifyDataSetChanged()的功能
    //POSITION_NONE 就是该Adapter 注册的Veiw 需要重新加载
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Each notifyDataSetChanged therefore destroys every live page, removing and queuing it,
        // and then instantiates the pages again, mostly from the queue.
        return POSITION_NONE;
    }
}
