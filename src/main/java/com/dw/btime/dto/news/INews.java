/*
 * Holds the request path strings for getting news and favorite news.
 */
package com.dw.btime.dto.news;

public class INews {
    public static final String APIPATH_NEWS_GET = "/news/get";
    public static final String APIPATH_FAVORITE_GET = "/news/favorite/get";
}
