/*
 * Shows a horizontal strip of day cells inside one list row and turns taps and scrolling into
 * requests on a CalendarListener. The holder owns one list of day items, and its inner adapter
 * reads that same list, so new days appear by clearing and refilling the list and then notifying.
 * setInfo fills the strip once per NewParentTaskCalendarItem and scrolls to the selected day.
 * Tapping a day moves the selection to it and asks the listener for that day's plan. Attaching a
 * cell asks for calendar data for the day 30 cells earlier, and CalendarDayHolder sizes each cell
 * to a seventh of the screen width.
 */
package com.dw.btime.parent.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentTaskCalendarItem;
import com.dw.btime.parent.item.NewParentTaskCalendarSubItem;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NewParentTaskCalendarHolder extends BaseRecyclerHolder {
    private RecyclerListView recyclerView;
    private CalendarAdapter calendarAdapter;
    /**
     * The same list instance is handed to the adapter in the constructor and is only cleared and
     * refilled in place, never replaced, so the adapter and this holder always see the same days.
     */
    private List<BaseItem> calendarItems;
    private LinearLayoutManager layoutManager;

    /**
     * Stays null until setCalendarListener is called; every callback site checks it, so taps and
     * attaches before then only update the strip itself.
     */
    private CalendarListener listener;

    /**
     * The click listener is installed before calendarItems and the adapter are created, which
     * works because it reads them only when a tap arrives, by then both are assigned below.
     */
    public NewParentTaskCalendarHolder(View view) {
        super(view);
        recyclerView = view.findViewById(R.id.rv_content);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // LinearSnapHelper settles a scroll or fling so that one cell lines up with the strip's
        // centre.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the notifyItemChanged calls made on a tap redraw the old and new
        // selection at once instead of cross-fading them.
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // A position outside calendarItems, including -1, makes the tap do nothing.
                if (calendarItems != null && position >= 0 && position < calendarItems.size()) {
                    BaseItem baseItem = calendarItems.get(position);
                    if (baseItem instanceof NewParentTaskCalendarSubItem) {
                        final NewParentTaskCalendarSubItem item = (NewParentTaskCalendarSubItem) baseItem;
                        // Clears every selected day first, so after the tap only the tapped day is
                        // selected; each cleared cell is redrawn at the index found by indexOf. If
                        // the tapped day was already selected, it is cleared here, set again
                        // below, and the listener still fires.
                        for (BaseItem baseItem1 : calendarItems) {
                            if (baseItem1 instanceof NewParentTaskCalendarSubItem) {
                                NewParentTaskCalendarSubItem cur = (NewParentTaskCalendarSubItem) baseItem1;
                                if (cur.isSelected) {
                                    cur.setIsSelected(false);
                                    if (calendarAdapter != null) {
                                        calendarAdapter.notifyItemChanged(calendarItems.indexOf(baseItem1));
                                    }
                                }
                            }
                        }
                        // The tapped cell is redrawn only after the loop, so it is bound with its
                        // new selected state.
                        item.setIsSelected(true);
                        if (calendarAdapter != null) {
                            calendarAdapter.notifyItemChanged(position);
                        }
                        if (listener != null) {
                            // Passes the tapped day's time value to the listener as the start of
                            // the plan to load.
                            listener.onLoadPlan(item.time);
                        }
                    }
                }
            }
        });
        calendarItems = new ArrayList<>();
        calendarAdapter = new CalendarAdapter(recyclerView);
        calendarAdapter.setItems(calendarItems);
        recyclerView.setAdapter(calendarAdapter);
    }

    /**
     * Fills the strip only the first time a given item object is bound. hasInit lives on the item
     * rather than the holder, so rebinding the same item skips the refill and keeps the current
     * scroll and selection. A null or empty day list leaves hasInit false and the strip unchanged.
     */
    public void setInfo(NewParentTaskCalendarItem item) {
        if (item == null) {
            return;
        }
        if (item.calendarSubItems == null || item.calendarSubItems.isEmpty() || item.hasInit) {
            return;
        }
        item.hasInit = true;
        if (calendarItems != null) {
            calendarItems.clear();
            // The day objects are added by reference, so selection changes made on a tap are
            // written to the item's own sub-items and survive a rebind.
            calendarItems.addAll(item.calendarSubItems);
        }
        if (calendarAdapter != null) {
            calendarAdapter.notifyDataSetChanged();
        }
        if (calendarItems == null || calendarItems.isEmpty()) {
            return;
        }
        // Each selected day triggers a scroll, so if more than one is selected, the last in list
        // order decides where the strip ends up.
        for (BaseItem baseItem : calendarItems) {
            if (baseItem instanceof NewParentTaskCalendarSubItem) {
                NewParentTaskCalendarSubItem temp = (NewParentTaskCalendarSubItem) baseItem;
                if (temp.isSelected) {
                    // keep a few days before the selected one visible
                    int firstIndex = calendarItems.indexOf(baseItem);
                    // Puts the selected day near the left edge with up to three days before it. A
                    // selection at index 10 scrolls index 7 to the start, while any index from 0
                    // to 3 is used unchanged.
                    if (firstIndex > 3) {
                        firstIndex = firstIndex - 3;
                    }
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(firstIndex, 0);
                    }
                }
            }
        }
    }

    /**
     * Redraws all cells from the shared day objects, picking up any flags changed on them since
     * they were bound; it does not scroll.
     */
    public void notifyCalendar() {
        if (calendarAdapter != null) {
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws all cells and then repeats setInfo's scroll, placing index minus three, or the index
     * itself when it is 3 or less, at the left edge. It reads the layout manager from the
     * RecyclerView rather than the field, and does nothing at all while calendarAdapter is null.
     */
    public void scrollToCenter() {
        if (calendarAdapter != null) {
            calendarAdapter.notifyDataSetChanged();
            if (calendarItems == null || calendarItems.isEmpty()) {
                return;
            }
            for (BaseItem baseItem : calendarItems) {
                if (baseItem instanceof NewParentTaskCalendarSubItem) {
                    NewParentTaskCalendarSubItem temp = (NewParentTaskCalendarSubItem) baseItem;
                    if (temp.isSelected) {
                        int firstIndex = calendarItems.indexOf(baseItem);
                        if (firstIndex > 3) {
                            firstIndex = firstIndex - 3;
                        }
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (linearLayoutManager != null) {
                            linearLayoutManager.scrollToPositionWithOffset(firstIndex, 0);
                        }
                    }
                }
            }
        }
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so it can reach the holder's context and listener; its items are set to
     * calendarItems in the holder's constructor.
     */
    class CalendarAdapter extends BaseRecyclerAdapter {

        public CalendarAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the root gets RecyclerView layout
            // params, which bindItem later casts and resizes.
            View view = LayoutInflater.from(NewParentTaskCalendarHolder.this.getContext()).inflate(R.layout.parenting_task_sub_item_calendar_item, parent, false);
            return new CalendarDayHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            BaseItem baseItem = items.get(position);
            if (baseItem instanceof NewParentTaskCalendarSubItem && holder instanceof CalendarDayHolder) {
                ((CalendarDayHolder) holder).bindItem((NewParentTaskCalendarSubItem) baseItem);
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // getAdapterPosition gives -1 for a holder with no position, and that also fails the
            // 30 check below.
            int position = holder.getAdapterPosition();
            // request calendar data for the day 30 positions back if it has not been checked yet
            if (position >= 30) {
                // Looks 30 cells back: a cell attached at position 45 checks the day at index 15.
                // Nothing here sets hasCheckPlan, so the request is made on every such attach
                // while that day's flag stays false.
                BaseItem baseItem = items.get(position - 30);
                if (baseItem instanceof NewParentTaskCalendarSubItem) {
                    NewParentTaskCalendarSubItem item = (NewParentTaskCalendarSubItem) baseItem;
                    if (!item.hasCheckPlan && listener != null) {
                        listener.onLoadCalendar(item.time);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    /**
     * Both callbacks receive a day's time value from a NewParentTaskCalendarSubItem:
     * onLoadCalendar comes from cell attachment and onLoadPlan from a tap.
     */
    public interface CalendarListener {
        void onLoadCalendar(long startTime);

        void onLoadPlan(long startTime);
    }

    /**
     * Binds one day cell; screenWidth is read once, when the holder is created, and reused for
     * every bind.
     */
    class CalendarDayHolder extends BaseRecyclerHolder {
        private MonitorTextView weekText;
        private MonitorTextView dateText;
        private View dateBackground;
        private ImageView doneIcon;
        private int screenWidth;

        public CalendarDayHolder(View itemView) {
            super(itemView);
            weekText = itemView.findViewById(R.id.tv_week);
            dateText = itemView.findViewById(R.id.tv_date);
            doneIcon = itemView.findViewById(R.id.iv_done);
            dateBackground = itemView.findViewById(R.id.view_date_bg);
            screenWidth = BTScreenUtils.getScreenWidth(itemView.getContext());
        }

        public void bindItem(NewParentTaskCalendarSubItem item) {
            if (item == null) {
                return;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Integer division fits seven cells per screen: on a 1080-pixel screen each cell is
            // 154 pixels, and seven cells cover 1078 pixels.
            params.width = screenWidth / 7;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);

            String week;
            // Today shows a fixed label in place of its weekday name.
            if (item.isToday) {
                week = getContext().getResources().getString(R.string.str_today1);
            } else {
                week = ConfigCommonUtils.toLocalWeekTask(getContext(), item.week);
            }
            weekText.setText(week);
            weekText.setTextColor(getResources().getColor(R.color.text_normal));

            // The first day of a month shows a month label instead of the number 1.
            if (item.day == 1) {
                String month = getContext().getResources().getString(R.string.str_parenting_task_month, item.month);
                dateText.setText(month);
            } else {
                dateText.setText(String.valueOf(item.day));
            }

            // A selected day gets white text on the same background shape whether or not it is
            // today. When unselected, the background is hidden: today uses its own text colour,
            // and other days use one colour if hasTask is set and another if not.
            if (item.isToday) {
                if (item.isSelected) {
                    dateText.setTextColor(getResources().getColor(R.color.text_white));
                    dateBackground.setBackgroundResource(R.drawable.shape_parenting_task_calendar_today);
                    IdeaViewUtils.setViewVisible(dateBackground);
                } else {
                    IdeaViewUtils.setViewGone(dateBackground);
                    dateText.setTextColor(getResources().getColor(R.color.text_Y1));
                }
            } else {
                if (item.isSelected) {
                    dateText.setTextColor(getResources().getColor(R.color.text_white));
                    dateBackground.setBackgroundResource(R.drawable.shape_parenting_task_calendar_today);
                    IdeaViewUtils.setViewVisible(dateBackground);
                } else {
                    IdeaViewUtils.setViewGone(dateBackground);

                    if (item.hasTask) {
                        dateText.setTextColor(getResources().getColor(R.color.text_desc));
                    } else {
                        dateText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                    }
                }
            }

            // The done icon follows isDone alone, independent of selection and of today.
            if (item.isDone) {
                IdeaViewUtils.setViewVisible(doneIcon);
            } else {
                IdeaViewUtils.setViewGone(doneIcon);
            }
        }
    }
}
