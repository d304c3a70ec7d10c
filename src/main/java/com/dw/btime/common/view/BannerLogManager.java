/*
 * Remembers which nonzero int keys have been marked, using a SparseBooleanArray; hasLog reports
 * false for any key never added or since cleared, and clearList drops every entry.
 */
package com.dw.btime.common.view;

import android.util.SparseBooleanArray;

public class BannerLogManager {

    private SparseBooleanArray bannerLogs = new SparseBooleanArray();

    public BannerLogManager(){

    }

    public void addBannerLog(int key, Boolean value){
        if (key != 0)
            if (bannerLogs != null)
                bannerLogs.put(key,value);
    }

    public void clearList(){
        if (bannerLogs != null)
            bannerLogs.clear();
    }

    public boolean hasLog(int key){
        if (bannerLogs != null){
            return bannerLogs.get(key,false);
        }
        return false;
    }
}
