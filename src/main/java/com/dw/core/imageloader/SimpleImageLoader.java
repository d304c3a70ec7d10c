/*
 * Static entry point of the loader. init stores the application context, obtains the LoadEngine
 * with optional executors and creates a .nomedia file in the default cache directory. The with
 * overloads return a RequestManager bound to a view, activity or fragment, and each of them throws
 * if init has not run. Other classes in the package, such as the thumbnail and cache-size code,
 * read the stored context.
 */
package com.dw.core.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class SimpleImageLoader {

    private static Context applicationContext;
    private static LoadEngine loadEngine;
    private static OnThreadErrorCallBack threadErrorCallBack;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void init(Context context) {
        init(context, null, null);
    }

    public static void init(Context context, ExecutorService loadSchedulerExecutor, ExecutorService downloadSchedulerExecutor) {
        // Keeping the application context rather than the argument avoids holding an Activity for
        // the life of the process.
        applicationContext = context.getApplicationContext();
        loadEngine = LoadEngine.getInstance(loadSchedulerExecutor, downloadSchedulerExecutor);
        //创建.nomedia
        File file = DefaultCacheInterceptor.getDefaultCacheDir(context);
        // A .nomedia file tells the Android media scanner to skip the directory, so cached images
        // stay out of galleries. A failed creation is only printed and does not stop init.
        File nomedia = new File(file, ".nomedia");
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logger(boolean isLogger){
        Logger.LOG_ENABLE = isLogger;
    }

    /**
     * Only stored here; other classes fetch it through getThreadErrorCallBack.
     */
    public static void setOnThreadErrorCallBack(OnThreadErrorCallBack callBack){
        threadErrorCallBack = callBack;
    }

    public static OnThreadErrorCallBack getThreadErrorCallBack(){
        return threadErrorCallBack ;
    }

    public static RequestManager with(View view) {
        checkInitialized();
        return loadEngine.with(view);
    }

    public static RequestManager with(Activity activity) {
        checkInitialized();
        return loadEngine.with(activity);
    }

    public static RequestManager with(Fragment fragment){
        checkInitialized();
        return loadEngine.with(fragment);
    }

    public static RequestManager with(androidx.fragment.app.Fragment fragment){
        checkInitialized();
        return loadEngine.with(fragment);
    }

    public static void clearFileCache(){
        // Relies on the context saved by init to locate the default cache directory.
        File cacheDir = DefaultCacheInterceptor.getDefaultCacheDir(applicationContext);
        FileUtils.deleteFileOrFolder(cacheDir);
    }


    private static void checkInitialized() {
        if (loadEngine == null) {
            throw new RuntimeException("please call SimpleImageLoader.init() first in onCreate() of Application");
        }
    }

}
