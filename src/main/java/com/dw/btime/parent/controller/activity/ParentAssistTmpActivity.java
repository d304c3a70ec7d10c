/*
 * Shows a loading screen while one evaluation request is pending, then passes the reply to the
 * matching screen and closes itself. onCreate chooses the request from the "type" extra. The two
 * registered receivers pass the reply to handleQuizList or handleEvaluationDetail. A reply that
 * arrives within 500 ms of startTime is held in a DelayedMessageRunnable on the shared application
 * handler, so the progress view stays up at least that long. requestId tracks the pending request
 * so onDestroy can cancel it. When the detail reply lists exactly one baby, a new detail request
 * is sent for that baby, bounded by babyRedirectCount.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyListPage;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizRes;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.util.List;

public class ParentAssistTmpActivity extends BTListBaseActivity {
    /**
     * Id of the pending manager request, or 0 when there is none; onDestroy cancels it when it is
     * non-zero.
     */
    private int requestId = 0;
    /**
     * The latest held reply; onDestroy removes it from the shared handler.
     */
    private DelayedMessageRunnable delayedTask;
    private View progressView;
    /**
     * Set on back key down and cleared on key up, so only a press that starts in this activity
     * finishes it.
     */
    private boolean backPressed = false;
    private int type;
    private long babyId;
    /**
     * Time the first request was sent; replies are held until 500 ms after it. Follow-up requests
     * do not reset it, so their replies are normally handled at once.
     */
    private long startTime;
    private boolean quizMode = false;
    private View emptyView;
    private TitleBarV1 titleBar;
    private boolean reFinished = false;
    private View emptyNoBabyView;
    /**
     * Counts the follow-up detail requests sent for a single listed baby. Once the count is above
     * 2, the next single-baby reply finishes the activity, so at most three follow-ups are sent.
     */
    private int babyRedirectCount = 0;


    @Override
    public boolean needPageBackLog() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        // Missing extras default to 0 or false. With a type other than 1 or 2 no request is sent
        // and the progress view stays up.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            babyId = getIntent().getLongExtra("bid", 0);
            quizMode = getIntent().getBooleanExtra("quiz", false);
            reFinished = getIntent().getBooleanExtra("reFinished", false);
        }
        setContentView(R.layout.parent_assist_tmp);
        progressView = findViewById(R.id.progress);
        progressView.setBackgroundResource(R.color.bg_card_item);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        emptyNoBabyView = findViewById(R.id.empty_no_baby);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyNoBabyView);
        TextView addBabyTextView = (TextView) emptyNoBabyView.findViewById(R.id.tv_parenting_add_baby);
        addBabyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the add-baby flow for a result; onActivityResult checks for this same
                    // request code.
                    QbbRouter.with(ParentAssistTmpActivity.this).build(
                            "qbb6url://baby/add/mult", ConfigCommonUtils.REQUEST_CODE_ADD_BABY).go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        emptyView.setBackgroundResource(R.color.bg_card_item);
        // Starts with the empty view hidden and the progress view shown until a reply is handled.
        setEmptyVisible(false, false, null);
        setProgressVisible(true);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBtLineVisible(false);
        // Taken just before the request, so the receivers measure the 500 ms minimum display from
        // here.
        startTime = System.currentTimeMillis();
        // Type 1 requests the evaluation list with the quiz and reFinished flags; type 2 requests
        // the evaluation detail for babyId.
        if (type == 1) {
            requestId = ParentAstMgr.getInstance().requestEvaluationList(babyId, quizMode, reFinished);
        } else if (type == 2) {
            requestId = ParentAstMgr.getInstance().requestEvaluationDetail(babyId, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-baby result retries: the detail is requested again for the current
        // babyId, and the no-baby prompt is hidden while it loads.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_ADD_BABY) {
            setProgressVisible(true);
            setBackVisible(false);
            requestId = ParentAstMgr.getInstance().requestEvaluationDetail(babyId, false);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Needs the matching key-down, so a back release left over from an earlier screen is
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending request and drops any held reply when the activity is torn down.
        if (requestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(requestId);
        }

        if (delayedTask != null) {
            LifeApplication.mHandler.removeCallbacks(delayedTask);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/evaluation/quiz/info/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Example: a reply 200 ms after startTime is posted with a 300 ms delay; a reply
                // at 700 ms is handled at once.
                long time = System.currentTimeMillis() - startTime;
                if (time < 500L) {
                    delayedTask = new DelayedMessageRunnable(msg, true);
                    LifeApplication.mHandler.postDelayed(delayedTask, 500L - time);
                } else {
                    handleQuizList(msg);
                }
            }
        });
        registerMessageReceiver("/parenting/evaluation/info/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies flagged isdetail are ignored here; only the others reach
                // handleEvaluationDetail, with the same 500 ms hold.
                if (!msg.getData().getBoolean("isdetail", false)) {
                    long time = System.currentTimeMillis() - startTime;
                    if (time < 500L) {
                        delayedTask = new DelayedMessageRunnable(msg, false);
                        LifeApplication.mHandler.postDelayed(delayedTask, 500L - time);
                    } else {
                        handleEvaluationDetail(msg);
                    }
                }
            }
        });
    }

    private void handleQuizList(Message msg) {
        // Drops the reply once the activity is finishing or destroyed, since a held reply runs
        // later.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (isMessageOK(msg)) {
            AssistantEvaluationQuizRes res = (AssistantEvaluationQuizRes) msg.obj;
            List<AssistantEvaluationQuiz> quizList = res.getQuizList();
            String strJson = GsonUtil.createGson().toJson(res);
            // A missing or empty quiz list shows the plain empty view instead of moving on.
            if (quizList == null || quizList.isEmpty()) {
                setEmptyVisible(true, false, null);
                setProgressVisible(false);
            } else {
                Intent intent;

                // The list screen used depends on ParentUtils.isEvaVideoPicOpen(). Either screen
                // receives the response as JSON, plus bid and reFinished.
                if (ParentUtils.isEvaVideoPicOpen()) {
                    intent = new Intent(this, ParentAssistEvaListV2Activity.class);
                } else {
                    intent = new Intent(this, ParentAssistEvaListActivity.class);
                }

                intent.putExtra("parent_assist_quiz_res", strJson);
                intent.putExtra("bid", babyId);
                intent.putExtra("reFinished", reFinished);
                startActivity(intent);
                // The incoming screen fades in, and this one finishes with a fade-out, so the
                // loader cross-fades away.
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
                finish();
                overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
                requestId = 0;
                setProgressVisible(false);
            }
        } else {
            // A failed reply shows the empty view in its network-error form.
            setEmptyVisible(true, true, null);
            setProgressVisible(false);
        }
    }

    private void handleEvaluationDetail(Message msg) {
        if (isFinishing()) {
            return;
        }
        if (isMessageOK(msg)) {
            AssistantEvaluationResultDetailRes evaluationResDetail = (AssistantEvaluationResultDetailRes) msg.obj;
            // pageType picks the target: 1 opens ParentImportWordActivity, 4 is a baby-list page,
            // and any other value opens ParentAssistEvaDetailActivity with type 3.
            int pageType = V.ti(evaluationResDetail.getPageType());
            String strJson = GsonUtil.createGson().toJson(evaluationResDetail);
            if (pageType == 1) {
                Intent intent = new Intent(this, ParentImportWordActivity.class);
                intent.putExtra("parent_assist_quiz_res", strJson);
                intent.putExtra("bid", babyId);
                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
            } else if (pageType == 4) {
                List<AssistantEvaluationBabyData> babyDataList = null;
                AssistantEvaluationBabyListPage babyData = evaluationResDetail.getBabyListPage();
                // The baby list counts as empty when the page or its list is missing or empty.
                if (babyData != null && ArrayUtils.isNotEmpty(babyData.getBabyDataList())) {
                    babyDataList = babyData.getBabyDataList();
                }
                int babySize = babyDataList != null ? babyDataList.size() : 0;
                if (babySize == 1) {
                    // Example: after three follow-ups babyRedirectCount is 3, so a fourth
                    // single-baby reply finishes instead of sending another request.
                    if (babyRedirectCount > 2) {
                        finish();
                        return;
                    }
                    requestId = 0;
                    AssistantEvaluationBabyData babyData0 = babyDataList.get(0);
                    if (babyData0 != null) {
                        BabyData babyData1 = babyData0.getBabyData();
                        // The follow-up request uses bid as read, while babyId is only replaced
                        // when bid is positive.
                        long bid = babyData1 != null ? babyData1.getBID() : 0;
                        if (bid > 0) {
                            babyId = bid;
                        }
                        requestId = ParentAstMgr.getInstance().requestEvaluationDetail(bid, false);
                        babyRedirectCount++;
                        // Returning keeps the loader up and the activity open until the follow-up
                        // reply arrives.
                        return;
                    }
                } else if (babySize == 0) {
                    // With no babies and no baby id given, the no-baby prompt, a back button and
                    // the baby-list title appear. With a baby id, the plain empty view shows
                    // instead.
                    if (babyId <= 0) {
                        setBackVisible(true);
                        if (titleBar != null) {
                            titleBar.setTitleText(getResources().getString(R.string.str_parenting_eva_babylist_title));
                        }
                    } else {
                        setBackVisible(false);
                        setEmptyVisible(true, false, null);
                    }
                    setProgressVisible(false);
                    requestId = 0;
                    return;
                } else {
                    try {
                        // With several babies, the response is stored in the manager with
                        // setTmpRes before routing to the baby-list screen. A routing exception is
                        // swallowed, so the activity still finishes.
                        ParentAstMgr.getInstance().setTmpRes(evaluationResDetail);
                        QbbRouter.with(this).build("qbb6url://baby/list/parent/eva").go();
                        overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
                    } catch (Exception e) {

                    }
                }

            } else {
                Intent intent = new Intent(this, ParentAssistEvaDetailActivity.class);
                intent.putExtra("parent_assist_quiz_res", strJson);
                intent.putExtra("type", 3);
                intent.putExtra("bid", babyId);
                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
            }
            // Each branch that reaches here finishes this activity with a fade-out.
            finish();
            overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
        } else {
            // On failure the activity stays open and shows the network-error empty view.
            setEmptyVisible(true, true, null);
        }
        requestId = 0;
        setProgressVisible(false);
    }

    /**
     * True installs a back button that finishes and shows the no-baby prompt. False only hides the
     * prompt and leaves the title bar unchanged.
     */
    private void setBackVisible(boolean inBody) {
        if (inBody) {
            if (titleBar != null) {
                titleBar.removeLeft();
                titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View view) {
                        finish();
                    }
                });
            }
        }
        if (emptyNoBabyView != null) {
            emptyNoBabyView.setVisibility(inBody ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean show, boolean netError, String errorMessage) {
        if (show) {
            if (titleBar != null) {
                titleBar.removeLeft();
                titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View view) {
                        finish();
                    }
                });
            }
        }

        IdeaViewUtils.setEmptyViewVisible(emptyView, this, show, netError, errorMessage);
    }

    private void setProgressVisible(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replays a held reply on the shared handler, skipped if the activity is finishing by then.
     * isList chooses handleQuizList over handleEvaluationDetail.
     */
    class DelayedMessageRunnable implements Runnable {
        private Message msg;
        private boolean isList;

        public DelayedMessageRunnable(Message msg, boolean isList) {
            this.msg = msg;
            this.isList = isList;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (isList) {
                handleQuizList(msg);
            } else {
                handleEvaluationDetail(msg);
            }

        }
    }
}
