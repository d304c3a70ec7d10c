/*
 * Binds the header of a parenting task page: a video player, the task title and description,
 * avatars of people who finished the task, a goods card and a single action button whose look and
 * click handler depend on the task's record status. setInfo is the entry point; it fills the text,
 * restyles the button from the task detail, lets a done record override that button, fills the
 * goods card, and reloads the video and avatars only when the item asks for it. The button's
 * non-fullscreen visibility is kept in completeBtnShown so toggleFullScreenUI can restore it. The
 * click listeners and the mall callback must be set before setInfo, because they are read while
 * binding.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.parenting.PtInteractionTaskDetail;
import com.dw.btime.dto.parenting.PtInteractionTaskDone;
import com.dw.btime.dto.parenting.PtInteractiveTaskDetailMall;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentTaskHeadItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.utils.ParentingUtils;
import com.dw.btime.parent.view.ParentV3PersonListView;
import com.dw.btime.parent.view.ParentV3TaskPlayer;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParentTaskHeadHolder extends BaseRecyclerHolder {
    /**
     * Container around the video area; its measured height becomes videoHeight, and it is hidden
     * when the task has no video.
     */
    private View liuhaiView;

    /**
     * Spacer above the content whose height is set to the notch height, or to 0 when the screen is
     * translucent.
     */
    private Space liuhaiSpace;
    private boolean hasNotch;
    /**
     * Stays 0 when the screen has no notch or the lookup throws; otherwise it is at least the
     * status bar height.
     */
    private int notchHeight;

    private ParentV3TaskPlayer taskPlayer;
    private MonitorTextView taskTitleView;
    private MonitorTextView taskDescView;
    private View taskCompleteView; // 已完成视图
    private TextView personCompleteText;
    private ParentV3PersonListView personListView;

    private LinearLayout goodsLayout;
    private CustomImageView goodsImageView;
    private MonitorTextView goodsCardTitleView;
    private RelativeLayout goodsContentLayout;
    private MonitorTextView goodsTitleView;
    private MonitorTextView goodsDescView;
    private MonitorTextView priceLeftView;
    private MonitorTextView goodPriceView;

    private FrameLayout completeBtn; // 完成按钮 + 状态文字
    private TextView completeText; // 完成按钮 + 状态文字
    /**
     * Cleared or set by updateCompleteBtnVisibility and set by refreshCompleteByTaskDone;
     * toggleFullScreenUI reads it so that leaving fullscreen does not show a button that was
     * hidden before.
     */
    private boolean completeBtnShown; // 完成按钮在非全屏时是否显示
    /**
     * Both listeners are attached to completeBtn at bind time, so a listener set after setInfo
     * only takes effect on the next bind.
     */
    private View.OnClickListener punchClickListener;
    private View.OnClickListener cancelClickListener;

    private List<String> userAvatars; // 用户头像数据
    private VideoModule videoModule; // 视频数据

    /**
     * Copied from the item in setInfo; isSupportedSource shows the button only for 0, 1 and 2, and
     * setInfo turns off autoplay for 3.
     */
    private int sourceFrom; // 任务来源
    private ParentTaskHeadItem taskItem;

    private MallCallback mallCallback;

    /**
     * Height of the video container in pixels, measured once about 50 ms after construction; it
     * stays 0 until then.
     */
    public int videoHeight;

    public ParentTaskHeadHolder(View itemView) {
        super(itemView);
        taskPlayer = (ParentV3TaskPlayer) findViewById(R.id.task_video_player);
        taskTitleView = (MonitorTextView) findViewById(R.id.task_title_tv);
        taskDescView = (MonitorTextView) findViewById(R.id.task_detail_des_tv);
        taskCompleteView = findViewById(R.id.task_complete_view);
        personCompleteText = (TextView) taskCompleteView.findViewById(R.id.person_complete_tv);
        personListView = (ParentV3PersonListView) taskCompleteView.findViewById(R.id.person_list_view);
        liuhaiView = findViewById(R.id.fit_liuhai_view);
        liuhaiSpace = (Space) findViewById(R.id.liuhai_sp);

        completeBtn = (FrameLayout) findViewById(R.id.complete_btn);
        completeText = (TextView) findViewById(R.id.tv_complete);
        goodsLayout = (LinearLayout) findViewById(R.id.ll_goods);
        goodsImageView = (CustomImageView) findViewById(R.id.iv_goods);

        //商品卡片
        goodsCardTitleView = (MonitorTextView) findViewById(R.id.tv_title);
        goodsContentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        goodsTitleView = (MonitorTextView) findViewById(R.id.tv_goods_title);
        goodsDescView = (MonitorTextView) findViewById(R.id.tv_goods_desc);
        priceLeftView = (MonitorTextView) findViewById(R.id.tv_price_left);
        goodPriceView = (MonitorTextView) findViewById(R.id.tv_good_price);

        // Screen metrics come from the top activity of the stack, not from this view's own
        // context.
        hasNotch = BTScreenUtils.hasNotchInScreen(ActivityStack.getTopActivity());

        try {
            if (notchHeight <= 0) {
                notchHeight = BTScreenUtils.getNotchHeight(ActivityStack.getTopActivity());
            }
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(ActivityStack.getTopActivity());
            // Raises a notch height smaller than the status bar, e.g. notch 60 px and status bar
            // 72 px gives 72 px, so the spacer always covers the status bar.
            if (notchHeight > 0 && notchHeight < statusBarHeight) {
                notchHeight = statusBarHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        taskPlayer.switchPlayerUI(true, true);
        // Starts in the non-translucent layout, with the spacer as tall as the notch.
        fitLiuHai(false);

        // The height is read after a delay because the view has not been laid out yet while the
        // constructor runs.
        liuhaiView.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoHeight = liuhaiView.getHeight();
            }
        }, 50);
        personListView.updateAvatarSize(1);
    }

    public void setPunchClickListener(View.OnClickListener punchClickListener) {
        this.punchClickListener = punchClickListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setMallCallback(MallCallback mallCallback) {
        this.mallCallback = mallCallback;
    }

    /**
     * The order matters: updateCompleteAvatars reads needRefreshVideoAndAvatar before the video
     * block below clears it, and refreshCompleteByTaskDone runs after updateCompleteButton so a
     * done record overrides the button state worked out from the task detail.
     */
    public void setInfo(ParentTaskHeadItem item, final String pageName) {
        if (item == null) {
            return;
        }
        this.taskItem = item;
        this.sourceFrom = item.sourceFrom;
        this.logTrackInfo = item.logTrackInfoV2;

        if (!TextUtils.isEmpty(item.taskTitle)) {
            taskTitleView.setBTText(item.taskTitle);
        } else {
            taskTitleView.setText("");
        }

        if (!TextUtils.isEmpty(item.taskDesc)) {
            taskDescView.setBTText(item.taskDesc);
        } else {
            taskDescView.setBTText("");
        }
        // 视频
        videoModule = item.videoModule;
        // The title gets 20 dp of top padding under a video and 8 dp when there is no player.
        int titleNormalPadding = BTScreenUtils.dp2px(LifeApplication.instance, 20);
        int titleNoPlayerPadding = BTScreenUtils.dp2px(LifeApplication.instance, 8);
        if (videoModule != null) {
            taskTitleView.setPadding(0, titleNormalPadding, 0, 0);
        } else {
            taskTitleView.setPadding(0, titleNoPlayerPadding, 0, 0);
        }

        updateCompleteButton(item.taskDetail, item);
        updateCompleteAvatars(item.taskDetail, item);

        if (null != item.taskDone) {
            refreshCompleteByTaskDone(item.taskDone);
        }

        updateGoodsCard(item, pageName);

        // The flag is cleared after it is used, so rebinding the same item, for example when the
        // list refreshes, does not reload or restart the video.
        if (item.needRefreshVideoAndAvatar) {
            item.needRefreshVideoAndAvatar = false;
            if (videoModule != null) { // 视频存在
                IdeaViewUtils.setViewVisible(liuhaiView);
                boolean autoPlay = true;

                // 来源为 3 时不自动播放
                if (item.sourceFrom == 3) {
                    autoPlay = false;
                }

                taskPlayer.loadTaskVideo(videoModule, item.taskTitle, autoPlay);
            } else {
                IdeaViewUtils.setViewGone(liuhaiView);
            }
        }
    }

    /**
     * Hides the whole card when there is no mall detail; otherwise it binds the click, the texts,
     * the price and the picture, then records an exposure for the card.
     */
    private void updateGoodsCard(final ParentTaskHeadItem taskHeadItem, final String pageName) {
        if (taskHeadItem == null || taskHeadItem.taskDetailMallCard == null || taskHeadItem.taskDetailMallCard.getMallDetail() == null) {
            DWViewUtils.setViewGone(goodsLayout);
            return;
        }
        DWViewUtils.setViewVisible(goodsLayout);
        final PtInteractiveTaskDetailMall mallDetail = taskHeadItem.taskDetailMallCard.getMallDetail();
        goodsContentLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing and no click event is logged.
                if (mallCallback != null) {
                    mallCallback.clickGoods(mallDetail.getInnerUrl());
                    //点击上报
                    String logTrackInfo = mallDetail.getLogTrackInfo();
                    AliAnalytics.logParentingV3(pageName, "Click", logTrackInfo, null);
                }
            }
        }));
        DWViewUtils.setTextView(goodsCardTitleView, taskHeadItem.taskDetailMallCard.getCardTitle());
        DWViewUtils.setTextView(goodsTitleView, mallDetail.getMallTitle());
        DWViewUtils.setTextView(goodsDescView, mallDetail.getMallDesc());
        // -1 is the fallback given to V.tl and hides both price views, so a price equal to -1
        // cannot be shown.
        long pricePro = V.tl(mallDetail.getPricePro(), -1);
        if (pricePro == -1) {
            DWViewUtils.setViewGone(priceLeftView);
            DWViewUtils.setViewGone(goodPriceView);
        }else {
            DWViewUtils.setViewVisible(priceLeftView);
            DWViewUtils.setViewVisible(goodPriceView);
            // The value is in hundredths, so 1990 is formatted as 19.9 using the format resource
            // that ParentUtils picks for that value; addPriceRange then adds the extra marking
            // when the item has more prices.
            String normalPrice = getResources().getString(ParentUtils.getPriceFormat(pricePro), pricePro / 100f);
            CharSequence priceSpanString = ParentUtils.addPriceRange(getContext(),
                    normalPrice, V.tb(mallDetail.getHadMorePrice()));
            goodPriceView.setText(priceSpanString);
        }
        // A plain thumb colour fills the image view first, so a reused holder never briefly shows
        // the previous goods picture.
        goodsImageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        // The key is built from the current time, so each bind makes a new load request; the image
        // is requested at 88 dp square.
        FileItem imageItem = new FileItem(0, 0, 1, String.valueOf(System.currentTimeMillis()));
        imageItem.displayHeight = imageItem.displayWidth = BTScreenUtils.dp2px(getContext(),88);
        imageItem.setData(mallDetail.getMallPic());
        ImageLoaderUtil.loadImage(getContext(), imageItem, goodsImageTarget);
        //商品曝光
        addGoodsMonitorViewLog(pageName);
    }

    /**
     * Restyles completeBtn from the record status and the task status, then decides its
     * visibility. taskDetail is read without a null check, so it must be non-null here. A missing
     * status counts as -1, which gets the same punch style as 0 and 3. Status 5 or task status 3
     * hides the button. Any unlisted status also hides it, without changing its look.
     */
    private void updateCompleteButton(final PtInteractionTaskDetail taskDetail, ParentTaskHeadItem item) {
        int status = V.toInt(taskDetail.getRecordStatus(), -1);
        int taskStatus = V.toInt(taskDetail.getTaskStatus(), -1);

        boolean commentModule = isSupportedSource();
        boolean btnVisible; // 完成按钮是否可见

        if (status == 4) {
            completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_white));
            completeText.setText(getResources().getString(R.string.str_parenting_punch));
            completeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_punch, 0, 0, 0);
            completeBtn.setBackgroundResource(R.drawable.bg_yellow_large_corner);
            completeBtn.setOnClickListener(punchClickListener);

            btnVisible = true;
        } else if (status == 5 || taskStatus == 3) {
            btnVisible = false;
        } else if (status == 1) {
            // A missing expiration time counts as 0, so that record is treated as already expired.
            long expiredTimeStamp = taskDetail.getExpirationTime() == null ? 0 : taskDetail.getExpirationTime().getTime();
            boolean isExpired = expiredTimeStamp < System.currentTimeMillis();
            if (isExpired) { // 已过截止时间
                String finishedText = getFinishText(taskDetail);
                completeText.setText(finishedText);
                completeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                completeBtn.setOnClickListener(null);
                completeBtn.setBackgroundResource(R.drawable.bg_task_completed_gray);
                completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_prompt_1));
            } else {
                completeText.setText(R.string.str_parentv3_cancell_add);
                completeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_reset, 0, 0, 0);
                completeBtn.setOnClickListener(cancelClickListener);

                completeBtn.setBackground(null);
                completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_prompt_1));
            }
            btnVisible = true;
        } else if (status == 0 || status == 3 || status == -1) {
            completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_white));
            completeText.setText(getResources().getString(R.string.str_parenting_punch));
            completeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_punch, 0, 0, 0);
            completeBtn.setBackgroundResource(R.drawable.bg_yellow_large_corner);
            completeBtn.setOnClickListener(punchClickListener);

            btnVisible = true;
        } else if (status == 2) {
            // 未解锁
            completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_prompt_1));
            completeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_lock, 0, 0, 0);
            completeBtn.setBackground(null);
            if (taskDetail.getUnlockTime() == null) {
                completeText.setText(getResources().getString(R.string.str_parenting_task_lock));
            } else {
                Date unlockTime = taskDetail.getUnlockTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(unlockTime);
                // Calendar.MONTH is zero-based, so an unlock time on 5 March gives month 3 and day
                // 5 for the format string.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                completeText.setText(getResources().getString(R.string.str_parenting_task_lock_format, month, day));
            }
            completeBtn.setOnClickListener(null);
            completeBtn.setBackground(null);

            btnVisible = true;
        } else {
            btnVisible = false;
        }

        // Only taskMode 0 lets the button show.
        boolean isDefaultMode = item.taskMode == 0;

        HashMap<String, String> ut = new HashMap<String, String>();
        ut.put("from", sourceFrom + "");
        // An exposure monitor is attached to the button on every bind, whether or not it ends up
        // visible.
        AliAnalytics.instance.monitorParentView(completeBtn, item.pageName, logTrackInfo, ut);
        updateCompleteBtnVisibility(commentModule, btnVisible, isDefaultMode);
    }

    /**
     * With a relative name this uses the format that includes the name, except in English, where
     * the plain text is used. With no name it also falls back to the plain text.
     */
    private String getFinishText(PtInteractionTaskDetail taskDetail) {
        String text = ParentingUtils.getRelativeName(
                completeText.getContext(), taskDetail.getRelative());
        if (!TextUtils.isEmpty(text)) {
            if (LanguageConfig.isEnglish()) {
                text = getResources().getString(R.string.str_parenting_task_done_finish);
            } else {
                text = getResources().getString(R.string.str_parenting_task_done_finish_format, text);
            }
        } else {
            text = getResources().getString(R.string.str_parenting_task_done_finish);
        }
        return text;
    }

    private void updateCompleteBtnVisibility(boolean commentModule, boolean btnVisible, boolean isDefaultMode) {
        // The button shows only when all three conditions hold, and the result is stored so
        // fullscreen toggling can restore it.
        boolean isShow = commentModule && btnVisible && isDefaultMode;
        completeBtnShown = isShow;
        if (isShow) {
            IdeaViewUtils.setViewVisible(completeBtn);
        } else {
            IdeaViewUtils.setViewGone(completeBtn);
        }
    }

    private boolean isSupportedSource() {
        boolean commentModule = sourceFrom == 0 ||
                sourceFrom == 1 ||
                sourceFrom == 2;
        return commentModule;
    }

    /**
     * Runs only while needRefreshVideoAndAvatar is still set. It takes at most the first 5 avatar
     * URLs and skips empty ones, but keeps their index in the key. For example ["a", "", "c"]
     * yields two items with indices 0 and 2.
     */
    private void updateCompleteAvatars(PtInteractionTaskDetail detail, ParentTaskHeadItem item) {
        boolean needRefreshAvatar = item.needRefreshVideoAndAvatar;
        if (!needRefreshAvatar) return;

        // Kept in a field so toggleFullScreenUI can tell whether the avatar row should come back.
        userAvatars = detail.getUserAvatars();
        if (userAvatars == null || userAvatars.isEmpty()) {
            IdeaViewUtils.setViewGone(taskCompleteView);
        } else {
            IdeaViewUtils.setViewVisible(taskCompleteView);
            if (!TextUtils.isEmpty(detail.getCompleteText())) {
                personCompleteText.setText(detail.getCompleteText());
            } else {
                personCompleteText.setText("");
            }
            List<FileItem> avatarItemList = new ArrayList<>();
            int count = Math.min(userAvatars.size(), 5);
            for (int i = 0; i < count; i++) {
                String avatar = userAvatars.get(i);
                if (TextUtils.isEmpty(avatar)) {
                    continue;
                }

                FileItem fileItem = new FileItem(0, i, 1, BaseItem.createKey(i));
                fileItem.setData(avatar);
                avatarItemList.add(fileItem);
            }
            personListView.setInfo(avatarItemList);
        }
    }


    /**
     * 播放头像动画
     */
    public boolean startAvatarAnimation(boolean hasAnimation) {
        ParentV3PersonListView personList = personListView;
        if (personList != null && personList.allowDoAnimation()) {
            if (hasAnimation) {
                personListView.doAnimation();
                return true;
            }
        }
        return false;
    }

    /**
     * 完成时更新用户最后一个头像
     */
    public boolean refreshCompleteByTaskDoneAvatar(int recordCount, long recordId, String midUrl) {
        if (personListView == null) {
            return false;
        }
        if (personListView.getLastBid() != recordId) {
            // 需要刷新最后一个头像图片、重置头像布局
            if (recordCount > 0) {
                personListView.loadLastAvatarAndReset(midUrl);
            } else {
                personListView.loadLastAvatar(midUrl);
            }
            personListView.setLastBid(recordId);
            return true;
        }
        return false;
    }

    /**
     * Styles the button exactly like the record status 1 branch, but from a done record, and
     * always shows it. This sets completeBtnShown to true even when the source or the task mode
     * would have hidden the button. A missing expiration timestamp counts as 0, which is expired.
     */
    public void refreshCompleteByTaskDone(PtInteractionTaskDone taskDone) {
        long expiredTimeStamp = taskDone.getExpirationTimeStamp() == null ? 0 : taskDone.getExpirationTimeStamp();
        boolean isExpired = expiredTimeStamp < System.currentTimeMillis();
        if (isExpired) { // 已过截止时间
            String text = ParentingUtils.getRelativeName(
                    completeText.getContext(), taskDone.getRelative());
            if (!TextUtils.isEmpty(text)) {
                if (LanguageConfig.isEnglish()) {
                    text = getResources().getString(R.string.str_parenting_task_done_finish);
                } else {
                    text = getResources().getString(R.string.str_parenting_task_done_finish_format, text);
                }
            } else {
                text = getResources().getString(R.string.str_parenting_task_done_finish);
            }
            completeText.setText(text);
            completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_prompt_1));
            completeText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            completeBtn.setOnClickListener(null);
            completeBtn.setBackgroundResource(R.drawable.bg_task_completed_gray);
        } else {
            completeText.setText(R.string.str_parentv3_cancell_add);

            completeText.setTextColor(ContextCompat.getColor(completeText.getContext(), R.color.text_prompt_1));
            completeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_task_reset, 0, 0, 0);

            completeBtn.setBackground(null);
            completeBtn.setOnClickListener(cancelClickListener);
        }
        IdeaViewUtils.setViewVisible(completeBtn);
        completeBtnShown = true;
    }

    /**
     * Does nothing on screens without a notch. translucent true collapses the spacer to 0, and
     * false gives it the stored notch height.
     */
    public void fitLiuHai(boolean translucent) {
        if (hasNotch && liuhaiSpace != null) {
            int notchHeight = this.notchHeight;
            LinearLayout.LayoutParams liuhaiLp = (LinearLayout.LayoutParams) liuhaiSpace.getLayoutParams();
            if (liuhaiLp != null) {
                liuhaiLp.height = translucent ? 0 : notchHeight;
            }
            liuhaiSpace.setLayoutParams(liuhaiLp);
        }
    }

    /**
     * Fullscreen hides the text, the avatars and the button without touching completeBtnShown.
     * Leaving fullscreen shows the avatar row only if avatars were bound, and the button only if
     * it was shown before.
     */
    public void toggleFullScreenUI(boolean isFullScreen) {
        if (isFullScreen) {
            DWViewUtils.setViewGone(taskTitleView);
            DWViewUtils.setViewGone(taskDescView);
            DWViewUtils.setViewGone(taskCompleteView);
            DWViewUtils.setViewGone(completeBtn);
        } else {
            DWViewUtils.setViewVisible(taskTitleView);
            DWViewUtils.setViewVisible(taskDescView);
            if (userAvatars == null || userAvatars.isEmpty()) {
                IdeaViewUtils.setViewGone(taskCompleteView);
            } else {
                DWViewUtils.setViewVisible(taskCompleteView);
            }
            if (completeBtnShown) {
                DWViewUtils.setViewVisible(completeBtn);
            }
        }

        setPlayerFullScreen(isFullScreen);
    }

    private void setPlayerFullScreen(boolean isFullScreen) {
        if (taskPlayer == null) return;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) taskPlayer.getLayoutParams();
        if (layoutParams != null) {
            if (isFullScreen) {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                int screenWidth = BTScreenUtils.getScreenWidth(LifeApplication.instance);
                // Sizes the player at 16:9 of the screen width, e.g. 1080 px wide gives a height
                // of 607 px after truncation.
                layoutParams.height = (int) (0.5625f * screenWidth);
                layoutParams.width = screenWidth;
            }
            taskPlayer.setLayoutParams(layoutParams);
        }
    }

    public ParentV3TaskPlayer getV3TaskPlayer() {
        return taskPlayer;
    }

    /**
     * Created during field initialisation, before the constructor body runs, so updateGoodsCard
     * can always pass it to the loader. Placeholder and error callbacks leave the thumb colour
     * that was set before the load.
     */
    private ITarget<Drawable> goodsImageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestCode) {
            setGoodsImage(result, requestCode);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int requestCode) {

        }

        @Override
        public void loadError(Drawable drawable, int requestCode) {

        }

        public void setGoodsImage(Drawable bmp, int reqID) {
            if (null != goodsImageView ) {
                // A successful load with no drawable falls back to the thumb colour.
                if (bmp == null) {
                    goodsImageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
                } else {
                    goodsImageView.setImageDrawable(bmp);
                }
            }

        }
    };

    /**
     * Reads the mall detail from taskItem, which setInfo assigns before it calls updateGoodsCard,
     * so it does nothing before the first bind.
     */
    public void addGoodsMonitorViewLog(String pageName) {
        if (taskItem != null && taskItem.taskDetailMallCard != null && taskItem.taskDetailMallCard.getMallDetail() != null) {
            String logTrackInfo = taskItem.taskDetailMallCard.getMallDetail().getLogTrackInfo();
            AliAnalytics.instance.monitorParentView(goodsLayout, pageName, logTrackInfo, (HashMap<String, String>) null);
        }
    }

    /**
     * Set through setMallCallback; it receives the inner URL of the tapped goods.
     */
    public interface MallCallback {
        void clickGoods(String innerUrl);
    }
}
