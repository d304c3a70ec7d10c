/*
 * Binds a section header row with a title and one action, either a "more" link or an "add" button,
 * driven by the item's moreUrl and isAddTv. All three views share one onClick, which passes the
 * bound moreUrl and a click label to the OnQbburlJumpListener given through setJumpListener.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.item.PregnantTitleItem;

public class PregnantTitleHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private TextView titleTv;
    private TextView moreTv;
    private TextView addTv;

    private String moreUrl;
    private boolean isAddTv;

    private OnQbburlJumpListener jumpListener;

    public PregnantTitleHolder( View view) {
        super(view);
        if(view != null) {
            titleTv = view.findViewById(R.id.title_tv);
            moreTv = view.findViewById(R.id.more_tv);
            addTv = view.findViewById(R.id.add_tv);
            moreTv.setOnClickListener(this);
            titleTv.setOnClickListener(this);
            addTv.setOnClickListener(this);
        }
    }

    @Override
    public void onFontChanged() {

    }

    /**
     * isAddTv is reset before anything else so a null item always ends up with the "more" state.
     * With a null item, moreUrl becomes empty and logTrackInfo keeps its previous value.
     */
    public void setInfo(PregnantTitleItem titleItem) {
        isAddTv = false;
        if (titleItem != null) {
            logTrackInfo = titleItem.logTrackInfoV2;
            if (!TextUtils.isEmpty(titleItem.title)) {
                titleTv.setText(titleItem.title);
            } else {
                titleTv.setText("");
            }
            isAddTv = titleItem.isAddTv;
            moreUrl = titleItem.moreUrl;
        } else {
            titleTv.setText("");
            moreUrl = "";
        }
        // addTv starts hidden. For example, a non-empty moreUrl with isAddTv true shows only
        // addTv, the same URL with isAddTv false shows only moreTv, and an empty moreUrl leaves
        // both off. moreTv uses INVISIBLE rather than GONE, so it still takes up its space.
        addTv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(moreUrl)) {
            moreTv.setVisibility(View.INVISIBLE);
        } else {
            if (isAddTv) {
                moreTv.setVisibility(View.INVISIBLE);
                addTv.setVisibility(View.VISIBLE);
            } else {
                moreTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setJumpListener(OnQbburlJumpListener listener) {
        jumpListener = listener;
    }

    /**
     * The title, more and add views all end up here, so tapping the title also fires a jump even
     * when moreUrl is empty. The label is "Click_Add" or "Click_More" depending on the state from
     * the last bind.
     */
    @Override
    public void onClick(View view) {
        if(jumpListener != null){
            jumpListener.onJump(moreUrl, isAddTv ? "Click_Add" : "Click_More", logTrackInfo, null);
        }
    }
}
