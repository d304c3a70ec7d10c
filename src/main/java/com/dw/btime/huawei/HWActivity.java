/*
 * Reads the optional "payload" string extra from the launching intent (null when there are no
 * extras or no such key), passes it to PushMessageHelper tagged "Huawei", then finishes at once.
 */
package com.dw.btime.huawei;

import android.content.Intent;
import android.os.Bundle;

import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.PushMessageHelper;

public class HWActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String msg = null;
        if(bundle != null){
            msg = bundle.getString("payload", null);
        }
        PushMessageHelper.processPushMessageData(this, msg, "Huawei");
        finish();
    }

}
