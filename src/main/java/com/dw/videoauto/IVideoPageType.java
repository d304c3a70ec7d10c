/*
 * Page types for PlayItem.pageType; MyPlayer uses them to detect list-to-detail switches.
 */
package com.dw.videoauto;

public interface IVideoPageType {
    //列表页面
    int PAGE_LIST = 0x01;
    //详情页面
    int PAGE_DETAIL = 0x02;
}
