/*
 * Renders one recommended-product row. It inflates a layout with a thumbnail, a title, three tag
 * slots and current and original prices, and setInfo fills these from a MallRecommItem. Prices are
 * stored in hundredths, and a price of -1 hides its text view. The view is also its own
 * image-loader target. Placeholder and error callbacks both pass null to loadResult, and setThumb
 * turns null into the thumb color, so a pending or failed request shows that color rather than a
 * previous image.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallNewRecommItemView extends LinearLayout implements ITarget<Drawable> {
    private ImageView thumbIv;
    private TextView titleTv;
    private TextView thirdTag;
    private TextView secondTag;
    private TextView firstTag;
    private TextView originalPriceTv;
    private TextView currentPriceTv;

    public MallNewRecommItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // every child lookup below searches this row.
        View root = inflater.inflate(R.layout.mamiyin_list_item, this, true);
        thumbIv = (ImageView) root.findViewById(R.id.thumb_iv);
        firstTag = (TextView) root.findViewById(R.id.tag1);
        secondTag = (TextView) root.findViewById(R.id.tag2);
        thirdTag = (TextView) root.findViewById(R.id.tag3);
        titleTv = (TextView) root.findViewById(R.id.title_tv);
        originalPriceTv = (TextView) root.findViewById(R.id.orignal_price_tv);
        currentPriceTv = (TextView) root.findViewById(R.id.now_price_tv);
        // The tag slots start hidden, and setInfo shows only the ones that receive text.
        firstTag.setVisibility(GONE);
        secondTag.setVisibility(GONE);
        thirdTag.setVisibility(GONE);
    }

    /**
     * isFirst is checked before isLast. A single-item list where both are true therefore gets only
     * the top padding, not both.
     */
    public void setInfo(MallRecommItem item, int position, boolean isLast, boolean isFirst) {
        if(item != null) {
            if (isFirst) {
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding), 0, 0);
            } else if (isLast) {
                setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding));
            } else {
                setPadding(0, 0, 0, 0);
            }
            if (TextUtils.isEmpty(item.title)) {
                titleTv.setText("");
            } else {
                titleTv.setText(item.title);
            }
            // price_pro is shown as the current price and price as the struck-through original
            // price.
            long priceCurrent = item.price_pro;
            long priceOriginal = item.price;
            if (-1 == priceCurrent) {
                currentPriceTv.setVisibility(View.GONE);
            } else {
                currentPriceTv.setVisibility(VISIBLE);
                // The stored value is divided by 100 as a float, so 1990 becomes 19.9. The format
                // string comes from MallUtils.getPriceFormat for that value.
                currentPriceTv.setText(getResources().getString(
                        MallUtils.getPriceFormat(priceCurrent),
                        (float) priceCurrent / 100));
            }
            if (-1 == priceOriginal) {
                originalPriceTv.setVisibility(View.GONE);
            } else {
                originalPriceTv.setVisibility(VISIBLE);
                originalPriceTv.setText(getResources().getString(
                        MallUtils.getPriceFormat(priceOriginal),
                        (float) priceOriginal / 100));
                // setFlags replaces all existing paint flags, so anti-aliasing has to be set again
                // here next to strike-through.
                originalPriceTv.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            // Equal prices leave only the current price visible, so 1990 and 1990 show one price.
            // If both are -1, both views are already hidden.
            if (priceCurrent == priceOriginal) {
                originalPriceTv.setVisibility(View.GONE);
            }
            // Only the first three entries are used and later ones are ignored. Slots past the
            // list's size are hidden before the entries are applied.
            firstTag.setVisibility(View.GONE);
            secondTag.setVisibility(View.GONE);
            thirdTag.setVisibility(View.GONE);
            if (item.tags != null && item.tags.size() > 0) {
                for (int j = 0; j < item.tags.size(); j++) {
                    if (j == 0) {
                        // A null or empty entry clears and hides its own slot. For example, tags
                        // ["", "new"] show only the second slot.
                        if (TextUtils.isEmpty(item.tags.get(j))) {
                            firstTag.setText("");
                            firstTag.setVisibility(View.GONE);
                        } else {
                            firstTag.setText(item.tags.get(j));
                            firstTag.setVisibility(VISIBLE);
                        }
                    } else if (j == 1) {
                        if (TextUtils.isEmpty(item.tags.get(j))) {
                            secondTag.setText("");
                            secondTag.setVisibility(View.GONE);
                        } else {
                            secondTag.setText(item.tags.get(j));
                            secondTag.setVisibility(VISIBLE);
                        }
                    } else if (j == 2) {
                        if (TextUtils.isEmpty(item.tags.get(j))) {
                            thirdTag.setText("");
                            thirdTag.setVisibility(View.GONE);
                        } else {
                            thirdTag.setText(item.tags.get(j));
                            thirdTag.setVisibility(VISIBLE);
                        }
                    }
                }
            } else  {
                firstTag.setVisibility(View.GONE);
                secondTag.setVisibility(View.GONE);
                thirdTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null drawable falls back to the thumb_color resource, loaded as a drawable.
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumbIv.setImageDrawable(thumb);
        } else {
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * The placeholder drawable passed in is ignored, and the thumb color is shown while loading.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * A failed load shows the thumb color in the same way as the placeholder.
     */
    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * The loaded drawable goes straight to the thumbnail. No request-tag check is made here.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        setThumb(drawable);
    }
}
