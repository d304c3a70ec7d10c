package com.dw.babystory;

import com.dw.btve.common.TException;

/**
 * Video Scene
 */
public class TScene {
    private long mNativeHandle;

    /**
     * Package-private: built by TVEdit.insertVideo from a nonzero native handle.
     */
    TScene(long handle) {
        mNativeHandle = handle;
    }

    /**
     * insert file filter
     *
     * @throws TException  insert filter exception
     * @param filter
     */
    public void insertFilter(TFilter filter) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The native call returns nothing, so there is no error code to turn into an exception.
        nativeInsertFilter(filter);
    }

    /**
     * remove file filter
     *
     * @throws TException  remove filter exception
     * @param filter
     */
    public void removeFilter(TFilter filter) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        nativeRemoveFilter(filter);
    }

    native void nativeInsertFilter(TFilter filter);

    native void nativeRemoveFilter(TFilter filter);
}
