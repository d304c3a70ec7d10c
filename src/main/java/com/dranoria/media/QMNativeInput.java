/*
 * Supplies input to the media codec layer by passing each ByteBuffer and TFrameInfo to a native
 * reader identified by mNativeHandle, after the handle and both arguments are checked through
 * TUtils.
 */
package com.dranoria.media;

import com.dw.btve.mediacodec.TFrameInfo;
import com.dw.btve.mediacodec.TInputDelegate;
import com.dw.btve.mediacodec.TUtils;

import java.nio.ByteBuffer;

public final class QMNativeInput implements TInputDelegate {
    private long mNativeHandle;
    @Override
    public int readInputData(ByteBuffer byteBuffer, TFrameInfo frameInfo) {
        TUtils.check(0L == mNativeHandle, "Native Input not init!!!");
        TUtils.check(byteBuffer);
        TUtils.check(frameInfo);
        return nativeReadInput(mNativeHandle, byteBuffer, frameInfo);
    }

    native int nativeReadInput(long handle, ByteBuffer bb, TFrameInfo info);
}
