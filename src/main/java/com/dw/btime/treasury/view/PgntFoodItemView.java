/*
 * Food row inflated from XML that shows a title, an alias line, up to three eat-status tags and a
 * divider, and serves as the image target for its thumbnail. The child views are looked up in
 * onFinishInflate, so setInfo works only after inflation has finished. setInfo fills the texts,
 * rebuilds the tags and then places the divider according to whether any eat status exists. Image
 * loader callbacks all end in setThumb, where null shows a placeholder fill.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.dto.recipe.EatStatus;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class PgntFoodItemView extends RelativeLayout implements ITarget<Drawable> {

    private TextView titleTv;
    private ImageView lineIv;
    private TextView aliasTv;
    private FlowLayout tagsContainer;
    private ImageView thumbIv;


    /**
     * Only the XML constructor exists, so this view has to come from a layout file.
     */
    public PgntFoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.title_tv);
        lineIv = (ImageView) findViewById(R.id.line);
        aliasTv = (TextView)findViewById(R.id.alies_tv);
        tagsContainer = (FlowLayout) findViewById(R.id.viewgroup);
        thumbIv = (ImageView)findViewById(R.id.thumb);
    }




    public void setInfo(TreasuryFoodItem info){
        if(info == null){
            return;
        }
        if(!TextUtils.isEmpty(info.title)){
            titleTv.setText(info.title);
        }else {
            titleTv.setText("");
        }


        // The baby eat-status text takes priority over the alias; the alias is shown after the
        // str_pgnt_you_cheng prefix, and with neither the line is empty.
        if(!TextUtils.isEmpty(info.eatStatusBaby)){
            aliasTv.setText(info.eatStatusBaby);
        } else if(!TextUtils.isEmpty(info.alias)){
            aliasTv.setText(getResources().getString(R.string.str_pgnt_you_cheng) + info.alias);
        } else {
            aliasTv.setText("");
        }

        setEatTags(info.eatList);
        // True when eatList has entries, even if all of them are null and no tag is drawn.
        boolean isAvaliable = false;
        if(info.eatList != null && !info.eatList.isEmpty()){
            isAvaliable = true;
        }
        updateDivider(info.isDividerHidden, info.isBottom, isAvaliable);
    }


    /**
     * INVISIBLE keeps the line's space when it is hidden. The line goes below the alias when tags
     * exist and below the thumbnail otherwise. A bottom row drops the RIGHT_OF anchor and the left
     * margin to run full width, while other rows start right of the thumbnail after
     * pgnt_eat_line_left_margin. Existing params are reused, and each call overwrites both rules
     * it sets.
     */
    private void updateDivider(boolean isHidden, boolean isBottom, boolean isAvaliable) {
        if(lineIv == null){
            return;
        }
        if(isHidden){
            lineIv.setVisibility(INVISIBLE);
        } else {
            lineIv.setVisibility(VISIBLE);
        }
        LayoutParams lp = (LayoutParams) lineIv.getLayoutParams();
        int offest = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_line_left_margin);

        if(lp == null){
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        }

        if(isAvaliable){
            lp.addRule(BELOW, aliasTv.getId());
        } else {
            lp.addRule(BELOW, thumbIv.getId());
        }
        if(isBottom){
            lp.addRule(RIGHT_OF, 0);
            lp.leftMargin = 0;
        } else {
            lp.addRule(RIGHT_OF, thumbIv.getId());
            lp.leftMargin = offest;
        }
        lineIv.setLayoutParams(lp);
    }



    private void setEatTags(List<EatStatus> eatStatuses) {
        if (tagsContainer == null) {
            return;
        }
        // Old tags are removed first, so an empty or null list leaves no tags.
        tagsContainer.removeAllViews();
        if (eatStatuses == null || eatStatuses.isEmpty()) {
            return;
        }

        // Each tag gets pgnt_eat_tag_margin on its right.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int offset = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_tag_margin);
        lp.rightMargin = offset;
        // Example: five statuses show only the first three; null entries are skipped but still use
        // up one of the three places.
        int size = Math.min(3, eatStatuses.size());
        for (int i = 0; i < size; i++) {
            EatStatus eatStatus = eatStatuses.get(i);
            if (eatStatus != null) {
                View eatView = createEatTagView(eatStatus);
                if (eatView != null) {
                    tagsContainer.addView(eatView, lp);
                }
            }
        }

    }


    private View createEatTagView(EatStatus eatStatus) {
        if(eatStatus == null){
            return null;
        }

        // 3: 可以吃, 1: 禁止, 2: 少吃
        int eatType = 3;
        // Inflated without a parent; the layout params given in setEatTags apply when it is added.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pgnt_food_tag_item_view,
                null);
        // A null eat type keeps the default 3; a value other than 1, 2 or 3 gets text but no icon.
        if (eatStatus.getEatType() != null) {
            eatType = eatStatus.getEatType();
        }

        if (!TextUtils.isEmpty(eatStatus.getPeriodName())) {
            textView.setText(eatStatus.getPeriodName());
        } else {
            textView.setText("");
        }
        
        if (eatType == 3){
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_avaliable), null, null, null);
        } else if (eatType == 1){
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_forbid), null, null, null);
        }else if (eatType == 2){
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_less), null, null, null);
        }
        return textView;
    }


    public void setThumb(Drawable drawable){
        if(thumbIv == null){
            return;
        }
        if(drawable == null){
            thumbIv.setImageResource(R.color.thumb_color);
        } else {
            thumbIv.setImageDrawable(drawable);
        }
    }

    public ImageView getThumb(){
        return thumbIv;
    }

    /**
     * Placeholder and error both show the placeholder fill through loadResult(null).
     */
    @Override
    public void loadPlaceholder(Drawable resource, int requestType) {
        loadResult(null, requestType);
    }

    @Override
    public void loadError(Drawable resource, int requestType) {
        loadResult(null, requestType);
    }

    @Override
    public void loadResult(Drawable resource, int requestType) {
        setThumb(resource);
    }
}
