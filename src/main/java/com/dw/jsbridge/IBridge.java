package com.dw.jsbridge;

/**
 * H5与native互相调用的桥
 */
public interface IBridge {
    /**
     * 注册供H5调用的native方法
     */
    void registerHandler(String handlerName, IJSRequest jsRequest);

    /**
     * 调用H5注册的方法，结果通过callBack返回
     */
    void callWebHandler(String handlerName, Object data, JsCallBack callBack);
}
