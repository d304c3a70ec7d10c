/*
 * Shows a three-wheel province, city and area picker inside the base wheel dialog and reports the
 * chosen ids. setData supplies a province list, a map from province id to city items and a map
 * from city id to area items. Each child wheel's list is looked up in those maps by the id
 * currently selected on its parent wheel. Selection is held as ids rather than positions, and the
 * index lookups turn ids back into wheel positions. Turning a wheel moves every lower wheel to its
 * first entry, and the confirm button passes the three ids to the listener after dismissing.
 */
package com.dw.btime.config.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.config.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BTAddressChoiceDialog extends BTWheelBaseDialog {
    /**
     * Receives the ids on confirm; while it is null, confirm only dismisses the dialog.
     */
    private OnAdderssSelectedListener listener;
    private BTWheelView provinceWheel;
    private BTWheelView cityWheel;
    private BTWheelView areaWheel;

    private ArrayList<BTWheelView.WheelItem> provinceItems;
    /**
     * Keyed by province id; the list stored under selectedProvinceId feeds the city wheel.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityItemsByProvince;
    /**
     * Keyed by city id; the list stored under selectedCityId feeds the area wheel.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areaItemsByCity;

    /**
     * These are item ids, not wheel positions; they stay 0 until setData or a wheel selection sets
     * them.
     */
    private int selectedProvinceId;
    private int selectedCityId;
    private int selectedAreaId;

    public BTAddressChoiceDialog(Context context, boolean isCancelable) {
        // The super call must come first because createView reads mContext and mScreenWidth, which
        // it sets, and create needs the finished view.
        super(context);
        View view = createView();
        create(isCancelable, view);
    }

    private View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bt_custom_address_choice_dialog, null);
        mTitleTv = view.findViewById(R.id.title_tv);
        provinceWheel = view.findViewById(R.id.provice);
        cityWheel = view.findViewById(R.id.city);
        areaWheel = view.findViewById(R.id.area);
        mConfirmTv = view.findViewById(R.id.confirm_tv);
        mCancelTv = view.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setupWheels();
        return view;
    }

    public void setOnAdderssSelectedListener(OnAdderssSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list or map makes the call a no-op and keeps the earlier data. A negative value in
     * any one of the three ids discards all three and picks defaults. Otherwise the ids are taken
     * as given, and an id with no match in its list leaves that wheel at index 0.
     */
    public void setData(ArrayList<BTWheelView.WheelItem> provinces, HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityMap,
                        HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areaMap, int provinceId, int cityId, int areaId) {
        if (null == provinces || null == cityMap || null == areaMap) {
            return;
        }
        provinceItems = provinces;
        cityItemsByProvince = cityMap;
        areaItemsByCity = areaMap;
        if (provinceId < 0 || cityId < 0 || areaId < 0) {
            initDefaultSelection();
        } else {
            selectedProvinceId = provinceId;
            selectedCityId = cityId;
            selectedAreaId = areaId;
        }
        refreshWheels();
    }

    private void setupWheels() {
        // Uses the same 75% of screen width that the base create gives the dialog window.
        int parentWidth = (int) (0.75f * mScreenWidth);
        provinceWheel.setOnBTWheelViewSelectedListener(this);
        // Orders 1, 2 and 3 are the values that onSelected switches on to tell the three wheels
        // apart.
        provinceWheel.setWheelOrder(1);
        provinceWheel.setWheelCount(3);
        provinceWheel.setWheelTextSize(15);
        provinceWheel.setHalfOffset(1);
        provinceWheel.setParentViewWidth(parentWidth);

        cityWheel.setOnBTWheelViewSelectedListener(this);
        cityWheel.setWheelOrder(2);
        cityWheel.setWheelCount(3);
        cityWheel.setWheelTextSize(15);
        cityWheel.setHalfOffset(1);
        cityWheel.setParentViewWidth(parentWidth);

        areaWheel.setOnBTWheelViewSelectedListener(this);
        areaWheel.setWheelOrder(3);
        areaWheel.setWheelCount(3);
        areaWheel.setWheelTextSize(15);
        areaWheel.setHalfOffset(1);
        areaWheel.setParentViewWidth(parentWidth);
    }

    /**
     * Takes the first province, then the first non-null city of that province, then the first
     * non-null area of that city. Each step reads the id chosen by the step before, so the order
     * matters. A null first province leaves the earlier province id in place.
     */
    private void initDefaultSelection() {
        if (null != provinceItems && !provinceItems.isEmpty()) {
            BTWheelView.WheelItem province = provinceItems.get(0);
            if (province != null) {
                selectedProvinceId = province.id;
            }
        }
        if (null != cityItemsByProvince) {
            ArrayList<BTWheelView.WheelItem> cities = cityItemsByProvince.get(selectedProvinceId);
            if (null != cities) {
                for (int i = 0; i < cities.size(); i++) {
                    BTWheelView.WheelItem city = cities.get(i);
                    if (city != null) {
                        selectedCityId = city.id;
                        break;
                    }
                }
            }
        }
        if (null != areaItemsByCity) {
            ArrayList<BTWheelView.WheelItem> areas = areaItemsByCity.get(selectedCityId);
            if (null != areas) {
                for (int i = 0; i < areas.size(); i++) {
                    BTWheelView.WheelItem area = areas.get(i);
                    if (area != null) {
                        selectedAreaId = area.id;
                        break;
                    }
                }
            }
        }
    }

    private void refreshWheels() {
        // The province is loaded first because the city list is looked up by selectedProvinceId
        // and the area list by selectedCityId.
        provinceWheel.setData(provinceItems);
        provinceWheel.setselection(findProvinceIndex(), true, false);
        cityWheel.setData(cityItemsByProvince.get(selectedProvinceId));
        cityWheel.setselection(findCityIndex(), true, false);
        areaWheel.setData(areaItemsByCity.get(selectedCityId));
        areaWheel.setselection(findAreaIndex(), true, false);
    }

    /**
     * Linear search for the item whose id matches. It returns 0 when the list is missing or has no
     * match; for example, selectedProvinceId 9 in a list with ids 1, 2 and 3 gives 0.
     */
    private int findProvinceIndex() {
        int index = 0;
        if (null != provinceItems) {
            for (int i = 0; i < provinceItems.size(); i++) {
                BTWheelView.WheelItem item = provinceItems.get(i);
                if (item != null && item.id == selectedProvinceId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Searches only the cities of selectedProvinceId, so a city id that belongs to another
     * province falls back to index 0.
     */
    private int findCityIndex() {
        int index = 0;
        if (null != cityItemsByProvince) {
            ArrayList<BTWheelView.WheelItem> cities = cityItemsByProvince.get(selectedProvinceId);
            if (null != cities) {
                for (int i = 0; i < cities.size(); i++) {
                    BTWheelView.WheelItem item = cities.get(i);
                    if (item != null && item.id == selectedCityId) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    private int findAreaIndex() {
        int index = 0;
        if (null != areaItemsByCity) {
            ArrayList<BTWheelView.WheelItem> areas = areaItemsByCity.get(selectedCityId);
            if (null != areas) {
                for (int i = 0; i < areas.size(); i++) {
                    BTWheelView.WheelItem item = areas.get(i);
                    if (item != null && item.id == selectedAreaId) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Changing a higher wheel resets every lower one. The province case updates the city before
     * the area because the area list is keyed by the new city id. Example: picking a province
     * whose cities have ids 51 and 52 sets selectedCityId to 51, then sets selectedAreaId to the
     * first area of city 51.
     */
    @Override
    public void onSelected(int selection, int wheelOrder) {
        switch (wheelOrder) {
            case 1:
                onProvinceSelected(selection);
                updateCityWheel();
                updateAreaWheel();
                break;
            case 2:
                onCitySelected(selection);
                updateAreaWheel();
                break;
            case 3:
                onAreaSelected(selection);
                break;
            default:
                break;
        }
    }

    /**
     * A position out of range or a null item leaves the id unchanged.
     */
    private void onProvinceSelected(int selection) {
        if (null != provinceItems && selection >= 0 && selection < provinceItems.size()) {
            BTWheelView.WheelItem item = provinceItems.get(selection);
            if (item != null) {
                selectedProvinceId = item.id;
            }
        }
    }

    private void onCitySelected(int selection) {
        if (null != cityItemsByProvince) {
            ArrayList<BTWheelView.WheelItem> cities = cityItemsByProvince.get(selectedProvinceId);
            if (null != cities && selection >= 0 && selection < cities.size()) {
                BTWheelView.WheelItem item = cities.get(selection);
                if (item != null) {
                    selectedCityId = item.id;
                }
            }
        }
    }

    private void onAreaSelected(int selection) {
        if (null != areaItemsByCity) {
            ArrayList<BTWheelView.WheelItem> areas = areaItemsByCity.get(selectedCityId);
            if (null != areas && selection >= 0 && selection < areas.size()) {
                BTWheelView.WheelItem item = areas.get(selection);
                if (item != null) {
                    selectedAreaId = item.id;
                }
            }
        }
    }

    /**
     * Takes position 0 of the new province's cities as the selection, then loads that list and
     * moves the wheel to the index of that id, normally 0. If position 0 holds a null item, the
     * previous city id stays and the index falls back to 0.
     */
    private void updateCityWheel() {
        onCitySelected(0);
        cityWheel.setData(cityItemsByProvince.get(selectedProvinceId));
        cityWheel.setselection(findCityIndex());
    }

    /**
     * Same pattern as updateCityWheel, one level down, keyed by the city id that was just chosen.
     */
    private void updateAreaWheel() {
        onAreaSelected(0);
        areaWheel.setData(areaItemsByCity.get(selectedCityId));
        areaWheel.setselection(findAreaIndex());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while any wheel is still moving, so the reported ids match a settled
        // position.
        if (isWheelScrolling()) return;

        // Both buttons reset the wheels and dismiss the dialog; only the confirm button reaches
        // the listener, and it does so after the dismiss.
        if (null != mDialog) {
            resetWheel();
            mDialog.dismiss();
        }
        if (v.equals(mConfirmTv)) {
            if (null != listener) {
                listener.onSelected(selectedProvinceId, selectedCityId, selectedAreaId);
            }
        }
    }

    /**
     * Returns false when any wheel reference is null; otherwise it returns true while at least one
     * wheel has not finished.
     */
    private boolean isWheelScrolling() {
        return null != provinceWheel && null != cityWheel && null != areaWheel
                && !(provinceWheel.isFinished() && cityWheel.isFinished() && areaWheel.isFinished());
    }

    @Override
    protected void resetWheel() {
        if (null != provinceWheel) {
            provinceWheel.resetWheel();
        }
        if (null != cityWheel) {
            cityWheel.resetWheel();
        }
        if (null != areaWheel) {
            areaWheel.resetWheel();
        }
    }

    /**
     * Releases only the three wheels; the dialog and the data maps are left as they are.
     */
    public void destory() {
        if (null != provinceWheel) {
            provinceWheel.destory();
        }
        if (null != cityWheel) {
            cityWheel.destory();
        }
        if (null != areaWheel) {
            areaWheel.destory();
        }
    }

    /**
     * Receives the province, city and area ids that were selected when confirm was clicked.
     */
    public interface OnAdderssSelectedListener {
        void onSelected(int provinceId, int cityId, int areaId);
    }
}
