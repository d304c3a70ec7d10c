/*
 * Runs a parenting evaluation quiz one question per page, built from a quiz response passed in the
 * intent as JSON. quizItems holds every question in order, while visibleItems holds the path
 * actually shown, and the pager adapter displays only visibleItems. Each option view calls onNext,
 * which uses findNextItem to append the next reachable question, or onLast when none remains;
 * onLast sends the whole answer set to the detail screen. Leaving early asks for confirmation,
 * then submitAnswers sends the partial answers. The progress bar shows the current question's
 * position in quizItems.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswerContent;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.AssistantEvaluationQuizItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.view.AssistEvaluationOptionItemView;
import com.dw.btime.parent.view.FixedSpeedScroller;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pager's page listener and as the option views' callback target, so every answer on a
 * page comes back through onNext or onLast.
 */
public class ParentAssistEvaListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AssistEvaluationOptionItemView.OnLastClickListener {
    private ViewPager pager;
    private View emptyView;
    private ProgressBar progressBar;
    private AssistantEvaluationQuizRes quizRes;
    private QuizPagerAdapter pagerAdapter;
    /**
     * Every non-null quiz from the response, wrapped and kept in server order; answers and
     * progress are always computed against this list.
     */
    private List<AssistantEvaluationQuizItem> quizItems;
    /**
     * Pages currently shown, as an ordered subset of quizItems; questions skipped through
     * prerequisites never enter it, and it is trimmed when an earlier page is answered again.
     */
    private List<AssistantEvaluationQuizItem> visibleItems;
    /**
     * Keyed by msId as a string; only the presence of a key matters (the value stored is always
     * false) and means that question was skipped, which in turn skips any question whose preMsId
     * matches.
     */
    private HashMap<String, Boolean> selectedOptionMap;
    private long bid;
    /**
     * Header height measured for the question with the longest text; it stays 0 if no question has
     * text, and then each page's own measurement is used instead.
     */
    private int maxItemHeight;
    public static final int MAX_PROGRESS = 100;
    /**
     * Read from the intent; when false, an early exit marks the submitted answers as not finished.
     */
    private boolean reFinished = false;
    /**
     * Set on back key down so that key up only reacts to a press that began in this activity.
     */
    private boolean backKeyDown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        String quizResStr = null;
        if (getIntent() != null) {
            bid = getIntent().getLongExtra("bid", 0);
            quizResStr = getIntent().getStringExtra("parent_assist_quiz_res");
            reFinished = getIntent().getBooleanExtra("reFinished", false);//判断是否已做过测评
        }
        // A malformed string is caught and only logged, leaving quizRes null so the next check
        // closes the screen.
        if (!TextUtils.isEmpty(quizResStr)) {
            try {
                quizRes = GsonUtil.createGson().fromJson(quizResStr, AssistantEvaluationQuizRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no quiz data there is nothing to show, so the activity finishes before any layout
        // is inflated.
        if (quizRes == null) {
            finishActivity();
            return;
        }

        setContentView(R.layout.parent_assist_eva_list);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        titleBar.setBtLineVisible(false);
        titleBar.addLeftImage(R.drawable.ic_evaluation_list_close);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        progressBar = findViewById(R.id.pb_evaluation_progress);
        initProgressBarMargin();
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);
        // Installs the slower scroller before an adapter is attached, so every page change uses
        // it.
        setPagerScroller();

        List<AssistantEvaluationQuiz> assistantEvaluationQuizList = quizRes.getQuizList();
        if (assistantEvaluationQuizList == null || assistantEvaluationQuizList.isEmpty()) {
            // An empty quiz list shows the empty view and never creates the adapter, so a later
            // back press finishes directly without a dialog.
            updateEmptyView(true, false, null);
        } else {
            updateEmptyView(false, false, null);
            loadQuizList(assistantEvaluationQuizList);
        }
    }

    //设置progressBar的位置
    private void initProgressBarMargin() {
        // First estimate of the bar's top offset: title bar plus status bar plus a fixed 72 +
        // 149.5 dp block; onNext later replaces it with a measured height.
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int progressNotQuesHeight = BTScreenUtils.dp2px(this, 72 + 149.5f);
        int marginTop = titleBarHeight + BTScreenUtils.getStatusBarHeight(this) + progressNotQuesHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        progressBar.setLayoutParams(params);
    }

    /**
     * Ignores non-positive heights and only re-lays out when the margin actually changes, so
     * repeated calls with the same height cost nothing.
     */
    private void updateProgressBarMargin(int measureredHeight) {
        if (progressBar != null && measureredHeight > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            if (params.topMargin != measureredHeight) {
                params.setMargins(0, measureredHeight, 0, 0);
                progressBar.setLayoutParams(params);
            }
        }
    }

    /**
     * Swaps the ViewPager's private scroller by reflection for a FixedSpeedScroller lasting 400
     * ms; if the field cannot be accessed, the exception is only logged and the default scroller
     * remains.
     */
    private void setPagerScroller() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            // 設置滑動時間
            scroller.setDuration(400);
            mScroller.setAccessible(true);
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter releases the page views before the item list is cleared.
        if (pager != null) {
            pager.setAdapter(null);
            pagerAdapter = null;
        }
        if (quizItems != null) {
            quizItems.clear();
            quizItems = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back on key up only when the matching key down was seen here, and consumes it so
        // the default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            onBackClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On the first page with at most one visible page nothing has been answered, so the screen
     * closes at once; in every other case the user must confirm leaving.
     */
    private void onBackClick() {
        if (pager == null) {
            return;
        }
        if (0 == pager.getCurrentItem()) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                showExitDialog();
            } else {
                finishActivity();
            }

        } else {
            showExitDialog();
        }
    }

