/*
 * Search response that carries items as an ItemDataList and users as a separate list of User, on
 * top of CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class SearchItemListRes extends CommonRes {
    private ItemDataList itemDataList;
    /**
     * Either part may be null while the other is set.
     */
    private List<User>   resultUserList;

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }

    public List<User> getResultUserList() {
        return resultUserList;
    }

    public void setResultUserList(List<User> resultUserList) {
        this.resultUserList = resultUserList;
    }
}
