/*
 * Shows the search box hint for a SearchItem row: its keyword when one is set, or the default
 * goods-name prompt otherwise.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.SearchItem;

public class MallCategorySearchHolder extends BaseRecyclerHolder implements ICommonDataHolder {

    private TextView hintView;

    public MallCategorySearchHolder(View itemView) {
        super(itemView);
        hintView = (TextView) findViewById(R.id.hint);
    }

    @Override
    public void setInfo(BaseItem item) {
        SearchItem searchItem = null;
        if(item instanceof SearchItem){
            searchItem = (SearchItem) item;
        }
        if(searchItem == null){
            return;
        }
        // Both branches set the text, so a reused row that gets a SearchItem does not keep the
        // previous keyword.
        if(!TextUtils.isEmpty(searchItem.keyword)){
            hintView.setText(searchItem.keyword);
        }else{
            hintView.setText(R.string.input_goods_name);
        }
    }
}
