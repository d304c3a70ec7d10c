/*
 * Connects a Flutter engine to native handlers over the method channel com.dw.flutter/frame and
 * creates a NativeImagePlugin for the same engine. Each incoming call is offered first to
 * FlutterRpcHandler, then to AnalyticsBridge, and is reported as not implemented if neither
 * returns true.
 */
package com.dw.flutter.frame;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import unnamed.AnalyticsBridge;
import unnamed.FlutterRpcHandler;

/**
 * FlutterPlugin
 */
public class FramePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private Context appContext;
    private MethodChannel channel;
    private NativeImagePlugin imagePlugin;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // appContext is only set here, so an instance registered through registerWith passes a
        // null context to the handlers.
        appContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.dw.flutter/frame");
        channel.setMethodCallHandler(this);
        imagePlugin = new NativeImagePlugin(flutterPluginBinding);
    }

    /**
     * Older registration path: it binds the method channel but creates no NativeImagePlugin.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.dw.flutter/frame");
        channel.setMethodCallHandler(new FramePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A true return ends the search, so FlutterRpcHandler takes precedence over
        // AnalyticsBridge for any method both accept.
        if (FlutterRpcHandler.handleMethodCall(appContext, call, result)) {
            return;
        }

        if (AnalyticsBridge.handleMethodCall(appContext, call, result)) {
            return;
        }

        result.notImplemented();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Both channels stop delivering to this instance once their handlers are removed.
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;
        if (imagePlugin != null) {
            imagePlugin.detach();
        }
    }

}
