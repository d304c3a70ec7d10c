/*
 * Sits at the top of the nesting, with a title, a subtitle and a list of PtMallBabySubRecommend
 * groups, each carrying its own detail list. The list may be null or empty, and this class treats
 * the two cases no differently.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PtMallRecommendCard implements Serializable {
    private List<PtMallBabySubRecommend> list;
    private String subTitle;
    private String title;

    public List<PtMallBabySubRecommend> getList() {
        return list;
    }

    public void setList(List<PtMallBabySubRecommend> list) {
        this.list = list;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
