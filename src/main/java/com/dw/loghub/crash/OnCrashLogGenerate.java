package com.dw.loghub.crash;

import java.util.Map;

/**
 * 生成崩溃日志时回调，可往map中追加信息
 */
public interface OnCrashLogGenerate {
    void generateCrashLog(Map<String, String> map);
}
