package com.dw.log.back;

/**
 * 日志返回的监听事件
 * <p>
 */
public interface OnBackLogCallback {

    /**
     * 监听日志返回事件
     *
     * @param width ：返回时间
     * @param info  ：跳转的日志内容
     */
    void onBackLog(long width, OnLogInfo info);
}
