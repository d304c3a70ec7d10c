/*
 * Shows a list of nearby places for a GPS fix, using the AMap reverse-geocode and POI search
 * services. Coordinates in mLatitude/mLongitude are converted to AMap's system and reverse
 * geocoded to fill mCity. aroundSearch then pages through POIs within 3000 m of the fix and
 * appends them to mItems, with a trailing "more" row while further pages exist. mLocateState is
 * the shared state that gates new requests and drives the more row's spinner. Result handling
 * reaches the list through MyApplication.mHandler posts, and a tapped row is turned into an Intent
 * of coordinates and address for the registered listener.
 */
package com.dw.btime.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.dw.btime.CommonUI;
import com.dw.btime.LocationTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;

import java.util.List;

/**
 * Subclasses supply mItems and mAdapter and set mLatitude/mLongitude; this base runs the geocode,
 * search, paging and click handling on that shared list.
 */
public class LocationBaseView extends BTListBaseView{
    public static final int LOC_NONE = 0;//不显示地址
    public static final int LOC_PHOTO = 2;//显示拍照地点
    public static final int LOC_ACTIVITY = 3;

    public static final int ITEM_LOC_NONE = 0;//不显示地址
    public static final int ITEM_LOC_ADDRESS= 1;//显示地址

    /**
     * Row kinds stored in BaseItem.itemType; they must stay within 0..2 because the adapter
     * reports three view types for recycling.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_LOCATION= 1;
    protected static final int TYPE_HEAD = 2;

    /**
     * Values of mLocateState; LOCATING, POI_SEARCHING and LOCATE_REGECODE count as busy in
     * isSearching, and only POI_SEARCH_DONE allows fetching another page.
     */
    protected static final int LOCATING = 1;
    protected static final int LOCATE_REGECODE = 2;

    protected static final int REGECODE_FAILED = 3;
    protected static final int POI_SEARCHING = 4;
    protected static final int POI_SEARCH_DONE = 5;
    protected static final int LOCATE_NONE = 1;
    protected static final int POI_NO_RESULT = 6;
    protected static final int POI_SEARCH_FAILED = 7;

    protected LayoutInflater mInflater;

    protected String mAddress;
    protected String mCity;
    protected String mCityFull;

    /**
     * Raw GPS fix; each AMap query converts it with BTLocationUtils.convertGpsToAMap first.
     */
    protected double mLatitude = 0;
    protected double mLongitude = 0;

    protected Adapter mAdapter;

    protected int mLocateState = LOCATE_NONE;
    /**
     * Backing list shared by the adapter, the click handler and the POI result handler; it is
     * changed on the handler thread via posted runnables.
     */
    protected List<BaseItem> mItems = null;
    /**
     * One shared "more" row, removed before new POIs are appended and re-added at the end when
     * mHaveMorePoi is set.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    protected String mTitle;
    protected String mDistance;
    protected Runnable mCurNotiRunnable;
    protected Runnable mPhotoNotiRunnable;
    protected PoiSearch mPoiSearch;
    protected PoiSearch.Query mQuery;
    protected PoiResult mPoiResult;
    protected  boolean mIsPhotoTab;
    protected OnLocationTabListItemClickListener mListener;
    protected boolean isFromCurrent;
    /**
     * Set in onDestroy so that late reverse-geocode callbacks are dropped.
     */
    protected boolean mDestory;
    /**
     * 1-based page index of the current POI query; reset to 1 by aroundSearch and raised by
     * aroundSearchNext.
     */
    protected int mCurrentPage;
    protected boolean mHaveMorePoi;
    protected boolean mIsManual;
    /**
     * Class-wide coordinates put into the click Intent when the row is the current city or carries
     * no point of its own.
     */
    protected static double latitude = 0;
    protected static double longitude = 0;
    private Context mContext;
    private BaseActivity mActivity;
    protected boolean showSettingBtn;//设置按钮

    public class Adapter extends BaseAdapter {
        protected Adapter() {

        }

