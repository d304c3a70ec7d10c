/*
 * Binds a prompt row that has a message and a button. The constructor caches both text views.
 * setInfo fills the message through BTViewUtils and sets the button title, falling back to a fixed
 * string.
 */
package com.dw.btime.usermsg.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.usermsg.view.BabyDynamicHurryItem;
import com.dw.btime.util.BTViewUtils;

public class DynamicNotificationHurryHolder extends BaseRecyclerHolder {
    private TextView contentView;
    private TextView btnView;
    public DynamicNotificationHurryHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.dynamic_notification_hurry_content);
        btnView = itemView.findViewById(R.id.dynamic_notification_hurry_btn);
    }

    public void setInfo(BabyDynamicHurryItem item) {
        // A null item leaves both views with their previous text.
        if (item == null) {
            return;
        }
        BTViewUtils.setTextView(contentView, item.content);
        if (!TextUtils.isEmpty(item.btnTitle)) {
            btnView.setText(item.btnTitle);
        } else {
            // A null or empty btnTitle shows the str_timeline_help string instead.
            btnView.setText(R.string.str_timeline_help);
        }
    }

}
