/*
 * Shows the signed-in user's mall shipping addresses so one can be picked for an order, and lets
 * the user add, edit, delete or mark a default address. onCreate shows the addresses MallMgr
 * already holds, then asks it to refresh; the list-get and remove receivers rebuild the rows
 * through reloadAddresses. Row taps and the row view's callbacks change selection and default
 * flags only in memory. finishWithResult then sends one default-address update if the default
 * changed and returns the chosen address id and its JSON to the caller.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallAddressItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.OrderTmpCacheMgr;
import com.dw.btime.mall.view.MallAddrItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MallAddressListActivity extends BaseActivity implements AbsListView.OnScrollListener
        , MallAddrItemView.OnAddrClickListener{
    private ListView listView;
    /**
     * Rows backing the adapter; each reloadAddresses replaces this list with a new one, reusing
     * any old MallAddressItem whose aid still exists.
     */
    private List<BaseItem> items;
    private AddressAdapter adapter;
    private MallOrder order;

    private View emptyView;
    private View progressView;

    /**
     * Id of the address currently marked selected; compared with initialSelectedAid in
     * finishWithResult to decide whether a result is sent.
     */
    private long selectedAid;
    /**
     * Baseline for selectedAid, set when a non-first reload matches an address to the current
     * order or location.
     */
    private long initialSelectedAid;
    /**
     * Default address id as changed by onSetDefault; the server is told only on exit, and only if
     * it differs from initialDefaultAid.
     */
    private long defaultAid;
    private long initialDefaultAid;
    /**
     * JSON of the selected address, returned as "select_location"; starts as the caller's location
     * so it has a value before any pick.
     */
    private String selectedLocation;
    private String defaultLocation;

    /**
     * While paused, failed requests show no error tip.
     */
    private boolean paused = false;
    /**
     * Set when the selected address is edited, so a result is sent even though selectedAid itself
     * did not change.
     */
    private boolean selectionChanged = false;
    private boolean isTempOrder = false;
    /**
     * Set by a successful delete and consumed by the next reloadAddresses.
     */
    private boolean pendingDefault= false;

    @Override
    public String getPageName() {
        return "Mall_Address_List";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order comes from the temporary cache under the given key when is_temp_order is true,
        // otherwise from MallMgr by id.
        long orderId = getIntent().getLongExtra("id", 0);
        isTempOrder = getIntent().getBooleanExtra("is_temp_order", false);

        defaultLocation =getIntent().getStringExtra("extra_default_location");
        String key = getIntent().getStringExtra("mall_order_tmp_key");
        selectedLocation = defaultLocation;

        MallMgr mgr = MallMgr.getInstance();
        if (isTempOrder) {
            order = OrderTmpCacheMgr.getTempMallOrder(OrderTmpCacheMgr.getTmpCache(key), orderId);
        }else {
            order = mgr.getMallOrder(orderId);
        }

        setContentView(R.layout.mall_address_list_activity);
        mBaseTitleBar = (TitleBarV1)findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_mall_address_list_title);
        mBaseTitleBar.setOnLeftItemClickListener(view -> onBackClick(view));
        mBaseTitleBar.setOnDoubleClickTitleListener(view -> onTitleDoubleClick(view));
        mBaseTitleBar.removeRight();
        mBaseTitleBar.addRightText(R.string.str_title_bar_rbtn_add, getResources().getColor(R.color.text_normal))
                .setOnClickListener(view -> onAddClick(view));
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        // 0xffffff has a zero alpha byte, so the press selector draws nothing.
        listView.setSelector(new ColorDrawable(0xffffff));
        listView.setOnScrollListener(this);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position indexes the adapter's items directly.
                selectAddressItem((ListView) parent, view, position - listView.getHeaderViewsCount(), id);
            }
        });
        // Cached addresses are shown at once with the spinner hidden; with none cached the spinner
        // stays up until the list-get message arrives.
        ArrayList<MallAddress> addresses = mgr.getAddresses();
        if (addresses == null || addresses.isEmpty()) {
            updateProgressState(1);
        }else {
            reloadAddresses(false);
            updateProgressState(0);
        }
        // Runs on both paths; its result comes back through the "/mall/receiver/address/list/get"
        // receiver.
        mgr.refreshAddresses();
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    private void onBackClick(View v) {
        finishWithResult();
    }

    private void onTitleDoubleClick(View v) {
        DWViewUtils.moveListViewToTop(listView);
    }

    private void onAddClick(View v) {
        editAddress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Any response hides the spinner. On success the list is rebuilt without first-load
        // selection, so the row matching the current location is selected.
        registerMessageReceiver("/mall/receiver/address/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateProgressState(0);
                if (isMessageOK(msg)) {
                    reloadAddresses(false);
                }else {
                    // With no rows yet, the failure shows in the empty view; with rows, only a
                    // tip, and only while the page is visible.
                    if(items == null || items.isEmpty()) {
                        updateEmptyView(true, true);
                    } else {
                        if (!paused) {
                            ConfigCommonUtils.showError(MallAddressListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Delete result: the wait dialog shown by confirmDelete is closed, and on success the list
        // is rebuilt with pendingDefault set.
        registerMessageReceiver("/mall/address/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    pendingDefault = true;
                    reloadAddresses(false);
                }else {
                    if(items == null || items.isEmpty()) {
                        updateEmptyView(true, true);
                    } else {
                        if (!paused) {
                            ConfigCommonUtils.showError(MallAddressListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and clearing items releases the rows and views once the page is
        // gone.
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (items != null) {
            items.clear();
        }
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed edits change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CREATE_ADDRESS) {
            // An edit screen that returns the address id gets that one row refreshed in place;
            // with no data the whole list is rebuilt as a first load.
            if (data != null) {
                long aid = data.getLongExtra("id", 0);
                MallMgr mgr = MallMgr.getInstance();
                MallAddress address = mgr.getAddress(aid);
                if (address != null) {
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem item = items.get(i);
                            if (item != null && item.itemType == 0) {
                                MallAddressItem areaLevelItem = (MallAddressItem) item;
                                if (areaLevelItem.aid == aid) {
                                    // Editing the selected address changes the location the caller
                                    // must receive, so the result is forced and its JSON updated.
                                    if (aid == selectedAid) {
                                        selectionChanged = true;
                                        selectedLocation = address.getJsonData();
                                    }
                                    // A fresh item is built from the updated address, but the old
                                    // selection and default flags are carried over so the user's
                                    // choices survive.
                                    areaLevelItem = new MallAddressItem(address, 0);
                                    areaLevelItem.isSelected = ((MallAddressItem)item).isSelected;
                                    areaLevelItem.isDefault = ((MallAddressItem)item).isDefault;
                                    items.set(i, areaLevelItem);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Only the first row with that aid is replaced; if none
                                    // matches, the list is left as is here.
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                reloadAddresses(true);
            }
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Reorders the given list in place so the first address flagged default comes first; for
     * example [A, B(default), C] becomes [B, A, C]. Later default flags are ignored, and null or
     * empty input comes back unchanged.
     */
    private ArrayList<MallAddress> moveDefaultToFront(ArrayList<MallAddress> addresses) {
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                MallAddress address = addresses.get(i);
                if(address != null && address.getIsDefault() != null && address.getIsDefault()){
                    if(i > 0){
                        addresses.remove(i);
                        addresses.add(0, address);
                    }
                    return addresses;
                }
            }
        }
        return addresses;
    }

    /**
     * Rebuilds the rows from MallMgr's addresses, default first. With isFirstLoad, reused rows are
     * unselected and the first newly seen address is selected. Otherwise the first row matching
     * the current order or location is selected and becomes the new selection baseline.
     */
    private void reloadAddresses(boolean isFirstLoad) {
        ArrayList<MallAddress> addresses = MallMgr.getInstance().getAddresses();
        addresses = moveDefaultToFront(addresses);
        List<BaseItem> tmpItems = new ArrayList<>();
        boolean hasSelected = false;
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                MallAddress address = addresses.get(i);
                if (address != null) {
                    long aid = V.tl(address.getId(), -1L);
                    MallAddressItem addressItem = null;
                    //update old address
                    if (items != null) {
                        // Each matched old row is removed from the old list, so one old row is
                        // reused for at most one address even if ids repeat.
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) == null || items.get(j).itemType != 0) continue;
                            MallAddressItem oldAddress = (MallAddressItem) items.get(j);
                            if (oldAddress.aid == aid) {
                                //reuse the existing item and take it out of the old list
                                oldAddress.update(address);
                                // On a first load, reused rows lose their selection so only a
                                // newly added address can take it.
                                if (isFirstLoad) {
                                    oldAddress.isSelected = false;
                                }
                                addressItem = oldAddress;
                                items.remove(j);
                                break;
                            }
                        }
                    }

                    // Example for a first load: old rows {1,2} and fetched addresses {3,1,2} give
                    // a new row for 3 that becomes selected, with selectedAid 3.
                    if (addressItem == null) {
                        addressItem = new MallAddressItem(address, 0);
                        if (isFirstLoad) {
                            if (!hasSelected) {
                                addressItem.isSelected = true;
                                hasSelected = true;
                                this.selectedAid = aid;
                                selectedLocation = address.getJsonData();
                            }else {
                                addressItem.isSelected = false;
                            }
                        }
                    }
                    // Only the first matching address is selected; later matches are forced off so
                    // at most one row is selected.
                    if (!isFirstLoad) {
                        if (!hasSelected) {
                            addressItem.isSelected = matchesCurrentLocation(address);
                        }else {
                            addressItem.isSelected = false;
                        }

                        if (addressItem.isSelected) {
                            hasSelected = true;
                            selectedAid = aid;
                            // Resetting the baseline here means matching the existing location
                            // alone does not count as a change on exit.
                            initialSelectedAid = aid;
                        }
                    }

                    // The default row found here also becomes the baseline, so opening and closing
                    // the page never sends a default update.
                    if (addressItem.isDefault) {
                        this.defaultAid = aid;
                        this.initialDefaultAid = aid;
                    }
                    tmpItems.add(addressItem);
                }
            }
        }

        //after a deletion leaves a single address, make it the default and selected one
        applyPendingDefault(tmpItems);

        // Swapping the list before notifying keeps getCount and getItem consistent with what the
        // ListView draws.
        items = tmpItems;
        if (adapter == null) {
            adapter = new AddressAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // An empty result shows the plain empty state, not the failure state.
        updateEmptyView(ArrayUtils.isEmpty(items), false);
    }

    /**
     * After a delete that leaves exactly one row, that row is flagged default and selected. Only
     * the item flags change, not defaultAid or selectedAid. The flag is cleared whatever the
     * count, so it affects one reload only.
     */
    private void applyPendingDefault(List<BaseItem> tmpItems) {
        if (pendingDefault) {
            if (tmpItems.size() == 1 && tmpItems.get(0) != null) {
                ((MallAddressItem)tmpItems.get(0)).isDefault = true;
                ((MallAddressItem)tmpItems.get(0)).isSelected = true;
            }
            pendingDefault = false;
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when the address's JSON parses and all seven fields equal the order's receiver,
     * or, with no order, the caller's location JSON. Parse failures leave null, and a null
     * location never matches.
     */
    private boolean matchesCurrentLocation(MallAddress address) {
        if (address != null) {
            Gson gson = GsonUtil.createGson();
            Location oldLocation = null, addrLocation = null;
            try {
                addrLocation = gson.fromJson(address.getJsonData(), Location.class);
            } catch (Exception ignored) {
            }
            // The order's receiver takes priority; the caller's location is used only when no
            // order was found.
            if (order != null) {
                oldLocation = order.getReceiver();
                return locationsDiffer(oldLocation, addrLocation);
            } else {
                if (!TextUtils.isEmpty(defaultLocation)) {
                    try {
                        oldLocation = gson.fromJson(defaultLocation, Location.class);
                    } catch (Exception ignored) {
                    }
                    return locationsDiffer(oldLocation, addrLocation);
                }
            }
        }
        return false;
    }

    // returns true only when both locations are present and all fields are equal
    private boolean locationsDiffer(Location oldLocation, Location addrLocation) {
        // Checks run field by field and stop at the first difference, each returning false.
        if (oldLocation != null && addrLocation != null) {
            if (differsByAddress(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByCity(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByCountry(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByDistrict(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByName(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByPhone(oldLocation, addrLocation)) {
                return false;
            }
            if (differsByProvince(oldLocation, addrLocation)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Null and empty count as the same value: an old value of null and a new value of "" match,
     * while "Road 1" against null does not.
     */
    private boolean differsByAddress(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getAddress())) {
            return !oldLocation.getAddress().equals(addrLocation.getAddress());
        }else {
            return !TextUtils.isEmpty(addrLocation.getAddress());
        }
    }

    /**
     * City compared by the same empty-equals-null rule.
     */
    private boolean differsByCity(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getCity())) {
            return !oldLocation.getCity().equals(addrLocation.getCity());
        }else {
            return !TextUtils.isEmpty(addrLocation.getCity());
        }
    }

    /**
     * Country compared by the same rule.
     */
    private boolean differsByCountry(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getCountry())) {
            return !oldLocation.getCountry().equals(addrLocation.getCountry());
        }else {
            return !TextUtils.isEmpty(addrLocation.getCountry());
        }
    }

    /**
     * District compared by the same rule.
     */
    private boolean differsByDistrict(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getDistrict())) {
            return !oldLocation.getDistrict().equals(addrLocation.getDistrict());
        }else {
            return !TextUtils.isEmpty(addrLocation.getDistrict());
        }
    }

    /**
     * Receiver name compared by the same rule.
     */
    private boolean differsByName(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getName())) {
            return !oldLocation.getName().equals(addrLocation.getName());
        }else {
            return !TextUtils.isEmpty(addrLocation.getName());
        }
    }

    /**
     * Phone compared by the same rule.
     */
    private boolean differsByPhone(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getPhone())) {
            return !oldLocation.getPhone().equals(addrLocation.getPhone());
        }else {
            return !TextUtils.isEmpty(addrLocation.getPhone());
        }
    }

    /**
     * Province compared by the same rule.
     */
    private boolean differsByProvince(Location oldLocation, Location addrLocation) {
        if (!TextUtils.isEmpty(oldLocation.getProvince())) {
            return !oldLocation.getProvince().equals(addrLocation.getProvince());
        }else {
            return !TextUtils.isEmpty(addrLocation.getProvince());
        }
    }

    /**
     * Moves the selection to the tapped address and closes the page. Tapping the row that is
     * already selected just closes, and finishWithResult then sends a result only if the selection
     * or the selected address changed earlier.
     */
    private void selectAddressItem(ListView l, View v, int position, long id) {
        if (adapter != null && adapter.getItem(position) != null) {
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item != null && item.itemType == 0) {
                long aid = ((MallAddressItem) item).aid;
                if (selectedAid != aid) {
                    selectedAid = aid;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem checkedItem = items.get(i);
                            if (checkedItem != null && checkedItem.itemType == 0) {
                                MallAddressItem checkedAddressItem = (MallAddressItem) checkedItem;
                                if (checkedAddressItem.aid == aid) {
                                    checkedAddressItem.isSelected = true;
                                    // The row's stored JSON becomes the location handed back to
                                    // the caller.
                                    selectedLocation = checkedAddressItem.jsonData;
                                } else {
                                    checkedAddressItem.isSelected = false;
                                }
                            }
                        }
                    }
                    notifyAdapterChanged();
                }
                finishWithResult();
            }
        }
    }

    /**
     * State 1 shows the spinner, 3 leaves it untouched, and any other value hides it.
     */
    private void updateProgressState(int state) {
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
        }else if (state == 3) {
            // state 3 leaves the progress view unchanged
        }else if (state == 2) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before finish: the default update is sent with the old default id and the new
     * address, and RESULT_OK with the id and location is set only when something changed.
     * Otherwise the caller gets the default result.
     */
    private void finishWithResult() {
        if (initialDefaultAid != defaultAid) {
            setDefaultAddress(defaultAid);
        }

        if (initialSelectedAid != selectedAid || selectionChanged) {
            Intent result = new Intent();
            result.putExtra("id", selectedAid);
            result.putExtra("select_location", selectedLocation);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * refreshFailed picks the failure look of the shared empty view over the plain empty one.
     */
    private void updateEmptyView(boolean show, boolean refreshFailed) {
        DWViewUtils.setEmptyViewVisible(emptyView, this, show, refreshFailed);
    }

    /**
     * Maps the activity's items list one-to-one onto rows, so adapter positions equal indexes in
     * items.
     */
    class AddressAdapter extends BaseAdapter {
        private Context context;

        public AddressAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                // Out-of-range positions yield null, which the row callbacks check before casting.
                if (position >= 0 && position < items.size()) {
                    return items.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, as rows have no stable ids.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row shown here has type 0, matching the single view type declared above.
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            // Only type 0 rows get a view built; recycled views are reused as they are.
            if (v == null) {
                if (item.itemType == 0) {
                    v = new MallAddrItemView(context);
                }
            }
            if (item.itemType == 0) {
                MallAddressItem addressItem = (MallAddressItem) item;
                try {
                    ((MallAddrItemView) v).setInfo(addressItem, position);
                    ((MallAddrItemView) v).setOnAddrClickListener(MallAddressListActivity.this);
                } catch (ClassCastException e) {
                }
            }
            return v;
        }

    }

    /**
     * Moves the default flag to the row at position and clears it on every other row. The server
     * is not told until finishWithResult. Choosing the current default does nothing.
     */
    @Override
    public void onSetDefault(int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item != null && item.itemType == 0) {
                long aid = ((MallAddressItem) item).aid;
                if (defaultAid != aid) {
                    defaultAid = aid;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem checkedItem = items.get(i);
                            if (checkedItem != null && checkedItem.itemType == 0) {
                                MallAddressItem checkedAddressItem = (MallAddressItem) checkedItem;
                                // Comparing the index with position works because the adapter maps
                                // positions straight onto items.
                                if (position == i) {
                                    checkedAddressItem.isDefault = true;
                                } else {
                                    checkedAddressItem.isDefault = false;
                                }
                            }
                        }
                    }
                    notifyAdapterChanged();
                }
            }
        }
    }

    /**
     * Opens the edit screen for the row's address; its result arrives in onActivityResult.
     */
    @Override
    public void onEdit(int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item != null && item.itemType == 0) {
                long aid = ((MallAddressItem) item).aid;
                editAddress(aid);
            }
        }
    }

    /**
     * The selected address cannot be deleted, which keeps the caller's chosen address in the list;
     * other rows go through a confirmation dialog.
     */
    @Override
    public void onDelete(int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            BaseItem item = (BaseItem) adapter.getItem(position);
            if (item != null && item.itemType == 0) {
                MallAddressItem addrItem = (MallAddressItem)item;
                if (addrItem.isSelected) {
                    DWCommonUtils.showTipInfo(this, R.string.str_mall_address_list_delete_select_prompt);
                }else{
                    long aid = addrItem.aid;
                    confirmDelete(aid);
                }
            }
        }
    }

    /**
     * Marks the cached address as default and asks MallMgr to update it, passing the previous
     * default id. Nothing is sent if the address is no longer cached.
     */
    private void setDefaultAddress(long aid) {
        MallMgr mgr = MallMgr.getInstance();
        MallAddress newAddress = mgr.getAddress(aid);
        if (newAddress != null) {
            newAddress.setIsDefault(true);
            mgr.requestUpdateAddress(this.initialDefaultAid, newAddress);
        }
    }

    /**
     * The delete request is sent only on the positive button, with a wait dialog that the remove
     * receiver closes.
     */
    private void confirmDelete(long aid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_address_list_delete_prompt, R.layout.bt_custom_hdialog,
                true, R
                        .string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        MallMgr.getInstance().requestDeleteAddress(aid);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }

    /**
     * Request code shared by adding and editing; onActivityResult checks only this code.
     */
    private static final int REQUEST_CREATE_ADDRESS = 103;

    /**
     * An aid of 0 comes from the title bar's add button; any other value is an existing address to
     * edit.
     */
    private void editAddress(long aid) {
        Intent it = new Intent(this, MallCreateAddressActivity.class);
        it.putExtra("id", aid);
        startActivityForResult(it, REQUEST_CREATE_ADDRESS);
    }

    /**
     * Opens the page with a location JSON instead of an order id, so onCreate reads id 0 and
     * is_temp_order false.
     */
    public static Intent buildIntent(Context from, String location) {
        Intent intent = new Intent(from, MallAddressListActivity.class);
        intent.putExtra("extra_default_location", location);
        intent.putExtra("is_temp_order", false);
        return intent;
    }

    /**
     * Opens the page for an order, looked up in the temporary cache when isTemp is true and in
     * MallMgr otherwise.
     */
    public static Intent buildIntent(Context from, long orderId, boolean isTemp) {
        Intent intent = new Intent(from, MallAddressListActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("is_temp_order", isTemp);
        return intent;
    }
}
