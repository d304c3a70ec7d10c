/*
 * Inflates layouts in the background ahead of use and hands each finished view out once.
 * preInflate lazily creates one shared inflater on the application context and caches the result
 * by layout id. getViewByLayoutId takes the view out of the cache and rebases its context onto the
 * given Activity.
 */
package com.dw.btime.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.view.AsyncLayoutInflaterPlus;

public class AsyncInflateHelper{
    private static AsyncLayoutInflaterPlus inflater;
    /**
     * Holds at most one view per layout id; a second preInflate of the same id replaces the first
     * view once it finishes.
     */
    private static LongSparseArray<View> viewCache = new LongSparseArray<>();

    public static void preInflate(Context context, final int layoutId){
        try {
            // The inflater is built on the application context, wrapped so the view can be
            // rebased onto an Activity later.
            if (inflater == null) {
                if (context instanceof Application)
                    inflater = new AsyncLayoutInflaterPlus(new MutableContextWrapper(context));
                else
                    inflater = new AsyncLayoutInflaterPlus(new MutableContextWrapper(context.getApplicationContext()));
            }
            inflater.inflate(layoutId, null, new AsyncLayoutInflaterPlus.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(View view, int resid, ViewGroup parent) {
                    cacheView(layoutId, view);
                }
            });
        }catch (Exception e){
            // Both exceptions and errors from starting the inflation are printed and swallowed, so
            // a failed pre-inflate just leaves no cached view.
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    private static void cacheView(int layoutId, View view){
        if (viewCache != null) {
            viewCache.put(layoutId, view);
        }
    }

    /**
     * The view is removed from the cache before the context check. With a non-Activity context,
     * that view is discarded and null is returned.
     */
    public static View getViewByLayoutId(int layoutId, Context context){
        View view = null;
        if (viewCache != null) {
            view = viewCache.get(layoutId);
        }
        if (view != null) {
            AsyncInflateHelper.viewCache.remove(layoutId);
            // views inflated with the application context need an activity as base context
            if (view.getContext() instanceof MutableContextWrapper) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;
                    ((MutableContextWrapper) view.getContext()).setBaseContext(activity);
                }
                else
                    view = null;
            }
        }
        return view;
    }

}
