/*
 * Runs a step-by-step questionnaire in which each ViewPager page shows one quiz and pages are
 * added only as the user advances. The quiz data arrives as JSON in the launching intent and is
 * wrapped into quizItems. answeredItems holds the visited path and backs the pager, so pager
 * position equals its index. Item views call onNext after a choice, which cuts any later history,
 * picks the next quiz while skipping questions whose prerequisite is marked in optionSelectionMap,
 * and scrolls to it. When no next quiz exists, onLast sends the full answer set to the detail
 * screen; leaving early through the exit dialog submits the partial path instead. One video player
 * is shared by all pages: the current page hands over its TextureView, and pages are found by the
 * tag "pager_item_<position>".
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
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
import com.dw.btime.parent.view.AssistEvaluationOptionV2ItemView;
import com.dw.btime.parent.view.FixedSpeedScroller;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pager's page listener and as the video controller and last-item listener that every
 * page view is given in instantiateItem and onNext.
 */
public class ParentAssistEvaListV2Activity extends BaseActivity implements ViewPager.OnPageChangeListener, AssistEvaluationOptionV2ItemView.EvaluationVideoController, AssistEvaluationOptionV2ItemView.OnLastClickListener {
    private View emptyView;
    private ViewPager pager;
    /**
     * Every non-null quiz in the order received; an item's index here drives the progress bar and
     * the forward search in findNextItem.
     */
    private List<AssistantEvaluationQuizItem> quizItems;
    /**
     * The quizzes currently shown as pages, in visiting order; index i is pager position i, and it
     * always starts with the first quiz.
     */
    private List<AssistantEvaluationQuizItem> answeredItems;
    private QuizPagerAdapter pagerAdapter;
    private AssistantEvaluationQuizRes quizRes;
    private ProgressBar progressBar;
    /**
     * Keys are msId values as strings; a key being present, whatever its value, marks that
     * question so that quizzes depending on it through preMsId are skipped.
     */
    private HashMap<String, Boolean> optionSelectionMap;
    /**
     * When false, a partial submission is sent with finished set to false; when true, the finished
     * flag is left unset.
     */
    private boolean reFinished = false;
    private TextureView textureView;
    public BTVideoPlayer mBTVideoPlayer;
    private String videoUrl;
    /**
     * Head height of the page built for the longest quiz text; every page receives it so that
     * pages share one height.
     */
    private int maxItemHeight;
    public static final int MAX_PROGRESS = 100;
    /**
     * Pager position recorded at the end of onPageSelected, so during the next selection it still
     * names the page being left.
     */
    private int currentPage;
    /**
     * Set in onPause only when a video was playing, and consumed in onResume to start the same url
     * again.
     */
    private boolean resumeVideo = false;
    private long bid;
    /**
     * Lets onKeyUp act only on a back press whose key-down was also delivered to this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        String evaluationDetail = null;
        if (getIntent() != null) {
            bid = getIntent().getLongExtra("bid", 0L);
            evaluationDetail = getIntent().getStringExtra("parent_assist_quiz_res");
            reFinished = getIntent().getBooleanExtra("reFinished", false);
        }
        if (!TextUtils.isEmpty(evaluationDetail)) {
            try {
                // A parse failure only prints the stack trace and leaves quizRes null, which
                // closes the page just below.
                quizRes = GsonUtil.createGson().fromJson(evaluationDetail, AssistantEvaluationQuizRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 如果quizRes为空，则直接关闭页面
        if (quizRes == null) {
            // Returning before setContentView leaves pager, progressBar and the lists null;
            // onDestroy and the other handlers check for null because of this.
            exitPage();
            return;
        }
        setContentView(R.layout.parent_assist_eva_list_new);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        ImageView ivClose = findViewById(R.id.iv_close);
        LinearLayout llTitleLayout = findViewById(R.id.ll_title);
        DWStatusBarUtils.layoutTitleBarRelativeParams(llTitleLayout);
        ivClose.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        }));
        progressBar = findViewById(R.id.pb_evaluation_progress);
        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);
        // Must run before the adapter is set so that the animated scroll in onNext uses the custom
        // scroller.
        initPagerScroller();
        List<AssistantEvaluationQuiz> quizList = quizRes.getQuizList();
        if (quizList == null || quizList.isEmpty()) {
            // No adapter is created here, so handleBackPress sees a null adapter on position 0 and
            // exits without a dialog.
            updateEmptyView(true, false, null);
        } else {
            updateEmptyView(false, false, null);
            loadQuizList(quizList);
        }
    }

    /**
     * Swaps ViewPager's private mScroller field through reflection for a FixedSpeedScroller with a
     * 400 ms duration; if reflection fails, the stack trace is printed and the default scroller
     * stays.
     */
    private void initPagerScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setDuration(400);
            mScroller.setAccessible(true);
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter, drops the quiz list and stops and releases the shared player; each
        // step is guarded because onCreate may have exited early.
        super.onDestroy();
        if (pager != null) {
            pager.setAdapter(null);
            pagerAdapter = null;
        }
        if (quizItems != null) {
            quizItems.clear();
            quizItems = null;
        }
        if (mBTVideoPlayer != null) {
            // The player is stopped before it is released, then cleared so that later callbacks
            // see no player.
            mBTVideoPlayer.stop();
            mBTVideoPlayer.release();
            mBTVideoPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 记录返回键按下，在抬起时拦截处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up and routes it to the same logic as the close icon, so the
        // default back handling never runs after a recorded key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            handleBackPress();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes at once only when the user is on the first page and at most one page exists;
     * otherwise asks first. For example, on page 0 with three pages in the path, the dialog is
     * shown.
     */
    private void handleBackPress() {
        if (pager == null) {
            return;
        }
        int currentItem = pager.getCurrentItem();
        if (currentItem == 0) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                showExitDialog();
            } else {
                exitPage();
            }
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_assist_option_list_exit_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_parent_assist_option_list_exit,
                R.string.str_parent_assist_option_list_continue,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Partial answers are sent before the page finishes; the event is logged
                        // with counts taken from quizItems as they stand after submitAnswers has
                        // filled default options.
                        submitAnswers();
                        exitPage();
                        logEvent("Cancel", quizRes.getLogTrackInfo(), buildTrackParams());
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Submits every quiz before the last visited one, but not that last one itself. Quizzes that
     * were skipped get a default answer. For example, with quizItems A,B,C,D and path A,C, last is
     * C at index 2, so A is sent as chosen and B is sent with its default.
     */
    private void submitAnswers() {
        if (quizItems == null) {
            return;
        }
        // Nothing is sent when no page was ever visited.
        if (!ArrayUtils.isNotEmpty(answeredItems)) {
            return;
        }
        AssistantEvaluationAnswer evaluationAnswer = new AssistantEvaluationAnswer();
        evaluationAnswer.setBid(bid);
        evaluationAnswer.setUid(UserDataMgr.getInstance().getUID());
        evaluationAnswer.setAgeDivision(quizRes.getAgeDivision());
        List<AssistantEvaluationAnswerContent> answers = new ArrayList<>();
        AssistantEvaluationQuizItem last = answeredItems.get(answeredItems.size() - 1);
        int lastIndex = quizItems.indexOf(last);
        // If the last visited item is no longer in quizItems, nothing is sent.
        if (lastIndex == -1) {
            return;
        }
        for (int i = 0; i < lastIndex; i++) {
            AssistantEvaluationQuizItem quizItem = quizItems.get(i);
            if (quizItem == null) {
                continue;
            }
            if (!answeredItems.contains(quizItem)) {
                // A skipped quiz with no options is sent with optionId -1 and an empty title.
                List<AssistantEvaluationQuizExpression> options = quizItem.options;
                if (options == null || options.size() <= 0) {
                    quizItem.optionId = -1;
                    quizItem.optionTitle = "";
                } else {
                    for (int j = 0; j < options.size(); j++) {
                        AssistantEvaluationQuizExpression expression = options.get(j);
                        // The first option of type 1 becomes the default answer; if no option has
                        // type 1, the item keeps whatever option values it already had.
                        if (expression != null && expression.getOptionType().intValue() == 1) {
                            quizItem.optionId = V.ti(expression.getOptionId());
                            quizItem.optionType = V.ti(expression.getOptionType());
                            quizItem.optionTitle = expression.getTitle();
                            break;
                        }
                    }
                }
            }
            AssistantEvaluationAnswerContent content = new AssistantEvaluationAnswerContent();
            content.setQuizId(quizItem.quizId);
            content.setMsId(quizItem.msId);
            content.setOptionId(quizItem.optionId);
            content.setOptionType(quizItem.optionType);
            content.setQuizContent(quizItem.quizContent);
            content.setOptionTitle(quizItem.optionTitle);
            answers.add(content);
        }
        // The answer list is sent as one JSON array string inside the request object.
        evaluationAnswer.setContent(GsonUtil.createGson().toJson(answers));
        if (!reFinished) {
            evaluationAnswer.setFinished(false);
        }
        // Hands the request to the manager; the activity does not wait for any result.
        ParentAstMgr.getInstance().requestEvaluationDone(evaluationAnswer);
    }

    /**
     * Wraps each non-null quiz as an item of type 0, seeds the path with the first quiz and
     * creates the adapter on the first call; later calls only refresh it.
     */
    private void loadQuizList(List<AssistantEvaluationQuiz> quizs) {
        quizItems = new ArrayList<>();
        if (quizs != null && !quizs.isEmpty()) {
            for (int i = 0; i < quizs.size(); ++i) {
                AssistantEvaluationQuiz quiz = quizs.get(i);
                if (quiz == null) {
                    continue;
                }
                AssistantEvaluationQuizItem item = new AssistantEvaluationQuizItem(0, quiz);
                quizItems.add(item);
            }
        }
        // Runs before the adapter exists so that the first pages already get maxItemHeight.
        measureLongestItem();
        answeredItems = new ArrayList<>();
        if (quizItems.size() > 0) {
            answeredItems.add(quizItems.get(0));
        }
        if (quizItems.isEmpty()) {
            updateEmptyView(true, false ,null);
        } else {
            updateEmptyView(false, false ,null);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new QuizPagerAdapter();
            pager.setAdapter(pagerAdapter);
            // Setting an adapter does not report page 0 as selected, so this is done by hand after
            // 100 ms, giving the first page time to be instantiated for getCurrentItemView and the
            // progress bar.
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(0);
                }
            }, 100);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the item with the longest quizContent and inflates an unattached page for it, then
     * measures it and keeps its head height. Ties keep the earlier item because the comparison is
     * strict; for lengths 12, 30 and 30 the second item is used. If every text is empty,
     * maxItemHeight stays 0.
     */
    private void measureLongestItem() {
        String maxQuiz = null;
        AssistantEvaluationQuizItem maxQuizItem = null;
        if (ArrayUtils.isNotEmpty(quizItems)) {
            for (AssistantEvaluationQuizItem item : quizItems) {
                if (item == null || TextUtils.isEmpty(item.quizContent)) {
                    continue;
                }
                if (maxQuiz == null) {
                    maxQuiz = item.quizContent;
                    maxQuizItem = item;
                } else if (item.quizContent.length() > maxQuiz.length()) {
                    maxQuiz = item.quizContent;
                    maxQuizItem = item;
                }
            }
        }
        if (!TextUtils.isEmpty(maxQuiz)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            AssistEvaluationOptionV2ItemView itemView = (AssistEvaluationOptionV2ItemView) inflater.inflate(R.layout.assist_evaluation_item_new_view, null);
            itemView.setInfo(maxQuizItem);
            ParentUtils.measureEvaItemView(itemView);
            maxItemHeight = itemView.getHeadMeasureHeight();
        }
    }

