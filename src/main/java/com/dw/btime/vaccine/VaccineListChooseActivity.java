/*
 * Lists the vaccines a baby can add, taken from the vaccine manager's option list for the bid,
 * followed by one entry for a custom vaccine. It is opened by openVaccineChooseActivity, which
 * passes the bid as "mCurBid". initIntent has to run before initDataV1, because the bid selects
 * the options. Tapping an option hands it to the manager and opens the detail screen in add mode;
 * the custom entry sets a custom-add flag instead. When the detail screen returns RESULT_OK, this
 * screen returns RESULT_OK to its caller and closes.
 */
package com.dw.btime.vaccine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.vaccine.adapter.VaccineAddListAdapter;
import com.dw.btime.vaccine.item.VaccineItem;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VaccineListChooseActivity extends BaseActivity implements OnItemClickListener {
    private List<VaccineDetail> optionList;
    private VaccineAddListAdapter adapter;
    private RecyclerListView recyclerView;
    private List<BaseItem> items;
    /**
     * Stays 0 when the intent has no "mCurBid" extra.
     */
    private long bid = 0;

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            bid = intent.getLongExtra("mCurBid", 0);
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemClickListener(this);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_vaccine_add_prompt);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View itemView) {
                finish();
            }
        });

    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        optionList = BTEngine.singleton().getVaccineMgr().getVaccineOptionListByBid(bid);
        // With no options there is nothing to choose, so the screen closes at once.
        if (ArrayUtils.isEmpty(optionList)) {
            finish();
            return;
        }
        populateItems();

    }

    private void populateItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < optionList.size(); i++) {
            VaccineDetail item = optionList.get(i);
            if (item == null) continue;
            VaccineItem vaccineItem = new VaccineItem(1001, item, bid);
            // Only the first option added gets the top decoration; every option gets a divider,
            // because the custom entry always follows them.
            vaccineItem.needTop = items.isEmpty();
            vaccineItem.needLine = true;
            items.add(vaccineItem);
        }
        // The custom entry uses type 1002, and onItemClick tells it apart from the options by that
        // type.
        VaccineItem vaccineItem = new VaccineItem(1002,
                bid, getString(R.string.str_vaccine_custom_title));
        vaccineItem.needLine = false;
        vaccineItem.showBottom = true;
        items.add(vaccineItem);

        if (adapter == null) {
            adapter = new VaccineAddListAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_vaccine_list_choose;
    }

    @Override
    public String getPageName() {
        return "Qbb_Vaccine_Add_List";
    }

    public static void openVaccineChooseActivity(Context context, long bid) {
        Intent intent = new Intent(context, VaccineListChooseActivity.class);
        intent.putExtra("mCurBid", bid);
        // The screen starts only from an Activity context, for a result under
        // REQUEST_CODE_VACCINE_CELL; with any other context nothing happens.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, CommonUI.REQUEST_CODE_VACCINE_CELL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed detail screens leave this list open, so another vaccine can be
        // picked.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == CommonUI.REQUEST_CODE_VACCINE_CELL) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }

        BaseItem baseItem = items.get(position);
        if (baseItem instanceof VaccineItem) {
            VaccineItem vaccineItem = (VaccineItem) baseItem;
            Intent intent = new Intent(this, VaccineCellActivity.class);
            intent.putExtra("bid", bid);
            intent.putExtra("vaccine_is_add", true);
            // A custom add only sets the flag and hands no item to the manager; an option is
            // stored in the manager for the detail screen.
            if (baseItem.itemType == 1002) {
                intent.putExtra("vaccine_is_custom_add", true);
            } else {
                BTEngine.singleton().getVaccineMgr().setVaccineItemInDetail(vaccineItem);
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_VACCINE_CELL);
            logVaccineEvent("Click", vaccineItem.logTrackInfoV2, null);
        }
    }
    private void logVaccineEvent(String action, String trackInfo, HashMap<String, String> extras) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), action, trackInfo, extras);
    }
}
