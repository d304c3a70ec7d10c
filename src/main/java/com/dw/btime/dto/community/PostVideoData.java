/*
 * Serializable holder for one video URL plus three PictureInfo images, with only getters and
 * setters.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

/**
 * With no serialVersionUID, its stream id is computed from the class shape, and serialization
 * succeeds only if each non-null PictureInfo is itself serializable.
 */
public class PostVideoData implements Serializable {
    private String videoUrl;
    private PictureInfo webp;
    private PictureInfo icon;
    private PictureInfo cover;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public PictureInfo getWebp() {
        return webp;
    }

    public void setWebp(PictureInfo webp) {
        this.webp = webp;
    }

    public PictureInfo getIcon() {
        return icon;
    }

    public void setIcon(PictureInfo icon) {
        this.icon = icon;
    }

    public PictureInfo getCover() {
        return cover;
    }

    public void setCover(PictureInfo cover) {
        this.cover = cover;
    }
}
