/*
 * Wraps a native context object that is set up once from five filesystem paths and then configured
 * through integer-keyed properties. init() must succeed before setProperty, and setUseMultiTexture
 * in turn goes through setProperty. As in the other wrappers, the native handle being 0 means "not
 * initialised", and a non-zero native status is rethrown as a TException.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TException;

/*
 * TContext类：视频上下文管理器
 * 视频合成先执行init()初始化方法，初始化完成后，然后设置相关字属性
*/
public final class TContext {
    private long mNativeHandle;

    public static final int DEVICE_ID_NORMAL = 0;
    public static final int DEVICE_ID_MULTIPLE_RENDER = 1;

    private static final int CONTEXT_PROP_BASE   = 0;
    /**
     * This evaluates to 2, the key that setUseMultiTexture passes to setProperty.
     */
    public static final int CONTEXT_PROP_MULTITEXTURE = CONTEXT_PROP_BASE + 2;  // 是否使用多纹理

    public void init(String appPath,
                     String cachePath,
                     String tempPath,
                     String fontPath,
                     String jsonPath
    ) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        // All five paths are required. If any one is empty, as judged by TParamChecker.isEmpty,
        // initialisation is refused before anything native is created.
        if (TParamChecker.isEmpty(appPath)
             ||TParamChecker.isEmpty(cachePath)
             || TParamChecker.isEmpty(tempPath)
             || TParamChecker.isEmpty(fontPath)
             || TParamChecker.isEmpty(jsonPath)) {
                throw TException.invalidParamException();
        }
        nativeInit(appPath,cachePath,tempPath,fontPath,jsonPath);
        // Success is detected only by nativeInit having set a non-zero handle.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
        }

    }
// 设置参数属性
    public void setProperty(int property, Object value) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // A null value is rejected here, so the native setter never receives null.
        if (value == null) {
            throw TException.invalidParamException();
        }
        int ufieldResault = nativeSetProperty(property,value);
        if (ufieldResault != 0) {
            throw TException.exception(ufieldResault);
        }
    }

// 设置是否使用多纹理
    public void setUseMultiTexture(boolean property) throws TException {
        // The boolean is autoboxed to a Boolean object, which is what crosses into native code as
        // the property value.
        setProperty(CONTEXT_PROP_MULTITEXTURE,property);
    }


    /* Native方法定义区 */
    native void nativeInit(String appPath,
                           String cachePath,
                           String tempPath,
                           String fontPath,
                           String jsonPath);

    native void nativeUnInit();
    native int nativeSetProperty(int property, Object val);
}
