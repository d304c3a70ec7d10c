/*
 * Shows a task detail page whose bottom button can add the task to the user's plan. It requests
 * the task detail on start and binds the title, description, optional video, bottom button and
 * completer avatars from the matching reply. While the task status is 2 the button is an add
 * action: a click logs and sends an add request. An OK add reply updates planId and selectTime,
 * shows a guide dialog, requests the detail again with firstBind cleared so the video is not bound
 * twice, and refreshes the avatars after a delay. requestId is shared by both requesters and the
 * detail receiver, so only the latest pending detail reply is consumed.
 */
package com.dw.btime.parent.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.WebpUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.parenting.PtInteractionTaskDetail;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanParam;
import com.dw.btime.dto.parenting.PtInteractionTaskSinglePlanRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnPlayerControllerCallback;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.utils.ParentingUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentTaskDetailPropagandaActivity extends ParentTaskDetailBaseActivity implements OnPlayerControllerCallback {
    /**
     * Baby id from the intent, 0 if absent; sent with every detail and add request and compared
     * with the avatar list's last bid before refreshing.
     */
    private long bid;
    private String taskId;
    /**
     * 0 unless passed in; replaced by the plan id of an OK add reply before the detail is
     * requested again.
     */
    private long planId;
    /**
     * Replaced by the getTime() value of the add reply's next start time, so the follow-up detail
     * request asks for that time.
     */
    private long selectTime;
    private int groupType;
    /**
     * 0 means no detail request is pending; otherwise the id returned by requestTaskDetail,
     * matched against the reply's bundle.
     */
    private int requestId = 0;
    /**
     * Only 0, 1 and 2 produce a "from" log property; any other value logs without it.
     */
    private int source;
    /**
     * Counts delayed avatar refreshes that ran with a logged-in user; after the first, the reset
     * variant of the avatar load is used.
     */
    private int avatarRefreshCount = 0;

    //完成按钮
    private FrameLayout completeBtn;
    private TextView completeTv;

    //task数据
    private PtInteractionTaskDetail taskDetail;

    /**
     * True until an OK add reply; once false, bindTaskDetail no longer binds the video player or
     * title bar icon.
     */
    private boolean firstBind = true;
    //任务未完成时，onResume 上报浏览日志
    boolean isUncompleted = false;

    @Override
    public int generateIdLayout() {
        return R.layout.parenting_v8_task_detail_propaganda;
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras fall back to 0 and taskId to null; they are forwarded to the manager
        // unchanged.
        bid = intent.getLongExtra("extra_task_detail_bid", 0L);
        taskId = intent.getStringExtra("extra_task_detail_task_id");
        planId = intent.getLongExtra("extra_task_detail_plan_id", 0L);
        source = intent.getIntExtra("extra_task_detail_source", 0);
        selectTime = intent.getLongExtra("extra_task_detail_select_time", 0L);
        groupType = intent.getIntExtra("extra_task_detail_group_type", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(Color.BLACK);
        completeBtn = findViewById(R.id.complete_btn);
        completeTv = findViewById(R.id.tv_complete);
        // The listener must exist before updateCompleteButton wraps it; that only happens after a
        // detail reply, so creating it here keeps it non-null.
        initAddClickListener();
        personListView.updateAvatarSize(0);
    }

    @Override
    public void initDataV1() {
        // The loading view is hidden only by the matching detail reply.
        displayLoading(true);
        // Keeping the returned id lets the receiver ignore detail replies meant for other screens.
        requestId = ParentAstMgr.getInstance().requestTaskDetail(bid, taskId, planId, selectTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayerIfNeed();
        // The first onResume runs before any detail is bound, so the view log is sent only on
        // later resumes while the add state is shown.
        if (isUncompleted){
            HashMap<String, String> propertyList = getFromLogParams();
            addLog("View", logTrackInfo, propertyList);
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/pt/interaction/task/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // reqId stays 0 when the bundle is missing, and the requestId != 0 check below
                // means such a message is never consumed.
                int reqId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                }
                if (requestId != 0 && reqId == requestId) {
                    // Only the matching reply clears requestId and hides the loading view.
                    displayLoading(false);
                    requestId = 0;
                    // An OK reply with no body shows the plain empty view; a failed reply passes
                    // true as the second flag to setEmptyView.
                    if (BaseActivity.isMessageOK(msg)) {
                        PtInteractionTaskDetailRes res = (PtInteractionTaskDetailRes) msg.obj;
                        if (res != null) {
                            bindTaskDetail(res.getDetail());
                        } else {
                            setEmptyView(true, false);
                        }
                    } else {
                        setEmptyView(true, true);
                    }
                }
            }
        });
        //添加宣教 task 的结果
        registerMessageReceiver("/parenting/pt/interaction/task/plan/add/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This receiver has no request-id check, so it acts on every OK add reply
                // delivered on this path.
                if (BaseActivity.isMessageOK(msg)) {
                    PtInteractionTaskSinglePlanRes res = (PtInteractionTaskSinglePlanRes) msg.obj;
                    // The calendar overlay is sent for every OK reply, including one with a null
                    // body.
                    ParentUtils.sendTaskShowCalendarOverlay(taskId);
                    if (res != null) {
                        // A null plan id or next start time leaves the previous value in use for
                        // the follow-up request.
                        if (res.getPlanId() != null) {
                            planId = res.getPlanId();//拿到 planId 去拉取 task ，更新页面
                        }
                        if (res.getNextStartTime() != null) {
                            selectTime = res.getNextStartTime().getTime();
                        }
                        //显示Dialog 引导用户查看宣教内容
                        Dialog dialog = createPropagandaDialog();
                        if (dialog != null) {
                            dialog.show();
                        }
                        //更新任务内容
                        firstBind = false;
                        // Overwrites requestId, so only the reply to this follow-up request is
                        // bound by the detail receiver.
                        requestId = ParentAstMgr.getInstance().requestTaskDetail(bid, taskId, planId, selectTime);
                        //刷新头像并做动画
                        showVideoFlowDialog();

                    } else {
                        ConfigCommonUtils.showError(ParentTaskDetailPropagandaActivity.this, msg);
                    }
                } else {
                    //show error
                    ConfigCommonUtils.showError(ParentTaskDetailPropagandaActivity.this, msg);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Parent_Task_Pro_Detail";
    }


    /**
     * 创建添加按钮的点击事件：上报点击日志并请求添加宣教
     */
    private void initAddClickListener() {
        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> propertyList = new HashMap<String, String>();
                // For example, source 1 puts "from" = "1"; source 5 leaves the map empty.
                if (source == 0){
                    propertyList.put("from", String.valueOf(0));
                }else if (source == 1){
                    propertyList.put("from", String.valueOf(1));
                }else if (source == 2) {
                    propertyList.put("from", String.valueOf(2));

                }
                // logTrackInfo is the value taken from the last bound detail.
                addLog("Click_Action", logTrackInfo, propertyList);
                // 选择 宣教任务
                requestAddTask();

            }
        };
    }

    /**
     * 添加按钮的点击事件
     */
    private View.OnClickListener addClickListener;

    private void requestAddTask() {
        // taskDetail is null until the first successful bind, so clicks before that send nothing.
        if (taskDetail == null){
            return;
        }
        // Skips the request once the activity is closing, since the reply would have no page to
        // update.
        if (isDestroyed() || isFinishing()) return;
        PtInteractionTaskPlanParam param = new PtInteractionTaskPlanParam();
        param.setBid(bid);
        param.setTaskId(taskId);
        // Start and end dates are sent as null; only bid, taskId and groupType identify the add.
        param.setStartDate(null);
        param.setEndDate(null);
        param.setGroupType(groupType);
        ParentAstMgr.getInstance().requestTaskAdd(param);
    }

    /**
     * 头像 和文字
     */
    private void loadCompletePersons(PtInteractionTaskDetail item) {
        // With null or empty avatar urls the completer row is hidden entirely.
        List<String> urls = item.getUserAvatars();
        if (urls != null && !urls.isEmpty()) {
            IdeaViewUtils.setViewVisible(completePersonView);
            if (!TextUtils.isEmpty(item.getCompleteText())) {
                personCompleteTv.setText(item.getCompleteText());
            } else {
                personCompleteTv.setText("");
            }
            List<FileItem> list = new ArrayList<>();
            int max = 5;//最多显示5个头像
            int size = urls.size();
            int index = 0;
            int trackId = 0;
            // Example: urls ["a", "", "b", "c", "d", "e", "f"] give total 5; items are made for
            // indices 0, 2, 3, 4 with trackIds 0, 2, 3, 4, the empty url still uses up trackId 1,
            // and "e" and "f" are dropped.
            int total = Math.min(size, max);
            for (int i = index; i < total; i++) {
                String url = urls.get(i);
                if (!TextUtils.isEmpty(url)) {
                    // The key comes from the url index i, so keys stay tied to list positions even
                    // when empty urls are skipped.
                    FileItem fi = new FileItem(0, trackId++, 1, BaseItem.createKey(i));
                    fi.setData(url);
                    list.add(fi);
                } else {
                    trackId++;
                }
            }
            personListView.setInfo(list);
        } else {
            IdeaViewUtils.setViewGone(completePersonView);
        }
    }

    /**
     * 底部完成 按钮 和 已经添加按钮
     */
    private void updateCompleteButton(PtInteractionTaskDetail item) {
        // A null status becomes -1 and so falls into the completed branch below.
        int status = -1;
        if (item.getTaskStatus() != null) {
            status = item.getTaskStatus();
        }
        if (status == 2) {
            //宣教需要 把按钮设成 亮色，文字改成 添加
            String addBtnText = item.getUncompletedBtnTitle();
            if (TextUtils.isEmpty(addBtnText)) {
                addBtnText = getResources().getString(R.string.str_parenting_task_propaganda_add);
            }
            completeTv.setTextColor(ContextCompat.getColor(completeTv.getContext(), R.color.text_white));
            completeTv.setText(addBtnText);
            completeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            completeBtn.setBackgroundResource(R.drawable.bg_yellow_large_corner);
            // The add listener is wrapped by createInternalClickListener before being attached.
            completeBtn.setOnClickListener(DWViewUtils.createInternalClickListener(addClickListener));
            // This branch sets the flag and the other branch clears it, so onResume logs
            // views only while the add state is shown.
            isUncompleted = true;
        } else {
            isUncompleted = false;
            // Removing the listener keeps taps on the completed button from sending another add
            // request.
            completeBtn.setOnClickListener(null);
            //Completed
            // 已经添加按钮
            String completedBtnText = item.getCompletedBtnTitle();
            if (TextUtils.isEmpty(completedBtnText)) {
                // The fallback text uses the relative's name, but English always gets the plain
                // "added" string even when a name exists.
                String attachName = ParentingUtils.getRelativeName(this, item.getRelative());
                if (!TextUtils.isEmpty(attachName)) {
                    // 已添加至“XX”的健康知识
                    if (LanguageConfig.isEnglish()) {
                        //已添加至健康知识
                        completedBtnText = getResources().getString(R.string.str_parenting_task_propaganda_added);
                    } else {
                        completedBtnText = getResources().getString(R.string.str_parenting_task_propaganda_added_format, attachName);
                    }
                } else {
                    //已添加至健康知识
                    completedBtnText = getResources().getString(R.string.str_parenting_task_propaganda_added);
                }
            }
            completeTv.setText(completedBtnText);
            completeTv.setTextColor(ContextCompat.getColor(completeTv.getContext(), R.color.text_prompt_1));
            completeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_done, 0, 0, 0);
            completeBtn.setBackground(null);
            // Sent on every bind that shows the completed state, not just once.
            ParentUtils.sendTaskShowCalendarOverlay(item.getTaskId());
        }
        // The button is shown in both states, once its text and listener are set.
        DWViewUtils.setViewVisible(completeBtn);
    }


    /**
     * 日志的来源参数
     */
    private HashMap<String, String> getFromLogParams() {

        // Uses the same source-to-"from" mapping as the click log, so the view and click logs
        // carry matching properties.
        HashMap<String, String> propertyList = new HashMap<String, String>();
        if (source == 0){
            propertyList.put("from", String.valueOf(0));
        }else if (source == 1){
            propertyList.put("from", String.valueOf(1));
        }else if (source == 2) {
            propertyList.put("from", String.valueOf(2));
        }

        return propertyList;
    }

    /**
     * 稍微延迟0.4s 再刷新头像
     */
    private void showVideoFlowDialog() {
        // The 400 ms delay runs on the application handler, so the runnable can still fire after
        // this activity has closed.
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show animation

                UserData userData = UserDataMgr.getInstance().getUser();
                // With no logged-in user nothing is refreshed and avatarRefreshCount is not
                // incremented.
                if (userData != null) {
                    // setLastBid below stops a second refresh for the same bid; only the first
                    // refresh uses loadLastAvatar, later ones use loadLastAvatarAndReset.
                    if (null != personListView && personListView.getLastBid() != bid) {
                        if (avatarRefreshCount > 0) {
                            personListView.loadLastAvatarAndReset(userData.getAvatar());
                        } else {
                            personListView.loadLastAvatar(userData.getAvatar());
                        }
                        personListView.setLastBid(bid);
                        if (personListView.allowDoAnimation()) {
                            personListView.doAnimation();
                        }
                    }
                    avatarRefreshCount++;
                }
            }
        }, 400);
    }

    private void bindTaskDetail(PtInteractionTaskDetail item) {
        // A null detail shows the empty view without the failure flag and leaves the previous
        // taskDetail in place.
        if (item == null) {
            setEmptyView(true, false);
            return;
        }
        taskDetail = item;
        //log track info
        logTrackInfo = taskDetail.getLogTrackInfo();
        setEmptyView(false, false);
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleTv.setBTText(title);
            // The title bar gets the same title, which it shows once the page is collapsed.
            titleBarV1.setTitleText(title);// 收起后更改TitleBar名字
        } else {
            titleTv.setText("");
        }
        //描述
        if (!TextUtils.isEmpty(item.getContent())) {
            mDesTv.setBTText(item.getContent());
        } else {
            mDesTv.setBTText("");
        }
        videoModule = item.getVideoModule();
        // The video and title bar icon are bound only on the first bind; refreshes after an add
        // keep the player already loaded.
        if (firstBind) {
            //第一次绑定视频播放器数据，之后不重复绑定
            if (videoModule != null) {
                // setStatusBar(false) runs only on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setStatusBar(false);
                }
                titleBarV1.updateLeftImage(R.drawable.ic_parenting_task_detail_back);
                IdeaViewUtils.setViewVisible(fitLiuHaiView);
                v3TaskPlayer.loadTaskVideo(videoModule, title, true);
                updateAlphaToZero();
            } else {
                titleBarV1.updateLeftImage(R.drawable.ic_titlebarv1_back_b);
                IdeaViewUtils.setViewGone(fitLiuHaiView);
            }
        }
        fitBtScrollView();

        // videoModule is replaced on every bind, so the title padding (20 dp with a video, 8 dp
        // without) follows the latest detail even when firstBind is false.
        int largeDp = BTScreenUtils.dp2px(this, 20);
        int smallDp = BTScreenUtils.dp2px(this, 8);
        if (videoModule != null) {
            titleTv.setPadding(0, largeDp, 0, 0);
        } else {
            titleTv.setPadding(0, smallDp, 0, 0);
        }

        // updateCompleteButton sets isUncompleted, which onResume reads to decide on the view log.
        updateCompleteButton(item);

        loadCompletePersons(item);
    }

    private Dialog createPropagandaDialog() {
        // Example on a 1080 px wide screen at density 3: margin 120 px, padding 72 px, normalW =
        // 1080 - 240 - 144 = 696, and normalH = 696 / 0.9354839, truncated to about 744.
        int width = BTScreenUtils.getScreenWidth(this);
        int smallMargin = BTScreenUtils.dp2px(this, 40);
        final DWBaseDialog dialog = new DWBaseDialog(this, R.style.bt_custom_dialog);
        View v = LayoutInflater.from(this).
                inflate(R.layout.dialog_propaganda, null, false);
        int padding = BTScreenUtils.dp2px(this, 24);

        int normalW = width - smallMargin * 2;
        normalW -= padding * 2;
        //图片宽高比
        float aspectRatio = 0.9354839F;
        int normalH = (int) (normalW / aspectRatio);
        // imageview
        ImageView webpView = v.findViewById(R.id.webp);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webpView.getLayoutParams();
        lp.width = normalW;
        lp.height = normalH;
        webpView.setImageDrawable(WebpUtils.generateWebpDrawable(this, R.drawable.ic_propaganda_tip));
        webpView.setLayoutParams(lp);
        TextView confirmTv = v.findViewById(R.id.tv_confirm);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Back presses and outside touches do nothing, so the dialog closes only through the
        // confirm button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // The window is the screen width minus both margins; the image inside is narrower by
            // another two paddings.
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(width - smallMargin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must be called before content is set on the window, so it comes
            // before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Gives the window a fully transparent background.
            window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            window.setContentView(v, lp2);
        }
        return dialog;
    }
}
