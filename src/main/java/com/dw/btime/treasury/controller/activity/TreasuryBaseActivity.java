/*
 * Shared base for the treasury list screens: it fills one ListView with article, recipe, food,
 * album, playlist and top-list rows through an inner adapter keyed by the TYPE_ constants.
 * Subclasses supply getItemType, getTagId, getBid, isFav and setRequestId. onDoRefresh and onMore
 * send requests through the TreasuryMgr singleton and move the inherited mState to busy values.
 * refreshOK/updateList rebuild mItems from a TreasuryListRes, and onMoreList appends a page to it.
 * The adapter reads the inherited mItems directly, so every change must be followed by
 * notifyDataSetChanged. As a music state listener, the class also keeps playlist rows in step with
 * BBMusicHelper playback.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;
import com.dw.btime.common.item.ParentingAlbumBaseItem;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.music.BBMusicDataHelper;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.library.LibBaseItem;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewParentAlbumHolder;
import com.dw.btime.parent.controller.activity.FavAudioActivity;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.PregBBMusicItemFactory;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryAlbumDoubleItem;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.btime.treasury.item.TreasuryArticleItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.PgntFoodItemView;
import com.dw.btime.treasury.view.TreasuryAlbumItemView;
import com.dw.btime.treasury.view.TreasuryArticleItemView;
import com.dw.btime.treasury.view.TreasuryFavAlbumItemView;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.treasury.view.TreasuryTopListAlbumView;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses override the protected hooks near the bottom to pick the content type, tag, baby and
 * favorites mode. It receives half-row clicks from paired album rows through
 * TreasuryAlbumItemView.OnItemClickListener, and playback events through
 * OnBBMusicPlayStateListener.
 */
