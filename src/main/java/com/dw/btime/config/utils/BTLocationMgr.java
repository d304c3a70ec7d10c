/*
 * Wraps the AMap location client for continuous, high-accuracy updates about once per second. It
 * keeps the latest valid fix in currentLocation, reports each valid fix to ConfigMgr, and forwards
 * each result to an optional listener. When a fix is missing or at 0,0, the client's last known
 * location is used instead. The caller drives the lifecycle in order: construct,
 * startLocation/stopLocation as needed, then release, after which the client is destroyed.
 */
package com.dw.btime.config.utils;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.ConfigMgr;

public class BTLocationMgr {

    public static final int MAX_FAILED_NUM = 3;
    private AMapLocationClient locationClient;
    private OnLocationListener locationListener;
    private Location currentLocation;

    /**
     * errorCode 0 with non-zero coordinates stores and reports the fix. A 0,0 fix is replaced by
     * the last known location. A non-zero code is passed to the listener with the failed location,
     * and currentLocation is left unchanged.
     */
    private AMapLocationListener amapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) {
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude();//获取经度
                    if (latitude == 0.0 && longitude == 0.0) {
                        checkLastKnownLocation(errorCode);
                        return;
                    }

                    currentLocation = aMapLocation;

                    ConfigMgr.getInstance().reportUserLocation(latitude, longitude);
                    BTLog.d("BTLocationMgr", "###############onLocationChanged############aMapLocation.getLatitude() : " + latitude + ", aMapLocation.getLongitude() : " + longitude);
                }
                BTLog.d("BTLocationMgr", "###############onLocationChanged############errorcode : " + errorCode + ", errorinfo : " + aMapLocation.getErrorInfo());
                if (locationListener != null) {
                    locationListener.onLocation(aMapLocation, errorCode);
                }
            } else {
                // A null callback is forwarded as code 8 if a last known location exists.
                checkLastKnownLocation(8);
            }
        }
    };

    public void setOnLocationListener(OnLocationListener listener) {
        this.locationListener = listener;
    }

    /**
     * If construction throws, locationClient stays null and every other method becomes a no-op.
     */
    public BTLocationMgr(Context context) {
        try {
            locationClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(1000);
            // Mock locations are rejected; setOnceLocation(false) keeps updates coming until
            // stopLocation.
            locationOption.setMockEnable(false);
            locationOption.setNeedAddress(true);
            locationOption.setOnceLocation(false);
            locationOption.setWifiScan(true);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(amapLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGpsOpened(Context context) {
        return ConfigLocationUtils.isGpsOpened(context);
    }

    /**
     * Nothing is reported or forwarded when there is no client or no last known location;
     * otherwise that location is stored, reported and passed on with the given code.
     */
    private void checkLastKnownLocation(int errorCode) {
        if (locationClient == null) {
            return;
        }

        AMapLocation lastKnownLocation = locationClient.getLastKnownLocation();
        if (lastKnownLocation == null) {
            return;
        }
        currentLocation = lastKnownLocation;
        ConfigMgr.getInstance().reportUserLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        BTLog.d("BTLocationMgr", "############### checkLastKnownLocation ###########aMapLocation.getLatitude() : " + lastKnownLocation.getLatitude() + ", aMapLocation.getLongitude() : " + lastKnownLocation.getLongitude() + ", code : " + errorCode);
        if (locationListener != null) {
            locationListener.onLocation(lastKnownLocation, errorCode);
        }
    }

    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Unregisters the listener before destroying the client, so no callback runs against a
     * destroyed client; the instance cannot be restarted afterwards.
     */
    public void release() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(amapLocationListener);
            locationClient.onDestroy();
        }
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Works on a copy so currentLocation keeps its original coordinates. Only fixes tagged GCJ02
     * are converted, with result index 0 as latitude and 1 as longitude; other coordinate types
     * come back as an unconverted copy.
     */
    public Location getCurrentWgsLocation() {
        if (currentLocation == null) {
            return null;
        }
        Location returnLocation = currentLocation;
        if (currentLocation instanceof AMapLocation) {
            AMapLocation aMapLoc = (AMapLocation) currentLocation;
            String strCoorType = aMapLoc.getCoordType();// GCJ02
            returnLocation = new Location(currentLocation);
            if ("GCJ02".equals(strCoorType)){
                final double[] wgs84_loc =
                        ConfigLocationUtils.gcj02_To_Gps84(currentLocation.getLatitude(), currentLocation.getLongitude());

                returnLocation.setLatitude(wgs84_loc[0]);
                returnLocation.setLongitude(wgs84_loc[1]);
            }
        }
        return returnLocation;
    }

    public interface OnLocationListener {
        void onLocation(Location location, int errorCode);
    }
}
