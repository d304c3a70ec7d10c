/*
 * Shows baby activity items (itemType 1, ActiListItem) and class activity items (itemType 5,
 * LitActivityItem) in one RecyclerView, and keeps mItems, the adapter and the bound holders in
 * step. Comments and quick likes are added to mItems at once by addComment and addQuickLike. They
 * are then reconciled when the matching BTMessageLooper messages arrive, and each change is
 * redrawn with a partial notify through refreshItemCommentLike. mergeBabyDays and mergeLitDays
 * give every item a day count and a date label, and a local broadcast reruns them when
 * canSwitchTimeFormat allows it. Scroll callbacks drive the title date, the title-bar alpha and
 * the camera icon size, and one AudioPlayer reports play state and progress back to the audio zone
 * of the matching row.
 */
package com.dw.btime.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddCommentHelperListener;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.life.MainTabBaseListFragment;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.timeline.ActiListItemViewHolder;
import com.dw.btime.fragment.timeline.ActiLocalItemViewHolder;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.QuickLikeItem;
import com.dw.btime.view.TimelineEmojiKeyBar;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.videoauto.VideoMonitor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ActiListFragment extends MainTabBaseListFragment implements AddCommentHelperListener
        , OnScrolledListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener
        , PlayVideoUtils.OnPlayVideoCustomIntent, TimelineEmojiKeyBar.OnKeyboardChangeListener {
    /**
     * Fractions of screen height that fitTitleWhenScroll uses as the line an item's top must cross
     * to supply the title date. The smaller fraction applies when height divided by width, in
     * integer division, is at least 2.
     */
    protected static final float POSITION_TO_CHANGE_DATE = 0.33333334f;
    protected static final float POSITION_TO_CHANGE_DATE_LONG = 0.25f;
    /**
     * Local receiver for "action_is_act_time_change". It is only non-null while registered, and
     * registration happens only when canSwitchTimeFormat returns true.
     */
    private TimeChangeReceiver timeChangeReceiver;

    /**
     * Page type ids returned by getPageType. canAutoPlay accepts a subset of them, and
     * findAudioZoneView checks for PAGE_TIMELINE_LOCAL to decide which holder class carries the
     * audio zone.
     */
    public final static int PAGE_TIMELINE = 0;
    public final static int PAGE_TIMELINE_CELL = 1;
    public final static int PAGE_UPLOAD = 2;
    public final static int PAGE_TIMELINE_LOCAL = 3;
    public final static int PAGE_TIMELINE_SEARCH = 4;
    public final static int PAGE_TIMELINE_LOCAL_FD = 5;
    public final static int PAGE_TIMELINE_CALENDER_SEARCH_RESULT_LIST = 6;
    public final static int PAGE_TIMELINE_TAG_LIST = 7;
    public final static int PAGE_TIMELINE_WORKS_LIST = 8;
    public final static int PAGE_LIT_ZONE = 9;
    public final static int PAGE_TIMELINE_MONTH = 10;
    protected int mActiLeftMargin;
    protected int mActiRightMargin;
    protected TitleBarV1 mTitleBar;
    public RecyclerListView mRecyclerListView;
    protected ImageView mTitleBarBg;
    public AddCommentHelper mAddCommentHelper;
    public long mCurCid;
    public long mCurBid;
    public TimelineAdapter mAdapter;
    protected int mActiPhotoSpace;
    /**
     * Shrunken size of the camera icon relative to its intrinsic size, used by updateCameraIv. A
     * 100 px drawable shows at 79 px until the alpha argument passes 127, then grows back toward
     * 100 px.
     */
    protected static final float SCALE = 0.793f;
    protected ImageView mCameraIv;
    protected ImageView mCameraBg;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected BaseItem mMoreItem = new BaseItem(3);
    /**
     * Set by TimeChangeReceiver when labels were recomputed while the fragment was hidden. Cleared
     * whenever this class notifies the adapter, either for a comment or like row or for the
     * time-bar range.
     */
    public boolean mDataChanged = false;
    protected BabyData mCurrentBaby = null;
    /**
     * Reference date for mergeBabyDays, getBabyAgeLabel and the anniversary checks in
     * getSpecialDayText. For a born baby, ConfigDateUtils.calculateDay counts item days from it.
     */
    protected Date mBirthday;
    protected AudioPlayer mAudioPlayer;
    /**
     * Year and month handed to ActivityMgr.addQuickLike and replyComment together with the
     * activity; the class-activity calls pass 0 for both instead.
     */
    protected int mYear;
    protected int mMonth;
    public LitClass mLitClass = null;
    /**
     * When true, addComment and addQuickLike switch to their class-activity versions, and
     * TimeChangeReceiver reruns mergeLitDays instead of mergeBabyDays.
     */
    protected boolean mFromLitClass = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
        mScreenHeight = BTScreenUtils.getScreenHeight(getContext(), true);
        Resources res = getResources();
        mActiLeftMargin = res.getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        mActiRightMargin = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        mActiPhotoSpace = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
        if (canAutoPlay()) {
            VideoMonitor.getInstance().bind(this, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getBTActivity() == null) return;
        // The second argument is true only when this instance is a TimelineFragment, so other
        // subclasses get the helper's non-timeline-fragment behaviour.
        mAddCommentHelper = new AddCommentHelper(getBTActivity(), this instanceof TimelineFragment);
        mAddCommentHelper.setPageName(getPageNameWithId());
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setTimeline(true);
        mAddCommentHelper.setLitZone(isLitZone());
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
        if (mRecyclerListView != null) {
            mRecyclerListView.setScrolledListener(this);
        }
        if (mAdapter != null) {
            mAdapter.setAudioPlayer(mAudioPlayer);
        }
        // Registered here and removed in onDestroy under the same check, so canSwitchTimeFormat
        // must not change its answer during the fragment's life.
        if(canSwitchTimeFormat()){
            registerTimeChangeReceiver();
        }
    }

    /**
     * Unregisters any earlier receiver first, so calling this twice never leaves two receivers
     * reacting to the same broadcast.
     */
    private void registerTimeChangeReceiver() {
        if (timeChangeReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(timeChangeReceiver);
        }
        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_is_act_time_change");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(timeChangeReceiver, filter);
    }

    private void unregisterTimeChangeReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(timeChangeReceiver);
        timeChangeReceiver = null;
    }

    /**
     * Sizes the title background to cover the status bar plus the title bar and starts it fully
     * transparent, then moves the title bar down by the status bar height. For example, a 72 px
     * status bar and a 144 px title bar give a 216 px background and a 72 px top margin. Does
     * nothing unless both views exist.
     */
    protected void layoutTimelineTitle(){
        if (mTitleBarBg != null && mTitleBar != null) {
            mTitleBarBg.setAlpha(0);

            int statusH = BTScreenUtils.getStatusBarHeight(getContext());
            int titleMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            titleMargin += statusH;
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mTitleBarBg.getLayoutParams();
            flp.height = titleMargin;
            mTitleBarBg.setLayoutParams(flp);
            mTitleBarBg.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams titleFlp = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
            titleFlp.topMargin = statusH;
            mTitleBar.setLayoutParams(titleFlp);
        }
    }

    /**
     * Decides whether the title shows a date for the adapter range. When the range holds no
     * itemType 2 item, or some activity item's top is still below half the title bar, it asks
     * fitTitleWhenScroll. Any path that sets no date clears the title to an empty string. So an
     * itemType 2 item in range, with every activity item above half the title bar height, always
     * clears the title. Exceptions from the holder lookups are caught and logged, so a scroll
     * callback cannot crash the page.
     */
    protected void changeTitleByScroll(int startPosition, int endPosition) {
        boolean titleChanged = false;
        if (mItems != null && mItems.size() > 0) {
            try {
                boolean hasHeaderItem = hasTypeTwoItemInRange(startPosition, endPosition);
                boolean isItemHasAnyItemBelowTitle = isAnyItemBelowTitle(startPosition, endPosition);
                if(!hasHeaderItem || isItemHasAnyItemBelowTitle){
                    titleChanged = fitTitleWhenScroll(startPosition, endPosition);
                }
                if(!titleChanged)
                    mTitleBar.setTitleText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same title update as changeTitleByScroll, but it reads the visible range from the
     * LinearLayoutManager itself and skips the itemType 2 check. With any other layout manager the
     * title is simply cleared.
     */
    protected void changeTitleByScroll2(){
        if(mRecyclerListView == null || mTitleBar == null || mItems == null){
            return;
        }
        boolean titleChanged = false;
        RecyclerView.LayoutManager lm = mRecyclerListView.getLayoutManager();
        if(lm instanceof LinearLayoutManager){
            LinearLayoutManager manager = (LinearLayoutManager) lm;
            int firstItemPosition = manager.findFirstVisibleItemPosition();
            int lastItemPosition = manager.findLastVisibleItemPosition();
            titleChanged = fitTitleWhenScroll(firstItemPosition, lastItemPosition);
        }
        if(!titleChanged)
            mTitleBar.setTitleText("");

    }
    /**
     * Walks the range from the bottom upward and takes the first itemType 1 or 5 item whose view
     * top lies above a line at kk times the screen height. So the lowest item that has crossed
     * that line supplies the title date. kk comes from integer division of height by width: 2340
     * by 1080 gives 2, so kk is 0.25 and the line sits at 585 px; 1920 by 1080 gives 1, so kk is
     * one third and the line sits at 640 px. Positions outside mItems, other item types and rows
     * without an ActiListItemViewHolder are skipped, and false means nothing qualified.
     */
    protected boolean fitTitleWhenScroll(int startPosition, int endPosition) {
        if (mItems == null || mItems.isEmpty() || mTitleBar == null) {
            return false;
        }
        float kk;
        if (mScreenHeight / mScreenWidth >= 2) {

            kk = POSITION_TO_CHANGE_DATE_LONG;
        } else {
            kk = POSITION_TO_CHANGE_DATE;
        }
        for (int i = endPosition; i >= startPosition; i--) {
            if (i >= 0 && i < mItems.size()) {
                BaseItem baseItem = mItems.get(i);
                Date time = null;
                if (baseItem != null) {
                    if (baseItem.itemType == 1) {
                        time = ((ActiListItem) baseItem).time;
                    } else if (baseItem.itemType == 5) {
                        // LitActivityItem keeps its time as epoch milliseconds in actTime, so it
                        // is wrapped in a Date to share the same formatting path as ActiListItem.
                        time = new Date(((LitActivityItem) baseItem).actTime);
                    } else {
                        continue;
                    }
                    RecyclerView.ViewHolder holder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof ActiListItemViewHolder) {
                        int[] vca = new int[2];
                        // getLocationOnScreen gives screen coordinates, which is why the threshold
                        // is taken from the full screen height and not from the list's own height.
                        holder.itemView.getLocationOnScreen(vca);
                        int position = (int) (mScreenHeight * kk);
                        if (vca[1] < position) {
                            mTitleBar.setTitleText(getTitleDateString(time));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Returns true as soon as one itemType 1 or 5 item in the range has its on-screen top more
     * than half the title bar height down. Items whose row has no bound ActiListItemViewHolder do
     * not count.
     */
    private boolean isAnyItemBelowTitle(int startPosition, int endPosition){
        if (mItems == null || mItems.isEmpty() ) {
            return false;
        }
        for (int i = startPosition; i <= endPosition; i++) {
            if (i >= 0 && i < mItems.size()) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 1 || baseItem.itemType == 5) {
                        RecyclerView.ViewHolder holder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof ActiListItemViewHolder) {
                            int[] vca = new int[2];
                            holder.itemView.getLocationOnScreen(vca);
                            int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                            if(vca[1] > titleHeight/2){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * True when any non-null itemType 2 item lies within the range. Indices outside mItems are
     * skipped, so a range such as -1 to 3 is accepted without error.
     */
    private boolean hasTypeTwoItemInRange(int startPosition, int endPosition){
        if (mItems == null || mItems.isEmpty() ) {
            return false;
        }
        for (int i = endPosition; i >= startPosition; i--) {
            if (i >= 0 && i < mItems.size()) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 2) {
                       return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Hands the bt_content view to the comment helper as its parent. It needs rootView and
     * mAddCommentHelper, so it only has an effect after onActivityCreated has created the helper.
     */
    protected void initRoot() {
        if (rootView != null) {
            View contentView = findViewById(R.id.bt_content);
            if (mAddCommentHelper != null) {
                mAddCommentHelper.setUpParent(contentView, this);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Stops audio with manual set to false when the page is hidden, so playback does not continue
     * on a page the user cannot see, and sets VideoConfig.autoSync to true.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();
        stopAudioPlay(false);
        VideoConfig.autoSync = true;
    }

    /**
     * The helper, the VideoMonitor binding and the time receiver are released under the same
     * conditions that set them up in onCreate and onActivityCreated. Setting the adapter to null
     * detaches it from the RecyclerView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
        }
        if (canAutoPlay()) {
            VideoMonitor.getInstance().unbind(this);
        }
        if(canSwitchTimeFormat()){
            unregisterTimeChangeReceiver();
        }
    }

    /**
     * Appends the comment from the server response to the matching itemType 1 item, bumps that
     * item's praiseNum counter, and redraws only the comment and like part of that row. It does
     * nothing when the message failed, the response or its comment is null, or the activity is not
     * in mItems. The third ActCommentItem argument is true once the counter had reached 10 before
     * this add.
     */
    private void applyAddedComment(Message msg, long actId) {
        if (isMessageOK(msg)) {
            CommentRes res = (CommentRes) msg.obj;
            if (res == null) return;
            Comment comment = res.getComment();
            if (comment == null) return;
            ActiListItem item = getActItemById(actId);
            if (item != null) {
                ActCommentItem actCommentItem = new ActCommentItem(comment, 0, item.praiseNum >= 10, getContext());
                if (item.commentList == null) {
                    item.commentList = new ArrayList<>();
                }
                item.commentList.add(actCommentItem);
                item.praiseNum++;
                int pos = indexOfActiItem(item);
                refreshItemCommentLike(pos);
            }
        }
    }

    /**
     * Class-activity counterpart of applyAddedComment. It appends a CommentItem to the itemType 5
     * item and bumps commentNum; the CommentItem flag is true once commentNum had reached 10.
     */
    private void applyAddedLitComment(Message msg, long actId) {
        if (isMessageOK(msg)) {
            com.dw.btime.dto.litclass.CommentRes res = (com.dw.btime.dto.litclass.CommentRes) msg.obj;
            if (res == null || res.getComment() == null) return;
            LitActivityItem actItem = getLitActItemById(actId);
            if (actItem != null) {
                CommentItem actCommentItem = new CommentItem(0, res.getComment(), actItem.commentNum >= 10, getContext());
                if (actItem.commentList == null) {
                    actItem.commentList = new ArrayList<>();
                }
                actItem.commentList.add(actCommentItem);
                actItem.commentNum++;

                int pos = indexOfLitItem(actItem);
                refreshItemCommentLike(pos);
            }
        }
    }

    /**
     * Applies a quick like reported by a message to the itemType 1 item with that activity id.
     * When the response carries no QuickLike, one is built from the bundle values, including an
     * owner name looked up from the cached activity, so the row can still change. The list keeps
     * at most one like per owner: an earlier like by the same owner is removed first, and the new
     * one is added unless it was marked 9999. So repeating the same type leaves that owner with no
     * like, while a different type replaces the old one.
     */
    private void applyAddedQuickLike(Message msg, long actId, long owner, long commentId, int quickLikeType) {
        if (isMessageOK(msg)) {
            ActiListItem item = getActItemById(actId);
            QuickLikeRes res = (QuickLikeRes) msg.obj;
            QuickLike like = null;
            if (res != null) {
                like = res.getQuickLike();
            }
            if (item != null) {
                if (like == null) {
                    like = new QuickLike();
                    like.setActid(actId);
                    like.setOwner(owner);
                    like.setOwnerName(ActiListItem.getLocalCommentOwner(owner, mCurBid,
                            BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId)));
                    like.setType(quickLikeType);
                }
                List<QuickLikeItem> likeList = item.likeList;
                if (likeList != null && like.getOwner() != null
                        && like.getType() != null) {
                    // the same owner liking with the same type again: type 9999 keeps the like out of the list
                    for (QuickLikeItem d : likeList) {
                        if (d != null && d.owner == owner && d.likeType == quickLikeType) {
                            like.setType(9999);
                            break;
                        }
                    }
                }
                QuickLikeItem quickLikeItem = new QuickLikeItem(like);
                // kid carries the comment id taken from the message bundle; the add handlers later
                // look entries up by kid.
                quickLikeItem.kid = commentId;
                if (item.likeList == null) {
                    item.likeList = new ArrayList<>();
                }
                // Only the first entry of that owner is removed; the break relies on the
                // one-like-per-owner rule that this method and addQuickLike both keep.
                for (int i = 0; i < item.likeList.size(); i++) {
                    QuickLikeItem quickLikeItem1 = item.likeList.get(i);
                    if (quickLikeItem1 != null && quickLikeItem1.owner == quickLikeItem.owner) {
                        item.likeList.remove(i);
                        break;
                    }
                }
                if (quickLikeItem.likeType != 9999) {
                    item.likeList.add(quickLikeItem);
                }
                int pos = indexOfActiItem(item);
                refreshItemCommentLike(pos);
            }
        }
    }

    /**
     * Same one-like-per-owner merge as applyAddedQuickLike, but for itemType 5 items. The fallback
     * QuickLike takes its owner name from the class activity found under mCurCid.
     */
    private void applyAddedLitQuickLike(Message msg, long actId, long owner, long commentId, int quickLikeType) {
        if (isMessageOK(msg)) {
            LitActivityItem item = getLitActItemById(actId);
            com.dw.btime.dto.litclass.QuickLikeRes res = (com.dw.btime.dto.litclass.QuickLikeRes) msg.obj;
            com.dw.btime.dto.litclass.QuickLike like = null;
            if (res != null) {
                like = res.getQuickLike();
            }
            if (item != null) {
                if (like == null) {
                    like = new com.dw.btime.dto.litclass.QuickLike();
                    like.setActid(actId);
                    like.setOwner(owner);
                    like.setOwnerName(LitActivityItem.getLocalCommentOwner(owner,
                            BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId)));
                    like.setType(quickLikeType);
                }
                List<com.dw.btime.litclass.view.QuickLikeItem> likeList = item.likeList;
                if (likeList != null && like.getOwner() != null
                        && like.getType() != null) {
                    for (com.dw.btime.litclass.view.QuickLikeItem d : likeList) {
                        if (d != null && d.owner == owner && d.likeType == quickLikeType) {
                            like.setType(9999);
                            break;
                        }
                    }
                }
                com.dw.btime.litclass.view.QuickLikeItem quickLikeItem = new com.dw.btime.litclass.view.QuickLikeItem(0, like);
                quickLikeItem.kid = commentId;
                if (item.likeList == null) {
                    item.likeList = new ArrayList<>();
                }
                for (int i = 0; i < item.likeList.size(); i++) {
                    com.dw.btime.litclass.view.QuickLikeItem quickLikeItem1 = item.likeList.get(i);
                    if (quickLikeItem1 != null && quickLikeItem1.owner == quickLikeItem.owner) {
                        item.likeList.remove(i);
                        break;
                    }
                }
                if (quickLikeItem.likeType != 9999) {
                    item.likeList.add(quickLikeItem);
                }
                int pos = indexOfLitItem(item);
                refreshItemCommentLike(pos);
            }
        }
    }

    /**
     * On success, removes the first like by the owner from the itemType 1 item and redraws that
     * row. Nothing is redrawn when that owner had no like or the item has no like list.
     */
    private void applyRemovedQuickLike(Message message, long actId, long owner) {
        if (isMessageOK(message)) {
            ActiListItem item = getActItemById(actId);
            if (item != null && item.likeList != null) {
                for (int i = 0; i < item.likeList.size(); i++) {
                    QuickLikeItem quickLikeItem = item.likeList.get(i);
                    if (quickLikeItem != null && quickLikeItem.owner == owner) {
                        item.likeList.remove(i);
                        int pos = indexOfActiItem(item);
                        refreshItemCommentLike(pos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Class-activity counterpart of applyRemovedQuickLike, working on itemType 5 items.
     */
    private void applyRemovedLitQuickLike(Message message, long actId, long owner) {
        if (isMessageOK(message)) {
            LitActivityItem item = getLitActItemById(actId);
            if (item != null && item.likeList != null) {
                for (int i = 0; i < item.likeList.size(); i++) {
                    com.dw.btime.litclass.view.QuickLikeItem quickLikeItem = item.likeList.get(i);
                    if (quickLikeItem != null && quickLikeItem.owner == owner) {
                        item.likeList.remove(i);
                        int pos = indexOfLitItem(item);
                        refreshItemCommentLike(pos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads an Activity from msg.obj and scrolls only when its baby id equals mCurBid; V.toLong
     * converts the boxed ids. A wrong obj type or a null obj is caught and logged instead of
     * escaping the looper callback.
     */
    private void scrollToActivityFromMessage(Message message){
        if (isActivityDestroy()) {
            return;
        }
        try {
            Activity activity = (Activity) message.obj;
            long itemId = V.toLong(activity.getActid());
            long bId = V.toLong(activity.getBID());
            if(bId == mCurBid){
                scrollToActivity(itemId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts the first itemType 1 ActiListItem with this activity id at the top of the list with
     * offset 0. Class items are never matched, and nothing happens when the id is absent or the
     * layout manager is not linear.
     */
    protected void scrollToActivity(long id){
        if(ArrayUtils.isNotEmpty(mItems)){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item instanceof ActiListItem && item.itemType == 1){
                    if(((ActiListItem) item).actId == id){
                        RecyclerView.LayoutManager lm = mRecyclerListView.getLayoutManager();
                        if(lm instanceof LinearLayoutManager){
                            LinearLayoutManager realLm = (LinearLayoutManager) lm;
                            realLm.scrollToPositionWithOffset(i, 0);
                        }
                        return;
                    }
                }
            }
        }

    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("LargeView_Data_Sync_Action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The large-view messages are ignored unless their "page_from" matches this page's
                // id, so several timeline pages alive at the same time do not all react.
                if(!isCurrentPageMessage(msg)){
                    return;
                }
                onSyncLargeViewDataList(msg);
            }
        });
        registerMessageReceiver("LargeView_Index_Sync_Action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(!isCurrentPageMessage(msg)){
                    return;
                }
                scrollToActivityFromMessage(msg);
            }
        });
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) return;
                // The message must carry the activity id as a Long in obj; the seek position the
                // player cached for that id is reset to 0.
                long aid = (Long) msg.obj;
                if (mAudioPlayer != null) {
                    mAudioPlayer.updateSeekCache(0, aid);
                }
            }
        });
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Clears the helper's creating flag and reply name first, whatever the result, so
                // the user can post again.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle arg = msg.getData();
                boolean from = arg.getBoolean("from", false);
                boolean fromBackground = arg.getBoolean("from_background", false);
                boolean needSkipComment = arg.getBoolean("is_module_skip", false);
                long actId = arg.getLong("actid", 0);
                // With "is_module_skip" set, the whole update goes to updateListAfterSkipComment.
                // When "from" or "from_background" is set, the comment is already in the list with
                // a cid equal to "lcommentid". On success that entry takes the server id
                // "commentid"; on error 1005, 3007 or ConfigErrorCode.ERR_INVALID_ACTID it is
                // removed; on other errors it stays. Otherwise applyAddedComment adds the comment
                // from the response.
                if (needSkipComment) {
                    updateListAfterSkipComment(actId);
                } else {
                    if (from || fromBackground) {
                        long cid = arg.getLong("lcommentid", 0);
                        // A zero local id cannot match any entry, so the message is dropped.
                        if (cid == 0)
                            return;
                        long new_cid = arg.getLong("commentid", 0);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem baseItem = mItems.get(i);
                                if (baseItem == null || baseItem.itemType != 1)
                                    continue;
                                ActiListItem item = (ActiListItem) baseItem;
                                if (item.actId == actId) {
                                    // Returning here ends the handler, because only the first
                                    // itemType 1 item with this actId is ever examined.
                                    if (item.commentList == null || item.commentList.isEmpty())
                                        return;
                                    for (int j = 0; j < item.commentList.size(); j++) {
                                        ActCommentItem commentItem = item.commentList.get(j);
                                        if (commentItem != null && commentItem.cid == cid) {
                                            {
                                                if (ErrorCode.isOK(msg.arg1)) {
                                                    commentItem.cid = new_cid;
                                                } else {
                                                    if (msg.arg1 == 1005
                                                            || msg.arg1 == 3007
                                                            || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                                        item.commentList.remove(j);
                                                    }
                                                }
                                            }
                                            // The row is refreshed even when the error code left
                                            // the entry in place.
                                            refreshItemCommentLike(i);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        applyAddedComment(msg, actId);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Class counterpart of the comment reply handler, matching itemType 5 items. On
                // failure only 1005 and ERR_INVALID_ACTID remove the local entry; code 3007 leaves
                // it in the list.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle arg = msg.getData();
                boolean from = arg.getBoolean("from", false);
                boolean fromBackground = arg.getBoolean("from_background", false);
                boolean needSkipComment = arg.getBoolean("is_module_skip", false);
                long actId = arg.getLong("actid", 0);
                if (needSkipComment) {
                    updateListAfterSkipComment(actId);
                } else {
                    if (from || fromBackground) {
                        long cid = arg.getLong("lcommentid", 0);
                        if (cid == 0)
                            return;
                        long new_cid = arg.getLong("commentid", 0);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem baseItem = mItems.get(i);
                                if (baseItem == null || baseItem.itemType != 5)
                                    continue;
                                LitActivityItem item = (LitActivityItem) baseItem;
                                if (item.actId == actId) {
                                    if (item.commentList == null || item.commentList.isEmpty())
                                        return;
                                    for (int j = 0; j < item.commentList.size(); j++) {
                                        CommentItem commentItem = item.commentList.get(j);
                                        if (commentItem != null && commentItem.cid == cid) {
                                            {
                                                if (ErrorCode.isOK(msg.arg1)) {
                                                    commentItem.cid = new_cid;
                                                } else {
                                                    if (msg.arg1 == 1005
                                                            || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                                        item.commentList.remove(j);
                                                    }
                                                }
                                            }
                                            refreshItemCommentLike(i);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        applyAddedLitComment(msg, actId);
                    }
                }
            }
        });


        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Hides the wait dialog whatever the result. On success it removes the comment
                // with "commentId" from the itemType 1 item with "actid" and decrements praiseNum.
                // On failure an error is shown only while the fragment is visible and the code
                // counts as an error.
                if (getBTActivity() != null) getBTActivity().hideWaitDialog();
                Bundle arg = msg.getData();
                if (isMessageOK(msg)) {
                    long cid = arg.getLong("commentId", 0);
                    long actId = arg.getLong("actid", 0);
                    ActiListItem item = getActItemById(actId);
                    if (item == null || item.commentList == null || item.commentList.isEmpty())
                        return;
                    for (int j = 0; j < item.commentList.size(); j++) {
                        ActCommentItem commentItem = item.commentList.get(j);
                        if (commentItem != null && commentItem.cid == cid) {
                            item.commentList.remove(j);
                            item.praiseNum--;
                            int pos = indexOfActiItem(item);
                            refreshItemCommentLike(pos);
                            break;
                        }
                    }
                } else {
                    if (isFragmentVisible() && ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Class counterpart of the delete handler. It removes the comment from the
                // itemType 5 item and decrements commentNum instead of praiseNum.
                if (getBTActivity() != null) getBTActivity().hideWaitDialog();
                Bundle arg = msg.getData();
                if (isMessageOK(msg)) {
                    long cid = arg.getLong("commentId", 0);
                    long actId = arg.getLong("actid", 0);
                    LitActivityItem item = getLitActItemById(actId);
                    if (item == null || item.commentList == null || item.commentList.isEmpty())
                        return;
                    for (int j = 0; j < item.commentList.size(); j++) {
                        CommentItem commentItem = item.commentList.get(j);
                        if (commentItem != null && commentItem.cid == cid) {
                            item.commentList.remove(j);
                            item.commentNum--;
                            int pos = indexOfLitItem(item);
                            refreshItemCommentLike(pos);
                            break;
                        }
                    }
                } else {
                    if (isFragmentVisible() && ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Clears the creating flag first, so another like can be sent once the engine has
                // answered.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle arg = msg.getData();
                long actId = arg.getLong("actid", 0);
                long cid = arg.getLong("commentid", 0);
                long owner = arg.getLong("owner_id", 0);
                int quickLikeType = arg.getInt("type", 0);
                boolean from = arg.getBoolean("from", false);
                boolean fromBackground = arg.getBoolean("from_background", false);
                // As in the comment handler, a set "from" or "from_background" means the like is
                // already in the list with kid equal to "lcommentid". Success swaps kid to
                // "commentid", and error 1005 or ERR_INVALID_ACTID removes the entry. Otherwise
                // applyAddedQuickLike merges the like from the response.
                if (from || fromBackground) {
                    long lcid = arg.getLong("lcommentid", 0);
                    if (lcid == 0) return;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem == null || baseItem.itemType != 1)
                                continue;
                            ActiListItem item = (ActiListItem) baseItem;
                            if (item.actId == actId) {
                                if (item.likeList == null || item.likeList.isEmpty())
                                    return;
                                for (int j = 0; j < item.likeList.size(); j++) {
                                    QuickLikeItem comment = item.likeList.get(j);
                                    if (comment.kid == lcid) {
                                        if (ErrorCode.isOK(msg.arg1)) {
                                            comment.kid = cid;
                                        } else {
                                            if (msg.arg1 == 1005
                                                    || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                                item.likeList.remove(j);
                                            }
                                        }
                                        refreshItemCommentLike(i);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    applyAddedQuickLike(msg, actId, owner, cid, quickLikeType);
                }
            }
        });

        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle arg = msg.getData();
                long actId = arg.getLong("actid", 0);
                long cid = arg.getLong("commentid", 0);
                long owner = arg.getLong("owner_id", 0);
                int quickLikeType = arg.getInt("type", 0);
                boolean from = arg.getBoolean("from", false);
                boolean fromBackground = arg.getBoolean("from_background", false);
                if (from || fromBackground) {
                    long lcid = arg.getLong("lcommentid", 0);
                    if (lcid == 0) return;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem == null || baseItem.itemType != 5)
                                continue;
                            LitActivityItem item = (LitActivityItem) baseItem;
                            if (item.actId == actId) {
                                if (item.likeList == null || item.likeList.isEmpty())
                                    return;
                                for (int j = 0; j < item.likeList.size(); j++) {
                                    com.dw.btime.litclass.view.QuickLikeItem comment = item.likeList.get(j);
                                    if (comment.kid == lcid) {
                                        // Unlike the baby version, a successful reconcile here
                                        // copies the whole returned QuickLike into the entry with
                                        // update(), not just a new kid, and leaves the entry
                                        // unchanged when the response has no QuickLike.
                                        if (ErrorCode.isOK(msg.arg1)) {
                                            com.dw.btime.dto.litclass.QuickLikeRes res = (com.dw.btime.dto.litclass.QuickLikeRes) msg.obj;
                                            if (res != null && res.getQuickLike() != null) {
                                                comment.update(res.getQuickLike());
                                            }
                                        } else {
                                            if (msg.arg1 == 1005
                                                    || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                                item.likeList.remove(j);
                                            }
                                        }
                                        refreshItemCommentLike(i);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    applyAddedLitQuickLike(msg, actId, owner, cid, quickLikeType);
                }
            }
        });
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (getBTActivity() != null)
                    getBTActivity().hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle arg = msg.getData();
                long actId = arg.getLong("actid", 0);
                long owner = arg.getLong("owner_id", 0);
                boolean from = arg.getBoolean("from", false);
                // The removal is applied only when "from" is false; with "from" set, this message
                // only hides the dialog and clears the creating flag.
                if (!from) {
                    applyRemovedQuickLike(msg, actId, owner);
                }
            }
        });

        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (getBTActivity() != null)
                    getBTActivity().hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle arg = msg.getData();
                long actId = arg.getLong("actid", 0);
                long owner = arg.getLong("owner_id", 0);
                boolean from = arg.getBoolean("from", false);
                // Same rule as the baby handler: a class like is removed only when "from" is
                // false.
                if (!from) {
                    applyRemovedLitQuickLike(msg, actId, owner);
                }
            }
        });
    }

    /**
     * Positions outside mItems, including the -1 that indexOf returns for a missing item, are
     * ignored. notifyItemChanged with the "s_part_notify_comment_like" payload routes the change
     * to the adapter's payload-aware bind, which can update just the comment and like area.
     */
    private void refreshItemCommentLike(int pos) {
        if (mAdapter != null && mItems != null) {
            if (pos >= 0 && pos < mItems.size()) {
                mAdapter.notifyItemChanged(pos, "s_part_notify_comment_like");
                mDataChanged = false;
            }
        }
    }

    /**
     * A null date gives an empty title; any other date is formatted by DateConverter with the
     * current context.
     */
    protected String getTitleDateString(Date date) {
        if (date == null) return "";
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return DateConverter.getDataFormat1(date, getContext());
    }


    /**
     * Clears all nine image slots of recycled ActiListItemViewHolder and ActiLocalItemViewHolder
     * rows, so a recycled view does not keep the previous item's images while it waits to be
     * rebound.
     */
    protected void init() {
        if (mRecyclerListView != null) {
            mRecyclerListView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    if (holder instanceof ActiListItemViewHolder) {
                        for (int i = 0; i < 9; i++) {
                            ((ActiListItemViewHolder) holder).setImage(null, i);
                        }
                    } else if (holder instanceof ActiLocalItemViewHolder) {
                        for (int i = 0; i < 9; i++) {
                            ((ActiLocalItemViewHolder) holder).setImage(null, i);
                        }
                    }

                }
            });
        }
    }

    /**
     * Clears isAfterMore on every comment of the item and reports whether any flag changed, so the
     * caller knows whether a redraw is needed. A null item or an empty comment list returns false.
     */
    public boolean updateAfterMoreComment(ActiListItem item) {
        boolean updated = false;
        if (item != null && item.commentList != null && !item.commentList.isEmpty()) {
            for (int j = 0; j < item.commentList.size(); j++) {
                ActCommentItem comment = item.commentList.get(j);
                if (comment != null && comment.isAfterMore) {
                    comment.isAfterMore = false;
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Class-activity counterpart of the method above, clearing isAfterMore on CommentItem entries.
     */
    public boolean updateAfterMoreComment(LitActivityItem item) {
        boolean updated = false;
        if (item != null && item.commentList != null && !item.commentList.isEmpty()) {
            for (int j = 0; j < item.commentList.size(); j++) {
                CommentItem comment = item.commentList.get(j);
                if (comment != null && comment.isAfterMore) {
                    comment.isAfterMore = false;
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * firstItemPosition is ignored; only the vertical pixel offset is used. A positive offset
     * moves the content up, and a negative one moves it down.
     */
    private void smoothScrollListBy(int firstItemPosition, int offset) {
        if (mRecyclerListView != null) {
            mRecyclerListView.smoothScrollBy(0, offset);
        }
    }

    /**
     * The audio holder's audioId is compared with activity ids, so the player tag names the
     * activity row that is playing. Only the first matching row is used, and a view is returned
     * only when that row's holder is bound, so rows off screen give null and their state updates
     * are dropped. On PAGE_TIMELINE_LOCAL the zone comes from ActiLocalItemViewHolder, otherwise
     * from ActiListItemViewHolder.
     */
    private View findAudioZoneView(ActiAudioHolder audioHolder) {
        if (mItems == null) return null;
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                if (((ActiListItem) item).actId == audioHolder.audioId) {
                    position = i;
                    break;
                }
            } else if (item.itemType == 5) {
                if (((LitActivityItem) item).actId == audioHolder.audioId) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) return null;

        RecyclerView.ViewHolder vh = mRecyclerListView.findViewHolderForAdapterPosition(position);
        if (getPageType() == PAGE_TIMELINE_LOCAL) {
            if (vh instanceof ActiLocalItemViewHolder) {
                ActiLocalItemViewHolder viewHolder = (ActiLocalItemViewHolder) vh;
                return viewHolder.getAudioZone();
            }
        } else {
            if (vh instanceof ActiListItemViewHolder) {
                ActiListItemViewHolder actiListItemViewHolder = (ActiListItemViewHolder) vh;
                return actiListItemViewHolder.getAudioZone();
            }
        }
        return null;
    }

    private void notifyAudioStateChanged(ActiAudioHolder audioHolder, int state) {
        View view = findAudioZoneView(audioHolder);
        if (view != null) {
            ((ActivityAudioZone) view).stateChanged(state);
        }
    }

    @Override
    public void onStateChanged(int state, boolean isNeedSeek) {
        ActiAudioHolder audioHolder = (ActiAudioHolder) mAudioPlayer.getTag();
        if (audioHolder != null && isNeedSeek) {
            notifyAudioStateChanged(audioHolder, state);
            if (state == 0) {
                changeAudioProgress(0, audioHolder.audioId);
            }
        }
    }

    @Override
    public void onPosition(int position) {
        ActiAudioHolder audioHolder = (ActiAudioHolder) mAudioPlayer.getTag();
        if (audioHolder != null) {
            View view = findAudioZoneView(audioHolder);
            if (view != null) {
                ActivityAudioZone player = (ActivityAudioZone) view;
                if (player.isSeeking()) return;
                if (position > 0 && mAudioPlayer != null) {
                    mAudioPlayer.updateSeekCache(position, audioHolder.audioId);
                }
                int duration = player.getDuration();
                if (duration > 0) {
                    int progress = position * 100 / duration;
                    if (progress > 0) {
                        changeAudioProgress(progress, audioHolder.audioId);
                    }
                }
            }
        }
    }

    /**
     * Stores the progress, capped at 100, on the first item with that activity id, and pushes it
     * to the holder if that row is bound. Rows off screen keep the value only on the item.
     */
    protected void changeAudioProgress(int progress, long aid) {
        if (mItems != null && mRecyclerListView != null) {
            if (progress > 100) {
                progress = 100;
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 1) {
                        ActiListItem item = (ActiListItem) baseItem;
                        if (item.actId == aid) {
                            item.audioProgress = progress;
                            RecyclerView.ViewHolder vh = mRecyclerListView.findViewHolderForAdapterPosition(i);
                            if (vh instanceof ActiListItemViewHolder) {
                                ActiListItemViewHolder viewHolder = (ActiListItemViewHolder) vh;
                                viewHolder.setAudioProgress(progress);
                            } else if (vh instanceof ActiLocalItemViewHolder) {
                                ActiLocalItemViewHolder viewHolder = (ActiLocalItemViewHolder) vh;
                                viewHolder.setAudioProgress(progress);
                            }
                            break;
                        }
                    } else if (baseItem.itemType == 5) {
                        LitActivityItem item = (LitActivityItem) baseItem;
                        if (item.actId == aid) {
                            item.audioProgress = progress;
                            RecyclerView.ViewHolder vh = mRecyclerListView.findViewHolderForAdapterPosition(i);
                            if (vh instanceof ActiListItemViewHolder) {
                                ActiListItemViewHolder viewHolder = (ActiListItemViewHolder) vh;
                                viewHolder.setAudioProgress(progress);
                            } else if (vh instanceof ActiLocalItemViewHolder) {
                                ActiLocalItemViewHolder viewHolder = (ActiLocalItemViewHolder) vh;
                                viewHolder.setAudioProgress(progress);
                            }
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        CommonUI.showError(getContext(), errorCode);
    }

    @Override
    public void onScrolled(int scrollType, int dx, int dy) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setOperBarVisible(false, true);
        }
    }

    private void stopAudioPlay(boolean manual) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(manual);
        }
    }

    /**
     * Returns a label for itemDate, or null. Outside class zones it first checks for a solar
     * anniversary of babyDate: the same month and day in a later year, so three years later gives
     * the full-year string with 3. It then checks for a lunar birthday: lunar elements 1 and 2
     * equal and element 0 greater. After that come a solar festival, a lunar festival, father's
     * day, mother's day and lunar new year's eve. Either date being null returns null. Months are
     * shifted to 1-based before they go to ConfigDateUtils.
     */
    private String getSpecialDayText(Date babyDate, Date itemDate) {
        if (babyDate == null || itemDate == null) return null;
        String time = null;
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(babyDate);
        int year1 = calendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        int month1 = calendar.get(Calendar.MONTH) + 1;

        calendar.setTime(itemDate);
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        int month2 = calendar.get(Calendar.MONTH) + 1;

        long[] lunar1 = ConfigDateUtils.calLunarDate(year1, month1, day1);
        long[] lunar2 = ConfigDateUtils.calLunarDate(year2, month2, day2);

        if(!isLitZone()){
            if (month2 == month1 && day2 == day1 && year2 > year1) {
                time = getString(R.string.str_time_line_full_year, year2 - year1);
            } else if (lunar1 != null && lunar2 != null
                    && lunar1[1] == lunar2[1] && lunar1[2] == lunar2[2]) {
                if (lunar2[0] > lunar1[0]) {
                    time = getString(R.string.lunar_birth);
                }
            }
        }

        if (time == null) {
            time = ConfigDateUtils.getSolarFestival(getContext(), year2, month2, day2);
            if (time == null && lunar2 != null) {
                time = ConfigDateUtils.getLunarFestival(getContext(), lunar2);
            }
            if (time == null) {
                // The calendar still holds itemDate here. isLunarNewYearEve comes last because it
                // moves the calendar forward by a day.
                if (ConfigDateUtils.isFatherDay(calendar)) {
                    time = getString(R.string.father_day);
                } else if (ConfigDateUtils.isMotherDay(calendar)) {
                    time = getString(R.string.mother_day);
                } else if (isLunarNewYearEve(lunar2, calendar)) {
                    time = DateUtils.getChuxi(getContext());
                }
            }
        }
        return time;
    }

    /**
     * True when the lunar date is day 28 or later of lunar month 12 and the next solar day
     * converts to lunar month 1, day 1, which covers both 29-day and 30-day final months. As a
     * side effect it advances the caller's calendar by one day.
     */
    private boolean isLunarNewYearEve(long[] lunarDate, Calendar calendar) {
        if (lunarDate != null && lunarDate[1] == 12 && lunarDate[2] >= 28) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long[] nextDayLunarDate = ConfigDateUtils.calLunarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            if (nextDayLunarDate != null && nextDayLunarDate[1] == 1 && nextDayLunarDate[2] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * For every dated itemType 1 item, computes the day count (from mBirthday, or through
     * BTDateUtils during pregnancy) and fills its label fields. lastDays starts at
     * Integer.MIN_VALUE, so the first item always gets a label. A following item with the same
     * count gets days 0, so only the first item of each run of equal counts carries the label, and
     * the order of mItems decides which item that is. Any exception is logged, and items handled
     * before it keep their new values.
     */
    public void mergeBabyDays() {
        Context context = getContext();
        if (context == null) return;
        try {
            if (mItems == null) return;
            int lastDays = Integer.MIN_VALUE;
            ActiListItem item;
            boolean showDays = BTEngine.singleton().getConfig().isActShowDays();
            for (int i = 0; i < mItems.size(); i++) {
                if (BaseItem.isType(mItems.get(i), 1)) {
                    item = (ActiListItem) mItems.get(i);
                    if (item != null && item.time != null) {
                        boolean isPregnant = BabyDataUtils.isPregnancy(mCurrentBaby);
                        boolean isBorn = BabyDataUtils.isBorned(mCurrentBaby);
                        int days;
                        // Within 42 weeks, a pregnancy-day text is used only when no special day
                        // applies. Outside that range a zero count becomes -1, which keeps it
                        // apart from the 0 that marks a repeated day, and a missing festival falls
                        // back to the weekday name.
                        if (isPregnant) {
                            days = BTDateUtils.calculateDay(mCurrentBaby, item.time);
                        } else {
                            days = ConfigDateUtils.calculateDay(mBirthday, item.time);
                        }
                        if (days != lastDays) {
                            item.days = days;
                            if (isPregnant) {
                                item.yunDate = null;
                                item.festival = getSpecialDayText(mBirthday, item.time);
                                if (BTDateUtils.in42Weeks(days)) {
                                    if (TextUtils.isEmpty(item.festival)) {
                                        item.yunDate = BTDateUtils.getYunDay(context, days);
                                    }
                                } else {
                                    if (days == 0) {
                                        item.days = -1;
                                    }
                                    if (item.festival == null) {
                                        Calendar calendar = DateUtils.calendarInstance();
                                        calendar.setTime(item.time);
                                        item.festival = ConfigCommonUtils.toLocalWeek(context
                                                , calendar.get(Calendar.DAY_OF_WEEK) - 1);
                                    }
                                }
                            } else {
                                // Before the birth date (a count below 1), a born baby's days are
                                // counted from the due date to decide whether a pregnancy-day text
                                // applies. Otherwise the special day or the weekday name is used.
                                if (days < 1) {
                                    if (isBorn) {
                                        int yunDays = ConfigDateUtils.calculateBorn(mCurrentBaby.getEdcTime(), item.time);
                                        if (BTDateUtils.in42Weeks(yunDays)) {
                                            item.festival = getSpecialDayText(mBirthday, item.time);
                                            if (TextUtils.isEmpty(item.festival)) {
                                                item.yunDate = BTDateUtils.getYunDay(context, yunDays);
                                            } else {
                                                item.yunDate = null;
                                            }
                                        } else {
                                            item.yunDate = null;
                                            setActiItemFestival(item);
                                        }
                                    } else {
                                        item.yunDate = null;
                                        setActiItemFestival(item);
                                    }
                                } else {
                                    // From day 1 on, the label comes from getBabyAgeLabel. It uses
                                    // the year, month and day interval from calendarInterval, and
                                    // all three stay 0 when that returns null.
                                    item.yunDate = null;
                                    int year = 0;
                                    int month = 0;
                                    int remainDay = 0;
                                    ArrayList<Integer> babyAge = BTDateUtils.calendarInterval(item.time, mBirthday);
                                    if (babyAge != null) {
                                        year = babyAge.get(0);
                                        month = babyAge.get(1);
                                        remainDay = babyAge.get(2);
                                    }
                                    String time = getBabyAgeLabel(year, month, remainDay, days, showDays, item);
                                    item.festival = time;
                                }
                            }
                            lastDays = days;
                        } else {
                            item.days = 0;
                        }
                        mItems.set(i, item);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under two years old (isLess2YearsOld), counts 31 and 100 get fixed strings. Other counts try
     * the full-month text, then a special day, then a day count: the plural form below 100, and
     * from 100 up either the number or the age text, depending on showDays. From two years on,
     * only the full-month text, a special day or the age text apply. With showDays on, 250 days
     * gives str_timelinestatis_days1 with 250, and 12000 days gives "9999+". Returns null without
     * a context.
     */
    private String getBabyAgeLabel(int year, int month, int remainDay, int days, boolean showDays, ActiListItem item){
        Context context = getContext();
        if(context == null){
            return null;
        }
        String time = null;
        if (isLess2YearsOld(year, month, remainDay)) {
            if (days == 31) {
                time = getString(R.string.str_babyinfo_30days);
            } else if (days == 100) {
                time = getString(R.string.str_timelinestatis_days100);
            } else {
                time = DateUtils.getFullMonths(context, mBirthday, item.time);
                if (time == null) {
                    time = getSpecialDayText(mBirthday, item.time);
                }
                if (time == null) {
                    if (days < 100) {
                        time = context.getResources().getQuantityString(R.plurals.str_timelinestatis_days, days, days);
                    } else {
                        if (showDays) {
                            if (days <= 9999) {
                                time = getString(R.string.str_timelinestatis_days1, days);
                            } else {
                                time = "9999+";
                            }
                        } else {
                            time = BTDateUtils.getBabyAge(context, mBirthday, item.time, true);
                        }
                    }
                }
            }
        } else {
            time = DateUtils.getFullMonths(context, mBirthday, item.time);
            if (time == null) {
                time = getSpecialDayText(mBirthday, item.time);
            }
            if (time == null) {
                time = BTDateUtils.getBabyAge(context, mBirthday, item.time, true);
            }
        }
        return time;
    }
    /**
     * Applies the same run rule as mergeBabyDays to itemType 5 items, counting days from the class
     * creation time. lastDays starts at -2, so the first item always gets a label, and later items
     * with the same count get days 0. A null mLitClass passes a null date to calculateDay.
     */
    public void mergeLitDays() {
        if (mItems == null) return;
        LitActivityItem item;
        int lastDays = -2;
        Date date = mLitClass == null ? null : mLitClass.getCreateTime();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item0 = mItems.get(i);
            if (item0 == null) {
                continue;
            }
            if (item0.itemType == 5) {
                item = (LitActivityItem) mItems.get(i);
                if (item != null) {
                    Date time = new Date(item.actTime);
                    int days = ConfigDateUtils.calculateDay(date, time);
                    if (days != lastDays) {
                        item.days = days;
                        setLitItemFestival(date, item);
                        lastDays = days;
                    } else {
                        item.days = 0;
                    }
                }
            }
        }
    }

    /**
     * Uses the special-day text relative to the given date, or else the weekday name. DAY_OF_WEEK
     * runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 index passed to toLocalWeek.
     */
    private void setLitItemFestival(Date birthDate, LitActivityItem item) {
        item.festival = getSpecialDayText(birthDate, new Date(item.actTime));
        if (item.festival == null) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTimeInMillis(item.actTime);
            item.festival = ConfigCommonUtils.toLocalWeek(getContext()
                    , calendar.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    /**
     * Same fallback as setLitItemFestival, measured against mBirthday and the item's Date.
     */
    private void setActiItemFestival(ActiListItem item) {
        item.festival = getSpecialDayText(mBirthday, item.time);
        if (item.festival == null) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(item.time);
            item.festival = ConfigCommonUtils.toLocalWeek(getContext()
                    , calendar.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    /**
     * Gives the title bar alpha from the scroll position. It is 255 once the first item has
     * scrolled past the top, and 0 when that item is not laid out. Otherwise the first item's top
     * offset is compared with 64% of its height: the first half of that distance keeps alpha 0,
     * and the second half ramps it to 255. For a 500 px item, 64% is 320 and half is 160, so a top
     * at -240 gives (240 - 160) / 160 = 0.5 and alpha 127; beyond -320 it is capped at 255.
     */
    protected int getAlpha() {
        if (mRecyclerListView == null) {
            return 0;
        }
        RecyclerView.LayoutManager lm = mRecyclerListView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstVisibleItem = llm.findFirstVisibleItemPosition();
            if (firstVisibleItem > 0)
                return 255;
            View itemView = lm.findViewByPosition(0);
            if (itemView == null)
                return 0;
            int mShowHeight = (int) (itemView.getHeight() * 0.64f);
            if (mShowHeight <= 0)
                return 0;
            int alpha = 0;
            if (firstVisibleItem == 0) {
                int top = itemView.getTop();
                int firstVisibleItemY = Math.abs(top);
                if (firstVisibleItemY < mShowHeight / 2) {
                    alpha = 0;
                } else {
                    float percent = (float) (Math.abs(top) - mShowHeight / 2) / (float) (mShowHeight / 2);
                    alpha = (int) (255 * percent);
                }
            }
            if (alpha > 255) {
                alpha = 255;
            }
            return alpha;
        }
        return 0;
    }

    /**
     * Uses List.indexOf, so the item is matched by equals; -1 comes back when it is missing, and
     * refreshItemCommentLike ignores that.
     */
    private int indexOfActiItem(ActiListItem item) {
        if (mItems == null || mItems.isEmpty()) {
            return -1;
        }
        return mItems.indexOf(item);
    }

    private int indexOfLitItem(LitActivityItem item) {
        if (mItems == null || mItems.isEmpty()) {
            return -1;
        }
        return mItems.indexOf(item);
    }

    /**
     * Returns the first itemType 1 item with this activity id, or null; null entries and other
     * item types are skipped.
     */
    public ActiListItem getActItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 1) continue;
                ActiListItem item = (ActiListItem) baseItem;
                if (item.actId == actId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first itemType 5 item with this activity id, or null; getLitActivityItem
     * performs the same lookup publicly.
     */
    protected LitActivityItem getLitActItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 5) continue;
                LitActivityItem litActivityItem = (LitActivityItem) baseItem;
                if (litActivityItem.actId == actId) {
                    return litActivityItem;
                }
            }
        }
        return null;
    }

    public LitActivityItem getLitActivityItem(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 5) continue;
                LitActivityItem item = ((LitActivityItem) baseItem);
                if (item.actId == actId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cachedFile of the activity's first file item, or null when the activity is not
     * found or has no files.
     */
    protected String getImageSharePath(long aid) {
        List<FileItem> fileItems = getActiFileItems(aid);
        FileItem fileItem = null;
        if (fileItems != null) {
            if (fileItems.size() > 0) {
                fileItem = fileItems.get(0);
            }
        }
        return fileItem == null ? null : fileItem.cachedFile;
    }

    /**
     * isLitZone decides whether the id is looked up among itemType 5 or itemType 1 items.
     */
    private List<FileItem> getActiFileItems(long actId) {
        List<FileItem> fileItemList = null;
        if (isLitZone()) {
            LitActivityItem baseItem = getLitActivityItem(actId);
            if (baseItem != null) {
                fileItemList = baseItem.fileItemList;
            }
        } else {
            ActiListItem baseItem = getActItemById(actId);
            if (baseItem != null) {
                fileItemList = baseItem.fileItemList;
            }
        }
        return fileItemList;
    }

    /**
     * Returns the view of a row with this activity id whose holder is an ActiListItemViewHolder,
     * for either item type. If a matching row is not bound, scanning continues, and null comes
     * back when no bound match exists.
     */
    private ActiListItemView getActiItemView(long actId) {
        if (mItems != null && mRecyclerListView != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if(baseItem.itemType == 1) {
                    ActiListItem item = (ActiListItem) baseItem;
                    if (item.actId == actId) {
                        RecyclerView.ViewHolder vh = mRecyclerListView.findViewHolderForAdapterPosition(i);
                        if (vh instanceof ActiListItemViewHolder) {
                            return ((ActiListItemViewHolder) vh).getView();
                        }
                    }
                } else if (baseItem.itemType == 5) {
                    LitActivityItem item = (LitActivityItem) baseItem;
                    if (item.actId == actId) {
                        RecyclerView.ViewHolder vh = mRecyclerListView.findViewHolderForAdapterPosition(i);
                        if (vh instanceof ActiListItemViewHolder) {
                            return ((ActiListItemViewHolder) vh).getView();
                        }
                    }
                }

            }
        }
        return null;
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_lit_class", isLitZone());
    }

    /**
     * Sends a quick like on the activity held as the helper's reply target and shows it at once.
     * The creating flag blocks a second like until a "/litclass/acti/quicklike/add" message clears
     * it; here it is reset only when the activity is missing. Repeating the same type marks the
     * like 9999, so the owner's like is removed instead of added. The returned id becomes kid,
     * which the add handler later uses to look the entry up; a zero id leaves the list unchanged.
     */
    private void addLitQuickLikeInternal(int typeIndex) {
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        long aid = mAddCommentHelper.getReplyActId();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity act = mgr.findActivity(mCurCid, aid);
        if (act == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        com.dw.btime.dto.litclass.QuickLike quickLike = new com.dw.btime.dto.litclass.QuickLike();
        quickLike.setActid(aid);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(
                LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), act));
        quickLike.setType(typeIndex);
        LitActivityItem item = getLitActItemById(aid);
        if (item != null) {
            List<com.dw.btime.litclass.view.QuickLikeItem> likeList = item.likeList;
            if (likeList != null && quickLike.getOwner() != null
                    && quickLike.getType() != null) {
                for (com.dw.btime.litclass.view.QuickLikeItem d : likeList) {
                    if (d != null && d.owner == quickLike.getOwner() && d.likeType == quickLike.getType()) {
                        quickLike.setType(9999);
                        break;
                    }
                }
            }
        }
        long qId = mgr.addQuickLike(act, quickLike, 0, 0, false, true, false);
        if (qId != 0) {
            com.dw.btime.litclass.view.QuickLikeItem comment = new com.dw.btime.litclass.view.QuickLikeItem(0, quickLike);
            comment.kid = qId;
            LitActivityItem litActivityItem = getLitActItemById(aid);
            if (litActivityItem != null) {
                if (litActivityItem.likeList == null) {
                    litActivityItem.likeList = new ArrayList<>();
                }
                for (int i = 0; i < litActivityItem.likeList.size(); i++) {
                    com.dw.btime.litclass.view.QuickLikeItem quickLikeItem = litActivityItem.likeList.get(i);
                    if (quickLikeItem != null && quickLikeItem.owner == comment.owner) {
                        litActivityItem.likeList.remove(i);
                        break;
                    }
                }
                if (comment.likeType != 9999) {
                    litActivityItem.likeList.add(comment);
                }
                refreshItemCommentLike(indexOfLitItem(litActivityItem));
            }
        }

    }

    @Override
    public void addQuickLike(int typeIndex) {
        if (mFromLitClass) {
            addLitQuickLikeInternal(typeIndex);
            return;
        }
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        long aid = mAddCommentHelper.getReplyActId();
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity act = mgr.findActivity(mCurBid, aid);
        if (act == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        QuickLike quickLike = new QuickLike();
        quickLike.setActid(aid);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(
                ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(),
                        mCurBid, act));
        quickLike.setType(typeIndex);
        ActiListItem item = getActItemById(aid);
        if (item != null) {
            List<QuickLikeItem> likeList = item.likeList;
            if (likeList != null && quickLike.getOwner() != null
                    && quickLike.getType() != null) {
                for (QuickLikeItem d : likeList) {
                    if (d != null && d.owner == quickLike.getOwner() && d.likeType == quickLike.getType()) {
                        quickLike.setType(9999);
                        break;
                    }
                }
            }
        }
        long qId = mgr.addQuickLike(act, quickLike, mYear, mMonth, false, true, false);
        if (qId != 0) {
            QuickLikeItem comment = new QuickLikeItem(quickLike);
            comment.kid = qId;
            ActiListItem actiListItem = getActItemById(aid);
            if (actiListItem != null) {
                if (actiListItem.likeList == null) {
                    actiListItem.likeList = new ArrayList<>();
                }
                for (int i = 0; i < actiListItem.likeList.size(); i++) {
                    QuickLikeItem quickLikeItem = actiListItem.likeList.get(i);
                    if (quickLikeItem != null && quickLikeItem.owner == comment.owner) {
                        actiListItem.likeList.remove(i);
                        break;
                    }
                }
                if (comment.likeType != 9999) {
                    actiListItem.likeList.add(comment);
                }
                refreshItemCommentLike(indexOfActiItem(actiListItem));
            }
        }
        HashMap<String, String> trackInfo = new HashMap<>();
        trackInfo.put("Type", MsgUtils.getIAliAnalyticStrByType(typeIndex));
        addLog("Click", null, trackInfo);
    }

    /**
     * Checks, posts and mirrors a class comment. The text is trimmed; an empty text shows the
     * input_comment tip, more than 140 characters shows the limit tip, and both reset creating. A
     * replyTo above 0 is sent as a one-element JSON array such as [42], and a reply name is sent
     * the same way. When replyComment returns a nonzero id, a CommentItem with that id, the
     * owner's name and smiley spans is appended and commentNum is bumped. The editor is cleared
     * and both keyboards hidden either way.
     */
    private void addLitComment(long aid, long replyTo, String replyToName) {
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        EditText editText = mAddCommentHelper.getCommentEt();
        if (editText == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity act = litClassMgr.findActivity(mCurCid, aid);
        if (act == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = editText.getText().toString().trim();
        if ("".equals(text)) {
            CommonUI.showTipInfo(getContext(), R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        } else if (text.length() > 140) {
            CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        com.dw.btime.dto.litclass.Comment comment = new com.dw.btime.dto.litclass.Comment();
        comment.setActid(aid);
        if (replyTo > 0) {
            List<Long> replyList = new ArrayList<>();
            replyList.add(replyTo);
            Type type = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(replyList, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(replyToName)) {
            List<String> replyNameList = new ArrayList<>();
            replyNameList.add(replyToName);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(replyNameList, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String ownerName = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID()
                , act);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(ownerName);
        long cmtId = litClassMgr.replyComment(act, comment, null, 0, 0, true, false, false);
        if (cmtId != 0) {
            LitActivityItem actiListItem = getLitActItemById(aid);
            if (actiListItem != null) {
                CommentItem actCommentItem = new CommentItem(0, comment, actiListItem.commentNum >= 10, getContext());
                actCommentItem.cid = cmtId;
                actCommentItem.ownerName = ownerName;
                actCommentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                actCommentItem.text = SmileyParser.getInstance().addSmileySpans(getContext(), text, true);
                actCommentItem.createTime = new Date();
                actCommentItem.replytoName = replyToName;
                actCommentItem.commentType = 0;
                if (actiListItem.commentList == null) {
                    actiListItem.commentList = new ArrayList<>();
                }
                actiListItem.commentList.add(actCommentItem);
                actiListItem.commentNum++;
                int pos = indexOfLitItem(actiListItem);
                refreshItemCommentLike(pos);
            }
            mAddCommentHelper.clearReplyTo();
        }
        editText.setText("");
        editText.setHint(R.string.input_comment);

        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.hideEmojiKeyboard();
    }

    @Override
    public void addComment(long aid, long replyTo, String replyToName) {
        if (mFromLitClass) {
            addLitComment(aid, replyTo, replyToName);
            return;
        }
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        EditText editText = mAddCommentHelper.getCommentEt();
        if (editText == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, aid);
        if (act == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = editText.getText().toString().trim();
        if ("".equals(text)) {
            CommonUI.showTipInfo(getContext(), R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        } else if (text.length() > 140) {
            CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(aid);
        if (replyTo > 0) {
            List<Long> replyList = new ArrayList<>();
            replyList.add(replyTo);
            Type type = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(replyList, type));
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(replyToName)) {
            List<String> replyNameList = new ArrayList<>();
            replyNameList.add(replyToName);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(replyNameList, type));
            } catch (Exception e) {
            }
        }
        String ownerName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(),
                mCurBid, act);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(ownerName);
        long cmtId = mgr.replyComment(act, comment, mYear, mMonth, true, false, false);

        if (cmtId != 0) {
            ActiListItem actiListItem = getActItemById(aid);
            if (actiListItem != null) {
                ActCommentItem actCommentItem = new ActCommentItem(comment, 0, actiListItem.praiseNum >= 10, getContext());
                actCommentItem.cid = cmtId;
                actCommentItem.ownerName = ownerName;
                actCommentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                actCommentItem.text = SmileyParser.getInstance().addSmileySpans(getContext(), text, true);
                actCommentItem.createTime = new Date();
                actCommentItem.replytoName = replyToName;
                actCommentItem.commentType = 0;
                if (actiListItem.commentList == null) {
                    actiListItem.commentList = new ArrayList<>();
                }
                actiListItem.commentList.add(actCommentItem);
                actiListItem.praiseNum++;
                int pos = indexOfActiItem(actiListItem);
                refreshItemCommentLike(pos);
            }
            mAddCommentHelper.clearReplyTo();
        }
        editText.setText("");
        editText.setHint(R.string.input_comment);

        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.hideEmojiKeyboard();
    }

    public void updateCover(String coverUrl) {

    }

    /**
     * Hook that both reply handlers call when a message has "is_module_skip" set; it does nothing
     * here.
     */
    protected void updateListAfterSkipComment(long actId) {

    }

    /**
     * Rebuilds the activity with a new visibility list and submits it as an edit. The original is
     * deep-copied through a Gson round trip, so the changes go to a separate object. The copy is
     * marked local, keeps isEdit only when the original is local, and each of its items gets a
     * local flag that follows the original. "selected_time" strings become Long ids for
     * setVisible: empty strings are skipped, and a non-numeric one throws NumberFormatException.
     * The method returns quietly when the intent is null, the activity is missing or the copy
     * fails.
     */
    protected void updateListAfterChangeSecretTip(Intent intent) {
        if (intent != null) {
            long actId = intent.getLongExtra("actId", 0);
            Activity act = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
            if (act == null) return;

            Type actType = new TypeToken<Activity>() {
            }.getType();
            Activity editAct = null;
            try {
                String jsonOrig = GsonUtil.createGson().toJson(act, actType);
                editAct = GsonUtil.createGson().fromJson(jsonOrig, actType);
            } catch (Exception e) {
            }

            if (editAct == null) return;
            editAct.setLocal(1);
            if (ActivityMgr.isLocal(act)) {
                editAct.setIsEdit(act.getIsEdit());
            } else {
                editAct.setIsEdit(0);
            }
            List<ActivityItem> itemList = editAct.getItemList();
            if (itemList != null && !itemList.isEmpty()) {
                for (ActivityItem item : itemList) {
                    if (ActivityMgr.isLocal(act)) {
                        item.setLocal(1);
                    } else {
                        item.setLocal(0);
                    }
                }
            }

            ArrayList<String> dateList = intent.getStringArrayListExtra("selected_time");
            List<Long> visList = new ArrayList<>();
            if (dateList != null) {
                for (int i = 0; i < dateList.size(); i++) {
                    String date = dateList.get(i);
                    if (!TextUtils.isEmpty(date)) {
                        visList.add(Long.valueOf(date));
                    }
                }

            }
            editAct.setVisible(Utils.toJson(visList));
            editAct.setPrivacy(null);
            BTEngine.singleton().getActivityMgr().editActivity(act, editAct, 0, 0);
        }
    }

    public Date getBirthDay() {
        return mBirthday;
    }

    public Date getCreateDate() {
        return null;
    }

    protected void onSyncLargeViewDataList(Message message) {

    }

    public void updateAvatar(String fileData) {

    }

    public void loadAvatar(Bitmap bitmap) {

    }

    public void toActivityDetail(long actId, boolean fromComment) {

    }

    public boolean isInTabHost() {
        // True only when hosted by MainHomeTabActivity; onKeyboardShown uses it to decide whether
        // to add the status bar height.
        return getContext() instanceof MainHomeTabActivity;
    }

    @Override
    public void onKeyboardShow(int height) {
        if (isFragmentVisible()) {
            onKeyboardShown(height);
        }
    }

    @Override
    public void onKeyboardHide() {
        if (isFragmentVisible()) {
            onKeyboardHidden();
        }
    }
    /**
     * Scrolls the list so the row being replied to stays above the keyboard. The offset is the
     * view's getScrollToY for the reply comment, minus the keyboard height, plus the comment bar
     * height; 1500 - 800 + 120 gives 820 px. Outside the pregnancy path, a page in the tab host on
     * API 21 or later also adds the status bar height. With no bound row the scroll is 0, but the
     * cursor and comment bar are still shown.
     */
    public void onKeyboardShown(int height){
        if(mAddCommentHelper == null)
            return;
        ActiListItemView view = getActiItemView(mAddCommentHelper.getReplyActId());
        int scrollBy = 0;
        if (view != null) {
            if(mAddCommentHelper.isFromPregnant()){
                scrollBy = view.getScrollToY(mAddCommentHelper.getReplyCid())
                        - height ;
                scrollBy += mAddCommentHelper.getCommentBarHeight();
            }else{
                scrollBy = view.getScrollToY(mAddCommentHelper.getReplyCid())
                        - height + mAddCommentHelper.getCommentBarHeight();
                if (isInTabHost() && Build.VERSION.SDK_INT >= 21) {
                    int statusH = BTScreenUtils.getStatusBarHeight(getContext());
                    scrollBy += statusH;
                }
            }
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        smoothScrollListBy(0, scrollBy);
    }
    /**
     * Hands the hide event to the comment helper, if one exists.
     */
    public void onKeyboardHidden(){
        if(mAddCommentHelper == null)
            return;
        mAddCommentHelper.onKeyboardHidden();
    }
    @Override
    public void onCommentActivityCommentEtTouch() {

    }

    @Override
    public void onIdea() {

    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {

    }

    @Override
    public void setMainBottomBarVisible(boolean isVisible) {

    }

    protected void notifyDataChanged() {

    }

    /**
     * Aligns the view's right edge with R.id.mask and sets a top margin chosen by API level. It
     * casts the existing params to RelativeLayout.LayoutParams, so the view must sit in a
     * RelativeLayout, and it creates WRAP_CONTENT params when there are none.
     */
    protected void layoutUploadBar(View v) {
        if (v == null) return;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (rlp == null) {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mask);
        if (Build.VERSION.SDK_INT >= 21) {
            rlp.topMargin = getResources().getDimensionPixelSize(R.dimen.time_head_margin_top_api21);
        } else {
            rlp.topMargin = getResources().getDimensionPixelSize(R.dimen.time_head_margin_top);
        }
        v.setLayoutParams(rlp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the upload prompt on the tab activity that MainTabHelper finds for this context;
     * nothing happens when none is found.
     */
    public void hideMainUploadPrompt(){
        Context context = getContext();
        MainHomeTabActivity act = MainTabHelper.getTabActivity(context);
        if(act != null){
            act.setUploadPromptVisible(false);
        }

    }

    /**
     * Restores an item's progress from the player's cached seek position. audioData is a
     * LocalFileData when localAudio is set, and a FileData otherwise. A seek of 30000 with
     * duration 120000 gives 25, while a null or zero duration leaves the progress unchanged.
     */
    protected void updateItemAudioProgress(ActiListItem item) {
        if (item != null && item.audioData != null && mAudioPlayer != null) {
            int duration = 0;
            if (item.localAudio) {
                LocalFileData fileData = (LocalFileData) item.audioData;
                duration = fileData.getDuration() == null ? 0 : fileData.getDuration();
            } else {
                FileData fileData = (FileData) item.audioData;
                duration = fileData.getDuration() == null ? 0 : fileData.getDuration();
            }
            if (duration > 0) {
                item.audioProgress = mAudioPlayer.getSeekPosByActId(item.actId) * 100 / duration;
            }
        }
    }

    /**
     * Class-activity counterpart of the method above, with the same audioData typing rule and
     * formula.
     */
    protected void updateItemAudioProgress(LitActivityItem item) {
        if (item != null && item.audioData != null && mAudioPlayer != null) {
            int duration = 0;
            if (item.localAudio) {
                LocalFileData fileData = (LocalFileData) item.audioData;
                duration = fileData.getDuration() == null ? 0 : fileData.getDuration();
            } else {
                FileData fileData = (FileData) item.audioData;
                duration = fileData.getDuration() == null ? 0 : fileData.getDuration();
            }
            if (duration > 0) {
                item.audioProgress = mAudioPlayer.getSeekPosByActId(item.actId) * 100 / duration;
            }
        }
    }

    @Override
    public void editActivity(long actId) {
    }
    /**
     * -1 matches none of the page constants, so in this class canAutoPlay is false and
     * findAudioZoneView uses ActiListItemViewHolder.
     */
    public int getPageType(){
        return -1;
    }
    /**
     * Type stored as the AudioPlayer tag; its audioId is compared with activity ids to find the
     * playing row.
     */
    public static class ActiAudioHolder extends AudioHolder {
    }

    protected boolean canAutoPlay() {
        return canAutoPlay(getPageType());
    }

    /**
     * Auto play is allowed only for the listed page types; PAGE_UPLOAD, PAGE_TIMELINE_LOCAL,
     * PAGE_TIMELINE_LOCAL_FD and PAGE_LIT_ZONE are left out.
     */
    public static boolean canAutoPlay(int pageType) {
        return (pageType == PAGE_TIMELINE
                || pageType == PAGE_TIMELINE_CELL
                || pageType == PAGE_TIMELINE_CALENDER_SEARCH_RESULT_LIST
                || pageType == PAGE_TIMELINE_SEARCH
                || pageType == PAGE_TIMELINE_TAG_LIST
                || pageType == PAGE_TIMELINE_WORKS_LIST
                || pageType == PAGE_TIMELINE_MONTH);
    }

    @Override
    public boolean resumeAndPauseWhenShowHide() {
        return this instanceof TimelineFragment || this instanceof LitClassZoneFragment;
    }

    /**
     * Treats ages up to exactly two years as under two. 1 year, 11 months and 30 days gives true;
     * 2 years, 0 months and 0 days gives true; 2 years, 0 months and 1 day gives false.
     */
    public static boolean isLess2YearsOld(int year, int month, int day) {
        if (year < 2) {
            return true;
        } else if (year == 2) {
            if (month <= 0 && day <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs through AliAnalytics with this page's name and id, so each page's events stay separate.
     */
    public void addLog(String action, String label, HashMap<String, String> map) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, label, map);
    }

    public AddCommentHelper getAddCommentHelper() {
        return mAddCommentHelper;
    }

    public long getCurBid() {
        return mCurBid;
    }

    public long getCurCid() {
        return mCurCid;
    }

    public String getTagName() {
        return null;
    }

    /**
     * false here; the answer decides whether lookups use class items, whether special-day
     * anniversaries are checked, and what the comment helper and video intents are told.
     */
    public boolean isLitZone() {
        return false;
    }

    public boolean canEdit() {
        return true;
    }

    public boolean canQualityShow() {
        return true;
    }

    /**
     * Fades the camera background and scales the camera icon by the value i. For i of 153 and
     * above, alpha is 255 - (i - 153) * 2.5, which reaches 0 at i = 255. For i of 127 and above,
     * the icon grows linearly from SCALE times its intrinsic size back to full size over 128
     * steps: a 100 px drawable is 79 px at i = 127 and 100 px at i = 255, with a left margin of
     * half the smaller growth. Exceptions are caught and logged.
     */
    protected void updateCameraIv(int i) {
        if (mCameraBg != null) {
            if (i >= 153) {
                mCameraBg.getDrawable().setAlpha((int) (255 - (i - 153) * 2.5f));
            } else {
                mCameraBg.getDrawable().setAlpha(255);
            }
        }
        if (mCameraIv != null) {
            try {
                Drawable drawable = mCameraIv.getDrawable();
                int w = 0, h = 0, cw = 0, ch = 0;
                if (drawable != null) {
                    w = drawable.getIntrinsicWidth();
                    h = drawable.getIntrinsicHeight();
                    cw = (int) (w * SCALE);
                    ch = (int) (h * SCALE);
                }
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mCameraIv.getLayoutParams();
                if (i >= 127) {
                    float step = i - 127;
                    float dw = (w - cw) / 128f * step;
                    float dh = (h - ch) / 128f * step;
                    int mw = (int) (cw + dw);
                    int mh = (int) (ch + dh);
                    int ml = Math.min((int) dw / 2, (int) dh / 2);
                    if (flp == null) {
                        flp = new FrameLayout.LayoutParams(mw, mh);
                    }
                    flp.width = Math.min(w, mw);
                    flp.height = Math.min(h, mh);
                    flp.leftMargin = ml;
                } else {
                    if (flp == null) {
                        flp = new FrameLayout.LayoutParams(cw, ch);
                    }
                    flp.width = cw;
                    flp.height = ch;
                    flp.leftMargin = 0;
                }
                mCameraIv.setLayoutParams(flp);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * A message with no "page_from" value reads as 0, so it only matches a page whose id is 0.
     */
    private boolean isCurrentPageMessage(Message msg){
        Bundle data = msg.getData();
        int pageId = data != null ? data.getInt("page_from") : 0;
        return pageId == getPageId();
    }

    public boolean canUploadPhotoInWelcomeActivity() {
        return false;
    }

    /**
     * false here, so in this class the time-change receiver is neither registered nor
     * unregistered.
     */
    protected boolean canSwitchTimeFormat() {
        return false;
    }

    /**
     * Reruns the day labels when the time broadcast arrives, using mergeLitDays or mergeBabyDays
     * according to mFromLitClass. While the fragment is hidden it only sets mDataChanged. While
     * visible it hands mItems back to the adapter and notifies every row with the
     * "s_part_notify_time_bar" payload.
     */
    class TimeChangeReceiver extends BroadcastReceiver{
        private TimeChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_is_act_time_change".equals(intent.getAction())){
                boolean fromLitClass = mFromLitClass;
                if(fromLitClass){
                    mergeLitDays();
                }else{
                    mergeBabyDays();
                }
                if(!isFragmentVisible()){
                    mDataChanged = true;
                    return;
                }
                if (mAdapter != null) {
                    mAdapter.setItems(mItems);
                    if(mItems != null && !mItems.isEmpty()){
                        mAdapter.notifyItemRangeChanged(0, mItems.size(), "s_part_notify_time_bar");
                    }
                    mDataChanged = false;
                }
            }
        }
    }
}
