/*
 * Shows one tag's list of treasury content: articles, recipes, albums, playlists or a top list of
 * albums, chosen by the content type in the launching intent. onCreate fills the list from the
 * TreasuryMgr cache when it has items, and asks the network again only when the stored refresh
 * time is older than an interval set per type. When the cache is empty it shows the loading state
 * and requests at once. Request ids from TreasuryMgr are matched by the five message receivers
 * against requestId for first loads and against mMoreRequestId for paging, choosing between
 * refreshOK and onMoreList. A vertical scroll on the list shows or hides the music bar, and like
 * or comment changes reported by child screens are applied to rows and handed back to the caller
 * on exit.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.audio.LibPlaylistListRes;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibArticleListRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.mgr.UserDataMgr;

import java.util.List;

/**
 * Relies on the base activity for the shared list state (mItems, mGetContent, mGetIsOK, mGetTags,
 * mMoreRequestId) and for refreshOK, onMoreList and updateList, which turn a TreasuryListRes into
 * rows.
 */
public class TreasuryTagListActivity extends TreasuryBaseActivity{
    /**
     * Selects both the loading branch in onCreate and the page name: 0 articles, 2 recipes, 5
     * albums, 13 playlists, 14 top list; -1 when the intent has no extra, in which case no branch
     * loads anything.
     */
    private int contentType;
    /**
     * Id of the outstanding first-page or refresh request; 0 means none is awaited, and each
     * receiver resets it to 0 once its response is taken so repeated deliveries are ignored.
     */
    private int requestId = 0;
    /**
     * Last item id and liked flag reported back by a child screen, kept so finishWithResult can
     * pass them on to whoever opened this page.
     */
    private int itemId;
    private boolean itemLiked = false;
    /**
     * Category id passed to every TreasuryMgr cache and request call; for types 13 and 14 it is
     * replaced in onCreate by a value derived from the user id.
     */
    private int tagId;
    private GestureDetector gestureDetector;
    /**
     * When true, the playlist branch skips its cache and always requests from the network.
     */
    private boolean isModuleSkip;
    /**
     * The title bar, list and empty view must exist before the loading branch runs, because
     * setState and updateList act on them right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fallback; when an intent is present the title is replaced by the
        // treasury_tag_name extra.
        String tagName = getResources().getString(R.string.str_parent_ast_audio_title);
        if (getIntent() != null) {
            contentType = getIntent().getIntExtra("treasury_content_type", -1);
            tagId = getIntent().getIntExtra("treasury_tag_id", -1);
            isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
            tagName = getIntent().getStringExtra("treasury_tag_name");
            // src is forwarded to requestPlayLists; buildIntent puts no src extra, so it reads -1
            // unless the caller adds one.
            src = getIntent().getIntExtra("src", -1);
        }

        setContentView(R.layout.refresh_list);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(tagName);
        mTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by the header count so it indexes the adapter's items
                // rather than the ListView's rows; for example, with one header the first item
                // arrives as position 1 and is passed on as 0.
                onListItemClick((ListView) parent, view, position-mListView.getHeaderViewsCount(), id, false);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector only watches scroll distance; returning false leaves the touch to
                // the ListView so scrolling and clicks still work.
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                return false;
            }
        });
        initMusicPlayBar();
        // Only creates the gesture detector used above to show and hide the
        // music bar while the list scrolls.
        initGestureDetector();
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        // Each branch follows the same pattern: show cached items with setState(0, ...) and
        // refresh if stale, or show setState(1, ...) and request immediately; mGetContent tells
        // the receivers a first-page response is expected.
        if (contentType == 2) {
            List<LibRecipe> recipes = mgr.getRecipes(contentType, getTagId());
            if (ArrayUtils.isNotEmpty(recipes)) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.recipeList = recipes;
                updateList(treasuryListRes, contentType, false, false);

                long lastUpdateTime = mgr.getRefreshTime(contentType, getTagId());
                // The elapsed time is divided with integer division, so 23 hours (82,800,000 ms)
                // gives 0 and keeps the cache, while 25 hours gives 1 and starts a refresh.
                long nowTime = System.currentTimeMillis();
                // refresh cached recipes once a day
                if ((nowTime - lastUpdateTime) / 86400000L >= 1) {
                    requestId = mgr.requestRecipesByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestRecipesByCid(getTagId(), 0, true);
                mGetContent = true;
            }
        } else if (contentType == 0) {
            List<LibArticle> articles = mgr.getArticles(tagId);
            if (ArrayUtils.isNotEmpty(articles)) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.articleList = articles;
                updateList(treasuryListRes, contentType, false, false);

                long lastUpdateTime = mgr.getRefreshTime(contentType, getTagId());
                long nowTime = System.currentTimeMillis();
                // refresh cached articles once a day
                if ((nowTime - lastUpdateTime) / 86400000L >= 1) {
                    requestId = mgr.requestArticlesByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestArticlesByCid(getTagId(), 0, true);
                mGetContent = true;
            }
        } else if (contentType == 5) {
            // Album-style types (5, 13, 14) switch the refresh bar to the card background and bind
            // the music service, which feeds the music play bar.
            mUpdateBar.setBackgroundResource(R.color.bg_card_item);
            List<LibAlbum> albums = mgr.getAlbums(5, getTagId());
            if (ArrayUtils.isNotEmpty(albums)) {
                setState(0, false, false, true);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.albumList = albums;
                updateList(treasuryListRes, contentType, false, false);

                // Here the unit is 30 minutes: 29 minutes elapsed gives 0 and keeps the cache, 31
                // minutes gives 1 and requests page 0 again.
                long lastUpdateTime = mgr.getRefreshTime(contentType, getTagId());
                long nowTime = System.currentTimeMillis();
                // refresh cached albums every 30 minutes
                if ((nowTime - lastUpdateTime) / 1800000L >= 1) {
                    requestId = mgr.requestRecommAlbumsByCid(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, true);
                requestId = mgr.requestRecommAlbumsByCid(getTagId(), 0, true);
                mGetContent = true;
            }
            bindMusicService();
        } else if (contentType == 13) {
            mUpdateBar.setBackgroundResource(R.color.bg_card_item);
            bindMusicService();
            // The user id is reduced modulo Integer.MAX_VALUE so it fits an int and is used as the
            // tag id; for example, a uid of 2147483650 becomes 3. It must be set before
            // getPlayLists so the cache lookup uses the same key as the request.
            tagId = (int)(UserDataMgr.getInstance().getUID() % 2147483647);
            List<LibPlaylist> playlists = mgr.getPlayLists(13, getTagId());
            // With isModuleSkip true the cached playlists are ignored and the else branch loads
            // fresh data.
            if (ArrayUtils.isNotEmpty(playlists) && !isModuleSkip) {
                setState(0, false, false, false);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.playlistList = playlists;
                updateList(treasuryListRes, contentType, false, false);

                // The unit is 5 minutes (300,000 ms): 4 minutes 59 seconds gives 0, 5 minutes or
                // more gives at least 1.
                long lastUpdateTime = mgr.getRefreshTime(contentType, getTagId());
                long nowTime = System.currentTimeMillis();
                // refresh cached playlists every 5 minutes
                if ((nowTime - lastUpdateTime) / 300000L >= 1) {
                    requestId = mgr.requestPlayLists(getTagId(), 0, true, src);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, false);
                requestId = mgr.requestPlayLists(getTagId(), 0, true, src);
                mGetContent = true;
            }
        } else if (contentType == 14) {
            mUpdateBar.setBackgroundResource(R.color.bg_card_item);
            bindMusicService();
            // Like the playlist branch, the top list is keyed by the user-derived id rather than
            // the intent's tag id.
            tagId = (int)(UserDataMgr.getInstance().getUID() % 2147483647);
            List<LibAlbum> topLists = mgr.getAlbums(14, getTagId());
            if (ArrayUtils.isNotEmpty(topLists)) {
                setState(0, false, false, false);
                TreasuryListRes treasuryListRes = new TreasuryListRes();
                treasuryListRes.topListAlbums = topLists;
                updateList(treasuryListRes, contentType, false, false);

                long lastUpdateTime = mgr.getRefreshTime(contentType, getTagId());
                long nowTime = System.currentTimeMillis();
                // refresh cached top list every 5 minutes
                if ((nowTime - lastUpdateTime) / 300000L >= 1) {
                    requestId = mgr.requestTopList(getTagId(), 0, true);
                    mGetContent = true;
                }
            } else {
                setState(1, false, true, false);
                requestId = mgr.requestTopList(getTagId(), 0, true);
                mGetContent = true;
            }
        }
        // Makes the empty view consume touches so they do not reach the views behind it.
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
    }

    /**
     * Creates the detector only once; repeated calls keep the existing instance.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    if (mMusicBar != null) {
                        if (v1 <= -10.0F) {
                            mMusicBar.showMusicPlayBar();
                        }else if (v1 >= 10) {
                            mMusicBar.hideMusicPlayBar();
                        }
                    }
                    // Returning false keeps the detector from claiming the gesture, matching the
                    // list's own touch listener.
                    return false;
                }
            });
        }
    }

    /**
     * All five receivers are registered whatever the content type; the request-id checks make each
     * one act only on responses to requests this screen made.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/lib/album/toplist/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Responses without a request id, or with id 0, are dropped because 0 is the value
                // that means nothing is pending.
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                List<LibAlbum> albums = null;
                // A match on mMoreRequestId marks a paging response, which is appended through
                // onMoreList instead of replacing the list.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, false);
                    boolean hasMore = false;
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        albums = res.getList();
                        int count = bundle.getInt("count");
                        // More pages are assumed only when the page came back full: for example, a
                        // count of 20 with 20 albums gives true, and 15 albums or a null list
                        // gives false.
                        hasMore = albums == null || albums.size() < count ? false : true;
                        // A null start from the server also ends paging, even when the page was
                        // full.
                        if (res.getStart() == null) {
                            hasMore = false;
                        }
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.topListAlbums = albums;
                    onMoreList(treasuryListRes, 14, hasMore);
                } else {
                    // First-page responses are accepted only while a request is flagged as pending
                    // and the id matches the one stored in requestId.
                    if (!mGetContent) {
                        return;
                    }
                    if (TreasuryTagListActivity.this.requestId == 0
                            || TreasuryTagListActivity.this.requestId != requestId) {
                        return;
                    }
                    // Both markers are cleared before handling so a second delivery with the same
                    // id returns early.
                    TreasuryTagListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                        if (res != null) {
                            albums = res.getList();
                        }
                        // The list is updated only while mGetTags is false; mGetIsOK is still set
                        // either way.
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.topListAlbums = albums;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        // On error the empty view is shown only when no items, cached or loaded,
                        // are on screen, so a failed refresh keeps the cached list visible.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/playlists/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, false);
                    List<LibPlaylist> playLists = null;
                    boolean hasMore = false;
                    LibPlaylistListRes res = (LibPlaylistListRes) msg.obj;
                    if (res != null) {
                        playLists = res.getLibPlaylistList();
                        int count = bundle.getInt("count");
                        hasMore = playLists == null || playLists.size() < count ? false : true;
                        if (res.getStart() == null) {
                            hasMore = false;
                        }
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.playlistList = playLists;
                    onMoreList(treasuryListRes, 13, hasMore);
                } else {
                    if (!mGetContent) {
                        return;
                    }
                    if (TreasuryTagListActivity.this.requestId == 0
                            || TreasuryTagListActivity.this.requestId != requestId) {
                        return;
                    }
                    TreasuryTagListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibPlaylistListRes res = (LibPlaylistListRes) msg.obj;
                        List<LibPlaylist> playlists = null;
                        if (null != res) {
                            // An empty or null title from the server falls back to the localized
                            // default, and the title is replaced on every successful first-page
                            // response.
                            String title = TextUtils.isEmpty(res.getPlaylistTitle()) ?
                                    getResources().getString(R.string.today_well_chosen) :
                                    res.getPlaylistTitle();
                            mTitleBar.setTitleText(title);
                            playlists = res.getLibPlaylistList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.playlistList = playlists;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/articles/get/by/catagery", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                List<LibArticle> articles = null;
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);

                    // Here a null response also ends paging; otherwise it is true only when a
                    // non-null page holds at least count articles.
                    boolean hasMore = true;
                    LibArticleListRes res = (LibArticleListRes) msg.obj;
                    if (res != null) {
                        articles = res.getList();
                        int count = bundle.getInt("count");
                        hasMore = articles != null && articles.size() >= count ? true : false;
                    } else {
                        hasMore = false;
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.articleList = articles;
                    onMoreList(treasuryListRes, 0, hasMore);
                } else {
                    if (!mGetContent) {
                        return;
                    }
                    if (TreasuryTagListActivity.this.requestId == 0
                            || TreasuryTagListActivity.this.requestId != requestId) {
                        return;
                    }
                    TreasuryTagListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibArticleListRes res = (LibArticleListRes) msg.obj;
                        if (res != null) {
                            articles = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.articleList = articles;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/lib/recipes/get/by/catagery", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                List<LibRecipe> recipes = null;
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);

                    boolean hasMore = false;
                    LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                    if (res != null) {
                        recipes = res.getList();
                        int count = bundle.getInt("count");
                        // Unlike the top-list and playlist handlers, only the count is checked
                        // here; the response's start value is not consulted.
                        hasMore = recipes == null || recipes.size() < count ? false : true;
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.recipeList = recipes;
                    onMoreList(treasuryListRes, 2, hasMore);
                } else {
                    if (!mGetContent) {
                        return;
                    }
                    if (TreasuryTagListActivity.this.requestId == 0
                            || TreasuryTagListActivity.this.requestId != requestId) {
                        return;
                    }
                    TreasuryTagListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                        if (res != null) {
                            recipes = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.recipeList = recipes;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
        // Serves content type 5, whose requests are made with requestRecommAlbumsByCid in
        // onCreate.
        registerMessageReceiver("/lib/recommend/albums/get/by/catagery", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                List<LibAlbum> albums = null;
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);

                    boolean hasMore = false;
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        albums = res.getList();
                        int count = bundle.getInt("count");
                        hasMore = albums == null || albums.size() < count ? false : true;
                    }
                    TreasuryListRes treasuryListRes = new TreasuryListRes();
                    treasuryListRes.albumList = albums;
                    onMoreList(treasuryListRes, 5, hasMore);
                } else {
                    if (!mGetContent) {
                        return;
                    }
                    if (TreasuryTagListActivity.this.requestId == 0
                            || TreasuryTagListActivity.this.requestId != requestId) {
                        return;
                    }
                    TreasuryTagListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                        if (res != null) {
                            albums = res.getList();
                        }
                        if (!mGetTags) {
                            TreasuryListRes treasuryListRes = new TreasuryListRes();
                            treasuryListRes.albumList = albums;
                            refreshOK(treasuryListRes, contentType, false, false);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null, contentType, false, false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each return to the foreground sets the base class's mIsFirstScroll flag again once the list
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            mIsFirstScroll = true;
        }
    }

    /**
     * Tells the base class which content type its rows and requests belong to.
     */
    @Override
    protected int getItemType() {
        return contentType;
    }

