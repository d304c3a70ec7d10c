/*
 * Shows the baby list in a select_baby_list layout and turns a tap into a result. Subclasses set
 * mFromShare before calling onCreate; when it is false and there are no babies, the activity shows
 * a tip and finishes before setting up any views. onCreate wires the list's item clicks to
 * onListItemClick, which either toggles a baby in the multi-select bid list or passes one bid to
 * onBidSelected, whose default returns it with RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.item.BabyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择宝宝的界面
 */
public class SelectBabyBaseActivity extends BabyListBaseActivity {

    /**
     * Must be set before onCreate runs; it skips the empty-list exit and enables the empty view's
     * back button.
     */
    protected boolean mFromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_baby_list);
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        if(!mFromShare) {
            // With no babies the activity finishes here, so the list views below are never set up.
            if (babyList == null || babyList.size() <= 0) {
                CommonUI.showTipInfo(this, R.string.please_add_baby);
                finish();
                return;
            }
        }
        mShowRecord = false;
        if(mFromShare) {
            mEmpty = findViewById(R.id.empty);
            mBackTv = mEmpty.findViewById(R.id.btn_back);
            mBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In share mode the empty view's back button returns a plain cancel.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
        findViewById(R.id.progress).setVisibility(View.GONE);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_baby);
        mTextEmpty = findViewById(R.id.text_empty);
        mListView = (RecyclerListView) findViewById(R.id.list);
        mListView.setItemAnimator(null);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemClickListener((holder, position) -> onItemClick(holder, position));
        // The list is built through the overridable updateBabyList, so subclasses can filter it.
        updateBabyList(babyList, false, mFromShare);
    }

    private void onItemClick( BaseRecyclerHolder holder, int position){
        onListItemClick(position);
    }

    /**
     * 列表item点击
     * @param position 被点击的item位置
     */
    protected void onListItemClick(int position) {
        // A position past the end of mItems is ignored.
        if (mItems != null && position < mItems.size()) {
            if (isMultiSelectMode) {
                try {
                    BabyItem babyItem = (BabyItem) mItems.get(position);
                    long bid = babyItem.babyId;
                    // Toggling the flag and the bid list together keeps them in step; the list is
                    // created on first use.
                    babyItem.isBabySelected = !babyItem.isBabySelected;
                    if (mMultiSelectBidList == null) {
                        mMultiSelectBidList = new ArrayList<>();
                    }
                    if (babyItem.isBabySelected) {
                        mMultiSelectBidList.add(bid);
                    } else {
                        // Long.valueOf makes this remove the matching bid object, not the element
                        // at an index equal to bid.
                        mMultiSelectBidList.remove(Long.valueOf(bid));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            } else {
                long bid = 0;
                try {
                    // If the item is not a BabyItem, bid stays 0 and is still passed on.
                    bid = ((BabyItem) mItems.get(position)).babyId;
                } catch (Exception e) {
                }
                onBidSelected(bid);
            }
        }
    }


    /**
     * 用户确定了某个宝宝
     * @param bid 被选择的宝宝的BID
     */
    protected void onBidSelected(long bid) {
        // The caller reads the chosen baby from the bid extra.
        Intent intent = new Intent();
        intent.putExtra("bid", bid);
        setResult(RESULT_OK, intent);
        finish();
    }

}
