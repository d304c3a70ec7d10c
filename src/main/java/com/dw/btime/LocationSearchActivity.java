/*
 * Lets the user search places by keyword near their position with the AMap services SDK, and
 * returns the chosen place to the caller. On create it starts a location request. On success the
 * coordinates are stored in GPS form, reverse-geocoded to set the city, and setState(0, ...) is
 * applied; three failed fixes apply it without a city lookup. Each new search builds a
 * PoiSearch.Query limited to that city and a 50 km bound, and the asynchronous callback turns each
 * returned page into list rows filtered by the keyword. Picking a place finishes with its
 * coordinates, title and address, while the manual-create row detours through
 * LocationManualActivity and forwards that screen's result.
 */
package com.dw.btime;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.BTLocationMgr;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTPinyinUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocationItem;
import com.dw.btime.view.LocationItemView;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen whose mItems holds LocationItem rows (itemType 0) followed by a footer built in
 * updateList: itemType 1 for manual creation or itemType 2 for load more.
 */
public class LocationSearchActivity extends BTListBaseActivity {
    /**
     * Current search query. onPoiSearched compares each result's query against it, so a response
     * to any other query adds no rows.
     */
    private PoiSearch.Query query;
    /**
     * Starts as the "city" intent extra and is replaced by the reverse-geocoded city when one is
     * found. It is passed to the query together with setCityLimit(true).
     */
    private String city;
    /**
     * Trimmed text of the last submitted search. It also filters titles, drives highlighting,
     * labels the manual-create row and goes to analytics.
     */
    private String keyword;
    //poi搜索入口
    private PoiSearch poiSearch;
    /**
     * One-based page of the current query. It is reset to 1 for a new keyword and raised by one
     * per load-more request; the callback treats pageIndex == 1 as a fresh list.
     */
    private int pageIndex;
    //重新定位次数
    private int locationFailCount;
    /**
     * Set once a search request is issued and cleared only at the end of updateList. Taps, the IME
     * search key and load-more calls are ignored while it is set.
     */
    private boolean searching = false;

