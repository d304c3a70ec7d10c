/*
 * A LinearLayout cell that shows one recommended good as a thumbnail with a price under it.
 * onFinishInflate finds the two child views, and setCorner and resizeImg act on the thumbnail
 * afterwards. setInfo formats the price through getPriceFormat and asks the image loader to
 * deliver the picture to imageTarget. imageTarget and the null cases all go through
 * setThumbDrawable, which shows a placeholder colour whenever no drawable is available.
 */
package com.dw.btime.common.adapter.holder.necessary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.dto.parenting.PtMallBabyRecommendDetail;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;

public class ParentRecommendTagItemView extends LinearLayout {
    private CustomImageView thumbView;
    private TextView priceView;

    public ParentRecommendTagItemView(Context context) {
        this(context, null);
    }

    public ParentRecommendTagItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentRecommendTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = findViewById(R.id.parent_tag_thumb);
        priceView = findViewById(R.id.parent_tag_price);
    }

    /**
     * Does nothing if called before inflation has found the thumbnail.
     */
    public void setCorner(int corner) {
        if (null != thumbView) {
            thumbView.setTypeRoundRect(corner);
        }
    }

    /**
     * A null detail clears the price and shows the placeholder colour, so a reused cell shows
     * nothing stale.
     */
    public void setInfo(PtMallBabyRecommendDetail data, int imgW) {
        if (data == null) {
            DWViewUtils.setTextView(priceView, null);
            setThumbDrawable(null);
            return;
        }

        long mallPrice;

        // A missing price is treated as zero, which clears the price text below.
        if (data.getPricePro() == null) {
            mallPrice = 0L;
        } else {
            mallPrice = data.getPricePro();
        }

        // The price is held in hundredths: 1990 shows 19.9 with the one-decimal format. A zero,
        // negative or null price clears the price text.
        if (mallPrice > 0) {
            // The float division gives the amount in whole units; getPriceFormat picks how many
            // decimals the format string shows. For example, 2000 becomes 20.0 and uses the
            // zero-decimal string.
            String priceText = getResources().getString(getPriceFormat(mallPrice), mallPrice / 100F);
            DWViewUtils.setTextView(priceView, priceText);
        } else {
            DWViewUtils.setTextView(priceView, null);
        }

        FileItem fileItem;

        String img  = data.getImg ();

        if (!TextUtils.isEmpty(img)) {
            // The display width and height are both imgW, so the image is requested as a square of
            // the same size that resizeImg gives the thumbnail.
            fileItem = new FileItem(0, 0, System.currentTimeMillis() + "");
            fileItem.setData(img);
            fileItem.displayWidth = imgW;
            fileItem.displayHeight = imgW;
        } else {
            fileItem = null;
        }

        if (null != fileItem) {
            // The result arrives through imageTarget rather than being set here; a placeholder or
            // error callback falls back to the placeholder colour.
            ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
        } else {
            setThumbDrawable(null);
        }
    }

    /**
     * A null drawable shows the thumb_color resource instead of leaving the previous image in
     * place.
     */
    private void setThumbDrawable(Drawable thumb) {
        if (thumbView == null) return;
        if (thumb == null) {
            thumbView.setImageResource(R.color.thumb_color);
        } else {
            thumbView.setImageDrawable(thumb);
        }
    }

    /**
     * Unlike setCorner, this does not check thumbView for null, so it must run after inflation. It
     * makes the thumbnail a square of size by size pixels.
     */
    public void resizeImg(int size) {
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            thumbView.setLayoutParams(params);
        }
    }

    /**
     * One target per cell, shared by every load that setInfo starts on it.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int loadedFrom) {
            onThumbResult(resource, loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadedFrom) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setThumbDrawable(null);
        }

        public void onThumbResult(Drawable resource, int loadedFrom) {
            setThumbDrawable(resource);
        }
    };

    /**
     * The price is in hundredths, and the trailing digits choose the decimals. 1500 gives 1500 %
     * 100 = 0, so zero decimals. 1250 gives 50, then 1250 % 10 = 0, so one decimal. 1234 gives two
     * decimals. Every branch overwrites the initial value.
     */
    public static int getPriceFormat(long price) {
        int STR = R.string.str_mall_price_precision_zero;
        if (price%100 == 0){
            STR = R.string.str_mall_price_precision_zero;
        }else if (price%10 == 0){
            STR = R.string.str_mall_price_precision_one;
        }else{
            STR = R.string.str_mall_price_precision_two;
        }

        return STR;
    }

}