    /**
     * 显示/隐藏加载或空白页
     */
    private void updateEmptyView(boolean showEmpty, boolean showLoading, String msg) {
        // Shows the empty view (with optional loading and message) or hides it, depending on the
        // flags.
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, showEmpty, showLoading, msg);
    }

    /**
     * 更新进度
     */
    public void setEvaluationProgress(int progress) {
        // Only values above the limit are clamped; negative values pass through unchanged.
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Counts items with a positive optionId and a non-empty title, so items reset to -1 or still
     * unanswered are not counted; it is reported as Finishnum.
     */
    private int countAnsweredOptions() {
        int count = 0;
        if (quizItems != null) {
            for (AssistantEvaluationQuizItem item : quizItems) {
                if (item == null) {
                    continue;
                }
                if (item.optionId > 0 && !TextUtils.isEmpty(item.optionTitle)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reported as Totalnum; it is zero before loadQuizList runs or after onDestroy.
     */
    private int getTotalCount() {
        if (quizItems != null) {
            return quizItems.size();
        }
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets the progress to the page quiz's index in quizItems divided by the total, times 100 and
     * truncated. For example, with 10 quizzes and the page showing index 3, progress is 30; the
     * first quiz gives 0 and the last gives 90, so 100 is not reached here.
     */
    @Override
    public void onPageSelected(int position) {
        if (answeredItems == null) {
            return;
        }
        if (quizItems == null) {
            return;
        }
        if (position >= 0 && answeredItems.size() > position) {
            AssistantEvaluationQuizItem item = answeredItems.get(position);
            if (item != null) {
                int idx = quizItems.indexOf(item);
                if (idx >= 0) {
                    float percent = idx / (quizItems.size() * 1.0f);
                    int progress = (int) (MAX_PROGRESS * percent);
                    setEvaluationProgress(progress);
                }
            }
        }

        // Lets the newly shown page decide whether to start its video.
        AssistEvaluationOptionV2ItemView itemView = getCurrentItemView();
        if (itemView != null) {
            itemView.checkStartVideoPlay();
        }
        // 回收上一页封面图
        recoverCurrentThumb();
        if (pager != null) {
            currentPage = pager.getCurrentItem();
        }
    }

    private void recoverCurrentThumb() {
        if (pager == null) {
            return;
        }
        // The lookup uses the tag set in instantiateItem; it returns null if that page view no
        // longer exists.
        AssistEvaluationOptionV2ItemView view = (AssistEvaluationOptionV2ItemView) pager.findViewWithTag("pager_item_" + currentPage);
        if (view != null) {
            view.recoverThumb();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds answers for all quizzes, including the last visited one, filling defaults for skipped
     * quizzes as submitAnswers does. It then logs completion, sends the "evaluation_list_close"
     * message, opens the detail screen with type 1 and the answer as JSON, and finishes. Unlike
     * submitAnswers, the finished flag is never set here.
     */
    public void onLast() {
        if (quizItems == null) {
            return;
        }
        AssistantEvaluationAnswer evaluationAnswer = new AssistantEvaluationAnswer();
        evaluationAnswer.setBid(bid);
        evaluationAnswer.setUid(UserDataMgr.getInstance().getUID());
        evaluationAnswer.setAgeDivision(quizRes.getAgeDivision());

        List<AssistantEvaluationAnswerContent> answers = new ArrayList<>();
        for (int i = 0; i < quizItems.size(); i++) {
            AssistantEvaluationQuizItem quizItem = quizItems.get(i);
            if (quizItem != null) {
                // Relies on answeredItems having been built by loadQuizList whenever quizItems is
                // non-null.
                if (!answeredItems.contains(quizItem)) {
                    List<AssistantEvaluationQuizExpression> options = quizItem.options;
                    if (options == null || options.size() <= 0) {
                        quizItem.optionId = -1;
                        quizItem.optionTitle = "";
                    } else {
                        for (int j = 0; j < options.size(); j++) {
                            AssistantEvaluationQuizExpression expression = options.get(j);
                            if (expression != null && expression.getOptionType().intValue() == 1) {
                                quizItem.optionId = V.ti(expression.getOptionId());
                                quizItem.optionType = V.ti(expression.getOptionType());
                                quizItem.optionTitle = expression.getTitle();
                                break;
                            }
                        }
                    }
                }
                AssistantEvaluationAnswerContent content = new AssistantEvaluationAnswerContent();
                content.setQuizId(quizItem.quizId);
                content.setMsId(quizItem.msId);
                content.setOptionId(quizItem.optionId);
                content.setOptionType(quizItem.optionType);
                content.setQuizContent(quizItem.quizContent);
                content.setOptionTitle(quizItem.optionTitle);
                answers.add(content);
            }
        }
        Gson gson = GsonUtil.createGson();
        evaluationAnswer.setContent(gson.toJson(answers));

        logEvent("Complete", quizRes.getLogTrackInfo(), buildTrackParams());
        ParentUtils.sendParentRecord();
        // The close message goes out through the app message loop before the detail screen starts.
        DWMessageLoopMgr.getMessageLooper().sendMessage("evaluation_list_close", Message.obtain());

        Intent intent = new Intent(ParentAssistEvaListV2Activity.this, ParentAssistEvaDetailActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("type", 1);
        intent.putExtra("parent_assist_quiz_answer", gson.toJson(evaluationAnswer));
        startActivity(intent);
        finish();
    }

    /**
     * Called by a page after the user picks an option; reselect is passed to findNextItem to mark
     * or unmark the current question's msId.
     */
    @Override
    public void onNext(boolean reselect) {
        if (pager == null || pagerAdapter == null) {
            return;
        }
        int current = pager.getCurrentItem();
        if (quizItems == null) {
            return;
        }
        if (answeredItems == null || answeredItems.size() <= current) {
            return;
        }
        AssistantEvaluationQuizItem curItem = answeredItems.get(current);
        if (curItem == null) {
            return;
        }
        // If the user went back and answered again, later pages are discarded. For example, with
        // five pages and current 2, pages 3 and 4 are removed before the next quiz is appended.
        if (current < (answeredItems.size() - 1)) {
            List<AssistantEvaluationQuizItem> removeList = new ArrayList<>();
            for (int i = current + 1; i < answeredItems.size(); i++) {
                removeList.add(answeredItems.get(i));
            }
            answeredItems.removeAll(removeList);
        }
        AssistantEvaluationQuizItem nextItem = findNextItem(curItem, reselect);
        // No next quiz, or the same one, means the questionnaire is done, so control passes to
        // onLast.
        if (nextItem == null || nextItem.equals(curItem)) {
            onLast();
            return;
        }
        int nextIndex = current + 1;
        // The next quiz is cleared so that a quiz reached again after going back starts with no
        // selection.
        nextItem.optionTitle = "";
        nextItem.optionId = -1;

        answeredItems.add(nextItem);
        // Because getItemPosition returns POSITION_NONE, this rebuilds the pages; the next page,
        // if it already exists, is then bound again with the listeners, height and item.
        pagerAdapter.notifyDataSetChanged();
        AssistEvaluationOptionV2ItemView view = (AssistEvaluationOptionV2ItemView) pager.findViewWithTag("pager_item_" + nextIndex);
        if (view != null) {
            view.setMeasureMaxHeight(maxItemHeight);
            view.setInfo(nextItem);
            view.setOnLastCLickListener(this);
            view.setVideoController(this);
        }

        // The animated scroll uses the 400 ms scroller installed by initPagerScroller.
        pager.setCurrentItem(nextIndex, true);
        // Progress is set here with the same formula onPageSelected uses, so it updates as soon as
        // the scroll starts.
        int idx = quizItems.indexOf(nextItem);
        if (idx >= 0) {
            float percent = idx / (quizItems.size() * 1.0f);
            int progress = (int) (MAX_PROGRESS * percent);
            setEvaluationProgress(progress);
        }
    }

    @Override
    public void startPlay(String url) {
        BBMusicHelper.bbPause();
        videoUrl = url;
        if (textureView == null) {
            return;
        }

        if (mBTVideoPlayer == null) {
            PlayerParams params = new PlayerParams();
            params.setCacheMode(1);
            params.setBufferToPlayback(1000);
            params.setTextureView(textureView);
            params.setLoop(true, -1);
            mBTVideoPlayer = new BTVideoPlayer(this, params, false);
            setupPlayerCallback();
        } else {
            mBTVideoPlayer.stop();
            mBTVideoPlayer.setTextureView(textureView);
        }
        mBTVideoPlayer.setVideoUrl(url, FileConfig.getExoplayerCacheDir());
        mBTVideoPlayer.play();
    }

    @Override
    public void setTextureView(TextureView textureView) {
        // Page views hand their TextureView over here, so this must happen before startPlay for
        // playback to show.
        this.textureView = textureView;
    }

    @Override
    public void stopVideo() {
        // Stops only a player that is currently playing; the player itself is kept for reuse.
        if (mBTVideoPlayer != null && mBTVideoPlayer.isPlaying()) {
            mBTVideoPlayer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers that a video was playing so that onResume can start it again.
        if (mBTVideoPlayer != null && mBTVideoPlayer.isPlaying()) {
            resumeVideo = true;
            mBTVideoPlayer.stop();
        }
        AssistEvaluationOptionV2ItemView view = getCurrentItemView();
        if (view != null) {
            // Puts the cover image back on the current page, since playback has stopped.
            view.recoverThumb();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeVideo) {
            resumeVideo = false;
            // Playback starts again through startPlay with the remembered url and the last
            // TextureView given.
            startPlay(videoUrl);
        }
    }

    /**
     * Sets the current question's mark (reselect) or clears it, then walks forward from its index.
     * A quiz whose preMsId is marked is skipped and marked itself, so chains of dependents are
     * skipped. For example, with A(msId 1), B(pre 1), C(pre B's msId) and D(pre 0), reselect on A
     * skips B and C and returns D; without reselect it returns B. The map persists between calls.
     */
    private AssistantEvaluationQuizItem findNextItem(AssistantEvaluationQuizItem curItem, boolean reselect) {
        if (curItem == null) {
            return null;
        }
        int curIndex = quizItems.indexOf(curItem);
        ensureSelectionMap();
        if (reselect) {
            optionSelectionMap.put(String.valueOf(curItem.msId), false);
        } else {
            optionSelectionMap.remove(String.valueOf(curItem.msId));
        }
        AssistantEvaluationQuizItem nextItem;
        while (true) {
            curIndex++;
            // Running past the end returns null, which onNext treats as the last question.
            if (curIndex >= quizItems.size()) {
                return null;
            }
            nextItem = quizItems.get(curIndex);
            // 前置题已被标记时跳过此题，并将此题标记，使其后续题目同样被跳过
            if (nextItem == null || optionSelectionMap.get(String.valueOf(nextItem.preMsId)) == null) {
                break;
            }
            optionSelectionMap.put(String.valueOf(nextItem.msId), false);
        }
        return nextItem;
    }

    /**
     * Created on first use by findNextItem and kept for the life of the activity.
     */
    private void ensureSelectionMap() {
        if (optionSelectionMap == null) {
            optionSelectionMap = new HashMap<>();
        }
    }

    /**
     * Only the size-change and first-frame callbacks act on the pages; every other callback just
     * logs.
     */
    private void setupPlayerCallback() {
        mBTVideoPlayer.setOnPlayStatusCallback(new OnPlayStatusCallback() {
            @Override
            public boolean onVideoSizeChanged(int w, int h, int va, float ar) {
                BTLog.d("ParentAssistEvaListNewActivity", "onVideoSizeChanged");
                // Returning true after forwarding reports the size change as handled.
                applyVideoSize(w, h, va, ar);
                return true;
            }

            @Override
            public void onFirstFrameRender() {
                BTLog.d("ParentAssistEvaListNewActivity", "onFirstFrameRender");
                // Once the first frame is drawn, the cover image over the video is hidden.
                hideCurrentThumb();
            }

            @Override
            public void onReady() {
                BTLog.d("ParentAssistEvaListNewActivity", "onReady");
            }

            @Override
            public void onLoading() {
                BTLog.d("ParentAssistEvaListNewActivity", "onLoading");
            }

            @Override
            public void onPlay() {
                BTLog.d("ParentAssistEvaListNewActivity", "onPlay");
            }

            @Override
            public void onPause() {
                BTLog.d("ParentAssistEvaListNewActivity", "onPause");
            }

            @Override
            public void onStop() {
                BTLog.d("ParentAssistEvaListNewActivity", "onStop");
            }

            @Override
            public void onComplete(boolean b) {
                BTLog.d("ParentAssistEvaListNewActivity", "onComplete");
            }

            @Override
            public void onError(Exception e) {
                BTLog.d("ParentAssistEvaListNewActivity", "onError");
                e.printStackTrace();
            }

            @Override
            public void onSeekDone() {
                BTLog.d("ParentAssistEvaListNewActivity", "onSeekDone");
            }

            @Override
            public void onProgress(long cur, long total) {
                BTLog.d("ParentAssistEvaListNewActivity", "onProgress");
            }

            @Override
            public void onBufferProgress(long cur, long total, int percent) {
                BTLog.d("ParentAssistEvaListNewActivity", "onBufferProgress");
            }
        });
    }

    /**
     * Passes the player's new video size to the current page so it can lay out its video area.
     */
    private void applyVideoSize(int w, int h, int va, float r) {
        AssistEvaluationOptionV2ItemView view = getCurrentItemView();
        if (view != null) {
            view.onVideoSizeChanged(w, h, va, r);
        }
    }

    private void hideCurrentThumb() {
        AssistEvaluationOptionV2ItemView view = getCurrentItemView();
        if (view != null) {
            view.hideThumb();
        }
    }

    /**
     * Finds the page at the current pager position by its tag; null if that page is not
     * instantiated.
     */
    private AssistEvaluationOptionV2ItemView getCurrentItemView() {
        if (pager == null) {
            return null;
        }
        int current = pager.getCurrentItem();
        return (AssistEvaluationOptionV2ItemView) pager.findViewWithTag("pager_item_" + current);
    }


    /**
     * Sends the event under this page's name and id, with the quiz's tracking info as the url.
     */
    private void logEvent(String name, String url, HashMap<String, String> map) {
        AliAnalytics.logParentingV3(getPageNameWithId(), name, url, map);
    }

    @Override
    public String getPageName() {
        return "Eva_List";
    }

    /**
     * Tracking values: total quiz count, answered count as computed by countAnsweredOptions, and
     * the bid from the intent.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Totalnum", String.valueOf(getTotalCount()));
        map.put("Finishnum", String.valueOf(countAnsweredOptions()));
        map.put("bid", String.valueOf(bid));
        return map;
    }

    /**
     * Pages come from answeredItems, so the page count grows and shrinks with the visited path.
     */
    class QuizPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (answeredItems != null) {
                return answeredItems.size();
            }
            return 0;
        }

        private AssistantEvaluationQuizItem getQuizItem(int position) {
            if (answeredItems != null && position >= 0 && position < answeredItems.size()) {
                return answeredItems.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (answeredItems == null || quizItems == null) {
                // Without either list no page is created.
                return null;
            }
            AssistantEvaluationQuizItem item = getQuizItem(position);
            if (item == null) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(ParentAssistEvaListV2Activity.this);
            // Inflated without attaching so the layout params come from the container, then added
            // to it explicitly below.
            AssistEvaluationOptionV2ItemView view = (AssistEvaluationOptionV2ItemView) inflater.inflate(R.layout.assist_evaluation_item_new_view, container, false);
            view.setOnLastCLickListener(ParentAssistEvaListV2Activity.this);
            view.setVideoController(ParentAssistEvaListV2Activity.this);
            view.setMeasureMaxHeight(maxItemHeight);
            view.setInfo(item);
            // The position tag is the only way the activity finds a page; it must match the
            // "pager_item_" prefix used in every lookup.
            view.setTag("pager_item_" + position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages
            // always match the current answeredItems.
            return POSITION_NONE;
        }
    }
}