    private MonitorEditText keyEditText;
    private ImageView cleanButton;
    private TextView searchButton;
    private LocationAdapter adapter;
    /**
     * Held in GPS form (output of gcj02_To_Gps84) and converted back with convertGpsToAMap
     * whenever the SDK needs a LatLonPoint. Zero means no fix has been stored.
     */
    private double latitude;
    private double longitude;
    private BTLocationMgr locationMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        setContentView(R.layout.location_search_list);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view swallows touches so they do not reach views beneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);
        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEditText != null) {
                    keyEditText.setText("");
                }
            }
        });

        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard as soon as the user touches or drags the list. Returning
                // false keeps scrolling and item clicks working.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        searchButton = (TextView) findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(false);
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        keyEditText = (MonitorEditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(false);
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(textWatcher);
        keyEditText.requestFocus();
        // Here latitude and longitude still hold their default zero, so the else branch runs:
        // state 1 is set and a location request starts. showResult later switches to state 0.
        if (latitude != 0 && longitude != 0) {
            setState(0, false, false, false);
        } else {
            setState(1, false, false, false);
            if (latitude != 0 && longitude != 0) {
                setupPoiSearch_geocode();
            } else {
                requestLocation();
            }
            BTLog.d("LocationSearchActivity", "onCreate: requestCity");
        }
    }

    private void requestLocation() {
        if (locationMgr == null) {
            locationMgr = new BTLocationMgr(this);
        }
        // Only locMethod 0 moves on to the geocode step. This happens even when location is null,
        // leaving the coordinates at zero. Any other value counts as a failure, and the manager
        // keeps running until the third one.
        locationMgr.setOnLocationListener(new BTLocationMgr.OnLocationListener() {
            @Override
            public void onLocation(Location location, int locMethod) {
                if (locMethod == 0) {
                    if (location != null) {
                        // Converting with gcj02_To_Gps84 keeps the fields in the same GPS form
                        // that onListItemClick returns as its fallback.
                        double[] latLon = ConfigLocationUtils.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                        latitude = latLon[0];
                        longitude = latLon[1];
                    }
                    // Releasing before geocoding stops further callbacks from changing the
                    // coordinates or the failure count.
                    releaseLocationMgr();
                    setupPoiSearch_geocode();
                } else {
                    locationFailCount ++;
                    if (locationFailCount >= 3) {
                        releaseLocationMgr();
                        showResult();
                    }
                }
            }
        });
        locationMgr.startLocation();
    }

    /**
     * Stops, detaches and releases the manager, then nulls it so requestLocation builds a fresh
     * one. A second call does nothing.
     */
    private void releaseLocationMgr() {
        if (locationMgr != null) {
            locationMgr.stopLocation();
            locationMgr.setOnLocationListener(null);
            locationMgr.release();
            locationMgr = null;
        }
    }

    private void onListItemClick(int which) {
        if (mListView == null || adapter == null) {
            return;
        }
        // Adapter positions include list header views, so they are shifted. With one header,
        // position 1 maps to mItems index 0.
        int index = which - mListView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            BaseItem baseItem = (BaseItem) adapter.getItem(index);
            if (baseItem == null) {
                return;
            }
            // A type 0 row returns converted coordinates from item.lp, or the current position
            // when lp is null. A type 1 row opens manual entry under request code 94 with the
            // keyword as title. A type 2 row only hides the keyboard.
            if (baseItem.itemType == 0) {
                LocationItem item = (LocationItem) baseItem;
                Intent intent = new Intent();
                if (item.lp != null) {
                    double[] latLon = ConfigLocationUtils.gcj02_To_Gps84(item.lp.getLatitude(), item.lp.getLongitude());
                    intent.putExtra("latitude", latLon[0]);
                    intent.putExtra("longitude", latLon[1]);
                } else {
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                }
                intent.putExtra("title", item.title);
                intent.putExtra("address", item.address);
                AliAnalytics.logLocationClick(getPageNameWithId(),item.poiId , item.typeCode, keyword, index);
                setResult(RESULT_OK, intent);
                finish();
            } else if (baseItem.itemType == 1) {
                Intent intent = new Intent(this, LocationManualActivity.class);
                intent.putExtra("title", keyword);
                startActivityForResult(intent, 94);
            }
            hideKeyboard(keyEditText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of manual entry, leaves this screen
        // open.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 94: {
                if (data != null) {
                    // The manual screen's "address" extra is forwarded as "title", without
                    // coordinates or address, plus the "manual" flag so the caller can tell it
                    // from a picked POI.
                    String title = data.getStringExtra("address");
                    boolean manual = data.getBooleanExtra("manual", false);
                    Intent intent1 = new Intent();
                    intent1.putExtra("title", title);
                    intent1.putExtra("manual", manual);
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            }
                break;
            default:
                break;
        }
    }

    private void setupPoiSearch_geocode() {
        // The SDK works in AMap coordinates, so the stored GPS values are converted back first.
        double[] latlon = BTLocationUtils.convertGpsToAMap(this, latitude, longitude);
        final LatLonPoint lp = new LatLonPoint(latlon[0], latlon[1]);

        GeocodeSearch geocoderSearch = new GeocodeSearch(this.getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Responses arriving after the activity is destroyed are dropped.
                if (mDestroy) return;
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    // The city changes only when an address with a formatted address came back;
                    // otherwise the intent value stays. showResult runs in both cases.
                    city = result.getRegeocodeAddress().getCity();
                }

                showResult();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // Reverse-geocodes within a 200 m radius of lp in the AMap coordinate system. The answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void showResult() {
        // runOnUiThread runs the task at once on the main thread and posts it there otherwise, so
        // location and geocode callbacks can call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setState(0, false, false, false);
            }
        });
    }

    /**
     * With more false, starts page 1 of a new keyword with a new PoiSearch. With more true, asks
     * the existing query for the next page.
     */
    private void search(boolean more) {
        if (searching) {
            return;
        }
        hideKeyboard(keyEditText);
        if (!more) {
            String key = keyEditText.getText().toString();
            if (TextUtils.isEmpty(key)) {
                CommonUI.showTipInfo(this, R.string.str_location_search_empty_tip);
                return;
            }
            // Submitting exactly the previous keyword again is ignored, so page 1 is not reloaded.
            if (TextUtils.equals(key, keyword)) {
                return;
            }
            try {
                keyEditText.setSelection(key.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            keyword = key.trim();
            pageIndex = 1;
            // A POI type code stored in preferences overrides the default taken from resources.
            String poiCode = BTEngine.singleton().getSpMgr().getPoiCode();
            String countryPoiCode = getResources().getString(R.string.amap_keys);
            if (!TextUtils.isEmpty(poiCode)) {
                countryPoiCode = poiCode;
            }
            query = new PoiSearch.Query(keyword, countryPoiCode, city);
            // Requests 20 results per page. setCityLimit(true) keeps results inside the current
            // city.
            query.setPageSize(20);
            query.setCityLimit(true);
            // Must follow the query assignment, because the PoiSearch constructor takes the query.
            setupPoiSearch();

            //ali analytics
            AliAnalytics.logLocationSearch(getPageNameWithId(), keyword);
        } else {
            pageIndex ++;
        }

        if (query != null && poiSearch != null) {
            // The page number is written into the shared query just before each request, so one
            // query object serves every page.
            query.setPageNum(pageIndex);
            poiSearch.searchPOIAsyn();
            BTLog.d("LocationSearchActivity", "search: key : " + keyword + ", city : " + city + " , mLatitude : " + latitude + " , mLongitude : " + longitude);
        }
        searching = true;
    }

    private void setupPoiSearch() {
        // Each new keyword gets a new PoiSearch. Its listener reads the query and pageIndex fields
        // when the response arrives, not when it was sent.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int resultCode) {
                if (mDestroy) return;
                //解析result获取POI信息
                if (resultCode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();
                            BTLog.d("LocationSearchActivity", "onPoiSearched: " + (poiItems == null ? 0 : poiItems.size()));
                            // More pages exist only when getPageCount() > pageIndex. With 5
                            // pages and pageIndex 4 the check is 5 > 4, so a load-more footer is
                            // added. With pageIndex 5 it is 5 > 5, which is false, so the list
                            // ends with the manual-create entry instead.
                            if (poiItems != null && poiItems.size() > 0 && result.getPageCount() > pageIndex) {
                                updateList(poiItems, true, pageIndex == 1);
                            } else {
                                updateList(poiItems, false, pageIndex == 1);
                            }
                        } else {
                            updateList(null, false, pageIndex == 1);
                        }
                    } else {
                        updateList(null, false, pageIndex == 1);
                    }
                } else {
                    updateList(null, false, pageIndex == 1);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        double[] latlon = BTLocationUtils.convertGpsToAMap(this, latitude, longitude);
        final LatLonPoint lp = new LatLonPoint(latlon[0], latlon[1]);
        // Limits the search to a 50,000 m (50 km) radius around the current point.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 50000, true));
    }

    private void updateList(List<PoiItem> result, boolean more, boolean reset) {
        List<BaseItem> items = new ArrayList<>();
        if (result != null) {
            // The matching mode is chosen once per page. A keyword containing Chinese needs a
            // plain title substring match. Any other keyword must appear in the title's pinyin, so
            // Latin letters can match Chinese titles. getHanyuIndexFromPinyin supplies the
            // highlight range.
            boolean chinese = RegexUtils.CHINESE.matcher(keyword).find();
            StringBuilder addr = new StringBuilder();
            for (PoiItem item : result) {
                if (item == null) {
                    continue;
                }
                // One builder is reused for every item and cleared here, before the item can be
                // skipped.
                addr.setLength(0);
                BTLog.d("LocationSearchActivity", "updateList: " + item.getTitle() + ";" + item.getProvinceName()
                        + item.getCityName() + item.getAdName() + item.getSnippet()
                        + ";" + item.getDistance() + "m;" + item.getTypeDes());
                String title = item.getTitle();
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // start and end stay -1 for Chinese keywords or when no index pair is found, which
                // means no highlight range.
                int start = -1;
                int end = -1;
                if (!chinese) {
                    String pinyin = null;
                    try {
                        pinyin = BTPinyinUtils.getPinyin(this, title);
                        int[] indexs = BTPinyinUtils.getHanyuIndexFromPinyin(this, title, keyword);
                        if (indexs != null) {
                            start = indexs[0];
                            end = indexs[1];
                            BTLog.d("LocationSearchActivity", "updateList: " + "start : " + start + ", end : " + end);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If pinyin conversion throws, pinyin stays null, so the item is dropped like
                    // a non-matching one.
                    if (TextUtils.isEmpty(pinyin) || !pinyin.contains(keyword)) {
                        continue;
                    }
                } else if (!title.contains(keyword)) {
                    continue;
                }

                // The address joins province, city, district and snippet with no separators,
                // skipping empty parts. For example, parts "A", "", "C", "D" give "ACD".
                if (!TextUtils.isEmpty(item.getProvinceName())) {
                    addr.append(item.getProvinceName());
                }
                if (!TextUtils.isEmpty(item.getCityName())) {
                    addr.append(item.getCityName());
                }
                if (!TextUtils.isEmpty(item.getAdName())) {
                    addr.append(item.getAdName());
                }
                if (!TextUtils.isEmpty(item.getSnippet())) {
                    addr.append(item.getSnippet());
                }

                // itemType 0 marks a selectable place row. Distance becomes text with an "m"
                // suffix, such as 350 becoming "350m".
                LocationItem liItem = new LocationItem(0);
                liItem.locType = 1;
                liItem.title = title;
                liItem.address = addr.toString();
                liItem.distance = item.getDistance() + "m";
                liItem.poiId = item.getPoiId();
                liItem.typeCode = item.getTypeCode();
                liItem.lp = item.getLatLonPoint();
                liItem.start = start;
                liItem.end = end;
                items.add(liItem);
            }
        }
        // Adds a load-more footer while more pages exist, otherwise the manual-create row. So the
        // manual-create row appears only after the last page, or after an empty or failed page.
        if (more) {
            items.add(new BaseItem(2));
        } else {
            items.add(new BaseItem(1));
        }
        // A first page replaces mItems entirely. A later page first drops the old load-more footer
        // and then appends. For example, 20 rows plus a footer, followed by 15 matching rows from
        // page 2, gives 35 rows plus one new footer.
        if (reset) {
            mItems = items;
        } else {
            removeMoreItem();
            mItems.addAll(items);
        }
        refreshList(reset);
        // The only place searching is cleared, which allows the next search or load-more.
        searching = false;
    }

    private void removeMoreItem() {
        if (mItems != null) {
            // Scans from the end, where the footer sits, and removes only the first type-2 item it
            // finds.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    mItems.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Drops this activity's listener and the query from the search object. The mDestroy check in
     * the callback also guards late responses.
     */
    private void releasePoiSearch() {
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
            poiSearch.setQuery(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyEditText != null) {
            keyEditText.removeTextChangedListener(textWatcher);
            // The watcher is removed before the field is nulled, so the edit text keeps no
            // reference to it.
            textWatcher = null;
        }
        releasePoiSearch();
        releaseLocationMgr();
    }

    /**
     * The first call creates the adapter and binds it. Later calls only notify it. A reset scrolls
     * back to the top, so a new keyword's results start at the first row.
     */
    private void refreshList(final boolean reset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new LocationAdapter();
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (reset) {
                    mListView.setSelection(0);
                }
            }
        });
    }

    private void exit() {
        hideKeyboard(keyEditText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(LocationSearchActivity.this, editText);
    }

    @Override
    public String getPageName() {
        return "Page_Location_Search";
    }

    /**
     * Requests the next page. search(true) returns at once while a page is still pending.
     */
    @Override
    public void onBTMore() {
        search(true);
    }

    /**
     * Returns 2, the same itemType that updateList and LocationAdapter use for the load-more
     * footer.
     */
    @Override
    public int getBTItemMoreType() {
        return 2;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (keyEditText != null) {
                SmileyParser parser = SmileyParser.getInstance();
                // Smiley spans are reapplied to the whole editable on every change.
                parser.addSmileySpans(LocationSearchActivity.this, keyEditText.getText());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clean button appears with any text and is hidden when the field is empty.
            updateCleanButton(!TextUtils.isEmpty(s));
            // Caps input at 20 characters. Utils.afterBeyondMaxText receives the cursor position
            // and the limit. setText re-enters this watcher with the shortened text, the cursor
            // moves to the end, and a tip is shown.
            if (s.length() > 20) {
                if (keyEditText != null) {
                    String str = Utils.afterBeyondMaxText(keyEditText.getSelectionStart(),
                            20, s.toString());
                    keyEditText.setText(str);
                    keyEditText.setSelection(str.length());
                }
                CommonUI.showTipInfo(LocationSearchActivity.this, R.string.str_comment_text_count_limit);
            }
        }
    };

    /**
     * When step is true the button is shown; otherwise it is set to GONE. Visibility is written
     * only when it actually changes.
     */
    private void updateCleanButton(boolean step) {
        if (cleanButton != null) {
            int visible = cleanButton.getVisibility();
            if (step) {
                if (visible == View.INVISIBLE || visible == View.GONE) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (visible == View.VISIBLE) {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        }
    }

    class LocationAdapter extends BaseAdapter {
        private LocationAdapter() {}

        /**
         * Three view types match itemType 0, 1 and 2. getItemViewType returns itemType directly,
         * so item types must stay within 0..2 for recycling to work.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Row ids are not used; every row reports 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }
            View itemView = convertView;
            // Views are inflated only when none is recycled. Per-type recycling means a reused
            // view already has the layout and tag for this row's type.
            if (itemView == null) {
                if (baseItem.itemType == 0) {
                    itemView = LayoutInflater.from(LocationSearchActivity.this).inflate(R.layout.location_list_item, parent, false);
                } else if (baseItem.itemType == 1) {
                    itemView = LayoutInflater.from(LocationSearchActivity.this).inflate(R.layout.location_custom_item, parent, false);
                    CustomHolder holder = new CustomHolder();
                    holder.text = (MonitorTextView) itemView.findViewById(R.id.custom_tv);
                    itemView.setTag(holder);
                } else if (baseItem.itemType == 2) {
                    itemView = LayoutInflater.from(LocationSearchActivity.this).inflate(R.layout.location_list_item_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = itemView.findViewById(R.id.more_item_progress);
                    holder.more = itemView.findViewById(R.id.more_item_tv);
                    holder.loading = itemView.findViewById(R.id.more_item_loading);
                    ((TextView)holder.loading).setText(R.string.str_get_location);
                    itemView.setTag(holder);
                }
            }
            if (itemView != null) {
                if (baseItem.itemType == 0) {
                    LocationItem item = (LocationItem) baseItem;
                    itemView.setBackgroundResource(R.color.bg_card_item);
                    ((LocationItemView) itemView).setInfo(item, keyword);
                } else if (baseItem.itemType == 1) {
                    CustomHolder holder1 = (CustomHolder) itemView.getTag();
                    if (holder1 != null) {
                        // The manual-create row shows the current keyword formatted into
                        // str_location_manually_create_format.
                        holder1.text.setText(getResources().getString(R.string.str_location_manually_create_format, keyword));
                    }
                } else if (baseItem.itemType == 2) {
                    itemView.setBackgroundResource(R.color.bg_card_item);
                    MoreItemHolder holder1 = (MoreItemHolder) itemView.getTag();
                    // A load-more footer always shows the progress bar and loading text and hides
                    // the "more" label.
                    holder1.progressBar.setVisibility(View.VISIBLE);
                    holder1.loading.setVisibility(View.VISIBLE);
                    holder1.more.setVisibility(View.GONE);
                }
            }
            return itemView;
        }
    }

    /**
     * Holds the manual-create row's text view, stored as that view's tag.
     */
    class CustomHolder {
        MonitorTextView text;

        private CustomHolder() {}
    }
}
