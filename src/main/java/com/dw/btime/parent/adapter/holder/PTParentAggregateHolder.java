/*
 * Binds one aggregate entry: a thumbnail, a title, a status text and an optional bottom view. The
 * status text starts as a read or normal string chosen by item.status. The first entry in
 * itemContent whose status matches then replaces it. The thumbnail is reset to a flat color before
 * each load, and the ITarget puts back the same color on placeholder, error or a null result.
 */
package com.dw.btime.parent.adapter.holder;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.parenting.ParentingAggregateItemShowDes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentAggregateItem;
import com.dw.core.imageloader.request.target.ITarget;

public class PTParentAggregateHolder extends BaseRecyclerHolder {
    private ImageView thumbView;
    private MonitorTextView titleView;
    private TextView stateView;
    private View bottomView;

    public PTParentAggregateHolder(@NonNull View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.iv_thumb);
        titleView = itemView.findViewById(R.id.tv_title);
        stateView = itemView.findViewById(R.id.tv_state);
        bottomView = itemView.findViewById(R.id.view_bottom);
    }

    public void setInfo(PTParentAggregateItem item) {
        if (item == null) {
            return;
        }
        // Resetting the thumbnail first keeps a recycled cell from showing the previous entry's
        // image while the new one loads.
        thumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        if (TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            titleView.setText(item.title);
        }

        String state = null;
        if (item.iconFileItem != null) {
            // The requested image size is taken from the thumbnail's layout params, so the load
            // asks for the width and height declared on the view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            item.iconFileItem.displayWidth = layoutParams.width;
            item.iconFileItem.displayHeight = layoutParams.height;
        }
        ImageLoaderUtil.loadImage(getContext(), item.iconFileItem, thumbTarget);
        // Status 1 selects the read string; every other value falls back to the normal string.
        if (item.status == 1) {
            state = getResources().getString(R.string.str_parenting_read);
        } else {
            state = getResources().getString(R.string.str_parent_aggregate_state_normal);
        }
        // Entries with no status are skipped, and the first whose status equals item.status wins;
        // for example, with status 2 and entries of status 1 and 2, the status-2 entry's text is
        // shown, and with no match the default stays.
        if (item.itemContent != null && !item.itemContent.isEmpty()) {
            for (ParentingAggregateItemShowDes showDes : item.itemContent) {
                if (showDes == null || showDes.getStatus() == null) {
                    continue;
                }
                if (showDes.getStatus() != item.status) {
                    continue;
                }
                state = showDes.getContent();
                break;
            }
        }
        // An empty text from a matching entry clears the status view instead of keeping the
        // default string.
        if (TextUtils.isEmpty(state)) {
            stateView.setText("");
        } else {
            stateView.setText(state);
        }
        // The bottom view is shown only when the item asks for it, and is otherwise set to gone so
        // it takes no space.
        if (item.showBottom) {
            DWViewUtils.setViewVisible(bottomView);
        } else {
            DWViewUtils.setViewGone(bottomView);
        }
    }

    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable dr, int overWriteTag) {
            setThumbDrawable(dr, overWriteTag);
        }

        @Override
        public void loadPlaceholder(Drawable pholderDr, int overWriteTag) {
            Resources res = PTParentAggregateHolder.this.getResources();
            thumbView.setImageDrawable(new ColorDrawable(res.getColor(R.color.thumb_color)));
        }

        @Override
        public void loadError(Drawable errorPholderDr, int overWriteTag) {
            Resources res = PTParentAggregateHolder.this.getResources();
            thumbView.setImageDrawable(new ColorDrawable(res.getColor(R.color.thumb_color)));
        }

        private void setThumbDrawable(Drawable dr, int overWriteTag) {
            if (thumbView == null) {
                return;
            }
            if (dr != null) {
                thumbView.setImageDrawable(dr);
            } else {
                Resources res = PTParentAggregateHolder.this.getResources();
                thumbView.setImageDrawable(new ColorDrawable(res.getColor(R.color.thumb_color)));
            }
        }
    };
}
