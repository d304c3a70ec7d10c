package com.dw.loghub.data;

/**
 * 上传的日志包：data为gzip压缩后Base64编码的日志json
 */
public class LogTrackData {
    public String data;
}
