/*
 * Plain holder for one API path constant, with no instance state, so it is read only through the
 * class name.
 */
package com.dw.btime.dto;

public class IToken {
    public static final String APIPATH_H5_TOKEN_EXCHANGE = "/auth/h5pub/token/exchange"; //换取h5token
}
