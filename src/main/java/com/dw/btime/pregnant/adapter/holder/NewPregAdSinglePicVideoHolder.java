/*
 * Binds one community ad item to the shared ad view. It first sets the click listener and item
 * data, then loads the first file item's image into the ad target and the avatar into the avatar
 * target. Last, it sets a close listener that the callback builds for this item. Both listeners
 * are read during setInfo, so they take effect only if set before binding.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.item.PgntCommunityAdItem;
import com.dw.btime.pregnant.view.PregnantAdCommonView;

public class NewPregAdSinglePicVideoHolder extends BaseRecyclerHolder {

    private PregnantAdCommonView adCommonView;
    private PregnantAdCommonView.OnAdClickListener onAdClickListener;
    private OnCloseClickCallback onCloseClickCallback;

    public NewPregAdSinglePicVideoHolder(View itemView) {
        super(itemView);
        adCommonView = itemView.findViewById(R.id.adCommonView);
    }

    public void setInfo(PgntCommunityAdItem item) {
        if (item == null) {
            return;
        }

        adCommonView.setOnAdClickListener(onAdClickListener);
        adCommonView.setInfo(item);

        //内容图片
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fi = item.fileItemList.get(0);
            if (fi != null) {
                // The first file item is changed in place before loading. Later items in the list
                // are not loaded here.
                fi.fitType = 2;
            }
            ImageLoaderUtil.loadImage(getContext(), fi, adCommonView.getAdTarget());
        }
        //头像图片
        if (item.avatarItem != null) {
            FileItem avatarFi = item.avatarItem;
            ImageLoaderUtil.loadImage(getContext(), avatarFi, adCommonView.getAvatarTarget());
        }

        //关闭按钮
        if (onCloseClickCallback != null) {
            // The callback returns a listener for this item. Without a callback, the close button
            // keeps whatever listener it had before.
            adCommonView.setOnCloseBtnClick(onCloseClickCallback.onCloseClick(item));
        }
    }

    public void setOnAdClickListener(PregnantAdCommonView.OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    public void setOnCloseClickCallback(OnCloseClickCallback onCloseClickCallback) {
        this.onCloseClickCallback = onCloseClickCallback;
    }

    /**
     * Lets the owner create a close listener that knows which item it belongs to.
     */
    public interface OnCloseClickCallback {
        View.OnClickListener onCloseClick(PgntCommunityAdItem item);
    }
}
