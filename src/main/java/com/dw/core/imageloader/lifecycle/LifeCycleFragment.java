/*
 * A platform Fragment, attached to an Activity, that ties a RequestManager to that Activity's
 * lifecycle. Requests resume in onStart, pause in onStop, and all stop in onDetach, after which
 * the manager reference is dropped. LifeCycleManager.removeFragment is called with this fragment
 * both on attach and on destroy. The other callbacks only log.
 */
package com.dw.core.imageloader.lifecycle;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.core.imageloader.request.IRequestManager;
import com.dw.core.imageloader.request.RequestManager;

/**
 * 监听 Activity 生命周期的 Fragment
 */

public class LifeCycleFragment extends Fragment implements IRequestManager {

    /**
     * Set from outside through setRequestManager and may be null, so each callback checks it
     * before use.
     */
    private RequestManager requestManager;
    /**
     * Only stored and returned here; the caller chooses its value.
     */
    private String mapKey;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("LifeCycleFragment", "onAttach: ");

        LifeCycleManager.removeFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycleFragment", "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LifeCycleFragment", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycleFragment", "onViewCreated: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("LifeCycleFragment", "onActivityCreated: ");

    }

    @Override
    public void onStart() {
        Log.d("LifeCycleFragment", "onStart: ");
        super.onStart();

        // With no manager yet there is nothing to resume; a manager set after onStart is not
        // resumed until the next start.
        if (requestManager != null) {
            requestManager.resume();
        }
    }

    @Override
    public void onResume() {
        Log.d("LifeCycleFragment", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycleFragment", "onPause: ");
        super.onPause();
    }


    @Override
    public void onStop() {
        Log.d("LifeCycleFragment", "onStop: ");
        super.onStop();

        // Pausing here stops requests from running while the Activity is not visible; onStart
        // resumes them.
        if (requestManager != null) {
            requestManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycleFragment", "onDestroyView: ");
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        Log.d("LifeCycleFragment", "onDestroy: ");
        super.onDestroy();

        LifeCycleManager.removeFragment(this);
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycleFragment", "onDetach: ");
        super.onDetach();

        // The manager is stopped and then released, so a reattached fragment does nothing until
        // setRequestManager is called again.
        if (requestManager != null) {
            // 容错处理，确保停止请求
            requestManager.stopAll();
        }
        requestManager = null;
    }

    @Override
    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void setMapKey(String key) {
        this.mapKey = key;
    }

    @Override
    public String getMapKey() {
        return mapKey;
    }
}
