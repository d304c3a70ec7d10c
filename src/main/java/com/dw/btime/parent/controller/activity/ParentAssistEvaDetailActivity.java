/*
 * Shows a baby's evaluation result: a header with the overall result texts and interpretation
 * cards, a list of milestone rows with a title row, and a footer. The intent's "type" picks the
 * entry path. Type 3 parses a serialized result and renders it at once. Type 1 parses submitted
 * answers, shows the done overlay and sends them. Any other value requests the detail page.
 * Responses arrive through the message receivers registered in onRegisterMessageReceiver, which
 * feed bindInterpretationSection and bindMilestones. Editing a milestone date sends the change and
 * reloads the detail. Scroll position drives the title bar's opacity and exposure tracking.
 */
package com.dw.btime.parent.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.CommonHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationFiledInterpretation;
import com.dw.btime.dto.parentassist.AssistantEvaluationFiledResult;
import com.dw.btime.dto.parentassist.AssistantEvaluationResult;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestone;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.MileStoneItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.view.MileStoneItemView;
import com.dw.btime.parent.view.ParentAssistEvaluationDoneView;
import com.dw.btime.parent.view.ParentAssistEvaluationInterpretationItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 助理   评估
 */
public class ParentAssistEvaDetailActivity extends BTListBaseActivity implements ParentAssistEvaluationDoneView.OnProgressEndListener {
    /**
     * Overlay shown while submitted answers are processed; onEnd fades it out.
     */
    private ParentAssistEvaluationDoneView doneView;
    /**
     * Built once in initDatePickerDialog and reused for every milestone row; showDatePicker swaps
     * its listener on each use, and onDestroy releases it.
     */
    private BTDatePickerDialog datePickerDialog;
    private TitleBarV1 titleBar;
    private ImageView titleBgView;
    private ImageView backIcon;

    /**
     * Set to true when the quiz-finish message arrives, whether or not the request succeeded;
     * getMessageDone returns it.
     */
    private boolean quizFinished = false;
    /**
     * Nonzero while a request is in flight; the response handlers reset it to 0, and onDestroy
     * cancels any id still nonzero.
     */
    private int quizRequestId = 0;
    private int detailRequestId = 0;


    private MilestoneAdapter milestoneAdapter;
    /**
     * The list last passed to bindMilestones; findMilestoneById searches it, so a date edit
     * changes the same objects the list was built from.
     */
    private List<AssistantMilestone> milestones;
    /**
     * Passed into every MileStoneItem built or updated in bindMilestones, and used as the start of
     * the date picker's range.
     */
    private Date birthday;
    private String nickName;
    /**
     * Read from the intent extra "bid", 0 when absent; sent with every detail and date-set request
     * and added to tracking props by buildBidParams.
     */
    private long babyId;

    /**
     * Container of the result section; hidden whenever bindInterpretationSection finds nothing to
     * show, and its visibility also changes how computeTitleAlpha treats list position 0.
     */
    private View headView;
    /**
     * The top and bottom halves of the result card; updateSectionBackground gives them separate
     * backgrounds or clears them.
     */
    private View radarContentView;
    private View radarInterView;

    private MonitorTextView resultTitleView, resultTextView, unfinishedTextView;
    private TextView reEvaluationBtn;
    /**
     * Target of the re-evaluation button, taken from the latest interpretation result; the button
     * does nothing while it is empty.
     */
    private String evaluationUrl;
    private String logTrackInfo;
    private MonitorTextView finishView;

    private LinearLayout interpretationLayout;
    private MonitorTextView footerTextView;
    private View emptyYoungView;
    private MonitorTextView emptyPromptView;
    private ImageView dividerView;

    // 首次滚动回调时跳过曝光统计
    private boolean pendingScrollInit = true;

    /**
     * Text of the list's title row; the adapter falls back to a string resource when it is empty.
     */
    private String milestoneTitle;
    /**
     * Kept so trackVisibleInterpretations can look up tracking info by the index of a card inside
     * interpretationLayout.
     */
    private List<AssistantEvaluationFiledInterpretation> interpretations;

