/*
 * Two string constants, implicitly public static final as interface fields.
 */
package com.dw.btime.provider.exinfo;

//读长记录外部调用信息
public interface GrowthOutInfo {
    String EXTRA_BGO2LIST = "bGo2List";
    String EXTRA_ADD_GROWTH = "add_growth";

}
