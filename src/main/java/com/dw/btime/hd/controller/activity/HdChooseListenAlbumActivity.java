/*
 * Shows the listen albums for one theme type page by page, lets the user pick one, and tells the
 * device about the pick when the page closes. initDataV1 sends the first list request through
 * HdMgr. The "/hd/theme/select/list/get/by/type" receiver stores the paging cursors from the
 * reply, and addThemeItems appends rows to the shared mItems list that the adapter displays. A
 * select tap sends requestSelect, and the "/hd/theme/update/recommend/by/selected" receiver marks
 * the matching row through updateSelected. The title back button and the system back key both end
 * in sendSelectionAndFinish.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.theme.HDTheme;
import com.dw.btime.dto.hardware.theme.HDThemeListRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdChooseListenAlbumAdapter;
import com.dw.btime.hd.adapter.holder.HdChooseListenAlbumHolder;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdMusicBar;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class HdChooseListenAlbumActivity extends HdBaseActivity implements OnLoadMoreListener {
    public static final String EXTRA_THEME_TYPE = "extra_theme_type";

    /**
     * Row types stored in each item's itemType; the click, paging and selection code find header,
     * album, more and divider rows by these values.
     */
    public static final int S_TYPE_LISTEN_ALBUM_HEADER = 0;
    public static final int S_TYPE_LISTEN_ALBUM = 1;
    public static final int S_TYPE_MORE = 2;
    public static final int S_TYPE_DIV_MUSIC_BAR = 3;

    private RecyclerListView listView;
    private HdChooseListenAlbumAdapter adapter;
    /**
     * Ids of the pending list and select requests, used to ignore replies to other requests;
     * listRequestId goes back to 0 when a list reply arrives, which is what lets onBTMore ask for
     * the next page.
     */
    private int listRequestId = 0;
    private int selectRequestId = 0;
    /**
     * Paging cursors sent with every list request; they start at 0 and are replaced from each list
     * reply, with -1 wherever the reply leaves a cursor null.
     */
    private int startIndex = 0;
    private long startId = 0;
    private long listId = 0;
    private int themeType;
    private HdMgr hdMgr;
    private HdMusicBar musicBar;

    public static void actionStart(Context context , int themeType){
        Intent intent = new Intent(context , HdChooseListenAlbumActivity.class);
        intent.putExtra(EXTRA_THEME_TYPE , themeType);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Defaults to -1 when the extra is absent; the value is passed unchanged to every list
        // request.
        themeType = intent.getIntExtra(EXTRA_THEME_TYPE , -1);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_choose_listen_album;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        listView = (RecyclerListView) findViewById(R.id.listview);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        titleBar.setTitleText(R.string.str_hd_choose_listen_album_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                // Leaves through the same path as the system back key, so the device hears about a
                // selection either way.
                sendSelectionAndFinish();
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setLoadMoreListener(this);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The bounds check guards against positions outside mItems; only album rows open
                // the detail page, while header, more and divider rows ignore taps.
                if (position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item != null && item.itemType == S_TYPE_LISTEN_ALBUM) {
                        HdChooseListenAlbumItem temp = (HdChooseListenAlbumItem) item;
                        HdThemeDetailActivity.start(HdChooseListenAlbumActivity.this, temp.themeId);
                    }
                }
            }
        });

        adapter = new HdChooseListenAlbumAdapter(listView , getPageNameWithId());
        adapter.setCallback(new HdChooseListenAlbumHolder.OnSelectClickCallback() {
            @Override
            public void onSelectClick(HdChooseListenAlbumItem item) {
                if (item != null){
                    // A row that is already selected sends nothing; otherwise a wait view stays up
                    // until the select reply hides it.
                    if (!item.selected){
                        AliAnalytics.logAiV3(getPageName() , "Click_Choose" , item.logTrackInfoV2 , null);
                        showBTWaittingView();
                        HdMgr hdMgr = HdMgr.getInstance();
                        // A later tap overwrites this id, so only the reply to the latest select
                        // request updates the rows.
                        selectRequestId = hdMgr.requestSelect(hdMgr.getHdUid() , item.themeId , item.type);
                    }
                }
            }
        });

        musicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageName());
        long hdUid = HdMgr.getInstance().getHdUid();
        // The music bar is bound to the hd uid that HdMgr holds when the views are built.
        musicBar.bindHdUid(hdUid);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // State 1 lasts until the list reply sets state 0, and onBTMore only pages in state 0.
        setState(1 , false , false , false);
        hdMgr = HdMgr.getInstance();
        // The first request goes out with all three paging cursors still at their initial value of
        // 0.
        listRequestId = hdMgr.requestHdListenChooseAlbum(themeType , startId , startIndex , listId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/theme/select/list/get/by/type", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // A reply whose id is 0 or differs from the pending list request belongs to
                // another request and is skipped.
                if (requestId != 0 && listRequestId == requestId) {
                    setState(0 , false , false , false);
                    // Clearing the id before handling the result lets onBTMore send the next page
                    // even when this reply failed.
                    listRequestId = 0;
                    if (BaseActivity.isMessageOK(message)) {
                        HDThemeListRes res = (HDThemeListRes) message.obj;
                        if (res != null) {
                            // A null cursor becomes -1; addThemeItems adds a more row only when
                            // some cursor is above 0, so startId 20 keeps paging while all three
                            // at -1 end it.
                            startId = res.getStartId() == null ? -1 : res.getStartId();
                            listId = res.getListId() != null ? res.getListId() : -1;
                            startIndex = res.getStartIndex() == null ? -1 : res.getStartIndex();
                            if (res.getThemes() != null && !res.getThemes().isEmpty()) {
                                addThemeItems(res.getThemes());
                            } else {
                                // A null or empty page goes to addThemeItems as null, which only
                                // drops the more row, or shows the empty view when no rows exist
                                // yet.
                                addThemeItems(null);
                            }
                        }
                    } else {
                        // A failed page with rows already listed keeps them and shows the error;
                        // with no rows it shows the empty view, passing true as the second
                        // argument where the no-data case passes false.
                        if (mItems != null && !mItems.isEmpty()){
                            HDCommonUtils.showError(HdChooseListenAlbumActivity.this , BaseActivity.getErrorInfo(message));
                        }else {
                            setEmptyVisible(true, true , null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/hd/theme/update/recommend/by/selected", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The wait view is hidden for every reply on this path, before the request id is
                // checked.
                hideBTWaittingView();
                int requestId = 0;
                long themeId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId" , 0);
                    // The selected theme id comes from the bundle and is 0 when the key is
                    // missing.
                    themeId = bundle.getLong("s_key_theme_id" , 0);
                }

                if (requestId != 0 && selectRequestId == requestId){
                    if (BaseActivity.isMessageOK(message)){
                        updateSelected(themeId);
                    }else {
                        // Network failures are reported by their error code, while other failures
                        // use the error info carried in the message.
                        if (DWNetWorkUtils.isNetworkError(message.arg1)){
                            HDCommonUtils.showError(HdChooseListenAlbumActivity.this , message.arg1);
                        }else {
                            HDCommonUtils.showError(HdChooseListenAlbumActivity.this , BaseActivity.getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Paging needs state 0 and no pending list request, so repeated load-more callbacks send
        // at most one request; state 3 holds until the reply resets it.
        if (mState == 0 && listRequestId == 0){
            setState(3 , false , false , false);
            listRequestId = HdMgr.getInstance().requestHdListenChooseAlbum(themeType, startId , startIndex , listId);
        }
    }

    @Override
    public void onBackPressed() {
        sendSelectionAndFinish();
    }

    /**
     * Appends one page of themes to mItems, keeping the more row and the music bar divider at the
     * end of the list.
     */
    private void addThemeItems(List<HDTheme> themes){
        // The more row is taken out first so that it can be re-added after the new albums.
        removeMoreItem();
        if (ArrayUtils.isEmpty(themes)){
            // An empty page leaves the existing rows as they are and shows the empty view only
            // when the list has no rows at all.
            if (ArrayUtils.isEmpty(mItems)){
                setEmptyVisible(true , false , null);
            }
            return;
        }

        if (ArrayUtils.isNotEmpty(mItems)){
            // Searching from the end removes the previous divider, so a single divider always sits
            // below the last album.
            for (int i = mItems.size() - 1; i >= 0 ; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == S_TYPE_DIV_MUSIC_BAR){
                    mItems.remove(i);
                    if (adapter != null){
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }

        List<BaseItem> tempItems = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++) {
            HDTheme theme = themes.get(i);
            if (theme != null){
                HdChooseListenAlbumItem item = new HdChooseListenAlbumItem(S_TYPE_LISTEN_ALBUM , theme);
                tempItems.add(item);
            }
        }

        // The header goes in only on the first non-empty page, when mItems holds no rows yet.
        if (!tempItems.isEmpty() && ArrayUtils.isEmpty(mItems)){
            TitleItem titleItem = new TitleItem(S_TYPE_LISTEN_ALBUM_HEADER , getString(R.string.str_hd_choose_listen_album_item_title));
            tempItems.add(0 , titleItem);
        }

        // New rows are ordered as header (first page only), albums, optional more row and divider;
        // a first page of 3 themes with startId 5 adds 6 rows.
        if (startId > 0 || startIndex > 0 || listId > 0) {
            tempItems.add(new BaseItem(S_TYPE_MORE));
        }
        tempItems.add(new HdDividerItem(S_TYPE_DIV_MUSIC_BAR , HdDividerItem.S_HEIGHT_DIV_MUSIC_BAR).withColorRes(R.color.bg_card_item));

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.addAll(tempItems);
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            adapter.setItems(mItems);
        }
        // The adapter is attached to the list on the first page only; later pages just refresh it.
        if (listView != null && listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    // removes the trailing "load more" item, if present
    private void removeMoreItem(){
        if (ArrayUtils.isNotEmpty(mItems)){
            for (int i = mItems.size() - 1; i >= 0; i --) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == S_TYPE_MORE){
                    mItems.remove(i);
                    if (adapter != null){
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Every album row whose themeId equals the confirmed id ends up selected, and every other
     * album row is cleared; the home page is then asked to refresh.
     */
    private void updateSelected(long themeId){
        if (mItems == null || mItems.isEmpty()){
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null){
                if (item.itemType == S_TYPE_LISTEN_ALBUM){
                    HdChooseListenAlbumItem temp = (HdChooseListenAlbumItem) item;
                    temp.selected = false;
                    temp.selected = temp.themeId == themeId;
                }
            }
        }

        adapter.notifyDataSetChanged();
        hdMgr.sendRefreshHomeMsg();
    }

    // notifies the device of the selection, if any, and closes the page
    private void sendSelectionAndFinish(){
        if (hasSelected()){
            hdMgr.sendSelectAction(hdMgr.getHdUid());
        }
        finish();
    }

    /**
     * Returns true as soon as one album row is selected; header, more and divider rows are
     * skipped.
     */
    private boolean hasSelected(){
        boolean hasSelected = false;
        if (mItems != null && !mItems.isEmpty()){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == S_TYPE_LISTEN_ALBUM){
                    HdChooseListenAlbumItem temp = (HdChooseListenAlbumItem) item;
                    if (temp.selected){
                        hasSelected = true;
                        break;
                    }
                }
            }
        }
        return hasSelected;
    }

    @Override
    public String getPageName() {
        // The page name is used for analytics events and is also given to the music bar.
        return "AI_ChooseAlbum";
    }
}
