/*
 * Binds the growth card, which shows one of three preterm growth charts (weight, height, head)
 * behind three tab titles, plus record and history buttons. setInfo picks the chart from
 * item.currentShowType (1, 2 or 3), initialises it on first use, pushes the item's measurements
 * into it, styles the tabs and wires the buttons. Tapping a tab writes the new type back into the
 * item, restyles the tabs and switches charts in place without a rebind, then notifies the
 * OnGrowthCallback. The init flags belong to the holder, so each chart's init runs at most once
 * per holder, while data updates run on every bind or tab tap.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentGrowthItem;
import com.dw.btime.parent.view.growth_preterm.GrowthPretermGraphView;
import com.dw.btime.parent.view.growth_preterm.GrowthType;

public class PTParentGrowthHolder extends BaseRecyclerHolder {

    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private GrowthPretermGraphView weightGraph;
    private GrowthPretermGraphView heightGraph;
    private GrowthPretermGraphView headGraph;
    private TextView seeMoreView;
    private TextView recordView;
    private ImageView centerDivider;
    /**
     * Copied from the item on each bind. When it is true, this bind neither styles the third tab
     * nor gives it a listener, and sends it through setViewGone.
     */
    private boolean overlay3YearsOld;

    /**
     * These flags are set after the first init of the matching chart and are never reset in this
     * class. A chart is therefore initialised with the first item that needs it, and later binds
     * of this holder only call updateGrowthData on it.
     */
    private boolean weightInited = false;
    private boolean heightInited = false;
    private boolean headInited = false;

    /**
     * Read at click time by the tab, record and history listeners. When it is null, record and
     * history clicks do nothing, while tab clicks still switch charts locally.
     */
    private OnGrowthCallback growthCallback;

    public PTParentGrowthHolder(View itemView) {
        super(itemView);
        titleView1 = (TextView)itemView.findViewById(R.id.tv_title1);
        titleView2 = (TextView)itemView.findViewById(R.id.tv_title2);
        titleView3 = (TextView)itemView.findViewById(R.id.tv_title3);
        weightGraph = (GrowthPretermGraphView)itemView.findViewById(R.id.graph_weight);
        heightGraph = (GrowthPretermGraphView)itemView.findViewById(R.id.graph_height);
        headGraph = (GrowthPretermGraphView)itemView.findViewById(R.id.graph_head);
        seeMoreView = (TextView)itemView.findViewById(R.id.tv_see_more);
        centerDivider = (ImageView)itemView.findViewById(R.id.img_center_divider);

        recordView = (TextView)itemView.findViewById(R.id.tv_quiz);
    }

    public void setInfo(final PTParentGrowthItem item) {
        if (item == null) {
            return;
        }
        overlay3YearsOld = item.overlay3YearsOld;
        // Only the chart for the current type is initialised and updated, and the male flag
        // selects the boy or girl GrowthType. Example: currentShowType 2 with male true inits
        // heightGraph with GHEIGHT_B on first use, then passes it heights, weights and hwidths. A
        // type outside 1 to 3 touches no chart.
        switch (item.currentShowType) {
            case 1:
                if (!weightInited) {
                    if (item.male) {
                        weightGraph.init(GrowthType.GWEIGHT_B, item.pretermModule, item.babyData);
                    } else {
                        weightGraph.init(GrowthType.GWEIGHT_G, item.pretermModule, item.babyData);
                    }
                    weightInited = true;
                }
                weightGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                break;
            case 2:
                if (!heightInited) {
                    if (item.male) {
                        heightGraph.init(GrowthType.GHEIGHT_B, item.pretermModule, item.babyData);
                    } else {
                        heightGraph.init(GrowthType.GHEIGHT_G, item.pretermModule, item.babyData);
                    }
                    heightInited = true;
                }
                heightGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                break;
            case 3:
                if (!headInited) {
                    if (item.male) {
                        headGraph.init(GrowthType.GHEAD_B, item.pretermModule, item.babyData);
                    } else {
                        headGraph.init(GrowthType.GHEAD_G, item.pretermModule, item.babyData);
                    }
                    headInited = true;
                }
                headGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                break;
            default:
                break;
        }
        // Styles are reset before highlighting, so the tab selected by an earlier bind of this
        // recycled holder drops back to 18sp and the assist color. titleView3 is reset even when
        // it is about to be hidden.
        resetTitleStyles();
        setTitleStyle(titleView1, 1, item.currentShowType);
        bindTitleClick(item, 1, titleView1);
        setTitleStyle(titleView2, 2, item.currentShowType);
        bindTitleClick(item, 2, titleView2);
        if (overlay3YearsOld) {
            DWViewUtils.setViewGone(titleView3);
        } else {
            DWViewUtils.setViewVisible(titleView3);
            setTitleStyle(titleView3, 3, item.currentShowType);
            bindTitleClick(item, 3, titleView3);
        }
        // Uses the same currentShowType as the title styling, so the one visible chart matches the
        // highlighted tab.
        updateGraphVisibility(item.currentShowType);

        // The divider between the record and history buttons appears only when both URLs are
        // non-empty. A button that has a URL but an empty title falls back to a string resource
        // label. An empty URL hides the button whatever its title is.
        boolean showDivider = true;
        if (TextUtils.isEmpty(item.recordUrl)) {
            DWViewUtils.setViewGone(recordView);
            showDivider = false;
        } else {
            if (TextUtils.isEmpty(item.recordBtnTitle)) {
                recordView.setText(getResources().getString(R.string.str_growth_preterm_add));
            } else {
                recordView.setText(item.recordBtnTitle);
            }
            DWViewUtils.setViewVisible(recordView);
        }
        if (TextUtils.isEmpty(item.historyUrl)) {
            DWViewUtils.setViewGone(seeMoreView);
            showDivider = false;
        } else {
            if (TextUtils.isEmpty(item.historyBtnTitle)) {
                seeMoreView.setText(getResources().getString(R.string.str_growth_preterm_see_more));
            } else {
                seeMoreView.setText(item.historyBtnTitle);
            }
            DWViewUtils.setViewVisible(seeMoreView);
        }
        if (showDivider) {
            DWViewUtils.setViewVisible(centerDivider);
        } else {
            DWViewUtils.setViewGone(centerDivider);
        }
        seeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (growthCallback != null) {
                    growthCallback.onHistoryClick(item);
                }
            }
        });
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (growthCallback != null) {
                    growthCallback.onRecordClick(item);
                }
            }
        });

    }

    /**
     * All three charts are hidden first so that at most one is visible. A type outside 1 to 3
     * leaves all of them hidden.
     */
    private void updateGraphVisibility(int showType) {
        DWViewUtils.setViewGone(weightGraph);
        DWViewUtils.setViewGone(heightGraph);
        DWViewUtils.setViewGone(headGraph);
        switch (showType) {
            case 1:
                DWViewUtils.setViewVisible(weightGraph);
                break;
            case 2:
                DWViewUtils.setViewVisible(heightGraph);
                break;
            case 3:
                DWViewUtils.setViewVisible(headGraph);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the tab label for titleType. Only when titleType equals showType does it switch the
     * tab to 20sp (setTextSize's default sp unit) and the normal text color. A tab that is not
     * selected keeps what resetTitleStyles gave it, so resetTitleStyles must run first. Null title
     * views are skipped.
     */
    private void setTitleStyle(TextView titleView, final int titleType, int showType) {
        if (titleView == null) {
            return;
        }
        switch (titleType) {
            case 1:
                titleView.setText(R.string.growth_preterm_weight);
                break;
            case 2:
                titleView.setText(R.string.growth_preterm_height);
                break;
            case 3:
                titleView.setText(R.string.growth_preterm_head);
                break;
            default:
                break;
        }
        if (showType == titleType) {
            titleView.setTextSize(20);
            titleView.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    public void setOnGrowthCallback(OnGrowthCallback callback) {
        this.growthCallback = callback;
    }

    /**
     * Baseline style for all three tabs is 18sp in the assist color, two points below the selected
     * tab's 20sp.
     */
    private void resetTitleStyles() {
        titleView1.setTextSize(18);
        titleView2.setTextSize(18);
        titleView3.setTextSize(18);

        titleView1.setTextColor(getResources().getColor(R.color.text_assist));
        titleView2.setTextColor(getResources().getColor(R.color.text_assist));
        titleView3.setTextColor(getResources().getColor(R.color.text_assist));
    }

    /**
     * Each listener captures its own showType and title view. On click it stores showType into
     * item.currentShowType, so a later rebind of the same item reopens this tab.
     */
    private void bindTitleClick(final PTParentGrowthItem item, final int showType, final TextView titleView) {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.currentShowType = showType;
                }
                // Restyling is done directly here instead of through setTitleStyle, so the labels
                // are not rewritten.
                resetTitleStyles();
                titleView.setTextSize(20);
                titleView.setTextColor(getResources().getColor(R.color.text_normal));
                // The callback fires before the charts are switched, so it sees the updated
                // currentShowType while the old chart is still showing.
                if (growthCallback != null) {
                    growthCallback.onTitleClick(item, showType);
                }
                // Repeats the init-and-update steps of setInfo but sets each chart's visibility
                // directly instead of calling updateGraphVisibility. The shared init flags stop a
                // chart that setInfo already initialised from being initialised again. Example:
                // after a bind showing weight, a tap on the head tab inits headGraph and sets
                // headInited.
                switch (showType) {
                    case 1:
                        DWViewUtils.setViewGone(heightGraph);
                        DWViewUtils.setViewVisible(weightGraph);
                        DWViewUtils.setViewGone(headGraph);
                        if (item != null && !weightInited) {
                            if (item.male) {
                                weightGraph.init(GrowthType.GWEIGHT_B, item.pretermModule, item.babyData);
                            } else {
                                weightGraph.init(GrowthType.GWEIGHT_G, item.pretermModule, item.babyData);
                            }
                            weightInited = true;
                        }
                        weightGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                        break;
                    case 2:
                        DWViewUtils.setViewVisible(heightGraph);
                        DWViewUtils.setViewGone(weightGraph);
                        DWViewUtils.setViewGone(headGraph);
                        if (item != null && !heightInited) {
                            if (item.male) {
                                heightGraph.init(GrowthType.GHEIGHT_B, item.pretermModule, item.babyData);
                            } else {
                                heightGraph.init(GrowthType.GHEIGHT_G, item.pretermModule, item.babyData);
                            }
                            heightInited = true;
                        }
                        heightGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                        break;
                    case 3:
                        DWViewUtils.setViewGone(heightGraph);
                        DWViewUtils.setViewGone(weightGraph);
                        DWViewUtils.setViewVisible(headGraph);
                        if (item != null && !headInited) {
                            if (item.male) {
                                headGraph.init(GrowthType.GHEAD_B, item.pretermModule, item.babyData);
                            } else {
                                headGraph.init(GrowthType.GHEAD_G, item.pretermModule, item.babyData);
                            }
                            headInited = true;
                        }
                        headGraph.updateGrowthData(item.heights, item.weights, item.hwidths);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * onTitleClick reports a tab tap with the chosen type 1 to 3, and onRecordClick and
     * onHistoryClick report the two footer buttons. Each passes the bound item.
     */
    public interface OnGrowthCallback {
        void onTitleClick(PTParentGrowthItem item, int showType);
        void onRecordClick(PTParentGrowthItem item);
        void onHistoryClick(PTParentGrowthItem item);
    }
}
