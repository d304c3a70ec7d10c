/*
 * Receives shared content through single or multiple send intents and hands it on to record
 * creation. A user who is not logged in is sent to the Launcher, and the activity closes. With
 * exactly one baby allowed to add records, the share goes straight to AddBabyRecorder with that
 * baby's id; otherwise SelectBabyDialog picks the baby. Either way the activity waits for a result
 * and finishes when that screen returns. For any other intent action onCreate does nothing
 * further.
 */
package com.dw.btime.addrecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dw.baby.dto.BabyData;
import com.dw.btime.Launcher;
import com.dw.btime.SelectBabyDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class AddNew extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if(action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
            if (!BTEngine.singleton().isLogin()) {
                Intent launchIntent = new Intent(AddNew.this, Launcher.class);
                startActivity(launchIntent);
                finish();
                return;
            }

            ArrayList<Uri> imagePaths = new ArrayList<Uri>();

            if (action.equals(Intent.ACTION_SEND)) {
                // A single share is wrapped into a one-element list, so both send actions pass the
                // same list extra onward.
                Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                imagePaths.add(uri);
            } else {
                // For multiple items the list is replaced by the intent's own list, which is null
                // when the extra is absent.
                imagePaths = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getAllowAddActBabies();
            if (babyList != null && babyList.size() == 1) {
                BabyData baby = babyList.get(0);
                // The id stays 0 when the baby or its id is missing.
                long bid = 0;
                if (baby != null && baby.getBID() != null) {
                    bid = baby.getBID();
                }
                Intent addIntent = new Intent(this, AddBabyRecorder.class);
                addIntent.putExtra("bid", bid);
                addIntent.putExtra("is_intent_share", true);
                addIntent.putExtra("type", type);
                addIntent.putExtra("file_name", imagePaths);
                // Request code 21 is matched in onActivityResult to close this activity.
                startActivityForResult(addIntent, 21);
            } else {
                Intent selectIntent = new Intent(this, SelectBabyDialog.class);
                selectIntent.putExtra("is_intent_share", true);
                selectIntent.putExtra("type", type);
                selectIntent.putExtra("file_name", imagePaths);
                startActivityForResult(selectIntent, DWCommonUtils.REQUEST_CODE_SELECT_BABY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so the activity finishes on both success and cancel and
        // leaves no screen behind.
        if (requestCode == 21 || requestCode == DWCommonUtils.REQUEST_CODE_SELECT_BABY) {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "Page_AddNew";
    }
}
