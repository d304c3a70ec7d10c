/*
 * Order line item for an order list. The constructor inflates the layout and assigns the base
 * class's protected fields. setInfo(item, canReturn) then runs the base setInfo and adds the
 * after-sale button, the expand state, the far-away tip, the divider margin and the tag. The steps
 * must stay in order: updateReturnButton sets returnTv's visibility, and alignPropView reads it
 * afterwards to anchor the property row. A return click reports the stored goodId together with
 * the status captured when the row was bound.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderGoodItem;
import com.dw.btime.mall.utils.MallUtils;

public class MallOrderGoodItemView extends MallOrderGoodItemBaseView {
    private View                      rootView;
    private TextView                  tagTv;
    private ImageView                 lineView;
    private TextView                  returnTv;
    private TextView                  farawayTv;
    /**
     * This is set in setInfo and read when the return button is clicked, so it always belongs to
     * the latest bound item.
     */
    private long                      goodId;
    private View                      propView;
    private OnReturnClickListener returnListener;

    public void setListener(OnReturnClickListener returnListener) {
        this.returnListener = returnListener;
    }

    public interface OnReturnClickListener{
        void onReturn(long id, int status);
    }

    public MallOrderGoodItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.mall_my_order_good_list_item, this, true);
        rootView = root.findViewById(R.id.root);
        mPageView = (FrameLayout)root.findViewById(R.id.page);
        mThumbIv = (ImageView) root.findViewById(R.id.iv_thumb);
        mNameTv = (TextView) root.findViewById(R.id.tv_name);
        mPropTv = (TextView) root.findViewById(R.id.tv_prop);
        mPriceTv = (TextView) root.findViewById(R.id.tv_price);
        mBtimeWalletTv = (TextView) root.findViewById(R.id.tv_btime_wallet);
        mCountTv = (TextView) root.findViewById(R.id.tv_count);
        lineView = (ImageView) root.findViewById(R.id.iv_line);
        returnTv = (TextView) root.findViewById(R.id.return_tv);
        farawayTv = (TextView) root.findViewById(R.id.faraway_tv);
        // These two are found through this view rather than root. The result is the same, because
        // root is this view.
        propView = findViewById(R.id.prop_view);
        tagTv = (TextView) findViewById(R.id.order_good_tag);
    }

    /**
     * The button is first made visible, and the switch may hide it again. show picks between a
     * clickable gray pill and plain text. Status 0 and unlisted values such as 5 hide it. Status 1
     * shows only when show is true. Other listed statuses show their text in both modes. For
     * example, status 2 with show false gives plain, non-clickable text.
     */
    private void updateReturnButton(int status, boolean show) {
        if (returnTv == null) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.mall_myorder_return_tv_paddingT);
        returnTv.setVisibility(View.VISIBLE);
        if (show) {
            int paddingL = getResources().getDimensionPixelSize(R.dimen.mall_myorder_return_tv_paddingL);
            returnTv.setBackgroundResource(R.drawable.bg_mall_return_gray);
            // The lambda captures status, so the click reports the after-sale status from this
            // binding.
            returnTv.setOnClickListener(v -> onReturnClick(status,v));
            returnTv.setPadding(paddingL, padding, paddingL, padding);
        } else {
            returnTv.setOnClickListener(null);
            returnTv.setBackgroundResource(R.color.bg_card_item);
            returnTv.setPadding(0, 0, 0, 0);
        }

        // The text color is reset on every binding so a previous binding's color does not stay on
        // the view.
        returnTv.setTextColor(getResources().getColor(R.color.text_normal));
        switch (status) {
            case 0:
                returnTv.setVisibility(View.GONE);
                break;
            // Status 1 forces the gray background even when show is false, although the button is
            // hidden in that case.
            case 1:
                returnTv.setText(R.string.str_return_apply_status1);
                returnTv.setTextColor(getResources().getColor(R.color.text_normal));
                returnTv.setBackgroundResource(R.drawable.bg_mall_return_gray);
                if (!show) {
                    returnTv.setVisibility(View.GONE);
                }
                break;
            case 2:
                returnTv.setText(R.string.str_return_apply_status2);
                break;
            case 3:
                returnTv.setText(R.string.str_return_apply_status5);
                break;
            case 4:
                returnTv.setText(R.string.str_return_apply_status4);
                break;
            case 6:
                returnTv.setText(R.string.str_return_apply_status6);
                break;
            case 7:
                returnTv.setText(R.string.str_return_apply_status9);
                break;
            case 8:
                returnTv.setText(R.string.str_return_apply_status7);
                break;
            case 9:
                returnTv.setText(R.string.str_return_apply_status8);
                break;
            case 10:
                returnTv.setText(R.string.str_return_apply_status3);
                break;
            case 16:
                returnTv.setText(R.string.str_return_apply_status10);
                break;
            default:
                returnTv.setVisibility(View.GONE);
                break;
        }
    }

    private void onReturnClick(int status, View view) {
        if (returnListener != null) {
            returnListener.onReturn(goodId, status);
        }
    }

    /**
     * Nothing changes if any of the three views is missing. The count stays text_assist in both
     * states, and only the name and price are dimmed.
     */
    private void setViewEnable(boolean enable) {
        if (mNameTv == null || mPriceTv == null || mCountTv == null) {
            return;
        }
        mNameTv.setTextColor(getResources().getColor(enable ? R.color.text_normal : R.color.text_assist));
        mPriceTv.setTextColor(getResources().getColor(enable ? R.color.text_normal : R.color.text_assist));
        mCountTv.setTextColor(getResources().getColor(enable ? R.color.text_assist : R.color.text_assist));
    }

    public void setInfo(MallOrderGoodItem goodItem, boolean canReturn) {
        super.setInfo(goodItem);
        if (goodItem != null) {
            // When needBottomLineMargin is true, the divider is indented by mall_line_margin_big.
            // Otherwise it runs to the left edge.
            boolean isLast = goodItem.needBottomLineMargin;

            // This must run before alignPropView, which anchors on the visibility set here.
            updateReturnButton(goodItem.afterSaleStatus, canReturn);
            goodId = goodItem.gid;
            // A collapsed item hides the inner root content, while this outer view stays in the
            // list.
            if (goodItem.isExpanded) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
            // mGiftTv is not assigned in this subclass, so the base class shows no gift text. Here
            // remark instead replaces the default far-away tip.
            String farawayTip = getResources().getString(R.string.str_mall_faraway_local_tip);
            if (!TextUtils.isEmpty(goodItem.remark)) {
                farawayTip = goodItem.remark;
            }
            // For a far-away status, the tip replaces the property line, overriding the visibility
            // the base class set, and the name and price are dimmed.
            if (MallUtils.isFarawayLocal(goodItem.status)) {
                farawayTv.setText(farawayTip);
                farawayTv.setVisibility(View.VISIBLE);
                mPropTv.setVisibility(View.GONE);
                setViewEnable(false);
            } else {
                farawayTv.setVisibility(View.GONE);
                mPropTv.setVisibility(View.VISIBLE);
                setViewEnable(true);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            // If the divider has no layout params yet, new ones are created with match-parent
            // width and a height of 1px.
            if(lp == null){
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
            }
            if(isLast){
                lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big);
            }else{
                lp.leftMargin = 0;
            }
            lineView.setLayoutParams(lp);
            DWViewUtils.setViewVisible(lineView);
            if (!TextUtils.isEmpty(goodItem.tag)) {
                DWViewUtils.setViewVisible(tagTv);
                DWViewUtils.setTextView(tagTv, goodItem.tag);
            } else {
                DWViewUtils.setViewGone(tagTv);
            }

            alignPropView();
        }
    }

    /**
     * addRule with LEFT_OF replaces any earlier anchor for that rule. Repeated bindings therefore
     * switch the property row between the return button and the view with id right.
     */
    private void alignPropView() {
        if (propView != null && returnTv != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) propView.getLayoutParams();
            if (layoutParams != null) {
                if (returnTv.getVisibility() == VISIBLE) {
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.return_tv);
                } else {
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right);
                }
                propView.setLayoutParams(layoutParams);
            }
        }
    }
}
