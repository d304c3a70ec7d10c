/*
 * Builds and shows the app's business dialogs on top of the DWDialog helpers this class extends.
 * Each method inflates a layout, fills its views from resources or passed data, and wraps the view
 * in a dialog through the inherited create or initDialog helpers. It then wires click handlers
 * that usually dismiss the dialog before calling back a listener. The show methods mostly check
 * that the Activity behind the context is still alive, and after showing they store the dialog in
 * the inherited mDialogWeakReference field. The create methods return an unshown dialog, and
 * several thin wrappers only resolve texts from resources and pass them to the string-based
 * showCommonDialog overload of the base class.
 */
package com.dw.btime.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.permission.PermissionDialog;
import com.dw.btime.relationship.FinishRelationshipActivity;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 所有业务的Dialog放在这里
 */

public class BTDialog extends DWDialog {

    /**
     * 权限提示, 允许/拒绝
     *
     * @param context
     * @param title
     * @param confirm
     * @param cancel
     * @param listener
     * @return
     */
    public static PermissionDialog createPermissionDialog(Context context, String title, String message, int layoutId
            , boolean isCanel, String confirm, String cancel, final OnDlgClickListener listener) {

        // The layout passed in must contain title_tv, msg_tv, confirm_tv and cancel_tv; if any id
        // is absent, findViewById gives null and the setText or setOnClickListener calls below
        // throw.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(layoutId, null);
        TextView titleTv = rootView.findViewById(R.id.title_tv);
        TextView messageTv = rootView.findViewById(R.id.msg_tv);
        TextView confirmTv = rootView.findViewById(R.id.confirm_tv);
        TextView cancelTv = rootView.findViewById(R.id.cancel_tv);
        // An empty or null title or message leaves whatever text the layout itself defines instead
        // of clearing it.
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
        }
        if(!TextUtils.isEmpty(message)){
            messageTv.setText(message);
        }
        // A button is shown only when its label is non-empty, so passing null for cancel gives a
        // dialog with just the confirm button.
        if(!TextUtils.isEmpty(confirm)){
            confirmTv.setText(confirm);
            confirmTv.setVisibility(View.VISIBLE);
        }else{
            confirmTv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(cancel)){
            cancelTv.setText(cancel);
            cancelTv.setVisibility(View.VISIBLE);
        }else{
            cancelTv.setVisibility(View.GONE);
        }

