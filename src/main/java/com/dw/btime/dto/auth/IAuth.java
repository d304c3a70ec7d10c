/*
 * Holds request path constants for token, public key and health check endpoints; it has no state
 * and no methods.
 */
package com.dw.btime.dto.auth;

public class IAuth {
    //申请token
    public final static String APIPATH_AUTH_APPLY_TOKEN = "/auth/apply/token";

    //公钥发布接口
    public final static String APIPATH_AUTH_PUBLIC_KEY_PUBLISH = "/auth/public/key/publish";

    //健康检查
    public final static String APIPATH_HEALTH_CHECK = "/commons/health/check/get";
    @Deprecated
    public final static String APIPATH_AUTH            = "/auth";
}
