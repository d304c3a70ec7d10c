/*
 * Contract for a pooled request object; unInit resets it before reuse.
 */
package com.dw.core.imageloader.request;

/**
 * 可回收复用的请求
 */
public interface IRequest {
    void unInit();
}
