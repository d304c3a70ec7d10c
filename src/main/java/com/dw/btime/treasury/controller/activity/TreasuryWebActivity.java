/*
 * Shows one library item (a news or article item, recipe, food, recipe material or nutrition plan)
 * inside an embedded web view, choosing what to fetch from the inherited type code mBaseType.
 * onCreate sends one fetch and stores its id in pendingRequestId. The matching message receiver
 * drops replies with any other id, copies the item's fields into inherited state such as mUrl,
 * mCommentNum and mIsFavorite, then loads the page and schedules the loading overlay to hide. The
 * first successful apply also builds the title-bar menu and the bottom bar, guarded by firstLoad.
 * Favorite toggles are serialized through favoriteRequestId, and the comment count follows
 * activity results and comment add/delete messages.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.qbb6util.WebViewHelper;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.BTWebFileChooser;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.OnH5SetTitleListener;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibArticleRes;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibFoodRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeMaterial;
import com.dw.btime.dto.recipe.LibRecipeMaterialRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanRes;
import com.dw.btime.dto.recipe.LibRecipeRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.BTMessageLooper;

import java.util.List;

/**
 * Most of the state used here is inherited rather than declared in this class, including
 * mBaseType, mItemId, mSecret, mUrl, mCommentNum, mIsFavorite, mIsLitNews and the web view fields.
 * Every apply method and receiver reads and writes that shared state.
 */
public class TreasuryWebActivity extends WebContentBaseActivity {
    private View rootView;
    private Space spaceView;
    private View loadingView;
    private View favoritePromptView;
    private View bottomBar;
    private ImageView favFlagImage;
    private ViewStub actionBarStub;
    private TextView commentCountText;
    private TextView favoriteStateText;
    private ImageView popupBackground;
    /**
     * Holds 0 while no favorite request is in flight. toggleFavorite does nothing while it is
     * nonzero. The like and unlike receivers reset it to 0 when the reply with the same id
     * arrives.
     */
    private int favoriteRequestId = 0;
    /**
     * Read from the "bid" extra, with 0 as the default. It is appended to the article URL only
     * when it is greater than 0.
     */
    private long parentBabyId;
    /**
     * Each loaded item field stays null until its receiver succeeds. getShareObject picks one of
     * them by mBaseType, and no field stores a recipe material.
     */
    private LibRecipe recipe;
    private LibArticle article;
    private LibFood food;
    private LibRecipeNutrientPlan nutrientPlan;
    /**
     * Sent with the news-item request, both from onCreate and from the empty-view retry.
     */
    private String dnInfo;
    /**
     * Set only in applyArticle, as the negation of mIsLitNews. After an article is applied exactly
     * one of the two flags is true, so article pages always use the litnews bottom-bar layout and
     * icons. Other types leave this false and depend on mIsLitNews alone.
     */
    private boolean isNotNewsItem = false;
    /**
     * Ensures the title menu and bottom bar are set up only on the first applied reply. A ViewStub
     * can be inflated only once, so a second initBottomBar on a refetch would fail.
     */
    private boolean firstLoad = true;
    /**
     * Starts at -1 before any request. Each item receiver compares the reply's "requestId" extra
     * with this value, so only the latest fetch or retry is accepted.
     */
    private int pendingRequestId = -1;
    /**
     * Set only in applyArticle. The other apply methods pass the current value to
     * monitorParentView, which is null unless an article was applied.
     */
    private List<AdTrackApi> adTrackApis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentBabyId = getIntent().getLongExtra("bid", 0L);
        // The value -1 means the zoom size has not been read yet. The static field is loaded once
        // from preferences and then shared by later instances.
        if (IConfig.mWebViewZoomSize == -1) {
            IConfig.mWebViewZoomSize = ConfigSp.getInstance().getWebFontSize();
        }
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        // initViews must follow setContentView because it looks up views from this layout.
        setContentView(R.layout.activity_treasury_web);
        initViews();

