/*
 * Shows one row of a milestone timeline. onFinishInflate caches the child views, and setInfo maps
 * a MileStoneItem's strings and its first/last flags onto those views' text, images, visibility,
 * background and padding. Each call to setInfo sets every cached view again, so nothing from an
 * earlier item carries over when the same view is bound twice. setInfo must run after
 * onFinishInflate, because it uses the cached views without checking for null.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.MileStoneItem;

public class MileStoneItemView extends RelativeLayout {
    private ImageView evaluationDot;
    private TextView birthTextView;
    private TextView titleTextView;
    private TextView desTextView;
    private Space topSpace;
    private Space lineSpace;
    private ImageView topLine;
    private ImageView bottomLine;
    private ImageView arrowImageView;
    private View contentView;
    private MonitorTextView abilityCountView;

    public MileStoneItemView(Context context) {
        super(context);
    }

    public MileStoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MileStoneItemView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up the children by id from the inflated layout. Each cast assumes that id has that
        // widget type in the layout.
        super.onFinishInflate();
        evaluationDot = (ImageView) findViewById(R.id.evaluation_dot);
        birthTextView = (TextView) findViewById(R.id.birth_tv);
        titleTextView = (TextView) findViewById(R.id.milestone_title_tv);
        desTextView = (TextView) findViewById(R.id.milestone_des_tv);
        topSpace = (Space) findViewById(R.id.top_space_help);
        lineSpace = (Space) findViewById(R.id.line_space_help);
        topLine = (ImageView) findViewById(R.id.top_line);
        bottomLine = (ImageView) findViewById(R.id.buttom_line);
        abilityCountView = (MonitorTextView) findViewById(R.id.ablity_count);
        arrowImageView = (ImageView) findViewById(R.id.arrow_iv);
        contentView = findViewById(R.id.milestone_content_view);
    }

    /**
     * A null item returns at once and leaves the previous binding on screen. Otherwise each text
     * view is shown only when its string is non-empty, and is cleared and set to GONE when it is
     * empty.
     */
    public void setInfo(MileStoneItem mileStoneItem) {
        if (mileStoneItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(mileStoneItem.detail)) {
            desTextView.setText(mileStoneItem.detail);
            desTextView.setVisibility(View.VISIBLE);
        } else {
            desTextView.setText("");
            desTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mileStoneItem.title)) {
            titleTextView.setText(mileStoneItem.title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }
        // The bottom segment is set back to the middle image before the branches below, so the
        // end-cap image from a last item never stays on a later row.
        bottomLine.setImageResource(R.drawable.ic_evaluation_line_middle);
        if (mileStoneItem.isFirst) {
            topLine.setVisibility(View.VISIBLE);
            topSpace.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
            topSpace.setVisibility(View.GONE);
        }
        // The arrow shows only when editable is exactly 0. INVISIBLE keeps its width reserved, so
        // the text does not shift between rows.
        if (mileStoneItem.editable == 0) {
            arrowImageView.setVisibility(View.VISIBLE);
        } else {
            arrowImageView.setVisibility(View.INVISIBLE);
        }
        // The card colour is the default. The rounded bottom background and the bottom line
        // end-cap are used only when isGroupLast and isLast are both true; isLast alone changes
        // nothing.
        setBackgroundResource(R.color.bg_card_item);
        if (mileStoneItem.isGroupLast) {
            lineSpace.setVisibility(View.VISIBLE);
            if (mileStoneItem.isLast) {
                bottomLine.setImageResource(R.drawable.ic_evaluation_line_buttom);
                setBackgroundResource(R.drawable.evaluation_item_bg_buttom);
            }
        } else {
            lineSpace.setVisibility(View.GONE);
        }
        // Vertical padding of 12dp on both sides, for example 24px at density 2. The
        // born-milestone header below drops the top padding only.
        int padding = BTScreenUtils.dp2px(getContext(), 12.0F);
        contentView.setPadding(0, padding, 0, padding);
        if (mileStoneItem.isGroupFirst) {
            evaluationDot.setVisibility(View.VISIBLE);
            if (mileStoneItem.bornMilestone) {
                abilityCountView.setVisibility(View.GONE);
                contentView.setPadding(0, 0, 0, padding);
            } else {
                abilityCountView.setVisibility(View.VISIBLE);
                // The format receives the nickname, or an empty string when it is missing,
                // followed by groupCount.
                if (!TextUtils.isEmpty(mileStoneItem.babyNick)) {
                    abilityCountView.setText(getResources().getString(R.string.str_evaluation_item_format, mileStoneItem.babyNick, mileStoneItem.groupCount));
                } else {
                    abilityCountView.setText(getResources().getString(R.string.str_evaluation_item_format, "", mileStoneItem.groupCount));
                }
            }
            if (!TextUtils.isEmpty(mileStoneItem.timeStr)) {
                birthTextView.setText(mileStoneItem.timeStr);
                birthTextView.setVisibility(VISIBLE);
            } else {
                birthTextView.setText("");
                birthTextView.setVisibility(INVISIBLE);
            }
        } else {
            // Rows after the first in a group hide the count with GONE but hide the date and dot
            // with INVISIBLE, so those two keep their space.
            abilityCountView.setVisibility(View.GONE);
            birthTextView.setVisibility(INVISIBLE);
            evaluationDot.setVisibility(INVISIBLE);
        }
    }
}
