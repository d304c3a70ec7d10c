/*
 * Category list response that extends BaseCategoryListRes with a list of CategoryAlbum and one
 * LibAudioHomeItems block for the audio home sections.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.library.BaseCategoryListRes;

import java.util.List;

public class CategoryListRes extends BaseCategoryListRes{
    private static final long serialVersionUID = 1L;

    /**
     * Declared as a List, not a Map. Entries keep list order and have no keys, so finding one
     * means scanning the list.
     */
    private List<CategoryAlbum> albumMap;

    private LibAudioHomeItems audioHome;

    public List<CategoryAlbum> getAlbumMap() {
        return albumMap;
    }

    public void setAlbumMap(List<CategoryAlbum> albumMap) {
        this.albumMap = albumMap;
    }


    public LibAudioHomeItems getAudioHome() {
        return audioHome;
    }

    public void setAudioHome(LibAudioHomeItems audioHome) {
        this.audioHome = audioHome;
    }

}
