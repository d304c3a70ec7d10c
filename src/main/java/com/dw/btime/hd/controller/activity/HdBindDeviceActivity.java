/*
 * Runs one device-binding attempt, first over Bluetooth and then against the server, and shows a
 * loading, success or failure screen. The intent extras (Wi-Fi name and password, Bluetooth
 * address, baby id) feed a chain of Bluetooth writes. Each write starts when the response to the
 * previous stored request id reaches the message listener: an optional connect, a version write, a
 * bind-mode write, the network info write, and then a server bind post. The server reply arrives
 * through the "/hd/bind" message receiver and is written back to the device as a two-byte
 * status/permission value, followed by a disconnect write. Every failure goes through
 * showFailView, and the error code it stores later decides what the try-again button does.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.HexUtil;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.IHDBind;
import com.dw.btime.hd.R;
import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.config.IHdBleOrderConst;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.connect.config.HDResponse;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.BindLoadingDrawable;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.router.QbbRouter;

import java.util.HashMap;

/**
 * The request-id fields are compared with each Bluetooth response to tell which step it answers.
 * Each one holds only the latest request of its kind, so an older response for the same step no
 * longer matches.
 */
public class HdBindDeviceActivity extends BTListBaseActivity implements View.OnClickListener {
    private TextView tipTv;
    private ImageView loadingIv;
    BindLoadingDrawable loadingDrawable;
    private ImageView flagIv;
    private View successView;
    private TextView successTipTv;
    private TextView confirmTv;
    private View failView;
    private TextView tryAgainTv;
    private TextView errorReasonTv;
    private TextView errorSolveTv;

    /**
     * Only logBackEvent reads this. showRetryingView resets it to READING, showFailView sets FAIL
     * and showSuccessView sets SUCCESS, each inside a runnable posted to the UI thread.
     */
    private int bindState = StateValue.READING;    //标记当前绑定状态为还未开始绑定成功

    /**
     * Baby id sent with the server bind post. A value above zero also enables the named success
     * tip, the completion event and the relative-choice screen.
     */
    private long bid;

    private int babyType;
    private String babyName;

    private HdCommunicationMgr.OnMessageListener messageListener;
    private HdCommunicationMgr.OnConnectListener connectListener;
    private String wifiSsid;
    private String wifiPassword;
    private String bleAddress;
    /**
     * Each holds the id returned by the most recent call of that kind; onMessage routes a response
     * by comparing its requestId with these in a fixed order.
     */
    private int bindRequestId, bindModeRequestId, permissionRequestId, disconnectRequestId;
    private int writeVersionRequestId;
    private HdMgr hdMgr;
    /**
     * Zero means no post has been made yet. The receiver ignores requestId 0 and any id not equal
     * to this one, so replies to older posts are dropped after a retry.
     */
    private int postBindRequestId = 0;
    /**
     * Set from the Bluetooth bind response in startBindBaby and replaced by the server's device id
     * when the reply carries one. If it is empty, the confirm button goes straight to the home
     * screen.
     */
    private String deviceId;
    /**
     * Filled only from a successful server reply and stays 0 otherwise. A 0 suppresses the
     * completion event and is what the share-info cache lookup receives.
     */
    private long hdUid;
    /**
     * Set only when the server answers rc 100002 but the page still shows success. It then keeps
     * the confirm button away from the relative-choice screen.
     */
    private boolean hasBindError = false;
    /**
     * Limits the server bind post to one automatic retry. It is reset to 0 on every successful
     * network info write, so a later hotspot success gets its own retry.
     */
    private int retryCount = 0;
    /**
     * Read from the "from" extra. Sources 0 and 6 allow the relative-choice screen, and 6 also
     * makes exitPage route to the main page instead of finishing.
     */
    private int fromSource;
    /**
     * Written by showFailView on the UI thread and switched on by onTryAgain. Its initial 0 falls
     * to the default branch, which exits the page.
     */
    private int lastErrorCode = 0;

