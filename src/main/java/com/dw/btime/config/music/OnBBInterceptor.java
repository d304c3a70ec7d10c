/*
 * Single no-argument hook named for payment interception.
 */
package com.dw.btime.config.music;

public interface OnBBInterceptor {
    public void onPayInterceptor();
}
