/*
 * Reports whether the active network connection is mobile data, using the system
 * ConnectivityManager.
 */
package com.dranoria.upload.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {
    /**
     * 判断当前移动数据是开启
     */
    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (NoSuchMethodError | Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
