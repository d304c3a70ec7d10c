/*
 * Supplies input data through the TInputDelegate interface from a native source: readInputData
 * runs TUtils.check on the handle, buffer and frame info, then passes all three to nativeReadInput
 * and returns its result as is.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.mediacodec.TFrameInfo;
import com.dw.btve.mediacodec.TInputDelegate;
import com.dw.btve.mediacodec.TUtils;

import java.nio.ByteBuffer;

public final class TNativeInput implements TInputDelegate {
    private long mNativeHandle;

    native int nativeReadInput(long nativeHandle, ByteBuffer buffer, TFrameInfo info);

    @Override
    public int readInputData(ByteBuffer byteBuffer, TFrameInfo tFrameInfo) {
        TUtils.check(0 == mNativeHandle, "Native Input not init!!!");
        TUtils.check(byteBuffer);
        TUtils.check(tFrameInfo);
        return nativeReadInput(mNativeHandle, byteBuffer, tFrameInfo);
    }
}
