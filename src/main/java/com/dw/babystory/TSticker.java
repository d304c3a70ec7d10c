package com.dw.babystory;

import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;
import com.dw.btve.common.TRectF;

/**
 * Sticker
 */
public final class TSticker {
    private String file; //sticker file

    private boolean flipX;
    private boolean flipY;
    private int mode;
    private int alignment;
    private float rotation;
    private TRectF rect; //sticker render rect

    private TRange range; //sticker apply range

    private long mNativeHandle;

    /**
     * Starts as start 0, len -1 until setRange is called.
     */
    public TSticker() {
        this.range = new TRange(0, -1);
    }

    /**
     * init sticker
     *
     * @param file
     */
    public void init(String file) {
        this.file = file;
    }

    /**
     * unInit sticker
     */
    public void unInit() {
        // Only zeroes the handle, so later setters just update the Java fields.
        mNativeHandle = 0;
    }

    /**
     * flip sticker
     *
     * @throws TException  set flip exception
     * @param flipX
     * @param flipY
     */
    public void flip(boolean flipX, boolean flipY) throws TException {
        // Fields are always updated, but native is told only while a handle exists. Values set
        // before that are kept in Java.
        this.flipX = flipX;
        this.flipY = flipY;
        if (0 != mNativeHandle) {
            int retcode = nativeFlip(flipX, flipY);
            if (0 != retcode) {
                throw TException.exception(retcode);
            }
        }
    }

    /***
     * rotate sticker
     *
     * @throws TException  set rotate exception
     * @param rotate
     */
    public void rotate(float rotate) throws TException {
        this.rotation = rotate;
        if (0 != mNativeHandle) {
            int retcode = nativeRotate(rotate);
            if (0 != retcode) {
                throw TException.exception(retcode);
            }
        }
    }

    /**
     * set sticker apply range
     *
     * @param start sticker apply start time
     * @param len   sticker apply time length
     */
    public void setRange(int start, int len) {
        this.range.setStart(start);
        this.range.setLen(len);
        // Values are read back from range, so native gets exactly what TRange holds. This setter
        // declares no TException.
        if (0 != mNativeHandle) {
            nativeSetRange(range.getStart(), range.getLen());
        }
    }

    /**
     * set TSticker render rect, fit mode and alignment
     *
     * @throws TException set attribute exception
     * @param rect          sticker render position
     * @param fit           fit mode
     * @param alignment     alignment
     */
    public void setRect(TRectF rect, int fit, int alignment) throws TException {
        // The caller's rect object is stored by reference, not copied.
        this.rect = rect;
        this.mode = fit;
        this.alignment = alignment;
        if (0 != mNativeHandle) {
            int retcode = nativeSetRect(rect, fit, alignment);
            if (0 != retcode) {
                throw TException.exception(retcode);
            }
        }
    }

    native int nativeFlip(boolean flipX, boolean flipY);

    native int nativeRotate(float rotate);

    native int nativeSetRect(TRectF rect, int fit, int alignment);

    native int nativeSetRange(int start, int len);
}