public class TreasuryBaseActivity extends BTListBaseActivity
        implements TreasuryAlbumItemView.OnItemClickListener, OnBBMusicPlayStateListener {
    /**
     * These values double as adapter view types and are returned straight from getItemViewType, so
     * every one must stay below the count of 10 that getViewTypeCount reports. TYPE_MORE is 0,
     * which is also the type used for null items and the type of mMoreItem.
     */
    protected static final int TYPE_MORE              = 0;
    protected static final int TYPE_ARTICLE           = 1;
    protected static final int TYPE_RECIPE            = 2;
    protected static final int TYPE_ALBUM             = 3;
    protected static final int TYPE_FOOD              = 4;
    protected static final int TYPE_PLAYLIST          = 5;
    protected static final int TYPE_TOPLIST           = 6;
    protected static final int TYPE_DIVIDER           = 7;
    protected static final int TYPE_FAV_ALBUM         = 8;
    /**
     * The adapter is created lazily by refreshAdapter the first time a list is shown. It is null
     * before that and again after onDestroy.
     */
    protected TreasuryTagBaseAdapter mAdapter;
    /**
     * A single shared "load more" row, built with type 0 (TYPE_MORE). refreshAdapter appends this
     * same instance whenever more pages exist, and onMoreList removes it by type before appending
     * a page.
     */
    protected BaseItem              mMoreItem    = new BaseItem(0);
    /**
     * Holds the id returned by the latest load-more request. When onMore sends nothing, such as
     * for food outside favorites, the previous id is kept.
     */
    protected int                  mMoreRequestId = 0;
    protected long mCurBid = 0;
    /**
     * Passed unchanged to TreasuryMgr.requestPlayLists on both refresh and load-more.
     */
    protected int src;
    //营养餐
    protected int mFoodItemWidth;
    protected int mFoodItemHeight;
    /**
     * Thumbnail size shared by article and recipe rows, since both are drawn with
     * TreasuryArticleItemView.
     */
    protected int mArticleThumWidth;
    protected int mArticleThumHeight;
    /**
     * Handed, together with mScreenWidth, to TreasuryAlbumItemView.setInfo so that it can lay out
     * the two halves of a paired album row.
     */
    protected int mAlbumThumHeight;
    protected int mAlbumThumInterval;
    protected int mScreenWidth;
    /**
     * Babies filtered by findBabys in onCreate. changeBaby indexes into this list by radio
     * position.
     */
    protected List<BabyData> mBabys = null;
    protected boolean mPause = false;
    /**
     * When true, onStop does not move playback into foreground mode. Nothing in this class sets
     * it.
     */
    protected boolean mIsBack = false;
    protected BBMusicBar mMusicBar;
    protected boolean mGetTags = false;
    /**
     * mGetContent is set when a refresh request is sent. mGetIsOK is read by refreshOK, which also
     * resets it to false after a rebuild.
     */
    protected boolean mGetContent = false;
    protected boolean mGetIsOK = false;
    /**
     * Remembers the type-15 album seen on a favorites first page, even when its songNum is 0 and
     * no row was added for it.
     */
    protected TreasuryAlbumItem favAudiosAlbumItem;
    private TextView emptyContentView;
    protected boolean mIsFirstScroll = true;
    protected int mOldFirstVisibleItem = 0;
    protected int mOldLastVisibleItem = 0;
    protected int mOldTop = 0;
    /**
     * Holds the id of the last item of the latest page, or the playlist/top-list start offset held
     * by TreasuryMgr. In favorites mode, onBTMore passes it to onMore as the paging cursor.
     */
    protected long mLastId;
    protected boolean mScrollingUp = false;
    protected View mBabyTabView;
    protected TitleBarV1 mTitleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw display width is later given to album pair rows so that each half can be sized.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDestroy = false;
        // The baby list is built once, before any list is shown, so that changeBaby can use it.
        findBabys();
        mArticleThumWidth = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_width);
        mArticleThumHeight = getResources().getDimensionPixelSize(R.dimen.treasury_article_item_pic_height);
        mAlbumThumHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_thumb_height);
        mAlbumThumInterval = getResources().getDimensionPixelSize(R.dimen.treasury_album_item_content_padding_left);
        mFoodItemWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_width);
        mFoodItemHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_height);
    }

    /**
     * Subclasses must call this after setting a layout that contains R.id.music_play_bar, because
     * the bar is used right after lookup.
     */
    protected void initMusicPlayBar() {
        mMusicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        mMusicBar.updateMusicPlayBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        //切换到前台
        BBMusicHelper.setUpBBStopForeground();
        // When music is neither playing nor paused, the bar's animation is cleared and the bar is
        // hidden, so a stale bar does not remain on return.
        if(!isMusicActive() && mMusicBar != null) {
            mMusicBar.clearAnimation();
            IdeaViewUtils.setViewGone(mMusicBar);
        }
        // File loading restarts only if the list is not mid-scroll.
        if(!mIsScroll){
            startFileLoad();
        }
    }

    /**
     * Only the Playing and Paused states count as active. Every other BBState is treated as idle
     * by onResume.
     */
    private boolean isMusicActive(){
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is switched to foreground mode only when the screen is not being left via back
        // and the app itself is no longer in front, i.e. the user went to another app. onResume
        // undoes this.
        if (!mIsBack && !AppUtils.isAppResume(this)) {
            //切换到后台
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroyed flag is set before loads are stopped and the music helper is unbound.
        mDestroy = true;
        stopFileLoad();
        BBMusicHelper.unBindHelper(this);
        // The adapter is detached before mAdapter is nulled and mItems is cleared, so the ListView
        // is no longer reading the list when it empties.
        if(mListView != null) {
            mListView.setAdapter(null);
        }
        if(mMusicBar != null) {
            mMusicBar.onDestroy();
        }
        mAdapter = null;
        if(mItems != null) {
            mItems.clear();
        }
        if(mBabys != null) {
            mBabys.clear();
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        if(mState == 0) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            int itemType = getItemType();
            int requestId = 0;
            // request types: 0 article, 2 recipe, 5 album, 13 playlist, 14 top list
            if(itemType == 0) {
                requestId = mgr.requestArticlesByCid(getTagId(), 0, true);
            } else if(itemType == 2) {
                requestId = mgr.requestRecipesByCid(getTagId(), 0, true);
            } else if(itemType == 5) {
                requestId = mgr.requestRecommAlbumsByCid(getTagId(), 0, true);
            } else if(itemType == 13) {
                requestId = mgr.requestPlayLists(getTagId(), 0, true, src);
            } else if(itemType == 14) {
                requestId = mgr.requestTopList(getTagId(), 0, true);
            }
            // The returned request id goes to the subclass hook. The base implementation ignores
            // it.
            setRequestId(requestId);
            mGetContent = true;
            // Moves to state 2, so further pulls are ignored until refreshOK sets the state back
            // to 0.
            setState(2, false, true, true);
        }
    }

    /**
     * No-op hook. Subclasses override it to keep the id of the refresh request just sent.
     */
    protected void setRequestId(int requestId) {

    }

    /**
     * Handles whole-row taps. Article, recipe and food rows log a click and open their url. Album
     * pairs and the more row do nothing here, because album halves are handled by onItemClick.
     * Playlists open their innerUrl without logging. Top-list and favorite rows open album
     * screens.
     */
    protected void onListItemClick(ListView l, View v, int position,
                                   long id, boolean isHeader) {
        // getItem returns null for positions outside mItems, so such taps do nothing.
        BaseItem item = (BaseItem)mAdapter.getItem(position);
        if(item != null){
            if(item.itemType == TYPE_ARTICLE) {
                TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                addLog(getPageNameWithId(), "Click", articleItem.logTrackInfoV2);
                onQbb6Click(articleItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
            } else if(item.itemType == TYPE_RECIPE) {
                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                addLog(getPageNameWithId(), "Click", recipeItem.logTrackInfoV2);
                onQbb6Click(recipeItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
            } else if(item.itemType == TYPE_ALBUM || item.itemType == TYPE_MORE) {

            } else if(item.itemType == TYPE_FOOD) {
                TreasuryFoodItem foodItem = (TreasuryFoodItem)item;
                addLog(getPageNameWithId(), "Click", foodItem.logTrackInfoV2);
                onQbb6Click(foodItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
            } else if(item.itemType == TYPE_PLAYLIST) {
                NewParentSelectedAlbumCardItem albumCardItem = (NewParentSelectedAlbumCardItem)item;
                onQbb6Click(albumCardItem.innerUrl);
            } else if(item.itemType == TYPE_TOPLIST) {
                // The instanceof check guards the cast. Top-list rows open the album detail as a
                // plain start, with no result expected.
                if(item instanceof TreasuryAlbumItem){
                    TreasuryAlbumItem albumItem = (TreasuryAlbumItem)item;
                    addLog(getPageNameWithId(), "Click", albumItem.logTrackInfoV2);
                    Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                    intent.putExtra("treasury_album_id", albumItem.albId);
                    intent.putExtra("is_module_skip", true);
                    intent.putExtra("treasury_item_secret", albumItem.secret);
                    intent.putExtra("logTrackInfo", albumItem.logTrackInfoV2);
                    startActivity(intent);
                }
            } else if(item.itemType == TYPE_FAV_ALBUM) {
                if(item instanceof TreasuryAlbumItem){
                    TreasuryAlbumItem albumItem = (TreasuryAlbumItem)item;
                    addLog(getPageNameWithId(), "Click", albumItem.logTrackInfoV2);
                    // isFavAlbum is true only for the pinned type-15 album on a favorites first
                    // page. That row opens the favorite-audio screen instead of an album detail.
                    if(albumItem.isFavAlbum) {
                        FavAudioActivity.startToThis(this, albumItem.albId, albumItem.title);
                    } else {
                        Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                        intent.putExtra("treasury_album_id", albumItem.albId);
                        intent.putExtra("is_module_skip", true);
                        intent.putExtra("treasury_item_secret", albumItem.secret);
                        intent.putExtra("logTrackInfo", albumItem.logTrackInfoV2);
                        // This detail is started for a result. onActivityResult in this class only
                        // forwards to super, so subclasses handle the result.
                        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the bid of the baby at radioPos, or 0 when the list is missing or empty or that baby
     * has no BID. With a non-empty list, radioPos must lie in 0..size-1, or get throws.
     */
    protected long changeBaby(int radioPos) {
        long bid = 0;
        if(mBabys != null && !mBabys.isEmpty()) {
            BabyData babyData = mBabys.get(radioPos);
            if(babyData.getBID() != null) {
                bid = babyData.getBID();
            }
        }
        return bid;
    }

    /**
     * Applies a like or comment change to the first row whose type-specific id equals id, scanning
     * in list order. Only article, food, recipe and album pair rows are checked. Example: with an
     * article id 5 at row 2 and a recipe id 5 at row 7, only the article is updated.
     */
    protected void onUpdateItem(int id, boolean liked, int commentNum) {
        if(ArrayUtils.isEmpty(mItems)) {
            return;
        }
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if(item == null){
                continue;
            }
            if(item.itemType == TYPE_ARTICLE){
                // The loop stops at the first match, since the helpers may remove row i, which
                // would shift the later rows under the loop index.
                if(updateArticleItem(id, liked, commentNum, i, item)) break;
            } else if(item.itemType == TYPE_FOOD) {
                if(updateFoodItem(id, liked, i, item)) break;
            } else if(item.itemType == TYPE_RECIPE) {
                if(updateRecipeItem(id, liked, commentNum, i, item)) break;
            } else if(item.itemType == TYPE_ALBUM){
                if(updateAlbumItem(id, liked, item)) break;
            }
        }
    }

    /**
     * In favorites mode, an unlike removes the row, and a like changes nothing. Otherwise liked is
     * stored, and commentNum too unless it is the -1 sentinel. Any id match returns true and
     * notifies the adapter.
     */
    private boolean updateArticleItem(int id, boolean liked, int commentNum, int i, BaseItem item) {
        if(item instanceof TreasuryArticleItem) {
            TreasuryArticleItem article = (TreasuryArticleItem) item;
            if (article.artId == id) {
                if(isFav()){
                    if(!liked) {
                        mItems.remove(i);
                    }
                } else {
                    article.liked = liked;
                    if(commentNum != -1) {
                        article.commentNum = commentNum;
                    }
                }
                if(mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Food rows store no like state. An unlike removes the row only in favorites mode, but any id
     * match still notifies and ends the search.
     */
    private boolean updateFoodItem(int id, boolean liked, int i, BaseItem item) {
        if(item instanceof TreasuryFoodItem) {
            TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
            if (foodItem.foodId == id) {
                if(isFav()){
                    if(!liked) {
                        mItems.remove(i);
                    }
                }
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as articles: in favorites mode an unlike removes the row, otherwise liked and
     * commentNum (unless -1) are stored on the item.
     */
    private boolean updateRecipeItem(int id, boolean liked, int commentNum, int i, BaseItem item) {
        if(item instanceof TreasuryRecipeItem) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
            if (recipeItem.recId == id) {
                if(isFav()){
                    if(!liked) {
                        mItems.remove(i);
                    }
                } else {
                    recipeItem.liked = liked;
                    if(commentNum != -1) {
                        recipeItem.commentNum = commentNum;
                    }
                }
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks both halves of a paired row and flips liked on the matching one. Rows are never
     * removed here. Favorite albums use TYPE_FAV_ALBUM, so onUpdateItem never routes them to this
     * method.
     */
    private boolean updateAlbumItem(int id, boolean liked, BaseItem item) {
        if(item instanceof TreasuryAlbumDoubleItem){
            TreasuryAlbumDoubleItem albumItem = (TreasuryAlbumDoubleItem)item;
            if(albumItem.item1 != null && albumItem.item1.albId == id){
                albumItem.item1.liked = liked;
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
            if(albumItem.item2 != null && albumItem.item2.albId == id){
                albumItem.item2.liked = liked;
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Favorites screens override this to return true. That switches load-more to cursor paging,
     * makes unlikes remove rows, and lists albums one per row.
     */
    protected boolean isFav() {
        return false;
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    protected void setEmptyVisible(boolean visible, boolean white) {
       IdeaViewUtils.setEmptyViewVisible(mEmpty, this, visible, white);
    }

    /**
     * Outside favorites, position is not used: articles, recipes and albums take their offset from
     * the manager's cached list size, and playlists and top lists use the manager's stored start.
     * Example: 40 cached articles for the tag give requestArticlesByCid(tag, 40, false). In
     * favorites mode, position is the last-id cursor. bid is not read.
     */
    protected void onMore(long position, int type, long bid, boolean isFav) {
        if(mState == 0) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            int count;

            // request types: 0 article, 2 recipe, 5 album, 8 food, 13 playlist, 14 top list
            if(type == 0) {
                if(isFav){
                    mMoreRequestId = mgr.requestTreasuryFavArticles(position, false);
                } else {
                    List<LibArticle> articleList = mgr.getArticles(getTagId());
                    count = articleList != null ? articleList.size() : 0;
                    mMoreRequestId = mgr.requestArticlesByCid(getTagId(), count, false);
                }
            } else if(type == 2) {
                if(isFav){
                    mMoreRequestId = mgr.requestTreasuryFavRecipes(position, false);
                } else {
                    // Recipes are looked up by item type and tag, while albums are looked up with
                    // the fixed type 5 and the tag.
                    List<LibRecipe> recipeList = mgr.getRecipes(getItemType(), getTagId());
                    count = recipeList != null ? recipeList.size() : 0;
                    mMoreRequestId = mgr.requestRecipesByCid(getTagId(), count, false);
                }
            } else if(type == 5) {
                if(isFav) {
                    mMoreRequestId = mgr.requestTreasuryFavAlbums(position, false);
                } else {
                    List<LibAlbum> albumList = mgr.getAlbums(5, getTagId());
                    count = albumList != null ? albumList.size() : 0;
                    mMoreRequestId = mgr.requestRecommAlbumsByCid(getTagId(), count, false);
                }
            } else if(type == 8) {
                // Food pages load only in favorites mode. Outside it no request is sent, but the
                // state below is still set.
                if(isFav) {
                    mMoreRequestId = mgr.requestTreasuryFavFoods(position, false);
                }
            } else if(type == 13) {
                int start = mgr.getPlaylistStart();
                mMoreRequestId = mgr.requestPlayLists(getTagId(), start,false, src);
            } else if(type == 14) {
                int start = mgr.getTopListStart();
                mMoreRequestId = mgr.requestTopList(getTagId(), start,false);
            }

            // State 3 marks a load-more in flight. Further onMore calls are ignored until the
            // state returns to 0.
            setState(3, false, false, true);
        }
    }

    /**
     * Keeps babies whose right value is 1. The first one is always kept. A later baby is appended
     * as soon as its birthday lies at least 183 days from any one kept baby, checked in order.
     * Example: kept baby born day 0 and candidate born day 59 → skipped; candidate born day 212 →
     * kept.
     */
    protected void findBabys() {
        BabyDataMgr mgr = BabyDataMgr.getInstance();
        List<BabyData> babyList = mgr.getBabyList();
        if(babyList != null && babyList.size() > 0) {
            for(int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if(baby != null && 1 == BabyDataUtils.getBabyRight(baby)) {
                    if(mBabys == null) {
                        mBabys = new ArrayList<BabyData>();
                        mBabys.add(baby);
                    } else if(mBabys.isEmpty()) {
                        mBabys.add(baby);
                    } else {
                        // A missing birthday contributes 0. d1 keeps the value from the previous
                        // kept baby when the current one has no birthday.
                        long d1 = 0;
                        long d2 = 0;
                        for(int m = 0; m < mBabys.size(); m++) {
                            if(mBabys.get(m).getBirthday() != null) {
                                d1 = mBabys.get(m).getBirthday().getTime();
                            }
                            if(baby.getBirthday() != null) {
                                d2 = baby.getBirthday().getTime();
                            }
                            // Milliseconds are divided down to whole days, truncating: 86,400,000
                            // ms per day, so 182.9 days counts as 182 and is rejected.
                            long intervalDay = Math.abs(d2 - d1) / 24L / 60L / 60L / 1000L;
                            if(intervalDay >= 183) {
                                mBabys.add(baby);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the content-empty view through the same helper as setEmptyVisible, with the
     * white flag always false.
     */
    protected void setContentNullVisible(boolean visible) {
        IdeaViewUtils.setEmptyViewVisible(emptyContentView, this, visible, false);
    }

    /**
     * Replaces mItems with rows built only from the list in res that matches type. A full page of
     * 20 or more items means another page may exist. Example: 20 articles give 20 rows plus the
     * more row, while 19 articles give no more row. Then the adapter is refreshed and the empty
     * views are chosen.
     */
    protected void updateList(TreasuryListRes res, int type, boolean existBaby, boolean isFav) {
        if(res == null)
            return;
        // A new list object is assigned instead of clearing the old one. The adapter reads the
        // field on every call, so it sees the new list once notified.
        mItems = new ArrayList<BaseItem>();
        boolean more = false;

        if(type == 8) {
            if(res.foodList != null) {
                updateLastIdFromList(res.foodList);
                more = res.foodList.size() >= 20;
                // For food, the flag says whether a more row will follow, so the last food is
                // marked bottom only at the real end.
                addFoodItems(res.foodList, more);
            }
        } else if(type == 0) {
            if(res.articleList != null) {
                updateLastIdFromList(res.articleList);
                more = res.articleList.size() >= 20;
                // false here means "first page", so the first row is marked as the top edge.
                addArticleItems(res.articleList, false);
            }
        } else if(type == 2) {
            if(res.recipeList != null) {
                updateLastIdFromList(res.recipeList);
                more = res.recipeList.size() >= 20;
                addRecipeItems(res.recipeList, false);
            }

        } else if(type == 5) {
            if(res.albumList != null) {
                // Albums skip updateLastIdFromList, because addAlbumItems sets mLastId itself.
                more = res.albumList.size() >= 20;
                addAlbumItems(res.albumList, false);
            }
        } else if (type == 13) {
            if(res.playlistList != null) {
                mLastId = TreasuryMgr.getInstance().getPlaylistStart();
                // A negative start from the manager means no further page, even when the page is
                // full.
                more = res.playlistList.size() >= 20 && mLastId >= 0;
                addPlaylistItems(more, res.playlistList, false);
            }
        } else if (type == 14) {
            if(res.topListAlbums != null) {
                mLastId = TreasuryMgr.getInstance().getTopListStart();
                more = res.topListAlbums.size() >= 20 && mLastId >= 0;
                addTopListItems(res.topListAlbums, false);
            }
        }

        refreshAdapter(more);

        // With babies in favorites mode, the general empty view is shown regardless of rows. With
        // babies otherwise, the content-empty view follows emptiness. Without babies, mEmpty
        // follows emptiness.
        if(existBaby) {
            if(isFav) {
                setEmptyVisible(true, false);
            } else {
                if(ArrayUtils.isEmpty(mItems)) {
                    setContentNullVisible(true);
                } else {
                    setContentNullVisible(false);
                }
            }
        } else {
            if(ArrayUtils.isEmpty(mItems)) {
                setEmptyVisible(true, false);
            } else {
                setEmptyVisible(false, false);
            }
        }

    }

    /** 添加营养餐 **/
    private void addFoodItems(List<LibFood> foodList, boolean more) {
        // isBottom is decided by index, so if the final entry of the page is null, no row is
        // marked bottom.
        for (int i = 0; i < foodList.size(); i++){
            LibFood libFood = foodList.get(i);
            if(libFood != null){
                TreasuryFoodItem foodItem = new TreasuryFoodItem(TYPE_FOOD, libFood);
                foodItem.isBottom = (i == foodList.size() - 1) && !more;
                mItems.add(foodItem);
            }
        }
    }

    /** 添加食谱 **/
    private void addRecipeItems(List<LibRecipe> recipeList, boolean more) {
        // first is set only on a first page at index 0, and last always on the final index. When
        // the page is appended, onMoreList clears the previous last row beforehand. A null at
        // index 0 leaves no row marked first.
        for (int i = 0; i < recipeList.size(); i++){
            LibRecipe libRecipe = recipeList.get(i);
            if(libRecipe != null){
                TreasuryRecipeItem recipeItem = new TreasuryRecipeItem(libRecipe, TYPE_RECIPE);
                boolean first = !more && i == 0;
                boolean last = i == (recipeList.size() - 1);
                setItemEdges(recipeItem, first, last);
                mItems.add(recipeItem);
            }
        }
    }

    /** 添加文章 **/
    private void addArticleItems(List<LibArticle> articleList, boolean more) {
        // Same edge rules as recipes: first only for index 0 of a first page, and last for the
        // final index of every page.
        for (int i = 0; i < articleList.size(); i++){
            LibArticle libArticle = articleList.get(i);
            if(libArticle != null){
                TreasuryArticleItem articleItem = new TreasuryArticleItem(libArticle, TYPE_ARTICLE);
                boolean first = !more && i == 0;
                boolean last = i == (articleList.size() - 1);
                setItemEdges(articleItem, first, last);
                mItems.add(articleItem);
            }
        }
    }

    /** 添加专辑 **/
    private void addAlbumItems(List<LibAlbum> albumList, boolean more) {
        Integer id;
        // The last album id of the page becomes the paging cursor used by favorites load-more. An
        // empty page, or a null id, leaves mLastId unchanged.
        if(albumList.size() > 0 && (id=albumList.get(albumList.size()-1).getId()) != null){
            mLastId = id;
        }
        // In favorites mode each album gets its own row. On a first page, the type-15 album is
        // pinned at index 0, followed by a divider at index 1, but only when it has songs. Any
        // albums already added are shifted below it.
        if(isFav()) {
            for (int i = 0; i < albumList.size(); i++) {
                LibAlbum libAlbum = albumList.get(i);
                if(libAlbum != null) {
                    TreasuryAlbumItem albumItem = new TreasuryAlbumItem(libAlbum, TYPE_FAV_ALBUM);
                    if(more){
                        albumItem.isFavAlbum = false;
                        mItems.add(albumItem);
                    } else {
                        if(libAlbum.getType() != null && libAlbum.getType() == 15) {
                            albumItem.isFavAlbum = true;
                            favAudiosAlbumItem = albumItem;
                            if(albumItem.songNum > 0) {
                                mItems.add(0, albumItem);
                                mItems.add(1, new BaseItem(TYPE_DIVIDER));
                            }
                        } else {
                            albumItem.isFavAlbum = false;
                            mItems.add(albumItem);
                        }

                    }
                }
            }
        } else {
            // 专辑，由于是双列显示
            TreasuryAlbumDoubleItem albumDoubleItem = null;
            // Albums are paired by index parity: an even index opens a new row and an odd index
            // fills the second half of the latest row. Example: 5 albums give rows (0,1), (2,3),
            // (4,–). Each call starts with no open row, so an appended page never fills a
            // half-empty last row.
            for (int i = 0; i < albumList.size(); i++) {
                LibAlbum libAlbum = albumList.get(i);
                if(libAlbum != null) {
                    TreasuryAlbumItem albumItem = new TreasuryAlbumItem(libAlbum, TYPE_ALBUM);
                    if(i % 2 == 0) {
                        albumDoubleItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                        // Each half takes the key of its pair row, so both halves share the row's
                        // identity.
                        albumItem.updateKey(albumDoubleItem.key);
                        albumDoubleItem.item1 = albumItem;
                        mItems.add(albumDoubleItem);
                    } else {
                        // Reached only when the even entry before this one was null and no row is
                        // open yet. The resulting row has only a second half.
                        if(albumDoubleItem == null) {
                            albumDoubleItem = new TreasuryAlbumDoubleItem(TYPE_ALBUM);
                            mItems.add(albumDoubleItem);
                        }
                        albumItem.updateKey(albumDoubleItem.key);
                        albumDoubleItem.item2 = albumItem;
                    }
                }
            }
        }
    }

    /** 添加歌单 **/
    private void addPlaylistItems(boolean more, List<LibPlaylist> playlistList, boolean isMore) {
        // For the album currently loaded in the player, the row shows the playing audio id. Other
        // rows get their cached last-played id. isLast marks the final entry only when no more row
        // follows. isFirst is set only on a first page.
        for(int i = 0; i < playlistList.size(); i++) {
            LibPlaylist libPlaylist = playlistList.get(i);
            if(libPlaylist != null) {
                NewParentSelectedAlbumCardItem albumCardItem = new NewParentSelectedAlbumCardItem(TYPE_PLAYLIST, libPlaylist);
                if(albumCardItem.albumId == BBMusicHelper.getBBSetId()) {
                    long playAudioId = BBMusicHelper.getBBMusicId();
                    albumCardItem.updatePlayAudio(playAudioId);
                } else {
                    //不在播放中的歌单也要取出缓存的音频ID
                    attachAudioId(albumCardItem);
                }
                albumCardItem.isLast = (i == playlistList.size() - 1) && !more;
                if(!isMore) {
                    albumCardItem.isFirst = i == 0;
                }
                mItems.add(albumCardItem);
            }
        }
    }

    /**
     * 添加排行榜
     */
    private void addTopListItems(List<LibAlbum> topListAlbums, boolean isMore) {
        // Existing top-list rows are counted so that ranks continue across pages. Example: with 20
        // ranked rows shown, the first album of the next page gets topOrder 21.
        int countTotal = countTopListItems();
        for (int i = 0; i < topListAlbums.size(); i++){
            // 添加 空白线
            if(!isMore && i == 0) {
                mItems.add(new BaseItem(TYPE_DIVIDER));
            }
            LibAlbum album = topListAlbums.get(i);
            if(album != null){
                TreasuryAlbumItem albumItem = new TreasuryAlbumItem(album, TYPE_TOPLIST);
                albumItem.topOrder = countTotal + i + 1;
                mItems.add(albumItem);

                mItems.add(new BaseItem(TYPE_DIVIDER));
            }
        }
    }

    /**
     * mLastId changes only when the list is non-empty and its last entry has a non-null id. The
     * Integer is widened to long.
     */
    private void updateLastIdFromList(List<? extends LibBaseItem> items){
        Integer id;
        if (items.size() > 0 && (id=items.get(items.size() - 1).getId())!=null){
            mLastId = id;
        }
    }

    /**
     * The shared more row is appended when hasMore is true. The first call creates the adapter and
     * attaches it to mListView, so the list view must already exist. Later calls only notify.
     */
    private void refreshAdapter(boolean hasMore) {
        if(hasMore) {
            mItems.add(mMoreItem);
        }

        if(mAdapter == null) {
            mAdapter = new TreasuryTagBaseAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the more row, searching from the end and stopping at the first one found, then
     * appends the page for type. The more row is re-added by refreshAdapter only when hasMore is
     * true. If res is null, the method returns after the removal without refreshing.
     */
    protected void onMoreList(TreasuryListRes res, int type, boolean hasMore) {
        if(mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if(mItems.size() > 0) {
            for(int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if(BaseItem.isType(item, TYPE_MORE)) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if(res == null) {
            return;
        }

        if(type == 0) {
            if(res.articleList != null) {
                updateLastIdFromList(res.articleList);
                // Before appending, the previous last row loses its last flag, and it stays first
                // only if it is the only row. Example: with 20 rows, row 19 gets first=false and
                // last=false.
                int count = mItems.size();
                if(count > 0) {
                    setItemEdges(mItems.get(count - 1), (count == 1), false);
                }
                addArticleItems(res.articleList, true);
            }
        } else if(type == 8) {
            if(res.foodList != null) {
                updateLastIdFromList(res.foodList);
                // The last food of an appended page is marked bottom only when no more row follows.
                addFoodItems(res.foodList, hasMore);
            }
        } else if(type == 2) {
            if(res.recipeList != null) {
                updateLastIdFromList(res.recipeList);
                int count = mItems.size();
                if(count > 0) {
                    setItemEdges(mItems.get(count - 1), (count == 1), false);
                }
                addRecipeItems(res.recipeList, true);
            }
        } else if(type == 5) {
            // mLastId for albums is set inside addAlbumItems from the page's last id.
            if(res.albumList != null) {
                addAlbumItems(res.albumList, true);
            }
        } else if(type == 13) {
            // An empty or null playlist page changes nothing, including mLastId.
            if(ArrayUtils.isNotEmpty(res.playlistList)) {
                mLastId = TreasuryMgr.getInstance().getPlaylistStart();
                addPlaylistItems(hasMore, res.playlistList, true);
            }
        } else if(type == 14) {
            if(ArrayUtils.isNotEmpty(res.topListAlbums)) {
                mLastId = TreasuryMgr.getInstance().getTopListStart();
                addTopListItems(res.topListAlbums, true);
            }
        }

        refreshAdapter(hasMore);
    }

    /**
     * Counts rows of TYPE_TOPLIST only, so dividers are ignored. Every entry of mItems is
     * dereferenced, so null rows are not allowed here.
     */
    private int countTopListItems(){
        int count = 0;
        if(mItems != null){
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if(baseItem.itemType == TYPE_TOPLIST){
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Only article and recipe rows carry first/last flags. Calls with any other row type, such as
     * a divider, have no effect.
     */
    private void setItemEdges(BaseItem item, boolean first, boolean last) {
        if(item == null) {
            return;
        }
        if(item.itemType == TYPE_ARTICLE) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
            articleItem.first = first;
            articleItem.last = last;
        } else if(item.itemType == TYPE_RECIPE) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
            recipeItem.first = first;
            recipeItem.last = last;
        }
    }


    /**
     * When mGetIsOK is false and the state is not 1, the result only returns the list to idle
     * (state 0), without rebuilding it. Otherwise the state goes to 0 and, outside favorites, the
     * list is rebuilt. Playlists and top lists pass false as the last setState argument. mGetIsOK
     * is then cleared.
     */
    protected void refreshOK(TreasuryListRes res, int type, boolean existBaby, boolean isFav){
        int state = mState;

        if(!mGetIsOK && state != 1) {
            setState(0, false, false, true);
        } else {
            if(!isFav) {
                if(type == 13 || type == 14) {
                    setState(0, false, false, false);
                } else {
                    setState(0, false, false, true);
                }
                // The list is rebuilt with the favorite flag set to false, so with babies present
                // the content-empty view follows whether rows exist.
                updateList(res, type, existBaby, false);
            }
            mGetIsOK = false;
        }
    }

    @Override
    public void onItemClick(int position, boolean isItem1) {
        if(mAdapter == null || mAdapter.getItem(position) == null) {
            return;
        }
        BaseItem item = (BaseItem)mAdapter.getItem(position);
        if(item.itemType == TYPE_ALBUM){
            TreasuryAlbumDoubleItem albumDoubleItem = (TreasuryAlbumDoubleItem)item;
            TreasuryAlbumItem albumItem = isItem1 ? albumDoubleItem.item1 : albumDoubleItem.item2;
            if(albumItem != null) {
                addLog(getPageNameWithId(), "Click", albumItem.logTrackInfoV2);
                // liked is recomputed from the manager's favorite cache, so the detail screen gets
                // the current favorite state rather than the flag stored when the row was built.
                albumItem.liked = TreasuryMgr.getInstance().getFavAlbum(albumItem.albId) != null;
                Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_source", albumItem.source);
                intent.putExtra("treasury_album_pic", albumItem.picture);
                intent.putExtra("treasury_album_title", albumItem.title);
                intent.putExtra("treasury_album_des", albumItem.des);
                intent.putExtra("treasury_album_fav_count", albumItem.likeNum);
                intent.putExtra("treasury_album_is_fav", albumItem.liked);
                intent.putExtra("treasury_album_id", albumItem.albId);
                intent.putExtra("treasury_album_play_num", albumItem.playNum);
                intent.putExtra("treasury_album_innerUrl", albumItem.innerUrl);
                intent.putExtra("logTrackInfo", albumItem.logTrackInfoV2);
                startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM);
            }
        }
    }

    @Override
    public void onBTMore() {
        if(isFav()) {
            onMore(mLastId, getItemType(), getBid(), isFav());
        } else {
            int itemType = getItemType();
            int count = 0;
            if(itemType == 5) {
                // albums are shown two per row, count every half
                if(mItems != null) {
                    for(int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        if(item != null && item.itemType == TYPE_ALBUM) {
                            TreasuryAlbumDoubleItem albumDoubleItem = (TreasuryAlbumDoubleItem) item;
                            if(albumDoubleItem.item1 != null) {
                                count++;
                            }
                            if(albumDoubleItem.item2 != null) {
                                count++;
                            }
                        }
                    }
                }
            } else if(mItems != null) {
                boolean hasMoreItem = false;
                for(int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if(item != null && item.itemType == TYPE_MORE) {
                        hasMoreItem = true;
                        break;
                    }
                }
                count = hasMoreItem ? mItems.size() - 1 : mItems.size();
            }
            onMore(count, getItemType(), getBid(), isFav());
        }
    }

    /**
     * Default -1 matches no request branch, so a subclass must override it for refresh or
     * load-more to send anything.
     */
    protected int getItemType() {
        return -1;
    }

    /**
     * Default tag id passed to TreasuryMgr when a subclass does not override it.
     */
    protected int getTagId() {
        return -100;
    }

    protected long getBid() {
        return 0;
    }

    /**
     * Binds the music helper with this activity, ParentAstMgr and TreasuryController. onDestroy
     * unbinds it.
     */
    protected void bindMusicService(){
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(),
                TreasuryController.getInstance());
    }

    /**
     * The adapter reads the outer mItems directly, with no copy of its own, so rows change as soon
     * as the activity changes that list.
     */
    public class TreasuryTagBaseAdapter extends BaseAdapter {
        private Context context;

        TreasuryTagBaseAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            if(mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a missing list return null instead of throwing. Callers
            // such as onListItemClick rely on this.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The count must stay above the highest TYPE_ constant (8), because item types are
            // returned as view types unchanged.
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            if(item != null) {
                return item.itemType;
            }

            // A null item is reported as type 0, the more-row type.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            View view = convertView;
            if (convertView == null) {
                if (BaseItem.isAnyType(item, TYPE_ARTICLE, TYPE_RECIPE)) {
                    view = new TreasuryArticleItemView(context);
                } else if (item.itemType == TYPE_ALBUM) {
                    view = new TreasuryAlbumItemView(context);
                } else {
                    Resources res = getResources();
                    if (item.itemType == TYPE_PLAYLIST) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // The holder is stored in the view tag, where bindItemView later looks for
                        // it.
                        view = inflater.inflate(R.layout.item_parent_album_item_view, parent, false);
                        NewParentAlbumHolder holder = new NewParentAlbumHolder(view);
                        view.setTag(holder);
                    } else if (item.itemType == TYPE_FOOD) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // bindItemView binds food only when the view is a PgntFoodItemView, so
                        // this layout's root must be that class.
                        view = inflater.inflate(R.layout.pgnt_food_item_view, parent, false);
                    } else if (item.itemType == TYPE_TOPLIST){
                        view = new TreasuryTopListAlbumView(context);
                        int height = res.getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        view.setLayoutParams(lp);
                    } else if (item.itemType == TYPE_DIVIDER){
                        view = new ImageView(context);
                        ((ImageView)view).setImageResource(R.color.bg_page);
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 12)));
                    } else if(item.itemType == TYPE_FAV_ALBUM) {
                        view = new TreasuryFavAlbumItemView(context);
                        int height = res.getDimensionPixelOffset(R.dimen.treasury_fav_item_view_height);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        view.setLayoutParams(lp);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                        MoreItemHolder holder = new MoreItemHolder();
                        holder.progressBar = view.findViewById(R.id.more_item_progress);
                        view.setTag(holder);
                    }

                }
            }

            bindItemView(position, view, item);

            // Analytics monitoring is attached to every row except album pairs that were built as
            // TreasuryAlbumItemView.
            if(item.itemType != TYPE_ALBUM || !(view instanceof TreasuryAlbumItemView)) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> apiList = BaseItem.getAdTrackApiList(item);
                AliAnalytics.instance.monitorParentView(view, getPageNameWithId(), logTrackInfo, apiList);
            }

            return view;
        }

        /**
         * Fills the view by row type, checking the view class before each cast. Exceptions while
         * binding are printed and leave the row partly bound. Dividers fall through to the last
         * branch, where their null tag skips the spinner update.
         */
        private void bindItemView(int position, View view, BaseItem item) {
            if (item.itemType == TYPE_ARTICLE) {
                if (view instanceof TreasuryArticleItemView) {
                    TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                    try {
                        ((TreasuryArticleItemView) view).setInfo(articleItem, null);
                        FileItem fileItem = firstFileItem(articleItem.fileItemList);
                        // The target size is written into the FileItem before the load, so the
                        // loader sees the article thumbnail dimensions.
                        setThumbSize(fileItem, mArticleThumWidth, mArticleThumHeight);

                        ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem, ((TreasuryArticleItemView) view).getPicIv());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.itemType == TYPE_RECIPE) {
                if (view instanceof TreasuryArticleItemView) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    try {
                        ((TreasuryArticleItemView) view).setInfo(null, recipeItem);
                        FileItem fileItem = firstFileItem(recipeItem.fileItemList);
                        setThumbSize(fileItem, mArticleThumWidth, mArticleThumHeight);

                        ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem, ((TreasuryArticleItemView) view).getPicIv());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.itemType == TYPE_ALBUM) {
                if (view instanceof TreasuryAlbumItemView) {
                    TreasuryAlbumDoubleItem albumDoubleItem = (TreasuryAlbumDoubleItem) item;
                    try {
                        ((TreasuryAlbumItemView) view).setInfo(albumDoubleItem, mScreenWidth, mAlbumThumHeight, mAlbumThumInterval);
                        ((TreasuryAlbumItemView) view).setPosition(position);
                        ((TreasuryAlbumItemView) view).setListener(TreasuryBaseActivity.this);
                        // A missing half passes a null FileItem to the loader for that thumbnail.
                        FileItem fileItem1 = (albumDoubleItem.item1 != null) ? firstFileItem(albumDoubleItem.item1.fileItemList) : null;
                        ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem1, ((TreasuryAlbumItemView) view).getThumb1());
                        FileItem fileItem2 = (albumDoubleItem.item2 != null) ? firstFileItem(albumDoubleItem.item2.fileItemList) : null;
                        ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem2, ((TreasuryAlbumItemView) view).getThumb2());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.itemType == TreasuryBaseActivity.TYPE_FAV_ALBUM) {
                if(view instanceof TreasuryFavAlbumItemView && item instanceof TreasuryAlbumItem){
                    TreasuryFavAlbumItemView itemView = (TreasuryFavAlbumItemView) view;
                    itemView.setAlbumInfo((TreasuryAlbumItem) item);
                    FileItem fileItem = firstFileItem(item.getFileItemList());
                    ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem, itemView.getPicImg());
                }
            } else if (item.itemType == TYPE_PLAYLIST) {
                if (item instanceof NewParentSelectedAlbumCardItem) {
                    if (view.getTag() instanceof NewParentAlbumHolder) {
                        NewParentSelectedAlbumCardItem albumCardItem = (NewParentSelectedAlbumCardItem)item;
                        NewParentAlbumHolder holder = (NewParentAlbumHolder) view.getTag();
                        holder.setListener(new OnAlbumMusicPlayListener() {
                            @Override
                            public void onAlbumPlay(NewParentSelectedAlbumCardItem albumCardItem) {
                                onAlbumPlayClick(albumCardItem);
                            }
                        });
                        holder.setInfo(albumCardItem, false);
                    }
                }
            } else if(item.itemType == TYPE_TOPLIST) {
                if(view instanceof TreasuryTopListAlbumView){
                    TreasuryTopListAlbumView albumView = (TreasuryTopListAlbumView) view;
                    albumView.setAlbum((TreasuryAlbumItem) item);
                    FileItem fileItem = firstFileItem(item.getFileItemList());
                    ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem, albumView.getPicImg());
                }
            } else if(item.itemType == TYPE_FOOD) {
                if(view instanceof PgntFoodItemView) {
                    TreasuryFoodItem foodItem = (TreasuryFoodItem)item;
                    PgntFoodItemView itemView = (PgntFoodItemView)view;
                    itemView.setInfo(foodItem);
                    FileItem fileItem = firstFileItem(foodItem.fileItemList);
                    setThumbSize(fileItem, mFoodItemWidth, mFoodItemHeight);
                    ImageLoaderUtil.loadImage(TreasuryBaseActivity.this, fileItem, itemView.getThumb());
                }
            } else {
                MoreItemHolder holder = (MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The more row's spinner follows mIsGetMore each time the row is bound.
                    DWViewUtils.displayLoading(holder.progressBar, mIsGetMore);
                }
            }

        }

        /**
         * Mutates the item's own first FileItem, so index 0 and the display size stay on it for
         * later binds.
         */
        private void setThumbSize(FileItem fileItem, int width, int height) {
            if(fileItem == null) {
                return;
            }
            fileItem.index = 0;
            fileItem.displayWidth = width;
            fileItem.displayHeight = height;
        }

        /**
         * Returns the first FileItem, or null for a null or empty list.
         */
        private FileItem firstFileItem(List<FileItem> fileItemList) {
            return ArrayUtils.isNotEmpty(fileItemList) ? fileItemList.get(0) : null;
        }
    }

    /**
     * Only forwards to the base list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Routes every click and play log through AliAnalytics.logParentingV3. Subclasses may override
     * it.
     */
    protected void addLog(String pageName, String action, String logTrackInfo) {
        AliAnalytics.logParentingV3(pageName, action, logTrackInfo);
    }

    /**
     * Looks up the cached last-played audio for this album under BBSource.None. Only a positive id
     * is applied, so a row with no cached audio keeps its own default.
     */
    private void attachAudioId(NewParentSelectedAlbumCardItem albumCardItem) {
        if(albumCardItem == null) {
            return;
        }

        long playAudioId = BBMusicDataHelper.getInstance().getAudioIdByAlbumID(BBSource.None.code, albumCardItem.albumId);
        if(playAudioId > 0) {
            albumCardItem.updatePlayAudio(playAudioId);
        }
    }

    /**
     * On a mobile network, the album plays directly only if audio over mobile data was already
     * allowed. Otherwise a prompt is shown first. Any other network plays directly.
     */
    private void onAlbumPlayClick(NewParentSelectedAlbumCardItem item) {
        if(item == null) {
            return;
        }

        if(DWNetWorkUtils.isMobileNetwork(this)){
            boolean isAllow = ProviderConfig.isAllowPlayAudioIn4G();
            if(isAllow) {
                playAlbum(item);
            } else {
                showFlowPrompt(item);
            }
        } else {
            playAlbum(item);
        }
    }

    /**
     * Confirming plays the album and stores the permission, so later mobile-network plays skip the
     * prompt. Cancelling does nothing.
     */
    private void showFlowPrompt(final ParentingAlbumBaseItem albumItem){
        DWDialog.showCommonDialog(this, R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        playAlbum(albumItem);
                        ProviderConfig.setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * If this album and audio are already loaded in the player, the tap toggles between pause and
     * play, and only resuming is logged. Otherwise a new queue is built from the item's audios and
     * started at playAudioId, with the cover taken from the album's picData or, failing that, the
     * card picture. If no queue comes back, nothing plays.
     */
    private void playAlbum(ParentingAlbumBaseItem item) {
        if(item == null) {
            return;
        }

        if(BBMusicHelper.getBBSetId() == item.albumId && BBMusicHelper.getBBMusicId() == item.playAudioId) {
            String logTrackInfo = null;
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if(musicItem != null) {
                logTrackInfo = musicItem.getExtValue("key_log_track_info");
            }
            if(BBMusicHelper.getBBState() == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                addLog(getPageNameWithId(), "Manual_Play_Audio", logTrackInfo);
            }
        } else {
            String picturePath = null;
            if(item.album != null) {
                picturePath = item.album.getPicData();
            } else if(item instanceof NewParentSelectedAlbumCardItem) {
                picturePath = ((NewParentSelectedAlbumCardItem)item).picture;
            }

            List<BBMusicItem> musicItems = PregBBMusicItemFactory.generateBBMusicItemListWithLibAudio(item.albumId, item.audios, picturePath, item.parentingAlbumTitle);
            if(musicItems != null) {
                BBMusicHelper.initBBMusicItem(musicItems, item.playAudioId, true, true);
                String logTrackInfo = null;
                BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                if(musicItem != null) {
                    logTrackInfo = musicItem.getExtValue("key_log_track_info");
                }
                addLog(getPageNameWithId(), "Manual_Play_Audio", logTrackInfo);
            }
        }
    }

    /**
     * Only playlist rows of the set now loaded in the player get its current music id. Other rows
     * keep the id they had, and the adapter is notified in either case.
     */
    private void refreshMusicItems(){
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_PLAYLIST) {
                    ParentingAlbumBaseItem albumItem = (ParentingAlbumBaseItem) item;
                    if (albumItem.albumId == BBMusicHelper.getBBSetId()) {
                        albumItem.updatePlayAudio(BBMusicHelper.getBBMusicId());
                    }
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {

    }


    /**
     * Progress callbacks are ignored. Rows are refreshed only on play, stop and pause.
     */
    @Override
    public void onRemain(int remain, long pst) {

    }

    @Override
    public void onPosition(int currentPst) {

    }

    @Override
    public void onPlay(BBMusicItem playItem) {
        refreshMusicItems();
    }

    @Override
    public void onStopped() {
        refreshMusicItems();
    }

    @Override
    public void onPaused() {
        refreshMusicItems();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onSeekToLast(int lastPos) {

    }

    /**
     * Holds one page of results. updateList and onMoreList read only the list that matches the
     * requested type, and a null list for that type adds no rows.
     */
    public class TreasuryListRes{
        List<LibFood> foodList;
        List<LibArticle> articleList;
        List<LibRecipe> recipeList;
        List<LibAlbum> albumList;
        List<LibPlaylist> playlistList;
        List<LibAlbum> topListAlbums;
    }
}
