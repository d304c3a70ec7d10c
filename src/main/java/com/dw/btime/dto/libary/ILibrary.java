/*
 * Holds two library comment API path strings as public static final constants.
 */
package com.dw.btime.dto.libary;

public class ILibrary {
    public static final String APIPATH_LIBRARY_COMMENT_CONTENT_V2 = "/library/comment/content/get/v2";
    public static final String APIPATH_LIBRARY_COMMENT_LIST_GET_V2 = "/library/comment/list/get/v2";
}
