/*
 * Lists the babies that getShareRightBabys returns for the full baby list, and hands the tapped
 * baby back to the caller. onCreate builds the list once. A tap puts the baby id into a RESULT_OK
 * intent under bid and finishes. Key code 4 and the title bar's left item just finish, with no
 * result set here.
 */
package com.dw.btime.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.BabyListBaseActivity;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class ShareChooseBabyList extends BabyListBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dw.btime.R.layout.recyclerview);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(com.dw.btime.R.string.select_baby);
        titleBar.setOnLeftItemClickListener(this::handleLeftClick);
        titleBar.setOnDoubleClickTitleListener(this::handleTitleDoubleClick);

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);

        mEmpty = findViewById(R.id.empty);
        mListView = (RecyclerListView) findViewById(R.id.list);
        mListView.setItemAnimator(null);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setItemClickListener(this::onBabySelected);

        // The list is filled once from the manager's data in onCreate and is not refreshed
        // anywhere else in this class.
        updateBabyList(BTEngine.singleton().getBabyMgr().getShareRightBabys(BabyDataMgr.getInstance().getBabyList()),
                false, false);
    }

    private void handleLeftClick(View v) {
        exitPage();
    }

    private void handleTitleDoubleClick(View v) {
        IdeaViewUtils.moveRecyclerListViewToTop(mListView);
    }

    /**
     * Ignores positions past the end of mItems. An item that is not a BabyItem throws on the cast
     * and leaves babyId at 0, and that 0 is still returned with RESULT_OK.
     */
    private void onBabySelected(BaseRecyclerHolder holder, int position) {
        if (mItems == null || position >= mItems.size()) {
            return;
        }

        long babyId = 0;
        try {
            babyId = ((BabyItem) mItems.get(position)).babyId;
        } catch (Exception e) {
            // not a baby item: babyId stays 0
        }

        Intent intent = new Intent();
        intent.putExtra("bid", babyId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Every key-up returns false, including key code 4 after it exits the page, so the event is
     * never reported as consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg){
        if (keyCode == 4) {
            exitPage();
        }
        return false;
    }

    private void exitPage() {
        finish();
    }

    @Override
    public String getPageName() {
        return "Choose_Baby";
    }

}
