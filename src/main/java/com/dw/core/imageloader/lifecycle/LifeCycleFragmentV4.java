/*
 * AndroidX counterpart of LifeCycleFragment with the same request handling. While attached to an
 * Activity it drives its RequestManager: resuming requests in onStart, pausing them in onStop, and
 * stopping all of them in onDetach before dropping the reference. LifeCycleManager.removeFragment
 * is called with this fragment in onAttach and in onDestroy, and the remaining callbacks only log.
 */
package com.dw.core.imageloader.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

/**
 * 监听 Activity 生命周期的 Fragment
 */

public class LifeCycleFragmentV4 extends Fragment implements IRequestManager {

    /**
     * Null until setRequestManager runs and again after onDetach, so every use is guarded.
     */
    private RequestManager requestManager;
    /**
     * Kept only for callers through setMapKey and getMapKey; nothing in this class reads it.
     */
    private String mapKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragmentV4", "onAttach: ");
        LifeCycleManager.removeFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LifeCycleFragmentV4", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragmentV4", "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycleFragmentV4", "onStart: ");

        // Resume happens only if a manager was already set; here the log runs after
        // super.onStart(), unlike the platform version.
        if (requestManager != null) {
            requestManager.resume();
        }
    }

    @Override
    public void onResume() {
        Log.d("LifeCycleFragmentV4", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragmentV4", "onPause: ");
        super.onPause();
    }


    @Override
    public void onStop() {
        Log.d("LifeCycleFragmentV4", "onStop: ");
        super.onStop();

        // Requests are paused while the Activity is stopped and resumed in the next onStart.
        if (requestManager != null) {
            requestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragmentV4", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragmentV4", "onDestroy: ");
        super.onDestroy();
        LifeCycleManager.removeFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragmentV4", "onDetach: ");
        super.onDetach();

        // Stop everything before clearing the reference, so no request keeps running after the
        // fragment leaves its Activity.
        if (requestManager != null) {
            // 容错处理，确保停止请求
            requestManager.stopAll();
        }
        requestManager = null;
    }

    @Override
    public void setMapKey(String key) {
        this.mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }

    @Override
    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }
}
