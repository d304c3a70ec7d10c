/*
 * Response body for the filter list request. It adds the filter list to the common response
 * fields, and VEMgr stores that list per tid.
 */
package com.dranoria.videoedit.dto.authoring.api;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringFilterListRes extends CommonRes {
    private List<AuthoringFilter> filters;

    public List<AuthoringFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<AuthoringFilter> filters) {
        this.filters = filters;
    }
}