        setState(1, false, true, BTUrl.isSupportPullRefresh(mPullRefresh));
        setEmptyVisible(false, false);
        dnInfo =  getIntent().getStringExtra("dnInfo");
        // Type codes map to requests as follows: 1008 is a news item, 2 a recipe, 8 a food, 17 a
        // material by mid and 16 a nutrition plan by pid. Any other code, including 0, sends
        // nothing and pendingRequestId stays -1.
        if (mBaseType == 1008) {
            pendingRequestId = LitNewsMgr.getInstance().requestNewById(mItemId, mSecret, source, dnInfo);
        } else if (mBaseType == 2) {
            pendingRequestId = TreasuryMgr.getInstance().requestRecipeById(mItemId, mSecret, source);
        } else if (mBaseType == 8) {
            pendingRequestId = TreasuryMgr.getInstance().requestFoodById(mItemId, mSecret, source);
        } else if (mBaseType == 17) {
            pendingRequestId = TreasuryMgr.getInstance().requestMaterialByMid(mItemId, mSecret, source);
        } else if (mBaseType == 16) {
            pendingRequestId = TreasuryMgr.getInstance().requestNutritionPlanByPid(mItemId, mSecret, source);
        }

        // Type 1008 is counted as content type 0, the same as articles. Types 16 and 17 get no
        // read-count update.
        if (mBaseType == 2) {
            mgr.updateReadNum(mItemId, 2);
        } else if (mBaseType == 0) {
            mgr.updateReadNum(mItemId, 0);
        } else if (mBaseType == 1008) {
            mgr.updateReadNum(mItemId, 0);
        } else if (mBaseType == 8) {
            mgr.updateReadNum(mItemId, 8);
        }
        // The overlay stays up until a receiver either loads the URL and schedules
        // hideLoadingTask, or reports a failure and hides it at once.
        setLoadingVisible(true);
        pageExtInfo.put("pageitemId", String.valueOf(mItemId));
    }

    @Override
    public void onDestroy() {
        // Removes any pending hide task before the activity is torn down, so it does not run
        // against destroyed views.
        cancelHideLoading();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web helper sees every result, including non-OK ones, before the result-code check
        // below.
        if (mWebViewHelper != null) {
            mWebViewHelper.onActivityResult(requestCode, resultCode, data);
        }
        // -1 is Activity.RESULT_OK. Any other result code ends handling here.
        if (-1 != resultCode) {
            return;
        }
        switch (requestCode) {
            case ParentExInfo.REQUEST_CODE_TO_TREASURY_COMMENT_LIST:
                if (data != null) {
                    // A missing extra yields 0, which is accepted and clears the count. Only
                    // negative values are ignored.
                    int commentNum = data.getIntExtra("treasury_item_comment_num", 0);
                    if (commentNum >= 0) {
                        mCommentNum = commentNum;
                        updateCommentCount(mCommentNum);
                    }
                }
                break;
            case ParentExInfo.REQUEST_CODE_TO_TREASURY_ADD_COMMENT:
                // Counts one new comment on top of the current number.
                mCommentNum += 1;
                updateCommentCount(mCommentNum);
                break;
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED:
                // Stays -1 when there is no data. Only fix action 1 reopens the add-comment
                // screen.
                int fixAction = -1;
                if (data != null) {
                    fixAction = data.getIntExtra("from_community_fix_action", fixAction);
                }
                if (fixAction == 1) {
                    openAddComment();
                }
                break;
        }
    }

    /**
     * Waits 800 ms after loadUrl before hiding the overlay, posted on loadingView so
     * cancelHideLoading can remove it.
     */
    private void scheduleHideLoading() {
        if (loadingView != null) {
            loadingView.postDelayed(hideLoadingTask, 800);
        }
    }

    private void cancelHideLoading() {
        if (loadingView != null) {
            loadingView.removeCallbacks(hideLoadingTask);
        }
    }

    /**
     * Types 0 and 1008 both share the article. Type 17 and any unlisted type return null, because
     * no material is kept.
     */
    private BaseObject getShareObject() {
        if (mBaseType == 0) {
            return article;
        } else if (mBaseType == 2) {
            return recipe;
        } else if (mBaseType == 1008) {
            return article;
        } else if (mBaseType == 8) {
            return food;
        } else if (mBaseType == 16) {
            return nutrientPlan;
        }
        return null;
    }

    /**
     * Creates the web view in code, wraps it with the helper and file chooser, and adds it into
     * web_layout. The loading view starts hidden until onCreate shows it.
     */
    private void initViews() {
        rootView = findViewById(R.id.root);
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setOnLeftItemClickListener(this::onLeftItemClicked);
        mBaseTitleBar.setOnDoubleClickTitleListener(this::onTitleCloseClick);
        mUpdateBar = findViewById(R.id.update_bar);
        if (mUpdateBar != null) {
            mUpdateBar.setRefreshListener(this);
        }
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        favoritePromptView = findViewById(R.id.favorite_prompt);
        favoriteStateText = favoritePromptView.findViewById(R.id.tv_favorite_state);
        mWebViewProgressBar = findViewById(R.id.webview_progress);

        actionBarStub = findViewById(R.id.action_bar_view_stub);

        spaceView = findViewById(R.id.space);
        popupBackground = findViewById(R.id.bg_popup);

        mWebLayout = findViewById(R.id.web_layout);
        mWebView = new BTWebView(this);
        mWebViewHelper = new WebViewHelper(this, mWebView, mWebViewProgressBar);
        // The call is wrapped in a try block so an exception from setTextZoom does not stop view
        // setup. Font size is applied later through applyFontZoom.
        try {
            mWebView.setTextZoom(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A title set by the H5 page replaces the title bar text. The visibility and status-bar
        // colour callbacks are ignored.
        mWebView.setOnH5TitleListener(new OnH5SetTitleListener() {
            @Override
            public void onSetTitle(String title) {
                if (mBaseTitleBar != null) {
                    mBaseTitleBar.setTitleText(title);
                }
            }

            @Override
            public void onTitleBarVisibleChange(boolean visible) {
            }

            @Override
            public void onTitleStatusBarColor(String color) {
            }
        });
        mBTWebFileChooser = new BTWebFileChooser(this, mWebView);
        mWebLayout.addView(mWebView);
        initWebView();
    }

    private void onLeftItemClicked(View v) {
        back();
    }

    private void onTitleCloseClick(View v) {
        // A double tap on the title scrolls the page back to the top.
        if (mWebView != null)
            mWebView.scrollToTop();
    }

    /**
     * Runs from the apply methods under firstLoad, after mIsLitNews and isNotNewsItem are known,
     * because the layout depends on them. It returns early only if the stub view was not found.
     */
    private void initBottomBar() {
        if (actionBarStub == null) {
            return;
        }
        // Makes the spacer view visible before the bottom bar is inflated.
        spaceView.setVisibility(View.VISIBLE);
        if (mIsLitNews || isNotNewsItem) {
            actionBarStub.setLayoutResource(R.layout.layout_litnews_bottom_bar);
        } else {
            actionBarStub.setLayoutResource(R.layout.layout_treasury_bottom_bar);
        }
        bottomBar = actionBarStub.inflate();
        bindBottomBarActions();
    }

    /**
     * The "more" button is added only when needFontChange() is true, and its click opens the share
     * bar with the font option. The stored zoom size is applied in either case.
     */
    private void setupTitleBarMenu() {
        if (needFontChange()) {
            mBaseTitleBar.removeRight();
            mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b)
                    .setOnClickListener(this::onTitleBackClick);
        }
        applyFontZoom(IConfig.mWebViewZoomSize);
    }

    private void onTitleBackClick(View v) {
        showShareBar(getShareObject(), needFontChange());
    }

    /**
     * Wires share, favorite and comment controls in the freshly inflated bar. The share button
     * opens the share bar without the font option.
     */
    private void bindBottomBarActions() {
        bottomBar.findViewById(R.id.tool_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareBar(getShareObject(), false);
            }
        });

        favFlagImage = bottomBar.findViewById(R.id.iv_fav_flag);
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        };

        // In the litnews layout only the flag image takes the tap. Otherwise the tool_fav view is
        // looked up through the activity rather than through bottomBar.
        if (mIsLitNews || isNotNewsItem) {
            favFlagImage.setOnClickListener(toggleListener);
        } else {
            findViewById(R.id.tool_fav).setOnClickListener(toggleListener);
        }
        // The apply methods call refreshFavoriteIcon and updateCommentCount before the bar exists,
        // when favFlagImage and commentCountText are still null. These calls repeat that work now
        // that the views are found.
        refreshFavoriteIcon();

        View commentEntry = bottomBar.findViewById(R.id.view_comment);
        commentCountText = (TextView) bottomBar.findViewById(R.id.tv_tool_comment);
        updateCommentCount(mCommentNum);
        commentEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentEntry();
            }
        });

        // The add-comment button exists only in the litnews layout, so it is null-checked.
        if (mIsLitNews || isNotNewsItem) {
            View addCommentBt = bottomBar.findViewById(R.id.tv_litnews_detail_add_comment);
            if (addCommentBt != null) {
                addCommentBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddComment();
                    }
                });
            }
        }
    }

    /**
     * With zero comments the composer opens directly. Otherwise the comment list opens.
     */
    private void openCommentEntry() {
        if (mCommentNum == 0) {
            openAddComment();
        } else {
            openCommentList();
        }
    }

    @Override
    protected void onScrollEnd(int left, int top, int oldLeft, int oldTop) {
        super.onScrollEnd(left, top, oldLeft, oldTop);
        // Logs "Reach_Bottom" each time the base class reports a finished scroll.
        AliAnalytics.logParentingV3(getPageNameWithId(), "Reach_Bottom", mLogTrack, null);
    }

    /**
     * Type 1008 is sent as content type 0. The screen is started without a result request, so the
     * count here changes through the /library/comment/add receiver.
     */
    private void openAddComment() {
        Intent intent = new Intent(TreasuryWebActivity.this, TreasuryAddCommentActivity.class);
        if (mBaseType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", mBaseType);
        }
        intent.putExtra("community_from_comment", true);
        intent.putExtra("treasury_item_id", mItemId);
        startActivity(intent);
    }

    /**
     * Started for a result so that onActivityResult can take the count returned by the list.
     */
    private void openCommentList() {
        Intent intent = new Intent(this, TreasuryCommentListActivity.class);
        if (mBaseType == 1008) {
            intent.putExtra("treasury_content_type", 0);
            intent.putExtra("from_news", mIsLitNews);
        } else {
            intent.putExtra("treasury_content_type", mBaseType);
        }
        intent.putExtra("treasury_item_id", mItemId);
        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_TREASURY_COMMENT_LIST);
    }

    /**
     * Updates the UI before the server replies: mIsFavorite and the icon flip at once, and the
     * prompt shows a pending text. The like or unlike receiver then confirms the change or reverts
     * it. Taps are ignored while a request id is stored. Type 1008 goes through LitNewsMgr without
     * a type code.
     */
    private void toggleFavorite() {
        if (favoriteRequestId == 0) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            LitNewsMgr nMgr = LitNewsMgr.getInstance();
            showFavoritePrompt(true);
            if (mIsFavorite) {
                // The extra value "0" logs a cancel, and "1" in the other branch logs an add.
                AliAnalytics.logParentingV3(getPageNameWithId(), "Collect", mLogTrack, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                if (favoriteStateText != null) {
                    favoriteStateText.setText(R.string.str_article_favroite_cancelling);
                }
                if (mBaseType == 1008) {
                    favoriteRequestId = nMgr.requestRemoveFavorite(mItemId);
                } else {
                    favoriteRequestId = mgr.requestRemoveFavorite(mItemId, mBaseType);
                }
                mIsFavorite = false;
            } else {
                AliAnalytics.logParentingV3(getPageNameWithId(), "Collect", mLogTrack, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                if (favoriteStateText != null) {
                    favoriteStateText.setText(R.string.str_article_favroiting);
                }
                if (mBaseType == 1008) {
                    favoriteRequestId = nMgr.requestAddFavorite(mItemId);
                } else {
                    favoriteRequestId = mgr.requestAddFavorite(mItemId, mBaseType);
                }
                mIsFavorite = true;
            }
            refreshFavoriteIcon();
        }
    }

    /**
     * The parameter shadows the field of the same name. For example, 1500 shows "1500" in the
     * treasury layout and the 999-plus string in the litnews layout. A count of 0 or less shows
     * the "comment" label in the treasury layout, or hides the text in litnews while keeping its
     * space.
     */
    private void updateCommentCount(int mCommentNum) {
        if (commentCountText != null) {
            if (mCommentNum > 0) {
                commentCountText.setVisibility(View.VISIBLE);
                if (mCommentNum > 999) {
                    if (!mIsLitNews && !isNotNewsItem) {
                        commentCountText.setText(String.valueOf(mCommentNum));
                    } else {
                        commentCountText.setText(R.string.nine_hundred_ninety_nine_plus);
                    }
                } else {
                    commentCountText.setText(String.valueOf(mCommentNum));
                }
            } else {
                if (!mIsLitNews && !isNotNewsItem) {
                    commentCountText.setText(R.string.comment);
                } else {
                    commentCountText.setVisibility(View.INVISIBLE);
                    commentCountText.setText("0");
                }
            }
        }
    }

    /**
     * The two drawable pairs match the two bottom-bar layouts chosen by the same flags in
     * initBottomBar.
     */
    private void refreshFavoriteIcon() {
        if (favFlagImage != null) {
            if (mIsLitNews || isNotNewsItem) {
                if (mIsFavorite) {
                    favFlagImage.setImageResource(R.drawable.ic_litnews_tool_faved);
                } else {
                    favFlagImage.setImageResource(R.drawable.ic_litnews_tool_fav);
                }
            } else {
                if (mIsFavorite) {
                    favFlagImage.setImageResource(R.drawable.ic_article_tool_faved);
                } else {
                    favFlagImage.setImageResource(R.drawable.ic_article_tool_fav);
                }
            }
        }
    }

    /**
     * The fade runs only when the visibility actually changes, so repeated calls do not restart
     * the animation. Hiding uses INVISIBLE.
     */
    private void showFavoritePrompt(boolean showPrompt) {
        if (favoritePromptView != null) {
            if (showPrompt) {
                if (favoritePromptView.getVisibility() == View.INVISIBLE
                        || favoritePromptView.getVisibility() == View.GONE) {
                    favoritePromptView.setVisibility(View.VISIBLE);
                    favoritePromptView.startAnimation(
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (favoritePromptView.getVisibility() == View.VISIBLE) {
                    favoritePromptView.setVisibility(View.INVISIBLE);
                    favoritePromptView.startAnimation(
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Retry does nothing without a network. It re-sends the request for types 1008, 2 and 8 and
     * stores the new id so the receiver accepts its reply. The empty view is hidden whatever the
     * type.
     */
    @Override
    protected void setEmptyVisible(boolean visible, boolean hasNetwork) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, hasNetwork,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                            return;
                        }
                        if (mBaseType == 1008) {
                            pendingRequestId = LitNewsMgr.getInstance()
                                    .requestNewById(mItemId, mSecret, source, dnInfo);
                        } else if (mBaseType == 2) {
                            pendingRequestId = TreasuryMgr.getInstance()
                                    .requestRecipeById(mItemId, mSecret, source);
                        } else if (mBaseType == 8) {
                            pendingRequestId = TreasuryMgr.getInstance()
                                    .requestFoodById(mItemId, mSecret, source);
                        }
                        setEmptyVisible(false, false);
                    }
                });
    }

    /**
     * Switches only between VISIBLE and GONE, and skips setVisibility when the view is already in
     * the target state.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Reloads only after the page has finished loading. The flag is cleared first, so repeated
        // pulls during a load do not start more reloads.
        if (mPageFinished) {
            mPageFinished = false;
            if (mWebView != null) mWebView.reload();
        }
    }

    /**
     * Each item receiver follows the same flow: drop messages with no data or a stale id, apply
     * the item, add the track id to the URL, then either load it or show the empty view when
     * offline. Any failure hides the overlay and shows the empty view.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/article/get/by/id",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data == null) return;
                        int requestId = data.getInt("requestId", -1);
                        if (requestId != pendingRequestId) return;
                        setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                        if (BaseActivity.isMessageOK(msg)) {
                            LibArticleRes res = (LibArticleRes) msg.obj;
                            if (res != null) {
                                applyArticle(res.getData());
                                // The track id is added after applyArticle has replaced mUrl with
                                // the item's own URL.
                                mUrl = ModuleUtils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                                if (parentBabyId > 0) {
                                    mUrl = mUrl + "&parentBabyId=" + parentBabyId;
                                }
                                if (DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                    loadUrl();
                                    scheduleHideLoading();
                                } else {
                                    setLoadingVisible(false);
                                    setEmptyVisible(true, true);
                                }
                            }
                        } else {
                            setLoadingVisible(false);
                            setEmptyVisible(true, true);
                        }
                    }
                });

        registerMessageReceiver("/lib/recommend/recipe/plan/get/by/id",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data == null) {
                            return;
                        }
                        int requestId = data.getInt("requestId", -1);
                        if (requestId != pendingRequestId) {
                            return;
                        }
                        // Plan and material replies pass false for pull-to-refresh instead of
                        // asking BTUrl.
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(msg)) {
                            LibRecipeNutrientPlanRes res = (LibRecipeNutrientPlanRes) msg.obj;
                            if (res != null) {
                                applyNutrientPlan(res.getPlan());
                                mUrl = ModuleUtils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                                if (DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                    loadUrl();
                                    scheduleHideLoading();
                                } else {
                                    setLoadingVisible(false);
                                    setEmptyVisible(true, true);
                                }
                            }
                        } else {
                            setLoadingVisible(false);
                            setEmptyVisible(true, true);
                        }
                    }
                });

        registerMessageReceiver("/lib/recommend/recipe/material/get/by/id",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data == null) {
                            return;
                        }
                        int requestId = data.getInt("requestId", -1);
                        if (requestId != pendingRequestId) {
                            return;
                        }
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(msg)) {
                            LibRecipeMaterialRes res = (LibRecipeMaterialRes) msg.obj;
                            // Material replies also require a non-null material before anything is
                            // applied.
                            if (res != null && res.getMaterial() != null) {
                                applyRecipeMaterial(res.getMaterial());
                                mUrl = ModuleUtils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                                if (DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                    loadUrl();
                                    scheduleHideLoading();
                                } else {
                                    setLoadingVisible(false);
                                    setEmptyVisible(true, true);
                                }
                            }
                        } else {
                            setLoadingVisible(false);
                            setEmptyVisible(true, true);
                        }
                    }
                });

        registerMessageReceiver("/lib/recipe/get/by/id",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data == null) return;
                        int requestId = data.getInt("requestId", -1);
                        if (requestId != pendingRequestId) return;
                        setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                        if (BaseActivity.isMessageOK(msg)) {
                            LibRecipeRes res = (LibRecipeRes) msg.obj;
                            if (res != null) {
                                applyRecipe(res.getData());
                                mUrl = ModuleUtils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                                if (DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                    loadUrl();
                                    scheduleHideLoading();
                                } else {
                                    setLoadingVisible(false);
                                    setEmptyVisible(true, true);
                                }
                            }
                        } else {
                            setLoadingVisible(false);
                            setEmptyVisible(true, true);
                        }
                    }
                });
        registerMessageReceiver("/lib/food/get/by/id",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data == null) return;
                        int requestId = data.getInt("requestId", -1);
                        if (requestId != pendingRequestId) return;
                        setState(0, false, false, BTUrl.isSupportPullRefresh(mPullRefresh));
                        if (BaseActivity.isMessageOK(msg)) {
                            LibFoodRes res = (LibFoodRes) msg.obj;
                            if (res != null) {
                                applyFood(res.getFood());
                                mUrl = ModuleUtils.addTrackIdToURL(TreasuryWebActivity.this, mUrl);
                                if (DWNetWorkUtils.networkIsAvailable(TreasuryWebActivity.this)) {
                                    loadUrl();
                                    scheduleHideLoading();
                                } else {
                                    setLoadingVisible(false);
                                    setEmptyVisible(true, true);
                                }
                            }
                        } else {
                            setLoadingVisible(false);
                            setEmptyVisible(true, true);
                        }
                    }
                });
        registerMessageReceiver("/lib/item/like",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The default of 0 never matches, because 0 means no favorite request is
                        // pending.
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (favoriteRequestId == 0 || favoriteRequestId != requestId) {
                            return;
                        }
                        // The id is cleared before the result is handled, so the next tap can
                        // start a new request.
                        favoriteRequestId = 0;
                        // 12001: the item is already a favorite, treated as success
                        if (BaseActivity.isMessageOK(msg) || msg.arg1 == 12001) {
                            favoriteStateText.setText(R.string.str_article_favorite_succeed);
                            mIsFavorite = true;
                        } else {
                            // On failure the state set by toggleFavorite is reverted to
                            // not-favorite and an error is shown.
                            mIsFavorite = false;
                            ConfigCommonUtils.showError(TreasuryWebActivity.this, msg.arg1);
                        }
                        refreshFavoriteIcon();
                        // The prompt is hidden 1000 ms later through the base message helper.
                        sendMessageOnBase(this::hideFavoritePrompt, 1000);
                    }

                    private void hideFavoritePrompt() {
                        showFavoritePrompt(false);
                    }
                });

        registerMessageReceiver("/lib/item/unlike",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (favoriteRequestId == 0 || favoriteRequestId != requestId) {
                            return;
                        }
                        favoriteRequestId = 0;
                        // Unlike has no extra accepted code. A failure restores the favorite
                        // state.
                        if (BaseActivity.isMessageOK(msg)) {
                            favoriteStateText.setText(R.string.str_article_favroite_canceled);
                            mIsFavorite = false;
                        } else {
                            mIsFavorite = true;
                            ConfigCommonUtils.showError(TreasuryWebActivity.this, msg.arg1);
                        }
                        refreshFavoriteIcon();
                        sendMessageOnBase(this::hideFavoritePrompt, 1000);
                    }

                    private void hideFavoritePrompt() {
                        showFavoritePrompt(false);
                    }
                });

        // Counts only comments whose item id equals this page's item, compared through intValue().
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        LibraryComment comment = res.getLibraryComment();
                        if (comment != null && comment.getItemId() != null
                                && comment.getItemId().intValue() == mItemId) {
                            mCommentNum++;
                            updateCommentCount(mCommentNum);
                        }
                    }
                }
            }
        });

        // Decrements the count for deletions on this item. If the count drops to 0 or below,
        // updateCommentCount shows the empty-state label or hides the text.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        LibraryComment comment = res.getLibraryComment();
                        if (comment != null && comment.getItemId() != null
                                && comment.getItemId().intValue() == mItemId) {
                            mCommentNum--;
                            updateCommentCount(mCommentNum);
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the article into shared state, favoring showTitle, then mTitle, for the title bar. It
     * derives the favorite state from the liked flag. A null article only hides the bottom bar,
     * which exists only after a previous successful apply.
     */
    private void applyArticle(LibArticle artcle) {
        if (artcle != null) {
            this.article = artcle;
            mUrl = artcle.getUrl();
            mDes = artcle.getDes();
            mImageUrl = artcle.getPicture();
            mShareUrl = artcle.getShareUrl();
            mInnerUrl = artcle.getInnerUrl();
            mLogTrack = artcle.getLogTrackInfo();
            mRealTitle = artcle.getTitle();
            String title = artcle.getShowTitle();
            if (artcle.getLiked() != null) {
                mIsLiked = artcle.getLiked();
            }
            if (artcle.getCommentNum() != null) {
                mCommentNum = artcle.getCommentNum();
            }
            // mIsLitNews is set before the first initBottomBar, so the layout choice follows the
            // article's news flag.
            mIsLitNews = artcle.getNews();
            isNotNewsItem = !mIsLitNews;
            // mOriCommentNum keeps the count as loaded from the server, while mCommentNum changes
            // afterwards.
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            refreshFavoriteIcon();
            getShareUrl();
            getImageFile(-1);
            if (firstLoad) {
                setupTitleBarMenu();
                initBottomBar();
                firstLoad = false;
            }
            if (mBaseTitleBar != null) {
                if (!TextUtils.isEmpty(title)) {
                    mBaseTitleBar.setTitleText(title);
                } else if (!TextUtils.isEmpty(mTitle)) {
                    mBaseTitleBar.setTitleText(mTitle);
                }
            }
            adTrackApis = artcle.getTrackApiList();
            AliAnalytics.instance.monitorParentView(rootView, getPageNameWithId(), mLogTrack,adTrackApis);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the description is empty, it falls back to the real title plus a suffix string. An empty
     * inner URL is generated from the item id and secret.
     */
    private void applyFood(LibFood food) {
        if (food != null) {
            this.food = food;
            mUrl = food.getUrl();
            mDes = food.getDes();
            if (!TextUtils.isEmpty(food.getShowTitle())) {
                mTitle = food.getShowTitle();
            }
            mRealTitle = food.getTitle();
            if (TextUtils.isEmpty(mDes)) {
                mDes = mRealTitle + getResources().getString(R.string.str_treausry_eat);
            }
            mImageUrl = food.getPicture();
            mShareUrl = food.getShareUrl();
            mInnerUrl = food.getInnerUrl();
            mLogTrack = food.getLogTrackInfo();
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateRecpieQbb6Url(mItemId, mSecret);
            }
            if (food.getLiked() != null) {
                mIsLiked = food.getLiked();
            }
            if (food.getCommentNum() != null) {
                mCommentNum = food.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            refreshFavoriteIcon();
            getShareUrl();
            getImageFile(-1);
            if (firstLoad) {
                // For foods the title bar is set only on the first load, unlike recipes and plans,
                // which set it on every apply.
                if (mTitle != null && !TextUtils.isEmpty(mTitle)) {
                    mBaseTitleBar.setTitleText(mTitle);
                }
                setupTitleBarMenu();
                initBottomBar();
                firstLoad = false;
            }
            AliAnalytics.instance.monitorParentView(rootView, getPageNameWithId(), mLogTrack,adTrackApis);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Plans take the share description and read the favorite flag from getLike rather than
     * getLiked.
     */
    private void applyNutrientPlan(LibRecipeNutrientPlan nutrientPlan) {
        if (nutrientPlan != null) {
            this.nutrientPlan = nutrientPlan;
            mUrl = nutrientPlan.getUrl();
            mDes = nutrientPlan.getShareDes();
            if (!TextUtils.isEmpty(nutrientPlan.getShowTitle())) {
                mTitle = nutrientPlan.getShowTitle();
            }
            if (mBaseTitleBar != null && !TextUtils.isEmpty(mTitle)) {
                mBaseTitleBar.setTitleText(mTitle);
            }
            mRealTitle = nutrientPlan.getTitle();
            mShareUrl = nutrientPlan.getShareUrl();
            mInnerUrl = nutrientPlan.getInnerUrl();
            mImageUrl = nutrientPlan.getPicture();
            mLogTrack = nutrientPlan.getLogTrackInfo();
            if (nutrientPlan.getLike() != null) {
                mIsLiked = nutrientPlan.getLike();
            }
            if (nutrientPlan.getCommentNum() != null) {
                mCommentNum = nutrientPlan.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            refreshFavoriteIcon();
            getShareUrl();
            getImageFile(-1);
            if (firstLoad) {
                setupTitleBarMenu();
                initBottomBar();
                firstLoad = false;
            }
            AliAnalytics.instance.monitorParentView(rootView, getPageNameWithId(), mLogTrack,adTrackApis);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Materials update only the URL, log track and title. On the first load they apply the font
     * zoom without adding a title menu or bottom bar, so no share, favorite or comment controls
     * appear.
     */
    private void applyRecipeMaterial(LibRecipeMaterial material) {
        if (material != null) {
            mUrl =  material.getUrl();
            mLogTrack = material.getLogTrackInfo();
            if (!TextUtils.isEmpty(material.getShowTitle())) {
                mTitle = material.getShowTitle();
            }
            if (mBaseTitleBar != null && !TextUtils.isEmpty(mTitle)) {
                mBaseTitleBar.setTitleText(mTitle);
            }
            if (firstLoad) {
                applyFontZoom(IConfig.mWebViewZoomSize);
                firstLoad = false;
            }
            AliAnalytics.instance.monitorParentView(rootView, getPageNameWithId(), mLogTrack,adTrackApis);
        }
    }

    /**
     * Follows the same flow as applyFood, including the generated inner URL when the item has
     * none.
     */
    private void applyRecipe(LibRecipe recipe) {
        if (recipe != null) {
            this.recipe = recipe;
            mUrl = recipe.getUrl();
            mDes = recipe.getDes();
            if (!TextUtils.isEmpty(recipe.getShowTitle())) {
                mTitle = recipe.getShowTitle();
            }
            if (mBaseTitleBar != null && !TextUtils.isEmpty(mTitle)) {
                mBaseTitleBar.setTitleText(mTitle);
            }
            mRealTitle = recipe.getTitle();
            mShareUrl = recipe.getShareUrl();
            mInnerUrl = recipe.getInnerUrl();
            mImageUrl = recipe.getPicture();
            mLogTrack = recipe.getLogTrackInfo();
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateRecpieQbb6Url(mItemId, mSecret);
            }
            if (recipe.getLiked() != null) {
                mIsLiked = recipe.getLiked();
            }
            if (recipe.getCommentNum() != null) {
                mCommentNum = recipe.getCommentNum();
            }
            mOriCommentNum = mCommentNum;
            mIsFavorite = mIsLiked;
            updateCommentCount(mCommentNum);
            refreshFavoriteIcon();
            getShareUrl();
            getImageFile(-1);
            if (firstLoad) {
                setupTitleBarMenu();
                initBottomBar();
                firstLoad = false;
            }
            AliAnalytics.instance.monitorParentView(rootView, getPageNameWithId(), mLogTrack,adTrackApis);
        } else {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted on loadingView by scheduleHideLoading and removed in onDestroy.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            setLoadingVisible(false);
        }
    };

    @Override
    public String getPageName() {
        // Type 0 and any unlisted type fall back to "News_Item_Detail".
        if (mBaseType == 1008) {
            return "News_Item_Detail";
        } else if (mBaseType == 2) {
            return "Lib_Recipe_Detail";
        } else if (mBaseType == 8) {
            return "Lib_Food_Detail";
        } else if (mBaseType == 17) {
            return "Lib_Recipe_Material_Detail";
        } else if (mBaseType == 16) {
            return "Lib_Recipe_Plan_Detail";
        } else {
            return "News_Item_Detail";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Tells the web view the activity state changed, both on resume and on stop.
            mWebView.notifyWebViewState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.notifyWebViewState();
        }
    }

    @Override
    public void onPause() {
        // Captures the time spent on the page before super.onPause. For example, a start at 10000
        // ms and a pause at 25000 ms logs "15000" with the current URL.
        mLogExt = AliAnalytics.getH5LogExtInfo(String.valueOf(SystemClock.elapsedRealtime() - mPageStartTime),mUrl);
        super.onPause();
    }

    private void applyFontZoom(int size) {
        // The helper is null only before initViews has run, so the zoom is skipped then.
        if (mWebViewHelper == null) {
            return;
        }
        mWebViewHelper.setWebViewFontChanged(size);
    }
}
