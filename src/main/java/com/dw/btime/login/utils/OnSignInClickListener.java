/*
 * Callbacks a sign-in screen raises for login, registration, third-party sign-in, area choice,
 * server switching, SMS sending, invalid passwords and options.
 */
package com.dw.btime.login.utils;

public interface OnSignInClickListener {
    void onLogin(int type, String account, String password, String areaCode);

    void onRegister();

    void onLoginByWechat();

    void onLoginByQQ();

    void onLoginBySina();

    void onChooseArea();

    void onChangeServer();

    void onSendSms(String phone, String areaCode);

    void onPasswordsInvalid(String account, String areaCode);

    void onOptions();
}
