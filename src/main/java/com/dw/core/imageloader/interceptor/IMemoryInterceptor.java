package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request2;

/**
 * Implement to supply the memory cache key for a request.
 */
public interface IMemoryInterceptor {
    /**
     * 获取图片的内存缓存的 key
     *
     * @return 图片的缓存内存 key
     */
    String getMemoryKey(Request2 request);
}