    /**
     * Reads the payload before super.onCreate, so birthday, nickName, milestoneTitle and
     * logTrackInfo are set before the views and the date picker are built. When a type 3 or type 1
     * payload does not parse, super.onCreate still runs before finish, because the framework
     * throws if onCreate returns without calling it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AssistantEvaluationResultDetailRes detailRes = null;
        AssistantEvaluationAnswer answer = null;
        AssistantEvaluationResult result = null;
        // -1 when the extra is missing, which falls through to the branch that requests the detail
        // page.
        int type = getIntent().getIntExtra("type", -1);

        ParentAstMgr ast = ParentAstMgr.getInstance();

        if (type == 3) {
            //来自详情页
            String detailRes_s = getIntent().getStringExtra("parent_assist_quiz_res");
            try {
                // A parse exception is only printed; detailRes stays null and the check below
                // closes the page.
                detailRes = GsonUtil.createGson().fromJson(detailRes_s, AssistantEvaluationResultDetailRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == detailRes) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            result = detailRes.getEvaluationResult();


        } else if (type == 1) {
            //正常流程
            String ans_s = getIntent().getStringExtra("parent_assist_quiz_answer");
            try {
                // As with the type 3 payload, a failed parse leaves answer null and the page
                // closes.
                answer = GsonUtil.createGson().fromJson(ans_s, AssistantEvaluationAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == answer) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }

        }

        if (null != getIntent()) {
            babyId = getIntent().getLongExtra("bid", 0);
        }

        BabyData babyData = null;
        // result is non-null only on the type 3 path; the other paths fill these fields when their
        // responses arrive.
        if (null != result) {
            babyData = result.getCurrentBaby();
            milestoneTitle = result.getMilestoneTitle();
            logTrackInfo = result.getLogTrackInfo();
        }
        // birthday is read before initDatePickerDialog runs. The picker is built only once, so a
        // birthday that arrives later does not change its range. Without a birthday the range
        // starts at 0.
        if (babyData != null) {
            birthday = babyData.getBirthday();
            nickName = babyData.getNickName();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_assist_eva_detail_list);
        mEmpty = findViewById(R.id.empty);
        emptyYoungView = findViewById(R.id.empty_young);
        emptyPromptView = (MonitorTextView) emptyYoungView.findViewById(R.id.tv_empty_prompt);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyYoungView);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mProgress = findViewById(R.id.progress);
        titleBgView = (ImageView) findViewById(R.id.title_bg);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // 0xffffff has a zero alpha byte, so the bar itself is transparent and titleBgView behind
        // it carries the fading background.
        titleBar.setTitleBarBackgroundColor(0xffffff);

        titleBar.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Kept so updateTitleAlpha can switch between the white and the dark back arrow.
        backIcon = titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_w);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });
        // Must run after titleBgView and titleBar are found; it returns early if either is null.
        adjustTitleBarHeight();

        doneView = (ParentAssistEvaluationDoneView) findViewById(R.id.done_view);
        IdeaViewUtils.setOnTouchListenerReturnTrue(doneView);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header view, so the header count is subtracted; footer
                // clicks land at or past getCount and are rejected, and so do header clicks, which
                // go negative.
                if (milestoneAdapter == null || mListView == null) {
                    return;
                }
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= milestoneAdapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) milestoneAdapter.getItem(position);

                if (baseItem == null) {
                    return;
                }
                // Only milestone rows (itemType 1) react; the title row (itemType 0) is ignored.
                // The click is tracked for every milestone row, but the picker opens only when
                // editable is 0.
                if (baseItem.itemType == 1) {
                    final MileStoneItem item = (MileStoneItem) baseItem;
                    trackEvent("Click", item.logTrackInfoV2, null);
                    if (item.editable == 0) {
                        showDatePicker(item);
                    }
                }
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.updateTitleColor(getResources().getColor(R.color.text_white));
        mUpdateBar.updateArrow(R.drawable.arrow_down_white);
        mUpdateBar.updateProgressBarDrawable(R.drawable.evaluation_progressbar);
        // Pull-to-refresh calls onDoRefresh, which re-requests the detail page.
        mUpdateBar.setRefreshListener(this);

        // Header and footer are added before bindMilestones sets the adapter; on older Android
        // versions addHeaderView throws once an adapter is set.
        initHeaderView();
        initFooterView();
        // setState comes from the base list activity; this file passes 0 when content is ready, 1
        // for the first detail load, and 2 for reloads.
        setState(0, false, false, true);
        if (type == 1) {
            // start, 评估卷 答完，刚提交
            IdeaViewUtils.setViewVisible(doneView);
            doneView.showView(false, this);
            // The answer's result comes back through the "/parenting/evaluation/quiz/finish"
            // receiver, which clears quizRequestId.
            quizRequestId = ast.requestEvaluationDone(answer);
        } else if (type == 3) {
            // 来自详情页返回，此时已有结果，不请求
            IdeaViewUtils.setViewGone(doneView);
            updateTitle();
            applyEmptyState(detailRes);
            // result can be null even when the detail response parsed; then only the title and the
            // empty state are applied.
            if (result != null) {
                bindInterpretationSection(result.getInterpretation());
                bindMilestones(result.getMilestoneList());
            }
        } else {
            // 评估卷 start， 初次进入详情
            setState(1, false, false, true);
            // Answered by the "/parenting/evaluation/info/page/get" receiver, which acts only when
            // the bundle's "isdetail" flag is true.
            detailRequestId = ast.requestEvaluationDetail(babyId, true);
            IdeaViewUtils.setViewGone(doneView);
            updateTitle();
        }
        initDatePickerDialog();
        setStatusBarFlag(15);
    }

    /**
     * Lets bindMilestones avoid showing the generic empty view on top of the too-young or too-old
     * view.
     */
    private boolean isYoungEmptyVisible() {
        if (null != emptyYoungView && emptyYoungView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            // The picker's range runs from the birthday in milliseconds, or 0 without one, up to
            // the current time.
            long time = birthday == null ? 0 : birthday.getTime();
            datePickerDialog = new BTDatePickerDialog(this,
                    true,
                    time,
                    System.currentTimeMillis(), false,
                    true);
        }
    }

