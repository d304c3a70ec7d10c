/*
 * One native action; its result reaches the page through the callback.
 */
package com.dw.jsbridge;

/**
 * H5调用native时执行的动作，结果通过callBack回给H5
 */
public interface IJSRequest {
    void doAction(String param, NativeCallBack callBack);
}
