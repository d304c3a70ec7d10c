/*
 * Subclass of UrlResultAdapter whose six overrides each only call the inherited method, so it adds
 * no behavior of its own. Subclasses such as WebUrlResultAdapter extend it and call super before
 * doing their own work.
 */
package com.dw.btime.config.qbb6util;

import java.util.Map;

public class BaseUrlResultAdapter extends UrlResultAdapter {
    @Override
    public void closeWebview() {
        super.closeWebview();
    }

    /**
     * The renew flag is passed on as the inherited showList argument.
     */
    @Override
    public void share(Map<String, String> params, boolean renew) {
        super.share(params, renew);
    }

    @Override
    public void initShare(Map<String, String> params) {
        super.initShare(params);
    }

    @Override
    public void initFontSize(Map<String, String> params) {
        super.initFontSize(params);
    }

    @Override
    public void onPayLoaded(String orderId, String orderInfo, String callback) {
        super.onPayLoaded(orderId, orderInfo, callback);
    }

    @Override
    public void onSelected(String murl) {
        super.onSelected(murl);
    }
}