    /**
     * Confirming saves the partial answers, closes the screen and logs a cancel with the current
     * counts; declining does nothing and simply dismisses the dialog.
     */
    private void showExitDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_parent_assist_option_list_exit_tip, R.layout.bt_custom_hdialog, true, R.string.str_parent_assist_option_list_exit, R.string.str_parent_assist_option_list_continue, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                //保存答案,退出
                submitAnswers();
                finishActivity();
                logParentingEvent("Cancel", quizRes.getLogTrackInfo(), buildTrackParams());
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Sends answers for every question before the last visible one, because onNext always appends
     * a fresh, unanswered page. Example: quizItems A,B,C,D with C skipped gives visible A,B,D; D
     * sits at index 3, so A, B and C are sent. D and anything after it are not sent.
     */
    private void submitAnswers() {
        if (quizItems == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(visibleItems)) {
            return;
        }
        AssistantEvaluationAnswer answerInfo = new AssistantEvaluationAnswer();
        answerInfo.setBid(bid);
        answerInfo.setUid(UserDataMgr.getInstance().getUID());
        answerInfo.setAgeDivision(quizRes.getAgeDivision());
        List<AssistantEvaluationAnswerContent> answerContents = new ArrayList<>();
        AssistantEvaluationQuizItem lastItem = visibleItems.get(visibleItems.size() - 1);
        int index = quizItems.indexOf(lastItem);
        // The last visible page is always taken from quizItems, so a missing index means the lists
        // disagree and nothing is submitted.
        if (index == -1) {
            return;
        }
        for (int i = 0; i < index; i++) {
            AssistantEvaluationQuizItem item = quizItems.get(i);
            if (item == null) {
                continue;
            }
            // Questions left off the visible path were skipped through a prerequisite; they get
            // the first option whose type is 1 as an automatic answer, or -1 with an empty title
            // when they have no options at all.
            if (!visibleItems.contains(item)) {//visibleItems无该item
                if (item.options != null && item.options.size() > 0) {
                    for (int k = 0; k < item.options.size(); k++) {
                        AssistantEvaluationQuizExpression expression = item.options.get(k);
                        if (expression == null) {
                            continue;
                        }
                        if (expression.getOptionType() == 1) {//正常题目，找到跳过的孩子
                            item.optionId = V.ti(expression.getOptionId());
                            item.optionType = V.ti(expression.getOptionType());
                            item.optionTitle = expression.getTitle();
                            break;
                        }
                    }
                } else {
                    item.optionId = -1;
                    item.optionTitle = "";
                }
            }
            AssistantEvaluationAnswerContent answerContent = new AssistantEvaluationAnswerContent();
            answerContent.setQuizId(item.quizId);
            answerContent.setMsId(item.msId);
            answerContent.setOptionId(item.optionId);
            answerContent.setOptionType(item.optionType);
            answerContent.setQuizContent(item.quizContent);
            answerContent.setOptionTitle(item.optionTitle);
            answerContents.add(answerContent);
        }
        String json = GsonUtil.createGson().toJson(answerContents);
        answerInfo.setContent(json);
        // When reFinished is true the finished flag is left at the answer object's default.
        if (!reFinished) {
            answerInfo.setFinished(false);
        }
        ParentAstMgr.getInstance().requestEvaluationDone(answerInfo);
    }

