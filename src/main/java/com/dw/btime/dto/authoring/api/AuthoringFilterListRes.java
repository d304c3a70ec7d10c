package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringFilterList request.
 * Fields the server leaves out stay null.
 */
public class AuthoringFilterListRes extends CommonRes {
    private static final long serialVersionUID = 1813744564402276285L;

    private List<AuthoringFilter> filters;

    public List<AuthoringFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<AuthoringFilter> filters) {
        this.filters = filters;
    }
}
