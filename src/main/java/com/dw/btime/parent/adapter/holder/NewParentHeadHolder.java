/*
 * Binds the header row of the new-parent list from a NewParentHeadItem: a greeting, an optional
 * notice time and one description line. A custom item shows the notice view and limits the
 * greeting's width. Otherwise the notice is hidden and the width limit removed.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentHeadItem;

public class NewParentHeadHolder extends BaseRecyclerHolder {
    private MonitorTextView nickView;
    private TextView noticeView;
    private MonitorTextView desView;
    public NewParentHeadHolder(View itemView) {
        super(itemView);

        nickView = (MonitorTextView) findViewById(R.id.baby_nick_tv);
        noticeView = (TextView) findViewById(R.id.notice_tv);
        desView = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public void setInfo(NewParentHeadItem headItem) {
        if (headItem.custom) {
            noticeView.setVisibility(View.VISIBLE);
            // A font scale of 1.3 or more narrows the greeting's limit from 200dp to 180dp.
            boolean largeFont = UIFrameMgr.getInstance().getLargeFontScale() >= 1.3F;
            if (largeFont) {
                nickView.setMaxWidth(BTScreenUtils.dp2px(getContext(), 180));
            } else {
                nickView.setMaxWidth(BTScreenUtils.dp2px(getContext(), 200));
            }
            if (!TextUtils.isEmpty(headItem.time)) {
                noticeView.setText(headItem.time);
            } else {
                noticeView.setText("");
            }
        } else {
            noticeView.setVisibility(View.GONE);
            // Integer.MAX_VALUE clears any width limit left on the greeting by an earlier custom
            // bind.
            nickView.setMaxWidth(Integer.MAX_VALUE);
        }

        if (!TextUtils.isEmpty(headItem.greetings)) {
            nickView.setBTText(headItem.greetings);
        } else {
            nickView.setText("");
        }

        // forceContent takes priority over taskContent, which takes priority over content; when
        // all three are empty the description is cleared.
        if (!TextUtils.isEmpty(headItem.forceContent)) {
            desView.setBTText(headItem.forceContent);
        } else if (!TextUtils.isEmpty(headItem.taskContent)) {
            desView.setBTText(headItem.taskContent);
        } else if (!TextUtils.isEmpty(headItem.content)) {
            desView.setBTText(headItem.content);
        } else {
            desView.setText("");
        }

    }

}
