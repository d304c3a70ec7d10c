/*
 * Lets the user pick coupons for a pending mall order and hands the chosen ids back to the caller
 * under the "id" extra. In single mode the list is built locally from the order response cached
 * under the temp cache key, and a tap just moves the one selection in memory. In multi mode each
 * tap sends a request with the order ids and the proposed id set. The list and selectedIds are
 * then rebuilt only from the server's reply, which marks the checked coupons. requestId holds the
 * pending request: taps are ignored while it is nonzero, and replies carrying another id are
 * dropped. Confirm returns RESULT_OK with the ids, and back returns RESULT_CANCELED.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.CouponMultiSelectItemVO;
import com.dw.btime.dto.mall.CouponMultiSelectRes;
import com.dw.btime.dto.mall.CouponMultiSelectVO;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallCouponUIItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.view.MallCouponItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class MallCouponSelectActivity extends BaseActivity implements MallCouponItemView.OnSelectListener {

    private View emptyView;
    private CouponSelectAdapter adapter;
    private ListView couponList;
    /**
     * Rows backing the adapter; in multi mode it is cleared and refilled in place, so an existing
     * adapter only needs a notify.
     */
    private List<MallCouponUIItem> couponItems;
    private boolean allowMultiCoupon;
    /**
     * Oids of the non-null orders in the cached response, sent with every multi-select request;
     * stays null when the cached response has no orders.
     */
    private ArrayList<Long> orderIds;
    /**
     * Id of the outstanding multi-select request, or 0 when none is pending; toggleCouponSelection
     * sends nothing while this is nonzero.
     */
    private int requestId = 0;
    /**
     * Single mode's chosen cid, where 0 means none; onConfirmClick returns it as is, so nothing
     * chosen yields [0].
     */
    private long selectedCouponId = 0;
    private String tmpCacheKey;
    /**
     * Starts as the ids passed by the caller; in multi mode each successful reply replaces its
     * contents with the ids the server marked checked.
     */
    private ArrayList<Long> selectedIds;

    private View toastView;
    private TextView toastTitleView;

    /**
     * The id list goes in as a Serializable extra, so onCreate reads it back with
     * getSerializableExtra under the same "id" key.
     */
    public static Intent buildIntent(Context context, boolean allowMultiCoupon,
                                     ArrayList<Long> selectedCouponIds, String mall_order_tmp_key) {
        Intent intent = new Intent(context, MallCouponSelectActivity.class);
        intent.putExtra("allowMultiCoupon", allowMultiCoupon);
        intent.putExtra("id", selectedCouponIds);
        intent.putExtra("mall_order_tmp_key", mall_order_tmp_key);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        tmpCacheKey = intent.getStringExtra("mall_order_tmp_key");
        allowMultiCoupon = intent.getBooleanExtra("allowMultiCoupon", false);
        // The cast is unchecked; if reading fails the error is only logged and selectedIds stays
        // null, which later code treats as no selection.
        try {
            selectedIds = (ArrayList<Long>) getIntent().getSerializableExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.mall_coupon_select);
        // Views must exist before initCoupons, because it sets the adapter on couponList or shows
        // the empty view.
        initViews();
        initCoupons();
        initTitleBar();
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Receives the replies to the requests sent by requestMultiCoupons and
        // toggleCouponSelection.
        registerMessageReceiver("/mall/v4/orders/coupon/multiselect/choose", message -> onChooseResult(message));
    }

    private void onChooseResult(Message message) {
        // Drops any reply whose request id does not match the outstanding one.
        if (!ConfigCommonUtils.isRequestIdOk(requestId, message)) {
            return;
        }
        // Reset before handling the reply so that new taps are accepted again, even if the reply
        // failed.
        requestId = 0;
        hideBTWaittingView();
        if (isMessageOK(message)) {
            CouponMultiSelectRes vo = (CouponMultiSelectRes) message.obj;
            Bundle bundle = message.getData();
            // Bundle.getLong yields 0 when the reply's data has no "id" key.
            selectedCouponId = bundle.getLong("id");
            if (vo == null || vo.getData() == null) {
                showEmptyView(false);
            } else {
                CouponMultiSelectVO data = vo.getData();
                updateCoupons(data.getItems());
                if (!TextUtils.isEmpty(data.getShowMsg())) {
                    DWViewUtils.setTextView(toastTitleView, data.getShowMsg());
                    DWViewUtils.setViewVisible(toastView);
                    // The server's message is shown as an overlay and hidden again after 1500 ms.
                    sendMessageOnBase(()->hideToast(), 1500L);
                }
            }
        } else {
            // arg1 carries the error code; it decides whether the empty view shows its
            // network-error state.
            showEmptyView(DWNetWorkUtils.isNetworkError(message.arg1));
        }
    }

    private void hideToast() {
        DWViewUtils.setViewGone(toastView);
    }

    private void initCoupons() {
        if (allowMultiCoupon) {
            requestMultiCoupons();
        } else {
            initSingleCouponList();
        }
    }

    /**
     * Marks the first passed-in id as selected when it matches a cached coupon. Example:
     * selectedIds [42] with cached cids 7 and 42 leaves 42 selected and selectedCouponId 42. If 42
     * is absent, selectedCouponId falls back to 0.
     */
    private void initSingleCouponList() {
        long chooseOne = 0;
        couponItems = new ArrayList<>();
        MallOrdersRes theMallRes = OrderTmpCacheMgr.getTmpCache(tmpCacheKey);
        if (ArrayUtils.isNotEmpty(selectedIds))
            chooseOne = V.tl(selectedIds.get(0));
        List<MallCouponItem> items = null;
        if (theMallRes != null) {
            items = theMallRes.getCouponItems();
        }
        // With no cached response or no coupon list, this returns before any adapter or empty view
        // is set.
        if (items == null) return;
        int selectedCount = 0;
        for (MallCouponItem item : items) {
            if (item == null) continue;
            MallCouponUIItem uiItem = new MallCouponUIItem(item, 0, 0);
            if (uiItem.cid == chooseOne) {
                uiItem.selected = true;
                selectedCount = 1;
            } else {
                uiItem.selected = false;
            }
            couponItems.add(uiItem);
        }
        if (0 == selectedCount) {
            chooseOne = 0;
        }
        selectedCouponId = chooseOne;
        if (couponItems.isEmpty()) {
            showEmptyView(false);
        } else {
        		adapter = new CouponSelectAdapter();
            couponList.setAdapter(adapter);
        }
    }

    /**
     * Sends the first multi-select request with the caller's selection and no toggled id. With no
     * cached response it returns without a request, leaving requestId at 0.
     */
    private void requestMultiCoupons() {
        MallOrdersRes theMallRes = OrderTmpCacheMgr.getTmpCache(tmpCacheKey);
        if (theMallRes == null) return;
        if (ArrayUtils.isNotEmpty(theMallRes.getList())) {
            orderIds = new ArrayList<>();
            for (MallOrder mallOrder : theMallRes.getList()) {
                if (mallOrder != null) orderIds.add(mallOrder.getOid());
            }
        }
        showBTWaittingView(false);
        requestId = MallMgr.getInstance().requestCouponMultiSelected(orderIds, selectedIds, null);
    }

    /**
     * Rebuilds the rows and selectedIds from the reply. Entries that are null or have a null id
     * are skipped. The adapter is created on the first non-empty reply and is only notified on
     * later ones.
     */
    private void updateCoupons(List<CouponMultiSelectItemVO> items) {
        if (ArrayUtils.isEmpty(items)) {
            showEmptyView(false);
            return;
        }
        if (couponItems == null) {
            couponItems = new ArrayList<>();
        }
        couponItems.clear();
        if (selectedIds == null) selectedIds = new ArrayList<>();
        selectedIds.clear();
        for (CouponMultiSelectItemVO vo : items) {
            if (vo == null || vo.getId() == null) continue;
            MallCouponUIItem item = new MallCouponUIItem(vo, 0);
            // Selection in multi mode comes only from the server's checked flag, never from local
            // taps.
            if (V.tb(vo.getChecked())) selectedIds.add(vo.getId());
            couponItems.add(item);
        }
        if (couponItems.isEmpty()) {
            showEmptyView(false);
        } else {
        	if (adapter == null) {
                adapter = new CouponSelectAdapter();
                couponList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_mall_coupon_useable);
        titleBar.setOnLeftItemClickListener(view -> onTitleBackClick(view));
        titleBar.addRightText(R.string.str_title_bar_rbtn_confirm, getResources().getColor(R.color.text_Y1));
        titleBar.setOnRightItemClickListener(view -> onConfirmClick(view));
    }

    private void onTitleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Multi mode returns a copy of selectedIds, which may be empty. Single mode always returns
     * exactly one id.
     */
    private void onConfirmClick(View view) {
        Intent intent = new Intent();
        ArrayList<Long> ids = new ArrayList<>();
        if (allowMultiCoupon) {
            if (selectedIds != null) ids.addAll(selectedIds);
        } else {
            ids.add(selectedCouponId);
        }
        intent.putExtra("id", ids);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        couponList = (ListView) findViewById(R.id.list);
        toastView = findViewById(R.id.toast_view);
        toastTitleView = (TextView) findViewById(R.id.toast_view_title_tv);
        DWViewUtils.setOnTouchListenerReturnTrue(toastView);
        couponList.setOnItemClickListener((parent, view, position, id) -> onCouponItemClick(parent, view, position, id));
    }

    private void onCouponItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views first. Example: with 1 header, position 3 maps to
        // couponItems index 2.
        int headerCount = couponList.getHeaderViewsCount();
        if (position <= headerCount - 1) return;
        if (couponItems == null) return;
        MallCouponUIItem item = couponItems.get(position - headerCount);
        if (item == null) return;
        onSelect(item.cid);
    }

    private void showEmptyView(boolean requestError) {
        couponList.setVisibility(View.GONE);
        DWViewUtils.setEmptyViewVisible(emptyView, this, true, requestError);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(couponList != null)
            couponList.setAdapter(null);
        if(couponItems != null)
            couponItems.clear();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onSelect(long cid) {
        if (allowMultiCoupon) {
            toggleCouponSelection(cid);
        } else {
            if (selectedCouponId == cid) {
                selectedCouponId = 0;
                deselectCoupon(cid);
            } else {
                if (0 != selectedCouponId) {
                    deselectCoupon(selectedCouponId);
                }
                selectedCouponId = cid;
                selectCoupon(cid);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void deselectCoupon(long cid) {
        MallCouponUIItem deselected = findCouponItem(cid);
        if (deselected != null) deselected.selected = false;
    }

    private void selectCoupon(long cid) {
        MallCouponUIItem item = findCouponItem(cid);
        if (item != null) item.selected = true;
    }

    /**
     * Linear scan that returns the first row with a matching cid, or null if there is none.
     */
    private MallCouponUIItem findCouponItem(long cid) {
        if (couponItems == null) return null;
        for (BaseItem baseItem : couponItems) {
            if (baseItem == null) continue;
            MallCouponUIItem item = (MallCouponUIItem) baseItem;
            if (item.cid != cid) continue;
            return item;
        }
        return null;
    }

    /**
     * Reads the activity's couponItems directly, so any change to that list needs
     * notifyDataSetChanged.
     */
    class CouponSelectAdapter extends BaseAdapter {

        private CouponSelectAdapter() {}

        @Override
        public int getCount() {
            return couponItems == null ? 0 : couponItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (couponItems == null || couponItems.isEmpty()) return null;
            return couponItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MallCouponUIItem item = (MallCouponUIItem) getItem(i);
            if (item == null) return view;
            // The listener and select indicator are set only when a row view is first created;
            // recycled views keep them.
            MallCouponItemView couponView = (MallCouponItemView) view;
            if (couponView == null) {
                couponView = new MallCouponItemView(MallCouponSelectActivity.this);
                couponView.setOnSelectListener(MallCouponSelectActivity.this);
                couponView.setSelectViewVisible(true);
            }
            couponView.setInfo(item);
            return couponView;
        }
    }

    /**
     * Proposes the current selection with cid flipped. Example: with [5, 9] selected, tapping 9
     * requests [5] and tapping 3 requests [5, 9, 3]. Long.valueOf makes remove take an object
     * rather than an index.
     */
    private void toggleCouponSelection(long cid) {
        if (requestId == 0) {
            ArrayList<Long> ids = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(selectedIds)) ids.addAll(selectedIds);
            if (ids.contains(cid)) ids.remove(Long.valueOf(cid));
            else ids.add(Long.valueOf(cid));
            showBTWaittingView(false);
            requestId = MallMgr.getInstance().requestCouponMultiSelected(orderIds, ids, cid);
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Select_Coupon";
    }
}
