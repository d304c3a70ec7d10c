/*
 * Accessors that let a lifecycle-bound component hold one RequestManager and a string map key
 * alongside it.
 */
package com.dw.core.imageloader.request;

/**
 * 持有某个页面的 RequestManager 的生命周期组件（见 lifecycle 包）
 */
public interface IRequestManager {
    void setMapKey(String key);

    String getMapKey();

    RequestManager getRequestManager();

    void setRequestManager(RequestManager requestManager);
}
