/*
 * Single entry point that starts a payment described by a PayAction.
 */
package com.dw.paylib.impl;

import android.content.Context;

import com.dw.paylib.PayAction;

/**
 * 支付入口
 */
public interface IPay {
    void pay(Context context, PayAction action);
}
