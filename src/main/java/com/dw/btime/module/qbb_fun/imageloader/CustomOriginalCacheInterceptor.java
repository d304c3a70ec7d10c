/*
 * Overrides the parent interceptor's original-size cache path with a fixed path, given at
 * construction or through setFilePath, and falls back to the parent's path while that path is
 * empty.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request2;

public class CustomOriginalCacheInterceptor extends DefaultCacheInterceptor {
    private String filePath;

    public CustomOriginalCacheInterceptor(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 自定义原始尺寸文件路径为传入的filePath,如果为空，则使用默认方式获取
     * @param request
     * @return
     */
    @Override
    public String getOriginalCacheFilePath(Request2 request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getOriginalCacheFilePath(request);
        }
        return filePath;
    }

    /**
     * All later requests that go through this instance share the one path set here.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }



}
