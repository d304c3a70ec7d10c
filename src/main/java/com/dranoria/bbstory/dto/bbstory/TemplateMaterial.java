/*
 * Holds a style code and the picture and text pairs shown during the loading and producing phases
 * of a template, as a Serializable bean with plain getters and setters.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class TemplateMaterial implements Serializable {

    /**
     * Fixed id that keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 8304020657356937435L;
    /**
     * Boxed Integer, so style is null until it is set.
     */
    private Integer style;

    private String loadingPicture;

    private String loadingText;

    private String producingPicture;

    private String producingText;

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public String getLoadingPicture() {
        return loadingPicture;
    }

    public void setLoadingPicture(String loadingPicture) {
        this.loadingPicture = loadingPicture;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public String getProducingPicture() {
        return producingPicture;
    }

    public void setProducingPicture(String producingPicture) {
        this.producingPicture = producingPicture;
    }

    public String getProducingText() {
        return producingText;
    }

    public void setProducingText(String producingText) {
        this.producingText = producingText;
    }
}
