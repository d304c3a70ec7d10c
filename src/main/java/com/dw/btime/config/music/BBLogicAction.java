/*
 * Enumerates three player logic actions; compare against the constants directly.
 */
package com.dw.btime.config.music;

public enum BBLogicAction {
    notification_update, // 根据状态更新通知栏
    report_to_server,  // 上报服务端
    play_num_update
}
