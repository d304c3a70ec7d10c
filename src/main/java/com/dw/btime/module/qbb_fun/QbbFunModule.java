/*
 * Holds the application context weakly for the module and sets the image loader's error
 * placeholder to a solid color from resources, redoing this on each dark mode switch message so
 * the color follows the theme.
 */
package com.dw.btime.module.qbb_fun;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.BTMessageLooper;
import com.dw.devtools.imageload.R;

import java.lang.ref.WeakReference;

public class QbbFunModule {
    private static WeakReference<Context> appContextRef;

    public static void init(Context appContext){
        // Stores the application context rather than the caller's, so the weak reference does not
        // pin an activity.
        appContextRef = new WeakReference<>(appContext.getApplicationContext());
        initPlaceholder();
        //注册昼夜模式,切换图集占位图背景色
        DWMessageLoopMgr.getMessageLooper().registerReceiver("DARK_MODE_SWITCH", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                initPlaceholder();
            }
        });
    }

    private static void initPlaceholder() {
        Context context = getContext();
        // Before init, or once the reference is cleared, the placeholder is left unchanged.
        if (context == null){
            return;
        }
        ImageLoaderUtil.default_placeholder_error = new ColorDrawable(context.getResources().getColor(R.color.image_thumb_color));
    }

    public static Context getContext(){
        if (appContextRef != null && appContextRef.get() != null){
            return appContextRef.get();
        }
        return null;
    }
}
