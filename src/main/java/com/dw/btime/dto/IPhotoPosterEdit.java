/*
 * Interface fields are implicitly public static final, so the path is read as
 * IPhotoPosterEdit.APIPATH_POSTER_GET_BY_ID.
 */
package com.dw.btime.dto;

public interface IPhotoPosterEdit {

    /**
     * 根据模版Id获取海报
    */
    String APIPATH_POSTER_GET_BY_ID = "/mediaedit/poster/get/by/id";

}
