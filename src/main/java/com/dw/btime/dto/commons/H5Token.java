/*
 * Wraps a single h5Token string as a serializable value; it stays null until setH5Token is called.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class H5Token implements Serializable {
    private String h5Token;

    public String getH5Token() {
        return h5Token;
    }

    public void setH5Token(String h5Token) {
        this.h5Token = h5Token;
    }
}
