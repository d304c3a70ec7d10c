/*
 * Lets the user pick a model of a mall item and add it to the cart, or hands the chosen model back
 * to the caller. onCreate reads the item id and options from the Intent and asks MallMgr for the
 * item's models. The reply either shows the GlobalSkuView picker or adds the only model straight
 * to the cart. Every path ends in finishWithResult, which posts "0", "1" or "2" to any supplied
 * callback and then closes now or after a delay. The request-id fields are 0 when nothing is in
 * flight. The waiting dialog and the delayed close run through handleMsg message codes 1001, 2001
 * and 3001.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemModelsRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.GlobalSkuView;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

import java.util.HashMap;

/**
 * 全站sku页面跳转统一管理
 */
public class GlobalSkuActivity extends BTListBaseActivity {

    /**
     * Success view shown during the 1000 ms delay before closing after a cart add succeeds.
     */
    private View toastView;
    /**
     * When true, an item with a single model still opens the picker instead of being added
     * automatically.
     */
    private boolean onlySkuShow = false;
    private boolean showSucceedToast = true;
    // 网络请求
    private int modelsRequestId = 0;
    /**
     * While non-zero, further add-to-cart attempts are ignored, so repeated taps cannot send
     * duplicate requests.
     */
    private int addCartRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xffff0000);
        setContentView(R.layout.activity_global_sku);
        DWViewUtils.setOnTouchListenerReturnTrue(findViewById(R.id.root_view));
        toastView = findViewById(R.id.toast);
        GlobalSkuView skuView = new GlobalSkuView(this);
        // The field is set before the Intent check so that finishWithResult can hide the view even
        // on the early exit.
        this.skuView = skuView;
        Intent intent = getIntent();
        if (intent == null){
            finishWithResult("2");
            return;
        }

        skuView.setOnSkuItemClickListener(new GlobalSkuView.OnSkuItemClickListener() {
            @Override
            public void onSkuOnClick(MallItemModel itemModel, int num) {
                // In the fromMallMix case no cart request is made: the chosen model goes back as
                // JSON, with the count and seckill flag, in the "_flutter_result_" extra with
                // RESULT_OK.
                if (fromMallMix) {
                    Intent intent = new Intent();
                    String skuData = GsonUtil.createSimpleGson().toJson(itemModel);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("count", num);
                    params.put("skuData", skuData);
                    params.put("isSec", skuView.isSecKilling());
                    intent.putExtra("_flutter_result_", params);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // A model without a mid is added with id 0.
                long mid = 0;
                if (itemModel.getMid() != null) {
                    mid = itemModel.getMid();
                }
                if (addCartRequestId == 0) {
                    addCartRequestId = addGoodsToCart(num, mid);
                }
            }

            @Override
            public void onItemHeightTvClick(String tvUrl) {
                onQbb6Click(tvUrl);
            }
        });
        skuView.setOnCancelListener(() -> finishWithCancel());
        // A long extra of 0 is treated as absent, so the string extra with the same key is tried
        // next.
        long numIId = intent.getLongExtra("numIId", 0);
        if (numIId == 0) {
            numIId = V.tl(intent.getStringExtra("numIId"));
        }
        // -1 means no preselected model. The string form of the extra is tried when the long one
        // is missing.
        selectedMid = intent.getLongExtra("selectedMid", -1);
        if (selectedMid == -1) {
            selectedMid = V.tl(intent.getStringExtra("selectedMid"), -1L);
        }

        selectedCount = intent.getIntExtra("selectedCount", 0);
        String secret = intent.getStringExtra("secret");
        this.onlySkuShow = intent.getBooleanExtra("onlySKUNeedShow", false);
        callbackFunction = intent.getStringExtra("cbfun");
        showSucceedToast = intent.getBooleanExtra("webShowSucceedToast", true);
        fromMallMix = intent.getBooleanExtra("extra_from_mall_mix", false);
        // The picker may use at least half the screen, and up to the larger of half the screen or
        // 310 dp. For a 2000 px tall screen, subHeight is 1000 and the upper bound is max(310 dp
        // in px, 1000).
        if (fromMallMix) {
            int screenHeight = ScreenUtils.getScreenHeight(this);
            int subHeight = (int) (screenHeight * 0.5);
            int maxHeight = ScreenUtils.dp2px(this, 310);
            int contentHeight = Math.max(maxHeight, subHeight);
            skuView.setContentHeightConstraint(subHeight, contentHeight);
        }
        // The waiting dialog appears only if loading takes longer than 500 ms. It is cleared in
        // hideWaitingView.
        sendMessageOnBase(1001, 500);
        modelsRequestId = MallMgr.getInstance().requestItemModels(numIId, secret);
    }

    private void finishWithCancel() {
        finishWithResult("0");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DWStatusBarUtils.setSystemFullScreenSpecial(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests that are still pending so that their replies are not handled after the
        // screen is gone.
        if (modelsRequestId != 0) {
            MallMgr.getInstance().cancelRequest(modelsRequestId);
        }
        if (addCartRequestId != 0) {
            MallMgr.getInstance().cancelRequest(addCartRequestId);
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Server replies are routed by API path to the two handlers below.
        registerMessageReceiver("/mall/item/models/get", message -> onItemModelsResponse(message));
        registerMessageReceiver("/mall/v4/goods/add", message -> onAddCartResponse(message));
    }

    private void onItemModelsResponse(Message msg) {
        // Cleared first, so that onDestroy does not cancel a request that has already completed.
        modelsRequestId = 0;
        if (isMessageOK(msg)) {
            onItemModelsLoaded((MallItemModelsRes) msg.obj);
        } else {
            // Network failures use the shared network error display. Other failures show the
            // server's error info.
            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                ConfigCommonUtils.showError(this, msg.arg1);
            } else {
                DWCommonUtils.showError(this, getErrorInfo(msg));
            }
            hideWaitingView();
            finishWithResult("2");
        }
    }

    private void onAddCartResponse(Message msg) {
        // The dialog is hidden and the id cleared on every reply, so a failed add can be retried
        // from the picker.
        hideWaitingView();
        addCartRequestId = 0;
        if (isMessageOK(msg)) {
            MallGoodsRes res = (MallGoodsRes) msg.obj;
            if (res != null) {
                AliAnalytics.logMallV3("Mall_Event", "Add_Cart", res.getLogTrackInfo());
            }
            finishWithResult("1");
        } else {
            // On failure the screen stays open only while the picker is visible, so the user can
            // retry. On the automatic single-model path it closes with "2".
            if (skuView == null || !skuView.skuVisual()) {
                finishWithResult("2");
            }
            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                ConfigCommonUtils.showError(this, msg.arg1);
            } else {
                DWCommonUtils.showError(this, getErrorInfo(msg));
            }
        }
    }

    private void onItemModelsLoaded(MallItemModelsRes res) {
        if (res != null && res.getData() != null) {
            MallItemModels models = res.getData();
            // The item id from the server replaces the field, which stays null until now.
            // addGoodsToCart uses this value.
            numIId = models.getNumIId();
            hideWaitingView();
            // A true result means the models were already dealt with (auto-added or reported as an
            // error), so the picker is not shown.
            if (handleModelList(models)) {
                return;
            }
            skuView.init(models, selectedMid, selectedCount);
            skuView.toggleVisual(true);
        } else {
            hideWaitingView();
            String msg = getResources().getString(R.string.str_mall_add_goods_cart_fail);
            DWCommonUtils.showError(this, msg);
            finishWithResult("2");
        }
    }

    /**
     * Returns false when the picker should be shown: several models, or a single model that is
     * null or must be shown because of onlySkuShow. A null or empty list shows an error and closes
     * with "2". A single usable model is added with quantity 1. Both of those return true.
     */
    private boolean handleModelList(MallItemModels models) {
        if (models.getModelList() != null) {
            if (models.getModelList().size() == 1) {
                MallItemModel model = models.getModelList().get(0);
                if (model == null) {
                    return false;
                }
                if (onlySkuShow) {
                    return false;
                }
                if (addCartRequestId == 0) {
                    addCartRequestId = addGoodsToCart(1, V.tl(model.getMid()));
                }
            } else if (models.getModelList().size() == 0) {
                String msg = getResources().getString(R.string.str_mall_add_goods_cart_fail);
                DWCommonUtils.showError(this, msg);
                finishWithResult("2");
            } else {
                return false;
            }
        } else {
            String msg = getResources().getString(R.string.str_mall_add_goods_cart_fail);
            DWCommonUtils.showError(this, msg);
            finishWithResult("2");
        }
        return true;
    }

    private int addGoodsToCart(int num, long modelId) {
        // A quantity of 0 or less only shows a tip. Returning 0 leaves no request recorded, so the
        // user can try again.
        if (num <= 0) {
            DWCommonUtils.showTipInfo(this, R.string.str_good_seclet_error);
            return 0;
        }
        // A null item id (models not yet loaded) is sent as 0 rather than unboxed.
        MallGoods mallGoods = createMallGoods(num, (numIId != null ? numIId : 0), modelId);
        if (mallGoods == null) {
            return 0;
        }
        // Shows the waiting dialog again, but only if the add takes longer than 500 ms.
        sendMessageOnBase(1001, 500);
        return MallMgr.getInstance().requestAddGoodToCard(mallGoods, false);
    }

    private MallGoods createMallGoods(int num, long itemId, long modelId) {
        MallGoods mallGoods = new MallGoods();
        mallGoods.setNum(num);
        mallGoods.setNumIId(itemId);
        mallGoods.setModelId(modelId);
        return mallGoods;
    }

    // cartRequestResult: "0" cancelled, "1" added to cart, "2" failed
    private void finishWithResult(String cartRequestResult) {
        // The picker is hidden before anything else so that it does not stay on screen during a
        // delayed close.
        if (skuView != null) {
            skuView.toggleVisual(false);
        }
        long delay = 0;
        // For a successful add with the toast enabled, the toast is shown and the close waits 1000
        // ms.
        if ("1".equals(cartRequestResult) && showSucceedToast) {
            DWViewUtils.setViewVisible(toastView);
            delay = 1000;
        }
        // The result is broadcast only when the caller passed a cbfun. The bundle carries that
        // name and the result code under "global_sku_result".
        if (!TextUtils.isEmpty(callbackFunction)) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("cbfun", callbackFunction);
            bundle.putString("type", cartRequestResult);
            message.setData(bundle);
            DWMessageLoopMgr.getMessageLooper().sendMessage("global_sku_result", message);
        }
        // If the picker still reports visible after toggleVisual(false), closing waits 200 ms
        // instead of happening at once. An existing 1000 ms toast delay is kept as it is.
        if (skuView != null && skuView.skuVisual() && delay == 0) {
            delay = 200;
        }
        if (delay > 0) {
            sendMessageOnBase(3001, delay);
        } else {
            finish();
            overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
        }
    }

    private void hideWaitingView() {
        // Dropping pending messages cancels a queued 1001, so the dialog never appears if loading
        // finished within 500 ms. The 2001 then hides a dialog that is already showing.
        removeCallbacksAndMessages();
        sendMessageOnBase(2001, 0);
    }

    private GlobalSkuView skuView;
    private String callbackFunction;
    private long selectedMid;
    /**
     * Boxed, and null until onItemModelsLoaded sets it. The local variable in onCreate shadows
     * this field.
     */
    private Long numIId;
    private int selectedCount;
    private boolean fromMallMix;

    @Override
    public void onBackPressed() {
        // Back reports "0" (cancel) through the same path as the picker's cancel listener.
        finishWithResult("0");
    }

    @Override
    public void handleMsg(Message msg) {
        // Delayed messages, such as a pending 1001 or 3001, are ignored once the activity is
        // closing.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        switch (msg.what) {
            // show waiting dialog
            case 1001: {
                showBTWaittingDialog(false);
                break;
            }
            // hide waiting dialog
            case 2001: {
                hideBTWaittingDialog();
                break;
            }
            // delayed finish
            case 3001: {
                finish();
                overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
                break;
            }
            default:
                break;
        }
    }
}
