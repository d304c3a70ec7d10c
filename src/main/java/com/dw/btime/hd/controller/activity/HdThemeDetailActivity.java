/*
 * Shows one theme's detail page: a collapsing header with a cover, a blurred background, the
 * title, play-all and collect buttons, and a list of the theme's audios. initIntent reads the
 * theme id and sub mode, and initDataV1 asks HdMgr for the detail and keeps the request id. The
 * "/hd/theme/detail/get" receiver accepts only the reply with that id and passes it to
 * bindThemeDetail, which rebuilds mItems and binds the header views. Tapping an audio row or
 * play-all sends the whole audio list to HdMusicController. A player-state observer rebinds the
 * rows, and an AppBar offset listener fades the header as it collapses.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdDetailAdapter;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HDThemeDetailItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdMusicBar;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//专辑 -> 内容详情页面
public class HdThemeDetailActivity extends HdBaseActivity {
    /**
     * Item type codes stored in BaseItem.itemType. Only ITEM_TYPE_DETAIL_LIST rows react to clicks
     * and playback refreshes. The header item is bound to the fixed collapsing header views and is
     * never added to mItems.
     */
    public static final int ITEM_TYPE_DETAIL_HEADER = 0;
    public static final int ITEM_TYPE_DETAIL_LIST = 1;
    public static final int ITEM_TYPE_DIV_MUSIC_BAR = 2; //音频播放提示条占位

    private TitleBarV1 mTitleBar;
    private RecyclerListView mRecyclerView;
    private HdDetailAdapter mAdapter;
    private AppBarLayout mAppBarLayout;
    private RelativeLayout mLayoutHeaderBottom;
    private ImageView mIvSource;
    private FrameLayout mLayoutLoading;
    private ImageView mIvBack;

    /**
     * Read from the intent, and -1 when the extra is absent. The same id is used for the detail
     * request, for retries and for collect requests.
     */
    private long mThemeId;
    /**
     * Defaults to 2. It is copied onto every audio row and passed to sendBBMusicByAlbumId when
     * playback starts.
     */
    private int mSubMode;

    /**
     * On API 21 and above this includes the status bar height, because the header is laid out
     * under the status bar there.
     */
    private int mHeaderBgHeight;
    public ImageView mIvBgImg;
    public ImageView mIvImg;
    public Space mDivHelp;
    public MonitorTextView mTvTitle;
    public MonitorTextView mTvDesc;
    public MonitorTextView mTvListerNum;
    public MonitorTextView mTvPlayAll;
    public MonitorTextView mTvCollect;

    /**
     * Id of the detail request in flight, and 0 when none is pending. The receiver drops replies
     * whose id differs, and onDestroy cancels the request only while this is nonzero.
     */
    private int mRequestId = 0;
    /**
     * Id returned by sendCloseSleepLightMode. The timeout receiver compares incoming message ids
     * with it and resets it to 0 after showing the failure tip.
     */
    private int mCloseSleepModeRequestId = 0;

    /**
     * Local like state. It starts from the detail reply and is toggled only when a like reply
     * succeeds, never on the click itself.
     */
    private boolean mLiked = false;
    /**
     * Set by a collect click and cleared by the first like reply that arrives. Replies that come
     * while it is false are ignored.
     */
    private boolean mCollectPending = false;
    /**
     * Raw audio list of the theme. playAlbum converts the entire list, so playback queues the
     * whole theme and starts from the chosen audio.
     */
    private List<HDAudioFull> mAudios;
    private View mFavoritePrompt;
    private TextView mTvFavoriteState;
    private String mLogTrackInfo;

    private HDThemeDetailItem mHeaderItem;
    private int mStatusBarHeight;

    /**
     * 160 dp in pixels. The collapse offset divided by this value gives the fade ratio used in
     * mOffsetChangedListener.
     */
    private int mTitleAlphaDistance; //标题栏渐变参考的滑动距离
    /**
     * A positive click asks the device to leave sleep light mode. The returned request id is what
     * the timeout receiver later matches.
     */
    private DWDialog.OnDlgClickListener mSleepModeDlgListener = new DWDialog.OnDlgClickListener() {
        @Override
        public void onPositiveClick() {
            mCloseSleepModeRequestId = HdMgr.getInstance().sendCloseSleepLightMode(HdMgr.getInstance().getHdUid());
        }

        @Override
        public void onNegativeClick() {
        }
    };
    /**
     * Last absolute offset seen, so repeated callbacks with the same offset return early without
     * touching any views.
     */
    private int mLastOffset = 0;
    private String mThemeTitle; //主题title
    /**
     * Blurred background produced by the first load result. Later results reuse it instead of
     * blurring again.
     */
    private Bitmap mBlurBitmap;

    public static void start(Context context, long musicId) {
        // The single-argument form always opens with sub mode 2.
        start(context, musicId, 2);
    }

    public static void start(Context context, long musicId, int subMode) {
        Intent intent = new Intent(context, HdThemeDetailActivity.class);
        // These extra keys must match the ones initIntent reads back.
        intent.putExtra("hd_detail_theme_id", musicId);
        intent.putExtra("submode", subMode);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_detail;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        mThemeId = getIntent().getLongExtra("hd_detail_theme_id", -1);
        mSubMode = getIntent().getIntExtra("submode", 2);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        if (DWUtils.getSDKVersion() >= 21) {
            // On API 21 and above the status bar height is added. For example, a 600 px dimension
            // plus a 72 px status bar gives 672 px.
            mHeaderBgHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height) + BTScreenUtils.getStatusBarHeight(this);
        } else {
            mHeaderBgHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height);
        }
        mStatusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        // For example, at density 3 this is 480 px, so 96 px of collapse gives a ratio of exactly
        // 0.2.
        mTitleAlphaDistance = BTScreenUtils.dp2px(this, 160);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(255);

        mTitleBar = findViewById(R.id.title_bar);
        mLayoutLoading = findViewById(R.id.layout_loading_view);

        //返回箭头下移一个状态栏的高度
        mIvBack = findViewById(R.id.iv_hd_theme_detail_back_2);
        if (Build.VERSION.SDK_INT >= 21) {
            // Only API 21 and above gets this margin, matching the other status-bar-sized
            // adjustments in initHeaderView.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mIvBack.getLayoutParams();
            margin.topMargin = mStatusBarHeight;
            mIvBack.setLayoutParams(margin);
        }
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // mEmpty and mProgress are declared outside this class. mEmpty is the view that
        // setEmptyViewVisible toggles.
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mFavoritePrompt = findViewById(R.id.favorite_prompt);
        mTvFavoriteState = mFavoritePrompt.findViewById(R.id.tv_favorite_state);

        // The title starts blank on a transparent bar over the header. mOffsetChangedListener
        // fills in the title once the header has collapsed past a ratio of 0.2.
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        mTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.transparent));
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });

        mRecyclerView = findViewById(R.id.listview);
        // With no item animator, the notifyItemChanged calls from refreshPlayingItems rebind rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Bounds check because mItems can be rebuilt by bindThemeDetail between layout and
                // the click.
                if (position >= 0 && position < mItems.size()) {
                    BaseItem baseItem = mItems.get(position);
                    if (baseItem != null) {
                        if (baseItem.itemType == ITEM_TYPE_DETAIL_LIST) {
                            // Logged on every tap of an audio row, before the status, network,
                            // device and sleep-mode checks.
                            AliAnalytics.logAiV3(getPageNameWithId(), "Manual_Play_Audio", ((HDAudioFullItem) baseItem).getLogTrackInfo(), null);
                            HDAudioFullItem item = (HDAudioFullItem) baseItem;
                            // Status 1 only shows a tip. Any other status goes through the checks
                            // in this order: network first, then device online, then night sleep
                            // mode.
                            if (item.getStatus() != 1) {
                                if (!NetWorkUtils.networkIsAvailable(HdThemeDetailActivity.this)) {
                                    HDCommonUtils.showTipInfo(HdThemeDetailActivity.this, R.string.err_network);
                                } else {
                                    if (HdMgr.getInstance().checkHdOnline()) {
                                        //检查夜间睡眠模式
                                        if (HDCommonUtils.checkNightSleepMode(mSleepModeDlgListener)) {
                                            // When checkNightSleepMode returns true, nothing
                                            // plays. mSleepModeDlgListener is handed to it for the
                                            // positive click that closes sleep mode.
                                            return;
                                        }
                                        // Sends the whole album, with this row's aid as the
                                        // starting audio.
                                        playAlbum(((HDAudioFullItem) baseItem).getAid(), ((HDAudioFullItem) baseItem).albumId, ((HDAudioFullItem) baseItem).albumTitle);
                                        //延迟打开播放页面
                                        LifeApplication.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs 100 ms after the play command was sent, on
                                                // the application handler.
                                                HdAudioPlayActivity.actionStart(HdThemeDetailActivity.this);
                                            }
                                        }, 100);
                                    } else {
                                        HDCommonUtils.showTipInfo(HdThemeDetailActivity.this, R.string.str_hd_offline_play_tip);
                                    }
                                }
                            } else {
                                HDCommonUtils.showTipInfo(HdThemeDetailActivity.this, R.string.str_hd_audio_sold_out_tip);
                            }
                        }
                    }
                }
            }
        });

        //music view
        HdMusicBar hdMusicBar = findViewById(R.id.hd_music_bar);
        // The bar is tagged with this page's name and the device uid held by HdMgr.
        hdMusicBar.setPageName(getPageNameWithId());
        hdMusicBar.bindHdUid(HdMgr.getInstance().getHdUid());
        // Paired with unRegisterObserver in releaseCache.
        HdMusicController.getInstance().registerObserver(mStateChangeObserver);

        initHeaderView();
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through exitPage so the offset listener is detached before
        // finishing.
        exitPage();
    }

    //退出页面
    private void exitPage() {
        // Null only if initHeaderView has not run yet.
        if (mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangedListener);
        }
        finish();
    }

    //初始化头部视图
    private void initHeaderView() {
        // Binds the fixed header views. On API 21 and above it also stretches the header layout so
        // it extends under the status bar.
        mIvBgImg = findViewById(R.id.iv_detail_header_bg_img);
        mIvImg = findViewById(R.id.iv_detail_header_img);
        mDivHelp = findViewById(R.id.div_detail_header_help);
        mTvTitle = findViewById(R.id.tv_detail_header_title);
        mTvDesc = findViewById(R.id.tv_detail_header_desc);
        mTvListerNum = findViewById(R.id.tv_detail_header_lister_num);
        mTvPlayAll = findViewById(R.id.tv_detail_header_play_all);
        mTvCollect = findViewById(R.id.tv_detail_header_collect);
        mIvSource = findViewById(R.id.iv_detail_header_source);
        mLayoutHeaderBottom = findViewById(R.id.rl_detail_header_bottom);

        mAppBarLayout = findViewById(R.id.app_bar);
        //滑动时标题栏和头部的渐变效果
        mAppBarLayout.addOnOffsetChangedListener(mOffsetChangedListener);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        if (DWUtils.getSDKVersion() >= 21) {
            // The spacer takes the status bar height so the header content starts below the status
            // bar.
            ViewUtils.setViewVisible(mDivHelp);
            ViewGroup.LayoutParams helpParams = mDivHelp.getLayoutParams();
            helpParams.height = mStatusBarHeight;
            mDivHelp.setLayoutParams(helpParams);

            ViewGroup.LayoutParams appParams = mAppBarLayout.getLayoutParams();
            appParams.height = mHeaderBgHeight;
            mAppBarLayout.setLayoutParams(appParams);

            ViewGroup.LayoutParams bgParams = mIvBgImg.getLayoutParams();
            bgParams.height = mHeaderBgHeight;
            mIvBgImg.setLayoutParams(bgParams);

            // The header cannot collapse below 104 dp plus the status bar. For example, at density
            // 3 with a 72 px status bar, that is 312 + 72 = 384 px.
            collapsingToolbarLayout.setMinimumHeight(BTScreenUtils.dp2px(this, 104) + mStatusBarHeight);

            ViewGroup.LayoutParams titleParams = titleLayout.getLayoutParams();
            // The title layout is grown by the status bar height and padded at the top by the same
            // amount, so its content keeps the normal title bar height below the status bar.
            titleParams.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + mStatusBarHeight;
            titleLayout.setLayoutParams(titleParams);
            titleLayout.setPadding(0, mStatusBarHeight, 0, 0);
        } else {
            // Below API 21 nothing draws under the status bar, so the spacer is removed.
            ViewUtils.setViewGone(mDivHelp);
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        // Enters state 1 before the request. The detail receiver switches to state 0 when the
        // matching reply arrives.
        setState(1, false, true, false);
        // The adapter exists before the request is sent, so bindThemeDetail can always hand it
        // items.
        mAdapter = new HdDetailAdapter(mRecyclerView, getPageNameWithId());
        mRecyclerView.setAdapter(mAdapter);

        // Only the reply carrying this id is handled by the detail receiver.
        mRequestId = HdMgr.getInstance().getHdThemeDetail(mThemeId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //音频播放
    private void playAlbum(long nId, long albumId, String albumTitle) {
        // Nothing is sent when the theme has no audios.
        if (mAudios != null && !mAudios.isEmpty()) {
            List<BBMusicItem> bbMusicItems = HDMusicItemFactory
                    .generateBBMusicItemListWithHdAudioFull(albumId, mAudios, "", albumTitle, 2);
            // Ready play mode 2 matches the playMode of 2 set on every audio row in
            // bindThemeDetail.
            HdMusicController.getInstance().setReadyPlayMode(2);
            // nId selects the starting audio inside bbMusicItems, and albumId and albumTitle come
            // from the tapped row.
            HdMusicController.getInstance().sendBBMusicByAlbumId(0, albumId, nId, bbMusicItems, mSubMode, 0, albumTitle);
        }
    }

    private void updateCollectView() {
        // Does nothing until a detail has been bound and mHeaderItem exists.
        if (mHeaderItem != null) {
            if (mHeaderItem.liked) {
                mTvCollect.setCompoundDrawables(null, null, null, null);
                mTvCollect.setText(R.string.str_hd_detail_collected);
                mTvCollect.setBackgroundResource(R.drawable.bg_hd_theme_detail_collected);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_hd_theme_detail_add);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvCollect.setCompoundDrawables(drawable, null, null, null);
                mTvCollect.setText(R.string.str_hd_detail_collect);
                mTvCollect.setBackgroundResource(R.drawable.bg_hd_theme_detail_collect);
            }
        }
    }

    /**
     * Animates only when visibility actually changes, so repeated calls do not restart the fade.
     * Hiding uses INVISIBLE, which keeps the prompt's layout space.
     */
    private void setFavoritePromptVisible(boolean visible) {
        if (mFavoritePrompt != null) {
            if (visible) {
                if (mFavoritePrompt.getVisibility() == View.INVISIBLE
                        || mFavoritePrompt.getVisibility() == View.GONE) {
                    mFavoritePrompt.setVisibility(View.VISIBLE);
                    mFavoritePrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (mFavoritePrompt.getVisibility() == View.VISIBLE) {
                    mFavoritePrompt.setVisibility(View.INVISIBLE);
                    mFavoritePrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        //收藏主题
        registerMessageReceiver("/hd/theme/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Drops like replies that arrive with no collect click pending or before a header
                // exists.
                if (!mCollectPending || mHeaderItem == null) {
                    return;
                }
                mCollectPending = false;
                if (BaseActivity.isMessageOK(msg)) {
                    // Toggles the local state; the reply body is not read. The header item is kept
                    // in step, so updateCollectView shows the new state.
                    mLiked = !mLiked;
                    mHeaderItem.liked = mLiked;
                    updateCollectView();

                    if (mLiked) {
                        mTvFavoriteState.setText(R.string.str_article_favorite_succeed);
                    } else {
                        mTvFavoriteState.setText(R.string.str_article_favroite_canceled);
                    }
                } else {
                    HDCommonUtils.showError(HdThemeDetailActivity.this, BaseActivity.getErrorInfo(msg));
                }
                // The prompt hides 1 second after any reply, whether it succeeded or failed.
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFavoritePromptVisible(false);
                    }
                }, 1000);
            }
        });

        //获取主题详情
        registerMessageReceiver("/hd/theme/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    // A missing bundle or key leaves 0, which never matches because a pending
                    // request id is nonzero.
                    requestId = data.getInt("requestId", 0);
                }
                // Only the latest request's reply is handled. Resetting mRequestId to 0 makes
                // later duplicate replies ignored and stops onDestroy from cancelling a finished
                // request.
                if (mRequestId != 0 && mRequestId == requestId) {
                    setState(0,
                            false, false, false);
                    ViewUtils.setViewGone(mLayoutLoading);
                    mRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        HDThemeDetailRes obj = (HDThemeDetailRes) msg.obj;
                        if (obj != null) {
                            bindThemeDetail(obj.getThemeDetail());
                        } else {
                            // A null response body goes the same way as a null detail and shows
                            // the error empty view.
                            bindThemeDetail((HDThemeDetail) null);
                        }
                    } else {
                        // A failed reply shows the error view only when nothing is displayed yet.
                        // An already bound list stays visible.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyViewVisible(true, true);
                        }
                    }
                }
            }
        });

        //AI指令超时处理
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.what carries the request id and arg1 the command. A null sender uid is
                // mapped to -1.
                AISBaseMsg data = (AISBaseMsg) msg.obj;
                int msgId = msg.what;
                int cmd = msg.arg1;
                long uid = data.getSendUid() == null ? -1 : data.getSendUid();
                long hdUid = HdMgr.getInstance().getHdUid();
                // The tip shows only for command 1 from this device, with an id matching the
                // pending close-sleep request. The nonzero check keeps an id of 0 from matching
                // when nothing is pending.
                if (msgId != 0 && hdUid == uid && cmd == 1 && mCloseSleepModeRequestId == msgId) {
                    HDCommonUtils.showTipInfo(HdThemeDetailActivity.this, R.string.str_hd_setting_failure);
                    mCloseSleepModeRequestId = 0;
                }
            }
        });

    }

    /**
     * A null detail shows the error empty view. Otherwise it caches the audios, like state, log
     * info and title, rebuilds mItems, then binds the header views.
     */
    private void bindThemeDetail(HDThemeDetail detail) {
        if (detail == null) {
            setEmptyViewVisible(true, true);
            return;
        }
        mAudios = detail.getAudios();
        // A null liked value counts as not liked.
        mLiked = detail.getLiked() == null ? false : detail.getLiked();
        mLogTrackInfo = detail.getLogTrackInfo();
        mThemeTitle = detail.getTitle();
        if (TextUtils.isEmpty(mThemeTitle)) {
            // The title is never null afterwards, because mOffsetChangedListener passes it
            // straight to the title bar.
            mThemeTitle = "";
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // The same list is cleared and refilled in place, then handed to the adapter again.
        mItems.clear();
        // The header item is kept in a field and bound to the fixed header views. It is not added
        // to mItems.
        mHeaderItem = new HDThemeDetailItem(ITEM_TYPE_DETAIL_HEADER, detail);
        bindHeader(mHeaderItem);
        if (mAudios != null && !mAudios.isEmpty()) {
            for (int i = 0; i < mAudios.size(); i++) {
                HDAudioFull audioFull = mAudios.get(i);
                // Null entries are skipped, but the index i still counts them.
                if (audioFull != null) {
                    HDAudioFullItem audioFullItem = new HDAudioFullItem(ITEM_TYPE_DETAIL_LIST, audioFull);
                    //注入albumId,albumTitle:
                    audioFullItem.albumId = mHeaderItem.themeId;
                    audioFullItem.playMode = 2;
                    audioFullItem.subMode = mSubMode;
                    if (mHeaderItem.audios != null && !mHeaderItem.audios.isEmpty()) {
                        // isBottom is true only for the index that is last in mHeaderItem.audios.
                        // For example, with 5 audios only i == 4 is flagged.
                        audioFullItem.isBottom = i == mHeaderItem.audios.size() - 1;
                    }
                    audioFullItem.albumTitle = mHeaderItem.title;
                    mItems.add(audioFullItem);
                }
            }
        }
        //列表底部为音乐条留出占位
        if (!mItems.isEmpty()) {
            // Since the header is not in mItems, a non-empty list here means at least one audio
            // row exists, so the spacer only follows real rows.
            mItems.add(new HdDividerItem(ITEM_TYPE_DIV_MUSIC_BAR, HdDividerItem.S_HEIGHT_DIV_MUSIC_BAR).withColorRes(R.color.bg_card_item));
        }

        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
        // When no audio rows were built, the non-error empty view is shown.
        if (mItems.isEmpty()) {
            setEmptyViewVisible(true, false);
        }
    }

    private void bindHeader(HDThemeDetailItem headerItem) {
        if (headerItem == null) return;

        // A null or empty title or description is shown as an empty string.
        mTvTitle.setText(TextUtils.isEmpty(headerItem.title) ? "" : headerItem.title);
        mTvDesc.setText(TextUtils.isEmpty(headerItem.desc) ? "" : headerItem.desc);
        String fitAgeAndCount;
        // Both parts present are joined with "  |  ", so "3-6" and "20 songs" become "3-6  |  20
        // songs". If only one is present, that one is shown alone. When both are empty, the second
        // branch takes subhead.
        if (!TextUtils.isEmpty(headerItem.fitAge) && !TextUtils.isEmpty(headerItem.subhead)) {
            fitAgeAndCount = headerItem.fitAge + "  |  " + headerItem.subhead;
        } else if (TextUtils.isEmpty(headerItem.fitAge)) {
            fitAgeAndCount = headerItem.subhead;
        } else if (TextUtils.isEmpty(headerItem.subhead)) {
            fitAgeAndCount = headerItem.fitAge;
        } else {
            fitAgeAndCount = "";
        }
        mTvListerNum.setText(fitAgeAndCount);

        // Source 2 and 1 each show their own badge icon. Every other value hides the badge.
        if (headerItem.source == 2) {
            ViewUtils.setViewVisible(mIvSource);
            mIvSource.setImageResource(R.drawable.ic_album_ximalaya);
        } else if (headerItem.source == 1) {
            ViewUtils.setViewVisible(mIvSource);
            mIvSource.setImageResource(R.drawable.ic_album_fm);
        } else if (headerItem.source == 0) {
            ViewUtils.setViewGone(mIvSource);
        } else {
            ViewUtils.setViewGone(mIvSource);
        }

        if (headerItem.audios != null && !headerItem.audios.isEmpty()) {
            // When audios exist, the play-all label is formatted with the count; for example, 12
            // audios pass "12".
            String playAll = getResources().getString(R.string.str_hd_detail_play_all_param, String.valueOf(headerItem.audios.size()));
            mTvPlayAll.setText(playAll);
        } else {
            mTvPlayAll.setText(getResources().getString(R.string.str_hd_detail_play_all));
        }
        mTvPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all starts the album from the first audio row in list order. The analytics
                // event is logged even when there are no rows.
                if (mItems != null && !mItems.isEmpty()) {
                    for (BaseItem baseItem : mItems) {
                        if (baseItem != null) {
                            if (baseItem.itemType == ITEM_TYPE_DETAIL_LIST) {
                                HDAudioFullItem audioItem = (HDAudioFullItem) baseItem;
                                playAlbum(audioItem.getAid(), audioItem.albumId, audioItem.albumTitle);
                                break;
                            }
                        }
                    }
                }
                AliAnalytics.logAiV3("AI_AudioList", "Manual_Play_Album", mLogTrackInfo, null);
            }
        });

        // The collect button reflects mHeaderItem.liked, which was set from the detail reply.
        updateCollectView();
        mTvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt appears at once with in-progress text. The like receiver later
                // replaces it with the result text.
                setFavoritePromptVisible(true);
                if (!mLiked) {
                    mTvFavoriteState.setText(R.string.str_article_favroiting);
                } else {
                    mTvFavoriteState.setText(R.string.str_article_favroite_cancelling);
                }
                //传递一个参数: true or false.
                mCollectPending = true;
                // Asks for the opposite of the current state. mLiked stays unchanged until the
                // like reply succeeds.
                HdMgr.getInstance().requestCollectTheme(mThemeId, !mLiked);
                HashMap<String, String> props = new HashMap<>();
                // "1" is logged when collecting and "0" when cancelling, based on mLiked before
                // the reply.
                props.put("Type", mLiked ? "0" : "1");
                AliAnalytics.logAiV3("AI_AudioList", "Collect", mLogTrackInfo, props);
            }
        });

        // 背景板 和 专辑头像的显示
        FileItem fileItem = headerItem.avatarItem;
        // The avatar is marked square and sized to the header image dimensions, and its result
        // goes to mTarget for rounded corners.
        if (fileItem != null) {
            fileItem.isAvatar = true;
            fileItem.isSquare = true;
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_height);
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_width);
        }
        ImageLoaderUtil.loadImage(this, fileItem, mTarget);
        FileItem bgFileItem = null;
        // The background uses only the first file item, sized to the screen width by
        // mHeaderBgHeight. mBgTarget blurs the result.
        if (headerItem.fileItemList != null && !headerItem.fileItemList.isEmpty()) {
            bgFileItem = headerItem.fileItemList.get(0);
            bgFileItem.displayHeight = mHeaderBgHeight;
            bgFileItem.displayWidth = BTScreenUtils.getScreenWidth(this);
        }
        ImageLoaderUtil.loadImage(this, bgFileItem, mBgTarget);
    }

    private void setEmptyViewVisible(boolean visible, boolean isError) {
        // The retry click checks the network first. When the network is up, it shows loading
        // again, hides the empty view through a nested call and sends a new detail request whose
        // id replaces mRequestId.
        ViewUtils.setViewVisible(mLayoutLoading);
        DWViewUtils.setClickableEmptyViewVisible(mEmpty,
                HdThemeDetailActivity.this, visible, isError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DWNetWorkUtils.networkIsAvailable(HdThemeDetailActivity.this)) {
                            BTLog.d("network_error", getClass().getName());
                            HDCommonUtils.showError(HdThemeDetailActivity.this, getResources().getString(R.string.err_network));
                        } else {
                            ViewUtils.setViewVisible(mLayoutLoading);
                            setState(1, false, false, false);
                            setEmptyViewVisible(false, false);
                            mRequestId = HdMgr.getInstance().getHdThemeDetail(mThemeId);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the detail request is cancelled; a pending close-sleep request is left alone.
        if (mRequestId != 0) {
            HdMgr.getInstance().cancelRequest(mRequestId);
        }
    }

    /**
     * Any playback change rebinds every audio row, because the observer callbacks do not say which
     * rows are affected.
     */
    private void refreshPlayingItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == ITEM_TYPE_DETAIL_LIST) {
                        notifyItemChangedAt(i);
                    }
                }
            }
        }
    }

    private void notifyItemChangedAt(int position) {
        if (mAdapter != null) {
            // Bounds are checked against the adapter's count rather than mItems.
            if (position >= 0 && position < mAdapter.getItemCount()) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void releaseCache() {
        // Removes the observer registered in initViewsV1, so this page stops receiving playback
        // callbacks.
        HdMusicController.getInstance().unRegisterObserver(mStateChangeObserver);
    }

    @Override
    public String getPageName() {
        // The same name is passed directly as the page in the analytics events for play-all and
        // collect.
        return "AI_AudioList";
    }

    /**
     * Play, pause and stop all trigger refreshPlayingItems. Offline status changes are ignored.
     */
    HdMusicController.OnStateChangeObserver mStateChangeObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem itemInfo) {
            refreshPlayingItems();
        }

        @Override
        public void onAiPause() {
            refreshPlayingItems();
        }

        @Override
        public void onAiStop() {
            refreshPlayingItems();
        }

        @Override
        public void onAiStatus(boolean offline) {
        }
    };

    //专辑详情:大banner背景图下滑渐变处理
    private AppBarLayout.OnOffsetChangedListener mOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The offset grows more negative as the header collapses, so its absolute value is
            // used as the collapse distance.
            int abs = Math.abs(verticalOffset);
            if (mLastOffset == abs) {
                return;
            }
            mLastOffset = abs;
            // With a distance of 480 px, an offset of 96 gives 0.2 and the title stays blank; at
            // 97 the title appears. At 240 px the header bottom and description reach alpha 0.5.
            float alphaPosition = (float) abs / mTitleAlphaDistance; //滑动超过一定比例时title栏显示标题
            if (mTitleBar != null) {
                if (alphaPosition > 0.2) {
                    mTitleBar.setTitleText(mThemeTitle);
                } else {
                    mTitleBar.setTitleText("");
                }
            }
            if (mLayoutHeaderBottom != null) {
                mLayoutHeaderBottom.setAlpha(1 - alphaPosition);
            }
            if (mTvDesc != null) {
                mTvDesc.setAlpha(1 - alphaPosition);
            }
        }
    };

    /**
     * 背景图模糊处理
     */
    private ITarget<Drawable> mBgTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int index) {
            blurBackground(resource, index);
        }

        @Override
        public void loadPlaceholder(Drawable resource, int index) {
        }

        @Override
        public void loadError(Drawable resource, int index) {
            blurBackground(null, index);
        }

        // Runs on a background executor. A non-bitmap or null drawable falls back to the default
        // resource before the box blur with radius 30 by 30. The result is posted to the main
        // handler to set the image.
        public void blurBackground(Drawable drawable, int index) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = null;
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_audio_play_default);
                        }
                        // Only the first call blurs. Later calls reuse mBlurBitmap, even when the
                        // source bitmap differs.
                        if (mBlurBitmap == null) {
                            mBlurBitmap = BitmapUtils.boxBlurFilter(bitmap, 30, 30);
                        }
                        final Bitmap blurBitmap = mBlurBitmap;
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mIvBgImg != null) {
                                    mIvBgImg.setImageBitmap(blurBitmap);
                                }
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    };

    /**
     * 专辑头图圆角处理
     */
    public ITarget<Drawable> mTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int index) {
            setCoverImage(resource, index);
        }

        @Override
        public void loadPlaceholder(Drawable resource, int index) {
            setCoverImage(null, index);
        }

        @Override
        public void loadError(Drawable resource, int index) {
            setCoverImage(null, index);
        }

        // Runs on the calling thread and rounds the corners by 4 dp. On out of memory it falls
        // back to the raw drawable, or to the default resource when the drawable is null.
        public void setCoverImage(Drawable drawable1, int index) {
            Bitmap bitmap = null;
            try {
                if (drawable1 instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable1 = (BitmapDrawable) drawable1;
                    bitmap = bitmapDrawable1.getBitmap();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_audio_play_default);
                }
                Bitmap dstBitmap = BitmapUtils.getRoundCornerBitmap(bitmap, BTScreenUtils.dp2px(mIvBgImg.getContext(), 4));
                mIvImg.setImageBitmap(dstBitmap);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                if (drawable1 == null) {
                    mIvImg.setImageResource(R.drawable.ic_hd_audio_play_default);
                } else {
                    mIvImg.setImageDrawable(drawable1);
                }
            }
        }
    };
}
