/*
 * Abstract adapter that gives empty bodies for the OnHelperUrlResultListener callbacks it
 * overrides. Subclasses then override only the events they handle, and any of these six methods
 * left alone does nothing.
 */
package com.dw.btime.config.qbb6util;

import com.dw.btime.qbburl.OnHelperUrlResultListener;

import java.util.Map;

public abstract class UrlResultAdapter implements OnHelperUrlResultListener {
    @Override
    public void closeWebview() {

    }

    @Override
    public void share(Map<String, String> shareData, boolean showList) {

    }

    @Override
    public void initShare(Map<String, String> params) {

    }

    @Override
    public void initFontSize(Map<String, String> params) {

    }

    @Override
    public void onPayLoaded(String orderId, String orderInfo, String callback) {

    }

    @Override
    public void onSelected(String murl) {

    }
}
