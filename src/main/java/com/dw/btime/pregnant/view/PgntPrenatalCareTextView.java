/*
 * Lists a record's index rows (name, value, suffix) inside a container, with a toggle that
 * switches between the first three rows and the full list. init stores the record id and expanded
 * flag, then rebuilds the rows; lists of three or fewer are always shown whole and the toggle is
 * hidden. A toggle click rebuilds the rows, notifies OnPgntCheckListener.onTextExpand with the
 * record id, and on expanding also tells the toggle listener the row index. The toggle and
 * container are found in onFinishInflate, so rows can only be built once the view has been
 * inflated from its layout.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnPgntCheckListener;

import java.util.List;

public class PgntPrenatalCareTextView extends RelativeLayout {

    private Context context;
    private List<PrenatalCareIndex> indexList;
    private TextView operView;
    private LinearLayout container;
    /**
     * Current expanded state; it starts from init and is flipped after each toggle click.
     */
    private boolean expanded;
    private PgntPrenatalCareImgView.OnToggleListener toggleListener;
    private int itemIndex;
    private long itemId;
    private OnPgntCheckListener checkListener;

    public PgntPrenatalCareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A failed lookup is only printed, which leaves operView or container null for the later
        // methods.
        try {
            operView = (TextView) findViewById(R.id.oper_tv);
            operView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch reads the state from before this click; the toggle listener hears
                    // only about expansion, with the row index set by setIndex.
                    if (expanded) {
                        collapseToPreview(true);
                    } else {
                        expandAll(true);
                        if (toggleListener != null) {
                            toggleListener.onToggle(itemIndex);
                        }
                    }
                    // Flipped only after the rows are rebuilt, so the next click takes the
                    // opposite branch.
                    expanded = !expanded;
                }
            });
            container = (LinearLayout) findViewById(R.id.viewgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPgntCheckListener(OnPgntCheckListener listener) {
        this.checkListener = listener;
    }

    public void setListener(PgntPrenatalCareImgView.OnToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setIndex(int index) {
        this.itemIndex = index;
    }

    /**
     * itemId and the expanded flag are stored even when values is null, although setIndexes then
     * leaves the existing rows untouched.
     */
    public void init(List<PrenatalCareIndex> values, long id, boolean isExpanded) {
        this.itemId = id;
        this.expanded = isExpanded;
        setIndexes(values, isExpanded);
    }

    /**
     * A null index yields null, which every caller skips; each row except the first gets the
     * dimension resource as its top margin, and when suffix is empty the first entry of the suffix
     * list is used instead.
     */
    private View createIndexView(PrenatalCareIndex index, boolean showDivider) {
        LinearLayout.LayoutParams layoutParams;
        View retView = null;
        if (index != null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_chek_text_zhibiao);
            layoutParams.topMargin = showDivider ? margin : 0;
            retView = LayoutInflater.from(context).inflate(R.layout.pgnt_index_item_text, null);
            TextView nameView = (TextView) retView.findViewById(R.id.key_tv);
            TextView valueView = (TextView) retView.findViewById(R.id.value_tv);
            TextView suffixView = (TextView) retView.findViewById(R.id.suffix_tv);
            String name = index.getName();
            String value = index.getValue();
            String suffix = index.getSuffix();
            List<String> suffixList = index.getSuffixList();
            if (TextUtils.isEmpty(suffix) && suffixList != null && !suffixList.isEmpty()) {
                suffix = suffixList.get(0);
            }
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
            if (!TextUtils.isEmpty(value)) {
                valueView.setText(value);
            }
            if (!TextUtils.isEmpty(suffix)) {
                suffixView.setText(suffix);
            }
            retView.setLayoutParams(layoutParams);
        }
        return retView;
    }

    /**
     * Expanded shows the up arrow with the close text, collapsed shows the down arrow with the
     * open text; the arrow is placed to the right of the text.
     */
    private void setOperState(boolean expand) {
        if (operView != null) {
            Drawable drawable;
            if (expand) {
                drawable = getResources().getDrawable(R.drawable.ic_pt_pgnt_check_list_arrow_up);
                operView.setText(R.string.str_pgnt_close);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_pt_pgnt_check_list_arrow_down);
                operView.setText(R.string.str_pgnt_open);
            }
            if (drawable != null) {
                operView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }

    /**
     * sendEvent is false when state is restored from init, so onTextExpand reports only user
     * clicks.
     */
    private void expandAll(boolean sendEvent) {
        if (indexList == null)
            return;
        if (container != null) {
            container.removeAllViews();
        }
        for (int index = 0; index < indexList.size(); index++) {
            PrenatalCareIndex item = indexList.get(index);
            boolean showDivider = index != 0;
            View child = createIndexView(item, showDivider);
            if (child != null) {
                container.addView(child);
            }
        }
        setOperState(true);
        if (sendEvent) {
            if (checkListener != null) {
                checkListener.onTextExpand(true, itemId);
            }
        }
    }

    /**
     * Shows at most three rows: 5 indexes give rows 0 to 2, while 2 indexes give both.
     */
    private void collapseToPreview(boolean sendEvent) {
        if (indexList == null || indexList.isEmpty())
            return;
        if (container != null) {
            container.removeAllViews();
        }
        final int defaultMinSize = 3;
        int length = Math.min(indexList.size(), defaultMinSize);
        for (int index = 0; index < length; index++) {
            PrenatalCareIndex item = indexList.get(index);
            boolean showDivider = index != 0;
            View child = createIndexView(item, showDivider);
            if (child != null) {
                container.addView(child);
            }
        }
        setOperState(false);
        if (sendEvent) {
            if (checkListener != null) {
                checkListener.onTextExpand(false, itemId);
            }
        }
    }

    /**
     * With 3 values all rows are shown, the toggle is hidden and set to its expanded look; with 4
     * values and expand false only 3 rows are shown and the toggle shows the open text.
     */
    private void setIndexes(List<PrenatalCareIndex> values, boolean expand) {
        if (values == null)
            return;
        final int defaultMinSize = 3;
        this.indexList = values;
        if (values.size() <= defaultMinSize) {
            if (container != null) {
                container.removeAllViews();
            }
            for (int index = 0; index < values.size(); index++) {
                PrenatalCareIndex item = values.get(index);
                boolean showDivider = index != 0;
                View child = createIndexView(item, showDivider);
                if (child != null) {
                    container.addView(child);
                }
            }
            operView.setVisibility(GONE);
            setOperState(true);
            return;
        }
        if (expand) {
            expandAll(false);
        } else {
            collapseToPreview(false);
        }
        operView.setVisibility(VISIBLE);
    }


}
