/*
 * Base class for managers that each own a CloudCommand client named by the task name given to the
 * constructor. Interceptors passed to addRequestInterceptor are only queued in a list. init builds
 * a new client, attaches every queued interceptor, then initializes it, so interceptors added
 * after init do not reach the current client. uninit and cancelRequest forward to the client and
 * do nothing before the first init.
 */
package com.dw.btime.config;

import android.content.Context;

import com.dw.btime.engine.CloudCommand;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Mgr，后续所有的Mgr都继承自该类
 */
public class BaseMgr {
    public CloudCommand mRPCClient;
    protected String mTaskName;
    private List<IRequestInterceptor> requestInterceptors;

    /**
     * Only stores the name; no client exists until init runs.
     */
    protected BaseMgr(String taskName) {
        this.mTaskName = taskName;
    }

    /**
     * Calling init again replaces mRPCClient with a fresh client that carries all interceptors
     * queued so far.
     */
    public void init(Context context) {
        mRPCClient = new CloudCommand(mTaskName);
        if (requestInterceptors != null && !requestInterceptors.isEmpty()) {
            for (int i = 0; i < requestInterceptors.size(); i++) {
                mRPCClient.addRequestInterceptor(requestInterceptors.get(i));
            }
        }
        // Interceptors are attached before the client's own init, so they are in place before any
        // request can be sent.
        mRPCClient.init(context);
    }

    /**
     * Null is ignored, and the list is created lazily on the first non-null interceptor.
     */
    public void addRequestInterceptor(IRequestInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        if (requestInterceptors == null) {
            requestInterceptors = new ArrayList<>();
        }
        requestInterceptors.add(interceptor);
    }

    /**
     * init操作基础类信息
     * @param context
     */
    public void initContext(Context context) {
    }

    /**
     * 切换网络连接方式
     */
    public void switchNetworkType() {
    }

    /**
     * 注销
     */
    public void uninit() {
        if (mRPCClient != null) {
            mRPCClient.uninit();
        }
    }

    public void cancelRequest(int requestId) {
        if (mRPCClient != null) {
            mRPCClient.cancel(requestId);
        }
    }
}
