/*
 * Supplies the page identifier, track parameters and extra key-value data delivered with each
 * reported return event.
 */
package com.dw.log.back;

import java.util.HashMap;

public interface OnLogInfo {


    /**
     * 获取跳转页面的ID
     *
     * @return
     */
    String getBackPageNameWithId();

    /**
     * 跳转日志的携带参数
     *
     * @return
     */
    String getBackLogTrackInfo();


    /**
     * 获取扩展数据
     *
     * @return
     */
    HashMap<String, String> getBackExtInfo();
}
