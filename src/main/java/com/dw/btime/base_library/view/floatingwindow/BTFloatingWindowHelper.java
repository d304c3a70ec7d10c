/*
 * Tracks at most one floating window per activity, keyed by the activity's hashCode, and shows it
 * by adding a TranslucentWindowFragment with no container to that activity. showFloatingWindow
 * registers the window and stores the key on it, and the fragment is handed back through
 * saveFragmentByWindow. dismissFloatingWindow uses the stored key and that weak fragment reference
 * to unregister the window and remove the fragment. Both maps are created lazily by the check
 * methods, which each accessor calls before touching them.
 */
package com.dw.btime.base_library.view.floatingwindow;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.controller.TranslucentWindowFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BTFloatingWindowHelper {
    /**
     * 记录FragmentActivity hashcode，与IFloatingWindow的映射关系
     */
    private HashMap<Integer, IFloatingWindow> floatingWindowMap;

    /**
     * 用于保存IFloatingWindow与 TranslucentWindowFragment的映射关系
     */
    private HashMap<IFloatingWindow, WeakReference<TranslucentWindowFragment>> window2FragmentMap;

    private static BTFloatingWindowHelper sHelper;

    /**
     * Returns the one shared helper, creating it on the first call; its maps persist across
     * activities.
     */
    public static BTFloatingWindowHelper singleton() {
        if(sHelper == null){
            sHelper = new BTFloatingWindowHelper();
        }
        return sHelper;
    }

    /**
     * FragmentActivity是否已经存在覆盖层（以“2”来标识）
     */
    public boolean hasOverlayShow(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null){
            return false;
        }

        // Only a window still flagged as shown counts, so a registered window that was marked not
        // shown returns false here.
        if (!hasFloatingWindowShown(fragmentActivity)) {
            return false;
        }

        WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(fragmentActivity);

        IFloatingWindow window = getIFloatingWindow(activityWeakReference);

        if (window == null) {
            return false;
        }

        // Any other window type gives false, even while that window is shown.
        if (window.getWindowType() == 2) {
            return true;
        }

        return false;
    }

    /**
     * FragmentActivity 是否已经弹出过something
     */
    public boolean hasFloatingWindowShown(FragmentActivity fragmentActivity) {
        // The lookup key is the activity's hashCode, the same key showFloatingWindow stores.
        checkFloatingWindowMap();

        WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(fragmentActivity);

        if (activityWeakReference.get() != null) {
            IFloatingWindow window = floatingWindowMap.get(activityWeakReference.get().hashCode());
            if (window != null ) {
                return window.isShown();
            }
        }

        return false;
    }

    public void showFloatingWindow(FragmentActivity activity, IFloatingWindow window) {
        showFloatingWindow(activity, window, null, null);
    }

    /**
     * 创建TranslucentWindowFragment并添加到FragmentActivity中，用于显示IFloatingWindow。
     */
    public void showFloatingWindow(FragmentActivity activity, IFloatingWindow window, IFloatingWindowPathListener pathListener, String path) {
        if (activity == null || window == null) {
            return;
        }

        WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(activity);

        checkFloatingWindowMap();

        // With the activity's hashCode as the key, a second window for the same activity is
        // dropped silently by the check below until the first one is dismissed.
        int activityKey = activityWeakReference.get().hashCode();

        if (floatingWindowMap.get(activityKey) != null) {
            return;
        }

        // The window keeps the key so dismissFloatingWindow can unregister it without needing the
        // activity.
        window.setHashCode(activityKey);

        // Registered before the commit; the catch block removes this entry again if adding the
        // fragment throws.
        floatingWindowMap.put(activityKey, window);

        TranslucentWindowFragment fragment = TranslucentWindowFragment.newInstance();
        fragment.setPath(path);
        fragment.setPathListener(pathListener);
        fragment.setWeakReference(activityWeakReference);

        try {
            FragmentManager fragmentManager = activityWeakReference.get().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Added with no container and tagged with the activity's toString;
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            transaction.add(fragment, activityWeakReference.get().toString());
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

            checkFloatingWindowMap();
            floatingWindowMap.remove(activityKey);
        }
    }

    public void dismissFloatingWindow(IFloatingWindow window) {
        if (window == null) {
            return;
        }

        // Cleared first, so hasFloatingWindowShown reports false even if removing the fragment
        // below fails.
        window.setShow(false);

        checkWindow2FragmentMap();
        TranslucentWindowFragment fragment = null;
        WeakReference<TranslucentWindowFragment> fragmentWeakReference = window2FragmentMap.get(window);

        if (fragmentWeakReference != null) {
            fragment = fragmentWeakReference.get();
        }

        checkFloatingWindowMap();
        // Removes the window by the key stored at show time, which frees the activity for a new
        // window.
        floatingWindowMap.remove(window.getHashCode());

        // If the fragment was never saved or has already been collected, only the map entries are
        // cleared.
        if (fragment != null) {
            if (fragment.getWeakReference() != null) {
                try {
                    // Removes the fragment through the activity it holds; a cleared activity
                    // reference throws here and is caught.
                    FragmentManager fragmentManager = fragment.getWeakReference().get().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);

                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // The window-to-fragment entry is dropped whether or not the fragment removal succeeded.
        window2FragmentMap.remove(window);
    }

    private void checkFloatingWindowMap() {
        if (floatingWindowMap == null) {
            floatingWindowMap = new HashMap<>();
        }
    }

    private void checkWindow2FragmentMap() {
        if (window2FragmentMap == null) {
            window2FragmentMap = new HashMap<>();
        }
    }

    public void saveFragmentByWindow(IFloatingWindow window, TranslucentWindowFragment fragment) {
        if (window == null) {
            return;
        }

        checkWindow2FragmentMap();
        // Holds the fragment weakly, so this long-lived helper does not keep it alive.
        window2FragmentMap.put(window, new WeakReference<>(fragment));
    }

    public IFloatingWindow getIFloatingWindow(WeakReference<FragmentActivity> activityWeakReference) {
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            checkFloatingWindowMap();
            // Returns the window registered for that activity, whether shown or not; null when
            // there is none.
            return floatingWindowMap.get(activityWeakReference.get().hashCode());
        }

        return null;
    }

}
