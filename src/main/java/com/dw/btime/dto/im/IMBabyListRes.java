/*
 * Response for the IM baby list. It carries the sortable IMBaby entries, the IMLitClass entries
 * and an update time alongside the shared CommonRes fields. The lists are stored exactly as given,
 * and this class does not sort them.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;
import java.util.List;

public class IMBabyListRes extends CommonRes {
    private List<IMBaby> babyList;
    private List<IMLitClass> litClassList;
    private Date updateTime;

    public List<IMBaby> getBabyList() {
        return babyList;
    }

    public void setBabyList(List<IMBaby> babyList) {
        this.babyList = babyList;
    }

    public List<IMLitClass> getLitClassList() {
        return litClassList;
    }

    public void setLitClassList(List<IMLitClass> litClassList) {
        this.litClassList = litClassList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
