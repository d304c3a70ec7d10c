/*
 * Wraps a list of MallTag items so it can travel as one serializable object; the no-argument
 * constructor leaves the list null until setList is called.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class MallTagList implements Serializable{
    private List<MallTag> list;
    public MallTagList() {

    }

    public MallTagList(List<MallTag> list) {
        this.list = list;
    }

    public List<MallTag> getList() {
        return list;
    }

    public void setList(List<MallTag> list) {
        this.list = list;
    }
}
