/*
 * Extends ConfigUtils to decorate URLs before they are opened. qbb-scheme URLs without a trackid
 * get the user's UID inserted before any '#' fragment, plus track info. Other URLs may be swapped
 * for AdMonitor's resolved URL. Every result, including "" for empty input, then gets source,
 * version code and env parameters, and openBrowser launches it with ACTION_VIEW.
 */
package com.dw.btime.bridge.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.uc.mgr.UserDataMgr;

public class ModuleUtils extends ConfigUtils {

    public static String addTrackIdToURL(Context context, String url) {

        String urlName = "";
        if (! TextUtils.isEmpty(url)) {
            if (isQbbScheme(url)) {
                // Case-insensitive check, so an existing "TrackId=" also prevents a second one.
                if (!url.toLowerCase(java.util.Locale.ROOT).contains("trackid=")) {
                    long uid = UserDataMgr.getInstance().getUID();
                    String target = "";
                    String urlPrefix = url;
                    // The fragment is split off so the parameter lands before it. With UID 42,
                    // "x?a=1#top" becomes "x?a=1&trackid=42#top" when URLContainParameter reports
                    // existing parameters.
                    int index = url.indexOf("#");
                    if (index >= 0) {
                        urlPrefix = url.substring(0, index);
                        target = url.substring(index, url.length());
                    }
                    url = urlPrefix;
                    if (URLContainParameter(url)) {
                        url = url + "&trackid=" + uid + target;
                    } else {
                        url = url + "?trackid=" + uid + target;
                    }

                    url =  addTrackInfoToURL(url);
                }
            } else {
                String replaceUrl = null;
                try {
                    // Any AdMonitor failure is printed and ignored; the original URL stays when no
                    // replacement comes back.
                    replaceUrl = AdMonitor.getRealUrl(context,url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(replaceUrl)){
                    url = replaceUrl;
                }
            }
        } else{
            url = urlName;
        }

        // Runs for every branch, including the empty-URL case.
        url = addSource2Url(url);
        url = addVersionCode2Url(url);
        url = addEnv2Url(url);
        return url;
    }

    public static void openBrowser(Context context, String url) {
        url = addTrackIdToURL(context, url);
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