    /**
     * Seeds the picker with the milestone's completed date, or today when there is none. Calendar
     * months are zero-based, so 1 is added; for example, a March date gives 2 and is shown as 3.
     */
    private void showDatePicker(final MileStoneItem item) {
        if (datePickerDialog == null) {
            return;
        }

        Date date = item.completedTime;
        Calendar c = Calendar.getInstance();

        if (date == null) {
            date = new Date();
        }
        c.setTime(date);
        datePickerDialog.setDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        // The listener is replaced on every call, so it always captures the row that was tapped.
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int y, int m, int d) {
                Calendar cal = Calendar.getInstance();
                cal.set(y, m, d);
                Date date = cal.getTime();
                // The date goes onto the AssistantMilestone in milestones, not onto the row item;
                // only that one milestone is sent, and the "/parenting/milestone/done/date/set"
                // receiver reloads the page once it succeeds.
                AssistantMilestone milestone = findMilestoneById(item.msId);
                if (milestone != null) {
                    milestone.setDateType(0);
                    item.dateType = 0;
                    milestone.setCompletedTime(date);
                    List<AssistantMilestone> tmpList = new ArrayList<>();
                    tmpList.add(milestone);
                    showWaitDialog();
                    ParentAstMgr.getInstance().requestMileStoneDateSet(babyId, tmpList);
                }
                // Tracked even when no milestone with this id is found and nothing is sent.
                trackEvent("Complete", item.logTrackInfoV2, null);
            }
        });
        datePickerDialog.show();
    }

    private void destroyDatePickerDialog() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * Linear scan that returns the first milestone whose id equals msId, skipping null entries and
     * null ids; returns null when milestones is null or nothing matches.
     */
    private AssistantMilestone findMilestoneById(long msId) {
        if (milestones == null)
            return null;

        for (int i = 0; i < milestones.size(); i++) {
            AssistantMilestone item = milestones.get(i);
            if (item == null || item.getMsId() == null)
                continue;

            long id = (long) item.getMsId();
            if (id == msId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Nonzero ids mark requests still in flight; they are cancelled so no response arrives for a
     * destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ParentAstMgr ast = ParentAstMgr.getInstance();
        if (detailRequestId != 0) {
            ast.cancelRequest(detailRequestId);
        }
        if (quizRequestId != 0) {
            ast.cancelRequest(quizRequestId);
        }

        destroyDatePickerDialog();
    }

    /**
     * pageType 2 shows the too-young prompt and 3 the too-old prompt, both with a fully opaque
     * title bar and the response's nickname as the title. Any other value hides the view. The view
     * is registered for monitoring in every case, with null props outside types 2 and 3.
     */
    private void applyEmptyState(AssistantEvaluationResultDetailRes detail) {
        if (detail == null) return;

        int pageType = V.ti(detail.getPageType());
        HashMap<String, String> props = null;

        if (null != emptyYoungView) {
            if (pageType == 2) {
                props = AliAnalytics.getOpenHomeExtInfo("Empty_Young");
                emptyYoungView.setVisibility(View.VISIBLE);
                emptyPromptView.setBTText(getResources().getString(R.string.str_parenting_eva_too_young));
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_data_parenting, 0, 0);
                updateTitleAlpha(255);
                setTitleFromResult(detail);

            } else if (pageType == 3) {
                props = AliAnalytics.getOpenHomeExtInfo("Empty_Old");
                emptyYoungView.setVisibility(View.VISIBLE);
                emptyPromptView.setBTText(getResources().getString(R.string.str_parenting_eva_too_old));
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                updateTitleAlpha(255);
                setTitleFromResult(detail);

            } else {
                emptyYoungView.setVisibility(View.GONE);
            }
            AliAnalytics.instance.monitorParentView(emptyYoungView, getPageNameWithId(), null, props);
        }
    }

    /**
     * Uses the response's nickname as it stands, unlike updateTitle, which formats it through a
     * string resource; an empty nickname clears the title.
     */
    private void setTitleFromResult(AssistantEvaluationResultDetailRes detail) {
        if (detail == null) return;
        if (null != titleBar) {
            if (!TextUtils.isEmpty(detail.getNickname())) {
                titleBar.setTitleText(detail.getNickname());
            } else {
                titleBar.setTitleText("");
            }
        }

    }

    /**
     * Registers four receivers: page close, quiz result, detail page, and milestone date set.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("evaluation_list_close", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                finish();
            }
        });

        registerMessageReceiver("/parenting/evaluation/quiz/finish", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Set before the result is checked, so the done overlay is told the request
                // finished even when it failed.
                quizFinished = true;
                quizRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    AssistantEvaluationResultDetailRes res = (AssistantEvaluationResultDetailRes) msg.obj;

                    if (res == null) return;
                    AssistantEvaluationResult result = res.getEvaluationResult();

                    if (null != result) {
                        BabyData data = result.getCurrentBaby();
                        if (null != data) {
                            birthday = data.getBirthday();
                            nickName = data.getNickName();
                        }

                        milestoneTitle = result.getMilestoneTitle();
                        updateTitle();

                        bindInterpretationSection(result.getInterpretation());
                        bindMilestones(result.getMilestoneList());

                        HashMap<String, String> props = new HashMap<>();
                        logTrackInfo = result.getLogTrackInfo();
                        props.put("Type1", "button");
                        props.put("Id1", "restart");
                        // Re-registers monitoring on the re-evaluation button now that
                        // logTrackInfo is known; on this path initHeaderView registered it before
                        // any result existed.
                        AliAnalytics.instance.monitorParentView(reEvaluationBtn, getPageNameWithId(), logTrackInfo, props);
                    }
                } else {
                    // On failure the generic empty view is shown; the too-young and too-old checks
                    // in applyEmptyState do not run on this path.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        registerMessageReceiver("/parenting/evaluation/info/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();

                boolean isDetail = bd.getBoolean("isdetail", false);

                // Messages without the "isdetail" flag are ignored, so detailRequestId is cleared
                // only for detail responses.
                if (isDetail) {
                    detailRequestId = 0;
                    setState(0, false, false, true);

                    AssistantEvaluationResult result = null;
                    List<AssistantMilestone> msList = null;
                    AssistantEvaluationFiledResult filedResult = null;
                    BabyData data = null;
                    if (isMessageOK(msg)) {
                        AssistantEvaluationResultDetailRes res = (AssistantEvaluationResultDetailRes) msg.obj;
                        if (res != null) {
                            result = res.getEvaluationResult();
                            if (result != null) {
                                msList = result.getMilestoneList();
                                filedResult = result.getInterpretation();
                                milestoneTitle = result.getMilestoneTitle();
                                data = result.getCurrentBaby();
                            }
                            // Runs whenever the response is non-null, so an age-limited page shows
                            // its prompt even when the result is null.
                            applyEmptyState(res);
                        }

                        if (data != null) {
                            birthday = data.getBirthday();
                            nickName = data.getNickName();
                        }
                        // Runs even when parts of the response are null:
                        // bindInterpretationSection(null) hides the header, and
                        // bindMilestones(null) empties the list.
                        updateTitle();
                        bindInterpretationSection(filedResult);
                        bindMilestones(msList);
                    } else {
                        // On failure, existing rows stay visible without an empty view; only a
                        // page with no rows shows the generic empty view, with the age prompt
                        // hidden and the title bar opaque.
                        if (mItems != null && !mItems.isEmpty())
                            setEmptyVisible(false, false, null);
                        else {
                            setEmptyVisible(true, true, null);
                            IdeaViewUtils.setViewGone(emptyYoungView);
                            // show title
                            updateTitleAlpha(255);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/parenting/milestone/done/date/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog opened in showDatePicker is closed on success or failure; only
                // success reloads the detail, so after a failure the locally edited milestone
                // keeps its new date.
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setState(2, true, false, true);
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    detailRequestId = ast.requestEvaluationDetail(babyId, true);
                }
            }
        });
    }

    /**
     * Inflated with the list as parent but not attached, so it gets list layout params before
     * addHeaderView adds it. The click listener captures props, and logTrackInfo is read at click
     * time, so a later result changes what is tracked.
     */
    private void initHeaderView() {
        final HashMap<String, String> props = new HashMap<>();
        props.put("Type1", "button");
        props.put("Id1", "restart");
        View header = LayoutInflater.from(this).inflate(R.layout.evaluation_detail_head, mListView, false);
        headView = header.findViewById(R.id.head);
        radarContentView = header.findViewById(R.id.radar_content_view);
        radarInterView = header.findViewById(R.id.radar_inter_view);
        resultTitleView = (MonitorTextView) header.findViewById(R.id.tv_result_title);
        resultTextView = (MonitorTextView) header.findViewById(R.id.tv_result);

        unfinishedTextView = (MonitorTextView) header.findViewById(R.id.tv_result_un_finish);

        finishView = (MonitorTextView) header.findViewById(R.id.tv_finish);
        interpretationLayout = (LinearLayout) header.findViewById(R.id.interpretation_ll);
        dividerView = (ImageView) header.findViewById(R.id.divider_iv);
        reEvaluationBtn = (TextView) header.findViewById(R.id.re_evaluation_btn);
        reEvaluationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(evaluationUrl)) {
                    onQbb6Click(evaluationUrl);
                    trackEvent("Click", logTrackInfo, props);
                }
            }
        });
        // Registered with the logTrackInfo value current at this point, which is null unless the
        // type 3 payload set it.
        AliAnalytics.instance.monitorParentView(reEvaluationBtn, getPageNameWithId(), logTrackInfo, props);
        HashMap<String, String> tmpProps = new HashMap<>();
        tmpProps.put("Type1", "button");
        tmpProps.put("Id1", "complete");
        AliAnalytics.instance.monitorParentView(finishView,getPageNameWithId(),null,tmpProps);

        mListView.addHeaderView(header);
    }

    private void initFooterView() {
        View header = LayoutInflater.from(this).inflate(R.layout.evaluation_detail_footer, mListView, false);
        footerTextView = (MonitorTextView) header.findViewById(R.id.tv_evaluation_foot_text);
        mListView.addFooterView(header);
    }

    /**
     * 更新评估结果和相关
     *
     * @param field 结果
     */
    private void bindInterpretationSection(AssistantEvaluationFiledResult field) {
        // A null field hides the whole result section. Otherwise the url and interpretations are
        // stored first, and the section is hidden when the result texts, the interpretation list
        // and the button title are all empty.
        if (field == null) {
            IdeaViewUtils.setViewGone(headView);
            return;
        }

        evaluationUrl = field.getUrl();
        String buttonTitle = field.getButtonTitle();
        interpretations = field.getInterpretations();

        boolean resultEmpty = isResultEmpty(buttonTitle, field, interpretations);
        if (resultEmpty) {
            IdeaViewUtils.setViewGone(headView);
            return;
        } else {
            IdeaViewUtils.setViewVisible(headView);
            // Backgrounds, the button and the result texts are bound only for a visible section;
            // the early return above skips them and everything after it.
            updateSectionBackground(field, interpretations);
            bindButtonTitle(buttonTitle);
            bindResultTexts(field);
        }


        if (null != interpretationLayout) {
            // Cleared on every bind, so repeated responses do not stack duplicate cards.
            interpretationLayout.removeAllViews();
            if (!ArrayUtils.isNotEmpty(interpretations)) {
                IdeaViewUtils.setViewGone(interpretationLayout);
            } else {
                for (int i = 0; i < interpretations.size(); i++) {
                    AssistantEvaluationFiledInterpretation info = interpretations.get(i);
                    if (null == info) continue;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every card after index 0 gets a 24dp top gap; if the entry at index 0 is
                    // null, the first card actually added still gets the gap.
                    if (i > 0) {
                        params.topMargin = BTScreenUtils.dp2px(this, 24f);
                    }
                    View view = createInterpretationView(info);
                    if (view != null) {
                        interpretationLayout.addView(view, params);
                    }
                }
                IdeaViewUtils.setViewVisible(interpretationLayout);
            }
        }

        if (null != footerTextView) {
            // 更新footer text
            String footer = field.getOfficial();
            if (!TextUtils.isEmpty(footer)) {
                footerTextView.setText(footer);
                footerTextView.setVisibility(View.VISIBLE);
            } else {
                footerTextView.setText("");
                footerTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The overall evaluation shows on its own. The unfinished text and its button show only
     * together: the button needs both the unfinished text and its own title. For example, an
     * unfinished text with an empty button title shows the text and hides the button.
     */
    private void bindResultTexts(final AssistantEvaluationFiledResult result) {
        if (result == null) {
            return;
        }
        if (!TextUtils.isEmpty(result.getGeneralEvaluation())) {
            resultTextView.setText(result.getGeneralEvaluation());
            DWViewUtils.setViewVisible(resultTextView);
        } else {
            DWViewUtils.setViewGone(resultTextView);
        }

        if (!TextUtils.isEmpty(result.getUnfinishedEvaluation())) {
            unfinishedTextView.setText(result.getUnfinishedEvaluation());
            DWViewUtils.setViewVisible(unfinishedTextView);
            if (!TextUtils.isEmpty(result.getUnfinishedBtnTitle())) {
                finishView.setText(result.getUnfinishedBtnTitle());
                DWViewUtils.setViewVisible(finishView);
            } else {
                DWViewUtils.setViewGone(finishView);
            }
        } else {
            DWViewUtils.setViewGone(unfinishedTextView);
            DWViewUtils.setViewGone(finishView);
        }

        // Rebuilt on each bind so it captures the current result; it opens the unfinished url only
        // when that url is non-empty.
        final View.OnClickListener unfinishedClick = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null && !TextUtils.isEmpty(result.getUnfinishedUrl())) {
                    onQbb6Click(result.getUnfinishedUrl());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Type1", "button");
                    map.put("Id1", "complete");
                    trackEvent("Click", null, map);
                }
            }
        });

        finishView.setOnClickListener(unfinishedClick);
    }

    private void bindButtonTitle(String buttonTitle) {
        if (!TextUtils.isEmpty(buttonTitle)) {
            if (null != reEvaluationBtn) {
                reEvaluationBtn.setText(buttonTitle);
                IdeaViewUtils.setViewVisible(reEvaluationBtn);
            }
        } else {
            // Hidden when the title is empty, so the button cannot be tapped without a label.
            IdeaViewUtils.setViewGone(reEvaluationBtn);
        }


    }

    /**
     * 根据版式 更新背景
     */
    private void updateSectionBackground(AssistantEvaluationFiledResult field, List<AssistantEvaluationFiledInterpretation> interpretations) {
        // Two layouts. If the result texts are blank or there are no interpretations, the whole
        // head gets one card background and the divider is hidden. Otherwise the top and bottom
        // halves get separate backgrounds with the divider between them. For example, a general
        // evaluation with no interpretation cards uses the single-card layout.
        if (isResultBlank(field) || ArrayUtils.isEmpty(interpretations)) {
            if (null != radarInterView)
                radarInterView.setBackground(null);
            if (null != radarContentView)
                radarContentView.setBackground(null);
            if (null != headView)
                headView.setBackgroundResource(R.drawable.shape_pt_bg_evaluation_item_detail);
            IdeaViewUtils.setViewGone(dividerView);
        } else {
            if (null != radarContentView)
                radarContentView.setBackgroundResource(R.drawable.bg_evaluation_item_detail_top);
            if (null != radarInterView)
                radarInterView.setBackgroundResource(R.drawable.bg_evaluation_item_detail_bottom);
            if (null != headView)
                headView.setBackground(null);
            IdeaViewUtils.setViewVisible(dividerView);
        }
    }

    /**
     * True only when the field is non-null and all three of its texts are empty; a null field
     * counts as not blank.
     */
    private boolean isResultBlank(AssistantEvaluationFiledResult field) {
        if (field != null && TextUtils.isEmpty(field.getGeneralEvaluation()) && TextUtils.isEmpty(field.getUnfinishedEvaluation()) && TextUtils.isEmpty(field.getUnfinishedBtnTitle())) {
            return true;
        }
        return false;
    }

    /**
     * True only when the result texts are blank, the interpretation list is null or empty, and the
     * button title is empty.
     */
    private boolean isResultEmpty(String buttonTitle, AssistantEvaluationFiledResult field, List<AssistantEvaluationFiledInterpretation> interpretations) {
        return isResultBlank(field) && (null == interpretations || interpretations.isEmpty()) && TextUtils.isEmpty(buttonTitle);
    }

    private View createInterpretationView(final AssistantEvaluationFiledInterpretation info) {
        // The view is inflated before the null check; a null info returns null, and the caller
        // then skips that entry.
        ParentAssistEvaluationInterpretationItemView view = (ParentAssistEvaluationInterpretationItemView) LayoutInflater.from(this).inflate(R.layout.evaluation_interpretation_item, interpretationLayout, false);
        if (info == null) return null;
        view.setInfo(info);
        FileItem fileItem = new FileItem(0, 0, BaseItem.createKey(0));
        fileItem.setData(info.getCover());
        // The cover is requested at 106x64 dp, converted to pixels for this screen's density.
        fileItem.displayWidth = BTScreenUtils.dp2px(this, 106f);
        fileItem.displayHeight = BTScreenUtils.dp2px(this, 64f);
        fileItem.fitType = 2;
        ImageLoaderUtil.loadImage(this, fileItem, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == info) return;
                onQbb6Click(info.getUrl());
                trackEvent("Click", info.getLogTrackInfo(), buildBidParams());
            }
        });
        return view;
    }

    /**
     * Formats the nickname into the title string resource; an empty nickname clears both the title
     * bar and the header's result title.
     */
    private void updateTitle() {
        String title = "";
        if (!TextUtils.isEmpty(nickName)) {
            title = getResources().getString(R.string.str_assist_detail_title_format, nickName);
        }

        if (null != titleBar) {
            if (!TextUtils.isEmpty(nickName)) {
                titleBar.setTitleText(title);
            } else {
                titleBar.setTitleText("");
            }
        }
        resultTitleView.setText(title);
    }

    private void closePage() {
        finish();
    }

    /**
     * 更新 list, 绑定 孩子 和 milestone数据
     *
     * @param msList 数据集合
     */
    private void bindMilestones(List<AssistantMilestone> msList) {
        // Reuses an existing row whose msId matches, updating it in place and removing it from
        // mItems, so each old row is matched at most once; for example, a second milestone with
        // the same id gets a fresh row. A null msId is treated as 0.
        milestones = msList;
        List<BaseItem> items = new ArrayList<>();

        if (ArrayUtils.isNotEmpty(msList)) {
            for (int i = 0; i < msList.size(); i++) {
                AssistantMilestone milestone = msList.get(i);
                if (milestone == null) continue;
                long ms_id = milestone.getMsId() == null ? 0 : milestone.getMsId();
                MileStoneItem item = null;
                if (null != mItems) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem it = mItems.get(j);
                        if (it != null && it.itemType == 1) {
                            MileStoneItem tmp = (MileStoneItem) it;
                            if (tmp.msId == ms_id) {
                                item = tmp;
                                item.update(milestone, birthday, nickName, this);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }

                if (item == null) {
                    item = new MileStoneItem(1, milestone, birthday, nickName, this);
                }
                items.add(item);
            }
            // title position
            items.add(0, new BaseItem(0));
        }

        linkMilestoneGroups(items);
        mItems = items;
        // The generic empty view is shown only when there are no rows and the too-young or too-old
        // view is not already showing.
        if (mItems.isEmpty()) {
            if (!isYoungEmptyVisible()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }
        } else {
            setEmptyVisible(false, false, null);
        }
        // While any empty view covers the list, the title bar stays opaque instead of following
        // scroll.
        if (isEmptyShown()) {
            updateTitleAlpha(255);
        } else {
            updateTitleAlpha(computeTitleAlpha());
        }

        // The adapter is created and attached on the first bind; later binds only notify it, since
        // it reads mItems directly.
        if (milestoneAdapter == null) {
            milestoneAdapter = new MilestoneAdapter();
            mListView.setAdapter(milestoneAdapter);

        } else {
            milestoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the list's first and last milestone rows, then groups milestone rows by diffDay, with
     * born milestones kept apart. For example, two rows with diffDay 30 and one born row with
     * diffDay 30 give the keys "30" with two rows and "30_born" with one row. Groups are flagged
     * independently, so the map's iteration order does not matter; order within a group follows
     * the list.
     */
    private void linkMilestoneGroups(List<BaseItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem firstItem = items.get(0);
        // Index 0 gets isFirst only when it is a milestone row, not the title row.
        if (firstItem != null && firstItem.itemType == 1) {
            MileStoneItem tmp = (MileStoneItem) firstItem;
            tmp.isFirst = true;
        }
        BaseItem lastItem = items.get(items.size() - 1);
        if (lastItem != null && lastItem.itemType == 1) {
            MileStoneItem tmp = (MileStoneItem) lastItem;
            tmp.isLast = true;
        }

        Map<String, List<MileStoneItem>> itemsMap = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 1) {
                MileStoneItem tmp = (MileStoneItem) item;
                String key;
                if (tmp.bornMilestone) {
                    key = String.valueOf(tmp.diffDay) + "_born";
                } else {
                    key = String.valueOf(tmp.diffDay);
                }
                List<MileStoneItem> itemList = itemsMap.get(key);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                    itemsMap.put(key, itemList);
                }
                itemList.add(tmp);
            }
        }
        Set<Map.Entry<String, List<MileStoneItem>>> entrySet = itemsMap.entrySet();
        for (Map.Entry<String, List<MileStoneItem>> entry : entrySet) {
            if (entry == null) continue;
            List<MileStoneItem> itemList = entry.getValue();
            if (itemList == null) continue;
            setGroupFlags(itemList);
        }
    }

    /**
     * For a group of three rows: isGroupFirst is true, false, false; isGroupLast is false, false,
     * true; and groupCount is 3 for each.
     */
    private void setGroupFlags(List<MileStoneItem> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            MileStoneItem tmp = itemList.get(i);
            if (tmp == null) continue;
            tmp.isGroupFirst = i == 0;
            tmp.isGroupLast = i == (itemList.size() - 1);
            tmp.groupCount = itemList.size();
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Reloads the detail page; the response arrives through the same detail receiver used for
        // the first load.
        setState(2, false, false, true);
        ParentAstMgr ast = ParentAstMgr.getInstance();
        detailRequestId = ast.requestEvaluationDetail(babyId, true);
    }

    @Override
    public void onEnd() {
        if (doneView == null) {
            return;
        }

        // Fades the overlay over 200 ms and sets it gone only when the fade ends, so it does not
        // vanish before the animation plays.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                IdeaViewUtils.setViewGone(doneView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        doneView.startAnimation(anim);
    }

    /**
     * Returns quizFinished, which is true once the quiz-finish message has arrived, whether or not
     * the request succeeded.
     */
    @Override
    public boolean getMessageDone() {
        return this.quizFinished;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base handling runs first; then exposure tracking runs, and the title alpha follows
        // scroll unless an empty view is showing.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScrollState(view, firstVisibleItem, visibleItemCount);

        if (!isEmptyShown())
            updateTitleAlpha(computeTitleAlpha());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Resetting the flag means the call below only clears it, provided rows are laid out;
            // tracking resumes from the next scroll callback.
            pendingScrollInit = true;
            handleScrollState(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    /**
     * Only a RESULT_OK for request code 188 triggers a reload of the detail page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 188) {
            setState(2, true, false, true);
            ParentAstMgr ast = ParentAstMgr.getInstance();
            detailRequestId = ast.requestEvaluationDetail(babyId, true);
        }
    }


    /**
     * While pendingScrollInit is set, the first call with visible rows clears it without tracking,
     * and a call with no visible rows leaves it set. Afterwards, cards are tracked only while a
     * header row is the first visible position.
     */
    private void handleScrollState(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (pendingScrollInit) {
            if (visibleItemCount <= 0) {
                return;
            }
            pendingScrollInit = false;
        } else if (firstVisibleItem < getHeaderCount()) {
            trackVisibleInterpretations();
        }
    }

    private int getHeaderCount() {
        // Returns the list's header count, or 0 when there is no list or it has no headers.
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }

        return 0;
    }

    /**
     * A card counts as visible when its top edge lies strictly between 0 and the screen height in
     * window coordinates. Its tag marks it as already reported, so each card is reported once per
     * stay on screen; leaving the screen clears the tag, so coming back reports it again.
     */
    private void trackVisibleInterpretations() {
        if (interpretationLayout == null) return;
        int count = interpretationLayout.getChildCount();
        if (count == 0) return;
        for (int i = 0; i < count; i++) {
            View itemView = interpretationLayout.getChildAt(i);
            if (itemView == null) continue;
            int[] pos = new int[2];
            itemView.getLocationInWindow(pos);
            if (pos[1] > 0 && pos[1] < BTScreenUtils.getScreenHeight(this)) {
                Object tag = itemView.getTag();
                if (tag == null) {
                    itemView.setTag(i);

                    // Looks up tracking info by the card's child index, guarded against indexes
                    // beyond the list.
                    if (interpretations != null && !interpretations.isEmpty() && i < interpretations.size()) {
                        AssistantEvaluationFiledInterpretation info = interpretations.get(i);
                        HashMap<String, String> props = buildBidParams();
                        AliAnalytics.instance.monitorParentView(itemView, getPageNameWithId(), info.getLogTrackInfo(), props);
                    }
                }
            } else {
                Object tag = itemView.getTag();
                if (tag != null) {
                    itemView.setTag(null);
                }
            }
        }
    }


    private void trackEvent(String action, String trackInfo, HashMap<String, String> props) {
        AliAnalytics.logParentingV3(getPageNameWithId(), action, trackInfo, props);
    }

    /**
     * A new map on each call, so every analytics call gets its own props.
     */
    private HashMap<String, String> buildBidParams() {
        HashMap<String, String> props = new HashMap<>();
        props.put("bid", String.valueOf(babyId));
        return props;
    }

    @Override
    public String getPageName() {
        return "Eva_Milestone_Detail";
    }

    /**
     * Returns 0 to 255 for the title bar. While headView is visible, the bar is opaque as soon as
     * list position 0 scrolls away; while it is hidden, only after position 1 scrolls away.
     */
    private int computeTitleAlpha() {
        if (mListView == null) return 0;
        int firstPosition = mListView.getFirstVisiblePosition();


        if ((headView != null && headView.getVisibility() == View.VISIBLE && firstPosition > 0)
                || (firstPosition > 1)) {
            return 255;
        }
        View topView = mListView.getChildAt(0);
        if (null == topView) return 0;
        int top = topView.getTop();

        // For example, at 3x density the range is 300 px; a top of -225 gives (225 - 150) / 150 *
        // 255 = 127, and a top of -100 stays at 0.
        int height = BTScreenUtils.dp2px(this, 100f);

        if (height <= 0) {
            return 0; // 防止除零运算
        }
        // alpha grows from 0 once the header has scrolled past half of the 100dp range
        int alpha = 0;
        if (firstPosition == 0) {
            // The fade applies only while position 0 is first visible; with position 1 first and a
            // hidden head, alpha stays 0.
            top = Math.abs(top);
            if (top >= height / 2) {
                alpha = (int) ((float) (top - height / 2) / (float) (height / 2) * 255f);
            }
        }
        alpha = Math.min(alpha, 255);
        return alpha;
    }

    private void adjustTitleBarHeight() {
        if (null == titleBgView || null == titleBar) return;
        titleBgView.setVisibility(View.VISIBLE);

        // The background covers the status bar plus the title bar, so the fading color also
        // reaches behind the status bar.
        int topHeight = BTScreenUtils.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBgView.getLayoutParams();
        params.height = topHeight;
        titleBgView.setLayoutParams(params);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
    }

    /**
     * Opacity above 255 * 0.6 = 153 switches to dark title text and a dark back arrow; for
     * example, 153 keeps the white pair and 154 switches.
     */
    private void updateTitleAlpha(int alpha) {
        if (null != titleBgView) {
            titleBgView.setAlpha(alpha);
        }

        if (null != titleBar) {
            titleBar.getTitleView().setAlpha(alpha);
            if (alpha > 255 * 0.6) {
                titleBar.setTitleTextColor(getResources().getColor(R.color.text_normal));
            } else {
                titleBar.setTitleTextColor(Color.WHITE);
            }
        }

        if (null != backIcon) {
            if (alpha > 255 * 0.6) {
                backIcon.setImageResource(R.drawable.ic_titlebarv1_back_b);
            } else {
                backIcon.setImageResource(R.drawable.ic_titlebarv1_back_w);
            }

        }
    }

    /**
     * Shows the title row (itemType 0) and milestone rows (itemType 1) from mItems.
     * getItemViewType returns itemType as it stands, so an itemType of 3 or more would be out of
     * range for getViewTypeCount.
     */
    class MilestoneAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null)
                return item.itemType;
            return 0;
        }

        @Override
        public int getCount() {
            // Reads mItems directly, so bindMilestones must replace mItems before notifying.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);

            if (item == null) {
                return null;
            }
            View view = convertView;
            if (view == null) {
                // Recycled views are reused only for items of the same view type, so a title row
                // gets a holder-tagged view and a milestone row gets a MileStoneItemView.
                if (item.itemType == 0) {
                    view = LayoutInflater.from(ParentAssistEvaDetailActivity.this).inflate(R.layout.milestone_title, parent, false);
                    CommonHolder holder = new CommonHolder();
                    holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                    view.setTag(holder);
                } else if (item.itemType == 1) {
                    view = LayoutInflater.from(ParentAssistEvaDetailActivity.this).inflate(R.layout.milestone_item_view, parent, false);
                }
            }

            if (item.itemType == 0) {
                CommonHolder holder = (CommonHolder) view.getTag();
                if (holder == null || holder.titleTv == null) {
                    return view;
                }
                if (!TextUtils.isEmpty(milestoneTitle)) {
                    holder.titleTv.setText(milestoneTitle);
                } else {
                    holder.titleTv.setText(R.string.str_milestone_title);
                }
            } else if (item.itemType == 1) {
                MileStoneItem data = (MileStoneItem) item;
                MileStoneItemView itemView = (MileStoneItemView) view;
                itemView.setInfo(data);
                // Registered for monitoring on every bind, with the row's track info and the baby
                // id.
                AliAnalytics.instance.monitorParentView(view, getPageNameWithId(), data.logTrackInfoV2, buildBidParams());
            }
            return view;
        }
    }

    /**
     * True when either the age-limited empty view or the generic empty view is visible;
     * bindMilestones and onScroll then keep the title bar opaque.
     */
    private boolean isEmptyShown() {
        if ((null != emptyYoungView && emptyYoungView.getVisibility() == View.VISIBLE)
                || (null != mEmpty && mEmpty.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

}
