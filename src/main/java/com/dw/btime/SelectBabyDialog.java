/*
 * Handles files shared from outside: it shows only babies that allow adding activities and, on a
 * tap, opens AddBabyRecorder with the shared files and the chosen bid. The share extras are read
 * and mFromShare is set before the base onCreate, so the empty-list exit is skipped. When
 * AddBabyRecorder returns, this screen closes whatever the result.
 */
package com.dw.btime;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dw.baby.dto.BabyData;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择宝宝的界面
 */
public class SelectBabyDialog extends SelectBabyBaseActivity {
    private ArrayList<Uri> shareFiles = null;
    private String shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent shareIntent = getIntent();
        shareType = shareIntent.getStringExtra("type");
        // Stays null if the intent has no file list; it is forwarded as is.
        shareFiles = shareIntent.getParcelableArrayListExtra("file_name");
        mFromShare = true;

        super.onCreate(savedInstanceState);

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.select_baby);
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void updateBabyList(List<BabyData> babyList, boolean isThumb, boolean isFromShare) {
        // The passed list is ignored and replaced by BabyMgr's babies that allow adding
        // activities.
        List<BabyData> showbabyList = BTEngine.singleton().getBabyMgr().getAllowAddActBabies();
        super.updateBabyList(showbabyList, isThumb, isFromShare);
    }

    @Override
    protected void onListItemClick(int position) {
        if (mItems != null && position < mItems.size()) {
            long bid = 0;
            try {
                // A failed cast leaves bid as 0, which is still sent on.
                bid = ((BabyItem) mItems.get(position)).babyId;
            } catch (Exception e) {
            }
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", bid);
            intent.putExtra("is_intent_share", true);
            intent.putExtra("type", shareType);
            intent.putExtra("file_name", shareFiles);
            startActivityForResult(intent, CommonUI.REQUEST_NEW_ACTI);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen finishes after the recorder returns, whether it succeeded or was canceled.
        if (requestCode == CommonUI.REQUEST_NEW_ACTI) {
            finish();
        }
    }

}
