/*
 * Shows one timeline or class activity on a single screen: its date row, description header,
 * photo, video and audio rows, quick likes, praises and comments, all as BaseItem rows in one
 * RecyclerView fed from mItems through CommentAdapter. mFromLitClass picks one of two data models
 * for every row: ActiListItem, ActCommentItem and mActivity serve one mode, and LitActivityItem,
 * CommentItem and mLitActivity serve the other. AddCommentHelper owns the input bar, reply
 * targets, the operation bar and sharing, and the activity answers keyboard and list size changes
 * by scrolling so the replied comment stays above the keyboard. One AudioPlayer plays either the
 * activity's audio or a comment's audio; the AudioHolder stored as its tag says which, and state
 * and position callbacks look up the matching on-screen row to update it. Loading, paging, comment
 * selection and most actions are empty protected hooks here that a subclass can override.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.AudioPlayerView;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitCommentPraiseItemView;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.QuickLikeItem;
import com.dw.btime.view.TimeLineRecyclerView;
import com.dw.btime.view.TimelineEmojiKeyBar;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.StringUtils;
import com.dw.core.utils.V;
import com.dw.videoauto.ThumbnailView;
import com.dw.videoauto.VideoMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for secret tip clicks in the rows, for touches on the views
 * with ids comment and guide, for AddCommentHelper callbacks, for audio errors and state changes,
 * and for keyboard changes, so those callbacks below are wired by passing this.
 */
public class CommentBaseActivity extends BTListBaseActivity implements View.OnClickListener, View.OnTouchListener, AddCommentHelperListener, com.dw.btime.config.media.AudioPlayer.OnErrorListener, com.dw.btime.config.media.AudioPlayer.OnStateChangedListener, TimelineEmojiKeyBar.OnKeyboardChangeListener {
    /**
     * Row types, stored in BaseItem.itemType and returned as RecyclerView view types;
     * CommentAdapter.onCreateViewHolder maps each to one row view, and any value it does not know
     * falls back to a text comment row. TYPE_MORE also marks the load-more row that removeMoreItem
     * and hasMore look for.
     */
    protected static final int TYPE_COMMENT_TEXT = 0x1;
    protected static final int TYPE_PHOTO = 0x2;
    protected static final int TYPE_INFO = 0x3;
    protected static final int TYPE_COMMENT_AUDIO = 0x4;
    protected static final int TYPE_VIDEO = 0x5;
    protected static final int TYPE_ACTI_AUDIO = 0x6;
    protected static final int TYPE_QUICK_LIKE = 0x7;
    protected static final int TYPE_PRAISE = 0x8;
    protected static final int TYPE_MORE = 0x9;
    protected static final int TYPE_CALENDAR = 0x0A;
    /**
     * Screen size in pixels, read once in onCreate; prepareFileData sizes photos and videos from
     * the width, and onConfigurationChanged does not refresh it.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Comment id from the "commentId" extra; checkFromDynamicNeedReply hands it to
     * AddCommentHelper as the comment being replied to.
     */
    protected long mSelectedCid;
    private View mRootView;
    /**
     * Root view height captured after the first layout. It stays 0 until captureRootHeight runs,
     * and the size-change handler drops keyboard events while it is 0; adjustScrollForKeyboard
     * compares the current root height against it.
     */
    private int mRootBaseHeight;

    /**
     * User id being replied to, from the "dynamic_reply_to" extra; given to AddCommentHelper in
     * onCreate and again when the reply is prepared.
     */
    private long mReplyTo;
    protected boolean mFromReply;
    /**
     * Class-mode activity, used only when mFromLitClass is true; mActivity below plays the same
     * part in the other mode, and these are what share, praise and comment operations hand to
     * AddCommentHelper.
     */
    public Activity mLitActivity = null;
    protected com.dw.btime.dto.activity.Activity mActivity = null;
    protected long mCid = 0;
    protected long mBid = 0;
    public long mActId  = 0;
    protected String mSecret;
    /**
     * Together with mIsModuleSkip and mSkipRight, decides in InfoView.updatePraiseVisible whether
     * the praise icon shows.
     */
    protected boolean mSkipVisible = false;
    public boolean mPause = false;

    public int mRequestId = 0;
    protected AudioPlayer mAudioPlayer;
    protected CommentAdapter mAdapter;
    public AddCommentHelper mAddCommentHelper;

    public int mSkipRight;

    /**
     * Binding contract for rows: CommentAdapter.onBindViewHolder calls setInfo with the row's item
     * and adapter position on every holder that implements it; the load-more holder does not, so
     * it gets no extra binding.
     */
    public interface OnBindViewHolderImp {
        void setInfo(BaseItem item, int position);
    }
    protected boolean mFromLitClass;

    protected boolean mIsModuleSkip = false;
    protected boolean isFromQbb6 = false;

    /**
     * Single shared load-more row; removeMoreItem finds rows by type rather than by this
     * reference, so any row with TYPE_MORE is treated the same way.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);

    /**
     * Sent back to the caller as "praise_count" by back() when mDataChanged is set.
     */
    public int mCommentNum = 0;

    protected ActiListItem mActiItem = null;
    public LitActivityItem mLitActItem = null;
    /**
     * Separate list of comment rows; removeMoreItem strips the load-more row from it without
     * notifying the adapter, which only shows mItems. onDestroy clears and drops it.
     */
    public List<BaseItem> mCommentItems;

    protected boolean mFromMsg = false;
    protected boolean mFromAlbum = false;
    /**
     * Result flags read by back() in this order: mDataChanged, then mGrowthChanged, then
     * mPgntWeightChanged; only the first one that is set decides the result Intent.
     */
    public boolean mDataChanged = false;
    protected boolean mGrowthChanged = false;
    protected boolean mPgntWeightChanged = false;
    public boolean isDelete = false;

    public TitleBarV1 mTitleBar;
    public String mLogTrackInfo;

    public int mYear, mMonth;
    /**
     * Set by onKeyDown for the back key and cleared by onKeyUp, so a back key-up whose key-down
     * did not reach this activity is ignored.
     */
    private boolean mBackPressed = false;

    protected boolean mNeedScrollToBottom = false;

    /**
     * Starts at -1000; while it keeps that initial value no secret tip is shown on the info,
     * photo, video or audio rows. onClick passes it to the relative selection screen as
     * "range_id".
     */
    protected long mRangeId = -1000;

    /**
     * When true, InfoView hides its own secret tip and clears the description's right margin.
     */
    protected boolean mHasMedia = false;

    /**
     * Reads every extra first because later setup depends on them: mFromReply decides the window's
     * keyboard mode, mReplyTo and the reply name go into AddCommentHelper, and mActId keys the
     * restored draft and the tracking info. It then builds the helper, the audio player with this
     * as its listeners, the title bar, and the list with its load-more and size-change listeners.
     * No data is loaded here; the adapter itself is only created in updateList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
        mScreenHeight = BTScreenUtils.getScreenHeight(this);
        Intent intent = getIntent();
        mSelectedCid = intent.getLongExtra("commentId", 0);
        mFromReply = intent.getBooleanExtra("dynamic_need_reply", false);
        mReplyTo = intent.getLongExtra("dynamic_reply_to", 0);
        String replyName = intent.getStringExtra("dynamic_reply_name");

        mCid = intent.getLongExtra("lit_class_id", 0);
        mBid = intent.getLongExtra("bid", 0);
        mActId = intent.getLongExtra("actId", 0);
        mSecret = intent.getStringExtra("secret");
        mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        isFromQbb6 = intent.getBooleanExtra("is_from_qbb6url", false);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromAlbum = intent.getBooleanExtra("from_album", false);
        mNeedScrollToBottom = intent.getBooleanExtra("need_scroll_to_bottom", false);
        mYear = intent.getIntExtra("year", 0);
        mMonth = intent.getIntExtra("month", 0);

        setContentView(R.layout.comment);
        mRootView = findViewById(R.id.root);
        // Posted so the height is read after the first layout pass; read directly here it would
        // still be 0.
        mRootView.post(() -> captureRootHeight());
        // When opened to reply, the window resizes for the keyboard and asks for it to be visible
        // at once, which is what makes the size-change listener below fire.
        if (mFromReply) {
            setSoftInputAdjustResize();
        }
        mAddCommentHelper = new AddCommentHelper(this, false);
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setUpParent(mRootView, this);
        mAddCommentHelper.setReplyTo(mReplyTo);
        mAddCommentHelper.setReplyName(replyName);
        mAddCommentHelper.setModuleSkip(mIsModuleSkip);
        // Before showing the share bar, points the helper at whichever of mActiItem or mLitActItem
        // is set; if both or neither are set, the helper keeps its previous item.
        mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
            @Override
            public void onShareBtnClick(long cid) {
                if (mAddCommentHelper != null) {
                    if (mActiItem != null && mLitActItem == null) {
                        mAddCommentHelper.updateCurrentItem(mActiItem);
                    } else if (mActiItem == null && mLitActItem != null) {
                        mAddCommentHelper.updateCurrentItem(mLitActItem);
                    }
                    mAddCommentHelper.showShareBar();
                }
            }
        });
        // mEmpty, mProgress and mRecyclerView are inherited from the list base class and are only
        // assigned here.
        mEmpty = findViewById(R.id.empty);
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);

        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });

        // A double tap on the title moves the list back to its first row.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);

            }
        });

        // Restores the draft that back() saved under this activity id, then calls
        // resetSavedComment on the helper.
        mAddCommentHelper.restoreComment(mActId);
        mAddCommentHelper.resetSavedComment();

        mProgress = findViewById(R.id.progress);
        mRecyclerView = (RecyclerListView) findViewById(R.id.comment_list);
        // Without an item animator, notifyItemChanged rebinds rows in place instead of animating
        // the change, which matters for rows rebound often such as the audio and calendar rows.
        mRecyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Only downward paging is wired; reaching the end calls the onMore hook, and the upward
        // callback does nothing.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                CommentBaseActivity.this.onMore();
            }

            @Override
            public void onUpMore() {

            }
        });

        // Keyboard detection works from the list's own size changes, so it only runs when the list
        // is a TimeLineRecyclerView. A shrink of less than 200 px is treated as some other layout
        // change; for example, a list going from 1700 to 900 px high shrinks by 800 and counts as
        // the keyboard opening, while 1700 to 1600 is ignored.
        if (mRecyclerView instanceof TimeLineRecyclerView) {
            ((TimeLineRecyclerView)mRecyclerView).setListener(new TimeLineRecyclerView.OnRecyclerViewSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {

                    //软键盘是否弹出
                    if (h < oldh) {
                        int delt = oldh - h;
                        if (delt < 200) {
                            //可能不是键盘改变
                            return;
                        }
                        if (mAddCommentHelper != null) {
                            // Until captureRootHeight has run there is no reference height to
                            // compute the scroll from, so the event is dropped.
                            if (mRootBaseHeight == 0) {
                                return;
                            }
                            mAddCommentHelper.setOperBarVisible(false, false);
                            try {
                                RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
                                // Puts the last row 120.5 dp below the list's top edge; with one
                                // row or none, nothing is moved. Any exception in this block is
                                // printed and the scroll is skipped.
                                if (lm instanceof LinearLayoutManager && mItems != null && mItems.size() > 1) {
                                    int index = mItems.size() - 1;
                                    int positionOffset = BTScreenUtils.dp2px(CommentBaseActivity.this, 120.5f);
                                    ((LinearLayoutManager)lm).scrollToPositionWithOffset(index, positionOffset);

                                }
                                // Uses the keyboard height remembered in ConfigSp, not the shrink
                                // just measured; for a base height of 1800 px and a stored
                                // keyboard height of 700 px, adjustScrollForKeyboard receives
                                // 1100. The call is posted so it runs after the scroll above has
                                // been laid out.
                                int scrollY = mRootBaseHeight - ConfigSp.getInstance().getKeyBoardHeight();
                                mRecyclerView.post(() -> scrollForKeyboard(scrollY));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                private void scrollForKeyboard(int scrollY) {
                    adjustScrollForKeyboard(scrollY);
                }
            });
        }
        // Adds the activity id to the inherited page tracking map.
        pageExtInfo.put("pageitemId", String.valueOf(mActId));
        // Autoplay monitoring is bound only outside class mode and album mode; onDestroy unbinds
        // under the same test, so those two flags must not change while the screen lives.
        if(!mFromLitClass && !mFromAlbum){
            VideoMonitor.getInstance().bind(this, 2);
        }
    }

    /**
     * Called once, from the post in onCreate; it is not refreshed later, so rotation or other size
     * changes leave mRootBaseHeight as first measured.
     */
    private void captureRootHeight() {
        mRootBaseHeight = mRootView.getHeight();
    }

