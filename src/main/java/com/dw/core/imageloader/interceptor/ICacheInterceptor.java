package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request2;

/**
 * 若想使用自定义的本地缓存策略，请实现该接口
 */

public interface ICacheInterceptor {
    /**
     * 获取原始图片的本地缓存路径
     *
     * @return 图片的本地缓存路径
     */
    String getOriginalCacheFilePath(Request2 request);

    /**
     * 获取处理结果的本地缓存路径
     *
     * @return 图片的本地缓存路径
     */
    String getResultCacheFilePath(Request2 request);
}
