/*
 * Lists the account's babies so the user can pick one while a hardware device is being set up. The
 * launching intent supplies a BLE address, Wi-Fi SSID and password, a "from" type and an optional
 * preselected baby id. updateBabyList turns HDUtils.getBabyList into sorted rows with one tip row
 * on top. A tap on a baby row forwards the same connection details plus that baby to
 * HdBindDeviceActivity, but only when fromType is 0 or 6 and the network is up. Three broadcast
 * messages close the screen. fromType must be read in initIntent before the view, title and list
 * code use it.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdRelateBabyAdapter;
import com.dw.btime.hd.connect.ble.HdBleMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdRelateBabyActivity extends BTListBaseActivity implements OnItemClickListener {
    /**
     * Row types: 1 and 2 are the two kinds of header tip and 3 is a baby row; updateBabyList
     * passes the literal 3 for baby rows, so it must stay equal to S_TYPE_BABY.
     */
    public static final int S_TYPE_RELATE_BABY_TIP = 1;
    public static final int S_TYPE_BIND_TIP = 2;
    public static final int S_TYPE_BABY = 3;
    /**
     * Read from the "from" extra, with a default of 0; the values 0 and 6 select bind mode, where
     * a baby tap moves on to binding, while any other value only shows the list.
     */
    private int fromType;
    private String bleAddress;
    private String wifiSsid;
    private String wifiPassword;
    /**
     * Read from the "bid" extra, with a default of 0; startActivityFromBind never puts "bid", so
     * launches through it leave this at 0.
     */
    private long selectedBabyId;
    private RecyclerListView listView;
    private HdRelateBabyAdapter adapter;


    /**
     * The extra keys written here must match the keys that initIntent reads back; no "bid" is
     * added.
     */
    public static void startActivityFromBind(Context context, String address, String ssid, String pw, int from) {
        Intent intent = new Intent(context, HdRelateBabyActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", pw);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_relate_baby;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        fromType = intent.getIntExtra("from", 0);
        bleAddress = intent.getStringExtra("address");
        wifiSsid = intent.getStringExtra("ssid");
        wifiPassword = intent.getStringExtra("password");

        selectedBabyId = intent.getLongExtra("bid", 0);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // mBaseTitleBar is assigned here and must be set before initTitle runs, because initTitle
        // writes the title text into it.
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setBtLineVisible(false);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        initTitle();
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);


        listView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        // The adapter is created here but attached in updateBabyList, and only when there is
        // at least one row.
        adapter = new HdRelateBabyAdapter(listView, fromType);
        // The listener fires for every row, header rows included; onItemClick filters them out by
        // item type.
        listView.setItemClickListener(this);
        // The 0/6 test is repeated in initTitle, updateBabyList and
        // onItemClick; keep all four in step.
        if (fromType == 0 || fromType == 6) {
            listView.setBackgroundResource(R.color.bg_card_item);
        } else {
            listView.setBackgroundResource(R.color.bg_page);
        }
    }

    /**
     * In bind mode the title is str_hd_bind_all_title formatted with the bind title and the
     * integer 4; in every other mode it is the plain relate-baby title.
     */
    private void initTitle() {
        if (fromType == 0 || fromType == 6) {
            String bindTitle = getString(R.string.str_hd_bind_title);
            mBaseTitleBar.setTitleText(getString(R.string.str_hd_bind_all_title, bindTitle, 4));
        } else {
            mBaseTitleBar.setTitleText(R.string.str_hd_relate_baby_title);
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        updateBabyList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on the first show, and tagged with the current BLE info
        // map.
        AliAnalytics.logAiV3(getPageNameWithId(), "HD_View", null, getBleExtInfo());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each of the three messages only finishes this screen; when a message arrives on a thread
        // other than the main thread, finish is posted to the main handler so it always runs on
        // the main thread.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });

        // Same handling as above: going back to the password input step closes this screen.
        registerMessageReceiver("s_message_back_to_input_pw_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });

        // Same handling again, for going back to the Wi-Fi selection step.
        registerMessageReceiver("s_message_back_to_select_wifi_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the current baby list, reusing earlier BabyItem objects by id. Example:
     * mItems holds the item for baby 5 and getBabyList returns babies 5 and 7; the item for 5 is
     * updated and reused, and a new item is created for 7. Null entries are skipped, and so are
     * missing ids, which V.tl maps to -1.
     */
    private void updateBabyList() {
        final List<BabyData> bobjs = HDUtils.getBabyList();
        ArrayList<BaseItem> allList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(bobjs)) {
            for (int i = 0; i < bobjs.size(); i++) {
                BabyData babyData = bobjs.get(i);
                if (babyData == null) {
                    continue;
                }
                long babyId = V.tl(babyData.getBID(), -1L);
                if (babyId < 0) {
                    continue;
                }
                BabyItem babyItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == S_TYPE_BABY) {
                            BabyItem temp = (BabyItem) mItems.get(j);
                            if (temp.babyId == babyId) {
                                temp.update(babyData);
                                babyItem = temp;
                                // Removing the matched item means each old item is reused at most
                                // once, so a duplicate id later in the list gets a fresh item;
                                // mItems is replaced wholesale below in any case.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (babyItem == null) {
                    babyItem = new BabyItem(babyData, 3);
                }
                allList.add(babyItem);
            }
        }

        // Sorting happens before the selection mark and before the header is inserted, so the
        // header always ends up at index 0.
        List<BaseItem> babyItemList = HDUtils.getSortBabyList(allList, 3);

        // Marks the baby whose id equals selectedBabyId; null rows and non-baby rows are skipped.
        for (int i = 0; i < babyItemList.size(); i++) {
            if (babyItemList.get(i)==null || babyItemList.get(i).itemType != 3) {
                continue;
            }
            BabyItem babyItem = (BabyItem) babyItemList.get(i);
            if (babyItem.babyId == selectedBabyId) {
                babyItem.isSelected = true;
            }
        }
        // A header is added only when at least one baby row exists, so an empty baby list stays
        // empty and the empty view is shown.
        if (babyItemList.size() > 0) {
            if (fromType == 0 || fromType == 6) {
                babyItemList.add(0, new BaseItem(S_TYPE_BIND_TIP));
            } else {
                babyItemList.add(0, new BaseItem(S_TYPE_RELATE_BABY_TIP));
            }
        }
        mItems = babyItemList;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            // The adapter receives the same list object as mItems, so a click position indexes
            // mItems directly.
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
        // Position is bounds-checked against mItems, and only baby rows pass; header rows at index
        // 0 are ignored.
        if (mItems != null && position >= 0 && position < mItems.size() && mItems.get(position).itemType == S_TYPE_BABY) {
            BabyItem babyItem = (BabyItem) mItems.get(position);
            if (babyItem == null) {
                return;
            }
            // Outside bind mode (fromType other than 0 or 6) a tap does nothing.
            if (fromType == 0 || fromType == 6) {
                // Without a network connection the tap shows a tip and stays on this screen, so
                // binding is never started offline.
                if (!NetWorkUtils.networkIsAvailable(HdRelateBabyActivity.this)) {
                    BTLog.d("network_error", getClass().getName());
                    HDCommonUtils.showTipInfo(HdRelateBabyActivity.this, R.string.err_network);
                    return;
                }
                // Passes on the BLE and Wi-Fi details received from the caller, together with the
                // tapped baby's id, type and nickname.
                HdBindDeviceActivity.startActivityFromBind(HdRelateBabyActivity.this, bleAddress, wifiSsid, wifiPassword, babyItem.babyId, fromType, babyItem.babyType, babyItem.nickName);

                HashMap<String, String> exInfo = getBleExtInfo();
                exInfo.put("click_bid", String.valueOf(babyItem.babyId));
                AliAnalytics.logAiV3(getPageNameWithId(), "Click_Baby_Action", null, exInfo);
            }
        }
    }

    /**
     * Returns the map held by HdBleMgr, as that manager supplies it.
     */
    private HashMap<String, String> getBleExtInfo() {
        HashMap<String, String> bleExtInfo = HdBleMgr.getsInstance().getBleExtInfo();
        return bleExtInfo;
    }

    @Override
    public String getPageName() {
        return "Ai_Relate_Baby";
    }
}
