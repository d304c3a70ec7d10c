/*
 * Holds a single title string with a getter and setter; the class contains no collection.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallGoodsSaleTagList implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
