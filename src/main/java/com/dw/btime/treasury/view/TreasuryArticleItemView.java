/*
 * Shows one article or recipe row: setInfo fills the title, description, new tag and dividers, and
 * the view itself is the ITarget the image loader draws the picture into. When the row is first in
 * its group a top divider appears. The bottom divider spans the full width on the last row and
 * otherwise starts past the picture column.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.parent.R;
import com.dw.btime.treasury.item.TreasuryArticleItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * Because this class implements ITarget, the whole view can be given to the image loader; every
 * callback ends in setPicture.
 */
public class TreasuryArticleItemView extends LinearLayout implements ITarget<Drawable> {
    private ImageView picView;
    private ImageView tagView;
    private TextView desView;
    private TextView titleView;
    private TextView dividerTopView;
    private TextView dividerBottomView;

    public TreasuryArticleItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.treasury_article_item, this, true);
        picView = view.findViewById(R.id.iv_article_pic);
        tagView = view.findViewById(R.id.iv_tag);
        desView = view.findViewById(R.id.tv_des);
        titleView = view.findViewById(R.id.tv_title);
        dividerTopView = view.findViewById(R.id.tv_divider_top);
        dividerBottomView = view.findViewById(R.id.tv_divider_bottom);
    }

    /**
     * Both arguments may be non-null. The recipe is applied second and overwrites the title,
     * description, tag and dividers. Only the article sets bottom-divider visibility, so a
     * recipe-only bind keeps whatever visibility an earlier bind left.
     */
    public void setInfo(TreasuryArticleItem treasuryArticleItem, TreasuryRecipeItem treasuryRecipeItem) {
        if (treasuryArticleItem != null) {
            // A null or empty title or description is replaced by an empty string, so text from a
            // reused row does not remain.
            if (!TextUtils.isEmpty(treasuryArticleItem.title)) {
                titleView.setText(treasuryArticleItem.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(treasuryArticleItem.des)) {
                desView.setText(treasuryArticleItem.des);
            } else {
                desView.setText("");
            }
            // Only showTag == 1 shows the new tag. Otherwise the image is cleared and the tag is
            // GONE.
            if (treasuryArticleItem.showTag == 1) {
                tagView.setImageResource(R.drawable.ic_treasury_new_tag);
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setImageResource(0);
                tagView.setVisibility(View.GONE);
            }
            layoutDividers(treasuryArticleItem.first, treasuryArticleItem.last);
            setBottomDividerVisible(!treasuryArticleItem.isBottomDividerHidden);
        }
        if (treasuryRecipeItem != null) {
            if (!TextUtils.isEmpty(treasuryRecipeItem.title)) {
                titleView.setText(treasuryRecipeItem.title);
            } else {
                titleView.setText("");
            }
            if (!TextUtils.isEmpty(treasuryRecipeItem.des)) {
                desView.setText(treasuryRecipeItem.des);
            } else {
                desView.setText("");
            }
            if (treasuryRecipeItem.showTag == 1) {
                tagView.setImageResource(R.drawable.ic_treasury_new_tag);
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setImageResource(0);
                tagView.setVisibility(View.GONE);
            }
            layoutDividers(treasuryRecipeItem.first, treasuryRecipeItem.last);
        }
    }

    /**
     * The top divider shows only for the first row. The bottom divider's left margin is 0 for the
     * last row, and otherwise the sum of three dimension resources (content padding, item margin
     * and picture width), so it starts past the picture.
     */
    private void layoutDividers(boolean first, boolean last) {
        int left = getResources().getDimensionPixelSize(R.dimen.parent_assist_task_content_padding_l_and_r);
        dividerTopView.setVisibility(first ? View.VISIBLE : View.GONE);
        // The cast relies on the bottom divider's parent in the inflated layout being a
        // RelativeLayout; any other parent would throw ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dividerBottomView.getLayoutParams();
        if (last) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = left + getResources().getDimensionPixelSize(R.dimen.treasury_article_item_margin_left)
                    + getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width);
        }
        dividerBottomView.setLayoutParams(lp);
    }

    private void setBottomDividerVisible(boolean visiable) {
        // INVISIBLE rather than GONE keeps the divider's height, so rows stay the same size
        // whether or not it shows.
        dividerBottomView.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }

    public void setPicture(Drawable drawable) {
        // A null drawable, which the placeholder and error callbacks send, fills the picture with
        // the thumb_color resource.
        if (drawable != null) {
            picView.setImageDrawable(drawable);
        } else {
            picView.setImageResource(R.color.thumb_color);
        }
    }

    public ImageView getPicIv() {
        return picView;
    }

    /**
     * Placeholder and error ignore the drawable they receive and both show the colour fill through
     * loadResult(null); the pos argument is not used.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int pos) {
        loadResult(null, pos);
    }

    @Override
    public void loadError(Drawable error, int pos) {
        loadResult(null, pos);
    }

    @Override
    public void loadResult(Drawable object, int pos) {
        setPicture(object);
    }
}
