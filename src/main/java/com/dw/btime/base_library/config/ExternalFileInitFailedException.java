/*
 * Checked exception that FileConfig.init throws when a storage root resolves to null.
 */
package com.dw.btime.base_library.config;

/**
 * 本地文件初始化失败异常
 */
public class ExternalFileInitFailedException extends Exception {

    public ExternalFileInitFailedException(String msg){
        super(msg);
    }
}
