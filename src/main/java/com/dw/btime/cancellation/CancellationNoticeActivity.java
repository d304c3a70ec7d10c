/*
 * First cancellation step. It requests the notice list, which arrives on
 * "/user/account/cancellation/notice", and shows one row per notice followed by a bottom "next"
 * row. Clicking that row opens CancellationAccountActivity. A failed request shows an empty view
 * that can reload. Leaving through back or the title bar resets the verify timer.
 */
package com.dw.btime.cancellation;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.cancellation.adapter.CancellationNoticeAdapter;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.cancellation.NotificationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.NotificationItemInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class CancellationNoticeActivity extends BTListBaseActivity {
    private RecyclerListView recyclerList;
    private CancellationNoticeAdapter adapter;
    private View progressView;
    /**
     * Zero means nothing to cancel in releaseCache.
     */
    private int requestId = 0;
    private View emptyView;
    private List<BaseItem> items;

    public static void open(Context context) {
        Intent intent = new Intent(context, CancellationNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_cancellation_notice);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                goBack();
            }
        });
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        recyclerList = findViewById(R.id.recycler_list);
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CancellationNoticeAdapter(recyclerList, this);
        adapter.setMovementListener(movementListener);
        adapter.setNextListener(nextClickListener);
        recyclerList.setAdapter(adapter);
    }

    @Override
    public void initDataV1() {
        showEmptyView(false, false);
        DWViewUtils.displayLoading(progressView, true);
        // The receiver registered in onRegisterMessageReceiver hides the loading view and renders
        // the reply.
        requestId = BTEngine.singleton().getUserMgr().requestCancellationNoticeList();
    }

    private void goBack() {
        finish();
        //reset time
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    private void showEmptyView(boolean show, boolean canReload) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, canReload, null);
    }

    /**
     * Each notice row takes its view type from its own NotificationItemInfo, and the next row is
     * always appended last. A null or empty list renders nothing and shows no empty view either.
     */
    private void showNotificationItems(List<NotificationItemInfo> notificationItemInfos) {
        if (notificationItemInfos != null && notificationItemInfos.size() > 0) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            CancellationNoticeItem item;
            for (NotificationItemInfo info : notificationItemInfos) {
                item = new CancellationNoticeItem(info);
                items.add(item);
            }
            CancellationNoticeItem nextItem = new CancellationNoticeItem(CancellationNoticeItem.TYPE_NEXT_BOTTOM);
            items.add(nextItem);
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Link clicks in notice text are routed to onQbb6Click with the link's typeName.
     */
    private BTMovementMethod.OnBTMovementListener movementListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String content, BTMovementMethod.LinkType type, String typeName, long value, String typeStr) {
            onQbb6Click(typeName);
        }
    };


    @Override
    public int generateIdLayout() {
        return R.layout.cancellation_notice_list;
    }

    @Override
    public void onRegisterMessageReceiver() {
        String key = "/user/account/cancellation/notice";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.displayLoading(progressView, false);
                // A successful reply with a null body or null info leaves the list empty, with
                // loading already hidden.
                if (isMessageOK(msg)) {
                    NotificationInfoRes res = (NotificationInfoRes) msg.obj;
                    if (res != null) {
                        NotificationInfo info = res.getNotificationInfo();
                        if (info != null) {
                            List<NotificationItemInfo> infos = info.getNotificationItemInfos();
                            showNotificationItems(infos);
                        }
                    }
                } else {
                    showEmptyView(true, true);
                }

            }
        });
    }

    @Override
    public void releaseCache() {
        if (requestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are detached so the adapter and the shared BTMovementMethod instance no longer
        // call into a destroyed activity.
        super.onDestroy();
        if (adapter != null) {
            adapter.setNextListener(null);
        }
        BTMovementMethod.getInstance().removeOnBTMovementListener(movementListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //reset time
        CancellationVerifyActivity.resetTimeIfNeed();
    }

    /**
     * This screen is not finished, so backing out of CancellationAccountActivity returns here.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //to next page
            CancellationAccountActivity.open(CancellationNoticeActivity.this);
        }
    };
}
