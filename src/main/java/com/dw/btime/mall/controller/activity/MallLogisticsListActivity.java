/*
 * Lists the shipping packages of one mall order, identified by the "mall_order_id" extra, in a
 * RecyclerView. Data comes from MallMgr: a cached ExpressMultiDataRes is shown at once, and a
 * refresh request is always sent, whose reply arrives as the "/mall/express/multi/info/get"
 * message. Only the reply whose requestId matches the one stored last triggers updateList, which
 * rebuilds the row list as an optional status line, package rows with divider rows between them,
 * and an optional bottom line. Tapping a package opens its URL, either through onQbb6Click or in
 * MallLogisticsActivity, and logs the click.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.express.ExpressMultiDataRes;
import com.dw.btime.dto.mall.express.ItemInfo;
import com.dw.btime.dto.mall.express.PackageData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.ExpressBottomStrItem;
import com.dw.btime.mall.item.ExpressStatusItem;
import com.dw.btime.mall.item.PackageDataItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.AutoFixedLogisticsThumbView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MallLogisticsListActivity extends BTListBaseActivity implements
        OnItemClickListener, OnScrolledListener {

    private RecyclerListView recyclerList;
    private MallLogisticsAdapter logisticsAdapter;
    /**
     * Stays 0 when the intent carries no order id; every cache lookup and refresh uses this value.
     */
    private long mallOrderId;
    /**
     * Id of the newest refresh request; replies carrying any other id are dropped by the message
     * listener.
     */
    private int requestId = 0;
    private TitleBarV1 titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the order id before the views are built, because refreshData below needs it.
        initData();
        setContentView(R.layout.mall_logistics_list);
        initViews();
        refreshData();
    }

    private void initData() {
        Intent intent = getIntent();
        mallOrderId = intent.getLongExtra("mall_order_id", 0);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_mall_order_view_logistics));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        recyclerList = findViewById(R.id.recycler);
        recyclerList.setHasFixedSize(true);
        recyclerList.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerList.setLayoutManager(layoutManager);
        recyclerList.setScrolledListener(this);
        recyclerList.setItemClickListener(this);

        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Starts a refresh only when mState is 0, so a pull cannot start a second request while
        // another state is active.
        if (mState == 0) {
            requestId = MallMgr.getInstance().refreshMallExpressMultiInfo(mallOrderId);
            setState(2, true, false, true);
        }
    }

    /**
     * Shows cached data at once if there is any, then always asks for fresh data; the reply is
     * handled in onRegisterMessageReceiver.
     */
    public void refreshData() {
        MallMgr mgr = MallMgr.getInstance();
        ExpressMultiDataRes dataRes = mgr.getExpressMultiDataRes(mallOrderId);
        if (dataRes == null) {
            setState(1, false, true, true);
        } else {
            updateList();
            setState(0, false, false, true);
        }
        // Overwrites requestId, so a reply to an earlier request is ignored from now on.
        requestId = mgr.refreshMallExpressMultiInfo(mallOrderId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/express/multi/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset before the id check, so even a reply that is then ignored
                // changes the screen state.
                setState(0, false, false, true);
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                // Compares the reply's "requestId" (0 when missing) with the last id sent; on a
                // mismatch nothing more happens.
                if (requestId != MallLogisticsListActivity.this.requestId) {
                    return;
                }
                // On success, updateList reads the data back from MallMgr's cache instead of from
                // the message.
                if (BaseActivity.isMessageOK(msg)) {
                    updateList();
                } else {
                    // A failed refresh keeps rows that are already on screen and only shows the
                    // empty view when there are none.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public void onIdea() {

    }

    /**
     * Rebuilds mItems from MallMgr's cache for this order. For two packages plus a top and a
     * bottom string, the result is [status (1), package (2), divider (0), package (2), bottom
     * (3)]. Package rows whose eid matches an existing row are kept and updated rather than
     * recreated. When there is no data or no list, mItems becomes empty and the empty view is
     * shown.
     */
    public void updateList() {
        MallMgr mgr = MallMgr.getInstance();
        ExpressMultiDataRes dataRes = mgr.getExpressMultiDataRes(mallOrderId);
        List<BaseItem> items = new ArrayList<>();
        if (dataRes != null) {
            List<PackageData> dataList = dataRes.getList();
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    PackageData data = dataList.get(i);
                    if (data == null) {
                        continue;
                    }
                    PackageDataItem item = null;
                    if (mItems != null) {
                        // A package with no eid is matched under -1.
                        long eid = -1;
                        if (data.getEid() != null) {
                            eid = data.getEid();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) == null) {
                                continue;
                            }
                            // Only type-2 rows are PackageDataItem; the type check comes before
                            // the cast.
                            if (mItems.get(j).itemType == 2) {
                                PackageDataItem oldItem = (PackageDataItem) mItems.get(j);
                                if (eid == oldItem.getEid()) {
                                    oldItem.update(data);
                                    // Removing the matched row from the old list means it cannot
                                    // be reused for a second package with the same eid; that
                                    // package gets a new item instead.
                                    mItems.remove(j);
                                    item = oldItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new PackageDataItem(2, data);
                    }
                    // The divider goes only between packages, never before the first one.
                    if (!items.isEmpty()) {
                        items.add(new BaseItem(0));
                    }
                    items.add(item);

                }
                // The status line is added at index 0 after the loop, so it comes before all
                // package rows.
                String topStr = dataRes.getTopStr();
                if (!TextUtils.isEmpty(topStr)) {
                    items.add(0, new ExpressStatusItem(
                    1, topStr));
                }

                // Added last, after all package rows.
                String bottomStr = dataRes.getBottomStr();
                if (!TextUtils.isEmpty(bottomStr)) {
                    items.add(new ExpressBottomStrItem(
                            3,bottomStr));
                }
            }
        }
        // The old list is dropped here; rows that did not match any package are discarded.
        mItems = items;

        // The adapter is created on the first call and reused afterwards; later calls only swap in
        // the items and refresh the whole list.
        if (logisticsAdapter == null) {
            logisticsAdapter = new MallLogisticsAdapter(recyclerList);
            logisticsAdapter.setItems(mItems);
            recyclerList.setAdapter(logisticsAdapter);
        } else {
            logisticsAdapter.setItems(mItems);
            logisticsAdapter.notifyDataSetChanged();
        }
        // Items from the last refresh win: an empty rebuild hides every old row and shows the
        // empty view.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    @Override
    public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Rows are looked up directly in mItems by position, so positions must match the list last
        // given to the adapter.
        BaseItem baseItem = mItems.get(position);
        if (baseItem == null) {
            return;
        }
        // Only package rows (type 2) react to a tap; status, divider and bottom rows do nothing.
        switch (baseItem.itemType) {
            case 2:
                PackageDataItem dataItem = (PackageDataItem) baseItem;
                String url = dataItem.getUrl();
                // qbb6
                if (BTUrl.parser(url) != null) {
                    onQbb6Click(url);
                } else {
                    Intent intent = new Intent(this, MallLogisticsActivity.class);
                    intent.putExtra("webview_url", url);
                    startActivity(intent);
                }

                // The click is logged with the order's logTrackInfo only if this order's data is
                // still in MallMgr's cache.
                MallMgr mgr = MallMgr.getInstance();
                ExpressMultiDataRes dataRes = mgr.getExpressMultiDataRes(mallOrderId);
                if (dataRes != null) {
                    AliAnalytics.logMallV3(getPageNameWithId(), "Click_Logistics", dataRes.getLogTrackInfo(), null);
                }
                break;
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Logistics_Detail";
    }

    /**
     * Maps each view type to its layout: 0 divider, 1 status line, 2 package, 3 bottom line,
     * matching the item types that updateList builds.
     */
    public class MallLogisticsAdapter extends BaseRecyclerAdapter {
        public MallLogisticsAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder;
            Context context = recyclerView.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.mall_logistics_divide_list_item, parent, false);
                    // Divider rows only need a plain holder because they have nothing to bind.
                    holder = new BaseRecyclerHolder(view);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.mall_logistics_package_status_list_item, parent, false);
                    holder = new LogisticsPackageStatusViewHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.mall_logistics_package_info_list_item, parent, false);
                    holder = new MallLogisticsListActivity.LogisticsPackageInfoViewHolder(view);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.mall_logistics_other_list_item, parent, false);
                    holder = new BottomViewHolder(view);
                    break;
                // Unknown types fall back to the base adapter's holder.
                default:
                    holder = super.onCreateViewHolder(parent, viewType);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // Binding is chosen by view type; type 0 and unknown types get only the base binding.
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    ((LogisticsPackageStatusViewHolder) holder).setInfo((ExpressStatusItem) item);
                    break;
                case 2:
                    ((LogisticsPackageInfoViewHolder) holder).setInfo((PackageDataItem) item);
                    break;
                case 3:
                    ((BottomViewHolder) holder).setInfo((ExpressBottomStrItem) item);
                    break;
            }
        }
    }

    /**
     * Shows the order-level status string from ExpressStatusItem; a null item leaves the old text.
     */
    public static class LogisticsPackageStatusViewHolder extends BaseRecyclerHolder {
        private TextView statusText;

        public LogisticsPackageStatusViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.logistics_status_tv);
        }

        public void setInfo(ExpressStatusItem item) {
            if (item == null) {
                return;
            }
            statusText.setText(item.getExpressStatus());
        }
    }

    /**
     * Shows the bottom string; skips when the item or its TextView is missing.
     */
    public static class BottomViewHolder extends BaseRecyclerHolder {
        private TextView titleText;

        BottomViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_tv);
        }

        public void setInfo(ExpressBottomStrItem item) {
            if (item != null && titleText != null) {
                titleText.setText(item.getBottomStr());
            }
        }
    }

    /**
     * Binds one package row: status, tracking number, description, thumbnail strip, item count and
     * status icon. Optional texts and the thumbnail strip are hidden when they have no value, so a
     * recycled holder doesn't keep the previous package's content.
     */
    public class LogisticsPackageInfoViewHolder extends BaseRecyclerHolder {
        private TextView statusText;
        private ImageView statusIcon;
        private TextView tradeNumText;
        private TextView descText;
        private AutoFixedLogisticsThumbView photoZone;
        private TextView goodNumText;

        /**
         * Reused across binds and cleared before each fill, so thumbnails from a recycled package
         * don't carry over.
         */
        private ArrayList<String> photoUrls = new ArrayList<>();

        public LogisticsPackageInfoViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.order_status_tv);
            statusIcon = itemView.findViewById(R.id.order_status_iv);
            tradeNumText = itemView.findViewById(R.id.logistics_trade_num_tv);
            descText = itemView.findViewById(R.id.logistics_desc_tv);
            photoZone = itemView.findViewById(R.id.photo_zone);
            goodNumText = itemView.findViewById(R.id.good_num_tv);
            // A tap on a thumbnail is passed on to the whole row, so it is handled like a tap on
            // the package.
            photoZone.setListener(position -> clickItemView(itemView, position));
        }

        private void clickItemView(View rootItemView, int position) {
            // Runs the row's own click listener, if one is attached.
            rootItemView.callOnClick();
        }

        public void setInfo(PackageDataItem item) {
            setLogisticsStatus(item.getStatusStr());
            setLogisticsTradeNum(item.getInvoiceNoInfoStr());
            setLogisticsDesc(item.getExpressInfoStr());
            setLogisticsPhotoZone(item.getItemInfoList());
            setGoodNum(item.getItemNumStr());

            if (statusIcon != null) {
                // The image key is built from the package eid, and the adapter position is passed
                // along with it.
                FileItem fileItem = new FileItem(2,
                getAdapterPosition(),
                    1,
                    PackageDataItem.createKey(item.getEid()));
                String url = item.getIcon();
                // With no icon URL, the fixed send-goods drawable is set directly; it is also the
                // placeholder while a URL loads.
                if (!TextUtils.isEmpty(url)) {
                    fileItem.setData(url);
                    fileItem.displayWidth = ScreenUtils.dp2px(itemView.getContext(), 21.0F);
                    fileItem.displayHeight = ScreenUtils.dp2px(itemView.getContext(), 21.0F);
                    ImageLoaderUtil.loadImage(fileItem, statusIcon, R.drawable.ic_mall_order_send_goods);
                } else {
                    statusIcon.setImageResource(R.drawable.ic_mall_order_send_goods);
                }
            }
        }

        public void setLogisticsStatus(String str) {
            if (statusText != null) {
                statusText.setText(str);
            }
        }

        public void setLogisticsTradeNum(String str) {
            if (tradeNumText != null) {
                tradeNumText.setText(str);
            }
        }

        public void setLogisticsDesc(String str) {
            if (descText == null) {
                return;
            }
            if (TextUtils.isEmpty(str)) {
                ViewUtils.setViewGone(descText);
            } else {
                ViewUtils.setViewVisible(descText);
                descText.setText(str);
            }
        }

        public void setLogisticsPhotoZone(List<ItemInfo> infoList) {
            // The strip is shown whenever the list is non-empty, even if no entry has a picture
            // and so no URL is collected.
            if (infoList != null && infoList.size() != 0) {
                if (photoUrls == null) {
                    photoUrls = new ArrayList<>();
                } else {
                    photoUrls.clear();
                }
                for (int i = 0; i < infoList.size(); i++) {
                    ItemInfo info = infoList.get(i);
                    // Entries that are null or have no picture are skipped, so the strip can hold
                    // fewer thumbnails than the list has items.
                    if (info != null && !TextUtils.isEmpty(info.getItemPic())) {
                        photoUrls.add(info.getItemPic());
                    }
                }
                ViewUtils.setViewVisible(photoZone);
                // Splits the screen width, less 52 dp, into four square cells. For example, a 1080
                // px wide screen where 52 dp is 156 px gives (1080 - 156) / 4 = 231 px per side.
                int width = (ScreenUtils.getScreenWidth(photoZone.getContext()) - ScreenUtils.dp2px(photoZone.getContext(), 52.0F)) / 4;
                photoZone.setItemWidth(width);
                photoZone.setItemHeight(width);
                photoZone.updateList(photoUrls);
            } else {
                // A null or empty list hides the strip, so no thumbnails from an earlier bind stay
                // visible.
                ViewUtils.setViewGone(photoZone);
            }
        }

        public void setGoodNum(String str) {
            if (goodNumText == null) {
                return;
            }
            if (TextUtils.isEmpty(str)) {
                ViewUtils.setViewGone(goodNumText);
            } else {
                ViewUtils.setViewVisible(goodNumText);
                goodNumText.setText(str);
            }
        }
    }
}
