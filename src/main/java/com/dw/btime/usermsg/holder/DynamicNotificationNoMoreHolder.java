/*
 * Footer row of the notification list: setInfo shows a string resource in the content view, and
 * keeps the existing text when the id is 0 or the view is absent.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

/**
 * 没有更多数据了holder
 */
public class DynamicNotificationNoMoreHolder extends BaseRecyclerHolder {
    public DynamicNotificationNoMoreHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(int id){
        TextView textView = (TextView) findViewById(R.id.content);
        if(textView != null && id != 0)
            textView.setText(id);
    }
}
