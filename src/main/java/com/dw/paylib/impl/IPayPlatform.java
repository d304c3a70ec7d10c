/*
 * One payment platform: registering and unregistering with a context, checking whether its app is
 * installed, paying, and final cleanup.
 */
package com.dw.paylib.impl;

import android.content.Context;

import com.dw.paylib.PayAction;

/**
 * 一个支付平台(微信、支付宝)
 */
public interface IPayPlatform {
    void register(Context context);

    void unRegister();

    boolean isAppInstalled(Context context);

    void pay(Context context, PayAction action);

    void destroy();
}
