package com.dw.btime.dto.audio;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class CategoryAlbum implements Serializable {
    private static final long serialVersionUID = 6450518614318830258L;

    private List<LibAlbum> albums;
    private Integer categoryId;

    public List<LibAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(List<LibAlbum> albums) {
        this.albums = albums;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
}
