/*
 * Generic container that pairs a title with a list of T. Java serialization works only if the list
 * and its elements are serializable, and T does not enforce that.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PTBabyFoodBaseCard<T> implements Serializable {
    private List<T> list;
    private String title;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
