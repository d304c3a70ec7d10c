/*
 * Provides an abstract base for dialog fragments shown as full-width sheets anchored to the bottom
 * of the screen, with no title and no dimmed backdrop. Subclasses supply a layout id, bind views
 * in initView and load data in initData. The base inflates the layout once into rootView and
 * reuses it when the view is recreated. Message receivers registered here are tied to the fragment
 * through BTListenerMgr, hooked up in onCreate and released all together in onDestroy. A lazily
 * created waiting dialog is shown or hidden only while the host activity exists and is not
 * finishing.
 */
package com.dw.btime.hd.controller.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.hd.R;
import com.dw.core.utils.BTMessageLooper;

public abstract class BaseBottomDialogFragment extends DialogFragment {
    /**
     * Created on the first show request only, so hide, update and listener calls made before any
     * show find it null and do nothing.
     */
    private BTWaittingDialog waittingDialog;
    /**
     * Survives view recreation, so the same inflated hierarchy is handed back on later
     * onCreateView calls.
     */
    protected View rootView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.bt_custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setWindowAnimations(R.style.action_bar_anim);
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xFFFFFF has a zero alpha byte, so the window background is fully transparent and
            // only the layout's own background is drawn.
            mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//去黑色背景
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates only on the first call; later calls reuse the cached view and its state.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        // A reused rootView can still be attached to the previous container, and returning it
        // while it has a parent would throw when it is added again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Runs on every view creation, including with a reused rootView, so subclass code must
        // cope with binding the same views more than once.
        initView(rootView);
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps receivers alive for the whole
        // fragment instance, not just for its view.
        onRegisterMessageReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Reapplied on each resume, after the dialog has been shown, so the window spans the
            // full width and is only as tall as its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Empty hook; subclasses override it to call registerMessageReceiver.
     */
    public void onRegisterMessageReceiver() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onUnregisterMessageReceiver();
    }

    public void registerMessageReceiver(String messageName, BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.registerMessageReceiver(this, messageName, listener);
    }

    /**
     * Removes a single listener; onUnregisterMessageReceiver removes every listener owned by this
     * fragment.
     */
    public void unRegisterMessageReceiver(BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.onUnregisterMessageReceiver(this, listener);
    }

    public void onUnregisterMessageReceiver() {
        BTListenerMgr.onUnregisterMessageReceiver(this);
    }

    /**
     * Success is decided only by msg.arg1 through ErrorCode.isOK; msg must not be null.
     */
    public static boolean isMessageOK(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when obj is null or is not a CommonRes, because the failed cast is caught and
     * ignored.
     */
    protected String getErrorInfo(Message msg) {
        try {
            CommonRes res = (CommonRes) msg.obj;
            if (res != null) {
                return res.getErrorInfo();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void ensureWaittingDialog() {
        if (waittingDialog == null) {
            waittingDialog = new BTWaittingDialog(getContext());
        }
    }

    protected void showBTWaittingDialog(String title, boolean cancelable) {
        ensureWaittingDialog();
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.showWaittingDialog(title, cancelable);
        }
    }

    protected void showBTWaittingDialog(boolean cancelable) {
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

    public void hideBTWaittingDialog(boolean listener) {
        if (getActivity() != null && waittingDialog != null && !getActivity().isFinishing()) {
            waittingDialog.hideWaittingDialog(listener);
        }
    }

    protected void updateBTWaittingDialogTitle(String title) {
        // Unlike the show and hide methods, this does not check whether the activity is finishing.
        if (getActivity() != null && waittingDialog != null) {
            waittingDialog.updateTitle(title);
        }
    }

    protected void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener listener) {
        // Takes effect only after a show call has created the waiting dialog.
        if (waittingDialog != null) {
            waittingDialog.setOnBTCancelListener(listener);
        }
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showWaitDialog() {
        // Shows the waiting dialog as non-cancelable.
        showBTWaittingDialog(false);
    }
}
