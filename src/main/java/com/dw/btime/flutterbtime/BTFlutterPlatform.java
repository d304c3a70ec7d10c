/*
 * Wraps another flutterboost Platform and forwards each setting query and openContainer to it. It
 * takes over that platform's lifecycleListener when constructed. closeContainer is the exception:
 * it runs the inherited implementation instead of the wrapped one.
 */
package com.dw.btime.flutterbtime;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.interfaces.IContainerRecord;

import io.flutter.embedding.android.FlutterView;

import java.util.List;
import java.util.Map;

public class BTFlutterPlatform extends com.idlefish.flutterboost.Platform {
    public BTFlutterPlatform(com.idlefish.flutterboost.Platform realPlatform) {
        this.basePlatform = realPlatform;
        this.lifecycleListener = realPlatform.lifecycleListener;
    }

    /**
     * The wrapped platform. It is set once in the constructor and used by every forwarding method.
     */
    Platform basePlatform;

    @Override
    public Application getApplication() {
        return basePlatform.getApplication();
    }

    @Override
    public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
        basePlatform.openContainer(context, url, urlParams, requestCode, exts);
    }

    @Override
    public int whenEngineStart() {
        return basePlatform.whenEngineStart();
    }

    @Override
    public FlutterView.RenderMode renderMode() {
        return basePlatform.renderMode();
    }

    @Override
    public boolean isDebug() {
        return basePlatform.isDebug();
    }

    @Override
    public String dartEntrypoint() {
        return basePlatform.dartEntrypoint();
    }

    @Override
    public String initialRoute() {
        return basePlatform.initialRoute();
    }

    @Override
    public List<String> shellArgs() {
        return basePlatform.shellArgs();
    }

    @Override
    public void closeContainer(IContainerRecord record, Map<String, Object> urlParams, Map<String, Object> exts) {
        // Not forwarded to basePlatform.
        super.closeContainer(record, urlParams, exts);
    }
}
