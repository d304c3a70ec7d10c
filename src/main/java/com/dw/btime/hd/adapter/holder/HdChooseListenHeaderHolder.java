/*
 * Binds a section title row that shows the TitleItem's title text.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.R;

public class HdChooseListenHeaderHolder extends BaseRecyclerHolder {
    private MonitorTextView titleTv;

    public static int getLayoutId(){
        return R.layout.item_hd_choose_listen_album_title;
    }

    public HdChooseListenHeaderHolder(View itemView) {
        super(itemView);
        titleTv = (MonitorTextView) findViewById(R.id.choose_listen_title_tv);
    }

    public void setInfo(TitleItem item){
        // A null item or an empty title shows empty text, so a recycled row does not keep an old
        // title.
        String title = "";
        if(item != null){
            if(!TextUtils.isEmpty(item.title)){
                title = item.title;
            }
        }
        titleTv.setText(title);
    }
}