    /**
     * Lets the base class store a new request id here, so the receivers match its first-page
     * response the same way as one made in onCreate.
     */
    @Override
    protected void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * After onCreate this is the user-derived id for types 13 and 14 and the intent's tag id
     * otherwise.
     */
    @Override
    protected int getTagId() {
        return tagId;
    }


    /**
     * Always false: this page lists a tag's content, not favorites.
     */
    @Override
    protected boolean isFav() {
        return false;
    }

    /**
     * Returns from both the web page and the album page are handled the same way, and only when
     * they ended with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB:
            case ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM:
                if (data == null) {
                    break;
                }
                // The values are stored as well as applied, so leaving this page later reports the
                // most recent change to the caller.
                itemId = data.getIntExtra("treasury_item_id", 0);
                itemLiked = data.getBooleanExtra("treasury_item_liked", false);
                // -1 is the default when the child reports no comment count; onUpdateItem receives
                // it as is.
                int comment = data.getIntExtra("treasury_item_comment_num", -1);
                onUpdateItem(itemId, itemLiked, comment);
                break;
            default:
                break;
        }
    }

    /**
     * Types without a mapping fall back to the base class name.
     */
    @Override
    public String getPageName() {
        if (contentType == 14) {
            return "Lib_Top_Album_List";
        }else if (contentType == 2) {
            return "Lib_Recipe_List";
        }else if (contentType == 5) {
            return "Lib_Album_List";
        }else if (contentType == 0) {
            return "Lib_Article_List";
        }else if (contentType == 8) {
            return "Lib_Food_List";
        }else if (contentType == 13) {
            return "Lib_Album_Playlist";
        }
        return super.getPageName();
    }

