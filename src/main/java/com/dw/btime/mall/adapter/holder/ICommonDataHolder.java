/*
 * Common binding contract: a holder fills its views from a BaseItem.
 */
package com.dw.btime.mall.adapter.holder;

import com.dw.btime.base_library.base.BaseItem;

public interface ICommonDataHolder {
    void setInfo(BaseItem data);
}
