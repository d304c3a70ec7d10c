/*
 * Response that carries a list of PackageData entries framed by two strings, topStr and bottomStr,
 * on top of what CommonRes supplies; setters store references as given and fields stay null until
 * set.
 */
package com.dw.btime.dto.mall.express;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ExpressMultiDataRes extends CommonRes {

    private String topStr;
    private List<PackageData> list;
    private String bottomStr;

    public String getTopStr() {
        return topStr;
    }

    public void setTopStr(String topStr) {
        this.topStr = topStr;
    }

    public List<PackageData> getList() {
        return list;
    }

    public void setList(List<PackageData> list) {
        this.list = list;
    }

    public String getBottomStr() {
        return bottomStr;
    }

    public void setBottomStr(String bottomStr) {
        this.bottomStr = bottomStr;
    }
}
