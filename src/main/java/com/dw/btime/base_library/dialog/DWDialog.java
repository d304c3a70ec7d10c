/*
 * Builds and shows the app's custom dialogs: two-button confirm dialogs, a list dialog of typed
 * items, a single-choice radio list, and a builder-based AlertDialog. Most paths inflate a layout
 * and fill the views found by the shared ids title_tv, msg_tv, confirm_tv, cancel_tv, list and
 * line. They then pass the view to create, which wraps it in a DWBaseDialog and sizes its window
 * through initDialog. Click handlers dismiss the dialog before calling the caller's listener.
 * Several show paths first check that the context resolves to an Activity that is not finishing,
 * and they record the dialog in the static mDialogWeakReference; the AlertDialog path instead
 * guards on the shared DialogConfig.sIsShowing flag.
 */
package com.dw.btime.base_library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.adapter.StringSimpleAdapter;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("deprecation")
public class DWDialog {
    /**
     * Points at the most recently recorded dialog, so other code can reach it without keeping it
     * alive; each recording method overwrites it, and nothing in this class clears it.
     */
    public static WeakReference<DWBaseDialog> mDialogWeakReference;

    /**
     * Returns null when the config is null, the item list is null or empty, or an Application
     * context has no top activity. Otherwise it returns the dialog, which is shown only if the
     * context resolves to an Activity that is not finishing.
     */
    public static DWBaseDialog showListDialogV2(final Context context, ListDialogConfig dlgConfig, final OnDlgListItemClickListenerV2 onItemClickListener) {

        if (dlgConfig == null) {
            return null;
        }

        String title = dlgConfig.getTitle();
        final boolean canceled = dlgConfig.isCanCancel();
        final List<ListDialogConfig.DialogItem> items = dlgConfig.getList();
        if (items == null || items.size() == 0) {
            return null;
        }

        // A dialog window needs an Activity to attach to, so an Application context is swapped for
        // the top activity from ActivityStack.
        Context _context = context;
        if (context instanceof Application) {
            _context = ActivityStack.getTopActivity();
            if (_context == null) {
                return null;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(_context);

        // isScaled is true when the rows would not fit the screen height; the window then gets a
        // fixed height of three quarters of the screen instead of wrapping its content.
        boolean isScaled = isScaled(_context, items.size());
        View view = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int padding = _context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        // A scaled list gets padding at top and bottom. An unscaled list gets top padding only
        // when a title is shown, and none otherwise, so an untitled short list sits flush with the
        // dialog edges.
        if (isScaled) {
            view.setPadding(0, padding, 0, padding);
        } else {
            if (TextUtils.isEmpty(title)) {
                view.setPadding(0, 0, 0, 0);
            } else {
                view.setPadding(0, padding, 0, 0);
            }
        }

        // isSingleChoice is false here, so the divider line under the title stays visible whenever
        // the title is non-empty.
        final ListView list = setupListDlg(view, title, false, _context);
        final DWBaseDialog dialog = create(_context, canceled, view, isScaled);
        // create returns null only for a null view, and the list comes from findViewById for
        // R.id.list, so a layout without that id ends the call here.
        if (dialog == null || list == null) {
            return null;
        }

        list.setDividerHeight(1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the chosen item's type, not its position, to the
                // listener; items is the same list the adapter shows, so position indexes it
                // directly.
                dialog.dismiss();
                ListDialogConfig.DialogItem item = items.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onListItemClickWithType(item.getType());
                }
                // Clearing the adapter after the callback drops the list's hold on the items once
                // the dialog is gone.
                list.setAdapter(null);
            }
        });
        // The third argument tells the adapter whether a title is shown.
        list.setAdapter(new StringSimpleAdapter(items, inflater, !TextUtils.isEmpty(title)));
        if (!dialog.isShowing()) {
            // Only the context itself or one level of getBaseContext is checked for an Activity. A
            // context wrapped more deeply leaves act null, and the dialog is returned unshown and
            // unrecorded.
            Activity act = null;
            if (_context instanceof Activity) {
                act = (Activity) _context;
            } else if (_context instanceof ContextWrapper) {
                Context bctx = ((ContextWrapper) _context).getBaseContext();
                if (bctx instanceof Activity) {
                    act = (Activity) bctx;
                }
            }
            if (act != null && !act.isFinishing()) {
                dialog.show();
                // The weak reference is set only when the dialog is actually shown.
                mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
            }
        }
        return dialog;
    }


    /**
     * Same as the full overload with no cancel listener.
     */
    public static DWBaseDialog showCommonDialog(Context context, String title, String msg, int layoutId, boolean canceled, String positiveText, String negativeText, final OnDlgClickListener onClickListener) {
        return showCommonDialog(context, title, msg, layoutId, canceled, positiveText, negativeText, onClickListener, null);
    }

    /**
     * createCommonDialog has already recorded the dialog, and the reference is set again at the
     * end whether or not show ran, so this dialog is always the recorded one when it is returned.
     */
    public static DWBaseDialog showCommonDialog(Context context, String title, String msg, int layoutId, boolean canceled, String positiveText, String negativeText, final OnDlgClickListener onClickListener, final OnDlgCancelListenr onCancelListenr) {
        final DWBaseDialog dialog = createCommonDialog(context, title, msg, layoutId, canceled, positiveText, negativeText, onClickListener, onCancelListenr);
        if (dialog == null) {
            return null;
        }
        // The dialog is shown only when the context resolves to an Activity that is not finishing;
        // otherwise it is returned unshown.
        if (context != null && !dialog.isShowing()) {
            Activity act = null;
            if (context instanceof Activity) {
                act = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context bctx = ((ContextWrapper) context).getBaseContext();
                if (bctx instanceof Activity) {
                    act = (Activity) bctx;
                }
            }
            if (act != null && !act.isFinishing()) {
                dialog.show();
                mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
            }
        }
        mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
        return dialog;
    }

    /**
     * Inflates layoutId, which must contain title_tv, msg_tv, confirm_tv and cancel_tv. An empty
     * title or message leaves that view with the layout's own text and color, and an empty button
     * label hides that button with GONE. The dialog is created but not shown. Each button
     * dismisses it and then calls the matching listener method. A cancel, by back key or outside
     * touch when canceled is true, goes to onCancelListener.
     */
    public static DWBaseDialog createCommonDialog(Context context, String title, String msg, int layoutId, boolean canceled, String positiveText, String negativeText, final OnDlgClickListener onClickListener, final OnDlgCancelListenr onCancelListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog_layout = inflater.inflate(layoutId, null);
        TextView title_tv = dialog_layout.findViewById(R.id.title_tv);
        TextView msg_tv = dialog_layout.findViewById(R.id.msg_tv);
        TextView confirm_tv = dialog_layout.findViewById(R.id.confirm_tv);
        TextView cancel_tv = dialog_layout.findViewById(R.id.cancel_tv);
        if (!TextUtils.isEmpty(title)) {
            title_tv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            title_tv.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            msg_tv.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
            msg_tv.setText(msg);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            confirm_tv.setText(positiveText);
            confirm_tv.setVisibility(View.VISIBLE);
        } else {
            confirm_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            cancel_tv.setText(negativeText);
            cancel_tv.setVisibility(View.VISIBLE);
        } else {
            cancel_tv.setVisibility(View.GONE);
        }
        // Passes false for isScaled, so the window wraps its content height.
        final DWBaseDialog dialog = create(context, canceled, dialog_layout, false, onCancelListener);
        if (dialog == null) {
            return null;
        }
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onPositiveClick();
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onNegativeClick();
                }
            }
        });
        // Recorded here even though the dialog has not been shown yet.
        mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
        return dialog;
    }

    /**
     * Fraction of the screen used for the window width, and for the height when a list dialog is
     * scaled; on a 1080 by 1920 screen that is 810 by 1440 pixels.
     */
    protected static final float mWidthScale = 0.75f;

    /**
     * Uses the horizontal-button layout with the fixed prompt string as the title; the created
     * dialog is not returned.
     */
    public static void showCommonHDialog(final Context context, int msgId, boolean canceled, int positiveId, int negativeId, final OnDlgClickListener onClickListener) {
        showCommonDialog(context, R.string.str_prompt, msgId, R.layout.bt_custom_hdialog,
                canceled, positiveId, negativeId, onClickListener);


    }

    /**
     * Uses the horizontal-button layout with the title hidden and 24dp of top padding. Confirm is
     * drawn in the normal text color and cancel in the dialog confirm color. The dialog is shown
     * at once, with no Activity check and no cancel listener.
     */
    public static DWBaseDialog showOrderConfirmExitDialog(final Context context, String msg, boolean canceled, String positiveText, String negativeText, final OnDlgClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.bt_custom_hdialog, null);
        // Only the top padding changes; start, end and bottom keep the layout's values, and 24 is
        // converted from dp to pixels for the current screen density.
        customView.setPadding(customView.getPaddingStart(), BTScreenUtils.dp2px(context, 24), customView.getPaddingEnd(), customView.getPaddingBottom());
        DWViewUtils.setViewGone(customView.findViewById(R.id.title_tv));

        TextView message = customView.findViewById(R.id.msg_tv);
        TextView confirmTv = customView.findViewById(R.id.confirm_tv);
        confirmTv.setTextColor(customView.getResources().getColor(R.color.text_normal));
        TextView cancelTv = customView.findViewById(R.id.cancel_tv);
        cancelTv.setTextColor(customView.getResources().getColor(R.color.bt_dialog_confirm_color));
        // An empty message keeps the layout's text.
        if (!TextUtils.isEmpty(msg)) {
            message.setText(msg);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            confirmTv.setText(positiveText);
            confirmTv.setVisibility(View.VISIBLE);
        } else {
            confirmTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            cancelTv.setText(negativeText);
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }
        final DWBaseDialog dialog = create(context, canceled, customView, false, null);
        if (dialog == null) {
            return null;
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onPositiveClick();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onNegativeClick();
                }
            }
        });
        dialog.show();
        mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
        return dialog;
    }

    /**
     * Resolves the fragment's host activity and delegates to the Context overload; a null fragment
     * does nothing, and the created dialog is not returned.
     */
    public static void showListDialogV2(Fragment fragment, ListDialogConfig dlgConfig, final OnDlgListItemClickListenerV2 onItemClickListener) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        showListDialogV2(activity, dlgConfig, onItemClickListener);
    }


    public static interface OnFinishRelationShipDialogListener {
        void onCloseDlg();

        void onClickButton();

        void onShowDlg();

        void onDialogShowError();

    }


    /**
     * Called after the dialog has been dismissed, from whichever button was tapped.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Reached only through a cancel of the dialog, not through the negative button, which calls
     * onNegativeClick instead.
     */
    public interface OnDlgCancelListenr {
        void onCancelClick();
    }

    /**
     * Only one AlertDialog from this method is allowed at a time. The shared flag blocks further
     * calls until the dialog's window is removed.
     */
    public static void showCommonDialog(final Context context,
                                        int titleId, int msgId, View view, boolean cancelable,
                                        int pbTextId, int nbTextId, final OnDlgClickListener listener) {
        // While another dialog from this method is up, the request is dropped and the caller's
        // listener is never called.
        if (DialogConfig.sIsShowing) {
            return;
        }

        final AlertDialog.Builder builder;
        // From API level 14 the builder uses the app's alert style, and the dialog is built
        // explicitly so its title divider and buttons can be restyled on show.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            builder = new AlertDialog.Builder(context, R.style.custom_holo_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Resource ids of 0 or less mean not set, so that part is left out of the dialog.
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        if (msgId > 0) {
            builder.setMessage(msgId);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setCancelable(cancelable);
        // A cancel closes the dialog without either button handler running, so the flag has to be
        // cleared here too or later calls would stay blocked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogConfig.sIsShowing = false;
            }
        });
        if (pbTextId > 0) {
            builder.setPositiveButton(pbTextId, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogConfig.sIsShowing = false;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        } else {
            // With no label the button is not added.
            builder.setPositiveButton(null, (DialogInterface.OnClickListener) null);
        }
        if (nbTextId > 0) {
            builder.setNegativeButton(nbTextId, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogConfig.sIsShowing = false;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        } else {
            builder.setNegativeButton(null, (DialogInterface.OnClickListener) null);
        }

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            try {
                // 加载自己的AlertDialog，可改变颜色
                AlertDialog dialog = builder.create();

                // The restyling runs in onShow because the dialog's buttons and divider exist only
                // once it has been shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // 改变标题与内容间的分隔线颜色
                        changeTitleDividerColor((AlertDialog)dialog);
                    }
                });
                dialog.show();
                // Clearing the flag when the decor view leaves the window also covers ways of
                // closing that reach neither the cancel listener nor a button.
                dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        DialogConfig.sIsShowing = false;
                    }
                });
                // Set only after show has run; if anything in the block throws before this line,
                // the catch leaves the flag false so the next call can try again.
                DialogConfig.sIsShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before API level 14 the plain builder shows the dialog directly, with no restyling
            // and no detach listener, so only a cancel or a button clears the flag.
            builder.show();
            DialogConfig.sIsShowing = true;
        }
    }

    /**
     * Restyles a shown AlertDialog. The platform title divider, if the theme has one, gets the
     * light orange color, and the positive button, negative button and list view, where present,
     * get the custom alert background. Any exception is printed and ignored, which leaves the
     * default look.
     */
    public static void changeTitleDividerColor(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // The id is looked up by name at run time, and the null check below covers a theme
            // that has no such view.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.custom_holo_light_orange));
            }
            Button pgBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (pgBtn != null) {
                pgBtn.setBackgroundResource(R.drawable.btn_custom_holo_alert);
            }
            Button ngBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (ngBtn != null) {
                ngBtn.setBackgroundResource(R.drawable.btn_custom_holo_alert);
            }

            ListView lv = dialog.getListView();
            if (lv != null) {
                lv.setSelector(R.drawable.btn_custom_holo_alert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand for the full create with no cancel listener.
     */
    public static DWBaseDialog create(Context context, boolean canceled, View view, boolean isScaled) {
        return create(context, canceled, view, isScaled, null);
    }

    /**
     * 快速创建Dialog，无Title
     * 注意：显示时机请尽量在Activity的onResume之后
     */
    public static DWBaseDialog create(Context context, boolean canceled, View view, boolean isScaled, final OnDlgCancelListenr listener) {
        // A null view is the only failure case; the dialog is created but not shown here.
        if (view == null) {
            return null;
        }
        DWBaseDialog dialog = new DWBaseDialog(context, R.style.bt_custom_dialog);
        initDialog(context, canceled, view, isScaled, listener, dialog);
        return dialog;
    }

    /**
     * Works on any Dialog. canceled sets both back-key and outside-touch cancelling, and the
     * cancel listener forwards to listener when one is given. The window gets the content view
     * with a width of three quarters of the screen, and either a three-quarter height when
     * isScaled is set or a wrap-content height.
     */
    public static void initDialog(Context context, boolean canceled, View view,
                                  boolean isScaled, final OnDlgCancelListenr listener, Dialog dialog) {
        dialog.setCancelable(canceled);
        dialog.setCanceledOnTouchOutside(canceled);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if (window != null) {
            int width = (int) (dm.widthPixels * mWidthScale);
            int height;
            if (isScaled) {
                height = (int) (dm.heightPixels * mWidthScale);
            } else {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            // The no-title feature has to be requested before content is added, and setContentView
            // adds it next; reversing these two calls throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has a zero alpha byte, so the window background is transparent and the
            // inflated view supplies the visible background.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
    }

    /**
     * Resource-id form of showCommonDialog. It creates the dialog through createCommonDialog, then
     * shows it only when the context resolves to an Activity that is not finishing. This creation
     * path does not record the dialog, so the weak reference is set only if it is shown, and no
     * cancel listener is attached.
     */
    public static DWBaseDialog showCommonDialog(final Context context,
                                                int titleId, int msgId,
                                                int layoutId, boolean canceled,
                                                int positiveId, int negativeId,
                                                final OnDlgClickListener listener) {
        final DWBaseDialog dialog = createCommonDialog(context, titleId, msgId, layoutId, canceled, positiveId, negativeId, listener);
        if (dialog == null) {
            return null;
        }
        if (context != null && !dialog.isShowing()) {
            Activity act = null;
            if (context instanceof Activity) {
                act = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context bctx = ((ContextWrapper) context).getBaseContext();
                if (bctx instanceof Activity) {
                    act = (Activity) bctx;
                }
            }
            if (act != null && !act.isFinishing()) {
                dialog.show();
                mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
            }
        }
        return dialog;
    }

    /**
     * 创建最基本的dialog，包含title、msg、confirm、cancel
     * 注意：layoutId 必须设置成含上述控件id
     */
    public static DWBaseDialog createCommonDialog(final Context context,
                                                  int titleId, int msgId,
                                                  int layoutId, boolean canceled,
                                                  int positiveId, int negativeId,
                                                  final OnDlgClickListener listener) {
        // Declared outside the try, so a failure during inflation leaves view null, which create
        // turns into a null return; a failure after inflation still yields a dialog with whatever
        // was set before it.
        View view = null;
        TextView title;
        TextView msg;
        TextView confirmBtn = null;
        TextView cancelBtn = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, null);
            title = view.findViewById(R.id.title_tv);
            msg = view.findViewById(R.id.msg_tv);
            confirmBtn = view.findViewById(R.id.confirm_tv);
            cancelBtn = view.findViewById(R.id.cancel_tv);
            // Ids of 0 or less leave the title and message with the layout's own text and color.
            if (titleId > 0) {
                title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                title.setText(titleId);
            }
            if (msgId > 0) {
                msg.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
                msg.setText(msgId);
            }
            if (positiveId > 0) {
                confirmBtn.setText(positiveId);
                confirmBtn.setVisibility(View.VISIBLE);
            } else {
                confirmBtn.setVisibility(View.GONE);
            }
            if (negativeId > 0) {
                cancelBtn.setText(negativeId);
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Buttons found before any failure get their listeners below; a button that was never
        // found gets none.
        final DWBaseDialog dialog = create(context, canceled, view, false);
        if (dialog == null) {
            return null;
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * List Dialog 中Item 是否超出屏幕
     */
    public static boolean isScaled(Context context, int count) {
        // The estimate counts one row more than count. With 10 items and an item height of 150
        // pixels it is 1650, which exceeds a 1600-pixel screen, so the list is scaled.
        boolean isScaled = false;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = (count + 1) * context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_item_height);
        if (height > dm.heightPixels) {
            isScaled = true;
        }
        return isScaled;
    }

    /**
     * 根据提供的dialog_view，获得已经设置好布局参数和内容的list_view
     * 注意：View_Dialog_Layout 必须是含 title、list、line 三个控件的xml
     */
    protected static ListView setupListDlg(View dialog_view,
                                           int titleId, boolean isSingleChoice, Context context) {
        // The layout must contain title_tv and line, which are used below without null checks.
        if (dialog_view == null) {
            return null;
        }
        TextView title = dialog_view.findViewById(R.id.title_tv);
        ImageView line = dialog_view.findViewById(R.id.line);
        // Single-choice lists hide the divider line and use the normal text color for the title;
        // other lists show the line with a black title.
        if (isSingleChoice) {
            line.setVisibility(View.GONE);
            title.setTextColor(context.getResources().getColor(R.color.text_normal));
        } else {
            line.setVisibility(View.VISIBLE);
            title.setTextColor(context.getResources().getColor(R.color.black_color));
        }
        ListView list = dialog_view.findViewById(R.id.list);
        // Without a title, both the title and the line are hidden, whatever isSingleChoice is.
        if (titleId > 0) {
            title.setText(titleId);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        return list;
    }


    /**
     * 根据提供的dialog_view，获得已经设置好布局参数和内容的list_view
     * 注意：View_Dialog_Layout 必须是含 title、list、line 三个控件的xml
     */
    public static ListView setupListDlg(View dialog_view,
                                           String title_str, boolean isSingleChoice, Context context) {
        // Same rules as the id form, except that the title uses the primary text color when the
        // line is shown, and a null or empty string counts as no title.
        if (dialog_view == null) {
            return null;
        }
        TextView title = dialog_view.findViewById(R.id.title_tv);
        ImageView line = dialog_view.findViewById(R.id.line);
        if (isSingleChoice) {
            line.setVisibility(View.GONE);
            title.setTextColor(context.getResources().getColor(R.color.text_normal));
        } else {
            line.setVisibility(View.VISIBLE);
            title.setTextColor(context.getResources().getColor(R.color.text_primary));
        }
        ListView list = dialog_view.findViewById(R.id.list);
        if (!TextUtils.isEmpty(title_str)) {
            title.setText(title_str);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        return list;
    }

    /**
     * Shows a radio-button list at once, with the row at defaultIndex checked; a defaultIndex
     * outside 0 to items.length - 1 checks no row. Returns null for a null or empty array. Tapping
     * a row dismisses the dialog, marks that row as selected and reports its position.
     */
    public static DWBaseDialog showSingleChoiceDialog(final Context context, int titleId,
                                                      final String[] items, int defaultIndex,
                                                      boolean isCanceled, final OnDlgListItemClickListener onCheckedListener) {
        if (items == null || items.length == 0) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean isScaled = isScaled(context, items.length);
        View view = inflater.inflate(R.layout.bt_custom_list_dialog, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
        // Top padding applies whether or not a title is set; a scaled list also gets bottom
        // padding.
        if (isScaled) {
            view.setPadding(0, padding, 0, padding);
        } else {
            view.setPadding(0, padding, 0, 0);
        }
        final ListView list = setupListDlg(view, titleId, true, context);
        final DWBaseDialog dialog = create(context, isCanceled, view, isScaled);
        if (dialog == null || list == null) {
            return null;
        }

        // Zero divider height leaves the rows without separators, unlike the typed list, which
        // uses 1 pixel.
        list.setDividerHeight(0);
        final SingleAdapter adapter = new SingleAdapter(items, inflater, defaultIndex);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dialog.dismiss();
                // The selection is stored and the list refreshed before the listener is called
                // with the tapped position.
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
                if (onCheckedListener != null) {
                    onCheckedListener.onListItemClick(position);
                }
            }
        });
        list.setAdapter(adapter);
        dialog.show();
        mDialogWeakReference = new WeakReference<DWBaseDialog>(dialog);
        return dialog;
    }

    /**
     * Caches a row's radio button and title, so a reused row is not searched again.
     */
    public static class SingleHolder {
        public TextView titleTv;
        public RadioButton radio;

        protected SingleHolder() {
        }
    }

    /**
     * Adapter for the single-choice dialog. Each row shows an item string, and the row whose
     * position equals selected has its radio checked; a null array gives an empty list.
     */
    public static class SingleAdapter extends BaseAdapter {
        private String[] items;
        private LayoutInflater inflater;
        /**
         * Position of the checked row; it starts as defaultIndex and is replaced by setSelected,
         * with no range check.
         */
        private int selected;
        SingleAdapter(String[] items, LayoutInflater inflater,
                             int selected) {
            this.items = items;
            this.inflater = inflater;
            this.selected = selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position < 0 || position >= items.length) {
                return null;
            }
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the click handler works from position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One layout for the bottom row and another for all other rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Same choice as the layout in getView: the bottom row, then the others.
            return position == getCount() - 1 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Out-of-range positions and null or empty items display as empty text.
            String item = (String) getItem(position);
            if (TextUtils.isEmpty(item)) {
                item = "";
            }
            // The bottom-row layout is chosen only when a row is newly inflated. A recycled
            // convertView has the same view type, so it has the same layout.
            if (convertView == null) {
                if (position == getCount() - 1) {
                    convertView = inflater.inflate(
                            R.layout.bt_custom_single_choice_list_item_bottom, parent,
                            false);
                } else {
                    convertView = inflater.inflate(
                            R.layout.bt_custom_single_choice_list_item, parent,
                            false);
                }
                SingleHolder holder = new SingleHolder();
                holder.radio = convertView.findViewById(R.id.bt_radio);
                holder.titleTv = convertView.findViewById(R.id.title_tv);
                convertView.setTag(holder);
            }
            // A convertView without a SingleHolder tag is returned without binding.
            SingleHolder holder = (SingleHolder) convertView.getTag();
            if (holder != null) {
                holder.titleTv.setText(item);
                if (position == selected) {
                    holder.radio.setChecked(true);
                } else {
                    holder.radio.setChecked(false);
                }
            }
            return convertView;
        }

    }

    /**
     * Receives the tapped row's position.
     */
    public static interface OnDlgListItemClickListener {
        void onListItemClick(int index);
    }

    /**
     * Receives the type of the chosen DialogItem, not its position.
     */
    public static interface OnDlgListItemClickListenerV2 {
        void onListItemClickWithType(int type);
    }


    public static interface OnDlgMultiChoiceClickListener {
        void onClick(int index, boolean checked);
    }

    public static interface OnDlgDatePickerListener {
        void onDateSeted(DatePicker datePicker, int year, int monthOfYear,
                         int dayOfMonth);
    }

    public static interface OnDlgTimePickerListener {
        void onTimeSeted(TimePicker timePicker, int hour, int minute);
    }

    public interface OnTaskClickListener {
        void onCloseClick();

        void onPunchClick();

        void onResetClick();

        void onMoreInfoClick(String expiredToast);
    }

}
