/*
 * Entry page for an after-sale request: it shows the purchased goods and offers a return button
 * and a refund button. Both buttons open MallApplyReturnActivity, with a different boolean flag
 * for each. onCreate reads the goods id, order id and from_edit from the intent, then asks MallMgr
 * for the apply info. The registered reply either fills the top goods item and its images, or
 * shows the empty view and an error. When the started page returns RESULT_OK, this page passes the
 * result and data up and closes. The progress, empty, thumb-size and handler fields belong to
 * MallOrderBaseActivity.
 */
package com.dw.btime.mall.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.afterSale.AfterSaleApplyRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallReturnTopItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.List;

public class MallApplyReturnEnterActivity extends MallOrderBaseActivity{
    /**
     * Tags both button launches, so onActivityResult handles only results coming back from them.
     */
    private static final int REQUEST_CODE_APPLY_RETURN = 138;

    /**
     * A requestCode of 0 or more starts the page for a result. A negative code uses a plain start,
     * so no result comes back.
     */
    public static  void start(Activity act, long goodsId, long orderId, boolean fromEdit, int requestCode){
        Intent intent = new Intent(act, MallApplyReturnEnterActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("mall_order_id", orderId);
        intent.putExtra("from_edit", fromEdit);
        if(requestCode >= 0){
            act.startActivityForResult(intent, requestCode);
        }else {
            act.startActivity(intent);
        }
    }

    private long goodsId;
    private long orderId;
    private boolean fromEdit;

    private MallReturnTopItemView topItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        goodsId = getIntent().getLongExtra("mall_goods_id", 0L);
        orderId = getIntent().getLongExtra("mall_order_id", 0L);
        fromEdit = getIntent().getBooleanExtra("from_edit", false);
        setContentView(R.layout.activity_mall_apply_return_enter);
        initViews();
        requestApplyInfo();
    }
    private void initViews() {
        topItem=(MallReturnTopItemView) findViewById(R.id.mall_return_enter_top_item);
        mBaseTitleBar= (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_mall_return_enter_title);
        mBaseTitleBar.setOnLeftItemClickListener((v)->onBackClick(v));
        mProgress = findViewById(R.id.progress);
        mEmpty=findViewById(R.id.empty);
        // Starts with the empty view hidden. The reply handler shows it only on failure.
        setEmptyVisible(false, false);
        // The thumb size is used both for building image page views and for the display size of
        // loaded files.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_height);
        // Each map is used twice: once to register the button with analytics monitoring and once
        // in the click log. The itemId tells the buttons apart.
        HashMap trackInfo = new HashMap<>();
        trackInfo.put("itemType", "Button");
        trackInfo.put("itemId", "return");
        HashMap trackInfo1 = new HashMap<>();
        trackInfo1.put("itemType", "Button");
        trackInfo1.put("itemId", "refund");
        View rejectedBtn=findViewById(R.id.mall_return_enter_rejected);
        rejectedBtn.setOnClickListener((v)->onRejectedClick(trackInfo,v));
        View refundBtn=findViewById(R.id.mall_return_enter_refund);
        refundBtn.setOnClickListener((v)->onRefundClick(trackInfo1,v));
        AliAnalytics.instance.monitorMallView(rejectedBtn, this.getPageNameWithId(), null, trackInfo);
        AliAnalytics.instance.monitorMallView(refundBtn, this.getPageNameWithId(), null, trackInfo1);
    }
    private void onBackClick(View view){
        finish();
    }
    private void onRejectedClick(HashMap map,View view){
        // Passes true for the return button. onRefundClick passes false for the same launch.
        MallApplyReturnActivity.start(this,goodsId,orderId,fromEdit,true,REQUEST_CODE_APPLY_RETURN);
        AliAnalytics.logMallV3(this.getPageNameWithId(), "Click", null, map);
    }
    private void onRefundClick(HashMap map,View view){
        MallApplyReturnActivity.start(this,goodsId,orderId,fromEdit,false,REQUEST_CODE_APPLY_RETURN);
        AliAnalytics.logMallV3(this.getPageNameWithId(), "Click", null, map);
    }
    private void requestApplyInfo() {
        MallMgr mgr = MallMgr.getInstance();
        // Despite its name, updateEmptyView(true) shows the progress view while the request runs.
        updateEmptyView(true);
        mgr.requestSaleAfterApplyGet(goodsId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/afterSale/user/apply/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Progress is hidden before either outcome is handled.
                updateEmptyView(false);
                if (isMessageOK(msg)) {
                    showApplyInfo(msg);
                } else {
                    setEmptyVisible(true, true);
                    // Errors are shown only while the page is not paused. The server's message is
                    // preferred, and msg.arg1 is the fallback.
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            DWCommonUtils.showError(MallApplyReturnEnterActivity.this, getErrorInfo(msg));
                        } else {
                            ConfigCommonUtils.showError(MallApplyReturnEnterActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void showApplyInfo(Message msg){
        // A reply without a body leaves the page as it was.
        if(msg!=null&&msg.obj!=null){
            AfterSaleApplyRes res=(AfterSaleApplyRes)msg.obj;
            setEmptyVisible(false,false);
            MallGoodItem item=new MallGoodItem(res.getMallGoods(),0,0);
            if(topItem!=null){
                topItem.setInfo(item);
            }
            showGoodsImages(item);
        }
    }

    private void showGoodsImages(MallGoodItem goodItem) {
        if (goodItem == null)
            return;

        // An image page set takes priority. Its page view is reused from the cache keyed by oid
        // and gid, or built and then cached. Otherwise, if there is a single url, the thumb is
        // cleared and reloaded through thumbTarget.
        if (goodItem.imgPageSet != null) {
            MallImgPageView pageView = PageViewCacheHelper.getInstance().getPageViewFromCache(goodItem.oid, goodItem.gid);
            if (pageView != null) {
                topItem.addPageView(pageView);
            }else {
                pageView = PageViewCacheHelper.getInstance().initPageView(this, goodItem.imgPageSet,
                        mThumbWidth, mThumbHeight, mDensity, mStaticHandler);

                if (pageView != null) {
                    topItem.addPageView(pageView);
                    PageViewCacheHelper.getInstance().addPageViewToCache(goodItem.oid, goodItem.gid, pageView);
                }
            }
        } else if (!TextUtils.isEmpty(goodItem.url)) {
            topItem.setThumb(null);
            List<FileItem> srcFiles = goodItem.getFileItemList();
            if (srcFiles != null) {
                for (FileItem fileItem : srcFiles) {
                    // Display sizes are set on every file before loading, so the images load at
                    // thumb size.
                    fileItem.displayWidth = mThumbWidth;
                    fileItem.displayHeight = mThumbHeight;
                }
                ImageLoaderUtil.loadImages(this, srcFiles, thumbTarget);
            }
        }
    }

    /**
     * Receives each loaded drawable and puts it on the top item as its thumb.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int emptyResId) {
            updateThumb(resource, emptyResId);
        }

        void updateThumb(Drawable drawable, int resId) {
            if (topItem != null) {
                topItem.setThumb(drawable);
            }
        }
    };
    /**
     * Toggles the progress view, not the empty view, and only writes visibility when it changes.
     */
    private void updateEmptyView(boolean enable){
        if(mProgress!=null){
            int visibility = mProgress.getVisibility();
            if (enable) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE ) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code is ignored, and this page stays open.
        if(requestCode== REQUEST_CODE_APPLY_RETURN) {
            if(resultCode==Activity.RESULT_OK){
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public String getPageName() {
        return "Mall_After_Sale_Type";
    }
}
