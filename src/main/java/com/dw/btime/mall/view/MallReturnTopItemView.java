/*
 * Shows one returned item's title, its properties joined with commas, the bought count and the
 * paid amount, plus an area that shows either an image page view or a single thumbnail.
 * addPageView and setThumb switch between the two, each hiding the other with INVISIBLE so its
 * space stays reserved. The child views are found in onFinishInflate, which must run before
 * setInfo, since setInfo writes to the text views without null checks.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodItem;

public class MallReturnTopItemView extends RelativeLayout {

    private FrameLayout pageContainer;
    private ImageView thumbView;
    private TextView titleView;
    private TextView tagView;
    private TextView numView;
    private TextView payView;

    public MallReturnTopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallReturnTopItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageContainer = (FrameLayout) findViewById(R.id.page);
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleView = (TextView) findViewById(R.id.title);
        tagView = (TextView) findViewById(R.id.tag);
        payView = (TextView) findViewById(R.id.pay_tv);
        numView = (TextView) findViewById(R.id.num_tv);
    }

    /**
     * A null item leaves the previous text in place; otherwise every field is cleared when its
     * value is missing, so a reused view shows no stale data.
     */
    public void setInfo(MallGoodItem mallGoodItem){
        if(mallGoodItem == null)
            return;
        if(!TextUtils.isEmpty(mallGoodItem.title))
            titleView.setText(mallGoodItem.title);
        else
            titleView.setText("");

        // Properties are joined with commas and no trailing comma, for example {"Red", "L"}
        // becomes "Red,L".
        String[] props = MallGoodItem.getProp(getContext(), mallGoodItem.propSet);
        if(props != null && props.length > 0){
            final StringBuilder attribute = new StringBuilder();
            for (int i = 0; i < props.length; i++) {
                if (i == props.length - 1)
                    attribute.append(props[i]);
                else
                    attribute.append(props[i] + ",");
            }
            tagView.setText(attribute.toString());
        }else{
            tagView.setText("");
        }
        // The count line appears only for a positive num; zero or less shows empty text.
        if(mallGoodItem.num > 0)
            numView.setText(getResources().getString(R.string.str_return_buy_num, mallGoodItem.num));
        else
            numView.setText("");

        // payment is divided by 100 and printed with two decimals, for example 1999 becomes
        // "19.99", using the default locale's decimal separator.
        if(mallGoodItem.payment > 0) {
            final float payPrice = mallGoodItem.payment / 100.0f;
            payView.setText(getResources().getString(R.string.str_return_really_pay, String.format("%.2f", payPrice)));
        }else
            payView.setText("");
    }

    /**
     * Replaces any earlier page view; an exception from addView is printed and swallowed, and the
     * page area is shown and the thumbnail hidden even when view is null.
     */
    public void addPageView(MallImgPageView view){
        if(view != null && pageContainer != null) {
            pageContainer.removeAllViews();
            try{
                pageContainer.addView(view);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        setPageVisible(true);
        setThumbVisible(false);
    }

    /**
     * A null drawable shows the thumb_color placeholder; showing the thumbnail hides the page
     * area.
     */
    public void setThumb(Drawable drawable){
        if(thumbView == null)
            return;

        if (drawable != null) {
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
        setPageVisible(false);
        setThumbVisible(true);
    }

    /**
     * Changes visibility only when it differs; hiding uses INVISIBLE rather than GONE so the
     * layout keeps its size.
     */
    private void setPageVisible(boolean visible){
        if(pageContainer == null)
            return;
        if(visible){
            if(pageContainer.getVisibility() == GONE || pageContainer.getVisibility() == INVISIBLE)
                pageContainer.setVisibility(VISIBLE);
        }else{
            if(pageContainer.getVisibility() == VISIBLE)
                pageContainer.setVisibility(INVISIBLE);
        }
    }

    private void setThumbVisible(boolean visible){
        if(thumbView == null)
            return;
        if(visible){
            if(thumbView.getVisibility() == GONE || thumbView.getVisibility() == INVISIBLE)
                thumbView.setVisibility(VISIBLE);
        }else{
            if(thumbView.getVisibility() == VISIBLE)
                thumbView.setVisibility(INVISIBLE);
        }
    }
}
