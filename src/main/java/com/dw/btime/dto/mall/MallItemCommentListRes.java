/*
 * A CommonRes response carrying comments paired with user data, along with a count, a star number,
 * a good-comment rate and MallCommentTag tags. Every value is stored and returned as set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class MallItemCommentListRes extends CommonRes {
    private List<MallCommentDataAndUserData> list;
    /**
     * Nothing here ties count to list.size(), so the two can differ.
     */
    private Integer count;
    /**
     * starNum and goodCommentRate are stored as given, with no rounding or range check. Callers
     * should not assume a scale such as 0 to 1 or 0 to 100.
     */
    private Double starNum;
    private Double goodCommentRate;
    private List<MallCommentTag>tagList;
    public Double getStarNum() {
        return starNum;
    }

    public void setStarNum(Double starNum) {
        this.starNum = starNum;
    }

    public Double getGoodCommentRate() {
        return goodCommentRate;
    }

    public void setGoodCommentRate(Double goodCommentRate) {
        this.goodCommentRate = goodCommentRate;
    }

    public List<MallCommentTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<MallCommentTag> tagList) {
        this.tagList = tagList;
    }

    public List<MallCommentDataAndUserData> getList() {
        return list;
    }

    public void setList(List<MallCommentDataAndUserData> list) {
        this.list = list;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
