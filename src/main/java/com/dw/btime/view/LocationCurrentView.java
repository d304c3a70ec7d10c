/*
 * Shows the current-position tab of a location picker. When selected with network available, it
 * builds the row list once, asks BTLocationMgr for a fix, converts it, and hands the coordinates
 * to the inherited address lookup. When that lookup finishes, getLocationAddressDone posts
 * mCurNotiRunnable, which may append a city row and then calls aroundSearch. setValues should run
 * before the first onTabSelected, because fillItems reads the saved title and flags only once.
 */
package com.dw.btime.view;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.BTLocationMgr;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;

import java.util.ArrayList;

public class LocationCurrentView extends LocationBaseView{
    private Context mContext;
    private BTLocationMgr mLocationMgr;
    private int failCount;
    public LocationCurrentView(Context context) {
        super(context);
        mContext = context;
        // Runs after each finished address lookup. Removing the load-more row first and re-adding
        // it after the city row keeps it last in the list.
        mCurNotiRunnable = new Runnable() {
            @Override
            public void run() {
                // The city row is skipped only when a saved title from this tab equals mCity, the
                // case where fillItems may already have listed it.
                if(mTitle == null || !mTitle.equals(mCity) || !isFromCurrent){
                    if (mItems != null) {
                        LocationItem item = new LocationItem(1);
                        item.locType = 1;
                        item.title = mCity;
                        removeLoadMoreItem();
                        mItems.add(item);
                        mItems.add(mMoreItem);
                        notifyDataChanged();
                    }
                }
                aroundSearch();
            }
        };
        showSettingBtn = true;
    }

    public void setValues(String title, String address, String distance, double latitude,
                          double longitude, boolean isFromCurrent,boolean isManual) {
        this.mTitle = title;
        this.mAddress = address;
        this.mDistance = distance;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.isFromCurrent = isFromCurrent;
        this.mIsManual = isManual;
    }

    @Override
    public void onTabSelected() {
        mIsPhotoTab = false;
        // Without network the list is left unbuilt, so a later selection tries again.
        if(!BTNetWorkUtils.networkIsAvailable(mContext)){
            setEmptyVisible(true);
            return;
        }
        fillItems();
    }

    /**
     * Builds the list only while mItems is null, so repeated tab selections reuse it. With an
     * empty title the rows are [header, hide (selected), more]. With title X from this tab and not
     * manual they are [header, hide, X (selected), more].
     */
    private void fillItems() {
        if(mItems == null){
            mItems = new ArrayList<>();
            LocationItem item = new LocationItem(1);
            item.locType = 0;
            item.title = getResources().getString(R.string.str_hide_location);
            if (TextUtils.isEmpty(mTitle)) {
                item.selected = true;
            }else{
                item.selected = false;
            }
            if(mIsManual){
                item.selected = false;
            }
            if (mItems != null) {
                mItems.add(item);
            }
        
            if (!TextUtils.isEmpty(mTitle) && isFromCurrent && !mIsManual) {
                LocationItem item1 = new LocationItem(1);
                item1.locType = 1;
                item1.title = mTitle;
                item1.address = mAddress;
                item1.distance = mDistance;
                item1.selected = true;
                if (mItems != null) {
                    mItems.add(item1);
                }
            }
            if(mItems != null && mItems.size() > 0){
                // The viewType-2 row goes in at index 0, ahead of the rows added above.
                LocationItem itemCur = new LocationItem(2);
                mItems.add(0, itemCur);
            }
            if(mItems != null && !mItems.isEmpty()){
            	mItems.add(mMoreItem);
            }
        
            mAdapter = new Adapter();
            mListView.setAdapter(mAdapter);
            getLocation();
        }
    }

    public void getLocation() {
        // Locating is skipped only when permission is missing and the permission dialog was
        // already shown; if the dialog was never shown, locating starts anyway.
        if(!PermissionTool.checkPermissions(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ConfigSp.getInstance().isLocationPermissionDialogShowed()) {
                setEmptyVisible(true);
                return;
            }
        }
        if(mLocationMgr == null) {
            mLocationMgr = new BTLocationMgr(mContext);
        }
        mLocationMgr.setOnLocationListener(new BTLocationMgr.OnLocationListener() {
            @Override
            public void onLocation(Location location, int errorCode) {
                // Element 0 of the converted pair is latitude and element 1 longitude. Both the
                // m-prefixed fields and the plain inherited fields receive them.
                if(errorCode == 0) {
                    if (location != null) {
                        double[] latLng = ConfigLocationUtils.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                        mLatitude = latLng[0];
                        mLongitude = latLng[1];
                        latitude = mLatitude;
                        longitude = mLongitude;
                    }
                    // The manager is released before the lookup so no further fixes arrive. A zero
                    // error with a null location still proceeds, using the previous coordinates.
                    releaseLocation();
                    getLocationAddress();
                } else {
                    // Failures accumulate in failCount across callbacks. The third one (counts 1,
                    // 2, 3) releases the manager and shows the empty view.
                    failCount ++;
                    if(failCount >= 3){
                        releaseLocation();
                        setEmptyVisible(true);
                    }
                }
            }
        });
        mLocationMgr.startLocation();
        mLocateState = 1;
        mHaveMorePoi = true;
    }

    /**
     * The null check makes repeat calls harmless, and nulling the field makes the next getLocation
     * create a fresh manager.
     */
    private void releaseLocation() {
        if(mLocationMgr != null){
            mLocationMgr.stopLocation();
            mLocationMgr.setOnLocationListener(null);
            mLocationMgr.release();
            mLocationMgr = null;
        }
    }

    @Override
    protected void getLocationAddressDone(String address) {
        super.getLocationAddressDone(address);
        if(mCurNotiRunnable != null){
            MyApplication.mHandler.post(mCurNotiRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here keeps the location listener from firing into a destroyed view.
        releaseLocation();
        mLocateState = 1;
    }
}
