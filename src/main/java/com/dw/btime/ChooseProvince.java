/*
 * Lets the user pick a province and then one of its cities, and saves that choice as the user's
 * profile location. Province and city data come from the provinces.xml asset, parsed once in
 * onCreate into a map from province to cities. The single list view always shows displayList;
 * switching levels swaps that list and notifies the adapter, which reads it directly. Choosing a
 * city starts a profile update of type 4, and the "/user/profile/update" message listener closes
 * the screen with the chosen location as the result when that update succeeds.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.provinces.City;
import com.dw.btime.config.utils.provinces.Province;
import com.dw.btime.config.utils.provinces.ProvinceUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseProvince extends BaseActivity{
    // 0: showing provinces, 1: showing cities of the chosen province
    private int level = 0;
    private ListView listView;
    private ProvinceAdapter adapter;
    private String provinceName;
    private String cityName;
    private List<String> displayList = new ArrayList<String>();
    /**
     * Parsed from the asset in onCreate; stays null if the asset cannot be opened, in which case
     * both list builders return null and the list stays empty.
     */
    private HashMap<Province, ArrayList<City>> provinceMap = null;
    /**
     * Set in onPause and cleared in onResume, so tips and errors from the update response are
     * shown only while this screen is in the foreground.
     */
    private boolean paused;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_province);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_person_info_choose_loc);
        // Double-tapping the title scrolls the list back to the first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener(){
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });
        // The left title button works like the back key: from the city level it returns to the
        // provinces, otherwise it closes the screen.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                if (level == 1) {
                    backToProvinceList();
                } else {
                    finish();
                }
            }
        });
        listView = (ListView) findViewById(R.id.list);
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open("provinces.xml");
            provinceMap = ProvinceUtils.getProvinceByParseXML(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        displayList = getProvinceList();
        adapter = new ProvinceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions count any header views, so they are removed before indexing the
                // adapter's list, which holds only names.
                int headerCount = listView.getHeaderViewsCount();
                position -= headerCount;
                if (adapter != null) {
                    if (level == 0) {
                        provinceName = (String) adapter.getItem(position);
                        List<String> temp = getCityList(provinceName);
                        // getCityList returns null only for an empty province name or a missing
                        // map; in that case the province list stays on screen.
                        if (temp != null) {
                            displayList = temp;
                            adapter.notifyDataSetChanged();
                            // Jump to the top so the city list does not keep the scroll offset of
                            // the province list.
                            listView.setSelection(0);
                        }
                    }else{
                        cityName = (String) adapter.getItem(position);
                        InputStream inputStream = null;
                        try {
                            inputStream = getResources().getAssets().open("provinces.xml");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The province and city names are resolved back to their numeric ids from
                        // the same asset: index 0 is the province id and index 1 the city id.
                        int[] ids = ProvinceUtils.getProvinceIdByString(inputStream,provinceName,cityName);
                        if(ids != null){
                            UserData data = new UserData();
                            data.setUID(BTEngine.singleton().getUserMgr().getUID());
                            data.setProvince(String.valueOf(ids[0]));
                            data.setCity(String.valueOf(ids[1]));
                            // The readable location is stored as the two names joined by one
                            // space, for example "Guangdong Guangzhou".
                            data.setLocation(provinceName+" "+cityName);
                            showBTWaittingDialog();
                            // Update type 4 is the value the message listener checks, so only this
                            // screen's update closes it.
                            BTEngine.singleton().getUserMgr().updateProFile(data,false,4);
                        }
                    }
                }
            }

        });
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

    /**
     * Also resets level to 0, so every caller that rebuilds the province list returns the screen
     * to the province level.
     */
    private List<String> getProvinceList() {
        level = 0;
        List<String> provinceList = null;
        if (provinceMap != null) {
            List<Province> prov = new ArrayList<Province>();
            Set<Province> provinceSet = provinceMap.keySet();
            Iterator<Province> it = provinceSet.iterator();
            while (it.hasNext()) {
                Province province = it.next();
                // Null keys in the parsed map are skipped so the sort and name lookup below never
                // meet a null province.
                if(province!=null){
                    prov.add(province);
                }
            }

            // Sorts the provinces by ascending id with pairwise swaps: for ids 3, 1, 2, pass i=0
            // swaps 3 and 1 to give 1, 3, 2, and pass i=1 swaps 3 and 2 to give 1, 2, 3.
            for (int i = 0; i < prov.size(); i++) {
                for (int j = i + 1; j < prov.size(); j++) {
                    if (prov.get(i).getId() > prov.get(j).getId()) {
                        Collections.swap(prov, i, j);
                    }
                }
            }
            provinceList = new ArrayList<String>();
            for (int i = 0; i < prov.size(); i++) {
                Province province = prov.get(i);
                provinceList.add(province.getName());
            }
        }
        return provinceList;
    }

    /**
     * Sets level to 1, then finds the first province whose name equals proName and returns its
     * city names in stored order, skipping null cities and empty names. If no province matches,
     * the result is an empty list, not null.
     */
    private List<String> getCityList(String proName) {
        level = 1;
        List<String> cityList = null;
        if (!TextUtils.isEmpty(proName) && provinceMap != null) {
            cityList = new ArrayList<String>();
            Set<Map.Entry<Province, ArrayList<City>>> proviceSet = provinceMap.entrySet();
            boolean found = false;
            Iterator<Map.Entry<Province, ArrayList<City>>> it = proviceSet.iterator();
            // The scan stops at the first province with a matching name; any later province with
            // the same name is ignored.
            while (it.hasNext() && !found) {
                Map.Entry<Province, ArrayList<City>> proEntry = it.next();
                Province province = proEntry.getKey();
                if (province != null && !TextUtils.isEmpty(province.getName()) && province.getName().equals(proName)) {
                    found = true;
                    ArrayList<City> cities = proEntry.getValue();
                    if (cities != null) {
                        for (int i = 0; i < cities.size(); i++) {
                            City city = cities.get(i);
                            if (city != null && !TextUtils.isEmpty(city.getName())) {
                                cityList.add(city.getName());
                            }
                        }
                    }

                }
            }
        }
        return cityList;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed here: from the city level it returns to the province
        // list, otherwise it finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (level == 1) {
                backToProvinceList();
            }else{
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the sorted province list and scrolls to the province chosen last, found by name, so
     * the user returns to where they left off. If that province is not found, the scroll position
     * is left as it is.
     */
    private void backToProvinceList(){
        displayList = getProvinceList();
        int selectedInd = -1;
        if (!TextUtils.isEmpty(provinceName) && displayList != null) {
            for (int i = 0; i < displayList.size(); i++) {
                String displayPro = displayList.get(i);
                if (provinceName.equals(displayPro)) {
                    selectedInd = i;
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (selectedInd >= 0 && listView != null) {
            listView.setSelection(selectedInd);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and clears the lists so nothing held by this screen outlives it.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        if (provinceMap != null) {
            provinceMap.clear();
            provinceMap = null;
        }
        if (displayList != null) {
            displayList.clear();
            displayList = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int updateType = -1;
                if (bundle != null) {
                    updateType = bundle.getInt("user_update_type", -1);
                }
                // The wait dialog is dismissed for every profile update message, whether it
                // succeeded or failed.
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    // Only updates of type 4, the type sent when a city is chosen, set the result
                    // and close the screen.
                    if(updateType == 4){
                        if (!paused) {
                            CommonUI.showTipInfo(ChooseProvince.this, R.string.str_add_relationship_update_succeed);
                        }
                        String location = provinceName;
                        // The city is appended only when it is non-empty and not the "not limited"
                        // entry, so choosing that entry returns the province name alone.
                        if (!TextUtils.isEmpty(cityName) && !TextUtils.equals(cityName,getResources().getString(R.string.str_not_limit))){
                            location += (" " + cityName);
                        }
                        Intent data = new Intent();
                        data.putExtra("select_location", location);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }else{
                    if (!paused) {
                        // Network failures are shown from the error code in arg1, other failures
                        // from the error text taken from the message.
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(ChooseProvince.this, message.arg1);
                        } else {
                            CommonUI.showError(ChooseProvince.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }


    @Override
    public String getPageName() {
        return "Choose_Area";
    }

    /**
     * Reads the activity's displayList directly, so replacing that list and calling
     * notifyDataSetChanged is enough to change what is shown.
     */
    class ProvinceAdapter extends BaseAdapter{
        private Context context;

        ProvinceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return displayList == null ? 0 : displayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Out-of-range positions return null instead of throwing.
            if (displayList != null && arg0 >= 0 && arg0 < displayList.size()) {
                return displayList.get(arg0);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemHolder itemHolder;
            // Inflated rows are reused through the holder stored as the view tag, which avoids
            // repeated findViewById calls while scrolling.
            if(view == null){
                itemHolder = new ItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.choose_province_item, null);
                itemHolder.nameText = (TextView) view.findViewById(R.id.province);
                itemHolder.arrowView = (ImageView) view.findViewById(R.id.arrow);
                itemHolder.dividerView = view.findViewById(R.id.item_bottom_divider);
                view.setTag(itemHolder);
            }else{
                itemHolder = (ItemHolder) view.getTag();
            }
            String item = (String) getItem(position);
            // Only the last row shows the bottom divider.
            itemHolder.dividerView.setVisibility(getCount()-1 == position ? View.VISIBLE:View.GONE);
            // The arrow appears only at the province level, where tapping a row opens its cities;
            // city rows are final choices.
            if(level == 0){
                itemHolder.arrowView.setVisibility(View.VISIBLE);
            }else{
                itemHolder.arrowView.setVisibility(View.GONE);
            }
            itemHolder.nameText.setText(item);
            return view;
        }

    }

    class ItemHolder{
        TextView nameText;
        ImageView arrowView;
        View dividerView;
    }
}
