/*
 * Shows the user's saved IM message collections in a pull-to-refresh list, in one of two modes
 * chosen by the "from_bt_more" extra. In browsing mode, taps open shared links, images, video or
 * audio, and long-presses offer removal; in picker mode, tapping an item finishes with its mid as
 * the result. onCreate shows any cached collections from the IM manager, then asks the server for
 * updates; the "/im/message/collect/get" receiver keeps requesting pages and finally rebuilds
 * mItems through showCollections. mItems, shared with the base class and the inner adapter,
 * interleaves collection items (type 1) with 20px divider items (type 2). One AudioPlayer, tagged
 * with a PlayTag naming the playing mid, drives each item's audioState.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMMessageCollectionListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMCollectionItem;
import com.dw.btime.im.view.IMCollectionItemView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.Custom20pxDiv;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionListActivity extends BTListBaseActivity implements
        AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener,
        IMCollectionItemView.OnCollectionOperListener,
        PlayVideoUtils.OnPlayVideoCustomIntent{
    /**
     * Created on the first showCollections call; later rebuilds only notify it, so mItems must be
     * reassigned before notifying.
     */
    private CollectionAdapter adapter;
    /**
     * Read from the "from_bt_more" extra. True selects browsing mode (back icon, open on tap,
     * delete on long-press, in-place media playback); false selects picker mode, where taps call
     * finishWithResult.
     */
    private boolean fromBtMore;
    /**
     * Cursor sent with every full refresh request. It is read from the IM manager at creation and
     * read again once the last page of a refresh has arrived.
     */
    private long collectUpdateTime;
    /**
     * Single-line text height from the community manager, copied onto every collection item, new
     * or reused, in showCollections.
     */
    private int contentTvSingleHeight = 0;
    /**
     * True between onPause and onResume; while set, the delete receiver skips its success and
     * error tips.
     */
    private boolean isPaused;
    /**
     * Built once in onCreate. Its tag is a PlayTag naming the collection whose audio is active,
     * which playAudio and onStateChanged both read.
     */
    private AudioPlayer audioPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any rows are built, because showCollections copies this value into every
        // item.
        contentTvSingleHeight = BTEngine.singleton().getCommunityMgr().getContentTvSingleHeight(this);
        fromBtMore = getIntent().getBooleanExtra("from_bt_more", false);
        collectUpdateTime = BTEngine.singleton().getImMgr().getCollectUpdateTime();
        setContentView(R.layout.refresh_list);

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_im_collection_title);
        // Double-tapping the title scrolls the list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // The two modes only change how the left button looks; both variants call onBackClick,
        // which finishes the activity.
        if(fromBtMore) {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    onBackClick();
                }
            });
        } else {
            titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    onBackClick();
                }
            });
        }

        // These views are base-class fields that setState, setEmptyVisible and the refresh
        // callbacks rely on, so they must be bound before any data is shown.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Hides the empty view until the first data or failure decides what to show.
        setEmptyVisible(false, false, null);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = findViewById(R.id.list);
        // Ties image loading to the scroll state through the image loader's pause-on-scroll
        // listener, with this activity also passed as a scroll callback.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);

        if(fromBtMore) {
            // Long-press is registered only in browsing mode; picker mode has no delete action.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (adapter == null || mListView == null) {
                        return false;
                    }
                    // Header views shift list positions, so subtracting the header count gives the
                    // index into mItems. Example: with one header, position 3 maps to index 2.
                    // Out-of-range presses are consumed (true) without doing anything.
                    int index = position - mListView.getHeaderViewsCount();
                    if (index < 0 || index >= adapter.getCount()){
                        return true;
                    }

                    BaseItem item = (BaseItem)adapter.getItem(index);
                    // Only collection rows (type 1) react; pressing a divider (type 2) is consumed
                    // without a dialog.
                    if (item != null && item.itemType == 1) {
                        IMCollectionItem collection = (IMCollectionItem) item;
                        showDeleteDialog(collection.mid);
                    }
                    return true;
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter == null || mListView == null) {
                        return;
                    }
                    int index = position - mListView.getHeaderViewsCount();
                    if (index < 0 || index >= adapter.getCount()){
                        return;
                    }

                    BaseItem item = (BaseItem)adapter.getItem(index);
                    if (item != null && item.itemType == 1) {
                        IMCollectionItem collection = (IMCollectionItem) item;
                        // Opens the shared link carried by the collection; items without shareData
                        // do nothing here, and their media is reached through the item view's
                        // callbacks instead.
                        openShareData(collection.shareData);
                    }
                }
            });
        } else{
            // Picker mode: tapping a collection row returns its mid to the caller and closes the
            // list.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter == null || mListView == null) {
                        return;
                    }
                    int index = position - mListView.getHeaderViewsCount();
                    if (index < 0 || index >= adapter.getCount()){
                        return;
                    }

                    BaseItem item = (BaseItem)adapter.getItem(index);
                    if (item != null && item.itemType == 1) {
                        IMCollectionItem shareItem = (IMCollectionItem) item;
                        finishWithResult(shareItem);
                    }
                }
            });
        }

        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        // action records which path ran. With a cache, rows appear in state 0 first and only then
        // does the state switch to 1 for the refresh. With no cache, the state goes straight to 1.
        int action = 0;
        List<IMMessageCollection> listCollection = BTEngine.singleton().getImMgr().getCollectionList();
        if (listCollection != null && !listCollection.isEmpty()) {
            setState(0, false, false, false);
            showCollections(listCollection);
            action = 1;
        } else {
            setState(1, false, true, true);
            // Passes true for a full refresh from the stored cursor; requestCollectionPage passes
            // false for follow-up pages.
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
            action = 2;
        }
        // Cached items are shown first, then refreshed from the server
        if (action == 1) {
            setState(1, false, true, true);
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
        }
    }

    /**
     * Opens a shared item's QBB data, as a BTUrl when it parses and otherwise as a web page in
     * Help; empty data does nothing. Share types 3, 5 and 11 set title type 1 for both routes. For
     * a "module" URL whose module is news, recipe or food, a src that is missing or equal to "im"
     * is rewritten to "lib_like" before loading. Example: module=recipe&src=im loads with
     * src=lib_like, while src=push is kept.
     */
    private void openShareData(IMShareV1.IMShareDataV1 shareData) {
        if (shareData == null) {
            return;
        }
        if (!TextUtils.isEmpty(shareData.shareQBBData)) {
            BTUrl btUrl = BTUrl.parser(shareData.shareQBBData);
            int type = 0;
            if (shareData.shareType == 3
                    || shareData.shareType == 5
                    || shareData.shareType == 11) {
                type = 1;
            }
            if (btUrl != null) {
                if (btUrl.mParams != null &&
                        "module".equals(btUrl.mMode)) {
                    String moduleName = btUrl.mParams.get("module");
                    if ("news".equals(moduleName) || "recipe".equals(moduleName) || "food".equals(moduleName)) {
                        String src = btUrl.mParams.get("src");
                        if (src == null || "im".equals(src)) {
                            btUrl.mParams.put("src", "lib_like");
                        }
                    }
                }
                loadBTUrl(btUrl, null, type, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", shareData.shareQBBData);
                intent.putExtra("webview_title_type", type);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page as hidden so delete results stop showing tips, and stops playback so
        // audio does not continue in the background.
        isPaused = true;
        stopAudio();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // File loading restarts only when the list is not mid-scroll; the scroll listener handles
        // the scrolling case.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Stops any playback before the base class tears the activity down.
        stopAudio();
        super.onDestroy();
    }

    private void onBackClick() {
        finish();
    }

    /**
     * Requests the next page from the cursor returned with the previous page; false marks it as a
     * follow-up rather than a full refresh.
     */
    private void requestCollectionPage(long updateTime) {
        BTEngine.singleton().getImMgr().requestCollectionList(updateTime, false);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A pull is acted on only from state 0. State 2 marks a pull-driven reload, which the get
        // receiver returns to 0 when paging ends.
        if (mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getImMgr().requestCollectionList(collectUpdateTime, true);
        }
    }

    /**
     * Sorts the given list in place, newest updateTime first. A null item or a null update time
     * counts as 0, so those entries sink to the end. Example: times 5, 9 and null order as 9, 5,
     * null. A null list is left alone.
     */
    private void sortCollections(List<IMMessageCollection> items) {
        if (items == null) {
            return;
        }
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCollections((IMMessageCollection)o1, (IMMessageCollection)o2);
            }
            public int compareCollections(IMMessageCollection mc1, IMMessageCollection mc2) {
                long time1 = 0, time2 = 0;
                if (mc1 != null && mc1.getUpdateTime() != null) {
                    time1 = mc1.getUpdateTime();
                }
                if (mc2 != null && mc2.getUpdateTime() != null) {
                    time2 = mc2.getUpdateTime();
                }
                if (time1 > time2) {
                    return -1;
                }
                if (time1 == time2) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * Rebuilds mItems as a leading divider followed by each collection and its own divider.
     * Example: collections A and B give [div, A, div, B, div]. A null or empty list leaves mItems
     * empty, which shows the "no favorites" text. A null mid is treated as 0 when matching.
     */
    private void showCollections(List<IMMessageCollection> items) {
        sortCollections(items);
        List<BaseItem> itemList = new ArrayList<>();
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                IMMessageCollection item = items.get(i);
                if(item != null){
                    long mid = 0;
                    IMCollectionItem collectionItem = null;

                    if(item.getMid() != null){
                        mid = item.getMid();
                    }

                    // Reuse an existing item for the same message if there is one
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem existItem = mItems.get(j);
                            if(existItem != null && existItem.itemType == 1){
                                IMCollectionItem existCollectionItem = (IMCollectionItem)existItem;
                                if(existCollectionItem.mid == mid){
                                    collectionItem = existCollectionItem;
                                    // The matched old item is refreshed in place and removed from
                                    // the old list, so a later collection with the same mid cannot
                                    // match it a second time.
                                    collectionItem.update(item);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if(collectionItem == null){
                        collectionItem = new IMCollectionItem(1, item);
                    }
                    collectionItem.singleLineHeight = contentTvSingleHeight;

                    itemList.add(collectionItem);
                    itemList.add(new Custom20PxItem(2, false, false));
                }
            }
            // The leading divider is added only when at least one collection was added, so an
            // empty result stays truly empty.
            if(!itemList.isEmpty()){
                itemList.add(0, new Custom20PxItem(2, false, false));
            }
        }
        mItems = itemList;

        // Pending file loads for the old rows are stopped before the adapter redraws with the new
        // ones.
        stopFileLoad();
        if(mItems != null && !mItems.isEmpty()){
            setEmptyVisible(false, false, null);
        } else{
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_fav_empty));
        }
        if(adapter == null){
            adapter = new CollectionAdapter();
            mListView.setAdapter(adapter);
        } else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/im/message/collect/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state returns to idle only on the last page or on failure, so the refresh
                // indicator stays on while paging continues.
                if (isMessageOK(msg)) {
                    IMMessageCollectionListRes res = (IMMessageCollectionListRes) msg.obj;
                    boolean needRequestNextPage = false;
                    long tmpCollectUpdateTime = 0;
                    if(res != null){
                        // Example: 20 entries trigger another request from the response's
                        // updateTime in milliseconds, or 0 if none was sent; 7 entries end the
                        // loop.
                        List<IMMessageCollection> collectionList = res.getList();
                        // A full page means more items may follow
                        if(collectionList != null && collectionList.size() >= 20){
                            needRequestNextPage = true;
                        }
                        if(res.getUpdateTime() != null){
                            tmpCollectUpdateTime = res.getUpdateTime().getTime();
                        }
                    }
                    if(needRequestNextPage){
                        requestCollectionPage(tmpCollectUpdateTime);
                    } else{
                        // After the last page, the cursor and the list are both read back from the
                        // IM manager rather than from this response.
                        collectUpdateTime = BTEngine.singleton().getImMgr().getCollectUpdateTime();
                        List<IMMessageCollection> items = BTEngine.singleton().getImMgr().getCollectionList();
                        setState(0, false, false, true);
                        showCollections(items);
                    }
                }else{
                    // On failure, rows already shown stay visible; the error-style empty view
                    // appears only when there is nothing to show.
                    setState(0, false, false, true);
                    if((mItems == null || mItems.isEmpty())){
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        registerMessageReceiver("/im/message/collect/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Closes the wait dialog that showDeleteDialog opened, whatever the outcome.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle bn = msg.getData();
                    long mid = 0;
                    if(bn != null){
                        // The deleted mid arrives in the message bundle under "id"; a missing
                        // bundle leaves it 0, which matches only a collection whose mid is 0.
                        mid = bn.getLong("id", 0);
                    }
                    removeCollectionItem(mid);
                    if (!isPaused) {
                        CommonUI.showTipInfo(CollectionListActivity.this, R.string.str_im_uncollect_success);
                    }
                } else {
                    if (!isPaused) {
                        CommonUI.showError(CollectionListActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Removes the first collection row with this mid. If any collection rows remain, the divider
     * that has moved into the same index is removed too. Example: removing A from [div, A, div, B,
     * div] gives [div, div, B, div], then [div, B, div]. An unknown mid removes nothing, but the
     * empty-state check and redraw still run.
     */
    private void removeCollectionItem(long mid){
        int index = -1;
        if(mItems == null){
            return;
        }
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                IMCollectionItem collectionItem = (IMCollectionItem)item;
                if(collectionItem.mid == mid){
                    index = i;
                    mItems.remove(i);
                    break;
                }
            }
        }
        // When the last collection goes, its dividers stay in mItems, but the empty text is shown
        // instead.
        if(isListEmpty()){
            setEmptyVisible(true, false, getResources().getString(R.string.str_im_fav_empty));
        } else{
            setEmptyVisible(false, false, null);
            // Also drop the divider that followed the removed item
            if(index >= 0 && index < mItems.size()
                    && mItems.get(index).itemType == 2){
                mItems.remove(index);
            }
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts only collection rows, so a list holding only dividers, or a null list, counts as
     * empty.
     */
    private boolean isListEmpty(){
        boolean noBTItem = true;
        if(mItems == null){
            return true;
        }
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                noBTItem = false;
                break;
            }
        }
        return noBTItem;
    }

    /**
     * Adapts mItems directly, so every change to mItems must be followed by notifyDataSetChanged
     * or by setting a new adapter.
     */
    class CollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null rather than throwing; getView returns null for
            // them.
            return mItems != null && position >= 0 && position < mItems.size() ?
                    mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Covers item types 0, 1 and 2, which getItemViewType returns as-is, so every itemType
            // put into mItems must stay within 0..2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as-is, because the list only recycles views of the same
            // view type.
            View view = convertView;
            BaseItem pItem = (BaseItem)getItem(position);
            if (pItem == null) {
                return null;
            }

            if (view == null) {
                if (pItem.itemType == 1) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(R.layout.im_collection_item_view, parent, false);
                } else if (pItem.itemType == 0) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                } else if (pItem.itemType == 2) {
                    view = LayoutInflater.from(CollectionListActivity.this).inflate(R.layout.custom_20px_div, parent, false);
                }
            }

            if (view != null) {
                if (pItem.itemType == 1) {
                    final IMCollectionItem item = (IMCollectionItem)pItem;
                    final IMCollectionItemView collectionItemView = (IMCollectionItemView)view;
                    // Every bind re-points the row's callbacks at this activity, so onToggleText,
                    // onAudioPlay and onPhotoZoneClick all receive the row's mid.
                    collectionItemView.setOnCollectionOperListener(CollectionListActivity.this);
                    collectionItemView.setInfo(item);
                    if (item.avatarItem != null) {
                        item.avatarItem.isAvatar = true;
                    }
                    // Avatar and thumbnail start as null here; loadImages then fills them in for
                    // every file of the item.
                    collectionItemView.setAvatar(null);

                    FileItem thumbItem = null;
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        thumbItem = item.fileItemList.get(0);
                    }
                    if (thumbItem != null) {
                        // Plain collections use the collection image size, and shared items use
                        // the share picture size. The first file is given index 0 so the loaded
                        // image is matched to that slot.
                        if (item.shareData == null) {
                            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_collection_img_width);
                            thumbItem.displayHeight =  getResources().getDimensionPixelSize(R.dimen.im_collection_img_height);
                        } else {
                            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_share_pic_width);
                            thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_share_pic_height);
                        }
                        thumbItem.index = 0;
                    }
                    if (item.shareData == null) {
                        collectionItemView.setThumb(null);
                    } else {
                        collectionItemView.setShareThumb(null, item.shareData);
                    }

                    BTImageLoader.loadImages(CollectionListActivity.this, item.getAllFileList(), collectionItemView);
                } else if (pItem.itemType == 0) {
                    MoreItemHolder holder = (MoreItemHolder)view.getTag();
                    if (holder != null) {
                        // The more row shows its spinner only while the base class reports a
                        // load-more in progress.
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                } else if (pItem.itemType == 2) {
                    Custom20PxItem item = (Custom20PxItem) pItem;
                    Custom20pxDiv divView = (Custom20pxDiv) view;
                    divView.setInfo(item);
                }
            }
            return view;
        }
    }

    @Override
    public int getBTItemMoreType() {
        // Type 0 is the more row type that getView inflates from list_more.
        return 0;
    }

    @Override
    public String getPageName() {
        // Also passed to loadBTUrl in openShareData as the page that opened the link.
        return "IM_Collection_List";
    }

    @Override
    public void onToggleText(long mid) {
        // Expansion is one-way: this only sets isFullText to true and redraws.
        IMCollectionItem item = findCollectionItem(mid);
        if(item == null){
            return;
        }
        item.isFullText = true;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for empty content; otherwise the array comes from ImageUrlUtil for the parsed
     * file data. onAudioPlay takes element 1 as the URL and element 0 as the local file name.
     */
    private String[] getFileUrls(String gsonData){
        String[] audioUrls = null;
        if (!TextUtils.isEmpty(gsonData)) {
            audioUrls = ImageUrlUtil.getFileUrl(FileDataUtils.createFileData(gsonData));
        }
        return audioUrls;
    }

    /**
     * Linear scan that returns the first collection row with this mid, or null.
     */
    private IMCollectionItem findCollectionItem(long mid){
        if(mItems == null){
            return null;
        }
        IMCollectionItem collectionItem = null;
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                IMCollectionItem tmpItem = (IMCollectionItem)item;
                if(tmpItem.mid == mid){
                    collectionItem = tmpItem;
                    break;
                }
            }
        }
        return collectionItem;
    }

    /**
     * Attached to the audio player as its tag, so state callbacks can find the row that started
     * playback.
     */
    class PlayTag{
        public long mid;
    }

    @Override
    public void onAudioPlay(long mid) {
        IMCollectionItem item = findCollectionItem(mid);
        if(item == null){
            return;
        }
        // In picker mode, tapping audio selects the item instead of playing it.
        if(!fromBtMore){
            finishWithResult(item);
            return;
        }
        String[] audioUrls = getFileUrls(item.content);
        if(audioUrls == null){
            return;
        }
        playAudio(mid, audioUrls[1], audioUrls[0]);
    }

    @Override
    public void onPosition(int position) {
    }

    @Override
    public void onPhotoZoneClick(long mid) {
        IMCollectionItem item = findCollectionItem(mid);
        if(item == null){
            return;
        }
        if(!fromBtMore){
            finishWithResult(item);
            return;
        }
        // Message type 2 opens the image viewer; any other type is treated as video.
        if(item.msgType == 2){
            showImages(item);
        } else{
            playVideoItem(item);
        }
    }

    /**
     * Plays only the first file. Its fileData is built from gsonData on first use, local or remote
     * according to the file's flag, and kept on the FileItem so later taps reuse it. If parsing
     * yields null, nothing plays.
     */
    private void playVideoItem(IMCollectionItem item) {
        if(item.fileItemList == null || item.fileItemList.isEmpty()){
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        playVideo(fileItem.local, fileItem.fileData, false);
    }

    private void playVideo(boolean local, Object data, boolean isCircle) {
        // Passes this activity as the intent customizer, so putCustomExtras adds "from_im" to the
        // launched player's intent.
        PlayVideoUtils.playVideo(this, 0, 0, local, data, isCircle, false, false, this);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    @Override
    public void onQbb6UrlClick(String url) {
    }

    /**
     * Sends all of the item's files to the large-image viewer, which always opens at the first
     * one, with saving allowed.
     */
    private void showImages(IMCollectionItem item) {
        if(item.fileItemList == null || item.fileItemList.isEmpty()){
            return;
        }
        LargeViewParams params = LargeViewParam.makeParams(item.fileItemList);
        openLargeView(params);
    }

    private void openLargeView(LargeViewParams params) {
        // Null or empty params open nothing.
        if (params == null || params.mLargeViewParams == null
                || params.mLargeViewParams.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    @Override
    public void onError(int error) {
        // Reports player failures with the same error display used for request failures.
        CommonUI.showError(this, error);
    }

    @Override
    public void onStateChanged(int state, boolean success) {
        // Only successful changes update the playing row's audioState; the adapter is redrawn
        // either way, so every row reflects the new state.
        final PlayTag tag = (PlayTag) audioPlayer.getTag();
        if(tag != null && success){
            IMCollectionItem item = findCollectionItem(tag.mid);
            if(item != null) {
                item.audioState = state;
            }
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any playback of another item is stopped before starting, so at most one clip plays. A null
     * URL stops playback without starting anything. The new tag records the mid for
     * onStateChanged.
     */
    private void playAudio(long mid, String url, String localFileName){
        final PlayTag tag = (PlayTag)audioPlayer.getTag();
        // Tapping the item that is already playing stops it
        if(tag != null && tag.mid == mid && audioPlayer.isPlaying()){
            stopAudio();
            return;
        }
        stopAudio();

        if(url == null){
            return;
        }
        PlayTag newTag = new PlayTag();
        newTag.mid = mid;

        audioPlayer.startPlay(url, localFileName, newTag);
    }

    private void stopAudio(){
        audioPlayer.stopPlay(true);
    }

    /**
     * Offers remove (type 34) and cancel (type 1). Only the remove type sends the delete request
     * and shows the wait dialog that the delete receiver later hides; cancel or dismissal does
     * nothing.
     */
    private void showDeleteDialog(final long mid) {
        String[] staticItemOpers = new String[]{
                getString(R.string.favorite_remove),
                getString(R.string.str_cancel)};
        final int OPER_IM_COLLECTION_DEL = 34;
        final int OPER_CANCEL = 1;
        String title = getString(R.string.str_im_unfav_msg_tip);
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(title)
                .withCanCancel(true)
                .withTypes(OPER_IM_COLLECTION_DEL, OPER_CANCEL)
                .withValues(staticItemOpers)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if(type == OPER_IM_COLLECTION_DEL) {
                    BTEngine.singleton().getImMgr().requestCollectionDelete(mid);
                    showWaitDialog();
                }
            }
        });
    }

    /**
     * Returns the chosen mid under "id" with RESULT_OK and closes the list; a null item leaves the
     * activity open.
     */
    private void finishWithResult(IMCollectionItem item){
        if(item != null){
            Intent intent = new Intent();
            intent.putExtra("id", item.mid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
