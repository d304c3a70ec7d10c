/*
 * A LinearLayout that shows one recommended goods unit: a square thumbnail, the current price, a
 * struck-through original price and an optional status label. The child views, the image target
 * and the default thumbnail size are looked up in onFinishInflate, so setCorner, resizeThumb and
 * setInfo are meant to be called after inflation. setInfo chooses between ready-made show text and
 * prices stored in cents, then loads the thumbnail at thumbSize.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardUnitVO;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

public class MallHomePageRecommendTagItemView extends LinearLayout {

    private CustomImageView thumbIv;
    private TextView priceTv;
    private TextView oriPriceTv;
    private TextView statusTv;
    private ITarget<Drawable> thumbTarget;
    private int thumbSize;

    public MallHomePageRecommendTagItemView(Context context) {
        this(context, null);
    }

    public MallHomePageRecommendTagItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallHomePageRecommendTagItemView(Context context, AttributeSet attrs,
                                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbIv = (CustomImageView) findViewById(R.id.mall_home_page_z1_thumb);
        priceTv = (TextView) findViewById(R.id.mall_home_page_navigation_tag_price);
        oriPriceTv = (TextView) findViewById(R.id.mall_home_page_navigation_tag_price_ori);
        // setFlags replaces every paint flag, so anti-aliasing is set again together with
        // strike-through.
        oriPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        statusTv = (TextView) findViewById(R.id.mall_home_page_z1_status);

        thumbTarget = MallUtils.createCommonTarget(thumbIv);
        thumbSize = MallHomeHelper.getGoodsThumbSize(getContext());
        // The thumbnail starts at the size from MallHomeHelper until a caller overrides it through
        // resizeThumb.
        resizeThumb(thumbSize);
    }

    public void setCorner(int corner){
        if(thumbIv != null){
            thumbIv.setTypeRoundRect(corner);
        }
    }

    /**
     * The size is stored even when the view is missing, so later loads still request it. The
     * existing layout params object is changed in place, and only when the current measured size
     * differs, which is always the case before the first layout.
     */
    public void resizeThumb(int size){
        thumbSize = size;
        if(thumbIv != null && (
            thumbIv.getWidth() != size || thumbIv.getHeight() != size)){
            ViewGroup.LayoutParams lp = thumbIv.getLayoutParams();
            lp.width = thumbSize;
            lp.height = thumbSize;
        }
    }


    public void setInfo(HomepageZ1CardUnitVO item, int cardStatus) {
        if(item != null){
            // Non-empty show text replaces the price pair entirely and hides the original price.
            if(!TextUtils.isEmpty(item.getShowInfo())){
                priceTv.setText(item.getShowInfo());
                DWViewUtils.setViewGone(oriPriceTv);
            } else{
                // Prices are in cents and are divided by 100f for display, so 1990 is passed as
                // 19.9 into the format string that MallUtils.getPriceFormat picks for that amount.
                long price = V.tl(item.getPrice());
                long proPrice = V.tl(item.getPricePro());
                String proPriceInfo = null;
                String priceInfo = null;
                // When the promotional price is zero or negative, proPriceInfo stays null and that
                // is what priceTv receives.
                if (proPrice > 0) {
                    proPriceInfo = getResources().getString(
                            MallUtils.getPriceFormat(proPrice), (proPrice / 100f));
                }
                // The original price is shown only when it is positive.
                if (price > 0) {
                    DWViewUtils.setViewVisible(oriPriceTv);
                    priceInfo = getResources().getString(MallUtils.getPriceFormat
                            (price), (price / 100f));
                } else{
                    DWViewUtils.setViewGone(oriPriceTv);
                }
                DWViewUtils.setTextView(priceTv,proPriceInfo);
                DWViewUtils.setTextView(oriPriceTv,priceInfo);
            }
            setThumbIv(item.getImg());
            // Status 1 shows the not-started text and 3 shows the ended text; any other value
            // hides the label.
            switch (cardStatus){
                case 1:
                    statusTv.setText(R.string.mall_count_down_no_start);
                    DWViewUtils.setViewVisible(statusTv);
                    break;
                case 3:
                    statusTv.setText(R.string.mall_count_down_end);
                    DWViewUtils.setViewVisible(statusTv);
                    break;
                default:
                    DWViewUtils.setViewGone(statusTv);
            }
        }

    }


    /**
     * An empty thumb leaves fileItem null, but the load is still started, so thumbTarget handles
     * that case. A non-null item asks for a square of thumbSize.
     */
    private void setThumbIv(String thumb) {
        FileItem fileItem = null;
        if (!TextUtils.isEmpty(thumb)) {
            fileItem = new FileItem(0, 0, "" + System.currentTimeMillis());
            fileItem.setData(thumb);
            fileItem.displayWidth = thumbSize;
            fileItem.displayHeight = thumbSize;
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
    }

}
