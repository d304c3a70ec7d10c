/*
 * Shows a pregnancy weight curve with a BMI header, a reference tip, a tip link and a start
 * button. onFinishInflate looks up the child views, so init must run after inflation; init sets
 * the graph's due-date origin and fills the fixed texts and the button. onUpdateDatas reads the
 * pregnancy's weight records and suggested ranges from PregnantMgr and turns each positive weight
 * into a graph point, flagged red when it falls outside the range for its week. It then refreshes
 * the BMI header and passes the points and ranges to the graph. After onDestroy releases the
 * graph, onUpdateDatas only refreshes the tip.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.pregnant.PregnantMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntWeightCurveView extends RelativeLayout {
    private BabyData babyData;
    private long pregnancyId;

    private TextView timeTv;
    private TextView tipTv;
    private PregWeightGraphView graphView;
    private Button startButton;

    private OnPgntWeightUrlClickListener urlClickListener;

    private View curveHead;
    private MonitorTextView rangeTv;
    /**
     * Set while loading points when a record of type 1 is seen; bmi and bmiRange keep the values
     * of the last such record in list order.
     */
    private boolean hasBmiRecord;
    private double bmi;
    private String bmiRange;

    public PgntWeightCurveView(Context context) {
        super(context);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after inflation. The graph's birthday is left unchanged when there is no due date.
     */
    public void init(long pregnancyId, BabyData babyData) {
        this.pregnancyId = pregnancyId;
        this.babyData = babyData;
        if (babyData != null && babyData.getEdcTime() != null) {
            graphView.birthday = babyData.getEdcTime().getTime();
        }
        graphView.init();
        refreshReferTip();
        refreshTipText();
        updateStartButton();
    }

    /**
     * Returns on the first entry whose week matches and which has both bounds. Bounds are in grams
     * and are compared in kilograms: with a high of 60000 and a low of 50000, 61.2 kg or 49 kg is
     * out of range. If no week matches, the result is false.
     */
    private boolean isWeightOutOfRange(List<PregnantWeightSuggestRange> rangeList, int currentWeek, float weight) {
        boolean out = false;
        if (rangeList != null && !rangeList.isEmpty()) {
            for (int i = 0; i < rangeList.size(); i++) {
                PregnantWeightSuggestRange range = rangeList.get(i);
                if (range != null && range.getWeek() != null && range.getWeek() == currentWeek
                        && range.getHighWeight() != null && range.getLowWeight() != null) {
                    return weight > (range.getHighWeight() * 1.0f / 1000) ||
                            weight < (range.getLowWeight() * 1.0f / 1000);
                }
            }
        }
        return out;
    }

    private void loadCurvePoints(ArrayList<GrowthPoint> growthPoints) {
        List<PregnantWeight> coords = PregnantMgr.getInstance().getPgntWeightList(pregnancyId, false);
        // Cleared before any early return, so updateRangeInfo hides the header when there are no
        // usable records.
        hasBmiRecord = false;
        if (coords == null || coords.size() == 0 || growthPoints == null) {
            return;
        }

        BabyData babyData = this.babyData;
        if (babyData == null) return;

        List<PregnantWeightSuggestRange> rangeList = PregnantMgr.getInstance().getRangeList(pregnancyId);
        long edcTime;
        if (babyData.getEdcTime() != null) {
            edcTime = babyData.getEdcTime().getTime();
        } else {
            edcTime = 0L;
        }

        int size = coords.size();
        hasBmiRecord = false;
        for (int i = 0; i < size; i++) {
            PregnantWeight weight = coords.get(i);
            if (weight != null) {
                long recordTime = 0L;
                if (weight.getRecordTime() != null) {
                    recordTime = weight.getRecordTime().getTime();
                } else {
                    // A record without a time is placed at the current moment.
                    recordTime = System.currentTimeMillis();
                }
                // 280 days in seconds minus the seconds left until the due date
                long ageS = 24192000L - (edcTime - recordTime) / 1000;
                // A type 1 record also carries the BMI, and its point is drawn at age 0 instead of
                // its computed age.
                if (weight.getType() != null && weight.getType() == 1) {
                    hasBmiRecord = true;
                    bmi = weight.getBmi() == null ? 0d : weight.getBmi();
                    bmiRange = weight.getBmiRange();
                    ageS = 0;
                }
                float fWeight = 0.0f;
                if (weight.getWeight() != null) {
                    fWeight = weight.getWeight() / 1000.0f;
                }
                // Weights are stored in grams and converted to kilograms, so 58500 becomes 58.5;
                // zero or missing weights produce no point.
                if (fWeight > 0.0f) {
                    GrowthPoint gp = new GrowthPoint(fWeight, ageS, recordTime);
                    // The day index is shifted by the due date's before-days count and then
                    // divided by 7 to pick the week for the range lookup.
                    int pregIndex = ParentDateUtils.calculatePregIndex(edcTime, new Date(recordTime), ConfigDateUtils.getBeforeDays(edcTime)) + 1 - ConfigDateUtils.getBeforeDays(edcTime);
                    gp.red = isWeightOutOfRange(rangeList, pregIndex / 7, fWeight);
                    growthPoints.add(gp);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeTv = findViewById(R.id.tv_time);
        tipTv = findViewById(R.id.tv_tip);
        graphView = findViewById(R.id.growthgraphview);
        tipTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urlClickListener != null) {
                    urlClickListener.onClick("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%25222lv2os0%2522%257D");
                }
            }
        });
        startButton = findViewById(R.id.btn_start);
        curveHead = findViewById(R.id.curve_head);
        rangeTv = findViewById(R.id.tv_pgnt_range);

        // The BMI header starts hidden until updateRangeInfo finds a BMI record.
        curveHead.setVisibility(GONE);
    }

    private void refreshReferTip() {
        timeTv.setText(getResources().getString(R.string.pgnt_weight_record_refer_tip));
    }

    private void refreshTipText() {
        tipTv.setText(getResources().getString(R.string.growth_curves_height_time_tip_more));
    }

    /**
     * The button is shown only when BabyDataUtils reports a right of 0 or 1; any other value hides
     * it.
     */
    private void updateStartButton() {
        if (startButton == null) return;
        int right = BabyDataUtils.getBabyRight(babyData);
        if (right == 1 || right == 0) {
            startButton.setVisibility(VISIBLE);
        } else {
            startButton.setVisibility(GONE);
        }
    }

    private void updateRangeInfo() {
        if (hasBmiRecord) {
            curveHead.setVisibility(VISIBLE);
        } else {
            curveHead.setVisibility(GONE);
        }
        // With no range text, the blank placeholder string is shown.
        if (TextUtils.isEmpty(bmiRange)) {
            rangeTv.setText(R.string.growth_blank);
        } else {
            rangeTv.setText(bmiRange);
        }
    }

    /**
     * Has effect only after inflation; before that startButton is null and the listener is not
     * stored.
     */
    public void setOnStartListener(OnClickListener listener) {
        if (startButton != null) {
            startButton.setOnClickListener(listener);
        }
    }

    public void setOnPgntWeightUrlClickListener(OnPgntWeightUrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    /**
     * Points are loaded before updateRangeInfo because the header depends on hasBmiRecord and
     * bmiRange, which are set during loading.
     */
    public void onUpdateDatas() {
        if (graphView != null) {
            ArrayList<GrowthPoint> growthPoints = new ArrayList<>();
            loadCurvePoints(growthPoints);
            updateRangeInfo();
            List<PregnantWeightSuggestRange> rangeList = PregnantMgr.getInstance().getRangeList(pregnancyId);
            graphView.updatePregWeightData(growthPoints, rangeList);
        }
        refreshReferTip();
    }

    /**
     * graphView is nulled so later onUpdateDatas calls skip the graph.
     */
    public void onDestroy() {
        if (graphView != null) {
            graphView.unInit();
            graphView = null;
        }
    }

    /**
     * Receives the URL to open when the tip text is tapped.
     */
    public interface OnPgntWeightUrlClickListener {
        void onClick(String url);
    }
}
