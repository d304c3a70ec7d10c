package com.dw.router.callback;

/**
 * 路由结果回调。QbbRouter以请求的hashCode为key保存，页面可通过QbbRouter.getCallback(intent)取回。
 */
public interface Callback {
}
