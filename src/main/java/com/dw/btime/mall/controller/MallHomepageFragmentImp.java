/*
 * Hooks that a reusable homepage tab fragment implements so its host can send it back to the top
 * or refresh it when its tab is clicked again.
 */
package com.dw.btime.mall.controller;

public interface MallHomepageFragmentImp {
    //处理fragment复用时的回顶和刷新逻辑
    void smoothMoveToTop();
    void refreshOnTabClickIfNeed();
}
