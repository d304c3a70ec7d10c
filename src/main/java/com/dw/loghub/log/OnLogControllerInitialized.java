package com.dw.loghub.log;

/**
 * LogController准备好(本进程或远程服务)后回调
 */
public interface OnLogControllerInitialized {
    void onLogControllerInitialized(LogController controller);
}
