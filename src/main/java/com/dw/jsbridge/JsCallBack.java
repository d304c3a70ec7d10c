/*
 * Receives the page's string reply to a call made from native code.
 */
package com.dw.jsbridge;

/**
 * native调用H5方法后，H5返回的结果
 */
public interface JsCallBack {
    void onCallBack(String responseData);
}
