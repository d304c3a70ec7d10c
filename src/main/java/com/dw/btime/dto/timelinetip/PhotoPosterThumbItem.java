package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PhotoPosterThumbItem implements Serializable {
    private static final long serialVersionUID = 4473471490681239357L;

    private String photo;
    private String title;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
