/*
 * Builds the rows of the message list in code, without layout files. The header row wraps whatever
 * tip view the subclass returns in a full-width frame. Every other view type gets a RecordHolder,
 * which is filled only when the item at that position is an IMRecordItem. Each attach to the
 * window, and each resume, goes to the base adapter's view logging.
 */
package com.dw.btime.fragment.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.view.IMRecordItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter of the message tab: item type 0 is the header that holds the tip view (disconnect and
 * notification bars) the subclass inflates; item types 1 (chat records) and 2 (message groups)
 * are IMRecordItem rows showing title, unread count, description and time.
 */
public abstract class MsgAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_HEAD = 0;
    /**
     * Only type 0 is checked when holders are made, so types 1 and 2 (and any other non-zero type)
     * share the one RecordHolder layout.
     */
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_GROUP = 2;

    protected final Fragment fragment;
    protected final String pageName;

    public MsgAdapter(RecyclerView recyclerView, Fragment fragment, String pageName) {
        super(recyclerView);
        this.fragment = fragment;
        this.pageName = pageName;
    }

    /**
     * The view shown in the header row. Called once, when the header holder is made.
     */
    public abstract View getTipView();

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // The frame keeps the header row valid when getTipView returns null: with no child it
            // still gives a holder, just an empty row.
            FrameLayout head = new FrameLayout(parent.getContext());
            head.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View tip = getTipView();
            if (tip != null) {
                head.addView(tip);
            }
            return new BaseRecyclerHolder(head);
        }
        return new RecordHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem item = getItem(position);
        // A header holder, or a record holder whose item is not an IMRecordItem, is left with
        // whatever it showed before.
        if (holder instanceof RecordHolder && item instanceof IMRecordItem) {
            ((RecordHolder) holder).setInfo((IMRecordItem) item);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so a row scrolled off and back on screen is logged again.
        addViewLog(holder);
    }

    /**
     * Logs the rows on screen again when the page comes back.
     */
    public void resume() {
        resumeViewLog();
    }

    private static class RecordHolder extends BaseRecyclerHolder {
        private final TextView titleTv;
        private final TextView desTv;
        private final TextView timeTv;
        private final TextView countTv;
        /**
         * Month-day hour:minute in the device locale, e.g. "03-07 09:05"; the year is never shown.
         * Each holder has its own formatter.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        RecordHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12dp in pixels, e.g. 24 px at density 2. Half of it (12 px there) spaces the unread
            // badge.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            root.setPadding(pad, pad, pad, pad);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            titleTv = new TextView(context);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleTv.setSingleLine(true);
            timeTv = new TextView(context);
            timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeTv.setGravity(Gravity.END);
            countTv = new TextView(context);
            countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            countTv.setTextColor(0xffffffff);
            countTv.setBackgroundColor(0xfff25a4d);
            countTv.setPadding(pad / 2, 0, pad / 2, 0);
            // Zero width with weight 1 gives the title all leftover width, so the badge and the
            // time keep their natural width at the right end.
            top.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            countParams.setMargins(pad / 2, 0, pad / 2, 0); // apart from the title and the time
            top.addView(countTv, countParams);
            top.addView(timeTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            desTv = new TextView(context);
            desTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            desTv.setSingleLine(true);
            desTv.setEllipsize(TextUtils.TruncateAt.END);
            root.addView(top);
            root.addView(desTv);
        }

        void setInfo(IMRecordItem item) {
            // Stored on the holder at bind time, so the logging done on attach uses the info of
            // the item this row now shows.
            logTrackInfo = item.logTrackInfoV2;
            // a room without a name reads the default room title with its member count ("Group chat(3)")
            titleTv.setText(item.subType == 1 && TextUtils.isEmpty(item.title)
                    ? IMUtils.generateRoomTitle(titleTv.getContext(), null, item.size) : item.title == null ? "" : item.title);
            desTv.setText(item.des == null ? "" : item.des);
            // A time of 0 or less counts as unknown and clears the field instead of formatting the
            // epoch.
            timeTv.setText(item.updateTime > 0 ? timeFormat.format(new Date(item.updateTime)) : "");
            // Zero or negative unread hides the badge with GONE, so it takes no space and the
            // weighted title widens over its slot; unread 5 shows "5".
            countTv.setText(item.unread > 0 ? String.valueOf(item.unread) : "");
            countTv.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
