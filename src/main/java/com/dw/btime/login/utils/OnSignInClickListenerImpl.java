/*
 * Gives every OnSignInClickListener callback an empty body, so a subclass can override only the
 * callbacks it needs and the rest simply return.
 */
package com.dw.btime.login.utils;

/**
 * Callbacks such as onLogin or onSendSms that a subclass does not override ignore their arguments
 * and have no effect.
 */
public class OnSignInClickListenerImpl implements OnSignInClickListener {
    @Override
    public void onLogin(int type, String account, String password, String areaCode) {

    }

    @Override
    public void onRegister() {

    }

    @Override
    public void onLoginByWechat() {

    }

    @Override
    public void onLoginByQQ() {

    }

    @Override
    public void onLoginBySina() {

    }

    @Override
    public void onChooseArea() {

    }

    @Override
    public void onChangeServer() {

    }

    @Override
    public void onSendSms(String phone, String areaCode) {

    }

    @Override
    public void onPasswordsInvalid(String account, String areaCode) {

    }

    @Override
    public void onOptions() {

    }
}
