/*
 * Holds one row of two add-on goods side by side. The row is drawn by a MallRecommendGoodLineView,
 * which must be the row's item view itself. Callers bind each side with setLeftGoodInfo or
 * setRightGoodInfo, which forward the item to the line view and remember its id, item and track
 * info. Clicks on a side's container or add-cart icon are routed by view id to the OnGoodItemClick
 * listener, using those remembered values. Outside code loads each side's thumbnail through the
 * exposed left and right targets, which paint into the line view.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallAddOnGoodItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class MallAddOnItemLineHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private MallRecommendGoodLineView lineView;
    private OnGoodItemClick listener;
    private ImageView leftAddCartView;
    private ImageView rightAddCartView;
    private long leftGoodId;
    private long rightGoodId;
    private MallAddOnGoodItem leftGoodInfo;
    private MallAddOnGoodItem rightGoodInfo;
    private boolean useOrderIcons;
    private View rightView;
    private View leftView;
    /**
     * Receives drawable results for the left thumbnail; the position argument plays no part in
     * painting.
     */
    private ITarget<Drawable> leftThumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object drawable, int position) {
            showLeftThumb((Drawable) drawable, position);
        }

        public void showLeftThumb(Drawable drawable, int position) {
            if (lineView != null) {
                lineView.setLeftThumb(drawable);
            }
        }
    };

    private ITarget<Drawable> rightThumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object drawable, int position) {
            showRightThumb((Drawable) drawable, position);
        }

        public void showRightThumb(Drawable drawable, int position) {
            if (lineView != null) {
                lineView.setRightThumb(drawable);
            }
        }
    };
    public String leftLogTrackInfo;
    public String rightLogTrackInfo;

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }


    /**
     * itemView is cast directly, so any other view type fails with ClassCastException.
     * useOrderIcons picks between order and cart icons for both add buttons.
     */
    public MallAddOnItemLineHolder(View itemView, boolean useOrderIcons) {
        super(itemView);
        this.useOrderIcons = useOrderIcons;
        lineView = (MallRecommendGoodLineView) itemView;
        leftAddCartView = (ImageView) lineView.findViewById(R.id.iv_add_cart_left);
        rightAddCartView = (ImageView) lineView.findViewById(R.id.iv_add_cart_right);
        rightView = lineView.findViewById(R.id.view_right);
        leftView = lineView.findViewById(R.id.view_left);
        if (leftAddCartView != null) {
            leftAddCartView.setOnClickListener(this);
        }
        if (rightAddCartView != null) {
            rightAddCartView.setOnClickListener(this);
        }
        if (leftView != null) {
            leftView.setOnClickListener(this);
        }
        if (rightView != null) {
            rightView.setOnClickListener(this);
        }
        // Icons are set only when both add-button views exist in the layout. If either is missing,
        // neither gets an icon.
        if (leftAddCartView != null && rightAddCartView != null) {
            if (this.useOrderIcons) {
                leftAddCartView.setImageResource(R.drawable.ic_add_order);
                rightAddCartView.setImageResource(R.drawable.ic_add_order);
            } else {
                leftAddCartView.setImageResource(R.drawable.ic_add_cart);
                rightAddCartView.setImageResource(R.drawable.ic_add_cart);
            }
        }
    }

    /**
     * A null item is still passed to the line view, but the stored id, item and track info keep
     * their previous values, so later clicks on this side report the earlier good.
     */
    public void setLeftGoodInfo(MallAddOnGoodItem left) {
        bindGoodInfo(true, left);
        if (left != null) {
            leftLogTrackInfo = left.logTrackInfoV2;
            leftGoodInfo = left;
            leftGoodId = left.numIId;
        }
    }

    public void setRightGoodInfo(MallAddOnGoodItem right) {
        bindGoodInfo(false, right);
        if (right != null) {
            rightLogTrackInfo = right.logTrackInfoV2;
            rightGoodInfo = right;
            rightGoodId = right.numIId;
        }
    }

    private void bindGoodInfo(boolean left, MallAddOnGoodItem orderItem) {
        if (lineView != null) {
            lineView.setInfo(orderItem, left);
        }
    }

    public void setOnGoodItemClick(OnGoodItemClick listener) {
        this.listener = listener;
    }

    public ITarget<Drawable> getLeftThumbTarget() {
        return leftThumbTarget;
    }

    public ITarget<Drawable> getRightThumbTarget() {
        return rightThumbTarget;
    }

    /**
     * Nothing happens until setOnGoodItemClick has been called. Container clicks send the id with
     * its track info, and add-button clicks send the id with the whole item. Before any good is
     * bound, the id is 0 and the item is null.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.view_left) {
            listener.onGoodClick(leftGoodId, leftLogTrackInfo);
        } else if (id == R.id.view_right) {
            listener.onGoodClick(rightGoodId, rightLogTrackInfo);
        } else if (id == R.id.iv_add_cart_left) {
            listener.onAddToCartClick(leftGoodId, leftGoodInfo);
        } else if (id == R.id.iv_add_cart_right) {
            listener.onAddToCartClick(rightGoodId, rightGoodInfo);
        }
    }

    public interface OnGoodItemClick {
        void onGoodClick(long goodId, String logTrackInfo);

        void onAddToCartClick(long goodId, MallAddOnGoodItem goodItem);
    }
}
