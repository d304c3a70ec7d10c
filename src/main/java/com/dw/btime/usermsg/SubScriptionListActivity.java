/*
 * Shows the message list of one account, picked by the type and id launch extras, as typed adapter
 * rows built from UserMsg records. onCreate shows locally stored messages, newest first, or
 * requests the first page, and may also request a refresh. onMsgListReceived takes each response
 * for this account. A response that carries the stored msgRequestId adds older messages through
 * appendMsgItems; any other response goes to replaceMsgItems and then rebuildMsgItems. Both
 * builders pick a row type from each message's msgType and style, and add a time header when
 * adjacent messages are more than five minutes apart. mItems, cachedMsgs, startId and the request
 * ids are shared state; audio rows play through an AudioPlayerHelper.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.OnQbbUrlJumpListener;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgAssistantEvaluation;
import com.dw.btime.dto.msg.MsgAssistantTask;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgTaskItem;
import com.dw.btime.dto.msg.MsgTitleInfo;
import com.dw.btime.dto.msg.MsgTitleUser;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.im.AudioPlayerHelper;
import com.dw.btime.im.view.IMBTRecyclerView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.parent.utils.AssistUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.usermsg.adapter.SubScriptionAdapter;
import com.dw.btime.usermsg.view.EvaluationItem;
import com.dw.btime.usermsg.view.MsgParentTaskItem;
import com.dw.btime.usermsg.view.ScriptionA5ItemView;
import com.dw.btime.usermsg.view.ScriptionB4ItemView;
import com.dw.btime.usermsg.view.ScriptionItem;
import com.dw.btime.usermsg.view.TimeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements several callback interfaces, so it gets URL jumps from rows, audio play-state
 * changes, audio row clicks and the chance to add extras to video-play intents.
 */
