/*
 * Binds a calendar day summary row. setInfo builds one header string from the date, the baby's
 * nickname and age, and the item's babyInfo text. It then rebuilds the summary list by inflating
 * one child row per ActionSummary into summaryLayout. createSummaryView is the only producer of
 * those child rows: it labels each row by action code, sets its summary text, and gives the first
 * row a 12dp top margin.
 */
package com.dw.btime.parent.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.parenting.ActionSummary;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentRecordCalendarSummaryItem;

import java.util.Calendar;

public class ParentRecordCalendarSummaryHolder
        extends BaseRecyclerHolder {
    private TextView dateView;
    private LinearLayout summaryLayout;

    public ParentRecordCalendarSummaryHolder(View view) {
        super(view);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        summaryLayout = (LinearLayout) view.findViewById(R.id.ll_summary);
    }

    /**
     * A null item returns immediately and leaves both the header and the previous summary rows in
     * place.
     */
    public void setInfo(ParentRecordCalendarSummaryItem item) {
        if (item == null) {
            return;
        }

        // The parts are joined in a fixed order with no separators except two spaces after the
        // date: date, nickname, age, then babyInfo. Any part that is missing is simply skipped.
        StringBuilder builder = new StringBuilder();
        if (item.date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(item.date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so 1 is added. For example, 5 March gives month index
            // 2, which becomes "03", and day "05".
            int month = calendar.get(Calendar.MONTH) + 1;
            String monthString = String.format("%02d", month);
            String dayString = String.format("%02d", day);
            String timeString = getContext().getResources().getString(R.string.str_record_calender_time_format, monthString, dayString);
            builder.append(timeString);
            builder.append("  ");
        }
        if (item.babyData != null) {
            if (!TextUtils.isEmpty(item.babyData.getNickName())) {
                builder.append(item.babyData.getNickName());
            }

            if (item.babyData.getBirthday() != null) {
                // The age is measured against item.date, and R.plurals.str_record_time_days is
                // passed for the day-count wording.
                builder.append(ConfigDateUtils.getBabyAge(getContext(), item.babyData.getBirthday(), item.date, R.plurals.str_record_time_days));
            }
        }
        if (!TextUtils.isEmpty(item.babyInfo)) {
            builder.append(item.babyInfo);
        }

        // If every part was missing, the header is cleared rather than left showing an earlier
        // item's text.
        String babyInfo = builder.toString();
        if (TextUtils.isEmpty(babyInfo)) {
            dateView.setText("");
        } else {
            dateView.setText(babyInfo);
        }

        // Old child rows are removed before adding new ones. Without this, each rebind would
        // append another full set of summary rows.
        summaryLayout.removeAllViews();
        if (item.summaries != null) {
            boolean firstOne = false;
            int index = 0;
            if (item.summaries != null && !item.summaries.isEmpty()) {
                for (index = 0; index < item.summaries.size(); index++) {
                    // Only index 0 is flagged as first, so only the top child row gets the extra
                    // margin.
                    firstOne = index == 0;
                    summaryLayout.addView(createSummaryView(getContext(), firstOne, item.summaries.get(index)));
                }
            }
        }
    }

    /**
     * Returns null when the context or the summary is null. Otherwise it returns a newly inflated
     * row that is not yet attached to any parent.
     */
    private View createSummaryView(Context context, boolean isFirst, ActionSummary summary) {
        if (context == null || summary == null) {
            return null;
        }

        // The row is inflated with no parent. The margin change below therefore edits the inner
        // ll_summary view's params, which are read when the row is measured after addView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_parent_record_calendar_summary, null);
        LinearLayout summaryLayout = (LinearLayout) view.findViewById(R.id.ll_summary);
        TextView actionView = (TextView) view.findViewById(R.id.tv_action);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);

        // The 12dp top margin is converted to pixels for the current screen and applies only to
        // the first row.
        if (isFirst) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) summaryLayout.getLayoutParams();
            lp.topMargin = BTScreenUtils.dp2px(context, 12);
        }

        // A null action code skips the switch entirely, so tv_action keeps whatever text the
        // inflated layout gives it.
        if (summary.getAction() != null) {
            //0:奶 1:换尿布 2:睡眠 3:辅食
            switch (summary.getAction()) {
                case 0:
                    actionView.setText(R.string.str_record_add_nurse);
                    break;
                case 1:
                    actionView.setText(R.string.str_record_add_diaper);
                    break;
                case 2:
                    actionView.setText(R.string.str_record_add_sleep);
                    break;
                case 3:
                    actionView.setText(R.string.str_record_add_supplementary_food);
                    break;
                default:
                    actionView.setText("");
                    break;
            }
        }

        // Null and empty summaries both produce an empty content label.
        if (!TextUtils.isEmpty(summary.getSummary())) {
            contentView.setText(summary.getSummary());
        } else {
            contentView.setText("");
        }

        return view;
    }
}
