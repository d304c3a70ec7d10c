/*
 * A list row split into two tappable halves, each showing a relative's title from a
 * RelaListNullItem. A tap on either half goes to one listener, with a flag for the side and the
 * position last passed to setPosition. The position is read at tap time, so an adapter that reuses
 * the view should call setPosition along with setInfo on every bind. The right half stays in the
 * layout but is hidden when there is no second relative or its title is empty.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class RelaListItemNullView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(boolean isLeft, int position);
    }

    /**
     * Defaults to 0 until setPosition is called; the click handlers read it when the tap happens,
     * not when they are created.
     */
    private int position;
    private TextView leftTitleView;
    private TextView rightTitleView;
    private View leftView;
    private View rightView;

    private OnItemClickListener itemClickListener;

    public RelaListItemNullView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.relationship_null_item, this, true);
        leftTitleView = (TextView) view.findViewById(R.id.tv_rela_null1);
        rightTitleView = (TextView) view.findViewById(R.id.tv_rela_null2);
        leftView = view.findViewById(R.id.view_left);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is attached are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(true, position);
                }
            }
        });
        rightView = view.findViewById(R.id.view_right);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(false, position);
                }
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setInfo(RelaListItem.RelaListNullItem item) {
        // A null item leaves every child exactly as it was.
        if (item != null) {
            // When relative1 is null the left title is not cleared, so a reused row keeps the text
            // from its previous bind.
            if (item.relative1 != null) {
                leftTitleView.setText(item.relative1.getTitle());
            }
            // INVISIBLE rather than GONE hides the right half but keeps the space it takes up in
            // the layout.
            if (item.relative2 == null || TextUtils.isEmpty(item.relative2.getTitle())) {
                rightView.setVisibility(INVISIBLE);
            } else {
                rightTitleView.setText(item.relative2.getTitle());
                rightView.setVisibility(VISIBLE);
            }
        }
    }

}
