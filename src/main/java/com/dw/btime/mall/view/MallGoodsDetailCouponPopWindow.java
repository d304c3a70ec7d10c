/*
 * Shows a bottom popup that lists a goods item's promotion tips and coupons, and lets the user
 * claim a coupon. show() registers two message-looper listeners, opens the window in its loading
 * state and requests the coupon list. The list response builds rows from the tip cells passed to
 * the constructor, followed by the returned coupons. A claim request's response marks the matching
 * coupon row as received, or shows the server's error text. Every dismissal path unregisters both
 * listeners and clears the row list, so responses are only handled while the window is open.
 */
package com.dw.btime.mall.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.mall.MallItemDetailCoupon;
import com.dw.btime.dto.mall.MallItemDetailCouponListRes;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.dto.mall.sale.SaleCartTip;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.PopCouponAdapter;
import com.dw.btime.mall.item.PopAllowanceItem;
import com.dw.btime.mall.item.PopCouponEventItem;
import com.dw.btime.mall.item.PopCouponItem;
import com.dw.btime.mall.item.PopCouponTitleItem;
import com.dw.btime.mall.mgr.MallBroadcastUtils;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsDetailCouponPopWindow {
    private View anchorView;
    private RecyclerListView couponList;
    private View progressView;
    private View emptyView;
    private View netErrorView;

    private PopupWindow popupWindow;
    private PopCouponAdapter adapter;
    private PopCouponAdapter.OnItemViewClickListener itemClickListener;
    private int couponListRequestId = 0;
    private int couponReceiveRequestId = 0;

    private long itemId;
    private List<SaleCartTipCell> tipCells;
    private List<BaseItem> couponItems;
    private String itemSku;

    public MallGoodsDetailCouponPopWindow(View pop, long itemId, List<SaleCartTipCell> tipCells, String itemSku) {
        this.anchorView = pop;
        this.itemId = itemId;
        this.tipCells = tipCells;
        this.itemSku = itemSku;

        View v = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.pop_mall_goods_detail_coupon, null);
        couponList = v.findViewById(R.id.rv_coupon);
        couponList.setLayoutManager(new LinearLayoutManager(couponList.getContext()));
        couponList.setItemAnimator(null);
        netErrorView = v.findViewById(R.id.net_error);
        progressView = v.findViewById(R.id.progress);
        emptyView = v.findViewById(R.id.empty_ll);

        // Multiplying before the integer division keeps precision: a 2000px-tall screen gives 7 *
        // 2000 / 10 = 1400px.
        int height = 7 * BTScreenUtils.getScreenHeight(anchorView.getContext()) / 10;
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // An empty BitmapDrawable gives the window a non-null background, which PopupWindow needs
        // on older platform versions to react to outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(anchorView.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.action_bar_anim);
        // The close button, an outside touch and dismiss() all end here, so cleanup lives in the
        // dismiss listener rather than in each caller.
        popupWindow.setOnDismissListener(this::onPopDismiss);
        v.findViewById(R.id.pop_coupon_close).setOnClickListener(this::onCloseClick);
    }

    /**
     * Clears the page-side background flag set in show() and drops the listeners, so a late
     * response cannot update a closed window.
     */
    private void onPopDismiss() {
        MallBroadcastUtils.sendShowMallItemDetailSkuBg(false);
        unregisterReceivers();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * The isShowing guard keeps listeners from being registered twice and the list from being
     * requested again while the window is already open.
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            registerReceivers();
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            MallBroadcastUtils.sendShowMallItemDetailSkuBg(true);
            updateViewState(true, false, false, false);
            // The stored id lets onCouponListResponse ignore responses to earlier or unrelated
            // requests.
            couponListRequestId = MallMgr.getInstance().requestMallItemDetailCouponList(itemId);
        }
    }

    public void setOnItemClickListener(PopCouponAdapter.OnItemViewClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Rows without a coupon id are ignored. The request id is kept so that only this request's
     * response is handled; a second click replaces it, so a response to the first click is
     * dropped.
     */
    public void onCouponTicketClick(PopCouponItem item) {
        if (item == null || item.detailItem == null || item.detailItem.getCouponId() == null) {
            return;
        }
        couponReceiveRequestId = MallMgr.getInstance()
                .requestCouponGet(item.detailItem.getCouponId(), -1L, item.detailItem.getCouponIdentify());
    }

    /**
     * Scans for the first coupon row (item type 3, as built in updateCouponList) whose coupon id
     * equals id. It marks only that row and refreshes only its position. A missing or empty list
     * switches to the empty state instead.
     */
    private void onCouponReceived(long id) {
        if (couponItems == null || couponItems.isEmpty()) {
            updateViewState(false, true, false, false);
            return;
        }

        int pos = -1;
        for (int i = 0; i < couponItems.size(); i++) {
            BaseItem baseItem = couponItems.get(i);
            if (baseItem == null || baseItem.itemType != 3) {
                continue;
            }
            PopCouponItem popCouponTicketItem = (PopCouponItem) baseItem;
            if (popCouponTicketItem.detailItem == null) {
                continue;
            }
            if (id != popCouponTicketItem.detailItem.getCouponId()) {
                continue;
            }

            popCouponTicketItem.setReceived(true);
            pos = i;
            break;
        }

        // pos stays -1 when no row matches, for example if the list was reloaded after the claim
        // was sent; nothing is refreshed then.
        if (pos != -1 && adapter != null) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * couponList is checked as well, so a window whose views were never found counts as not
     * showing.
     */
    private boolean isPopShowing() {
        return popupWindow != null && couponList != null && popupWindow.isShowing();
    }

    /**
     * Each flag sets one panel's visibility on its own; every caller passes exactly one true, so
     * one of loading, empty, list or network error is shown.
     */
    private void updateViewState(boolean progress, boolean empty, boolean items, boolean netErr) {
        if (progress) {
            DWViewUtils.setViewVisible(progressView);
            if (progressView != null) {
                progressView.setBackgroundResource(R.color.bg_card_item);
            }
        } else {
            DWViewUtils.setViewGone(progressView);
        }
        if (empty) {
            DWViewUtils.setViewVisible(emptyView);
        } else {
            DWViewUtils.setViewGone(emptyView);
        }
        if (items) {
            DWViewUtils.setViewVisible(couponList);
        } else {
            DWViewUtils.setViewGone(couponList);
        }
        if (netErr) {
            DWViewUtils.setViewVisible(netErrorView);
            if (netErrorView != null) {
                TextView textView = netErrorView.findViewById(R.id.tv_empty_prompt);
                TextView btn = netErrorView.findViewById(R.id.reload_btn);
                // Removes the prompt's compound drawables. The reload click is rebound each time
                // the error panel is shown, replacing the previous listener.
                textView.setCompoundDrawables(null, null, null, null);
                btn.setOnClickListener(this::onReloadClick);
            }
        } else {
            DWViewUtils.setViewGone(netErrorView);
        }
    }

    /**
     * Uses the same loading-then-request sequence as show(), but without registering listeners,
     * which are still registered while the window is open.
     */
    private void onReloadClick(View v) {
        updateViewState(true, false, false, false);
        couponListRequestId = MallMgr.getInstance().requestMallItemDetailCouponList(itemId);
    }

    /**
     * Drops the message if the window has closed or the id does not match. Resetting the id to 0
     * after a match means a duplicate delivery of the same response is rejected.
     */
    private void onCouponListResponse(Message msg) {
        if (!isPopShowing()) {
            return;
        }
        if (!ConfigCommonUtils.isRequestIdOk(couponListRequestId, msg)) {
            return;
        }
        couponListRequestId = 0;
        if (ErrorCode.isOK(msg.arg1)) {
            MallItemDetailCouponListRes res = (MallItemDetailCouponListRes) msg.obj;
            updateCouponList(res);
        } else {
            updateViewState(false, false, false, true);
        }
    }

    /**
     * On success the claimed coupon's id is read from the message bundle, and -1 means none was
     * sent. On failure the error text comes from the CommonRes in msg.obj; content stays null when
     * no response object arrived.
     */
    private void onCouponReceiveResponse(Message msg) {
        if (!isPopShowing()) {
            return;
        }
        if (!ConfigCommonUtils.isRequestIdOk(couponReceiveRequestId, msg)) {
            return;
        }
        couponReceiveRequestId = 0;
        if (ErrorCode.isOK(msg.arg1)) {
            Bundle b = msg.getData();
            long id = b.getLong("mall_coupon_id", -1L);
            if (id != -1L) {
                onCouponReceived(id);
            }
        } else {
            CommonRes res = (CommonRes) msg.obj;
            String content = null;
            if (res != null) {
                content = res.getErrorInfo();
            }
            if (anchorView != null) {
                DWCommonUtils.showTipInfo(anchorView.getContext(), content);
            }
        }
    }

    /**
     * The method references are stored in fields so register and unregister pass the same listener
     * instances. A fresh this::onCouponListResponse would be a different object and would not
     * match at unregistration.
     */
    private BTMessageLooper.OnMessageListener couponListListener = this::onCouponListResponse;
    private BTMessageLooper.OnMessageListener couponReceiveListener = this::onCouponReceiveResponse;
    private void registerReceivers() {
        //领券
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/mall/v5/sale/coupons/receive", couponReceiveListener);
        //优惠券列表
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/mall/item/detail/coupon/list", couponListListener);
    }

    /**
     * Rows are ordered as tips first, then a coupon title, a 10dp transparent spacer and one row
     * per coupon. For example, null tipCells plus an empty coupon list give no rows, and the empty
     * state is shown.
     */
    private void updateCouponList(MallItemDetailCouponListRes res) {
        List<BaseItem> items = buildTipItems();
        if (items == null) {
            items = new ArrayList<>();
        }
        List<MallItemDetailCoupon> coupons = res.getCoupons();
        if (coupons != null && !coupons.isEmpty()) {
            items.add(new PopCouponTitleItem(1, R.string.str_mall_coupon_pop_title_coupon));
            DivItem divItem = new DivItem(4);
            divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 10);
            divItem.color_2 = 0x00000000;
            items.add(divItem);

            List<BaseItem> popCouponTicketItems = PopCouponItem.build(coupons, 3);
            if (popCouponTicketItems != null && !popCouponTicketItems.isEmpty()) {
                items.addAll(popCouponTicketItems);
            }
        }
        if (items.isEmpty()) {
            updateViewState(false, true, false, false);
            return;
        }
        updateViewState(false, false, true, false);
        // couponItems is the list object handed to the adapter when the adapter is created. Later
        // loads clear and refill that same list, then call notifyDataSetChanged.
        if (couponItems == null) {
            couponItems = new ArrayList<>();
        }
        couponItems.clear();
        couponItems.addAll(items);

        if (adapter == null) {
            adapter = new PopCouponAdapter(couponList, couponItems, itemSku);
            adapter.setOnItemViewClickListener(itemClickListener);
            couponList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing couponItems here makes a late claim response find no rows; a fresh list is built on
     * the next show().
     */
    private void unregisterReceivers() {
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/mall/v5/sale/coupons/receive", couponReceiveListener);
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/mall/item/detail/coupon/list", couponListListener);
        if (couponItems != null) {
            couponItems.clear();
        }
    }

    /**
     * Closing triggers onPopDismiss, which does the cleanup; calling dismiss() when the window is
     * not showing does nothing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns null only when tipCells is null or empty. Otherwise the result always ends with an
     * 8dp spacer, so it is non-empty even when every cell is skipped, and updateCouponList then
     * shows the list rather than the empty state.
     */
    private List<BaseItem> buildTipItems() {
        if (ArrayUtils.isEmpty(tipCells)) {
            return null;
        }
        // Each group's title is added once, before its first row, however many cells feed it. For
        // example, cells of types 1, 4 and 2 give an event title, type 1 rows, an allowance title,
        // type 4 rows, then type 2 rows with no second event title.
        boolean canGetTitleEvent = true;
        boolean canGetTitleAllowance = true;
        List<BaseItem> items = new ArrayList<>();
        for (int index = 0; index < tipCells.size(); index++) {
            SaleCartTipCell tipCell = tipCells.get(index);
            if (tipCell == null) {
                continue;
            }
            if (ArrayUtils.isEmpty(tipCell.getTip())) {
                continue;
            }
            // A null type maps to -1, which matches no branch, so such cells add nothing.
            int type = tipCell.getType() == null ? -1 : tipCell.getType();
            if (type == 3 || type == 5) {
                continue;
            }
            List<SaleCartTip> tipTexts = tipCell.getTip();
            if (tipTexts == null || tipTexts.isEmpty()) {
                continue;
            }

            if (type == 1 || type == 2) {
                if (canGetTitleEvent) {
                    items.add(new PopCouponTitleItem(1, R.string.str_mall_coupon_pop_title_event));
                    DivItem divItem = new DivItem(4);
                    divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 8);
                    divItem.color_2 = 0x00000000;
                    items.add(divItem);
                    canGetTitleEvent = false;
                }
                for (int i = 0; i < tipTexts.size(); i++) {
                    items.add(new PopCouponEventItem(2, tipTexts.get(i)));
                    DivItem divItem = new DivItem(4);
                    divItem.color_2 = 0x00000000;
                    divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 8);
                    items.add(divItem);
                }
            } else if (type == 4) {
                if (canGetTitleAllowance) {
                    items.add(new PopCouponTitleItem(1, R.string.str_mall_coupon_pop_title_allowance));
                    DivItem divItem = new DivItem(4);
                    divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 6);
                    divItem.color_2 = 0x00000000;
                    items.add(divItem);
                    canGetTitleAllowance = false;
                }
                for (int i = 0; i < tipTexts.size(); i++) {
                    SaleCartTip tipText = tipTexts.get(i);
                    // Allowance rows need both a tag and a text; event rows above are added for
                    // every tip without such checks.
                    if (tipText == null || TextUtils.isEmpty(tipText.getTag()) || TextUtils.isEmpty(tipText.getText())) {
                        continue;
                    }
                    items.add(new PopAllowanceItem(5, tipText.getTag(), tipText.getText()));
                    DivItem divItem = new DivItem(4);
                    divItem.color_2 = 0x00000000;
                    divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 8);
                    items.add(divItem);
                }
            }
        }
        // A trailing 8dp spacer follows the last tip row. When coupons follow, their title comes
        // after this spacer.
        DivItem divItem = new DivItem(4);
        divItem.color_2 = 0x00000000;
        divItem.height = ScreenUtils.dp2px(LifeApplication.instance, 8);
        items.add(divItem);
        return items;
    }
}
