/*
 * Extends DWMainTabHelper with a lookup that casts a Context to MainHomeTabActivity when it is one
 * and returns null otherwise.
 */
package com.dw.btime;

import android.content.Context;

import com.dw.btime.config.helper.DWMainTabHelper;

public class MainTabHelper extends DWMainTabHelper{
    public static MainHomeTabActivity getTabActivity(Context context){
        if(context instanceof  MainHomeTabActivity){
            return (MainHomeTabActivity)context;
        }
        return null;
    }
}