public class SubScriptionListActivity extends BTListBaseActivity implements OnQbbUrlJumpListener, AudioPlayerHelper.OnAudioStatusListener,
        PlayVideoUtils.OnPlayVideoCustomIntent, ScriptionA5ItemView.OnAudioClickListener {
    /**
     * Page type from the launch intent. Together with id it keys every message-list request and
     * unread count. getPageName maps 2 and 5 to page names, and type 5 with id 3003 adds the quit
     * button.
     */
    private int type;
    /**
     * Account id from the intent, 0 when absent. onMsgListReceived compares it with the id in each
     * broadcast and drops responses meant for other accounts.
     */
    private long id;
    private SubScriptionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Avatar given to built rows of every type except 16 and 17, which get myAvatarUrl, the
     * signed-in user's avatar read in onCreate.
     */
    private String avatarUrl;
    private AudioPlayerHelper audioPlayerHelper;
    private String myAvatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(0xff0000);
        Intent intent = getIntent();
        if (intent != null) {
            // type is read before super.onCreate while the other extras are read after it, so any
            // base-class code that calls the overridden getPageName during creation already sees
            // the right type.
            type = intent.getIntExtra("type", 0);
        }
        super.onCreate(savedInstanceState);
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
            avatarUrl = intent.getStringExtra("sub_scription_avatar");
            id = intent.getLongExtra("id", 0L);
            mLogTrack = intent.getStringExtra("logTrackInfo");
        }
        // The page item id is stored as a string; it is "0" when the intent carried no id.
        pageExtInfo.put("pageitemId", String.valueOf(id));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (userData != null) {
            myAvatarUrl = userData.getAvatar();
        }
        setContentView(R.layout.sub_scription_list);
        mRecyclerView = (IMBTRecyclerView) findViewById(R.id.list);
        // Cached for updateAudioState. The cast assumes the list layout in
        // R.layout.sub_scription_list uses a LinearLayoutManager; any other manager would throw
        // here.
        layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setAllowUpMore(true);
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {

            }

            @Override
            public void onUpMore() {
                // Older messages load only when startId is known (above 0), no load-more is in
                // flight (msgRequestId is 0) and the page is idle (state 0). The returned request
                // id is stored so that onMsgListReceived treats the matching response as a
                // load-more.
                if (startId > 0 && msgRequestId == 0 && mState == 0) {
                    setState(3, false, false, false);
                    msgRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(id, type, startId, false, false);
                }
            }
        });
        mRecyclerView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int dx, int dy, int state) {
                // Each scroll re-checks whether the title bar's bottom line should show, based on
                // the list's scroll position.
                BtBottomLineHelper.displayTitleBarBottomLine(mRecyclerView, titleBarBottomLine);
            }

            @Override
            public void onIdea() {

            }
        });
        mRecyclerView.setItemClickListener((holder, position) -> SubScriptionListActivity.this.onItemClicked(holder, position));
        // Any ACTION_DOWN on the list closes an open pop window on a visible ScriptionB4ItemView
        // before the touch is handled further.
        mRecyclerView.setOnRecyclerTouchListener((event) -> SubScriptionListActivity.this.onRecyclerTouch(event));
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarBottomLine = mBaseTitleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
        mBaseTitleBar.setTitleText(title);
        mBaseTitleBar.setOnLeftItemClickListener((v) -> SubScriptionListActivity.this.onBackClick(v));
        mBaseTitleBar.setOnDoubleClickTitleListener((v)->SubScriptionListActivity.this.onTitleDoubleClick(v));
        // 3003 号订阅号可以退出
        if(type == 5 && id == 3003L) {
            mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b).setOnClickListener((v)->SubScriptionListActivity.this.onMoreClick(v));
        }

        mEmpty = findViewById(R.id.empty);
        // The empty view swallows touches, so taps on it do not reach the views beneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        initAudioPlayer();
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        // loadLocalMsgs never returns null, so isEmpty is safe here. cachedMsgs is kept after
        // rendering so that replaceMsgItems can put these messages after a fresh page.
        cachedMsgs = loadLocalMsgs();
        boolean requested = false;
        // With nothing stored locally, the page shows the loading state (1) and requests the first
        // page with startId 0. Otherwise the stored messages are rendered at once and the page
        // goes straight to state 0.
        if (cachedMsgs.isEmpty()) {
            requested = true;
            setState(1, false, false, false);
            msgMgr.requestMsgList(id, type, 0L, true, false);
        } else {
            setState(0, false, false, false);
            rebuildMsgItems(cachedMsgs);
        }
        int unRead = msgMgr.getUnReadCount(type, id);
        // A second request is sent only if none was sent above, and only if there are unread
        // messages or more than 600000 ms (10 minutes) have passed since the auto-refresh time.
        // For example, a refresh 11 minutes ago gives 660000 > 600000, so the list refreshes even
        // with unRead at 0. Neither request stores an id, so both responses take the replace path.
        if (!requested
                && (unRead > 0
                || System.currentTimeMillis() - msgMgr.getAutoRefreshTime(type, id) > 600000L)) {
            msgMgr.requestMsgList(id, type, 0L, true, false);
        }
        // The clean-subscription broadcast is posted 100 ms later on the application handler
        // instead of being sent inside onCreate.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanSubscriptionLater();
            }
        }, 100L);
    }

    private void onItemClicked(BaseRecyclerHolder holder, int position) {
        openItem(position);
    }

    private void onRecyclerTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            hidePopWindow();
        }
    }

    private void onBackClick(View v) {
        closePage();
    }

    private void onTitleDoubleClick(View v) {
        BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);
    }

    private void onMoreClick(View v) {
        showQuitDialog();
    }

    private void cleanSubscriptionLater() {
        sendCleanSubscription();
    }

    /**
     * Only the visible range is scanned. The first ScriptionB4ItemView found with its pop window
     * open is closed and the scan stops, so at most one pop window closes per touch.
     */
    private void hidePopWindow() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view instanceof ScriptionB4ItemView) {
                    ScriptionB4ItemView item = (ScriptionB4ItemView) view;
                    if (item.isPopWindowShowing()) {
                        item.setPopWindowShowing(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The what value of the handler message that drives the audio icon's frame animation, sent and
     * removed through the base class's message helpers.
     */
    protected static final int GET_LEVEL = 33;
    private ImageView titleBarBottomLine;

    private void showQuitDialog() {
        // The dialog pairs the types 49 and 1 with the strings of R.array.quit_active_mom in
        // order. onQuitSelected receives the chosen type.
        String[] exitMoms = getResources().getStringArray(R.array.quit_active_mom);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder().withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(49, 1).withValues(exitMoms)
               .build(), (value) -> SubScriptionListActivity.this.onQuitSelected(value));
    }

    private void onQuitSelected(int value) {
        // Only type 49 leads to the confirm dialog. Type 1, or a cancelled dialog, does nothing.
        if (value == 49) {
            AliAnalytics.logUserMsgV3(getPageNameWithId(), "Click_Quit", null);
            BTDialog.showCommonDialog(SubScriptionListActivity.this,
                    R.string.be_sure_to_exit, R.string.exit_active_mom_info, R.layout.bt_custom_hdialog,
                    true, R.string.str_ok, R.string.str_cancel,
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The waiting view stays up until onExitActiveMomResult gets a
                            // response whose requestId equals the exitRequestId stored here.
                            showBTWaittingView(false);
                            exitRequestId = BTEngine.singleton().getMsgMgr().requestExitActiveMom();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    private void updateAudioIcon() {
        // 只有 3000 号订阅号显示音频播放入口
        if (id != 3000L) {
            return;
        }
        // Nothing changes while the music source is Chapter.
        if (BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
            return;
        }
        BBState state = BBMusicHelper.getBBState();
        // Playing shows the icon and restarts the frame loop after 50 ms. Paused shows the icon
        // and stops the loop on its current frame. Stopped only stops the loop, and an icon added
        // earlier stays. Any other state leaves everything as it is.
        if (state == BBState.Playing || state == BBState.Paused || state == BBState.Stopped) {
            if (state == BBState.Playing) {
                showAudioIcon();
                // Pending GET_LEVEL messages are removed before a new one is sent, so only one
                // loop runs. Without this, each onResume during playback would start another loop
                // and the frames would advance faster.
                removeMessagesOnBase(GET_LEVEL);
                sendMessageOnBase(GET_LEVEL, 50L);
            } else if (state == BBState.Paused) {
                showAudioIcon();
                removeMessagesOnBase(GET_LEVEL);
            } else {
                removeMessagesOnBase(GET_LEVEL);
            }
        }
    }

    private void showAudioIcon() {
        if (mBaseTitleBar == null) return;
        // The icon is created once and reused. After that audioIcon stays non-null for the life of
        // the page, and handleMsg keeps animating it.
        if (audioIcon == null) {
            audioIcon = mBaseTitleBar.addRightImage(R.drawable.treasury_bottom_drawable_yellow);
            ViewGroup.LayoutParams rebuildIconLP = audioIcon.getLayoutParams();
            if (rebuildIconLP != null) {
                // The height becomes WRAP_CONTENT so the padding below (10 dp left, 5 dp on the
                // other sides) sets the icon's size rather than a fixed height.
                rebuildIconLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                audioIcon.setLayoutParams(rebuildIconLP);
            }
            int padding = BTScreenUtils.dp2px(SubScriptionListActivity.this, 10.0F);
            int padding1 = BTScreenUtils.dp2px(SubScriptionListActivity.this, 5.0F);
            int padding2 = BTScreenUtils.dp2px(SubScriptionListActivity.this, 5.0F);
            int padding3 = BTScreenUtils.dp2px(SubScriptionListActivity.this, 5.0F);
            audioIcon.setPadding(padding, padding1, padding2, padding3);
            audioIcon.setOnClickListener((v) -> SubScriptionListActivity.this.openPlayingActivity(v));
        }
    }

    private void openPlayingActivity(View v) {
        addLog("Click_Audio", null,null);
        // Taps do nothing when no music item is current. The click is logged either way.
        if (BBMusicHelper.getBBCurMusicItem() != null) {
            BBMusicHelper.toPlayingActivity(SubScriptionListActivity.this);
        }
    }

    private ImageView audioIcon;
    private int animLevel = 0;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (msg.what == GET_LEVEL) {
            if (audioIcon != null) {
                if (audioIcon.getDrawable() != null) {
                    audioIcon.getDrawable().setLevel(animLevel);
                    animLevel++;
                    // After level 7 is shown, animLevel becomes 8 and is reset to 0, so level 8 is
                    // never set.
                    if (animLevel > 7) {
                        animLevel = 0;
                    }
                }
                sendMessageOnBase(GET_LEVEL, 150L);
            } else {
                removeMessagesOnBase(GET_LEVEL);
            }
        }
    }

    /**
     * Passed to requestMsgList to fetch messages older than it. rebuildMsgItems sets it to the mid
     * of the last filtered message, and a response replaces it whenever it carries a start id.
     * While it is 0, onUpMore sends nothing.
     */
    private long startId;

    /**
     * Sorts the given list in place, newest first. A null or empty list is left as it is.
     */
    private void sortMsgs(List<UserMsg> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        Collections.sort(msgList,
                (o1, o2) -> SubScriptionListActivity.compareByCreateDate(o1,
                        o2));
    }

    /**
     * Orders newest first, and a null create date counts as time 0, so undated messages sort last.
     * Example: lhs at 2000 and rhs at 1000 gives Long.compare(1000, 2000) = -1, so lhs comes
     * first.
     */
    private static int compareByCreateDate(UserMsg lhs, UserMsg rhs) {
        long leftValue = lhs.getCreateDate() == null ? 0 : lhs.getCreateDate().getTime();
        long rightValue = rhs.getCreateDate() == null ? 0 : rhs.getCreateDate().getTime();
        return Long.compare(rightValue, leftValue);
    }

    /**
     * The first call creates the adapter over the mItems list object itself. Later calls only
     * notify a full change, so mItems must be changed in place (clear and addAll) and not
     * reassigned once the adapter exists. Item animations are turned off.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SubScriptionAdapter(this, mRecyclerView, mItems);
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-zero only while a load-more request from onUpMore is in flight. onMsgListReceived
     * compares it with each response and resets it to 0 after a load-more response.
     */
    private int msgRequestId = 0;
    /**
     * Request id of the quit request; onExitActiveMomResult ignores responses with any other id
     * and resets this to 0.
     */
    private int exitRequestId = 0;

    @Override
    public void onJump(String url) {
        jumpQbbUrl(url);
    }

    private void sendCleanSubscription() {
        // Broadcasts a clean-subscription message for this account's id and type through the
        // engine's broadcast manager.
        BTEngine.singleton().getBroadcastMgr().sendCleanSubscriptionMsg(id, type);
    }


    private void initAudioPlayer() {
        audioPlayerHelper = new AudioPlayerHelper();
        // The helper is attached and initialised before this activity registers as its status
        // listener, which sends play-state changes to onPlayStateChanged.
        audioPlayerHelper.attach(this, false);
        audioPlayerHelper.initAudio();
        audioPlayerHelper.setOnAudioStatusListener(this);
    }

    @Override
    public void onPlayStateChanged(int playState, AudioHolder playingHolder) {
        updateAudioState(playingHolder, playState);
    }

    @Override
    public ImMessageItem onAutoPlayNext(long currentId) {
        // No next item is supplied for automatic play.
        return null;
    }

    @Override
    public void setIsGetMore(boolean isGetMore) {

    }

    @Override
    public void showTipsOnChanged(boolean changedItemFound, boolean jumpToBottom) {

    }

    /**
     * Finds the first row of type 6 whose mid equals the holder's audioId, which is the mid that
     * playAudioItem passes when it starts playback. It then forwards the new play state to that
     * row's view if the view is laid out. When no row matches, nothing happens.
     */
    private void updateAudioState(AudioHolder playingHolder, int playState) {
        if (layoutManager == null || mItems == null) {
            return;
        }
        int itemIndex = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null
                    && item.itemType == 6 && (((ScriptionItem) item).mid == playingHolder.audioId)) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex == -1) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // The upper bound here is the first visible position plus the adapter's item count minus
        // one, so any index at or after the first visible position passes. findViewByPosition then
        // returns null for rows that are not laid out.
        int lastVisiblePosition = firstVisiblePosition + layoutManager.getItemCount() - 1;
        ScriptionA5ItemView playingView = null;
        if (itemIndex >= firstVisiblePosition && itemIndex <= lastVisiblePosition) {
            try {
                View view = layoutManager.findViewByPosition(itemIndex);
                // A view that is not a ScriptionA5ItemView makes the cast throw. The exception is
                // caught and printed, playingView stays null, and no state is forwarded.
                playingView = (ScriptionA5ItemView) view;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (playingView != null) {
            playingView.stateChanged(playState);
        }
    }

    private void stopAudio() {
        if (audioPlayerHelper != null) {
            audioPlayerHelper.stopPlayAudio();
        }
    }

    /**
     * Playback stops before the helper is detached and set to null, so getAudioPlayer returns null
     * afterwards. The adapter also gets its own onDestroy, and this page's analytics extra info is
     * removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudio();
        if(audioPlayerHelper != null) {
            audioPlayerHelper.detach();
            audioPlayerHelper = null;
        }
        BBMusicHelper.setUpBBStopForeground();
        if (adapter != null) {
            adapter.onDestroy();
        }
        AliAnalytics.removePageExtInfo(getPageNameWithId());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the page leaves the foreground, not only when it is destroyed.
        stopAudio();
    }

    @Override
    public void onAudioClick(ScriptionItem item) {
        playAudioItem(item);
    }

    /**
     * Only the first file of the item is played. Its fileData is built from gsonData when missing
     * and stored back on the FileItem, so later taps reuse it. A local file plays from its source
     * path with no URL. A remote file takes the URL from index 0 and the path from index 1 of
     * getFileUrl's result.
     */
    private void playAudioItem(ScriptionItem item) {
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        addLog("Click", item.logTrackInfoV2,null);
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        String fileUrl = null;
        String filePath = null;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                filePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                String[] fileUrls = ImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                if (fileUrls != null) {
                    filePath = fileUrls[1];
                    fileUrl = fileUrls[0];
                }
            }
        }
        if (audioPlayerHelper != null) {
            // item.mid is used as the audio id, which is what updateAudioState matches when
            // play-state callbacks arrive.
            audioPlayerHelper.startPlayAudio(item.mid, filePath, fileUrl, null);
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Positions outside the adapter's range, or a null item, are ignored. Types 3, 7 and 8 open
     * their url, type 15 its own url or a child's, and type 18 its url or a generated evaluation
     * list URL. Taps on any other row type only reach this point and do nothing.
     */
    private void openItem(int position) {
        if (adapter == null) {
            return;
        }
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        BaseItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == 7 || item.itemType == 8 || item.itemType == 3) {
            ScriptionItem itemB = (ScriptionItem) item;
            addLog("Click", itemB.logTrackInfoV2,null);
            jumpQbbUrl(itemB.url);
        } else if (item.itemType == 15) {
            MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
            addLog("Click", taskItem.logTrackInfoV2,null);
            // When the task row has no url, the first child with a non-empty URL is opened.
            // Example: children null, "" and "x" skip the first two and jump to "x". With no
            // usable child, nothing opens.
            if (TextUtils.isEmpty(taskItem.url)) {
                List<MsgTaskItem> taskItems = taskItem.taskItems;
                if (taskItems != null) {
                    for (MsgTaskItem childItem : taskItems) {
                        if (childItem == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(childItem.getUrl())) {
                            jumpQbbUrl(childItem.getUrl());
                            break;
                        }
                    }
                }
            } else {
                jumpQbbUrl(taskItem.url);
            }
        } else if (item.itemType == 18) {
            EvaluationItem evItem = (EvaluationItem) item;
            addLog("Click", evItem.logTrackInfoV2, null);
            String url = evItem.url;
            if (TextUtils.isEmpty(url)) {
                // A missing evaluation URL is built from the row's bid.
                url = AssistUtils.generateEvaluationListUrl(evItem.bid);
            }
            jumpQbbUrl(url);
        }
    }

    /**
     * An empty url does nothing. A url that BTUrl can parse goes to loadBTUrl under this page's
     * name. Any other url opens the Help activity with the url as its web view address and title
     * type 0.
     */
    public void jumpQbbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 0, getPageName());
        } else {
            Intent intent = new Intent(SubScriptionListActivity.this, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The audio icon is re-checked on every resume, because the music state may have changed
        // while the page was hidden.
        updateAudioIcon();
        BTNotificationDialog.checkNotification(this, getPageNameWithId(), 3);
    }

    /**
     * Four broadcast actions are handled: quit result, message list, follow result, and a follow
     * request that the static requestFollowUser forwards to the community manager.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/msg/group/remove/by/gid", (msg) -> SubScriptionListActivity.this.onExitActiveMomResult(msg));
        registerMessageReceiver("/msg/get", (msg) -> SubScriptionListActivity.this.onMsgListReceived(msg));
        registerMessageReceiver("/community/user/follow", (msg) -> SubScriptionListActivity.this.updateFollowState(msg));
        registerMessageReceiver("action_request_follow_api", (msg) -> SubScriptionListActivity.requestFollowUser(msg));
    }

    private void onExitActiveMomResult(Message msg) {
        Bundle data = msg.getData();
        // getData is used without a null check here. Responses whose requestId is not the stored
        // exitRequestId are ignored, so a result for some other request does not close this page.
        if (data.getInt("requestId", 0) == exitRequestId) {
            hideBTWaittingView();
            exitRequestId = 0;
            if (isMessageOK(msg)) {
                // A successful quit closes the page; a failure keeps it open and shows the error.
                finish();
            } else {
                CommonUI.showError(this, getErrorInfo(msg));
            }
        }
    }

    private void onMsgListReceived(Message msg) {
        Bundle data = msg.getData();
        // These locals shadow the fields, which is why the comparison below qualifies the fields
        // with SubScriptionListActivity.this.
        long id = data.getLong("id", 0L);
        int type = data.getInt("type", 0);
        if (SubScriptionListActivity.this.id != id || SubScriptionListActivity.this.type != type
                || isFinishing() || isDestroyed()) {
            return;
        }
        int requestId = data.getInt("requestId", 0);
        boolean loadMore = false;
        // A response counts as load-more only if it carries the non-zero id stored by onUpMore.
        // The requests sent from onCreate store no id, so their responses always take the replace
        // path.
        if (msgRequestId != 0 && msgRequestId == requestId) {
            loadMore = true;
        }
        boolean more = false;
        List<UserMsg> msgList = null;
        if (isMessageOK(msg)) {
            UserMsgListRes res = (UserMsgListRes) msg.obj;
            if (res != null) {
                // startId takes the response's start id on both paths, so the next onUpMore
                // continues from where the server says.
                if (res.getStartId() != null) {
                    startId = res.getStartId();
                }
                msgList = res.getMsgList();
                // Only the load-more path filters here; the replace path filters inside
                // rebuildMsgItems. Twenty or more valid messages mean more may exist. For example,
                // 20 adds a trailing load-more row, while 19 ends the list.
                if (loadMore && msgList != null) {
                    msgList = filterValidMsgs(msgList);
                    if (msgList.size() >= 20) {
                        more = true;
                    }
                }
            }
            if (loadMore) {
                appendMsgItems(msgList, more);
            } else {
                replaceMsgItems(msgList);
                // The unread count is reset to 0 only after a successful replace; a load-more
                // leaves it unchanged.
                BTEngine.singleton().getMsgMgr().setUnReadCount(SubScriptionListActivity.this.type, SubScriptionListActivity.this.id, 0);
            }
        } else {
            // On failure with no rows, the empty view is shown. On a failed load-more with rows
            // present, appendMsgItems(null, false) removes the trailing load-more row and adds a
            // single end row of type 10.
            if (mItems == null || mItems.isEmpty()) {
                setEmptyVisible(true, true, null);
            } else {
                if (loadMore) {
                    appendMsgItems(null, false);
                }
            }
        }
        // Clearing the request id after a load-more response and returning to state 0 re-enables
        // onUpMore, successful or not.
        if (loadMore) {
            msgRequestId = 0;
        }
        setState(0, false, false, false);
    }

    /**
     * A missing uid is treated as -1. Only a successful response does anything. A relation of 0,
     * which is also used when the response body is null, counts as unfollowed and shows a toast.
     * Each type-19 row with a community-follow title for the same uid then gets its relation set
     * and is redrawn by itself.
     */
    private void updateFollowState(Message msg) {
        int result;
        long queryUid;
        Bundle data = msg.getData();
        if (data != null) {
            queryUid = data.getLong("uid", -1L);
        } else {
            queryUid = -1L;
        }
        if (isMessageOK(msg)) {
            UserRelationRes res = (UserRelationRes) msg.obj;
            if (res != null) {
                result = V.ti(res.getRelation(), 0);
            } else {
                result = 0;
            }
            if (result == 0) {
                String toast = buildUnfollowTip(queryUid);
                ToastUtils.show(this, toast);
            }

            if (ArrayUtils.isNotEmpty(mItems)) {
                for (int i = 0, size = mItems.size(); i < size; i++) {
                    BaseItem searchItem = mItems.get(i);
                    if (searchItem instanceof ScriptionItem) {
                        ScriptionItem scriptItem = (ScriptionItem) searchItem;
                        if (scriptItem.itemType == 19) {
                            MsgTitleInfo titleInfo = scriptItem.titleInfo;
                            if (titleInfo != null) {
                                int titleType = V.ti(titleInfo.getTitleType(), -1);
                                MsgTitleUser titleUser = titleInfo.getTitleUser();
                                if (titleUser != null) {
                                    long uid = V.tl(titleUser.getUid(), -1L);
                                    if (titleType == IMsg.MSG_TITLE_TYPE.COMMUNITY_FOLLOW.intValue()
                                            && uid != -1L && queryUid == uid) {
                                        if (result == 0) {
                                            titleUser.setUserRelation(IMsg.MSG_USER_FOLLOW_RELATION.UNFOLLOW);
                                        } else {
                                            titleUser.setUserRelation(IMsg.MSG_USER_FOLLOW_RELATION.FOLLOWED);
                                        }
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    }


    /**
     * Static because it uses only the message. It passes the uid (-1 if absent) and the follow
     * flag (false if absent) to the community manager with a leading 0 and true.
     */
    private static void requestFollowUser(Message msg) {
        if (msg == null) {
            return;
        }
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        long uid = data.getLong("uid", -1L);
        boolean follow = data.getBoolean("key_follow", false);
        BTEngine.singleton().getCommunityMgr().requestUserFollow(0L, uid, follow, true);
    }

    /**
     * Keeps only messages with a mid above the newest server row's mid. Example: top row mid 500
     * and response mids 502, 501, 500 and 499 keep 502 and 501. With no rows, lastId is -1 and
     * every non-null message is kept. When rows existed, the stored messages are added after the
     * new ones and cachedMsgs is cleared, so this happens once.
     */
    private void replaceMsgItems(List<UserMsg> msgList) {
        long lastId = getFirstMsgId();
        List<UserMsg> curMsgList = new ArrayList<>();
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); i++) {
                UserMsg cur = msgList.get(i);
                if (cur != null && V.tl(cur.getMid()) > lastId) {
                    curMsgList.add(cur);
                }
            }
        }
        //先清空老的
        if (ArrayUtils.isNotEmpty(mItems)) {
            mItems.clear();
            //将缓存的数据接在新数据后面
            if (ArrayUtils.isNotEmpty(cachedMsgs)) {
                curMsgList.addAll(cachedMsgs);
                cachedMsgs.clear();
            }
        }
        rebuildMsgItems(curMsgList);
    }

    /**
     * Returns the mid of the first row that carries one: task (15), evaluation (18), or a message
     * row that is not local (local <= 0). Local rows are skipped. Returns -1 when no row
     * qualifies.
     */
    private long getFirstMsgId() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 15) {
                        MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                        return taskItem.mid;
                    } else if (item.itemType == 18) {
                        EvaluationItem evItem = (EvaluationItem) item;
                        return evItem.mid;
                    } else if (isScriptionItemType(item.itemType)) {
                        ScriptionItem scriptionItem = (ScriptionItem) item;
                        if (scriptionItem.local <= 0) {
                            return scriptionItem.mid;
                        }
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Same rules as getFirstMsgId, scanning from the end, so it returns the oldest server mid
     * shown, or -1.
     */
    private long getLastMsgId() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 15) {
                        MsgParentTaskItem taskItem = (MsgParentTaskItem) item;
                        return taskItem.mid;
                    } else if (item.itemType == 18) {
                        EvaluationItem evItem = (EvaluationItem) item;
                        return evItem.mid;
                    } else if (isScriptionItemType(item.itemType)) {
                        ScriptionItem scriptionItem = (ScriptionItem) item;
                        if (scriptionItem.local <= 0) {
                            return scriptionItem.mid;
                        }
                    }
                }
            }
        }
        return -1L;
    }

    private void appendMsgItems(List<UserMsg> msgList, boolean more) {
        // Only messages older than the last shown server row (mid below lastId) are kept, which
        // drops overlap with rows already shown. With no such row, lastId is -1, so only mids
        // below -1 would pass.
        long lastId = getLastMsgId();
        List<UserMsg> curMsgList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(msgList)) {
            for (int i = 0; i < msgList.size(); i++) {
                UserMsg cur = msgList.get(i);
                if (cur != null && V.tl(cur.getMid()) < lastId) {
                    curMsgList.add(cur);
                }
            }
        }
        Date lastDate = null;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // 移除末尾的加载更多项
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                // Only the last row of type 0 is removed; the loop stops at the first match from
                // the end.
                if (BaseItem.isType(item, 0)) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        List<BaseItem> curItems = new ArrayList<>();
        if (!curMsgList.isEmpty()) {
            for (int i = 0; i < curMsgList.size(); i++) {
                UserMsg tmp = curMsgList.get(i);
                if (tmp == null || TextUtils.isEmpty(tmp.getData())) {
                    continue;
                }
                ScriptionItem scItem = null;
                MsgParentTaskItem taskItem = null;
                EvaluationItem evItem = null;
                BaseItem item = null;
                // The variable named style holds the message's msgType, while itemType comes from
                // its style field. msgType 4401 forces row type 15 and 4404 forces 18, and 4402
                // turns style types 2 and 4 into 16 and 17.
                int style = V.ti(tmp.getMsgType(), -1);
                long mid = V.tl(tmp.getMid());
                int itemType = mapStyleToItemType(V.ti(tmp.getStyle(), -1));
                if (style == 4401) {
                    itemType = 15;
                } else if (style == 4404) {
                    itemType = 18;
                } else if (style == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }
                // A row is built only when itemType is not negative and msgType is one of the
                // supported values. Example: msgType 2001 with style 105 becomes row type 6.
                if (itemType >= 0 && isSupportedMsgType(style)) {
                    Date curDate = tmp.getCreateDate();
                    if (style == 4401) {
                        MsgAssistantTask task = GsonUtil.convertJsonToObj(tmp.getData(), MsgAssistantTask.class);
                        if (task == null) {
                            continue;
                        }
                        taskItem = new MsgParentTaskItem(itemType, mid, task, curDate);
                        item = taskItem;
                        taskItem.logTrackInfoV2 = tmp.getLogTrackInfo();

                    } else if (style == 4404) {
                        MsgAssistantEvaluation evaluation = GsonUtil.convertJsonToObj(tmp.getData(), MsgAssistantEvaluation.class);
                        if (evaluation == null) {
                            continue;
                        }
                        evItem = new EvaluationItem(itemType, mid, evaluation, curDate);
                        item = evItem;
                        evItem.logTrackInfoV2 = tmp.getLogTrackInfo();
                    } else {
                        MsgData data = GsonUtil.convertJsonToObj(tmp.getData(), MsgData.class);
                        if (data != null) {
                            // A type-8 message without a B2 file is skipped entirely, with no row
                            // and no time header.
                            if (itemType == 8 && TextUtils.isEmpty(data.getFileForB2())) {
                                continue;
                            }
                            scItem = new ScriptionItem(itemType, mid, data, style, V.ti(tmp.getLocal()), curDate);
                            item = scItem;
                            scItem.logTrackInfoV2 = tmp.getLogTrackInfo();
                            if (itemType == 16 || itemType == 17) {
                                scItem.addAvatar(myAvatarUrl);
                            } else {
                                scItem.addAvatar(avatarUrl);
                            }

                        } else {
                            continue;
                        }
                    }

                    // lastDate starts null in each call, so the first appended message always gets
                    // a time header (11, TimeItem, 13), whatever the date of the last row already
                    // shown. Later messages get a header only after a gap of more than five
                    // minutes, and a single type-14 row otherwise.
                    if (lastDate == null || needTimeItem(lastDate, curDate)) {
                        curItems.add(new BaseItem(11));
                        curItems.add(new TimeItem(1, curDate, this));
                        curItems.add(new BaseItem(13));
                    } else {
                        curItems.add(new BaseItem(14));
                    }
                    curItems.add(item);
                    if (curDate != null) {
                        lastDate = curDate;
                    }

                    // Type 10 follows the final message only when no further page is expected;
                    // otherwise the load-more row of type 0 is added after the loop.
                    if (i == curMsgList.size() - 1 && !more) {
                        curItems.add(new BaseItem(10));
                    }
                }
            }
            if (more) {
                curItems.add(new BaseItem(0));
            }
        }

        // If nothing was built, a lone type-10 row is added so the list still shows an end.
        if (curItems.isEmpty()) {
            curItems.add(new BaseItem(10));
        }
        // mItems is appended in place so the adapter, which holds the same list, sees the change.
        mItems.addAll(curItems);
        refreshAdapter();
    }

    private List<UserMsg> cachedMsgs;

    /**
     * Drops null messages, messages without a msgType, and messages without a style unless the
     * msgType is 4401 or 4404, then keeps only supported msgTypes. A null input returns null;
     * otherwise a new list is returned and the input is left unchanged.
     */
    private List<UserMsg> filterValidMsgs(List<UserMsg> msgList) {
        if (msgList == null) {
            return null;
        }
        List<UserMsg> filteredList = new ArrayList<>();
        for (UserMsg msg : msgList) {
            if (msg == null || msg.getMsgType() == null || (!isAssistantType(msg.getMsgType()) && msg.getStyle() == null)) {
                continue;
            }
            if (isSupportedMsgType(msg.getMsgType())) {
                filteredList.add(msg);
            }
        }
        return filteredList;
    }

    /**
     * Rebuilds the whole row list from msgList. Rows already in mItems are reused when both row
     * type and mid match. Each matched row is removed from mItems at once so it cannot match
     * twice. mItems is then cleared and refilled, and the empty view is toggled.
     */
    private void rebuildMsgItems(List<UserMsg> msgList) {
        List<BaseItem> curUserMsgList = new ArrayList<>();
        Date lastDate = null;
        boolean more = false;
        List<UserMsg> filteredMsgList = filterValidMsgs(msgList);
        if (filteredMsgList != null) {
            if (filteredMsgList.size() >= 20) {
                more = true;
            }
            for (int i = 0; i < filteredMsgList.size(); i++) {
                UserMsg tmp = filteredMsgList.get(i);
                if (tmp == null || TextUtils.isEmpty(tmp.getData())) {
                    continue;
                }
                ScriptionItem scItem = null;
                MsgParentTaskItem taskItem = null;
                EvaluationItem evItem = null;
                BaseItem item = null;
                int style = V.ti(tmp.getMsgType(), -1);
                long mid = V.tl(tmp.getMid());
                // startId becomes the mid of the last filtered message, which is the oldest after
                // the newest-first sort. This happens even if that message is skipped below.
                if (i == filteredMsgList.size() - 1) {
                    startId = mid;
                }
                int itemType = mapStyleToItemType(V.ti(tmp.getStyle(), -1));
                if (style == 4401) {
                    itemType = 15;
                } else if (style == 4404) {
                    itemType = 18;
                } else if (style == 4402) {
                    if (itemType == 2) {
                        itemType = 16;
                    }
                    if (itemType == 4) {
                        itemType = 17;
                    }
                }
                if (itemType >= 0 && isSupportedMsgType(style)) {
                    Date curDate = tmp.getCreateDate();
                    if (style == 4401) {
                        MsgAssistantTask task = GsonUtil.convertJsonToObj(tmp.getData(), MsgAssistantTask.class);
                        if (task == null) {
                            continue;
                        }
                        // 复用已有的同一条消息
                        if (mItems != null) {
                            // The search matches on row type first, so the cast to
                            // MsgParentTaskItem only runs on rows of type 15.
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem != null && curItem.itemType == itemType) {
                                    MsgParentTaskItem oldItem = (MsgParentTaskItem) curItem;
                                    if (oldItem.mid == mid) {
                                        oldItem.update(task, curDate);
                                        mItems.remove(j);
                                        taskItem = oldItem;
                                        break;
                                    }
                                }
                            }
                        }
                        if (taskItem == null) {
                            taskItem = new MsgParentTaskItem(itemType, mid, task, curDate);
                        }
                        item = taskItem;
                        taskItem.logTrackInfoV2 = tmp.getLogTrackInfo();

                    } else if (style == 4404) {
                        MsgAssistantEvaluation evaluation = GsonUtil.convertJsonToObj(tmp.getData(), MsgAssistantEvaluation.class);
                        if (evaluation == null) {
                            continue;
                        }
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem != null && curItem.itemType == itemType) {
                                    EvaluationItem oldItem = (EvaluationItem) curItem;
                                    if (oldItem.mid == mid) {
                                        oldItem.update(evaluation, curDate);
                                        mItems.remove(j);
                                        evItem = oldItem;
                                        break;
                                    }
                                }
                            }
                        }
                        if (evItem == null) {
                            evItem = new EvaluationItem(itemType, mid, evaluation, curDate);
                        }
                        item = evItem;
                        evItem.logTrackInfoV2 = tmp.getLogTrackInfo();
                    } else {
                        MsgData data = GsonUtil.convertJsonToObj(tmp.getData(), MsgData.class);
                        if (data != null) {
                            if (itemType == 8 && TextUtils.isEmpty(data.getFileForB2())) {
                                continue;
                            }
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem curItem = mItems.get(j);
                                    // Matching on row type first keeps the cast to ScriptionItem
                                    // on rows of the same message type. A reused row keeps the
                                    // avatar it already had.
                                    if (curItem != null && curItem.itemType == itemType) {
                                        ScriptionItem oldItem = (ScriptionItem) curItem;
                                        if (oldItem.mid == mid) {
                                            oldItem.update(data, curDate);
                                            mItems.remove(j);
                                            scItem = oldItem;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (scItem == null) {
                                scItem = new ScriptionItem(itemType, mid, data, style, V.ti(tmp.getLocal()), curDate);
                                if (itemType == 16 || itemType == 17) {
                                    scItem.addAvatar(myAvatarUrl);
                                } else {
                                    scItem.addAvatar(avatarUrl);
                                }
                            }
                            item = scItem;
                            scItem.logTrackInfoV2 = tmp.getLogTrackInfo();
                        } else {
                            continue;
                        }
                    }

                    // lastDate starts null, so the first row always gets a time header. Undated
                    // messages never get one after that and do not move lastDate.
                    if (needTimeItem(lastDate, curDate)) {
                        curUserMsgList.add(new BaseItem(11));
                        curUserMsgList.add(new TimeItem(1, curDate, this));
                        curUserMsgList.add(new BaseItem(13));
                    } else {
                        curUserMsgList.add(new BaseItem(14));
                    }
                    curUserMsgList.add(item);
                    if (curDate != null) {
                        lastDate = curDate;
                    }

                    // Type 10 follows the final message only when fewer than 20 messages passed
                    // the filter.
                    if (i == filteredMsgList.size() - 1 && !more) {
                        curUserMsgList.add(new BaseItem(10));
                    }

                }
            }
            if (more) {
                curUserMsgList.add(new BaseItem(0));
            }
        }

        // mItems is assigned only when it does not exist yet. Otherwise it is cleared and refilled
        // in place, so an adapter built over it keeps seeing the same list.
        if (mItems == null) {
            mItems = curUserMsgList;
        } else {
            mItems.clear();
            mItems.addAll(curUserMsgList);

        }
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        refreshAdapter();
    }

    /**
     * Returns true when there is no previous date, false when the current date is missing, and
     * otherwise whether the absolute gap is over 5*60*1000 = 300000 ms. Example: 10:00:00 then
     * 10:04:59 is 299000 ms, so no header; 10:00:00 then 10:06:00 is 360000 ms, so a header.
     */
    private boolean needTimeItem(Date lastDate, Date curDate) {
        if (lastDate == null) {
            return true;
        }
        if (curDate == null) {
            return false;
        }
        long cur = curDate.getTime();
        long last = lastDate.getTime();
        long dif = cur - last;
        dif = Math.abs(dif);
        // The absolute value makes the rule work for lists in either date order.
        return dif > 5 * 60 * 1000;
    }

    /**
     * fileData is built from gsonData when missing and stored back, as in playAudioItem. If it
     * still cannot be built, nothing plays. Passing this as the custom-intent callback lets
     * putCustomExtras add from_im to the player intent.
     */
    public void playVideo(FileItem item) {
        if (item.fileData == null) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
        if (item.fileData == null) {
            return;
        }

        PlayVideoUtils.playVideo(this, 0L, 0L, item.local, item.fileData, false, false, false, this);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    @Override
    public String getPageName() {
        if (type == 2) {
            return "Message_Enterprise";
        } else if(type == 5){
            return "Message_Subscription";
        }
        return null;
    }

    public void addLog(String event, String props, HashMap<String, String> map) {
        // Logs a user-message event under this page's name with id, along with the given props and
        // map.
        AliAnalytics.logUserMsgV3(getPageNameWithId(), event,props,map);
    }

    /**
     * Returns null once onDestroy has released the helper.
     */
    public AudioPlayer getAudioPlayer() {
        if(audioPlayerHelper != null) {
           return audioPlayerHelper.getAudioPlayer();
        }
        return null;
    }

    /**
     * A uid of -1 gives the generic unfollow text. Otherwise the name comes from the first type-19
     * row whose title user has that uid, and the text falls back to the generic one when no row
     * matches.
     */
    private String buildUnfollowTip(long queryUid){
        String result = null;
        if(queryUid == -1L){
            result = getString(R.string.str_community_unfollow_unkown_format);
        }else{
            if(ArrayUtils.isNotEmpty(mItems)){
                for (int i = 0, size = mItems.size();i < size; i++ ){
                    BaseItem searchItem = mItems.get(i);
                    if (searchItem instanceof ScriptionItem) {
                        ScriptionItem scriptItem = (ScriptionItem) searchItem;
                        if (scriptItem.itemType == 19) {
                            MsgTitleInfo titleInfo = scriptItem.titleInfo;
                            if (titleInfo != null) {
                                MsgTitleUser titleUser = titleInfo.getTitleUser();
                                if (titleUser != null) {
                                    long uid = V.tl(titleUser.getUid(), -1L);
                                    if (queryUid == uid) {
                                        result = getString(R.string.str_community_unfollow_format, titleUser.getName());
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }
            if(TextUtils.isEmpty(result)){
                result = getString(R.string.str_community_unfollow_unkown_format);
            }
        }
        return result;
    }

    /**
     * The manager's list is sorted newest first and copied into a new ArrayList. Clearing
     * cachedMsgs in replaceMsgItems then clears only this copy. A null or empty result yields an
     * empty list, never null.
     */
    private List<UserMsg> loadLocalMsgs() {
        List<UserMsg> localMsgList = BTEngine.singleton().getMsgMgr().getUserMsgList(id, type);
        sortMsgs(localMsgList);
        ArrayList<UserMsg> curList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(localMsgList)) {
            curList.addAll(localMsgList);
        }
        return curList;
    }

    /**
     * Messages of these two types do not need a style to pass filterValidMsgs, since their row
     * type is forced to 15 or 18.
     */
    private boolean isAssistantType(int type) {
        return type == 4401
                || type == 4404;
    }


    /**
     * Exactly seven msgType values are accepted; filterValidMsgs and both row builders drop every
     * other value.
     */
    private boolean isSupportedMsgType(int type) {
        switch (type) {
            case 2002:
            case 2001:
            case 5001:
            case 4401:
            case 4402:
            case 4403:
            case 4404:
                return true;
            default:
                return false;
        }
    }

    // 消息样式转换为列表项类型
    private int mapStyleToItemType(int style) {
        // Unknown styles map to -1. The builders then skip the message unless its msgType is 4401
        // or 4404, which set the row type themselves. Example: style 204 becomes row type 19, the
        // row that follow results update.
        int itemType;
        switch (style) {
            case 101:
                itemType = 2;
                break;
            case 102:
                itemType = 3;
                break;
            case 103:
                itemType = 4;
                break;
            case 104:
                itemType = 5;
                break;
            case 105:
                itemType = 6;
                break;
            case 201:
                itemType = 7;
                break;
            case 202:
                itemType = 8;
                break;
            case 203:
                itemType = 9;
                break;
            case 204:
                itemType = 19;
                break;
            default:
                itemType = -1;
                break;
        }
        return itemType;
    }

    private boolean isScriptionItemType(int itemType){
        // These are the row types built as ScriptionItem, including 16 and 17 from msgType 4402.
        // getFirstMsgId and getLastMsgId cast only these rows to ScriptionItem.
        return  itemType == 2
                || itemType == 3
                || itemType == 4
                || itemType == 5
                || itemType == 6
                || itemType == 7
                || itemType == 8
                || itemType == 9
                || itemType == 19
                || itemType == 16
                || itemType == 17;
    }
}
