/*
 * Holds a Long count with tag and title strings. The count is set directly rather than derived,
 * and all three fields may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallFullReward implements Serializable {
    private Long   count;
    private String tag;
    private String title;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
