/*
 * Feeds input data to the media-codec layer by implementing TInputDelegate and forwarding each
 * readInputData call, with its buffer and frame info, to native code along with the stored handle.
 */
package com.dw.babystory;

import com.dw.btve.mediacodec.TFrameInfo;
import com.dw.btve.mediacodec.TInputDelegate;
import com.dw.btve.mediacodec.TUtils;

import java.nio.ByteBuffer;

/**
 * native input
 */
public final class TNativeInput implements TInputDelegate {
    private long mNativeHandle;

    @Override
    public int readInputData(ByteBuffer buffer, TFrameInfo frame) {
        TUtils.check(0 == mNativeHandle, "Native Input not init!!!");
        TUtils.check(buffer);
        TUtils.check(frame);
        // The int from native code is returned to the caller unchanged.
        return nativeReadInput(mNativeHandle, buffer, frame);
    }

    native int nativeReadInput(long handle, ByteBuffer buffer, TFrameInfo frame);

}
