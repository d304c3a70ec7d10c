/*
 * Inflates the empty-list layout into this LinearLayout. Through setInfo, it shows the empty-state
 * text that fits the message type and whether the received/submitted list or the pending list is
 * shown.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;

public class ReceivedEmptyView extends LinearLayout {
    private MonitorTextView emptyView;
    /**
     * Kept so that setInfo can look up string resources.
     */
    private Context context;

    public ReceivedEmptyView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lit_class_notice_received_empty, this, true);
        emptyView = (MonitorTextView)view.findViewById(R.id.tv_empty);
    }

    /**
     * When isNoticeAct is true, this picks the received or submitted text; when false, the
     * unreceived or unsubmitted one. Any msgType other than 4 or 7 leaves the current text
     * unchanged.
     */
    public void setInfo(boolean isNoticeAct, int msgType) {
        // 4: notice, 7: homework
        if(msgType == 4){
            if(isNoticeAct){
                emptyView.setBTText(context.getResources().getString(R.string.str_notice_received_empty));
            } else {
                emptyView.setBTText(context.getResources().getString(R.string.str_notice_unreceived_empty));
            }
        } else if(msgType == 7){
            if(isNoticeAct){
                emptyView.setBTText(context.getResources().getString(R.string.str_work_submited_empty));
            } else {
                emptyView.setBTText(context.getResources().getString(R.string.str_work_unsubmited_empty));

            }
        }

    }
}
