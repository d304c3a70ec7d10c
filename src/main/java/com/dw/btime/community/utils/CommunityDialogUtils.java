/*
 * Shows a bottom-anchored, full-width dialog 530 dp tall that lists recommended users and reports
 * the outcome to the caller. Entering the community marks the dialog's decor view with a tag
 * before dismissing and calls onPositiveClick. The dismiss listener reads that tag, so every other
 * way of closing (the close button, back or outside cancel) calls onNegativeClick. An empty or
 * null user list shows nothing and calls neither callback.
 */
package com.dw.btime.community.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.view.CommunityRecommUserListView;
import com.dw.btime.dto.community.User;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommunityDialogUtils extends DWDialog {

    public static void showCommunityRecommUsersDialog(Context context, List<User> users, final OnDlgClickListener clickListener) {
        if (users == null || users.size() == 0) return;
        final DWBaseDialog communityDialog = new DWBaseDialog(context);
        communityDialog.setCancelable(true);
        Window window = communityDialog.getWindow();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(BTScreenUtils.getScreenWidth(context),
                BTScreenUtils.dp2px(context, 530.0F));
        CommunityRecommUserListView view = new CommunityRecommUserListView(context, users, new CommunityRecommUserListView.OnEnterCommunityListener() {
            @Override
            public void onEnterCommunity(View enterView) {
                // The tag has to be set before dismiss() so the dismiss listener sees it and does
                // not also report a negative click.
                Window dlgWindow = communityDialog.getWindow();
                if (dlgWindow != null) {
                    dlgWindow.getDecorView().setTag(R.id.community_recomm_enter_tag, true);
                }
                communityDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }

            @Override
            public void onCloseClick() {
                communityDialog.dismiss();
            }
        });
        if (window != null) {
            // Android requires requestFeature before content is added to the window, so this must
            // stay ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // fully transparent white
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.setContentView(view, layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }
        communityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog instanceof DWBaseDialog) {
                    DWBaseDialog baseDialog = (DWBaseDialog) dialog;
                    if (baseDialog.getWindow() != null
                            && baseDialog.getWindow().getDecorView() != null) {
                        Object enter = baseDialog.getWindow().getDecorView().getTag(R.id.community_recomm_enter_tag);
                        if (enter == null
                                || enter == Boolean.FALSE) {
                            if (clickListener != null) {
                                clickListener.onNegativeClick();
                            }
                        }
                    }
                }
            }
        });
        communityDialog.show();
        // The shown dialog is kept only in the weak reference field inherited from DWDialog.
        mDialogWeakReference = new WeakReference<>(communityDialog);
    }
}
