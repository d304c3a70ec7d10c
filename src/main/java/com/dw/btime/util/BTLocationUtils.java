/*
 * Location text helpers: they trim a place description to its local part, strip province and city
 * labels, and convert GPS coordinates to AMap coordinates through the AMap CoordinateConverter.
 */
package com.dw.btime.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigLocationUtils;

public class BTLocationUtils extends ConfigLocationUtils {
    /**
     * Keeps the text after the last province label, or, if there is none, after the last
     * occurrence of the chinese resource string. It then cuts everything from the last postal-code
     * label onward. Null or empty input returns the hide-location string instead.
     */
    public static String getLocation(Context context, String desc) {
        if(!TextUtils.isEmpty(desc)) {
            int index = desc.lastIndexOf(context.getResources().getString(R.string.province));
            if(index<0){
                String chinese=context.getResources().getString(R.string.chinese);
                int index2=desc.lastIndexOf(chinese);
                if(index2>=0){
                    index2=index2+chinese.length();
                    desc=desc.substring(index2,desc.length());
                }
            }else{
                // Skips exactly one character past the start of the match, whatever the length of
                // the province label; the branch above skips the label's full length.
                desc=desc.substring(index+1, desc.length());
            }
            index = desc.lastIndexOf(context.getResources().getString(R.string.postal_code));
            if(index >= 0) {
                desc = desc.substring(0, index);
            }
        }else{
            desc=context.getResources().getString(R.string.str_hide_location);
        }
        return desc;
    }

    public static String replaceProvinceOrCityStr(Context mContext, String location) {
        if (TextUtils.isEmpty(location)) {
            return location;
        }
        // replaceAll treats each resource string as a regular expression and removes every
        // occurrence, not only a trailing one.
        String dest = location.replaceAll(mContext.getResources().getString(R.string.province), "");
        if (!TextUtils.isEmpty(dest)) {
            dest = dest.replaceAll(mContext.getResources().getString(R.string.city),"");
        }
        return dest;
    }
    /**
     * 将gps的经纬度转化为高德地图的经纬度
     */
    public static  double[] convertGpsToAMap(Context context,double lat, double lng){
        // Index 0 holds latitude and index 1 longitude; if conversion throws or returns null, both
        // stay 0.0. Building the converter and setting the source type happen outside the try, so
        // exceptions there reach the caller.
        double[] coordinates=new double[2];
        CoordinateConverter converter  = new CoordinateConverter(context);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 DPoint类型
        DPoint dPoint=new DPoint(lat,lng);
        try{
            converter.coord(dPoint );

            // 执行转换操作
            DPoint desLatLng = converter.convert();
            if(desLatLng!=null){
                coordinates[0]=desLatLng.getLatitude();
                coordinates[1]=desLatLng.getLongitude();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return coordinates;
    }
}