    /**
     * 需要回复时，滚到对应的评论并准备输入
     */
    protected void checkFromDynamicNeedReply() {
        // Does nothing unless the screen was opened to reply. It first asks the
        // scrollToSelectComment hook to bring the target comment into view, then posts the rest so
        // it runs after that scroll's layout: it sets the hint to the submit prefix plus the reply
        // name and a colon, gives the helper the activity, comment and user being replied to,
        // scrolls by the last keyboard height, and falls back to scrolling to the bottom when
        // getCommentView finds no view.
        if (mFromReply) {
            //1、滚动到选中评论位置  2、弹出软键盘
            scrollToSelectComment();

            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAddCommentHelper == null) return;
                    String replyName = mAddCommentHelper.getReplyName();
                    EditText commentEt = mAddCommentHelper.getCommentEt();
                    if (commentEt == null) {
                        return;
                    }
                    // With an empty reply name the field keeps its existing hint.
                    if (!TextUtils.isEmpty(replyName)) {
                        commentEt.setHint(getResources().getString(R.string.str_comment_submit) + replyName + ":");
                    }

                    mAddCommentHelper.setReplyActId(mActId);
                    mAddCommentHelper.setReplyCid(mSelectedCid);
                    mAddCommentHelper.setReplyTo(mReplyTo);

                    // Scrolling must come after the reply ids are set, because
                    // adjustScrollForKeyboard looks up the comment view by the helper's reply
                    // comment id.
                    scrollByKeyboardHeight();

                    // getCommentView returns null in this class, so without an override the list
                    // ends at its last row here; failures of that scroll are printed and ignored.
                    if (getCommentView() == null) {
                        try {
                            scrollToBottom();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the height last recorded by the helper's soft-key helper for comments and passes it
     * on; adjustScrollForKeyboard ignores values of 0 or less, so such a height scrolls nothing.
     */
    private void scrollByKeyboardHeight() {
        if (mAddCommentHelper != null && mAddCommentHelper.getSoftKeyInputHelper() != null) {
            int scrollY = mAddCommentHelper.getSoftKeyInputHelper().getLastHeightForComment();
            adjustScrollForKeyboard(scrollY);
        }
    }

    //调整大小并显示软键盘
    private void setSoftInputAdjustResize() {
        // Any failure setting the mode is printed and ignored, leaving the window's existing input
        // mode.
        try {
            Window window = this.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点赞按钮显隐
    protected void setPraiseVisible(boolean visible) {
        // Acts only on an info row that is currently laid out; if the header has scrolled away
        // nothing changes, and the next bind applies InfoView's own praise rule instead.
        ImageView praiseView = findVisiblePraiseView();
        if (praiseView != null) {
            praiseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    //获取可视item范围，获取infoview
    private ImageView findVisiblePraiseView() {
        // range[0] of -1 means there is no layout manager; otherwise the first InfoView found in
        // the visible range wins.
        int range[] = new int[2];
        getVisibleItemScope(range);
        if (range[0] == -1) {
            return null;
        }
        for(int i=range[0]; i<=range[1]; i++){
            View view = getViewByPosition(i);
            if (view instanceof InfoView) {
                return ((InfoView) view).getPraise();
            }
        }
        return null;
    }

    /**
     * Writes the helper's current reply activity id and reply target back into the helper
     * unchanged.
     */
    @Override
    public void onCommentActivityCommentEtTouch() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(mAddCommentHelper.getReplyActId());
            mAddCommentHelper.setReplyTo(mAddCommentHelper.getReplyTo());
        }
    }

    /**
     * Moves the music stream by one step and shows the system volume UI with a click sound; the
     * early return covers a missing audio service. onKeyUp calls this once per press because
     * onKeyDown swallows the key-down.
     */
    public void updateVolume(boolean increase) {
        AudioManager amg = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (amg == null) {
            return;
        }
        if (increase) {
            amg.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            amg.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Stops any audio with isPlayNext false; onStateChanged only refreshes rows when playNext is
     * true, so the rows are not updated by this stop. mPause is public so other code can see the
     * screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudioPlay(false);
        // Sets the shared VideoConfig.autoSync flag on every pause.
        VideoConfig.autoSync = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Only the vertical distance is used; dx is ignored. Posting lets a pending layout finish
     * first, and the view is checked again because the runnable runs later.
     */
    private void scrollRecyclerBy(final int dx, final int dy) {
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        mRecyclerView.scrollBy(0, dy);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Results other than RESULT_OK are dropped before AddCommentHelper sees them. A large-view
     * result flagged "act_delete" closes this screen, and a baby picked from the share list opens
     * AddShareRecorder with that bid (0 when no data came back) and with the activity of the
     * current mode, if loaded, as "activity_content".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null && data.getBooleanExtra("act_delete", false)) {
                finish();
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            long bid = 0;

            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", mFromLitClass);
            intent.putExtra("timeline_share_type", 0);
            if (mFromLitClass) {
                if (mLitActivity != null) {
                    intent.putExtra("activity_content", mLitActivity);
                }
            } else {
                if (mActivity != null) {
                    intent.putExtra("activity_content", mActivity);
                }
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    /**
     * Stops file loading and calls the helper's onDestroy before dropping the adapter, comment
     * list and player references; playback itself was already stopped in onPause. The video
     * monitor is unbound under the same condition it was bound in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mCommentItems != null) {
            mCommentItems.clear();
            mCommentItems = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer = null;
        }
        if(!mFromLitClass && !mFromAlbum){
            VideoMonitor.getInstance().unbind(this);
        }
    }

    /**
     * Builds fileData from the item's JSON, then fills the display size and image source fields
     * used by the photo and video rows. The display size comes from Common.getImageDisplaySize
     * with the content padding on both sides of the screen width. Local items show their existing
     * file path; remote items ask ImageUrlUtil for a fitted URL, whose array gives the URL at
     * index 0, the cache path at 1 and, when index 2 is "larger" and index 4 is set, an existing
     * file at 4 and its size at 5. If no fileData can be built, the item is left unchanged.
     */
    private void prepareFileData(FileItem item, boolean isFirst) {
        if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData == null) {
            return;
        }
        int[] size = null;
        String img = null;
        String url = null;
        int fileSize = 0;
        String imgType = null;
        String existFile = null;
        // A local item whose data is not a LocalFileData, or a remote one that is not a FileData,
        // keeps size null and its display size unchanged.
        if (item.local) {
            if (item.fileData instanceof LocalFileData) {
                LocalFileData fileData = (LocalFileData)item.fileData;
                int imgHeight = 0, imgWidth = 0;
                if (fileData.getHeight() != null) {
                    imgHeight = fileData.getHeight();
                }
                if (fileData.getWidth() != null) {
                    imgWidth = fileData.getWidth();
                }
                int margin = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, margin,
                        margin, imgWidth,
                        imgHeight);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                img = fileData.getExistFilePath();
            }
        } else {
            if (item.fileData instanceof FileData) {
                FileData fileData = (FileData) item.fileData;
                int imgHeight = 0, imgWidth = 0;
                if (fileData.getHeight() != null) {
                    imgHeight = fileData.getHeight();
                }
                if (fileData.getWidth() != null) {
                    imgWidth = fileData.getWidth();
                }
                int margin = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, margin,
                        margin, imgWidth,
                        imgHeight);

                item.displayWidth = size[0];
                item.displayHeight = size[1];
                String[] strs = ImageUrlUtil.getFitinImageUrl(fileData, item.displayWidth, item.displayHeight, true);
                if (strs != null) {
                    img = strs[1];
                    url = strs[0];
                    if ("larger".equals(strs[2]) && strs[4] != null) {
                        imgType = strs[2];
                        existFile = strs[4];
                        fileSize = Integer.parseInt(strs[5]);
                    }
                }

            }
        }
        // A display taller than wide whose getRadio value exceeds 2.5 is cut to a square, its
        // height set to its width.
        if ((item.displayWidth < item.displayHeight) &&
                DWBitmapUtils.getRadio(size) > 2.5f) {
            item.displayHeight = item.displayWidth;
        }
        item.cachedFile = img;
        item.url = url;
        item.fileSize = fileSize;
        item.existedFile = existFile;
        item.existedFileType = imgType;
    }

    /**
     * Matches only TYPE_COMMENT_AUDIO rows, so only audio comments can be found, and returns the
     * first with the given cid or null. The cast assumes the timeline model; findCommentItem below
     * is the class-mode twin, and toggleAudio picks between them by mFromLitClass.
     */
    private ActCommentItem findActCommentItem(long cid) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_COMMENT_AUDIO) {
                ActCommentItem commentItem = (ActCommentItem)item;
                if (commentItem.cid == cid) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    private CommentItem findCommentItem(long cid) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_COMMENT_AUDIO) {
                CommentItem commentItem = (CommentItem)item;
                if (commentItem.cid == cid) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TYPE_ACTI_AUDIO row, or null when the list has none or is not set.
     */
    private ActiAudioItem findActiAudioItem() {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI_AUDIO) {
                return (ActiAudioItem) item;
            }
        }
        return null;
    }

    /**
     * Toggling works through the AudioHolder kept as the player's tag. Tapping the source that is
     * already loaded pauses it when playing and resumes it when paused; any other case stops the
     * current audio with isPlayNext true and starts the chosen source from the start. For example,
     * with comment 42 playing, tapping 42 pauses it, tapping 42 again resumes it, and tapping
     * comment 7 stops 42 and starts 7.
     */
    private void toggleAudio(boolean isComment, long commentId) {
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            if (holder.isComment == isComment &&
                    holder.commentId == commentId) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return ;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return ;
                }
            }
            // Stopping with isPlayNext true lets onStateChanged refresh the old row while its
            // holder is still the tag.
            stopAudioPlay(true);
        }
        String url = null, filepath = null;
        // Comment audio lives in the comment's text as file-data JSON, while the activity audio
        // row already carries its file name and URL.
        if (isComment) {
            if (mFromLitClass) {
                CommentItem commentItem = findCommentItem(commentId);
                if (commentItem != null) {
                    String[] strs = parseAudioUrl(commentItem.text.toString());
                    filepath = strs[1];
                    url = strs[0];
                }
            } else {
                ActCommentItem commentItem = findActCommentItem(commentId);
                if (commentItem != null) {
                    String[] strs = parseAudioUrl(commentItem.text.toString());
                    filepath = strs[1];
                    url = strs[0];
                }
            }
        } else {
            ActiAudioItem actiAudioItem = findActiAudioItem();
            if (actiAudioItem != null) {
                filepath = actiAudioItem.filename;
                url = actiAudioItem.url;
            }
        }
        // Playback starts only when a local path was found; the new holder records which source it
        // is, so later taps and callbacks can match it.
        if (filepath != null) {
            //从音频头开始播
            holder = new AudioHolder();
            holder.commentId = commentId;
            holder.audioId = mActId;
            holder.isComment = isComment;
            mAudioPlayer.startPlay(filepath, url, holder);
        }
    }

    /**
     * Returns a two-slot array of URL then local path, never null; both slots stay null for empty
     * text or when parsing throws.
     */
    private String[] parseAudioUrl(String text) {
        String[] strs = new String[2];
        if (!TextUtils.isEmpty(text)) {
            try {
                String[] audioStrs = ImageUrlUtil.getFileUrl(FileDataUtils.createFileData(text));
                if (audioStrs != null) {
                    strs[1] = audioStrs[1];
                    strs[0] = audioStrs[0];
                }
            } catch (Exception e) {

            }
        }
        return strs;
    }

    private void stopAudioPlay(boolean isPlayNext) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(isPlayNext);
        }
    }

    /**
     * 找到对应的audioPlayView
     */
    private View findAudioView(AudioHolder audioHolder) {
        // Finds the row index for the holder's source, then returns its player view only if that
        // row is inside the visible range. Off-screen rows give null and their updates are
        // skipped; the activity audio holder re-applies the player state when such a row is bound
        // again. The comment cast follows mFromLitClass, so the rows must match the current mode.
        if (mItems == null) {
            return null;
        }
        int index = -1;
        if (audioHolder.isComment) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_COMMENT_AUDIO) {
                    long itemCid = mFromLitClass ? ((CommentItem) item).cid : ((ActCommentItem) item).cid;
                    if (itemCid == audioHolder.commentId) {
                        index = i;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);

                //活动的audio只有一个item
                if (item.itemType == TYPE_ACTI_AUDIO) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return null;
        }
        int range[] = new int[2];
        getVisibleItemScope(range);
        if (index >= range[0] && index <= range[1]) {
            if (audioHolder.isComment) {
                View view = getViewByPosition(index);
                if (view instanceof AudioCommentView) {
                    return ((AudioCommentView)view).getAudioPlayerView();
                }

            } else {
                View view = getViewByPosition(index);
                if (view instanceof ActiAudioView) {
                    return ((ActiAudioView) view).getAudioPlayerView();
                }
            }
        }
        return null;
    }

    /**
     * Forwards the state to whichever player view type the row uses; a null view from an
     * off-screen row means no update.
     */
    private void notifyAudioState(AudioHolder audioHolder, int state) {
        View view = findAudioView(audioHolder);
        if (view != null) {
            if (view instanceof AudioPlayerView) {
                ((AudioPlayerView)view).stateChanged(state);
            } else if (view instanceof ActivityAudioZone) {
                ((ActivityAudioZone)view).stateChanged(state);
            }
        }
    }

    /**
     * Only reacts to changes raised with playNext true and while a holder is set. State 0 also
     * rewinds the holder's position and clears the activity audio progress.
     */
    @Override
    public void onStateChanged(int state, boolean playNext) {
        if (mAudioPlayer == null) {
            return;
        }
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder != null && playNext) {
            notifyAudioState(holder, state);
            if (state == 0) {
                holder.playPosition = 0;
                updateAudioProgress(0);
            }
        }
    }

    /**
     * Records the position in the holder, then updates the on-screen view: a comment player gets
     * the position when above 0, while the activity audio zone gets it through the player's seek
     * cache for mActId. Progress is the position as a percent of the view's duration; for position
     * 15000 and duration 60000 it is 25. A duration of 0 or a progress of 0 leaves the stored
     * progress untouched.
     */
    @Override
    public void onPosition(int position) {
        if (mAudioPlayer == null) {
            return;
        }
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            View view = findAudioView(holder);
            if (view == null) {
                return;
            }
            long duration = 0;
            holder.playPosition = position;
            if (view instanceof AudioPlayerView) {
                if (position > 0) {
                    ((AudioPlayerView)view).setPosition(position);
                }
                duration = ((AudioPlayerView)view).getDuration();
            } else if (view instanceof ActivityAudioZone) {
                if (mAudioPlayer != null) {
                    mAudioPlayer.updateSeekCache(position, mActId);
                }
                duration = ((ActivityAudioZone)view).getDuration();
            }
            if (duration > 0) {
                int progress = (int) (position * 100 / duration);
                if (progress > 0) {
                    updateAudioProgress(progress);
                }
            }
        }
    }

    /**
     * @param progress
     * 播放音频时更新进度
     */
    private void updateAudioProgress(int progress) {
        // Clamps to 100, stores the value on the activity audio row so a later bind shows it, and
        // pushes it to the row's view when that row is laid out. Only the first audio row is
        // updated.
        if (mItems == null || mRecyclerView == null) return;
        if (progress > 100) {
            progress = 100;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI_AUDIO) {
                ActiAudioItem audioItem = (ActiAudioItem) item;
                audioItem.audioProgress = progress;

                View playView = getViewByPosition(i);
                if (playView instanceof ActiAudioView) {
                    try {
                        ((ActiAudioView) playView).setAudioProgress(progress);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Hands player error codes to the shared error display.
     */
    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    /**
     * CommentAdapter keeps a reference to the list it is built with, so after mItems is replaced
     * by another list object this must be called with forceReload true; otherwise the existing
     * adapter is just notified of a full change.
     */
    protected void updateList(boolean forceReload) {
        if (mRecyclerView == null) return;
        if(forceReload || mAdapter == null) {
            mAdapter = new CommentAdapter(mRecyclerView, mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Scans from the last row down to index 1 and reports whether any of them is a load-more row;
     * a null or empty list gives false.
     */
    protected boolean hasMore(List<BaseItem> items) {
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i > 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    return true;
                }
            }
        }

        return false;
    }

    public void notifyDataChanged(){
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Negative positions, such as the adapter's no-position value, are ignored.
     */
    public void notifyItemDateChange(int position) {
        if (mAdapter != null && position > -1) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Called by the calendar row after the day display mode is toggled; empty here.
     */
    protected void changeActTime () {

    }

    /**
     * Prefers a festival for the activity date, measured against the given date; without one it
     * falls back to the localized weekday. Calendar numbers Sunday as 1, so a Wednesday,
     * DAY_OF_WEEK 4, is passed as 3. A null date or item leaves the item unchanged.
     */
    protected void calculateWeek(Date date, LitActivityItem item) {
        if (date == null || item == null) {
            return;
        }
        item.festival = BtTimeLineUtils.getFestival(this, date, new Date(item.actTime));
        if (item.festival == null) {
            Calendar c = DateUtils.calendarInstance();
            c.setTimeInMillis(item.actTime);
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            item.festival = ConfigCommonUtils.toLocalWeek(this, weekday - 1);
        }
    }

    /**
     * Same rule for the timeline model, reading the date from item.time; the argument order is
     * reversed compared with the overload above.
     */
    protected void calculateWeek(com.dw.btime.view.ActiListItem item, Date today) {
        if (item == null || today == null) {
            return;
        }
        item.festival = BtTimeLineUtils.getFestival(this, today, item.time);
        if (item.festival == null) {
            Calendar c = DateUtils.calendarInstance();
            c.setTime(item.time);
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            item.festival = ConfigCommonUtils.toLocalWeek(this, weekday - 1);
        }
    }

    /**
     * Converts a seek position into a percent of the audio zone's duration and stores it on the
     * activity audio row, without redrawing; for position 30000 and duration 120000 it stores 25.
     * Nothing is stored when the row is not laid out or the duration is 0.
     */
    private void updateAudioProgressBar(int progress) {
        if (mItems == null) {
            return;
        }
        ActiAudioItem audioItem = null;
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI_AUDIO) {
                audioItem = (ActiAudioItem) item;
                index = i;
                break;
            }
        }
        if (index == -1) {
            return ;
        }
        ActivityAudioZone audioPlayerView = null;
        View view = getViewByPosition(index);
        if (view instanceof ActiAudioView) {
            audioPlayerView = ((ActiAudioView) view).getAudioPlayerView();
        }
        if (audioPlayerView != null && audioPlayerView.getDuration() > 0) {
            audioItem.audioProgress = progress * 100 / audioPlayerView.getDuration();
        }
    }

    /**
     * Sets the top margin of a row's content view, whose layout params must be FrameLayout ones.
     * When firstChild is true the margin is the shared content top padding; otherwise it is 12.5
     * dp for the info row, 17 dp for activity audio and 5 dp for the rest. A timeline info row
     * with tags but no description gets 0 whatever its position.
     */
    private void setTopMargin(View contentView, boolean firstChild, int type) {
        if (contentView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int margin;
            if (type == TYPE_INFO) {
                //有标签且没有文字时，不需要上边距
                if (!mFromLitClass && mActiItem != null &&
                        mActiItem.timelineTagList != null && !mActiItem.timelineTagList.isEmpty() &&
                        TextUtils.isEmpty(mActiItem.des)) {
                    margin = 0;
                } else {
                    margin = firstChild ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) :
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics());
                }
            } else if (type == TYPE_ACTI_AUDIO) {
                margin = firstChild ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) :
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, getResources().getDisplayMetrics());
            } else {
                margin = firstChild ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) :
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
            }
            params.topMargin = margin;
            contentView.setLayoutParams(params);
        }
    }

    /**
     * A down touch on the comment field hides the emoji panel and shows the keyboard, then falls
     * through to return false so the field still handles the touch itself. Down, up and move on
     * the guide view are all consumed so they do not reach the views below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.comment) {
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.setExpressionVisible(false);
                        mAddCommentHelper.showSoftKeyBoard();
                    }
                }
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (v.getId() == R.id.guide) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * The helper gets the key first and may consume it. Back acts only when its key-down was seen
     * here; if checkExpression returns true the key is consumed and the screen stays, otherwise it
     * leaves through back(). Volume keys change the volume once per press. Apart from an unarmed
     * back key, every key that gets past the helper is reported as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (mAddCommentHelper != null && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackPressed) {
                return false;
            }
            mBackPressed = false;
            if (mAddCommentHelper != null && mAddCommentHelper.checkExpression()) {
                return true;
            }
            back();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolume(true);
        }
        return true;
    }

    /**
     * Back and volume key-downs are consumed so the action happens only on key-up; back also arms
     * mBackPressed for onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键时，返回前执行一些操作
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            mBackPressed = true;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume is changed once, on key-up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the result, saves a non-empty draft under mActId for restoreComment, then finishes.
     * Only the first set flag shapes the result: with both mDataChanged and mGrowthChanged true,
     * the caller receives "praise_count" and "activity_remove" but no "update_growth". When none
     * of the first three flags is set, this method sets no result.
     */
    public void back() {
        if (mDataChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("praise_count", mCommentNum);
            intent.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, intent);
        } else if (mGrowthChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("update_growth", true);
            setResult(RESULT_OK, intent);
        } else if (mPgntWeightChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("pgnt_weight_data_changed", true);
            setResult(RESULT_OK, intent);
        } else if (mFromMsg) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("activity_remove", isDelete);
            if (mDataChanged) {
                setResult(RESULT_OK, intent);
            }
        }

        if (mAddCommentHelper != null) {
            EditText editText = mAddCommentHelper.getCommentEt();
            if (editText != null) {
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    mAddCommentHelper.saveComment(mActId, content);
                }
            }
        }
        finish();
    }

    /**
     * Looks in mActiItem's own comment list rather than in the displayed rows; returns null in
     * class mode or when no comment has the cid.
     */
    protected ActCommentItem getActCommentItem(long actId, long cid){
        if(mActiItem != null && mActiItem.commentList != null){
            for(int i = 0; i < mActiItem.commentList.size(); i++){
                ActCommentItem commentItem = mActiItem.commentList.get(i);
                if(commentItem != null && commentItem.cid == cid){
                    return commentItem;
                }
            }
        }
        return null;
    }

    /**
     * Every secret tip icon uses this handler, so any such tap opens the relative selection screen
     * for this baby and activity with the current range id, started for result with
     * REQUEST_CODE_TO_RELATIVE_SELECTED.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, RelativeSelectListActivity.class);
        intent.putExtra("is_from_secret_tip", true);
        intent.putExtra("range_id", mRangeId);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", mActId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED);
    }

    /**
     * The scrollY argument is not used here; only the field's cursor is affected.
     */
    @Override
    public void onKeyboardShow(int scrollY) {
        //显示输入光标
        if (mAddCommentHelper != null && mAddCommentHelper.getCommentEt() != null) {
            mAddCommentHelper.getCommentEt().setCursorVisible(true);
        }
    }

    @Override
    public void onKeyboardHide() {
        if (mAddCommentHelper == null) return;
        mAddCommentHelper.onKeyboardHidden();
    }



    /**
     * Computes how far to scroll so the replied comment sits just above the comment bar: the
     * comment's bottom on screen without the status bar, minus scrollY, plus the comment bar
     * height. For a comment at y 1200 with height 150, a 60 px status bar, scrollY 1100 and a 120
     * px bar: 1200 + 150 - 60 = 1290, then 1290 - 1100 + 120 = 310, so the list scrolls 310 px.
     * Without a comment view the scroll is 0, but the bar and cursor are still shown.
     */
    private void adjustScrollForKeyboard(int scrollY) {
        if (mAddCommentHelper != null && scrollY > 0) {
            //需要移动的距离为：评论item底部位置 - 状态栏高度 - 键盘高度 + 评论条高度;
            int locationY = 0;
            View commentView = getCommentView(mAddCommentHelper.getReplyCid());
            if (commentView != null) {
                int viewLocation[] = new int[2];
                commentView.getLocationOnScreen(viewLocation);
                locationY = viewLocation[1] + commentView.getMeasuredHeight() - BTScreenUtils.getStatusBarHeight(this);

                locationY = locationY - scrollY + mAddCommentHelper.getCommentBarHeight();
            }

            //弹起输入法
            mAddCommentHelper.setEditCursorVisible(true);
            mAddCommentHelper.setCommentBarVisible(true);
            // If the root still has its base height, no keyboard resize has been seen, and the
            // field's cursor is hidden again.
            if (mRootView.getHeight() == mRootBaseHeight) {
                mAddCommentHelper.getCommentEt().setCursorVisible(false);
            }

            scrollRecyclerBy(0, locationY);
        }
    }

    /**
     * Besides the base receivers, listens for "key_audio_play_progress"; the message object is
     * unboxed as an activity id, and only a message for this activity resets the player's seek
     * cache to 0.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (message != null) {
                    long actId = (long) message.obj;
                    if (mAudioPlayer != null && actId == mActId) {
                        mAudioPlayer.updateSeekCache(0, mActId);
                    }
                }
            }
        });
    }

    /*-----------TrackExtAction -------------*/
    public HashMap<String, String> makeExtInfo() {
        // Tracking extras carrying only the activity id.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("ActivityId", String.valueOf(mActId));
        return ext;
    }

    /**
     * Logs four View events, one for each quick-like type, when the praise icon opens the
     * operation bar.
     */
    private void logQuickLikeView() {
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("Type", "QuickLike_Embarrass");
        AliAnalytics.logActivityV3(getPageNameWithId(), "View", null, extMap);

        HashMap<String, String> extMap1 = new HashMap<>();
        extMap1.put("Type", "QuickLike_Risus");
        AliAnalytics.logActivityV3(getPageNameWithId(), "View", null, extMap1);

        HashMap<String, String> extMap2 = new HashMap<>();
        extMap2.put("Type", "QuickLike_Cute");
        AliAnalytics.logActivityV3(getPageNameWithId(), "View", null, extMap2);

        HashMap<String, String> extMap3 = new HashMap<>();
        extMap3.put("Type", "QuickLike_Love");
        AliAnalytics.logActivityV3(getPageNameWithId(), "View", null, extMap3);
    }

    /**
     * Timeline events are logged under this page's name with id.
     */
    private void logTimeLine(String action, String label, HashMap<String, String> extMap){
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, label, extMap);
    }

    /*-----------TrackExtAction -------------*/

    protected void scrollToBottom() {
        // Needs at least two rows; with one row or none the list stays where it is.
        if (mRecyclerView != null && mItems != null && mItems.size() > 1) {
            int index = mItems.size() - 1;
            mRecyclerView.scrollToPosition(index);
        }
    }

    /**
     * Writes the first visible position and that plus the child count minus one; the child count
     * can include partly visible rows, so the range may reach past the last fully visible row. For
     * example, first 3 with 5 children gives 3 to 7. Both are -1 without a layout manager, and the
     * cast assumes a LinearLayoutManager.
     */
    protected void getVisibleItemScope(int[] range) {
        int first = -1;
        int last = -1;
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            first = layoutManager.findFirstVisibleItemPosition();
            last = layoutManager.getChildCount() + first - 1;
        }
        range[0] = first;
        range[1] = last;
    }

    /**
     * Null when the position is not currently laid out or there is no layout manager.
     */
    protected View getViewByPosition(int position) {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            return mRecyclerView.getLayoutManager().findViewByPosition(position);
        }
        return null;
    }

    /**
     * Removes the load-more row from both lists, notifying the adapter only for mItems.
     */
    public void removeMoreItem() {
        removeMoreItem(mItems, true);
        removeMoreItem(mCommentItems, false);
    }

    /**
     * Removes only the last load-more row found scanning from the end, then stops, and notifies
     * that index when asked.
     */
    protected void removeMoreItem(List<BaseItem> items, boolean notify) {
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == TYPE_MORE) {
                    items.remove(i);
                    if (notify && mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    return;
                }
            }
        }
    }

    /*-------BaseRecyclerAdapter相关----------*/
    //文本评论的holder
    public class RecyclerViewTextCommentViewHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        /**
         * The row view is built in code without a parent, so full-width, wrap-content RecyclerView
         * params are set here; the other holders do the same.
         */
        private RecyclerViewTextCommentViewHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * Casts by mode, so the bound item must be a CommentItem in class mode and an
         * ActCommentItem otherwise.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            if (mFromLitClass) {
                CommentItem commentItem = (CommentItem)item;
                ((CommentTextView)itemView).bindLitComment(commentItem);
            } else {
                ActCommentItem commentItem = (ActCommentItem) item;
                ((CommentTextView) itemView).bindActComment(commentItem);
            }
        }
    }

    //点赞好友头像的holder
    public class RecyclerViewPraiseHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        /**
         * Binds from mLitActItem, whatever item the row carries.
         */
        private RecyclerViewPraiseHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setInfo(BaseItem item, int position) {
            if (itemView instanceof LitCommentPraiseItemView) {
                ((LitCommentPraiseItemView) itemView).setInfo(mLitActItem);
            }
        }
    }

    public class RecyclerViewQuickLikeHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewQuickLikeHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * Binds the mode's activity item rather than the row's item; any binding error is
         * swallowed, leaving the view as last bound.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            if (itemView instanceof QuickLikeView) {
                try {
                    if (mFromLitClass) {
                        ((QuickLikeView) itemView).bindLitQuickLike(mLitActItem);
                    } else {
                        ((QuickLikeView) itemView).bindQuickLike(mActiItem);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Tapping the date row flips the global show-days setting, broadcasts the change, calls the
     * changeActTime hook and rebinds this row if it still has an adapter position.
     */
    public class RecyclerViewCalendarHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewCalendarHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isActShowDays = BTEngine.singleton().getConfig().isActShowDays();
                    BTEngine.singleton().getConfig().setIsActShowDays(!isActShowDays);
                    BTEngine.singleton().getBroadcastMgr().sendChangeActivityTimeMode();
                    changeActTime();

                    int position = getAdapterPosition();
                    if (position >= 0) {
                        mAdapter.notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public void setInfo(BaseItem item, int position) {
            if (itemView instanceof ActDateView) {
                try {
                    if (mFromLitClass) {
                        ((ActDateView) itemView).bindDate(mLitActItem);
                    } else {
                        ((ActDateView) itemView).bindDate(mActiItem);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    public class RecyclerViewVideoHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewVideoHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * Returns null when the row view is not an ActVideoView.
         */
        public AutoFixedTextureView getVideoView() {
            if (itemView instanceof ActVideoView) {
                return ((ActVideoView) itemView).getVideoTextureView();
            }
            return null;
        }

        /**
         * Uses only the first file of the row, preparing its file data on first bind. The
         * thumbnail is reset to the placeholder colour before BTImageLoader loads the image into
         * the view, so a reused row does not keep the previous frame while loading.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            BTVideoItem mediaItem = (BTVideoItem) item;

            if (itemView instanceof ActVideoView) {
                ActVideoView videoView = (ActVideoView) itemView;
                FileItem videoItem = null;
                if (mediaItem.fileItemList != null && !mediaItem.fileItemList.isEmpty()) {
                    videoItem = mediaItem.fileItemList.get(0);
                }
                if (videoItem != null) {
                    if (videoItem.fileData == null) {
                        prepareFileData(videoItem, true);
                    }
                }
                videoView.bindVideo(videoItem, position);
                videoView.setThumbnailDrawable(null);
                BTImageLoader.loadImage(CommentBaseActivity.this, videoItem, videoView);
            }
        }
    }

    public class RecyclerViewPhotoHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {

        private RecyclerViewPhotoHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        @Override
        public void setInfo(BaseItem item, int position) {
            BTVideoItem mediaItem = (BTVideoItem) item;

            if (itemView instanceof ActPhotoView) {
                ActPhotoView photoView = (ActPhotoView) itemView;
                boolean hasPhotoZone = false;
                FileItem time = null;
                if (mediaItem.fileItemList != null && !mediaItem.fileItemList.isEmpty()) {
                    time = mediaItem.fileItemList.get(0);
                }
                if (time != null) {
                    if (time.fileData == null) {
                        prepareFileData(time, mediaItem.first);
                    }
                }
                // hasPhotoZone is set when the activity's item list has an entry of type 2
                // according to Utils.getActiItem or LitClassUtils.getLitActiItem; only then does
                // the first photo drop its top margin.
                if (mActivity != null) {
                    if (Utils.getActiItem(mActivity.getItemList(), 2) != null) {
                        hasPhotoZone = true;
                    }
                } else if (mLitActivity != null) {
                    if (LitClassUtils.getLitActiItem(mLitActivity.getItemList(), 2) != null) {
                        hasPhotoZone = true;
                    }
                }

                // Same placeholder-then-load sequence as the video row.
                photoView.bindPhoto(time, position, mediaItem.first && hasPhotoZone);
                photoView.setPhotoDrawable(null);
                BTImageLoader.loadImage(CommentBaseActivity.this, time,photoView);
            }
        }
    }

    public class RecyclerViewInfoHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewInfoHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * Refreshes per-position state through updateInfo or updateLitInfo and reattaches the
         * delete and re-upload listeners on every bind; those call the onActivityDelete and
         * onActivityReUpload hooks.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            if (itemView instanceof InfoView) {
                if (mFromLitClass) {
                    ((InfoView)itemView).updateLitInfo(position);
                } else {
                    ((InfoView)itemView).updateInfo(position);
                }
                ((InfoView)itemView).setOnDeleteClick(naviView -> onDeleteClick(naviView));
                ((InfoView)itemView).setOnReUploadClick(naviView -> onReUploadClick(naviView));
            }
        }

        private void onDeleteClick(View v) {
            onActivityDelete();
        }

        private void onReUploadClick(View v) {
            onActivityReUpload ();
        }
    }

    //评论语音
    public class RecyclerViewCommentAudioHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewCommentAudioHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * Casts by mode like the text comment holder; a view of another type is left unbound.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            if (mFromLitClass) {
                CommentItem commentItem = (CommentItem) item;
                if (itemView instanceof AudioCommentView) {
                    ((AudioCommentView) itemView).setInfo(commentItem);
                }
            } else {
                ActCommentItem commentItem = (ActCommentItem) item;
                if (itemView instanceof AudioCommentView) {
                    ((AudioCommentView) itemView).setInfo(commentItem);
                }
            }
        }

    }
    //活动语音
    public class RecyclerViewActiAudioHolder extends BaseRecyclerHolder implements OnBindViewHolderImp {
        private RecyclerViewActiAudioHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        /**
         * After binding, the zone is made to reflect the shared player: if the player's tag is
         * activity audio, the zone takes the player's current state and, for state 2, is set back
         * to position 0; otherwise it shows state 0. This restores playback state on rows that
         * were off screen while updates were skipped.
         */
        @Override
        public void setInfo(BaseItem item, int position) {
            ActiAudioItem audioItem = (ActiAudioItem) item;
            if (itemView instanceof ActiAudioView) {
                ActiAudioView audioView = (ActiAudioView) itemView;
                audioView.setInfo(audioItem, position);
                ActivityAudioZone audioPlayerView = audioView.getAudioPlayerView();
                if (audioPlayerView != null) {
                    //音频正在播放时，状态变化
                    AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
                    if (holder != null && !holder.isComment) {
                        audioPlayerView.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioPlayerView.setPosition(0);
                        }
                    } else {
                        audioPlayerView.stateChanged(0);
                    }
                }
            }
        }
    }
    /**
     * Adapter over the list passed in, held by reference; context is inherited from
     * BaseRecyclerAdapter.
     */
    public class CommentAdapter extends BaseRecyclerAdapter {
        public CommentAdapter(RecyclerView recyclerView, List<BaseItem> items) {
            super(recyclerView);
            this.items = items;
        }

        /**
         * One row view per type, built in code except the praise and load-more rows, which are
         * inflated; unknown types fall into the text comment case. The load-more row starts in its
         * loading state.
         */
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;

            switch (viewType) {
                case TYPE_COMMENT_TEXT:
                default:
                    CommentTextView textView = new CommentTextView(context);
                    holder = new RecyclerViewTextCommentViewHolder(textView);
                    break;
                case TYPE_PHOTO:
                    ActPhotoView photoView = new ActPhotoView(context);
                    holder = new RecyclerViewPhotoHolder(photoView);
                    break;
                case TYPE_COMMENT_AUDIO:
                    AudioCommentView audioCommentView = new AudioCommentView(context);
                    holder = new RecyclerViewCommentAudioHolder(audioCommentView);
                    break;
                case TYPE_INFO:
                    InfoView infoView = new InfoView(context);
                    holder = new RecyclerViewInfoHolder(infoView);
                    break;
                case TYPE_VIDEO:
                    ActVideoView videoView = new ActVideoView(context);
                    holder = new RecyclerViewVideoHolder(videoView);
                    break;
                case TYPE_ACTI_AUDIO:
                    ActiAudioView audioView = new ActiAudioView(context);
                    holder = new RecyclerViewActiAudioHolder(audioView);
                    break;
                case TYPE_QUICK_LIKE:
                    QuickLikeView quickLikeView = new QuickLikeView(context);
                    holder = new RecyclerViewQuickLikeHolder(quickLikeView);
                    break;
                case TYPE_PRAISE:
                    View praiseView = LayoutInflater.from(context).inflate(R.layout.comment_praise_view, parent, false);
                    holder = new RecyclerViewPraiseHolder(praiseView);
                    break;
                case TYPE_CALENDAR:
                    ActDateView dateView = new ActDateView(context);
                    holder = new RecyclerViewCalendarHolder(dateView);
                    break;
                case TYPE_MORE:
                    View moreView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    holder = new RecyclerMoreHolder(moreView);
                    ((RecyclerMoreHolder) holder).setLoading(true);
                    break;
            }
            return holder;
        }

        /**
         * Items come from the held list by position, so that list must not change without a
         * matching notify.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder instanceof OnBindViewHolderImp) {
                BaseItem item = items.get(position);
                ((OnBindViewHolderImp)holder).setInfo(item,position);
            }
        }

        /**
         * On attach, a video row is registered with VideoMonitor for autoplay, only outside class
         * and album modes and when the activity's video is not local; no paths means no
         * registration. The texture view is tagged onto the row first, since the monitor is handed
         * only the row view.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            BaseItem item = getItem(position);

            if (!mFromLitClass && !mFromAlbum && !ActiListItem.isLocalVideoItem(mActiItem)
                    && item instanceof BTVideoItem) {
                BTVideoItem mediaItem = (BTVideoItem) item;
                if (holder.itemView instanceof ActVideoView) {
                    ActVideoView videoView = (ActVideoView) holder.itemView;
                    FileItem videoItem = null;
                    if (mediaItem.fileItemList != null && !mediaItem.fileItemList.isEmpty()) {
                        videoItem = mediaItem.fileItemList.get(0);
                    }
                    String[] videoPaths = AutoVideoUtils.getVideoPaths(videoItem);
                    if (videoPaths == null) {
                        return;
                    }
                    holder.itemView.setTag(R.id.tag_video_texture_view, videoView.getVideoTextureView());
                    VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
                }
            }
        }

        /**
         * Detaching a video row tells the monitor that row has left the window.
         */
        @Override
        public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof RecyclerViewVideoHolder) {
                VideoMonitor.getInstance().detachWindow(holder.itemView);
            }
        }
    }

    /**
     * These AddCommentHelperListener callbacks are empty in this class, as are the protected hooks
     * that follow; a subclass can override them to supply the behaviour.
     */
    @Override
    public void addComment(long actId, long replyTo, String content) {
    }

    @Override
    public void addQuickLike(int type) {
    }

    @Override
    public void editActivity(long actId) {
    }

    @Override
    public void setMainBottomBarVisible(boolean visible) {
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {
    }

    protected void scrollToSelectComment(){
    }

    protected void toLargeView(long fileId){

    }

    protected void onMore(){
    }

    protected void playVideo() {

    }

    /**
     * Returning null here makes checkFromDynamicNeedReply fall back to scrolling to the bottom.
     */
    protected View getCommentView(){
        return null;
    }

    /**
     * Returning null here makes adjustScrollForKeyboard scroll by 0.
     */
    protected View getCommentView(long cid){
        return null;
    }

    /**
     * Reports TYPE_MORE as the load-more row type to the list base class.
     */
    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    protected void onActivityDelete() {

    }

    protected void onActivityReUpload() {

    }

    /**
     * Photo row view; it is also the image loader's target, so placeholder, error and result all
     * end in setPhotoDrawable.
     */
    class ActPhotoView extends LinearLayout implements ITarget {
        private View mPhotoContent;
        private ImageView mPhotoView;
        private ImageView mPhotoSecretTip;
        private long mPhotoId;

        /**
         * Keeps the photo id from the last bind, so a tap opens the large view for that file; the
         * secret tip routes to the activity's onClick.
         */
        public ActPhotoView(final Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_photo, this, true);
            mPhotoContent = view.findViewById(R.id.content);
            mPhotoView = (ImageView) view.findViewById(R.id.act_photo);
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLargeView(mPhotoId);
                }
            });
            mPhotoSecretTip = (ImageView) view.findViewById(R.id.secret_tip);
            mPhotoSecretTip.setOnClickListener(CommentBaseActivity.this);
        }

        /**
         * In class mode the secret tip is hidden and position 0 counts as the first row; otherwise
         * position 1 counts as first and the tip shows only there, when the baby right is 1 or the
         * current user owns the activity, and mRangeId is no longer -1000. The image view is
         * resized to the item's display size.
         */
        public void bindPhoto(FileItem photoItem, int position, boolean firstChild) {
            boolean photoFirst = false;
            if (mFromLitClass) {
                mPhotoSecretTip.setVisibility(GONE);
                photoFirst = (position == 0);
            } else {
                int babyRight = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mActiItem.bid));
                if (position == 1 && (babyRight == 1  ||  mActiItem.ownerId == BTEngine.singleton().getUserMgr().getUID()
                        ) && mRangeId != -1000) {
                    mPhotoSecretTip.setVisibility(VISIBLE);
                } else {
                    mPhotoSecretTip.setVisibility(GONE);
                }
                photoFirst = (position == 1);
            }
            mPhotoId = photoItem.id;
            LayoutParams photoParams = (LayoutParams) mPhotoView.getLayoutParams();
            if (photoParams == null) {
                photoParams = new LayoutParams(photoItem.displayWidth, photoItem.displayHeight);
            } else {
                photoParams.width = photoItem.displayWidth;
                photoParams.height = photoItem.displayHeight;
            }
            mPhotoView.setLayoutParams(photoParams);
            // An explicit firstChild drops the content's top margin to 0; without it the margin
            // follows setTopMargin with the position-based flag.
            if (firstChild && mPhotoContent != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPhotoContent.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.topMargin = 0;
                mPhotoContent.setLayoutParams(params);
            } else {
                setTopMargin(mPhotoContent, photoFirst, TYPE_PHOTO);
            }
            mPhotoView.setBackgroundResource(R.drawable.bg_loading_no_border);
        }

        /**
         * A null drawable shows the thumb colour as placeholder; either way the image is
         * center-cropped.
         */
        public void setPhotoDrawable(Drawable drawable) {
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (drawable != null) {
                mPhotoView.setImageDrawable(drawable);
            } else {
                mPhotoView.setImageResource(R.color.thumb_color);
            }
        }

        /**
         * Placeholder and error both show the colour placeholder; a result is cast to Drawable.
         */
        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {

            showPhotoDrawable(null, type);
        }

        @Override
        public void loadError(Drawable error, int type) {
            showPhotoDrawable(null, type);
        }

        @Override
        public void loadResult(Object object, int type) {
            showPhotoDrawable((Drawable) object, type);
        }

        public void showPhotoDrawable(Drawable drawable, int type) {
            setPhotoDrawable(drawable);
        }
    }

    class ActDateView extends LinearLayout {

        private TextView mDayUnitView;//日
        private TextView mDayView;
        private TextView mMonthView;//月
        private TextView mMonthUnitView;
        private TextView mInfoView;
        public ActDateView(final Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View view = inflater.inflate(R.layout.item_act_detail_date_layout, this, true);
                mMonthView = (TextView)view.findViewById(R.id.tv_month);
                mMonthUnitView = (TextView) view.findViewById(R.id.tv_month_unit);
                mDayView = (TextView) view.findViewById(R.id.tv_day);
                mDayUnitView = (TextView) view.findViewById(R.id.tv_day_unit);
                mInfoView = (TextView) view.findViewById(R.id.tv_info);
            }
        }

        /**
         * Takes the time from either model, then labels it against today: the same day in the same
         * month and year shows the today text at 19 sp, the day before in the same month shows the
         * yesterday text, and anything else shows month and day at 17 sp. Yesterday is only
         * detected within one month: on the 1st, an activity from the last day of the previous
         * month shows its full date. The info line shows the festival in class mode, otherwise the
         * lunar date, or the festival when that is empty.
         */
        public void bindDate(BaseItem item) {
            Date actTime = null;
            long litActTime = 0l;
            int days = 0;
            String lunar = "";
            String Festival = "";
            boolean isLitActivity = false;
            if (item instanceof ActiListItem) {
                ActiListItem listItem = (ActiListItem)item;
                days = listItem.days;
                actTime = listItem.time;
                lunar = listItem.yunDate;
                Festival = listItem.festival;
            } else if (item instanceof LitActivityItem) {
                LitActivityItem litItem = (LitActivityItem) item;
                days = litItem.days;
                litActTime = litItem.actTime;
                Festival = litItem.festival;
                isLitActivity = true;
            }

            Calendar c = DateUtils.calendarInstance();
            if (isLitActivity) {
                c.setTimeInMillis(litActTime);
            } else {
                c.setTime(actTime);
            }
            int day = c.get(Calendar.DATE);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            // The same Calendar is reused for the current time, so the activity's fields must be
            // read before this line.
            c.setTime(new Date());
            int nowDay = c.get(Calendar.DATE);
            int nowMonth = c.get(Calendar.MONTH);
            int nowYear = c.get(Calendar.YEAR);
            if(!(nowMonth != month || year != nowYear)) { //同月
                if (day == nowDay) {  //是否是今天/昨天
                    mMonthUnitView.setText(R.string.str_today);
                    mMonthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewVisible(mMonthUnitView);
                    BTViewUtils.setViewGone(mMonthView);
                    BTViewUtils.setViewGone(mDayView);
                    BTViewUtils.setViewGone(mDayUnitView);
                } else if ((nowDay -1) == day) {
                    mMonthUnitView.setText(R.string.str_yestoday);
                    mMonthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewVisible(mMonthUnitView);
                    BTViewUtils.setViewGone(mMonthView);
                    BTViewUtils.setViewGone(mDayView);
                    BTViewUtils.setViewGone(mDayUnitView);
                } else {
                    mMonthView.setText(DateConverter.formatMonth3(month+1));
                    mMonthUnitView.setText(R.string.str_timeline_month_unit);
                    mMonthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    mDayView.setText(DateConverter.getDayOfMonth2(day));
                    BTViewUtils.setViewVisible(mMonthUnitView);
                    BTViewUtils.setViewVisible(mMonthView);
                    BTViewUtils.setViewVisible(mDayView);
                    BTViewUtils.setViewVisible(mDayUnitView);
                }

            } else {
                mMonthView.setText(DateConverter.formatMonth3(month+1));
                mMonthUnitView.setText(R.string.str_timeline_month_unit);
                mMonthUnitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mDayView.setText(DateConverter.getDayOfMonth2(day));
                BTViewUtils.setViewVisible(mMonthUnitView);
                BTViewUtils.setViewVisible(mMonthView);
                BTViewUtils.setViewVisible(mDayView);
                BTViewUtils.setViewVisible(mDayUnitView);
            }
            BTViewUtils.setViewVisible(mInfoView);
            if (isLitActivity) {
                if (!TextUtils.isEmpty(Festival)) {
                    mInfoView.setText(Festival);
                } else {
                    mInfoView.setText("");
                }
            } else {
                if (!TextUtils.isEmpty(lunar)) {
                    mInfoView.setText(lunar);
                } else {
                    mInfoView.setText(Festival);
                }
            }
        }
    }

    /**
     * Video row view; a tap on the content calls the playVideo hook.
     */
    class ActVideoView extends LinearLayout implements ITarget {
        private View mContentView;
        private ThumbnailView mThumbnailView;
        private ImageView mSecretTip;
        private AutoFixedTextureView mVideoTextureView;
        private View mProgressView;
        private View mPlayButton;

        public ActVideoView(final Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_video, this, true);
            mContentView = view.findViewById(R.id.content);
            mSecretTip = (ImageView) view.findViewById(R.id.secret_tip);
            mSecretTip.setOnClickListener(CommentBaseActivity.this);
            mThumbnailView = (ThumbnailView) view.findViewById(R.id.act_video);
            mContentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
            mVideoTextureView = (AutoFixedTextureView) view.findViewById(R.id.auto_play_video_view);
            mProgressView = view.findViewById(R.id.auto_play_pro_view);
            mPlayButton = view.findViewById(R.id.play_btn);

            // The thumbnail, progress view and play button are tagged onto the texture view so
            // code holding only the texture view can reach them.
            mVideoTextureView.setTag(R.id.tag_video_thumbnail_view, mThumbnailView);
            mVideoTextureView.setTag(R.id.tag_video_progressbar_view, mProgressView);
            mVideoTextureView.setTag(R.id.tag_video_play_btn_view, mPlayButton);
        }

        public AutoFixedTextureView getVideoTextureView() {
            return mVideoTextureView;
        }

        /**
         * The secret tip rule matches the photo row but without the position check. Thumbnail and
         * texture view get the same display size so they overlap exactly, and outside album mode
         * the texture view is bound to the item for autoplay.
         */
        public void bindVideo(FileItem item, int position) {
            boolean firstChild = false;
            if (mFromLitClass) {
                mSecretTip.setVisibility(GONE);
                firstChild = (position==0);
            } else {
                if ((BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mActiItem.bid)) == 1 ||
                        mActiItem.ownerId == BTEngine.singleton().getUserMgr().getUID()) && mRangeId != -1000) {
                    mSecretTip.setVisibility(VISIBLE);
                } else {
                    mSecretTip.setVisibility(GONE);
                }
                firstChild = (position == 1);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mThumbnailView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                params.width = item.displayWidth;
                params.height = item.displayHeight;
            }
            mThumbnailView.setLayoutParams(params);
            FrameLayout.LayoutParams mVideoViewParam = (FrameLayout.LayoutParams) mVideoTextureView.getLayoutParams();
            if (mVideoViewParam == null) {
                mVideoViewParam = new FrameLayout.LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                mVideoViewParam.width = item.displayWidth;
                mVideoViewParam.height = item.displayHeight;
            }
            mVideoTextureView.setLayoutParams(mVideoViewParam);
            setTopMargin(mContentView, firstChild, TYPE_VIDEO);
            mThumbnailView.setBackgroundResource(R.drawable.bg_loading_no_border);
            BTViewUtils.setViewVisible(mThumbnailView);
            if(!mFromAlbum){
                AutoVideoUtils.bindThumbnailView(mVideoTextureView, item);
            }
        }

        /**
         * A null drawable shows the thumb colour placeholder.
         */
        public void setThumbnailDrawable(Drawable drawable) {
            if (drawable != null) {
                mThumbnailView.setImageDrawable(drawable);
            } else {
                mThumbnailView.setImageResource(R.color.thumb_color);
            }
        }

        /**
         * Same target behaviour as the photo row: placeholder and error show the colour, a result
         * is cast to Drawable.
         */
        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {
            showVideoDrawable(null, type);
        }

        @Override
        public void loadError(Drawable error, int type) {
            showVideoDrawable(null, type);
        }

        @Override
        public void loadResult(Object object, int type) {
            showVideoDrawable((Drawable) object, type);
        }

        public void showVideoDrawable(Drawable drawable, int type) {
            setThumbnailDrawable(drawable);
        }
    }

    /**
     * Header row with description, time, praise icon, location, tags, upload state and the height
     * and weight block. The constructor reads mLitActItem or mActiItem, so the item of the current
     * mode must be set before the adapter creates this view. Description, location and tags are
     * filled only in the constructor, while updateInfo and updateLitInfo refresh margins, time,
     * praise, secret tip and upload state on each bind.
     */
    public class InfoView extends LinearLayout {
        private View mContentView;
        private TextViewEx mDesView;
        private TextView mTimeView;
        private ImageView mPraiseView;
        private ImageView mSecretTip;
        private FlowLayout mTagLayout;
        private View mUploadZone;
        private TextView mUploadStateView;
        private View mReUploadView;
        private View mDeleteView;
        private View mHeightWeightView;

        public InfoView(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.comment_head, this, true);
            mContentView = view.findViewById(R.id.content);
            mDesView = (TextViewEx) view.findViewById(R.id.act_description);
            mTimeView = (TextView) view.findViewById(R.id.act_time);
            mPraiseView = (ImageView) view.findViewById(R.id.act_praise);
            TextView locationView = (TextView) view.findViewById(R.id.act_location);
            mSecretTip = (ImageView) view.findViewById(R.id.secret_tip);
            mSecretTip.setOnClickListener(CommentBaseActivity.this);
            mTagLayout = (FlowLayout) findViewById(R.id.layout_comment_tag);
            // A long press on the description offers to copy its text.
            mDesView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String text = mDesView.getText().toString();
                    showCopyDialog(text);
                    return true;
                }
            });
            // Tapping praise gives the helper the activity of the current mode, opens the
            // operation bar at the icon's screen position for this activity, and logs the four
            // quick-like views.
            mPraiseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    mAddCommentHelper.setReplyActId(mActId);
                    int[] praiseLocation = getPraiseLocation();
                    if (praiseLocation != null) {
                        if (mFromLitClass) {
                            mAddCommentHelper.updateLitActivity(mLitActivity);
                            mAddCommentHelper.showOperBar(mCid, mActId, praiseLocation[0], praiseLocation[1]);
                        } else {
                            mAddCommentHelper.updateBabyActivity(mActivity);
                            mAddCommentHelper.showOperBar(mBid, mActId, praiseLocation[0], praiseLocation[1]);
                        }
                        logQuickLikeView();
                    }
                }
            });
            mUploadZone = view.findViewById(R.id.upload_zone);
            mUploadStateView = (TextView) view.findViewById(R.id.tv_upload_state);
            mReUploadView = view.findViewById(R.id.tv_reupload);
            mDeleteView = view.findViewById(R.id.tv_delete);
            int locationTopMargin = 0;
            // Class-mode header: an empty description is hidden; actType 5 gets the welcome
            // drawable, bottom padding, left gravity and normal colour with praise hidden; other
            // types follow updatePraiseVisible.
            if (mFromLitClass) {
                if (TextUtils.isEmpty(mLitActItem.des)) {
                    mDesView.setVisibility(GONE);
                } else {
                    if (mLitActItem.actType == 5) {
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }
                        mDesView.setCompoundDrawables(null, drawable, null, null);
                        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
                        mDesView.setPadding(0, 0, 0, bottomPadding);
                        mDesView.setGravity(Gravity.LEFT);
                        mDesView.setTextColor(mDesView.getResources().getColor(R.color.text_normal));
                        mDesView.setCompoundDrawablePadding(bottomPadding);
                        mPraiseView.setVisibility(GONE);
                    } else {
                        updatePraiseVisible();
                    }
                    mDesView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mLitActItem.des)) {
                        try {
                            // Smiley spans are added to the text; a failure leaves the description
                            // text unset.
                            mDesView.setText(SmileyParser.getInstance().addSmileySpans(CommentBaseActivity.this, mLitActItem.des, false));
                        } catch (Exception e) {
                        }
                    } else {
                        mDesView.setText("");
                    }
                }
                // The location shows its name when present, else the address formatted by
                // BTLocationUtils, and is hidden when both are null.
                if (mLitActItem.locationData != null
                        && !StringUtils.isAllNull(mLitActItem.locationData.getAddress(), mLitActItem.locationData.getName())) {
                    locationView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mLitActItem.locationData.getName())) {
                        locationView.setText(mLitActItem.locationData.getName());
                    } else {
                        locationView.setText(BTLocationUtils.getLocation(CommentBaseActivity.this, mLitActItem.locationData.getAddress()));
                    }
                    locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_location, 0, 0, 0);
                } else {
                    locationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    locationView.setVisibility(GONE);
                }
            } else {
                // Timeline header: unsupported activities show a fixed tip without padding, empty
                // descriptions are hidden, and others get the drawable and padding chosen by
                // setupDesDrawable.
                if (mActiItem.isUnSupportActivity) {
                    mDesView.setText(Common.getUnsupportTip(getContext()));
                    mDesView.setVisibility(VISIBLE);
                    mDesView.setCompoundDrawablePadding(0);
                    mDesView.setPadding(0, 0, 0, 0);
                } else if (TextUtils.isEmpty(mActiItem.des)) {
                    mDesView.setVisibility(GONE);
                } else {
                    setupDesDrawable();
                    mDesView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.des)) {
                        try {
                            mDesView.setText(SmileyParser.getInstance().addSmileySpans(CommentBaseActivity.this, mActiItem.des, false));
                        } catch (Exception e) {
                        }
                    } else {
                        mDesView.setText("");
                    }
                }
                if (mActiItem.locationData != null
                        && !StringUtils.isAllNull(mActiItem.locationData.getAddress(), mActiItem.locationData.getName())) {
                    locationView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.locationData.getName())) {
                        locationView.setText(mActiItem.locationData.getName());
                    } else {
                        locationView.setText(BTLocationUtils.getLocation(CommentBaseActivity.this, mActiItem.locationData.getAddress()));
                    }
                    locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_location, 0, 0, 0);
                    // The 12 dp top margin is applied only when the activity has no tags; with
                    // tags the margin is set to 0. The cast is guarded because the params may not
                    // be LinearLayout ones.
                    int margin = ScreenUtils.dp2px(CommentBaseActivity.this, 12.0F);
                    //没有标签时才需要上边距
                    if (!ArrayUtils.isNotEmpty(mActiItem.timelineTagList)) {
                        locationTopMargin = margin;
                    }
                    try {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) locationView.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.topMargin = locationTopMargin;
                            locationView.setLayoutParams(layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    locationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    locationView.setVisibility(GONE);
                }
                mHeightWeightView = view.findViewById(R.id.height_weight);
                // In album mode the block ignores taps; otherwise actiType 3 opens the growth page
                // and 8 the pregnancy weight record, both for the activity's baby.
                mHeightWeightView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFromAlbum) {
                            return;
                        }
                        if (mActiItem == null) {
                            return;
                        }
                        if (mActiItem.actiType == 3) {
                            Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(CommentBaseActivity.this,
                                    mActivity.getBID(), false);
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_GROWTH);
                        } else if (mActiItem.actiType == 8) {
                            Intent intent = new Intent(CommentBaseActivity.this, PgntWeightRecordActivity.class);
                            intent.putExtra("bid", mActivity.getBID());
                            startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT);
                        }
                    }
                });
                // The height and weight block and the tags are set only for the timeline model.
                updateHeightWeight();
                setupTagList(mActiItem);
            }
        }

        //欢迎类活动的描述图标
        private void setupDesDrawable() {
            // Picks the description's top drawable and padding. For actiType 4, pregnancy uses the
            // pregnancy welcome icon, a baby right of 2 uses welcome_1, and otherwise the icon
            // depends on the age at the activity from BTDateUtils.calendarInterval, read as years
            // then months. For example, 0 years 3 months gives welcome_4 with extra padding, 0
            // years 0 months gives welcome_3, and 1 year or more than 8 months gives welcome_1
            // without extra padding. With no baby data the drawable is left as is. Types 4 and 5
            // hide praise.
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
            if (mActiItem.actiType == 4) {
                if (BabyDataUtils.isPregnancy(mBid)) {
                    mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_pgnt, 0, 0);
                    mDesView.setCompoundDrawablePadding(bottomPadding);
                    mDesView.setPadding(0, 0, 0, 0);
                } else {
                    BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
                    if (baby != null) {
                        if (BabyDataUtils.getBabyRight(baby) == 2) {
                            mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                            mDesView.setCompoundDrawablePadding(bottomPadding);
                            mDesView.setPadding(0, 0, 0, 0);
                        } else {
                            ArrayList<Integer> interval = BTDateUtils.calendarInterval(mActiItem.time, baby.getBirthday());
                            boolean extraPadding = true;
                            if (interval != null) {
                                int yearDiff = interval.get(0).intValue();
                                int monthDiff = interval.get(1).intValue();
                                interval.get(2).intValue();
                                if (yearDiff == 0 && monthDiff == 0) {
                                    mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_3, 0, 0);
                                } else if (yearDiff == 0 && monthDiff > 0 && monthDiff <= 8) {
                                    mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_4, 0, 0);
                                } else {
                                    if (yearDiff > 0 || monthDiff > 8) {
                                        mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                                    }
                                    extraPadding = false;
                                }
                            } else {
                                extraPadding = false;
                            }
                            // Extra padding sets twice the distance dimension as drawable padding
                            // and adds it above the text; otherwise the bottom content padding is
                            // used for both.
                            if (extraPadding) {
                                int distance = getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
                                mDesView.setCompoundDrawablePadding(distance * 2);
                                mDesView.setPadding(0, distance, 0, bottomPadding);
                            } else {
                                mDesView.setCompoundDrawablePadding(bottomPadding);
                                mDesView.setPadding(0, 0, 0, bottomPadding);
                            }
                        }
                    }
                }
                mPraiseView.setVisibility(GONE);
            } else if (mActiItem.actiType == 5) {
                mDesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_2, 0, 0);
                mPraiseView.setVisibility(GONE);
                mDesView.setCompoundDrawablePadding(bottomPadding);
                mDesView.setPadding(0, 0, 0, 0);
            } else {
                updatePraiseVisible();
                mDesView.setCompoundDrawablePadding(0);
                mDesView.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Hidden only when the page came from a module skip and either mSkipRight is 0 or
         * mSkipVisible is false; for example, no module skip shows it, and a module skip with
         * mSkipRight 3 and mSkipVisible true shows it too.
         */
        private void updatePraiseVisible() {
            mPraiseView.setVisibility(mIsModuleSkip && (mSkipRight == 0 || !mSkipVisible) ? GONE : VISIBLE);
        }

        /**
         * Two-item dialog; only the copy choice acts.
         */
        private void showCopyDialog(final String text) {
            String[] values = {getString(R.string.str_community_copy), getString(R.string.str_community_cancel)};
            ListDialogConfig config = new ListDialogConfig.Builder().withCanCancel(true)
                    .withTitle(getString(R.string.str_prompt)).withTypes(IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_CANCEL).withValues(values)
                    .build();
            DWDialog.showListDialogV2(CommentBaseActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    if (type == IListDialogConst.S_TYPE_COPY) {
                        copyText(text);
                    }
                }
            });
        }

        private void copyText(String text) {
            // The tip shows only when the clipboard write succeeds.
            if (ClipboardUtils.setText(CommentBaseActivity.this, text)) {
                CommonUI.showTipInfo(CommentBaseActivity.this, R.string.str_article_copy);
            }
        }

        /**
         * A positive actState swaps the time line for the upload zone. Timeline: states 1 and 2
         * show waiting texts, 3 and 6 show the failed text with delete and re-upload, and other
         * positive states show the waiting text. Class mode: 2 shows the uploading text, 3 and 6
         * the failed text with both actions, and other positive states show waiting with delete
         * available. A state of 0 or less shows the time and hides the zone.
         */
        private void updateUploadState(ActiListItem actiItem, LitActivityItem litActItem) {
            if (actiItem != null) {
                if (actiItem.actState > 0) {
                    BTViewUtils.setViewGone(mTimeView);
                    BTViewUtils.setViewVisible(mUploadZone);
                    if (actiItem.actState == 1) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReUploadView);
                        mUploadStateView.setText(R.string.upload_wait);
                    } else if (actiItem.actState == 2) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReUploadView);
                        mUploadStateView.setText(R.string.uploading_to_wait);
                    } else if (actiItem.actState != 3 && actiItem.actState != 6) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReUploadView);
                        mUploadStateView.setText(R.string.upload_wait);
                    } else {
                        BTViewUtils.setViewVisible(mDeleteView);
                        BTViewUtils.setViewVisible(mReUploadView);
                        BTViewUtils.setViewVisible(mUploadStateView);
                        mUploadStateView.setText(R.string.upload_failed);
                    }
                } else {
                    BTViewUtils.setViewVisible(mTimeView);
                    BTViewUtils.setViewGone(mUploadZone);
                }
            } else if (litActItem != null) {
                if (litActItem.actState > 0) {
                    BTViewUtils.setViewGone(mTimeView);
                    BTViewUtils.setViewVisible(mUploadZone);
                    if (litActItem.actState == 2) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReUploadView);
                        mUploadStateView.setText(R.string.uploading_to_wait);
                    } else if (litActItem.actState != 3 && litActItem.actState != 6) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewVisible(mDeleteView);
                        BTViewUtils.setViewGone(mReUploadView);
                        mUploadStateView.setText(R.string.upload_wait);
                    } else {
                        BTViewUtils.setViewVisible(mDeleteView);
                        BTViewUtils.setViewVisible(mReUploadView);
                        BTViewUtils.setViewVisible(mUploadStateView);
                        mUploadStateView.setText(R.string.upload_failed);
                    }
                } else {
                    BTViewUtils.setViewVisible(mTimeView);
                    BTViewUtils.setViewGone(mUploadZone);
                }
            }
        }

        /**
         * actiType 3 shows growth data, 8 pregnancy weight; other types hide the block.
         */
        private void updateHeightWeight() {
            if (mActiItem.actiType == 3) {
                mHeightWeightView.setVisibility(VISIBLE);
                updateGrowthInfo();
            } else if (mActiItem.actiType == 8) {
                mHeightWeightView.setVisibility(VISIBLE);
                updatePgntWeightInfo();
            } else {
                mHeightWeightView.setVisibility(GONE);
            }
        }

        /**
         * Builds up to three lines for height, weight and head when each value is positive, then a
         * comparison sentence. When all three differences are 0 and none of their diff types is in
         * the excluded sets, the sentence becomes the baby prefix plus the equal text. Any
         * exception stops the update partway, leaving the views as far as they got.
         */
        private void updateGrowthInfo() {
            try {
                CharSequence[] hwTexts = new CharSequence[3];
                if (mActiItem.growthData != null) {
                    float height = V.toInt(mActiItem.growthData.getHeight());
                    float weight = V.toInt(mActiItem.growthData.getWeight());
                    float head = V.toInt(mActiItem.growthData.getHead());
                    if (height > 0.0F) {
                        hwTexts[0] = getResources().getString(R.string.str_babyinfo_height)
                                + getResources().getString(R.string.growth_height_weight_space_2)
                                + ConfigUtils.height2String(height)
                                + getResources().getString(R.string.growth_height_weight_space_1)
                                + getResources().getString(R.string.growth_height_unit);
                    }
                    if (weight > 0.0F) {
                        hwTexts[1] = getResources().getString(R.string.str_babyinfo_weight)
                                + getResources().getString(R.string.growth_height_weight_space_2)
                                + ConfigUtils.weight2String(weight)
                                + getResources().getString(R.string.growth_height_weight_space_1)
                                + getResources().getString(R.string.growth_weight_unit);
                    }
                    if (head > 0.0F) {
                        hwTexts[2] = getResources().getString(R.string.str_babyinfo_hwidth)
                                + getResources().getString(R.string.growth_height_weight_space_2)
                                + ConfigUtils.height2String(head)
                                + getResources().getString(R.string.growth_height_weight_space_1)
                                + getResources().getString(R.string.growth_height_unit);
                    }
                    TextView comparisonView = (TextView) mHeightWeightView.findViewById(R.id.hw_comparison);
                    setHeightWeightTexts(hwTexts);
                    float heightDiffer = mActiItem.heightDiffer;
                    float weightDiffer = mActiItem.weightDiffer;
                    float hwDiffer = mActiItem.hwDiffer;
                    GrowthData growthData = mActiItem.growthData;
                    String comparison = getHeightDiffText(heightDiffer, growthData);
                    String weightText = getWeightDiffText(weightDiffer, growthData);
                    String headText = getHeadDiffText(hwDiffer, growthData);
                    // The height text carries the baby prefix; weight and head texts are joined
                    // with the comma string or, if they come first, get the prefix themselves. For
                    // example, with height up 2, weight down 0.5 and no head value, the sentence
                    // is the prefixed height-up text, the comma, then the weight-down text.
                    if (TextUtils.isEmpty(comparison)) {
                        comparison = "";
                    }
                    if (!TextUtils.isEmpty(weightText)) {
                        if (!TextUtils.isEmpty(comparison)) {
                            comparison = comparison + getResources().getString(R.string.growth_comma) + weightText;
                        } else {
                            comparison = getResources().getString(R.string.str_baby) + weightText;
                        }
                    }
                    if (!TextUtils.isEmpty(headText)) {
                        if (!TextUtils.isEmpty(comparison)) {
                            comparison = comparison + getResources().getString(R.string.growth_comma) + headText;
                        } else {
                            comparison = getResources().getString(R.string.str_baby) + headText;
                        }
                    }
                    // The equal override applies only when no value changed and no diff type
                    // excludes it; types 2, 5 and 1 for height, 3, 6 and 1 for weight, and 4, 7
                    // and 1 for head all block it.
                    if (heightDiffer == 0.0F
                            && !ArrayUtils.isAny(Integer.valueOf(mActiItem.heightDiffType), 2, 5, 1)
                            && weightDiffer == 0.0F
                            && !ArrayUtils.isAny(Integer.valueOf(mActiItem.weightDiffType), 3, 6, 1)
                            && hwDiffer == 0.0F
                            && !ArrayUtils.isAny(Integer.valueOf(mActiItem.hwidthDiffType), 4, 7, 1)) {
                        comparison = getResources().getString(R.string.str_baby)
                                + getResources().getString(R.string.growth_hw_equals);
                    }
                    // An empty sentence hides the comparison line.
                    if (TextUtils.isEmpty(comparison)) {
                        BTViewUtils.setViewGone(comparisonView);
                    } else {
                        BTViewUtils.setViewVisible(comparisonView);
                        comparisonView.setText(comparison);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Gives text only for a recorded positive height whose diff type is not 2 or 1; an
         * increase or no change gives a sentence, and a decrease gives the empty string.
         */
        private String getHeightDiffText(float differ, GrowthData data) {
            if (data != null && data.getHeight() != null && data.getHeight().intValue() > 0
                    && !ArrayUtils.isAny(Integer.valueOf(mActiItem.heightDiffType), 2, 1)) {
                if (differ > 0.0F) {
                    return getResources().getString(R.string.str_baby)
                            + getResources().getString(R.string.growth_height_dif_up, ConfigUtils.height2String(differ));
                }
                if (differ == 0.0F) {
                    return getResources().getString(R.string.str_baby)
                            + getResources().getString(R.string.growth_height_equals);
                }
            }
            return "";
        }

        /**
         * Weight gets a sentence for a decrease, an increase or no change, the decrease shown with
         * its absolute value, but without the baby prefix; diff types 3 and 1 suppress it.
         */
        private String getWeightDiffText(float differ, GrowthData data) {
            if (data != null && data.getWeight() != null && data.getWeight().intValue() > 0
                    && !ArrayUtils.isAny(Integer.valueOf(mActiItem.weightDiffType), 3, 1)) {
                if (differ < 0.0F) {
                    return getResources().getString(R.string.growth_weight_dif_down, ConfigUtils.weight2String(Math.abs(differ)));
                }
                if (differ > 0.0F) {
                    return getResources().getString(R.string.growth_weight_dif_up, ConfigUtils.weight2String(differ));
                }
                if (differ == 0.0F) {
                    return getResources().getString(R.string.growth_weight_equals);
                }
            }
            return "";
        }

        /**
         * Head follows the height rule with diff types 4 and 1 suppressed, also without the
         * prefix.
         */
        private String getHeadDiffText(float differ, GrowthData data) {
            if (data != null && data.getHead() != null && data.getHead().intValue() > 0
                    && !ArrayUtils.isAny(Integer.valueOf(mActiItem.hwidthDiffType), 4, 1)) {
                if (differ > 0.0F) {
                    return getResources().getString(R.string.growth_hwidth_dif_up, ConfigUtils.height2String(differ));
                }
                if (differ == 0.0F) {
                    return getResources().getString(R.string.growth_hwidth_equals);
                }
            }
            return "";
        }

        /**
         * Pregnancy weight block: two lines for height and weight, labelled as the mother's once
         * the baby is born. The comparison is only the weight change, unless the difference is 0
         * and the diff type is not 3, 6 or 1, in which case the equal text replaces it.
         */
        private void updatePgntWeightInfo() {
            String comparison = "";
            CharSequence[] hwTexts = new CharSequence[2];
            TextView comparisonView = (TextView) mHeightWeightView.findViewById(R.id.hw_comparison);
            String heightLabel;
            String weightLabel;
            if (BabyDataUtils.isBorned(mBid)) {
                heightLabel = getResources().getString(R.string.str_babyinfo_height_of_mom);
                weightLabel = getResources().getString(R.string.str_babyinfo_weight_of_mom);
            } else {
                heightLabel = getResources().getString(R.string.str_babyinfo_height);
                weightLabel = getResources().getString(R.string.str_babyinfo_weight);
            }
            if (mActiItem.pregnantWeight != null) {
                try {
                    float height = V.toInt(mActiItem.pregnantWeight.getHeight());
                    float weight = V.toInt(mActiItem.pregnantWeight.getWeight());
                    if (height > 0.0F) {
                        hwTexts[0] = heightLabel + getResources().getString(R.string.growth_height_weight_space_2)
                                + ConfigUtils.height2String(height)
                                + getResources().getString(R.string.growth_height_weight_space_1)
                                + getResources().getString(R.string.growth_height_unit);
                    }
                    if (weight > 0.0F) {
                        hwTexts[1] = weightLabel + getResources().getString(R.string.growth_height_weight_space_2)
                                + ConfigUtils.weight2String(weight)
                                + getResources().getString(R.string.growth_height_weight_space_1)
                                + getResources().getString(R.string.growth_weight_unit);
                    }
                    setHeightWeightTexts(hwTexts);
                    // The comparison view is hidden here and shown again below only if there is
                    // text.
                    comparisonView.setVisibility(GONE);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            float weightDiffer = 0.0F;
            String weightText;
            // Any failure reading the difference leaves weightText empty and weightDiffer at 0,
            // which can still trigger the equal text below.
            try {
                weightDiffer = mActiItem.weightDiffer;
                PregnantWeight pregnantWeight = mActiItem.pregnantWeight;
                if (pregnantWeight != null && pregnantWeight.getWeight() != null
                        && pregnantWeight.getWeight().intValue() > 0
                        && !ArrayUtils.isAny(Integer.valueOf(mActiItem.weightDiffType), 3, 1)) {
                    if (weightDiffer < 0.0F) {
                        weightText = getResources().getString(R.string.pgnt_weight_dif_down, ConfigUtils.weight2String(Math.abs(weightDiffer)));
                    } else if (weightDiffer > 0.0F) {
                        weightText = getResources().getString(R.string.pgnt_weight_dif_up, ConfigUtils.weight2String(weightDiffer));
                    } else if (weightDiffer == 0.0F) {
                        weightText = getResources().getString(R.string.pgnt_weight_equals);
                    } else {
                        weightText = "";
                    }
                } else {
                    weightText = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                weightText = "";
            }
            if (!TextUtils.isEmpty(weightText)) {
                if (!TextUtils.isEmpty(comparison)) {
                    comparison = comparison + getResources().getString(R.string.growth_comma) + weightText;
                } else {
                    comparison = weightText;
                }
            }
            if (weightDiffer == 0.0F
                    && !ArrayUtils.isAny(Integer.valueOf(mActiItem.weightDiffType), 3, 6, 1)) {
                comparison = getResources().getString(R.string.pgnt_weight_equals);
            }
            if (TextUtils.isEmpty(comparison)) {
                BTViewUtils.setViewGone(comparisonView);
            } else {
                BTViewUtils.setViewVisible(comparisonView);
                comparisonView.setText(comparison);
            }
        }

        //依次填充身高、体重、头围，按数量和字体缩放决定显隐
        private void setHeightWeightTexts(CharSequence[] hwTexts) {
            // Fills the non-empty texts in order into the height, weight and head views, so slots
            // follow the count, not the source index. For example, with no height but weight and
            // head texts, the weight text lands in the height view and the head text in the weight
            // views. The weight line uses one of two views depending on whether the large font
            // scale is exactly 1.0; with no text at all, visibilities are left unchanged.
            TextView heightView = (TextView) mHeightWeightView.findViewById(R.id.baby_height);
            TextView weightView = (TextView) mHeightWeightView.findViewById(R.id.baby_weight);
            TextView weightView2 = (TextView) mHeightWeightView.findViewById(R.id.baby_weight_2);
            TextView headView = (TextView) mHeightWeightView.findViewById(R.id.tv_hc);
            float largeFontScale = UIFrameMgr.getInstance().getLargeFontScale();
            int count = 0;
            for (int i = 0; i < hwTexts.length; i++) {
                CharSequence text = hwTexts[i];
                if (!TextUtils.isEmpty(text)) {
                    if (count == 0) {
                        heightView.setText(text);
                    } else if (count == 1) {
                        weightView.setText(text);
                        weightView2.setText(text);
                    } else if (count == 2) {
                        headView.setText(text);
                    }
                    count++;
                }
            }
            if (count == 1) {
                heightView.setVisibility(VISIBLE);
                weightView2.setVisibility(GONE);
                weightView.setVisibility(GONE);
                headView.setVisibility(GONE);
            } else if (count == 2) {
                heightView.setVisibility(VISIBLE);
                headView.setVisibility(GONE);
                if (largeFontScale == 1.0F) {
                    weightView.setVisibility(VISIBLE);
                    weightView2.setVisibility(GONE);
                } else {
                    weightView.setVisibility(GONE);
                    weightView2.setVisibility(VISIBLE);
                }
            } else if (count == 3) {
                heightView.setVisibility(VISIBLE);
                headView.setVisibility(VISIBLE);
                if (largeFontScale == 1.0F) {
                    weightView.setVisibility(VISIBLE);
                    weightView2.setVisibility(GONE);
                } else {
                    weightView.setVisibility(GONE);
                    weightView2.setVisibility(VISIBLE);
                }
            }
        }

        /**
         * Info row bind for the timeline model; position 1 counts as the first row.
         */
        public void updateInfo(int position) {
            int desRightMargin = BTScreenUtils.dp2px(CommentBaseActivity.this, 21.0F);
            setTopMargin(mContentView, position == 1, TYPE_INFO);
            // The secret tip is hidden when the activity has media, or when the user has neither
            // baby right 1 nor ownership, or while mRangeId is still -1000; && binds tighter than
            // ||, so the range check alone is enough to hide it. When shown, the description gets
            // a 21 dp right margin to leave room for it; margins are written only when they
            // differ.
            if (mHasMedia) {
                mSecretTip.setVisibility(GONE);
                if (mDesView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDesView.getLayoutParams();
                    if (layoutParams != null && layoutParams.rightMargin != 0) {
                        layoutParams.rightMargin = 0;
                        mDesView.setLayoutParams(layoutParams);
                    }
                }
            } else if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mActiItem.bid)) != 1
                    && mActiItem.ownerId != BTEngine.singleton().getUserMgr().getUID()
                    || mRangeId == -1000L) {
                mSecretTip.setVisibility(GONE);
                if (mDesView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDesView.getLayoutParams();
                    if (layoutParams != null && layoutParams.rightMargin != 0) {
                        layoutParams.rightMargin = 0;
                        mDesView.setLayoutParams(layoutParams);
                    }
                }
            } else {
                mSecretTip.setVisibility(VISIBLE);
                if (mDesView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDesView.getLayoutParams();
                    if (layoutParams != null && layoutParams.rightMargin != desRightMargin) {
                        layoutParams.rightMargin = desRightMargin;
                        mDesView.setLayoutParams(layoutParams);
                    }
                }
            }
            // The refresh below is skipped when there is no timeline item.
            if (mActiItem == null) {
                return;
            }
            updateTime();
            // actiType 4 and 5 hide praise; others follow updatePraiseVisible.
            if (mActiItem.actiType == 4) {
                mPraiseView.setVisibility(GONE);
            } else if (mActiItem.actiType == 5) {
                mPraiseView.setVisibility(GONE);
            } else {
                updatePraiseVisible();
            }
            updateHeightWeight();
            updateUploadState(mActiItem, null);
        }

        /**
         * Class-mode bind: no secret tip, position 0 counts as first, and actType 5 hides praise.
         */
        public void updateLitInfo(int position) {
            mSecretTip.setVisibility(GONE);
            setTopMargin(mContentView, position == 0, TYPE_INFO);
            if (mLitActItem == null) {
                return;
            }
            updateTime();
            if (mLitActItem.actType == 5) {
                mPraiseView.setVisibility(GONE);
            } else {
                updatePraiseVisible();
            }
            updateUploadState(null, mLitActItem);
        }

        /**
         * Shows the owner and creation time unless the type is 5 in class mode or 4 in timeline
         * mode, or an upload state is pending; an empty owner string keeps the previous text.
         */
        public void updateTime() {
            if (mFromLitClass) {
                if (mLitActItem == null) {
                    return;
                }
                if (mLitActItem.actType != 5 && mLitActItem.actState <= 0) {
                    mTimeView.setVisibility(VISIBLE);
                    String actOwnerString = ActiListItem.getActOwnerString(getContext(), mLitActItem.ownerName,
                            new Date(mLitActItem.createTime));
                    if (!TextUtils.isEmpty(actOwnerString)) {
                        mTimeView.setText(actOwnerString);
                    }
                } else {
                    mTimeView.setVisibility(GONE);
                }
            } else {
                if (mActiItem == null) {
                    return;
                }
                if (mActiItem.actiType != 4 && mActiItem.actState <= 0) {
                    mTimeView.setVisibility(VISIBLE);
                    String actOwnerString = ActiListItem.getActOwnerString(getContext(), mActiItem.ownerName,
                            mActiItem.createTime);
                    if (!TextUtils.isEmpty(actOwnerString)) {
                        mTimeView.setText(actOwnerString);
                    }
                } else {
                    mTimeView.setVisibility(GONE);
                }
            }
        }

        /**
         * Returns a new array on each call, [0, 0] when there is no praise view.
         */
        public int[] getPraiseLocation() {
            int[] location = new int[2];
            if (mPraiseView != null) {
                mPraiseView.getLocationOnScreen(location);
            }
            return location;
        }

        public ImageView getPraise() {
            return mPraiseView;
        }

        /**
         * Listener setters used by the holder on every bind, replacing any earlier listener.
         */
        public void setOnDeleteClick(View.OnClickListener listener) {
            if (mDeleteView != null) {
                mDeleteView.setOnClickListener(listener);
            }
        }

        public void setOnReUploadClick(View.OnClickListener listener) {
            if (mReUploadView != null) {
                mReUploadView.setOnClickListener(listener);
            }
        }

        /**
         * With tags, the flow layout is refilled from scratch with match-parent params, 12 dp
         * below and 8 dp above for an audio-only activity or 4 dp otherwise; empty tag strings are
         * skipped. Without tags the layout is hidden.
         */
        private void setupTagList(ActiListItem item) {
            if (item != null && item.timelineTagList != null && !item.timelineTagList.isEmpty()) {
                boolean onlyAudio = item.audioData != null && item.fileItemList.isEmpty() && TextUtils.isEmpty(item.des);
                if (mTagLayout != null) {
                    mTagLayout.removeAllViews();
                    BTViewUtils.setViewVisible(mTagLayout);
                    int bottomMargin = ScreenUtils.dp2px(getContext(), 12.0F);
                    int smallTopMargin = ScreenUtils.dp2px(getContext(), 4.0F);
                    int largeTopMargin = ScreenUtils.dp2px(getContext(), 8.0F);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                    params.setMargins(0, onlyAudio ? largeTopMargin : smallTopMargin, 0, bottomMargin);
                    mTagLayout.setLayoutParams(params);
                    for (String tag : item.timelineTagList) {
                        View tagView = createTagView(tag);
                        if (tagView != null) {
                            mTagLayout.addView(tagView);
                        }
                    }
                }
                return;
            }
            BTViewUtils.setViewGone(mTagLayout);
        }

        /**
         * Each tag logs a click with its name and the baby id, then opens the tag's activity list
         * for this baby.
         */
        private View createTagView(final String tag) {
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item, mTagLayout, false);
            TextView tagNameView = (TextView) view.findViewById(R.id.tv_tag_name);
            tagNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> extMap = new HashMap<>();
                    extMap.put("itemType", "actiTagName");
                    extMap.put("itemId", tag);
                    extMap.put("bid", String.valueOf(mBid));
                    logTimeLine("Click", null, extMap);
                    ActiListContainerActivity.startTimelineTagActivityList(CommentBaseActivity.this, mBid, 0L, tag);
                }
            });
            tagNameView.setText(tag);
            return view;
        }
    }

    /**
     * Text comment row; the bound comment is kept so tap and long press can hand it to the
     * helper's operation menu, with true for a tap and false for a long press.
     */
    class CommentTextView extends LinearLayout {
        private TextView mCommentText;
        private ImageView mFirstMark;
        private ActCommentItem mActComment = null;
        private CommentItem mLitComment = null;

        public CommentTextView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_item, this, true);
            mCommentText = (TextView) view.findViewById(R.id.tv_comment);
            mFirstMark = (ImageView) view.findViewById(R.id.iv_comment);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(mLitComment, mActId, mCid, true);

                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(mActComment, mActId, mBid, true);
                    }
                }
            });

            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAddCommentHelper == null) {
                        return false;
                    }
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(mLitComment, mActId, mCid, false);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(mActComment, mActId, mBid, false);
                    }
                    return false;
                }
            });
        }

        /**
         * Only commentType 0 is parsed as rich text; other types show the unsupported text. The
         * first comment shows a mark, and the others keep its space with INVISIBLE.
         */
        public void bindActComment(ActCommentItem commentItem) {
            this.mActComment = commentItem;
            if (mActComment != null) {
                if (commentItem.commentType == 0) {
                    try {
                        // Both a StackOverflowError and other errors from rich text parsing are
                        // swallowed. The view then shows empty text.
                        mCommentText.setText(ActivityCommentItemView.getCommentText(getContext(), commentItem.ownerName, commentItem.replytoName, commentItem.text));
                    } catch (StackOverflowError e) {
                        //富文本解析失败时忽略
                        mCommentText.setText("");
                    } catch (Exception e) {
                        //富文本解析失败时忽略
                        e.printStackTrace();
                        mCommentText.setText("");
                    }
                } else {
                    mCommentText.setText(R.string.unsupport_comment);
                }
                if (commentItem.first) {
                    mFirstMark.setVisibility(VISIBLE);
                } else {
                    mFirstMark.setVisibility(INVISIBLE);
                }
            }
        }

        /**
         * Class-mode twin of bindActComment, reading the same fields from a CommentItem.
         */
        public void bindLitComment(CommentItem commentItem) {
            mLitComment = commentItem;
            if (mLitComment != null) {
                if (commentItem.commentType == 0) {
                    try {
                        mCommentText.setText(ActivityCommentItemView.getCommentText(CommentBaseActivity.this, commentItem.ownerName, commentItem.replytoName, commentItem.text));
                    } catch (StackOverflowError e) {
                        //富文本解析失败时忽略
                        mCommentText.setText("");
                    } catch (Exception e) {
                        //富文本解析失败时忽略
                        mCommentText.setText("");
                    }
                } else {
                    mCommentText.setText(R.string.unsupport_comment);
                }

                if (commentItem.first) {
                    mFirstMark.setVisibility(VISIBLE);
                } else {
                    mFirstMark.setVisibility(INVISIBLE);
                }
            }
        }

    }

    /**
     * Four fixed quick-like slots; their names are only slot names, since the type shown in each
     * comes from the order of the like type list.
     */
    class QuickLikeView extends LinearLayout {
        private View rootView;
        private View cuteView;
        private TextView cuteText;
        private ImageView cuteIcon;
        private View loveView ;
        private TextView loveText;
        private ImageView loveIcon;
        private View embView ;
        private TextView embText;
        private ImageView embIcon;
        private View risusView ;
        private TextView risusText;
        private ImageView risusIcon;

        public QuickLikeView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_quick_like, this, true);
            rootView = view.findViewById(R.id.content);

            cuteView = rootView.findViewById(R.id.view_cute);
            cuteText = (TextView) cuteView.findViewById(R.id.tv_cute);
            cuteIcon = (ImageView) cuteView.findViewById(R.id.iv_cute);

            loveView  = rootView.findViewById(R.id.view_love);
            loveText = (TextView) loveView.findViewById(R.id.tv_love);
            loveIcon = (ImageView) loveView.findViewById(R.id.iv_love);


            embView  = rootView.findViewById(R.id.view_emb);
            embText = (TextView) embView.findViewById(R.id.tv_emb);
            embIcon = (ImageView) embView.findViewById(R.id.iv_emb);

            risusView  = rootView.findViewById(R.id.view_risus);
            risusText = (TextView) risusView.findViewById(R.id.tv_risus);
            risusIcon = (ImageView) risusView.findViewById(R.id.iv_risus);
        }

        /**
         * Slot n takes the n-th entry of the like type list, or type 0 when the list is shorter.
         * For a list [3, 1], the cute slot shows type 3, the love slot type 1, and the other two
         * slots get type 0. The parameter shadows the activity field of the same name, and a null
         * item leaves the row as last bound.
         */
        public void bindQuickLike(ActiListItem mActiItem) {
            List<QuickLikeItem> quickLikeList;
            if (mActiItem != null) {
                if (ActiListItemView.hasQuickLike(mActiItem)) {
                    rootView.setVisibility(VISIBLE);
                    List<Integer> likeTypeList = ActiListItemView.getQuickLikeType(mActiItem.likeList);
                    if (likeTypeList != null) {
                        int size = likeTypeList.size();
                        int type = (size > 0) ? likeTypeList.get(0) : 0;
                        quickLikeList = ActiListItemView.getQuickLikesByType(mActiItem.likeList, type);
                        ActiListItemView.setQuickLike1(getContext(), cuteView, cuteIcon, cuteText, type, quickLikeList);

                        type = (1<size) ? likeTypeList.get(1) : 0;
                        quickLikeList = ActiListItemView.getQuickLikesByType(mActiItem.likeList, type);
                        ActiListItemView.setQuickLike1(getContext(), loveView, loveIcon, loveText, type, quickLikeList);

                        type = (2<size) ? likeTypeList.get(2) : 0;
                        quickLikeList = ActiListItemView.getQuickLikesByType(mActiItem.likeList, type);
                        ActiListItemView.setQuickLike1(getContext(), embView, embIcon, embText, type, quickLikeList);

                        type = (3<size) ? likeTypeList.get(3) : 0;
                        quickLikeList = ActiListItemView.getQuickLikesByType(mActiItem.likeList, type);
                        ActiListItemView.setQuickLike1(getContext(), risusView, risusIcon, risusText, type, quickLikeList);
                    }
                } else {
                    rootView.setVisibility(GONE);
                }
            }
        }

        /**
         * Same slot filling for the class-mode model.
         */
        public void bindLitQuickLike(LitActivityItem mLitActItem) {
            List<com.dw.btime.litclass.view.QuickLikeItem> quickLikeList;
            if (mLitActItem != null) {
                if (ActiListItemView.hasQuickLike(mLitActItem)) {
                    rootView.setVisibility(VISIBLE);
                    List<Integer> likeTypeList = ActiListItemView.getLitQuickLikeType(mLitActItem.likeList);
                    if (likeTypeList != null) {
                        int size = likeTypeList.size();
                        int type = (size > 0) ? likeTypeList.get(0) : 0;
                        quickLikeList = ActiListItemView.getLitQuickLikesByType(mLitActItem.likeList, type);
                        ActiListItemView.setLitQuickLike1(getContext(), cuteView, cuteIcon, cuteText, type, quickLikeList);

                        type = (1<size) ? likeTypeList.get(1) : 0;
                        quickLikeList = ActiListItemView.getLitQuickLikesByType(mLitActItem.likeList, type);
                        ActiListItemView.setLitQuickLike1(getContext(), loveView, loveIcon, loveText, type, quickLikeList);

                        type = (2<size) ? likeTypeList.get(2) : 0;
                        quickLikeList = ActiListItemView.getLitQuickLikesByType(mLitActItem.likeList, type);
                        ActiListItemView.setLitQuickLike1(getContext(), embView, embIcon, embText, type, quickLikeList);

                        type = (3<size) ? likeTypeList.get(3) : 0;
                        quickLikeList = ActiListItemView.getLitQuickLikesByType(mLitActItem.likeList, type);
                        ActiListItemView.setLitQuickLike1(getContext(), risusView, risusIcon, risusText, type, quickLikeList);
                    }
                } else {
                    rootView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Audio comment row; the cid from the last bind selects which comment the play button toggles.
     */
    public class AudioCommentView extends LinearLayout {

        private AudioPlayerView audioPlayerView;
        private ImageView firstMark;
        private ActCommentItem actComment;
        private CommentItem litComment;
        private long cid;
        private TextView ownerText;      //用户名

        public AudioCommentView(final Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_item_audio, this, true);
            firstMark = (ImageView) view.findViewById(R.id.iv_comment);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) return;
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        mAddCommentHelper.showLitCommentOper(litComment, mActId, mCid, true);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actComment, mActId, mBid, true);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAddCommentHelper == null) return false;
                    if (mFromLitClass) {
                        mAddCommentHelper.updateLitActivity(mLitActivity);
                        // The long press passes mCid, as the tap does.
                        mAddCommentHelper.showLitCommentOper(litComment, mActId, mCid, false);
                    } else {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showCommentOper(actComment, mActId, mBid, false);
                    }
                    return false;
                }
            });
            ownerText = (TextView) view.findViewById(R.id.tv_owner);
            audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audio_comment_child);
            // The player area toggles this comment's audio through toggleAudio.
            audioPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAudio(true, cid);
                }
            });
        }

        /**
         * The duration comes from the file-data JSON in the comment text, and is 0 if that cannot
         * be parsed.
         */
        public void setInfo(ActCommentItem commentItem) {
            actComment = commentItem;
            if (commentItem == null) return;
            cid = commentItem.cid;
            ownerText.setText(ActiListItem.getCommentOwner(getContext(), commentItem.ownerName, commentItem.replytoName));
            audioPlayerView.setDuration(parseDuration(commentItem.text.toString()));
            if (commentItem.first) {
                firstMark.setVisibility(VISIBLE);
            } else {
                firstMark.setVisibility(INVISIBLE);
            }
        }

        /**
         * Class-mode bind with the same owner and duration handling.
         */
        public void setInfo(CommentItem commentItem) {
            litComment = commentItem;
            if (commentItem == null) return;
            cid = commentItem.cid;
            ownerText.setText(ActiListItem.getCommentOwner(getContext(), commentItem.ownerName, commentItem.replytoName));
            audioPlayerView.setDuration(parseDuration(commentItem.text.toString()));
        }

        //音频播放
        public AudioPlayerView getAudioPlayerView() {
            return audioPlayerView;
        }

        /**
         * Returns 0 for empty text or any parse failure.
         */
        private long parseDuration(String text) {
            long duration = 0;
            FileData audioData;
            if (!TextUtils.isEmpty(text)) {
                try {
                    audioData = FileDataUtils.createFileData(text);
                    if (audioData != null) {
                        duration = audioData.getDuration();
                    }
                } catch (Exception e) {

                }
            }
            return duration;
        }
    }

    public class ActiAudioView extends LinearLayout {

        private ActivityAudioZone audioZone;
        private ImageView secretTip;
        private View contentView;
        public ActiAudioView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.comment_audio, this, true);

            audioZone = (ActivityAudioZone) view.findViewById(R.id.audio_zone);
            contentView = view.findViewById(R.id.content);
            secretTip = (ImageView) view.findViewById(R.id.secret_tip);
            secretTip.setOnClickListener(CommentBaseActivity.this);

            // Play taps toggle the activity audio, with comment id 0. A seek is applied only if
            // the local file exists or the network is available: the seek cache is updated first
            // so the UI moves at once, then the player seeks and the stored percent is updated.
            // Otherwise the progress bar snaps back to 0.
            audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
                @Override
                public void onClick() {
                    toggleAudio(false, 0);
                }

                @Override
                public void onSeekTo(final int progress) {
                    ActiAudioItem audioItem = findActiAudioItem();
                    File audioFile = null;
                    if (audioItem != null && !TextUtils.isEmpty(audioItem.filename)) {
                        audioFile = new File(audioItem.filename);
                    }
                    if ((audioFile != null && audioFile.exists()) || NetWorkUtils.networkIsAvailable(CommentBaseActivity.this)) {
                        if (mAudioPlayer != null) {
                            //提前更新UI
                            mAudioPlayer.updateSeekCache(progress, mActId);
                            mAudioPlayer.seekTo(progress);
                            updateAudioProgressBar(progress);
                        }
                    } else {
                        audioZone.setProgressBar(0);
                    }
                }
            });
        }

        /**
         * Secret tip rule matches the photo row: shown only at position 1, outside class mode.
         */
        public void setInfo(ActiAudioItem audioItem, int position) {
            boolean firstChild = false;
            if (mFromLitClass) {
                secretTip.setVisibility(GONE);
                firstChild = (position == 0);
            } else {
                int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mActiItem.bid));
                if (position == 1 && (right == 1 || mActiItem.ownerId == BTEngine.singleton().getUserMgr().getUID()) && mRangeId != -1000) {
                    secretTip.setVisibility(VISIBLE);
                } else {
                    secretTip.setVisibility(GONE);
                }
                firstChild = (position == 1);
            }
            setTopMargin(contentView, firstChild, TYPE_ACTI_AUDIO);
            bindAudio(audioItem);
        }

        public void setAudioProgress(int progress) {
            audioZone.setProgressBar(progress);
        }

        //音频播放
        public ActivityAudioZone getAudioPlayerView() {
            return audioZone;
        }

        /**
         * Restores the stored percent and shows the elapsed time as duration times percent over
         * 100; a duration of 90 at 50 percent shows 45.
         */
        private void bindAudio(ActiAudioItem audioItem) {
            if (audioItem != null) {
                audioZone.setProgressBar(audioItem.audioProgress);
                audioZone.setDuration(audioItem.duration);
                audioZone.setDurationTv(audioItem.duration * audioItem.audioProgress / 100);
            }
        }
    }

    /**
     * Row item for the activity's audio. update copies the row's type and key onto the file item,
     * keeps it as the current file item and appends it to fileItemList, creating the list on first
     * use.
     */
    public static class ActiAudioItem extends BaseItem {
        public int duration;
        public String url;
        public String filename;
        FileItem fileItem;
        public int audioProgress;

        public ActiAudioItem() {
            super(TYPE_ACTI_AUDIO);
        }

        public void update(FileItem fileItem) {
            if (fileItem != null) {
                fileItem.itemType = itemType;
                fileItem.key = key;
                this.fileItem = fileItem;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
    //音频播放
    public static class AudioHolder extends com.dw.btime.config.media.AudioHolder {
        //第几个评论,若为活动音频，cid应为0
        long commentId;
        //true ->评论音频/false->活动音频
        boolean isComment;
        //播放位置
        int playPosition;
    }


    /*--------BaseRecyclerAdapter相关 ---------*/

}
