/*
 * Shows the photo-location tab of the picker. It builds the row list from values given by
 * setValues and, when locating is allowed, looks up the address for the stored coordinates after a
 * 500 ms delay. When that lookup finishes, mPhotoNotiRunnable may append a city row and then
 * starts aroundSearch after another 500 ms. Unlike the current-position tab, it never starts a
 * location fix itself.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.R;

import java.util.ArrayList;

public class LocationPhotoView extends LocationBaseView{
    private boolean canLocate = false;

    public LocationPhotoView(Context context) {
        super(context);
        mPhotoNotiRunnable = new Runnable() {
            @Override
            public void run() {
                // The condition mirrors the current tab with isFromCurrent reversed: a saved title
                // from the current tab always gets the city row appended.
                if(mTitle == null || !mTitle.equals(mCity) || isFromCurrent){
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
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aroundSearch();
                    }
                }, 500);
            }
        };

    }

    public void setValues(String title, String address, String distance, double latitude,
                          double longitude, boolean isFromCurrent,boolean isSet,boolean isManual) {
        this.mTitle = title;
        this.mAddress = address;
        this.mDistance = distance;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.isFromCurrent = isFromCurrent;
        // isSet is kept as canLocate, which decides in fillItems whether the lookup runs.
        this.canLocate = isSet;
        this.mIsManual = isManual;
    }

    @Override
    public void onTabSelected() {
        mIsPhotoTab = true;
        fillItems();
    }

    private void getLocaFromlatLong() {
        // Coordinates of exactly 0, 0 are taken as absent and start no lookup.
        if (mLatitude == 0 && mLongitude == 0)
            return;
        mHaveMorePoi = true;
        getLocationAddress();
    }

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
            
            // Here the saved row appears only when the title did not come from the current tab,
            // the reverse of LocationCurrentView.
            if (!TextUtils.isEmpty(mTitle) && !isFromCurrent && !mIsManual) {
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
                LocationItem itemCur = new LocationItem(2);
                mItems.add(0, itemCur);
            }
            if(mItems != null && !mItems.isEmpty()){
            	mItems.add(mMoreItem);
            }
            
            // With locating disallowed, mItems is already built, so later selections skip this
            // method and the adapter is never set.
            if (!canLocate){
                setEmptyVisible(true);
                return;
            }
            mAdapter = new Adapter();
            mListView.setAdapter(mAdapter);
            // The lookup is deferred 500 ms through this view's own post queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLocaFromlatLong();
                }
            }, 500);
        }
    }

    @Override
    protected void getLocationAddressDone(String address) {
        super.getLocationAddressDone(address);
        if(mPhotoNotiRunnable != null){
            MyApplication.mHandler.post(mPhotoNotiRunnable);
        }
    }
}
