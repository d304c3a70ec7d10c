/*
 * Declares the stages of one image load: memory lookup, file lookup, an asynchronous network load,
 * cache saving and teardown. The file stage returns a NET status response to say that the network
 * stage is needed.
 */
package com.dw.core.imageloader.processor;

import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.request.Response;

public interface IProcessor {

    /**
     * 从内存读取数据
     *
     * @return 如果成功返回结果，否则返回null
     */
    Response loadFromMemory();


    /**
     * 从文件读取数据
     *
     * @return 如果成功返回结果，需要网络加载时返回NET状态的response，失败时返回失败的response，取消时返回null
     */
    Response loadFromFile();


    /**
     * 下载并解析数据
     *
     * @param listener 用于回调response
     */
    void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener);

    /**
     * 缓存数据
     */
    void saveCache();

    /**
     * 取消或释放资源时调用
     */
    void unInit();
}
