/*
 * Pairs a width and height with a videoBitrate value. The three Integers are independent, so
 * nothing keeps them consistent or rejects zero or null.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ClientVideoBitrateData implements Serializable {
    private static final long serialVersionUID = 3104032605292984275L;

    private Integer height;
    /**
     * Any ratio taken from these, such as videoBitrate / (width * height), divides by zero when
     * either dimension is 0. The int product also overflows once width times height exceeds
     * Integer.MAX_VALUE.
     */
    private Integer videoBitrate;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(Integer videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
