/*
 * Declares one method that supplies switch configuration as a JSON string.
 */
package com.dw.btime.btswitch;

public interface LazyLoadSwitcher {

    /****返回配置json****/
    public String getSwitchData();
}
