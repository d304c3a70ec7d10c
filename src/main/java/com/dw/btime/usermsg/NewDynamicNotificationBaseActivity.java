/*
 * Base screen for a list of baby and class dynamic notifications. It reads a group id and group
 * type from the launching intent, then sets up the title bar, a refreshable recycler list, the
 * comment helper and one shared audio player, and routes item taps, keyboard changes and audio
 * controls. Paging goes through the message manager: refresh and load-more store the returned
 * request id in mRequestId, and the "/msg/get" receiver accepts only a reply whose request id,
 * group id and type all match. List building, sharing, detail navigation and view lookup are empty
 * hooks or return null or false in this class. On destroy the newest history id is written back.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddCommentHelperListener;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.RelativeInfo;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.msg.CardSignDataItem;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassRelationShipActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.BabyDynamicHurryItem;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicParentItem;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicTeacherItem;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.usermsg.view.LitCheckItem;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.TimelineEmojiKeyBar;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDynamicNotificationBaseActivity extends
        BTListBaseActivity implements AddCommentHelperListener,
        OnLoadMoreListener, OnScrolledListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener,
        DynamicNotificationAdapter.OnAudioCallback,DynamicCommentLikeItemView.OnThumbClickListener,
        DynamicListBaseItemView.OnAvatarClickListener,
        DynamicListBaseItemView.OnOperListener,
		ActiListItemView.OnCommentClickListener,
		TimelineEmojiKeyBar.OnKeyboardChangeListener{
    public static final int MAX_COMMENT_NUM = 3;
    /**
     * Message id cursor passed to the load-more request. It starts at 0, and this class only reads
     * it.
     */
    protected long mLastId = 0;
    /**
     * Id of the outstanding list request, or 0 when none is pending. While it is non-zero,
     * onBTMore does nothing. The "/msg/get" receiver clears it only for a reply carrying this same
     * id.
     */
    protected long mRequestId = 0;
    public long getBid() {
        return mBid;
    }

    /**
     * mBid and mCid are not assigned in this class. They still feed navigation extras, the refresh
     * flags and the data-ask request.
     */
    protected long mBid;
    protected long mCid;
    protected long mHistoryId;
    /**
     * Persisted through the message manager's updateHistoryId in onDestroy. This class never sets
     * it, so it is written as 0 unless it is assigned elsewhere.
     */
    protected long mNewHistoryId;
    protected int mGroupType;
    protected boolean mDataChanged;
    /**
     * Request id of the pending data-ask request, or 0. It blocks a second request while one is in
     * flight and is cleared by the "/acti/data/ask" receiver.
     */
    protected long hurryUpRequestId = 0;
    /**
     * mGid and mGroupType come from the intent extras "id" and "type", defaulting to 0. Every list
     * request and the clean broadcast are keyed by this pair.
     */
    protected long mGid;
    protected AudioPlayer mAudioPlayer;
    protected AddCommentHelper mAddCommentHelper;
    protected DynamicNotificationAdapter mAdapter;
    protected LinearLayoutManager linearLayoutManager;
    protected TitleBarV1 titleBar;
    private View titleBarBottomLine;
    /**
     * When true, the "action_clear_sel_object" message clears the engine's selected object and
     * resets this flag. When false, that message is ignored.
     */
    protected boolean isJumpToLargeView = false;
    protected int mContentTvSingleHeight;
    protected BaseItem mMoreItem = new BaseItem(0);
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including those inside
        // initTitleBar and initViews.
        setContentView(R.layout.activity_baby_dynamic);
        View vp = findViewById(R.id.baby_dynamic_root);
        // The comment helper is wired to the root view and to this activity as listener before the
        // views exist. Its keyboard callbacks then land in onKeyboardShow and onKeyboardHide.
        mAddCommentHelper = new AddCommentHelper(NewDynamicNotificationBaseActivity.this);
        mAddCommentHelper.setPageName(getPageName());
        mAddCommentHelper.setDynamic(true);
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setUpParent(vp,this);
        Intent intent = getIntent();
        mGid = intent.getLongExtra("id", 0);
        mGroupType = intent.getIntExtra("type", 0);
        initTitleBar();
        initViews();
        initAudioPlayer();
        // Measured height of one text line, fetched from the message manager after the views are
        // built.
        mContentTvSingleHeight = BTEngine.singleton().getMsgMgr().getContentTvSingleHeight(this);
    }

    /**
     * resetHistoryId and resetNewHistoryId do nothing in this class.
     */
    protected void resetHistoryId() {
    }

    protected void resetNewHistoryId() {

    }

    private void initTitleBar() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarBottomLine = titleBar.getBtLine();
        // The title bar's bottom divider starts out hidden.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // Double-tapping the title scrolls the list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        TextView titleTv = titleBar.getTitleView();
        if (null != titleTv) {
            // Long titles are cut in the middle, so both the start and the end of the title stay
            // visible.
            titleTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mRecyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        mRecyclerView.setScrolledListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, the notifyItemChanged calls used for likes, comments and audio
        // rebind rows in place without the default change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The position is checked against mItems before indexing. A click that arrives
                // after the list shrank is dropped instead of throwing.
                if (position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item != null) {
                        handleItemClick(item, position);
                    }
                }
            }
        });
        mRecyclerView.setLoadMoreListener(this);
    }

    private void initAudioPlayer() {
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    /**
     * Broadcasts a clean-up for this group id and type. It is called on every refresh that starts
     * a request.
     */
    protected void sendCleanAction() {
        BTEngine.singleton().getBroadcastMgr().sendCleanBabyDynamicMsg(mGid, mGroupType);
    }

    /**
     * Dispatches a row tap by itemType and collects logTrackInfoV2 from the branch taken, then
     * logs one "Click" event at the end. Branches that return early skip the log: comment rows
     * that open a reply, and class rows with an unknown activity type. A type that matches no
     * branch still logs, with null track info.
     */
    private void handleItemClick(BaseItem item, int position) {
        if (null != item) {
            String trackInfo = null;
            HashMap<String, String> extInfo = null;
            // Type 3 rows are BabyDynamicRelativeItem. They open the relative's info page for this
            // baby, with the row's ownId as "uid".
            if (item.itemType == 3) {
                BabyDynamicRelativeItem litItem = (BabyDynamicRelativeItem) item;
                trackInfo = litItem.logTrackInfoV2;
                Intent intent = new Intent(NewDynamicNotificationBaseActivity.this, RelativeInfo.class);
                intent.putExtra("bid", mBid);
                intent.putExtra("uid", litItem.ownId);
                intent.putExtra("frommsg", true);
                startActivity(intent);
            } else if (BaseItem.isAnyType(item, 1, 6)) {
                BabyDynamicListBaseItem litItem = (BabyDynamicListBaseItem) item;
                trackInfo = litItem.logTrackInfoV2;
                if (item.itemType == 6) {
                    BabyDynamicCommentLikeItem clItem = (BabyDynamicCommentLikeItem) item;
                    if(null != clItem && null != clItem.commentItem){
                        toBabyActivityDetail(litItem.activity, mBid, litItem.actId, clItem.commentItem.cid, clItem.commentItem.owner, clItem.commentItem.ownerName, true);
                        return;
                    }
                }
                toBabyActivityDetail(litItem.activity, mBid, litItem.actId, 0, 0, null, false);
            } else if (item.itemType == 4) {
                ClassDynamicTeacherItem teacherItem = (ClassDynamicTeacherItem) item;
                trackInfo = teacherItem.logTrackInfoV2;
                long uid = BTEngine.singleton().getUserMgr().getUID();
                if(teacherItem.ownId == uid){
                    Intent intent = new Intent();
                    intent.putExtra("lit_class_id",mCid);
                    setResult(RESULT_OK,intent);
                    finish();
                } else if (teacherItem.ownId > 0) {
                    Intent intent = new Intent(this, LitClassRelationShipActivity.class);
                    intent.putExtra("id", teacherItem.ownId);
                    intent.putExtra("lit_class_is_teacher", true);
                    intent.putExtra("lit_class_id",mCid);
                    intent.putExtra("frommsg",true);
                    startActivity(intent);
                }
            } else if (item.itemType == 5) {
                ClassDynamicParentItem parentItem = (ClassDynamicParentItem) item;
                trackInfo = parentItem.logTrackInfoV2;
                if (parentItem.ownId > 0) {
                    Intent intent = new Intent(this, LitClassRelationShipActivity.class);
                    intent.putExtra("id", parentItem.ownId);
                    intent.putExtra("lit_class_is_teacher", false);
                    intent.putExtra("lit_class_id",mCid);
                    intent.putExtra("lit_class_student_id", parentItem.sid);
                    intent.putExtra("frommsg",true);
                    startActivity(intent);
                }
            } else if (isClassDynamicItem(item)) {
                ClassDynamicListBaseItem litItem = (ClassDynamicListBaseItem) item;
                trackInfo = litItem.logTrackInfoV2;
                // An unknown class activity type is ignored entirely, and no click is logged.
                if (LitActivityItem.isUnKnowLitAct(litItem.actType)) {
                    return;
                }
                if (item.itemType == 7) {
                    ClassDynamicCommentLikeItem clItem = (ClassDynamicCommentLikeItem) item;
                    if(null != clItem && null != clItem.commentItem){
                        toClassActivityDetail(litItem.activity, mCid, litItem.actId, clItem.commentItem.cid, clItem.commentItem.owner, clItem.commentItem.ownerName, true);
                        return;
                    }
                }
                toClassActivityDetail(litItem.activity, mCid, litItem.actId, 0, 0, null, false);
            } else if(isHomeworkSubmitItem(item)){
                ClassDynamicHomeworkSubmitItem hw = (ClassDynamicHomeworkSubmitItem) item;
                trackInfo = hw.logTrackInfoV2;
                toHomeworDetail(hw.activity,hw.homeworkData);
            } else if(item.itemType == 17){
                // A data-ask request is sent only when none is pending and the cache for mBid
                // reports expired. Repeated taps therefore don't stack requests.
                if(hurryUpRequestId == 0 && ApiCacheConfig.isDataAskExpired(mBid)){
                    hurryUpRequestId = BTEngine.singleton().getBabyMgr().requestDataAsk(mBid);
                }
                BabyDynamicHurryItem hurryItem = (BabyDynamicHurryItem) item;
                // A non-empty url takes precedence, and the share text is sent to WeChat only when
                // the url is empty. The click is logged with fixed extras in either case, even if
                // both are empty.
                if(!TextUtils.isEmpty(hurryItem.url)){
                    onQbb6Click(hurryItem.url);
                }else if(!TextUtils.isEmpty(hurryItem.shareContent)){
                    TimelineShareHelper.sendMessageToWX("",hurryItem.shareContent,this);
                }
                trackInfo = hurryItem.logTrackInfoV2;
                extInfo = new HashMap<>();
                extInfo.put("itemType", "Button");
                extInfo.put("itemId", "Urge");
            }
            addLog("Click",trackInfo,extInfo);
        }
    }
    private boolean isHomeworkSubmitItem(BaseItem item){
        return item.itemType == 12 || item.itemType == 13;
    }
    private boolean isClassDynamicItem(BaseItem item){
        return item.itemType == 2
                || item.itemType == 7
                || item.itemType == 8
                || item.itemType == 9;
    }

    /**
     * Builds the extra log map, with the activity id converted to a string, for example 123
     * becomes "123".
     */
    protected HashMap<String, String> makeExtInfo(long actId) {
        HashMap<String, String> extInfo = new HashMap<String, String>();
        extInfo.put("ActivityId", String.valueOf(actId));
        return extInfo;
    }

    /**
     * Must run after mAdapter is assigned, or nothing gets wired. It routes the adapter's avatar,
     * comment, operation, thumbnail and audio callbacks to this activity.
     */
    protected void adapterSetListener() {
        if (null != mAdapter) {
            mAdapter.setPageNameWithId(getPageNameWithId());
            mAdapter.setOnAvatarClickListener(this);
            mAdapter.setOnCommentClickListener(this);
            mAdapter.setOnOperListener(this);
            mAdapter.setOnThumbClickListener(this);
            mAdapter.setOnAudioCallback(this);
        }
    }

    protected void notifyItemChange(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    protected void updateList(boolean needSort){

    }

    protected boolean removeDynamicItemByActId(long actId) {
        return false;
    }

    /**
     * Starts a page request only when mState is 0. The state change comes first, so a second call
     * sees a non-zero state and returns.
     */
    private void loadMoreMsg(long lastId){
        if(mState == 0){
            setState(3, false, false, true);
            // The first false marks this as a load-more request rather than a refresh, matching
            // the "baby_msg_is_refresh" flag read in the "/msg/get" receiver.
            mRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(mGid, mGroupType, lastId, false, false);
        }
    }

    @Override
    public void onBTMore() {
        // Two guards apply: mRequestId here, and mState inside loadMoreMsg. Both must be clear for
        // a request to go out.
        if (mRequestId == 0) {
            loadMoreMsg(mLastId);
        }
    }

    @Override
    public void onUpMore() {

    }

    protected void share(long actId){

    }

    @Override
    public void onShare(long actId, long id) {
        share(actId);
    }

    @Override
    public void showCommentBar(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            mAddCommentHelper.showSoftKeyBoard();
            mAddCommentHelper.showCommentBarRestoreComment(actId);
        }
    }

    /**
     * Returns true when every non-null item has itemType 10. This includes an empty or null list
     * and a list that holds only nulls.
     */
    protected boolean isOnlyHistory() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if(item == null){
                    continue;
                }
                if (item.itemType != 10) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks only the final item, so a divider of that type earlier in the list doesn't count.
     */
    protected boolean isLastDivItem(List<BaseItem> items, int divType){
        if(items != null && !items.isEmpty() ){
            BaseItem lastItem = items.get(items.size() - 1);
            if(lastItem != null){
                if(lastItem.itemType == divType){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The empty view is always shown. Its second flag is true only when the network is
     * unavailable.
     */
    protected void displayEmpty(){
        if(BTNetWorkUtils.networkIsAvailable(this)){
            setEmptyVisible(true, false, null);
        }else{
            setEmptyVisible(true, true, null);
        }
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        if (mAddCommentHelper == null) {
            return;
        }
        // Finds the row being replied to. If it is off screen or not found, dy stays 0 and no
        // scroll happens.
        View dynamicView = getDynamicView(mAddCommentHelper.getReplyActId());
        int dy = 0;
        if (dynamicView != null) {
            // scroll so that the bottom of the replied item sits right above the comment bar
            int[] location = new int[2];
            dynamicView.getLocationOnScreen(location);
            // Example: a row at screen y 900 and 300 tall, a 60 px status bar, an 800 px keyboard
            // and a 100 px comment bar give 900+300-60-800+100 = 440. The list scrolls up 440 px.
            dy = location[1] + dynamicView.getMeasuredHeight() - BTScreenUtils.getStatusBarHeight(this) - keyboardHeight
                    + mAddCommentHelper.getCommentBarHeight();
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        // The scroll is posted to the list rather than run directly. See scrollRecyclerBy.
        scrollRecyclerBy(0, dy);
    }

    @Override
    public void onKeyboardHide() {

    }

    protected void notifyItemLikeOrComment(int position){
        // Uses a payload change so the adapter can update only the like and comment parts of the
        // row. Negative positions are ignored.
        if(mAdapter!=null && position > -1){
            mAdapter.notifyItemChanged(position,DynamicNotificationAdapter.likeOrCommentPayload);
        }
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible(){

    }

    @Override
    public void setMainBottomBarVisible(boolean isVisible){

    }

    @Override
    public void onCommentActivityCommentEtTouch() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard on every return to this page.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.hideSoftKeyBoard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the audio without releasing the player, so it can be reused after resume.
        stopPlayAudio(false);
        VideoConfig.autoSync = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Clears the adapter reference. onDestroy then shuts down the comment helper, saves
            // the history id and releases the player.
            mAdapter = null;
        }
        if(mAddCommentHelper != null){
            mAddCommentHelper.onDestroy();
        }
        BTEngine.singleton().getMsgMgr().updateHistoryId(mGroupType, mGid, mNewHistoryId);
        // Release is passed as true here, unlike in onPause.
        stopPlayAudio(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On a progress message, msg.obj is read as a Long activity id. Every row of type 1, 2 or
        // 9 whose actId equals it gets its seek cache reset to 0; the loop doesn't stop at the
        // first match.
        registerMessageReceiver(
                "key_audio_play_progress",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (null != msg) {
                            long timeLineId = (Long) msg.obj;
                            if (mItems != null && !mItems.isEmpty()) {
                                for (int i = 0; i < mItems.size(); i++) {
                                    BaseItem item = mItems.get(i);
                                    if (item != null) {
                                        if (item.itemType == 1){
                                            BabyDynamicListBaseItem item1 = (BabyDynamicListBaseItem) item;
                                            if (item1.actId == timeLineId) {
                                                if (mAudioPlayer != null) {
                                                    mAudioPlayer.updateSeekCache(0, timeLineId);
                                                }
                                            }
                                        }else if (item.itemType == 2){
                                            ClassDynamicListBaseItem item1 = (ClassDynamicListBaseItem) item;
                                            if (item1.actId == timeLineId) {
                                                if (mAudioPlayer != null) {
                                                    mAudioPlayer.updateSeekCache(0, timeLineId);
                                                }
                                            }
                                        }else if (item.itemType == 9){
                                            ClassDynamicPraiseReceiveItem item1 = (ClassDynamicPraiseReceiveItem) item;
                                            if (item1.actId == timeLineId) {
                                                if (mAudioPlayer != null) {
                                                    mAudioPlayer.updateSeekCache(0, timeLineId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

        // Handles list replies. A reply is accepted only if its request id equals the non-zero
        // mRequestId and its id and type match this page's group. Replies meant for other pages or
        // for stale requests are ignored.
        registerMessageReceiver("/msg/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        int requestId = data.getInt("requestId", 0);
                        long gid = data.getLong("id", 0);
                        int type = data.getInt("type", 0);
                        if (requestId == mRequestId && mRequestId != 0 && mGid == gid && type == mGroupType) {
                            // The request id and state are cleared before the result is processed,
                            // so the next refresh or load-more can start.
                            mRequestId = 0;
                            setState(0, false, false, true);
                            // Group type 6 clears the class refresh flag for mCid. Every other
                            // type clears the baby refresh flag for mBid.
                            if(mGroupType == 6){
                                BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(mCid,false);
                            }else{
                                BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(mBid,false);
                            }
                            boolean loadMore = !data.getBoolean("baby_msg_is_refresh", false);
                            UserMsgListRes res = (UserMsgListRes) msg.obj;
                            List<UserMsg> list = null;
                            boolean hasNext = false;
                            if(res != null){
                                list = res.getMsgList();
                                // hasNext is true only for a load-more reply with at least one
                                // message. An empty or null page therefore ends paging.
                                if(loadMore && list != null && list.size() >= 1){
                                    hasNext = true;
                                }
                            }
                            if(loadMore){
                                // Load-more replies pass their raw messages to onMoreMsg. Refresh
                                // replies ignore the payload and call updateList(true).
                                onMoreMsg(list, hasNext);
                            }else{
                                updateList(true);
                            }
                        }
                    }
                });
        registerMessageReceiver("action_clear_sel_object", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isJumpToLargeView) {
                    isJumpToLargeView = false;
                    BTEngine.singleton().getConfig().setSelObject(null);
                }
            }
        });
        registerMessageReceiver("/acti/data/ask", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if(data != null){
                    requestId = data.getInt("requestId", 0);
                }
                // Only the matching reply frees hurryUpRequestId, which lets the next tap on a
                // type 17 row send a new data-ask request.
                if(requestId != 0 && requestId == hurryUpRequestId){
                    hurryUpRequestId = 0;
                }
            }
        });
    }

    protected void onMoreMsg(List<UserMsg> list, boolean hasNext){

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A refresh starts only when mState is 0. It asks for the newest page, with 0 as the last
        // id and the refresh flag true, then broadcasts the clean action.
        if (mState == 0) {
            mRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(mGid, mGroupType, 0, true, false);
            setState(2, true, false, true);
            sendCleanAction();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped before the comment helper sees it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }

        // After a baby has been chosen for sharing, this opens the share recorder with that bid.
        // The activity is looked up by the helper's current reply id, through the class or baby
        // getter depending on isLitClass, and the screen expects a result back.
        if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            long bid = 0;
            if(data != null){
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class",isLitClass());
            intent.putExtra("timeline_share_type", 0);
            long actId = 0;
            if(mAddCommentHelper != null){
                actId = mAddCommentHelper.getReplyActId();
            }
            if(isLitClass()){
                Activity act = getLitClassDynamicActivity(actId);
                // In this class both getters return null, so "activity_content" is only added when
                // a getter returns an activity.
                if (act != null) {
                    intent.putExtra("activity_content", act);
                }
            }else{
                com.dw.btime.dto.activity.Activity act = getBabyDynamicActivity(actId);
                if (act != null) {
                    intent.putExtra("activity_content", act);
                }
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    protected com.dw.btime.dto.activity.Activity getBabyDynamicActivity(long actId){
        return null;
    }

    protected Activity getLitClassDynamicActivity(long actId){
        return null;
    }

    @Override
    public void onStateChanged(int state, boolean fromUser) {
        // The player's tag is the DynamicAudioHolder set in startPlayAudio. Only changes that come
        // from the user update the row.
        DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
        if (null != holder) {
            if (fromUser) {
                updateAudioState(holder, state);
                // When the state becomes 0, the saved position is reset and the row's progress is
                // set to 0.
                if (state == 0) {
                    holder.position = 0;
                    changeAudioProgress(0, holder.audioId, holder.index);
                }
            }
        }
    }

    protected void changeAudioProgress(int progress, long audioId, int index) {
    }

    @Override
    public void onPosition(int position) {
        // Stores the playback position in the current holder. If the row's audio view is found, it
        // also caches positions above 0 and pushes percentage progress.
        DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
        if (null != holder) {
            holder.position = position;
            ActivityAudioZone audioView = getAudioPlayerView(holder);
            if (audioView != null) {
                if (position > 0 && null != mAudioPlayer) {
                    mAudioPlayer.updateSeekCache(position, holder.audioId);
                }
                int duration = audioView.getDuration();
                if (duration > 0) {
                    // Integer percentage of the clip's duration. For example, position 30000 with
                    // duration 120000 gives 25. A result of 0 isn't pushed, and a duration of 0 or
                    // less skips the division.
                    int progress = position * 100 / duration;
                    if (progress > 0) {
                        changeAudioProgress(progress, holder.audioId, holder.index);
                    }
                }
            }
        }
    }

    protected ActivityAudioZone getAudioPlayerView(DynamicAudioHolder holder) {
        return null;
    }

    @Override
    public void onAudioCallback(long id, ActivityAudioZone azv, int index) {
        DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
        if (null != holder && holder.audioId == id && holder.index == index) {
            azv.stateChanged(mAudioPlayer.getPlayState());
            if (mAudioPlayer.getPlayState() == 2) {
                azv.setPosition(holder.position);
            }
        } else {
            azv.stateChanged(0);
        }
    }

    protected void stopPlayAudio(boolean release) {
        if (null != mAudioPlayer) {
            mAudioPlayer.stopPlay(release);
        }
    }

    /**
     * Tapping the clip that is already loaded toggles it: playing pauses, paused resumes. Any
     * other clip, or the same clip in another state, stops and releases the current player before
     * a new clip starts.
     */
    protected void startPlayAudio(long id, String url, String path, int index) {
        String localPath = path;
        DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            if (holder.audioId == id && holder.index == index) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            stopPlayAudio(true);
        }

        // A null url returns after the old clip has been stopped, so nothing new plays.
        if (url==null) {
            return;
        }
        // A fresh holder identifies the clip by audio id and list index. The same audio at two
        // indexes is treated as two separate clips.
        holder = new DynamicAudioHolder();
        holder.audioId = id;
        holder.index = index;
        mAudioPlayer.startPlay(url, localPath, holder);
    }

    /**
     * Player tag for the clip being played. position is the last reported playback position, and
     * index is the row index used to tell apart repeated audio ids.
     */
    public static class DynamicAudioHolder extends AudioHolder {
        int position;
        public int index;
    }

    private void updateAudioState(DynamicAudioHolder holder, int state){
        ActivityAudioZone audioView = getAudioPlayerView(holder);
        if(audioView != null){
            audioView.stateChanged(state);
        }
    }

    protected void updateItemProgress(long audioId, int progress, int index) {

    }

    /**
     * The smooth scroll is posted so that it runs on the list's message queue after the current
     * frame's work, for example after the comment bar was just made visible.
     */
    private void scrollRecyclerBy(final int dx, final int dy) {
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollBy(dx, dy);
                }
            });
        }
    }

    protected void checkBottomDiv(List<BaseItem> sortItems){
    }

    protected View getDynamicView(long actId) {
        return null;
    }

    protected void toBabyActivityDetail(com.dw.btime.dto.activity.Activity act, long bid, long actId, long commentId, long fromId, String comment, boolean doReply){
    }

    protected void toClassActivityDetail(Activity act, long cid, long actId, long commentId, long fromId, String comment, boolean doReply){
    }

    protected void toHomeworDetail(Activity act,HomeWorkSubmitData data){
    }

    @Override
    public boolean onLongClickLike(long actId, boolean like, String likeType) {
        // Returns false only when one of the needed objects is missing. Otherwise it records the
        // reply target and returns true, even when no operation bar is shown.
        if(mItems == null || mRecyclerView == null || mAddCommentHelper == null || linearLayoutManager == null){
            return false;
        }
        mAddCommentHelper.setReplyActId(actId);
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                if (item.itemType == 1 && item instanceof BabyDynamicListBaseItem){
                    BabyDynamicListBaseItem litItem = (BabyDynamicListBaseItem) item;
                    if (litItem.actId == actId) {
                        // findViewByPosition returns null for a row that isn't laid out on screen.
                        // In that case, or if the view is another type, no bar is shown, but the
                        // loop still stops at the first type 1 match.
                        View v = linearLayoutManager.findViewByPosition(i);
                        if(v instanceof BabyDynamicNewActivityItemView) {
                            BabyDynamicNewActivityItemView babyItemView = (BabyDynamicNewActivityItemView) v;
                            int[] loc = babyItemView.getPraiseLocation();
                            if (null != loc) {
                                com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                                mAddCommentHelper.updateBabyActivity(act);
                                // The operation bar is anchored 8 dp above the praise button's
                                // screen location, and the helper is first given the activity
                                // found for mBid and this activity id.
                                mAddCommentHelper.showBabyDynamicOperBar(mBid,actId,loc[0], loc[1] - BTScreenUtils.dp2px(this, 8.0f));
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Four quick-like "View" events are logged every time the guards pass, whether or not the
        // bar appeared.
        logQuickLikeViews();
        return true;
    }

    @Override
    public void onScrolled(int newState,int dx,int dy) {

    }

    @Override
    public void onLike(long actId, boolean like, String likeType) {

    }

    @Override
    public void onDetail(long actId) {

    }

    @Override
    public boolean isLiking() {
        return false;
    }

    @Override
    public void onCommentClick(long actId, long commentId, boolean isBaby) {

    }

    @Override
    public void onAudioPlay(long audioId, String path, String localPath, int index) {
        startPlayAudio(audioId, path, localPath, index);
    }

    @Override
    public void onSeekTo(int progress, long id, int index) {
        if (mAudioPlayer != null) {
            DynamicAudioHolder holder = (DynamicAudioHolder) mAudioPlayer.getTag();
            // The player seeks only when the holder matches this audio id and index. The row's
            // progress hook runs in every case once the player exists.
            if (null != holder && holder.audioId == id && holder.index == index) {
                mAudioPlayer.updateSeekCache(progress, holder.audioId);
                mAudioPlayer.seekTo(progress);
            }
            updateItemProgress(id,progress,index);
        }
    }

    @Override
    public void onAvatarClick(long fid, boolean baby, long id) {

    }

    protected boolean isLitClass(){
        return false;
    }

    @Override
    public void onSingleClick(int type, long id, int index) {

    }
    @Override
    public void onError(int error) {

    }

    @Override
    public void addComment(long id, long replyCid, String comment) {

    }

    @Override
    public void addQuickLike(int type) {

    }

    @Override
    public void editActivity(long id) {

    }

    @Override
    public void onLongCommentClick(long actId, long cid) {

    }

    @Override
    public void onIdea() {

    }

    @Override
    public void onThumbClick(long nid) {
        showSignDataLargeView(nid);
    }

    @Override
    public void onThumbClick(long nid, int index) {

    }

    /**
     * Returns the first LitCheckItem with this nid, or null when there is none or the list is
     * empty.
     */
    private LitCheckItem findLitCheckItem(long nid){
        LitCheckItem litItem = null;
        if(mItems !=null && !mItems.isEmpty()){
            for(BaseItem item : mItems){
                if(item instanceof LitCheckItem){
                    LitCheckItem checkItem = (LitCheckItem)item;
                    if(checkItem.nid == nid){
                        litItem = checkItem;
                        break;
                    }
                }
            }
        }
        return litItem;
    }

    private void showSignDataLargeView(long nid) {
        LitCheckItem litItem = findLitCheckItem(nid);
        // Nothing opens when the item or its sign-data list is missing, or when filtering leaves
        // no entries.
        if(!(litItem == null || litItem.cardSignDataItemList == null)){
            List<CardSignDataItem> filterDatas = MsgUtils.filterSignDataItem(litItem.cardSignDataItemList);
            if(filterDatas.isEmpty()){
                return;
            }
            ArrayList<LargeViewParam> params = new ArrayList<>(filterDatas.size());
            LargeViewParams largeViewParams = new LargeViewParams(params);
            for(CardSignDataItem baseSignData : filterDatas){
                // Null entries are skipped, so the viewer can get fewer pages than the filtered
                // list has entries.
                if(baseSignData == null){
                    continue;
                }
                LargeViewParam param = new LargeViewParam();
                param.gsonData = baseSignData.getData();
                largeViewParams.add(param);
            }

            Intent intent = new Intent(NewDynamicNotificationBaseActivity.this, BaseLargeViewActivity.class);
            intent.putExtra("extra_large_view_params", largeViewParams);
            intent.putExtra("can_save", true);
            // The viewer always opens on the first page, with saving allowed.
            intent.putExtra("position", 0);
            startActivity(intent);
        }
    }

    /**
     * Logs one "View" event per quick-like type, in a fixed order and without track info.
     */
    private void logQuickLikeViews(){
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Embarrass");
        addLog("View", null, extMap);

        HashMap<String, String> extMap2 = new HashMap<>();
        extMap2.put("Type", "QuickLike_Risus");
        addLog("View", null, extMap2);

        HashMap<String, String> extMap3 = new HashMap<>();
        extMap3.put("Type", "QuickLike_Cute");
        addLog("View", null, extMap3);

        HashMap<String, String> extMap4 = new HashMap<>();
        extMap4.put("Type", "QuickLike_Love");
        addLog("View", null, extMap4);
    }

    /**
     * Logs a quick-like click, with the type string mapped from likeType by MsgUtils.
     */
    protected void addLogQuickLike(int likeType)
    {
        HashMap<String, String> extMap = new HashMap<String, String>();
        extMap.put("Type", MsgUtils.getIAliAnalyticStrByType(likeType));
        AliAnalytics.logUserMsgV3(getPageNameWithId(), "Click", null, extMap);
    }
    /**
     * Each event is tagged with getPageNameWithId, so page and id go with every event from this
     * screen.
     */
    protected void addLog(final String event, final String trackInfo, final HashMap<String, String> extMap)
    {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), event, trackInfo, extMap);
    }
}
