/*
 * Reads a province and city list from an XML stream and answers lookups between names and integer
 * ids. getProvinceByParseXML pulls province and city elements into a map from each Province to its
 * list of cities. Each lookup parses a fresh map from the stream it is given, then scans for the
 * first matching province and, within it, the first matching city. Every call reads its own
 * stream, so a stream is used for one lookup only.
 */
package com.dw.btime.config.utils.provinces;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvinceUtils {
    public static final String TAG = "ProvinceUtils";

    /**
     * 解析所有省份及其城市
     * @return  省份到城市列表的映射
     */
    public static HashMap<Province,ArrayList<City>> getProvinceByParseXML(InputStream is){
        HashMap<Province,ArrayList<City>> hashMap = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is,"utf-8");
            int event = xmlPullParser.getEventType();
            ArrayList<City> arrayList = null;
            Province province = null;
            City city;
            // Event values 0, 2 and 3 are XmlPullParser.START_DOCUMENT, START_TAG and END_TAG;
            // text and all other events are ignored.
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = xmlPullParser.getName();
                switch (event) {
                    case 0:
                        hashMap = new HashMap<Province, ArrayList<City>>();
                        arrayList = new ArrayList<City>();
                        break;
                    case 2:
                        if ("province".equals(name)) {
                            province = new Province();
                            // A missing or non-numeric id attribute makes parseInt throw, which
                            // ends parsing in the outer catch with the map built so far.
                            province.setId(Integer.parseInt(xmlPullParser.getAttributeValue(null, "id")));
                            province.setName(xmlPullParser.getAttributeValue(null, "name"));
                        } else if ("city".equals(name)) {
                            city = new City();
                            city.setId(Integer.parseInt(xmlPullParser.getAttributeValue(null, "id")));
                            city.setName(xmlPullParser.getAttributeValue(null, "name"));
                            // Cities are buffered in one shared list until the enclosing province
                            // closes. A city seen before any province stays in the buffer and ends
                            // up under the next province that closes.
                            if (arrayList == null) {
                                arrayList = new ArrayList<City>();
                            }
                            arrayList.add(city);
                        }
                        break;
                    case 3:
                        if ("province".equals(name)) {
                            if (arrayList == null) {
                                arrayList = new ArrayList<City>();
                            }
                            // The copy is stored because the shared buffer is cleared right after;
                            // storing the buffer itself would empty every saved city list.
                            ArrayList<City> cityList = (ArrayList<City>) arrayList.clone();
                            if(hashMap == null){
                                hashMap = new HashMap<Province, ArrayList<City>>();
                            }
                            // Province has no equals or hashCode, so each parsed province is a
                            // separate key even when two share an id or name.
                            hashMap.put(province, cityList);
                            arrayList.clear();
                            province = null;
                        }
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 根据省份名和城市名获取省城市ID
     * @return  结果int数组，第一个为省份ID，第二为城市ID
     */
    public static int[] getProvinceIdByString(InputStream fis, final String provinceStr, final String cityName){
        // Null is returned when both names are empty, the stream is null or parsing gave no map.
        // Otherwise the result starts as {-1, -1} and each slot is filled on a match. For example,
        // an empty province name with a city name never matches and gives {-1, -1}.
        if (TextUtils.isEmpty(provinceStr) && TextUtils.isEmpty(cityName)) {
            return null;
        }
        if (fis == null) {
            return null;
        }
        int[] result = null;
        HashMap<Province, ArrayList<City>> provinceMap = getProvinceByParseXML(fis);
        if (provinceMap != null) {
            result = new int[]{-1, -1};
            Iterator<Map.Entry<Province, ArrayList<City>>> iterator = provinceMap.entrySet().iterator();
            boolean finish = false;
            // HashMap iteration order is unspecified, so when two provinces share a name the one
            // matched is not fixed. The scan stops at the first name match whether or not its city
            // is found.
            while (iterator.hasNext() && !finish){
                Map.Entry<Province, ArrayList<City>> entry = iterator.next();
                Province pro = entry.getKey();
                if(pro != null && !TextUtils.isEmpty(pro.getName()) && pro.getName().equals(provinceStr)){
                    result[0] = pro.getId();
                    ArrayList<City> cityList = entry.getValue();
                    if(cityList != null){
                        for(int i = 0; i< cityList.size(); i++){
                            City city = cityList.get(i);
                            if(city != null && !TextUtils.isEmpty(city.getName()) && city.getName().equals(cityName)){
                                result[1] = city.getId();
                                break;
                            }
                        }
                    }
                    finish = true;
                }
            }
        }

        return result;
    }

    /**
     * 根据省份ID和城市ID获取名称
     * @return  结果String数组，第一个为省份名称，第二为城市名称
     */
    public static String[] getProvinceStringById(InputStream fis, final int provinceId, final int cityId){
        // Null is returned when both ids are negative or the stream is null. A parsed map yields a
        // two-slot array whose unmatched slots stay null; for example, a known province with an
        // unknown city id gives {name, null}.
        if (provinceId < 0 && cityId < 0) {
            return null;
        }
        if (fis == null) {
            return null;
        }
        String[] result = null;
        HashMap<Province, ArrayList<City>> provinceMap = getProvinceByParseXML(fis);
        if (provinceMap != null) {
            result = new String[2];
            Iterator<Map.Entry<Province, ArrayList<City>>> iterator = provinceMap.entrySet().iterator();
            boolean finish = false;
            while (iterator.hasNext() && !finish){
                Map.Entry<Province, ArrayList<City>> entry = iterator.next();
                Province pro = entry.getKey();
                // Only the first province with this id is used, and the city id is searched for
                // only within that province.
                if(pro != null && pro.getId() == provinceId){
                    result[0] = pro.getName();
                    ArrayList<City> cityList = entry.getValue();
                    if(cityList != null){
                        for(int i = 0; i< cityList.size(); i++){
                            City city = cityList.get(i);
                            if(city != null && city.getId() == cityId){
                                result[1] = city.getName();
                                break;
                            }
                        }
                    }
                    finish = true;
                }
            }
        }

        return result;
    }
}
