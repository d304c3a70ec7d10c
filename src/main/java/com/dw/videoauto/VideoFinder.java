/*
 * Locates what owns a view on screen: its AppCompatActivity, the Fragment whose root view it is,
 * or a matching entry in a caller's id list. Ids are the decimal strings of hashCode() of a view,
 * fragment or activity. findIdByView and findLeastFragment match them while walking up the parent
 * chain until android.R.id.content. Fragment lookup searches the activity's support
 * FragmentManager depth-first through the child managers. findViewPath turns the same upward walk
 * into a readable path string, and isFragmentActive checks a fragment together with all its parent
 * fragments.
 */
package com.dw.videoauto;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class VideoFinder {

    /**
     * Unwraps one MutableContextWrapper level. It then prefers the context of an
     * android.R.id.content view found in v or its descendants, so it works best when given a root
     * view. Any context that is not an AppCompatActivity yields null.
     */
    public static AppCompatActivity findActivity(View v) {
        if (v == null) {
            return null;
        }
        Context context = v.getContext();
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        View rootView = v.findViewById(android.R.id.content);
        if (rootView != null) {
            context = rootView.getContext();
        }
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        }
        return null;
    }

    /**
     * Matches only a fragment whose getView() is exactly v, not one that merely contains v.
     * Returns null unless the unwrapped context is an AppCompatActivity.
     */
    public static Fragment findFragmentByView(View v) {
        if (v == null) {
            return null;
        }
        Context context = v.getContext();
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        if (context instanceof AppCompatActivity) {
            return findFragmentInManager(((AppCompatActivity) context).getSupportFragmentManager(), v);
        }
        return null;
    }

    /**
     * Each fragment is compared before its child fragments are searched, and the first match wins.
     */
    private static Fragment findFragmentInManager(FragmentManager manager,View v){
        if(v==null||manager==null) return null;
        List<Fragment> fragments = manager.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment.getView() == v) {
                    return fragment;
                }
                Fragment fragmentResult = findFragmentInManager(fragment.getChildFragmentManager(), v);
                if (fragmentResult != null) {
                    return fragmentResult;
                }
            }
        }
        return null;
    }

    /**
     * v must be non-null. The walk starts at v's parent, so v itself is never matched. At each
     * ancestor it tries the view's own hash, then the fragment rooted there, then the activity. It
     * stops at the first match, at the view with id android.R.id.content, or when a parent is not
     * a View. Example: an ancestor whose hashCode() is 12345 matches the list entry "12345".
     */
    public static String findIdByView(View v, List<String> idList) {
        String id = null;
        do {
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                v = (View) parent;
                id = findIdInList(v, idList);
                if (id == null) {
                    Fragment fragment = findFragmentByView(v);
                    if (fragment != null) {
                        VideoLogger.d("fragment not null");
                        id = findIdInList(fragment, idList);
                    }
                    if (id == null) {
                        AppCompatActivity activity = findActivity(v);
                        if (activity != null) {
                            id = findIdInList(activity, idList);
                        }
                    }
                }
            } else {
                break;
            }
        } while (id == null && v.getId() != android.R.id.content);//遍历到RootView
        return id;
    }

    /**
     * A null or empty list yields null; otherwise each entry is compared as text with
     * String.valueOf(obj.hashCode()).
     */
    private static String findIdInList(Object obj, List<String> idList) {
        if (idList == null || idList.isEmpty()) {
            return null;
        }
        for (String id : idList) {
            if (TextUtils.equals(id, String.valueOf(obj.hashCode()))) {
                return id;
            }
        }
        return null;
    }

    /**
     * A null fragment returns true because the loop never runs; otherwise the fragment and every
     * parent fragment must be resumed, visible and not hidden.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        //PagerAdapter内的Fragment的顶层parent为viewPager,此处需要一直向上查找
        while (fragment != null) {
            //如果Fragment的生命周期不是resumed
            if (!fragment.isResumed()) {
                return false;
            }
            //如果Fragment的根View不可见
            if (!fragment.isVisible()) {
                return false;
            }
            //如果Fragment的根View隐藏
            if (fragment.isHidden()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    /**
     * Unlike findIdByView, this checks v itself before walking up, so it returns the nearest
     * fragment rooted at v or at an ancestor, stopping at android.R.id.content.
     */
    public static Fragment findLeastFragment(View v) {
        Fragment fragmentResult = findFragmentByView(v);
        if (fragmentResult != null) {
            return fragmentResult;
        }

        do {
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                v = (View) parent;
                fragmentResult = findFragmentByView(v);
            } else {
                break;
            }
        } while (fragmentResult == null && v.getId() != android.R.id.content);//遍历到RootView
        return fragmentResult;
    }

    /**
     * Builds the path from the leaf upward, prepending segments joined by "/". Each segment is the
     * class simple name, or FragmentClass#tag for a tagged fragment root, plus "#entryName" when
     * the id has a resource name. Inside a ListView, RecyclerView or ViewPager the position goes
     * into a separate index list instead; elsewhere "[n]" counts the earlier siblings of the same
     * class.
     */
    public static String findViewPath(View view) {
        StringBuilder tmpClsName = new StringBuilder();
        StringBuilder viewIndex = new StringBuilder();
        View curView = view;
        try {
            while (true) {
                String tmp;
                String viewName;
                String curViewClsName = curView.getClass().getSimpleName();
                ViewGroup parent = (ViewGroup) curView.getParent();
                String appendStr = "";
                int index = 0;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = parent.getChildAt(i);
                    if (childView.getClass().getSimpleName().equals(curViewClsName)){
                        if (curView == childView) {
                            break;
                        }
                        index++;
                    }
                }
                // getResourceEntryName throws for a view without a resource id, which leaves
                // viewName null.
                try {
                    viewName = curView.getResources().getResourceEntryName(curView.getId());
                } catch (Exception e) {
                    viewName = null;
                }
                Fragment fragment = findFragmentByView(curView);
                if (fragment != null&&fragment.getTag()!=null) {
                    curViewClsName = fragment.getClass().getSimpleName() + "#" + fragment.getTag();
                }

                if (parent instanceof ListView) {
                    appendStr = "viewIndex=" + ((ListView) parent).getPositionForView(curView);
                } else if (parent instanceof RecyclerView) {
                    appendStr = "viewIndex=" + ((RecyclerView) parent).getChildAdapterPosition(curView);
                } else if (parent instanceof ViewPager) {
                    appendStr = "viewIndex=" + ((ViewPager) parent).getCurrentItem();
                } else {
                    curViewClsName += "[" + index + "]";
                }
                if (!TextUtils.isEmpty(appendStr)) {
                    if (viewIndex.length() > 0) {
                        tmp = appendStr + "_";
                    } else {
                        tmp = appendStr;
                    }
                    // Outer positions are prepended, so the index list reads outermost first,
                    // joined by "_".
                    viewIndex.insert(0, tmp);
                }
                if (viewName != null) {
                    curViewClsName += "#" + viewName;
                }
                if (tmpClsName.length() > 0) {
                    curViewClsName += "/";
                }
                tmpClsName.insert(0, curViewClsName);
                // android.R.id.content itself is never added. A parent that is not a ViewGroup, or
                // reaching the top without meeting content, throws; the exception is caught and
                // the path built so far is returned.
                curView = ((View) curView.getParent());
                if (curView.getId() == android.R.id.content) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Example: RecyclerView (first of its class, no id) > LinearLayout at adapter position 3 >
        // second TextView with id title gives
        // RecyclerView[0]/LinearLayout/TextView[1]#title#[viewIndex=3].
        return tmpClsName.toString() + "#[" + viewIndex.toString() + "]";
    }
}
