/*
 * Supplies one answer-detail fragment per AnswerRequestItem to a view pager. addItems appends only
 * entries of the full list beyond those already read, getItem either reuses a fragment cached by
 * answer id through a soft reference, after asking it to refresh, or creates and caches a new one,
 * and currentPageScrollToTop reaches the cached fragment of a page. getItemPosition reports every
 * page as changed, so each data change rebuilds the pages and the cache is what lets existing
 * answer pages be reused.
 */
package com.dw.btime.idea.adapter;

import android.util.LongSparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dw.btime.idea.controller.fragment.AnswerDetailContentFragment;
import com.dw.btime.idea.interfaces.OnDetailGetListener;
import com.dw.btime.idea.item.AnswerRequestItem;
import com.dw.core.utils.ArrayUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AnswerDetailContentPageAdapter extends FragmentStatePagerAdapter {
    private List<AnswerRequestItem> requestItems;
    /**
     * Passed to each fragment created in getItem; fragments already cached keep the listener they
     * were made with.
     */
    private OnDetailGetListener listener;
    //用于刷新问题页的时候，缓存已存在的回答页
    private LongSparseArray<SoftReference<AnswerDetailContentFragment>> fragmentCache
            = new LongSparseArray<>();
    // Number of entries of the full list already read, null entries included
    private int readCount;

    public void setListener(OnDetailGetListener listener) {
        this.listener = listener;
    }

    public AnswerDetailContentPageAdapter(FragmentManager fm) {
        // With this behavior only the current page's fragment is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }


    /**
     * items is taken as the full list. Only entries past those already read are appended, e.g. with
     * 5 read and 8 given, indices 5 to 7 are added. Null entries are skipped.
     */
    public void addItems(List<AnswerRequestItem> items) {
        // A null or empty list returns early and leaves readCount unchanged.
        if (items == null || items.isEmpty()) return;
        if (requestItems == null) requestItems = new ArrayList<>();
        for (; readCount < items.size(); readCount++) {
            AnswerRequestItem item = items.get(readCount);
            if (item != null) requestItems.add(item);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Exceptions from the base class are printed and swallowed here, so a failed transaction
        // does not propagate out of the pager.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list returns null instead of a fragment.
        if (requestItems == null || position < 0
                || position >= requestItems.size()) {
            return null;
        }
        AnswerRequestItem item = requestItems.get(position);
        if (item != null) {
            AnswerDetailContentFragment fragment = null;
            if (fragmentCache != null) {
                SoftReference<AnswerDetailContentFragment> f = fragmentCache.get(item.aid);
                if (f != null && f.get() != null) {
                    fragment = f.get();
                    // A fragment still held by its soft reference is reused and refreshed rather
                    // than recreated.
                    fragment.refreshIfNeed();
                }
            }
            if (fragment == null) {
                fragment = AnswerDetailContentFragment.newInstance(item.qid, item.aid, item.isDeleted,
                        item.scrollToComment, position, listener);
                // The scroll-to-comment request is cleared once a fragment has been created with
                // it, so a later recreation of the same page does not scroll again.
                item.scrollToComment = false;
                if (fragmentCache == null) fragmentCache = new LongSparseArray<>();
                // Only a soft reference is kept, so under memory pressure the fragment can be
                // dropped and the next getItem creates a new one.
                fragmentCache.put(item.aid, new SoftReference<>(fragment));
            }
            return fragment;

        }
        return null;
    }

    @Override
    public int getCount() {
        return requestItems != null ? requestItems.size() : 0;
    }

    public void currentPageScrollToTop(int position) {
        if (ArrayUtils.isEmpty(requestItems)) {
            return;
        }

        if (position < 0
                || position >= requestItems.size()) {
            return;
        }
        AnswerRequestItem item = requestItems.get(position);
        if (item != null) {
            if (fragmentCache != null) {
                SoftReference<AnswerDetailContentFragment> f = fragmentCache.get(item.aid);
                if (f != null && f.get() != null) {
                    // Only a fragment still in the cache is scrolled; if its reference was cleared
                    // the call does nothing.
                    AnswerDetailContentFragment fragment = f.get();
                    fragment.scrollToTop();
                }
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object makes each notifyDataSetChanged discard and
        // rebuild all pages.
        return POSITION_NONE;
    }
}
