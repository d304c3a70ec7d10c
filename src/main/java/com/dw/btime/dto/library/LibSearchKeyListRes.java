/*
 * Response that adds a list of LibSearchKey entries, one separate LibSearchKey, and a default key
 * with a default title to the CommonRes fields, each kept in a plain field with a getter and
 * setter.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibSearchKeyListRes extends CommonRes {
    private List<LibSearchKey> list;
    /**
     * Independent of list; nothing here requires it to be one of the list's entries.
     */
    private LibSearchKey libSearchKey;
    private String defaultKey;
    private String defaultTitle;

    public LibSearchKey getLibSearchKey() {
        return libSearchKey;
    }

    public void setLibSearchKey(LibSearchKey libSearchKey) {
        this.libSearchKey = libSearchKey;
    }

    public void setList(List<LibSearchKey> list) {
        this.list = list;
    }

    public List<LibSearchKey> getList() {
        return list;
    }


    public String getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }
}
