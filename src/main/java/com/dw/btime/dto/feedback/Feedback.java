package com.dw.btime.dto.feedback;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Feedback implements Serializable {
    private static final long serialVersionUID = 3030395340472681711L;

    private String imgData;
    private String text;

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
