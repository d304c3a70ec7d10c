/*
 * Shows one tab of the treasury content screen as a single ListView whose rows come from a flat
 * list of typed items (the inherited mItems), drawn by the inner ContentAdapter. onCreate picks
 * one of three modes from the content type, cid and init flag: a parenting article feed, a home
 * page of categories or audio sections, or a paged audio album list. Each mode fills mItems from
 * the TreasuryMgr cache, sends a request, and registers a receiver that matches replies by request
 * id and then rebuilds or appends rows. setState, the load-more footer and pull-to-refresh
 * coordinate paging, and player callbacks keep the play state of album cards current.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdBannerMgr;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.ad.view.CloseableBannerView;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.base_library.view.ExtendedViewImpl;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.common.adapter.holder.ParentingDailyNewsHolder;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;
import com.dw.btime.common.item.ParentingAlbumBaseItem;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.common.view.BannerLogManager;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicDataHelper;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audio.AudioRecommendItem;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibAudioHomeItems;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewParentAlbumHolder;
import com.dw.btime.parent.adapter.holder.ParentingTitleHolder;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.item.ParentingTitleItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.PregBBMusicItemFactory;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryTagListActivity;
import com.dw.btime.treasury.item.MultiAdBannerItem;
import com.dw.btime.treasury.item.TreasuryAlbumAdItem;
import com.dw.btime.treasury.item.TreasuryAlbumDoubleItem;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.btime.treasury.item.TreasuryNavItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list tab that inherits its list widgets and state (mItems, mListView, mUpdateBar, mProgress,
 * mEmpty, mState, mIsGetMore) from BTListBaseView. It listens to the shared music player so
 * playing album cards stay marked, and it receives album-cell clicks from TreasuryAlbumItemView.
 * The owner must call onCreate after construction, because the constructor only wires views and
 * nothing is loaded until then.
 */
