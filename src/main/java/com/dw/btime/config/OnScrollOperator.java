/*
 * Single-method callback that asks an implementor to scroll its list back to the top.
 */
package com.dw.btime.config;

//专门给底部TabBt使用的一些接口
public interface OnScrollOperator {

    void scrollToTop();//列表滚动到顶部
}
