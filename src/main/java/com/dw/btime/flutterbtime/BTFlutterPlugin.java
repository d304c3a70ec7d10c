/*
 * A Flutter plugin that registers three method channels and routes their calls into native code.
 * The ad channel checks an ad against the closed list or adds it to that list. The message channel
 * posts a map to the app's message looper under a given key. The date picker channel posts its
 * arguments, with the pending result, for another receiver to answer. Handlers are set in
 * onAttachedToEngine and cleared in onDetachedFromEngine.
 */
package com.dw.btime.flutterbtime;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.core.utils.V;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class BTFlutterPlugin implements FlutterPlugin {
    private MethodChannel adMgrChannel;
    private MethodChannel messageLooperChannel;
    private MethodChannel datePickerChannel;

    /**
     * Date picker requests carry their times as strings, which are converted to long through V.tl.
     */
    private MethodChannel.MethodCallHandler datePickerHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            String method = call.method;
            Log.i("BTFlutterPlugin", "onMethodCall: " + method);
            if ("showDatePicker".equals(method)) {
                String startTimeStr = call.argument("startTime");
                String endTimeStr = call.argument("endTime");
                String defaultTimeStr = call.argument("defaultTime");
                String title = call.argument("title");
                long startTime = V.tl(startTimeStr);
                long endTime = V.tl(endTimeStr);
                long defaultTime = V.tl(defaultTimeStr);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putLong("startTime", startTime);
                bundle.putLong("endTime", endTime);
                bundle.putLong("defaultTime", defaultTime);
                bundle.putString("title", title);
                message.setData(bundle);
                // The Result travels in message.obj and no reply is sent here. The showDatePicker
                // receiver must answer it, or the Dart caller's future never completes.
                message.obj = result;
                DWMessageLoopMgr.getMessageLooper().sendMessage("showDatePicker", message);
            } else {
                result.notImplemented();
            }
        }
    };

    private MethodChannel.MethodCallHandler messageLooperHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            String method = call.method;
            Log.i("BTFlutterPlugin", "onMethodCall: " + method);
            if ("sendMessage".equals(method)) {
                // The message key comes from the what argument, and the raw args map becomes
                // message.obj.
                String what = call.argument("what");
                HashMap args = call.argument("args");
                Message message = new Message();
                message.obj = args;
                DWMessageLoopMgr.getMessageLooper().sendMessage(what, message);
                // Replies straight away, without waiting for any receiver.
                result.success(null);
            }else {
                result.notImplemented();
            }
        }
    };

    private MethodChannel.MethodCallHandler adMgrHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            String method = call.method;
            Log.i("BTFlutterPlugin", "onMethodCall: " + method);
            if ("inAdCloseList".equals(method)) {
                String pidStr = call.argument("pid");
                String aidStr = call.argument("aid");
                String planTypeStr = call.argument("planType");
                // pid, aid and planType arrive as strings and are converted through V.tl and V.ti
                // before the lookup.
                long pid = V.tl(pidStr);
                long aid = V.tl(aidStr);
                int planType = V.ti(planTypeStr);
                boolean isInAdCloseList = AdCloseHelper.getInstance().isInAdCloseList(Long.valueOf(pid), Long.valueOf(aid), Integer.valueOf(planType));
                // The boolean is returned to Dart as the call's result.
                result.success(isInAdCloseList);
            } else if ("addToAdCloseList".equals(method)) {
                String pidStr = call.argument("pid");
                String aidStr = call.argument("aid");
                String planTypeStr = call.argument("planType");
                long pid = V.tl(pidStr);
                long aid = V.tl(aidStr);
                int planType = V.ti(planTypeStr);
                AdCloseHelper.getInstance().addAdToCloseList(Long.valueOf(pid), Long.valueOf(aid), Integer.valueOf(planType));
                result.success(null);

            }else {
                result.notImplemented();
            }
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // These channel names must match the ones the Dart side uses.
        adMgrChannel = new MethodChannel(binding.getBinaryMessenger(), "com.dw.flutter/ad_mgr");
        adMgrChannel.setMethodCallHandler(adMgrHandler);

        messageLooperChannel = new MethodChannel(binding.getBinaryMessenger(), "com.dw.flutter/message_looper");
        messageLooperChannel.setMethodCallHandler(messageLooperHandler);

        datePickerChannel = new MethodChannel(binding.getBinaryMessenger(), "com.dw.flutter/date_picker");
        datePickerChannel.setMethodCallHandler(datePickerHandler);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Each handler is cleared before its field is nulled, so calls on that channel no longer
        // reach this plugin.
        if (adMgrChannel != null) {
            adMgrChannel.setMethodCallHandler(null);
            adMgrChannel = null;
        }
        if (messageLooperChannel != null) {
            messageLooperChannel.setMethodCallHandler(null);
            messageLooperChannel = null;
        }
        if (datePickerChannel != null) {
            datePickerChannel.setMethodCallHandler(null);
            datePickerChannel = null;
        }
    }
}
