/*
 * Forms the middle level of a nested recommendation structure. It holds a title, a subtitle and a
 * list of PtMallBabyRecommendDetail items, and is itself listed inside PtMallRecommendCard. The
 * list setter keeps the given reference, so the caller and this object share one list.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PtMallBabySubRecommend implements Serializable {
    private List<PtMallBabyRecommendDetail> babyRecommendDetailDTOList;
    private String subTitle;
    private String title;

    public List<PtMallBabyRecommendDetail> getBabyRecommendDetailDTOList() {
        return babyRecommendDetailDTOList;
    }

    public void setBabyRecommendDetailDTOList(List<PtMallBabyRecommendDetail> babyRecommendDetailDTOList) {
        this.babyRecommendDetailDTOList = babyRecommendDetailDTOList;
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
