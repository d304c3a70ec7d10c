/*
 * Extends CommonRes with a list of LogisticsCompany entries, stored and returned by reference. The
 * list is null until set, which is distinct from an empty list.
 */
package com.dw.btime.dto.mall.afterSale;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LogisticsCompanyRes extends CommonRes {
    private List<LogisticsCompany> logisticsCompanies;

    public List<LogisticsCompany> getLogisticsCompanies() {
        return logisticsCompanies;
    }

    public void setLogisticsCompanies(List<LogisticsCompany> logisticsCompanies) {
        this.logisticsCompanies = logisticsCompanies;
    }
}
