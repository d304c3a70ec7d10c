/*
 * Binds a single picture or video ad through a ParentAdCommonView: it loads the first file into
 * the view's ad target and the avatar into its avatar target. For each bound item it asks the
 * close callback for a click listener. The click listener and close callback must be set before
 * setInfo, because setInfo copies them into the view at that moment.
 */
package com.dw.btime.parent.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentCommunityAdItem;
import com.dw.btime.parent.view.ParentAdCommonView;

public class NewParentAdSinglePicVideoHolder extends BaseRecyclerHolder {

    private ParentAdCommonView adCommonView;
    private ParentAdCommonView.OnAdClickListener adClickListener;
    private OnCloseClickCallback closeClickCallback;

    public NewParentAdSinglePicVideoHolder(View itemView) {
        super(itemView);
        adCommonView = (ParentAdCommonView) itemView.findViewById(R.id.adCommonView);
    }

    public void setInfo(ParentCommunityAdItem data) {
        if (data == null) {
            return;
        }

        // The listener is applied before the view's own setInfo, so the view has it when it binds
        // the item.
        adCommonView.setOnAdClickListener(adClickListener);
        adCommonView.setInfo(data);
        if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
            FileItem fileItem = data.fileItemList.get(0);
            if (fileItem != null) {
                // fitType is set to 2 on the first file before loading. A null first entry is
                // still passed to loadImage.
                fileItem.fitType = 2;
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, adCommonView.getAdTarget());
        }

        if (data.avatarItem != null) {
            FileItem avatar = data.avatarItem;
            ImageLoaderUtil.loadImage(getContext(), avatar, adCommonView.getAvatarTarget());
        }

        // The callback builds a listener for this specific item, so closing acts on the ad being
        // shown. Without a callback, the view keeps whatever close listener it had before.
        if (closeClickCallback != null) {
            adCommonView.setOnCloseBtnClick(closeClickCallback.onCloseClick(data));
        }
    }

    /**
     * Returns null when the ad view was not found in the layout.
     */
    public AutoFixedTextureView getVideoView() {
        return (adCommonView != null) ? adCommonView.getVideoView() : null;
    }

    public void resetVideoImage() {
        if (adCommonView != null) {
            adCommonView.resetVideoImage();
        }
    }

    public void setOnAdClickListener(ParentAdCommonView.OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public interface OnCloseClickCallback {
        View.OnClickListener onCloseClick(ParentCommunityAdItem item);
    }

    public void setOnCloseClickCallback(OnCloseClickCallback closeClickCallback) {
        this.closeClickCallback = closeClickCallback;
    }
}
