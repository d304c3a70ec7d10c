package com.dw.btime.flutterbtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;

import java.util.HashMap;
import java.util.Map;

public class FlutterModule implements BTFlutterThemeCallback{

    /**
     * Lazily created process-wide instance, built on first getInstance call.
     */
    private static FlutterModule instance;

    private BTFlutterThemeCallback themeCallback;
    /**
     * Created once in the constructor; this same object is added to the engine's plugin list each
     * time onEngineCreated fires.
     */
    private BTFlutterPlugin flutterPlugin;
    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each building an instance.
     */
    public static FlutterModule getInstance() {
        if (null == instance) {
            synchronized (FlutterModule.class) {
                if (null == instance) {
                    instance = new FlutterModule();
                }
            }
        }
        return instance;
    }

    private FlutterModule(){
        flutterPlugin = new BTFlutterPlugin();
    }

    /**
     * A null callback makes this module answer the theme questions itself, so
     * buildFlutterActivityIntent then always sends darkModeAuto=1 and isLightTheme=1.
     */
    public void init(Application application, BTFlutterThemeCallback callback){
        themeCallback = callback;
        if(null == themeCallback){
            themeCallback=this;
        }
        //定义原生页面路由
        INativeRouter router = new INativeRouter() {
            @Override
            public void openContainer(Context context, String url, Map<String,Object> params, int requestCode, Map<String,Object> exts) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.toLowerCase().startsWith("flutter://")) {
                        //打开flutter页面
                        Intent intent = buildFlutterActivityIntent(context, url, params);
                        startIntent(context, intent);
                    } else if (url.toLowerCase().startsWith("qbb6url://")) {
                        //打开普通路由url
                        if (!QbbRouter.with(context).build(new RouteUrl.Builder(url).setParams(params).build()).go(requestCode)) {
                            Qbb6UrlHelper.getInstance().from(context).setUrl(url).setRequestCode(requestCode).start();
                        }
                    } else if (url.toLowerCase().startsWith("http")) {
                        //跳转h5页面
                        Intent activity = QbbRouter.with(context).build("qbb6url://webview").forIntent();
                        // forIntent can yield null when no webview route resolves, and then
                        // nothing is started. The "http" prefix also matches https URLs.
                        if (null != activity) {
                            activity.putExtra("webview_url", url);
                            startIntent(context, activity);
                        }
                    }
                }
            }
        };
        //监听flutter启动，初始化时手动加载plugin
        FlutterBoost.BoostLifecycleListener lifecycleListener = new FlutterBoost.BoostLifecycleListener() {
            @Override
            public void beforeCreateEngine() {
            }

            @Override
            public void onEngineCreated() {
                Log.i("FlutterModule","onEngineCreated: add BTPlugin");
                // The plugin is added here rather than at init because the engine's plugin list
                // only exists once the engine has been created.
                FlutterBoost.instance().engineProvider().getPlugins().add(flutterPlugin);
            }

            @Override
            public void onPluginsRegistered() {

            }

            @Override
            public void onEngineDestroy() {

            }
        };
        // Non-debug config with texture rendering. The engine starts at the
        // FLUTTER_ACTIVITY_CREATED point, and the built Platform is wrapped in BTFlutterPlatform
        // before FlutterBoost is initialised.
        Platform platform = new FlutterBoost
                .ConfigBuilder(application, router)
                .isDebug(false)
                .whenEngineStart(FlutterBoost.ConfigBuilder.FLUTTER_ACTIVITY_CREATED)
                .renderMode(FlutterView.RenderMode.texture)
                .lifecycleListener(lifecycleListener)
                .build();
        //初始化flutter
        FlutterBoost.instance().init(new BTFlutterPlatform(platform));

    }

    public Intent buildFlutterActivityIntent(Context context, String url) {
        return buildFlutterActivityIntent(context, url, null, true, true);
    }

    public Intent buildFlutterActivityIntent(Context context, String url, boolean autoStatusBar) {
        return buildFlutterActivityIntent(context, url, null, autoStatusBar, true);
    }

    public Intent buildFlutterActivityIntent(Context context, String url, boolean autoStatusBar, boolean darkStatusBarOnLight) {
        return buildFlutterActivityIntent(context, url, null, autoStatusBar, darkStatusBarOnLight);
    }

    public Intent buildFlutterActivityIntent(Context context, String url, Map<String, Object> params) {
        return buildFlutterActivityIntent(context, url, params, true, true);
    }

    /**
     * A caller-supplied params map is written into directly. A null map is replaced by a new one,
     * so a null input still produces the theme keys, e.g. {darkModeAuto=1, isLightTheme=1} with
     * the default callback.
     */
    public Intent buildFlutterActivityIntent(Context context, String url, Map<String, Object> params, boolean autoStatusBar, boolean darkStatusBarOnLight) {
        if (params == null) {
            params = new HashMap<>();
        }
        if(themeCallback!=null){
            //传递app是否是深色（黑色）模式
            params.put("darkModeAuto",themeCallback.isAutoDarkMode()?1:0);
            params.put("isLightTheme",themeCallback.isLightTheme()?1:0);
        }
        //传递flutter页面相关参数
        Intent intent = new BoostFlutterActivity.NewEngineIntentBuilder(BTFlutterContainerActivity.class)
                .url(url)
                .params(params)
                .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                .build(context);
        // These two flags travel as plain intent extras, separate from the params map given to the
        // Flutter page.
        intent.putExtra("auto_status_bar", autoStatusBar);
        intent.putExtra("dark_status_bar_on_light_mode", darkStatusBarOnLight);
        return intent;
    }

    /**
     * An Activity context starts the intent directly, and so does a wrapper whose base context is
     * an Activity. Any other ContextWrapper, such as an Application, needs FLAG_ACTIVITY_NEW_TASK
     * to start an activity outside a task. A context that is not a ContextWrapper starts nothing.
     * Exceptions are caught and ignored.
     */
    private void startIntent(Context context, Intent intent) {
        try {
            if (context != null && intent != null) {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else if (context instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext instanceof Activity) {
                        baseContext.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Defaults used only when init received no callback.
     */
    @Override
    public boolean isAutoDarkMode() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }
}
