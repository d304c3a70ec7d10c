// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.interfaces.IContainerRecord;

import io.flutter.embedding.android.FlutterView;

import java.util.List;
import java.util.Map;

public abstract class Platform {
    public FlutterBoost.BoostLifecycleListener lifecycleListener;

    public abstract Application getApplication();

    public abstract void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);

    public abstract int whenEngineStart();

    public abstract FlutterView.RenderMode renderMode();

    public abstract boolean isDebug();

    public abstract String dartEntrypoint();

    public abstract String initialRoute();

    public abstract List<String> shellArgs();

    public void closeContainer(IContainerRecord record, Map<String, Object> result, Map<String, Object> exts) {
    }
}
