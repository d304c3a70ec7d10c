/*
 * Single callback that receives the request id and the final response of a chain.
 */
package com.dw.cloudcommand;

/**
 * 请求链执行完毕(未被取消)时的最终结果回调
 */
public interface OnCallResult {
    void onResult(int requestId, Response2 response);
}
