/*
 * Wraps a custom dialog that shows a relative's authority request: an avatar, a name, a visit
 * count, a message and cancel/confirm buttons. The constructor builds the dialog window once.
 * setInfo fills the texts and starts the avatar load with this object as the image-load target.
 * The ITarget callbacks draw the loaded avatar, or a gender-based default on placeholder or error.
 * Both buttons report to the optional click listener and then close the dialog.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.request.target.ITarget;

public class AuthorityRequestDialogView implements ITarget<Drawable> {
    private Context context;
    private ImageView headIv;
    private TextView nameTv;
    private TextView comeTimesTv;
    private TextView messageTv;
    private TextView cancelTv;
    private TextView confirmTv;
    private DWBaseDialog dialog;
    private DWDialog.OnDlgClickListener clickListener;
    /**
     * Set by setInfo and read later by the avatar callbacks to choose the default picture, so it
     * must be set before a load reports back.
     */
    private Relative relative;


    public AuthorityRequestDialogView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.relative_authority_request_dialog, null);
        headIv = view.findViewById(R.id.iv_relative_head);
        nameTv = view.findViewById(R.id.tv_relative_name);
        comeTimesTv = view.findViewById(R.id.tv_relative_come_times);
        messageTv = view.findViewById(R.id.tv_show_message);
        cancelTv = view.findViewById(R.id.tv_cancel);
        confirmTv = view.findViewById(R.id.tv_confirm);
        dialog = new DWBaseDialog(context, R.style.bt_custom_dialog);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog takes 80% of the screen width, for example 1080 px wide gives 864 px, and
            // its height wraps the content.
            int width = (int) (metrics.widthPixels * 0.8f);
            // The window feature must be requested before setContentView on the next lines, or the
            // window rejects it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // transparent white
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Both buttons call the listener first and then dismiss, so the listener runs while the
        // dialog is still showing.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
                hideDialog();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
                hideDialog();
            }
        });

        // Back closes the dialog through the cancel listener, but a tap outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    public DWBaseDialog getDialog() {
        return dialog;
    }

    /**
     * The isShowing guard makes repeat calls do nothing instead of showing the dialog twice.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Ignores items without a relative. The name falls back to the relationship title when the
     * relative has no title. When the relationship is null or negative, the name and message keep
     * their earlier text.
     */
    public void setInfo(RelaListItem.RelaListRelItem item) {
        if (item == null || item.relative == null) {
            return;
        }
        relative = item.relative;
        if (relative.getRelationship() != null && relative.getRelationship() >= 0) {
            String relation = ConfigUtils.getTitleByRelationship(relative.getRelationship());
            String name = relative.getTitle();
            if (TextUtils.isEmpty(name)) {
                name = relation;
            }
            if (!TextUtils.isEmpty(name)) {
                nameTv.setText(name);
            }
            if (!TextUtils.isEmpty(relation)) {
                messageTv.setText(context.getResources().getString(R.string.str_timeline_dlg_3, relation));
            }
        }

        // A visit count appears only for a relative with a nonzero ID and at least one visit.
        // Otherwise the not-arrived string is shown.
        if (relative.getID() != 0 && relative.getVisitNum() > 0) {
            comeTimesTv.setText(context.getResources().getString(R.string.str_add_relationship_visitnum_1, relative.getVisitNum()));
        } else {
            comeTimesTv.setText(R.string.invite_parent_not_arrival);
        }
        // The load starts only when both an avatar URL and an avatar item exist. Otherwise the
        // image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(relative.getAvatar()) && item.avatarItem != null) {//头像地址不为空则加载头像
            BTImageLoader.loadImage(headIv, item.avatarItem, this);
        }
    }

    public void setDlgOnClickListener(DWDialog.OnDlgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        if (dialog != null) {
            dialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * A placeholder or an error shows the gender-based default picture instead of the drawable the
     * loader passes in.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int source) {
        setAvatarDrawable(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int source) {
        setAvatarDrawable(null);
    }

    @Override
    public void loadResult(Drawable resource, int source) {
        setAvatarDrawable(resource);
    }

    /**
     * A null drawable selects the male or female default, based on Utils.isMan for the relative.
     */
    private void setAvatarDrawable(Drawable drawable) {
        showAvatarOrDefault(drawable, Utils.isMan(relative));
    }

    private void showAvatarOrDefault(Drawable drawable, boolean isMan) {
        if (drawable != null) {
            headIv.setImageDrawable(drawable);
        } else if (isMan) {
            headIv.setImageResource(R.drawable.ic_relative_default_m);
        } else {
            headIv.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

}
