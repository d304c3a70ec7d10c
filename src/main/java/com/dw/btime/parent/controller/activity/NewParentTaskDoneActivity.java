/*
 * Shows the screen that follows a finished parenting task. It reads a PtInteractionTaskDone, a
 * task id and a baby id from the launching intent, and fills a title, a tip, a record button and a
 * two-option evaluation question from that object. A frame animation plays on the cup image 300 ms
 * after the data is bound. Tapping either option submits it through ParentAstMgr and logs a click
 * event. The tapped icon then slides and shrinks toward the answer image, and the question is
 * swapped for the answer content. The record button opens a comment editor; when that editor
 * returns OK, this screen passes OK back to its own caller and closes.
 */
package com.dw.btime.parent.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PtInteractionTaskAnswerParam;
import com.dw.btime.dto.parenting.PtInteractionTaskDone;
import com.dw.btime.dto.parenting.PtInteractiveTaskEvaluation;
import com.dw.btime.dto.parenting.PtInteractiveTaskEvaluationAnswer;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.HashMap;

public class NewParentTaskDoneActivity extends BaseActivity implements View.OnClickListener{
    private long babyId;
    private String taskId;
    private PtInteractionTaskDone done;
    /**
     * Answer whose type is 2, taken from the evaluation list in initDataV1. If several answers
     * have type 2, the last one wins. It stays null when none does, and chooseSureAnswer then
     * falls back to a string resource.
     */
    private PtInteractiveTaskEvaluationAnswer sureAnswer;
    /**
     * Answer whose type is 1, picked the same way as sureAnswer and with the same last-one-wins
     * rule.
     */
    private PtInteractiveTaskEvaluationAnswer normalAnswer;
    private RelativeLayout contentLayout;
    private LinearLayout answerLayout;
    private LinearLayout sureLayout;
    private LinearLayout normalLayout;
    private ImageView cupImage;
    private ImageView answerImage;
    private ImageView sureImage;
    private ImageView normalImage;
    private ImageView closeImage;
    private MonitorTextView titleText;
    private MonitorTextView recordText;
    private MonitorTextView tipText;
    private MonitorTextView questionText;
    private MonitorTextView answerText;
    private MonitorTextView sureText;
    private MonitorTextView normalText;

