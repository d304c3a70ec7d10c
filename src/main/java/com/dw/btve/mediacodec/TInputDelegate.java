package com.dw.btve.mediacodec;

import java.nio.ByteBuffer;

/**
 * Feeds compressed input to a decoder.
 */
public interface TInputDelegate {
    /**
     * Fills buffer with the next frame and describes it in frameInfo.
     *
     * @return 0 when a frame was filled, -1 when no data is ready yet, -2 at the end of the input
     */
    int readInputData(ByteBuffer buffer, TFrameInfo frameInfo);
}
