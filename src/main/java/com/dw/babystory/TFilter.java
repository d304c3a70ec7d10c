package com.dw.babystory;

import com.dw.btve.common.TException;
import com.dw.btve.common.TRange;

/**
 * File Filter
 */
public final class TFilter {

    private int type; //filter type
    private String resource; //filter resource
    private long id; //filter id
    /**
     * Stays at 100 until setIntensity is called; the value is kept even before native attach.
     */
    private int intensity = 100; //effect intensity

    private TRange range; //filter apply range

    private long mNativeHandle;

    public TFilter() {
        // Starts as start 0, len -1 until setRange is called.
        this.range = new TRange(0, -1);
    }

    /**
     * init filter
     *
     * @param id filter id
     */
    public void init(int id) {
        // The int id is widened into the long field.
        this.id = id;
    }

    /**
     * reset filter
     *
     * @throws TException  reset exception
     */
    public void reset() throws TException {
        // Unlike the setters, reset calls native even while mNativeHandle is 0.
        int retcode = nativeReset();
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * set filter intensity
     *
     * @throws TException  set intensity exception
     * @param intensity
     */
    public void setIntensity(int intensity) throws TException {
        // The field is always updated, but native is told only once a handle exists.
        this.intensity = intensity;
        if (0 != mNativeHandle) {
            int retcode = nativeSetIntensity(intensity);
            if (0 != retcode) {
                throw TException.exception(retcode);
            }
        }
    }

    /**
     * set filter apply range
     *
     * @param start, filter apply start time
     * @param len, filter apply duration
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
     * set filter resource
     *
     * @throws TException  set resource exception
     * @param file
     */
    public void setResource(String file) throws TException {
        this.resource = file;
        if (0 != mNativeHandle) {
            int retcode = nativeSetResource(file);
            if (0 != retcode) {
                throw TException.exception(retcode);
            }
        }
    }

    /**
     * un init filter
     */
    public void unInit() {
        // Only zeroes the handle, so later setters just update the Java fields.
        mNativeHandle = 0;
    }

    native int nativeReset();

    native int nativeSetIntensity(int intensity);

    native int nativeSetRange(int start, int len);

    native int nativeSetResource(String resource);
}
