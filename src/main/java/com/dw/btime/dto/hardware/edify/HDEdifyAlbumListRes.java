/*
 * Response that extends CommonRes with a list of HDEdifyAlbum entries; the list stays null until
 * setList is called.
 */
package com.dw.btime.dto.hardware.edify;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDEdifyAlbumListRes extends CommonRes{
    private List<HDEdifyAlbum> list;

    public List<HDEdifyAlbum> getList() {
        return list;
    }

    public void setList(List<HDEdifyAlbum> list) {
        this.list = list;
    }
}