    /**
     * Back is handled on key-up so the result is set before finishing; returning false does not
     * stop the event from reaching other handlers.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * mIsBack is set before finish() so the base class can tell a back exit from other ways the
     * page closes.
     */
    private void finishWithResult() {
        mIsBack = true;
        // A result is set only after a child screen has reported an item with a positive id;
        // otherwise the page finishes without setting one.
        if (itemId > 0) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", itemId);
            intent.putExtra("treasury_item_liked", itemLiked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Standard entry point: opens the page with its cache allowed, since the module-skip flag is
     * passed as false.
     */
    public static Intent buildIntent(Context context, int type, int id, String tagName) {
        return buildIntentInternal(context, type, id, tagName, false);
    }

    /**
     * The type, tag id and name become the extras onCreate reads; forceRefresh is stored under
     * is_module_skip, which only the playlist branch consults.
     */
    private static Intent buildIntentInternal(Context context, int type, int id, String tagName, boolean forceRefresh) {
        Intent intent = new Intent(context, TreasuryTagListActivity.class);
        intent.putExtra("treasury_content_type", type);
        intent.putExtra("treasury_tag_id", id);
        intent.putExtra("treasury_tag_name", tagName);
        intent.putExtra("is_module_skip", forceRefresh);
        return intent;
    }
}
