/*
 * Groups a list of MallHomeGoods under a module name; the list is neither copied nor checked, so
 * it can be null, empty or shared.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class HomepageGoodsModuleData implements Serializable {
    private List<MallHomeGoods> goodsList;
    private String              moduleName;

    public List<MallHomeGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<MallHomeGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
