/*
 * Extends the share contract with lifecycle hooks and an installed-app check for one platform.
 */
package com.dw.share.impl;

import android.content.Context;

/**
 * 分享平台抽象接口
 */
public interface ISharePlatform extends IShare {

    void register(Context context);

    void unRegister();

    void destroy();

    boolean isAppInstalled(Context context);

}
