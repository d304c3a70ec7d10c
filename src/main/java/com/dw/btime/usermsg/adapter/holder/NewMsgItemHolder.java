/*
 * Header row that holds a single title. The constructor inflates the layout and caches the title
 * view, and setInfo fills that view from a TitleItem each time the row is bound.
 */
package com.dw.btime.usermsg.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.usermsg.InterActionMsgBaseActivity;

public class NewMsgItemHolder extends BaseRecyclerHolder {
    private MonitorTextView titleView;
    public NewMsgItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_msg_new_item_view, parent, false));
        titleView = itemView.findViewById(R.id.title_tv);
    }

    public void setInfo(BaseItem baseItem) {
        // Items of any other type leave the title untouched, so a recycled row keeps its previous
        // text.
        if (baseItem instanceof InterActionMsgBaseActivity.TitleItem) {
            InterActionMsgBaseActivity.TitleItem titleItem = (InterActionMsgBaseActivity.TitleItem) baseItem;
            if (!TextUtils.isEmpty(titleItem.title)) {
                titleView.setText(titleItem.title);
            } else {
                // Clearing on a null or empty title keeps a reused row from showing an earlier
                // title.
                titleView.setText("");
            }
        }
    }
}
