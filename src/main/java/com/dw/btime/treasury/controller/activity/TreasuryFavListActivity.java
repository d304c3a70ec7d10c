/*
 * Shows one of four kinds of liked library content (articles, recipes, albums or foods, chosen by
 * the "treasury_content_type" intent extra) as a refreshable list. onCreate first fills the list
 * from a local copy, then asks TreasuryMgr for a fresh list and keeps the returned id in
 * requestId. Reply messages come back through the receivers set up in onRegisterMessageReceiver.
 * Each receiver matches the reply's id against either the load-more id or requestId, then hands
 * the list to the base class's refreshOK or onMoreList. Like and unlike messages and results from
 * child screens change the shown items in place. The item id and liked flag from the last child
 * result are sent back to the caller when the screen closes.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibArticleListRes;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibFoodListRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.dao.TreasuryAudioDao;
import com.dw.btime.treasury.dao.TreasuryDao;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.List;

public class TreasuryFavListActivity extends TreasuryBaseActivity {

    /**
     * Id of the pending full-list request, or 0 when none is pending; the reply receivers drop any
     * message whose id does not match it.
     */
    private int requestId = 0;
    /**
     * One of 0, 2, 5 or 8 selects the list kind throughout this class; the -1 default, or any
     * other value, leaves the title unset, sends no request and makes getPageName return null.
     */
    private int contentType;
    /**
     * Item id and liked flag from the last child-screen result, kept so finishWithResult can
     * return them; itemId stays 0 until such a result arrives.
     */
    private int itemId;
    private boolean itemLiked = false;
    /**
     * Built once in initGestureDetector and fed every touch on the list, so it can show or hide
     * the music bar.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is built, because the title, the cached data, the request and the
        // music-service binding below all branch on it.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        setContentView(R.layout.refresh_list);

        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        if (contentType == 0) {
            mTitleBar.setTitleText(R.string.str_treasury_article);
        }else if (contentType == 2) {
            mTitleBar.setTitleText(R.string.str_treasury_recipe);
        }else if (contentType == 5) {
            mTitleBar.setTitleText(R.string.str_my_favorite);
        }else if(contentType == 8){
            mTitleBar.setTitleText(R.string.str_treausry_eat);
        }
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
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is taken away so that position 0 means the first data row, not
                // a header view.
                onListItemClick((ListView) parent, view, position -
                        mListView.getHeaderViewsCount(), id, true);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector only watches the touches; returning false leaves the event to the
                // ListView, so scrolling and item clicks still work.
                if(gestureDetector != null){
                    gestureDetector.onTouchEvent(motionEvent);
                }
                return false;
            }
        });

        TreasuryMgr mgr = TreasuryMgr.getInstance();
        List<LibArticle> articles;
        List<LibRecipe> recipes;
        List<LibFood> foods;
        List<LibAlbum> albums;
        TreasuryListRes result;
        // Each branch shows any locally stored list at once and then always asks for a fresh one.
        // setState gets 0 when rows were shown and 1 when nothing was found. mGetContent marks
        // that a full-list reply is expected, and the receiver checks it before using the reply.
        if (contentType == 0) {
            //从缓存中获取收藏列表
            articles = mgr.getFavArticles();
            if(articles != null && !articles.isEmpty()){
                result = new TreasuryListRes();
                result.articleList = articles;
                updateList(result, contentType, false, false);
                setState(0, false, false, true);
            }else{
                setState(1, false, true, true);
            }
            // The id returned here is what the article reply receiver compares against; until the
            // reply comes, a second reply with another id is ignored.
            requestId = mgr.requestTreasuryFavArticles(0, true);
            mGetContent = true;
        }else if (contentType == 2) {
            // Favourite recipes are cached in the table, not in TreasuryMgr's memory.
            recipes = TreasuryDao.Instance().queryFavRecipes();
            if(recipes != null && !recipes.isEmpty()){
                result = new TreasuryListRes();
                result.recipeList = recipes;
                updateList(result, contentType, false, false);
                setState(0, false, false, true);
            }else{
                setState(1, false, true, true);
            }
            requestId = mgr.requestTreasuryFavRecipes(0, true);
            mGetContent = true;
        }else if (contentType == 5) {
            albums = mgr.getFavAlbums();
            if(albums != null && !albums.isEmpty()){
                result = new TreasuryListRes();
                result.albumList = albums;
                updateList(result, contentType, false, false);
                setState(0, false, false, true);
            }else{
                setState(1, false, true, true);
            }
            requestId = mgr.requestTreasuryFavAlbums(0, true);
            mGetContent = true;
        }else if(contentType == 8){
            foods = mgr.getFavFoods();
            if(foods != null && !foods.isEmpty()){
                result = new TreasuryListRes();
                result.foodList = foods;
                updateList(result, contentType, false, false);
                setState(0, false, false, true);
            }else{
                setState(1, false, true, true);
            }
            requestId = mgr.requestTreasuryFavFoods(0, true);
            mGetContent = true;
        }

        // The music bar is set up for every content type, but the music service is bound only for
        // the album list (type 5).
        initMusicPlayBar();
        initGestureDetector();
        if(contentType == 5){
            bindMusicService();
        }
    }

    /**
     * Builds only the gesture detector that shows or hides the music bar.
     * The null check keeps repeated calls from replacing it.
     */
    private void initGestureDetector(){
         if(gestureDetector == null){
             gestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
                 @Override
                 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                     if(mMusicBar != null){
                         // GestureDetector gives distanceY as the previous y minus the current y,
                         // so a finger moving down 12 px gives -12 and shows the bar, and moving
                         // up 12 px gives 12 and hides it; moves within 10 px change nothing.
                         if(distanceY <= -10){
                             mMusicBar.showMusicPlayBar();
                         }else if(distanceY >= 10){
                             mMusicBar.hideMusicPlayBar();
                         }
                     }
                     // Returning false keeps the scroll from being marked as used.
                     return false;
                 }
             });
         }
    }



    @Override
    public void onRegisterMessageReceiver() {
        // Only type 1 changes the list here: it lowers the song count on the liked-audio album
        // row. If that count reaches 0, onResume removes the row.
        registerMessageReceiver("/lib/item/unlike" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int type = bd.getInt("type");
                if (!BaseActivity.isMessageOK(msg)) {
                    return;
                }
                if (type == 1) {
                    // With no such album row, the message is ignored.
                    if(favAudiosAlbumItem != null){
                        favAudiosAlbumItem.songNum--;
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // The item id and album id are used only to look up the liked audio so that its picture
        // can be shown on the album row.
        registerMessageReceiver("/lib/item/like" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int type = bd.getInt("type");
                int albId = bd.getInt("album_id");
                int itemId = bd.getInt("item_id");

                if (!BaseActivity.isMessageOK(msg)) {
                    return;
                }
                if (type == 1) {
                    if(favAudiosAlbumItem != null){
                        favAudiosAlbumItem.songNum++;
                        // When the album row is not shown yet, it goes in at the top, followed by
                        // a type-7 item. Adding the type-7 item first and then the album item,
                        // both at index 0, leaves the album row first and the type-7 item right
                        // after it, and onResume removes them as a pair.
                        if(!mItems.contains(favAudiosAlbumItem)){
                            LibAudio audio = TreasuryAudioDao.Instance().queryAudio(albId,itemId);
                            if(audio != null){
                                favAudiosAlbumItem.setPicture(audio.getPicture());
                            }
                            mItems.add(0,new BaseItem(7));
                            mItems.add(0,favAudiosAlbumItem);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The list now has at least the album row, so the empty view is hidden.
                        setEmptyVisible(false,false);
                    }
                }
            }
        });

        registerMessageReceiver("/lib/liked/food/item/get" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // This local requestId hides the field of the same name, which is why the field is
                // reached through TreasuryFavListActivity.this below.
                int requestId = bd.getInt("requestId", 0);
                // The loading state is reset on every reply, even one that is then ignored because
                // its id is 0 or does not match.
                setState(0, false, false, true);
                if (requestId == 0) {
                    return;
                }
                // A reply whose id matches mMoreRequestId is a load-more page and is appended
                // through onMoreList; any other id is checked against the full-list request below.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    LibFoodListRes res = (LibFoodListRes) msg.obj;
                    if (res != null) {
                        List<LibFood> items = res.getList();
                        // loadEnd is true only when the page is non-null and holds at least
                        // "count" items. For example, count 20 with 20 items gives true, 5 items
                        // give false, and a null list gives false. A null response skips
                        // onMoreList entirely.
                        boolean loadEnd = false;
                        int count = bd.getInt("count", 0);
                        if (items != null) {
                            loadEnd = true;
                            if (items.size() < count) {
                                loadEnd = false;
                            }
                        }
                        TreasuryListRes result = new TreasuryListRes();
                        result.foodList = items;
                        onMoreList(result, 8, loadEnd);
                    }
                } else {if (!mGetContent) {
                    return;
                }
                    if(!(TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId)){
                        return;
                    }
                    // Clearing the id and mGetContent before using the reply means a repeated
                    // reply with the same id is dropped by the checks above.
                    TreasuryFavListActivity.this.requestId = 0;
                    mGetContent = false;
                    if (BaseActivity.isMessageOK(msg)) {
                        mGetIsOK = true;
                        List<LibFood> articles = null;
                        LibFoodListRes res = (LibFoodListRes) msg.obj;
                        if (res != null) {
                            articles = res.getList();
                        }
                        // While mGetTags is set, the reply is not passed to refreshOK, but
                        // mGetIsOK is still set.
                        if (!mGetTags) {
                            TreasuryListRes result = new TreasuryListRes();
                            result.foodList = articles;
                            refreshOK(result,contentType,false,false);
                        }

                    } else {
                        // A failed reply still calls refreshOK with null, and the empty view is
                        // shown only when the list has no rows at all.
                        if (BaseActivity.isMessageError(msg)) {
                            if (!mGetTags) {
                                refreshOK(null,contentType,false,false);
                            }
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true);
                            }
                        }
                    }
                }
            }
        });

        // Same flow as the food receiver, for recipes: load-more pages are matched on
        // mMoreRequestId, full lists on requestId, and loadEnd is true only for a non-null page of
        // at least "count" items.
        registerMessageReceiver("/lib/liked/recipe/item/get" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                setState(0, false, false, true);
                if (requestId == 0) {
                    return;
                }
                // A load-more reply goes to onMoreList with type 2 whatever contentType is, so the
                // recipe list type is fixed here.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                    if (res != null) {
                        List<LibRecipe> items = res.getList();
                        boolean loadEnd = false;
                        int count = bd.getInt("count", 0);
                        if (items != null) {
                            loadEnd = true;
                            if (items.size() < count) {
                                loadEnd = false;
                            }
                        }
                        TreasuryListRes result = new TreasuryListRes();
                        result.recipeList = items;
                        onMoreList(result, 2, loadEnd);
                    }
                } else {if (!mGetContent) {
                    return;
                }
                // The id checked is the field, not the local requestId that hides it.
                if(!(TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId)){
                    return;
                }
                TreasuryFavListActivity.this.requestId = 0;
                mGetContent = false;
                if (BaseActivity.isMessageOK(msg)) {
                    mGetIsOK = true;
                    List<LibRecipe> articles = null;
                    LibRecipeListRes res = (LibRecipeListRes) msg.obj;
                    if (res != null) {
                        articles = res.getList();
                    }
                    if (!mGetTags) {
                        TreasuryListRes result = new TreasuryListRes();
                        result.recipeList = articles;
                        refreshOK(result,contentType,false,false);
                    }

                } else {
                    if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null,contentType,false,false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
                }
            }
        });

        // Same flow as the food and recipe receivers, for albums; load-more pages are appended as
        // type 5.
        registerMessageReceiver("/lib/liked/album/item/get" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                setState(0, false, false, true);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        List<LibAlbum> items = res.getList();
                        boolean loadEnd = false;
                        int count = bd.getInt("count", 0);
                        if (items != null) {
                            loadEnd = true;
                            if (items.size() < count) {
                                loadEnd = false;
                            }
                        }
                        TreasuryListRes result = new TreasuryListRes();
                        result.albumList = items;
                        onMoreList(result, 5, loadEnd);
                    }
                } else {if (!mGetContent) {
                    return;
                }
                // Stale or unknown album replies end here, after the loading state has already
                // been reset above.
                if(!(TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId)){
                    return;
                }
                TreasuryFavListActivity.this.requestId = 0;
                mGetContent = false;
                if (BaseActivity.isMessageOK(msg)) {
                    mGetIsOK = true;
                    List<LibAlbum> articles = null;
                    LibAlbumListRes res = (LibAlbumListRes) msg.obj;
                    if (res != null) {
                        articles = res.getList();
                    }
                    if (!mGetTags) {
                        TreasuryListRes result = new TreasuryListRes();
                        result.albumList = articles;
                        refreshOK(result,contentType,false,false);
                    }

                } else {
                    if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null,contentType,false,false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
                }
            }
        });

        // Same flow again, for articles; load-more pages are appended as type 0.
        registerMessageReceiver("/lib/liked/article/item/get" ,new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                setState(0, false, false, true);
                if (requestId == 0) {
                    return;
                }
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    setState(0, false, false, true);
                    LibArticleListRes res = (LibArticleListRes) msg.obj;
                    if (res != null) {
                        List<LibArticle> items = res.getList();
                        boolean loadEnd = false;
                        int count = bd.getInt("count", 0);
                        if (items != null) {
                            loadEnd = true;
                            if (items.size() < count) {
                                loadEnd = false;
                            }
                        }
                        TreasuryListRes result = new TreasuryListRes();
                        result.articleList = items;
                        onMoreList(result, 0, loadEnd);
                    }
                } else {if (!mGetContent) {
                    return;
                }
                // Only the reply to the last full-list request issued, from onCreate, onDoRefresh
                // or setRequestId, passes this check.
                if(!(TreasuryFavListActivity.this.requestId != 0 && TreasuryFavListActivity.this.requestId == requestId)){
                    return;
                }
                TreasuryFavListActivity.this.requestId = 0;
                mGetContent = false;
                if (BaseActivity.isMessageOK(msg)) {
                    mGetIsOK = true;
                    List<LibArticle> articles = null;
                    LibArticleListRes res = (LibArticleListRes) msg.obj;
                    if (res != null) {
                        articles = res.getList();
                    }
                    if (!mGetTags) {
                        TreasuryListRes result = new TreasuryListRes();
                        result.articleList = articles;
                        refreshOK(result,contentType,false,false);
                    }

                } else {
                    if (BaseActivity.isMessageError(msg)) {
                        if (!mGetTags) {
                            refreshOK(null,contentType,false,false);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                    }
                }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mListView != null){
            // Set on every resume, so the base class treats the next scroll as the first one
            // again.
            mIsFirstScroll=true;
        }
        if(favAudiosAlbumItem != null && favAudiosAlbumItem.songNum == 0){
            //如果当前清空了收藏的音频，需要在列表中拿掉专辑
            int index = mItems.indexOf(favAudiosAlbumItem);
            if(index > -1){
                // The item after the album row is removed first, while index still points at the
                // album row. Removing the album row first would shift the following item into its
                // place. The size check covers an album row that is the last item.
                if(index+1 < mItems.size()){
                    mItems.remove(index+1);
                }
                mItems.remove(index);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Runs after the album-row removal, so clearing the last liked audio also brings up the
        // empty view.
        if(mItems == null || mItems.size() == 0){
            setEmptyVisible(true,false,null);
        }
    }


    @Override
    protected int getItemType() {
        // The base class uses this to learn which of the four list kinds this screen shows.
        return this.contentType;
    }

    @Override
    protected void setRequestId(int id) {
        // Lets the base class start a full-list request whose reply the receivers above will
        // accept.
        this.requestId = id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only results from the web detail screen or the album screen are handled, and only when
        // they carry data.
        if((requestCode != ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB && requestCode != ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM )|| data == null){
            return;
        }
        // These are kept in fields, not just used here, so finishWithResult can pass the last
        // returned item back to this screen's caller.
        itemId = data.getIntExtra("treasury_item_id", 0);
        itemLiked = data.getBooleanExtra("treasury_item_liked", false);
        // -1 is the default when the child sent no comment count.
        int commentNum = data.getIntExtra("treasury_item_comment_num", -1);

        if(requestCode == ParentExInfo.REQUEST_CODE_TO_TREASURY_ALBUM){
            if(mItems != null){
                // Only the first type-8 album row whose albId matches is removed, and break stops
                // the loop before the shifted indexes are used again. Rows of other types or
                // classes are skipped.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if(item.itemType == 8){
                        if(item instanceof TreasuryAlbumItem && ((TreasuryAlbumItem) item).albId == itemId ){
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else{
            // Any web-detail result goes to the base class to update the matching row's liked
            // state and comment count.
            onUpdateItem(itemId, itemLiked, commentNum);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back-key release closes the screen through the same path as the title-bar back
            // button, so the result is set the same way.
            finishWithResult();
        }
        // Returning false still lets the key event reach the default handling.
        return false;
    }

    /**
     * Sets the result and finishes the screen. A result is set only when a
     * child returned an item id above 0; otherwise the caller gets the default RESULT_CANCELED.
     */
    private void finishWithResult() {
        // Set before finish(), so the base class can tell a back-triggered exit.
        mIsBack = true;
        if(itemId > 0){
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", itemId);
            intent.putExtra("treasury_item_liked", itemLiked);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A refresh is started only in state 0, so a pull made while state 1 or 2 is set does
        // nothing.
        if (mState == 0) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            if(contentType == 0){
                requestId = mgr.requestTreasuryFavArticles(0, true);
            }else if(contentType == 2){
                requestId = mgr.requestTreasuryFavRecipes(0, true);
            }else if(contentType == 5){
                requestId = mgr.requestTreasuryFavAlbums(0, true);
            }else if(contentType == 8){
                requestId = mgr.requestTreasuryFavFoods(0,true);
            }
            // Set for every type, but for a type other than 0, 2, 5 or 8 requestId is not updated,
            // so no reply can pass the id check.
            mGetContent = true;
            // State 2 stays until a reply comes back, and every reply receiver resets it to 0,
            // which lets the next pull refresh again.
            setState(2, false, true, true);
        }
    }

    @Override
    public String getPageName() {
        // Returns a fixed page name for each of the four list kinds, used to tell them apart; any
        // other type gives null.
        if (contentType == 0) {
            return "Lib_Article_Collection_List";
        }else if (contentType == 2) {
            return "Lib_Recipe_Collection_List";
        }else if (contentType == 5) {
            return "Lib_Album_Collection_List";
        }else if(contentType == 8){
            return "Lib_Food_Collection_List";
        }
        return null;
    }

    @Override
    protected boolean  isFav() {
        // The base class gets true from every instance of this screen, because it only ever shows
        // liked items.
        return true;
    }
}
