package com.dw.babystory;

/**
 * Encode param
 */
public final class TEncodeParam {
    /**
     * TProducer's five-argument init rejects a context without a holder when hw is false.
     */
    public boolean hw; //use hardware encoder

    /**
     * The default init passes 0 here, and also 0 for framerate and thumbnailTime.
     */
    public int bitrate; //video encode bitrate

    public int framerate; //video encode framerate

    public String createTime; //video creation time

    public int thumbnailTime; //video thumbnail time
}
