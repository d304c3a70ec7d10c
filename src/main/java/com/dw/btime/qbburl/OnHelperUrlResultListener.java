/*
 * Declares the callbacks through which a URL-driven page reports sharing, closing the web view, a
 * loaded payment, a selection, and share and font-size setup given as string maps.
 */
package com.dw.btime.qbburl;

import java.util.Map;

/**
 * global Callback in identify cmd fired by qbburl
 */
public interface OnHelperUrlResultListener {

    void share(Map<String, String> paramsMap, boolean share_profile);

    void closeWebview();

    void onPayLoaded(String tradeNO, String amount, String payType);

    void onSelected(String selected);

    void initShare(Map<String, String> paramsMap);

    void initFontSize(Map<String, String> paramsMap);

}
