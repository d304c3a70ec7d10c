/*
 * Runs a preterm-labor questionnaire for one baby as a ViewPager of question pages. onCreate asks
 * ParentAstMgr for the quiz, and the registered message listener accepts only the reply that
 * matches the stored requestId and baby id, after which showEvaluation wraps the questions into
 * allItems. Pages are revealed one at a time: shownItems starts with the first question, and
 * nextPage appends the next one when the user moves past the last revealed page, so the adapter's
 * count follows shownItems. Answers arrive through onClick2Next and are checked by question type,
 * and once the last question is passed, submitResult turns the shown items into a completion
 * object and hands it to ParentPretermDoneActivity.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PretermLaborEvaluation;
import com.dw.btime.dto.parenting.PretermLaborEvaluationComplete;
import com.dw.btime.dto.parenting.PretermLaborEvaluationRes;
import com.dw.btime.dto.parenting.PretermLaborQuestion;
import com.dw.btime.dto.parenting.PretermLaborQuestionComplete;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentPretermEvaluationAnswerItem;
import com.dw.btime.parent.item.PTParentPretermEvaluationItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.view.FixedSpeedScroller;
import com.dw.btime.parent.view.ParentPretermEvaluationView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for skip and close, as the pager's page listener, and as the
 * answer callback for every question view the adapter creates.
 */
