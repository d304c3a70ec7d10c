/*
 * Shows a pregnancy weight history as a pull-to-refresh list, with an empty view and an optional
 * start button. The host pushes records through updateList, which rebuilds the shared item list as
 * alternating divider and record rows and refreshes the adapter. The adapter turns each row into a
 * BMI summary card, a dated weight row or a divider. Refresh pulls, start-button taps and record
 * taps are passed back through OnPgntWeightListListener. The baseTime and hasRight values saved by
 * updateList are read again each time a weight row is bound.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.pregnant.item.PgntWeightItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntWeightRecordListView extends FrameLayout {
    private View emptyView;
    private Button startButton;
    private RefreshableView refreshView;
    private RecyclerListView recyclerView;
    private List<BaseItem> items;
    private WeightRecordAdapter adapter;
    private OnPgntWeightListListener listener;
    /**
     * Start of the pregnancy timeline used to work out the week labels; it is only replaced when
     * updateList gets a non-empty list, so an empty update keeps the old value.
     */
    private long baseTime;
    /**
     * Set by updateList and passed to each weight row as showSuggestion; setHasRight does not
     * change it.
     */
    private boolean hasRight;
    /**
     * A pull-to-refresh only asks the listener to load data; the spinner is stopped later by
     * updateList or clearAllData calling finishRefresh.
     */
    private RefreshableView.RefreshListener refreshListener = new RefreshableView.RefreshListener() {
        @Override
        public void onDoRefresh(RefreshableView view) {
            if (null != listener) {
                listener.onLoadData();
            }
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerHolder holder, int position) {
            if (null == listener) return;
            // Positions are checked against the list because a tap can arrive after the list has
            // been cleared or rebuilt; divider rows are plain BaseItems and fail the instanceof
            // test, so taps on them are ignored.
            if (null == items || items.size() <= position || position < 0)
                return;
            BaseItem item = items.get(position);
            if (null == item) return;
            if (item instanceof PgntWeightItem) {
                listener.onItemClick((PgntWeightItem) item);
            }
        }
    };

    public PgntWeightRecordListView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The adapter is given the same list object that updateList later clears and refills in place,
     * so notifyDataSetChanged is enough to show new rows without handing the adapter a new list.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_weight_list, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        startButton = findViewById(R.id.btn_start);
        refreshView = findViewById(R.id.update_bar);
        // The view starts with the empty placeholder shown and the list hidden, until updateList
        // brings data.
        updateStateViews(true, false);
        refreshView.setRefreshListener(refreshListener);
        recyclerView.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WeightRecordAdapter(recyclerView);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        startButton.setVisibility(GONE);
    }

    /**
     * Only shows or hides the start button and wires its click to listener.onStart; the button
     * stays hidden until this is called with true.
     */
    public void setHasRight(boolean hasRight) {
        if (hasRight) {
            startButton.setVisibility(VISIBLE);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onStart();
                    }
                }
            });
        } else {
            startButton.setVisibility(GONE);
        }
    }

    private void updateStateViews(boolean emptyShow, boolean refreshShow) {
        if (null != emptyView) {
            emptyView.setVisibility(emptyShow ? VISIBLE : GONE);
        }
        if (null != refreshView) {
            refreshView.setVisibility(refreshShow ? VISIBLE : GONE);
        }
    }

    /**
     * Always stops the refresh spinner first, so a pull that returns no data still finishes. With
     * a null or empty list only the empty view is shown and the old rows stay in items.
     */
    public void updateList(List<PregnantWeight> dataList, long baseTime, boolean hasRight) {
        this.hasRight = hasRight;
        refreshView.finishRefresh();
        if (null == dataList || dataList.size() == 0) {
            updateStateViews(true, false);
        } else {
            updateStateViews(false, true);
            this.baseTime = baseTime;
            if (null == items) {
                items = new ArrayList<>();
            }
            items.clear();
            // item type 3: divider, 1: BMI record, 2: weight record
            items.add(new BaseItem(3));
            // Every record row is followed by a divider, after the leading one. For example,
            // records with types 1 and 0 give item types [3, 1, 3, 2, 3]: five rows. Null records
            // are skipped and add no divider. Any type other than 1 becomes a weight row (2).
            for (int i = 0; i < dataList.size(); i++) {
                PregnantWeight item = dataList.get(i);
                if (null == item) {
                    continue;
                }
                if (item.getType() == 1) {
                    PgntWeightItem pgntWeightItem = new PgntWeightItem(1, item);
                    items.add(pgntWeightItem);
                } else {
                    PgntWeightItem pgntWeightItem = new PgntWeightItem(2, item);
                    items.add(pgntWeightItem);
                }
                items.add(new BaseItem(3));
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets to a blank state: clears rows, drops hasRight and stops the spinner. Unlike an empty
     * updateList, it hides both the empty view and the list.
     */
    public void clearAllData() {
        if (null != items && !items.isEmpty()) {
            items.clear();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
        hasRight = false;
        if (null != refreshView) {
            refreshView.finishRefresh();
        }
        updateStateViews(false, false);
    }

    /**
     * Scrolls to the last row, which after updateList is always a trailing divider. It does
     * nothing when there are no rows.
     */
    public void toEnd() {
        if (null == recyclerView) return;

        if (null == items || items.isEmpty()) return;

        recyclerView.scrollToPosition(items.size() - 1);
    }


    class WeightRecordAdapter extends BaseRecyclerAdapter {

        public WeightRecordAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder itemHolder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_bmi_item, parent, false);
                itemHolder = new BmiRecordHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_record_item, parent, false);
                itemHolder = new PregnancyWeekRecordHolder(view);
            } else if (viewType == 3) {
                View v = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                itemHolder = new DividerHolder(v);
            }
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder baseHolder, int position) {
            if (null == items || null == baseHolder) {
                return;
            }
            final BaseItem baseItem = items.get(position);
            if (null == baseItem) return;
            int type = baseItem.itemType;
            if (type == 3) {
                if (baseHolder instanceof DividerHolder) {
                    // Only a divider at position 0, the one updateList adds first, hides its top
                    // line; every later divider shows it.
                    if (position == 0) {
                        ((DividerHolder) baseHolder).topLine.setVisibility(GONE);
                    } else {
                        ((DividerHolder) baseHolder).topLine.setVisibility(VISIBLE);
                    }
                }
            } else if (type == 1) {
                if (baseHolder instanceof BmiRecordHolder) {
                    // The cast relies on updateList building every type 1 and type 2 row as a
                    // PgntWeightItem.
                    PgntWeightItem item = (PgntWeightItem) baseItem;
                    ((BmiRecordHolder) baseHolder).bindBmi(item);
                }
            } else if (type == 2) {
                if (baseHolder instanceof PregnancyWeekRecordHolder) {
                    PgntWeightItem item = (PgntWeightItem) baseItem;
                    ((PregnancyWeekRecordHolder) baseHolder).bindRecord(item, baseTime, hasRight);
                }
            }

        }
    }

    static class DividerHolder extends BaseRecyclerHolder {
        private View topLine;

        public DividerHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
        }
    }

    static class BmiRecordHolder extends BaseRecyclerHolder {

        private MonitorTextView bmiValueView;
        private MonitorTextView adviceView;
        private MonitorTextView heightView;
        private MonitorTextView weightView;

        public BmiRecordHolder(View itemView) {
            super(itemView);
            bmiValueView = itemView.findViewById(R.id.tv_bmi_value);
            adviceView = itemView.findViewById(R.id.tv_advice);
            heightView = itemView.findViewById(R.id.tv_height_value);
            weightView = itemView.findViewById(R.id.tv_weight_value);
        }

        /**
         * Shows BMI with one decimal, for example 21.46 becomes "21.5". A BMI of zero or below,
         * and a height or weight of exactly zero, show the blank placeholder string. The advice
         * text always inserts bmiRange into a format string, even when the BMI is missing.
         */
        public void bindBmi(PgntWeightItem item) {
            if (null == itemView || null == itemView.getContext()) {
                return;
            }
            Context context = itemView.getContext();
            if (item.bmi > 0) {
                bmiValueView.setText(String.format("%.1f", item.bmi));
            } else {
                bmiValueView.setText(context.getString(R.string.growth_blank));
            }
            adviceView.setText(String.format(context.getString(R.string.pgnt_weight_advice_weight_range_ph), item.bmiRange));
            if (item.height == 0) {
                heightView.setText(context.getString(R.string.growth_blank));
            } else {
                String height = ConfigUtils.height2String(item.height);
                heightView.setText(height);
            }

            if (item.weight == 0) {
                weightView.setText(context.getString(R.string.growth_blank));
            } else {
                String weight = ConfigUtils.weight2String(item.weight);
                weightView.setText(weight);
            }
        }
    }

    static class PregnancyWeekRecordHolder extends BaseRecyclerHolder {

        private MonitorTextView timeView;
        private MonitorTextView stateView;
        private MonitorTextView weightValueView;
        private SimpleDateFormat dateFormat;

        public PregnancyWeekRecordHolder(View itemView) {
            super(itemView);
            // The date pattern comes from a string resource and is parsed once for each holder,
            // then reused on every bind.
            dateFormat = new SimpleDateFormat(itemView.getContext().getResources().getString(R.string.data_format_3));
            timeView = itemView.findViewById(R.id.tv_time);
            stateView = itemView.findViewById(R.id.tv_state);
            weightValueView = itemView.findViewById(R.id.tv_weight_value);
        }

        /**
         * Builds the time text as the formatted date, two spaces, then the pregnancy-week label.
         * The week label is left out when there is no record time or baseTime is not positive. The
         * suggestion is shown only when showSuggestion is true and the text is non-empty. Text
         * colours follow riseRate: 1 gives the normal colour, anything else gives the Y1 colour.
         * The colour is set even on a hidden state view.
         */
        public void bindRecord(PgntWeightItem item, long baseTime, boolean showSuggestion) {
            if (null == itemView || null == itemView.getContext()) return;
            Context context = itemView.getContext();
            StringBuilder timeStr = new StringBuilder();
            if (null != item.recordTime) {
                String day = dateFormat.format(item.recordTime);
                timeStr.append(day).append("  ");
            }
            if (null != item.recordTime && baseTime > 0) {
                String pregnancyWeek = formatPregnancyWeek(context, baseTime, item.recordTime);
                timeStr.append(pregnancyWeek);
            }
            timeView.setText(timeStr);
            if (showSuggestion && !TextUtils.isEmpty(item.suggestion)) {
                stateView.setText(item.suggestion);
                stateView.setVisibility(VISIBLE);
            } else {
                stateView.setText("");
                stateView.setVisibility(GONE);
            }
            if (item.riseRate == 1) {
                stateView.setTextColor(context.getResources().getColor(R.color.growthlist_text_normal_color));
                weightValueView.setTextColor(context.getResources().getColor(R.color.growthlist_text_normal_color));
            } else {
                stateView.setTextColor(context.getResources().getColor(R.color.text_Y1));
                weightValueView.setTextColor(context.getResources().getColor(R.color.text_Y1));
            }
            if (item.weight == 0) {
                weightValueView.setText(context.getString(R.string.growth_blank));
            } else {
                String weight = ConfigUtils.weight2String(item.weight);
                weightValueView.setText(weight);
            }
        }

        protected String formatPregnancyWeek(Context context, long baseTime, Date targetDate) {
            int idx = ParentDateUtils.calculatePregIndex(baseTime, targetDate, ConfigDateUtils.getBeforeDays(baseTime));
            // The index from calculatePregIndex is shifted by one minus getBeforeDays(baseTime) to
            // give a day count, where 1 is the first day.
            idx = idx + 1 - ConfigDateUtils.getBeforeDays(baseTime);
            String content;
            // Day counts of zero or below, or over 42 * 7 = 294, show the due-time text.
            // Otherwise, 10 gives week 1 and day 3 with format21, 14 gives week 2 and day 0 with
            // format20, and 5 gives week 0, so format9 is used with the day alone.
            if ((idx <= 0) || (idx > 42 * 7)) {
                content = context.getResources().getString(R.string.str_baby_due_time);
            } else {
                int week = idx / 7;
                int day = idx % 7;
                if (week > 0) {
                    if (day == 0) {
                        content = context.getResources().getString(R.string.str_pgnt_format20, week);
                    } else {
                        content = context.getResources().getString(R.string.str_pgnt_format21, week, day);
                    }
                } else {
                    content = context.getResources().getString(R.string.str_pgnt_format9, day);
                }
            }
            return content;
        }
    }

    /**
     * onLoadData is raised by a pull-to-refresh, onStart by the start button, and onItemClick by a
     * tap on a BMI or weight row.
     */
    public interface OnPgntWeightListListener {
        void onLoadData();

        void onStart();

        void onItemClick(PgntWeightItem item);
    }

    public void setPgntWeightListener(OnPgntWeightListListener onPgntWeightListener) {
        this.listener = onPgntWeightListener;
    }
}
