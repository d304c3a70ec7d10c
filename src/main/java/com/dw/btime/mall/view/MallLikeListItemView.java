/*
 * Shows one recommended item as a list row with thumbnail, title, description and price, and
 * serves as the image loader's target so placeholder, error and result drawables all end in
 * setThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallDetailRecommItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallLikeListItemView extends LinearLayout implements ITarget<Drawable> {

    private ImageView thumbView;
    private TextView titleView;
    private TextView priceView;
    private TextView descView;

    public MallLikeListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_user_like_list_item, this, true);
        thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        priceView = (TextView) view.findViewById(R.id.tv_price_pro);
        descView = (TextView) view.findViewById(R.id.tv_des);
    }

    /**
     * Only the first row, at position 0 or below, gets top padding; others reset it to 0 so a
     * reused row loses it. A null item leaves the row untouched. An empty title or description
     * clears the old text.
     */
    public void setInfo(MallDetailRecommItem recommItem, int position) {
        if (recommItem != null) {
            if (position <= 0) {
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_padding)
                        , 0, 0);
            } else setPadding(0, 0, 0, 0);

            if (!TextUtils.isEmpty(recommItem.title)) {
                titleView.setText(recommItem.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(recommItem.desc)) {
                descView.setText(recommItem.desc);
            } else {
                descView.setText("");
            }
            // -1 hides the price. Other values are divided by 100 for display, so 1999 is passed
            // as 19.99 to the format resource MallUtils picks for that amount.
            long mallPrice = recommItem.price_pro;
            if (-1 == mallPrice) {
                priceView.setVisibility(View.GONE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                String price = getResources().getString(MallUtils.getPriceFormat(mallPrice)
                        , mallPrice / 100f);
                MallUtils.setMallPriceSize(priceView, price, 0.66f);
            }
        }
    }

    /**
     * A null drawable shows the thumb_color resource instead, replacing any old image.
     */
    public void setThumb(Drawable drawable) {
        if (drawable != null) {
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * Placeholder and error drawables are ignored; both show the plain color through loadResult,
     * passing errorError where a cache flag is expected.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int errorError) {
        loadResult(null, errorError);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorError) {
        loadResult(null, errorError);
    }

    @Override
    public void loadResult(Drawable drawable, int memoryCacheFlag) {
        setThumb(drawable);
    }
}
