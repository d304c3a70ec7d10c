/*
 * Common contract for one push channel: init, turning push on or off, activity results and
 * teardown.
 */
package com.dw.push;

import android.content.Context;
import android.content.Intent;

/**
 * 各厂商推送通道的统一接口
 */
public interface IPush {
    void init(Context context);

    void turnOnPush(Context context);

    void turnOffPush();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
