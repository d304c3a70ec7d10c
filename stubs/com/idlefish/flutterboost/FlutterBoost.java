// Stand-in for FlutterBoost (com.idlefish.flutterboost), which no registry serves: only the members the app calls; there is no Flutter engine here, nothing is rendered.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: init keeps the platform; the engine is a stand-in that runs no Dart code.
 */
public class FlutterBoost {
    private static FlutterBoost sInstance;

    private Platform platform;
    private FlutterEngine engine;
    private final FlutterBoostPlugin plugin = new FlutterBoostPlugin();

    public static synchronized FlutterBoost instance() {
        if (sInstance == null) {
            sInstance = new FlutterBoost();
        }
        return sInstance;
    }

    /**
     * Unlike FlutterBoost, whose init registers activity lifecycle callbacks and starts the engine
     * at the time whenEngineStart names, this stub only keeps the platform, so the lifecycle
     * listener set on the builder never receives a callback.
     */
    public void init(Platform platform) {
        this.platform = platform;
    }

    public Platform platform() {
        return platform;
    }

    public synchronized FlutterEngine engineProvider() {
        if (engine == null) {
            engine = new FlutterEngine();
        }
        return engine;
    }

    public FlutterBoostPlugin channel() {
        return plugin;
    }

    public interface BoostLifecycleListener {
        void beforeCreateEngine();

        void onEngineCreated();

        void onPluginsRegistered();

        void onEngineDestroy();
    }

    public static class ConfigBuilder {
        public static final int IMMEDIATELY = 0;
        public static final int ANY_ACTIVITY_CREATED = 1;
        public static final int FLUTTER_ACTIVITY_CREATED = 2;

        private final Application application;
        private final INativeRouter router;
        private boolean isDebug;
        private int whenEngineStart = ANY_ACTIVITY_CREATED;
        private FlutterView.RenderMode renderMode = FlutterView.RenderMode.texture;
        private BoostLifecycleListener lifecycleListener;

        public ConfigBuilder(Application application, INativeRouter router) {
            this.application = application;
            this.router = router;
        }

        public ConfigBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public ConfigBuilder whenEngineStart(int whenEngineStart) {
            this.whenEngineStart = whenEngineStart;
            return this;
        }

        public ConfigBuilder renderMode(FlutterView.RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public ConfigBuilder lifecycleListener(BoostLifecycleListener lifecycleListener) {
            this.lifecycleListener = lifecycleListener;
            return this;
        }

        public Platform build() {
            Platform platform = new Platform() {
                @Override
                public Application getApplication() {
                    return application;
                }

                @Override
                public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
                    if (router != null) {
                        router.openContainer(context, url, urlParams, requestCode, exts);
                    }
                }

                @Override
                public int whenEngineStart() {
                    return whenEngineStart;
                }

                @Override
                public FlutterView.RenderMode renderMode() {
                    return renderMode;
                }

                @Override
                public boolean isDebug() {
                    return isDebug;
                }

                @Override
                public String dartEntrypoint() {
                    return "main";
                }

                @Override
                public String initialRoute() {
                    return "/";
                }

                @Override
                public List<String> shellArgs() {
                    return new ArrayList<>();
                }
            };
            platform.lifecycleListener = lifecycleListener;
            return platform;
        }
    }
}
