package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response holding a plain list; T is the element type the caller parses it as.
 * Fields the server leaves out stay null.
 */
public class ListRes<T> extends CommonRes {
    private static final long serialVersionUID = 3406497736524935735L;

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
