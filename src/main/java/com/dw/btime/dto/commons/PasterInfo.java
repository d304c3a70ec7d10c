/*
 * Carries a paster's material, thumbnail, pid and scale as received. Every field is a nullable
 * wrapper or string, and nothing here validates or derives any value.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PasterInfo extends BaseObject {
    private static final long serialVersionUID = 7700140693868577127L;

    private String material;
    private Long pid;
    /**
     * Boxed Float, so a missing scale is null rather than 0; unboxing it into a plain float throws
     * NullPointerException.
     */
    private Float scale;
    private String thumbnail;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Float getScale() {
        return scale;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
