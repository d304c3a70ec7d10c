/*
 * Binds a PhotoConfigItem to a row: the title and description text, the title color for selection,
 * a top divider shown when needTopLine is set, and a bottom divider hidden on the last row.
 * setWidth forces fixed widths on both text views.
 */
package com.dw.btime.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.util.BTViewUtils;

public class PhotoConfigItemHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView desView;
    private ImageView bottomLineView;
    private ImageView topLineView;

    public PhotoConfigItemHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        desView = (TextView) itemView.findViewById(R.id.tv_des);
        bottomLineView = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        topLineView = (ImageView) itemView.findViewById(R.id.iv_top_line);
    }

    public void setWidth(int titleWidth, int desWidth) {
        if(this.titleView!=null ){
            // Assumes the text views sit in a RelativeLayout; the width is written into the params
            // and reapplied so it takes effect.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if(lp!=null){
                lp.width = titleWidth;
                titleView.setLayoutParams(lp);
            }
        }

        if(this.desView!=null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desView.getLayoutParams();
            if(lp!=null){
                lp.width = desWidth;
                desView.setLayoutParams(lp);
            }
        }
    }

    public void setInfo(PhotoConfigItem info) {
        if (info == null) {
            return;
        }
        if (info.needTopLine) {
            BTViewUtils.setViewVisible(topLineView);
        } else {
            BTViewUtils.setViewGone(topLineView);
        }
        if (titleView != null) {
            // A null or empty title clears the text, so a recycled row shows nothing stale.
            if (!TextUtils.isEmpty(info.title)) {
                titleView.setText(info.title);
            } else {
                titleView.setText("");
            }
            // The selection color is applied only when the title view exists, because setSelect
            // uses that view directly.
            setSelect(info.selected);

        }
        if (!TextUtils.isEmpty(info.des)) {
            desView.setText(info.des);
        } else {
            desView.setText("");
        }

        if (info.isLast) {
            BTViewUtils.setViewGone(bottomLineView);
        } else {
            BTViewUtils.setViewVisible(bottomLineView);
        }
    }

    public void setSelect(boolean select) {
        if (select) {
            // Selected titles use the text_Y1 color; all others use text_normal.
            titleView.setTextColor(titleView.getResources().getColor(R.color.text_Y1));
        } else {
            titleView.setTextColor(titleView.getResources().getColor(R.color.text_normal));
        }
    }
}
