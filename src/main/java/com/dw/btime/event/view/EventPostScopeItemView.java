/*
 * Shows a post count for an event topic, a two-option scope toggle, a loading indicator and an
 * empty-state text, all inflated from one layout into this RelativeLayout. Callers pass the count
 * and current order to setPostNum, which then restyles the toggle through changeScope. Tapping the
 * toggle only notifies the registered listener, so the caller must pick the new order and call
 * changeScope again before the highlight moves.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.event.R;

public class EventPostScopeItemView extends RelativeLayout {

    private TextView joinNumText;
    private TextView scopeNewText;
    private TextView scopeHotText;
    private View loadingView;
    private View scopeView;
    private TextView emptyText;

    private OnScopeChangeListener scopeChangeListener;

    public EventPostScopeItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this view, so the lookups
        // below find them here.
        View itemView = inflater.inflate(R.layout.event_post_scope_item, this, true);
        loadingView = itemView.findViewById(R.id.loading);
        scopeView = itemView.findViewById(R.id.view_scope);
        joinNumText = itemView.findViewById(R.id.tv_join_num);
        scopeNewText = itemView.findViewById(R.id.tv_scope_new);
        scopeHotText = itemView.findViewById(R.id.tv_scope_hot);
        emptyText = itemView.findViewById(R.id.tv_post_empty);
        // The whole toggle area is one click target; the listener is not told which option was
        // tapped.
        scopeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scopeChangeListener != null) {
                    scopeChangeListener.onChange();
                }
            }
        });
    }

    public void setPostNum(int postNum, int prizeType, String order, boolean isPrize) {
        // Negative counts are shown as 0.
        if (postNum < 0) {
            postNum = 0;
        }
        // Prize types 0 and 2 use the game wording; every other value uses the register wording.
        if (prizeType == 0 || prizeType == 2) {
            joinNumText.setText(getResources().getString(R.string.str_event_topic_post_num_game, postNum));
        } else {
            joinNumText.setText(getResources().getString(R.string.str_event_topic_post_num_register, postNum));
        }
        changeScope(order, isPrize);
    }

    /**
     * In prize mode the left option reads prize and the right reads all, with order "rank"
     * highlighting the left and "latest" the right. Otherwise left is latest and right is hot,
     * highlighted for "latest" and "hot". Any other order, including null, hides the toggle.
     */
    public void changeScope(String order, boolean isPrize) {
        if (isPrize) {
            scopeNewText.setText(R.string.str_prize);
            scopeHotText.setText(R.string.str_all);
            if ("latest".equals(order)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.text_assist));
                // Resource 0 clears the background, so only the selected option keeps the
                // bg_event_scope_sel drawable.
                scopeNewText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.text_white));
                scopeHotText.setBackgroundResource(R.drawable.bg_event_scope_sel);
            } else if ("rank".equals(order)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.text_white));
                scopeNewText.setBackgroundResource(R.drawable.bg_event_scope_sel);
                scopeHotText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.text_assist));
            } else {
                setScopeVisible(false);
            }
        } else {
            scopeNewText.setText(R.string.str_latest);
            scopeHotText.setText(R.string.str_hot);
            if ("hot".equals(order)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.text_assist));
                scopeNewText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.text_white));
                scopeHotText.setBackgroundResource(R.drawable.bg_event_scope_sel);
            } else if ("latest".equals(order)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.text_white));
                scopeNewText.setBackgroundResource(R.drawable.bg_event_scope_sel);
                scopeHotText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.text_assist));
            } else {
                setScopeVisible(false);
            }
        }
    }

    public void setScopeVisible(boolean isVisible) {
        if (scopeView != null) {
            if (isVisible) {
                if (scopeView.getVisibility() == GONE || scopeView.getVisibility() == INVISIBLE) {
                    scopeView.setVisibility(VISIBLE);
                }
            } else {
                // The toggle is hidden as INVISIBLE, keeping its space in the layout, while the
                // loading and empty views below use GONE.
                if (scopeView.getVisibility() == VISIBLE) {
                    scopeView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public void setLoadingVisible(boolean isVisible) {
        if (loadingView != null) {
            if (isVisible) {
                if (loadingView.getVisibility() == GONE || loadingView.getVisibility() == INVISIBLE) {
                    loadingView.setVisibility(VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() == VISIBLE) {
                    loadingView.setVisibility(GONE);
                }
            }
        }
    }

    public void setEmptyVisible(boolean isVisible) {
        if (emptyText != null) {
            if (isVisible) {
                if (emptyText.getVisibility() == GONE || emptyText.getVisibility() == INVISIBLE) {
                    emptyText.setVisibility(VISIBLE);
                }
            } else {
                if (emptyText.getVisibility() == VISIBLE) {
                    emptyText.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    public void setOnScopeChangeListener(OnScopeChangeListener onScopeChangeListener) {
        this.scopeChangeListener = onScopeChangeListener;
    }

    /**
     * Called with no arguments on each tap of the toggle area.
     */
    public interface OnScopeChangeListener {
        void onChange();
    }
}
