/*
 * Real-time rendering stream backed by a native object in mNativeHandle. init needs a display
 * context and a handle set by nativeInit. After that, every other call checks for the handle,
 * forwards to its native counterpart and converts a nonzero return code into TException. process
 * takes lists of TRunTimeData records, render2Target sends output to a TRunTimeTarget, resume
 * takes a surface object after suspend, and applyTheme wraps native window handles in TWindow
 * objects.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRectF;

import java.util.ArrayList;

public final class TRunTimeStream {
    /**
     * Flip values are bit flags: FLIP_H_V is FLIP_HORI | FLIP_VERT = 0x01 | 0x02 = 0x03.
     */
    public static final int FLIP_NONE = 0x00;
    public static final int FLIP_HORI = 0x01;
    public static final int FLIP_VERT = 0x02;
    public static final int FLIP_H_V  = 0x03;


    /**
     * One input record for process. Its fields go to native code as they are, and the only check
     * in Java is that the record itself is non-null.
     */
    public static class TRunTimeData {
        public int        index;
        public int        track;
        public TBitmap    bitmap;
        public TFilter    filter;
        public TRectF     bindRect; 
        public TRectF     updateRect;
        public int        rotation;
        public int        flip;
    }

    private long mNativeHandle;

    public void init(TDisplayContext context) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }

        if (null == context) {
            throw TException.invalidParamException();
        }

        nativeInit(context);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    native void nativeInit(TDisplayContext context);

    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUninit();
        }
    }

    native void nativeUninit();

    public void suspend() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeSuspend();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeSuspend();

    /**
     * Only a null surface is rejected; any other Object goes to nativeResume unchanged.
     */
    public void resume(Object surfaceObject) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (null == surfaceObject) {
            throw TException.invalidParamException();
        }

        int ret = nativeResume(surfaceObject);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeResume(Object surface);

    public void refresh() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeRefresh();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeRefresh();

    public void render2Target(TRunTimeTarget output) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (null == output) {
            throw TException.invalidParamException();
        }

        int ret = nativeRender2Target(output);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeRender2Target(TRunTimeTarget output);

    /**
     * Returns whatever nativeSetAssembler returns. Unlike the other calls, it does not null-check
     * the argument or turn a failure into an exception.
     */
    public TAssembler setAssembler(TAssembler assembler) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        return nativeSetAssembler(assembler);
    }

    native TAssembler nativeSetAssembler(TAssembler assembler);

    public void toggleFrameVisible(TFrame frame, boolean visible) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (null == frame) {
            throw TException.invalidParamException();
        }

        int ret = nativeToggleFrameVisible(frame, visible);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeToggleFrameVisible(TFrame frame, boolean visible);

    public void rotate(int degree) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeRotate(degree);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeRotate(int degree);

    /**
     * Returns null when the native call returns null; otherwise it builds one TWindow per nonzero
     * handle. Zero handles are dropped, e.g. handles {5, 0, 7} give two windows, and all-zero
     * handles give an empty list.
     */
    public ArrayList<TWindow> applyTheme(String path) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        long[] handles = nativeApplyTheme(path);
        if (handles == null) {
            return null;
        }

        ArrayList<TWindow> windows = new ArrayList<TWindow>();
        for (long handle : handles) {
            if (handle != 0) {
                TWindow window = new TWindow();
                window.init(handle);
                windows.add(window);
            }
        }

        return windows;
    }

    native long[] nativeApplyTheme(String themePath);

    public void process(ArrayList<TRunTimeData> inputs) throws TException {
        process(0, inputs);
    }

    /**
     * The whole list is checked before the native call, so a null element throws before anything
     * is sent. A null list is allowed and reaches native code as null. process(inputs) calls this
     * with flags 0.
     */
    public void process(int flags, ArrayList<TRunTimeData> inputs) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (inputs != null) {
            for (TRunTimeData input : inputs) {
                if (input == null) {
                    throw TException.invalidParamException();
                }
            }
        }

        int ret = nativeProcess(flags, inputs);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeProcess(int flags, ArrayList<TRunTimeData> inputs);
}
