/*
 * Shows a percentile summary built from an evaluation detail response, which arrives as JSON in
 * the "parent_assist_quiz_res" extra, with a button that starts the evaluation. onCreate parses
 * the JSON and finishes at once if the result or its percent page is missing. Then initViews,
 * bindPercentPage and bindMilestones fill the layout. The button opens the page url, or a url
 * generated from babyId when that is empty, either as an in-app link or in the help web view, and
 * then finishes. Page views, clicks and entries are logged through logEvent.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.parentassist.AssistantEvaluationPercentPage;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestonePercent;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.AssistUtils;
import com.dw.btime.parent.view.ImportantWordProgressBar;
import com.dw.router.QbbRouter;

import java.util.HashMap;
import java.util.List;

public class ParentImportWordActivity extends BTListBaseActivity {
    private MonitorTextView babyBirthText;
    private MonitorTextView tipText;
    private ImportantWordProgressBar progressBar1;
    private ImportantWordProgressBar progressBar2;
    private ImportantWordProgressBar progressBar3;
    private String url;
    private long babyId;

    /**
     * Track info from the percent page, sent with the page-view and click events.
     */
    private String logTrackInfo;
    /**
     * Holds bid for the Enter event.
     */
    private HashMap<String, String> logParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        String strJson = null;
        if (getIntent() != null) {
            babyId = getIntent().getLongExtra("bid", 0);
            strJson = getIntent().getStringExtra("parent_assist_quiz_res");
        }
        AssistantEvaluationResultDetailRes evaluationResDetail = null;
        try {
            // A parse failure leaves the result null, and the check below then finishes the
            // activity.
            evaluationResDetail = GsonUtil.createGson().fromJson(strJson, AssistantEvaluationResultDetailRes.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (evaluationResDetail == null) {
            finish();
            return;
        }
        AssistantEvaluationPercentPage page = evaluationResDetail.getPercentPage();
        if (page == null) {
            finish();
            return;
        }
        logTrackInfo = page.getLogTrackInfo();
        // Must run after babyId is read from the intent, because the params capture it as a
        // string.
        logParams = getEnterLogParams();
        url = page.getUrl();
        // The layout is set only after the checks pass, so an early finish never inflates it.
        setContentView(R.layout.parent_import_word);
        initViews();
        bindPercentPage(page);
        bindMilestones(page.getPercentList());
    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarLinearParams(titleBar);
        titleBar.setBtLineVisible(false);
        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.bg_card_item));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        babyBirthText = (MonitorTextView)findViewById(R.id.baby_birth_tv);
        tipText = (MonitorTextView)findViewById(R.id.tip_tv);
        TextView evaluationBtn = (TextView) findViewById(R.id.evaluation_btn);
        progressBar1 = (ImportantWordProgressBar)findViewById(R.id.important_progressbar1);
        progressBar2 = (ImportantWordProgressBar)findViewById(R.id.important_progressbar2);
        progressBar3 = (ImportantWordProgressBar)findViewById(R.id.important_progressbar3);
        evaluationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("Click", logTrackInfo, null);
                // Falls back to a generated list url when the page gave none; the url is kept in
                // the field for later clicks.
                if (TextUtils.isEmpty(url)) {
                    url = AssistUtils.generateEvaluationListUrl(babyId);
                }
                if (!TextUtils.isEmpty(url)) {
                    logEvent("Enter", null, logParams);
                    // A url that BTUrl can parse goes through loadBTUrl; any other url opens in
                    // the help web view route with title type 1.
                    BTUrl btu = BTUrl.parser(url);
                    if (btu != null) {
                        loadBTUrl(url, null, 1, getPageName());
                    } else {
                        Intent intent = QbbRouter.with(ParentImportWordActivity.this).build("qbb6url://help").forIntent();
                        intent.putExtra("webview_url", url);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                    }
                    // Finishes only when a url was available; otherwise the click is only logged.
                    finish();
                }
            }
        });
    }

    private void bindPercentPage(AssistantEvaluationPercentPage page) {
        // Highlights the age title inside the title. Example: title "Baby is 6 months" with age
        // title "6 months" gives firstIdx 8 and secondIdx 16, and that range is coloured and
        // scaled 1.1x. An empty age title gives firstIdx 0 and an empty range; no match gives -1
        // and no spans.
        int firstIdx = page.getTitle().indexOf(page.getAgeTitle());
        int secondIdx = TextUtils.isEmpty(page.getAgeTitle()) ? firstIdx : firstIdx + page.getAgeTitle().length();
        SpannableString ss = new SpannableString(page.getTitle());
        if (firstIdx >= 0) {
            ForegroundColorSpan span = new ForegroundColorSpan(0xffffba4a);
            ss.setSpan(span, firstIdx, secondIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.1f);
            ss.setSpan(sizeSpan, firstIdx, secondIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        babyBirthText.setBTText(ss);
        DWViewUtils.setTextView(tipText, page.getSubTitle());
    }

    private void bindMilestones(List<AssistantMilestonePercent> percents) {
        // Fills up to three milestone bars in list order. Bars past the list size keep their
        // visibility from the layout.
        if (percents == null || percents.isEmpty()) {
            progressBar1.setVisibility(View.INVISIBLE);
            progressBar2.setVisibility(View.INVISIBLE);
            progressBar3.setVisibility(View.INVISIBLE);
        } else {
            progressBar1.setup(percents.get(0));
            progressBar1.setVisibility(View.VISIBLE);

            if (percents.size() > 1) {
                progressBar2.setup(percents.get(1));
                progressBar2.setVisibility(View.VISIBLE);
            }

            if (percents.size() > 2) {
                progressBar3.setup(percents.get(2));
                progressBar3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void logEvent(String action, String track, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, track, params);
    }

    @Override
    public void onResume() {
        // Logs pageView before super.onResume, on every resume.
        logEvent("pageView", logTrackInfo, null);
        super.onResume();
    }

    private HashMap<String, String> getEnterLogParams() {
        final HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("bid", String.valueOf(babyId));
        return obj;
    }

    @Override
    public String getPageName() {
        return "Eva_Start";
    }
}
