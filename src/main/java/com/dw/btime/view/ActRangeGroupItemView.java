package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of a view range: its name, a tick when selected and, for a group the user made, an edit
 * button that reports to the {@link OnGroupOperListener}.
 */
public class ActRangeGroupItemView extends LinearLayout {

    private TextView mTitleTv;
    private TextView mEditTv;
    private ImageView mCheckIv;
    private long mRangeId;
    private OnGroupOperListener mOnGroupOperListener;

    public ActRangeGroupItemView(Context context) {
        this(context, null);
    }

    public ActRangeGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(52));
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mEditTv = new TextView(context);
        mEditTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEditTv.setText("...");
        mEditTv.setPadding(dp(12), dp(8), dp(12), dp(8));
        mEditTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGroupOperListener != null) {
                    mOnGroupOperListener.onEdit(mRangeId);
                }
            }
        });
        addView(mEditTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCheckIv = new ImageView(context);
        mCheckIv.setImageResource(android.R.drawable.checkbox_on_background);
        addView(mCheckIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param relativesShown true while relative rows are listed under the "chosen relatives" row;
     *                       its tick then gives way to the list below
     */
    public void setInfo(ActRangeGroupItem item, boolean relativesShown) {
        if (item == null) {
            return;
        }
        mRangeId = item.rangeId;
        mTitleTv.setText(item.title);
        mEditTv.setVisibility(item.rangeId >= 0 ? VISIBLE : GONE);
        boolean showCheck = item.selected && !(item.rangeId == -1002L && relativesShown);
        mCheckIv.setVisibility(showCheck ? VISIBLE : INVISIBLE);
        setEnabled(item.enable);
        setAlpha(item.enable ? 1f : 0.4f);
    }

    public void setOnGroupOperListener(OnGroupOperListener onGroupOperListener) {
        mOnGroupOperListener = onGroupOperListener;
    }

    public interface OnGroupOperListener {
        /**
         * The edit button of the group with this range id was clicked.
         */
        void onEdit(long rangeId);
    }
}
