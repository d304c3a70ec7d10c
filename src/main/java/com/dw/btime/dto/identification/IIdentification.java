/*
 * Holds string and integer constants for phone and email identification: the endpoint paths the
 * identification requests and responses refer to, and the codes that say what a phone validation
 * is for. Nothing here is computed; callers read the fields directly.
 */
package com.dw.btime.dto.identification;

public class IIdentification {
    public static final String APIPATH_IDENTIFICATION_PHONE_VALIDATE_PUBLIC = "/identification/phone/validate/public";//发送验证码发送公共接口
    public static final String APIPATH_IDENTIFICATION_PHONE_VALIDATE_NORMAL = "/identification/phone/validate/normal";//发送验证码普通发送接口
    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_LOGIN = "/identification/phone/cert/code/login";//手机号验证码登录
    public static final String APIPATH_IDENTIFICATION_PHONE_PWDRESET_LOGIN = "/identification/phone/pwdreset/login";////手机号密码重置（二次登录）
    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_CHECK = "/identification/phone/cert/code/check"; ////校验验证码
    public static final String APIPATH_IDENTIFICATION_EMAIL_BIND = "/identification/email/rebind";//邮箱重新绑定
    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_SEND = "/identification/phone/cert/code/send";//发送验证码
    public static final String APIPATH_IDENTIFICATION_PHONE_BIND = "/identification/phone/rebind";//手机重新绑定

    /**
     * These purpose codes run from 0 to 5 and are boxed Integer values, so compare them with
     * equals.
     */
    public static final Integer VALIDATION_PHONE_ALL = 0; //用手机号查询查询全部
    public static final Integer VALIDATION_PHONE_REGISTER = 1; //用手机号注册
    public static final Integer VALIDATION_PHONE_UNREGISTER = 2; //用手机号绑定
    public static final Integer VALIDATION_PHONE_UNBIND_MACHINE = 3; //用手机号解绑设备
    public static final Integer VALIDATION_PHONE_LOGIN = 4; //用手机号登录
    public static final Integer VALIDATION_PHONE_CANCELLATION = 5; //用手机号注销
    /**
     * These lookup codes reuse the numbers above with other meanings: 1 means login here but
     * registration in VALIDATION_PHONE_REGISTER, so the two sets must not be mixed.
     */
    public static class PhoneValidateType{
        public static final Integer login = 1; //用于手机登录状态查询
        public static final Integer registe = 2; //用手机号注册状态查询
    }
}