    /**
     * Packs the binding inputs as extras under the same keys initIntent reads back; the Wi-Fi
     * password travels in the intent as given.
     */
    public static void startActivityFromBind(Context context, String address, String name, String password, long bid, int from, int babyType,
                                             String babyName) {
        Intent intent = new Intent(context, HdBindDeviceActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        intent.putExtra("ssid", name);
        intent.putExtra("password", password);
        intent.putExtra("bid", bid);
        intent.putExtra("babyType", babyType);
        intent.putExtra("babyName", babyName);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        wifiSsid = intent.getStringExtra("ssid");
        wifiPassword = intent.getStringExtra("password");
        bleAddress = intent.getStringExtra("address");
        bid = intent.getLongExtra("bid", 0);
        babyType = intent.getIntExtra("babyType", 0);
        babyName = intent.getStringExtra("babyName");
        fromSource = intent.getIntExtra("from", 0);
        BTLog.d("BluetoothDevice", "wifi SSID :" + wifiSsid);
    }

    @Override
    public void initUIParams() {
        hdMgr = HdMgr.getInstance();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setBtLineVisible(false);
        initTitle();
        // The back arrow checks the tip text, not bindState. Only when the success string is
        // showing does it go through exitPage, which may route to main or broadcast the destroy
        // message; otherwise it just finishes this page.
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                logBackEvent();
                String successText = getString(R.string.str_hd_bind_success);
                if (tipTv != null && successText.equals(tipTv.getText().toString())) {
                    exitPage();
                } else {
                    finish();
                }
            }
        });

        tipTv = findViewById(R.id.tip_tv);
        loadingIv = findViewById(R.id.loading_iv);
        // The spinner's stroke is 2dp converted to pixels. It spins right away, is stopped on
        // success or failure, and is restarted by showRetryingView.
        loadingDrawable = new BindLoadingDrawable(this, BTScreenUtils.dp2px(this, 2.0f));
        loadingIv.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        flagIv = findViewById(R.id.flag_iv);
        successView = findViewById(R.id.success_view);
        successTipTv = findViewById(R.id.success_tip_tv);
        confirmTv = findViewById(R.id.confirm_tv);
        failView = findViewById(R.id.fail_view);
        tryAgainTv = findViewById(R.id.try_again_tv);
        errorReasonTv = findViewById(R.id.tv_error_reason);
        errorSolveTv = findViewById(R.id.tv_error_solve);
        // Success, failure and flag views start gone, so only the spinner and the in-progress tip
        // are visible.
        ViewUtils.setViewGone(successView);
        ViewUtils.setViewGone(failView);
        ViewUtils.setViewGone(flagIv);

        tipTv.setText(R.string.str_hd_bind_ing);
        confirmTv.setOnClickListener(this);
        tryAgainTv.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "Ai_Bind_Device";
    }

    private void initTitle() {
        mBaseTitleBar.setTitleText(R.string.str_hd_bind_title);
    }


    @Override
    public void initDataV1() {
        super.initDataV1();
        initMessageListener();
        connectListener = new HdCommunicationMgr.OnConnectListener() {
            @Override
            public void onConnectSuccess() {
                //连接成功后写入版本信息
                writeVersionRequestId = HdCommunicationMgr.getsInstance().reconnectWriteVersion(1,
                        getPageNameWithId());
            }

            @Override
            public void onConnectFailed() {
                // A failed connection logs a Bluetooth failure event with code 2 and shows the
                // fail view with code 256.
                logBleFail(2);
                showError(256);
            }
        };
        // Listeners must be registered before startBindNet sends the first request, or an
        // early response could be missed.
        registerListeners();
        startBindNet();
    }

    private void initMessageListener() {
        // Every non-OK response is first passed to handleResponseError for logging, then routed by
        // request id. A response that matches none of the stored ids gets only that logging.
        messageListener = new HdCommunicationMgr.OnMessageListener() {
            @Override
            public void onMessage(HDResponse hdResponse) {
                if (hdResponse == null) {
                    return;
                }
                handleResponseError(hdResponse);
                // Answer to the network info write. OK carries the device id and moves on to the
                // server post; any other result maps the hardware error and shows it together with
                // the raw bytes the device returned.
                if (hdResponse.requestId == bindRequestId) {
                    if (hdResponse.rc == IHDConst.RC_OK) {
                        retryCount = 0;//绑定热点成功后，重置重试次数0，便于热点成功后提交服务器发生失败时重新提交
                        startBindBaby(hdResponse.deviceId);
                    } else {
                        //将硬件错误转换成app自定义错误码
                        int errorCode = toAppErrorCode(hdResponse.errorCode);
                        showFailView(errorCode, hdResponse.readValue);//提示绑定失败
                    }
                } else if (hdResponse.requestId == bindModeRequestId) {
                    if (hdResponse.rc == IHDConst.RC_OK) {
                        //写配网信息
                        bindRequestId = HdCommunicationMgr.getsInstance().bindHd(1,
                                getPageNameWithId(), wifiSsid, wifiPassword);
                    } else {
                        int errorCode = toAppErrorCode(hdResponse.errorCode);
                        showError(errorCode);
                    }
                } else if (hdResponse.requestId == permissionRequestId) {
                    if (hdResponse.rc == IHDConst.RC_OK) {
                        //写断开连接
                        logEvent("BLE_Disconnect_Action", getBleExtInfo());
                        disconnectRequestId = HdCommunicationMgr.getsInstance().writeDisconnect(1, getPageNameWithId());
                    } else {
                        int errorCode = toAppErrorCode(hdResponse.errorCode);
                        showError(errorCode);
                    }
                } else if (hdResponse.requestId == disconnectRequestId) {
                    HdBleMgr.getsInstance().disconnect();
                    HdBleMgr.getsInstance().setCloseBluetoothConnectState();
                } else if (hdResponse.requestId == writeVersionRequestId) {
                    bindModeRequestId = HdCommunicationMgr.getsInstance().writeBindMode(1,
                            getPageNameWithId());
                }
            }
        };
    }

    //开始配网：已连接蓝牙则直接写配网信息，否则先连接蓝牙
    private void startBindNet() {
        if (HdBleMgr.getsInstance().isConnected()) {
            logEvent("Start_Connect_Net", getBleExtInfo());
            //连接蓝牙后直接写配网信息
            bindRequestId = HdCommunicationMgr.getsInstance().bindHd(1, getPageNameWithId(),
                    wifiSsid, wifiPassword);
        } else {
            //连接蓝牙
            HdCommunicationMgr.getsInstance().connect(1, bleAddress);
        }
    }

    /**
     * Both listeners are registered under channel argument 1, the same value every request on this
     * page passes.
     */
    private void registerListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().registerMessageListener(1, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().registerConnectListener(1, connectListener);
        }
    }

    private void unregisterListeners() {
        if (messageListener != null) {
            HdCommunicationMgr.getsInstance().unregisterMessageListener(1, messageListener);
        }
        if (connectListener != null) {
            HdCommunicationMgr.getsInstance().unregisterConnectListener(1, connectListener);
        }
        // Cancels pending sender requests tagged with this page's id, so none of them are sent for
        // this page after it is destroyed.
        HdBleMgr.getsInstance().cancelSenderRequest(getPageNameWithId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared Bluetooth info map gets the baby id added before the view event is logged.
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("bid", String.valueOf(bid));
        logEvent("HD_View", pro);

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        HashMap<String, String> extMap = new HashMap<>();
        int id = v.getId();
        if (id == R.id.confirm_tv) {
            // Without a network the confirm button shows a tip and returns, so nothing is opened
            // or finished.
            if (!NetWorkUtils.networkIsAvailable(this)) {
                BTLog.d("network_error", getClass().getName());
                HDCommonUtils.showTipInfo(this, R.string.err_network);
                return;
            }
            // The completion event needs both a baby id and a hardware uid from the server reply.
            if (bid > 0 && hdUid > 0) {
                HashMap<String, String> pro = new HashMap<>();
                pro.put("bid", String.valueOf(bid));
                pro.put("hdUid", String.valueOf(hdUid));
                pro.put("aiVersionCode", String.valueOf(HdBleMgr.getsInstance().getHdVersionCode()));
                logEvent("Complete", pro);
            }


            // The relative-choice screen opens only when a device id is set, the cached share info
            // lists at least two relatives, the source is 0 or 6, no rc 100002 fallback happened
            // and bid > 0. For example, with one relative or from source 3, the home screen opens
            // instead.
            if (!TextUtils.isEmpty(deviceId)) {
                HDShareInfo HDShareInfo =
                        HdMgr.getInstance().getBindShareInfoCache(hdUid, bid);
                boolean canChooseRelative = false;
                if (HDShareInfo == null || HDShareInfo.getShareRelatives() == null
                        || HDShareInfo.getShareRelatives().size() < 2) {
                    canChooseRelative = false;
                } else {
                    canChooseRelative = true;
                }
                if (canChooseRelative) {
                    boolean needChooseRelative = false;
                    if ((fromSource == 0 || fromSource == 6) && !hasBindError && bid > 0) {
                        needChooseRelative = true;
                    }
                    if (needChooseRelative) {
                        HdChooseRelativeActivity.actionStart(this, deviceId);
                    } else {
                        HdHomeActivity.actionStart(this, deviceId);
                    }
                } else {
                    HdHomeActivity.actionStart(this, deviceId);
                }
            } else {
                HdHomeActivity.actionStart(this, deviceId);
            }

            // Whatever screen was chosen, the destroy message is broadcast and this page finishes.
            DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_destroy_activity", Message.obtain());
            finish();
        } else if (id == R.id.try_again_tv) {
            onTryAgain();
        }
    }


    /**
     * The last shown error picks the retry path. Wi-Fi choice problems post the message to go back
     * to Wi-Fi selection, and a wrong password posts the one to go back to password input. Auth,
     * connection, read-timeout and server bind failures reconnect on this page, and any other code
     * exits.
     */
    private void onTryAgain() {
        HashMap<String, String> pro = new HashMap<>();
        pro.put("Type", "Try_Again");
        logEvent("Click", pro);
        switch (lastErrorCode) {
            case IHDConst.S_BLE_ERROR_AI_INIT_FAILED:
            case IHDConst.S_BLE_ERROR_WIFI_5G:
            case IHDConst.S_BLE_ERROR_CAN_NOTR_FIND_WIFI:
            case IHDConst.S_BLE_ERROR_WIFI_CAN_NOT_USE:
            case IHDConst.S_BLE_ERROR_WIFI_NAME_MORE_LENGTH:
                //返回选择无线网WifiActivity
                DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_back_to_select_wifi_activity",
                        Message.obtain());

                finish();
                break;
            case IHDConst.S_BLE_ERROR_WIFI_PW_ERROR:
                //返回密码界面，由用户确定名称
                DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_back_to_input_pw_activity",
                        Message.obtain());
                finish();
                break;
            case IHDConst.S_BLE_ERROR_AUTH_ERROR:
            case IHDConst.S_BLE_ERROR_MQTT_ERROR:
            case IHDConst.S_BLE_ERROR_IM_AUTH_ERROR:
            case IHDConst.S_BLE_ERROR_READ_STATUS_TIMEOUT:
            case IHDConst.S_BLE_ERROR_BIND_API_FAIL:
                // Resets the screen to loading, then calls connect, so the chain restarts through
                // the connect listener with the version and bind-mode writes.
                showRetryingView();
                //重新连接蓝牙
                HdCommunicationMgr.getsInstance().connect(1, bleAddress);

                break;
            default:
                exitPage();
                break;

        }
    }

    private void startBindBaby(String deviceId) {
        // An empty device id returns silently, which leaves the screen loading with no server
        // request sent.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        this.deviceId = deviceId;
        // The receiver matches the reply against this id. A retry overwrites it, so only the
        // latest post's reply is handled.
        postBindRequestId = hdMgr.postBindHardware(deviceId, bid);
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("device_id", this.deviceId);
        pro.put("bind_bid", String.valueOf(bid));
        logEvent("Start_Bind_Baby", pro);
    }

    private void showRetryingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindState = StateValue.READING;
                // Views are made INVISIBLE rather than GONE, so they keep their layout space. The
                // fail flag image is set in advance while hidden.
                ViewUtils.setViewInVisible(failView);
                ViewUtils.setViewInVisible(successView);
                ViewUtils.setViewInVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_fail_flag);
                tipTv.setText(R.string.str_hd_bind_ing);
                loadingDrawable.start();
            }
        });
    }

    private void showError(int errorCode) {
        showFailView(errorCode, null);
    }

    private void showFailView(final int errorCode, final byte[] errorData) {
        //此处用showFail统一显示所有错误,使用具体的失败信息显示界面提示
        logBindError(errorCode, errorData);
        // The logging and the Bluetooth state change happen even when success is already showing.
        HdBleMgr.getsInstance().setCompleteBluetoothConnectState();
        // This check runs on the calling thread before the UI work is posted, and it keeps a late
        // failure from replacing the success screen.
        if (successView.getVisibility() == View.VISIBLE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindState = StateValue.FAIL;
                loadingDrawable.stop();
                BTLog.d("BluetoothDevice", "show failView");
                //失败后显示感叹号
                ViewUtils.setViewVisible(failView);
                ViewUtils.setViewVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_fail_flag);
                if (tipTv != null) {
                    tipTv.setText(R.string.str_hd_bind_fail);
                }
                // Stored inside the posted runnable, so onTryAgain sees the code once the fail
                // view is visible.
                lastErrorCode = errorCode;
                if (errorReasonTv != null) {
                    // The reason line shows the code in hex without a prefix; for example, code
                    // 150 becomes "96".
                    errorReasonTv.setText(getString(R.string.str_hd_error_reason_default_param, HDUtils.getErrorReasonStr(HdBindDeviceActivity.this,
                            errorCode, 1), Integer.toHexString(lastErrorCode)));
                }
                if (errorSolveTv != null) {
                    errorSolveTv.setText(HDUtils.getErrorSolveStr(HdBindDeviceActivity.this, errorCode, 1));
                }
                if (tryAgainTv != null) {
                    tryAgainTv.setText(HDUtils.getBtnStr(HdBindDeviceActivity.this, errorCode));
                }
            }
        });
    }

    private void showSuccessView() {
        BTLog.d("BluetoothDevice", "show success View");
        HdBleMgr.getsInstance().setCompleteBluetoothConnectState();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindState = StateValue.SUCCESS;
                ViewUtils.setViewVisible(successTipTv);
                tipTv.setText(R.string.str_hd_bind_success);
                // The named tip needs a bid above zero and uses babyName from the intent as
                // passed.
                if (bid > 0) {
                    successTipTv.setText(getString(R.string.str_hd_bind_success_tip, babyName));
                } else {
                    successTipTv.setText(R.string.str_hd_bind_success_default_tip);
                }
                ViewUtils.setViewVisible(successView);
                ViewUtils.setViewVisible(flagIv);
                flagIv.setImageResource(R.drawable.ic_hd_bind_success);
                loadingDrawable.stop();
                // The same animation object drives both the flag and the tip.
                Animation animation = AnimationUtils.loadAnimation(HdBindDeviceActivity.this, R.anim.hd_bind_slide_in);
                flagIv.startAnimation(animation);
                successTipTv.startAnimation(animation);
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/bind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // requestId defaults to 0 when absent, and 0 never passes the check below.
                int requestId = message.getData().getInt("requestId", 0);
                // values[0] holds the bind status and values[1] the permission; writePermission
                // sends both bytes to the device.
                byte[] values = new byte[2];
                if (requestId != 0 && requestId == postBindRequestId) {
                    // On server success, the device id and uid in the reply replace the stored
                    // ones when present. An admin permission writes the admin byte and "1"; any
                    // other or missing permission writes the visitor byte and "0".
                    if (BaseActivity.isMessageOK(message)) {
                        HDBindInfoRes res = (HDBindInfoRes) message.obj;
                        HDBindInfo bindInfo = res.getHdBindInfo();
                        if (bindInfo != null) {
                            if (bindInfo.getDeviceId() != null) {
                                deviceId = bindInfo.getDeviceId();
                            }
                            if (bindInfo.getHdUid() != null) {
                                hdUid = bindInfo.getHdUid();
                            }
                        }
                        values[0] = IHdBleOrderConst.S_WRITE_BIND_STATUS_SUCCESS_VALUE;//绑定成功后需要将绑定结果以及绑定权限写入硬件
                        String permissionStr = "1";
                        if (bindInfo == null || bindInfo.getPermission() == null ||
                                bindInfo.getPermission().intValue() != IHDBind.Permission.ADMIN) {
                            values[1] = IHdBleOrderConst.S_WRITE_BIND_VISITOR_VALUE;
                            permissionStr = "0";
                        } else {
                            values[1] = IHdBleOrderConst.S_WRITE_BIND_ADMIN_VALUE;
                        }
                        // These run in order: disconnect log, permission write, success view,
                        // success log. The permission write's response later triggers the
                        // disconnect write in onMessage.
                        logBleDisconnected(permissionStr, message.arg1);
                        writePermission(values);
                        showSuccessView();
                        logBindSuccess(permissionStr, message.arg1);

                    } else {
                        // A network error is logged and retried once through retryBind. If it
                        // fails again, the device is told fail/visitor and the fail view shows the
                        // server bind error.
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            logBindFail(message.arg1);
                            if (retryCount < 1) {
                                retryBind();
                            } else {
                                HDCommonUtils.showError(HdBindDeviceActivity.this, message.arg1);
                                values[0] = IHdBleOrderConst.S_WRITE_BIND_STATUS_FAIL_VALUE;
                                //绑定失败后需要将绑定结果以及绑定权限写入硬件
                                values[1] = IHdBleOrderConst.S_WRITE_BIND_VISITOR_VALUE;
                                writePermission(values);
                                showError(IHDConst.S_BLE_ERROR_BIND_API_FAIL);
                            }

                        } else {
                            int rc = getRc(message);
                            // rc 100002 with an error message counts as bound. The message is
                            // shown, the permission comes from the cached bind info for deviceId,
                            // success is shown and hasBindError is set.
                            if (rc == 100002 && !TextUtils.isEmpty(BaseActivity.getErrorInfo(message))) {
                                HDCommonUtils.showTipInfo(HdBindDeviceActivity.this, BaseActivity.getErrorInfo(message));
                                values[0] = IHdBleOrderConst.S_WRITE_BIND_STATUS_SUCCESS_VALUE;
                                //不需要重试，绑定成功后需要将绑定结果以及绑定权限写入硬件
                                HDBindInfo hdBindInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
                                String permissionStr = "1";
                                if (hdBindInfo == null || hdBindInfo.getPermission() == null
                                        || hdBindInfo.getPermission().intValue() != IHDBind.Permission.ADMIN) {
                                    values[1] = IHdBleOrderConst.S_WRITE_BIND_VISITOR_VALUE;
                                    permissionStr = "0";
                                } else {
                                    values[1] = IHdBleOrderConst.S_WRITE_BIND_ADMIN_VALUE;
                                }
                                logBleDisconnected(permissionStr, message.arg1);
                                writePermission(values);
                                showSuccessView();
                                hasBindError = true;
                                logBindSuccess(permissionStr, message.arg1);
                            } else {
                                // Other server errors also get one retry. After that, the device
                                // gets fail/visitor and the fail view and the server's message are
                                // shown. logBindFail runs on both attempts.
                                if (retryCount < 1) {
                                    retryBind();
                                } else {
                                    //绑定失败后需要将绑定结果以及绑定权限写入硬件
                                    values[0] = IHdBleOrderConst.S_WRITE_BIND_STATUS_FAIL_VALUE;
                                    values[1] = IHdBleOrderConst.S_WRITE_BIND_VISITOR_VALUE;
                                    writePermission(values);
                                    showError(IHDConst.S_BLE_ERROR_BIND_API_FAIL);
                                    HDCommonUtils.showTipInfo(HdBindDeviceActivity.this, BaseActivity.getErrorInfo(message));
                                }
                                logBindFail(message.arg1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The stored id lets onMessage go on to the disconnect write once the device answers OK.
     */
    private void writePermission(byte[] values) {
        permissionRequestId = HdCommunicationMgr.getsInstance().writePermission(
                1, getPageNameWithId(), values);
    }

    /**
     * Repeats the callers' check. retryCount goes from 0 to 1 and the same deviceId is posted
     * again, which gives a new postBindRequestId.
     */
    private void retryBind() {
        if (retryCount < 1) {
            retryCount++;
            startBindBaby(deviceId);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the communication manager from calling back into this page after it
        // is destroyed.
        super.onDestroy();
        unregisterListeners();
    }

    @Override
    public void onBackPressed() {
        logBackEvent();
        exitPage();
    }

    private void exitPage() {
        // Source 6 only routes to the main page URL with the given intent flags and does not call
        // finish here; routing exceptions are printed and swallowed.
        if(fromSource == 6){
            try {
                QbbRouter.with(this).build("qbb6url://app/main").withFlags(71303168)
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Any other source broadcasts the destroy message and finishes.
            DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_destroy_activity", Message.obtain());
            finish();
        }
    }


    /**
     * errorLog is null when no device bytes came with the error, as with every showError call.
     */
    private void logBindError(int errorCode, byte[] errorData) {
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("errorCode", "0x" + Integer.toHexString(errorCode));
        pro.put("errorLog", formatBytes(errorData));
        AliAnalytics.logAiV3(getPageNameWithId(), "Bind_Error", null, pro);
    }

    /**
     * Returns null, not an empty string, for null or empty input.
     */
    private String formatBytes(byte[] data) {
        String str = null;
        if (data != null && data.length > 0) {
            str = HexUtil.formatHexString(data);
        }
        return str;
    }

    private void logBleFail(int errorCode) {
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("errorCode", "0x" + Integer.toHexString(errorCode));
        logEvent("Ble_Fail", pro);

    }

    /**
     * For example, READING logs isReading "1" and bindSuccess "0", while FAIL logs both as "0".
     */
    private void logBackEvent() {
        HashMap<String, String> pro = new HashMap<>();
        pro.put("aiVersionCode", String.valueOf(HdBleMgr.getsInstance().getHdVersionCode()));
        boolean isReading = false;
        boolean success = false;
        if (bindState == StateValue.READING) {
            isReading = true;
        }
        if (bindState == StateValue.SUCCESS) {
            success = true;
        }
        pro.put("isReading", isReading ? "1" : "0");
        pro.put("bindSuccess", success ? "1" : "0");
        logEvent("Back", pro);
    }

    private void logBindSuccess(String permissionStr, int rc) {
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("permission", permissionStr);
        pro.put("device_id", deviceId);
        pro.put("rc", String.valueOf(rc));
        pro.put("reTryCount", String.valueOf(retryCount));
        logEvent("Bind_Baby_Success", pro);
    }

    /**
     * Logs only when HdBleMgr reports a state other than 1.
     */
    private void logBleDisconnected(String permissionStr, int rc) {
        int state = HdBleMgr.getsInstance().getState();
        if (state != 1) {
            HashMap<String, String> pro = getBleExtInfo();
            pro.put("permission", permissionStr);
            pro.put("device_id", deviceId);
            pro.put("rc", String.valueOf(rc));
            pro.put("reTryCount", String.valueOf(retryCount));
            logEvent("Ble_Disconnected", pro);
        }

    }

    /**
     * Permission is always "0" and the error code always "0x96", whatever rc the server returned.
     */
    private void logBindFail(int rc) {
        HashMap<String, String> pro = getBleExtInfo();
        pro.put("permission", "0");
        pro.put("device_id", deviceId);
        pro.put("rc", String.valueOf(rc));
        pro.put("reTryCount", String.valueOf(retryCount));
        pro.put("errorCode", "0x96");
        logEvent("Bind_Baby_Fail", pro);
    }

    private void logEvent(String event, HashMap<String, String> pro) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, pro);
    }

    /**
     * Only logs. The rewrite-limit and reread-failure errors produce a Ble_Fail event with the
     * write or read failure code; other errors and OK responses log nothing here.
     */
    private void handleResponseError(HDResponse hdResponse) {
        if (hdResponse != null && hdResponse.rc != IHDConst.RC_OK) {
            switch (hdResponse.errorCode) {
                case IHDConst.S_BLE_ERROR_MAX_REWRITE_ORDER:
                    logBleFail(IHdBleOrderConst.S_BLE_WRITE_FAIL);
                    break;
                case IHDConst.S_BLE_ERROR_BLE_REREAD_FAILED:
                    logBleFail(IHdBleOrderConst.S_BLE_READ_FAIL);
                    break;
            }
        }
    }


    /**
     * Callers put extra keys into the returned map before logging it.
     */
    private HashMap<String, String> getBleExtInfo() {
        return HdBleMgr.getsInstance().getBleExtInfo();
    }

    /**
     * Folds the rewrite-limit and reread-failure codes into one Bluetooth failure code. Any other
     * code passes through unchanged, so a Wi-Fi password error reaches showFailView as is.
     */
    private int toAppErrorCode(int errorCode) {
        switch (errorCode) {
            case IHDConst.S_BLE_ERROR_MAX_REWRITE_ORDER:
            case IHDConst.S_BLE_ERROR_BLE_REREAD_FAILED:
                errorCode = IHDConst.S_BLE_ERROR_BLE_FAIL;
                break;
            default:
                break;
        }
        return errorCode;
    }


    /**
     * The three bind states stored in bindState; READING is both the initial state and the state
     * after a retry.
     */
    private static class StateValue {
        private static final int READING = 1;
        private static final int SUCCESS = 2;
        private static final int FAIL = 3;


    }
}
