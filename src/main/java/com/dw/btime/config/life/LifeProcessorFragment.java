/*
 * Base fragment that ties page bookkeeping, message listeners and a lazily built wait dialog to
 * the fragment lifecycle. onCreate runs the onRegisterMessageReceiver hook and fixes a page id.
 * onViewCreated keeps the root view and may hook back-press logging. onActivityCreated stores
 * pageExtInfo in AliAnalytics under getPageNameWithId, and onDestroy unregisters this fragment's
 * listeners and removes that entry. The page id survives recreation through the saved state, so
 * saving and removing use the same key, and the wait-dialog helpers act only while an activity is
 * attached and not finishing.
 */
package com.dw.btime.config.life;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.core.utils.BTMessageLooper;
import com.dw.log.back.OnLogInfo;

import java.util.HashMap;

public abstract class LifeProcessorFragment extends Fragment implements IPage, OnLogInfo {
    /**
     * Analytics extras for this page; this map object is handed to AliAnalytics.savePageExtInfo in
     * onActivityCreated, and setPageFrom writes its "pagefrom" entry.
     */
    public HashMap<String, String> pageExtInfo = new HashMap<>();
    public View rootView;
    /**
     * Id half of the analytics key: the fragment's hashCode on a fresh start, or the value
     * restored from "pageId_f" after recreation.
     */
    protected int mPageId;
    protected String pageFrom;
    protected String mLogTrack;
    protected HashMap<String, String> mLogExtInfo = new HashMap<>();
    /**
     * Stays null until ensureWaittingDialog runs with a context available.
     */
    private BTWaittingDialog waittingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before mPageId is assigned, so registrations made there must not depend on
        // the page id.
        onRegisterMessageReceiver();
        if (savedInstanceState == null) {
            mPageId = hashCode();
        } else {
            // Falls back to hashCode when the bundle lacks the key written by onSaveInstanceState.
            mPageId = savedInstanceState.getInt("pageId_f", hashCode());
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        rootView = root;
        if (needMonitorBack()) {
            // Passes the root view and this fragment, as the OnLogInfo source, only when
            // needMonitorBack returns true.
            AliAnalytics.monitorBackLog(rootView, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key is the page name plus "##" plus the id; with the default null name and id 12345
        // it is "null##12345", the same key onDestroy removes.
        AliAnalytics.savePageExtInfo(getPageNameWithId(), pageExtInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this fragment as owner, the same value registerMessageReceiver passes when
        // registering.
        onUnregisterMessageReceiver();
        AliAnalytics.removePageExtInfo(getPageNameWithId());
    }

    public void registerMessageReceiver(String messageName, BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.registerMessageReceiver(this, messageName, listener);
    }

    public void unRegisterMessageReceiver(BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.onUnregisterMessageReceiver(this, listener);
    }

    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    /**
     * Empty hook called from onCreate; override it to call registerMessageReceiver.
     */
    public void onRegisterMessageReceiver() {
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Searches only within rootView, so it returns null before onViewCreated; because the cast is
     * unchecked, a wrong T fails with ClassCastException at the caller's assignment.
     */
    protected <T extends View> T findViewById(int id) {
        T view = null;
        if (rootView != null) {
            view = (T) rootView.findViewById(id);
        }
        return view;
    }

    protected void removeRootViewParent() {
        if (rootView == null)
            return;
        // A view can have only one parent, so detaching it lets the same rootView be added to
        // another container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
    }

    /**
     * Builds the dialog once, and only when a context exists; the show methods call this, but the
     * hide methods do not.
     */
    private void ensureWaittingDialog() {
        Context context = getContext();
        if (waittingDialog == null && context != null) {
            waittingDialog = new BTWaittingDialog(context);
        }
    }

    //等待对话框，cancelable表明是否能够取消对话框
    protected void showBTWaittingDialog(String desc, boolean cancelable) {
        ensureWaittingDialog();
        // Skipped while the fragment is detached or its activity is finishing.
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog(desc, cancelable);
        }
    }

    public void showBTWaittingDialog(boolean cancelable) {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog(cancelable);
        }
    }

    public void showBTWaittingDialog() {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog();
        }
    }

    public void hideBTWaittingDialog() {
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.hideWaittingDialog();
        }
    }

    public void hideBTWaittingDialog(boolean runDefaultCallBack) {
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.hideWaittingDialog(runDefaultCallBack);
        }
    }

    protected void updateBTWaittingDialogTitle(String title) {
        // Unlike show and hide, this does not check isFinishing.
        if (getActivity() != null && waittingDialog != null) {
            waittingDialog.updateTitle(title);
        }
    }

    protected void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener listener) {
        // Takes effect only after a show call has created the dialog; before that, the listener is
        // dropped.
        if (waittingDialog != null)
            waittingDialog.setOnBTCancelListener(listener);
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showWaitDialog() {
        // Shows a non-cancelable dialog with no description.
        showBTWaittingDialog(false);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String getPageNameWithId() {
        String realPageName = getPageName() + "##" + mPageId;
        return realPageName;
    }

    @Override
    public String getBackPageNameWithId() {
        String realPageName = getPageNameWithId();
        return realPageName;
    }

    public String getLogTrackInfo() {
        return mLogTrack;
    }

    @Override
    public String getBackLogTrackInfo() {
        return mLogTrack;
    }

    @Override
    public HashMap<String, String> getBackExtInfo() {
        // Returns the mLogExtInfo field itself, so any changes the caller makes appear here.
        return mLogExtInfo;
    }

    @Override
    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
        pageExtInfo.put("pagefrom", this.pageFrom);
    }

    protected boolean needMonitorBack() {
        // Return false to skip back-press log monitoring in onViewCreated.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the page id stable across recreation, so the analytics key stays the same.
        outState.putInt("pageId_f", mPageId);
    }
}
