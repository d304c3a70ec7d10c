/*
 * Response wrapper that adds a list of AuthoringFilter items to the CommonRes base. The list is
 * stored and returned as given, so it is null until set.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringFilterListRes extends CommonRes{

    private List<AuthoringFilter> filters;

    public List<AuthoringFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<AuthoringFilter> filters) {
        this.filters = filters;
    }
}
