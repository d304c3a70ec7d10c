/*
 * Operations a community list view exposes: fill from an ItemDataList page, report emptiness, show
 * loading, refresh.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.ItemDataList;

public interface IMyCommunityInitialData {
    /**
     * 初始化数据
     */
    void initCommunityListData(ItemDataList list, boolean isLoadingMore);
    boolean isListEmpty();
    void showLoadingView();
    void refreshList();
}
