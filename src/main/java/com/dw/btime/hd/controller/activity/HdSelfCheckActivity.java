/*
 * Asks a hardware device, identified by hdUid, for a self-check report over the message channel,
 * and shows the report as key/value rows. initDataV1 and the retry button send the request and
 * keep its id in requestId. Three message receivers handle the outcome: the reply, a timeout and
 * an offline notice. The reply and timeout receivers accept a message only when its id and sender
 * uid match. A reply's content is parsed as a JSON list after a one-second delay. The screen
 * switches between four states: loading, app-side empty (optionally with retry), device-side empty
 * outline, and the result list. onDestroy removes the delayed runnable so it cannot run after the
 * page is gone.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTCircleProgress;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISSelfCheckRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdSelfCheckAdapter;
import com.dw.btime.hd.item.HdSelfCheckItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HdSelfCheckActivity extends HdBaseActivity {
    private long hdUid;
    private int deviceType;

    private View emptyOutlineView;
    private BTCircleProgress progressBar;
    private TextView tipTextView;
    private TextView tryAgainTextView;
    private TextView checkInfoTextView;
    private RecyclerListView resultContainer;
    private HdSelfCheckAdapter selfCheckAdapter;

    /**
     * 0 means no request is outstanding. The field is reset to 0 when a matching reply or timeout
     * arrives, so later duplicates of that id are ignored.
     */
    private int requestId;

    private HdMgr hdMgr;

    /**
     * Kept in a field so onDestroy can remove it from the shared handler if the one-second delay
     * has not passed yet.
     */
    private Runnable showResultRunnable;

    public static void startActivity(Context context, long hdUid, int deviceType) {
        Intent intent = new Intent(context, HdSelfCheckActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_self_check;
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // Defaults to 0 when the extra is missing. In that case initDataV1 sends no request.
        hdUid = getIntent().getLongExtra("hdUid", 0L);
        deviceType = getIntent().getIntExtra("deviceType", 1);
        hdMgr = HdMgr.getInstance();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_hd_device_self_test_title);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        mEmpty = findViewById(R.id.empty);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setSpinSpeed(180);
        tipTextView = findViewById(R.id.tip_tv);

        resultContainer = findViewById(R.id.result_container);
        resultContainer.setLayoutManager(new LinearLayoutManager(this));
        resultContainer.setHasFixedSize(true);
        selfCheckAdapter = new HdSelfCheckAdapter(resultContainer);
        // The adapter and showResult share this list. showResult clears and refills it instead of
        // creating a new one.
        mItems = new ArrayList<>();
        selfCheckAdapter.setItems(mItems);
        resultContainer.setAdapter(selfCheckAdapter);

        emptyOutlineView = findViewById(R.id.empty_outline);
        tryAgainTextView = findViewById(R.id.try_again_tv);

        checkInfoTextView = findViewById(R.id.hd_tv_check_info);

        tryAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state first, then sends the request 100 ms later. The new id
                // replaces requestId, so replies to an older request no longer match.
                showLoading();
                tryAgainTextView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestId = hdMgr.sendGetAisSelfCheckInfo(hdUid);

                    }
                }, 100);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        if (hdUid > 0) {
            requestId = hdMgr.sendGetAisSelfCheckInfo(hdUid);
        }
    }


    public void showLoading() {
        DWViewUtils.setViewGone(emptyOutlineView);
        setEmptyVisible(false, false, null);
        DWViewUtils.setViewGone(resultContainer);
        DWViewUtils.setViewVisible(progressBar);
        DWViewUtils.setViewVisible(tipTextView);
    }

    /**
     * showRetry is passed to the base empty view. Timeouts pass true, while empty or unparseable
     * content passes false.
     */
    public void showAppEmpty(boolean showRetry) {
        DWViewUtils.setViewGone(emptyOutlineView);
        DWViewUtils.setViewGone(resultContainer);
        DWViewUtils.setViewGone(progressBar);
        DWViewUtils.setViewGone(tipTextView);
        setEmptyVisible(true, showRetry, null);
    }


    /**
     * The device-side empty state. It hides the base empty view and shows only the outline view.
     */
    public void showAiEmpty() {
        setEmptyVisible(false, false, null);
        DWViewUtils.setViewGone(resultContainer);
        DWViewUtils.setViewGone(progressBar);
        DWViewUtils.setViewGone(tipTextView);
        DWViewUtils.setViewVisible(emptyOutlineView);
    }

    /**
     * The content is parsed as a JSON array of AISSelfCheckRespData. A parse exception is caught
     * and leaves the list null, which shows the app-side empty state with no retry. Null entries
     * are skipped, so an array of 3 entries with one null produces 2 rows.
     */
    public void showResult(String content) {

        List<AISSelfCheckRespData> selfCheckRespDataList = null;
        try {
            Type listType = new TypeToken<ArrayList<AISSelfCheckRespData>>() {
            }.getType();
            selfCheckRespDataList = GsonUtil.createGson().fromJson(content, listType);
        } catch (Exception e) {
        }

        if (selfCheckRespDataList == null || selfCheckRespDataList.size() == 0) {
            showAppEmpty(false);
        } else {
            if (mItems == null) {
                mItems = new ArrayList<>();
            } else {
                mItems.clear();
            }
            for (int i = 0; i < selfCheckRespDataList.size(); i++) {
                AISSelfCheckRespData selfCheckRespData = selfCheckRespDataList.get(i);
                if (selfCheckRespData != null) {

                    HdSelfCheckItem selfCheckItem = new HdSelfCheckItem(0);
                    selfCheckItem.setKey(selfCheckRespData.getKey());
                    selfCheckItem.setValue(selfCheckRespData.getValue());
                    mItems.add(selfCheckItem);
                }
            }

            selfCheckAdapter.setItems(mItems);
            selfCheckAdapter.notifyDataSetChanged();
            setEmptyVisible(false, false, null);
            DWViewUtils.setViewGone(progressBar);
            DWViewUtils.setViewGone(tipTextView);
            DWViewUtils.setViewGone(emptyOutlineView);
            DWViewUtils.setViewVisible(resultContainer);

        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The reply receiver and the timeout and offline receivers are registered together here.
        onGetAisSelfCheckInfo();
        registerTimeoutReceiver();
    }

    private void registerTimeoutReceiver() {
        registerMessageReceiver("im_ais_time_out_msg",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {

                        // The message's what field carries the request id, obj carries the AIS
                        // message and arg2 carries a network status value.
                        AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                        int rid = msg.what;
                        String content = aisBaseMsg.getContent();
                        int msgType = -1;
                        if (aisBaseMsg.getMsgType() != null) {
                            msgType = aisBaseMsg.getMsgType();
                        }
                        int netWorkStatus = msg.arg2;
                        // Stays -1 when the sender is missing, so it cannot match a positive
                        // hdUid.
                        long hdUid = -1;
                        if (aisBaseMsg.getSendUid() != null) {
                            hdUid = aisBaseMsg.getSendUid();
                        }
                        if (rid != 0 && HdSelfCheckActivity.this.hdUid == hdUid) {
                            // Ignores timeouts that arrive after the reply has already cleared the
                            // request.
                            if (HdSelfCheckActivity.this.requestId == 0) {
                                return;
                            }

                            if (rid == HdSelfCheckActivity.this.requestId) {
                                // If the phone has a network and arg2 is not 1, the device-side
                                // outline is shown. Otherwise the app-side empty state with retry
                                // is shown.
                                if (DWNetWorkUtils.networkIsAvailable(HdSelfCheckActivity.this)
                                        && netWorkStatus != 1) {
                                    showAiEmpty();
                                } else {
                                    showAppEmpty(true);
                                }
                                requestId = 0;
                            }
                        }

                    }
                });

        registerMessageReceiver("im_ais_off_line_msg",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Shows the device-side empty state for any offline notice, without
                        // checking the request id or the sender.
                        showAiEmpty();
                    }
                });
    }

    public void onGetAisSelfCheckInfo() {
        registerMessageReceiver("im_ais_msg",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                        int rid = msg.what;
                        String content = aisBaseMsg.getContent();
                        int msgType = -1;
                        if (aisBaseMsg.getMsgType() != null) {
                            msgType = aisBaseMsg.getMsgType();
                        }
                        long hdUid = -1;
                        if (aisBaseMsg.getSendUid() != null) {
                            hdUid = aisBaseMsg.getSendUid();
                        }

                        if (rid != 0 && HdSelfCheckActivity.this.hdUid == hdUid) {
                            if (rid == HdSelfCheckActivity.this.requestId) {
                                // Cleared before the content is handled so that a repeated reply
                                // with the same id is ignored.
                                HdSelfCheckActivity.this.requestId = 0;

                                if (TextUtils.isEmpty(content)) {
                                    showAppEmpty(false);
                                    return;
                                }
                                showResultRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        showResult(content.trim());
                                    }
                                };
                                // The rows appear one second after the reply arrives. Until then
                                // the loading views stay visible.
                                LifeApplication.mHandler.postDelayed(showResultRunnable, 1000);

                            }
                        }
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Removes the pending result runnable so showResult cannot touch views after the activity
        // is destroyed.
        if (showResultRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(showResultRunnable);
        }
        super.onDestroy();
    }

}
