/*
 * Runs a full-screen, vertically paged video feed in which each page is one community video, all
 * played through a single shared BTVideoPlayer, with a comment sheet, likes, follows, sharing and
 * analytics around it. The screen opens in one of two modes. With from 1 it starts from a single
 * Post or PostVideo and pages onward through requestFeedsVideoList. With from 2 it shows the list
 * a VideoDataHolder keeps under a request key. A PagerSnapHelper detects page changes and calls
 * playAt, which moves the player onto the snapped holder's texture view, starts that URL and warms
 * the next items. Server results arrive through registered message receivers and are matched to
 * the current post or a stored request id before they touch items, the adapter or the FeedsDialog.
 */
package com.dw.btime.community.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.FeedsVideoAdapter;
import com.dw.btime.community.adapter.holder.FeedsVideoHolder;
import com.dw.btime.community.adapter.holder.VideoDataHolder;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.item.PostTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.mgr.VideoDataManager;
import com.dw.btime.community.view.FeedsDialog;
import com.dw.btime.community.view.FeedsVideoCommentListener;
import com.dw.btime.community.view.FeedsVideoDetailView;
import com.dw.btime.community.view.OnVideoUIChangedListener;
import com.dw.btime.community.view.onVideoDetailViewListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.AudioFocusHelper;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.FeedsItemListRes;
import com.dw.btime.dto.community.PictureInfo;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.view.bottomsheet.BottomSheetLayout;
import com.dw.btime.provider.view.bottomsheet.OnSheetDismissedListener;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.V;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.dw.uc.mgr.UserDataMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedsVideoActivity extends BTListBaseActivity {
    /**
     * Intent keys read in initIntent with default 0. After each page, onFeedsListLoaded overwrites
     * the values with the cursor the server returned, and requestMoreVideos sends them back for
     * the next page.
     */
    public static final String START_ID = "startId";
    public static final String LIST_ID = "listId";
    public static final String START_INDEX = "startIndex";
    /**
     * Passed to setCustomVideoAspectRatio each time the player reports a video size, next to the
     * measured ratio that setAspectRatio receives.
     */
    public static final float videoAspectRatio = 0.75f;//固定视频长宽比
    private BaseObject mFirstObj;
    /**
     * Adapter position last chosen by the snap helper. It starts at 0, so settling on position 0
     * at launch does not count as a page change.
     */
    private int mCurrentPosition;
    private String mVideoUrl;
    private BottomSheetLayout mBottomSheetLayout;
    private View mCommentView;
    private RecyclerListView mRecyclerView;
    private FeedsVideoAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private BTVideoPlayer mPlayer;
    private AutoFixedTextureView mTextureView;
    /**
     * Holder whose texture view the player currently draws into. getCurrentVideoItem and the
     * comment and reply counters find the current item through this holder's adapter position.
     */
    private FeedsVideoHolder mCurrentHolder;
    private ImageView mSlideLayerImg;
    private ImageView mLayerTxtImg;
    private View mOverlay;
    private View mLikeOverlay;
    private ImageView mLikeImg;
    private boolean mIsPost;
    private User mUser;
    /**
     * Paging cursor for mode 1, sent by requestFeedsVideoList and replaced from every successful
     * list response.
     */
    private Integer mStartIndex;
    private Long mStartId;
    private Long mListId;
    /**
     * 1 means a single post that pages onward through CommunityMgr; 2 means a list shared through
     * VideoDataHolder. loadVideoData loads nothing for any other value.
     */
    private int mFrom;
    /**
     * Starting page in list mode. A value of 0 lets the first completed layout start playback; any
     * other value is handled by the scroll and delayed playAt in refreshList.
     */
    private int mPosition;
    /**
     * Stays null until the server or the holder reports whether more data exists. checkLoadMore
     * and the end-of-list tip treat null like false.
     */
    private Boolean mLoadMore;
    private String mRequestKey;
    private VideoDataHolder.OnMessageListener mVideoDataListener;
    private VideoDataHolder.OnItemUpdateListener mItemUpdateListener;
    /**
     * Receives the value passed as cid in onFollowClick and is sent as the uid parameter of the
     * follow log.
     */
    private long mFollowUid;
    /**
     * Only like results for this comment id are handled by the comment-like receiver. Results for
     * older taps are dropped.
     */
    private long mLikeCommentId;
    private FeedsDialog mFeedsDialog;
    /**
     * Paging cursor for the comment sheet, taken from each comment-list response. It is set to
     * -1000 when a failed first load finds the network unavailable.
     */
    private long mCommentStartId;
    /**
     * Pid of the video last started by startVideo. The comment-list, comment-add and reply-add
     * receivers ignore results for any other pid. The holder's onUpdate swaps it when a post's pid
     * is replaced.
     */
    private long mCurrentPid;
    /**
     * True between onStop and onResume. It suppresses result toasts and is the only state in which
     * the resume broadcast restarts the player.
     */
    private boolean mIsStopped;
    private BroadcastReceiver mResumeReceiver;
    private int mNotchHeight;
    private boolean mHasNotch;
    /**
     * Decided in onCreate from free storage. It selects the player's cache mode and gates file
     * pre-caching in preloadItem.
     */
    private boolean mCanCache;
    private CommunityShareHelper mShareHelper;
    /**
     * Number of consecutive load failures. It is squared into the retry delay and reset to 0 by
     * any successful load.
     */
    private int mLoadFailCount;
    /**
     * Last progress the player reported, sent as Duration by logPlayVideo. startVideo sets it to
     * -1, so a freshly started video logs no duration until progress arrives.
     */
    private long mPlayPosition;
    private String mLogTrackInfo;
    /**
     * refreshList sets this back to true so that the next completed layout runs the first-layout
     * logic again.
     */
    private boolean mFirstLayout = true;
    /**
     * mIsReady follows the current ready or loading state. mHasBeenReady records whether the
     * current video has been ready at least once since startVideo, which separates rebuffering
     * from the initial load.
     */
    private boolean mIsReady = false;
    private boolean mHasBeenReady = false;

    /**
     * The same list object is handed to the adapter through setItems. Appends therefore go into
     * this list first and are then announced with notifyItemRangeInserted.
     */
    private List<BaseItem> mItems = new ArrayList<>();
    private boolean mIsDestroyed = false;
    /**
     * 0 means no feed-list request is pending. In mode 1 requestMoreVideos only sends while it is
     * 0, and the list receiver drops replies whose requestId differs before resetting it to 0.
     */
    private int mListRequestId = 0;
    /**
     * Id of the latest comment-list request. Replies carrying another id, such as a slow first
     * page for a previous post, are ignored.
     */
    private int mCommentRequestId = 0;
    /**
     * Pid captured when the double-tap heart animation starts, so the like goes to that post even
     * if the page changes before the animation ends. It is -1 when no animation is running.
     */
    private long mLikeAnimPid = -1;
    /**
     * One user cache shared by the dialog, the items and the receivers. Users from every list,
     * comment and reply response are added to it.
     */
    private CommunityUserCacheHelper mUserCacheHelper = new CommunityUserCacheHelper();
    /**
     * Set by the first page change the snap helper sees. It stops refreshList's delayed playAt
     * from overriding a page the user has already moved to.
     */
    private boolean mHasScrolled = false;
    /**
     * Chooses the from value of the play log: 1 video, 2 tag, 3 recommend, and an empty string for
     * any other value.
     */
    private int mFromFlagLog = 0;

    /**
     * While true, onPause leaves the player running instead of pausing it.
     */
    public static boolean isOpenInputComment = false;


    /**
     * Callbacks from the page views built by the adapter, which receives this listener in
     * refreshList and the load methods.
     */
    private onVideoDetailViewListener mDetailViewListener = new onVideoDetailViewListener() {
        @Override
        public void onAvatarClick(long uid) {
            Intent intent = MyCommunityActivity.buildIntent(FeedsVideoActivity.this, uid);
            startActivity(intent);
            logAvatarClick();
        }
        @Override
        public void onFollowClick(long uid, long cid) {
            // The id is stored before logFollow runs so that the log carries it. The
            // "/community/user/follow" receiver hides the wait dialog and applies the resulting
            // relation.
            mFollowUid = cid;
            logFollow("1");
            showWaitDialog();
            CommunityMgr.getInstance().requestUserFollow(0, cid, true);
        }
        @Override
        public void onShareClick(FeedsVideoItem item) {
            // Posts that the holder marks with a non-zero localState cannot be shared; see
            // canOperatePost.
            if (item != null && canOperatePost(item.pid)) {
                addShareMonitorLog(item);
                showVideoShareBar(item);
            }
        }
        @Override
        public void onCommentClick(final long pid, int commentNum) {
            logCommentClick();
            // The dialog and its comment listener are created once and reused for every post. Only
            // the per-post settings below are refreshed on each click.
            if (mFeedsDialog == null) {
                mFeedsDialog = new FeedsDialog();
                mFeedsDialog.setUserCacheHelper(mUserCacheHelper);
                initCommentListener();
                mFeedsDialog.initView(FeedsVideoActivity.this, mCommentView);
            }
            // Restores the unsent draft kept in FeedsInputActivity.temp_cache_input_content, which
            // clearInputCache empties on page change and after a successful comment or reply.
            mFeedsDialog.setContentString(FeedsInputActivity.temp_cache_input_content);
            mFeedsDialog.setPid(pid);
            mFeedsDialog.setCommentNum(FeedsVideoActivity.this, commentNum);
            // The callback is replaced on each click so that it captures this pid. A fresh load
            // asks with start id -1, and loading more asks with the cursor from the last response.
            mFeedsDialog.setCommentRequest(new FeedsDialog.RequestCommentListener() {
                @Override
                public void request(boolean isMoreLoad, long visible) {
                    if (!isMoreLoad) {
                        mFeedsDialog.setProgressVisible(true);
                        mCommentRequestId = CommunityMgr.getInstance().requestCommentList(pid, -1);
                    }else {
                        mCommentRequestId = CommunityMgr.getInstance().requestCommentList(pid, mCommentStartId);
                    }

                }
            });
            mFeedsDialog.setProgressVisible(true);
            // Old comments are cleared before the first page is requested. The returned id is
            // stored so that replies meant for an earlier post are dropped.
            mFeedsDialog.clearContent();
            mCommentRequestId = CommunityMgr.getInstance().requestCommentList(pid, -1);
            showCommentSheet();
        }

        @Override
        public void onLikeClick(final long cid, long pid, boolean liked) {
            // Logs "0" when unliking and "1" when liking, then requests the opposite of the
            // current state. The item only changes once onPostLikeResult handles the server reply.
            logLike(liked ? "0" : "1", false);
            requestPostLike(cid, pid, !liked);
        }

        @Override
        public void addCommentClick(long pid) {
            logCommentClick();
            if (canOperatePost(pid)) {
                // Opens the input in mode 0 against the post id; replies to comments use mode 1
                // against a comment id.
                FeedsDialog.showInput(FeedsVideoActivity.this, null, 0, pid, null, false, mUserCacheHelper);
            }
        }

        @Override
        public void onAdJump(String url) {
            onQbb6Click(url);
            logAdClick();
        }

        @Override
        public void onAdClose() {
            logCloseAd();
        }
    };

    private int mOomRetryCount = 0;
    /**
     * Player callbacks. They run the loading spinner, the progress bar and the play button of
     * mCurrentHolder, and handle errors for the URL in mVideoUrl.
     */
    private OnPlayStatusCallback mPlayStatusCallback = new SimpleOnPlayStatusCallback() {
        @Override
        public void onComplete(boolean loop) {
            // The player is set to loop, so each completed pass is logged as a play.
            logPlayVideo();
        }

        @Override
        public void onError(Exception error) {
            error.printStackTrace();
            // mPlayError lets the network_changed receiver restart playback once a connection
            // comes back.
            mPlayError = true;
            Throwable cause = error.getCause();
            // Out-of-memory handling. On the first error, half the image cache is released,
            // playback is retried and the method returns without reporting. A second error before
            // onPlay resets the count raises it to 2 and falls through to reporting.
            if (cause instanceof OutOfMemoryError) {
                ImageCacheMgr.getInstance().releaseHalfCache();
                if (mOomRetryCount == 0) {
                    if (mPlayer != null) {
                        mPlayer.play();
                    }
                    mOomRetryCount++;
                    return;
                }
                mOomRetryCount++;
            } else {
                // Any other error deletes the cached data for the current URL, so the next play
                // fetches it again. A failed deletion is only printed.
                String exoplayerCacheDir = FileConfig.getExoplayerCacheDir();
                if (mPlayer != null && !TextUtils.isEmpty(mVideoUrl) && !TextUtils.isEmpty(exoplayerCacheDir)) {
                    try {
                        mPlayer.removeCache(Uri.parse(mVideoUrl), exoplayerCacheDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The analytics parameters carry the URL and the error only when a URL is known. The
            // server log below is sent in every case, with "null" in place of missing parts.
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(mVideoUrl)) {
                params.put("Url", mVideoUrl);
                String msg = error.getMessage();
                params.put("error", cause + "\n" + msg);
            }

            String log = "Url:" + mVideoUrl
                    + " " + "cause:" + (cause != null ? cause.getClass().getSimpleName() : "null")
                    + "causeStack:" + LogUtils.getStackTraceString(cause)
                    + "errorMsg:" + error.getMessage();

            LogUtils.sendVideoLogToServer(log);

            AliAnalytics.logEventV3(getPageNameWithId(), "play_video_error", null, params);
        }

        @Override
        public boolean onVideoSizeChanged(final int width,final int height,int unappliedRotationDegrees,
                                          float pixelWidthHeightRatio) {

            // The size callback changes views, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The height check avoids dividing by zero. For example, 1280 by 720 with
                    // pixel ratio 1.0 gives 1.777…, which is stored on the current item and
                    // applied to the texture view.
                    if (height > 0) {
                        mTextureView.setResizeMode(4, mHasNotch, mNotchHeight);
                        mTextureView.setCustomVideoAspectRatio(videoAspectRatio);
                        FeedsVideoItem item = getCurrentVideoItem();
                        if (item != null) {
                            item.widthHeightRatio = width * pixelWidthHeightRatio / height;
                        }
                        mTextureView.setAspectRatio(width * pixelWidthHeightRatio / height);
                    }
                }
            });

            return true;
        }

        @Override
        public void onReady() {
            // Becoming ready clears the error flag, hides the spinner and marks the video as
            // having been ready, so later onLoading calls show the rebuffering spinner.
            mIsReady = true;
            mPlayError = false;
            if (mCurrentHolder != null) {
                mCurrentHolder.displayLoading(false);
            }
            mHasBeenReady = true;
        }

        @Override
        public void onLoading() {
            mIsReady = false;
            // The spinner only appears here after the video has been ready once. Before that,
            // startVideo decides whether to show it based on whether the file is cached.
            if (mHasBeenReady) {
                if (mCurrentHolder != null) {
                    mCurrentHolder.displayLoading(true);
                }
            }
        }

        @Override
        public void onProgress(long currentPosition, long totalDuration) {
            // The progress bar only moves while ready, but the position is always recorded for the
            // play log.
            if (mIsReady) {
                if (mCurrentHolder != null) {
                    mCurrentHolder.updateProgress(currentPosition, totalDuration);
                }
            }
            mPlayPosition = currentPosition;
        }

        @Override
        public void onSeekDone() {
            // After a seek, the bar is reset from the player's own position and duration, which
            // stay 0 without a player.
            long pos = 0, duration = 0;
            if (null != mPlayer) {
                pos = mPlayer.getVideoPosition();
                duration = mPlayer.getVideoDuration();
            }

            if (mCurrentHolder != null) {
                mCurrentHolder.updateProgress(pos, duration);
            }
        }

        @Override
        public void onBufferProgress(long e, long b, int per) {
            if(mCurrentHolder != null){
                mCurrentHolder.updateBufferd(per);
            }
        }

        @Override
        public void onPlay() {
            // A successful start clears the out-of-memory retry count, so a later out-of-memory
            // error gets one silent retry again.
            mOomRetryCount = 0;
            if (mCurrentHolder != null) {
                mCurrentHolder.updatePlayStatus(true);
            }
        }

        @Override
        public void onPause() {
            if (mCurrentHolder != null) {
                mCurrentHolder.updatePlayStatus(false);
            }
        }
    };

    /**
     * Posted with a delay by scheduleOverlay and removed in onDestroy. The destroyed check covers
     * a run that was already queued.
     */
    private Runnable mOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(!mIsDestroyed){
                showOverlayByStatus();
            }
        }
    };

    private FeedsVideoDetailView.PostTagClickCallback mPostTagClickCallback = new FeedsVideoDetailView.PostTagClickCallback() {
        @Override
        public void onPostTagClick(PostTagItem item) {
            // A tag needs both a title and a tid; anything else is ignored.
            if (item == null || item.mPostTag == null || TextUtils.isEmpty(item.mPostTag.getTitle()) || item.mPostTag.getTid() == null) {
                return;
            }
            PostTag tag = item.mPostTag;
            // Tags of type 1 open VideoPostTagActivity; every other type opens
            // PostTagHostActivity.
            if (item.type == 1) {
                Intent intent = VideoPostTagActivity.buildIntent(FeedsVideoActivity.this, tag.getTid(), tag.getTitle());
                startActivity(intent);
            }else {
                Intent intent = PostTagHostActivity.buildIntent(FeedsVideoActivity.this, tag.getTid(), tag.getTitle());
                startActivity(intent);
            }
        }
    };

    private OnVideoUIChangedListener mUiChangedListener = new OnVideoUIChangedListener() {
        @Override
        public void togglePlay() {
            if (mPlayer != null) {
                mPlayer.playOrPause();
            }
        }

        @Override
        public void onSeek(int progress) {
            if (mPlayer != null) {
                // progress is a percentage. For example, 50 with a duration of 60000 seeks to
                // 30000, and the product is computed as a long because the duration is a long.
                final long position = progress * mPlayer.getVideoDuration() / 100;
                mPlayer.seek(position);
            }

            if (mCurrentHolder != null) {
                mCurrentHolder.updateDetailProgress(progress);
            }
        }

        @Override
        public void onBack() {
            backAndLog();
        }

        @Override
        public void onSingleTap() {
            // A tap on a video that is not playing only starts it. A tap while playing toggles the
            // info UI, but only once the video is ready. Without a player the toggle runs with
            // false.
            boolean isPlaying = false;
            if (mPlayer != null) {
                isPlaying = mPlayer.isPlaying();
                if (!isPlaying) {
                    mPlayer.play();
                    return;
                }
            }
            if (mIsReady) {
                if (mCurrentHolder != null) {
                    mCurrentHolder.toggleInfoUI(isPlaying);
                }
            }
        }

        @Override
        public void onDoubleTap() {
            likeByDoubleTap();
        }
    };

    /**
     * Single-video entry: from 1 with log flag 1. None of the three start methods set START_ID,
     * START_INDEX or LIST_ID, so those keep their default of 0 unless another caller adds them.
     */
    public static void start(Context context, PostVideo video, User user) {
        Intent intent = new Intent(context, FeedsVideoActivity.class);
        intent.putExtra("extra_post_video_data", video);
        intent.putExtra("extra_post", false);
        if (user != null) {
            intent.putExtra("extra_post_user", (Serializable) user);
        }
        intent.putExtra("from", 1);
        intent.putExtra("from_flag_log", 1);
        context.startActivity(intent);
    }


    /**
     * Same as the PostVideo entry except for the payload. The log flag is 3 when isPost is true
     * and 1 otherwise, so playing a post opened this way logs "recommend".
     */
    public static void start(Context context, Post post, boolean isPost, User user) {
        Intent intent = new Intent(context, FeedsVideoActivity.class);
        intent.putExtra("extra_post_data", post);
        intent.putExtra("extra_post", isPost);
        if (user != null) {
            intent.putExtra("extra_post_user", (Serializable) user);
        }
        intent.putExtra("from", 1);
        if (isPost) {
            intent.putExtra("from_flag_log", 3);
        }else {
            intent.putExtra("from_flag_log", 1);
        }
        context.startActivity(intent);
    }

    /**
     * List entry: from 2 with log flag 2. position picks the starting page and reqKey names the
     * VideoDataHolder that supplies the items.
     */
    public static void start(Activity activity, int position, String reqKey) {
        Intent intent = new Intent(activity, FeedsVideoActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("from_flag_log", 2);
        intent.putExtra("position", position);
        intent.putExtra("request_key", reqKey);
        activity.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate: a black status bar, transient audio focus, and the cache
        // decision that initVideoPlayer later reads.
        setStatusBarFlag(0xFF000000);
        AudioFocusHelper.requestFocus(this, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mIsStopped = false;
        long leftSpace = -1;
        try {
            leftSpace = StorageUtils.getSDAvailableStore();
        }catch (Exception e){}

        // A value of -1, whether returned or left after an exception, still allows caching.
        // Caching is turned off only when measured free space is at most 262144000.
        if (leftSpace == -1 || leftSpace > 262144000L) {
            mCanCache = true;
        }else {
            mCanCache = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWindow() {
        Window window = getWindow();
        // Keeps the screen on while the page is open, then applies the full-screen status bar
        // style.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFullScreenStatusBar();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Screens without a notch also get the full-screen window flag; notched screens keep the
        // system UI.
        mHasNotch = BTScreenUtils.hasNotchInScreen(this);
        if (!mHasNotch) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        try {
            // The notch height is measured once. A positive height smaller than the status bar is
            // raised to it; for example, a notch of 80 with a status bar of 96 becomes 96.
            if (mNotchHeight <= 0) {
                mNotchHeight = BTScreenUtils.getNotchHeight(FeedsVideoActivity.this);
            }
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(FeedsVideoActivity.this);
            if (mNotchHeight > 0 && mNotchHeight < statusBarHeight) {
                mNotchHeight = statusBarHeight;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Rebinds the first fully visible page so that it picks up the new notch values. If no
        // adapter exists yet, the adapter receives the values through setLiuHai when it is
        // created.
        if (mAdapter != null && mLayoutManager != null) {
            mAdapter.setLiuHai(mNotchHeight, mHasNotch);
            mAdapter.notifyItemChanged(mLayoutManager.findFirstCompletelyVisibleItemPosition());
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // mIsPost selects which extra holds the first object. A missing user leaves mUser null,
        // and a missing from falls back to the single-video mode.
        mIsPost = intent.getBooleanExtra("extra_post", false);
        if (!mIsPost) {
            mFirstObj = (PostVideo) intent.getSerializableExtra("extra_post_video_data");
        } else {
            mFirstObj = (Post) intent.getSerializableExtra("extra_post_data");
        }

        Serializable serializable = intent.getSerializableExtra("extra_post_user");
        if (serializable != null) {
            mUser = (User) serializable;
        }
        mFrom = intent.getIntExtra("from", 1);
        mStartId = intent.getLongExtra(START_ID, 0);
        mStartIndex = intent.getIntExtra(START_INDEX, 0);
        mListId = intent.getLongExtra(LIST_ID, 0);
        mPosition = intent.getIntExtra("position", 0);
        mRequestKey = intent.getStringExtra("request_key");
        mFromFlagLog = intent.getIntExtra("from_flag_log", 1);
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState){
        // Saved state replaces the intent's values for mIsPost and mFirstObj. The keys must match
        // those written in onSaveInstanceState.
        super.initSavedBundle(savedInstanceState);
        if (savedInstanceState != null) {
            mIsPost = savedInstanceState.getBoolean("extra_post");
            mFirstObj = (BaseObject) savedInstanceState.getSerializable("EXTRA_FIRST_OBJ");
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.feeds_video_activity;
    }

    @Override
    public void initViewsV1() {
        mBottomSheetLayout = findViewById(R.id.layout_bottom_sheet);
        // Closing the sheet clears the dialog's content; onCommentClick reloads it the next time.
        mBottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
            @Override
            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                if (null != mFeedsDialog) {
                    mFeedsDialog.clearContent();
                }
            }
        });

        // The comment list view is inflated once without a parent and handed to the bottom sheet
        // by showCommentSheet.
        mCommentView = LayoutInflater.from(this).inflate(R.layout.layout_video_feeds_comment_list, null);

        mLikeOverlay = findViewById(R.id.like_overlay);
        mLikeImg = findViewById(R.id.like_img);

        mOverlay = findViewById(R.id.overlay);
        mLayerTxtImg = findViewById(R.id.layer_txt);
        mSlideLayerImg = findViewById(R.id.slide_layer);
        initOverlayGesture();
        mRecyclerView = findViewById(R.id.recycler_view);
        // With no item animator, the frequent notifyItemChanged calls redraw a page in place
        // without animating it.
        mRecyclerView.setItemAnimator(null);
        // After the first layout that follows refreshList, position 0 starts here. Other start
        // positions are handled by refreshList's delayed playAt. mLayoutReady is set here and
        // enables logPlayVideo.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (mFirstLayout) {
                    mFirstLayout = false;
                    if (mPosition == 0) {
                        playAt(mPosition);
                    }
                    mLayoutReady = true;
                }
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // findSnapView serves as the page-change hook. Each call compares the snapped adapter
        // position with mCurrentPosition and acts only when it differs.
        PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View view = super.findSnapView(layoutManager);
                int position = mRecyclerView.getChildAdapterPosition(view);
                if (mCurrentPosition != position) {
                    mCurrentPosition = position;
                    // On a new page, the draft is cleared, the new video plays, more data is
                    // requested if the end is near, and the overlay timer restarts.
                    clearInputCache();
                    mHasScrolled = true;

                    playAt(position);
                    checkLoadMoreByVisible();
                    scheduleOverlay();

                    // In list mode, settling on the last item while no more data is expected shows
                    // the "reached the bottom" tip.
                    if (position == (mItems.size() - 1) && mItems.size() > 0 && mFrom == 2 &&
                            (mLoadMore == null || !mLoadMore)) {
                        ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.pgnt_page_arrive_bottom);
                    }
                }
                return view;
            }
        };
        snapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void initDataV1() {
        // Background music stops and the player is created before loading data, so the playAt
        // calls triggered by the first layout find a player.
        BBMusicHelper.bbStop();
        initVideoPlayer();
        loadVideoData();
        initOverlay();

        if (DWNetWorkUtils.isMobileNetwork(this)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_not_wifi_load_feeds_video_tip);
        }

        // The receiver is created once and registered with the local broadcast manager; onDestroy
        // unregisters it.
        if (null == mResumeReceiver) {
            mResumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The forced resume only acts after onStop and only when nothing is playing.
                    if (mPlayer != null && mIsStopped && !mPlayer.isPlaying()) {
                        mPlayer.onResume(true);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("ACTION_FORCE_FEEDS_VIDEO_RESUME");
        LocalBroadcastManager.getInstance(this).registerReceiver(mResumeReceiver, filter);

    }


    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume(true);
        }
        mIsStopped = false;
        if (mFeedsDialog != null) {
            // Restores any draft written while another screen was in front.
            mFeedsDialog.setContentString(FeedsInputActivity.temp_cache_input_content);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player keeps running through onPause while the comment input flag is set.
        if (mPlayer != null && !isOpenInputComment) {
            mPlayer.onPause(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.onStop();
        }
        mIsStopped = true;
    }

    @Override
    public void onDestroy() {
        // Teardown: audio focus, the resume receiver, the player, the pending overlay post, the
        // share helper, and finally the holder's items and listeners.
        super.onDestroy();
        AudioFocusHelper.abandonFocus(this);

        if (null != mResumeReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mResumeReceiver);
        }
        mResumeReceiver = null;

        mIsDestroyed = true;
        if(mPlayer != null){
            mPlayer.release();
        }

        if (mOverlayRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(mOverlayRunnable);
        }

        if (mShareHelper != null) {
            mShareHelper.destroy();
            mShareHelper = null;
        }

        // The holder's items are the same objects this screen displayed, so clearing isToggled
        // here leaves them reset for the next reader of the holder.
        VideoDataHolder holder = VideoDataManager.getInstance().getHolder(mRequestKey);
        if(holder != null){
            List<FeedsVideoItem> mdata = holder.getData();
            if(mdata != null && !mdata.isEmpty()){
                for(int i = 0;i < mdata.size();i++){
                    FeedsVideoItem item = mdata.get(i);
                    if(item != null){
                        item.isToggled = false;
                    }
                }
            }
            // Removing both listeners stops the holder from calling back into this destroyed
            // activity.
            holder.removeListener(mVideoDataListener);
            holder.removeItemListener(mItemUpdateListener);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_post", mIsPost);
        // The first object is saved so that a recreated activity can rebuild the single-video
        // page.
        outState.putSerializable("EXTRA_FIRST_OBJ", mFirstObj);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsPost = savedInstanceState.getBoolean("extra_post");
        mFirstObj = (BaseObject) savedInstanceState.getSerializable("EXTRA_FIRST_OBJ");
    }


    private void initCommentListener() {
        mFeedsDialog.setCommentListener(new FeedsVideoCommentListener() {
            @Override
            public void onCommentLiked(long cid, long pid, boolean liked) {
                mLikeCommentId = cid;
                requestCommentLike(cid, pid, liked);
            }


            @Override
            public void onReply(long commentId, String userName, CommunityReplyItem replyItem) {
                // Tapping your own reply opens its menu; tapping anyone else's reply opens the
                // input in reply mode (1) against the comment id.
                boolean isOwn = replyItem.uid == UserDataMgr.getInstance().getUID();
                if (isOwn) {
                    showReplyMenu(commentId, replyItem);
                } else {
                    FeedsDialog.showInput(FeedsVideoActivity.this, userName, 1, commentId, replyItem, false, mUserCacheHelper);
                }
            }

            @Override
            public void onAvatar(long uid) {
                Intent intent = MyCommunityActivity.buildIntent(FeedsVideoActivity.this, uid);
                if (null != intent) {
                    startActivity(intent);
                }
            }

            @Override
            public void onReplyMoreClick(long commentId) {
                toCommentDetail(commentId);
            }

            @Override
            public void onLongReplyClick(long commentId, CommunityReplyItem replyItem) {
                // A long press on your own reply opens the menu; on other replies it opens copy or
                // report options.
                if (null == replyItem) {
                    return;
                }
                long displayUid = UserDataMgr.getInstance().getUID();
                boolean isOwn = replyItem.uid == displayUid;
                if (isOwn) {
                    showReplyMenu(commentId, replyItem);
                } else {
                    showReplyOptions(commentId, replyItem);
                }
            }

            @Override
            public void onItemClick(CommunityCommentItem commentItem) {
                showCommentOptions(commentItem);
            }

            @Override
            public void onCloseClick() {
                dismissCommentSheet();
            }

            @Override
            public void onShareTagClick(String url) {
                if (!TextUtils.isEmpty(url)) {
                    onQbb6Click(url);
                }
            }
        });
    }


    private void setFullScreenStatusBar() {
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false);
    }

    private void initOverlayGesture() {
        if (null != mOverlay) {

            // The overlay swallows every gesture. Taps and scrolls only hide it, and a double tap
            // also likes the post once the stored status is above 1.
            final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    DWViewUtils.setViewGone(mOverlay);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    DWViewUtils.setViewGone(mOverlay);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (CommunitySp.getInstance().getFeedsVideoOverlayStatus() > 1) {
                        likeByDoubleTap();
                    }
                    DWViewUtils.setViewGone(mOverlay);
                    return true;
                }

                // Returning true for the down event marks the touch as consumed, so the overlay
                // receives the rest of the gesture instead of the pages underneath.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            mOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return detector.onTouchEvent(motionEvent);
                }
            });
        }

    }

    private void initOverlay() {
        // At status 1 the like guide is delayed; status 0 shows the swipe guide at once, and any
        // higher status hides the overlay.
        int status = CommunitySp.getInstance().getFeedsVideoOverlayStatus();
        if (status == 1) {
            scheduleOverlay();
        } else {
            updateOverlay(status);
        }
    }

    private void showOverlayByStatus() {
        int status = CommunitySp.getInstance().getFeedsVideoOverlayStatus();
        updateOverlay(status);
    }

    /**
     * Status 0 shows the swipe guide and status 1 the like guide. Each one animates and then
     * advances the stored status, so every guide is shown once. Nothing happens until all three
     * views exist.
     */
    private void updateOverlay(int status) {
        if (mSlideLayerImg != null && mLayerTxtImg != null && mOverlay != null) {
            if (status == 0) {
                mSlideLayerImg.setImageResource(R.drawable.feeds_video_overlay_slide_layer);
                mLayerTxtImg.setImageResource(R.drawable.ic_feeds_video_slide_txt);
                DWViewUtils.setViewVisible(mOverlay);
                startLayerAnim();
                advanceOverlayStatus();
            } else if (status == 1) {
                mSlideLayerImg.setImageResource(R.drawable.feeds_video_overlay_like_layer);
                mLayerTxtImg.setImageResource(R.drawable.ic_feeds_video_like_txt);
                DWViewUtils.setViewVisible(mOverlay);
                startLayerAnim();
                advanceOverlayStatus();
            } else {
                DWViewUtils.setViewGone(mOverlay);
            }
        }
    }

    /**
     * The status moves 0 to 1 to 2 and stays at 2; other values are left unchanged.
     */
    private void advanceOverlayStatus() {
        CommunitySp communitySp = CommunitySp.getInstance();
        int status = communitySp.getFeedsVideoOverlayStatus();
        if (status == 0) {
            communitySp.setFeedsVideoOverlayStatus(1);
        } else if (status == 1) {
            communitySp.setFeedsVideoOverlayStatus(2);
        }
    }

    /**
     * Any pending post is removed first, and a new one is made only at status 1. Because every
     * page change calls this, the like guide appears 5000 ms after the user settles on a page.
     */
    private void scheduleOverlay() {
        if (mOverlayRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(mOverlayRunnable);
        }
        int status = CommunitySp.getInstance().getFeedsVideoOverlayStatus();
        if (status == 1) {
            LifeApplication.mHandler.postDelayed(mOverlayRunnable, 5000L);
        }
    }

    private void loadVideoData() {
        if (mFrom == 1) {
            loadSingleVideo();
        } else if (mFrom == 2) {
            loadListVideos();
        }
    }

    /**
     * Mode 1 sends a new page request only when none is pending. Mode 2 asks the VideoDataManager
     * to load more under the request key, and the results come back through the holder's listener.
     */
    private void requestMoreVideos() {
        if (mFrom == 1) {
            if (mListRequestId == 0) {
                mListRequestId = CommunityMgr.getInstance().requestFeedsVideoList(mStartIndex, mStartId, mListId);
            }
        } else if (mFrom == 2) {
            if (!TextUtils.isEmpty(mRequestKey)) {
                VideoDataManager.getInstance().requestVideoData(mRequestKey);
            }
        }
    }

    private void loadSingleVideo() {
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }

        // The passed-in user and the signed-in user are cached before the first item is built, so
        // the item can resolve its author.
        if(mUserCacheHelper != null) {
            if (mUser != null) {
                mUserCacheHelper.addSingleUserCache(mUser);
            }
            mUserCacheHelper.addSingleUserCache(CommunityMgr.getInstance().getSelfUser());
        }

        // Builds the single item with type 1 and no view log. If mFirstObj does not match the
        // flag's type, nothing is added and refreshList does nothing.
        if(mIsPost){
            Post post = null;
            if(mFirstObj instanceof Post){
                post = (Post)mFirstObj;
            }

            if(post != null) {
                FeedsVideoItem item = new FeedsVideoItem(1, post, mUserCacheHelper);
                item.needViewLog = false;
                item.isPost = true;

                item.cachePath = FileConfig.getExoplayerCacheDir();
                mItems.add(item);

            }

        }else {
            PostVideo video = null;
            if(mFirstObj instanceof PostVideo){
                video = (PostVideo)mFirstObj;
            }

            if(video != null) {
                FeedsVideoItem item = new FeedsVideoItem(1, video, mUserCacheHelper);
                item.needViewLog = false;

                item.cachePath = FileConfig.getExoplayerCacheDir();
                mItems.add(item);
            }

        }
        refreshList();
    }

    private void loadListVideos() {
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }
        if(!TextUtils.isEmpty(mRequestKey)) {
            // Without a request key or a holder the list stays empty, and refreshList then builds
            // no adapter.
            final VideoDataHolder holder = VideoDataManager.getInstance().getHolder(mRequestKey);
            if(holder != null) {
                mLoadMore = holder.isLoadMore();

                mVideoDataListener = new VideoDataHolder.OnMessageListener() {
                    @Override
                    public void onMessage(List<FeedsVideoItem> data) {
                        // A successful load resets the failure state before the new items are
                        // appended.
                        mLoadFailCount = 0;
                        mLoadFailed = false;
                        onVideoDataLoaded(data);
                    }

                    @Override
                    public void onFail() {
                        // A failure marks the state and schedules a retry whose delay grows with
                        // the failure count.
                        mLoadFailed = true;
                        mLoadFailCount++;
                        retryLoadMoreDelayed();
                    }
                };

                mItemUpdateListener = new VideoDataHolder.OnItemUpdateListener() {
                    @Override
                    public void onUpdate(final long oldPid, final long newPid) {
                        if(mCurrentPid == oldPid){
                            mCurrentPid = newPid;
                        }
                        if(mAdapter != null){
                            final int size = mAdapter.getItemCount();
                            for(int i = 0; i < size; i++){
                                FeedsVideoItem item = (FeedsVideoItem) mAdapter.getItem(i);
                                if(item != null && item.pid == newPid){
                                    mAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                };
                holder.addListener(mVideoDataListener);
                holder.addItemListener(mItemUpdateListener);

                // The holder's items are added by reference. Each is flagged for view logging and
                // given the cache directory, and items with a non-zero localState get
                // isLocalNotShowTag.
                List<FeedsVideoItem> tmp = holder.data;
                if(null != tmp){
                    for(int i =0;i < tmp.size();i++){
                        FeedsVideoItem item = tmp.get(i);
                        if(item != null){
                            item.needViewLog = true;
                            item.cachePath = FileConfig.getExoplayerCacheDir();
                            boolean isPreChecked = false;
                            if(item.localState != 0){
                                isPreChecked = true;
                            }
                            item.isLocalNotShowTag = isPreChecked;
                            mItems.add(item);
                        }
                    }
                }
            }
        }
        refreshList();
    }


    private void refreshList() {
        // An empty list leaves the screen blank and requests nothing.
        if (!mItems.isEmpty()) {
            mFirstLayout = true;
            if (mAdapter == null) {
                mAdapter = new FeedsVideoAdapter(mRecyclerView, getPageNameWithId());
                mAdapter.setLiuHai(mNotchHeight, mHasNotch);
                mAdapter.setItems(mItems);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setPostTagClickCallback(mPostTagClickCallback);
                mAdapter.setUiChangedListener(mUiChangedListener);
                mAdapter.setDetailViewListener(mDetailViewListener);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // For a non-zero start, the list scrolls there and playAt runs 500 ms later. The
            // delayed call is skipped if the user has already changed page, unless
            // mCurrentPosition is -1.
            if(mPosition != 0){
                mRecyclerView.scrollToPosition(mPosition);
                sendMessageOnBase(() -> {
                    if (!isDestroyed() && !isFinishing()) {
                        if (!mHasScrolled || mCurrentPosition == -1) {
                            playAt(mPosition);
                        }
                    }
                }, 500);
            }
            // Mode 2 asks for more only when the holder said more exists; mode 1 asks for the next
            // page right away.
            if (mFrom == 2) {
                if (mLoadMore != null && mLoadMore) {
                    requestMoreVideos();
                }
            } else {
                requestMoreVideos();
            }
        }
    }


    private void likeByDoubleTap() {
        // The like is logged before the check, so blocked posts are logged too.
        logLike("1", true);
        if(!canOperatePost(mCurrentPid)){
            return;
        }
        Animation heartAnim = AnimationUtils.loadAnimation(this, R.anim.feeds_like_anim);
        heartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The pid is captured when the animation starts so that the like targets the post
                // that was double-tapped.
                mLikeAnimPid = mCurrentPid;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DWViewUtils.setViewGone(mLikeOverlay);
                // The post is liked only after the heart animation ends, and then the captured pid
                // is cleared.
                likePostIfNotLiked(mLikeAnimPid);
                mLikeAnimPid = -1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        DWViewUtils.setViewVisible(mLikeOverlay);

        if (null != mLikeImg) {
            mLikeImg.clearAnimation();
            mLikeImg.startAnimation(heartAnim);
        }
    }

    /**
     * Only a post not yet liked is changed. liked is set locally before the request, so repeated
     * double taps send no further requests; the count rises when the success reply reaches
     * updatePostLike.
     */
    private void likePostIfNotLiked(long pid) {
        if(mAdapter != null){
            final int size = mAdapter.getItemCount();
            for(int i = 0; i < size; i++){
                FeedsVideoItem item = (FeedsVideoItem) mAdapter.getItem(i);
                if(item != null && item.pid == pid && !item.liked){
                    item.liked = true;
                    requestPostLike(item.cid, pid, true);
                    break;
                }
            }
        }
    }

    private void initVideoPlayer() {
        PlayerParams params = new PlayerParams();
        // Cache mode 1 is used only when mCanCache is set. Playback loops, and 1500 is passed as
        // the buffer needed before playback.
        int cacheMode = mCanCache ? 1 : 0;
        params.setAllow4GBuffer(true).setAutoAdjustSurface(false)
                .setCacheMode(cacheMode).setLoop(true,-1);
        params.setBufferToPlayback(1500);
        params.setAllowCrossProtocolRedirects(true);
        mPlayer = new BTVideoPlayer(FeedsVideoActivity.this, params);
        mPlayer.setOnPlayStatusCallback(mPlayStatusCallback);
        // playAt later replaces this with the textureView of each holder that becomes current.
        mPlayer.setTextureView(mTextureView);
    }

    private void playAt(int pos) {
        // Does nothing after destruction or before the list view exists.
        if (mIsDestroyed) {
            return;
        }
        if(mRecyclerView == null){
            return;
        }

        // Logging happens before the switch, so the outgoing video is logged with its own row and
        // its last reported position.
        logPlayVideo();
        // The outgoing page's follow UI is reset and its item stops showing the follow state.
        if (mCurrentHolder != null) {
            mCurrentHolder.setFollow();
        }
        FeedsVideoItem item = getCurrentVideoItem();
        if(item != null){
            item.isShowFollow = false;
        }
        // If the page is not laid out yet, the holder is null and the new URL starts on the
        // previous holder's texture view.
        FeedsVideoHolder holder = (FeedsVideoHolder) mRecyclerView.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            if (mCurrentHolder != null) {
                mCurrentHolder.resetAdRoll();
            }
            // The outgoing holder's ad roll is reset, then the incoming one loads before it
            // becomes current.
            holder.loadAdRoll();
            mCurrentHolder = holder;
            mTextureView = holder.textureView;
            mPlayer.setTextureView(mTextureView);
        }
        startVideo(pos);
        preloadNext(pos);
    }

    private void startVideo(int position) {
        try {
            // mVideoUrl is cleared first, so an item without a URL leaves no stale URL for
            // onError's cache removal or error log.
            mVideoUrl = null;
            if (mAdapter != null && position >= 0 && position < mAdapter.getItemCount()) {
                FeedsVideoItem item = (FeedsVideoItem) mAdapter.getItem(position);
                if (TextUtils.isEmpty(item.videoUrl)) {
                    return;
                }
                mLogTrackInfo = item.logTrackInfoV2;
                // Sets the pid that the comment and reply receivers compare against, and requests
                // a view count for the post.
                mCurrentPid = item.pid;
                //request view plus
                CommunityMgr.getInstance().requestPostVideoView(item.pid);

                if(mPlayer != null) {
                    mVideoUrl = item.videoUrl;

                    mPlayer.setVideoUrl(item.videoUrl, item.cachePath);
                    mPlayer.play();
                }
                if (mCurrentHolder != null) {
                    mCurrentHolder.resetStatus();
                }
                // With fewer than 524288 cached for this URL, the spinner shows right away,
                // because onLoading only shows it after the first ready.
                boolean isCached = BTVideoPlayer.isCached(item.videoUrl, item.cachePath, 524288L);
                BTLog.d("FeedsVideoActivity", "startVideo: " + isCached);
                if (!isCached) {
                    if (mCurrentHolder != null)
                        mCurrentHolder.displayLoading(true);
                }
                // Readiness and position are reset for the new video, so progress updates wait for
                // onReady and the next play log omits Duration until progress arrives.
                mHasBeenReady = false;
                mPlayPosition = -1;

                mIsReady = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void preloadNext(final int position) {
        // Warms the two following items. From position 3, item 4 gets a file pre-cache and its
        // cover, and item 5 gets only its cover.
        int count = position + 1;
        if (count >= 0 && null != mAdapter && count < mAdapter.getItemCount()) {
            preloadItem((FeedsVideoItem) mAdapter.getItem(count), true);
            // The flag left behind comes from the second check, so it is true whenever position
            // plus 2 lies past the end of the adapter. onFeedsListLoaded then runs preloadNext
            // again.
            mNeedPreload = false;
        }else {
            mNeedPreload = true;
        }
        count = count + 1;
        if (count >= 0 && null != mAdapter && count < mAdapter.getItemCount()) {
            preloadItem((FeedsVideoItem) mAdapter.getItem(count), false);
            mNeedPreload = false;
        }else {
            mNeedPreload = true;
        }
    }

    private void preloadItem(final FeedsVideoItem item, boolean isCache) {
        if (item == null) {
            return;
        }
        //start cache
        if(isCache){
            // File data is pre-cached only for the next item and only when caching is allowed and
            // a URL exists.
            if (null != mPlayer && mCanCache) {
                if (!TextUtils.isEmpty(item.videoUrl)) {
                    mPlayer.preCache(Uri.parse(item.videoUrl), 524288L, item.cachePath);
                }
            }
        }

        //start img cache
        if(item.cover != null){
            final PictureInfo info = item.cover;

            // The cover loads at screen size with a timestamp key. The result is not kept; loading
            // it fills the image cache.
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.setData(info.getUrl());
            fileItem.fitType = 1;
            fileItem.displayWidth = BTScreenUtils.getScreenWidth(this);
            fileItem.displayHeight = BTScreenUtils.getScreenHeight(this);
            ImageLoaderUtil.loadImage(this, fileItem, new SimpleITarget(){
                @Override
                public void loadResult(Object obj, int status) {
                    applyDrawable((Drawable) obj, status);
                }

                // the cover is only loaded to warm the image cache
                public void applyDrawable(Drawable bm, int status) {
                }
            });
        }

    }
    private void resumePlay() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        // When the connection returns after a play error, the error flag is cleared and playback
        // restarts. A message whose obj is not a boolean is caught and printed.
        registerMessageReceiver("network_changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                try {
                    boolean connected = (boolean) message.obj;
                    if (connected) {
                        if (mPlayError) {
                            mPlayError = false;
                            resumePlay();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        registerMessageReceiver("/community/post/video/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int reqId = message.getData().getInt("requestId");
                // Replies to any request other than the latest are dropped, and clearing the id
                // lets requestMoreVideos send again.
                if(reqId != mListRequestId){
                    return;
                }

                mListRequestId = 0;
                if(isMessageOK(message)) {
                    // Success resets the failure state, caches the users in the page and appends
                    // its videos.
                    mLoadFailCount = 0;
                    mLoadFailed = false;
                    FeedsItemListRes res = (FeedsItemListRes) message.obj;
                    if (res != null) {
                        FeedsItemDataList resList = res.getItemDataList();
                        if (resList != null && mUserCacheHelper != null) {
                            mUserCacheHelper
                                    .addUserCache(resList.getUserInfos());
                        }
                        onFeedsListLoaded(resList);
                    }

                }else {
                    // Failure schedules a retry through checkLoadMoreByVisible, with a delay that
                    // grows with the failure count.
                    mLoadFailed = true;
                    mLoadFailCount++;
                    retryLoadMoreDelayed();

                }

            }
        });

        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                long userId = msg.getData().getLong("uid", 0);
                int relation = 0;
                // The relation defaults to 0 when the reply has none. The cached user is updated,
                // and every item by that user is redrawn as followed or not followed.
                if(isMessageOK(msg)) {
                    UserRelationRes res = (UserRelationRes)msg.obj;
                    if (res != null) {
                        if (res.getRelation() != null) {
                            relation = res.getRelation();
                        }
                        User user = mUserCacheHelper
                                .getUserInCache(userId);
                        if(user != null){
                            user.setRelation(relation);
                        }
                    }
                    FeedsVideoItem item
                            = getCurrentVideoItem();
                    if (item != null) {
                        item.isShowFollow = true;
                    }
                    if(relation == 0){
                        updateFollowRelation(userId, false);
                    }else {
                        ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, getResources().getString(R.string.str_community_followed));
                        updateFollowRelation(userId, true);
                    }
                }
            }
        });

        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The bundle carries the pid, the requested state and the request id. They default
                // to 0, false and 0 when the bundle is missing.
                Bundle bundle = msg.getData();
                int reqId = 0;
                long pid = 0;
                boolean liked = false;
                if(bundle != null){
                    pid = bundle.getLong("community_post_id", 0);
                    liked = bundle.getBoolean("community_post_like", false);
                    reqId = bundle.getInt("requestId", 0);
                }
                if(isMessageOK(msg)){
                    onPostLikeResult(reqId, pid, liked, true);
                }else {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                    }

                    boolean isPreLiked;

                    // Error 16005 leaves the post shown as liked and 16006 as not liked. Any other
                    // error restores the state from before the request; no count changes.
                    if(16005 == msg.arg1){
                        isPreLiked = true;
                    }else if(16006 == msg.arg1){
                        isPreLiked = false;
                    }else {
                        isPreLiked = !liked;
                    }

                    onPostLikeResult(reqId, pid, isPreLiked, false);
                }

            }
        });

        registerMessageReceiver("/community/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = 0;
                int reqId = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    pid = bundle.getLong("community_post_id", 0);
                    reqId = bundle.getInt("requestId", 0);
                }
                // Results are dropped when they are stale, when no dialog exists, or when they
                // belong to a post other than the one playing.
                if(reqId != mCommentRequestId){
                    return;
                }
                if (mFeedsDialog == null) {
                    return;
                }
                if(pid != mCurrentPid){
                    return;
                }

                mFeedsDialog.setProgressVisible(false);

                if (isMessageOK(msg)) {
                    CommentListRes obj = (CommentListRes) msg.obj;
                    if (obj != null && obj.getCommentList() != null) {
                        if(mUserCacheHelper != null){
                            mUserCacheHelper
                                    .addUserCache(obj.getCommentList().getUserInfos());
                        }
                        mCommentStartId = V.tl(obj.getCommentList().getStartId(), -1000L);
                        List<Comment> list = obj.getCommentList().getCommentList();
                        // A non-empty page is appended. An empty page removes the load-more row,
                        // and if the dialog holds nothing it shows the empty state and a count of
                        // 0.
                        if (ArrayUtils.isNotEmpty(list)) {
                            mFeedsDialog.onMoreList(list, mCommentStartId, mUserCacheHelper);
                            mFeedsDialog.setEmptyVisible(false, false, FeedsVideoActivity.this);
                        } else {
                            mFeedsDialog.removeMore();
                            if (mFeedsDialog.isEmpty()) {
                                mFeedsDialog.setEmptyVisible(true, false, FeedsVideoActivity.this);
                                mFeedsDialog.setCommentNum(FeedsVideoActivity.this, 0);
                            }
                        }
                    }
                } else {
                    // On failure with an empty dialog, being offline sets the cursor to -1000 and
                    // shows the empty state with its second flag set to true. Being online shows
                    // it with the flag false.
                    mFeedsDialog.removeMore();
                    if (mFeedsDialog.isEmpty()) {
                        boolean hasInternet = DWNetWorkUtils.networkIsAvailable(FeedsVideoActivity.this);
                        if (!hasInternet) {
                            mCommentStartId = -1000;
                            mFeedsDialog.setEmptyVisible(true, true, FeedsVideoActivity.this);
                        } else {
                            mFeedsDialog.setEmptyVisible(true, false, FeedsVideoActivity.this);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = 0;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    pid = bundle.getLong("community_post_id", 0);
                }

                // Results for other posts are ignored, including their wait dialog.
                if(pid != mCurrentPid){
                    return;
                }
                hideBTWaittingDialog();

                if (isMessageOK(msg)) {
                    // Success clears the draft, adds the comment to the dialog and raises the
                    // current item's comment count by one.
                    clearInputCache();
                    if(!mIsStopped) {
                        ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.str_community_feed_video_comment_success);
                    }

                    CommentRes obj = (CommentRes) msg.obj;
                    if (obj != null) {
                        if(mUserCacheHelper != null){
                            mUserCacheHelper
                                    .addUserCache(obj.getUserList());
                        }
                        if (null != mFeedsDialog) {
                            Comment comment = obj.getComment();
                            mFeedsDialog.updateListAfterAddComment(comment, FeedsVideoActivity.this, mUserCacheHelper);
                        }
                        updateCommentNum(0);
                    }
                } else {
                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/comment/complain", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();

                // Reports only produce a toast, and only while the screen is not stopped.
                if (isMessageOK(msg)) {
                    if(!mIsStopped) {
                        ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long cid = 0;
                boolean liked = false;
                Bundle bundle = msg.getData();
                if(bundle != null){
                    cid = bundle.getLong("community_comment_id", 0);
                    liked = bundle.getBoolean("community_comment_like", false);
                }
                // Only the latest comment like is applied. A failure restores the comment to the
                // opposite of the requested state.
                if(cid != mLikeCommentId){
                    return;
                }

                if (isMessageOK(msg)) {
                    updateCommentLike(cid, liked, true);
                } else {
                    boolean isPreLiked = !liked;

                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                    updateCommentLike(cid, isPreLiked, false);
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long pid = 0;
                Bundle bundle = msg.getData();
                // needRefresh stays true with no bundle but becomes false when the bundle lacks
                // the key. The dialog receives its inverse.
                boolean needRefresh = true;
                if(bundle != null){
                    needRefresh = bundle.getBoolean("community_need_reply_add", false);
                    pid = bundle.getLong("community_post_id", 0);
                }

                // Replies for other posts, or with no pid, are ignored.
                if(pid != mCurrentPid || pid == 0){
                    return;
                }

                if (isMessageOK(msg)) {
                    clearInputCache();

                    ReplyListRes obj = (ReplyListRes) msg.obj;
                    if (obj != null && obj.getList() != null) {
                        if (null != mFeedsDialog) {
                            List<Reply> list = obj.getList();
                            mFeedsDialog.updateListAfterAddReply(list, FeedsVideoActivity.this, !needRefresh);
                        }
                        updateReplyNum(0);
                    }
                } else {
                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();

                if (isMessageOK(msg)) {
                    // The reply list in the result may be null. The dialog still updates and the
                    // current item's reply count drops by one.
                    long cid = 0;
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        cid = bundle.getLong("community_comment_id", 0);
                    }
                    List<Reply> list = null;
                    ReplyListRes obj = (ReplyListRes) msg.obj;
                    if (obj != null) {
                        list = obj.getList();
                    }
                    if (null != mFeedsDialog) {
                        mFeedsDialog.updateListAfterDeleteReply(cid, list, FeedsVideoActivity.this);
                        updateReplyNum(1);
                        if(!mIsStopped) {
                            ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.str_community_delete_success);
                        }
                    }
                } else {
                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();

                // A successful delete lowers the comment count and shows a toast, even while the
                // screen is stopped.
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        long cid = bundle.getLong("community_comment_id", 0);
                        if (null != mFeedsDialog) {
                            mFeedsDialog.updateListAfterDeleteComment(cid, FeedsVideoActivity.this);
                        }
                        updateCommentNum(1);
                        ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.str_community_delete_success);
                    }

                } else {
                    if(!mIsStopped) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(FeedsVideoActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });


    }


    /**
     * 滚动判断拉取数据
     */
    private void checkLoadMore(int pos){
        // Loading more is allowed within 5 pages of the end. With 10 items the last index is 9, so
        // position 5 (9 minus 5 is 4) qualifies and position 4 (5) does not. A position of -1
        // never qualifies.
        boolean canLoad = false;
        if(mAdapter != null){
            int count = mAdapter.getItemCount();
            count --;
            if(pos >= 0){
                if(count >= 0){
                    if((count - pos) < 5){
                        canLoad = true;
                    }
                }
            }
        }
        // A request is sent only when more data exists or the last load failed.
        if((mLoadMore != null ? mLoadMore : false)
                || mLoadFailed){
            if(canLoad){
                requestMoreVideos();
            }
        }

    }

    private void retryLoadMoreDelayed() {
        // The delay is the square of the failure count in seconds: 1 failure waits 1000 ms, 2 wait
        // 4000 ms and 3 wait 9000 ms.
        LifeApplication.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!isDestroyed() && !isFinishing()){
                    checkLoadMoreByVisible();
                }
            }
        }, mLoadFailCount * 1000L * mLoadFailCount);
    }

    private void checkLoadMoreByVisible(){
        if(!mIsDestroyed && mLayoutManager != null) {
            checkLoadMore(mLayoutManager.findFirstCompletelyVisibleItemPosition());
        }
    }

    /**
     * Takes the returned cursor and loadMore value for the next request, then turns each item of
     * type 20 into a video item. Items with another type, or data that does not parse into a
     * PostVideo, are skipped.
     */
    private void onFeedsListLoaded(FeedsItemDataList resList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        List<FeedsVideoItem> tmp = null;
        if(resList != null){
            mStartIndex = resList.getStartIndex();
            mStartId = resList.getStartId();
            mListId = resList.getListId();
            mLoadMore = resList.getLoadMore();
            List<MItemData> list = resList.getList();
            if(null != list){
                tmp = new ArrayList<>(list.size());
                for (MItemData itemData : list) {
                    if (itemData.getType() == null || itemData.getType().intValue() != 20) {
                        continue;
                    }
                    PostVideo info = GsonUtil.convertJsonToObj(itemData.getData(), PostVideo.class);
                    if (null == info) {
                        continue;
                    }
                    FeedsVideoItem item = new FeedsVideoItem(1, info, mUserCacheHelper);
                    item.cachePath = FileConfig.getExoplayerCacheDir();
                    tmp.add(item);
                }
            }
        }

        if (mAdapter == null) {
            mAdapter = new FeedsVideoAdapter(mRecyclerView, getPageNameWithId());
            mAdapter.setLiuHai(mNotchHeight, mHasNotch);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setPostTagClickCallback(mPostTagClickCallback);
            mAdapter.setUiChangedListener(mUiChangedListener);
            mAdapter.setDetailViewListener(mDetailViewListener);
        }else if(tmp != null && !tmp.isEmpty()){
            final int start = mItems.size();
            final int size = tmp.size();
            mItems.addAll(tmp);
            mAdapter.notifyItemRangeInserted(start, size);
        }

        // If the last preloadNext found no item two ahead, it runs again from the visible page now
        // that more items exist.
        if(mNeedPreload) {
            mNeedPreload = false;
            if (null != mLayoutManager) {
                int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                preloadNext(position);
            }
        }
    }

    private void onVideoDataLoaded(List<FeedsVideoItem> data) {
        // Refreshes mLoadMore from the holder before adding anything.
        mLoadMore = VideoDataManager.getInstance().getHolder(mRequestKey).isLoadMore();
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }
        List<FeedsVideoItem> tmp = null;
        if(data != null){
            tmp = new ArrayList<>();
            for(FeedsVideoItem item : data) {
                // Only items of type 1 from the holder's batch are appended.
                if(null != item && item.itemType == 1){
                    item.cachePath = FileConfig.getExoplayerCacheDir();
                    tmp.add(item);
                }
            }
        }
        if (mAdapter == null) {
            if (tmp != null) {
                mItems.addAll(tmp);
            }
            mAdapter = new FeedsVideoAdapter(mRecyclerView, getPageNameWithId());
            mAdapter.setLiuHai(mNotchHeight, mHasNotch);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setPostTagClickCallback(mPostTagClickCallback);
            mAdapter.setUiChangedListener(mUiChangedListener);
            mAdapter.setDetailViewListener(mDetailViewListener);
        }else if(tmp != null && !tmp.isEmpty()){
            final int start = mItems.size();
            final int size = tmp.size();
            mItems.addAll(tmp);
            mAdapter.notifyItemRangeInserted(start, size);
        }
    }


    private void startLayerAnim() {
        try {
            // The drawable set by updateOverlay is cast and started. A drawable of any other kind
            // fails the cast, and the exception is caught and printed.
            AnimationDrawable drawable = (AnimationDrawable) mSlideLayerImg.getDrawable();
            drawable.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showVideoShareBar(FeedsVideoItem item) {
        // The share helper is created on first use and destroyed in onDestroy.
        if (null == mShareHelper) {
            mShareHelper = new CommunityShareHelper(FeedsVideoActivity.this, getPageName());
        }
        mShareHelper.showShareBar(item);
    }


    /**
     * Every item by this author is updated and redrawn, not only the current one.
     */
    private void updateFollowRelation(long uid, boolean isFollow) {
        if(mAdapter != null){
            int size = mAdapter.getItemCount();
            for(int i = 0; i < size; i++){
                BaseItem item = mAdapter.getItem(i);
                if(item instanceof FeedsVideoItem){
                    FeedsVideoItem videoItem = (FeedsVideoItem) item;
                    if(videoItem.uid == uid){
                        if(isFollow){
                            videoItem.relation = 1;
                        }else {
                            videoItem.relation = 0;
                        }
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Mode 1 edits the adapter items directly. Mode 2 passes the result to the holder, which owns
     * the shared items.
     */
    private void onPostLikeResult(int reqId, long pid, boolean liked, boolean isSuccess){
        if(mFrom == 1) {
            updatePostLike(pid, liked, isSuccess);
        }else if(mFrom == 2){
            updateHolderPostLike(reqId, pid, liked, isSuccess);
        }
    }

    /**
     * The count changes only on success. For example, a successful like of a post at 10 shows 11
     * and liked, while a failed like keeps 10 and applies the restored state. An unlike never
     * drops the count below 0.
     */
    private void updatePostLike(long pid, boolean liked, boolean isSuccess) {
        if (mAdapter != null) {
            final int size = mAdapter.getItemCount();
            for(int i = 0; i < size; i++) {
                BaseItem item = mAdapter.getItem(i);
                if (item instanceof FeedsVideoItem) {
                    FeedsVideoItem videoItem = (FeedsVideoItem)item;
                    if (videoItem.pid == pid) {
                        videoItem.liked = liked;
                        if(isSuccess){
                            if(liked){
                                videoItem.likeNum ++;
                            }else {
                                if(videoItem.likeNum > 0){
                                    videoItem.likeNum--;
                                }
                            }
                        }
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    private void updateHolderPostLike(int reqId, long pid, boolean liked, boolean isSuccess){
        if(mAdapter != null){
            final int size = mAdapter.getItemCount();

            VideoDataHolder holder = VideoDataManager.getInstance().getHolder(mRequestKey);
            if(holder != null){
                // The holder applies the change to its shared items; this screen only redraws the
                // first item with that pid.
                holder.updateData(reqId, pid, liked, isSuccess);
            }

            for(int i = 0; i < size; i++){
                BaseItem item = mAdapter.getItem(i);
                if(item instanceof FeedsVideoItem) {
                    FeedsVideoItem videoItem = (FeedsVideoItem) item;
                    if (videoItem.pid == pid) {
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Type 0 adds one comment and any other type removes one, never going below 0. For example, a
     * count of 0 with type 1 stays 0.
     */
    private void updateCommentNum(int type) {
        if(mAdapter != null){
            if(mCurrentHolder != null){
                int pos = mCurrentHolder.getAdapterPosition();
                if(mAdapter.getItem(pos) != null && mAdapter.getItem(pos) instanceof FeedsVideoItem) {
                    FeedsVideoItem feedsVideoItem = getCurrentVideoItem();
                    if(feedsVideoItem != null){
                        int commentNum = feedsVideoItem.commentNum;
                        if(type == 0){
                            feedsVideoItem.commentNum = ++commentNum;
                        }else {
                            if(commentNum > 0){
                                feedsVideoItem.commentNum = --commentNum;
                            }else {
                                feedsVideoItem.commentNum = 0;
                            }

                        }
                        mAdapter.notifyItemChanged(pos);
                    }
                }
            }
        }
    }

    /**
     * Same rule as the comment counter, applied to replyNum of the item at the current holder's
     * position.
     */
    private void updateReplyNum(int type) {
        if(mAdapter != null){
            if(mCurrentHolder != null){
                int pos = mCurrentHolder.getAdapterPosition();
                BaseItem item = mAdapter.getItem(pos);
                if(item != null && item instanceof FeedsVideoItem) {
                    int replyNum = ((FeedsVideoItem) item).replyNum;
                    if (type == 0) {
                        ((FeedsVideoItem) item).replyNum = ++replyNum;
                    } else {
                        if (replyNum > 0) {
                            ((FeedsVideoItem) item).replyNum = --replyNum;
                        } else {
                            ((FeedsVideoItem) item).replyNum = 0;
                        }
                    }
                    mAdapter.notifyItemChanged(pos);
                }
            }
        }
    }



    private void requestPostLike(long cid, long pid, boolean liked) {
        CommunityMgr.getInstance().requestPostLike(cid, pid, liked);
    }

    private void toCommentDetail(long cid) {
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", cid);
        startActivity(intent);
    }

    private void requestCommentLike(long cid, long pid, boolean liked) {
        CommunityMgr.getInstance().requestCommentLike(cid, pid, liked);
    }

    private void showReplyOptions(final long pid, final CommunityReplyItem replyItem) {
        if (null == replyItem) {
            return;
        }
        long displayUid = UserDataMgr.getInstance().getUID();
        boolean isOwn = replyItem.uid == displayUid;
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);

        String[] values;
        if (isOwn) {
            values = new String[]{copy, delete, cancel};
        } else {
            values = new String[]{copy, report, cancel};
        }
        // The types array runs parallel to values, and the dialog dispatches by type. The second
        // slot is delete for your own reply and report for anyone else's.
        int[] types = new int[3];

        types[0] = IListDialogConst.S_TYPE_COPY_COMMENT;
        types[1] = isOwn ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT;
        types[2] = IListDialogConst.S_TYPE_CANCEL;
        ListDialogConfig listConfig = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(types).withValues(values).build();
        DWDialog.showListDialogV2(this, listConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        copyToClipboard(replyItem.data);
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingDialog();
                        // Deletes by the given id together with the reply's comment and reply ids;
                        // the wait dialog stays up until the reply-delete receiver answers.
                        CommunityMgr.getInstance().requestReplyDelete(pid, replyItem.commentId, replyItem.replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        showReportUserDialog(replyItem.uid);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showReplyMenu(final long pid, final CommunityReplyItem replyItem) {
        long displayUid = UserDataMgr.getInstance().getUID();
        boolean isOwn = replyItem.uid == displayUid;
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        final boolean ownReply = isOwn;

        String[] values;
        int[] types;

        // Your own reply gets copy, delete and cancel; other replies get copy, delete, report and
        // cancel. The report choice is ignored for your own reply.
        if (isOwn) {
            values = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = new String[]{copy, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }

        ListDialogConfig listConfig = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(types).withValues(values).build();
        DWDialog.showListDialogV2(this, listConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        copyToClipboard(replyItem.data);
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingDialog();
                        CommunityMgr.getInstance().requestReplyDelete(pid, replyItem.commentId, replyItem.replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if (!ownReply) {
                            showReportUserDialog(replyItem.uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showCommentOptions(final CommunityCommentItem comment) {
        long displayUid = UserDataMgr.getInstance().getUID();
        boolean isOwn = comment.uid == displayUid;
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String reply = getResources().getString(R.string.str_community_reply);
        String report = getResources().getString(R.string.str_community_report);
        final boolean ownComment = isOwn;
        String[] values;
        int[] types;

        // Your own comment gets copy, delete and cancel; other comments get reply, copy, report
        // and cancel. The delete and report branches check ownership again.
        if (isOwn) {
            values = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = new String[]{reply, copy, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }

        ListDialogConfig listConfig = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(types).withValues(values).build();
        DWDialog.showListDialogV2(this, listConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        // Copies the comment's non-empty text parts joined without separators and
                        // trimmed. A comment with no parts copies nothing.
                        if (comment.contents != null && !comment.contents.isEmpty()) {
                            StringBuilder builder = new StringBuilder();
                            for (String s : comment.contents) {
                                if (!TextUtils.isEmpty(s)) {
                                    builder.append(s);
                                }
                            }
                            String data = builder.toString().trim();
                            copyToClipboard(data);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        if (ownComment) {
                            showDeleteCommentDialog(comment);
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if (!ownComment) {
                            showReportCommentDialog(comment.commentId);
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        String username = null;
                        if (comment.userItem != null) {
                            if (!TextUtils.isEmpty(comment.userItem.displayName)) {
                                username = comment.userItem.displayName;
                            }
                        }
                        // The hint is the reply label, the author's display name and a separator.
                        // A mode 1 input opens for the comment's post, with a reply item aimed at
                        // the comment author.
                        String hint = getResources().getString(R.string.str_community_reply) + " " + username + getResources().getString(R.string.str_community_maohao);
                        CommunityReplyItem replyItem = new CommunityReplyItem(0, null, mUserCacheHelper);
                        replyItem.replyTo = comment.uid;
                        replyItem.commentId = comment.commentId;
                        replyItem.uid = comment.uid;
                        FeedsDialog.showInput(FeedsVideoActivity.this, hint, 1, comment.pid, replyItem, false, mUserCacheHelper);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void copyToClipboard(String data) {
        // The copied tip shows only when setting the clipboard succeeds.
        if (ClipboardUtils.setText(this, data)) {
            ConfigCommonUtils.showTipInfo(FeedsVideoActivity.this, R.string.str_article_copy);
        }
    }

    private void showReportCommentDialog(final long cid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // On confirmation, the comment report is sent and the wait dialog stays up
                        // until the complain receiver answers.
                        CommunityMgr.getInstance().requestCommentReport(cid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void showReportUserDialog(final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_reply, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Builds a complaint about the user with the signed-in user as reporter
                        // and source 5.
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(5);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void showDeleteCommentDialog(final CommunityCommentItem comment) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Sends the comment's reply count along with its comment id and pid.
                        CommunityMgr.getInstance().requestCommentDelete(comment.replyNum, comment.commentId, comment.pid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void updateCommentLike(final long cid, boolean liked, boolean isSuccess) {
        if ((null != mFeedsDialog)) {
            mFeedsDialog.updateCommentLike(cid, liked, isSuccess);
        }
    }

    private void clearInputCache() {
        // Clears both the shared draft and the dialog's copy, so neither a page change nor a
        // successful post leaves old text in the input.
        FeedsInputActivity.temp_cache_input_content = null;
        if (null != mFeedsDialog) {
            mFeedsDialog.setContentString(null);
        }
    }

    private void showCommentSheet() {
        mBottomSheetLayout.showWithSheetView(mCommentView);
    }

    private void dismissCommentSheet() {
        mBottomSheetLayout.dismissSheet();
    }

    private void logPlayVideo() {
        // Nothing is logged before the first layout completes. The row is -1 without a holder, and
        // Duration is sent only for positive positions.
        if(mLayoutReady){
            HashMap<String, String> params = new HashMap<>();
            if(mPlayPosition > 0){
                params.put("Duration", String.valueOf(mPlayPosition));
            }
            FeedsVideoHolder holder = mCurrentHolder;
            int adapterPosition = -1;
            if(holder != null){
                adapterPosition = holder.getAdapterPosition();
            }
            params.put("rowNum", String.valueOf(adapterPosition));
            String from = "";
            if(mFromFlagLog == 1){
                from = "video";
            }else if(mFromFlagLog == 2){
                from = "tag";
            }else if(mFromFlagLog == 3){
                from = "recommend";
            }
            params.put("from", from);
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Play_Video", mLogTrackInfo, params);
        }
    }

    /**
     * Returns null when there is no adapter or holder, or when the holder's position falls outside
     * the adapter, as with RecyclerView's -1 for a detached holder.
     */
    private FeedsVideoItem getCurrentVideoItem() {
        if (mAdapter != null) {
            int adapterPosition = -1;
            if(mCurrentHolder != null){
                adapterPosition = mCurrentHolder.getAdapterPosition();
            }
            if (adapterPosition >= 0 && adapterPosition < mAdapter.getItemCount()) {
                return (FeedsVideoItem) mAdapter.getItem(adapterPosition);
            }
        }
        return null;
    }

    /**
     * Each interaction log goes to analytics with the item's track info. Items carrying
     * adTrackApiListV2 also fire an ad monitor call of type 2.
     */
    private void logLike(String state, boolean isSlide) {
        FeedsVideoItem item = getCurrentVideoItem();
        if (item != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("State", state);
            params.put("Type", isSlide ? "1" : "0");
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Like", item.logTrackInfoV2, params);
            if(item.adTrackApiListV2 != null){
                AdMonitor.addMonitorLog(this, item.adTrackApiListV2, 2);
            }
        }
    }

    private void logFollow(String state) {
        FeedsVideoItem item = getCurrentVideoItem();
        if (item != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("State", state);
            params.put("uid", String.valueOf(mFollowUid));
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Follow", item.logTrackInfoV2, params);
            if(item.adTrackApiListV2 != null){
                AdMonitor.addMonitorLog(this, item.adTrackApiListV2, 2);
            }
        }
    }

    private void logCloseAd() {
        FeedsVideoItem item = getCurrentVideoItem();
        // Ad-roll logs use the ad's own track info and do nothing when the current item has no ad
        // roll.
        if (item != null && item.adRoll != null) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Close_Ad", item.adRoll.getLogTrackInfo(), null);
        }
    }

    private void logAdClick() {
        FeedsVideoItem item = getCurrentVideoItem();
        if (item != null && item.adRoll != null) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", item.adRoll.getLogTrackInfo(), null);
            if(item.adRoll.getTrackApiList() != null) {
                AdMonitor.addMonitorLog(this, item.adRoll.getTrackApiList(), 2);
            }
        }
    }

    private void logAvatarClick() {
        FeedsVideoItem item = getCurrentVideoItem();
        if (item != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(item.uid));
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Avatar", item.logTrackInfoV2, params);
            if(item.adTrackApiListV2 != null){
                AdMonitor.addMonitorLog(this, item.adTrackApiListV2, 2);
            }
        }
    }

    private void logCommentClick() {
        FeedsVideoItem item = getCurrentVideoItem();
        if (item != null) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Comment", item.logTrackInfoV2, null);
            if(item.adTrackApiListV2 != null){
                AdMonitor.addMonitorLog(this, item.adTrackApiListV2, 2);
            }
        }
    }

    private void addShareMonitorLog(FeedsVideoItem item) {
        if (item != null) {
            if(item.adTrackApiListV2 != null){
                AdMonitor.addMonitorLog(this, item.adTrackApiListV2, 2);
            }
        }
    }

    // false when the first matching item in the holder has a local state
    private boolean canOperatePost(final long pid){
        // With no holder, as in single-video mode, every post can be acted on.
        VideoDataHolder holder = VideoDataManager.getInstance().getHolder(mRequestKey);
        if(holder != null){
            List<FeedsVideoItem> mdata = holder.getData();
            if(mdata != null){
                for(FeedsVideoItem item : mdata){
                    if(item != null && item.pid == pid){
                        if(item.localState != 0){
                            return false;
                        }
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Logs the current video's play before closing, like a page change does.
     */
    private void backAndLog() {
        logPlayVideo();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the comment sheet first and leaves the screen only when no sheet is showing.
        if (null != mBottomSheetLayout && mBottomSheetLayout.isSheetShowing()) {
            dismissCommentSheet();
        }else {
            backAndLog();
        }

    }

    /**
     * Set by preloadNext when no item exists two positions ahead, and consumed in
     * onFeedsListLoaded.
     */
    private boolean mNeedPreload = false;

    /**
     * Set by any player error and cleared when the player becomes ready or the network_changed
     * receiver restarts playback.
     */
    private boolean mPlayError = false;

    /**
     * Lets checkLoadMore retry after a failed load even when no more data is expected.
     */
    private boolean mLoadFailed = false;

    /**
     * Becomes true after the list's first completed layout; until then logPlayVideo sends nothing.
     */
    private boolean mLayoutReady = false;

    @Override
    public String getPageName() {
        // Page name used to create the share helper.
        return "Video_Stream_Play";
    }

}
