/*
 * Binds one row of the device management list: avatar, device name, an unbind button and a check
 * mark for the selected device. The unbind click is set once in the constructor and reports
 * whichever bindInfo setInfo stored last; it does nothing until setInfo has run. notifyItem
 * refreshes only the check mark, leaving the name and avatar as they are.
 */
package com.dw.btime.hd.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HDBindInfoItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ViewUtils;

public class HdManagerDeviceHolder extends BaseRecyclerHolder {
    public interface OnUnbindListener {
        void onClickUnbind(HDBindInfoItem item);
    }
    private HDBindInfoItem bindInfo;
    private String bindKey;
    private ImageView avatarIv;
    private MonitorTextView deviceNameTv;
    private MonitorTextView unbindTv;
    private ImageView checkIv;
    private OnUnbindListener unbindListener;

    public static int getLayoutId() {
        return R.layout.item_hd_device_manager_unbind;
    }

    public void setListener(OnUnbindListener listener) {
        this.unbindListener = listener;
    }
    public HdManagerDeviceHolder(View itemView) {
        super(itemView);
        avatarIv = itemView.findViewById(R.id.avatar_iv);
        deviceNameTv = itemView.findViewById(R.id.device_name_tv);
        unbindTv = itemView.findViewById(R.id.unbind_tv);
        checkIv = itemView.findViewById(R.id.check_iv);

        // The listener reads the fields at click time, so it stays correct when the holder is
        // rebound to another device.
        unbindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbindListener != null && bindInfo != null) {
                    unbindListener.onClickUnbind(bindInfo);
                }
            }
        });
    }

    /**
     * A null bindInfo returns early and keeps the previous bind's content and stored item.
     */
    public void setInfo(HDBindInfoItem bindInfo, String bindKey) {
        if (bindInfo == null) {
            return;
        }
        this.bindInfo = bindInfo;
        this.bindKey = bindKey;
        // The name comes from user data. Without it the default device name is shown.
        if (bindInfo.getHdUserData() != null) {
            deviceNameTv.setText(bindInfo.getHdUserData().getScreenName());
        } else {
            deviceNameTv.setText(R.string.str_hd_ai_name);
        }
        if (bindInfo.getAvatarItem() == null) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        } else {
            // The holder's context is cast to Activity, so the row must be inflated with an
            // Activity context.
            ImageLoaderUtil.loadImage((Activity) itemView.getContext(), bindInfo.getAvatarItem(), avatarIv);
        }
        if (bindInfo.isSelected()) {
            ViewUtils.setViewVisible(checkIv);
        } else {
            ViewUtils.setViewGone(checkIv);
        }
    }

    /**
     * A lighter update for selection changes: only the check mark follows isSelected, and a null
     * item is ignored.
     */
    public void notifyItem(HDBindInfoItem bindInfo) {
        if (bindInfo != null) {
            if (bindInfo.isSelected()) {
                ViewUtils.setViewVisible(checkIv);
            } else {
                ViewUtils.setViewGone(checkIv);
            }
        }
    }
}
