/*
 * Pairs a company string with a code string; both are kept as given, and nothing here checks that
 * a code is unique.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class LogisticsCompany implements Serializable {
    private String code;
    private String company;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