    /**
     * Defaults to 0 when the response has no value. Only 0 lets the record button open the comment
     * editor; any other value makes that tap log analytics and nothing more.
     */
    private int indicatorSkip;
    /**
     * Sent with every analytics event from this screen. It stays null until initDataV1 copies it
     * from the done object.
     */
    private String logTrackInfo = null;
    /**
     * Request code used both by start() and by the comment editor. onActivityResult reacts to this
     * code only.
     */
    private static final int TASK_ADD = 15;
    /**
     * The cast requires the cup image's background to be an AnimationDrawable. The null check
     * covers the case where the views were never looked up.
     */
    private Runnable cupAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (cupImage != null) {
                AnimationDrawable cupOpenAnim = (AnimationDrawable) cupImage.getBackground();
                cupOpenAnim.start();
            }
        }
    };
    @Override
    public void initWindow() {
        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DWStatusBarUtils.setStatusBarFullScreenV1(this, true);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.parenting_v8_task_done;
    }

    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            // These keys must match the ones written in start(); a missing baby id reads as 0.
            taskId  = intent.getStringExtra("extra_task_id");
            babyId = intent.getLongExtra("extra_baby_id", 0L);
            // The cast yields null when the extra is absent. initDataV1 then binds nothing but
            // still schedules the cup animation.
            done = (PtInteractionTaskDone) intent.getSerializableExtra("extra_task_done");
        }
    }

    @Override
    public void initViewsV1() {
        contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        answerLayout = (LinearLayout) findViewById(R.id.ll_answer);
        sureLayout = (LinearLayout) findViewById(R.id.ll_sure);
        normalLayout = (LinearLayout) findViewById(R.id.ll_normal);

        cupImage = (ImageView) findViewById(R.id.iv_cup);
        answerImage = (ImageView) findViewById(R.id.iv_answer);
        sureImage = (ImageView) findViewById(R.id.iv_sure);
        normalImage = (ImageView) findViewById(R.id.iv_normal);
        closeImage = (ImageView) findViewById(R.id.iv_close);

        titleText = (MonitorTextView) findViewById(R.id.tv_title);
        tipText = (MonitorTextView) findViewById(R.id.tv_tip);
        questionText = (MonitorTextView) findViewById(R.id.tv_question);
        answerText = (MonitorTextView) findViewById(R.id.tv_answer);
        recordText = (MonitorTextView) findViewById(R.id.tv_record);
        sureText = (MonitorTextView) findViewById(R.id.tv_sure);
        normalText = (MonitorTextView) findViewById(R.id.tv_normal);

        closeImage.setOnClickListener(this);
        sureLayout.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 500L));
        normalLayout.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 500L));
        recordText.setOnClickListener(IdeaViewUtils.createInternalClickListener(this, 500L));

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cupImage.getLayoutParams();
        int sw = BTScreenUtils.getScreenWidth(this);
        // The cup is a square two fifths of the screen width, and the integer division happens
        // first. For example, 1080 / 5 = 216, times 2 = 432; a width of 1082 also gives 432
        // because the remainder is dropped.
        int imageSW = sw / 5 * 2;
        params.width = imageSW;
        params.height = imageSW;
        cupImage.setLayoutParams(params);
    }

    @Override
    public void initDataV1() {
        if (done != null) {
            logTrackInfo = done.getLogTrackInfo();
            // When the total count is null, the title keeps whatever text the layout defines.
            if (done.getTotalCount() != null) {
                int count = done.getTotalCount();
                if (count > 0) {
                    String start = getResources().getString(R.string.str_parenting_task_done_start);
                    String end = getResources().getString(R.string.str_parenting_task_done_end);
                    String content = String.valueOf(count);
                    String tips = start + content + end;
                    SpannableString spannableString = new SpannableString(tips);
                    // Enlarges only the count digits to 1.6 times the base size. For example, if
                    // the start string has 5 characters and the count is 12, the span covers
                    // indices 5 to 7.
                    spannableString.setSpan(new RelativeSizeSpan(1.6f), start.length(), start.length() + content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleText.setText(spannableString);
                }else{
                    titleText.setText(R.string.str_parenting_task_done_normal);
                }
            }
            if (done.getIndicatorBtnSkip() != null) {
                indicatorSkip = done.getIndicatorBtnSkip();
            }
            // A null or empty button title falls back to the default tip string.
            if (TextUtils.isEmpty(done.getIndicatorBtnTitle())) {
                recordText.setBTText(getResources().getString(R.string.str_parenting_task_done_tip));
            }else{
                recordText.setBTText(done.getIndicatorBtnTitle());
            }
            PtInteractiveTaskEvaluation evaluation = done.getPtInteractiveTaskEvaluation();
            if (evaluation != null) {
                questionText.setBTText(evaluation.getTitle());
                if (evaluation.getAnswerList() != null && !evaluation.getAnswerList().isEmpty()) {
                    // Walks the whole list and skips null entries. Type 2 fills the sure option,
                    // type 1 fills the normal option, and other types are ignored. An option with
                    // an empty title gets its default string.
                    for (PtInteractiveTaskEvaluationAnswer answer : evaluation.getAnswerList()) {
                        if (answer == null) {
                            continue;
                        }
                        if (answer.getType() != null && answer.getType() == 2) {
                            sureAnswer = answer;
                            if (!TextUtils.isEmpty(answer.getTitle())) {
                                sureText.setBTText(sureAnswer.getTitle());
                            }else{
                                sureText.setText(getResources().getString(R.string.str_parenting_task_sure));
                            }
                        }
                        if (answer.getType() != null && answer.getType() == 1) {
                            normalAnswer = answer;
                            if (!TextUtils.isEmpty(answer.getTitle())) {
                                normalText.setBTText(normalAnswer.getTitle());
                            }else{
                                normalText.setText(getResources().getString(R.string.str_parenting_task_normal));
                            }
                        }
                    }
                }
            }
            // The tip text is set here but only made visible after an answer animation ends.
            tipText.setBTText(done.getDoneContent());
        }
        // Runs even when done is null. It relies on contentLayout having been found in
        // initViewsV1.
        startCupAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebinds the question title and logs a View event, but only when an
        // evaluation exists.
        if (done != null) {
            PtInteractiveTaskEvaluation evaluation = done.getPtInteractiveTaskEvaluation();
            if (evaluation != null) {
                questionText.setBTText(evaluation.getTitle());
                trackEvent("View", logTrackInfo, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Launches for a result, so the calling activity receives RESULT_OK with request code TASK_ADD
     * once the record flow completes.
     */
    public static void start(Activity activity, PtInteractionTaskDone done, String taskId, long bid) {
        Intent intent = new Intent(activity, NewParentTaskDoneActivity.class);
        intent.putExtra("extra_task_done", done);
        intent.putExtra("extra_task_id", taskId);
        intent.putExtra("extra_baby_id", bid);
        activity.startActivityForResult(intent, TASK_ADD);
    }

    @Override
    public void releaseCache() {

    }

    /**
     * Drops a cup-animation post that is still pending, so the runnable cannot fire after the
     * screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentLayout != null) {
            contentLayout.removeCallbacks(cupAnimRunnable);
        }
    }

    // Starts the cup animation after a short delay
    private void startCupAnim() {
        // The runnable is posted on contentLayout, and onDestroy removes it from that same view.
        contentLayout.postDelayed(cupAnimRunnable, 300);
    }

    // Handles the "sure" answer: submits it and plays the answer animation
    private void chooseSureAnswer() {
        // The submission goes out before any UI change, even when sureAnswer is null. In that case
        // the request carries only the task, baby and question ids.
        submitAnswer(sureAnswer);
        if (sureAnswer != null) {
            answerText.setBTText(sureAnswer.getContent());
        }else{
            answerText.setText(getResources().getString(R.string.str_pt_task_done_sure));
        }
        // The background is swapped to the sure frame animation now, so the getBackground cast in
        // onAnimationEnd finds that drawable.
        answerImage.setBackgroundResource(R.drawable.anim_parenting_task_done_sure);
        // The positions are read inside a posted runnable, so both images are measured on a later
        // main-thread turn and not in the click call itself.
        answerText.post(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(true);
                int[] location1 = new int[2];
                int[] location = new int[2];
                answerImage.getLocationOnScreen(location1);
                sureImage.getLocationOnScreen(location);
                // Shrinks the icon to 75 % around its own top-left corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleAnimation.setDuration(200);
                // Moves the icon by 4/3 of the on-screen offset from the icon to the answer image.
                // The integer division comes before the multiply. For example, an offset of 180 px
                // gives 60 * 4 = 240; an offset of 100 px gives 33 * 4 = 132.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ((location1[0] - location[0]) / 3) * 4, 0, 0, 0, ((location1[1] - location[1]) / 3) * 4);
                translateAnimation.setDuration(200);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(scaleAnimation);
                sureImage.startAnimation(animationSet);
                // The end callback hangs on the scale part. It lasts the same 200 ms as the
                // translation, so it fires when the move finishes.
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the move ends, the options and question are hidden and the tip is
                        // shown. The answer frame animation then starts and the answer block
                        // appears.
                        sureImage.clearAnimation();
                        IdeaViewUtils.setViewInVisible(sureLayout);
                        IdeaViewUtils.setViewInVisible(normalLayout);
                        IdeaViewUtils.setViewInVisible(questionText);
                        IdeaViewUtils.setViewVisible(tipText);
                        if (answerImage != null) {
                            AnimationDrawable answerAnim = (AnimationDrawable) answerImage.getBackground();
                            answerAnim.start();
                        }
                        IdeaViewUtils.setViewVisible(answerLayout);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    // Handles the "normal" answer: submits it and plays the answer animation
    private void chooseNormalAnswer() {
        // Mirrors chooseSureAnswer, using the type-1 answer, the normal drawable and the normal
        // option's icon.
        submitAnswer(normalAnswer);
        if (normalAnswer != null) {
            answerText.setBTText(normalAnswer.getContent());
        }else{
            answerText.setText(getResources().getString(R.string.str_pt_task_done_normal));
        }
        answerImage.setBackgroundResource(R.drawable.anim_parenting_task_done_normal);
        answerText.post(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(true);
                int[] location1 = new int[2];
                int[] location = new int[2];
                answerImage.getLocationOnScreen(location1);
                normalImage.getLocationOnScreen(location);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleAnimation.setDuration(200);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ((location1[0] - location[0]) / 3) * 4, 0, 0, 0, ((location1[1] - location[1]) / 3) * 4);
                translateAnimation.setDuration(200);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(scaleAnimation);
                normalImage.startAnimation(animationSet);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        normalImage.clearAnimation();
                        IdeaViewUtils.setViewInVisible(sureLayout);
                        IdeaViewUtils.setViewInVisible(normalLayout);
                        IdeaViewUtils.setViewInVisible(questionText);
                        IdeaViewUtils.setViewVisible(tipText);
                        if (answerImage != null) {
                            AnimationDrawable answerAnim = (AnimationDrawable) answerImage.getBackground();
                            answerAnim.start();
                        }
                        IdeaViewUtils.setViewVisible(answerLayout);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Builds the analytics extra with the answer id only when an answer exists, then logs a Click
     * event. It fills the request from the task and baby ids, the evaluation's question ids and
     * the answer's fields, and sends it through ParentAstMgr. No message receiver is registered
     * here, so this screen never sees the outcome.
     */
    private void submitAnswer(PtInteractiveTaskEvaluationAnswer answer) {
        HashMap<String, String> map = null;
        if (answer != null) {
            map = new HashMap<>();
            map.put("TaskAnswerId", String.valueOf(answer.getAid()));
        }
        trackEvent("Click", logTrackInfo, map);
        PtInteractionTaskAnswerParam param = new PtInteractionTaskAnswerParam();
        param.setTaskId(taskId);
        param.setBid(babyId);
        if (done != null) {
            if (done.getPtInteractiveTaskEvaluation() != null) {
                param.setQid(done.getPtInteractiveTaskEvaluation().getQid());
                param.setMsId(done.getPtInteractiveTaskEvaluation().getMsId());
            }
        }
        if (answer != null) {
            param.setAnswerId(answer.getAid());
            param.setOptionId(answer.getOptionId());
            param.setOptionType(answer.getType());
        }
        ParentAstMgr.getInstance().requestTaskAnswerAdd(param);
    }

    /**
     * Dispatches on view id. Taps on the two options and the record text reach this method through
     * the IdeaViewUtils listener built with 500 ms.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_sure) {
            chooseSureAnswer();
        }else if (id == R.id.ll_normal) {
            chooseNormalAnswer();
        }else if (id == R.id.iv_close) {
            finish();
        }else if (id == R.id.tv_record) {
            //记录
            trackEvent("Click_Record", logTrackInfo, null);
            // Only 0 opens the comment editor; for any other value this tap does nothing beyond
            // the analytics event above.
            if (indicatorSkip == 0) {
                Intent add = AddCommentMultiImageActivity.open(this, getString(R.string.str_parenting_task_comment_add_hint), taskId, true, babyId);
                startActivityForResult(add, TASK_ADD);
            }
        }
    }

    /**
     * Ignores results that are not OK. An OK result for TASK_ADD is passed on to this activity's
     * caller before closing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == TASK_ADD) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {

    }

    /**
     * Every event from this screen goes out under the page name with id from the base class.
     */
    private void trackEvent(String lable, String trackInfo, HashMap<String, String> ext) {
        AliAnalytics.logParentingV3(getPageNameWithId(), lable, trackInfo, ext);
    }

    @Override
    public String getPageName() {
        return "Parent_Task_Pro_Done";
    }
}
