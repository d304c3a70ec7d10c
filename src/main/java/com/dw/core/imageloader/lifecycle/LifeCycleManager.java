/*
 * Resolves a RequestManager for a host. A view is traced to its Activity, and an activity or
 * fragment is traced to a fragment manager. There the holder fragment under FRAGMENT_TAG is found,
 * or a new one is added, and it supplies or stores the manager. The static pendingFragments map,
 * keyed per host instance, covers the gap between committing a fragment and findFragmentByTag
 * seeing it. Null hosts, fragments without an activity, finishing activities and off-main-thread
 * calls all share one lazily created application-wide manager.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 给页面找它的 RequestManager：往页面里挂一个不可见的生命周期 Fragment（LifeCycleFragment /
 * LifeCycleFragmentV4），RequestManager 随页面 onStart/onStop 恢复、暂停，onDetach 时停止。
 * 不在主线程、或找不到页面时用全局的 RequestManager。
 */
public class LifeCycleManager {

    static final String FRAGMENT_TAG = "com.dw.core.imageloader.lifecycle.LifeCycleFragment";

    /**
     * 已提交但还没 attach 的 Fragment，避免同一页面连续调用时挂两个。attach 后由 removeFragment 移除。
     */
    private static final Map<String, IRequestManager> pendingFragments = new HashMap<>();

    private RequestManager applicationManager;

    public LifeCycleManager() {
    }

    /**
     * Removes the pending entry only while it is still this very fragment, so an old fragment
     * never drops a newer one registered under the same key.
     */
    public static void removeFragment(IRequestManager fragment) {
        if (fragment == null || fragment.getMapKey() == null) {
            return;
        }
        synchronized (pendingFragments) {
            if (pendingFragments.get(fragment.getMapKey()) == fragment) {
                pendingFragments.remove(fragment.getMapKey());
            }
        }
    }

    /**
     * Synchronized so that concurrent off-main-thread callers build a single manager; once it
     * exists, the engine passed on later calls is ignored.
     */
    private synchronized RequestManager getApplicationManager(LoadEngine engine) {
        if (applicationManager == null) {
            applicationManager = new RequestManager(engine);
        }
        return applicationManager;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Activity findActivity(Context context) {
        // Walks down the base-context chain until an Activity appears; a chain that ends in any
        // context that is not a wrapper yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public RequestManager getComponentRequestManager(LoadEngine engine, View view) {
        if (view == null || !isMainThread()) {
            return getApplicationManager(engine);
        }
        Activity activity = findActivity(view.getContext());
        if (activity == null) {
            return getApplicationManager(engine);
        }
        return getComponentRequestManager(engine, activity);
    }

    public RequestManager getComponentRequestManager(LoadEngine engine, Activity activity) {
        // A finishing activity gets no holder fragment and falls back to the application manager.
        if (activity == null || !isMainThread() || activity.isFinishing()) {
            return getApplicationManager(engine);
        }
        // A FragmentActivity uses the androidx manager and LifeCycleFragmentV4; any other activity
        // uses the framework manager and LifeCycleFragment.
        if (activity instanceof FragmentActivity) {
            return getSupportManager(engine, ((FragmentActivity) activity).getSupportFragmentManager(), activity);
        }
        return getFrameworkManager(engine, activity.getFragmentManager(), activity);
    }

    @SuppressWarnings("deprecation")
    public RequestManager getComponentRequestManager(LoadEngine engine, android.app.Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || !isMainThread()) {
            return getApplicationManager(engine);
        }
        // The holder goes into the fragment's child fragment manager, so the manager is tied to
        // that fragment rather than its activity.
        return getFrameworkManager(engine, fragment.getChildFragmentManager(), fragment);
    }

    public RequestManager getComponentRequestManager(LoadEngine engine, androidx.fragment.app.Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || !isMainThread()) {
            return getApplicationManager(engine);
        }
        return getSupportManager(engine, fragment.getChildFragmentManager(), fragment);
    }

    private static String keyOf(Object host) {
        // Uses the identity hash rather than hashCode, so each host instance gets its own key even
        // if it overrides equality. The key is the class name, then @, then that number.
        return host.getClass().getName() + "@" + System.identityHashCode(host);
    }

    private RequestManager getSupportManager(LoadEngine engine, FragmentManager fm, Object host) {
        androidx.fragment.app.Fragment found = fm.findFragmentByTag(FRAGMENT_TAG);
        IRequestManager holder = found instanceof IRequestManager ? (IRequestManager) found : null;
        String key = keyOf(host);
        if (holder == null) {
            // The check and the insert run under one lock, so two calls made before the commit
            // lands reuse one pending fragment instead of adding two.
            synchronized (pendingFragments) {
                holder = pendingFragments.get(key);
                if (holder == null) {
                    LifeCycleFragmentV4 fragment = new LifeCycleFragmentV4();
                    fragment.setMapKey(key);
                    holder = fragment;
                    pendingFragments.put(key, fragment);
                    try {
                        // commitAllowingStateLoss is asynchronous, which is what the pending map
                        // bridges. If the commit throws, the entry is removed so that a later call
                        // tries again.
                        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        pendingFragments.remove(key);
                    }
                }
            }
        }
        RequestManager rm = holder.getRequestManager();
        // Created and stored on first use; later calls for the same host get the same manager back
        // from the holder.
        if (rm == null) {
            rm = new RequestManager(engine);
            holder.setRequestManager(rm);
        }
        return rm;
    }

    /**
     * Same steps as getSupportManager, but with framework fragments and LifeCycleFragment, under
     * the same tag and key scheme.
     */
    @SuppressWarnings("deprecation")
    private RequestManager getFrameworkManager(LoadEngine engine, android.app.FragmentManager fm, Object host) {
        android.app.Fragment found = fm.findFragmentByTag(FRAGMENT_TAG);
        IRequestManager holder = found instanceof IRequestManager ? (IRequestManager) found : null;
        String key = keyOf(host);
        if (holder == null) {
            synchronized (pendingFragments) {
                holder = pendingFragments.get(key);
                if (holder == null) {
                    LifeCycleFragment fragment = new LifeCycleFragment();
                    fragment.setMapKey(key);
                    holder = fragment;
                    pendingFragments.put(key, fragment);
                    try {
                        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        pendingFragments.remove(key);
                    }
                }
            }
        }
        RequestManager rm = holder.getRequestManager();
        if (rm == null) {
            rm = new RequestManager(engine);
            holder.setRequestManager(rm);
        }
        return rm;
    }
}
