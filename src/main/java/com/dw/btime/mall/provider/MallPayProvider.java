/*
 * Handles mall payment and mall page routing; the @Service methods are the entry points.
 * onPayLoaded registers a one-shot listener and requests the pay infos for a trade. The first
 * returned item picks Alipay (type 2, result sent to mHandler as what 18) or WeChat (type 10,
 * result broadcast as "wechat_pay_result" with what 20). A WeChat result is handled only when its
 * tag matches the current wechatPayTag. Both paths end in onHandleMsg, which reports a status to
 * MallMgr and broadcasts it as "messagePayResult". payAction holds the most recently started pay
 * action, shared by both platforms.
 */
package com.dw.btime.mall.provider;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.WechatExtData;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.helper.PayResult;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MallPayProvider implements IBaseProvider {
    /**
     * Created lazily by init, so every caller shares the payment state held in the fields below.
     */
    private static MallPayProvider instance;
    /**
     * Replaced by pay and payWechat; unregistered and set to null by releasePayAction, which posts
     * that work to the main handler.
     */
    private PayAction payAction;
    private AliPayResultCallback aliPayCallback;
    private WechatPayResultCallback wechatPayCallback;
    /**
     * Millisecond timestamp written into each WeChat ext data. It stays 0 until the first
     * payWechat call, and while it is 0 the WeChat result listener ignores every message.
     */
    private long wechatPayTag;
    /**
     * Built on demand and set back to null after the first pay-info response, so each onPayLoaded
     * works with a fresh one-shot listener.
     */
    private BTMessageLooper.OnMessageListener payInfoListener;
    /**
     * Handler on the main looper that is passed to the Alipay callback, so Alipay results (what
     * 18) reach onHandleMsg on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            onHandleMsg(msg);
        }
    };
    /**
     * Registered in the constructor and kept for the provider's lifetime, because WeChat results
     * arrive as broadcasts rather than on mHandler.
     */
    private BTMessageLooper.OnMessageListener wechatPayResultListener;


    private MallPayProvider(){
        // Registering here means the WeChat result receiver exists from the first init call,
        // before any payment starts.
        registerWechatPayResultListener();
    }

    public static MallPayProvider init() {
        if (instance == null) {
            instance = new MallPayProvider();
        }
        return instance;
    }

    @Override
    public void go(RouteUrl url) {

    }

    /**
     * Returns true once the request is sent. It returns false for an empty tradeId or when parsing
     * fails: for example, userId "abc" or null makes Integer.valueOf throw, which is caught. The
     * listener is registered before the request so the response cannot arrive without a receiver.
     */
    @Service(key="onPayLoaded")
    public Boolean onPayLoaded(String tradeId, String userId) {
        if (!TextUtils.isEmpty(tradeId)) {
            try {
                registerGetPayInfoListener();
                MallMgr.getInstance().requestPayInfos(Long.valueOf(tradeId), Integer.valueOf(userId));

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Service(key="openOrderConfirm")
    public void openOrderConfirm(Context context, long itemId, long skuId, int num) {
        try {
            // The single-item order is stored on MallMgr before routing so the confirm page can
            // read it. Any failure is only logged.
            MallOrderList confirmParam = MallUtils.createMallOrderConfirmParam(itemId, skuId, num);
            MallMgr.getInstance().setTempMallOrderList(confirmParam);

            QbbRouter.with(context).setUrl("qbb6url://mall/order/confirm").go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开商品"详情"页面
     *
     * @param context
     * @param itemId
     */
    @Service(key="getDetailActivityIntent")
    public void getDetailActivityIntent(Context context, String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        try {
            Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(context,
                    Long.valueOf(itemId));
            startActivitySafely(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Service(key="openItemDetail")
    public void openItemDetail(Context context, String itemId, String type, String itemType,String buySourceType) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        try {
            int taobao_type = 0;
            try {
                taobao_type = Integer.valueOf(type);
            } catch (Exception e) {
            }

            long id = 0;
            try {
                id = Long.valueOf(itemId);
            } catch (Exception e) {
            }

            int buy_type = 0;
            try {
                buy_type = Integer.valueOf(itemType);
            } catch (Exception e) {
            }

            switch (taobao_type) {
                case 0:
                case 2:
                case 8:
                case 9:
                case 11: {
                    // The buy type is passed along only on this route; the mamiyin route carries
                    // just the id.
                    RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://mall/item/detail/new").withLong("mall_numiid", id).withInt("mall_buy_type", buy_type);
                    if (!TextUtils.isEmpty(buySourceType)) {//购买来源渠道类型
                        builder.withString("style", buySourceType);
                    }
                    QbbRouter.with(context).setRouteUrl(builder.build()).go();
                }
                break;
                case 1: {
                    QbbRouter.with(context).setRouteUrl(new RouteUrl.Builder("qbb6url://mall/mamiyin/detail")
                            .withLong("mall_numiid", id)
                            .build())
                            .go();
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void registerGetPayInfoListener() {
        if (payInfoListener == null) {
            payInfoListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // The loading dialog is hidden first, whether the request succeeded or failed.
                    DWMessageLoopMgr.getMessageLooper().sendMessage("messageHideDialog", Message.obtain());
                    Bundle bundle = msg.getData();
                    long tradeId = bundle.getLong("mall_trade_id", 0);
                    boolean status = ErrorCode.isOK(msg.arg1);
                    if (status) {
                        MallTradePayInfoListRes res = (MallTradePayInfoListRes) msg.obj;
                        if (res != null) {
                            List<MallTradePayInfo> items = res.getMallTradePayInfos();
                            if (items != null && !items.isEmpty()) {
                                // Only the first pay info is used, even when the list holds
                                // several.
                                MallTradePayInfo item = items.get(0);
                                if (item != null && item.getType() != null) {
                                    // Type 2 goes to Alipay with orderId 0 and what 18; type 10
                                    // goes to WeChat with what 20. Any other type, or an empty
                                    // url, starts no payment.
                                    if (item.getType() == 2) {
                                        if (!TextUtils.isEmpty(item.getUrl())) {
                                            pay(0, tradeId, item.getUrl(), 18,
                                                    null, mHandler);
                                        }
                                    } else if (item.getType() == 10) {
                                        if (!TextUtils.isEmpty(item.getUrl())) {
                                            payWechat(item.getUrl(), 20, 0, tradeId, null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure, the server's error text is shown when present; otherwise a
                        // message chosen from the error code is shown on the top activity.
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity != null) {
                            if (!TextUtils.isEmpty(DWUtils.getErrorInfo(msg))) {
                                DWCommonUtils.showError(activity, DWUtils.getErrorInfo(msg));
                            } else {
                                ConfigCommonUtils.showError(activity, msg.arg1);
                            }
                        }
                    }
                    // Runs after every response, success or not, so the listener handles exactly
                    // one reply.
                    unregisterPayInfoListener();
                }
            };

        }
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/mall/v4/trade/pay/info/get", payInfoListener);
    }

    private void unregisterPayInfoListener() {
        if (payInfoListener != null) {
            DWMessageLoopMgr.getMessageLooper().unregisterReceiver("/mall/v4/trade/pay/info/get", payInfoListener);
            payInfoListener = null;
        }
    }

    /**
     * The tag check drops results from older WeChat payments: each payWechat call overwrites
     * wechatPayTag, so only the latest payment's result reaches onHandleMsg.
     */
    protected void registerWechatPayResultListener() {
        wechatPayResultListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long wechatPayTag = bundle.getLong("wechat_pay_tag", 0l);
                        if (MallPayProvider.this.wechatPayTag != 0 && wechatPayTag == MallPayProvider.this.wechatPayTag) {
                            onHandleMsg(msg);
                        }
                    }
                }
            }
        };
        DWMessageLoopMgr.getMessageLooper().registerReceiver("wechat_pay_result", wechatPayResultListener);
    }

    /**
     * 支付宝支付
     *
     * @param orderId      订单号
     * @param tradeId      交易号
     * @param info         pay的信息
     * @param what         消息id
     * @param logTrackInfo
     * @param handler      回调的Hanlder
     */
    public void pay(long orderId, long tradeId,  String info, int what, String logTrackInfo,  Handler handler) {
        if (!TextUtils.isEmpty(info)) {
            Activity activity = ActivityStack.getTopActivity();
            if (activity == null) {
                return;
            }

            // The callback captures the handler, what and ids so that its result message carries
            // them back to onHandleMsg.
            aliPayCallback = new AliPayResultCallback(handler, what, orderId,  tradeId, info,
                    logTrackInfo);
            payAction = new PayAction()
                    .setPlatform(2)
                    .setPayInfo(info)
                    .setOnPayResultCallback(aliPayCallback);
            payAction.pay(activity);
        }
    }

    /**
     * The callbacks are cleared right away, but payAction is released later, when the posted
     * runnable runs on the main handler.
     */
    public void resetPayStatus() {
        releasePayAction();
        aliPayCallback =null;
        wechatPayCallback = null;
    }

    /**
     * 微信支付
     *
     * @param info         pay的信息
     * @param what         消息id
     * @param orderId
     * @param tradeId      交易号
     * @param logTrackInfo
     */
    public void payWechat(String info,  int what, long orderId,long tradeId, String logTrackInfo) {
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.has("retcode")) {
                    return;
                }
                // The previous action is unregistered before it is replaced, so an earlier WeChat
                // action stops receiving results.
                if (payAction != null) {
                    try {
                        payAction.unRegister();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                payAction = new PayAction().setPlatform(1);
                if (json.has("appid")) {
                    payAction.setAppId(json.getString("appid"));
                }
                if (json.has("partnerid")) {
                    payAction.setPartnerId(json.getString("partnerid"));
                }
                if (json.has("prepayid")) {
                    payAction.setPrepayId(json.getString("prepayid"));
                }
                if (json.has("noncestr")) {
                    payAction.setNoncestr(json.getString("noncestr"));
                }
                if (json.has("timestamp")) {
                    payAction.setTimestamp(json.getString("timestamp"));
                }
                if (json.has("package")) {
                    payAction.setPackage(json.getString("package"));
                }
                if (json.has("sign")) {
                    payAction.setSign(json.getString("sign"));
                }
                // Creating the ext data also updates wechatPayTag, so from here on the listener
                // accepts only this payment's result.
                WechatExtData extData = createWechatExtData(what, orderId, tradeId, info, logTrackInfo);

                // The ext data is attached twice: as a JSON string, and as the object under
                // "extData" in bindData, which WechatPayResultCallback reads back.
                payAction.setExtData(GsonUtil.createSimpleGson().toJson(extData));
                HashMap<String, Object> bindData = new HashMap<>(1);
                bindData.put("extData", extData);
                payAction.setBindData(bindData);

                wechatPayCallback = new WechatPayResultCallback();
                payAction.setOnPayResultCallback(wechatPayCallback);
                // Launched with the application context, so no foreground activity is required
                // here.
                payAction.pay(LifeApplication.instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private WechatExtData createWechatExtData(int what, long orderId, long tradeId, String info, String logTrackInfo) {
        // Two calls within the same millisecond would share this tag.
        wechatPayTag = System.currentTimeMillis();
        WechatExtData extData = new WechatExtData(what, tradeId, orderId, info, logTrackInfo);
        extData.wechatTag = wechatPayTag;
        return extData;
    }

    /**
     * Both cases hide the dialog, set the gesture flag back to true and ad launch back to false.
     * This reverses AliPayResultCallback, which set them to false and true while the pay result
     * was pending.
     */
    protected void onHandleMsg(Message msg) {
        switch (msg.what) {
            case 20: {
                // 微信支付结果：上报并通过 messagePayResult 分发支付状态
                DWMessageLoopMgr.getMessageLooper().sendMessage("messageHideDialog", Message.obtain());
                ConfigSp.getInstance().setNeedShowGesture(true);
                AdUtils.setNeedAdScreenLaunch(false);
                Bundle bundle = msg.getData();
                // Unlike case 18, this branch checks for a null bundle and does not call
                // resetPayStatus.
                if (bundle != null) {
                    long tradeId = bundle.getLong("mall_trade_id", 0);
                    int status = getWechatPayStatus(msg.arg1);
                    MallMgr.getInstance().reportPayResult(tradeId, status);
                    Message msgPayResult = Message.obtain();
                    Bundle bundlePayResult = msgPayResult.getData();
                    bundlePayResult.putInt("key_pay_result", status);
                    DWMessageLoopMgr.getMessageLooper().sendMessage("messagePayResult", msgPayResult);
                }
            }
            break;

            case 18: {
                DWMessageLoopMgr.getMessageLooper().sendMessage("messageHideDialog", Message.obtain());
                // Clears both callbacks and schedules payAction's release before the status is
                // reported.
                resetPayStatus();
                ConfigSp.getInstance().setNeedShowGesture(true);
                AdUtils.setNeedAdScreenLaunch(false);
                Bundle bundle = msg.getData();
                long tradeId = bundle.getLong("mall_trade_id", 0);
                int status = getAliPayStatus(msg.arg1);
                MallMgr.getInstance().reportPayResult(tradeId, status);
                Message msgPayResult = Message.obtain();
                Bundle bundlePayResult = msgPayResult.getData();
                bundlePayResult.putInt("key_pay_result", status);
                DWMessageLoopMgr.getMessageLooper().sendMessage("messagePayResult", msgPayResult);
            }
            break;
        }
    }

    /**
     * Maps a PayResult code to a status: success gives 100, cancel gives 3, and anything else
     * gives 1.
     */
    public int getAliPayStatus(int errorCode) {
        int status = 1;
        if (PayResult.isSuccess(errorCode)) {
            status = 100;
        } else if (PayResult.isCancel(errorCode)) {
            status = 3;
        }
        return status;
    }

    /**
     * Maps WeChat codes to a status: 0 gives 100 and -2 gives 3. Any other code, for example -1 or
     * -5999, gives 1.
     */
    public int getWechatPayStatus(int errorCode) {
        int status = 1;
        if (errorCode == 0) {
            status = 100;
        } else if (errorCode == -2) {
            status = 3;
        }
        return status;
    }

    /**
     * Carries one Alipay attempt's context so its result can be sent back as a message with the
     * same what and ids.
     */
    class AliPayResultCallback implements OnPayResultCallback {
        private Handler handler;
        private int what;
        private long orderId;
        private long tradeId;
        private String payUrl;
        private String logTrackInfo;

        AliPayResultCallback(Handler handler, int what, long orderId,
                             long tradeId, String payUrl, String logTrackInfo) {
            this.handler = handler;
            this.what = what;
            this.orderId = orderId;
            this.tradeId = tradeId;
            this.payUrl = payUrl;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onPayResult(boolean success, int platform, int errorCode,
                                String message, Map<String, Object> bindData) {
            BTLog.i("AliPayResult", success + " " + errorCode + " " + message);
            // The flags are changed only when a handler exists; onHandleMsg later restores them.
            // payAction is released in every case.
            if (handler != null) {
                Message msg = handler.obtainMessage(what);
                msg.arg1 = errorCode;
                Bundle bundle = msg.getData();
                bundle.putLong("mall_order_id", orderId);
                bundle.putLong("mall_trade_id", tradeId);
                bundle.putString("mall_pay_url", payUrl);
                bundle.putString("mall_log_track_info",
                        logTrackInfo);
                handler.sendMessage(msg);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            }
            releasePayAction();
        }
    }

    /**
     * Turns the pay library's WeChat result into a tagged broadcast, so the provider's listener
     * can match it against wechatPayTag.
     */
    class WechatPayResultCallback implements OnPayResultCallback {
        private WechatPayResultCallback() {
        }

        @Override
        public void onPayResult(boolean success, int platform, int errorCode,
                                String message, Map<String, Object> bindData) {
            BTLog.i("WechatPayResult", success + " " + errorCode + " " + message);
            // A failure with -5999 also shows a tip on the top activity. The result is still
            // forwarded below.
            if (!success && errorCode == -5999 ) {
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    DWCommonUtils.showTipInfo(activity, R.string.str_wechat_no_replay);
                }
            }
            WechatExtData extData = null;
            // If bindData lacks a WechatExtData, nothing is broadcast, so onHandleMsg never runs
            // for this result.
            if (bindData != null) {
                Object o = bindData.get("extData");
                if (o instanceof WechatExtData) {
                    extData = (WechatExtData) o;
                }
            }
            if (extData != null) {
                Message msg = new Message();
                msg.what = extData.what;
                msg.arg1 = errorCode;
                Bundle bundle = msg.getData();
                bundle.putLong("mall_order_id", extData.oid);
                bundle.putLong("mall_trade_id", extData.tid);
                bundle.putString("mall_pay_url", extData.url);
                // The tag copied from the ext data is what the result listener compares with
                // wechatPayTag.
                bundle.putLong("wechat_pay_tag", extData.wechatTag);
                bundle.putString("mall_log_track_info",
                        extData.logTrackInfo);
                DWMessageLoopMgr.getMessageLooper().sendMessage("wechat_pay_result",
                        msg);
            }
        }
    }

    /**
     * Returns 0 until the first WeChat payment, and otherwise the tag of the latest one.
     */
    public long getWechatPayTag() {
        return wechatPayTag;
    }

    private void releasePayAction() {
        // Posted to the application's handler, so payAction is read when the runnable runs, not
        // when it is posted.
        LifeApplication.mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (payAction != null) {
                        payAction.unRegister();
                        payAction = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An Activity starts the intent directly. A wrapper whose base is an Activity starts it from
     * that base. Any other ContextWrapper gets NEW_TASK and CLEAR_TOP, since starting from a
     * non-activity context needs a new task. Other contexts, null input and exceptions do nothing.
     */
    private void startActivitySafely(Context context, Intent intent) {
        if(context != null && intent != null) {
            try {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else if (context instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext instanceof Activity) {
                        baseContext.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