        PermissionDialog dialog = new PermissionDialog(context, R.style.bt_custom_dialog);
        // The inherited initDialog attaches rootView to the dialog before the listeners are set;
        // the dialog is returned unshown, and the caller must show it.
        initDialog(context, isCanel, rootView, false, null, dialog);
        // Neither click handler dismisses the dialog, so closing it after a click is left to the
        // listener.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPositiveClick();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onNegativeClick();
                }
            }
        });
        return dialog;
    }

    /**
     * @param context
     * @param iconResId 不需要图片时传0
     * @param msgResId
     * @param layoutId
     * @param isCanel
     * @param confirmResId
     * @param listener
     */
    public static void showCommonDialog(final Context context, int  iconResId, int msgResId,
                                        int layoutId, boolean isCanel, int confirmResId,
                                        final OnDlgClickListener listener) {

        // The layout must provide title_iv, msg_tv and btn_confirm.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(layoutId, null);
        ImageView icon = rootView.findViewById(R.id.title_iv);
        TextView message = rootView.findViewById(R.id.msg_tv);
        Button button = rootView.findViewById(R.id.btn_confirm);
        // Resource ids of 0 or below mean "not given": iconResId 0 keeps the layout's own image,
        // and the same rule applies to msgResId and confirmResId.
        if (iconResId > 0) {
            icon.setImageResource(iconResId);
        }
        if (msgResId > 0) {
            message.setText(msgResId);
        }
        // The confirm button is made visible in every case; only its label depends on
        // confirmResId.
        button.setVisibility(View.VISIBLE);
        if (confirmResId > 0) {
            button.setText(confirmResId);
        }
        // If create returns null, nothing is shown and the listener is never called.
        final DWBaseDialog dialog = create(context, isCanel, rootView, false);
        if(dialog == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onPositiveClick runs; this layout has no negative
                // path.
                dialog.dismiss();
                if(listener!=null){
                    listener.onPositiveClick();
                }
            }
        });
        if (context != null) {
            if(!dialog.isShowing()) {
                // The Activity is found either as the context itself or one level down through
                // ContextWrapper.getBaseContext. An Application context or a wrapper nested deeper
                // gives null, and then the dialog is silently not shown.
                Activity activity = null;
                if(context instanceof Activity) {
                    activity = (Activity) context;
                }else if(context instanceof ContextWrapper) {
                    Context tempContext = ((ContextWrapper)context).getBaseContext();
                    if(tempContext instanceof Activity) {
                        activity = (Activity) tempContext;
                    }
                }
                // Showing a window for a finishing Activity can fail with a BadTokenException, so
                // a finishing Activity is skipped.
                if(activity != null && !activity.isFinishing()) {
                    dialog.show();
                    // The weak reference keeps the last shown dialog reachable without keeping it
                    // alive after its Activity is gone.
                    mDialogWeakReference = new WeakReference<>(dialog);
                }
            }
        }
    }

    /**
     * 带有信息的app信息的弹窗
     *
     * @param context
     */
    public static void showAppInfoDialog(final Context context, AppVersionSecretInfo info,
                                         final OnDismissListener dismissListener) {
        // Returns early for a null context or for an Activity that is destroyed or finishing; a
        // context that is not an Activity passes this check.
        if (context == null || (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()))) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_app_info, null, false);
        if (rootView != null) {
            TextView tvAppId = rootView.findViewById(R.id.tv_appinfo_appid);
            // Concatenating with "" turns the appid into text, and a null appid shows "unknown";
            // the version code below follows the same rule.
            if (info.getAppid() != null) {
                tvAppId.setText(info.getAppid() + "");
            } else {
                tvAppId.setText("unknown");
            }
            TextView tvVersionCode = rootView.findViewById(R.id.tv_appinfo_versioncode);
            if (info.getVersionCode() != null) {
                tvVersionCode.setText(info.getVersionCode() + "");
            } else {
                tvVersionCode.setText("unknown");
            }
            TextView tvVersionName = rootView.findViewById(R.id.tv_appinfo_versionname);
            // The version name, update description and check result are set as given, with no
            // "unknown" fallback.
            tvVersionName.setText(info.getVersion());

            TextView tvUpdateInfo = rootView.findViewById(R.id.tv_appinfo_updateinfo);
            tvUpdateInfo.setText(info.getVersionDesc());

            TextView tvVerifyResult = rootView.findViewById(R.id.tv_appinfo_verify);
            tvVerifyResult.setText(info.getCheckResult());
            final DWBaseDialog dialog = create(context, true, rootView, false);
            // The wrapper forwards dismiss events only when a dismissListener was supplied, so
            // null is allowed.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                }
            });
            dialog.show();
            mDialogWeakReference = new WeakReference<>(dialog);
        }
    }

    /**
     * 开启宝豆每日签到提醒
     *
     * @param context
     */
    public static void showBaodouCheckInRemindDialog(final Context context) {
        // The same liveness guard as showAppInfoDialog: null context or a dead Activity shows
        // nothing.
        if (context == null || (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()))) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_baodou_checkin_remind, null, false);
        if (rootView != null) {
            View closeView = rootView.findViewById(R.id.iv_check_in_dialog_close);
            View openView = rootView.findViewById(R.id.btn_open_check_in_remind);
            final DWBaseDialog dialog = create(context, true, rootView, false);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog and changes no settings.
                    dialog.dismiss();
                }
            });
            openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The outcome depends on two flags. If the old-close flag is set and the
                    // in-app message setting is off, the setting is turned on and the flag
                    // cleared, and then the system notification state decides the next step. If
                    // the old flag is set and the setting is already on, only analytics runs. With
                    // the old flag clear, the setting being off sends the user to system settings,
                    // and the setting being on restarts the reminder.
                    dialog.dismiss();
                    Config config = BTEngine.singleton().getConfig();
                    SpMgr spMgr = BTEngine.singleton().getSpMgr();
                    boolean old = spMgr.isOldNotiClose();
                    if (old) {
                        if (!config.isNofiMsgOn()) {
                            config.setNofiMsgOn(true);
                            spMgr.setOldNotiClose(false);
                            boolean isNotificationWork = NotificationUtils.getNotificationState(context);
                            // System notifications allowed: notify listeners of the change,
                            // register push, and reset the check-in alarm by cancelling and
                            // reopening it.
                            if (isNotificationWork) {
                                NotificationUtils.sendUserRemindChangedAction();
                                BTEngine.singleton().getPushMgr().registerPushService();
                                // Cancel then open restarts the check-in reminder alarm, and the
                                // message manager then records the reminder as on.
                                BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                                BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                                BTEngine.singleton().getMsgMgr().updateBaodouRemind(true);
                            } else {
                                // System notifications blocked: the user is sent to the system
                                // notification settings, and the tip flag is set through
                                // setBaoDouNotificationTip(true).
                                NotificationUtils.goToSystemNotificationSetting(context);
                                NotificationUtils.setBaoDouNotificationTip(true);
                            }
                        }
                    } else {
                        // In this branch the in-app setting is left off; only the system settings
                        // screen is opened.
                        if (!config.isNofiMsgOn()) {
                            NotificationUtils.goToSystemNotificationSetting(context);
                            NotificationUtils.setBaoDouNotificationTip(true);
                        } else {
                            BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                            BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                            BTEngine.singleton().getMsgMgr().updateBaodouRemind(true);
                            // Only this branch shows the success toast.
                            CommonUI.showTipInfo(context, R.string.open_check_in_remind_successfully);
                            NotificationUtils.sendUserRemindChangedAction();
                        }
                    }
                    // The analytics event is logged on every tap of the open button, whichever
                    // branch ran above.
                    HashMap<String, String> baby = AliAnalytics.getOpenHomeExtInfo("1");
                    AliAnalytics.logWebV3("Baby_Bean",
                            "Open_Remind", null, baby);
                }
            });
            dialog.show();
            mDialogWeakReference = new WeakReference<>(dialog);
        }
    }


    /**
     * 切换 原图/高清原图 弹窗
     * @param context
     * @param msg
     * @param linsenter
     */
    public static void showPhotoQualityChangedDlg(Context context, String msg,
                                                  OnQualityPhotoChangedListener linsenter) {
        // Title and both button labels come from fixed resources; only msg varies between calls.
        String title = context.getResources().getString(R.string.str_prompt);
        String positive = context.getResources().getString(R.string.str_confirm);
        String negative = context.getResources().getString(R.string.str_cancel);
        // Only confirm reaches the listener, through onChangedConfirm; cancel does nothing beyond
        // what the base dialog does.
        showCommonDialog(context, title, msg, R.layout.bt_custom_hdialog,
                true, positive, negative, new OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (linsenter != null) {
                            linsenter.onChangedConfirm();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * 创建 去建立关系的dialog
     * @param context
     * @param linsenter
     */
    public static DWBaseDialog createRelativeDlg(final Context context, final BabyItem baby, final OnFinishRelationShipDialogListener linsenter) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.dialog_create_relative, null, false);
        // A failed inflate returns null before any dialog is built.
        if (rootView == null) {
            return null;
        }
        DWBaseDialog dialog = null;
        // A null baby or context also leaves dialog null, so callers must check the returned
        // value.
        if (baby != null && context != null) {
            // The cancel callback given to create reports onCloseDlg, the same notice the close
            // icon sends.
            dialog = create(context, false, rootView, false, new OnDlgCancelListenr() {
                @Override
                public void onCancelClick() {
                    if (linsenter != null) {
                        linsenter.onCloseDlg();
                    }
                }
            });
            // dialog is assigned twice, so it is not effectively final; the anonymous click
            // handlers need this final copy.
            final DWBaseDialog tempDialog = dialog;
            View close = rootView.findViewById(R.id.iv_close);
            final ImageView avatar = rootView.findViewById(R.id.iv_create_relative_avatar);
            TextView content = rootView.findViewById(R.id.tv_create_relative_des);
            View create = rootView.findViewById(R.id.tv_create_relative);

            View avatarLayout = rootView.findViewById(R.id.layout_dialog_avatar);
            final ImageView ivDefaultLogo = rootView.findViewById(R.id.iv_default_logo);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempDialog.dismiss();
                    if (linsenter != null) {
                        linsenter.onCloseDlg();
                    }
                }
            });
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses, notifies onClickButton, then starts FinishRelationshipActivity
                    // for this baby's id with the literal "Dialog" and no further extras.
                    tempDialog.dismiss();
                    if (linsenter != null) {
                        linsenter.onClickButton();
                    }
                    Intent intent = FinishRelationshipActivity.buildIntent(context, baby.babyId, "Dialog", false, null, null);
                    context.startActivity(intent);
                }
            });

            // An expectant baby gets a fixed pregnancy text. Otherwise the text is formatted with
            // the nickname and a gendered description: isMan true picks the male string, and any
            // other gender picks the female one.
            boolean isPregnancyTemp = BabyDataUtils.isPregnancy(baby.babyId);
            if (isPregnancyTemp) {// 属于待产宝宝 .
                content.setText(context.getResources().getString(R.string.str_babylist_create_relative_pgnt_dlg));
            } else {
                String baby_rel_bron_desc = context.getResources().getString(R.string.str_babyinfo_relative_female);
                String relation_baby_unmarried = context.getResources().getString(R.string.str_babyinfo_relative_male);
                String desc;
                if (ConfigUtils.isMan(baby.gender)) {    // 如果是男
                    desc = relation_baby_unmarried;
                } else { // 女孩或者未未知
                    desc = baby_rel_bron_desc;
                }
                String result = context.getResources().getString(R.string.str_babylist_create_relative_parenting_dlg, baby.nickName, desc);
                content.setText(result);
            }

            boolean isPregnancy = isPregnancyTemp;

            // An empty avatar hides the avatar layout and shows the default logo, but the image
            // load below still runs.
            if (TextUtils.isEmpty(baby.avatar)) {
                BTViewUtils.setViewGone(avatarLayout);
                BTViewUtils.setViewVisible(ivDefaultLogo);
            } else {
                BTViewUtils.setViewVisible(avatarLayout);
                BTViewUtils.setViewGone(ivDefaultLogo);
            }

            SimpleITarget simpleITarget = new SimpleITarget<Drawable>() {
                @Override
                public void loadResult(Drawable drawable, int flag) {
                    // A null drawable falls back to a default picture: the pregnancy head image
                    // for an expectant baby, the default avatar otherwise.
                    if (drawable != null) {
                        avatar.setImageDrawable(drawable);
                    } else {
                        // 默认分为待产宝宝与宝宝两张默认头像
                        if (isPregnancy) {
                            avatar.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                        } else {
                            avatar.setImageResource(R.drawable.ic_default_avatar);

                        }
                    }

                }
            };

            // The display size is written onto the caller's BabyItem avatar item, so these
            // dimensions stay on that object after this call.
            if (baby.avatarItem != null) {
                baby.avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_babylist_create_relative_avatar_width);
                baby.avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_babylist_create_relative_avatar_height);
            }
            BTImageLoader.loadImage(context, baby.avatarItem, simpleITarget);

            //对话框展示的监听器
            final DWBaseDialog finalDialog = dialog;
            // On show, onShowDlg is reported first. If the decor view still has zero height, the
            // show is treated as failed: the dialog is dismissed and onDialogShowError follows, so
            // a listener can receive onShowDlg and then onDialogShowError.
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dlg) {
                    if (linsenter != null) {
                        linsenter.onShowDlg();
                    }
                    Window window = finalDialog.getWindow();
                    if (window != null && window.getDecorView().getHeight() == 0) {
                        finalDialog.dismiss();
                        if (linsenter != null) {
                            linsenter.onDialogShowError();
                        }
                    }
                }
            });


        }

        // Returned unshown; the caller decides when to show it.
        return dialog;
    }

    public static void showBabyMergeDlg(Context context, BabyData prevData, String gender, OnDlgClickListener listener) {
        // A null prevData shows nothing, and the listener is never called.
        if (prevData == null) {
            return;
        }
        String copyRelativePersonalPronoun;
        // The pronoun is chosen by gender: isMan true gives the male pronoun string, and any other
        // value gives the female one.
        if(ConfigUtils.isMan(gender)) {
            copyRelativePersonalPronoun = context.getString(R.string.str_babyinfo_copy_relative_personal_pronoun_male);
        } else {
            copyRelativePersonalPronoun = context.getString(R.string.str_babyinfo_copy_relative_personal_pronoun_female);
        }
        // The message combines the previous baby's birthday, formatted with the data_format_1
        // pattern, and the chosen pronoun in the str_prompt_new_baby_bron_format template.
        String message = context.getString(R.string.str_prompt_new_baby_bron_format, DateUtils.getDateFormat(prevData.getBirthday(), context.getString(R.string.data_format_1)), copyRelativePersonalPronoun);
        String title = context.getString(R.string.str_prompt);
        String confirmYes = context.getString(R.string.yes);
        String confirmNot = context.getString(R.string.not_yes);
        // Yes and not-yes labels go to the base class's string overload, with false as its cancel
        // flag, just as in showPwdNotSafe.
        BTDialog.showCommonDialog(context, title, message, R.layout.bt_custom_hdialog, false, confirmYes, confirmNot, listener);
    }

    public static void showPwdNotSafe(Context context, String msg, OnDlgClickListener linsenter) {
        // A null or empty msg is replaced by the default password-not-safe text from resources.
        if (TextUtils.isEmpty(msg)) {
            msg = context.getResources().getString(R.string.str_pwd_not_safe);
        }
        String title = context.getResources().getString(R.string.str_prompt);
        String okStr = context.getResources().getString(R.string.str_common_ok);
        // Only an OK label is passed; the negative label is null.
        showCommonDialog(context, title, msg, R.layout.bt_custom_hdialog,
                false,  okStr, null, linsenter);
    }

}
