/*
 * Binds a one-line prompt with a button, and passes the item stored by the latest setInfo to the
 * callback when the button is tapped.
 */
package com.dw.btime.community.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.PostTagUserClockItem;

public class PostTagUserClockHolder extends BaseRecyclerHolder {
    private TextView contentView;
    private TextView clockView;
    /**
     * Item kept from the last bind; it stays null until setInfo gets a non-null item.
     */
    private PostTagUserClockItem clockItem;
    private OnUserClockCallback clockCallback;

    public PostTagUserClockHolder(View itemView) {
        super(itemView);

        contentView = itemView.findViewById(R.id.tv_content);
        clockView = itemView.findViewById(R.id.tv_clock);


        // Tapping before any bind passes a null item to the callback.
        clockView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clockCallback != null){
                    clockCallback.onUserClock(clockItem);
                }
            }
        }));
    }

    public void setInfo(PostTagUserClockItem item){
        if(item == null){
            return;
        }

        this.clockItem = item;
        // Empty or null titles clear the text rather than keeping a recycled row's text; the
        // button title below follows the same rule.
        if(TextUtils.isEmpty(item.title)){
            contentView.setText("");
        }else{
            contentView.setText(item.title);
        }
        if(TextUtils.isEmpty(item.buttonTitle)){
            clockView.setText("");
        }else {
            clockView.setText(item.buttonTitle);
        }
    }

    public void setOnUserClockCallback(OnUserClockCallback callback){
        this.clockCallback = callback;
    }

    public interface OnUserClockCallback{
        void onUserClock(PostTagUserClockItem item);
    }
}
