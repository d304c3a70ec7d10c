package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public abstract class BaseMsgRunnable implements Runnable {
    protected Context context;
    protected int topic;
    protected long lastTime;
    protected MqttMessage message;
    protected MsgHandlingCenterListener listener;

    public BaseMsgRunnable(Context context, int topic, long lastTime, MsgHandlingCenterListener listener) {
        this.context = context;
        this.topic = topic;
        this.lastTime = lastTime;
        this.listener = listener;
    }

    public BaseMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        this.context = context;
        this.topic = topic;
        this.message = message;
        this.listener = listener;
    }
}
