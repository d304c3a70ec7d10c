package com.dw.btve.common;

/**
 * Where the engine draws: the display rect and the surface holder (a SurfaceHolder or a
 * SurfaceTexture; null when nothing is shown).
 */
public class TDisplayContext {
    private TRect mRect;
    private Object mHolder;

    private TDisplayContext(TRect rect, Object holder) {
        mRect = rect;
        mHolder = holder;
    }

    public static TDisplayContext newInstance(TRect rect, Object holder) throws TException {
        return new TDisplayContext(rect, holder);
    }

    public int getWidth() {
        return mRect == null ? 0 : mRect.getWidth();
    }

    public int getHeight() {
        return mRect == null ? 0 : mRect.getHeight();
    }

    public Object getHolder() {
        return mHolder;
    }

    public void setHolder(Object holder) {
        mHolder = holder;
    }
}
