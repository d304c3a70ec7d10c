/*
 * Adds no view of its own. On its first resume it decides whether to show the floating window that
 * BTFloatingWindowHelper returns for the activity in weakReference. The window is shown when path
 * is empty or equals the listener's getPageWithIdPath; in every other case the fragment removes
 * itself from its activity. Callers must set weakReference, path and pathListener before the
 * fragment resumes, because onResume reads all three. Once shown, the window is linked to this
 * fragment in the helper through saveFragmentByWindow.
 */
package com.dw.btime.base_library.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindow;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;

import java.lang.ref.WeakReference;

public class TranslucentWindowFragment extends Fragment {

    /**
     * Set at the end of the first onResume whatever the outcome, so later resumes neither show the
     * window again nor remove the fragment.
     */
    private boolean hasShown;

    /**
     * An empty or null path means the window is shown without comparing against the listener.
     */
    protected String path;
    protected IFloatingWindowPathListener pathListener;

    /**
     * Null here makes the first onResume remove the fragment without showing anything.
     */
    private WeakReference<FragmentActivity> weakReference;
    public WeakReference<FragmentActivity> getWeakReference() {
        return weakReference;
    }

    public void setWeakReference(WeakReference<FragmentActivity> weakReference) {
        this.weakReference = weakReference;
    }

    public IFloatingWindowPathListener getPathListener() {
        return pathListener;
    }

    public void setPathListener(IFloatingWindowPathListener pathListener) {
        this.pathListener = pathListener;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The setters store nothing in the arguments Bundle, so a fragment built by this constructor
     * starts with null weakReference, path and listener.
     */
    public TranslucentWindowFragment() {
        // Required empty public constructor
    }

    public static TranslucentWindowFragment newInstance() {
        return new TranslucentWindowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fragment's default creates no view here, because no layout id is given.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        BTLog.i("TranslucentWindowFragment", "TranslucentWindowFragment === onResume");
        super.onResume();
        // Every branch below ends in either showing the window or calling removeFragment, and then
        // hasShown is set.
        if(!hasShown){
            if (weakReference == null || weakReference.get().isDestroyed() || weakReference.get().isFinishing()) {
                removeFragment();

                // These logs only record which activity check led to the removal.
                BTLog.i("TranslucentWindowFragment", "weakReference == null -----" + (weakReference == null));
                if (weakReference != null){
                    BTLog.i("TranslucentWindowFragment", "weakReference.get().isDestroyed() -----" + weakReference.get().isDestroyed());
                    BTLog.i("TranslucentWindowFragment", "weakReference.get().isFinishing() -----" + weakReference.get().isFinishing());
                }

            }else {
                // The helper looks up the window by the same weak reference, so a null result
                // means the helper has no window for this activity.
                final IFloatingWindow iFloatingWindow = BTFloatingWindowHelper.singleton().getIFloatingWindow(weakReference);
                if (iFloatingWindow != null){
                    String path = getPath();
                    if(TextUtils.isEmpty(path)){
                        showFloatingWindow(iFloatingWindow);
                        BTLog.i("TranslucentWindowFragment", "路径为空");
                    }else {
                        IFloatingWindowPathListener pathListener = getPathListener();
                        // TextUtils.equals returns true when both values are null, but path is
                        // already known to be non-empty at this point.
                        if (pathListener != null && TextUtils.equals(path,pathListener.getPageWithIdPath())){
                            showFloatingWindow(iFloatingWindow);
                            BTLog.i("TranslucentWindowFragment", "路径一致 ");
                            BTLog.i("TranslucentWindowFragment", "路径一致 path === " + path);
                            BTLog.i("TranslucentWindowFragment", "路径一致 getPageWithIdPath === " + pathListener.getPageWithIdPath());
                        }else {
                            if(pathListener == null){
                                BTLog.i("TranslucentWindowFragment", "不能获取路径 不展示FloatingWindow");
                            }else{
                                BTLog.i("TranslucentWindowFragment", "获取到的路径 与 预想展示的路径不一致 。不展示FloatingWindow");
                            }

                            // Reached both when no listener is set and when the paths differ, so
                            // in either case the window is not shown.
                            removeFragment();
                        }
                    }

                }else {
                    removeFragment();
                    BTLog.i("TranslucentWindowFragment", "iFloatingWindow == null");
                }
            }
            hasShown = true;
        }

    }

    private void showFloatingWindow(IFloatingWindow iFloatingWindow) {
        if(iFloatingWindow == null){
            return;
        }
        // The show flag is set before showWindow is called.
        iFloatingWindow.setShow(true);
        iFloatingWindow.showWindow();
        // Records this fragment against the window in the helper after the window is shown.
        BTFloatingWindowHelper.singleton().saveFragmentByWindow(iFloatingWindow,this);
    }

    private void removeFragment() {
        // The isAdded check skips removal for a fragment that is not attached to an activity.
        if (weakReference != null && isAdded()) {
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state, at the cost that the removal may not be kept if that state is restored.
            weakReference.get().getSupportFragmentManager().beginTransaction().remove(
                    TranslucentWindowFragment.this).commitAllowingStateLoss();
        }
    }

}
