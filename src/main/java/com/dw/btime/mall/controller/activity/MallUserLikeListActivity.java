/*
 * Shows the user's liked mall goods in a pull-to-refresh list that loads further pages on demand.
 * onCreate builds the list and asks MallMgr for the first page. Responses come back through the
 * message receivers. A response to our own load-more request is appended by appendItems. Any other
 * response makes updateItems rebuild the rows from MallMgr's cached list. A long press asks for a
 * delete request, and when it succeeds the list is rebuilt the same way. ItemAdapter reads the
 * shared mItems directly: itemType 0 is a goods row and itemType 1 is the "more" footer.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.item.MallDetailRecommItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallLikeListItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class MallUserLikeListActivity extends BTListBaseActivity {
    private ItemAdapter adapter;
    /**
     * Single footer row of type 1, reused by every rebuild and append; appendItems removes the
     * existing footer before it decides whether to add this one again.
     */
    private BaseItem moreItem = new BaseItem(1);
    /**
     * Id of the latest load-more request. It stays 0 until loadMoreItems runs, so responses to the
     * first load and to refreshes are never treated as appends.
     */
    private long likeRequestId = 0;
    /**
     * True between onPause and onResume; it keeps delete errors from being shown while the screen
     * is not in front.
     */
    private boolean paused = false;
    /**
     * Id of the latest delete request; delete responses with any other id are ignored.
     */
    private int deleteRequestId = 0;
    private int thumbWidth, thumbHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on create and set again in onDestroy.
        mDestroy = false;
        // An empty or missing "title" extra falls back to the default goods title.
        String titleString = getIntent().getStringExtra("title");
        this.setContentView(R.layout.refresh_list_mall);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        if(!TextUtils.isEmpty(titleString)){
            titleBar.setTitleText(titleString);
        }else {
            titleBar.setTitleText(R.string.str_mall_goods);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading is paused while the list is flung and resumed when it settles.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position indexes mItems directly.
                openItem(position - mListView.getHeaderViewsCount());
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null){
                    if(mListView != null){
                        int pos = position - mListView.getHeaderViewsCount();
                        if(pos >= 0 && pos < adapter.getCount()){
                            BaseItem item = (BaseItem)adapter.getItem(pos);
                            if(item != null){
                                // Only goods rows can be removed. Returning true consumes the long
                                // press, so a footer or out-of-range press falls through and
                                // returns false.
                                if(item.itemType == 0){
                                    MallDetailRecommItem mallItem = (MallDetailRecommItem) item;
                                    showDeleteDialog(mallItem.num_iid);
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        // The first request passes endId 0 and its id is not kept. Its response therefore goes
        // through updateItems, not appendItems.
        setState(1, false, true, true);
        MallMgr.getInstance().refreshUserLikeList(false, 0, true);

        // The thumb sizes are needed only when rows are bound, and rows are bound only after the
        // first response arrives.
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_thumb_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_thumb_height);
    }

    private void openItem(int position){
        if (adapter != null)  {
            BaseItem baseItem = (BaseItem)adapter.getItem(position);
            if (baseItem != null && baseItem.itemType == 0) {
                MallDetailRecommItem item = (MallDetailRecommItem)baseItem;
                // The click is logged before navigation, even for custom values that lead nowhere.
                logClick(item.logTrackInfoV2);
                // Values 0, 2, 8, 9 and 11 open the goods detail for a result, and value 1 opens
                // the item detail without one. Any other value only logs the click.
                if (item.custom == 0 || item.custom == 2
                        || item.custom == 8
                        || item.custom == 9
                        || item.custom == 11) {
                    Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(this, item.num_iid);
                    startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_MALL_DETAIL);
                }else if (item.custom == 1){
                    Intent intent = new Intent(this, MallItemDetailActivity.class);
                    intent.putExtra("mall_numiid", item.num_iid);
                    startActivity(intent);
                }
            }
        }
    }

    private void goBack(){
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the goods detail causes a rebuild from MallMgr's current cache.
        if (resultCode == RESULT_OK) {
            if (requestCode == MallRequestCode.REQUEST_CODE_TO_MALL_DETAIL) {
                updateItems();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/user/like/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Every response returns the screen to state 0. Both loadMoreItems and onDoRefresh
                // require state 0, so they stay blocked until this happens.
                setState(0, false, false, true);
                // only a response to our own "load more" request is appended
                boolean isLoadMore = true;
                // Example: after only the first load, likeRequestId is 0, so isLoadMore is false
                // and the rows are rebuilt. After loadMoreItems stores id 7, only a response
                // carrying requestId 7 is appended.
                if(likeRequestId == 0 || likeRequestId != requestId)
                    isLoadMore = false;
                if (BaseActivity.isMessageOK(message)) {
                    List<MallItemRecommend> list = null;
                    MallItemRecommendListRes res = (MallItemRecommendListRes) message.obj;
                    if (res != null)
                        list = res.getList();
                    boolean hasMore = false;
                    if (list != null && isLoadMore) {
                        int count = bundle.getInt("count", 0);
                        // The page is assumed full when it has at least the requested count. For
                        // example, with count 20, 20 returned items keeps the footer, but 12 items
                        // drops it.
                        hasMore = (list.size() >= count) ? true : false;
                    }
                    if(isLoadMore){
                        appendItems(list, hasMore);
                    }else {
                        // The rebuild ignores res and rereads MallMgr's cached list.
                        updateItems();
                    }
                }else{
                    // With no rows, a failure shows the empty view. With rows, a failed load-more
                    // calls appendItems(null, false), which only removes the footer. A failed
                    // refresh leaves the rows as they are.
                    if(mItems == null || mItems.size() == 0){
                        setEmptyVisible(true, true, null);
                    }else{
                        if(isLoadMore){
                            appendItems(null, false);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/mall/user/like/item/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The waiting view is hidden before the id check, so any delete response dismisses
                // it.
                hideBTWaittingView();
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if(deleteRequestId == 0 || requestId != deleteRequestId){
                    return;
                }
                if (BaseActivity.isMessageOK(message)) {
                    // On success the rows are rebuilt from MallMgr's cache instead of removing the
                    // row locally.
                    updateItems();
                }else {
                    if (!paused) {
                        ConfigCommonUtils.showError(MallUserLikeListActivity.this, message.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // File loading restarts only while the list is not scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        if (mListView != null) {
            // The adapter is detached so the list no longer calls back into this activity's data.
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    private void updateItems(){
        // The same cache key is read by onBTMore, so the rebuild and the paging offset see the
        // same list.
        List<MallItemRecommend> list = MallMgr.getInstance().getRecommItems(-100L);
        // A footer is shown once the cache holds 20 or more goods. For example, 37 cached goods
        // get a footer and 15 do not.
        boolean hasMore = (list != null && list.size() >= 20);
        List<BaseItem> items = new ArrayList<>();
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                MallItemRecommend model = list.get(i);
                if (model != null) {
                    MallDetailRecommItem item = null;
                    // A null goods id is treated as 0 for matching.
                    long num_iid = model.getNumIId() != null ? model.getNumIId() : 0;
                    // reuse an existing item for the same goods if present
                    if (mItems != null) {
                        // Existing row objects with the same num_iid are updated in place and
                        // kept. Each match is removed from mItems, so an old row is reused at most
                        // once. Every cached entry is compared with the remaining old rows.
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == 0) {
                                MallDetailRecommItem tmp = (MallDetailRecommItem)mItems.get(j);
                                if (tmp.num_iid == num_iid) {
                                    item = tmp;
                                    item.update(model);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new MallDetailRecommItem(0, model);
                    }
                    items.add(item);
                }
            }
            // The footer is never added to an empty list.
            if(hasMore && items.size() > 0){
                items.add(moreItem);
            }
        }
        // Pending file loads are stopped before the row list is swapped out.
        stopFileLoad();
        mItems = items;
        // The adapter is created lazily when the first data arrives; after that it is only
        // notified.
        if (adapter == null) {
            adapter = new ItemAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if(mItems != null && !mItems.isEmpty()){
            setEmptyVisible(false, false, null);
        }else{
            setEmptyVisible(true, false, null);
        }
    }

    private void appendItems(List<MallItemRecommend> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // The list is searched from the end, and the first type-1 row found, the footer, is
            // removed. New rows then follow the last goods row, and the footer is re-added only
            // when hasMore is true.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MallItemRecommend model = list.get(i);
                if (model != null) {
                    // Appended rows are always new objects; they are not matched against existing
                    // rows by num_iid.
                    MallDetailRecommItem item = new MallDetailRecommItem(0, model);
                    mItems.add(item);
                }
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }

        stopFileLoad();
        if (adapter == null) {
            adapter = new ItemAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreItems(long endId){
        // Load-more runs only from the idle state. State 3 blocks further loads and refreshes
        // until a response resets it to 0.
        if(mState == 0){
            setState(3, false, false, true);
            likeRequestId = MallMgr.getInstance().refreshUserLikeList(false, endId, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if(mState == 0){
            // The refresh request id is not kept, so its response rebuilds the list through
            // updateItems.
            MallMgr.getInstance().refreshUserLikeList(false, 0, true);
            setState(2, true, false, true);
        }
    }

    private void showDeleteDialog(final long numIid) {
        // The value order matches the type order passed below. Only the uncollect choice acts;
        // cancel and dismiss do nothing.
        String[] values = new String[]{getString(R.string.favorite_remove), getString(R.string.str_cancel)};

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_mall_unfav_good_tip))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_UNCOLLECTED, IListDialogConst.S_TYPE_CANCEL)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_UNCOLLECTED) {
                    // The id is stored before the waiting view is shown, so the matching response
                    // can be recognised and dismiss it.
                    deleteRequestId = MallMgr.getInstance().requestUserLikeDelete(numIid);
                    showBTWaittingView(false);
                }
            }
        });
    }
    /**
     * Reads the activity's mItems on every call. Whenever mItems is replaced or changed, the
     * adapter must be notified or set again.
     */
    class ItemAdapter extends BaseAdapter {
        private Context context;

        ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types match itemType 0 for goods rows and 1 for the footer, so recycled
            // views are reused only for the same kind of row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = null;
            final BaseItem item = (BaseItem) getItem(position);
            // Footer views keep a MoreItemHolder in their tag so the progress bar can be toggled
            // without a lookup.
            if (convertView == null) {
                if (item.itemType == 0) {
                    view = new MallLikeListItemView(context);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            } else {
                view = convertView;
            }
            if (item.itemType == 0) {
                MallDetailRecommItem detailRecommItem = (MallDetailRecommItem) item;
                // Binding errors are caught and printed, so a bad row is left partly bound instead
                // of breaking the list.
                try {
                    ((MallLikeListItemView) view).setInfo(detailRecommItem, position);
                    final FileItem fileItem;
                    // Only the first file of a goods row is loaded, sized to the thumb dimensions
                    // read in onCreate.
                    if (detailRecommItem.fileItemList != null && !detailRecommItem.fileItemList.isEmpty()) {
                        fileItem = detailRecommItem.fileItemList.get(0);
                    } else {
                        fileItem = null;
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.isAvatar = false;
                        fileItem.displayWidth = thumbWidth;
                        fileItem.displayHeight = thumbHeight;
                    }
                    ((MallLikeListItemView) view).setThumb(null);
                    ImageLoaderUtil.loadImage(MallUserLikeListActivity.this, fileItem, (MallLikeListItemView) view);

                    // Each time a goods row is bound, its view is registered with analytics using
                    // the row's track info.
                    String trackInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> apis = BaseItem.getAdTrackApiList(item);
                    AliAnalytics.instance.monitorMallView(view, getPageNameWithId(), trackInfo, apis);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                MoreItemHolder holder = (MoreItemHolder) view.getTag();
                if (holder != null) {
                    // mIsGetMore comes from the base list activity and controls whether the footer
                    // spinner is visible.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    @Override
    public void onBTMore() {
        List<MallItemRecommend> list = MallMgr.getInstance().getRecommItems(-100L);
        // The count of cached goods is passed as endId, so 20 cached items request from 20, and an
        // empty or missing cache requests from 0.
        long endId = list != null ? list.size() : 0;
        loadMoreItems(endId);
    }

    @Override
    public void onListScroll(AbsListView view, int scrollState, int lastItemIndex,
                             int itemCount) {
        super.onListScroll(view, scrollState, lastItemIndex, itemCount);
    }

    private void logClick(String logTrackInfo){
        // Logs a click event on this page's name with the row's track info.
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", logTrackInfo);
    }

    @Override
    public String getPageName() {
        return "Mall_Fav_Goods";
    }

    @Override
    public int getBTItemMoreType() {
        // Matches the itemType of moreItem.
        return 1;
    }
}
