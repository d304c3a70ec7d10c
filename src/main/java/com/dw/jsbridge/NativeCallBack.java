/*
 * Carries a native handler's string reply back to the page.
 */
package com.dw.jsbridge;

/**
 * native处理完H5请求后，把结果回给H5
 */
public interface NativeCallBack {
    void onCallBack(String responseData);
}
