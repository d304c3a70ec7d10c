package com.dw.btime.dto.commons;

/**
 * Response data of the String request.
 * Fields the server leaves out stay null.
 */
public class StringRes extends CommonRes {
    private static final long serialVersionUID = 621986943993243620L;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
