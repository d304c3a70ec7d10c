/*
 * Declares four string constants; as interface fields they are implicitly public, static and
 * final.
 */
package com.dw.btime.provider.exinfo;

//IM消息外部调用信息
public interface IMOutInfo {
    String EXTRA_EXTINFO = "extInfo";
    String EXTRA_Q_CONTENT = "qContent";
    String EXTRA_IM_SERVICE_TYPE = "im_service_type";
    String ACTION_REQUEST_FOLLOW_API = "action_request_follow_api";
}
