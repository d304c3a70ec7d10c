/*
 * Shows a menu of four record kinds: nursing, supplementary food, diaper and sleep. Each row opens
 * its own record screen and passes along the baby id. initIntent reads that id from the "bid"
 * extra, and the click handlers set up in initViewsV1 forward it under "extra_bid". When any of
 * those screens returns RESULT_OK, this menu closes itself.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.parent.R;

public class ParentRecordAddActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private long babyId;
    /**
     * All four record screens share this one request code, so onActivityResult cannot tell which
     * one returned. It only needs to know that some record was saved.
     */
    private static int requestCode = 101;

    private LinearLayout nurseLayout;
    private LinearLayout supplementaryFoodLayout;
    private LinearLayout diaperLayout;
    private LinearLayout sleepLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_add;
    }

    @Override
    public void initIntent(Intent intent) {
        // Reads getIntent() rather than the intent parameter. A missing "bid" extra leaves babyId
        // at 0, and that 0 is forwarded unchanged to the record screens.
        if (getIntent() != null) {
            babyId = getIntent().getLongExtra("bid", 0);
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        nurseLayout = (LinearLayout) findViewById(R.id.ll_record_nurse);
        diaperLayout = (LinearLayout)findViewById(R.id.ll_record_diaper);
        sleepLayout = (LinearLayout)findViewById(R.id.ll_record_sleep);
        supplementaryFoodLayout = (LinearLayout) findViewById(R.id.ll_record_supplementary_food);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_add);
        nurseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentRecordAddActivity.this, ParentRecordNurseActivity.class);
                // The outgoing key "extra_bid" differs from the "bid" key this screen reads in
                // initIntent.
                intent.putExtra("extra_bid", babyId);
                startActivityForResult(intent, requestCode);
            }
        });

        supplementaryFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentRecordAddActivity.this, ParentRecordFoodActivity.class);
                intent.putExtra("extra_bid", babyId);
                startActivityForResult(intent, requestCode);
            }
        });

        diaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentRecordAddActivity.this, ParentRecordDiaperActivity.class);
                intent.putExtra("extra_bid", babyId);
                startActivityForResult(intent, requestCode);
            }
        });

        sleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentRecordAddActivity.this, ParentRecordSleepActivity.class);
                intent.putExtra("extra_bid", babyId);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        super.onActivityResult(requestType, resultCode, data);
        // A cancelled or failed record screen leaves this menu open, so the user can pick another
        // kind.
        if (resultCode != RESULT_OK) return;
        if (requestType == requestCode){
            finish();
        }
    }
}
