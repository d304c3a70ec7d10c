/*
 * Shows a completion screen for a preterm evaluation and closes itself once its animation ends.
 * onCreate reads a PretermLaborEvaluationComplete from the "EXTRA_LABOR_EVALUATION_COMPLETE"
 * extra. It shows the title only when the evaluation reports preterm labor, passes it to
 * ParentAstMgr when its list is non-empty, and gives its completed strings to
 * ParentPretermDoneView. The view's animation-done callback schedules finish() 500 ms later, and
 * the close button goes through onBackPressed.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PretermLaborEvaluationComplete;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.view.ParentPretermDoneView;

public class ParentPretermDoneActivity extends BaseActivity
                                        implements View.OnClickListener,
                                        ParentPretermDoneView.OnAnimationDoneCallback {

    private ImageView closeButton;
    private TextView titleText;
    private TextView noticeText;
    private ParentPretermDoneView doneView;
    private PretermLaborEvaluationComplete evaluationComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_preterm_done);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleText = (TextView) findViewById(R.id.tv_title);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        doneView = (ParentPretermDoneView) findViewById(R.id.done_view);

        Intent intent = getIntent();
        // A missing extra hides the title, but the notice text and animation still run.
        evaluationComplete = (PretermLaborEvaluationComplete) intent.getSerializableExtra("EXTRA_LABOR_EVALUATION_COMPLETE");
        if (evaluationComplete != null) {
            String title = evaluationComplete.getPretermLaborString();
            // An empty title from the evaluation falls back to the bundled string.
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.str_parent_preterm_done_title);
            }
            if (evaluationComplete.isPretermLabor()) {
                titleText.setText(title);
                DWViewUtils.setViewVisible(titleText);
            } else {
                DWViewUtils.setViewGone(titleText);
            }
            if (evaluationComplete.getList() != null && !evaluationComplete.getList().isEmpty()) {
                // The manager request is sent only when the evaluation carries a non-empty list.
                ParentAstMgr.getInstance().requestPretermEvaluationDone(evaluationComplete);
            }
            doneView.setContentList(evaluationComplete.getCompletedString());
        } else {
            DWViewUtils.setViewGone(titleText);
        }
        noticeText.setText(getResources().getString(R.string.str_parent_preterm_done_content_loading));
        doneView.startAnimation();
        doneView.setOnAnimationDoneCallback(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (doneView != null) {
            doneView.clearAnimation();
        }
        if (noticeText != null) {
            noticeText.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Close goes through onBackPressed rather than calling finish directly.
            onBackPressed();
        }
    }

    @Override
    public void onAnimationDoneCallback() {
        // The 500 ms pause lets the finished animation stay on screen briefly before the activity
        // closes.
        finishDelayed();
    }

    /**
     * Schedules finish() 500 ms later on the shared application handler.
     */
    private void finishDelayed() {
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }
}
