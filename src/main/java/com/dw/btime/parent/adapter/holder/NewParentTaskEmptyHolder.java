/*
 * Fills an empty-state row from a NewParentTaskEmptyItem, choosing a message and an icon from the
 * item's fields.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentTaskEmptyItem;

public class NewParentTaskEmptyHolder extends BaseRecyclerHolder {
    private ImageView iconView;
    private TextView emptyText;

    public NewParentTaskEmptyHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_empty);
        emptyText = itemView.findViewById(R.id.tv_empty);
    }

    public void setInfo(NewParentTaskEmptyItem item) {
        if (item == null) {
            return;
        }
        // Text from the item takes priority; only when it is null or empty does showError choose
        // between the error string and the empty-task string.
        if (TextUtils.isEmpty(item.content)) {
            if (item.showError) {
                emptyText.setText(getResources().getString(R.string.str_parenting_task_error));
            } else {
                emptyText.setText(getResources().getString(R.string.str_pt_task_empty));
            }
        } else {
            emptyText.setText(item.content);
        }
        // Status 1 shows the lock icon; any other value, including 0, shows the rest icon.
        if (item.status == 1) {
            iconView.setImageResource(R.drawable.ic_task_lock);
        } else {
            iconView.setImageResource(R.drawable.ic_task_rest);
        }
    }
}