public class TreasuryContentListView extends BTListBaseView implements ExtendedViewImpl,
        OnBBMusicPlayStateListener,
        TreasuryAlbumItemView.OnItemClickListener {
    // list states
    private static final int STATE_IDLE = 0;
    /**
     * Values stored in the inherited mState. loadMore and onDoRefresh only start from STATE_IDLE,
     * so a refresh or page fetch already in flight blocks a second one.
     */
    private static final int STATE_GET_PRG = 1;
    private static final int STATE_REFRESH = 2;
    private static final int STATE_GETTING_MORE = 3;

    // content types
    private static final int CONTENT_TYPE_ARTICLE = 0;
    /**
     * Content type codes compared against contentType. They also choose the analytics page-name
     * prefix in getPageNameWithId. CONTENT_TYPE_VOICE_AUDIO is only used as the target type when a
     * music section title is tapped.
     */
    private static final int CONTENT_TYPE_RECIPE = 2;
    private static final int CONTENT_TYPE_AUDIO = 5;
    private static final int CONTENT_TYPE_VOICE_AUDIO = 13;

    // list item types
    private static final int ITEM_TYPE_AD = 0;
    private static final int ITEM_TYPE_SECTION_TITLE = 1;
    private static final int ITEM_TYPE_TAG = 2;
    private static final int ITEM_TYPE_RECIPE = 3;
    private static final int ITEM_TYPE_SUB_MORE = 4;
    private static final int ITEM_TYPE_DIVIDER_1DP = 5;
    private static final int ITEM_TYPE_DOUBLE_ALBUM = 6;
    private static final int ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_10DP = 7;
    private static final int ITEM_TYPE_ALBUM_TOP_DIVIDER = 8;
    private static final int ITEM_TYPE_MORE = 9;
    private static final int ITEM_TYPE_MULTI_AD = 10;
    private static final int ITEM_TYPE_ALBUM_TITLE = 11;
    private static final int ITEM_TYPE_MVP_NAVS = 12;
    private static final int ITEM_TYPE_PARENTING_ALBUM = 13;
    private static final int ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_3DP = 14;
    private static final int ITEM_TYPE_AD_INSERT = 15;
    private static final int ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO = 16;
    private static final int ITEM_TYPE_SECTION_TITLE_NEW = 17;
    private static final int ITEM_TYPE_DIVIDER_ARTICLE_DIVIDER = 18;
    private static final int ITEM_TYPE_DIVIDER_TAG_BOTTOM_LINE = 19;
    private static final int ITEM_TYPE_PARENTING_NEW_MORE_TITLE = 20;
    /**
     * Returned by getViewTypeCount. ListView needs every getItemViewType result to fall in 0 to
     * count-1, and item types here run from 0 to 20, so this must be 21. A new item type needs
     * this raised and a branch in createItemView.
     */
    private static final int ITEM_TYPE_COUNT = 21;

    /**
     * Posted to the owner's handler, with cid in arg1, after each full rebuild and after some
     * failed refreshes. This view only posts it and never handles it.
     */
    private static final int MSG_REQUEST_LIST = 256;

    private OnBannerClickListener bannerClickListener;

    /**
     * Created lazily the first time rows are set, then reused with notifyDataSetChanged. It is set
     * to null in onDestroy, after which click handlers and play-state refreshes skip their adapter
     * calls.
     */
    private ContentAdapter adapter;
    /**
     * Column width passed to every album row's setInfo, given by onCreate.
     */
    private int itemWidth;

    /**
     * Owner's handler from onCreate; it only receives MSG_REQUEST_LIST from this view.
     */
    private Handler handler;
    /**
     * Category id of this tab, used for cache lookups, requests, the MSG_REQUEST_LIST arg1 and the
     * page name.
     */
    private int cid;
    private OnSubCategoryClickListener subCategoryClickListener;
    private OnAlbumAdClickListener albumAdClickListener;
    private OnContentItemClickListener contentItemClickListener;
    /**
     * Holds the auto-scroll banner most recently bound by the adapter.
     */
    private AutoScrollAdBannerView multiBannerView;
    /**
     * Fed every touch by the list's touch listener. Only its onScroll is used, and only to report
     * slide direction to listScrollListener.
     */
    private GestureDetector gestureDetector;
    private OnTreasuryListScrollListener listScrollListener;
    private OnQbb6UrlItemClickListener qbb6UrlClickListener;
    /**
     * The pager's tag holds the Integer of the visible tab. isCurrentTab compares it with curTab
     * to gate ad logging and banner auto-scroll.
     */
    private ViewPager viewPager;
    private int curTab;

    private BaseActivity activity;

    /**
     * Stays -1 until onCreate, so getPageNameWithId returns null before then.
     */
    private int contentType = -1;
    /**
     * Copy of onCreate's isInit flag. When true, audio paging goes through requestWellChosenAlbums
     * with nextStart. When false, an audio tab is a plain album list that supports pull refresh.
     */
    private boolean isSubTab = false;
    /**
     * Insert ad banners fetched in addAudioHomeItems. addAdBannersAt places each after the album
     * row matching its 1-based position.
     */
    private List<AdBanner> banners;
    /**
     * Id of the pending album request, shared by both album receivers. Only a reply carrying this
     * id is handled, and a successful reply resets it to 0 so a repeat is ignored.
     */
    private int albumRequestId = 0;
    /**
     * Index in mItems of the top ad banner, or -1. Every reader also checks that the item there is
     * of type ITEM_TYPE_AD, because the banner may be absent, closed or removed.
     */
    private int bannerIndex = -1;
    /**
     * True only for the article content type with cid 1100000. It switches onCreate, setState,
     * refresh and paging over to the parenting article feed.
     */
    private boolean isParentingArticle = false;
    /**
     * Id of the pending article request; registerArticleListReceiver drops replies that carry any
     * other id.
     */
    private int articleRequestId = 0;
    private boolean needLogRefresh = true;
    /**
     * lastFirstVisible and lastTopOffset keep the list position from the previous onScroll call so
     * the next call can tell which way the list moved.
     */
    private int lastFirstVisible = 0;
    private int unusedCounter = 0;
    private int lastTopOffset = 0;
    /**
     * Set in onScroll. The gesture detector reads it to choose between onSlideDown and onSlideUp.
     */
    private boolean isScrollingDown = false;
    /**
     * Paging cursor for sub-tab album requests. It is taken from the audio home items or from each
     * recommend-list reply and sent by loadMore.
     */
    private int nextStart = 0;
    /**
     * Ad chosen in onCreate for the article feed, already filtered against the close list. It is
     * reused when a refresh reply rebuilds the list, so the banner stays on top.
     */
    private AdBanner topBanner;

    /**
     * List id given to onCreate, passed unchanged with every article request. When it is 0 or
     * less, onCreate also shows the cached daily news first.
     */
    private long articleListId;
    /**
     * articleListIdCursor, articleStartId and articleStartIndex are copied from the last article
     * reply and sent back by loadMore to fetch the next page.
     */
    private long articleListIdCursor;
    private long articleStartId;
    private int articleStartIndex;

    /**
     * Remembers which banner ids in the auto-scroll banner were already logged as seen. It is
     * cleared on resume, on detach, and when no multi-banner row is in view.
     */
    private BannerLogManager bannerLogManager;

    /**
     * Appended after "##" in every page name produced by getPageNameWithId.
     */
    private int pageSource;
    /**
     * picWidth and picHeight are the display size set on recipe thumbnails before loading them.
     */
    private int picWidth;
    private int picHeight;
    /**
     * thumbHeight and contentPaddingLeft are passed to each album row's setInfo alongside
     * itemWidth.
     */
    private int thumbHeight;
    private int contentPaddingLeft;

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPlay(BBMusicItem bbMusicItem) {
        // Play, stop and pause all change which audio a card should show as active, so each one
        // re-syncs the cards.
        refreshPlayingItems();
    }

    @Override
    public void onPosition(int pos) {

    }

    @Override
    public void onRemain(int current, long remain) {

    }

    @Override
    public void onStopped() {
        refreshPlayingItems();
    }

    @Override
    public void onPaused() {
        refreshPlayingItems();
    }

    /**
     * Only album cards whose albumId equals the player's current set id get the current music id;
     * other cards keep the id they had. The adapter is notified even when no card matched, so
     * visible rows redraw their play state.
     */
    private void refreshPlayingItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_PARENTING_ALBUM) {
                    ParentingAlbumBaseItem albumBaseItem = (ParentingAlbumBaseItem) item;
                    if (albumBaseItem.albumId == BBMusicHelper.getBBSetId()) {
                        long musicId = BBMusicHelper.getBBMusicId();
                        albumBaseItem.updatePlayAudio(musicId);
                    }
                }
            }
            ContentAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSeekToLast(int position) {

    }

    /**
     * Inflates the tab layout attached to this view and looks up the inherited progress, empty,
     * refresh bar and list widgets. This must run before onCreate, which uses mUpdateBar straight
     * away.
     */
    public TreasuryContentListView(Context context, int pageSource) {
        super(context);
        this.pageSource = pageSource;
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(
                R.layout.treasury_content_list, this, true);
        mUpdateBar = (RefreshableView) mainView.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = mainView.findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) mainView.findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // A view moved to the scrap heap is off screen. Stopping an auto-scroll banner there keeps
        // it from paging while it is hidden or before it is reused for another row.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof AutoScrollAdBannerView) {
                    ((AutoScrollAdBannerView) view).stopAutoScroll();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter == null || mListView == null) {
                    return;
                }
                // ListView positions count header views, but the adapter indexes mItems from 0, so
                // the header count is subtracted. For example, with one header a tap at position 3
                // maps to item 2. Out-of-range results are ignored.
                int headerCount = mListView.getHeaderViewsCount();
                int index = i - headerCount;
                if (index >= 0 && index < adapter.getCount()) {
                    BaseItem item = (BaseItem) adapter.getItem(index);
                    if (item == null) {
                        return;
                    }
                    // An article card tap logs a click, sends its monitor track list with flag 2
                    // and opens the card's url. Unless purpose is 1, it then reports a card status
                    // change carrying the card's dnId, this feed's articleListId and its planId.
                    if (item.itemType == ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO) {
                        ParentingDailyNewsListItem info = (ParentingDailyNewsListItem) item;
                        logParentingEvent("Click", info.logTrackInfoV2);
                        ConfigUtils.addMonitorLog(getContext(), info.adTrackApiListV2, 2);
                        if (qbb6UrlClickListener != null) {
                            qbb6UrlClickListener.onQbb6UrlClick(info.url);
                        }
                        if (info.purpose != 1) {
                            ParentAstMgr.getInstance().requestPTNewCardStatusChanged(1, info.dnId,
                                    articleListId, info.planId, 0);
                        }
                    } else if (item.itemType == ITEM_TYPE_PARENTING_ALBUM) {
                        // Album cards in the audio home section open their inner url. Play taps
                        // are handled separately through the holder's listener in bindAlbumCard.
                        NewParentSelectedAlbumCardItem albumCardItem = (NewParentSelectedAlbumCardItem) item;
                        if (qbb6UrlClickListener != null) {
                            qbb6UrlClickListener.onQbb6UrlClick(albumCardItem.innerUrl);
                        }
                    }
                }
            }
        });
        // Every touch is fed to the gesture detector first. Returning false leaves the event to
        // the ListView, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // Dimension lookups are done once here and not on each bind.
        picWidth = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width);
        picHeight = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_height);

        thumbHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_thumb_height);
        contentPaddingLeft = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_content_padding_left);

        bannerLogManager = new BannerLogManager();
    }

    /**
     * Reporting no horizontal scroll in either direction lets a parent ViewPager, which asks its
     * children before turning pages, take every horizontal swipe.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * Bridge for ExtendedViewImpl; it gives the same answer as canScrollHorizontally.
     */
    @Override
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    /**
     * Built only once. onScroll ignores its distance arguments and reports the direction last set
     * by the list's own onScroll. It returns false so it never consumes the gesture. onCreate
     * calls this last, and the parenting-article branch returns before reaching it.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (listScrollListener != null) {
                        if (isScrollingDown) {
                            listScrollListener.onSlideDown();
                        } else {
                            listScrollListener.onSlideUp();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Names ITEM_TYPE_MORE as this list's load-more footer type. onBTMore is the matching hook and
     * simply runs loadMore.
     */
    @Override
    public int getBTItemMoreType() {
        return ITEM_TYPE_MORE;
    }

    @Override
    public void onBTMore() {
        loadMore();
    }

    /**
     * Scrolls the list back to the first row through IdeaViewUtils.
     */
    public void moveToTop() {
        IdeaViewUtils.moveListViewToTop(mListView);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCurTab(int curTab) {
        this.curTab = curTab;
    }

    public int getCurTab() {
        return curTab;
    }

    /**
     * Returns false when no pager is set. Example: pager tag 2 and curTab 2 gives true; a missing
     * tag gives false.
     */
    private boolean isCurrentTab() {
        if (viewPager == null) {
            return false;
        }
        Integer integer = (Integer) viewPager.getTag();
        return integer != null && integer == curTab;
    }

    /**
     * Marks the top banner as on screen, but only while this tab is current and only if it is not
     * flagged yet. updateVisibleAdLog clears the flag again once the banner scrolls out of view.
     */
    public void addLogInCache() {
        if (mListView != null) {
            needLogRefresh = true;
        }
        if (bannerIndex >= 0 && mItems != null && !mItems.isEmpty()
                && bannerIndex < mItems.size()) {
            BaseItem item = mItems.get(bannerIndex);
            if (item != null && item.itemType == ITEM_TYPE_AD) {
                AdBannerItem adBannerItem = (AdBannerItem) item;
                if (isCurrentTab() && !adBannerItem.lastInScreen) {
                    adBannerItem.lastInScreen = true;
                }
            }
        }
    }

    /**
     * Applies a list state to the inherited widgets. STATE_GET_PRG shows the full-page progress
     * and hides the refresh bar. STATE_GETTING_MORE flags the footer as loading and disables pull
     * refresh during the page fetch. STATE_REFRESH hides progress and may start the refresh
     * animation. Any other value is treated as idle and restores the normal view.
     */
    public void setState(int state, boolean isInit, boolean withAnimation) {
        this.mState = state;
        if (state == STATE_GET_PRG) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
        } else if (state == STATE_GETTING_MORE) {
            setIsGetMore(true);
            mUpdateBar.setRefreshEnabled(false);
        } else if (state == STATE_REFRESH) {
            mProgress.setVisibility(View.GONE);
            // Reads as !isInit && ((!isSubTab && audio) || parenting article). onDoRefresh passes
            // isInit true, so a pull that already shows the indicator is not restarted.
            // withAnimation is passed inverted to startRefresh.
            if (!isInit && (!isSubTab && contentType == CONTENT_TYPE_AUDIO ||
                    isParentingArticle)) {
                mUpdateBar.startRefresh(!withAnimation);
            }
        } else {
            // Idle state: bring the refresh bar back, clear the footer loading flag and end any
            // refresh animation. A non-sub-tab audio list has pull refresh turned off here, and
            // the article feed has it turned on.
            mUpdateBar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
            if (!isSubTab && contentType == CONTENT_TYPE_AUDIO) {
                mUpdateBar.setRefreshEnabled(false);
            }
            if (isParentingArticle) {
                mUpdateBar.setRefreshEnabled(true);
            }
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Sets up the tab and starts loading; it must run once after construction. It stores the
     * callbacks, derives isSubTab and isParentingArticle, and shows full-page progress. It then
     * fills the list from cache, sends a request, or both. The three branches are the article
     * feed, a home page of audio sections or categories, and a plain album list. Audio tabs also
     * bind to the music player so card play state follows it.
     */
    public void onCreate(BaseActivity activity, int cid, int contentType, int itemWidth, Handler handler,
                         OnBannerClickListener isubBannerClickListener, OnSubCategoryClickListener
                                 isubBCategoryClickListener, OnAlbumAdClickListener albumAdClickListener,
                         float scale, boolean isInit, long articleListId) {
        this.contentType = contentType;
        // Clears the inherited destroy flag so a view reused after onDestroy works again.
        this.mDestroy = false;
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.handler = handler;
        this.cid = cid;
        this.bannerClickListener = isubBannerClickListener;
        this.subCategoryClickListener = isubBCategoryClickListener;
        this.albumAdClickListener = albumAdClickListener;
        this.isSubTab = isInit;
        this.isParentingArticle = (this.contentType == CONTENT_TYPE_ARTICLE && cid == 1100000);

        // Reads as (!isInit && audio) || parenting article. Only plain album lists and the article
        // feed allow pull refresh. Sub tabs and category pages do not.
        if (!isInit && contentType == CONTENT_TYPE_AUDIO || isParentingArticle) {
            mUpdateBar.setRefreshEnabled(true);
        } else {
            mUpdateBar.setRefreshEnabled(false);
        }
        // Full-page progress stays on screen until a cached list is shown or a reply reaches a
        // receiver, which calls setState(STATE_IDLE).
        setState(STATE_GET_PRG, false, true);
        TreasuryMgr mgr = TreasuryMgr.getInstance();

        // Every sub tab and every non-audio type gets a top ad from the manager, looked up by the
        // ad type mapped from contentType and the cid. Non-sub-tab audio goes to the album branch
        // below.
        if (isInit || contentType != CONTENT_TYPE_AUDIO) {
            int adType = mgr.getAdType(contentType);
            AdBanner ad = mgr.getBanner(adType, cid);
            if (isParentingArticle) {
                this.articleListId = articleListId;
                // A banner the user already closed is dropped before it is stored as topBanner, so
                // refreshes never bring it back.
                if (AdCloseHelper.getInstance().isInAdCloseList(ad)) {
                    ad = null;
                }
                topBanner = ad;
                // The receiver is registered before the request is sent, so the reply from the
                // call below has a listener to match against articleRequestId.
                registerArticleListReceiver();
                List<ParentingDailyNewsItem> articles = null;
                // The cached daily news list is only shown for the default feed (articleListId of
                // 0 or less). A specific list waits for its reply.
                if (articleListId <= 0) {
                    articles = mgr.getParentingDailyNewsItemList();
                }
                // A fresh first-page request goes out even when the cache is shown. When its reply
                // arrives, setArticleItems rebuilds the list and keeps matching cards.
                articleRequestId = mgr.requestParentingArticle(true, 0l, 0l, 0, articleListId);
                if (ArrayUtils.isNotEmpty(articles)) {
                    setState(STATE_IDLE, false, true);
                    setArticleItems(articles, ad, false);
                }
                // The article feed returns here, so it never binds the music helper and never
                // builds the gesture detector below.
                return;
            } else {
                LibAudioHomeItems audioHomeItems = null;
                // Cached audio home sections are only used for an init (sub-tab) audio page. Every
                // other case builds the page from cached categories.
                if (isInit && this.contentType == CONTENT_TYPE_AUDIO) {
                    audioHomeItems = mgr.getAudioHomeItems(contentType, cid);
                }
                if (audioHomeItems != null) {
                    setHomeItems(audioHomeItems, null, ad, contentType);
                } else {
                    List<Category> categories = TreasuryMgr.getInstance().getCategories(contentType, cid);
                    if (ArrayUtils.isEmpty(categories)) {
                        // The empty view for an empty category cache is only shown for init pages.
                        // Otherwise the progress set above stays until something else changes the
                        // state.
                        if (isInit) {
                            setState(STATE_IDLE, false, true);
                            setEmptyVisible(true, false, null);
                        }
                    } else {
                        setHomeItems(null, categories, ad, contentType);
                    }
                }
                // Album paging replies for home pages arrive on the recommend-list channel.
                registerRecommendListReceiver();
            }

        } else {
            List<LibAlbum> albums = mgr.getAlbums(CONTENT_TYPE_AUDIO, cid);
            List<AdFlow> adFlowList = mgr.getAlbumsAdFlow(cid);
            // The cached albums are shown only while this cid's cache entry under that API path
            // has not expired. Otherwise a fresh first page is requested and full-page progress
            // stays until the reply.
            boolean isCacheExpired = DWApiCacheConfig.isCacheExpired("/lib/albums/get/by/catagery", cid, 2);
            if (isCacheExpired || ArrayUtils.isEmpty(albums)) {
                albumRequestId = mgr.requestAlbumsByCid(cid, 0, 0, true, 0);
            } else {
                setAlbums(albums, adFlowList);
            }
            registerAlbumListReceiver();
        }
        if (this.contentType == CONTENT_TYPE_AUDIO) {
            bindMusicHelper();
        }

        initGestureDetector();
    }

    /**
     * Registers this view as a play-state listener with the player helper. onDestroy undoes this
     * with unBindHelper.
     */
    private void bindMusicHelper() {
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
    }

    /**
     * Handles article list replies on the activity's message channel. A reply is handled only if
     * it carries this tab's current articleRequestId, because the channel is shared by every
     * request.
     */
    private void registerArticleListReceiver() {
        activity.registerMessageReceiver("/parenting/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                // A requestId of 0 means the reply was not stamped, and an id other than
                // articleRequestId belongs to another request; both are ignored.
                if (requestId != 0 && articleRequestId == requestId) {
                    setState(STATE_IDLE, false, false);
                    boolean refresh = msg.getData().getBoolean("refresh", false);
                    if (isMessageOk(msg)) {
                        ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) msg.obj;
                        List<ParentingDailyNewsItem> list = null;
                        boolean hasMore = false;
                        if (res != null) {
                            list = res.getList();
                            // Null fields in the reply become 0 so loadMore always has numeric
                            // cursors.
                            articleStartId = res.getStartId() != null ? res.getStartId() : 0;
                            articleStartIndex = res.getStartIndex() != null ? res.getStartIndex() : 0;
                            articleListIdCursor = res.getListId() != null ? res.getListId() : 0;
                            // A page of 20 or more items means more may follow. For example, 20
                            // items adds the footer and 13 items does not.
                            if (list != null && list.size() >= 20) {
                                hasMore = true;
                            }
                        }
                        if (refresh) {
                            setArticleItems(list, topBanner, hasMore);
                        } else {
                            appendArticleItems(list, hasMore);
                        }
                    } else {
                        // On failure, a load-more with rows already shown only drops the footer
                        // (an append of null with hasMore false). A failed refresh keeps the
                        // current rows. With no rows, the empty view is shown with its second flag
                        // true, unlike the success paths.
                        if (mItems != null && !mItems.isEmpty()) {
                            if (!refresh) {
                                appendArticleItems(null, false);
                            }
                        } else {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives recipe taps from onRecipeItemClick.
     */
    public void setOnContentItemClickListener(OnContentItemClickListener listener) {
        contentItemClickListener = listener;
    }

    /**
     * Receives inner urls from article cards, album cards, nav items and section "more" links.
     */
    public void setOnQbb6UrlItemClickListener(OnQbb6UrlItemClickListener listener) {
        qbb6UrlClickListener = listener;
    }

    /**
     * Receives slide up and slide down reports from the gesture detector.
     */
    public void setOnListScrollListener(OnTreasuryListScrollListener listener) {
        listScrollListener = listener;
    }

    /**
     * Ad events are logged only for the visible tab, so tabs kept alive in the pager do not count
     * impressions or clicks. Parenting events below are logged without that check.
     */
    private void logAdEvent(String event, String trackInfo) {
        if (!isCurrentTab()) {
            return;
        }
        AliAnalytics.logAdV3(getPageNameWithId(), event, trackInfo);
    }

    private void logParentingEvent(String event, String trackInfo) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, trackInfo);
    }

    /**
     * When the visible tab resumes, banner auto-scroll restarts. The per-session banner view log
     * is cleared in every case, so banners can be logged as seen again.
     */
    public void onResume() {
        if (mListView != null && isCurrentTab()) {
            needLogRefresh = true;
            startAutoScrollBanners();
        }
        if (bannerLogManager != null) {
            bannerLogManager.clearList();
        }
    }

    /**
     * likeType 2 updates recipe rows whose recId matches, and likeType 5 updates either album slot
     * in each double row; these match the recipe and audio content type values. Any other likeType
     * changes nothing. The adapter is notified only if at least one row changed.
     */
    public void updateFavState(int likeId, int likeType, boolean addLiked) {
        if (mItems != null) {
            boolean flag = false;
            if (likeType == 2) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == ITEM_TYPE_RECIPE) {
                        TreasuryRecipeItem itemRe = (TreasuryRecipeItem) item;
                        if (itemRe.recId == likeId) {
                            itemRe.liked = addLiked;
                            flag = true;
                        }
                    }

                }
            } else if (likeType == 5) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == ITEM_TYPE_DOUBLE_ALBUM) {
                        TreasuryAlbumDoubleItem itemAl = (TreasuryAlbumDoubleItem) item;
                        if (itemAl.item1 != null && itemAl.item1.albId == likeId) {
                            itemAl.item1.liked = addLiked;
                            flag = true;
                        }
                        if (itemAl.item2 != null && itemAl.item2.albId == likeId) {
                            itemAl.item2.liked = addLiked;
                            flag = true;
                        }
                    }
                }
            }
            if (flag) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles recommend-list album replies, which carry pages for sub-tab audio pages. Matching
     * uses the shared albumRequestId.
     */
    private void registerRecommendListReceiver() {
        activity.registerMessageReceiver("/lib/album/recommend/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        if (bd == null) return;
                        boolean refresh = bd.getBoolean("refresh");
                        int requestId = bd.getInt("requestId", 0);
                        if (requestId == 0) {
                            return;
                        }
                        if (requestId == albumRequestId) {
                            setState(STATE_IDLE, false, false);
                            if (BaseActivity.isMessageOK(msg)) {
                                // Clearing the id on success makes a repeated delivery of the same
                                // reply fail the id check.
                                albumRequestId = 0;
                                if (msg.obj != null) {
                                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                                    List<LibAlbum> albumList;
                                    // The next cursor is kept only when the reply provides one.
                                    // Otherwise nextStart keeps its previous value.
                                    if (res.getStart() != null) {
                                        nextStart = res.getStart();
                                    }
                                    if (refresh) {
                                        albumList = res.getList();
                                        setAlbums(albumList, null);
                                    } else {
                                        albumList = res.getList();
                                        appendAlbums(albumList);
                                    }
                                }
                            } else {
                                // A failed load-more appends null, which only removes the footer.
                                // A failed refresh keeps the current rows and posts
                                // MSG_REQUEST_LIST to the owner.
                                if (!refresh) {
                                    List<LibAlbum> albumList = null;
                                    appendAlbums(albumList);
                                } else if (handler != null) {
                                    Message requestListMsg = handler
                                            .obtainMessage(MSG_REQUEST_LIST);
                                    requestListMsg.arg1 = cid;
                                    handler.sendMessageDelayed(requestListMsg, 0);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Handles album-by-category replies for plain album lists. Matching again uses albumRequestId.
     */
    private void registerAlbumListReceiver() {
        activity.registerMessageReceiver("/lib/albums/get/by/catagery",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        if (bd == null) return;
                        boolean refresh = bd.getBoolean("refresh");
                        int requestId = bd.getInt("requestId", 0);
                        if (requestId == 0) {
                            return;
                        }
                        if (requestId == albumRequestId) {
                            setState(STATE_IDLE, false, false);
                            if (BaseActivity.isMessageOK(msg)) {
                                albumRequestId = 0;
                                // A refresh reply replaces the whole list and includes its ad
                                // flows, placed by album position in setAlbums. Load-more pages go
                                // through appendAlbums, which takes no ad flows.
                                if (refresh) {
                                    if (BaseActivity.isMessageOK(msg)) {
                                        LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                                        if (res != null) {
                                            List<LibAlbum> albums = res.getList();
                                            List<AdFlow> adFlowList = res.getAdFlowList();
                                            setAlbums(albums, adFlowList);
                                        }
                                    } else {
                                        if (handler != null) {
                                            Message msg1 = handler.obtainMessage(MSG_REQUEST_LIST);
                                            msg1.arg1 = cid;
                                            handler.sendMessageDelayed(msg1, 0);
                                        }
                                    }
                                } else {
                                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                                    List<LibAlbum> albums = null;
                                    if (res != null) {
                                        albums = res.getList();
                                    }
                                    appendAlbums(albums);
                                }
                            } else if (!refresh) {
                                appendAlbums(null);
                            } else {
                                if (mItems == null || mItems.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                                if (handler != null) {
                                    Message msg1 = handler.obtainMessage(MSG_REQUEST_LIST);
                                    msg1.arg1 = cid;
                                    handler.sendMessageDelayed(msg1, 0);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Drops the banner and sub-category callbacks and the banner view log when the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subCategoryClickListener = null;
        bannerClickListener = null;
        bannerLogManager.clearList();
    }

    /**
     * Unbinds from the player first so no further play callbacks arrive, then clears the adapter
     * and the remaining callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        mDestroy = true;
        adapter = null;
        qbb6UrlClickListener = null;
        contentItemClickListener = null;
        listScrollListener = null;
    }

    /**
     * Rebuilds the whole article feed from a reply or cache: an optional top banner, one card per
     * article, and a footer when hasMore. Existing cards with the same dnId are updated in place
     * and reused.
     */
    private void setArticleItems(List<ParentingDailyNewsItem> articles, AdBanner ad, boolean hasMore) {
        List<BaseItem> items = new ArrayList<>();
        if (ad != null) {
            // bannerIndex becomes 0 whenever an ad is given, even if the banner row is then
            // skipped. Readers check the item type at that index, so an article there is never
            // treated as a banner.
            bannerIndex = 0;
            if (!AdCloseHelper.getInstance().isInAdCloseList(ad)) {
                items.add(new AdBannerItem(ITEM_TYPE_AD, ad, false));
            }
        }
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                ParentingDailyNewsItem article = articles.get(i);
                if (article != null) {
                    long dnId = (article.getDnId() == null ? 0 : article.getDnId());
                    ParentingDailyNewsListItem element = null;
                    // Searches the old list for a card with the same dnId. A match is updated from
                    // the new data and removed from the old list, so a second article with that
                    // dnId in the same reply gets a new card and not the same object twice.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) == null) {
                                continue;
                            }
                            if (mItems.get(j).itemType != ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO) {
                                continue;
                            }
                            ParentingDailyNewsListItem cur = (ParentingDailyNewsListItem) mItems.get(j);
                            if (cur.dnId == dnId) {
                                element = cur;
                                element.update(article, -10000L);
                                mItems.remove(j);
                                break;
                            }

                        }
                    }
                    if (element == null) {
                        element = new ParentingDailyNewsListItem(ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO, article, -10000L);
                    }
                    items.add(element);
                }
            }
            if (hasMore) {
                items.add(new BaseItem(ITEM_TYPE_MORE));
            }
        }
        // Old cards with no match are dropped when mItems is replaced.
        mItems = items;
        if (adapter == null) {
            adapter = new ContentAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // The owner's handler is told about every full rebuild, with cid in arg1.
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_REQUEST_LIST);
            msg.arg1 = cid;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Adds one page to the article feed. It removes the last footer, scanning from the end and
     * stopping at the first one found, then appends new cards and a fresh footer when hasMore.
     * Unlike setArticleItems, it does no dnId matching. A null list only removes the footer.
     */
    private void appendArticleItems(List<ParentingDailyNewsItem> articles, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                ParentingDailyNewsItem article = articles.get(i);
                if (article != null) {
                    ParentingDailyNewsListItem item = new ParentingDailyNewsListItem(ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO, article, -10000L);
                    mItems.add(item);
                }
            }
        }

        if (hasMore) {
            BaseItem item = new BaseItem(ITEM_TYPE_MORE);
            mItems.add(item);
        }
        if (adapter == null) {
            adapter = new ContentAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds a home page, from audio home sections when list is given or from categories
     * otherwise. It shows the empty view when no rows result and then notifies the owner's
     * handler. bannerIndex is reset to -1 and only the category path sets it again.
     */
    private void setHomeItems(LibAudioHomeItems list, List<Category> categories, AdBanner ad, int contentType) {
        mItems = new ArrayList<>();
        bannerIndex = -1;
        // A closed top ad is dropped here. The audio home path ignores ad entirely and uses its
        // own multi-banner.
        if (AdCloseHelper.getInstance().isInAdCloseList(ad)) {
            ad = null;
        }
        if (list != null) {
            addAudioHomeItems(list);
        } else {
            addCategoryItems(categories, ad, contentType);
        }

        if (adapter == null) {
            adapter = new ContentAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_REQUEST_LIST);
            msg.arg1 = cid;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Builds the audio home page in order: a multi-banner, the nav row and divider, the playlist
     * card section, and the two-column recommended albums with optional insert ads and a footer.
     * It also saves nextStart and the insert banners used for later pages.
     */
    private void addAudioHomeItems(LibAudioHomeItems items) {
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        nextStart = V.toInt(items.getStart(), nextStart);

        // Closed banners are skipped. A multi-banner row is added only if at least one banner is
        // left, and it holds all of them so they scroll within one row.
        List<AdBanner> musicMainAds = AdBannerMgr.getInstance().getMusicMainAds();
        if (ArrayUtils.isNotEmpty(musicMainAds)) {
            List<AdBannerItem> bannerItems = new ArrayList<>();
            for (AdBanner adBanner : musicMainAds) {
                if (AdCloseHelper.getInstance().isInAdCloseList(adBanner)) {
                    continue;
                }
                bannerItems.add(new AdBannerItem(ITEM_TYPE_MULTI_AD, adBanner, false));
            }
            if (!bannerItems.isEmpty()) {
                mItems.add(new MultiAdBannerItem(ITEM_TYPE_MULTI_AD, bannerItems));
            }
        }

        // Insert banners are fetched under type 1205 for the section's category id. addAdBannersAt
        // reads them for this build and for later appended pages.
        if (items.getCategoryId() != null) {
            banners = mgr.getBanners(1205, items.getCategoryId());
        }

        List<AudioRecommendItem> recommendItems = items.getRecommenditemList();
        // A non-null recommend list adds the nav row and its divider even when the list is empty.
        if (recommendItems != null) {
            mItems.add(new TreasuryNavItem(ITEM_TYPE_MVP_NAVS, recommendItems));
            mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_10DP));
        }
        List<LibPlaylist> playlistList = items.getPlaylistList();
        if (ArrayUtils.isNotEmpty(playlistList)) {
            String qbbUrl = items.getPlaylistQbbUrl();
            String title = mgr.getTodayRecommendTitle();
            // An empty server title falls back to a string resource. The wellChosen title below
            // works the same way.
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.str_parent_ast_audio_title);
            }
            ParentingTitleItem titleItem = new ParentingTitleItem(ITEM_TYPE_PARENTING_NEW_MORE_TITLE, title, qbbUrl);
            mItems.add(titleItem);
            mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_3DP));
            for (int i = 0; i < playlistList.size(); i++) {
                LibPlaylist item = playlistList.get(i);
                if (item != null) {
                    NewParentSelectedAlbumCardItem albumCardItem = new NewParentSelectedAlbumCardItem(ITEM_TYPE_PARENTING_ALBUM, item);
                    // A card for the album now loaded in the player shows the player's current
                    // music id. Any other card shows the audio id remembered for its album, if one
                    // is stored.
                    if (albumCardItem.albumId == BBMusicHelper.getBBSetId()) {
                        long musicId = BBMusicHelper.getBBMusicId();
                        albumCardItem.updatePlayAudio(musicId);
                    } else {
                        updateAudioId(albumCardItem);
                    }
                    // isFirst and isLast follow positions in the playlist, so a null entry at
                    // either end leaves no card flagged there.
                    albumCardItem.isLast = (i == playlistList.size() - 1);
                    albumCardItem.isFirst = (i == 0);
                    mItems.add(albumCardItem);
                }
            }
            mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_3DP));
        }

        List<LibAlbum> albumList = items.getAlbumList();
        if (ArrayUtils.isNotEmpty(albumList)) {
            String title = mgr.getWellChosenTitle();
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.special_recommend);
            }
            SectionTitleItem titleItem = new SectionTitleItem(title, ITEM_TYPE_ALBUM_TITLE);
            titleItem.iconRes = R.drawable.icon_album_title_recommand;
            titleItem.showRightPart = false;
            titleItem.subtitle = mgr.getWellChosenSubTitle();
            mItems.add(titleItem);
            TreasuryAlbumDoubleItem current = null;
            int index = 0;
            for (int i = 0; i < albumList.size(); i++) {
                LibAlbum album = albumList.get(i);
                TreasuryAlbumItem item = new TreasuryAlbumItem(album, ITEM_TYPE_DOUBLE_ALBUM);
                // index is 0, so rows start at even i. For example, albums 0 and 1 share row 0,
                // and albums 2 and 3 share row 1. After each new row, addAdBannersAt can insert a
                // banner whose position matches that row.
                if ((i - index) % 2 == 0) {
                    current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                    item.updateKey(current.key);
                    current.item1 = item;
                    mItems.add(current);
                    addAdBannersAt(mItems, i, index);
                } else {
                    // Only reached if the first album fell on an odd slot; a row is created so
                    // item2 has a home.
                    if (current == null) {
                        current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                        mItems.add(current);
                    }
                    item.updateKey(current.key);
                    current.item2 = item;
                }
            }
            // A non-null start cursor means the server has more, so the footer is added and
            // loadMore continues from nextStart.
            if (items.getStart() != null) {
                mItems.add(new BaseItem(ITEM_TYPE_MORE));
            }
        }
    }

    /**
     * Adds the top ad with a 10dp divider, then one block per category built by the helper for
     * this content type. Other content types add nothing for categories. Null categories are
     * skipped.
     */
    private void addCategoryItems(List<Category> categories, AdBanner ad, int contentType) {
        if (ad != null) {
            bannerIndex = 0;
            mItems.add(new AdBannerItem(ITEM_TYPE_AD, ad, false));
            mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_10DP));
        }
        if (ArrayUtils.isNotEmpty(categories)) {
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category == null) {
                    continue;
                }
                int id = V.toInt(category.getId());
                if (contentType == CONTENT_TYPE_ARTICLE) {
                    addCategoryGroup(categories, category, i);
                } else if (contentType == CONTENT_TYPE_RECIPE) {
                    addRecipeCategory(category, id);
                } else if (contentType == CONTENT_TYPE_AUDIO) {
                    addAlbumCategory(categories, category, id);
                }
            }
        }
    }

    /**
     * Adds a titled grid of sub-categories, three per row. The row count is a ceiling division: 7
     * sub-categories give (7+2)/3 = 3 rows, holding indices 0-2, 3-5 and 6, with the last row's
     * second and third cells empty. A bottom line follows the last row. An article divider follows
     * the group unless it is the last in the outer list.
     */
    private void addCategoryGroup(List<Category> categories, Category category, int position) {
        List<Category> cats = category.getList();
        if (cats != null) {
            if (cats.size() > 0) {
                mItems.add(new SectionTitleItem(category.getName(), ITEM_TYPE_SECTION_TITLE_NEW));
            }
            // An empty sub-list gives 0 rows and no title, but the divider after it is still added
            // unless it is the last group.
            int size = (cats.size() + 2) / 3;
            for (int i = 0; i < size; i++) {
                CategoryGridItem item = new CategoryGridItem(ITEM_TYPE_TAG);
                int index = 0;
                for (int n = i * 3; n < i * 3 + 3; n++) {
                    if (ArrayUtils.inRange(cats, n)) {
                        if (index == 0) {
                            item.firstCategory = cats.get(n);
                        } else if (index == 1) {
                            item.secondCategory = cats.get(n);
                        } else if (index == 2) {
                            item.thirdCategory = cats.get(n);
                        }
                        index++;
                    }
                }
                mItems.add(item);
                if (i == size - 1) {
                    mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_TAG_BOTTOM_LINE));
                }
            }
            // position is the index in the full list, counting null categories, so the divider
            // check uses that same index.
            if (position != categories.size() - 1) {
                mItems.add(new BaseItem(ITEM_TYPE_DIVIDER_ARTICLE_DIVIDER));
            }
        }
    }

    /**
     * Adds a titled block of the cached recipes for this category, looked up with type -1000, and
     * ends it with a "more" row for the category. Nothing is added when the cache is empty. Every
     * recipe is marked last and only the first is marked first.
     */
    private void addRecipeCategory(Category category, int cid) {
        List<LibRecipe> list = TreasuryMgr.getInstance().getRecipes(-1000, cid);
        if (ArrayUtils.isNotEmpty(list)) {
            mItems.add(new SectionTitleItem(category.getName(), ITEM_TYPE_SECTION_TITLE));
            for (int j = 0; j < list.size(); j++) {
                LibRecipe l = list.get(j);
                TreasuryRecipeItem item = new TreasuryRecipeItem(l, ITEM_TYPE_RECIPE);
                item.first = (j == 0);
                item.last = true;
                mItems.add(item);
            }
            mItems.add(new SubCategoryMoreItem(cid, category.getName(), ITEM_TYPE_SUB_MORE));
        }
    }

    /**
     * Adds a category's cached albums, looked up with type -1001, as two-column rows under a
     * title. With more than one category each block is capped at 4 albums (2 rows); a single
     * category shows all of them. Example: 7 cached albums among 3 categories gives rows [0,1] and
     * [2,3].
     */
    private void addAlbumCategory(List<Category> categories, Category category, int cid) {
        List<LibAlbum> list = TreasuryMgr.getInstance().getAlbums(-1001, cid);
        if (list != null) {
            int size;
            if (categories.size() > 1) {
                size = Math.min(list.size(), 4);
            } else {
                size = list.size();
            }
            TreasuryAlbumDoubleItem current = null;
            SectionTitleItem title = null;
            if (size > 0) {
                title = new SectionTitleItem(category.getName(), ITEM_TYPE_ALBUM_TITLE);
                mItems.add(title);
            }
            for (int j = 0; j < size; j++) {
                LibAlbum l = list.get(j);
                TreasuryAlbumItem item = new TreasuryAlbumItem(l, ITEM_TYPE_DOUBLE_ALBUM);
                if (j % 2 == 0) {
                    current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                    item.updateKey(current.key);
                    current.item1 = item;
                    mItems.add(current);
                } else {
                    item.updateKey(current.key);
                    current.item2 = item;
                }
            }
            // The title links to the category's tag list; this is set only when a title was
            // created, that is, when size was above 0.
            if (title != null) {
                title.categoryId = cid;
                title.showRightPart = true;
            }
        }
    }

    /**
     * Appends every insert banner not in the close list whose 1-based position equals start +
     * index / 2 + 1. Example: on a fresh page (start 0), album i = 4 starts row 2, so a banner
     * with position 3 goes right after that row. Banners without an aid skip the close-list check.
     */
    private void addAdBannersAt(List<BaseItem> itemList, int index, int start) {
        if (ArrayUtils.isNotEmpty(banners)) {
            for (AdBanner banner : banners) {
                boolean isAdCloseFlag = false;
                if (banner.getAid() != null) {
                    isAdCloseFlag = AdCloseHelper.getInstance().isInAdCloseList(banner);
                }
                if (!isAdCloseFlag && banner.getPosition() != null
                        && banner.getPosition() - 1 == start + index / 2) {
                    AdBannerItem item = new AdBannerItem(ITEM_TYPE_AD_INSERT, banner, true);
                    itemList.add(item);
                }
            }
        }
    }

    /**
     * Adds a page of albums to a two-column list. It removes the footer, fills a half-empty last
     * row first, adds new rows with any matching insert banners, and adds a footer when the page
     * holds at least 20 albums. A null list only removes the footer.
     */
    private void appendAlbums(List<LibAlbum> albums) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, ITEM_TYPE_MORE)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        boolean hasMore = false;
        if (albums != null) {
            hasMore = (albums.size() >= 20);
            int index = 0;
            // index is the number of album rows already listed, so insert banners on later pages
            // are matched against positions past the earlier rows.
            index = countAlbumItems();
            int added = 0;
            TreasuryAlbumDoubleItem current = null;
            int size = mItems.size();
            BaseItem preDoubleAlbum = null;
            // When the last row has an empty second slot, added becomes 1, which shifts the parity
            // so the first new album fills that slot. Example: a half row plus 3 new albums gives
            // i=0 to the old row, i=1 starts a new row, and i=2 completes it.
            if (size > 0) {
                BaseItem last = mItems.get(mItems.size() - 1);
                if (last.itemType == ITEM_TYPE_DOUBLE_ALBUM && last instanceof TreasuryAlbumDoubleItem) {
                    TreasuryAlbumDoubleItem twoItem = (TreasuryAlbumDoubleItem) last;
                    if (twoItem.item2 == null) {
                        preDoubleAlbum = twoItem;
                    }
                }
            }
            added = preDoubleAlbum == null ? 0 : 1;
            AdCloseHelper closer = AdCloseHelper.getInstance();
            for (int i = 0; i < albums.size(); i++) {
                LibAlbum l = albums.get(i);
                TreasuryAlbumItem item = new TreasuryAlbumItem(l, ITEM_TYPE_DOUBLE_ALBUM);
                if (i == 0 && preDoubleAlbum != null) {
                    current = (TreasuryAlbumDoubleItem) preDoubleAlbum;
                }
                int stub = (i + added) % 2;
                if (stub == 0) {
                    current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                    item.updateKey(current.key);
                    current.item1 = item;
                    mItems.add(current);
                    addAdBannersAt(mItems, i, index);
                } else if (stub == 1) {
                    if (current == null) {
                        current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                        mItems.add(current);
                    }
                    item.updateKey(current.key);
                    current.item2 = item;
                }
            }
        }
        if (hasMore) {
            mItems.add(new BaseItem(ITEM_TYPE_MORE));
        }
        if (adapter == null) {
            adapter = new ContentAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts rows and not albums. For example, 5 double rows holding 9 albums give 5.
     */
    private int countAlbumItems() {
        int res = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == ITEM_TYPE_DOUBLE_ALBUM) {
                res++;
            }
        }
        return res;
    }

    /**
     * Replaces the list with a plain album grid: a top divider, two-album rows and a footer when
     * 20 or more albums came back. Each album may carry an ad flow whose position equals its
     * 1-based position. Example: the third album (i = 2) starts row 2 and takes the ad flow with
     * position 3. This mode has no top banner, so bannerIndex is reset.
     */
    private void setAlbums(List<LibAlbum> albums, List<AdFlow> adFlowList) {
        List<BaseItem> items = new ArrayList<>();
        boolean hasMore = false;
        if (albums != null && !albums.isEmpty()) {
            items.add(new BaseItem(ITEM_TYPE_ALBUM_TOP_DIVIDER));
            hasMore = (albums.size() >= 20);
            TreasuryAlbumDoubleItem current = null;
            for (int i = 0; i < albums.size(); i++) {
                LibAlbum l = albums.get(i);
                TreasuryAlbumItem item = new TreasuryAlbumItem(l, ITEM_TYPE_DOUBLE_ALBUM);
                if (i % 2 == 0) {
                    current = new TreasuryAlbumDoubleItem(ITEM_TYPE_DOUBLE_ALBUM);
                    item.updateKey(current.key);
                    current.item1 = item;
                    current.item1.adItem = getAdFlowItemByPosition(adFlowList, i + 1);
                    items.add(current);
                } else {
                    item.updateKey(current.key);
                    current.item2 = item;
                    current.item2.adItem = getAdFlowItemByPosition(adFlowList, i + 1);
                }
            }
        }
        if (hasMore) {
            items.add(new BaseItem(ITEM_TYPE_MORE));
        }
        bannerIndex = -1;
        mItems = items;
        if (adapter == null) {
            adapter = new ContentAdapter(activity);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }

        // As with the other full rebuilds, the owner's handler is told once the grid is shown.
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_REQUEST_LIST);
            msg.arg1 = cid;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Returns a new ad item for the first ad flow whose position equals myPosition and which the
     * user has not closed. Returns null for a null or empty list or when nothing matches.
     */
    public TreasuryAlbumAdItem getAdFlowItemByPosition(List<AdFlow> adFlowList, int myPosition) {
        TreasuryAlbumAdItem res = null;
        if (adFlowList != null && adFlowList.size() > 0) {
            AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
            for (AdFlow adFlow : adFlowList) {
                if (adFlow.getPosition() != null && adFlow.getPosition().intValue() == myPosition
                        && !adCloseHelper.isInAdCloseList(adFlow)) {
                    res = new TreasuryAlbumAdItem(ITEM_TYPE_DOUBLE_ALBUM, adFlow);
                    break;
                }
            }
        }
        return res;
    }

    public int getCid() {
        return cid;
    }

    /**
     * Restores the last audio played from this album, stored under BBSource.None. Only ids above 0
     * are applied, so a card without history keeps its default.
     */
    private void updateAudioId(NewParentSelectedAlbumCardItem albumItem) {
        if (albumItem == null) {
            return;
        }
        long id = BBMusicDataHelper.getInstance().getAudioIdByAlbumID(BBSource.None.code, albumItem.albumId);
        if (id > 0) {
            albumItem.updatePlayAudio(id);
        }
    }

    /**
     * On mobile data, playback starts right away only if the user allowed it before; otherwise a
     * confirm dialog is shown. On other networks it plays at once.
     */
    private void playAlbumCard(NewParentSelectedAlbumCardItem item) {
        if (item == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (DWNetWorkUtils.isMobileNetwork(context)) {
            if (ProviderConfig.isAllowPlayAudioIn4G()) {
                playAlbumAudio(item);
            } else {
                showMobileDataDialog(item);
            }
        } else {
            playAlbumAudio(item);
        }
    }

    /**
     * Confirming both plays the album and saves the permission, so later mobile-data plays skip
     * the dialog. Cancelling does nothing.
     */
    private void showMobileDataDialog(final ParentingAlbumBaseItem item) {
        DWDialog.showCommonDialog(getContext(),
                R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog,
                false,
                R.string.str_treasury_flow_pid,
                R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        playAlbumAudio(item);
                        ProviderConfig.setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * If the card's album and audio are already loaded in the player, this toggles pause and play,
     * logging a manual play only when it resumes. Otherwise it builds a fresh queue from the
     * card's audios, starts it at playAudioId and logs the play with the new item's track info.
     */
    private void playAlbumAudio(ParentingAlbumBaseItem item) {
        if (item == null) {
            return;
        }
        String logTrackInfo = null;
        if (BBMusicHelper.getBBSetId() == item.albumId && BBMusicHelper.getBBMusicId() == item.playAudioId) {
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if (musicItem != null) {
                logTrackInfo = musicItem.getExtValue("key_log_track_info");
            }
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                logParentingEvent("Manual_Play_Audio", logTrackInfo);
            }
        } else {
            String picture = null;
            // Cover art comes from the album when present, else from the card's own picture.
            if (item.album != null) {
                picture = item.album.getPicData();
            } else if (item instanceof NewParentSelectedAlbumCardItem) {
                NewParentSelectedAlbumCardItem cardItem = (NewParentSelectedAlbumCardItem) item;
                picture = cardItem.picture;
            }
            List<BBMusicItem> infos = PregBBMusicItemFactory
                    .generateBBMusicItemListWithLibAudio(item.albumId, item.audios, picture, item.parentingAlbumTitle);
            if (infos != null) {
                BBMusicHelper.initBBMusicItem(infos, item.playAudioId, true, true);
                BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                if (musicItem != null) {
                    logTrackInfo = musicItem.getExtValue("key_log_track_info");
                }
                logParentingEvent("Manual_Play_Audio", logTrackInfo);
            }
        }
    }

    /**
     * Recipe taps are passed to the content item listener, if one is set.
     */
    private void onRecipeItemClick(TreasuryRecipeItem item) {
        if (contentItemClickListener != null) {
            contentItemClickListener.onContentItemClick(item);
        }
    }

    /**
     * Pull-to-refresh handler, acting only from idle. The article feed and plain album lists
     * request their first page again. Sub tabs, whose pull refresh is disabled in onCreate, do
     * nothing here. isInit true keeps setState from restarting the animation the pull already
     * shows.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        if (mState == STATE_IDLE) {
            if (isParentingArticle) {
                articleRequestId = mgr.requestParentingArticle(true, 0l, 0l, 0, articleListId);
                setState(STATE_REFRESH, true, false);
            } else if (!isSubTab) {
                albumRequestId = mgr.requestAlbumsByCid(cid, 0, 0, true, 0);
                setState(STATE_REFRESH, true, false);
            }
        }
    }

    /**
     * Album cell tap from TreasuryAlbumItemView. index is the adapter position the row was given
     * in bindAlbumDouble, and left picks item1 or item2. The liked flag is refreshed from the
     * favorites cache before the album page opens for a result, then the sub-category listener
     * gets the album id.
     */
    @Override
    public void onItemClick(int index, boolean left) {
        if (adapter == null || adapter.getItem(index) == null) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(index);
        if (item.itemType == ITEM_TYPE_DOUBLE_ALBUM) {
            TreasuryAlbumDoubleItem it = (TreasuryAlbumDoubleItem) item;
            TreasuryAlbumItem clickItem = left ? it.item1 : it.item2;
            if (clickItem != null) {
                clickItem.liked = TreasuryMgr.getInstance().getFavAlbum(clickItem.albId) != null;
                logParentingEvent("Click", clickItem.logTrackInfoV2);
                Intent intent = new Intent(activity, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_source", clickItem.source);
                intent.putExtra("treasury_album_pic", clickItem.picture);
                intent.putExtra("treasury_album_title", clickItem.title);
                intent.putExtra("treasury_album_des", clickItem.des);
                intent.putExtra("treasury_album_fav_count", clickItem.likeNum);
                intent.putExtra("treasury_album_is_fav", clickItem.liked);
                intent.putExtra("treasury_album_id", clickItem.albId);
                intent.putExtra("treasury_album_play_num", clickItem.playNum);
                intent.putExtra("treasury_album_innerUrl", clickItem.innerUrl);
                intent.putExtra("logTrackInfo", clickItem.logTrackInfoV2);
                activity.startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM);
                if (subCategoryClickListener != null) {
                    subCategoryClickListener.onSubCategoryClick(clickItem.albId, null);
                }
            }
        }


    }

    /**
     * A list that has settled is when banner visibility is re-checked.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            updateVisibleAdLog();
        }
    }

    /**
     * Infers direction from the list's top row. Within the same row, a larger top offset means
     * content moved down: a top going from -20 to -10 sets isScrollingDown. Across rows, a smaller
     * first visible index means scrolling down. An unchanged offset keeps the previous value.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View topChild = view.getChildAt(0);
        int top = (topChild == null) ? 0 : topChild.getTop();
        if (firstVisibleItem == lastFirstVisible) {
            if (top > lastTopOffset) {
                isScrollingDown = true;
            } else if (top < lastTopOffset) {
                isScrollingDown = false;
            }
        } else {
            if (firstVisibleItem < lastFirstVisible) {
                isScrollingDown = true;
            } else {
                isScrollingDown = false;
            }
        }
        lastTopOffset = top;
        lastFirstVisible = firstVisibleItem;
    }


    /**
     * Clears the multi-banner view log when no multi-banner row is within the visible positions,
     * so it is logged as new on return. It also marks the top banner as off screen once it leaves
     * the visible range. Visible positions are compared directly with mItems indices.
     */
    private void updateVisibleAdLog() {
        if (mListView == null || mItems == null) {
            return;
        }
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();

        boolean hasMultiBannerInVisible = false;
        for (int i = start; i <= end; i++) {
            if (i < mItems.size()) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_MULTI_AD) {
                    hasMultiBannerInVisible = true;
                    break;
                }
            }
        }
        if (!hasMultiBannerInVisible) {
            bannerLogManager.clearList();
        }

        if (bannerIndex < 0) {
            return;
        }
        if (bannerIndex < mItems.size()) {
            BaseItem item = mItems.get(bannerIndex);
            if (item != null && item.itemType == ITEM_TYPE_AD) {
                AdBannerItem adBannerItem = (AdBannerItem) item;
                boolean inVisible = (bannerIndex >= start && bannerIndex <= end);
                if (inVisible) {
                    return;
                }
                adBannerItem.lastInScreen = false;
            }
        }
    }

    /**
     * Paging is allowed only from idle with no page fetch already running.
     */
    private boolean canLoadMore() {
        return mState == STATE_IDLE && !mIsGetMore;
    }

    /**
     * Requests the next page for the current mode and sets STATE_GETTING_MORE first, so the footer
     * spins and a second call is refused. Sub-tab audio pages by nextStart. Plain album lists use
     * the manager's stored start index and list id plus the cached album count. The article feed
     * sends the cursors from its last reply. Other modes do nothing.
     */
    private void loadMore() {

        if (canLoadMore()) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            if (contentType == CONTENT_TYPE_AUDIO) {
                if (isSubTab) {
                    setState(STATE_GETTING_MORE, false, false);
                    albumRequestId = mgr.requestWellChosenAlbums(cid, nextStart, false);
                } else {
                    TreasuryMgr.AlbumMoreStartParam param = mgr.getAlbumMoreStartParamByCid(cid);
                    int startIndex = 0;
                    long listId = 0;
                    if (param != null) {
                        startIndex = param.startIndex;
                        listId = param.listId;
                    }
                    List<LibAlbum> albums = mgr.getAlbums(CONTENT_TYPE_AUDIO, cid);
                    int count = 0;
                    if (albums != null) {
                        count = albums.size();
                    }
                    setState(STATE_GETTING_MORE, false, false);
                    albumRequestId = mgr.requestAlbumsByCid(cid, startIndex, listId, false, count);
                }
            } else if (isParentingArticle) {
                setState(STATE_GETTING_MORE, false, false);
                articleRequestId = mgr.requestParentingArticle(false, articleListIdCursor,
                        articleStartId, articleStartIndex, articleListId);
            }
        }
    }

    /**
     * Analytics page name built from type, cid and source. Example: an article tab with cid 7 and
     * pageSource 3 gives "Lib_Article_7##3". Returns null for any other content type.
     */
    public String getPageNameWithId() {
        if (contentType == CONTENT_TYPE_ARTICLE) {
            return "Lib_Article_" + cid + "##"
                    + pageSource;
        } else if (contentType == CONTENT_TYPE_RECIPE) {
            return "Lib_Recipe_" + cid + "##"
                    + pageSource;
        } else if (contentType == CONTENT_TYPE_AUDIO) {
            return "Lib_Audio_" + cid + "##"
                    + pageSource;
        }
        return null;
    }

    /**
     * Starts banner auto-scroll when this tab is visible and stops it otherwise; the owner calls
     * this when tabs change.
     */
    public void setAutoScroll() {
        if (isCurrentTab()) {
            startAutoScrollBanners();
        } else {
            stopRunning();
        }
    }

    /**
     * Only attached child views are reached. Banners already scrapped were stopped by the recycler
     * listener.
     */
    public void stopRunning() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof AutoScrollAdBannerView) {
                ((AutoScrollAdBannerView) child).stopAutoScroll();
            }
        }
    }

    private void startAutoScrollBanners() {
        if (mListView == null) {
            return;
        }
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof AutoScrollAdBannerView) {
                ((AutoScrollAdBannerView) child).startAutoScroll();
            }
        }
    }

    /**
     * Records a banner id with visible true for a selection and false for a click.
     */
    private void logBannerView(AdBannerItem item, Boolean visible) {
        if (item != null) {
            bannerLogManager.addBannerLog(item.adId, visible);
        }
    }


    /**
     * Maps mItems to row views by itemType. The ListView recycles views per type, so convertView
     * always has the kind of view that createItemView made for that type.
     */
    class ContentAdapter extends BaseAdapter {
        private Context mContext;

        ContentAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gets or creates the view for the row's type, binds it by type, then registers it for
         * exposure monitoring. Divider types need no binding beyond creation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            View v = createItemView(convertView, parent, item);
            if (item.itemType == ITEM_TYPE_AD) {
                bindBannerView(item, v);
            } else if (item.itemType == ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO) {
                ParentingDailyNewsListItem newArticle = (ParentingDailyNewsListItem) item;
                ParentingDailyNewsHolder holder = (ParentingDailyNewsHolder) v.getTag();
                holder.setInfo(newArticle, true);
                FileItem thumbnail = firstFileItem(newArticle.fileItemList);
                if (thumbnail != null) {
                    thumbnail.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                    thumbnail.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                }
                // The image is cleared before loading, so a recycled card never shows the previous
                // article's thumbnail while the new one loads.
                holder.setImg(null);
                ImageLoaderUtil.loadImage(thumbnail, holder.img);
            } else if (item.itemType == ITEM_TYPE_AD_INSERT) {
                bindBannerViewSimple(item, v);
            } else if (item.itemType == ITEM_TYPE_MULTI_AD) {
                bindMultiBanner(item, v);
            } else if (item.itemType == ITEM_TYPE_SECTION_TITLE) {
                bindSectionTitle((SectionTitleItem) item, v);
            } else if (item.itemType == ITEM_TYPE_SECTION_TITLE_NEW) {
                SectionTitleItem titleItem = (SectionTitleItem) item;
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                if (tv != null) {
                    tv.setText(titleItem.title);
                }
            } else if (item.itemType == ITEM_TYPE_ALBUM_TITLE) {
                bindAlbumTitle(item, v);
            } else if (item.itemType == ITEM_TYPE_TAG) {
                CategoryGridItem gridItem = (CategoryGridItem) item;
                if (v instanceof TagGridView) {
                    ((TagGridView) v).bindTags(gridItem);
                }
            } else if (item.itemType == ITEM_TYPE_RECIPE) {
                bindRecipeItem((TreasuryRecipeItem) item, v);
            } else if (item.itemType == ITEM_TYPE_SUB_MORE) {
                bindSubCategoryMore((SubCategoryMoreItem) item, v);
            } else if (item.itemType == ITEM_TYPE_DOUBLE_ALBUM) {
                bindAlbumDouble(position, item, v);
            } else if (item.itemType == ITEM_TYPE_MORE) {
                MoreItemHolder holder = (MoreItemHolder) v.getTag();
                if (holder != null) {
                    DWViewUtils.displayLoading(holder.progressBar, mIsGetMore);
                }
            } else if (item.itemType == ITEM_TYPE_MVP_NAVS) {
                bindNavView(item, v);
            } else if (item.itemType == ITEM_TYPE_PARENTING_NEW_MORE_TITLE) {
                bindParentingTitle(item, v);
            } else if (item.itemType == ITEM_TYPE_PARENTING_ALBUM) {
                bindAlbumCard(item, v);
            }
            monitorItemView(item, v);
            return v;
        }

        /**
         * Binds the top banner. Seeing it while this tab is visible marks it on screen. Closing it
         * tells the owner, removes the row and logs a close as a parenting event. A tap sends the
         * monitor track list, logs an ad click and tells the owner.
         */
        private void bindBannerView(final BaseItem item, View view) {
            final AdBannerItem banner = (AdBannerItem) item;
            if (view instanceof CloseableBannerView) {
                CloseableBannerView bannerView = (CloseableBannerView) view;
                bannerView.setBanner(banner, 0.28f);
                bannerView.removeTopAndBottomPadding();
                FileItem fileItem = firstFileItem(banner.fileItemList);
                ImageLoaderUtil.loadImage(fileItem, bannerView.getPicImg());
                if (isCurrentTab() && !banner.lastInScreen) {
                    banner.lastInScreen = true;
                }
                bannerView.setOnCloseBtnClick(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bannerClickListener != null) {
                            bannerClickListener.onBannerCloseClick(banner);
                        }
                        // The row is removed from the list, and the adapter is notified so the
                        // list shrinks at once.
                        mItems.remove(item);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        logParentingEvent("Close_Ad", banner.logTrackInfoV2);
                    }
                });
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfigUtils.addMonitorLog(getContext(), banner.adTrackApiListV2, 2);
                        logAdEvent("Click", banner.logTrackInfoV2);
                        if (bannerClickListener != null) {
                            bannerClickListener.onBannerClick(banner);
                        }
                    }
                });
            }
        }

        /**
         * Same as bindBannerView for rows inserted between albums, except that top and bottom
         * padding are kept and the close is logged as an ad event, which is only logged for the
         * visible tab.
         */
        private void bindBannerViewSimple(final BaseItem item, View view) {
            final AdBannerItem banner = (AdBannerItem) item;
            if (view instanceof CloseableBannerView) {
                CloseableBannerView bannerView = (CloseableBannerView) view;
                bannerView.setBanner(banner, 0.28f);
                FileItem fileItem = firstFileItem(banner.fileItemList);
                ImageLoaderUtil.loadImage(fileItem, bannerView.getPicImg());
                if (isCurrentTab() && !banner.lastInScreen) {
                    banner.lastInScreen = true;
                }
                bannerView.setOnCloseBtnClick(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bannerClickListener != null) {
                            bannerClickListener.onBannerCloseClick(banner);
                        }
                        mItems.remove(item);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        logAdEvent("Close_Ad", banner.logTrackInfoV2);
                    }
                });
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfigUtils.addMonitorLog(getContext(), banner.adTrackApiListV2, 2);
                        logAdEvent("Click", banner.logTrackInfoV2);
                        if (bannerClickListener != null) {
                            bannerClickListener.onBannerClick(banner);
                        }
                    }
                });
            }
        }

        /**
         * Binds the auto-scroll multi-banner, keeps a reference to it and starts scrolling on
         * every bind. A selected page is logged as seen if it has not been logged yet, if its
         * onceView is 0, or if a click selected it. A tap logs a click, sends the monitor list and
         * tells the owner.
         */
        private void bindMultiBanner(BaseItem item, View view) {
            if (view instanceof AutoScrollAdBannerView && item instanceof MultiAdBannerItem) {
                multiBannerView = (AutoScrollAdBannerView) view;
                multiBannerView.setPageNameWithId(getPageNameWithId());
                multiBannerView.setAdBanners((MultiAdBannerItem) item);
                multiBannerView.setOnAdBannerClickListener(new AutoScrollAdBannerView.OnAdBannerClickListener() {
                    @Override
                    public void onAdBannerSelected(AdBannerItem item, boolean fromClick) {
                        if (item != null) {
                            if (!bannerLogManager.hasLog(item.adId)
                                    || item.onceView == 0
                                    || fromClick) {
                                logBannerView(item, true);
                            }
                        }
                    }

                    @Override
                    public void onAdBannerClick(AdBannerItem item) {
                        if (item != null) {
                            logBannerView(item, false);
                            AliAnalytics.logParentingV3(getPageNameWithId(), "Click",
                                    item.logTrackInfoV2);
                            ConfigUtils.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
                            if (bannerClickListener != null) {
                                bannerClickListener.onBannerClick(item);
                            }
                        }
                    }
                });
                multiBannerView.startAutoScroll();
            }
        }

        /**
         * Section titles use the card background with a divider line on audio pages and the page
         * background without one otherwise. Exceptions thrown while binding are ignored.
         */
        private void bindSectionTitle(SectionTitleItem item, View view) {
            try {
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView line = (ImageView) view.findViewById(R.id.line);
                textView.setText(item.title);
                if (contentType == CONTENT_TYPE_AUDIO) {
                    textView.setBackgroundResource(R.color.bg_card_item);
                    line.setVisibility(View.VISIBLE);
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.bg_page));
                    line.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        /**
         * Binds album section titles. Titles with a right part open the tag list for their
         * category, and the listener is cleared otherwise, so a recycled view does not keep an old
         * link. highlighted is false for every title built in this file, so the transparent branch
         * is the one used.
         */
        private void bindAlbumTitle(BaseItem item, View view) {
            if (view instanceof TreasuryAlbumTitleView && item instanceof SectionTitleItem) {
                TreasuryAlbumTitleView titleView = (TreasuryAlbumTitleView) view;
                final SectionTitleItem sectionTitleItem = (SectionTitleItem) item;
                titleView.setTitle(sectionTitleItem.title, sectionTitleItem.iconRes);
                titleView.setRightPartView(sectionTitleItem.showRightPart, sectionTitleItem.subtitle);
                if (sectionTitleItem.highlighted) {
                    view.setBackgroundResource(R.color.bg_card_item);
                    titleView.showBottomPadding(false);
                } else {
                    view.setBackgroundColor(0);
                    titleView.showBottomPadding(true);
                }
                if (sectionTitleItem.showRightPart) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isMusicSection is never set true by the builders here, so the list's
                            // own content type is passed.
                            int contentType = sectionTitleItem.isMusicSection ? CONTENT_TYPE_VOICE_AUDIO :
                                    TreasuryContentListView.this.contentType;
                            Intent intent = TreasuryTagListActivity.buildIntent(mContext, contentType, sectionTitleItem.categoryId, sectionTitleItem.title);
                            mContext.startActivity(intent);
                            if (subCategoryClickListener != null) {
                                subCategoryClickListener.onSubCategoryClick(sectionTitleItem.categoryId, null);
                            }
                        }
                    });
                } else {
                    view.setOnClickListener(null);
                }
            }

        }

        /**
         * Binds a recipe row and loads its first picture at the fixed recipe thumbnail size. A tap
         * logs and then goes to the content item listener.
         */
        private void bindRecipeItem(final TreasuryRecipeItem recipe, View view) {
            try {
                if (view instanceof TreasuryArticleItemView) {
                    TreasuryArticleItemView recipeView = (TreasuryArticleItemView) view;
                    recipeView.setInfo(null, recipe);
                    FileItem fileItem = firstFileItem(recipe.fileItemList);
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = picWidth;
                        fileItem.displayHeight = picHeight;
                    }
                    ImageLoaderUtil.loadImage(fileItem, recipeView.getPicIv());
                }
            } catch (Exception e) {

            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    logParentingEvent("Click", recipe.logTrackInfoV2);
                    onRecipeItemClick(recipe);
                }
            });
        }

        /**
         * The top image of the "more" row shows only on audio pages. A tap opens the category's
         * tag list and tells the sub-category listener.
         */
        private void bindSubCategoryMore(final SubCategoryMoreItem item, View view) {
            View topView = view.findViewById(R.id.top_iv);
            if (contentType == CONTENT_TYPE_AUDIO) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = TreasuryTagListActivity.buildIntent(mContext, contentType, item.categoryId, item.categoryName);
                    mContext.startActivity(intent);
                    if (subCategoryClickListener != null) {
                        subCategoryClickListener.onSubCategoryClick(item.categoryId, null);
                    }
                }
            });
        }

        /**
         * Binds a two-album row: page name, sizes, position (which later returns as onItemClick's
         * index) and click, close and ad listeners. It then loads each slot's ad badge and cover,
         * from the first file of each list. A missing ad file passes null to the loader.
         * Exceptions thrown while binding are ignored.
         */
        private void bindAlbumDouble(final int position, final BaseItem item, View view) {
            final TreasuryAlbumDoubleItem doubleItem = (TreasuryAlbumDoubleItem) item;
            try {
                if (view instanceof TreasuryAlbumItemView) {
                    ((TreasuryAlbumItemView) view).setPageNameWithId(getPageNameWithId());
                    ((TreasuryAlbumItemView) view).setInfo(doubleItem, itemWidth, thumbHeight, contentPaddingLeft);
                    ((TreasuryAlbumItemView) view).setPosition(position);
                    ((TreasuryAlbumItemView) view).setListener(TreasuryContentListView.this);
                    ((TreasuryAlbumItemView) view).setAdCloseListener(
                            new TreasuryAlbumItemView.OnAdCloseClickListener() {
                                @Override
                                public void onAdCloseClick(TreasuryAlbumAdItem adItem) {
                                    // Closing an album ad removes the whole double row and not
                                    // just the ad, and only when an album ad listener is set.
                                    if (albumAdClickListener != null) {
                                        albumAdClickListener.onAlbumAdCloseClick(adItem, getPageNameWithId());
                                        if (mItems != null && !mItems.isEmpty()) {
                                            mItems.remove(item);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                    ((TreasuryAlbumItemView) view).setOnAdItemClickListener(
                            new TreasuryAlbumItemView.OnAdItemClickListener() {
                                @Override
                                public void onAdItemClick(TreasuryAlbumAdItem adItem) {
                                    if (albumAdClickListener != null) {
                                        albumAdClickListener.onAlbumAdClick(adItem, getPageNameWithId());
                                    }
                                }
                            });
                    FileItem fileItemAdTarget1 = null;
                    FileItem fileItemTarget1 = null;
                    if (doubleItem.item1 != null) {
                        if (doubleItem.item1.adItem != null
                                && doubleItem.item1.adItem.fileItemList != null
                                && !doubleItem.item1.adItem.fileItemList.isEmpty()) {
                            fileItemAdTarget1 = doubleItem.item1.adItem.fileItemList.get(0);
                        }

                        ImageLoaderUtil.loadImage(getContext(), fileItemAdTarget1, ((TreasuryAlbumItemView) view).getAdTarget1());
                        fileItemTarget1 = firstFileItem(doubleItem.item1.fileItemList);
                        ImageLoaderUtil.loadImage(getContext(), fileItemTarget1, ((TreasuryAlbumItemView) view).getThumb1());

                    }
                    if (doubleItem.item2 != null) {
                        FileItem adTarget2 = null;
                        if (doubleItem.item2.adItem != null
                                && doubleItem.item2.adItem.fileItemList != null
                                && !doubleItem.item2.adItem.fileItemList.isEmpty()) {
                            adTarget2 = doubleItem.item2.adItem.fileItemList.get(0);
                        }

                        ImageLoaderUtil.loadImage(getContext(), adTarget2, ((TreasuryAlbumItemView) view).getAdTarget2());
                        FileItem fileItemTarget2 = firstFileItem(doubleItem.item2.fileItemList);
                        ImageLoaderUtil.loadImage(getContext(), fileItemTarget2, ((TreasuryAlbumItemView) view).getThumb2());
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * Binds the nav row and routes item taps to the url listener after logging them. Each icon
         * is cleared before all images load, so recycled rows do not flash old icons. Each file
         * item's index matches its icon slot.
         */
        private void bindNavView(BaseItem baseItem, View view) {
            if (view instanceof TreasuryNavView && baseItem instanceof TreasuryNavItem) {
                TreasuryNavView navView = (TreasuryNavView) view;
                TreasuryNavItem item = (TreasuryNavItem) baseItem;
                navView.setPageNameWithId(getPageNameWithId());
                navView.setRecommendItems(item);
                navView.setOnRecommendItemClick(new TreasuryNavView.OnRecommendItemClick() {
                    @Override
                    public void onClick(AudioRecommendItem item) {
                        if (item != null) {
                            AliAnalytics.logParentingV3(getPageNameWithId(), "Click", item.getLogTrackInfo());
                            if (qbb6UrlClickListener != null) {
                                qbb6UrlClickListener.onQbb6UrlClick(item.getUrl());
                            }
                        }
                    }
                });

                if (ArrayUtils.isNotEmpty(baseItem.getFileItemList())) {
                    for (int i = 0; i < baseItem.getFileItemList().size(); i++) {
                        FileItem fileItem = baseItem.getFileItemList().get(i);
                        fileItem.index = i;
                        navView.setIcon(null, fileItem.index);
                    }
                }
                ImageLoaderUtil.loadImages(getContext(), baseItem.getFileItemList(), navView);
            }
        }

        /**
         * The jump listener returns true only when a url listener took the link, leaving it to the
         * holder otherwise.
         */
        private void bindParentingTitle(BaseItem baseItem, View v) {
            if (v.getTag() instanceof ParentingTitleHolder && baseItem instanceof ParentingTitleItem) {
                ParentingTitleHolder holder = (ParentingTitleHolder) v.getTag();
                ParentingTitleItem item = (ParentingTitleItem) baseItem;
                holder.setJumpListener(new OnQbburlJumpListener() {
                    @Override
                    public boolean onJump(String url, String title, String router, HashMap<String, String> params) {
                        if (qbb6UrlClickListener != null) {
                            qbb6UrlClickListener.onQbb6UrlClick(url);
                            return true;
                        }
                        return false;
                    }
                });
                holder.setInfo(item);
            }
        }

        /**
         * Play taps on an album card go to playAlbumCard, which checks the network before playing.
         */
        private void bindAlbumCard(BaseItem baseItem, View v) {
            if (v.getTag() instanceof NewParentAlbumHolder && baseItem instanceof NewParentSelectedAlbumCardItem) {
                NewParentAlbumHolder holder = (NewParentAlbumHolder) v.getTag();
                NewParentSelectedAlbumCardItem item = (NewParentSelectedAlbumCardItem) baseItem;
                holder.setListener(new OnAlbumMusicPlayListener() {
                    @Override
                    public void onAlbumPlay(NewParentSelectedAlbumCardItem item) {
                        playAlbumCard(item);
                    }
                });
                holder.setInfo(item, true);
            }
        }

        /**
         * Creates a view only when nothing can be recycled. Every type from 0 to 20 has a branch.
         * Types bound through a holder store it in the view's tag here, because getView reads it
         * back from the tag.
         */
        private View createItemView(View convertView, ViewGroup parent, BaseItem baseItem) {
            View v = convertView;
            if (v == null) {
                if (baseItem.itemType == ITEM_TYPE_AD) {
                    v = new CloseableBannerView(mContext);
                    v.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_AD_INSERT) {
                    v = new CloseableBannerView(getContext());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_MULTI_AD) {
                    v = new AutoScrollAdBannerView(getContext());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_SECTION_TITLE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.treasury_content_list_title,
                            parent, false);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_DIVIDER_TAG_BOTTOM_LINE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.treasury_article_bottom_line,
                            parent, false);
                } else if (baseItem.itemType == ITEM_TYPE_DIVIDER_ARTICLE_DIVIDER) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.treasury_article_divider, parent, false);
                } else if (baseItem.itemType == ITEM_TYPE_SECTION_TITLE_NEW) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.treasury_article_list_title, parent, false);
                } else if (baseItem.itemType == ITEM_TYPE_ALBUM_TITLE) {
                    v = new TreasuryAlbumTitleView(getContext());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_10DP) {
                    v = new ImageView(mContext);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_divider_height_10dp)));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (baseItem.itemType == ITEM_TYPE_DIVIDER_TREASURY_DIVIDER_3DP) {
                    v = new ImageView(mContext);
                    v.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_divider_height_3dp)));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (baseItem.itemType == ITEM_TYPE_ALBUM_TOP_DIVIDER) {
                    v = new ImageView(mContext);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.treasury_album_top_divider_height)));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (baseItem.itemType == ITEM_TYPE_TAG) {
                    v = new TagGridView(mContext);
                } else if (baseItem.itemType == ITEM_TYPE_RECIPE) {
                    v = new TreasuryArticleItemView(mContext);
                } else if (baseItem.itemType == ITEM_TYPE_DOUBLE_ALBUM) {
                    v = new TreasuryAlbumItemView(mContext);
                } else if (baseItem.itemType == ITEM_TYPE_SUB_MORE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.treasury_content_list_more, parent, false);
                } else if (baseItem.itemType == ITEM_TYPE_DIVIDER_1DP) {
                    v = new ImageView(mContext);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            1));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) v).setImageResource(R.color.divider);
                } else if (baseItem.itemType == ITEM_TYPE_MORE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (baseItem.itemType == ITEM_TYPE_MVP_NAVS) {
                    v = new TreasuryNavView(getContext());
                    v.setLayoutParams(new AbsListView.LayoutParams(BTScreenUtils.getScreenWidth(getContext()),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (baseItem.itemType == ITEM_TYPE_PARENTING_NEW_RECOMMEND_INFO) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.parenting_morning_read_item_view, parent, false);
                    ParentingDailyNewsHolder newsHolder = new ParentingDailyNewsHolder(v);
                    v.setTag(newsHolder);
                } else if (baseItem.itemType == ITEM_TYPE_PARENTING_NEW_MORE_TITLE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.parenting_new_more_title, parent, false);
                    ParentingTitleHolder holder = new ParentingTitleHolder(v);
                    v.setTag(holder);
                } else if (baseItem.itemType == ITEM_TYPE_PARENTING_ALBUM) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.item_parent_album_item_view, parent, false);
                    NewParentAlbumHolder holder = new NewParentAlbumHolder(v);
                    v.setTag(holder);
                }
            }
            return v;
        }

        /**
         * Registers the row with analytics using its own track info and ad track list. Album rows
         * and nav rows are skipped. Insert ads use ad monitoring, and other rows use parent
         * monitoring, with tag rows adding one log entry per category cell.
         */
        private void monitorItemView(BaseItem item, View view) {
            if ((item.itemType == ITEM_TYPE_DOUBLE_ALBUM && view instanceof TreasuryAlbumItemView)
                    || (item.itemType == ITEM_TYPE_MVP_NAVS && view instanceof TreasuryNavView)) {
                // do nothing
            } else {
                if (item.itemType == ITEM_TYPE_AD_INSERT) {
                    String trackInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(item);
                    AliAnalytics.instance.monitorAdView(view, getPageNameWithId(), trackInfo, null, trackApis);
                } else {
                    String trackInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(item);
                    AliAnalytics.ExtraLogObj extraLogObj = null;
                    if (item.itemType == ITEM_TYPE_TAG && item instanceof CategoryGridItem) {
                        extraLogObj = new AliAnalytics.ExtraLogObj();
                        extraLogObj.infos = ((CategoryGridItem) item).getLogComposes();
                    }
                    AliAnalytics.instance.monitorParentView(view, getPageNameWithId(), trackInfo,
                            null, extraLogObj, trackApis);
                }
            }
        }

        /**
         * Returns the first file item, or null for a null or empty list.
         */
        private FileItem firstFileItem(List<FileItem> fileItems) {
            if (ArrayUtils.isNotEmpty(fileItems)) {
                return fileItems.get(0);
            }
            return null;
        }
    }

    /**
     * "More" row that opens the tag list of a category, holding its id and name.
     */
    class SubCategoryMoreItem extends BaseItem {
        public int categoryId;
        public String categoryName;

        SubCategoryMoreItem(int categoryId, String categoryName, int itemType) {
            super(itemType);
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }

    }

    /**
     * Title row data. showRightPart makes album titles clickable, and categoryId is the target of
     * that click.
     */
    class SectionTitleItem extends BaseItem {
        String title;
        boolean showRightPart = false;
        boolean highlighted = false;
        int iconRes = 0;
        int categoryId;
        String subtitle;
        boolean isMusicSection = false;

        SectionTitleItem(String title, int itemType) {
            super(itemType);
            this.title = title;
        }
    }

    /**
     * One grid row of up to three sub-categories. Unused cells stay null.
     */
    class CategoryGridItem extends BaseItem {
        Category firstCategory;
        Category secondCategory;
        Category thirdCategory;

        CategoryGridItem(int itemType) {
            super(itemType);
        }

        /**
         * One log entry per filled cell in order, so a row with two categories gives two entries.
         */
        public List<AliAnalytics.LogCompose> getLogComposes() {
            List<AliAnalytics.LogCompose> list = new ArrayList<>();
            if (firstCategory != null) {
                list.add(new AliAnalytics.LogCompose(firstCategory.getLogTrackInfo(), null));
            }
            if (secondCategory != null) {
                list.add(new AliAnalytics.LogCompose(secondCategory.getLogTrackInfo(), null));
            }
            if (thirdCategory != null) {
                list.add(new AliAnalytics.LogCompose(thirdCategory.getLogTrackInfo(), null));
            }
            return list;
        }
    }

    /**
     * Three-cell tag row inflated from a layout. All filled cells share the same background
     * drawable.
     */
    class TagGridView extends LinearLayout {
        private Context context;

        private TextView tag0View;
        private TextView tag1View;
        private TextView tag2View;
        private Drawable tagBackground;

        public TagGridView(Context context) {
            super(context);
            this.context = context;

            LayoutInflater inflater;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.treasury_tag_grid_item, this, true);
            tag0View = (TextView) rootView.findViewById(R.id.tv_tag0);
            tag1View = (TextView) rootView.findViewById(R.id.tv_tag1);
            tag2View = (TextView) rootView.findViewById(R.id.tv_tag2);
            tagBackground = getResources().getDrawable(R.drawable.treasury_tag_grid_shape);
        }

        /**
         * A null or unnamed cell is cleared of text and background. A click listener is set only
         * for a non-null category.
         */
        public void bindTags(CategoryGridItem item) {
            if (item != null) {
                if (item.firstCategory != null) {
                    bindTagView(tag0View, item.firstCategory);
                    if (!TextUtils.isEmpty(item.firstCategory.getName())) {
                        tag0View.setBackground(tagBackground);
                        tag0View.setText(item.firstCategory.getName());
                    } else {
                        tag0View.setBackground(null);
                        tag0View.setText("");
                    }
                } else {
                    tag0View.setBackground(null);
                    tag0View.setText("");
                }
                if (item.secondCategory != null) {
                    bindTagView(tag1View, item.secondCategory);
                    if (!TextUtils.isEmpty(item.secondCategory.getName())) {
                        tag1View.setBackground(tagBackground);
                        tag1View.setText(item.secondCategory.getName());
                    } else {
                        tag1View.setBackground(null);
                        tag1View.setText("");
                    }
                } else {
                    tag1View.setBackground(null);
                    tag1View.setText("");
                }
                if (item.thirdCategory != null) {
                    bindTagView(tag2View, item.thirdCategory);
                    if (!TextUtils.isEmpty(item.thirdCategory.getName())) {
                        tag2View.setBackground(tagBackground);
                        tag2View.setText(item.thirdCategory.getName());
                    } else {
                        tag2View.setBackground(null);
                        tag2View.setText("");
                    }
                } else {
                    tag2View.setBackground(null);
                    tag2View.setText("");
                }
            }
        }

        /**
         * Missing ids become 0 and missing types -1 before they are captured by the click
         * listener.
         */
        private void bindTagView(TextView v, Category category) {
            if (v != null && category != null) {
                int id = 0;
                if (category.getId() != null) {
                    id = category.getId();
                }
                int type = -1;
                if (category.getType() != null) {
                    type = category.getType();
                }
                v.setOnClickListener(new TagClickListener(type, id, category.getName(), category.getLogTrackInfo()));
            }
        }

        /**
         * Opens the tag list for the captured type, id and name, then tells the sub-category
         * listener with the captured log info.
         */
        class TagClickListener implements OnClickListener {
            private int tagType;
            private int categoryId;
            private String categoryName;
            private String logInfo;

            TagClickListener(int tagType, int categoryId, String categoryName, String logInfo) {
                this.tagType = tagType;
                this.categoryId = categoryId;
                this.categoryName = categoryName;
                this.logInfo = logInfo;
            }

            @Override
            public void onClick(View view) {
                Intent intent = TreasuryTagListActivity.buildIntent(context, tagType, categoryId, categoryName);
                context.startActivity(intent);
                if (subCategoryClickListener != null) {
                    subCategoryClickListener.onSubCategoryClick(categoryId, logInfo);
                }
            }
        }
    }

    /**
     * Owner callbacks for banner taps and closes; a close also removes the row here.
     */
    public interface OnBannerClickListener {
        void onBannerClick(AdBannerItem item);

        void onBannerCloseClick(AdBannerItem item);
    }

    /**
     * Told of any navigation into a category, tag or album, with log info when a tag cell was
     * tapped.
     */
    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(int categoryId, String logInfo);
    }

    /**
     * Owner callbacks for ads inside album rows, with the page name for logging.
     */
    public interface OnAlbumAdClickListener {
        void onAlbumAdCloseClick(TreasuryAlbumAdItem adItem, String pageName);

        void onAlbumAdClick(TreasuryAlbumAdItem adItem, String pageName);
    }

    /**
     * Receives recipe row taps.
     */
    public interface OnContentItemClickListener {
        void onContentItemClick(TreasuryRecipeItem item);
    }

    /**
     * Receives inner urls from cards, nav items and section links.
     */
    public interface OnQbb6UrlItemClickListener {
        void onQbb6UrlClick(String url);
    }

    /**
     * Slide direction reports from the gesture detector, sent while the list is being dragged.
     */
    public interface OnTreasuryListScrollListener {
        void onSlideUp();

        void onSlideDown();
    }

}