        @Override
        public int getCount() {
            if(mItems != null){
                return mItems.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position < mItems.size()){
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes position is valid; getItem returns null past the end, so this would throw
            // for such positions.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            View v = convertView;
            if(v == null){
                // Header rows are a plain 10 dp tall spacer filled with the page background
                // colour, not an inflated layout.
                if(item.itemType == TYPE_HEAD){
                    int height = BTScreenUtils.dp2px(mContext, 10);
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageResource(R.color.bg_page);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                    v = imageView;
                } else if(item.itemType == TYPE_MORE){
                    v = mInflater.inflate(R.layout.location_list_item_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    holder.more = v.findViewById(R.id.more_item_tv);
                    holder.loading = v.findViewById(R.id.more_item_loading);
                    ((TextView)holder.loading).setText(R.string.str_get_location);
                    v.setTag(holder);
                    // Tapping the more row asks for the next page; aroundSearchNext ignores the
                    // tap unless the last search finished successfully.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            aroundSearchNext();
                        }
                    });
                }else {
                    v = mInflater.inflate(R.layout.location_list_item, parent, false);
                }
            }
            // Recycled more rows are refreshed on every bind, so the spinner or "more" text
            // follows the current isSearching state after notifyDataChanged.
            if(item.itemType == TYPE_MORE){
                MoreItemHolder holder = (MoreItemHolder) v.getTag();
                if(isSearching()){
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.more.setVisibility(View.GONE);
                }else {
                    holder.more.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    ((TextView)holder.more).setText(R.string.str_location_more);
                }
            }else {
                // Location rows are bound only when the inflated root is a LocationItemView; the
                // item is cast to LocationItem without a check.
                if(v instanceof  LocationItemView){
                    ((LocationItemView)v).setInfo((LocationItem) item,null);
                }
            }
            return v;
        }
    }



    public interface OnLocationTabListItemClickListener {
        public void tabListItemClick(Intent intent);
    }


    /**
     * Inflates the list layout into this view and wires this view as the scroll listener, so
     * onScroll can trigger paging.
     */
    public LocationBaseView(Context context) {
        super(context);
        mContext = context;
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity)context;
        }
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.locatoin_list, this, true);
        mEmpty = v.findViewById(R.id.empty);
        mEmpty.setVisibility(GONE);
        mListView = v.findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleItemClick((ListView) adapterView, view,i ,l);
            }
        });
    }

    public void setListener(OnLocationTabListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Toggles only on a real visibility change, so the prompt text and settings button are set up
     * once each time the empty view appears.
     */
    public void setEmptyVisible(boolean show){
        if(mEmpty != null){
            if(show){
                if(mEmpty.getVisibility() == View.INVISIBLE || mEmpty.getVisibility() == View.GONE){
                    mEmpty.setVisibility(VISIBLE);
                    TextView tv = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
                    Button setting = (Button) mEmpty.findViewById(R.id.setting);
                    if (tv != null) {
                        String prompt = getResources().getString(R.string.str_location_cant_accquire);
                        if(!TextUtils.isEmpty(prompt)){
                            tv.setText(prompt);
                        }
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_data, 0, 0);
                    }
                    // The settings button appears only inside LocationTabActivity with
                    // showSettingBtn on and while neither coarse nor fine location permission is
                    // granted; in every other case it is hidden.
                    if (mActivity instanceof LocationTabActivity && showSettingBtn) {
                        if (!PermissionTool.checkPermissions(getContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            BTViewUtils.setViewVisible(setting);
                            setting.setOnClickListener(this::openAppSettings);
                        } else {
                            BTViewUtils.setViewGone(setting);
                        }
                    } else {
                        BTViewUtils.setViewGone(setting);
                    }
                }
            }else{
                if(mEmpty.getVisibility() == View.VISIBLE){
                    mEmpty.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 进入系统设置-应用
     */
    private void openAppSettings(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" scheme URI with this app's package name opens the app's details page; the
        // result returns to the activity under REQUEST_LOCATION_PERMISSION_CODE.
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, LocationTabActivity.REQUEST_LOCATION_PERMISSION_CODE);
    }

    public String getCity(){
        return mCity;
    }

    private void handleItemClick(ListView listView, View view, int position, long id){
        if(mListView == null || mAdapter == null){
            return;
        }
        // Clicks that fall outside the adapter range once list header rows are subtracted are
        // ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if(pos < 0 || pos >= mAdapter.getCount()){
            return;
        }
        Intent intent = new Intent();
        BaseItem bItem = mItems.get(position);
        // The more row is handled by its own click listener in getView, so list clicks on it do
        // nothing here.
        if(bItem == null || bItem.itemType ==TYPE_MORE ){
            return;
        }
        LocationItem item = (LocationItem) mItems.get(position);
        if(item != null){
            // locType 1 marks POI rows built in addPoiItems.
            if(item.locType == TYPE_LOCATION){
                // A row titled the same as the current city uses the stored device coordinates;
                // other POIs convert their GCJ-02 point back to WGS-84, e.g. gps[0] is latitude
                // and gps[1] longitude.
                boolean currentCity = !TextUtils.isEmpty(mCity)&& TextUtils.equals(mCity,item.title);
                if(currentCity) {
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                } else {
                    if (item.lp != null) {
                        double[] gps = ConfigLocationUtils.gcj02_To_Gps84(item.lp.getLatitude(), item.lp.getLongitude());
                        intent.putExtra("latitude", gps[0]);
                        intent.putExtra("longitude", gps[1]);
                    } else {
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                    }
                }
                intent.putExtra("title", item.title);
                intent.putExtra("address", item.address);
                intent.putExtra("distance", item.distance);
                // isCurrent is true for the current-location tab and false for the photo tab.
                intent.putExtra("isCurrent", !mIsPhotoTab);
                intent.putExtra("manual", false);
                AliAnalytics.logLocationClick("Act_Location_Tab", item.poiId, item.typeCode, null, position);
            } else if(item.locType == 0){//不显示地址
                intent.putExtra("isCurrent", !mIsPhotoTab);
                intent.putExtra("manual", false);
            }
        }
        // Without a listener the built Intent is dropped.
        if(mListener != null){
            mListener.tabListItemClick(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Pending notification runnables are removed from the shared application handler so they
        // cannot run after this view is gone.
        if(mCurNotiRunnable != null){
            MyApplication.mHandler.removeCallbacks(mCurNotiRunnable);
            mCurNotiRunnable = null;
        }
        if (mPhotoNotiRunnable != null){
            MyApplication.mHandler.removeCallbacks(mPhotoNotiRunnable);
            mPhotoNotiRunnable = null;
        }
        mDestory = true;
        super.onDestroy();
    }

    /**
     * (0, 0) is taken as "no fix"; any non-zero latitude or longitude counts as usable.
     */
    protected boolean isLatLongOk() {
        return mLatitude != 0 || mLongitude != 0;
    }

    /**
     * Runs on the application handler; an empty city sets REGECODE_FAILED, shows a tip and the
     * empty view and drops the more row, while a non-empty one only stores mCity.
     */
    protected void getLocationAddressDone(final String city) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(city)){
                    mLocateState = REGECODE_FAILED;
                        mCityFull = null;

                    CommonUI.showTipInfo(mContext,getResources().getString(R.string.str_location_regecode));
                    removeLoadMoreItem();
                    notifyDataChanged();
                    setEmptyVisible(true);
                }else {
                        mCity = city;

                }
            }
        });
    }

    protected void notifyDataChanged(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // Fires when the last visible row is the last item, e.g. first 10 + 10 visible == 20
        // total; mHaveMorePoi stops it once the last page is loaded.
        if (i + i1 == i2 && mHaveMorePoi) {
            aroundSearchNext();
        }
    }

    /**
     * The LOCATE_REGECODE guard stops a second reverse geocode from starting while one is pending.
     */
    protected void getLocationAddress(){
        if(mLocateState != LOCATE_REGECODE){
            mLocateState = LOCATE_REGECODE;
            double[] gps =  BTLocationUtils.convertGpsToAMap(mContext, mLatitude, mLongitude);
            LatLonPoint lp = new LatLonPoint(gps[0],gps[1]);
            GeocodeSearch geocodeSearch = new GeocodeSearch(mContext.getApplicationContext());
            geocodeSearch.setOnGeocodeSearchListener( new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int code) {
                    // Results arriving after onDestroy are ignored, so no state or UI is touched.
                    if(mDestory){
                        return;
                    }
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        String city = result.getRegeocodeAddress().getCity();
                        // mCityFull joins province and city, e.g. "Zhejiang" + "Hangzhou" gives
                        // "ZhejiangHangzhou"; with an empty city, "Beijing" + "" gives "Beijing",
                        // and that value is reported instead.
                        if(result.getRegeocodeAddress().getProvince() != null){
                            mCityFull = result.getRegeocodeAddress().getProvince() + city;
                        }else{
                            mCityFull = city;
                        }
                        if(!TextUtils.isEmpty(city)){
                            getLocationAddressDone( city);
                        }else{
                            getLocationAddressDone(mCityFull);
                        }
                    } else {
                        getLocationAddressDone( null);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });

            // Looks up the address within 200 m of the point, with coordinates given in AMap's own
            // system.
            RegeocodeQuery query = new RegeocodeQuery(lp, 200,"autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Starts a fresh search from page 1 and clears any previous result, so aroundSearchNext cannot
     * continue an old query.
     */
    protected void aroundSearch(){
        try {
            mLocateState = POI_SEARCHING;
            mPoiResult = null;
            mCurrentPage = 1;
            // A stored POI type code takes precedence; the string resource is used only when none
            // is saved.
            String poiCode = BTEngine.singleton().getSpMgr().getPoiCode();
            if(TextUtils.isEmpty(poiCode)){
                poiCode = getResources().getString(R.string.amap_keys);
            }
            BTLog.d("LocationBaseView", "aroundSearch: " + poiCode);
            // Empty keyword with the type code, restricted to mCity; pages hold 20 POIs each.
            mQuery = new PoiSearch.Query("", poiCode, mCity);
            mQuery.setPageSize(20);
            mQuery.setPageNum(mCurrentPage);
            double[] gps =  BTLocationUtils.convertGpsToAMap(mContext, mLatitude, mLongitude);
            LatLonPoint lp = new LatLonPoint(gps[0],gps[1]);
            mPoiSearch = new PoiSearch(mContext, mQuery);
            mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    // 1000 表示搜索成功
                    if (rCode == 1000) {
                        if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                            // Results for any query other than the current mQuery are discarded,
                            // so a superseded search cannot add rows.
                            if (poiResult.getQuery().equals(mQuery)) {// 是否是同一条
                                mPoiResult = poiResult;
                                List<PoiItem> poiItems = mPoiResult.getPois();
                                if(poiItems != null && poiItems.size() > 0){
                                    // More pages exist while pageCount exceeds the current page.
                                    // With 5 pages on page 4, 5 > 4, so page 5 can be fetched. On
                                    // page 5 no further request is made.
                                    if (mPoiResult.getPageCount() > mCurrentPage) {
                                        mHaveMorePoi = true;
                                    }else {
                                        mHaveMorePoi = false;
                                    }
                                    mLocateState = POI_SEARCH_DONE;
                                    addPoiItems(poiItems);
                                }else{
                                    mLocateState = POI_NO_RESULT;
                                }
                            }
                        }else{
                            mLocateState = POI_NO_RESULT;
                        }
                    } else {
                        mLocateState = POI_SEARCH_FAILED;
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });

            // Limits results to a 3000 m circle around the converted fix.
            mPoiSearch.setBound(new PoiSearch.SearchBound(lp, 3000));
            mPoiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the search callback; the list work is posted to the application handler before
     * mItems is touched.
     */
    private void addPoiItems(final List<PoiItem> poiItems){
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mItems == null){
                    return;
                }
                removeLoadMoreItem();
                StringBuilder sb = new StringBuilder();
                LocationItem addItem = null;
                // Finds the first selected location row, whose POI is then skipped below to avoid
                // a duplicate entry.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem bItem = mItems.get(i);
                    if (bItem == null || bItem.itemType == TYPE_MORE) {
                        continue;
                    }
                    LocationItem item = (LocationItem) mItems.get(i);
                    if(item != null && item.locType == TYPE_LOCATION){
                        if(item.selected){
                            addItem = item;
                            break;
                        }
                    }
                }
                // sb is reset per POI and builds the address from province, city, district and
                // snippet, skipping empty parts.
                for (PoiItem poiItem: poiItems) {
                    sb.setLength(0);
                    BTLog.d("LocationBaseView",poiItem.getTitle()+";"+poiItem.getProvinceName()+poiItem.getCityName() + poiItem.getAdName()+ poiItem.getSnippet()
                            +";" + poiItem.getDistance()+"m;"+poiItem.getTypeDes());
                    String title = poiItem.getTitle();
                    if(!TextUtils.isEmpty(poiItem.getProvinceName())){
                        sb.append(poiItem.getProvinceName());
                    }
                    if(!TextUtils.isEmpty(poiItem.getCityName())){
                        sb.append(poiItem.getCityName());
                    }
                    if(!TextUtils.isEmpty(poiItem.getAdName())){
                        sb.append(poiItem.getAdName());
                    }
                    if(!TextUtils.isEmpty(poiItem.getSnippet())){
                        sb.append(poiItem.getSnippet());
                    }
                    // A POI is added only with a non-empty title, and not when both its title and
                    // its built address match the selected row.
                    if(!TextUtils.isEmpty(title) && !(addItem != null && title.equals(addItem.title) && sb.toString().equals(addItem.address))){
                        LocationItem item = new LocationItem(TYPE_LOCATION);
                        item.locType = 1;
                        item.title = title;
                        item.address = sb.toString();
                        // Distance is stored as text with an "m" suffix, e.g. 350 becomes "350m".
                        item.distance = poiItem.getDistance()+"m";
                        item.poiId = poiItem.getPoiId();
                        item.typeCode = poiItem.getTypeCode();
                        item.lp = poiItem.getLatLonPoint();
                        mItems.add(item);
                    }
                }
                // The more row goes back at the end only when the search reported further pages.
                if(mHaveMorePoi){
                    mItems.add(mMoreItem);
                }
                notifyDataChanged();
            }
        });
    }

    /**
     * Scans from the end and removes one more row at most, the last one in the list.
     */
    protected void removeLoadMoreItem() {
        if(mItems == null || mItems.isEmpty()){
            return;
        }
        for (int i = mItems.size() -1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType ==TYPE_MORE){
                mItems.remove(i);
                break;
            }
        }
    }

    protected void aroundSearchNext() {
        // Only a finished successful search may page further; this also stops onScroll from
        // starting overlapping page requests.
        if(mLocateState != POI_SEARCH_DONE){
            return;
        }
        if(mQuery != null && mPoiSearch != null && mPoiResult != null ) {
            // Reuses the same mPoiSearch and mQuery with the next page number, so the equality
            // check in the result listener still accepts the reply.
            if (mPoiResult.getPageCount() > mCurrentPage) {
                mLocateState = POI_SEARCHING;
                mCurrentPage = mCurrentPage + 1;
                mQuery.setPageNum(mCurrentPage);// 设置查后一页
                mPoiSearch.searchPOIAsyn();
                // Refreshes the list so the more row switches to its loading state while the page
                // is fetched.
                notifyDataChanged();
            }
        }
    }

    protected boolean isSearching(){
        return mLocateState == LOCATING || mLocateState == POI_SEARCHING || mLocateState == LOCATE_REGECODE;
    }

    public void onTabSelected() {

    }

    /**
     * Returns 0 and leaves onBTMore empty; further pages are loaded through aroundSearchNext
     * instead.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

}
