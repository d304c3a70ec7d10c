/*
 * Shows a form for creating or editing a mall shipping address, with a name, a phone, a
 * province/city/district picked in a wheel dialog, and a street address. On start it fills the
 * fields from the cached address whose id came in the intent. It then makes sure the area lists
 * are loaded, on a background thread when the manager's cache is empty, and posts message 0 to the
 * handler. The handler builds the wheel items, maps the saved area names to ids and creates the
 * picker. Submitting checks the fields in order, turns the chosen ids back into area titles and
 * sends an add or update request, whose registered receivers close the page on success or show the
 * error. The provinceId, cityId and districtId fields, with -1 meaning none, are shared by the
 * prefill, the picker callback and submission.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTAddressChoiceDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class MallCreateAddressActivity extends BaseActivity implements BTAddressChoiceDialog.OnAdderssSelectedListener{
    private View progressView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView districtText;
    private EditText addressEdit;
    /**
     * Read from the "id" extra, 0 when absent. A value above 0 picks the edit title, and any id
     * with a cached address makes submit update that address instead of adding one.
     */
    private long addressId;
    /**
     * Ids are -1 until resolved. Cities are keyed by province id and districts by city id, so
     * cityId is only looked up under the current provinceId, and districtId only under the current
     * cityId.
     */
    private int provinceId = -1;
    private int cityId = -1;
    private int districtId = -1;
    /**
     * Blocks a second submit while one is running. It is cleared on each validation failure and on
     * a request error, and stays set on success because the page finishes.
     */
    private boolean submitting = false;
    /**
     * Raw area data from MallMgr: provinces as a flat list, cities keyed by province id, districts
     * keyed by city id.
     */
    private ArrayList<AreaItem> provinceItems;
    private SparseArrayCompat<ArrayList<AreaItem>> cityItems;
    private SparseArrayCompat<ArrayList<AreaItem>> areaItems;
    /**
     * The same hierarchy wrapped as BTWheelView.WheelItem for the picker. It is rebuilt by
     * buildWheelItems and released in onDestroy.
     */
    private ArrayList<BTWheelView.WheelItem> wheelProvinces;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> wheelCities;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> wheelAreas;
    private Thread loadThread;
    private BTAddressChoiceDialog addressDialog;

    /**
     * Message 0 means the area data is available, whether the background thread just filled it or
     * it was already cached. All later setup that needs the area lists happens here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The lists are read again here because the background load may have filled the cache
            // after loadAreaData first read it.
            if (msg.what == 0) {
                MallMgr mgr = MallMgr.getInstance();
                provinceItems = mgr.getProvinces();
                cityItems = mgr.getCities();
                areaItems = mgr.getAreas();
                buildWheelItems();
                // The saved address is parsed a second time because names can only be turned into
                // ids once the area lists exist. A parse failure leaves the ids as they were.
                MallAddress address = mgr.getAddress(addressId);
                if (address != null) {
                    Location location = null;
                    try {
                        location = GsonUtil.createGson().fromJson(address.getJsonData(), Location.class);
                    } catch (Exception ex) {

                    }
                    if (location != null) {
                        // The order matters: findCityId searches the cities of provinceId and
                        // findDistrictId the districts of cityId. Example: with province "A" of id
                        // 11 holding city "B" of id 1101, cityId only becomes 1101 after
                        // provinceId is 11.
                        provinceId = findProvinceId(location.getProvince());
                        cityId = findCityId(location.getCity());
                        districtId = findDistrictId(location.getDistrict());
                    }
                }
                // The picker only exists from here on, so tapping the district field before the
                // area data is ready does nothing.
                createAddressDialog();
                setProgressVisible(false);
                // Drops the reference to the background loader once its result has been used.
                if (loadThread != null) {
                    loadThread.interrupt();
                    loadThread = null;
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which is handled as creating a new address.
        addressId = intent.getLongExtra("id", 0);
        setContentView(R.layout.mall_create_address);
        TitleBarV1 tb = (TitleBarV1)findViewById(R.id.title_bar);
        // The title joins two strings: an edit or add prefix, then the address label.
        if (addressId > 0) {
            String titleStr = getResources().getString(R.string.str_title_bar_title_edit) + getResources().getString(R.string.str_mall_create_address);
            tb.setTitleText(titleStr);
        } else {
            String titleStr = getResources().getString(R.string.str_title_bar_rbtn_add) + getResources().getString(R.string.str_mall_create_address);
            tb.setTitleText(titleStr);
        }
        tb.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        tb.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                submitAddress();
            }
        });
        progressView = findViewById(R.id.progress);
        nameEdit = (EditText)findViewById(R.id.et_name);
        // Names are capped at 25 characters. The cursor stays hidden until the field is touched.
        // The listener returns false so the touch still reaches the EditText for focus and caret
        // placement.
        nameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
        nameEdit.setCursorVisible(false);
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.et_name){
                    nameEdit.setCursorVisible(true);
                }
                return false;
            }
        });
        phoneEdit = (EditText)findViewById(R.id.et_phone);
        districtText = (TextView)findViewById(R.id.et_district);
        addressEdit = (EditText)findViewById(R.id.et_address);
        districtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog();
            }
        });
        // The prefill runs before the area data exists, so only the text fields are filled here.
        // The ids are resolved later in the handler.
        MallMgr mgr = MallMgr.getInstance();
        MallAddress address = mgr.getAddress(addressId);
        if (address != null) {
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(address.getJsonData(), Location.class);
            } catch (Exception ex) {

            }
            if (location != null) {
                if (!TextUtils.isEmpty(location.getName())) {
                    nameEdit.setText(location.getName());
                    nameEdit.setSelection(location.getName().length());
                } else {
                    nameEdit.setText("");
                }
                if (!TextUtils.isEmpty(location.getPhone())) {
                    phoneEdit.setText(location.getPhone());
                    phoneEdit.setSelection(location.getPhone().length());
                } else {
                    phoneEdit.setText("");
                }
                // This local StringBuilder hides the field of the same name, so the field is
                // reached through this.districtText. Non-empty parts are joined by single spaces.
                // For example, province "P" and district "D" with an empty city give "P D".
                StringBuilder districtText = new StringBuilder();
                if (!TextUtils.isEmpty(location.getProvince())) {
                    districtText.append(location.getProvince());
                }
                if (!TextUtils.isEmpty(location.getCity())) {
                    if (districtText.length() > 0) {
                        districtText.append(" ");
                    }
                    districtText.append(location.getCity());
                }
                if (!TextUtils.isEmpty(location.getDistrict())) {
                    if (districtText.length() > 0) {
                        districtText.append(" ");
                    }
                    districtText.append(location.getDistrict());
                }
                if (!TextUtils.isEmpty(districtText.toString())) {
                    this.districtText.setText(districtText.toString());
                } else {
                    this.districtText.setText("");
                }
                if (!TextUtils.isEmpty(location.getAddress())) {
                    addressEdit.setText(location.getAddress());
                    // Each setSelection puts the cursor after the prefilled text.
                    addressEdit.setSelection(location.getAddress().length());
                } else {
                    addressEdit.setText("");
                }
            }
        }
        // Cached area data is used first. A server refresh is requested only when the manager
        // reports the cache as needing one, and the "/mall/area/item/get" reply then runs
        // loadAreaData again.
        loadAreaData();
        if (mgr.needRefreshAreaItems()) {
            mgr.requestMallAreaItems();
        }
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // A successful update returns the edited address id to the caller with RESULT_OK. A
        // failure releases the submit guard so the user can try again.
        registerMessageReceiver("/mall/address/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", addressId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    submitting = false;
                    showRequestError(msg);
                }
            }
        });
        //获取了地址信息，需要刷新一下编辑页面
        registerMessageReceiver("/mall/area/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    loadAreaData();
                }
            }
        });
        // A successful add returns RESULT_OK with no id. A failure releases the guard and shows
        // the error.
        registerMessageReceiver("/mall/address/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    submitting = false;
                    showRequestError(msg);
                }
            }
        });
    }

    /**
     * Error code 14104 with a server message opens a modal dialog with its own layout and one
     * confirm button. Any other server message is shown as a plain error, and with no message the
     * error is chosen from the code in arg1.
     */
    private void showRequestError(Message msg){
        if (msg.arg1 == 14104 && !TextUtils.isEmpty(getErrorInfo(msg))) {
            DWDialog.showCommonDialog(this, null, getErrorInfo(msg), R.layout.dialog_mall_create_address_fail, false,
                    getResources().getString(R.string.str_sku_confirm1), null, null);
        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
            ConfigCommonUtils.showError(this, getErrorInfo(msg));
        } else {
            ConfigCommonUtils.showError(this, msg.arg1);
        }
    }

    /**
     * Empties and drops the wheel collections, and tears down the picker dialog when the page is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wheelProvinces != null) {
            wheelProvinces.clear();
            wheelProvinces = null;
        }
        if (wheelCities != null) {
            wheelCities.clear();
            wheelCities = null;
        }
        if (wheelAreas != null) {
            wheelAreas.clear();
            wheelAreas = null;
        }
        if (addressDialog != null) {
            addressDialog.destory();
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * If any of the three lists is null or empty, the manager's synchronous initializer runs on a
     * new thread, which then posts message 0. Otherwise the progress view is hidden and message 0
     * is posted at once. Either way, the remaining setup runs in the handler.
     */
    private void loadAreaData(){
        MallMgr mgr = MallMgr.getInstance();
        provinceItems = mgr.getProvinces();
        cityItems = mgr.getCities();
        areaItems = mgr.getAreas();
        if (provinceItems == null || provinceItems.isEmpty() || cityItems == null || cityItems.size() == 0
                ||  areaItems == null || areaItems.size() == 0) {
            loadThread = new Thread() {
                @Override
                public void run() {
                    MallMgr.getInstance().initAreaItemsSync();
                    if (messageHandler != null) {
                        Message msg = messageHandler.obtainMessage(0);
                        messageHandler.sendMessage(msg);
                    }
                }
            };
            loadThread.start();
        } else {
            setProgressVisible(false);
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage(0);
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Walks the provinces, then each province's cities, then each city's districts, wrapping every
     * non-null item in a WheelItem. City lists are keyed by province id and district lists by city
     * id, matching the raw maps. A province with no cities still gets a wheel entry but no city
     * list.
     */
    private void buildWheelItems() {
        if (provinceItems == null || cityItems == null || areaItems == null) {
            return;
        }
        resetWheelLists();
        for (int i = 0; i < provinceItems.size(); i++) {
            AreaItem province = provinceItems.get(i);
            if (province == null) {
                continue;
            }
            BTWheelView.WheelItem wPItem = new BTWheelView.WheelItem(province);
            wheelProvinces.add(wPItem);
            int pId = 0;
            // A null province id falls back to 0, so that province's cities are looked up under
            // key 0.
            if(province.getId() == null) {

            }else{
                pId = province.getId();
            }
            ArrayList<AreaItem> city = cityItems.get(pId);
            if(!ArrayUtils.isNotEmpty(city)) {
                continue;
            }
            for (AreaItem cItem : city) {
                if (cItem == null) {
                    continue;
                }
                // Each city is appended to its province's list. The remove and put store that same
                // list again, so the map ends with one list per province in source order. Example:
                // two cities under province 11 give wheelCities {11: [c1, c2]}.
                ArrayList<BTWheelView.WheelItem> wCItems = wheelCities.get(pId);
                if (wCItems == null) {
                    wCItems = new ArrayList<BTWheelView.WheelItem>();
                }
                BTWheelView.WheelItem wCItem = new BTWheelView.WheelItem(cItem);
                wCItems.add(wCItem);
                wheelCities.remove(Integer.valueOf(pId));
                wheelCities.put(Integer.valueOf(pId), wCItems);
                int cId = V.ti(cItem.getId());
                // District lists are fetched by the city id, the key the raw map uses.
                ArrayList<AreaItem> area = areaItems.get(cId);
                if(!ArrayUtils.isNotEmpty(area)) {
                    continue;
                }
                for (AreaItem aItem : area) {
                    if (aItem == null) {
                        continue;
                    }
                    // The same append pattern as for cities: each city id ends up with one list
                    // holding its districts in source order.
                    ArrayList<BTWheelView.WheelItem> wAItems = wheelAreas.get(cId);
                    if (wAItems == null) {
                        wAItems = new ArrayList<BTWheelView.WheelItem>();
                    }
                    BTWheelView.WheelItem wAItem = new BTWheelView.WheelItem(aItem);
                    wAItems.add(wAItem);
                    wheelAreas.remove(Integer.valueOf(cId));
                    wheelAreas.put(Integer.valueOf(cId), wAItems);
                }
            }
        }
    }

    /**
     * Empties the existing containers, or creates them, so a rebuild after an area refresh does
     * not append to old entries.
     */
    private void resetWheelLists() {
        if (wheelProvinces == null) {
            wheelProvinces = new ArrayList<BTWheelView.WheelItem>();
        } else {
            wheelProvinces.clear();
        }
        if (wheelCities == null) {
            wheelCities = new HashMap<Integer, ArrayList<BTWheelView.WheelItem>> ();
        } else {
            wheelCities.clear();
        }
        if (wheelAreas == null) {
            wheelAreas = new HashMap<Integer, ArrayList<BTWheelView.WheelItem>> ();
        } else {
            wheelAreas.clear();
        }
    }

    /**
     * The dialog is created only once, with this activity as its selection listener. Later handler
     * runs reuse it.
     */
    private void createAddressDialog(){
        if (addressDialog == null) {
            addressDialog = new BTAddressChoiceDialog(this, true);
            addressDialog.setOnAdderssSelectedListener(this);
        }
    }

    /**
     * Each time the picker opens, it gets the current wheel data and ids so it can start at the
     * existing selection. Unresolved ids are passed as -1.
     */
    private void showAddressDialog() {
        if (addressDialog != null) {
            addressDialog.setData(wheelProvinces, wheelCities, wheelAreas, provinceId, cityId, districtId);
            addressDialog.show();
        }
    }

    /**
     * Visibility is changed only when needed. When showing, INVISIBLE is treated the same as GONE.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (progressView.getVisibility() == View.GONE
                        || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Finds the first province whose title equals the name exactly and whose id is non-null.
     * Returns -1 for an empty name, missing data or no match.
     */
    private int findProvinceId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (provinceItems != null) {
            for (int i = 0; i < provinceItems.size(); i++) {
                AreaItem item = provinceItems.get(i);
                if (item != null) {
                    if (name.equals(item.getTitle()) && item.getId() != null) {
                        return item.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same title match, limited to the cities stored under the current provinceId. While
     * provinceId is still -1, the list fetched is the one keyed -1.
     */
    private int findCityId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (cityItems != null) {
            ArrayList<AreaItem> items = cityItems.get(provinceId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null) {
                        if (name.equals(item.getTitle()) && item.getId() != null) {
                            return item.getId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same title match, limited to the districts stored under the current cityId.
     */
    private int findDistrictId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (areaItems != null) {
            ArrayList<AreaItem> items = areaItems.get(cityId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null) {
                        if (name.equals(item.getTitle()) && item.getId() != null) {
                            return item.getId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Maps an id back to its province item, or null. getId() returns an Integer, which is unboxed
     * against the int, so the values are compared, not the references.
     */
    private AreaItem findProvinceItem(int id) {
        if (provinceItems != null) {
            for (int i = 0; i < provinceItems.size(); i++) {
                AreaItem item = provinceItems.get(i);
                if (item != null && item.getId() != null) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the cities of the current provinceId field, so the id passed must belong to
     * that province, or null is returned.
     */
    private AreaItem findCityItem(int id) {
        if (cityItems != null) {
            ArrayList<AreaItem> items = cityItems.get(provinceId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && item.getId() != null) {
                        if (item.getId() == id) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the districts of the current cityId field, and returns null when the id is not
     * among them.
     */
    private AreaItem findDistrictItem(int id) {
        if (areaItems != null) {
            ArrayList<AreaItem> items = areaItems.get(cityId);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    AreaItem item = items.get(i);
                    if (item != null && item.getId() != null) {
                        if (item.getId() == id) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The text getters trim their input and return "" for a missing view, so a field of only
     * spaces fails the empty checks in submitAddress.
     */
    private String getNameText() {
        String text = "";
        if (nameEdit != null) {
            text = nameEdit.getText().toString().trim();
        }
        return text;
    }

    private String getPhoneText() {
        String text = "";
        if (phoneEdit != null) {
            text = phoneEdit.getText().toString().trim();
        }
        return text;
    }

    private String getDistrictText() {
        String text = "";
        if (districtText != null) {
            text = districtText.getText().toString().trim();
        }
        return text;
    }

    private String getAddressText() {
        String text = "";
        if (addressEdit != null) {
            text = addressEdit.getText().toString().trim();
        }
        return text;
    }

    /**
     * A null item gives "", so an id that cannot be resolved becomes an empty part in the saved
     * location.
     */
    private String getAreaTitle(AreaItem item) {
        if (item != null) {
            return item.getTitle();
        }
        return "";
    }

    /**
     * Checks run in this order: name, phone present, phone format, district, address. The first
     * failure shows a tip, focuses its field where one applies, and releases the submitting flag.
     * The district check uses the displayed text, while the saved parts come from the ids.
     */
    private void submitAddress() {
        if (submitting) {
            return;
        }
        submitting = true;
        String name = getNameText();
        if (TextUtils.isEmpty(name)) {
            submitting = false;
            ConfigCommonUtils.showTipInfo(this, R.string.str_mall_create_address_name_tip);
            nameEdit.requestFocus();
            return;
        }
        String phone = getPhoneText();
        if (TextUtils.isEmpty(phone)) {
            submitting = false;
            ConfigCommonUtils.showTipInfo(this, R.string.str_mall_create_address_phone_tip);
            phoneEdit.requestFocus();
            return;
        }
        // A non-empty phone must also pass RegexUtils' phone-number check.
        if (!RegexUtils.isValidPhoneNum(phone)) {
            submitting = false;
            ConfigCommonUtils.showTipInfo(this, R.string.str_mall_create_address_phone_tip_1);
            phoneEdit.requestFocus();
            return;
        }
        String district = getDistrictText();
        if (TextUtils.isEmpty(district)) {
            submitting = false;
            ConfigCommonUtils.showTipInfo(this, R.string.str_mall_create_address_district_tip);
            return;
        }
        String address = getAddressText();
        if (TextUtils.isEmpty(address)) {
            submitting = false;
            ConfigCommonUtils.showTipInfo(this, R.string.str_mall_create_address_address_tip);
            if (addressEdit != null) {
                addressEdit.requestFocus();
            }
            return;
        }
        // Titles come from the selected ids, not from the displayed district text. An id that
        // resolves to nothing gives an empty string.
        String provinceText = getAreaTitle(findProvinceItem(provinceId));
        String cityText = getAreaTitle(findCityItem(cityId));
        String districtText = getAreaTitle(findDistrictItem(districtId));
        MallMgr mgr = MallMgr.getInstance();
        // When a cached address exists for addressId the form updates it. When getAddress returns
        // null, a new address is built.
        MallAddress oldAddress = mgr.getAddress(addressId);
        if (oldAddress != null) {
            // The copy keeps the id, uid, timestamps, default flag and status, so the update
            // carries the existing identity. Only its JSON data is replaced, and the cached object
            // is left as it is.
            MallAddress newAddress = copyAddress(oldAddress);
            boolean isUpdate = false;
            // Each entered value is compared with the stored one. Changing only the phone, for
            // example, sets isUpdate. If every value is equal, the page closes without a request.
            // A null stored field never equals an entered string, so it also counts as a change.
            Location location = GsonUtil.convertJsonToObj(oldAddress.getJsonData(), Location.class);
            if (location != null) {
                if (!name.equals(location.getName())) {
                    isUpdate = true;
                } else if (!phone.equals(location.getPhone()) || !provinceText.equals(location.getProvince()) ||
                        !cityText.equals(location.getCity()) || !districtText.equals(location.getDistrict()) ||
                        !address.equals(location.getAddress())) {
                    isUpdate = true;
                }
                if (isUpdate) {
                    Location newLocation = new Location();
                    newLocation.setProvince(provinceText);
                    newLocation.setCity(cityText);
                    newLocation.setDistrict(districtText);
                    newLocation.setName(name);
                    newLocation.setPhone(phone);
                    newLocation.setAddress(address);
                    String json = "";
                    try {
                        json = GsonUtil.createGson().toJson(newLocation);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    newAddress.setJsonData(json);
                    // A wait dialog stays up until the "/mall/address/update" reply hides it.
                    mgr.requestUpdateAddress(0, newAddress);
                    showWaitDialog();
                } else {
                    finish();
                }
            } else {
                submitting = false;
            }
        } else {
            // A new address gets the current user's UID when a user is present, and a location
            // built from the same fields. The reply arrives on "/mall/address/add".
            MallAddress newAddress = new MallAddress();
            if (UserDataMgr.getInstance().getUser() != null) {
                newAddress.setUid(UserDataMgr.getInstance().getUser().getUID());
            }
            Location newLocation = new Location();
            newLocation.setProvince(provinceText);
            newLocation.setCity(cityText);
            newLocation.setDistrict(districtText);
            newLocation.setName(name);
            newLocation.setPhone(phone);
            newLocation.setAddress(address);
            String json = "";
            try {
                json = GsonUtil.createGson().toJson(newLocation);
            }catch (Exception e){
                e.printStackTrace();
            }
            newAddress.setJsonData(json);
            mgr.requestAddAddress(newAddress);
            showWaitDialog();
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

    /**
     * The fixed page name for this screen.
     */
    @Override
    public String getPageName() {
        return "Mall_Edit_Address";
    }

    /**
     * A negative id from the picker keeps the previous value for that level. Titles are then
     * resolved in order, because the city lookup uses this.provinceId and the district lookup uses
     * this.cityId. The label always has three parts joined by spaces, so province "P", an
     * unresolved city and district "D" give "P  D" with two spaces.
     */
    @Override
    public void onSelected(int provinceId, int cityId, int districtId) {
        if (provinceId >= 0) {
            this.provinceId = provinceId;
        }
        if (cityId >= 0) {
            this.cityId = cityId;
        }
        if (districtId >= 0) {
            this.districtId = districtId;
        }
        String province = "";
        AreaItem item = findProvinceItem(this.provinceId);
        if (item != null) {
            province = item.getTitle();
        }
        String city = "";
        item = findCityItem(this.cityId);
        if (item != null) {
            city = item.getTitle();
        }
        String area = "";
        item = findDistrictItem(this.districtId);
        if (item != null) {
            area = item.getTitle();
        }
        if (this.districtText != null) {
            this.districtText.setText(province + " " + city + " " + area);
        }
    }

    /**
     * Copies seven fields into a new MallAddress so changing its JSON leaves the cached original
     * as it is. A null input gives an empty address.
     */
    private MallAddress copyAddress(MallAddress address) {
        MallAddress copy = new MallAddress();
        if (address != null) {
            copy.setCreateTime(address.getCreateTime());
            copy.setId(address.getId());
            copy.setUid(address.getUid());
            copy.setIsDefault(address.getIsDefault());
            copy.setStatus(address.getStatus());
            copy.setJsonData(address.getJsonData());
            copy.setUpdateTime(address.getUpdateTime());
        }
        return copy;
    }
}
