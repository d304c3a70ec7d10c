/*
 * Callback that AopLog.setAopLogger installs; it is handed the view to record.
 */
package com.dw.aoplog;

import android.view.View;

/**
 * 点击自动打点的上报接口
 */
public interface IAopLog {
    void autoLog(View view);
}