public class ParentPretermEvaluationActivity extends BaseActivity implements View.OnClickListener
        , ViewPager.OnPageChangeListener
        , ParentPretermEvaluationView.OnClick2NextListener {
    private ProgressBar progressBar;
    private ImageView closeButton;
    private ViewPager viewPager;
    private EvaluationPagerAdapter adapter;
    private TextView skipButton;
    private TextView sizeText;
    private View loadingView;
    /**
     * Id of the pending quiz request; 0 means none is pending, and the message handler sets it
     * back to 0 after one matching reply so later repeats are ignored.
     */
    private int requestId = 0;
    private long babyId;
    private BabyData baby;
    /**
     * Questions revealed so far, always a prefix of allItems; the adapter pages over this list,
     * not over allItems.
     */
    private List<PTParentPretermEvaluationItem> shownItems;
    /**
     * Every non-null question of the loaded evaluation, in the order received; used as the total
     * for the progress bar and the counter text.
     */
    private List<PTParentPretermEvaluationItem> allItems;
    private View emptyView;
    /**
     * Kept so submitResult can copy its completed and preterm-labor strings into the result.
     */
    private PretermLaborEvaluation evaluation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_preterm_evaluation);
        closeButton = findViewById(R.id.iv_close);
        skipButton = findViewById(R.id.tv_skip);
        sizeText = findViewById(R.id.tv_size);
        progressBar = findViewById(R.id.pt_progress_bar);
        viewPager = findViewById(R.id.view_pager);
        loadingView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        viewPager.addOnPageChangeListener(this);
        skipButton.setOnClickListener(DWViewUtils.createInternalClickListener(this));
        closeButton.setOnClickListener(DWViewUtils.createInternalClickListener(this));
        // Must run after viewPager is found, since it swaps that pager's scroller.
        setPagerScroller();
        int softInputHeight = SoftKeyInputHelper.getSupportSoftInputHeight(this);
        // Stores the measured soft keyboard height in shared config; nothing in this class reads
        // it back.
        ConfigSp.getInstance().setKeyBoardHeight(softInputHeight);
        showLoading(true);
        // The returned id is matched against replies in onRegisterMessageReceiver; babyId is the
        // value read in initIntent.
        requestId = ParentAstMgr.getInstance().requestPretermEvaluation(babyId);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            // A missing "bid" extra leaves babyId at 0.
            babyId = intent.getLongExtra("bid", 0L);
            baby = ParentUtils.getBaby(babyId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/preterm/labor/evaluation/quiz/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading indicator is hidden for every reply on this path, even for replies
                // the checks below discard.
                showLoading(false);
                long businessId = 0;
                int id = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    id = bd.getInt("requestId", 0);
                    businessId = bd.getLong("alarm_baby_id");
                }
                // Drops replies for another baby, replies that arrive when no request is pending,
                // and replies to an older request.
                if (businessId != babyId || requestId == 0 || id != requestId) {
                    return;
                }
                if (ParentPretermEvaluationActivity.isMessageOK(msg)) {
                    PretermLaborEvaluationRes res = (PretermLaborEvaluationRes) msg.obj;
                    if (res != null) {
                        showEvaluation(res);
                    } else {
                        // A successful reply with no payload shows the empty view without the
                        // network-error flag; a failed reply below sets it.
                        showEmptyView(true, false);
                    }
                } else {
                    showEmptyView(true, true);
                }
                requestId = 0;
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // Progress counts the selected page as done against the full question count: page index 2
        // of 10 questions gives 3 / 10 * 100 = 30.
        float tmp = (position + 1) * 1.0f;
        float tmp1 = allItems.size() * 1.0f;
        int percent = (int) (tmp / tmp1 * 100f);
        updateProgress(percent);
        if (viewPager != null && shownItems != null && position < shownItems.size() && position >= 0) {
            PTParentPretermEvaluationItem item = shownItems.get(position);
            // Type 2 is the weight question, which takes typed input, so its keyboard opens as
            // soon as its page is selected; the view is found by the tag instantiateItem gives it.
            if (item != null && item.completedType == 2) {
                Object objectView = viewPager.findViewWithTag("pager_item_" + position);
                if (objectView instanceof ParentPretermEvaluationView) {
                    ParentPretermEvaluationView pet = (ParentPretermEvaluationView) objectView;
                    pet.showKeyBoard();
                }
            }
        }
        if (sizeText != null && allItems != null) {
            sizeText.setText((position + 1) + "/" + allItems.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager's dragging state, so the keyboard closes as soon as the user starts
        // a swipe.
        if (state == 1 && getWindow() != null) {
            KeyBoardUtils.hideSoftKeyBoard(getWindow().getDecorView());
        }
    }

    private void showEvaluation(PretermLaborEvaluationRes res) {
        // Without an evaluation the skip button is hidden and nothing else changes; a null
        // question list below likewise leaves the lists, the adapter and the progress as they
        // were.
        if(res == null || res.getEvaluation() == null){
            DWViewUtils.setViewGone(skipButton);
            return;
        } else {
            DWViewUtils.setViewVisible(skipButton);
        }
        evaluation = res.getEvaluation();
        if (evaluation.getQuestions() != null) {
            if (allItems != null) {
                allItems.clear();
            } else {
                allItems = new ArrayList<>();
            }
            for (PretermLaborQuestion item : evaluation.getQuestions()) {
                if (item == null) continue;
                // Each question is wrapped as a page item; null entries are skipped, so allItems
                // can be shorter than the raw list.
                PTParentPretermEvaluationItem q = new PTParentPretermEvaluationItem(0, item);
                allItems.add(q);
            }

            if (shownItems != null) {
                shownItems.clear();
            } else {
                shownItems = new ArrayList<>();
            }
            if (allItems.isEmpty()) {
                showEmptyView(true, false);
            } else {
                showEmptyView(false, false);
                // Only the first question is revealed. nextPage appends the rest one by
                // one.
                shownItems.add(allItems.get(0));
            }
            // The adapter is created on the first successful load; later loads only notify it.
            if (adapter == null) {
                adapter = new EvaluationPagerAdapter();
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // At this point shownItems holds one item, so 5 questions give 1 / 5 * 100 = 20; with
            // no questions 0f / 0f is NaN, which the int cast turns into 0.
            float tmp = shownItems.size() * 1.0f;
            float tmp1 = allItems.size() * 1.0f;
            int percent = (int) ((tmp / tmp1) * 100f);
            updateProgress(percent);
            if (sizeText != null && allItems != null) {
                sizeText.setText(1 + "/" + allItems.size());
            }
        }
    }

    private void setPagerScroller() {
        try {
            Field mScroller;
            // Reflection on ViewPager's private mScroller field replaces the scroller so page
            // changes animate over 400 ms with the given interpolator; if the field can't be found
            // or set, the exception is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(ParentPretermEvaluationActivity.this, new LinearOutSlowInInterpolator());
            scroller.setDuration(400);
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading(boolean isShow) {
        DWViewUtils.displayLoading(loadingView, isShow);
    }

    private void showEmptyView(boolean isShow, boolean isNetworkError) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, isShow, isNetworkError);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getWindow() != null) {
            KeyBoardUtils.hideSoftKeyBoard(getWindow().getDecorView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Detaching the adapter lets the pager destroy its pages, which hold this activity as
            // their listener.
            viewPager.setAdapter(null);
            adapter = null;
        }
    }

    @Override
    public void onClick2Next(PTParentPretermEvaluationItem questionItem, PTParentPretermEvaluationAnswerItem checkedItem) {
        if (viewPager == null || adapter == null){
            return;
        }

        if(questionItem == null){
            return;
        }
        switch (questionItem.completedType) {
            case 0:
                //防呆代码
                if (checkedItem == null || questionItem.answers == null) {
                    break;
                }
                // Single choice: answers are compared by reference, so only the exact object
                // passed in ends up selected and every other answer is cleared.
                if (questionItem.answers != null) {
                    for (int i = 0; i < questionItem.answers.size(); i++) {
                        PTParentPretermEvaluationAnswerItem item = questionItem.answers.get(i);
                        if (item != null) {
                            if(item != checkedItem){
                                item.isSelected = false;
                            } else {
                                item.isSelected = true;
                            }
                        }
                    }
                }
                break;
            case 2:
                // Weight is read from typed text; empty input shows a toast and stays on the page.
                if(TextUtils.isEmpty(questionItem.weightStr)){
                    DWCommonUtils.showTipInfo(this, R.string.str_parent_preterm_toast_weight);
                    return;
                }
                final float weight = Float.parseFloat(questionItem.weightStr);
                // Values above 999 and below 5000 are taken as grams; values from 0.5 up to below
                // 5 are taken as kilograms and multiplied by 1000, so "3.2" gives 3200; values
                // from 5 up to below 10 need confirmation first; anything else, such as 0.3, 50 or
                // 999, shows the weight toast and stays.
                if(!(weight > 999 && weight < 5000)){
                    if(!(weight < 0.5 || weight >= 10)){
                        if(weight < 10 && weight >= 5){
                            // Only a positive click stores the converted weight and advances; a
                            // negative click leaves the page as it is, and the return below keeps
                            // the method from advancing before the user answers.
                            DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    questionItem.weight = weight * 1000;
                                    nextPage();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            };

                            DWDialog.showCommonDialog(ParentPretermEvaluationActivity.this,
                                    getResources().getString(R.string.str_prompt),
                                    getResources().getString(R.string.str_baby_preterm_wight_format, questionItem.weightStr),
                                    R.layout.bt_custom_hdialog,
                                    true, getResources().getString(R.string.str_baby_preterm_wight_confirm),
                                    getResources().getString(R.string.str_baby_preterm_wight_cancel), listener);
                            return;
                        } else {
                            questionItem.weight = weight * 1000;
                        }
                    } else {
                        DWCommonUtils.showTipInfo(this, R.string.str_parent_preterm_toast_weight);
                        return;
                    }
                } else {
                    // Grams are stored unchanged, so 2500 stays 2500.
                    questionItem.weight = weight;
                }
                break;
            // Type 1 and unknown types advance without any check here.
            case 1:
            default:
                break;
        }
        nextPage();
    }

    /**
     * Moves one page forward from the current one. While questions remain unrevealed and the
     * current page is the last revealed one, the next question is appended first: with 5
     * questions, 2 shown and page 1 current, item 2 is added and page 2 selected. Once every
     * question is shown, moving past the last page submits instead.
     */
    private void nextPage() {
        if (allItems == null || shownItems == null) {
            return;
        }
        if (allItems.size() > shownItems.size()) {
            if (adapter == null) {
                return;
            }
            if (viewPager != null) {
                int cur = viewPager.getCurrentItem();
                cur += 1;
                // If the user swiped back to an earlier page, cur is already within shownItems and
                // nothing is appended.
                if (cur > shownItems.size() - 1) {
                    shownItems.add(allItems.get(shownItems.size()));
                    // The adapter must report the new count before setCurrentItem, because the
                    // pager limits the target to its current count.
                    adapter.notifyDataSetChanged();
                }
                viewPager.setCurrentItem(cur);
            }
        } else {
            if (viewPager != null) {
                int cur = viewPager.getCurrentItem();
                cur += 1;
                if (cur >= shownItems.size()) {
                    submitResult();
                } else {
                    viewPager.setCurrentItem(cur);
                }
            } else {
                // Without a pager there is no current page to advance from, so the quiz is
                // submitted.
                submitResult();
            }
        }
    }

    private void updateProgress(int percent) {
        // Caps the value at 100; lower values, including 0, pass through unchanged.
        if (percent > 100) {
            percent = 100;
        }
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    /**
     * Only revealed questions are sent, so questions never reached add nothing. The baby id and
     * the answer list are set only when at least one answer was built, while the evaluation's
     * strings are copied whenever an evaluation was loaded. The activity finishes after starting
     * the done screen, so going back does not return to the quiz.
     */
    private void submitResult() {
        PretermLaborEvaluationComplete complete = new PretermLaborEvaluationComplete();
        List<PretermLaborQuestionComplete> list = new ArrayList<>();
        if (shownItems != null) {
            for (PTParentPretermEvaluationItem item : shownItems) {
                PretermLaborQuestionComplete questionComplete = buildQuestionComplete(item, complete);
                if (questionComplete != null) {
                    list.add(questionComplete);
                }
            }
        }
        if (!list.isEmpty()) {
            complete.setBid(babyId);
            complete.setList(list);
        }
        if (evaluation != null) {
            complete.setCompletedString(evaluation.getCompletedString());
            complete.setPretermLaborString(evaluation.getPretermLaborString());
        }
        Intent intent = new Intent(this, ParentPretermDoneActivity.class);
        intent.putExtra("EXTRA_LABOR_EVALUATION_COMPLETE", complete);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null for items with no usable answer. For choice questions a later selected answer
     * overwrites an earlier one, and type 1 also writes the preterm flag into complete.
     */
    private PretermLaborQuestionComplete buildQuestionComplete(PTParentPretermEvaluationItem item, PretermLaborEvaluationComplete complete) {
        PretermLaborQuestionComplete questionComplete = null;
        if (item == null) {
            return null;
        }
        int completedType = item.completedType;
        if (completedType == 0) {
            for (PTParentPretermEvaluationAnswerItem answer : item.answers) {
                if (answer != null && answer.isSelected) {
                    questionComplete = new PretermLaborQuestionComplete();
                    questionComplete.setQid(item.qid);
                    questionComplete.setAid(answer.aid);
                }
            }
        } else if (completedType == 1) {
            // Weeks under 28 produce no answer and leave the preterm flag unset.
            if (item.selectWeek >= 28) {
                // days left to a 280-day term; birthday plus these gives the due date
                int days = 280 - (item.selectWeek * 7 + item.selectDay);
                if (baby != null && baby.getBirthday() != null) {
                    questionComplete = new PretermLaborQuestionComplete();
                    // Week 32 day 3 is 227 days, so days is 53 and the answer is the birthday's
                    // epoch millis plus 53 * 86400000, written as a string; days turns negative
                    // past week 40. Without a birthday no answer is built, though the flag below
                    // is still set.
                    questionComplete.setUserFill(String.valueOf(baby.getBirthday().getTime() + days * 86400000L));
                    questionComplete.setQid(item.qid);
                }
                if (complete != null) {
                    // Gestational weeks under 37 mark the evaluation as preterm.
                    complete.setPretermLabor(item.selectWeek < 37);
                }
            }
        } else if (completedType == 2 && item.weight > 0.0F) {
            questionComplete = new PretermLaborQuestionComplete();
            // The stored grams are sent as a whole number, so 3200.0 becomes "3200" and any
            // fraction is truncated.
            questionComplete.setUserFill(String.valueOf((int) item.weight));
            questionComplete.setQid(item.qid);
        }
        return questionComplete;
    }

    /**
     * Pages over shownItems only, creating a fresh question view for each position.
     */
    class EvaluationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (shownItems != null) {
                return shownItems.size();
            }
            return 0;
        }

        private PTParentPretermEvaluationItem getItem(int position) {
            if (shownItems != null && position >= 0 && position < shownItems.size()) {
                return shownItems.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (shownItems != null && allItems != null) {
                PTParentPretermEvaluationItem item = getItem(position);
                if (item == null) return null;
                ParentPretermEvaluationView view = new ParentPretermEvaluationView(ParentPretermEvaluationActivity.this);
                view.setOnClick2NextListener(ParentPretermEvaluationActivity.this);
                view.setInfo(item);
                // onPageSelected finds this page again by this tag.
                view.setTag("pager_item_" + position);
                container.addView(view);
                return view;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Existing pages are never moved or recreated on notifyDataSetChanged; only a larger
            // count adds new pages at the end.
            return POSITION_UNCHANGED;
        }

    }

    @Override
    public void onClick(View v) {
        // Skipping logs the current question's tracking info and advances through nextPage without
        // passing through onClick2Next's answer checks.
        String logTrackInfo = null;
        if(v == skipButton){
            if (viewPager != null && shownItems != null && !shownItems.isEmpty()) {
                int cur = viewPager.getCurrentItem();
                if(cur >= 0 && cur < shownItems.size()){
                    PTParentPretermEvaluationItem item = shownItems.get(cur);
                    logTrackInfo = item.logTrackInfoV2;
                }
            }
            AliAnalytics.logParentingV3(getPageNameWithId(), "Click_Skip", logTrackInfo);
            nextPage();
        } else if(v == closeButton){
            AliAnalytics.logParentingV3(getPageNameWithId(), "Close", null);
            onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Preterm_Question";
    }
}
