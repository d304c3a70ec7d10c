/*
 * Serializable bean for a video entry: a size plus cover and video URL strings. Each is null when
 * the server leaves it out.
 */
package com.dw.btime.dto;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class VideoModule implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 3853804760195221215L;

    /**
     * Boxed Integer; unboxing a missing size throws NullPointerException.
     */
    private Integer size;
    private String videoCover;
    private String videoUrl;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
