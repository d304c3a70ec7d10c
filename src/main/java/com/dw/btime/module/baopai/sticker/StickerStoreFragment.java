/*
 * Shows the sticker series of one category in a RecyclerView, pages in more series through BPMgr,
 * and hands a chosen sticker's file back to the host activity. newCid reads the category's cached
 * list from BPMgr and decides between progress view, empty view and list. Replies come through the
 * message receiver and are accepted only when their requestId matches. A refresh reply rebuilds
 * the list in updateList, and a load-more reply appends to it in moreList. A footer item of type 1
 * triggers the next page when it is attached, and the static mCacheScrollY keeps each category's
 * scroll spot across instances.
 */
package com.dw.btime.module.baopai.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeriesListRes;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.LoadMoreInfo;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreFragment extends BaseFragment implements StickerStoreTypeView.OnStickerItemClickListener {

    /**
     * Keyed by category id, holding the first visible adapter position and that row's top offset.
     * Being static, it outlives this fragment, so a recreated fragment can restore the spot.
     * Written by onDestroy and newCid, read by updateList.
     */
    public static LongSparseArray<ScrollInfo> mCacheScrollY=new LongSparseArray<>();

    /**
     * Rows for the adapter: itemType 0 entries are StickerSeriesItem, and itemType 1 is a plain
     * BaseItem used as the load-more footer. At most one footer is kept, at the end.
     */
    private List<BaseItem> items;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerStoreAdapter adapter;

    private View emptyView;
    private View progressView;
    /**
     * Stays -1 until newCid runs. newCid only caches the old scroll spot when this is above 0.
     */
    private long categoryId = -1;
    /**
     * -1 means no request is in flight. Responses whose id does not match are ignored, and
     * loadMoreStickers only sends a request while this is -1.
     */
    private int requestId = -1;
    /**
     * Paging cursor last read from BPMgr; its null fields are sent as 0.
     */
    private LoadMoreInfo loadMoreInfo;

    /**
     * The view and item of the last download BPMgr accepted. The listener compares the view's tag
     * with downloadingItem, so a recycled view now showing another sticker is not updated.
     */
    private StickerStoreItemView downloadingItemView;
    private StickerItem downloadingItem;

    /**
     * The category id goes under "extra_scid", which onActivityCreated reads back with a default
     * of 0.
     */
    public static StickerStoreFragment newInstance(long id){
        Bundle outState=new Bundle();
        outState.putLong("extra_scid",id);
        StickerStoreFragment fragment=new StickerStoreFragment();
        fragment.setArguments(outState);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_library,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView=findViewById(R.id.empty);
        progressView=findViewById(R.id.progress);
        ViewUtils.setOnTouchListenerReturnTrue(emptyView);
        ViewUtils.setOnTouchListenerReturnTrue(progressView);

        recyclerView = (RecyclerView) findViewById(R.id.listview_sticker_store_category);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new StickerStoreAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this),true,null));

        // isReload true shows only what BPMgr has cached and sends no request here.
        newCid(getArguments().getLong("extra_scid",0),true);

    }

    /**
     * Saves the current category's scroll spot, then drops the download references and the
     * listener. It also cancels a request still in flight.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCacheScrollY==null){
            mCacheScrollY = new LongSparseArray<>();
        }
        if (items != null){
            int position = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(position);
            int offset = 0;
            if (view != null){
                // getTop is negative when the first row is partly scrolled off, e.g. -40.
                // Restoring with scrollToPositionWithOffset(position, -40) shows the same partial
                // row again.
                offset = view.getTop();
            }
            ScrollInfo scrollInfo = new ScrollInfo(position,offset);
            mCacheScrollY.put(categoryId, scrollInfo);
        }


        downloadingItem = null;
        downloadingItemView = null;
        downloadListener = null;
        if(requestId != -1){
            BPMgr.getInstance().cancelRequest(requestId);
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies for another requestId, including those from before a category switch, are
        // ignored. A refresh reply re-reads the list BPMgr holds for the reply's scid rather than
        // using msg.obj, while a load-more reply appends the series carried in msg.obj.
        registerMessageReceiver("/authoring/sticker/series/list/get/by/category", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", -1);
                long scid = bundle.getLong("extra_scid", -1);
                boolean isRefresh = bundle.getBoolean("extra_refresh", true);
                if (StickerStoreFragment.this.requestId == requestId) {
                    ViewUtils.setViewGone(progressView);
                    // Cleared before the list changes, so a footer attached during the update can
                    // start the next page.
                    StickerStoreFragment.this.requestId = -1;
                    if (msg.arg1 == 0) {
                        if (isRefresh) {
                            List<AuthoringStickerSeries> list = BPMgr.getInstance().getStickerSeries(scid);
                            updateList(list);
                        } else {
                            AuthoringStickerSeriesListRes authoringStickerSeriesListRes = (AuthoringStickerSeriesListRes) msg.obj;
                            if (authoringStickerSeriesListRes != null) {
                                List<AuthoringStickerSeries> series = authoringStickerSeriesListRes.getSerieses();
                                moreList(series);
                            }
                        }
                    } else {
                        // A failed refresh still shows whatever BPMgr has cached, and the error
                        // toast follows either way.
                        if (isRefresh) {
                            List<AuthoringStickerSeries> list = BPMgr.getInstance().getStickerSeries(scid);
                            updateList(list);
                        } else {
                            // With null, moreList removes the footer and adds none back, so paging
                            // stops after a failed page until the list is rebuilt.
                            moreList(null);
                        }
                        ToastUtils.show(getContext(), Utils.getErrorInfo(getContext(), msg));
                    }
                }
            }
        });
    }

    /**
     * Switches the fragment to category id. The previous category's scroll spot is cached first,
     * and requestId is reset so replies for the old category no longer match. A request is sent
     * only when BPMgr reports the category needs one and isReload is false.
     */
    public void newCid(long id,boolean isReload) {
        if(mCacheScrollY==null){
            mCacheScrollY = new LongSparseArray<>();
        }
        if (categoryId > 0 && items != null){
            int position = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(position);
            int offset = 0;
            if (view != null){
                offset = view.getTop();
            }
            ScrollInfo scrollInfo = new ScrollInfo(position,offset);
            mCacheScrollY.put(categoryId, scrollInfo);
        }

        categoryId = id;
        requestId = -1;
        List<AuthoringStickerSeries> categoryList;
        // 10000 is the "all series" category
        if (categoryId == 10000L){
            categoryList = BPMgr.getInstance().getCategoryAllSeries();
        }else {
            categoryList = BPMgr.getInstance().getStickerSeries(id);
        }
        // Category 10000 is served from getCategoryAllSeries and never counts as loading.
        boolean loading = categoryId != 10000L && BPMgr.getInstance().needRequestSeries(categoryId);
        // Empty and loading shows the progress view; empty and not loading shows the empty view. A
        // non-empty list is drawn at once even while a request is pending.
        if (categoryList == null || categoryList.isEmpty()){
            if(loading){
                ViewUtils.setViewGone(emptyView);
                ViewUtils.setViewVisible(progressView);
            }else {
                ViewUtils.setViewGone(progressView);
                ViewUtils.setViewVisible(emptyView);
            }
        }else {
            ViewUtils.setViewGone(progressView);
            updateList(categoryList);
        }
        if(loading && !isReload){
            loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(categoryId);
            long startId = 0;
            int startIndex = 0;
            long listId = 0;
            if(loadMoreInfo != null && loadMoreInfo.startId != null){
                startId = loadMoreInfo.startId;
            }
            if(loadMoreInfo != null && loadMoreInfo.startIndex != null){
                startIndex = loadMoreInfo.startIndex;
            }
            if(loadMoreInfo != null && loadMoreInfo.listId != null){
                listId = loadMoreInfo.listId;
            }
            // Sent with refresh true, so its reply goes through updateList.
            requestId = BPMgr.getInstance().requestStickersWithScid(categoryId,startId,startIndex,listId,true);
        }
    }

    /**
     * Rebuilds items from scratch and skips null series or series without an ssId. A footer is
     * added when dataList is non-null and BPMgr's paging info is not empty. E.g. three series with
     * one missing ssId, plus more pages, give two series rows and a footer. The footer alone also
     * hides the empty view.
     */
    public void updateList(List<AuthoringStickerSeries> dataList){
        if (items == null){
            items = new ArrayList<>();
        }else {
            items.clear();
        }
        if(dataList != null && !dataList.isEmpty()){
            for(AuthoringStickerSeries item : dataList){
                if(item == null || (item.getSsId() == null)){
                    continue;
                }
                StickerSeriesItem stickerSeriesItem = new StickerSeriesItem(0,item);
                items.add(stickerSeriesItem);
            }
        }
        LoadMoreInfo loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(categoryId);
        if(dataList != null && loadMoreInfo != null && !loadMoreInfo.isEmpty()){
            BaseItem baseItem = new BaseItem(1);
            items.add(baseItem);
        }

        if(items.isEmpty()){
            ViewUtils.setViewVisible(emptyView);
        }else {
            ViewUtils.setViewGone(emptyView);
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // Runs on every rebuild, and the cached entry is not removed, so a later refresh of the
        // same category jumps back to the saved spot.
        if (mCacheScrollY != null){
            ScrollInfo scrollInfo = mCacheScrollY.get(categoryId);
            if (scrollInfo != null) {
                layoutManager.scrollToPositionWithOffset(scrollInfo.position, scrollInfo.offset);
            }
        }
    }

    /**
     * Appends a page to the current rows. It first removes the footer by scanning from the end,
     * then adds the valid series, then re-adds the footer if more pages remain. E.g. [s1, s2,
     * footer] plus a page of s3 and s4 gives [s1, s2, s3, s4, footer]. It does nothing when items
     * was never built.
     */
    public void moreList(List<AuthoringStickerSeries> dataList){
        if(items == null){
            return;
        }
        int removeIndex;
        for(int i = items.size() - 1; i >= 0; i--){
            if(items.get(i).itemType == 1){
                removeIndex = i;
                items.remove(removeIndex);
                break;
            }
        }

        if(dataList != null && !dataList.isEmpty()){
            for(AuthoringStickerSeries item : dataList){
                if(item == null || (item.getSsId() == null)){
                    continue;
                }
                StickerSeriesItem stickerSeriesItem = new StickerSeriesItem(0,item);
                items.add(stickerSeriesItem);
            }
        }

        LoadMoreInfo loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(categoryId);
        if(dataList != null && loadMoreInfo != null && !loadMoreInfo.isEmpty()){
            BaseItem baseItem = new BaseItem(1);
            items.add(baseItem);
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreStickers(){
        // Only one request at a time; repeated footer attaches while a page is loading send
        // nothing.
        if(requestId == -1){
            loadMoreInfo = BPMgr.getInstance().getLoadMoreInfo(categoryId);
            long startId = 0;
            int startIndex = 0;
            long listId = 0;
            if(loadMoreInfo != null && loadMoreInfo.startId != null){
                startId = loadMoreInfo.startId;
            }
            if(loadMoreInfo != null && loadMoreInfo.startIndex != null){
                startIndex = loadMoreInfo.startIndex;
            }
            if(loadMoreInfo != null && loadMoreInfo.listId != null){
                listId = loadMoreInfo.listId;
            }
            // refresh false routes the reply to moreList.
            requestId = BPMgr.getInstance().requestStickersWithScid(categoryId,startId,startIndex,listId,false);
        }
    }

    /**
     * isStickerDownloaded yields the local path, or an empty string if there is none. With a path,
     * the sticker id and path go back to the activity as RESULT_OK and the activity finishes.
     * Without one, downloadSticker2 returning 0 means a download is already running (toast).
     * Returning 1 records the view and item for the listener. Any other value changes nothing.
     */
    @Override
    public void onStickerItemClick(StickerStoreItemView itemView, StickerItem item) {
        if(itemView != null && item != null && item.sticker != null){
            String filePath = BPMgr.getInstance().isStickerDownloaded(item.sticker.getPicture());
            if(TextUtils.isEmpty(filePath)){
                int ret = BPMgr.getInstance().downloadSticker2(item.sticker, downloadListener);
                if(ret == 0){
                    ToastUtils.show(getContext(), R.string.sticker_already_downloading);
                }else if(ret == 1){

                    downloadingItemView = itemView;
                    downloadingItem = item;
                }
            }else {
                FragmentActivity activity = getActivity();
                if(activity != null){
                    Intent intent = new Intent();
                    intent.putExtra("extra_download_sticker_id",item.sid);
                    intent.putExtra("extra_download_sticker_file_path", filePath);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * onDownload acts only while downloadingItemView is set and its tag is a StickerItem. Result 0
     * returns downloadingItem's id and the given path to the activity; any other result shows a
     * failure toast. downloadingItemView is then cleared, so callbacks after that are ignored
     * until the next accepted click.
     */
    private OnDownloadListener downloadListener = new OnDownloadListener() {
        @Override
        public void onError(String url, String url2) {

        }

        @Override
        public void onDownload(int result, boolean fromUrlChange, Bitmap bmp, String path) {
            if(downloadingItemView != null){
                Object obj = downloadingItemView.getTag();
                if(obj != null && obj instanceof StickerItem){
                    StickerItem item = (StickerItem) obj;
                    if(StickerItem.equal(downloadingItem,item)){
                        downloadingItemView.hideDownloadView();
                    }
                    if(result == 0){
                        FragmentActivity activity = getActivity();
                        if(activity != null){
                            Intent intent = new Intent();
                            intent.putExtra("extra_download_sticker_id", downloadingItem.sid);
                            intent.putExtra("extra_download_sticker_file_path", path);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }else {
                        // The toast is posted to the UI thread, matching hideDownloadView, which
                        // also allows for callbacks off the main thread.
                        if(getActivity()!=null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getActivity(),R.string.sticker_download_fail);
                            }
                        });

                    }
                }
                downloadingItemView = null;
            }
        }

        @Override
        public void onProgress(String url, int bytesWritten, int totalSize) {
            // The product is taken in long because bytesWritten * 100 overflows int past about
            // 21.4 million bytes. E.g. 1,500 of 6,000 bytes gives 25. A totalSize of 0 or less
            // gives 0.
            int percent = totalSize > 0 ? (int) (((long) bytesWritten * 100) / totalSize) : 0;
            if(downloadingItemView != null){
                Object obj = downloadingItemView.getTag();
                if(obj != null && obj instanceof StickerItem){
                    StickerItem item = (StickerItem) obj;
                    if(StickerItem.equal(downloadingItem,item)){
                        downloadingItemView.postDownloadProgress(percent);
                    }
                }
            }
        }
    };

    /**
     * View type 0 is a series row and 1 is the footer. Because paging starts when the footer
     * attaches, scrolling to the end loads the next page without a scroll listener.
     */
    class StickerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == 1){
                loadMoreStickers();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0){
                Activity activity=getActivity();
                String pageName="Sticker_Store";
                // Rows get the host's page name when it is a StickerStoreActivity, otherwise
                // "Sticker_Store".
                if(activity instanceof StickerStoreActivity){
                    pageName=((StickerStoreActivity) activity).getPageNameWithId();
                }
                StickerStoreTypeView typeView=new StickerStoreTypeView(parent.getContext());
                typeView.setPageNameWithId(pageName);
                return new StickerStoreViewHolder(typeView);
            }else if (viewType == 1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more,parent,false);
                // The footer is given a fixed full-width height of 42dp in place of the layout's
                // own params.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        BTScreenUtils.dp2px(getContext(),42));
                view.setLayoutParams(params);
                return new RecyclerView.ViewHolder(view) {
                };
            }
            return null;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (items == null || position < 0 || position >= items.size()){
                return;
            }
            BaseItem baseItem = items.get(position);
            // The footer has nothing to bind.
            if (baseItem.itemType == 0){
                StickerSeriesItem item = (StickerSeriesItem) baseItem;
                StickerStoreViewHolder viewHolder = (StickerStoreViewHolder) holder;
                viewHolder.bindData(categoryId,item);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items == null){
                return 0;
            }
            return items.get(position).itemType;
        }

        /**
         * Each row is a StickerStoreTypeView. The fragment is registered as its click listener
         * once, when the holder is created. bindData passes the current category id along with the
         * series.
         */
        class StickerStoreViewHolder extends RecyclerView.ViewHolder{
            private StickerStoreTypeView stickerTypeView;
            StickerStoreViewHolder(View itemView) {
                super(itemView);
                stickerTypeView = (StickerStoreTypeView) itemView;
                stickerTypeView.setOnStickerItemClickListener(StickerStoreFragment.this);
            }
            public void bindData(long categoryId,StickerSeriesItem item){
                stickerTypeView.setCid(categoryId);
                stickerTypeView.setInfo(item);
            }
            void logExposure(){
                if(stickerTypeView!=null){
                    stickerTypeView.logView();
                }
            }


        }

    }

    /**
     * Logs an exposure for every visible series row; the footer holder is skipped by the
     * instanceof check. findFirstVisibleItemPosition gives -1 when nothing is laid out, so the
     * loop does not run.
     */
    public void resumeLog(){
        if (layoutManager != null){
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            if(firstPosition>=0){
                for(;firstPosition<=lastPosition;firstPosition++){
                    RecyclerView.ViewHolder holder=recyclerView.findViewHolderForAdapterPosition(firstPosition);
                    if(holder!=null && holder instanceof StickerStoreAdapter.StickerStoreViewHolder){
                        ((StickerStoreAdapter.StickerStoreViewHolder) holder).logExposure();
                    }
                }
            }

        }

    }

}
