/*
 * Handles alarm broadcasts. A check-in type shows a notice. Otherwise the alarm's extras are read,
 * and only type 6 acts: it shows a mall notification and then removes the alarm by its request
 * code. Other types end with no action.
 */
package com.dw.btime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        // The intent's MIME type, not its action, selects the check-in branch.
        if("type_baodou_check_in".equals(intent.getType())){
            BTEngine.singleton().getNotifyMgr().showBaodouCheckInNotice(context.getApplicationContext());
        }else {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            long bid = intent.getLongExtra("alarm_baby_id", -1);
            int alarm_request_code = intent.getIntExtra("alarm_requestcode", -1);
            // Missing extras read as -1, and a bid of -1 is never treated as an existing baby.
            int alarm_type = intent.getIntExtra("alarm_type", -1);
            // 类型6的闹钟不依赖宝宝是否存在
            if (!isBabyExist(bid) && alarm_type != 6) {
                return;
            }
            // Any other type reaches here only when its baby exists, but it is still ignored.
            if (alarm_type == 6) {
                BTEngine.singleton().getNotifyMgr().showMallNotice(context, alarm_request_code, title, true, true, true, url);
                // The alarm is removed using the same request code that identified the notice.
                BTEngine.singleton().getAlarmMgr().removeAlarmAfterNotice(alarm_request_code);
            }
        }
    }

    /**
     * Scans the cached baby list linearly. Ids of zero or below, a null list and null entries all
     * lead to false.
     */
    private boolean isBabyExist(long bid) {
        if (bid <= 0)
            return false;
        boolean exist = false;
        List<BabyData> babys = BabyDataMgr.getInstance().getBabyList();
        if (babys != null) {
            for (int i = 0; i < babys.size(); i++) {
                BabyData babyData = babys.get(i);
                if (babyData != null && babyData.getBID().longValue() == bid) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

}
