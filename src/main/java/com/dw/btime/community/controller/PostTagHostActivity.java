/*
 * Shows the detail page for one post tag: a collapsing header with the tag's info, a ViewPager of
 * category fragments with a tab strip, a join bar, and a share button that also acts as the
 * pull-to-refresh spinner. onCreate loads the drawables, initView wires the views and listeners,
 * and initData reads the tag id and md5 from the intent. initData then shows a placeholder header
 * and sends the home-info request, whose id is kept in requestId. The message receiver accepts
 * only the matching response, then updates the header and fills the tabs once. App bar scrolling
 * drives updateTitleBarAlpha through titleAlpha. A spring pull past 150 px starts a refresh in the
 * current fragment, and the refreshing flag is cleared only by the public stopRefreshAnimation.
 */
package com.dw.btime.community.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.PostTagTabAdapter;
import com.dw.btime.community.adapter.holder.PostTagDetailHeadViewHolder;
import com.dw.btime.community.controller.fragment.IPostTagFragment;
import com.dw.btime.community.controller.fragment.PostTagTopicFragment;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagHeadItem;
import com.dw.btime.community.item.CommunityPostTagShareItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagHostActivity extends BTListBaseActivity {
    /**
     * Request code for the new-topic screen started by toCommunityNewTopic; a RESULT_OK reply
     * makes onActivityResult insert the user's own post and jump to the first page.
     */
    public static final int POST_TAG_DETAIL_REQUEST = 171;

    private FrameLayout titleLayout;
    private ImageView backButton;
    private MonitorTextView titleText;
    private ImageView moreButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PostTagDetailHeadViewHolder headViewHolder;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout toolbarLayout;
    private AppBarLayoutSpringBehavior springBehavior;

    private View titleBarLine;

    private FrameLayout joinBar;
    private MonitorTextView joinText;

    /**
     * Pixel sizes read once in onCreate; hideTabLayout subtracts tabLayoutHeight from the app bar
     * height, the toolbar minimum height and the head content margin.
     */
    private int appBarHeight, tabLayoutHeight, headContentMarginBottom;
    /**
     * The three icons swapped on moreButton: the normal share icon while titleAlpha is below 127,
     * the highlight icon from 127 up, and the loading icon during a pull or refresh. State is
     * detected by comparing getDrawable() against these exact instances, so they must stay the
     * same objects for the activity's life.
     */
    private BitmapDrawable shareNormalDrawable, shareHighlightDrawable, loadingDrawable;
    private View emptyView;
    private View progressView;
    private View loadingView;

    private long tagId;
    private String tagMd5;

    /**
     * Set to true only in updateHead, which also builds shareItem; until then taps on moreButton
     * are ignored, so the share bar never opens with a null item.
     */
    private boolean shareReady = false;

    private CommunityShareHelper tagShareHelper;
    private CommunityShareHelper postShareHelper;

    private CommunityPostTagShareItem shareItem;

    private View.OnClickListener joinClickListener;

    private String logTrackInfo;
    private List<AdTrackApi> trackApis;

    /**
     * Id returned by requestPostTagHomeInfo; 0 means nothing is pending. The receiver resets it to
     * 0 after the first matching reply, so repeated or foreign replies are dropped.
     */
    private int requestId = 0;

    /**
     * Last clamped title alpha (0..255) applied by updateTitleBarAlpha. It starts at -1 so the
     * first call with 0 is not skipped by the equality check there. Every icon choice compares it
     * with 127.
     */
    private int titleAlpha = -1;

    private PostTag postTag;

    private PostTagTopicFragment topicFragment;

    /**
     * True from a successful startRefresh until stopRefreshAnimation; while true, spring callbacks
     * leave the spinning icon alone and further pulls do not refresh.
     */
    private boolean refreshing = false;
    private RotateAnimation refreshAnimation;

    /**
     * Null until the first successful response; startRefresh refuses to run while it is null, and
     * the receiver fills it only when null or empty.
     */
    private List<PostTagCategory> categories;

    private PostTagTabAdapter tabAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.activity_post_tag_host);
        appBarHeight = getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_appbar_layout_height);
        tabLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.topic_tag_tablayout_height);
        headContentMarginBottom = getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_head_content_margin_bottom);
        // Decoded into BitmapDrawables held by this activity, so their alpha can be mutated and
        // their identity compared against moreButton's current drawable.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_community_tag_share_nor);
        shareNormalDrawable = new BitmapDrawable(getResources(), bmp);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_community_tag_share_hl);
        shareHighlightDrawable = new BitmapDrawable(getResources(), bmp);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.topic_tag_loading);
        loadingDrawable = new BitmapDrawable(getResources(), bmp);
        initView();
        // Input 0 clamps to 0 after the -25 offset, so the page opens with a transparent title
        // bar, a full white back icon and the normal share icon.
        updateTitleBarAlpha(0);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // logTrackInfo is known only after updateHead receives a tag carrying it, so an early
        // resume logs nothing; the receiver logs View itself when the response arrives.
        if (!TextUtils.isEmpty(logTrackInfo)) {
            logEvent("View", logTrackInfo, null);
        }
        // Clears the static tag that toCommunityNewTopic may set, so it does not stay set after
        // returning from the new-topic screen.
        CommunityNewTopicActivity.mBBStoryPostTag = null;

        CommunityUtils.checkNotification(this, getPageNameWithId(), 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagShareHelper != null) {
            tagShareHelper.destroy();
            tagShareHelper = null;
        }
        if (postShareHelper != null) {
            postShareHelper.destroy();
            postShareHelper = null;
        }
        if (joinClickListener != null) {
            joinClickListener = null;
        }
        // Same static reset as in onResume, so the tag does not outlive this page.
        CommunityNewTopicActivity.mBBStoryPostTag = null;
        // Removes the page extra info that updateHead fills with pageitemId.
        AliAnalytics.removePageExtInfo(getPageNameWithId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the new-topic screen counts. The topic fragment is told to
        // add the user's post, and the pager moves to page 0, where that list is assumed to be
        // shown.
        if (requestCode == POST_TAG_DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            if (topicFragment != null) {
                topicFragment.addSelfPost();
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/detail/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                // Replies without a request id, or for another request, are ignored. Clearing
                // requestId right away means a duplicate reply for the same id is also dropped.
                int rid = args.getInt("requestId", 0);
                if (rid == 0) {
                    return;
                }
                if (requestId == rid) {
                    requestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        // A successful reply with a null body shows the empty view with a final
                        // flag of false; a failed reply, in the outer else, passes true instead.
                        PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                        if (res != null) {
                            DWViewUtils.setViewGone(loadingView);
                            // The header is replaced only when the response carries a tag;
                            // otherwise the placeholder built in initData stays.
                            PostTag pTag = res.getPostTag();
                            if (pTag != null) {
                                updateHead(pTag);
                            }
                            logEvent("View", logTrackInfo, null);
                            // Tabs are built only once. A later successful response updates the
                            // header but never rebuilds the categories.
                            if (categories == null || categories.isEmpty()) {
                                categories = CommunityMgr.filterPostTagCategory(res.getList());
                                if (tabAdapter != null) {
                                    tabAdapter.setCategories(categories);
                                    tabAdapter.notifyDataSetChanged();
                                }
                                // With a single category, the tab strip is pointless, so it is
                                // hidden and the header shrinks by its height.
                                if (categories.size() == 1) {
                                    hideTabLayout();
                                }
                                // Ad exposure is logged with the trackApis just taken from
                                // updateHead, and only together with the first category load.
                                AdMonitor.addMonitorLog(PostTagHostActivity.this, trackApis, 1);
                            }
                        } else {
                            DWViewUtils.setViewGone(progressView);
                            DWViewUtils.setEmptyViewVisible(emptyView,
                                    PostTagHostActivity.this, true, false);
                        }
                    } else {
                        DWViewUtils.setViewGone(progressView);
                        DWViewUtils.setEmptyViewVisible(emptyView,
                                PostTagHostActivity.this, true, true);
                    }
                }
            }
        });
    }

    /**
     * Builds the launch intent; initData reads the "tid" and "md5" extras back, with tid
     * defaulting to 0 when absent.
     */
    public static Intent buildIntent(Context context, long tid, String md5) {
        Intent intent = new Intent(context, PostTagHostActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("md5", md5);
        return intent;
    }

    private void initView() {
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        titleBarLine = findViewById(R.id.view_title_bar_line);
        loadingView = findViewById(R.id.layout_loading_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        titleLayout = findViewById(R.id.title_layout);
        DWViewUtils.setOnTouchListenerReturnTrue(titleLayout);
        titleText = (MonitorTextView) findViewById(R.id.tv_topic_tag_title);
        backButton = (ImageView) findViewById(R.id.img_topic_tag_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A second back control, placed below the status bar on newer APIs, also just finishes the
        // page.
        View backButton1 = findViewById(R.id.img_my_community_back_2);
        backButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        // On API 21 and up, the back button is moved down by the status bar height. The title bar
        // is also made taller by that height and padded, so its content sits below the status bar.
        // Older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) backButton1.getLayoutParams();
            mlp.topMargin = statusBarHeight;
            backButton1.setLayoutParams(mlp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + statusBarHeight;
            titleLayout.setLayoutParams(lp);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            titleLayout.setPadding(0, 0, 0, 0);
        }
        moreButton = (ImageView) findViewById(R.id.img_topic_tag_more);
        viewPager = (ViewPager) findViewById(R.id.vp_topic_tag);

        View headView = findViewById(R.id.layout_topic_tag_detail_head);
        headViewHolder = new PostTagDetailHeadViewHolder(headView);
        // Tapping the header avatar wraps its gson data in a FileItem and opens the large-image
        // viewer only when at least one view param could be built from it.
        headViewHolder.setOnAvatarClickListener(new PostTagDetailHeadViewHolder.OnAvatarClickListener() {
            @Override
            public void onHeadAvatarClick(String gsonData) {
                FileItem fileItem = new FileItem(0, 2);
                fileItem.gsonData = gsonData;
                LargeViewParams params = LargeViewParam.makeParams(fileItem);
                if (params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
                    Intent intent = QbbRouter.with(PostTagHostActivity.this).build("qbb6url://app/largeView/base").forIntent();
                    intent.putExtra("extra_large_view_params", params);
                    intent.putExtra("can_save", true);
                    startActivity(intent);
                }
            }
        });

        joinText = (MonitorTextView) findViewById(R.id.tv_add_new);
        joinBar = (FrameLayout) findViewById(R.id.layout_post_tag_detail_join_bar);
        // Kept in a field because updateJoinBar detaches and reattaches this same listener as the
        // join window opens or closes.
        joinClickListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCommunityNewTopic();
            }
        });
        joinBar.setOnClickListener(joinClickListener);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until updateHead has built shareItem.
                if (shareReady) {
                    showTagShareBar();
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_topic_tag_detail);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The spring behavior comes from the app bar's layout params and may be absent, in which
        // case no pull-to-refresh or title fading is wired.
        springBehavior = (AppBarLayoutSpringBehavior) lp.getBehavior();
        if (springBehavior != null) {
            springBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                // Last pull distance reported by springCallback. recover sets it to
                // Integer.MIN_VALUE so a later recover without a new pull cannot trigger another
                // refresh.
                private int springOffset;

                @Override
                public void springCallback(int offset) {
                    springOffset = offset;
                    // Pulls over 10 px show the loading icon rotated in proportion to the
                    // distance: offset 75 gives 75/150×365 ≈ 182.5°, and 150 px, the refresh
                    // threshold, gives about one turn. Under 10 px, and only when no refresh
                    // animation is running, the share icon for the current titleAlpha comes back.
                    // Exactly 10 changes nothing.
                    if (offset > 10 && !refreshing) {
                        if (moreButton.getDrawable() != loadingDrawable) {
                            moreButton.setImageDrawable(loadingDrawable);
                        }
                        moreButton.setRotation((offset / 150f) * 365f);
                    } else if (offset < 10 && (refreshAnimation == null || refreshAnimation.hasEnded())) {
                        if (titleAlpha < 127) {
                            if (moreButton.getDrawable() != shareNormalDrawable) {
                                moreButton.setImageDrawable(shareNormalDrawable);
                            }
                        } else {
                            if (moreButton.getDrawable() != shareHighlightDrawable) {
                                moreButton.setImageDrawable(shareHighlightDrawable);
                            }
                        }
                        moreButton.setRotation(0);
                    }
                }

                @Override
                public void onScroll() {
                    // Title opacity follows how far the app bar has scrolled up, relative to 40%
                    // of its height. For example, height 500 and top -100 give 100/200 = 0.5 →
                    // 127, which updateTitleBarAlpha lowers to 102.
                    int offset = appBarLayout.getTop();
                    float duration = appBarLayout.getHeight() / 2.5f;
                    float alpha = Math.abs(offset) / duration;
                    int mAlpha = (int) (alpha * 255);
                    updateTitleBarAlpha(mAlpha);
                }

                @Override
                public void recover() {
                    // pulled far enough: refresh the current page
                    if (springOffset > 150) {
                        startRefresh();
                    }
                    springOffset = Integer.MIN_VALUE;
                    // If no refresh started, the share icon is restored with the same alpha rule
                    // as updateTitleBarAlpha, undoing the loading icon and rotation left by the
                    // pull.
                    if (!refreshing) {
                        if (titleAlpha < 127) {
                            shareNormalDrawable.mutate().setAlpha(255 - titleAlpha);
                            if (moreButton.getDrawable() != shareNormalDrawable) {
                                moreButton.setImageDrawable(shareNormalDrawable);
                            }
                        } else {
                            shareHighlightDrawable.mutate().setAlpha(titleAlpha);
                            if (moreButton.getDrawable() != shareHighlightDrawable) {
                                moreButton.setImageDrawable(shareHighlightDrawable);
                            }
                        }
                        moreButton.setRotation(0);
                    }
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page switch, the fragment is told it is visible and is loaded with a
                // spinner if it has no content yet. A Switch event is logged with the tag id and
                // the fragment's category id.
                if (tabAdapter != null) {
                    Fragment fragment = tabAdapter.getItem(position);
                    if (fragment instanceof IPostTagFragment) {
                        IPostTagFragment postTagFragment = (IPostTagFragment) fragment;
                        postTagFragment.onVisible();
                        if (postTagFragment.isContentEmpty()) {
                            postTagFragment.onRefresh();
                            postTagFragment.showLoadingView();
                        }
                        HashMap<String, String> hashMap = buildTagLogParams();
                        hashMap.put("Cid", String.valueOf(postTagFragment.getCid()));
                        logEvent("Switch", null, hashMap);
                    }
                }
            }
        });
    }

    /**
     * Opens the new-topic editor for this tag. When the tag has a baby-story template sample, the
     * tag is published through the static mBBStoryPostTag and a special template list is requested
     * through the router provider. Otherwise the static is cleared, so a stale tag from an earlier
     * call is not used.
     */
    public void toCommunityNewTopic() {
        boolean mIsSupportBBStory = false;
        if (postTag != null && postTag.getBbStoryTemplateSampleInfo() != null) {
            CommunityNewTopicActivity.mBBStoryPostTag = postTag;
            mIsSupportBBStory = true;
            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                    .callMethod(PostTagHostActivity.this, "requestSpecialTemplateList",
                            Integer.class, 2, tagId);
        } else {
            CommunityNewTopicActivity.mBBStoryPostTag = null;
        }
        Intent intent = new Intent(PostTagHostActivity.this,
                CommunityNewTopicActivity.class);
        intent.putExtra("to_own_after_add_post", false);
        intent.putExtra("post_tag_id", tagId);
        intent.putExtra("extra_support_bbstory", mIsSupportBBStory);
        // The topic tag extra is first built from the md5 title. A non-empty subsidiary tag
        // overwrites the same key below, so it takes precedence.
        if (!TextUtils.isEmpty(tagMd5)) {
            String tag = getString(R.string.str_post_tag_detail_sign_des_format, tagMd5);
            intent.putExtra("community_post_topic_tag", tag);
        }
        if (postTag != null) {
            if (!TextUtils.isEmpty(postTag.getSubsidiaryTag())) {
                intent.putExtra("community_post_topic_tag",
                        postTag.getSubsidiaryTag());
            }
            if (postTag.getPostTagClock() != null) {
                if (postTag.getPostTagClock().getContent() != null) {
                    intent.putExtra("community_post_pk_content",
                            postTag.getPostTagClock().getContent());
                }
                if (postTag.getPostTagClock().getPicList() != null && !postTag.getPostTagClock().getPicList().isEmpty()) {
                    intent.putExtra("gson_list", new ArrayList<>(postTag.getPostTagClock().getPicList()));
                }
            }
        }
        intent.putExtra("community_from_post", true);
        // The sticker engine singleton carries this tag's id and type 1 to the editor when
        // stickers exist for it, and is reset to -1/-1 otherwise, so values from another screen do
        // not leak in.
        if (BTStickerEngine.getInstance().hasStickers(tagId, 1)) {
            BTStickerEngine.getInstance().outId = tagId;
            BTStickerEngine.getInstance().type = 1;
            intent.putExtra("to_sticker_editor", true);
        } else {
            BTStickerEngine.getInstance().outId = -1L;
            BTStickerEngine.getInstance().type = -1;
        }
        startActivityForResult(intent, POST_TAG_DETAIL_REQUEST);
        logEvent("Click_Join", null, buildTagLogParams());
    }

    private void initData() {
        Intent intent = getIntent();
        // tid falls back to 0 when the extra is missing; updateHead may replace it later with the
        // tid from the server's tag.
        tagId = intent.getLongExtra("tid", 0);
        tagMd5 = intent.getStringExtra("md5");
        if (!TextUtils.isEmpty(tagMd5)) {
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, tagMd5));
        }

        // The adapter gets the tid before any categories exist; its categories are supplied later
        // by the receiver, and the tab strip mirrors the pager.
        tabAdapter = new PostTagTabAdapter(getSupportFragmentManager());
        tabAdapter.setTid(tagId);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // A placeholder tag built only from the intent values lets the header, title and share
        // item show before the response arrives. It also sets shareReady early.
        PostTag bPostTag = new PostTag();
        bPostTag.setTitle(tagMd5);
        bPostTag.setTid(tagId);
        updateHead(bPostTag);

        DWViewUtils.setViewVisible(loadingView);
        // The returned id is what the message receiver matches against.
        requestId = CommunityMgr.getInstance().requestPostTagHomeInfo(tagId, tagMd5, -1L, 0);
    }

    public void updateHead(PostTag post) {
        // postTag is assigned even when null; toCommunityNewTopic and updateJoinBar then treat the
        // page as having no tag details.
        postTag = post;
        if (post == null)
            return;
        CommunityPostTagHeadItem item = new CommunityPostTagHeadItem(1, post);
        headViewHolder.setInfo(item);
        ImageLoaderUtil.loadImages(this, item.getAllFileList(), headViewHolder);

        logTrackInfo = post.getLogTrackInfo();
        trackApis = post.getTrackApiList();

        // The server's tid, when present, overrides the intent value and is pushed to the adapter.
        // The title replaces tagMd5, which feeds the title text and the new-topic tag extra.
        if (post.getTid() != null) {
            tagId = post.getTid();
        }
        if (tabAdapter != null) {
            tabAdapter.setTid(tagId);
        }
        tagMd5 = post.getTitle();
        if (!TextUtils.isEmpty(tagMd5)) {
            titleText.setText(getString(R.string.str_post_tag_detail_sign_des_format, tagMd5));
        }
        // The share item is created once and updated in place afterwards, so the share bar always
        // reads the newest tag.
        if (shareItem == null) {
            shareItem = new CommunityPostTagShareItem(0, post);
        } else {
            shareItem.update(post);
        }
        shareReady = true;
        updateJoinBar();
        // pageExtInfo is filled here and cleared through AliAnalytics in onDestroy.
        pageExtInfo.put("pageitemId", String.valueOf(tagId));
    }

    private void updateJoinBar() {
        if (postTag == null) return;

        // Type 2 tags have a time window. Inside [start, end], inclusive, joining is enabled with
        // the start text. Outside it, the button is greyed and its click removed, with the ended
        // text after end and the not-started text before start. For example, start 1000, end 2000
        // and now 2500 gives the ended text. If either time is missing or start is not before end,
        // the bar is left unchanged.
        if (postTag.getType() != null && postTag.getType() == 2) {
            if (joinBar != null && joinText != null) {
                long startTime = 0L;
                long endTime = 0L;
                if (postTag.getStartTime() != null) {
                    startTime = postTag.getStartTime().getTime();
                }
                if (postTag.getEndTime() != null) {
                    endTime = postTag.getEndTime().getTime();
                }
                if (startTime != 0L && endTime != 0L && startTime < endTime) {
                    long nowTime = System.currentTimeMillis();
                    Drawable drawable;
                    String str;
                    if (nowTime >= startTime && nowTime <= endTime) {
                        drawable = getResources().getDrawable(R.drawable.ic_topic_tag_detail_join_new);
                        str = getResources().getString(R.string.str_community_post_tag_user_clock_start);
                        joinText.setTextColor(getResources().getColor(R.color.btn_Y1));
                        joinBar.setOnClickListener(joinClickListener);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_topic_tag_detail_join_unable);
                        joinText.setTextColor(getResources().getColor(R.color.text_assist));
                        joinBar.setOnClickListener(null);
                        if (nowTime > endTime) {
                            str = getResources().getString(R.string.str_community_post_tag_user_clock_end);
                        } else {
                            str = getResources().getString(R.string.str_community_post_tag_user_clock_un_start);
                        }
                    }
                    joinText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    joinText.setText(str);
                }
            }
        } else {
            // Every other type gets the enabled plain join label and the click listener.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_topic_tag_detail_join_new);
            String str = getResources().getString(R.string.join_in_topic);
            joinText.setTextColor(getResources().getColor(R.color.btn_Y1));
            joinBar.setOnClickListener(joinClickListener);
            joinText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            joinText.setText(str);
        }
    }

    private void showTagShareBar() {
        // The helper is created lazily on first use and reused; onDestroy destroys it.
        if (tagShareHelper == null) {
            tagShareHelper = new CommunityShareHelper(this, getPageNameWithId());
        }
        tagShareHelper.showShareBar(shareItem);
    }

    private void updateTitleBarAlpha(int alpha) {
        // The input is shifted down by 25 and clamped to 0..255, so the first 25 units of scroll
        // keep the bar fully transparent. An unchanged result returns early.
        int mAlpha = alpha - 25;
        if (mAlpha > 255) {
            mAlpha = 255;
        } else if (mAlpha < 0) {
            mAlpha = 0;
        }
        if (titleAlpha == mAlpha) {
            return;
        } else {
            titleAlpha = mAlpha;
        }
        if (titleLayout != null) {
            if (titleLayout.getBackground() != null) {
                titleLayout.getBackground().mutate().setAlpha(mAlpha);
            }
            if (backButton != null) {
                int backAlpha;
                // Above 127, the dark back icon fades in at (mAlpha − 127) × 2, capped to 255 once
                // past 240; for example, 200 → 146, and 250 → 246 → 255. The divider line is shown
                // only in this range.
                if (mAlpha > 127) {
                    DWViewUtils.setViewVisible(titleBarLine);
                    backAlpha = (mAlpha - 127) * 2;
                    if (backAlpha > 240) {
                        backAlpha = 255;
                    }
                    Drawable backNormalDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b_small);
                    if (backNormalDrawable != null) {
                        backNormalDrawable.mutate().setAlpha(backAlpha);
                    }
                    backButton.setImageDrawable(backNormalDrawable);
                } else {
                    DWViewUtils.setViewGone(titleBarLine);
                    // At or below 127, the white back icon fades out at 255 − 2 × mAlpha, snapping
                    // to 0 below 10; for example, 60 → 135, and 125 → 5 → 0. Each call loads a
                    // fresh drawable and mutates it, so the alpha does not spread to other users
                    // of the resource.
                    backAlpha = 255 - mAlpha * 2;
                    if (backAlpha < 10) {
                        backAlpha = 0;
                    }
                    Drawable backDrawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w_small);
                    if (backDrawable != null) {
                        backDrawable.mutate().setAlpha(backAlpha);
                    }
                    backButton.setImageDrawable(backDrawable);
                }
            }
            int color = getResources().getColor(R.color.text_normal);
            // The title text keeps its normal color, with the same alpha as the bar background.
            titleText.setTextColor(Color.argb(mAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            // While the loading icon is showing, a pull or refresh owns the button, so scrolling
            // must not swap it back. Otherwise the normal icon fades out as the highlight icon
            // fades in around 127.
            if (moreButton.getDrawable() != loadingDrawable) {
                if (titleAlpha < 127) {
                    shareNormalDrawable.mutate().setAlpha(255 - mAlpha);
                    if (moreButton.getDrawable() != shareNormalDrawable) {
                        moreButton.setImageDrawable(shareNormalDrawable);
                    }
                } else {
                    shareHighlightDrawable.mutate().setAlpha(mAlpha);
                    if (moreButton.getDrawable() != shareHighlightDrawable) {
                        moreButton.setImageDrawable(shareHighlightDrawable);
                    }
                }
            }
        }
    }

    private void startRefresh() {
        // No refresh before the categories have loaded or while one is running. The flag and
        // spinner are set only if the current fragment's onRefresh reports that it started.
        if (refreshing || categories == null) {
            return;
        }
        if (viewPager != null && tabAdapter != null) {
            int index = viewPager.getCurrentItem();
            Fragment fragment = tabAdapter.getItem(index);
            if (fragment instanceof IPostTagFragment) {
                IPostTagFragment postTagFragment = (IPostTagFragment) fragment;
                if (postTagFragment.onRefresh()) {
                    refreshing = true;
                    startRefreshAnimation();
                }
            }
        }
    }

    private void startRefreshAnimation() {
        // A single RotateAnimation is reused. It spins about the icon's center, one linear turn
        // per 500 ms, repeating until cancelled.
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (moreButton != null) {
            moreButton.clearAnimation();
            if (refreshAnimation == null) {
                refreshAnimation = new RotateAnimation(0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            moreButton.setImageDrawable(loadingDrawable);
            refreshAnimation.setDuration(500);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(-1);
            refreshAnimation.setRepeatMode(Animation.RESTART);
            moreButton.startAnimation(refreshAnimation);
            // The share button is made unclickable while it spins; stopRefreshAnimation makes it
            // clickable again.
            moreButton.setClickable(false);
        }
    }

    /**
     * Public so the refresh can be ended from outside this class. It resets the rotation, restores
     * the share icon for the current titleAlpha, and clears refreshing so the next pull can
     * refresh.
     */
    public void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (moreButton != null) {
            moreButton.clearAnimation();
            moreButton.setClickable(true);
            moreButton.setRotation(0);
            if (titleAlpha < 127) {
                shareNormalDrawable.mutate().setAlpha(255 - titleAlpha);
                if (moreButton.getDrawable() != shareNormalDrawable) {
                    moreButton.setImageDrawable(shareNormalDrawable);
                }
            } else {
                shareHighlightDrawable.mutate().setAlpha(titleAlpha);
                if (moreButton.getDrawable() != shareHighlightDrawable) {
                    moreButton.setImageDrawable(shareHighlightDrawable);
                }
            }
        }
        refreshing = false;
    }

    /**
     * Takes the tab strip's height out of the header. The cover and mask lose their bottom margin,
     * the content margin drops by the tab height, and the app bar shrinks by the same amount. For
     * example, a 300 px app bar with a 44 px strip becomes 256 px. The spring behavior and the
     * toolbar minimum height are updated to match, so collapsing stops at the right place.
     */
    private void hideTabLayout() {
        DWViewUtils.setViewGone(tabLayout);
        if (headViewHolder != null) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) headViewHolder.mCoverView.getLayoutParams();
            mlp.bottomMargin = 0;
            headViewHolder.mCoverView.setLayoutParams(mlp);

            mlp = (ViewGroup.MarginLayoutParams) headViewHolder.mCoverMaskView.getLayoutParams();
            mlp.bottomMargin = 0;
            headViewHolder.mCoverMaskView.setLayoutParams(mlp);

            mlp = (ViewGroup.MarginLayoutParams) headViewHolder.mContentLayout.getLayoutParams();
            mlp.bottomMargin = headContentMarginBottom - tabLayoutHeight;
            headViewHolder.mContentLayout.setLayoutParams(mlp);
        }

        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
        lp.height = appBarHeight - tabLayoutHeight;
        appBarLayout.setLayoutParams(lp);
        springBehavior.manualSetHeaderHeight(lp.height);

        toolbarLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.community_tool_bar_height) - tabLayoutHeight);
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    /**
     * The only place topicFragment is set; onActivityResult uses it to insert the user's new post.
     */
    public void setTopicFragment(PostTagTopicFragment topicFragment) {
        this.topicFragment = topicFragment;
    }

    /**
     * Post shares use their own lazily created helper, separate from the tag share helper; both
     * are destroyed in onDestroy.
     */
    public void onShare(CommunityPostItem item) {
        if (postShareHelper == null) {
            postShareHelper = new CommunityShareHelper(this, getPageNameWithId());
        }
        postShareHelper.showShareBar(item);
    }

    /**
     * All analytics go out under this page's name plus id.
     */
    private void logEvent(String action, String label, HashMap<String, String> hashMap) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), action, label, hashMap);
    }

    /**
     * A new map is built each time, so callers can add keys such as Cid without affecting other
     * events.
     */
    private HashMap<String, String> buildTagLogParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tagId", String.valueOf(tagId));
        return hashMap;
    }
}
