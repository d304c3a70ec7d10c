/*
 * Groups a title with a list of MallItemRecommend entries. The list is stored and returned by
 * reference, so edits through either side change the same list.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class MallRecommendDTO implements Serializable {
    private List<MallItemRecommend> itemRecommends;
    private String                  title;

    public List<MallItemRecommend> getItemRecommends() {
        return itemRecommends;
    }

    public void setItemRecommends(List<MallItemRecommend> itemRecommends) {
        this.itemRecommends = itemRecommends;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
