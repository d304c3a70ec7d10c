package com.dw.cloudcommand.interceptors;

/**
 * 拦截器基础接口
 */
public interface IInterceptor {
    /**
     * 取消当前拦截器正在做的事情
     */
    void cancel();

    /**
     * 拦截器描述，用于日志
     */
    String getDescription();
}
