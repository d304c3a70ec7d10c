/*
 * Static helpers for the device's own Wi-Fi hotspot. They recognise its SSID and send the user to
 * an error screen when the phone is not on it. They also drop the device link and rejoin the
 * hotspot, build analytics maps, and check whether any location provider is on. A static list of
 * scanned Wi-Fi items is held here so screens can share it.
 */
package com.dw.btime.hd.connect.wifi;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.btime.hd.controller.activity.HdWifiConnectErrorActivity;
import com.dw.btime.hd.utils.BTWifiUtils;

import java.util.HashMap;
import java.util.List;

public class HDWifiConnectUtils {
    public static final String miniSSID = "QBB_Kids";
    /**
     * Shared by all callers and null until setWifiItemList runs, so getWifiItemList can return
     * null.
     */
    private static List<BaseItem> wifiItemList = null;
    public static final String miniPassword="20200520";
    /**
     * Exact, case-sensitive match; a null SSID gives false.
     */
    public static boolean checkIsHdWifi(String SSID) {
        if (miniSSID.equals(SSID)) {
            return true;
        }
        return false;
    }
    /**
     * On false it also opens the error activity and finishes the given activity, so the caller
     * should stop its own work after a false result.
     */
    public static boolean checkWifiStatus(Activity activity, int from,int deviceTye) {
        //不符合要求，提示错误页面
        if(!WifiAutoConnectManager.getInstance().isWifiConnected() ||!checkIsHdWifi(BTWifiUtils.getWifiSSID(activity)) ) {
            HdWifiConnectErrorActivity.start(activity,from,deviceTye);
            activity.finish();
            return false;
        }
        return true;
    }

    public static void setWifiItemList(List<BaseItem> mWifiItemList) {
        wifiItemList = mWifiItemList;
    }

    public static List<BaseItem> getWifiItemList() {
        return wifiItemList;
    }

    /**
     * The device link is always dropped; rejoining the given network happens only below Android 10
     * (Q), so on newer versions only the disconnect takes place.
     */
    public static void disconnectWifi(String kidsSSID,String miniPass) {
        HdCommunicationMgr.getsInstance().disconnect(2);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            WifiAutoConnectManager.getInstance().connect(kidsSSID, miniPass);
        }
    }

    public static HashMap<String,String> getWifiExtInfo(String connectType,String deviceType) {
        HashMap<String,String> extInfo = new HashMap<>();
        extInfo.put("mode",connectType);
        extInfo.put("deviceType",deviceType);
        return extInfo;
    }

    /**
     * True when either the GPS or the network provider is on; any exception leaves both flags
     * false, so it reports location as off.
     */
    public static boolean checkLocalSwitch(Context context) {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        }catch (Exception e ){
            e.printStackTrace();
        }
        return gpsEnabled||networkEnabled;
    }


}
