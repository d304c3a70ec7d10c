/*
 * Shows a community video tag page: a collapsing header for the tag, a join bar that starts the
 * camera flow, and a two-column staggered list of attachment rows, tag videos and ad-flow entries.
 * onCreate builds the views, registers a VideoDataHolder with VideoDataManager under a
 * per-instance key and sends the detail request. The detail reply picks the header style, binds
 * the header and rebuilds the list in showTagData, while later pages come back through the holder
 * listener into appendVideoItems. The row list is handed to VideoTabAdapter, and each edit to it
 * is followed by a matching adapter notification. Videos posted from this page, or announced by
 * broadcast for the same tag, are inserted as pending rows and refreshed when the add-post reply
 * names their local id.
 */
package com.dw.btime.community.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.VideoTabAdapter;
import com.dw.btime.community.adapter.holder.PostTagDetailHeadViewHolder;
import com.dw.btime.community.adapter.holder.VideoDataHolder;
import com.dw.btime.community.adapter.holder.VideoTagDetailHeadViewHolder2;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.CommunityPostTagHeadItem;
import com.dw.btime.community.item.CommunityPostTagShareItem;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.mgr.VideoDataManager;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.PostVideoTagDetailRes;
import com.dw.btime.dto.community.WaterMark;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.dranoria.videoedit.VideoEditMgr;
import com.dranoria.videoedit.VideoEditReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPostTagActivity extends BTListBaseActivity {

    /**
     * Spacing in dp for the item decoration: MARGIN_OUT is the gap at the outer edge of each
     * column, and MARGIN_IN is split in half on each side of the gap between the two columns.
     */
    public static final int MARGIN_OUT = 10;
    public static final int MARGIN_IN = 7;
    /**
     * Copied from the bound tag in bindTagHead, and logViewEvent only sends a View event while it
     * is non-null, so resumes before the first successful load log nothing.
     */
    private String logTrackInfo;
    private PostTag postTag;
    private BaseRecyclerHolder headHolder;
    private View rootView;
    /**
     * Starts at -1 so that the first updateTitleAlpha(0) call in onCreate is not skipped by its
     * equality check, since 0 never equals -1.
     */
    private int titleAlpha = -1;
    private RecyclerListView recyclerView;
    private ViewStub headStub;
    private View titleDivider;
    private TextView joinBarContent;
    private ImageView joinIcon;
    private FrameLayout titleLayout;
    private MonitorTextView titleText;
    private ImageView backIcon;
    private long tagId;
    /**
     * Starts as the intent extra and is sent with the detail request; bindTagHead then replaces it
     * with the tag title, and it feeds both the title text and the sign passed to the new-topic
     * page.
     */
    private String md5;
    private View titleBarLine;
    private View emptyView;
    private View progressView;
    private ImageView moreIcon;
    private BitmapDrawable shareNormalDrawable;
    private BitmapDrawable shareHighlightDrawable;
    private BitmapDrawable loadingDrawable;
    private RotateAnimation loadingAnimation;
    /**
     * Set by startRefresh and cleared in stopLoadingAnimation; while it is true the spring
     * callbacks leave the spinning icon alone.
     */
    private boolean refreshing;
    private AppBarLayout appBarLayout;
    private AppBarLayoutSpringBehavior appBarBehavior;
    private View loadingView;

    private CommunityShareHelper shareHelper;
    private CommunityPostTagShareItem shareItem;
    private CommunityUserCacheHelper userCacheHelper;
    /**
     * Non-zero while a detail request is outstanding; requestTagDetail sends nothing new until it
     * is back at 0, and replies carrying any other id are ignored.
     */
    private int detailRequestId;

    private final int defaultHeadStyle = 2;
    /**
     * headStyle starts at 1 and headStyleSet becomes true after the first initHeadStyle call,
     * after which a reply asking for a different style is ignored, so the header layout inflated
     * first is kept for the life of the page.
     */
    private int headStyle = 1;
    private boolean headStyleSet;
    private boolean tagLoaded = false;
    /**
     * Cleared by the first reply that carries a tag; a failed reply shows the error empty view
     * only while this is still true and the list is empty.
     */
    private boolean firstLoad = true;
    /**
     * Key under which videoHolder is registered with VideoDataManager; it is also passed to
     * FeedsVideoActivity and removed again in onDestroy.
     */
    private String holderKey = "";
    private VideoDataHolder videoHolder;
    /**
     * Rows for the adapter. By type: 1 is a video, 4 is an ad flow, 5 and 6 are attachment rows, 3
     * follows each attachment, 2 is added at the end while the holder reports more data, and 7 is
     * the retry row added after a failed load.
     */
    private ArrayList<BaseItem> items;
    private VideoTabAdapter tabAdapter;
    private BroadcastReceiver videoUpdateReceiver;
    /**
     * Ids of posted videos inserted locally; they stop the same post from being inserted twice and
     * select which add-post replies update a row.
     */
    private List<Long> pendingPostIds;
    private WaterMark watermark;
    /**
     * Both stay null until a reply supplies a parsable color; initHeadStyle fills in defaults for
     * style 2.
     */
    private Integer headBackColor;
    private Integer headButtonColor;

    /**
     * Both extras are read back in initData, where a missing tid reads as 0.
     */
    public static Intent buildIntent(Context context, long tid, String md5) {
        Intent intent = new Intent(context, VideoPostTagActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("md5", md5);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(15);

        setContentView(R.layout.activity_video_post_tag);

        rootView = findViewById(R.id.root_view);

        // These instances are kept as fields because springCallback, recover, updateTitleAlpha and
        // stopLoadingAnimation compare moreIcon.getDrawable() against them by identity before
        // swapping icons.
        shareNormalDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_community_tag_share_nor));
        shareHighlightDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_community_tag_share_hl));
        loadingDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                R.drawable.topic_tag_loading));
        // Time plus this object's hash gives each open instance of the page its own holder key, so
        // two pages do not share one VideoDataHolder.
        holderKey = System.currentTimeMillis() + "_" + this.hashCode();
        videoHolder = new VideoDataHolder();
        userCacheHelper = new CommunityUserCacheHelper();

        // Order matters. This call finds the views and builds the list used by updateTitleAlpha
        // and initData, and initData sends the first request.
        initViews();
        // Puts the header into its fully expanded look: 0 minus 20 clamps to 0, so the title text
        // is transparent and the ic_titlebarv1_back_w_small arrow is drawn at alpha 255.
        updateTitleAlpha(0);
        initData();
        // Unregistered in onDestroy; the receiver is created only once per instance.
        registerVideoReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityUtils.checkNotification(this, getPageNameWithId(), 2);
        // Sends the View event again on each resume once a tag has supplied logTrackInfo.
        logViewEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabAdapter != null) {
            // Detaches the adapter and clears it from the list before the holder is removed from
            // VideoDataManager below.
            tabAdapter.detach();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (videoUpdateReceiver != null) {
            unregisterReceiver(videoUpdateReceiver);
        }
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        // Undoes the state the join bar click sets: the watermark stored for this tag and
        // videoFrom = 1; the holder registered in initData is removed as well.
        VideoEditMgr.clearWaterMark(tagId);
        VideoDataManager.getInstance().removeHolder(holderKey);
        VideoEditReceiver.videoFrom = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 250 is the request code passed to CommunityNewTopicActivity.start below. On success the
        // new post is inserted here, and the broadcast lets any page showing the same tid insert
        // it too; this page's own receiver also gets it, and the pendingPostIds check in
        // addPostedVideo then returns early.
        if (requestCode == 250) {
            if (resultCode == Activity.RESULT_OK) {
                addPostedVideo();
                Intent intent = new Intent();
                intent.setAction("android.videodata.update");
                intent.putExtra("tid", tagId);
                sendBroadcast(intent);
            }
        } else if (requestCode == 251) {
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("video_edit_videoPath");
                int duration = data.getIntExtra("video_edit_duration", 0);
                int videoPos = data.getIntExtra("video_edit_videoPos", 0);

                // The sign is built from the current title; a non-empty subsidiary tag on the
                // bound tag takes precedence over it.
                String sign = null;
                if (!TextUtils.isEmpty(md5)) {
                    sign = getString(R.string.str_post_tag_detail_sign_des_format, md5);
                }
                CommunityNewTopicActivity.start(VideoPostTagActivity.this,
                        duration, videoPos, videoPath, 1, postTag != null &&
                                !TextUtils.isEmpty(postTag.getSubsidiaryTag()) ? postTag.getSubsidiaryTag() : sign,
                        tagId, 250);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Defaults are used when the message has no bundle; pid 0 matches no row in
                // onLikeResult.
                long pid = 0;
                boolean like = false;
                int requestId = 0;
                boolean ok = false;

                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    pid = bundle.getLong("community_post_id", 0);
                    like = bundle.getBoolean("community_post_like", false);
                }

                boolean postLiked;
                // Outcomes: success keeps the requested state; a network error reverts it with ok
                // false; arg1 16005 is treated as liked and ok; 16006 as not liked and ok; any
                // other error reverts it and shows the error. For example, like=true failing with
                // a network error gives postLiked false and ok false.
                if (!isMessageOK(msg)) {
                    // 操作失败需要反转状态
                    postLiked = !like;
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(VideoPostTagActivity.this, msg.arg1);
                        ok = false;
                    } else if (16005 == msg.arg1) {
                        postLiked = true;
                        ok = true;
                    } else if (16006 == msg.arg1) {
                        postLiked = false;
                        ok = true;
                    } else {
                        ConfigCommonUtils.showError(VideoPostTagActivity.this, getErrorInfo(msg));
                        ok = false;
                    }

                } else {
                    postLiked = like;
                    ok = true;
                }

                // Both the holder and the adapter rows are updated from here, including for
                // failures, so the on-screen like state can be rolled back.
                onLikeResult(requestId, pid, postLiked, ok);
            }
        });
        registerMessageReceiver("/community/post/video/tag/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply with id 0, or with an id that is not the outstanding one, is ignored;
                // clearing detailRequestId afterwards lets the next pull-to-refresh send a new
                // request.
                if (requestId == 0) return;

                if (detailRequestId != requestId) return;
                detailRequestId = 0;
                // Runs on every matching reply, good or bad, so a pull-to-refresh always ends when
                // its reply arrives.
                stopLoadingAnimation();
                if (isMessageOK(msg)) {
                    PostVideoTagDetailRes res = (PostVideoTagDetailRes) msg.obj;
                    // Runs before the null check, so even an empty success resets the holder's
                    // paging state.
                    fillDataHolder(res);
                    if (res != null) {
                        DWViewUtils.setViewGone(loadingView);

                        watermark = res.getWatermark();

                        PostTag retTag = res.getPostTag();
                        if (retTag != null) {
                            int style = 1;
                            if (retTag.getStyle() != null) {
                                style = retTag.getStyle();
                            }

                            String backColor = retTag.getBackColor();
                            if (!TextUtils.isEmpty(backColor)) {
                                // Server colors may come without a leading '#': "E0CFB6" becomes
                                // "#E0CFB6" before parsing. A string Color.parseColor rejects
                                // leaves the field as it was, and if that is still null,
                                // initHeadStyle falls back to its default.
                                if (!backColor.startsWith("#")) {
                                    backColor = "#" + backColor;
                                }
                                try {
                                    headBackColor = Color.parseColor(backColor);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }

                            String buttonColor;
                            // Dark mode reads a separate button color from the tag.
                            if (DarkCompat.isCurrentDarkMode()) {
                                buttonColor = retTag.getDarkButtonColor();
                            } else {
                                buttonColor = retTag.getButtonColor();
                            }
                            if (!TextUtils.isEmpty(buttonColor)) {
                                if (!buttonColor.startsWith("#")) {
                                    buttonColor = "#" + buttonColor;
                                }
                                try {
                                    headButtonColor = Color.parseColor(buttonColor);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Must run before bindTagHead, because bindTagHead chooses how to bind
                            // by the type of headHolder, which this call inflates and creates.
                            initHeadStyle(style);

                            if (firstLoad) {
                                firstLoad = false;
                            }
                            bindTagHead(retTag);
                        }
                        // Placed after bindTagHead so that logTrackInfo from the new tag is
                        // already set.
                        logViewEvent();

                        List<MItemData> itemDataList = null;
                        if (res.getItemDataList() != null) {
                            if (userCacheHelper != null) {
                                // User infos are cached before the rows are built, because each
                                // FeedsVideoItem is constructed with userCacheHelper.
                                userCacheHelper.addUserCache(res.getItemDataList().getUserInfos());
                            }
                            itemDataList = res.getItemDataList().getList();
                        }

                        showTagData(res.getPostTag(), itemDataList);
                    } else {
                        // A successful reply without a body shows the empty view with its last
                        // flag false, unlike the failure branch below, which passes true.
                        DWViewUtils.setViewGone(progressView);
                        DWViewUtils.setEmptyViewVisible(emptyView, VideoPostTagActivity.this, true, false);
                    }
                } else {
                    DWViewUtils.setViewGone(progressView);
                    // A failed refresh over an existing list leaves the rows in place; the empty
                    // view is shown only on the first load with no rows.
                    if (firstLoad) {
                        if (items == null || items.isEmpty()) {
                            DWViewUtils.setEmptyViewVisible(emptyView, VideoPostTagActivity.this, true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long localId = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        localId = bundle.getLong("community_local_post_id", 0);
                    }

                    // Only replies for ids this page inserted are applied, and each id is removed
                    // afterwards so a repeated message for it is ignored.
                    if (pendingPostIds != null && !pendingPostIds.isEmpty() && localId != 0) {
                        if (pendingPostIds.contains(localId)) {
                            PostRes res = (PostRes) msg.obj;
                            Post post = null;
                            if (res != null) {
                                post = res.getPost();
                            }
                            updatePostItem(localId, post);
                            pendingPostIds.remove(Long.valueOf(localId));
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        titleDivider = findViewById(R.id.img_appbar_divider);
        if (headStyle == 2) {
            if (headBackColor != null) {
                rootView.setBackgroundColor(headBackColor);
            }
            DWViewUtils.setViewGone(titleDivider);
        }
        headStub = findViewById(R.id.vs_layout_video_tag_detail_head);

        titleBarLine = findViewById(R.id.view_title_bar_line);
        loadingView = findViewById(R.id.layout_loading_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        titleLayout = findViewById(R.id.title_layout);
        DWViewUtils.setOnTouchListenerReturnTrue(titleLayout);
        titleText = findViewById(R.id.tv_topic_tag_title);
        backIcon = findViewById(R.id.img_topic_tag_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View backStyle2 = findViewById(R.id.img_my_community_back_2);
        backStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On Lollipop and later, the title bar is made taller by the status bar height and padded
        // by the same amount, and the style-2 back button gets that height as its top margin, so
        // their content sits below the status bar.
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backStyle2.getLayoutParams();
            params.topMargin = statusBarHeight;
            backStyle2.setLayoutParams(params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + statusBarHeight;
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            titleLayout.setPadding(0, 0, 0, 0);
        }
        moreIcon = findViewById(R.id.img_topic_tag_more);
        View joinBar = findViewById(R.id.layout_post_tag_detail_join_bar);
        joinBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // join video tag
                VideoEditMgr.putWaterMark(tagId, watermark);
                // The watermark is stored under tagId for the camera flow, and videoFrom is set to
                // 1; onDestroy clears both. The camera result returns through onActivityResult
                // with code 251.
                VideoEditReceiver.videoFrom = 1;
                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                        .callMethod(null, "startCameraActivityForMakeMV",
                                Void.class, VideoPostTagActivity.this,
                                251);
                HashMap<String, String> map = new HashMap<>();
                map.put("tagId", tagId + "");
                logEvent3("Click_Join", null, map);
            }
        });
        joinIcon = findViewById(R.id.img_join_bar_icon);
        joinBarContent = findViewById(R.id.tv_join_bar_content);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareItem is only built in bindTagHead, so the share bar is offered only after a
                // tag has been bound.
                if (tagLoaded){
                    showShareBar();
                }
            }
        });

        appBarLayout = findViewById(R.id.app_bar_topic_tag_detail);
        CoordinatorLayout.LayoutParams layoutParams =(CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarBehavior = (AppBarLayoutSpringBehavior) layoutParams.getBehavior();
        if (appBarBehavior != null) {
            appBarBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                int lastOffset;

                @Override
                public void springCallback(int offset) {
                    lastOffset = offset;
                    // While pulling down, the icon becomes the loading image and turns with the
                    // pull: offset 75 gives 75 / 150 * 365 = 182.5 degrees. Offset exactly 10
                    // matches neither branch and leaves the icon as it is.
                    if (offset > 10 && !refreshing){
                        if (moreIcon.getDrawable() != loadingDrawable) {
                            moreIcon.setImageDrawable(loadingDrawable);
                        }
                        moreIcon.setRotation(offset / 150f * 365f);
                    } else if (offset < 10 && (loadingAnimation == null || loadingAnimation.hasEnded())) {
                        if (titleAlpha < 127) {
                            if (moreIcon.getDrawable() != shareNormalDrawable) {
                                moreIcon.setImageDrawable(shareNormalDrawable);
                            }
                        } else {
                            if (moreIcon.getDrawable() != shareHighlightDrawable) {
                                moreIcon.setImageDrawable(shareHighlightDrawable);
                            }
                        }
                        moreIcon.setRotation(0f);
                    }
                }

                @Override
                public void onScroll() {
                    // The title alpha grows as the bar scrolls over half its height: height 600
                    // and top -150 give 150 / 300 * 255 = 127, which updateTitleAlpha then lowers
                    // to 107.
                    int offset = Math.abs(appBarLayout.getTop());
                    int height = appBarLayout.getHeight()/2;
                    int alpha = (int) ((offset / (height * 1.0f)) * 255);
                    updateTitleAlpha(alpha);
                }

                @Override
                public void recover() {
                    // Releasing after a pull of more than 120 starts a refresh; lastOffset is then
                    // set to MIN_VALUE so a later recover without a new pull cannot trigger
                    // another one.
                    if (lastOffset > 120) {
                        startRefresh();
                    }
                    lastOffset = Integer.MIN_VALUE;
                    // Outside a refresh, the share icon is restored with the current title alpha,
                    // as in updateTitleAlpha.
                    if (!refreshing) {
                        if (titleAlpha < 127) {
                            shareNormalDrawable.mutate().setAlpha(255 - titleAlpha);
                            if (moreIcon.getDrawable() != shareNormalDrawable) {
                                moreIcon.setImageDrawable(shareNormalDrawable);
                            }
                        } else {
                            shareHighlightDrawable.mutate().setAlpha(titleAlpha);
                            if (moreIcon.getDrawable() != shareHighlightDrawable) {
                                moreIcon.setImageDrawable(shareHighlightDrawable);
                            }
                        }
                        moreIcon.setRotation(0f);
                    }
                }
            });
        }

        if (headStyle == 2) {
            ViewGroup.LayoutParams param = appBarLayout.getLayoutParams();
            if (param != null) {
                param.height = (int) (BTScreenUtils.getScreenWidth(this) / 1.5f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BTScreenUtils.hasNotchInScreen(this)) {
                    param.height += BTScreenUtils.getStatusBarHeight(this);
                }
                appBarLayout.setLayoutParams(param);
                if (appBarBehavior != null) {
                    appBarBehavior.manualSetHeaderHeight(param.height);
                }
            }
        }

        initRecyclerView();
    }

    private void initHeadStyle(int style) {
        // Once a style has been applied, a reply asking for a different one returns here without
        // changing the header.
        if (headStyleSet && headStyle != style) {
            return;
        }
        if (style == 2) {
            // A ViewStub can inflate only once and headStub is nulled afterwards, so the null
            // check on headHolder must guard every inflate.
            if (headHolder == null) {
                headStub.setLayoutResource(R.layout.layout_video_tag_detail_head_2);
                View contentView = headStub.inflate();
                headStub = null;
                headHolder = new VideoTagDetailHeadViewHolder2(contentView);
            }
            // The join bar styling and colors below are applied on every call, even when the
            // header was already inflated.
            joinIcon.setImageResource(R.drawable.ic_video_topic_tag_detail_join);
            joinBarContent.setText(R.string.i_am_going_to_join);

            if (headButtonColor == null) {
                headButtonColor = getResources().getColor(R.color.text_Y1);
            }
            joinBarContent.setTextColor(headButtonColor);

            joinIcon.setColorFilter(headButtonColor);

            if (headBackColor == null) {
                headBackColor = Color.parseColor("#E0CFB6");
            }
            // Safe to cast because style 2 is locked in by headStyleSet, so headHolder was created
            // as VideoTagDetailHeadViewHolder2.
            VideoTagDetailHeadViewHolder2 holder = (VideoTagDetailHeadViewHolder2) headHolder;
            holder.setColor(headBackColor);

            if (rootView != null) {
                rootView.setBackgroundColor(headBackColor);
            }

            if (appBarLayout != null) {
                ViewGroup.LayoutParams param = appBarLayout.getLayoutParams();
                if (param != null) {
                    // The header is two thirds of the screen width: a 1080 px screen gives 720 px,
                    // plus the status bar height on notched screens from Lollipop on; the spring
                    // behavior is given the same height.
                    param.height = (int) (BTScreenUtils.getScreenWidth(this) / 1.5f);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BTScreenUtils.hasNotchInScreen(this)) {
                        param.height += BTScreenUtils.getStatusBarHeight(this);
                    }
                    appBarLayout.setLayoutParams(param);
                    if (appBarBehavior != null) {
                        appBarBehavior.manualSetHeaderHeight(param.height);
                    }
                }
            }
            if (appBarBehavior != null) {
                // Caps how far the header can be stretched by pulling: on a 1080 px screen this is
                // 1080 * 0.89066666, or 961 px.
                appBarBehavior.setMaxAppBarLayoutHeight((int) (BTScreenUtils.getScreenWidth(this) * 0.89066666f));
            }

            DWViewUtils.setViewGone(titleDivider);

            // Style 2 removes the list's top padding, so the grid starts right under the colored
            // header.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), 0,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        } else {
            if (headHolder == null) {
                headStub.setLayoutResource(R.layout.layout_video_tag_detail_head_1);
                View contentView = headStub.inflate();
                headStub = null;
                headHolder = new PostTagDetailHeadViewHolder(contentView);
                ((PostTagDetailHeadViewHolder) headHolder).setOnAvatarClickListener(new PostTagDetailHeadViewHolder.OnAvatarClickListener() {
                    @Override
                    public void onHeadAvatarClick(String headAvatar) {
                        // The avatar string is wrapped as a FileItem so the large-view page can
                        // show it; nothing opens when no view params come out of it.
                        FileItem headItem = new FileItem(0, 2);
                        headItem.gsonData = headAvatar;
                        LargeViewParams params = LargeViewParam.makeParams(headItem);
                        if (params.mLargeViewParams == null || params.mLargeViewParams.isEmpty()) {
                            return;
                        }
                        Intent intent = QbbRouter.with(VideoPostTagActivity.this).build("qbb6url://app/largeView/base").forIntent();
                        intent.putExtra("extra_large_view_params", params);
                        intent.putExtra("can_save", true);
                        startActivity(intent);
                    }
                });

                if (appBarLayout != null) {
                    ViewGroup.LayoutParams param = appBarLayout.getLayoutParams();
                    if (param != null) {
                        // Style 1 uses a fixed header height from resources instead of one derived
                        // from the screen width.
                        param.height = getResources().getDimensionPixelSize(R.dimen.video_tag_detail_appbar_layout_height);
                        appBarLayout.setLayoutParams(param);
                        if (appBarBehavior != null) {
                            appBarBehavior.manualSetHeaderHeight(param.height);
                        }
                    }
                }
            }
        }

        // Recorded last, so the guard at the top compares against the style that was actually
        // applied.
        headStyleSet = true;
        headStyle = style;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list_view);
        items = new ArrayList<>();
        // Two staggered columns; with no gap handling and no item animator, rows keep their
        // columns when the list changes.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams params = null;
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                }
                if (params != null) {
                    // Example at density 2: MARGIN_IN 7 dp becomes 14 px, so 7 px go on each side
                    // of the gap between the columns, and MARGIN_OUT gives 20 px at the outer
                    // edge.
                    int videoMargin = BTScreenUtils.dp2px(VideoPostTagActivity.this, MARGIN_IN);
                    int normalMargin = BTScreenUtils.dp2px(VideoPostTagActivity.this, MARGIN_OUT);
                    int pos = parent.getChildAdapterPosition(view);
                    int column = params.getSpanIndex();
                    // Positions outside the row list get no offsets from this code.
                    if (ArrayUtils.inRange(items, pos)) {
                        // Rows other than videos and ad flows get no side or bottom offsets.
                        if (isNotVideoItem(pos)) {
                            outRect.left = 0;
                            outRect.right = 0;
                            outRect.bottom = 0;
                        } else {
                            if (column % 2 == 0) {
                                outRect.left =  normalMargin;
                                outRect.right = videoMargin / 2;
                            } else {
                                outRect.left = videoMargin / 2;
                                outRect.right = normalMargin;
                            }
                            outRect.bottom = videoMargin / 2;
                        }
                        // Only a non-video row at position 0 skips the header spacing rules below.
                        boolean resetHeadMargin = pos == 0 && isNotVideoItem(pos);
                        if (!resetHeadMargin) {
                            if (headStyle == 2) {
                                // With one attachment of type 6 at position 0 and its type 3 row
                                // at 1, positions 2 and 3 are the first two grid cells, so they
                                // get no top gap and meet the header.
                                if (items.get(0).itemType == 6) {
                                    if (pos == 2 || pos == 3) {
                                        outRect.top = 0;
                                    } else {
                                        if (isNotVideoItem(pos)) {
                                            outRect.top = 0;
                                        } else {
                                            outRect.top = videoMargin / 2;
                                        }
                                    }
                                } else {
                                    // With no leading type 6 row, the first two positions have no
                                    // top gap in style 2, while style 1 gives them the full outer
                                    // margin.
                                    if (pos < 2) {
                                        outRect.top = 0;
                                    } else {
                                        if (isNotVideoItem(pos)) {
                                            outRect.top = 0;
                                        } else {
                                            outRect.top = videoMargin / 2;
                                        }
                                    }
                                }
                            } else {
                                if (pos < 2) {
                                    outRect.top = normalMargin;
                                } else {
                                    if (isNotVideoItem(pos)) {
                                        outRect.top = 0;
                                    } else {
                                        outRect.top = videoMargin / 2;
                                    }
                                }
                            }
                        } else {
                            if (isNotVideoItem(pos)) {
                                outRect.top = 0;
                            } else {
                                outRect.top = videoMargin / 2;
                            }
                        }
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Reaching the bottom asks VideoDataManager for the next page for this holder; the
                // listener added in initData handles the outcome.
                loadMoreVideos();
            }
        });
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem item = items.get(position);
                // The retry row loads more only when the network is available, otherwise it shows
                // a toast.
                if (item.itemType == 7) {
                    boolean ok = DWNetWorkUtils.networkIsAvailable(VideoPostTagActivity.this);
                    if (ok) {
                        loadMoreVideos();
                    } else {
                        ToastUtils.show(VideoPostTagActivity.this, R.string.err_network_unvaliable);
                    }
                } else if (item.itemType == 1) {
                    // Counts rows of types 5, 6, 3 and 4 before the tap and subtracts them, so
                    // itemPosition is the number of type 1 rows before it. For example, with an
                    // attachment at 0, its row at 1, a video at 2, an ad at 3 and a video at 4,
                    // tapping 4 gives 4 - 3 = 1.
                    int offset = 0;
                    for (int i = 0; i < items.size() && i < position; i++) {
                        if (items.get(i).itemType == 5 ||
                                items.get(i).itemType == 6 ||
                                items.get(i).itemType == 3 ||
                                items.get(i).itemType == 4) {
                            offset++;
                        }
                    }

                    int itemPosition = position - offset;
                    itemPosition = Math.max(itemPosition, 0);
                    // The holder key lets the video page read the same VideoDataHolder this page
                    // filled.
                    FeedsVideoActivity.start(VideoPostTagActivity.this, itemPosition, holderKey);
                    String logTrackInfoV2 = "";
                    if (item instanceof FeedsVideoItem) {
                        FeedsVideoItem videoItem = (FeedsVideoItem) item;
                        logTrackInfoV2 = videoItem.logTrackInfoV2;
                    }
                    logEvent3("Click", logTrackInfoV2, null);
                } else if (item.itemType == 4) {
                    if (item instanceof FeedsVideoItem) {
                        FeedsVideoItem postItem = (FeedsVideoItem) item;
                        String url = postItem.adFlowQbb6Url;
                        onQbb6Click(url);
                        String logTrackInfo = postItem.logTrackInfoV2;
                        logEvent3("Click", logTrackInfo, null);
                    }
                } else if (item.itemType == 6) {
                    // Type 6 rows are only created as CommunityPostTagAttachItem in
                    // addAttachItems, so the cast holds.
                    CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
                    onQbb6Click(attachItem.url);
                    String logTrackInfoV2 = attachItem.logTrackInfoV2;
                    logEvent3("Click", logTrackInfoV2, null);
                }
            }
        });
    }

    /**
     * True for every row type except video (1) and ad flow (4); pos must be a valid index into
     * items.
     */
    private boolean isNotVideoItem(int pos) {
        return items.get(pos).itemType != 4
                && items.get(pos).itemType != 1;
    }

    private void initData() {
        // A missing extra reads as 0; bindTagHead later replaces it with the tag's own tid when
        // the reply carries one.
        tagId = getIntent().getLongExtra("tid", 0);
        md5 = getIntent().getStringExtra("md5");
        if (!TextUtils.isEmpty(md5)) {
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, md5));
        }
        if (videoHolder == null) {
            videoHolder = new VideoDataHolder();
        }

        // Stays visible until a successful reply with a body hides it.
        DWViewUtils.setViewVisible(loadingView);

        // Registered before the first request so VideoDataManager can find the holder by
        // holderKey. The listener sends further pages to appendVideoItems and failures to
        // onLoadFailed.
        VideoDataManager.getInstance().pushHolder(holderKey, videoHolder);
        videoHolder.addListener(new VideoDataHolder.OnMessageListener() {
            @Override
            public void onMessage(List<FeedsVideoItem> itemList) {
                appendVideoItems(itemList);
            }

            @Override
            public void onFail() {
                onLoadFailed();
            }
        });
        requestTagDetail();
    }

    private void bindTagHead(PostTag tag) {
        // postTag is overwritten even with null, which sends the new-topic sign back to md5.
        postTag = tag;
        if (tag == null) {
            return;
        }
        CommunityPostTagHeadItem headItem = new CommunityPostTagHeadItem(1, tag);
        // The binding depends on which header holder initHeadStyle created: style 1 loads all of
        // the tag's images, and style 2 loads only the cover.
        if (headHolder instanceof PostTagDetailHeadViewHolder) {
            ((PostTagDetailHeadViewHolder) headHolder).setInfo(headItem,
                    R.dimen.video_tag_detail_appbar_layout_height);
            ImageLoaderUtil.loadImages(VideoPostTagActivity.this, headItem.getAllFileList(),
                    (PostTagDetailHeadViewHolder) headHolder);
        } else if (headHolder instanceof VideoTagDetailHeadViewHolder2) {
            ((VideoTagDetailHeadViewHolder2) headHolder).setInfo(headItem);
            ImageLoaderUtil.loadImage(this, headItem.mCoverFileItem,
                    ((VideoTagDetailHeadViewHolder2) headHolder));
        }
        if (tag.getTid() != null) {
            tagId = tag.getTid();
        }
        md5 = tag.getTitle();
        if (!TextUtils.isEmpty(md5)) {
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, md5));
        }
        // The share item is built once and updated on later refreshes; setting tagLoaded enables
        // the share icon's click.
        if (shareItem == null) {
            shareItem = new CommunityPostTagShareItem(0, tag);
        } else {
            shareItem.update(tag);
        }
        tagLoaded = true;
        logTrackInfo = postTag.getLogTrackInfo();
    }

    private void requestTagDetail() {
        // Only one detail request can be in flight; a refresh started while one is pending reuses
        // the outstanding reply.
        if (detailRequestId == 0) detailRequestId = CommunityMgr.getInstance().requestVideoPostTagDetailData(
                tagId, md5);
    }

    private void loadMoreVideos() {
        if (videoHolder == null) return;
        VideoDataManager.getInstance().requestVideoData(holderKey);
    }

    private void showShareBar() {
        // Created lazily on the first share tap and destroyed in onDestroy.
        if (shareHelper == null) {
            shareHelper = new CommunityShareHelper(this,
                    getPageName());
        }
        shareHelper.showShareBar(shareItem);
    }

    private void updateTitleAlpha(int alpha) {
        // The header must scroll a little before the title shows: inputs up to 20 give 0, and
        // inputs of 275 or more clamp to 255.
        alpha = alpha - 20;

        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // Unchanged values return early, so icons and colors are not rebuilt on every scroll tick.
        if (titleAlpha == alpha) return;
        titleAlpha = alpha;

        if (titleLayout != null) {
            if (titleLayout.getBackground() != null) {
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
            if (backIcon != null) {
                // Past 127 the ic_titlebarv1_back_b_small arrow fades in at (alpha - 127) * 2: 200
                // gives 146, and 248 gives 242, which snaps to 255. Below that, the
                // ic_titlebarv1_back_w_small arrow uses 255 - 2 * alpha: 60 gives 135, and 125
                // gives 5, which drops to 0.
                if (alpha > 127) {
                    DWViewUtils.setViewVisible(titleBarLine);
                    int backAlpha = ((alpha - 127) * 2);
                    if (backAlpha > 240) {
                        backAlpha = 255;
                    }
                    // mutate gives this drawable its own state, so setting its alpha does not
                    // change other users of the same resource.
                    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
                    if (backDrawable != null) {
                        backDrawable.mutate().setAlpha(backAlpha);
                    }
                    backIcon.setImageDrawable(backDrawable);
                } else {
                    DWViewUtils.setViewGone(titleBarLine);

                    int backAlpha = 255 - (alpha * 2);
                    backAlpha = backAlpha < 10 ?  0 : backAlpha;
                    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
                    if (backDrawable != null) {
                        backDrawable.mutate().setAlpha(backAlpha);
                    }
                    backIcon.setImageDrawable(backDrawable);
                }
            }
            int textColor = getResources().getColor(R.color.text_normal);
            // Only the alpha of the normal text color changes, so the title fades in as the header
            // collapses.
            titleText.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            // While the loading image is showing, the share icon is left alone so a pull or
            // refresh is not interrupted.
            if (moreIcon.getDrawable() != loadingDrawable) {
                if (titleAlpha < 127) {
                    shareNormalDrawable.mutate().setAlpha(255 - alpha);
                    if (moreIcon.getDrawable() != shareNormalDrawable) {
                        moreIcon.setImageDrawable(shareNormalDrawable);
                    }
                } else {
                    shareHighlightDrawable.mutate().setAlpha(alpha);
                    if (moreIcon.getDrawable() != shareHighlightDrawable) {
                        moreIcon.setImageDrawable(shareHighlightDrawable);
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    private void onLikeResult(int requestId, long postId, boolean like, boolean ok) {
        if (items == null) return;
        // The holder is updated before the visible rows, and every row whose pid matches is
        // redrawn.
        if (videoHolder != null) {
            videoHolder.updateData(requestId, postId, like, ok);
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof FeedsVideoItem) {
                if (((FeedsVideoItem) item).pid == postId) {
                    if (tabAdapter != null) {
                        tabAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    private void startRefresh() {
        // Ignored while a refresh is running; the flag is cleared only by stopLoadingAnimation
        // when the detail reply arrives.
        if (!refreshing) {
            refreshing = true;
            requestTagDetail();
            startLoadingAnimation();
        }
    }

    private void startLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (moreIcon != null) {
            moreIcon.clearAnimation();
            // One animation is reused across refreshes; it turns once every 500 ms, linearly and
            // without end, and the icon is not clickable meanwhile, so share cannot open
            // mid-refresh.
            if (loadingAnimation == null) {
                loadingAnimation = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            moreIcon.setImageDrawable(loadingDrawable);
            loadingAnimation.setDuration(500);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setRepeatMode(Animation.RESTART);
            moreIcon.startAnimation(loadingAnimation);
            moreIcon.setClickable(false);
        }
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (moreIcon != null) {
            moreIcon.clearAnimation();
            moreIcon.setClickable(true);
            moreIcon.setRotation(0f);
            // Puts back whichever share icon matches the current title alpha, using the same
            // threshold as updateTitleAlpha, and then ends the refresh state.
            if (titleAlpha < 127) {
                shareNormalDrawable.mutate().setAlpha(255 - titleAlpha);
                if (moreIcon.getDrawable() != shareNormalDrawable) {
                    moreIcon.setImageDrawable(shareNormalDrawable);
                }
            } else {
                shareHighlightDrawable.mutate().setAlpha(titleAlpha);
                if (moreIcon.getDrawable() != shareHighlightDrawable) {
                    moreIcon.setImageDrawable(shareHighlightDrawable);
                }
            }
        }
        refreshing = false;
    }

    private void fillDataHolder(PostVideoTagDetailRes res) {
        if (videoHolder == null) return;
        // The holder's data is cleared and its paging fields (start index, start id, list id,
        // load-more flag) are taken from the reply; when the reply has no list they are all
        // nulled, and requestId is reset to 0 either way.
        if (res != null && res.getItemDataList()!=null) {
            ItemDataList dataList = res.getItemDataList();
            videoHolder.clearData();
            videoHolder.startIndex = dataList.getStartIdx();
            videoHolder.startId = dataList.getStartId();
            videoHolder.listId = dataList.getListId();
            videoHolder.loadMore = dataList.getLoadMore();
            videoHolder.tid = tagId;
            videoHolder.requestId = 0;
        } else {
            videoHolder.clearData();
            videoHolder.startIndex = null;
            videoHolder.startId = null;
            videoHolder.listId = null;
            videoHolder.loadMore = null;
            videoHolder.tid = tagId;
            videoHolder.requestId = 0;
        }
    }

    private void showTagData(PostTag postTag, List<MItemData> itemList) {
        // The whole list is rebuilt: attachment rows first, then the feed rows, then a type 2 row
        // when the holder reports more data.
        items = ArrayUtils.emptyArrayList(items);
        if (postTag != null) {
            addAttachItems(items, postTag);
        }
        List<BaseItem> nowList = new ArrayList<>();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                MItemData itemData = itemList.get(i);
                if (itemData != null) {
                    // Only types 20 (video, row type 1) and 5 (ad flow, row type 4) make rows;
                    // other types, empty data and JSON that fails to parse are skipped. Each row
                    // also goes into the holder so the video page sees the same order.
                    int type = V.ti(itemData.getType(), -1);
                    switch (type) {
                        case 20:
                        {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                PostVideo postVideo = GsonUtil.convertJsonToObj(itemData.getData(),
                                        PostVideo.class);
                                if (postVideo != null) {
                                    FeedsVideoItem item = new FeedsVideoItem(1,
                                            postVideo, userCacheHelper);
                                    nowList.add(item);
                                    if (videoHolder != null) {
                                        videoHolder.addData(item);
                                    }
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                AdFlow flow = GsonUtil.convertJsonToObj(itemData.getData(),
                                        AdFlow.class);
                                if (flow != null) {
                                    FeedsVideoItem item = new FeedsVideoItem(4,
                                            flow, userCacheHelper);
                                    nowList.add(item);
                                    if (videoHolder != null) {
                                        videoHolder.addData(item);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        if (!nowList.isEmpty()) {
            items.addAll(nowList);
        }
        // The trailing type 2 row is only added to a non-empty list.
        if (!items.isEmpty()) {
            boolean loadMore = videoHolder != null && videoHolder.isLoadMore();
            if (loadMore) {
                items.add(new BaseItem(2));
            }
        }

        // The adapter is created with the first data; later rebuilds pass the newest background
        // color and redraw everything.
        if (tabAdapter == null) {
            tabAdapter = new VideoTabAdapter(recyclerView,
                    this, getPageNameWithId(), headStyle, headBackColor);
            tabAdapter.setItems(items);
            recyclerView.setAdapter(tabAdapter);
        } else {
            tabAdapter.setBackColor(headBackColor);
            tabAdapter.notifyDataSetChanged();
        }
    }

    private void addAttachItems(ArrayList<BaseItem> items, PostTag postTag) {
        // Attachment type 0 becomes row type 5 and type 3 becomes type 6; other types add no row
        // of their own but still get the type 3 row after them. Attachments [0, 3, 9] give rows 5,
        // 3, 6, 3, 3.
        List<PostTagAttachItem> retList = postTag.getAttachItems();
        if (ArrayUtils.isNotEmpty(retList)) {
            for (int i = 0; i < retList.size(); i++) {
                PostTagAttachItem attach = retList.get(i);
                if (attach != null && attach.getType() != null) {
                    switch (attach.getType()) {
                        case 0:
                            items.add(new CommunityPostTagAttachItem(5, attach));
                            break;
                        case 3:
                            items.add(new CommunityPostTagAttachItem(6, attach));
                            break;
                        default:
                            break;
                    }

                    items.add(new BaseItem(3));
                }
            }
        }
    }

    /**
     * The scan removes only the last type 2 or type 7 row, working from the end; a new type 7
     * retry row is added only when the list has rows and the network is down.
     */
    private void onLoadFailed() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null) {
                    if (item.itemType == 2 ||
                            item.itemType == 7) {
                        items.remove(i);
                        if (tabAdapter != null) tabAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }

        int index = items.size();
        if (!items.isEmpty() && !NetWorkUtils.networkIsAvailable(this)) {
            items.add(new BaseItem(7));
            if (tabAdapter != null) tabAdapter.notifyItemInserted(index);
        }
    }

    /**
     * Example: 10 rows ending in a type 2 row drop to 9; appending 6 videos gives 15, and a new
     * type 2 row gives 16, so the adapter is told 7 rows were inserted at index 9.
     */
    private void appendVideoItems(List<FeedsVideoItem> itemList) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null) {
                    if (item.itemType == 2 ||
                            item.itemType == 7) {
                        items.remove(i);
                        if (tabAdapter != null) tabAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }

        int index = items.size();
        if (itemList != null && !itemList.isEmpty()) {
            items.addAll(itemList);
        }
        if (!items.isEmpty()) {
            boolean loadMore = videoHolder != null && videoHolder.isLoadMore();
            if (loadMore) {
                items.add(new BaseItem(2));
            }
        }

        if (tabAdapter == null) {
            tabAdapter = new VideoTabAdapter(recyclerView,
                    this, getPageNameWithId(), headStyle, headBackColor);
            tabAdapter.setItems(items);
            recyclerView.setAdapter(tabAdapter);
        } else {
            tabAdapter.notifyItemRangeInserted(index, items.size() - index);
        }
    }

    private void addPostedVideo() {
        // The post comes from CommunityMgr's first post; if it is already pending, it is not
        // inserted again.
        Post post = CommunityMgr.getInstance().getFirstPost();
        if (post == null) return;
        if (pendingPostIds != null && pendingPostIds.contains(post.getId())) return;
        FeedsVideoItem videoItem = new FeedsVideoItem(1, post, userCacheHelper);
        videoItem.localState = 1;
        List<PostData> dataList = post.getPostDataList();
        if (dataList != null && !dataList.isEmpty()) {
            for (PostData data : dataList) {
                // Only the first non-empty type 4 entry is used: a URL is played directly, while
                // local file data is resolved to its source path, and the raw string is kept in
                // fileDataStr.
                if (data.getType() == 4) {
                    String value = data.getData();
                    if (!TextUtils.isEmpty(value)) {
                        if (FileItem.isUrlRes(value)) {
                            videoItem.videoUrl = value;
                        } else {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(value);
                            if (localFileData != null) {
                                value = localFileData.getSrcFilePath();
                                if (!TextUtils.isEmpty(value)) {
                                    videoItem.videoUrl = value;
                                    videoItem.fileDataStr = data.getData();
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        // The id is recorded before insertion so the add-post reply carrying it as the local id
        // can find this row.
        if (pendingPostIds == null) pendingPostIds = new ArrayList<>();
        pendingPostIds.add(post.getId());
        insertVideoItem(videoItem);
    }

    /**
     * Nothing is inserted before the adapter exists. The index counts rows of types 5, 6 and 3,
     * which showTagData puts first, so the new video lands right after the attachment block and
     * also goes to the front of the holder.
     */
    private void insertVideoItem(FeedsVideoItem videoItem) {
        if (tabAdapter != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).itemType == 5 ||
                        items.get(i).itemType == 6 ||
                        items.get(i).itemType == 3) {
                    index++;
                }
            }
            items.add(index, videoItem);
            if (videoHolder != null) {
                videoHolder.addData(0, videoItem);
            }
            tabAdapter.notifyItemInserted(index);
        }
    }

    private void updatePostItem(long localId, Post post) {
        // The type 1 row whose pid still equals the local id takes the server post, and the holder
        // is told the new id; only the first match is updated.
        if (items != null && !items.isEmpty() && post != null && post.getId() != null) {
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 1) {
                    FeedsVideoItem videoItem = (FeedsVideoItem) item;
                    if (videoItem.pid == localId) {
                        videoItem.update(post, userCacheHelper);
                        if (videoHolder != null) {
                            videoHolder.updateItem(localId, post.getId());
                        }
                        pos = i;
                        break;
                    }
                }
            }
            if (pos >= 0 && tabAdapter != null) {
                tabAdapter.notifyItemChanged(pos);
            }
        }
    }

    private void registerVideoReceiver() {
        if (videoUpdateReceiver == null) {
            videoUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long tid = intent.getLongExtra("tid", 0);
                    // Only broadcasts for this page's tag add the video; a missing tid reads as 0.
                    if (tid == tagId) {
                        addPostedVideo();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.videodata.update");
        registerReceiver(videoUpdateReceiver, filter);
    }

    private void logViewEvent() {
        // Nothing is logged until a bound tag has supplied logTrackInfo.
        if (logTrackInfo != null) {
            logEvent3("View", logTrackInfo, null);
        }
    }

    private void logEvent3(String eventType, String trackInfo, HashMap<String, String> params) {
        // Every event carries the page name with id, together with the event type, track info and
        // optional parameters.
        AliAnalytics.logCommunityV3(getPageNameWithId(), eventType, trackInfo, params);
    }
}
