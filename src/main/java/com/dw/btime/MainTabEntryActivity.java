/*
 * Opens the activity list for the baby id passed as "bid", then finishes. If the baby is already
 * known locally, the list opens at once. Otherwise a refresh is requested and a wait dialog is
 * shown. When the "/baby/info/get" message returns, the activity either opens the list or shows a
 * not-found tip. An id that is missing or not positive just finishes the activity.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.core.utils.BTMessageLooper;

public class MainTabEntryActivity extends BaseActivity {
    @Override
    public boolean needPageBackLog() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(true);
        Intent intent = getIntent();
        // A missing extra reads as 0, which fails the bid > 0 test below.
        long bid = intent.getLongExtra("bid", 0);
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        if (bid > 0) {
            if (babyData == null) {
                // The refresh result arrives through the message registered in
                // onRegisterMessageReceiver, and the wait dialog stays up until then.
                BTEngine.singleton().getBabyMgr().refreshBabyData(bid);
                showBTWaittingDialog(false);
            } else {
                openActiList(bid);
                finish();
            }
        }else{
            finish();
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    BabyDataRes res = (BabyDataRes) message.obj;
                    // The list opens with the id from the response rather than the one from the
                    // intent, and every outcome below ends in finish.
                    if (res != null && res.getBabyData() != null && res.getBabyData().getBID() != null) {
                        openActiList(res.getBabyData().getBID());
                    } else {
                        CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                    }
                } else {
                    CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                }
                finish();
            }
        });
    }

    private void openActiList(long bid){
        // Builds the list intent through ActiListContainerActivity, then adds the baby id and the
        // "frommsg" flag.
        Intent intentBaby = ActiListContainerActivity.buildActiIntent(MainTabEntryActivity.this, 1);
        intentBaby.putExtra("bid", bid);
        intentBaby.putExtra("frommsg", true);
        startActivity(intentBaby);
    }
}
