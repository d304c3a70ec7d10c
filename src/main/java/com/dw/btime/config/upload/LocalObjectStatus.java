/*
 * Integer status codes for a local object. WAITING through COPYING count up from 1 to 7, DONE is
 * 0, and DONE_LAST, DONE_LAST_RUN and ERROR are negative.
 */
package com.dw.btime.config.upload;

public class LocalObjectStatus {
    /**
     * 等待
     */
    public static final int WAITING = 1;
    /**
     * 创建中
     */
    public static final int CREATING = WAITING + 1;
    /**
     * 失败状态
     */
    public static final int FAILED = CREATING + 1;
    /**
     * 取消
     */
    public static final int CANCEL = FAILED + 1;
    /**
     * 已发布可编辑
     */
    public static final int EDIT = CANCEL + 1;
    /**
     * 编辑中
     */
    public static final int EDITING = EDIT + 1;
    /**
     * 复制中
     */
    public static final int COPYING = EDITING + 1;
    /**
     * 初始化状态
     */
    public static final int DONE = 0;

    public static final int DONE_LAST = -2;
    public static final int DONE_LAST_RUN = -1;
    public static final int ERROR = -3;
}
