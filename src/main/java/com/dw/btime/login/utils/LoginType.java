/*
 * Holds the two login-type int values, 12 for password and 21 for verification code, kept only in
 * source.
 */
package com.dw.btime.login.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//验证码登录和密码登录方式变量注解
@Retention(RetentionPolicy.SOURCE)
public @interface LoginType {
    int TYPE_PASSWORD = 12;
    int TYPE_VERIFY_CODE = 21;
}