    /**
     * Wraps each non-null quiz as an item of type 0, measures the tallest header before any page
     * is built so the first page already gets maxItemHeight, and shows only the first question at
     * start. The adapter is created once and only notified on later calls.
     */
    private void loadQuizList(List<AssistantEvaluationQuiz> assistantEvaluationQuizList) {
        quizItems = new ArrayList<>();
        if (assistantEvaluationQuizList != null && !assistantEvaluationQuizList.isEmpty()) {
            for (int i = 0; i < assistantEvaluationQuizList.size(); i++) {
                AssistantEvaluationQuiz quiz = assistantEvaluationQuizList.get(i);
                if (quiz == null) {
                    continue;
                }
                AssistantEvaluationQuizItem quizItem = new AssistantEvaluationQuizItem(0, quiz);
                quizItems.add(quizItem);
            }
        }
        measureItemHeight();
        visibleItems = new ArrayList<>();
        if (quizItems.size() > 0) {
            visibleItems.add(quizItems.get(0));//取第一项
        }
        if (quizItems.isEmpty()) {
            updateEmptyView(true, false, null);
        } else {
            updateEmptyView(false, false, null);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new QuizPagerAdapter();
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the question with the longest quizContent, keeping the earlier one on a tie (lengths
     * 10, 25, 25 pick the second). It then inflates an option view off screen, fills it with that
     * question and keeps its measured header height as maxItemHeight.
     */
    private void measureItemHeight() {
        String info = null;
        AssistantEvaluationQuizItem maxItem = null;
        if (ArrayUtils.isNotEmpty(quizItems)) {
            for (AssistantEvaluationQuizItem item : quizItems) {
                if (item == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.quizContent)) {
                    if (info == null) {
                        info = item.quizContent;
                        maxItem = item;
                    } else {
                        if (item.quizContent.length() > info.length()) {
                            info = item.quizContent;
                            maxItem = item;
                        }
                    }

                }

            }
        }
        if (!TextUtils.isEmpty(info)) {
            AssistEvaluationOptionItemView contentView = (AssistEvaluationOptionItemView) LayoutInflater.from(this).inflate(R.layout.assist_evaluation_item_view, null);
            contentView.setInfo(maxItem);
            ParentUtils.measureEvaItemView(contentView);
            maxItemHeight = contentView.getHeadMeasureHeight();
        }
    }

    private void updateEmptyView(boolean empty, boolean isLoading, String info) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, empty, isLoading, info);
    }

    /**
     * Only the upper bound is clamped; the callers never pass a negative value, because each
     * progress comes from a non-negative index.
     */
    public void setEvaluationProgress(int progress) {
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void finishActivity() {
        finish();
    }

    //已选答案的题目个数
    private int countAnsweredItems() {
        int num = 0;
        if (quizItems != null) {
            for (AssistantEvaluationQuizItem item : quizItems) {
                if (item == null) {
                    continue;
                }
                if (item.optionId > 0 && !TextUtils.isEmpty(item.optionTitle)) { //已答题
                    num += 1;
                }
            }
        }
        return num;
    }

    //题目个数
    private int countTotalItems() {
        int num = 0;
        if (quizItems != null) {
            num = quizItems.size();
        }
        return num;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Swiping back to an earlier page recomputes progress from that question's index in quizItems.
     * Example: the third of eight questions has index 2, giving (2 / 8) * 100 = 25.
     */
    @Override
    public void onPageSelected(int position) {
        if (visibleItems == null || quizItems == null) {
            return;
        }
        if (position >= 0 && visibleItems.size() > position) {
            AssistantEvaluationQuizItem item = visibleItems.get(position);
            if (item == null) {
                return;
            }
            int currentItemIndex = quizItems.indexOf(item);
            if (currentItemIndex >= 0) {
                int progress = (int) ((currentItemIndex * 1f / quizItems.size()) * 100);
                setEvaluationProgress(progress);
            }
        }
    }

    /**
     * Unlike submitAnswers, this sends every question including the final one, filling hidden ones
     * the same way. It logs completion, posts the close message, opens the detail screen with type
     * 1 and the serialized answer, then finishes.
     */
    public void onLast() {
        if (quizItems == null) {
            return;
        }
        AssistantEvaluationAnswer answerInfo = new AssistantEvaluationAnswer();
        answerInfo.setBid(bid);
        answerInfo.setUid(UserDataMgr.getInstance().getUID());
        answerInfo.setAgeDivision(quizRes.getAgeDivision());
        List<AssistantEvaluationAnswerContent> answerContents = new ArrayList<>();
        for (int i = 0; i < quizItems.size(); i++) {
            AssistantEvaluationQuizItem item = quizItems.get(i);
            if (item == null) {
                continue;
            }
            if (!visibleItems.contains(item)) {//visibleItems无该item
                if (item.options != null && item.options.size() > 0) {
                    for (int k = 0; k < item.options.size(); k++) {
                        AssistantEvaluationQuizExpression expression = item.options.get(k);
                        if (expression == null) {
                            continue;
                        }
                        if (expression.getOptionType() == 1) {//正常题目，找到跳过的孩子
                            item.optionId = V.ti(expression.getOptionId());
                            item.optionType = V.ti(expression.getOptionType());
                            item.optionTitle = expression.getTitle();
                            break;
                        }
                    }
                } else {
                    item.optionId = -1;
                    item.optionTitle = "";
                }
            }
            AssistantEvaluationAnswerContent answerContent = new AssistantEvaluationAnswerContent();
            answerContent.setQuizId(item.quizId);
            answerContent.setMsId(item.msId);
            answerContent.setOptionId(item.optionId);
            answerContent.setOptionType(item.optionType);
            answerContent.setQuizContent(item.quizContent);
            answerContent.setOptionTitle(item.optionTitle);
            answerContents.add(answerContent);
        }
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(answerContents);
        answerInfo.setContent(json);
        logParentingEvent("Complete", quizRes.getLogTrackInfo(), buildTrackParams());
        ParentUtils.sendParentRecord();
        // Broadcasts the close message through the app message loop so any listener registered for
        // it can react to the finished evaluation.
        DWMessageLoopMgr.getMessageLooper().sendMessage("evaluation_list_close", Message.obtain());
        Intent intent = new Intent(this, ParentAssistEvaDetailActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("type", 1);
        String answersJson = gson.toJson(answerInfo);
        intent.putExtra("parent_assist_quiz_answer", answersJson);
        startActivity(intent);
        finish();
    }

    /**
     * Called by a page once its question is answered or skipped. It first fixes the progress bar
     * offset, then drops any pages after the current one, because the path may change when an
     * earlier question is answered again. Example: on page 0 of A,B,C, answering A again removes B
     * and C before the next question is computed from A.
     */
    @Override
    public void onNext(boolean skipItem) {
        if (pager == null || pagerAdapter == null) {
            return;
        }
        int currentItemIndex = pager.getCurrentItem();
        AssistEvaluationOptionItemView view = (AssistEvaluationOptionItemView) pager.findViewWithTag("pager_item_" + currentItemIndex);
        if (maxItemHeight > 0) {
            updateProgressBarMargin(maxItemHeight);
        } else {
            updateProgressBarMargin(view.getBackgroundBottomY());
        }
        if (quizItems == null || visibleItems == null || visibleItems.size() <= currentItemIndex) {
            return;
        }
        AssistantEvaluationQuizItem assistantEvaluationQuizItem = visibleItems.get(currentItemIndex);
        if (assistantEvaluationQuizItem == null) {
            return;
        }
        if (currentItemIndex < visibleItems.size() - 1) {
            List<AssistantEvaluationQuizItem> removeList = new ArrayList<>();
            for (int m = currentItemIndex + 1; m < visibleItems.size(); m++) {
                removeList.add(visibleItems.get(m));
            }
            visibleItems.removeAll(removeList);
        }
        AssistantEvaluationQuizItem nextItem = findNextItem(assistantEvaluationQuizItem, skipItem);//找到下一项
        // No next question, or the same question returned again, means the path is complete, so
        // the evaluation ends.
        if (nextItem == null || nextItem.equals(assistantEvaluationQuizItem)) {//已经是最后一项
            onLast();
        } else {
            int nextItemIndex = currentItemIndex + 1;
            // The next question may carry an answer from an earlier path, so it is reset and must
            // be answered again.
            nextItem.optionTitle = "";
            nextItem.optionId = -1;
            visibleItems.add(nextItem);
            pagerAdapter.notifyDataSetChanged();
            // Pages keep their views across notifyDataSetChanged, so when the new page's view
            // already exists it is filled explicitly here.
            AssistEvaluationOptionItemView nextItemView = (AssistEvaluationOptionItemView) pager.findViewWithTag("pager_item_" + nextItemIndex);
            if (nextItemView != null) {
                nextItemView.setMeasureMaxHeight(maxItemHeight);
                nextItemView.setInfo(nextItem);
                nextItemView.setOnLastCLickListener(this);
                if (maxItemHeight > 0) {
                    updateProgressBarMargin(maxItemHeight);
                } else {
                    updateProgressBarMargin(nextItemView.getBackgroundBottomY());
                }
            }
            // Scrolls with animation to the appended page, then moves the bar to that question's
            // index in quizItems, as in onPageSelected.
            pager.setCurrentItem(nextItemIndex, true);
            int itemIndex = quizItems.indexOf(nextItem);
            if (itemIndex >= 0) {
                int progress = (int) ((itemIndex * 1f / quizItems.size()) * 100);
                setEvaluationProgress(progress);
            }
        }


    }

    /**
     * Records the current question as skipped, or clears the record when it was answered, so
     * answering again undoes an earlier skip. It then walks forward: any question whose preMsId is
     * recorded is itself recorded and passed over, which chains skips. Example: A (msId 1)
     * skipped; B with preMsId 1 is passed; C depending on B is passed; D with an unrecorded
     * preMsId is returned.
     */
    private AssistantEvaluationQuizItem findNextItem(AssistantEvaluationQuizItem assistantEvaluationQuizItem, boolean skipItem) {
        if (assistantEvaluationQuizItem == null) {
            return null;
        }
        int currentItemIndex = quizItems.indexOf(assistantEvaluationQuizItem);
        ensureOptionMap();
        if (skipItem) {
            selectedOptionMap.put(String.valueOf(assistantEvaluationQuizItem.msId), false);
        } else {
            selectedOptionMap.remove(String.valueOf(assistantEvaluationQuizItem.msId));
        }
        for (int i = currentItemIndex + 1; i < quizItems.size(); i++) {
            AssistantEvaluationQuizItem item = quizItems.get(i);
            // A null entry ends the search, which onNext treats as the end of the quiz.
            if (item == null) {
                return null;
            }
            if (selectedOptionMap.get(String.valueOf(item.preMsId)) != null) {//OptionId过滤,前面是skip给一个false
                selectedOptionMap.put(String.valueOf(item.msId), false);
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * Builds one page per entry in visibleItems. Because getItemPosition always reports
     * POSITION_UNCHANGED, existing pages are never rebuilt on a data change.
     */
    class QuizPagerAdapter extends PagerAdapter {

        private QuizPagerAdapter() {
        }

        @Override
        public int getCount() {
            int size = 0;
            if (visibleItems != null) {
                size = visibleItems.size();
            }
            return size;
        }

        private AssistantEvaluationQuizItem getItemAt(int position) {
            if (visibleItems != null && position >= 0 && position < visibleItems.size()) {
                return visibleItems.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AssistEvaluationOptionItemView view = null;
            if (visibleItems != null && quizItems != null) {
                AssistantEvaluationQuizItem item = getItemAt(position);
                if (item == null) {
                    // A position outside visibleItems yields no page view.
                    return null;
                }
                view = (AssistEvaluationOptionItemView) LayoutInflater.from(ParentAssistEvaListActivity.this).inflate(R.layout.assist_evaluation_item_view, container, false);
                view.setOnLastCLickListener(ParentAssistEvaListActivity.this);
                view.setMeasureMaxHeight(maxItemHeight);
                view.setInfo(item);
                // The position-based tag is how onNext finds the current and the new page views.
                view.setTag("pager_item_" + position);
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void ensureOptionMap() {
        if (selectedOptionMap == null) {
            selectedOptionMap = new HashMap<>();
        }
    }

    /**
     * Sends an analytics event under this page's name, with the quiz's track info and the given
     * parameters.
     */
    private void logParentingEvent(String action, String info, HashMap<String, String> trackInfo) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, info, trackInfo);
    }

    /**
     * Reports total questions, answered questions as counted by countAnsweredItems, and the bid,
     * all as strings.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> trackInfo = new HashMap<>();
        trackInfo.put("Totalnum", String.valueOf(countTotalItems()));
        trackInfo.put("Finishnum", String.valueOf(countAnsweredItems()));
        trackInfo.put("bid", String.valueOf(bid));
        return trackInfo;
    }

    @Override
    public String getPageName() {
        // Page name that getPageNameWithId uses for the analytics events.
        return "Eva_List";
    }
}
