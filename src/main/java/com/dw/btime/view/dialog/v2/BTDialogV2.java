/*
 * Adds static dialog helpers to BTDialog, reusing its isScaled, setupListDlg, create and the
 * shared mDialogWeakReference field. Both showListDialogV2 overloads check the ListDialogConfig,
 * resolve a usable context, inflate the list layout, pad it, build the dialog and report the
 * clicked item's type before showing. The second overload also treats a zero-height window on show
 * as a failure and reports it. showDownloadVideoNotInWifiDlg is a fixed confirmation dialog built
 * on BTDialog.showCommonDialog.
 */
package com.dw.btime.view.dialog.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.StringSimpleAdapter;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.view.dialog.BTDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class BTDialogV2 extends BTDialog {

    public static void showListDialogV2(Context context, final ListDialogConfig config,
                                        final DWDialog.OnDlgListItemClickListenerV2 listener, final DialogInterface.OnDismissListener dismissListener) {
        if (config == null) {
            return;
        }
        String title = config.getTitle();
        boolean cancelable = config.isCanCancel();
        final List<ListDialogConfig.DialogItem> list = config.getList();
        // A null or empty item list shows nothing and calls no listener.
        if (list == null || list.size() == 0) return;

        // An Application context is swapped for the top activity; when no activity is on the
        // stack, nothing is shown.
        if (context instanceof Application) {
            context = ActivityStack.getTopActivity();
            if (context == null) {
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        final View adapterView = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        boolean scaled = isScaled(context, list.size());
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        // Scaled lists get top and bottom padding, untitled lists none, and titled lists top
        // padding only.
        if (scaled) {
            adapterView.setPadding(0, padding, 0, padding);
        } else if (TextUtils.isEmpty(title)) {
            adapterView.setPadding(0, 0, 0, 0);
        } else {
            adapterView.setPadding(0, padding, 0, 0);
        }
        final ListView listView = setupListDlg(adapterView, title, false, context);
        final DWBaseDialog dialog = create(context, cancelable, adapterView, scaled);
        // Returns without showing if the list view or the dialog could not be built.
        if (dialog == null || listView == null) return;

        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before calling the listener, then looks up the clicked row's item and
                // passes its type.
                dialog.dismiss();
                ListDialogConfig.DialogItem item = list.get(position);
                if (listener != null) {
                    listener.onListItemClickWithType(item.getType());
                }
                // Clears the adapter after the click is handled, so the list no longer holds the
                // items once the dialog is closed.
                listView.setAdapter(null);
            }
        });
        dialog.setOnDismissListener(dismissListener);
        //set data
        StringSimpleAdapter adapter1 = new StringSimpleAdapter(list, inflater, !TextUtils.isEmpty(title));
        listView.setAdapter(adapter1);
        if (!dialog.isShowing()) {
            Activity activity = null;
            // Finds the activity behind the context, directly or one ContextWrapper level down;
            // any other context counts as no activity.
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if(context instanceof ContextWrapper){ //加protect context
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if(baseContext instanceof Activity){
                    activity = (Activity) baseContext;
                }
            }
            // Without an activity, or when it is finishing, the dialog is built but never shown.
            if(activity == null || activity.isFinishing()){
                return;
            }
            dialog.show();
            // Stored only after a successful show, as a weak reference that does not keep the
            // dialog alive.
            mDialogWeakReference = new WeakReference<>(dialog);
        }
    }


    /**
     * Same flow as the overload above, plus a show check that reports a failed show to
     * showErrorListener.
     */
    public static void showListDialogV2(Context context, final ListDialogConfig config,
                                        final DWDialog.OnDlgListItemClickListenerV2 listener, final DialogInterface.OnDismissListener dismissListener,
                                        final OnDlgShowErrorListener showErrorListener) {
        if (config == null) {
            return;
        }
        String title = config.getTitle();
        boolean cancelable = config.isCanCancel();
        final List<ListDialogConfig.DialogItem> list = config.getList();
        if (list == null || list.size() == 0) return;

        if (context instanceof Application) {
            context = ActivityStack.getTopActivity();
            if (context == null) {
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        final View adapterView = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        boolean scaled = isScaled(context, list.size());
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        if (scaled) {
            adapterView.setPadding(0, padding, 0, padding);
        } else if (TextUtils.isEmpty(title)) {
            adapterView.setPadding(0, 0, 0, 0);
        } else {
            adapterView.setPadding(0, padding, 0, 0);
        }
        final ListView listView = setupListDlg(adapterView, title, false, context);
        final DWBaseDialog dialog = create(context, cancelable, adapterView, scaled);
        if (dialog == null || listView == null) return;

        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                ListDialogConfig.DialogItem item = list.get(position);
                if (listener != null) {
                    listener.onListItemClickWithType(item.getType());
                }
                listView.setAdapter(null);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A decor view with zero height after showing counts as a failed show. The dialog
                // is dismissed, which also fires the dismiss listener below, and then the error
                // listener is called.
                Window window = dialog.getWindow();
                if (window != null && window.getDecorView().getHeight() == 0) {
                    dialog.dismiss();
                    if (showErrorListener != null) {
                        showErrorListener.onDlgShowError();
                    }
                }
            }
        });

        // Wraps the caller's listener so a null dismissListener is skipped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
            }
        });

        //set data
        StringSimpleAdapter adapter1 = new StringSimpleAdapter(list, inflater, !TextUtils.isEmpty(title));
        listView.setAdapter(adapter1);
        if (!dialog.isShowing()) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if(context instanceof ContextWrapper){ //加protect context
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if(baseContext instanceof Activity){
                    activity = (Activity) baseContext;
                }
            }
            if(activity == null || activity.isFinishing()){
                return;
            }
            dialog.show();
            mDialogWeakReference = new WeakReference<>(dialog);
        }
    }

    /**
     * Called when a list dialog's window has no height after it is shown.
     */
    public interface OnDlgShowErrorListener{
        void onDlgShowError();
    }


    /**
     * Asks before downloading a video without Wi-Fi. Continue calls goPlayVideo when a listener is
     * given, and cancel does nothing more than close the dialog.
     */
    public static void showDownloadVideoNotInWifiDlg(BaseActivity activity, final PlayVideoUtils.OnCheckVideoPlayListener listener) {
        BTDialog.showCommonDialog(activity, R.string.str_flow_prompt, R.string.str_download_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_continue, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (listener != null) {
                    listener.goPlayVideo();
                }

            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

}
