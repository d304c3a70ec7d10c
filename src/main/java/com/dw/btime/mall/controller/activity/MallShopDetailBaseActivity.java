/*
 * Base activity for mall shop detail screens. It holds the state shared by a list page that has a
 * banner header, a "go to top" button and a share bar, and leaves page data such as the share URL,
 * title, banner id and type, and inner URL to overriding getters, which return null or 0 here. A
 * purchase goes through checkLimit, which keeps one limit request in flight and stores its id. The
 * receiver for "/mall/v4/goods/limit" matches that id, clears it, and on success opens order
 * confirmation with tmpOrderList, which must be set before the reply comes back. The share helper
 * calls onOperate with an operate type, which is dispatched and logged, and onDestroy cancels a
 * pending limit request and releases the list, banner and share helper.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.mall.R;
import com.dw.btime.mall.helper.MallShareHelper;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.share.ShareMgr;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallShopDetailBaseActivity extends BTListBaseActivity implements
        AbsListView.OnScrollListener,
        MallBannerView.OnBannerClickListener,
        MallBannerView.OnBannerSelectedListener,
        ShareMgr.OnShareViewOperateListener {
    protected View mEmpty;
    protected View mHeadView;
    protected int mScreenWidth;
    /**
     * Zero means no limit check is pending; checkLimit sends only while it is zero, and the reply
     * handler and onDestroy reset it.
     */
    protected int checkLimitRequestId = 0;
    protected MallBannerView mBannerView;
    protected RelativeLayout mGotoTopLayout;
    protected ImageButton mGotoTopBtn;
    /**
     * Type 1 marks the "load more" row; setIsGetMore finds that row in mItems by this type.
     */
    protected BaseItem mMoreItem = new BaseItem(1);
    protected List<BaseItem> mItems = null;
    protected int mShareTagRequestId = 0;


    /**
     * Set to true in onPause and back to false in onResume.
     */
    protected boolean mPause = false;
    protected int mRequestId = 0;
    protected MallItemData mItemData;
    protected MallShareHelper shareHelper;
    /**
     * Order that the limit check is for; it is read only when a successful limit reply arrives,
     * and nothing is sent if it is still null.
     */
    protected MallOrderList tmpOrderList;
    protected ShareTag mShareTag;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
    }

    /**
     * The helper is built on first use and registers this activity as its listener, so share taps
     * come back through onOperate.
     */
    protected void showShareBar() {
        if (shareHelper == null) {
            shareHelper = new MallShareHelper(this);
            shareHelper.setOnShareOperateListener(this);
        }
        shareHelper.showShareBar(isArea());
    }

    protected void setBannerHeadViewVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(mBannerView);
        } else {
            DWViewUtils.setViewGone(mBannerView);
        }
    }

    protected boolean isArea() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only limit replies are handled here; the lambda passes the whole message so the request
        // id can be checked.
        registerMessageReceiver("/mall/v4/goods/limit", msg -> {
            handleCheckLimitResult(msg);
        });
    }

    private void handleCheckLimitResult(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        // A reply whose id is 0 or does not match the pending check is ignored, so a reply from a
        // cancelled or older request cannot open the order screen.
        if (requestId == checkLimitRequestId && requestId != 0) {
            hideBTWaittingView();
            checkLimitRequestId = 0;
            if (isMessageOK(msg)) {
                if (tmpOrderList != null) {
                    // The seckill flag is set on MallMgr before the confirmation screen opens, and
                    // only when the item carries seckill data.
                    if (mItemData != null && mItemData.getSecData() != null) {
                        MallMgr.getInstance().setSecKillAddOrder(true);
                    }
                    toMallOrderConfirmActivity(tmpOrderList);
                }
            } else {
                DWCommonUtils.showError(this, getErrorInfo(msg));
            }
        }
    }

    protected void toMallOrderConfirmActivity(MallOrderList mOrderList) {
        Intent intent = new Intent(this,
                MallOrderConfirmActivity.class);
        // The order list is passed through a temporary slot in MallMgr rather than in the intent;
        // the extra only flags an immediate purchase.
        MallMgr.getInstance().setTempMallOrderList(mOrderList);
        intent.putExtra("mall_buy_immediately", true);
        startActivity(intent);
    }

    protected long getBannerId() {
        return 0;
    }

    protected int getBannerType() {
        return 0;
    }

    @Override
    public void onBannerSelected(final int index) {

    }

    @Override
    public void onBannerClick(int index) {
        // The banner's sale item is looked up again on each click by the id and type that
        // subclasses supply; with a list of 3 entries, index 3 or -1 returns at once.
        SaleItem saleItem = MallMgr.getInstance()
                .getMallSaleBannerItem(getBannerId(), getBannerType());
        if (saleItem == null || saleItem.getList() == null ||
                index < 0 || index >= saleItem.getList().size()) {
            return;
        }
        SaleItemData itemData = saleItem.getList().get(index);
        if (itemData == null) {
            return;
        }
        // The parsed result is used only as a check; the raw URL string is what gets loaded.
        BTUrl urlEntity = BTUrl.parser(itemData.getUrl());
        if (urlEntity == null) {
            return;
        }
        loadBTUrl(itemData.getUrl(), null, 1, getPageName());
    }

    @Override
    public void onDetailPhoto() {

    }

    protected void hideShareBar() {
        if (shareHelper != null) {
            shareHelper.hideShareBar();
        }
    }

    protected void checkLimit(long id, int num) {
        if (checkLimitRequestId == 0) {
            // While a request is pending, further calls do nothing, so a double tap sends one
            // request and shows the waiting view once.
            checkLimitRequestId = MallMgr.getInstance().requestIsOverLimitation(id, num);
            showBTWaittingView(false);
        }
    }

    protected String getShareUrl() {
        return null;
    }

    protected String getShareTitle() {
        return null;
    }

    protected String getShareDes() {
        return this.getResources().getString(R.string.str_mall_share_des);
    }

    protected String getMinQbbUrl() {
        return null;
    }

    /**
     * Returns the local file of the first banner image, which the WeChat share in onOperate sends
     * as its thumbnail.
     */
    public String getShareImage() {
        if (mBannerView != null) {
            return mBannerView.getFirstImageFile();
        }
        return null;
    }

    protected String getShareImageUrl() {
        if (mBannerView != null) {
            return mBannerView.getFirstImageUrl();
        }
        return null;
    }

    protected void refreshShareTag() {

    }

    protected ShareTag getShareTag() {
        return null;
    }

    protected ArrayList<String> getShareImgs() {
        return null;
    }

    protected void share2Community() {
        // The community share is made through a router provider method called by name, passing
        // this activity, the share tag, URL and image list in that order.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,
                "shareToCommunity2", Void.class, this,
                getShareTag(), getShareUrl(), getShareImgs(), null);
    }

    protected String getIMShareDes() {
        return null;
    }

    protected String getIMImageUrl() {
        return null;
    }

    @Override
    public void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }
        // The flag is stored before the visibility check, so it is updated even when the "more"
        // row is off screen.
        mIsGetMore = isGetMore;
        int headerCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();
        // Item i sits at child i - firstPos + headerCount; with 1 header, first visible position 5
        // and 4 children, items 4 to 7 are on screen and item 6 is child 2.
        for (int i = 0; i < mItems.size(); i++) {
            // Only the first "more" item is considered; update its progress view if it is on screen
            if (BaseItem.isType(mItems.get(i), 1)) {
                if (i < firstPos - headerCount ||
                        i >= firstPos - headerCount + childCount) {
                    // If the first "more" row is off screen, the loop stops and no view changes;
                    // the row's view reflects the flag once it is bound again.
                    break;
                }
                View child = mListView.getChildAt(i - firstPos + headerCount);
                if (child != null) {
                    View view = child.findViewById(R.id.more_item_progress);
                    if (mIsGetMore) {
                        DWViewUtils.setViewVisible(view);
                    } else {
                        DWViewUtils.setViewGone(view);
                    }
                }
                return;
            }
        }
    }

    protected void addShareLog(String id, HashMap<String, String> hashMap) {
        // Share events are logged under the page name with id, using the action name "Share".
        AliAnalytics.logMallV3(getPageNameWithId(), "Share"
                ,
                id, hashMap);
    }

    protected void setEmptyVisible(boolean visible, boolean enabled) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this, visible, enabled);
    }


    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is detached before the list reference is dropped, so the adapter no longer
        // holds views of this destroyed screen.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mBannerView != null) {
            mBannerView.onDestroy();
        }

        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        // A limit request still pending is cancelled, so no reply arrives after the screen is
        // gone.
        if (checkLimitRequestId != 0) {
            MallMgr.getInstance().cancelRequest(checkLimitRequestId);
        }
        checkLimitRequestId = 0;
    }


    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public void onSlide() {

    }


    /**
     * Types 0 and 1 send to WeChat through the share helper, logged as Wechat and Wechat_Quan; 9
     * shares to the community; 10 shares to IM; other types do nothing and log nothing.
     */
    @Override
    public void onOperate(int operateType) {
        String url;
        switch (operateType) {
            case 0:
                url = getShareUrl();
                String minQbbUrl = getMinQbbUrl();
                // When a mini program URL exists, it is opened through onQbb6Click in place of the
                // web page message, but the share is still logged as Wechat.
                if (!TextUtils.isEmpty(minQbbUrl)) {
                    onQbb6Click(minQbbUrl);
                } else {
                    if (shareHelper == null) {
                        // Without a share helper, the method returns before logging, so no share
                        // event is recorded.
                        return;
                    }
                    shareHelper.sendWebPageMessageToWX(getShareTitle(),
                            getShareDes(), getShareImage(), url, operateType);
                }
                addShareLog(getLogTrackInfo(), AliAnalytics.getLogExtInfo(
                        "Sns_Type_Wechat",
                        null, null, null, null, null, null, null));
                break;

            case 1:
                if (shareHelper == null) {
                    return;
                }
                shareHelper.sendWebPageMessageToWX(getShareTitle(),
                        getShareDes(), getShareImage(), getShareUrl(), operateType);

                addShareLog(getLogTrackInfo(), AliAnalytics.getLogExtInfo(
                        "Sns_Type_Wechat_Quan",
                        null, null, null, null, null, null, null));
                break;
            case 9:
                // With no share tag, refreshShareTag runs instead of sharing, and the share is
                // logged either way.
                if (mShareTag == null) {
                    refreshShareTag();
                } else {
                    share2Community();
                }
                addShareLog(getLogTrackInfo(), AliAnalytics.getLogExtInfo(
                        "Sns_Type_Community",
                        null, null, null, null, null, null, null));
                break;
            case 10:
                // The IM share uses the inner URL and IM-specific image and text rather than the
                // web share URL.
                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,
                "shareToIM", Void.class, this,
                        getShareTitle(), getIMImageUrl(), getIMShareDes(), getInnerUrl(),
                        5,
                        2, null, null);
                addShareLog(getLogTrackInfo(), AliAnalytics.getLogExtInfo(
                        "Sns_Type_IM",
                        null, null, null, null, null, null, null));
                break;
            default:
                break;
        }
    }

    protected String getInnerUrl() {
        return null;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The button appears once list position 16 or later is first on screen, header rows
        // included; at 15 it is hidden.
        if (firstVisibleItem >= 16) {
            setGotoTopLayoutVisible(true);
        } else {
            setGotoTopLayoutVisible(false);
        }
    }

    protected void setGotoTopLayoutVisible(boolean visible) {
        if (mGotoTopLayout != null) {
            if (visible) {
                // Visibility is checked before it is set, so repeated scroll callbacks do not
                // re-apply the same state; INVISIBLE counts as hidden and becomes VISIBLE.
                if (mGotoTopLayout.getVisibility() == View.INVISIBLE || mGotoTopLayout.getVisibility() == View.GONE) {
                    mGotoTopLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mGotoTopLayout.getVisibility() == View.VISIBLE) {
                    mGotoTopLayout.setVisibility(View.GONE);
                }
            }
        }

    }


}
